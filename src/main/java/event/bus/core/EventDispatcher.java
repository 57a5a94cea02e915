package event.bus.core;

/** The app's event bus under this name: greenrobot's default bus, the one every screen shares. */
public class EventDispatcher {
    public static de.greenrobot.event.EventBus getInstance() {
        return de.greenrobot.event.EventBus.getDefault();
    }
}
