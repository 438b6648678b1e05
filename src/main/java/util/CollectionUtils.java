/*
 * Every check goes through size, so a null collection counts as empty everywhere.
 */
package util;

import java.util.Collection;
import java.util.List;

/** Collection checks that treat a null collection as empty. */
public class CollectionUtils {

    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    public static boolean isEmpty(Collection<?> collection) {
        return size(collection) == 0;
    }

    /** Same elements in the same order; two nulls are equal. */
    public static boolean isEqual(List<?> a, List<?> b) {
        // Delegates to List.equals, so an ArrayList and a LinkedList with equal elements in order
        // are equal.
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isOutOfBounds(List<?> list, int index) {
        // With a null or empty list every index is out of bounds.
        return index < 0 || index >= size(list);
    }
}
