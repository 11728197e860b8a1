/*
 * Train variant with an operating period that decides on which dates it runs. Each constructor
 * delegates to a MacroTrain copy constructor and stores the result of cloneOperatingPeriod rather
 * than the given period itself. Each with... method builds a new schedule through one of those
 * constructors instead of changing this one. setOwner replaces a null period with
 * OperatingPeriod.everyday() and otherwise passes the owner on. Equality and hashing include the
 * period.
 */
package com.cyrilia.trilogy.macro.train;

import com.cyrilia.trilogy.performances.Performances;
import com.cyrilia.trilogy.timetable.Timetable;

import java.awt.Color;
import java.time.LocalDate;
import java.util.Objects;

public class MacroTrainSchedule extends MacroTrain {

    /**
     * Set by each constructor; setOwner covers the case where it is still null.
     */
    private OperatingPeriod operatingPeriod;

    public MacroTrainSchedule(MacroTrain copyFrom,
            MacroTrainPath trainPath,
            OperatingPeriod operatingPeriod) {
        super(copyFrom, trainPath);
        this.operatingPeriod = operatingPeriod.cloneOperatingPeriod();
    }

    public MacroTrainSchedule(MacroTrainSchedule copyFrom,
            MacroTrainPath trainPath) {
        super(copyFrom, trainPath);
        this.operatingPeriod = copyFrom.operatingPeriod.cloneOperatingPeriod();
    }

    public MacroTrainSchedule(MacroTrainSchedule copyFrom,
            String trainNumber) {
        super(copyFrom, trainNumber);
        this.operatingPeriod = copyFrom.operatingPeriod.cloneOperatingPeriod();
    }

    public MacroTrainSchedule(MacroTrainSchedule copyFrom,
            MacroTrainPath trainPath,
            Performances performances) {
        super(copyFrom, trainPath, performances);
        this.operatingPeriod = copyFrom.operatingPeriod.cloneOperatingPeriod();
    }

    /**
     * Each of the four constructors below replaces one of bundle, color, category or collection
     * and copies the rest, including the train number, from copyFrom.
     */
    public MacroTrainSchedule(MacroTrainSchedule copyFrom,
            MacroTrainPath trainPath,
            Performances performances,
            TrainBundle bundle) {
        super(copyFrom, copyFrom.trainNumber, trainPath, performances, bundle, copyFrom.color, copyFrom.category, copyFrom.collection);
        this.operatingPeriod = copyFrom.operatingPeriod.cloneOperatingPeriod();
    }

    public MacroTrainSchedule(MacroTrainSchedule copyFrom,
            MacroTrainPath trainPath,
            Performances performances,
            Color color) {
        super(copyFrom, copyFrom.trainNumber, trainPath, performances, copyFrom.bundle, color, copyFrom.category, copyFrom.collection);
        this.operatingPeriod = copyFrom.operatingPeriod.cloneOperatingPeriod();
    }

    public MacroTrainSchedule(MacroTrainSchedule copyFrom,
            MacroTrainPath trainPath,
            Performances performances,
            TrainCategory category) {
        super(copyFrom, copyFrom.trainNumber, trainPath, performances, copyFrom.bundle, copyFrom.color, category, copyFrom.collection);
        this.operatingPeriod = copyFrom.operatingPeriod.cloneOperatingPeriod();
    }

    public MacroTrainSchedule(MacroTrainSchedule copyFrom,
            MacroTrainPath trainPath,
            Performances performances,
            TrainCollection collection) {
        super(copyFrom, copyFrom.trainNumber, trainPath, performances, copyFrom.bundle, copyFrom.color, copyFrom.category, collection);
        this.operatingPeriod = copyFrom.operatingPeriod.cloneOperatingPeriod();
    }

    @Override
    public MacroTrainSchedule withPath(MacroTrainPath path) {
        return new MacroTrainSchedule(this, path);
    }

    @Override
    public MacroTrain withPathAndPerformances(MacroTrainPath path, Performances performances) {
        return new MacroTrainSchedule(this, path, performances);
    }

    /**
     * The path is cloned here, while withPath and withPathAndPerformances use the given path as
     * is.
     */
    @Override
    public MacroTrain withPerformances(Performances performances) {
        return new MacroTrainSchedule(this, trainPath.clonePath(), performances);
    }

    @Override
    public boolean isScheduledOn(LocalDate localDate) {
        // Needs a non-null period; setOwner supplies an everyday period when none is set.
        return operatingPeriod.test(localDate);
    }

    public OperatingPeriod getOperatingPeriod() {
        return operatingPeriod;
    }

    @Override
    public void setOwner(Timetable owner) {
        super.setOwner(owner);

        // A schedule without a period runs every day once it has an owner.
        if (operatingPeriod == null) {
            operatingPeriod = OperatingPeriod.everyday();
        } else {
            operatingPeriod.setOwner(owner);
        }
    }

    @Override
    public MacroTrainSchedule cloneTrain() {
        // The cast holds only if the superclass clone keeps the runtime class; otherwise it throws
        // ClassCastException.
        return (MacroTrainSchedule) super.cloneTrain();
    }

    @Override
    public MacroTrain ensureNew() {
        return (MacroTrainSchedule) super.ensureNew();
    }

    @Override
    public MacroTrainSchedule offset(int offsetSeconds) {
        // Keeps the period, number and other attributes and takes the path returned by
        // trainPath.offset(offsetSeconds).
        return new MacroTrainSchedule(this, this.trainPath.offset(offsetSeconds));
    }

    @Override
    public MacroTrainSchedule withTrainNumber(String trainNumber) {
        return new MacroTrainSchedule(this, trainNumber);
    }

    @Override
    public MacroTrainSchedule withTrainBundle(TrainBundle trainBundle) {
        // Path and performances go through clonePath and clonePerformances rather than being
        // passed on directly.
        return new MacroTrainSchedule(this, trainPath.clonePath(), performances.clonePerformances(), trainBundle);
    }

    @Override
    public MacroTrain withColor(Color color) {
        return new MacroTrainSchedule(this, trainPath.clonePath(), performances.clonePerformances(), color);
    }

    @Override
    public MacroTrainSchedule withTrainCategory(TrainCategory trainCategory) {
        return new MacroTrainSchedule(this, trainPath.clonePath(), performances.clonePerformances(), trainCategory);
    }

    @Override
    protected MacroTrainCourse createCourse(LocalDate scheduleDate, LocalDate referenceDate) {
        return new MacroTrainCourse(this, scheduleDate, referenceDate);
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        // Folds the period's hash into the superclass hash with multiplier 97, matching the fields
        // that equals compares.
        hash = 97 * hash + Objects.hashCode(this.operatingPeriod);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing exact classes keeps equals symmetric: a schedule never equals a plain
        // MacroTrain or an instance of a subclass, even with the same fields.
        if (getClass() != obj.getClass()) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }
        final MacroTrainSchedule other = (MacroTrainSchedule) obj;
        if (!Objects.equals(this.operatingPeriod, other.operatingPeriod)) {
            return false;
        }
        return true;
    }

}
