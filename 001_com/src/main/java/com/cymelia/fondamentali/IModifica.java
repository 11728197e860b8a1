package com.cymelia.fondamentali;

/**
 * Finestra che puo' avere modifiche non salvate.
 */
public interface IModifica
{
	/**
	 * True when closing now would lose changes.
	 */
	boolean hasUnsavedData();

	/** Salva e chiude; false se non e' stato possibile. */
	boolean saveDataAndClose();

	/** Title of the window, listed when the open windows are closed. */
	String getTitle();
}
