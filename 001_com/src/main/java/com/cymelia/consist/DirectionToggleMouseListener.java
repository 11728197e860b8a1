package com.cymelia.consist;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Every mouse click here toggles the direction in the editor.
 */
class DirectionToggleMouseListener extends MouseAdapter {
	final EditorOrarioFamiglia editor;

	DirectionToggleMouseListener(EditorOrarioFamiglia editor) {
		this.editor = editor;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		editor.onColorPanelClicked(e);
	}
}
