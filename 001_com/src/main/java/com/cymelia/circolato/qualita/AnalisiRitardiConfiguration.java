package com.cymelia.circolato.qualita;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.DatiScenario;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The {@code AnalisiRitardiConfiguration} class contains all the configuration of a full {@link AnalisiRitardi} analysis.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class AnalisiRitardiConfiguration implements Serializable {

    private boolean meanEnabled = true;
    public boolean isMeanEnabled() {
        return meanEnabled;
    }
    public void setMeanEnabled(boolean meanEnabled) {
        this.meanEnabled = meanEnabled;
    }

    private boolean nonNegativeMeanEnabled = true;
    public boolean isNonNegativeMeanEnabled() {
        return nonNegativeMeanEnabled;
    }
    public void setNonNegativeMeanEnabled(boolean nonNegativeMeanEnabled) {
        this.nonNegativeMeanEnabled = nonNegativeMeanEnabled;
    }

    private boolean stdDevEnabled = true;
    public boolean isStdDevEnabled() {
        return stdDevEnabled;
    }
    public void setStdDevEnabled(boolean stdDevEnabled) {
        this.stdDevEnabled = stdDevEnabled;
    }

    /**
     * Defaults to 3600. Values of zero or less are passed to the train lists as null during
     * export.
     */
    private int trimThreshold = 3600;
    public int getTrimThreshold() {
        return trimThreshold;
    }
    public void setTrimThreshold(int trimThreshold) {
        this.trimThreshold = trimThreshold;
    }

    /** Id of the Tipo Codice passed to the train lists on export */
    private int idTipoCodice = -1;
    public int getIdTipoCodice() {
        return idTipoCodice;
    }
    public void setIdTipoCodice(int idTipoCodice) {
        this.idTipoCodice = idTipoCodice;
    }

    /** Statistics related to the delay threshold */
    @XmlElementWrapper
    @XmlAnyElement(lax = true)
    private final List<ThresholdStatistic> thresholdStatistics = new ArrayList<>();
    /**
     * Returns the live list, so changes made by the caller alter the configuration directly.
     * getTrainLists and getRunningTimeTrainLists behave the same way.
     */
    public List<ThresholdStatistic> getThresholdStatistics() {
        return thresholdStatistics;
    }

    /** The configured statistics including the enabled/disabled one */
    @XmlElementWrapper
    @XmlAnyElement(lax = true)
    private final List<AnalisiRitardiStatistic> otherStatistics = new ArrayList<>();
    /**
     * Returns an immutable list of the configured statistics including the disabled ones.
     *
     * @return An immutable list of the configured statistics including the disabled ones.
     */
    public List<AnalisiRitardiStatistic> getOtherStatistics() {
        // Callers cannot modify the returned view; changes must go through addStatistic and
        // removeStatistic.
        return Collections.unmodifiableList(otherStatistics);
    }
    /** Add the statistics to the configuration.
     *
     * @param statistic The new statistic to add to the configuration.
     */
    public void addStatistic(AnalisiRitardiStatistic statistic) {
        otherStatistics.add(statistic);
    }
    /** Remove the given statistic from the configuration.
     * 
     * @param statistic The statistic to remove
     */
    public void removeStatistic(AnalisiRitardiStatistic statistic) {
        // Removes only the first element that equals statistic; an absent element is ignored. The
        // same rule applies to the train list, running time list and scenario removals below.
        int idx = otherStatistics.indexOf(statistic);
        if (idx >= 0) {
            otherStatistics.remove(idx);
        }
    }
    /**
     * Remove the statistic at the given index.
     * 
     * @param idx The index of the statistic to remove.
     */
    public void removeStatisticAt(int idx) {
        assert idx >= 0 && idx < otherStatistics.size();
        otherStatistics.remove(idx);
    }

    /** The configured list of train to include in the analysis. */
    @XmlElementWrapper
    @XmlAnyElement(lax = true)
    private final List<TrainList> trainLists = new ArrayList<>();
    public List<TrainList> getTrainLists() {
        return trainLists;
    }
    /** Add the trains list to the configuration.
     *
     * @param trainList The new train list to add to the configuration.
     */
    public void addTrainList(TrainList trainList) {
        trainLists.add(trainList);
    }
    /** Remove the given trains list from the configuration.
     * 
     * @param trainList The trains list to remove
     */
    public void removeTrainList(TrainList trainList) {
        int idx = trainLists.indexOf(trainList);
        if (idx >= 0) {
            trainLists.remove(idx);
        }
    }
    /**
     * Remove the trains list at the given index.
     * 
     * @param idx The index of the trains list to remove.
     */
    public void removeTrainListAt(int idx) {
        assert idx >= 0 && idx < trainLists.size();
        trainLists.remove(idx);
    }
    public TrainList getTrainListAt(int idx) {
        return trainLists.get(idx);
    }

    /** The configured list of running time trains to include in the analysis. */
    @XmlElementWrapper
    @XmlAnyElement(lax = true)
    private final List<RunningTimeTrainList> runningTimeTrainLists = new ArrayList<>();
    public List<RunningTimeTrainList> getRunningTimeTrainLists() {
        return runningTimeTrainLists;
    }
    /** Add the run time trains list to the configuration.
     *
     * @param runningTimeTrainList The new run time train list to add to the configuration.
     */
    public void addRunningTimeTrainList(RunningTimeTrainList runningTimeTrainList) {
        runningTimeTrainLists.add(runningTimeTrainList);
    }
    /** Remove the given run time trains list from the configuration.
     * 
     * @param runningTimeTrainList The run time list to remove
     */
    public void removeRunningTimeTrainList(RunningTimeTrainList runningTimeTrainList) {
        int idx = runningTimeTrainLists.indexOf(runningTimeTrainList);
        if (idx >= 0) {
            runningTimeTrainLists.remove(idx);
        }
    }
    /**
     * Remove the run time trains list at the given index.
     * 
     * @param idx The index of the run time trains list to remove.
     */
    public void removeRunningTimeTrainListAt(int idx) {
        assert idx >= 0 && idx < runningTimeTrainLists.size();
        runningTimeTrainLists.remove(idx);
    }
    public RunningTimeTrainList getRunningTimeTrainListAt(int idx) {
        return runningTimeTrainLists.get(idx);
    }

    @XmlElementWrapper
    @XmlAnyElement(lax = true)
    private final List<AnalisiRitardiScenario> scenarios = new ArrayList<>();
    /**
     * Returns an immutable list of the configured scenarios including the disabled ones.
     *
     * @return An immutable list of the configured scenarios including the disabled ones.
     */
    public List<AnalisiRitardiScenario> getScenarios() {
        // Read-only view. Adding and removing through the configuration methods is needed so that
        // train lists stay in step with scenario removal.
        return Collections.unmodifiableList(scenarios);
    }
    /** Add the scenario to the configuration.
     *
     * @param scenario The new scenario to add to the configuration.
     */
    public void addScenario(AnalisiRitardiScenario scenario) {
        scenarios.add(scenario);
    }
    /** Remove the given scenario from the configuration.
     * 
     * @param scenario The scenario to remove
     */
    public void removeScenario(AnalisiRitardiScenario scenario) {
        int idx = scenarios.indexOf(scenario);
        if (idx >= 0) {
            removeScenarioAt(idx);
        }
    }
    /**
     * Remove the scenario at the given index.
     * 
     * @param idx The index of the scenario to remove.
     */
    public void removeScenarioAt(int idx) {
        // The index is only checked when assertions are enabled; otherwise an out-of-range idx
        // throws from the list itself.
        assert idx >= 0 && idx < scenarios.size();
        // After a scenario is removed, indexes of the later scenarios shift down by one. Every
        // train list is told to drop the same index so that per-scenario data stays aligned with
        // the scenarios list.
        scenarios.remove(idx);

        // Remove the scenario from any calculation for trains
        for (TrainList trainList: trainLists) trainList.removeScenarioAt(idx);
        for (RunningTimeTrainList runningTimeTrainList: runningTimeTrainLists) runningTimeTrainList.removeScenarioAt(idx);
    }
    public AnalisiRitardiScenario getScenarioAt(int idx) {
        return scenarios.get(idx);
    }

    /**
     * Runs every enabled train list against the enabled statistics, collecting values into one
     * sink, and then writes them to outputFile through ExcelExporter. Failures inside a list
     * propagate after the scenarios have been notified.
     */
    void export(InterfacciaOrario timetable, DatiScenario scenario, DBConnector dbConnector, File outputFile, ErrorSink errorSink) throws IOException {

        final List<AnalisiRitardiStatistic> enabledStatistics = getEnabledStatistics();
        final List<AnalisiRitardiScenario> enabledScenarios = getEnabledScenarios();
        final List<ITrainList> enabledTrainLists = getEnabledTrainsLists();

        for (AnalisiRitardiStatistic statistic: enabledStatistics) {
            for (StatisticsDescriptor statisticDescriptor: statistic.getDescriptors()) {
            }
        }

        // Every enabled scenario is notified before any train list executes. exportDone later runs
        // on the same set of scenarios.
        for (AnalisiRitardiScenario tgScenario: enabledScenarios) tgScenario.exportStart();

        StatisticsSink sink = new StatisticsSink();

        try {
            for (ITrainList trainList: enabledTrainLists) {
                // A trim threshold of zero or less is passed as null rather than as a number. The
                // full scenarios list, the enabled statistics, the code type id and the shared
                // sink are handed to every list.
                trainList.execute(timetable, scenario, dbConnector, scenarios, enabledStatistics, trimThreshold <= 0 ? null : trimThreshold,
                                  idTipoCodice, errorSink, sink);
            }
        } finally {
            // exportDone runs in finally, so enabled scenarios are notified of the end even when a
            // train list throws. This gives them a chance to release whatever exportStart set up.
            for (AnalisiRitardiScenario tgScenario: enabledScenarios) tgScenario.exportDone();
        }

        // The sink has collected the values from all train lists, in the order the lists ran,
        // before the Excel file is written.
        final List values = sink.getValues();

        ExcelExporter excelExporter = new ExcelExporter(this);
        excelExporter.export(values, outputFile);
    }
    /** Returns the enabled trains lists followed by the enabled running time trains lists.
     *
     * @return the enabled trains lists followed by the enabled running time trains lists.
     */
    private List<ITrainList> getEnabledTrainsLists() {
        List<ITrainList> enabled = new LinkedList<>();
        for (int idx = 0; idx < trainLists.size(); ++idx) {
            if (trainLists.get(idx).isEnabled()) {
                enabled.add(trainLists.get(idx));
            }
        }
        for (int idx = 0; idx < runningTimeTrainLists.size(); ++idx) {
            if (runningTimeTrainLists.get(idx).isEnabled()) {
                enabled.add(runningTimeTrainLists.get(idx));
            }
        }
        return enabled;
    }
    /** Returns the list of all the enabled scenarios.
     *
     * @return the list of all the enabled scenarios.
     */
    private List<AnalisiRitardiScenario> getEnabledScenarios() {
        List<AnalisiRitardiScenario> enabledScenarios = new LinkedList<>();
        for (int idx = 0; idx < scenarios.size(); ++idx) {
            if (scenarios.get(idx).isEnabled()) {
                enabledScenarios.add(scenarios.get(idx));
            }
        }
        return enabledScenarios;
    }
    /** Returns the list of all the statistics to compute.
     *
     * @return the list of all the statistics to compute.
     */
    private List<AnalisiRitardiStatistic> getEnabledStatistics() {
        // TrainsPerDayStatistic is always first. It is followed by the threshold statistics, then
        // every configured other statistic, then the optional mean, non-negative mean and
        // standard-deviation statistics. Each call creates fresh instances of the built-in
        // statistics.
        List<AnalisiRitardiStatistic> enabledStatitstics = new ArrayList<>();
        enabledStatitstics.add(new TrainsPerDayStatistic());
        enabledStatitstics.addAll(thresholdStatistics);
        enabledStatitstics.addAll(otherStatistics);
        if (meanEnabled) {
            enabledStatitstics.add(new MeanDelayStatistic());
        }
        if (nonNegativeMeanEnabled) {
            enabledStatitstics.add(new NonNegativeMeanDelayStatistic());
        }
        if (stdDevEnabled) {
            enabledStatitstics.add(new StdDevDelayStatistic());
        }
        return enabledStatitstics;
    }

    /** The list of configured worksheets */
    @XmlElementWrapper
    @XmlElement(name = "worksheet")
    private final Set<String> worksheets = new HashSet<>(Arrays.asList("Table 1", "Table 2", "Table 3", "List"));
    /** Enable the given worksheet if it is not already enabled.
     * 
     * @param worksheet The worksheet to enable.
     */
    public void addWorksheet(String worksheet) {
        worksheets.add(worksheet);
    }
    /** Disable the given worksheet if it was enabled. Unknown worksheet may be given which is ignored.
     * 
     * @param worksheet The worksheet to disable.
     */
    public void removeWorksheet(String worksheet) {
        worksheets.remove(worksheet);
    }
    /** Set the worksheet to enabled or disabled.
     * 
     * @param worksheet The worksheet to change.
     * @param enabled {@code true} to enable the worksheet, {@code false} to disable it.
     */
    public void setWorksheet(String worksheet, boolean enabled) {
        if (enabled) {
            addWorksheet(worksheet);
        } else {
            removeWorksheet(worksheet);
        }
    }
    /** Check if any worksheet is enabled.
     * 
     * @return {@code true} when any worksheet is enabled, {@code false} otherwise.
     */
    public boolean isAnyWorksheetEnabled() { return ! worksheets.isEmpty(); }
    /** Check if the given worksheet is enabled.
     * 
     * @param worksheet The subject worksheet.
     * 
     * @return {@code true} when the given worksheet is enabled, {@code false} otherwise.
     */
    public boolean isWorksheetEnabled(String worksheet) {
        return worksheets.contains(worksheet);
    }

}
