/*
 * Builds a JGroups-backed state sender for the cluster named by simulationId, wrapped in a
 * RateOptimizer and a time-warp sender that runs at speedup (60 by default) with no cancellation
 * flag.
 */
package com.cyrilia.trilogy.ant.sender;

import com.cyrilia.trilogy.simulation.TeeSimulationCommandSink;
import com.cyrilia.trilogy.simulator.state.SimulationStateProvider;
import com.cyrilia.trilogy.simulator.state.SimulationStateSender;

public class JGroupsSenderType extends SimulationStateSenderType {

    private String simulationId;

    private int speedup = 60;

    public void setSimulationId(String simulationId) {
        this.simulationId = simulationId;
    }

    public void setSpeedup(int speedup) {
        this.speedup = speedup;
    }

    @Override
    public SimulationStateSender createSender(SimulationStateProvider simulationStateProvider) {
        TeeSimulationCommandSink simulationCommandSink = new TeeSimulationCommandSink();
        JGroupsSimulationStateSender jGroupsSender = new JGroupsSimulationStateSender(simulationId, simulationStateProvider, simulationCommandSink);
        RateOptimizer rateOptimizer = new RateOptimizer(jGroupsSender);
        TimeWarpSimulationStateSender timeWarpSender = TimeWarpSimulationStateSender.speedup(rateOptimizer, speedup, null);
        // Wiring the speedup sink into the tee lets speedup and jump commands received over the
        // cluster retune the time-warp sender returned here.
        simulationCommandSink.add(new ChangeSpeedupCommandSink(timeWarpSender));
        return timeWarpSender;
    }

}
