package ctrip.business.handle.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of a bean in the older positional encoding: its position (index), value type, length,
 * whether it is required, and the server's type name / format notes. The socket codec sends such a
 * field under field number index + 1.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SerializeField {
    int index();

    SerializeType type();

    int length() default 0;

    boolean require() default false;

    String serverType() default "";

    String format() default "";
}
