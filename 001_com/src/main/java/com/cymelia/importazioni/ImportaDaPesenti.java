/*
 * Swing frame that imports timetable rows, read through a DBConnector, into a new named collection
 * of trains in the current scenario's timetable. The main constructor binds the frame to an
 * InterfacciaOrario from TimetableFactory and restores the saved window placement. The Import
 * button runs importa on a background thread, and close releases the interface and saves the
 * placement. importa groups the source rows by family, by direction and by a km index decoded from
 * the train id. For each km with a positive first departure it creates a forward train and, where
 * the inverse rows give one, an inverse train, each with a route built from the family route and
 * the matching rows.
 */
package com.cymelia.importazioni;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.modello.editor.ErroreGenerico;
import com.cymelia.modello.editor.ErroreOperazione;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.ErroreParametro;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.PlaceholderTextField;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiPercorsoArco;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.TipoPassaggio;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class ImportaDaPesenti extends BaseFrame implements AscoltatoreDati {

    /**
     * Key under which this frame's window placement map is stored in
     * TrenoMain.defaultData.entries.
     */
    private static final String nomeModulo = "ImportaDaPesenti";
    private MainWindowController trenoBase;
    /**
     * Source of the rows to import, opened on the main connection and tied to the current scenario
     * id.
     */
    private DBConnector con;
    /**
     * Non-null only while an import runs: the Import handler returns early when it is set, and the
     * worker clears it in its finally block.
     */
    Thread thread;
    /**
     * Timetable access obtained from TimetableFactory for this frame and released again in close.
     */
    private InterfacciaOrario interfacciaOrario;
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButtonImporta;
    private PlaceholderTextField placeHolderCollezione;
    // End of variables declaration//GEN-END:variables

    /**
     * Creates new form ImportaDaPesenti
     */
    public ImportaDaPesenti() {
        // Builds the form only: trenoBase, con and interfacciaOrario stay null and no window
        // placement is restored.
        initComponents();
    }

    /**
     * Creates new form ImportaDaPesenti
     */
    public ImportaDaPesenti(MainWindowController trenoBase) {
        this.trenoBase = trenoBase;
        // The interface is obtained for this frame, which is why close passes this to
        // TimetableFactory.release.
        this.interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
        this.con = new DBConnector(trenoBase.trenoMain.connection, trenoBase.scenario.idScenario);
        initComponents();
        placeHolderCollezione.setPlaceholder("Collection");
        // Called after initComponents, so the pack() inside it runs before the saved placement is
        // applied rather than after.
        caricaDati();
    }

    /**
     * Writes into the entry that caricaDati ensures exists; if that entry were missing, the lookup
     * here would return null.
     */
    private void salvaDati() {
        WindowPlacement.saveWindowState(this,
                TrenoMain.defaultData.entries.get(nomeModulo));
    }

    private void caricaDati() {
        // Creates an empty placement map on first use, so that both the restore and the later save
        // have an entry to work on.
        if (!TrenoMain.defaultData.entries.containsKey(nomeModulo)) {
            TrenoMain.defaultData.entries.put(nomeModulo, new HashMap<>());
        }
        WindowPlacement.restoreWindow(this,
                TrenoMain.defaultData.entries.get(nomeModulo));
    }
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jButtonImporta = new javax.swing.JButton();
        placeHolderCollezione = new com.cymelia.fondamentali.PlaceholderTextField();
        jButton1 = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Closing from the title bar also goes through formWindowClosing, so close runs its
        // release and save steps before the frame is disposed.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jButtonImporta.setText("Import");
        jButtonImporta.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonImportaActionPerformed(evt);
            }
        });

        jButton1.setText("Cancel");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(jButtonImporta)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 200, Short.MAX_VALUE)
                                                .addComponent(jButton1))
                                        .addComponent(placeHolderCollezione, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(placeHolderCollezione, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(jButtonImporta)
                                        .addComponent(jButton1))
                                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    final void jButtonImportaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonImportaActionPerformed
        // A second click while an import is running is ignored.
        if (thread != null) {
            return;
        }
        // The import runs off the event dispatch thread, and the finally block clears the guard
        // and calls sblocca whether importa returns early, completes or throws.
        thread = new Thread() {
            @Override
            public void run() {
                try {
                    importa();
                } finally {
                    thread = null;
                    sblocca();
                }
            }
        };
        thread.start();
    }

    final void importa() {
        // Leading and trailing spaces are dropped, so a name made only of spaces counts as empty.
        String collection = placeHolderCollezione.getText().trim();
        if (collection.isEmpty()) {
            // Any answer other than OK abandons the import before anything is written.
            if (Dialogs.askYesNo(this, "Collection name is empty, continue anyway?",
                    "Empty collection name", Dialogs.OK_CANCEL_OPTION_TYPE)
                    != Dialogs.OK_RESULT) {
                return;
            }
        }
        setInCaricamento("loading");
        setIndeterminate(true);
        setAnnullabile(false);
        boolean esistente = false;
        // Checks the description of every existing collection; an exact, case-sensitive match
        // stops the import before any collection is added.
        for (DatiCollezione datiCollezione:interfacciaOrario.collezioni().getCollections().values()) {
            if (datiCollezione.descrizione.equals(collection)) {
                esistente = true;
            }
        }
        if (esistente) {
            Dialogs.showMessageWithType(this, "Could not add collection to the database. Collection already existing?",
                    "Error", Dialogs.ERROR_MESSAGE_TYPE);
            sblocca();
            return;
        }
        // The new collection id is set on every train created below.
        int idCollezione = interfacciaOrario.collezioni().aggiungi(collection);
        // All source rows stay in this list and are scanned again for each stop when the routes
        // are built.
        LinkedList<DatiTimetable> l = con.leggiTimetable();
        HashSet<Integer> idFamiglie = new HashSet<Integer>();
        for (DatiTimetable dt:l) {
            int idFamiglia = dt.idFamiglia;
            if (idFamiglia > 10000) idFamiglia -= 100000;
            idFamiglie.add(idFamiglia);
        }
        // departure times per family, keyed by train number; inverse direction ids are offset by 100000
        HashMap<Integer, HashMap<Integer, Integer>> mapPartenze =
                new HashMap<>();
        HashMap<Integer, HashMap<Integer, Integer>> mapPartenzeI =
                new HashMap<>();
        // Ids above 100000 mark the inverse direction: the offset is removed from both the family
        // id and the train id, and the row goes into mapPartenzeI.
        for (DatiTimetable dt:l) {
            int idFamiglia = dt.idFamiglia;
            int idTreno = dt.idTreno;
            HashMap<Integer, HashMap<Integer, Integer>> map = mapPartenze;
            if (idFamiglia > 100000) {
                idFamiglia -= 100000;
                idTreno -= 100000;
                map = mapPartenzeI;
            }
            // The km index is the part of the train id above the family id, counted in millions:
            // family 12 with train 7000012 gives (7000012 - 12) / 1000000 = 7, and inverse family
            // 100012 with train 7100012 also gives 7 once the offset is removed.
            int km = (idTreno - idFamiglia) / 1000000;
            // An inner map is created for every family seen, even when none of its rows has
            // passaggio 1.
            HashMap<Integer, Integer> map2 = map.get(idFamiglia);
            if (map2 == null) {
                map2 = new HashMap<>();
                map.put(idFamiglia, map2);
            }
            // Only rows with passaggio 1 record a departure for their km; the loops below skip a
            // missing or non-positive value.
            if (dt.passaggio == 1) {
                map2.put(km, dt.oraPartenza);
            }
        }
        
        Map<Integer, TrenoRiferimento> mapTreni = new HashMap<>();
        for (TrenoRiferimento elemento : interfacciaOrario.treni().getTreni()) {
            mapTreni.put(elemento.getIDTreno(), elemento);
        }
        LinkedList<DatiFamigliaPercorsoLocalita> lfTemp;
        // Walks a snapshot array of the family ids.
        for (Integer idFamiglia:interfacciaOrario.famiglie().getIdFamiglie().toArray(new Integer[0])) {
            HashMap<Integer, Integer> map1 = mapPartenze.get(idFamiglia);
            HashMap<Integer, Integer> map2 = mapPartenzeI.get(idFamiglia);
            // Families with no forward rows get no trains in either direction, since the inverse
            // case is nested inside this check.
            if (map1 != null) {
                lfTemp = interfacciaOrario.famiglie().getPercorso(idFamiglia);
                for (Integer km:map1.keySet().toArray(new Integer[0])) {
                    int oraPartenza = map1.get(km);
                    Integer oraPartenzaI = null;
                    try {
                        // map2 is null when the family has no inverse rows; the resulting
                        // NullPointerException is swallowed and oraPartenzaI stays null, which
                        // skips the inverse train.
                        oraPartenzaI = map2.get(km);
                    } catch (Exception e) {};
                    // A departure of 0 or less creates no forward train for this km.
                    if (oraPartenza > 0) {
                        int km2 = km;
                        try {
                            // Each train is created, configured and saved inside its own try, so
                            // an error shows a dialog and the loop moves on to the next train.
                            TrenoRiferimento tr = interfacciaOrario.treni().nuovoTreno();
                            interfacciaOrario.treni().setAbilitato(tr, true);
                            // The label "family.kmD" is also the train's number: a new train has
                            // an empty number until it gets one, and a second empty number would
                            // make the next nuovoTreno fail.
                            interfacciaOrario.treni().setNumeroTreno(tr, idFamiglia + "." + km2 + "D");
                                interfacciaOrario.treni().setDescrizione(tr, idFamiglia + "." + km2 + "D");
                            interfacciaOrario.treni().setIdLocalitaPartenza(tr, interfacciaOrario.famiglie().getIdLocalitaPartenza(idFamiglia).intValue());
                            interfacciaOrario.treni().setLocalitaArrivo(tr, interfacciaOrario.famiglie().getLocalitaArrivo(idFamiglia));
                            interfacciaOrario.treni().setFamiglia(tr, interfacciaOrario.famiglie().getFamiglia(idFamiglia));
                            interfacciaOrario.treni().setCollezione(tr, idCollezione);
                            // The forward route copies the family route in order, and each stop
                            // keeps its family passaggio number.
                            Iterator<DatiFamigliaPercorsoLocalita> itf = lfTemp.iterator();
                            LinkedList<DatiPercorsoLocalita> lista = new LinkedList<>();
                            while (itf.hasNext()) {
                                DatiFamigliaPercorsoLocalita dp = itf.next();
                                DatiPercorsoLocalita dpl = new DatiPercorsoLocalita();
                                dpl.idLocalita = dp.idLocalita;
                                dpl.idTreno = tr;
                                dpl.passaggio = dp.passaggio;
                                // Finds the source row for this stop by family, by the rebuilt
                                // train id family + km * 1000000 and by passaggio; if several rows
                                // match, the last one wins, and if none match, the stop keeps the
                                // defaults of a new DatiPercorsoLocalita.
                                for (DatiTimetable dt:l) {
                                    if (dt.idFamiglia == idFamiglia &&
                                            dt.idTreno == idFamiglia +
                                            km * 1000000 &&
                                            dt.passaggio == dp.passaggio) {
                                        dpl.idBinarioPiazzamento = dt.idBinario;
                                        dpl.oraArrivo = dt.oraArrivo;
                                        dpl.oraPartenza = dt.oraPartenza;
                                        // Equal arrival and departure values mark a pass-through
                                        // and any difference marks a stop: 600 and 600 give
                                        // TRANSITO, while 600 and 630 give FERMATA.
                                        dpl.tipoPassaggio =
                                                dt.oraPartenza == dt.oraArrivo ?
                                                TipoPassaggio.TRANSITO :
                                                TipoPassaggio.FERMATA;
                                    }
                                }
                                // Every stop but the last gets the arc that leads to the next
                                // stop, taken from the family route.
                                if (itf.hasNext()) {
                                    dpl.datiPercorsoArco = new DatiPercorsoArco();
                                    dpl.datiPercorsoArco.idTreno = tr;
                                    dpl.datiPercorsoArco.passaggio = dpl.passaggio;
                                    dpl.datiPercorsoArco.idArco = dp.datiFamigliaPercorsoArco.idArco;
                                }
                                lista.addLast(dpl);
                            }
                            // The route is set on the train before aggiornaTreno saves it.
                            interfacciaOrario.treni().setPercorso(tr, lista);
                            interfacciaOrario.treni().aggiornaTreno(tr);
                                    } catch (ErroreParametro | ErroreFamigliaNonValida | ErroreOperazione ex) {
                                        Dialogs.showMessage(this, ex.getMessage(), Dialogs.ERROR_MESSAGE_TYPE);
                                        ex.printStackTrace();
                                    }
                            }
                    // The inverse train does not depend on the forward one: it is built even if
                    // the forward train failed or was skipped for a zero departure.
                    if (oraPartenzaI != null && oraPartenzaI > 0) {
                        try {
                            TrenoRiferimento tr = interfacciaOrario.treni().nuovoTreno();
                            interfacciaOrario.treni().setAbilitato(tr, true);
                            // Numbered family.kmI so that it differs from the forward train of the
                            // same km.
                            interfacciaOrario.treni().setNumeroTreno(tr, idFamiglia + "." + km + "I");
                                interfacciaOrario.treni().setDescrizione(tr, idFamiglia + "." + km + "I");
                            interfacciaOrario.treni().setIdLocalitaPartenza(tr, interfacciaOrario.famiglie().getIdLocalitaPartenza(idFamiglia).intValue());
                            interfacciaOrario.treni().setLocalitaArrivo(tr, interfacciaOrario.famiglie().getLocalitaArrivo(idFamiglia));
                            interfacciaOrario.treni().setFamiglia(tr, interfacciaOrario.famiglie().getFamiglia(idFamiglia));
                            interfacciaOrario.treni().setCollezione(tr, idCollezione);
                            // inverse direction: walk the family route backwards
                            Iterator<DatiFamigliaPercorsoLocalita> itf = lfTemp.descendingIterator();
                            LinkedList<DatiPercorsoLocalita> lista = new LinkedList<>();
                            DatiPercorsoLocalita dpl2 = null;
                            while (itf.hasNext()) {
                                DatiFamigliaPercorsoLocalita dp = itf.next();
                                DatiPercorsoLocalita dpl = new DatiPercorsoLocalita();
                                dpl.idLocalita = dp.idLocalita;
                                dpl.idTreno = tr;
                                // Stop numbers are reversed so the inverse route starts at 1: with
                                // five stops, family passaggio 5 becomes 1 and passaggio 1 becomes
                                // 5.
                                dpl.passaggio = lfTemp.size() - dp.passaggio + 1;
                                // Inverse rows are matched on the offset ids, family + 100000 and
                                // family + km * 1000000 + 100000, and on the reversed stop number.
                                for (DatiTimetable dt:l) {
                                    if (dt.idFamiglia == idFamiglia + 100000 &&
                                            dt.idTreno == idFamiglia +
                                            km * 1000000 + 100000 &&
                                            dt.passaggio == dpl.passaggio) {
                                        dpl.idBinarioPiazzamento = dt.idBinario;
                                        dpl.oraArrivo = dt.oraArrivo;
                                        dpl.oraPartenza = dt.oraPartenza;
                                        dpl.tipoPassaggio =
                                                dt.oraPartenza == dt.oraArrivo ?
                                                TipoPassaggio.TRANSITO :
                                                TipoPassaggio.FERMATA;
                                    }
                                }
                                // Walking backwards, the current stop's family arc joins it to the
                                // stop handled just before, so its inverse arc is attached to that
                                // earlier entry dpl2; the last entry of the reversed list gets no
                                // arc.
                                if (dpl2 != null &&
                                        dp.datiFamigliaPercorsoArco != null) {
                                    dpl2.datiPercorsoArco = new DatiPercorsoArco();
                                    dpl2.datiPercorsoArco.idTreno = tr;
                                    dpl2.datiPercorsoArco.passaggio = dpl2.passaggio;
                                    dpl2.datiPercorsoArco.idArco = dp.datiFamigliaPercorsoArco.idArcoInverso;
                                }
                                dpl2 = dpl;
                                lista.addLast(dpl);
                            }
                            interfacciaOrario.treni().setPercorso(tr, lista);
                            interfacciaOrario.treni().aggiornaTreno(tr);
                                    } catch (ErroreParametro | ErroreFamigliaNonValida | ErroreOperazione ex) {
                                        Dialogs.showMessage(this, ex.getMessage(), Dialogs.ERROR_MESSAGE_TYPE);
                                        ex.printStackTrace();
                                    }
                            }
                }
            }
        }
    }

    final void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
        // Cancel goes through the same close path as closing the window.
        close();
    }//GEN-LAST:event_jButton1ActionPerformed

    final void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        close();
    }//GEN-LAST:event_formWindowClosing

    @Override
    public void dataRefreshed(FiltroTreni datiFiltroTreni) {
    }

    @Override
    public void aggiornaBottoneSalva() {
    }

    /**
     * Ends the frame, frees the timetable interface obtained for it, saves the window placement,
     * then disposes the window.
     */
    public void close() {
        super.closeTrenoFrame();
        TimetableFactory.release(this);
        salvaDati();
        dispose();
    }

    private void addEvent(String string) {
        System.out.println(string);
    }
}
