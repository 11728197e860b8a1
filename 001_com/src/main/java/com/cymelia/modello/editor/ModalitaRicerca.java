package com.cymelia.modello.editor;

/**
 * Modalita` di scelta del colore del treno
 * 
 */
public enum ModalitaRicerca {
	/**
	 * Picks where the train colour comes from: the train, its category or the TOC.
	 */
	DA_TRENO,
	DA_CATEGORIA,
	DA_TOC
}
