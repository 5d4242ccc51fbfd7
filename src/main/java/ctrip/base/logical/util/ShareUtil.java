package ctrip.base.logical.util;

public class ShareUtil {
}
