/*
 * Models a scenario as an inclusive span of days starting at dataInizio. It turns calendar dates
 * or zero-based day indices, plus a start hour and an hour count, into TimeInterval objects
 * measured in seconds from the start of that day. Every other timeIntervalForDateAndHours or
 * string overload converts its inputs and hands off to the int version of
 * timeIntervalForDayIndexAndHours, which holds the range checks. dataDaGiornata and giornoDaData
 * map between a day index and its date within the same span.
 */
package com.cymelia.strutture;

import com.cymelia.database.DateUtils2;

import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Objects;

public class DatiScenario {

	public String descrizione;
	public Date dataInizio;
	public Date dataFine;
	public int durata;
	public int idScenario;
	public boolean editabile;
	public String commento;
	public boolean salvataggioStorico;
	public String hashCodeScenario;
	public Date dataCreazione;

	public DatiScenario(Date dataInizio, Date dataFine, String descrizione) {
		Objects.requireNonNull(dataInizio);
		Objects.requireNonNull(dataFine);
		this.dataInizio = dataInizio;
		this.dataFine = dataFine;
		this.descrizione = descrizione;
		// Both ends count: if daysBetween returns 2 for the two dates, durata is 3 and the valid
		// day indices are 0, 1 and 2.
		this.durata = DateUtils2.daysBetween(dataInizio, dataFine) + 1;
		this.hashCodeScenario = null;
		this.salvataggioStorico = true;
	}

	public TimeInterval timeIntervalForDateAndHours(java.util.Date day, int oraInizio, int durataOre) {
		Objects.requireNonNull(day);
		// The day index is the day count from dataInizio; whether it lies inside the scenario is
		// checked only by the delegate.
		return timeIntervalForDayIndexAndHours(DateUtils2.daysBetween(this.dataInizio, day), oraInizio, durataOre);
	}

	public TimeInterval timeIntervalForDateAndHours(java.util.Date day, String oraInizio, String durataOre) {
		Objects.requireNonNull(day);
		Objects.requireNonNull(oraInizio);
		Objects.requireNonNull(durataOre);
		// Hour strings are trimmed before parsing, so " 8 " is accepted, while a non-numeric value
		// throws NumberFormatException.
		return timeIntervalForDayIndexAndHours(DateUtils2.daysBetween(this.dataInizio, day), Integer.parseInt(oraInizio.trim()), Integer.parseInt(durataOre.trim()));
	}

	public TimeInterval timeIntervalForDateAndHours(String day, String oraInizio, String durataOre) throws ParseException {
		Objects.requireNonNull(day);
		Objects.requireNonNull(oraInizio);
		Objects.requireNonNull(durataOre);
		final DateFormat df = new SimpleDateFormat("dd/MM/yyyyy");
		return timeIntervalForDayIndexAndHours(DateUtils2.daysBetween(this.dataInizio, df.parse(day)), Integer.parseInt(oraInizio.trim()), Integer.parseInt(durataOre.trim()));
	}

	public TimeInterval timeIntervalForDayIndexAndHours(int dayIndex, String oraInizio, String durataOre) {
		return timeIntervalForDayIndexAndHours(dayIndex, Integer.parseInt(oraInizio.trim()), Integer.parseInt(durataOre.trim()));
	}

	public TimeInterval timeIntervalForDayIndexAndHours(int dayIndex, int oraInizio, int durataOre) {
		if (dayIndex < 0 || dayIndex >= this.durata) {
			throw new IllegalArgumentException("Day outside scenario");
		}

		if (durataOre < 1) {
			throw new IllegalArgumentException("Invalid durataOre");
		}

		// Times are seconds from the start of the day: oraInizio 8 and durataOre 2 give 28800 to
		// 36000. oraInizio is not bounded, so the end may pass 86400.
		final int oraInizioSec = oraInizio * 60 * 60;
		final int oraFineSec = oraInizioSec + durataOre * 60 * 60;
		return new TimeInterval(dayIndex, oraInizioSec, oraFineSec, this.dataInizio);
	}

	public java.util.Date dataDaGiornata(int giornata) {
		if (giornata < 0 || giornata >= this.durata) {
			throw new IllegalArgumentException("Day outside scenario");
		}

		return DateUtils2.addDays(this.dataInizio, giornata);
	}

	public int giornoDaData(java.util.Date data) {
		// Using before and after keeps both ends of the span inclusive; a null date throws
		// NullPointerException.
		if (data.before(this.dataInizio) || data.after(this.dataFine)) {
			throw new IllegalArgumentException("Date outside scenario");
		}

		return DateUtils2.daysBetween(this.dataInizio, data);
	}
}
