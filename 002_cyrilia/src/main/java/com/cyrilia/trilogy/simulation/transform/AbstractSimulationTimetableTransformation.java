package com.cyrilia.trilogy.simulation.transform;

import com.google.common.base.Objects;
import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainPath;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.performances.Performances;
import com.cyrilia.trilogy.simulation.MacroTrainCoursesConnection;
import com.cyrilia.trilogy.simulation.MacroTrainCoursesDispatchingRule;
import com.cyrilia.trilogy.simulation.MacroTrainCoursesTimetableConstraint;
import com.cyrilia.trilogy.simulation.MutableSimulationTimetable;
import com.cyrilia.trilogy.simulation.SimulationTimetable;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.openide.util.Lookup;

/**
 * Abstract implementation of {@link SimulationTimetableTransformation}.
 * <p>
 * This class has default implementations of the {@code matches} and {@code doTransform} methods that are no-ops. This
 * way, each specialization of this class does not have to explicitly override all the methods, but only the ones it
 * makes sense to override.
 * <p>
 * Transformation provided by this class consists in transforming the course, the performances and the path of each
 * train.
 */
public abstract class AbstractSimulationTimetableTransformation
  extends ComposableSimulationTimetableTransformation
  implements SimulationTimetableTransformation {

  /**
   * Applies the transformation.
   * <p>
   * A new simulation timetable is created iff there is at least one matching course, connection, dispatching rule or timetable
   * constraint; otherwise, the original simulation timetable is returned.
   */
  @Override
  public final SimulationTimetable transform(SimulationTimetable originalTimetable) {
    // If no matches, return the original timetable
    if (!Iterables.any(originalTimetable.getCourses(), originalCourse -> matches(originalCourse, originalTimetable))
      && !Iterables.any(originalTimetable.getCoursesConnections(), originalConnection -> matches(originalConnection, originalTimetable))
      && !Iterables.any(originalTimetable.getCoursesDispatchingRules(), originalDispatchingRule -> matches(originalDispatchingRule, originalTimetable))
      && !Iterables.any(originalTimetable.getCoursesTimetableConstraints(), originalTimetableConstraint -> matches(originalTimetableConstraint, originalTimetable))) {
      // Every matches overload is evaluated here before any copying, so with the no-op defaults
      // nothing matches and the caller gets back the very same instance, not a copy.
      return originalTimetable;
    }

    // Starts from an empty mutable timetable; courses must be added before connections,
    // dispatching rules and constraints, because those are rebuilt against newTimetable and look
    // up its courses by train number.
    MutableSimulationTimetable newTimetable = originalTimetable.toEmptyMutable();

    // Map for the train numbers, which may have been transformed by the applied transformation
    // This is needed because the transformation may have applied to only some entries, and therefore other objects
    // (connections, dispatching rule, timetable constraints) must have their train numbers transformed
    Map<String, String> trainNumberMapping = new HashMap<>();

    // Transform courses
    for (MacroTrainCourse originalCourse : originalTimetable.getCourses()) {
      // Check for matches
      MacroTrainCourse newCourse = originalCourse;
      // Only matched courses go through the transformation chain; unmatched ones still reach the
      // new timetable below.
      if (matches(originalCourse, originalTimetable)) {
        newCourse = transformTrainCourse(originalCourse, originalTimetable);
      }

      // Reference equality: when nothing changed, ensureNew is called so the new timetable still
      // receives a course produced by the course itself rather than this same reference. Only a
      // changed instance can carry a renumbered train.
      if (newCourse == originalCourse) {
        newCourse = newCourse.ensureNew();
      } else if (!Objects.equal(originalCourse.getTrainNumber(), newCourse.getTrainNumber())) {
        // Records renames only, e.g. "1234" becoming "1234B"; unchanged numbers stay out of the
        // map and fall through to identity in trainNumberMapper.
        trainNumberMapping.put(originalCourse.getTrainNumber(), newCourse.getTrainNumber());
      }

      // Every original course yields exactly one course in the new timetable, matched or not.
      newTimetable.addCourse(newCourse);
    }

    // Numbers absent from the map map to themselves, so connections between unmatched trains keep
    // their train numbers.
    Function<String, String> trainNumberMapper = s -> trainNumberMapping.getOrDefault(s, s);

    // Transform connections
    for (MacroTrainCoursesConnection originalConnection : originalTimetable.getCoursesConnections()) {
      // createForNewTimetable may return empty, in which case the connection is dropped. matches
      // is tested on the original connection, but doTransform receives the copy already bound to
      // newTimetable with renamed train numbers.
      originalConnection.createForNewTimetable(newTimetable, trainNumberMapper).map(newConnection ->
        matches(originalConnection, originalTimetable) ? doTransform(newConnection, originalTimetable) : newConnection
      ).ifPresent(newTimetable::addConnection);
    }

    // Transform dispatching rules
    for (MacroTrainCoursesDispatchingRule originalDispatchingRule : originalTimetable.getCoursesDispatchingRules()) {
      // Same pattern as connections: empty drops the rule, and matching uses the original while
      // the transform applies to the rebuilt copy.
      originalDispatchingRule.createForNewTimetable(newTimetable, trainNumberMapper).map(newDispatchingRule ->
        matches(originalDispatchingRule, originalTimetable) ? doTransform(newDispatchingRule, originalTimetable) : newDispatchingRule
      ).ifPresent(newTimetable::addDispatchingRule);
    }

    // Transform timetable constraints
    for (MacroTrainCoursesTimetableConstraint originalTimetableConstraint : originalTimetable.getCoursesTimetableConstraints()) {
      // Same pattern again for timetable constraints; an empty result means the constraint is not
      // added.
      originalTimetableConstraint.createForNewTimetable(newTimetable, trainNumberMapper).map(newTimetableConstraint ->
        matches(originalTimetableConstraint, originalTimetable) ? doTransform(newTimetableConstraint, originalTimetable) : newTimetableConstraint
      ).ifPresent(newTimetable::addTimetableConstraint);
    }

    return newTimetable;
  }

  /**
   * Whether the provided {@link MacroTrainCourse macro train course} is matched.
   *
   * @param course                   course to match
   * @param originalSimulationTimetable original simulation timetable
   * @return {@code true} iff {@code course} is matched
   */
  @Override
  protected boolean matches(MacroTrainCourse course, SimulationTimetable originalSimulationTimetable) {
    // Default matches nothing, so a subclass overriding only doTransform for courses would never
    // see it called.
    return false;
  }

  /**
   * Whether the provided {@link MacroTrainPathEntry macro train path entry} is matched.
   *
   * @param entry                    path entry to match
   * @param originalSimulationTimetable original simulation timetable
   * @return {@code true} iff {@code entry} is matched
   */
  @Override
  protected boolean matches(MacroTrainPathEntry entry, SimulationTimetable originalSimulationTimetable) {
    // With this default, the per-entry pass in transformTrainCourse is skipped entirely.
    return false;
  }

  /**
   * Transforms the provided {@link MacroTrainCourse course}.
   * <p>
   * The returned course is not required to be new.
   *
   * @param course                   course to transform
   * @param originalSimulationTimetable original simulation timetable
   * @return transformed course
   */
  @Override
  protected MacroTrainCourse doTransform(MacroTrainCourse course, SimulationTimetable originalSimulationTimetable) {
    return course;
  }

  /**
   * Transforms the provided {@link Performances performances}.
   * <p>
   * The returned performance are not required to be new.
   *
   * @param performances             performances to transform
   * @param originalCourse           course from which performances are taken
   * @param originalSimulationTimetable original simulation timetable
   * @return transformed performances
   */
  @Override
  protected Performances doTransform(Performances performances, MacroTrainCourse originalCourse, SimulationTimetable originalSimulationTimetable) {
    return performances;
  }

  /**
   * Transforms the provided {@link MacroTrainPath path}.
   *
   * @param path                     path to transform
   * @return transformed path
   */
  @Override
  protected MacroTrainPath doTransform(MacroTrainPath path, MacroTrainCourse originalCourse, SimulationTimetable originalSimulationTimetable) {
    return path;
  }

  /**
   * Transforms the provided {@link MacroTrainPathEntry path entry}.
   * <p>
   * The returned path entry is not required to be new.
   *
   * @param entry                    path entry to transform
   * @param originalCourse           course from which path entry is taken
   * @param originalSimulationTimetable original simulation timetable
   * @return transformed path entry
   */
  @Override
  protected MacroTrainPathEntry doTransform(MacroTrainPathEntry entry, MacroTrainCourse originalCourse, SimulationTimetable originalSimulationTimetable) {
    return entry;
  }

  /**
   * Whether the provided {@link MacroTrainCoursesConnection connection between train courses} is matched.
   *
   * @param connection               connection to match
   * @param originalSimulationTimetable original simulation timetable
   * @return {@code true} iff {@code connection} is matched
   */
  @Override
  protected boolean matches(MacroTrainCoursesConnection connection, SimulationTimetable originalSimulationTimetable) {
    return false;
  }

  /**
   * Whether the provided {@link MacroTrainCoursesDispatchingRule dispatching rule between train courses} is matched.
   *
   * @param dispatchingRule          dispatching rule to match
   * @param originalSimulationTimetable original simulation timetable
   * @return {@code true} iff {@code dispatchingRule} is matched
   */
  @Override
  protected boolean matches(MacroTrainCoursesDispatchingRule dispatchingRule, SimulationTimetable originalSimulationTimetable) {
    return false;
  }

  /**
   * Whether the provided {@link MacroTrainCoursesTimetableConstraint timetable constraint between train courses} is matched.
   *
   * @param timetableConstraint      timetable constraint to match
   * @param originalSimulationTimetable original simulation timetable
   * @return {@code true} iff {@code timetableConstraint} is matched
   */
  @Override
  protected boolean matches(MacroTrainCoursesTimetableConstraint timetableConstraint, SimulationTimetable originalSimulationTimetable) {
    return false;
  }

  /**
   * Transforms the provided {@link MacroTrainCoursesConnection connection between train courses}.
   *
   * @param connection               connection to transform
   * @param originalSimulationTimetable original simulation timetable
   * @return transformed connection
   */
  @Override
  protected MacroTrainCoursesConnection doTransform(MacroTrainCoursesConnection connection, SimulationTimetable originalSimulationTimetable) {
    return connection;
  }

  /**
   * Transforms the provided {@link MacroTrainCoursesDispatchingRule dispatching rule between train courses}.
   *
   * @param dispatchingRule          dispatching rule to transform
   * @param originalSimulationTimetable original simulation timetable
   * @return transformed dispatching rule
   */
  @Override
  protected MacroTrainCoursesDispatchingRule doTransform(MacroTrainCoursesDispatchingRule dispatchingRule, SimulationTimetable originalSimulationTimetable) {
    return dispatchingRule;
  }

  /**
   * Transforms the provided {@link MacroTrainCoursesTimetableConstraint timetable constraint between train courses}.
   *
   * @param timetableConstraint      timetable constraint to transform
   * @param originalSimulationTimetable original simulation timetable
   * @return transformed timetable constraint
   */
  @Override
  protected MacroTrainCoursesTimetableConstraint doTransform(MacroTrainCoursesTimetableConstraint timetableConstraint, SimulationTimetable originalSimulationTimetable) {
    return timetableConstraint;
  }

  /**
   * Order matters: the course is transformed first, then performances and path are taken from the
   * transformed course, while hooks still receive the original course for context.
   */
  private MacroTrainCourse transformTrainCourse(MacroTrainCourse originalCourse, SimulationTimetable originalTimetable) {
    MacroTrainCourse newCourse = doTransform(originalCourse, originalTimetable);
    // Identity of the returned object is significant: returning the same instance means
    // "unchanged" and avoids rebuilding the course.
    Performances newPerformances = doTransform(newCourse.getPerformances(), originalCourse, originalTimetable);
    // Transform the path
    MacroTrainPath newPath = doTransform(newCourse.getTrainPath(), originalCourse, originalTimetable);
    // Transform the path entries
    if (newPath.getEntries().stream().anyMatch(entry -> matches(entry, originalTimetable))) {
      // Only run when at least one entry matches, so an unmatched path keeps its identity and the
      // comparison below can return newCourse as is.
      newPath = newPath.transform(entry ->
        matches(entry, originalTimetable) ? doTransform(entry, originalCourse, originalTimetable) : entry
      );
    }

    // Chooses the narrowest rebuild; returning newCourse unchanged lets transform detect, by
    // reference, that the course was untouched.
    if (newPath == newCourse.getTrainPath() && newPerformances == newCourse.getPerformances()) {
      return newCourse;
    } else if (newPath == newCourse.getTrainPath()) {
      return newCourse.withPerformances(newPerformances);
    } else if (newPerformances == newCourse.getPerformances()) {
      return newCourse.withPath(newPath);
    } else {
      return newCourse.withPathAndPerformances(newPath, newPerformances);
    }
  }

  /**
   * @return this {@code AbstractSimulationTimetableTransformation}
   */
  @Override
  public AbstractSimulationTimetableTransformation forContext(Lookup context) {
    // This transformation holds no context-dependent state, so the same instance serves every
    // context.
    return this;
  }

}
