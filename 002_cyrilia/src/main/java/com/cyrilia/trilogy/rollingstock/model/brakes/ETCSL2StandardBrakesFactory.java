/*
 * Builds ETCS Level 2 braking models for a trainset and computes braking distances and
 * decelerations from them. The factory accepts only the ETCS L2 standard braking system, and only
 * on trainsets that have an "ETCS L2" brakes entry. It copies that ETCSBrakesModel into an
 * ETCSL2StandardBrakes, which counts as a passenger train when the trainset is not freight and has
 * passenger brakes. The builder offers the same construction with explicit traction and
 * acceleration parameters. Inside the brakes, getDeceleration and getEstimatedBrakingDistance rest
 * on the permitted and indication distances, which add reaction-time travel to the service brake
 * intervention distance (SBI); the SBI is the larger of a service-brake distance from the capped
 * expected deceleration and an emergency intervention distance from 63% of the uncapped
 * deceleration plus traction and brake build-up travel.
 */
package com.cyrilia.trilogy.rollingstock.model.brakes;

import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.regulations.braking.Brakes;
import com.cyrilia.trilogy.regulations.braking.BrakingSystem;
import com.cyrilia.trilogy.regulations.braking.ETCSL2StandardBrakingSystem;
import com.cyrilia.trilogy.rollingstock.model.Trainset;

import java.util.HashMap;

public class ETCSL2StandardBrakesFactory implements BrakesFactory {
    @Override
    public boolean isSupported(BrakingSystem brakingSystem, Trainset trainset) {
        // Both conditions are needed: the braking system must equal the singleton instance, and
        // the trainset must offer a brakes entry under the "ETCS L2" key, which createBrakes then
        // reads.
        return ETCSL2StandardBrakingSystem.getInstance().equals(brakingSystem) &&
                trainset.isBrakesSupported("ETCS L2");
    }

    @Override
    public Brakes createBrakes(BrakingSystem brakingSystem, Trainset trainset) {
        // The entry stored under "ETCS L2" must be an ETCSBrakesModel, or the cast throws
        // ClassCastException. Passenger-train status is true only for a non-freight trainset whose
        // model has passenger brakes, so brakes made here never reach the
        // passenger-train-with-freight-brakes exceptions below.
        final var etcsBrakesModel = (ETCSBrakesModel) trainset.getBrakes("ETCS L2");
        return new ETCSL2StandardBrakes(etcsBrakesModel,
                trainset.getLength(), !trainset.isFreight() && etcsBrakesModel.isPassengerBrakes());
    }

