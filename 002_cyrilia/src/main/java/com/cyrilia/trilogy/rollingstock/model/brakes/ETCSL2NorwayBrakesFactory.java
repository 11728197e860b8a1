/*
 * Computes ETCS Level 2 braking curves from a braked-weight percentage, train length and train
 * type. The factory accepts a trainset only when the requested system is the
 * ETCSL2NorwayBrakingSystem singleton and the trainset offers "ETCS L2" brakes. It then wraps that
 * brake model with the trainset's length, rotating-mass coefficient and passenger flag. The nested
 * brakes class turns braked-weight percentage into speed-dependent decelerations and adds build-up
 * times derived from length and train type. It integrates in 0.1 km/h steps to get emergency
 * (EBD/EBI) and service (SBD/SBI) distances, which feed the permitted, warning and indication
 * distances. The builder offers the same construction with every parameter settable, including
 * traction cut-off settings that the factory leaves at their defaults.
 */
package com.cyrilia.trilogy.rollingstock.model.brakes;

import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.regulations.braking.Brakes;
import com.cyrilia.trilogy.regulations.braking.BrakingSystem;
import com.cyrilia.trilogy.regulations.braking.ETCSL2NorwayBrakingSystem;
import com.cyrilia.trilogy.rollingstock.model.Trainset;

import java.util.HashMap;

/**
 * isSupported must be true before createBrakes is called, because createBrakes casts the
 * trainset's "ETCS L2" brakes to ETCSBrakesModel without checking them.
 */
public class ETCSL2NorwayBrakesFactory implements BrakesFactory {
    @Override
    public boolean isSupported(BrakingSystem brakingSystem, Trainset trainset) {
        // Both conditions are needed: the system must equal the singleton instance, and the
        // trainset must report support for the same "ETCS L2" key that createBrakes later reads.
        return ETCSL2NorwayBrakingSystem.getInstance().equals(brakingSystem) && trainset.isBrakesSupported("ETCS L2");
    }

    @Override
    public Brakes createBrakes(BrakingSystem brakingSystem, Trainset trainset) {
        // Brakes of another model type under this key throw ClassCastException, and a null result
        // fails as soon as its fields are read.
        ETCSBrakesModel etcsBrakesModel = (ETCSBrakesModel)trainset.getBrakes("ETCS L2");

        // The passenger flag is true only for a non-freight trainset with passenger brakes, so
        // this path never gives the passenger-train-with-freight-brakes mix that the brake-time
        // methods reject. Traction and EBI settings take the four-argument constructor's defaults.
        return new ETCSL2NorwayBrakes(etcsBrakesModel, trainset.getLength(),trainset.getRotatingMassCoefficient(),
                !trainset.isFreight() && etcsBrakesModel.isPassengerBrakes());
    }

