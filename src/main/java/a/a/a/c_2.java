package a.a.a;

import de.greenrobot.event.EventBus;

/**
 * The app's event bus under its short name: a() the bus, a(o) register, d(o) unregister, e(o) post,
 * all on greenrobot's default bus, the one every screen shares.
 */
public class c_2 {
    private static final c_2 INSTANCE = new c_2();

    public static c_2 a() {
        return INSTANCE;
    }

    public void a(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public void d(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public void e(Object event) {
        EventBus.getDefault().post(event);
    }
}
