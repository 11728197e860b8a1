package com.cymelia.micro.distribuzioni;

import com.cymelia.database.DateUtils2;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.TrainBundlesListener;
import com.cymelia.editor.TrainsListener;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DistributionConverter;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.combo.AreaComboBoxModel;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.ot.AreaSimulazione;
import com.cymelia.ritardisecondari.LettoreRitardiSecondari;
import com.cymelia.ritardisecondari.RitardoSecondario;
import com.cymelia.ritardisecondari.TipoCausaRitardo;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.TipoPassaggio;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

public class Distribuzioni extends BaseFrame
    implements TrainBundlesListener, TrainsListener, AscoltatoreDati, DocumentHandle {
  private TrenoBase trenoBase;
  private DBConnector con;
  private InterfacciaOrario interfacciaOrario;
  private ResourceBundle testi;
  private AreaComboBoxModel areaSimulazioneModel;
  private int giornoInizioCircolato, giornoFineCircolato;
  private DistributionsManagerTableModel managerTM;
  private Map<Integer, AssignDistributionsTableModel> assignmentTMMapDwellTime;
  private JTabbedPane jTabbedPaneDistributionsTrenissimo;
  private JComboBox<String> jComboBoxDistributionsDwellTime, jComboBoxDistributionsConnectionDelay;
  private JComboBox<String> jComboBoxDistributionsInitialDelay, jComboBoxDistributionsDepartureInaccuracy;
  private JTable jTableDistributionsManager;

  private boolean editing = false;
  private Date dateFrom = null, dateTo = null;
  private Integer headCut = null, tailCut = null;
  private List<Boolean> weekdays = null;
  private Integer delayThrTop = null, delayThrBottom = null;
  private File saveFileTreno = null;
  private Set<Distribution> cuttingDistributions = new HashSet<>();

  void esportaDistribuzioniTreno(int rows[]) {
    JFileChooser jfc = new JFileChooser();
    jfc.setAcceptAllFileFilterUsed(false);
    jfc.setDialogType(JFileChooser.SAVE_DIALOG);
    jfc.setMultiSelectionEnabled(false);
    jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
    jfc.setFileFilter(new SimpleFileFilter("trenodistr"));
    // The last used directory is kept in the shared default data and reused only if it still
    // exists on disk.
    if (trenoBase.getDefaultData("TrenissimoSimSetup").containsKey("Directory")) {
      File dir = (File) trenoBase.getDefaultData("TrenissimoSimSetup").get("Directory");
      if (dir.exists()) {
        jfc.setCurrentDirectory(dir);
      }
    }
    int r = jfc.showSaveDialog(this);
    // 0 is the chooser's approve option; cancel or error leaves the method without writing.
    if (r == 0) {
      saveFileTreno = jfc.getSelectedFile();
      // The extension is added when missing so the overwrite check below tests the name that will
      // really be written.
      if (!saveFileTreno.getAbsolutePath().endsWith(".trenodistr")) {
        saveFileTreno = new File(saveFileTreno.getAbsolutePath() + ".trenodistr");
      }

      if (saveFileTreno.exists()) {
        if (Dialogs.askYesNo(this, testi.getString("ManagerDistribuzioni.ConfermaSovrascritturaFile"),
            testi.getString("ManagerDistribuzioni.Conferma"), 7) != 11) {
          return;
        }
      }
      // The stored directory is the parent of the file as chosen, before the extension was added;
      // both have the same parent.
      trenoBase.getDefaultData("TrenissimoSimSetup").put("Directory", jfc.getSelectedFile().getParentFile());

      try (BufferedWriter bw = new BufferedWriter(new FileWriter(saveFileTreno))) {
        // Rows are view indexes and are converted to model indexes because the table may be sorted
        // or filtered.
        for (int i : rows) {
          Distribution distribution = managerTM.getIthDistribution(jTableDistributionsManager.convertRowIndexToModel(i));
          bw.write("distr;");
          if (distribution.isParametric()) {
            bw.write("parametric");
            bw.newLine();
            bw.write("name;" + distribution.getName());
            bw.newLine();
            bw.write("dtype;" + distribution.type);
            bw.newLine();
            // Parameters are saved as "mvt" or "abc" so that p1 to p3 can be read back in the
            // right form.
            bw.write("ptype;" + (distribution.mvtParams ? "mvt" : "abc"));
            bw.newLine();
            bw.write("p1;" + distribution.p1);
            bw.newLine();
            bw.write("p2;" + distribution.p2);
            bw.newLine();
            bw.write("p3;" + distribution.p3);
            bw.newLine();
            // Optional cut and tail values are written only when set, and startCutToTail only when
            // true, so a reader must treat a missing key as unset or false.
            if (distribution.startCut != null) {
              bw.write("startCut;" + distribution.startCut);
              bw.newLine();
            }
            if (distribution.endCut != null) {
              bw.write("endCut;" + distribution.endCut);
              bw.newLine();
            }
            if (distribution.tailStart != null) {
              bw.write("tailStart;" + distribution.tailStart);
              bw.newLine();
            }
            if (distribution.tailStartPct != null) {
              bw.write("tailStartPct;" + distribution.tailStartPct);
              bw.newLine();
            }
            if (distribution.tailEnd != null) {
              bw.write("tailEnd;" + distribution.tailEnd);
              bw.newLine();
            }
            if (distribution.startCutToTail) {
              bw.write("startCutToTail;" + distribution.startCutToTail);
              bw.newLine();
            }
          } else {
            bw.write("custom");
            bw.newLine();
            bw.write("name;" + distribution.getName());
            bw.newLine();
            if (distribution.getNumberOfMeasurements() != null) {
              bw.write("nMeasurements;" + distribution.getNumberOfMeasurements());
              bw.newLine();
            }
            // A custom distribution is stored as one "entry" line per histogram bin, key then
            // value.
            for (Map.Entry<?, ?> entry : distribution.histogram.entrySet()) {
              bw.write("entry;" + entry.getKey() + ";" + entry.getValue());
              bw.newLine();
            }
          }
        }
      } catch (Exception e) {
        Dialogs.showMessageWithType(this, testi.getString("ExportDistribuzioni.erroreExportTreno"), "", 2);
        return;
      }
      Dialogs.showMessageWithType(this, testi.getString("ExportDistribuzioni.confermaExportTreno"), "", 3);
    }
  }

  private void clearAssignments(boolean dwellTimeSelected) {
    if (Dialogs.askChoice(this, testi.getString("ManagerDistribuzioni.ConfermaClear"),
        testi.getString("ManagerDistribuzioni.Conferma"), 7, 5) == 11) {
      // Index 0 holds the dwell-time assignments and index 1 the other kind.
      assignmentTMMapDwellTime.get(dwellTimeSelected ? 0 : 1).clear(true);
    }
  }

  private Distribution getSelectedDistribution() {
    JComboBox<String> combo = null;
    // Tab order fixes which combo belongs to which tab; any other tab gives null.
    switch (jTabbedPaneDistributionsTrenissimo.getSelectedIndex()) {
    case 0:
      combo = jComboBoxDistributionsInitialDelay;
      break;
    case 1:
      combo = jComboBoxDistributionsDwellTime;
      break;
    case 2:
      combo = jComboBoxDistributionsDepartureInaccuracy;
      break;
    case 3:
      combo = jComboBoxDistributionsConnectionDelay;
      break;
    }
    if (combo != null) {
      if (combo.getSelectedIndex() == -1) {
        return null;
      }
      Integer id = managerTM.getDistributionPositionByName(((String) combo.getSelectedItem()));
      // A name not found in the manager is taken to be the automatic distribution.
      if (id == null) {
        return Distribution.getAutoDistribution();
      }
      return managerTM.getIthDistribution(id);
    } else {
      return null;
    }
  }

  public void updateDistributionView(Distribution distribution) {
    if (distribution == null) {
      return;
    }
    // In edit mode the given distribution replaces the selected row and edit mode ends; otherwise
    // it is added as a new row.
    if (editing) {
      managerTM.changeDistribution(jTableDistributionsManager.convertRowIndexToModel(jTableDistributionsManager.getSelectedRow()),
          distribution);
      editing = false;
    } else {
      managerTM.addDistribution(distribution, false);
    }
    redefineDistributionsComboBox();
    updateManagerHistogram();
  }

  public void updateDistributionView() {
    if (editing) {
      // Every cutting distribution is written to the same selected row, so with more than one only
      // the last remains there.
      for (Distribution distribution : cuttingDistributions) {
        managerTM.changeDistribution(jTableDistributionsManager.convertRowIndexToModel(jTableDistributionsManager.getSelectedRow()),
            distribution);
      }
    }
    updateManagerHistogram();
  }

  private Set<Integer> giornate(boolean[] weekdayTest) {
    try {
      // Day numbers are counted from the scenario start date, so dateFrom before that start gives
      // negative days; any failure here, such as a null date, makes the method return null, which
      // callers treat as "no data".
      giornoInizioCircolato = DateUtils2.daysBetween(trenoBase.scenario.dataInizio, dateFrom);
      giornoFineCircolato = DateUtils2.daysBetween(trenoBase.scenario.dataInizio, dateTo);
      int offset = DateUtils2.weekdayAfter(trenoBase.scenario.dataInizio, 0);
      Set<Integer> giornate = new HashSet<>();
      try {
        for (int i = giornoInizioCircolato; i <= giornoFineCircolato; i++) {
          // The array index wraps with % 7 so any day count maps to one of the seven weekday
          // flags; an out-of-range index (negative i) ends the loop early and keeps only the days
          // collected so far.
          if (weekdayTest[(i + offset) % 7]) {
            giornate.add(i);
          }
        }
      } catch (ArrayIndexOutOfBoundsException ignored) {
      }
      return giornate;
    } catch (Exception e) {
      return null;
    }
  }

  private RealDistributionHistogram getDistribuzioneDwellTimeAuto(Assignment assignment) {
    return getDistribuzioneRitardo(assignment, false);
  }

  private RealDistributionHistogram getDistribuzioneInitialDelayAuto(Assignment assignment) {
    return getDistribuzioneRitardo(assignment, true);
  }

  private RealDistributionHistogram getDistribuzioneConnectionDelayAuto(Assignment assignment) {

    List<ColumnDescriptor> columnDescriptorList = ColumnDescriptor.getListDescrittoriPeakOffPeak(testi);
    if (assignment.trainBundleId == null) {
      return new RealDistributionHistogram();
    }
    int delayID = assignment.trainBundleId;
    int column = -1;
    for (ColumnDescriptor columnDescriptor : columnDescriptorList) {
      if (columnDescriptor.equals(assignment.columnDescriptor)) {
        column = columnDescriptor.getValue();
      }
    }
    if (delayID < 1 || column < 0) {
      return new RealDistributionHistogram();
    }

    int minEstremo = Integer.MIN_VALUE;
    if (headCut != null) {
      minEstremo = headCut;
    }

    int maxEstremo = Integer.MAX_VALUE;
    if (tailCut != null) {
      maxEstremo = tailCut;
    }

    Set<Integer> localitaSet = getLocalitaSet();

    if (localitaSet.isEmpty()) {
      return new RealDistributionHistogram();
    }

    boolean[] weekdayTest = new boolean[7];
    for (int j = 0; j < 7; j++) {

      if (weekdays == null) {
        weekdayTest[j] = true;
      } else {
        weekdayTest[j] = weekdays.get(j);
      }
    }

    Set<Integer> giornate = giornate(weekdayTest);

    if (giornate == null) {
      return new RealDistributionHistogram();
    }

    if (giornate.isEmpty()) {
      return new RealDistributionHistogram();
    }

    int delayUpperThreshold = delayThrTop == null ? Integer.MAX_VALUE : delayThrTop;
    int delayLowerThreshold = delayThrBottom == null ? Integer.MIN_VALUE : delayThrBottom;

    Set<TrenoRiferimento> filtered = new HashSet<>();
    // Only trains whose tree node carries the assignment's delay group are kept; nodes without a
    // group are skipped rather than matched.
    for (Map.Entry<TrainBundlesTreeMutableTreeNode, TrenoRiferimento> entry : getMapTreniInversa().entrySet()) { // controllo delayID
      if (entry.getKey().getDelayGroupID() != null && entry.getKey().getDelayGroupID() == delayID) {

        TrenoRiferimento tr = entry.getValue();

        // Only trains that depart with a connection are counted here, and the area filter uses the
        // first stop of the route, where the train starts.
        if (isTrenoWithConnectionAtDeparture(tr)) { // il treno è in partenza rispetto a una corrispondenza

          int idLocPartenza = interfacciaOrario.getDatiTreni().getPercorso(tr).get(0).idLocalita;

          AreaSimulazione areaSimulazioneSelezionata = areaSimulazioneModel.getSelectedArea();

          // With no area selected every matching train is kept.
          if (areaSimulazioneSelezionata == null) { // all
            filtered.add(tr);
          } else if (areaSimulazioneSelezionata.localitaComprese.contains(idLocPartenza)) { // Localita' compresa in AreaSimu
            filtered.add(tr);
          }
        }
      }
    }

    Map<Integer, Integer> peakDistribution = new HashMap<>();
    Map<Integer, Integer> nonPeakDistribution = new HashMap<>();

    LettoreRitardiSecondari lettoreRitardiSecondari = new LettoreRitardiSecondari(interfacciaOrario, trenoBase);

    Map<TrenoRiferimento, Map<Integer, Set<RitardoSecondario>>> ritardiSecondari = lettoreRitardiSecondari
        .getRitardiSecondari(filtered, giornate);

    Map<Integer, Map<Integer, Integer>> datiCircolato = con.leggiDatiCircolatoPartenze(filtered, giornate, delayLowerThreshold,
        delayUpperThreshold);

    for (Integer idTreno : datiCircolato.keySet()) {

      TrenoRiferimento tr = interfacciaOrario.getTrain(idTreno);

      if (tr == null) {
        continue;
      }
      if (!isTrenoWithConnectionAtDeparture(tr)) { // no corrispondenze in partenza
        continue;
      }

      Map<Integer, Integer> elementiTrenoEnsemble = datiCircolato.get(idTreno);

      for (Integer giorno : elementiTrenoEnsemble.keySet()) {

        int ritardo = elementiTrenoEnsemble.get(giorno);

        // If several connection-caused secondary delays exist for the same day, the last one in
        // the set wins; the set order is not fixed, so the value is not guaranteed to be the
        // largest.
        int ritardoSecondario = 0;
        if (ritardiSecondari.containsKey(tr)) {

          if (ritardiSecondari.get(tr).containsKey(giorno)) {

            for (RitardoSecondario rs1 : ritardiSecondari.get(tr).get(giorno)) {
              if (rs1.getCausaRitardo() == TipoCausaRitardo.RITARDO_CORRISPONDENTE) {
                ritardoSecondario = rs1.getRitardoSecondario();
              }
            }
          }
        }
        // The connection share is removed before the cut test, so the histogram holds the delay
        // the train would have without that connection; for example 9 minus a secondary delay of 4
        // is counted as 5.
        ritardo -= ritardoSecondario;
        // Both bounds are exclusive: with headCut 0 and tailCut 10, only values 1 to 9 are
        // counted.
        if (ritardo <= minEstremo || ritardo >= maxEstremo) {
          continue;
        }

        List<DatiPercorsoLocalita> percorsoTreno = interfacciaOrario.getDatiTreni().getPercorso(tr);

        DatiPercorsoLocalita primaLocalita = percorsoTreno.get(0);
        Map<Integer, Integer> map;
        // Peak or off-peak is decided once per run from the train category, the first arc and the
        // departure time at the first stop.
        if (interfacciaOrario.getFascePeak().isPeak(interfacciaOrario.getDatiTreni().getCategoriaTreno(tr),
            primaLocalita.datiPercorsoArco.idArco, primaLocalita.oraPartenza)) {
          map = peakDistribution;
        } else {
          map = nonPeakDistribution;
        }

        if (!map.containsKey(ritardo)) {
          map.put(ritardo, 1);
        } else {
          map.put(ritardo, map.get(ritardo) + 1);
        }
      }
    }

    // The same data set feeds both the percentages and the count, so the two always describe the
    // same peak or off-peak group.
    HashMap<Integer, Double> percentuali = assignment.peak ? occorrenzeAPercentuali(peakDistribution)
        : occorrenzeAPercentuali(nonPeakDistribution);

    int nOccorrenze = assignment.peak ? RealDistributionHistogram.getNOccorrenze(peakDistribution)
        : RealDistributionHistogram.getNOccorrenze(nonPeakDistribution);

    // The returned histogram is converted with the same argument 7 as in getDistribuzioneRitardo,
    // so both automatic distributions share one shape.
    return new RealDistributionHistogram(DistributionConverter.convert(percentuali, 7), nOccorrenze);
  }

  private boolean isTrenoWithConnectionAtDeparture(TrenoRiferimento tr) {

    List<DatiTrenoCorrispondente> corrispondenze = interfacciaOrario.getCorrispondenze().getCorrispondenzeTreno(tr);
    if (corrispondenze == null || corrispondenze.isEmpty()) {
      return false;
    }

    for (DatiTrenoCorrispondente corrispondenza : corrispondenze) {

      // Controllare se connessione con treno in partenza
      for (TrenoPassaggioCorrispondenza trenoPassaggioCorrispondenza : corrispondenza.idTreniInPartenza) {
        if (trenoPassaggioCorrispondenza.getIDTreno().equals(tr)) {
          // Only a passage of type 1 on the train's own departing-connection entry qualifies; any
          // other passage value does not mark the train as departing with a connection.
          if (trenoPassaggioCorrispondenza.getPassaggio() == 1) {
            return true;
          }
        }
      }
    }
    return false;
  }

  private RealDistributionHistogram getDistribuzioneRitardo(Assignment assignment, boolean initialDelay) {
    // Initial delay uses the peak/off-peak columns, dwell time the station load factor columns;
    // the assignment's column descriptor must match one of these or the result is empty.
    List<ColumnDescriptor> columnDescriptorList = initialDelay ? ColumnDescriptor.getListDescrittoriPeakOffPeak(testi)
        : ColumnDescriptor.getListDescrittoriStationLoadFactor(interfacciaOrario);
    if (assignment.trainBundleId == null) {
      return new RealDistributionHistogram();
    }
    int delayID = assignment.trainBundleId;
    int column = -1;
    for (ColumnDescriptor columnDescriptor : columnDescriptorList) {
      if (columnDescriptor.equals(assignment.columnDescriptor)) {
        column = columnDescriptor.getValue();
      }
    }
    // Bundle ids below 1 and an unmatched column both give an empty histogram instead of an error.
    if (delayID < 1 || column < 0) {
      return new RealDistributionHistogram();
    }

    int minEstremo = Integer.MIN_VALUE;
    if (headCut != null) {
      minEstremo = headCut;
    }

    int maxEstremo = Integer.MAX_VALUE;
    if (tailCut != null) {
      maxEstremo = tailCut;
    }

    Set<Integer> localitaSet = getLocalitaSet();

    if (localitaSet.isEmpty()) {
      return new RealDistributionHistogram();
    }

    boolean[] weekdayTest = new boolean[7];
    for (int j = 0; j < 7; j++) {

      if (weekdays == null) {
        weekdayTest[j] = true;
      } else {
        weekdayTest[j] = weekdays.get(j);
      }
    }

    Set<Integer> giornate = giornate(weekdayTest);

    if (giornate == null) {
      return new RealDistributionHistogram();
    }

    if (giornate.isEmpty()) {
      return new RealDistributionHistogram();
    }

    int delayUpperThreshold = delayThrTop == null ? Integer.MAX_VALUE : delayThrTop;
    int delayLowerThreshold = delayThrBottom == null ? Integer.MIN_VALUE : delayThrBottom;

    Map<Integer, Integer> peakDistribution = new HashMap<>();
    Map<Integer, Integer> nonPeakDistribution = new HashMap<>();

    for (Map.Entry<TrainBundlesTreeMutableTreeNode, TrenoRiferimento> entry : getMapTreniInversa().entrySet()) { // controllo delayID
      if (entry.getKey().getDelayGroupID() != null && entry.getKey().getDelayGroupID() == delayID) {
        TrenoRiferimento tr = entry.getValue();
        // aggiungo controllo localita singola per initial delay
        Set<Integer> localitaSetCopy = new HashSet<>(localitaSet);
        if (initialDelay) {
          boolean trovato = false;
          for (DatiPercorsoLocalita dpl : interfacciaOrario.getDatiTreni().getPercorso(tr)) {
            // For initial delay only the first selected stop on the route where the train does not
            // just arrive is used; a train with no such stop is skipped.
            if (localitaSetCopy.contains(dpl.idLocalita) && dpl.tipoPassaggio != TipoPassaggio.ARRIVO) { // per initial delay vale solo la prima localita con partenza
              trovato = true;
              localitaSetCopy.clear();
              localitaSetCopy.add(dpl.idLocalita);
              break;
            }
          }
          if (!trovato) {
            localitaSetCopy.clear();
          }
        }
        if (!localitaSetCopy.isEmpty()) {
          // Initial delay always reads column 0, whatever column the assignment chose.
          calcolaDistribuzioneTrenoLocalita(tr, (initialDelay ? 0 : column), localitaSetCopy, giornate, delayUpperThreshold,
              delayLowerThreshold, minEstremo, maxEstremo, peakDistribution, nonPeakDistribution);
        }
      }
    }
    HashMap<Integer, Double> percentuali = assignment.peak ? occorrenzeAPercentuali(peakDistribution)
        : occorrenzeAPercentuali(nonPeakDistribution);

    int nOccorrenze = assignment.peak ? RealDistributionHistogram.getNOccorrenze(peakDistribution)
        : RealDistributionHistogram.getNOccorrenze(nonPeakDistribution);

    return new RealDistributionHistogram(DistributionConverter.convert(percentuali, 7), nOccorrenze);
  }
}
