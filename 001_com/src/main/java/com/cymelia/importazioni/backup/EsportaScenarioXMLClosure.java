/*
 * Relays window-closing events to the EsportaScenarioXML given at construction, whose
 * formWindowClosing does the work; the owner reference never changes afterwards.
 */
package com.cymelia.importazioni.backup;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class EsportaScenarioXMLClosure
extends WindowAdapter {
    final EsportaScenarioXML owner;

    EsportaScenarioXMLClosure(EsportaScenarioXML esportaScenarioXML) {
        this.owner = esportaScenarioXML;
    }

    /**
     * Only windowClosing is overridden, so every other WindowAdapter callback keeps its inherited
     * empty body and is ignored.
     */
    @Override
    public void windowClosing(WindowEvent e) {
        this.owner.formWindowClosing(e);
    }
}
