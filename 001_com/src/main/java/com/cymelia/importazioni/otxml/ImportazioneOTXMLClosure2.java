/*
 * Action listener that passes combo box selection events to
 * ImportazioneOTXML.jComboBoxTipoCodiceActionPerformed, which reacts to the chosen code type.
 */
package com.cymelia.importazioni.otxml;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportazioneOTXMLClosure2 implements ActionListener {

    final ImportazioneOTXML importazione;

    ImportazioneOTXMLClosure2(ImportazioneOTXML importazioneotxml) {
        super();
        importazione = importazioneotxml;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent) {
        importazione.jComboBoxTipoCodiceActionPerformed(actionevent);
    }
}
