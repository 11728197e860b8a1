/*
 * Holds an ordered list of timetable transformations under a priority and applies them in
 * sequence, each one receiving the timetable produced by the one before. Priority is 0 unless a
 * constructor sets it. forContext builds a new instance from each transformation's
 * context-specific version. readResolve turns a deserialized instance without a list into the
 * shared void instance.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.cyrilia.trilogy.simulation.SimulationTimetable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.openide.util.Lookup;

public class SerializableSimulationTimetableTransformations implements SimulationTimetableTransformations {

    /**
     * Reported by getPriority; it also takes part in equals and hashCode.
     */
    private final int priority;

    /**
     * Order matters: transformTimetable applies entries from first to last. A deserializer that
     * skips field initializers can leave this null when no entries were read.
     */
    private final List<SimulationTimetableTransformation> transformations = new ArrayList<>();

    public SerializableSimulationTimetableTransformations() {
        this.priority = 0;
    }

    /**
     * Elements are copied into the internal list, so later changes to the caller's list do not
     * affect this instance.
     */
    public SerializableSimulationTimetableTransformations(List<? extends SimulationTimetableTransformation> transformations) {
        this.priority = 0;
        this.transformations.addAll(transformations);
    }

    public SerializableSimulationTimetableTransformations(SimulationTimetableTransformation... transformations) {
        this.priority = 0;
        this.transformations.addAll(Arrays.asList(transformations));
    }

    public SerializableSimulationTimetableTransformations(int priority) {
        this.priority = priority;
    }

    public SerializableSimulationTimetableTransformations(int priority, List<? extends SimulationTimetableTransformation> transformations) {
        this.priority = priority;
        this.transformations.addAll(transformations);
    }

    public SerializableSimulationTimetableTransformations(int priority, SimulationTimetableTransformation... transformations) {
        this.priority = priority;
        this.transformations.addAll(Arrays.asList(transformations));
    }

    @Override
    public int getPriority() {
        return priority;
    }

    public void addTransformation(SimulationTimetableTransformation t) {
        this.transformations.add(t);
    }

    @Override
    public SimulationTimetable transformTimetable(SimulationTimetable timetable) {
        // No transformations means the input timetable is returned as is.
        if (transformations == null || transformations.isEmpty()) {
            return timetable;
        }
        // With [A, B] the result is B.transform(A.transform(timetable)).
        for (SimulationTimetableTransformation transformation : transformations) {
            timetable = transformation.transform(timetable);
        }
        return timetable;
    }

    @Override
    public SimulationTimetableTransformations forContext(Lookup lookup) {
        // Keeps the priority and the order, replacing each transformation with its version for the
        // given lookup; this instance is left unchanged.
        SerializableSimulationTimetableTransformations result = new SerializableSimulationTimetableTransformations(priority);
        for (SimulationTimetableTransformation transformation : transformations) {
            result.addTransformation(transformation.forContext(lookup));
        }
        return result;
    }

    /**
     * Deserialization with no transformation entries yields the void singleton instead of an
     * instance without a list.
     */
    public Object readResolve() {
        if (transformations == null) {
            return VoidSimulationTimetableTransformations.getInstance();
        }
        return this;
    }

    @Override
    public String toString() {
        // Produces text such as "SimulationTimetable transformation: [a, b]".
        return transformations.stream().map(Object::toString).collect(Collectors.joining(", ", "SimulationTimetable transformation: [", "]"));
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 43 * hash + this.priority;
        hash = 43 * hash + Objects.hashCode(this.transformations);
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
        if (getClass() != obj.getClass()) {
            return false;
        }
        final SerializableSimulationTimetableTransformations other = (SerializableSimulationTimetableTransformations) obj;
        // Equal only with the same priority and equal lists in the same order.
        if (this.priority != other.priority) {
            return false;
        }
        if (!Objects.equals(this.transformations, other.transformations)) {
            return false;
        }
        return true;
    }

}
