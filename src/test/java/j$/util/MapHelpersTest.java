/*
 * Checks the Map$_EL helpers and this package's Objects against three kinds of maps. A plain
 * HashMap takes the default behaviour. OwnMap implements j$.util.Map, so its own answers must come
 * back. ConcurrentHashMap, including RacedMap, covers maps that someone else writes during the
 * call. RacedMap's get fires one extra put, which lets the test place a foreign write inside the
 * helper's own steps.
 */
package j$.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

public class MapHelpersTest {

    /** A map with its own j$.util.Map members, which Map$_EL must call. */
    static class OwnMap extends HashMap<Object, Object> implements Map {
        /**
         * Each override returns a fixed marker, so a result of own shows that the helper called
         * the map's method rather than its default.
         */
        @Override
        public Object getOrDefault(Object key, Object defaultValue) {
            return "own";
        }

        @Override
        public void forEach(BiConsumer action) {
            action.accept("own", "own");
        }

        @Override
        public Object putIfAbsent(Object key, Object value) {
            return "own";
        }

        @Override
        public boolean remove(Object key, Object value) {
            return true;
        }
    }

    /** A concurrent map on which another writer puts into "a" once, at the latest right after a get. */
    static class RacedMap extends ConcurrentHashMap<Object, Object> {
        /**
         * The value that the single foreign write puts under a.
         */
        private final Object written;
        /**
         * Set once the foreign write has run, so later get and write calls do nothing.
         */
        private boolean done;

        RacedMap(Object written) {
            this.written = written;
        }

        /**
         * The stored value is read before the foreign write, so the caller sees the old value
         * while the map already holds the new one.
         */
        @Override
        public Object get(Object key) {
            Object read = super.get(key);
            write();
            return read;
        }

        void write() {
            if (!done) {
                done = true;
                put("a", written);
            }
        }
    }

    @Test
    public void plainMapsTakeTheDefaults() {
        HashMap<Object, Object> map = new HashMap<>();
        // A key mapped to null counts as present for getOrDefault, which gives null. For
        // putIfAbsent it counts as absent, so 1 is stored and null is returned.
        map.put("a", null);
        assertNull(Map$_EL.getOrDefault(map, "a", "d"));
        assertEquals("d", Map$_EL.getOrDefault(map, "b", "d"));
        assertNull(Map$_EL.putIfAbsent(map, "a", 1));
        assertEquals(1, Map$_EL.putIfAbsent(map, "a", 2));
        // Conditional remove needs both key and value to match: 2 against 1 fails, a missing b
        // fails even with null, and a with 1 succeeds.
        assertFalse(Map$_EL.remove(map, "a", 2));
        assertFalse(Map$_EL.remove(map, "b", null));
        assertTrue(Map$_EL.remove(map, "a", 1));
        map.put("k", "v");
        List<Object> seen = new ArrayList<>();
        Map$_EL.forEach(map, (k, v) -> seen.add(k + "=" + v));
        assertEquals(List.of("k=v"), seen);
    }

    @Test
    public void ownAndConcurrentMapsAreDispatched() {
        OwnMap own = new OwnMap();
        assertEquals("own", Map$_EL.getOrDefault(own, "a", "d"));
        assertEquals("own", Map$_EL.putIfAbsent(own, "a", 1));
        assertTrue(Map$_EL.remove(own, "a", 1));
        List<Object> seen = new ArrayList<>();
        Map$_EL.forEach(own, (k, v) -> seen.add(k));
        assertEquals(List.of("own"), seen);

        ConcurrentHashMap<Object, Object> concurrent = new ConcurrentHashMap<>();
        concurrent.put("a", 1);
        assertEquals(1, Map$_EL.getOrDefault(concurrent, "a", "d"));
        assertEquals("d", Map$_EL.getOrDefault(concurrent, "b", "d"));
        // seen already holds own from the OwnMap call, so the concurrent map's one key is appended
        // after it.
        Map$_EL.forEach(concurrent, (k, v) -> seen.add(k));
        assertEquals(List.of("own", "a"), seen);

        // another writer's put comes between the default's get and its write, or after the map's
        // own atomic call: its value is the one left
        RacedMap raced = new RacedMap("other");
        // Whichever path putIfAbsent takes, the foreign value other is expected to survive;
        // write() makes sure the foreign put has run before the check.
        Map$_EL.putIfAbsent(raced, "a", 1);
        raced.write();
        // Copying into a HashMap reads the entry without going through RacedMap.get.
        assertEquals("other", new HashMap<>(raced).get("a"));
        raced = new RacedMap("new");
        raced.put("a", 1);
        // The entry starts at 1, and the foreign write of new comes during or after the
        // conditional remove; new must be what is left.
        Map$_EL.remove(raced, "a", 1);
        raced.write();
        assertEquals("new", new HashMap<>(raced).get("a"));
    }

    @Test
    public void objectsHelpers() {
        // Objects resolves to j$.util.Objects in this package, since nothing imports
        // java.util.Objects.
        assertTrue(Objects.equals(null, null));
        assertFalse(Objects.equals("a", null));
        assertEquals(0, Objects.hashCode(null));
        // A hash of no values is expected to be 1.
        assertEquals(1, Objects.hash());
        assertEquals("d", Objects.requireNonNullElse(null, "d"));
        // A non-null first value is returned even when the fallback is null.
        assertEquals("a", Objects.requireNonNullElse("a", null));
    }
}
