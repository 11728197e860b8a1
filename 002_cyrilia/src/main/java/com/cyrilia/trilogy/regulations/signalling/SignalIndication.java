/*
 * Holds an immutable set of driver instructions tied to a signal: target speeds to reach after the
 * signal or from its sight, braking performance, coasting, a speed limit at the signal (0 meaning
 * stop), expected braking, an acceleration limit and proceed-on-sight. Values are gathered by the
 * nested Builder, which can turn relative factors into absolute target speeds by multiplying them
 * by the route's maximum speed for a speed type. NaN marks an unset target speed or braking
 * performance, and positive infinity an unset limit. Consumers read target speeds through callback
 * methods that fire only when a value is set, or fire once with an unlimited speed when neither
 * target is set.
 */
package com.cyrilia.trilogy.regulations.signalling;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;

import java.util.StringJoiner;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Specify what is expected to the train driver from the signal (and other associated targets) Authority.
 *
 */
public final class SignalIndication {

    /**
     * Mutable collector of indication settings; each with* setter checks its argument, stores it
     * and returns the same builder for chaining, and either build method produces a new immutable
     * SignalIndication.
     */
    public static final class Builder {

        /**
         * NaN means no absolute target speed was given; build passes NaN through and the
         * indication treats it as unset.
         */
        private double targetSpeedFromSignal = Double.NaN;
        private double targetSpeedFromSignalSight = Double.NaN;
        // derived from line speed
        private double relativeTargetSpeedFromSignal = Double.NaN;
        /**
         * Factor in (0, 1] of the route's maximum speed; only build(SpeedType, SignallingRoute)
         * applies it.
         */
        private double relativeTargetSpeedFromSignalSight = Double.NaN;
        /**
         * Stays NaN until set; SignalIndication.getBrakingPerformance substitutes 0.8 for any
         * non-finite value.
         */
        private double brakingPerformance = Double.NaN;
        private boolean coasting = false;
        /**
         * Positive infinity means no limit at the signal, while 0 means stop at the signal.
         */
        private double speedLimitAtSignal = Double.POSITIVE_INFINITY;
        private boolean brakingExpected = false;
        /**
         * Positive infinity means no acceleration limit; the setter stores any value without
         * checks.
         */
        private double accelerationLimit = Double.POSITIVE_INFINITY;
        private boolean proceedOnSight = false;

        /**
         * Passes the absolute values through as set and ignores the relative factors, so a builder
         * given only relative factors yields NaN target speeds here.
         */
        public SignalIndication build() {
            return new SignalIndication(targetSpeedFromSignal, targetSpeedFromSignalSight, brakingPerformance, coasting, speedLimitAtSignal, brakingExpected, accelerationLimit, proceedOnSight);
        }

        /**
         * Resolves the relative factors against the line's maximum speed for the given speed type,
         * e.g. a factor of 0.5 with a maximum of 40 gives a target of 20; absolute values are used
         * only where no factor was set.
         */
        public SignalIndication build(SpeedType trainsetSpeedType, SignallingRoute signallingRoute) {
            double maxLineSpeed = signallingRoute.getMaximumSpeed(trainsetSpeedType);

            return new SignalIndication(
                    getTargetSpeedFromSignal(maxLineSpeed),
                    getTargetSpeedFromSignalSight(maxLineSpeed),
                    brakingPerformance,
                    coasting,
                    speedLimitAtSignal,
                    brakingExpected,
                    accelerationLimit,
                    proceedOnSight
            );
        }

        /**
         * A set factor wins over an absolute target speed on the same builder; otherwise the
         * absolute value, possibly NaN, is returned unchanged.
         */
        private double getTargetSpeedFromSignal(double maxLineSpeed) {
            if (!Double.isNaN(relativeTargetSpeedFromSignal)) {
                return maxLineSpeed * relativeTargetSpeedFromSignal;
            } else {
                return targetSpeedFromSignal;
            }
        }

        /**
         * Same precedence as getTargetSpeedFromSignal, applied to the signal-sight target.
         */
        private double getTargetSpeedFromSignalSight(double maxLineSpeed) {
            if (!Double.isNaN(relativeTargetSpeedFromSignalSight)) {
                return maxLineSpeed * relativeTargetSpeedFromSignalSight;
            } else {
                return targetSpeedFromSignalSight;
            }
        }

