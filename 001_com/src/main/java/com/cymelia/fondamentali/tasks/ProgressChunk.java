/*
 * Holds one progress snapshot whose values are all set in the constructor and never changed
 * afterwards, so a chunk can be passed from the worker thread to the event thread as it is.
 */
package com.cymelia.fondamentali.tasks;

/**
 * One progress report of a {@link ProgressWorker}, carried from the worker thread to the event
 * thread.
 */
final class ProgressChunk {
    private final int percent;
    private final int stagePercent;
    private final boolean indeterminate;
    private final int stageIndex;
    private final String stageText;
    private final String message;

    /**
     * Values are stored as given with no range check, so the sender must keep the percentages
     * within the range the receiver expects.
     */
    ProgressChunk(int percent, int stagePercent, boolean indeterminate, int stageIndex, String stageText, String message) {
        this.percent = percent;
        this.stagePercent = stagePercent;
        this.indeterminate = indeterminate;
        this.stageIndex = stageIndex;
        this.stageText = stageText;
        this.message = message;
    }

    int getPercent() {
        return percent;
    }

    int getStagePercent() {
        return stagePercent;
    }

    boolean isIndeterminate() {
        return indeterminate;
    }

    int getStageIndex() {
        return stageIndex;
    }

    String getStageText() {
        return stageText;
    }

    String getMessage() {
        return message;
    }
}
