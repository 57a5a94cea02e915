/*
 * Exposes one integer identifier, app_name, as a compile-time constant.
 */
package com.taldalia.app;

public final class AppResources {
    public final static class AppStrings {
        public static final int app_name = 2131296370;
    }
}
