package com.cymelia.localita;

import com.google.common.collect.Sets;
import com.impossibl.postgres.utils.guava.Preconditions;
import com.cymelia.data.model.MascheraPeriodicita;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.TimetableEditor;
import com.cymelia.strutture.DatiFamigliaTreni;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiPeriodicitaFamiglia;
import com.cymelia.strutture.DatiTreno;
import com.cymelia.strutture.TimeInterval;
import com.cymelia.strutture.TipoPassaggio;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeSet;

/**
 * Read-only collection of train timetable queries over a {@link TimetableEditor}.
 *
 * <p>All methods in this class are read-only and do not modify the editor's data.
 */
public class TrainQuery
{
    private TimetableEditor editor;

    /**
     * @param editor the timetable editor backing the queries
     */
    public TrainQuery(TimetableEditor editor)
    {
        this.editor = editor;
    }

    /**
     * Returns, for each day of the specified time interval, the stops of the active trains of the
     * specified collections whose departure or arrival time falls between that day's time bounds.
     *
     * @param interval the time interval
     * @param collectionIds the ids of the collections to filter stops by
     *
     * @return a set of all stops between the specified time bounds
     */
    public TreeSet<StationStop> findPassages(TimeInterval interval, Collection<Integer> collectionIds)
    {
        TreeSet<StationStop> passages = new TreeSet<>();

        // Each day of the interval is queried separately with that day's own time bounds, and the
        // results are merged into one sorted set, so a stop found on several days is kept once per
        // distinct StationStop.
        interval.forEachDay((day, from, to) ->
        {
            passages.addAll(collectPassages(day, from, to, collectionIds));
        });

        return passages;
    }

    public TreeSet<StationStop> findPassagesByTrains(TimeInterval interval, Collection<Integer> collectionIds, Collection<TrenoRiferimento> trains)
    {
        TreeSet<StationStop> passages = new TreeSet<>();

        // Same per-day merge as findPassages, but only the collections holding one of the given
        // trains are considered.
        interval.forEachDay((day, from, to) ->
        {
            passages.addAll(collectPassagesForTrains(day, from, to, collectionIds, trains));
        });

        return passages;
    }

    public TreeSet<StationStop> findPassagesByFamilies(TimeInterval interval, Collection<Integer> collectionIds, Collection<Integer> famiglie)
    {
        TreeSet<StationStop> passages = new TreeSet<>();

        // Same per-day merge as findPassages, but only the collections holding a train of one of
        // the given families are considered.
        interval.forEachDay((day, from, to) ->
        {
            passages.addAll(collectPassagesForFamilies(day, from, to, collectionIds, famiglie));
        });

        return passages;
    }

    private Set<StationStop> collectPassages(int day, int from, int to, Collection<Integer> collectionIds)
    {
        //checks
        if (day < 0 || day >= editor.scenarioHolder.scenario.durata)
        {
            return Collections.emptySet();
        }

        if (from < 0 || from >= 86400)
        {
            return Collections.emptySet();
        }

        if (to < 0 || to >= 86400)
        {
            return Collections.emptySet();
        }

        if (collectionIds == null)
        {
            return Collections.emptySet();
        }

        if (from == to)
        {
            return Collections.emptySet();
        }

        //step 1: fetch the trains of each collection, regardless of whether they run or not on this day
        Set<TrenoRiferimento> trains = new HashSet<>();

        for (int collectionId : collectionIds)
        {
            // A collection id with no entry in trainsByCollection is simply skipped.
            HashSet<TrenoRiferimento> trainIds = editor.trainsByCollection.get(collectionId);

            if (trainIds != null)
            {
                trains.addAll(trainIds);
            }
        }

        //step 2: keep only the active trains that run on the specified day
        Set<TrenoRiferimento> filteredTrains = new HashSet<>();

        Set<TrenoRiferimento> trainsOnThisDay = editor.trainCache.getTrainsActiveOnDay(day);

        for (TrenoRiferimento train : trains)
        {
            // A train counts only if the day cache lists it and its data is flagged attivo.
            if (trainsOnThisDay.contains(train)
                && editor.trains.get(train).attivo)
            {
                filteredTrains.add(train);
            }
        }

        // The set of collection ids is passed on again because buildPassages keeps only arcs whose
        // idArco is in it.
        return buildPassages(day, from, to, collectionIds, filteredTrains);
    }

    private Set<StationStop> collectPassagesForTrains(int day, int from, int to, Collection<Integer> collectionIds, Collection<TrenoRiferimento> trains)
    {
        //checks
        if (day < 0 || day >= editor.scenarioHolder.scenario.durata)
        {
            return Collections.emptySet();
        }

        if (from < 0 || from >= 86400)
        {
            return Collections.emptySet();
        }

        if (to < 0 || to >= 86400)
        {
            return Collections.emptySet();
        }

        if (collectionIds == null)
        {
            return Collections.emptySet();
        }

        if (trains == null)
        {
            return Collections.emptySet();
        }

        if (from == to)
        {
            return Collections.emptySet();
        }

        //step 1: fetch the trains of each collection containing one of the specified trains, regardless of whether they run or not on this day
        Set<TrenoRiferimento> selectedTrains = new HashSet<>();

        for (int collectionId : collectionIds)
        {
            HashSet<TrenoRiferimento> trainsOnCollection = editor.trainsByCollection.get(collectionId);

            if (trainsOnCollection != null)
            {
                for (TrenoRiferimento train : trainsOnCollection)
                {
                    // When any train of a collection is among the requested ones, every train of
                    // that collection is selected, not only the requested trains. addAll may run
                    // once per matching train, which has no effect beyond the first.
                    if (trains.contains(train))
                    {
                        selectedTrains.addAll(trainsOnCollection);
                    }
                }
            }
        }

        //step 2: keep only the trains that run on the specified day
        Set<TrenoRiferimento> filteredTrains = new HashSet<>();

        Set<TrenoRiferimento> trainsOnThisDay = editor.trainCache.getTrainsActiveOnDay(day);

        // Unlike collectPassages, the attivo flag is not checked here.
        for (TrenoRiferimento train : selectedTrains)
        {
            if (trainsOnThisDay.contains(train))
            {
                filteredTrains.add(train);
            }
        }

        return buildPassages(day, from, to, collectionIds, filteredTrains);
    }

