/*
 * Names the four directions an arrow triangle can point.
 */
package com.cymelia.fondamentali.grafica.laf;

public enum ArrowDirection {
	UP, DOWN, LEFT, RIGHT
}
