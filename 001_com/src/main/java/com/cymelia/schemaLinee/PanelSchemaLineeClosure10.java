/*
 * Resize listener that passes every component-resized event to formComponentResized on the
 * PanelSchemaLinee given at construction.
 */
package com.cymelia.schemaLinee;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class PanelSchemaLineeClosure10 extends ComponentAdapter {
	final PanelSchemaLinee linee ;

	PanelSchemaLineeClosure10 (PanelSchemaLinee linee) {
		//Assegnazione diretta
		this.linee = linee;
	}

	@Override
	public void componentResized(ComponentEvent evt) {
		linee . formComponentResized(evt);
	}
}
