/*
 * Immutable hash-based set whose factories remove duplicates by placing elements in an
 * open-addressed table, then pick an empty, singleton or array-backed form by how many distinct
 * elements remain. copyOf takes a snapshot with toArray and hands it to construct. construct
 * probes each element, moves the distinct ones to the front of the array, and may rebuild with a
 * smaller table. equals and hashCode defer to SetHelpers, and asList caches a list built from
 * toArray.
 */
package com.dradarex;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;

public abstract class ImmutableSet<E> extends FrozenCollection<E> implements Set<E> {

    private transient FrozenList<E> asList;

    ImmutableSet() {
    }

    /**
     * Returns a power-of-two table size that stays at most 70 percent full, treating any input
     * below 2 as 2; for example, 5 gives 8 because 8*0.7=5.6 is not below 5, while 6 gives 16.
     */
    static int chooseTableSize(int setSize) {
        int tableSize;
        int setSize2 = Math.max(setSize, 2);
        if (setSize2 < 751619276) {
            tableSize = Integer.highestOneBit(setSize2 - 1) << 1;
            while (true) {
                double d = (double) tableSize;
                Double.isNaN(d);
                if (!(d * 0.7d < ((double) setSize2))) {
                    break;
                }
                tableSize <<= 1;
            }
        } else {
            boolean z = true;
            if (setSize2 >= 1073741824) {
                z = false;
            }
            // Sizes of 2^30 or more fail the check; every other size in this branch gets the 2^30
            // cap.
            ArgumentChecks.checkArgument(z, "collection too large");
            tableSize = 1073741824;
        }
        return tableSize;
    }

    public static <E> ImmutableSet<E> copyOf(Collection<? extends E> elements) {
        // An existing non-sorted ImmutableSet that is not a partial view is returned as is; every
        // other input is copied through toArray.
        if ((elements instanceof ImmutableSet) && !(elements instanceof SortedSet) && !((ImmutableSet) elements).isPartialView()) {
            return (ImmutableSet) elements;
        }
        Object[] array = elements.toArray();
        return construct(array.length, array);
    }

    private static <E> ImmutableSet<E> construct(int n, Object... elements) {
        int size;
        if (n != 0) {
            if (n != 1) {
                int distinct = 0;
                int hashCode = 0;
                int tableSize = chooseTableSize(n);
                Object[] table = new Object[tableSize];
                int mask = tableSize - 1;
                for (int index = 0; index < n; index++) {
                    Object element = elements[index];
                    ObjectArrays.checkElementNotNull(element, index);
                    int hash = element.hashCode();
                    int probe = HashSpreader.spread(hash);
                    // open addressing: probe until a free slot or an equal element is found
                    while (true) {
                        int slot = mask & probe;
                        Object existing = table[slot];
                        if (existing == null) {
                            // Distinct elements are written back over the front of the input array
                            // in the order they are first seen, and their hashes are summed to
                            // give the set's hash code.
                            elements[distinct] = element;
                            table[slot] = element;
                            hashCode += hash;
                            distinct++;
                        } else if (!existing.equals(element)) {
                            probe++;
                            continue;
                        }
                        break;
                    }
                }
                // Clears the slots after the distinct elements so the duplicates left there are
                // not kept.
                Arrays.fill(elements, distinct, n, (Object) null);
                if (distinct == 1) {
                    Object only = elements[0];
                    return new SingletonSet<>(only, hashCode);
                }
                // Rebuilds with a smaller table when duplicates shrank the set: 20 inputs with 3
                // distinct use a 32-slot table, but 3 need only 8, which is under 16.
                if (chooseTableSize(distinct) < tableSize / 2) {
                    return construct(distinct, elements);
                }
                // Trims the array when distinct elements fill less than three quarters of its
                // length; for example, 5 distinct in 10 slots gives 5 < 7, so a copy of length 5
                // is made.
                if (isDense(distinct, elements.length)) {
                    size = distinct;
                    elements = Arrays.copyOf(elements, distinct);
                } else {
                    size = distinct;
                }
                return new ArrayBackedSet<>(elements, hashCode, table, mask, size);
            }
            Object single = elements[0];
            return of((E) single);
        }
        return of();
    }

    private static boolean isDense(int setSize, int tableSize) {
        return setSize < (tableSize >> 1) + (tableSize >> 2);
    }

    public static <E> ImmutableSet<E> of() {
        return (ImmutableSet<E>) ArrayBackedSet.EMPTY;
    }

    public static <E> ImmutableSet<E> of(E element) {
        return new SingletonSet<>(element);
    }

    @Override // java.util.Set, com.dradarex.FrozenCollection
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        // Two partial views with different hash codes cannot be equal, so the element-by-element
        // comparison is skipped.
        if ((object instanceof ImmutableSet) && isPartialView() && ((ImmutableSet) object).isPartialView() && hashCode() != object.hashCode()) {
            return false;
        }
        return SetHelpers.equalsImpl(this, object);
    }

    @Override // java.util.Set, com.dradarex.FrozenCollection
    public int hashCode() {
        return SetHelpers.hashCodeImpl(this);
    }

    boolean isPartialView() {
        return false;
    }

    @Override // com.dradarex.FrozenCollection
    public Iterator iterator() {
        return unmodifiableIterator();
    }

    public FrozenList<E> asList() {
        // The list is built on the first call and kept in a transient field, so it is built again
        // after deserialization.
        FrozenList<E> list = this.asList;
        if (list != null) {
            return list;
        }
        FrozenList<E> createAsList = createAsList();
        this.asList = createAsList;
        return createAsList;
    }

    FrozenList<E> createAsList() {
        return FrozenList.fromArray(toArray());
    }
}
