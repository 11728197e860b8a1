/*
 * Decides how far ahead reservation has gone, using immutable evaluators that absorb routes one at
 * a time. Each append returns a new evaluator reflecting the added route and leaves the old one
 * unchanged, so a caller can keep appending until isSatisfied is true. Distance and count
 * evaluators subtract from a remaining budget, the controlled-signal evaluator looks only at the
 * latest route's starting signal, and the aspect evaluator checks whether the signals behind the
 * current target show a good enough aspect. The composite variant needs both of its parts
 * satisfied.
 */
package com.cyrilia.trilogy.simulator.interlocking;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.regulations.signalling.SignalAspect;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimSignal;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.FirstEdgeProvider;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.dynamics.SimTrainset;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;
import com.cyrilia.trilogy.simulator.train.journal.SimTrainJournal;

import java.util.ArrayDeque;
import java.util.Deque;

public abstract class IncrementalReservationEvaluator {
  abstract boolean isSatisfied();

  abstract IncrementalReservationEvaluator append(SimRoute route);

  public static IncrementalReservationEvaluator distance(double distance) {
    return new DistanceEvaluator(distance);
  }

  public static IncrementalReservationEvaluator count(int count) {
    return new CountEvaluator(count);
  }

  public static IncrementalReservationEvaluator aspect(SimTrain train,
                                                       SimTrainset trainset,
                                                       SimSignal nextSignal,
                                                       SimRoute currentRoute) {
    return new AspectEvaluator(train, trainset, nextSignal, currentRoute);
  }

  public static IncrementalReservationEvaluator controlledSignal() {
    return new ControlledSignalEvaluator();
  }

  public static IncrementalReservationEvaluator composite(IncrementalReservationEvaluator first,
                                                          IncrementalReservationEvaluator second) {
    return new CompositeEvaluator(first, second);
  }

  private static class DistanceEvaluator extends IncrementalReservationEvaluator {
    private final double remainingDistance;

    public DistanceEvaluator(double remainingDistance) {
      this.remainingDistance = remainingDistance;
    }

    @Override
    public boolean isSatisfied() {
      return remainingDistance <= 0.0;
    }

    @Override
    public IncrementalReservationEvaluator append(SimRoute route) {
      // Example: distance(1000) plus a 600 m route leaves 400 (unsatisfied); a further 500 m route
      // leaves -100, which is satisfied.
      return new DistanceEvaluator(remainingDistance - route.getLength());
    }

    @Override
    public String toString() {
      return String.format("%.1f meters remaining", remainingDistance);
    }
  }

  /**
   * Starts unsatisfied; after each append it reflects only whether the most recently appended
   * route starts at a controlled signal, so an earlier result can be undone by a later route.
   */
  private static final class ControlledSignalEvaluator extends IncrementalReservationEvaluator {
    private final boolean satisfied;

    public ControlledSignalEvaluator() {
      satisfied = false;
    }

    public ControlledSignalEvaluator(boolean satisfied) {
      this.satisfied = satisfied;
    }

    @Override
    boolean isSatisfied() {
      return satisfied;
    }

    @Override
    IncrementalReservationEvaluator append(SimRoute route) {
      return new ControlledSignalEvaluator(route.getStartingSignal().getSignalFunction().isControlledSignal());
    }
  }

  private static class CountEvaluator extends IncrementalReservationEvaluator {
    private final int lookaheadRoutes;

    public CountEvaluator(int lookaheadRoutes) {
      this.lookaheadRoutes = lookaheadRoutes;
    }

    @Override
    public boolean isSatisfied() {
      return lookaheadRoutes <= 0;
    }

    @Override
    public IncrementalReservationEvaluator append(SimRoute route) {
      // Subtracts the route's signalling sections, not one per route; for example, count(2) plus a
      // three-section route gives -1 and is satisfied.
      return new CountEvaluator(lookaheadRoutes - route.getSignallingSections());
    }

    @Override
    public String toString() {
      return String.format("%d routes remaining", lookaheadRoutes);
    }
  }

  private static class AspectEvaluator extends IncrementalReservationEvaluator {
    private final SimTrain train;
    private final SimTrainset trainset;
    /**
     * Signals are added with addFirst while walking forward, so the front of the deque is the
     * signal nearest the target and iteration runs back toward the train.
     */
    private final Deque<AspectEvaluatorSignalData> signals = new ArrayDeque<>();
    private final SimStopSignal targetSignal;
    private final double requiredSpeed;

    public AspectEvaluator(SimTrain train,
                           SimTrainset trainset,
                           SimStopSignal targetSignal) {
      this.train = train;
      this.trainset = trainset;
      this.targetSignal = targetSignal;
      this.requiredSpeed = calculateRequiredSpeed();
    }

    public AspectEvaluator(SimTrain train,
                           SimTrainset trainset,
                           SimSignal nextSignal,
                           SimRoute currentRoute) {
      this.train = train;
      this.trainset = trainset;

      // Only train and trainset are needed here, so the speed can be computed before targetSignal
      // is set.
      this.requiredSpeed = calculateRequiredSpeed();
      if (currentRoute == null) {
        if (!(nextSignal instanceof SimStopSignal))
          throw new IllegalArgumentException("No current route, and nextSignal is not a main signal");
        targetSignal = (SimStopSignal) nextSignal;
      } else {
        targetSignal = currentRoute.getTargetSignal();
        if (nextSignal != currentRoute.getTargetSignal()) {
          // Collects every signal from nextSignal up to, but not including, the current route's
          // target, each paired with the current route.
          while (nextSignal != currentRoute.getTargetSignal()) {
            signals.addFirst(new AspectEvaluatorSignalData(nextSignal, currentRoute));
            nextSignal = currentRoute.getNextSignal(nextSignal);
          }
        }
      }
    }

