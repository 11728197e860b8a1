/*
 * Exports simulation results as tab-separated text, one row per actual path entry of each
 * simulated course, with optional gzip compression. The outer type holds the build settings and
 * creates the inner processor through createProcessor, and that processor reads and may update
 * those settings. The processor expects a fixed call order: initialize opens the file and writes
 * the header row, process runs once per stochastic run and appends its rows, and done closes the
 * file. Each entry's movement label comes from getMovement, which falls back to the static
 * type-to-movement table.
 */
package com.cyrilia.trilogy.ant;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.PathEntryType;
import com.cyrilia.trilogy.macro.train.TrainBundle;
import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;
import com.cyrilia.trilogy.simulation.SimulationTimetable;
import com.cyrilia.trilogy.simulation.stochastic.StochasticActualTimetable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.tools.ant.BuildException;
import org.openide.util.Exceptions;

/**
 * Timetable Analyzer exporter results processor, writing tab-separated CSV.
 */
public class TimetableAnalyzerExporterSimulatorResultsProcessorType extends AbstractSimulatorResultsProcessorType {
    
    
    /**
     * Label written in the first column of every row; when null or empty, initialize replaces it
     * with the output file's name, so the outer field itself is changed.
     */
    private String source;

    /**
     * Sets source.
     * 
     * @param source the source
     */
    public void setSource(final String source) {
        this.source = source;
    }
    
    private File outputFile;

    /**
     * Sets the output file.
     * 
     * @param outputFile the output file.
     */
    public void setOutputFile(final File outputFile) {
        this.outputFile = outputFile;
    }
    
    /**
     * When true, getOutputFileStream wraps the file stream in gzip compression; the output file
     * name is used as given either way.
     */
    private boolean compress;

    /**
     * Sets the compress flag.
     * 
     * @param compress the compress flag.
     */
    public void setCompress(final boolean compress) {
        this.compress = compress;
    }



    /**
     * Gets output file stream.
     * 
     * @return the output file stream
     * @throws IOException IO error
     */
    private OutputStream getOutputFileStream() throws IOException, UnsupportedEncodingException {
        // FileOutputStream creates or truncates the file; the returned stream belongs to the
        // caller and is closed through the CSVPrinter in done, which for gzip also writes the
        // trailer.
        OutputStream distOutputStream = new FileOutputStream(outputFile);
        if (compress) {
            distOutputStream = new GZIPOutputStream(distOutputStream);
        }
        return distOutputStream;
    }
  
    /**
     * Creates a new processor.
     * 
     * @return the resources processor
     */
    @Override
    protected SimulationResultsProcessorType.SimulationResultsProcessor createProcessor() {
        return new TimetableAnalyzerExporterSimulatorResultsProcessor();
    }

    /**
     * Timetable Analyzer exporter processor
     */
    public class TimetableAnalyzerExporterSimulatorResultsProcessor implements SimulationResultsProcessorType.SimulationResultsProcessor {
    
        /**
         * Created in initialize, used by process and closed by done, so process or done before
         * initialize fails with a NullPointerException.
         */
        private CSVPrinter out;

        /**
         * Number of day indices spanned by the courses; process uses it to choose between the
         * train number and the course key.
         */
        private int daysCount;

        /**
         * Initialize processor.
         * 
         * @param simulationTimetable the simulation timetable 
         */
        @Override
        public void initialize(SimulationTimetable simulationTimetable) {
        
            if (Strings.isNullOrEmpty(source)) {
                source = outputFile.getName();
            }
            // Both bounds start at 0, so day 0 is always inside the range: courses on days 2 and 3
            // give 0..3 and daysCount 4, and no courses at all give daysCount 1.
            int firstDay = 0;
            int lastDay = 0;
            for (MacroTrainCourse course : simulationTimetable.getCourses()) {
                firstDay = Math.min(firstDay, course.getDayIndex());
                lastDay = Math.max(lastDay, course.getDayIndex());
            }        
            daysCount = lastDay - firstDay + 1;

            try {
                // CSVFormat.TDF separates fields with tabs; an IOException here becomes a
                // BuildException and stops the build.
                out = new CSVPrinter(new OutputStreamWriter(getOutputFileStream(), StandardCharsets.UTF_8), CSVFormat.TDF);
                // Header with 22 columns, whose order must match the printRecord call in process
                // column for column.
                out.printRecord("Source", // source
                        "Day", // day
                        "Train folder", // trainFolder
                        "Train bundle", // trainBundle
                        "Train number", // trainNumber
                        "Pass", // pass
                        "Movement", // movement
                        "Station", // station
                        "Outgoing line", // outgoingLine
                        "Planned track", // stationTrack
                        "Actual track", // actualStationTrack
                        "Planned arrival time", // plannedArrivalTime
                        "Planned departure time", // plannedDepartureTime
                        "Actual arrival time", // actualArrivalTime
                        "Actual departure time", // actualDepartureTime
                        "Arrival delay", // arrivalDelay
                        "Departure delay", // departureDelay
                        "Interpolated", // interpolated
                        "Sim area entry/exit", // simAreaEntryExit
                        "Service code", // serviceCode
                        "Published arrival time", // publishedArrivalTime
                        "Published departure time" // publishedDepartureTime
                );

            } catch (IOException ex) {
                throw new BuildException(ex);
            }
            
        }
        
