package com.cyrilia.trilogy.timetable;

import com.cyrilia.trilogy.macro.train.TrainCategory;
import com.cyrilia.trilogy.macro.train.TrainCollection;
import com.cyrilia.trilogy.macro.train.TrainOperator;

import java.util.Optional;

/**
 * Reference data shared by a timetable: its validity period, export settings, and train
 * categories, collections and operators looked up by name.
 */
public interface TimetableIndex {

    public static final String MIME_TYPE = "text/timetable-index+xml";

    TimetablePeriod getTimetablePeriod();

    /**
     * WARNING: May return NULL if export settings for timetable have not been provided!
     */
    TimetableExportSettings getExportSettings();

    Optional<TrainCategory> findCategory(String name);

    Optional<TrainCollection> findCollection(String name);

    Optional<TrainOperator> findOperator(String name);

}
