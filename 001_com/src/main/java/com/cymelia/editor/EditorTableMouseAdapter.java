package com.cymelia.editor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class EditorTableMouseAdapter extends MouseAdapter {
	final EditorCorridoi editor;

	EditorTableMouseAdapter(EditorCorridoi editor) {
		this.editor = editor;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		editor.onTableDoubleClick(e);
	}

}
