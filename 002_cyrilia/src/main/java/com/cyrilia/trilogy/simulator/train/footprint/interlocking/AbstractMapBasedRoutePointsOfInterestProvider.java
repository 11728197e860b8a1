package com.cyrilia.trilogy.simulator.train.footprint.interlocking;

import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.train.footprint.POIDetectionPosition;
import com.cyrilia.trilogy.simulator.train.footprint.poi.CompositePointsOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.NoPointsOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.PointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.PointsOfInterest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * Implementation of {@link RoutePointsOfInterestProvider} that stores the Points Of Interest
 * of a route in {@link NavigableMap}s keyed by their distance from the route start, one map
 * for the points detected by the head of the train and one for those detected by the tail.
 */
public class AbstractMapBasedRoutePointsOfInterestProvider implements RoutePointsOfInterestProvider {
	
	protected final SimRoute route;
	protected final SimEntityFactory simEntityFactory;
	
	/**
	 * Keys are distances from the route start; each key holds every point added at exactly that
	 * distance, in insertion order.
	 */
	private final NavigableMap<Double, Collection<RoutePointOfInterest>> partialDistanceHeadPois = new TreeMap<>();
	private final NavigableMap<Double, Collection<RoutePointOfInterest>> partialDistanceTailPois = new TreeMap<>();

	/**
	 * Start as the route span 0..length and only widen when a point lies outside it, so they bound
	 * both the route and every added point.
	 */
	private double firstKey;
	private double lastKey;
	
	public AbstractMapBasedRoutePointsOfInterestProvider(final SimRoute route, 
			final SimEntityFactory simEntityFactory) {
		this.route = route;
		this.simEntityFactory = simEntityFactory;
		this.lastKey = route.getLength();
		this.firstKey = 0.0;
	}
	
	@Override
	public final SimRoute getRoute() {
		return route;
	}
	
	/**
	 * First key in the map
	 */
	public final double getFirstKey() {
		return firstKey;
	}
	
	/**
	 * Last key in the map
	 */
	public final double getLastKey() {
		return lastKey;
	}
	
	private static class RoutePointOfInterest<T extends PointOfInterest> {
		private final POIDetectionPosition detectionPosition;
		private final double distanceFromRouteStart;
		private final Class<T> poiClass;
		private final Function<Double, T> factory;
		
		public RoutePointOfInterest(POIDetectionPosition detectionPosition, double distanceFromRouteStart, Class<T> poiClass, Function<Double, T> factory) {
			this.detectionPosition = detectionPosition;
			this.distanceFromRouteStart = distanceFromRouteStart;
			this.poiClass = poiClass;
			this.factory = factory;
		}
	}
	
	protected final <T extends PointOfInterest> void addPoint(POIDetectionPosition detectionPosition, double distanceFromRouteStart, Class<T> poiClass, Function<Double, T> f) {
		// Points may lie before the route start or past its end (negative or beyond length); the
		// key range grows to include them.
		this.firstKey = Math.min(this.firstKey, distanceFromRouteStart);
		this.lastKey = Math.max(this.lastKey, distanceFromRouteStart);
		// Duplicate distances are kept: a second point at the same key is appended to the same
		// list, not replacing the first.
		getMap(detectionPosition).computeIfAbsent(distanceFromRouteStart, t -> new ArrayList<>()).add(new RoutePointOfInterest<>(detectionPosition, distanceFromRouteStart, poiClass, f));
	}

	/**
	 * Obtains the map of POI given its detection position relative to the train.
	 */
	private NavigableMap<Double, Collection<RoutePointOfInterest>> getMap(POIDetectionPosition detectionPosition) {
		switch (detectionPosition) {
		case HEAD:
			return partialDistanceHeadPois;
		case TAIL:
			return partialDistanceTailPois;
		}
		// Reached only for a detection position with no case above; no map exists for it.
		throw new IllegalArgumentException();
	}
	
