/*
 * Lists the scenarios read through dbConnection, sorted by display name, shows the dates and
 * annotation of the selected one and runs the button actions on it. reloadScenarios replaces
 * mapScenari, both last-edit maps and listaIDScenari together, and the actions on a scenario turn
 * the selected row into an ID through listaIDScenari and then into a DatiScenario through
 * mapScenari. Duplication exports the selected scenario to a gzip backup, starts
 * ScenarioImportWorker on it and waits for accept(), which hides the progress dialog, reloads the
 * list and deletes the file. Window placement comes from the "SceltaScenario" settings map and is
 * written back on confirm or close.
 */
package com.cymelia.editor;

import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.ImportState;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.dialogs.LoadingDialog;
import com.cymelia.importazioni.backup.EsportaScenarioXML;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiScenario;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;

/**
 * A frame to select a scenario: its timetable period, creation and last edit
 * dates and its annotation are displayed; scenarios can also be created,
 * read from a backup, duplicated, renamed, annotated or deleted.
 *
 */
public class ScenarioSelectionDialog extends BaseFrame implements TextAcceptor, DocumentHandle {

    /**
     * Shared application object: confirmSelection and duplicateScenario store the chosen
     * DatiScenario in its scenario field, and the constructor takes the text bundle and data
     * manager from it.
     */
    protected TrenoBase trenoBase;
    /**
     * Data manager taken from trenoBase in the constructor; every scenario read and write here
     * goes through it, and setIDScenario is called on it before the selected scenario is checked
     * or exported.
     */
    protected DataAccess dbConnection;
    //list of scenario objects
    protected Map<Integer, DatiScenario> mapScenari;//(ID_SCENARIO, DatiScenario)
    //IDScenario - date of last infrastructure/train edit
    protected Map<Integer, Date> mapLastInfrastructureEdit;//(IDScenario, data1)
    /**
     * Either last-edit map may lack an ID; onScenarioSelected then shows an empty field instead of
     * a date.
     */
    protected Map<Integer, Date> mapLastTimetableEdit;//(IDScenario, data1)
    // id scenarios list for UI
    private LinkedList<Integer> listaIDScenari;
    //language-specific strings
    protected ResourceBundle testi;
    //progress dialog
    private LoadingDialog progressDialog;


    /**
     * Order matters: initComponents must run before any component is touched, and reloadScenarios
     * needs testi and dbConnection, so it comes last.
     */
    public ScenarioSelectionDialog(TrenoBase trenoBase) {
        initComponents();

        //restore last state
        Map<String, Object> previousState;
        // Without saved state an empty map is created and registered under "SceltaScenario", so
        // the later saveWindowState calls and close() find a map to write into.
        if ((previousState = TrenoMain.defaultData.settings.get("SceltaScenario")) == null) {
            previousState = new HashMap<String, Object>();
            TrenoMain.defaultData.settings.put("SceltaScenario", previousState);
        }
        com.cymelia.fondamentali.WindowPlacement.restoreWindow(this, previousState);
        // close() stores the divider position as an Integer in this same map; the cast unboxes it.
        if (previousState.containsKey("divisore")) {
            jSplitPane1.setDividerLocation((int) previousState.get("divisore"));
        }

        this.trenoBase = trenoBase;

        //language strings
        testi = trenoBase.bundle;
        // Every label, button text and the title are replaced from the bundle, overriding the
        // placeholder texts set in initComponents.
        jLabelTesto.setText(testi.getString("SceltaScenario.testo"));
        jButtonOK.setText(testi.getString("Generic.OK"));
        jButtonNuovo.setText(testi.getString("Generic.Nuovo"));
        jButtonNuovoDaBackup.setText(testi.getString("SceltaScenario.nuovoDaBackup"));
        jButtonRinomina.setText(testi.getString("SceltaScenario.rinomina"));
        jButtonCommenta.setText(testi.getString("SceltaScenario.commenta"));
        jButtonElimina.setText(testi.getString("SceltaScenario.elimina"));
        jButtonDuplicateScenario.setText(testi.getString("SceltaScenario.duplica"));
        jLabelPeriodo.setText(testi.getString("SceltaScenario.periodo"));
        jLabelCreazione.setText(testi.getString("SceltaScenario.creazione"));
        jLabelUltimaModificaInfra.setText(testi.getString("SceltaScenario.ultimaModificaInfra"));
        jLabelUltimaModificaTreni.setText(testi.getString("SceltaScenario.ultimaModificaTreni"));
        jCheckBoxStoricoVersioni.setText(testi.getString("SceltaScenario.hasStoricoVersioni"));
        this.setTitle(testi.getString("SceltaScenario.titolo"));

        // Must be set before reloadScenarios, which reads all scenario data through it.
        dbConnection = this.trenoBase.dataManager;
        reloadScenarios();
    }

