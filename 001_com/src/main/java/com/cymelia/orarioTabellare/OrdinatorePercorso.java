/*
 * Orders stops by their station's position in listaLoc: with [7, 3, 9], a stop at 9 follows one at
 * 3, and unlisted stations (index -1) come first.
 */
package com.cymelia.orarioTabellare;

import com.cymelia.localita.StationStop;

import java.util.Comparator;
import java.util.LinkedList;

public class OrdinatorePercorso implements Comparator<StationStop> {
    private LinkedList<Integer> listaLoc;

    public OrdinatorePercorso(LinkedList<Integer> listaLoc) {
        this.listaLoc = listaLoc;
    }

    @Override
    public int compare(StationStop o1, StationStop o2) {
        if (o1.station == o2.station) {
            return 0;
        }

        return listaLoc.indexOf(o1.station) - listaLoc.indexOf(o2.station);
    }
}
