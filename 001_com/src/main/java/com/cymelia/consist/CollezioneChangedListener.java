/*
 * Forwards each action event unchanged to the onCollezioneChanged method of the editor passed at
 * construction.
 */
package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CollezioneChangedListener implements ActionListener {
	final EditorOrarioFamiglia editor;

	CollezioneChangedListener(EditorOrarioFamiglia editor) {
		this.editor = editor;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		editor.onCollezioneChanged(e);
	}
}
