package com.cyrilia.trilogy.simulator;

import com.google.common.base.VerifyException;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;
import com.cyrilia.trilogy.simulation.SimulationActualTimetable;
import com.cyrilia.trilogy.simulation.SimulationTimetable;

import java.time.LocalDate;

/**
 * Represents a simulator.
 *
 */
public interface Simulator extends AutoCloseable {

  /**
   * Simulates the supplied analysis foundation and returns actual timetable.
   * @param simulationTimetable analysis foundation
   * @return actual timetable
   * @throws SimulationException
   */
  public SimulationActualTimetable simulate(SimulationTimetable simulationTimetable) throws SimulationException;

  /**
   * Simulates a single macro level train, and returns actual course it took.
   * @param train train to simulate
   * @return actual course
   * @throws SimulationException
   */
  public default MacroActualTrainCourse simulate(MacroTrain train) throws SimulationException {
    // The train is scheduled on the current date only, so the result depends on when it runs.
    LocalDate today = LocalDate.now();
    MacroTrainCourse trainCourse = new MacroTrainCourse(train, today, today);
    SimulationTimetable simulationTimetable = SimulationTimetable.createDefault(trainCourse, today);
    SimulationActualTimetable actualTimetable = simulate(simulationTimetable);
    // A course missing from the actual timetable throws VerifyException; the cast assumes macro
    // simulation yields a MacroActualTrainCourse.
    return actualTimetable.getActualCourseByNumberAndDate(
        trainCourse.getTrainNumber(),
        trainCourse.getScheduleDate()).orElseThrow(() -> new VerifyException());
  }

  @Override
  void close();
}
