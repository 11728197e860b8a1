/*
 * Converts an int count of seconds within a day to and from "HH:mm:ss" text for XStream, and also
 * accepts plain numeric text when reading.
 */
package com.cyrilia.trilogy;

import com.thoughtworks.xstream.converters.SingleValueConverter;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import org.apache.commons.lang3.math.NumberUtils;

public class TimeToSecondsSingleValueConverter implements SingleValueConverter {

    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("HH:mm:ss");

    @Override
    public String toString(Object obj) {
        // Values outside 0 to 86399 make LocalTime.ofSecondOfDay throw; 3661 is written
        // "01:01:01".
        int secondsOfDay = (int)obj;
        return LocalTime.ofSecondOfDay(secondsOfDay).format(FORMATTER);
    }

    @Override
    public Object fromString(String str) {
        // Numeric text such as "3661" is taken as seconds directly. Anything else must match
        // "HH:mm:ss", so "01:01:01" gives 3661.
        if (NumberUtils.isParsable(str)) {
            return Integer.parseInt(str);
        } else {
            return LocalTime.parse(str, FORMATTER).toSecondOfDay();
        }
    }

    @Override
    public boolean canConvert(Class type) {
        return int.class.equals(type) || Integer.class.equals(type);
    }

}
