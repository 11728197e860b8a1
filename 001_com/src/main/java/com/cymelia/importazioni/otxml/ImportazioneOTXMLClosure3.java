/*
 * Action listener that passes the confirm button's events to
 * ImportazioneOTXML.jButtonOkActionPerformed, which carries out what confirming the dialog does.
 */
package com.cymelia.importazioni.otxml;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportazioneOTXMLClosure3 implements ActionListener {

    final ImportazioneOTXML importazione;

    ImportazioneOTXMLClosure3(ImportazioneOTXML importazioneotxml) {
        super();
        importazione = importazioneotxml;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent) {
        importazione.jButtonOkActionPerformed(actionevent);
    }
}
