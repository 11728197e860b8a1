/*
 * Describes how an old integer time value is turned into a new one, in five forms. A fixed
 * absolute value ignores the old one, a delta is added, a factor multiplies, a relative percentage
 * changes it, and a compound form applies a factor and then a delta. Static factories build each
 * form. The static toString/fromString pair maps four of the forms to short text: a plain
 * duration, a signed duration, "N%" and "+N%"/"-N%". Duration text is produced and parsed by
 * DurationToSecondsSingleValueConverter. The compound form has no text mapping, and toString
 * rejects it.
 */
package com.cyrilia.trilogy;

import com.google.common.base.Preconditions;

public interface TimeSpecification {

    /**
     * Each implementation below decides whether oldTime is used at all; the absolute form ignores
     * it.
     */
    public int getNewTime(int oldTime);

    public static AbsoluteTimeSpecification absolute(int value) {
        return new AbsoluteTimeSpecification(value);
    }

    public static DeltaTimeSpecification delta(int delta) {
        return new DeltaTimeSpecification(delta);
    }

    public static FactorTimeSpecification factor(double factor) {
        return new FactorTimeSpecification(factor);
    }

    public static DeltaFactorTimeSpecification deltaFactor(double deltaFactor) {
        return new DeltaFactorTimeSpecification(deltaFactor);
    }

    public static CompoundTimeSpecification compound(int delta, double factor) {
        return new CompoundTimeSpecification(delta, factor);
    }

    /**
     * Shared instance that fromString uses to parse duration text; toString uses the converter's
     * INSTANCE field instead.
     */
    public static final DurationToSecondsSingleValueConverter inner = new DurationToSecondsSingleValueConverter();

    /**
     * Dispatches on the concrete type in the order shown. A CompoundTimeSpecification or any other
     * implementation reaches the exception. Null also reaches the else branch, where
     * obj.getClass() throws NullPointerException.
     */
    public static String toString(TimeSpecification obj) {
        if (obj instanceof AbsoluteTimeSpecification) {
            AbsoluteTimeSpecification spec = (AbsoluteTimeSpecification)obj;
            int value = spec.getValue();
            return DurationToSecondsSingleValueConverter.INSTANCE.secondsToString(value);
        } else if (obj instanceof FactorTimeSpecification) {
            FactorTimeSpecification spec = (FactorTimeSpecification)obj;
            double factor = spec.getFactor();
            // A factor of 1.5 is written as "150.0%", and fromString reads that back as 150.0 /
            // 100.0 = 1.5.
            return Double.toString(factor*100.0) + "%";
        } else if (obj instanceof DeltaFactorTimeSpecification) {
            DeltaFactorTimeSpecification spec = (DeltaFactorTimeSpecification)obj;
            double deltaFactor = spec.getDeltaFactor();
            // Zero counts as positive, so no change is written "+0.0%". The sign is written on its
            // own and the magnitude through Math.abs, so fromString can strip exactly one leading
            // character.
            String signum = deltaFactor >= 0.0? "+" : "-";
            return signum + Double.toString(Math.abs(deltaFactor) * 100.0) + "%";
        } else if (obj instanceof DeltaTimeSpecification) {
            DeltaTimeSpecification spec = (DeltaTimeSpecification)obj;
            int delta = spec.getDelta();
            String signum = delta >= 0? "+" : "-";
            // A delta of -90 becomes "-" followed by the duration text for 90.
            return signum + DurationToSecondsSingleValueConverter.INSTANCE.secondsToString(Math.abs(delta));
        } else {
            throw new IllegalArgumentException("Not supported: " + obj.getClass().getSimpleName());
        }
    }

    /**
     * Checks run in order. A trailing "%" selects a percentage form, and only then does a leading
     * sign choose a relative change over a plain factor. Without "%", a leading sign means a
     * delta, and anything else is an absolute value. A null argument fails at trim.
     */
    public static TimeSpecification fromString(String str) {
        str = str.trim();
        if (str.endsWith("%")) {
            if (str.startsWith("+") || str.startsWith("-")) {
                double sign = str.startsWith("+")? 1.0 : -1.0;
                // Strips the sign and the "%": "-25%" parses "25", divides it to 0.25 and negates
                // it to -0.25. "-100%" gives -1.0, which the DeltaFactorTimeSpecification
                // constructor rejects.
                double deltaFactor = Double.parseDouble(str.substring(1, str.length()-1))/100.0;
                return deltaFactor(sign*deltaFactor);
            } else {
                // "80%" gives factor 0.8; "0%" gives 0.0, which the FactorTimeSpecification
                // constructor rejects because the factor must be above zero.
                double factor = Double.parseDouble(str.substring(0, str.length()-1))/100.0;
                return factor(factor);
            }
        } else if (str.startsWith("+") || str.startsWith("-")) {
            int sign = str.startsWith("+")? 1 : -1;
                // The sign is removed before the duration parser sees the text and is applied to
                // its result afterwards.
                int delta = inner.stringToSeconds(str.substring(1));
                return delta(sign*delta);
        } else {
            // Unsigned, unsuffixed text is an absolute value; its constructor rejects negative
            // results.
            return absolute(inner.stringToSeconds(str));
        }
    }

    /**
     * Nested in the interface, so it is implicitly public and static. Its private constructor
     * leaves the static factory as the way to create it. The check accepts zero and rejects only
     * negative values.
     */
    public class AbsoluteTimeSpecification implements TimeSpecification {

        final int value;