    private Set<StationStop> collectPassagesForFamilies(int day, int from, int to, Collection<Integer> collectionIds, Collection<Integer> famiglie)
    {
        //checks
        if (from == to)
        {
            return Collections.emptySet();
        }

        //step 1: fetch the trains of each collection containing a train of the specified families, regardless of whether they run or not on this day
        Set<TrenoRiferimento> selectedTrains = new HashSet<>();

        for (int collectionId : collectionIds)
        {
            HashSet<TrenoRiferimento> trainsOnCollection = editor.trainsByCollection.get(collectionId);

            if (trainsOnCollection != null)
            {
                for (TrenoRiferimento train : trainsOnCollection)
                {
                    // Trains for which isTrenoSingolo() is true have no family, so they can never
                    // select their collection.
                    if (!train.isTrenoSingolo())
                    {
                        if (famiglie.contains(train.getIDFamiglia()))
                        {
                            // A single family match selects the whole collection, just as in
                            // collectPassagesForTrains.
                            selectedTrains.addAll(trainsOnCollection);
                        }
                    }

                }
            }
        }

        //step 2: keep only the trains that run on the specified day
        Set<TrenoRiferimento> filteredTrains = new HashSet<>();

        Set<TrenoRiferimento> trainsOnThisDay = editor.trainCache.getTrainsActiveOnDay(day);

        for (TrenoRiferimento train : selectedTrains)
        {
            if (trainsOnThisDay.contains(train))
            {
                filteredTrains.add(train);
            }
        }

        return buildPassages(day, from, to, collectionIds, filteredTrains);
    }

    /**
     * Iterates through all stops of the specified trains building a set of stops whose departure
     * or arrival time, on the specified day, is between specified time bounds.
     * For each matching arc, both the stop at its start and the stop at its end are added.
     *
     * @param day the day on which filter the stops
     * @param from the lower bound for stopping time (inclusive)
     * @param to the upper bound for stopping time (inclusive)
     * @param collectionIds the ids of the collections to filter stops by
     * @param trains a collection of trains to filter stops by
     *
     * @return a set of all stops between the specified time bounds for the specified trains
     */
    private Set<StationStop> buildPassages(int day, int from, int to, Collection<Integer> collectionIds, Collection<TrenoRiferimento> trains)
    {
        // A TreeSet is used so the result comes out in StationStop order, and repeated stops from
        // different masks collapse into one.
        Set<StationStop> stops = new TreeSet<>();
        for (TrenoRiferimento train : trains)
        {
            LinkedList<DatiPercorsoLocalita> percorso = editor.trains.get(train).getPercorsoTreno();
            // idPredecessor holds the arc id of the previous arc, starting at -1 for the first
            // stop, which has no incoming arc.
            int idPredecessor = -1; //come arco
            DatiPercorsoLocalita currentLocation = null;

            //periodicity masks of the current train
            Set<MascheraPeriodicita> masks = editor.trainPeriodicityMasks.get(train);

            for (DatiPercorsoLocalita nextLocation : percorso)
            {
                // Each iteration looks at the arc from currentLocation to nextLocation, so the
                // first element only seeds currentLocation.
                if (currentLocation != null && collectionIds.contains(currentLocation.datiPercorsoArco.idArco))
                {
                    //days relative to departure from the current stop and arrival at the next one
                    int depday = day - (currentLocation.oraPartenza / 86400);
                    int arrday = day - (nextLocation.oraArrivo / 86400);

                    int depmin = currentLocation.oraPartenza % 86400;
                    int arrmin = nextLocation.oraArrivo % 86400;

                    // The arc matches if either the departure from its start or the arrival at its
                    // end falls inside the inclusive from..to window, in time of day.
                    if((depmin >= from && depmin <= to) || (arrmin >= from && arrmin <= to))
                    {
                        for (MascheraPeriodicita mp : masks)
                        {
                            // Both end stops are added when the passage index is in [codice,
                            // inizio) and the mask is set for the query day. Both use depday.
                            if ((currentLocation.passaggio >= mp.codice
                                && currentLocation.passaggio < mp.inizio) && mp.getGiorni()[day])
                            {
                                StationStop s = new StationStop(currentLocation, idPredecessor, depday);
                                stops.add(s);

                                StationStop s2 = new StationStop(nextLocation, currentLocation.datiPercorsoArco.idArco, depday);
                                stops.add(s2);
                            }

                            // A second case covers a passage exactly one before codice. It adds
                            // the same two stops dated arrday instead.
                            if (currentLocation.passaggio == mp.codice - 1
                                && currentLocation.passaggio < mp.inizio && mp.getGiorni()[day])
                            {
                                StationStop s = new StationStop(currentLocation, idPredecessor, arrday);
                                stops.add(s);

                                StationStop s2 = new StationStop(nextLocation, currentLocation.datiPercorsoArco.idArco, arrday);
                                stops.add(s2);
                            }
                        }
                    }
                }

                // The predecessor is updated only after the first element, so it always names the
                // arc that ends at currentLocation.
                if(currentLocation != null) {
                    idPredecessor = currentLocation.datiPercorsoArco.idArco;
                }
                currentLocation = nextLocation;
            }
        }
        return stops;
    }