        public Builder withSpeedLimitAtSignal(double speed) {
            // Zero is accepted and is how a stop at the signal is expressed; negative values and
            // NaN fail the check and throw IllegalArgumentException.
            Preconditions.checkArgument(speed >= 0, "target speed from signal sight must be positive or zero");

            this.speedLimitAtSignal = speed;
            return this;
        }

        public Builder withTargetSpeedFromSignal(double speed) {
            // Requires a strictly positive speed; zero, negative values or NaN throw
            // IllegalArgumentException.
            Preconditions.checkArgument(speed > 0, "target speed from signal sight must be positive");

            this.targetSpeedFromSignal = speed;
            return this;
        }

        public Builder withRelativeTargetSpeedFromSignal(double factor) {
            // The factor must lie in (0, 1], so the derived target never exceeds the line's
            // maximum speed.
            Preconditions.checkArgument(factor > 0, "target speed factor from signal must be positive");
            Preconditions.checkArgument(factor <= 1, "target speed factor from signal must be lesser than 1.0");

            this.relativeTargetSpeedFromSignal = factor;
            return this;
        }

        public Builder withBrakingPerformance(double performance) {
            // Stored as a ratio; toString shows it as a percentage, e.g. 0.75 as 75%.
            Preconditions.checkArgument(performance > 0, "performance must be positive");

            this.brakingPerformance = performance;
            return this;
        }

        public Builder withCoasting(boolean coasting) {
            this.coasting = coasting;
            return this;
        }

        public Builder withTargetSpeedFromSignalSight(double speed) {
            Preconditions.checkArgument(speed > 0, "target speed from signal sight must be positive");

            this.targetSpeedFromSignalSight = speed;
            return this;
        }

        public Builder withRelativeTargetSpeedFromSignalSight(double factor) {
            Preconditions.checkArgument(factor > 0, "target speed factor from signal sight must be positive");
            Preconditions.checkArgument(factor <= 1, "target speed factor from signal sight must be lesser than 1.0");

            this.relativeTargetSpeedFromSignalSight = factor;
            return this;
        }

        /**
         * The no-argument form only sets the flag; the boolean overload below can also clear it.
         */
        public Builder expectBraking() {
            this.brakingExpected = true;
            return this;
        }

        public Builder expectBraking(boolean expectBraking) {
            this.brakingExpected = expectBraking;
            return this;
        }

        public Builder proceedOnSight() {
            this.proceedOnSight = true;
            return this;
        }

        public Builder proceedOnSight(boolean proceedOnSight) {
            this.proceedOnSight = proceedOnSight;
            return this;
        }

        public Builder withAccelerationLimit(double speed) {
            this.accelerationLimit = speed;
            return this;
        }

        /**
         * Returns the raw absolute value, not the one build(SpeedType, SignallingRoute) would
         * resolve from a factor.
         */
        public double getTargetSpeedFromSignal() {
            return targetSpeedFromSignal;
        }

        public double getTargetSpeedFromSignalSight() {
            return targetSpeedFromSignalSight;
        }

        public double getRelativeTargetSpeedFromSignal() {
            return relativeTargetSpeedFromSignal;
        }

        public double getRelativeTtargetSpeedFromSignalSight() {
            return relativeTargetSpeedFromSignalSight;
        }

        public double getBrakingPerformance() {
            return brakingPerformance;
        }

        public boolean isCoasting() {
            return coasting;
        }

        public double getSpeedLimitAtSignal() {
            return speedLimitAtSignal;
        }

        public boolean isBrakingExpected() {
            return brakingExpected;
        }

        public double getAccelerationLimit() {
            return accelerationLimit;
        }

        public boolean isProceedOnSight() {
            return proceedOnSight;
        }

