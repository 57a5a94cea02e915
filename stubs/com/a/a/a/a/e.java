package com.a.a.a.a;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the row holder of the obfuscated adapter library (see {@link c_2}): finds a
 * row's views by id and sets them.
 */
public class e extends RecyclerView.ViewHolder {

    public e(View itemView) {
        super(itemView);
    }

    public e setText(int viewId, CharSequence text) {
        ((TextView) itemView.findViewById(viewId)).setText(text);
        return this;
    }
}
