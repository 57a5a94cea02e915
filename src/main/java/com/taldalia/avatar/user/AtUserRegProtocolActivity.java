/*
 * Shows the user agreement text as a padded view inside a scroll view, built in code without a
 * layout file.
 */
package com.taldalia.avatar.user;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.taldalia.avatar.R;

/**
 * The user agreement, opened from the registration form's agreement text.
 */
public class AtUserRegProtocolActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.user_agreement_title);
        TextView text = new TextView(this);
        int padding = getResources().getDimensionPixelSize(R.dimen.user_page_padding);
        text.setPadding(padding, padding, padding, padding);
        text.setText(R.string.user_agreement_text);
        // The ScrollView lets agreement text longer than the screen be read in full.
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
