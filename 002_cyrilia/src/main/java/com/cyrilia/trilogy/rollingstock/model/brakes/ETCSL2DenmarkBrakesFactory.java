/*
 * Models ETCS Level 2 braking for a trainset: the factory accepts a braking system equal to the
 * ETCSL2DenmarkBrakingSystem singleton and builds ETCSL2DenmarkBrakes from the trainset's "ETCS
 * L2" brakes model, and a builder can set every parameter directly. The brakes object is
 * immutable. It turns the braked weight percentage into a speed-banded deceleration, then adds up
 * stopping distances in 0.1 km/h slices. getEstimatedBrakingDistance chains indication, permitted,
 * service brake intervention and emergency brake intervention distances. Each of these adds a
 * speed-times-time term to a recursive braking distance.
 */
package com.cyrilia.trilogy.rollingstock.model.brakes;

import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.regulations.braking.Brakes;
import com.cyrilia.trilogy.regulations.braking.BrakingSystem;
import com.cyrilia.trilogy.regulations.braking.ETCSL2DenmarkBrakingSystem;
import com.cyrilia.trilogy.rollingstock.model.Trainset;

/**
 * createBrakes casts the stored model without checking it, so callers are expected to get true
 * from isSupported first.
 */
public class ETCSL2DenmarkBrakesFactory implements BrakesFactory {

    @Override
    public boolean isSupported(BrakingSystem brakingSystem, Trainset trainset) {
        // Both conditions must hold: the system must equal the singleton instance, and the
        // trainset must report support for the same "ETCS L2" key that createBrakes reads.
        return ETCSL2DenmarkBrakingSystem.getInstance().equals(brakingSystem) && trainset.isBrakesSupported("ETCS L2");
    }

    @Override
    public Brakes createBrakes(BrakingSystem brakingSystem, Trainset trainset) {
        // The cast throws ClassCastException if the model stored under "ETCS L2" is of another
        // type.
        ETCSBrakesModel etcsBrakesModel = (ETCSBrakesModel) trainset.getBrakes("ETCS L2");
        // passengerTrain is true only for a non-freight trainset whose model has passenger brakes,
        // so a non-freight trainset with other brakes is handled as a freight train with G brakes.
        // This keeps the IllegalArgumentException branches of the brake-time methods out of reach
        // from this path. The short constructor fills in the interface and timing defaults.
        return new ETCSL2DenmarkBrakes(etcsBrakesModel, trainset.getLength(), !trainset.isFreight() && etcsBrakesModel.isPassengerBrakes());
    }

    /**
     * Holds its inputs as final fields and derives every time, deceleration and distance from them
     * on each call, with no caching.
     */
    public static class ETCSL2DenmarkBrakes implements BrakedWeightPercentageBasedBrakes {

        /**
         * Upper limit on lambda0, applied only when brakeCap is true, which is the
         * expected-deceleration path.
         */
        private static final double MAX_SERVICE_BWP = 135.0;

        /**
         * A and B give the linear deceleration A * lambda0 + B used at low speed; X and Y give the
         * speed limit X * lambda0^Y (km/h) below which that linear value applies.
         */
        private static final double A = 0.0075;
        private static final double B = 0.076;
        private static final double X = 16.85;
        private static final double Y = 0.428;

        /**
         * Multiplier applied to passenger brake build-up times in the cmT variants, which are used
         * when the target speed is above zero.
         */
        private static final double PASSENGER_TRAINS_CT = 1.2;
        /**
         * Coefficients a, b, c for getTbrakeBasicSb: a + b*(L/100) + c*(L/100)^2.
         */
        private static final double PASSENGER_TRAINS_SERVICE_A = 3.0;
        private static final double PASSENGER_TRAINS_SERVICE_B = 1.5;
        private static final double PASSENGER_TRAINS_SERVICE_C = 0.10;
        private static final double PASSENGER_TRAINS_EMERGENCY_A = 2.3;
        private static final double PASSENGER_TRAINS_EMERGENCY_B = 0.0;
        private static final double PASSENGER_TRAINS_EMERGENCY_C = 0.17;

        /**
         * P-brake freight sets: the suffix 1 set is used for lengths up to 900, and the suffix 2
         * set above that.
         */
        private static final double FREIGHT_TRAINS_P_CT = 1.2;
        private static final double FREIGHT_TRAINS_SERVICE_P_A1 = 3.0;
        private static final double FREIGHT_TRAINS_SERVICE_P_B1 = 2.77;
        private static final double FREIGHT_TRAINS_SERVICE_P_C1 = 0.0;
        private static final double FREIGHT_TRAINS_SERVICE_P_A2 = 10.5;
        private static final double FREIGHT_TRAINS_SERVICE_P_B2 = 0.32;
        private static final double FREIGHT_TRAINS_SERVICE_P_C2 = 0.18;

