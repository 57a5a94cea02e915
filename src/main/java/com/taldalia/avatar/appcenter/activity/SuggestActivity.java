/*
 * Shows the suggestion form: a title bar with a back action and hidden search, a text box whose
 * length is mirrored in a counter, a submit button and a link to the history page. The TextWatcher
 * field writes to mTextCounter after each edit, so the counter must be looked up in initViews
 * before any text changes. Submitting closes both the ranking page, through its static instance,
 * and this page.
 */
package com.taldalia.avatar.appcenter.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.untils.StartActivity2;
import com.taldalia.avatar.appcenter.view.PageTitleView;

public class SuggestActivity extends BaseActivity2 implements PageTitleView.OnTitleActionListener{

    /**
     * Kept as a field because the watcher, which lives outside initViews, writes to it.
     */
    private TextView mTextCounter;

    @Override
    public Context getActivityContext() {
        return this;
    }

    @Override
    public String getActivityName() {
        return "";
    }

    @Override
    public boolean needCatchNetworkState() {
        return false;
    }

    @Override
    public void proNetWorkChanged() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);

        initViews();
    }

    private void initViews(){
        PageTitleView mPageTitleView = (PageTitleView) findViewById(R.id.PageTitleView);
        EditText mEditText = (EditText) findViewById(R.id.et_suggest);
        TextView mSuggestBtn = (TextView) findViewById(R.id.btn_submit);
        TextView mSuggestRecord = (TextView) findViewById(R.id.suggest_record);
        mTextCounter = (TextView) findViewById(R.id.words_counter);

        mEditText.addTextChangedListener(mWatcher);//添加输入监听

        mPageTitleView.setTitleName(getString(R.string.master_ranking_suggest_title));
        mPageTitleView.setActionListener(this);
        // Search is hidden, which is why onSearch below is left empty.
        mPageTitleView.hideSearch();

        mSuggestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭两个activity
                MasterRankingActivity.instance.finish();
                finish();
            }
        });

        mSuggestRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivity2.startSuggestHistoryPage(SuggestActivity.this);
            }
        });


    }


    /**
     * Built when the activity is constructed, before initViews registers it. afterTextChanged
     * formats the current length into the counter: for example, 12 typed characters fill
     * suggest_counter_format with 12. An empty or null text shows suggest_counter_zero instead.
     */
    private TextWatcher mWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if(s != null && s.length() > 0){
                mTextCounter.setText(String.format(getString(R.string.suggest_counter_format),s.length()));
            }else{
                mTextCounter.setText(getString(R.string.suggest_counter_zero));
            }
        }
    };

    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void onSearch() {

    }
}
