package event.bus.core;

/** The app's event bus under this name: greenrobot's default bus, the one every screen shares. */
public class EventBus {
    public static de.greenrobot.event.EventBus getDefault() {
        return de.greenrobot.event.EventBus.getDefault();
    }
}