        private static final double FREIGHT_TRAINS_EMERGENCY_P_A1 = 2.3;
        private static final double FREIGHT_TRAINS_EMERGENCY_P_B1 = 0.0;
        private static final double FREIGHT_TRAINS_EMERGENCY_P_C1 = 0.17;
        private static final double FREIGHT_TRAINS_EMERGENCY_P_A2 = -0.4;
        private static final double FREIGHT_TRAINS_EMERGENCY_P_B2 = 1.6;
        private static final double FREIGHT_TRAINS_EMERGENCY_P_C2 = 0.03;

        /**
         * The G-brake set has its own cmT multiplier (1.16) and is used when passengerBrakes is
         * false.
         */
        private static final double FREIGHT_TRAINS_G_CT = 1.16;
        private static final double FREIGHT_TRAINS_SERVICE_G_A1 = 3.0;
        private static final double FREIGHT_TRAINS_SERVICE_G_B1 = 2.77;
        private static final double FREIGHT_TRAINS_SERVICE_G_C1 = 0.0;
        private static final double FREIGHT_TRAINS_SERVICE_G_A2 = 10.5;
        private static final double FREIGHT_TRAINS_SERVICE_G_B2 = 0.32;
        private static final double FREIGHT_TRAINS_SERVICE_G_C2 = 0.18;

        /**
         * The G emergency times use the suffix 1 set up to a length of 900 and the suffix 2 set
         * above it, with no lower bound on the length.
         */
        private static final double FREIGHT_TRAINS_EMERGENCY_G_A1 = 12.0;
        private static final double FREIGHT_TRAINS_EMERGENCY_G_B1 = 0.0;
        private static final double FREIGHT_TRAINS_EMERGENCY_G_C1 = 0.05;
        private static final double FREIGHT_TRAINS_EMERGENCY_G_A2 = -0.4;
        private static final double FREIGHT_TRAINS_EMERGENCY_G_B2 = 1.6;
        private static final double FREIGHT_TRAINS_EMERGENCY_G_C2 = 0.03;

        /**
         * T_WARNING is also the default traction cut-off time, and T_WARNING + T_DRIVER (6 s) is
         * added to the service intervention distance to get the permitted distance.
         */
        private static final double T_WARNING = 2.0; //s
        private static final double T_DRIVER = 4.0; //s
        private static final double T_41 = 1.0; //s - TBD s41 delay
        private static final double EOA_SVL_DISTANCE = 0.0; //m - TBD EOA or SvL distance
        /**
         * Because this is false, getA_safe and getA_expected always take the lambda branch; true
         * would make them throw UnsupportedOperationException.
         */
        private static final boolean Q_NVGUIPERM = false; //TBD
        private static final boolean Q_NVSBTSMPERM = false; //TBD
        private static final double M_NVKRINT = 0.9; //Kr,int
        private static final double M_NVKVINT = 0.7; //Kv,int
        /**
         * Scales the emergency brake build-up time in getT_be, for example 5.02 s becomes 5.522 s.
         */
        private static final double M_NVKTINT = 1.1; //Kt,int

        private final double bwp;
        private final boolean passengerBrakes;
        private final boolean electropneumaticBrakes;
        private final double trainsetLength;
        /**
         * When false, all brake-time methods use the freight coefficient sets. When true,
         * passengerBrakes must also be true, otherwise those methods throw
         * IllegalArgumentException.
         */
        private final boolean passengerTrain;
        /**
         * When false, getT_traction returns tractionCutOffTime directly; when true, it subtracts
         * T_WARNING and t_bs2 first.
         */
        private final boolean tractionCutOffInterface;
        private final boolean serviceBrakeInterface;

        private final double tractionCutOffTime;
        /**
         * Acceleration used to estimate speed gained during traction cut-off and brake build-up.
         * With the default 0.0, v_delta1 and v_delta2 are both zero.
         */
        private final double aEst1;

        /**
         * Factory constructor: reads the model's fields directly and applies the same defaults as
         * the builder (no traction cut-off interface, service brake interface on, cut-off time
         * T_WARNING, aEst1 0).
         */
        private ETCSL2DenmarkBrakes(ETCSBrakesModel copyFrom, double trainsetLength, boolean passengerTrain) {
            this.bwp = copyFrom.bwp;
            this.passengerBrakes = copyFrom.passengerBrakes;
            this.electropneumaticBrakes = copyFrom.electropneumaticBrakes;
            this.trainsetLength = trainsetLength;
            this.passengerTrain = passengerTrain; //TODO nationality? call PassengerOrFreight(Nationality)
            this.tractionCutOffInterface = false;
            this.serviceBrakeInterface = true;
            this.tractionCutOffTime = T_WARNING;
            this.aEst1 = 0.0;
        }

