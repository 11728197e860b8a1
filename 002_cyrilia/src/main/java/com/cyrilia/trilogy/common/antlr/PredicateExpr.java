package com.cyrilia.trilogy.common.antlr;

import com.google.common.base.Preconditions;

import java.util.function.Predicate;

/**
 * A predicate with user friendly String representation, expression used to initialized the predicate.
 *
 * @param <T> the predicate type
 */
public class PredicateExpr<T> implements Predicate<T> {

    /**
     * Evaluation is delegated; the expression text is kept only for toString.
     */
    private final Predicate<T> predicate;
    private final String expression;

    public PredicateExpr( Predicate<T> predicate, String expression ) {
        // Both arguments are required so test and toString never act on null.
        Preconditions.checkArgument( predicate != null, "Predicate can't be null" );
        Preconditions.checkArgument( expression != null, "Expression can't be null" );
        this.predicate = predicate;
        this.expression = expression;
    }

    /**
     * Evaluates this predicate on the given input argument.
     * 
     * @param t the input argument
     * @return {@code true} if the input argument matches the predicate, otherwise
     *         {@code false}
     */
    @Override
    public boolean test( T t ) {
        return predicate.test( t );
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // Returns the source expression so the predicate prints as the user wrote it.
        return expression;
    }

}
