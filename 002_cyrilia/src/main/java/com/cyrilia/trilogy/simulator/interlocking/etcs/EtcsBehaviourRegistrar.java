/*
 * Gives each spawned train an ETCS Level 2 behaviour that keeps enough routes reserved ahead for
 * the train to brake. The registrar listens for spawns and creates an EtcsBehaviour for each one.
 * That behaviour hooks into advance steps, passes of route signals and gradient-change points, and
 * route allocations. When a route allocated to the train becomes LOCKED for it, the route's length
 * is added to reservedLength, and for ETCS L2 routes its gradient changes are stored. On each
 * advance inside an ETCS route, the distance reserved ahead is compared with the braking distance
 * plus margins. If it falls short, more routes are requested from the target signal's
 * interlocking. All distances count from firstRouteAbsoluteDistance, which is set at the first
 * route starting signal the train passes.
 */
package com.cyrilia.trilogy.simulator.interlocking.etcs;

import com.google.common.base.Verify;
import com.cyrilia.trilogy.Train;
import com.cyrilia.trilogy.regulations.braking.BrakingSystem;
import com.cyrilia.trilogy.regulations.signalling.systems.ETCSL2SignallingSystem;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistry;
import com.cyrilia.trilogy.simulator.SimTrainEventsListenerRegistrar;
import com.cyrilia.trilogy.simulator.interlocking.IncrementalReservationEvaluator;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.RouteAllocationListener;
import com.cyrilia.trilogy.simulator.train.RouteAllocationListenerRegistry;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.SimTrainBehaviour;
import com.cyrilia.trilogy.simulator.train.Step;
import com.cyrilia.trilogy.simulator.train.dynamics.SimTrainset;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainFootprint;
import com.cyrilia.trilogy.simulator.train.footprint.interlocking.RoutePointsOfInterestProvider;
import com.cyrilia.trilogy.simulator.train.footprint.interlocking.RoutePointsOfInterestProviderFactory;
import com.cyrilia.trilogy.simulator.train.footprint.interlocking.RouteSignalPointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.ETCSGradientChangePointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.PointsOfInterest;

import java.util.NavigableMap;
import java.util.TreeMap;

import org.openide.util.Lookup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers ETCS related train behaviour & listeners to events covering ETCS usage scenarios
 */
public class EtcsBehaviourRegistrar implements SimTrainEventsListenerRegistrar, SimTrain.SimTrainEventListener {

    @Override
    public void registerListeners(Train train, SimEventsListenerRegistry trainListenerRegistry, SimEventsListenerRegistry globalListenerRegistry, Lookup context) {
        // Registers only on the train's own registry, so spawned is called for this train.
        trainListenerRegistry.register(this);
    }

    @Override
    public void spawned(SimTrain self, double time) {
        // The behaviour's constructor wires all of its callbacks, so the behaviour is active from
        // this point.
        final EtcsBehaviour etcsBehaviour = new EtcsBehaviour(self);
        self.addEventListener(etcsBehaviour);
    }

    public static class EtcsBehaviour implements RouteAllocationListener, SimTrain.SimTrainEventListener {
        /**
         * Reaction-time margin: the final speed times these seconds is added to the braking
         * distance.
         */
        private static final double RESERVATION_MARGIN_SECONDS = 2.0;
        /**
         * Fixed safety margin in metres added on top of the braking distance and reaction-time
         * margin.
         */
        private static final double RESERVATION_MARGIN_METERS = 40;

        private final Logger logger = LoggerFactory.getLogger(EtcsBehaviour.class);
        private final SimTrain train;
        private SimTrainFootprint footprint;
        /**
         * Keeping one listener object lets routeDeallocated remove the same object that
         * routeAllocated added.
         */
        private final SimRoute.SimRouteStateListener routeStateChangeListner = this::routeStateChanged;

        /**
         * Total length of the routes that became LOCKED for this train, measured from
         * firstRouteAbsoluteDistance. It is reset to 0 on restart and kill.
         */
        private double reservedLength;
        /**
         * -1 until the train passes its first route starting signal; after that it is the origin
         * for reservedLength and for the gradient keys.
         */
        private double firstRouteAbsoluteDistance = -1;
        /**
         * -1 while the train is not inside an ETCS L2 route; onAdvance does nothing in that state.
         */
        private double currentEtcsRouteStartAbsoluteDistance = -1;
        /**
         * Current route that occupies the train, is not necessarily an ETCSL2 route
         */
        private SimRoute currentRoute ;

        /**
         * Current gradient at the first point of the current train footprint edge, if within an ETCS area
         */
        private double currentGradient = 0 ;

        /**
         * Gradient points ahead of current position, if in an ETCS area.
         * Mapped as <relativeDistanceFromFirstRouteAbsoluteDistance, gradient>
         */
        private final NavigableMap<Double, Double> gradients = new TreeMap<>();