    /**
     * Braking parameters are fixed at construction, plus a deceleration cache filled on demand.
     * Speeds are in m/s unless multiplied by 3.6 into km/h, and times are multiplied by speeds to
     * give distances.
     */
    public static class ETCSL2NorwayBrakes implements BrakedWeightPercentageBasedBrakes {
        /**
         * Cap on the braked-weight percentage, applied only when getLambda0 is asked for a capped
         * value, as for the expected deceleration.
         */
        private static final double MAX_SERVICE_BWP = 135.d;
        /**
         * A and B give the low-speed deceleration AD0 = A*lambda + B; for example, lambda 100
         * gives 0.75 + 0.076 = 0.826.
         */
        private static final double A = 0.0075d;
        private static final double B = 0.076d;
        /**
         * X and Y give the speed limit Vlim = X*lambda^Y in km/h, up to which AD0 applies; lambda
         * 100 gives about 16.85*7.18, or 121 km/h.
         */
        private static final double X = 16.85d;
        private static final double Y = 0.428d;
        private static final double SERVICE_BRAKE_COMFORT_LIMIT = 0.65d;
        /**
         * The CT factors multiply the build-up time in the cmT variants: 1.2 for passenger trains
         * and P-braked freight, 1.16 for G-braked freight.
         */
        private static final double PASSENGER_TRAINS_CT = 1.2d;
        /**
         * Each A, B, C triple feeds getTbrakeBasicSb as A + B*(L/100) + C*(L/100)^2; the suffixes
         * 1 and 2 select the formula for lengths up to 900 and above 900.
         */
        private static final double PASSENGER_TRAINS_SERVICE_A = 3d;
        private static final double PASSENGER_TRAINS_SERVICE_B = 1.5d;
        private static final double PASSENGER_TRAINS_SERVICE_C = 0.1d;
        private static final double PASSENGER_TRAINS_EMERGENCY_A = 2.3d;
        private static final double PASSENGER_TRAINS_EMERGENCY_B = 0.d;
        private static final double PASSENGER_TRAINS_EMERGENCY_C = 0.17d;
        private static final double FREIGHT_TRAINS_P_CT = 1.2d;
        private static final double FREIGHT_TRAINS_SERVICE_P_A1 = 3d;
        private static final double FREIGHT_TRAINS_SERVICE_P_B1 = 2.77d;
        private static final double FREIGHT_TRAINS_SERVICE_P_C1 = 0.d;
        private static final double FREIGHT_TRAINS_SERVICE_P_A2 = 10.5d;
        private static final double FREIGHT_TRAINS_SERVICE_P_B2 = 0.32d;
        private static final double FREIGHT_TRAINS_SERVICE_P_C2 = 0.18d;
        private static final double FREIGHT_TRAINS_EMERGENCY_P_A1 = 2.3;
        private static final double FREIGHT_TRAINS_EMERGENCY_P_B1 = 0.d;
        private static final double FREIGHT_TRAINS_EMERGENCY_P_C1 = 0.17d;
        private static final double FREIGHT_TRAINS_EMERGENCY_P_A2 = -0.4d;
        private static final double FREIGHT_TRAINS_EMERGENCY_P_B2 = 1.6d;
        private static final double FREIGHT_TRAINS_EMERGENCY_P_C2 = 0.03d;
        private static final double FREIGHT_TRAINS_G_CT = 1.16d;
        private static final double FREIGHT_TRAINS_SERVICE_G_A1 = 3d;
        private static final double FREIGHT_TRAINS_SERVICE_G_B1 = 2.77d;
        private static final double FREIGHT_TRAINS_SERVICE_G_C1 = 0.d;
        private static final double FREIGHT_TRAINS_SERVICE_G_A2 = 10.5d;
        private static final double FREIGHT_TRAINS_SERVICE_G_B2 = 0.32d;
        private static final double FREIGHT_TRAINS_SERVICE_G_C2 = 0.18d;
        private static final double FREIGHT_TRAINS_EMERGENCY_G_A1 = 12d;
        private static final double FREIGHT_TRAINS_EMERGENCY_G_B1 = 0.d;
        private static final double FREIGHT_TRAINS_EMERGENCY_G_C1 = 0.05d;
        private static final double FREIGHT_TRAINS_EMERGENCY_G_A2 = -0.4d;
        private static final double FREIGHT_TRAINS_EMERGENCY_G_B2 = 1.6d;
        private static final double FREIGHT_TRAINS_EMERGENCY_G_C2 = 0.03d;
        /**
         * Added as speed * T: T_WARNING for the warning distance, and T_DRIVER for the permitted
         * distance and the indication time.
         */
        private static final double T_WARNING = 2d;
        private static final double T_DRIVER = 4d;
        private static final double T_41 = 1d;
        private static final double EOA_SVL_DISTANCE = 0.d;
        private static final boolean Q_NVSBTSMPERM = false;
        private static final boolean Q_NVGUIPERM = true;
        private static final boolean Q_NVINHSMICMPERM = false;
        /**
         * M_NVKVINT scales emergency deceleration in getA_safe_lambda. M_NVKTINT scales emergency
         * build-up time in getT_be and divides each step of getGUI_EOA.
         */
        private static final double M_NVKRINT = 1d;
        private static final double M_NVKVINT = 0.82d;
        private static final double M_NVKTINT = 1.3d;
        private final double bwp;
        private final boolean passengerBrakes;
        private final boolean electropneumaticBrakes;
        private final double trainsetLength;
        private final double rotatingMass;
        private final boolean passengerTrain;
        private final boolean tractionCutOffInterface;
        private final boolean serviceBrakeInterface;
        private final double tractionCutOffTime;
        private final double aEst1;
        /**
         * Maps round(speed*36), which is the speed in 0.1 km/h units, to the negative value
         * returned by getDeceleration. An entry is filled on the first request for its key and is
         * never cleared.
         */
        private final HashMap<Long, Double> cachedDecelerations = new HashMap<>();

        /**
         * Used by the factory; fixes the cut-off interface off, the service brake interface on, a
         * cut-off time of 2 and aEst1 of 0, the same values the builder starts with.
         */
        private ETCSL2NorwayBrakes(ETCSBrakesModel copyFrom, double trainsetLength, double rotatingMass, boolean passengerTrain) {
            this.bwp = copyFrom.bwp;
            this.passengerBrakes = copyFrom.passengerBrakes;
            this.electropneumaticBrakes = copyFrom.electropneumaticBrakes;
            this.trainsetLength = trainsetLength;
            this.rotatingMass = rotatingMass;
            this.passengerTrain = passengerTrain;
            this.tractionCutOffInterface = false;
            this.serviceBrakeInterface = true;
            this.tractionCutOffTime = 2d;
            this.aEst1 = 0.d;
        }

