/*
 * Describes how a new number is derived from an old one: replaced by an absolute value, shifted by
 * a delta, scaled by a factor, scaled by 1 plus a delta factor, or scaled and then shifted
 * (compound). Static factories build the variants, toString and toEditingString render them as
 * text, with or without a MeasureUnitConverter, and fromString parses text back. In the text form
 * a plain number is absolute, a signed number is a delta, "n%" is a factor and a signed "n%" is a
 * delta factor. The compound variant has no text form in these helpers, so they throw
 * IllegalArgumentException for it.
 */
package com.cyrilia.trilogy;

import com.google.common.base.Preconditions;
import java.util.Locale;
import com.cyrilia.trilogy.common.measures.spi.MeasureUnitConverter;

public interface ValueSpecification {

    /**
     * Returns the value that replaces oldDouble under this specification.
     */
    double getNewValue(double oldDouble);

    /**
     * Throws IllegalArgumentException for a negative value.
     */
    public static AbsoluteValueSpecification absolute(double value) {
        return new AbsoluteValueSpecification(value);
    }

    public static DeltaValueSpecification delta(double delta) {
        return new DeltaValueSpecification(delta);
    }

    public static FactorValueSpecification factor(double factor) {
        return new FactorValueSpecification(factor);
    }

    /**
     * Throws IllegalArgumentException unless deltaFactor is greater than -1, so the multiplier 1 +
     * deltaFactor stays positive.
     */
    public static DeltaFactorValueSpecification deltaFactor(double deltaFactor) {
        return new DeltaFactorValueSpecification(deltaFactor);
    }

    public static CompoundValueSpecification compound(double delta, double factor) {
        return new CompoundValueSpecification(delta, factor);
    }

    /**
     * Formats with Locale.ROOT and one decimal, so the decimal separator is always '.', matching
     * Double.parseDouble in fromString. Examples: absolute 12.34 gives "12.3", factor 1.5 gives
     * "150.0%", deltaFactor -0.2 gives "-20.0%", delta 3 gives "+3.0". Extra digits are lost, so
     * factor 0.1234 returns from fromString as 0.123.
     */
    public static String toString(ValueSpecification obj) {
        if (obj instanceof AbsoluteValueSpecification) {
            AbsoluteValueSpecification spec = (AbsoluteValueSpecification) obj;
            double value = spec.getValue();
            return String.format(Locale.ROOT, "%1.1f", value);
        }
        if (obj instanceof FactorValueSpecification) {
            FactorValueSpecification spec = (FactorValueSpecification) obj;
            double factor = spec.getFactor();
            return String.format(Locale.ROOT, "%1.1f%%", factor * 100);
        }
        if (obj instanceof DeltaFactorValueSpecification) {
            DeltaFactorValueSpecification spec = (DeltaFactorValueSpecification) obj;
            double deltaFactor = spec.getDeltaFactor();
            // The sign is written separately and the magnitude formatted with abs, so zero renders
            // as "+0.0%".
            String signum = deltaFactor >= 0 ? "+" : "-";
            return signum + String.format(Locale.ROOT, "%1.1f%%", Math.abs(deltaFactor) * 100);
        }
        if (obj instanceof DeltaValueSpecification) {
            DeltaValueSpecification spec = (DeltaValueSpecification) obj;
            double delta = spec.getDelta();
            String signum = delta >= 0 ? "+" : "-";
            return signum + String.format(Locale.ROOT, "%1.1f", Math.abs(delta));
        }
        throw new IllegalArgumentException("Not supported: " + obj.getClass().getSimpleName());
    }

    /**
     * Absolute and delta values go through converter.displayText for unit-aware output. The
     * percentage branches call String.format without a locale, so their decimal separator follows
     * the default locale.
     */
    public static String toString(ValueSpecification obj, MeasureUnitConverter converter) {
        if (obj instanceof AbsoluteValueSpecification) {
            AbsoluteValueSpecification spec = (AbsoluteValueSpecification) obj;
            double value = spec.getValue();
            return converter.displayText(value);
        }
        if (obj instanceof FactorValueSpecification) {
            FactorValueSpecification spec = (FactorValueSpecification) obj;
            double factor = spec.getFactor();
            return String.format("%1.1f%%", factor * 100);
        }
        if (obj instanceof DeltaFactorValueSpecification) {
            DeltaFactorValueSpecification spec = (DeltaFactorValueSpecification) obj;
            double deltaFactor = spec.getDeltaFactor();
            String signum = deltaFactor >= 0 ? "+" : "-";
            return String.format("%s%1.1f%%", signum, Math.abs(deltaFactor) * 100);
        }
        if (obj instanceof DeltaValueSpecification) {
            DeltaValueSpecification spec = (DeltaValueSpecification) obj;
            double delta = spec.getDelta();
            String signum = delta >= 0 ? "+" : "-";
            return String.format("%s%s", signum, converter.displayText(Math.abs(delta)));
        }
        throw new IllegalArgumentException("Not supported: " + obj.getClass().getSimpleName());
    }

