/*
 * Validator for date text: the text must parse with the window's date format and fall within the
 * base scenario's start and end dates.
 */
package com.cymelia.circolato.qualita;

import java.text.ParseException;
import java.util.Date;

class AnalisiRitardiClosure4 implements JTextComponentValidator.Validator {
	final AnalisiRitardi analisiRitardi;

	AnalisiRitardiClosure4(AnalisiRitardi ritardi) {
		analisiRitardi = ritardi;
	}

	@Override
	public boolean isValid(String newText) {
		try {
			Date val = analisiRitardi.sdf.parse(newText);
			// before and after are strict comparisons, so a date equal to either bound is
			// accepted; unparsable text is rejected.
			if (val.before(analisiRitardi.trenoBase.scenario.dataInizio))
				return false;
			if (val.after(analisiRitardi.trenoBase.scenario.dataFine))
				return false;
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}
