/*
 * Chains several transformation sets, each applied to the timetable returned by the previous set,
 * and lets callers iterate over the sets. forContext returns a new list holding every set's
 * context form and leaves this one unchanged.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.cyrilia.trilogy.timetable.Timetable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.openide.util.Lookup;

/**
 * Several sets of transformations applied one after another, in list order.
 */
public class TimetableTransformationsList implements TimetableTransformations, Iterable<TimetableTransformations> {

    private final List<TimetableTransformations> transformationsList;

    public TimetableTransformationsList(List<TimetableTransformations> transformationsList) {
        // The given list is stored itself, not copied, so additions made through this object
        // appear in the caller's list, and adding needs that list to be modifiable.
        this.transformationsList = transformationsList;
    }

    public void addTimetableTransformations(TimetableTransformations transformations) {
        transformationsList.add(transformations);
    }

    @Override
    public Timetable transformTimetable(Timetable timetable) {
        for (TimetableTransformations transformations : transformationsList) {
            // An empty list returns the input timetable unchanged.
            timetable = transformations.transformTimetable(timetable);
        }
        return timetable;
    }

    @Override
    public TimetableTransformations forContext(Lookup context) {
        List<TimetableTransformations> result = new ArrayList<>();
        for (TimetableTransformations transformations : transformationsList) {
            result.add(transformations.forContext(context));
        }
        return new TimetableTransformationsList(result);
    }

    @Override
    public Iterator<TimetableTransformations> iterator() {
        // The iterator comes straight from the backing list, so calling its remove, where the list
        // supports it, changes this object.
        return transformationsList.iterator();
    }

    @Override
    public String toString() {
        return transformationsList.stream().map(Object::toString).collect(Collectors.joining(", ", "[", "]"));
    }
}
