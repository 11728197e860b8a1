/*
 * Lists the fifteen states a tab painter can be built for; the four AREA_ values make the painter
 * draw only the bottom line, never a tab body.
 */
package com.cymelia.fondamentali.grafica.laf;

/**
 * Enum contenente gli stati del {@code TabbedPane}.
 */
enum TabState
{
	AREA_DISABLED, AREA_ENABLED_MOUSEHOVER, AREA_ENABLED_PRESSED, AREA_ENABLED, DISABLED_SELECTED, DISABLED, ENABLED_MOUSEHOVER, ENABLED_PRESSED, ENABLED, FOCUSED_MOUSEHOVER_SELECTED, FOCUSED_PRESSED_SELECTED, FOCUSED_SELECTED, MOUSEHOVER_SELECTED, PRESSED_SELECTED, SELECTED

}
