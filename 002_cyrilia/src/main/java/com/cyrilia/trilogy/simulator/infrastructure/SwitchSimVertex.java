/*
 * Simulates a switch: its current position, a lock count with an owning train, and counts of
 * facing and trailing passes per position. Position changes and lock or unlock calls spread to the
 * linked switches named in the model, which are wrapped through the factory on first use and
 * cached. Each position change and each lock transition posts an event to the events sink, and
 * lock transitions also notify listeners through the listener proxy. The position can only change
 * while the lock count is zero. The pass hooks inherited from StandardSimVertex bump the counter
 * matching the position at the moment of the pass.
 */
package com.cyrilia.trilogy.simulator.infrastructure;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.micro.SwitchPosition;
import com.cyrilia.trilogy.micro.model.items.Vertex;
import com.cyrilia.trilogy.simulator.ListenerSupport;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.infrastructure.events.SwitchLockEvent;
import com.cyrilia.trilogy.simulator.infrastructure.events.SwitchMovementEvent;
import com.cyrilia.trilogy.simulator.infrastructure.events.SwitchUnlockEvent;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.LinkedHashSet;
import java.util.Set;

public class SwitchSimVertex extends StandardSimVertex {

  private SwitchPosition switchPosition = SwitchPosition.STRAIGHT;
  /**
   * Above zero means locked; it rises once for each lock call, including calls that arrive from a
   * linked switch.
   */
  private int lockCount = 0;
  /**
   * Set by every lock call and cleared only when the count drops back to zero.
   */
  private SimTrain owner;
  private final SimEventsSink eventsSink;
  /* Stats */
  private int movementsCount = 0;
  private int trainPassFacingStraightCount = 0;
  private int trainPassFacingDiverginCount = 0;
  private int trainPassTrailingStraightCount = 0;
  private int trainPassTrailingDiverginCount = 0;

  /* Caches */
  private transient Set<SwitchSimVertex> linkedSwitches;
  private transient SimEdge straightEdge;
  private transient SimEdge divergingEdge;

  public SwitchSimVertex(Vertex vertex, SimEntityFactory factory, SimEventsSink eventsSink) {
    super(vertex, factory);
    this.eventsSink = eventsSink;
  }

  public SwitchPosition getDefaultSwitchPosition() {
    return SwitchPosition.STRAIGHT;
  }

  public SwitchPosition getSwitchPosition() {
    return switchPosition;
  }

  public void setSwitchPosition(SwitchPosition switchPosition, SimTrain train, double time, String reason) {
    // While locked, setting the current position is allowed and does nothing; any other position
    // throws IllegalStateException.
    Preconditions.checkState(lockCount == 0 || switchPosition == this.switchPosition, "Switch %s is locked, cannot set its position", this, train, time);

    SwitchPosition oldSwitchPosition = this.switchPosition;
    if (oldSwitchPosition != switchPosition) {
      this.switchPosition = switchPosition;
      movementsCount++;
      eventsSink.post(new SwitchMovementEvent(this, train, switchPosition, time, reason));
      // Recursion stops because a switch already in the new position does nothing: if A and B link
      // each other, A moves and calls B, B moves and calls A, and A finds no change. A linked
      // switch that is locked throws after this switch has already moved and posted its event.
      for (SwitchSimVertex linkedSwitch : getLinkedSwitches()) {
        linkedSwitch.setSwitchPosition(switchPosition, train, time, reason);
      }
    }
  }

  public void resetSwitchPosition(SimTrain train, double time, String reason) {
    /* does nothing yet */
  }

  /**
   * Built on first use; the LinkedHashSet keeps model order and drops repeated vertices.
   */
  private Set<SwitchSimVertex> getLinkedSwitches() {
    if (linkedSwitches == null) {
      linkedSwitches = new LinkedHashSet<>();
      /* build the set of simulation wrappers for linked switches defined in the model */
      for (Vertex linkedSwitchVertex : vertex.getLinkedSwitches()) {
        linkedSwitches.add(factory.createEntityFor(linkedSwitchVertex, SwitchSimVertex.class));
      }
    }
    return linkedSwitches;
  }

  private SimEdge getStraightEdge() {
    if (straightEdge == null) {
      // The straight edge is the vertex's first edge and the diverging edge its second.
      straightEdge = factory.createEntityFor(vertex.getFirstEdge(), SimEdge.class);
    }
    return straightEdge;
  }

  private SimEdge getDivergingEdge() {
    if (divergingEdge == null) {
      divergingEdge = factory.createEntityFor(vertex.getSecondEdge(), SimEdge.class);
    }
    return divergingEdge;
  }

  public boolean isLocked() {
    return lockCount > 0;
  }

