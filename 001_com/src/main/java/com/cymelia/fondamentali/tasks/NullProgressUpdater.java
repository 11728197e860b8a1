package com.cymelia.fondamentali.tasks;

/**
 * A progress updater that does nothing, used when a worker does not need to
 * notify progress.
 *
 */
public class NullProgressUpdater implements ProgressUpdater {

    @Override
    public void updateProgress(int progressPercent, String message) {
    }

    @Override
    public void advanceStep(String message) {
    }

    @Override
    public void startStage(String stageName, int total, boolean indeterminate) {
    }

    @Override
    public void setIndeterminate(boolean indeterminate) {
    }

    @Override
    public void setInterruptible(boolean interruptible) {
    }

    @Override
    public void finish() {
    }

}
