/*
 * WebView that refuses back navigation while its recorded current URL still equals the first URL
 * it was given.
 */
package com.taldalia.avatar;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class myWebView extends WebView {
    public myWebView(Context context) {
        super(context);
    }

    public myWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public myWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public myWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private String initialUrl ;
    private String currentUrl ;

    /**
     * Callers report each load here. The first non-null URL becomes the fixed initialUrl, and
     * every call overwrites currentUrl.
     */
    public void setLoadUrl(String url) {
        if(initialUrl == null){
            initialUrl = url;
        }
        currentUrl = url;
    }

    /**
     * Going back is not possible while the current url is still the initial one.
     * */
    @Override
    public boolean canGoBack() {
       // Defers to WebView when either URL is unset or the two differ. For example, initial a and
       // current a returns false even if history exists.
       return  initialUrl == null
                ||currentUrl ==null
                ||!initialUrl.equals(currentUrl)
                ?super.canGoBack()
                :false;
    }
}
