/*
 * Shows a list of suggested words for the typed keyword. Each place the keyword occurs inside a
 * word is drawn in the highlight colour. Words given through setAssoWords are shown when the view
 * is next created. bindAssoWords replaces the list at once. A tap on a row's line layout passes
 * that row's full word to the registered OnAssoWordClickListener.
 */
package com.taldalia.avatar.appcenter.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taldalia.avatar.R;
import com.taldalia.avatar.models.LogL;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @description: 搜索联想Fragment.<br/>
 */
public class SearchAssoFragment extends BaseNamedFragment {
    private Context mContext;
    private String[] mAssoWords;
    private ListView mAssoWordsList;
    private String mKeyword;
    /**
     * May be null. A row tap is then ignored.
     */
    private OnAssoWordClickListener mOnSearchListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogL.d("SearchAssoFragment", "onCreateView>>");
        mContext = getContext();
        return initView(inflater, container);
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        LogL.d("SearchAssoFragment", "initView>> mRootView>>" + mRootView);
        if (mRootView == null) {
            LogL.d("SearchAssoFragment", "initView>> inflater.inflate");
            mRootView = inflater.inflate(R.layout.fragment_search_asso, container, false);
            mAssoWordsList = (ListView) mRootView.findViewById(R.id.lv_search_asso_words);
        }

        // Runs on every view creation, so words stored by setAssoWords before the view existed are
        // shown once it appears.
        initData();

        return mRootView;
    }

    private void initData() {
        AssoWordsAdapter adapter = new AssoWordsAdapter(mContext);
        adapter.setWords(mAssoWords);
        mAssoWordsList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Only stores the words and keyword. Nothing on screen changes until the view is created
     * again.
     */
    public void setAssoWords(String[] aWords, final String aKeyWord) {
        mAssoWords = aWords;
        mKeyword = aKeyWord;
    }

    /**
     * Needs onCreateView to have run, because it uses the context and the list view set there. A
     * new adapter is attached on each call.
     */
    public void bindAssoWords(String[] aWords, final String aKeyWord) {
        mAssoWords = aWords;
        mKeyword = aKeyWord;
        AssoWordsAdapter adapter = new AssoWordsAdapter(mContext);
        adapter.setWords(mAssoWords);
        mAssoWordsList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private class AssoWordsAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private String[] words;

        public AssoWordsAdapter(final Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        public void setWords(String[] aWords) {
            words = aWords;
        }

        @Override
        public int getCount() {
            // A null word array counts as an empty list, so the list shows no rows.
            return words == null ? 0 : words.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns null instead of throwing when the position is past the end of the array.
            return (words != null && words.length > position)
                    ? words[position] : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                // Inflated without a parent. Row layout parameters therefore come from the list,
                // not from the row's root attributes.
                convertView = inflater.inflate(R.layout.view_search_assowords_list, null);
                holder = new ViewHolder();
                holder.wordView = (TextView) convertView.findViewById(R.id.tv_assoWord);
                //定义联想完整词汇的行布局，并添加监听事件
                holder.lineView = (LinearLayout) convertView.findViewById(R.id.line_search_assoWord);
                convertView.setTag(holder);
            } else {
                // A recycled row keeps its holder as its tag, which saves the findViewById
                // lookups.
                holder = (ViewHolder) convertView.getTag();
            }

            SpannableString ss = new SpannableString(words[position]);
            // Quoting makes the keyword match literally. For example, "c++" highlights the text
            // "c++" in "c++ editor" instead of being read as a regex.
            Pattern p = Pattern.compile(Pattern.quote(mKeyword));
            Matcher m = p.matcher(ss);
            // Every occurrence gets its own coloured span. For keyword "ab" in "abcab", the spans
            // cover characters 0–2 and 3–5.
            while (m.find()) {
                int start = m.start();
                int end = m.end();
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorTextSelect)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.wordView.setText(ss);
            //联想完整词汇的点击事件监听
            holder.lineView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click listener is rebuilt on each getView. A recycled row may now stand
                    // for a different position, and the captured position chooses which word is
                    // reported.
                    if (mOnSearchListener != null){
                        mOnSearchListener.onWordClick(words[position]);
                    }
                }
            });

            return convertView;
        }

        private final class ViewHolder {
            TextView wordView;
            //定义联想输出的某一条提示完整词汇对应的线性布局
            LinearLayout lineView;
        }
    }

    public void setOnSearchListener(OnAssoWordClickListener aOnSearch){
        mOnSearchListener = aOnSearch;
    }

    /**
     * Reports the complete suggested word the user picked, not the partial keyword.
     */
    public interface OnAssoWordClickListener{
        void onWordClick(String word);
    }

    @Override
    public void proNetWorkChanged() {

    }
}
