/*
 * Reads a CSV of stochastic distribution specifications keyed by train number or key, station code
 * and time type, and produces transformations that attach those distributions to matching path
 * entries. Each factory method parses the rows into a Guava table from first column and station
 * code to a map from time type to specification. It then hands that table to a private
 * transformation class, one for plain timetables and one for simulation timetables. Both classes
 * build a new mutable timetable from the original. Trains or courses with no matching rows are
 * added via ensureNew, and the others have their matching path entries rebuilt. Connections,
 * dispatching rules and constraints are then re-created against the new timetable. A missing or
 * unreadable file yields the void transformations.
 */
package com.cyrilia.trilogy.ant;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainsConnection;
import com.cyrilia.trilogy.macro.train.MacroTrainsDispatchingRule;
import com.cyrilia.trilogy.macro.train.MacroTrainsTimetableConstraint;
import com.cyrilia.trilogy.macro.train.TimeType;
import com.cyrilia.trilogy.simulation.MacroTrainCoursesConnection;
import com.cyrilia.trilogy.simulation.MacroTrainCoursesDispatchingRule;
import com.cyrilia.trilogy.simulation.MacroTrainCoursesTimetableConstraint;
import com.cyrilia.trilogy.simulation.MutableSimulationTimetable;
import com.cyrilia.trilogy.simulation.SimulationTimetable;
import com.cyrilia.trilogy.simulation.stochastic.distr.DistributionSpecification;
import com.cyrilia.trilogy.simulation.stochastic.distr.DistributionsAwareMacroTrainPathEntryBuilder;
import com.cyrilia.trilogy.simulation.stochastic.distr.StochasticDistributionSamplerSpecificationVisitor;
import com.cyrilia.trilogy.simulation.transform.SimulationTimetableTransformations;
import com.cyrilia.trilogy.simulation.transform.VoidSimulationTimetableTransformations;
import com.cyrilia.trilogy.simulator.SimulationTimetableTransformationsFactory;
import com.cyrilia.trilogy.simulator.TimetableTransformationsFactory;
import com.cyrilia.trilogy.timetable.MutableTimetable;
import com.cyrilia.trilogy.timetable.Timetable;
import com.cyrilia.trilogy.timetable.transform.TimetableTransformations;
import com.cyrilia.trilogy.timetable.transform.VoidTimetableTransformations;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.types.DataType;

