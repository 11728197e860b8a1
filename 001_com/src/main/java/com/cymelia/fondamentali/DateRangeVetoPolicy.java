/*
 * Veto policy for the microba date picker that restricts any date outside the range from start to
 * end and also restricts a null selection.
 */
package com.cymelia.fondamentali;

import com.michaelbaranov.microba.calendar.VetoPolicy;
import com.michaelbaranov.microba.common.PolicyListener;

import java.util.Calendar;
import java.util.Date;

public class DateRangeVetoPolicy implements VetoPolicy {

     

    Date start;

    Date end;

 

    public DateRangeVetoPolicy(Date start, Date end) {

         super();

         this.start = start;

         this.end = end;

    }

 

    /**
     * Only the calendar's time is compared, to the millisecond, so times equal to start or end
     * pass.
     */
    public boolean isRestricted(Object date, Calendar calendar) {

        return calendar.getTime().before(start) || calendar.getTime().

            after(end);

    }

    public boolean isRestrictNull(Object date) {

        return true;

    }

    public void addVetoPolicyListener(PolicyListener evt) {

    }

    public void removeVetoPolicyListener(PolicyListener evt) {

    }

}
