/*
 * A Swing window that imports train diagram assignments from a CSV file: the user picks a code
 * type, loads the file through DatiDiagram.caricaDaCSV, reads the resulting errors and warnings in
 * two text areas, and can then ask for the loaded data to be saved, or remove the current rolling
 * stock rosters. State shared between the handlers is the current DatiDiagram, which is replaced
 * by a fresh instance after each destructive operation, and the selected code type, which the
 * loader uses to match composition descriptions and to word its messages. The timetable interface
 * is obtained from TimetableFactory in the constructor and released in close() when the window
 * closes, so every other handler must run between those two calls.
 */
package com.cymelia.funzioniInterne.diagram;

import com.cymelia.core.operators.TipoCodiceRepository;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.SaveFeedback;
import com.cymelia.database.TimetableFactory;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.strutture.IDatiTipoCodice;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * Finestra che permette di associare diagram differenti caricati da un CSV ai
 * rotabili relativi, importandoli in Treno.
 *
 */
public class Diagram extends BaseFrame implements AscoltatoreDati, DocumentHandle {

    private TrenoBase trenoBase;
    private InterfacciaOrario interfaccia;

    /**
     * Holds the result of the last CSV load; the save button works on whatever this instance
     * contains, so replacing it with a new DatiDiagram discards any loaded rows.
     */
    private DatiDiagram datiDiagram;
    /**
     * Passed to caricaDaCSV, where composition descriptions read in this code type are compared
     * case-insensitively with the second CSV column, so changing it before loading changes which
     * compositions match.
     */
    private IDatiTipoCodice tipoCodiceSelezionato;
    private TipoCodiceRepository tipiCodice;
    /**
     * Set while creaCombo rebuilds the combo box so that the action events Swing fires on
     * removeAllItems and addItem are ignored by the combo listener instead of overwriting
     * tipoCodiceSelezionato.
     */
    private boolean creatingCombo = false;

    /**
     * Crea una nuova form della creazione diagram
     * @param trenoBase Codebase
     */
    public Diagram(TrenoBase trenoBase) {
        super();
        this.trenoBase = trenoBase;
        // Acquires the shared timetable interface registered for this window; it is handed back in
        // close(), which the window-closing listener calls.
        interfaccia = TimetableFactory.getInstance(trenoBase, this);
        datiDiagram = new DatiDiagram();

        //Recupero i vari tipi codice dall'interfaccia
        tipiCodice = interfaccia.getTipiCodice();
        // Defaults to the first code type, so the repository must contain at least one entry or
        // get(0) throws and the window is never built.
        tipoCodiceSelezionato = tipiCodice.getAll().get(0);

        // Must run before creaCombo, because the combo box it fills is only created inside
        // initComponents.
        initComponents();

        creaCombo();

        setTitle("Creazione diagram");
    }

    private void creaCombo() {
        creatingCombo = true;

        creatingCombo = true;

        // Clears whatever items the generated code put in the model, so the combo holds exactly
        // one entry per code type.
        jComboBoxTipiCodice.removeAllItems();

        boolean trovato = false;

        // Items are added in the order returned by getAll(), so combo index i matches
        // getAll().get(i); the combo listener relies on this to map the selected index back to a
        // code type.
        for (IDatiTipoCodice tc : tipiCodice.getAll()) {
            jComboBoxTipiCodice.addItem(tc.getDescrizione());

            // Matching uses equals on the code type objects, not their descriptions, so two types
            // with the same description are still told apart.
            if (tc.equals(tipoCodiceSelezionato)) {
                jComboBoxTipiCodice.setSelectedItem(tc.getID());
                trovato = true;
            }
        }

        // If the previously selected type is not among those returned, the selection falls back to
        // the first type, as in the constructor.
        if (!trovato) {
            tipoCodiceSelezionato = tipiCodice.getAll().get(0);
        }

        // Cleared only after all items are added, so the listener resumes reacting to real user
        // choices.
        creatingCombo = false;

        creatingCombo = false;
    }

    @Override
    public void print() {
    }

    @Override
    public void save() {
    }

    @Override
    public void close() {
        // Releases the interface obtained from TimetableFactory.getInstance in the constructor,
        // with this window as the key used for both calls.
        TimetableFactory.release(this);
    }

    @Override
    public void aggiornaBottoneSalva() {
    }

