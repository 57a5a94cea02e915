package com.taldalia.avatarlauncher;

/**
 * The styleables that the launcher's views read, under the names the views use.
 */
public class ResourceIds {
    public static class ProxyViewStyleables {
        /** Attribute 0: the trim mode (3 top, 4 bottom). */
        public static final int[] IconTrim = R.styleable.IconTrim;
        /** Attribute 0: the id of the sibling that gets the pressed and hovered state. */
        public static final int[] DrawableStateProxyView = R.styleable.DrawableStateProxyView;
    }
}
