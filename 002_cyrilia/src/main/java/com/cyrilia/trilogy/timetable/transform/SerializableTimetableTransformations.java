/*
 * Holds an ordered list of timetable transformations together with a priority, and applies them
 * one after another, each to the timetable the previous one returned. forContext derives an
 * instance with the same priority in which every transformation is replaced by its
 * context-specific form. readResolve turns an instance that has no list into the shared void
 * transformations. Equality and hashing cover the priority and the list in its order.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.cyrilia.trilogy.timetable.Timetable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.openide.util.Lookup;

public class SerializableTimetableTransformations implements TimetableTransformations {

    /**
     * Two of the three constructors set this to 0; only the int constructor sets another value.
     */
    private final int priority;

    private final List<TimetableTransformation> transformations = new ArrayList<>();

    public SerializableTimetableTransformations() {
        this.priority = 0;
    }

    public SerializableTimetableTransformations(TimetableTransformation... transformations) {
        this.priority = 0;
        this.transformations.addAll(Arrays.asList(transformations));
    }

    public SerializableTimetableTransformations(int priority) {
        this.priority = priority;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    public void addTransformation(TimetableTransformation t) {
        this.transformations.add(t);
    }

    @Override
    public Timetable transformTimetable(Timetable timetable) {
        // Guards against a null list, the same case readResolve handles; the timetable is then
        // returned as given.
        if (transformations == null) {
            return timetable;
        }
        for (TimetableTransformation transformation : transformations) {
            // Example: with transformations [A, B] the result is
            // B.transform(A.transform(timetable)). An empty list returns the input unchanged.
            timetable = transformation.transform(timetable);
        }
        return timetable;
    }

    @Override
    public TimetableTransformations forContext(Lookup lookup) {
        // The priority-only constructor starts with an empty list, which then gets one context
        // form per transformation, in the same order.
        SerializableTimetableTransformations result = new SerializableTimetableTransformations(priority);
        for (TimetableTransformation transformation : transformations) {
            result.addTransformation(transformation.forContext(lookup));
        }
        return result;
    }

    public Object readResolve() {
        // Java serialization calls readResolve on an object it has just read. Returning the void
        // singleton means an instance read without a list acts as no transformation at all.
        if (transformations == null) {
            return VoidTimetableTransformations.getInstance();
        }
        return this;
    }

    @Override
    public String toString() {
        return transformations.stream().map(Object::toString).collect(Collectors.joining(", ", "Timetable transformation: [", "]"));
    }

    @Override
    public int hashCode() {
        return Objects.hash(priority, transformations);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final SerializableTimetableTransformations other = (SerializableTimetableTransformations) obj;
        return priority == other.priority && Objects.equals(transformations, other.transformations);
    }
}
