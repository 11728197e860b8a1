/*
 * Presents an existing SimulationActualTimetable as a StochasticActualTimetable by wrapping it.
 * Every query about courses, actual path entries, trains, connections, dispatching rules,
 * timetable constraints, area and periods is passed straight to the wrapped instance with the same
 * arguments, and its result is returned untouched. Only the three run identifiers and toString are
 * answered locally. The wrapper keeps no copy of the timetable data, so any change made to the
 * inner timetable is visible through the adapter on the next call.
 */
package com.cyrilia.trilogy.simulation.stochastic;

import com.cyrilia.trilogy.macro.model.MacroEdgeTrack;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.simarea.model.MacroSimulationArea;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainsConnection;
import com.cyrilia.trilogy.macro.train.MacroTrainsDispatchingRule;
import com.cyrilia.trilogy.macro.train.MacroTrainsTimetableConstraint;
import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;
import com.cyrilia.trilogy.simulation.MacroTrainCoursesConnection;
import com.cyrilia.trilogy.simulation.MacroTrainCoursesDispatchingRule;
import com.cyrilia.trilogy.simulation.MacroTrainCoursesTimetableConstraint;
import com.cyrilia.trilogy.simulation.SimulationActualTimetable;
import com.cyrilia.trilogy.simulation.SimulationPeriod;
import com.cyrilia.trilogy.simulation.SimulationTimetableIndex;
import com.cyrilia.trilogy.timetable.TimetablePeriod;

import java.time.LocalDate;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Callers that expect a stochastic timetable can use this wrapper when all they have is a plain
 * actual timetable. Holding only a reference, it costs no data duplication; the price is that its
 * contents are only as current as the wrapped object.
 */
public class StochasticActualTimetableAdapter implements StochasticActualTimetable {
    /**
     * The single source for all timetable content; it is assigned once per adapter and never
     * replaced.
     */
    private final SimulationActualTimetable inner;
    /**
     * Run identifiers are stored here rather than read from inner, because the wrapped
     * SimulationActualTimetable type offers no run seed, key or index of its own.
     */
    private final String runSeed;
    private final String runKey;
    private final int runIndex;

    /**
     * Wraps inner with fixed identifiers: an empty seed, index 0 and key "000". toString on such
     * an adapter therefore gives "StS000", so several adapters built this way cannot be told apart
     * by key or string form.
     */
    public StochasticActualTimetableAdapter(final SimulationActualTimetable inner) {
        this.inner = inner;
        this.runSeed = "";
        this.runIndex = 0;
        this.runKey = "000";
    }

    /**
     * Takes the run identifiers as given, with no check for null or range, so whatever seed, key
     * and index the caller passes come back unchanged from the getters and from toString.
     */
    public StochasticActualTimetableAdapter(final SimulationActualTimetable inner, final String runSeed, final String runKey, final int runIndex) {
        this.inner = inner;
        this.runSeed = runSeed;
        this.runKey = runKey;
        this.runIndex = runIndex;
    }

    /**
     * Everything from here to getConnectionByPathEntry delegates one to one to inner. Nulls, empty
     * results and exceptions come from inner's implementation, not from this class.
     */
    @Override
    public SimulationTimetableIndex getTimetableIndex() {
        return inner.getTimetableIndex();
    }

    @Override
    public String getRunSeed() {
        return runSeed;
    }

    @Override
    public String getRunKey() {
        return runKey;
    }

    @Override
    public int getRunIndex() {
        return runIndex;
    }

    /**
     * Actual courses and seeding courses are two separate queries on inner. The adapter neither
     * merges nor filters them.
     */
    @Override
    public Iterable<MacroActualTrainCourse> getActualCourses() {
        return inner.getActualCourses();
    }

    @Override
    public Iterable<MacroActualTrainCourse> getSeedingCourses() {
        return inner.getSeedingCourses();
    }

