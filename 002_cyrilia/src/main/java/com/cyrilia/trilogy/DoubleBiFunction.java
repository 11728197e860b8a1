package com.cyrilia.trilogy;

/**
 * Binary function taking an argument and a double. Variant of BiFunction but with a double second operand.
 *
 * @param <T> type of the first operand of the function (the second operand is double)
 * @param <R> type of the result of the function
 */
@FunctionalInterface
public interface DoubleBiFunction<T, R> {

    /**
     * Computes a result given an argument (of type T) and a double.
     *
     * @param t first argument (T)
     * @param value second argument (double)
     * @return result (R)
     */
    R apply(T t, double value);

}
