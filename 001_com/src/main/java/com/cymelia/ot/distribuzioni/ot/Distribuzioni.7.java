package com.cymelia.ot.distribuzioni.ot;

import com.michaelbaranov.microba.calendar.DatePicker;
import com.cymelia.database.TimetableInterface;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.TrainsListener;
import com.cymelia.fondamentali.DistributionConverter;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.TrainRef;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.ot.AreaSimulazione;
import com.cymelia.ot.distribuzioni.DBConnector;
import com.cymelia.ot.distribuzioni.DistribuzioniTreeMutableTreeNode;
import com.cymelia.ot.distribuzioni.DistribuzioniUtils;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiTDSMinimo;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.IDatiTipoDiLocalita;
import com.cymelia.strutture.TipoPassaggio;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;

public class Distribuzioni extends BaseFrame implements TrainsListener, AscoltatoreDati, DocumentHandle {

    //========COLLEGAMENTI CON ALTRE STRUTTURE=========
    private DBConnector con;
    private TimetableInterface interfacciaOrario;

    private ResourceBundle testi;

    //======VARIABILI=========
    private int arrotondamento = ARROTONDAMENTO_DEFAULT;
    private TreeMap<String, Integer> corrispondenzeSetSim; //"label che compare nella lista" -> "ID"
    private Map<Integer, AreaSimulazione> listaSetSim;

    //========DATI===============================
    private DistribuzioniTreeMutableTreeNode root;
    private List<DatiTDSMinimo> datiTDSMinimi;

    // contiene la lista dei gruppi treni
    private GruppiTreniTableModel gruppiTreniTM;
    //mappa che contiene la lista en nodi "tree" che contengono i treni
    private Map<TrainRef, DistribuzioniTreeMutableTreeNode> mapTreni;
    private Map<DistribuzioniTreeMutableTreeNode, TrainRef> mapTreniInversa;
    private IDatiTipoCodice tipoCodice;

    private int giornoInizioCircolato;
    private int giornoFineCircolato;

    private DistributionsManagerTableModel managerTM;
    private Map<Integer, AssignDistributionsTableModel> assignmentTMMap;

    //ripresa dati distribuzioni
    private Date dateFrom = null;
    private Date dateTo = null; //dateFrom - dateTo range di date
    private Integer tailCut = null; //taglio coda
    private List<Boolean> weekdays = null; //giorni della settimana considerati
    private Integer delayThrTop = null;
    private Integer delayThrBottom = null;
    private Boolean cutStopsMinTime = null; //cateriamo le fermate < minima
    private DistribuzioniXMLV2 distribuzioniXMLSave = null;
    private File saveFileOT = null;

    //taglio distribuzioni
    private Set<Distribution> cuttingDistributions = new HashSet<>(); //serve per tagliare più distribuzioni insieme
    private int completeOperation;

    private List<DatiTipoDiLocalitaDistr> gruppiStazioneSelezionati;
    private List<DatiTipoDiLocalitaDistr> gruppiStazioneDisponibili;

    //ATTRIBUTI GUI
    private int oraInizio;
    private int durata;

    private DatePicker datePickerDataGruppiTreni;

    private JComboBox<String> jComboBoxTipiCodice;
    private JList<String> jListSetSimulazione;

    private JTabbedPane jTabbedPaneDistributions;

    private JTable jTableGruppiTreni;
    private JTextArea jTextAreaTreni;
    private JTextField jTextDurata;
    private JTextField jTextFieldArrotondamento;
    private JTextField jTextOraInizio;
    private JTree jTreeIniziale;

