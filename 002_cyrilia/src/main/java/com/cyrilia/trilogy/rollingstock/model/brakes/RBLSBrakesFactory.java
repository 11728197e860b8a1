/*
 * Supplies ETCS-style braking for trainsets run under the RBLS train protection system.
 * isSupported accepts a braking system only when it equals the RBLS singleton and the trainset
 * offers ETCS L2 brakes. createBrakes then copies the braked weight percentage and brake type
 * flags from that brake model, plus the trainset length, into an RBLSBrakes. Braking distances
 * nest: each outer curve adds a speed-times-time margin to the next inner one, down to the
 * emergency curve, which combines reaction time with brake and gradient deceleration.
 */
package com.cyrilia.trilogy.rollingstock.model.brakes;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.regulations.braking.Brakes;
import com.cyrilia.trilogy.regulations.braking.BrakingSystem;
import com.cyrilia.trilogy.regulations.trainprotection.RBLSTrainProtectionSystem;
import com.cyrilia.trilogy.rollingstock.model.Trainset;

public class RBLSBrakesFactory implements BrakesFactory {

    @Override
    public boolean isSupported(BrakingSystem brakingSystem, Trainset trainset) {
        return RBLSTrainProtectionSystem.getInstance().equals(brakingSystem)
                && trainset.isBrakesSupported("ETCS L2");
    }

    @Override
    public Brakes createBrakes(BrakingSystem brakingSystem, Trainset trainset) {
        // The ETCS L2 brake entry must be an ETCSBrakesModel, otherwise this cast throws
        // ClassCastException.
        ETCSBrakesModel etcsBrakesModel = (ETCSBrakesModel) trainset.getBrakes("ETCS L2");
        return new RBLSBrakes(etcsBrakesModel, trainset.getLength());
    }

    /**
     * ETCS-style braking distance model (P, W, SBI and EBI curves) based on the braked weight percentage.
     */
    public static class RBLSBrakes implements BrakedWeightPercentageBasedBrakes {
        // TODO TBC if the following needs to be configurable
        private static final double H = 1.0;
        private static final double Dt = 1.2; // TODO has a reference to a different model
        private static final double Av = 3.5;
        private static final double Bv = 0.0;
        private static final double Cv = 0.15;
        private static final double Am = 13.5;
        private static final double Bm = 0.0;
        private static final double Cm = 0.04;
        private static final double Ki1 = 0.9;
        private static final double Ki2 = 1.0;
        private static final double Ki3 = 1.1;
        private static final double I1 = 0.0;
        private static final double I2 = -0.021;
        private static final double G = 9.81; // m/s²
        private static final double cr = 0.05;
        /**
         * About 47.22 m/s; speeds above it raise the correction factor kc in dp.
         */
        private static final double Vc = 170 * 1000 / 3600d; // km/h converted to m/s
        private static final double nc = 0.008;
        private static final double kr = 0.7;
        private static final double A = 0.00685;
        private static final double B = 0.094;
        private static final double C = 0.00756;
        private static final double X = 4.492;
        private static final double Y = 0.443;
        private static final double Tsbi = 1.0;
        private static final double Tw = 1.5;
        private static final double Tp = 1.5;

        private final double bwp;
        private final boolean passengerBrakes;
        private final boolean electropneumaticBrakes;
        private final double trainsetLength;

        /**
         * Private, so instances come only from createBrakes.
         */
        private RBLSBrakes(ETCSBrakesModel copyFrom, double trainsetLength) {
            bwp = copyFrom.bwp;
            passengerBrakes = copyFrom.passengerBrakes;
            electropneumaticBrakes = copyFrom.electropneumaticBrakes;
            this.trainsetLength = trainsetLength;
        }

        @Override
        public double getBWP() {
            return bwp;
        }

        @Override
        public boolean validate(ValidationResults validationResults) {
            return true;
        }

        /**
         * Ignores speed and returns a fixed 0.95 scaled by driver performance, negative like the
         * other brakes models.
         */
        @Override
        public double getDeceleration(double speed, double driverPerformance) {
            /*
            Attention: this should be aligned with the different ETCS braking/supervision curves
             */
            return -0.95 * driverPerformance; // TODO double check this function
        }

        /**
         * Returns the P-curve distance to a full stop, which includes the W, SBI and EBI terms
         * nested beneath it.
         */
        @Override
        public double getEstimatedBrakingDistance(double speed, double driverPerformance, double gradient) {
            // Driver performance used only in getDeceleration, because all the others always consider a deceleration equal to the instant deceleration
            double objectiveSpeed = 0d;
            return getEstimatedBrakingDistanceP(speed, objectiveSpeed, gradient);
        }

