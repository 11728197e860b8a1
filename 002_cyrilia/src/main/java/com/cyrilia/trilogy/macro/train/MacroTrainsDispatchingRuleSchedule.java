/*
 * A dispatching rule whose scheduled days come from its own operating period instead of the
 * timetable period. Its cloneDispatchingRule override keeps the rule type and the period in copies
 * made by createForNewTimetable. setOwner replaces a missing period with an everyday one.
 */
package com.cyrilia.trilogy.macro.train;

import com.cyrilia.trilogy.timetable.Timetable;

import java.time.LocalDate;

public class MacroTrainsDispatchingRuleSchedule extends MacroTrainsDispatchingRule {

  /**
   * Null when constructed with null or read without a value, until setOwner runs.
   */
  private OperatingPeriod operatingPeriod;

  public MacroTrainsDispatchingRuleSchedule(Timetable timetable, String description, OperatingPeriod operatingPeriod) {
    super(timetable, description);
    this.operatingPeriod = operatingPeriod;
  }

  public MacroTrainsDispatchingRuleSchedule(Timetable timetable, MacroTrainsDispatchingRuleSchedule copyFrom) {
    super(timetable, copyFrom);
    // Shares the same OperatingPeriod instance with the source rule.
    this.operatingPeriod = copyFrom.operatingPeriod;
  }

  public MacroTrainsDispatchingRuleSchedule(Timetable timetable, MacroTrainsDispatchingRule copyFrom, OperatingPeriod operatingPeriod) {
    super(timetable, copyFrom);
    this.operatingPeriod = operatingPeriod;
  }

  @Override
  protected MacroTrainsDispatchingRule cloneDispatchingRule(Timetable timetable) {
    return new MacroTrainsDispatchingRuleSchedule(timetable, this);
  }

  @Override
  public void setOwner(Timetable owner) {
    super.setOwner(owner);

    if (operatingPeriod == null) {
      // A rule that has no period is treated as running every day.
      operatingPeriod = OperatingPeriod.everyday();
    } else {
      operatingPeriod.setOwner(owner);
    }
  }

  @Override
  public boolean isScheduledOn(LocalDate localDate) {
    // Ignores the timetable period that the base class would use.
    return operatingPeriod.test(localDate);
  }

  public OperatingPeriod getOperatingPeriod() {
    return operatingPeriod;
  }

}
