package com.cymelia.workingTimeTable;

/**
 * Avviso del caricamento delle impostazioni: il dato (per nome), l'id salvato e l'id trovato
 * nello scenario (null se non trovato).
 */
public class LoadingWarning {

    public final WarningType warningType;
    public final String warningData;
    public final Integer oldId;
    public final Integer newId;

    /**
     * Nothing is checked. For example, a missing-data type with a non-null newId is stored as
     * given.
     */
    public LoadingWarning(WarningType warningType, String warningData, Integer oldId, Integer newId) {
        this.warningType = warningType;
        this.warningData = warningData;
        this.oldId = oldId;
        this.newId = newId;
    }
}
