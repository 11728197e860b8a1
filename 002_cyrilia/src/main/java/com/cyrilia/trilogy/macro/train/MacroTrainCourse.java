/*
 * Represents one dated run of a train: a copy of another train whose path is shifted to a schedule
 * date, carrying that date, a day index, a course index and, when built from a schedule, its
 * operating period. Each with-method and copy constructor returns a new course that keeps these
 * date fields while replacing one piece, in most cases on a cloned path. Equality, hashing and the
 * identificator extend the parent's with the ISO text of the schedule date. When either index is
 * null, setOwner fills both from the owning timetable's period, so it must run before getDayIndex
 * or getCourseIndex on such a course.
 */
package com.cyrilia.trilogy.macro.train;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.performances.Performances;
import com.cyrilia.trilogy.simulation.SimulationTimetable;
import com.cyrilia.trilogy.timetable.Timetable;

import java.awt.Color;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.function.Function;

public class MacroTrainCourse extends MacroTrain {
    
    /**
     * The day this course runs; never reassigned, and the source of the discriminator after
     * deserialization.
     */
    private final LocalDate scheduleDate;
    /**
     * ISO text of scheduleDate. It is transient, so it is not serialized and readResolve rebuilds
     * it; it separates courses of the same train in equals, hashCode and the identificator.
     */
    private transient String discriminator;
    /**
     * Whole days from the reference date to scheduleDate; boxed so that null can mark it as not
     * yet computed, see setOwner.
     */
    private Integer dayIndex;
    /**
     * Starts equal to dayIndex; only withCourseIndex gives it a different value.
     */
    private Integer courseIndex;
    /**
     * Copied from the source schedule; null when the course was built from a plain train.
     */
    private final OperatingPeriod operatingPeriod;
    
    /**
     * Copies a train onto one date. With scheduleDate three days after referenceDate, the path is
     * shifted by 3 days and dayIndex and courseIndex are both 3; an earlier scheduleDate gives
     * negative values.
     */
    public MacroTrainCourse(MacroTrain copyFrom, LocalDate scheduleDate, LocalDate referenceDate) {
        // The path is shifted by the whole days from referenceDate to scheduleDate, counting
        // across months and years.
        super(copyFrom, copyFrom.getTrainPath().offsetDays((int) referenceDate.until(scheduleDate, ChronoUnit.DAYS)));
        this.scheduleDate = scheduleDate;
        this.discriminator = scheduleDate.toString();
        this.operatingPeriod = null;
        this.dayIndex = (int) referenceDate.until(scheduleDate, ChronoUnit.DAYS);
        this.courseIndex = (int) referenceDate.until(scheduleDate, ChronoUnit.DAYS);
    }
    
    /**
     * Builds a course from a template, placing its path at departureTime via offset and taking the
     * date, discriminator, operating period and both indices from referenceCourse, so the result
     * counts as the same day as that course.
     */
    public MacroTrainCourse(MacroTrainTemplate copyFrom, MacroTrainCourse referenceCourse, int departureTime, String trainNumber) {
        super(copyFrom, trainNumber, copyFrom.getTrainPath().offset(departureTime));
        this.scheduleDate = referenceCourse.scheduleDate;
        this.discriminator = referenceCourse.discriminator;
        this.operatingPeriod = referenceCourse.operatingPeriod;
        this.dayIndex = referenceCourse.dayIndex;
        this.courseIndex = referenceCourse.courseIndex;
    }
    
    /**
     * Same as the previous constructor, but uses the given path without offsetting it.
     */
    public MacroTrainCourse(MacroTrainTemplate copyFrom, MacroTrainCourse referenceCourse, MacroTrainPath trainPath, String trainNumber) {
        super(copyFrom, trainNumber, trainPath);
        this.scheduleDate = referenceCourse.scheduleDate;
        this.discriminator = referenceCourse.discriminator;
        this.operatingPeriod = referenceCourse.operatingPeriod;
        this.dayIndex = referenceCourse.dayIndex;
        this.courseIndex = referenceCourse.courseIndex;
    }
    