    public AspectEvaluator(AspectEvaluator copyFrom, SimRoute newRoute) {
      // The new route must start at the current target signal, so the chain of signals stays
      // unbroken.
      Preconditions.checkArgument(copyFrom.targetSignal == newRoute.getStartingSignal());
      this.train = copyFrom.train;
      this.trainset = copyFrom.trainset;
      this.requiredSpeed = copyFrom.requiredSpeed;
      signals.addAll(copyFrom.signals);
      SimSignal lastSignal = copyFrom.targetSignal;
      this.targetSignal = newRoute.getTargetSignal();
      // Extends the chain through the new route's signals; the old target becomes the
      // nearest-to-target entry before the new target.
      while (lastSignal != targetSignal) {
        signals.addFirst(new AspectEvaluatorSignalData(lastSignal, newRoute));
        lastSignal = newRoute.getNextSignal(lastSignal);
      }
    }

    @Override
    public boolean isSatisfied() {
      // The aspect is propagated backward from the target's stop aspect, each signal's aspect
      // derived from the one ahead of it on its outgoing route.
      SignalAspect aspect = targetSignal.getStopAspect();
      for (AspectEvaluatorSignalData signalData : signals) {
        SimSignal signal = signalData.getSignal();
        SimRoute outgoingRoute = signalData.getOutgoingRoute();
        aspect = outgoingRoute.calculateProceedSignalAspect(signal.getSignallingSignal(), aspect);
        SignalAspect bestRouteAspect = outgoingRoute.getBestAspect();
        // Satisfied once any signal shows an aspect at least as good as its route's best aspect;
        // otherwise its speed decides: infinite or above requiredSpeed is satisfied, zero skips to
        // the next signal.
        if (!aspect.equals(bestRouteAspect) && !bestRouteAspect.equals(aspect) && !bestRouteAspect.isMoreRestrictive(aspect)) {
          double maxSpeed = outgoingRoute.getMaxSpeed(aspect, train);
          if (Double.isInfinite(maxSpeed))
            return true;
          if (maxSpeed == 0.0)
            continue;
          if (maxSpeed > requiredSpeed)
            return true;
        } else
          return true;
      }
      // No signal in the chain met a condition, including the case of an empty chain.
      return false;
    }

    /**
     * Takes the lowest of the trainset maximum, the first edge's train and track limits, the
     * planned speed when the previous entry's delay is below 5, and that entry's maximum speed.
     * Example: 44, 40, 33, planned 25 with delay 3 gives 25.
     */
    private double calculateRequiredSpeed() {
      double speed = trainset.getMaximumSpeed(); //Maximum speed of trainset
      SimTrainPathEdge firstEdge = train.lookup(FirstEdgeProvider.class).firstEdge();

      speed = Math.min(speed, firstEdge.getMaxTrainSpeed());
      speed = Math.min(speed, firstEdge.getMaxTrackSpeed());

      MacroTrainActualPathEntry previousEntry = train.lookup(SimTrainJournal.class).getPreviousEntry();
      if (previousEntry != null && previousEntry.isPlannedSpeedAvailable() && previousEntry.getDelay().intValue() < 5)
        speed = Math.min(speed, previousEntry.getPlannedSpeed());

      if (previousEntry != null && previousEntry.isMaximumSpeedAvailable())
        speed = Math.min(speed, previousEntry.getMaximumSpeed());
      return speed;
    }

    @Override
    public IncrementalReservationEvaluator append(SimRoute route) {
      return new AspectEvaluator(this, route);
    }

    @Override
    public String toString() {
      // Reports the trainset maximum, not the requiredSpeed used for the check.
      return String.format("Up to %f m/s", trainset.getMaximumSpeed());
    }
  }

  private static final class AspectEvaluatorSignalData {
    private final SimSignal signal;
    private final SimRoute outgoingRoute;

    private AspectEvaluatorSignalData(SimSignal signal, SimRoute outgoingRoute) {
      this.signal = signal;
      this.outgoingRoute = outgoingRoute;
    }

    public SimSignal getSignal() {
      return signal;
    }

    public SimRoute getOutgoingRoute() {
      return outgoingRoute;
    }

    @Override
    public String toString() {
      return String.format("%s/%s", signal, outgoingRoute);
    }
  }

  private static class CompositeEvaluator extends IncrementalReservationEvaluator {
    private final IncrementalReservationEvaluator first;
    private final IncrementalReservationEvaluator second;

    public CompositeEvaluator(IncrementalReservationEvaluator first, IncrementalReservationEvaluator second) {
      this.first = first;
      this.second = second;
    }

    @Override
    public boolean isSatisfied() {
      // Both parts must be satisfied; append feeds the same route to each part.
      return first.isSatisfied() && second.isSatisfied();
    }

    @Override
    public IncrementalReservationEvaluator append(SimRoute route) {
      return new CompositeEvaluator(first.append(route), second.append(route));
    }

    @Override
    public String toString() {
      return String.format("%s and %s", first, second);
    }
  }
}
