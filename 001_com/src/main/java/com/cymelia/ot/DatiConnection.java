/*
 * Mutable holder for one train's connection data, read and written directly through public fields;
 * the constructor creates the three lists empty, so callers can append without null checks, while
 * the remaining fields start unset.
 */
package com.cymelia.ot;

import com.cymelia.data.model.TrenoRiferimento;

import java.util.LinkedList;

/**
 * Struttura dati usata durante il processamento delle connessioni.
 */
public class DatiConnection {

    public LinkedList<TrenoRiferimento> idTrenoInteressato;
    public LinkedList<String> primoNumeroTrenoInteressato;
    public int passaggio;
    public TrenoRiferimento idTreno;
    public String numeroTreno;
    public Integer minConnTime;
    public Integer maxConnTime;
    public LinkedList<String> connectionType;

    protected DatiConnection() {
        idTrenoInteressato = new LinkedList<TrenoRiferimento>();
        primoNumeroTrenoInteressato = new LinkedList<String>();
        connectionType = new LinkedList<String>();
    }
}