        /**
         * Builder constructor: the same field copy as above, with every interface and timing value
         * supplied by the caller.
         */
        private ETCSL2DenmarkBrakes(ETCSBrakesModel copyFrom, double trainsetLength, boolean passengerTrain, boolean tractionCutOffInterface, boolean serviceBrakeInterface, double tractionCutOffTime, double aEst1) {
            this.bwp = copyFrom.bwp;
            this.passengerBrakes = copyFrom.passengerBrakes;
            this.electropneumaticBrakes = copyFrom.electropneumaticBrakes;
            this.trainsetLength = trainsetLength;
            this.passengerTrain = passengerTrain; //TODO nationality? call PassengerOrFreight(Nationality)
            this.tractionCutOffInterface = tractionCutOffInterface;
            this.serviceBrakeInterface = serviceBrakeInterface;
            this.tractionCutOffTime = tractionCutOffTime;
            this.aEst1 = aEst1;
        }

        @Override
        public double getBWP() {
            return bwp;
        }

        @Override
        public boolean validate(ValidationResults validationResults) {
            //TODO Implement BWP range validation
            return true;
        }

        /**
         * With brakeCap, bwp 150 gives 135 and bwp 120 stays 120; without it, bwp is returned
         * unchanged.
         */
        double getLambda0(boolean brakeCap) {
            if (brakeCap) {
                return Math.min(bwp, MAX_SERVICE_BWP);
            }
            return bwp;
        }

        /**
         * Result is in km/h, because getBasicDeceleration compares it with speed * 3.6.
         */
        double getVlim(boolean brakeCap) {
            return X * java.lang.Math.pow(getLambda0(brakeCap), Y);
        }

        /**
         * For example lambda0 = 100 gives 0.0075 * 100 + 0.076 = 0.826.
         */
        double calculateAD0(boolean brakeCap) {
            return  A * getLambda0(brakeCap) + B;
        }

        /**
         * Evaluates the cubic a3*l^3 + a2*l^2 + a1*l + a0 in lambda0, so the brakeCap choice
         * carries through to every band.
         */
        double calculateADn(boolean brakeCap, double a3, double a2, double a1, double a0) {
            double l = getLambda0(brakeCap);
            return a3 * l * l * l + a2 * l * l + a1 * l + a0;
        }

        /**
         * Band 0 is linear and bands 1 to 5 are cubics with fixed coefficients. Any other m
         * returns NaN, which would then propagate through every distance sum.
         */
        double getADn(int m, boolean brakeCap) {
            switch (m) {
                case 0:
                    return calculateAD0(brakeCap);
                case 1:
                    return calculateADn(brakeCap, -0.00000063, 0.000061, 0.00472, 0.0663);
                case 2:
                    return calculateADn(brakeCap, 0.000000273, -0.00000454, 0.00514, 0.13);
                case 3:
                    return calculateADn(brakeCap, 0.0000000558, -0.00000676, 0.00581, 0.0479);
                case 4:
                    return calculateADn(brakeCap, 0.00000003, -0.00000385, 0.00552, 0.048);
                case 5:
                    return calculateADn(brakeCap, 0.00000000323, 0.00000166, 0.00506, 0.0559);
                default:
                    return Double.NaN;
            }
        }

        /**
         * speed is in m/s and is converted to km/h for the bands. Below or at Vlim the linear
         * value wins even above 100 km/h; otherwise the bands are <100, <120, <150, <180 and
         * above. For example 25 m/s = 90 km/h uses band 1 if Vlim is below 90.
         */
        private double getBasicDeceleration(double speed, boolean brakeCap) {
            double speedKmh = speed * 3.6;
            if (speedKmh <= getVlim(brakeCap)) {
                return calculateAD0(brakeCap);
            }
            if (speedKmh < 100) {
                return getADn(1, brakeCap);
            }
            if (speedKmh < 120) {
                return getADn(2, brakeCap);
            }
            if (speedKmh < 150) {
                return getADn(3, brakeCap);
            }
            if (speedKmh < 180) {
                return getADn(4, brakeCap);
            }
            return getADn(5, brakeCap);
        }

