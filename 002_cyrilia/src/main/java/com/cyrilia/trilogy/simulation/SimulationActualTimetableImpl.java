/*
 * A concrete actual timetable that keeps its courses in the base timetable and in two transient
 * indexes: a sorted set for iteration and a table keyed by train number and schedule date for
 * direct lookups. addCourse fills all three, and the overridden lookups read from the table
 * instead of scanning. readResolve rebuilds both indexes after deserialization.
 */
package com.cyrilia.trilogy.simulation;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

public class SimulationActualTimetableImpl extends SimulationTimetableImpl implements SimulationActualTimetable {

    /**
     * Holds one course per number and date cell; adding a second course with the same pair
     * replaces the first one in this table.
     */
    private transient Table<String, LocalDate, MacroActualTrainCourse> coursesByTrainNumberAndDate = HashBasedTable.create();

    /**
     * Ordered by the courses' natural ordering; a course comparing equal to one already present is
     * not added again.
     */
    private transient Set<MacroActualTrainCourse> actualCourses = new TreeSet<>();

    protected SimulationActualTimetableImpl(SimulationTimetableIndex simulationTimetableIndex) {
        super(simulationTimetableIndex);
    }

    /**
     * Adds to the base timetable first, then to both indexes; readResolve later relies on
     * getCourses holding only MacroActualTrainCourse instances.
     */
    public void addCourse(MacroActualTrainCourse actualCourse) {
        super.addCourse(actualCourse);
        this.actualCourses.add(actualCourse);
        this.coursesByTrainNumberAndDate.put(actualCourse.getTrainNumber(), actualCourse.getScheduleDate(), actualCourse);
    }

    @Override
    public Iterable<MacroActualTrainCourse> getActualCourses() {
        return actualCourses;
    }

    @Override
    public Optional<MacroActualTrainCourse> getActualCourseByNumberAndDate(String trainNumber, LocalDate scheduledDate) {
        // A table lookup; unlike the default scan it never throws on duplicates, since each cell
        // holds one course.
        return Optional.ofNullable(coursesByTrainNumberAndDate.get(trainNumber, scheduledDate));
    }

    @Override
    public Iterable<MacroActualTrainCourse> getActualCoursesByNumber(String trainNumber) {
        // Live view of the table row; empty when the number is unknown.
        return coursesByTrainNumberAndDate.row(trainNumber).values();
    }

    @Override
    public Iterable<MacroTrainActualPathEntry> getMatchingActualEntries(MacroTrainPathEntry e) {
        MacroTrain train = e.getMacroTrain();
        if (train instanceof MacroTrainCourse) {
            return getMatchingActualEntry(e).<Iterable<MacroTrainActualPathEntry>>map(Collections::singleton)
                    .orElseGet(Collections::emptySet);
        }
        List<MacroTrainActualPathEntry> entries = new ArrayList<>();
        // For a train that is not a course, entries are taken by path index from every course with
        // the same train number, one per schedule date.
        for (MacroActualTrainCourse actualCourse : coursesByTrainNumberAndDate.row(train.getTrainNumber()).values()) {
            actualCourse.getTrainPath().tryGetEntry(e.getIndex())
                    .map(MacroTrainActualPathEntry.class::cast)
                    .ifPresent(entries::add);
        }
        return entries;
    }

    @Override
    public Object readResolve() {
        super.readResolve();
        // The lookup structures are transient and rebuilt from the deserialized courses
        coursesByTrainNumberAndDate = HashBasedTable.create();
        actualCourses = new TreeSet<>();
        for (MacroTrainCourse course : getCourses()) {
            // The cast throws ClassCastException if any stored course is not an actual course.
            MacroActualTrainCourse actualCourse = (MacroActualTrainCourse) course;
            actualCourses.add(actualCourse);
            coursesByTrainNumberAndDate.put(actualCourse.getTrainNumber(), actualCourse.getScheduleDate(), actualCourse);
        }
        return this;
    }
}
