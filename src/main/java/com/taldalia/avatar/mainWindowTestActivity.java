/*
 * Test screen that builds a view by reflectively calling the static fromXml(Context) of
 * com.taldalia.avatar.ui.MainWIndow. It paints that view black and adds it at full width and 500
 * px tall. Any lookup or invocation failure is printed and leaves the screen empty.
 */
package com.taldalia.avatar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

public class mainWindowTestActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            View view = (View)
                    Class.forName("com.taldalia.avatar.ui.MainWIndow").getMethod("fromXml", Context.class).invoke(null, this);
            view.setBackgroundColor(Color.BLACK);
            addContentView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,500));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
