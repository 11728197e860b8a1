/*
 * Builds the edge-level path a train follows over one macro path segment: the edges it occupies at
 * the start, the edges it reserves, the chain of routes between stop signals, and the exact halt
 * positions for the segment's timetable entries. Static factories search the track graph from a
 * station track, from a running train's reserved routes, or from the final halt of a previous
 * path. They drop the expected macro edges already passed, ask stop signals for route paths,
 * append lookahead routes and compute halts. The constructor merges these into reservation and
 * occupation lists and measures each macro edge on the micro graph. The next segment's path is
 * derived lazily from this path's final halt, so paths form a chain.
 */
package com.cyrilia.trilogy.micro.train;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Verify.verify;
import static com.cyrilia.trilogy.macro.train.MacroTrainPath.edgesFromEntries;

import com.google.common.base.Suppliers;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.cyrilia.trilogy.common.traversal.DirectedRelationship;
import com.cyrilia.trilogy.common.traversal.Evaluation;
import com.cyrilia.trilogy.common.traversal.Evaluator;
import com.cyrilia.trilogy.common.traversal.Path;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.macro.train.MacroTrainPath;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEdge;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathSegment;
import com.cyrilia.trilogy.micro.Micro;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.items.Edge;
import com.cyrilia.trilogy.micro.model.items.EdgeDirection;
import com.cyrilia.trilogy.micro.model.items.Joint;
import com.cyrilia.trilogy.micro.model.items.MicroStationJoint;
import com.cyrilia.trilogy.micro.model.items.MicroStationTrackJoint;
import com.cyrilia.trilogy.micro.model.items.Signal;
import com.cyrilia.trilogy.micro.model.items.Vertex;
import com.cyrilia.trilogy.micro.model.items.signals.RouteFetcherStopSignal;
import com.cyrilia.trilogy.micro.model.items.signals.RoutePredicate;
import com.cyrilia.trilogy.micro.model.items.signals.StopMarker;
import com.cyrilia.trilogy.micro.model.items.signals.StopSignal;
import com.cyrilia.trilogy.regulations.signalling.SignalControl;
import com.cyrilia.trilogy.regulations.signalling.SignalFunction;
import com.cyrilia.trilogy.rollingstock.model.Trainset;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MicroTrainPath {

	private final static Logger logger = LoggerFactory.getLogger(MicroTrainPath.class);

	private final MicroTrain microTrain;

	/**
	 * Halt positions in travel order, one for each stop, origin or destination entry matched along
	 * the edges; the last one is the final halt from which the next path starts.
	 */
	private final List<ExactHaltPosition> halts = new ArrayList<>();

	/**
	 * Edges reserved before the first route; they also head both reservationEdges and
	 * occupationEdges.
	 */
	private final List<EdgeDirection> initialReservedEdges = new ArrayList<>();

	/**
	 * Edges under the train when the path starts; they are the first part of occupationEdges and
	 * are not in reservationEdges.
	 */
	private final List<EdgeDirection> initialOccupiedEdges = new ArrayList<>();

	private final List<MicroRoute> routes;

	/**
	 * NaN when unknown, as in empty paths and in paths built for a running train; calculateEdges
	 * then uses its unknown-offset branch.
	 */
	private final double startingEdgeOffset;

	private final double stationVertexOffset;

	/**
	 * Initial occupied edges followed by every edge of reservationEdges, in travel order; the
	 * final occupied edges are looked up in this list.
	 */
	private final List<EdgeDirection> occupationEdges = new ArrayList<>();

	/**
	 * Initial reserved edges followed by the edges of each route in order; calculateEdges walks
	 * this list to measure the macro edges.
	 */
	private final List<EdgeDirection> reservationEdges = new ArrayList<>();

	/**
	 * One entry per macro path edge, with the micro length measured by calculateEdges, or NaN
	 * where it could not be measured.
	 */
	private final List<MicroTrainPathEdge> microPathEdges;

	private final MacroTrainPathSegment macroPathSegment;

	/**
	 * Used only by empty(): no halts, routes or edges are set, both offsets are NaN, and
	 * calculateEdges is not run.
	 */
	private MicroTrainPath(MicroTrain microTrain, MacroTrainPathSegment macroPathSegment) {
		super();
		this.microTrain = Objects.requireNonNull(microTrain);
		this.macroPathSegment = Objects.requireNonNull(macroPathSegment);
		this.routes = Collections.emptyList();
		this.startingEdgeOffset = Double.NaN;
		this.stationVertexOffset = Double.NaN;
		this.microPathEdges = Collections.emptyList();
	}

	/**
	 * Private MicroTrainPath constructor
	 *
	 * @param startingEdgeOffset
	 *            the offset from the starting edge end. Not set when TrainPath
	 *            is created with routes but with no occupied edges. If set, it
	 *            represents the distance to run to reach the start of the path.
	 */
	private MicroTrainPath(MicroTrain microTrain, MacroTrainPathSegment macroPathSegment,
						   Iterable<ExactHaltPosition> halts, Iterable<EdgeDirection> initialReservedEdges,
						   Iterable<EdgeDirection> initialOccupiedEdges,
						   List<MicroRoute> routes,
						   double startingEdgeOffset,
						   double stationVertexOffset) {
		// The order of the body matters: reservationEdges must be filled before occupationEdges
		// copies it, and calculateEdges reads reservationEdges and both offsets, so it runs last.
		super();
		this.microTrain = Objects.requireNonNull(microTrain);
		this.macroPathSegment = Objects.requireNonNull(macroPathSegment);
		Iterables.addAll(this.halts, halts);
		Iterables.addAll(this.initialReservedEdges, initialReservedEdges);
		Iterables.addAll(this.initialOccupiedEdges, initialOccupiedEdges);

		this.routes = Objects.requireNonNull(routes);
		this.startingEdgeOffset = startingEdgeOffset;
		this.stationVertexOffset = stationVertexOffset;

		Iterables.addAll(reservationEdges, initialReservedEdges);
		for (MicroRoute route : routes) {
			Iterables.addAll(reservationEdges, route.getRouteEdgeDirections());
		}

		// Initial reserved edges end up in both lists, while initial occupied edges appear only in
		// occupationEdges.
		Iterables.addAll(occupationEdges, initialOccupiedEdges);
		Iterables.addAll(occupationEdges, reservationEdges);
		
		this.microPathEdges = calculateEdges();
		// Guava's verify throws VerifyException when calculateEdges produced no entry.
		verify(!microPathEdges.isEmpty());
	}
	
	public static MicroTrainPath empty(MicroTrain microTrain, MacroTrainPathSegment macroPathSegment) {
		return new MicroTrainPath(microTrain, macroPathSegment);
	}

	/**
	 * Computed on the first call and reused afterwards; null when the macro segment has no
	 * successor.
	 */
	public MicroTrainPath getNextPath() {
		return nextPathSupplier.get();
	}

	/**
	 * Checks only the macro segment, so it does not trigger the next path's calculation.
	 */
	public boolean hasNextPath() {
		return macroPathSegment.getNext() != null;
	}
	
	/**
	 * Guava memoization makes repeated getNextPath calls, including the recursive walk in
	 * collectMicroTrainPathEdges, return the same next instance instead of searching again.
	 */
	private final Supplier<MicroTrainPath> nextPathSupplier = Suppliers.memoize(this::calculateNextPath);

	private MicroTrainPath calculateNextPath() {
		final MacroTrainPathSegment nextSegment = macroPathSegment.getNext();
		if (nextSegment == null) {
			return null;
		}

		return calculateNextPath(microTrain, this, nextSegment);
	}

	public Collection<MacroTrainPathEdge> getMacroPathEdges() {
		return macroPathSegment.getEdges();
	}
	
	public MacroTrainPathEntry getOriginEntry() {
		return macroPathSegment.getOriginEntry();
	}

	public MacroTrainPathEntry getDestinationEntry() {
		return macroPathSegment.getDestinationEntry();
	}

	/**
	 * Walks reservationEdges once, with a single iterator shared by all macro edges, and adds up
	 * edge lengths until a station reference vertex of each macro edge's destination station is
	 * crossed. The first step picks where counting begins from the two offsets.
	 */
	private List<MicroTrainPathEdge> calculateEdges() {
		final List<MicroTrainPathEdge> microTrainPathEdges = new ArrayList<>();
		
		boolean stationAxisCrossed = false;
		final MacroStation firstExpectedStation = getMacroPathEdges().iterator().next().getOrigin().getMacroStation();
		// NaN if either offset is NaN. For example, a station vertex offset of 120 and a starting
		// edge offset of 20 give 100 m, which is subtracted from the first macro edge's length.
		double startingVertexOffset = this.stationVertexOffset - this.startingEdgeOffset;
		
		Iterator<EdgeDirection> edgesIterator;
		// With no known offset, counting begins just after the first reserved edge that ends on a
		// station reference of the first expected station. If that search runs off the end of the
		// list, counting restarts from the first reserved edge.
		if (Double.isNaN(startingVertexOffset)) {
			// Starting offset is unknown
			
			startingVertexOffset = 0.0;

			edgesIterator = reservationEdges.iterator();
			while (edgesIterator.hasNext()) {
				final EdgeDirection passedEdge = edgesIterator.next();
				final Vertex crossedVertex = passedEdge.getEdgeEnd();
				if (!crossedVertex.isStationReference()) {
					continue;
				}
				if (crossedVertex.getMacroStation().equals(firstExpectedStation)) {
					break;
				}
			}
			if (!edgesIterator.hasNext()) {
				edgesIterator = reservationEdges.iterator();
			}
		} else {
			// Only the first station reference crossed is checked; the flag is set when it belongs
			// to the first expected station, and the loop stops there either way.
			for (EdgeDirection crossedEdge : reservationEdges) {
				final Vertex crossedVertex = crossedEdge.getEdgeEnd();
				if (!crossedVertex.isStationReference()) {
					continue;
				}
				if (crossedVertex.getMacroStation().equals(firstExpectedStation)) {
					stationAxisCrossed = true;
				}
				break;
			}

			edgesIterator = reservationEdges.iterator();
			// When that first reference is the expected station and the offset is positive,
			// counting begins after it, at the station axis, so the offset is no longer
			// subtracted.
			if (stationAxisCrossed && startingVertexOffset > 0.0) {
				while (edgesIterator.hasNext()) {
					final EdgeDirection passedEdge = edgesIterator.next();
					if (passedEdge.getEdgeEnd().isStationReference()) {
						break;
					}
				}
				startingVertexOffset = 0.0;
			}
		}
		
		for (MacroTrainPathEdge macroPathEdge : getMacroPathEdges()) {
			// Start of the first reserved edge; it stays the end point when the shared iterator is
			// already exhausted before this macro edge.
			Vertex edgeEnd = reservationEdges.iterator().next().getEdgeStart();
			
			// The offset is subtracted from the first macro edge only. Example: an offset of 30 m
			// and edges of 200 m and 150 m up to the destination reference give 320 m.
			double length = -startingVertexOffset;
			startingVertexOffset = 0.0;
			
			// Non-reference vertices add their edge and move on; a reference of the destination
			// station closes this macro edge, and the iterator then continues from there for the
			// next one.
			while (edgesIterator.hasNext()) {
				final EdgeDirection passedEdge = edgesIterator.next();
				length += passedEdge.getLength();
				edgeEnd = passedEdge.getEdgeEnd();
				final MacroStation macroStation = edgeEnd.getMacroStation();
				
				if (!edgeEnd.isStationReference()) {
					continue;
				}
				
				if (macroStation.equals(macroPathEdge.getDestination().getMacroStation())) {
					break;
				}

				// Further references of the origin or destination station are passed over; any
				// other station's reference means the edges leave the expected route.
				if (macroStation.equals(macroPathEdge.getDestination().getMacroStation())
						|| macroStation.equals(macroPathEdge.getOrigin().getMacroStation())) {
					continue;
				}
				
				// this is the final edge whose station vertex is not reached
				if (macroPathEdge.getDestinationEntry().isDestination()) {
					// A foreign station after the final destination is tolerated: the edge gets
					// NaN length and the list ends here, even if macro edges remain.
					microTrainPathEdges.add(new MicroTrainPathEdge(macroPathEdge, Double.NaN));
					return microTrainPathEdges;
				}

				throw new RuntimeException("Station vertex not found, expecting "
						+ macroPathEdge.getDestination().getMacroStation() + ", found " + macroStation);
			}
			// The reserved edges end before any station reference, so the graph is searched
			// forward: the start vertex is skipped, the first station reference is taken, and
			// vertices outside the destination station end the branch. NaN if nothing is found.
			if (!edgesIterator.hasNext() && !edgeEnd.isStationReference()) {
				final Vertex nextReference = edgeEnd.findNext((Path<Vertex, Edge> path) -> {
					if (path.length() < 1) {
						return Evaluation.EXCLUDE_AND_CONTINUE;
					}
					if (path.endNode().isStationReference()) {
						return Evaluation.INCLUDE_AND_PRUNE;
					}
					if (path.endNode().getMacroStation() != macroPathEdge.getDestination().getMacroStation()) {
						return Evaluation.EXCLUDE_AND_PRUNE;
					}
					return Evaluation.EXCLUDE_AND_CONTINUE;
				});

				if (nextReference == null) {
					length = Double.NaN;
				} else {
					length += edgeEnd.calculateDistanceTo(nextReference);
				}
			}
			// Logging only; a macro length of 0 means unknown. The percentage uses integer
			// arithmetic, e.g. 1050 m against 1000 m logs 5%.
			int macroLength = macroPathEdge.getMacroLength();
			if (Double.isNaN(length)) {
				logger.debug("PathEdge {}-{} with micro length unknown",
						macroPathEdge.getOrigin().getOCPDescription(),
						macroPathEdge.getDestination().getOCPDescription());
			} else if (macroLength == 0) {
				logger.debug("PathEdge {}-{} with micro length {} (macro length is unknown)",
						macroPathEdge.getOrigin().getOCPDescription(),
						macroPathEdge.getDestination().getOCPDescription(), length);
			} else if (macroLength != (int) length) {
				logger.debug(
						"PathEdge {}-{} with micro length {} (macro length is {}, {}% difference)",
						macroPathEdge.getOrigin().getOCPDescription(),
						macroPathEdge.getDestination().getOCPDescription(), length, macroLength,
						100 * ((int) length - macroLength) / macroLength);
			} else {
				logger.debug("PathEdge {}-{} with micro length {} (same as macro length)",
						macroPathEdge.getOrigin().getOCPDescription(),
						macroPathEdge.getDestination().getOCPDescription(), length);
			}
			microTrainPathEdges.add(new MicroTrainPathEdge(macroPathEdge, length));
			// Resets the offset so that only the first macro edge is shortened.
			startingVertexOffset = 0.0;
		}
		return microTrainPathEdges;
	}

	/**
	 * Returns an iterable to the micro edges involved in the path. By default,
	 * includes only edges reserved by this path, excluding the occupied edges.
	 */
	public Iterable<EdgeDirection> getMicroEdges() {
		// Returns the internal reservation list itself, initial reserved edges first and then each
		// route's edges.
		return reservationEdges;
	}

	public Stream<EdgeDirection> getMicroEdgesStream() {
		return reservationEdges.stream();
	}

	/**
	 * Returns an iterable to the micro edges involved in the path in reverse
	 * order.
	 * 
	 * @see MicroTrainPath#getMicroEdges()
	 */
	public Iterable<EdgeDirection> getReverseMicroEdges() {
		// Guava's reversed view over the same list, so it follows later changes to it.
		return Lists.reverse(reservationEdges);
	}

	/**
	 * Returns an iterable to all the micro edges occupied or reserved by this
	 * path.
	 */
	public Iterable<EdgeDirection> getAllMicroEdges() {
		// Initial occupied edges followed by the reservation edges.
		return occupationEdges;
	}

	public MicroTrain getMicroTrain() {
		return microTrain;
	}

	public MacroTrainPathSegment getMacroPathSegment() {
		return macroPathSegment;
	}

	public Trainset getTrainset() {
		return macroPathSegment.getTrainset();
	}

	public List<ExactHaltPosition> getHalts() {
		return Collections.unmodifiableList(halts);
	}

	/**
	 * @return the ordered list of initial edges to be reserved
	 */
	public List<EdgeDirection> getInitialReservedEdges() {
		return Collections.unmodifiableList(initialReservedEdges);
	}

	public Stream<EdgeDirection> getInitialReservedEdgesStream() {
		return initialReservedEdges.stream();
	}

	/**
	 * Sum of the initial reserved edge lengths; 0 when there are none.
	 */
	public double getInitialReservedEdgesLength() {
		return getInitialReservedEdgesStream()
				.mapToDouble(EdgeDirection::getLength)
				.sum();
	}

	/**
	 * @return the ordered list of initial edges to be occupied
	 */
	public List<EdgeDirection> getInitialOccupiedEdges() {
		return Collections.unmodifiableList(initialOccupiedEdges);
	}

	public Stream<EdgeDirection> getInitialOccupiedEdgesStream() {
		return initialOccupiedEdges.stream();
	}

	public double getInitialOccupiedEdgesLength() {
		return getInitialOccupiedEdgesStream()
				.mapToDouble(EdgeDirection::getLength)
				.sum();
	}

	public List<MicroRoute> getRoutes() {
		return Collections.unmodifiableList(routes);
	}

	@Override
	public String toString() {
		// Route descriptions joined with ":"; an empty path yields an empty string.
		return getRoutes().stream().map(s -> s.toString()).collect(Collectors.joining(":"));
	}

	public Stream<MicroRoute> getRoutesStream() {
		return routes.stream();
	}

	/**
	 * @return the distance between the END vertex of the starting edge and
	 *         the position in which the path begins
	 */
	public double getStartingEdgeOffset() {
		return startingEdgeOffset;
	}

	/**
	 * @return the distance between the station vertex and the start of the
	 *         path
	 */
	public double getStationVertexOffset() {
		return stationVertexOffset;
	}
	
	public List<MicroTrainPathEdge> getTrainPathEdges() {
		return microPathEdges;
	}

	/**
	 * Collects this path's edges first and then those of every following path; each next path is
	 * calculated on demand along the way.
	 */
	public List<MicroTrainPathEdge> getTrainPathEdgesRecursively() {
		final List<MicroTrainPathEdge> result = new ArrayList<>();
		collectMicroTrainPathEdges(result);
		return result;
	}

	private void collectMicroTrainPathEdges(Collection<? super MicroTrainPathEdge> edges) {
		edges.addAll(microPathEdges);
		
		final MicroTrainPath nextPath = getNextPath();
		if (nextPath != null) {
			nextPath.collectMicroTrainPathEdges(edges);
		}
	}

	/**
	 * Builds a path with no halts and no routes from edges already known. The distance to the edge
	 * end becomes the starting edge offset, and the station vertex offset is 0, so calculateEdges
	 * starts with a negative offset.
	 */
	public static MicroTrainPath create(MicroTrain microTrain, MacroTrainPathSegment segment,
			List<EdgeDirection> occupiedEdges, List<EdgeDirection> reservedEdges,
			double distanceToEdgeEnd) {
		final MicroTrainPath result = new MicroTrainPath(microTrain, segment, Collections.emptyList(),
				reservedEdges, occupiedEdges, Collections.emptyList(),
				distanceToEdgeEnd, 0.0);
		return result;

	}

	/**
	 * Tries to continue in the running direction first. If that yields nothing, it reverses the
	 * occupied edges and searches again, as a train turning back would, and throws when both
	 * searches fail.
	 */
	public static MicroTrainPath calculatePartialPath(MicroTrain microTrain, MicroRoute lastReservedRoute,
			Iterable<EdgeDirection> occupiedEdges,
			double trainHeadOffset,
			MacroTrainPathSegment segment) {
		final Trainset trainset = segment.getTrainset();

		/*
		 * Try single-direction calculation from last occupied edge
		 */
		Optional<MicroTrainPath> maybePath = calculatePartialPathsSingleDirection(microTrain, lastReservedRoute,
				occupiedEdges,
				trainHeadOffset,
				segment);
		if (maybePath.isPresent()) {
			return maybePath.get();
		}
		
		/*
		 * try reverse calculation from first occupied edge
		 */
		final LinkedList<EdgeDirection> reverseOccupiedEdges = new LinkedList<>();
		// Reverses both the order and the direction of the edges, so the first occupied edge
		// becomes the last one and the former tail becomes the head.
		for (EdgeDirection occupiedEdge : occupiedEdges) {
			reverseOccupiedEdges.addFirst(occupiedEdge.reverse());	
		}
		// Head offset measured on the reversed edges. Example: 300 m of occupied edges, a 200 m
		// trainset and a 40 m head offset give 60 m.
		final double reverseTrainHeadOffset
				= reverseOccupiedEdges.stream().mapToDouble(EdgeDirection::getLength).sum()
				- trainset.getLength() - trainHeadOffset;

		// last reserved route is null
		maybePath = calculatePartialPathsSingleDirection(microTrain, null,
				reverseOccupiedEdges,
				reverseTrainHeadOffset,
				segment);
		if (maybePath.isPresent()) {
			return maybePath.get();
		}
		
		// Cannot calculate path
		throw new MicroTrainPathNotFoundException(
				"Path not found for train " + microTrain.getTrainNumber() +
				" after connection or turnback at "
						+ segment.getOrigin().getOCPDescription());
	}

	/**
	 * For a train already holding routes: rebuilds the edges reserved so far, drops the macro
	 * edges they have passed, and searches route paths from the signal at the end of the last
	 * reserved route. Each candidate becomes a path with NaN offsets and no occupied edges. The
	 * result is a lazy Guava view, so every iteration repeats the per-candidate work, and
	 * candidates whose second search fails are filtered out.
	 */
	public static Iterable<MicroTrainPath> calculatePartialPathsForRunningTrain(MicroTrain microTrain,
			Iterable<EdgeDirection> initialEdges,
			Iterable<MicroRoute> initialRoutes,
			MacroTrainPathSegment segment
	) {
		checkArgument(initialRoutes != null && !Iterables.isEmpty(initialRoutes),
				"No reserved routes! Please use the other factory methods to calculate a TrainPath from start");

		// Each copy is consumed separately: macro edges by the skipping and path searches,
		// timetable entries by calculateHalts.
		final Queue<? extends MacroTrainPathEntry> expectedPathEntries = new LinkedList<>(segment.getEntries());
		final Deque<MacroTrainPathEdge> expectedPathElements = new LinkedList<>(MacroTrainPath.edgesFromEntries(expectedPathEntries));
		final Deque<MacroTrainPathEntry> expectedTimetableEntries = new LinkedList<>(expectedPathEntries);
		// The first entry is the segment origin and is not matched when halts are calculated.
		expectedTimetableEntries.removeFirst();

		/*
		 * build initial edges
		 */
		final List<EdgeDirection> initialReservedEdges = new ArrayList<>();
		Vertex firstVertex = initialEdges.iterator().next().getEdgeStart();
		// Looks back from the first vertex for the start of its route with a limit of 0; when
		// found and reachable, the edges from there are placed in front of the initial edges.
		Vertex stationTrackStartingVertex = findStartOfRoute(firstVertex, 0);
		if (stationTrackStartingVertex != null) {
			final List<EdgeDirection> startingEdges = calculateEdgesBetween(stationTrackStartingVertex, firstVertex);
			// calculateEdgesBetween returns null when no usable forward path exists, and then
			// nothing is prepended.
			if (startingEdges != null) {
				Iterables.addAll(initialReservedEdges, startingEdges);
			}
		}

		Iterables.addAll(initialReservedEdges, initialEdges);
		for (MicroRoute microRoute : initialRoutes) {
			initialReservedEdges.addAll(microRoute.getRouteEdgeDirections());
		}
		
		// Removes the macro edges whose destinations the already reserved edges pass, so the
		// search starts at the next unvisited one.
		skipVisitedPathElements(initialReservedEdges, expectedPathElements);
		
		// Ending signal of the last initial route, where the train's current movement authority
		// ends.
		final StopSignal endOfAuthoritySignal = Iterables.getLast(initialRoutes).getEndingSignal();
		
		if (expectedPathElements.isEmpty()) {
			logger.debug("No more path entries after {}", endOfAuthoritySignal.toString());
			return Collections.emptyList();
		}
		
		// Takes at least five macro edges, then keeps taking until the next one starts at a
		// station track of a station. Example with e1..e8 where only e7 starts at such a track:
		// the first group is e1..e6 and e7, e8 remain.
		final Deque<MacroTrainPathEdge> firstPathElements = new LinkedList<>();
		do {
			firstPathElements.addLast(expectedPathElements.removeFirst());
		} while (!expectedPathElements.isEmpty() &&
				(
						firstPathElements.size() < 5 ||						
						!expectedPathElements.getFirst().getOriginEntry().isAtStationTrack()
						||
						!expectedPathElements.getFirst().getOriginEntry().getStationType().isStation()
				));
		
		// The split must be consecutive, with the remaining part starting at the same entry object
		// the first group ends at, and it must begin at a station track of a station.
		verify(
				expectedPathElements.isEmpty() ||
				expectedPathElements.getFirst().getOriginEntry() == firstPathElements.getLast().getDestinationEntry());
		
		verify(expectedPathElements.isEmpty() ||
				expectedPathElements.getFirst().getOriginEntry().isAtStationTrack());

		verify(expectedPathElements.isEmpty() ||
				expectedPathElements.getFirst().getOriginEntry().getStationType().isStation());
		
		// Searches route paths from the end of authority over the first group, with the remaining
		// macro edges passed along.
		final Iterable<Path<StopSignal, MicroRoute>> firstPaths
				= endOfAuthoritySignal.findPaths(firstPathElements, expectedPathElements, segment.getRoutePredicates());
		return Iterables.filter(Iterables.transform(firstPaths, firstPath -> {
			// A fresh copy per candidate, because calculateHalts removes entries from it.
			final Deque<MacroTrainPathEntry> currentPathExpectedTimetableEntries = new LinkedList<>(expectedTimetableEntries);
			final List<MicroRoute> allRoutes = new ArrayList<>();
			final List<EdgeDirection> allEdges = new ArrayList<>(initialReservedEdges);
			addRoutesAndEdges(firstPath, allRoutes, allEdges);
		
			// The first path's routes are collected a second time into separate lists so that only
			// its own edges are used to drop the remaining macro edges it already passes.
			if (!expectedPathElements.isEmpty()) {
				final List<MicroRoute> firstPathRoutes = new ArrayList<>();
				final List<EdgeDirection> firstPathEdges = new ArrayList<>();
				addRoutesAndEdges(firstPath, firstPathRoutes, firstPathEdges);

				final Deque<MacroTrainPathEdge> secondPathExpectedPathElements = new LinkedList<>(expectedPathElements);
				skipVisitedPathElements(firstPathEdges, secondPathExpectedPathElements);
				
				if (!secondPathExpectedPathElements.isEmpty()) {
					// The second part is a single path from the first path's end signal; if none
					// exists the candidate yields null and the filter removes it.
					StopSignal endNode = firstPath.endNode();
					Path<StopSignal, MicroRoute> secondPath
							= endNode.findPath(secondPathExpectedPathElements, segment.getRoutePredicates());
					if (secondPath == null) {
						return null;
					}
					addRoutesAndEdges(secondPath, allRoutes, allEdges);
				}
			}
		
			// A limited destination gets lookahead routes past its last signal; otherwise routes
			// are added only until the trainset fits at the destination.
			if (segment.isLimitedPathDestination()) {
				addFlyingFinishRoutes(allRoutes, allEdges, segment);
			} else {
				addAdditionalRoutes(allRoutes, allEdges, segment);
			}
			final List<ExactHaltPosition> halts = calculateHalts(allEdges, currentPathExpectedTimetableEntries);
			verify(!halts.isEmpty());
			// NaN offsets make calculateEdges start counting after the first reference of the
			// segment's first station.
			return new MicroTrainPath(microTrain, segment, halts, initialReservedEdges,
					Collections.emptyList(),
					allRoutes,
					Double.NaN,
					Double.NaN
			);
		}), it -> it != null);
	}

	/**
	 * Removes from the front of the deque the macro edges whose destination control points the
	 * given edges pass. Only edge start vertices at station joints count. Until a first match is
	 * found, a joint matching the first element's origin is ignored, and the scan for a matching
	 * destination stops at the first element whose destination station has exit signals; a match
	 * drops all elements before it. The deque must not be empty when a station joint is reached,
	 * since getFirst throws on an empty deque.
	 */
	public static void skipVisitedPathElements(List<EdgeDirection> edges,
			Deque<MacroTrainPathEdge> expectedPathElements) {
		boolean firstPathElementFound = false;
		for (EdgeDirection edge : edges) {
			final Vertex edgeStart = edge.getEdgeStart();
			final Joint jointStart = edgeStart.getJoint();
			if (!(jointStart instanceof MicroStationJoint)) {
				continue;
			}
			final MicroStationJoint microStationJoint = (MicroStationJoint) jointStart;
			OperationControlPoint operationControlPoint = microStationJoint.getOperationControlPoint();
			if (!firstPathElementFound) {
				if (expectedPathElements.getFirst().getOrigin().matches(operationControlPoint)) {
					continue;
				}
				// check if the first expected path element is found
				for (MacroTrainPathEdge expectedPathElement : expectedPathElements) {
					if (expectedPathElement.getDestination().matches(operationControlPoint)) {
						firstPathElementFound = true;
						break;
					}
					if (expectedPathElement.getDestination().getMacroStation().hasExitSignals()) {
						break;
					}
				}
				if (firstPathElementFound) {
					// Guaranteed to stop, because the scan above found an element whose
					// destination matches this control point.
					while (!expectedPathElements.getFirst().getDestination().matches(operationControlPoint)) {
						expectedPathElements.removeFirst();
					}
				}
			}
			// Once every expected element is consumed, the remaining edges are not examined.
			if (expectedPathElements.isEmpty()) {
				break;
			}
			if (expectedPathElements.getFirst().getDestination().matches(operationControlPoint)) {
				expectedPathElements.removeFirst();
			}
		}

	}

	/**
	 * Calculate the paths for MicroTrain starting at the last occupied edge up
	 * to the next station using the specified TrainTimetablePath.
	 * 
	 * @param trainHeadOffset the distance between output side of last occupied vertex and train head
	 */
	public static Iterable<MicroTrainPath> calculatePartialPathsForStartingTrain(MicroTrain microTrain,
			Iterable<EdgeDirection> occupiedEdges, Iterable<EdgeDirection> reservedEdges,
			double trainHeadOffset, MacroTrainPathSegment segment) {
		if (occupiedEdges == null || Iterables.isEmpty(occupiedEdges)) {
			throw new IllegalArgumentException("No occupiedEdges!");
		}
		final Micro micro = microTrain.getMicro();
		final Iterable<EdgeDirection> initialEdges = Iterables.concat(occupiedEdges, reservedEdges);

		final Vertex startingVertex = Iterables.getLast(occupiedEdges).getEdgeEnd();
		final Vertex startOfOccupiedEdges = Iterables.getFirst(initialEdges, null).getEdgeStart();
		final Vertex trackExitVertex = Iterables.getLast(initialEdges).getEdgeEnd();

		final Queue<? extends MacroTrainPathEntry> expectedPathEntries = new LinkedList<>(segment.getEntries());

		final List<MacroTrainPathEdge> trainPathMacroEdges = edgesFromEntries(expectedPathEntries);

		final Deque<MacroTrainPathEdge> expectedPathElements = new LinkedList<>(trainPathMacroEdges);

		final Deque<MacroTrainPathEntry> expectedTimetableEntries = new LinkedList<>(expectedPathEntries);
		expectedTimetableEntries.removeFirst();

		final Signal trackExitVertexSignal = trackExitVertex.getSignal();
		if (!(trackExitVertexSignal instanceof StopSignal)) {
			throw new IllegalArgumentException("Starting vertex has no main signal");
		}

		final StopSignal firstStopSignal = (StopSignal) trackExitVertexSignal;

		// Macro edges passed between the train's current end vertex and the exit signal are
		// dropped before the route search.
		final Path<Vertex, Edge> firstPath = findPath(startingVertex, trackExitVertex);

		skipPathElementsBetweenVertices(firstPath, expectedPathElements);

		if (expectedPathElements.isEmpty()) {
			logger.warn("No more path entries after {} at {}", firstStopSignal.toString(),
					firstStopSignal.getMacroStation().getOCPDescription());
			return Collections.emptyList();
		}
		
		final Iterable<Path<StopSignal, MicroRoute>> trainPaths = firstStopSignal.findPaths(expectedPathElements, segment.getRoutePredicates());
		return Iterables.transform(trainPaths, (Path<StopSignal, MicroRoute> pathToDestination) -> {
			
			final Deque<MacroTrainPathEntry> currentPathExpectedTimetableEntries = new LinkedList<>(expectedTimetableEntries);

			calculateEdgesBetween(startOfOccupiedEdges, trackExitVertex);
			// Starting edges run from the first occupied edge's start to the exit signal vertex,
			// so occupied and reserved edges are both covered.
			final List<EdgeDirection> startingEdges = calculateEdgesBetween(startOfOccupiedEdges, trackExitVertex);
			final List<EdgeDirection> allEdges = new ArrayList<>(startingEdges);

			final List<MicroRoute> routes = new ArrayList<>();
			addRoutesAndEdges(pathToDestination, routes, allEdges);
			
			if (segment.isLimitedPathDestination()) {
				addFlyingFinishRoutes(routes, allEdges, segment);
			} else {
				addAdditionalRoutes(routes, allEdges, segment);
			}

			final List<ExactHaltPosition> halts = calculateHalts(allEdges, currentPathExpectedTimetableEntries);

			final MacroStationTrack macroStationTrack = segment.getOriginTrack();
			final MicroStationTrackJoint startStationTrackJoint = micro.findMicroStationTrackJoint(macroStationTrack);
			// The starting edge offset is the given head offset, and the station vertex offset is
			// measured from the origin station track joint to the train's current end vertex plus
			// that head offset.
			final double stationVertexOffset = calculateStationVertexOffset(startStationTrackJoint, startingVertex, trainHeadOffset);
			
			return new MicroTrainPath(microTrain, segment, halts, reservedEdges, occupiedEdges, routes, trainHeadOffset, stationVertexOffset);
		});
	}

	/**
	 * Requires at least one occupied edge. Starts either from the last reserved route's ending
	 * signal or, when that is null, from each stop signal ahead of the last occupied vertex.
	 * Unreachable signals are skipped. When a reachable signal leaves no macro edges to match, the
	 * result is empty without trying further signals. Only the first route path of the first
	 * signal that has one is turned into a result.
	 */
	public static Optional<MicroTrainPath> calculatePartialPathsSingleDirection(MicroTrain microTrain,
			MicroRoute lastReservedRoute, Iterable<EdgeDirection> occupiedEdges,
			double trainHeadOffset, MacroTrainPathSegment segment) {
		if (occupiedEdges == null || Iterables.isEmpty(occupiedEdges)) {
			throw new IllegalArgumentException("No occupiedEdges!");
		}
		final Micro micro = microTrain.getMicro();
		final Vertex startingVertex = Iterables.getLast(occupiedEdges).getEdgeEnd();

		final Queue<? extends MacroTrainPathEntry> expectedPathEntries = new LinkedList<>(segment.getEntries());

		final List<MacroTrainPathEdge> trainPathMacroEdges = edgesFromEntries(expectedPathEntries);
		
		final Iterable<StopSignal> startingVertexStopSignals
			= lastReservedRoute == null
				? startingVertex.findNextStopSignals()
				: Collections.singleton(lastReservedRoute.getEndingSignal());
		
		for (StopSignal startingVertexStopSignal : startingVertexStopSignals) {
			
			final Deque<MacroTrainPathEdge> expectedPathElements = new LinkedList<>(trainPathMacroEdges);

			final Deque<MacroTrainPathEntry> expectedTimetableEntries = new LinkedList<>(expectedPathEntries);
			expectedTimetableEntries.removeFirst();

			final Vertex trackExitVertex = startingVertexStopSignal.getVertex();

			final Path<Vertex, Edge> path = MicroTrainPath.findPath(startingVertex, trackExitVertex);

			// skip stop signals not reachable from the starting vertex
			if (path == null) {
				continue;
			}
			
			skipPathElementsBetweenVertices(path, expectedPathElements);

			if (expectedPathElements.isEmpty()) {
				if (startingVertexStopSignal.getMacroStation() != null) {
					logger.debug("No more path entries after {} at {}", startingVertexStopSignal.toString(),
							startingVertexStopSignal.getMacroStation().getOCPDescription());
				} else {
					logger.debug("No more path entries after {}", startingVertexStopSignal.toString());
				}
				// Returns at once, so the remaining candidate signals are not tried.
				return Optional.empty();
			}
			
			final Iterable<Path<StopSignal, MicroRoute>> trainPaths
					= startingVertexStopSignal.findPaths(expectedPathElements, segment.getRoutePredicates());
	
			for (final Path<StopSignal, MicroRoute> pathToDestination : trainPaths) {
				
				final Deque<MacroTrainPathEntry> currentPathExpectedTimetableEntries = new LinkedList<>(expectedTimetableEntries);
	
				// Edges from the train's current end vertex to the starting signal; they become
				// the initial reserved edges of the result.
				final List<EdgeDirection> edgesToNextRoute = calculateEdgesBetween(startingVertex, trackExitVertex);
				
				final List<EdgeDirection> allEdges = new ArrayList<>(edgesToNextRoute);

				final List<MicroRoute> routes = new ArrayList<>();
				addRoutesAndEdges(pathToDestination, routes, allEdges);
				
				if (segment.isLimitedPathDestination()) {
					addFlyingFinishRoutes(routes, allEdges, segment);
				} else {
					addAdditionalRoutes(routes, allEdges, segment);
				}
	
				final List<ExactHaltPosition> halts = calculateHalts(allEdges, currentPathExpectedTimetableEntries);
	
				final Vertex nextVertex = Iterables.getLast(occupiedEdges).getEdgeEnd();

				final Iterable<EdgeDirection> initialReservedEdges = Iterables.skip(edgesToNextRoute, 0);
				final Iterable<MicroStationTrackJoint> applicableStationTracks
						= startingVertexStopSignal.findMicroStationTrackJointsOnApproach();
				// Station track joints met on the approach to the signal are tried in order; the
				// first whose offset calculation does not throw IllegalArgumentException
				// determines the station vertex offset.
				for (MicroStationTrackJoint microStationTrackJoint : applicableStationTracks) {
					try {
						final double stationVertexOffset = calculateStationVertexOffset(
								microStationTrackJoint, nextVertex, trainHeadOffset);
		
						return Optional.of(new MicroTrainPath(microTrain, segment, halts, initialReservedEdges,
								occupiedEdges, routes,
								trainHeadOffset,
								stationVertexOffset));
					} catch (IllegalArgumentException e) {
						// Not available, continue
					}
				}
				
				// TODO continue findPaths here for other MacroStationTrack
				final MacroStationTrack macroStationTrack = segment.getOriginTrack();
				// Fallback when no approach joint succeeded: the offset is measured from the
				// segment's origin station track instead.
				final MicroStationTrackJoint startStationTrackJoint
						= micro.findMicroStationTrackJoint(macroStationTrack);
				final double stationVertexOffset = calculateStationVertexOffset(startStationTrackJoint, nextVertex,
						trainHeadOffset);
				
				return Optional.of(new MicroTrainPath(microTrain, segment, halts, initialReservedEdges,
						occupiedEdges, routes,
						trainHeadOffset,
						stationVertexOffset));
			}
		}
		return Optional.empty();
	}

	/**
	 * Returns the edges from one vertex to another in travel order: an empty list when they are
	 * the same vertex, and null when no path exists or when the reverse search finds a path with
	 * fewer steps than the forward one. Callers that add the result directly need a non-null list.
	 */
	private static List<EdgeDirection> calculateEdgesBetween(Vertex from, Vertex to) {
		checkArgument(from != null, "Source vertex not set");
		checkArgument(to != null, "Target vertex not set");

		final List<EdgeDirection> edgeDirections = new ArrayList<>();
		if (from == to) {
			return edgeDirections;
		}
		final Path<Vertex, Edge> path = findPath(from, to);

		if (path == null) {
			return null;
		}

		final Path<Vertex, Edge> pathReverse = findPath(to, from);
		if (pathReverse != null && pathReverse.length() < path.length()) {
			return null;
		}

		final Iterable<DirectedRelationship<Vertex, Edge>> duDirectedRelationships = path.directedRelationships();
		for (DirectedRelationship<Vertex, Edge> directedRelationship : duDirectedRelationships) {
			// Each directed relationship becomes an EdgeDirection that keeps the traversal
			// direction of its edge.
			final EdgeDirection edgeDirection = new EdgeDirection(directedRelationship.relationship(),
					directedRelationship.startNode(), directedRelationship.endNode());
			edgeDirections.add(edgeDirection);
		}

		return edgeDirections;
	}

	/**
	 * When both vertices belong to the same macro station, a search limited to the station area is
	 * tried first, and the general search is used only if it finds nothing.
	 */
	protected static Path<Vertex, Edge> findPath(Vertex from, Vertex to) {
		if (from.getMacroStation() != null && from.getMacroStation() == to.getMacroStation()) {
			Path<Vertex, Edge> path = from.findPathInsideStationArea(to);
			if (path == null) {
				path = from.findPath(to);
			}
			return path;
		} else {
			return from.findPath(to);
		}
	}

	/**
	 * Walks the path's vertices in order and removes the front macro edge whenever a station
	 * joint's control point is, by identity, that edge's destination; at most one element is
	 * removed per vertex. The deque must be non-empty when the first station joint is reached.
	 */
	private static void skipPathElementsBetweenVertices(Path<Vertex, Edge> path,
			final Deque<MacroTrainPathEdge> pathElements) {
		for (Vertex vertexInsideTrack : path.nodes()) {
			final Joint jointInsideTrack = vertexInsideTrack.getJoint();
			if (!(jointInsideTrack instanceof MicroStationJoint)) {
				continue;
			}
			final MicroStationJoint microStationJoint = (MicroStationJoint) jointInsideTrack;
			final OperationControlPoint operationControlPoint = microStationJoint.getOperationControlPoint();

			if (pathElements.getFirst().getDestination() == operationControlPoint) {
				pathElements.removeFirst();

				if (pathElements.isEmpty()) {
					break;
				}
			}

		}
	}

	/**
	 * Appends each route of the path and its edges in path order, keeping routes and edges
	 * aligned.
	 */
	private static void addRoutesAndEdges(Path<StopSignal, MicroRoute> pathToDestination, List<MicroRoute> routes,
			List<EdgeDirection> allEdges) {
		for (MicroRoute microRoute : pathToDestination.relationships()) {
			routes.add(microRoute);
			allEdges.addAll(microRoute.getRouteEdgeDirections());
		}
	}

	private static void addRoutesAndEdges(MicroRoute newRoute,
			List<MicroRoute> routes,
			List<EdgeDirection> allEdges) {
		routes.add(newRoute);
		allEdges.addAll(newRoute.getRouteEdgeDirections());		
	}

	/**
	 * A train continuing from a previous train starts from the last path of that train's chain;
	 * otherwise the path is built from the origin station track of the first segment.
	 */
	public static MicroTrainPath calculate(MicroTrain microTrain) {
		final MacroTrainPathSegment firstSegment = microTrain.getMacroTrain().getTrainPath().getFirstSegment();

		return microTrain.getMacroTrain().getPrevTrain().map(prevTrain -> {
			final MicroTrain prevMicroTrain = MicroTrain.create(prevTrain, microTrain.getMicro());
			MicroTrainPath prevTrainPath = prevMicroTrain.getTrainPath();
			// Follows the memoized chain to its last element, calculating each next path on the
			// way.
			while (prevTrainPath.getNextPath() != null) {
				prevTrainPath = prevTrainPath.getNextPath();
			}
			return calculateNextPath(microTrain, prevTrainPath, firstSegment);
		}).orElseGet(() -> calculate(microTrain, firstSegment));

	}

	public MicroRoute getLastRoute() {
		return Iterables.getLast(routes);
	}

	public ExactHaltPosition getFinalHaltPosition() {
		return Iterables.getLast(halts);
	}

	/**
	 * Tries every vertex of the origin station track and every stop signal ahead of it, and
	 * returns the first candidate that yields a complete path. An exception inside a candidate is
	 * kept and the next candidate is tried. When all fail, the exception thrown carries the last
	 * failure as its cause, or none if no candidate got that far.
	 */
	private static MicroTrainPath calculate(MicroTrain microTrain, MacroTrainPathSegment pathSegment) {
		final MacroStationTrack macroStationTrack = pathSegment.getOriginTrack();
		final Micro micro = microTrain.getMicro();
		final MicroStationTrackJoint startStationTrackJoint = micro.findMicroStationTrackJoint(macroStationTrack);

		final Trainset trainset = pathSegment.getTrainset();

		final Queue<? extends MacroTrainPathEntry> expectedPathEntries = new LinkedList<>(pathSegment.getEntries());

		Exception lastException = null;
		
		for (Vertex trackVertex : startStationTrackJoint.getVertices()) {
			// try all main signals on track, stop at the first correct path found
			for (StopSignal trackExitStopSignal : trackVertex.findNextStopSignals()) {
				
				try {
					
					/*
					 * check consistency between routes and trainset length
					 */
					double trainsetLenght = trainset.getLength();
					boolean hasRoutes = false;
					boolean hasValidRoutes = false;
					// A signal is skipped only if it has incoming routes and none of them allows
					// the trainset length; a null maximum means no limit. Example: a 250 m
					// trainset with maxima 200 and 220 is skipped, with 200 and null it is
					// accepted.
					for (MicroRoute incomingRoute : trackExitStopSignal.findIncomingMicroRoutes()) {
						hasRoutes = true;
						Double maxTrainsetLenght = incomingRoute.getMaximumAllowedTrainsetLength();
						if (maxTrainsetLenght != null && !(trainsetLenght <= maxTrainsetLenght)) {
							continue;
						}
						hasValidRoutes = true;
					}
					if (hasRoutes && !hasValidRoutes) {
						continue;
					}
		
					final List<MacroTrainPathEdge> trainPathMacroEdges = edgesFromEntries(expectedPathEntries);

					final Deque<MacroTrainPathEdge> expectedPathElements = new LinkedList<>(trainPathMacroEdges);
					final Deque<MacroTrainPathEntry> expectedTimetableEntries = new LinkedList<>(expectedPathEntries);
		
					final Vertex trackExitVertex = trackExitStopSignal.getVertex();
					
					final Path<Vertex, Edge> path = findPath(trackVertex, trackExitVertex);
		
					// skip exit signals not reachable from the track vertex
					if (path == null) {
						continue;
					}
					
					skipPathElementsBetweenVertices(path, expectedPathElements);
		
					// A track vertex whose run to the exit signal already passes every expected
					// macro edge is not used as a start.
					if (expectedPathElements.isEmpty()) {
						continue;
					}
		
					if (expectedPathElements.isEmpty()) {
						logger.debug(
								"No more path entries after first signal {}. EXIT signal at {} may be missing or not configured correcly.",
								startStationTrackJoint.toString(), macroStationTrack.getOCPDescription());
						continue;
					}
		
					final Path<StopSignal, MicroRoute> pathToDestination
							= trackExitStopSignal.findPath(expectedPathElements, pathSegment.getRoutePredicates());
		
					if (pathToDestination == null) {
						continue;
					}
		
					// Distance from the track vertex to the exit signal. Example: a 200 m trainset
					// with 150 m ahead lets the route start be searched up to 50 m behind the
					// track vertex.
					final double spaceAhead = length(findPath(trackVertex, trackExitVertex));
		
					List<EdgeDirection> startingEdges = new ArrayList<>();
					// Standing start at a station: the train is placed on the station track,
					// behind the track vertex.
					if (!pathSegment.isFlyingStart() && pathSegment.getOriginEntry().isAtStation()) {
						final Vertex stationTrackStartingVertex = findStartOfRoute(trackVertex,
								trainset.getLength() - spaceAhead);
		
						if (stationTrackStartingVertex != null) {
							// Length still needed behind the track start. Edges before the first
							// stop marker usable for this train and entry reduce it; a CENTER
							// marker takes off half the trainset, a TAIL marker sets it to 0, and
							// any other position leaves the value as it is. Example: 200 m, edges
							// of 30 and 40 m, then a CENTER marker: 200 - 70 - 100 = 30 m.
							double requiredLenghtBeforeTrack = trainset.getLength();
							for (EdgeDirection edgeDirection : calculateEdgesBetween(stationTrackStartingVertex,
									trackExitVertex)) {
								final Vertex stationTrackVertex = edgeDirection.getEdgeStart();
								if (!(stationTrackVertex.getSignal() instanceof StopMarker)) {
									requiredLenghtBeforeTrack -= edgeDirection.getLength();
									continue;
								}
								final StopMarker stopMarker = (StopMarker) stationTrackVertex.getSignal();
								if (!stopMarker.isAvailableForStop() ||
									!stopMarker.isAvailableForTrain(pathSegment.getMacroTrain()) ||
									!stopMarker.isAvailableForPathEntry(pathSegment.getOriginEntry())) {

									requiredLenghtBeforeTrack -= edgeDirection.getLength();
									continue;
								}
								if (stopMarker.getTrainPosition() == StopMarker.TrainPosition.CENTER) {
									requiredLenghtBeforeTrack -= trainset.getLength() / 2;
								} else if (stopMarker.getTrainPosition() == StopMarker.TrainPosition.TAIL) {
									requiredLenghtBeforeTrack = 0;
								}
								break;
							}
		
							// If the track is too short, the starting edges are extended back by
							// that remaining length; when no vertex is that far back, they begin
							// at the station track start.
							if (requiredLenghtBeforeTrack > 0) {
								final Vertex vertexBeforeStationTrack = stationTrackStartingVertex
										.findPrevious(new PathLengthEvaluator(requiredLenghtBeforeTrack));
								if (vertexBeforeStationTrack != null) {
									logger.info(
											"Station track too short for trainset {}. "
													+ "The train will occupy the track circuit beyond the opposite exit signal, up to {}",
											trainset, vertexBeforeStationTrack);
									startingEdges.addAll(calculateEdgesBetween(vertexBeforeStationTrack, trackVertex));
								} else {
									logger.info("Station track too short for trainset {}.", trainset);
									startingEdges.addAll(calculateEdgesBetween(stationTrackStartingVertex, trackVertex));
								}
							} else {
								startingEdges.addAll(calculateEdgesBetween(stationTrackStartingVertex, trackVertex));
							}
						}
					} else {
						// Flying start, or origin not at a station: the train starts a trainset
						// length behind the station axis, or behind the track vertex when no axis
						// is found inside the same station, and throws if the track behind is
						// shorter.
						final Vertex stationAxis = trackVertex.findPrevious(new StationAxisEvaluator(trackVertex));
		
						if (stationAxis != null) {
							final Vertex startingVertex = stationAxis.findPrevious(new PathLengthEvaluator(trainset));
		
							if (startingVertex == null) {
								throw new IllegalArgumentException("Not enough space before station reference at "
										+ trackVertex.getMacroStation().getCode() + " for rolling start");
							}
		
							startingEdges.addAll(calculateEdgesBetween(startingVertex, stationAxis));
							startingEdges.addAll(calculateEdgesBetween(stationAxis, trackVertex));
						} else {
							// no station reference
							final Vertex startingVertex = trackVertex.findPrevious(new PathLengthEvaluator(trainset));
		
							if (startingVertex == null) {
								throw new IllegalArgumentException("Not enough space before station reference at "
										+ trackVertex.getMacroStation().getCode() + " for rolling start");
							}
		
							startingEdges.addAll(calculateEdgesBetween(startingVertex, trackVertex));
						}
					}
		
					// The starting edges always end at the exit signal vertex, so the route edges
					// follow them without a gap.
					startingEdges.addAll(calculateEdgesBetween(trackVertex, trackExitVertex));
					
					final List<EdgeDirection> allEdges = new ArrayList<>(startingEdges);
		
					final List<MicroRoute> routes = new ArrayList<>();
		
					addRoutesAndEdges(pathToDestination, routes, allEdges);
					
					if (pathSegment.isLimitedPathDestination()) {
						addFlyingFinishRoutes(routes, allEdges, pathSegment);
					} else {
						addAdditionalRoutes(routes, allEdges, pathSegment);
					}
	
					final List<ExactHaltPosition> halts = calculateHalts(allEdges, expectedTimetableEntries);
		
					// The first halt is the origin halt and serves as the train's starting
					// position.
					final ExactHaltPosition startingPosition = halts.get(0);
		
					Vertex vertexAfterStartingPosition = startingPosition.getNextVertex();
					List<EdgeDirection> startingEdgesAfterFirstSignal
							= calculateEdgesBetween(trackExitVertex, vertexAfterStartingPosition);
		
					// While the starting position lies beyond the exit signal, leading routes are
					// moved from the route list into the starting edges until one ends at the
					// vertex after the starting position, or no forward path to it remains.
					while (startingEdgesAfterFirstSignal != null && !startingEdgesAfterFirstSignal.isEmpty()) {
						final MicroRoute initialOccupiedRoute = routes.remove(0);
						startingEdges.addAll(initialOccupiedRoute.getRouteEdgeDirections());
						startingEdgesAfterFirstSignal
							= calculateEdgesBetween(initialOccupiedRoute.getEndingVertex(), vertexAfterStartingPosition);
					}
		
					// Splits the starting edges into those under the train and those still to be
					// reserved, and gives the head's distance to the end of its edge.
					final StartingOccupationInfo startingOccupationInfo
							= calculateStartingEdgeOffset(trainset, startingEdges, startingPosition);
		
					final double startingEdgeOffset = startingOccupationInfo.getStartingEdgeOffset();
					final Deque<EdgeDirection> occupiedEdges = startingOccupationInfo.getOccupiedEdges();
					startingEdges = startingOccupationInfo.getStartingEdges();
		
					// Vertex at the end of the last occupied edge, from which the station vertex
					// offset is measured.
					final Vertex nextVertex = startingOccupationInfo.getOccupiedEdges().getLast().getEdgeEnd();
					final double stationVertexOffset = calculateStationVertexOffset(startStationTrackJoint,
							nextVertex, startingEdgeOffset);
		
					logger.debug("Station vertex offset at {} is {} m", macroStationTrack.getMacroStation().getName(),
							stationVertexOffset);
		
					return new MicroTrainPath(microTrain, pathSegment, halts, startingEdges, new ArrayList<>(occupiedEdges),
							routes,
							startingEdgeOffset,
							stationVertexOffset);
				} catch (Exception exception) {
					lastException = exception;
				}
			}
		}
		if (lastException == null) {
			throw new MicroTrainPathNotFoundException("Cannot calculate path for train " + microTrain.getKey());
		} else {
			throw new MicroTrainPathNotFoundException(
					"Cannot calculate path for train " + microTrain.getKey() + ": " + lastException.getLocalizedMessage(),
					lastException);
		}
	}

	/**
	 * Appends up to the ending signal's lookahead count of routes, each time taking the first
	 * outgoing route accepted by every route predicate and stopping early when none exists. Then
	 * it follows automatic block signals with their first outgoing route, without the predicates,
	 * until a signal of another kind or a dead end.
	 */
	private static void addFlyingFinishRoutes(List<MicroRoute> routes, List<EdgeDirection> allEdges,
			MacroTrainPathSegment pathSegment) {
		MicroRoute lastRoute = routes.get(routes.size() - 1);
		StopSignal endingSignal = lastRoute.getEndingSignal();

		int additionalRoutesCount = endingSignal.getLookaheadRoutes();
		// The post-decrement runs the body exactly count times for a positive count, and never for
		// 0 or less.
		while (additionalRoutesCount-- > 0) {

			lastRoute = Iterables.getFirst(endingSignal.findOutgoingMicroRoutes(route -> {
				for (RoutePredicate routePredicate : pathSegment.getRoutePredicates()) {
					if (!routePredicate.accept(route)) {
						return false;
					}
				}
				return true;
			}), null);

			if (lastRoute == null) {
				break;
			}

			addRoutesAndEdges(lastRoute, routes, allEdges);

			endingSignal = lastRoute.getEndingSignal();
		}

		while (endingSignal.getFunction() == SignalFunction.BLOCK
				&& endingSignal.getControl() == SignalControl.AUTOMATIC) {
			lastRoute = Iterables.getFirst(endingSignal.findOutgoingMicroRoutes(), null);
			if (lastRoute == null) {
				break;
			}
			addRoutesAndEdges(lastRoute, routes, allEdges);
			endingSignal = lastRoute.getEndingSignal();
		}
	}

	/**
	 * Extends the path while the last route's target signal is an inner exit signal of the
	 * destination station, kept closed for station stops, that cannot take the trainset length.
	 * Each step adds the first outgoing route accepted by all predicates and stops when there is
	 * none.
	 */
	private static void addAdditionalRoutes(List<MicroRoute> routes, List<EdgeDirection> allEdges,
			MacroTrainPathSegment segment) {
		// add additional routes until length is enough to accommodate the
		// trainset
		MicroRoute lastRoute = routes.get(routes.size() - 1);
		StopSignal endingSignal = lastRoute.getTargetSignal();

		while (endingSignal != null && endingSignal.isExitSignal()
				&& endingSignal.getMacroStation() == segment.getDestinationStation()
				&& endingSignal.isInnerSignal()
				&& endingSignal.isKeepClosedForStationStop()
				&& !endingSignal.isAvailableForTrainsetLength(segment.getTrainset().getLength())) {

			lastRoute = Iterables.getFirst(endingSignal.findOutgoingMicroRoutes(route -> {
				for (RoutePredicate routePredicate : segment.getRoutePredicates()) {
					if (!routePredicate.accept(route)) {
						return false;
					}
				}
				return true;
			}), null);
			if (lastRoute == null) {
				break;
			}

			addRoutesAndEdges(lastRoute, routes, allEdges);

			endingSignal = lastRoute.getEndingSignal();
		}
	}

	/**
	 * Result of calculateStartingEdgeOffset: occupied edges in travel order, the starting edges
	 * still to reserve, and the head's distance to the end of its edge.
	 */
	private static final class StartingOccupationInfo {
		private final Deque<EdgeDirection> occupiedEdges;
		private final List<EdgeDirection> startingEdges;
		private final double startingEdgeOffset;

		public StartingOccupationInfo(Deque<EdgeDirection> occupiedEdges, List<EdgeDirection> startingEdges,
				double startingEdgeOffset) {
			super();
			this.occupiedEdges = occupiedEdges;
			this.startingEdges = startingEdges;
			this.startingEdgeOffset = startingEdgeOffset;
		}

		public Deque<EdgeDirection> getOccupiedEdges() {
			return occupiedEdges;
		}

		public List<EdgeDirection> getStartingEdges() {
			return startingEdges;
		}

		public double getStartingEdgeOffset() {
			return startingEdgeOffset;
		}
	}

	/**
	 * Determines the edges under a train stopped at the starting position. If the first starting
	 * edge begins at the position's previous vertex, only that edge is taken. Otherwise it walks
	 * backwards from the edge ending at that vertex until the trainset length minus the vertex
	 * offset is covered, continuing beyond the list through straight predecessors and throwing
	 * when none is left. Example: 200 m with a 20 m vertex offset needs 180 m; edges of 50, 60 and
	 * 100 m going back cover it.
	 */
	private static StartingOccupationInfo calculateStartingEdgeOffset(
			final Trainset trainset,
			final List<EdgeDirection> startingEdges,
			final ExactHaltPosition startingPosition) {

		final Deque<EdgeDirection> occupiedEdges = new LinkedList<>();
		final double startingVertexOffset = startingPosition.getVertexOffset();
		double remainingTrainsetLength = trainset.getLength() - startingVertexOffset;
		double startingEdgeOffset = 0;
		
		EdgeDirection firstEdge = startingEdges.get(0);
		if (firstEdge.getEdgeStart() == startingPosition.getPrevVertex()) {
			occupiedEdges.addFirst(firstEdge);
			return new StartingOccupationInfo(
					occupiedEdges,
					startingEdges.subList(1, startingEdges.size()),
					firstEdge.getLength() - startingVertexOffset);
		}
		
		// the last occupied edge is the one ending with the previous vertex
		for (int edgeIndex = 0; edgeIndex < startingEdges.size(); edgeIndex++) {
			final EdgeDirection edge = startingEdges.get(edgeIndex);
			if (edge.getEdgeEnd() == startingPosition.getPrevVertex()) {
				int occupiedEdgeIndex = edgeIndex;

				while (remainingTrainsetLength > 0) {
					final EdgeDirection occupiedEdge = startingEdges.get(occupiedEdgeIndex);
					occupiedEdges.addFirst(occupiedEdge);
					
					remainingTrainsetLength -= occupiedEdge.getLength();
					// Past the first starting edge, straight predecessors outside the list are
					// used.
					if (occupiedEdgeIndex-- == 0) {
						EdgeDirection currentEdge = occupiedEdge;
						while (remainingTrainsetLength > 0) {
							final EdgeDirection previousEdge = currentEdge.prevStraightEdge();
							if (previousEdge == null) {
								throw new IllegalArgumentException("Not enough space on starting track.\n"
										+ "Starting position is: " + startingPosition
										+ ".\nTrainset length is " + trainset.getLength() + "m"
										+ ".\nTrack length is " + (trainset.getLength() - remainingTrainsetLength) + "m"
										+ ".\nRemaining trainset length is " + remainingTrainsetLength + "m");
							}
							occupiedEdges.addFirst(previousEdge);
							remainingTrainsetLength -= previousEdge.getLength();
							currentEdge = previousEdge;
						}
					}
				}
				
				// With a positive vertex offset the head lies beyond the previous vertex, so the
				// next edge is occupied too. Example: an 80 m edge with a 20 m vertex offset gives
				// a starting edge offset of 60 m.
				if (startingVertexOffset > 0) {
					// add the edge which starts at the next vertex
					final EdgeDirection occupiedEdge = startingEdges.get(++edgeIndex);
					occupiedEdges.addLast(occupiedEdge);
					startingEdgeOffset = occupiedEdge.getLength() - startingVertexOffset;
				}
				
				// With a zero vertex offset the starting edge offset stays 0 and reservation
				// begins right after the edge ending at the previous vertex.
				return new StartingOccupationInfo(occupiedEdges, startingEdges.subList(edgeIndex + 1, startingEdges.size()),
						startingEdgeOffset); // reserve edges after the calculated occupied edges
			}
		}
		
		throw new IllegalArgumentException("Failed to calculate initial occupied edges from " + startingPosition);
	}

	/**
	 * Lists the vertices along the edges, the start of the first edge followed by each edge end,
	 * and the exit or home signals of the routes crossed, plus the end node of the last route. It
	 * then matches station joints against the timetable entries strictly in order and computes a
	 * halt for stop, origin and destination entries. The entry deque is consumed, and allEdges
	 * must contain at least one edge.
	 */
	private static List<ExactHaltPosition> calculateHalts(final List<EdgeDirection> allEdges,
			final Deque<MacroTrainPathEntry> expectedTimetableEntries) {
		checkArgument(!expectedTimetableEntries.isEmpty(), "No expected timetable entries");

		final List<Vertex> allVertices = new ArrayList<>(allEdges.size() + 1);
		allVertices.add(allEdges.get(0).getEdgeStart());
		for (EdgeDirection edge : allEdges) {
			allVertices.add(edge.getEdgeEnd());
		}
		// Insertion order follows first appearance along the path, and duplicates from consecutive
		// edges of the same route are dropped.
		final Set<StopSignal> allStopSignals = new LinkedHashSet<>();
		for (EdgeDirection edge : allEdges) {
			final MicroRoute route = edge.getRoute();
			if (route != null) {
				if (route.getStartNode().isExitOrHomeSignal()) {
					allStopSignals.add(route.getStartNode());
				}
				if (route.getEndNode().isExitOrHomeSignal()) {
					allStopSignals.add(route.getEndNode());
				}
			}
		}
		// The end node of the last route is added even when it is neither exit nor home signal, so
		// the final destination always has a signal to stop against.
		for (EdgeDirection edge : Lists.reverse(allEdges)) {
			MicroRoute route = edge.getRoute();
			if (route != null) {
				allStopSignals.add(route.getEndNode());
				break;
			}
		}
		

		final List<ExactHaltPosition> halts = new ArrayList<>();
		for (int vertexIndex = 0; vertexIndex < allVertices.size(); vertexIndex++) {
			final Vertex vertex = allVertices.get(vertexIndex);
			final Joint joint = vertex.getJoint();
			if (joint instanceof MicroStationJoint) {
				MicroStationJoint microStationJoint = (MicroStationJoint) joint;
				final OperationControlPoint operationControlPoint = microStationJoint.getOperationControlPoint();
				if (operationControlPoint != null) {
					// Only the front entry is compared, so an entry cannot be matched before all
					// earlier entries have been matched.
					if (expectedTimetableEntries.getFirst().getControlPoint().matches(operationControlPoint)) {
						MacroTrainPathEntry trainTimetableEntry = expectedTimetableEntries.removeFirst();
						if (trainTimetableEntry.isStop() || trainTimetableEntry.isOrigin()
								|| trainTimetableEntry.isDestination()) {
							try {
								final ExactHaltPosition exactHaltPosition = ExactHaltPosition.calculateExactHaltPosition(
										trainTimetableEntry, operationControlPoint, allVertices, vertexIndex,
										allEdges, allStopSignals);
								logger.debug("Halt position for {} is: {}", trainTimetableEntry, exactHaltPosition);
								halts.add(exactHaltPosition);
							} catch (RuntimeException ex) {
								// Adds the control point description to the failure while keeping
								// the original as its cause.
								throw new RuntimeException("Cannot calculate halt position at "
										+ trainTimetableEntry.getControlPoint().getOCPDescription() + ": "
										+ ex.getMessage(), ex);
							}
						}
						// Stops scanning once every entry has been matched.
						if (expectedTimetableEntries.isEmpty()) {
							break;
						}
					}
				}
			}
		}
		
		if (halts.isEmpty()) {
			throw new RuntimeException("Cannot find halt position at "
					+ expectedTimetableEntries.getFirst().getControlPoint().getOCPDescription());
		}
		
		return halts;
	}

	/**
	 * Starts the next segment from where this path's train stops. The occupied edges are derived
	 * with the next segment's trainset and the head offset from the final halt's edge offset. At
	 * an origin or turnback entry no last route is passed, so signals are searched afresh and a
	 * reverse search is possible; otherwise the search continues from the ending signal of the
	 * last route.
	 */
	public static MicroTrainPath calculateNextPath(MicroTrain microTrain,
			MicroTrainPath prevPath,
			MacroTrainPathSegment segment) {
		final List<EdgeDirection> prevPathEdges = prevPath.occupationEdges;

		verify(!prevPathEdges.isEmpty(), "Cannot calculate next path if the previous path has no occupation edges");

		final MicroRoute prevPathLastRoute = prevPath.getLastRoute();
		final ExactHaltPosition finalHaltPosition = prevPath.getFinalHaltPosition();
		
		final List<EdgeDirection> finalOccupiedEdges = prevPath.calculateFinalOccupiedEdges(segment.getTrainset());

		verify(!finalOccupiedEdges.isEmpty(), "Cannot calculate next path if the previous path has no final occupied edges");
		
		final MicroRoute lastReservedRoute
				= segment.getOriginEntry().isOrigin() || segment.getOriginEntry().isTurnback()
						? null
						: prevPathLastRoute;

		return calculatePartialPath(microTrain, lastReservedRoute, finalOccupiedEdges,
				finalHaltPosition.getEdgeOffset(),
				segment);
	}

	/**
	 * Calculated once with this path's own trainset and reused.
	 */
	public List<EdgeDirection> getFinalOccupiedEdges() {
		return finalOccupiedEdgesSupplier.get();
	}
	
	private final Supplier<List<EdgeDirection>> finalOccupiedEdgesSupplier = Suppliers.memoize(this::calculateFinalOccupiedEdges);

	/**
	 * Walks backwards through occupationEdges from the edge ending at the final halt's previous
	 * vertex until the trainset length minus the vertex offset is covered, throwing when the list
	 * runs out first. Example: 200 m with a 0 m offset and edges of 120 and 90 m behind takes
	 * both. Returns an empty list if no edge ends at that vertex.
	 */
	private List<EdgeDirection> calculateFinalOccupiedEdges() {
		LinkedList<EdgeDirection> result = new LinkedList<>();
		final Trainset trainset = getTrainset();

		final ExactHaltPosition finalHaltPosition = getFinalHaltPosition();		
		double finalHaltRemainingTrainsetLength = trainset.getLength() - finalHaltPosition.getVertexOffset();
		int edgeIndex = 0;
		// the last occupied edge is the one ending with the previous vertex
		while (edgeIndex < occupationEdges.size()) {
			final EdgeDirection edge = occupationEdges.get(edgeIndex);

			if (edge.getEdgeEnd().equals(finalHaltPosition.getPrevVertex())) {
				int occupiedEdgeIndex = edgeIndex;
				while (finalHaltRemainingTrainsetLength > 0) {
					final EdgeDirection occupiedEdge = occupationEdges.get(occupiedEdgeIndex);
					result.addFirst(occupiedEdge);
					finalHaltRemainingTrainsetLength -= occupiedEdge.getLength();
					if (occupiedEdgeIndex-- == 0 && finalHaltRemainingTrainsetLength > 0) {
						throw new IllegalArgumentException("Not enough space on turnback track.\n"
								+ "Turnback position is: " + finalHaltPosition
								+ ".\nTrainset length is " + trainset.getLength() + "m"
								+ ".\nTrack length is " + (trainset.getLength() - finalHaltRemainingTrainsetLength) + "m"
								+ ".\nRemaining trainset length is " + finalHaltRemainingTrainsetLength + "m");
					}
				}
				// The head stands past the previous vertex, so the edge starting there is added
				// after the others.
				if (finalHaltPosition.getVertexOffset() > 0) {
					// add the edge which starts at the next vertex
					final EdgeDirection occupiedEdge = occupationEdges.get(++edgeIndex);
					result.addLast(occupiedEdge);
				}
				break;
			}
			edgeIndex++;
		}
		return result;
	}
	
	/**
	 * Same calculation with a given trainset, which calculateNextPath takes from the following
	 * segment.
	 */
	private List<EdgeDirection> calculateFinalOccupiedEdges(final Trainset trainset) {
		LinkedList<EdgeDirection> result = new LinkedList<>();

		final ExactHaltPosition finalHaltPosition = getFinalHaltPosition();		
		double finalHaltRemainingTrainsetLength = trainset.getLength() - finalHaltPosition.getVertexOffset();
		int edgeIndex = 0;
		// the last occupied edge is the one ending with the previous vertex
		while (edgeIndex < occupationEdges.size()) {
			final EdgeDirection edge = occupationEdges.get(edgeIndex);

			if (edge.getEdgeEnd().equals(finalHaltPosition.getPrevVertex())) {
				int occupiedEdgeIndex = edgeIndex;
				while (finalHaltRemainingTrainsetLength > 0) {
					final EdgeDirection occupiedEdge = occupationEdges.get(occupiedEdgeIndex);
					result.addFirst(occupiedEdge);
					finalHaltRemainingTrainsetLength -= occupiedEdge.getLength();
					// Throws only when the first occupation edge is reached and the trainset still
					// does not fit; reaching it with nothing left simply ends the loop.
					if (occupiedEdgeIndex-- == 0 && finalHaltRemainingTrainsetLength > 0) {
						throw new IllegalArgumentException("Not enough space on turnback track.\n"
								+ "Turnback position is: " + finalHaltPosition
								+ ".\nTrainset length is " + trainset.getLength() + "m"
								+ ".\nTrack length is " + (trainset.getLength() - finalHaltRemainingTrainsetLength) + "m"
								+ ".\nRemaining trainset length is " + finalHaltRemainingTrainsetLength + "m");
					}
				}
				if (finalHaltPosition.getVertexOffset() > 0) {
					// add the edge which starts at the next vertex
					final EdgeDirection occupiedEdge = occupationEdges.get(++edgeIndex);
					result.addLast(occupiedEdge);
				}
				break;
			}
			edgeIndex++;
		}
		return result;
	}

	/**
	 * Adds the head's offset to the vertex's distance from the station track joint, e.g. 80 m + 20
	 * m = 100 m. NaN when the vertex has no offset for that joint.
	 */
	private static double calculateStationVertexOffset(MicroStationTrackJoint startStationTrackJoint,
			Vertex nextVertex, double startingEdgeOffset) {
		final Double vertexOffset = nextVertex.getStationVertexOffset(startStationTrackJoint);
		if (vertexOffset != null) {
			return vertexOffset + startingEdgeOffset;
		}
		return Double.NaN;
	}

	/**
	 * Searches backwards from the vertex with StartOfRouteEvaluator, using MaxPathLengthComparator
	 * to order the candidate paths.
	 */
	private static Vertex findStartOfRoute(Vertex stationVertex, double maxLength) {
		return stationVertex.findPrevious(new StartOfRouteEvaluator(maxLength), new MaxPathLengthComparator(maxLength));
	}

	/**
	 * Sums the edge lengths of the path; 0 for a path without edges.
	 */
	private static double length(Path<Vertex, Edge> path) {
		double length = 0;
		for (Edge edge : path.relationships()) {
			length += edge.getLength();
		}
		return length;
	}

	/**
	 * Backward search for the station axis: the first station reference met is accepted, vertices
	 * of the same macro station are passed through, and any other vertex ends the branch.
	 */
	private static class StationAxisEvaluator implements Evaluator<Vertex, Edge> {

		private final Vertex trackVertex;

		public StationAxisEvaluator(Vertex trackVertex) {
			super();
			this.trackVertex = trackVertex;
		}

		@Override
		public Evaluation evaluate(Path<Vertex, Edge> path) {
			final Vertex endNode = path.endNode();
			if (endNode.isStationReference()) {
				return Evaluation.INCLUDE_AND_PRUNE;
			}
			if (endNode.getMacroStation() != null && endNode.getMacroStation().equals(trackVertex.getMacroStation())) {
				return Evaluation.EXCLUDE_AND_CONTINUE;
			} else {
				return Evaluation.EXCLUDE_AND_PRUNE;
			}
		}
	}

	/**
	 * Accepts the first vertex whose path length reaches the target. Example: with 200 m, a path
	 * of 120 m continues and one of 210 m is accepted.
	 */
	private static class PathLengthEvaluator implements Evaluator<Vertex, Edge> {

		private final double length;

		public PathLengthEvaluator(double length) {
			this.length = length;
		}

		public PathLengthEvaluator(Trainset trainset) {
			this.length = trainset.getLength();
		}

		@Override
		public Evaluation evaluate(Path<Vertex, Edge> path) {
			if (length(path) < length) {
				return Evaluation.EXCLUDE_AND_CONTINUE;
			} else {
				return Evaluation.INCLUDE_AND_PRUNE;
			}
		}
	}

	/**
	 * Finds where a route begins behind a station vertex. A dead end is accepted as a last resort
	 * and the start vertex is skipped. A vertex paired with an exit signal, or one carrying a stop
	 * signal, is decided by Evaluation.ofContinues depending on whether the path is still shorter
	 * than maxLength. Route fetcher signals end the branch and are checked before the general stop
	 * signal case.
	 */
	private static class StartOfRouteEvaluator implements Evaluator<Vertex, Edge> {

		private final double maxLength;

		public StartOfRouteEvaluator(double maxLength) {
			super();
			this.maxLength = maxLength;
		}

		@Override
		public Evaluation evaluate(Path<Vertex, Edge> path) {
			final Vertex endNode = path.endNode();

			if (endNode.getEdges().isEmpty()) {
				// dead end: don't exclude to use as last vertex only
				return Evaluation.INCLUDE_AND_PRUNE;
			}

			if (path.length() == 0) {
				return Evaluation.EXCLUDE_AND_CONTINUE;
			}

			final Vertex otherNode = endNode.getOtherVertex();
			final Signal otherNodeSignal = otherNode.getSignal();

			if (otherNodeSignal instanceof StopSignal) {
				StopSignal otherNodeStopSignal = (StopSignal) otherNodeSignal;
				if (otherNodeStopSignal.isExitSignal()) {
					return Evaluation.ofContinues(length(path) < maxLength);
				}
			}

			final Signal endNodeSignal = endNode.getSignal();
			if (endNodeSignal instanceof RouteFetcherStopSignal) {
				return Evaluation.EXCLUDE_AND_PRUNE;
			}
			if (endNodeSignal instanceof StopSignal) {
				return Evaluation.ofContinues(length(path) < maxLength);
			}

			return Evaluation.EXCLUDE_AND_CONTINUE;
		}
	}

	/**
	 * Orders paths against maxLength only: 1 if the first is shorter, otherwise -1 if the second
	 * is shorter, otherwise 0. Example with 50 m: lengths 30 and 80 give 1, 80 and 30 give -1, 80
	 * and 90 give 0.
	 */
	private static class MaxPathLengthComparator implements Comparator<Path<Vertex, Edge>> {

		private final double maxLength;

		public MaxPathLengthComparator(double maxLength) {
			super();
			this.maxLength = maxLength;
		}

		@Override
		public int compare(Path<Vertex, Edge> o1, Path<Vertex, Edge> o2) {
			double l1 = length(o1);
			double l2 = length(o2);
			if (l1 < maxLength) {
				return 1;
			}
			if (l2 < maxLength) {
				return -1;
			}
			return 0;
		}

	}

}
