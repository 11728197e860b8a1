/*
 * Rebuilds a timetable by passing its trains, connections, dispatching rules and timetable
 * constraints through overridable matches and doTransform hooks, which here all default to
 * matching nothing and returning their input unchanged. transform returns the original timetable
 * itself when no element matches. Otherwise it fills an empty mutable copy, transforming trains
 * first and recording renamed train numbers, so that the connections, rules and constraints
 * recreated afterwards refer to the new numbers. Train templates are cloned without
 * transformation, and subclasses override only the hooks they need.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.google.common.base.Objects;
import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainPath;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainTemplate;
import com.cyrilia.trilogy.macro.train.MacroTrainsConnection;
import com.cyrilia.trilogy.macro.train.MacroTrainsDispatchingRule;
import com.cyrilia.trilogy.macro.train.MacroTrainsTimetableConstraint;
import com.cyrilia.trilogy.performances.Performances;
import com.cyrilia.trilogy.timetable.MutableTimetable;
import com.cyrilia.trilogy.timetable.Timetable;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.openide.util.Lookup;

/** Abstract delegating {@link TimetableTransformation}.
 */
public abstract class AbstractTimetableTransformation extends ComposableTimetableTransformation
        implements TimetableTransformation {

    @Override
    public final Timetable transform(Timetable originalTimetable) {
        // If no element of any of the four kinds matches, nothing could change, so the same
        // instance is returned instead of a copy.
        if (!Iterables.any(originalTimetable.getTrains(), t -> matches(t, originalTimetable))
                && !Iterables.any(originalTimetable.getConnections(), c -> matches(c, originalTimetable))
                && !Iterables.any(originalTimetable.getDispatchingRules(), r -> matches(r, originalTimetable))
                && !Iterables.any(originalTimetable.getTimetableConstraints(), t -> matches(t, originalTimetable))) {
            return originalTimetable;
        }
        MutableTimetable newTimetable = originalTimetable.toEmptyMutable();
        // Filled only for trains whose transformation changed the train number, and read through
        // the mapper below, which is why trains must be processed before connections, rules and
        // constraints.
        Map<String, String> trainNumberMapping = new HashMap<>();
        for (MacroTrain originalTrain : originalTimetable.getTrains()) {
            MacroTrain newTrain = originalTrain;
            if (matches(originalTrain, originalTimetable)) {
                newTrain = transformTrain(originalTrain, originalTimetable);
            }
            // Identity check: a train that was not matched, or whose transformation returned the
            // same instance, goes through ensureNew before being added. A renamed train, e.g.
            // "123" becoming "123A", records 123 -> 123A.
            if ((newTrain == originalTrain)) {
                newTrain = newTrain.ensureNew();
            } else if (!Objects.equal(originalTrain.getTrainNumber(), newTrain.getTrainNumber())) {
                trainNumberMapping.put(originalTrain.getTrainNumber(), newTrain.getTrainNumber());
            }
            newTimetable.addTrain(newTrain);
        }
        // Numbers with no entry map to themselves, so references to unchanged trains stay as they
        // are.
        Function<String, String> trainNumberMapper = s -> trainNumberMapping.getOrDefault(s, s);
        for (MacroTrainsConnection originalConnection : originalTimetable.getConnections()) {
            // An empty Optional from createForNewTimetable drops the connection from the new
            // timetable. The match test uses the original connection and timetable, while
            // doTransform receives the recreated copy.
            originalConnection.createForNewTimetable(newTimetable, trainNumberMapper)
                    .map(c -> matches(originalConnection, originalTimetable) ? doTransform(c, originalTimetable) : c)
                    .ifPresent(newTimetable::addConnection);
        }
        // Follows the same recreate, match and add pattern as connections, with the same train
        // number mapper.
        for (MacroTrainsDispatchingRule originalDispatchingRule : originalTimetable.getDispatchingRules()) {
            originalDispatchingRule.createForNewTimetable(newTimetable, trainNumberMapper)
                    .map(r -> matches(originalDispatchingRule, originalTimetable) ? doTransform(r, originalTimetable) : r)
                    .ifPresent(newTimetable::addDispatchingRule);
        }
        // Follows the same pattern again for timetable constraints.
        for (MacroTrainsTimetableConstraint originalTimetableConstraint : originalTimetable.getTimetableConstraints()) {
            originalTimetableConstraint.createForNewTimetable(newTimetable, trainNumberMapper)
                    .map(c -> matches(originalTimetableConstraint, originalTimetable) ? doTransform(c, originalTimetable) : c)
                    .ifPresent(newTimetable::addTimetableConstraint);
        }
        // Templates are cloned on every rebuild but never matched or transformed.
        for (MacroTrainTemplate originalTemplate : originalTimetable.getTrainTemplates()) {
            MacroTrainTemplate newTemplate = originalTemplate.cloneTrain();
            newTimetable.addTrainTemplate(newTemplate);
        }
        return newTimetable;
    }

    /**
     * Applies the train-level hook first, then the performances and path hooks to its result, then
     * per-entry hooks. Only parts that changed are replaced, so a train nothing touched comes back
     * as the same instance.
     */
    private MacroTrain transformTrain(MacroTrain originalTrain, Timetable originalTimetable) {
        MacroTrain newTrain = doTransform(originalTrain, originalTimetable);
        // The performances and path hooks receive the original train, not the transformed one, as
        // context.
        Performances newPerformances = doTransform(newTrain.getPerformances(), originalTrain, originalTimetable);
        MacroTrainPath newPath = doTransform(newTrain.getTrainPath(), originalTrain, originalTimetable);
        // Checking for a matching entry first avoids calling path.transform when no entry would
        // change.
        if (newPath.getEntries().stream().anyMatch(e -> matches(e, originalTimetable))) {
            newPath = newPath.transform(e -> matches(e, originalTimetable) ? doTransform(e, originalTrain, originalTimetable) : e);
        }
        // These are identity comparisons, not equals: a hook returning an equal but distinct
        // object counts as a change and selects a with... copy.
        if ((newPath == newTrain.getTrainPath()) && (newPerformances == newTrain.getPerformances())) {
            return newTrain;
        } else if (newPath == newTrain.getTrainPath()) {
            return newTrain.withPerformances(newPerformances);
        } else if (newPerformances == newTrain.getPerformances()) {
            return newTrain.withPath(newPath);
        } else {
            return newTrain.withPathAndPerformances(newPath, newPerformances);
        }
    }

    //<editor-fold defaultstate="collapsed" desc="train">
    @Override
    protected boolean matches(MacroTrain train, Timetable originalTimetable) {
        // With this default no train matches, so the train hooks run only when a subclass
        // overrides it.
        return false;
    }

    @Override
    protected MacroTrain doTransform(MacroTrain train, Timetable originalTimetable) {
        return train;
    }

    @Override
    protected Performances doTransform(Performances performances, MacroTrain originalTrain, Timetable originalTimetable) {
        return performances;
    }

    @Override
    protected MacroTrainPath doTransform(MacroTrainPath path, MacroTrain originalTrain, Timetable originalTimetable) {
        return path;
    }

    @Override
    protected boolean matches(MacroTrainPathEntry entry, Timetable originalTimetable) {
        return false;
    }

    @Override
    protected MacroTrainPathEntry doTransform(MacroTrainPathEntry entry, MacroTrain originalTrain, Timetable originalTimetable) {
        return entry;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="connection">
    @Override
    protected boolean matches(MacroTrainsConnection connection, Timetable originalTimetable) {
        return false;
    }

    @Override
    protected MacroTrainsConnection doTransform(MacroTrainsConnection connection, Timetable originalTimetable) {
        return connection;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="dispatching rule">
    @Override
    protected boolean matches(MacroTrainsDispatchingRule dispatchingRule, Timetable originalTimetable) {
        return false;
    }

    @Override
    protected MacroTrainsDispatchingRule doTransform(MacroTrainsDispatchingRule dispatchingRule, Timetable originalTimetable) {
        return dispatchingRule;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="timetable constraint">
    @Override
    protected boolean matches(MacroTrainsTimetableConstraint timetableConstraint, Timetable originalTimetable) {
        return false;
    }

    @Override
    protected MacroTrainsTimetableConstraint doTransform(MacroTrainsTimetableConstraint timetableConstraint, Timetable originalTimetable) {
        return timetableConstraint;
    }
    //</editor-fold>

    @Override
    public AbstractTimetableTransformation forContext(Lookup lookup) {
        // The lookup is ignored; a subclass that needs context must override this.
        return this;
    }

    @Override
    public String toString() {
        // Reports the runtime subclass name, not this abstract class.
        return getClass().getSimpleName();
    }
}
