/*
 * Names a statistic and computes it from a DescriptiveStatistics that holds the values collected
 * for one measure. ReportStatisticImpl applies a single function to those values.
 * ParamReportStatisticImpl also passes a fixed parameter, so one function can serve several
 * statistics, such as several percentiles.
 */
package com.cymelia.circolato.analisiNonPianificato;

import java.util.function.BiFunction;
import java.util.function.Function;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

/**
 * A statistic written for each measure (mean, percentile...), taken from the values collected.
 */
public interface ReportStatistic {

    String getName();

    double getValue(DescriptiveStatistics statistics);

    /**
     * A statistic read straight from the collected values.
     */
    class ReportStatisticImpl implements ReportStatistic {

        private final String name;
        /**
         * Any numeric result type is accepted; getValue widens it to double.
         */
        private final Function<DescriptiveStatistics, ? extends Number> function;

        public ReportStatisticImpl(String name, Function<DescriptiveStatistics, ? extends Number> function) {
            this.name = name;
            this.function = function;
        }

        @Override
        public String getName() {
            return name;
        }

        /**
         * A measure with no values gives NaN.
         */
        @Override
        public double getValue(DescriptiveStatistics statistics) {
            return statistics == null ? Double.NaN : function.apply(statistics).doubleValue();
        }
    }

    /**
     * A statistic that takes one parameter, e.g. the percentile.
     */
    class ParamReportStatisticImpl implements ReportStatistic {

        private final String name;
        /**
         * Fixed at construction and handed to the function on every call, e.g. 90.0 for a 90th
         * percentile.
         */
        private final double param;
        private final BiFunction<DescriptiveStatistics, Double, ? extends Number> function;

        public ParamReportStatisticImpl(String name, double param, BiFunction<DescriptiveStatistics, Double, ? extends Number> function) {
            this.name = name;
            this.param = param;
            this.function = function;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public double getValue(DescriptiveStatistics statistics) {
            // Uses the same NaN rule as the unparameterised form when no values were collected, so
            // both kinds read alike in a report.
            return statistics == null ? Double.NaN : function.apply(statistics, param).doubleValue();
        }
    }
}
