package collections;

import java.util.Collection;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    /**
     * The size of a collection, or 10 for an iterable whose size is not known in advance.
     */
    public static int collectionSizeOrDefault(Iterable<?> iterable) {
        return iterable instanceof Collection ? ((Collection<?>) iterable).size() : 10;
    }
}
