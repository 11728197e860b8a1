/*
 * Runs carica on the importaDaRHB instance in a separate thread once start is called; owner is
 * kept in its own field and run does not read it.
 */
package com.cymelia.importazioni.rhb;

class ImportaCircolatoDaRHBThreadImportazione extends Thread {

    ImportaCircolatoDaRHB importaDaRHB;
    final ImportaCircolatoDaRHB owner;

    public ImportaCircolatoDaRHBThreadImportazione(ImportaCircolatoDaRHB owner, ImportaCircolatoDaRHB importaDaRHB) {
        super();
        this.owner = owner;
        this.importaDaRHB = importaDaRHB;
    }

    @Override
    public void run() {
        importaDaRHB.carica();
    }
}
