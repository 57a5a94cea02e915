/*
 * String constants naming each guide: they select texts in GuideActivity, serve as preference keys
 * for the shown flag, and travel between activities under the extra name below.
 */
package com.taldalia.avatarlauncher.guide;

public class GuideKeys {

	public static final String MORE_KEY = "taldalia.more";

	public static final String CLOUD_KEY = "taldalia.clound";

	public static final String SERVICE_CARD_KEY = "taldalia.servicecard";

	public static final String SUBSCRIPTION_KEY = "taldalia.subscription";

	public static final String USER_CENTER_KEY = "taldalia.usercenter";

	public static final String SMS_PLUS_KEY = "taldalia.smsplus";

	public static final String MONEY_PLUS_KEY = "taldalia.moneyplus";

	public static final String APP_STORE_KEY = "taldalia.appstore";

	/**
	 * Unlike the other keys, this one is a fully qualified activity class name.
	 */
	public static final String TUTORIAL_KEY = "com.taldalia.avatar.activity.tutorial.ZLNewTutorialActivity";

	/**
	 * Intent extra name, not a guide key.
	 */
	public static final String CLS_NAME_EXTRA_KEY = "guide_clsName_key";

}
