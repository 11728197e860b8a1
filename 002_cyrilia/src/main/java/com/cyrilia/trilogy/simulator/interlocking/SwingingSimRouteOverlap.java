/*
 * Models a swinging overlap: one overlap backed by two or more alternative paths, any of which may
 * serve. When a train reserves it, the overlap picks the first lockable path in list order and
 * sets that path. It then locks only the locking sections and switch positions that every
 * still-lockable path shares, so the final choice stays open. It listens to its own paths. While
 * reserved, path events make it swap the current path and recompute the shared locks; while free,
 * it forwards those events to its own listeners. Release is delayed by the release time and ends
 * in forceRelease, which undoes every lock this overlap took.
 */
package com.cyrilia.trilogy.simulator.interlocking;

import com.google.common.base.Preconditions;
import com.google.common.base.Verify;
import com.cyrilia.trilogy.micro.model.MicroRouteOverlap;
import com.cyrilia.trilogy.micro.model.MicroRouteOverlapType;
import com.cyrilia.trilogy.simulator.ListenerSupport;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.infrastructure.SwitchSimVertex;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementing SimRouteOverlapListener lets the overlap receive the available and unavailable
 * events of its own paths, which it subscribes to in the constructor.
 */
public class SwingingSimRouteOverlap implements SimRouteOverlap, SimRouteOverlap.SimRouteOverlapListener {

  /**
   * The Constant logger.
   */
  private static final Logger logger = LoggerFactory.getLogger(SwingingSimRouteOverlap.class);

  /**
   * The listener support.
   */
  protected final ListenerSupport<SimRouteOverlapListener> listenerSupport = ListenerSupport
      .createListenerProxy(SimRouteOverlapListener.class);

  /**
   * The overlap paths.
   */
  protected final List<SwingingSimRouteOverlapPath> overlapPaths;

  /**
   * The micro route overlap.
   */
  protected final MicroRouteOverlap microRouteOverlap;

  /**
   * The currently locked locking sections.
   */
  protected final Set<SimLockingSection> currentlyLockedLockingSections = new LinkedHashSet<>();

  /**
   * The currently locked switches.
   */
  protected final Set<SwitchSimVertex> currentlyLockedSwitches = new LinkedHashSet<>();

  /**
   * The current overlap path.
   */
  protected SwingingSimRouteOverlapPath currentOverlapPath = null;

  /**
   * The owner.
   */
  private SimTrain owner;

  /**
   * The release time.
   */
  private final double releaseTime;

  /**
   * The scheduler.
   */
  protected final Scheduler scheduler;

  /**
   * Instantiates a new swinging sim route overlap.
   *
   * @param microRouteOverlap the micro route overlap
   * @param factory           the factory
   * @param scheduler         the scheduler
   */
  public SwingingSimRouteOverlap(MicroRouteOverlap microRouteOverlap, SimEntityFactory factory,
      Scheduler scheduler) {
    // Both checks match SwingingSimRouteOverlapFactory.isObjSupported (type SWINGING, more than
    // one path), so an object that factory accepts passes here; anything else throws
    // IllegalArgumentException.
    Preconditions.checkArgument(microRouteOverlap.getType() == MicroRouteOverlapType.SWINGING,
        "Not a swinging overlap");
    Preconditions.checkArgument(microRouteOverlap.getPaths().size() >= 2,
        "At least two paths are required for a swinging overlap");

    this.scheduler = scheduler;
    this.microRouteOverlap = microRouteOverlap;
    // intValue drops the fraction before the value is widened back to double: a release time of
    // 12.8 becomes 12.0, so a release requested at time 100 fires at 112.
    this.releaseTime = microRouteOverlap.getReleaseTime().intValue();

    // Each micro path becomes a SwingingSimRouteOverlapPath through the entity factory. The list
    // keeps the micro-model order, which decides the chosen path when several are lockable.
    overlapPaths = microRouteOverlap.getPaths().stream()
        .map(factory.createTransform(SwingingSimRouteOverlapPath.class)).collect(Collectors.toList());

    // Subscribing to every path is what feeds their availability changes into available and
    // unavailable below.
    for (var overlapPath : overlapPaths) {
      overlapPath.addSimRouteOverlapListener(this);
    }
  }

