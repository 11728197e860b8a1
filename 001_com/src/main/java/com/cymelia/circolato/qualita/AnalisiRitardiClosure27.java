/*
 * Focus adapter that overrides only focusLost and forwards it to AnalisiRitardi's
 * trim-heavy-delays field handler; focus gained is ignored.
 */
package com.cymelia.circolato.qualita;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class AnalisiRitardiClosure27 extends FocusAdapter {
	final AnalisiRitardi analisiRitardi;
	
	AnalisiRitardiClosure27(AnalisiRitardi ritardi) {
		analisiRitardi = ritardi;
	}

	@Override
	public void focusLost(FocusEvent evt) {
		analisiRitardi.jTextFieldTrimHeavyDelaysFocusLost(evt);
	}
}
