/*
 * Registers and unregisters subscribers on the default EventBus, checking state first so repeated
 * calls do nothing. Null objects are ignored.
 */
package app.util5;

public class EventBusHelper {

    public static void registerSafely(final Object obj) {
        if (obj != null) {
            final org.greenrobot.eventbus.EventBus bus = org.greenrobot.eventbus.EventBus.getDefault();
            // The default bus throws if the same subscriber is registered twice.
            if (!bus.isRegistered(obj)) {
                bus.register(obj);
            }
        }
    }

    public static void unregisterSafely(final Object obj) {
        if (obj != null) {
            final org.greenrobot.eventbus.EventBus bus = org.greenrobot.eventbus.EventBus.getDefault();
            if (bus.isRegistered(obj)) {
                bus.unregister(obj);
            }
        }
    }

}
