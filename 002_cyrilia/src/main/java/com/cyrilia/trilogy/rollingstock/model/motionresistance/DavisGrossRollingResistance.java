/*
 * Computes a whole-train rolling resistance from the speed and three coefficients a, b and c
 * through MotionEquations.trainsetDavisRollingResistance. The part list and the total weight
 * passed in are both ignored, so only the speed changes the result for a given instance.
 */
package com.cyrilia.trilogy.rollingstock.model.motionresistance;

import com.cyrilia.trilogy.MotionEquations;
import com.cyrilia.trilogy.rollingstock.TrainsetPart;

import java.util.List;

public class DavisGrossRollingResistance implements RollingResistance {

    public DavisGrossRollingResistance(final double a, final double b, final double c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    @Override
    public double getTotalRollingResistance(final List<TrainsetPart> trainsetParts, final double speed,
            final double trainTotalWeight) {
        return MotionEquations.trainsetDavisRollingResistance(speed, a, b, c);
    }

    public final double a;
    public final double b;
    public final double c;

    @Override
    public boolean isTrainsetPartBound() {
        return false;
    }
}