  public boolean canBeLocked(double time, SimTrain train, SwitchPosition position) {
    Preconditions.checkArgument(train != null);
    Preconditions.checkArgument(position != null);
    // True if any condition holds, e.g. a switch locked twice by another train still answers true
    // when the requested position equals the current one.
    return owner == train || owner == null || lockCount == 0 || position == switchPosition;
  }

  public void lock(double time, SimTrain train) {
    incrementLockCount(time, train);
    // Linked switches are counted up too, so every lock must be matched by an unlock with the same
    // switch to keep all counts balanced.
    for (SwitchSimVertex linkedSwitch : getLinkedSwitches()) {
      linkedSwitch.incrementLockCount(time, train);
    }
  }

  public void unlock(double time, SimTrain train) {
    decrementLockCount(time, train);
    for (SwitchSimVertex linkedSwitch : getLinkedSwitches()) {
      linkedSwitch.decrementLockCount(time, train);
    }
  }

  private void incrementLockCount(double time, SimTrain train) {
    Preconditions.checkState(lockCount >= 0);
    // The owner is overwritten on each increment, so the most recent locking train becomes owner.
    owner = train;
    // Post-increment: only the 0 to 1 step notifies listeners and posts the lock event.
    if (lockCount++ == 0) {
      listenerSupport.getProxy().locked(this, time, train);
      eventsSink.post(new SwitchLockEvent(this, train, switchPosition, time, ""));
    }
  }

  private void decrementLockCount(double time, SimTrain train) {
    Preconditions.checkState(lockCount > 0 && owner != null);
    // Only the 1 to 0 step clears the owner, notifies listeners and posts the unlock event; an
    // unlock with the count at zero fails the check above.
    if (--lockCount == 0) {
      owner = null;
      listenerSupport.getProxy().unlocked(this, time, train);
      eventsSink.post(new SwitchUnlockEvent(this, switchPosition, time, ""));
    }
  }

  public SimTrain getOwner() {
    return owner;
  }

  public String getOwnerTrainNumber() {
    return owner == null ? null : owner.getTrainNumber();
  }

  public int getMovementsCount() {
    return movementsCount;
  }

  /**
   * Sum over both directions and both positions, e.g. 3 facing straight plus 2 trailing diverging
   * gives 5.
   */
  public int getTrainPassCount() {
    return trainPassFacingStraightCount
            + trainPassTrailingStraightCount
            + trainPassFacingDiverginCount
            + trainPassTrailingDiverginCount;
  }

  public int getTrainPassStraightCount() {
    return trainPassFacingStraightCount
            + trainPassTrailingStraightCount;
  }

  public int getTrainPassDiverginCount() {
    return trainPassFacingDiverginCount
            + trainPassTrailingDiverginCount;
  }

  public int getTrainPassFacingStraightCount() {
    return trainPassFacingStraightCount;
  }

  public int getTrainPassFacingDiverginCount() {
    return trainPassFacingDiverginCount;
  }

  public int getTrainPassTrailingStraightCount() {
    return trainPassTrailingStraightCount;
  }

  public int getTrainPassTrailingDiverginCount() {
    return trainPassTrailingDiverginCount;
  }

  @Override
  protected void facingPass(double time, SimTrain train) {
    // Positions other than DIVERGING and STRAIGHT are not counted.
    switch (switchPosition) {
      case DIVERGING:
        trainPassFacingDiverginCount++;
        break;
      case STRAIGHT:
        trainPassFacingStraightCount++;
        break;
      default:
        break;
    }
  }

  @Override
  protected void trailingPass(double time, SimTrain train) {
    switch (switchPosition) {
      case DIVERGING:
        trainPassTrailingDiverginCount++;
        break;
      case STRAIGHT:
        trainPassTrailingStraightCount++;
        break;
      default:
        break;
    }
  }

  public interface SimSwitchListener {

    void locked(SwitchSimVertex vertex, double time, SimTrain blockingTrain);

    void unlocked(SwitchSimVertex vertex, double time, SimTrain blockingTrain);

  }
  /**
   * Initialized with the other fields before the constructor body runs, so it exists before any
   * lock call; its proxy forwards each call to the registered listeners.
   */
  protected final ListenerSupport<SimSwitchListener> listenerSupport =
          ListenerSupport.createListenerProxy(SimSwitchListener.class);

  public void addSimSwitchListener(SimSwitchListener listener) {
    listenerSupport.addListener(listener);
  }

  public void addSimSwitchListener(SimSwitchListener listener, boolean once) {
    listenerSupport.addListener(listener, once);
  }

  public void removeSimSwitchListener(SimSwitchListener listener) {
    listenerSupport.removeListener(listener);
  }

}
