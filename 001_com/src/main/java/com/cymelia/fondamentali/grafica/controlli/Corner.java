/*
 * Four corner choices; LegendContent.disegna shifts the legend box toward each one.
 */
package com.cymelia.fondamentali.grafica.controlli;

public enum Corner {
	ALTO_SINISTRA, ALTO_DESTRA, BASSO_SINISTRA, BASSO_DESTRA;
}