    /**
     * Same as the display form, but uses converter.editingText, and the percentage branches use
     * Locale.ROOT.
     */
    public static String toEditingString(ValueSpecification obj, MeasureUnitConverter converter) {
        if (obj instanceof AbsoluteValueSpecification) {
            AbsoluteValueSpecification spec = (AbsoluteValueSpecification) obj;
            double value = spec.getValue();
            return converter.editingText(value);
        }
        if (obj instanceof FactorValueSpecification) {
            FactorValueSpecification spec = (FactorValueSpecification) obj;
            double factor = spec.getFactor();
            return String.format(Locale.ROOT, "%1.1f%%", factor * 100);
        }
        if (obj instanceof DeltaFactorValueSpecification) {
            DeltaFactorValueSpecification spec = (DeltaFactorValueSpecification) obj;
            double deltaFactor = spec.getDeltaFactor();
            String signum = deltaFactor >= 0 ? "+" : "-";
            return String.format(Locale.ROOT, "%s%1.1f%%", signum, Math.abs(deltaFactor) * 100);
        }
        if (obj instanceof DeltaValueSpecification) {
            DeltaValueSpecification spec = (DeltaValueSpecification) obj;
            double delta = spec.getDelta();
            String signum = delta >= 0 ? "+" : "-";
            return String.format("%s%s", signum, converter.editingText(Math.abs(delta)));
        }
        throw new IllegalArgumentException("Not supported: " + obj.getClass().getSimpleName());
    }

    /**
     * Trims the text, then lets a trailing '%' and a leading sign pick the variant. Examples:
     * "150%" gives factor 1.5, "-20%" gives deltaFactor -0.2, "12.5 kg" gives absolute 12.5, "-5"
     * gives delta -5 rather than a negative absolute. Unparsable numbers throw
     * NumberFormatException.
     */
    public static ValueSpecification fromString(String str) {
        str = str.trim();
        if (str.endsWith("%")) {
            if (!str.startsWith("+") && !str.startsWith("-")) {
                double factor = Double.parseDouble(str.substring(0, str.length() - 1)) / 100;
                return ValueSpecification.factor(factor);
            } else {
                // deltaFactor
                double sign = str.startsWith("+") ? 1 : -1;
                // Substring from 1 to length-1 strips both the sign and the '%'.
                double deltaFactor = Double.parseDouble(str.substring(1, str.length() - 1)) / 100;
                return ValueSpecification.deltaFactor(sign * deltaFactor);
            }
        } else {
            if (!str.startsWith("+") && !str.startsWith("-")) {
                // Keeps only the text before the first space, dropping a trailing unit such as "
                // kg".
                if (str.contains(" ")) {
                    str = str.substring(0, str.indexOf(" "));
                }
                return ValueSpecification.absolute(Double.parseDouble(str));

            }
            double sign = str.startsWith("+") ? 1 : -1;
            str = str.substring(1);
            if (str.contains(" ")) {
                str = str.substring(0, str.indexOf(" "));
            }
            double delta = Double.parseDouble(str);
            return ValueSpecification.delta(sign * delta);
        }
    }

    /**
     * Same grammar as fromString(String), but absolute and delta numbers are read by
     * converter.editedValue after the text past the first space is cut off; percentages still use
     * Double.parseDouble.
     */
    public static ValueSpecification fromString(String str, MeasureUnitConverter converter) {
        str = str.trim();
        if (str.endsWith("%")) {
            if (!str.startsWith("+") && !str.startsWith("-")) {
                double factor = Double.parseDouble(str.substring(0, str.length() - 1)) / 100;
                return ValueSpecification.factor(factor);
            } else {
                // deltaFactor
                double sign = str.startsWith("+") ? 1 : -1;
                double deltaFactor = Double.parseDouble(str.substring(1, str.length() - 1)) / 100;
                return ValueSpecification.deltaFactor(sign * deltaFactor);
            }
        } else {
            if (!str.startsWith("+") && !str.startsWith("-")) {
                if (str.contains(" ")) {
                    str = str.substring(0, str.indexOf(" "));
                }
                return ValueSpecification.absolute(converter.editedValue(str));

            }
            double sign = str.startsWith("+") ? 1 : -1;
            str = str.substring(1);
            if (str.contains(" ")) {
                str = str.substring(0, str.indexOf(" "));
            }
            double delta = converter.editedValue(str);
            return ValueSpecification.delta(sign * delta);
        }
    }

    /**
     * Ignores the old value and always returns the stored one.
     */
    class AbsoluteValueSpecification implements ValueSpecification {
        final double value;

        private AbsoluteValueSpecification(double value) {
            // Accepts zero and any positive value.
            Preconditions.checkArgument(value >= 0, "Value must be positive");
            this.value = value;
        }

        @Override
        public double getNewValue(double oldDouble) {
            return value;
        }

        public double getValue() {
            return value;
        }

        @Override
        public int hashCode() {
            return Double.hashCode(value);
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
            final AbsoluteValueSpecification other = (AbsoluteValueSpecification) obj;
            if (this.value != other.value) {
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            return Double.toString(value);
        }

    }

