/*
 * Relays each action event to the owner's jCheckBoxCorridoiActionPerformed; unlike the item
 * relays, the event carries no selected or deselected state.
 */
package com.cymelia.importazioni.backup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EsportaScenarioXMLClosure5
implements ActionListener {
    final EsportaScenarioXML owner;

    EsportaScenarioXMLClosure5(EsportaScenarioXML esportaScenarioXML) {
        this.owner = esportaScenarioXML;
    }

    public void actionPerformed(ActionEvent e) {
        this.owner.jCheckBoxCorridoiActionPerformed(e);
    }
}
