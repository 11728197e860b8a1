package com.cymelia.diagrammaUtilizzo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Category of the chart axis: the indice-th interval of durata seconds from tempoInizio, shown by
 * the time it starts.
 */
public class Intervallo implements Comparable<Intervallo> {

	/**
	 * Formats a time in seconds from the start of the scenario; D is the day number, from 1.
	 */
	public static class MyTimeFormat extends SimpleDateFormat {

		public MyTimeFormat(String pattern) {
			super(pattern);
			// Formatting in UTC shows the plain offset from the scenario start, with no local time
			// zone or daylight shift.
			setTimeZone(TimeZone.getTimeZone("UTC"));
		}

		public String format(int secondi) {
			// The long multiply avoids int overflow past about 24.8 days (2,147,483 s).
			return format(new Date(secondi * 1000L));
		}
	}

	private final int indice;
	private final int inizio;
	private final MyTimeFormat formato;

	public Intervallo(int indice, int durata, int tempoInizio, MyTimeFormat formato) {
		this.indice = indice;
		// For example, indice 3, durata 900 and tempoInizio 3600 give a start of 6300 s.
		this.inizio = tempoInizio + indice * durata;
		this.formato = formato;
	}

	@Override
	public int compareTo(Intervallo altro) {
		// Identity is the index alone. Intervals with the same index are equal whatever their
		// start or format.
		return Integer.compare(indice, altro.indice);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Intervallo && ((Intervallo) o).indice == indice;
	}

	@Override
	public int hashCode() {
		return indice;
	}

	@Override
	public String toString() {
		return formato.format(inizio);
	}
}
