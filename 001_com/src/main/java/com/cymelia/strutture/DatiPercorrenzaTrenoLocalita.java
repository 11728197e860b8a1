package com.cymelia.strutture;

/**
 * The run of an operated train (tblCircolatoTreno) from an origin locality to a destination
 * locality: passage numbers, localities and times in seconds, with the day it started on.
 */
public class DatiPercorrenzaTrenoLocalita
{
    public int idCircolatoTreno;
    public int progressivoOrigine;
    public int progressivoDestinazione;
    public int idLocalitaOrigine;
    public int idLocalitaDestinazione;
    public int oraPartenzaOrigine;
    public int oraArrivoDestinazione;
    public int giornata;

    /**
     * Every int field starts at 0, and callers fill each one after construction.
     */
    public DatiPercorrenzaTrenoLocalita()
    {
    }
}
