package com.cymelia.fondamentali.grafica.laf;

/**
 * Direzione di navigazione.
 */
public enum Direction
{
	/**
	 * Only two values, so a direction is either forward or backward.
	 */
	NEXT, PREVIOUS
}
