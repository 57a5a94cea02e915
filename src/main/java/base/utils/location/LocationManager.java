/*
 * Singleton that owns the current LocationInfo and the provider that fills it, and passes results
 * on to registered listeners. init restores the last saved fix from the cache entry "mylocation"
 * and hands that same object to the provider, which updates it in place; getInfo therefore returns
 * the latest fields. Each successful fix is saved back to the cache, broadcast with its
 * coordinates to two fixed packages, then passed to the listeners. init must run before start or
 * stop.
 */
package base.utils.location;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.taldalia.avatar.cache.CacheManager;
import com.taldalia.avatar.models.Cache;

import java.util.ArrayList;

public class LocationManager {
	private static LocationManager instance;
	private Context context;
	private LocationInfo info;
	private LocationProvider provider;
    private ArrayList<LocationCallback> listeners = new ArrayList<LocationCallback>();

	public static synchronized LocationManager getInstance() {
		if (instance == null) {
			instance = new LocationManager();
		}
		return instance;
	}
    
    public void init(Context context){
        this.context = context;
        Cache c = CacheManager.getCache("mylocation");
        if (c != null && c.content != null) {
            Gson gson = new Gson();
            // If the saved JSON does not parse, Gson throws here and init ends before the provider
            // is created.
            info = gson.fromJson(c.content, LocationInfo.class);
        }
        if(info == null)
            info = new LocationInfo();
        // The provider reports only through the private callback below, never directly to
        // listeners.
        provider = new LocationProvider(this.context, callback);
        provider.setInfo(info);
    }

    public void reset() {
        // The new object is also handed to the provider, so later fixes fill it rather than the
        // discarded one.
        info = new LocationInfo();
        
        if(provider != null)
            provider.setInfo(info);
    }
	
	public void start() {
		provider.start();
	}
	
	public void stop() {
	    // Updates keep running while any listener is registered; stop takes effect only once all
	    // listeners have been removed.
	    if(listeners.size() <= 0)
	        provider.stop();
	}
	
	private LocationCallback callback = new LocationCallback() {

		@Override
		public void onLocation(LocationInfo info) {
			if(info != null) {
				Gson gson = new Gson();
				// Saves the fix as JSON with the current time, so the next init starts from it.
				CacheManager.putCache("mylocation", null, gson.toJson(info), System.currentTimeMillis());
				
				//不同的app时，使用广播通知
                if (context != null) {
                    // The broadcast carries only longitude and latitude as doubles, and setPackage
                    // limits delivery to the named package.
                    Intent intent = new Intent("com.taldalia.avatar.action.locationChange");
                    intent.putExtra("longitude", info.longitude);
                    intent.putExtra("latitude", info.latitude);
    				intent.setPackage("com.taldalia.screenlock");

    				Log.d("LocationManager", "send loc change broadcast");
                    context.sendBroadcast(intent);
                    
                    //给系统锁屏发广播
                    intent = new Intent("com.taldalia.avatar.action.locationChange");
                    intent.putExtra("longitude", info.longitude);
                    intent.putExtra("latitude", info.latitude);
                    intent.setPackage("com.android.systemui");
                    context.sendBroadcast(intent);
                }
			}
			// A copy is walked, so a listener may remove itself from inside its callback.
			if(listeners != null && listeners.size() > 0){
				for(LocationCallback cb : new ArrayList<LocationCallback>(listeners)){
					cb.onLocation(info);
				}
			}
		}

		@Override
		public void onError(int errorCode, String errorMsg) {
			if(listeners != null && listeners.size() > 0){
				// Errors go only to listeners; nothing is cached or broadcast.
				for(LocationCallback cb : new ArrayList<LocationCallback>(listeners)){
					cb.onError(errorCode, errorMsg);
				}
			}
		}
		
	};
	
	public LocationInfo getInfo() {
		return info;
	}

	public void addListener(LocationCallback listener) {
		// Listeners are compared with equals, so adding the same one twice registers it once.
		if(!listeners.contains(listener)){
			listeners.add(listener);
		}
	}
	public void removeListener(LocationCallback listener){
		if(listeners.contains(listener)){
			listeners.remove(listener);
		}
	}
}
