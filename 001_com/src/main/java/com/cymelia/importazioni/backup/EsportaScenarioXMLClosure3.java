/*
 * Relays each item event, selection and deselection alike, to the owner's
 * jCheckBoxManovreItemStateChanged, which must inspect the event to tell them apart.
 */
package com.cymelia.importazioni.backup;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class EsportaScenarioXMLClosure3
implements ItemListener {
    final EsportaScenarioXML owner;

    EsportaScenarioXMLClosure3(EsportaScenarioXML esportaScenarioXML) {
        this.owner = esportaScenarioXML;
    }

    public void itemStateChanged(ItemEvent e) {
        this.owner.jCheckBoxManovreItemStateChanged(e);
    }
}
