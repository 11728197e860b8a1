/*
 * Simulates a fixed-cycle traffic light by taking cycle events one at a time from the model's
 * iterator and scheduling them on the scheduler. The constructor sets the starting aspect from the
 * model at the current scheduler time and schedules only the first upcoming event. Each event's
 * callback sets the aspect and then schedules the next event, so at most one event is pending at
 * any moment. Every aspect change notifies the registered listeners and posts an event to the
 * events sink. Trains are recorded when they see the light and removed when they cross it, and
 * only a recorded GREEN lets a train proceed.
 */
package com.cyrilia.trilogy.simulator.interlocking.signals;

import com.cyrilia.trilogy.micro.model.items.signals.TrafficLight;
import com.cyrilia.trilogy.simulation.settings.SimulationSettings;
import com.cyrilia.trilogy.simulation.state.SimulationSignalReference;
import com.cyrilia.trilogy.simulator.AbstractReferenceableSimEntity;
import com.cyrilia.trilogy.simulator.ListenerSupport;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.interlocking.events.SimTrafficLightAspectChangedEvent;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SimTrafficLight extends AbstractReferenceableSimEntity<SimulationSignalReference> {

    private final TrafficLight trafficLight;
    private final Scheduler scheduler;
    private final SimEventsSink eventsSink;
    private final ListenerSupport<SimTrafficLightAspectListener> listenerSupport;
    private TrafficLight.TrafficLightAspect aspect;
    /**
     * Yellow time of the event most recently taken from the iterator, which is the pending event
     * rather than the one on show; it keeps the last value once the iterator is exhausted.
     */
    private int currentYellowTime;
    /**
     * Shared by the whole chain of scheduled callbacks; each callback consumes exactly one
     * element.
     */
    private final Iterator<TrafficLight.TrafficLightCycleEvent> events;
    /**
     * Per train, the aspect it saw; later changes can only move it to a lower ordinal. A train
     * absent here gets speed 0.
     */
    private final Map<SimTrain, TrafficLight.TrafficLightAspect> aspectSeen = new HashMap<>();

    protected static final int SECONDS_PER_DAY = 24 * 60 * 60;

    public SimTrafficLight(TrafficLight trafficLight, Scheduler scheduler, SimEventsSink eventsSink,
            SimulationSettings simulationSettings) {

        // Created before setAspect is first called, because setAspect uses its proxy.
        this.listenerSupport = ListenerSupport.createListenerProxy(SimTrafficLightAspectListener.class);
        this.trafficLight = trafficLight;
        this.scheduler = scheduler;
        this.eventsSink = eventsSink;
        // Floors the scheduler time to whole seconds for the int-based model, e.g. 100.7 becomes
        // 100.
        int currentTime = (int) Math.floor(scheduler.getCurrentEventTime());
        int lastEventTime = (int) simulationSettings.getEndTimestamp();
        events = trafficLight.getEventsBetween(currentTime, lastEventTime);
        // On this first call the old aspect is null. From here on getAspect is never null.
        setAspect(trafficLight.getAspectAt(currentTime), currentTime);
        scheduleNextEvent();
    }

    private void scheduleNextEvent() {
        if (events.hasNext()) {
            TrafficLight.TrafficLightCycleEvent nextEvent = events.next();
            this.currentYellowTime = nextEvent.getYellowTime();
            // The callback reports the scheduler's actual firing time, not nextEvent.getTime().
            scheduler.schedule(nextEvent.getTime(), actualTime -> {
                setAspect(nextEvent.getAspect(), actualTime);
                scheduleNextEvent();
            });
        }
    }

    private void setAspect(TrafficLight.TrafficLightAspect newAspect, double time) {
        TrafficLight.TrafficLightAspect oldAspect = aspect;
        aspect = newAspect;
        for (Map.Entry<SimTrain, TrafficLight.TrafficLightAspect> entry : aspectSeen.entrySet()) {
            // Compares by ordinal, so the order of the enum constants decides what counts as
            // lower. A recorded aspect with a higher ordinal than the new one is replaced; a lower
            // one is kept.
            if (entry.getValue().ordinal() > aspect.ordinal()) {
                entry.setValue(aspect);
            }
        }
        // Listeners are notified before the event is posted to the sink.
        listenerSupport.getProxy().aspectChanged(this, time, oldAspect, newAspect);
        eventsSink.post(new SimTrafficLightAspectChangedEvent(time, this, newAspect));
    }

    public TrafficLight.TrafficLightAspect getAspect() {
        return aspect;
    }

    public TrafficLight.TrafficLightAspect getAspectAtTime(double time) {
        // Asks the model directly and rounds up, unlike the constructor's floor: 100.2 becomes
        // 101.
        return trafficLight.getAspectAt((int) Math.ceil(time));
    }

    public double getSpeedForTrain(SimTrain train) {
        // A missing entry yields null, so a train that never saw the light, or has already crossed
        // it, gets 0.
        if (TrafficLight.TrafficLightAspect.GREEN == aspectSeen.get(train)) {
            return getProceedSpeed();
        } else {
            return 0;
        }
    }

    public double getProceedSpeed() {
        return trafficLight.getProceedSpeed();
    }

    public int getReleaseDistance() {
        return trafficLight.getReleaseDistance();
    }

    public boolean isReleaseAtTrainHead() {
        return trafficLight.isReleaseAtTrainHead();
    }

    public int getCurrentYellowTime() {
        return this.currentYellowTime;
    }

    public void onTrafficLightSeen(SimTrain simTrain, double time) {
        // Replaces any earlier record for the same train with the current aspect.
        aspectSeen.put(simTrain, aspect);
    }

    public void onTrafficLightCrossed(SimTrain simTrain, double time) {
        aspectSeen.remove(simTrain);
    }

    @Override
    protected SimulationSignalReference createReference() {
        return new SimulationSignalReference(trafficLight);
    }

    public void addListener(SimTrafficLightAspectListener listener) {
        listenerSupport.addListener(listener);
    }

    public void addListener(SimTrafficLightAspectListener listener, boolean once) {
        listenerSupport.addListener(listener, once);
    }

    public void removeListener(SimTrafficLightAspectListener listener) {
        listenerSupport.removeListener(listener);
    }

    public String getName() {
        return trafficLight.getName();
    }

    @Override
    public String toString() {
        return trafficLight.toString();
    }
}
