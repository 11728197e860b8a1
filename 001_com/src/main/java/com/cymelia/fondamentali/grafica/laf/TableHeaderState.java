package com.cymelia.fondamentali.grafica.laf;

/**
 * Enum contenente gli stati della {@code TableHeader}.
 */
public enum TableHeaderState
{
	/**
	 * Sorted and focused states are combined into single values instead of flags.
	 */
	DISABLED_SORTED, DISABLED, ENABLED_FOCUSED_SORTED, ENABLED_FOCUSED, ENABLED_SORTED, ENABLED, MOUSEHOVER, PRESSED
}