        /**
         * Used by the builder, so every traction and EBI parameter can be set.
         */
        private ETCSL2NorwayBrakes(ETCSBrakesModel copyFrom, double trainsetLength, double rotatingMass,
                                   boolean passengerTrain, boolean tractionCutOffInterface, boolean serviceBrakeInterface,
                                   double tractionCutOffTime, double aEst1) {
            this.bwp = copyFrom.bwp;
            this.passengerBrakes = copyFrom.passengerBrakes;
            this.electropneumaticBrakes = copyFrom.electropneumaticBrakes;
            this.trainsetLength = trainsetLength;
            this.rotatingMass = rotatingMass;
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

        @Override
        public boolean validate(ValidationResults validationResults) {
            return true;
        }

        protected double getTrainsetLength() {
            return trainsetLength;
        }

        /**
         * Braked-weight percentage used as lambda; with brakeCap it is limited to 135, so a bwp of
         * 150 gives 135 for expected deceleration but 150 for safe deceleration.
         */
        double getLambda0(boolean brakeCap) {
            if(brakeCap) {
                return Math.min(bwp, MAX_SERVICE_BWP);
            } else {
                return bwp;
            }
        }
        /**
         * Returns km/h, which getBasicDeceleration compares against speed*3.6.
         */
        double getVlim(boolean brakeCap) {
            return X * Math.pow(getLambda0(brakeCap), Y);
        }
        double calculateAD0(boolean brakeCap) {
            return A * getLambda0(brakeCap) + B;
        }
        /**
         * Cubic in lambda with the given coefficients, highest power first.
         */
        double calculateADn(boolean brakeCap, double a3, double a2, double a1, double a0) {
            double l = getLambda0(brakeCap);
            return a3*l*l*l + a2*l*l + a1*l + a0;
        }
        /**
         * Index 0 is the linear AD0, and 1 to 5 are cubic fits for the speed bands chosen in
         * getBasicDeceleration; any other index yields NaN.
         */
        double getADn(int m, boolean brakeCap) {
            switch (m) {
                case 0: return calculateAD0(brakeCap);
                case 1: return calculateADn(brakeCap, -0.00000063d, 0.000061d, 0.00472d, 0.0663d);
                case 2: return calculateADn(brakeCap, 0.000000273d, -0.00000454d, 0.00514d, 0.13d);
                case 3: return calculateADn(brakeCap, 0.0000000558d, -0.00000676d, 0.00581d, 0.0479d);
                case 4: return calculateADn(brakeCap, 0.00000003d, -0.00000385d, 0.00552d, 0.048d);
                case 5: return calculateADn(brakeCap, 0.00000000323d, 0.00000166d, 0.00506d, 0.0559d);
                default: return Double.NaN;
            }
        }
        /**
         * Speed arrives in m/s and is compared in km/h. At or below Vlim the constant AD0 applies;
         * above it, the band depends only on the fixed limits 100, 120, 150 and 180 km/h. For bwp
         * 100 (Vlim about 121 km/h), 110 km/h still uses AD0 and 130 km/h falls in band 3.
         */
        private double getBasicDeceleration(double speed, boolean brakeCap) {
            double speedKmh = speed * 3.6d;
            if (speedKmh <= getVlim(brakeCap)) {
                return calculateAD0(brakeCap);
            } else if (speedKmh < 100d) {
                return getADn(1, brakeCap);
            } else if (speedKmh < 120d) {
                return getADn(2, brakeCap);
            } else if (speedKmh < 150d) {
                return getADn(3, brakeCap);
            } else if (speedKmh < 180d) {
                return getADn(4, brakeCap);
            } else {
                return getADn(5, brakeCap);
            }
        }

        /**
         * Service build-up time for a zero target speed. Passenger trains with passenger brakes
         * use one length formula, while freight trains split on P or G brakes and on length 900. A
         * G-braked length is first raised to at least 400, so a 300 m G train gives 3 + 2.77*4 =
         * 14.08. A passenger train without passenger brakes throws, a case only the builder can
         * configure.
         */
        double getT_brake_service_cm0() {
            if(passengerTrain && passengerBrakes) {
                return getTbrakeBasicSb(PASSENGER_TRAINS_SERVICE_A, PASSENGER_TRAINS_SERVICE_B,
                        PASSENGER_TRAINS_SERVICE_C, trainsetLength);
            } else if (!passengerTrain) {
                if(passengerBrakes) {
                    if(trainsetLength <= 900d) {
                        return getTbrakeBasicSb(FREIGHT_TRAINS_SERVICE_P_A1, FREIGHT_TRAINS_SERVICE_P_B1,
                                FREIGHT_TRAINS_SERVICE_P_C1, trainsetLength);
                    } else {
                        return getTbrakeBasicSb(FREIGHT_TRAINS_SERVICE_P_A2, FREIGHT_TRAINS_SERVICE_P_B2,
                                FREIGHT_TRAINS_SERVICE_P_C2, trainsetLength);
                    }
                } else {
                    double tLength = Math.max(trainsetLength, 400d);
                    if(tLength <= 900d) {
                        return getTbrakeBasicSb(FREIGHT_TRAINS_SERVICE_G_A1, FREIGHT_TRAINS_SERVICE_G_B1,
                                FREIGHT_TRAINS_SERVICE_G_C1, tLength);
                    } else {
                        return getTbrakeBasicSb(FREIGHT_TRAINS_SERVICE_G_A2, FREIGHT_TRAINS_SERVICE_G_B2,
                                FREIGHT_TRAINS_SERVICE_G_C2, tLength);
                    }
                }
            } else {
                throw new IllegalArgumentException("There is a passenger train with freight brakes?");
            }
        }
        /**
         * Same branches as the cm0 variant, multiplied by CT; a 200 m passenger train gives 1.2 *
         * (3 + 1.5*2 + 0.1*4) = 1.2 * 6.4 = 7.68.
         */
        double getT_brake_service_cmT() {
            if(passengerTrain && passengerBrakes) {
                return PASSENGER_TRAINS_CT * getTbrakeBasicSb(PASSENGER_TRAINS_SERVICE_A, PASSENGER_TRAINS_SERVICE_B,
                        PASSENGER_TRAINS_SERVICE_C, trainsetLength);
            } else if (!passengerTrain) {
                if(passengerBrakes) {
                    if(trainsetLength <= 900d) {
                        return FREIGHT_TRAINS_P_CT * getTbrakeBasicSb(FREIGHT_TRAINS_SERVICE_P_A1, FREIGHT_TRAINS_SERVICE_P_B1,
                                FREIGHT_TRAINS_SERVICE_P_C1, trainsetLength);
                    } else {
                        return FREIGHT_TRAINS_P_CT * getTbrakeBasicSb(FREIGHT_TRAINS_SERVICE_P_A2, FREIGHT_TRAINS_SERVICE_P_B2,
                                FREIGHT_TRAINS_SERVICE_P_C2, trainsetLength);
                    }
                } else {
                    double tLength = Math.max(trainsetLength, 400d);
                    if(tLength <= 900d) {
                        return FREIGHT_TRAINS_G_CT * getTbrakeBasicSb(FREIGHT_TRAINS_SERVICE_G_A1, FREIGHT_TRAINS_SERVICE_G_B1,
                                FREIGHT_TRAINS_SERVICE_G_C1, tLength);
                    } else {
                        return FREIGHT_TRAINS_G_CT * getTbrakeBasicSb(FREIGHT_TRAINS_SERVICE_G_A2, FREIGHT_TRAINS_SERVICE_G_B2,
                                FREIGHT_TRAINS_SERVICE_G_C2, tLength);
                    }
                }
            } else {
                throw new IllegalArgumentException("There is a passenger train with freight brakes?");
            }
        }
        /**
         * Emergency build-up for a zero target speed. Here the 400 floor applies to passenger and
         * P-braked lengths, while G-braked freight uses the raw length, the reverse of the service
         * case. A 200 m passenger train gives 2.3 + 0 + 0.17*16 = 5.02.
         */
        double getT_brake_emergency_cm0() {
            if(passengerTrain && passengerBrakes) {
                double tLength = Math.max(trainsetLength, 400d);
                return getTbrakeBasicSb(PASSENGER_TRAINS_EMERGENCY_A, PASSENGER_TRAINS_EMERGENCY_B,
                        PASSENGER_TRAINS_EMERGENCY_C, tLength);
            } else if (!passengerTrain) {
                if(passengerBrakes) {
                    double tLength = Math.max(trainsetLength, 400d);
                    if(tLength <= 900d) {
                        return getTbrakeBasicSb(FREIGHT_TRAINS_EMERGENCY_P_A1, FREIGHT_TRAINS_EMERGENCY_P_B1,
                                FREIGHT_TRAINS_EMERGENCY_P_C1, tLength);
                    } else {
                        return getTbrakeBasicSb(FREIGHT_TRAINS_EMERGENCY_P_A2, FREIGHT_TRAINS_EMERGENCY_P_B2,
                                FREIGHT_TRAINS_EMERGENCY_P_C2, tLength);
                    }
                } else {
                    if (trainsetLength <= 900d) {
                        return getTbrakeBasicSb(FREIGHT_TRAINS_EMERGENCY_G_A1, FREIGHT_TRAINS_EMERGENCY_G_B1,
                                FREIGHT_TRAINS_EMERGENCY_G_C1, trainsetLength);
                    } else {
                        return getTbrakeBasicSb(FREIGHT_TRAINS_EMERGENCY_G_A2, FREIGHT_TRAINS_EMERGENCY_G_B2,
                                FREIGHT_TRAINS_EMERGENCY_G_C2, trainsetLength);
                    }
                }
            } else {
                throw new IllegalArgumentException("There is a passenger train with freight brakes?");
            }
        }
        /**
         * The emergency cm0 branches multiplied by 1.2 for passenger and P-braked lengths, and by
         * 1.16 for G-braked ones.
         */
        double getT_brake_emergency_cmT() {
            if(passengerTrain && passengerBrakes) {
                double tLength = Math.max(trainsetLength, 400d);
                return PASSENGER_TRAINS_CT * getTbrakeBasicSb(PASSENGER_TRAINS_EMERGENCY_A, PASSENGER_TRAINS_EMERGENCY_B,
                        PASSENGER_TRAINS_EMERGENCY_C, tLength);
            } else if (!passengerTrain) {
                if(passengerBrakes) {
                    double tLength = Math.max(trainsetLength, 400d);
                    if(tLength <= 900d) {
                        return PASSENGER_TRAINS_CT * getTbrakeBasicSb(FREIGHT_TRAINS_EMERGENCY_P_A1, FREIGHT_TRAINS_EMERGENCY_P_B1,
                                FREIGHT_TRAINS_EMERGENCY_P_C1, tLength);
                    } else {
                        return PASSENGER_TRAINS_CT * getTbrakeBasicSb(FREIGHT_TRAINS_EMERGENCY_P_A2, FREIGHT_TRAINS_EMERGENCY_P_B2,
                                FREIGHT_TRAINS_EMERGENCY_P_C2, tLength);
                    }
                } else {
                    if (trainsetLength <= 900d) {
                        return FREIGHT_TRAINS_G_CT * getTbrakeBasicSb(FREIGHT_TRAINS_EMERGENCY_G_A1, FREIGHT_TRAINS_EMERGENCY_G_B1,
                                FREIGHT_TRAINS_EMERGENCY_G_C1, trainsetLength);
                    } else {
                        return FREIGHT_TRAINS_G_CT * getTbrakeBasicSb(FREIGHT_TRAINS_EMERGENCY_G_A2, FREIGHT_TRAINS_EMERGENCY_G_B2,
                                FREIGHT_TRAINS_EMERGENCY_G_C2, trainsetLength);
                    }
                }
            } else {
                throw new IllegalArgumentException("There is a passenger train with freight brakes?");
            }
        }
        /**
         * Quadratic in length/100; for example, a=3, b=1.5, c=0.1 and length 200 give 3 + 3 + 0.4
         * = 6.4.
         */
        double getTbrakeBasicSb(double a, double b, double c, double length) {
            return a + b*length/100d + c*length*length/10000d;
        }

        /**
         * Errores de medición de velocidad
         */
        double getV41SpeedInacc(double speed) {
            // Rises linearly from 2 at 30 to 12 at 500 and is clamped outside that range; 265
            // gives 2 + 10*235/470 = 7.
            if(speed <= 30d) {
                return 2d;
            } else if (speed >= 500d) {
                return 12d;
            } else {
                return 2d + 10d * (speed - 30d) / 470d;
            }
        }

        /**
         * Derives deceleration from the slope of the permitted distance. The key round(speed*36)
         * is looked up first, so neither driverPerformance nor the exact speed within a 0.1 km/h
         * step changes a cached answer.
         */
        @Override
        public double getDeceleration(double speed, double driverPerformance) {
            // Floor of 66% of the safe emergency deceleration at target 0; it is computed on every
            // call, even on a cache hit where it is not used.
            double safeDec = getA_safe(speed, 0d, false) * 0.66d;
            long intSpeed = Math.round(speed * 36);
            if(cachedDecelerations.containsKey(intSpeed)) {
                return cachedDecelerations.get(intSpeed);
            } else {
                // Snaps the speed to the key's grid; for example, 10.004 m/s gives key 360 and
                // speed 10.0, so a key always maps to the same computation.
                speed = (double)intSpeed / 36d;
                double brakingDistance1 = getPermittedDistance_prePerturbation(speed, 0d, 0d);
                // Above key 1, uses (v1^2 - v2^2) / (2*(d1 - d2)) over a 0.36 m/s drop. The result
                // is never weaker than safeDec and is negated, so braking comes out negative.
                if (intSpeed > 1) {
                    double brakingDistance2 = getPermittedDistance_prePerturbation(speed - 0.36d, 0d, 0d);
                    double ret = -Math.max(safeDec,(speed * speed - (speed - 0.36d) * (speed - 0.36d)) / (2d * (brakingDistance1 - brakingDistance2)));
                    cachedDecelerations.put(intSpeed, ret);
                    return ret;
                } else {
                    // At the lowest keys it uses v^2/(2d) from standstill; a zero or negative
                    // distance falls back to the safeDec floor.
                    double ret = brakingDistance1 > 0d ? -Math.max(safeDec,(speed * speed) / (2d * brakingDistance1)) : -safeDec;
                    cachedDecelerations.put(intSpeed, ret);
                    return ret;
                }
            }
        }

        /**
         * Weights the indication distance at 80% and the permitted distance at 20%, both toward
         * target speed 0; driverPerformance is not read.
         */
        @Override
        public double getEstimatedBrakingDistance(double speed, double driverPerformance, double gradient) {
            return getIndicationDistance_prePerturbation(speed, 0d, gradient) * 0.8 +
                    getPermittedDistance_prePerturbation(speed, 0d, gradient) * 0.2;
        }

        /**
         * SBI plus two seconds of travel at the current speed.
         */
        double getWarningDistance_prePerturbation(double speed, double targetSpeed, double gradient) {
            return getSBI_prePerturbation(speed, targetSpeed, gradient) + speed * T_WARNING;
        }

        /**
         * Largest of three candidates: the SBD-based distance plus driver reaction travel, the
         * guidance distance from getGUI_EOA, and the EBI-based distance plus the same reaction
         * travel.
         */
        double getPermittedDistance_prePerturbation(double speed, double targetSpeed, double gradient) {
            double d = getSBI1(speed, targetSpeed) + speed * T_DRIVER;
            d = Math.max(d, getGUI_EOA(speed, targetSpeed));
            d = Math.max(d, getSBI2_prePerturbation(speed, targetSpeed, gradient) + speed * T_DRIVER);
            return d;
        }

        /**
         * Walks down from speed - 0.36 to targetSpeed in 0.36 steps. The terms telescope, so the
         * sum is about ((speed - 0.36)^2 - (last - 0.36)^2) / 1.3. If speed is below targetSpeed +
         * 0.36, the loop never runs and the result is 0.
         */
        double getGUI_EOA(double speed, double targetSpeed) {
            double d = 0d;
            for(double newSpeed = speed - 0.36d; newSpeed >= targetSpeed; newSpeed -= 0.36d) {
                d += (newSpeed * newSpeed - (newSpeed - 0.36d) * (newSpeed - 0.36d)) / M_NVKTINT;
            }
            return d;
        }

        /**
         * Permitted distance plus the travel covered during the indication time at the current
         * speed.
         */
        double getIndicationDistance_prePerturbation(double speed, double targetSpeed, double gradient) {
            return getPermittedDistance_prePerturbation(speed, targetSpeed, gradient) +
                    speed * getT_indication(targetSpeed);
        }

        /**
         * At least 5 before T_DRIVER is added; a 6.4 service build-up gives max(5.12, 5) + 4 =
         * 9.12.
         */
        double getT_indication(double targetSpeed) {
            return Math.max(0.8d * getT_bs(targetSpeed), 5d) + T_DRIVER;
        }

        /**
         * A positive target speed selects the CT-scaled build-up time, and zero or negative
         * selects the plain one; getT_be follows the same rule.
         */
        double getT_bs(double targetSpeed) {
            if(targetSpeed > 0d) {
                return getT_brake_service_cmT();
            } else {
                return getT_brake_service_cm0();
            }
        }

        /**
         * Also scales by M_NVKTINT, so the 5.02 passenger example becomes 6.526.
         */
        double getT_be(double targetSpeed) {
            if(targetSpeed > 0d) {
                return getT_brake_emergency_cmT() * M_NVKTINT;
            } else {
                return getT_brake_emergency_cm0() * M_NVKTINT;
            }
        }

        double getSBI_prePerturbation(double speed, double targetSpeed, double gradient) {
            return Math.max(getSBI1(speed, targetSpeed), getSBI2_prePerturbation(speed, targetSpeed, gradient));
        }

        /**
         * gett_bs1 returns 0, so this equals getSBD.
         */
        double getSBI1(double speed, double targetSpeed) {
            return getSBD(speed, targetSpeed) + speed * gett_bs1(targetSpeed);
        }

        /**
         * gett_bs2 returns 0, so this equals getEBI, and the division by 3.6 only matters if that
         * time becomes nonzero.
         */
        double getSBI2_prePerturbation(double speed, double targetSpeed, double gradient) {
            return getEBI(speed, targetSpeed, gradient) + speed * gett_bs2(targetSpeed) / 3.6d;
        }

        /**
         * Same as getEBI except that v_delta0 comes from getV_delta0, which returns 0, so both
         * give the same distance.
         */
        double getEBI_for_release_speed(double speed, double targetSpeed, double gradient) {
            double v_delta0 = getV_delta0(speed * 3.6d);
            double t_traction = getT_traction(targetSpeed);
            double t_berem = getT_berem(targetSpeed);
            double v_delta1 = aEst1 * t_traction * 3.6d;
            double a_est2 = Math.min(aEst1, 0.4d);
            double v_delta2 = a_est2 * t_berem * 3.6d;
            double v_bec = (Math.max(speed * 3.6d + v_delta0 + v_delta1, targetSpeed * 3.6d) + v_delta2);
            double d_bec = Math.max(speed * 3.6d + v_delta0 + v_delta1 * 0.5d, targetSpeed * 3.6d) * t_traction / 3.6d +
                    (Math.max(speed * 3.6d + v_delta0 + v_delta1, targetSpeed * 3.6d) + 0.5d * v_delta2) * t_berem / 3.6d;
            return getEBD(v_bec/3.6d, targetSpeed, gradient) + d_bec;
        }

        /**
         * v_bec is the larger of current and target speed, plus speed gained during traction
         * (v_delta1) and during the remaining build-up (v_delta2, with acceleration capped at
         * 0.4). d_bec is the travel over those two phases. With aEst1 0, a 200 m passenger train
         * at 20 m/s toward 0 has t_traction 2 and t_berem 4.526, so d_bec = 40 + 90.52 = 130.52,
         * added to EBD at 20 m/s.
         */
        double getEBI(double speed, double targetSpeed, double gradient) {
            double v_delta0 = 0.d;
            double t_traction = getT_traction(targetSpeed);
            double t_berem = getT_berem(targetSpeed);
            double v_delta1 = aEst1 * t_traction * 3.6d;
            double a_est2 = Math.min(aEst1, 0.4d);
            double v_delta2 = a_est2 * t_berem * 3.6d;
            double v_bec = (Math.max(speed * 3.6d + v_delta0 + v_delta1, targetSpeed * 3.6d) + v_delta2);
            double d_bec = Math.max(speed * 3.6d + v_delta0 + v_delta1 * 0.5d, targetSpeed * 3.6d) * t_traction / 3.6d +
                    (Math.max(speed * 3.6d + v_delta0 + v_delta1, targetSpeed * 3.6d) + 0.5d * v_delta2) * t_berem / 3.6d;
            // The intermediate speeds are in km/h, and v_bec is converted back to m/s only for
            // getEBD.
            return getEBD(v_bec/3.6d, targetSpeed, gradient) + d_bec;
        }

        /**
         * Returns startcurve as given; the other arguments are not read.
         */
        private double shiftedStartcurve(double sbI1, double sbI2_prePerturbation, double gui1, double gui2,
                                         double vest, double startcurve) {
            return startcurve;
        }
        double getV_delta0(double speed) {
            return 0d;
        }
        /**
         * Returns 0 for any target, which makes both t_bs1 and t_bs2 zero.
         */
        double gett_bs12(double targetSpeed) {
            return 0d;
        }
        double gett_bs1(double targetSpeed) {
            return gett_bs12(targetSpeed);
        }
        double gett_bs2(double targetSpeed) {
            return gett_bs12(targetSpeed);
        }
        /**
         * With the cut-off interface, the time is the cut-off time minus 2 and minus t_bs2,
         * floored at 0, so the default of 2 yields 0; without the interface, the full cut-off time
         * is used.
         */
        double getT_traction(double targetSpeed) {
            if(tractionCutOffInterface) {
                return Math.max(tractionCutOffTime - 2d - gett_bs2(targetSpeed), 0d);
            } else {
                return tractionCutOffTime;
            }
        }
        /**
         * Emergency build-up time remaining after traction is cut, never negative.
         */
        double getT_berem(double targetSpeed) {
            return Math.max(getT_be(targetSpeed) - getT_traction(targetSpeed), 0d);
        }
        /**
         * Integrates emergency braking distance from speed down to standstill in 0.1 km/h slices,
         * each (v_hi^2 - v_lo^2)/(2*(a_safe(v_hi) + a_gradient)). The sum of a_safe and a_gradient
         * must stay positive for a finite, positive result.
         */
        double getEBD(double speed, double targetSpeed, double gradient) {
            // The denominator reduces to 1000 * rotatingMass; gradient 10 with mass 1.1 gives
            // 98.1/1100, about 0.089, which is added to the deceleration, so positive gradients
            // shorten the distance.
            double a_gradient = 9.81d * gradient / (1000d + 1000d * (rotatingMass - 1d));
            double acc = 0.d;
            // Truncates the speed down to the 0.1 km/h grid in m/s; for example, 20.02 m/s (72.072
            // km/h) becomes 720/36 = 20.0. Any remainder after the last step at or above 0 is not
            // added.
            double refSpeed = Math.floor(speed * 3.6d * 10d) / 36d;
            double speedPrec;
            for(speedPrec = refSpeed - 0.1d/3.6d; speedPrec >= 0d; speedPrec -= 0.1d/3.6d) {
                // Deceleration is read at the upper speed of each slice, using the uncapped
                // lambda.
                double a_Safe = getA_safe(refSpeed, targetSpeed, false);
                acc += (refSpeed * refSpeed - speedPrec * speedPrec) / (2d * (a_Safe + a_gradient));
                refSpeed = speedPrec;
            }
            return acc;
        }
        /**
         * Only the lambda model is available; passing gamma as true throws.
         */
        double getA_safe(double speed, double targetSpeed, boolean gamma) {
            if(gamma) {
                throw new UnsupportedOperationException("Not supported yet.");
            } else {
                return getA_safe_lambda(speed, targetSpeed);
            }
        }
        /**
         * Safe deceleration is 82% of the basic deceleration with the uncapped bwp.
         */
        double getA_safe_lambda(double speed, double targetSpeed) {
            double a_brake_emergency = getBasicDeceleration(speed, false);
            return M_NVKVINT * a_brake_emergency;
        }
        double getA_expected(double speed, double targetSpeed, boolean gamma) {
            if(gamma) {
                throw new UnsupportedOperationException("Not supported yet.");
            } else {
                return getA_expected_lambda(speed, targetSpeed);
            }
        }
        /**
         * Expected deceleration uses the bwp capped at 135 and no correction factor.
         */
        double getA_expected_lambda(double speed, double targetSpeed) {
            return getBasicDeceleration(speed, true);
        }
        /**
         * Service braking distance using the same 0.1 km/h slicing as getEBD, but with expected
         * deceleration and no gradient term; a zero or negative speed returns 0 directly.
         */
        double getSBD(double speed, double targetSpeed) {
            if(speed <= 0d) {
                return 0d;
            }
            double acc = 0.d;
            double refSpeed = Math.floor(speed * 3.6d * 10d) / 36d;
            double speedPrec;
            for(speedPrec = refSpeed - 0.1d/3.6d; speedPrec >= 0d; speedPrec = speedPrec - 0.1d/3.6d) {
                double a_Expected = getA_expected(refSpeed, targetSpeed, false);
                acc += (refSpeed * refSpeed - speedPrec * speedPrec) / (2d * a_Expected);
                refSpeed = speedPrec;
            }
            return acc;
        }
    }

