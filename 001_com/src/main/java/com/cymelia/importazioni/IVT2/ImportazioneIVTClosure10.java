/*
 * Runs importa off the calling thread; the finally block clears the form's thread reference and
 * calls sblocca whether the import returns or throws.
 */
package com.cymelia.importazioni.IVT2;

class ImportazioneIVTClosure10 extends Thread {
    final ImportazioneIVT importazione;
    ImportazioneIVTClosure10(ImportazioneIVT importazione) {
        this.importazione = importazione;
    }
    public void run() {
        try {
            importazione.importa();
        } 
        finally {
            importazione.thread=null;
            importazione.sblocca();
        }
    }
}
