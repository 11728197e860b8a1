/*
 * Simulates the locking of one train detection section by reference counting. The first lock by a
 * train makes it the owner, posts a locked event to the train's SimEventsSink and notifies
 * SimLockingSectionListeners. Further locks by the same owner only raise the counter, and the
 * unlock that brings it back to zero clears the owner, posts the unlock and notifies listeners. A
 * separate counter, fed by the SimEdge callbacks of the section's edges, posts occupied and freed
 * events at its first and last edge. A train can be assigned beforehand to bar other trains, and
 * locking clears that assignment.
 */
package com.cyrilia.trilogy.simulator.interlocking;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.micro.TrainDetectionSection;
import com.cyrilia.trilogy.micro.model.items.Edge;
import com.cyrilia.trilogy.simulation.state.OperationControlPointReference;
import com.cyrilia.trilogy.simulation.state.SimulationEdgeReference;
import com.cyrilia.trilogy.simulation.state.SimulationEntityReference;
import com.cyrilia.trilogy.simulator.ListenerSupport;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.infrastructure.SimEdge;
import com.cyrilia.trilogy.simulator.interlocking.events.SimLockingSectionFreedEvent;
import com.cyrilia.trilogy.simulator.interlocking.events.SimLockingSectionLockedEvent;
import com.cyrilia.trilogy.simulator.interlocking.events.SimLockingSectionOccupiedEvent;
import com.cyrilia.trilogy.simulator.interlocking.events.SimLockingSectionUnlockedEvent;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reference counting locking section.
 */
public class RefCountingSimLockingSection implements SimLockingSection, SimEdge.SimEdgeStateListener
{
    private static final Logger logger = LoggerFactory.getLogger(RefCountingSimLockingSection.class);
    
    protected final TrainDetectionSection tds;
    protected final OperationControlPoint ocp;
    /**
     * Null when the detection section has no operation control point; events then carry a null
     * reference.
     */
    protected final OperationControlPointReference ocpReference;
    protected final SimEventsSink eventsSink;
    protected final SimEntityFactory factory;
    protected final ListenerSupport<SimLockingSectionListener> listenerSupport =
        ListenerSupport.createListenerProxy(SimLockingSectionListener.class);
    /**
     * Edge references are built once in the constructor and returned as is by getReferences.
     */
    protected final Set<SimulationEntityReference> entiesReferences;
    
    /**
     * Set on the 0 to 1 lock transition and cleared on the return to zero, so it is non-null only
     * while lockCounter is positive.
     */
    private SimTrain owner;
    /**
     * The train the section is earmarked for. It blocks other trains in canBeLocked, lock and set,
     * and lock clears it.
     */
    private SimTrain assignee;
    private int lockCounter = 0;
    private int ocucpationCounter = 0;
    /**
     * Filled lazily by getEdges on its first call.
     */
    private transient Set<SimEdge> cachedEdges;
    
    public RefCountingSimLockingSection(TrainDetectionSection tds, SimEventsSink eventsSink, SimEntityFactory factory) {
        this.tds = tds;
        this.eventsSink = eventsSink;
        this.factory = factory;
        
        entiesReferences = this.tds.getEdges()
            .stream()
            .map(SimulationEdgeReference::new)
            .collect(Collectors.toSet());
        
        ocp = tds.getOperationControlPoint();
        
        if (ocp != null) {
            ocpReference = new OperationControlPointReference(ocp);
        }
        else {
            ocpReference = null;
        }

        for (Edge edge : tds.getEdges()) {
            SimEdge simEdge = factory.createEntityFor(edge, SimEdge.class);
            // Registers for occupation changes of each edge, which drive occupied and freed.
            simEdge.addStateListener(this);
        }
    }
    

    @Override
    public int getId() {
        return tds.getId();
    }

    @Override
    public String getName() {
        return tds.getName();
    }

    @Override
    public void assignTo(double time, SimTrain assignee) {
        Preconditions.checkArgument(assignee != null,
            "New assignee cannot be null");
        
        // Re-assigning the same train is accepted; a different train fails while an assignment
        // stands.
        Preconditions.checkArgument(this.assignee == null || this.assignee == assignee,
            "Assignee already set");

        this.assignee = assignee;
    }

    @Override
    public boolean isAssignedTo(SimTrain train) {
        return assignee != null && assignee == train;
    }

    @Override
    public boolean isAssigned() {
        return assignee != null;
    }

    @Override
    public SimTrain getAssignee() {
        return assignee;
    }

    @Override
    public boolean canBeLocked(double time, SimTrain train) {
        Preconditions.checkArgument(train != null);
        
        // Example: locked twice by train A gives counter 2 and owner A, so A may lock again but B
        // is refused. Once fully unlocked, both pass unless one is assigned.
        return (owner == train || owner == null || lockCounter == 0) &&
               (assignee == train || assignee == null);
    }

    @Override
    public boolean isLocked() {
        return lockCounter > 0;
    }

