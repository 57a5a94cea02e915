/*
 * Switch listener for a ViewFlow that is also given the flow and its scroll offsets.
 */
package com.taldalia.avatar.appcenter.view.banner;

import android.view.View;

public interface BannerViewFlowListener extends ViewFlow.ViewSwitchListener {

	void setViewFlow(ViewFlow flow);

	void onScrollChanged(int h, int v, int oldh, int oldv);

	@Override
	void onSwitched(View view, int position);
}
