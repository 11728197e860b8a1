package com.cyrilia.trilogy.simulation;

import com.google.common.base.Preconditions;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.google.common.collect.MoreCollectors;
import com.google.common.collect.Streams;
import com.cyrilia.trilogy.macro.simarea.model.MacroSimulationArea;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainSchedule;
import com.cyrilia.trilogy.macro.train.OperatingPeriod;
import com.cyrilia.trilogy.simulation.settings.SimulationSettings;
import com.cyrilia.trilogy.simulation.settings.SimulationSettingsModel;
import com.cyrilia.trilogy.simulation.transform.SimulationTimetableTransformations;
import com.cyrilia.trilogy.timetable.Timetable;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import org.openide.util.Lookup;

/**
 * A timetable whose every train runs exactly one day.
 *
 * <H3>Implementation notes</H3>
 * <UL>
 * <LI>Concrete implementations should be immutable.
 * </UL>
 */
public interface SimulationTimetable extends Timetable {

    @Override
    SimulationTimetableIndex getTimetableIndex();

    /**
     * Returns an <I>ordered</I> sequence of non-disabled SimulationTrainSchedule.
     * <OL>
     * <LI>For timetable storing the universe of simulated trains, this just the collection of all trains
     *     that may actually run in the simulation.
     * <LI>For simulation timetables that just limit the simulation scope, this is a subset of getTrains(),
     *     omitting some trains (e.g., too far) and limiting some others (e.g., stopping before the
     *     end of the path).
     * </OL>
     */
    Iterable<MacroTrainCourse> getCourses();

    /**
     * Returns an <I>ordered</I> sequence of disabled SimulationTrainSchedule.
     * <OL>
     * <LI>For timetable storing the universe of simulated trains, this always return an empty collection.
     * <LI>For simulation timetables that just limit the simulation scope, this is a subset of getTrains(),
     *     containing the trains that were not simulated.
     * </OL>
     */
    Iterable<MacroTrainCourse> getDisabledCourses();

    /**
     * Returns a reference to the simulation area used to set trains scopes during the constructor.
     */
    default MacroSimulationArea getSimulationArea() {
        return getTimetableIndex().getSimulationArea();
    }

    default SimulationPeriod getSimulationPeriod() {
        return getTimetableIndex().getSimulationPeriod();
    }

    /**
     * @return the conditional connections between trains. Note that some connections in the parent timetable may
     * not be returned here for various reasons, such as the connecting entries not belonging to the simulation
     * scope.
     */
    Set<MacroTrainCoursesConnection> getCoursesConnections();

    /**
     * @return the conditional dispatching rules between trains. Note that some dispatching rules in the parent
     * timetable may not be returned here for various reasons, such as the connecting entries not belonging to the
     * simulation scope.
     */
    Set<MacroTrainCoursesDispatchingRule> getCoursesDispatchingRules();

    /**
     * @return the conditional timetable constraints between trains. Note that some timetable constraints in the parent
     * timetable may not be returned here for various reasons, such as the connecting entries not belonging to the
     * simulation scope.
     */
    Set<MacroTrainCoursesTimetableConstraint> getCoursesTimetableConstraints();

    /**
     * Returns a filtered view of the courses matching the given predicate.
     */
    default Iterable<? extends MacroTrainCourse> findAllCourses(Predicate<? super MacroTrainCourse> predicate) {
        // Wraps the caller's predicate in a lambda so a predicate typed on a supertype of
        // MacroTrainCourse fits the filter; the result is a live view, re-evaluated against
        // getCourses() on every iteration.
        return Iterables.filter(getCourses(), train -> predicate.test(train));
    }

    /**
     * Like {@link #findAllCourses}, but returns only the first matching course, if any.
     */
    default Optional<MacroTrainCourse> findCourse(Predicate<MacroTrainCourse> predicate) {
        // The course order from getCourses() decides which match wins; limit(1) keeps toOptional()
        // from throwing when several courses match.
        return Streams.stream(getCourses())
                .filter(predicate)
                .limit(1)
                .collect(MoreCollectors.toOptional());
    }

