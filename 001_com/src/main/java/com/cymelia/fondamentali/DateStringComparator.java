/*
 * Orders values by the date their text gives when read as dd/MM/yyyy, with nulls last. If either
 * text is not such a date, dates come before non-dates, and two non-dates compare by their text.
 */
package com.cymelia.fondamentali;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

//~--- classes ----------------------------------------------------------------

public class DateStringComparator implements Comparator {    
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    
    //~--- methods ------------------------------------------------------------
    
    @Override
    public int compare(Object trenoA, Object trenoB) {
        // Nulls sort after every non-null value, and two nulls are equal.
        if (trenoA == null && trenoB == null) return(0);
        if (trenoA == null) return(1);
        if (trenoB == null) return(-1);
   
        String dateA = trenoA.toString();
        String dateB = trenoB.toString();
        
        try {
            Date dA = dateFormat.parse(dateA);
            Date dB = dateFormat.parse(dateB);
            
            if (dA.getTime() < dB.getTime()) {
                return(-1);
            } else if (dA.getTime() <= dB.getTime()) {
                return(0);
            } else {
                return(1);
            }
        } catch (ParseException pe) {
            // Unparseable values sort after dates, ordered by their text.
            boolean okA = isDate(dateA);
            boolean okB = isDate(dateB);
            // For example, "01/02/2020" against "n/a" gives -1, while "n/a" against "abc" falls
            // through to the string comparison.
            if (okA != okB) return(okA ? -1 : 1);
            return(dateA.compareTo(dateB));
        } 
    }

    private boolean isDate(String s) {
        try {
            dateFormat.parse(s);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
