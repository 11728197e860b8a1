/*
 * Key made of a line name, a track and a direction, where the direction is "N" unless set
 * otherwise. equals and hashCode both compare all three fields and treat null as an ordinary
 * value, so equal keys hash alike and can be used in hash maps.
 */
package com.cymelia.importazioni;

class IDLinea {

    public String nomeLinea, binario;
    public String direzione;

    public IDLinea() {
        direzione = "N";
    }

    @Override
    public String toString() {
        // Line A2 on track 1 with the default direction gives "A2-1-N"; an unset field prints as
        // null.
        return nomeLinea + "-" + binario + "-" + direzione;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 89 * hash + (this.nomeLinea != null ? this.nomeLinea.hashCode() : 0);
        hash = 89 * hash + (this.binario != null ? this.binario.hashCode() : 0);
        hash = 89 * hash + (this.direzione != null ? this.direzione.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final IDLinea other = (IDLinea) obj;
        if ((this.nomeLinea == null) ? (other.nomeLinea != null) : !this.nomeLinea.equals(other.nomeLinea)) {
            return false;
        }
        if ((this.binario == null) ? (other.binario != null) : !this.binario.equals(other.binario)) {
            return false;
        }
        if ((this.direzione == null) ? (other.direzione != null) : !this.direzione.equals(other.direzione)) {
            return false;
        }
        return true;
    }
}
