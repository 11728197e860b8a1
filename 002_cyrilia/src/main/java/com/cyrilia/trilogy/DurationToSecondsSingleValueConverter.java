/*
 * XStream single-value converter that writes int seconds as words and reads them back.
 * secondsToString breaks the count into weeks, days, hours, minutes and seconds, so 3661 becomes
 * "1 hour 1 minute 1 second". stringToSeconds accepts a plain number or that worded form, with
 * full, singular or one-letter unit names. INSTANCE is a shared instance.
 */
package com.cyrilia.trilogy;

import com.thoughtworks.xstream.converters.SingleValueConverter;

import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.math.NumberUtils;

public class DurationToSecondsSingleValueConverter implements SingleValueConverter {

    public static final DurationToSecondsSingleValueConverter INSTANCE = new DurationToSecondsSingleValueConverter();

    @Override
    public String toString(Object obj) {
        // The cast unboxes an Integer; canConvert admits only int and Integer.
        return secondsToString((int) obj);
    }

    @Override
    public Object fromString(String str) {
        return stringToSeconds(str);
    }

    @Override
    public boolean canConvert(Class type) {
        return int.class.equals(type) || Integer.class.equals(type);
    }

    public String secondsToString(int secs) {
        if (secs == 0) {
            return "0";
        }
        String prefix = "";
        int value = secs;
        if (secs < 0) {
            prefix = "-";
            value = -secs;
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

    public int stringToSeconds(String str) {
        // Plain numbers, including negatives, go straight to Integer.parseInt. A decimal such as
        // "1.5" also passes isParsable and then makes parseInt throw NumberFormatException.
        if (NumberUtils.isParsable(str)) {
            return Integer.parseInt(str);
        }

        int sign = 1;
        String text = str.trim().toLowerCase();
        if (text.startsWith("-")) {
            sign = -1;
            text = text.substring(1);
        }

        /*
         * Iterate through units.
         */
        Duration duration = Duration.ZERO;
        int seek = 0;
        // Units are read in the fixed order weeks to seconds, starting from the current position.
        // The trailing s of a unit name is optional. Each pattern's unit part is optional too, so
        // find always matches at seek, possibly empty, and then nothing is consumed. For example,
        // "1 hour 1 minute 1 second" adds 3600, 60 and 1. Units out of order add nothing, so "3h
        // 1w" gives 10800.
        for (ChronoUnit unit : new ChronoUnit[]{ChronoUnit.WEEKS, ChronoUnit.DAYS, ChronoUnit.HOURS, ChronoUnit.MINUTES, ChronoUnit.SECONDS}) {
            String unitName = unit.name().toLowerCase();
            String unitAbbr = unitName.substring(0, 1);
            Pattern p = Pattern.compile("\\s*(?:(\\d+)\\s*(" + unitName + "?|" + unitAbbr + "))?");
            Matcher m = p.matcher(text);
            if (m.find(seek)) {
                String value = m.group(1);
                if (value != null) {
                    duration = duration.plus(unit.getDuration().multipliedBy(Integer.parseInt(value)));
                    seek = m.end();
                    if (seek >= text.length()) {
                        break;
                    }
                }
            }
        }
        return sign * (int) duration.getSeconds();
    }

}
