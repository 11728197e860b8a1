package com.cyrilia.trilogy.simulation.stochastic;

import org.apache.commons.math3.stat.descriptive.AbstractUnivariateStatistic;

/**
 * Mean of the values with every negative value counted as zero, e.g. delays where an early
 * arrival counts as no delay. NaN for an empty range.
 */
public class NonNegativeMean extends AbstractUnivariateStatistic {

    @Override
    public double evaluate(double[] values, int begin, int length) {
        // test throws for a null array or a range outside the array. It returns false for zero
        // length, which gives NaN.
        if (!test(values, begin, length)) {
            return Double.NaN;
        }
        double sum = 0;
        for (int i = begin; i < begin + length; i++) {
            // For example, {-2, 4} gives (0 + 4) / 2 = 2.
            sum += Math.max(0, values[i]);
        }
        return sum / length;
    }

    @Override
    public NonNegativeMean copy() {
        return new NonNegativeMean();
    }

}
