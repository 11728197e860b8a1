package com.cyrilia.trilogy.rollingstock.model.motionresistance;

import com.cyrilia.trilogy.rollingstock.TrainsetPart;
import com.cyrilia.trilogy.rollingstock.model.trailers.PassengerTrailer;

import java.util.List;

/**
 * This is standard resistance model using calculations for each and every
 * trailer in trainset.
 *
 */
public class StandardRollingResistance implements RollingResistance {

    public StandardRollingResistance() {
    }

    /**
     * Sums the resistance of every part in list order; an empty list gives 0.
     */
    @Override
    public double getTotalRollingResistance(final List<TrainsetPart> trainsetparts, final double speed,
            final double trainTotalWeight) {
        double rollingResistance = 0;
        boolean encounteredPassengerTrailer = false;
        for (final TrainsetPart trainsetpart : trainsetparts) {
            rollingResistance += trainsetpart.getRollingResistance(speed);
            // Tail resistance applies only when last car is passenger car so lets
            // add extra just after first encountered passenger car
            if (!encounteredPassengerTrailer && trainsetpart instanceof PassengerTrailer) {
                encounteredPassengerTrailer = true;
                rollingResistance += ((PassengerTrailer) trainsetpart).getTailRollingResistance(speed);
            }
        }
        return rollingResistance;
    }

    @Override
    public boolean isTrainsetPartBound() {
        // Returns false even though the calculation iterates over the trainset parts.
        return false;
    }
}
