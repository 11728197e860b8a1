/*
 * Measures delays of listed train numbers at given stations and feeds the results to statistics.
 * JAXB saves the list's fields through field access: a name, a comma-separated station string, the
 * events to consider, one train-number string per scenario index, and detailed and enabled flags.
 * execute walks every station, enabled scenario and selected event, fetches a delay histogram per
 * train from the scenario and merges them. It then runs every statistic on the merged map, and on
 * each train's own map when detailed. getStationNames yields the same 'station [event]' labels
 * that execute passes to its value sinks, which is how the table exporter matches rows to values.
 */
package com.cymelia.circolato.qualita;

import com.google.common.base.Strings;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiScenario;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class TrainList implements ITrainList {

    /**
     * Splits on runs of commas or newlines with any surrounding whitespace, but not on spaces
     * alone: 'Alpha, Beta\nGamma' gives Alpha, Beta and Gamma, while 'Alpha Beta' stays one name.
     */
    private static final String SPLIT_REGEX = "\\s*([\n,]+\\s+)*[\n,]+\\s*";
    /**
     * A trailing '#n' gives the occurrence of a station: 'Alpha#2' is station Alpha, occurrence 2;
     * with several '#' only the last one splits.
     */
    private static final Pattern PATTERN_LOCALITA_OCCORRENZA = Pattern.compile("(^.+)#([0-9]+)$");

    /**
     * Nome della lista di treni.
     */
    private String name;

    /**
     * Nomi delle stazioni, separati da virgole.
     */
    private String stationName;

    /**
     * Eventi da considerare.
     */
    private SelectedEvents selectedEvents = SelectedEvents.BOTH;

    /**
     * Indica se deve essere calcolata una statistica separata per ogni treno.
     */
    private boolean detailed;

    /**
     * Indica se tale list è abilitata.
     */
    private boolean enabled = true;

    /**
     * Numeri di treno (uno per ogni scenario)
     */
    private final List<String> trainNumbers;

    public TrainList() {
        trainNumbers = new ArrayList<>();
    }

    public TrainList(String name, String station) {
        this();
        this.name = name;
        this.stationName = station;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStationInfo() {
        return stationName;
    }

    public SelectedEvents getSelectedEvents() {
        return selectedEvents;
    }

    public void setSelectedEvents(SelectedEvents selectedEvents) {
        this.selectedEvents = selectedEvents;
    }

    @Override
    public boolean isDetailed() {
        return detailed;
    }

    public void setDetailed(boolean detailed) {
        this.detailed = detailed;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public Collection<String> getStationNames() {
        // One label per station and selected event, grouped by station, in the form 'station
        // [abbreviation]'; a '#n' suffix stays in the label. The station field is split directly,
        // so it must be set before this is called.
        List<String> stationNames = new ArrayList<>();
        for (String loc : stationName.split(SPLIT_REGEX)) {
            for (Event evt : selectedEvents.getEvents()) {
                stationNames.add(loc + " [" + evt.getAbbreviation() + "]");
            }
        }
        return stationNames;
    }

    public void setStationNames(String newStationNames) {
        // Strips one leading and one trailing separator character, trims, splits, drops repeated
        // stations and stores the rest joined by bare commas: ' A,B,,A ' becomes 'A,B'.
        stationName = Arrays.stream(newStationNames.replaceAll("^[\\s,]", "").replaceAll("[\\s,]$", "").trim()
                .split(SPLIT_REGEX))
                .distinct()
                .collect(Collectors.joining(","));
    }

    public String getTrainNumbers(int scenarioIndex) {
        // Scenarios past the stored list have no numbers and read as empty.
        if (scenarioIndex < trainNumbers.size())
            return trainNumbers.get(scenarioIndex);
        else
            return "";
    }

    public void setTrainNumbers(int scenarioIndex, String trainNumbers) {
        // Pads with empty strings so the index lines up with the scenario list; numbers are
        // cleaned like station names, but duplicates are kept.
        while (scenarioIndex >= this.trainNumbers.size())
            this.trainNumbers.add("");
        this.trainNumbers.set(scenarioIndex, String.join(",", trainNumbers.replaceAll("^[\\s,]", "")
                .replaceAll("[\\s,]$", "").trim().split(SPLIT_REGEX)));
    }

    @Override
    public void execute(InterfacciaOrario timetable, DatiScenario datiScenario, DBConnector dbConnector,
                        List<AnalisiRitardiScenario> scenarios, List<AnalisiRitardiStatistic> statistics,
                        Integer optionalDelayMax, int roadBlockRequiredColumnIndex,
                        ErrorSink errorSink, StatisticsSink statisticsSink) {
        if (Strings.isNullOrEmpty(stationName))
            throw new IllegalArgumentException("Missing station(s) for train list " + name);
        // Each station is resolved once; an unknown name throws before any scenario runs for it,
        // after earlier stations have already been processed.
        for (String particularStationName: stationName.trim().split(SPLIT_REGEX)) {
            int locationID = getIdLocalita(timetable, particularStationName, roadBlockRequiredColumnIndex);
            int locationOccurrence = getOccorrenza(particularStationName);
            // Reset only per station: when a scenario has no stored numbers, the array from the
            // previous enabled scenario stays in use; before any is found it is empty, and the
            // statistics then run on an empty map.
            String[] trainNumbers = new String[0];
            for (int scenarioIndex = 0; scenarioIndex < scenarios.size(); ++scenarioIndex) {
                AnalisiRitardiScenario scenario = scenarios.get(scenarioIndex);
                if (!scenario.isEnabled())
                    continue;
                for (Event event : selectedEvents.getEvents()) {
                    // trainListStart and trainListDone bracket each station, scenario and event
                    // pass.
                    scenario.trainListStart();

                    /* Aggiunge al messaggio lista, stazione e scenario. */
                    ErrorSink innerErrorSink = message -> {
                        errorSink.publishError("Train list %s: %s on station %s on scenario %s",
                                name, message, particularStationName, scenario.getName());
                    };

                    if (scenarioIndex < this.trainNumbers.size()) {
                        final String candidateTrainNumbers = this.trainNumbers.get(scenarioIndex);
                        if (candidateTrainNumbers != null && !candidateTrainNumbers.isEmpty()) {
                            trainNumbers = this.trainNumbers.get(scenarioIndex)
                                    .trim().split(SPLIT_REGEX);
                        }
                    }

                    // The TreeMap keeps delays in ascending order, and counts of the same delay
                    // from different trains are summed: {60:3} and {60:1, 120:2} give {60:4,
                    // 120:2}.
                    Map<Integer, Integer> mergedTrainCountMap = new TreeMap<>();
                    for (String singleTrainNumber : trainNumbers) {
                        Map<Integer, Integer> trainCountMap = scenario.getOccorrenzeDeviazione(timetable,
                                datiScenario, dbConnector, singleTrainNumber, locationID, locationOccurrence,
                                event, innerErrorSink);
                        for (Map.Entry<Integer, Integer> entry : trainCountMap.entrySet()) {
                            mergedTrainCountMap.merge(entry.getKey(), entry.getValue(), Integer::sum);
                        }
                        // The merge above has already copied this train's counts, so trimming its
                        // own map here leaves the merged map unchanged.
                        if (detailed) {
                            if (optionalDelayMax != null) {
                                // Delays strictly above the maximum are dropped before any
                                // statistic sees them, so they also leave totals such as the
                                // percentage denominator; a delay equal to the maximum is kept.
                                trainCountMap.keySet().removeIf(delay -> delay > optionalDelayMax);
                            }
                            int daysCount = scenario.getDaysCount();
                            for (AnalisiRitardiStatistic statistic : statistics) {
                                // Per-train values carry the train number, and the label matches
                                // getStationNames so exported rows find them.
                                ValueSink valueSink = statisticsSink.valueSinkFor(scenario, this,
                                        singleTrainNumber, particularStationName + " [" + event.getAbbreviation() + "]",
                                        statistic);
                                statistic.calculateValues(trainCountMap, daysCount, valueSink);
                            }
                        }
                    }

                    if (optionalDelayMax != null) {
                        mergedTrainCountMap.keySet().removeIf(delay -> delay > optionalDelayMax);
                    }
                    int daysCount = scenario.getDaysCount();
                    for (AnalisiRitardiStatistic statistic : statistics) {
                        // Merged values use the overload without a train number.
                        ValueSink valueSink = statisticsSink.valueSinkFor(scenario, this,
                                particularStationName + " [" + event.getAbbreviation() + "]", statistic);
                        statistic.calculateValues(mergedTrainCountMap, daysCount, valueSink);
                    }

                    scenario.trainListDone();
                }
            }
        }
    }

    private int getIdLocalita(InterfacciaOrario timetable, String localita, int descrizioneStazioni) {
        if (localita == null || localita.isEmpty())
            throw new IllegalArgumentException("station name cannot be null");
        // A '#n' suffix is removed before matching; getOccorrenza reads the occurrence separately.
        Matcher matcher = PATTERN_LOCALITA_OCCORRENZA.matcher(localita);
        if (matcher.matches()) {
            localita = matcher.group(1);
        }
        // Linear search over all locations; the first one whose description under the given column
        // equals the name wins.
        for (DatiLocalita dati : timetable.getLocalitaRegistry().getLocalita().values()) {
            if (dati.mappaDescrizioni.containsKey(descrizioneStazioni)
                    && dati.mappaDescrizioni.get(descrizioneStazioni).equals(localita)) {
                return dati.idLocalita;
            }
        }
        throw new IllegalArgumentException("Unknown station: '" + localita + "'");
    }

    private int getOccorrenza(String localita) {
        Matcher matcher = PATTERN_LOCALITA_OCCORRENZA.matcher(localita);
        if (matcher.matches()) {
            // A name without '#n' means occurrence 1.
            return Integer.parseInt(matcher.group(2));
        } else {
            return 1;
        }
    }

    void removeScenarioAt(int index) {
        // Drops the numbers of a removed scenario so later ones shift down and stay aligned with
        // the scenario indexes; an index past the list is ignored.
        if (trainNumbers.size() > index)
            trainNumbers.remove(index);
    }

}
