/*
 * Builds functions that truncate a time in seconds to a whole number of the chosen unit.
 */
package com.cyrilia.trilogy.common.antlr;

import java.util.function.Function;

/**
 * Processes rounding of times given in seconds.
 */
public class TimeRoundingVisitor extends TrilogyBaseVisitor<Function<Integer, Integer>> {

    @Override
    public Function<Integer, Integer> visitSecondTimeRounding( TrilogyParser.SecondTimeRoundingContext ctx ) {
        return it -> it;
    }

    @Override
    public Function<Integer, Integer> visitMinuteTimeRounding( TrilogyParser.MinuteTimeRoundingContext ctx ) {
        // Integer division truncates toward zero, so 3725 gives 3720 here and 3600 for hours,
        // while -90 gives -60.
        return it -> ( it / 60 ) * 60;
    }

    @Override
    public Function<Integer, Integer> visitHourTimeRounding( TrilogyParser.HourTimeRoundingContext ctx ) {
        return it -> ( it / 3600 ) * 3600;
    }

}
