/*
 * Wraps a Timetable together with a Distributions object and passes every Timetable query straight
 * to the wrapped timetable. filterTrains and applyTransformations wrap their derived timetable
 * again with the same Distributions, so the distributions follow every derived timetable.
 * Conversion to a mutable timetable is refused with an exception. toImmutable returns the wrapper
 * itself.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainTemplate;
import com.cyrilia.trilogy.macro.train.MacroTrainsConnection;
import com.cyrilia.trilogy.macro.train.MacroTrainsDispatchingRule;
import com.cyrilia.trilogy.macro.train.MacroTrainsTimetableConstraint;
import com.cyrilia.trilogy.timetable.MutableTimetable;
import com.cyrilia.trilogy.timetable.Timetable;
import com.cyrilia.trilogy.timetable.TimetableIndex;
import com.cyrilia.trilogy.timetable.TimetablePeriod;
import com.cyrilia.trilogy.timetable.transform.TimetableTransformations;

import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

public class TimetableWithEmbeddedDistributions implements Timetable {

    /**
     * The wrapped timetable, which answers every query this class forwards.
     */
    private final Timetable timetable;
    /**
     * Shared by reference with each wrapper created by filterTrains and applyTransformations.
     */
    private final Distributions distributions;

    /**
     * Neither argument is checked for null.
     */
    public TimetableWithEmbeddedDistributions(Timetable timetable, Distributions distributions) {
        this.timetable = timetable;
        this.distributions = distributions;
    }

    @Override
    public TimetableIndex getTimetableIndex() {
        return timetable.getTimetableIndex();
    }

    @Override
    public Iterable<? extends MacroTrain> getTrains() {
        return timetable.getTrains();
    }

    @Override
    public Set<MacroTrainsConnection> getConnections() {
        return timetable.getConnections();
    }

    @Override
    public Set<MacroTrainsDispatchingRule> getDispatchingRules() {
        return timetable.getDispatchingRules();
    }

    @Override
    public Set<MacroTrainsTimetableConstraint> getTimetableConstraints() {
        return timetable.getTimetableConstraints();
    }

    @Override
    public MacroTrainTemplate getTrainTemplate(String templateName) {
        return timetable.getTrainTemplate(templateName);
    }

    @Override
    public Set<MacroTrainTemplate> getTrainTemplates() {
        return timetable.getTrainTemplates();
    }

    @Override
    public TimetablePeriod getTimetablePeriod() {
        return timetable.getTimetablePeriod();
    }

    @Override
    public TimetableWithEmbeddedDistributions filterTrains(Predicate<MacroTrain> predicate) {
        // The return type is narrowed to this class, so callers of filterTrains keep access to
        // getDistributions.
        return new TimetableWithEmbeddedDistributions(timetable.filterTrains(predicate), distributions);
    }

    @Override
    public Optional<MacroTrain> getTrainByNumber(String trainNumber) {
        return timetable.getTrainByNumber(trainNumber);
    }

    @Override
    public Optional<MacroTrain> getTrainByKey(String trainNumber, String discriminator) {
        return timetable.getTrainByKey(trainNumber, discriminator);
    }

    @Override
    public Set<MacroTrainsConnection> getConnectionsByTrain(MacroTrain train) {
        return timetable.getConnectionsByTrain(train);
    }

    @Override
    public Optional<MacroTrainsConnection> getConnectionByPathEntry(MacroTrainPathEntry entry) {
        return timetable.getConnectionByPathEntry(entry);
    }

    public Distributions getDistributions() {
        return distributions;
    }

    public Timetable getTimetable() {
        return timetable;
    }

    @Override
    public MutableTimetable toMutable() {
        // Both mutable conversions throw UnsupportedOperationException, naming the runtime class's
        // simple name in the message.
        throw new UnsupportedOperationException("Conversion to MutableTimetable not supported by timetables of class "
                + getClass().getSimpleName());
    }

    @Override
    public MutableTimetable toEmptyMutable() {
        throw new UnsupportedOperationException("Conversion to MutableTimetable not supported by timetables of class "
                + getClass().getSimpleName());
    }

    @Override
    public Timetable toImmutable() {
        // Throws IllegalStateException when the wrapped timetable is a MutableTimetable; otherwise
        // the wrapper counts as immutable and is returned as is.
        Preconditions.checkState(!(timetable instanceof MutableTimetable));
        return this;
    }

    @Override
    public Timetable applyTransformations(TimetableTransformations transformations) {
        // Reads the distributions through getDistributions, so a subclass that overrides it
        // controls what the transformed wrapper carries.
        return new TimetableWithEmbeddedDistributions(timetable.applyTransformations(transformations), getDistributions());
    }

}