        /**
         * Service brake build-up time for a target speed of zero. Passenger trains use the actual
         * length. Freight with G brakes first raises the length to at least 400, for example 300
         * becomes 400, giving 3.0 + 2.77 * 4 = 14.08.
         */
        double getT_brake_service_cm0() {
            double tLength;
            if (passengerTrain && passengerBrakes) {
                //is not necessary to apply the condition of TrainLength >= 400m
                return getTbrakeBasicSb(PASSENGER_TRAINS_SERVICE_A, PASSENGER_TRAINS_SERVICE_B, PASSENGER_TRAINS_SERVICE_C, trainsetLength);
            } else if (!passengerTrain) {
                if (passengerBrakes) {
                    if (trainsetLength <= 900.0) {
                        return getTbrakeBasicSb(FREIGHT_TRAINS_SERVICE_P_A1, FREIGHT_TRAINS_SERVICE_P_B1, FREIGHT_TRAINS_SERVICE_P_C1, trainsetLength);
                    } else {
                        return getTbrakeBasicSb(FREIGHT_TRAINS_SERVICE_P_A2, FREIGHT_TRAINS_SERVICE_P_B2, FREIGHT_TRAINS_SERVICE_P_C2, trainsetLength);
                    }
                } else {
                    tLength = Math.max(trainsetLength, 400.0);
                    if (tLength <= 900.0) {
                        return getTbrakeBasicSb(FREIGHT_TRAINS_SERVICE_P_A1, FREIGHT_TRAINS_SERVICE_P_B1, FREIGHT_TRAINS_SERVICE_P_C1, tLength);
                    } else {
                        return getTbrakeBasicSb(FREIGHT_TRAINS_SERVICE_P_A2, FREIGHT_TRAINS_SERVICE_P_B2, FREIGHT_TRAINS_SERVICE_P_C2, tLength);
                    }
                }
            }
            // Reached only when passengerTrain is true and passengerBrakes is false, a combination
            // the builder can produce.
            throw new IllegalArgumentException("There is a passenger train with freight brakes?");
        }
        /**
         * Same branching as the cm0 variant, multiplied by the CT factor. For example freight with
         * G brakes at length 1000: (10.5 + 0.32 * 10 + 0.18 * 100) * 1.16 = 31.7 * 1.16 = 36.772.
         */
        double getT_brake_service_cmT() {
            double tLength;
            if (passengerTrain && passengerBrakes) {
                //is not necessary to apply the condition of TrainLength >= 400m
                return PASSENGER_TRAINS_CT * getTbrakeBasicSb(PASSENGER_TRAINS_SERVICE_A, PASSENGER_TRAINS_SERVICE_B, PASSENGER_TRAINS_SERVICE_C, trainsetLength);
            } else if (!passengerTrain) {
                if (passengerBrakes) {
                    if (trainsetLength <= 900.0) {
                        return FREIGHT_TRAINS_P_CT * getTbrakeBasicSb(FREIGHT_TRAINS_SERVICE_P_A1, FREIGHT_TRAINS_SERVICE_P_B1, FREIGHT_TRAINS_SERVICE_P_C1, trainsetLength);
                    } else {
                        return FREIGHT_TRAINS_P_CT * getTbrakeBasicSb(FREIGHT_TRAINS_SERVICE_P_A2, FREIGHT_TRAINS_SERVICE_P_B2, FREIGHT_TRAINS_SERVICE_P_C2, trainsetLength);
                    }
                } else {
                    tLength = Math.max(trainsetLength, 400.0);
                    if (tLength <= 900.0) {
                        return FREIGHT_TRAINS_G_CT * getTbrakeBasicSb(FREIGHT_TRAINS_SERVICE_G_A1, FREIGHT_TRAINS_SERVICE_G_B1, FREIGHT_TRAINS_SERVICE_G_C1, tLength);
                    } else {
                        return FREIGHT_TRAINS_G_CT * getTbrakeBasicSb(FREIGHT_TRAINS_SERVICE_G_A2, FREIGHT_TRAINS_SERVICE_G_B2, FREIGHT_TRAINS_SERVICE_G_C2, tLength);
                    }
                }
            }
            throw new IllegalArgumentException("There is a passenger train with freight brakes?");
        }
        /**
         * Emergency build-up time for a target speed of zero. Passenger trains and P-brake freight
         * have their length raised to at least 400, but G-brake freight does not. For example a
         * 200 m passenger train uses 400: 2.3 + 0.17 * 16 = 5.02.
         */
        double getT_brake_emergency_cm0() {
            double tLength;
            if (passengerTrain && passengerBrakes) {
                tLength = Math.max(trainsetLength, 400.0);
                return getTbrakeBasicSb(PASSENGER_TRAINS_EMERGENCY_A, PASSENGER_TRAINS_EMERGENCY_B, PASSENGER_TRAINS_EMERGENCY_C, tLength);
            } else if (!passengerTrain) {
                if (passengerBrakes) {
                    tLength = Math.max(trainsetLength, 400.0);
                    if (tLength <= 900.0) {
                        // P-brake freight up to 900 uses the passenger emergency coefficients.
                        return getTbrakeBasicSb(PASSENGER_TRAINS_EMERGENCY_A, PASSENGER_TRAINS_EMERGENCY_B, PASSENGER_TRAINS_EMERGENCY_C, tLength);
                    } else {
                        return getTbrakeBasicSb(FREIGHT_TRAINS_EMERGENCY_P_A2, FREIGHT_TRAINS_EMERGENCY_P_B2, FREIGHT_TRAINS_EMERGENCY_P_C2, tLength);
                    }
                } else {
                    if (trainsetLength <= 900.0) {
                        return getTbrakeBasicSb(FREIGHT_TRAINS_EMERGENCY_G_A1, FREIGHT_TRAINS_EMERGENCY_G_B1, FREIGHT_TRAINS_EMERGENCY_G_C1, trainsetLength);
                    } else {
                        return getTbrakeBasicSb(FREIGHT_TRAINS_EMERGENCY_G_A2, FREIGHT_TRAINS_EMERGENCY_G_B2, FREIGHT_TRAINS_EMERGENCY_G_C2, trainsetLength);
                    }
                }
            }
            throw new IllegalArgumentException("There is a passenger train with freight brakes?");
        }
        /**
         * Emergency counterpart of getT_brake_service_cmT: the same length handling as
         * getT_brake_emergency_cm0, scaled by 1.2 for passenger or P brakes and by 1.16 for G
         * brakes.
         */
        double getT_brake_emergency_cmT() {
            double tLength;
            if (passengerTrain && passengerBrakes) {
                tLength = Math.max(trainsetLength, 400.0);
                return PASSENGER_TRAINS_CT * getTbrakeBasicSb(PASSENGER_TRAINS_EMERGENCY_A, PASSENGER_TRAINS_EMERGENCY_B, PASSENGER_TRAINS_EMERGENCY_C, tLength);
            } else if (!passengerTrain) {
                if (passengerBrakes) {
                    tLength = Math.max(trainsetLength, 400.0);
                    if (tLength <= 900.0) {
                        return FREIGHT_TRAINS_P_CT * getTbrakeBasicSb(PASSENGER_TRAINS_EMERGENCY_A, PASSENGER_TRAINS_EMERGENCY_B, PASSENGER_TRAINS_EMERGENCY_C, tLength);
                    } else {
                        return FREIGHT_TRAINS_P_CT * getTbrakeBasicSb(FREIGHT_TRAINS_EMERGENCY_P_A2, FREIGHT_TRAINS_EMERGENCY_P_B2, FREIGHT_TRAINS_EMERGENCY_P_C2, tLength);
                    }
                } else {
                    if (trainsetLength <= 900.0) {
                        return FREIGHT_TRAINS_G_CT * getTbrakeBasicSb(FREIGHT_TRAINS_EMERGENCY_G_A1, FREIGHT_TRAINS_EMERGENCY_G_B1, FREIGHT_TRAINS_EMERGENCY_G_C1, trainsetLength);
                    } else {
                        return FREIGHT_TRAINS_G_CT * getTbrakeBasicSb(FREIGHT_TRAINS_EMERGENCY_G_A2, FREIGHT_TRAINS_EMERGENCY_G_B2, FREIGHT_TRAINS_EMERGENCY_G_C2, trainsetLength);
                    }
                }
            }
            throw new IllegalArgumentException("There is a passenger train with freight brakes?");
        }

