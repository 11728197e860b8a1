/*
 * Combines several timetable transformation sets into one that applies them in list order, each
 * receiving the timetable returned by the one before. forContext does not change this list; it
 * builds a new list of each member's context-specific version. The class can also be iterated over
 * its members and prints them comma-separated inside brackets.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.cyrilia.trilogy.simulation.SimulationTimetable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.openide.util.Lookup;

/**
 * Several sets of transformations applied one after another, in list order.
 */
public class SimulationTimetableTransformationsList implements SimulationTimetableTransformations,
                                                               Iterable<SimulationTimetableTransformations> {

    /**
     * Held by reference, not copied, so adding through addSimulationTimetableTransformations also
     * changes the list the caller passed in.
     */
    private final List<SimulationTimetableTransformations> transformationsList;

    public SimulationTimetableTransformationsList(List<SimulationTimetableTransformations> transformationsList) {
        this.transformationsList = transformationsList;
    }

    public void addSimulationTimetableTransformations(SimulationTimetableTransformations transformations) {
        transformationsList.add(transformations);
    }

    @Override
    public SimulationTimetable transformTimetable(SimulationTimetable timetable) {
        for (SimulationTimetableTransformations transformations : transformationsList) {
            // Each set's output is the next set's input, so the order of the list changes the
            // result; an empty list returns the given timetable as it is.
            timetable = transformations.transformTimetable(timetable);
        }
        return timetable;
    }

    @Override
    public SimulationTimetableTransformations forContext(Lookup context) {
        List<SimulationTimetableTransformations> result = new ArrayList<>();
        for (SimulationTimetableTransformations transformations : transformationsList) {
            // Members are converted in order, so the contextual list applies them in the same
            // sequence as this one.
            result.add(transformations.forContext(context));
        }
        return new SimulationTimetableTransformationsList(result);
    }

    @Override
    public Iterator<SimulationTimetableTransformations> iterator() {
        return transformationsList.iterator();
    }

    @Override
    public String toString() {
        // For example, members printing A and B give "[A, B]", and an empty list gives "[]".
        return transformationsList.stream().map(Object::toString).collect(Collectors.joining(", ", "[", "]"));
    }

}
