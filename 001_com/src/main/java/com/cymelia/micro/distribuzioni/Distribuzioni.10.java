package com.cymelia.micro.distribuzioni;

import com.cymelia.database.TimetableInterface;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.MainWindowController;
import com.cymelia.editor.TrainBundlesListener;
import com.cymelia.editor.TrainsListener;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.combo.AreaComboBoxModel;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiTDSMinimo;
import com.cymelia.strutture.TipoPassaggio;
import java.io.File;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class Distribuzioni extends BaseFrame implements TrainBundlesListener, TrainsListener, AscoltatoreDati, DocumentHandle {
    private static String SAVE_EXTENSION = ".simsetup";
    private static String GZIP_SAVE_EXTENSION = ".simsetup.gz";
    private MainWindowController trenoBase;
    private DBConnector con;
    private TimetableInterface interfacciaOrario;
    private ResourceBundle testi;
    private List<DatiTDSMinimo> datiTDSMinimi;
    private AreaComboBoxModel areaSimulazioneModel;
    private int giornoInizioCircolato;
    private int giornoFineCircolato;
    private AssignDistributionsTableModel assignmentTMInitialDelay;
    private Map<Integer, AssignDistributionsTableModel> assignmentTMMapDwellTime;
    private AssignDistributionsTableModel assignmentTMConnectionDelay;
    private Boolean cutStopsMinTime = null;
    private DistribuzioniMicroXML distribuzioniXMLSave = null;
    private File saveFileOT = null;
    private TrainBundlesDefinitionPanel trainBundlesDefinitionPanel;

    /**
     * Collects delay occurrences for one train at the searched stations and adds them to one of
     * two caller-owned maps. A stop goes to the normal map when a soft dwell is possible there,
     * and to the opposite-dwell map otherwise. Counts for the same delay are summed, so the caller
     * can pass the same maps for many trains.
     */
    private void calcolaDistribuzioneTrenoLocalita(TrenoRiferimento treno, int stationLoadFactor, Set<Integer> localitaCercate, Set<Integer> treniDaEscludere, int trenoEsclusoATrenissimoBase, int idTrenoEsclusoATrenissimoBase, int circolatoRealeLower, int circolatoRealeUpper, Map<Integer, Integer> mappaNormaleDaCui, Map<Integer, Integer> mappaDaCuiTDSContrario) {
        List<DatiPercorsoLocalita> listaStazioniNelPercorso = new LinkedList<DatiPercorsoLocalita>();
        List<Boolean> listaStazioniNelPercorsoPossibileMorbida = new LinkedList<Boolean>();
        // S'itera su tutte le fermate del treno
        int idArcoAttuale = -1;
        int idCategoriaTreno = interfacciaOrario.getGestoreTreni().getCategoriaTreno(treno);
        for (DatiPercorsoLocalita dplTemp : interfacciaOrario.getGestoreTreni().getPercorsoTreno(treno)) {
            // Se questa stazione è una di quelle cercate allora si cerca di sapere tra quante morbide si può combinare la partenza (se fermata)
            // Nel caso TDS minimo teorici, la regola è contraria.
            int idStationLoadFactor = ((DatiLocalita) interfacciaOrario.getGestoreLocalita().getMappaLocalita().get(dplTemp.idLocalita)).getStationLoadFactor().getID();
            if (
                    localitaCercate.contains(dplTemp.idLocalita)
                    && (idStationLoadFactor == stationLoadFactor || stationLoadFactor == 0)
                    && !(listaStazioniNelPercorso.size() == 1 && stationLoadFactor == 0) // Con stationLoadFactor 0 si considera solo la prima fermata trovata
                    && (dplTemp.datiPercorsoArco != null)
                    && (dplTemp.tipoPassaggio.isFermata() || stationLoadFactor == 0)) {
                int idArcoPerVerificaDistanzaMorbida = (idArcoAttuale < 0 ? dplTemp.datiPercorsoArco.idArco : idArcoAttuale);
                // The departure time is preferred. The arrival time is used when there is no
                // departure, as at a last stop.
                int oraPerVerificaDistanzaMorbida = (dplTemp.oraPartenza == null ? dplTemp.oraArrivo : dplTemp.oraPartenza);
                boolean possibileMorbida = interfacciaOrario.getGestoreTempiSosta().isMorbidaPossibile(idCategoriaTreno, idArcoPerVerificaDistanzaMorbida, oraPerVerificaDistanzaMorbida);
                listaStazioniNelPercorso.add(dplTemp);
                listaStazioniNelPercorsoPossibileMorbida.add(possibileMorbida);
            }
            idArcoAttuale = -1;
        }
        // Si ottengono le occorrenze per ogni stazione trovata dalla query
        for (int i = 0; i < listaStazioniNelPercorso.size(); i++) {
            DatiPercorsoLocalita dplTemp = listaStazioniNelPercorso.get(i);
            // Service stops are dropped only when filtering by load factor. With factor 0 they
            // stay.
            if (dplTemp.tipoPassaggio == TipoPassaggio.FERMATA_SERVIZIO && stationLoadFactor != 0) {
                continue;
            }
            boolean possibileMorbida = listaStazioniNelPercorsoPossibileMorbida.get(i);
            Map<Double, Integer> risultatiOrario = null;
            if (stationLoadFactor == 0) {
                risultatiOrario = con.leggiDatiCircolato(treno, dplTemp.passaggio, false, giornoInizioCircolato, giornoFineCircolato, treniDaEscludere,
                        trenoEsclusoATrenissimoBase, idTrenoEsclusoATrenissimoBase);
            } else { // Le fermate sono filtrate per Load Factor diversi da quelli normali
                Map<Double, Integer> risultatiNonNormalizzati = con.leggiDatiCircolato(treno, dplTemp.passaggio, true, giornoInizioCircolato, giornoFineCircolato, treniDaEscludere,
                        trenoEsclusoATrenissimoBase, idTrenoEsclusoATrenissimoBase);
                if (risultatiNonNormalizzati != null) {
                    risultatiOrario = new HashMap<Double, Integer>();
                    int skewOrario = 0;
                    for (Map.Entry<Double, Integer> e : risultatiNonNormalizzati.entrySet()) {
                        if (dplTemp.oraPartenza != null && dplTemp.oraArrivo != null) {
                            // L'orario da calcolare NON E' QUELLO DI PARTENZA, COME IN TRENISSIMO BASE, MA
                            // (andarrivo-andpartenza)+tempodisosta
                            // e si trasliano i risultati quindi.
                            skewOrario = dplTemp.oraPartenza - dplTemp.oraArrivo;
                            double ritardoCalcolato = e.getKey() + skewOrario;
                            // A null cutStopsMinTime behaves like false and keeps every delay.
                            if (cutStopsMinTime != null && cutStopsMinTime) {
                                if (dplTemp.tempoDiSostaMinimo != null) {
                                    if (ritardoCalcolato >= dplTemp.tempoDiSostaMinimo) {
                                        risultatiOrario.put(ritardoCalcolato, e.getValue());
                                    }
                                } else {
                                    // se il TDS è morbido, si cercano i delta TDS contrario; se non esistono il ritardo si accetta comunque
                                    boolean morbidoTrovato = false;
                                    // The minimum dwell table is read on first need and then
                                    // reused for later stops and trains.
                                    if (datiTDSMinimi == null) {
                                        datiTDSMinimi = interfacciaOrario.getGestoreTempiSosta().getDatiTDSMinimi();
                                    }
                                    for (DatiTDSMinimo datiTemp : datiTDSMinimi) {
                                        if (datiTemp.getCategoriaTreno().getID() == idCategoriaTreno && datiTemp.getStationLoadFactor().getID() == ((DatiLocalita) interfacciaOrario.getGestoreLocalita().getMappaLocalita().get(dplTemp.idLocalita)).getStationLoadFactor().getID()) {
                                            morbidoTrovato = true;
                                            // When no off-peak minimum is set, the peak minimum is
                                            // the threshold.
                                            int tdsMorbidoDaConsiderare = (datiTemp.tdsMinimoMorbida == null ? datiTemp.tdsMinimoPunta : datiTemp.tdsMinimoMorbida);
                                            if (ritardoCalcolato >= tdsMorbidoDaConsiderare) {
                                                risultatiOrario.put(ritardoCalcolato, e.getValue());
                                            }
                                        }
                                    }
                                    // When no minimum dwell entry matches the category and load
                                    // factor, the delay is kept without any cut.
                                    if (!morbidoTrovato) {
                                        risultatiOrario.put(ritardoCalcolato, e.getValue());
                                    }
                                }
                            } else { // acquisizione standard senza cutting or not
                                risultatiOrario.put(ritardoCalcolato, e.getValue());
                            }
                        } else if (dplTemp.passaggio > 1) {
                            // Orario incompleto: il ritardo non è calcolabile
                            System.out.println("Errore: il treno #" + dplTemp.idTreno + " ha errori nell'orario nella stazione al passaggio " + dplTemp.passaggio);
                        }
                    }
                }
            }
            // Se i risultati orario esistono, vanno arrotondati secondo il parametro
            Map<Integer, Integer> risultatiOrarioArrotondati = null;
            /**
             * PUNTO IN CUI VIENE FATTO L'ARROTONDAMENTO
             */
            if (risultatiOrario != null) {
                risultatiOrarioArrotondati = new HashMap<Integer, Integer>();
                // Eventuali decimali vengono arrotondati in numeri interi
                for (Map.Entry<Double, Integer> e : risultatiOrario.entrySet()) {
                    // Math.round rounds halves upward. For example, 2.5 becomes 3 and -2.5 becomes
                    // -2. Keys that round to the same minute, such as 1.6 and 2.4, are merged
                    // below by summing their counts.
                    int chiave = (int) (Math.round(e.getKey() * 1 / 1) * 1);
                    Integer valore = risultatiOrarioArrotondati.get(chiave);
                    if (valore == null) {
                        risultatiOrarioArrotondati.put(chiave, e.getValue());
                    } else {
                        risultatiOrarioArrotondati.put(chiave, valore + e.getValue());
                    }
                }
            }
            if (risultatiOrarioArrotondati != null) {
                // Si inseriscono questi risultati nella mappa normale o nella mappa da cui TDS contrario
                for (Map.Entry<Integer, Integer> e : risultatiOrarioArrotondati.entrySet()) {
                    // Se il ritardo non è compreso nel circolato reale, viene ignorato!
                    if (e.getKey() <= circolatoRealeLower || e.getKey() >= circolatoRealeUpper) {
                        continue;
                    }
                    // The choice of map follows the soft-dwell check made for this stop in the
                    // first loop, which shares its index.
                    if (possibileMorbida) {
                        if (mappaNormaleDaCui.containsKey(e.getKey())) {
                            int oldValue = mappaNormaleDaCui.get(e.getKey());
                            mappaNormaleDaCui.put(e.getKey(), oldValue + e.getValue());
                        } else {
                            mappaNormaleDaCui.put(e.getKey(), e.getValue());
                        }
                    } else {
                        if (mappaDaCuiTDSContrario.containsKey(e.getKey())) {
                            int oldValue = mappaDaCuiTDSContrario.get(e.getKey());
                            mappaDaCuiTDSContrario.put(e.getKey(), oldValue + e.getValue());
                        } else {
                            mappaDaCuiTDSContrario.put(e.getKey(), e.getValue());
                        }
                    }
                }
            }
        }
    }

    /**
     * Converte il set di occorrenze fornite in percentuale
     *
     * @param occorrenze Mappa delle occorrenze a sua volta divisa in mappa con chiave = ritardo in minuti, valore = numero d'occorrenze
     */
    private HashMap<Integer, Double> occorrenzeAPercentuali(Map<Integer, Integer> occorrenze) {
        int sommaOccorrenzeTotali = 0;
        for (Integer occorrenza : occorrenze.values()) {
            sommaOccorrenzeTotali += occorrenza;
        }
        LinkedList<Integer> listaOccorrenzeOrdinata = new LinkedList<Integer>(occorrenze.keySet());
        Collections.sort(listaOccorrenzeOrdinata);
        HashMap<Integer, Double> mappaTemp = new HashMap<Integer, Double>();
        for (int keyTemp : listaOccorrenzeOrdinata) {
            Integer valueTemp = occorrenze.get(keyTemp);
            // Every key comes from the map itself, so a null here can only be a stored null, which
            // counts as zero.
            if (valueTemp == null) {
                valueTemp = 0;
            }
            double percentuale = valueTemp * 100. / sommaOccorrenzeTotali;
            mappaTemp.put(keyTemp, percentuale);
        }
        return mappaTemp;
    }

    /**
     * Returns an empty set when no area is selected, so no station is searched. A new set is built
     * on every call, so the caller may change it.
     */
    private HashSet<Integer> getLocalitaSet() {
        HashSet<Integer> setLoc = new HashSet<Integer>();
        if (areaSimulazioneModel.getSelectedArea() != null) {
            setLoc.addAll(areaSimulazioneModel.getSelectedArea().localitaComprese);
        }
        return setLoc;
    }

    /**
     * Asks for a target file, then saves only when every bundle has a name and no assignment uses
     * the automatic distribution. Otherwise it warns and returns without writing.
     */
    private void saveData() {
        JFileChooser chooser = new JFileChooser();
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setDialogType(JFileChooser.SAVE_DIALOG);
        chooser.setMultiSelectionEnabled(false);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // Only files matching the two setup extensions are offered. Choosing all files is
        // disabled.
        chooser.setFileFilter(new SimpleFileFilter(GZIP_SAVE_EXTENSION, SAVE_EXTENSION));
        // The window's own default folder wins. The remembered directory is used only when that
        // folder is null.
        File defaultFolder = getCartellaDefault();
        if (defaultFolder != null) {
            chooser.setCurrentDirectory(defaultFolder);
        } else {
            if (trenoBase.getDefaultData("TrenissimoSimSetup").containsKey("Directory")) {
                chooser.setCurrentDirectory((File) trenoBase.getDefaultData("TrenissimoSimSetup").get("Directory"));
            }
        }
        if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            // The chosen file and its folder are stored before the checks below. They remain set
            // even when the save is later refused.
            saveFileOT = chooser.getSelectedFile();
            trenoBase.getDefaultData("TrenissimoSimSetup")
                .put("Directory", chooser.getSelectedFile().getParentFile());
            // Si verifica che ogni classifica abbia un nome
            Enumeration children = trainBundlesDefinitionPanel.getRoot().children();
            while (children.hasMoreElements()) {
                TrainBundlesTreeMutableTreeNode childrenTemp = (TrainBundlesTreeMutableTreeNode) children.nextElement();
                if (childrenTemp.getUserObject() == null || childrenTemp.getUserObject().toString().isEmpty()) {
                    Dialogs.showMessageWithType(this, testi.getString("Distribuzioni.erroreNomeClassifica"), "",
                                                JOptionPane.WARNING_MESSAGE);
                    return;
                }
            }
            distribuzioniXMLSave = new DistribuzioniMicroXML(null, testi);
            // Each table returns the assignments that use the automatic distribution. Any such
            // assignment blocks saving.
            Distribution distribuzioneWeb = Distribution.getAutoDistribution();
            List<Object> listaRitardiAutoTemp = new LinkedList<>();
            listaRitardiAutoTemp
                .addAll(assignmentTMInitialDelay.getDistributionAssignments(distribuzioneWeb, ColumnDescriptor
                                                                                                 .getListDescrittoriPeakOffPeak(testi),
                                                                            true));
            // Key 0 and key 1 of the dwell map are read with flags true and false respectively.
            // Both keys must be present, or this call fails.
            listaRitardiAutoTemp.addAll(assignmentTMMapDwellTime.get(0)
                                                                .getDistributionAssignments(distribuzioneWeb, ColumnDescriptor
                                                                                                 .getListDescrittoriStationLoadFactor(interfacciaOrario),
                                                                                            true));
            listaRitardiAutoTemp.addAll(assignmentTMMapDwellTime.get(1)
                                                                .getDistributionAssignments(distribuzioneWeb, ColumnDescriptor
                                                                                                 .getListDescrittoriStationLoadFactor(interfacciaOrario),
                                                                                            false));
            listaRitardiAutoTemp
                .addAll(assignmentTMConnectionDelay.getDistributionAssignments(distribuzioneWeb, ColumnDescriptor
                                                                                                     .getListDescrittoriPeakOffPeak(testi),
                                                                               true));
            // Se sono presenti ritardi automatici non si procede al salvataggio
            if (listaRitardiAutoTemp.isEmpty()) {
                // Saving goes on only when no assignment uses the automatic distribution.
                completeSave();
            } else {
                // Sono presenti ritardi automatici: si segnala l'errore
                Dialogs
                    .showMessage(this, testi.getString("Distribuzioni.erroreDistribuzioniAutoPresenti"),
                                 JOptionPane.WARNING_MESSAGE);
                return;
            }
        }
    }

}