    //4.2.3 / 6.2 / 4.6 erm
    public static class ETCSL2StandardBrakes implements BrakedWeightPercentageBasedBrakes {
        /**
         * getLambda0 caps the braked weight percentage at this value when brakeCap is true, which
         * is the expected (service) deceleration path; the safe emergency path uses the raw value.
         */
        private static final double MAX_SERVICE_BWP = 135;
        //4.8.4
        private static final double A = 0.0075, B = 0.076, X = 16.85, Y = 0.428;
        //4.11.3
        private static final double SERVICE_BRAKE_COMFORT_LIMIT = 0.65;
        //table 37
        private static final double PASSENGER_TRAINS_CT = 1.2;
        /**
         * These are the a, b, c coefficients for getTbrakeBasicSb, giving a + b·(L/100) +
         * c·(L/100)² seconds; the cmT variants multiply the result by PASSENGER_TRAINS_CT.
         */
        private static final double PASSENGER_TRAINS_SERVICE_A = 3;
        private static final double PASSENGER_TRAINS_SERVICE_B = 1.5;
        private static final double PASSENGER_TRAINS_SERVICE_C = 0.1;
        private static final double PASSENGER_TRAINS_EMERGENCY_A = 2.3;
        private static final double PASSENGER_TRAINS_EMERGENCY_B = 0;
        private static final double PASSENGER_TRAINS_EMERGENCY_C = 0.17;
        //table 38
        private static final double FREIGHT_TRAINS_P_CT = 1.2;
        /**
         * These are the coefficients for freight trains with passenger brakes; set 1 applies up to
         * 900 m of length and set 2 above it.
         */
        private static final double FREIGHT_TRAINS_SERVICE_P_A1 = 3;
        private static final double FREIGHT_TRAINS_SERVICE_P_B1 = 2.77;
        private static final double FREIGHT_TRAINS_SERVICE_P_C1 = 0;
        private static final double FREIGHT_TRAINS_SERVICE_P_A2 = 10.5;
        private static final double FREIGHT_TRAINS_SERVICE_P_B2 = 0.32;
        private static final double FREIGHT_TRAINS_SERVICE_P_C2 = 0.18;
        private static final double FREIGHT_TRAINS_EMERGENCY_P_A1 = 2.3;
        private static final double FREIGHT_TRAINS_EMERGENCY_P_B1 = 0;
        private static final double FREIGHT_TRAINS_EMERGENCY_P_C1 = 0.17;
        private static final double FREIGHT_TRAINS_EMERGENCY_P_A2 = -0.4;
        private static final double FREIGHT_TRAINS_EMERGENCY_P_B2 = 1.6;
        private static final double FREIGHT_TRAINS_EMERGENCY_P_C2 = 0.03;
        //table 39
        private static final double FREIGHT_TRAINS_G_CT = 1.16;
        /**
         * These are the coefficients for freight trains with goods brakes, again split at 900 m
         * between set 1 and set 2.
         */
        private static final double FREIGHT_TRAINS_SERVICE_G_A1 = 3;
        private static final double FREIGHT_TRAINS_SERVICE_G_B1 = 2.77;
        private static final double FREIGHT_TRAINS_SERVICE_G_C1 = 0;
        private static final double FREIGHT_TRAINS_SERVICE_G_A2 = 10.5;
        private static final double FREIGHT_TRAINS_SERVICE_G_B2 = 0.32;
        private static final double FREIGHT_TRAINS_SERVICE_G_C2 = 0.18;
        private static final double FREIGHT_TRAINS_EMERGENCY_G_A1 = 12;
        private static final double FREIGHT_TRAINS_EMERGENCY_G_B1 = 0;
        private static final double FREIGHT_TRAINS_EMERGENCY_G_C1 = 0.05;
        private static final double FREIGHT_TRAINS_EMERGENCY_G_A2 = -0.4;
        private static final double FREIGHT_TRAINS_EMERGENCY_G_B2 = 1.6;
        private static final double FREIGHT_TRAINS_EMERGENCY_G_C2 = 0.03;
        //table 40
        private static final double T_WARNING = 2.0;
        /**
         * Times in seconds: T_DRIVER adds speed × 4 m to the SBI for the permitted distance and is
         * also part of T_indication, while T_WARNING is used in the warning distance and
         * subtracted in getT_traction.
         */
        private static final double T_DRIVER = 4.0;
        private static final double T_41 = 1.0;
        //table 41
        private static final double EOA_SVL_DISTANCE = 0;
        //table 42
        //TODO check brake percentage
        //table 43
        private static final boolean Q_NVSBTSMPERM = false, Q_NVGUIPERM = false, Q_NVINHSMICMPERM = false;
        /**
         * getT_be scales every emergency build-up time by M_NVKTINT, so each one grows by 10%.
         */
        private static final double M_NVKRINT = 0.9, M_NVKVINT = 0.7, M_NVKTINT = 1.1;

        /**
         * The constructors copy these from the ETCSBrakesModel; bwp drives every deceleration, and
         * passengerBrakes selects the build-up time table row.
         */
        private final double bwp;
        private final boolean passengerBrakes;
        private final boolean electropneumaticBrakes;

        private final double trainsetLength;
        /**
         * Together with passengerBrakes this picks the table row; the combination passenger train
         * with goods brakes makes all four build-up time methods throw IllegalArgumentException.
         */
        private final boolean passengerTrain;

        /**
         * These parameters feed getEBI. With the cut-off interface, traction time is
         * tractionCutOffTime minus T_WARNING and t_bs2, floored at 0. aEst1 is multiplied by
         * seconds and 3.6 to give a speed gain in km/h.
         */
        private final boolean tractionCutOffInterface;
        private final boolean serviceBrakeInterface;
        private final double tractionCutOffTime;
        private final double aEst1;

        /**
         * The cache is keyed by speed in 0.1 km/h units and filled lazily by getDeceleration; all
         * inputs to the result are final fields, so a stored value stays valid for the life of the
         * object.
         */
        private final HashMap<Long, Double> cachedDecelerations = new HashMap<>();

        /**
         * The factory uses this constructor; its defaults are the same as the builder's: no
         * cut-off interface, a service brake interface, a 2 s cut-off and aEst1 0.
         */
        private ETCSL2StandardBrakes(ETCSBrakesModel copyFrom, double trainsetLength, boolean passengerTrain) {
            this.bwp = copyFrom.bwp;
            this.passengerBrakes = copyFrom.passengerBrakes;
            this.electropneumaticBrakes = copyFrom.electropneumaticBrakes;
            this.trainsetLength = trainsetLength;
            this.passengerTrain = passengerTrain;
            tractionCutOffInterface = false;
            serviceBrakeInterface = true;
            tractionCutOffTime = 2;
            aEst1 = 0;
        }

