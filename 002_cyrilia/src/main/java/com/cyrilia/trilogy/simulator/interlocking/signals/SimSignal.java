/*
 * Holds the state shared by every simulated signal: its current aspect, the outgoing route that
 * aspect refers to, and a set of aspect listeners. initialize seeds the aspect from the subclass
 * default without notifying anyone. Afterwards subclasses change it through setAspect, which
 * notifies listeners and posts a SimSignalAspectChangedEvent to the events sink when something
 * changed. getInformation turns the aspect into a driver indication only for the train that locked
 * the outgoing route.
 */
package com.cyrilia.trilogy.simulator.interlocking.signals;

import com.cyrilia.trilogy.micro.model.items.Signal;
import com.cyrilia.trilogy.regulations.signalling.SignalAspect;
import com.cyrilia.trilogy.regulations.signalling.SignalFunction;
import com.cyrilia.trilogy.regulations.signalling.SignalIndication;
import com.cyrilia.trilogy.regulations.signalling.SignalType;
import com.cyrilia.trilogy.regulations.signalling.SignallingSignal;
import com.cyrilia.trilogy.simulation.state.SimulationSignalReference;
import com.cyrilia.trilogy.simulator.AbstractReferenceableSimEntity;
import com.cyrilia.trilogy.simulator.ListenerSupport;
import com.cyrilia.trilogy.simulator.SimEntity;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.interlocking.events.SimSignalAspectChangedEvent;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;
import com.cyrilia.trilogy.simulator.train.SimTrain;

/**
 * Simulation entity for a model Signal, holding its current aspect. A Signal could be e.g. a distant signal.
 */
public abstract class SimSignal extends AbstractReferenceableSimEntity<SimulationSignalReference>
        implements SimEntity {

    private final SimEntityFactory factory;
    private final Scheduler scheduler;
    private final SimEventsSink eventsSink;

    private final Signal signal;
    private SignalAspect aspect;
    private SimRoute outgoingReservedRoute;
    /**
     * Listeners are reached through one proxy, so a single aspectChanged call goes to every
     * registered listener.
     */
    private final ListenerSupport<SimSignalAspectListener> listenerSupport = ListenerSupport.createListenerProxy(SimSignalAspectListener.class);

    public SimSignal(Signal signal, SimEntityFactory factory, Scheduler scheduler, SimEventsSink eventsSink) {
        this.signal = signal;
        this.factory = factory;
        this.scheduler = scheduler;
        this.eventsSink = eventsSink;
    }

    public Double getKmPoint() {
        return signal.getVertex().getKmPoint();
    }

    public SignalAspect getAspect() {
        return aspect;
    }

    @Override
    public void initialize() {
        // Assigns the field directly, so no listener or event sees the initial aspect, and
        // outgoingReservedRoute stays null until the first setAspect.
        aspect = getDefaultAspect();
    }

    public SimRoute getOutgoingReservedRoute() {
        return outgoingReservedRoute;
    }

    public abstract String getName();

    protected abstract SignalAspect getDefaultAspect();

    public abstract SignallingSignal getSignallingSignal();

    /**
     * Includes the routes that lead to or pass by this signal.
     */
    public abstract Iterable<SimRoute> getIncomingOrPassingRoutes();

    public SignalIndication getInformation(SimTrain simTrain, double time) {
        // Only the train holding the lock on the outgoing route reads the real aspect. Any other
        // train, and every train before a route is set, gets getUnknownInformation instead.
        if (outgoingReservedRoute != null && outgoingReservedRoute.isLockedBy(simTrain)) {
            return outgoingReservedRoute.calculateSignalIndication(
                    getAspect(),
                    simTrain);
        }
        return getUnknownInformation(simTrain);
    }

    /**
     * Subclasses override this to return a restrictive indication specific to their signalling
     * system.
     */
    protected SignalIndication getUnknownInformation(SimTrain simTrain) {
        // Default when the outgoing route is not locked by the train
        return SignalIndication.stop();
    }

    protected final void setAspect(SignalAspect newAspect, SimRoute outgoingRoute, double time) {
        setAspect(newAspect, outgoingRoute, time, false);
    }

    protected final void setAspect(SignalAspect newAspect, SimRoute outgoingRoute, double time,
                                   boolean forceNotification) {
        SignalAspect oldAspect = aspect;
        SimRoute oldOutgoingRoute = outgoingReservedRoute;
        aspect = newAspect;
        outgoingReservedRoute = outgoingRoute;
        // Fires when forced, on the first call (old aspect or route null), when the aspect differs
        // by equals, or when the route differs by identity. For example, the same aspect set again
        // on the same route notifies nobody, while the same aspect on a different route does.
        if (forceNotification
                || oldAspect == null || oldOutgoingRoute == null
                || !oldAspect.equals(aspect)
                || oldOutgoingRoute != outgoingReservedRoute) {
            // Listeners are told before the event is posted, and both already see the new aspect
            // and route in the fields.
            listenerSupport.getProxy().aspectChanged(this, time, outgoingRoute, oldAspect, newAspect);
            eventsSink.post(new SimSignalAspectChangedEvent(time, this, oldAspect, newAspect));
        }
    }

    public void addSimSignalAspectListener(SimSignalAspectListener listener) {
        listenerSupport.addListener(listener);
    }

    public void addSimSignalAspectListener(SimSignalAspectListener listener, boolean once) {
        // The once flag is handed straight to ListenerSupport.
        listenerSupport.addListener(listener, once);
    }

    public void removeSimSignalAspectListener(SimSignalAspectListener listener) {
        listenerSupport.removeListener(listener);
    }

    public abstract boolean hasDistantInfo();

    public abstract SignalType getSignalType();

    public abstract SignalFunction getSignalFunction();

    public String getTag(String key) {
        return signal.getTag(key);
    }
}
