package com.cyrilia.trilogy.common.antlr;

import java.util.function.BiFunction;

/**
 * Processes string comparator operators and creates suitables lambda functions to implement the operation. See
 * Trilogy's grammar rules for a list of the supported comparators.
 */
public class StringComparatorVisitor extends TrilogyBaseVisitor<BiFunction<String, String, Boolean>> {

    @Override
    public BiFunction<String, String, Boolean>
            visitEqStringComparator( TrilogyParser.EqStringComparatorContext ctx ) {
        // Equality ignores case, but starts-with and ends-with are case-sensitive.
        return ( t, u ) -> t == null ? null : t.equalsIgnoreCase( u );
    }

    @Override
    public BiFunction<String, String, Boolean>
            visitNeqStringComparator( TrilogyParser.NeqStringComparatorContext ctx ) {
        return ( t, u ) -> t == null ? null : !t.equalsIgnoreCase( u );
    }

    @Override
    public BiFunction<String, String, Boolean>
            visitStartsWithStringComparator( TrilogyParser.StartsWithStringComparatorContext ctx ) {
        // A null right operand throws NullPointerException.
        return ( t, u ) -> t == null ? null : t.startsWith( u );
    }

    @Override
    public BiFunction<String, String, Boolean>
            visitEndsWithStringComparator( TrilogyParser.EndsWithStringComparatorContext ctx ) {
        return ( t, u ) -> t == null ? null : t.endsWith( u );
    }

}
