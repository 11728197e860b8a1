/*
 * Turns the in and not-in rules into membership tests over a collection.
 */
package com.cyrilia.trilogy.common.antlr;

import java.util.Collection;
import java.util.function.BiFunction;

/**
 * Processes collection operators and creates suitables functions.
 * 
 * @param <T> the collection element type
 */
public class CollectionOperatorVisitor<T> extends TrilogyBaseVisitor<BiFunction<T, Collection<T>, Boolean>> {

    @Override
    public BiFunction<T, Collection<T>, Boolean> visitInOperator( TrilogyParser.InOperatorContext ctx ) {
        // A null element gives null rather than false, so an unknown value stays apart from a
        // failed test.
        return ( t, u ) -> t == null ? null : u.contains( t );
    }

    @Override
    public BiFunction<T, Collection<T>, Boolean> visitNotInOperator( TrilogyParser.NotInOperatorContext ctx ) {
        return ( t, u ) -> t == null ? null : !u.contains( t );
    }

}
