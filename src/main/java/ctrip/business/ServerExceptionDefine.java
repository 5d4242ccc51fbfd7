package ctrip.business;

import java.util.HashMap;

/**
 * Texts of the error codes the business layer sets itself (9xxxx). Server error codes carry their own text.
 */
public class ServerExceptionDefine {
    private static final HashMap<Integer, String> messages = new HashMap<Integer, String>();

    static {
        messages.put(90001, "网络连接失败，请检查网络设置");
        messages.put(90002, "数据发送失败，请稍后重试");
        messages.put(90003, "网络不给力，请稍后重试");
        messages.put(90004, "服务调用失败，请稍后重试");
        messages.put(90005, "访问过于频繁，请稍后重试");
        messages.put(90006, "数据解析失败，请稍后重试");
        messages.put(91002, "暂不支持该服务");
    }

    public static String getExceptionMsg(int code) {
        String msg = messages.get(code);
        return msg == null ? "系统繁忙，请稍后重试(" + code + ")" : msg;
    }
}
