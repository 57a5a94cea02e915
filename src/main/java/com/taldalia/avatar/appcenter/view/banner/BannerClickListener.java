/*
 * Callback that receives the BannerData of a tapped banner image.
 */
package com.taldalia.avatar.appcenter.view.banner;

import com.taldalia.avatar.appcenter.model.BannerData;

public interface BannerClickListener {

	void onBannerClick(BannerData data);
}
