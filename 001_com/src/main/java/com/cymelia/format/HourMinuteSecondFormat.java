/*
 * Converts between seconds since midnight and "HH:mm:ss" text. Short digit strings are padded and
 * given colons before parsing, and failures return null.
 */
package com.cymelia.format;

import java.text.ParseException;

/**
 * Format instance which is capable of parsing integeral values specified
 * by the format "HH:mm:ss"
 *
 */
public class HourMinuteSecondFormat implements TimeFormat 
{
    private TimeFormatter timeFormatter = new TimeFormatter("HH:mm:ss");
    
    @Override
    public Integer parse(String testo) {
        
        Integer result = null;
        try{
            // An empty string returns null before any padding. Null input throws
            // NullPointerException, which is not caught.
            if (testo.isEmpty())
                return null;
            if (testo.length()<4){
                // Zeros are added on the left up to four characters, so "930" becomes "0930", then
                // 09:30:00, or 34200 seconds.
                while(testo.length()<4)
                    testo="0".concat(testo);
            }
            // Six digits such as "123045" become 12:30:45, which is 43200 + 1800 + 45 = 45045
            // seconds.
            if (testo.length()==6){
                result = timeFormatter.parseSecondOfDay(testo.substring(0,2)+":"+
                        testo.substring(2,4)+":"+testo.substring(4,6));
            }
            else if (testo.length()==4){
                result = timeFormatter.parseSecondOfDay(testo.substring(0,2)+":"+
                        testo.substring(2,4)+":00");
            }
            else{
               // Five characters, or seven or more such as "12:30:45", go to the pattern as given;
               // a malformed string yields null.
               result = timeFormatter.parseSecondOfDay(testo);
            }
        } catch(ParseException ex){}
        return result;
    }

    @Override
    public String format(long intervallo) 
    {
            // ensures positive numbers for modulus
            while(intervallo < 0)
                intervallo += 86400;
            // After the loop, -60 becomes 86340 and prints as 23:59:00; 90000 reduces to 3600,
            // 01:00:00.
            return timeFormatter.formatSecondOfDay(intervallo%86400);
    }

    @Override
    public String emptyText() {
        return "--:--:--";
    }

    @Override
    public String unknownText() {
        return "##:##:##";
    }
    
}
