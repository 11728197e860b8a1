/*
 * Stores a timetable period, optional export settings, and lists of train categories, operators
 * and collections, and answers name lookups over those lists. Constructors either start with empty
 * lists or keep the list instances they are given. The copy constructor reuses another model's
 * lists rather than copying them. readResolve fills in empty lists when deserialized data lacks
 * them.
 */
package com.cyrilia.trilogy.timetable;

import com.cyrilia.trilogy.macro.train.TrainCategory;
import com.cyrilia.trilogy.macro.train.TrainCollection;
import com.cyrilia.trilogy.macro.train.TrainOperator;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class TimetableIndexModel implements TimetableIndex {

    private final TimetablePeriod timetablePeriod;
    /**
     * Null when a constructor without export settings was used, which matches the warning on
     * TimetableIndex.getExportSettings.
     */
    private final TimetableExportSettings exportSettings;
    /**
     * The lists are not final, so readResolve can replace a null list after deserialization.
     */
    private List<TrainCategory> categories;
    private List<TrainOperator> operators;
    private List<TrainCollection> collections;

    public TimetableIndexModel(TimetablePeriod timetablePeriod) {
        this(timetablePeriod, null);
    }

    public TimetableIndexModel(TimetablePeriod timetablePeriod, TimetableExportSettings exportSettings) {
        this.timetablePeriod = timetablePeriod;
        this.exportSettings = exportSettings;
        categories = new ArrayList<>();
        operators = new ArrayList<>();
        collections = new ArrayList<>();
    }

    /**
     * Period and export settings are taken from any index. The lists are shared with the source
     * only when it is a TimetableIndexModel, so an addition through either model shows in both.
     * Other index types give empty lists.
     */
    protected TimetableIndexModel(TimetableIndex timetableIndex) {
        this.timetablePeriod = timetableIndex.getTimetablePeriod();
        this.exportSettings = timetableIndex.getExportSettings();
        if (timetableIndex instanceof TimetableIndexModel) {
            TimetableIndexModel timetableIndexModel = (TimetableIndexModel) timetableIndex;
            this.categories = timetableIndexModel.getCategories();
            this.operators = timetableIndexModel.getOperators();
            this.collections = timetableIndexModel.getCollections();
        } else {
            categories = new ArrayList<>();
            operators = new ArrayList<>();
            collections = new ArrayList<>();
        }
    }

    public TimetableIndexModel(TimetablePeriod timetablePeriod, List<TrainCategory> categories, List<TrainOperator> operators,
        List<TrainCollection> collections) {
        this(timetablePeriod, null, categories, operators, collections);
    }

    public TimetableIndexModel(TimetablePeriod timetablePeriod, TimetableExportSettings exportSettings, List<TrainCategory> categories,
        List<TrainOperator> operators, List<TrainCollection> collections) {
        this.timetablePeriod = timetablePeriod;
        this.exportSettings = exportSettings;
        // The lists are stored as given, not copied. A null list makes the matching find method
        // throw NullPointerException.
        this.categories = categories;
        this.operators = operators;
        this.collections = collections;
    }

    /**
     * Deserialization hook. Lists absent from the stored data are null here and become empty
     * lists, so the find methods can iterate over them.
     */
    public Object readResolve() {
        if (categories == null) {
            categories = new ArrayList<>();
        }
        if (operators == null) {
            operators = new ArrayList<>();
        }
        if (collections == null) {
            collections = new ArrayList<>();
        }
        return this;
    }

    @Override
    public TimetableExportSettings getExportSettings() {
        return exportSettings;
    }

    @Override
    public TimetablePeriod getTimetablePeriod() {
        return timetablePeriod;
    }

    public List<TrainCategory> getCategories() {
        // Returns the live list, so categories added to it are then found by findCategory.
        return categories;
    }

    public List<TrainOperator> getOperators() {
        return operators;
    }

    public List<TrainCollection> getCollections() {
        return collections;
    }

    @Override
    public Optional<TrainCategory> findCategory(String name) {
        // Scans the list and returns the first category with an exact, case-sensitive name match.
        // The name must not be null, since equals is called on it.
        for (TrainCategory category : categories) {
            if (name.equals(category.getName())) {
                return Optional.of(category);
            }
        }
        return Optional.empty();
    }

    @Override
    public Optional<TrainCollection> findCollection(String name) {
        for (TrainCollection collection : collections) {
            // Uses the same first-match scan as findCategory, over collections.
            if (name.equals(collection.getName())) {
                return Optional.of(collection);
            }
        }
        return Optional.empty();
    }

    @Override
    public Optional<TrainOperator> findOperator(String name) {
        for (TrainOperator operator : operators) {
            // Uses the same first-match scan as findCategory, over operators.
            if (name.equals(operator.getName())) {
                return Optional.of(operator);
            }
        }
        return Optional.empty();
    }

}
