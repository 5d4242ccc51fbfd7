/*
 * Converts between IEnum constants and integer bit flags. Constants are ORed into one int, and an
 * int is split into powers of two that are mapped back to constants by value.
 */
package ctrip.business.util;

import ctrip.android.classverify.ClassLoadVerifyPatch;
import ctrip.business.enumclass.IEnum;
import ctrip.foundation.util.EncodeUtil;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

public class EnumUtil {
    public EnumUtil() {
        if (EncodeUtil.classVerify) {
            System.out.println(ClassLoadVerifyPatch.class);
        }
        return;
    }


    /**
     * 判断enumValue是否包含枚举value
     *
     * @param enumValue
     * @param value
     * @return
     */
    public static boolean isContainEnum(int enumValue, IEnum value) {
        // True when every bit of value's code is set in enumValue: code 4 against 6 (binary 110)
        // gives 4 & 6 = 4, which is true; a code of 0 is always contained.
        return (value.getValue() & enumValue) == value.getValue();
    }

    /**
     * 由value获得枚举enumName
     *
     * @param value
     * @param enumType
     * @return
     */
    public static IEnum getEnumByValue(int value, Class<?> enumType) {
        // A linear scan that returns the first constant with a matching value, or null; a constant
        // that does not implement IEnum fails the cast and surfaces as a RuntimeException.
        if (enumType.isEnum()) {
            try {
                EnumSet enumSet = EnumSet.allOf(enumType.asSubclass(Enum.class));
                for (Iterator iterator = enumSet.iterator(); iterator.hasNext(); ) {
                    IEnum temp = (IEnum) iterator.next();
                    if (temp.getValue() == value)
                        return temp;
                }

                return null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else {
            return null;
        }
    }

    /**
     * 由value中置位的各个2的n次幂值获得对应的枚举数组
     *
     * @param value
     * @param enumType
     * @return
     */
    public static IEnum[] getEnumArrByValue(int value, Class<?> enumType) {
        IEnum retEnumArr[] = null;

        if (!enumType.isEnum()) {
            return null;
        }

        // For example, 5 splits into [1, 4]; set bits with no matching constant are dropped.
        List<Integer> list = to2nValueList(value);

        List<IEnum> retEnumList = new ArrayList<IEnum>();

        for (int i = 0; i < list.size(); i++) {
            Integer integer = list.get(i);

            IEnum temp = getEnumByValue(integer, enumType);
            if (temp != null)
                retEnumList.add(temp);
        }

        // Array.newInstance keeps enumType as the component type, so the result can be cast to
        // that enum's array type.
        retEnumArr = (IEnum[]) Array.newInstance(enumType, retEnumList.size());
        for (int i = 0; i < retEnumArr.length; i++)
            retEnumArr[i] = retEnumList.get(i);

        return retEnumArr;
    }


    /**
     * 把value拆分为其二进制各置位对应的2的n次幂值列表
     *
     * @param value
     * @return
     */
    public static List<Integer> to2nValueList(int value) {
        // For example, 6 gives "110", reversed to "011", so bits 1 and 2 yield [2, 4], and 0
        // yields an empty list; for a negative value, bit 31 gives Math.pow(2, 31), which the int
        // cast clamps to Integer.MAX_VALUE.
        String bStr = Integer.toBinaryString(value);
        bStr = new StringBuffer(bStr).reverse().toString();


        List<Integer> retList = new ArrayList<Integer>(10);

        for (int i = 0; i < bStr.length(); i++) {
            char b = bStr.charAt(i);
            if (Integer.parseInt("" + b) == 1) {
                int tempInt = (int) Math.pow(2, i);
                retList.add(tempInt);
            }
        }

        return retList;
    }

    /**
     * 把枚举数组，序列化为int
     *
     * @param enumArr
     * @return
     */
    public static int serialzeEnumArrayToInt(IEnum[] enumArr) {
        // A null array gives 0, and repeated constants change nothing because OR is idempotent.
        int value = 0;
        if (enumArr != null)
            for (IEnum iEnum : enumArr) {
                value |= iEnum.getValue();
            }

        return value;
    }
}
