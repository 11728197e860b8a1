/*
 * Pairs a rolling-stock item with its position index in a train. Ordering, equality and hashing
 * use the index alone, so two entries at the same index are equal even when they hold different
 * items.
 */
package com.cymelia.strutture;

public class DatiRotabiliTreno implements IDatiRotabiliTreno {

    private final int indice;

    private final IDatiRotabile rotabile;

    public DatiRotabiliTreno(int indice, IDatiRotabile rotabile) {
        this.indice = indice;
        this.rotabile = rotabile;
    }

    @Override
    public IDatiRotabile getRotabile() {
        return rotabile;
    }

    @Override
    public int getIndice() {
        return indice;
    }

    @Override
    public int compareTo(IDatiRotabiliTreno o) {
        // For example, index 2 against index 5 gives -3, so the lower index sorts first.
        return this.indice - o.getIndice();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final DatiRotabiliTreno other = (DatiRotabiliTreno) obj;
        if (this.indice != other.indice) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 97 * hash + this.indice;
        return hash;
    }

}