        /**
         * The builder uses this constructor, with every traction parameter given explicitly.
         */
        private ETCSL2StandardBrakes(ETCSBrakesModel copyFrom, double trainsetLength, boolean passengerTrain,
                                     boolean tractionCutOffInterface, boolean serviceBrakeInterface, double tractionCutOffTime, double aEst1) {
            this.bwp = copyFrom.bwp;
            this.passengerBrakes = copyFrom.passengerBrakes;
            this.electropneumaticBrakes = copyFrom.electropneumaticBrakes;
            this.trainsetLength = trainsetLength;
            this.passengerTrain = passengerTrain;
            this.tractionCutOffInterface = tractionCutOffInterface;
            this.serviceBrakeInterface = serviceBrakeInterface;
            this.tractionCutOffTime = tractionCutOffTime;
            this.aEst1 = aEst1;
        }

        @Override
        public double getBWP() {
            return bwp;
        }

        /**
         * No checks are made, and the result is true for any state.
         */
        @Override
        public boolean validate(ValidationResults validationResults) {
            return true;
        }

        protected double getTrainsetLength() {
            return trainsetLength;
        }

        //4.8.4.2
        double getLambda0(boolean brakeCap) {
            // brakeCap selects the capped value: bwp 150 gives 135 with the cap and 150 without,
            // while bwp 100 gives 100 either way.
            if (brakeCap) {
                return Math.min(bwp, MAX_SERVICE_BWP);
            } else {
                return bwp;
            }
        }

        /**
         * For lambda 100: 16.85 × 100^0.428 ≈ 16.85 × 7.18 ≈ 121 km/h, which is the top of the
         * speed range where the linear AD0 law applies.
         */
        double getVlim(boolean brakeCap) {
            return X * Math.pow(getLambda0(brakeCap), Y);
        }

        /**
         * This is the linear deceleration in m/s² for the lowest speed range; lambda 100 gives
         * 0.0075 × 100 + 0.076 = 0.826.
         */
        double calculateAD0(boolean brakeCap) {
            return A * getLambda0(brakeCap) + B;
        }

        /**
         * This is a cubic in lambda, evaluated by getADn with the coefficients of each speed band.
         */
        double calculateADn(boolean brakeCap, double a3, double a2, double a1, double a0) {
            final double l = getLambda0(brakeCap);
            return a3 * l * l * l + a2 * l * l + a1 * l + a0;
        }

        /**
         * m 0 is the linear law, and 1 to 5 are the cubic bands used above Vlim; any other m gives
         * NaN.
         */
        double getADn(int m, boolean brakeCap) {
            switch (m) {
                case 0:
                    return calculateAD0(brakeCap);
                case 1:
                    return calculateADn(brakeCap, -6.3e-7, 6.1e-5, 4.72e-3, 6.63e-2);
                case 2:
                    return calculateADn(brakeCap, 2.73e-7, -4.54e-6, 5.14e-3, 1.3e-1);
                case 3:
                    return calculateADn(brakeCap, 5.58e-8, -6.76e-6, 5.81e-3, 4.79e-2);
                case 4:
                    return calculateADn(brakeCap, 3.00e-8, -3.85e-6, 5.52e-3, 4.80e-2);
                case 5:
                    return calculateADn(brakeCap, 3.23e-9, 1.66e-6, 5.06e-3, 5.59e-2);
            }
            return Double.NaN;
        }

        /**
         * speed arrives in m/s and is compared in km/h. At or below Vlim the linear law holds,
         * even if Vlim is above 100 km/h; otherwise the bands split at 100, 120, 150 and 180 km/h.
         * Example: with lambda 100, 130 km/h is above Vlim ≈ 121 and falls in [120, 150), so
         * getADn(3) is used.
         */
        private double getBasicDeceleration(double speed, boolean brakeCap) {
            final double speedKmh = speed * 3.6;
            if (speedKmh <= getVlim(brakeCap)) {
                return calculateAD0(brakeCap);
            } else if (speedKmh < 100) {
                return getADn(1, brakeCap);
            } else if (speedKmh < 120) {
                return getADn(2, brakeCap);
            } else if (speedKmh < 150) {
                return getADn(3, brakeCap);
            } else if (speedKmh < 180) {
                return getADn(4, brakeCap);
            } else {
                return getADn(5, brakeCap);
            }
        }

