/*
 * Runs on a separate thread and removes connections at a set of localities. The connections are
 * those whose arriving trains, and then whose departing trains if needed, include a train in an
 * active collection. Each locality maps to a set of train IDs to check, or to null to check every
 * train. The connections are fetched by the locality's ID and removed one by one, and the data is
 * saved after each locality. run marks the owner as loading and clears its threadCancellazioneGiri
 * only on success. It calls sblocca whether or not an exception occurred.
 */
package com.cymelia.occupazioneBinari;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.IDatiLocalita;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

class ThreadCancellazioneGiri extends Thread {
    private OccupazioneBinari occupazione;
    private InterfacciaOrario dataAccess;
    /**
     * A null value for a locality means every train of its connections is checked; a non-null set
     * limits the check to those train IDs.
     */
    private Map<IDatiLocalita,Set<TrenoRiferimento>> giriDaEliminare;

    /**
     * Checks all trains at each locality by putting null against every one of them.
     */
    ThreadCancellazioneGiri(OccupazioneBinari occupazione, InterfacciaOrario dataAccess, Set<IDatiLocalita> localitaSet) {
        this.occupazione = occupazione;
        this.dataAccess = dataAccess;
        giriDaEliminare = new HashMap<IDatiLocalita,Set<TrenoRiferimento>>();
        for (IDatiLocalita localita : localitaSet) {
            giriDaEliminare.put(localita, null);
        }        
    }

    /**
     * Uses the caller's map as given; its sets choose which trains count at each locality.
     */
    ThreadCancellazioneGiri(OccupazioneBinari occupazione, InterfacciaOrario dataAccess, Map<IDatiLocalita,Set<TrenoRiferimento>> tempScomAllRicerca) {
        this.occupazione = occupazione;
        this.dataAccess = dataAccess;
        giriDaEliminare = tempScomAllRicerca;
    }

    /**
     * Any exception stops the whole pass and is logged. Localities already handled have been
     * saved, and the reference on the owner is left set.
     */
    @Override
    public void run() {
        occupazione.setInCaricamento(""); 
        try {
            runStazioni();
            occupazione.threadCancellazioneGiri = null;
        } catch (Exception e) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
        }
        occupazione.sblocca();
    }

    private void runStazioni() throws ErroreFamigliaNonValida {
        DatiTrenoCorrispondente datiCorrispondente;
        DatiCollezione datiColl;
        int idCorr;
        boolean nonAttivo;
        int idColl;
        
        // Runs once per locality and saves after each one, so an error part way through keeps the
        // earlier localities' removals.
        for (Map.Entry<IDatiLocalita,Set<TrenoRiferimento>> entry : giriDaEliminare.entrySet()) {
            //Cancella tutti gli elementi taibili dalla mappa
            Iterator<DatiTrenoCorrispondente> itTemp = 
                    dataAccess.getConnectionService().getCorrispondenzeTreno(entry.getKey().getID()).iterator();
            
            while (itTemp.hasNext()) {
                datiCorrispondente = itTemp.next();
                //Verifica se devono essere elaborati i treni dell'elemento selezionato
                nonAttivo = true;
                // nonAttivo starts true and becomes false at the first checked train whose
                // collection is active, which ends the loop. Trains outside the entry's set are
                // skipped. A collection ID with no entry gives a null and an exception.
                Iterator<TrenoPassaggioCorrispondenza> itTr = datiCorrispondente.idTreniInArrivo.iterator();
                while (itTr.hasNext() && nonAttivo) {
                    TrenoPassaggioCorrispondenza t = itTr.next();            
                    if (entry.getValue() == null || entry.getValue().contains(t.getIDTreno())) {
                        idColl = dataAccess.getTrains().getCollezioneTreno(t.getIDTreno());
                        datiColl = dataAccess.getCompositionStore().getCollections().get(idColl);
                        nonAttivo = !datiColl.attivo;
                    }
                }
                // Departing trains are checked only when no arriving train marked the connection.
                if (nonAttivo) {
                    itTr = datiCorrispondente.idTreniInPartenza.iterator();
                    while (itTr.hasNext() && nonAttivo) {
                        TrenoPassaggioCorrispondenza t = itTr.next();            
                        if (entry.getValue() == null || entry.getValue().contains(t.getIDTreno())) {
                            idColl = dataAccess.getTrains().getCollezioneTreno(t.getIDTreno());
                            datiColl = dataAccess.getCompositionStore().getCollections().get(idColl);
                            nonAttivo = !datiColl.attivo;
                        }
                    }                    
                }

                // A connection is removed only if some checked train was found active. A
                // connection with no checked trains keeps nonAttivo true and stays.
                if (!nonAttivo) {
                    idCorr = datiCorrispondente.getIDCorrispondenza();
                    dataAccess.getConnectionService().rimuoviCorrispondenza(idCorr);
                }               
            }
            dataAccess.saveData();
        }
    }
}
