/*
 * Records where an arc meets a locality: the station side and an ordinal position on that side.
 * Sorting groups entries by side and, within one side, orders them by ascending posizione, e.g. S
 * 2 before S 5 before X 1.
 */
package com.cymelia.strutture;

import java.io.Serializable;

public class DatiArcoLocalita
implements Serializable,
Comparable<DatiArcoLocalita> {
    public int idArco;
    public int idLocalita;
    public int posizione;
    public LatoStazione lato;

    public DatiArcoLocalita() {
    }

    public DatiArcoLocalita(DatiArcoLocalita datiArcoLocalita) {
        this.idArco = datiArcoLocalita.idArco;
        this.idLocalita = datiArcoLocalita.idLocalita;
        this.lato = datiArcoLocalita.lato;
        this.posizione = datiArcoLocalita.posizione;
    }

    @Override
    public int compareTo(DatiArcoLocalita datiArcoLocalita) {
        if (this.lato == datiArcoLocalita.lato) {
            if (this.posizione > datiArcoLocalita.posizione) {
                return 1;
            }
            if (this.posizione < datiArcoLocalita.posizione) {
                return -1;
            }
            return 0;
        }
        // different sides: S first, then X, then D
        if (this.lato == LatoStazione.S) {
            return -1;
        }
        if (this.lato == LatoStazione.D) {
            return 1;
        }
        // Reaching here means this side is X and the other side is S or D, so X sorts after S and
        // before D.
        if (datiArcoLocalita.lato == LatoStazione.S) {
            return 1;
        }
        return -1;
    }

    @Override
    public String toString() {
        // Prints the side and the position, e.g. "D 3".
        return this.lato.toString() + " " + this.posizione;
    }

    public static enum LatoStazione {
        S,
        X,
        D;

    }
}
