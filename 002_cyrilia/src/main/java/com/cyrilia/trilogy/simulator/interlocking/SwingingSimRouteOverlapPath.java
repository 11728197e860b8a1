/*
 * Represents one alternative path of a swinging overlap as a release section. Through lockCount it
 * tracks how many of its locking sections and opposite-locked switches are held. It listens to
 * those sections and switches, reports itself unavailable when a section or opposite switch locks,
 * and reports itself available when the count reaches zero or the owner could lock it again. The
 * parent overlap drives it: onOverlapReserved and onOverlapReleased set and clear the owner, set
 * moves the switches and sets the sections for that owner, and reset resets the sections.
 */
package com.cyrilia.trilogy.simulator.interlocking;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.micro.SwitchPosition;
import com.cyrilia.trilogy.micro.model.MicroRouteOverlapPath;
import com.cyrilia.trilogy.simulator.ListenerSupport;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.infrastructure.SwitchSimVertex;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;
import com.cyrilia.trilogy.simulator.train.SimTrain;

public class SwingingSimRouteOverlapPath extends AbstractSimReleaseSection implements
    SimRouteOverlap, SimLockingSection.SimLockingSectionListener, SwitchSimVertex.SimSwitchListener {

  protected final ListenerSupport<SimRouteOverlapListener> listenerSupport = ListenerSupport
      .createListenerProxy(SimRouteOverlapListener.class);

  public SwingingSimRouteOverlapPath(MicroRouteOverlapPath overlap, SimEntityFactory factory,
      Scheduler scheduler) {
    super(overlap.toString(), false, overlap.getEdges(), overlap.getSwitchPositions(),
        overlap.getReleaseTime(), factory, scheduler);

    // lockCount is seeded from the lock state found at construction, so unlocking a section that
    // was already locked then does not fail the counter check.
    for (SimLockingSection lockingSection : lockingSections) {
      lockingSection.addLockingSectionListener(this);
      if (lockingSection.isLocked()) {
        lockCount++;
      }
    }

    // A switch counts only when it is already locked and isOpposite holds for it, the same rule
    // the switch lock and unlock handlers apply.
    for (SwitchSimVertex switchSimVertex : switchPositions.keySet()) {
      switchSimVertex.addSimSwitchListener(this);
      if (switchSimVertex.isLocked() && isOpposite(switchSimVertex)) {
        lockCount++;
      }
    }
  }

  @Override
  public double getReservationLength() {
    return 0;
  }

  /**
   * Every section, and every switch in its required position, must accept this train at this time;
   * the first refusal returns false.
   */
  @Override
  public boolean canBeLocked(double time, SimTrain simTrain) {
    for (SimLockingSection lockingSection : lockingSections) {
      if (!lockingSection.canBeLocked(time, simTrain)) {
        return false;
      }
    }

    for (var entry : switchPositions.entrySet()) {
      SwitchSimVertex switchVertex = entry.getKey();
      SwitchPosition switchPosition = entry.getValue();

      if (!switchVertex.canBeLocked(time, simTrain, switchPosition)) {
        return false;
      }
    }

    return true;
  }

  /**
   * Checks state only: any locked section blocks the path, while a locked switch blocks it only if
   * held in a position other than the one this path needs.
   */
  @Override
  public boolean canBeLocked() {
    for (SimLockingSection lockingSection : lockingSections) {
      if (lockingSection.isLocked()) {
        return false;
      }
    }

    for (var entry : switchPositions.entrySet()) {
      SwitchSimVertex switchVertex = entry.getKey();
      SwitchPosition switchPosition = entry.getValue();

      if (switchVertex.isLocked() && switchVertex.getSwitchPosition() != switchPosition) {
        return false;
      }
    }

    return true;
  }

  /**
   * Counts the sections and opposite switches currently locked; every event checks it against the
   * number of sections plus switches.
   */
  private int lockCount = 0;

  @Override
  public void locked(SimLockingSection self, double time, SimTrain train) {
    // Each section lock raises the counter and tells listeners this path is unavailable.
    Preconditions.checkState(lockCount < lockingSections.size() + switchPositions.size(),
        "Locking section %s of overlap %s has been locked, but all locking secions are already locked.",
        self, this);
    if (lockCount++ >= 0) {
      listenerSupport.getProxy().unavailable(this, time, train);
    }
  }

  @Override
  public void unlocked(SimLockingSection self, double time, SimTrain train) {
    Preconditions.checkState(lockCount > 0,
        "Locking section %s of overlap %s has been unlocked, but locked sections counter is zero.",
        self, this);
    // Example: a count of 2 drops to 1 after one unlock, and if the owner can still lock the path,
    // listeners hear available. When the count reaches 0, they hear available in every case.
    if (--lockCount == 0) {
      listenerSupport.getProxy().available(this, time, train);
    } else {
      if (owner != null && canBeLocked(time, owner)) {
        listenerSupport.getProxy().available(this, time, train);
      }
    }
  }

  @Override
  public void locked(SwitchSimVertex self, double time, SimTrain train) {
    Preconditions.checkState(lockCount < lockingSections.size() + switchPositions.size(),
        "Locking section %s of overlap %s has been locked, but all locking secions are already locked.",
        self, this);
    // A switch lock counts, and sends unavailable, only when isOpposite holds for that switch.
    if (isOpposite(self) && lockCount++ >= 0) {
      listenerSupport.getProxy().unavailable(this, time, train);
    }
  }

  @Override
  public void unlocked(SwitchSimVertex self, double time, SimTrain train) {
    // Only opposite switches lower the counter; any other switch unlock still re-checks whether
    // the owner could lock the path.
    Preconditions.checkState(!isOpposite(self) || lockCount > 0,
        "Locking section %s of overlap %s has been unlocked, but locked sections counter is zero.",
        self, this);
    if (isOpposite(self) && --lockCount == 0) {
      listenerSupport.getProxy().available(this, time, train);
    } else {
      if (owner != null && canBeLocked(time, owner)) {
        listenerSupport.getProxy().available(this, time, train);
      }
    }
  }

  @Override
  public void addSimRouteOverlapListener(SimRouteOverlapListener listener) {
    listenerSupport.addListener(listener);
  }

  @Override
  public void removeSimRouteOverlapListener(SimRouteOverlapListener listener) {
    listenerSupport.removeListener(listener);
  }

  /**
   * Paths are reserved and released by their overlap through onOverlapReserved and
   * onOverlapReleased instead; reaching this throws UnsupportedOperationException.
   */
  @Override
  protected void onRouteReleased(double time, SimTrain train) {
    // Disable parent implementation!
    throw new UnsupportedOperationException();
  }

  @Override
  public void onRouteReserved(double time, SimTrain train) {
    // Disable parent implementation!
    throw new UnsupportedOperationException();
  }

  /**
   * Only records the owner, which set, reset and the unlock handlers depend on.
   */
  public void onOverlapReserved(double time, SimTrain train) {
    owner = train;
  }

  protected void onOverlapReleased(double time, SimTrain train) {
    owner = null;
  }

  /**
   * Every switch must be free or already locked in the required position, else
   * IllegalStateException. Switches are moved before the sections are set.
   */
  protected void set(double time, SimTrain train) {
    Preconditions.checkState(owner == train);

    for (var entry : switchPositions.entrySet()) {
      SwitchSimVertex switchVertex = entry.getKey();
      SwitchPosition switchPosition = entry.getValue();

      Preconditions.checkState(
          !switchVertex.isLocked() || switchVertex.getSwitchPosition() == switchPosition,
          "Switch locked opposite: %s. Required %s, but locked %s",
          switchVertex, switchPosition, switchVertex.getSwitchPosition());

      // The text passed with the move names this path and the train.
      switchVertex.setSwitchPosition(switchPosition, train, time, this + " reserved for train " + train);
    }

    for (SimLockingSection lockingSection : lockingSections) {
      lockingSection.set(time, train);
    }
  }

  /**
   * Only the sections are reset; switch positions stay where set put them.
   */
  protected void reset(double time, SimTrain train) {
    Preconditions.checkState(owner == train);

    for (SimLockingSection lockingSection : lockingSections) {
      lockingSection.reset(time, train);
    }
  }
}