    /**
     * Keeps every date field of copyFrom while replacing the number, path and performances.
     */
    public MacroTrainCourse(MacroTrainCourse copyFrom, String trainNumber, MacroTrainPath trainPath, Performances performances) {
        super(copyFrom, trainNumber, trainPath, performances);
        this.scheduleDate = copyFrom.scheduleDate;
        this.discriminator = copyFrom.discriminator;
        this.operatingPeriod= copyFrom.operatingPeriod;
        this.dayIndex = copyFrom.dayIndex;
        this.courseIndex = copyFrom.courseIndex;
    }
    
    /**
     * Each of the four private constructors below replaces exactly one of bundle, colour, category
     * or collection and takes the other three from copyFrom; they back the matching with-methods.
     */
    private MacroTrainCourse(MacroTrainCourse copyFrom, String trainNumber, MacroTrainPath trainPath, Performances performances, TrainBundle bundle) {
        super(copyFrom, trainNumber, trainPath, performances, bundle, copyFrom.color, copyFrom.category, copyFrom.collection);
        this.scheduleDate = copyFrom.scheduleDate;
        this.discriminator = copyFrom.discriminator;
        this.operatingPeriod = copyFrom.operatingPeriod;
        this.dayIndex = copyFrom.dayIndex;
        this.courseIndex = copyFrom.courseIndex;
    }
    
    private MacroTrainCourse(MacroTrainCourse copyFrom, String trainNumber, MacroTrainPath trainPath, Performances performances, Color color) {
        super(copyFrom, trainNumber, trainPath, performances, copyFrom.bundle, color, copyFrom.category, copyFrom.collection);
        this.scheduleDate = copyFrom.scheduleDate;
        this.discriminator = copyFrom.discriminator;
        this.operatingPeriod = copyFrom.operatingPeriod;
        this.dayIndex = copyFrom.dayIndex;
        this.courseIndex = copyFrom.courseIndex;
    }
    
    private MacroTrainCourse(MacroTrainCourse copyFrom, String trainNumber, MacroTrainPath trainPath, Performances performances, TrainCategory category) {
        super(copyFrom, trainNumber, trainPath, performances, copyFrom.bundle, copyFrom.color, category, copyFrom.collection);
        this.scheduleDate = copyFrom.scheduleDate;
        this.discriminator = copyFrom.discriminator;
        this.operatingPeriod = copyFrom.operatingPeriod;
        this.dayIndex = copyFrom.dayIndex;
        this.courseIndex = copyFrom.courseIndex;
    }
        
    private MacroTrainCourse(MacroTrainCourse copyFrom, String trainNumber, MacroTrainPath trainPath, Performances performances, TrainCollection collection) {
        super(copyFrom, trainNumber, trainPath, performances, copyFrom.bundle, copyFrom.color, copyFrom.category, collection);
        this.scheduleDate = copyFrom.scheduleDate;
        this.discriminator = copyFrom.discriminator;
        this.operatingPeriod = copyFrom.operatingPeriod;
        this.dayIndex = copyFrom.dayIndex;
        this.courseIndex = copyFrom.courseIndex;
    }

    /**
     * Keeps copyFrom's train number.
     */
    public MacroTrainCourse(MacroTrainCourse copyFrom, MacroTrainPath trainPath, Performances performances) {
        super(copyFrom, copyFrom.trainNumber, trainPath, performances);
        this.scheduleDate = copyFrom.scheduleDate;
        this.discriminator = copyFrom.discriminator;
        this.operatingPeriod = copyFrom.operatingPeriod;
        this.dayIndex = copyFrom.dayIndex;
        this.courseIndex = copyFrom.courseIndex;
    }

    /**
     * Reached through withPath, and through it by cloneTrain, offset and transform.
     */
    protected MacroTrainCourse(MacroTrainCourse copyFrom, MacroTrainPath trainPath) {
        super(copyFrom, trainPath);
        this.scheduleDate = copyFrom.scheduleDate;
        this.discriminator = copyFrom.discriminator;
        this.operatingPeriod = copyFrom.operatingPeriod;
        this.dayIndex = copyFrom.dayIndex;
        this.courseIndex = copyFrom.courseIndex;
    }
    
