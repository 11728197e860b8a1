/*
 * Turns incoming simulation commands into calls on a time-warp sender. Speedup changes set its
 * ratio, jump commands move it to the given time, and any other command is ignored.
 */
package com.cyrilia.trilogy.ant.sender;

import com.cyrilia.trilogy.simulation.ChangeSpeedupCommand;
import com.cyrilia.trilogy.simulation.JumpToCommand;
import com.cyrilia.trilogy.simulation.SimulationCommand;
import com.cyrilia.trilogy.simulation.SimulationCommandSink;

public class ChangeSpeedupCommandSink implements SimulationCommandSink {

    private final TimeWarpSimulationStateSender timeWarpSimulationStateSender;

    public ChangeSpeedupCommandSink(TimeWarpSimulationStateSender timeWarpSimulationStateSender) {
        this.timeWarpSimulationStateSender = timeWarpSimulationStateSender;
    }

    @Override
    public void sendCommand(SimulationCommand command) {
        if (command instanceof ChangeSpeedupCommand) {
            int speedup = ((ChangeSpeedupCommand) command).getSpeedup();
            // The ratio is the reciprocal of the speedup, so 60 gives 1/60 ≈ 0.0167.
            // Integer.MAX_VALUE is pinned to exactly 0.0 rather than a tiny positive ratio such as
            // 1/2147483647, and 0 is mapped straight to infinity.
            switch (speedup) {
                case 0:
                    timeWarpSimulationStateSender.setRatio(Double.POSITIVE_INFINITY);
                    break;
                case Integer.MAX_VALUE:
                    timeWarpSimulationStateSender.setRatio(0.0);
                    break;
                default:
                    timeWarpSimulationStateSender.setRatio(1.0 / speedup);
                    break;
            }
        } else if (command instanceof JumpToCommand) {
            double time = ((JumpToCommand) command).getTime();
            timeWarpSimulationStateSender.jumpTo(time);
        }
    }

}