    /**
     * Entry point for building brakes without a trainset.
     */
    public static ETCSL2NorwayBrakesBuilder builder() {
        return new ETCSL2NorwayBrakesBuilder();
    }

    /**
     * Collects the ETCSBrakesModel fields in a nested model builder and the remaining parameters
     * here; unset fields keep these initial values, so trainsetLength is 0 and passengerTrain is
     * false unless set.
     */
    public static class ETCSL2NorwayBrakesBuilder {
        private final ETCSBrakesModel.ETCSBrakesModelBuilder baseBuilder = new ETCSBrakesModel.ETCSBrakesModelBuilder();
        private double trainsetLength;
        /**
         * Default rotating-mass coefficient, used in the gradient term of getEBD.
         */
        private double rotatingMass = 1.1d;
        private boolean passengerTrain;
        private boolean tractionCutOffInterface = false;
        private boolean serviceBrakeInterface = true;
        private double tractionCutOffTime = 2.d;
        /**
         * These defaults match the factory constructor: cut-off interface off, service interface
         * on, cut-off time 2 and aEst1 0.
         */
        private double aEst1 = 0.d;

        public ETCSL2NorwayBrakesBuilder setBWP(double bwp) {
            this.baseBuilder.setBwp(bwp);
            return this;
        }

        public ETCSL2NorwayBrakesBuilder setPassengerBrakes(boolean passengerBrakes) {
            this.baseBuilder.setPassengerBrakes(passengerBrakes);
            return this;
        }

