/*
 * Base for one named simulation result. It stores four strings, and each subclass holds a typed
 * value. The display text is computed once in the constructor, by String.format or a helper, and
 * is never recomputed from the value. The static factories choose the subclass. Equality needs the
 * same exact class, the same four strings and equal values.
 */
package com.cyrilia.trilogy.simulation.state;

import com.cyrilia.trilogy.SecondsAsTime;

import java.io.Serializable;
import java.time.Duration;
import java.util.Objects;

/**
 * One named result of a simulation run: its value, the text shown for it, a display name and a
 * description.
 *
 * @param <T> type of the value
 */
public abstract class SimulationSummaryItemDTO<T> implements Serializable {

    /**
     * Serialization identity is per class, so each nested class below declares its own.
     */
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String displayName;
    /**
     * Fixed at construction; subclasses pass it up already formatted.
     */
    private final String displayValue;
    private final String description;

    protected SimulationSummaryItemDTO(String name, String displayName, String displayValue, String description) {
        this.name = name;
        this.displayName = displayName;
        this.displayValue = displayValue;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public String getDescription() {
        return description;
    }

    public abstract T getValue();

    /**
     * Lets callers learn the value's type at run time, since T is erased.
     */
    public abstract Class<T> getValueType();

    /**
     * The int is boxed and formatted with formatString, e.g. 42 with "%d" gives "42"; a specifier
     * for another type, such as "%.1f", throws IllegalFormatConversionException at creation.
     */
    public static SimulationSummaryItemDTO<Integer> forInteger(String name, String displayName, String description, int value, String formatString) {
        return new IntegerItem(name, displayName, description, value, formatString);
    }

    /**
     * The value is shown through formatString; a text without format specifiers is shown as it
     * stands.
     */
    public static SimulationSummaryItemDTO<Double> forDouble(String name, String displayName, String description, double value, String formatString) {
        // For example, 3.14159 with "%.2f" gives "3.14".
        return new DoubleItem(name, displayName, description, value, formatString);
    }

    /**
     * @param value the percentage, e.g. 75.0 for 75%
     */
    public static SimulationSummaryItemDTO<Double> forPercentage(String name, String displayName, String description, double value) {
        return new PercentageItem(name, displayName, description, value);
    }

    /**
     * The value must not be null, because its seconds are read to build the text; any fraction of
     * a second is left out of that text but kept in the value.
     */
    public static SimulationSummaryItemDTO<Duration> forDuration(String name, String displayName, String description, Duration value) {
        return new DurationItem(name, displayName, description, value);
    }

    /**
     * The display text is String.valueOf of the flag, "true" or "false".
     */
    public static SimulationSummaryItemDTO<Boolean> forBoolean(String name, String displayName, String description, boolean value) {
        return new BooleanItem(name, displayName, description, value);
    }

    /**
     * The same string serves as both value and display text.
     */
    public static SimulationSummaryItemDTO<String> forString(String name, String displayName, String description, String value) {
        return new StringItem(name, displayName, description, value);
    }

    @Override
    public int hashCode() {
        // Includes the subclass's value, in line with equals.
        return Objects.hash(name, displayName, displayValue, description, getValue());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Exact class match, so a PercentageItem and a DoubleItem holding the same value and
        // strings never compare equal.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final SimulationSummaryItemDTO<?> other = (SimulationSummaryItemDTO<?>) obj;
        return Objects.equals(name, other.name)
                && Objects.equals(displayName, other.displayName)
                && Objects.equals(displayValue, other.displayValue)
                && Objects.equals(description, other.description)
                && Objects.equals(getValue(), other.getValue());
    }

    @Override
    public String toString() {
        // Shows the display text rather than the raw value, e.g. "delay=75.0%".
        return name + "=" + displayValue;
    }

    public static class IntegerItem extends SimulationSummaryItemDTO<Integer> {

        private static final long serialVersionUID = 1L;

        private final Integer value;

        public IntegerItem(String name, String displayName, String description, Integer value) {
            // Defaults to "%d", so 7 is shown as "7".
            this(name, displayName, description, value, "%d");
        }

        public IntegerItem(String name, String displayName, String description, Integer value, String formatString) {
            // The text is formatted from the parameter, because the field cannot be set before the
            // super call.
            super(name, displayName, String.format(formatString, value), description);
            this.value = value;
        }

        @Override
        public Integer getValue() {
            return value;
        }

        @Override
        public Class<Integer> getValueType() {
            return Integer.class;
        }
    }

    public static class DoubleItem extends SimulationSummaryItemDTO<Double> {

        private static final long serialVersionUID = 1L;

        private final Double value;

        /**
         * Takes a primitive double, so the stored value is never null.
         */
        public DoubleItem(String name, String displayName, String description, double value, String formatString) {
            super(name, displayName, String.format(formatString, value), description);
            this.value = value;
        }

        @Override
        public Double getValue() {
            return value;
        }

        @Override
        public Class<Double> getValueType() {
            return Double.class;
        }
    }

    public static class PercentageItem extends SimulationSummaryItemDTO<Double> {

        private static final long serialVersionUID = 1L;

        private final Double value;

        public PercentageItem(String name, String displayName, String description, double value) {
            // For example, 75.0 gives "75.0%"; a width of 2 never pads, since a figure with one
            // decimal has at least three characters.
            super(name, displayName, String.format("%2.1f%%", value), description);
            this.value = value;
        }

        @Override
        public Double getValue() {
            return value;
        }

        @Override
        public Class<Double> getValueType() {
            return Double.class;
        }
    }

    public static class DurationItem extends SimulationSummaryItemDTO<Duration> {

        private static final long serialVersionUID = 1L;

        private final Duration value;

        public DurationItem(String name, String displayName, String description, Duration value) {
            // For example, a Duration of 90.7 seconds is formatted from 90 seconds.
            super(name, displayName, SecondsAsTime.toString(value.getSeconds()), description);
            this.value = value;
        }

        @Override
        public Duration getValue() {
            return value;
        }

        @Override
        public Class<Duration> getValueType() {
            return Duration.class;
        }
    }

    public static class BooleanItem extends SimulationSummaryItemDTO<Boolean> {

        private static final long serialVersionUID = 1L;

        private final Boolean value;

        public BooleanItem(String name, String displayName, String description, Boolean value) {
            // The display text comes from String.valueOf, so a null value is shown as "null".
            this(name, displayName, String.valueOf(value), description, value);
        }

        /**
         * Lets the caller choose its own text, such as "Yes", independent of the value.
         */
        public BooleanItem(String name, String displayName, String displayValue, String description, Boolean value) {
            super(name, displayName, displayValue, description);
            this.value = value;
        }

        @Override
        public Boolean getValue() {
            return value;
        }

        @Override
        public Class<Boolean> getValueType() {
            return Boolean.class;
        }
    }

    public static class StringItem extends SimulationSummaryItemDTO<String> {

        private static final long serialVersionUID = 1L;

        private final String value;

        public StringItem(String name, String displayName, String description, String value) {
            super(name, displayName, value, description);
            this.value = value;
        }

        @Override
        public String getValue() {
            return value;
        }

        @Override
        public Class<String> getValueType() {
            return String.class;
        }
    }

    /**
     * An item whose value could not be computed.
     */
    public static class MissingItem extends SimulationSummaryItemDTO<Object> {

        private static final long serialVersionUID = 1L;

        public MissingItem(String name, String displayName, String description) {
            // Shows "-" when no text is given.
            this(name, displayName, "-", description);
        }

        public MissingItem(String name, String displayName, String displayValue, String description) {
            super(name, displayName, displayValue, description);
        }

        @Override
        public Object getValue() {
            // Always null, so two missing items with matching strings are equal.
            return null;
        }

        @Override
        public Class<Object> getValueType() {
            // Object.class, since no value exists to type more narrowly.
            return Object.class;
        }
    }

}