    /**Inserisce i passaggi nella mappa. Il parametro tipoLocalita indica il tipo
     * della localita.
     * localitaSet è l'insieme delle localita selezionate. Se tipoLocalita è 0, allora
     * vengono conteggiati tutti i treni che passano per una qualsiasi delle localita.
     *
     * Ogni passaggio va in <b>picchi</b> o in <b>fuoriPicco</b> in base alla fascia oraria dell'arco.
     */
    private void calcolaDistribuzioneTrenoLocalita(TrenoRiferimento trenoRif, int tipoLocalita, Set<Integer> localitaSet, Set<Integer> idsTreniCircolati, int oraMax, int minutiTolleranza, int oraPicchi, Map<Integer, Integer> picchi, Map<Integer, Integer> fuoriPicco) {
        Collection<DatiPercorsoLocalita> percorso;
        //1. Crea una lista che contiene tutte le localita comprese nel percorso
        List<DatiPercorsoLocalita> percorsoEffettivo = new ArrayList<>();
        List<Boolean> emArcoMorbida = new ArrayList<>();

        //inizialmente prende gli id delle localita per cui passa il treno
        int lastIDArco = -1;
        int categoria = interfacciaOrario.getGestoreTreni().getCategoriaTreno(trenoRif);
        percorso = interfacciaOrario.getGestoreTreni().getPercorso(trenoRif);
        for (DatiPercorsoLocalita dplTmp : percorso) {
            IDatiTipoDiLocalita localita = interfacciaOrario.getGestoreLocalita().getTipoDiLocalita(dplTmp.idLocalita);

            //Caso fermate: conta le TRAVERSATE e non le fermate, e lavora solo su quelle incluse nella lista.
            //Caso di studio di una singola localita: conta solo le fermate invece delle traversate.
            if (localitaSet.contains(dplTmp.idLocalita) && (localita.getID() == tipoLocalita || tipoLocalita == 0) && !(percorsoEffettivo.size() == 1 && tipoLocalita == 0) && dplTmp.datiPercorsoArco != null) {
                // With a single location type, passages that are not stops are dropped here, so
                // they never reach percorsoEffettivo.
                if (!dplTmp.tipoPassaggio.isFermata() && tipoLocalita != 0) {//per una singola localita considera solo le fermate
                    continue;
                }
                //gestione G2Effimero:
                int idArcoGestito = lastIDArco < 0 ? dplTmp.datiPercorsoArco.idArco : lastIDArco;
                // A passage with no departure time (for example the terminus) is classified by its
                // arrival time.
                int tmpOraPartenza = dplTmp.oraPartenza == null ? dplTmp.oraArrivo : dplTmp.oraPartenza;
                boolean emArco = interfacciaOrario.getGestoreTempi().isOrarioDiPunta(categoria, idArcoGestito, tmpOraPartenza);

                percorsoEffettivo.add(dplTmp);
                // emArcoMorbida runs parallel to percorsoEffettivo, so index i in one matches
                // index i in the other. Add to both or to neither.
                emArcoMorbida.add(emArco);
            }
            lastIDArco = -1;
        }

        // Both callers' maps are filled by adding, so counts build up across trains that share the
        // same picchi and fuoriPicco maps.
        for (int i = 0; i < percorsoEffettivo.size(); i++) {
            //conta solo se e' una localita di passaggio, NON una fermata-servizio
            DatiPercorsoLocalita dplTmp = percorsoEffettivo.get(i);
            // Service stops are not counted, even though they were kept in percorsoEffettivo.
            if (dplTmp.tipoPassaggio != TipoPassaggio.FERMATA_SERVIZIO) {
                boolean em = emArcoMorbida.get(i);
                Map<Double, Integer> states = null;
                if (tipoLocalita == 0) { //intero percorso
                    // With false the recorded transit times are read. With true (below) the stop
                    // table is read.
                    states = con.leggiDatiCircolato(trenoRif, dplTmp.passaggio, false, giornoInizioCircolato, giornoFineCircolato, idsTreniCircolati, oraMax, minutiTolleranza);
                } else { //singola localita: legge i treni nella tabella fermato
                    Map<Double, Integer> tmpStates = con.leggiDatiCircolato(trenoRif, dplTmp.passaggio, true, giornoInizioCircolato, giornoFineCircolato, idsTreniCircolati, oraMax, minutiTolleranza);
                    if (tmpStates != null) {
                        //aggiusta l'orario
                        states = new HashMap<>();
                        for (Map.Entry<Double, Integer> entry : tmpStates.entrySet()) {
                            // Both times are needed to shift the key by the dwell. Entries missing
                            // either one are dropped, and the message is printed only for
                            // passaggio greater than 1.
                            if (dplTmp.oraPartenza == null || dplTmp.oraArrivo == null) {
                                if (dplTmp.passaggio > 1) {
                                    System.out.println("Errore: il treno #" + dplTmp.idTreno + " ha errori nell'orario nella stazione al passaggio " + dplTmp.passaggio);
                                }
                                continue;
                            }
                            // The key is shifted by the scheduled dwell, departure minus arrival.
                            // Example: recorded value 2, arrival 597, departure 600 gives key 5.
                            Double key = entry.getKey() + (dplTmp.oraPartenza.intValue() - dplTmp.oraArrivo.intValue());
                            // A null cutStopsMinTime counts as false, so every stop is kept.
                            if (cutStopsMinTime == null || !cutStopsMinTime) {
                                states.put(key, entry.getValue());
                            } else {
                                //evita il conteggio delle fermate < minima
                                if (dplTmp.tempoDiSostaMinimo != null) {
                                    // A minimum dwell set on the passage itself takes priority
                                    // over the category and station-load table.
                                    if (key >= dplTmp.tempoDiSostaMinimo) {
                                        states.put(key, entry.getValue());
                                    }
                                } else {
                                    boolean trovato = false;
                                    // The minimum dwell table is loaded lazily on first use and
                                    // then reused for later trains.
                                    if (datiTDSMinimi == null) {
                                        datiTDSMinimi = interfacciaOrario.getGestoreTempi().getDatiTDSMinimi();
                                    }
                                    for (DatiTDSMinimo datiTmp : datiTDSMinimi) {
                                        if (datiTmp.getCategoriaTreno().getID() == categoria) {
                                            if (datiTmp.getStationLoadFactor().getID() == ((DatiLocalita) interfacciaOrario.getGestoreLocalita().getLocalita().get(dplTmp.idLocalita)).getStationLoadFactor().getID()) {
                                                trovato = true;
                                                // The off-peak minimum is used when present,
                                                // otherwise the peak minimum.
                                                int timeStandDown = datiTmp.tdsMinimoMorbida == null ? datiTmp.tdsMinimoPunta : datiTmp.tdsMinimoMorbida;
                                                if (key >= timeStandDown) {
                                                    states.put(key, entry.getValue());
                                                }
                                            }
                                        }
                                    }
                                    // A stop with no matching minimum-dwell row is always counted.
                                    if (!trovato) { //nessun TDS minimo: sempre accettato
                                        states.put(key, entry.getValue());
                                    }
                                }
                            }
                        }
                    }
                }

                Map<Integer, Integer> statesRounded = null;
                if (states != null) {
                    statesRounded = new HashMap<>();

                    //arrotondamento del tempo
                    for (Map.Entry<Double, Integer> entry : states.entrySet()) {
                        // Keys are rounded to the nearest multiple of arrotondamento. Example:
                        // with 5, key 7.4 becomes round(1.48)*5 = 5 and 7.6 becomes round(1.52)*5
                        // = 10. Keys that round to the same value have their counts added below.
                        int newTime = (int) Math.round(entry.getKey() * 1. / (double) arrotondamento) * arrotondamento;
                        Integer occ = statesRounded.get(newTime);
                        if (occ == null) {
                            statesRounded.put(newTime, entry.getValue());
                        } else {
                            statesRounded.put(newTime, occ + entry.getValue());
                        }
                    }
                }

                //inserimento nella struttura dati
                if (statesRounded != null) {
                    for (Map.Entry<Integer, Integer> entry : statesRounded.entrySet()) {
                        //verifica ora limite
                        if (entry.getKey() < oraPicchi) {
                            //controllo orario di picco
                            if (em) {
                                if (picchi.containsKey(entry.getKey())) {
                                    int val = picchi.get(entry.getKey());
                                    picchi.put(entry.getKey(), val + entry.getValue());
                                } else {
                                    picchi.put(entry.getKey(), entry.getValue());
                                }
                            } else {
                                if (fuoriPicco.containsKey(entry.getKey())) {
                                    int val = fuoriPicco.get(entry.getKey());
                                    fuoriPicco.put(entry.getKey(), val + entry.getValue());
                                } else {
                                    fuoriPicco.put(entry.getKey(), entry.getValue());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns counts into percentages of the total. Example: {0:3, 5:1} gives total 4 and the result
     * {0:75.0, 5:25.0}. An empty map gives an empty result. A total of 0 with non-empty input
     * gives NaN values.
     */
    private HashMap<Integer, Double> occorrenzeAPercentuali(Map<Integer, Integer> occorrenze) {
        //conteggio del numero totale di convogli (dato il set d1 o d2)
        int count = 0;
        for (Integer value : occorrenze.values()) {
            count += value;
        }

        //ordinamento chiavi
        List<Integer> listaSort = new ArrayList<>(occorrenze.keySet());
        Collections.sort(listaSort);

        HashMap<Integer, Double> res = new HashMap<>();

        for (Integer key : listaSort) {
            Integer value = occorrenze.get(key);
            if (value == null) {
                value = 0;
            }
            double perc = value * 100. / count;
            res.put(key, perc);
        }
        return res;
    }

    private HashSet<Integer> getLocalitaSet() {
        //legge set simulazione in uso
        HashSet<Integer> localitaSet = new HashSet<>();
        // Requires an item to be selected in jListSetSimulazione whose label is a key of
        // corrispondenzeSetSim.
        int selectedIndex = corrispondenzeSetSim.get(jListSetSimulazione.getSelectedValue());
        localitaSet.addAll(listaSetSim.get(selectedIndex).localitaComprese); //localita di quel set di simulazione
        return localitaSet;
    }

    private void saveData() {
        //variabili mostra file dialog
        JFileChooser fc = new JFileChooser();
        fc.setAcceptAllFileFilterUsed(false);
        fc.setDialogType(JFileChooser.SAVE_DIALOG);
        fc.setMultiSelectionEnabled(false);
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setFileFilter(new SimpleFileFilter("distr"));
        // Saving reads and writes the last directory under "Distribuzioni2", while loading uses
        // "Distribuzioni".
        if (TrenoMain.defaultData.impostazioni.get("Distribuzioni2").get("Directory") != null) {
            fc.setCurrentDirectory((File) TrenoMain.defaultData.impostazioni.get("Distribuzioni2").get("Directory"));
        }

        int res = fc.showSaveDialog(this);
        if (res == JFileChooser.APPROVE_OPTION) {
            saveFileOT = fc.getSelectedFile();
            TrenoMain.defaultData.impostazioni.get("Distribuzioni2").put("Directory", fc.getSelectedFile().getParentFile());

            //assert controlli
            Enumeration treeEnum = root.children();
            // Every top-level tree node must have a non-empty name. Otherwise saving stops before
            // anything is created.
            while (treeEnum.hasMoreElements()) {
                DistribuzioniTreeMutableTreeNode node = (DistribuzioniTreeMutableTreeNode) treeEnum.nextElement();
                if (node.getUserObject() == null || node.getUserObject().toString().isEmpty()) {
                    Dialogs.showMessageWithType(this, testi.getString("Distribuzioni.erroreNomeClassifica"), "", 2);
                    return;
                }
            }

            //========SALVATAGGIO FILE========
            distribuzioniXMLSave = new DistribuzioniXMLV2(null, testi);
            // The save target is only recorded in saveFileOT and distribuzioniXMLSave here. The
            // actual writing is left to updateParametersIfNecessary.
            updateParametersIfNecessary();
        }
    }

    private void loadData() {
        JFileChooser fc = new JFileChooser();
        fc.setAcceptAllFileFilterUsed(false);
        fc.setDialogType(JFileChooser.OPEN_DIALOG);
        fc.setMultiSelectionEnabled(false);
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setFileFilter(new SimpleFileFilter("distr"));
        // A missing settings entry or a wrong type only means the chooser opens in its default
        // directory.
        try {
            if (TrenoMain.defaultData.impostazioni.get("Distribuzioni").get("Directory") != null) {
                fc.setCurrentDirectory((File) TrenoMain.defaultData.impostazioni.get("Distribuzioni").get("Directory"));
            }
        } catch (Exception e) {
            //non fa nulla
        }

        int res = fc.showOpenDialog(this);
        if (res == JFileChooser.APPROVE_OPTION) {
            File fileSelezionato = fc.getSelectedFile();
            DistribuzioniXMLV2 dxml = new DistribuzioniXMLV2(fileSelezionato, testi);
            // The current groups are cleared before the file is checked, so an invalid file leaves
            // the group list empty.
            gruppiTreniTM.listaDatiGruppo.clear();
            LinkedList<DatiGruppoTreni> gruppiLetti = dxml.leggiGruppi();
            if (gruppiLetti == null) {
                Dialogs.showMessageWithType(this, testi.getString("Distribuzioni.fileNonValido"), "", 2);
                return;
            }
            gruppiTreniTM.listaDatiGruppo.addAll(gruppiLetti);

            //data
            Date d = dxml.leggiData();
            if (d != null) {
                try {
                    datePickerDataGruppiTreni.setDate(d);
                } catch (Exception e) {

                }
            }
            //tipo codice
            String nomeTipo = dxml.leggiTipoCodice();
            if (nomeTipo != null && !nomeTipo.equals("")) {
                Collection<IDatiTipoCodice> tipiCodice = interfacciaOrario.getConfigurazione().getCodifica().getTipiCodice();
                for (IDatiTipoCodice tmp : tipiCodice) {

                    String nome = tmp.getDescrizione();
                    if (nome.equals(nomeTipo)) {
                        tipoCodice = tmp;
                        //setta la combo box
                        jComboBoxTipiCodice.setSelectedItem(nome);
                        break;
                    }
                }
            }

            //arrotondamento
            arrotondamento = dxml.leggiArrotondamento();
            jTextFieldArrotondamento.setText("" + arrotondamento);

            String setSimulazioneNode = dxml.leggiSetSimulazione();
            if (setSimulazioneNode != null && !setSimulazioneNode.isEmpty()) {
                // Selection is done by the label stored in the file. If the label is not in the
                // list, the current selection is kept.
                jListSetSimulazione.setSelectedValue(setSimulazioneNode, true); //seleziona il set di simulazione dato
            }

            //ora inizio e durata
            Integer oraSalvata = dxml.leggiOraInizio();
            if (oraSalvata != null) {
                jTextOraInizio.setText("" + oraSalvata);
                oraInizio = oraSalvata;
            }
            oraSalvata = dxml.leggiDurata();
            if (oraSalvata != null) {
                jTextDurata.setText("" + oraSalvata);
                durata = oraSalvata;
            }

            gruppiTreniTM.aggiorna();

            //aggiorna la mappa e l'albero (!)
            mapTreni.clear();
            Map<TrenoRiferimento, DistribuzioniTreeMutableTreeNode> treniContenuti = dxml.leggiListeTreni(root, interfacciaOrario);
            Map<TrainRef, DistribuzioniTreeMutableTreeNode> mapTreniTmp = new HashMap<>();
            for (TrenoRiferimento key : treniContenuti.keySet()) {
                // Keys are wrapped in TrainRef so that they match the key type used by mapTreni.
                TrainRef kTr = new TrainRef(key);
                mapTreniTmp.put(kTr, treniContenuti.get(key));
            }
            mapTreni.putAll(mapTreniTmp);
            DistribuzioniUtils.orderBranch(root);
            DistribuzioniUtils.refreshJTree(jTreeIniziale);

            //text area treni
            List<String> trains = new ArrayList<>();
            // The trains are listed by number, sorted as strings, and comma separated.
            for (TrenoRiferimento tmp : treniContenuti.keySet()) {
                trains.add(interfacciaOrario.getGestoreTreni().getNumeroTreno(tmp));
            }
            Collections.sort(trains);
            String trText = "";
            for (String tr : trains) {
                if (trText.length() > 0) {
                    trText += ", ";
                }
                trText += tr;
            }
            jTextAreaTreni.setText(trText);

            //gruppi stazione
            List<Integer> tipiGruppi = dxml.leggiGruppiStazioniSelezionati();
            gruppiStazioneSelezionati = getDatiTipoDiLocalitaDaId(tipiGruppi);

            aggiornaListaGruppiStazioni();
            //force to set assignment tabs to update
            assignmentTMMap.get(0).updateGruppiStazioni(gruppiStazioneSelezionati);
            assignmentTMMap.get(1).updateGruppiStazioni(gruppiStazioneSelezionati);
            Map<Distribution, LinkedList<Assignment>> mappaDistribuzioni = dxml.leggiAssegnazioneDistribuzioni();
            assignmentTMMap.get(0).clear();
            assignmentTMMap.get(1).clear();
            managerTM.clear();
            // Distributions returned by addDistributions get none of their assignments added to
            // the tabs.
            List<Distribution> temp = managerTM.addDistributions(mappaDistribuzioni.keySet(), false);
            for (Distribution nextDistr : mappaDistribuzioni.keySet()) {
                if (temp.contains(nextDistr)) {
                    continue;
                }
                List<Assignment> assignments = mappaDistribuzioni.get(nextDistr);
                if (assignments != null) {
                    //split peaks and off peaks
                    for (Assignment nextAss : assignments) {
                        assignmentTMMap.get(nextAss.peak ? 0 : 1).addAssignment(nextAss, nextDistr);
                    }
                }
            }
            //aggiorna la combo box delle distribuzioni
            redefineDistributionsComboBox();

            // Must follow the rebuild of mapTreni above, otherwise the inverse map would be built
            // from stale entries.
            mapTreniInversa.clear();
            //update inverse hash map
            for (Map.Entry<TrainRef, DistribuzioniTreeMutableTreeNode> entry : mapTreni.entrySet()) {
                mapTreniInversa.put(entry.getValue(), entry.getKey());
            }

            // A failure to remember the directory is ignored, because the load has already
            // completed.
            try {
                TrenoMain.defaultData.impostazioni.get("Distribuzioni").put("Directory", fileSelezionato.getParentFile());
            } catch (Exception e) {

            }
            jTabbedPaneDistributions.setEnabled(true);
            jTableGruppiTreni.setEnabled(true);
        }
    }

    //cerca i tabulari corrispondenti
    private List<DatiTipoDiLocalitaDistr> getDatiTipoDiLocalitaDaId(List<Integer> list) {
        List<DatiTipoDiLocalitaDistr> res = new ArrayList<>();
        // Results follow the order of gruppiStazioneDisponibili, not the order of the ids. Ids
        // with no available group are dropped.
        for (DatiTipoDiLocalitaDistr gsDisp : gruppiStazioneDisponibili) {
            if (list.contains(gsDisp.getIdTipo())) {
                res.add(gsDisp);
            }
        }

        return res;
    }

    @Override
    public void print() {
        //do nothing
    }

    @Override
    public void save() {
        //do nothing
    }

    @Override
    public void close() {
        // Closing goes through the same path as the window's closing event, passing no event.
        formWindowClosing(null);
    }

    @Override
    public void dataRefreshed(FiltroTreni filtroTreni) {
        //do nothing
    }

    @Override
    public void aggiornaBottoneSalva() {
        //do nothing
    }

    void refreshAssignTMs() {
        for (Integer key : assignmentTMMap.keySet()) {
            assignmentTMMap.get(key).fireTableDataChanged();
        }
    }

    /**
     * The LinkedHashMap keeps the manager's order. Automatic distributions are appended after it,
     * and one equal to an existing key replaces that key's list.
     */
    private Map<Distribution, List<Assignment>> getAssignmentsMap() {
        //creates a map from two identical data structure
        Map<Distribution, List<Assignment>> res = new LinkedHashMap<>();
        for (Distribution d : managerTM.getDistributions()) {
            res.put(d, new ArrayList<Assignment>());
            // The same distribution gathers its peak assignments from tab 0 and its off-peak ones
            // from tab 1.
            res.get(d).addAll(assignmentTMMap.get(0).getDistributionAssignments(d, true));
            res.get(d).addAll(assignmentTMMap.get(1).getDistributionAssignments(d, false));
        }
        //process also AUTO assignments
        Distribution d = new Distribution("AUTO");
        List<Assignment> autoAssignments = new ArrayList<>();
        autoAssignments.addAll(assignmentTMMap.get(0).getDistributionAssignments(d, true));
        autoAssignments.addAll(assignmentTMMap.get(1).getDistributionAssignments(d, false));
        Map<Distribution, List<Assignment>> tmp = getAutomaticAssignments(autoAssignments);
        for (Distribution d1 : tmp.keySet()) {
            res.put(d1, new ArrayList<Assignment>());
            res.get(d1).addAll(tmp.get(d1));
        }

        return res;
    }

    private Map<Distribution, List<Assignment>> getAutomaticAssignments(List<Assignment> autoAssignments) {
        Map<Distribution, List<Assignment>> res = new HashMap<>();
        for (Assignment ass : autoAssignments) {
            //create necessary Distribution
            Map<Integer, Integer> distribHistogram = getDistribuzioneAuto(ass);
            //prepare assignment information
            DatiGruppoTreni g = getGruppoTreniById(ass.trainGroupId);
            // When the group id is not found, the id itself is used as the name.
            String trainGroupName = ass.trainGroupId.toString(); //DB value if name is not found
            if (g != null) {
                trainGroupName = g.folder + " " + g.nome;
            }
            String stationGroupName = getStationGroupNameById(ass.stationGroupId);
            String distrName = "Real " + trainGroupName + " " + stationGroupName + " " + (ass.peak ? "p" : "op"); //ignored for EMPTY
            //check if EMPTY map
            if (distribHistogram.isEmpty()) {
                // An empty histogram gets the fixed name "EMPTY", so all empty results share one
                // name.
                distrName = "EMPTY";
            }
            Distribution distr = new Distribution(distrName, distribHistogram);
            if (distrName.equals("EMPTY")) {
                distr.type = DistributionType.EMPTY;
            }
            //put the distribution inside the result if necessary
            if (!res.containsKey(distr)) {
                //not already inserted
                res.put(distr, new ArrayList<Assignment>());
            }
            //add the assignment
            res.get(distr).add(ass);
        }

        return res;
    }

    private String getStationGroupNameById(int stationGroupId) {
        for (DatiTipoDiLocalitaDistr stTmp : gruppiStazioneDisponibili) {
            if (stTmp.getIdTipo() == stationGroupId) {
                //founded!
                if (stTmp.isPartenza()) { //special name
                    return testi.getString("Distribuzioni.stazionePartenza");
                }
                return stTmp.getDescrizione(tipoCodice);
            }
        }
        // When the id is not found, the number itself is used as the name.
        return stationGroupId + "";
    }

    private DatiGruppoTreni getGruppoTreniById(int trainGroupId) {
        for (DatiGruppoTreni g : gruppiTreniTM.listaDatiGruppo) {
            if (g.idGruppo == trainGroupId) {
                return g;
            }
        }
        return null;
    }

    /**
     * Stores the parameters for real-data distributions and then runs completeOperation, so they
     * must be set before that step runs.
     */
    void setRealDistributionParameters(Date dateFrom, Date dateTo, Integer tailCut, List<Boolean> weekdays, Integer delayThrTop, Integer delayThrBottom, Boolean cutStopsMinTime) {
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        this.tailCut = tailCut;
        this.weekdays = weekdays;
        this.delayThrTop = delayThrTop;
        this.delayThrBottom = delayThrBottom;
        this.cutStopsMinTime = cutStopsMinTime;
        completeOperation();
    }

    /**
     * Cuts every distribution in cuttingDistributions in place. With an empty set nothing changes.
     */
    void applyCut(int cutStart, int cutEnd) {
        if (cuttingDistributions.isEmpty()) {
            return;
        }

        Set<Distribution> res = new HashSet<>();
        for (Distribution distrToBeCutted : cuttingDistributions) {
            // A CUSTOM histogram is trimmed to the bins that lie fully inside the cut and rescaled
            // to a total of about 1000. Other types store the cut bounds and rebuild their
            // histogram from them.
            if (distrToBeCutted.type == DistributionType.CUSTOM) {
                //custom distribution: keep only the cut range and rescale it to 1000
                Map<Integer, Integer> shiftedMap = new HashMap<>();
                int sum = 0;
                for (Integer min : distrToBeCutted.histogram.keySet()) {
                    // A bin is kept when it starts at or after cutStart and ends before cutEnd.
                    // Example: cut 0 to 20 with step 5 keeps the bins 0, 5 and 10 but not 15,
                    // since 15+5 is not less than 20.
                    if (min >= cutStart && min + arrotondamento < cutEnd) {
                        sum += distrToBeCutted.histogram.get(min);
                    }
                }
                for (Integer min : distrToBeCutted.histogram.keySet()) {
                    if (min >= cutStart && min + arrotondamento < cutEnd) {
                        // Integer division rounds down. Example: kept counts 2, 1 and 1 (sum 4)
                        // become 500, 250 and 250. If the kept bins add up to 0, this line divides
                        // by zero.
                        shiftedMap.put(min, (1000 * distrToBeCutted.histogram.get(min)) / sum);
                    }
                }
                distrToBeCutted.histogram = DistributionConverter.convert(shiftedMap, 1);

                res.add(distrToBeCutted);
                continue;
            }
            //another type of disaggregation
            distrToBeCutted.startCut = cutStart;
            distrToBeCutted.endCut = cutEnd;
            distrToBeCutted.calculateHistogram(arrotondamento);

            res.add(distrToBeCutted);
        }
        // Passing true overwrites distributions that are already present. The manager's histogram
        // view is then refreshed.
        managerTM.addDistributions(res, true); //overwrite the existent distributions
        updateManagerHistogram();
    }

    @Override
    public void updateTrainsList(String listaTreni) {
        jTextAreaTreni.setText(listaTreni);
    }
}
