/*
 * Subclass of BrowserActivity that adds nothing and inherits all of its behavior.
 */
package com.taldalia.avatar;

public class AvatarBrowserActivity extends BrowserActivity {
}
