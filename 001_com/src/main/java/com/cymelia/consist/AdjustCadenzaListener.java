/*
 * Forwards each action event unchanged to the adjustCadenzaToHour method of the editor fixed at
 * construction.
 */
package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AdjustCadenzaListener implements ActionListener {
	final EditorOrarioFamiglia editor;

	AdjustCadenzaListener(EditorOrarioFamiglia editor) {
		this.editor = editor;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		editor.adjustCadenzaToHour(e);
	}
}
