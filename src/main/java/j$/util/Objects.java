/*
 * Static null-tolerant helpers for equality, hashing and null checks. equals treats two nulls as
 * equal and otherwise calls a.equals(b). hashCode maps null to 0. requireNonNullElse returns obj
 * unless it is null, then the default, throwing NullPointerException with message "defaultObj"
 * when both are null.
 */
package j$.util;

import java.util.Arrays;

public final class Objects {

    public static boolean equals(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    public static int hashCode(Object o) {
        if (o != null) {
            return o.hashCode();
        }
        return 0;
    }

    public static int hash(Object... values) {
        return Arrays.hashCode(values);
    }

    public static Object requireNonNull(Object obj) {
        if (obj != null) {
            return obj;
        }
        throw new NullPointerException();
    }

    public static Object requireNonNull(Object obj, String message) {
        if (obj != null) {
            return obj;
        }
        throw new NullPointerException(message);
    }

    public static Object requireNonNullElse(Object obj, Object defaultObj) {
        return obj != null ? obj : requireNonNull(defaultObj, "defaultObj");
    }
}
