/*
 * Checks the average speed of every train on each edge of its path and lists the edges where that
 * speed falls outside a minimum–maximum range. The range comes from two spinners. Their values are
 * loaded from the scenario data in initialize and written back in onClose. runChecks walks each
 * day's trains over ttChecker's interval and fills the sortable results table. Selecting rows
 * fires a train event. The buttons copy the edge descriptions to the clipboard, or exclude the
 * selected station pairs or trains and then run the check again. initialize must run before any
 * handler, because it creates the table model they all use.
 */
package com.cymelia.timetableChecker;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.MainWindowController;
import com.cymelia.events.TrenoScheduleListener;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.stato.EditableTable;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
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

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.TableRowSorter;

public class EdgeSpeedCheckerPanel extends CheckerPanel {

    /**
     * Holds the results of the last run; it stays null until initialize runs, so every handler
     * depends on initialize having been called.
     */
    private EdgeSpeedCheckResultsTableModel resultTM;
    private JButton jButtonCopyEdges;
    private JButton jButtonEscludiStazioniSelezionate;
    private JButton jButtonEscludiTreniSelezionati;
    private JButton jButtonRunChecks;
    private JLabel jLabelKph1;
    private JLabel jLabelKph2;
    private JLabel jLabelMaximumSpeed;
    private JLabel jLabelMinimumSpeed;
    private JPanel jPanelResults;

    private JScrollPane jScrollPane1;
    private JSpinner jSpinnerMaximumSpeed;
    private JSpinner jSpinnerMinimumSpeed;
    private JTable jTableSpeedCheckResults;


    /**
     * Builds only the widgets; the model, the localized texts and the saved speeds are applied
     * later in initialize.
     */
    public EdgeSpeedCheckerPanel() {
        initComponents();
    }


