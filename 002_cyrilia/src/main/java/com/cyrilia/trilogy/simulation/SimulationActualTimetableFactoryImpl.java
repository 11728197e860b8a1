/*
 * Builds an actual timetable from a simulation timetable. Each course is wrapped in a
 * MacroActualTrainCourse, then connections, dispatching rules and timetable constraints are
 * recreated against the new timetable. The class is registered as a service so that
 * SimulationActualTimetable.create can find it, and it does not override isSupported, so it
 * accepts any timetable.
 */
package com.cyrilia.trilogy.simulation;

import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainsConnection;
import com.cyrilia.trilogy.macro.train.MacroTrainsDispatchingRule;
import com.cyrilia.trilogy.macro.train.MacroTrainsTimetableConstraint;
import org.openide.util.lookup.ServiceProvider;

/**
 * The position orders this factory among other factories registered in the same lookup.
 */
@ServiceProvider(service = SimulationActualTimetableFactory.class, position = 1000)
public class SimulationActualTimetableFactoryImpl implements SimulationActualTimetableFactory {

    @Override
    public SimulationActualTimetable create(SimulationTimetable simulationTimetable) {
        // The new timetable reuses the source timetable's index.
        SimulationActualTimetableImpl actualTimetable = new SimulationActualTimetableImpl(simulationTimetable.getTimetableIndex());
        for (MacroTrainCourse course : simulationTimetable.getCourses()) {
            MacroActualTrainCourse actualCourse = new MacroActualTrainCourse(course);
            actualTimetable.addCourse(actualCourse);
        }
        // Connections, rules and constraints are built only after every course has been added, and
        // each one receives the actual timetable rather than the source one.
        for (MacroTrainsConnection connection : simulationTimetable.getConnections()) {
            actualTimetable.addConnection(MacroActualTrainsConnection.createForActualTimetable(actualTimetable, connection));
        }
        for (MacroTrainsDispatchingRule dispatchingRule : simulationTimetable.getDispatchingRules()) {
            actualTimetable.addDispatchingRule(MacroActualTrainsDispatchingRule.createForActualTimetable(actualTimetable, dispatchingRule));
        }
        for (MacroTrainsTimetableConstraint timetableConstraint : simulationTimetable.getTimetableConstraints()) {
            actualTimetable.addTimetableConstraint(MacroActualTrainsTimetableConstraint.createForActualTimetable(actualTimetable, timetableConstraint));
        }
        return actualTimetable;
    }
}
