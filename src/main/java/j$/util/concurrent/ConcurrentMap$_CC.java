/*
 * Static helpers that give getOrDefault and forEach behavior to any ConcurrentMap passed as the
 * first argument. getOrDefault treats a null value the same as a missing key and returns the
 * default. forEach skips any entry whose getKey or getValue throws IllegalStateException and
 * passes the others to the action.
 */
package j$.util.concurrent;

import j$.util.Objects;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;
import java.util.function.BiConsumer;

public abstract class ConcurrentMap$_CC {
    public static Object $default$getOrDefault(ConcurrentMap _this, Object key, Object defaultValue) {
        Object v = _this.get(key);
        return v != null ? v : defaultValue;
    }

    public static void $default$forEach(ConcurrentMap _this, BiConsumer action) {
        Objects.requireNonNull(action);
        for (Map.Entry entry : (Set<Map.Entry>) _this.entrySet()) {
            Object key;
            Object value;
            try {
                key = entry.getKey();
                value = entry.getValue();
            } catch (IllegalStateException e) {
                // entry no longer present in the map
                continue;
            }
            action.accept(key, value);
        }
    }
}
