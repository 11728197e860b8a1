package com.cymelia.micro.distribuzioni;

//______________________________________________________________________________
/** An enumerated data type with all the possible message categories. */
@SuppressWarnings("SpellCheckingInspection")
public enum TrenissimoExportMessage$TrenissimoMessageCategory {

    /**
     * Each category pairs a severity level with the title shown by toString and getTitle.
     */
    NOTICE_STEP_UP_DRIVER(TrenissimoMessageLevel.NOTICE, "Notice: step-up driver"),

    /**
     * Several message types can share one category, so a category groups related messages for
     * reporting.
     */
    WARNING_CONNECTION(TrenissimoMessageLevel.WARNING, "Warning: connection"),
    WARNING_STOP_TIME(TrenissimoMessageLevel.WARNING, "Warning: stop time"),
    WARNING_OTHER(TrenissimoMessageLevel.WARNING, "Warning: other"),
    WARNING_LONG_TRAINSET(TrenissimoMessageLevel.WARNING, "Warning: trainsets too long"),
    WARNING_INCOMPLETE_STATION_LAYOUT(TrenissimoMessageLevel.WARNING, "Warning: incomplete station layout"),
    WARNING_MISSING_TRACK(TrenissimoMessageLevel.WARNING, "Warning: missing track (origin, destination, turnback, trainset change)"),
    WARNING_UNFEASIBLE_PATH(TrenissimoMessageLevel.WARNING, "Warning: train with unfeasible itinerary in the sim area"),
    WARNING_LINE_CHANGE(TrenissimoMessageLevel.WARNING, "Warning: invalid line change"),

    ERROR_INVALID_TRAIN(TrenissimoMessageLevel.ERROR, "Error: trains with invalid data"),
    ERROR_INACTIVE_TRAIN(TrenissimoMessageLevel.ERROR, "Error: inactive train"),
    ERROR_TURNBACK(TrenissimoMessageLevel.ERROR, "Error: invalid turnback"),
    ERROR_TRAINSET_CHANGE(TrenissimoMessageLevel.ERROR, "Error: invalid trainset change"),
    ERROR_MIN_STOP_TIME(TrenissimoMessageLevel.ERROR, "Error: minimum stop time"),
    ERROR_OTHER(TrenissimoMessageLevel.ERROR, "Error: other");

    //--- Private fields ---
    private final TrenissimoMessageLevel level;
    private final String title;

    //--- Private constructor ---
    TrenissimoExportMessage$TrenissimoMessageCategory(TrenissimoMessageLevel level, final String title) {
        this.level = level;
        this.title = title;
    }

    @Override
    public String toString() {
        return this.title;
    }

    //--- Public methods ---

    public boolean isErrorMessage() {
        // The three level checks delegate to TrenissimoMessageLevel; which of them can be true at
        // the same time depends on that type.
        return this.level.isError();
    }

    public boolean isWarningMessage() {
        return this.level.isWarning();
    }

    public boolean isNoticeMessage() {
        return this.level.isNotice();
    }

    public TrenissimoMessageLevel getLevel() {
        return this.level;
    }

    public String getTitle() {
        return this.title;
    }
}
