/*
 * Pastes a location layout from the clipboard. ClipboardManager yields a scenario key and location
 * id, as written by the copy action in LayoutStazioneClosure7, and the id is looked up in the
 * panel's mapDatiLocalita. After the user answers the warning dialog, CopiaLayoutStazione.copia
 * receives that key and the matching location data.
 */
package com.cymelia.layoutStazione;

import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.strutture.DatiLocalita;

import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.AbstractAction;

class LayoutStazioneClosure8 extends AbstractAction {

    LayoutStazioneClosure8(LayoutStazione stazione) {
        super();
        this.stazione = stazione;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent) {
        System.out.println("incolla");
        ClipboardManager clipManager = new ClipboardManager();
        Map.Entry localitaDaIncollare = clipManager.getScenarioELocalita();
        // When the clipboard gives no entry, the action ends without showing any dialog.
        if(localitaDaIncollare != null) {
            System.out.println("entry<" + (String)localitaDaIncollare.getKey() + "," + localitaDaIncollare.getValue() + ">");
            // Only a location id present in the panel's mapDatiLocalita can be pasted; an id
            // missing from that map is silently ignored.
            if(stazione.layoutStazionePanel.mapDatiLocalita.containsKey(localitaDaIncollare.getValue())) {
                DatiLocalita dLDaIncollare = stazione.layoutStazionePanel.mapDatiLocalita.get(localitaDaIncollare.getValue());
                // Pasting a location onto itself is skipped. The null check lets the paste go
                // ahead when no current location is set.
                if(stazione.layoutStazionePanel.datiLocalitaCorrente != null && dLDaIncollare.idLocalita == stazione.layoutStazionePanel.datiLocalitaCorrente.idLocalita)
                    return;
                // The result codes 11 and 12 below are handled by Dialogs; any other result
                // falls through without copying.
                switch(Dialogs.askChoiceWithOptions(stazione.layoutStazionePanel.parent, stazione.testi.getString("LayoutStazione.optionPaneIncollare"), stazione.testi.getString("LayoutStazione.optionPaneIncollareTitolo"), Dialogs.YES_NO_OPTION_TYPE, Dialogs.WARNING_MESSAGE_TYPE)) {
                    case 11:
                        // The dialog is created modal with the station's texts. copia then
                        // receives the clipboard's scenario key and the location data looked up
                        // from the map.
                        CopiaLayoutStazione copiaDialog = new CopiaLayoutStazione(stazione.layoutStazionePanel.parent, true, stazione.testi);
                        copiaDialog.copia((String)localitaDaIncollare.getKey(), dLDaIncollare);
                        break;

                    case 12:
                        return;

                    default:
                        break;
                }
            }

        }
    }

    final LayoutStazione stazione;
}
