/*
 * Two-way mapping contract between a type T and a JSONObject.
 */
package ctrip.sender.destination.help.json;

import org.json.JSONObject;

public interface Converter<T> {
    public T toObject(JSONObject json);
 
    public JSONObject toJson(T object);
}
