/*
 * Holds a run of one train's schedule passes, from startIndex to endIndex inclusive and counted
 * from 1, and applies a reroute rule to it. applyReroute first checks that the run starts and ends
 * at the rule's end stations. It then walks the rule's chain of stops to collect the arcs and a
 * track choice for each pass. When the chain visits the same stations as the schedule, only arcs
 * and platforms change. Otherwise the arcs are replaced, and the times of stops that survive are
 * carried over to the new rows. Both paths move endIndex to the new end of the segment, so later
 * calls see the rerouted span.
 */
package com.cymelia.bulkreroute;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.routing.matching.TrenoCorrispondenzaException;
import com.cymelia.data.model.ErroreComposizione;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.ErroreParametro;
import com.cymelia.data.model.ErroreRango;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class RerouteSegment {
    private final TrenoRiferimento train;
    /**
     * Pass indexes are 1-based: the row for pass h is schedule.get(h - 1). endIndex is not final
     * because applyReroute resets it when the path changes length.
     */
    private int startIndex;
    private int endIndex;

    public RerouteSegment(TrenoRiferimento train, int startIndex, int endIndex) {
        this.train = train;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    public TrenoRiferimento getTrain() {
        return train;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    /**
     * Compares only the interior passes, startIndex + 1 to endIndex - 1, against the chain
     * starting at firstSegment, taking one getTrack().getNextReroute() step per pass; the end
     * stations are not compared. A segment with no interior pass always matches. A chain that ends
     * early, or a step without a track, fails.
     */
    public boolean matchesStations(InterfacciaOrario timetable, RerouteEdge firstSegment) {
        RerouteEdge currentSegment = firstSegment;
        for (int h = startIndex + 1; h < endIndex; h++) {
            if (currentSegment == null || currentSegment.getTrack() == null
                    || currentSegment.getTrack().getIndex() != timetable.getTrains().getSchedule(train).get(h - 1).idLocalita) {
                return false;
            }
            currentSegment = currentSegment.getTrack().getNextReroute();
        }
        return true;
    }

    /**
     * Builds a header with the train number, then one line per pass from startIndex to endIndex
     * inclusive. Every line but the last also names the arc leaving that pass and, when the arc
     * has a line, that line in parentheses.
     */
    String describeSegment(InterfacciaOrario timetable, IDatiTipoCodice codeType) {
        String segmentDescription = "Train number " + timetable.getTrains().getNumeroTreno(train) + ":\n";
        List<DatiPercorsoLocalita> stations = timetable.getTrains().getSchedule(train);
        for (int h = startIndex; h <= endIndex; h++) {
            DatiPercorsoLocalita si = stations.get(h - 1);
            Integer platform = Rule.findCoursePlatform(timetable, train, h);
            String platformDesc;
            // A platform found for the pass but not stored on the row (idBinarioPiazzamento null)
            // is wrapped in '#'. When no platform is found at all, '-' is shown.
            if (platform == null) {
                platformDesc = "-";
            } else {
                platformDesc = (si.idBinarioPiazzamento == null ? "#" : "")
                        + timetable.getInfrastructure().getTracks(si.idLocalita).get(platform).getDescrizione(codeType)
                        + (si.idBinarioPiazzamento == null ? "#" : "");
            }
            segmentDescription += "Pass " + h + " - Type " + si.tipoPassaggio.toCSV() + " - Track " + platformDesc
                    + " - Station " + timetable.getInfrastructure().getStations().get(si.idLocalita).getDescrizione(codeType)
                    + (h == endIndex ? "" : " -> via " + timetable.getInfrastructure().getArcs().get(si.datiPercorsoArco.idArco).getDescrizione(codeType)
                    + (timetable.getInfrastructure().getArcs().get(si.datiPercorsoArco.idArco).idLinea == null ? ""
                    : " (" + timetable.getInfrastructure().getLines().get(timetable.getInfrastructure().getArcs().get(si.datiPercorsoArco.idArco).idLinea).getDescrizione(codeType) + ")"))
                    + "\n";
        }

        return segmentDescription;
    }

    /**
     * Returns FAILED when the segment ends are not at the rule's start and end stations. Returns
     * NOT_NEEDED when the station sequence matches and neither arcs nor platforms change, and
     * APPLIED otherwise. Edits the timetable in place and may resize this segment.
     */
    RerouteResult applyReroute(Rule rule, InterfacciaOrario timetable)
            throws TrenoCorrispondenzaException, ErroreFamigliaNonValida, ErroreRango, ErroreParametro {
        boolean canApply = true;

        // construct the reroute arcs path and track terminals
        List<DatiArco> rerouteArcs = new ArrayList<>();
        RoutingStop currentNode = rule.getStartNode();
        List<DatiPercorsoLocalita> trainSchedule = timetable.getTrains().getSchedule(train);

        // check whether start and end index are compatible with the rerouting rule
        if (trainSchedule.get(startIndex - 1).idLocalita != rule.getStartNode().getIndex()
                || trainSchedule.get(endIndex - 1).idLocalita != rule.getEndNode().getIndex()) {
            // Nothing has been written yet, so this early exit leaves the timetable untouched.
            return RerouteResult.FAILED;
        }

        // pick the reroute path from the rule graph, as well as all the alternative
        // platforms at each rerouted station (if applicable)
        int RMPassIndex = startIndex;
        // Holds one entry per rule node, keyed by pass index from startIndex upwards. A chain with
        // n arcs gives n + 1 keys, which covers every pass that applyPlatforms reads later.
        Map<Integer, TrackChoice> appliedPlatforms = new HashMap<>();
        while (currentNode != null) {
            appliedPlatforms.put(RMPassIndex, currentNode.getTrack());
            // The bounds are tested before get(), so a rule longer than the schedule turns
            // canApply off instead of throwing.
            if (RMPassIndex > endIndex || RMPassIndex > trainSchedule.size()
                    ||  timetable.getTrains().getSchedule(train).get(RMPassIndex - 1).idLocalita != currentNode.getIndex())
                canApply = false;
            // The last node adds no arc, so rerouteArcs ends up one shorter than the number of
            // nodes.
            if (currentNode.getNextReroute() == null) {
                currentNode = null;
            } else {
                rerouteArcs.add(timetable.getInfrastructure().getArcs().get(currentNode.getNextReroute().getArcIndex()));
                currentNode = currentNode.getNextReroute().getTrack();
            }
            RMPassIndex++;
        }

        // check whether the reroute would actually alter the train stopping pattern
        if (rerouteArcs.size() != endIndex - startIndex)
            canApply = false;

        if (canApply) { // is the reroute directly applicable without changing the stopping pattern?
            // reroute the current segment
            int reroutedItems = 0;
            // For a train in a family, the arc is compared and set on the family path, at the
            // family passage that getFamilyPassage maps pass h to, not on the train row.
            if (train.getIDFamiglia() == null) { // single train or family of trains?
                for (int h = startIndex; h < endIndex; h++) {
                    // Only arcs that differ are written and counted, so rerouting along the
                    // current path leaves reroutedItems at zero. Example: segment 4..7 compares
                    // passes 4, 5 and 6 with rerouteArcs[0], [1] and [2].
                    if (timetable.getTrains().getSchedule(train).get(h - 1).datiPercorsoArco.idArco != rerouteArcs.get(h - startIndex).idArco) {
                        timetable.getTrains().setArc(train, h, rerouteArcs.get(h - startIndex).idArco);
                        reroutedItems++;
                    }
                }
            } else {
                for (int h = startIndex; h < endIndex; h++) {
                    if (timetable.getFamiglie().getPercorso(train.getIDFamiglia()).get(timetable.getTrains().getFamilyPassage(train, h) - 1).datiFamigliaPercorsoArco.idArco != rerouteArcs.get(h - startIndex).idArco) {
                        timetable.getTrainFamilies().setFamilyArc(train.getIDFamiglia(), timetable.getTrains().getFamilyPassage(train, h), rerouteArcs.get(h - startIndex).idArco);
                        reroutedItems++;
                    }
                }
            }
            // On this path rerouteArcs.size() already equals endIndex - startIndex, so endIndex
            // keeps its value.
            this.endIndex = this.startIndex + rerouteArcs.size();
            boolean appliedPiazzamenti = this.applyPlatforms(timetable, train, this.startIndex, this.endIndex,
                    appliedPlatforms);
            return (reroutedItems == 0) && !appliedPiazzamenti ? RerouteResult.NOT_NEEDED : RerouteResult.APPLIED;
        } else { // there is a stopping-pattern alteration
            // create a set of station indexes to look for in the schedule
            Set<Integer> introducedStationIndexes = this.collectStationIds(rule);

            // check if there are shared and introducedStationIndexes in the original and in
            // the new train path
            Set<Integer> sharedStationIndexes = new HashSet<>();
            Integer currentStationIndex = null;
            // Maps each rule station that appears exactly once as a non-interpolated row in the
            // old segment to a copy of that row, followed by the rows after it up to the next such
            // stop; those following rows are stored as the schedule's own objects. Example: old
            // rows A (fixed), X (interpolated), B (fixed), with A and B on the rule, give A ->
            // [A', X] and B -> [B'].
            Map<Integer, List<DatiPercorsoLocalita>> introducedStops = new HashMap<>();
            for (int h = startIndex; h <= endIndex; h++) {
                DatiPercorsoLocalita station = timetable.getTrains().getSchedule(train).get(h - 1);
                if (!station.orarioInterpolato && introducedStationIndexes.contains(station.idLocalita)) {
                    if (!introducedStops.containsKey(station.idLocalita)
                            && !sharedStationIndexes.contains(station.idLocalita)) {
                        introducedStops.put(station.idLocalita, new ArrayList<>());
                        introducedStops.get(station.idLocalita).add(new DatiPercorsoLocalita(station)); // copy otherwise
                        // object is shared
                        currentStationIndex = station.idLocalita;
                    } else { // duplicated instance: discard both
                        // A second fixed occurrence means old and new stops can't be paired one to
                        // one. The station is dropped and recorded in sharedStationIndexes, so it
                        // cannot be added again.
                        sharedStationIndexes.add(station.idLocalita);
                        introducedStops.remove(station.idLocalita);
                        currentStationIndex = null;
                    }
                } else { // not of interest, discard target if a new item if found
                    sharedStationIndexes.add(station.idLocalita);
                    introducedStops.remove(station.idLocalita);
                    // Rows after a kept stop are gathered under it. Their arc run times are summed
                    // later to rebuild the run from that stop.
                    if (currentStationIndex != null) {
                        introducedStops.get(currentStationIndex).add(station);
                    }
                }
            }

            // if possible, store the times of the first stop-station previous to the reroute
            // segment, after temporarily detach it
            boolean shiftEnd = false;

            List<DatiPercorsoLocalita> firstStopOfSegment = new ArrayList<>();
            // When the segment starts on an interpolated row, its flag is cleared while the arcs
            // are replaced and restored further down. The rows from the previous fixed stop up to,
            // but not including, the next fixed stop after startIndex are saved.
            if (startIndex > 1 && timetable.getTrains().getSchedule(train).get(startIndex - 1).orarioInterpolato) {
                timetable.getTrains().setInterpolated(train, startIndex, false);
                shiftEnd = true;

                // find the previous stop
                int previousStopIndex = this.findPreviousFixedStop(timetable, train, startIndex);

                // store all the rows until next stop-station
                for (int h = previousStopIndex; h < this.findNextFixedStop(timetable, train, startIndex); h++) {
                    firstStopOfSegment.add(timetable.getTrains().getSchedule(train).get(h - 1));
                }
            }

            // perform the substitution itself
            timetable.getTrains().replaceArcs(train, startIndex, endIndex, rerouteArcs);

            // as the disappeared and new stop-stations can be shuffled, try to restore
            // their interpolation flag
            for (int h = startIndex; h <= startIndex + rerouteArcs.size(); h++) {
                DatiPercorsoLocalita station = timetable.getTrains().getSchedule(train).get(h - 1);
                // The new segment spans startIndex to startIndex + rerouteArcs.size(). Keys in
                // introducedStops come only from rows that were non-interpolated, so an
                // interpolated new row at such a station, appearing once, takes back the stored
                // flag.
                if (station.orarioInterpolato && introducedStops.containsKey(station.idLocalita)
                        && occursOnce(timetable, station.idLocalita, startIndex, startIndex + rerouteArcs.size())) {
                    // it's always safe to check introducedStops[0] since a key in introducedStops is actually
                    // created only when a new stop-stations is encountered for the first time
                    DatiPercorsoLocalita oldPlatform = introducedStops.get(station.idLocalita).get(0);
                    timetable.getTrains().setInterpolated(train, h, oldPlatform.orarioInterpolato);
                }
            }

            // if possible, transfer interpolated stops to the newly introduced stops
            DatiPercorsoLocalita previousStop = null;
            for (int h = startIndex; h <= startIndex + rerouteArcs.size(); h++) {
                DatiPercorsoLocalita station = timetable.getTrains().getSchedule(train).get(h - 1);
                // Only stations that occur once in the new segment are matched, so each kept old
                // stop pairs with a single new row.
                if (introducedStops.containsKey(station.idLocalita) && occursOnce(timetable, station.idLocalita, startIndex, startIndex + rerouteArcs.size())) {
                    DatiPercorsoLocalita firstStopOfStation = introducedStops.get(station.idLocalita).get(0);
                    // The old times are copied only if checkTimes accepts them at this position.
                    // Otherwise previousStop is reset, so no run time is rebuilt across the
                    // rejected stop.
                    if (checkTimes(timetable, train, h, firstStopOfStation.oraArrivo, firstStopOfStation.oraPartenza)) {
                        // the stop-station can actually accept interpolated times
                        this.applyPassage(timetable, train, h, firstStopOfStation);
                        // Run times from the previous accepted stop are sums over that stop's
                        // saved rows, and the supplementary part takes the rest of the gap.
                        // Example: old departure 600, new arrival 1000 and sums of 300, 30 and 20
                        // give 1000 - 600 - 300 - 30 - 20 = 50.
                        if (previousStop != null) {
                            Integer minimumTime = null;
                            Integer additionalTime = null;
                            Integer unknownTime = null;
                            Integer extraTime = null;
                            for (DatiPercorsoLocalita interpolatedStation : introducedStops.get(previousStop.idLocalita)) {
                                minimumTime = sumTimes(minimumTime, interpolatedStation.datiPercorsoArco.tempoPercorrenzaMinimo);
                                additionalTime = sumTimes(additionalTime, interpolatedStation.datiPercorsoArco.tempoPercorrenzaAddizionale);
                                unknownTime = sumTimes(unknownTime, interpolatedStation.datiPercorsoArco.tempoPercorrenzaUlteriore);
                                extraTime = sumTimes(extraTime, interpolatedStation.datiPercorsoArco.tempoPercorrenzaSupplementare);
                            }
                            timetable.getTrains().setMinimumRunTime(train, previousStop.passaggio, minimumTime, true);
                            timetable.getTrains().setAdditionalRunTime(train, previousStop.passaggio, additionalTime, true);
                            timetable.getTrains().setFurtherRunTime(train, previousStop.passaggio, unknownTime, true);
                            timetable.getTrains().setSupplementaryRunTime(train, previousStop.passaggio,
                                    firstStopOfStation.oraArrivo - introducedStops.get(previousStop.idLocalita).get(0).oraPartenza - minimumTime - additionalTime - unknownTime
                                    , true);
                        }

                        previousStop = station;
                    } else {
                        previousStop = null;
                    }
                }
            }

            // if there is an interpolated stop-station before the reroute
            // transfer its values and try to transfer them to the relevant row
            if (shiftEnd) {
                // The start row becomes interpolated again. The saved times of the previous fixed
                // stop are written back to that stop, with run times summed over the saved rows.
                // The supplementary run time fills the gap up to the arrival at the next fixed
                // stop after startIndex in the new schedule.
                timetable.getTrains().setInterpolated(train, startIndex, true);
                int firstStopTransferIndex = findPreviousFixedStop(timetable, train, startIndex);
                this.applyPassage(timetable, train, firstStopTransferIndex, firstStopOfSegment.get(0));

                Integer minimumTime = null;
                Integer additionalTime = null;
                Integer unknownTime = null;
                Integer complementaryTime = null;
                for (DatiPercorsoLocalita si : firstStopOfSegment) {
                    minimumTime = sumTimes(minimumTime, si.datiPercorsoArco.tempoPercorrenzaMinimo);
                    additionalTime = sumTimes(additionalTime, si.datiPercorsoArco.tempoPercorrenzaAddizionale);
                    unknownTime = sumTimes(unknownTime, si.datiPercorsoArco.tempoPercorrenzaUlteriore);
                    complementaryTime = sumTimes(complementaryTime, si.datiPercorsoArco.tempoPercorrenzaSupplementare);
                }
                timetable.getTrains().setMinimumRunTime(train, firstStopTransferIndex, minimumTime, true);
                timetable.getTrains().setAdditionalRunTime(train, firstStopTransferIndex, additionalTime, true);
                timetable.getTrains().setFurtherRunTime(train, firstStopTransferIndex, unknownTime, true);
                timetable.getTrains().setSupplementaryRunTime(train, firstStopTransferIndex,
                        timetable.getTrains().getSchedule(train).get(findNextFixedStop(timetable, train, startIndex)-1).oraArrivo-firstStopOfSegment.get(0).oraPartenza-minimumTime-additionalTime-unknownTime, true);
            }
             // update indexes and apply platforms
            this.endIndex = this.startIndex + rerouteArcs.size();
            // The result of applyPlatforms is not needed here, because this path always reports
            // APPLIED.
            this.applyPlatforms(timetable, train, this.startIndex, this.endIndex, appliedPlatforms);
            return RerouteResult.APPLIED;
        }
    }

    /**
     * Sets the platform of passes start to end from appliedPlatforms, which must hold a key for
     * each pass. A default choice clears an explicit platform, and a specific track is written
     * only if it differs; a non-default choice without a track leaves the row as it is. Returns
     * true when any write was attempted, even if setPlatform threw ErroreComposizione and the
     * error was ignored.
     */
    private boolean applyPlatforms(InterfacciaOrario timetable, TrenoRiferimento train, int start, int end,
                                   Map<Integer, TrackChoice> appliedPlatforms) throws ErroreFamigliaNonValida {
        boolean modifiedPlatform = false;
        for (int h = start; h <= end; h++) {
            TrackChoice newPlatform = appliedPlatforms.get(h);
            if (newPlatform.isDefault()) {
                if (timetable.getTrains().getSchedule(train).get(h - 1).idBinarioPiazzamento != null) {
                    modifiedPlatform = true;
                    try {
                        timetable.getTrains().setPlatform(train, h, null);
                    } catch (ErroreComposizione ignored) {
                    }
                }
            } else if (newPlatform.getBinario() != null
                    && !Objects.equals(newPlatform.getBinario().idBinario,
                    timetable.getTrains().getSchedule(train).get(h - 1).idBinarioPiazzamento)) {
                modifiedPlatform = true;
                try {
                    timetable.getTrains().setPlatform(train, h, newPlatform.getBinario().idBinario);
                } catch (ErroreComposizione ignored) {
                }
            }
        }
        return modifiedPlatform;
    }

    /**
     * Scans backwards from index - 1 and stops at pass 2. Pass 1 is returned as the fallback
     * without checking its flag. Example: index 6, with passes 5 and 4 interpolated and pass 3
     * fixed, returns 3.
     */
    private int findPreviousFixedStop(InterfacciaOrario timetable, TrenoRiferimento train, int index) {
        for (int h = index - 1; h > 1; h--) {
            if (!timetable.getTrains().getSchedule(this.train).get(h - 1).orarioInterpolato)
                return h;
        }
        return 1;
    }

    /**
     * Scans forward from index + 1 up to the second-last pass, and falls back to the last pass
     * without checking its flag. Example: 10 passes, index 7, with passes 8 and 9 interpolated,
     * returns 10.
     */
    private int findNextFixedStop(InterfacciaOrario timetable, TrenoRiferimento train, int index) {
        for (int h = index + 1; h < timetable.getTrains().getSchedule(this.train).size(); h++) {
            if (!timetable.getTrains().getSchedule(this.train).get(h - 1).orarioInterpolato)
                return h;
        }
        return timetable.getTrains().getSchedule(this.train).size();
    }

    /**
     * Copies a saved row's stop data onto the pass at position. Type, dwell times, platform and
     * published flags are always copied. Arrival and departure are copied only when not null, so
     * existing times are kept otherwise. A platform rejected with ErroreComposizione is skipped.
     */
    private void applyPassage(InterfacciaOrario timetable, TrenoRiferimento train, int position,
                              DatiPercorsoLocalita mainReference) throws ErroreFamigliaNonValida {
        timetable.getTrains().setPassageType(train, position, mainReference.tipoPassaggio, true);
        if (mainReference.oraArrivo !=null) {
            timetable.getTrains().setArrivalTime(train, position, true, mainReference.oraArrivo);
        }
        if (mainReference.oraPartenza!=null) {
            timetable.getTrains().setDepartureTime(train, position, true, mainReference.oraPartenza);
        }
        timetable.getTrains().setMinimumDwellTime(train, position, mainReference.tempoDiSostaMinimo, true);
        timetable.getTrains().setAdditionalDwellTime(train, position, mainReference.tempoDiSostaAddizionale, true);
        timetable.getTrains().setSupplementaryDwellTime(train, position, mainReference.tempoDiSostaSupplementare, true);
        try {
            timetable.getTrains().setPlatform(train, position, mainReference.idBinarioPiazzamento);
        } catch (ErroreComposizione ignored) {
        }
        timetable.getTrains().setDeparturePublished(train, position, mainReference.partenzaPubblicata);
        timetable.getTrains().setArrivalPublished(train, position, mainReference.arrivoPubblicato);
    }

    /**
     * Treats null as "no value" rather than zero: null + 5 gives 5, and only two nulls give null.
     */
    private Integer sumTimes(Integer time1, Integer time2) {
        if (time1 == null) {
            return time2;
        } else if (time2 == null) {
            return time1;
        } else {
            return time1 + time2;
        }
    }

    /**
     * Counts rows at the station in [start, end] inclusive and stops at the second hit. Returns
     * true only for exactly one occurrence.
     */
    private boolean occursOnce(InterfacciaOrario timetable, int stationIndex, int start, int end) {
        int h, occurrences = 0;
        for (h = start; h <= end; h++) {
            if (timetable.getTrains().getSchedule(train).get(h - 1).idLocalita==stationIndex) {
                if (++occurrences > 1) {
                    return false;
                }
            }
        }
        return occurrences == 1;
    }

    /**
     * Accepts the pair only if at least one time is set, arrival is present unless pos is the
     * first pass, departure is present unless pos is the last pass, and departure is not earlier
     * than arrival. Example: pos 1 with no arrival and departure 480 passes; arrival 500 with
     * departure 490 fails.
     */
    private boolean checkTimes(InterfacciaOrario timetable, TrenoRiferimento train, int pos, Integer value1, Integer value2) {
        if (value1 == null && value2 == null) {
            return false;
        } else if (value1 == null && pos != 1) {
            return false;
        } else if (value1 != null && value2 != null && value2 < value1) {
            return false;
        } else {
            List<DatiPercorsoLocalita> stations = timetable.getTrains().getSchedule(train);
            if (value2 == null && pos != stations.size()) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Follows the same node chain as applyReroute, so the set holds each station on the rule path
     * once, however often the path visits it.
     */
    private Set<Integer> collectStationIds(Rule rule) {
        Set<Integer> stationIndexes = new HashSet<>();
        RoutingStop currentNode = rule.getStartNode();
        while (currentNode != null) {
            stationIndexes.add(currentNode.getIndex());
            currentNode = currentNode.getNextReroute() == null ? null : currentNode.getNextReroute().getTrack();
        }
        return stationIndexes;
    }
}
