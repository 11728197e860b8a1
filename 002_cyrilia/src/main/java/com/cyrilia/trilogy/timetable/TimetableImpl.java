/*
 * Holds a timetable's trains, train templates, connections, dispatching rules and timetable
 * constraints, each in its own set, together with a TimetableIndex that supplies the period. Each
 * add method sets the element's owner to this timetable, and the connection, rule and constraint
 * add and remove methods first check that each referenced train reports this timetable. Copies
 * made by filterTrains, toMutable and toImmutable build a new instance over the same index, add
 * re-created trains first, and then call copyConnectionsFrom to rebuild the other elements against
 * the new timetable. The nested mutable subclass serializes as an immutable copy through
 * writeReplace, and readResolve restores empty sets and owner links after reading.
 */
package com.cyrilia.trilogy.timetable;

import com.google.common.base.Functions;
import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainTemplate;
import com.cyrilia.trilogy.macro.train.MacroTrainsConnection;
import com.cyrilia.trilogy.macro.train.MacroTrainsDispatchingRule;
import com.cyrilia.trilogy.macro.train.MacroTrainsTimetableConstraint;

import java.time.LocalDate;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

public class TimetableImpl implements Timetable {

    /**
     * Shared, not copied, by every timetable derived from this one through the copy and conversion
     * methods.
     */
    private final TimetableIndex timetableIndex;

    private Set<MacroTrain> trains;

    private Set<MacroTrainsConnection> connections;

    private Set<MacroTrainsDispatchingRule> dispatchingRules;

    private Set<MacroTrainsTimetableConstraint> timetableConstraints;

    private Set<MacroTrainTemplate> templates;

    protected TimetableImpl() {
        // Insertion-ordered sets, so iteration and the copies built from them follow the order in
        // which elements were added.
        trains = new LinkedHashSet<>();
        connections = new LinkedHashSet<>();
        dispatchingRules = new LinkedHashSet<>();
        timetableConstraints = new LinkedHashSet<>();
        templates = new LinkedHashSet<>();
        // Without a given index, the period runs from the current date to the same date one year
        // later, with no export settings and with empty category, operator and collection lists.
        timetableIndex = new TimetableIndexModel(new TimetablePeriod(LocalDate.now(), LocalDate.now().plusYears(1)));
    }

    protected TimetableImpl(TimetableIndex timetableIndex) {
        trains = new LinkedHashSet<>();
        connections = new LinkedHashSet<>();
        dispatchingRules = new LinkedHashSet<>();
        timetableConstraints = new LinkedHashSet<>();
        templates = new LinkedHashSet<>();
        this.timetableIndex = timetableIndex;
    }

    public void addTrain(MacroTrain train) {
        // The train is claimed before it is stored, and removeTrain checks this owner link. Adding
        // an equal train twice leaves one entry because the set ignores duplicates.
        train.setOwner(this);
        trains.add(train);
    }

    public void removeTrain(MacroTrain train) {
        // A train whose owner is another timetable, compared by identity, causes an
        // IllegalArgumentException and leaves the set unchanged.
        Preconditions.checkArgument(train.getOwner() == this);
        trains.remove(train);
    }

    @Override
    public Set<MacroTrain> getTrains() {
        // Read-only view over the live set: later adds and removes show through it, but callers
        // cannot change it.
        return Collections.unmodifiableSet(trains);
    }

    @Override
    public Set<MacroStation> getVisitedStations() {
        // Builds a fresh HashSet on each call, so stations shared across trains and templates
        // appear once, and no order is kept.
        Set<MacroStation> visitedStations = new HashSet<>();
        for (MacroTrain train : trains) {
            visitedStations.addAll(train.getVisitedStations());
        }
        for (MacroTrainTemplate template : templates) {
            visitedStations.addAll(template.getVisitedStations());
        }
        return visitedStations;
    }

    @Override
    public Set<MacroTrainsConnection> getConnections() {
        // Returns the backing set itself rather than a view, as getDispatchingRules,
        // getTimetableConstraints and getTrainTemplates also do.
        return connections;
    }

    public void addConnection(MacroTrainsConnection connection) {
        Objects.requireNonNull(connection);
        for (MacroTrain train : connection.getTrains()) {
            // Every train is checked before any state changes. A connection with a train from
            // another timetable throws IllegalArgumentException with that train's key in the
            // message, and it is neither owned nor added. A connection with no trains passes.
            Preconditions.checkArgument(train.getTimetable() == this, "Train %s belonging to another timetable!", train.getKey());
        }
        // The owner is set only after all checks pass.
        connection.setOwner(this);
        connections.add(connection);
    }

    public void removeConnection(MacroTrainsConnection connection) {
        Objects.requireNonNull(connection);
        // Uses the same identity check as addConnection. Removing a connection that is not in the
        // set changes nothing, and the removed connection's owner is not cleared.
        for (MacroTrain train : connection.getTrains()) {
            Preconditions.checkArgument(train.getTimetable() == this, "Train %s belonging to another timetable!", train.getKey());
        }
        connections.remove(connection);
    }

