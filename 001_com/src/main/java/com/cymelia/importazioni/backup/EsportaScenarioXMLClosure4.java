/*
 * Relays each item event, selection and deselection alike, to the owner's
 * jCheckBoxTreniItemStateChanged; the final owner reference is set once in the constructor.
 */
package com.cymelia.importazioni.backup;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class EsportaScenarioXMLClosure4
implements ItemListener {
    final EsportaScenarioXML owner;

    EsportaScenarioXMLClosure4(EsportaScenarioXML esportaScenarioXML) {
        this.owner = esportaScenarioXML;
    }

    public void itemStateChanged(ItemEvent e) {
        this.owner.jCheckBoxTreniItemStateChanged(e);
    }
}
