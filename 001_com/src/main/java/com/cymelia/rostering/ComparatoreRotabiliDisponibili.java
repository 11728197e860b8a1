/*
 * Orders available rolling stock by ascending start of availability, using the difference of the
 * two start values.
 */
package com.cymelia.rostering;

import java.util.Comparator;

class ComparatoreRotabiliDisponibili implements Comparator<RotabileDisponibile> {

    public ComparatoreRotabiliDisponibili() {
    }

    @Override
    public int compare(RotabileDisponibile o1, RotabileDisponibile o2) {
        return (o1.getOraInizioDisponibilita() - o2.getOraInizioDisponibilita());
    }

}