    /**
     * Adds delta to the old value; there is no range check, so any double is accepted.
     */
    class DeltaValueSpecification implements ValueSpecification {
        final double delta;

        private DeltaValueSpecification(double delta) {
            this.delta = delta;
        }

        @Override
        public double getNewValue(double oldDouble) {
            return oldDouble + delta;
        }

        public double getDelta() {
            return delta;
        }

        @Override
        public int hashCode() {
            return Double.hashCode(delta);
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
            final DeltaValueSpecification other = (DeltaValueSpecification) obj;
            if (this.delta != other.delta) {
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            // Uses full Double precision, for example -2.5 gives "-2.5", unlike the one-decimal
            // static toString.
            return (delta >= 0 ? "+" : "-") + Double.toString(Math.abs(delta));
        }

    }

    class FactorValueSpecification implements ValueSpecification {
        final double factor;

        private FactorValueSpecification(double factor) {
            Preconditions.checkArgument(factor > 0, "Factor must be positive");
            this.factor = factor;
        }

        @Override
        public double getNewValue(double oldDouble) {
            // Math.round returns a whole number: old 7 with factor 1.5 is 10.5, which rounds to
            // 11.
            return Math.round(oldDouble * factor);
        }

        public double getFactor() {
            return factor;
        }

        @Override
        public int hashCode() {
            int hash = 3;
            hash = 89 * hash + (int) (Double.doubleToLongBits(this.factor) ^ (Double.doubleToLongBits(this.factor) >>> 32));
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
            final FactorValueSpecification other = (FactorValueSpecification) obj;
            // Compares bit patterns, the same bits hashCode folds, so equal objects always hash
            // alike.
            if (Double.doubleToLongBits(this.factor) != Double.doubleToLongBits(other.factor)) {
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            // Example: factor 1.5 gives "150.0%".
            return Double.toString(factor * 100) + "%";
        }

    }

    class DeltaFactorValueSpecification implements ValueSpecification {
        final double deltaFactor;

        private DeltaFactorValueSpecification(double deltaFactor) {
            Preconditions.checkArgument(deltaFactor > -1, "Delta-Factor must be greater than -100%");
            this.deltaFactor = deltaFactor;
        }

        @Override
        public double getNewValue(double oldDouble) {
            // Example: old 200 with deltaFactor -0.25 gives 150; old 3 with 0.1 is 3.3, which
            // rounds to 3.
            return Math.round(oldDouble * (1 + deltaFactor));
        }

        public double getDeltaFactor() {
            return deltaFactor;
        }


        @Override
        public int hashCode() {
            int hash = 7;
            hash = 29 * hash + (int) (Double.doubleToLongBits(this.deltaFactor) ^ (Double.doubleToLongBits(this.deltaFactor) >>> 32));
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
            final DeltaFactorValueSpecification other = (DeltaFactorValueSpecification) obj;
            if (Double.doubleToLongBits(this.deltaFactor) != Double.doubleToLongBits(other.deltaFactor)) {
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            return (deltaFactor >= 0 ? "+" : "-") + Double.toString(Math.abs(deltaFactor) * 100) + "%";
        }

    }

    /**
     * Scales the old value by factor, rounds it, then adds delta.
     */
    class CompoundValueSpecification implements ValueSpecification {
        final double delta;
        final double factor;

        public CompoundValueSpecification(double delta, double factor) {
            Preconditions.checkArgument(factor > 0, "Factor must be positive");
            this.delta = delta;
            this.factor = factor;
        }

        @Override
        public double getNewValue(double oldDouble) {
            // Delta is added after rounding, so the result can be fractional: old 10, factor 1.25,
            // delta 0.5 gives round(12.5) = 13, plus 0.5 = 13.5.
            return Math.round(oldDouble * factor) + delta;
        }

        @Override
        public int hashCode() {
            int hash = 7;
            hash = 23 * hash + (int) (Double.doubleToLongBits(this.delta) ^ (Double.doubleToLongBits(this.delta) >>> 32));
            hash = 23 * hash + (int) (Double.doubleToLongBits(this.factor) ^ (Double.doubleToLongBits(this.factor) >>> 32));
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
            final CompoundValueSpecification other = (CompoundValueSpecification) obj;
            if (Double.doubleToLongBits(this.delta) != Double.doubleToLongBits(other.delta)) {
                return false;
            }
            if (Double.doubleToLongBits(this.factor) != Double.doubleToLongBits(other.factor)) {
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            String str = "";
            // A factor of exactly 1 and a zero delta are left out, so factor 2 with delta -2 gives
            // "200.0% -2.0", and factor 1 with delta 0 gives "".
            if (factor != 1) {
                str += Double.toString(factor * 100) + "% ";
            }
            if (delta > 0) {
                str += "+" + delta;
            } else if (delta < 0) {
                str += "-" + (-delta);
            }
            // trim removes the trailing space left when only the factor part was written.
            return str.trim();
        }
    }
}
