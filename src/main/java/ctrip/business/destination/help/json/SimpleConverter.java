package ctrip.business.destination.help.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply putData and newObject. The final methods rethrow JSONException unchecked, so
 * callers need no checked handling.
 */
public abstract class SimpleConverter<T> implements Converter<T> {

	/**
	 * 实现该方法，以将对象属性写入json中
	 * @param data data
	 * @param t t
	 * @throws JSONException JSONException
	 */
	public abstract void putData(JSONObject data, T t) throws JSONException;
	
	/**
	 * 实现该方法生成对应的对象T
	 * @param json json
	 * @return T
	 * @throws JSONException JSONException
	 */
	public abstract T newObject(JSONObject json) throws JSONException;
	
	@Override
	public final JSONObject toJson(T t) {
		// Each call fills a new object.
		JSONObject data = new JSONObject();
		try {
			putData(data, t);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return data;
	}

	@Override
	public final T toObject(JSONObject json) {
		try {
			return newObject(json);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
	
}