public class AssignStochasticDistributionsType extends DataType implements SimulationTimetableTransformationsFactory,
                                                                           TimetableTransformationsFactory {

    /**
     * Shared by both setters; if it is null or the file is not readable, both factories return
     * their void instance.
     */
    private File inputFile;

    public void setInputFile(File inputFile) {
        this.inputFile = inputFile;
    }

    public void setFile(File inputFile) {
        this.inputFile = inputFile;
    }

    @Override
    public TimetableTransformations createTimetableTransformations() {
        // Any file that exists and can be read is parsed; otherwise control falls through to the
        // void instance without an error.
        if (inputFile != null && inputFile.exists() && inputFile.canRead()) {
            try (CSVParser parser = new CSVParser(new FileReader(inputFile), CSVFormat.RFC4180.withFirstRecordAsHeader())) {
                // Row key is column 0, column key is the station code, and the value maps each
                // time type to its specification. A later record with the same train, station and
                // type replaces the earlier one through HashMap.put. For example, rows "7,S,T,a"
                // followed by "7,S,T,b" keep b.
                Table<String, String, Map<TimeType, DistributionSpecification>> distributionSpecifications = HashBasedTable.create();
                for (CSVRecord csvRecord : parser) {
                    String trainNumber = csvRecord.get(0);
                    String stationCode = csvRecord.get(1);
                    TimeType timeType = TimeType.valueOf(csvRecord.get(2));
                    if (!timeType.isOverridable()) {
                        throw new BuildException("Type " + timeType + " not overridable, at record " + csvRecord.getRecordNumber());
                    }
                    DistributionSpecification distributionSpecification = parse(csvRecord.get(3), csvRecord);
                    // Creates the inner map on the first record for a pair so that later records
                    // for that pair merge into it; without this step, get would return null.
                    if (!distributionSpecifications.contains(trainNumber, stationCode)) {
                        distributionSpecifications.put(trainNumber, stationCode, new HashMap<>());
                    }
                    distributionSpecifications.get(trainNumber, stationCode).put(timeType, distributionSpecification);
                }
                // The table is passed without copying; the transformation object keeps this
                // instance and only reads it.
                return new AssignStochasticDistributionsTimetableTransformations(distributionSpecifications);
            } catch (IOException ex) {
                // Wraps read and open failures, including a file deleted after the exists check,
                // so Ant reports them as build failures.
                throw new BuildException(ex.getMessage(), ex);
            }
        }
        return VoidTimetableTransformations.getInstance();
    }

    @Override
    public SimulationTimetableTransformations createSimulationTimetableTransformations() {
        if (inputFile != null && inputFile.exists() && inputFile.canRead()) {
            try (CSVParser parser = new CSVParser(new FileReader(inputFile), CSVFormat.RFC4180.withFirstRecordAsHeader())) {
                Table<String, String, Map<TimeType, DistributionSpecification>> distributionSpecifications = HashBasedTable.create();
                for (CSVRecord csvRecord : parser) {
                    // Column 0 is later looked up both as a course's train number and as its key,
                    // so a record may target either.
                    String trainNumberOrKey = csvRecord.get(0);
                    String stationCode = csvRecord.get(1);
                    TimeType timeType = TimeType.valueOf(csvRecord.get(2));
                    if (!timeType.isOverridable()) {
                        throw new BuildException("Type " + timeType + " not overridable, at record " + csvRecord.getRecordNumber());
                    }
                    DistributionSpecification distributionSpecification = parse(csvRecord.get(3), csvRecord);
                    if (!distributionSpecifications.contains(trainNumberOrKey, stationCode)) {
                        distributionSpecifications.put(trainNumberOrKey, stationCode, new HashMap<>());
                    }
                    distributionSpecifications.get(trainNumberOrKey, stationCode).put(timeType, distributionSpecification);
                }
                // All records are parsed before any transformation exists, so a bad record
                // anywhere aborts the whole file.
                return new AssignStochasticDistributionsSimulationTimetableTransformations(distributionSpecifications);
            } catch (IOException ex) {
                throw new BuildException(ex.getMessage(), ex);
            }
        }
        return VoidSimulationTimetableTransformations.getInstance();
    }

    /**
     * A null result throws a BuildException inside the try; because that is a RuntimeException,
     * the catch rewraps it and the final message contains both texts.
     */
    private static DistributionSpecification parse(String expr, CSVRecord csvRecord) {
        try {
            DistributionSpecification distributionSpecification = StochasticDistributionSamplerSpecificationVisitor.parse(expr);
            if (distributionSpecification == null) {
                throw new BuildException("Unrecognized stochastic delay specification, at record " + csvRecord.getRecordNumber());
            }
            return distributionSpecification;
        } catch (RuntimeException ex) {
            throw new BuildException("Invalid stochastic delay specification, at record " + csvRecord.getRecordNumber() + ": " + ex.getMessage());
        }
    }

    /**
     * Applies the parsed table to a simulation timetable; it keeps the factory's table as its only
     * state.
     */
    private static class AssignStochasticDistributionsSimulationTimetableTransformations
            implements SimulationTimetableTransformations {

        private final Table<String, String, Map<TimeType, DistributionSpecification>> distributionSpecifications;

        public AssignStochasticDistributionsSimulationTimetableTransformations(
                Table<String, String, Map<TimeType, DistributionSpecification>> distributionSpecifications) {
            this.distributionSpecifications = distributionSpecifications;
        }

        @Override
        public SimulationTimetable transformTimetable(SimulationTimetable originalTimetable) {
            // The result is assembled in an empty mutable timetable derived from the original.
            // Courses are added first, and the dependent objects are then re-created against this
            // new timetable.
            MutableSimulationTimetable newTimetable = originalTimetable.toEmptyMutable();
            // transform or copy trains
            for (MacroTrainCourse course : originalTimetable.getCourses()) {
                String trainNumber = course.getTrainNumber();
                String courseKey = course.getKey();
                // containsRow tells whether any station has specifications under this course's
                // train number or key. If neither does, the course is added via ensureNew without
                // visiting its path entries.
                if (!distributionSpecifications.containsRow(trainNumber) && !distributionSpecifications.containsRow(courseKey)) {
                    newTimetable.addCourse(course.ensureNew());
                    continue;
                }
                // The function runs per path entry; entries whose station has no specification
                // under either key are returned unchanged.
                newTimetable.addCourse(course.transform(pathEntry -> {
                    String stationCode = pathEntry.getStationCode();
                    if (!distributionSpecifications.contains(trainNumber, stationCode)
                            && !distributionSpecifications.contains(courseKey, stationCode)) {
                        return pathEntry;
                    }
                    // The builder starts from the existing entry. Train-number specifications are
                    // added before course-key ones, so if both define the same time type,
                    // addDistribution sees the course-key one last. For example, with train number
                    // "101" and key "101a", both having rows for station S, entry S receives both
                    // sets, train number first.
                    DistributionsAwareMacroTrainPathEntryBuilder builder = DistributionsAwareMacroTrainPathEntryBuilder.builderFor(pathEntry);
                    if (distributionSpecifications.contains(trainNumber, stationCode)) {
                        for (Map.Entry<TimeType, DistributionSpecification> entry
                                : distributionSpecifications.get(trainNumber, stationCode).entrySet()) {
                            TimeType timeType = entry.getKey();
                            DistributionSpecification distributionSpecification = entry.getValue();
                            builder.addDistribution(timeType, distributionSpecification);
                        }
                    }
                    if (distributionSpecifications.contains(courseKey, stationCode)) {
                        for (Map.Entry<TimeType, DistributionSpecification> entry
                                : distributionSpecifications.get(courseKey, stationCode).entrySet()) {
                            TimeType timeType = entry.getKey();
                            DistributionSpecification distributionSpecification = entry.getValue();
                            builder.addDistribution(timeType, distributionSpecification);
                        }
                    }
                    return builder.build();
                }));
            }
            // transform or copy connections
            for (MacroTrainCoursesConnection originalConnection : originalTimetable.getCoursesConnections()) {
                // createForNewTimetable returns an Optional; connections that yield empty are left
                // out of the new timetable.
                originalConnection.createForNewTimetable(newTimetable).ifPresent(newTimetable::addConnection);
            }
            // transform or copy dispatching rules
            for (MacroTrainCoursesDispatchingRule originalDispatchingRule : originalTimetable.getCoursesDispatchingRules()) {
                // Dispatching rules follow the same pattern: one whose re-creation is empty is not
                // added.
                originalDispatchingRule.createForNewTimetable(newTimetable).ifPresent(newTimetable::addDispatchingRule);
            }
            // transform or copy timetable constraints
            for (MacroTrainCoursesTimetableConstraint originalTimetableConstraint : originalTimetable.getCoursesTimetableConstraints()) {
                // Timetable constraints are handled in the same way as connections and dispatching
                // rules.
                originalTimetableConstraint.createForNewTimetable(newTimetable).ifPresent(newTimetable::addTimetableConstraint);
            }
            // The original timetable is not passed to any add call; only re-created or transformed
            // objects are added to newTimetable.
            return newTimetable;
        }

    }

    /**
     * Counterpart for plain timetables that works on trains instead of courses, with identical
     * matching and merge order.
     */
    private static class AssignStochasticDistributionsTimetableTransformations
            implements TimetableTransformations {

        private final Table<String, String, Map<TimeType, DistributionSpecification>> distributionSpecifications;

        public AssignStochasticDistributionsTimetableTransformations(
                Table<String, String, Map<TimeType, DistributionSpecification>> distributionSpecifications) {
            this.distributionSpecifications = distributionSpecifications;
        }

        @Override
        public Timetable transformTimetable(Timetable originalTimetable) {
            MutableTimetable newTimetable = originalTimetable.toEmptyMutable();
            // transform or copy trains
            for (MacroTrain train : originalTimetable.getTrains()) {
                String trainNumber = train.getTrainNumber();
                // train.getKey() is matched against column 0 in the same way as a course key in
                // the simulation version.
                String courseKey = train.getKey();
                // Trains with no rows under either key are added via ensureNew and never reach the
                // per-entry function.
                if (!distributionSpecifications.containsRow(trainNumber) && !distributionSpecifications.containsRow(courseKey)) {
                    newTimetable.addTrain(train.ensureNew());
                    continue;
                }
                // Stations without a specification under either key keep their original path
                // entry.
                newTimetable.addTrain(train.transform(pathEntry -> {
                    String stationCode = pathEntry.getStationCode();
                    if (!distributionSpecifications.contains(trainNumber, stationCode)
                            && !distributionSpecifications.contains(courseKey, stationCode)) {
                        return pathEntry;
                    }
                    // Train-number specifications go in before key specifications, in the same
                    // order as the simulation version.
                    DistributionsAwareMacroTrainPathEntryBuilder builder = DistributionsAwareMacroTrainPathEntryBuilder.builderFor(pathEntry);
                    if (distributionSpecifications.contains(trainNumber, stationCode)) {
                        for (Map.Entry<TimeType, DistributionSpecification> entry
                                : distributionSpecifications.get(trainNumber, stationCode).entrySet()) {
                            TimeType timeType = entry.getKey();
                            DistributionSpecification distributionSpecification = entry.getValue();
                            builder.addDistribution(timeType, distributionSpecification);
                        }
                    }
                    if (distributionSpecifications.contains(courseKey, stationCode)) {
                        for (Map.Entry<TimeType, DistributionSpecification> entry
                                : distributionSpecifications.get(courseKey, stationCode).entrySet()) {
                            TimeType timeType = entry.getKey();
                            DistributionSpecification distributionSpecification = entry.getValue();
                            builder.addDistribution(timeType, distributionSpecification);
                        }
                    }
                    return builder.build();
                }));
            }
            // transform or copy connections
            for (MacroTrainsConnection originalConnection : originalTimetable.getConnections()) {
                // Connections, dispatching rules and constraints are re-created only after every
                // train is in newTimetable.
                originalConnection.createForNewTimetable(newTimetable).ifPresent(newTimetable::addConnection);
            }
            // transform or copy dispatching rules
            for (MacroTrainsDispatchingRule originalDispatchingRule : originalTimetable.getDispatchingRules()) {
                originalDispatchingRule.createForNewTimetable(newTimetable).ifPresent(newTimetable::addDispatchingRule);
            }
            // transform or copy timetable constraints
            for (MacroTrainsTimetableConstraint originalTimetableConstraint : originalTimetable.getTimetableConstraints()) {
                originalTimetableConstraint.createForNewTimetable(newTimetable).ifPresent(newTimetable::addTimetableConstraint);
            }
            // Holds every train, whether added via ensureNew or transformed, plus the dependent
            // objects whose re-creation returned a value.
            return newTimetable;
        }

    }

}
