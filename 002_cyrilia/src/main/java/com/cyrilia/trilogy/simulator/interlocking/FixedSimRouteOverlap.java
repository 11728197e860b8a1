/*
 * Models a fixed route overlap as a release section built from a single overlap path, watching its
 * locking sections and switches so it can tell listeners when it becomes unavailable or available
 * again. A shared lockCount tallies locks on its sections plus locks on switches for which
 * isOpposite holds. Listeners get unavailable when the tally leaves zero and available when it
 * returns to zero. When its route is reserved it locks all its sections and switches, and on
 * release it unlocks the switches before the superclass release runs.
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

import java.util.Map;

public class FixedSimRouteOverlap extends AbstractSimReleaseSection
  implements SimRouteOverlap, SimLockingSection.SimLockingSectionListener, SwitchSimVertex.SimSwitchListener {
  /**
   * Events reach the listeners added through addSimRouteOverlapListener by calling methods on
   * getProxy().
   */
  protected final ListenerSupport<SimRouteOverlapListener> listenerSupport = ListenerSupport.createListenerProxy(SimRouteOverlapListener.class);

  public FixedSimRouteOverlap(MicroRouteOverlapPath overlap, SimEntityFactory factory, Scheduler scheduler) {
    super(overlap.toString(),
      false,
      overlap.getEdges(),
      overlap.getSwitchPositions(),
      overlap.getReleaseTime(),
      factory,
      scheduler);
    // The tally is seeded from the current state because the listeners registered here only report
    // later changes, so locks held before construction would otherwise go uncounted.
    for (SimLockingSection ls : lockingSections) {
      ls.addLockingSectionListener(this);
      if (ls.isLocked())
        lockCount++;
    }
    for (SwitchSimVertex switchSimVertex : switchPositions.keySet()) {
      switchSimVertex.addSimSwitchListener(this);
      if (switchSimVertex.isLocked() && isOpposite(switchSimVertex))
        lockCount++;
    }
  }

  @Override
  public double getReservationLength() {
    return 0.0;
  }

  @Override
  public boolean canBeLocked(double time, SimTrain train) {
    for (SimLockingSection ls : lockingSections) {
      if (!ls.canBeLocked(time, train))
        return false;
    }
    for (Map.Entry<SwitchSimVertex, SwitchPosition> entry : switchPositions.entrySet()) {
      SwitchSimVertex switchVertex = entry.getKey();
      SwitchPosition switchPosition = entry.getValue();
      if (switchVertex.isLocked() && switchVertex.getSwitchPosition() != switchPosition)
        return false;
    }
    return true;
  }

  @Override
  public boolean canBeLocked() {
    for (SimLockingSection ls : lockingSections) {
      if (ls.isLocked())
        return false;
    }
    for (Map.Entry<SwitchSimVertex, SwitchPosition> entry : switchPositions.entrySet()) {
      SwitchSimVertex switchVertex = entry.getKey();
      SwitchPosition switchPosition = entry.getValue();
      if (switchVertex.isLocked() && switchVertex.getSwitchPosition() != switchPosition)
        return false;
    }
    return true;
  }

  /**
   * Bounded by the number of locking sections plus the number of switches, which the checkState
   * calls enforce.
   */
  private int lockCount = 0;

  @Override
  public void locked(SimLockingSection self, double time, SimTrain train) {
    Preconditions.checkState(lockCount < lockingSections.size() + switchPositions.size(),
      "Locking section %s of overlap %s has been locked, but all locking secions are already locked.", self, this);
    // The post-increment makes unavailable fire only on the 0 to 1 step; for example, count 0
    // fires and becomes 1, while a second lock only moves it to 2.
    if (lockCount++ == 0)
      listenerSupport.getProxy().unavailable(this, time, train);
  }

  @Override
  public void unlocked(SimLockingSection self, double time, SimTrain train) {
    Preconditions.checkState(lockCount > 0,
      "Locking section %s of overlap %s has been unlocked, but locked sections counter is zero.", self, this);
    // Available fires only when the last counted lock is released; 2 to 1 is silent, 1 to 0
    // notifies.
    if (--lockCount == 0)
      listenerSupport.getProxy().available(this, time, train);
  }

  @Override
  public void locked(SwitchSimVertex self, double time, SimTrain train) {
    Preconditions.checkState(lockCount < lockingSections.size() + switchPositions.size(),
      "Locking section %s of overlap %s has been locked, but all locking secions are already locked.", self, this);
    // Only switch locks for which isOpposite holds are added to the tally.
    if (isOpposite(self) && (lockCount++ >= 0))
      listenerSupport.getProxy().unavailable(this, time, train);
  }

  @Override
  public void unlocked(SwitchSimVertex self, double time, SimTrain train) {
    // The zero-count check applies only to switches for which isOpposite holds, since other switch
    // unlocks never touch the tally.
    Preconditions.checkState(!isOpposite(self) || lockCount > 0,
      "Locking section %s of overlap %s has been unlocked, but locked sections counter is zero.", self, this);
    if (isOpposite(self) && --lockCount == 0)
      listenerSupport.getProxy().available(this, time, train);
  }

  @Override
  public void addSimRouteOverlapListener(SimRouteOverlapListener listener) {
    listenerSupport.addListener(listener);
  }

  @Override
  public void removeSimRouteOverlapListener(SimRouteOverlapListener listener) {
    listenerSupport.removeListener(listener);
  }

  @Override
  public void onRouteReserved(double time, SimTrain train) {
    // The superclass step runs first; then every locking section is locked, followed by every
    // switch of the overlap.
    super.onRouteReserved(time, train);
    for (SimLockingSection ls : lockingSections) {
      ls.lock(time, train);
    }

    for (Map.Entry<SwitchSimVertex, SwitchPosition> entry : switchPositions.entrySet()) {
      SwitchSimVertex switchVertex = entry.getKey();
      switchVertex.lock(time, train);
    }
  }

  @Override
  protected void onRouteReleased(double time, SimTrain train) {
    // Switches are unlocked before the superclass release runs.
    for (SwitchSimVertex switchSimVertex : switchPositions.keySet()) {
      switchSimVertex.unlock(time, train);
    }
    super.onRouteReleased(time, train);
  }
}
