/*
 * Names the menu-bar regions that MenuBarPainter can fill.
 */
package com.cymelia.fondamentali.grafica.laf;

enum MenuBarPart {
	BACKGROUND_SELECTED, BACKGROUND_ENABLED, BORDER_ENABLED
}
