/*
 * Copies a reference to the current location to the clipboard. It scans the scenario map from
 * con.leggiScenari for the entry whose Integer value equals trenoBase's scenario id, then stores
 * that entry's key with the current location id through ClipboardManager.
 */
package com.cymelia.layoutStazione;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractAction;

class LayoutStazioneClosure7 extends AbstractAction {

    LayoutStazioneClosure7(LayoutStazione stazione) {
        super();
        this.stazione = stazione;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent) {
        System.out.println("copia");
        Map.Entry e = null;
        // The loop stops at the first match. If no scenario value equals the id, the clipboard is
        // not written at all.
        for(Iterator iteratore = stazione.con.leggiScenari().entrySet().iterator(); iteratore.hasNext();) {
            Map.Entry scenario = (Map.Entry)iteratore.next();
            if(((Integer)scenario.getValue()).equals(Integer.valueOf(stazione.trenoBase.scenario.idScenario))) {
                ClipboardManager clipManager = new ClipboardManager();
                clipManager.setScenarioELocalita((String)scenario.getKey(), Integer.valueOf(stazione.layoutStazionePanel.datiLocalitaCorrente.idLocalita));
                break;
            }
        }

    }

    final LayoutStazione stazione;
}
