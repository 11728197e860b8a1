package com.cymelia.workingTimeTable.gbtt;

/**
 * Orario (secondi dalla mezzanotte, null se assente) mostrato in una cella, con l'indicazione se
 * e' di partenza o di arrivo.
 */
public class OrarioGBTT {

    /**
     * Boxed so that a missing time is null. Callers must check before unboxing.
     */
    private final Integer orario;
    private final boolean partenza;

    public OrarioGBTT(Integer orario, boolean partenza) {
        this.orario = orario;
        this.partenza = partenza;
    }

    public Integer getOrario() {
        return orario;
    }

    public boolean isPartenza() {
        return partenza;
    }
}
