package com.cymelia.importazioni.JBV;

/**
 * Runs the import off the calling thread; owner and ior are distinct fields, and only ior is used.
 */
class ImportaOrarioRuteplanJBV$ThreadImportazione extends Thread {
    ImportaOrarioRuteplanJBV ior;
    final ImportaOrarioRuteplanJBV owner;

    public ImportaOrarioRuteplanJBV$ThreadImportazione(ImportaOrarioRuteplanJBV jbv, ImportaOrarioRuteplanJBV ior) {
        super();
        this.owner = jbv;
        this.ior = ior;
    }

    @Override
    public void run() {
        this.ior.carica();
    }
}
