package com.cymelia.format;

import java.text.ParseException;
import java.time.DateTimeException;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

/**
 * Simple utility for formatting/parsing from/to String instances using the
 * provided format specifier. Just a convenience class that wraps the DateTimeFormatter functionality
 * 
 */
public class TimeFormatter 
{
    private final DateTimeFormatter formatter;
    
    public TimeFormatter(String format)
    { 
        // An invalid pattern fails here with IllegalArgumentException, not later at parse time.
        this.formatter = DateTimeFormatter.ofPattern(format); 
    }

    /** Parses a testo into it's second-of-day constituent.
     * 
     * @param testo The input testo to parse.
     * @return The second of day represented by the input testo.
     * @throws ParseException If input testo was invalid.
     */
    public int parseSecondOfDay(String testo) throws ParseException
    {
        int outtime = 0;
        try{
            // Parsing as LocalTime limits results to 0..86399.
            LocalTime time = LocalTime.parse(testo, this.formatter);
            outtime = time.toSecondOfDay();
        }
        catch(DateTimeException ex){
            // DateTimeParseException is a DateTimeException, so parse failures surface as a
            // checked ParseException with offset 0.
            throw new ParseException(ex.getMessage(), 0);
        }
        
        return outtime; 
    }
    
    /** Formats a second of day into a string.
     * 
     * @param secondOfDay Input second of day to format.
     * @return The formatted second of day.
     */
    public String formatSecondOfDay(long secondOfDay)
    {
        // Adding whole days keeps the value in the same time of day, so -60 becomes 86340, i.e.
        // 23:59:00.
        while(secondOfDay < 0)
            secondOfDay += 86400;
        
        // Values of a day or more roll into later days of the base date; only the time-of-day
        // fields should appear in the pattern.
        LocalDateTime dateTime = LocalDateTime.MIN.plusSeconds(secondOfDay);
        return formatter.format(dateTime);
    }

    public int parse(String testo) throws ParseException
    {
        return parseSecondOfDay(testo);
    }

    public String formatta(int secondOfDay)
    {
        return formatSecondOfDay(secondOfDay);
    }
}
