/*
 * Dialog that starts with the shown track's current name from the panel and, on OK, passes the
 * trimmed text to the panel's rinominaBinario.
 */
package com.cymelia.layoutStazione;

import java.util.ResourceBundle;

/**
 * Asks the name of the selected track.
 */
class JDialogRinominaBinario extends DialogTestoBinario {

	JDialogRinominaBinario(LayoutStazione parent, boolean modal, ResourceBundle testi) {
		super(parent, modal, testi, "LayoutStazione.rinominaBinario");
	}

	@Override
	String getTestoIniziale() {
		return layoutStazione.layoutStazionePanel.getNomeBinarioCorrente();
	}

	@Override
	void applica(String testo) {
		layoutStazione.layoutStazionePanel.rinominaBinario(testo);
	}
}
