/*
 * Action listener that passes the cancel button's events to
 * ImportazioneOTXML.jButtonAnnullaActionPerformed, which carries out what cancelling the dialog
 * does there.
 */
package com.cymelia.importazioni.otxml;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportazioneOTXMLClosure4 implements ActionListener {

    final ImportazioneOTXML importazione;

    ImportazioneOTXMLClosure4(ImportazioneOTXML importazioneotxml) {
        super();
        importazione = importazioneotxml;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent) {
        importazione.jButtonAnnullaActionPerformed(actionevent);
    }
}
