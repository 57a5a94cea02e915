package app.event.bus;

/** The app's event bus under this name: greenrobot's default bus, the one every screen shares. */
public class EventDispatcher {
    public static de.greenrobot.event.EventBus getDefault() {
        return de.greenrobot.event.EventBus.getDefault();
    }
}
