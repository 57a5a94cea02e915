/*
 * Search bar that flips between a read-only mask text and an editable field, and forwards typed
 * text to local and remote searches. In the mask state, a tap on the bar opens the search screen;
 * showSearchMode flips to the field and wires the clear button, the text watcher and focus
 * handling. Typing drives contact, app and suggestion lookups whose results go to the
 * SearchListener, while submitting calls search, which hands the query to the listener or to
 * AtActivityManager. Remote suggestion requests share one tag, so a new lookup or a cancel drops
 * the earlier one.
 */
package com.taldalia.avatar.ui;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.utils.NetworkUtils;
import base.utils.contacts.Contact;
import base.utils.contacts.ContactSearcher;
import base.utils.widget.InstantAutoComplete;
import base.utils.widget.MyViewFlipper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taldalia.avatar.AtActivityManager;
import com.taldalia.avatar.R;
import com.taldalia.avatar.models.App;
import com.taldalia.avatar.permission.Utils;
import com.taldalia.avatar.utils.AppSearchFilter;
import com.taldalia.avatar.utils.AtApiUtils;
import com.taldalia.avatar.utils.SearchUrls;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class NewSearchBarLayout extends FrameLayout {
    /**
     * Looked up by id in bindViews after the layout is inflated into this view.
     */
    View container;
    MyViewFlipper searchFlipper;
    InstantAutoComplete searchEdit;
    TextView searchButton;
    TextView maskText;
    ImageButton clearButton;
    ImageButton extraButton;
    LinearLayout actionLayout;
    LinearLayout scanLayout;
    TextView cancelButton;
    ImageButton micButton;


    LinearLayout rightLayout;
    private boolean pendingFlag;
    /**
     * Set by hideActions and never cleared here; the idle and button-only states and
     * hideSearchButtons then leave actionLayout and, in the first two, searchButton alone, while
     * showTypingState still shows searchButton.
     */
    private boolean actionsHidden;
    private SearchListener searchListener;
    /**
     * Last text the watcher acted on; setEditText stores it before setText, so the watcher sees
     * equal text and does not start new lookups for programmatic changes.
     */
    private String currentQuery;
    /**
     * Created lazily on the first app search.
     */
    private AppSearchFilter appSearcher;
    private StringBuilder queryBuilder = new StringBuilder();

    /**
     * Must run after inflation, since every lookup reads the inflated children.
     */
    private void bindViews() {
        container = findViewById(R.id.container);
        searchFlipper = (MyViewFlipper) findViewById(R.id.searchbarVf);
        clearButton = (ImageButton) findViewById(R.id.searchEtClearBtn);
        searchButton = (TextView) findViewById(R.id.searchBtn);
        searchEdit = (InstantAutoComplete) findViewById(R.id.searchEt);
        maskText = (TextView) findViewById(R.id.maskTv);
        micButton = (ImageButton) findViewById(R.id.micBtn);
        rightLayout = (LinearLayout) findViewById(R.id.rightLayout);
        actionLayout = (LinearLayout) findViewById(R.id.actionLayout);
        scanLayout = (LinearLayout) findViewById(R.id.scanLayout);
        cancelButton = (TextView) findViewById(R.id.cancelBtn);
        // Any editor action, Enter included, submits the field text, and returning true consumes
        // the event.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String query = v.getText().toString();
                search(query);
                return true;
            }
        });

        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty field the hint is searched instead, e.g. a hint set through
                // setHint; when the focused field is empty its hint has been cleared, so nothing
                // is submitted.
                if (searchEdit.getText() != null && searchEdit.getText().length() > 0) {
                    search(searchEdit.getText().toString());
                } else if (searchEdit.getHint() != null && searchEdit.getHint().length() > 0) {
                    search(searchEdit.getHint().toString());
                }
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                if (searchListener != null) {
                    searchListener.onCancelClicked();
                }
            }
        });
    }

    public void clearContainerBackground() {
        container.setBackground(null);
    }

    /**
     * Nothing happens unless NetworkUtils.isEmpty reports text; pending suggestion requests are
     * dropped before the query is handed on, and AtActivityManager is used only when no listener
     * is set.
     */
    public void search(String query) {
        if (!NetworkUtils.isEmpty(query)) {
            showIdleState();
            hideKeyboard();
            cancelRequests();
            if (searchListener != null) {
                searchListener.onSearch(query);
            } else {
                AtActivityManager.search(getContext(), query);
            }
        }
    }

    private void hideKeyboard() {
        searchEdit.clearFocus();
        // The context is cast to Activity, so the bar must live in an Activity context or this
        // throws ClassCastException.
        NetworkUtils.hideKeyboard((Activity) getContext());
    }

    public void setHint(String hint) {
        maskText.setHint(hint);
        searchEdit.setHint(hint);
    }

    public NewSearchBarLayout(Context context) {
        super(context);
        initView(null);
    }

    public NewSearchBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public NewSearchBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        // Until showSearchMode removes it, a tap anywhere on the bar opens the search screen with
        // no query.
        inflate(getContext(), R.layout.at_search_first_bar, this);
        bindViews();
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AtActivityManager.search(getContext(), null);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The keyboard is only hidden when the editable child is showing.
        if(isSearchMode()){
            NetworkUtils.hideKeyboard((Activity) getContext());
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setEditText(String query) {
        currentQuery = query;
        // Text goes to whichever flipper child is displayed: 0 is the mask, 1 the editable field.
        if(searchFlipper.getDisplayedChild() == 0){
            maskText.setText(query);
        }else if(searchFlipper.getDisplayedChild() == 1){
            searchEdit.setText(query);
            // Moves the cursor to the end so further typing appends.
            if (searchEdit.getText().length() > 0) {
                searchEdit.setSelection(searchEdit.getText().length());
            }
        }
    }

    public EditText getEditText() {
        return searchEdit;
    }

    public void setOnSearchListener(SearchListener listener) {
        searchListener = listener;
    }

    /**
     * Flips to the field and replaces the bar's open-search click with in-place editing.
     */
    public void showSearchMode() {
        searchFlipper.setDisplayedChild(1);
        setOnClickListener(null);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchEdit.getText() != null && searchEdit.getText().length() > 0) {
                    searchEdit.setText("");
                }
            }
        });
        searchEdit.addTextChangedListener(textWatcher);
        searchEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus restores the default hint and idle state; gaining it with text
                // shows typing state, and gaining it empty clears the hint and shows only the
                // cancel button.
                if (isSearchMode()) {
                    if (!hasFocus) {
                        searchEdit.setHint(getResources().getString(R.string.at_search_hint));
                        showIdleState();
                    } else {
                        if (!TextUtils.isEmpty(searchEdit.getText())) {
                            showTypingState();
                        } else {
                            searchEdit.setHint("");
                            hideSearchButtons();
                        }
                    }
                }

                // The listener hears every focus change, in either mode.
                if (searchListener != null) {
                    searchListener.onFocusChanged(hasFocus);
                }
            }
        });
        searchEdit.setFocusable(true);
    }

    public boolean isSearchMode() {
        return searchFlipper.getDisplayedChild() == 1;
    }

    public void focusAndShowKeyboard() {
        searchEdit.requestFocus();
        NetworkUtils.showKeyboard(getContext(), searchEdit);
    }

    public void hideActions() {
        actionsHidden = true;
        actionLayout.setVisibility(GONE);
    }

    /**
     * Idle state keeps clear visible and cancel hidden, and shows search and actions unless
     * actions were hidden.
     */
    private void showIdleState() {
        clearButton.setVisibility(VISIBLE);
        if (!actionsHidden) {
            searchButton.setVisibility(VISIBLE);
            actionLayout.setVisibility(VISIBLE);
            scanLayout.setVisibility(GONE);
        }
        cancelButton.setVisibility(GONE);
    }

    public void showSearchButtonOnly(){
        if (!actionsHidden) {
            searchButton.setVisibility(VISIBLE);
        }
        cancelButton.setVisibility(GONE);
    }

    /**
     * Typing state hides actions and cancel regardless of actionsHidden.
     */
    private void showTypingState() {
        clearButton.setVisibility(VISIBLE);
        searchButton.setVisibility(VISIBLE);
        actionLayout.setVisibility(GONE);
        cancelButton.setVisibility(GONE);
    }

    /**
     * Empty-field state leaves only cancel and, unless hidden, the actions visible.
     */
    public void hideSearchButtons() {
        clearButton.setVisibility(GONE);
        searchButton.setVisibility(GONE);
        if (!actionsHidden) {
            actionLayout.setVisibility(VISIBLE);
            scanLayout.setVisibility(GONE);
        }
        cancelButton.setVisibility(VISIBLE);
    }

    public void cancelRequests() {
        // Any exception is swallowed, so onRequestsCancelled is skipped if dequeue throws.
        try {
            AtApiUtils.dequeue(requestTag);
            if (searchListener != null) {
                searchListener.onRequestsCancelled();
            }
        } catch (Exception e) {
        }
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
            // Non-empty text that differs from currentQuery switches to typing state and, if
            // autoSuggest is on, starts both the local search and the remote suggestions.
            if (s != null && s.length() > 0) {
                String query = s.toString();
                if (query.equals(currentQuery)) {
                    return;
                }
                currentQuery = query;

                showTypingState();

                if(autoSuggest){
                    searchApps(query);
                    fetchSuggestions(query);
                }
            } else {
                // Cleared text resets currentQuery so retyping the same query runs again, and
                // drops pending suggestions.
                currentQuery = null;
                hideSearchButtons();
                cancelRequests();
                if (searchListener != null) {
                    searchListener.onTextCleared();
                }
            }
        }

    };
    /**
     * Public and true by default; disableAutoSuggest turns it off with no way back here.
     */
    public boolean autoSuggest = true;

    public void disableAutoSuggest() {
        this.autoSuggest = false;
    }

    /**
     * Forwards contact results to the listener, if one is set when they arrive.
     */
    private ContactSearcher.ResultCallback resultListener = new ContactSearcher.ResultCallback() {
        @Override
        public void onResults(ArrayList<Contact> result) {
            if (searchListener != null) {
                searchListener.onResults(result);
            }
        }
    };

    /**
     * Forwards matching apps to the listener, if one is set when they arrive.
     */
    private AppSearchFilter.FilterCallback appListener = new AppSearchFilter.FilterCallback() {

        @Override
        public void onResults(ArrayList<App> appSearch) {
            if (searchListener != null) {
                searchListener.onAppsFound(appSearch);
            }
        }
    };

    /**
     * Does nothing without a listener. Contacts are searched only with permission, otherwise a
     * permission screen opens listing two permission names joined by "、"; apps are filtered either
     * way.
     */
    public void searchApps(String query) {
        if(searchListener != null){
            if (Utils.checkSearchContactPermission(getContext())) {
                ContactSearcher.getInstance().search(query, resultListener);
            } else {
                String permissions = getContext().getString(R.string.at_telephone) + "、" + getContext().getString(R.string.at_address_book);
                Utils.startSearchPermissionQueryActivity(getContext(), permissions);
            }
            if(appSearcher == null){
                appSearcher = new AppSearchFilter(getContext());
            }
            appSearcher.filterApps(query, appListener);
        }
    }

    public void fetchSuggestions(String query) {
        // Dropping the previous tagged request first keeps only the latest query's suggestions in
        // flight.
        AtApiUtils.dequeue(requestTag);
        AtApiUtils.getArray(
                SearchUrls.getSogouSuggestUrl(query),
                new Response.Listener(){
                    @Override
                    public void onResponse(Object response){
                        parseSuggestions((JSONArray) response);
                    }

                    // Reads at most the first two elements: element 0 is added as is, then items
                    // of element 1 until the index passes 5, e.g. ["abc", [nine words]] yields
                    // "abc" plus seven words.
                    public void parseSuggestions(JSONArray response) {
                        try {
                            // 返回格式：第0项为本词，第1项为联想词数组
                            ArrayList<String> suggestions = new ArrayList<String>();
                            for (int i = 0; i < response.length() && i < 2; i++) {
                                if (i != 0) {
                                    int length = response.getJSONArray(1).length();
                                    for (int i1 = 0; i1 < length; i1++) {
                                        suggestions.add(response.getJSONArray(1).get(i1).toString());
                                        if (i1 > 5) {
                                            break;
                                        }
                                    }
                                } else {
                                    suggestions.add(response.getString(i));
                                }
                            }

                            if (searchListener != null) {
                                searchListener.onSuggestions(suggestions);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // The listener gets null to signal a failed lookup.
                        if (searchListener != null) {
                            Log.e("search","volleyError");
                            searchListener.onSuggestions(null);
                        }
                        Log.e("search","volleyError"+volleyError);
                    }
                },requestTag);
    }

    /**
     * Shared by fetchSuggestions and cancelRequests; field initializers run before the constructor
     * body, so it is set before any lookup.
     */
    private Object requestTag = "assoword";

    public TextView getMaskTv() {
        return maskText;
    }

    // listener

    public interface SearchListener {

        /**
         * Receives a submitted non-empty query; when no listener is set, search opens the search
         * screen instead.
         */
        public void onSearch(String query);

        public void onFocusChanged(boolean hasFocus);

        public void onRequestsCancelled();

        /**
         * Null after a network error, otherwise the query followed by up to seven suggestions.
         */
        public void onSuggestions(ArrayList<String> suggestions);

        public void onTextCleared();

        void onCancelClicked();

        public void onResults(ArrayList<Contact> result);

        public void onAppsFound(ArrayList<App> appSearch);
    }


}
