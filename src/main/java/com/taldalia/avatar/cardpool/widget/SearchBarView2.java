/*
 * A search bar that inflates the at_cardpool_title layout and hands some of its views to the host
 * through getters. Tapping the search area opens a search, using the hint text as the starting
 * keyword when it differs from the default search string. loadHotWord fetches one hot word over
 * HTTP and puts it in the hint. While attached to a window the view is registered on the default
 * EventBus, and an event with request code 70 reloads the hot word. Until the user has agreed to
 * the prompt, a dialog is shown first and the search opens only on confirm.
 */
package com.taldalia.avatar.cardpool.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldalia.avatar.AppGlobals;
import com.taldalia.avatar.AtActivityManager;
import com.taldalia.avatar.AtController;
import com.taldalia.avatar.R;
import com.taldalia.avatar.cardpool.model.HotWordInfo;
import com.taldalia.avatar.models.Event;
import com.taldalia.avatar.utils.AtApiUtils;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;

/**
 * 搜索框
 *
 */
public class SearchBarView2 extends LinearLayout{
	
	private View spaceView;
	private RelativeLayout searchLayout;
	private FrameLayout subBtnLayout;
	private TextView hintText;
	private ImageView subBtn;
	private ImageView micBtn;
	private ImageView o2oBtn;
	private ImageView serviceCardGuide;
	
    public SearchBarView2(Context context) {
        super(context);
        initViews();
    }

    public SearchBarView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SearchBarView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

	/**
	 * Runs from every constructor; the lookups below need the inflated layout, so inflation must
	 * come first.
	 */
	private void initViews() {
		inflate(getContext(), R.layout.at_cardpool_title, this);
		subBtn = (ImageView) findViewById(R.id.SubBtn);
		subBtnLayout = (FrameLayout) findViewById(R.id.subBtnLayout);
		hintText = (TextView) findViewById(R.id.hint_text);
		serviceCardGuide = (ImageView) findViewById(R.id.serviceCardGuideView);
		searchLayout = (RelativeLayout) this.findViewById(R.id.searchLayout);
		micBtn = (ImageView) findViewById(R.id.micBtn);
		o2oBtn = (ImageView) findViewById(R.id.o2oBtn);
		spaceView = findViewById(R.id.space);
		searchLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String initialKeyword = null;
				// A hint still equal to the at_search string means no hot word has been shown, so
				// the keyword stays null.
				if (!getContext().getResources().getString(R.string.at_search).equals(hintText.getText())) {
					initialKeyword = String.valueOf(hintText.getText());
				}

				if (!AtController.isAgreedPrompt()) {
					// Copied to a final local because initialKeyword is assigned twice and an
					// anonymous class can capture only effectively final locals.
					final String keyword = initialKeyword;
					AtController.PromptDialogClickListener mpdcl = new AtController.PromptDialogClickListener() {

						@Override
						public void onClickConfirm() {
							AtActivityManager.searchHot(getContext(), keyword);
						}

						@Override
						public void onClickReject() {

						}
					};
					AtController.showPromptDialog(getContext(), mpdcl);
				} else {
					AtActivityManager.searchHot(getContext(), initialKeyword);
				}
			}
		});
	}

    /**
     * Requests one hot word of length 16 with the app key; failures leave the current hint
     * untouched.
     */
    public void loadHotWord(){
		try {
			String requestUrl = "http://ts.mobile.sogou.com/query?pid=" + URLEncoder.encode(AppGlobals.sogouAppKeyA, "utf-8")
					+ "&length=" + URLEncoder.encode("16", "utf-8")
					+ "&num=" + URLEncoder.encode("1", "utf-8");

			AtApiUtils.getArrayUTF(requestUrl, new Response.Listener<JSONArray>() {

				@Override
				public void onResponse(JSONArray response) {
					handleHotWords(response);
				}

				// Gson turns the array into a list and only the first entry's keyword is shown; an
				// empty array changes nothing.
				public void handleHotWords(JSONArray response){
					Gson gson=new Gson();
					List<HotWordInfo> infoList=gson.fromJson(response.toString(), new TypeToken<List<HotWordInfo>>(){}.getType());
					if (infoList.size() > 0){
						HotWordInfo hotWordInfo=infoList.get(0);
						String keyword = hotWordInfo.getKwd();
						hintText.setText(keyword);
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {

				}
			}, "HotWord", 1);
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not reached
			// in practice.
			e.printStackTrace();
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
	}
	
    /**
     * EventBus calls methods with this name on the main thread, so the hint is updated on the UI
     * thread; only request code 70 triggers a reload.
     */
    public void onEventMainThread(Event<Object> event){
    	if(event.getRequestCode() == 70){
    		loadHotWord();
    	}
    }

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The flag keeps registration and unregistration paired when attach or detach happens more
		// than once.
		if(!attached){
			attached = true;
			EventBus.getDefault().register(this);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(attached){
			attached = false;
			EventBus.getDefault().unregister(this);
		}
	}
	/**
	 * True from registration in onAttachedToWindow until the matching unregister.
	 */
	private boolean attached;
	
	/**
	 * 设置O2O控件显隐
	 * @param visible
	 */
	public void setO2oVisible(boolean visible){
		// The O2O button and its spacer change together; GONE also frees their layout space.
		if(visible){
			o2oBtn.setVisibility(View.VISIBLE);
			spaceView.setVisibility(View.VISIBLE);
		}else{
			o2oBtn.setVisibility(View.GONE);
			spaceView.setVisibility(View.GONE);
		}
	}

	public ImageView getSubBtn() {
		return subBtn;
	}

	public FrameLayout getSubBtnLayout() {
		return subBtnLayout;
	}

	public RelativeLayout getSearchLayout() {
		return searchLayout;
	}

	public ImageView getMicBtn() {
		return micBtn;
	}

	public ImageView getServiceCardGuideView() {
		return serviceCardGuide;
	}
}