        /**
         * Length is scaled by 100 before use. For example a = 3, b = 1.5, c = 0.1 and length 200
         * give 3 + 3 + 0.4 = 6.4.
         */
        double getTbrakeBasicSb(double a, double b, double c, double length) {
            return a + b * length / 100.0 + c * length * length / (100.0 * 100.0);
        }

        /**
         * Speed inaccuracy in km/h, fixed at 2 up to 30 km/h and at 12 from 500 km/h, linear in
         * between. For example 265 km/h gives 2 + 10 * 235 / 470 = 7.
         */
        double getS41SpeedInacc(double lineSpeed) {
            if (lineSpeed <= 30) {
                return 2.0;
            } else if (lineSpeed >= 500) {
                return 12.0;
            }
            return 2.0 + 10.0 * (lineSpeed-30.0)/470.0;
        }

        @Override
        public double getDeceleration(double speed, double driverPerformance) {
            return - getA_safe(speed, 0.0, Q_NVGUIPERM);
        }

        @Override
        public double getEstimatedBrakingDistance(double speed, double driverPerformance, double gradient) {
            return getIndicationDistance_prePerturbation(speed, 0.0);
        }

        double getWarningDistance_prePerturbation(double speed, double targetSpeed) {
            // Adds the distance covered during T_WARNING at the current speed to the service brake
            // intervention distance.
            return getSBI_prePerturbation(speed, targetSpeed) + speed * T_WARNING;
        }

