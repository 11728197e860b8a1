/*
 * Mouse listener that forwards clicks, presses and releases to the matching form methods of the
 * PanelSchemaLinee given at construction. Every other MouseAdapter callback keeps its empty
 * default.
 */
package com.cymelia.schemaLinee;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PanelSchemaLineeClosure9 extends MouseAdapter {
	final PanelSchemaLinee linee ;

	PanelSchemaLineeClosure9 (PanelSchemaLinee linee) {
		//Assegnazione diretta
		this.linee = linee;
	}

	@Override
	public void mouseClicked(MouseEvent evt) {
		linee . formMouseClicked(evt);
	}

	@Override
	public void mousePressed(MouseEvent evt){
		linee . formMousePressed(evt);
	}

	@Override
	public void mouseReleased(MouseEvent evt) {
		linee . formMouseReleased(evt);
	}
}
