/*
 * Looks through each day's trains for stretches between two consecutive stops that take longer
 * than a threshold in seconds, and lists them in a sortable table. The threshold comes from a
 * spinner that is restored from and saved to the scenario settings under the key
 * "RunningTimeCheckerPanel". The run button calls runChecks, which fills the table model. The copy
 * and exclude buttons then act on the selected rows: excluding updates the CheckData and runs the
 * checks again. Each change of the table selection sends the selected trains as a
 * TrenoScheduleListener event.
 */
package com.cymelia.timetableChecker;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.MainWindowController;
import com.cymelia.events.TrenoScheduleListener;
import com.cymelia.format.TimeFormatter;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.stato.EditableTable;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

/**
 * Panel for the running-time check. initialize must run before any button handler or
 * updateTypeName, because it is what creates resultTM.
 */
public class RunningTimeCheckerPanel extends CheckerPanel {

    /**
     * Shared by every instance. It only formats the threshold preview label.
     */
    private static final TimeFormatter TIME_FORMAT = new TimeFormatter("HH:mm:ss");
    /**
     * Null until initialize replaces the placeholder model with this one. Holds the
     * EdgeCheckResult rows shown in jTableRTCheckResults.
     */
    private RunningTimeCheckResultsTableModel resultTM;
    
    public RunningTimeCheckerPanel() {
        initComponents();
    }

    @Override
    void initialize(InterfacciaOrario ttInterface, MainWindowController mainWindow, 
            ResourceBundle testi, CheckData checkData) {
        // The superclass is set up first, since later steps in this panel use the inherited state.
        super.initialize(ttInterface, mainWindow, testi, checkData);
        
        // The code type comes from the CheckData passed in here. updateTypeName can change it
        // later.
        resultTM = new RunningTimeCheckResultsTableModel(ttInterface, testi, checkData.getTipoCodice());
        jTableRTCheckResults.setModel(resultTM);
        // Only columns whose declared class is Float or Double get the decimal renderer. The other
        // columns keep the table's default renderers.
        for (int i=0; i < resultTM.getColumnCount(); i++) {
            if (resultTM.getColumnClass(i)==Float.class || resultTM.getColumnClass(i)==Double.class) {
                jTableRTCheckResults.getColumnModel().getColumn(i).setCellRenderer(new DecimalFormatRenderer());
            }
        }
        // Sorting changes the view order only. Handlers that read rows must therefore map view
        // indexes back with convertRowIndexToModel.
        TableRowSorter<RunningTimeCheckResultsTableModel> sorter = new TableRowSorter<>(resultTM);   
        jTableRTCheckResults.setRowSorter(sorter);

        // With cell selection, getSelectedRows still reports every row that holds a selected cell.
        // The copy and exclude handlers rely on this.
        jTableRTCheckResults.setCellSelectionEnabled(true);

        jLabelRunningTimeThreshold.setText(testi.getString("RunningTimeCheckerPanel.runningTimeThreshold"));
        jButtonCopyEdges.setText(testi.getString("TreeParserPanel.copiaArchiSuClipboard"));
        jButtonRunChecks.setText(testi.getString("CheckDataPanel.runChecks"));
        jButtonEscludiStazioniSelezionate.setText(testi.getString("TreeParserPanel.escludiCoppiaDiStazioniSelezionate"));
        jButtonEscludiTreniSelezionati.setText(testi.getString("TreeParserPanel.escludiTreniSelezionati"));

        ((TitledBorder)jPanelResults.getBorder()).setTitle(testi.getString("TimetableChecker.resultsTab"));
        
        // The default of 3600*12 = 43200 seconds matches the spinner's initial value. The (int)
        // cast unboxes the stored Object, so the stored value must be an Integer; onClose stores
        // the spinner's own Integer value.
        Map<String, Object> scenarioSettings = mainWindow.getScenarioData("RunningTimeCheckerPanel");
        jSpinnerRunningTimeThreshold.setValue((int)scenarioSettings.getOrDefault("runningTimeThreshold", 3600*12));
        // Called explicitly because setValue may leave the value unchanged (for example when it is
        // still 43200), and then no change event fires to refresh the label.
        updateTimePreview();

        // Fires on every selection change, including intermediate ones during a drag. An empty
        // selection sends an empty set.
        jTableRTCheckResults.getSelectionModel()
            .addListSelectionListener((ListSelectionEvent e) -> {
                mainWindow.trenoMain.fireEvent(TrenoScheduleListener.class, getSelectedTrains());
            });
    }
    
