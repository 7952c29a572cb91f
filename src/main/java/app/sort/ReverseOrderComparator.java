/*
 * Shared singleton comparator that swaps the arguments to invert natural order; reversed returns
 * the NaturalOrderComparator singleton, so the two toggle without new objects.
 */
package app.sort;

import java.util.Comparator;

final class ReverseOrderComparator implements Comparator<Comparable<Object>> {
    public static final ReverseOrderComparator INSTANCE = new ReverseOrderComparator();

    private ReverseOrderComparator() {}

    @Override
    public int compare(Comparable<Object> a, Comparable<Object> b) {
        // Calling b.compareTo(a) inverts the sign, so 1 and 2 compare as positive.
        return b.compareTo(a);
    }

    @Override
    public final Comparator<Comparable<Object>> reversed() {
        return NaturalOrderComparator.INSTANCE;
    }
}
