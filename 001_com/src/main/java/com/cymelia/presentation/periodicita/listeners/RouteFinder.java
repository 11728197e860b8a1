/*
 * Matches the train's path from the timetable against the timing links stored in the Database to
 * build, for each set of route characteristics, a chain of links between two path positions, and
 * picks the best resulting route. Path positions are 1-based and become Station objects through
 * their location codes for a given description type, cached in stops, while the LOC table is
 * cached in locations. buildRouteOptions refills the shared routeOptions map leg by leg between
 * stopping points, and collectRouteOptions, findBestRoute and their checked variants read that map
 * afterwards. suggest separately lists network location descriptions not yet present in the
 * database.
 */
package com.cymelia.presentation.periodicita.listeners;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.TipoPassaggio;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Finds all viable routes that link two locations.
 */
public class RouteFinder {
    private InterfacciaOrario timetable;
    private TrenoRiferimento treno;
    /**
     * Remembers, per description type, the modes for which suggest found nothing, so repeated
     * calls return an empty list without scanning the network again.
     */
    private Map<Integer, List<Journey>> noMatchCache;
    private Map<Integer, DatiLinea> lines;
    private List<String> suggestions;
    private Database database;
    /**
     * One solution per set of route characteristics, replaced each time buildRouteOptions runs;
     * the find methods read whatever it last left here.
     */
    private Map<Origin, FeasibleSolution> routeOptions;
    /**
     * The LOC table keyed by location code, filled on first use.
     */
    private Map<String, Location> locations;
    /**
     * Path position to Station for the description type held in stopsType; positions without a
     * known location hold null.
     */
    private Map<Integer, Station> stops;
    private int stopsType;

    public RouteFinder(InterfacciaOrario timetable, TrenoRiferimento treno,
                       Map<Integer, DatiLinea> lines, Database database) {
        this.timetable = timetable;
        this.treno = treno;
        this.lines = lines;
        this.noMatchCache = new HashMap<>();
        this.suggestions = new ArrayList<>();
        this.database = database;
        this.routeOptions = new HashMap<>();
        this.locations = new HashMap<>();
        this.stops = new HashMap<>();
    }

    /**
     * Lists, sorted, the descriptions of the given type for every network location that is not
     * already a known name or code in the database. An empty result is remembered for this type
     * and mode, and later calls with the same pair return a new empty list at once, even if the
     * database has changed since.
     */
    public List<String> suggest(int direction, Journey mode) {
        if ((noMatchCache.containsKey(direction) && noMatchCache.get(direction).contains(mode))) {
            return new ArrayList<>();
        }

        Collection<String> autocompleteKeys = collectKnownKeys(mode);

        suggestions = new ArrayList<>();
        for (Integer key : timetable.getRete().getLocalita().keySet()) {
            String ss = timetable.getRete().getDescrizioneLocalita(key, direction);
            // A location with no description of this type yields null and is left out.
            if (!autocompleteKeys.contains(ss) && ss != null) {
                suggestions.add(ss);
            }
        }

        if (suggestions.isEmpty()) {
            if (!noMatchCache.containsKey(direction)) {
                noMatchCache.put(direction, new ArrayList<>());
            }
            noMatchCache.get(direction).add(mode);
        } else {
            Collections.sort(suggestions);
        }

        return suggestions;
    }

    /**
     * NAME mode gathers location names and TIPLOC mode gathers codes; suggest filters the
     * network's descriptions against this set.
     */
    private Set<String> collectKnownKeys(Journey mode) {
        loadLocations();
        Set<String> autocompleteKeys = new HashSet<>();
        switch (mode) {
            case NAME:
                for (String tiploc : locations.keySet()) {
                    autocompleteKeys.add(locations.get(tiploc).name);
                }
                break;
            case TIPLOC:
                autocompleteKeys.addAll(locations.keySet());
                break;
        }
        return autocompleteKeys;
    }

