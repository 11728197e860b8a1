package com.cymelia.workingTimeTable.gbtt;

/**
 * Localita' (in arrivo o in partenza) a cui una colonna e' collegata.
 */
public class ConnessioneGBTT {

    private final int idLocalita;
    /**
     * Both fields are final, and equals is not overridden, so equal values still give distinct
     * objects.
     */
    private final boolean partenza;

    public ConnessioneGBTT(int idLocalita, boolean partenza) {
        this.idLocalita = idLocalita;
        this.partenza = partenza;
    }

    public int getIdLocalita() {
        return idLocalita;
    }

    public boolean isPartenza() {
        return partenza;
    }
}
