/*
 * Standard SimEdge over a micro Edge that tracks occupation as a count, so overlapping occupations
 * yield one occupied and one freed notification. Each transition from zero to one and back to zero
 * calls the state listeners through a proxy and posts an event to the events sink. Locking is
 * passed on to the SimLockingSection that the entity factory creates for the same edge.
 */
package com.cyrilia.trilogy.simulator.infrastructure;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.micro.model.items.Edge;
import com.cyrilia.trilogy.simulation.state.SimulationEdgeReference;
import com.cyrilia.trilogy.simulation.state.SimulationEntityReference;
import com.cyrilia.trilogy.simulator.AbstractReferenceableSimEntity;
import com.cyrilia.trilogy.simulator.ListenerSupport;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.infrastructure.events.SimEdgeFreeEvent;
import com.cyrilia.trilogy.simulator.infrastructure.events.SimEdgeOccupyEvent;
import com.cyrilia.trilogy.simulator.interlocking.SimLockingSection;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StandardSimEdge extends AbstractReferenceableSimEntity implements SimEdge {
    private static final Logger logger = LoggerFactory.getLogger(StandardSimEdge.class);

    private final Edge edge;
    private final SimEventsSink eventsSink;
    private final transient SimEntityFactory factory;
    /**
     * Occupy calls not yet matched by free; zero means free. Example: occupy, occupy, free leaves
     * 1, still occupied with no freed event; the next free reaches 0 and notifies.
     */
    private int occupationsCount = 0;

    public StandardSimEdge(Edge edge, SimEventsSink eventsSink, SimEntityFactory factory) {
        Preconditions.checkArgument(edge != null, "edge cannot be null");
        Preconditions.checkArgument(eventsSink != null, "eventsSink cannot be null");

        this.edge = edge;
        this.eventsSink = eventsSink;
        // Not null-checked, unlike the edge and sink; it is only used by lock and unlock.
        this.factory = factory;
    }

    @Override
    public String getName() {
        return edge.getName();
    }

    @Override
    public boolean isFree() {
        return occupationsCount == 0;
    }

    @Override
    public void occupy(double time, SimTrain train) {
        // Post-increment compares the old value, so only the first of overlapping occupations
        // notifies listeners and posts an event.
        if (occupationsCount++ == 0) {
            logger.trace("Edge {} occupied at time {} by train {}", edge.getId(), time, train.getKey());
            listenerSupport.getProxy().occupied(this, time, train);
            eventsSink.post(new SimEdgeOccupyEvent(this, train, time));
        }
    }

    @Override
    public void free(double time, SimTrain train) {
        // Pre-decrement compares the new value, so only the call that brings the count back to
        // zero notifies; a free with no prior occupy makes the count negative and posts nothing.
        if (--occupationsCount == 0) {
            logger.trace("Edge {} freed at time {} by train {}", edge.getId(), time, train.getKey());
            listenerSupport.getProxy().freed(this, time, train);
            eventsSink.post(new SimEdgeFreeEvent(this, train, time));
        }
    }

    @Override
    public void lock(double time, SimTrain simTrain) {
        // Each call asks the factory for this edge's locking section; whether that is the same
        // instance each time depends on the factory.
        factory.createEntityFor(edge, SimLockingSection.class).lock(time, simTrain);
    }

    @Override
    public void unlock(double time, SimTrain simTrain) {
        factory.createEntityFor(edge, SimLockingSection.class).unlock(time, simTrain);
    }

    @Override
    public void addStateListener(SimEdgeStateListener listener) {
        listenerSupport.addListener(listener);
    }

    @Override
    public void addStateListener(SimEdgeStateListener listener, boolean once) {
        listenerSupport.addListener(listener, once);
    }

    @Override
    public void removeStateListener(SimEdgeStateListener listener) {
        listenerSupport.removeListener(listener);
    }

    /**
     * Its initializer runs before the constructor body, even though it is declared after the
     * methods that use it.
     */
    private final ListenerSupport<SimEdgeStateListener> listenerSupport = ListenerSupport.createListenerProxy(SimEdgeStateListener.class);

    @Override
    protected SimulationEntityReference createReference() {
        return new SimulationEdgeReference(edge);
    }

    @Override
    public String toString() {
        return edge.toString();
    }
}
