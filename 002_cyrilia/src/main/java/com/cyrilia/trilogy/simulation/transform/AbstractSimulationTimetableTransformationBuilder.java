package com.cyrilia.trilogy.simulation.transform;

import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseExpressionMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatchers;
import com.cyrilia.trilogy.rollingstock.model.TrainsetExpressionMatcher;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * Abstract builder for specializations of {@link SimulationTimetableTransformation}s.
 *
 * @param <T> type of the built object
 */
public abstract class AbstractSimulationTimetableTransformationBuilder<T> {
    
  /**
   * Lists start empty and only grow; build() passes null instead of an empty list, so subclasses
   * see "no matcher of this kind" as null.
   */
  private final List<MacroTrainCourseMatcher> trainMatchers = new ArrayList<>();
  private final List<MacroTrainPathEntryMatcher> pathEntryMatchers = new ArrayList<>();
  private final List<TrainsetMatcher> trainsetMatchers = new ArrayList<>();

  /**
   * Adds a train matcher.
   *
   * @param trainMatcher train matcher
   * @return this builder
   */
  public AbstractSimulationTimetableTransformationBuilder<T> withTrainMatcher(MacroTrainCourseMatcher trainMatcher) {
    trainMatchers.add(trainMatcher);
    return this;
  }

  /**
   * Adds train matchers.
   *
   * @param trainMatchers train matchers
   * @return this builder
   */
  public AbstractSimulationTimetableTransformationBuilder<T> withTrainMatchers(MacroTrainCourseMatcher... trainMatchers) {
    // Each element is added as is; a null element in the varargs ends up in the list unchecked.
    for (MacroTrainCourseMatcher trainMatcher : trainMatchers) {
      this.trainMatchers.add(trainMatcher);
    }

    return this;
  }

  /**
   * Adds a train matcher from its expression.
   *
   * @param expression train matcher expression
   * @return this builder
   */
  public AbstractSimulationTimetableTransformationBuilder<T> withTrainMatcher(String expression) {
    // The expression is passed to MacroTrainCourseExpressionMatcher at call time, so it is
    // evaluated when the matcher is added rather than at build().
    trainMatchers.add(new MacroTrainCourseExpressionMatcher(expression));
    return this;
  }

  /**
   * Adds train matchers from their expressions.
   *
   * @param expressions train matcher expressions
   * @return this builder
   */
  public AbstractSimulationTimetableTransformationBuilder<T> withTrainMatchers(String... expressions) {
    for (String expression : expressions) {
      trainMatchers.add(new MacroTrainCourseExpressionMatcher(expression));
    }

    return this;
  }

  /**
   * Adds train matchers from train numbers.
   *
   * @param trainNumbers train numbers
   * @return this builder
   */
  public AbstractSimulationTimetableTransformationBuilder<T> withTrainNumbers(String... trainNumbers) {
    for (String trainNumber : trainNumbers) {
      // Each number becomes its own matcher, e.g. withTrainNumbers("100", "200") adds two entries.
      trainMatchers.add(new TrainNumberMatcher(trainNumber));
    }

    return this;
  }

  /**
   * Adds a macro train path entry matcher.
   *
   * @param pathEntryMatcher path entry matcher
   * @return this builder
   */
  public AbstractSimulationTimetableTransformationBuilder<T> withEntryMatcher(MacroTrainPathEntryMatcher pathEntryMatcher) {
    pathEntryMatchers.add(pathEntryMatcher);
    return this;
  }

  /**
   * Adds macro train path entry matchers.
   *
   * @param pathEntryMatchers path entry matchers
   * @return this builder
   */
  public AbstractSimulationTimetableTransformationBuilder<T> withEntryMatchers(MacroTrainPathEntryMatcher... pathEntryMatchers) {
    for (MacroTrainPathEntryMatcher pathEntryMatcher : pathEntryMatchers) {
      this.pathEntryMatchers.add(pathEntryMatcher);
    }

    return this;
  }

  /**
   * Adds a macro train path entry matcher from its expression.
   *
   * @param expression path entry matcher expression
   * @return this builder
   */
  public AbstractSimulationTimetableTransformationBuilder<T> withEntryMatcher(String expression) {
    pathEntryMatchers.add(MacroTrainPathEntryMatchers.expression(expression));
    return this;
  }

  /**
   * Adds a trainset matcher.
   *
   * @param trainsetMatcher trainset matcher
   * @return this builder
   */
  public AbstractSimulationTimetableTransformationBuilder<T> withTrainsetMatcher(TrainsetMatcher trainsetMatcher) {
    trainsetMatchers.add(trainsetMatcher);
    return this;
  }

  /**
   * Adds trainset matchers.
   *
   * @param trainsetMatchers trainset matchers
   * @return this builder
   */
  public AbstractSimulationTimetableTransformationBuilder<T> withTrainsetMatcher(TrainsetMatcher... trainsetMatchers) {
    for (TrainsetMatcher trainsetMatcher : trainsetMatchers) {
      this.trainsetMatchers.add(trainsetMatcher);
    }

    return this;
  }

  /**
   * Adds a trainset matcher from its expression.
   *
   * @param expression trainset matcher expression
   * @return this builder
   */
  public AbstractSimulationTimetableTransformationBuilder<T> withTrainsetMatcher(String expression) {
    trainsetMatchers.add(new TrainsetExpressionMatcher(expression));
    return this;
  }

  /**
   * @return built object
   */
  public final T build() {
    // Empty lists become null, e.g. when no trainset matcher was added the third argument is null.
    // The live lists are passed, so later with* calls on this builder would also change what an
    // earlier result was given.
    return build(emptyToNull(trainMatchers), emptyToNull(pathEntryMatchers), emptyToNull(trainsetMatchers));
  }

  /**
   * Subclass implementation of {@link #build()}.
   *
   * @param trainMatchers     train matchers
   * @param pathEntryMatchers path entry matchers
   * @param trainsetMatchers  trainset matchers
   * @return built object
   */
  protected abstract T build(
    List<MacroTrainCourseMatcher> trainMatchers,
    List<MacroTrainPathEntryMatcher> pathEntryMatchers,
    List<TrainsetMatcher> trainsetMatchers
  );

  /**
   * Raw Collection bound keeps the argument's own type; null and empty both map to null.
   */
  private static <T extends Collection> T emptyToNull(T collection) {
    return collection == null || collection.isEmpty() ? null : collection;
  }

  /**
   * Matches a course whose train number equals the given one exactly; equals and hashCode follow
   * the number so duplicates compare equal.
   */
  private static class TrainNumberMatcher implements MacroTrainCourseMatcher {

    private final String trainNumber;

    public TrainNumberMatcher(String trainNumber) {
      this.trainNumber = trainNumber;
    }

    @Override
    public boolean test(MacroTrainCourse t) {
      // Called on the course's number, so a course with a null train number throws; a null matcher
      // number simply never matches.
      return t.getTrainNumber().equals(trainNumber);
    }

    @Override
    public int hashCode() {
      return Objects.hash(trainNumber);
    }

    @Override
    public boolean equals(Object obj) {
      if (obj instanceof TrainNumberMatcher) {
        TrainNumberMatcher other = (TrainNumberMatcher) obj;
        return Objects.equals(trainNumber, other.trainNumber);
      }

      return false;
    }

    @Override
    public String toString() {
      return String.format("Train number = %s", trainNumber);
    }

  }

}
