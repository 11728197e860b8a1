package com.cymelia.railml;

import com.cymelia.railml.model2.Report;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.HashMap;
import java.util.Map;

/**
 * Esito della scansione di un file railML 2.x (TimetableXmlHandler.parse): per nomi e codici
 * delle localita', categorie e binari il tipo codice che riconosce piu' valori e la percentuale
 * riconosciuta; e i periodi d'orario del file per id.
 */
public class TimetableSummary {

    public IDatiTipoCodice ocpNameType;
    /**
     * Each percentage belongs to the type above it and stays 0 while that type is null.
     */
    public float ocpNamePercent;
    public IDatiTipoCodice ocpCodeType;
    public float ocpCodePercent;
    public IDatiTipoCodice categoryType;
    public float categoryPercent;
    public IDatiTipoCodice trackType;
    public float trackPercent;
    /**
     * Starts empty rather than null, but the field is not final and may be replaced.
     */
    public Map<String, Report> periods = new HashMap<>();
}