        private AbsoluteTimeSpecification(int value) {
            Preconditions.checkArgument(value >= 0, "Value must be positive");
            this.value = value;
        }

        @Override
        public int getNewTime(int oldTime) {
            return value;
        }

        public int getValue() {
            return value;
        }

        @Override
        public int hashCode() {
            return Integer.hashCode(this.value);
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
            final AbsoluteTimeSpecification other = (AbsoluteTimeSpecification) obj;
            if (this.value != other.value) {
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            // Gives the raw integer, unlike the duration text produced by the static
            // TimeSpecification.toString.
            return Integer.toString(this.value);
        }

    }

    /**
     * Adds the signed delta to the old time; an int sum past the int range wraps around.
     */
    public class DeltaTimeSpecification implements TimeSpecification {

        final int delta;

        private DeltaTimeSpecification(int delta) {
            this.delta = delta;
        }

        @Override
        public int getNewTime(int oldTime) {
            return oldTime + delta;
        }

        public int getDelta() {
            return delta;
        }

        @Override
        public int hashCode() {
            return Integer.hashCode(this.delta);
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
            final DeltaTimeSpecification other = (DeltaTimeSpecification) obj;
            if (this.delta != other.delta) {
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            // Raw signed integer: -30 gives "-30" and zero gives "+0".
            return (this.delta >= 0? "+" : "-") + Integer.toString(Math.abs(this.delta));
        }

    }

    /**
     * Scales the old time and rounds half up: factor 1.5 on 7 gives 10.5, which rounds to 11. The
     * constructor rejects zero, negative values and NaN, because NaN > 0.0 is false.
     */
    public class FactorTimeSpecification implements TimeSpecification {

        final double factor;

        private FactorTimeSpecification(double factor) {
            Preconditions.checkArgument(factor > 0.0, "Factor must be positive");
            this.factor = factor;
        }

        @Override
        public int getNewTime(int oldTime) {
            return (int)Math.round(oldTime * factor);
        }

        public double getFactor() {
            return factor;
        }

        @Override
        public int hashCode() {
            return Double.hashCode(this.factor);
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
            final FactorTimeSpecification other = (FactorTimeSpecification) obj;
            // Compares bit patterns, which matches Double.hashCode used in hashCode above.
            if (Double.doubleToLongBits(this.factor) != Double.doubleToLongBits(other.factor)) {
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            return Double.toString(this.factor*100.0) + "%";
        }

    }

    /**
     * Applies a relative change through the multiplier 1 + deltaFactor. For example, 0.25 on 80
     * gives 100, and -0.5 on 7 gives round(3.5) = 4. The constructor keeps deltaFactor above -1.0,
     * so the multiplier stays positive.
     */
    public class DeltaFactorTimeSpecification implements TimeSpecification {

        final double deltaFactor;

        private DeltaFactorTimeSpecification(double deltaFactor) {
            Preconditions.checkArgument(deltaFactor > -1.0, "Delta-Factor must be greater than -100%");
            this.deltaFactor = deltaFactor;
        }

        @Override
        public int getNewTime(int oldTime) {
            return (int)Math.round(oldTime * (1.0 + deltaFactor));
        }

        public double getDeltaFactor() {
            return deltaFactor;
        }

        @Override
        public int hashCode() {
            return Double.hashCode(this.deltaFactor);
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
            final DeltaFactorTimeSpecification other = (DeltaFactorTimeSpecification) obj;
            if (Double.doubleToLongBits(this.deltaFactor) != Double.doubleToLongBits(other.deltaFactor)) {
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            return (this.deltaFactor >= 0.0? "+" : "-") + Double.toString(Math.abs(this.deltaFactor)*100.0) + "%";
        }

    }

    /**
     * Multiplies and rounds first, then adds the delta: factor 2.0 and delta -5 on 10 give 20 - 5
     * = 15. Unlike the other forms, its constructor is public.
     */
    public class CompoundTimeSpecification implements TimeSpecification {

        final int delta;
        final double factor;

        public CompoundTimeSpecification(int delta, double factor) {
            Preconditions.checkArgument(factor > 0.0, "Factor must be positive");
            this.delta = delta;
            this.factor = factor;
        }

        @Override
        public int getNewTime(int oldTime) {
            return (int)Math.round(oldTime * factor) + delta;
        }

        @Override
        public int hashCode() {
            int hash = 5;
            hash = 17 * hash + this.delta;
            // The XOR result is a long. Math.round has no long overload, so the value widens to
            // float and the float version returns an int, saturating at the int range. Equal
            // objects still get equal hashes.
            hash = 17 * hash + Math.round(Double.doubleToLongBits(this.factor) ^ (Double.doubleToLongBits(this.factor) >>> 32));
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
            final CompoundTimeSpecification other = (CompoundTimeSpecification) obj;
            if (this.delta != other.delta) {
                return false;
            }
            if (Double.doubleToLongBits(this.factor) != Double.doubleToLongBits(other.factor)) {
                return false;
            }
            return true;
        }

        /**
         * Leaves out a factor of exactly 1.0 and a zero delta. Factor 1.5 with delta -20 gives
         * "150.0% -20", and factor 1.0 with delta 0 gives the empty string.
         */
        @Override
        public String toString() {
            String str = "";
            if (factor != 1.0) {
                str += Double.toString(factor*100) + "% ";
            }
            if (delta > 0) {
                str += "+" + delta;
            } else if (delta < 0) {
                str += "-" + -delta;
            }
            return str.trim();
        }

    }

}
