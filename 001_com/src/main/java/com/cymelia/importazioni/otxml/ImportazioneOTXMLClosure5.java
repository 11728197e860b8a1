/*
 * Action listener that passes the file button's events to
 * ImportazioneOTXML.jButtonFileActionPerformed, which handles choosing the file to import.
 */
package com.cymelia.importazioni.otxml;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportazioneOTXMLClosure5 implements ActionListener {

    final ImportazioneOTXML importazione;

    ImportazioneOTXMLClosure5(ImportazioneOTXML importazioneotxml) {
        super();
        importazione = importazioneotxml;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent) {
        importazione.jButtonFileActionPerformed(actionevent);
    }
}
