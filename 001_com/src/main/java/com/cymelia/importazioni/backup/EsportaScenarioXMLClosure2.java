/*
 * Relays each action event, unchanged, to the owner's jButtonOKActionPerformed; the owner is fixed
 * at construction, so the handler logic lives in EsportaScenarioXML.
 */
package com.cymelia.importazioni.backup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EsportaScenarioXMLClosure2
implements ActionListener {
    final EsportaScenarioXML owner;

    EsportaScenarioXMLClosure2(EsportaScenarioXML esportaScenarioXML) {
        this.owner = esportaScenarioXML;
    }

    public void actionPerformed(ActionEvent e) {
        this.owner.jButtonOKActionPerformed(e);
    }
}