        @Override
        public String toString() {
            // Describes the pending settings as comma-separated phrases; unlike the indication's
            // own toString it also reports relative factors, as a percentage of line speed, when
            // no absolute target is set.
            StringJoiner sj = new StringJoiner(", ");

            // An unset braking performance is shown as 80%, matching the 0.8 default used by
            // SignalIndication.getBrakingPerformance.
            double brakingPerformancePercentage = Double.isFinite(brakingPerformance) ? brakingPerformance * 100d : 80d;
            String targetSpeedAction = coasting ? "Coasting"
                    : String.format("Slow down %.0f%%", brakingPerformancePercentage);

            // Exact zero is reported as a stop, any other finite limit as a maximum, and infinity
            // not at all.
            if (speedLimitAtSignal == 0d) {
                sj.add("Stop at signal");
            } else if (Double.isFinite(speedLimitAtSignal)) {
                sj.add(String.format("Max %s at signal",
                        MeasureUnitConversion.getDefault().displayText(speedLimitAtSignal, "m/s")));
            }
            if (brakingExpected) {
                sj.add("Expect braking");
            }
            if (proceedOnSight) {
                sj.add("Proceed on sight");
            }
            if (Double.isFinite(accelerationLimit)) {
                sj.add(String.format("Acceleration limit %s",
                        MeasureUnitConversion.getDefault().displayText(accelerationLimit, "m/s")));
            }
            // The absolute target takes precedence in the text; the factor is shown only while the
            // absolute target is NaN, e.g. factor 0.5 prints 50% of line speed.
            if (Double.isFinite(targetSpeedFromSignal)) {
                sj.add(String.format("%s to %s after signal",
                        targetSpeedAction,
                        MeasureUnitConversion.getDefault().displayText(targetSpeedFromSignal, "m/s")));
            }
            else if (Double.isFinite(relativeTargetSpeedFromSignal)) {
                sj.add(String.format("%s to %.0f%% of line speed after signal",
                        targetSpeedAction,
                        relativeTargetSpeedFromSignal * 100));
            }

            if (Double.isFinite(targetSpeedFromSignalSight)) {
                sj.add(String.format("%s to %s from signal sight",
                        targetSpeedAction,
                        MeasureUnitConversion.getDefault().displayText(targetSpeedFromSignalSight, "m/s")));
            }
            else if (Double.isFinite(relativeTargetSpeedFromSignalSight)) {
                sj.add(String.format("%s to %.0f%% of line speed after signal sight",
                        targetSpeedAction,
                        relativeTargetSpeedFromSignalSight * 100));
            }

            // The fallback phrase appears only when no absolute target, acceleration limit, speed
            // limit or expected braking is set; relative factors and proceed-on-sight do not
            // suppress it.
            if (!Double.isFinite(targetSpeedFromSignal)
                    && !Double.isFinite(targetSpeedFromSignalSight)
                    && !Double.isFinite(accelerationLimit)
                    && !Double.isFinite(speedLimitAtSignal)
                    && !brakingExpected) {
                sj.add("Proceed at track speed");
            }
            return sj.toString();
        }

    }

    /**
     * Receives a target speed with its braking performance and coasting flag, plus two
     * caller-supplied values that the withTargetSpeed methods forward unchanged.
     */
    @FunctionalInterface
    public interface TargetSpeedCallbackTwoArguments<T, U> {

        void accept(double targetSpeed, double brakingPerformance, boolean coasting, T arg1, U arg2);
    }

    /**
     * Same shape as the two-argument callback, with one forwarded value.
     */
    @FunctionalInterface
    public interface TargetSpeedCallbackOneArgument<T> {

        void accept(double targetSpeed, double brakingPerformance, boolean coasting, T arg1);
    }

    @FunctionalInterface
    public interface TargetSpeedCallback {

        void accept(double targetSpeed, double brakingPerformance, boolean coasting);
    }

    /**
     * Shared instances: STOP stops at the signal with braking expected, UNEXPECTED_STOP stops
     * without that expectation, and PROCEED keeps every builder default.
     */
    private static final SignalIndication STOP = SignalIndication.builder()
            .withSpeedLimitAtSignal(0d)
            .expectBraking()
            .build();

    private static final SignalIndication UNEXPECTED_STOP = SignalIndication.builder()
            .withSpeedLimitAtSignal(0d)
            .build();

    private static final SignalIndication PROCEED = SignalIndication.builder()
            .build();

    /**
     * NaN when unset, as produced by the builder.
     */
    private final double targetSpeedFromSignal;
    private final double targetSpeedFromSignalSight;