        public ETCSL2NorwayBrakesBuilder setElectropneumaticBrakes(boolean electropneumaticBrakes) {
            this.baseBuilder.setElectropneumaticBrakes(electropneumaticBrakes);
            return this;
        }

        public ETCSL2NorwayBrakesBuilder setTrainsetLength(double trainsetLength) {
            this.trainsetLength = trainsetLength;
            return this;
        }

        public ETCSL2NorwayBrakesBuilder setRotatingMass(double rotatingMass) {
            this.rotatingMass = rotatingMass;
            return this;
        }

        /**
         * Set independently of setPassengerBrakes; true together with passenger brakes set to
         * false makes the brake-time methods throw IllegalArgumentException.
         */
        public ETCSL2NorwayBrakesBuilder setPassengerTrain(boolean passengerTrain) {
            this.passengerTrain = passengerTrain;
            return this;
        }

        public ETCSL2NorwayBrakesBuilder setTractionCutOffInterface(boolean tractionCutOffInterface) {
            this.tractionCutOffInterface = tractionCutOffInterface;
            return this;
        }

        public ETCSL2NorwayBrakesBuilder setServiceBrakeInterface(boolean serviceBrakeInterface) {
            this.serviceBrakeInterface = serviceBrakeInterface;
            return this;
        }

        public ETCSL2NorwayBrakesBuilder setTractionCutOffTime(double tractionCutOffTime) {
            this.tractionCutOffTime = tractionCutOffTime;
            return this;
        }

        /**
         * Acceleration estimate feeding v_delta1 and, capped at 0.4, v_delta2 in getEBI.
         */
        public ETCSL2NorwayBrakesBuilder setAEst1(double aEst1) {
            this.aEst1 = aEst1;
            return this;
        }

        /**
         * Builds the base model first, then copies its bwp and brake flags into a new instance;
         * each call returns a new instance with its own empty deceleration cache.
         */
        public ETCSL2NorwayBrakes build() {
            ETCSBrakesModel baseModel = baseBuilder.build();
            return new ETCSL2NorwayBrakes(baseModel, trainsetLength, rotatingMass, passengerTrain, tractionCutOffInterface, serviceBrakeInterface, tractionCutOffTime, aEst1);
        }

    }
}
