package ctrip.crn.manager;

import android.app.Application;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.CRNLoadScriptExceptionHandler;

import ctrip.crn.url.CRNURL;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one React instance per bundle, with a retain count of the pages that use it; an instance
 * nobody retains is dropped when the next page asks for another bundle.
 */
public class CRNReactCacheManager {

    public interface InitReactNativeCallBack {
        void complete(ReactInstanceManager reactInstanceManager, boolean isSuccess);
    }

    private static final Map<String, ReactInstanceManager> cachedInstances = new HashMap<>();
    private static final Map<ReactInstanceManager, Integer> retainCounts = new HashMap<>();

    public static synchronized void getReactInstance(Application application, CRNURL crnURL, boolean canDebug,
                                                     CRNLoadScriptExceptionHandler exceptionHandler,
                                                     InitReactNativeCallBack callBack) {
        String bundle = crnURL == null ? null : crnURL.getBundleFilePath();
        ReactInstanceManager manager = null;
        if (bundle != null) {
            boolean online = crnURL.getRnSourceType() == CRNURL.SourceType.Online;
            if (online && !canDebug) {
                bundle = null;
            } else if (!online && !new File(bundle).exists()) {
                if (exceptionHandler != null) {
                    exceptionHandler.handleLoadScriptException(new FileNotFoundException(bundle));
                }
                bundle = null;
            }
        }
        if (bundle != null) {
            manager = cachedInstances.get(bundle);
            if (manager == null) {
                dropUnretained();
                manager = new ReactInstanceManager(application, bundle, CRNHelp.getPackages());
                cachedInstances.put(bundle, manager);
            }
            manager.getCRNInfo().businessURL = crnURL.getUrl();
            manager.getCRNInfo().usedTimestamp = System.currentTimeMillis();
        }
        if (callBack != null) {
            callBack.complete(manager, manager != null);
        }
    }

    private static void dropUnretained() {
        for (String key : new HashMap<>(cachedInstances).keySet()) {
            ReactInstanceManager m = cachedInstances.get(key);
            Integer count = retainCounts.get(m);
            if (count == null || count <= 0) {
                cachedInstances.remove(key);
                retainCounts.remove(m);
            }
        }
    }

    public static synchronized void increaseCachedReactInstanceRetainCount(ReactInstanceManager manager) {
        if (manager != null) {
            Integer count = retainCounts.get(manager);
            retainCounts.put(manager, count == null ? 1 : count + 1);
        }
    }

    public static synchronized void decreaseCachedReactInstanceRetainCount(ReactInstanceManager manager) {
        if (manager != null) {
            Integer count = retainCounts.get(manager);
            retainCounts.put(manager, count == null || count <= 1 ? 0 : count - 1);
        }
    }

    public static synchronized int getRetainCount(ReactInstanceManager manager) {
        Integer count = retainCounts.get(manager);
        return count == null ? 0 : count;
    }
}
