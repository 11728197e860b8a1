/*
 * Wraps a macro train together with the micro model it runs on. The key and the train number come
 * from the macro train, and the micro path is computed lazily on the first getTrainPath call.
 */
package com.cyrilia.trilogy.micro.train;

import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.micro.Micro;

/**
 * A train on the micro models; its path is calculated on first use.
 */
public class MicroTrain {

    private final MacroTrain macroTrain;

    private final Micro micro;

    /**
     * Null until the first getTrainPath call; reads and writes happen under this object's lock.
     */
    private MicroTrainPath trainPath;

    private MicroTrain(MacroTrain macroTrain, Micro micro) {
        this.macroTrain = macroTrain;
        this.micro = micro;
    }

    public static MicroTrain create(MacroTrain macroTrain, Micro micro) {
        return new MicroTrain(macroTrain, micro);
    }

    /**
     * For a train course about to run.
     */
    public static MicroTrain createNew(MacroTrain course, Micro micro) {
        // Same construction as create.
        return new MicroTrain(course, micro);
    }

    public MacroTrain getMacroTrain() {
        return macroTrain;
    }

    public Micro getMicro() {
        return micro;
    }

    public String getKey() {
        return macroTrain.getKey();
    }

    public String getTrainNumber() {
        return macroTrain.getTrainNumber();
    }

    /**
     * Synchronized so that concurrent first calls compute the path only once; if calculate throws,
     * the field stays null and the next call tries again.
     */
    public synchronized MicroTrainPath getTrainPath() {
        if (trainPath == null) {
            trainPath = MicroTrainPath.calculate(this);
        }
        return trainPath;
    }

    @Override
    public String toString() {
        return getKey();
    }
}
