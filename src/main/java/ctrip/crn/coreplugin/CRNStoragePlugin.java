/*
 * Maps save, load and remove calls onto CTStorage, converting the bridge params into SaveParams
 * once for all three. Only load answers the callback, asynchronously, with a success map and the
 * stored value; a missing value becomes an empty string. save and remove never invoke the
 * callback.
 */
package ctrip.crn.coreplugin;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.business.database.CTStorage;
import ctrip.crn.manager.ReactNativeJson;

public class CRNStoragePlugin extends CRNPlugin {
    public static class SaveParams {
        public String key;
        public String value;
        public String domain;
        /**
         * Starts at -1 and is passed to CTStorage.set unchanged.
         */
        public long expires=-1;
    }

    @Override
    public String getPluginName() {
        return "Storage";
    }

    @Override
    public void callFunction(String function, ReadableMap param, final Callback callback) {
        final SaveParams saveParams = ReactNativeJson.convertToPOJO(param, SaveParams.class);
        if (isFunctionMatch(function, "save")) {
            CTStorage.getInstance().set(saveParams.domain, saveParams.key, saveParams.value, saveParams.expires);
        } else if (isFunctionMatch(function, "load")) {
            // getAsync takes the key before the domain, while set and remove take the domain
            // first.
            CTStorage.getInstance().getAsync(saveParams.key, saveParams.domain, null, new CTStorage.ResultCallback() {
                @Override
                public void onResult(String value) {
                    invokeCallback(callback, buildSuccessMap("load"), value == null ? "" : value);
                }
            });
        } else if (isFunctionMatch(function, "remove")) {
            CTStorage.getInstance().remove(saveParams.domain, saveParams.key);
        }
    }
}
