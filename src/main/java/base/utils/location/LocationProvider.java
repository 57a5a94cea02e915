/*
 * Wraps the AMap location library. start registers a listener for a fix every 5000 ms with GPS
 * disabled, and each result is copied into a shared LocationInfo before the callback is told.
 * Fields a fix does not supply keep their previous values, so the object accumulates successive
 * fixes. setInfo must be called before the first fix arrives. stop unregisters and destroys the
 * proxy, after which start can create a new one.
 */
package base.utils.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

public class LocationProvider {

    private Context context;
	private LocationCallback callback;
	private LocationInfo info;
	private LocationManagerProxy locationManager;

	/**
	 * Time between location requests, in milliseconds.
	 */
	private final int interval = 5000;
	
	public LocationProvider(Context context, LocationCallback callback){
	    this.context = context;
	    this.callback = callback;
	}
	
    public void setInfo(LocationInfo info){
        this.info = info;
    }
	
	public void start() {
	    // start does nothing while already running, so updates are never registered twice.
	    if (locationManager == null) {
    		locationManager = LocationManagerProxy.getInstance(context);
    		locationManager.setGpsEnable(false);
    		// Asks the "lbs" provider for updates every interval milliseconds with a minimum
    		// distance of 0, so updates are driven by time alone.
    		locationManager.requestLocationData("lbs", interval, 0, listener);
	    }
	}

    private AMapLocationListener listener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation location) {
            if (location != null) {
                // Error code 0 marks a valid fix; any other code goes to onError and to the log.
                if (location.getAMapException().getErrorCode() == 0) {
                    info.latitude = location.getLatitude();
                    info.longitude = location.getLongitude();

                    String city = null, name = null;
                    if (location.getProvince() != null)
                        info.province = location.getProvince();
                    if (location.getCity() != null) {
                        // timestamp is refreshed only when the fix includes a city.
                        info.timestamp = System.currentTimeMillis();
                        city = location.getCity();
                        if (city != null) {
                            int ix = city.lastIndexOf("市");
                            // Whenever 市 occurs in the name, the last character is dropped, so
                            // "A市" is stored as "A". A name without 市 leaves info.city unchanged.
                            if (ix >= 0)
                                info.city = city.substring(0, city.length() - 1);
                        }
                    }
                    if (location.getDistrict() != null)
                        info.district = location.getDistrict();
                    // Road is preferred; the street is used only when no road is given.
                    if ((name = location.getRoad()) != null) {
                        info.road = name;
                    } else if (location.getStreet() != null) {
                        name = location.getStreet();
                        // drop the "靠近..." (nearby) part of the street description
                        int nix = name.indexOf("靠近");
                        // For example, "X路靠近Y" becomes "X路".
                        if (nix >= 0)
                            name = name.substring(0, nix);
                        info.road = name;
                    }

                    // A null or empty address keeps the previous one.
                    if (!TextUtils.isEmpty(location.getAddress()))
                        info.address = location.getAddress();

                    // The same info object is passed each time, so receivers see it change with
                    // later fixes.
                    if (callback != null)
                        callback.onLocation(info);
                } else {
                    if (callback != null)
                        callback.onError(location.getAMapException().getErrorCode(), location.getAMapException().getErrorMessage());
                    Log.e("AmapError", "location Error, ErrCode:"
                            + location.getAMapException().getErrorCode() + ", errInfo:"
                            + location.getAMapException().getErrorMessage());
                }
            }

        }

        // Plain Android Location updates and the status and provider callbacks are ignored; only
        // AMapLocation results are used.
        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

	public void stop() {
	    // Exceptions from removing updates or destroying the proxy are swallowed, so stop never
	    // throws.
	    try {
	        if (locationManager != null) {
    	        locationManager.removeUpdates(listener);
    	        locationManager.destroy();
    	        // Clearing the field lets a later start build a fresh proxy.
    	        locationManager = null;
	        }
	    } catch (Exception e) {}
	}
}
