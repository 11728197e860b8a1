/*
 * Builds a braking model from a trainset's "ETCS L2" brakes data when the requested braking system
 * equals ETCSL2SimplifiedBrakingSystem.getInstance(), and derives deceleration and stopping
 * distances from closed-form formulas. isSupported is the gate for createBrakes, which copies the
 * braked weight percentage, passenger and electropneumatic flags and trainset length into a nested
 * object with final fields. Distances are layered: P adds a term and calls W, W adds one and calls
 * SBI, SBI adds one and calls EBI. All layers share the helpers tf, vBeta, dp and di, which depend
 * only on the copied fields and their arguments.
 */
package com.cyrilia.trilogy.rollingstock.model.brakes;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.regulations.braking.Brakes;
import com.cyrilia.trilogy.regulations.braking.BrakingSystem;
import com.cyrilia.trilogy.regulations.braking.ETCSL2SimplifiedBrakingSystem;
import com.cyrilia.trilogy.rollingstock.model.Trainset;

public class ETCSL2SimplifiedBrakesFactory implements BrakesFactory {

    @Override
    public boolean isSupported(BrakingSystem brakingSystem, Trainset trainset) {
        // createBrakes relies on this check: it casts the "ETCS L2" entry unchecked, so a
        // different entry type throws ClassCastException.
        return ETCSL2SimplifiedBrakingSystem.getInstance().equals(brakingSystem) && trainset.isBrakesSupported("ETCS L2");
    }

    @Override
    public Brakes createBrakes(BrakingSystem brakingSystem, Trainset trainset) {
        ETCSBrakesModel etcsBrakesModel = (ETCSBrakesModel) trainset.getBrakes("ETCS L2");
        // A non-positive length passes here and only fails once tfv or tfm runs its length check
        // and throws IllegalStateException.
        return new ETCSL2SimplifiedBrakes(etcsBrakesModel, trainset.getLength());
    }

    public static class ETCSL2SimplifiedBrakes implements BrakedWeightPercentageBasedBrakes {

        private static final double H = 1.0;   // 1s
        private static final double Dt = 1.2;
        // Formulas constants
        private static final double Av = 3.5;
        private static final double Bv = 0.0;
        private static final double Cv = 0.15;
        private static final double Am = 13.5;
        private static final double Bm = 0.0;
        private static final double Cm = 0.04;
        // Gradient coefficients constants
        private static final double Ki1 = 0.9;
        private static final double Ki2 = 1.0;
        private static final double Ki3 = 1.1;
        private static final double I1 = 0.0;
        private static final double I2 = -0.021;
        private static final double G = (9.81);
        // Emergency braking coefficients constants
        private static final double cr = (0.05); // 5%
        /**
         * 170 km/h in m/s, about 47.22; dp applies the kc increase only to speeds above it.
         */
        private static final double Vc = ((170.0 * 1000.0) / (60.0 * 60.0));
        private static final double nc = (0.008); // 0.8%
        private static final double kr = (0.7); // 70%
        // vr formulas constants and factors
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