    /**
     * Like the first constructor, but built from a schedule, which also supplies the operating
     * period.
     */
    public MacroTrainCourse(MacroTrainSchedule copyFrom, LocalDate scheduleDate, LocalDate referenceDate) {
        super(copyFrom, copyFrom.getTrainPath().offsetDays((int) referenceDate.until(scheduleDate, ChronoUnit.DAYS)));
        this.scheduleDate = scheduleDate;
        this.discriminator = scheduleDate.toString();
        this.operatingPeriod = copyFrom.getOperatingPeriod();
        this.dayIndex = (int) referenceDate.until(scheduleDate, ChronoUnit.DAYS);
        this.courseIndex = (int) referenceDate.until(scheduleDate, ChronoUnit.DAYS);
    }
    
    /**
     * Gives the copy its own cloned path and a new courseIndex while dayIndex stays unchanged;
     * this is the only place the two indices can come apart.
     */
    private MacroTrainCourse(MacroTrainCourse copyFrom, int courseIndex) {
        super(copyFrom, copyFrom.trainPath.clonePath());
        this.scheduleDate = copyFrom.scheduleDate;
        this.discriminator = copyFrom.discriminator;
        this.operatingPeriod = copyFrom.operatingPeriod;
        this.dayIndex = copyFrom.dayIndex;
        this.courseIndex = courseIndex;
    }

    @Override
    public String getDiscriminator() {
        return discriminator;
    }

    @Override
    public MacroTrainCourse ensureNew() {
        return (MacroTrainCourse) super.ensureNew();
    }

    @Override
    public MacroTrainCourse cloneTrain() {
        return withPath(trainPath.clonePath());
    }
    
    public MacroTrainCourse withCourseIndex(int courseIndex) {
        return new MacroTrainCourse(this, courseIndex);
    }

    @Override
    public MacroTrainCourse withPath(MacroTrainPath trainPath) {
        return new MacroTrainCourse(this, trainPath);
    }

    /**
     * Clones the path but uses the given performances as passed.
     */
    @Override
    public MacroTrainCourse withPerformances(Performances performances) {
        return new MacroTrainCourse(this, trainNumber, trainPath.clonePath(), performances);
    }

    @Override
    public MacroTrainCourse withPathAndPerformances(MacroTrainPath trainPath, Performances performances) {
        return new MacroTrainCourse(this, trainNumber, trainPath, performances);
    }
    
    /**
     * Unlike withPerformances, this method and the four below clone both path and performances
     * before replacing one attribute.
     */
    @Override
    public MacroTrainCourse withTrainNumber(String trainNumber) {
        return new MacroTrainCourse(this, trainNumber, trainPath.clonePath(), performances.clonePerformances());
    }
    
    @Override
    public MacroTrainCourse withTrainBundle(TrainBundle bundle) {
        return new MacroTrainCourse(this, trainNumber, trainPath.clonePath(), performances.clonePerformances(), bundle);
    }
    
    @Override
    public MacroTrainCourse withColor(Color color) {
        return new MacroTrainCourse(this, trainNumber, trainPath.clonePath(), performances.clonePerformances(), color);
    }
    
    @Override
    public MacroTrainCourse withTrainCategory(TrainCategory category) {
        return new MacroTrainCourse(this, trainNumber, trainPath.clonePath(), performances.clonePerformances(), category);
    }
    
    @Override
    public MacroTrain withTrainCollection(TrainCollection collection) {
        return new MacroTrainCourse(this, trainNumber, trainPath.clonePath(), performances.clonePerformances(), collection);
    }
    
    /**
     * Shifts the path by offsetSeconds; scheduleDate, discriminator and both indices stay as they
     * are, even if the shift crosses midnight.
     */
    @Override
    public MacroTrainCourse offset(int offsetSeconds) {
        return withPath(getTrainPath().offset(offsetSeconds));
    }

    @Override
    public MacroTrainCourse transform(Function<MacroTrainPathEntry, ? extends MacroTrainPathEntry> f) {
        return withPath(getTrainPath().transform(f));
    }
    
    public LocalDate getScheduleDate() {
        return scheduleDate;
    }
    
