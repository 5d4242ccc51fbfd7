package ctrip.business.handle.protobuf;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import ctrip.business.CtripBusinessBean;
import ctrip.business.enumclass.IEnum;
import ctrip.business.handle.annotation.SerializeField;

/**
 * Protocol-buffer wire encoding of annotated beans. A field takes part when it carries
 * {@link ProtoBufferField} (its tag and type) or {@link SerializeField} (field number index + 1, type
 * taken from the Java type). Varints for integers, booleans and enums (IEnum value, else ordinal),
 * fixed32/fixed64 for float/double, length-delimited for strings, bytes and nested beans; repeated
 * fields are written one element per entry; a Map field is a repeated entry message {1: key, 2: value}.
 * A bean with no annotated field at all is sent by its public fields in declaration order.
 */
public class ProtoBufferCodec {

    private static final int WIRE_VARINT = 0;
    private static final int WIRE_FIXED64 = 1;
    private static final int WIRE_LENGTH = 2;
    private static final int WIRE_FIXED32 = 5;

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** One encodable field of a bean class. */
    static class FieldInfo {
        Field field;
        int tag;
        ProtoBufferField.Datatype type;
        boolean repeated;
        /** Element class of a list field, value class of a map field. */
        Class<?> elementClass;
    }

    private static final Map<Class<?>, List<FieldInfo>> fieldCache = new ConcurrentHashMap<Class<?>, List<FieldInfo>>();

