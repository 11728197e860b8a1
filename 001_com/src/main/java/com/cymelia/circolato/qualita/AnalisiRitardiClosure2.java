/*
 * Validator that accepts only text parsing as a strictly positive int: "12" passes, while "0",
 * "-3", "abc", "" and out-of-range numbers fail.
 */
package com.cymelia.circolato.qualita;

class AnalisiRitardiClosure2 implements JTextComponentValidator.Validator {
	final AnalisiRitardi analisiRitardi;

	AnalisiRitardiClosure2(AnalisiRitardi ritardi) {
		analisiRitardi = ritardi;
	}

	@Override
	public boolean isValid(String newText) {
		try {
			int value = Integer.parseInt(newText);
			return value > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
