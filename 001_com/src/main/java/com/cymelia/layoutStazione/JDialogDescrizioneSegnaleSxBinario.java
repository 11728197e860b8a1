package com.cymelia.layoutStazione;

import java.util.ResourceBundle;

/**
 * Asks the name of the signal on the left of the selected track.
 */
class JDialogDescrizioneSegnaleSxBinario extends DialogTestoBinario {

	JDialogDescrizioneSegnaleSxBinario(LayoutStazione parent, boolean modal, ResourceBundle testi) {
		super(parent, modal, testi, "LayoutStazione.impostaDescrizioneSegnaleSinistro");
	}

	@Override
	String getTestoIniziale() {
		// Read while the base constructor runs, before this constructor's body.
		return layoutStazione.layoutStazionePanel.getDescrizioneSegnaleSxBinarioCorrente();
	}

	@Override
	void applica(String testo) {
		// The text arrives trimmed and may be empty.
		layoutStazione.layoutStazionePanel.impostaDescrizioneSegnaleSxBinario(testo);
	}
}
