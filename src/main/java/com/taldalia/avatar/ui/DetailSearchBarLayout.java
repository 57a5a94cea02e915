/*
 * A search bar that starts as a tappable mask showing its text and, once switched to search mode,
 * becomes a live input field. In search mode each text edit feeds local app suggestions and remote
 * word suggestions. Submitting hands the keywords to a registered SearchListener or, failing that,
 * to AtActivityManager. State is split between the flipper child shown (0 mask, 1 input), the last
 * handled text in query, and the button visibility set by the show*Mode helpers. Remote requests
 * share one tag, so a new keystroke or a search can dequeue those still pending.
 */
package com.taldalia.avatar.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ImageView;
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
import com.taldalia.avatar.activity.discover.SearchActivity;
import com.taldalia.avatar.models.App;
import com.taldalia.avatar.utils.AppSearchFilter;
import com.taldalia.avatar.utils.AtApiUtils;
import com.taldalia.avatar.utils.SearchUrls;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class DetailSearchBarLayout extends FrameLayout {
	MyViewFlipper searchFlipper;
	InstantAutoComplete searchEt;
	TextView maskTv;

	private SearchListener searchListener;
	private AppSearchFilter appSearcher;
	/**
	 * Last text the watcher or setEditText handled. The watcher compares against it, so unchanged
	 * text fires no new requests.
	 */
	private String query;
	/**
	 * Tag attached to every suggestion request and passed to dequeue, so pending suggestion calls
	 * can be dropped as a group.
	 */
	private Object tag = "assoword";
	/**
	 * Gates only the local app suggestions; remote word suggestions are requested regardless.
	 */
	public boolean suggestEnabled = true;

	View container;
	ImageButton clearBtn;
	TextView searchBtn;
	TextView cancelBtn;
	ImageButton micBtn;
	ImageButton extraBtn;
	ImageView iconIv;
	LinearLayout rightLayout;
	LinearLayout actionLayout;
	LinearLayout scanLayout;

	private boolean pendingFocus;
	private boolean isHintOnly;

	private void initViews() {
		container = findViewById(R.id.container);

		searchFlipper = (MyViewFlipper) findViewById(R.id.searchbarVf);
		clearBtn = (ImageButton) findViewById(R.id.searchEtClearBtn);
		searchBtn = (TextView) findViewById(R.id.searchBtn);
		searchEt = (InstantAutoComplete) findViewById(R.id.searchEt);
		maskTv = (TextView) findViewById(R.id.maskTv);
		micBtn = (ImageButton) findViewById(R.id.micBtn);
		rightLayout = (LinearLayout) findViewById(R.id.rightLayout);
		actionLayout = (LinearLayout) findViewById(R.id.actionLayout);
		scanLayout = (LinearLayout) findViewById(R.id.scanLayout);
		cancelBtn = (TextView) findViewById(R.id.cancelBtn);

		// Any editor action submits the current text and returns true to consume the event. Empty
		// text is then filtered out by search.
		searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				String keywords = v.getText().toString();
				search(keywords);
				return true;
			}
		});

		searchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (searchEt.getText() != null && searchEt.getText().length() > 0) {
					search(searchEt.getText().toString());
				}
			}
		});

		// Hides the keyboard and clears the input's focus before telling the listener to cancel.
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				if (null != searchListener) {
					searchListener.onCancel();
				}
			}
		});
	}

	/**
	 * Keywords that NetworkUtils.isEmpty rejects do nothing. Otherwise the buttons return to the
	 * normal layout, the keyboard closes and tagged requests are dequeued before the search is
	 * handed on, so the listener gets onSearchReset before onSearch.
	 */
	public void search(String keywords) {
		if (!NetworkUtils.isEmpty(keywords)) {
			showNormalMode();
			hideKeyboard();
			cancelRequests();
			if (searchListener != null) {
				searchListener.onSearch(keywords);
			} else {
				// Without a listener, the bar falls back to AtActivityManager's search with the
				// same keywords.
				AtActivityManager.search(getContext(), keywords);
			}
		}
	}

	/**
	 * The context must be an Activity, since it is cast for NetworkUtils.hideKeyboard.
	 */
	private void hideKeyboard() {
		searchEt.clearFocus();
		NetworkUtils.hideKeyboard((Activity) getContext());
	}

	public void setHint(String hint) {
		maskTv.setHint(hint);
		searchEt.setHint(hint);
	}

	public DetailSearchBarLayout(Context context) {
		super(context);
		init(null);
	}

	public DetailSearchBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public DetailSearchBarLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		inflate(getContext(), R.layout.at_search_detail_bar, this);
		initViews();
		// Until showSearchMode replaces this handler, tapping anywhere on the bar opens search
		// with no keywords.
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
		// Hides the keyboard on detach only when the input child is the one displayed.
		if (isSearchMode()) {
			NetworkUtils.hideKeyboard((Activity) getContext());
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * query is set before the text, so the watcher sees equal text and starts no suggestion
	 * requests. On child 1 the caret then moves to the end; for example, "abc" leaves it at 3.
	 */
	public void setEditText(String input) {
		query = input;
		if (searchFlipper.getDisplayedChild() == 0) {
			maskTv.setText(input);
		} else if (searchFlipper.getDisplayedChild() == 1) {
			searchEt.setText(input);
			if (searchEt.getText().length() > 0) {
				searchEt.setSelection(searchEt.getText().length());
			}
		}
	}

	public EditText getEditText() {
		return searchEt;
	}

	/**
	 * Callbacks the bar raises. Each call site checks for a null listener first, so registering
	 * one is optional.
	 */
	public interface SearchListener {
		void onSearchReset();

		void onSearch(String query);

		void onWordSuggestions(ArrayList<String> data);

		void onFocusChanged(boolean focused);

		void onTextCleared();

		void onAppSuggestions(ArrayList<Contact> data);

		void onCancel();

		void onAppResults(ArrayList<App> apps);
	}

	public void setOnSearchListener(SearchListener searchListener) {
		this.searchListener = searchListener;
	}

	/**
	 * Switches to the input child and removes the whole-bar click that opened search. It then
	 * wires the clear button, text watcher and focus handling, whose mode rules apply only while
	 * the input child stays displayed.
	 */
	public void showSearchMode() {
		searchFlipper.setDisplayedChild(1);
		setOnClickListener(null);

		clearBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (searchEt.getText() != null && searchEt.getText().length() > 0) {
					searchEt.setText("");
				}
			}
		});
		searchEt.addTextChangedListener(textWatcher);
		// Losing focus restores the default hint and the normal buttons. Gaining focus with text
		// present opens SearchActivity flagged to restore the keyword; with no text it clears the
		// hint and shows the idle buttons. The listener hears every focus change in either case.
		searchEt.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (isSearchMode()) {
					if (!hasFocus) {
						searchEt.setHint(getResources().getString(
								R.string.at_search_hint));
						showNormalMode();
					} else {
						if (!TextUtils.isEmpty(searchEt.getText())) {
							Intent intent = new Intent(getContext(),
									SearchActivity.class);
							SearchActivity.shouldRestoreKeyword = true;
							getContext().startActivity(intent);
							showSearchButtons();
						} else {
							searchEt.setHint("");
							showIdleMode();
						}
					}
				}
				if (searchListener != null) {
					searchListener.onFocusChanged(hasFocus);
				}
			}
		});
		searchEt.setFocusable(true);
	}

	public boolean isSearchMode() {
		return searchFlipper.getDisplayedChild() == 1;
	}

	public void requestSearchFocus() {
		searchEt.requestFocus();
		NetworkUtils.showKeyboard(getContext(), searchEt);
	}

	/**
	 * Unless isHintOnly is set, the search button and scan area hide and the action area shows.
	 * The clear button hides and cancel shows in both cases.
	 */
	private void showNormalMode() {
		clearBtn.setVisibility(View.GONE);
		if (!isHintOnly) {
			searchBtn.setVisibility(View.GONE);
			actionLayout.setVisibility(View.VISIBLE);
			scanLayout.setVisibility(View.GONE);
		}
		cancelBtn.setVisibility(View.VISIBLE);
		searchEt.setHint("");
	}

	/**
	 * Used while text is present: the clear and search buttons appear, and the action area and
	 * cancel button go away.
	 */
	private void showSearchButtons() {
		clearBtn.setVisibility(View.VISIBLE);
		searchBtn.setVisibility(View.VISIBLE);
		actionLayout.setVisibility(View.GONE);
		cancelBtn.setVisibility(View.GONE);
	}

	public void showIdleMode() {
		clearBtn.setVisibility(View.GONE);
		searchBtn.setVisibility(View.GONE);
		if (!isHintOnly) {
			actionLayout.setVisibility(View.VISIBLE);
			scanLayout.setVisibility(View.GONE);
		}
		cancelBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * Dequeues everything under tag, then tells the listener its results are reset.
	 */
	public void cancelRequests() {
		try {
			AtApiUtils.dequeue(tag);
			if (searchListener != null) {
				searchListener.onSearchReset();
			}
		} catch (Exception e) {
		}
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		// Non-empty text that differs from query updates query, shows the search buttons and
		// requests suggestions. Empty or null text clears query, shows idle buttons, drops pending
		// requests and reports onTextCleared. Typing "a" then "ab" makes two rounds of requests;
		// setting "ab" again makes none.
		@Override
		public void afterTextChanged(Editable s) {
			if (s != null && s.length() > 0) {
				String keywords = s.toString();
				if (!keywords.equals(query)) {
					query = keywords;

					showSearchButtons();

					if (suggestEnabled) {
						requestAppSuggestions(keywords);
					}
					requestWordSuggestions(keywords);
				}
			} else {
				query = null;
				showIdleMode();
				cancelRequests();
				if (searchListener != null) {
					searchListener.onTextCleared();
				}
			}
		}
	};
	/**
	 * Forwards ContactSearcher results to the listener's onAppSuggestions.
	 */
	private ContactSearcher.ResultCallback wordListener = new ContactSearcher.ResultCallback() {
		@Override
		public void onResults(ArrayList<Contact> results) {
			if (searchListener != null) {
				searchListener.onAppSuggestions(results);
			}
		}
	};
	/**
	 * Forwards the filtered apps to the listener's onAppResults.
	 */
	private AppSearchFilter.FilterCallback appListener = new AppSearchFilter.FilterCallback() {
		@Override
		public void onResults(ArrayList<App> apps) {
			if (searchListener != null) {
				searchListener.onAppResults(apps);
			}
		}
	};

	public void disableSuggestions() {
		suggestEnabled = false;
	}

	/**
	 * Runs only when a listener exists to receive results. The AppSearchFilter is created on first
	 * use and reused after that.
	 */
	private void requestAppSuggestions(String keywords) {
		if (searchListener != null) {
			ContactSearcher.getInstance().search(keywords, wordListener);
			if (appSearcher == null) {
				appSearcher = new AppSearchFilter(getContext());
			}
			appSearcher.filterApps(keywords, appListener);
		}
	}
	private StringBuilder builder = new StringBuilder();

	/**
	 * Dequeues earlier tagged requests before queuing this one under the same tag.
	 */
	private void requestWordSuggestions(String keywords) {
		AtApiUtils.dequeue(tag);
		AtApiUtils.getArray(SearchUrls.getSogouSuggestUrl(keywords),
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray array) {
						parseSuggestions(array);
					}

					// The first entry is taken as is; the following ones add
					// up to the first four words of the array at index 1.
					public void parseSuggestions(JSONArray response) {
						try {
							ArrayList<String> suggestions = new ArrayList<String>();
							JSONArray array;
							// Only indexes 0 and 1 are read. For ["ab",
							// ["abc","abd","abe","abf","abg"]] the list becomes ab, abc, abd, abe,
							// abf, and a one-entry response yields just its first entry.
							for (int i = 0; i < response.length() && i < 2; i++) {
								if (i == 0) {
									String key = response.getString(i);
									suggestions.add(key);
								} else {
									for (int j = 0; j < 4 && j < response.getJSONArray(1).length(); j++) {
										array = response.getJSONArray(1);
										String suggestion = array.get(j)
												.toString();
										suggestions.add(suggestion);
									}
								}
							}
							if (searchListener != null) {
								searchListener.onWordSuggestions(suggestions);
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// A failed request is only logged; no listener is told.
						Log.e("search", "volleyError " + volleyError);
					}
				}, tag);

	}

	public TextView getMaskTv() {
		return maskTv;
	}
}
