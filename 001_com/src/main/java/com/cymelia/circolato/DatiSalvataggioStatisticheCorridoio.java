package com.cymelia.circolato;

/**
 * One value of the corridor statistics as written to the save file: the locality (with its
 * category), the delay band (null for an open end) and the value.
 */
public class DatiSalvataggioStatisticheCorridoio {

    public String localita;
    /**
     * A null bound leaves that side of the delay band open.
     */
    public Integer daRitardo;
    public Integer aRitardo;
    public Double valore;
}
