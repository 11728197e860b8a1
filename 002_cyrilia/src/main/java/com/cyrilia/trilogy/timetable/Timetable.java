package com.cyrilia.trilogy.timetable;

import com.google.common.collect.Iterables;
import com.google.common.collect.MoreCollectors;
import com.google.common.collect.Streams;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainTemplate;
import com.cyrilia.trilogy.macro.train.MacroTrainsConnection;
import com.cyrilia.trilogy.macro.train.MacroTrainsDispatchingRule;
import com.cyrilia.trilogy.macro.train.MacroTrainsTimetableConstraint;
import com.cyrilia.trilogy.macro.train.TrainCategory;
import com.cyrilia.trilogy.macro.train.TrainCollection;
import com.cyrilia.trilogy.macro.train.TrainOperator;
import com.cyrilia.trilogy.timetable.transform.TimetableTransformations;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.openide.util.Lookup;

/**
 * Timetable.
 * It represents a macroscopic timetable consisting of multiple macrotrains.
 * This interface has multiple implementations such as TimetableImpl and
 * MutableTimetableImpl which are representing the full model of timetable in
 * immutable and mutable forms respectively. This interface provides methods
 * for obtaining relevant information such as timetable macrotrains - this
 * information is meant to be used for simulation.
 *
 * @see TimetableModel
 * @see MutableTimetable
 */
public interface Timetable extends MacroTrainTemplates {

    String MIME_TYPE = "text/timetable+xml";

    /**
     * Returns MIME types that can be used to describe a timetable.
     * 
     * @return MIME types that can be used to describe a timetable
     */
    public static String[] getMimeTypes() {
        // A new array is built on every call, so callers may change it without affecting others.
        return new String[] {
            "text/train+xml",
            "text/dispatchinghints+xml",
            "text/connection+xml",
            "text/dispatchingrule+xml",
            "text/timetableconstraint+xml",
            MIME_TYPE,
            "text/timetable-index+xml",
            "text/operatingperiod+xml",
            "text/distributions+xml"
        };
    }

    /**
     * Creates empty timetable which represents the absence of timetable data.
     *
     * @return empty timetable
     */
    static Timetable createEmpty() {
        // Shared singleton. Its toMutable() returns a new object each time, so use that to start
        // adding trains.
        return EmptyTimetable.INSTANCE;
    }

    /**
     * Creates an empty timetable in the specified period.
     *
     * @param timetableIndex index
     * @return timetable
     */
    static Timetable create(TimetableIndex timetableIndex) {
        return new TimetableImpl(timetableIndex);
    }

    /**
     * Creates an empty timetable in a default period.
     *
     * @return timetable
     */
    static Timetable createDefault() {
        return new TimetableImpl();
    }

    /**
     * Creates a timetable which contains a single given train in a default
     * period.
     *
     * @param train macrotrain
     * @return timetable
     */
    static Timetable createDefault(MacroTrain train) {
        TimetableImpl timetable = new TimetableImpl();
        // The train is added before the timetable is returned, so callers receive it already
        // filled in.
        timetable.addTrain(train);
        return timetable;
    }

    /**
     * Returns timetable index.
     * 
     * @return timetable index
     */
    TimetableIndex getTimetableIndex();

    /**
     * Returns macrotrains.
     *
     * @return macrotrains
     */
    Iterable<? extends MacroTrain> getTrains();

    /**
     * Returns macrotrains connections.
     *
     * @return macrotrains connections
     */
    Set<MacroTrainsConnection> getConnections();

    /**
     * Returns macrotrains dispatching rules.
     *
     * @return macrotrains dispatching rules
     */
    Set<MacroTrainsDispatchingRule> getDispatchingRules();

    /**
     * Returns macrotrains timetable constraints.
     *
     * @return macrotrains timetable constraints
     */
    Set<MacroTrainsTimetableConstraint> getTimetableConstraints();

    /**
     * Returns macrotrain templates.
     *
     * @return templates
     */
    default Set<MacroTrainTemplate> getTrainTemplates() {
        // By default a timetable holds no templates. Implementations that store templates must
        // override this together with getTrainTemplate.
        return Collections.emptySet();
    }
    
