package ctrip.base.logical.model.exchangeModel;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * A jump to one of the hybrid (H5) pages of a module: type is the module ("myctrip"),
 * modelType the kind of page and myCtripActionType the page; additional data go to the query.
 */
public class H5JumpModel {
    private final H5JumpModelBuilder builder;

    private H5JumpModel(H5JumpModelBuilder builder) {
        this.builder = builder;
    }

    public String getType() {
        return builder.type;
    }

    public int getModelType() {
        return builder.modelType;
    }

    public int getMyCtripActionType() {
        return builder.myCtripActionType;
    }

    public HashMap<String, Object> getAdditionalData() {
        return builder.additionalData;
    }

    /** The page path relative to the gateway: webapp/<type>/index.html with the page in the query. */
    public String getRelativeUrl() {
        Uri.Builder uri = new Uri.Builder().path("webapp/" + (builder.type == null ? "" : builder.type) + "/index.html")
                .appendQueryParameter("modelType", String.valueOf(builder.modelType))
                .appendQueryParameter("action", String.valueOf(builder.myCtripActionType));
        if (builder.additionalData != null) {
            for (Map.Entry<String, Object> e : builder.additionalData.entrySet()) {
                uri.appendQueryParameter(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        return uri.build().toString();
    }

    public static class H5JumpModelBuilder {
        public String type = "";
        public int modelType;
        public int myCtripActionType;
        private HashMap<String, Object> additionalData;

        public H5JumpModelBuilder setAdditionalData(HashMap<String, Object> additionalData) {
            this.additionalData = additionalData;
            return this;
        }

        public H5JumpModel creator() {
            return new H5JumpModel(this);
        }
    }
}
