/*
 * Lets callers run getOrDefault, forEach, putIfAbsent and two-argument remove on any
 * java.util.Map. Each method checks the map's runtime type in a fixed order: j$.util.Map first,
 * then ConcurrentMap, then a generic fallback.
 */
package j$.util;

import j$.util.concurrent.ConcurrentMap$_CC;

import java.util.concurrent.ConcurrentMap;
import java.util.function.BiConsumer;

/**
 * Unqualified Map is j$.util.Map, not java.util.Map; maps implementing it run their own method,
 * and others fall back to a shared default body. Concurrent maps run their own atomic putIfAbsent
 * and remove.
 */
public final class Map$_EL {
    public static Object getOrDefault(java.util.Map map, Object key, Object defaultValue) {
        if (map instanceof Map) {
            return ((Map) map).getOrDefault(key, defaultValue);
        }
        // A ConcurrentMap gets its own default bodies for getOrDefault and forEach, not the
        // generic Map ones.
        if (map instanceof ConcurrentMap) {
            return ConcurrentMap$_CC.$default$getOrDefault((ConcurrentMap) map, key, defaultValue);
        }
        return Map$_CC.$default$getOrDefault(map, key, defaultValue);
    }

    public static void forEach(java.util.Map map, BiConsumer action) {
        if (map instanceof Map) {
            ((Map) map).forEach(action);
        } else if (map instanceof ConcurrentMap) {
            ConcurrentMap$_CC.$default$forEach((ConcurrentMap) map, action);
        } else {
            Map$_CC.$default$forEach(map, action);
        }
    }

    public static Object putIfAbsent(java.util.Map map, Object key, Object value) {
        if (map instanceof Map) {
            return ((Map) map).putIfAbsent(key, value);
        }
        // The map's own putIfAbsent runs here, so the map itself decides in one call whether the
        // insert happens.
        if (map instanceof ConcurrentMap) {
            return ((ConcurrentMap) map).putIfAbsent(key, value);
        }
        return Map$_CC.$default$putIfAbsent(map, key, value);
    }

    /**
     * Removes the entry only when key currently maps to value, and returns whether it did.
     */
    public static boolean remove(java.util.Map map, Object key, Object value) {
        if (map instanceof Map) {
            return ((Map) map).remove(key, value);
        }
        if (map instanceof ConcurrentMap) {
            return ((ConcurrentMap) map).remove(key, value);
        }
        return Map$_CC.$default$remove(map, key, value);
    }
}
