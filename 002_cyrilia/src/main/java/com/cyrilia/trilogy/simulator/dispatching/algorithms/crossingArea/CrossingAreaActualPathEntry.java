/*
 * Contract for a group of a train's actual path entries inside a crossing area. queueEntry adds
 * entries and getEntries exposes them. The remaining methods report times,
 * stop/turnback/origin/destination flags, inbound and outbound tracks, delays and a
 * dispatching-priority hint for the group as a whole.
 */
package com.cyrilia.trilogy.simulator.dispatching.algorithms.crossingArea;

import com.cyrilia.trilogy.macro.model.MacroEdgeTrack;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.dispatching.DispatchingPriorityDispatchingHint;

import java.util.Collection;

public interface CrossingAreaActualPathEntry {

    void queueEntry(MacroTrainActualPathEntry entry);

    Collection<MacroTrainActualPathEntry> getEntries();

    Integer getArrivalTime();

    Integer getDepartureTime();

    boolean isStop();

    boolean isTurnback();

    boolean isOrigin();

    boolean isDestination();

    MacroEdgeTrack getInboundTrack();

    MacroEdgeTrack getOutboundTrack();

    /**
     * The boxed forms may return null when no delay is known anywhere.
     */
    Integer getEstimatedArrivalDelay();

    Integer getEstimatedDepartureDelay();
    
    /**
     * The time-taking overloads return a primitive, so they always yield a value.
     */
    int getEstimatedArrivalDelay(int time);
    
    int getEstimatedDepartureDelay(int time);
    
    DispatchingPriorityDispatchingHint getDispatchingHint(Class<DispatchingPriorityDispatchingHint> dispatchingPriorityDispatchingHintClass);
    
}
