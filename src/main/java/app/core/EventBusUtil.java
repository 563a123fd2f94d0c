/*
 * Registers or unregisters an object on the default EventBus only when its state differs, so
 * repeated calls and null do nothing.
 */
package app.core;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtil
{
    public static void registerBus(Object object)
    {
        if (object == null)
            return;

        if (!EventBus.getDefault().isRegistered(object))
            EventBus.getDefault().register(object);
    }

    public static void unregisterBus(Object object)
    {
        if (object == null)
            return;

        if (EventBus.getDefault().isRegistered(object))
            EventBus.getDefault().unregister(object);
    }
}
