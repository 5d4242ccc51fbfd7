/*
 * Adapts subclass hooks that throw checked JSON errors to the Converter contract. toObject
 * delegates to newObject, and toJson creates an empty object for putData to fill. Any
 * JSONException is rethrown wrapped in a RuntimeException.
 */
package ctrip.sender.destination.help.json;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SimpleConverter<T> implements Converter<T> {
    abstract public T newObject(JSONObject json) throws JSONException;
 
    abstract public void putData(JSONObject json, T object) throws JSONException;
 
 
    final public T toObject(final JSONObject json) {
        try {
            return newObject(json);
        } catch (final JSONException e) {
            throw new RuntimeException(e);
        }
    }
 
    final public JSONObject toJson(final T object) {
        try {
            final JSONObject json = new JSONObject();
            putData(json, object);
            return json;
        } catch (final JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
