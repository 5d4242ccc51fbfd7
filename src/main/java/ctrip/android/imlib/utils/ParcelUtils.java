package ctrip.android.imlib.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Null-safe parcel helpers: every value is preceded by a 1/0 flag telling whether it is present.
 */
public class ParcelUtils {
    private static final int EXIST = 1;
    private static final int NULL = 0;

    public static void writeToParcel(Parcel out, String value) {
        if (value != null) {
            out.writeInt(EXIST);
            out.writeString(value);
        } else {
            out.writeInt(NULL);
        }
    }

    public static void writeToParcel(Parcel out, int value) {
        out.writeInt(EXIST);
        out.writeInt(value);
    }

    public static void writeToParcel(Parcel out, long value) {
        out.writeInt(EXIST);
        out.writeLong(value);
    }

    public static void writeToParcel(Parcel out, Parcelable value) {
        if (value != null) {
            out.writeInt(EXIST);
            out.writeParcelable(value, 0);
        } else {
            out.writeInt(NULL);
        }
    }

    public static String readFromParcel(Parcel in) {
        return in.readInt() == EXIST ? in.readString() : null;
    }

    public static int readIntFromParcel(Parcel in) {
        return in.readInt() == EXIST ? in.readInt() : 0;
    }

    public static long readLongFromParcel(Parcel in) {
        return in.readInt() == EXIST ? in.readLong() : 0L;
    }

    public static <T extends Parcelable> T readFromParcel(Parcel in, Class<T> cls) {
        if (in.readInt() != EXIST) {
            return null;
        }
        ClassLoader loader = cls != null ? cls.getClassLoader() : ParcelUtils.class.getClassLoader();
        return in.readParcelable(loader);
    }
}
