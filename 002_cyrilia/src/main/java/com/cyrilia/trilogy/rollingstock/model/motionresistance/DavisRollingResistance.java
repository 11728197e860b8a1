/*
 * Computes a whole-train rolling resistance from the train's total weight, the speed and three
 * coefficients a, b and c through MotionEquations. The part list is ignored, and
 * isTrainsetPartBound reports false to match.
 */
package com.cyrilia.trilogy.rollingstock.model.motionresistance;

import com.cyrilia.trilogy.MotionEquations;
import com.cyrilia.trilogy.rollingstock.TrainsetPart;

import java.util.List;

public class DavisRollingResistance implements RollingResistance {

    public DavisRollingResistance(final double a, final double b, final double c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    @Override
    public double getTotalRollingResistance(final List<TrainsetPart> trainsetparts, final double speed,
            final double trainTotalWeight) {
        return MotionEquations.trainsetDavisRollingResistance(trainTotalWeight, speed, a, b, c);
    }

    public final double a;
    public final double b;
    public final double c;

    @Override
    public boolean isTrainsetPartBound() {
        return false;
    }
}
