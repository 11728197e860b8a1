/*
 * Decides whether a train leaving a station onto a single-track line should let an opposing
 * candidate train pass first; true means the current train waits. checkTimetableAndDelayConditions
 * first requires the two paths to conflict. It then refuses when holding the train could fill the
 * station's tracks. Otherwise it applies either timetable order within a delay threshold or, when
 * the current entry has a priority hint whose delay bounds all hold, a comparison of weighted
 * delay costs.
 */
package com.cyrilia.trilogy.simulator.dispatching.algorithms;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.model.MacroLineSegment;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.dispatching.DispatchingPriorityDispatchingHint;
import com.cyrilia.trilogy.micro.model.items.signals.StopSignal;
import com.cyrilia.trilogy.simulator.dispatching.SimLineSegmentDispatcher;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;

import java.util.List;
import java.util.stream.Collectors;

public class SingleTrackLinePriorityDispatcher {

    private final SimEntityFactory factory;
    private final SingleTrackJunctionConflictDetector singleTrackJunctionConflictDetector;
    /**
     * Not final: setDelayThreshold can change it after construction.
     */
    private int delayThreshold;

    public SingleTrackLinePriorityDispatcher(SimEntityFactory factory,
                                             SingleTrackJunctionConflictDetector singleTrackJunctionConflictDetector,
                                             int delayThreshold) {
        this.factory = factory;
        this.singleTrackJunctionConflictDetector = singleTrackJunctionConflictDetector;
        this.delayThreshold = delayThreshold;
    }

    public void setDelayThreshold(int delayThreshold) {
        this.delayThreshold = delayThreshold;
    }

    public boolean checkTimetableAndDelayConditions(double time, StopSignal stopSignal,
                                                    MacroTrainActualPathEntry currentEntry,
                                                    MacroTrainActualPathEntry candidateEntry) {
        Preconditions.checkNotNull(currentEntry);
        Preconditions.checkNotNull(candidateEntry);
        // An entry cannot be compared with itself.
        Preconditions.checkArgument(!currentEntry.equals(candidateEntry));

        // Without a detector, the only conflict is the current outbound track being the very same
        // object as the candidate's inbound track. With a detector, the candidate must come from
        // the station the current train goes to, and the detector must find the two line segments
        // in conflict.
        if (singleTrackJunctionConflictDetector == null) {
            if (currentEntry.getOutboundTrack() != candidateEntry.getInboundTrack()) {
                return false;
            }
        } else {
            if (currentEntry.getDispatcherNextEntry() == null || candidateEntry.getDispatcherPreviousEntry() == null) {
                return false;
            }
            MacroLineSegment currentEntryExitLineSegment = currentEntry.getDispatcherExitLineSegment();
            MacroLineSegment candidateEntryEntranceLineSegment = candidateEntry.getDispatcherEntranceLineSegment();

            if (currentEntry.getDispatcherNextEntry().getStation() != candidateEntry.getDispatcherPreviousEntry().getStation()
                    || !singleTrackJunctionConflictDetector.areLinesInConflict(currentEntry, currentEntryExitLineSegment, stopSignal,
                    candidateEntry, candidateEntryEntranceLineSegment)) {
                return false;
            }
        }

        // For a train that arrived over single track, holding it is refused when the other
        // incoming trains plus this one reach the number of station tracks. Example: with 3 tracks
        // and 2 other incoming trains, 2 + 1 >= 3 gives false.
        if (!currentEntry.isOrigin()) {
            if (currentEntry.getDispatcherPreviousEntry() != null) {
                MacroLineSegment entranceLineSegment = currentEntry.getDispatcherEntranceLineSegment();

                if (entranceLineSegment.isSingleTrackLineSegment()) {
                    SimLineSegmentDispatcher entranceLineDispatcher = factory.createEntityFor(entranceLineSegment,
                            SimLineSegmentDispatcher.class);
                    List<SimLineSegmentDispatcher.LineTrain> entranceTrains = entranceLineDispatcher.getIncomingLineTrains(currentEntry.getStation());

                    // Ignore the incoming line trains that belong to the current train
                    entranceTrains = entranceTrains.stream()
                            .filter(t -> t.getPathEntry().getMacroTrain() != currentEntry.getMacroTrain())
                            .collect(Collectors.toList());

                    if (entranceTrains.size() + 1 >= currentEntry.getStation().getStationTracks().size()) {
                        return false;
                    }
                }
            }
        }

        // The delay is the estimated departure delay at the origin, the actual arrival delay once
        // arrived, or otherwise the estimated arrival delay; time is rounded to whole units.
        int estimatedDelay;
        if (currentEntry.isOrigin()) {
            estimatedDelay =  currentEntry.getEstimatedDepartureDelay((int)Math.round(time));
        } else {
            if (currentEntry.isArrived()) {
                estimatedDelay = currentEntry.getArrivalDelay();
            } else {
                estimatedDelay = currentEntry.getEstimatedArrivalDelay((int)Math.round(time));
            }
        }
        DispatchingPriorityDispatchingHint currentEntryDispatchingPriority =
                currentEntry.getDispatchingHint(DispatchingPriorityDispatchingHint.class);
        // Without a priority hint on the current entry, only timetable order applies.
        if (currentEntryDispatchingPriority == null) {
            return isStandardOrderToBeRespected(time, estimatedDelay, currentEntry, candidateEntry);
        } else {
            int estimateCandidateDelay = candidateEntry.getEstimatedArrivalDelay((int)Math.round(time));
            // Any configured bound that is violated, on this train's delay or on the candidate's,
            // falls back to timetable order; if all set bounds hold, the weights decide.
            if ((currentEntryDispatchingPriority.getMinimumDelay() != null
                    && currentEntryDispatchingPriority.getMinimumDelay() > estimatedDelay)
                    || ((currentEntryDispatchingPriority.getMaximumDelay() != null
                    && currentEntryDispatchingPriority.getMaximumDelay() < estimatedDelay))
                    || ((currentEntryDispatchingPriority.getOtherTrainMinimumDelay() != null
                    && currentEntryDispatchingPriority.getOtherTrainMinimumDelay() > estimateCandidateDelay))
                    || ((currentEntryDispatchingPriority.getOtherTrainMaximumDelay() != null
                    && currentEntryDispatchingPriority.getOtherTrainMaximumDelay() < estimateCandidateDelay))) {
                return isStandardOrderToBeRespected(time, estimatedDelay, currentEntry, candidateEntry);
            } else {
                return trainShouldStopUsingWeights(time, currentEntry, candidateEntry);
            }
        }
    }

