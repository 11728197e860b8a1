/*
 * Maps each comparator rule to a function that compares two Comparable values through compareTo,
 * so any pair of mutually comparable types works, such as the values ConstantVisitor produces.
 * Every function returns null when either side is null, leaving the caller to decide how an
 * unknown comparison counts.
 */
package com.cyrilia.trilogy.common.antlr;

import java.util.function.BiFunction;

/**
 * Processes comparator operators and creates suitables lambda functions to implement the operation. See
 * Trilogy's grammar rules for a list of the supported comparators.
 */
public class ComparatorVisitor extends TrilogyBaseVisitor<BiFunction<Comparable, Comparable, Boolean>> {

    @Override
    public BiFunction<Comparable, Comparable, Boolean> visitLtComparator( TrilogyParser.LtComparatorContext ctx ) {
        // e.g. 3 and 5 give true here, and 3 and null give null.
        return ( t, u ) -> t == null || u == null ? null : t.compareTo( u ) < 0;
    }

    @Override
    public BiFunction<Comparable, Comparable, Boolean> visitLeComparator( TrilogyParser.LeComparatorContext ctx ) {
        return ( t, u ) -> t == null || u == null ? null : t.compareTo( u ) <= 0;
    }

    @Override
    public BiFunction<Comparable, Comparable, Boolean> visitGtComparator( TrilogyParser.GtComparatorContext ctx ) {
        return ( t, u ) -> t == null || u == null ? null : t.compareTo( u ) > 0;
    }

    @Override
    public BiFunction<Comparable, Comparable, Boolean> visitGeComparator( TrilogyParser.GeComparatorContext ctx ) {
        return ( t, u ) -> t == null || u == null ? null : t.compareTo( u ) >= 0;
    }

    @Override
    public BiFunction<Comparable, Comparable, Boolean> visitEqComparator( TrilogyParser.EqComparatorContext ctx ) {
        // Equality means compareTo returns zero, not equals, so it follows the type's ordering.
        return ( t, u ) -> t == null || u == null ? null : t.compareTo( u ) == 0;
    }

    @Override
    public BiFunction<Comparable, Comparable, Boolean> visitNeqComparator( TrilogyParser.NeqComparatorContext ctx ) {
        return ( t, u ) -> t == null || u == null ? null : t.compareTo( u ) != 0;
    }

}
