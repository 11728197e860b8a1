/*
 * Edits a time held as a signed number of seconds through its text form. Text is parsed by trying
 * a fixed list of regular expressions in order, each with one multiplier per captured group, and
 * summing each group times its multiplier. Display text uses hh:mm:ss, with a leading day count
 * beyond one day. A leading minus sign is handled by recursion in both directions.
 */
package com.cyrilia.trilogy;

import com.google.common.collect.ImmutableList;

import java.beans.PropertyEditorSupport;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalTimeFromSecondsPropertyEditor extends PropertyEditorSupport {

    /**
     * Each pattern must match the whole text. The colon-free forms need a two-digit hour from 00
     * to 23, so "0930" is 34200 seconds and "2460" is rejected.
     */
    private static final List<Parser> PARSERS = ImmutableList.of(
            new Parser("^(\\d+):([0-5][0-9])", 3600, 60),
            new Parser("^(\\d+):([0-5][0-9]):([0-5][0-9])", 3600, 60, 1),
            new Parser("^(\\d+)d?:([0-1]?[0-9]|2[0-3]):([0-5][0-9]):([0-5][0-9])", 86400, 3600, 60, 1),
            new Parser("^(0[0-9]|1[0-9]|2[0-3])([0-5][0-9])", 3600, 60),
            new Parser("^(0[0-9]|1[0-9]|2[0-3])([0-5][0-9])([0-5][0-9])", 3600, 60, 1));

    public LocalTimeFromSecondsPropertyEditor() {
        super();
    }

    public LocalTimeFromSecondsPropertyEditor(Object source) {
        super(source);
    }

    @Override
    public String getAsText() {
        Object value = getValue();
        // A non-numeric or null value shows as empty text.
        if (value instanceof Number) {
            long seconds = ((Number) value).longValue();
            return format(seconds);
        } else {
            return "";
        }
    }

    @Override
    public void setAsText(String text) {
        setValue(parse(text));
    }

    /**
     * Parses a time in the hh:mm, hh:mm:ss, d:hh:mm:ss, hhmm or hhmmss
     * formats, optionally preceded by a minus sign
     *
     * @param text The text to parse
     * @return Number of seconds
     */
    public static int parse(String text) {
        if (text.startsWith("-")) {
            // For example, "-1:30" parses as -(3600 + 1800) = -5400.
            return -1 * parse(text.substring(1));
        }
        for (Parser parser : PARSERS) {
            if (parser.matches(text)) {
                return parser.toSeconds(text);
            }
        }
        // Text that matches no pattern, including empty text, ends here.
        throw new IllegalArgumentException("The value must be expressed in the hh:mm, hh:mm:ss or d:hh:mm:ss formats.");
    }

    private static String format(long seconds) {
        if (seconds < 0) {
            return "-" + format(-seconds);
        } else if (seconds < 86400) {
            return LocalTime.ofSecondOfDay(seconds).format(DateTimeFormatter.ISO_LOCAL_TIME);
        } else {
            // For example, 93784 seconds is 1 day plus 7384, printed as "1d:02:03:04", which the
            // d:hh:mm:ss parser reads back.
            return seconds / 86400 + "d:" + LocalTime.ofSecondOfDay(seconds % 86400).format(DateTimeFormatter.ISO_LOCAL_TIME);
        }
    }

    private static class Parser {

        private final Pattern pattern;
        /**
         * Holds one multiplier per capturing group, in group order.
         */
        private final int[] coefficients;

        public Parser(String regex, int... coefficients) {
            this.pattern = Pattern.compile(regex);
            this.coefficients = coefficients;
        }

        public Parser(Pattern pattern, int... coefficients) {
            this.pattern = pattern;
            this.coefficients = coefficients;
        }

        public boolean matches(String text) {
            return pattern.matcher(text).matches();
        }

        public int toSeconds(String text) {
            Matcher matcher = pattern.matcher(text);
            int seconds = 0;
            if (matcher.matches()) {
                for (int groupIndex = 1; groupIndex <= matcher.groupCount(); groupIndex++) {
                    String group = matcher.group(groupIndex);
                    // Skips groups that captured nothing; with the current patterns every group is
                    // required, so each adds its share.
                    if (group != null && !group.isEmpty()) {
                        seconds += Integer.parseInt(group) * coefficients[groupIndex - 1];
                    }
                }
            }
            return seconds;
        }
    }
}