    @Override
    default Optional<MacroTrain> getTrainByKey(String trainNumber, String discriminator) {
        // Both key parts are compared with Objects.equals, so a null number or discriminator
        // matches only trains whose value is also null. The first match in getTrains() order wins.
        return Streams.stream(getTrains())
                .filter(train -> Objects.equals(trainNumber, train.getTrainNumber()))
                .filter(train -> Objects.equals(discriminator, train.getDiscriminator()))
                .limit(1)
                .collect(MoreCollectors.toOptional());
    }

    /**
     * Returns the train having the corresponding key, if any.
     *
     * This is a less generic case of {@link #getTrainByKey(String, String)}. Subclasses may optimize this
     * specific case.
     */
    default Optional<MacroTrainCourse> getCourseByKey(String trainNumber, String discriminator) {
        return Streams.stream(getCourses())
                .filter(train -> Objects.equals(trainNumber, train.getTrainNumber()))
                .filter(train -> Objects.equals(discriminator, train.getDiscriminator()))
                .limit(1)
                .collect(MoreCollectors.toOptional());
    }

    /**
     * Matches on the combined key only; no fallback to the train number.
     */
    default Optional<MacroTrainCourse> getCourseByKey(String key) {
        return Streams.stream(getCourses())
                .filter(train -> Objects.equals(key, train.getKey()))
                .limit(1)
                .collect(MoreCollectors.toOptional());
    }

    /**
     * A course matches when the argument equals either its key or its train number, so one string
     * can hit different courses by different fields; the first in course order is returned.
     */
    default Optional<MacroTrainCourse> getCourseByNumber(String keyOrTrainNumber) {
        return Streams.stream(getCourses())
                .filter(train -> Objects.equals(keyOrTrainNumber, train.getKey())
                        || Objects.equals(keyOrTrainNumber, train.getTrainNumber()))
                .limit(1)
                .collect(MoreCollectors.toOptional());
    }

    /**
     * Same match rule as getCourseByNumber, but lazily returns every match, for a train number
     * that yields one course per day.
     */
    default Iterable<MacroTrainCourse> getCoursesByNumber(String keyOrTrainNumber) {
        return FluentIterable.from(getCourses())
                             .filter(train -> Objects.equals(keyOrTrainNumber, train.getKey())
                                           || Objects.equals(keyOrTrainNumber, train.getTrainNumber()));
    }

    /**
     * Creates a new timetable where only trains matching the given predicate are stored.
     * The simulation period and index of the original timetable are reused.
     */
    @Override
    default SimulationTimetable filterTrains(Predicate<MacroTrain> p) {
        // Every course is a MacroTrain, so a train predicate can be passed on as a course
        // predicate; implementations without filterCourses therefore throw here too.
        return filterCourses(p);
    }

    /**
     * This is a less generic case of {@link #filterTrains(Predicate)}. Subclasses may optimize this
     * specific case.
     */
    default SimulationTimetable filterCourses(Predicate<? super MacroTrainCourse> p) {
        throw new UnsupportedOperationException("Filtering not supported by timetables of class "
                + getClass().getSimpleName());
    }

    default Optional<MacroTrainCourse> getMatchingCourse(MacroTrainCourse course) {
        return getCourseByNumberAndDate(course.getTrainNumber(), course.getScheduleDate());
    }

    default Optional<MacroTrainPathEntry> getMatchingEntry(MacroTrainPathEntry entry) {
        // Only entries whose train is a course carry the schedule date needed to find the matching
        // course; other entries are rejected with IllegalArgumentException.
        Preconditions.checkArgument(entry.getMacroTrain() instanceof MacroTrainCourse);
        MacroTrainCourse originalCourse = (MacroTrainCourse)entry.getMacroTrain();
        // The entry is located by its index in the matching course's path, so it is empty when
        // that path is shorter, e.g. after trimming to the simulation scope.
        return getMatchingCourse(originalCourse)
                .flatMap(course -> course.getTrainPath().tryGetEntry(entry.getIndex()));
    }

