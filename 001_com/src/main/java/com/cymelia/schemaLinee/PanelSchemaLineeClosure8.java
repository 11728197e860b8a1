/*
 * Wheel listener that forwards each MouseWheelEvent to formMouseWheelMoved on the PanelSchemaLinee
 * passed at construction.
 */
package com.cymelia.schemaLinee;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

class PanelSchemaLineeClosure8 implements MouseWheelListener {
	final PanelSchemaLinee linee;

	PanelSchemaLineeClosure8(PanelSchemaLinee linee) {
		this.linee = linee;
	}
	@Override
	public void mouseWheelMoved(MouseWheelEvent evt) {
		linee.formMouseWheelMoved(evt);
	}
}
