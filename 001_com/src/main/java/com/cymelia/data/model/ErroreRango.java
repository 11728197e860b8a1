package com.cymelia.data.model;

/**
 * Errore relativo al rango
 * 
 */
public class ErroreRango extends Exception
{

    // ----------------------------------------------------
    // costruttori
    public ErroreRango(String msg)
    {
        // Checked exception for rank errors, carrying only a message.
        super(msg);
    }
}
