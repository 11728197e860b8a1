/*
 * Simulates one interlocking route that is backed by several per-class sub-routes, one for each
 * route class of the route's signalling system that its configuration enables, and presents them
 * to callers as a single route. Before reservation, canBeReservedTo picks a class for each train
 * and keeps it as that train's pending class; reserve then makes it the current class and
 * deallocates the other classes for that train. Listeners on every class forward state changes and
 * events to this route's own listeners, and most events pass only when they come from the current
 * class. While no class is current, queries scan the classes in order and treat index 0 as the
 * preferred class. The current class is cleared again when it reports routeFreed.
 */
package com.cyrilia.trilogy.simulator.interlocking.routeclasses;

import com.google.common.base.Predicates;
import com.google.common.base.Supplier;
import com.google.common.base.Verify;
import com.google.common.collect.Iterators;
import com.google.common.collect.PeekingIterator;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.train.DispatchingHint;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.routeclass.MicroRouteClassesConfiguration;
import com.cyrilia.trilogy.micro.model.routeclass.MicroRouteWithClass;
import com.cyrilia.trilogy.micro.model.routeclass.RouteClass;
import com.cyrilia.trilogy.regulations.drivingpolicy.DrivingPolicies;
import com.cyrilia.trilogy.regulations.signalling.RouteEntryAspectType;
import com.cyrilia.trilogy.regulations.signalling.SignalAspect;
import com.cyrilia.trilogy.regulations.signalling.SignallingSignal;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.interlocking.AbstractSimRoute;
import com.cyrilia.trilogy.simulator.interlocking.SimLockingSection;
import com.cyrilia.trilogy.simulator.interlocking.SimReleaseSection;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.journal.SimTrainJournal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class ClassfulSimRoute extends AbstractSimRoute implements SimRoute {
  /**
   * Filled once by the constructor, in the order returned by RouteClass.getAvailableClasses. Index
   * 0 is treated as the preferred class, so every get(0) in this class relies on at least one
   * class being enabled.
   */
  private final List<SimRouteClass> routeClasses = new ArrayList<>();
  // pre-reservation:
  private final Map<SimTrain, SimRouteClass> pendingSimRouteClasses =
      new HashMap<>();
  // post-reservation:
  private SimRouteClass currentSimRouteClass;

  /**
   * For each enabled class, builds the sub-route through the shared entity factory and registers
   * two listeners on it: one maps class states onto this route's state, the other relays class
   * events.
   */
  public ClassfulSimRoute(MicroRoute route, SimEntityFactory factory,
      Scheduler scheduler, SimEventsSink eventsSink,
      DrivingPolicies drivingPolicies) {
    super(route, factory, scheduler, eventsSink, drivingPolicies);
    MicroRouteClassesConfiguration routeClassesConfiguration =
        route.getRouteClassesConfiguration();
    for (RouteClass routeClass : RouteClass
        .getAvailableClasses(route.getSignallingSystem())) {
      if (routeClassesConfiguration.isClassEnabled(routeClass)) {
        MicroRouteWithClass microRouteWithClass = new MicroRouteWithClass<>(
            route, routeClass);
        SimRouteClass simRouteClass = factory
            .createEntityFor(microRouteWithClass, SimRouteClass.class);
        routeClasses.add(simRouteClass);
        // Changes from the current class are mirrored directly. A class turning FREE is mirrored
        // only while no locked or reserved class is current. Example: with no current class and
        // classes A FREE and B turning CONFLICT, the loop finds A and the route reports FREE
        // rather than CONFLICT.
        simRouteClass.addStateListener(new SimRouteStateListener() {
          @Override
          public void stateChanged(SimRoute self, double time,
              State oldState, State newState, SimTrain eventTrain) {
            if (self == currentSimRouteClass) {
              changeState(time, newState, eventTrain);
            } else if (newState == State.FREE &&
                (currentSimRouteClass == null || (currentSimRouteClass
                    .getState() != State.LOCKED && currentSimRouteClass
                    .getState() != State.RESERVED))) {
              changeState(time, newState, eventTrain);
            } else if (currentSimRouteClass == null &&
                newState == State.CONFLICT) {
              // Any other class that is still FREE keeps the whole route reported as FREE, and its
              // event train is dropped.
              for (SimRouteClass routeClass : routeClasses) {
                if (routeClass.getState() == State.FREE) {
                  changeState(time, State.FREE, null);
                  return;
                }
              }
              changeState(time, State.CONFLICT, eventTrain);
            } else if (newState == State.CONFLICT) {
              // a non-current class is in conflict: report the route as available
              eventListenerSupport.getProxy()
                  .routeAvailable(ClassfulSimRoute.this, time, null);
            }
          }
        });
        // routeAvailable is relayed from every class, so an idle class can still announce
        // availability. The other events are relayed only from the current class, so sub-routes
        // that are not in use stay silent.
        simRouteClass.addEventListener(new SimRouteEventListener() {
          @Override
          public void routeAvailable(SimRoute self, double time,
              SimTrain eventTrain) {
            eventListenerSupport.getProxy()
                .routeAvailable(ClassfulSimRoute.this, time, eventTrain);
          }

          @Override
          public void routeOccupied(SimRoute self, double time,
              SimTrain eventTrain) {
            if (getCurrentClass() == self) {
              eventListenerSupport.getProxy()
                  .routeOccupied(ClassfulSimRoute.this, time, eventTrain);
            }
          }

          @Override
          public void firstReleaseGroupFreed(SimRoute self,
              SimReleaseSection releaseSection, double time,
              SimTrain eventTrain) {
            if (getCurrentClass() == self) {
              eventListenerSupport.getProxy()
                  .firstReleaseGroupFreed(ClassfulSimRoute.this,
                      releaseSection, time, eventTrain);
            }
          }

          @Override
          public void lastReleaseGroupOccupied(SimRoute self,
              SimReleaseSection releaseSection, double time,
              SimTrain eventTrain) {
            if (getCurrentClass() == self) {
              eventListenerSupport.getProxy()
                  .lastReleaseGroupOccupied(ClassfulSimRoute.this,
                      releaseSection, time, eventTrain);
            }
          }

          @Override
          public void routeFreed(SimRoute self, double time,
              SimTrain eventTrain) {
            if (getCurrentClass() == self) {
              eventListenerSupport.getProxy()
                  .routeFreed(ClassfulSimRoute.this, time, eventTrain);
              // Cleared only after the relay, so listeners still see this class as current while
              // they handle routeFreed. Afterwards the queries go back to scanning all classes.
              currentSimRouteClass = null;
            }
          }

          @Override
          public void trainStopped(SimRoute self, double time,
              SimTrain eventTrain) {
            if (getCurrentClass() == self) {
              eventListenerSupport.getProxy()
                  .trainStopped(ClassfulSimRoute.this, time, eventTrain);
            }
          }

          @Override
          public void trainStoppedAtTargetSignal(SimRoute self, double time,
              SimTrain eventTrain) {
            if (getCurrentClass() == self) {
              eventListenerSupport.getProxy()
                  .trainStoppedAtTargetSignal(ClassfulSimRoute.this, time,
                      eventTrain);
            }
          }
        });
      }
    }
  }

  @Override
  public void initialize() {
    // The initial state comes from the current class, else from the first FREE class, else from
    // class 0.
    setInitialState(scheduler.getCurrentEventTime(),
        applyToCurrentRoute(r -> r.getState(), r -> r.getState() == State.FREE));
  }

  @Override
  public String getExtendedState() {
    // A suffix with the class display name is added only when the chosen class is not index 0. For
    // example, a state s of a second class becomes "s (name)".
    return applyToCurrentRoute(r -> r.getExtendedState(),
        r -> r.getState() == State.FREE, (r, s) -> String
            .format("%s (%s)", s, r.getRouteClass().getDisplayName()));
  }

  @Override
  public String getExtendedState(SimTrain askingTrain) {
    // When no class is current and none is FREE, the preferred class's state for this train is
    // returned, without the class suffix.
    return applyToCurrentRoute(r -> r.getExtendedState(askingTrain),
        r -> r.getState() == State.FREE,
        (r, s) -> String.format("%s (%s)", s, r.getRouteClass().getDisplayName()),
        () -> getPreferredClass().getExtendedState(askingTrain));
  }

  @Override
  public boolean isReservedTo(SimTrain train) {
    // With no current class, the result is true as soon as any class reports the train as
    // reserved.
    return testCurrentRoute(r -> r.isReservedTo(train));
  }

  @Override
  public boolean isLockedBy(SimTrain train) {
    return testCurrentRoute(r -> r.isLockedBy(train));
  }

  @Override
  public void routeAllocated(double time, SimRoute previousRoute,
      SimTrain train) {
    // The previous route must end at this route's starting signal; otherwise Verify throws a
    // VerifyException before any class is touched.
    Verify.verify(previousRoute == null ||
        previousRoute.getTargetSignal() == getStartingSignal());
    for (SimRouteClass routeClass : routeClasses) {
      routeClass.routeAllocated(time, previousRoute, train);
    }
  }

  @Override
  public void routeDeallocated(double time, SimRoute previousRoute,
      SimTrain train) {
    Verify.verify(previousRoute == null ||
        previousRoute.getTargetSignal() == getStartingSignal());
    for (SimRouteClass routeClass : routeClasses) {
      routeClass.routeDeallocated(time, previousRoute, train);
    }
    // Any class picked earlier for this train is forgotten, so the next canBeReservedTo search
    // starts afresh.
    pendingSimRouteClasses.remove(train);
  }

  /**
   * Returns null when the starting signal belongs to no station or the train's journal has no
   * pending entry there. A null result makes anyRouteClass try all classes in list order.
   */
  private Set<DispatchingHint> getDispatchingHints(SimTrain train) {
    MacroStation station = getStartingSignal().getStation();
    if (station != null) {
      MacroTrainActualPathEntry entryAtStation = train
          .lookup(SimTrainJournal.class).getPendingEntryAt(station);
      if (entryAtStation != null) {
        return entryAtStation.getDispatchingHints();
      }
    }
    return null;
  }

  @Override
  public boolean canBeReservedTo(double time, SimTrain train,
      SimRoute previousRoute, PeekingIterator<SimRoute> nextRoutes) {
    // The pending class is checked again first, so a choice made earlier stays fixed while it
    // still fits. If it no longer fits, it is dropped and the full search runs.
    if (pendingSimRouteClasses.containsKey(train)) {
      // if already available for this train, don't consider other routes
      if (pendingSimRouteClasses.get(train)
          .canBeReservedTo(time, train, previousRoute, nextRoutes)) {
        return true;
      } else {
        pendingSimRouteClasses.remove(train);
      }
    }
    Set<DispatchingHint> dispatchingHints = getDispatchingHints(train);
    // Each candidate's check can consume nextRoutes, so the wrapper is rewound before every
    // candidate and each class sees the sequence from its start.
    RewindableIterator<SimRoute> rewindableIterator = new RewindableIterator<>(
        nextRoutes);
    return anyRouteClass(dispatchingHints, (r) -> {
      // reset next routes
      rewindableIterator.rewind();
      return r.canBeReservedTo(time, train, previousRoute,
          Iterators.peekingIterator(rewindableIterator));
    }, (r) -> pendingSimRouteClasses.put(train, r));
  }

  @Override
  public boolean canBeAssignedTo(SimTrain train) {
    // Always false: trains are assigned only through a class chosen as pending by canBeReservedTo.
    return false;
  }

  @Override
  public boolean isInConflictWithIncompatibleRoutes() {
    throw new UnsupportedOperationException();
  }

  @Override
  public void assign(double time, SimTrain assignee) {
    // Delegates only to the pending class picked by canBeReservedTo. Any train without one gets an
    // UnsupportedOperationException.
    if (pendingSimRouteClasses.containsKey(assignee)) {
      pendingSimRouteClasses.get(assignee).assign(time, assignee);
    } else {
      throw new UnsupportedOperationException();
    }
  }

  private boolean testCurrentRoute(Predicate<SimRouteClass> predicate) {
    return testCurrentRoute(null, predicate, VOID_CONSUMER);
  }

  private boolean testCurrentRoute(Set<DispatchingHint> dispatchingHints,
      Predicate<SimRouteClass> predicate) {
    return testCurrentRoute(dispatchingHints, predicate, VOID_CONSUMER);
  }

  private boolean testCurrentRoute(Predicate<SimRouteClass> predicate,
      Consumer<SimRouteClass> selectedRouteConsumer) {
    return testCurrentRoute(null, predicate, selectedRouteConsumer);
  }

  /**
   * Once a class is current, only that class is tested and the consumer is never called. Otherwise
   * the hint-ordered search of anyRouteClass runs.
   */
  private boolean testCurrentRoute(Set<DispatchingHint> dispatchingHints,
      Predicate<SimRouteClass> predicate,
      Consumer<SimRouteClass> selectedRouteConsumer) {
    if (currentSimRouteClass != null) {
      return predicate.test(currentSimRouteClass);
    } else {
      return anyRouteClass(dispatchingHints, predicate,
          selectedRouteConsumer);
    }
  }

  private boolean anyRouteClass(Set<DispatchingHint> dispatchingHints,
      Predicate<SimRouteClass> predicate) {
    return anyRouteClass(dispatchingHints, predicate, VOID_CONSUMER);
  }

  /**
   * With non-empty hints, classes that are preferred for the hints are tried first, then allowed
   * ones. A class that is neither is never tested, and a class that is both may be tested twice.
   * With null or empty hints, every class is tried in list order. Only the first class that passes
   * reaches the consumer.
   */
  private boolean anyRouteClass(Set<DispatchingHint> dispatchingHints,
      Predicate<SimRouteClass> predicate,
      Consumer<SimRouteClass> selectedRouteConsumer) {
    if (dispatchingHints != null && !dispatchingHints.isEmpty()) {
      // preferred class
      for (SimRouteClass routeClass : routeClasses) {
        if (routeClass.isPreferred(dispatchingHints) &&
            predicate.test(routeClass)) {
          selectedRouteConsumer.accept(routeClass);
          return true;
        }
      }
      // allowed class
      for (SimRouteClass routeClass : routeClasses) {
        if (routeClass.isAllowed(dispatchingHints) &&
            predicate.test(routeClass)) {
          selectedRouteConsumer.accept(routeClass);
          return true;
        }
      }
    } else {
      for (SimRouteClass routeClass : routeClasses) {
        if (predicate.test(routeClass)) {
          selectedRouteConsumer.accept(routeClass);
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Chooses the current class, or else the first class that passes p. fMatching is applied only
   * when the chosen class is not index 0. If nothing matches, the supplier is used if one is
   * given, otherwise f is applied to class 0.
   */
  private <R> R applyToCurrentRoute(Function<SimRouteClass, R> f,
      Predicate<SimRouteClass> p, BiFunction<SimRouteClass, R, R> fMatching,
      Supplier<R> defaultValueSupplier) {
    if (currentSimRouteClass != null) {
      if (currentSimRouteClass == routeClasses.get(0)) {
        return f.apply(currentSimRouteClass);
      } else {
        return fMatching.apply(currentSimRouteClass, f.apply(currentSimRouteClass));
      }
    } else {
      for (SimRouteClass routeClass : routeClasses) {
        if (p.test(routeClass)) {
          if (routeClass == routeClasses.get(0)) {
            return f.apply(routeClass);
          } else {
            return fMatching.apply(routeClass, f.apply(routeClass));
          }
        }
      }
    }
    // no matches
    if (defaultValueSupplier != null) {
      return defaultValueSupplier.get();
    }
    // default to preferred
    return f.apply(routeClasses.get(0));
  }

  private <R> R applyToCurrentRoute(Function<SimRouteClass, R> f,
      Predicate<SimRouteClass> p, BiFunction<SimRouteClass, R, R> fMatching) {
    return applyToCurrentRoute(f, p, fMatching, null);
  }

  /**
   * The remaining overloads pass (r, v) -> v as fMatching, which returns f's result unchanged for
   * every class.
   */
  private <R> R applyToCurrentRoute(Function<SimRouteClass, R> f,
      Predicate<SimRouteClass> p, Supplier<R> defaultValueSupplier) {
    return applyToCurrentRoute(f, p, (r, v) -> v, defaultValueSupplier);
  }

  private <R> R applyToCurrentRoute(Function<SimRouteClass, R> f,
      Predicate<SimRouteClass> p) {
    return applyToCurrentRoute(f, p, (r, v) -> v, null);
  }

  private <R> R applyToCurrentRoute(Function<SimRouteClass, R> f) {
    return applyToCurrentRoute(f, Predicates.alwaysTrue(), (r, v) -> v,
        null);
  }

  @Override
  public void reserve(double time, SimTrain train, SimRoute previousRoute,
      PeekingIterator<SimRoute> nextRoutes) {
    // Reservation requires that canBeReservedTo has already picked a pending class for this train;
    // otherwise Verify throws.
    Verify
        .verify(pendingSimRouteClasses.containsKey(train), "Unexpected " +
            "reservation request for train %s", train);
    currentSimRouteClass = pendingSimRouteClasses.remove(train);
    currentSimRouteClass.reserve(time, train, previousRoute, nextRoutes);
    // remove other routes form pending
    for (SimRouteClass routeClass : routeClasses) {
      if (routeClass != currentSimRouteClass) {
        routeClass.routeDeallocated(time, previousRoute, train);
      }
    }
  }

  @Override
  public void nextRouteReserved(double time, SimRoute nextRoute,
      SimTrain train) {
    // The shared handling in the superclass runs first, then the current class is told. A current
    // class must exist, so this is valid only after reserve.
    super.nextRouteReserved(time, nextRoute, train);
    currentSimRouteClass.nextRouteReserved(time, nextRoute, train);
  }

  @Override
  public boolean hasNextRoute(double time) {
    return currentSimRouteClass != null &&
        currentSimRouteClass.hasNextRoute(time);
  }

  @Override
  public void occupy(double time, SimTrain train) {
    // Assumes reserve has already set a current class; occupy has no fallback when none is set.
    currentSimRouteClass.occupy(time, train);
  }

  @Override
  public void forceRelease(double time, SimTrain train,
      boolean changeState) {
    // Applied to every class, not just the current one, so allocations in idle classes are
    // released as well.
    for (SimRouteClass routeClass : routeClasses) {
      routeClass.forceRelease(time, train, changeState);
    }
  }

  @Override
  public void forceReleaseAhead(double time, SimTrain train,
      SimRoute previousRoute) {
    // The current class becomes pending again so the same class can be reserved once more after
    // the forced release; nothing is stored if none is current.
    if (getCurrentClass() != null) {
      pendingSimRouteClasses.put(train, getCurrentClass());
    }
    for (SimRouteClass routeClass : routeClasses) {
      routeClass.forceReleaseAhead(time, train, previousRoute);
    }
  }

  @Override
  public void forceReleaseOverlap(double time, SimTrain train) {
    // Like occupy, this relies on a current class being set.
    currentSimRouteClass.forceReleaseOverlap(time, train);
  }

  @Override
  public void trainStopped(double time, SimTrain train) {
    if (currentSimRouteClass != null) {
      currentSimRouteClass.trainStopped(time, train);
    }
  }

  @Override
  public void trainStoppedAtTargetSignal(double time, SimTrain train) {
    if (currentSimRouteClass != null) {
      currentSimRouteClass.trainStoppedAtTargetSignal(time, train);
    }
  }

  @Override
  public Stream<SimLockingSection> getReservedLockingSections(
      SimTrain train) {
    // Joins the sections that each class has reserved for the train, whether or not that class is
    // current.
    return routeClasses.stream()
        .flatMap((r) -> r.getReservedLockingSections(train));
  }

  @Override
  public SignalAspect calculateSignalAspect(SignallingSignal signal,
      SignalAspect nextSignalAspect) {
    if (currentSimRouteClass != null) {
      return currentSimRouteClass.calculateSignalAspect(signal,
          nextSignalAspect);
    } else {
      // With no class current, the aspect comes straight from the signalling system for this route
      // as a PROCEED entry.
      return getSignallingSystem().getSignalAspect(signal,
          this.getSignallingRoute(),
          RouteEntryAspectType.PROCEED, nextSignalAspect);
    }
  }

  @Override
  public SignalAspect calculateProceedSignalAspect(
      SignallingSignal signal, SignalAspect nextSignalAspect) {
    // These aspect queries delegate to the current class without a fallback, so they assume a
    // reservation is in place.
    return currentSimRouteClass
        .calculateProceedSignalAspect(signal, nextSignalAspect);
  }

  @Override
  public SignalAspect getBestAspect() {
    return currentSimRouteClass.getBestAspect();
  }

  @Override
  public int getReservationDepth() {
    // Uses the current class, or class 0 when none is current.
    return getCurrentOrPreferredClass().getReservationDepth();
  }

  public SimRouteClass getCurrentClass() {
    return currentSimRouteClass;
  }

  public SimRouteClass getCurrentOrPreferredClass() {
    return currentSimRouteClass == null ? routeClasses.get(0) :
        currentSimRouteClass;
  }

  public SimRouteClass getPreferredClass() {
    return routeClasses.get(0);
  }

  /**
   * Runs the continuation on the class with the given RouteClass and type. Before reservation any
   * matching class qualifies; after it, only the current class.
   */
  public <T extends SimRouteClass> void postEvent(RouteClass routeClass,
      Class<T> forClass, Consumer<T> continuation) {
    for (SimRouteClass simRouteClass : routeClasses) {
      if ((currentSimRouteClass == null ||
          currentSimRouteClass == simRouteClass) &&
          forClass.isInstance(simRouteClass)) {
        if (simRouteClass.getRouteClass() == routeClass) {
          continuation.accept(forClass.cast(simRouteClass));
        }
      }
    }
  }

  /**
   * A no-op consumer for the overloads that do not need the chosen class. It is declared raw so
   * that it fits any Consumer parameter.
   */
  private static final Consumer VOID_CONSUMER = new Consumer<Object>() {
    @Override
    public void accept(Object v) {
    }
  };
}
