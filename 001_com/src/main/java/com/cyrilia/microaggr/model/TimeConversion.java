package com.cyrilia.microaggr.model;

/** Provides methods concerning time format conversions.
 */
public class TimeConversion {
    
    /** Converts a time represented numerically in seconds to a string 
     * in the format {@code %02d:%02d:%02d}.
     * 
     * Negative times are shown with the prefix "-1d ", times of a day or
     * more with the prefix "1d ".
     * 
     * @param timeToFormat A time in seconds.
     * @return A human-readable representation of the time, as in
     * {@code %02d:%02d:%02d}, {@code 1d %02d:%02d:%02d} or
     * {@code -1d %02d:%02d:%02d}.
     */
    public static String secToHHMMSS(int timeToFormat) {
        return secToHHMMSS(timeToFormat, false);
    }
    
    /** Converts a time represented numerically in seconds to a string 
     * in the format {@code %02d:%02d:%02d}.
     * 
     * <p>See {@link #secToHHMMSS(int) secToHHMMSS(int timeToFormat)}.
     * @param timeToFormat A time in seconds.
     * @param omitSign If set, no day prefix is added to the result string.
     * @return A human-readable representation of the time, as in
     * {@code %02d:%02d:%02d} or {@code 1d %02d:%02d:%02d} or 
     * {@code -1d %02d:%02d:%02d}.
     */
    public static String secToHHMMSS(int timeToFormat,
            boolean omitSign) {
        
        // Never read.
        double timePlus = timeToFormat;
        String timePrefix = "";
        
        // Negative input gets 86400 added, so -60 prints as "-1d 23:59:00", but only times down to
        // minus one day come out right.
        if (timeToFormat < 0) {
            timePrefix = omitSign ? "" : "-1d ";
            timeToFormat += 86400;
        }
        // floorDiv on a value that is now nonnegative, for example 90061 gives 25 hours, 1 minute
        // and 1 second.
        int hour = Math.floorDiv(timeToFormat, 3600);
        int minute = Math.floorDiv(timeToFormat - hour * 3600, 60);
        int secAcc = timeToFormat - hour * 3600 - minute * 60;

        /* Display "28:01" as "04:01" + "1d" instead. */

        if (hour >= 24) {
            hour -= 24;
            timePrefix = omitSign ? "" : "1d ";
        }
        
        /* Pad single digits with a leading zero. */ 
        String hourStr = String.valueOf(hour);
        // Padding gives at least two digits; 100 hours stays three digits.
        if (hourStr.length() == 1) {
            hourStr = "0" + hourStr;
        }
        String minuteStr = String.valueOf(minute);
        if (minuteStr.length() == 1) {
            minuteStr = "0" + minuteStr;
        }
        String secAccStr = String.valueOf(secAcc);
        if (secAccStr.length() == 1) {
            secAccStr = "0" + secAccStr;
        }
        
        /* Print. */
        return timePrefix + String.join(":",
                hourStr, minuteStr, secAccStr); 
    } 
}
