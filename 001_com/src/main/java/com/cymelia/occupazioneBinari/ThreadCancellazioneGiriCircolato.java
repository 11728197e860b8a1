/*
 * Runs on a separate thread and removes every connection returned for each integer ID in locSet,
 * with no filter by train or collection, saving the data after each ID. run marks the owner as
 * loading, clears its threadCancellazioneGiri only when all IDs finish, logs any exception, and
 * always calls sblocca at the end.
 */
package com.cymelia.occupazioneBinari;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.DatiTrenoCorrispondente;

import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

class ThreadCancellazioneGiriCircolato extends Thread {
    private OccupazioneBinariCircolato occupazione;
    private InterfacciaOrario dataAccess;
    private Set<Integer> locSet;

    ThreadCancellazioneGiriCircolato(OccupazioneBinariCircolato occupazione, InterfacciaOrario dataAccess, Set<Integer> locSet) {
        this.occupazione = occupazione;
        this.dataAccess = dataAccess;
        this.locSet = locSet;
    }

    @Override
    public void run() {
        occupazione.setInCaricamento(""); 
        try {
            for (int i : locSet) {
                //Cancella tutti gli elementi taibili dalla mappa
                Iterator<DatiTrenoCorrispondente> itTemp = dataAccess.getConnectionService().getCorrispondenzeTreno(i).iterator();
                while (itTemp.hasNext()) {
                    DatiTrenoCorrispondente datiCorrispondente = itTemp.next();
                    int idCorr = datiCorrispondente.getIDCorrispondenza();
                    dataAccess.getConnectionService().rimuoviCorrispondenza(idCorr);
                }
                dataAccess.saveData();
            }
            // Reached only if no exception occurred. After an error, IDs already processed stay
            // saved and the reference stays set.
            occupazione.threadCancellazioneGiri = null;
        } catch (Exception e) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
        }
        occupazione.sblocca();
    }
}
