package com.cyrilia.trilogy.macro.train;

import com.google.common.base.Strings;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.timetable.Timetable;

/**
 * Timetable constraint Entry for macroscopic model.
 *
 */
public class MacroTrainsTimetableConstraintEntry {

    /**
     * Train number.
     */
    protected final String trainNumber;

    /**
     * Train discriminator.
     */
    protected final String discriminator;

    /**
     * Entry index
     */
    protected final int entryIndex;

    /**
     * Arrival or departure.
     */
    protected final MacroTrainsTimetableConstraintEvent event;

    /**
     * Guard expression (null unless the timetable constraint is optional).
     */
    protected final String guardExpression;

    /**
     * Owner timetable.
     */
    private transient Timetable timetable;

    /**
     * Cached entry.
     */
    private transient MacroTrainPathEntry cachedEntry;

    /**
     * Priming cachedEntry avoids a timetable lookup; the other identifiers are still saved for
     * when the cache is lost.
     */
    protected MacroTrainsTimetableConstraintEntry(Timetable timetable,
            MacroTrainPathEntry trainPathEntry,
            MacroTrainsTimetableConstraintEvent event) {
        this(timetable, trainPathEntry.getMacroTrain(), trainPathEntry.getIndex(), event);
        this.cachedEntry = trainPathEntry;
    }

    protected MacroTrainsTimetableConstraintEntry(Timetable timetable,
            MacroTrainPathEntry trainPathEntry,
            MacroTrainsTimetableConstraintEvent event,
            String guardExpression) {
        this(timetable, trainPathEntry.getMacroTrain(), trainPathEntry.getIndex(), event, guardExpression);
        // Store the passed path entry so later lookups need no timetable search.
        this.cachedEntry = trainPathEntry;
    }

    protected MacroTrainsTimetableConstraintEntry(Timetable timetable, MacroTrain macroTrain,
            int entryIndex,
            MacroTrainsTimetableConstraintEvent event) {
        this(timetable, macroTrain.getTrainNumber(), macroTrain.getDiscriminator(),
                entryIndex, event, null);
    }

    protected MacroTrainsTimetableConstraintEntry(Timetable timetable, MacroTrain macroTrain,
            int entryIndex,
            MacroTrainsTimetableConstraintEvent event,
            String guardExpression) {
        this(timetable, macroTrain.getTrainNumber(), macroTrain.getDiscriminator(),
                entryIndex, event, guardExpression);
    }

    protected MacroTrainsTimetableConstraintEntry(Timetable timetable, String trainNumber,
            String discriminator, int entryIndex,
            MacroTrainsTimetableConstraintEvent event,
            String guardExpression) {
        this.timetable = timetable;
        this.trainNumber = trainNumber;
        this.discriminator = discriminator;
        this.entryIndex = entryIndex;
        this.event = event;
        this.guardExpression = guardExpression;
    }

    /**
     * Get the macroscopic train corresponding to this timetable constraint.
     *
     * @return macroscopic train
     */
    public MacroTrain getMacroTrain() {
        return getTrainPathEntry().getMacroTrain();
    }

    /**
     * Get the entry index.
     *
     * @return entry index
     */
    public int getEntryIndex() {
        return entryIndex;
    }

    /**
     * Get the macroscopic station corresponding to this timetable constraint entry.
     *
     * @return macroscopic station
     */
    public MacroStation getMacroStation() {
        return getTrainPathEntry().getStation();
    }

    /**
     * Get the train path entry corresponding to this timetable
     * constraint entry. Calculation involves the Timetable instance, so given
     * the method is O(n).
     *
     * @return train path entry
     * @exception java.lang.IllegalStateException not found corresponding for this entry
     */
    public MacroTrainPathEntry getTrainPathEntry() {
        // The cache is transient, so after deserialization the first call recomputes it and needs
        // the owner set.
        if (cachedEntry == null) {
            // Not synchronized; concurrent first calls may each compute the entry.
            cachedEntry = calculateTrainPathEntry();
        }
        return cachedEntry;
    }

    /**
     * Throws IllegalStateException when the train is missing, and NullPointerException if the
     * owner was never set.
     */
    private MacroTrainPathEntry calculateTrainPathEntry() {
        return timetable.getTrainByKey(trainNumber, discriminator)
                .orElseThrow(() -> new IllegalStateException("Train " + trainNumber + " not found."))
                .getTrainPath()
                .getEntry(entryIndex);
    }

    /**
     * Get the train number of the macroscopic train which this timetable constraint
     * entry corresponds.
     *
     * @return train number
     */
    public String getTrainNumber() {
        return trainNumber;
    }

    /**
     * Get the discriminator of the macroscopic train which this timetable constraint
     * entry corresponds.
     *
     * @return discriminator
     */
    public String getDiscriminator() {
        return discriminator;
    }

    /**
     * Set the timetable instance this timetable constraint entry refers too.
     *
     * @param timetable
     */
    protected void setOwner(Timetable timetable) {
        // Does not clear cachedEntry, so a previously resolved entry from the old timetable is
        // kept.
        this.timetable = timetable;
    }

    /**
     * Get arrival or departure in this timetable constraint entry.
     *
     * @return arrival or departure timetable constraint entry
     */
    public MacroTrainsTimetableConstraintEvent getEvent() {
        return event;
    }

    /**
     * Is this a timetable constraint arrival?
     *
     * @return true if this is a timetable constraint arrival entry
     */
    public boolean isArrival() {
        return event == MacroTrainsTimetableConstraintEvent.ARRIVAL;
    }

    /**
     * Is this a timetable constraint departure?
     *
     * @return true if this is a timetable constraint departure entry
     */
    public boolean isDeparture() {
        return event == MacroTrainsTimetableConstraintEvent.DEPARTURE;
    }

    /**
     * Optional guard expression.
     * Null or empty if this timetable constraint entry is mandatory, not optional.
     *
     * @return guard expression
     */
    public String getGuardExpression() {
        // Null for a mandatory entry.
        return guardExpression;
    }

    @Override
    public String toString() {
        if (Strings.isNullOrEmpty(guardExpression)) {
            // Resolving the path entry here may throw when the train cannot be found.
            return String.format("%s %s", event, getTrainPathEntry());
        } else {
            return String.format("%s %s (when %s)", event, getTrainPathEntry(), guardExpression);
        }
    }
}