    /**
     * Returns the trains stopping at the specified station.
     * If collection ids are specified, only active trains whose collection (or whose family's
     * collection) is among them are returned.
     *
     * @param stationId the id of the station
     * @param collectionIds the ids of the collections, or null to skip the collection filter
     *
     * @return the trains stopping at the specified station, or null if the station does not exist
     */
    public Set<TrenoRiferimento> filterTrainsByCollection(int stationId, Collection<Integer> collectionIds)
    {
        //checks
        if (!editor.localities.containsKey(stationId))
        {
            // A null return, which differs from an empty set, marks an unknown station id.
            return null;
        }

        //step 1: fetch the collection of the trains stopping at this station
        Set<TrenoRiferimento> stationTrains = new HashSet<>(editor.trainsByStation.getOrDefault(stationId, new HashSet<>()));

        if (collectionIds == null)
        {
            return stationTrains;
        }

        //step 2: keep only the active trains belonging to the specified collections
        Iterator<TrenoRiferimento> iterator = stationTrains.iterator();

        while (iterator.hasNext())
        {
            TrenoRiferimento trainId = iterator.next();
            DatiTreno trainData = editor.trains.get(trainId);

            // Trains for which isTrenoSingolo() is true are filtered by their own idCollezione.
            // Family trains are filtered by their family's idCollezione.
            if (trainId.isTrenoSingolo())
            {
                if (!trainData.attivo || !collectionIds.contains(trainData.idCollezione))
                {
                    iterator.remove();
                }
            }
            else
            {
                DatiFamigliaTreni familyData = (DatiFamigliaTreni) trainData.getFamigliaTreni();

                if (!trainData.attivo || !collectionIds.contains(familyData.idCollezione))
                {
                    iterator.remove();
                }
            }
        }

        return stationTrains;
    }

    public Set<DatiPercorsoLocalita> findStopsForLocation(Set<TrenoRiferimento> trains, int locationId)
    {
        Set<DatiPercorsoLocalita> locationStops = new HashSet<>();

        // A location with no trains gives an empty immutable set.
        HashSet<TrenoRiferimento> locationTrains = editor.trainsByStation.get(locationId);
        if (locationTrains == null || locationTrains.isEmpty())
        {
            return Collections.emptySet();
        }

        // Sets.intersection returns a live view over both sets; it is only read here.
        Set<TrenoRiferimento> commonTrains = Sets.intersection(trains, locationTrains);

        for (TrenoRiferimento trainId : commonTrains)
        {
            DatiTreno trainData = editor.trains.get(trainId);
            LinkedList<DatiPercorsoLocalita> stops = trainData.getPercorsoTreno();

            // Every stop at the location is collected, so a train that passes the same location
            // several times contributes several stops.
            for (DatiPercorsoLocalita stop : stops)
            {
                if (stop.idLocalita == locationId)
                {
                    locationStops.add(stop);
                }
            }
        }

        return locationStops;
    }

    /**
     * Returns the stop events at the specified location made by the trains stopping there on each day
     * of the specified time interval, with arrival and departure times shifted relative to the day of the stop event.
     *
     * @param timeInterval the time interval in which the stop events are searched
     * @param locationId specifies the id of the stop for which stop events are searched
     *
     * @return a collection containing the stop events at the location
     */
    public Set<StationStop> findStopEventsAtLocation(TimeInterval timeInterval, int locationId)
    {
        HashSet<StationStop> stops = new HashSet<>();

        // The location is wrapped in a set because collectTrains takes a collection of station
        // ids.
        Set<Integer> stations = new HashSet<>();
        stations.add(locationId);

        //loop through all days between start day and end day
        timeInterval.forEachDay((day, from, to) ->
        {
            //fetch trains
            Set<TrenoRiferimento> trains = this.collectTrains(day, from, to, stations);

            //for each train in trains
            for (TrenoRiferimento tid : trains)
            {
                DatiTreno trainData = editor.trains.get(tid);

                //get list of stops of the current train
                LinkedList<DatiPercorsoLocalita> stopsList = trainData.getPercorsoTreno();

                if (stopsList.isEmpty())
                {
                    continue;
                }

                // A train with no departure time at its first stop has no reference day, so it is
                // skipped.
                if(stopsList.getFirst().oraPartenza == null)
                {
                    continue;
                }

                //get time reference start day of the train
                int startDay = stopsList.getFirst().oraPartenza / 86400;

                //for each stop (s) of this train that stops at this location:
                for (DatiPercorsoLocalita s : stopsList)
                {
                    if (s.idLocalita == locationId)
                    {
                        //get arrival and departure days from beginning, and check if wrapping over midnight
                        int arrTime = s.oraArrivo == null ? 0 : s.oraArrivo / 86400;
                        int depTime = s.oraPartenza == null ? 0 : s.oraPartenza / 86400;

                        // A departure on a later day than the arrival means the stop spans
                        // midnight, so it can yield one event on each side of it.
                        if (depTime > arrTime)
                        {
                            //wrapping over midnight:

                            if (s.oraArrivo == null || from > s.oraArrivo)
                            {
                                //add stop event on the arrival day, with times shifted back by the arrival day,
                                //and previous train id = 0 (i.e. no previous train)
                                StationStop ss = new StationStop(s, 0, day + startDay);

                                if (ss.absoluteArrival != null)
                                {
                                    // Times are shifted by the arrival day plus startDay. For
                                    // example, arrTime 1 and startDay 0 subtract 86400.
                                    ss.absoluteArrival -= (arrTime + startDay) * 86400;
                                }



                                if (ss.absoluteDeparture != null)
                                {
                                    ss.absoluteDeparture -= (arrTime + startDay) * 86400;
                                }

                                stops.add(ss);
                            }

                            // The departure's time of day is compared with from. A match adds an
                            // event dated the day before, rebased to the day before the departure.
                            if (from <= s.oraPartenza - (depTime * 86400))
                            {
                                //if departure is not before the lower bound, add stop event on the previous day,
                                //with times shifted back by the day before departure, and previous train id = 0 (i.e. no previous train)
                                StationStop ss = new StationStop(s, 0, (day - 1) + startDay);

                                if (ss.absoluteArrival != null)
                                {
                                    ss.absoluteArrival -= ((depTime - 1) + startDay) * 86400;
                                }



                                if (ss.absoluteDeparture != null)
                                {
                                    ss.absoluteDeparture -= ((depTime - 1) + startDay) * 86400;
                                }

                                stops.add(ss);
                            }
                        }
                        else
                        {
                            //not wrapping over midnight:
                            //add stop event with times shifted back to the day of the stop event
                            StationStop ss = new StationStop(s, 0, day);

                            if (ss.absoluteArrival != null)
                            {
                                ss.absoluteArrival -= 86400 * arrTime;
                            }

                            if (ss.absoluteDeparture != null)
                            {
                                ss.absoluteDeparture -= 86400 * depTime;
                            }

                            stops.add(ss);
                        }
                    }
                }
            }
        });

        return stops;
    }