        /**
         * Process stochastic timetable.
         * 
         * @param actualTimetable the actual timetable 
         */
        @Override
        public void process(StochasticActualTimetable actualTimetable) {
   
            // Run index of the stochastic run, written into the "Day" column.
            int runIndex = actualTimetable.getRunIndex();
            try {
                for (MacroActualTrainCourse course : actualTimetable.getActualCourses()) {
                    // With a single day the plain train number is written; otherwise the course
                    // key is used instead.
                    String trainNumber = daysCount == 1 ? course.getTrainNumber() : course.getKey();
                    TrainBundle bundle = course.getBundle();
                    // Courses in the default bundle produce no rows at all.
                    if (bundle.isDefaultBundle()) {
                        continue;
                    }
                    String bundleFolder = bundle.getFolder();
                    String bundleName = bundle.getName();
                    for (MacroTrainActualPathEntry actualEntry : course.getActualPath().getEntries()) {
                        
                        String stationCode = actualEntry.getStationCode();
                        String plannedArrivalTime;
                        if (actualEntry.getOriginalArrivalTime() == null) {
                            plannedArrivalTime = "";
                        } else {
                            // Times are seconds after midnight formatted as ISO time, e.g. 3661
                            // gives "01:01:01"; LocalTime wraps past 24 hours, so 90000 gives
                            // "01:00:00". A null time leaves the cell empty.
                            plannedArrivalTime = LocalTime.MIDNIGHT.plusSeconds(actualEntry.getOriginalArrivalTime()).format(DateTimeFormatter.ISO_TIME);
                        }
                        String plannedDepartureTime;
                        if (actualEntry.getOriginalDepartureTime() == null) {
                            plannedDepartureTime = "";
                        } else {
                            plannedDepartureTime = LocalTime.MIDNIGHT.plusSeconds(actualEntry.getOriginalDepartureTime()).format(DateTimeFormatter.ISO_TIME);
                        }
                        String publishedArrivalTime;
                        if (actualEntry.getPublishedArrivalTime() == null) {
                            publishedArrivalTime = "";
                        } else {
                            publishedArrivalTime = LocalTime.MIDNIGHT.plusSeconds(actualEntry.getPublishedArrivalTime()).format(DateTimeFormatter.ISO_TIME);
                        }
                        String publishedDepartureTime;
                        if (actualEntry.getPublishedDepartureTime() == null) {
                            publishedDepartureTime = "";
                        } else {
                            publishedDepartureTime = LocalTime.MIDNIGHT.plusSeconds(actualEntry.getPublishedDepartureTime()).format(DateTimeFormatter.ISO_TIME);
                        }
                        // Entry index, written into the "Pass" column.
                        int entryIndex = actualEntry.getIndex();
                        
                        // The "Planned track" column takes the station track name, while the
                        // "Actual track" column below takes the station track code.
                        String stationTrackCode = actualEntry.getStationTrackName();
                        String lineTrackCode = actualEntry.getOutboundLineCode();
                        String actualArrivalTime;
                        if (actualEntry.getActualArrivalTime() == null) {
                            actualArrivalTime = "";
                        } else {
                            actualArrivalTime = LocalTime.MIDNIGHT.plusSeconds(actualEntry.getActualArrivalTime()).format(DateTimeFormatter.ISO_TIME);
                        }
                        String actualDepartureTime;
                        if (actualEntry.getActualDepartureTime() == null) {
                            actualDepartureTime = "";
                        } else {
                            actualDepartureTime = LocalTime.MIDNIGHT.plusSeconds(actualEntry.getActualDepartureTime()).format(DateTimeFormatter.ISO_TIME);
                        }
                        String actualStationTrackCode = actualEntry.getStationTrackCode();

                        // Delays are actual minus original in seconds, e.g. original 36000 and
                        // actual 36090 give "90"; the origin's arrival delay and the destination's
                        // departure delay are fixed at "0".
                        String arrivalDelay = actualEntry.isOrigin() ? "0" : Integer.toString(actualEntry.getActualArrivalTime() - actualEntry.getOriginalArrivalTime());
                        String departurelDelay = actualEntry.isDestination() ? "0" : Integer.toString(actualEntry.getActualDepartureTime() - actualEntry.getOriginalDepartureTime());

                        boolean interpolated = actualEntry.isInterpolation();
                        // Entry marks a simulated path that starts later than the train's original
                        // origin, and exit marks one that ends before its original destination; if
                        // both hold, "entry" is written.
                        boolean simAreaEntry = actualEntry.isOrigin() && !actualEntry.isOriginalOrigin();
                        boolean simAreaExit = actualEntry.isDestination() && !actualEntry.isOriginalDestination();
                        String serviceCode = actualEntry.getServiceCode();

                        // Values must stay in the same order as the header row written in
                        // initialize.
                        out.printRecord(source, //                                                                  source
                                runIndex, //                                                                  day
                                bundleFolder, //                                                                  trainFolderCode
                                bundleName, //                                                                  trainBundleCode
                                trainNumber, //                                                                  trainNumber
                                entryIndex, //                                                                  pass
                                getMovement(actualEntry).name(), //                                             movement
                                stationCode, //                                                                 station
                                lineTrackCode, //                                                               outboundLineCode
                                stationTrackCode, //                                                             stationTrackCode
                                actualStationTrackCode, //                                                       actualStationTrackCode
                                plannedArrivalTime, //                                                          plannedArrivalTime
                                plannedDepartureTime, //                                                        plannedDepartureTime
                                actualArrivalTime, //                                                           actualArrivalTime
                                actualDepartureTime, //                                                         actualDeparureTime
                                arrivalDelay, //                                                                arrivalDelay
                                departurelDelay, //                                                             departureDelay
                                interpolated ? "TRUE" : "FALSE", //                                             interpolated
                                simAreaEntry ? "entry" : (simAreaExit ? "exit" : "inside"), //                  simAreaEntryExit
                                serviceCode, //                                                                 serviceCode
                                publishedArrivalTime, //                                                        publishedArrivalTime
                                publishedDepartureTime //                                                       publishedDepartureTime
                        );
                    }
     
                }
            
                // Flushing after every run pushes the rows to the file; an IOException during
                // process is only printed and does not stop the build, unlike in initialize and
                // done.
                out.flush();
                
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }

        /**
         * Done processing.
         */
        @Override
        public void done() {
            try {
                // Closing the printer closes the writer and the file stream chain beneath it.
                out.close();
            } catch (IOException ex) {
                throw new BuildException(ex);
            }
        }
        
    }
    
    
    /**
     * Its constant names are written verbatim into the "Movement" column.
     */
    public enum Movement {
        SET_DOWN_ONLY,
        PICK_UP_ONLY,
        STOP,
        SERVICE_STOP,
        UNPLANNED_STOP,
        PASS,
        BEGIN,
        END,
        UNDEFINED,
        ENTRY,
        EXIT
    }
    
