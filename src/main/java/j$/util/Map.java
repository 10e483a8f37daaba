package j$.util;

import java.util.function.BiConsumer;

/**
 * The members of java.util.Map that Map$_EL dispatches to a map's own method.
 */
public interface Map {
    Object getOrDefault(Object key, Object defaultValue);
    void forEach(BiConsumer action);
    Object putIfAbsent(Object key, Object value);
    boolean remove(Object key, Object value);
}
