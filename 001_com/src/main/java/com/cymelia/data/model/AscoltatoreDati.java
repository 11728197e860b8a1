package com.cymelia.data.model;

/**
 * Interfaccia gestione visualizzazione dati
 *
 */
public interface AscoltatoreDati
{

    /**
     * Called with the filter in use after the data is reloaded.
     */
    public void dataRefreshed(FiltroTreni dati);

    public void aggiornaBottoneSalva();
}
