/*
 * Feeds a fixed fix through a system property the location proxy reads, starts LocationManager,
 * and checks that exactly one fix reaches a listener with the city suffix dropped, and that the
 * coordinates are stored.
 */
package base.utils.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amap.api.location.LocationManagerProxy;
import com.taldalia.avatar.cache.CacheManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationManagerTest {

    @After
    public void clearSetting() {
        // Clears the fixed location so later tests do not get it.
        System.clearProperty(LocationManagerProxy.PROPERTY);
    }

    @Test
    public void aFixReachesTheListenerWithTheCitySuffixDropped() {
        // Latitude, longitude, then address parts from province to street number; "杭州市" should
        // come back as "杭州".
        System.setProperty(LocationManagerProxy.PROPERTY, "30.27,120.15,浙江省,杭州市,西湖区,文三路,文三路90号");
        CacheManager.init(RuntimeEnvironment.getApplication());
        LocationManager manager = LocationManager.getInstance();
        manager.init(RuntimeEnvironment.getApplication());
        final List<LocationInfo> fixes = new ArrayList<>();
        manager.addListener(new LocationCallback() {
            @Override
            public void onLocation(LocationInfo info) {
                fixes.add(info);
            }

            @Override
            public void onError(int code, String message) {
            }
        });
        manager.start();
        // One idle must deliver exactly one fix to the listener.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, fixes.size());
        assertEquals("杭州", fixes.get(0).city);
        assertEquals(30.27, manager.getInfo().latitude, 1e-9);
        assertEquals(120.15, manager.getInfo().longitude, 1e-9);
    }
}
