package com.cymelia.layoutStazione;

import java.util.ResourceBundle;

/**
 * Asks the name of the signal on the right of the selected track.
 */
class JDialogDescrizioneSegnaleDxBinario extends DialogTestoBinario {

	JDialogDescrizioneSegnaleDxBinario(LayoutStazione parent, boolean modal, ResourceBundle testi) {
		super(parent, modal, testi, "LayoutStazione.impostaDescrizioneSegnaleDestro");
	}

	@Override
	String getTestoIniziale() {
		// Read while the base constructor runs, before this constructor's body.
		return layoutStazione.layoutStazionePanel.getDescrizioneSegnaleDxBinarioCorrente();
	}

	@Override
	void applica(String testo) {
		// The text arrives trimmed and may be empty.
		layoutStazione.layoutStazionePanel.impostaDescrizioneSegnaleDxBinario(testo);
	}
}
