package com.cymelia.consist;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Every mouse click on the colour panel lets the editor choose the family colour.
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
