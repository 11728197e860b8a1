/*
 * Compiles a statistics expression into a function that reduces a collection of actual path
 * entries to one Double. Parsing stops on the first syntax error. The compiled function keeps the
 * entries that pass an optional entry filter, extracts one value per entry, keeps only numeric
 * values, converts each with an optional time unit, and applies a statistics operator. It mirrors
 * the train-course statistics evaluator but works on the macroTrainPathEntryStatisticsEvaluator
 * rule and on entry-level visitors.
 */
package com.cyrilia.trilogy.simulation.antlr;

import com.cyrilia.trilogy.common.antlr.StatisticsOperatorVisitor;
import com.cyrilia.trilogy.common.antlr.TimeUnitVisitor;
import com.cyrilia.trilogy.common.antlr.TrilogyBaseVisitor;
import com.cyrilia.trilogy.common.antlr.TrilogyLexer;
import com.cyrilia.trilogy.common.antlr.TrilogyParser;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;

import java.util.Collection;
import java.util.function.Function;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.TokenStream;
import org.antlr.v4.runtime.misc.ParseCancellationException;
import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

public class MacroTrainActualPathEntryStatisticsEvaluatorVisitor<T extends MacroActualTrainCourse, E extends MacroTrainActualPathEntry> extends TrilogyBaseVisitor<Function<Collection<E>, Double>> {

  public static Function<Collection<MacroTrainActualPathEntry>, Double> parseActualPathEntryExpression(String expr) {
    return new MacroTrainActualPathEntryStatisticsEvaluatorVisitor<>().doParse(expr);
  }

  /**
   * Builds a lexer, token stream and parser from the text and compiles it against the entry
   * statistics rule.
   */
  protected Function<Collection<E>, Double> doParse(String expr) {
    CharStream charStream = CharStreams.fromString(expr);
    TrilogyLexer lexer = new TrilogyLexer(charStream);
    TokenStream tokens = new CommonTokenStream(lexer);
    TrilogyParser parser = new TrilogyParser(tokens);
    parser.addErrorListener(new BaseErrorListener() {
      @Override
      public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line, int charPositionInLine, String msg, RecognitionException e) {
        // Throwing aborts the parse at the first syntax error, with the position given as "line
        // L:C".
        throw new ParseCancellationException("line " + line + ":" + charPositionInLine + " " + msg);
      }
    });
    return parser.macroTrainPathEntryStatisticsEvaluator().accept(this);
  }

  /**
   * Defaults used when the expression has no filter or no converter: accept every entry, and pass
   * each value through unchanged.
   */
  private static final Function<MacroTrainActualPathEntry, Boolean> TRUE = it -> true;
  private static final Function<Double, Double> UNIT = it -> it;

  @Override
  public Function<Collection<E>, Double> visitEntryStatisticsEvaluatorExpression(TrilogyParser.EntryStatisticsEvaluatorExpressionContext ctx) {
    Function<DescriptiveStatistics, Double> operator = ctx.op.accept(new StatisticsOperatorVisitor());

    Function<MacroTrainActualPathEntry, Boolean> entryPredicate = (ctx.filter == null) ? TRUE
            : ctx.filter.accept(new MacroActualTrainCoursePredicateVisitor.EntryExpressionVisitor<>());

    Function<Double, Double> converter = (ctx.converter == null) ? UNIT : ctx.converter.accept(new TimeUnitVisitor());

    // Entry values are extracted by the actual-course entry evaluator, so attributes that exist
    // only on actual entries can be used.
    Function<MacroTrainActualPathEntry, ? extends Comparable> valuesExtractor = ctx.value.accept(new MacroActualTrainCourseEvaluatorVisitor.EntryExpressionVisitor<>());

    // The parameter is named courses but holds path entries; fresh statistics are created per
    // call.
    return (Collection<E> courses) -> {
      DescriptiveStatistics descriptiveStatistics = new DescriptiveStatistics();

      courses
              .stream()
              .filter(entry -> Boolean.TRUE.equals(entryPredicate.apply(entry)))
              .map(valuesExtractor::apply)
              .filter(it -> it instanceof Number)
              .map(it -> ((Number) it).doubleValue())
              .map(converter)
              .forEach(it -> descriptiveStatistics.addValue(it));

      // With no values left the result is null rather than the operator's result on empty
      // statistics.
      return (descriptiveStatistics.getN() == 0) ? null : operator.apply(descriptiveStatistics);
    };
  }

}
