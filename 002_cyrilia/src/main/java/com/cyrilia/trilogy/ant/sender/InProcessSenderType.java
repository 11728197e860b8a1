/*
 * Builds a state sender that delivers simulation state through InProcessSimulationStateBridge
 * under a simulation id and routes commands coming back over the bridge into the sender chain. The
 * chain is the bridge sender wrapped by a RateOptimizer. Unless fastest is set, it is also wrapped
 * by a time-warp sender whose speed follows the speedup setting and can later be changed by
 * speedup and jump commands. If no state receiver is registered for the id when createSender runs,
 * the default sender is returned instead.
 */
package com.cyrilia.trilogy.ant.sender;

import com.cyrilia.trilogy.ant.CancellationFlag;
import com.cyrilia.trilogy.simulation.InProcessSimulationStateBridge;
import com.cyrilia.trilogy.simulation.SimulationCommand;
import com.cyrilia.trilogy.simulation.SimulationCommandSink;
import com.cyrilia.trilogy.simulation.TeeSimulationCommandSink;
import com.cyrilia.trilogy.simulator.state.SimulationStateProvider;
import com.cyrilia.trilogy.simulator.state.SimulationStateSender;

import java.io.Serializable;

public class InProcessSenderType extends SimulationStateSenderType {

    private String cancellationFlagReference;

    private String simulationId;

    /**
     * Default speedup handed to the time-warp sender; it is ignored when fastest is true.
     */
    private int speedup = 60;

    private boolean fastest = false;

    public void setCancellationFlagReference(String cancellationFlagReference) {
        this.cancellationFlagReference = cancellationFlagReference;
    }

    public void setSimulationId(String simulationId) {
        this.simulationId = simulationId;
    }

    public void setSpeedup(int speedup) {
        this.speedup = speedup;
    }

    public void setFastest(boolean fastest) {
        this.fastest = fastest;
    }

    /**
     * Get the cancellation flag.
     *
     * @return The cancellation flag or {@code null} if not defined.
     */
    private CancellationFlag getCancellationFlag() {
        // A null or empty reference name, or a referenced object of another type, all give null,
        // so the time-warp sender is then built without a flag.
        if (cancellationFlagReference != null && !cancellationFlagReference.isEmpty()) {
            // Obtain a reference to the cancellation flag
            Object maybeCancellationFlag = getProject().getReference(cancellationFlagReference);
            if (maybeCancellationFlag instanceof CancellationFlag) {
                return (CancellationFlag) maybeCancellationFlag;
            } else {
                return null;
            }
        }
        return null;
    }

    @Override
    public SimulationStateSender createSender(SimulationStateProvider simulationStateProvider) {
        if (!InProcessSimulationStateBridge.isStateReceiverRegistered(simulationId)) {
            return SimulationStateSender.getDefault();
        }
        // The tee is created before the time-warp sender exists so that the bridge sender can hold
        // it; the speedup sink is added afterwards. In fastest mode nothing is added to the tee.
        TeeSimulationCommandSink simulationCommandSink = new TeeSimulationCommandSink();
        InProcessSimulationStateSender sender = new InProcessSimulationStateSender(simulationId, simulationCommandSink);
        RateOptimizer rateOptimizer = new RateOptimizer(sender);
        if (fastest) {
            return rateOptimizer;
        } else {
            TimeWarpSimulationStateSender timeWarpSender = TimeWarpSimulationStateSender.speedup(rateOptimizer, speedup, getCancellationFlag());
            simulationCommandSink.add(new ChangeSpeedupCommandSink(timeWarpSender));
            return timeWarpSender;
        }
    }

    private static class InProcessSimulationStateSender implements SimulationStateSender {

        private final String simulationId;

        private final SimulationCommandSink simulationCommandSink;

        public InProcessSimulationStateSender(String simulationId, SimulationCommandSink simulationCommandSink) {
            this.simulationId = simulationId;
            this.simulationCommandSink = simulationCommandSink;
        }

        @Override
        public void init(double initialTime) {
            // Commands from the bridge are forwarded only after init has registered this receiver,
            // and they stop once close unregisters it.
            InProcessSimulationStateBridge.registerCommandReceiver(simulationId, new InProcessSimulationStateBridge.CommandReceiver() {
                @Override
                public void receive(SimulationCommand command) {
                    simulationCommandSink.sendCommand(command);
                }
            });
        }

        @Override
        public void send(double time, Serializable payload) {
            // The time is not sent; only the payload crosses the bridge.
            InProcessSimulationStateBridge.sendState(simulationId, payload);
        }

        @Override
        public void close() {
            InProcessSimulationStateBridge.unregisterCommandReceiver(simulationId);
        }

    }

}
