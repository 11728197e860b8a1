/*
 * Property editor that holds a duration as a count of milliseconds and shows it as text with a
 * three-digit millisecond part. getAsText splits the number into whole seconds, printed by format
 * as hh:mm:ss or d:hh:mm:ss, and a remainder in milliseconds. setAsText splits the text at its
 * last dot, turns the front part into seconds through parse and the PARSERS list, and adds the
 * rest. describe offers a worded form built unit by unit.
 */
package com.cyrilia.trilogy;

import com.google.common.collect.ImmutableList;

import java.beans.PropertyEditorSupport;
import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DurationFromMilliscondsPropertyEditor extends PropertyEditorSupport {

    /**
     * parse tries these in list order, and the first whole-text match wins. Each coefficient
     * multiplies the capture group at the same position. For example, "1:30" fails the bare-number
     * pattern and gives 1*60+30=90. The last pattern makes every unit optional: "1w 2d 3h" gives
     * 604800+172800+10800=788400, and an empty string matches it and yields 0.
     */
    private static final List<DurationFromMilliscondsPropertyEditor.Parser> PARSERS = ImmutableList.of(
            // seconds
            new Parser("^(\\d+)", 1),
            // mm:ss
            new Parser("^(\\d+):([0-5][0-9])", 60, 1),
            // hh:mm:ss
            new Parser("^(\\d+):([0-5][0-9]):([0-5][0-9])", 60 * 60, 60, 1),
            // d:hh:mm:ss
            new Parser("^(\\d+)d?:(0[0-9]|1[0-9]|2[0-3]):([0-5][0-9]):([0-5][0-9])", 24 * 60 * 60, 60 * 60, 60, 1),
            // weeks, days, hours, minutes, seconds
            new Parser("(?:(\\d+)\\s*w(?:eeks?)?\\s*)?(?:(\\d+)\\s*d(?:ays?)?\\s*)?(?:(\\d+)\\s*h(?:ours?)?\\s*)?(?:(\\d+)\\s*m(?:inutes?)?\\s*)?(?:(\\d+)\\s*s(?:econds?)?\\s*)?", 7 * 24 * 60 * 60, 24 * 60 * 60, 60 * 60, 60, 1)
    );

    public DurationFromMilliscondsPropertyEditor() {
        super();
    }

    public DurationFromMilliscondsPropertyEditor(Object source) {
        super(source);
    }

    @Override
    public String getAsText() {
        Object value = getValue();
        if (value instanceof Number) {
            // Example: 90500 ms splits into 90 seconds and 500 ms and prints as "00:01:30.500",
            // which setAsText reads back to 90500.
            final long ms = ((Number) value).longValue();
            final long secondsOnly = ms / 1000L;
            final long milliSecondsOnly = ms % 1000L;
            return String.format("%s.%03d", format(secondsOnly), milliSecondsOnly);
        }
        return "";
    }

    @Override
    public void setAsText(String text) {
        // parse yields seconds, so this scales to milliseconds. The product is a long. A part
        // after the last dot, as printed by getAsText, is added as milliseconds.
        final int dot = text.lastIndexOf('.');
        // Both branches store a Long. Text after the dot must be digits only; otherwise
        // Long.parseLong throws NumberFormatException.
        if (dot >= 0) {
            setValue(parse(text.substring(0, dot)) * 1000L + Long.parseLong(text.substring(dot + 1)));
            return;
        }
        setValue(parse(text) * 1000L);
    }

    /**
     * A leading minus is stripped and the rest parsed recursively, so "-1:30" gives -90. Text that
     * no pattern matches throws IllegalArgumentException. A group too large for an int makes
     * Integer.parseInt throw NumberFormatException.
     */
    public static int parse(String text) {
        if (text.startsWith("-")) {
            return -1 * parse(text.substring(1));
        }
        for (DurationFromMilliscondsPropertyEditor.Parser parser : PARSERS) {
            if (parser.matches(text)) {
                return parser.toSeconds(text);
            }
        }
        throw new IllegalArgumentException("The value must be expressed in seconds, or in the mm:ss, hh:mm:ss or d:hh:mm:ss formats.");
    }

    /**
     * Under one day, the value is printed as a time of day: 3661 gives "01:01:01". From one day
     * up, the whole days come first: 90061 gives "1:01:01:01", which the d:hh:mm:ss pattern reads
     * back.
     */
    public static String format(final long seconds) {
        if (seconds < 0) {
            return "-" + format(-seconds);
        }
        if (seconds < 24 * 60 * 60) {
            return LocalTime.ofSecondOfDay(seconds).format(DateTimeFormatter.ISO_LOCAL_TIME);
        }
        return seconds / (24 * 60 * 60) + ":" + LocalTime.ofSecondOfDay(seconds % (24 * 60 * 60)).format(DateTimeFormatter.ISO_LOCAL_TIME);
    }

    /**
     * Takes off weeks, days, hours, minutes and seconds in turn, and drops the trailing s of a
     * unit's name when its count is 1. For example, 3661 gives "1 hour 1 minute 1 second". A
     * negative value gets the minus sign with no space, as in "-1 hour".
     */
    public static String describe(final long seconds) {
        if (seconds == 0) {
            return "0 seconds";
        }
        String prefix = "";
        long value = seconds;
        if (seconds < 0) {
            prefix = "-";
            value = -seconds;
        }
        Duration duration = Duration.ofSeconds(value);
        StringBuilder str = new StringBuilder();
        for (ChronoUnit unit : new ChronoUnit[]{ChronoUnit.WEEKS, ChronoUnit.DAYS, ChronoUnit.HOURS, ChronoUnit.MINUTES, ChronoUnit.SECONDS}) {
            long remaining = (duration.getSeconds() / unit.getDuration().getSeconds());
            if (remaining != 0) {
                String name = unit.name().toLowerCase();
                str.append(' ').append(remaining).append(' ').append(remaining == 1 ? name.substring(0, name.length() - 1) : name);
                duration = duration.minusSeconds(unit.getDuration().getSeconds() * remaining);
            }
        }
        return prefix + str.toString().trim();
    }

    private static class Parser {

        private final Pattern pattern;
        private final int[] coefficients;

        public Parser(final String pattern, final int... coefficients) {
            this.pattern = Pattern.compile(pattern);
            this.coefficients = coefficients;
        }

        public Parser(final Pattern pattern, final int... coefficients) {
            this.pattern = pattern;
            this.coefficients = coefficients;
        }

        public boolean matches(final String text) {
            return pattern.matcher(text).matches();
        }

        /**
         * Absent or empty groups, such as units left out under the last pattern, add nothing. Text
         * that does not match gives 0, which parse never sees because it calls matches first.
         */
        public int toSeconds(final String text) {
            final Matcher matcher = pattern.matcher(text);
            int result = 0;
            if (matcher.matches()) {
                for (int i = 1; i <= matcher.groupCount(); i++) {
                    String value = matcher.group(i);
                    if (value != null && !value.isEmpty()) {
                        result += Integer.parseInt(value) * coefficients[i - 1];
                    }
                }
            }
            return result;
        }
    }
}