    @Override
    public Set<MacroTrainsDispatchingRule> getDispatchingRules() {
        return dispatchingRules;
    }

    public void addDispatchingRule(MacroTrainsDispatchingRule dispatchingRule) {
        Objects.requireNonNull(dispatchingRule);
        for (MacroTrain t : dispatchingRule.getTrains()) {
            // Uses the same train check as for connections, and it runs before the owner is set.
            Preconditions.checkArgument(t.getTimetable() == this, "Train %s belonging to another timetable!", t.getKey());
        }
        dispatchingRule.setOwner(this);
        dispatchingRules.add(dispatchingRule);
    }

    public void removeDispatchingRule(MacroTrainsDispatchingRule dispatchingRule) {
        Objects.requireNonNull(dispatchingRule);
        for (MacroTrain train : dispatchingRule.getTrains()) {
            Preconditions.checkArgument(train.getTimetable() == this, "Train %s belonging to another timetable!", train.getKey());
        }
        dispatchingRules.remove(dispatchingRule);
    }

    @Override
    public Set<MacroTrainsTimetableConstraint> getTimetableConstraints() {
        return timetableConstraints;
    }

    public void addTimetableConstraint(MacroTrainsTimetableConstraint timetableConstraint) {
        Objects.requireNonNull(timetableConstraint);
        for (MacroTrain t : timetableConstraint.getTrains()) {
            Preconditions.checkArgument(t.getTimetable() == this, "Train %s belonging to another timetable!", t.getKey());
        }
        timetableConstraint.setOwner(this);
        timetableConstraints.add(timetableConstraint);
    }

    public void removeTimetableConstraint(MacroTrainsTimetableConstraint timetableConstraint) {
        Objects.requireNonNull(timetableConstraint);
        for (MacroTrain train : timetableConstraint.getTrains()) {
            Preconditions.checkArgument(train.getTimetable() == this, "Train %s belonging to another timetable!", train.getKey());
        }
        timetableConstraints.remove(timetableConstraint);
    }

    @Override
    public TimetablePeriod getTimetablePeriod() {
        // The period is stored in the index, not here, so timetables sharing an index report the
        // same period.
        return timetableIndex.getTimetablePeriod();
    }

    public void addTrainTemplate(MacroTrainTemplate template) {
        // Unlike the connection, rule and constraint add methods, this method runs no check on the
        // template's trains.
        template.setOwner(this);
        templates.add(template);
    }

    @Override
    public Set<MacroTrainTemplate> getTrainTemplates() {
        return templates;
    }

    @Override
    public MacroTrainTemplate getTrainTemplate(String templateName) {
        // Scans in insertion order and returns the first template whose train number equals the
        // name, or null when none does. Because the name is the argument to equals, a null name
        // matches nothing.
        for (MacroTrainTemplate template : templates) {
            if (template.getTrainNumber().equals(templateName)) {
                return template;
            }
        }
        return null;
    }

    /**
     * Deserialization hook. A field absent from the stored data is null here, so it is replaced by
     * an empty set. Each element then gets its owner link back to this instance.
     */
    public Object readResolve() {
        if (trains == null)
            trains = new HashSet<>();
        for (MacroTrain mt : trains) {
            mt.setOwner(this);
        }
        if (templates == null)
            templates = new LinkedHashSet<>();
        for (MacroTrainTemplate tt : templates) {
            tt.setOwner(this);
        }
        if (connections == null)
            connections = new HashSet<>();
        for (MacroTrainsConnection conn : connections) {
            conn.setOwner(this);
        }
        if (dispatchingRules == null)
            dispatchingRules = new HashSet<>();
        for (MacroTrainsDispatchingRule rule : dispatchingRules) {
            rule.setOwner(this);
        }
        if (timetableConstraints == null)
            timetableConstraints = new HashSet<>();
        for (MacroTrainsTimetableConstraint mttc : timetableConstraints) {
            mttc.setOwner(this);
        }
        return this;
    }

    @Override
    public TimetableIndex getTimetableIndex() {
        return timetableIndex;
    }

    /**
     * Crea un nuovo orario dagli dati dell'orario corrente, usata quando si chiama filterTrains().
     */
    protected TimetableImpl doCreateNewTimetable() {
        // MutableTimetableImpl overrides this so that filterTrains on a mutable timetable returns
        // a mutable one. Both variants reuse this index.
        return new TimetableImpl(timetableIndex);
    }

    /**
     * Gets a new copy of this timetable, using only the trains for which the predicate is satisfied.
     */
    @Override
    public Timetable filterTrains(Predicate<MacroTrain> trainFilter) {
        TimetableImpl newTimetable = doCreateNewTimetable();
        for (MacroTrain originalTrain : getTrains()) {
            if (trainFilter.test(originalTrain)) {
                // Only trains that pass the filter are re-created through ensureNew and added, and
                // adding them sets their owner to the new timetable.
                newTimetable.addTrain(originalTrain.ensureNew());
            }
        }
        // Runs after the trains are in place. Every connection, rule and constraint is offered to
        // the new timetable, and all templates are cloned regardless of the filter.
        newTimetable.copyConnectionsFrom(this);
        return newTimetable;
    }

