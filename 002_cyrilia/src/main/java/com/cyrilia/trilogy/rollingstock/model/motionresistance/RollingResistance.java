package com.cyrilia.trilogy.rollingstock.model.motionresistance;

import com.cyrilia.trilogy.rollingstock.TrainsetPart;

import java.util.List;

/**
 * The trainset parts, speed and total weight are always passed in, and each implementation reads
 * only the inputs it needs.
 */
public interface RollingResistance {
    double getTotalRollingResistance(List<TrainsetPart> trainsetParts, final double speed, final double trainTotalWeight);
    /**
     * It tells whether or not the rolling resistance calculation depends on
     * trainset composition, since some resistance methods don't really need
     * to know what is the trainset here, only the total mass, i.e. Davis.
     * @return true if trainset is to be passed to the calculation method
     */
    boolean isTrainsetPartBound();
}