    /**
     * Calls collectRouteOptions for its effect on routeOptions and ignores the list it returns.
     * The result is null when routeOptions is empty or when no option both reaches the arrival
     * stop and converts to a route.
     */
    Route2 findBestRoute(int start, int arrival, Origin desiredSpecs,
                         Journey mode, int direction, List<String> ownLines, boolean respectRouteNames) {
        collectRouteOptions(start, arrival, desiredSpecs, mode, direction, ownLines, respectRouteNames);

        if (routeOptions.isEmpty()) {
            return null;
        }

        Route2 bestRoute = null;

        // Keep the best route among the options that reach the arrival stop
        for (Origin suitableStyle : routeOptions.keySet()) {
            FeasibleSolution feasibleSolution = routeOptions.get(suitableStyle);
            Station sto = findStop(arrival, direction);

            if (feasibleSolution.reaches(sto)) {
                Route2 route = feasibleSolution.toRoute(sto, timetable, treno);

                if (route == null) {
                    continue;
                }

                // The first usable route is taken as is; each later one replaces it only when
                // isBetterThan says so, judged against the train's path, so on a tie the one met
                // first in map order stays.
                if (bestRoute == null || route.isBetterThan(bestRoute,
                        timetable.getTreni().getPercorso(treno))) {
                    bestRoute = route;
                }
            }
        }

        return bestRoute;
    }

    /**
     * Returns the solutions in routeOptions that reach the arrival stop. When either position has
     * no Station the result is empty and routeOptions is left as it was.
     */
    List<FeasibleSolution> collectRouteOptions(int start, int arrival,
                                                Origin desiredSpecs, Journey mode, int direction,
                                                List<String> ownLines, boolean respectRouteNames) {
        Station partenza = findStop(start, direction);
        Station arrivo = findStop(arrival, direction);

        if (partenza == null || arrivo == null) {
            return new ArrayList<>();
        }

        buildRouteOptions(partenza, arrivo, desiredSpecs, direction, ownLines, respectRouteNames);
        List<FeasibleSolution> possibili = new ArrayList<>();
        for (Origin suitableStyle : routeOptions.keySet()) {
            FeasibleSolution feasibleSolution = routeOptions.get(suitableStyle);
            if (feasibleSolution.reaches(arrivo)) {
                possibili.add(feasibleSolution);
            }
        }
        return possibili;
    }

    /**
     * The feasible solutions between two path positions, each for one set of route
     * characteristics; a position with no known location raises StationNotFoundException.
     */
    List<FeasibleSolution> findFeasibleSolutions(int start, int arrival, Origin desiredSpecs, Journey mode, int direction,
                                                 List<String> ownLines, boolean respectRouteNames) throws StationNotFoundException {
        checkStop(start, direction);
        checkStop(arrival, direction);
        return collectRouteOptions(start, arrival, desiredSpecs, mode, direction, ownLines, respectRouteNames);
    }

    /**
     * The best route between two path positions, or null; a position with no known location
     * raises StationNotFoundException.
     */
    Route2 findRoute(int start, int arrival, Origin desiredSpecs, Journey mode, int direction,
                     List<String> ownLines, boolean respectRouteNames) throws StationNotFoundException {
        checkStop(start, direction);
        checkStop(arrival, direction);
        return findBestRoute(start, arrival, desiredSpecs, mode, direction, ownLines, respectRouteNames);
    }

    /**
     * The exception carries the description, of the given type, of the location at that 1-based
     * path position.
     */
    private void checkStop(int number, int direction) throws StationNotFoundException {
        if (findStop(number, direction) == null)
            throw new StationNotFoundException(timetable.getRete().getLocalita().get(
                    timetable.getTreni().getPercorso(treno).get(number - 1).idLocalita).mappaDescrizioni.get(direction));
    }

    /**
     * NAME mode scans all locations and returns the first whose name matches, while TIPLOC mode is
     * a direct lookup; null when nothing matches.
     */
    private Location findLocation(String location, Journey mode) {
        loadLocations();

        switch (mode) {
            case NAME:
                for (String tiploc : locations.keySet()) {
                    if (locations.get(tiploc).getName().equals(location)) {
                        return locations.get(tiploc);
                    }
                }

                break;
            case TIPLOC:
                return locations.get(location);
        }

        return null;
    }

