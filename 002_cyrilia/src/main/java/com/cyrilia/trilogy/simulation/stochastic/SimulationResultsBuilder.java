/*
 * Collects simulation results per train and path entry. First it builds a skeleton of scheduled
 * trains and entries from a timetable. Then it attaches actual arrival and departure data from
 * deterministic runs, stochastic runs or earlier saved results. A timetable run's data is added
 * only if the course passes the train and course matchers and the entry passes the entry matchers.
 * Call withSimulationTimetable, or a timetable method that creates the skeleton itself, before
 * merging saved results. Add the matchers before the timetable calls that read them.
 */
package com.cyrilia.trilogy.simulation.stochastic;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.train.AbstractMacroTrainPath;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.simulation.MacroActualTrainCourseMatcher;
import com.cyrilia.trilogy.simulation.SimulationActualTimetable;
import com.cyrilia.trilogy.simulation.SimulationTimetable;
import com.cyrilia.trilogy.timetable.transform.TimetableTransformationsUtil;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class SimulationResultsBuilder {
    private final List<MacroTrainMatcher> trainMatchers = new ArrayList<>();
    private final List<MacroActualTrainCourseMatcher> actualCourseMatchers = new ArrayList<>();
    private final List<MacroTrainPathEntryMatcher> entryMatchers = new ArrayList<>();
    /**
     * Stays null until a skeleton is built, so build returns null if nothing was called.
     */
    private SimulationResults simulationResults;

    public static SimulationResultsBuilder simulationResultsBuilder() {
        return new SimulationResultsBuilder();
    }

    public SimulationResultsBuilder withSimulationTimetable(SimulationTimetable timetable) {
        // Replaces any earlier results, which discards all data merged before this call.
        this.simulationResults = new SimulationResults(timetable.getSimulationPeriod());
        for (MacroTrainCourse macroTrainCourse : timetable.getCourses()) {
            SimulationResults.Train outputTrain = simulationResults.addTrain(macroTrainCourse);
            for (MacroTrainPathEntry scheduledEntry : macroTrainCourse.getTrainPath().getEntries()) {
                outputTrain.addPathEntry(scheduledEntry);
            }
        }

        return this;
    }

    public SimulationResultsBuilder withSimulationResults(SimulationResults dehydratedResults) {
        // Fails with IllegalStateException when no skeleton exists yet.
        Preconditions.checkState(simulationResults != null, "Please call withSimulationTimetable");

        for (SimulationResults.Train train : simulationResults.getTrains()) {
            // Finds each skeleton train in the saved results by train number and day index.
            // Trains, or entries by index, that are missing there are skipped.
            dehydratedResults.getCourse(train.getTrainNumber(), train.getDayIndex()).ifPresent((dehydratedTrain) -> {
                for (SimulationResults.PathEntry entry : train.getEntries()) {
                    dehydratedTrain.getEntryAt(entry.getIndex()).ifPresent((dehydratedEntry) -> {
                        // A station UUID mismatch at the same index throws. Entries copied before
                        // the mismatch stay in the results, so a failed merge can leave the
                        // results partly filled.
                        if (!dehydratedEntry.getStationUUID().equals(entry.getStationUUID())) {
                            throw new RuntimeException("Train " + train.getTrainNumber() + ", entry #" + entry.getIndex() + ", expecting " + entry.getStationCode() + ", found " + dehydratedEntry.getStationCode());
                        } 
                        // Saved data is copied without passing through any matcher.
                        for (SimulationResults.PathEntryActualData pathEntryActualData : dehydratedEntry.getActualData()) {
                            entry.addActualData(pathEntryActualData.getRunKey(), pathEntryActualData.getRunIndex(), 
                                pathEntryActualData.getActualArrival(),
                                pathEntryActualData.getActualDeparture(),
                                pathEntryActualData.getStationTrackUUID(),
                                pathEntryActualData.getLineTrackUUID());
                        }
                    });
                }
            });
        }

        return this;
    }

    public SimulationResultsBuilder withStochasticTimetable(StochasticActualTimetable stochasticTimetable) {
        // The timetable is also a SimulationTimetable, so the skeleton is built from it. The
        // recursive call then finds non-null results and merges just once.
        if (simulationResults == null) {
            return withSimulationTimetable(stochasticTimetable).withStochasticTimetable(stochasticTimetable);
        }

        String runKey = stochasticTimetable.getRunKey();
        int runIndex = stochasticTimetable.getRunIndex();

        LocalDate startDate = stochasticTimetable.getSimulationPeriod().getStartDate();
        for (SimulationResults.Train resultsTrain : simulationResults.getTrains()) {
            // Converts the day index to a date by adding it to the period start: day index 2 looks
            // up the start date plus two days.
            stochasticTimetable.getActualCourseByNumberAndDate(resultsTrain.getTrainNumber(), startDate.plusDays(resultsTrain.getDayIndex())).ifPresent(
                (macroTrainCourse) -> {
                    // Both the train matchers and the course matchers must accept the course.
                    // Entries are checked against the entry matchers further down.
                    if (TimetableTransformationsUtil.anyMatch(trainMatchers, macroTrainCourse)
                            && TimetableTransformationsUtil.anyMatch(actualCourseMatchers, macroTrainCourse)) {
                        AbstractMacroTrainPath<MacroTrainActualPathEntry> actualTrainPath = macroTrainCourse.getActualPath();
                        for (SimulationResults.PathEntry resultsEntry : resultsTrain.getEntries()) {
                            // Entries are paired by index. A skeleton index missing from the
                            // actual path is skipped.
                            Optional<MacroTrainActualPathEntry> maybeActualPathEntry = actualTrainPath.tryGetEntry(resultsEntry.getIndex());
                            if (maybeActualPathEntry.isPresent()) {
                                MacroTrainActualPathEntry actualPathEntry = maybeActualPathEntry.get();
                                if (TimetableTransformationsUtil.anyMatch(entryMatchers, actualPathEntry)) {
                                    // Tags the data with the run key and index, so several runs
                                    // can add their data to the same entry.
                                    resultsEntry.addActualData(runKey, runIndex, actualPathEntry);
                                }
                            }
                        }
                    }
                });

        }

        return this;
    }

    /**
     * Works like withStochasticTimetable, but every deterministic run is tagged with key "0" and
     * index 0.
     */
    public SimulationResultsBuilder withDeterministicTimetable(SimulationActualTimetable deterministicTimetable) {
        if (simulationResults == null) {
            return withSimulationTimetable(deterministicTimetable).withDeterministicTimetable(deterministicTimetable);
        }

        String runKey = "0";
        int runIndex = 0;

        LocalDate startDate = deterministicTimetable.getSimulationPeriod().getStartDate();
        for (SimulationResults.Train resultsTrain : simulationResults.getTrains()) {
            deterministicTimetable.getActualCourseByNumberAndDate(resultsTrain.getTrainNumber(), startDate.plusDays(resultsTrain.getDayIndex())).ifPresent(
                (macroTrainCourse) -> {
                    if (TimetableTransformationsUtil.anyMatch(trainMatchers, macroTrainCourse)
                            && TimetableTransformationsUtil.anyMatch(actualCourseMatchers, macroTrainCourse)) {
                        AbstractMacroTrainPath<MacroTrainActualPathEntry> actualTrainPath = macroTrainCourse.getActualPath();
                        for (SimulationResults.PathEntry resultsEntry : resultsTrain.getEntries()) {
                            Optional<MacroTrainActualPathEntry> maybeActualPathEntry = actualTrainPath.tryGetEntry(resultsEntry.getIndex());
                            if (maybeActualPathEntry.isPresent()) {
                                MacroTrainActualPathEntry actualPathEntry = maybeActualPathEntry.get();
                                if (TimetableTransformationsUtil.anyMatch(entryMatchers, actualPathEntry)) {
                                    resultsEntry.addActualData(runKey, runIndex, actualPathEntry);
                                }
                            }
                        }
                    }
                });

        }

        return this;
    }

    public SimulationResults build() {
        // Returns the held instance itself, so later calls to the merge methods keep changing it,
        // and withSimulationTimetable replaces it.
        return simulationResults;
    }

    /**
     * Matchers are read only while a timetable is merged, so one added afterwards does not affect
     * data already merged.
     */
    public SimulationResultsBuilder withTrainMatcher(MacroTrainMatcher trainMatcher) {
        trainMatchers.add(trainMatcher);
        return this;
    }

    public SimulationResultsBuilder withActualCourseMatcher(MacroActualTrainCourseMatcher actualCourseMatcher) {
        actualCourseMatchers.add(actualCourseMatcher);
        return this;
    }

    public SimulationResultsBuilder withEntryMatcher(MacroTrainPathEntryMatcher entryMatcher) {
        entryMatchers.add(entryMatcher);
        return this;
    }
}
