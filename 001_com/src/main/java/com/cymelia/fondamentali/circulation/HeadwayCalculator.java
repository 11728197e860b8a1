/*
 * Keeps, per train and day, the delays and times observed at each passage of its course, indexes
 * them as runs by arc passage, by track and by arc, and derives headway counters along an
 * itinerary. The repository receives this object when loading, and putPassageTimes fills each grid
 * together with the arc-passage and track indexes. computeHeadways rebuilds the arc index from the
 * grids. The days of each reload are kept in changedPassages and dropped from every grid and index
 * at the start of the next recalculate. computeHeadwayMap runs load, interpolation, refresh and
 * computeHeadways itself for each day.
 */
package com.cymelia.fondamentali.circulation;

import com.cymelia.editor.MainWindowController;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiCorridoioArco;
import com.cymelia.strutture.DatiPercorsoLocalita;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

/**
 * Provides the infrastructure for the headway map calculations.
 * <p>
 * The headway calculations require to know the passage times for the train
 * courses. The methods of this class provide access to them.
 *
 */
public class HeadwayCalculator {
	/**
	 * Map TrenoRiferimento -> Grid
	 */
	private Map<TrenoRiferimento, Grid> trainSchedules;
	
	/**
	 * Index of the itineraries travelled by the trains.
	 * <p>
	 * Map ArcPassage -> DayIndex
	 */
	private Map<ArcPassage, DayIndex> edgeRuns;

	/**
	 * Index of the passages, keyed by track.
	 */
	private Map<Integer, DayIndex> stationRuns;

	/**
	 * Index of the runs on the arcs, keyed by arc.
	 */
	private Map<Integer, DayIndex> dwellRuns;
	
	/**
	 * Days loaded by the last reload, removed from the indexes at the next one.
	 */
	private Set<Integer> changedPassages;
	
	/**
	 * Source of the data to calculate the headways.
	 */
	private SeparationTimes source = null;
	
	/**
	 * Timetable scenario.
	 */
	private InterfacciaOrario scenario = null;
	
	/**
	 * Rail graph of the scenario.
	 */
	private RailGraph settings = null;
	
	/**
	 * Day loaded by initializeDay; null until first asked for, then fixed by getReferenceDay. A
	 * reload of this day alone does not mark it as changed, so later reloads keep its data.
	 */
	private Integer referenceDay;
	
	/**
	 * Database access for passages, bound in the constructor to the main connection and the
	 * current scenario id; it receives this object in its load and save calls.
	 */
	private CirculationRepository repository;
	
	/**
	 * When true, several methods print tab-separated trace lines to standard output, each method
	 * starting with a header line of column names.
	 */
	private boolean verbose = false;
	
	/**
	 * Interpolated passages to persist, by train and day.
	 */
	private Map<TrenoRiferimento, Map<Integer, Set<Integer>>> pendingPassages;

	/**
	 * Creates empty indexes and leaves the reference day unset. The graph comes from the
	 * separation source, and the repository from the connection and scenario id held by the
	 * controller, so those must be set before construction.
	 */
	public HeadwayCalculator(InterfacciaOrario scenario, MainWindowController trenoBase, SeparationTimes headwayMap) {
		trainSchedules = new HashMap<TrenoRiferimento, Grid>();
		edgeRuns = new HashMap<ArcPassage, DayIndex>();
		stationRuns = new HashMap<Integer, DayIndex>();
		dwellRuns = new HashMap<Integer, DayIndex>();
		changedPassages = new HashSet<Integer>();
		pendingPassages = new HashMap<TrenoRiferimento, Map<Integer, Set<Integer>>>();
		
		this.referenceDay = null;
		
		source = headwayMap;
		settings = headwayMap.getGraph();
		this.scenario = scenario;
		this.repository = new CirculationRepository(trenoBase.trenoMain.connection, trenoBase.scenario.idScenario);
	}

	/**
	 * Any failure while finding the reference day becomes CARICAMENTO_GIORNATA_RIFERIMENTO; load
	 * failures arrive from recalculate as CARICAMENTO_CIRCOLATO.
	 */
	public void initializeDay() throws ErrorCodeException {
		try {
			this.referenceDay = getReferenceDay();
		} catch (Exception e) {
			throw new ErrorCodeException(ErrorCode.CARICAMENTO_GIORNATA_RIFERIMENTO);
		}
		
		// A set holding only the reference day leaves changedPassages empty in recalculate, so
		// this load survives the next flush. Null trains and stations load everything.
		Set<Integer> days = new HashSet<Integer>();
		days.add(this.referenceDay);
		this.recalculate(days, (Collection<TrenoRiferimento>) null, (Set<Integer>) null);
	}
	
	/**
	 * Loads the given days per train through the repository overload that takes a map. Any failure
	 * is printed and rethrown as CARICAMENTO_CIRCOLATO. applyUpdate uses it for days that have no
	 * row yet.
	 */
	private void loadCirculation(Map<TrenoRiferimento, Set<Integer>> trainDays) throws ErrorCodeException {
		try {
			repository.loadPassages(scenario, this, trainDays);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ErrorCodeException(ErrorCode.CARICAMENTO_CIRCOLATO);
		}
	}
	
	/**
	 * Reloads the passages of the given days and trains.
	 * @param days
	 *            list of the days to consider.
	 * @param trains
	 *            list of the trains to consider.
	 * @param stationIds
	 *            stations to keep, or null for all of them.
	 */
	public void recalculate(Set<Integer> days, Collection<TrenoRiferimento> trains, Set<Integer> stationIds) throws ErrorCodeException {
		try {
			// Drops the days of the previous reload from every grid and index before loading, so
			// each call replaces them rather than adding to them.
			flushChanges();
			// The new days become the change set, flushed at the next call, except when the only
			// day is the reference day. Example: days {5} with reference day 5 leave the set
			// empty, while days {5, 6} mark both.
			if (days.size() != 1) {
				this.changedPassages = days;
			} else {
				if (!days.toArray()[0].equals(referenceDay)) {
					this.changedPassages = days;
				}
			}
			
			/* Filtering the source of data to consider the trains selected. */
			Set<Integer> retainStationsIds = stationIds != null ? stationIds : source.allStationIds();
			if (trains != null) {
				Set<Integer> trainsStationIds = new HashSet<Integer>();
				for (TrenoRiferimento train : trains) {
					trainsStationIds.addAll(source.collectPassages(train));
				}
				
				retainStationsIds.retainAll(trainsStationIds);
			}
			
			// When no station was filtered out, the comparison of sizes against the full station
			// set sends null, which stands for all stations. A null trains collection is passed on
			// unchanged.
			repository.loadPassages(scenario, this, trains, days,
					retainStationsIds.size()==source.allStationIds().size() ? null : retainStationsIds);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ErrorCodeException(ErrorCode.CARICAMENTO_CIRCOLATO);
		}
	}

	/**
	 * Asks the repository only on the first call; later calls return the cached day.
	 */
	protected Integer getReferenceDay() {
		if (this.referenceDay == null) {
			this.referenceDay = repository.findBusiestDay();
		}
		
		return this.referenceDay;
	}

	/**
	 * Returns the days loaded by the last reload.
	 * @return set of days.
	 */
	public Set<Integer> getChangedPassages() {
		// Returns the live set, which every recalculate replaces with a new one.
		return changedPassages;
	}
	
	/**
	 * Removes the changed days from all the indexes and clears the change set.
	 */
	private void flushChanges() {
		// Every grid loses the rows of the changed days and every index its entries for them. Map
		// keys are never removed here, so a train keeps its grid even when it is left with no
		// rows.
		Iterator<TrenoRiferimento> trains;
		trains = trainSchedules.keySet().iterator();
		while (trains.hasNext()) {
			TrenoRiferimento train = trains.next();
			trainSchedules.get(train).removeRows(changedPassages);
		}
		
		Iterator<ArcPassage> edges;
		edges = edgeRuns.keySet().iterator();
		while (edges.hasNext()) {
			ArcPassage edge = edges.next();
			edgeRuns.get(edge).removeDays(changedPassages);
		}
		
		Iterator<Integer> stations;
		stations = stationRuns.keySet().iterator();
		while (stations.hasNext()) {
			Integer station = stations.next();
			stationRuns.get(station).removeDays(changedPassages);
		}
		
		Iterator<Integer> ends;
		ends = dwellRuns.keySet().iterator();
		while (ends.hasNext()) {
			Integer end = ends.next();
			dwellRuns.get(end).removeDays(changedPassages);
		}
		
		// Reset, so a second flush without a reload removes nothing.
		this.changedPassages = new HashSet<Integer>();
	}
	
	/**
	 * Retrieves the structure of times related to a single train.
	 * 
	 * @param train
	 *            train of interest.
	 * @return table containing the times at each day and passage.
	 */
	public Grid getTrainSchedule(TrenoRiferimento train) {
		// Null only for a train that never had a passage stored; flushed trains keep their grid.
		if (trainSchedules.containsKey(train))
			return trainSchedules.get(train);
		
		return null;
	}
	
