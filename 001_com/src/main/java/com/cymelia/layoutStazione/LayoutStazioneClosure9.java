/*
 * Deletes the object currently selected on the station panel. A DatiBinario goes through
 * cancellaBinario and a DatiMarciapiede through cancellaMarciapiede, and each is followed by
 * aggiorna to refresh the drawing.
 */
package com.cymelia.layoutStazione;

import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiMarciapiede;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class LayoutStazioneClosure9 extends AbstractAction {

    LayoutStazioneClosure9(LayoutStazione stazione) {
        super();
        this.stazione = stazione;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent) {
        // With nothing selected there is nothing to delete, and a selected object of any other
        // type is also left untouched.
        if(stazione.layoutStazionePanel.oggettoSelezionato == null)
            return;
        if(stazione.layoutStazionePanel.oggettoSelezionato instanceof DatiBinario) {
            DatiBinario datiBinario = (DatiBinario)stazione.layoutStazionePanel.oggettoSelezionato;
            stazione.layoutStazionePanel.cancellaBinario(datiBinario);
            // aggiorna runs only after a deletion, so a selection that matches neither type causes
            // no refresh.
            stazione.layoutStazionePanel.aggiorna();
        } else
        if(stazione.layoutStazionePanel.oggettoSelezionato instanceof DatiMarciapiede) {
            DatiMarciapiede datiMarciapiede = (DatiMarciapiede)stazione.layoutStazionePanel.oggettoSelezionato;
            stazione.layoutStazionePanel.cancellaMarciapiede(datiMarciapiede);
            stazione.layoutStazionePanel.aggiorna();
        }
    }

    final LayoutStazione stazione;
}
