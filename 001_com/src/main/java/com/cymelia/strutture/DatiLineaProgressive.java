package com.cymelia.strutture;

/**
 * A change of kilometre progressive along a line, from tblLineaProgressive: at the arc with
 * progressivaArco the progressive becomes nuovaProgressiva and runs up (kmCrescente) or down.
 */
public class DatiLineaProgressive {
	/**
	 * Plain public fields with no checks; a reader must set every field, as unset ints stay 0.
	 */
	public int idLinea;
	public int progressivaArco;
	public int puntoCambioProgressiva;
	public int nuovaProgressiva;
	public boolean kmCrescente;
}