	/**
	 * The get PoI request absolute distances are interpreted with the following criteria:<br/>
	 * If the distance is declared to be between X and Y, a point is detected when: <br/>
	 * - it is detected by the head and the head of the train is between X and Y <br/>
	 * - it is detected by the tail and the tail of the train is between X and Y <br/>
	 */
	@Override
	public PointsOfInterest getPointsOfInterestBetween(double fromRouteDistance, double toRouteDistance, double trainsetLength, double initialPartialDistance) {
		PointsOfInterest headPois = getPointsOfInterestBetween(POIDetectionPosition.HEAD, fromRouteDistance, toRouteDistance, initialPartialDistance);
		// Tail points are searched in a window shifted back by the trainset length. Example: head
		// window 100..150 with a 20 m train searches tail keys 80..130.
		PointsOfInterest tailPois = getPointsOfInterestBetween(POIDetectionPosition.TAIL, fromRouteDistance - trainsetLength, toRouteDistance - trainsetLength, initialPartialDistance);
		// Either side may be the shared empty instance when nothing falls in its window.
		return CompositePointsOfInterest.compose(headPois, tailPois);
	}
	
	/**
	 * Request the pois for a given range of a route for a partial distance 
	 * between the start of the route and the end of the execution.
	 * <p>
	 * A POI is detected when its position is inside the given range (start included, end excluded).
	 * 
	 * @param fromRouteDistance absolute distance from the route start, starting at 0. 
	 * @param toRouteDistance absolute distance from the route start.
	 * @param initialPartialDistance partial distance since the start of the route until the end of execution.
	 */
	private PointsOfInterest getPointsOfInterestBetween(POIDetectionPosition detectionPosition, double fromRouteDistance, double toRouteDistance, double initialPartialDistance) {
		// Half-open range: a point exactly at toRouteDistance is left for the next request, so
		// consecutive windows never report it twice. The sub-map is a view of the live map, not a
		// copy.
		NavigableMap<Double, Collection<RoutePointOfInterest>> poisInRange = getMap(detectionPosition).subMap(fromRouteDistance, true, toRouteDistance, false);
		if (poisInRange.isEmpty())
			return NoPointsOfInterest.getInstance();
		// The offset turns route distances into partial distances. Example: from 100 with initial
		// partial distance 40 gives offset 60, so a point at 130 becomes 70.
		return new PartialDistanceRangePointsOfInterest(poisInRange, fromRouteDistance - initialPartialDistance);
	}
	
	/**
	 * Only built for a non-empty range, which is why hasPointsOfInterest can return true
	 * unconditionally.
	 */
	private static class PartialDistanceRangePointsOfInterest implements PointsOfInterest {
		
		private final NavigableMap<Double, Collection<RoutePointOfInterest>> partialDistancePoisInRange;
		private final double initialAbsoluteDistance;
		
		public PartialDistanceRangePointsOfInterest(final NavigableMap<Double, Collection<RoutePointOfInterest>> partialDistancePoisInRange, double initialAbsoluteDistance) {
			this.partialDistancePoisInRange = partialDistancePoisInRange;
			this.initialAbsoluteDistance = initialAbsoluteDistance;
		}
		
		@Override
		public <T extends PointOfInterest> Stream<T> getPointsOfInterest(Class<T> poiClass) {
			// A new point object is created by the factory on every call, so repeated streams do
			// not share instances.
			return partialDistancePoisInRange.values().stream()
					.flatMap(Collection::stream)
					.filter(t -> poiClass.isAssignableFrom(t.poiClass))
					.map(t -> t.factory.apply(t.distanceFromRouteStart - initialAbsoluteDistance))
					.map(poiClass::cast);
		}
		
		@Override
		public boolean hasPointsOfInterest() {
			return true;
		}

		@Override
		public Stream<PointOfInterest> getPointsOfInterest() {
			return partialDistancePoisInRange
					.values()
					.stream()
					.flatMap(Collection::stream)
					.map(t -> (PointOfInterest)t.factory.apply(t.distanceFromRouteStart - initialAbsoluteDistance));
		}
	}
	

}
