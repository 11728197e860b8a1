/*
 * Time span anchored to day index giornata from a start date, with start and end in seconds from
 * the beginning of that day. The end may exceed 86400 to run into later days. forEachDay splits
 * the span into pieces of one day each, and the getters convert between day-relative, absolute and
 * within-day seconds.
 */
package com.cymelia.strutture;

import com.cymelia.database.DateUtils2;

import java.util.Date;

public class TimeInterval {
	private final Date startDate;
	private final int giornata;
	private final int secondiInizio;
	private final int secondiFine;	

	TimeInterval(int giornata, int secondiInizio, int secondiFine, Date startDate) {
		// A java.sql.Date is turned into a plain java.util.Date with the same milliseconds; any
		// other Date is stored as the same reference.
		if (startDate instanceof java.sql.Date) {
			this.startDate = new Date(startDate.getTime());
		} else {
			this.startDate = startDate;
		}
		this.giornata = giornata;
		this.secondiInizio = secondiInizio;
		this.secondiFine = secondiFine;
	}

	/**
	 * Example: giornata 3, start 80000, end 180000 gives (3, 80000, 86399), (4, 0, 86399) and (5,
	 * 0, 7200). An end of exactly 86400 gives (g, start, 86399) and then (g+1, 0, 0).
	 */
	public void forEachDay(TimeIntervalConsumer consumer) {
		if (secondiFine < 86400) { //24*60*60
			consumer.accept(giornata, secondiInizio, secondiFine);
		} else {
			int giornataCorrente = giornata;

			consumer.accept(giornataCorrente++, secondiInizio, 86399);
			int restoSecondi = secondiFine - 86400;
			while (restoSecondi >= 0) {
				if (restoSecondi >= 86400) {
					consumer.accept(giornataCorrente++, 0, 86399);
				} else {
					consumer.accept(giornataCorrente++, 0, restoSecondi);
				}
				restoSecondi -= 86400;
			}	
		}	
	}

	public int getGiornataInizio() {
		return giornata;
	}
	public int getGiornataFine() {
		// Integer division counts the whole days covered by the end: an end of 180000 gives
		// giornata + 2.
		return giornata + secondiFine / 86400;
	}
	public int getTempoInizio() {
		return secondiInizio + giornata * 86400;
	}
	public int getTempoFine() {
		return secondiFine + giornata * 86400;
	}
	public int getSecondiInizio() {
		// The remainder modulo 86400 gives the time within its day, dropping the day offset.
		return secondiInizio % 86400;
	}
	public int getSecondiFine() {
		return secondiFine % 86400;
	}
	public int getSecondiDurata() {
		return secondiFine - secondiInizio;
	}
	@Deprecated
	public int getSecondiFineTotali() {
		return secondiFine;
	}

	public Date getDataInizio() {
		// The start date plus giornata days, computed by DateUtils2.
		return DateUtils2.addDays(startDate, this.giornata);
	}
	public int getGiornoSettimanaInizio() {
		return DateUtils2.weekdayAfter(this.startDate, this.giornata);
	}
}
