/*
 * Loads circulation rows for one locality over a range of days on a background thread and hands
 * them to the viewer's table model. doInBackground reads the viewer's train list text,
 * interfacciaOrario and con, and merges two query results into one list. done, which SwingWorker
 * runs on the event dispatch thread, installs that list, refreshes the table and re-enables the
 * update button whether or not the load succeeded.
 */
package com.cymelia.circolato;

import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.data.model.TrenoRiferimento;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

class CircolatoViewerClosure7 extends SwingWorker<List<DatiCircolatoPassaggioGiornata>, Void> {

    /**
     * The day range and locality are fixed at construction, and a SwingWorker runs only once, so
     * each refresh needs a new instance.
     */
    final int giornoInizioCircolato;
    final int giornoFineCircolato;
    final int idLocalitaSelezionata;
    final CircolatoViewer viewer;

    CircolatoViewerClosure7(CircolatoViewer viewer, int giornoInizioCircolato, int giornoFineCircolato, int idLocalitaSelezionata) {
        this.viewer = viewer;
        this.giornoInizioCircolato = giornoInizioCircolato;
        this.giornoFineCircolato = giornoFineCircolato;
        this.idLocalitaSelezionata = idLocalitaSelezionata;
    }

    @Override
    protected List<DatiCircolatoPassaggioGiornata> doInBackground() {
        // The train list text is parsed before the branch because the resulting set is needed
        // again below to filter the second query.
        Collection<TrenoRiferimento> idTreniCodici = viewer.interfacciaOrario.getGestoreTreni().getIDTrenoDaNumeroGlobMultiplo(viewer.jTextAreaListaTreni.getText());

        //Legge il circolato per tutti i treni codice
        List<DatiCircolatoPassaggioGiornata> risultati;
        // An empty text means no train filter, so every train at the locality in the day range is
        // read; otherwise only the parsed trains are read.
        if (viewer.jTextAreaListaTreni.getText().isEmpty()){
            risultati = viewer.con.leggiCircolatoLocalitaTreniSingoli(giornoInizioCircolato, giornoFineCircolato, idLocalitaSelezionata);
        } else {
             risultati = viewer.con.leggiCircolatoLocalitaTreniSingoliDaLista(idTreniCodici, giornoInizioCircolato, giornoFineCircolato, idLocalitaSelezionata);
        }

        // Trains known at the locality are narrowed to those in the parsed list, and any for which
        // isTrenoSingolo is true are dropped; a passage-based query for the rest is appended to
        // the results.
        Set<TrenoRiferimento> idTreniSingoli = viewer.interfacciaOrario.getGestorePassaggi().leggiTreniDaLocalita(idLocalitaSelezionata, null);
        idTreniSingoli.retainAll(idTreniCodici);
        idTreniSingoli.removeIf(TrenoRiferimento::isTrenoSingolo);

        //Legge il circolato per i treni singoli
        if (!idTreniSingoli.isEmpty()) {
            Set<DatiPercorsoLocalita> idPassaggiTreniSingoli = viewer.interfacciaOrario.getGestorePassaggi().getPassaggi(idTreniSingoli, idLocalitaSelezionata);
            risultati.addAll(viewer.con.leggiCircolatoPassaggi(giornoInizioCircolato, giornoFineCircolato, idPassaggiTreniSingoli));
        }
        
        return risultati;
    }

    @Override
    protected void done() {
        try {
            // get returns the list from doInBackground, or throws ExecutionException wrapping what
            // it threw; in that case the table keeps its previous data.
            viewer.tableModel.listaDatiCircolato = get();
            viewer.tableModel.fireTableDataChanged();
        } catch (InterruptedException ex) {
            Logger.getLogger(CircolatoViewer.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ExecutionException ex) {
            Logger.getLogger(CircolatoViewer.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
             // This is in finally so that the button is re-enabled even after an interruption or a
             // failed load.
             viewer.jButtonAggiorna.setEnabled(true);
        }
    }
    
}
