package com.cymelia.fondamentali.tasks;

/**
 * Utility interface used to notify the progress of a task.
 */
public interface ProgressUpdater {

    /**
     * Update the current progress of the stage and optionally set the current
     * progress message, without changing the current step.
     *
     * @param progressPercent the progress of this stage, relative to its total
     * @param message an optional message
     */
    void updateProgress(int progressPercent, String message);

    /**
     * Update the current progress of the stage using a message with
     * parameters, without changing the current step.
     *
     * @param progressPercent the progress of this stage, relative to its total
     * @param message format string
     * @param args optional arguments
     */
    default void updateProgressFormatted(int progressPercent, String message, Object... args) {
        // A null or malformed format string fails here through String.format, before the
        // implementation is reached.
        updateProgress(progressPercent, String.format(message, args));
    }

    /**
     * Advance the task to the next step updating the progress of this task and
     * change the current progress message.
     *
     * @param message the message
     */
    void advanceStep(String message);

    /**
     * Advance the task to the next step updating the progress of this task and
     * optionally change the current progress message.
     *
     * @param message format string
     * @param args optional arguments
     */
    default void advanceStepFormatted(String message, Object... args) {
        // The format is applied eagerly, so the implementation only ever receives the finished
        // text.
        advanceStep(String.format(message, args));
    }

    /**
     * Start a new stage of this task with a total of 100, not indeterminate.
     *
     * @param stageName the name of this stage
     */
    default void startStage(String stageName) {
        // A total of 100 lets the progress value passed to updateProgress be read directly as a
        // percentage.
        startStage(stageName, 100, false);
    }

    /**
     * Init the current stage of this task, with a total that defines the 100%
     * to reach to complete this stage.
     *
     * @param stageName the name of this stage
     * @param total the total to reach
     */
    default void startStage(String stageName, int total) {
        startStage(stageName, total, false);
    }

    /**
     * Start a new stage of this task with indeterminate flag.
     *
     * @param stageName the name of this stage
     * @param indeterminate if true, this stage will not define any progress
     * percentage
     */
    default void startStage(String stageName, boolean indeterminate) {
        startStage(stageName, 100, indeterminate);
    }

    /**
     * Start a new stage of this task with indeterminate flag and a total that
     * defines the 100% to reach to complete this stage.
     *
     * @param stageName the name of this stage
     * @param total the total to reach
     * @param indeterminate if true, this stage will not define any progress
     * percentage
     */
    void startStage(String stageName, int total, boolean indeterminate);

    /**
     * Set the current progress of the stage, without changing the current
     * step and without a message.
     *
     * @param progress the progress of this stage, relative to its total
     */
    default void setProgress(int progress) {
        // A null message lets implementations tell a plain progress change from one that carries
        // new text.
        updateProgress(progress, null);
    }

    /**
     * Advance the current stage by one step, without a message.
     */
    default void advance() {
        // Passing null keeps the current message, so repeated calls only move the counter.
        advanceStep(null);
    }

    /**
     * Set the {@code workerProgress} to be indeterminate, e.g. cannot determine
     * the progress of the task.
     *
     * @param indeterminate if {@code true} the progress bar becomes
     * indeterminate and does not display any progress percentage
     */
    void setIndeterminate(boolean indeterminate);

    /**
     * Notify the updater that the task is now interruptible or not.
     *
     * @param interruptible a boolean
     */
    void setInterruptible(boolean interruptible);

    /**
     * Finish processing this set of stages.
     */
    void finish();

    default void start(String stageName, int total) {
        startStage(stageName, total);
    }

    default void startStageWithMax(String stageName, int total) {
        startStage(stageName, total);
    }

    default void iniziaFase(String stageName, int total) {
        startStage(stageName, total);
    }

    default void startPhase(String stageName, int total) {
        startStage(stageName, total);
    }

    default void startStageWithFlag(String stageName, boolean indeterminate) {
        startStage(stageName, indeterminate);
    }

    default void startIndeterminate(String stageName, boolean indeterminate) {
        startStage(stageName, indeterminate);
    }

    default void step() {
        advance();
    }

    default void avanza() {
        advance();
    }

    default void aggiorna(int progressPercent, String message, Object[] args) {
        updateProgressFormatted(progressPercent, message, args);
    }
}
