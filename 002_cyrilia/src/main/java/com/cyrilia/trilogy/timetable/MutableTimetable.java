package com.cyrilia.trilogy.timetable;

import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainTemplate;
import com.cyrilia.trilogy.macro.train.MacroTrainsConnection;
import com.cyrilia.trilogy.macro.train.MacroTrainsDispatchingRule;
import com.cyrilia.trilogy.macro.train.MacroTrainsTimetableConstraint;

/**
 * Mutable timetable.
 * This interface represents a mutable version of timetable. Implementations
 * of this interface are provided by TimetableImpl class.
 *
 * @see Timetable
 * @see TimetableImpl
 * @see TimetableImpl.MutableTimetableImpl
 */
public interface MutableTimetable extends Timetable {

    /**
     * Creates an empty mutable timetable.
     * 
     * @param timetableIndex index
     * @return empty mutable timetable
     */
    static MutableTimetable create(TimetableIndex timetableIndex) {
        return new TimetableImpl.MutableTimetableImpl(timetableIndex);
    }

    /**
     * Creates an empty mutable timetable.
     * 
     * @return empty mutable timetable
     */
    static MutableTimetable createDefault() {
        return new TimetableImpl.MutableTimetableImpl();
    }

    /**
     * Adding and removing change this timetable in place. A copy made earlier with toMutable() on
     * a mutable timetable is this same object, so it sees these changes.
     */
    void addTrain(MacroTrain train);

    void addTrainTemplate(MacroTrainTemplate trainTemplate);
    
    void addConnection(MacroTrainsConnection connection);
    
    void addDispatchingRule(MacroTrainsDispatchingRule rule);
    
    void addTimetableConstraint(MacroTrainsTimetableConstraint timetableConstraint);

    void removeTrain(MacroTrain train);

    void removeConnection(MacroTrainsConnection connection);

    void removeDispatchingRule(MacroTrainsDispatchingRule rule);

    void removeTimetableConstraint(MacroTrainsTimetableConstraint rule);

    @Override
    default MutableTimetable toMutable() {
        // No copy is made: the returned object is this one, so changes to it affect the original.
        return this;
    }
}
