package com.cymelia.data.model;

/**
 * Errore relativo a famiglie non valide
 * 
 */
public class ErroreFamigliaNonValida extends Exception
{

    // ----------------------------------------------------
    // costruttori
    public ErroreFamigliaNonValida(String msg)
    {
        // Checked exception thrown by the editing methods that work on train families.
        super(msg);
    }
}
