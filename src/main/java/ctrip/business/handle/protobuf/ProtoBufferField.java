package ctrip.business.handle.protobuf;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public field of a request/response bean as a protocol-buffer field: its field number (tag),
 * its wire data type and its label. ctrip.business.comm.ProtoBufferCodec encodes and decodes beans by it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ProtoBufferField {
    int tag();

    Datatype type();

    Label label() default Label.OPTIONAL;

    enum Datatype {
        INT32, INT64, UINT32, UINT64, SINT32, SINT64, BOOL, ENUM, FLOAT, DOUBLE, STRING, BYTES, MESSAGE
    }

    enum Label {
        REQUIRED, OPTIONAL, REPEATED
    }
}
