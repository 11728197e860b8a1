/*
 * Runs carica on the importaDaRHB instance in a separate thread once start is called; owner is
 * kept in its own final field and run does not read it.
 */
package com.cymelia.importazioni.rhb;

class ImportaPianificatoDaRHBThreadImportazione extends Thread {

    ImportaPianificatoDaRHB importaDaRHB;
    final ImportaPianificatoDaRHB owner;

    public ImportaPianificatoDaRHBThreadImportazione(ImportaPianificatoDaRHB owner, ImportaPianificatoDaRHB importaDaRHB) {
        super();
        this.owner = owner;
        this.importaDaRHB = importaDaRHB;
    }

    @Override
    public void run() {
        importaDaRHB.carica();
    }
}
