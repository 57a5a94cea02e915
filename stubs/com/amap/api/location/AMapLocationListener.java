// Stand-in for the AMap (Gaode) Android location SDK 1.x, which no registry serves: see LocationManagerProxy.
package com.amap.api.location;

import android.location.LocationListener;

/** Receives the fixes that LocationManagerProxy delivers. */
public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation location);
}