    /**
     * Builds the component tree: a vertical split with the scenario list on top and the detail
     * fields and annotation pane below, then a row of three buttons and a two-by-two grid of four
     * more, each button wired to a listener object that holds this dialog.
     */
    @SuppressWarnings("unchecked")
//GEN-BEGIN:initComponents
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        jScrollPane3 = new JScrollPane();
        jEditorPane1 = new JEditorPane();
        jPanel2 = new JPanel();
        jSplitPane1 = new JSplitPane();
        jPanel1 = new JPanel();
        jLabelTesto = new JLabel();
        jScrollPane1 = new JScrollPane();
        jListScenari = new JList<>();
        jPanel3 = new JPanel();
        jTextPeriodo = new JTextField();
        jLabelPeriodo = new JLabel();
        jTextCreazione = new JTextField();
        jLabelCreazione = new JLabel();
        jTextUltimaModificaInfra = new JTextField();
        jLabelUltimaModificaInfra = new JLabel();
        jScrollPane4 = new JScrollPane();
        jEditorPaneCommento = new JEditorPane();
        jCheckBoxStoricoVersioni = new JCheckBox();
        jLabelUltimaModificaTreni = new JLabel();
        jTextUltimaModificaTreni = new JTextField();
        jPanel4 = new JPanel();
        jButtonOK = new JButton();
        jButtonNuovo = new JButton();
        jButtonNuovoDaBackup = new JButton();
        jPanel5 = new JPanel();
        jButtonDuplicateScenario = new JButton();
        jButtonElimina = new JButton();
        jButtonRinomina = new JButton();
        jButtonCommenta = new JButton();

