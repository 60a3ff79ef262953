// Stand-in for the platform's indexed collection access.
package kd.wtc.wtbs.common.util;

import java.util.List;
import java.util.Optional;

public final class WTCCollectionIndexUtil {
    private WTCCollectionIndexUtil() {
    }

    /** The element at the index, empty when the list is null, too short or holds null there. */
    public static <T> Optional<T> getEleFromList(List<T> list, int index) {
        return list == null || index < 0 || index >= list.size() ? Optional.empty() : Optional.ofNullable(list.get(index));
    }

    /** The element at the index, empty when the array is null, too short or holds null there. */
    public static <T> Optional<T> getEleFromArr(T[] array, int index) {
        return array == null || index < 0 || index >= array.length ? Optional.empty() : Optional.ofNullable(array[index]);
    }
}
