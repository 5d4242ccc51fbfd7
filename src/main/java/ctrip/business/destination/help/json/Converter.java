package ctrip.business.destination.help.json;

import org.json.JSONObject;

/**
 * Two-way mapping between T and a JSONObject.
 */
public interface Converter<T> {

	/**
	 * 对象转化为json
	 * @param t t
	 * @return JSONObject
	 */
	JSONObject toJson(T t);

	/**
	 * json转化为对象T
	 * @param jsonObject jsonObject
	 * @return T
	 */
	T toObject(JSONObject jsonObject);
	
}
