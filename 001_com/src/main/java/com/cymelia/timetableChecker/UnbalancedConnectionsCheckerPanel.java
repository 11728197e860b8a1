/*
 * Finds connections where the composition parts brought in by arriving trains differ from those
 * carried on by departing trains, and lists them in a sortable table. After initialize installs
 * the result model and labels, the run button calls runChecks. runChecks walks each day's trains
 * along their paths, gathers the connections at the chosen stations that are not on excluded
 * edges, and tests each one with controllaConnection. Selecting rows fires a TrenoScheduleListener
 * event with the selected trains. The exclusion buttons push selected stations or trains into the
 * check data and rerun the check, and the copy button puts train names on the clipboard.
 */
package com.cymelia.timetableChecker;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.MainWindowController;
import com.cymelia.events.TrenoScheduleListener;
import com.cymelia.format.TimeFormatter;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.stato.EditableTable;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.IDatiCambioComposizioneTreno;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

/**
 * Checker panel whose table rows are UnbalancedConnectionCheckResult objects, one per unbalanced
 * connection per day.
 */
public class UnbalancedConnectionsCheckerPanel extends CheckerPanel {

    private final static TimeFormatter TIME_FORMAT = new TimeFormatter("HH:mm:ss");
    /**
     * Result model created in initialize; it is null until then, so the buttons and updateTypeName
     * depend on initialize having run.
     */
    private UnbalancedConnectionsCheckResultsTableModel resultTM;
    private JButton jButtonCopyTrains;
    private JButton jButtonEscludiStazioniSelezionate;
    private JButton jButtonEscludiTreniSelezionati;
    private JButton jButtonRunChecks;
    private JPanel jPanelResults;
    private JScrollPane jScrollPane1;
    private JTable jTableRTCheckResults;
    
    /**
     * Only builds the Swing components; labels, the real table model and the selection listener
     * are set later by initialize.
     */
    public UnbalancedConnectionsCheckerPanel() {
        initComponents();
    }
    
