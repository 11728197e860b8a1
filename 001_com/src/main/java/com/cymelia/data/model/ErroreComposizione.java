/*
 * Checked exception carrying only a message; EditorTreni.impostaBinarioPiazzamento and its aliases
 * declare it.
 */
package com.cymelia.data.model;

/**
 * Errore relativo alla composizione
 * 
 */
public class ErroreComposizione extends Exception
{

    // ----------------------------------------------------
    // costruttori
    public ErroreComposizione(String msg)
    {
        super(msg);
    }
}
