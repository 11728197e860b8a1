package com.cymelia.importazioni.JBV;

import com.cymelia.strutture.IDatiComposizione;

import java.util.Date;

/**
 * Riga del file Toginfo: dati di un treno in una data (categoria, operatore, service code,
 * origine, destinazione e composizione).
 */
public class RigaToginfo {

    /**
     * Public mutable fields with no checks. Every field, including the boxed numbers, starts as
     * null.
     */
    public String numeroTreno;
    public Date data;
    public Integer idCategoria;
    public Integer idGestore;
    public String serviceCode;
    public Integer idLocalitaOrigine;
    public Integer idLocalitaDestinazione;
    public IDatiComposizione trainset;
    public Double trainLength;
    public Double trainWeight;
}
