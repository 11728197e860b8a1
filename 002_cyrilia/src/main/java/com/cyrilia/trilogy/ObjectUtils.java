package com.cyrilia.trilogy;

import java.util.Collection;

public final class ObjectUtils {

    private ObjectUtils() {
    }

    /**
     * The first value that is not null, or null when all are.
     */
    @SafeVarargs
    public static <T> T coalesce(T... values) {
        // Checked in argument order, so earlier values take precedence; calling with no arguments
        // gives null.
        for (T value : values) {
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /**
     * Null for a null or empty collection, else the collection itself.
     */
    public static <C extends Collection<?>> C emptyToNull(C collection) {
        return collection == null || collection.isEmpty() ? null : collection;
    }
}