    /**
     * Builds the feasible solutions, one per route characteristics, between two stops.
     * @param partenza The origin node of the journey
     * @param arrivo The destination node
     * @param desiredSpecs The route characteristics the links must match
     * @param direction The description type used to look up location codes
     * @param ownLines The line names passed to route name matching
     * @param respectRouteNames Whether links are filtered by route name
     */
    void buildRouteOptions(Station partenza, Station arrivo, Origin desiredSpecs,
                           int direction, List<String> ownLines, boolean respectRouteNames) {
        if (partenza == null || arrivo == null) {
            return;
        }

        // Starts from an empty map on each call, so options from an earlier call never mix with
        // this one.
        routeOptions = new HashMap<>();
        // prev_index marks the start of the current leg: the start position first, then each
        // stopping point reached. It always names a position with a Station, so skipFinder below
        // is never null.
        int prev_index = partenza.getIndex();

        // Stations seen since the leg start, keyed by code and including the leg end itself;
        // handed to addSection and emptied after each stopping point.
        Map<String, Station> passaggi = new HashMap<>();

        // Example: start 1 and arrival 5, where 3 and 5 are stops and 2 and 4 are transits, give
        // legs 1 to 3 and 3 to 5. Positions with no Station are skipped altogether, and if the
        // arrival itself is a transit, the stretch after the last stop is never added.
        for (int i = prev_index + 1; i <= arrivo.getIndex(); i++) {
            Station fermata = findStop(i, direction);

            if (fermata != null) {
                passaggi.put(fermata.getLocation().getTiploc(), fermata);
                if (timetable.getTreni().getPercorso(treno).get(i - 1)
                        .tipoPassaggio != TipoPassaggio.TRANSITO) {
                    Station skipFinder = findStop(prev_index, direction);
                    Station skipEnd = findStop(i, direction);

                    // Links among the codes of every position in the leg, grouped by origin code
                    // and kept only where the origin comes before the destination in the path.
                    Map<String, List<TimingLink>> skippables = loadTimingLinks(prev_index, i, direction);

                    // A leg is used only if some link starts at its first stop; otherwise it is
                    // skipped, yet the leg start still moves on below.
                    if (skippables.containsKey(skipFinder.getLocation().getTiploc())) {
                        Map<Origin, List<TimingLink>> filteredLinks = new HashMap<>();

                        // Links that fit the train's stop pattern and match desiredSpecs are
                        // grouped by their own route characteristics.
                        for (String firstSkippable : skippables.keySet()) {
                            for (TimingLink routeSection : skippables.get(firstSkippable)) {
                                if (routeSection.matchesStopPattern(timetable, treno, direction)) {
                                    Origin stilePercorso = routeSection.toRouteInfo();

                                    if (stilePercorso.matches(desiredSpecs)) {
                                        if (!filteredLinks.containsKey(stilePercorso)) {
                                            filteredLinks.put(stilePercorso, new ArrayList<>());
                                        }

                                        filteredLinks.get(stilePercorso).add(routeSection);
                                    }
                                }
                            }
                        }

                        // Example with respectRouteNames: if origin X has links L1, matching the
                        // names, and L2, not matching, only L1 stays; if origin Y has only
                        // non-matching links, all of them stay.
                        Map<Origin, List<TimingLink>> linazzi = new HashMap<>();

                        for (Origin style : filteredLinks.keySet()) {
                            linazzi.put(style, new ArrayList<>());
                            Set<String> goodDepartures = new HashSet<>();

                            for (TimingLink routeSection : filteredLinks.get(style)) {
                                // Collect the departures that have at least one link matching the route names
                                if (!respectRouteNames
                                        || routeSection.matchesRouteName(timetable, treno, direction,
                                        lines, ownLines)) {
                                    goodDepartures.add(routeSection.getOriginLocation());
                                }
                            }

                            for (TimingLink routeSection : filteredLinks.get(style)) {
                                // Where a departure has matching links, drop its non-matching ones
                                if (!respectRouteNames || !goodDepartures.contains(routeSection.getOriginLocation())
                                        || routeSection.matchesRouteName(timetable, treno, direction,
                                        lines, ownLines)) {
                                    linazzi.get(style).add(routeSection);
                                }
                            }
                        }

                        // A set of characteristics gets a solution only on the first leg, and only
                        // if that leg reaches its end; later legs only extend existing solutions,
                        // so a set missing from the first leg never appears.
                        for (Origin style : linazzi.keySet()) {
                            if (!routeOptions.containsKey(style)) {
                                // The first leg should find mappings from the very start
                                if ((prev_index == partenza.getIndex())) {
                                    FeasibleSolution feasibleSolution = new FeasibleSolution(style);
                                    // Inside this branch the leg is the first one, so the last
                                    // argument is always false.
                                    feasibleSolution.addSection(skipFinder, skipEnd, passaggi,
                                            linazzi.get(style), prev_index != partenza.getIndex());

                                    if (feasibleSolution.reaches(skipEnd)) {
                                        routeOptions.put(style, feasibleSolution);
                                    }

                                }
                            } else {
                                FeasibleSolution existingFeasibleSolution = routeOptions.get(style);
                                // A solution exists only after the first leg, so here the last
                                // argument is always true.
                                existingFeasibleSolution.addSection(skipFinder, skipEnd, passaggi,
                                        linazzi.get(style), prev_index != partenza.getIndex());
                            }
                        }
                    }
                    // The leg start and the collected stations move on at every stopping point
                    // with a Station, whether or not the leg produced links.
                    prev_index = i;
                    passaggi = new HashMap<>();
                }
            }
        }
    }

