/*
 * Turns a text expression into a function that maps a macro train path entry to a Comparable
 * value, or to null when no clause applies. doParse lexes and parses the string, stops at the
 * first syntax error, and hands the tree back to this visitor. The top-level visit builds one
 * function per conditional clause, each with a fresh nested EntryExpressionVisitor, and the
 * returned function tries them in order. The nested visitor builds plain evaluators, constants and
 * predicate-guarded variants, and it checks train conditions against the entry's macro train
 * through MacroTrainPredicateVisitor.TrainExpressionVisitor. Subclasses swap in other visitors
 * through the protected create methods.
 */
package com.cyrilia.trilogy.macro.train.antlr;

import static java.lang.Boolean.TRUE;

import com.cyrilia.trilogy.common.antlr.ConstantVisitor;
import com.cyrilia.trilogy.common.antlr.TrilogyBaseVisitor;
import com.cyrilia.trilogy.common.antlr.TrilogyLexer;
import com.cyrilia.trilogy.common.antlr.TrilogyParser;
import com.cyrilia.trilogy.common.antlr.TrilogyParser.ConditionalEntryEvaluatorConstantExpressionContext;
import com.cyrilia.trilogy.common.antlr.TrilogyParser.ConditionalEntryEvaluatorContext;
import com.cyrilia.trilogy.common.antlr.TrilogyParser.ConditionalEntryEvaluatorExpressionContext;
import com.cyrilia.trilogy.common.antlr.TrilogyParser.EntryEvaluatorConstantExpressionContext;
import com.cyrilia.trilogy.common.antlr.TrilogyParser.EntryEvaluatorExpressionContext;
import com.cyrilia.trilogy.common.antlr.TrilogyParser.MacroTrainPathEntryEvaluatorContext;
import com.cyrilia.trilogy.common.antlr.TrilogyParser.TrainEntryExpressionContext;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.TokenStream;
import org.antlr.v4.runtime.misc.ParseCancellationException;
import org.antlr.v4.runtime.tree.ParseTree;