    static List<FieldInfo> fieldsOf(Class<?> clazz) {
        List<FieldInfo> cached = fieldCache.get(clazz);
        if (cached != null) {
            return cached;
        }
        List<FieldInfo> list = new ArrayList<FieldInfo>();
        Set<Integer> tags = new HashSet<Integer>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                FieldInfo info = new FieldInfo();
                ProtoBufferField pb = f.getAnnotation(ProtoBufferField.class);
                SerializeField sf = f.getAnnotation(SerializeField.class);
                if (pb != null) {
                    info.tag = pb.tag();
                    info.type = pb.type();
                    info.repeated = pb.label() == ProtoBufferField.Label.REPEATED;
                } else if (sf != null) {
                    info.tag = sf.index() + 1;
                    info.repeated = Collection.class.isAssignableFrom(f.getType()) || Map.class.isAssignableFrom(f.getType());
                } else {
                    continue;
                }
                if (!tags.add(info.tag)) {
                    continue; // a subclass field with the same number wins
                }
                f.setAccessible(true);
                info.field = f;
                info.elementClass = elementClassOf(f);
                if (info.type == null) {
                    info.type = typeOf(info.repeated ? info.elementClass : f.getType());
                }
                if (Map.class.isAssignableFrom(f.getType())) {
                    info.repeated = true;
                    info.type = ProtoBufferField.Datatype.MESSAGE;
                }
                list.add(info);
            }
        }
        if (list.isEmpty()) {
            addPlainFields(clazz, list);
        }
        fieldCache.put(clazz, list);
        return list;
    }

    /**
     * A bean without annotated fields: its public fields (those of CtripBusinessBean itself left out)
     * are numbered 1, 2, ... in declaration order, superclass fields first.
     */
    private static void addPlainFields(Class<?> clazz, List<FieldInfo> list) {
        ArrayList<Class<?>> chain = new ArrayList<Class<?>>();
        for (Class<?> c = clazz; c != null && c != Object.class && c != CtripBusinessBean.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        int tag = 0;
        for (Class<?> c : chain) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || !Modifier.isPublic(mod)) {
                    continue;
                }
                FieldInfo info = new FieldInfo();
                info.tag = ++tag;
                info.field = f;
                f.setAccessible(true);
                info.elementClass = elementClassOf(f);
                info.repeated = Collection.class.isAssignableFrom(f.getType()) || Map.class.isAssignableFrom(f.getType());
                info.type = Map.class.isAssignableFrom(f.getType()) ? ProtoBufferField.Datatype.MESSAGE
                        : typeOf(info.repeated ? info.elementClass : f.getType());
                list.add(info);
            }
        }
    }

    private static Class<?> elementClassOf(Field f) {
        Type generic = f.getGenericType();
        if (generic instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) generic).getActualTypeArguments();
            Type last = args[args.length - 1];
            if (last instanceof Class) {
                return (Class<?>) last;
            }
            if (last instanceof ParameterizedType) {
                return (Class<?>) ((ParameterizedType) last).getRawType();
            }
        }
        return f.getType();
    }

    private static Class<?> keyClassOf(Field f) {
        Type generic = f.getGenericType();
        if (generic instanceof ParameterizedType) {
            Type first = ((ParameterizedType) generic).getActualTypeArguments()[0];
            if (first instanceof Class && first != Object.class) {
                return (Class<?>) first;
            }
        }
        return String.class;
    }

    private static ProtoBufferField.Datatype typeOf(Class<?> c) {
        if (c == String.class) return ProtoBufferField.Datatype.STRING;
        if (c == int.class || c == Integer.class || c == short.class || c == Short.class || c == byte.class || c == Byte.class)
            return ProtoBufferField.Datatype.INT32;
        if (c == long.class || c == Long.class) return ProtoBufferField.Datatype.INT64;
        if (c == boolean.class || c == Boolean.class) return ProtoBufferField.Datatype.BOOL;
        if (c == float.class || c == Float.class) return ProtoBufferField.Datatype.FLOAT;
        if (c == double.class || c == Double.class) return ProtoBufferField.Datatype.DOUBLE;
        if (c == byte[].class) return ProtoBufferField.Datatype.BYTES;
        if (c.isEnum()) return ProtoBufferField.Datatype.ENUM;
        return ProtoBufferField.Datatype.MESSAGE;
    }

    // ------------------------------------------------------------------ encoding

    public static byte[] encode(Object bean) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (bean != null) {
            try {
                writeBean(out, bean);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return out.toByteArray();
    }

    private static void writeBean(ByteArrayOutputStream out, Object bean) throws IllegalAccessException {
        for (FieldInfo info : fieldsOf(bean.getClass())) {
            Object value = info.field.get(bean);
            if (value == null) {
                continue;
            }
            if (value instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    ByteArrayOutputStream entry = new ByteArrayOutputStream();
                    writeValue(entry, 1, typeOf(e.getKey() == null ? String.class : e.getKey().getClass()), e.getKey());
                    if (e.getValue() != null) {
                        writeValue(entry, 2, typeOf(e.getValue().getClass()), e.getValue());
                    }
                    writeKey(out, info.tag, WIRE_LENGTH);
                    writeBytes(out, entry.toByteArray());
                }
            } else if (info.repeated && value instanceof Collection) {
                for (Object element : (Collection<?>) value) {
                    if (element != null) {
                        writeValue(out, info.tag, info.type, element);
                    }
                }
            } else {
                writeValue(out, info.tag, info.type, value);
            }
        }
    }

    private static void writeValue(ByteArrayOutputStream out, int tag, ProtoBufferField.Datatype type, Object value)
            throws IllegalAccessException {
        switch (type) {
            case INT32:
            case INT64:
            case UINT32:
            case UINT64:
            case ENUM:
            case BOOL:
                writeKey(out, tag, WIRE_VARINT);
                writeVarint(out, toLong(value));
                break;
            case SINT32:
            case SINT64: {
                long v = toLong(value);
                writeKey(out, tag, WIRE_VARINT);
                writeVarint(out, (v << 1) ^ (v >> 63));
                break;
            }
            case FLOAT:
                writeKey(out, tag, WIRE_FIXED32);
                writeFixed(out, Float.floatToIntBits(((Number) value).floatValue()) & 0xffffffffL, 4);
                break;
            case DOUBLE:
                writeKey(out, tag, WIRE_FIXED64);
                writeFixed(out, Double.doubleToLongBits(((Number) value).doubleValue()), 8);
                break;
            case BYTES:
                writeKey(out, tag, WIRE_LENGTH);
                writeBytes(out, (byte[]) value);
                break;
            case STRING:
                writeKey(out, tag, WIRE_LENGTH);
                writeBytes(out, String.valueOf(value).getBytes(UTF8));
                break;
            case MESSAGE:
            default: {
                ByteArrayOutputStream nested = new ByteArrayOutputStream();
                writeBean(nested, value);
                writeKey(out, tag, WIRE_LENGTH);
                writeBytes(out, nested.toByteArray());
                break;
            }
        }
    }

    private static long toLong(Object value) {
        if (value instanceof Boolean) return ((Boolean) value) ? 1 : 0;
        if (value instanceof IEnum) return ((IEnum) value).getValue();
        if (value instanceof Enum) return ((Enum<?>) value).ordinal();
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof String) {
            try {
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    private static void writeKey(ByteArrayOutputStream out, int tag, int wireType) {
        writeVarint(out, ((long) tag << 3) | wireType);
    }

    private static void writeVarint(ByteArrayOutputStream out, long v) {
        while ((v & ~0x7FL) != 0) {
            out.write((int) ((v & 0x7F) | 0x80));
            v >>>= 7;
        }
        out.write((int) v);
    }

    private static void writeFixed(ByteArrayOutputStream out, long v, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((int) (v >>> (8 * i)) & 0xFF);
        }
    }

    private static void writeBytes(ByteArrayOutputStream out, byte[] data) {
        writeVarint(out, data.length);
        out.write(data, 0, data.length);
    }

    // ------------------------------------------------------------------ decoding

    public static <T> T decode(byte[] data, Class<T> clazz) {
        try {
            T bean = newInstance(clazz);
            readBean(new Reader(data, 0, data == null ? 0 : data.length), bean);
            return bean;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("decode " + clazz.getName() + " failed", e);
        }
    }

    static <T> T newInstance(Class<T> clazz) throws Exception {
        Constructor<T> c = clazz.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    static final class Reader {
        final byte[] buf;
        int pos;
        final int end;

        Reader(byte[] buf, int pos, int end) {
            this.buf = buf;
            this.pos = pos;
            this.end = end;
        }

        boolean hasMore() {
            return pos < end;
        }

        long varint() {
            long result = 0;
            int shift = 0;
            while (true) {
                if (pos >= end) throw new IllegalStateException("truncated varint");
                byte b = buf[pos++];
                result |= (long) (b & 0x7F) << shift;
                if ((b & 0x80) == 0) return result;
                shift += 7;
            }
        }

        long fixed(int bytes) {
            if (pos + bytes > end) throw new IllegalStateException("truncated fixed");
            long v = 0;
            for (int i = 0; i < bytes; i++) {
                v |= (long) (buf[pos++] & 0xFF) << (8 * i);
            }
            return v;
        }

        Reader sub() {
            int len = (int) varint();
            if (len < 0 || pos + len > end) throw new IllegalStateException("truncated field");
            Reader r = new Reader(buf, pos, pos + len);
            pos += len;
            return r;
        }

        byte[] bytes() {
            Reader r = sub();
            byte[] b = new byte[r.end - r.pos];
            System.arraycopy(buf, r.pos, b, 0, b.length);
            return b;
        }

        void skip(int wireType) {
            switch (wireType) {
                case WIRE_VARINT: varint(); break;
                case WIRE_FIXED64: fixed(8); break;
                case WIRE_LENGTH: sub(); break;
                case WIRE_FIXED32: fixed(4); break;
                default: throw new IllegalStateException("unknown wire type " + wireType);
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void readBean(Reader r, Object bean) throws Exception {
        Map<Integer, FieldInfo> byTag = new HashMap<Integer, FieldInfo>();
        for (FieldInfo info : fieldsOf(bean.getClass())) {
            byTag.put(info.tag, info);
        }
        Set<Integer> seenRepeated = new HashSet<Integer>();
        while (r.hasMore()) {
            long key = r.varint();
            int tag = (int) (key >>> 3);
            int wire = (int) (key & 7);
            FieldInfo info = byTag.get(tag);
            if (info == null) {
                r.skip(wire);
                continue;
            }
            Class<?> fieldType = info.field.getType();
            if (Map.class.isAssignableFrom(fieldType)) {
                Map map = (Map) info.field.get(bean);
                if (map == null || seenRepeated.add(tag)) {
                    map = new HashMap();
                    info.field.set(bean, map);
                }
                Reader entry = r.sub();
                Object k = null;
                Object v = null;
                while (entry.hasMore()) {
                    long ek = entry.varint();
                    int et = (int) (ek >>> 3);
                    int ew = (int) (ek & 7);
                    if (et == 1) k = readValue(entry, ew, typeOf(keyClassOf(info.field)), keyClassOf(info.field));
                    else if (et == 2) v = readValue(entry, ew, typeOf(info.elementClass), info.elementClass);
                    else entry.skip(ew);
                }
                map.put(k, v);
            } else if (info.repeated && Collection.class.isAssignableFrom(fieldType)) {
                Collection list = (Collection) info.field.get(bean);
                if (list == null || seenRepeated.add(tag)) {
                    list = new ArrayList();
                    info.field.set(bean, list);
                }
                if (wire == WIRE_LENGTH && info.type != ProtoBufferField.Datatype.STRING
                        && info.type != ProtoBufferField.Datatype.BYTES && info.type != ProtoBufferField.Datatype.MESSAGE) {
                    Reader packed = r.sub(); // packed numbers
                    while (packed.hasMore()) {
                        list.add(readValue(packed, wireOf(info.type), info.type, info.elementClass));
                    }
                } else {
                    list.add(readValue(r, wire, info.type, info.elementClass));
                }
            } else {
                Object value = readValue(r, wire, info.type, fieldType);
                if (value != null) {
                    info.field.set(bean, value);
                }
            }
        }
    }

    private static int wireOf(ProtoBufferField.Datatype type) {
        switch (type) {
            case FLOAT: return WIRE_FIXED32;
            case DOUBLE: return WIRE_FIXED64;
            case STRING:
            case BYTES:
            case MESSAGE: return WIRE_LENGTH;
            default: return WIRE_VARINT;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object readValue(Reader r, int wire, ProtoBufferField.Datatype type, Class<?> target) throws Exception {
        switch (wire) {
            case WIRE_VARINT: {
                long v = r.varint();
                if (type == ProtoBufferField.Datatype.SINT32 || type == ProtoBufferField.Datatype.SINT64) {
                    v = (v >>> 1) ^ -(v & 1);
                }
                return convertNumber(v, target);
            }
            case WIRE_FIXED32: {
                float f = Float.intBitsToFloat((int) r.fixed(4));
                if (target == double.class || target == Double.class) return (double) f;
                if (target == String.class) return String.valueOf(f);
                return f;
            }
            case WIRE_FIXED64: {
                double d = Double.longBitsToDouble(r.fixed(8));
                if (target == float.class || target == Float.class) return (float) d;
                if (target == String.class) return String.valueOf(d);
                return d;
            }
            case WIRE_LENGTH: {
                if (target == byte[].class) {
                    return r.bytes();
                }
                if (type == ProtoBufferField.Datatype.STRING || target == String.class) {
                    return new String(r.bytes(), UTF8);
                }
                Object nested = newInstance(target);
                readBean(r.sub(), nested);
                return nested;
            }
            default:
                r.skip(wire);
                return null;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convertNumber(long v, Class<?> target) {
        if (target == int.class || target == Integer.class) return (int) v;
        if (target == long.class || target == Long.class) return v;
        if (target == boolean.class || target == Boolean.class) return v != 0;
        if (target == short.class || target == Short.class) return (short) v;
        if (target == byte.class || target == Byte.class) return (byte) v;
        if (target == float.class || target == Float.class) return (float) v;
        if (target == double.class || target == Double.class) return (double) v;
        if (target == String.class) return String.valueOf(v);
        if (target != null && target.isEnum()) {
            Object[] constants = target.getEnumConstants();
            for (Object c : constants) {
                if (c instanceof IEnum && ((IEnum) c).getValue() == v) return c;
            }
            if (constants.length > 0 && !(constants[0] instanceof IEnum) && v >= 0 && v < constants.length) {
                return constants[(int) v];
            }
            return null;
        }
        return (int) v;
    }
}