    /**
     * The timetable order is kept when both trains are below the delay threshold
     * and the candidate train is scheduled to arrive no later than the current train departs.
     */
    boolean isStandardOrderToBeRespected(double time, int estimatedDelay, MacroTrainActualPathEntry currentEntry,
                                         MacroTrainActualPathEntry candidateEntry) {
        // Example: with a threshold of 300, delays of 120 and 60, candidate arrival at 1000 and
        // current departure at 1050, the result is true, so the candidate goes first.
        return estimatedDelay < delayThreshold
                && candidateEntry.getEstimatedArrivalDelay((int)Math.round(time)) < delayThreshold
                && candidateEntry.getArrivalTime() <= currentEntry.getDepartureTime();
    }

    /**
     * Called only when the current entry has a priority hint, so its weight is read without a null
     * check; a candidate without a hint weighs 1.0. Both next and previous dispatcher entries must
     * exist.
     */
    boolean trainShouldStopUsingWeights(double time, MacroTrainActualPathEntry currentEntry, MacroTrainActualPathEntry candidateEntry) {
        DispatchingPriorityDispatchingHint currentEntryDispatchingPriority =
                currentEntry.getDispatchingHint(DispatchingPriorityDispatchingHint.class);
        DispatchingPriorityDispatchingHint candidateEntryDispatchingPriority =
                candidateEntry.getDispatchingHint(DispatchingPriorityDispatchingHint.class);
        double candidateEntryWeight;
        if (candidateEntryDispatchingPriority == null) {
            candidateEntryWeight = 1.0;
        } else {
            candidateEntryWeight = candidateEntryDispatchingPriority.getWeight();
        }

        int currentEntryEstimatedDelay =
                currentEntry.getDispatcherNextEntry().getEstimatedArrivalDelay((int)time);
        int currentEntryNextArrivalTime = currentEntry.getDispatcherNextEntry().getArrivalTime();
        int candidateEntryLastDepartureTime = candidateEntry.getDispatcherPreviousEntry().getDepartureTime();
        int estimatedCandidateTrainDelay =
                candidateEntry.getDispatcherPreviousEntry().getEstimatedDepartureDelay((int)time);

        // This is the cost of the current train going first: its own delay at the next station,
        // plus the candidate's delay from waiting until the current train reaches that station.
        double currentEntryFirstCost = evaluateSolutionCost(currentEntryEstimatedDelay, estimatedCandidateTrainDelay,
                currentEntryNextArrivalTime, candidateEntryLastDepartureTime,
                currentEntryDispatchingPriority.getWeight(),
                candidateEntryWeight);

        // This is the cost of the candidate going first, with the candidate's arrival and the
        // current train's departure as the line times.
        double candidateEntryFirstCost = evaluateSolutionCost(estimatedCandidateTrainDelay, currentEntryEstimatedDelay,
                candidateEntry.getArrivalTime(), currentEntry.getDepartureTime(),
                candidateEntryWeight,
                currentEntryDispatchingPriority.getWeight());

        // The current train stops only when letting it go first costs strictly more; equal costs
        // let it go.
        return currentEntryFirstCost > candidateEntryFirstCost;
    }



    /**
     * Cost is train1's weighted delay plus train2's weighted delay, each clamped at zero. Train2's
     * delay is the larger of its own delay and the secondary delay, which is how far train1's exit
     * lies past train2's entry, plus train1's delay. Example: delays 60 and 30, weights 2 and 1,
     * exit 1000 and entrance 900 give 120 plus max(160, 30) = 280.
     */
    double evaluateSolutionCost(int train1Delay, int train2Delay, int train1StretchExitTime,
                                        int train2StretchEntranceTime, double train1Weight, double train2Weight) {
        double train1Cost = Math.max(train1Delay * train1Weight, 0.0);
        int train2SecondaryDelay = (train1StretchExitTime - train2StretchEntranceTime) + train1Delay;
        double train2Cost = Math.max(Math.max(train2SecondaryDelay, train2Delay) * train2Weight, 0.0);
        return train1Cost + train2Cost;
    }
}
