/*
 * Wraps one lazily built greenrobot EventBus behind static methods, so callers register,
 * unregister and post without holding the bus. init builds it with the generated subscriber index
 * and no event-type inheritance, and subscriber exceptions are rethrown in every environment
 * except production. Every other method calls init on first use if the bus is still null.
 */
package ctrip.base.core.eventbus;

import ctrip.android.view.CtripEventBusIndex;
import ctrip.base.core.util.ThreadUtils;
import ctrip.business.controller.ConfigSettingUtil;
import ctrip.foundation.util.LogUtil;

import org.greenrobot.eventbus.EventBus;

public class CtripEventBus {

  private static EventBus eventBus;

  private static EventBus getEventBus() {
    if (eventBus == null) {
      init();
    }
    return eventBus;
  }

  public static void init() {
    if (eventBus == null) {
      eventBus =
          EventBus.builder()
              .eventInheritance(false)
              .addIndex(new CtripEventBusIndex())
              .throwSubscriberException(
                  ConfigSettingUtil.getEnvironment() != ConfigSettingUtil.EnvType.PRO)
              .build();
    }
  }

  public static void register(Object object) {
    try {
      // An object that is already registered is skipped. Any exception from registering, such as a
      // class with no subscriber methods, is logged rather than thrown.
      if (object != null && !getEventBus().isRegistered(object)) {
        getEventBus().register(object);
      }
    } catch (Exception e) {
      LogUtil.e("EventBus register error", e);
    }
  }

  public static void unregister(Object object) {
    if (object != null && getEventBus().isRegistered(object)) {
      getEventBus().unregister(object);
    }
  }

  public static void postOnUiThread(final Object event) {
    if (event != null) {
      ThreadUtils.runOnUiThread(
          new Runnable() {
            @Override
            public void run() {
              post(event);
            }
          });
    }
  }

  public static void post(Object event) {
    if (event != null) {
      getEventBus().post(event);
    }
  }
}
