/*
 * Lists composition parts from the shared timetable interface in a sortable table with save and
 * delete buttons, and reloads the table on data refreshes. The constructor obtains the interface
 * from TimetableFactory, builds the table model and restores window placement from the
 * "PartiComposizione" catalog map. It also installs a TrainNumberComparator on column 0 and an
 * AutoComboCellEditor on one column. Button and window events arrive through PartiSaveListener,
 * PartiDeleteListener and PartiWindowListener, and close() saves the window state, releases the
 * interface and disposes the frame. In a non-editable scenario both buttons are disabled, and save
 * and delete do nothing.
 */
package com.cymelia.editor;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.SaveFeedback;
import com.cymelia.database.TimetableFactory;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.TableClipboardHandler;
import com.cymelia.fondamentali.TrainNumberComparator;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.stato.AutoComboBox;
import com.cymelia.fondamentali.stato.AutoComboCellEditor;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.IDatiParteComposizione;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

public class PartiComposizioneFrame extends BaseFrame implements AscoltatoreDati, DocumentHandle {

    private TrenoBase trenoBase;

    private InterfacciaOrario interfacciaOrario;

    private ResourceBundle testi;

    private CompositionPartsTableModel tableModel;

    private JButton jButtonElimina;

    private JButton jButtonSalva;

    private JScrollPane jScrollPane1;

    private JTable jTable;

    /**
     * Creates new form
     */
    public PartiComposizioneFrame() {
    }

    /**
     * Order matters here: the table model must exist before initComponents installs it, and the
     * save button must exist before aggiornaBottoneSalva runs.
     */
    public PartiComposizioneFrame(TrenoBase base) {
        trenoBase = base;
        testi = trenoBase.bundle;

        interfacciaOrario = TimetableFactory.getInstance(trenoBase, PartiComposizioneFrame.this);

        tableModel = new CompositionPartsTableModel(interfacciaOrario, testi, trenoBase.scenario.editabile);

        initComponents();

        setTitle(testi.getString("PartiComposizione.titolo"));
        aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);

        jButtonSalva.setText(testi.getString("Generic.salva"));
        jButtonElimina.setText(trenoBase.bundle.getString("Generic.cancella"));

        UIManager.getDefaults().setDefaultLocale(TrenoMain.lingua);

        WindowPlacement.restoreWindow(this, trenoBase.getCatalogData("PartiComposizione"));

        TableRowSorter<CompositionPartsTableModel> jtableSorter = new TableRowSorter<CompositionPartsTableModel>(tableModel);
        // Model column 0 is sorted with TrainNumberComparator instead of the sorter's default
        // comparison.
        jtableSorter.setComparator(0, new TrainNumberComparator<>());
        jTable.setRowSorter(jtableSorter);

        // The combo starts with an empty list, and the same editor is handed to the model through
        // setCellOptionsSink. The editor's column index is the number of code types plus one, so
        // with two code types it goes on column 3.
        AutoComboBox combo = new AutoComboBox(new LinkedList<>());
        AutoComboCellEditor cella = new AutoComboCellEditor(combo);
        TableColumn colonna = jTable.getColumnModel().getColumn(interfacciaOrario.getAnagrafica().getTipiCodice().size() + 1);
        colonna.setCellEditor(cella);
        tableModel.setCellOptionsSink(cella);


        // The buttons are disabled here, and deleteSelectedParti and save() check the same flag
        // again.
        if (!trenoBase.scenario.editabile) {
            jButtonSalva.setEnabled(false);
            jButtonElimina.setEnabled(false);
        }

        new TableClipboardHandler(jTable);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        jButtonSalva = new JButton();
        jButtonElimina = new JButton();
        jScrollPane1 = new JScrollPane();
        jTable = new JTable();

        // Closing goes through PartiWindowListener to close(), so the window state is saved and
        // the interface released before disposal.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new PartiWindowListener(this));

        jButtonSalva.setText("jButton1");
        jButtonSalva.addActionListener(new PartiSaveListener(this));


        jButtonElimina.setText("jButton1");
        jButtonElimina.addActionListener(new PartiDeleteListener(this));


        jTable.setModel(tableModel);
        jScrollPane1.setViewportView(jTable);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE).addGroup(layout.createSequentialGroup().addComponent(jButtonSalva).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jButtonElimina))).addContainerGap()));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap().addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 247, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonSalva).addComponent(jButtonElimina)).addContainerGap()));

        pack();
    }

    void onSaveAction(ActionEvent evt) {
        save();
    }

    void onWindowClosing(WindowEvent evt) {
        close();
    }

    /**
     * Selected view rows are mapped to model indices and looked up in the model's displayed list.
     * They are collected in a set, so each part is removed at most once. Each part is removed by
     * ID, and each refused removal shows its own error dialog naming the part under the default
     * code type. The table is reloaded afterwards either way.
     */
    final void deleteSelectedParti(ActionEvent evt) {

        if (trenoBase.scenario.editabile) {
            int[] righeSelez = jTable.getSelectedRows();

            HashSet<IDatiParteComposizione> parti = new HashSet<IDatiParteComposizione>();
            for (int i = 0; i < righeSelez.length; i++) {
                int riga = jTable.convertRowIndexToModel(righeSelez[i]);
                parti.add(tableModel.listPartiComposizioneVisualizzate.get(riga));
            }

            // try to remove composition parts
            for (IDatiParteComposizione parte : parti) {
                if (!interfacciaOrario.getAnagrafica().getPartiComposizione().rimuovi(parte.getID())) {
                    String desc = parte.getDescrizione(interfacciaOrario.getAnagrafica().getRegistroTipiCodice().getTipoCodiceDefault());
                    String msg = MessageFormat.format(testi.getString("PartiComposizione.erroreEliminazione"), desc);
                    Dialogs.showMessageWithType(PartiComposizioneFrame.this, msg, "", Dialogs.ERROR_MESSAGE_TYPE);
                }
            }

            tableModel.reloadParts();
        }
    }

    // <editor-fold defaultstate="collapsed" desc=" implementazione   DocumentHandle ">
    @Override
    public void print() {

    }

    /**
     * Saves only when the scenario is editable.
     */
    @Override
    public void save() {

        if (trenoBase.scenario.editabile) {
            SaveFeedback.showSaveResult(interfacciaOrario, this);
        }
    }

    // </editor-fold>
    @Override
    public void close() {
        // Calls the inherited closeTrenoFrame first. It then records the window state in the
        // catalog map the constructor restored from, releases the interface and disposes the
        // frame.
        super.closeTrenoFrame();

        WindowPlacement.saveWindowState(this, trenoBase.getCatalogData("PartiComposizione"));

        TimetableFactory.release(this);

        PartiComposizioneFrame.this.dispose();
    }

    // <editor-fold defaultstate="collapsed" desc=" implementazione di  AscoltatoreDati ">
    @Override
    public void dataRefreshed(FiltroTreni filtro) {
        // The save button is updated on every refresh. The null check covers a frame whose table
        // model was never created, as with the no-arg constructor.
        aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);

        if (tableModel != null) {
            tableModel.reloadParts();
        }
    }

    /**
     * Delegates to the inherited two-argument form with this frame's interface and save button.
     */
    @Override
    public void aggiornaBottoneSalva() {
        aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);
    }
    // </editor-fold>
}
