/*
 * Collects one line's points in the order they are added and derives a reduced list from them.
 * getListPunti returns the collected list as is. getListPuntiPulita keeps only the points whose
 * change point is 0, and after each arc ending on a nonzero change point it adds a zero point at
 * the start of the next arc.
 */
package com.cymelia.db.cambiProgressivaInLinea;

import java.util.ArrayList;
import java.util.List;

class ProgressiveLinea {

    private final int idLinea;
    private final List<PuntoCambioProgressiva> listPunti;
    private final int maxProgressiva;

    ProgressiveLinea(int idLinea, int maxProgressiva) {
        this.idLinea = idLinea;
        this.maxProgressiva = maxProgressiva;
        listPunti = new ArrayList<>();
    }

    void addPuntoCambioProgressiva(PuntoCambioProgressiva progressiva) {
        listPunti.add(progressiva);
    }

    public int getIdLinea() {
        return idLinea;
    }

    public List<PuntoCambioProgressiva> getListPunti() {
        return listPunti;
    }

    /**
     * Expects points ordered by arc. Example: a point on arc 5 at change point 300, with new value
     * 1300 on an arc of length 1000, yields a point on arc 6 with change point 0 and new value
     * 1000 + 1300 - 300 = 2000, that is 1300 plus the remaining 700. An empty list gives an empty
     * result.
     */
    public List<PuntoCambioProgressiva> getListPuntiPulita() {
        List<PuntoCambioProgressiva> list = new ArrayList<>();
        PuntoCambioProgressiva precedente = null;

        for (PuntoCambioProgressiva punto : listPunti) {
            if (punto.getPuntoCambioProgressiva() == 0) {
                // A zero point on a later, non-adjacent arc does not close the previous run itself.
                if (precedente != null && precedente.getPuntoCambioProgressiva() != 0
                        && precedente.getProgressiva() != punto.getProgressiva()
                        && precedente.getProgressiva() + 1 != punto.getProgressiva()) {
                    list.add(new PuntoCambioProgressiva(precedente.getProgressiva() + 1, 0,
                            precedente.getLunghezzaArco() + precedente.getNuovaProgressiva() - precedente.getPuntoCambioProgressiva(),
                            -1, precedente.isDirezioneNormale()));
                }
                list.add(punto);
            } else {
                // A nonzero point is never copied itself. When the arc changes, it triggers the
                // derived point for the arc before.
                if (precedente != null && precedente.getProgressiva() != punto.getProgressiva()
                        && precedente.getPuntoCambioProgressiva() != 0) {
                    list.add(new PuntoCambioProgressiva(precedente.getProgressiva() + 1, 0,
                            precedente.getLunghezzaArco() + precedente.getNuovaProgressiva() - precedente.getPuntoCambioProgressiva(),
                            -1, precedente.isDirezioneNormale()));
                }
            }
            precedente = punto;
        }
        // Closes the line's last nonzero run, since no later point follows to trigger it.
        if (precedente != null && precedente.getPuntoCambioProgressiva() != 0) {
            list.add(new PuntoCambioProgressiva(precedente.getProgressiva() + 1, 0,
                    precedente.getLunghezzaArco() + precedente.getNuovaProgressiva() - precedente.getPuntoCambioProgressiva(),
                    -1, precedente.isDirezioneNormale()));
        }

        return list;
    }
}
