package ctrip.base.core.util;

public class CallUtil {
}
