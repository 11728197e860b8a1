package com.cymelia.importazioni.JBV;

/**
 * Runs the import off the calling thread; owner and ior are distinct fields, and only ior is used.
 */
class ImportaOrarioJBVOTFormat$ThreadImportazione extends Thread {
    ImportaOrarioJBVOTFormat ior;
    final ImportaOrarioJBVOTFormat owner;

    public ImportaOrarioJBVOTFormat$ThreadImportazione(ImportaOrarioJBVOTFormat owner, ImportaOrarioJBVOTFormat ior) {
        super();
        this.owner = owner;
        this.ior = ior;
    }

    @Override
    public void run() {
        this.ior.carica();
    }
}
