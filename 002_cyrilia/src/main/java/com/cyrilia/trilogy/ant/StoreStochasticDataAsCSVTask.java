/*
 * Exports stochastic simulation results held under a project reference as CSV, with one row for
 * each combination of train, path entry and actual-data run. A first pass collects every distinct
 * pair of run key and course date and gives each pair its own day counted from the simulation
 * start. A second pass writes the rows: scheduled times appear as times of day, and actual times
 * as date-times on that pair's day. Each lookup in the second pass finds its pair because both
 * passes walk the same trains, entries and actual data and build the course date the same way.
 */
package com.cyrilia.trilogy.ant;

import com.cyrilia.trilogy.common.csv.DefaultCSVFormat;
import com.cyrilia.trilogy.simulation.stochastic.SimulationResults;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.csv.CSVPrinter;
import org.apache.tools.ant.BuildException;

public class StoreStochasticDataAsCSVTask extends AbstractStoreTask {

    private String inputReference;

    public void setInputReference(String inputReference) {
        this.inputReference = inputReference;
    }

    @Override
    public void execute() throws BuildException {
        SimulationResults stochasticSimulationResults = (SimulationResults) getProject().getReference(inputReference);

        LocalDate startDate = stochasticSimulationResults.getSimulationPeriod().getStartDate();

        // Keys join the run key and the course date with a slash, so the same run on two course
        // dates gives two separate keys.
        Set<String> dateKeys = new HashSet<>();

        for (SimulationResults.Train train : stochasticSimulationResults.getTrains()) {
            String courseDate = startDate.plusDays(train.getDayIndex()).toString();
            for (SimulationResults.PathEntry entry : train.getEntries()) {
                for (SimulationResults.PathEntryActualData pathEntryActualData : entry.getActualData()) {
                    String runKey = pathEntryActualData.getRunKey();
                    dateKeys.add(runKey + "/" + courseDate);
                }
            }
        }

        // Each key gets the next day after startDate at midnight; for example, three keys map to
        // startDate, startDate plus one and startDate plus two. The order follows HashSet
        // iteration, not run or date order, so only the fact that the days differ can be relied
        // on.
        int dateIndex = 0;
        Map<String, LocalDateTime> dateKeyToIndex = new HashMap<>();

        for (String dateKey : dateKeys) {
            dateKeyToIndex.put(dateKey, startDate.plusDays(dateIndex++).atStartOfDay());

        }

        // The header names must stay in the same order as the fields list built for each row.
        try (CSVPrinter out = DefaultCSVFormat.createDefaultCSVPrinter(super.getOutputFileWriter(),
                "trainNumber",
                "courseDate",
                "bundleFolder",
                "bundleName",
                "trainset",
                "category",
                "entryIndex",
                "stationCode",
                "runKey",
                "uniqueDate",
                "scheduledArrival",
                "scheduledDeparture",
                "stationTrackCode",
                "lineTrackCode",
                "actualArrival",
                "actualDeparture",
                "actualStationTrackCode",
                "actualLineTrackCode")) {

            for (SimulationResults.Train train : stochasticSimulationResults.getTrains()) {

                String trainNumber = train.getTrainNumber();
                String trainset = train.getTrainset();
                String category = train.getCategory();
                String courseDate = startDate.plusDays(train.getDayIndex()).toString();
                String bundleFolder = train.getBundleFolder();
                String bundleName = train.getBundleName();

                for (SimulationResults.PathEntry entry : train.getEntries()) {

                    String stationCode = entry.getStationCode();
                    // Scheduled values are seconds since midnight turned into an ISO time of day,
                    // with null giving an empty cell; LocalTime wraps past 24 hours, so 90000
                    // seconds prints as 01:00:00.
                    String scheduledArrival = entry.getScheduledArrival() == null ? "" : LocalTime.MIDNIGHT.plusSeconds(entry.getScheduledArrival()).format(DateTimeFormatter.ISO_TIME);
                    String scheduledDeparture = entry.getScheduledDeparture() == null ? "" : LocalTime.MIDNIGHT.plusSeconds(entry.getScheduledDeparture()).format(DateTimeFormatter.ISO_TIME);
                    int entryIndex = entry.getIndex();
                    String stationTrackCode = entry.getStationTrackCode();
                    String lineTrackCode = entry.getLineTrackCode();

                    for (SimulationResults.PathEntryActualData actualEntry : entry.getActualData()) {
                        String runKey = actualEntry.getRunKey();
                        // The pair was added in the first pass, so runDateTime is midnight of that
                        // pair's day.
                        LocalDateTime runDateTime = dateKeyToIndex.get(runKey + "/" + courseDate);
                        String uniqueDate = runDateTime.format(DateTimeFormatter.ISO_DATE);
                        // Actual seconds are added to that midnight, so values of a day or more
                        // roll into the following date; 90000 seconds gives one o'clock on the
                        // next day.
                        String actualArrival = actualEntry.getActualArrival() == null ? "" : runDateTime.plusSeconds(actualEntry.getActualArrival()).format(DateTimeFormatter.ISO_DATE_TIME);
                        String actualDeparture = actualEntry.getActualDeparture() == null ? "" : runDateTime.plusSeconds(actualEntry.getActualDeparture()).format(DateTimeFormatter.ISO_DATE_TIME);
                        String actualStationTrackCode = actualEntry.getStationTrackCode();
                        String actualLineTrackCode = actualEntry.getLineTrackCode();
                        // Arrays.asList keeps the column order above and accepts null track codes.
                        List<Object> fields = Arrays.asList(trainNumber, courseDate, bundleFolder, bundleName, trainset, category, entryIndex, stationCode, runKey, uniqueDate,
                                scheduledArrival, scheduledDeparture, stationTrackCode, lineTrackCode,
                                actualArrival, actualDeparture, actualStationTrackCode, actualLineTrackCode);
                        out.printRecord(fields);
                    }
                }
            }
        } catch (IOException ex) {
            // Errors from writing or from closing the printer become a BuildException.
            throw new BuildException(ex);
        }

    }

}
