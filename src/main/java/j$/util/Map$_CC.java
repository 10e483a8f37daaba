/*
 * Carries java.util.Map's default behaviours as static methods taking the map as _this, built only
 * on get, containsKey, put, remove and entrySet.
 */
package j$.util;

import java.util.ConcurrentModificationException;
import java.util.Set;
import java.util.function.BiConsumer;

/**
 * java.util.Map's default methods, for maps that don't implement j$.util.Map.
 */
public abstract class Map$_CC {
    public static Object $default$getOrDefault(java.util.Map _this, Object key, Object defaultValue) {
        Object v = _this.get(key);
        // containsKey tells a key mapped to null from an absent one, so a stored null is returned
        // rather than the default.
        return (v != null || _this.containsKey(key)) ? v : defaultValue;
    }

    public static void $default$forEach(java.util.Map _this, BiConsumer action) {
        Objects.requireNonNull(action);
        for (java.util.Map.Entry entry : (Set<java.util.Map.Entry>) _this.entrySet()) {
            Object key;
            Object value;
            try {
                key = entry.getKey();
                value = entry.getValue();
            } catch (IllegalStateException e) {
                // entry no longer present in the map
                throw new ConcurrentModificationException(e);
            }
            action.accept(key, value);
        }
    }

    public static Object $default$putIfAbsent(java.util.Map _this, Object key, Object value) {
        Object v = _this.get(key);
        // A key mapped to null counts as absent and is overwritten; the result is then the
        // previous value, which is null.
        if (v == null) {
            v = _this.put(key, value);
        }
        return v;
    }

    public static boolean $default$remove(java.util.Map _this, Object key, Object value) {
        Object current = _this.get(key);
        // Removes only when the current value equals value and the key is present; a null value
        // matches only a key really mapped to null.
        if (!Objects.equals(current, value) || (current == null && !_this.containsKey(key))) {
            return false;
        }
        _this.remove(key);
        return true;
    }
}
