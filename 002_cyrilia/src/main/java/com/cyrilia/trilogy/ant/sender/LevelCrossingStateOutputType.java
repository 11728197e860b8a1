/*
 * Reports level crossing states to a simulation state sink from four simulator events of a
 * crossing's cycle. Closure started and completed give CLOSING and CLOSED; opening started and
 * completed give OPENING and OPEN. Every report also carries the crossing's total road closure
 * time, read when the event is handled. No state is kept between events, so each report depends
 * only on the event and the crossing it names.
 */
package com.cyrilia.trilogy.ant.sender;

import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.simulation.state.SimulationLevelCrossingReference;
import com.cyrilia.trilogy.simulation.state.SimulationLevelCrossingStateDTO;
import com.cyrilia.trilogy.simulator.infrastructure.levelcrossing.SimLevelCrossing;
import com.cyrilia.trilogy.simulator.infrastructure.levelcrossing.events.SimLevelCrossingClosureSequenceCompletedEvent;
import com.cyrilia.trilogy.simulator.infrastructure.levelcrossing.events.SimLevelCrossingClosureSequenceStartedEvent;
import com.cyrilia.trilogy.simulator.infrastructure.levelcrossing.events.SimLevelCrossingOpeningSequenceCompletedEvent;
import com.cyrilia.trilogy.simulator.infrastructure.levelcrossing.events.SimLevelCrossingOpeningSequenceStartedEvent;
import com.cyrilia.trilogy.simulator.state.AbstractSimulationStateSource;
import com.cyrilia.trilogy.simulator.state.SimulationStateSink;
import com.cyrilia.trilogy.simulator.state.SimulationStateSource;

public class LevelCrossingStateOutputType extends SimulationStateSourceType {

    @Override
    public SimulationStateSource createSource(SimulationStateSink sink) {
        return new LevelCrossingStateOutput(sink);
    }

    /**
     * Guava's EventBus picks among the overloaded levelCrossingEvent methods by parameter type, so
     * the shared name does not affect dispatch. Each handler runs only once this object is
     * registered on a bus.
     */
    private static class LevelCrossingStateOutput extends AbstractSimulationStateSource {

        public LevelCrossingStateOutput(SimulationStateSink sink) {
            super(sink);
        }

        @Subscribe
        public void levelCrossingEvent(SimLevelCrossingClosureSequenceStartedEvent event) {
            double time = event.getTime();
            SimLevelCrossing levelCrossing = event.getLevelCrossing();
            SimulationLevelCrossingReference levelCrossingReference = levelCrossing.getReference();
            // Closure started: the crossing is reported as CLOSING.
            SimulationLevelCrossingStateDTO dto = new SimulationLevelCrossingStateDTO(SimulationLevelCrossingStateDTO.LevelCrossingStatus.CLOSING);
            // The closure time is read from the crossing object itself at handling time, not from
            // the event.
            dto.setTotalRoadClosureTime(levelCrossing.getTotalRoadClosureTime());
            updateState(time, levelCrossing, levelCrossingReference, dto);
        }

        @Subscribe
        public void levelCrossingEvent(SimLevelCrossingClosureSequenceCompletedEvent event) {
            double time = event.getTime();
            SimLevelCrossing levelCrossing = event.getLevelCrossing();
            SimulationLevelCrossingReference levelCrossingReference = levelCrossing.getReference();
            // Closure completed moves the reported status to CLOSED; the closure time is copied
            // the same way as in the other handlers.
            SimulationLevelCrossingStateDTO dto = new SimulationLevelCrossingStateDTO(SimulationLevelCrossingStateDTO.LevelCrossingStatus.CLOSED);
            dto.setTotalRoadClosureTime(levelCrossing.getTotalRoadClosureTime());
            updateState(time, levelCrossing, levelCrossingReference, dto);
        }

        @Subscribe
        public void levelCrossingEvent(SimLevelCrossingOpeningSequenceStartedEvent event) {
            double time = event.getTime();
            SimLevelCrossing levelCrossing = event.getLevelCrossing();
            SimulationLevelCrossingReference levelCrossingReference = levelCrossing.getReference();
            // Opening started reports OPENING, the step between CLOSED and OPEN.
            SimulationLevelCrossingStateDTO dto = new SimulationLevelCrossingStateDTO(SimulationLevelCrossingStateDTO.LevelCrossingStatus.OPENING);
            dto.setTotalRoadClosureTime(levelCrossing.getTotalRoadClosureTime());
            updateState(time, levelCrossing, levelCrossingReference, dto);
        }

        @Subscribe
        public void levelCrossingEvent(SimLevelCrossingOpeningSequenceCompletedEvent event) {
            double time = event.getTime();
            SimLevelCrossing levelCrossing = event.getLevelCrossing();
            SimulationLevelCrossingReference levelCrossingReference = levelCrossing.getReference();
            // Opening completed reports OPEN, ending the cycle that the closure-started handler
            // begins again with CLOSING.
            SimulationLevelCrossingStateDTO dto = new SimulationLevelCrossingStateDTO(SimulationLevelCrossingStateDTO.LevelCrossingStatus.OPEN);
            dto.setTotalRoadClosureTime(levelCrossing.getTotalRoadClosureTime());
            updateState(time, levelCrossing, levelCrossingReference, dto);
        }

    }

}
