/*
 * Marks fields that getParams leaves out; runtime retention lets reflection see it.
 */
package ctrip.base.core.http;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ParamsIgnore {
}