    public Set<TrenoRiferimento> getTrainsForIds(Collection<Integer> collectionIds)
    {
        Set<TrenoRiferimento> trains = new HashSet<>();

        for (int collectionId : collectionIds)
        {
            // This reads trainsByStation, even though the ids are named as collection ids.
            HashSet<TrenoRiferimento> collectionTrains = editor.trainsByStation.get(collectionId);
            if (collectionTrains != null)
            {
                trains.addAll(collectionTrains);
            }
        }

        return trains;
    }

    public Set<TrenoRiferimento> findTrains(TimeInterval interval, Collection<Integer> collectionIds)
    {
        TreeSet<TrenoRiferimento> trains = new TreeSet<>();

        // Results are merged into a TreeSet, so each train appears once, in order, however many
        // days match.
        interval.forEachDay((day, from, to) -> {
            trains.addAll(collectTrains(day, from, to, collectionIds));
        });

        return trains;
    }

    private Set<TrenoRiferimento> collectTrains(int day, int from, int to, Collection<Integer> collectionIds)
    {
        //checks
        if (day < 0 || day >= editor.scenarioHolder.scenario.durata)
        {
            return Collections.emptySet();
        }

        if (from < 0 || from >= 86400)
        {
            return Collections.emptySet();
        }

        if (to < 0 || to >= 86400)
        {
            return Collections.emptySet();
        }

        if (collectionIds == null)
        {
            return Collections.emptySet();
        }

        if (from == to)
        {
            return Collections.emptySet();
        }

        //step 1: fetch the trains stopping at each of the specified stations, regardless of whether they run or not on this day
        Set<TrenoRiferimento> trains = new HashSet<>();

        for (int collectionId : collectionIds)
        {
            // Here the ids are station ids: trains are looked up by station, not by collection.
            HashSet<TrenoRiferimento> trainIds = editor.trainsByStation.get(collectionId);

            if (trainIds != null)
            {
                trains.addAll(trainIds);
            }
        }

        //step 2: keep only the trains that run on the specified day
        Set<TrenoRiferimento> filteredTrains = new HashSet<>();

        // As in collectPassagesForTrains, the attivo flag is not checked.
        Set<TrenoRiferimento> trainsOnThisDay = editor.trainCache.getTrainsActiveOnDay(day);

        for (TrenoRiferimento train : trains)
        {
            if (trainsOnThisDay.contains(train))
            {
                filteredTrains.add(train);
            }
        }

        return collectTrainIdsAtStops(day, from, to, collectionIds, filteredTrains);
    }

    /**
     * Iterates through all stops of the specified trains at the specified locations and collects
     * the ids of the trains whose stop, on the specified day, falls between the specified time bounds.
     *
     * @param day the day on which filter the stops
     * @param from the lower bound for stopping time
     * @param to the upper bound for stopping time
     * @param collectionIds the ids of the locations to filter stops by
     * @param trains a collection of trains to filter stops by
     *
     * @return the ids of the trains stopping between the specified time bounds
     */
    private Set<TrenoRiferimento> collectTrainIdsAtStops(int day, int from, int to, Collection<Integer> collectionIds, Collection<TrenoRiferimento> trains)
    {
        Set<TrenoRiferimento> stops = new TreeSet<>();

        for (TrenoRiferimento train : trains)
        {
            LinkedList<DatiPercorsoLocalita> percorso = editor.trains.get(train).getPercorsoTreno();

            //periodicity masks of the current train
            Set<MascheraPeriodicita> masks = editor.trainPeriodicityMasks.get(train);

            for (DatiPercorsoLocalita s : percorso)
            {
                if (collectionIds.contains(s.idLocalita))
                {
                    //times within the day
                    Integer depTime = s.oraPartenza == null ? null : s.oraPartenza % 86400;
                    Integer arrTime = s.oraArrivo == null ? null : s.oraArrivo % 86400;

                    // A stop whose arrival time of day is later than its departure time of day
                    // spans midnight. Its arrival is ignored so it does not fail the window
                    // test.
                    if(arrTime != null && depTime != null && arrTime > depTime){
                        arrTime = null;
                    }

                    // The window is half-open and differs by end: departure must lie in [from, to)
                    // and arrival in (from, to].
                    if((depTime != null && (depTime < from || depTime >= to)) ||
                            (arrTime != null && (arrTime <= from || arrTime > to)))
                    {
                        continue;
                    }

                    for (MascheraPeriodicita mp : masks)
                    {
                        // Here the passage range is closed, [codice, inizio], unlike the half-open
                        // range in buildPassages.
                        if ((s.passaggio >= mp.codice
                            && s.passaggio <= mp.inizio) && mp.getGiorni()[day])
                        {
                            // The train id stored on the stop is added, not the loop key.
                            stops.add(s.idTreno);
                        }
                    }
                }
            }
        }

        return stops;
    }

