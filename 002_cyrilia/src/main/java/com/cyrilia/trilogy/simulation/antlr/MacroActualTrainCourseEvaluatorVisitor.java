/*
 * Compiles evaluator expressions into functions that compute a Comparable value from an actual
 * train course. The outer class reuses the inherited parse flow and replaces only the train-level
 * visitor. The three nested visitors, for train, path entry and path section, each override
 * factory methods so that every sub-expression they meet is handed to the matching actual-course
 * predicate or attribute visitor instead of the planned-course one. Train expressions also read
 * entries from the actual path and expose the current trainset.
 */
package com.cyrilia.trilogy.simulation.antlr;

import com.cyrilia.trilogy.common.antlr.TrilogyBaseVisitor;
import com.cyrilia.trilogy.common.antlr.TrilogyParser;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathSection;
import com.cyrilia.trilogy.macro.train.antlr.MacroTrainCourseEvaluatorVisitor;
import com.cyrilia.trilogy.macro.train.antlr.MacroTrainEvaluatorVisitor;
import com.cyrilia.trilogy.rollingstock.model.Trainset;
import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;

import java.util.function.Function;

public class MacroActualTrainCourseEvaluatorVisitor<T extends MacroActualTrainCourse, E extends MacroTrainActualPathEntry> extends MacroTrainCourseEvaluatorVisitor<T, E> {

  public static Function<MacroActualTrainCourse, ? extends Comparable> parseActualTrainCourseExpression(String expr) {
    // A fresh visitor is built per call, so no parse state is shared between expressions.
    return new MacroActualTrainCourseEvaluatorVisitor<>().doParse(expr);
  }

  @Override
  protected TrilogyBaseVisitor<Function<T, ? extends Comparable>> createTrainEvaluatorVisitor() {
    return new MacroActualTrainCourseEvaluatorVisitor.TrainExpressionVisitor<>();
  }

  /**
   * Walks train-level expressions; the inherited logic calls the factory methods below whenever it
   * needs a nested visitor.
   */
  public static class TrainExpressionVisitor<T extends MacroActualTrainCourse, E extends MacroTrainActualPathEntry>
          extends MacroTrainCourseEvaluatorVisitor.TrainExpressionVisitor<T, E> {

    @Override
    protected Iterable<E> getEntries(T train) {
      // Entries come from the actual path, not the planned one. The raw double cast only retypes
      // the iterable; it relies on the actual path holding entries of type E and checks nothing at
      // runtime.
      return (Iterable<E>) (Iterable) train.getActualPath().getEntries();
    }

    @Override
    protected TrilogyBaseVisitor<Function<T, Boolean>> createTrainPredicateVisitor() {
      return new MacroActualTrainCoursePredicateVisitor.TrainExpressionVisitor<>();
    }

    @Override
    protected MacroActualTrainCoursePredicateVisitor.IntegerTrainAttributeVisitor<T> createIntegerTrainAttributeVisitor() {
      return new MacroActualTrainCoursePredicateVisitor.IntegerTrainAttributeVisitor<>();
    }

    @Override
    protected MacroActualTrainCoursePredicateVisitor.StringTrainAttributeVisitor<T> createStringTrainAttributeVisitor() {
      return new MacroActualTrainCoursePredicateVisitor.StringTrainAttributeVisitor<>();
    }

    @Override
    protected MacroActualTrainCoursePredicateVisitor.BooleanTrainAttributeVisitor<T> createBooleanTrainAttributeVisitor() {
      return new MacroActualTrainCoursePredicateVisitor.BooleanTrainAttributeVisitor<>();
    }

    @Override
    protected MacroActualTrainCourseEvaluatorVisitor.EntryExpressionVisitor<T, E> createEntryExpressionVisitor() {
      return new MacroActualTrainCourseEvaluatorVisitor.EntryExpressionVisitor<>();
    }

    @Override
    protected MacroActualTrainCourseEvaluatorVisitor.SectionExpressionVisitor<T, E> createSectionExpressionVisitor() {
      return new MacroActualTrainCourseEvaluatorVisitor.SectionExpressionVisitor<>();
    }

    @Override
    public Function<T, ? extends Comparable> visitTrainEvaluatorExpression(TrilogyParser.TrainEvaluatorExpressionContext ctx) {
      return ctx.trainEvaluator().accept(new MacroActualTrainCourseEvaluatorVisitor.TrainExpressionVisitor<>());
    }

    @Override
    public Function<T, ? extends Comparable> visitCurrentTrainsetActualTrainCourseValue(TrilogyParser.CurrentTrainsetActualTrainCourseValueContext ctx) {
      Function<Trainset, ? extends Comparable> attribute = ctx.expr.accept(new MacroTrainEvaluatorVisitor.TrainsetExpressionVisitor());
      return train -> {
        Trainset trainset = train.getCurrentTrainset();
        // A train with no current trainset yields null rather than failing; callers that keep only
        // numbers will drop it.
        if (trainset == null) {
          return null;
        }
        return attribute.apply(trainset);
      };
    }

  }

