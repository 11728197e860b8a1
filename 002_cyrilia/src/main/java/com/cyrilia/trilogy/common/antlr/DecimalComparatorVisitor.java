/*
 * Maps each comparator rule to a function over two Double values. A null left value yields null,
 * so the outcome stays unknown. Ordering tests unbox both values and compare them numerically; for
 * example, 2.5 and 3.0 give true for less-than.
 */
package com.cyrilia.trilogy.common.antlr;

import java.util.Objects;
import java.util.function.BiFunction;

/**
 * Processes comparator operators and creates suitables lambda functions to implement the operation. See
 * Trilogy's grammar rules for a list of the supported comparators.
 */
public class DecimalComparatorVisitor extends TrilogyBaseVisitor<BiFunction<Double, Double, Boolean>> {

    @Override
    public BiFunction<Double, Double, Boolean> visitLtComparator( TrilogyParser.LtComparatorContext ctx ) {
        return ( t, u ) -> t == null ? null : t < u;
    }

    @Override
    public BiFunction<Double, Double, Boolean> visitLeComparator( TrilogyParser.LeComparatorContext ctx ) {
        return ( t, u ) -> t == null ? null : t <= u;
    }

    @Override
    public BiFunction<Double, Double, Boolean> visitGtComparator( TrilogyParser.GtComparatorContext ctx ) {
        return ( t, u ) -> t == null ? null : t > u;
    }

    @Override
    public BiFunction<Double, Double, Boolean> visitGeComparator( TrilogyParser.GeComparatorContext ctx ) {
        return ( t, u ) -> t == null ? null : t >= u;
    }

    @Override
    public BiFunction<Double, Double, Boolean> visitEqComparator( TrilogyParser.EqComparatorContext ctx ) {
        // Objects.equals falls through to Double.equals, which compares bit patterns: NaN equals
        // NaN and 0.0 differs from -0.0, unlike the == operator.
        return ( t, u ) -> t == null ? null : Objects.equals( t, u );
    }

    @Override
    public BiFunction<Double, Double, Boolean> visitNeqComparator( TrilogyParser.NeqComparatorContext ctx ) {
        return ( t, u ) -> t == null ? null : !Objects.equals( t, u );
    }

}
