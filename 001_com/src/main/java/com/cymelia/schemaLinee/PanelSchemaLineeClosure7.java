/*
 * Mouse-motion listener that forwards drag events to formMouseDragged and move events to
 * formMouseMoved on the PanelSchemaLinee held in its final field.
 */
package com.cymelia.schemaLinee;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class PanelSchemaLineeClosure7 extends MouseMotionAdapter {
	final PanelSchemaLinee linee ;

	PanelSchemaLineeClosure7 (PanelSchemaLinee linee) {
		//Assegnazione diretta
		this.linee = linee;
	}
	@Override
	public void mouseDragged(MouseEvent evt){
		linee . formMouseDragged(evt);
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		linee . formMouseMoved(e);
	}
}