  /**
   * Handles entry-level sub-expressions, routing attribute and predicate parts to their
   * actual-course counterparts.
   */
  public static class EntryExpressionVisitor<T extends MacroActualTrainCourse, E extends MacroTrainActualPathEntry>
          extends MacroTrainCourseEvaluatorVisitor.EntryExpressionVisitor<T, E> {

    @Override
    protected MacroActualTrainCoursePredicateVisitor.IntegerEntryAttributeVisitor<T, E> createIntegerEntryAttributeVisitor() {
      return new MacroActualTrainCoursePredicateVisitor.IntegerEntryAttributeVisitor<>();
    }

    @Override
    protected MacroActualTrainCoursePredicateVisitor.DecimalEntryAttributeVisitor<T, E> createDecimalEntryAttributeVisitor() {
      return new MacroActualTrainCoursePredicateVisitor.DecimalEntryAttributeVisitor<>();
    }

    @Override
    protected MacroActualTrainCoursePredicateVisitor.StringEntryAttributeVisitor<T, E> createStringEntryAttributeVisitor() {
      return new MacroActualTrainCoursePredicateVisitor.StringEntryAttributeVisitor<>();
    }

    @Override
    protected MacroActualTrainCoursePredicateVisitor.BooleanEntryAttributeVisitor<T, E> createBooleanEntryAttributeVisitor() {
      return new MacroActualTrainCoursePredicateVisitor.BooleanEntryAttributeVisitor<>();
    }

    @Override
    protected TrilogyBaseVisitor<Function<E, Boolean>> createEntryPredicateVisitor() {
      return new MacroActualTrainCoursePredicateVisitor.EntryExpressionVisitor<>();
    }

    @Override
    protected MacroActualTrainCourseEvaluatorVisitor.SectionExpressionVisitor<T, E> createSectionExpressionVisitor() {
      return new MacroActualTrainCourseEvaluatorVisitor.SectionExpressionVisitor<>();
    }

  }

  /**
   * Supplies the integer, string and boolean attribute visitors that section expressions need over
   * sections of actual entries.
   */
  public static class SectionExpressionVisitor<T extends MacroActualTrainCourse, E extends MacroTrainActualPathEntry>
          extends MacroTrainCourseEvaluatorVisitor.SectionExpressionVisitor<T, E> {

    @Override
    protected TrilogyBaseVisitor<Function<MacroTrainPathSection<E>, Integer>> createIntegerSectionAttributeVisitor() {
      return new MacroActualTrainCoursePredicateVisitor.IntegerSectionAttributeVisitor<>();
    }

    @Override
    protected TrilogyBaseVisitor<Function<MacroTrainPathSection<E>, String>> createStringSectionAttributeVisitor() {
      return new MacroActualTrainCoursePredicateVisitor.StringSectionAttributeVisitor<>();
    }

    @Override
    protected TrilogyBaseVisitor<Function<MacroTrainPathSection<E>, Boolean>> createBooleanSectionAttributeVisitor() {
      return new MacroActualTrainCoursePredicateVisitor.BooleanSectionAttributeVisitor<>();
    }

  }

}