	/**
	 * Put the passage times of a single train in the structure.
	 * 
	 * @param train
	 *            the train.
	 * @param day
	 *            the day.
	 * @param passage
	 *            the passage.
	 * @param start
	 *            delay at arrival.
	 * @param end
	 *            delay at departure.
	 * @param arrival
	 *            arrival time.
	 * @param departure
	 *            departure time.
	 * @param passageTrack
	 *            track, or null to take the one of the stop.
	 */
	protected void putPassageTimes(
		TrenoRiferimento train, final Integer day, final Integer passage,
		final Integer start, final Integer end, final Integer arrival, final Integer departure,
		Integer passageTrack, final boolean dataUpdated
	) {
		
		// A null train is ignored, so no index gets an entry for it.
		if (train == null)
			return;
		
		// Without an explicit track, the stop for this passage is looked up and its track found
		// through the rail graph. If the stop is unknown, the track stays null and addArcRun adds
		// nothing.
		Integer track = passageTrack;
		if (passageTrack == null) {
			DatiPercorsoLocalita stop = source.findStop(train, passage);
			if (stop != null)
				track = source.findTrackForStop(train, stop.idLocalita, settings);
		}
		
		// The first passage stored for a train also creates its grid. Every passage, the first
		// included, is added to the edge and arc indexes through addEdgeRuns and addArcRun.
		if (!trainSchedules.containsKey(train)) {
			trainSchedules.put(train, new Grid(day, new Row2(passage,
				new Cell2(start, end, arrival, departure, track, dataUpdated))));
		} else {
			trainSchedules.get(train).setCell(day, passage, start,
					end, arrival, departure, track, dataUpdated);
		}
		// Must follow the grid update: addEdgeRuns finds the track through getPassageTime, which
		// reads the cell just stored for this day and passage.
		addEdgeRuns(train, day, passage, start, end);
		addArcRun(track, train, day, passage, start, end);
	}
	
	/**
	 * Rebuilds the arc index from the current grids and discards all earlier arc runs, so it must
	 * run once the grids are final for the loaded days. Each pair of consecutive listed passages
	 * becomes one run on the earlier stop's arc when the earlier passage has a departure delay,
	 * the later one an arrival delay, and the earlier stop an arc. Any exception is rethrown as
	 * CALCOLO_CIRCOLATO_ARCO.
	 */
	public void computeHeadways() throws ErrorCodeException {
		try {
			this.dwellRuns = new HashMap<Integer, DayIndex>();

			for (TrenoRiferimento train : trainSchedules.keySet()) {
				if (!trainSchedules.containsKey(train))
					continue;
				
				Grid table = trainSchedules.get(train);
				for (Integer day : table.getRowKeys()) {
					Row2 row = table.getRow(day);
					
					// shiftStart carries the departure delay and lastArc the arc of the previous
					// passage in the row. Both start null, so the first passage opens no run.
					Integer shiftStart = null, lastArc = null;
					for (Integer passage : row.listColumns(true)) {
						Cell2 times = row.getCell(passage);
						
						if (shiftStart != null && lastArc != null) {
							if (times.start != null) {
								addDwellRun(lastArc, train, day, passage, times.start, shiftStart);
							}
						}
						
						// Updated even when the passage produced no run, so the next run starts
						// from this passage.
						shiftStart = times.end;
						DatiPercorsoLocalita stop = source.findStop(
							train, passage);
						// A passage without a stop, or whose stop has no arc, breaks the chain:
						// the next passage opens no run.
						if (stop == null) {
							lastArc = null;
						} else {
							lastArc = stop.datiPercorsoArco == null ? null : stop.datiPercorsoArco.idArco;
						}
					}
				}
			}
		} catch (Exception e) {
			throw new ErrorCodeException(ErrorCode.CALCOLO_CIRCOLATO_ARCO);
		}
	}
	
	/**
	 * Adds the run of a train on an arc.
	 * @param arc
	 * @param train
	 * @param day
	 * @param passage
	 *            passage at the end of the arc.
	 * @param shiftStart
	 *            delay at the arrival at the end of the arc.
	 * @param shiftEnd
	 *            delay at the departure from the start of the arc.
	 */
	private void addDwellRun(Integer arc, TrenoRiferimento train, Integer day, Integer passage, Integer shiftStart, Integer shiftEnd) {
		// Runs without an arc are dropped. The departure side reads the stop at passage-1 and the
		// arrival side the stop at passage.
		if (arc == null)
			return;
		if (!dwellRuns.containsKey(arc)) {
			dwellRuns.put(arc, new DayIndex());
		}
		
		DatiPercorsoLocalita stop1 = source.findStop(train, passage-1);
		DatiPercorsoLocalita stop2 = source.findStop(train, passage);
		
		// Each availability is scheduled time plus delay, null when either part is null. Example:
		// departure 36000 with delay 120 gives 36120, and arrival 36600 with delay 180 gives
		// 36780.
		Integer departureAvailability = stop1 == null ? null : (stop1.oraPartenza == null || shiftEnd == null ? null : stop1.oraPartenza + shiftEnd);
		Integer arrivalAvailability = stop2 == null ? null : (stop2.oraArrivo == null || shiftStart == null ? null : stop2.oraArrivo + shiftStart);
		
		// The event is keyed on the departing stop's passage, with departure then arrival
		// availability as its two times, in the day's slot of the arc's index.
		Event event = new Event(train, day, stop1.passaggio, departureAvailability, arrivalAvailability);
		dwellRuns.get(arc).addPassage(day, event);
	}
	
	private void addArcRun(
		Integer track, TrenoRiferimento train, Integer day, Integer passage,
		final Integer shiftStart, final Integer shiftEnd
	) {
		// Passages without a known track are not indexed. The course list is indexed from zero
		// while passages count from one, hence passage-1.
		if (track == null)
			return;
		
		if (!stationRuns.containsKey(track)) {
			stationRuns.put(track, new DayIndex());
		}
		
		DatiPercorsoLocalita stop = scenario.getTrains().getPercorsoTreno(train).get(passage-1);
		if (stop != null) {
			// Arrival and departure availability are each scheduled time plus delay, null on their
			// own when a part is absent. A stop with neither is still indexed, with two null
			// times.
			Integer availabilityArrival = stop.oraArrivo == null || shiftStart == null ? null :
				stop.oraArrivo + shiftStart;
			Integer availabilityEnd = stop.oraPartenza == null || shiftEnd == null ? null :
				stop.oraPartenza + shiftEnd;

			Event event = new Event(train, day, stop.passaggio,
					availabilityArrival, availabilityEnd);
			stationRuns.get(track).addPassage(day, event);
		}
	}
	
	/**
	 * Retrieves the track stored for a passage. If it does not exist, finds
	 * the track of this locality in the train course.
	 * 
	 * @param train
	 *            train of interest.
	 * @param passage
	 *            the day of interest.
	 * @param locality
	 *            the passage of interest.
	 * @return the track, if any.
	 */
	public Integer getPassageTime(
		TrenoRiferimento train, Integer passage, Integer locality
	) {
		
		// Returns the track stored in the grid cell (its offset field) when present. The grid is
		// addressed by day then passage, so callers pass the day second and the passage third.
		if (trainSchedules.containsKey(train)) {
			Grid grid = trainSchedules.get(train);
			if (grid != null) {
				Cell2 cell = grid.getCell(passage, locality);
				if (cell != null && cell.offset != null) {
					return cell.offset;
				}
			}
		}
		
		// The fallback looks the stop up by passage alone, so it gives the course track whatever
		// the day.
		DatiPercorsoLocalita stop = source.findStop(train, locality);
		if (stop == null)
			return null;
		
		return source.findTrackForStop(train, stop.idLocalita, settings);
	}
	
	/**
	 * Adds the runs entering and leaving a passage to the index of the
	 * itineraries.
	 * 
	 * @param train
	 *            train.
	 * @param day
	 *            day of the train.
	 * @param trackLocality
	 *            passage.
	 * @param shiftStart
	 *            delay at arrival.
	 * @param shiftEnd
	 *            delay at departure.
	 */
	private void addEdgeRuns(TrenoRiferimento train, Integer day, Integer trackLocality, Integer shiftStart, Integer shiftEnd) {
		// Adds up to two instantaneous events at the station. The first sits on the arc stored on
		// the previous stop, which computeHeadways also treats as the arc leading here, at actual
		// arrival. The second sits on this stop's own arc at actual departure. Each goes under the
		// arc passage the graph finds for station, arc and track; if none is found, nothing is
		// added.
		DatiPercorsoLocalita stop = source.findStop(train, trackLocality);
		if (stop == null)
			return;
		Integer trackStation = stop.idLocalita;
		
		// Track for this day and passage, read from the cell putPassageTimes has just stored.
		Integer startWay = getPassageTime(train, day, trackLocality);
		DatiPercorsoLocalita previous = source.findStop(train, trackLocality-1);
		
		/* Create run for the initial track. */
		Integer startTime;
		Integer startArc;
		Integer endTime;
		if (previous != null) {
			// Needs the scheduled arrival, the arrival delay and an arc on the previous stop;
			// without them only the departure event can be added.
			startTime = stop.oraArrivo;
			if (startTime != null && shiftStart != null && previous.datiPercorsoArco != null) {
				startArc = previous.datiPercorsoArco.idArco;
				ArcPassage arcPassage = settings.findPassage(
					trackStation, startArc, startWay);
				if (arcPassage != null) {
					if (!edgeRuns.containsKey(arcPassage)) {
						edgeRuns.put(arcPassage, new DayIndex());
					}
					// Both event times equal the actual arrival. Example: scheduled 7200 with
					// delay 90 gives 7290 for each.
					endTime = stop.oraArrivo + shiftStart;
					Event event = new Event(train, day, stop.passaggio,
						endTime, endTime);
					edgeRuns.get(arcPassage).addPassage(day, event);
				}
			}
		}
		
		/* Create run for the final track. */
		if (stop.oraPartenza == null || shiftEnd == null || stop.datiPercorsoArco == null)
			return;
		startArc = stop.datiPercorsoArco.idArco;
		
		ArcPassage arcPassage = settings.findPassage(trackStation, startArc, startWay);
		if (arcPassage == null)
			return;
		if (!edgeRuns.containsKey(arcPassage)) {
			edgeRuns.put(arcPassage, new DayIndex());
		}
		startTime = stop.oraPartenza + shiftEnd;
		Event event = new Event(train, day, stop.passaggio,
			startTime, startTime);
		edgeRuns.get(arcPassage).addPassage(day, event);
	}
	
