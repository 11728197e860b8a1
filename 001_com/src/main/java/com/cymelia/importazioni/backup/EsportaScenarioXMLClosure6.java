/*
 * Relays each item event, selection and deselection alike, to the owner's
 * jCheckBoxAreeSimItemStateChanged, keeping the handling code in EsportaScenarioXML.
 */
package com.cymelia.importazioni.backup;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class EsportaScenarioXMLClosure6
implements ItemListener {
    final EsportaScenarioXML owner;

    EsportaScenarioXMLClosure6(EsportaScenarioXML esportaScenarioXML) {
        this.owner = esportaScenarioXML;
    }

    public void itemStateChanged(ItemEvent e) {
        this.owner.jCheckBoxAreeSimItemStateChanged(e);
    }
}