public class MacroTrainPathEntryEvaluatorVisitor <
        T extends MacroTrain,
        E extends MacroTrainPathEntry> extends TrilogyBaseVisitor<Function<E, ? extends Comparable>> {

    /**
     * Type arguments are inferred, and a new visitor is built on every call.
     */
    public static Function<MacroTrainPathEntry, ? extends Comparable> parsePathEntryExpression(String expr) {
        return new MacroTrainPathEntryEvaluatorVisitor<>().doParse(expr);
    }

    protected Function<E, ? extends Comparable> doParse(String expr) {

        CharStream charStream = CharStreams.fromString(expr);
        Lexer lexer = new TrilogyLexer(charStream);
        TokenStream tokens = new CommonTokenStream(lexer);
        TrilogyParser parser = new TrilogyParser(tokens);

        // With this listener the first syntax error ends parsing with a ParseCancellationException
        // whose message reads "line L:C msg", so a bad expression never yields a partly built
        // function.
        parser.addErrorListener(new BaseErrorListener() {
            @Override
            public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line, int charPositionInLine, String msg, RecognitionException e) {
                throw new ParseCancellationException("line " + line + ":" + charPositionInLine + " " + msg);
            }
        });

        // macroTrainPathEntryEvaluator is the start rule, so accepting the tree dispatches to
        // visitMacroTrainPathEntryEvaluator below.
        ParseTree tree = parser.macroTrainPathEntryEvaluator();

        return tree.accept(this);

    }

     /**
     * Evaluator parser visitor.
     */
    @Override
    public Function<E, ? extends Comparable> visitMacroTrainPathEntryEvaluator(final MacroTrainPathEntryEvaluatorContext ctx) {

        // The lambda captures this list, and its order follows the order of the clauses in the
        // source text, which sets their priority.
        final List<Function<E, ? extends Comparable>> expressions = new ArrayList<>();

        // For each conditional expression, create an evaluator
        for (final ConditionalEntryEvaluatorContext entryEvaluatorContext: ctx.conditionalEntryEvaluator()) {

            // Each clause is visited by a new object from createEntryExpressionVisitor, so a
            // subclass that overrides that hook changes how every clause is built.
            expressions.add(entryEvaluatorContext.accept(createEntryExpressionVisitor()));

        }

        // Return the result of the first expression yielding a non-null value
        return entry -> {

            // Example: with clauses [guarded value 5, constant 10], an entry that fails the guard
            // gets null from the first clause and so receives 10. If every clause yields null the
            // result is null, and with zero clauses the result is always null.
            for (Function<E, ? extends Comparable> expression: expressions) {
                Comparable result = expression.apply(entry);
                if( result != null)
                    return result;
            }

            return null;

        };

    }

    /**
     * Hook for subclasses whose entries or trains need extra grammar handling.
     */
    protected TrilogyBaseVisitor<Function<E, ? extends Comparable>> createEntryExpressionVisitor() {
        return new EntryExpressionVisitor<>();
    }

    /**
     * We create a visitor that visits each expression and condition to create
     * an evaluator.
     */
    public static class EntryExpressionVisitor<
            T extends MacroTrain,
            E extends MacroTrainPathEntry> extends MacroTrainEvaluatorVisitor.EntryExpressionVisitor<T, E> {

        /**
         * Unwraps the inner entryEvaluator rule and builds it with this same visitor.
         */
        @Override
        public Function<E, ? extends Comparable> visitEntryEvaluatorExpression(EntryEvaluatorExpressionContext ctx) {

            return ctx.entryEvaluator().accept(this);

        }

        /**
         * Creates a conditional evaluator expression checking first if the entry
         * expression matches.
         */
        @Override
        public Function<E, ? extends Comparable> visitConditionalEntryEvaluatorExpression(final ConditionalEntryEvaluatorExpressionContext ctx) {

            // The evaluator and the predicate are built once, when the tree is visited, and are
            // then reused for every entry.
            final Function<E, ? extends Comparable> evaluator = ctx.entryEvaluator().accept(this);
            // The entry expression is compiled by the predicate visitor from
            // createEntryPredicateVisitor, which yields Boolean values that may be null.
            final Function<E, Boolean> entryPredicate = ctx.entryExpression().accept(createEntryPredicateVisitor());

            return entry -> {

                // Does the current entry satisfies the entry expression? Apply the
                // evaluator, else return null
                if (TRUE.equals(entryPredicate.apply(entry))) {
                    // TRUE.equals treats false and null alike, so only an explicit true lets the
                    // evaluator run. Any other outcome gives null, and the caller then moves on to
                    // the next clause.
                    return evaluator.apply(entry);
                }

                return null;

            };

        }

        @Override
        public Function<E, ? extends Comparable> visitEntryEvaluatorConstantExpression(EntryEvaluatorConstantExpressionContext ctx) {

            // The constant is parsed once. The returned function ignores the entry and hands back
            // that same object every time.
            final Comparable constant = ctx.constant().accept(new ConstantVisitor());

            return entry -> constant;

        }

        /**
         * Creates a conditional evaluator expression checking first if the entry
         * expression matches.
         */
        @Override
        public Function<E, ? extends Comparable> visitConditionalEntryEvaluatorConstantExpression(final ConditionalEntryEvaluatorConstantExpressionContext ctx) {

            // Like the guarded evaluator above, except that the value is the constant parsed here.
            final Comparable constant = ctx.constant().accept(new ConstantVisitor());
            final Function<E, Boolean> entryPredicate = ctx.entryExpression().accept(createEntryPredicateVisitor());

            return entry -> {

                if (TRUE.equals(entryPredicate.apply(entry))) {
                    return constant;
                }

                return null;

            };

        }

        /**
         * Expression depending on matching trains.
         */
        @Override
        public Function<E, Boolean> visitTrainEntryExpression(final TrainEntryExpressionContext ctx) {

            // We use the macro train visitor to get the train specific expressions
            final Function<T, Boolean> function = ctx.trainExpression().accept(createTrainExpressionVisitor());

            // If there is no specific requirement, return null
            if (function == null) {
                // When the train visitor returns null there is no train condition to test, so the
                // result is null for every entry, and the conditional visits above treat that as
                // no match.
                return (entry) -> null;
            }

            // Create a function that returns true or false depending on train
            // properties
            return (E entry) -> {

                // Through erasure the cast to T is unchecked, and the entry's macro train is
                // passed to the train function as it is.
                Boolean result = function.apply((T) entry.getMacroTrain());
                // The result passes through unchanged, so null, true and false are all kept for
                // the caller to tell apart.
                return result == null? null : result;

            };

        }

        /**
         * Hook for subclasses that need a train visitor knowing more train attributes.
         */
        protected MacroTrainPredicateVisitor.TrainExpressionVisitor<T, E> createTrainExpressionVisitor() {
            return new MacroTrainPredicateVisitor.TrainExpressionVisitor<>();
        }

    }

}