  /**
   * Returns true as soon as any path, checked in list order, could be locked for this train at
   * this time.
   */
  @Override
  public boolean canBeLocked(double time, SimTrain simTrain) {
    for (var overlapPath : overlapPaths) {
      if (overlapPath.canBeLocked(time, simTrain)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Variant without time or train: each path judges itself only by the current lock state of its
   * sections and switches.
   */
  @Override
  public boolean canBeLocked() {
    for (var overlapPath : overlapPaths) {
      if (overlapPath.canBeLocked()) {
        return true;
      }
    }
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void addSimRouteOverlapListener(SimRouteOverlapListener listener) {
    listenerSupport.addListener(listener);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void removeSimRouteOverlapListener(SimRouteOverlapListener listener) {
    listenerSupport.removeListener(listener);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onRouteReserved(double time, SimTrain train) {
    // While owner is set, path events re-pick paths and locks instead of being forwarded to
    // listeners.
    owner = train;

    // Paths must know the owner before set is called, because SwingingSimRouteOverlapPath.set
    // rejects a train that is not its owner.
    for (var overlapPath : overlapPaths) {
      overlapPath.onOverlapReserved(time, train);
    }

    var availablePaths = getAvailablePaths(time, train);

    // Throws VerifyException when no path can be locked, so reserving is valid only while
    // canBeLocked for this train holds.
    Verify.verify(!availablePaths.isEmpty(), "Route reserved even if no overlap is available");

    // The first lockable path in list order becomes current and has its switches and sections set.
    // The shared locks are then computed against it.
    currentOverlapPath = availablePaths.iterator().next();
    currentOverlapPath.set(time, train);

    // Only members shared by all available paths are locked, so a later swing to another available
    // path does not have to release them.
    lockOrUnlockMandatoryLockingSections(availablePaths, time, train);
    lockOrUnlockMandatorySwitches(availablePaths, time, train);
  }

  /**
   * Gets the available paths.
   *
   * @param time  the time
   * @param train the train
   * @return the available paths
   */
  private Collection<SwingingSimRouteOverlapPath> getAvailablePaths(double time, SimTrain train) {
    // Keeps the order of overlapPaths, so callers using iterator().next() get the earliest
    // lockable path.
    List<SwingingSimRouteOverlapPath> availablePaths = new ArrayList<>();
    for (var overlapPath : overlapPaths) {
      if (overlapPath.canBeLocked(time, train)) {
        availablePaths.add(overlapPath);
      }
    }
    return availablePaths;
  }

  /**
   * Gets the available paths.
   *
   * @return the available paths
   */
  private Collection<SwingingSimRouteOverlapPath> getAvailablePaths() {
    // Same filter using the state-only canBeLocked, used when there is no owner to check against.
    List<SwingingSimRouteOverlapPath> availablePaths = new ArrayList<>();
    for (var overlapPath : overlapPaths) {
      if (overlapPath.canBeLocked()) {
        availablePaths.add(overlapPath);
      }
    }
    return availablePaths;
  }

  /**
   * Lock or unlock mandatory locking sections.
   *
   * @param availablePaths the available paths
   * @param time           the time
   * @param train          the train
   */
  private void lockOrUnlockMandatoryLockingSections(
      Collection<SwingingSimRouteOverlapPath> availablePaths, double time, SimTrain train) {
    // Starts from the current path's sections and intersects them with every available path. For
    // example, current {A,B,C} with available paths {A,B,C} and {A,B,D} gives {A,B}.
    var lockingSectionsToLock = new LinkedHashSet<>(currentOverlapPath.lockingSections);
    for (var availablePath : availablePaths) {
      lockingSectionsToLock.retainAll(availablePath.lockingSections);
    }

    // Continuing the example with {A,E} already locked: E is unlocked, B is locked and A is left
    // untouched, so a section held throughout is never released in between.
    var lockingSectionsToUnlock = new LinkedHashSet<>(currentlyLockedLockingSections);
    lockingSectionsToUnlock.removeAll(lockingSectionsToLock);
    lockingSectionsToLock.removeAll(currentlyLockedLockingSections);

    for (var lockingSection : lockingSectionsToLock) {
      // The add and remove results keep a section from being locked or unlocked twice by this
      // overlap.
      if (currentlyLockedLockingSections.add(lockingSection)) {
        lockingSection.lock(time, train);
      }
    }

    for (var lockingSection : lockingSectionsToUnlock) {
      if (currentlyLockedLockingSections.remove(lockingSection)) {
        lockingSection.unlock(time, train);
      }
    }
  }

  /**
   * Lock or unlock mandatory switches.
   *
   * @param availablePaths the available paths
   * @param time           the time
   * @param train          the train
   */
  private void lockOrUnlockMandatorySwitches(Collection<SwingingSimRouteOverlapPath> availablePaths,
      double time, SimTrain train) {
    // Intersects switch-to-position entries, so a switch survives only when every available path
    // needs it in the same position. W1 at LEFT in one path and RIGHT in another is dropped; W2 at
    // LEFT in both is kept and locked.
    var commonSwitchesPositions = new LinkedHashSet<>(currentOverlapPath.switchPositions.entrySet());
    for (var availablePath : availablePaths) {
      commonSwitchesPositions.retainAll(availablePath.switchPositions.entrySet());
    }

    Set<SwitchSimVertex> switchesToLock = new LinkedHashSet<>();
    for (var commonSwitchPosition : commonSwitchesPositions) {
      switchesToLock.add(commonSwitchPosition.getKey());
    }
    // The lock and unlock sets are derived as for locking sections, with currentlyLockedSwitches
    // recording what this overlap holds.
    var switchesToUnlock = new LinkedHashSet<>(currentlyLockedSwitches);
    switchesToUnlock.removeAll(switchesToLock);
    switchesToLock.removeAll(currentlyLockedSwitches);

    for (var switchToLock : switchesToLock) {
      if (currentlyLockedSwitches.add(switchToLock)) {
        switchToLock.lock(time, train);
      }
    }

    for (var switchToUnlock : switchesToUnlock) {
      if (currentlyLockedSwitches.remove(switchToUnlock)) {
        switchToUnlock.unlock(time, train);
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void available(SimRouteOverlap self, double time, SimTrain train) {
    // An event attributed to the owner itself changes nothing here.
    if (owner != null && owner == train) {
      return;
    }

    // While reserved, a freed path may widen the usable set. The current path is reset, the shared
    // locks are recomputed against the path still held as current, and only then is the first
    // available path chosen and set.
    if (owner != null) {
      currentOverlapPath.reset(time, owner);
      var availablePaths = getAvailablePaths(time, owner);
      lockOrUnlockMandatoryLockingSections(availablePaths, time, owner);
      lockOrUnlockMandatorySwitches(availablePaths, time, owner);

      currentOverlapPath = availablePaths.iterator().next();
      currentOverlapPath.set(time, owner);
    } else {
      // While free, listeners hear available only if at least one path is lockable by its current
      // state.
      Collection<SwingingSimRouteOverlapPath> availablePaths = getAvailablePaths();
      if (!availablePaths.isEmpty()) {
        listenerSupport.getProxy().available(this, time, train);
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void unavailable(SimRouteOverlap self, double time, SimTrain train) {
    if (owner != null && owner == train) {
      return;
    }

    // While reserved, losing a path narrows the choice. The owner must still have at least one
    // lockable path, or a VerifyException is thrown.
    if (owner != null) {
      var availablePaths = getAvailablePaths(time, owner);
      Verify.verify(!availablePaths.isEmpty(),
          "No overlap paths left while train %s requires this overlap!", owner);

      // The current path is swapped only when it is the one that became unavailable. Otherwise the
      // owner keeps its path and only the shared locks are adjusted.
      if (self == currentOverlapPath) {
        currentOverlapPath.reset(time, owner);

        currentOverlapPath = availablePaths.iterator().next();
        currentOverlapPath.set(time, owner);
      }

      lockOrUnlockMandatoryLockingSections(availablePaths, time, owner);
      lockOrUnlockMandatorySwitches(availablePaths, time, owner);
    } else {
      // While free, listeners hear unavailable only once no path is lockable, so losing one of
      // several paths is not reported.
      var availablePaths = getAvailablePaths();
      if (availablePaths.isEmpty()) {
        listenerSupport.getProxy().unavailable(this, time, train);
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void release(double time, SimTrain train) {
    logger.debug("Train {} releasing section {} in {} seconds", train, this, releaseTime);
    Preconditions.checkArgument(train != null);

    Preconditions.checkState(owner == null || owner == train,
        "Train %s is not the owner of %s", train, this);

    // Only the owner schedules a release. A train releasing an overlap with no owner passes the
    // state check and schedules nothing.
    if (owner == train) {
      // The owner is checked again when the task runs, because a forceRelease or a new reservation
      // may have happened in the meantime; in that case the delayed release is dropped.
      scheduler.schedule(time + releaseTime, train, t -> {
        logger.debug("Train {} releasing section {} now, current owner is {}", train, this, owner);
        if (owner == train) {
          forceRelease(t, train);
        }
      });
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void forceRelease(double time, SimTrain train) {
    // owner and currentOverlapPath are set and cleared together, so an overlap without an owner
    // must have no current path.
    if (owner == null) {
      Preconditions.checkState(currentOverlapPath == null);
      return;
    }

    // Everything this overlap locked is unlocked in the name of the given train, not the stored
    // owner.
    for (var currentlyLockedLockingSection : currentlyLockedLockingSections) {
      currentlyLockedLockingSection.unlock(time, train);
    }

    currentlyLockedLockingSections.clear();

    for (var currentlyLockedSwitch : currentlyLockedSwitches) {
      currentlyLockedSwitch.unlock(time, train);
    }

    currentlyLockedSwitches.clear();

    owner = null;
    // reset runs before the paths' onOverlapReleased because reset requires each path's owner to
    // still equal train.
    currentOverlapPath.reset(time, train);
    currentOverlapPath = null;

    for (var overlapPath : overlapPaths) {
      overlapPath.onOverlapReleased(time, train);
    }

    // After release, listeners are told the overlap is available when any path is free by its
    // current state.
    var availablePaths = getAvailablePaths();
    if (!availablePaths.isEmpty()) {
      listenerSupport.getProxy().available(this, time, train);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void forceReleaseAhead(double time, SimTrain train) {
    // Releasing ahead is handled exactly as an immediate force release.
    forceRelease(time, train);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isReservedTo(SimTrain train) {
    // Compares by identity; a null train throws IllegalArgumentException rather than matching a
    // free overlap.
    Preconditions.checkArgument(train != null);
    return train == owner;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isReserved() {
    return owner != null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    return microRouteOverlap.toString();
  }
}