        //table 37, verbindet?
        double getT_brake_service_cm0() {
            // This is the service build-up time for a zero target speed. Passenger trains use one
            // polynomial, and freight with passenger brakes switches coefficients at 900 m.
            // Example, a 200 m passenger train: 3 + 1.5 × 2 + 0.1 × 4 = 6.4 s.
            if (passengerTrain && passengerBrakes) {
                return getTbrakeBasicSb(PASSENGER_TRAINS_SERVICE_A, PASSENGER_TRAINS_SERVICE_B, PASSENGER_TRAINS_SERVICE_C, trainsetLength);
            }
            if (!passengerTrain) {
                if (passengerBrakes) {
                    if (trainsetLength <= 900) {
                        return getTbrakeBasicSb(FREIGHT_TRAINS_SERVICE_P_A1, FREIGHT_TRAINS_SERVICE_P_B1, FREIGHT_TRAINS_SERVICE_P_C1, trainsetLength);
                    } else {
                        return getTbrakeBasicSb(FREIGHT_TRAINS_SERVICE_P_A2, FREIGHT_TRAINS_SERVICE_P_B2, FREIGHT_TRAINS_SERVICE_P_C2, trainsetLength);
                    }
                } else { //freightTrain = passengerTrain = false
                    // With goods brakes the length is raised to at least 400 m, so a 300 m train
                    // gives 3 + 2.77 × 4 = 14.08 s.
                    double tLength = Math.max(trainsetLength, 400);
                    if (tLength <= 900) {
                        return getTbrakeBasicSb(FREIGHT_TRAINS_SERVICE_G_A1, FREIGHT_TRAINS_SERVICE_G_B1, FREIGHT_TRAINS_SERVICE_G_C1, tLength);
                    } else {
                        return getTbrakeBasicSb(FREIGHT_TRAINS_SERVICE_G_A2, FREIGHT_TRAINS_SERVICE_G_B2, FREIGHT_TRAINS_SERVICE_G_C2, tLength);
                    }
                }
            }
            // This is reached only when passengerTrain is true and passengerBrakes is false.
            throw new IllegalArgumentException("There is a passenger train with freight brakes?");
        }

        //table 37, verbindet?
        double getT_brake_service_cmT() {
            // The selection matches getT_brake_service_cm0, scaled by each table's CT factor: the
            // 200 m passenger example becomes 1.2 × 6.4 = 7.68 s, and goods brakes use 1.16.
            if (passengerTrain && passengerBrakes) {
                return PASSENGER_TRAINS_CT * getTbrakeBasicSb(PASSENGER_TRAINS_SERVICE_A, PASSENGER_TRAINS_SERVICE_B, PASSENGER_TRAINS_SERVICE_C, trainsetLength);
            }
            if (!passengerTrain) {
                if (passengerBrakes) {
                    if (trainsetLength <= 900) {
                        return FREIGHT_TRAINS_P_CT * getTbrakeBasicSb(FREIGHT_TRAINS_SERVICE_P_A1, FREIGHT_TRAINS_SERVICE_P_B1, FREIGHT_TRAINS_SERVICE_P_C1, trainsetLength);
                    } else {
                        return FREIGHT_TRAINS_P_CT * getTbrakeBasicSb(FREIGHT_TRAINS_SERVICE_P_A2, FREIGHT_TRAINS_SERVICE_P_B2, FREIGHT_TRAINS_SERVICE_P_C2, trainsetLength);
                    }
                } else { //freightTrain = passengerTrain = false
                    double tLength = Math.max(trainsetLength, 400);
                    if (tLength <= 900) {
                        return FREIGHT_TRAINS_G_CT * getTbrakeBasicSb(FREIGHT_TRAINS_SERVICE_G_A1, FREIGHT_TRAINS_SERVICE_G_B1, FREIGHT_TRAINS_SERVICE_G_C1, tLength);
                    } else {
                        return FREIGHT_TRAINS_G_CT * getTbrakeBasicSb(FREIGHT_TRAINS_SERVICE_G_A2, FREIGHT_TRAINS_SERVICE_G_B2, FREIGHT_TRAINS_SERVICE_G_C2, tLength);
                    }
                }
            }
            throw new IllegalArgumentException("There is a passenger train with freight brakes?");
        }

        //table 37, verbindet?
        double getT_brake_emergency_cm0() {
            // This is the emergency build-up time for a zero target. Here the 400 m minimum
            // applies to passenger-braked trains, both passenger and freight, and not to goods
            // brakes. Example, a 200 m passenger train treated as 400 m: 2.3 + 0 + 0.17 × 16 =
            // 5.02 s.
            if (passengerTrain && passengerBrakes) {
                double tLength = Math.max(trainsetLength, 400);
                return getTbrakeBasicSb(PASSENGER_TRAINS_EMERGENCY_A, PASSENGER_TRAINS_EMERGENCY_B, PASSENGER_TRAINS_EMERGENCY_C, tLength);
            }
            if (!passengerTrain) {
                if (passengerBrakes) {
                    double tLength = Math.max(trainsetLength, 400);
                    if (tLength <= 900) {
                        return getTbrakeBasicSb(FREIGHT_TRAINS_EMERGENCY_P_A1, FREIGHT_TRAINS_EMERGENCY_P_B1, FREIGHT_TRAINS_EMERGENCY_P_C1, tLength);
                    } else {
                        return getTbrakeBasicSb(FREIGHT_TRAINS_EMERGENCY_P_A2, FREIGHT_TRAINS_EMERGENCY_P_B2, FREIGHT_TRAINS_EMERGENCY_P_C2, tLength);
                    }
                } else { //freightTrain = passengerTrain = false
                    // Goods brakes use the raw length; up to 900 m the time is 12 + 0.05 ×
                    // (L/100)², so 600 m gives 13.8 s.
                    if (trainsetLength <= 900) {
                        return getTbrakeBasicSb(FREIGHT_TRAINS_EMERGENCY_G_A1, FREIGHT_TRAINS_EMERGENCY_G_B1, FREIGHT_TRAINS_EMERGENCY_G_C1, trainsetLength);
                    } else {
                        return getTbrakeBasicSb(FREIGHT_TRAINS_EMERGENCY_G_A2, FREIGHT_TRAINS_EMERGENCY_G_B2, FREIGHT_TRAINS_EMERGENCY_G_C2, trainsetLength);
                    }
                }
            }
            throw new IllegalArgumentException("There is a passenger train with freight brakes?");
        }