    @Override
    public boolean isLockedBy(SimTrain train) {
        Preconditions.checkArgument(train != null);
        return isLocked() && owner == train;
    }

    @Override
    public SimTrain getOwner() {
        return owner;
    }

    @Override
    public void lock(double time, SimTrain train) {
        Preconditions.checkArgument(train != null);
        Preconditions.checkState(assignee == null || assignee == train, "Cannot lock section %s for train %s, already assigned to %s", this, train, assignee);
        Preconditions.checkState(owner == null || owner == train, "Cannot lock section %s for train %s, already locked for %s", this, train, owner);

        logger.debug("{}: Richiesto lock di LS {}, treno {}, counter {}", time, this, train, lockCounter);
        
        // Locking consumes the assignment, so after the final unlock the section is free for any
        // train.
        assignee = null;
        
        // Only the first lock sets the owner and emits the event and notification. Locking A twice
        // yields one locked event, and it takes two unlocks to emit the unlocked one.
        if (lockCounter++ == 0) {
            this.owner = train;
            
            train.lookup(SimEventsSink.class, t -> {
                t.post(new SimLockingSectionLockedEvent(this, train, time, tds.getEdgeKeys(), ocpReference));
            });
            
            listenerSupport.getProxy().locked(this, time, train);
        }
    }

    @Override
    public void unlock(double time, SimTrain train) {
        Preconditions.checkState(owner == train, "Cannot unlock section %s for train %s, not locked or locked for another train", this, train);
        
        logger.debug("{}: Richiesto unlock di LS {}, treno {}, counter {}", time, this, train, lockCounter);
        
        if (--lockCounter == 0) {
            owner = null;

            train.lookup(SimEventsSink.class, t -> {
                t.post(new SimLockingSectionUnlockedEvent(this, train, time, tds.getEdgeKeys(), ocpReference));
            });

            listenerSupport.getProxy().unlocked(this, time, train);
        }
    }

    @Override
    public void set(double time, SimTrain train) {
        Preconditions.checkArgument(train != null);
        Preconditions.checkState(assignee == null || assignee == train, "Cannot set section %s for train %s, already assigned to %s", this, train, assignee);
        Preconditions.checkState(owner == null || owner == train, "Cannot set section %s for train %s, already locked for %s", this, train, owner);

        // Posts a locked event without touching counter, owner or listeners, and only when the
        // section is not really locked.
        if (lockCounter == 0) {
            train.lookup(SimEventsSink.class, t -> {
                t.post(new SimLockingSectionLockedEvent(this, train, time, tds.getEdgeKeys(), ocpReference));
            });
        }
    }

    @Override
    public void reset(double time, SimTrain train) {
        Preconditions.checkArgument(train != null);
        Preconditions.checkState(lockCounter > 0 || owner == null || owner == train, "Cannot reset section %s for train %s, not locked or locked for another train", this, train);

        // The mirror of set: an unlocked event is posted only while the counter is zero, with no
        // state change.
        if (lockCounter == 0) {
            train.lookup(SimEventsSink.class, t -> {
                t.post(new SimLockingSectionUnlockedEvent(this, train, time, tds.getEdgeKeys(), ocpReference));
            });
        }
    }

    @Override
    public void occupied(SimEdge self, double time, SimTrain train) {
        // Counts occupied edges. With two edges occupied in turn, one occupied event is posted,
        // carrying the train of the first edge.
        if (ocucpationCounter++ == 0) {
            train.lookup(SimEventsSink.class, t -> {
                t.post(new SimLockingSectionOccupiedEvent(this, train, time, tds.getEdgeKeys(), ocpReference));
            });
        }
    }

    @Override
    public void freed(SimEdge self, double time, SimTrain train) {
        // The freed event goes out only when the last occupied edge is freed.
        if (--ocucpationCounter == 0) {
            train.lookup(SimEventsSink.class, t -> {
                t.post(new SimLockingSectionFreedEvent(this, train, time, tds.getEdgeKeys(), ocpReference));
            });
        }
    }

    @Override
    public void addLockingSectionListener(SimLockingSectionListener listener) {
        listenerSupport.addListener(listener);
    }

    @Override
    public void addLockingSectionListener(SimLockingSectionListener listener, boolean once) {
        listenerSupport.addListener(listener, once);
    }

    @Override
    public void removeLockingSectionListener(SimLockingSectionListener listener) {
        listenerSupport.removeListener(listener);
    }

    @Override
    public Set<SimulationEntityReference> getReferences() {
        return entiesReferences;
    }

    @Override
    public Set<SimEdge> getEdges() {
        // Built once and then reused; edges are mapped through the factory's SimEdge transform.
        if (cachedEdges == null) {
            cachedEdges = tds.getEdges()
                .stream()
                .map(factory.createTransform(SimEdge.class))
                .collect(Collectors.toSet());
        }

        return cachedEdges;
    }

    @Override
    public String toString() {
        return tds.toString();
    }
}
