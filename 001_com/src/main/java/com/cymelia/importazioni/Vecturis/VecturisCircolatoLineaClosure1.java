/*
 * Forwards the window's closing event to VecturisCircolatoLinea.formWindowClosing, which saves
 * settings, releases the timetable and disposes the window.
 */
package com.cymelia.importazioni.Vecturis;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class VecturisCircolatoLineaClosure1 extends WindowAdapter {

	final VecturisCircolatoLinea owner;

	VecturisCircolatoLineaClosure1(VecturisCircolatoLinea linea) {
		this.owner = linea;
	}

	@Override
	public void windowClosing(WindowEvent evt) {
		this.owner.formWindowClosing(evt);
	}
}