        private ETCSL2SimplifiedBrakes(ETCSBrakesModel copyFrom, double trainsetLength) {
            this.bwp = copyFrom.bwp;
            this.passengerBrakes = copyFrom.passengerBrakes;
            this.electropneumaticBrakes = copyFrom.electropneumaticBrakes;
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

        @Override
        public double getDeceleration(double speed, double performance) {
            // Objective 0 keeps k0 at 1; bwp 100 and speed 30 give dp ≈ 0.545, so the result is
            // about -0.545 × performance.
            return -dp(speed, 0D) * performance;
        }

        @Override
        public double getEstimatedBrakingDistance(double speed, double driverPerformance, double gradient) {
            // With objective 0, vBeta is clamped at 0 and the EBI braking term reduces to vBeta² /
            // (2(dp + di)).
            double objectiveSpeed = 0.0;
            return getEstimatedBrakingDistanceP(speed, objectiveSpeed, gradient);
        }

        public double getEstimatedBrakingDistanceP(double speed, double objectiveSpeed, double gradient) {
            // Adds speed × 1.5 above the W distance; at speed 30 that is 45.
            return (speed * Tp) + getEstimatedBrakingDistanceW(speed, objectiveSpeed, gradient);
        }

        public double getEstimatedBrakingDistanceW(double speed, double objectiveSpeed, double gradient) {
            return (speed * Tw) + getEstimatedBrakingDistanceSBI(speed, objectiveSpeed, gradient);
        }

        public double getEstimatedBrakingDistanceSBI(double speed, double objectiveSpeed, double gradient) {
            // This (1 + tf) × vBeta product is added again inside EBI, so the total counts it
            // twice.
            return ( 1 + tf() ) * vBeta(speed, objectiveSpeed, gradient) + getEstimatedBrakingDistanceEBI(speed, objectiveSpeed, gradient);
        }

        public double getEstimatedBrakingDistanceEBI(double speed, double objectiveSpeed, double gradient) {
            double tf = tf();
            // vBeta here uses the caller's objectiveSpeed, as the SBI layer does.
            double vBeta = vBeta(speed, objectiveSpeed, gradient);
            double dp = dp(speed, objectiveSpeed);
            double di = di(gradient);
            // If dp + di is zero or negative, as a steep downhill di can cause, the quotient
            // becomes infinite or negative.
            return (1 + tf) * vBeta + ((vBeta * vBeta) - (objectiveSpeed * objectiveSpeed)) / (2 * (dp + di));
        }


        // ---------------------------
        // Parameters
        // ---------------------------
        double tf() {
            // Non-passenger brakes at length 200: tfv 4.1 and tfm 13.66, max 13.66, scaled by 1.2
            // to 16.392.
            return  Dt * tf1();
        }
        double tf1() {
            // Electropneumatic passenger brakes return the constant 3.5 and never reach the length
            // precondition.
            if (passengerBrakes) {
                if (electropneumaticBrakes) {
                    return Av;
                } else {
                    return tfv();
                }
            } else {
                return Math.max(tfv(), tfm());
            }
        }
        double tfv() {
            Preconditions.checkState(trainsetLength > 0, "Trainset length not set");
            return Av + Bv * trainsetLength/100.0 + Cv * trainsetLength * trainsetLength/10000.0;
        }
        double tfm() {
            Preconditions.checkState(trainsetLength > 0, "Trainset length not set");
            return Am + Bm * trainsetLength/100.0 + Cm * trainsetLength * trainsetLength/10000.0;
        }
        double vBeta(double speed, double objectiveSpeed, double gradient) {
            // The reduction covers tf + H; a result at or below objectiveSpeed is replaced by
            // objectiveSpeed.
            double t = speed - ( di(gradient) * ( tf() + H ) );
            if (t > objectiveSpeed) {
                return t;
            } else {
                return objectiveSpeed;
            }
        }

        double dp(double speed, double objectiveSpeed) {
            // speed 0 with a non-zero objective speed gives infinity here.
            double diff = (objectiveSpeed == 0) ? 0 : objectiveSpeed/speed;
            double k0 = 1 - cr*(diff);
            // Past Vc the factor rises 0.008 per unit of excess speed; speed 57.22 gives 1.08.
            double kc = (speed <= Vc) ? 1 : (1 + nc*(speed - Vc));
            // vr
            double vL = X * Math.pow( bwp , Y);
            // Beyond vL the base rate A × bwp + B shrinks by 0.00756 per unit of excess speed,
            // hitting zero about 132 units past vL.
            double dr = (speed <= vL) ?
                    (A * bwp + B) :
                    (A * bwp + B) * ( 1 - C * (speed - vL) );
            return k0 * kc * kr * dr;
        }

        double di(double minimumGradient) {
            // Gradient -25 maps to -0.025, at or below -0.021, so gi ≈ 1.1 × 9.81 × -0.025 ≈
            // -0.270; gradient -10 stays in the middle band, giving -0.0981.
            double i0 = minimumGradient / 1000.0;
            double gi;
            if (i0 > 0.0) {
                gi = Ki1 * G * i0;
            } else if (i0 <= I2) {
                gi = Ki3 * G * i0;
            } else {
                gi = Ki2 * G * i0;
            }
            return gi;
        }
    }
}
