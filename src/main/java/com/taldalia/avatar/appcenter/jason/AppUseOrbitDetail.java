/*
 * Holds the list of per-app usage entries as AppUseOrbitDetailApp items.
 */
package com.taldalia.avatar.appcenter.jason;

import java.util.List;

public class AppUseOrbitDetail {
    public List<AppUseOrbitDetailApp> useOrbitAppList;
}
