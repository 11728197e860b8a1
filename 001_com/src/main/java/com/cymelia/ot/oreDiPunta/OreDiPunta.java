/*
 * Provides a Swing window for editing time intervals tied to a train category and a network edge
 * id: an upper CreaRushHourPanel produces entries and a lower table, backed by
 * OreDiPuntaTableModel, lists them. The two-argument constructor loads the texts, builds the table
 * model from the interval manager's current intervals, then restores this window's scenario state
 * (code type, panel rows, placement) from the "CreaRushHour" scenario map. Additions and deletions
 * are queued in addedElements and removedElements until save() sends them to the interval manager
 * and persists through interfacciaOrario.save(). close() always writes the scenario state back
 * before disposing.
 */
package com.cymelia.ot.oreDiPunta;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.database.SaveResult;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.CellRenderer2;
import com.cymelia.fondamentali.TableClipboardHandler;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;

/**
 * AscoltatoreDati lets the window hear data refreshes, which only update the save button;
 * DocumentHandle supplies the print, save and close entry points.
 */
public class OreDiPunta extends BaseFrame implements AscoltatoreDati, DocumentHandle {

    private InterfacciaOrario interfacciaOrario;
    private MainWindowController trenoBase;
    private ResourceBundle testi;
    private IDatiTipoCodice tipoCodice;
    /**
     * Stays false while the constructor fills and selects the combo box, so the combo's action
     * events during setup do not overwrite tipoCodice or reach the table model.
     */
    private boolean inizializzato = false;
    private List<IDatiTipoCodice> listTipiCodice;
    private OreDiPuntaTableModel oreDiPuntaTableModel;
    /**
     * Entries queued since the last successful save; an entry deleted while still listed here is
     * dropped from this list instead of being queued in removedElements.
     */
    private List<EnteOraPunta> addedElements;
    /**
     * Entries deleted since the last successful save; re-adding an equal entry removes it from
     * this list instead of queueing it in addedElements.
     */
    private List<EnteOraPunta> removedElements;

    /**
     * Builds only the components; no texts, data source or table model are assigned.
     */
    public OreDiPunta() {
        initComponents();
    }

    /**
     * The statement order matters: trenoBase and interfacciaOrario must be set, and the table
     * model built, before initComponents, which passes them to the panel and to the table.
     */
    public OreDiPunta(MainWindowController trenoBase) {
        this.trenoBase = trenoBase;
        // The interface is obtained with this window passed alongside the controller.
        this.interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
        try {
            testi = ResourceBundle.getBundle("com.cymelia.ot.oreDiPunta.testi", TrenoMain.lingua);
            // The whole application exits when the bundle's VersioneProgramma differs from the
            // running version, and also when the bundle or key is missing.
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
                System.exit(0);
            }
        } catch (MissingResourceException ex) {
            System.exit(0);
        }
        // Raw map of every interval currently held by the interval manager, handed to the table
        // model together with the train categories and edges.
        Map dizionarioCategorie = interfacciaOrario.getGestoreOrePunta().getAllTimeIntervals();
        oreDiPuntaTableModel = new OreDiPuntaTableModel(testi, dizionarioCategorie, interfacciaOrario.getDatiGenerali().getCategorieTreno(), interfacciaOrario.getDatiRete().getArchi(), this);

        initComponents();

        this.setTitle(testi.getString("OreDiPunta.titolo"));
        jLabelPeakEdges.setText(testi.getString("OreDiPunta.etichettaTitolo"));
        jLabelTipoCodice.setText(testi.getString("OreDiPunta.tipoCodice"));
        jButtonSalva.setText(testi.getString("OreDiPunta.salva"));
        jButtonAnnulla.setText(testi.getString("OreDiPunta.Annulla"));
        jButtonDelete.setText(testi.getString("OreDiPunta.elimina"));

        // The combo is refilled with one description per code type; inizializzato is still false,
        // so these changes fire no updates.
        listTipiCodice = this.interfacciaOrario.getDatiGenerali().getTipiCodice();
        jComboBoxTipiCodice.removeAllItems();
        for (IDatiTipoCodice tipo : listTipiCodice) {
            jComboBoxTipiCodice.addItem(tipo.getDescrizione());
        }

