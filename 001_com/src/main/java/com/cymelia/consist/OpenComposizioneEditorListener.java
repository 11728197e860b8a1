/*
 * Forwards each action event unchanged to the openComposizioneEditor method of the editor passed
 * at construction.
 */
package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OpenComposizioneEditorListener implements ActionListener {
	final EditorOrarioFamiglia editor;

	OpenComposizioneEditorListener(EditorOrarioFamiglia editor) {
		this.editor = editor;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		editor.openComposizioneEditor(e);
	}
}
