/*
 * Window adapter that passes the window-closing event, raised when closing is requested, to the
 * editor's onWindowClosing.
 */
package com.cymelia.editor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class EditorWindowCloseAdapter extends WindowAdapter {
	final CorridorEditor editor;

	EditorWindowCloseAdapter(CorridorEditor editor) {
		this.editor = editor;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		editor.onWindowClosing(e);
	}

}
