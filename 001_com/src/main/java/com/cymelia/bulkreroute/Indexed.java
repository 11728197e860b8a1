package com.cymelia.bulkreroute;

/**
 * Interfaccia dei dati che dispongono di un indice
 */
public interface Indexed {

    /**
     * Position of the item in its owning collection, used as a lookup key.
     */
    int getIndex();
}