    /**
     * Origin is checked before destination, so an entry that is both is labelled BEGIN; any other
     * entry is labelled through the type map, and types absent from the map give UNDEFINED.
     */
    private static Movement getMovement(MacroTrainActualPathEntry actualEntry) {
        if (actualEntry.isOrigin()) {
            return Movement.BEGIN;
        }
        if (actualEntry.isDestination()) {
            return Movement.END;
        }
        return PATH_ENTRY_TYPE_TO_MOVEMENT.getOrDefault(actualEntry.getType(), Movement.UNDEFINED);
    }
    
    /**
     * Both stop and turnback map to STOP, and requestStop maps to UNPLANNED_STOP; the map is
     * immutable and built once when the class is initialized.
     */
    private static final Map<PathEntryType,Movement> PATH_ENTRY_TYPE_TO_MOVEMENT = ImmutableMap.<PathEntryType,Movement>builder()
            .put(PathEntryType.stop, Movement.STOP)
            .put(PathEntryType.pass, Movement.PASS)
            .put(PathEntryType.turnback, Movement.STOP)
            .put(PathEntryType.serviceStop, Movement.SERVICE_STOP)
            .put(PathEntryType.setDownOnly, Movement.SET_DOWN_ONLY)
            .put(PathEntryType.pickUpOnly, Movement.PICK_UP_ONLY)
            .put(PathEntryType.requestStop, Movement.UNPLANNED_STOP)
            .build();
    

}
