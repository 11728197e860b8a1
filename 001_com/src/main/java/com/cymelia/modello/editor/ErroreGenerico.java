package com.cymelia.modello.editor;

/**
 * Errore generico in fase di editing
 * 
 */
public class ErroreGenerico extends Exception
{

    // ----------------------------------------------------
    // costruttori
    public ErroreGenerico()
    {
        // Lets callers throw without a message; getMessage then returns null.
        super();
    }

    public ErroreGenerico(String msg)
    {
        super(msg);
    }
}