    @Override
    public void dataRefreshed(FiltroTreni filtro) {
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        jTextAreaErrori = new javax.swing.JTextArea();
        jLabelErrori = new javax.swing.JLabel();
        jLabelTipoCodice = new javax.swing.JLabel();
        jComboBoxTipiCodice = new javax.swing.JComboBox<>();
        jLabelWarning = new javax.swing.JLabel();
        jScrollPane2 = new javax.swing.JScrollPane();
        jTextAreaWarning = new javax.swing.JTextArea();
        jPanel1 = new javax.swing.JPanel();
        jButtonSalva = new javax.swing.JButton();
        jPanel2 = new javax.swing.JPanel();
        jButtonCaricaDatiDaCsv = new javax.swing.JButton();
        jPanel3 = new javax.swing.JPanel();
        jButtonEliminaGiri = new javax.swing.JButton();
        jButtonEliminaDepotInutilizzati = new javax.swing.JButton();

        // The window is disposed on close, and the windowClosing listener below calls close()
        // first so the timetable interface is released before disposal.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jTextAreaErrori.setColumns(20);
        jTextAreaErrori.setRows(5);
        jScrollPane1.setViewportView(jTextAreaErrori);

        jLabelErrori.setText("Lista errori");

        jLabelTipoCodice.setText("Tipo codice");

        // These items are removed and replaced by creaCombo right after initComponents returns.
        jComboBoxTipiCodice.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        jComboBoxTipiCodice.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxTipiCodiceActionPerformed(evt);
            }
        });

        jLabelWarning.setText("Lista warning");

        jTextAreaWarning.setColumns(20);
        jTextAreaWarning.setRows(5);
        jScrollPane2.setViewportView(jTextAreaWarning);

        jButtonSalva.setText("Salva su Treno");
        jButtonSalva.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSalvaActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jButtonSalva)
                                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGap(0, 0, 0)
                                .addComponent(jButtonSalva)
                                .addGap(0, 0, 0))
        );

        jButtonCaricaDatiDaCsv.setText("Carica da csv");
        jButtonCaricaDatiDaCsv.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCaricaDatiDaCsvActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
                jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel2Layout.createSequentialGroup()
                                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jButtonCaricaDatiDaCsv)
                                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel2Layout.setVerticalGroup(
                jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                                .addGap(0, 0, Short.MAX_VALUE)
                                .addComponent(jButtonCaricaDatiDaCsv))
        );

        jButtonEliminaGiri.setText("Elimina giri materiale correnti");
        jButtonEliminaGiri.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonEliminaGiriActionPerformed(evt);
            }
        });

        jButtonEliminaDepotInutilizzati.setText("Elimina depot inutilizzati");
        jButtonEliminaDepotInutilizzati.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonEliminaDepotInutilizzatiActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
                jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel3Layout.createSequentialGroup()
                                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jButtonEliminaGiri)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonEliminaDepotInutilizzati)
                                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel3Layout.setVerticalGroup(
                jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                                .addGap(0, 0, Short.MAX_VALUE)
                                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(jButtonEliminaGiri)
                                        .addComponent(jButtonEliminaDepotInutilizzati)))
        );

        // Vertical order of the content pane: code-type row, load button, error list, warning
        // list, save button, then the two delete buttons.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(jPanel1, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(jScrollPane1)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(jLabelTipoCodice)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(jComboBoxTipiCodice, 0, 335, Short.MAX_VALUE))
                                        .addComponent(jScrollPane2)
                                        .addGroup(layout.createSequentialGroup()
                                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                                        .addComponent(jLabelErrori, javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addComponent(jLabelWarning, javax.swing.GroupLayout.Alignment.LEADING))
                                                .addGap(0, 0, Short.MAX_VALUE))
                                        .addComponent(jPanel2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(jPanel3, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabelTipoCodice)
                                        .addComponent(jComboBoxTipiCodice, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(jLabelErrori)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 88, Short.MAX_VALUE)
                                .addGap(18, 18, 18)
                                .addComponent(jLabelWarning)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 87, Short.MAX_VALUE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jPanel3, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    final void jComboBoxTipiCodiceActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBoxTipiCodiceActionPerformed
        // Events fired while creaCombo rebuilds the list are ignored so the selection being
        // rebuilt is not overwritten.
        if (creatingCombo) {
            return;
        }

        try {
            // Looks up the code type by the selected index; when nothing is selected
            // getSelectedIndex returns -1, get throws, and the exception is swallowed so the
            // previous selection stays in force.
            tipoCodiceSelezionato = tipiCodice.getAll().get(jComboBoxTipiCodice.getSelectedIndex());
        } catch (Exception ex) {
        }
    }//GEN-LAST:event_jComboBoxTipiCodiceActionPerformed

    final void jButtonSalvaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSalvaActionPerformed
        // Nothing is written unless the user confirms; any answer other than OK ends the handler.
        if (Dialogs.askYesNo(this, "Sei sicuro di voler caricare i dati in TRENO?\nIn caso di dati non corretti, potrebbero verificarsi situazioni anomale relative al rostering dei treni!", "Conferma", Dialogs.INPUT_TYPE) != Dialogs.OK_RESULT) {
            return;
        }

        try {
            // Saves whatever the last CSV load left in datiDiagram; if nothing was loaded, that is
            // an empty map.
            datiDiagram.salva(trenoBase, interfaccia);
        } catch (Exception ex) {
            // On failure the exception message is shown and the method returns, so the completion
            // dialog below only appears when salva returns normally.
            Dialogs.showMessageWithType(this, "Errore: " + ex.getMessage(), "Errore", Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }

        Dialogs.showMessageWithType(this, "Completato!", "Fatto", Dialogs.INFORMATION_MESSAGE_TYPE);
    }//GEN-LAST:event_jButtonSalvaActionPerformed

    final void jButtonEliminaGiriActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonEliminaGiriActionPerformed
        // The confirmation warns that the deletion is saved immediately and the loaded CSV data
        // will be reset; declining leaves everything untouched.
        if (Dialogs.askYesNo(this, "Sei sicuro di voler eliminare tutti i giri materiale attualmente presenti?\nI dati caricati da csv verranno resettati e le cancellazioni immediatamente salvate!", "Attenzione", Dialogs.INPUT_TYPE) != Dialogs.OK_RESULT) {
            return;
        }

        // Deletes the rosters through the rotabili manager, then SaveFeedback reports to the user
        // the outcome of saving that change.
        interfaccia.getGestoreRotabili().eliminaGiriMateriale();
        SaveFeedback.showSaveResult(interfaccia, this);
        // Discards the previously loaded CSV rows and clears both message areas, so a later save
        // has to be preceded by a new load.
        datiDiagram = new DatiDiagram();
        jTextAreaErrori.setText("");
        jTextAreaWarning.setText("");

        Dialogs.showMessage(this, "Operazione completata!", Dialogs.INFORMATION_MESSAGE_TYPE);
    }//GEN-LAST:event_jButtonEliminaGiriActionPerformed

    final void jButtonCaricaDatiDaCsvActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCaricaDatiDaCsvActionPerformed

        //Alla pressione, carico un istanza di filechooser e carico il file CSV scelto
        JFileChooser fc = new JFileChooser();
        // Only one file can be chosen, since caricaDaCSV reads a single file.
        fc.setMultiSelectionEnabled(false);

        // Only an explicit cancel is tested here; other outcomes, such as an error result, fall
        // through to the null check on the selected file below.
        if (fc.showDialog(this, "Carica") == JFileChooser.CANCEL_OPTION) {
            return;
        }

        File fcsv = fc.getSelectedFile();

        if (fcsv == null) {
            return;
        }

        // Loads into the same DatiDiagram instance; caricaDaCSV clears its map first, so a second
        // load replaces the first instead of merging with it.
        RisultatiCaricamento ris = datiDiagram.caricaDaCSV(fcsv, tipoCodiceSelezionato, interfaccia);

        //Effettuo la scrittura di tali valori nelle varie text area
        String errori = "";
        // Joins the messages with a newline placed only between items, so ["a", "b"] becomes
        // "a\nb" and an empty list leaves the area blank.
        for (String s : ris.getErrori()) {
            if (!errori.isEmpty()) {
                errori += "\n";
            }
            errori += s;
        }

        // Replaces, not appends to, the errors shown from any earlier load.
        jTextAreaErrori.setText(errori);

        String warnings = "";
        // Warnings are joined the same way as errors and shown in their own area.
        for (String s : ris.getWarning()) {
            if (!warnings.isEmpty()) {
                warnings += "\n";
            }
            warnings += s;
        }

        jTextAreaWarning.setText(warnings);

        // The count is the size of the map after validation, not the number of lines read: a file
        // of five lines for trains A, B, C, D, D reports 3, because both rows of the duplicated
        // train D are dropped, and rows removed for conflicting compositions are not counted
        // either.
        Dialogs.showMessage(this, "Caricamento completato, sono state caricate " + datiDiagram.getListDatiDiagram().size() + " righe", Dialogs.WARNING_MESSAGE_TYPE);
    }//GEN-LAST:event_jButtonCaricaDatiDaCsvActionPerformed

    final void jButtonEliminaDepotInutilizzatiActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonEliminaDepotInutilizzatiActionPerformed
        // The confirmation text matches the one for the roster deletion; declining returns before
        // any state is touched.
        if (Dialogs.askYesNo(this, "Sei sicuro di voler eliminare tutti i depot inutilizzati?\nI dati caricati da csv verranno resettati e le cancellazioni immediatamente salvate!", "Attenzione", Dialogs.INPUT_TYPE) != Dialogs.OK_RESULT) {
            return;
        }

        // Resets the loaded CSV data and clears both message areas after confirmation, as the
        // dialog warns.
        datiDiagram = new DatiDiagram();
        jTextAreaErrori.setText("");
        jTextAreaWarning.setText("");

        Dialogs.showMessage(this, "Operazione non eseguita: rivedere il codice", Dialogs.WARNING_MESSAGE_TYPE);
    }//GEN-LAST:event_jButtonEliminaDepotInutilizzatiActionPerformed

    final void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        // Routes the window-closing event to close() so the interface taken in the constructor is
        // released.
        close();
    }//GEN-LAST:event_formWindowClosing

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonCaricaDatiDaCsv;
    private javax.swing.JButton jButtonEliminaDepotInutilizzati;
    private javax.swing.JButton jButtonEliminaGiri;
    private javax.swing.JButton jButtonSalva;
    private javax.swing.JComboBox<String> jComboBoxTipiCodice;
    private javax.swing.JLabel jLabelErrori;
    private javax.swing.JLabel jLabelTipoCodice;
    private javax.swing.JLabel jLabelWarning;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JTextArea jTextAreaErrori;
    private javax.swing.JTextArea jTextAreaWarning;
    // End of variables declaration//GEN-END:variables
}
