/*
 * An overlay that covers the view below it with one flipper child at a time: a loading state,
 * content, a no-data or check-more message, or a pending state. It can also hide itself to reveal
 * what lies under it. Subclasses supply the layout through inflateContent, and that layout must
 * hold the flipper and the no-data button. Retry taps are handled on the overlay itself and
 * ignored while child 0 is displayed. After lock(), the methods that would make it visible do
 * nothing, while hide and showLoadFailed still hide it.
 */
package com.taldalia.avatar.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import base.utils.NetworkUtils;
import base.utils.widget.MyViewFlipper;

import com.taldalia.avatar.R;

public abstract class LoadingLayout2 extends FrameLayout {

    // views
    MyViewFlipper loadingFlipper;
    TextView noDataBtn;
    /**
     * Only lock writes this private flag and nothing clears it, so a locked overlay stays locked
     * for its lifetime.
     */
    private boolean locked;

    /**
     * Called from the constructor before initViews. An override therefore runs before the
     * subclass's own field initializers, and it must attach a layout containing R.id.loadingVf and
     * R.id.noDataBtn.
     */
    protected abstract void inflateContent();

    private void initViews() {
        this.noDataBtn = (TextView) findViewById(R.id.noDataBtn);
        this.loadingFlipper = (MyViewFlipper) findViewById(R.id.loadingVf);
    }

    public LoadingLayout2(Context context) {
        super(context);
        init();
    }

    public LoadingLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingLayout2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflateContent();
        initViews();

        setClickable(true); // 防止点击击透
        // Starts hidden; nothing appears until a show method is called.
        setVisibility(GONE);
    }

    public void lock() {
        locked = true;
    }

    /**
     * True for any child other than 0, so the no-data, check-more and pending children also count
     * as done.
     */
    public boolean isLoadingDone() {
        return loadingFlipper.getDisplayedChild() != 0;
    }

    public void showLoading(final OnClickListener retryListener) {
        if (!locked) {
            setVisibility(View.VISIBLE);
            loadingFlipper.setDisplayedChild(0);
            if (retryListener != null) {
                // Replaces any click listener set earlier on the overlay. With a null
                // retryListener, the previous listener stays bound.
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (loadingFlipper.getDisplayedChild() != 0) {
                            // 加载中不响应重试
                            retryListener.onClick(v);
                        }
                    }
                });
            }
        }
    }

    public void setClickRetryListener(final OnClickListener retryListener) {
        if (retryListener != null) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loadingFlipper.getDisplayedChild() != 0) {
                        // 加载中不响应重试
                        retryListener.onClick(v);
                    }
                }
            });
        }
    }

    public void showLoadingFull(boolean isFullHeight, OnClickListener retryClickListener) {
        if (!locked) {
            showLoading(retryClickListener);
            setFullHeight(isFullHeight);
        }
    }

    /**
     * Hides the overlay even when locked, then toasts errorHint, using the at_load_fail string
     * only for null; an empty string is toasted as is.
     */
    public void showLoadFailed(String errorHint) {
        setVisibility(View.GONE);
        if (errorHint == null) {
            errorHint = getResources().getString(R.string.at_load_fail);
        }
        NetworkUtils.showToast(getContext(), errorHint);
    }

    public void showContent() {
        if (!locked) {
            setVisibility(View.VISIBLE);
            loadingFlipper.setDisplayedChild(1);
        }
    }

    public void showNoData() {
        if (!locked) {
            setVisibility(View.VISIBLE);
            loadingFlipper.setDisplayedChild(2);
            noDataBtn.setText(getContext().getString(R.string.at_load_nodata_and_retry));
            // Clears the listener that showCheckMore may have put on the flipper for the same
            // child 2.
            loadingFlipper.setOnClickListener(null);
        }
    }

    /**
     * When locked, showNoData does nothing, but the button text on the hidden overlay still
     * changes.
     */
    public void showNoDataText(String text) {
        showNoData();
        noDataBtn.setText(text);
    }

    /**
     * Ignores the lock; finishLoading, stopLoading and hideLoading all route here.
     */
    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Does nothing when getLayoutParams returns null; otherwise only the height field of the
     * existing params is changed.
     */
    public void setFullHeight(boolean isFullHeight) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = isFullHeight ? ViewGroup.LayoutParams.MATCH_PARENT
                    : ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Child 3; like the other show methods, it also makes the overlay visible.
     */
    public void showPending() {
        if (!locked) {
            setVisibility(View.VISIBLE);
            loadingFlipper.setDisplayedChild(3);
        }
    }

    /**
     * Shows the loading child when showLoading is set; otherwise only keeps the retry listener.
     */
    public void startLoading(boolean showLoading, OnClickListener retryListener) {
        if (showLoading) {
            showLoading(retryListener);
        } else {
            // Leaves visibility and the displayed child as they were and only binds the retry tap.
            setClickRetryListener(retryListener);
        }
    }

    public void finishLoading() {
        hide();
    }

    public void stopLoading() {
        hide();
    }

    public void hideLoading() {
        hide();
    }

    /** The no-data child, whose tap retries through the listener given to showLoading. */
    public void showError() {
        showNoData();
    }

    public void showErrorView() {
        showNoData();
    }

    public void showEmpty(String text) {
        showNoDataText(text);
    }

    /** Hides the overlay and shows the message as a toast (a default one for null). */
    public void showMessage(String msg) {
        showLoadFailed(msg);
    }

    /**
     * Reuses child 2 but binds moreClickListener on the flipper itself; a later showNoData removes
     * it again.
     */
    public void showCheckMore(OnClickListener moreClickListener) {
        if (!locked) {
            setVisibility(View.VISIBLE);
            loadingFlipper.setDisplayedChild(2);
            noDataBtn.setText(getContext().getString(R.string.at_check_more));
            loadingFlipper.setOnClickListener(moreClickListener);
        }
    }
}
