/*
 * Immutable ordered pair of an origin id and a destination id, built directly or from a DatiArco.
 * Equality and hashing use both ids, so instances work as map or set keys.
 */
package com.cymelia.circolato.evoluzione;

import com.cymelia.strutture.DatiArco;

class OrigineDestinazione {

    private final int idOrigine;
    private final int idDestinazione;

    OrigineDestinazione(final int idOrigine, final int idDestinazione) {
        this.idOrigine = idOrigine;
        this.idDestinazione = idDestinazione;
    }

    /**
     * Takes idLocalitaProvenienza as the origin and idLocalitaDestinazione as the destination.
     */
    OrigineDestinazione(final DatiArco arco) {
        this(arco.idLocalitaProvenienza, arco.idLocalitaDestinazione);
    }

    @Override
    public String toString() {
        // Origin then destination, separated by one space, for example "12 34".
        return idOrigine + " " + idDestinazione;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class comparison, so an instance of a subclass never equals an instance of this
        // class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final OrigineDestinazione other = (OrigineDestinazione) obj;
        if (this.idOrigine != other.idOrigine) {
            return false;
        }
        if (this.idDestinazione != other.idDestinazione) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Order matters. For (1,2) the hash is (5*17+1)*17+2 = 1464, while (2,1) gives 87*17+1 =
        // 1480.
        int hash = 5;
        hash = 17 * hash + this.idOrigine;
        hash = 17 * hash + this.idDestinazione;
        return hash;
    }

}