        //table 37, verbindet?
        double getT_brake_emergency_cmT() {
            // This is the emergency counterpart of getT_brake_service_cmT: the same rows and
            // length clamps as getT_brake_emergency_cm0, multiplied by 1.2 or 1.16.
            if (passengerTrain && passengerBrakes) {
                double tLength = Math.max(trainsetLength, 400);
                return PASSENGER_TRAINS_CT * getTbrakeBasicSb(PASSENGER_TRAINS_EMERGENCY_A, PASSENGER_TRAINS_EMERGENCY_B, PASSENGER_TRAINS_EMERGENCY_C, tLength);
            }
            if (!passengerTrain) {
                if (passengerBrakes) {
                    double tLength = Math.max(trainsetLength, 400);
                    if (tLength <= 900) {
                        return FREIGHT_TRAINS_P_CT * getTbrakeBasicSb(FREIGHT_TRAINS_EMERGENCY_P_A1, FREIGHT_TRAINS_EMERGENCY_P_B1, FREIGHT_TRAINS_EMERGENCY_P_C1, tLength);
                    } else {
                        return FREIGHT_TRAINS_P_CT * getTbrakeBasicSb(FREIGHT_TRAINS_EMERGENCY_P_A2, FREIGHT_TRAINS_EMERGENCY_P_B2, FREIGHT_TRAINS_EMERGENCY_P_C2, tLength);
                    }
                } else { //freightTrain = passengerTrain = false
                    if (trainsetLength <= 900) {
                        return FREIGHT_TRAINS_G_CT * getTbrakeBasicSb(FREIGHT_TRAINS_EMERGENCY_G_A1, FREIGHT_TRAINS_EMERGENCY_G_B1, FREIGHT_TRAINS_EMERGENCY_G_C1, trainsetLength);
                    } else {
                        return FREIGHT_TRAINS_G_CT * getTbrakeBasicSb(FREIGHT_TRAINS_EMERGENCY_G_A2, FREIGHT_TRAINS_EMERGENCY_G_B2, FREIGHT_TRAINS_EMERGENCY_G_C2, trainsetLength);
                    }
                }
            }
            throw new IllegalArgumentException("There is a passenger train with freight brakes?");
        }

        //(20) 4.7.6.1
        double getTbrakeBasicSb(double a, double b, double c, double length) {
            // The length in metres is scaled to hundreds, giving a + b·(L/100) + c·(L/100)²; every
            // build-up time method computes its time through this method.
            return a + b * length / 100 + c * length * length / (100 * 100);
        }

        //table 9
        double getV41SpeedInacc(double speed) {
            // Input is in km/h, since getV_delta0 passes speed × 3.6. The result is 2 km/h up to
            // 30 km/h, 12 from 500 km/h and linear in between; for example, 265 km/h gives 2 + 10
            // × 235 / 470 = 7.
            if (speed <= 30) {
                return 2;
            } else if (speed >= 500) {
                return 12;
            } else {
                return 2 + 10 * (speed - 30) / (500 - 30);
            }
        }

        @Override
        public double getDeceleration(double speed, double driverPerformance) {
            // Speed is quantised to 0.1 km/h, and that value is both the cache key and the speed
            // actually used: 27.78 and 27.79 m/s both map to key 1000, which is 27.777… m/s.
            long intSpeed = Math.round(speed * 36);
            if (cachedDecelerations.containsKey(intSpeed)) {
                return cachedDecelerations.get(intSpeed);
            }
            speed = intSpeed / 36.0;
            final double brakingDistance1 = getPermittedDistance_prePerturbation(speed, 0);
            // Above 0.1 km/h the deceleration is the slope of the permitted-distance curve between
            // v and v − 0.36 m/s, namely (v² − (v − 0.36)²) / (2·Δd). It is at least 0.1 and is
            // returned as a negative value.
            if (intSpeed > 1) {
                final double brakingDistance2 = getPermittedDistance_prePerturbation(speed - 0.01 * 36, 0);
                final double ret = -Math.max(0.1, (speed * speed - (speed - 0.01 * 36) * (speed - 0.01 * 36)) / (2 * (brakingDistance1 - brakingDistance2)));
                cachedDecelerations.put(intSpeed, ret);
                return ret;
            }
            // At 0 or 0.1 km/h the method falls back to v²/(2d) over the whole distance, or
            // returns −0.1 when that distance is not positive.
            final double ret = brakingDistance1 > 0 ? -Math.max(0.1, speed * speed / (2 * brakingDistance1)) : -0.1;
            cachedDecelerations.put(intSpeed, ret);
            return ret;
        }

