/*
 * Holds a total use time and a map from String keys to String values for category shares.
 */
package com.taldalia.avatar.appcenter.jason;

import java.util.Map;

public class AppUseOrbitTotal {
    public long totalUseTime;
    public Map<String, String> appCategoryScale;

}
