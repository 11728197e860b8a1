/*
 * Parses and prints time of day as seconds since midnight, using an "HH:mm" pattern unless another
 * is given. Parsing returns null on failure.
 */
package com.cymelia.format;

import java.text.ParseException;

/**
 * Format instance which is capable of parsing integeral values specified
 * by the format "HH:mm"
 *
 */
public class HourMinuteFormat implements TimeFormat 
{
    private final TimeFormatter formatter;
    
    private HourMinuteFormat(TimeFormatter formatter){
        this.formatter = formatter;
    }
    
    /**
     * Four-character input still gets a colon inserted, whatever pattern is given here.
     */
    public HourMinuteFormat(String format){
        this(new TimeFormatter(format));
    }
    
    public HourMinuteFormat(){
        this(new TimeFormatter("HH:mm"));
    }
    
    @Override
    public Integer parse(String testo){
        
        Integer result = null;
        try{
            // "0930" becomes "09:30", giving 34200 seconds. Other lengths go to the pattern as
            // typed, and null input throws NullPointerException.
            if (testo.length()==4){
                result = formatter.parseSecondOfDay(testo.substring(0,2)+":"+testo.substring(2,4));
            } else {
                result = formatter.parseSecondOfDay(testo);
            }
        } catch(ParseException ex){}
        return result;
    }
    
    @Override
    public String format(long intervallo){
        
        // 90000 seconds reduces to 3600 and prints as 01:00; TimeFormatter wraps negative values
        // into the day.
        return this.formatter.formatSecondOfDay(intervallo%86400);
    }

    @Override
    public String emptyText() {
        return "--:--";
    }

    @Override
    public String unknownText() {
        return "##:##";
    }
}
