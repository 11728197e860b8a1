/*
 * Builds comparators over actual train courses from expression text. It reuses the inherited
 * comparator machinery unchanged and swaps in the actual-course evaluator, so sort keys can read
 * attributes that exist only on actual courses.
 */
package com.cyrilia.trilogy.simulation.antlr;

import com.cyrilia.trilogy.common.antlr.TrilogyBaseVisitor;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.antlr.MacroTrainCourseComparatorVisitor;
import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;

import java.util.Comparator;
import java.util.function.Function;

public class MacroActualTrainCourseComparatorVisitor<T extends MacroActualTrainCourse, E extends MacroTrainActualPathEntry> extends MacroTrainCourseComparatorVisitor<T, E> {

  /**
   * A new visitor is created per call, and the inherited doParse turns the text into a Comparator.
   */
  public static Comparator<MacroActualTrainCourse> parseActualCourseComparator(String expr) {
    return new MacroActualTrainCourseComparatorVisitor<>().doParse(expr);
  }

  @Override
  protected MacroActualTrainCourseComparatorVisitor.TrainExpressionVisitor<T, E> createComparatorVisitor() {
    return new MacroActualTrainCourseComparatorVisitor.TrainExpressionVisitor<T, E>();
  }

  @Override
  protected TrilogyBaseVisitor<Function<T, ? extends Comparable>> createEvaluatorVisitor() {
    return new MacroActualTrainCourseEvaluatorVisitor.TrainExpressionVisitor<T, E>();
  }

  /**
   * Adds nothing to its parent; it exists to carry the actual-course type bounds.
   */
  public static class TrainExpressionVisitor<T extends MacroTrainCourse, E extends MacroTrainPathEntry>
          extends MacroTrainCourseComparatorVisitor.TrainExpressionVisitor<T, E> {

  }

}
