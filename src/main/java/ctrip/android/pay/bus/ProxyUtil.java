package ctrip.android.pay.bus;

/**
 * 总线返回值的类型转换
 */
public class ProxyUtil {

    /**
     * obj 是 clazz 的实例时返回它，否则返回 null
     */
    public static <T> T transObjectToT(Object obj, Class<T> clazz) {
        if (clazz.isInstance(obj)) {
            return clazz.cast(obj);
        }
        return null;
    }
}
