/*
 * Mouse adapter sending every click, not only double clicks, with its event to the editor's
 * onTableDoubleClick.
 */
package com.cymelia.editor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class EditorTableMouseAdapter extends MouseAdapter {
	final CorridorEditor editor;

	EditorTableMouseAdapter(CorridorEditor editor) {
		this.editor = editor;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		editor.onTableDoubleClick(e);
	}

}