	/**
	 * Grid rows are keyed by day (see getTimeData), so the second argument is used as a day key
	 * here. Null when the train has no grid.
	 */
	protected Row2 getPassageData(TrenoRiferimento train, Integer passage) {
		if (!trainSchedules.containsKey(train))
			return null;
		
		return trainSchedules.get(train).getRow(passage);
	}
	
	/**
	 * Null when the train has no grid; otherwise whatever the grid holds for that day and passage.
	 */
	public Cell2 getTimeData(TrenoRiferimento train, Integer day, Integer pass) {
		if (!trainSchedules.containsKey(train))
			return null;
		
		return trainSchedules.get(train).getCell(day, pass);
	}
	

	/**
	 * Same set as getTrains.
	 */
	public Set<TrenoRiferimento> getTreni() {
		return getTrains();
	}

	/**
	 * Returns the key view of the current grid map, not a copy. refreshPassageTimes swaps the map,
	 * after which an earlier view no longer reflects this object.
	 */
	public Set<TrenoRiferimento> getTrains() {
		return trainSchedules.keySet();
	}
	
	public List<Event> getEdgeRuns(ArcPassage arcPassage, Integer startDay, Integer endDay,
		Integer value
	) {
		// A new empty list when the arc passage was never indexed; otherwise findWithin of its
		// index, which computeHeadwayMap calls with the day, 0 and the reference instant.
		if (!edgeRuns.containsKey(arcPassage)) {
			return new LinkedList<Event>();
		}
		
		return edgeRuns.get(arcPassage).findWithin(startDay, endDay, value);
	}
	
	/**
	 * Pairs the runs of the same train on the arcs around a terminal
	 * locality, when the run on the arcs of the second group ends before the
	 * run on the arcs of the first group starts.
	 * 
	 * @return list of the paired runs.
	 */
	public List<Event> getRunsBetween(int arcFrom, int arcTo, int arc,
			Integer day, Integer shiftStart, Integer shiftEnd) {
		// Only a terminal first locality can yield pairs. Starting runs come from the arc index
		// for the arcs found for (arcFrom, arc), filtered by shiftStart. Ending runs come from the
		// arcs found for (arcTo, arcFrom), filtered by shiftEnd.
		if (!settings.isTerminalLocality(arcFrom))
			return new LinkedList<Event>();
		
		List<Event> starting = new LinkedList<Event>();
		List<Event> ending = new LinkedList<Event>();
		
		for (Integer startArc : settings.findArcsToLocality(arcFrom, arc)) {
			if (dwellRuns.containsKey(startArc))
				starting = dwellRuns.get(startArc).findOverlapping(day, shiftStart, null, null);
		}
		
		for (Integer endArc : settings.findArcsToLocality(arcTo, arcFrom)) {
			if (dwellRuns.containsKey(endArc))
				ending = dwellRuns.get(endArc).findOverlapping(day, null, shiftEnd, null);
		}
		
		List<Event> pairs = new LinkedList<Event>();
		// Compares every starting run with every ending run of the same train. A pair is kept when
		// the ending run's weight is below the starting run's priority, and it takes that weight,
		// that priority and the starting run's slot. Example: weight 500 and priority 620 give a
		// pair; weight 650 gives none.
		for (Event event1 : starting) {
			for (Event event2 : ending) {
				if (event1.getSource().equals(event2.getSource())) {
					if (event2.getWeight() != null && event1.getPriority() != null) {
						if (event2.getWeight() < event1.getPriority()) {
							Event event = new Event(event1.getSource(), day, event1.getSlot(),
									event2.getWeight(), event1.getPriority());
							pairs.add(event);
						}
					}
				}
			}
		}
		
		return pairs;
	}

	/**
	 * Retrieves the runs on an arc in a day.
	 * 
	 * @param arc
	 *            the edge to examine.
	 * @param day
	 *            the day.
	 * @return the runs on the arc.
	 */
	public List<Event> getArcRuns(Integer arc, Integer day) {
		// No filter: all runs on the arc for that day.
		return getArcRunsFiltered(arc, day, null, null, null);
	}
	
	public List<Event> getArcRunsFiltered(
		Integer arc, Integer day, Integer shiftStart, Integer shiftEnd, Boolean filter
	) {
		
		// The arc index holds runs only after computeHeadways, which rebuilds it from scratch each
		// time.
		if (!dwellRuns.containsKey(arc)) {
			return new LinkedList<Event>();
		}
		
		return dwellRuns.get(arc).findOverlapping(day, shiftStart, shiftEnd, filter);
	}
	
	/**
	 * Builds a new grid map in which every row is replaced by its interpolatePassages result, then
	 * swaps it in whole. The edge and track indexes filled while loading are not recomputed here.
	 * A DATI_CIRCOLATO_NON_CORRETTI error from any row aborts before the swap and leaves the old
	 * map in place.
	 */
	public void refreshPassageTimes() throws ErrorCodeException {
		if (verbose)
			System.out.println("idT\tTN\tgg\tpass");
		
		Map<TrenoRiferimento, Grid> updated = new HashMap<TrenoRiferimento, Grid>();
		for (TrenoRiferimento train : trainSchedules.keySet()) {
			Grid grid = trainSchedules.get(train);
			Grid gridNew = new Grid();
			
			for (Integer day : grid.getRowKeys()) {
				gridNew.putRow(day, interpolatePassages(train, grid.getRow(day), day));
			}
			
			updated.put(train, gridNew);
		}
		
		trainSchedules = updated;
	}
	
	/**
	 * Returns a copy of the row where the passages with inconsistent times
	 * are completed, corrected or removed.
	 */
	public Row2 interpolatePassages(TrenoRiferimento train, Row2 row, Integer day) throws ErrorCodeException {
		// last1 is the most recent passage kept as a reference and last2 the one before it.
		// Passages left through continue never become references.
		Cell2 last1Time = null;
		DatiPercorsoLocalita last1Stop = null;
		Integer last1Passage = null;
		Cell2 last2Time = null;
		DatiPercorsoLocalita last2Stop = null;
		Integer last2Passage = null;
		
		/* Set when an overlap is found before two previous passages are known. */
		int passaggio = 0;
		
		// Removals are applied to this copy, while passages are read from the input row, so a
		// removal does not change which passages are visited.
		Row2 row2 = new Row2(row);
		
		List<Integer> passages = row.listColumns(true);
		for (Integer passage : passages) {
			Cell2 times = row.getCell(passage);
			DatiPercorsoLocalita stop = source.findStop(train, passage);
			if (stop == null || times == null)
				continue;
			
			// A passage with neither delay counts as invalid data and aborts the whole refresh.
			if (times.start == null && times.end == null) {
				throw new ErrorCodeException(
					ErrorCode.DATI_CIRCOLATO_NON_CORRETTI);
			}
			
			// A missing arrival delay takes the departure delay, except on passage 1, and a
			// missing departure delay takes the arrival delay, except on the course's last stop.
			// In both cases the passage is not checked further and does not become a reference.
			if (times.start == null && times.end != null && !(passage == 1)) {
				times.start = times.end;
				continue;
			}
			
			if (times.end == null && times.start != null && !passage.equals(source.countStops(train))) {
				times.end = times.start;
				continue;
			}
			
			// Removes a passage whose actual arrival falls after its actual departure. Example:
			// arrival 1000 with delay 50 gives 1050, departure 1020 with delay 10 gives 1030, so
			// the passage is dropped.
			if (stop.oraArrivo != null && stop.oraPartenza != null && times.start != null && times.end != null) {
				if (stop.oraArrivo + times.start > stop.oraPartenza + times.end) {
					if (verbose)
						System.out.println(train.getIDTreno() + "\t" + source.getTrainNumber(train) + "\t" + day + "\t" + passage);
					
					row2.removeCell(passage);
					continue;
				}
			}
			
			// Settles an overlap flagged earlier between the passages now in last2 and last1. Of
			// the two, the one whose departure delay lies farther from this passage's arrival
			// delay is removed. Example: last1 end 300, last2 end 60 and current start 80 give
			// distances 220 and 20, so last1 goes.
			if (passaggio != 0) {
				final Integer distance1 = Math.abs(times.start - last1Time.end);
				final Integer distance2 = Math.abs(times.start - last2Time.end);
				
				if (distance1 > distance2) {
					row2.removeCell(last1Passage);
				} else {
					row2.removeCell(last2Passage);
				}
				passaggio = 0;
			}
			
			// Overlap means the actual departure from the reference passage comes after the actual
			// arrival here. Example: departure 1000 with delay 200 is 1200 and arrival 1100 with
			// delay 30 is 1130, so they overlap.
			if (last1Time != null && last1Stop != null && last1Time.end != null && last1Stop.oraPartenza != null
					&& times.start != null && stop.oraArrivo != null
					&& last1Time.end + last1Stop.oraPartenza > times.start + stop.oraArrivo) {
				// With only one earlier reference the choice is postponed until a later passage,
				// or the end of the row, can decide.
				if (last2Time == null && last2Stop == null) {
					passaggio = 1;
				} else {
					// The absent passages are those of the course not in the row, and
					// interpolateBetween skips them. Because it reads the stored grid, passages
					// already removed from the copy still serve as anchors.
					final List<DatiPercorsoLocalita> stops2 = source.getStops(train);
					final List<Integer> notIn = passagesNotIn(source.getStops(train), row.listColumns(true));

					Cell2 currentEstimate = interpolateBetween(train, day, passage, stops2, notIn);
					if (currentEstimate != null) {
						Cell2 previousEstimate = interpolateBetween(train, day, last1Passage, stops2, notIn);
						// If the reference passage cannot be estimated, nothing is removed and
						// this passage becomes a reference.
						if (previousEstimate != null) {
							/* Compares the slopes towards the interpolated times. */
							Double slope1;
							// slope1 is the delay growth per unit of scheduled time from last2 to
							// the estimate at last1, slope2 the growth from last1 to the estimate
							// here; the smaller slope1 removes last1, otherwise this passage.
							// Example: (100-40)/600 = 0.1 against (180-120)/300 = 0.2 removes
							// last1.
							slope1 = ((double) (previousEstimate.start - last2Time.end)) / (last1Stop.oraArrivo - last2Stop.oraPartenza);
							Double slope2;
							slope2 = ((double) (currentEstimate.start - last1Time.end)) / (stop.oraArrivo - last1Stop.oraPartenza);
							if (slope1 < slope2) {
								row2.removeCell(last1Passage);
							} else {
								row2.removeCell(passage);
							}
							if (verbose)
								System.out.println(train.getIDTreno() + "\t" + source.getTrainNumber(train) + "\t" + day + "\t" + (slope1 < slope2 ? last1Passage : passage));
							continue;
						}
					} else {
						// With no estimate here, compares how far the reference's departure delay
						// and this arrival delay lie from last2's departure delay. If the
						// reference is at least as far, it is removed. Otherwise this passage
						// takes the reference's departure delay as arrival delay and loses its
						// departure delay. Example: 300, 60 and 90 give 240 against 30, so last1
						// goes.
						final Integer time1 = Math.abs(last1Time.end - last2Time.end);
						final Integer time2 = Math.abs(times.start - last2Time.end);
						
						if (time1 >= time2) {
							row2.removeCell(last1Passage);
							if (verbose)
								System.out.println(train.getIDTreno() + "\t" + source.getTrainNumber(train) + "\t" + day + "\t" + last1Passage);
							continue;
						}
						row2.getCell(passage).start = last1Time.end;
						row2.getCell(passage).end = null;
					}
				}
			}
			
			// References shift for every passage not skipped or removed, including the one that
			// opened a postponed overlap.
			last2Time = last1Time;
			last2Stop = last1Stop;
			last2Passage = last1Passage;

			last1Time = times;
			last1Stop = stop;
			last1Passage = passage;
		}
		
		/* Resolves an overlap left open at the end of the row. */
		if (passaggio != 0) {
			// Of the two overlapping passages, the one with the larger absolute delay (last1's
			// arrival against last2's departure) takes the other's value for both delays. Example:
			// 200 against 50 sets last1 to 50 on both sides.
			if (Math.abs(last1Time.start) > Math.abs(last2Time.end)) {
				row2.getCell(last1Passage).start = row2.getCell(last1Passage).end = last2Time.end;
			} else {
				row2.getCell(last2Passage).start = row2.getCell(last2Passage).end = last1Time.start;
			}
			if (verbose)
				System.out.println(train.getIDTreno() + "\t" + source.getTrainNumber(train) + "\t" + day + "\t" + (Math.abs(last1Time.start) > Math.abs(last2Time.end) ? last1Passage : last2Passage));
		}
		
		return row2;
	}
	