  @Override
  void initialize(InterfacciaOrario timetableInterface, MainWindowController miocontroller, ResourceBundle testi, CheckData datiDialogo) {

    super.initialize(timetableInterface, miocontroller, testi,datiDialogo);

    // Replaces the placeholder model set in initComponents; descriptions are rendered with the
    // code type from the dialog data.
    resultTM = new EdgeSpeedCheckResultsTableModel(timetableInterface, testi, datiDialogo.getTipoCodice());
    jTableSpeedCheckResults.setModel(resultTM);

    // Any column whose declared class is Float or Double gets the decimal renderer; all other
    // columns keep the table's default rendering.
    for (int indiceColonna = 0; indiceColonna < resultTM.getColumnCount(); indiceColonna++) {
        if ((resultTM.getColumnClass(indiceColonna) == Float.class) || (resultTM.getColumnClass(indiceColonna) == Double.class)) {
            jTableSpeedCheckResults.getColumnModel().getColumn(indiceColonna).setCellRenderer(new DecimalFormatRenderer());
        }
    }

    // The sorter means view row indices differ from model indices, which is why every handler
    // converts them with convertRowIndexToModel.
    TableRowSorter<EdgeSpeedCheckResultsTableModel> sorter = new TableRowSorter<>(resultTM);
    jTableSpeedCheckResults.setRowSorter(sorter);
    jTableSpeedCheckResults.setCellSelectionEnabled(true);
    jLabelMinimumSpeed.setText(testi.getString("EdgeSpeedCheckerPanel.minimumSpeed"));
    jLabelMaximumSpeed.setText(testi.getString("EdgeSpeedCheckerPanel.maximumSpeed"));
    jButtonRunChecks.setText(testi.getString("CheckDataPanel.runChecks"));
    jButtonCopyEdges.setText(testi.getString("TreeParserPanel.copiaArchiSuClipboard"));
    jButtonEscludiStazioniSelezionate.setText(testi.getString("TreeParserPanel.escludiCoppiaDiStazioniSelezionate"));
    jButtonEscludiTreniSelezionati.setText(testi.getString("TreeParserPanel.escludiTreniSelezionati"));

    ((TitledBorder) jPanelResults.getBorder()).setTitle(testi.getString("TimetableChecker.resultsTab"));
    
    //carico la configurazione salvata
    Map<String, Object> scenarioData = miocontroller.getScenarioData("EdgeSpeedCheckerPanel");
    // Falls back to 0 and 300 kph, the same defaults as the spinner models, when nothing has been
    // saved yet; a stored value must be a Float or the cast fails.
    jSpinnerMinimumSpeed.setValue(((Float)scenarioData.getOrDefault("minSpeed",0.0f)).floatValue());
    jSpinnerMaximumSpeed.setValue(((Float)scenarioData.getOrDefault("maxSpeed",300.0f)).floatValue());

    //Ogni volta che la selezione nella tabella cambia, notifico i treni selezionati
    jTableSpeedCheckResults.getSelectionModel().addListSelectionListener((ListSelectionEvent e) -> {
        // Fires on every selection change, including while a drag selection is still in progress,
        // sending the deduplicated set of trains on the selected rows.
        miocontroller.trenoMain.fireEvent(TrenoScheduleListener.class, getSelectedTrains());
    });

}


    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
  private void initComponents() {

    jLabelMinimumSpeed = new javax.swing.JLabel();
    jSpinnerMinimumSpeed = new javax.swing.JSpinner();
    jLabelKph1 = new javax.swing.JLabel();
    jLabelMaximumSpeed = new javax.swing.JLabel();
    jSpinnerMaximumSpeed = new javax.swing.JSpinner();
    jLabelKph2 = new javax.swing.JLabel();
    jButtonRunChecks = new javax.swing.JButton();
    jPanelResults = new javax.swing.JPanel();
    jScrollPane1 = new javax.swing.JScrollPane();
    jTableSpeedCheckResults = new EditableTable();
    jButtonCopyEdges = new javax.swing.JButton();
    jButtonEscludiStazioniSelezionate = new javax.swing.JButton();
    jButtonEscludiTreniSelezionati = new javax.swing.JButton();

    jLabelMinimumSpeed.setText("min speed");

    // Speeds are Float values from 0 up with no upper bound and a step of 1; runChecks casts the
    // spinner values straight to Float.
    jSpinnerMinimumSpeed.setModel(new javax.swing.SpinnerNumberModel(Float.valueOf(0.0f), Float.valueOf(0.0f), null, Float.valueOf(1.0f)));

    jLabelKph1.setText("[kph]");

    jLabelMaximumSpeed.setText("max speed");

    jSpinnerMaximumSpeed.setModel(new javax.swing.SpinnerNumberModel(Float.valueOf(300.0f), Float.valueOf(0.0f), null, Float.valueOf(1.0f)));

    jLabelKph2.setText("[kph]");

    jButtonRunChecks.setText("run checks");
    jButtonRunChecks.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jButtonRunChecksActionPerformed(evt);
      }
    });

    jPanelResults.setBorder(javax.swing.BorderFactory.createTitledBorder("results"));

    // Placeholder four-by-four model, discarded when initialize installs the results model.
    jTableSpeedCheckResults.setModel(new javax.swing.table.DefaultTableModel(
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
    jScrollPane1.setViewportView(jTableSpeedCheckResults);

    jButtonCopyEdges.setText("copy edges");
    jButtonCopyEdges.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jButtonCopyEdgesActionPerformed(evt);
      }
    });

    jButtonEscludiStazioniSelezionate.setText("exclude selected stations");
    jButtonEscludiStazioniSelezionate.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jButtonEscludiStazioniSelezionateActionPerformed(evt);
      }
    });

    jButtonEscludiTreniSelezionati.setText("exclude selected trains");
    jButtonEscludiTreniSelezionati.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jButtonEscludiTreniSelezionatiActionPerformed(evt);
      }
    });

    javax.swing.GroupLayout jPanelResultsLayout = new javax.swing.GroupLayout(jPanelResults);
    jPanelResults.setLayout(jPanelResultsLayout);
    jPanelResultsLayout.setHorizontalGroup(
      jPanelResultsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(jPanelResultsLayout.createSequentialGroup()
        .addContainerGap()
        .addComponent(jButtonCopyEdges)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
        .addComponent(jButtonEscludiTreniSelezionati)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(jButtonEscludiStazioniSelezionate)
        .addContainerGap())
      .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 531, Short.MAX_VALUE)
    );
    jPanelResultsLayout.setVerticalGroup(
      jPanelResultsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(jPanelResultsLayout.createSequentialGroup()
        .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 340, Short.MAX_VALUE)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(jPanelResultsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
          .addComponent(jButtonCopyEdges)
          .addComponent(jButtonEscludiStazioniSelezionate)
          .addComponent(jButtonEscludiTreniSelezionati))
        .addContainerGap())
    );

    javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
    this.setLayout(layout);
    layout.setHorizontalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
        .addContainerGap()
        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addGroup(layout.createSequentialGroup()
            .addComponent(jButtonRunChecks)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 49, Short.MAX_VALUE)
            .addComponent(jLabelMinimumSpeed)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
            .addComponent(jSpinnerMinimumSpeed, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jLabelKph1)
            .addGap(18, 18, 18)
            .addComponent(jLabelMaximumSpeed)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
            .addComponent(jSpinnerMaximumSpeed, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jLabelKph2))
          .addComponent(jPanelResults, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        .addContainerGap())
    );
    layout.setVerticalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
        .addContainerGap()
        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
          .addComponent(jLabelMinimumSpeed)
          .addComponent(jSpinnerMinimumSpeed, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
          .addComponent(jLabelKph1)
          .addComponent(jLabelMaximumSpeed)
          .addComponent(jSpinnerMaximumSpeed, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
          .addComponent(jLabelKph2)
          .addComponent(jButtonRunChecks))
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
        .addComponent(jPanelResults, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        .addContainerGap())
    );
  }

    /**
     * Runs the check against ttChecker; the exclude handlers call this with a null event, which is
     * never read.
     */
    final void jButtonRunChecksActionPerformed(java.awt.event.ActionEvent evt) {
        runChecks(ttChecker);
    }

    /**
     * Copies the descriptions of the flagged edges to the system clipboard, one per line, taken
     * from the selected rows or from every row when nothing is selected.
     */
    final void jButtonCopyEdgesActionPerformed(java.awt.event.ActionEvent evt) {

        // TreeSet sorts the descriptions and merges duplicates, so an edge flagged for many trains
        // or days is copied only once.
        Set<String> listaArchi = new TreeSet<>();

        List<EdgeCheckResult> risultatiControllo = resultTM.getResults();

        // These indices are view indices and must be converted before indexing the results list.
        int[] righeSelezionate = jTableSpeedCheckResults.getSelectedRows();

        if (righeSelezionate.length <= 0) {

            //l'utente non ha selezionato nulla... copio tutta la tabella!
            for (EdgeCheckResult risultato : risultatiControllo) {

                // A result stores the 1-based passage of the edge's start point, so index passage
                // − 1 in the train's path is that point; its datiPercorsoArco identifies the edge
                // that was checked.
                List<DatiPercorsoLocalita> percorso = io.getTimetable().getPath(risultato.getIdTreno());

                listaArchi.add(
                        io.getNetwork().getEdges().get(percorso.get(risultato.getDaPassaggio() - 1).datiPercorsoArco.idArco).getDescrizione(ttChecker.getTipoCodice()));

            }

        } else {

            for (int i = 0; i < righeSelezionate.length; i++) {

                //ottiene il risultato dalla riga che sta esaminando
                final EdgeCheckResult risultato = resultTM.getResults().get(jTableSpeedCheckResults.convertRowIndexToModel(righeSelezionate[i]));
                // For example, a selected row whose result has passage 3 reads path element 2 and
                // copies the description of that element's edge.
                List<DatiPercorsoLocalita> percorso = io.getTimetable().getPath(risultato.getIdTreno());

                listaArchi.add(
                        io.getNetwork().getEdges().get(percorso.get(risultato.getDaPassaggio() - 1).datiPercorsoArco.idArco).getDescrizione(ttChecker.getTipoCodice()));
            }

        }

        StringBuilder arciDaCopiare = new StringBuilder();

        for (String codiceTratta : listaArchi) {

            if (false) {
                arciDaCopiare.append(System.lineSeparator());
            }

            // Every description, including the last one, is followed by the platform line
            // separator.
            arciDaCopiare.append(codiceTratta);

            int i = 0;

            arciDaCopiare.append(System.lineSeparator());
        }

        StringSelection selezione = new StringSelection(arciDaCopiare.toString());
        // The selection object is also passed as the clipboard owner.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selezione, selezione);


    }

    /**
     * Adds both stations of each selected row to ttChecker's exclusions, then runs the check again
     * if at least one station was collected.
     */
    final void jButtonEscludiStazioniSelezionateActionPerformed(java.awt.event.ActionEvent evt) {

        // A LinkedHashSet keeps the order of first appearance and drops a station shared by
        // several selected rows.
        Set<String> list = new LinkedHashSet();
        for (int riga : jTableSpeedCheckResults.getSelectedRows()) {
            // Model columns 1 and 3 are read as Strings and hold the two ends of the row's edge;
            // the row is converted from view to model order first.
            list.add((String) resultTM.getValueAt(jTableSpeedCheckResults.convertRowIndexToModel(riga), 1));
            list.add((String) resultTM.getValueAt(jTableSpeedCheckResults.convertRowIndexToModel(riga), 3));
        }
        // Called even when the set is empty; only the re-run is skipped in that case.
        ttChecker.excludeStations(list);
        //qui omette il controllo se l'utente non ha selezionato nulla
        if (!list.isEmpty()) {
            //abbiamo aggiunto almeno una stazione, quindi il controllo parte immediatamente
            //(compreso l'avviso a schermo che conferma l'operazione)
            jButtonRunChecksActionPerformed(null);
        }
    }

    /**
     * Same pattern as the station exclusion: the selected trains are excluded, and the check and
     * its dialog run again only if any train was selected.
     */
    final void jButtonEscludiTreniSelezionatiActionPerformed(java.awt.event.ActionEvent evt) {
        Set<TrenoRiferimento> set = getSelectedTrains();
        ttChecker.excludeTrains(set);
        //qui omette il controllo se l'utente non ha selezionato nulla
        if (!set.isEmpty()) {
            //abbiamo aggiunto almeno un treno, quindi il controllo parte immediatamente
            //(compreso l'avviso a schermo che conferma l'operazione)
            jButtonRunChecksActionPerformed(null);
        }
    }


    /**
     * Collects the trains of the selected rows in selection order, merging rows that belong to the
     * same train; returns an empty set when nothing is selected.
     */
    private Set<TrenoRiferimento> getSelectedTrains() {
        Set<TrenoRiferimento> set = new LinkedHashSet();
        for (int riga : jTableSpeedCheckResults.getSelectedRows()) {
            set.add(resultTM.getTrainAt(jTableSpeedCheckResults.convertRowIndexToModel(riga)));
        }
        return set;
    }


    /**
     * Returns early when controlloValori fails, leaving the previous results in place. Otherwise
     * it rebuilds the whole result list from scratch and ends by showing an information dialog
     * with the count.
     */
    @Override
    void runChecks(CheckData ctData) {

        if (!ctData.controlloValori()) {
            return;
        }

        // conflicts keeps the order in which results are found, for the table; insertedConflicts
        // only answers membership tests.
        List<EdgeCheckResult> conflicts = new ArrayList<>();

        Set<EdgeCheckResult> insertedConflicts = new HashSet<>();

        float minSpeed = ((Float) jSpinnerMinimumSpeed.getValue());
        float maxSpeed = ((Float) jSpinnerMaximumSpeed.getValue());
        Set<String> excludedEdges = ctData.getExcludedEdges();
        Set<Integer> datiReteStazioni = ctData.getStations();

        Map<Integer, Set<TrenoRiferimento>> treniGiornata = ctData.getTreniGiornata();
        // Loads the full path of every train running on any day, once, so that a point's
        // predecessor can be found even if it lies outside the checked interval.
        Map<TrenoRiferimento, List<DatiPercorsoLocalita>> cache = ctData.getTrainPaths(treniGiornata.values().stream().flatMap(s -> s.stream()).collect(Collectors.toSet()));

        ((TitledBorder) jPanelResults.getBorder()).setTitle(testi.getString("TimetableChecker.resultsTab"));

        //controlla tratta per tratta il percorso di ciascun treno che viaggia proprio in quel giorno
        treniGiornata.forEach((indiceGiorno, listaTreni) -> {

            listaTreni.forEach(trenoCorrente -> {

                // Only the points inside ttChecker's interval for that day are checked; each is
                // treated as the end of an edge whose start is the previous point on the path.
                for (DatiPercorsoLocalita infoTrattaDopo : ttChecker.getPercorsoInIntervallo(trenoCorrente, indiceGiorno)) {

                    // Passages are 1-based, so passage 1 has no predecessor; for passage p, the
                    // predecessor sits at list index p − 2 of the full path.
                    if (infoTrattaDopo.passaggio > 1) {

                        DatiPercorsoLocalita infoTrattaPrima = cache.get(trenoCorrente).get(infoTrattaDopo.passaggio - 2);
                        //determina se entrambe le stazioni della tratta sono tra quelle da controllare
                        boolean staz1Presente = datiReteStazioni.contains(infoTrattaPrima.idLocalita);
                        boolean staz2Presente = datiReteStazioni.contains(infoTrattaDopo.idLocalita);

                        // An edge is checked only when both of its ends are among the stations
                        // selected in the check data.
                        if (staz1Presente && staz2Presente) {

                            // A missing departure at the start or a missing arrival at the end
                            // leaves no travel time, so the edge is skipped rather than flagged.
                            if ((infoTrattaPrima.oraPartenza != null) && (infoTrattaDopo.oraArrivo != null)) {

                                // Times are divided by 86400 seconds to get a day index. For
                                // example, a departure at 86000 and an arrival at 86500 give days
                                // 0 and 1, so an edge that crosses midnight is not checked.
                                int giornoPartenza = infoTrattaDopo.oraArrivo / (24 * 60 * 60);
                                int giornoArrivo = infoTrattaPrima.oraPartenza / (24 * 60 * 60);

                                String descTratta1 = io.getNetwork().getEdges().get(infoTrattaPrima.datiPercorsoArco.idArco).getDescrizione(ttChecker.getTipoCodice());

                                // Null when the end point has no edge of its own, for example at
                                // the last point of the path.
                                String descTratta2 = (infoTrattaDopo.datiPercorsoArco == null) ? null
                                        : io.getNetwork().getEdges().get(infoTrattaDopo.datiPercorsoArco.idArco).getDescrizione(ttChecker.getTipoCodice());

                                //se la tratta non è stata esclusa dall'utente
                                //(ovvero se entrambe le tratte non sono state escluse... e entrambe rientrano nel giorno opportuno)
                                if ((giornoPartenza == giornoArrivo) && !(excludedEdges.contains(descTratta1)) && !(excludedEdges.contains(descTratta2))) {

                                    float arcLength = io.getNetwork().getEdges().get(infoTrattaPrima.datiPercorsoArco.idArco).lunghezza;
                                    // 3.6 converts metres per second to km/h. For example, a 10000
                                    // length covered between times 3600 and 4200 gives 3.6 × 10000
                                    // / 600 = 60 kph. A zero travel time with a positive length
                                    // gives Infinity, which counts as above the maximum.
                                    float speed = (3.6f * arcLength) / ((float) infoTrattaDopo.oraArrivo - infoTrattaPrima.oraPartenza);

                                    // Speeds inside the closed range [min, max] are not reported.
                                    // A NaN speed fails both comparisons and is skipped as well.
                                    if (!((speed < minSpeed) || (speed > maxSpeed))) {
                                        continue;
                                    }
                                    // A result is identified by train, start passage and day
                                    // index; the set check keeps the same result from being listed
                                    // twice, as judged by EdgeCheckResult equality.
                                    EdgeCheckResult conflictTemp = new EdgeCheckResult(trenoCorrente, infoTrattaPrima.passaggio, indiceGiorno);
                                    if (!(insertedConflicts.contains(conflictTemp))) {

                                        conflicts.add(conflictTemp);

                                        //memorizza il conflitto per non aggiungerlo di nuovo alla lista
                                        insertedConflicts.add(conflictTemp);
                                    }

                                }

                            }

                        }

                    }

                }

            });

        });

        // Replaces the table contents; the title and dialog then report the number of results
        // found.
        resultTM.setResults(conflicts);
        //aggiorna anche l'etichetta contenente il messaggio di riepilogo
        ((TitledBorder) jPanelResults.getBorder()).setTitle(MessageFormat.format(testi.getString("TimetableChecker.conflictsFoundSummary"), conflicts.size()));

        Dialogs.showMessage(this, MessageFormat.format(testi.getString("TimetableChecker.operationCompleted"), conflicts.size()), Dialogs.INFORMATION_MESSAGE_TYPE);

    }

    /**
     * Passes a new code type to the table model so it can use it for the descriptions it shows.
     */
    @Override
    void updateTypeName(IDatiTipoCodice idtc) {
        resultTM.setTipoCodice(idtc);
    }

    /**
     * Stores the current spinner values under the minSpeed and maxSpeed keys that initialize
     * reads, in the map returned for this panel's key.
     */
    @Override
    void onClose() {
        Map<String, Object> scenarioData = tb.getScenarioData("EdgeSpeedCheckerPanel");
        scenarioData.put("minSpeed", jSpinnerMinimumSpeed.getValue());
        scenarioData.put("maxSpeed", jSpinnerMaximumSpeed.getValue());
    }

}
