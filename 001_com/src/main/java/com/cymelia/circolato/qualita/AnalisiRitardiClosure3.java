/*
 * Validator that accepts a non-negative int: "0" and "7" pass, while "-1", non-numeric text, empty
 * input and values beyond int range fail.
 */
package com.cymelia.circolato.qualita;

class AnalisiRitardiClosure3 implements JTextComponentValidator.Validator {
	final AnalisiRitardi analisiRitardi;
	
	AnalisiRitardiClosure3(AnalisiRitardi ritardi) {
		analisiRitardi = ritardi;
	}

	@Override
	public boolean isValid(String newText) {
		try {
			int value = Integer.parseInt(newText);
			return value >= 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
