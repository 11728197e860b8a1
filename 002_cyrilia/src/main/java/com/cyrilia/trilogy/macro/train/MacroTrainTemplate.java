/*
 * Represents a train that is not bound to any date: date scheduling treats it as never running,
 * and createCourse refuses to build a course. Concrete courses come only from toTrainCourse, which
 * shifts the template's path to a departure time and can stretch it to reach a requested arrival
 * time. The with-, offset and clone methods each return a new MacroTrainTemplate built by the copy
 * constructors and leave this one unchanged.
 */
package com.cyrilia.trilogy.macro.train;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.performances.Performances;

import java.time.LocalDate;
import java.util.function.Predicate;

public class MacroTrainTemplate extends MacroTrain {

    public static final String MIME_TYPE = "text/traintemplate+xml";
    
    public static final String[] MIME_TYPES = {
        "text/train+xml",
        "text/dispatchinghints+xml",
        MIME_TYPE
    };
    
    public MacroTrainTemplate(MacroTrain copyFrom, MacroTrainPath trainPath, OperatingPeriod operatingPeriod) {
        super(copyFrom, trainPath);
    }

    public MacroTrainTemplate(MacroTrainTemplate copyFrom, MacroTrainPath trainPath) {
        super(copyFrom, trainPath);
    }

    public MacroTrainTemplate(MacroTrainTemplate copyFrom, String trainNumber) {
        super(copyFrom, trainNumber);
    }

    public MacroTrainTemplate(MacroTrainTemplate copyFrom, MacroTrainPath trainPath, Performances performances) {
        super(copyFrom, trainPath, performances);
    }

    @Override
    public MacroTrainTemplate withPath(MacroTrainPath path) {
        return new MacroTrainTemplate(this, path);
    }

    @Override
    public MacroTrain withPathAndPerformances(MacroTrainPath path, Performances performances) {
        return new MacroTrainTemplate(this, path, performances);
    }

    @Override
    public MacroTrain withPerformances(Performances performances) {
        return new MacroTrainTemplate(this, trainPath.clonePath(), performances);
    }

    @Override
    public boolean isScheduledOn(LocalDate localDate) {
        // Always false, so anything selecting trains by date passes over templates.
        return false;
    }

    @Override
    public MacroTrainTemplate cloneTrain() {
        return (MacroTrainTemplate) super.cloneTrain();
    }

    @Override
    public MacroTrain ensureNew() {
        return (MacroTrainTemplate) super.ensureNew();
    }

    @Override
    public MacroTrainTemplate offset(int offsetSeconds) {
        return new MacroTrainTemplate(this, trainPath.offset(offsetSeconds));
    }

    @Override
    public MacroTrainTemplate withTrainNumber(String trainNumber) {
        return new MacroTrainTemplate(this, trainNumber);
    }

    @Override
    protected MacroTrainCourse createCourse(LocalDate scheduleDate, LocalDate referenceDate) {
        // Templates cannot produce dated courses; use toTrainCourse with a reference course
        // instead.
        throw new UnsupportedOperationException();
    }
    
    /**
     * Uses an empty train number.
     */
    public MacroTrainCourse toTrainCourse(MacroTrainCourse referenceCourse, int departureTime) {
        return toTrainCourse(referenceCourse, departureTime, "");
    }
    
    public MacroTrainCourse toTrainCourse(MacroTrainCourse referenceCourse, int departureTime, String trainNumber) {
        // The template path is shifted by departureTime seconds, so its times become absolute
        // times from that departure.
        return new MacroTrainCourse(this, referenceCourse, this.getTrainPath().offset(departureTime), trainNumber);
    }
    
    public MacroTrainCourse toTrainCourse(MacroTrainCourse referenceCourse, int departureTime, int arrivalTime, String trainNumber) {
        // By default the extra time is added at turnback entries.
        return toTrainCourse(referenceCourse, departureTime, arrivalTime, MacroTrainPathEntry::isTurnback, trainNumber);
    }
    
    public MacroTrainCourse toTrainCourse(MacroTrainCourse referenceCourse, int departureTime, int arrivalTime, Predicate<MacroTrainPathEntry> pivotEntryPredicate, String trainNumber) {
        // Equal times are also rejected, with an IllegalArgumentException.
        Preconditions.checkArgument(arrivalTime > departureTime, "arrivalTime must be greater than departureTime");
        
        int templateRunningTime = this.getTrainPath().getRunningTime();
        int requiredRunningTime = arrivalTime - departureTime;
        // Example: template running time 3600, departure 28800, arrival 33000 gives required 4200
        // and slack 600, so the shifted path gets 600 extra seconds at the entries the predicate
        // picks. With arrival 32000 the slack is -400 and the path keeps its own 3600 seconds,
        // arriving at 32400.
        int slack = requiredRunningTime - templateRunningTime;
        
        // Zero or negative slack never compresses the path; it is only offset.
        if (slack > 0) {
            return new MacroTrainCourse(this, referenceCourse, this.getTrainPath().offset(departureTime).shift(slack, pivotEntryPredicate), trainNumber);
        } else {
            return new MacroTrainCourse(this, referenceCourse, this.getTrainPath().offset(departureTime), trainNumber);
        }
    }
    

}
