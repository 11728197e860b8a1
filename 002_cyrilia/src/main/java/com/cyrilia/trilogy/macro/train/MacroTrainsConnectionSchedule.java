/*
 * A connection that applies only on the dates accepted by its operating period. When the
 * connection is given an owner timetable, setOwner gives it OperatingPeriod.everyday() if it has
 * no period, or binds its existing period to that timetable. isScheduledOn delegates to the
 * period, so a null period must be filled in by setOwner before dates are tested.
 */
package com.cyrilia.trilogy.macro.train;

import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.timetable.Timetable;

import java.time.LocalDate;

public class MacroTrainsConnectionSchedule extends MacroTrainsConnection {

    // Not final since we need to adjust on setOwner
    private OperatingPeriod operatingPeriod;

    public MacroTrainsConnectionSchedule(Timetable timetable, OperationControlPoint location, Integer minConnectionTime, String description, OperatingPeriod operatingPeriod) {
        super(timetable, location, minConnectionTime, description);
        this.operatingPeriod = operatingPeriod;
    }

    public MacroTrainsConnectionSchedule(Timetable timetable, MacroTrainsConnectionSchedule copyFrom) {
        super(timetable, copyFrom);
        // The same OperatingPeriod object is shared with copyFrom, not duplicated.
        this.operatingPeriod = copyFrom.operatingPeriod;
    }
    
    public MacroTrainsConnectionSchedule(Timetable timetable, MacroTrainsConnection copyFrom, OperatingPeriod operatingPeriod) {
        super(timetable, copyFrom);
        this.operatingPeriod = operatingPeriod;
    }

    @Override
    protected MacroTrainsConnection cloneConnection(Timetable timetable) {
        // The copy keeps the subtype and operating period but belongs to the given timetable.
        return new MacroTrainsConnectionSchedule(timetable, this);
    }

    @Override
    public void setOwner(Timetable owner) {
        super.setOwner(owner);
        // A null period is possible from the first and third constructors or from XML without one;
        // before this runs, isScheduledOn throws NullPointerException.
        if (this.operatingPeriod == null) {
            this.operatingPeriod = OperatingPeriod.everyday();
        } else {
            // The existing period is bound to the new owner too.
            this.operatingPeriod.setOwner(owner);
        }
    }

    @Override
    public boolean isScheduledOn(LocalDate localDate) {
        return operatingPeriod.test(localDate);
    }

    public OperatingPeriod getOperatingPeriod() {
        return operatingPeriod;
    }

}
