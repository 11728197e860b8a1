package com.cymelia.data.model;

/**
 * Errore relativo a un treno non valido
 * 
 */
public class ErroreTrenoNonValido extends Exception
{

    // ----------------------------------------------------
    // costruttori
    public ErroreTrenoNonValido(String msg)
    {
        // Checked exception carrying only a message.
        super(msg);
    }
}