    /**
     * Returns macrotrain template by name.
     *
     * @param templateName template name
     * @return template
     */
    @Override
    default MacroTrainTemplate getTrainTemplate(String templateName) {
        // Returns null for any name unless overridden.
        return null;
    }

    /**
     * Returns set of stations visited by macrotrains.
     * 
     * @return set of stations visited by macrotrains
     */
    default Set<MacroStation> getVisitedStations() {
        // Walks every train on each call, so cost grows with the number of trains. Duplicate
        // stations collapse into one because the result is a set.
        return Streams.stream(getTrains())
                .map(MacroTrain::getVisitedStations)
                .flatMap(Collection::stream)
                .collect(Collectors.toSet());
    }

    /**
     * Returns timetable period.
     *
     * @return timetable period
     */
    TimetablePeriod getTimetablePeriod();

    /**
     * Creates a timetable copy containing only macrotrains which match given
     * predicate.
     * 
     * @param p predicate
     * @return filtered timetable
     */
    default Timetable filterTrains(Predicate<MacroTrain> p) {
        // Implementations that keep the default throw here, so callers cannot assume filtering
        // works on every timetable.
        throw new UnsupportedOperationException("Filtering not supported by timetables of class " + getClass().getSimpleName());
    }

    /**
     * Finds train by its number.
     * 
     * @param trainNumber train number
     * @return macrotrain
     */
    default Optional<MacroTrain> getTrainByNumber(String trainNumber) {
        // Stops at the first match, so duplicate numbers do not cause an error here, unlike
        // getTrainByKey. Throws NullPointerException if a train has a null number.
        return Streams.stream(getTrains())
                .filter(train -> train.getTrainNumber().equals(trainNumber))
                .limit(1L)
                .collect(MoreCollectors.toOptional());
    }

    /**
     * Finds all trains with given number.
     *
     * @param trainNumber train number
     * @return iterable collection of trains
     */
    default Iterable<? extends MacroTrain> getTrainsByNumber(String trainNumber) {
        // A lazy view: it is filtered again each time it is iterated and reflects later changes to
        // getTrains().
        return Iterables.filter(getTrains(), train -> train.getTrainNumber().equals(trainNumber));
    }

    /**
     * Finds all trains matching given predicate.
     *
     * @param predicate predicate
     * @return iterable collection of trains
     */
    default Iterable<? extends MacroTrain> findAllTrains(Predicate<MacroTrain> predicate) {
        // Also a lazy view, so the predicate runs again on every iteration.
        return Iterables.filter(getTrains(), train -> predicate.test(train));
    }
    
    /**
     * Finds a train matching the given predicate.
     * 
     * @param predicate predicate
     * @return macrotrain
     */
    default Optional<MacroTrain> findTrain(Predicate<MacroTrain> predicate) {
        return Streams.stream(getTrains())
                .filter(predicate)
                .limit(1L)
                .collect(MoreCollectors.toOptional());
    }

    /**
     * Finds train referenced by the given key.
     * 
     * @param trainNumber train number
     * @param discriminator discriminator
     * @return macrotrain
     */
    default Optional<MacroTrain> getTrainByKey(String trainNumber, String discriminator) {
        // Number and discriminator are both matched. Two trains with the same key make toOptional
        // throw IllegalArgumentException.
        return Streams.stream(getTrains())
                .filter(train -> Objects.equals(trainNumber, train.getTrainNumber()))
                .filter(train -> Objects.equals(discriminator, train.getDiscriminator()))
                .collect(MoreCollectors.toOptional());
    }

    /**
     * Returns macrotrain connections of a given macrotrain.
     *
     * @param train macrotrain
     * @return macrotrain connections
     */
    default Set<MacroTrainsConnection> getConnectionsByTrain(MacroTrain train) {
        return getConnections().stream().filter(c -> c.containsTrain(train)).collect(Collectors.toSet());
    }

    /**
     * Returns macrotrain dispatching rules which can be applied to a given macrotrain.
     *
     * @param train macrotrain
     * @return dispatching rules for a macrotrain
     */
    default Set<MacroTrainsDispatchingRule> getDispatchingRulesByTrain(MacroTrain train) {
        return getDispatchingRules().stream().filter(c -> c.containsTrain(train)).collect(Collectors.toSet());
    }

