package com.cyrilia.trilogy;

/**
 * Binary function.
 * 
 * Equivalent to {@link DoubleBiFunction} but for functions that return a double.
 * 
 * @param <T> type of the first operand of the function (the second operand is double)
 * 
 * @see DoubleBiFunction
 */
@FunctionalInterface
public interface DoubleToDoubleBiFunction<T> {

    /**
     * Computes a double result given an argument of type T and a double.
     *
     * @param t first operand (T)
     * @param value second operand (double)
     * @return result (double)
     */
    double apply(T t, double value);

}
