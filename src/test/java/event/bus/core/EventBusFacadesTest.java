package event.bus.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventBusFacadesTest {

    public static class Subscriber {
        final List<Object> events = new ArrayList<>();

        public void onEvent(String event) {
            events.add(event);
        }
    }

    @Test
    public void everyNamePostsToTheOneBus() {
        Subscriber subscriber = new Subscriber();
        EventHub.getInstance().register(subscriber);
        try {
            EventBus.getDefault().post("core bus");
            EventDispatcher.getInstance().post("core dispatcher");
            app.event.bus.EventDispatcher.getDefault().post("app dispatcher");
            a.a.a.c_2.a().e("short name");
            de.greenrobot.event.EventBus.getDefault().post("greenrobot");
        } finally {
            a.a.a.c_2.a().d(subscriber);
        }
        EventBus.getDefault().post("after unregister");
        assertEquals(5, subscriber.events.size());
    }
}
