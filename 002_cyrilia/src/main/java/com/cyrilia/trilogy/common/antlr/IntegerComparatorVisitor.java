/*
 * Maps each comparator rule to a function over two Integer values, yielding null when the left
 * value is null so the result stays unknown. Ordering tests unbox and compare numerically: 7 and 7
 * give true for less-or-equal and false for less-than.
 */
package com.cyrilia.trilogy.common.antlr;

import java.util.Objects;
import java.util.function.BiFunction;

/**
 * Processes comparator operators and creates suitables lambda functions to implement the operation. See
 * Trilogy's grammar rules for a list of the supported comparators.
 */
public class IntegerComparatorVisitor extends TrilogyBaseVisitor<BiFunction<Integer, Integer, Boolean>> {

    @Override
    public BiFunction<Integer, Integer, Boolean> visitLtComparator( TrilogyParser.LtComparatorContext ctx ) {
        return ( t, u ) -> t == null ? null : t < u;
    }

    @Override
    public BiFunction<Integer, Integer, Boolean> visitLeComparator( TrilogyParser.LeComparatorContext ctx ) {
        return ( t, u ) -> t == null ? null : t <= u;
    }

    @Override
    public BiFunction<Integer, Integer, Boolean> visitGtComparator( TrilogyParser.GtComparatorContext ctx ) {
        return ( t, u ) -> t == null ? null : t > u;
    }

    @Override
    public BiFunction<Integer, Integer, Boolean> visitGeComparator( TrilogyParser.GeComparatorContext ctx ) {
        return ( t, u ) -> t == null ? null : t >= u;
    }

    @Override
    public BiFunction<Integer, Integer, Boolean> visitEqComparator( TrilogyParser.EqComparatorContext ctx ) {
        // Objects.equals compares the boxed values by value; == on two Integer objects compares
        // references, which for values outside the small cached range, such as 1000, can be false
        // even when the numbers are equal.
        return ( t, u ) -> t == null ? null : Objects.equals( t, u );
    }

    @Override
    public BiFunction<Integer, Integer, Boolean> visitNeqComparator( TrilogyParser.NeqComparatorContext ctx ) {
        return ( t, u ) -> t == null ? null : !Objects.equals( t, u );
    }

}
