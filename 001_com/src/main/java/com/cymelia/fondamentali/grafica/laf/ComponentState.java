package com.cymelia.fondamentali.grafica.laf;

/** 
 * Stati possibili di un componente.
 */
public enum ComponentState
{
	/**
	 * Focus and pressed or hover states are combined into single values instead of flags.
	 */
	DISABLED, ENABLED, FOCUSED, FOCUSED_MOUSEHOVER, FOCUSED_PRESSED, PRESSED, MOUSEHOVER
}
