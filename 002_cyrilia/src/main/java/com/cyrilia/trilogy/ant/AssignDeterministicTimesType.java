/*
 * Reads a CSV file of fixed times and turns it into timetable transformations: one factory method
 * builds them for plain timetables and the other for simulation timetables. Both methods skip the
 * header row and read four columns by index: train number, station code, time type name and time
 * expression. They reject time types that are not overridable and add one assign-time
 * transformation per record, matched on train and entry, to a single group wrapped in a
 * serializable container. The file is read at each factory call, not when it is set, and a missing
 * file yields the void instance.
 */
package com.cyrilia.trilogy.ant;

import com.cyrilia.trilogy.macro.train.TimeType;
import com.cyrilia.trilogy.simulation.stochastic.distr.DeterministicTimeSpecificationVisitor;
import com.cyrilia.trilogy.simulation.transform.AssignPathEntryTimeSimTransformation;
import com.cyrilia.trilogy.simulation.transform.ComposableSimulationTimetableTransformation;
import com.cyrilia.trilogy.simulation.transform.SerializableSimulationTimetableTransformations;
import com.cyrilia.trilogy.simulation.transform.SimulationTimetableTransformation;
import com.cyrilia.trilogy.simulation.transform.SimulationTimetableTransformations;
import com.cyrilia.trilogy.simulation.transform.SimulationTimetableTransformationsGroup;
import com.cyrilia.trilogy.simulation.transform.VoidSimulationTimetableTransformations;
import com.cyrilia.trilogy.simulator.SimulationTimetableTransformationsFactory;
import com.cyrilia.trilogy.simulator.TimetableTransformationsFactory;
import com.cyrilia.trilogy.timetable.transform.AssignPathEntryTimeTransformation;
import com.cyrilia.trilogy.timetable.transform.ComposableTimetableTransformation;
import com.cyrilia.trilogy.timetable.transform.SerializableTimetableTransformations;
import com.cyrilia.trilogy.timetable.transform.TimetableTransformation;
import com.cyrilia.trilogy.timetable.transform.TimetableTransformations;
import com.cyrilia.trilogy.timetable.transform.TimetableTransformationsGroup;
import com.cyrilia.trilogy.timetable.transform.VoidTimetableTransformations;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.types.DataType;

public class AssignDeterministicTimesType extends DataType implements SimulationTimetableTransformationsFactory,
                                                                      TimetableTransformationsFactory {

    /**
     * Written by both setters, so whichever runs last wins; while it is null, both factories
     * return their void result.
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
        // A missing, unreadable or unset file is not an error: control falls through to the void
        // return, so a wrong path produces no changes rather than a build failure.
        if (inputFile != null && inputFile.exists() && inputFile.canRead()) {
            // withFirstRecordAsHeader consumes the first line as column names; the columns are
            // then read by position 0 to 3, so the header names are never used.
            try (CSVParser parser = new CSVParser(new FileReader(inputFile), CSVFormat.RFC4180.withFirstRecordAsHeader())) {
                // All records feed this one builder, which is built only after the loop, so an
                // exception on any record discards the whole file.
                TimetableTransformationsGroup.TimetableTransformationsGroupBuilder builder = TimetableTransformationsGroup
                        .builder()
                        .applyAll();
                for (CSVRecord csvRecord : parser) {
                    String trainNumber = csvRecord.get(0);
                    String stationCode = csvRecord.get(1);
                    TimeType timeType = TimeType.valueOf(csvRecord.get(2));
                    // The type is checked before column 3 is parsed, so a record with both a bad
                    // type and a bad time reports the type.
                    if (!timeType.isOverridable()) {
                        throw new BuildException("Type " + timeType + " not overridable, at record " + csvRecord.getRecordNumber());
                    }
                    // parse yields an Integer, which is passed on as a Number to assignTime.
                    Number time = parse(csvRecord.get(3), csvRecord);
                    // One record gives one transformation matched on that record's train number
                    // and station code; a repeated pair simply adds another transformation to the
                    // group.
                    builder.withTransformation((ComposableTimetableTransformation) AssignPathEntryTimeTransformation
                            .assignTime(timeType, "Times", time)
                            .withTrainMatcher(trainNumber)
                            .withEntryMatcher(stationCode)
                            .build());
                }
                // The group is the only element of the array handed to the serializable container.
                return new SerializableTimetableTransformations(new TimetableTransformation[]{builder.build()});
            } catch (IOException ex) {
                // Failures from opening or reading the file, including a file removed after the
                // exists check, become a BuildException that keeps the cause.
                throw new BuildException(ex.getMessage(), ex);
            }
        }
        return VoidTimetableTransformations.getInstance();
    }

    @Override
    public SimulationTimetableTransformations createSimulationTimetableTransformations() {
        // Same parsing as createTimetableTransformations but with the simulation-side types; a
        // change to the CSV layout has to be made in both methods.
        if (inputFile != null && inputFile.exists() && inputFile.canRead()) {
            try (CSVParser parser = new CSVParser(new FileReader(inputFile), CSVFormat.RFC4180.withFirstRecordAsHeader())) {
                SimulationTimetableTransformationsGroup.SimulationTimetableTransformationsGroupBuilder builder = SimulationTimetableTransformationsGroup
                        .builder()
                        .applyAll();
                for (CSVRecord csvRecord : parser) {
                    String trainNumber = csvRecord.get(0);
                    String stationCode = csvRecord.get(1);
                    TimeType timeType = TimeType.valueOf(csvRecord.get(2));
                    if (!timeType.isOverridable()) {
                        throw new BuildException("Type " + timeType + " not overridable, at record " + csvRecord.getRecordNumber());
                    }
                    Number time = parse(csvRecord.get(3), csvRecord);
                    builder.withTransformation((ComposableSimulationTimetableTransformation) AssignPathEntryTimeSimTransformation
                            .assignTime(timeType, "Times", time)
                            .withTrainMatcher(trainNumber)
                            .withEntryMatcher(stationCode)
                            .build());
                }
                return new SerializableSimulationTimetableTransformations(new SimulationTimetableTransformation[]{builder.build()});
            } catch (IOException ex) {
                throw new BuildException(ex.getMessage(), ex);
            }
        }
        return VoidSimulationTimetableTransformations.getInstance();
    }

    /**
     * Delegates to DeterministicTimeSpecificationVisitor.parse. BuildException is itself a
     * RuntimeException, so the exception thrown for a null result is caught below and rewrapped.
     * Its final message is then "Invalid deterministic time, at record N: Unrecognized
     * deterministic time, at record N".
     */
    private static Integer parse(String expr, CSVRecord csvRecord) {
        try {
            Integer time = DeterministicTimeSpecificationVisitor.parse(expr);
            if (time == null) {
                throw new BuildException("Unrecognized deterministic time, at record " + csvRecord.getRecordNumber());
            }
            return time;
        } catch (RuntimeException ex) {
            throw new BuildException("Invalid deterministic time, at record " + csvRecord.getRecordNumber() + ": " + ex.getMessage());
        }
    }


}
