/*
 * Gives EventBus a prebuilt table of subscriber classes and their handler methods, so registration
 * can look handlers up instead of scanning classes by reflection. The static block fills the map
 * once, when the class loads, through putIndex. getSubscriberInfo reads the map by exact class.
 */
package ctrip.android.view;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class CtripEventBusIndex implements SubscriberInfoIndex {
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // The true flag tells EventBus to also check superclasses of the subscriber. Entries
        // without a ThreadMode get the library default of delivery on the posting thread, while
        // MAIN entries are delivered on the main thread.
        putIndex(new SimpleSubscriberInfo(ctrip.crn.coreplugin.CRNURLPlugin.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ctrip.crn.coreplugin.CRNURLPlugin.ToggleUrlCallbackEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(ctrip.android.view.history.HistoryDialog.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onGetBrowserHistory", ctrip.android.view.history.services.GetBrowserHistoryEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(ctrip.crn.coreplugin.CRNUserPlugin.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ctrip.android.activity.manager.CtripLoginManager.CtripLoginEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(ctrip.crn.coreplugin.CRNAddressBookPlugin.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ctrip.crn.coreplugin.CRNAddressBookPlugin.OnChooseContactEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(ctrip.crn.CRNBaseActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ctrip.crn.event.CaptureScreenEvent.class),
        }));

        // Both methods are named onEvent and are told apart only by their event parameter type.
        putIndex(new SimpleSubscriberInfo(ctrip.crn.CRNBaseFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ctrip.crn.coreplugin.CRNAddressBookPlugin.DoChooseContactEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", ctrip.crn.event.CaptureScreenEvent.class),
        }));

    }

    private static void putIndex(SubscriberInfo info) {
        // The map is keyed by subscriber class, so a second entry for the same class would replace
        // the first.
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // A class absent from the table yields null, which EventBus reads as having no indexed
        // info for that class.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
