/*
 * Matches trainsets against a text expression, which TrainsetPredicateVisitor turns into a
 * Predicate once in the constructor and again, lazily, whenever the cached predicate is null. The
 * expression string alone defines identity: toString, equals and hashCode all use it.
 */
package com.cyrilia.trilogy.rollingstock.model;

import com.cyrilia.trilogy.rollingstock.model.antlr.TrainsetPredicateVisitor;

import java.util.Objects;
import java.util.function.Predicate;

public class TrainsetExpressionMatcher implements TrainsetMatcher {

    private final String expression;

    /**
     * The field is transient, so Java serialization drops it and a deserialized instance arrives
     * with null here, which test() repairs.
     */
    private transient Predicate<Trainset> cachedPredicate;

    public TrainsetExpressionMatcher(final String expression) {
        this.expression = expression;
        cachedPredicate = TrainsetPredicateVisitor.parseTrainsetPredicate(expression);
    }

    @Override
    public boolean test(final Trainset t) {
        if (cachedPredicate == null) {
            cachedPredicate = TrainsetPredicateVisitor.parseTrainsetPredicate(expression);
        }
        return cachedPredicate.test(t);
    }

    @Override
    public String toString() {
        return expression;
    }

    public String getExpression() {
        return expression;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Example: a null expression hashes as 0, giving 71 * 7 + 0 = 497.
        hash = 71 * hash + Objects.hashCode(expression);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final TrainsetExpressionMatcher other = (TrainsetExpressionMatcher) obj;
        if (!Objects.equals(expression, other.expression)) {
            return false;
        }
        return true;
    }

}
