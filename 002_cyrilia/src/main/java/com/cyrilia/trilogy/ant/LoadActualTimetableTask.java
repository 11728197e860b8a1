/*
 * Derives an actual timetable from the simulation timetable stored under one Ant reference and
 * stores the result under another. Both values pass between tasks only as project references, so a
 * task that registers the simulation timetable has to run first.
 */
package com.cyrilia.trilogy.ant;

import com.cyrilia.trilogy.simulation.SimulationActualTimetable;
import com.cyrilia.trilogy.simulation.SimulationTimetable;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class LoadActualTimetableTask extends Task {

  private String simulationTimetableReference;
  private String actualTimetableReference;

  public void setSimulationTimetableReference(String simulationTimetableReference) {
    this.simulationTimetableReference = simulationTimetableReference;
  }

  public void setActualTimetableReference(String actualTimetableReference) {
    this.actualTimetableReference = actualTimetableReference;
  }

  @Override
  public void execute() throws BuildException {
    SimulationTimetable simulationTimetable =
        (SimulationTimetable) getProject().getReference(simulationTimetableReference);
    SimulationActualTimetable actualTimetable = SimulationActualTimetable.create(simulationTimetable);
    getProject().addReference(actualTimetableReference, actualTimetable);
  }
}
