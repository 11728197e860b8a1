/*
 * Checked exception carrying only a message; creaTreno and its aliases nuovoTreno and createTrain
 * declare it.
 */
package com.cymelia.modello.editor;

/**
 * Errore nell'esecuzione dell'operazione
 * 
 */
public class ErroreOperazione extends Exception
{

    // ----------------------------------------------------
    // costruttori
    public ErroreOperazione(String msg)
    {
        super(msg);
    }
}
