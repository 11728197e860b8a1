/*
 * Validators are functions from a value to an error message, returning null when the value passes.
 * Number inputs are read via doubleValue; any other input is parsed from its toString, and a parse
 * failure yields the same message as a failed check.
 */
package com.cyrilia.trilogy;

import java.util.function.Function;

public class Validators {

    private Validators() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Runs the validators in argument order and returns the first non-null message; with no
     * validators the result is always null.
     */
    public static final Function<Object, String> and(Function<Object, String>... validators) {
        return t -> {
            for (Function<Object, String> validator : validators) {
                String error = validator.apply(t);
                if (error != null) {
                    return error;
                }
            }
            return null;
        };
    }

    public static final Function<Object, String> POSITIVE_NUMBER = t -> {
        try {
            // Example: "3.5" passes, while "0", "-1" and "abc" (NumberFormatException) all return
            // the same message.
            double val = t instanceof Number ? ((Number) t).doubleValue() : Double.parseDouble(t.toString());
            if (val > 0) {
                return null;
            }
            return Bundle.positiveValueRequired_MSG();
        } catch (NumberFormatException ex) {
            return Bundle.positiveValueRequired_MSG();
        }
    };

    /**
     * Example: le(10) accepts 10 and "10" but rejects 10.5.
     */
    public static final Function<Object, String> le(Number number) {
        return t -> {
            try {
                double val = t instanceof Number ? ((Number) t).doubleValue() : Double.parseDouble(t.toString());
                if (val <= number.doubleValue()) {
                    return null;
                }
                return Bundle.lessOrEqualRequired_MSG(number);
            } catch (NumberFormatException ex) {
                return Bundle.lessOrEqualRequired_MSG(number);
            }
        };
    }

    public static final Function<Object, String> lt(Number number) {
        return t -> {
            try {
                double val = t instanceof Number ? ((Number) t).doubleValue() : Double.parseDouble(t.toString());
                if (val < number.doubleValue()) {
                    return null;
                }
                return Bundle.lessThanRequired_MSG(number);
            } catch (NumberFormatException ex) {
                return Bundle.lessThanRequired_MSG(number);
            }
        };
    }

    /**
     * Also accepts zero and reuses POSITIVE_NUMBER's message for failures.
     */
    public static final Function<Object, String> NON_NEGATIVE_NUMBER = t -> {
        try {
            double val = t instanceof Number ? ((Number) t).doubleValue() : Double.parseDouble(t.toString());
            if (val >= 0) {
                return null;
            }
            return Bundle.positiveValueRequired_MSG();
        } catch (NumberFormatException ex) {
            return Bundle.positiveValueRequired_MSG();
        }
    };


}