    /**
     * @param trainId the id of the train
     * @param stopIndex the index, 1-based, of the stop
     *
     * @return the stop of the specified train with the specified index, or null if the train has no stops list or if
     * the index is invalid
     */
    public DatiPercorsoLocalita getStopByPosition(TrenoRiferimento trainId, int stopIndex)
    {
        // editor.trains must contain trainId; the null check only covers a missing stop list.
        LinkedList<DatiPercorsoLocalita> stops = editor.trains.get(trainId).getPercorsoTreno();

        if (stops == null)
        {
            return null;
        }

        // The index is 1-based, so 0, negatives and anything past size() give null.
        if ((stopIndex <= 0) || (stopIndex > stops.size()))
        {
            return null;
        }

        return stops.get(stopIndex - 1);
    }

    /**
     * <p>
     * Returns the first stop encountered along the specified train at the location
     * whose id is specified.
     * </p>
     * <p>
     * For trains that have several stops passing by the same location
     * multiple times, this method should be used with care, in that it always returns the first stop
     * encountered. In such cases, {@link #getStopForLocationOccurrence(TrenoRiferimento, int, int)}
     * is preferred to this method.
     * </p>
     *
     * @param trainId the id of the specified train
     * @param locationId the id of the specified location
     *
     * @return the stop of the specified train at the specified location
     */
    public DatiPercorsoLocalita getStopForLocation(TrenoRiferimento trainId, int locationId)
    {
        LinkedList<DatiPercorsoLocalita> stops = editor.trains.get(trainId).getPercorsoTreno();

        if (stops == null)
        {
            return null;
        }

        for (DatiPercorsoLocalita s : stops)
        {
            if (s.idLocalita == locationId)
            {
                return s;
            }
        }

        return null;
    }

    /**
     * Returns the n-th stop of the specified train at the specified location, counting the stops at that
     * location along the train's route; if there are fewer occurrences, the last one is returned.
     *
     * @param trainId the id of the specified train
     * @param locationId the id of the stops location
     * @param occurrence the 1-based occurrence of the stop to get
     *
     * @return the stop of the specified train at the specified location with the specified occurrence,
     * or null if the train does not stop there
     */
    public DatiPercorsoLocalita getStopForLocationOccurrence(TrenoRiferimento trainId, int locationId, int occurrence)
    {
        LinkedList<DatiPercorsoLocalita> stops = editor.trains.get(trainId).getPercorsoTreno();
        if (stops == null)
        {
            return null;
        }

        // result keeps the latest match, so asking for more occurrences than exist returns the
        // last one.
        int count = 0;
        DatiPercorsoLocalita result = null;
        for (DatiPercorsoLocalita s : stops)
        {
            if (s.idLocalita != locationId)
            {
                continue;
            }

            result = s;
            count++;

            if (count == occurrence)
            {
                break;
            }
        }

        return result;
    }

    /**
     * @param collectionIds the id of the collections on which filter train services
     * @param tstart start of the time interval of interest, expressed in seconds from the beginning of the day
     * @param tend end of the time interval of interest, expressed in seconds from the beginning of the day
     *
     * @return the trains of the specified collections that touch any of the specified collections inside the specified time interval
     */
    public Set<TrenoRiferimento> filterTrainsNotStoppingInWindow(Set<Integer> collectionIds, int tstart, int tend)
    {
        // These Preconditions throw IllegalArgumentException for a null or empty id set or a
        // reversed window.
        Preconditions.checkArgument(collectionIds != null);
        Preconditions.checkArgument(!collectionIds.isEmpty());
        Preconditions.checkArgument(tstart <= tend);

        Set<TrenoRiferimento> trains = new HashSet<>();

        for (int locId : collectionIds)
        {
            // Ids without an entry add nothing; getOrDefault avoids a null addAll.
            trains.addAll(editor.trainsByCollection.getOrDefault(locId, new HashSet<>()));
        }

        trains.iterator();
        Iterator<TrenoRiferimento> it = trains.iterator();
        while (it.hasNext())
        {
            TrenoRiferimento trainId = it.next();
            boolean remove = true;

            DatiTreno train = editor.trains.get(trainId);
            for (DatiPercorsoLocalita stop : train.getPercorsoTreno())
            {
                // Stops without an arc cannot match and are skipped.
                if (stop.datiPercorsoArco == null)
                {
                    continue;
                }

                // The ids are matched against arc ids, so here the collection ids behave as arc
                // ids.
                if (!collectionIds.contains(stop.datiPercorsoArco.idArco))
                {
                    continue;
                }

                if (stop.oraArrivo != null)
                {
                    // An arrival matches in (tstart, tend] and a departure in [tstart, tend), both
                    // in time of day. One matching stop is enough to keep the train.
                    if (stop.oraArrivo % 86400 > tstart && stop.oraArrivo % 86400 <= tend)
                    {
                        remove = false;
                    }
                }

                if (stop.oraPartenza != null)
                {
                    if (stop.oraPartenza % 86400 >= tstart && stop.oraPartenza % 86400 < tend)
                    {
                        remove = false;
                    }
                }
            }

            if (remove)
            {
                it.remove();
            }
        }
        return trains;
    }

