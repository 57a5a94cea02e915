package com.a.a.a.a;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the row holder of the quick adapter (see c_2): sets a text of the row.
 */
public class e extends RecyclerView.ViewHolder {

    public e(View view) {
        super(view);
    }

    public e setText(int viewId, CharSequence text) {
        ((TextView) itemView.findViewById(viewId)).setText(text);
        return this;
    }
}