    @Override
    public Optional<MacroActualTrainCourse> getActualCourseByNumberAndDate(final String trainNumber, final LocalDate scheduledDate) {
        return inner.getActualCourseByNumberAndDate(trainNumber, scheduledDate);
    }

    @Override
    public Iterable<MacroActualTrainCourse> getActualCoursesByNumber(final String trainNumber) {
        return inner.getActualCoursesByNumber(trainNumber);
    }

    @Override
    public Iterable<? extends MacroActualTrainCourse> findAllActualCourses(final Predicate<MacroActualTrainCourse> predicate) {
        return inner.findAllActualCourses(predicate);
    }

    @Override
    public Optional<MacroActualTrainCourse> findActualCourse(final Predicate<MacroActualTrainCourse> predicate) {
        return inner.findActualCourse(predicate);
    }

    /**
     * The path-entry lookups, including the next and previous neighbours by inbound or outbound
     * edge, return whatever inner returns. A missing neighbour is reported in inner's way, since
     * the adapter adds no Optional wrapping of its own.
     */
    @Override
    public Optional<MacroTrainActualPathEntry> getMatchingActualEntry(final MacroTrainPathEntry e) {
        return inner.getMatchingActualEntry(e);
    }

    @Override
    public Iterable<MacroTrainActualPathEntry> getMatchingActualEntries(MacroTrainPathEntry e) {
        return inner.getMatchingActualEntries(e);
    }

    @Override
    public Iterable<MacroTrainActualPathEntry> getEntriesByStation(MacroStation station) {
        return inner.getEntriesByStation(station);
    }

    @Override
    public Iterable<MacroTrainActualPathEntry> getEntriesByInboundEdge(MacroEdgeTrack inboundEdge) {
        return inner.getEntriesByInboundEdge(inboundEdge);
    }

    @Override
    public Iterable<MacroTrainActualPathEntry> getEntriesByOutboundEdge(MacroEdgeTrack outboundEdge) {
        return inner.getEntriesByOutboundEdge(outboundEdge);
    }

    @Override
    public MacroTrainActualPathEntry getNextEntryByInboundEdge(MacroTrainActualPathEntry entry) {
        return inner.getNextEntryByInboundEdge(entry);
    }

    @Override
    public MacroTrainActualPathEntry getNextEntryByOutboundEdge(MacroTrainActualPathEntry entry) {
        return inner.getNextEntryByOutboundEdge(entry);
    }

    @Override
    public MacroTrainActualPathEntry getPrevEntryByInboundEdge(MacroTrainActualPathEntry entry) {
        return inner.getPrevEntryByInboundEdge(entry);
    }

    @Override
    public MacroTrainActualPathEntry getPrevEntryByOutboundEdge(MacroTrainActualPathEntry entry) {
        return inner.getPrevEntryByOutboundEdge(entry);
    }

    /**
     * The key extractor is handed to inner as is. How it ranks entries is decided entirely by
     * inner's implementation.
     */
    @Override
    public MacroTrainActualPathEntry getPrevEntryByOutboundEdge(MacroTrainActualPathEntry entry, Function<? super MacroTrainActualPathEntry, ? extends Comparable> keyExtractor) {
        return inner.getPrevEntryByOutboundEdge(entry, keyExtractor);
    }

    /**
     * The remaining methods cover the planned side: courses, trains and their connections, rules
     * and constraints, the periods and the simulation area. Each reads from the same inner
     * instance that backs the actual-course queries above.
     */
    @Override
    public Iterable<MacroTrainCourse> getCourses() {
        return inner.getCourses();
    }

    @Override
    public Iterable<MacroTrainCourse> getDisabledCourses() {
        return inner.getDisabledCourses();
    }

    @Override
    public MacroSimulationArea getSimulationArea() {
        return inner.getSimulationArea();
    }

    @Override
    public SimulationPeriod getSimulationPeriod() {
        return inner.getSimulationPeriod();
    }

