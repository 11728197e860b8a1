/*
 * Relays each item event, selection and deselection alike, to the owner's
 * jCheckBoxLayoutStazioneItemStateChanged; the owner is fixed at construction.
 */
package com.cymelia.importazioni.backup;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class EsportaScenarioXMLClosure7
implements ItemListener {
    final EsportaScenarioXML owner;

    EsportaScenarioXMLClosure7(EsportaScenarioXML esportaScenarioXML) {
        this.owner = esportaScenarioXML;
    }

    public void itemStateChanged(ItemEvent e) {
        this.owner.jCheckBoxLayoutStazioneItemStateChanged(e);
    }
}