    /**
     * Retrieves the timing links between the stops in the given index range,
     * grouped by origin location.
     * @param from The start index
     * @param to The end index
     * @param type The description type used to look up location codes
     */
    public Map<String, List<TimingLink>> loadTimingLinks(int from, int to, int type) {
        try {
            List<String> tiplocs = new ArrayList<>();
            // Positions are 1-based, hence get(i - 1); a position whose location has no code of
            // this type is left out of the list.
            for (int i = from; i <= to; i++) {
                DatiPercorsoLocalita sta = timetable.getTreni().getPercorso(treno).get(i - 1);
                DatiLocalita loc = timetable.getRete().getLocalita().get(sta.idLocalita);

                String tiploc = loc.mappaDescrizioni.get(type);
                if (tiploc != null) {
                    tiplocs.add(tiploc);
                }
            }

            List<TimingLink> links = database.findTimingLinks(tiplocs);
            Map<String, List<TimingLink>> clusterizzato = new HashMap<>();
            for (TimingLink timingLink : links) {
                // Keeps a link only if both ends are among this leg's codes and the origin comes
                // first in path order, see isInOrder.
                if (tiplocs.contains(timingLink.getOriginLocation())
                        && tiplocs.contains(timingLink.getDestinationLocation())
                        && isInOrder(timingLink.getOriginLocation(), timingLink.getDestinationLocation(), tiplocs)) {
                    if (!clusterizzato.containsKey(timingLink.getOriginLocation())) {
                        clusterizzato.put(timingLink.getOriginLocation(), new ArrayList<>());
                    }
                    clusterizzato.get(timingLink.getOriginLocation()).add(timingLink);
                }
            }

            return clusterizzato;
        } catch (SQLException e) {
            // A database failure reaches callers as an unchecked RuntimeException, not as an empty
            // map.
            throw new RuntimeException(e);
        }
    }

    /**
     * True when the origin's first occurrence precedes the destination's first occurrence, or when
     * the destination appears anywhere after the origin's first occurrence. Example: for [A, B,
     * A], B to A is true through the second A, and so is A to A; for [A, B], A to A is false.
     */
    private boolean isInOrder(String origin, String destination, List<String> prohibited) {
        if (prohibited.indexOf(origin) < prohibited.indexOf(destination)) {
            return true;
        } else {
            for (int i = prohibited.indexOf(origin) + 1; i < prohibited.size(); i++) {
                if (prohibited.get(i).equals(destination)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * An empty table is read again on every call, since emptiness is what triggers the load; a
     * SQLException is rethrown unchecked.
     */
    private void loadLocations() {
        if (this.locations == null) {
            this.locations = new HashMap<>();
        }

        if (this.locations.isEmpty()) {
            try {
                List<Location> locations = database.findAllLocations();
                for (Location location : locations) {
                    this.locations.put(location.tiploc, location);
                }
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Builds the stop table once per description type; a call with another type rebuilds it.
     * A path point with no known location maps to null.
     */
    private void loadStops(int i) {
        if (this.stops == null) {
            this.stops = new HashMap<>();
        }
        if (this.stopsType != i) {
            this.stops.clear();
            this.stopsType = i;
        }
        if (this.stops.isEmpty()) {
            // Keys run from 1 to the path length, matching the Station index and get(j - 1).
            for (int j = 1; j <= timetable.getTreni().getPercorso(treno).size(); j++) {
                Location loc = findLocation(timetable.getRete().getLocalita().get(
                        timetable.getTreni().getPercorso(treno).get(j - 1).idLocalita)
                        .mappaDescrizioni.get(i), Journey.TIPLOC);
                this.stops.put(j, loc == null ? null : new Station(loc, j));
            }
        }
    }

    /**
     * Null both for a position outside 1 to the path length and for a position without a known
     * location; each call first makes sure the table is built for type i, rebuilding it when the
     * type changed.
     */
    private Station findStop(int number, int i) {
        loadStops(i);

        if (this.stops != null && this.stops.containsKey(number)) {
            return this.stops.get(number);
        } else {
            return null;
        }
    }

    /**
     * Replaces the line map that buildRouteOptions later passes to route name matching.
     */
    void setLines(Map<Integer, DatiLinea> lines) {
        this.lines = lines;
    }
}
