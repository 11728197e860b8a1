package com.cymelia.railml;

/**
 * Esito di un'importazione railML per il riepilogo finale: treni importati e treni letti.
 */
class ScanState {

    /**
     * Trains imported, out of total trains read from the file.
     */
    int done;
    int total;
}
