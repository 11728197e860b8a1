/*
 * Builds train-bundle assignment transformations from a semicolon-separated file, in two parallel
 * forms: one for timetables and one for simulation timetables. Each factory method reads the whole
 * file on every call and turns each record with train numbers into one bundle assignment. It then
 * appends a single default-bundle assignment and wraps the group in a serializable holder. Both
 * methods return the shared void instance when no readable input file is set, and report read
 * failures as build errors. The two setters write the same field, so whichever is applied last
 * decides the file.
 */
package com.cyrilia.trilogy.ant;

import com.cyrilia.trilogy.simulation.transform.AssignDefaultTrainBundleSimTransformation;
import com.cyrilia.trilogy.simulation.transform.AssignTrainBundleSimTransformation;
import com.cyrilia.trilogy.simulation.transform.ComposableSimulationTimetableTransformation;
import com.cyrilia.trilogy.simulation.transform.SerializableSimulationTimetableTransformations;
import com.cyrilia.trilogy.simulation.transform.SimulationTimetableTransformation;
import com.cyrilia.trilogy.simulation.transform.SimulationTimetableTransformations;
import com.cyrilia.trilogy.simulation.transform.SimulationTimetableTransformationsGroup;
import com.cyrilia.trilogy.simulation.transform.VoidSimulationTimetableTransformations;
import com.cyrilia.trilogy.simulator.SimulationTimetableTransformationsFactory;
import com.cyrilia.trilogy.simulator.TimetableTransformationsFactory;
import com.cyrilia.trilogy.timetable.transform.AssignDefaultTrainBundleTransformation;
import com.cyrilia.trilogy.timetable.transform.AssignTrainBundleTransformation;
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

public class AssignTrainBundlesType extends DataType implements TimetableTransformationsFactory,
    SimulationTimetableTransformationsFactory {

    private File inputFile;

    public void setInputFile(File inputFile) {
        this.inputFile = inputFile;
    }

    public void setFile(File inputFile) {
        this.inputFile = inputFile;
    }

    /**
     * Reads column 1 as the bundle folder, column 2 as the bundle name and the second-to-last
     * column as the train numbers, so each record needs at least three columns. For example, the
     * record "a;Freight;North;101, 102;z" yields bundle Freight/North for trains 101 and 102.
     * Records with an empty train-number column add nothing. A missing or unreadable file is not
     * an error here; it gives the void transformations instead.
     */
    @Override
    public TimetableTransformations createTimetableTransformations() {
        if (inputFile != null && inputFile.exists() && inputFile.canRead()) {
            try (CSVParser parser = new CSVParser(new FileReader(inputFile), CSVFormat.DEFAULT.withDelimiter(';'))) {
                TimetableTransformationsGroup.TimetableTransformationsGroupBuilder builder = TimetableTransformationsGroup.builder();

                for (CSVRecord record : parser.getRecords()) {
                    String bundleFolder = record.get(1);
                    String bundleName = record.get(2);
                    String trainNumbers = record.get(record.size() - 2);

                    if (!trainNumbers.isEmpty()) {
                        // The pattern ", ?" splits on a comma with or without one following space,
                        // so "101,102" and "101, 102" both give ["101", "102"].
                        builder.withTransformation(AssignTrainBundleTransformation.bundle(bundleFolder, bundleName).withTrainNumbers(trainNumbers.split(", ?")).build());
                    }
                }

                // Added once, after every per-record assignment, even when no record contributed
                // one.
                builder.withTransformation(AssignDefaultTrainBundleTransformation.defaulBundle().build());

                return new SerializableTimetableTransformations(builder.build());
            } catch (IOException ex) {
                throw new BuildException(ex.getMessage(), ex);
            }
        }

        return VoidTimetableTransformations.getInstance();
    }

    /**
     * Mirrors the timetable variant column for column, but builds simulation-timetable
     * transformations and falls back to the void simulation instance.
     */
    @Override
    public SimulationTimetableTransformations createSimulationTimetableTransformations() {
        if (inputFile != null && inputFile.exists() && inputFile.canRead()) {
            try (CSVParser parser = new CSVParser(new FileReader(inputFile), CSVFormat.DEFAULT.withDelimiter(';'))) {
                SimulationTimetableTransformationsGroup.SimulationTimetableTransformationsGroupBuilder builder = SimulationTimetableTransformationsGroup.builder();

                for (CSVRecord record : parser.getRecords()) {
                    String bundleFolder = record.get(1);
                    String bundleName = record.get(2);
                    String trainNumbers = record.get(record.size() - 2);

                    if (!trainNumbers.isEmpty()) {
                        builder.withTransformation(AssignTrainBundleSimTransformation.bundle(bundleFolder, bundleName).withTrainNumbers(trainNumbers.split(", ?")).build());
                    }
                }

                builder.withTransformation(AssignDefaultTrainBundleSimTransformation.defaulBundle().build());

                return new SerializableSimulationTimetableTransformations(builder.build());
            } catch (IOException ex) {
                throw new BuildException(ex.getMessage(), ex);
            }
        }

        return VoidSimulationTimetableTransformations.getInstance();

    }
}
