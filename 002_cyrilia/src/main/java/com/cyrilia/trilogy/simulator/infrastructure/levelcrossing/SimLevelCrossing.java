/*
 * Contract for a simulated level crossing: its name and station, the road closure time accumulated
 * so far, and a strikeIn call that points of interest make when a train head reaches a strike-in
 * point.
 */
package com.cyrilia.trilogy.simulator.infrastructure.levelcrossing;

import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.micro.model.items.levelcrossing.StrikeInPoint;
import com.cyrilia.trilogy.simulation.state.SimulationLevelCrossingReference;
import com.cyrilia.trilogy.simulator.ReferenceableSimEntity;
import com.cyrilia.trilogy.simulator.train.SimTrain;

public interface SimLevelCrossing extends ReferenceableSimEntity<SimulationLevelCrossingReference> {
    
    String getName();
    
    MacroStation getStation();
    
    double getTotalRoadClosureTime();
    
    void strikeIn(double time, SimTrain train, StrikeInPoint strikeInPoint);
}