        @Override
        public double getEstimatedBrakingDistance(double speed, double driverPerformance, double gradient) {
            // With a target speed of 0, the longer indication distance is weighted 80% and the
            // permitted distance 20%, so the estimate lies between the two.
            return getIndicationDistance_prePerturbation(speed, 0) * 0.8 + getPermittedDistance_prePerturbation(speed, 0) * 0.2;
        }

        //formula 4.6.8
        double getWarningDistance_prePerturbation(double speed, double targetSpeed) {
            return getSBI_prePerturbation(speed, targetSpeed) + speed * T_WARNING;
        }

        //formula 4.7.7
        double getPermittedDistance_prePerturbation(double speed, double targetSpeed) {
            // At 20 m/s the permitted distance is the SBI plus 80 m.
            return getSBI_prePerturbation(speed, targetSpeed) + speed * T_DRIVER;
        }

        /**
         * This sums the term (v² − (v − 0.36)²)/1.3 for each 0.36 m/s step, from speed − 0.36 down
         * to targetSpeed; it gives 0 when speed − 0.36 is already below targetSpeed.
         */
        double getGUI_EOA(double speed, double targetSpeed) {
            double d = 0;
            for (double newSpeed = (speed - 0.01 * 36); newSpeed >= targetSpeed; newSpeed -= 0.01 * 36) {
                d += (newSpeed * newSpeed - (newSpeed - 0.01 * 36) * (newSpeed - 0.01 * 36)) / 1.3;
            }
            return d;
        }

        //formula 4.6.7
        double getIndicationDistance_prePerturbation(double speed, double targetSpeed) {
            return getPermittedDistance_prePerturbation(speed, targetSpeed) + speed * getT_indication(targetSpeed);
        }

        //formula 4.6.4
        double getT_indication(double targetSpeed) {
            // Example: a T_bs of 6.4 s gives max(5.12, 5) + 4 = 9.12 s; any T_bs below 6.25 s hits
            // the 5 s floor.
            return Math.max(0.8 * getT_bs(targetSpeed), 5) + T_DRIVER;
        }

        //table 36
        double getT_bs(double targetSpeed) {
            // A positive target selects the scaled cmT times, and a zero or negative target
            // selects the cm0 times.
            if (targetSpeed > 0) {
                return getT_brake_service_cmT();
            } else {
                return getT_brake_service_cm0();
            }
        }

        //table 36
        double getT_be(double targetSpeed) {
            // Example: a 5.02 s emergency build-up becomes 5.522 s after scaling.
            if (targetSpeed > 0) {
                //TODO decelerations
                return getT_brake_emergency_cmT() * M_NVKTINT;
            } else {
                //TODO decelerations
                return getT_brake_emergency_cm0() * M_NVKTINT;
            }
        }

        //formula 4.7.6
        double getSBI_prePerturbation(double speed, double targetSpeed) {
            // The larger of the service-brake-based SBI1 and the emergency-based SBI2 governs.
            return Math.max(getSBI1(speed, targetSpeed), getSBI2_prePerturbation(speed, targetSpeed));
        }

        //formula 4.10.7
        double getSBI1(double speed, double targetSpeed) {
            // SBD plus travel during t_bs1, which gett_bs12 returns as 0.
            return getSBD(speed, targetSpeed) + speed * gett_bs1(targetSpeed);
        }

        //formula 4.7.6.8
        double getSBI2_prePerturbation(double speed, double targetSpeed) {
            return getEBI(speed, targetSpeed) + speed * gett_bs2(targetSpeed) / 3.6;
        }

        //formula 4.11.4.2
        double getEBI_for_release_speed(double speed, double targetSpeed) {
            // This works like getEBI, except that the speed inaccuracy from getV41SpeedInacc, in
            // km/h, is added to the speed before v_bec and d_bec are formed.
            final double v_delta0 = getV_delta0(speed * 3.6); //(21)
            final double t_traction = getT_traction(targetSpeed);
            final double t_berem = getT_berem(targetSpeed);
            final double v_delta1 = aEst1 * t_traction * 3.6; //(24)
            final double a_est2 = Math.min(aEst1, 0.4);
            final double v_delta2 = a_est2 * t_berem * 3.6; //(25)
            final double v_bec = Math.max(speed * 3.6 + v_delta0 + v_delta1, targetSpeed * 3.6) + v_delta2; //(23)
            //Esta formula parece falsa, porque realmente debería ser v_bec = tal formula de abajo.
            final double d_bec = Math.max(speed * 3.6 + v_delta0 + v_delta1 * 0.5, targetSpeed * 3.6) * t_traction / 3.6 + (Math.max(speed * 3.6 + v_delta0 + v_delta1, targetSpeed * 3.6) + 0.5 * v_delta2) * t_berem / 3.6; //(22)
            return getEBD(v_bec / 3.6, targetSpeed) + d_bec;
        }