    public ScheduleDateInfo getScheduleDateInfo() {
        return new ScheduleDateInfo(scheduleDate, dayIndex, courseIndex);
    }
    
    public OperatingPeriod getOperatingPeriod() {
        return operatingPeriod;
    }
    
    @Override
    public String toString() {
        return super.toString() + "@" + discriminator;
    }
    
    /**
     * Train number and ISO schedule date joined by @, so one train number yields a different
     * identificator on each day.
     */
    @Override 
    public Object getIdentificator() {
        return trainNumber + "@" + discriminator;
    }

    /**
     * Combines the parent hash with the discriminator, consistent with equals below.
     */
    @Override
    public int hashCode() {
        int hash = super.hashCode();
        hash = 97 * hash + Objects.hashCode(this.discriminator);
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
        // Requires the exact class, so a subclass instance never equals a MacroTrainCourse.
        if (getClass() != obj.getClass()) {
            return false;
        }
        // The parent comparison runs first; the discriminator then tells apart courses of the same
        // train on different dates.
        if (!super.equals(obj)) {
            return false;
        }
        final MacroTrainCourse other = (MacroTrainCourse) obj;
        if (!Objects.equals(this.discriminator, other.discriminator)) {
            return false;
        }
        return true;
    }
    
    /**
     * Restores the transient discriminator after deserialization; scheduleDate must be non-null
     * here, or toString throws.
     */
    @Override
    public Object readResolve() {
        super.readResolve();
        this.discriminator = scheduleDate.toString();
        return this;
    }

    /**
     * Not supported for a single course; both this and getLastEntryDayIndex always throw.
     */
    @Override
    public int getFirstEntryDayIndex() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getLastEntryDayIndex() {
        throw new UnsupportedOperationException();
    }

    /**
     * True only for the exact schedule date; a null argument yields false.
     */
    @Override
    public boolean isScheduledOn(LocalDate localDate) {
        return this.scheduleDate.equals(localDate);
    }

    /**
     * A course can only reproduce itself: its own date returns this, and any other date throws
     * IllegalArgumentException. referenceDate is not used.
     */
    @Override
    protected MacroTrainCourse createCourse(LocalDate scheduleDate, LocalDate referenceDate) {
        if (!scheduleDate.equals(this.scheduleDate)) {
            throw new IllegalArgumentException();
        }
        return this;
    }
    
    /**
     * Rejects a null owner with IllegalArgumentException before the parent method runs.
     */
    @Override
    public void setOwner(Timetable owner) {
        Preconditions.checkArgument(owner != null, "MacroTrainCourse owner cannot be null");
        super.setOwner(owner);
        // The indices are computed only when either is missing, and both receive the same day
        // index of scheduleDate in the owner's period; values already set by a constructor or by
        // withCourseIndex are kept.
        if (dayIndex == null || courseIndex == null) {
            // A simulation timetable counts days against its simulation period instead of the
            // timetable period.
            if (owner instanceof SimulationTimetable) {
                SimulationTimetable simulationTimetable = (SimulationTimetable) owner;
                dayIndex = simulationTimetable.getSimulationPeriod().getDayIndex(scheduleDate, true);
                courseIndex = simulationTimetable.getSimulationPeriod().getDayIndex(scheduleDate, true);
            } else {
                dayIndex = owner.getTimetablePeriod().getDayIndex(scheduleDate, true);
                courseIndex = owner.getTimetablePeriod().getDayIndex(scheduleDate, true);
            }
        }
        // The operating period, when present, gets the same owner.
        if (operatingPeriod != null) {
            operatingPeriod.setOwner(owner);
        }
    }

    /**
     * Already dated, a course yields a one-element collection of itself; the dates passed in are
     * not consulted.
     */
    @Override
    public Collection<MacroTrainCourse> createCourses(LocalDate fromDay, LocalDate toDay, LocalDate referenceDate) {
        return Collections.singleton(this);
    }

    @Override
    public int getDayIndex() {
        // Unboxes dayIndex, so it throws NullPointerException if the index was never set;
        // getCourseIndex behaves the same way.
        return dayIndex;
    }

    public int getCourseIndex() {
        return courseIndex;
    }
}