        double getPermittedDistance_prePerturbation(double speed, double targetSpeed) {
            // The permitted distance adds 6 s of travel, T_WARNING plus T_DRIVER, to the service
            // intervention distance.
            return getSBI_prePerturbation(speed, targetSpeed) + speed * (T_WARNING + T_DRIVER);
        }

        double getIndicationDistance_prePerturbation(double speed, double targetSpeed) {
            return getPermittedDistance_prePerturbation(speed, targetSpeed) + speed * getT_indication(targetSpeed);
        }

        /**
         * At least 5 s plus T_DRIVER. For example T_bs 10 gives max(8, 5) + 4 = 12, and T_bs 5
         * gives max(4, 5) + 4 = 9.
         */
        double getT_indication(double targetSpeed) {
            return Math.max(0.8 * getT_bs(targetSpeed), 5) + T_DRIVER;
        }

        /**
         * A positive target speed selects the cmT time, which is multiplied by CT; zero or
         * negative selects cm0.
         */
        double getT_bs(double targetSpeed) {
            if (targetSpeed > 0.0) {
                return getT_brake_service_cmT();
            }
            return getT_brake_service_cm0();
        }

        double getT_be(double targetSpeed) {
            if (targetSpeed > 0.0) {
                return getT_brake_emergency_cmT() * M_NVKTINT;
            }
            return getT_brake_emergency_cm0() * M_NVKTINT;
        }

        double getSBI_prePerturbation(double speed, double targetSpeed) {
            // Takes the larger of the service-deceleration curve and the curve derived from
            // emergency braking.
            return Math.max(getSBI1(speed, targetSpeed), getSBI2_prePerturbation(speed, targetSpeed));
        }

        double getSBI1(double speed, double targetSpeed) {
            // gett_bs1 is always 0, so this equals getSBD.
            return getSBD(speed, targetSpeed) + speed * gett_bs1(targetSpeed);
        }

        double getSBI2_prePerturbation(double speed, double targetSpeed) {
            // gett_bs2 is always 0, so the added term vanishes and the result is the emergency
            // intervention distance.
            return getEBI_for_release_speed(speed, targetSpeed) + speed * gett_bs2(targetSpeed) / 3.6;
        }

        /**
         * Works in km/h internally, starting from speed in m/s. v_bec is the highest speed
         * reached, after the speed inaccuracy and the gains during traction time and the remaining
         * brake build-up. d_bec is the distance covered during those two phases. For example 20
         * m/s with defaults gives v_delta0 = 2 + 10 * 42 / 470 ≈ 2.894, so v_bec ≈ 74.894 km/h.
         */
        double getEBI_for_release_speed(double speed, double targetSpeed) {
            double v_delta0 = getV_delta0(speed * 3.6);
            double t_traction = getT_traction(targetSpeed);
            double t_berem = getT_berem(targetSpeed);
            double v_delta1 = aEst1 * t_traction * 3.6;
            // The acceleration used for the brake build-up phase is capped at 0.4.
            double a_est2 = Math.min(aEst1, 0.4);
            double v_delta2 = a_est2 * t_berem * 3.6;
            double v_bec = Math.max((speed * 3.6 + v_delta0 + v_delta1), targetSpeed * 3.6) + v_delta2;
            double d_bec = Math.max(speed * 3.6 + v_delta0 + v_delta1 * 0.5, targetSpeed * 3.6) * t_traction / 3.6 + (Math.max(speed * 3.6 + v_delta0 + v_delta1, targetSpeed * 3.6) + 0.5 * v_delta2) * t_berem / 3.6;
            return getEBD(v_bec / 3.6, targetSpeed) + d_bec;
        }