        //formula 4.7.6.3
        double getEBI(double speed, double targetSpeed) {
            // Speeds are worked in km/h and converted back with /3.6. d_bec is the travel during
            // traction time and the remaining build-up time, and getEBD integrates from v_bec.
            // With aEst1 0 both deltas vanish: at 20 m/s, no cut-off interface (t_traction 2 s)
            // and a passenger train up to 400 m (T_be 5.522 s), d_bec = 40 + 70.44 = 110.44 m.
            final double v_delta0 = 0;
            final double t_traction = getT_traction(targetSpeed);
            final double t_berem = getT_berem(targetSpeed);
            final double v_delta1 = aEst1 * t_traction * 3.6;
            final double a_est2 = Math.min(aEst1, 0.4);
            final double v_delta2 = a_est2 * t_berem * 3.6; //(25)
            final double v_bec = Math.max(speed * 3.6 + v_delta0 + v_delta1, targetSpeed * 3.6) + v_delta2; //(23) TODO: esto está mal, porque es un v_bec mal evaluado (para las curvas de permitted en trainset growth)
            //Esta formula parece falsa, porque realmente debería ser v_bec = tal formula de abajo.
            final double d_bec = Math.max(speed * 3.6 + v_delta0 + v_delta1 * 0.5, targetSpeed * 3.6) * t_traction / 3.6 + (Math.max(speed * 3.6 + v_delta0 + v_delta1, targetSpeed * 3.6) + 0.5 * v_delta2) * t_berem / 3.6; //(22)
            return getEBD(v_bec / 3.6, targetSpeed) + d_bec;
        }

        private double shiftedStartcurve(double sbI1, double sbI2_prePerturbation, double gui1, double gui2, double vest, double startcurve) {
            return startcurve;
        }

        double getV_delta0(double speed) {
            return getV41SpeedInacc(speed);
        }

        //table 40
        double gett_bs12(double targetSpeed) {
            //TODO tener en cuenta train-bus ISI
            return 0;
        }

        double gett_bs1(double targetSpeed) {
            return gett_bs12(targetSpeed);
        }

        double gett_bs2(double targetSpeed) {
            return gett_bs12(targetSpeed);
        }

        double getT_traction(double targetSpeed) {
            // With the interface and the defaults (2 s cut-off, T_WARNING 2 s, t_bs2 0) the result
            // is max(0, 0) = 0; without the interface the full tractionCutOffTime is used.
            if (tractionCutOffInterface) {
                //does not consider the traction cut off latency
                return Math.max(tractionCutOffTime - T_WARNING - gett_bs2(targetSpeed), 0);
            } else {
                return tractionCutOffTime; //omitted latency
            }
        }

        double getT_berem(double targetSpeed) {
            // This is the build-up time left after traction cut-off, floored at 0.
            return Math.max(getT_be(targetSpeed) - getT_traction(targetSpeed), 0);
        }

        double getEBD(double speed, double targetSpeed) { //TODO absorber a get_SB_EB_D, renombrar
            // The speed is truncated down to the 0.1 km/h grid, then integrated to standstill in
            // 1/36 m/s steps as (v_hi² − v_lo²)/(2·a_safe), with a_safe taken at the upper speed
            // of each step. For example, 1 m/s gives 36 steps.
            double refSpeed = Math.floor(speed * 3.6 * 10) / 36;
            double acc = 0;
            double speedPrec = refSpeed;
            while (true) {
                // steps of 0.1 km/h
                speedPrec -= 0.02777777777777778;
                if (speedPrec < 0) {
                    break;
                }
                final double a_Safe = getA_safe(refSpeed, targetSpeed, false);
                acc += (refSpeed * refSpeed - speedPrec * speedPrec) / (2 * a_Safe);
                refSpeed = speedPrec;
            }
            return acc;
        }

        /**
         * Only the non-gamma path computes a value; gamma true throws
         * UnsupportedOperationException.
         */
        double getA_safe(double speed, double targetSpeed, boolean gamma) {
            if (gamma) {
                //TODO cuando existe un NVCONTACT (p.e. sin freno de rueda)
                throw new UnsupportedOperationException("Not supported yet.");
            } else {
                return getA_safe_lambda(speed, targetSpeed);
            }
        }

