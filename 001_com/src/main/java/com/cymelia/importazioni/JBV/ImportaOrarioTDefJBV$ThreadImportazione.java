package com.cymelia.importazioni.JBV;

/**
 * Thread usato per la funzione di importazione
 */
class ImportaOrarioTDefJBV$ThreadImportazione extends Thread {
    ImportaOrarioTDefJBV iotd;

    public ImportaOrarioTDefJBV$ThreadImportazione(ImportaOrarioTDefJBV iotd) {
        this.iotd = iotd;
    }

    @Override
    public void run() {
        // Runs carica on this thread, so it does not block whoever started the thread.
        iotd.carica();
    }
}
