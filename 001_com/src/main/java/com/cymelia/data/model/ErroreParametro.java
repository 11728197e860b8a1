package com.cymelia.data.model;

/**
 * Errore relativo a parametri non validi
 * 
 */
public class ErroreParametro extends Exception
{

    // ----------------------------------------------------
    // costruttori
    public ErroreParametro(String msg)
    {
        // Checked exception raised when a parameter value is rejected.
        super(msg);
    }
}