    /**
     * @param collectionIds the id of the collections on which filter train services
     * @param pkcategorie the ids of the categories of trains to which get services operating on the specified collections
     * @param tstart start of the time interval of interest, expressed in seconds from the beginning of the day
     * @param tend end of the time interval of interest, expressed in seconds from the beginning of the day
     * @return the trains of the specified categories that touch any of the specified collections inside the specified time interval,
     * or null if collectionIds or pkcategorie is null
     */
    public Set<TrenoRiferimento> filterTrainsByCategory(Set<Integer> collectionIds, Set<Integer> pkcategorie, int tstart, int tend)
    {
        // Null inputs give null here, while filterTrainsNotStoppingInWindow throws for them
        // instead.
        if (collectionIds == null || pkcategorie == null)
        {
            return null;
        }

        Set<TrenoRiferimento> trains = new HashSet<>();

        for (int locId : collectionIds)
        {
            trains.addAll(editor.trainsByCollection.getOrDefault(locId, new HashSet<>()));
        }

        // The category filter runs first, so the timetable scan below only visits trains in the
        // wanted categories.
        Iterator<TrenoRiferimento> iterator1 = trains.iterator();
        while (iterator1.hasNext())
        {
            TrenoRiferimento trainId = iterator1.next();
            if (!pkcategorie.contains(editor.trainEditor.getCategoriaTreno(trainId)))
            {
                iterator1.remove();
            }
        }

        Iterator<TrenoRiferimento> it = trains.iterator();
        while (it.hasNext())
        {
            TrenoRiferimento trainId = it.next();
            boolean remove = true;

            DatiTreno train = editor.trains.get(trainId);
            for (DatiPercorsoLocalita stop : train.getPercorsoTreno())
            {
                if (stop.datiPercorsoArco == null)
                {
                    continue;
                }

                if (!collectionIds.contains(stop.datiPercorsoArco.idArco))
                {
                    continue;
                }

                if (stop.oraArrivo != null)
                {
                    if (stop.oraArrivo % 86400 > tstart && stop.oraArrivo % 86400 <= tend)
                    {
                        remove = false;
                    }
                }

                if (stop.oraPartenza != null)
                {
                    if (stop.oraPartenza % 86400 >= tstart && stop.oraPartenza % 86400 < tend)
                    {
                        remove = false;
                    }
                }
            }

            if (remove)
            {
                it.remove();
            }
        }

        return trains;
    }

    /**
     * Returns all trains running within the specified time interval.
     *
     * @param timeInterval the time interval specified
     *
     * @return a set of all active trains in the specified time bounds, or null if the time interval is null
     */
    public Set<TrenoRiferimento> findRunningTrains(TimeInterval timeInterval)
    {
        if (timeInterval == null)
        {
            return null;
        }

        HashSet<TrenoRiferimento> trains = new HashSet<>(editor.trains.keySet());

        Iterator<TrenoRiferimento> iterator = trains.iterator();
        while (iterator.hasNext())
        {
            TrenoRiferimento treinoRif = iterator.next();
            // Trains hidden by the view controller are dropped before any timetable check.
            if (!editor.isTrainVisible(treinoRif))
            {
                iterator.remove();
            }
        }

        //building finalTrains set
        HashSet<TrenoRiferimento> finalTrains = new HashSet<>();
        for (TrenoRiferimento tid : trains)
        {
            if (isTrainActiveIn(timeInterval, tid))
            {
                finalTrains.add(tid);
            }
        }

        return finalTrains;
    }