    private final double brakingPerformance; // expected slow down speed ratio, 0.75 means that expected speed at braking point is 0.75*line speed

    private final boolean coasting;

    /**
     * 0 means stop at the signal and positive infinity means no limit.
     */
    private final double speedLimitAtSignal;

    private final boolean brakingExpected;

    private final double accelerationLimit;

    private final boolean proceedOnSight;

    /**
     * Returns the same shared instance on every call, which works because indications are
     * immutable.
     */
    public static SignalIndication stop() {
        return STOP;
    }

    public static SignalIndication unexpectedStop() {
        return UNEXPECTED_STOP;
    }

    public static SignalIndication proceed() {
        return PROCEED;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Stores the values as given with no validation, so the builder's range checks do not apply
     * when this constructor is called directly.
     */
    public SignalIndication(
            double targetSpeedFromSignal,
            double targetSpeedFromSignalSight,
            double targetSpeedBrakingPerformance,
            boolean coasting,
            double speedLimitAtSignal,
            boolean brakingExpected,
            double accelerationLimit,
            boolean proceedOnSight) {

        this.targetSpeedFromSignal = targetSpeedFromSignal;
        this.targetSpeedFromSignalSight = targetSpeedFromSignalSight;
        this.brakingPerformance = targetSpeedBrakingPerformance;

        this.coasting = coasting;

        this.speedLimitAtSignal = speedLimitAtSignal;
        this.brakingExpected = brakingExpected;
        this.accelerationLimit = accelerationLimit;
        this.proceedOnSight = proceedOnSight;
    }

    /**
     * Calls c at most once: with the after-signal target when it is set, or with positive
     * infinity, performance 1 and no coasting when both targets are NaN; when only the sight
     * target is set, nothing is called.
     */
    public void withTargetSpeedFromSignal(TargetSpeedCallback c) {
        if (!Double.isNaN(targetSpeedFromSignal)) {
            c.accept(targetSpeedFromSignal, getBrakingPerformance(), isCoasting());
        } else if (Double.isNaN(targetSpeedFromSignal) && Double.isNaN(targetSpeedFromSignalSight)) {
            c.accept(Double.POSITIVE_INFINITY, 1, false);
        }
    }

    /**
     * Same dispatch as the callback-only form, forwarding arg unchanged.
     */
    public <T> void withTargetSpeedFromSignal(TargetSpeedCallbackOneArgument<T> c, T arg) {
        if (!Double.isNaN(targetSpeedFromSignal)) {
            c.accept(targetSpeedFromSignal, getBrakingPerformance(), isCoasting(), arg);
        } else if (Double.isNaN(targetSpeedFromSignal) && Double.isNaN(targetSpeedFromSignalSight)) {
            c.accept(Double.POSITIVE_INFINITY, 1, false, arg);
        }
    }

    /**
     * Same dispatch as the callback-only form, forwarding arg1 and arg2 unchanged.
     */
    public <T, U> void withTargetSpeedFromSignal(TargetSpeedCallbackTwoArguments<T, U> c, T arg1, U arg2) {
        if (!Double.isNaN(targetSpeedFromSignal)) {
            c.accept(targetSpeedFromSignal, getBrakingPerformance(), isCoasting(), arg1, arg2);
        } else if (Double.isNaN(targetSpeedFromSignal) && Double.isNaN(targetSpeedFromSignalSight)) {
            c.accept(Double.POSITIVE_INFINITY, 1, false, arg1, arg2);
        }
    }

    /**
     * Mirror of withTargetSpeedFromSignal: the sight target when set, the unlimited fallback only
     * when both targets are NaN, and no call when only the after-signal target is set.
     */
    public void withTargetSpeedFromSignalSight(TargetSpeedCallback c) {
        if (!Double.isNaN(targetSpeedFromSignalSight)) {
            c.accept(targetSpeedFromSignalSight, getBrakingPerformance(), isCoasting());
        } else if (Double.isNaN(targetSpeedFromSignal) && Double.isNaN(targetSpeedFromSignalSight)) {
            c.accept(Double.POSITIVE_INFINITY, 1, false);
        }
    }

    public <T> void withTargetSpeedFromSignalSight(TargetSpeedCallbackOneArgument<T> c, T arg) {
        if (!Double.isNaN(targetSpeedFromSignalSight)) {
            c.accept(targetSpeedFromSignalSight, getBrakingPerformance(), isCoasting(), arg);
        } else if (Double.isNaN(targetSpeedFromSignal) && Double.isNaN(targetSpeedFromSignalSight)) {
            c.accept(Double.POSITIVE_INFINITY, 1, false, arg);
        }
    }

    public <T, U> void withTargetSpeedFromSignalSight(TargetSpeedCallbackTwoArguments<T, U> c, T arg1, U arg2) {
        if (!Double.isNaN(targetSpeedFromSignalSight)) {
            c.accept(targetSpeedFromSignalSight, getBrakingPerformance(), isCoasting(), arg1, arg2);
        } else if (Double.isNaN(targetSpeedFromSignal) && Double.isNaN(targetSpeedFromSignalSight)) {
            c.accept(Double.POSITIVE_INFINITY, 1, false, arg1, arg2);
        }
    }

    public boolean isCoasting() {
        return coasting;
    }

    /**
     * Calls c only for a positive limit, so a stop (0) and NaN are skipped while an unlimited
     * infinity is passed on.
     */
    public void withSpeedLimitAtSignal(Consumer<Double> c) {
        if (speedLimitAtSignal > 0) {
            c.accept(speedLimitAtSignal);
        }
    }

    public <T> void withSpeedLimitAtSignal(BiConsumer<Double, T> c, T arg) {
        if (speedLimitAtSignal > 0) {
            c.accept(speedLimitAtSignal, arg);
        }
    }

    /**
     * Exact comparison, so only a limit of exactly 0 counts as a stop.
     */
    public boolean isStopAtSignal() {
        return speedLimitAtSignal == 0d;
    }

    public boolean isProceedOnSight() {
        return proceedOnSight;
    }

    public double getSpeedLimitAtSignal() {
        return speedLimitAtSignal;
    }

    public double getTargetSpeedFromSignal() {
        return targetSpeedFromSignal;
    }

    public double getTargetSpeedFromSignalSight() {
        return targetSpeedFromSignalSight;
    }

    /**
     * Starts from the speed limit and lowers it by each finite target, e.g. limit infinity, target
     * 20 and sight target 15 gives 15; with nothing set it returns infinity.
     */
    public double getLowestSpeedConstraint() {
        double lowestSpeed = speedLimitAtSignal;

        if (Double.isFinite(targetSpeedFromSignal)) {
            lowestSpeed = Math.min(lowestSpeed, targetSpeedFromSignal);
        }

        if (Double.isFinite(targetSpeedFromSignalSight)) {
            lowestSpeed = Math.min(lowestSpeed, targetSpeedFromSignalSight);
        }

        return lowestSpeed;
    }

    /**
     * Non-finite values, including the NaN default, fall back to 0.8.
     */
    public double getBrakingPerformance() {
        return Double.isFinite(brakingPerformance) ? brakingPerformance : 0.8d;
    }

    public boolean isBrakingExpected() {
        return brakingExpected;
    }

    public double getAccelerationLimit() {
        return accelerationLimit;
    }

    @Override
    public String toString() {
        // Produces the same text as Builder.toString, except that no relative factors appear,
        // because an indication holds only absolute speeds.
        StringJoiner sj = new StringJoiner(", ");

        double brakingPerformancePercentage = Double.isFinite(brakingPerformance) ? brakingPerformance * 100d : 80d;
        String targetSpeedAction = coasting ? "Coasting"
                : String.format("Slow down %.0f%%", brakingPerformancePercentage);

        if (speedLimitAtSignal == 0d) {
            sj.add("Stop at signal");
        } else if (Double.isFinite(speedLimitAtSignal)) {
            sj.add(String.format("Max %s at signal",
                    MeasureUnitConversion.getDefault().displayText(speedLimitAtSignal, "m/s")));
        }
        if (brakingExpected) {
            sj.add("Expect braking");
        }
        if (proceedOnSight) {
            sj.add("Proceed on sight");
        }
        if (Double.isFinite(accelerationLimit)) {
            sj.add(String.format("Acceleration limit %s",
                    MeasureUnitConversion.getDefault().displayText(accelerationLimit, "m/s")));
        }
        if (Double.isFinite(targetSpeedFromSignal)) {
            sj.add(String.format("%s to %s after signal",
                    targetSpeedAction,
                    MeasureUnitConversion.getDefault().displayText(targetSpeedFromSignal, "m/s")));
        }

        if (Double.isFinite(targetSpeedFromSignalSight)) {
            sj.add(String.format("%s to %s from signal sight",
                    targetSpeedAction,
                    MeasureUnitConversion.getDefault().displayText(targetSpeedFromSignalSight, "m/s")));
        }

        if (!Double.isFinite(targetSpeedFromSignal)
                && !Double.isFinite(targetSpeedFromSignalSight)
                && !Double.isFinite(accelerationLimit)
                && !Double.isFinite(speedLimitAtSignal)
                && !brakingExpected) {
            sj.add("Proceed at track speed");
        }
        return sj.toString();
    }

    @Override
    public int hashCode() {
        // Mixes the numeric fields and two of the flags with multiplier 83; proceedOnSight is not
        // mixed in, so indications differing only there share a hash while equals still separates
        // them.
        int hash = 3;
        hash = 83 * hash + Double.hashCode(this.targetSpeedFromSignal);
        hash = 83 * hash + Double.hashCode(this.targetSpeedFromSignalSight);
        hash = 83 * hash + Double.hashCode(this.speedLimitAtSignal);
        hash = 83 * hash + Double.hashCode(this.accelerationLimit);
        hash = 83 * hash + Double.hashCode(this.brakingPerformance);
        hash = 83 * hash + Boolean.hashCode(this.coasting);
        hash = 83 * hash + Boolean.hashCode(this.brakingExpected);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final SignalIndication other = (SignalIndication) obj;
        if (Double.doubleToLongBits(this.targetSpeedFromSignal) != Double.doubleToLongBits(other.targetSpeedFromSignal)) {
            return false;
        }
        if (Double.doubleToLongBits(this.targetSpeedFromSignalSight) != Double.doubleToLongBits(other.targetSpeedFromSignalSight)) {
            return false;
        }
        if (Double.doubleToLongBits(this.brakingPerformance) != Double.doubleToLongBits(other.brakingPerformance)) {
            return false;
        }
        if (Double.doubleToLongBits(this.speedLimitAtSignal) != Double.doubleToLongBits(other.speedLimitAtSignal)) {
            return false;
        }
        if (this.brakingExpected != other.brakingExpected) {
            return false;
        }
        if (this.coasting != other.coasting) {
            return false;
        }
        if (Double.doubleToLongBits(this.accelerationLimit) != Double.doubleToLongBits(other.accelerationLimit)) {
            return false;
        }
        if (this.proceedOnSight != other.proceedOnSight) {
            return false;
        }
        return true;
    }

    /**
     * Treats both targets and the acceleration limit as percentages of maxSpeed, e.g. 50 with
     * maxSpeed 40 gives 20, and keeps the speed limit; NaN stays NaN and infinity stays infinite
     * for a positive maxSpeed.
     */
    public SignalIndication deriveForRelativeTargetSpeed(double maxSpeed) {
        return new SignalIndication(
                targetSpeedFromSignal * maxSpeed / 100,
                targetSpeedFromSignalSight * maxSpeed / 100,
                brakingPerformance,
                coasting,
                speedLimitAtSignal,
                brakingExpected,
                accelerationLimit * maxSpeed / 100,
                proceedOnSight
        );
    }

    /**
     * Scales only the speed limit as a percentage, e.g. 25 with maxSpeed 80 gives 20; a stop limit
     * of 0 stays 0 and an unlimited infinity stays infinite for a positive maxSpeed.
     */
    public SignalIndication deriveForRelativeSpeedLimit(double maxSpeed) {
        return new SignalIndication(
                targetSpeedFromSignal,
                targetSpeedFromSignalSight,
                brakingPerformance,
                coasting,
                speedLimitAtSignal * maxSpeed / 100,
                brakingExpected,
                accelerationLimit,
                proceedOnSight
        );
    }
}