        public double getEstimatedBrakingDistanceP(double speed, double objectiveSpeed, double gradient) {
            return Tp * speed + getEstimatedBrakingDistanceW(speed, objectiveSpeed, gradient);
        }

        public double getEstimatedBrakingDistanceW(double speed, double objectiveSpeed, double gradient) {
            return Tw * speed + getEstimatedBrakingDistanceSBI(speed, objectiveSpeed, gradient);
        }

        public double getEstimatedBrakingDistanceSBI(double speed, double objectiveSpeed, double gradient) {
            return (Tsbi + tf()) * vBeta(speed, objectiveSpeed, gradient) + getEstimatedBrakingDistanceEBI(speed, objectiveSpeed, gradient);
        }

        public double getEstimatedBrakingDistanceEBI(double speed, double objectiveSpeed, double gradient) {
            double tf = tf();
            double vBeta = vBeta (speed, objectiveSpeed, gradient);
            double dp = dp(speed, objectiveSpeed);
            double di = di(gradient);
            // Distance run at vBeta during the reaction time, plus the braking distance from vBeta
            // down to the objective speed under brake deceleration plus gradient term.
            return (H + tf) * vBeta + (vBeta * vBeta - objectiveSpeed * objectiveSpeed) / (2d * (dp + di));
        }

        double tf() {
            return Dt * tf1();
        }

        /**
         * Passenger trains with electropneumatic brakes get the fixed Av and skip the length
         * check, other passenger trains get tfv, and all others get the larger of tfv and tfm. For
         * a 400 m trainset, tfv is 3.5 + 0.15 * 16 = 5.9 and tfm is 13.5 + 0.04 * 16 = 14.14, so
         * tf becomes 7.08 or 16.968 after the Dt factor.
         */
        double tf1() {
            if (passengerBrakes) {
                if (electropneumaticBrakes)
                    return Av;
                else
                    return tfv();
            } else {
                return Math.max(tfv(), tfm());
            }
        }

        double tfv() {
            // Throws IllegalStateException when the length is zero or negative.
            Preconditions.checkState(trainsetLength > 0, "Trainset length not set");
            return Av + Bv * trainsetLength / 100d + Cv * trainsetLength * trainsetLength / 10000d;
        }

        double tfm() {
            Preconditions.checkState(trainsetLength > 0, "Trainset length not set");
            return Am + Bm * trainsetLength / 100d + Cm * trainsetLength * trainsetLength / 10000d;
        }

        double vBeta(double speed, double objectiveSpeed, double gradient) {
            // A negative di makes vBeta exceed the starting speed, and the result is never below
            // the objective speed.
            double t = speed - di(gradient) * (tf() + H);
            if (t > objectiveSpeed)
                return t;
            else
                return objectiveSpeed;
        }

        double dp(double speed, double objectiveSpeed) {
            // Divides by speed, so speed 0 gives infinity when objectiveSpeed is nonzero.
            double k0 = objectiveSpeed == 0d ? 1 : 1 - cr * (objectiveSpeed / speed);
            // Adds nc per m/s above Vc, so 50 m/s gives 1 + 0.008 * 2.78, about 1.022.
            double kc = speed <= Vc ? 1 : 1 + nc * (speed - Vc);
            double vL = X * Math.pow(bwp, Y);
            // Full deceleration A * bwp + B holds up to vL and shrinks linearly beyond it. For bwp
            // 100 this is 0.779 with vL about 34.5, so at 30 m/s with objective 0, dp is 0.7 *
            // 0.779, about 0.545.
            double dr = speed <= vL ?
                    A * bwp + B :
                    (A * bwp + B) * (1 - C * (speed - vL));
            return k0 * kc * kr * dr;
        }

        double di(double minimumGradient) {
            // Gradient 10 gives 9.81 * 0.9 * 0.01, about 0.088. Gradient -30 is at or below I2 and
            // gives 9.81 * 1.1 * -0.03, about -0.324. Gradient 0 gives 0.
            double i = minimumGradient / 1000d; // convert from ‰ to absolute value
            if (i > 0)
                return G * Ki1 * i;
            else if (i <= I2)
                return G * Ki3 * i;
            else
                return G * Ki2 * i;
        }
    }
}
