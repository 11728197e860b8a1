/*
 * Maps per-stage progress onto one overall percentage by giving each stage a weight. startStage
 * adds the finished stage's weight to completedWeight and moves to the next index. Each update
 * adds the current stage's share of its weight. Subclasses receive every computed value through
 * onProgressChanged.
 */
package com.cymelia.fondamentali.tasks;

import java.util.Arrays;

/**
 * Simple progress updater that allows setting a weight to each stage of the
 * progress. The percentage of the entire progress is updated considering those
 * weights.
 */
public abstract class WeightedProgressUpdater implements ProgressUpdater {

    private final int[] weights;
    private int stageIndex = -1;
    private String stageText;
    private int stageMax = 100, stageValue = 0;

    private int totalWeight = 0, completedWeight = 0;
    private int stageWeight = 0;
    private int lastPercent = -1;
    private boolean indeterminate;

    /**
     * When the lengths match, the caller's array is used as it is. When fewer weights than stages
     * are given, the missing stages get weight 1; for example, [2] with 3 stages becomes [2, 1,
     * 1], for a total of 4.
     */
    protected WeightedProgressUpdater(int stagesCount, int[] stagesRelativeWeights) {
        if (stagesRelativeWeights.length == stagesCount) {
            weights = stagesRelativeWeights;
        } else {
            weights = Arrays.copyOf(stagesRelativeWeights, stagesCount);
            Arrays.fill(weights, stagesRelativeWeights.length, stagesCount, 1);
        }
        for (int weight : weights) {
            totalWeight += weight;
        }
    }

    @Override
    public void startStage(String stageText, int max, boolean indeterminate) {
        if (stageIndex > -1) {
            completedWeight += weights[stageIndex];
        }
        stageIndex++;
        this.stageText = stageText;
        // The floor of 1 keeps the division in updateProgress from dividing by zero when max is 0
        // or negative.
        this.stageMax = Math.max(1, max);
        stageValue = 0;
        this.stageWeight = weights[stageIndex];
        this.indeterminate = indeterminate;
        int stagePercent = 0;
        // The overall percent is the completed weight share plus the current stage's weighted
        // share. With weights [1, 3], starting stage 1 reports 100*1/4 = 25.
        onProgressChanged(Math.min((100 * completedWeight) / totalWeight + (stagePercent * stageWeight) / totalWeight, 100),
                stagePercent, indeterminate, stageIndex, this.stageText, "");
        setInterruptible(true);
    }

    @Override
    public void updateProgress(int progressPercent, String message) {
        stageValue = progressPercent;
        // The raw value is scaled against stageMax, and both results are capped at 100. With
        // weights [1, 3], stage 1 active and stageMax 200, a value of 50 gives stagePercent 25 and
        // overall percent 25 + 75/4 = 43.
        int stagePercent = Math.min((progressPercent * 100) / stageMax, 100);
        int percent = Math.min((100 * completedWeight) / totalWeight + (stagePercent * stageWeight) / totalWeight, 100);
        // Without a message, a call is forwarded only when the stage percent differs from the last
        // one reported, which avoids repeated notifications.
        if (message != null || stagePercent != lastPercent) {
            lastPercent = stagePercent;
            onProgressChanged(percent, stagePercent, indeterminate, stageIndex, stageText, message);
        }
    }

    @Override
    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
    }

    @Override
    public void finish() {
        onProgressChanged(100, 100, false, stageIndex, stageText, "");
    }

    @Override
    public void advanceStep(String message) {
        // The step count is the raw stage value, so the step reaches 100% after stageMax calls.
        updateProgress(++stageValue, message);
    }

    protected abstract void onProgressChanged(int percent, int stagePercent, boolean indeterminate, int stageIndex,
            String stageText, String stageMessage);

}