    private boolean isTrainActiveIn(TimeInterval timeInterval, TrenoRiferimento trainIdentifier)
    {
        //fetch train's masks
        HashSet<MascheraPeriodicita> trainMasks = editor.trainPeriodicityMasks.get(trainIdentifier);

        //se l'intervallo contiene almeno un giorno intero, cerco almeno una maschera relativa ad uno dei giorni di quel giorno
        if (timeInterval.getGiornataFine() > timeInterval.getGiornataInizio() + 1)
        {
            for (MascheraPeriodicita m : trainMasks)
            {
                for (int i = timeInterval.getGiornataInizio() + 1; i < timeInterval.getGiornataFine(); i++)
                {
                    //se è uno dei giorni di passaggio
                    if (i < m.getGiorni().length && m.getGiorni()[i])
                    {
                        return true;
                    }
                }
            }
        }

        //fetch train's stops list
        LinkedList<DatiPercorsoLocalita> trainStops = editor.trains.get(trainIdentifier).getPercorsoTreno();

        //controllo che la periodicità abbia almeno un giorno e si sovrapponga all'orario con il primo e l'ultimo giorno

        if (timeInterval.getGiornataInizio() == timeInterval.getGiornataFine())
        {
            for (MascheraPeriodicita m : trainMasks)
            {
                for (DatiPercorsoLocalita stop : trainStops)
                {
                    if (m.codice <= stop.passaggio && m.inizio >= stop.passaggio)
                    {
                        Integer orAr = stop.oraArrivo;
                        Integer orPa = stop.oraPartenza;

                        // At an endpoint stop the missing time is copied from the other one, so
                        // both times are non-null for the comparison below. Other stop types need
                        // both times already set.
                        if (stop.tipoPassaggio == TipoPassaggio.PARTENZA)
                        {
                            orAr = orPa;
                        }
                        else if (stop.tipoPassaggio == TipoPassaggio.ARRIVO)
                        {
                            orPa = orAr;
                        }

                        //riporta gli orari al giorno di passaggio, contando i giorni sottratti
                        int daysgoneback = 0;

                        // Both times are brought back to within one day, counting how many days
                        // were removed; the mask is then read on the start day plus that count.
                        // For example, orAr 90000 becomes 3600 with daysgoneback 1.
                        while (orAr > 86400 && orPa > 86400)
                        {
                            orAr -= 86400;
                            orPa -= 86400;
                            daysgoneback++;
                        }

                        // The train overlaps when it leaves before the interval ends and arrives
                        // after it starts.
                        if (m.getGiorni()[timeInterval.getGiornataInizio() + daysgoneback]
                            && orPa < timeInterval.getSecondiFine() && orAr > timeInterval.getSecondiInizio())
                        {
                            return true;
                        }
                    }
                }
            }
        }
        else
        {
            for (MascheraPeriodicita m : trainMasks)
            {
                // On the start day, the train counts if the time at its mask's start stop is later
                // than the interval's start.
                if (m.getGiorni()[timeInterval.getGiornataInizio()])
                { //giorno d'inizio a true?
                    //controllo se ho intersezione partendo dall'inizio
                    int ora;

                    // An inizio of 0 or 1 means the first stop, which uses its departure.
                    // Otherwise the arrival at stop inizio, counted 1-based, is used.
                    if (m.inizio <= 1)
                    {
                        ora = trainStops.get(0).oraPartenza % 86400;
                    }
                    else
                    {
                        ora = trainStops.get(m.inizio - 1).oraArrivo % 86400;
                    }

                    if (ora <= timeInterval.getSecondiInizio())
                    {
                        //orario scartato
                    }
                    else
                    {
                        return true;
                    }
                }


                //maschera terminata?
                if (timeInterval.getGiornataFine() >= m.getGiorni().length)
                {
                    continue;
                }
                //giorno di fine a true?
                if (m.getGiorni()[timeInterval.getGiornataFine()])
                {
                    //controllo che partendo da fine vi sia intersezione
                    int ora;


                    // If codice is the last stop, its arrival is used, since there is no departure
                    // from it. Otherwise its departure is used.
                    if (trainStops.size() == m.codice)
                    {
                        ora = trainStops.get(m.codice - 1).oraArrivo % 86400;
                    }
                    else
                    {
                        ora = trainStops.get(m.codice - 1).oraPartenza % 86400;
                    }

                    if (ora >= timeInterval.getSecondiFine())
                    {
                    }
                    else
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Gets all trains running on the specified day.
     *
     * @param day the day
     *
     * @return all trains running on the specified day
     */
    public Set<TrenoRiferimento> getTrainsOnDay(int day)
    {
        return editor.trainCache.getTrainsActiveOnDay(day);
    }

    /**
     * Gets the family ids for a specific day.
     *
     * @param day the running day of a train
     *
     * @return a set of family ids
     */
    public Set<Integer> getFamilyIdsOnDay(int day)
    {
        Set<Integer> idFamiglie = new HashSet<>();

        for (LinkedList<DatiPeriodicitaFamiglia> fPList : editor.familyPeriodicities.values())
        {
            for (DatiPeriodicitaFamiglia fp : fPList)
            {
                // A family is included when the bitmask of any of its service periodicities is set
                // for the day. serviceperiodicities must hold every idServizio that is referenced.
                if (editor.serviceperiodicities.get(fp.idServizio).getBitmask()[day])
                {
                    idFamiglie.add(fp.idFamiglia);
                }
            }
        }

        return idFamiglie;
    }

    public boolean isPassageOnDay(TrenoRiferimento idTreno, int day, int passaggio)
    {
        //checks
        if (idTreno == null || editor.trainPeriodicityMasks.get(idTreno) == null)
        {
            throw new IllegalArgumentException("invalid idTreno value");
        }

        if (day < 0 || day >= editor.scenarioHolder.scenario.durata)
        {
            throw new IllegalArgumentException("invalid day value");
        }

        for (MascheraPeriodicita m : editor.trainPeriodicityMasks.get(idTreno))
        {
            // Passage indices are matched over the closed range [codice, inizio] of each mask.
            if (passaggio >= m.codice
                && passaggio <= m.inizio && m.getGiorni()[day])
            {
                return true;
            }
        }

        return false;
    }

    /**
     * The stops of the specified train, in route order.
     */
    public LinkedList<DatiPercorsoLocalita> getPercorsoTreno(TrenoRiferimento trainId)
    {
        return editor.trains.get(trainId).getPercorsoTreno();
    }

    public DatiPercorsoLocalita getPercorsoLocalita(TrenoRiferimento trainId, int stopIndex)
    {
        return getStopByPosition(trainId, stopIndex);
    }

    public DatiPercorsoLocalita getLocalita(TrenoRiferimento trainId, Integer stopIndex)
    {
        return getStopByPosition(trainId, stopIndex);
    }

    public DatiPercorsoLocalita getPassaggio(TrenoRiferimento trainId, int locationId)
    {
        return getStopForLocation(trainId, locationId);
    }

    public DatiPercorsoLocalita cercaPassaggio(TrenoRiferimento trainId, int locationId)
    {
        return getStopForLocation(trainId, locationId);
    }

    public DatiPercorsoLocalita getPassaggioLocalita(TrenoRiferimento trainId, int locationId)
    {
        return getStopForLocation(trainId, locationId);
    }

    public DatiPercorsoLocalita getDatiPercorsoLocalita(TrenoRiferimento trainId, int locationId)
    {
        return getStopForLocation(trainId, locationId);
    }

    public DatiPercorsoLocalita findPercorsoLocalita(TrenoRiferimento trainId, int locationId, int occurrence)
    {
        return getStopForLocationOccurrence(trainId, locationId, occurrence);
    }

    public Set<DatiPercorsoLocalita> getPassaggiLocalita(Set<TrenoRiferimento> trains, int locationId)
    {
        return findStopsForLocation(trains, locationId);
    }

    public Set<DatiPercorsoLocalita> getDatiPercorso(Set<TrenoRiferimento> trains, int locationId)
    {
        return findStopsForLocation(trains, locationId);
    }

    public Set<TrenoRiferimento> getTreniInLocalita(int stationId, Collection<Integer> collectionIds)
    {
        return filterTrainsByCollection(stationId, collectionIds);
    }

    /**
     * The trains stopping at any of the specified stations.
     */
    public Set<TrenoRiferimento> getTreniInLocalita(Set<Integer> stationIds)
    {
        Set<TrenoRiferimento> trains = new HashSet<>();
        for (Integer stationId : stationIds)
        {
            trains.addAll(editor.trainsByStation.getOrDefault(stationId, new HashSet<>()));
        }
        return trains;
    }

    /**
     * The stops at the specified stations of the trains running in the time interval.
     */
    public Set<DatiPercorsoLocalita> getPassaggiInIntervallo(TimeInterval timeInterval, Set<Integer> stationIds)
    {
        Set<TrenoRiferimento> running = findRunningTrains(timeInterval);
        Set<DatiPercorsoLocalita> stops = new HashSet<>();
        for (Integer stationId : stationIds)
        {
            stops.addAll(findStopsForLocation(running, stationId));
        }
        return stops;
    }

    public Set<TrenoRiferimento> treniInIntervallo(TimeInterval timeInterval)
    {
        return findRunningTrains(timeInterval);
    }

    public Set<TrenoRiferimento> treniInGiornata(int day)
    {
        return getTrainsOnDay(day);
    }

    public Set<TrenoRiferimento> getTreniInGiornata(Integer day)
    {
        return getTrainsOnDay(day);
    }

    public Set<TrenoRiferimento> getTreniGiornata(Integer day)
    {
        return getTrainsOnDay(day);
    }

    public Set<Integer> getFamiglieGiornata(Integer day)
    {
        return getFamilyIdsOnDay(day);
    }

    public boolean isInGiornata(TrenoRiferimento trainId, Integer day, int passage)
    {
        return isPassageOnDay(trainId, day, passage);
    }

    public Set<StationStop> getStationStops(TimeInterval timeInterval, Set<Integer> locationIds)
    {
        return getFermateInIntervallo(timeInterval, locationIds);
    }

    public Set<TrenoRiferimento> treniInLocalita(Set<Integer> stationIds)
    {
        return getTreniInLocalita(stationIds);
    }

    public Set<DatiPercorsoLocalita> passaggiInLocalita(Set<TrenoRiferimento> trains, int locationId)
    {
        return findStopsForLocation(trains, locationId);
    }

    public Set<DatiPercorsoLocalita> getPassaggi(Set<TrenoRiferimento> trains, int locationId)
    {
        return findStopsForLocation(trains, locationId);
    }

    public Set<TrenoRiferimento> getTreniPerLocalita(int stationId, Collection<Integer> collectionIds)
    {
        return filterTrainsByCollection(stationId, collectionIds);
    }

    public Set<TrenoRiferimento> leggiTreniDaLocalita(int stationId, Collection<Integer> collectionIds)
    {
        return filterTrainsByCollection(stationId, collectionIds);
    }

    /**
     * The passage numbers of the stops made at the specified location by the given trains.
     */
    public Set<Integer> leggiIdPassaggiDaTreni(Set<TrenoRiferimento> trains, int locationId)
    {
        Set<Integer> passages = new HashSet<>();
        for (DatiPercorsoLocalita stop : findStopsForLocation(trains, locationId))
        {
            passages.add(stop.passaggio);
        }
        return passages;
    }

    /**
     * The trains running in the time interval that stop at any of the specified locations.
     */
    public Set<TrenoRiferimento> getTreniAttraversanti(TimeInterval timeInterval, Set<Integer> locationIds)
    {
        Set<TrenoRiferimento> trains = new HashSet<>(findRunningTrains(timeInterval));
        trains.retainAll(getTreniInLocalita(locationIds));
        return trains;
    }

    /**
     * The stop events in the time interval at any of the specified locations.
     */
    public Set<StationStop> getFermateInIntervallo(TimeInterval timeInterval, Set<Integer> locationIds)
    {
        Set<StationStop> stops = new HashSet<>();
        for (Integer locationId : locationIds)
        {
            stops.addAll(findStopEventsAtLocation(timeInterval, locationId));
        }
        return stops;
    }

    /**
     * Whether the train passes the specified location at least occurrence times.
     */
    public boolean passaPer(TrenoRiferimento trainId, Integer locationId, int occurrence)
    {
        int count = 0;
        for (DatiPercorsoLocalita stop : getPercorsoTreno(trainId))
        {
            if (stop.idLocalita == locationId && ++count >= occurrence)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The stops of the given set made at the specified location.
     */
    public Set<DatiPercorsoLocalita> filtraPassaggiLocalita(Set<DatiPercorsoLocalita> stops, int locationId)
    {
        Set<DatiPercorsoLocalita> result = new HashSet<>();
        for (DatiPercorsoLocalita stop : stops)
        {
            if (stop.idLocalita == locationId)
            {
                result.add(stop);
            }
        }
        return result;
    }
}
