/*
 * Thin card holder that only hands its item view to BaseViewHolder.
 */
package com.taldalia.avatar.cardpool.holder;

import android.view.View;

public class BaseCardHolder extends BaseViewHolder {
    public BaseCardHolder(View itemView) {
        super(itemView);
    }
}