    protected void copyConnectionsFrom(Timetable originalTimetable) {
        // Identity mapper, so train numbers carry over unchanged.
        copyConnectionsFrom(originalTimetable, Functions.identity());
    }

    /**
     * For each connection, rule and constraint, createForNewTimetable may return an empty
     * Optional, and then nothing is added. Otherwise the result goes through the matching add
     * method, so a result referring to a train that does not report this timetable makes that add
     * throw IllegalArgumentException.
     */
    protected void copyConnectionsFrom(Timetable originalTimetable, Function<String, String> trainNumberMapper) {
        for (MacroTrainsConnection originalConnection : originalTimetable.getConnections()) {
            originalConnection.createForNewTimetable(this, trainNumberMapper).ifPresent(this::addConnection);
        }
        for (MacroTrainsDispatchingRule originalDispatchingRule : originalTimetable.getDispatchingRules()) {
            originalDispatchingRule.createForNewTimetable(this, trainNumberMapper).ifPresent(this::addDispatchingRule);
        }
        for (MacroTrainsTimetableConstraint originalTimetableConstraint : originalTimetable.getTimetableConstraints()) {
            originalTimetableConstraint.createForNewTimetable(this, trainNumberMapper).ifPresent(this::addTimetableConstraint);
        }
        for (MacroTrainTemplate originalTemplate : originalTimetable.getTrainTemplates()) {
            // Templates are cloned without the train number mapper and without any filtering.
            MacroTrainTemplate newTemplate = originalTemplate.cloneTrain();
            addTrainTemplate(newTemplate);
        }
    }

    @Override
    public MutableTimetable toMutable() {
        // Makes a full copy into a mutable instance over the same index, adding the trains before
        // copyConnectionsFrom runs.
        MutableTimetableImpl newTimetable = new MutableTimetableImpl(getTimetableIndex());
        for (MacroTrain originalTrain : getTrains()) {
            newTimetable.addTrain(originalTrain.ensureNew());
        }
        newTimetable.copyConnectionsFrom(this);
        return newTimetable;
    }

    @Override
    public MutableTimetable toEmptyMutable() {
        // Uses the same index but starts with no trains, templates, connections, rules or
        // constraints.
        return new MutableTimetableImpl(getTimetableIndex());
    }

    @Override
    public Timetable toImmutable() {
        // The base class counts as already immutable, so no copy is made.
        return this;
    }

    /**
     * Mutable variant. Each add and remove override passes straight to the base class, and the
     * conversions are reversed: toMutable returns this instance, while toImmutable builds a copy.
     */
    public static class MutableTimetableImpl extends TimetableImpl implements MutableTimetable {

        protected MutableTimetableImpl() {
            super();
        }

        protected MutableTimetableImpl(TimetableIndex timetableIndex) {
            super(timetableIndex);
        }

        @Override
        public void addTrain(MacroTrain train) {
            super.addTrain(train);
        }

        @Override
        public void removeTrain(MacroTrain train) {
            super.removeTrain(train);
        }

        @Override
        public void addConnection(MacroTrainsConnection connection) {
            super.addConnection(connection);
        }

        @Override
        public void removeConnection(MacroTrainsConnection connection) {
            super.removeConnection(connection);
        }

        @Override
        public void addDispatchingRule(MacroTrainsDispatchingRule dispatchingRule) {
            super.addDispatchingRule(dispatchingRule);
        }

        @Override
        public void removeDispatchingRule(MacroTrainsDispatchingRule dispatchingRule) {
            super.removeDispatchingRule(dispatchingRule);
        }

        @Override
        public void addTimetableConstraint(MacroTrainsTimetableConstraint timetableConstraint) {
            super.addTimetableConstraint(timetableConstraint);
        }

        @Override
        public void removeTimetableConstraint(MacroTrainsTimetableConstraint timetableConstraint) {
            super.removeTimetableConstraint(timetableConstraint);
        }

        @Override
        public MutableTimetable toMutable() {
            return this;
        }

        @Override
        public MutableTimetable toEmptyMutable() {
            return new MutableTimetableImpl(getTimetableIndex());
        }

        @Override
        public Timetable toImmutable() {
            // Builds a plain TimetableImpl over the same index with its own sets, so adding or
            // removing elements here afterwards does not change it.
            TimetableImpl newTimetable = new TimetableImpl(getTimetableIndex());
            for (MacroTrain originalTrain : getTrains()) {
                newTimetable.addTrain(originalTrain.ensureNew());
            }
            newTimetable.copyConnectionsFrom(this);
            return newTimetable;
        }

        @Override
        protected TimetableImpl doCreateNewTimetable() {
            // Keeps the result of filterTrains mutable when it is called on a mutable timetable.
            return new MutableTimetableImpl(getTimetableIndex());
        }

        /**
         * Serialization hook: a mutable timetable is written as the copy from toImmutable, so
         * reading it back gives a TimetableImpl.
         */
        public Object writeReplace() {
            return toImmutable();
        }

    }

}