        /**
         * Variant that takes lineSpeed in km/h and speed in m/s. It builds the emergency, service,
         * permitted and indication distances in turn, and returns the indication distance because
         * shiftedStartcurve passes it through.
         */
        double getEBI(double speed, double lineSpeed, double targetSpeed) {
            double v_delta0 = getV_delta0(lineSpeed);
            double t_traction = getT_traction(targetSpeed);
            double t_berem = getT_berem(targetSpeed);
            double v_delta1 = aEst1 * t_traction * 3.6;
            double a_est2 = Math.min(aEst1, 0.4);
            double v_delta2 = a_est2 * t_berem * 3.6;
            double v_bec = Math.max((lineSpeed + v_delta0 + v_delta1), targetSpeed * 3.6) + v_delta2;
            double d_bec = Math.max(lineSpeed + v_delta0 + v_delta1 * 0.5, targetSpeed * 3.6) * t_traction / 3.6 + (Math.max(lineSpeed + v_delta0 + v_delta1, targetSpeed * 3.6) + 0.5 * v_delta2) * t_berem / 3.6;
            double ebi_perturbation = getEBD(v_bec / 3.6, targetSpeed) + d_bec;
            double sbi2_perturbation = ebi_perturbation + lineSpeed / 3.6 * gett_bs1(targetSpeed);
            double sbi1_perturbation = getSBD(speed, targetSpeed) + lineSpeed / 3.6 * gett_bs2(targetSpeed);
            double p_perturbation = Math.max(sbi1_perturbation, sbi2_perturbation) + lineSpeed * (T_WARNING + T_DRIVER) / 3.6;
            double perturbation = p_perturbation + lineSpeed / 3.6 * getT_indication(targetSpeed);
            perturbation = shiftedStartcurve(getSBI1(lineSpeed / 3.6, targetSpeed), getSBI2_prePerturbation(lineSpeed / 3.6, targetSpeed), 0.0, 0.0, lineSpeed, perturbation);
            return perturbation;
        }

        /**
         * Returns startcurve unchanged; the other arguments do not affect the result.
         */
        private double shiftedStartcurve(double sbI1, double sbI2_prePerturbation, double gui1, double gui2, double vest, double startcurve) {
            //no gradient emulation
            return startcurve;
        }

        /**
         * Expects km/h, as getS41SpeedInacc does.
         */
        double getV_delta0(double speed) {
            return getS41SpeedInacc(speed);
        }

        /**
         * Always 0, so t_bs1 and t_bs2 are zero and add no time to any distance.
         */
        double gett_bs12(double targetSpeed) {
            //no gradient emulation
            return 0.0;
        }

        double gett_bs1(double targetSpeed) {
            return gett_bs12(targetSpeed);
        }

        double gett_bs2(double targetSpeed) {
            return gett_bs12(targetSpeed);
        }

        /**
         * With the interface, a cut-off time of 5 gives max(5 - 2 - 0, 0) = 3, and 1 gives 0.
         * Without it, the cut-off time is used as is, 2 s by default.
         */
        double getT_traction(double targetSpeed) {
            if (tractionCutOffInterface) {
                return Math.max(tractionCutOffTime - T_WARNING - gett_bs2(targetSpeed), 0.0);
            }
            return tractionCutOffTime;
        }

        double getT_berem(double targetSpeed) {
            // Remaining emergency build-up time after traction cut-off, never negative. For
            // example 5.522 - 2 = 3.522.
            return Math.max(getT_be(targetSpeed) - getT_traction(targetSpeed), 0.0);
        }

        double getEBD(double speed, double targetSpeed) {
            // Floors the speed to a whole 0.1 km/h and converts back to m/s. For example 20.03 m/s
            // = 72.108 km/h becomes 721 / 36 ≈ 20.028 m/s, which is 72.1 km/h.
            double refSpeed = Math.floor(speed * 3.6 * 10) / 36;
            return getEBDCiclo(refSpeed, targetSpeed);
        }

        // sums the braking distance in steps of 0.1 km/h down to standstill
        private double getEBDCiclo(double speed, double targetSpeed) {
            // Each level adds one slice, (v^2 - v'^2) / (2a), with the safe deceleration taken at
            // the slice's upper speed. targetSpeed is only passed along, so the slices always
            // continue down to standstill.
            if (speed <= 0.0) {
                return -0.0;
            } else {
                double a_Safe = getA_safe(speed, targetSpeed, Q_NVGUIPERM);
                double speedPrec = speed - 0.1 / 3.6;
                return getEBDCiclo(speedPrec, targetSpeed) + (speed*speed - speedPrec*speedPrec) / (2 * a_Safe);
            }
        }

        /**
         * Only the lambda branch is implemented, and the flag passed in is always false.
         */
        double getA_safe(double speed, double targetSpeed, boolean gamma) {
            if (gamma) {
                throw new UnsupportedOperationException("Not supported yet.");
            } else {
                return getA_safe_lambda(speed, targetSpeed);
            }
        }

        double getA_safe_lambda(double speed, double targetSpeed) {
            // Uses the uncapped bwp. At bwp 100 below Vlim this is 0.826 * 0.63 = 0.52038.
            double a_brake_emergency = getBasicDeceleration(speed, false);
            return 0.63 * a_brake_emergency;
        }

        double getA_expected(double speed, double targetSpeed, boolean gamma) {
            if (gamma) {
                throw new UnsupportedOperationException("Not supported yet.");
            } else {
                return getA_expected_lambda(speed, targetSpeed);
            }
        }