    @Override
    void initialize(InterfacciaOrario tt, MainWindowController mw, ResourceBundle testi, CheckData cd) {
        // The superclass call comes first, since the model below is built from the same timetable,
        // texts and code type.
        super.initialize(tt, mw, testi, cd);
        resultTM = new UnbalancedConnectionsCheckResultsTableModel(tt, testi, cd.getTipoCodice());
        jTableRTCheckResults.setModel(resultTM);
        //set decimal format renderer for appropriate columns
        for (int col = 0; col < resultTM.getColumnCount(); col++) {
            Class<?> c = resultTM.getColumnClass(col);
            // Only Float and Double columns get the decimal renderer; columns of any other class
            // keep the table's default renderer.
            if (c == Float.class || c == Double.class) {
                jTableRTCheckResults.getColumnModel()
                        .getColumn(col).setCellRenderer(new DecimalFormatRenderer());
            }
        }
        // The sorter lets view rows differ from model rows, so every handler below converts
        // selected view indexes with convertRowIndexToModel before reading the model.
        TableRowSorter<UnbalancedConnectionsCheckResultsTableModel> trs = new TableRowSorter<>(resultTM);
        jTableRTCheckResults.setRowSorter(trs);
        jTableRTCheckResults.setCellSelectionEnabled(true);
        
        jButtonCopyTrains.setText(testi.getString("TreeParserPanel.copiaTreniSuClipboard"));
        jButtonRunChecks.setText(testi.getString("CheckDataPanel.runChecks"));
        jButtonEscludiStazioniSelezionate.setText(testi.getString("TreeParserPanel.escludiStazioniSelezionate"));
        jButtonEscludiTreniSelezionati.setText(testi.getString("TreeParserPanel.escludiTreniSelezionati"));
        ((TitledBorder) jPanelResults.getBorder()).setTitle(testi.getString("TimetableChecker.resultsTab"));
        
        // Runs on every selection change, including the clearing of the selection when results are
        // replaced, and then fires an empty set.
        jTableRTCheckResults.getSelectionModel().addListSelectionListener((e) -> {
            mw.trenoMain.fireEvent(TrenoScheduleListener.class, getSelectedTrains());
        });
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        jButtonRunChecks = new JButton();
        jPanelResults = new JPanel();
        jScrollPane1 = new JScrollPane();
        // An EditableTable is used here; the four-row placeholder model set below is replaced by
        // resultTM in initialize.
        jTableRTCheckResults = new EditableTable();
        jButtonCopyTrains = new JButton();
        jButtonEscludiStazioniSelezionate = new JButton();
        jButtonEscludiTreniSelezionati = new JButton();

        jButtonRunChecks.setText("run checks");
        jButtonRunChecks.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonRunChecksActionPerformed(evt);
            }
        });

        jPanelResults.setBorder(BorderFactory.createTitledBorder("res"));

        jScrollPane1.setBorder(null);

        jTableRTCheckResults.setModel(new DefaultTableModel(
            new Object[][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        jScrollPane1.setViewportView(jTableRTCheckResults);

        jButtonCopyTrains.setText("copy trains");
        jButtonCopyTrains.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonCopyTrainsActionPerformed(evt);
            }
        });

        jButtonEscludiStazioniSelezionate.setText("exclude selected stations");
        jButtonEscludiStazioniSelezionate.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonEscludiStazioniSelezionateActionPerformed(evt);
            }
        });

        jButtonEscludiTreniSelezionati.setText("exclude selected trains");
        jButtonEscludiTreniSelezionati.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonEscludiTreniSelezionatiActionPerformed(evt);
            }
        });

        GroupLayout jPanelResultsLayout = new GroupLayout(jPanelResults);
        jPanelResults.setLayout(jPanelResultsLayout);
        jPanelResultsLayout.setHorizontalGroup(
            jPanelResultsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1)
            .addGroup(jPanelResultsLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jButtonCopyTrains)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 70, Short.MAX_VALUE)
                .addComponent(jButtonEscludiTreniSelezionati)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonEscludiStazioniSelezionate)
                .addContainerGap())
        );
        jPanelResultsLayout.setVerticalGroup(
            jPanelResultsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelResultsLayout.createSequentialGroup()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 240, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelResultsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonCopyTrains)
                    .addComponent(jButtonEscludiStazioniSelezionate)
                    .addComponent(jButtonEscludiTreniSelezionati))
                .addContainerGap())
        );

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonRunChecks)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(jPanelResults, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jButtonRunChecks)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelResults, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    final void jButtonRunChecksActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonRunChecksActionPerformed
        // ttChecker is handed in as the CheckData, so exclusions added to it by the other buttons
        // apply to this run.
        runChecks(ttChecker);
    }//GEN-LAST:event_jButtonRunChecksActionPerformed

    final void jButtonEscludiStazioniSelezionateActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonEscludiStazioniSelezionateActionPerformed
        // A LinkedHashSet removes duplicate station names when several selected rows share a
        // station, and keeps selection order.
        Set<String> nomiStazioni = new LinkedHashSet<>();
        for (int ar : jTableRTCheckResults.getSelectedRows()) {
            // Model column 1 is read as the station name of the row.
            nomiStazioni.add((String) resultTM.getValueAt(jTableRTCheckResults.convertRowIndexToModel(ar), 1));
        }
        // The exclusion is applied even when nothing is selected, but the check is rerun only for
        // a non-empty set.
        ttChecker.excludeStations(nomiStazioni);
        if (!nomiStazioni.isEmpty()) {
            jButtonRunChecksActionPerformed(null);
        }
    }//GEN-LAST:event_jButtonEscludiStazioniSelezionateActionPerformed

    final void jButtonEscludiTreniSelezionatiActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonEscludiTreniSelezionatiActionPerformed
        // Two selected rows that refer to the same train add it once, because the set removes
        // duplicates.
        Set<TrenoRiferimento> selectedTrains = getSelectedTrains();
        ttChecker.excludeTrains(selectedTrains);
        if (!selectedTrains.isEmpty()) {
            jButtonRunChecksActionPerformed(null);
        }
    }//GEN-LAST:event_jButtonEscludiTreniSelezionatiActionPerformed

    final void jButtonCopyTrainsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCopyTrainsActionPerformed
        Set<String> selectedTrainsNames = new TreeSet<>();
        int totRows = resultTM.getRowCount();
        int[] selRows = jTableRTCheckResults.getSelectedRows();
        // With no selection every row is copied. For example, rows for trains B, A, B give the
        // text A then B, because the TreeSet sorts and removes duplicates.
        if (selRows.length <= 0) {
            for (int r = 0; r < totRows; r++) {
                // Model column 0 is read as the train name.
                selectedTrainsNames.add((String) resultTM.getValueAt(jTableRTCheckResults.convertRowIndexToModel(r), 0));
            }
        } else {
            for (int i = 0; i < selRows.length; i++) {
                selectedTrainsNames.add((String) resultTM.getValueAt(jTableRTCheckResults.convertRowIndexToModel(selRows[i]), 0));
            }
        }
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String s : selectedTrainsNames) {
            if (!first) {
                sb.append(System.lineSeparator());
            }
            sb.append(s);
            sb.append(System.lineSeparator());
        }
        StringSelection stringSelection = new StringSelection(sb.toString());
        // The selection object is passed both as the contents and as its own clipboard owner.
        Toolkit.getDefaultToolkit()
                .getSystemClipboard().setContents(stringSelection, stringSelection);
    }//GEN-LAST:event_jButtonCopyTrainsActionPerformed

    /**
     * Each result row can refer to several trains (getTrainAt returns a collection), so all of
     * them are merged in selection order.
     */
    private Set<TrenoRiferimento> getSelectedTrains() {
        Set<TrenoRiferimento> ret = new LinkedHashSet<>();
        for (int i : jTableRTCheckResults.getSelectedRows()) {
            ret.addAll(resultTM.getTrainAt(jTableRTCheckResults.convertRowIndexToModel(i)));
        }
        return ret;
    }

    @Override
    void runChecks(CheckData checkData) {
        // When the check data fails validation the method returns before touching the table, title
        // or dialog, so the previous results remain shown.
        if (!checkData.controlloValori()) {
            return;
        }
        Set<String> archiEsclusi = checkData.getExcludedEdges();
        Set<Integer> stazioni = checkData.getStations();
        Map<Integer, Set<TrenoRiferimento>> treniGiornata = checkData.getTreniGiornata();
        checkData.getTrainPaths(treniGiornata.values().stream().flatMap(x -> x.stream()).collect(Collectors.toSet()));
        List<UnbalancedConnectionCheckResult> result = new ArrayList<>();
        ((TitledBorder) jPanelResults.getBorder())
                .setTitle(testi.getString("TimetableChecker.resultsTab"));
        Set<DatiTrenoCorrispondente> connections = new HashSet<>();
        // Each day is handled on its own. The connection set is cleared per day, so a connection
        // that is unbalanced on three days yields three result rows.
        for (Map.Entry<Integer, Set<TrenoRiferimento>> ent : treniGiornata.entrySet()) {
            int giorno = ent.getKey();
            connections.clear();
            for (TrenoRiferimento c : ent.getValue()) {
                List<DatiPercorsoLocalita> dplc = ttChecker.getPercorsoInIntervallo(c, giorno);
                for (DatiPercorsoLocalita dpl : dplc) {
                    // Only passages at stations in the checked set are considered.
                    if (!stazioni.contains(dpl.idLocalita)) {
                        continue;
                    }
                    // da stays null when the passage has no arc; the test below then looks up null
                    // in the excluded set instead of calling a method on da.
                    DatiArco da = (dpl.datiPercorsoArco == null) ? null
                            : io.getRete().getArchi().get(dpl.datiPercorsoArco.idArco);
                    if (archiEsclusi.contains(dpl.datiPercorsoArco == null ? null
                            : da.getDescrizione(ttChecker.getTipoCodice()))) {
                        continue;
                    }
                    // Several trains can reach the same connection, and the HashSet keeps each
                    // connection once per day, so it is tested only once.
                    DatiTrenoCorrispondente dtc
                            = io.getCorrispondenze().getCorrispondenzaDi(c, dpl.passaggio);
                    if (dtc != null) {
                        connections.add(dtc);
                    }
                }
            }
            for (DatiTrenoCorrispondente dtc : connections) {
                UnbalancedConnectionCheckResult ec = controllaConnection(dtc, giorno);
                if (ec != null) {
                    result.add(ec);
                }
            }
        }
        // The table is refreshed before the title and dialog report the count, so both show the
        // same number as the new rows.
        resultTM.setResults(result);
        ((TitledBorder) jPanelResults.getBorder())
                .setTitle(MessageFormat.format(testi.getString("TimetableChecker.conflictsFoundSummary"), result.size()));
        Dialogs.showMessage(this, MessageFormat.format(testi.getString("TimetableChecker.operationCompleted"), result.size()),
                Dialogs.INFORMATION_MESSAGE_TYPE);
    }

    /**
     * Returns a result only when the parts differ. It returns null both when they match and when
     * any train involved has a null or empty composition, so connections with incomplete data are
     * never reported.
     */
    private UnbalancedConnectionCheckResult controllaConnection(DatiTrenoCorrispondente connessione, int giorno) {
        // A multiset compares counts as well as members. For example, arriving parts [A, B] and
        // [C] against departing [C, A, B] are equal and balanced, while arriving [A, A] against
        // departing [A] differ.
        Multiset<Object> numeriIn = HashMultiset.create();
        for (TrenoPassaggioCorrispondenza trenoIn : connessione.idTreniInArrivo) {
            IDatiCambioComposizioneTreno ct = io.getComposizioni()
                    .getComposizioneTreno(trenoIn.getIDTreno(), trenoIn.getPassaggio() - 1);
            List<?> comp = ct.getComposizione().getPartiComposizione();
            if (comp == null || comp.isEmpty()) {
                return null;
            }
            numeriIn.addAll(ct.getComposizione().getPartiComposizione());
        }
        Multiset<Object> numeriOut = HashMultiset.create();
        for (TrenoPassaggioCorrispondenza trenoOut : connessione.idTreniInPartenza) {
            IDatiCambioComposizioneTreno ct = io.getComposizioni()
                    .getComposizioneTreno(trenoOut.getIDTreno(), trenoOut.getPassaggio());
            List<?> comp = ct.getComposizione().getPartiComposizione();
            if (comp == null || comp.isEmpty()) {
                return null;
            }
            numeriOut.addAll(ct.getComposizione().getPartiComposizione());
        }
        // Multiset equality ignores order, so only which parts appear and how many times each
        // appears decide the outcome.
        boolean equi = numeriIn.equals(numeriOut);
        if (!equi) {
            return new UnbalancedConnectionCheckResult(connessione, giorno);
        } else {
            return null;
        }
    }

    @Override
    void onClose() {
        //nulla
    }

    @Override
    void updateTypeName(IDatiTipoCodice tipoCodice) {
        // The model takes the new code type so that names in the table follow it.
        resultTM.setTipoCodice(tipoCodice);
    }
}
