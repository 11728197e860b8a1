/*
 * Property editor that holds a duration as a whole number of seconds. setAsText hands the text to
 * parse, which tries the PARSERS patterns in order and multiplies each captured number by its
 * coefficient. getAsText prints the stored number through format as hh:mm:ss, or as d:hh:mm:ss
 * from one day up. describe gives a worded form built unit by unit.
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

public class DurationFromSecondsPropertyEditor extends PropertyEditorSupport {

    /**
     * Tried in list order, and the first whole-text match wins; each coefficient scales the group
     * at the same position. For example, "1:01:01" gives 3600+60+1=3661 and "2h30m" gives
     * 7200+1800=9000. The empty string matches the last pattern and gives 0.
     */
    private static final List<Parser> PARSERS = ImmutableList.of(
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

    public DurationFromSecondsPropertyEditor() {
        super();
    }

    public DurationFromSecondsPropertyEditor(Object source) {
        super(source);
    }

    @Override
    public String getAsText() {
        Object value = getValue();
        if (value instanceof Number) {
            // Any Number is accepted and truncated to a long. Anything else, including null, shows
            // as an empty string.
            return format(((Number) value).longValue());
        }
        return "";
    }

    @Override
    public void setAsText(String text) {
        // Stores an Integer. There is no fraction part here, so "1:30.5" matches no pattern and
        // throws IllegalArgumentException.
        setValue(parse(text));
    }

    /**
     * A leading minus negates the recursive result, so "-90" gives -90. Unmatched text throws
     * IllegalArgumentException, and a group too large for an int throws NumberFormatException.
     */
    public static int parse(String text) {
        if (text.startsWith("-")) {
            return -1 * parse(text.substring(1));
        }
        for (Parser parser : PARSERS) {
            if (parser.matches(text)) {
                return parser.toSeconds(text);
            }
        }
        throw new IllegalArgumentException("The value must be expressed in seconds, or in the mm:ss, hh:mm:ss or d:hh:mm:ss formats.");
    }

    /**
     * Negative values print with a leading minus. Below 86400 seconds the value shows as a time of
     * day, so 90 gives "00:01:30". Beyond that the days count comes first, so 90061 gives
     * "1:01:01:01".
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
     * Subtracts each unit's whole count before moving to the next smaller unit, and uses the
     * singular name when the count is 1. For example, 90061 gives "1 day 1 hour 1 minute 1
     * second".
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
         * Groups that are null or empty count as zero. If the text does not match, the result is
         * 0.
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
