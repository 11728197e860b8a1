/*
 * Points at one entry of a train's path by train number, discriminator and entry index instead of
 * holding the entry itself. The entry is looked up through the timetable, so it follows whichever
 * train the timetable currently holds under that key. The resolved entry is cached and rechecked
 * against the timetable on each access.
 */
package com.cyrilia.trilogy.macro.train;

import com.cyrilia.trilogy.timetable.Timetable;

public class MacroTrainsConnectionEntry {

    private final String trainNumber;
    private final String discriminator;
    private final int entryIndex;

    /**
     * Not serialized; comes from a constructor or setOwner.
     */
    private transient Timetable timetable;

    /**
     * Not serialized; rebuilt on demand by getTrainPathEntry.
     */
    private transient MacroTrainPathEntry cachedEntry;

    protected MacroTrainsConnectionEntry(Timetable timetable, MacroTrainPathEntry trainPathEntry) {
        this(timetable, trainPathEntry.getMacroTrain(), trainPathEntry.getIndex());
        // Seeds the cache so the first access needs no lookup while the timetable still holds this
        // same train.
        this.cachedEntry = trainPathEntry;
    }

    protected MacroTrainsConnectionEntry(Timetable timetable, MacroTrain macroTrain, int entryIndex) {
        this(timetable, macroTrain.getTrainNumber(), macroTrain.getDiscriminator(), entryIndex);
    }

    protected MacroTrainsConnectionEntry(Timetable timetable, String trainNumber, String discriminator, int entryIndex) {
        this.timetable = timetable;
        this.trainNumber = trainNumber;
        this.discriminator = discriminator;
        this.entryIndex = entryIndex;
    }

    public MacroTrain getMacroTrain() {
        return getTrainPathEntry().getMacroTrain();
    }

    public int getEntryIndex() {
        return entryIndex;
    }

    /**
     * The cache is refreshed when the timetable holds a different train for this key.
     */
    public MacroTrainPathEntry getTrainPathEntry() {
        // Without a timetable, a cached entry is returned unchecked.
        if (cachedEntry == null || (timetable != null
                && timetable.getTrainByKey(trainNumber, discriminator).orElse(null) != cachedEntry.getMacroTrain())) {
            cachedEntry = calculateTrainPathEntry();
        }
        return cachedEntry;
    }

    private MacroTrainPathEntry calculateTrainPathEntry() {
        // A key with no train in the timetable raises IllegalStateException with the train number.
        MacroTrain macroTrain = timetable.getTrainByKey(trainNumber, discriminator)
                .orElseThrow(() -> new IllegalStateException("Train " + trainNumber + " not found."));
        MacroTrainPath macroTrainPath = macroTrain.getTrainPath();
        return macroTrainPath.getEntry(entryIndex);
    }

    public String getTrainNumber() {
        return trainNumber;
    }
    
    public String getDiscriminator() {
        return discriminator;
    }

    /**
     * Replaces the timetable used for lookups; the cached entry is rechecked against it on the
     * next getTrainPathEntry call.
     */
    void setOwner(Timetable timetable) {
        this.timetable = timetable;
    }

}
