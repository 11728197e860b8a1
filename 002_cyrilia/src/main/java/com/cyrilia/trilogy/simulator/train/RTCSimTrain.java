/*
 * Simulates a train whose paths are built as RTCSimTrainPath instances.
 */
package com.cyrilia.trilogy.simulator.train;

import com.cyrilia.trilogy.micro.train.MicroTrainPath;
import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;
import com.cyrilia.trilogy.simulator.SimEventsSink;

import org.openide.util.Lookup;

/**
 * Standard support for a train simulation, using RTC train paths.
 */
public class RTCSimTrain extends StandardSimTrain {

    public RTCSimTrain(MacroActualTrainCourse course, Lookup context, SimEventsSink eventBus) {
        super(course, context, eventBus);
    }

    @Override
    protected AbstractSimTrainPath createSimTrainPath(MicroTrainPath microTrainPath, MicroTrainPathAllocationListener microTrainPathAllocationListener, Lookup context) {
        return new RTCSimTrainPath(this, microTrainPath.getMacroPathSegment(), microTrainPath, microTrainPathAllocationListener, context);
    }
    
}
