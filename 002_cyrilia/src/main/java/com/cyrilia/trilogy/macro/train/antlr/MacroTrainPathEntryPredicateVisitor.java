/*
 * Turns a text expression into a Predicate on macro train path entries. doParse parses the string
 * with the start rule macroTrainPathEntryPredicate and stops at the first syntax error. It then
 * visits the tree with this visitor, which handles two alternatives. A general entry expression is
 * compiled by MacroTrainPredicateVisitor.EntryExpressionVisitor, and a list of station names
 * matches entries by station code or by code and index. parseEntryPredicate wraps the result in
 * PredicateExpr together with the source text.
 */
package com.cyrilia.trilogy.macro.train.antlr;

import static java.lang.Boolean.TRUE;

import com.cyrilia.trilogy.common.antlr.ListVisitor;
import com.cyrilia.trilogy.common.antlr.PredicateExpr;
import com.cyrilia.trilogy.common.antlr.TrilogyBaseVisitor;
import com.cyrilia.trilogy.common.antlr.TrilogyLexer;
import com.cyrilia.trilogy.common.antlr.TrilogyParser;
import com.cyrilia.trilogy.common.antlr.TrilogyParser.EntryPredicateExpressionContext;
import com.cyrilia.trilogy.common.antlr.TrilogyParser.StationNameListExpressionContext;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

/**
 * A visitor for matching macro train path entries with given expressions.
 */
public class MacroTrainPathEntryPredicateVisitor <E extends MacroTrainPathEntry, T extends MacroTrain> extends TrilogyBaseVisitor<Predicate<E>> {

    /**
     * The expression text is kept with the predicate in PredicateExpr.
     */
    public static Predicate<MacroTrainPathEntry> parseEntryPredicate(String expr) {
        return new PredicateExpr<>(new MacroTrainPathEntryPredicateVisitor<>().doParse(expr), expr);
    }

    protected Predicate<E> doParse(String expr) {

        CharStream charStream = CharStreams.fromString(expr);
        Lexer lexer = new TrilogyLexer(charStream);
        TokenStream tokens = new CommonTokenStream(lexer);
        TrilogyParser parser = new TrilogyParser(tokens);

        // A syntax error throws ParseCancellationException with "line L:C msg" instead of letting
        // ANTLR recover and go on.
        parser.addErrorListener(new BaseErrorListener() {
            @Override
            public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line, int charPositionInLine, String msg, RecognitionException e) {
                throw new ParseCancellationException("line " + line + ":" + charPositionInLine + " " + msg);
            }
        });

        ParseTree tree = parser.macroTrainPathEntryPredicate();

        return tree.accept(this);

    }

    @Override
    public Predicate<E> visitEntryPredicateExpression(EntryPredicateExpressionContext ctx) {

        // The entry function is built once and captured. Its Boolean result may be null.
        final Function<E, Boolean> function = ctx.entryExpression().accept(createEntryExpressionVisitor());

        // The predicate returns true only if the expression evaluates
        // to true, and false otherwise (including null)
        return t -> TRUE.equals(function.apply(t));

    }

    @Override
    public Predicate<E> visitStationNameListExpression(StationNameListExpressionContext ctx) {

        // The pattern is compiled once per list and shared by all of its values. Because ".+" is
        // greedy, "A#1#2" splits into the code "A#1" and the index 2.
        final Collection<String> values = ctx.listValue().accept(new ListVisitor());
        final Pattern codeAndIndexPattern = Pattern.compile("^(.+)#([0-9]+)$");
        final Collection<Predicate<E>> predicates = new ArrayList<>(values.size());

        for (String value: values) {

            Matcher matcher = codeAndIndexPattern.matcher(value);

            if (matcher.matches()) {

                // If the name has the form station#index, we separate the parts; otherwise, only the station code is matched
                final String stationCode = matcher.group(1);
                // The index is parsed when the expression is parsed. A run of digits beyond the
                // int range makes parseInt throw NumberFormatException there.
                final int stationIndex = Integer.parseInt(matcher.group(2));

                // Example: "ABC#2" matches only entries whose code is "ABC" and whose station
                // index is 2.
                predicates.add(entry -> entry.getStationCode().equals(stationCode) && entry.getStationIndex() == stationIndex);

            }
            else {
                // A value without a numeric "#index" suffix, such as "ABC" or "ABC#x", is compared
                // whole against the station code.
                predicates.add(entry -> entry.getStationCode().equals(value) );
            }

        }

        // Any single match is enough, and the loop returns at the first predicate that holds. An
        // empty list gives a predicate that is false for every entry.
        return entry -> {

            for (Predicate<E> predicate: predicates) {

                if (predicate.test(entry))
                    return true;

            }

            return false;

        };

    }

    /**
     * Hook that lets subclasses supply an entry visitor for other entry or train types.
     */
    protected MacroTrainPredicateVisitor.EntryExpressionVisitor<T, E> createEntryExpressionVisitor() {
        return new MacroTrainPredicateVisitor.EntryExpressionVisitor<>();
    }

}
