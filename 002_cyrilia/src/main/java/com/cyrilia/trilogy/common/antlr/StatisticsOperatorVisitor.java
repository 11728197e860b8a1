/*
 * Turns each statistic rule into a function that computes one number from a DescriptiveStatistics
 * dataset, so a rule is parsed once and can be applied to any number of datasets later. Rules that
 * carry an argument, the percentile and the two threshold percentages, evaluate it when the rule
 * is visited and capture it in the returned function.
 */
package com.cyrilia.trilogy.common.antlr;

import com.cyrilia.trilogy.simulation.stochastic.NonNegativeMean;

import java.util.function.Function;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

/**
 * Processes descriptive statistics operators and describes how to perform the operation over dataset.
 */
public class StatisticsOperatorVisitor extends TrilogyBaseVisitor<Function<DescriptiveStatistics, Double>> {

    @Override
    public Function<DescriptiveStatistics, Double> visitMeanStatistic( TrilogyParser.MeanStatisticContext ctx ) {
        return ds -> ds.getMean();
    }

    @Override
    public Function<DescriptiveStatistics, Double>
            visitNonNegativeMeanStatistic( TrilogyParser.NonNegativeMeanStatisticContext ctx ) {
        // NonNegativeMean is evaluated over the dataset's stored values through apply.
        return ds -> ds.apply( new NonNegativeMean() );
    }

    @Override
    public Function<DescriptiveStatistics, Double> visitMaxStatistic( TrilogyParser.MaxStatisticContext ctx ) {
        return ds -> ds.getMax();
    }

    @Override
    public Function<DescriptiveStatistics, Double> visitMinStatistic( TrilogyParser.MinStatisticContext ctx ) {
        return ds -> ds.getMin();
    }

    @Override
    public Function<DescriptiveStatistics, Double>
            visitGeometricMeanStatistic( TrilogyParser.GeometricMeanStatisticContext ctx ) {
        return ds -> ds.getGeometricMean();
    }

    @Override
    public Function<DescriptiveStatistics, Double>
            visitKurtosisStatistic( TrilogyParser.KurtosisStatisticContext ctx ) {
        return ds -> ds.getKurtosis();
    }

    @Override
    public Function<DescriptiveStatistics, Double>
            visitSkewnessStatistic( TrilogyParser.SkewnessStatisticContext ctx ) {
        return ds -> ds.getSkewness();
    }

    @Override
    public Function<DescriptiveStatistics, Double> visitNStatistic( TrilogyParser.NStatisticContext ctx ) {
        // getN is a long count, widened here to double to fit the common return type.
        return ds -> (double) ds.getN();
    }

    @Override
    public Function<DescriptiveStatistics, Double>
            visitPercentileStatistic( TrilogyParser.PercentileStatisticContext ctx ) {
        // getPercentile accepts p above 0 up to 100, so a value like 0 or 150 throws when the
        // function runs, not when it is built.
        double p = ctx.percentile.accept( new NumericConstantVisitor() ).doubleValue();
        return ds -> ds.getPercentile( p );
    }

    @Override
    public Function<DescriptiveStatistics, Double>
            visitPopulationVarianceStatistic( TrilogyParser.PopulationVarianceStatisticContext ctx ) {
        // Population variance divides by n, while getVariance below divides by n - 1.
        return ds -> ds.getPopulationVariance();
    }

    @Override
    public Function<DescriptiveStatistics, Double> visitSumStatistic( TrilogyParser.SumStatisticContext ctx ) {
        return ds -> ds.getSum();
    }

    @Override
    public Function<DescriptiveStatistics, Double> visitSumSqStatistic( TrilogyParser.SumSqStatisticContext ctx ) {
        return ds -> ds.getSumsq();
    }

    @Override
    public Function<DescriptiveStatistics, Double>
            visitVarianceStatistic( TrilogyParser.VarianceStatisticContext ctx ) {
        return ds -> ds.getVariance();
    }

    @Override
    public Function<DescriptiveStatistics, Double>
            visitStandardDeviationStatistic( TrilogyParser.StandardDeviationStatisticContext ctx ) {
        return ds -> ds.getStandardDeviation();
    }

    @Override
    public Function<DescriptiveStatistics, Double>
            visitPercentageBelowStatistic( TrilogyParser.PercentageBelowStatisticContext ctx ) {
        double threshold = ctx.threshold.accept( new NumericConstantVisitor() ).doubleValue();
        // Counts values strictly below the threshold and returns their share out of 100: values 1,
        // 2, 3, 4 with threshold 3 give 2 * 100 / 4 = 50.0.
        return ds -> {
            long n = ds.getN();
            long c = 0l;
            for ( double sortedValue : ds.getValues() ) {
                if ( sortedValue < threshold ) {
                    c++;
                }
            }
            // Multiplying by 100d first makes the division floating point; an empty dataset gives
            // 0.0 / 0, which is NaN.
            return c * 100d / n;
        };
    }

    @Override
    public Function<DescriptiveStatistics, Double>
            visitPercentageAboveStatistic( TrilogyParser.PercentageAboveStatisticContext ctx ) {
        double threshold = ctx.threshold.accept( new NumericConstantVisitor() ).doubleValue();
        // Mirrors the count above with a strict greater-than, so for 1, 2, 3, 4 and threshold 3
        // only 4 counts, giving 25.0; a value equal to the threshold is counted by neither
        // function.
        return ds -> {
            long n = ds.getN();
            long c = 0l;
            for ( double sortedValue : ds.getValues() ) {
                if ( sortedValue > threshold ) {
                    c++;
                }
            }
            return c * 100d / n;
        };
    }

}