        // caricaDati picks tipoCodice from the scenario map, or falls back to the default, before
        // it is pushed to the model and panel below.
        caricaDati();
        oreDiPuntaTableModel.setTipoCodice(tipoCodice);
        creaRushHourPanel2.setTipoCodice(tipoCodice);
        // From here on, combo selections change tipoCodice.
        inizializzato = true;

        jTableOreDiPunta.setDefaultRenderer(Object.class, new CellRenderer2());
        new TableClipboardHandler(jTableOreDiPunta);

        // test editability
        if (!isOreDiPuntaEditabile()) {
            jButtonSalva.setVisible(false);
            jButtonDelete.setVisible(false);
            jButtonAnnulla.setVisible(false);
            creaRushHourPanel2.setNotEditable();
            oreDiPuntaTableModel.setNotEditable();
        }
        // The pending lists start empty here, after caricaDati has filled the panel.
        addedElements = new ArrayList<EnteOraPunta>();
        removedElements = new ArrayList<EnteOraPunta>();
        // Sets the save button's initial enabled state.
        aggiornaBottoneSalva();
    }
    
    private boolean isOreDiPuntaEditabile() {
        return true;
    }

    /**
     * Restores what salvaDati stored under the same "CreaRushHour" key; any key that is absent is
     * simply skipped.
     */
    private void caricaDati() {
        Map<String, Object> mappaScenario = trenoBase.getScenarioData("CreaRushHour");
        if (mappaScenario.containsKey("idTipoCodice")) {
            // Read back as Integer because salvaDati stores the autoboxed result of getID().
            int idTipo = (Integer) mappaScenario.get("idTipoCodice");
            List<IDatiTipoCodice> listaTipiCodice = this.interfacciaOrario.getDatiGenerali().getTipiCodice();

            for (IDatiTipoCodice tipo : listaTipiCodice) {
                // Code types are matched by ID, the first match wins, and the combo shows its
                // description.
                if (tipo.getID() == idTipo) {
                    this.tipoCodice = tipo;
                    this.jComboBoxTipiCodice.setSelectedItem(tipo.getDescrizione());
                    break;
                }
            }
        }
        // Reached when no id was stored or when no code type has that id.
        if (this.tipoCodice == null) {
            this.tipoCodice = this.interfacciaOrario.getDatiGenerali().getRegistroTipiCodice().getTipoCodiceDefault();
            this.jComboBoxTipiCodice.setSelectedItem(tipoCodice.getDescrizione());
        }
        this.creaRushHourPanel2.setTipoCodice(tipoCodice);

        if (mappaScenario.containsKey("tabella")) {
            // The text holds lines joined by newlines, so "a\nb" becomes the panel rows ["a",
            // "b"]; an empty string adds no rows.
            String tabella = (String) mappaScenario.get("tabella");
            if (tabella != null && !tabella.isEmpty()) {
                List<String> list = Arrays.asList(tabella.split("\n"));
                this.creaRushHourPanel2.addRows(list);

            }
        }
        // Window bounds come from the same scenario map.
        WindowPlacement.restoreWindow(this, mappaScenario);
    }

    /**
     * Writes the panel rows and the selected code type into the scenario map in the form
     * caricaDati reads back; it does not save interval edits.
     */
    private void salvaDati() {
        Map<String, Object> mappaScenario = trenoBase.getScenarioData("CreaRushHour");
        String elencoTesto = "";

        // Joins the rows with newlines and adds no trailing newline, so ["x", "y"] becomes "x\ny"
        // and an empty list becomes "".
        for (String st : creaRushHourPanel2.getStringaOutput()) {
            if (!elencoTesto.isEmpty()) {
                elencoTesto += "\n";
            }
            elencoTesto += st;
        }

        mappaScenario.put("tabella", elencoTesto);
        mappaScenario.put("idTipoCodice", this.tipoCodice.getID());
        WindowPlacement.saveWindowState(this, mappaScenario);
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jSplitPaneMain = new JSplitPane();
        // The panel receives interfacciaOrario and trenoBase from the fields, so those must
        // already be set when this runs.
        creaRushHourPanel2 = new CreaRushHourPanel(this, this.interfacciaOrario, this.trenoBase, null);
        jPanelLegacy = new JPanel();
        jScrollPane1 = new JScrollPane();
        jTableOreDiPunta = new JTable();
        jButtonSalva = new JButton();
        jButtonAnnulla = new JButton();
        jLabelTipoCodice = new JLabel();
        jComboBoxTipiCodice = new JComboBox<>();
        jButtonDelete = new JButton();
        jLabelPeakEdges = new JLabel();

        // Closing via the title bar does nothing by itself; formWindowClosing decides, and the
        // window only goes away through close().
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        // The divider starts 250 pixels from the top, and a resize weight of 0.5 shares extra
        // height equally between the two halves.
        jSplitPaneMain.setDividerLocation(250);
        jSplitPaneMain.setOrientation(JSplitPane.VERTICAL_SPLIT);
        jSplitPaneMain.setResizeWeight(0.5);
        jSplitPaneMain.setTopComponent(creaRushHourPanel2);

        jScrollPane1.setBorder(BorderFactory.createEtchedBorder());

        // Uses the model built in the constructor; the no-argument constructor leaves it unset.
        jTableOreDiPunta.setModel(oreDiPuntaTableModel);
        jScrollPane1.setViewportView(jTableOreDiPunta);

        jButtonSalva.setText("save");
        jButtonSalva.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSalvaActionPerformed(evt);
            }
        });

        // The placeholder texts on the buttons, label and combo are replaced by the constructor.
        jButtonAnnulla.setText("jButton2");
        jButtonAnnulla.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonAnnullaActionPerformed(evt);
            }
        });

        jLabelTipoCodice.setText("jLabel1");

        jComboBoxTipiCodice.setModel(new DefaultComboBoxModel<>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
        jComboBoxTipiCodice.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jComboBoxTipiCodiceActionPerformed(evt);
            }
        });

        jButtonDelete.setText("del");
        jButtonDelete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonDeleteActionPerformed(evt);
            }
        });

        jLabelPeakEdges.setText("peak edges");
        
        GroupLayout jPanelLegacyLayout = new GroupLayout(jPanelLegacy);
        jPanelLegacy.setLayout(jPanelLegacyLayout);
        jPanelLegacyLayout.setHorizontalGroup(
                jPanelLegacyLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelLegacyLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(jPanelLegacyLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 778, Short.MAX_VALUE)
                                .addGroup(jPanelLegacyLayout.createSequentialGroup()
                                .addComponent(jButtonSalva)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonDelete)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jButtonAnnulla))
                        .addGroup(jPanelLegacyLayout.createSequentialGroup()
                            .addGroup(jPanelLegacyLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanelLegacyLayout.createSequentialGroup()
                                .addComponent(jLabelTipoCodice)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jComboBoxTipiCodice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addComponent(jLabelPeakEdges))
                            .addGap(0, 0, Short.MAX_VALUE)))
                            .addContainerGap())
        );
        jPanelLegacyLayout.setVerticalGroup(
                jPanelLegacyLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelLegacyLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jLabelPeakEdges)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 282, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanelLegacyLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabelTipoCodice)
                            .addComponent(jComboBoxTipiCodice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanelLegacyLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jButtonAnnulla)
                            .addComponent(jButtonSalva)
                            .addComponent(jButtonDelete))
                        .addContainerGap())
        );

        // In a vertical split the right component is the bottom one, so the table panel sits below
        // the panel that creates entries.
        jSplitPaneMain.setRightComponent(jPanelLegacy);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jSplitPaneMain)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jSplitPaneMain, GroupLayout.DEFAULT_SIZE, 635, Short.MAX_VALUE)
        );
    }// </editor-fold>//GEN-END:initComponents

    private JButton jButtonAnnulla;
    private JButton jButtonDelete;
    private JButton jButtonSalva;
    private JComboBox<String> jComboBoxTipiCodice;
    private JLabel jLabelPeakEdges;
    private JLabel jLabelTipoCodice;
    private JPanel jPanelLegacy;
    private JScrollPane jScrollPane1;
    private JSplitPane jSplitPaneMain;
    private JTable jTableOreDiPunta;
    private CreaRushHourPanel creaRushHourPanel2;

    /**
     * Asks only when the table model reports unsaved edits; any answer other than OK keeps the
     * window open.
     */
    final void formWindowClosing(WindowEvent evt) {
        if (oreDiPuntaTableModel.hasUnsavedEdits()) {
            int ans = Dialogs.askYesNo(this, this.testi.getString("OreDiPunta.confirmCloseWithoutSave"),
                    this.testi.getString("OreDiPunta.unsavedDataTitle"), Dialogs.INPUT_TYPE);
            if (ans != Dialogs.OK_RESULT) {
                return;
            }
        }
        close();
    }

    /**
     * Cancels without applying interval edits, though close() still stores the scenario state.
     */
    final void jButtonAnnullaActionPerformed(ActionEvent evt) {
        close();
    }

    final void jButtonSalvaActionPerformed(ActionEvent evt) {
        save();
    }

    /**
     * Ignored until setup is complete; the loop has no break, so if two code types share a
     * description the last one wins, and with no match tipoCodice is left unchanged.
     */
    final void jComboBoxTipiCodiceActionPerformed(ActionEvent evt) {
        if (inizializzato) {
            for (IDatiTipoCodice tc : this.listTipiCodice) {
                if (tc.getDescrizione().equals(this.jComboBoxTipiCodice.getSelectedItem().toString())) {
                    this.tipoCodice = tc;
                }
            }
            oreDiPuntaTableModel.setTipoCodice(tipoCodice);
            this.creaRushHourPanel2.setTipoCodice(tipoCodice);
        }
    }

    final void jButtonDeleteActionPerformed(ActionEvent evt) {
        List<Integer> rows = new LinkedList<Integer>();
        for (int row : jTableOreDiPunta.getSelectedRows()) {
            // Selected view rows are converted to model rows so that deletion still hits the right
            // entries when the table is sorted or filtered.
            rows.add(jTableOreDiPunta.convertRowIndexToModel(row));
        }
        // Deleting from the highest index down keeps the lower indices valid: with model rows 1
        // and 3 selected, row 3 goes first, while going upward would leave the old row 3 at index
        // 2.
        Collections.sort(rows, Collections.reverseOrder());
        
        for(int row : rows){
            // Rows at or beyond the list size have no EnteOraPunta, so nothing is queued for them.
            if(row >= this.getListaEnteOraPunta().size())
                continue;
            EnteOraPunta enteOraPunta = this.getListaEnteOraPunta().get(row);
            // An entry added since the last save was never sent to the manager, so deleting it
            // only cancels the pending addition.
            if(this.addedElements.contains(enteOraPunta)){
                this.addedElements.remove(enteOraPunta);
                continue;
            }
            this.removedElements.add(enteOraPunta);
            
        }
        
        // The model deletes every selected row, in the same descending order, after the
        // bookkeeping above has read the entries.
        for (int row : rows) {
            this.oreDiPuntaTableModel.deleteRow(row);
        }
        this.oreDiPuntaTableModel.fireTableDataChanged();
        this.aggiornaBottoneSalva();
    }

    @Override
    public void print() {
    }

    /**
     * Validates first, then applies the queued removals as exclusion intervals before the queued
     * additions as time intervals, and only then persists.
     */
    @Override
    public void save() {
        // Invalid cells stop the save before anything reaches the interval manager.
        if(oreDiPuntaTableModel.hasInvalidValues()){
            Dialogs.showMessageWithType(this, 
                    this.testi.getString("OreDiPunta.valoriNonValidiInTabella"), 
                    this.testi.getString("OreDiPunta.errore"), Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }

        for(EnteOraPunta enteOraPunta : removedElements){
            this.interfacciaOrario.getGestoreOrePunta().addExclusionInterval(enteOraPunta.categoriaTreno, enteOraPunta.idArco, enteOraPunta.it.inizio, enteOraPunta.it.fine);
        }
        for(EnteOraPunta enteOraPunta : addedElements){
            this.interfacciaOrario.getGestoreOrePunta().addTimeInterval(enteOraPunta.categoriaTreno, enteOraPunta.idArco, enteOraPunta.it.inizio, enteOraPunta.it.fine);
        }
        
        SaveResult esito = interfacciaOrario.save();
        // On any listed error the pending lists are kept, so the user can fix the problem and try
        // again.
        switch (esito) {
            case ERRORE_SALVATAGGIO_TRENI:
            case ERRORE_SALVATAGGIO_GENERICO:
            case ERRORE_DATI_IN_USO:
            case VALORI_VUOTI_NON_PERMESSI:
                Dialogs.showMessageWithType(this, this.testi.getString("OreDiPunta.unableToSave"),
                        this.testi.getString("OreDiPunta.errore"), Dialogs.ERROR_MESSAGE_TYPE);
                return;
            case SCENARIO_BLOCCATO:
                Dialogs.showMessageWithType(this, this.testi.getString("OreDiPunta.unableToSaveLockedScenario"),
                        this.testi.getString("OreDiPunta.errore"), Dialogs.ERROR_MESSAGE_TYPE);
                return;
            // Every other result counts as success: edits are marked saved, the button is
            // refreshed and all pending state is cleared.
            default:
                oreDiPuntaTableModel.dataSaved();
                this.aggiornaBottoneSalva();
                this.cleareCache();
                Dialogs.showMessageWithType(this, this.testi.getString("OreDiPunta.salvataggioCompletato"),
                        this.testi.getString("OreDiPunta.done"), Dialogs.INFORMATION_MESSAGE_TYPE);
                return;
        }
        
        
    }

    /**
     * Runs only after a successful save; besides emptying both pending lists, it clears every
     * interval held by the interval manager.
     */
    private void cleareCache() {
        this.addedElements.clear();
        this.removedElements.clear();
        this.interfacciaOrario.getGestoreOrePunta().clearAllIntervals();
    }

    /**
     * Stores the scenario state before disposing, so panel rows, code type and window placement
     * survive both cancel and close.
     */
    @Override
    public void close() {
        salvaDati();
        TimetableFactory.isEditable(this);
        dispose();
    }

    /**
     * The filter is not used; a refresh only re-evaluates the save button.
     */
    @Override
    public void dataRefreshed(FiltroTreni filtro) {
        this.aggiornaBottoneSalva();
    }

    /**
     * Unsaved table edits always enable the button; otherwise BaseFrame decides from
     * interfacciaOrario's state.
     */
    @Override
    public void aggiornaBottoneSalva() {
        if (this.oreDiPuntaTableModel.hasUnsavedEdits()) {
            this.jButtonSalva.setEnabled(true);
        } else {
            super.aggiornaBottoneSalva(this.interfacciaOrario, this.jButtonSalva);
        }
    }

    /**
     * Adds the entries to the table model, then tracks each one: an entry equal to one pending
     * removal cancels that removal, otherwise it is queued for addition. Example: delete E
     * (removed [E]), re-add E, and removed becomes [] with nothing added.
     */
    void addRushHourList(List<EnteOraPunta> lista) {
        oreDiPuntaTableModel.addListEnteOraPunta(lista);
        for(EnteOraPunta enteOraPunta : lista){
            if(this.removedElements.contains(enteOraPunta)){
                this.removedElements.remove(enteOraPunta);
                continue;
            }
            this.addedElements.add(enteOraPunta);
        }
        aggiornaBottoneSalva();
    }

    /**
     * Gives the model's own list, which the delete handler indexes by model row.
     */
    List<EnteOraPunta> getListaEnteOraPunta() {
        return oreDiPuntaTableModel.getListEnteOraPunta();
    }
}
