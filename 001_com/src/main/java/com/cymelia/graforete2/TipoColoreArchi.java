/*
 * Names the four arc-colouring choices.
 */
package com.cymelia.graforete2;

public enum TipoColoreArchi {
	NO_COLORI, COLORI_LINEE, COLORI_TIPO_ARCO, STANDARD
}
