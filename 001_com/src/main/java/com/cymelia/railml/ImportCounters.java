/*
 * Holds two int counters, parziale and totale, both starting at zero, next to the owning import
 * dialog.
 */
package com.cymelia.railml;

public class ImportCounters {

    protected ImportCounters(final RailMLImportDialog owner) {
        this.owner = owner;
    }

    int parziale;
    int totale;

    final RailMLImportDialog owner;

}
