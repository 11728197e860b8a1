/*
 * Parses a time text with the generated Trilogy lexer and parser, starting at the
 * deterministicTimeSpecification rule, and turns the tree into an Integer by visiting it. Only the
 * single-value form is handled here, and its value part is converted by TimeVisitor.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import com.cyrilia.trilogy.common.antlr.TimeVisitor;
import com.cyrilia.trilogy.common.antlr.TrilogyBaseVisitor;
import com.cyrilia.trilogy.common.antlr.TrilogyLexer;
import com.cyrilia.trilogy.common.antlr.TrilogyParser;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.misc.ParseCancellationException;

/**
 * Turns a textual deterministic time into its value, in the unit that TimeVisitor yields.
 */
public class DeterministicTimeSpecificationVisitor extends TrilogyBaseVisitor<Integer> {

    /**
     * Builds a new lexer and parser on each call, so calls share no parser state.
     */
    public static Integer parse(String expr) {
        TrilogyParser parser = new TrilogyParser(new CommonTokenStream(new TrilogyLexer(CharStreams.fromString(expr))));
        // Any syntax error aborts parsing with ParseCancellationException carrying the line and
        // column.
        parser.addErrorListener(new BaseErrorListener() {
            @Override
            public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line,
                    int charPositionInLine, String msg, RecognitionException e) {
                throw new ParseCancellationException("line " + line + ":" + charPositionInLine + " " + msg);
            }
        });
        return parser.deterministicTimeSpecification().accept(new DeterministicTimeSpecificationVisitor());
    }

    /**
     * Only this alternative is overridden; any other alternative of the rule gets the base
     * visitor's default result.
     */
    @Override
    public Integer visitSingleValueDeterministicTimeSpecification(TrilogyParser.SingleValueDeterministicTimeSpecificationContext ctx) {
        // Converts the labelled value subtree with a new TimeVisitor.
        return ctx.value.accept(new TimeVisitor());
    }

}
