/*
 * Window listener that passes the closing event of the import window to
 * ImportazioneOTXML.formWindowClosing, which decides how closing is handled.
 */
package com.cymelia.importazioni.otxml;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ImportazioneOTXMLClosure extends WindowAdapter {

    final ImportazioneOTXML importazione;

    ImportazioneOTXMLClosure(ImportazioneOTXML importazioneotxml) {
        super();
        importazione = importazioneotxml;
    }

    @Override
    public void windowClosing(WindowEvent windowevent) {
        importazione.formWindowClosing(windowevent);
    }
}
