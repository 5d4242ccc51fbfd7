/*
 * Static pass-through: each method forwards its argument unchanged to the same-named CtripEventBus
 * method.
 */
package ctrip.android.imkit.manager;

import ctrip.base.core.eventbus.CtripEventBus;

public class EventBusManager
{
    public static void register(Object receiver)
    {
        CtripEventBus.register(receiver);
    }

    public static void unregister(Object receiver)
    {
        CtripEventBus.unregister(receiver);
    }

    public static void postOnUiThread(Object event)
    {
        CtripEventBus.postOnUiThread(event);
    }
    
    public static void post(Object event)
    {
        CtripEventBus.post(event);
    }
}