        double getA_expected_lambda(double speed, double targetSpeed) {
            // Uses the capped lambda0, so the expected deceleration stops rising once bwp exceeds
            // 135.
            return getBasicDeceleration(speed, true);
        }

        double getSBD(double speed, double targetSpeed) {
            // Zero or negative speed gives a distance of 0. Otherwise the speed is floored to 0.1
            // km/h, the same as in getEBD.
            if (speed <= 0.0) {
                return 0.0;
            }
            double refSpeed = Math.floor(speed * 3.6 * 10) / 36;
            return getSBDCiclo(refSpeed, targetSpeed);
        }

        private double getSBDCiclo(double speed, double targetSpeed) {
            if (speed <= 0.0) {
                return 0.0;
            } else {
                // Same slice summation as getEBDCiclo, but using the expected deceleration, which
                // is uncapped by the 0.63 factor.
                double a_Expected = getA_expected(speed, targetSpeed, Q_NVGUIPERM);
                double speedPrec = speed - 0.1 / 3.6;
                return getSBDCiclo(speedPrec, targetSpeed) + (speed*speed - speedPrec*speedPrec) / (2 * a_Expected);
            }
        }
    }

    /**
     * Entry point for building brakes without a Trainset, with every field set explicitly.
     */
    public static ETCSL2DenmarkBrakesBuilder builder() {
        return new ETCSL2DenmarkBrakesBuilder();
    }

    //TODO provide setter and getter for each param
    public static class ETCSL2DenmarkBrakesBuilder {

        /**
         * Collects bwp, passengerBrakes and electropneumaticBrakes, which become an
         * ETCSBrakesModel when build is called.
         */
        private final ETCSBrakesModel.ETCSBrakesModelBuilder baseBuilder = new ETCSBrakesModel.ETCSBrakesModelBuilder();

        /**
         * If not set these stay at 0 and false, so the trainset is treated as a freight train and
         * the length raises to 400 in branches that set a lower bound.
         */
        private double trainsetLength;
        private boolean passengerTrain;

        /**
         * These defaults match the ones the factory constructor applies.
         */
        private boolean tractionCutOffInterface = false;
        private boolean serviceBrakeInterface = true;
        private double tractionCutOffTime = ETCSL2DenmarkBrakes.T_WARNING;
        private double aEst1 = 0.0;

        /**
         * Like every setter here, it returns this so calls can be chained.
         */
        public ETCSL2DenmarkBrakesBuilder setBwp(double bwp) {
            baseBuilder.setBwp(bwp);
            return this;
        }

        public ETCSL2DenmarkBrakesBuilder setPassengerBrakes(boolean passengerBrakes) {
            baseBuilder.setPassengerBrakes(passengerBrakes);
            return this;
        }

        public ETCSL2DenmarkBrakesBuilder setElectropneumaticBrakes(boolean electropneumaticBrakes) {
            baseBuilder.setElectropneumaticBrakes(electropneumaticBrakes);
            return this;
        }

        public ETCSL2DenmarkBrakesBuilder setTrainsetLength(double trainsetLength) {
            this.trainsetLength = trainsetLength;
            return this;
        }

        /**
         * Setting this to true while passengerBrakes is false produces brakes whose build-up time
         * methods throw IllegalArgumentException.
         */
        public ETCSL2DenmarkBrakesBuilder setPassengerTrain(boolean passengerTrain) {
            this.passengerTrain = passengerTrain;
            return this;
        }

        public ETCSL2DenmarkBrakesBuilder setTractionCutOffInterface(boolean tractionCutOffInterface) {
            this.tractionCutOffInterface = tractionCutOffInterface;
            return this;
        }

        public ETCSL2DenmarkBrakesBuilder setServiceBrakeInterface(boolean serviceBrakeInterface) {
            this.serviceBrakeInterface = serviceBrakeInterface;
            return this;
        }

        public ETCSL2DenmarkBrakesBuilder setTractionCutOffTime(double tractionCutOffTime) {
            this.tractionCutOffTime = tractionCutOffTime;
            return this;
        }

        public ETCSL2DenmarkBrakesBuilder setAEst1(double aEst1) {
            this.aEst1 = aEst1;
            return this;
        }

        public ETCSL2DenmarkBrakes build() {
            // Each call builds a fresh base model from the current builder state, so the builder
            // can be reused for further instances.
            ETCSBrakesModel baseModel = baseBuilder.build();
            return new ETCSL2DenmarkBrakes(baseModel, trainsetLength, passengerTrain, tractionCutOffInterface, serviceBrakeInterface, tractionCutOffTime, aEst1);
        }
    }
}
