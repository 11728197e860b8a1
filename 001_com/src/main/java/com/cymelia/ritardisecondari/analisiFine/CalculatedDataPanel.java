/*
 * Shows, in a sortable table, one row per train for which secondary delays have already been
 * calculated for a given day, and lets the user delete rows or open a single train. After
 * construction, initialize must be called first: it loads the text bundle and builds the table
 * model with the sorter. Then caricaDati takes the raw records grouped by train, sums each train
 * into a row and hands the rows to the model. A delete writes to the database, then trims the
 * model and passes the remaining trains back to the parent. A double click opens a window with
 * that train's raw records.
 */
package com.cymelia.ritardisecondari.analisiFine;

import com.cymelia.editor.MainWindowController;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

public class CalculatedDataPanel extends JPanel {
    private AnalisiRitardiSecondariFine parent;
    private MainWindowController controller;
    private CircolatoFineTableModel tableModel;

    /**
     * Raw records per train, as passed to caricaDati; null until then, so double clicks only work
     * after data is loaded.
     */
    private Map<TrenoRiferimento, List<CircolatoFineRecordGrezzo>> mapTreni = null;
    /**
     * Day of the loaded data, -1 until caricaDati; it selects the day both for the database delete
     * and for the detail window.
     */
    private int giornata = -1;

    private ResourceBundle testi;

    /**
     * Creates new form CalculatedDataPanel
     */
    public CalculatedDataPanel() {
        this.initComponents();
    }

    void initialize(InterfacciaOrario timetable, MainWindowController controller, IDatiTipoCodice tipoCodice, AnalisiRitardiSecondariFine parent) {
        this.parent = parent;
        this.controller = controller;

        try {
            // The process exits if the bundle is missing or if its VersioneProgramma entry differs
            // from TrenoMain.versioneProgramma.
            testi = ResourceBundle.getBundle("com.cymelia.ritardisecondari.analisiFine.testi", TrenoMain.lingua);
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
                System.exit(0);
            }
        } catch (MissingResourceException e) {
            System.exit(0);
        }

        // The true flag makes the model show actual times and the total secondary delay instead of
        // planned times and record counts.
        tableModel = new CircolatoFineTableModel(true, timetable, testi);
        tableModel.aggiornaTipoCodice(tipoCodice);

        initComponents();

        jButtonDeleteSelected.setText(testi.getString("CalculatedDataPanel.deleteSelected"));

