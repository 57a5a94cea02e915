// Stand-in for the AMap (Gaode) Android location SDK 1.x (com.amap.api.location), which no registry
// serves and which needs the maker's servers and key. It has no positioning of its own: it delivers
// the location set in the system property "amap.location" as
// "latitude,longitude[,province,city,district,road,address]" (e.g.
// "30.27,120.15,浙江省,杭州市,西湖区,文三路,文三路90号"), read afresh for each fix; without it each
// request reports error code 1.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/** Delivers a fix every minTime milliseconds to each listener, on the main thread. */
public class LocationManagerProxy {
    public static final String PROPERTY = "amap.location";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, Runnable> requests = new HashMap<>();

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy();
    }

    /** There is no GPS here; every fix comes from the setting. */
    public void setGpsEnable(boolean enable) {
    }

    public void requestLocationData(final String provider, final long minTime, float minDistance,
                                    final AMapLocationListener listener) {
        removeUpdates(listener);
        Runnable fix = new Runnable() {
            @Override
            public void run() {
                listener.onLocationChanged(readFix(provider));
                handler.postDelayed(this, minTime);
            }
        };
        requests.put(listener, fix);
        handler.post(fix);
    }

    public void removeUpdates(AMapLocationListener listener) {
        Runnable fix = requests.remove(listener);
        if (fix != null) {
            handler.removeCallbacks(fix);
        }
    }

    public void destroy() {
        for (Runnable fix : requests.values()) {
            handler.removeCallbacks(fix);
        }
        requests.clear();
    }

    private static AMapLocation readFix(String provider) {
        AMapLocation location = new AMapLocation(provider);
        String setting = System.getProperty(PROPERTY);
        String[] parts = setting == null ? new String[0] : setting.split(",", -1);
        try {
            location.setLatitude(Double.parseDouble(parts[0].trim()));
            location.setLongitude(Double.parseDouble(parts[1].trim()));
        } catch (RuntimeException e) {
            location.exception = new AMapLocException(1, "no location in system property " + PROPERTY);
            return location;
        }
        location.province = part(parts, 2);
        location.city = part(parts, 3);
        location.district = part(parts, 4);
        location.road = part(parts, 5);
        location.address = part(parts, 6);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static String part(String[] parts, int i) {
        return i < parts.length && !parts[i].trim().isEmpty() ? parts[i].trim() : null;
    }
}