        public EtcsBehaviour(SimTrain train) {
            this.train = train;
            // Looked up again on restart, because calculateRequiredReservationAhead reads the
            // braking system from the footprint's first edge.
            footprint = train.lookup(SimTrainFootprint.class);

            final SimTrainBehaviour simTrainBehaviour = train.lookup(SimTrainBehaviour.class);
            // Each advance step checks whether more reservation is needed.
            simTrainBehaviour.onAdvance(c -> c.registerCallback(this::onAdvance));
            // Route signal passes may move currentRoute and the ETCS start distance.
            simTrainBehaviour.onPass(RouteSignalPointOfInterest.class, c -> c.registerCallback(this::onRouteStartingSignalCrossed));
            // Gradient-change passes update currentGradient, which getWorstGradient uses as its
            // starting value.
            simTrainBehaviour.onPass(ETCSGradientChangePointOfInterest.class, c -> c.registerCallback(this::onGradientChange));

            RouteAllocationListenerRegistry routeAllocationListenerRegistry = train.lookup(RouteAllocationListenerRegistry.class);
            // Route allocations attach the state listener, which is how locked routes reach
            // routeStateChanged.
            routeAllocationListenerRegistry.addRouteAllocationListener(this);
        }

        @Override
        public void restarted(SimTrain self, double time) {
            footprint = train.lookup(SimTrainFootprint.class);
            // Clears the distance bookkeeping, so the next route starting signal sets a new
            // origin.
            reservedLength = 0;
            firstRouteAbsoluteDistance = -1;
            currentEtcsRouteStartAbsoluteDistance = -1;
            gradients.clear();
        }

        @Override
        public void killed(SimTrain self, double time) {
            reservedLength = 0;
            firstRouteAbsoluteDistance = -1;
            currentEtcsRouteStartAbsoluteDistance = -1;
            gradients.clear();
        }

        @Override
        public void routeAllocated(double time, SimRoute route, SimTrain train) {
            route.addStateListener(routeStateChangeListner);
        }

        @Override
        public void routeDeallocated(double time, SimRoute route, SimTrain train) {
            route.removeStateListener(routeStateChangeListner);
        }

        void routeStateChanged(SimRoute route, double time, SimRoute.State oldState, SimRoute.State newState, SimTrain train) {
            // Counts only the transition into LOCKED, and only for this train, so a route is not
            // added twice.
            if (newState == SimRoute.State.LOCKED && oldState != SimRoute.State.LOCKED && train == this.train) {
                final double routeLength = route.getLength();
                logger.debug("{}: route {} reserved to train {}, extending reserved length from {} to {} meters", time, route, train, reservedLength, reservedLength + routeLength);

                if (ETCSL2SignallingSystem.isInstance(route.getSignallingSystem())) {
                    final RoutePointsOfInterestProviderFactory routePoiProviderFactory = train.lookup(RoutePointsOfInterestProviderFactory.class);
                    final RoutePointsOfInterestProvider routePoiProvider = routePoiProviderFactory.createProviderFor(route);
                    // reservedLength is read before it grows by this route, so it gives the length
                    // already reserved in front of this route.
                    final PointsOfInterest poisInReservedRoute = routePoiProvider.getPointsOfInterestBetween(0, route.getLength(), train.lookup(SimTrainset.class).getLength(), reservedLength);

                    poisInReservedRoute.getPointsOfInterest(ETCSGradientChangePointOfInterest.class).forEach(this::addGradientChange);
                }

                // Added after the point-of-interest lookup so that lookup sees the length reserved
                // before this route.
                reservedLength += routeLength;
            }
        }

        void addGradientChange(ETCSGradientChangePointOfInterest poi) {
            // Keyed by partial distance; a second change at the same distance replaces the first.
            gradients.put(poi.getPartialDistance(), poi.getNewGradient());
        }

