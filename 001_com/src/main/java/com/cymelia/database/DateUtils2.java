/*
 * Static date helpers: day differences, adding calendar days, matching day numbers against
 * holidays, and weekday arithmetic on a Monday-based 0 to 6 scale.
 */
package com.cymelia.database;

import com.cymelia.strutture.DatiFestivitaNazionali;

import java.time.LocalDate;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtils2 {

    private DateUtils2() {

    }

	/**
	 * Rounds the millisecond gap to whole days, so a 23- or 25-hour span across a daylight-saving
	 * change still counts as 1; returns null if either date is null.
	 */
	public static Integer daysBetween(Date date1, Date date2) {
		if (date1 == null || date2 == null)
			return null;
		return (int) Math.round((double) (date2.getTime() - date1.getTime()) / 86400000);

	}
	
	/**
	 * Adds calendar days through LocalDate and always returns a java.sql.Date, whatever the input
	 * subtype.
	 */
	public static Date addDays(Date d, int day) {
		if (d == null)
			return null;
		LocalDate locdata;
		if (d instanceof java.sql.Date)
			locdata = ((java.sql.Date)d).toLocalDate();
		else
			locdata = new java.sql.Date(d.getTime()).toLocalDate();
	    LocalDate result = locdata.plusDays(day);
	    return java.sql.Date.valueOf(result);
	}
	/**
	 * @return true se festività
	 */
	public static boolean matchesHoliday(Integer offset, Collection<DatiFestivitaNazionali> festivita, int day) {
		// A null offset counts as a holiday; otherwise day 40 with offset 10 matches an entry
		// whose data is 30.
		if (offset == null)
			return true;
		for (DatiFestivitaNazionali festivitaNazionali : festivita) {
			if (festivitaNazionali.data == day - offset)
				return true;
		}
		return false;
	}

	public static int weekdayAfter(Date dateFirstDay, int weekdayFirstDayOfMonth) {
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(dateFirstDay);
		int weekday = calendar.get(Calendar.DAY_OF_WEEK); // sunday is 1
		
		switch (weekday) {
		case 1: // sun -> 6
			weekday = 6;
			break;
		case 2: // mon -> 0
			weekday = 0;
			break;
		case 3: // tue -> 1
			weekday = 1;
			break;
		case 4: // wed -> 2
			weekday = 2;
			break;
		case 5: // thu -> 3
			weekday = 3;
			break;
		case 6: // fri -> 4
			weekday = 4;
			break;
		case 7: // sat -> 5
			weekday = 5;
			break;
		default:
			weekday = -1;
		}
		if (weekday < 0)
			return weekday;
		// For example, Sunday maps to 6, and with weekdayFirstDayOfMonth 3, (6 + 3) % 7 gives 2.
		return (weekday + weekdayFirstDayOfMonth) % 7;

	}
	
}