    @Override
    public Set<MacroTrainCoursesConnection> getCoursesConnections() {
        return inner.getCoursesConnections();
    }

    @Override
    public Set<MacroTrainCoursesDispatchingRule> getCoursesDispatchingRules() {
        return inner.getCoursesDispatchingRules();
    }

    @Override
    public Set<MacroTrainCoursesTimetableConstraint> getCoursesTimetableConstraints() {
        return inner.getCoursesTimetableConstraints();
    }

    @Override
    public Iterable<? extends MacroTrainCourse> findAllCourses(final Predicate<? super MacroTrainCourse> predicate) {
        return inner.findAllCourses(predicate);
    }

    @Override
    public Optional<MacroTrainCourse> findCourse(final Predicate<MacroTrainCourse> predicate) {
        return inner.findCourse(predicate);
    }

    @Override
    public Optional<MacroTrain> getTrainByKey(final String trainNumber, final String discriminator) {
        return inner.getTrainByKey(trainNumber, discriminator);
    }

    @Override
    public Optional<MacroTrainCourse> getCourseByKey(final String trainNumber, final String discriminator) {
        return inner.getCourseByKey(trainNumber, discriminator);
    }

    @Override
    public Optional<MacroTrainCourse> getMatchingCourse(MacroTrainCourse course) {
        return inner.getMatchingCourse(course);
    }

    @Override
    public Optional<MacroTrainCourse> getCourseByNumberAndDate(final String trainNumber, final LocalDate scheduledDate) {
        return inner.getCourseByNumberAndDate(trainNumber, scheduledDate);
    }

    @Override
    public Optional<MacroTrainPathEntry> getMatchingEntry(final MacroTrainPathEntry entry, final LocalDate scheduledDate) {
        return inner.getMatchingEntry(entry, scheduledDate);
    }

    @Override
    public Iterable<? extends MacroTrain> getTrains() {
        return inner.getTrains();
    }

    @Override
    public Set<MacroTrainsConnection> getConnections() {
        return inner.getConnections();
    }

    @Override
    public Set<MacroTrainsDispatchingRule> getDispatchingRules() {
        return inner.getDispatchingRules();
    }

    @Override
    public Set<MacroTrainsTimetableConstraint> getTimetableConstraints() {
        return inner.getTimetableConstraints();
    }

    @Override
    public TimetablePeriod getTimetablePeriod() {
        return inner.getTimetablePeriod();
    }

    @Override
    public Optional<MacroTrain> getTrainByNumber(final String number) {
        return inner.getTrainByNumber(number);
    }

    @Override
    public Iterable<? extends MacroTrain> getTrainsByNumber(String number) {
        return inner.getTrainsByNumber(number);
    }

    @Override
    public Iterable<? extends MacroTrain> findAllTrains(final Predicate<MacroTrain> predicate) {
        return inner.findAllTrains(predicate);
    }

    @Override
    public Optional<MacroTrain> findTrain(final Predicate<MacroTrain> predicate) {
        return inner.findTrain(predicate);
    }

    @Override
    public Set<MacroTrainsConnection> getConnectionsByTrain(final MacroTrain train) {
        return inner.getConnectionsByTrain(train);
    }

    @Override
    public Set<MacroTrainsDispatchingRule> getDispatchingRulesByTrain(final MacroTrain train) {
        return inner.getDispatchingRulesByTrain(train);
    }

    @Override
    public Set<MacroTrainsTimetableConstraint> getTimetableConstraintsByTrain(final MacroTrain train) {
        return inner.getTimetableConstraintsByTrain(train);
    }

    @Override
    public Optional<MacroTrainsConnection> getConnectionByPathEntry(final MacroTrainPathEntry pathEntry) {
        return inner.getConnectionByPathEntry(pathEntry);
    }

    /**
     * Builds the label from the run key alone. Two adapters with the same key print the same label
     * even when they wrap different timetables.
     */
    @Override
    public String toString() {
        return "StS" + runKey;
    }

}
