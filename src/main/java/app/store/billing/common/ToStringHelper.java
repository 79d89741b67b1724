package app.store.billing.common;

import java.util.Collection;
import java.util.Iterator;

import app.store.billing.core.JsonSerializable;

public final class ToStringHelper {

    private ToStringHelper() { }

    public static String format(JsonSerializable object) {
        return object.getClass().getSimpleName() + object.toJson();
    }

    /**
     * Takes the first element out of the collection, or returns null when it is empty.
     */
    public static <T> T first(Collection<T> collection) {
        final Iterator<T> iterator = collection.iterator();
        if (!iterator.hasNext()) return null;
        final T item = iterator.next();
        iterator.remove();
        return item;
    }
}