    private void updateTimePreview() {
        // Wraps the spinner's seconds, formatted as time of day, in parentheses. For example,
        // 43200 is shown as the placeholder text "(12:00:00)" set in initComponents.
        jLabelTimePreview.setText(MessageFormat.format("({0})", TIME_FORMAT.formatSecondOfDay((int)jSpinnerRunningTimeThreshold.getValue())));
    }
    

    /**
     * Builds the widgets with placeholder English texts and a throwaway 4x4 table model.
     * initialize later replaces both with localized texts and the real model.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {
        jLabelRunningTimeThreshold = new JLabel();
        jSpinnerRunningTimeThreshold = new JSpinner();
        jLabelSeconds = new JLabel();
        jLabelTimePreview = new JLabel();
        jButtonRunChecks = new JButton();
        jPanelResults = new JPanel();
        jScrollPane1 = new JScrollPane();
        jTableRTCheckResults = new EditableTable();
        jButtonCopyEdges = new JButton();
        jButtonEscludiStazioniSelezionate = new JButton();
        jButtonEscludiTreniSelezionati = new JButton();

        jLabelRunningTimeThreshold.setText("max run time bet");

        // Starts at 43200 with a minimum of 0, no maximum and a step of 60, so the arrows move the
        // threshold one minute at a time.
        jSpinnerRunningTimeThreshold.setModel(new SpinnerNumberModel(43200, 0, null, 60));
        jSpinnerRunningTimeThreshold.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                jSpinnerRunningTimeThresholdStateChanged(evt);
            }
        });

        jLabelSeconds.setText("[s]");

        jLabelTimePreview.setText("(12:00:00)");

        jButtonRunChecks.setText("run checks");
        jButtonRunChecks.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonRunChecksActionPerformed(evt);
            }
        });

        jPanelResults.setBorder(BorderFactory.createTitledBorder("res"));

        jScrollPane1.setBorder(null);

        jTableRTCheckResults.setModel(new DefaultTableModel(
            new Object [][] {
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

        jButtonCopyEdges.setText("copy edges");
        jButtonCopyEdges.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCopyEdgesActionPerformed(evt);
            }
        });

        jButtonEscludiStazioniSelezionate.setText("exclude selected stations");
        jButtonEscludiStazioniSelezionate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonEscludiStazioniSelezionateActionPerformed(evt);
            }
        });

        jButtonEscludiTreniSelezionati.setText("exclude selected trains");
        jButtonEscludiTreniSelezionati.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonEscludiTreniSelezionatiActionPerformed(evt);
            }
        });

        // The results panel stacks the scrolling table above a row of three buttons. A stretchable
        // gap pushes the two exclude buttons to the right.
        GroupLayout jPanelResultsLayout = new GroupLayout(jPanelResults);
        jPanelResults.setLayout(jPanelResultsLayout);
        jPanelResultsLayout.setHorizontalGroup(
            jPanelResultsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1)
            .addGroup(jPanelResultsLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jButtonCopyEdges)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 66, Short.MAX_VALUE)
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
                    .addComponent(jButtonCopyEdges)
                    .addComponent(jButtonEscludiStazioniSelezionate)
                    .addComponent(jButtonEscludiTreniSelezionati))
                .addContainerGap())
        );

        // The top row holds the run button, then a flexible gap, then the threshold label,
        // spinner, unit label and preview. The results panel fills the rest of the space.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonRunChecks)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jLabelRunningTimeThreshold)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jSpinnerRunningTimeThreshold, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabelSeconds)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jLabelTimePreview))
                    .addComponent(jPanelResults, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelRunningTimeThreshold)
                    .addComponent(jSpinnerRunningTimeThreshold, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelSeconds)
                    .addComponent(jLabelTimePreview)
                    .addComponent(jButtonRunChecks))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelResults, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
    }

    final void jSpinnerRunningTimeThresholdStateChanged(ChangeEvent evt) {
        updateTimePreview();
    }

    final void jButtonRunChecksActionPerformed(ActionEvent evt) {
        // Runs on the inherited ttChecker. The same object receives the exclusions and supplies
        // the code type for edge descriptions.
        runChecks(ttChecker);
    }

    final void jButtonCopyEdgesActionPerformed(ActionEvent evt) {
        // A TreeSet sorts the descriptions and drops duplicates, so an edge reported for several
        // trains is copied once.
        Set<String> archiSelezionati = new TreeSet<>();
        List<EdgeCheckResult> results = resultTM.getResults();
        int[] righeSelezionate = jTableRTCheckResults.getSelectedRows();
        // With no rows selected, every result in the model is copied, not an empty list.
        if (righeSelezionate.length<=0) {
            for (EdgeCheckResult res : results) {
                List<DatiPercorsoLocalita> p = io.getTrainData().getTrainPath(res.getIdTreno());
                // getDaPassaggio is a 1-based stop number, so subtracting 1 gives that stop's list
                // index. Its arc is the edge whose name runChecks tested as edgeNameA.
                archiSelezionati.add(io.getNetworkData().getEdges().get(p.get(res.getDaPassaggio()-1).datiPercorsoArco.idArco).getDescrizione(ttChecker.getTipoCodice()));
            }
        } else {
            for (int i=0; i<righeSelezionate.length; i++) {
                // Selected view rows are converted to model indexes, so sorting does not change
                // which result is read.
                EdgeCheckResult res = resultTM.getResults().get(jTableRTCheckResults.convertRowIndexToModel(righeSelezionate[i]));
                List<DatiPercorsoLocalita> p = io.getTrainData().getTrainPath(res.getIdTreno());
                archiSelezionati.add(io.getNetworkData().getEdges().get(p.get(res.getDaPassaggio()-1).datiPercorsoArco.idArco).getDescrizione(ttChecker.getTipoCodice()));
            }
        }
        // Each description is followed by the platform line separator, so the text ends with one
        // as well.
        StringBuilder sb = new StringBuilder();
        for (String s : archiSelezionati) {
            sb.append(s);
            sb.append(System.lineSeparator());
        }
        StringSelection stringSelection = new StringSelection(sb.toString());
        Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
        // The selection is passed as its own clipboard owner. The system clipboard then holds one
        // description per line.
        clpbrd.setContents(stringSelection, stringSelection);
    }

    final void jButtonEscludiStazioniSelezionateActionPerformed(ActionEvent evt) {
        // Takes the text values in model columns 1 and 3 of each selected row. The LinkedHashSet
        // keeps the first-seen order and merges repeats.
        Set<String> stazioniDaEscludere = new LinkedHashSet<>();
        for (int index : jTableRTCheckResults.getSelectedRows()) {
            stazioniDaEscludere.add((String)resultTM.getValueAt(jTableRTCheckResults.convertRowIndexToModel(index), 1));
            stazioniDaEscludere.add((String)resultTM.getValueAt(jTableRTCheckResults.convertRowIndexToModel(index), 3));
        }
        // Called even when nothing is selected. Only a non-empty set triggers a new run, which
        // passes a null event.
        ttChecker.excludeStations(stazioniDaEscludere);
        if (!stazioniDaEscludere.isEmpty())
            jButtonRunChecksActionPerformed(null);
    }

    final void jButtonEscludiTreniSelezionatiActionPerformed(ActionEvent evt) {
        // Uses the same selection-to-train mapping that the selection listener sends out.
        Set<TrenoRiferimento> treniDaEscludere = getSelectedTrains();
        ttChecker.excludeTrains(treniDaEscludere);
        if (!treniDaEscludere.isEmpty())
            jButtonRunChecksActionPerformed(null);
    }

    private Set<TrenoRiferimento> getSelectedTrains() {
        // Several selected cells or rows can belong to one train. The set keeps each train once,
        // in selection order.
        Set<TrenoRiferimento> treniDaEscludere = new LinkedHashSet<>();
        for (int index : jTableRTCheckResults.getSelectedRows()) {
            treniDaEscludere.add(resultTM.getTrainAt(jTableRTCheckResults.convertRowIndexToModel(index)));
        }
        return treniDaEscludere;
    }

    @Override
    void runChecks(CheckData checkData) {
        // Stops without touching the table, title or dialog when controlloValori reports the check
        // data as not valid.
        if (!checkData.controlloValori())
            return;

        Set<String> daNonControllare = checkData.getExcludedEdges();
        Set<Integer> stations = checkData.getStations();
        Map<Integer, Set<TrenoRiferimento>> treniGiornata = checkData.getTreniGiornata();
        
        // Loads the full paths once for every train on any day. A train present on several days is
        // fetched only once because the trains are collected into a set.
        Map<TrenoRiferimento, List<DatiPercorsoLocalita>> percorsi = checkData.getTrainPaths(treniGiornata.values().stream()
                                        .flatMap(s -> s.stream()).collect(Collectors.toSet()));
        
        List<EdgeCheckResult> conflicts = new ArrayList<>();
        // Filters repeats by EdgeCheckResult equality, while conflicts keeps the order in which
        // results were first found.
        Set<EdgeCheckResult> added = new HashSet<>();
        
        // The threshold is read once per run, so changing the spinner during a run has no effect
        // on it.
        int threshold = (int)jSpinnerRunningTimeThreshold.getValue();
        
        ((TitledBorder)jPanelResults.getBorder()).setTitle(testi.getString("TimetableChecker.resultsTab"));
        // The days are visited in the map's own iteration order, and that order becomes the row
        // order of the results.
        for (Map.Entry<Integer, Set<TrenoRiferimento>>dayTrains : treniGiornata.entrySet()) {
            int sottoperiodo = dayTrains.getKey();
            for (TrenoRiferimento t : dayTrains.getValue()) {
                // Only stops inside the checked interval are visited. The previous stop, however,
                // is taken from the full path, so it can lie outside the interval.
                List<DatiPercorsoLocalita> percorsoInIntervallo = ttChecker.getPercorsoInIntervallo(t, sottoperiodo);
                for (DatiPercorsoLocalita dpl : percorsoInIntervallo) {
                    boolean s2ok = stations.contains(dpl.idLocalita);
                    // Stop numbers start at 1. For stop n, the full path holds the stop itself at
                    // index n-1 and the previous stop at index n-2, so the first stop has no
                    // stretch to test.
                    if (dpl.passaggio>1) {
                        DatiPercorsoLocalita dpl2 = percorsi.get(t).get(dpl.passaggio-2);
                        // Both ends must be in the checked stations and have times. A missing
                        // departure or arrival skips the stretch.
                        if ((stations.contains(dpl2.idLocalita) && s2ok) && (dpl2.oraPartenza!=null && dpl.oraArrivo!=null)) {
                            
                            // Times are in seconds. Example: a departure at 30000 and an arrival
                            // at 80000 give 50000, which is more than the default 43200, so the
                            // stretch goes on to the next tests.
                            if (dpl.oraArrivo-dpl2.oraPartenza>threshold) {                            
                                // Integer division by 86400 gives the day index. In the example,
                                // 80000/86400 = 0 and 30000/86400 = 0, so both times fall on the
                                // same day. An arrival at 90000 would give day 1 and the stretch
                                // would be skipped.
                                int g1 = dpl.oraArrivo/86400;
                                int g2 = dpl2.oraPartenza/86400;
                                String edgeNameA = io.getNetworkData().getEdges().get(dpl2.datiPercorsoArco.idArco).getDescrizione(ttChecker.getTipoCodice());
                                // The arrival stop may have no arc data, and then edgeNameB is
                                // null. The excluded-edge test is still made with that null.
                                String edgeNameB = dpl.datiPercorsoArco == null ? null : io.getNetworkData().getEdges().get(dpl.datiPercorsoArco.idArco).getDescrizione(ttChecker.getTipoCodice());
                                if (g1==g2 && 
                                        !daNonControllare.contains(edgeNameA) && !daNonControllare.contains(edgeNameB)
                                        ) {
                                    // The result is keyed by the departure stop's number, which is
                                    // why the copy handler can find edgeNameA's arc from
                                    // getDaPassaggio.
                                    EdgeCheckResult res = new EdgeCheckResult(t, dpl2.passaggio, sottoperiodo);

                                    if (!added.contains(res)) {
                                        conflicts.add(res);
                                        added.add(res);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Replaces the previous results in full. An empty list clears the table.
        resultTM.setResults(conflicts);
        ((TitledBorder)jPanelResults.getBorder()).setTitle(MessageFormat.format(testi.getString("TimetableChecker.conflictsFoundSummary"), conflicts.size()));
        // Runs after each completed check, including the reruns triggered by the exclude buttons,
        // and reports the number of results.
        Dialogs.showMessage(this,
                MessageFormat.format(testi.getString("TimetableChecker.operationCompleted"), conflicts.size()), Dialogs.INFORMATION_MESSAGE_TYPE);
        
    }

    @Override
    void onClose() {
        // Saves the spinner's current Integer under the same key that initialize reads, so the
        // next panel opened on this scenario starts from it.
        tb.getScenarioData("RunningTimeCheckerPanel").put("runningTimeThreshold", 
                jSpinnerRunningTimeThreshold.getValue());
    }

    // Variables declaration - do not modify
    private JButton jButtonCopyEdges;
    private JButton jButtonEscludiStazioniSelezionate;
    private JButton jButtonEscludiTreniSelezionati;
    private JButton jButtonRunChecks;
    private JLabel jLabelRunningTimeThreshold;
    private JLabel jLabelSeconds;
    private JLabel jLabelTimePreview;
    private JPanel jPanelResults;
    private JScrollPane jScrollPane1;
    private JSpinner jSpinnerRunningTimeThreshold;
    private JTable jTableRTCheckResults;
    // End of variables declaration

    @Override
    void updateTypeName(IDatiTipoCodice tc) {
        // Only the table model is updated. Descriptions copied from or checked in this panel still
        // use ttChecker's code type.
        resultTM.setTipoCodice(tc);
    }
}
