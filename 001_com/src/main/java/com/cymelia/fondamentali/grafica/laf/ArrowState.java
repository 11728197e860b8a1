/*
 * Names the states that pick an arrow's fill color.
 */
package com.cymelia.fondamentali.grafica.laf;

public enum ArrowState {
	ENABLED, DISABLED, MOUSEOVER, PRESSED
}
