/*
 * Search box with a start button and a clear icon that reports to one SearchListener. A search
 * runs from the start button or the keyboard action only when a network is available, and an empty
 * box falls back to the hint as the keyword. doSearch notifies the listener, removes focus and
 * hides the soft keyboard. The text watcher shows or hides the clear icon, sends a suggestion only
 * while the box has focus and the text differs from lastText, and reports when the box becomes
 * empty.
 */
package com.taldalia.avatar.appcenter.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.utils.NetworkUtils;
import base.utils.ToastUtils;

import com.taldalia.avatar.R;

import java.util.Timer;
import java.util.TimerTask;

public class SearchBarView extends LinearLayout {
    private Context context;
    private EditText searchEditText;
    private TextView startButton;
    private ImageView clearButton;
    private SearchListener listener;
    /**
     * Last non-empty text seen by the watcher. It is reset to null when the box empties, so typing
     * the same text again counts as a change.
     */
    private String lastText;

    public interface SearchListener {

        void onSearch(String searchContext);

        void onSuggest(String searchContext);

        void onSearchCancelled();

        void onInputCleared();

        void onFocusChanged(boolean isFocus);

        void onTextEmptied();
    }

    public SearchBarView(Context context) {
        super(context);
        initView(context);
    }

    public SearchBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SearchBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        inflate(context, R.layout.view_search_bar, this);

        searchEditText = (EditText) findViewById(R.id.et_search_bar);
        clearButton = (ImageView) findViewById(R.id.btn_search_clear);
        startButton = (TextView) findViewById(R.id.btn_search_start);
        // 设置搜索
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    String keyword = searchEditText.getText().toString();
                    // Typed text takes precedence over the hint; with empty text and no hint, the
                    // tap does nothing.
                    if (keyword.length() > 0) {
                        doSearch(keyword);
                    } else {
                        if (searchEditText.getHint() != null) {
                            // Focus is cleared before the hint is copied into the box, so the
                            // watcher sees the new text without focus and sends no suggestion for
                            // it.
                            searchEditText.clearFocus();
                            searchEditText.setText(searchEditText.getHint());
                            doSearch(searchEditText.getHint().toString());
                        }
                    }
                } else {
                    ToastUtils.showToast(context, context.getString(R.string.no_network));
                }

            }
        });

        // Clearing goes through setText(""), so the watcher's empty branch hides the icon and
        // calls onTextEmptied.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An already empty box is left alone, so no extra onTextEmptied is sent.
                if (searchEditText.getText() != null && searchEditText.getText().length() > 0) {

                    searchEditText.setText("");
                }
            }
        });
        // Unlike the start button, this path searches with the hint without writing it into the
        // box. It returns true for every editor action, consuming it, even when offline.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    String keyword = v.getText().toString();
                    if (keyword.length() > 0) {
                        doSearch(keyword);
                    } else {
                        if (v.getHint() != null) {
                            doSearch(v.getHint().toString());
                        }

                    }
                } else {
                    ToastUtils.showToast(context, context.getString(R.string.no_network));
                }
                return true;
            }
        });
        searchEditText.addTextChangedListener(textWatcher);
        searchEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear icon tracks whether the box has text, both when focus is gained and
                // when it is lost.
                if (!TextUtils.isEmpty(searchEditText.getText())) {
                    clearButton.setVisibility(VISIBLE);
                } else {
                    clearButton.setVisibility(GONE);
                }
                if (listener != null) {
                    listener.onFocusChanged(hasFocus);
                }
            }
        });
    }

    public void setOnSearchListener(SearchListener listener) {
        this.listener = listener;
    }

    public void setHint(String hint) {
        searchEditText.setHint(hint);
    }

    private void doSearch(String keyword) {
        if (listener != null) {
            listener.onSearch(keyword);
        }
        searchEditText.clearFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    /**
     * 更新搜索框关键字
     *
     * @param keyword
     */
    public void setKeyWord(String keyword) {
        // Focus is removed before the text is set, so the watcher treats this programmatic change
        // as unfocused and sends no suggestion. It still updates lastText and calls onTextEmptied
        // when the keyword is empty.
        searchEditText.clearFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        searchEditText.setText(keyword);
    }

    public String getKeyWord() {
        // Returns an empty string rather than null.
        return searchEditText.getText() == null ? "" : searchEditText.getText().toString();
    }

    public void showKeyboardDelayed() {
        searchEditText.requestFocus();
        // The Timer runs its task on its own background thread after 1000 ms and cancels itself
        // after that single run, which lets the thread end.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(searchEditText, InputMethodManager.SHOW_FORCED);
                timer.cancel();
            }
        }, 1000);
    }

    public void showKeyboard() {
        searchEditText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(searchEditText, InputMethodManager.SHOW_FORCED);
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s != null && s.length() > 0) {

                String keyword = s.toString();
                // Setting the same text again, such as "ab" right after "ab", does nothing here:
                // no suggestion and no icon change.
                if (!keyword.equals(lastText)) {
                    lastText = keyword;
                    clearButton.setVisibility(VISIBLE);
                    // Suggestions need focus, so text set programmatically after clearFocus is
                    // never suggested.
                    if (searchEditText.hasFocus()&&listener!=null) {
                        listener.onSuggest(keyword);
                    }
                }
            } else {
                // Empty text resets lastText, hides the icon and reports emptiness on every such
                // change.
                lastText = null;
                clearButton.setVisibility(GONE);
                if (listener != null) {
                    listener.onTextEmptied();
                }
            }
        }
    };
}
