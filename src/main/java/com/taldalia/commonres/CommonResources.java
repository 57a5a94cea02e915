package com.taldalia.commonres;

/**
 * The kit's resource names under the other name its files use: the same fields as
 * {@link AppResources}.
 */
public class CommonResources {

    public static class CommonLayouts extends AppResources.CommonLayouts {
    }

    public static class CommonIds extends AppResources.CommonIds {
    }

    public static class CommonStrings extends AppResources.CommonStrings {
    }

    public static class CommonColors extends AppResources.CommonColors {
    }

    public static class CommonDrawables extends AppResources.CommonDrawables {
    }

    public static class CommonDimens extends AppResources.CommonDimens {
    }
}