        //formula 4.7.6.10
        double getA_safe_lambda(double speed, double targetSpeed) {
            // This uses the uncapped bwp and takes 63%: lambda 100 at low speed gives 0.63 × 0.826
            // ≈ 0.52 m/s².
            final double a_brake_emergency = getBasicDeceleration(speed, false);
            return 0.63 * a_brake_emergency;
        }

        double getA_expected(double speed, double targetSpeed, boolean gamma) {
            if (gamma) {
                //TODO cuando existe un NVCONTACT (p.e. sin freno de rueda)
                throw new UnsupportedOperationException("Not supported yet.");
            } else {
                return getA_expected_lambda(speed, targetSpeed);
            }
        }

        //formula 4.7.6.3
        double getA_expected_lambda(double speed, double targetSpeed) {
            // Unlike getA_safe_lambda, the expected deceleration uses the capped lambda, at most
            // 135.
            return getBasicDeceleration(speed, true);
        }

        //formula 4.10.7
        double getSBD(double speed, double targetSpeed) {
            // For positive speeds the same step integration as getEBD is used, with the expected
            // deceleration in place of the safe one.
            if (speed <= 0) {
                return 0;
            }
            double refSpeed = Math.floor(speed * 3.6 * 10) / 36;
            double acc = 0;
            double speedPrec = refSpeed;
            while (true) {
                // steps of 0.1 km/h
                speedPrec -= 0.02777777777777778;
                if (speedPrec < 0) {
                    break;
                }
                //let's use the refspeed (really important?)
                final double a_Expected = getA_expected(refSpeed, targetSpeed, false);
                acc += (refSpeed * refSpeed - speedPrec * speedPrec) / (2 * a_Expected);
                refSpeed = speedPrec;
            }
            return acc;
        }
    }

    public static ETCSL2StandardBrakesBuilder builder() {
        return new ETCSL2StandardBrakesBuilder();
    }

    /**
     * The builder collects the same inputs as the factory but sets passengerTrain independently of
     * passengerBrakes; trainsetLength and passengerTrain default to 0 and false.
     */
    public static class ETCSL2StandardBrakesBuilder {
        private final ETCSBrakesModel.ETCSBrakesModelBuilder baseBuilder;
        private double trainsetLength;
        private boolean passengerTrain;
        private boolean tractionCutOffInterface;
        private boolean serviceBrakeInterface;
        private double tractionCutOffTime;
        private double aEst1;

        {
            baseBuilder = new ETCSBrakesModel.ETCSBrakesModelBuilder();
            tractionCutOffInterface = false;
            serviceBrakeInterface = true;
            tractionCutOffTime = 2;
            aEst1 = 0;
        }

        /**
         * The brake model fields go to the nested ETCSBrakesModel builder, while the remaining
         * values are held here until build.
         */
        public ETCSL2StandardBrakesBuilder setBWP(double bwp) {
            baseBuilder.setBwp(bwp);
            return this;
        }

        public ETCSL2StandardBrakesBuilder setPassengerBrakes(boolean passengerBrakes) {
            baseBuilder.setPassengerBrakes(passengerBrakes);
            return this;
        }

        public ETCSL2StandardBrakesBuilder setElectropneumaticBrakes(boolean electropneumaticBrakes) {
            baseBuilder.setElectropneumaticBrakes(electropneumaticBrakes);
            return this;
        }

        public ETCSL2StandardBrakesBuilder setTrainsetLength(double trainsetLength) {
            this.trainsetLength = trainsetLength;
            return this;
        }

        public ETCSL2StandardBrakesBuilder setPassengerTrain(boolean passengerTrain) {
            this.passengerTrain = passengerTrain;
            return this;
        }

        public ETCSL2StandardBrakesBuilder setTractionCutOffInterface(boolean tractionCutOffInterface) {
            this.tractionCutOffInterface = tractionCutOffInterface;
            return this;
        }

        public ETCSL2StandardBrakesBuilder setServiceBrakeInterface(boolean serviceBrakeInterface) {
            this.serviceBrakeInterface = serviceBrakeInterface;
            return this;
        }

        public ETCSL2StandardBrakesBuilder setTractionCutOffTime(double tractionCutOffTime) {
            this.tractionCutOffTime = tractionCutOffTime;
            return this;
        }

        public ETCSL2StandardBrakesBuilder setAEst1(double aEst1) {
            this.aEst1 = aEst1;
            return this;
        }

        public ETCSL2StandardBrakes build() {
            // The base model is built first, and the new brakes object copies its bwp and brake
            // flags.
            final ETCSBrakesModel baseModel = baseBuilder.build();
            return new ETCSL2StandardBrakes(baseModel, trainsetLength, passengerTrain,
                    tractionCutOffInterface, serviceBrakeInterface, tractionCutOffTime, aEst1);
        }
    }
}
