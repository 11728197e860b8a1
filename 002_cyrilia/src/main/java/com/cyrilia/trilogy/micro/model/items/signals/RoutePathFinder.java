/*
 * Decides, during a traversal over signal-to-signal routes, whether each route fits the train's
 * remaining sequence of path elements, and moves that sequence forward as routes are passed. The
 * traversal calls evaluate with the path so far and a per-branch state. evaluate passes the last
 * route to a chain of matchers; the first matcher that supports the route returns both an
 * Evaluation and the state for that branch. removeFirstElement copies the deque before dropping
 * its head, so each branch keeps its own progress. A branch ends with include-and-prune once its
 * last element is consumed, or with exclude-and-prune on a mismatch.
 */
package com.cyrilia.trilogy.micro.model.items.signals;

import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.common.traversal.BranchState;
import com.cyrilia.trilogy.common.traversal.DirectedRelationship;
import com.cyrilia.trilogy.common.traversal.Evaluation;
import com.cyrilia.trilogy.common.traversal.Path;
import com.cyrilia.trilogy.common.traversal.PathEvaluator;
import com.cyrilia.trilogy.macro.model.MacroEdgeTrack;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.macro.model.PathElement;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEdge;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MicroRouteSpecification;
import com.cyrilia.trilogy.micro.model.MicroPath;
import com.cyrilia.trilogy.micro.model.Route;
import com.cyrilia.trilogy.micro.model.items.Edge;
import com.cyrilia.trilogy.micro.model.items.Joint;
import com.cyrilia.trilogy.micro.model.items.MicroStationJoint;
import com.cyrilia.trilogy.micro.model.items.Vertex;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collection;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.CheckReturnValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class RoutePathFinder extends PathEvaluator.Adapter<StopSignal, Route, RoutePathFinder.RoutePathFinderState>
{
	private final Logger logger = LoggerFactory.getLogger(RoutePathFinder.class);

	/**
	 * Passed to every matchesDestination call, both in atDestination and in MicroPathMatcher's
	 * search for the last station track.
	 */
	private final boolean allowAlternates;
	/**
	 * Order matters: the first matcher whose supports() accepts the route wins, so MicroPathMatcher
	 * comes before the catch-all StationRouteMatcher and StandardRouteMatcher, which must stay last.
	 */
	private final DelegatingRouteMatcher routeMatcher = new DelegatingRouteMatcher(
		new MicroPathMatcher(),
		new StationRouteMatcher(),
		new StandardRouteMatcher()
	);

	public RoutePathFinder(boolean allowAlternates)
	{
		this.allowAlternates = allowAlternates;
	}

	/**
	 * With no follow-on elements, StandardRouteMatcher includes and prunes as soon as the last
	 * remaining element is reached.
	 */
	public static RoutePathFinderState createInitialState(Collection<? extends PathElement> remainingPathElements)
	{
		return createInitialState(remainingPathElements, null);
	}

	
	/**
	 * When non-null, nextPathElements are the elements beyond the final destination. They are read
	 * only to judge the station joints that the final route passes after the destination. Throws
	 * IllegalArgumentException if remainingPathElements is null or empty.
	 */
	public static RoutePathFinderState createInitialState(Collection<? extends PathElement> remainingPathElements, Collection<? extends PathElement> nextPathElements)
	{
		return new RoutePathFinderState(remainingPathElements, nextPathElements);
	}

	/**
	 * Progress of one branch: the elements not yet passed, the optional follow-on elements, and
	 * the macro station the train is at. That station is the origin of the first element at the
	 * start, and afterwards the destination of the last element removed.
	 */
	public static final class RoutePathFinderState
	{
		private final Deque<PathElement> remainingPathElements;
		private final Deque<PathElement> nextPathElements;
		private final MacroStation currentMacroStation;
		

		private RoutePathFinderState(Collection<? extends PathElement> remainingPathElements, Collection<? extends PathElement> nextPathElements)
		{
			// Rejecting empty input here guarantees that getFirst below has an element to read.
			if (remainingPathElements == null || remainingPathElements.isEmpty())
			{
				throw new IllegalArgumentException("No remaining path elements");
			}
			// Both collections are copied into new lists, so later changes to the caller's
			// collections do not reach this state.
			this.remainingPathElements = new LinkedList<>(remainingPathElements);
			this.nextPathElements = nextPathElements == null ? null : new LinkedList<>(nextPathElements);
			this.currentMacroStation = this.remainingPathElements.getFirst().getOrigin().getMacroStation(); 
		}

		private RoutePathFinderState(Deque<PathElement> remainingPathElements, Deque<PathElement> nextPathElements, MacroStation currentMacroStation)
		{
			this.remainingPathElements = remainingPathElements;
			this.nextPathElements = nextPathElements;
			this.currentMacroStation = currentMacroStation;
		}

		public MacroStation getCurrentMacroStation()
		{
			return currentMacroStation;
		}

		public PathElement firstElement()
		{
			// Returns null once the deque is empty, so matchers check isEmpty after every removal
			// before calling this again.
			return remainingPathElements.peekFirst();
		}

		public Iterable<PathElement> otherElements()
		{
			// A live view that skips the head; it reflects the deque as it stands when iterated.
			return Iterables.skip(remainingPathElements, 1);
		}

		public boolean isEmpty()
		{
			return remainingPathElements.isEmpty();
		}

		public Deque<PathElement> getNextPathElements()
		{
			// Each call returns a fresh copy, so callers can removeFirst from it without touching
			// this state.
			return nextPathElements == null ? null : new ArrayDeque<>(nextPathElements);
		}

		/**
		 * The receiver is left unchanged, so ignoring the result loses the removal. Example: with
		 * [X→Y, Y→Z], the result holds [Y→Z] and its current station is Y's macro station.
		 */
		@CheckReturnValue
		public RoutePathFinderState removeFirstElement()
		{
			// LinkedList.removeFirst throws NoSuchElementException on an empty deque; callers only
			// reach this while isEmpty is false.
			Deque<PathElement> newRemainingOCPs = new LinkedList<>(remainingPathElements);
			PathElement removedPathElement = newRemainingOCPs.removeFirst();

			MacroStation newCurrentMacroStation = removedPathElement.getDestination().getMacroStation();

			return new RoutePathFinderState(newRemainingOCPs, nextPathElements, newCurrentMacroStation);
		}

		/**
		 * The deques are shared, not copied. This does not leak progress between states, because
		 * removeFirstElement copies before it removes.
		 */
		public RoutePathFinderState deriveNewState()
		{
			return new RoutePathFinderState(remainingPathElements, nextPathElements, currentMacroStation);
		}
	}

	@Override
	public Evaluation evaluate(Path<StopSignal, Route> path, BranchState<RoutePathFinderState> state)
	{
		RoutePathFinderState pathFinderState = state.getState();
		// A path of length zero has no route to test. The start is excluded but expanded, with a
		// new state object for this branch.
		if (path.length() == 0)
		{
			state.setState(pathFinderState.deriveNewState());
			return Evaluation.EXCLUDE_AND_CONTINUE;
		}

		Route lastRoute = path.lastRelationship();
		logger.trace("  Visiting route {}", lastRoute.getName());
		
		RouteMatch routeMatch = routeMatcher.matches(pathFinderState, lastRoute);
		// Prune results carry a null state, since the branch is not extended.
		state.setState(routeMatch.getState());
		return routeMatch.getEvaluation();
	}

	private boolean atDestination(MicroStationJoint stationJoint, PathElement pathElement)
	{
		return pathElement.matchesDestination(stationJoint.getOperationControlPoint(), allowAlternates);
	}

	/**
	 * Tries its matchers in list order and delegates to the first one whose supports returns true.
	 */
	private static class DelegatingRouteMatcher
	{
		private final List<RouteMatcher> matchers;

		public DelegatingRouteMatcher(List<RouteMatcher> matchers)
		{
			this.matchers = matchers;
		}

		public DelegatingRouteMatcher(RouteMatcher... matchers)
		{
			this.matchers = Arrays.asList(matchers);
		}

		public RouteMatch matches(RoutePathFinderState pathFinderState, Route route)
		{
			for (RouteMatcher matcher : matchers)
			{
				if (matcher.supports(route))
				{
					return matcher.matches(pathFinderState, route);
				}
			}

			// Reached only when no matcher in the list supports the route.
			throw new IllegalArgumentException("Unsupported route type: " + route.getClass().getSimpleName());
		}
	}

	/**
	 * Pairs the traversal decision with the state for the branch. Only excludeAndContinue carries
	 * a non-null state.
	 */
	private static final class RouteMatch
	{
		private final Evaluation evaluation;
		private final RoutePathFinderState state;

		public RouteMatch(Evaluation evaluation, RoutePathFinderState state)
		{
			this.evaluation = evaluation;
			this.state = state;
		}

		public Evaluation getEvaluation()
		{
			return evaluation;
		}

		public RoutePathFinderState getState()
		{
			return state;
		}

		public static RouteMatch includeAndPrune()
		{
			return new RouteMatch(Evaluation.INCLUDE_AND_PRUNE, null);
		}

		public static RouteMatch excludeAndPrune()
		{
			return new RouteMatch(Evaluation.EXCLUDE_AND_PRUNE, null);
		}

		public static RouteMatch excludeAndContinue(RoutePathFinderState state)
		{
			return new RouteMatch(Evaluation.EXCLUDE_AND_CONTINUE, state);
		}
	}

	private static abstract class RouteMatcher
	{
		public abstract boolean supports(Route route);

		public abstract RouteMatch matches(RoutePathFinderState pathFinderState, Route route);
	}

	/**
	 * supports requires both an instance of the class and doSupports. matches casts without
	 * checking, so it must only be called after supports returned true for the same route.
	 */
	private static abstract class AbstractTypeBasedRouteMatcher<T extends Route> extends RouteMatcher
	{
		private final Class<T> supportedClass;

		protected AbstractTypeBasedRouteMatcher(Class<T> supportedClass)
		{
			this.supportedClass = supportedClass;
		}

		@Override
		public final boolean supports(Route route)
		{
			return supportedClass.isInstance(route) && doSupports(supportedClass.cast(route));
		}

		@Override
		public RouteMatch matches(RoutePathFinderState pathFinderState, Route route)
		{
			return doMatches(pathFinderState, supportedClass.cast(route));
		}

		protected boolean doSupports(T route)
		{
			return true;
		}

		protected abstract RouteMatch doMatches(RoutePathFinderState pathFinderState, T route);
	}

	/**
	 * Handles micro paths that have a last station track and at least one of a first or last line
	 * track. It consumes elements by station and track rather than edge by edge.
	 */
	private final class MicroPathMatcher extends AbstractTypeBasedRouteMatcher<MicroPath>
	{
		public MicroPathMatcher()
		{
			super(MicroPath.class);
		}

		@Override
		protected boolean doSupports(MicroPath route)
		{
			return route.getLastStationTrack() != null
					&& (route.getFirstLineTrack() != null || route.getLastLineTrack() != null);
		}

		@Override
		public RouteMatch doMatches(RoutePathFinderState pathFinderState, MicroPath route)
		{
			// If the route starts at the station joint that is the head element's destination,
			// that element counts as passed. If nothing then remains, the route is included and
			// the branch ends.
			Vertex firstVertex = route.getStartingVertex();
			Joint firstJoint = firstVertex.getJoint();
			if (firstJoint instanceof MicroStationJoint)
			{
				MicroStationJoint stationJoint = (MicroStationJoint) firstJoint;

				PathElement pathElement = pathFinderState.firstElement();
				OperationControlPoint expectedDestination = pathElement.getDestination();
				if (atDestination(stationJoint, pathElement))
				{
					logger.trace("  Passed expected OCP {}", expectedDestination.getOCPDescription());
					pathFinderState = pathFinderState.removeFirstElement();

					if (pathFinderState.isEmpty())
					{
						logger.trace("  Arrived at destination");
						return RouteMatch.includeAndPrune();
					}
				}
			}

			// Skips elements until one matches the route's first station. Running out of elements
			// on the way means the route does not fit this train path.
			MacroStation firstStation = route.getFirstStation();
			while (!pathFinderState.firstElement().matchesStation(firstStation))
			{
				pathFinderState = pathFinderState.removeFirstElement();
				if (pathFinderState.isEmpty())
				{
					return RouteMatch.excludeAndPrune();
				}
			}

			// The route's first line track must agree with the track of the element found at its
			// first station.
			if (!route.matchesFirstLineTrack(pathFinderState.firstElement().getTrack()))
			{
				return RouteMatch.excludeAndPrune();
			}

			// Then skips forward to the element whose destination is the route's last station
			// track, with alternates allowed per allowAlternates.
			MacroStationTrack lastStationTrack = route.getLastStationTrack();
			while (!pathFinderState.firstElement().matchesDestination(lastStationTrack, allowAlternates))
			{
				pathFinderState = pathFinderState.removeFirstElement();
				if (pathFinderState.isEmpty())
				{
					return RouteMatch.excludeAndPrune();
				}
			}

			if (!route.matchesLastLineTrack(pathFinderState.firstElement().getTrack()))
			{
				return RouteMatch.excludeAndPrune();
			}

			// The element ending at the last station track is consumed. The branch is included if
			// it was the last element, otherwise it continues with what remains.
			pathFinderState = pathFinderState.removeFirstElement();
			if (pathFinderState.isEmpty())
			{
				return RouteMatch.includeAndPrune();
			}

			return RouteMatch.excludeAndContinue(pathFinderState);
		}

	}

	/**
	 * Checks any route by walking its edges in order, comparing each edge's line track and each
	 * end station joint against the current head element.
	 */
	private class StandardRouteMatcher extends AbstractTypeBasedRouteMatcher<Route>
	{
		public StandardRouteMatcher()
		{
			super(Route.class);
		}

		@Override
		public RouteMatch doMatches(RoutePathFinderState pathFinderState, Route route)
		{
			Vertex firstVertex = route.getStartingVertex();
			Joint firstJoint = firstVertex.getJoint();
			if (firstJoint instanceof MicroStationJoint)
			{
				MicroStationJoint stationJoint = (MicroStationJoint) firstJoint;

				PathElement pathElement = pathFinderState.firstElement();
				OperationControlPoint expectedDestination = pathElement.getDestination();
				if (atDestination(stationJoint, pathElement))
				{
					logger.trace("  Passed expected OCP {}", expectedDestination.getOCPDescription());
					pathFinderState = pathFinderState.removeFirstElement();

					if (pathFinderState.isEmpty())
					{
						logger.trace("  Arrived at destination");
						return RouteMatch.includeAndPrune();
					}
				}
			}

			Iterator<DirectedRelationship<Vertex, Edge>> directedRelationshipsIterator = route.directedRelationships().iterator();
			while (directedRelationshipsIterator.hasNext())
			{
				DirectedRelationship<Vertex, Edge> directedRelationship = directedRelationshipsIterator.next();

				Edge edge = directedRelationship.relationship();
				MacroEdgeTrack actualTrack = edge.getMacroEdgeTrack();

				Vertex vertex = directedRelationship.endNode();
				Joint joint = vertex.getJoint();

				PathElement pathElement = pathFinderState.firstElement();
				OperationControlPoint expectedDestination = pathElement.getDestination();
				MacroEdgeTrack expectedTrack = pathElement.getTrack();

				// Tracks are compared only when both the edge and the element have one. A
				// different macro line track prunes the branch at once.
				if (actualTrack != null && expectedTrack != null)
				{
					if (!actualTrack.getMacroLineTrack().equals(expectedTrack.getMacroLineTrack()))
					{
						logger.trace("  Passed unexpected edge track {}, expected {}\n", actualTrack.toString(), expectedTrack.toString());
						return RouteMatch.excludeAndPrune();
					}
				}

				if (joint instanceof MicroStationJoint)
				{
					MicroStationJoint stationJoint = (MicroStationJoint) joint;

					// Joints without a station are skipped with a warning, before any comparison
					// that would dereference the missing station.
					if (stationJoint.getMacroStation() == null)
					{
						logger.warn("  Station reference joint without station: {}", stationJoint);
						continue;
					}

					// Reaching the head element's destination consumes it, and the rest of the
					// route's edges are then checked against the next element.
					if (atDestination(stationJoint, pathElement))
					{
						logger.trace("  Passed expected OCP {}\n", expectedDestination.getOCPDescription());
						pathFinderState = pathFinderState.removeFirstElement();

						if (pathFinderState.isEmpty())
						{
							logger.trace("  Arrived at destination\n");

							// Without follow-on elements the branch ends here. Otherwise the rest
							// of this route's station joints are checked against those follow-on
							// elements.
							Deque<PathElement> nextPathElements = pathFinderState.getNextPathElements();
							if (nextPathElements == null)
							{
								return RouteMatch.includeAndPrune();
							}

							// Starts as the element just reached, so joints still at its
							// destination's station are skipped.
							PathElement nextPathElement = pathElement;
							while (directedRelationshipsIterator.hasNext())
							{
								Joint jointAfterDestination = directedRelationshipsIterator.next().endNode().getJoint();
								if (jointAfterDestination instanceof MicroStationJoint)
								{
									MicroStationJoint microStationJointAfterDestination = (MicroStationJoint) jointAfterDestination;
									OperationControlPoint ocpAfterDestination = microStationJointAfterDestination.getOperationControlPoint();
									if (ocpAfterDestination.getMacroStation().equals(nextPathElement.getDestination().getMacroStation()))
									{
										continue; // allow next destination to be not reached directly after
									}

									// Takes the next follow-on element. The joint is accepted if
									// it is that element's destination, if its station is the
									// destination station by reference, or if the joint is that
									// destination's macro station itself.
									if (!nextPathElements.isEmpty())
									{
										nextPathElement = nextPathElements.removeFirst();
										if (nextPathElement.matchesDestination(ocpAfterDestination, allowAlternates)
											|| (ocpAfterDestination.getMacroStation() == nextPathElement.getDestinationStation())
											|| (ocpAfterDestination instanceof MacroStation
												&& ocpAfterDestination.equals(nextPathElement.getDestination().getMacroStation())))
										{
											continue;
										}
									}
									else
									{
										// Once the follow-on elements are used up, joints at
										// stations without interlocking are passed over.
										if (!ocpAfterDestination.getMacroStation().hasInterlocking())
										{
											// ignore places like level crossings
											continue;
										}
									}
									// Any other station joint after the destination prunes the
									// branch.
									logger.trace("  Unexpected StationTrack joint passed along route " + route + " after destination was reached.");
									return RouteMatch.excludeAndPrune();
								}
							}
							return RouteMatch.includeAndPrune();
						}

						continue;
					}
					
					// A joint that is not the destination prunes the branch if its station is
					// neither the current station nor the expected destination's station, unless
					// it is the route's starting vertex. Joints at the current or destination
					// station are only logged, and the walk continues.
					if (!stationJoint.getMacroStation().equals(pathFinderState.getCurrentMacroStation())
						&& !stationJoint.getMacroStation().equals(expectedDestination.getMacroStation()))
					{
						if (!vertex.equals(route.getStartingVertex())
							&& !stationJoint.getMacroStation().equals(expectedDestination.getMacroStation()))
						{
							logger.trace("  Passed unexpected OCP {}\n", stationJoint.getMacroStation().getName());
							return RouteMatch.excludeAndPrune();
						}
						else
						{
							continue;
						}
					}
					else
					{
						logger.trace("  Passed unexpected OCP of the correct station {}\n", stationJoint.getMacroStation().getName());
					}
					
				}
			}

			// The whole route was passed without consuming the last element, so the traversal
			// continues from its end with the updated state.
			return RouteMatch.excludeAndContinue(pathFinderState);
		}

	}

	/**
	 * At stations with interlocking, narrows the allowed routes to the entry or exit route
	 * specifications of the train path entry at that station, then applies the standard edge walk.
	 */
	private final class StationRouteMatcher extends StandardRouteMatcher
	{
		private StationRouteMatcher()
		{
		}

		@Override
		public RouteMatch doMatches(RoutePathFinderState pathFinderState, Route route)
		{
			// If the start vertex has no station, or its station type has no interlocking, the
			// route goes straight to the standard check.
			MacroStation station = route.getStartingVertex().getMacroStation();
			if (station != null && station.getStationType().hasInterlocking())
			{
				// check first if the first remaining element is to or from this station 
				PathElement nextPathElement = pathFinderState.firstElement();
				if (nextPathElement instanceof MacroTrainPathEdge)
				{
					MacroTrainPathEdge pathEdge = (MacroTrainPathEdge) nextPathElement;
					MacroTrainPathEntry originEntry = pathEdge.getOriginEntry();
					// If the head edge leaves this station, its exit routes apply; if it arrives
					// here, its entry routes apply.
					if (originEntry.matchesStation(station))
					{
						return calculateMatch(originEntry.getExitRoutes(), pathFinderState, route);
					}
					MacroTrainPathEntry destinationEntry = pathEdge.getDestinationEntry();
					if (destinationEntry.matchesStation(station))
					{
						return calculateMatch(destinationEntry.getEntryRoutes(), pathFinderState, route);
					}
				}

				// then check the ones that follow
				for (PathElement otherPathElement : pathFinderState.otherElements())
				{
					if (otherPathElement instanceof MacroTrainPathEdge)
					{
						MacroTrainPathEdge pathEdge = (MacroTrainPathEdge) otherPathElement;
						MacroTrainPathEntry destinationEntry = pathEdge.getDestinationEntry();
						if (destinationEntry.matchesStation(station))
						{
							return calculateMatch(destinationEntry.getEntryRoutes(), pathFinderState, route);
						}
						else if (destinationEntry.isAtStation())
						{
							return super.doMatches(pathFinderState, route);
						}
					}
				}
			}

			// no route restrictions found for this station
			return super.doMatches(pathFinderState, route);
		}

		/**
		 * Specifications count only if at least one applies to the starting signal's name. Then
		 * the route passes if any test accepts it, and is pruned if every test rejects it. If none
		 * applies, the route gets only the standard check.
		 */
		protected RouteMatch calculateMatch(Collection<MicroRouteSpecification> specs, RoutePathFinderState pathFinderState, Route route)
		{
			String startingSignal = route.getStartNode().getName();
			String targetSignal = route.getEndNode().getName();
			String routeName = route.getName();

			if (specs.stream().anyMatch(s -> s.appliesTo(startingSignal)))
			{
				// at least one specification applies to this route, check whether it is allowed or forbidden
				if (specs.stream().anyMatch(s -> s.test(startingSignal, targetSignal, routeName)))
				{
					// at least one preference says this route is allowed, and continue checking
					return super.doMatches(pathFinderState, route);
				}
				else
				{
					// all preferences denied the use of this route
					return RouteMatch.excludeAndPrune();
				}
			}
			else
			{
				// no restrictions on routes from this signal, and continue checking
				return super.doMatches(pathFinderState, route);
			}
		}
		
	}
}
