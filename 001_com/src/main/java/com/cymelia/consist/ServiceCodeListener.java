/*
 * Forwards each action event unchanged to the onServiceCodeChanged method of the editor passed at
 * construction.
 */
package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ServiceCodeListener implements ActionListener {
	final EditorOrarioFamiglia editor;

	ServiceCodeListener(EditorOrarioFamiglia editor) {
		this.editor = editor;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		editor.onServiceCodeChanged(e);
	}
}