        jTableCalculatedData.setModel(tableModel);
        // With a sorter the view order differs from the model order, so every handler converts
        // view rows with convertRowIndexToModel.
        final TableRowSorter<CircolatoFineTableModel> sorter = new TableRowSorter<>(tableModel);
        jTableCalculatedData.setRowSorter(sorter);
    }

    /**
     * Needs initialize to have run, since it calls tableModel directly.
     */
    void caricaDati(Map<TrenoRiferimento, List<CircolatoFineRecordGrezzo>> mapTreni, int giornata) {
        this.mapTreni = mapTreni;
        this.giornata = giornata;

        tableModel.setData(getRigheTrenoCircolato(), giornata);
    }

    /* calcola per ogni treno il totale ritardo secondario */
    private List<RigaTrenoCircolato> getRigheTrenoCircolato() {
        List<RigaTrenoCircolato> listaRighe = new ArrayList<>();

        // Each train's list must hold at least one record: the first record gives the start
        // passage and departure time, the last gives the end passage and arrival time. The total
        // adds arrival and departure secondary delays over all records, so records with 30+0 and
        // 0+45 give 75.
        for (TrenoRiferimento trenoRiferimento : mapTreni.keySet()) {
            List<CircolatoFineRecordGrezzo> temp = mapTreni.get(trenoRiferimento);
            int totaleRitardiSecondari = 0;

            for (CircolatoFineRecordGrezzo record : temp) {
                totaleRitardiSecondari += record.getTotaleRitardoSecondarioArrivo() + record.getTotaleRitardoSecondarioPartenza();
            }

            RigaTrenoCircolato riga = new RigaTrenoCircolato(trenoRiferimento,
                    temp.get(0).getPassaggio(),
                    temp.get(temp.size() - 1).getPassaggio(),
                    temp.get(0).getOraPartenza(),
                    temp.get(temp.size() - 1).getOraArrivo(),
                    temp.size(),
                    totaleRitardiSecondari);

            listaRighe.add(riga);
        }

        // Rows go to the table in RigaTrenoCircolato's natural order; the sorter can reorder them
        // later only in the view.
        Collections.sort(listaRighe);

        return listaRighe;
    }

    /**
     * Creates the form components and their layout.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        jTableCalculatedData = new JTable();
        jButtonDeleteSelected = new JButton();

        jTableCalculatedData.setModel(new DefaultTableModel(
                new Object[][]{

                },
                new String[]{

                }
        ));
        // Multiple intervals allow deleting several trains in one action.
        jTableCalculatedData.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        jTableCalculatedData.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTableCalculatedDataMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jTableCalculatedData);

        jButtonDeleteSelected.setText("jButton1");
        jButtonDeleteSelected.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonDeleteSelectedActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                .addGap(0, 0, Short.MAX_VALUE)
                                                .addComponent(jButtonDeleteSelected)
                                                .addGap(0, 0, Short.MAX_VALUE)))
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 244, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jButtonDeleteSelected)
                                .addContainerGap())
        );
    }

    // </editor-fold>

    final void jButtonDeleteSelectedActionPerformed(ActionEvent evt) {
        // Nothing changes unless the user confirms. The rows are deleted for the current scenario
        // and day through a DBConnector built on the main connection.
        if (Dialogs.askYesNo(this, testi.getString("CalculatedDataPanel.confirmDeleteSelected"),
                testi.getString("CalculatedDataPanel.confirm"), Dialogs.INPUT_TYPE) == Dialogs.OK_RESULT) {
            final DBConnector dbConnector = new DBConnector(controller.trenoMain.connection, controller.scenario.idScenario);

            List<TrenoRiferimento> trenoRiferimentoList = new ArrayList<>();
            // Selected rows are view indices, so each one is mapped to the model before its train
            // is read.
            for (int rowIndex : jTableCalculatedData.getSelectedRows()) {
                trenoRiferimentoList.add(tableModel.getIDTrenoAtRow(jTableCalculatedData.convertRowIndexToModel(rowIndex)));
            }

            /* chiamata effettiva al DB */
            dbConnector.eliminaCircolatoFine(trenoRiferimentoList, giornata);

            // The model is trimmed only after the database call, and the parent then receives the
            // trains still listed so it can update its own data.
            tableModel.rimuoviTreni(trenoRiferimentoList);

            /* avviso il parent dell'eliminazione */
            parent.aggiornaDatiNonCalcolati(tableModel.getListaTreni());
        }
    }

    final void jTableCalculatedDataMouseClicked(MouseEvent evt) {
        // Single clicks are ignored so that selecting rows for deletion does not open windows.
        if (evt.getClickCount() < 2) return;

        int rowIndex = jTableCalculatedData.rowAtPoint(evt.getPoint());
        // rowAtPoint returns -1 when the click falls below the last row.
        if (rowIndex == -1) return;

        // The window receives this train's unsummed records from mapTreni, not the table row.
        final TrenoRiferimento trenoRiferimento = tableModel.getIDTrenoAtRow(jTableCalculatedData.convertRowIndexToModel(rowIndex));

        /* visualizzazione del treno */
        final OrarioCircolatoTrenoFrame orarioCircolatoTrenoFrame = new OrarioCircolatoTrenoFrame(controller, parent.getTipoCodice(), trenoRiferimento, giornata, mapTreni.get(trenoRiferimento));
        orarioCircolatoTrenoFrame.setVisible(true);
    }

    /**
     * Changes the code type used for station, category and trainset descriptions and redraws the
     * table.
     */
    void aggiornaTipoCodice(IDatiTipoCodice tipoCodice) {
        tableModel.aggiornaTipoCodice(tipoCodice);
    }

    /**
     * Returns the trains currently in the table, after any deletions.
     */
    Collection<TrenoRiferimento> getTreni() {
        return tableModel.getListaTreni();
    }

    // Variables declaration - do not modify
    private JButton jButtonDeleteSelected;
    private JScrollPane jScrollPane1;
    private JTable jTableCalculatedData;
    // End of variables declaration
}
