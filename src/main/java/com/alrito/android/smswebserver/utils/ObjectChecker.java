/*
 * Null-tolerant helpers for emptiness, equality, Boolean tests and integer parsing, most of them
 * built on isEmptyOrNull or areEqual.
 */
package com.alrito.android.smswebserver.utils;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;

public class ObjectChecker {
    public static String toStringOrEmpty(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    public static <T> T getFirstNotNullObj(T... objects) {
        for (T one : objects) {
            if (one != null)
                return one;
        }
        return null;
    }

    /**
     * Empty means null or an empty Collection, Map, String or StringBuilder; any other type, such
     * as the Integer 0, counts as not empty.
     */
    public static boolean isEmptyOrNull(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof Collection) {
            return ((Collection) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map) obj).isEmpty();
        }
        if (obj instanceof String) {
            return ObjectChecker.toStringOrEmpty(obj).isEmpty();
        }
        if (obj instanceof StringBuilder) {
            return ((StringBuilder) obj).length() == 0;
        }

        return false;
    }

    public static boolean isNotEmptyOrNull(Object obj) {
        return !ObjectChecker.isEmptyOrNull(obj);
    }

    /**
     * With no arguments the loop never runs and the result is true.
     */
    public static boolean areAllEmptyOrNull(Object... objects) {
        for (Object one : objects) {
            if (isNotEmptyOrNull(one)) {
                return false;
            }
        }
        return true;
    }

    public static boolean areEqual(Object val1, Object val2) {
        // The following is basically a shortcut
        if (val1 == val2)
            return true;
        // A non-null val1 with a null val2 passes these checks and gets false from equals below.
        if (val1 == null && val2 != null)
            return false;
        if (val1 == null && val2 == null)
            return true;
        // Enums are compared by their string form, so an enum value equals a String holding its
        // name.
        if (val1 instanceof Enum)
            val1 = val1.toString();
        if (val2 instanceof Enum)
            val2 = val2.toString();
        // compareTo ignores scale, so 1.0 and 1.00 count as equal, which equals would reject.
        if ((val1 instanceof BigDecimal) && (val2 instanceof BigDecimal)) {
            return ((BigDecimal) val1).compareTo((BigDecimal) val2) == 0;
        }
        // So the first object is not null
        return (val1.equals(val2));
    }

    public static boolean areNotEqual(Object val1, Object val2) {
        return !areEqual(val1, val2);
    }

    @SafeVarargs
    public static <T> boolean isAnyEqualToFirst(T controlValue, T... compareWithValues) {
        for (T compareWithValue : compareWithValues) {
            if (areEqual(controlValue, compareWithValue))
                return true;
        }
        return false;
    }

    public static boolean isTrue(Boolean value) {
        return Boolean.TRUE.equals(value);
    }

    /**
     * null counts as true here.
     */
    public static boolean isTrueOrNull(Boolean value) {
        return Boolean.TRUE.equals(value) || value == null;
    }

    public static boolean isFalse(Boolean value) {
        return Boolean.FALSE.equals(value);
    }

    public static boolean isFalseOrNull(Boolean value) {
        return Boolean.FALSE.equals(value) || value == null;
    }

    /**
     * Gives null for null, empty or unparseable text, such as "12a" or a number past the int range
     * like "99999999999".
     */
    public static Integer tryParseInt(String str) {
        if (isEmptyOrNull(str))
            return null;
        try {
            return Integer.parseInt(str);
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * An empty argument list gives false.
     */
    public static boolean isAnyFalseOrNull(Boolean... values) {
        for (Boolean one : values) {
            if (isFalseOrNull(one))
                return true;
        }
        return false;
    }
}