        void onAdvance(SimTrainBehaviour.AdvanceBehaviourContext ctx) {
            // Reservation ahead is only managed while the train is inside an ETCS L2 route.
            if (currentEtcsRouteStartAbsoluteDistance >= 0) {
                final double time = ctx.getScheduleBuilder().getCurrentTime();

                final double absoluteFinalDistance = ctx.getCurrentStep().getAbsoluteFinalDistance();
                // The end of the reserved span minus the train's position. Example: origin 1000,
                // reservedLength 1500 and position 2100 give 400 m ahead.
                double reservationAhead = reservedLength + firstRouteAbsoluteDistance - absoluteFinalDistance;
                final double requiredReservationAhead = calculateRequiredReservationAhead(ctx);

                // Guava Verify throws VerifyException if the train has run past its reserved span.
                Verify.verify(reservationAhead >= 0, "Negative reservation for train %s. Please check for gaps in ETCS signalled area around route %s", ctx.getTrain().toString(), currentRoute.toString());

                if (reservationAhead < requiredReservationAhead) {
                    // Distance left to the end of the current route. Example: a route starting at
                    // 1800 with length 600 and position 2100 gives 300, so a requirement of 700
                    // asks for 400 m beyond that route.
                    final double currentRouteOffset = currentEtcsRouteStartAbsoluteDistance + currentRoute.getLength() - absoluteFinalDistance;
                    final double requiredLookaheadDistance = requiredReservationAhead - currentRouteOffset;
                    logger.debug("{}: Train {} needs {} meters ahead, but only {} are currently reserved. Current route offset is {} meters, new lookahead distance is {} meters", time, train, requiredReservationAhead, reservationAhead, currentRouteOffset, requiredLookaheadDistance);

                    final SimStopSignal targetSignal = currentRoute.getTargetSignal();
                    // Combines the missing distance with the target signal's lookahead route count
                    // into a single reservation request.
                    final IncrementalReservationEvaluator routeReservationContext = IncrementalReservationEvaluator.composite(
                            IncrementalReservationEvaluator.distance(requiredLookaheadDistance),
                            IncrementalReservationEvaluator.count(targetSignal.getLookaheadRoutes())
                    );
                    // Any route this locks for the train comes back through routeStateChanged and
                    // increases reservedLength.
                    targetSignal.getInterlocking().reserveRoute(ctx.getScheduleBuilder().getCurrentTime(), train, targetSignal, currentRoute, routeReservationContext);
                }
            }
        }

        private double calculateRequiredReservationAhead(SimTrainBehaviour.AdvanceBehaviourContext ctx) {
            final Step currentStep = ctx.getCurrentStep();
            final double absoluteFinalDistance = ctx.getCurrentStep().getAbsoluteFinalDistance();
            final double finalSpeed = currentStep.getFinalSpeed();

            // TODO should be configured?
            double brakingPerformance = 0.8 ;
            final double gradient = getWorstGradient(absoluteFinalDistance);

            final SimTrainset trainset = train.lookup(SimTrainset.class);
            // Uses the braking system of the first edge of the footprint for this trainset's
            // capabilities.
            BrakingSystem brakingSystem = footprint.firstEdge().getBrakingSystem(trainset.getCapabilities());

            // Braking distance plus speed times 2 s plus 40 m. Example: with a 500 m braking
            // distance at 20 m/s the result is 500 + 40 + 40 = 580 m.
            return trainset.getEstimatedBrakingDistance(finalSpeed, brakingPerformance, gradient, brakingSystem) + finalSpeed * RESERVATION_MARGIN_SECONDS + RESERVATION_MARGIN_METERS;
        }

        double getWorstGradient(double fromAbsoluteDistance) {
            // Gradient keys are relative to firstRouteAbsoluteDistance, so the position is shifted
            // into that scale. Every change from here to the end of the map is included.
            final NavigableMap<Double,Double> subMap = gradients.subMap(fromAbsoluteDistance - firstRouteAbsoluteDistance, true, Double.POSITIVE_INFINITY, true);
            // Starts from the current gradient and keeps the smallest value. Example: a current
            // gradient of 2 with changes of -5 and 3 ahead gives -5.
            double worstGradient = currentGradient ;
            for (Double gradient : subMap.values()) {
                worstGradient = Math.min(worstGradient, gradient) ;
            }

            return worstGradient ;
        }

        void onGradientChange(SimTrainBehaviour.PassBehaviourContext<ETCSGradientChangePointOfInterest> ctx ) {
            // The gradient in force from this point onward.
            this.currentGradient = ctx.getPointOfInterest().getNewGradient() ;
        }

        void onRouteStartingSignalCrossed(SimTrainBehaviour.PassBehaviourContext<RouteSignalPointOfInterest> ctx) {
            final RouteSignalPointOfInterest poi = ctx.getPointOfInterest();
            // A route signal point can belong to a signal other than the route's starting signal,
            // and such passes are ignored.
            if (poi.getSignal() == poi.getRoute().getStartingSignal()) {
                currentRoute = poi.getRoute();
                if (firstRouteAbsoluteDistance< 0) {
                    // Set only once after spawn or restart, so all later distances share this
                    // origin.
                    firstRouteAbsoluteDistance = ctx.getAbsoluteDistance() ;
                }

                if (ETCSL2SignallingSystem.isInstance(currentRoute.getSignallingSystem())) {
                    // Marks where the current ETCS route begins; onAdvance uses it to find the
                    // distance left in the route.
                    currentEtcsRouteStartAbsoluteDistance = ctx.getAbsoluteDistance();
                } else if (currentEtcsRouteStartAbsoluteDistance >=0) {
                    logger.debug("{}: Train {} entered a non ETCS L2 route, resetting reserved length", ctx.getAbsoluteTime(), train);
                    // Leaving ETCS coverage turns off reservation in onAdvance until the next ETCS
                    // route starts.
                    currentEtcsRouteStartAbsoluteDistance = -1;
                }
            }
        }
    }
}
