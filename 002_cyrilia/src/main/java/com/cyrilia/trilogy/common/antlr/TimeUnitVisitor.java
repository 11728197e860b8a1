/*
 * Builds functions that express a number of seconds in the chosen unit by dividing.
 */
package com.cyrilia.trilogy.common.antlr;

import java.util.function.Function;

/**
 * Processes seconds conversions.
 */
public class TimeUnitVisitor extends TrilogyBaseVisitor<Function<Double, Double>> {

    @Override
    public Function<Double, Double> visitSecondTimeUnit( TrilogyParser.SecondTimeUnitContext ctx ) {
        return it -> it;
    }

    @Override
    public Function<Double, Double> visitMinuteTimeUnit( TrilogyParser.MinuteTimeUnitContext ctx ) {
        // The double divisor keeps fractions, so 5400 seconds gives 90.0 minutes and 1.5 hours.
        return it -> it / 60.0;
    }

    @Override
    public Function<Double, Double> visitHourTimeUnit( TrilogyParser.HourTimeUnitContext ctx ) {
        return it -> it / 3600.0;
    }

}
