/*
 * Converts between second counts and clock-style text. toString prints HH:mm:ss, adding an "Nd:"
 * prefix from 86400 seconds up, and fromString parses colon-separated fields.
 */
package com.cyrilia.trilogy;

import java.text.DecimalFormat;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

public class SecondsAsTime {
    private static final DecimalFormat DF = new DecimalFormat("#.00");
    
    /**
     * Whole seconds are truncated toward zero, and the fraction is appended through "#.00" without
     * its sign: 3661.5 gives "01:01:01.50" and -1.5 gives "-00:00:01.50".
     */
    public static String toString(double s) {
        double remainder = s % 1;
        long secondsRounded = (long) s;
        return (remainder == 0) ? SecondsAsTime.toString(secondsRounded) : (SecondsAsTime.toString(secondsRounded) + DF.format(Math.abs(remainder)));
    }
    
    public static String toString(long s) {
        if (s < 0) {
            return "-" + toString(-s);
        } else if (s < 86400) {
            return LocalTime.ofSecondOfDay(s).format(DateTimeFormatter.ISO_LOCAL_TIME);
        } else {
            // For example, 90061 is 1 day plus 3661 seconds and prints as "1d:01:01:01".
            long days = s / 86400;
            long secondsAdj = s % 86400;
            return days + "d:" + LocalTime.ofSecondOfDay(secondsAdj).format(DateTimeFormatter.ISO_LOCAL_TIME); //NOI18N
        }
    }
    
    public static int fromString(String self) {
        String[] strings = self.split(":"); //NOI18N
        int[] numbers = new int[strings.length];
        
        for (int i = 0; i < strings.length; i++) {
            numbers[i] = Integer.parseInt(strings[i]);
        }
        
        // The field count picks the units: two fields are hours:minutes, three are
        // days:hours:minutes, four are days:hours:minutes:seconds. "1:02:03" gives 86400 + 7200 +
        // 180 = 93780, and a non-numeric field throws NumberFormatException.
        switch (numbers.length) {
            case 2:
                return numbers[0] * 60 * 60 + numbers[1] * 60;
            case 3:
                return numbers[0] * 24 * 60 * 60 + numbers[1] * 60 * 60 + numbers[2] * 60;
            case 4:
                return numbers[0] * 24 * 60 * 60 + numbers[1] * 60 * 60 + numbers[2] * 60 + numbers[3];
            default:
                throw new IllegalArgumentException("Invalid duration: " + self); //NOI18N
        }               
    }
}
