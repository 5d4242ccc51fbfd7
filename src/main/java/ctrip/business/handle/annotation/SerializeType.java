package ctrip.business.handle.annotation;

/** Value type of a SerializeField in the older positional bean encoding. */
public enum SerializeType {
    Default, Int1, Int2, Int4, Int8, Decimal2, Decimal6, Boolean, Dynamic, FixedLength, Enum, Price, Date, DateTime, Time,
    Class, NullableClass, List
}