    default Optional<MacroTrainCourse> getCourseByNumberAndDate(String trainNumber, LocalDate scheduledDate) {
        // No limit(1): toOptional() throws IllegalArgumentException if two courses share number
        // and date, so that pair must be unique. getTrainNumber() and getScheduleDate() must not
        // be null here, unlike the key lookups.
        return Streams.stream(getCourses())
                .filter(train -> train.getTrainNumber().equals(trainNumber))
                .filter(train -> train.getScheduleDate().equals(scheduledDate))
                .collect(MoreCollectors.toOptional());
    }

    /**
     * Get the entry of the corresponding train on given date, if present.
     * Intended to be used to get the entry that corresponds to {@code entry} when there may be no
     * entry scheduled for the same train and date.
     * Note that reference entry may not have a valid schedule date.
     */
    default Optional<MacroTrainPathEntry> getMatchingEntry(MacroTrainPathEntry entry, LocalDate scheduledDate) {
        // Only the reference entry's train number is used, not its date, because that date may be
        // invalid; findAny() tolerates duplicates, unlike getCourseByNumberAndDate.
        MacroTrain originalTrain = entry.getMacroTrain();
        return Streams.stream(getCourses())
                .filter(train -> train.getTrainNumber().equals(originalTrain.getTrainNumber()))
                .filter(train -> train.getScheduleDate().equals(scheduledDate))
                .findAny()
                .flatMap(course -> course.getTrainPath().tryGetEntry(entry.getIndex()));
    }

    @Override
    default MutableSimulationTimetable toMutable() {
        throw new UnsupportedOperationException("Conversion to MutableTimetable not supported by timetables of class " + getClass().getSimpleName());
    }

    @Override
    default MutableSimulationTimetable toEmptyMutable() {
        throw new UnsupportedOperationException("Conversion to MutableTimetable not supported by timetables of class " + getClass().getSimpleName());
    }

    @Override
    default SimulationTimetable toImmutable() {
        // Implementations are meant to be immutable, so the instance itself is returned.
        return this;
    }

    default SimulationTimetable applyTransformations(SimulationTimetableTransformations transformations) {
        // The transformation result is frozen again, so callers always receive an immutable
        // timetable.
        return transformations.transformTimetable(this).toImmutable();
    }

    /**
     * Creates a {@link SimulationTimetable} from a {@link Timetable}, using the corresponding {@link SimulationTimetableFactory}.
     * @throws UnsupportedOperationException if there is no {@link SimulationTimetableFactory}.
     */
    static SimulationTimetable create(Timetable scheduledTimetable, SimulationSettings simulationSettings) {
        // Factories are tried in Lookup order and the first that reports support is used; a
        // catch-all factory found early hides later, more specific ones.
        for (SimulationTimetableFactory simulationTimetableFactory : Lookup.getDefault().lookupAll(SimulationTimetableFactory.class)) {
            if (simulationTimetableFactory.isSupported(scheduledTimetable)) {
                return simulationTimetableFactory.create(scheduledTimetable, simulationSettings);
            }
        }
        throw new UnsupportedOperationException("No SimulationTimetableFactory found for scheduledTimetable of class " + scheduledTimetable.getClass().getSimpleName());
    }

    static SimulationTimetable createDefault(MacroTrain train, LocalDate date) {
        // One day starting at midnight of the given date.
        return createDefault(train, date, 1);
    }

    static SimulationTimetable createDefault(MacroTrain train, LocalDate date, int days) {
        Timetable timetable = Timetable.createDefault(train);
        if (train instanceof MacroTrainSchedule) {
            MacroTrainSchedule trainSchedule = (MacroTrainSchedule) train;
            OperatingPeriod operatingPeriod = trainSchedule.getOperatingPeriod();
            // Fails fast when a scheduled train does not run on the date, instead of returning a
            // timetable with no courses for it.
            if (!operatingPeriod.test(date)) {
                throw new IllegalArgumentException("Train " + train + " does not run on " + date);
            }
        }
        SimulationSettings simulationSettings = new SimulationSettingsModel();
        // The window is days whole days starting at midnight of date, e.g. days = 2 covers that
        // date and the next one.
        simulationSettings.setDuration(Duration.ofDays(days));
        simulationSettings.setStartTime(LocalTime.MIDNIGHT);
        simulationSettings.setStartDate(date);
        return SimulationTimetable.create(timetable, simulationSettings);
    }

}
