/*
 * Shared singleton comparator that defers to each value's own compareTo; reversed returns the
 * ReverseOrderComparator singleton, so reversing twice lands back on this instance.
 */
package app.sort;

import java.util.Comparator;

final class NaturalOrderComparator implements Comparator<Comparable<Object>> {
    public static final NaturalOrderComparator INSTANCE = new NaturalOrderComparator();

    private NaturalOrderComparator() {}

    @Override
    public int compare(Comparable<Object> a, Comparable<Object> b) {
        // A null first argument throws NullPointerException, because compareTo is called on it.
        return a.compareTo(b);
    }

    @Override
    public final Comparator<Comparable<Object>> reversed() {
        return ReverseOrderComparator.INSTANCE;
    }
}
