package com.cyrilia.trilogy.common.traversal;

@FunctionalInterface
public interface Predicate<T> {

    /**
     * Used instead of java.util.function.Predicate by the traversal code, e.g. in Evaluators.
     */
    boolean accept(T item);
}