        jScrollPane3.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jScrollPane3.setViewportView(jEditorPane1);

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
                jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGap(0, 100, Short.MAX_VALUE)
        );
        jPanel2Layout.setVerticalGroup(
                jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGap(0, 100, Short.MAX_VALUE)
        );

        // The frame does not close itself; ScenarioWindowListener routes the request to
        // onWindowClosing and then close(), which saves settings before disposing.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        addWindowListener(new ScenarioWindowListener(this));

        // Initial divider position; the constructor overrides it with the saved "divisore" value
        // when one exists.
        jSplitPane1.setDividerLocation(200);
        jSplitPane1.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);

        jLabelTesto.setText("Scenari disp.");

        jScrollPane1.setBorder(BorderFactory.createEtchedBorder());

        // Single selection, so getSelectedIndex names the one scenario each action works on.
        jListScenari.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jListScenari.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                onListMouseClicked(evt);
            }
        });
        // Reacts on key release although the handler is called onListKeyPressed; only Enter
        // confirms the selection.
        jListScenari.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                onListKeyPressed(evt);
            }
        });
        // Also fires when reloadScenarios swaps the model and the selection is cleared, with index
        // -1, which onScenarioSelected ignores.
        jListScenari.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                onScenarioSelected(evt);
            }
        });
        jScrollPane1.setViewportView(jListScenari);

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addComponent(jLabelTesto)
                                                .addGap(0, 0, Short.MAX_VALUE))
                                        .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 619, Short.MAX_VALUE))
                                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jLabelTesto)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 139, Short.MAX_VALUE)
                                .addContainerGap())
        );

        jSplitPane1.setTopComponent(jPanel1);

        // The detail fields are display-only; only the annotation pane is editable, and save()
        // writes its text.
        jTextPeriodo.setEditable(false);
        jTextPeriodo.setEnabled(false);

        jLabelPeriodo.setLabelFor(jTextPeriodo);
        jLabelPeriodo.setText("timetable period");

        jTextCreazione.setEditable(false);
        jTextCreazione.setEnabled(false);

        jLabelCreazione.setLabelFor(jTextCreazione);
        jLabelCreazione.setText("scenario creation");

        jTextUltimaModificaInfra.setEditable(false);
        jTextUltimaModificaInfra.setEnabled(false);

        jLabelUltimaModificaInfra.setLabelFor(jTextUltimaModificaInfra);
        jLabelUltimaModificaInfra.setText("last infrastructure edit");

        jScrollPane4.setBorder(BorderFactory.createEtchedBorder());

        jEditorPaneCommento.setPreferredSize(new Dimension(1, 1));
        jScrollPane4.setViewportView(jEditorPaneCommento);

        jCheckBoxStoricoVersioni.setText("jCheckBox1");
        jCheckBoxStoricoVersioni.setEnabled(false);

        jLabelUltimaModificaTreni.setLabelFor(jTextUltimaModificaTreni);
        jLabelUltimaModificaTreni.setText("last timetable edit");

        jTextUltimaModificaTreni.setEditable(false);
        jTextUltimaModificaTreni.setEnabled(false);

        javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
                jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel3Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(jScrollPane4)
                                        .addGroup(jPanel3Layout.createSequentialGroup()
                                                .addComponent(jCheckBoxStoricoVersioni)
                                                .addGap(0, 0, Short.MAX_VALUE))
                                        .addGroup(jPanel3Layout.createSequentialGroup()
                                                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addComponent(jLabelUltimaModificaTreni)
                                                        .addComponent(jLabelPeriodo))
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addComponent(jTextUltimaModificaTreni, javax.swing.GroupLayout.DEFAULT_SIZE, 164, Short.MAX_VALUE)
                                                        .addComponent(jTextPeriodo))
                                                .addGap(18, 18, 18)
                                                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                                        .addComponent(jLabelUltimaModificaInfra)
                                                        .addComponent(jLabelCreazione))
                                                .addGap(12, 12, 12)
                                                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addComponent(jTextUltimaModificaInfra)
                                                        .addComponent(jTextCreazione, javax.swing.GroupLayout.DEFAULT_SIZE, 164, Short.MAX_VALUE))))
                                .addContainerGap())
        );
        jPanel3Layout.setVerticalGroup(
                jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel3Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabelPeriodo)
                                        .addComponent(jTextPeriodo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabelCreazione)
                                        .addComponent(jTextCreazione, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(jTextUltimaModificaTreni, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabelUltimaModificaTreni)
                                        .addComponent(jTextUltimaModificaInfra, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabelUltimaModificaInfra))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jCheckBoxStoricoVersioni)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jScrollPane4, javax.swing.GroupLayout.DEFAULT_SIZE, 78, Short.MAX_VALUE)
                                .addContainerGap())
        );

        jSplitPane1.setRightComponent(jPanel3);

        // Zero rows means as many rows as needed with three columns each, so OK, new and backup
        // share one row.
        jPanel4.setLayout(new GridLayout(0, 3));

        jButtonOK.setText("ok");
        jButtonOK.addActionListener(new PanelActionListenerA(this));
        jPanel4.add(jButtonOK);

        jButtonNuovo.setText("new scenario");
        jButtonNuovo.addActionListener(new PanelActionListenerB(this));
        jPanel4.add(jButtonNuovo);

        jButtonNuovoDaBackup.setText("read scenario backup");
        jButtonNuovoDaBackup.addActionListener(new PanelActionListenerF(this));
        jPanel4.add(jButtonNuovoDaBackup);

        // Two rows by two columns with a 3-pixel vertical gap, for duplicate, delete, rename and
        // annotate.
        jPanel5.setLayout(new GridLayout(2, 2, 0, 3));

        jButtonDuplicateScenario.setText("duplicate scenario");
        jButtonDuplicateScenario.addActionListener(new PanelActionListenerG(this));
        jPanel5.add(jButtonDuplicateScenario);

        jButtonElimina.setText("delete scenario");
        jButtonElimina.addActionListener(new PanelActionListenerC(this));
        jPanel5.add(jButtonElimina);

        jButtonRinomina.setText("rename");
        jButtonRinomina.setToolTipText("");
        // RenameActionListener calls renameScenario on click.
        jButtonRinomina.addActionListener(new RenameActionListener(this));
        jPanel5.add(jButtonRinomina);

        jButtonCommenta.setText("save annotation");
        jButtonCommenta.addActionListener(new PanelActionListenerE(this));
        jPanel5.add(jButtonCommenta);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(jSplitPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 635, Short.MAX_VALUE)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(jPanel4, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(jPanel5, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(jSplitPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 394, Short.MAX_VALUE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jPanel4, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jPanel5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())
        );

        pack();
    }// </editor-fold>
