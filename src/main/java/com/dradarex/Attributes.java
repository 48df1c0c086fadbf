/*
 * An immutable map from typed keys to values, built through Builder. Calls to put gather new
 * entries in a pending IdentityHashMap, and build merges in the base entries that were not
 * overridden, then freezes the result as the new base. Key does not override equals, so keys match
 * only by reference, and code must share the same Key constant to read a value back. Equality and
 * hash depend only on the entries, not on iteration order.
 */
package com.dradarex;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

public final class Attributes {
    public static final Attributes EMPTY      = new Attributes(Collections.emptyMap());
    private final       Map<Key<?>, Object> data;

    private Attributes(Map<Key<?>, Object> data) {
        this.data = data;
    }

    public static Builder newBuilder() {
        return new Builder(EMPTY);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other != null && this.getClass() == other.getClass()) {
            Attributes that = (Attributes) other;
            // Equal sizes make a one-way check enough: if every entry here is found in that with
            // an equal value, both maps hold the same entries.
            if (this.data.size() != that.data.size()) {
                return false;
            } else {
                Iterator dataIter = this.data.entrySet().iterator();

                Map.Entry dataEntry;
                // The loop returns true once all entries are checked and false on a missing key.
                // It continues only while the values match, so a mismatch drops to the false
                // below.
                do {
                    if (!dataIter.hasNext()) {
                        return true;
                    }

                    dataEntry = (Map.Entry) dataIter.next();
                    if (!that.data.containsKey(dataEntry.getKey())) {
                        return false;
                    }
                } while (ObjectUtil.equal(dataEntry.getValue(), that.data.get(dataEntry.getKey())));

                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Summing per-entry hashes makes the result independent of iteration order, so equal maps
        // give equal hash codes.
        int hashcode = 0;

        Map.Entry entry;
        for (Iterator iter = this.data.entrySet().iterator(); iter.hasNext(); hashcode += ObjectUtil.hash(entry.getKey(), entry.getValue())) {
            entry = (Map.Entry) iter.next();
        }

        return hashcode;
    }

    /**
     * Returns null when the key is absent; the cast is unchecked and relies on the value having
     * been stored under the same Key.
     */
    public <T> T get(Key<T> key) {
        return (T) this.data.get(key);
    }

    public Builder toBuilder() {
        return new Builder(this);
    }

    @Override
    public String toString() {
        return this.data.toString();
    }

    public static final class Builder {
        private Attributes              base;
        /**
         * Holds pending puts that override base; it is created lazily on the first put.
         */
        private Map<Key<?>, Object> mutableMap;

        private Map<Key<?>, Object> ensureMutableMap(int mapSize) {
            if (this.mutableMap == null) {
                this.mutableMap = new IdentityHashMap(mapSize);
            }

            return this.mutableMap;
        }

        /**
         * With no pending puts the current base is returned as is, so repeated builds without
         * changes give the same instance.
         */
        public Attributes build() {
            if (this.mutableMap != null) {
                Iterator iter = this.base.data.entrySet().iterator();

                while (iter.hasNext()) {
                    Map.Entry<Key<?>, Object> entry = (Map.Entry) iter.next();
                    // Pending values win over base values for the same key; for example, base
                    // {a=1, b=2} with put(a, 3) builds {a=3, b=2}.
                    if (!this.mutableMap.containsKey(entry.getKey())) {
                        this.mutableMap.put(entry.getKey(), entry.getValue());
                    }
                }

                this.base = new Attributes(this.mutableMap);
                // Dropping the reference keeps later puts from writing into the map now owned by
                // the returned Attributes.
                this.mutableMap = null;
            }

            return this.base;
        }

        public <T> Builder remove(Key<T> key) {
            if (this.base.data.containsKey(key)) {
                // Copies rather than edits the base map, because that map belongs to an Attributes
                // already handed out, possibly EMPTY.
                IdentityHashMap localMap = new IdentityHashMap(this.base.data);
                localMap.remove(key);
                this.base = new Attributes(localMap);
            }

            // The key may also be pending from an earlier put, and it would otherwise reappear at
            // build.
            if (this.mutableMap != null) {
                this.mutableMap.remove(key);
            }

            return this;
        }

        public <T> Builder put(Key<T> key, T value) {
            this.ensureMutableMap(1).put(key, value);
            return this;
        }

        private Builder(Attributes initialAttr) {
            this.base = initialAttr;
        }
    }

    /**
     * Each create call returns a distinct key, even for the same name; the name only serves
     * toString.
     */
    public static final class Key<T> {
        private final String name;

        private Key(String name) {
            this.name = name;
        }

        public static <T> Key<T> create(String name) {
            return new Key(name);
        }

        @Override
        public String toString() {
            return this.name;
        }
    }
}