    /**
     * Returns macrotrain timetable constraints which can be applied to a given macrotrain.
     *
     * @param train macrotrain
     * @return macrotrain timetable constraints for a macrotrain
     */
    default Set<MacroTrainsTimetableConstraint> getTimetableConstraintsByTrain(MacroTrain train) {
        return getTimetableConstraints().stream().filter(c -> c.containsTrain(train)).collect(Collectors.toSet());
    }

    default Optional<MacroTrainsConnection> getConnectionByPathEntry(MacroTrainPathEntry entry) {
        // More than one connection containing the entry makes toOptional throw
        // IllegalArgumentException.
        return getConnections().stream().filter(c -> c.containsPathEntry(entry)).collect(MoreCollectors.toOptional());
    }

    /**
     * The index takes priority. Trains are searched only if the index has no match, and the first
     * train whose category name matches wins. The name must not be null.
     */
    default Optional<TrainCategory> findCategory(String name) {
        // Search categories from timetable index.
        Optional<TrainCategory> maybeCategory = getTimetableIndex().findCategory(name);
        if (maybeCategory.isPresent()) {
            return maybeCategory;
        }
        // Search categories from trains.
        for (MacroTrain train : getTrains()) {
            if (name.equals(train.getCategoryName())) {
                return Optional.of(train.getCategory());
            }
        }
        return Optional.empty();
    }

    /**
     * Same order as findCategory: the index first, then the first train whose collection name
     * matches. The name must not be null.
     */
    default Optional<TrainCollection> findCollection(String name) {
        // Search collections from timetable index.
        Optional<TrainCollection> maybeCollection = getTimetableIndex().findCollection(name);
        if (maybeCollection.isPresent()) {
            return maybeCollection;
        }
        // Search collections from trains.
        for (MacroTrain train : getTrains()) {
            if (name.equals(train.getCollectionName())) {
                return Optional.of(train.getCollection());
            }
        }
        return Optional.empty();
    }

    /**
     * Same order as findCategory: the index first, then the first train whose operator name
     * matches. The name must not be null.
     */
    default Optional<TrainOperator> findOperator(String name) {
        // Search operators from timetable index.
        Optional<TrainOperator> maybeOperator = getTimetableIndex().findOperator(name);
        if (maybeOperator.isPresent()) {
            return maybeOperator;
        }
        // Search operators from trains.
        for (MacroTrain train : getTrains()) {
            if (name.equals(train.getOperatorName())) {
                return Optional.of(train.getOperator());
            }
        }
        return Optional.empty();
    }

    /**
     * Returns mutable timetable being a copy of this timetable.
     * 
     * @return mutable timetable
     * @throws UnsupportedOperationException not supported by all the implementations
     */
    default MutableTimetable toMutable() {
        throw new UnsupportedOperationException("Conversion to MutableTimetable not supported by timetables of class " + getClass().getSimpleName());
    }

    /**
     * Returns an empty mutable timetable based on this timetable.
     *
     * @return empty mutable timetable
     * @throws UnsupportedOperationException not supported by all the implementations
     */
    default MutableTimetable toEmptyMutable() {
        throw new UnsupportedOperationException("Conversion to MutableTimetable not supported by timetables of class " + getClass().getSimpleName());
    }

    /**
     * Returns immutable timetable being a copy of this timetable.
     *
     * @return immutable timetable
     */
    default Timetable toImmutable() {
        // Returns this instance with no copy made. A mutable implementation that keeps this
        // default therefore stays mutable.
        return this;
    }

    /**
     * Applies timetable transformations on the timetable. Transformation can add or remove
     * trains or modify their properties.
     * 
     * @param transformations transformations to be applied
     * @return timetable after transformations
     */
    default Timetable applyTransformations(TimetableTransformations transformations) {
        // The transformations receive this timetable directly, and their result is then passed
        // through toImmutable().
        return transformations.transformTimetable(this).toImmutable();
    }

    /**
     * Returns an instance of timetable class.
     * 
     * @param lookup Lookup object
     * @return instance of timetable class
     */
    public static Timetable getTimetable(Lookup lookup) {
        Timetable timetables = lookup.lookup(Timetable.class);
        if (timetables != null) {
            return timetables;
        }
        // A missing timetable in the lookup turns into the shared empty timetable, so callers
        // never get null here.
        return EmptyTimetable.INSTANCE;
    }
}