//GEN-END:initComponents

    void openNewScenarioDialog(ActionEvent evt) {//GEN-FIRST:event_jButtonNuovoActionPerformed
        // Opens the new-scenario dialog, passing this dialog as its owner.
        new CreaScenarioDialog(this).setVisible(true);
    }

    /**
     * Takes the selected scenario as the working one; with no selected row nothing happens, and
     * evt is unused, so the mouse and key handlers pass null.
     */
    final void confirmSelection(ActionEvent evt) {
        int listElement;
        if ((listElement = jListScenari.getSelectedIndex()) < 0) {
            return;
        }
        // Row index to ID through listaIDScenari, then ID to DatiScenario through mapScenari; both
        // come from the same reloadScenarios call.
        trenoBase.scenario = mapScenari.get(listaIDScenari.get(listElement));
        // The scenario ID is set on dbConnection before the two checks below, which are called on
        // it without arguments.
        dbConnection.setIDScenario(trenoBase.scenario.idScenario);
        //check for empty values
        if (dbConnection.tipiCodiceVuoti()) {
            Dialogs.showMessageWithType(this, testi.getString("SceltaScenario.warningNessunTipoCodice"), testi.getString("SceltaScenario.warningNessunTipoCodiceTitolo"),
                Dialogs.WARNING_MESSAGE_TYPE);
        }
        //make sure the scenario is in good shape
        try {
            dbConnection.verificaConsistenzaDB();
        } catch (EditorException ex) {
            Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.WARNING_MESSAGE_TYPE);
        }
        //save state
        com.cymelia.fondamentali.WindowPlacement.saveWindowState(this, TrenoMain.defaultData.settings.get("SceltaScenario"));
        //done
        this.dispose();
        // refreshMenu runs after dispose, while close() calls lockMenu instead, so only a
        // confirmed choice takes this path.
        trenoBase.trenoMain.refreshMenu();
    }

    final void deleteScenario(ActionEvent evt) {
        // The displayed text, including any locked suffix, is used only in the confirmation
        // message; the scenario ID comes from the row index.
        String description = jListScenari.getSelectedValue();
        if (description == null) {
            return;
        }
        // The confirmation text is the bundle pattern with the displayed name filled in by
        // MessageFormat as argument 0.
        if (Dialogs.askYesNo(this, java.text.MessageFormat.format(testi.getString("SceltaScenario.confermaEliminazione"), description), "", Dialogs.INPUT_TYPE) == Dialogs.OK_RESULT) {
            dbConnection.eliminaScenario(listaIDScenari.get(jListScenari.getSelectedIndex()));
            // Selection is restored by row: deleting row 1 of three leaves row 1 selected, now the
            // former third scenario; deleting the last row leaves nothing selected.
            reloadScenarios();
        }
    }

    void onWindowClosing(WindowEvent e) {
        close();
    }

    private void onListMouseClicked(java.awt.event.MouseEvent evt) {
        // Only a double click confirms; single clicks just select the row.
        if (evt.getClickCount() > 1) {
            confirmSelection(null);
        }
    }

    private void onListKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            confirmSelection(null);
        }
    }

    final void saveAnnotation(ActionEvent evt) {
        this.save();
    }

    private void onScenarioSelected(ListSelectionEvent evt) {//GEN-FIRST:event_jListScenariValueChanged
        // Index -1 arrives when the selection is cleared, for instance by setModel in
        // reloadScenarios; the fields then keep their previous text.
        int i = jListScenari.getSelectedIndex();
        if (i < 0) {
            return;
        }
        DatiScenario ds = mapScenari.get(listaIDScenari.get(i));
        jEditorPaneCommento.setText(ds.commento);

        // The period shows start and end as day/month/year; the creation and last-edit fields add
        // hours, minutes and seconds.
        java.text.SimpleDateFormat formatoData = new java.text.SimpleDateFormat("dd/MM/yyyy");
        jTextPeriodo.setText(formatoData.format(ds.dataInizio) + " - " + formatoData.format(ds.dataFine));
        formatoData = new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        jTextCreazione.setText(formatoData.format(ds.dataCreazione));//creation timestamp

        jTextUltimaModificaInfra.setText(mapLastInfrastructureEdit.get(ds.idScenario) == null ? "" : formatoData.format(mapLastInfrastructureEdit.get(ds.idScenario)));
        jTextUltimaModificaTreni.setText(mapLastTimetableEdit.get(ds.idScenario) == null ? "" : formatoData.format(mapLastTimetableEdit.get(ds.idScenario)));

        // The checkbox is disabled in initComponents, so it only reflects salvataggioStorico.
        jCheckBoxStoricoVersioni.setSelected(ds.salvataggioStorico);
    }//GEN-LAST:event_jListScenariValueChanged

    final void renameScenario(ActionEvent evt) {
        int selectedRow = jListScenari.getSelectedIndex();
        if (selectedRow < 0) {
            return;
        }
        DatiScenario ds = mapScenari.get(listaIDScenari.get(selectedRow));
        // The prompt starts from the stored description, not the displayed one with the locked
        // suffix.
        String nuovaDescrizione = Dialogs.promptTextWithInitial(this, ds.descrizione, ds.descrizione);
        // A null result or an unchanged text writes nothing and skips the reload.
        if (nuovaDescrizione != null && !ds.descrizione.equals(nuovaDescrizione)) {
            dbConnection.modificaDescrizioneScenario(ds.idScenario, nuovaDescrizione);
            // The list is re-sorted by name and the selection restored by position, so afterwards
            // it may mark a different scenario.
            reloadScenarios();
        }
    }

    final void openBackupDialog(ActionEvent evt) {
        // Opens the backup-import dialog with this dialog as owner.
        new BackupScenarioDialog(this).setVisible(true);
    }

    /**
     * Copies the selected scenario by exporting it to a temporary backup file and importing that
     * file through ScenarioImportWorker.
     */
    final void duplicateScenario(ActionEvent evt) {
        int selectedRow = jListScenari.getSelectedIndex();
        if (selectedRow < 0) {
            return;
        }
        // The selected scenario becomes the current one before duplication: it is the one exported.
        trenoBase.scenario = mapScenari.get(listaIDScenari.get(selectedRow));
        // Only a YES answer goes on; any other result leaves the database untouched, though
        // trenoBase.scenario already points at the selected scenario.
        int choice = Dialogs.askYesNo(this, java.text.MessageFormat.format(testi.getString("SceltaScenario.confermaDuplicazione"), trenoBase.scenario.descrizione), "", Dialogs.YES_NO_OPTION_TYPE);
        if (choice != Dialogs.YES_RESULT) {
            return;
        }
        // dbConnection is switched to the selected scenario before its timetable is built and
        // checked.
        dbConnection.setIDScenario(trenoBase.scenario.idScenario);
        //checks the consistency of the scenario
        InterfacciaOrario tabellaTreni = TimetableFactory.getInstance(trenoBase, null);
        // A timetable whose report is invalid blocks duplication: an error is shown and the
        // factory's data listener is cleared before returning, as it also is before the import
        // below.
        if (!tabellaTreni.getReport().isValid()) {
            Dialogs.showMessageWithType(this, java.text.MessageFormat.format(testi.getString("SceltaScenario.bloccoDuplicazioneScenarioConErrori"), trenoBase.scenario.descrizione), "", Dialogs.ERROR_MESSAGE_TYPE);
            TimetableFactory.setDataListener(null);
            return;
        }

        // Fixed path under baseDir; accept() deletes the same path, so the two must stay equal,
        // and FileOutputStream below overwrites any earlier copy there.
        File destinationFile = new File(TrenoMain.baseDir + File.separator + "duplicate.scenarioBackup");
        //creating backup file
        try {
            FileOutputStream fileStream = new FileOutputStream(destinationFile);
            GzipCompressorOutputStream out = new GzipCompressorOutputStream(fileStream);
            // All nine boolean flags passed are true; afterwards the gzip stream is closed before
            // the file stream so its trailer is written into the file.
            EsportaScenarioXML.exportScenarioBackup(trenoBase.trenoMain, trenoBase, tabellaTreni, out, true, true, true, true, true, true, true, true, true);
            //close gzip
            out.close();
            //close file
            fileStream.close();
        } catch (IOException e) {
            // An IOException is only logged; any other exception is shown to the user as an error.
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
        } catch (Exception e) {
            Dialogs.showMessageWithType(this, e.getMessage(), "Error", Dialogs.ERROR_MESSAGE_TYPE);
        }

        TimetableFactory.setDataListener(null);
        // The worker reads the backup file just written; accept() is its callback and handles both
        // success and failure.
        ScenarioImportWorker worker = new ScenarioImportWorker(destinationFile.getAbsolutePath(), this, this, false, true, true, true, true, true, true, true, true, true, true);
        worker.execute();
        // progressDialog is created after execute and stays referenced so accept() can hide it.
        progressDialog = new LoadingDialog(null, true);
        progressDialog.setVisible(true);
    }

    //reloads the scenario list, keeping the selected row if still present
    protected final void reloadScenarios() {
        // Row index taken before the model is replaced, used at the end to restore selection by
        // position, not by scenario ID.
        int selectedRow = jListScenari.getSelectedIndex();
        //refill list
        DefaultListModel<String> listModel = new DefaultListModel<>();
        //refill map with scenario objects
        mapScenari = dbConnection.leggiScenari();
        // A null scenario map is fatal: after an error line the application is shut down and the
        // process exits with status 0.
        if (mapScenari == null) {
            System.err.println("Errore intorno tblScenari");
            trenoBase.trenoMain.shutdown();
            System.exit(0);
        }
        // Both last-edit maps are reread together with mapScenari, so the displayed dates match
        // the current list.
        mapLastInfrastructureEdit = dbConnection.leggiUltimaModificaInfrastruttura();
        mapLastTimetableEdit = dbConnection.leggiDateUltimaModificaTreniScenario();
        //scenario names list - sorted by name
        Map<String, Integer> tempScenarioMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        listaIDScenari = new LinkedList<>();
        for (DatiScenario ds : mapScenari.values()) {
            String descrizioneIscritto = ds.descrizione;
            // Non-editable scenarios get the localized locked word appended, so "Base" becomes
            // "Base" plus a space and that word, and sorts as the longer name.
            if (!ds.editabile) {
                descrizioneIscritto += " " + testi.getString("Generic.bloccato");
            }
            tempScenarioMap.put(descrizioneIscritto, ds.idScenario);
        }
        // Model rows and listaIDScenari are filled in the same loop, so row i maps to
        // listaIDScenari.get(i); both are replaced before setModel, so selection listeners see
        // matching data.
        for (Map.Entry<String, Integer> entry : tempScenarioMap.entrySet()) {
            listModel.addElement(entry.getKey());
            listaIDScenari.addLast(entry.getValue());
        }
        jListScenari.setModel(listModel);
        // Example: with row 2 selected and two scenarios left, the index is out of range and the
        // list stays unselected.
        if (selectedRow >= 0 && selectedRow < jListScenari.getModel().getSize()) {
            jListScenari.setSelectedIndex(selectedRow);
        }
    }

    /**
     * Required by DocumentHandle; printing does nothing here.
     */
    @Override
    public void print() {
    }

    /**
     * Writes the annotation pane's text for the selected scenario; without a selection or with
     * null text nothing is written, otherwise the list is reloaded from dbConnection.
     */
    @Override
    public void save() {
        int i = jListScenari.getSelectedIndex();
        if (i < 0) {
            return;
        }
        DatiScenario ds = mapScenari.get(listaIDScenari.get(i));
        String commento = jEditorPaneCommento.getText();
        if (commento == null) {
            return;
        }
        dbConnection.modificaCommentoScenario(ds.idScenario, commento);
        reloadScenarios();
    }

    /**
     * Closing without a choice: the menu is locked, placement and divider position are saved into
     * the map the constructor registered, then the frame is disposed.
     */
    @Override
    public void close() {
        trenoBase.trenoMain.lockMenu();
        //save settings
        Map<String, Object> previousState;
        // This is the map registered by the constructor; the put below stores the divider as an
        // Integer for the next opening.
        previousState = TrenoMain.defaultData.settings.get("SceltaScenario");
        com.cymelia.fondamentali.WindowPlacement.saveWindowState(this, previousState);
        previousState.put("divisore", jSplitPane1.getDividerLocation());
        //dispose
        this.dispose();
    }

    /**
     * A null message means success; any other text is shown as the error.
     */
    @Override
    public void accept(String message) {
        // called back by ScenarioImportWorker
        progressDialog.setVisible(false);
        // Import state is reset and the list reloaded, so the result of the import is listed
        // before the outcome is reported.
        ImportState.reset();
        reloadScenarios();

        //deletes tmp documents
        try {
            // Removes the temporary backup written by duplicateScenario; File.delete returns false
            // rather than throwing when the file is missing.
            new File(TrenoMain.baseDir + File.separator + "duplicate.scenarioBackup").delete();
        } catch (Exception e) {
        }
        //report result
        if (message != null) {
            // On a failed import, the worker has deleted the copy it created.
            Dialogs.showMessageWithType(this, message, "", Dialogs.ERROR_MESSAGE_TYPE);
        } else {
            Dialogs.showMessageWithType(this, testi.getString("SceltaScenario.duplicaFinito"), "", Dialogs.INFORMATION_MESSAGE_TYPE);
        }
    }
//GEN-BEGIN:variables
    // Variables declaration - do not modify
    private JButton jButtonCommenta;
    private JButton jButtonDuplicateScenario;
    private JButton jButtonElimina;
    private JButton jButtonNuovo;
    private JButton jButtonNuovoDaBackup;
    private JButton jButtonOK;
    private JButton jButtonRinomina;
    private JCheckBox jCheckBoxStoricoVersioni;
    private JEditorPane jEditorPane1;
    private JEditorPane jEditorPaneCommento;
    private JLabel jLabelCreazione;
    private JLabel jLabelPeriodo;
    private JLabel jLabelTesto;
    private JLabel jLabelUltimaModificaInfra;
    private JLabel jLabelUltimaModificaTreni;
    /**
     * Holds display names only; the scenario for row i is mapScenari.get(listaIDScenari.get(i)).
     */
    private JList<String> jListScenari;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane3;
    private JScrollPane jScrollPane4;
    private JSplitPane jSplitPane1;
    private JTextField jTextCreazione;
    private JTextField jTextPeriodo;
    private JTextField jTextUltimaModificaInfra;
    private JTextField jTextUltimaModificaTreni;
    // End of variables declaration//GEN-END:variables
}