	/**
	 * Interpolates absent passages at every station.
	 */
	public void interpolateAll() throws ErrorCodeException {
		interpolateStations(null);
	}
	
	/**
	 * For each row that lacks some course passages and has more than one, fills every absent
	 * passage between the row's first and last passage. Each is stored through putPassageTimes, so
	 * the edge and track indexes get it too, and recorded as pending. Passages before the first or
	 * after the last recorded one are not filled here. Any failure is rethrown as
	 * CALCOLO_INTERPOLAZIONI.
	 */
	public void interpolateStations(Integer station) throws ErrorCodeException {
		// The pending passages describe only the latest interpolation run.
		pendingPassages.clear();
		try {
			if (verbose)
				System.out.println("idT\tgg\tpass\tDA\tDP");
			
			for (TrenoRiferimento train : this.trainSchedules.keySet()) {
				List<DatiPercorsoLocalita> stops = source.getStops(train);
				
				Grid grid = this.trainSchedules.get(train);
				
				for (Integer day : grid.getRows().keySet()) {
					Row2 row = grid.getRows().get(day);
					
					if (row.listColumns(true).size() != stops.size()
						&& row.countColumns(true) > 1 ) {
						// Computed once per row and not updated as passages are filled, so every
						// estimate comes from recorded passages and never from another estimate.
						List<Integer> notIn = passagesNotIn(stops,
								row.listColumns(true));

						final int first = row.firstColumn();
						final int lastStation = row.lastColumn();

						for (int passage = first; passage <= lastStation; passage++) {
							// With a station given, only absent passages at that locality are
							// filled. The course list is zero-based, hence passage - 1.
							if (!notIn.contains(passage) || station != null
									&& stops.get(passage - 1).idLocalita != station)
								continue;

							final Cell2 cell;
							cell = interpolateBetween(train, day, passage,
									stops, notIn);
							if (cell != null) {
								if (verbose)
									System.out.println(train.getIDTreno() + "\t" + source.getTrainNumber(train) + "\t" + day + "\t" + passage + "\t" + cell.start + "\t" + cell.end);
								
								// The interpolated absolute arrival and departure travel in the
								// cell's row and column fields and are passed on as times. The
								// null track makes putPassageTimes take it from the course.
								putPassageTimes(train, day, passage, cell.start, cell.end, cell.row, cell.column, null, true);
								
								markPending(train, day, passage);
							}
						}
					}
					
					// Then, for passages 2 up to one before the course length, an absent delay is
					// copied from the other one; the first and last passage keep theirs. This runs
					// for every row, including rows that were not interpolated.
					for (int index = 2; index < scenario.getTrains().getPercorsoTreno(train).size(); index++) {
						Cell2 times = row.getCells().get(index);
						if (times != null) {
							if (times.getStart() == null && times.getEnd() != null) {
								times.start = times.getEnd();
							} else if (times.getEnd() == null && times.getStart() != null) {
								times.end = times.getStart();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new ErrorCodeException(ErrorCode.CALCOLO_INTERPOLAZIONI);
		}
	}
	
	/**
	 * Passes to the repository's deleteTrains only the trains that have pending interpolations.
	 */
	public void persistChanges() {
		repository.deleteTrains(pendingPassages.keySet());
	}
	
	/**
	 * Callers pass the day second and the passage third. Pending passages are grouped by train and
	 * day, and each day's set is kept sorted and without duplicates.
	 */
	private void markPending(TrenoRiferimento train, Integer passage, Integer station) {
		if (!pendingPassages.containsKey(train))
			pendingPassages.put(train, new HashMap<Integer, Set<Integer>>());
		
		if (!pendingPassages.get(train).containsKey(passage))
			pendingPassages.get(train).put(passage, new TreeSet<Integer>());
		
		pendingPassages.get(train).get(passage).add(station);
	}
	
	/**
	 * Hands the pending map and this object to the repository; the map is cleared only at the next
	 * interpolateStations.
	 */
	public void persistPending() {
		repository.insertPassages(this.pendingPassages, this);
	}
	
	/**
	 * Interpolates the times of a passage between the previous and the next
	 * passages with times, skipping the passages listed as missing.
	 * 
	 * @param train
	 *            the train.
	 * @param day
	 *            the day.
	 * @param passage
	 *            the passage of interest.
	 * @param stops
	 *            list of the stops.
	 * @param notIn
	 *            passages to ignore because missing.
	 * @return the interpolated times.
	 */
	private Cell2 interpolateBetween(
		TrenoRiferimento train,
		Integer day, Integer passage, List<DatiPercorsoLocalita> stops,
		List<Integer> notIn
	) {
		
		/* Previous passage with times. */
		Integer startPassage = null;
		/* Following passage with times. */
		Integer endPassage = null;

		// Walks back from passage - 1 to 1 to find the nearest passage not listed as absent whose
		// cell has either delay.
		Integer last = passage - 1;
		while (last >= 1) {
			if (!notIn.contains(last)) {
				Cell2 cell = getTimeData(train, day, last);
				if (cell != null && (cell.start != null || cell.end != null)) {
					startPassage = last;
					break;
				}
			}

			last--;
		}

		// Walks forward up to the last course passage to find the nearest such passage after it.
		Integer first = passage + 1;
		while (first <= stops.size()) {
			if (!notIn.contains(first)) {
				Cell2 time = getTimeData(train, day, first);
				if (time != null && (time.start != null || time.end != null)) {
					endPassage = first;
					break;
				}
			}
			
			first++;
		}
		
		// No anchor on either side, so there is nothing to interpolate from.
		if (endPassage == null && startPassage == null)
			return null;

		// With only a following anchor, the first course passage not listed as absent gives its
		// arrival delay for both delays, or null if it has none.
		if (startPassage == null) {
			first = 1;
			while (first <= stops.size()) {
				if (!notIn.contains(first)) {
					Cell2 time = getTimeData(train, day, first);
					Integer delay;
					delay = time.start;
					if (delay == null)
						return null;
					DatiPercorsoLocalita stop = scenario.getTrains().getPercorsoTreno(train).get(first-1);
					return new Cell2(delay, delay, addOrNull(delay, stop.oraArrivo), addOrNull(delay, stop.oraPartenza), null, true);
				}
				
				first++;
			}
			
			return null;
		}
		
		// With only a previous anchor, the mirror case scans back from the last course passage and
		// uses its departure delay.
		if (endPassage == null) {
			last = stops.size();
			while (last >= 0) {
				if (!notIn.contains(last)) {
					Cell2 time = getTimeData(train, day, last);
					Integer delay;
					delay = time.end;
					if (delay == null)
						return null;
					DatiPercorsoLocalita stop = scenario.getTrains().getPercorsoTreno(train).get(last-1);
					return new Cell2(delay, delay, addOrNull(delay, stop.oraArrivo), addOrNull(delay, stop.oraPartenza), null, true);
				}

				last--;
			}
			
			return null;
		}
			
		/* Linear interpolation of the delays between the two passages. */
		Integer previousDelay = getTimeData(train, day, startPassage).end;
		if (previousDelay == null) {
			previousDelay = getTimeData(train, day, startPassage).start;
		}
		
		Integer nextDelay = getTimeData(train, day, endPassage).start;
		if (nextDelay == null) {
			nextDelay = getTimeData(train, day, endPassage).end;
		}
		
		Integer timeStation = source.getTimeAtPassage(train, TrainEventType.PARTENZA, passage);
		Integer timeArrival = source.getTimeAtPassage(train, TrainEventType.ARRIVO, passage);
		
		Integer partitionStart = source.getTimeAtPassage(train, TrainEventType.PARTENZA, startPassage);
		Integer partitionEnd = source.getTimeAtPassage(train, TrainEventType.ARRIVO, endPassage);
		
		double stationTimeP = 0.0;
		boolean stationTimePCorrect = false;
		
		// Linear interpolation, rounded: previous + (next - previous) * (time - start) / (end -
		// start). Example: delays 60 and 180, anchors at 1000 and 1600, departure at 1300 give 60
		// + 120 * 300 / 600 = 120.
		if (previousDelay != null  && nextDelay != null && timeStation != null && partitionStart != null && partitionEnd != null) {
			stationTimeP = Math.round(
				previousDelay + ( ((double)nextDelay-(double)previousDelay) * ((double)timeStation-(double)partitionStart) /
					((double)partitionEnd-(double)partitionStart) ));
			
			stationTimePCorrect = true;
		}
		
		double stationTimeA = 0.0;
		boolean stationTimeACorrect = false;
		// Same for arrival. Either side stays null on its own when its scheduled time is absent.
		if (previousDelay != null  && nextDelay != null && timeArrival != null && partitionStart != null && partitionEnd != null) {
			stationTimeA = Math.round(
				previousDelay + ( ((double)nextDelay-(double)previousDelay) * ((double)timeArrival-(double)partitionStart) /
					((double)partitionEnd-(double)partitionStart) ));
			
			stationTimeACorrect = true;
		}
		
		// The result carries no track and is flagged as updated. Its absolute times are scheduled
		// time plus interpolated delay.
		if (!stationTimeACorrect && !stationTimePCorrect)
			return null;
		
		return new Cell2(stationTimeACorrect ? (int)stationTimeA : null,
				stationTimePCorrect ? (int)stationTimeP : null,
				stationTimeACorrect ? addOrNull(timeArrival, (int)stationTimeA) : null,
				stationTimePCorrect ? addOrNull(timeStation, (int)stationTimeP) : null,
				null, true);
	}
	
	/**
	 * Sum, or null when either operand is null.
	 */
	private Integer addOrNull(Integer integer, Integer integer2) {
		if (integer == null || integer2 == null)
			return null;
		
		return integer + integer2;
	}

	/**
	 * Lists which stops are not included in the list of the available
	 * passages.
	 * 
	 * @param period
	 *            expected passages & localities.
	 * @param passages
	 *            available passages.
	 * @return passages missing, sorted.
	 */
	private List<Integer> passagesNotIn(List<DatiPercorsoLocalita> period,
		List<Integer> passages
	) {
		
		// Collects in course order and then sorts ascending, so callers can rely on passage order.
		// An empty course gives an empty list.
		List<Integer> notIn = new ArrayList<Integer>();
		for (DatiPercorsoLocalita stop : period) {
			if (!passages.contains(stop.passaggio))
				notIn.add(stop.passaggio);
		}
		
		Collections.sort(notIn);
		return notIn;
	}
	
	/**
	 * Completes the passages that have only one of the two delays, copying
	 * the other one.
	 */
	public void fillMissingTimes() throws ErrorCodeException {
		try {
			if (verbose)
				System.out.println("idT\tTN\tgg\tpass\tDA/DP\tval");
			
			for (TrenoRiferimento train : this.trainSchedules.keySet()) {
				Grid table = this.trainSchedules.get(train);
				
				for (Integer day : table.getRows().keySet()) {
					Row2 row = table.getRows().get(day);
					
					// The row's last recorded passage, not the course's last stop, keeps a null
					// departure delay, and passage 1 keeps a null arrival delay. A passage with
					// both delays null stays that way.
					Integer lastLocality = row.lastColumn();
					for (Integer passage : row.listColumns(true)) {
						Cell2 times = row.getCell(passage);
						if (times.start == null && !passage.equals(1)) {
							if (verbose)
								System.out.println(train.getIDTreno() + "\t" + source.getTrainNumber(train) + "\t" + day + "\t" + passage + "\tDA\t" + times.end);
							times.start = times.end;
							continue;
						}
						if (times.end == null && !passage.equals(lastLocality)) {
							if (verbose)
								System.out.println(train.getIDTreno() + "\t" + source.getTrainNumber(train) + "\t" + day + "\t" + passage + "\tDP\t" + times.start);
							times.end = times.start;
						}
					}
				}
			}
		} catch (Exception exception) {
			// Any failure, such as a null cell, becomes CORREZIONE_PASSAGGI_PARZIALI.
			throw new ErrorCodeException(
				ErrorCode.CORREZIONE_PASSAGGI_PARZIALI);
		}
	}
	
	public List<Event> getStationRuns(Integer localitaId, Integer day, Integer track, Integer shift) {
		// A new empty list when nothing was indexed under the key; otherwise findWithin of that
		// index for day, track and shift.
		if (!stationRuns.containsKey(localitaId))
			return new LinkedList<Event>();
		
		return stationRuns.get(localitaId).findWithin(day, track, shift);
	}
	
	/**
	 * Counts delays that carry information: an arrival delay on any passage but 1, or else a
	 * departure delay on any passage but the last course stop, stopping at two. Example: passage 1
	 * with only a departure delay plus passage 3 with an arrival delay count two; passage 1 with
	 * only an arrival delay counts none.
	 */
	protected boolean hasEnoughTimes(TrenoRiferimento train, Integer day) {
		Grid grid = getTrainSchedule(train);
		if (grid == null)
			return false;
		
		if (!grid.getRowKeys().contains(day))
			return false;
		
		Row2 row = grid.getRow(day);
		int found = 0;
		for (Integer passage : row.getCells().keySet()) {
			if (found >= 2)
				break;
			
			Cell2 cell = row.getCells().get(passage);
			if (cell.start != null && !passage.equals(1)) {
				found++;
			} else if (cell.end != null && !passage.equals(source.countStops(train))) {
				found++;
			}
		}
		
		if (found >= 2) {
			return true;
		}
			
		return false;
	}
	
	public boolean canInterpolate(TrenoRiferimento train, Integer day) {
		// True when the circulation says the train runs that day and the loaded row has fewer than
		// two usable delays.
		return scenario.getCirculation().isInGiornata(train, day, 1) && !hasEnoughTimes(train, day);
	}
	
	public boolean needsRecovery(TrenoRiferimento train, Integer day) {
		// True when the row has enough delays but no cell at the last course stop.
		return hasEnoughTimes(train, day) && getTimeData(train, day, source.countStops(train)) == null;
	}

	/**
	 * Collects, in course order, the first itinerary position listed for each stop whose arc is a
	 * key of the positions map; the direction picks the forward or reverse map. A stop without an
	 * arc matches only a null key, and only right after a matched stop.
	 */
	private List<Integer> getArcPassages(TrenoRiferimento train, int arc, boolean forward) {
		List<Integer> passages = new LinkedList<Integer>();
		
		Map<Integer, List<Integer>> positions = forward ? settings.positionsByArc(arc) :
			settings.positionsByReverseArc(arc);
		List<DatiPercorsoLocalita> vector = scenario.getTrains().getPercorsoTreno(train);
		boolean found = false;
		for (DatiPercorsoLocalita stop : vector) {
			if (stop.datiPercorsoArco != null) {
				for (Integer arc2 : positions.keySet()) {
					if (Objects.equals(arc2, stop.datiPercorsoArco == null ? null : stop.datiPercorsoArco.idArco)) {
						for (Integer track : positions.get(arc2)) {
							passages.add(track);
							found = true;
							break;
						}
					}
				}
			} else {
				if (!found)
					continue;
				
				for (Integer arc2 : positions.keySet()) {
					if (Objects.equals(arc2, stop.datiPercorsoArco == null ? null : stop.datiPercorsoArco.idArco)) {
						for (Integer track : positions.get(arc2)) {
							passages.add(track);
							found = false;
							break;
						}
					}
				}
			}
		}
		
		return passages;
	}

	/**
	 * Computes, day by day, the headways of the trains on the passages of an
	 * itinerary.
	 */
	public Map<TrenoRiferimento, TrackCountersMap> computeHeadwayMap(
		Set<TrenoRiferimento> trains, int itinerary, boolean revItinerary, int day, int lastDay, double percentSixth,
		int minSecond, int minJoin, boolean forceReload, boolean allTrains, boolean runSecond, boolean runSix
	) throws ErrorCodeException {
		
		// Every selected train gets counters over its itinerary positions. These are returned
		// untouched when neither the second nor the sixth computation is requested.
		Map<TrenoRiferimento, TrackCountersMap> localHeadways;
		localHeadways = new HashMap<TrenoRiferimento, TrackCountersMap>();
		for (TrenoRiferimento train : trains) {
			localHeadways.put(train, new TrackCountersMap(getArcPassages(train, itinerary, revItinerary)));
		}
		
		if (!runSecond && !runSix)
			return localHeadways;
		
		/* List of the stations involved in the projection of the itinerary. */
		Set<Integer> stations = new HashSet<Integer>();
		// The stations are both ends of every corridor arc, read from the scenario network.
		List<DatiCorridoioArco> corridor = settings.getCorridorArcs(itinerary);
		for (DatiCorridoioArco corridorEdge : corridor) {
			stations.add(scenario.getNetwork().getArchi().get(corridorEdge.idArco).idLocalitaProvenienza);
			stations.add(scenario.getNetwork().getArchi().get(corridorEdge.idArco).idLocalitaDestinazione);
		}

		Map<Integer, List<Integer>> positions;
		// Maps itinerary arcs to positions, with the same direction choice as getArcPassages when
		// forward equals revItinerary.
		positions = revItinerary ? settings.positionsByArc(itinerary) : settings.positionsByReverseArc(itinerary);
		
		/* Trains running on at least one arc of the itinerary. */
		Set<TrenoRiferimento> relevantTrains = new HashSet<TrenoRiferimento>();
		// Any scenario train with at least one course arc on the itinerary is reloaded, not only
		// the selected ones, so runs of other trains also reach the indexes.
		for (TrenoRiferimento train : scenario.getTrains().getTrainReferences()) {
			boolean found = false;
			List<DatiPercorsoLocalita> vector = scenario.getTrains().getPercorsoTreno(train);
			for (DatiPercorsoLocalita stop : vector) {
				if (stop.datiPercorsoArco != null && positions.containsKey(stop.datiPercorsoArco.idArco)) {
					found = true;
					break;
				}
			}
			
			if (found)
				relevantTrains.add(train);
		}

		// Each day is processed on its own. recalculate drops the previous day, unless it is the
		// reference day, and loads this one for relevant trains at itinerary stations.
		// Interpolation and the refresh come before computeHeadways, which rebuilds arc runs from
		// the grids, and the separations are computed last.
		for (int dayCurrent = day; dayCurrent <= lastDay; dayCurrent++) {
			Set<Integer> days = new HashSet<Integer>();
			days.add(dayCurrent);
			recalculate(days, relevantTrains, stations);
			
			interpolateAll();
			
			refreshPassageTimes();
			
			computeHeadways();

			source.computeSeparations(this);
			
			/* Passages at the stations of the itinerary, by arc passage. */
			Map<ArcPassage, List<Event>> itineraryPassages = new HashMap<ArcPassage, List<Event>>();
			
			// With forceReload, the source's runs on each arc are grouped by arc passage at each
			// station, keeping only runs whose track there matches the passage. Runs of other
			// trains are dropped unless allTrains is set.
			if (forceReload && runSecond) {
				for (Integer station : stations) {
					for (ArcPassage arcPassage : settings.getPassages(station)) {
						itineraryPassages.put(arcPassage, new ArrayList<Event>());
	
						for (Event event : source.getPassagesUsingArc(arcPassage.arcId)) {
							if (!allTrains && !trains.contains(event.getSource()))
								continue;
							
							Integer track = source.findTrackForStop(event.getSource(), station, settings);
							if (track != null && track.intValue() == arcPassage.binaryId)
								itineraryPassages.get(arcPassage).add(event);
						}
					}
				}
			}
			
			// Per train, position to headway. As the trace labels show, firstBasis feeds the
			// station counter, secondBasis the arrival-departure counter and thirdBasis the
			// departure-arrival counter.
			Map<TrenoRiferimento, Map<Integer, Integer>> firstBasis;
			firstBasis = new HashMap<TrenoRiferimento, Map<Integer, Integer>>();
			
			Map<TrenoRiferimento, Map<Integer, Integer>> secondBasis;
			secondBasis = new HashMap<TrenoRiferimento, Map<Integer, Integer>>();
			
			Map<TrenoRiferimento, Map<Integer, Integer>> thirdBasis;
			thirdBasis = new HashMap<TrenoRiferimento, Map<Integer, Integer>>();
			
			/* For each passage of the trains at the stations of the itinerary,
			 * finds the latest run that precedes it on the arcs leading there. */
			if (runSecond) {
				for (TrenoRiferimento train : trains) {
					Integer lastArc = null;
					List<DatiPercorsoLocalita> vector = scenario.getTrains().getPercorsoTreno(train);
					for (DatiPercorsoLocalita stop : vector) {
						// A stop qualifies when it leaves by an itinerary arc or the previous
						// qualifying stop did, so both entry into and exit from the itinerary are
						// seen. lastArc advances only on qualifying stops.
						if (stop.datiPercorsoArco != null && positions.containsKey(stop.datiPercorsoArco.idArco)
								|| lastArc != null && positions.containsKey(lastArc)) {
							
							if (stations.contains(stop.idLocalita)) {
								// getPassageTime returns a track, used below to find arc passages.
								Integer dayStation = getPassageTime(train, dayCurrent, stop.passaggio);
								
								Cell2 times;
								// forceReload uses zero delays, which means the planned times.
								if (forceReload) {
									times = new Cell2(0, 0, stop.oraArrivo, stop.oraPartenza,
										source.findTrackForStop(train, stop.idLocalita, settings), false);
								} else {
									times = getTimeData(train, dayCurrent, stop.passaggio);
								}
		
								if (times == null) {
									continue;
								}
								
								Integer arrivalPeriod = source.getTimeAtPassage(train, TrainEventType.ARRIVO, stop.passaggio);
								Integer departurePeriod = source.getTimeAtPassage(train, TrainEventType.PARTENZA, stop.passaggio);
		
								if (arrivalPeriod == null && departurePeriod == null)
									continue;
								
								// The reference instant is the actual arrival, or the actual
								// departure when arrival is unknown. Example: scheduled arrival
								// 3540 with delay 60 gives 3600.
								Integer startYear = times.getStart() != null && arrivalPeriod != null ?
									Integer.valueOf(times.getStart() + arrivalPeriod) : (
										times.getEnd() != null && departurePeriod != null ?
												Integer.valueOf(times.getEnd() + departurePeriod) : null);
								
								if (startYear != null && dayStation != null) {
									Integer mediumCirculation = null;
									
									// Looks for the latest run, on any itinerary preceding the
									// entry arc passage, that falls before the reference instant.
									if (lastArc != null) {
										ArcPassage itineraryEntry = settings.findPassage(
												stop.idLocalita, lastArc, dayStation);
										
										if (itineraryEntry != null) {
											for (ArcPassage arcEdge : source.getPrecedingItineraries(itineraryEntry)) {
												List<Event> trainsReady;
												if (forceReload) {
													// Keeps the grouped source runs whose weight is not
													// after the reference instant.
													trainsReady = itineraryPassages.containsKey(arcEdge) ? new ArrayList<Event>(itineraryPassages.get(arcEdge)) :
														new ArrayList<Event>();
													Set<Event> toRemove = new HashSet<Event>();
													for (Event event : trainsReady) {
														if (event.getWeight() == null || event.getWeight() > startYear)
															toRemove.add(event);
													}
													
													trainsReady.removeAll(toRemove);
												} else {
													trainsReady = getEdgeRuns(arcEdge, dayCurrent, 0, startYear);
												}
												
												if (!allTrains) {
													trainsReady = filterByTrains(trainsReady, trains);
												}
												
												if (!trainsReady.isEmpty()) {
													// After sorting, the last event is taken. Its
													// weight, or else its priority, counts only if it is
													// strictly before the reference instant and later
													// than anything found so far.
													Collections.sort(trainsReady);
													Event chosen = trainsReady.get(trainsReady.size()-1);
													Integer departure = null;
													if (chosen.getWeight() != null)
														departure = chosen.getWeight();
													else if (chosen.getPriority() != null)
														departure = chosen.getPriority();
													
													if (departure != null
														&& (mediumCirculation == null || mediumCirculation < departure)
														&& departure < startYear) {
														mediumCirculation = departure;
													}
												}
											}
										}
									}
									
									// Same search around the arc the train leaves by, always from
									// the edge index and with no train filter.
									if (stop.datiPercorsoArco != null) {
										ArcPassage arcPassage = settings.findPassage(
											stop.idLocalita,
											stop.datiPercorsoArco == null ? null : stop.datiPercorsoArco.idArco,
											dayStation
										);
		
										if (arcPassage != null) {
											for (ArcPassage arcEdge : source.getPrecedingItineraries(arcPassage)) {
												List<Event> trainsReady = getEdgeRuns(arcEdge, dayCurrent, 0, startYear);
												
												if (!trainsReady.isEmpty()) {
													Collections.sort(trainsReady);
													Event chosen = trainsReady.get(trainsReady.size()-1);
													Integer departure = null;
													if (chosen.getWeight() != null)
														departure = chosen.getWeight();
													else if (chosen.getPriority() != null)
														departure = chosen.getPriority();
													
													if (departure != null
														&& (mediumCirculation == null || mediumCirculation < departure)
														&& departure < startYear) {
														mediumCirculation = departure;
													}
												}
											}
										}
									}
									
									// Station headway: reference instant minus the latest
									// preceding run, written for each position of the stop's own
									// arc and replacing any earlier value. Example: 3600 and 3420
									// give 180.
									if (mediumCirculation != null) {
										if (firstBasis.containsKey(train) == false) {
											firstBasis.put(train, new HashMap<Integer, Integer>());
										}
										
										if (stop.datiPercorsoArco != null && positions != null
											&& positions.containsKey(stop.datiPercorsoArco.idArco)) {
											for (Integer position : positions.get(stop.datiPercorsoArco.idArco)) {
												firstBasis.get(train).put(
													position, startYear-mediumCirculation
												);
											}
										}
									}
								}
							}
							
							lastArc = stop.datiPercorsoArco == null ? null : stop.datiPercorsoArco.idArco;
						}
					}
				}
			}
			
			/* Compares each run on the arcs of the itinerary with the previous
			 * run on the same arc and with the runs on the previous arc. */
			List<Event> lastEvents = new ArrayList<Event>();
			// Walks the corridor from its first arc in reverse direction or from its last arc in
			// forward direction, taking the arc itself or its inverse accordingly.
			int k = revItinerary ? 0 : corridor.size()-1;
			do {
				DatiCorridoioArco unidirectionalEdge = corridor.get(k);
				
				Integer arc = revItinerary ? unidirectionalEdge.idArco : unidirectionalEdge.idArcoInverso;
				List<Event> edgeRuns;
				// forceReload takes the source's runs on the arc; otherwise the arc index for the
				// day, built by computeHeadways.
				if (forceReload) {
					edgeRuns = source.getPassagesUsingArc(arc);
				} else {
					edgeRuns = getArcRuns(arc, dayCurrent);
				}
				Collections.sort(edgeRuns);
				
				// last is the previous run on this arc in sorted order. Runs of unselected trains
				// count only when allTrains is set.
				Event last = null;
				for (Event event : edgeRuns) {
					
					if (!trains.contains(event.getSource())) {
						if (allTrains) {
							last = event;
						}
						
						continue;
					}
					
					// Positions of the arc the train uses at the event's passage. With none, the
					// counters below add nothing for this run.
					List<Integer> arcs = positions.get(source.findArcIdAtPassage(event.getSource(), event.getSlot()));
					if (arcs == null) {
						arcs = new LinkedList<Integer>();
					}
					
					if (runSix) {
						// Sixth count: capacity is the difference of the two source values for
						// this arc. The count is the smaller of capacity minus the run's
						// weight-priority difference and percentSixth percent of capacity, floored
						// at zero. Example: capacity 600, difference 200 and 10 percent give
						// min(400, 60) = 60.
						int difference = event.getWeight() - event.getPriority();
						
						int availabilityEnd = source.getDepartureAfterArc(event.getSource(), false, arc);
						int availabilityStart = source.getDepartureAfterArc(event.getSource(), true, arc);
						
						int localCapacity = availabilityEnd - availabilityStart;
						int localCount = Math.max(0, (int) Math.min(localCapacity-difference,
								localCapacity*percentSixth/100.0));

						for (Integer arcPassage : arcs) {
							localHeadways.get(event.getSource()).addSestoConteggio(
									arcPassage, localCount
							);
						}
					}
					
					// Needs a previous run on the arc. The first count is the priority gap to that
					// run, at least minSecond, added for positions up to the corridor length.
					// Example: 900 after 780 with minSecond 150 gives 150.
					if (runSecond && last != null) {
						int localCount = Math.max(minSecond,
							event.getPriority() - last.getPriority()
						);
						
						for (Integer arcPassage : arcs) {
							if (arcPassage <= corridor.size()) {
								localHeadways.get(event.getSource()).addPrimoConteggio(
									arcPassage+(revItinerary ? 0 : 0), localCount
								);
							}
						}
						
						if (firstBasis.containsKey(event.getSource()) == false) {
							firstBasis.put(event.getSource(), new HashMap<Integer, Integer>());
						}
						
						if (secondBasis.containsKey(event.getSource()) == false) {
							secondBasis.put(event.getSource(), new HashMap<Integer, Integer>());
						}
						
						if (thirdBasis.containsKey(event.getSource()) == false) {
							thirdBasis.put(event.getSource(), new HashMap<Integer, Integer>());
						}
						
						// The upper bound starts at the run's priority and drops to the actual
						// arrival when that is earlier; scheduleTime keeps the priority.
						Integer scheduleTime = event.getPriority();
						Integer arrivalTime = event.getPriority();
						Integer upperBound = event.getPriority();
						
						Cell2 times;
						if (forceReload) {
							int locality = source.getStationId(event.getSource(), event.getSlot());
							DatiPercorsoLocalita stop = source.findStop(event.getSource(), event.getSlot());
							times = new Cell2(0, 0, stop.oraArrivo, stop.oraPartenza,
									source.findTrackForStop(event.getSource(), locality, settings), false);
						} else {
							times = getTrainSchedule(event.getSource()).getCell(dayCurrent, event.getSlot());
						}
						
						if (times != null && times.getStart() != null) {
							Integer arrival = source.getTimeAtPassage(
								event.getSource(), TrainEventType.ARRIVO, event.getSlot()
							);
							if (arrival != null) {
								arrivalTime = arrival + times.getStart();
								if (arrivalTime < upperBound) {
									upperBound = arrivalTime;
								}
							}
						}
						
						/* Latest run of another train on the previous arc before the upper bound. */
						Integer lowerBound = null;
						if (upperBound != null) {
							// Scans the previous arc's runs in stored order and keeps the largest
							// weight of another train below the upper bound. The scan ends at the
							// first considered run that belongs to the same train or is not below
							// the bound.
							for (Event previous : lastEvents) {
								if (!allTrains && !trains.contains(previous.getSource())) {
									continue;
								}
								if (previous.getWeight() < upperBound && !previous.getSource().equals(event.getSource())) {
									if (lowerBound != null && lowerBound >= previous.getWeight()) {
										continue;
									}
									lowerBound = previous.getWeight();
									continue;
								}
								break;
							}
						}
						
						Cell2 lastTimes;
						if (forceReload) {
							int locality = source.getStationId(last.getSource(), last.getSlot());
							DatiPercorsoLocalita stop = source.findStop(last.getSource(), last.getSlot());
							lastTimes = new Cell2(0, 0, stop.oraArrivo, stop.oraPartenza,
									source.findTrackForStop(last.getSource(), locality, settings), false);
						} else {
							lastTimes = getTrainSchedule(last.getSource()).getCell(dayCurrent, last.getSlot());
						}
						
						// The previous run's actual arrival raises the lower bound when it is
						// later.
						if (lastTimes != null && lastTimes.getStart() != null) {
							Integer lastArrival = source.getTimeAtPassage(last.getSource(), TrainEventType.ARRIVO, last.getSlot());
							if (lastArrival != null) {
								int lastArrivalTime = lastArrival + lastTimes.getStart();
								if (lowerBound == null || lowerBound < lastArrivalTime) {
									lowerBound = lastArrivalTime;
								}
							}
						}
						
						// Second count: the weight gap to the previous run, one position ahead in
						// reverse direction.
						for (Integer arcPassage : arcs) {
							localHeadways.get(event.getSource()).addSecondoConteggio(
								arcPassage+(revItinerary ? 1 : 0), event.getWeight() - last.getWeight()
							);
						}
						
						// Station headway: upper bound minus the later of the lower bound and the
						// previous run's priority, at least minJoin. Example: 1000, 900 and 850
						// give 100, raised to a minJoin of 120.
						Integer stationHeadway = Math.max(minJoin,
							upperBound - (lowerBound != null && last.getPriority() < lowerBound
								? lowerBound : last.getPriority()));
						
						Integer depArrHeadway = null;
						// Departure-arrival headway needs a lower bound: priority minus that
						// bound, at least minJoin.
						if (lowerBound != null && scheduleTime != null) {
							depArrHeadway = Math.max(minJoin, scheduleTime - lowerBound);
						}
						
						Integer arrDepHeadway = null;
						Cell2 previousTimes;
						if (forceReload) {
							int locality = source.getStationId(event.getSource(), event.getSlot());
							DatiPercorsoLocalita stop = source.findStop(event.getSource(), event.getSlot());
							previousTimes = new Cell2(0, 0, stop.oraArrivo, stop.oraPartenza,
									source.findTrackForStop(event.getSource(), locality, settings), false);
						} else {
							// Without forceReload, the arrival-departure headway needs a grid cell
							// at the passage before the event's. It equals actual arrival minus
							// the previous run's priority, at least minJoin.
							previousTimes = getTrainSchedule(event.getSource()).getCell(dayCurrent, event.getSlot() - 1);
						}
						
						if (previousTimes != null) {
							arrDepHeadway = Math.max(minJoin, arrivalTime - last.getPriority());
						}
						
						for (Integer arcPassage : arcs) {
							// Each basis keeps the smallest headway per position. In forward
							// direction the station headway goes one position back and the other
							// two one ahead; in reverse they use the position itself.
							if (!firstBasis.get(event.getSource()).containsKey(arcPassage+(revItinerary ? 0 : -1))) {
								firstBasis.get(event.getSource()).put(arcPassage+(revItinerary ? 0 : -1), stationHeadway);
							} else if (stationHeadway < firstBasis.get(event.getSource()).get(arcPassage+(revItinerary ? 0 : -1))) {
								firstBasis.get(event.getSource()).put(arcPassage+(revItinerary ? 0 : -1), stationHeadway);
							}
							
							// At the last corridor position the headway is measured against the
							// previous run's actual departure from its next passage when known, or
							// else against its weight.
							if (arcPassage == corridor.size()) {
								Integer lastDeparture = last.getWeight();
								Cell2 nextTimes;
								if (forceReload) {
									int locality = source.getStationId(last.getSource(), last.getSlot());
									DatiPercorsoLocalita stop = source.findStop(last.getSource(), last.getSlot());
									nextTimes = new Cell2(0, 0, stop.oraArrivo, stop.oraPartenza,
											source.findTrackForStop(last.getSource(), locality, settings), false);
								} else {
									nextTimes = getTrainSchedule(last.getSource()).getCell(dayCurrent, last.getSlot() + 1);
								}
								
								if (nextTimes != null && nextTimes.getEnd() != null) {
									Integer departure = source.getTimeAtPassage(last.getSource(),
										TrainEventType.PARTENZA, last.getSlot() + 1);
									if (departure != null) {
										lastDeparture = departure + nextTimes.getEnd();
									}
								}
								
								int headway = event.getWeight() - lastDeparture;
								if (!firstBasis.get(event.getSource()).containsKey(arcPassage+(revItinerary ? 1 : 0))
										|| firstBasis.get(event.getSource()).get(arcPassage+(revItinerary ? 1 : 0)) > headway) {
									firstBasis.get(event.getSource()).put(arcPassage+(revItinerary ? 1 : 0), headway);
								}
							}
							
							if (arrDepHeadway != null) {
								if (!secondBasis.get(event.getSource()).containsKey(arcPassage+(revItinerary ? 0 : 1))) {
									secondBasis.get(event.getSource()).put(arcPassage+(revItinerary ? 0 : 1), arrDepHeadway);
								} else if (arrDepHeadway < secondBasis.get(event.getSource()).get(arcPassage+(revItinerary ? 0 : 1))) {
									secondBasis.get(event.getSource()).put(arcPassage+(revItinerary ? 0 : 1), arrDepHeadway);
								}
							}
							
							if (depArrHeadway != null) {
								if (!thirdBasis.get(event.getSource()).containsKey(arcPassage+(revItinerary ? 0 : 1))) {
									thirdBasis.get(event.getSource()).put(arcPassage+(revItinerary ? 0 : 1), depArrHeadway);
								} else if (depArrHeadway < thirdBasis.get(event.getSource()).get(arcPassage+(revItinerary ? 0 : 1))) {
									thirdBasis.get(event.getSource()).put(arcPassage+(revItinerary ? 0 : 1), depArrHeadway);
								}
							}
						}
					}
					
					// Reached only by runs of selected trains, which then become the previous run.
					last = event;
				}
				
				// The next arc compares against all runs of this one, selected or not; the train
				// filter is applied inside the scan.
				lastEvents.clear();
				lastEvents.addAll(edgeRuns);
				
				if (revItinerary) {
					k++;
				} else {
					k--;
				}
			} while (revItinerary && k < corridor.size() || !revItinerary && k >= 0);
			
			// Basis values go to the counters. Position 1 and positions beyond the corridor length
			// are left out of the arrival-departure and departure-arrival counters.
			if (runSecond) {
				for (TrenoRiferimento train : firstBasis.keySet()) {
					for (Integer station1 : firstBasis.get(train).keySet()) {
						localHeadways.get(train).addQuintoConteggio(
							station1, firstBasis.get(train).get(station1)
						);
					}
				}
				
				for (TrenoRiferimento train : secondBasis.keySet()) {
					for (Integer station : secondBasis.get(train).keySet()) {
						if (station == 1 || station > corridor.size())
							continue;
						
						localHeadways.get(train).addTerzoConteggio(
								station, secondBasis.get(train).get(station)
						);
					}
				}
				
				for (TrenoRiferimento train : thirdBasis.keySet()) {
					for (Integer station : thirdBasis.get(train).keySet()) {
						if (station == 1 || station > corridor.size())
							continue;
						
						localHeadways.get(train).addQuartoConteggio(
								station, thirdBasis.get(train).get(station)
						);
					}
				}
			}
		}

		// Trace dump with one block per counter kind and one line per position and value, without
		// naming the train.
		if (verbose) {
			System.out.println("Dep-Dep headways");
			System.out.println("Pass\tHeadway");
			for (TrenoRiferimento train : localHeadways.keySet()) {
				Map<Integer, Integer> firstCounts = localHeadways.get(train).getPrimoConteggio();
				for (Integer station : firstCounts.keySet()) {
					System.out.println("" + station + "\t" + firstCounts.get(station));
				}
			}
			
			System.out.println("Dep-Arr headways");
			System.out.println("Pass\tHeadway");
			for (TrenoRiferimento train : localHeadways.keySet()) {
				Map<Integer, Integer> fourthCounts = localHeadways.get(train).getQuartoConteggio();
				for (Integer station : fourthCounts.keySet()) {
					System.out.println("" + station + "\t" + fourthCounts.get(station));
				}
			}
			
			System.out.println("Arr-Dep headways");
			System.out.println("Pass\tHeadway");
			for (TrenoRiferimento train : localHeadways.keySet()) {
				Map<Integer, Integer> thirdCounts = localHeadways.get(train).getTerzoConteggio();
				for (Integer station : thirdCounts.keySet()) {
					System.out.println("" + station + "\t" + thirdCounts.get(station));
				}
			}
			
			System.out.println("Arr-Arr headways");
			System.out.println("Pass\tHeadway");
			for (TrenoRiferimento train : localHeadways.keySet()) {
				Map<Integer, Integer> secondCounts = localHeadways.get(train).getSecondoConteggio();
				for (Integer station : secondCounts.keySet()) {
					System.out.println("" + station + "\t" + secondCounts.get(station));
				}
			}
			
			System.out.println("Station headways");
			System.out.println("Pass\tHeadway");
			for (TrenoRiferimento train : localHeadways.keySet()) {
				Map<Integer, Integer> fifthCounts = localHeadways.get(train).getQuintoConteggio();
				for (Integer station : fifthCounts.keySet()) {
					System.out.println("" + station + "\t" + fifthCounts.get(station));
				}
			}
		}
		
		return localHeadways;
	}
	
	private List<Event> filterByTrains(List<Event> beforeList, Set<TrenoRiferimento> trainsLeft) {
		// New list holding the events of the given trains, in input order.
		List<Event> filtered = new ArrayList<Event>();
		for (Event event : beforeList) {
			if (trainsLeft.contains(event.getSource()))
				filtered.add(event);
		}
		
		return filtered;
	}

	public Set<Integer> findPassagesFor(Set<Integer> impactedDays) throws ErrorCodeException {
		// SQL failures print the trace and become CARICAMENTO_CIRCOLATO.
		try {
			return repository.expandDays(impactedDays);
		} catch (SQLException e) {
			e.printStackTrace();
			throw new ErrorCodeException(ErrorCode.CARICAMENTO_CIRCOLATO);
		}
	}

	public void updateCirculation(Collection<TrenoRiferimento> trains,
			Set<Integer> daysLeft, Set<Integer> daysRight)
		throws ErrorCodeException
	{

		// When the repository reports the request as not free, stored results are cleared and
		// rebuilt. The reference day is loaded and processed up to the separations, then the
		// requested days are loaded, completed and saved. Otherwise the saved results for
		// daysRight are loaded. In both cases the arc index is rebuilt at the end.
		if (!repository.isFree(scenario, trains, daysLeft, daysRight)) {
			repository.clearFinished(scenario, trains, daysLeft, daysRight);
			this.initializeDay();
			fillMissingTimes();
			refreshPassageTimes();
			this.interpolateAll();
			computeHeadways();
			source.computeSeparations(this);
			// daysLeft is passed as the station filter; the overload below puts its stationIds in
			// that place.
			recalculate(daysRight, trains, daysLeft);
			fillMissingTimes();
			refreshPassageTimes();
			this.interpolateAll();
			repository.saveFinished(this.scenario, this, trains, daysRight);
		} else {
			repository.loadFinished(this.scenario, this, trains, daysRight);
		}
		
		computeHeadways();
	}
	
	public void updateCirculation(Set<Integer> days, Collection<TrenoRiferimento> trains, Set<Integer> stationIds)
		throws ErrorCodeException
	{
		// Reorders the arguments: days become daysRight and stationIds become daysLeft.
		updateCirculation(trains, stationIds, days);
	}

	public void applyUpdate(Collection<TrenoRiferimento> trains,
		Set<Integer> daysLeft, Set<Integer> daysRight
	) throws ErrorCodeException {
		
		// Loads saved results for daysLeft, then loads directly, per train, the days of daysLeft
		// that still lack a row; a train with no grid gets all of them. Delays are completed, rows
		// refreshed and gaps interpolated only if something was loaded; computeHeadways is not
		// called here.
		repository.loadFinished(scenario, this, trains, daysLeft);
		
		Map<TrenoRiferimento, Set<Integer>> passages;
		passages = new HashMap<TrenoRiferimento, Set<Integer>>();
		
		for (TrenoRiferimento train : trains) {
			Grid times = getTrainSchedule(train);
			
			if (times == null) {
				passages.put(train, daysLeft);
				continue;
			}
			
			Set<Integer> missing = new HashSet<Integer>();
			
			missing.addAll(daysLeft);
			missing.removeAll(times.getRowKeys());
			
			if (!missing.isEmpty()) {
				passages.put(train, missing);
			}
		}
		
		if (!passages.isEmpty()) {
			this.loadCirculation(passages);
			
			fillMissingTimes();
			refreshPassageTimes();
			this.interpolateAll();
		}
	}
	
}
