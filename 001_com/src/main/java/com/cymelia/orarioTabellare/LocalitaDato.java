package com.cymelia.orarioTabellare;

/**
 * One row of the tabular timetable: the arrival or the departure at a station, with the arc the
 * train runs on there (null where there is none).
 */
class LocalitaDato {
    /**
     * True for the arrival row, false for the departure row.
     */
    boolean arrivo;
    int idLocalita;
    Integer idArco;
}
