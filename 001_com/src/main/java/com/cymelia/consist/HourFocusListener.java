package com.cymelia.consist;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Leaving the hour field lets the editor act on it.
 */
class HourFocusListener extends FocusAdapter {
	final TimetableEditor editor;

	HourFocusListener(TimetableEditor editor) {
		this.editor = editor;
	}

	@Override
	public void focusLost(FocusEvent e) {
		editor.onHourFocusLost(e);
	}
}
