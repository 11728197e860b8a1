/*
 * Builds a window that gathers train delay samples at one station of a corridor and feeds them to
 * five chart panels shown as tabs. The samples come from one of two sources. When an
 * InterfacciaFile is given, recorded delays are read per day. Otherwise the timetable is used,
 * through SeparationTimes and HeadwayCalculator objects built in the constructor. The station,
 * delay type, weekday boxes, cutoff and train list text area jointly decide which trains, passages
 * and days are sampled. Any refresh rebuilds the sample list through getRitardiTreni and passes it
 * to each panel, and window options are restored from and saved to the scenario data map
 * "StatisticheStazione".
 */
package com.cymelia.circolato;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.localita.StationStop;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.TrainGroupsListener;
import com.cymelia.editor.TrainsListener;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.TrainNumberComparator;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.circulation.Cell2;
import com.cymelia.fondamentali.circulation.ErrorCodeException;
import com.cymelia.fondamentali.circulation.HeadwayCalculator;
import com.cymelia.fondamentali.circulation.SeparationTimes;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFile;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiCorridoioArco;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TimeInterval;
import com.cymelia.strutture.TipoPassaggio;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SpinnerNumberModel;

/**
 * Swing frame that owns both the option widgets and the five chart panels. It also listens for
 * train list, train group and data refresh notifications so that the train list text area can be
 * filled or its station cache rebuilt from outside.
 */
public class StatisticheStazione extends BaseFrame implements TrainGroupsListener, TrainsListener, AscoltatoreDati {

    /**
     * Upper bound on a delay value, taken from the cutoff text field; null means no bound. Only
     * the timetable path applies it, and it keeps a value only if it is strictly below this bound.
     */
    private Integer taglioCode;
    /**
     * Localized texts; every label, combo entry and chart title is looked up here, so it must be
     * loaded before any widget text or title is computed.
     */
    private ResourceBundle testi;

    private InterfacciaFile interfacciaFile;
    /**
     * True exactly when interfacciaFile was non-null at construction; it chooses between the file
     * reading path and the timetable path in getRitardiTreni and in the list refresh buttons.
     */
    private boolean usaFile;
    /**
     * First day of the analysed range; getGiornate walks from giornoInizio to giornoFine with both
     * ends included.
     */
    private int giornoInizio;
    private int giornoFine;

    /**
     * Day of the plan used to pick trains when neither a train list nor a time interval is given,
     * and shown in the planned date subtitle.
     */
    private int giornataPianificato;
    /**
     * Optional time window; when set, it selects trains in place of the planned day and shifts
     * each sample's reference time forward in whole days until it is not before the window start.
     */
    private TimeInterval timeInterval;

    /**
     * Station description to location id, used to turn the selected combo text back into an id; if
     * two stations share a description, the id put last wins.
     */
    private Map<String, Integer> mappaNomiStazioni;
    /**
     * Location id to description, and also the set of corridor stations: its keys are the only ids
     * for which mapTreniPassaggi keeps a train set.
     */
    private Map<Integer, String> mappaNomiStazioniInversa;

    /**
     * Ordered arcs of the corridor. Arc k runs from station k to station k+1 in the combo, so the
     * combo always holds one more entry than this list.
     */
    private LinkedList<DatiCorridoioArco> corridoio;

    /**
     * For each corridor station id, the trains whose timetable route visits it. The timetable path
     * intersects its chosen train set with the entry of the selected station before calling the
     * headway calculation.
     */
    private Map<Integer, Set<TrenoRiferimento>> mapTreniPassaggi;
    /**
     * Id of the station being analysed. It starts as the origin of the first corridor arc and
     * changes only through the station combo.
     */
    private int idLocalitaSelezionata;
    /**
     * Number of the reference train, or null. When null, the category radio buttons are hidden and
     * no category filtering is done.
     */
    private String numeroTreno;

    private IDatiTipoCodice tipoCodice;
    private TrenoBase trenoBase;
    private InterfacciaOrario interfacciaOrario;
    private SeparationTimes pt;
    private HeadwayCalculator ct;

    /**
     * Kind of sample: DEPARTURE and ARRIVAL take the delay at that event, and STOP takes the
     * difference between departure and arrival delays at the stop.
     */
    private static enum TipoRitardo {
        DEPARTURE, ARRIVAL, STOP}

    /**
     * Creates new form StatisticheStazione
     */
    public StatisticheStazione() {
        // Only builds the widgets; no data source, texts or panels are set up, so the delay
        // methods cannot run on a frame made this way.
        initComponents();
    }

    /**
     * @param tempi intervallo di tempo simulazione
     */
    public StatisticheStazione(TrenoBase trenoBase, IDatiTipoCodice tipoCodice, List<DatiCorridoioArco> corridoio, String numeroTreno, InterfacciaFile interfacciaFile, int giornoInizio, int giornoFine, int giornataPianificato, TimeInterval tempi) {
        // The order of the steps matters. The data source must exist before the version check and
        // texts load. Texts must be loaded before the combos are filled, because filling them
        // fires their action listeners. The station maps must exist before mapTreniPassaggi is
        // built. The saved options must be restored before the panels receive their first data
        // set.
        super();
        this.trenoBase = trenoBase;
        this.interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
        this.corridoio = new LinkedList<>(corridoio);
        this.interfacciaFile = interfacciaFile;
        this.tipoCodice = tipoCodice;
        usaFile = null != interfacciaFile;
        // Takes the origin of the first corridor arc as the initial station; an empty corridor
        // list makes iterator().next() throw NoSuchElementException.
        idLocalitaSelezionata = interfacciaOrario.getRete().getArchi().get(corridoio.iterator().next().idArco).idLocalitaProvenienza;
        this.numeroTreno = numeroTreno;
        this.giornoInizio = giornoInizio;
        this.giornoFine = giornoFine;
        this.giornataPianificato = giornataPianificato;
        this.timeInterval = tempi;
        pt = new SeparationTimes(interfacciaOrario, trenoBase);
        ct = new HeadwayCalculator(interfacciaOrario, trenoBase, pt);
        try {
            // The process ends when the bundle is missing or its VersioneProgramma entry differs
            // from TrenoMain.versioneProgramma, so the frame is never shown with a mismatched
            // bundle.
            testi = ResourceBundle.getBundle("com.cymelia.circolato.testi", TrenoMain.lingua);
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
                System.exit(0);
            }
        } catch (MissingResourceException e) {
            System.exit(0);
        }
        initComponents();

        // Starts with an empty train list, which both data paths read as "all trains" for the
        // selection step.
        jTextAreaListaTreni.setText("");

        setTitle(testi.getString("StatisticheStazione.titolo"));

        jLabelStazione.setText(testi.getString("StatisticheStazione.stazione"));
        // Fills both station maps and the combo. Each addItem into the empty combo fires the combo
        // listener, which reads mappaNomiStazioni, so the maps are filled before each item is
        // added.
        definisciComboBoxStazioni();
        jLabelTipoDiRitardo.setText(testi.getString("StatisticheStazione.tipoRitardo"));
        // Must follow the texts load: getTipoDiRitardo, triggered by the combo listener when the
        // first entry is added, compares against localized strings.
        definisciComboTipiRitardo();
        jButtonAggiorna.setText(testi.getString("StatisticheStazione.aggiorna"));
        jLabelTaglioCode.setText(testi.getString("StatisticheStazione.taglioCode"));
        jCheckLunedi.setText(testi.getString("StatisticheStazione.lunedi"));
        jCheckMartedi.setText(testi.getString("StatisticheStazione.martedi"));
        jCheckMercoledi.setText(testi.getString("StatisticheStazione.mercoledi"));
        jCheckGiovedi.setText(testi.getString("StatisticheStazione.giovedi"));
        jCheckVenerdi.setText(testi.getString("StatisticheStazione.venerdi"));
        jCheckSabato.setText(testi.getString("StatisticheStazione.sabato"));
        jCheckDomenica.setText(testi.getString("StatisticheStazione.domenica"));
        jLabelSubtitles.setText(testi.getString("StatisticheStazione.sottotitoli"));
        jLabelStep.setText(testi.getString("StatisticheStazione.step"));
        jCheckBoxSubtitleShowDOW.setText(testi.getString("StatisticheStazione.sottotitoliDayOfWeek"));
        jCheckBoxSubtitleShowTrains.setText(testi.getString("StatisticheStazione.sottotitoliTrains"));
        jCheckBoxSubtitleShowPlannedDate.setText(testi.getString("StatisticheStazione.sottotitoliPlannedDate"));
        jCheckBoxSubtitleShowDates.setText(testi.getString("StatisticheStazione.sottotitoliDates"));
        jCheckBoxDirezioneInversa.setText(testi.getString("StatisticheStazione.direzioneSu"));
        jCheckBoxDirezioneNormale.setText(testi.getString("StatisticheStazione.direzioneGiu"));
        jLabelTrainsList.setText(testi.getString("StatisticheStazione.listaTreni"));
        jCheckBoxIncludePasses.setText(testi.getString("StatisticheStazione.includiTransiti"));
        jCheckBoxIncludeTrainsWithoutActualData.setText(testi.getString("StatisticheStazione.includiTreniSenzaCircolato"));
        // Tab indices follow the order in which initComponents adds the panels: 0 per time, 1
        // triangles, 2 ordered, 3 punctuality in seconds, 4 punctuality in percent.
        jTabbedPaneGraphs.setTitleAt(0, testi.getString("StatisticheStazione.graficoMedieTemporali"));
        jTabbedPaneGraphs.setTitleAt(1, testi.getString("StatisticheStazione.graficoMedieTemporaliTriangoli"));
        jTabbedPaneGraphs.setTitleAt(2, testi.getString("StatisticheStazione.graficoMedieOrdinate"));
        jTabbedPaneGraphs.setTitleAt(3, testi.getString("StatisticheStazione.graficoPuntualitaSecondi"));
        jTabbedPaneGraphs.setTitleAt(4, testi.getString("StatisticheStazione.graficoPuntualitaPercentuale"));

        // One empty set per corridor station, so the get calls below never return null for a
        // station id that passed the containsKey test.
        mapTreniPassaggi = new HashMap<>();
        for (Integer id : mappaNomiStazioniInversa.keySet()) {
            mapTreniPassaggi.put(id, new HashSet<TrenoRiferimento>());
        }
        // A train is added to a station's set as soon as any point of its route names that
        // station; a route visiting the station twice still adds the train once, because the value
        // is a set.
        for (TrenoRiferimento idTreno : interfacciaOrario.getOrarioTreni().getIdTreni()) {
            for (DatiPercorsoLocalita p : interfacciaOrario.getOrarioTreni().getPercorso(idTreno)) {
                if (mappaNomiStazioniInversa.containsKey(p.idLocalita)) {
                    mapTreniPassaggi.get(p.idLocalita).add(idTreno);
                }
            }
        }

        // Restores the saved options; each getOrDefault fallback is the value used when the window
        // is opened for the first time in a scenario.
        Map<String, Object> stato = trenoBase.getScenarioData("StatisticheStazione");
        WindowPlacement.restoreWindow(this, stato);
        jCheckBoxIncludePasses.setSelected((Boolean) stato.getOrDefault("includiTransiti", false));
        jCheckBoxIncludeTrainsWithoutActualData.setSelected((Boolean) stato.getOrDefault("includiSenzaCircolato", false));
        try {
            // The cutoff is stored as the raw field text. Text that does not parse leaves
            // taglioCode null while the field keeps that text, so the first refresh through the
            // update button shows the number error.
            jTextTaglioCode.setText(stato.getOrDefault("taglioCode", "") + "");
            if (!jTextTaglioCode.getText().isEmpty()) {
                taglioCode = Integer.parseInt(jTextTaglioCode.getText());
            }
        } catch (NumberFormatException e) {
        }
        // The default true for every weekday overrides initComponents, where Saturday and Sunday
        // start unchecked.
        jCheckDomenica.setSelected((Boolean) stato.getOrDefault("domenica", true));
        jCheckLunedi.setSelected((Boolean) stato.getOrDefault("lunedi", true));
        jCheckMartedi.setSelected((Boolean) stato.getOrDefault("martedi", true));
        jCheckMercoledi.setSelected((Boolean) stato.getOrDefault("mercoledi", true));
        jCheckGiovedi.setSelected((Boolean) stato.getOrDefault("giovedi", true));
        jCheckVenerdi.setSelected((Boolean) stato.getOrDefault("venerdi", true));
        jCheckSabato.setSelected((Boolean) stato.getOrDefault("sabato", true));

        jCheckBoxSubtitleShowDOW.setSelected((Boolean) stato.getOrDefault("subtitleDow", true));
        jCheckBoxSubtitleShowPlannedDate.setSelected((Boolean) stato.getOrDefault("subtitlePlannedDate", true));
        jCheckBoxSubtitleShowDates.setSelected((Boolean) stato.getOrDefault("subtitleDates", true));
        jCheckBoxSubtitleShowTrains.setSelected((Boolean) stato.getOrDefault("subtitleTrainsList", true));
        // A stored value that is not a Boolean makes the cast throw; the exception is swallowed
        // and the checkbox keeps its initial selected state.
        try {
            jCheckBoxDirezioneNormale.setSelected((Boolean) stato.getOrDefault("direzioneNormale", true));
        } catch (Exception e) {
        }
        try {
            jCheckBoxDirezioneInversa.setSelected((Boolean) stato.getOrDefault("direzioneInversa", true));
        } catch (Exception e) {
        }
        jSpinnerStep.setValue((Integer) stato.getOrDefault("step", 60));

        // Each panel gets its own freshly built sample list, because every getRitardiTreni call
        // re-reads the data source; the titles are built from the options restored just above.
        statisticheStazionePanelGrafico.initialize(trenoBase, interfacciaOrario, interfacciaFile, testi, getRitardiTreni(), (Integer) jSpinnerStep.getValue(),
                getGraphTitle(), getDowSubtitle(), getPlannedDateSubtitle(), getDatesSubtitle(), getTrainsListSubtitle());
        statisticheStazionePanelGraficoRitardiMediTriangoli1.initialize(trenoBase, interfacciaOrario, interfacciaFile, testi, getRitardiTreni(),
                getGraphTitle(), getDowSubtitle(), getPlannedDateSubtitle(), getDatesSubtitle(), getTrainsListSubtitle());
        // The ordered panel takes an extra null argument in both initialize and updateData, and
        // starts with its legend hidden, while the two punctuality panels show it.
        statisticheStazionePanelGraficoRitardiMediOrdinati1.initialize(interfacciaOrario, interfacciaFile, testi, getRitardiTreni(), null,
                getGraphTitle(), getDowSubtitle(), getPlannedDateSubtitle(), getDatesSubtitle(), getTrainsListSubtitle());
        statisticheStazionePanelGraficoRitardiMediOrdinati1.showLegend(false);
        statisticheStazionePanelControlloPuntualitaSecondi1.initialize(trenoBase, interfacciaOrario, interfacciaFile, testi, getRitardiTreni(),
                getGraphTitle(), getDowSubtitle(), getPlannedDateSubtitle(), getDatesSubtitle(), getTrainsListSubtitle());
        statisticheStazionePanelControlloPuntualitaSecondi1.showLegend(true);
        statisticheStazionePanelControlloPuntualitaPercentuale1.initialize(trenoBase, interfacciaOrario, interfacciaFile, testi, getRitardiTreni(),
                getGraphTitle(), getDowSubtitle(), getPlannedDateSubtitle(), getDatesSubtitle(), getTrainsListSubtitle());
        statisticheStazionePanelControlloPuntualitaPercentuale1.showLegend(true);

        jButtonUpdateList.setText(testi.getString("CircolatoMain.tuttiITreni"));
        jButtonUpdateListTrainNodes.setText(testi.getString("CircolatoMain.treniNodo"));

        // Without a reference train there is no category to offer, so both radio buttons are
        // hidden and the default "all categories" selection stays in force.
        if (null == numeroTreno) {
            jRadioButtonCategoriaCorrente.setVisible(false);
            jRadioButtonTutteCategorie.setVisible(false);
        } else {
            String nomeCategoria = "";
            // In file mode every train matching the number pattern is visited and the label keeps
            // the category of the last one; if none matches, the label is formatted with an empty
            // name.
            if (usaFile) {
                for (TrenoRiferimento idT : interfacciaFile.getIDTrenoDaNumeroGlob(numeroTreno)) {
                    int cat = interfacciaFile.getCategoriaTreno(idT);
                    nomeCategoria = interfacciaOrario.getAnagrafiche().getCategorieTreno().getCategoria(cat).getDescrizione(tipoCodice);
                }
            } else {
                TrenoRiferimento idT = interfacciaOrario.getOrarioTreni().getIDTrenoDaNumero(numeroTreno);
                if (null != idT) {
                    int cat = interfacciaOrario.getOrarioTreni().getCategoriaTreno(idT);
                    nomeCategoria = interfacciaOrario.getAnagrafiche().getCategorieTreno().getCategoria(cat).getDescrizione(tipoCodice);
                }
            }
            jRadioButtonCategoriaCorrente.setText(MessageFormat.format(testi.getString("CircolatoMain.categoriaCorrente"),
                    nomeCategoria
            ));
        }
        jRadioButtonTutteCategorie.setText(testi.getString("CircolatoMain.tutteCategorie"));

        // Registers the frame with trenoBase once it is fully built; formWindowClosing saves the
        // options before the frame is disposed.
        trenoBase.addOpenWindow(this);
    }

    /**
     * Changes the day range and planned day, rebuilds mapTreniPassaggi from scratch, and pushes
     * new data to every panel. Unlike createDataset, it neither repaints nor sets the legends.
     */
    public void updateDatesTimes(int giornataPianificato, int giornoInizio, int giornoFine) {
        this.giornataPianificato = giornataPianificato;
        this.giornoInizio = giornoInizio;
        this.giornoFine = giornoFine;

        mapTreniPassaggi = new HashMap<>();
        // The same rebuild as in the constructor; a new map replaces the old one, so a caller that
        // kept the previous map sees stale sets.
        for (Integer id : mappaNomiStazioniInversa.keySet()) {
            mapTreniPassaggi.put(id, new HashSet<TrenoRiferimento>());
        }
        for (TrenoRiferimento idTreno : interfacciaOrario.getOrarioTreni().getIdTreni()) {
            for (DatiPercorsoLocalita p : interfacciaOrario.getOrarioTreni().getPercorso(idTreno)) {
                if (mappaNomiStazioniInversa.containsKey(p.idLocalita)) {
                    mapTreniPassaggi.get(p.idLocalita).add(idTreno);
                }
            }
        }

        statisticheStazionePanelGrafico.updateData(getRitardiTreni(), (Integer) jSpinnerStep.getValue(),
                getGraphTitle(), getDowSubtitle(), getPlannedDateSubtitle(), getDatesSubtitle(), getTrainsListSubtitle());
        statisticheStazionePanelGraficoRitardiMediTriangoli1.updateData(getRitardiTreni(),
                getGraphTitle(), getDowSubtitle(), getPlannedDateSubtitle(), getDatesSubtitle(), getTrainsListSubtitle());
        statisticheStazionePanelGraficoRitardiMediOrdinati1.updateData(getRitardiTreni(), null,
                getGraphTitle(), getDowSubtitle(), getPlannedDateSubtitle(), getDatesSubtitle(), getTrainsListSubtitle());
        statisticheStazionePanelControlloPuntualitaSecondi1.updateData(getRitardiTreni(),
                getGraphTitle(), getDowSubtitle(), getPlannedDateSubtitle(), getDatesSubtitle(), getTrainsListSubtitle());
        statisticheStazionePanelControlloPuntualitaPercentuale1.updateData(getRitardiTreni(),
                getGraphTitle(), getDowSubtitle(), getPlannedDateSubtitle(), getDatesSubtitle(), getTrainsListSubtitle());
    }

    /**
     * Chooses the data source once per call. Each call re-runs the full extraction, so
     * createDataset and updateDatesTimes compute it five times, once per panel.
     */
    private List<DatoStatisticaStazione> getRitardiTreni() {
        if (usaFile) {
            return getRitardiTreniDaFile();
        } else {
            return getRitardiTreniDaDb();
        }
    }

    /**
     * File-based extraction: one DatoStatisticaStazione per route point at the selected station,
     * holding the per-day delays read from the file between giornoInizio and giornoFine. The
     * cutoff and the pass and direction options are not applied here.
     */
    private List<DatoStatisticaStazione> getRitardiTreniDaFile() {
        List<DatoStatisticaStazione> ritardiTreni = new ArrayList<>();
        // A blank or whitespace-only list is replaced by the pattern "*", so every train known to
        // the file is examined; otherwise the text is passed as a multi-pattern train number
        // filter.
        Set<TrenoRiferimento> treni = new HashSet<>(interfacciaFile.getIDTrenoDaNumeroGlobMultiplo(
                (jTextAreaListaTreni.getText().trim().isEmpty()) ? "*" : jTextAreaListaTreni.getText()));
        TipoRitardo tipoDiRitardo = getTipoDiRitardo();
        for (TrenoRiferimento idT : treni) {
            for (DatiPercorsoLocalita d : interfacciaFile.getPercorso(idT)) {
                if (d.idLocalita == idLocalitaSelezionata) {
                    // A route point lacking the times the chosen type needs is skipped. For STOP
                    // both times are required, so origins and terminals, which lack one side, drop
                    // out.
                    if (tipoDiRitardo == TipoRitardo.STOP && (d.oraArrivo == null || d.oraPartenza == null)) {
                        continue;
                    }
                    if (tipoDiRitardo == TipoRitardo.ARRIVAL && d.oraArrivo == null) {
                        continue;
                    }
                    if (tipoDiRitardo == TipoRitardo.DEPARTURE && d.oraPartenza == null) {
                        continue;
                    }

                    Map<Integer, Integer> ritardiArrivi = null;
                    Map<Integer, Integer> ritardiPartenze = null;
                    if (tipoDiRitardo != TipoRitardo.DEPARTURE) {
                        // The boolean argument selects arrival (true) or departure (false) delays;
                        // each map is keyed by day, so the STOP case can pair days.
                        ritardiArrivi = interfacciaFile.leggiRitardiCircolatoPerGiornata(idT, d.passaggio, true, giornoInizio, giornoFine);
                    }
                    if (tipoDiRitardo != TipoRitardo.ARRIVAL) {
                        ritardiPartenze = interfacciaFile.leggiRitardiCircolatoPerGiornata(idT, d.passaggio, false, giornoInizio, giornoFine);
                    }
                    switch (tipoDiRitardo) {
                        case STOP:
                            List<Integer> datiCombinaticirctualDelays = new ArrayList<>();
                            if (null != ritardiPartenze && null != ritardiArrivi) {
                                // Only days present in both maps give a value, equal to departure
                                // delay minus arrival delay. For example, arrival 120 s and
                                // departure 300 s on one day give 180 s; a day with only an
                                // arrival delay adds nothing.
                                for (Integer key : ritardiArrivi.keySet()) {
                                    if (ritardiPartenze.containsKey(key)) {
                                        datiCombinaticirctualDelays.add(ritardiPartenze.get(key) - ritardiArrivi.get(key));
                                    }
                                }
                            }
                            // A point with no values is kept, with an empty list, only when
                            // "include trains without actual data" is checked; the arrival time is
                            // its reference time.
                            if (!datiCombinaticirctualDelays.isEmpty()
                                    || jCheckBoxIncludeTrainsWithoutActualData.isSelected()) {
                                ritardiTreni.add(new DatoStatisticaStazione(d.oraArrivo, idT, d, datiCombinaticirctualDelays));
                            }
                            break;
                        case ARRIVAL:
                            // The values() of the day map become the sample list, so the day keys
                            // are dropped and the order follows the map's own iteration.
                            if ((ritardiArrivi != null && !ritardiArrivi.values().isEmpty())
                                    || jCheckBoxIncludeTrainsWithoutActualData.isSelected()) {
                                ritardiTreni.add(new DatoStatisticaStazione(d.oraArrivo, idT, d,
                                        ritardiArrivi == null ? new ArrayList<Integer>() : new ArrayList<>(ritardiArrivi.values())));
                            }
                            break;
                        case DEPARTURE:
                            if ((ritardiPartenze != null && !ritardiPartenze.values().isEmpty())
                                    || jCheckBoxIncludeTrainsWithoutActualData.isSelected()) {
                                // Departure samples are placed on the timeline at the scheduled
                                // departure time, while ARRIVAL and STOP use the scheduled
                                // arrival.
                                ritardiTreni.add(new DatoStatisticaStazione(d.oraPartenza, idT, d,
                                        ritardiPartenze == null ? new ArrayList<Integer>() : new ArrayList<>(ritardiPartenze.values())));
                            }
                            break;
                    }
                }
            }
        }

        return ritardiTreni;
    }

    /**
     * Timetable-based extraction: it picks the trains, runs the headway calculation for the
     * selected station and days, then reads one value per passage and day from ct.getTimeData.
     * Passages with no values are dropped unless the "without actual data" box is checked.
     */
    private List<DatoStatisticaStazione> getRitardiTreniDaDb() {
        List<DatoStatisticaStazione> dati = new ArrayList<>();
        Set<TrenoRiferimento> setT;
        // Train selection has three levels of priority: the typed list first, then the time
        // interval, then the planned day.
        if (!jTextAreaListaTreni.getText().isEmpty()) {
            setT = new HashSet<>(interfacciaOrario.getOrarioTreni().getIDTrenoDaNumeroGlobMultiplo(jTextAreaListaTreni.getText()));
        } else {
            if (timeInterval != null) {
                setT = interfacciaOrario.getSelezioneTreni().treniInIntervallo(timeInterval);
            } else {
                setT = interfacciaOrario.getSelezioneTreni().treniInGiornata(giornataPianificato);
            }
        }

        // determino la lista di treni da esaminare
        // determino la giornata
        try {
            // Only trains that both pass the selected station and belong to the selection are sent
            // to applyUpdate, along with the filtered days and the single station id. When this
            // throws ErrorCodeException, the stack trace is printed and an empty list is returned.
            Set<TrenoRiferimento> set = new HashSet<>(mapTreniPassaggi.getOrDefault(idLocalitaSelezionata, new HashSet<TrenoRiferimento>()));
            set.retainAll(setT);
            ct.applyUpdate(set, getGiornate(), new HashSet<>(Collections.singleton(idLocalitaSelezionata)));
            ct.interpolateAll();
        } catch (ErrorCodeException e) {
            e.printStackTrace();
            return dati;
        }

        // determino i codici degli archi
        Set<Integer> codiciArchiPossibili = new HashSet<>();
        for (DatiCorridoioArco arc : corridoio) {
            if (jCheckBoxDirezioneNormale.isSelected()) {
                codiciArchiPossibili.add(arc.idArco);
            } else {
                codiciArchiPossibili.add(arc.idArcoInverso);
            }
        }

        TipoRitardo tipoDiRitardo = getTipoDiRitardo();
        // Iterates the whole selection rather than the intersected set; trains that never reach
        // the station simply yield no passages.
        for (TrenoRiferimento idTreno : setT) {
            for (Integer idPassaggio : pt.collectPassagesForStation(idTreno, idLocalitaSelezionata)) {
                List<Integer> ritardiTreno = new ArrayList<>();

                // Passage indices are 1-based here, hence the minus one when indexing the route
                // list.
                DatiPercorsoLocalita posizionePercorso = interfacciaOrario.getOrarioTreni().getPercorso(idTreno).get(idPassaggio - 1);
                // Transit points are skipped unless passes are included, and always for STOP,
                // since a transit has no stop to measure; this matches the include-passes box
                // being disabled for STOP.
                if (posizionePercorso.tipoPassaggio == TipoPassaggio.TRANSITO
                        && (!jCheckBoxIncludePasses.isSelected()
                        || tipoDiRitardo == TipoRitardo.STOP)) {
                    continue;
                }

                Integer passaggioDaUsare = null;
                if (tipoDiRitardo == TipoRitardo.DEPARTURE) {
                    passaggioDaUsare = interfacciaOrario.getOrarioTreni().getPercorso(idTreno).get(idPassaggio - 1).oraPartenza;
                } else {
                    passaggioDaUsare = interfacciaOrario.getOrarioTreni().getPercorso(idTreno).get(idPassaggio - 1).oraArrivo;
                }
                // A missing scheduled time, such as no arrival at the train's origin, drops the
                // passage before any day is examined.
                if (passaggioDaUsare == null) {
                    continue;
                }

                int campione = passaggioDaUsare;
                // The reference time is moved forward by whole days until it is not before the
                // window start. For example, a start of 79200 (22:00) and a time of 3600 give 3600
                // + 86400 = 90000.
                if (timeInterval != null) {
                    while (timeInterval.getSecondiInizio() > campione) {
                        campione += 86400;        // aggiunge un giorno al campione
                    }
                }

                for (Integer idGiorno : getGiornate()) {
                    Cell2 codaTreni = null;
                    try {
                        // An exception for one day is printed and that day is treated as having no
                        // data; the other days are still read.
                        codaTreni = ct.getTimeData(idTreno, idGiorno, idPassaggio);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (null != codaTreni) {
                        switch (tipoDiRitardo) {
                            case STOP:
                                // The STOP value is end minus start. With start 120 and end 300,
                                // the value is 180, and it is kept only if the cutoff is null or
                                // 180 is below it.
                                if (codaTreni.getEnd() != null
                                        && codaTreni.getStart() != null
                                        && (taglioCode == null || codaTreni.getEnd() - codaTreni.getStart() < taglioCode)) {
                                    ritardiTreno.add(codaTreni.getEnd() - codaTreni.getStart());
                                }
                                break;
                            case ARRIVAL:
                                // il tempo di arrivo reale
                                if (codaTreni.getStart() != null
                                        && (taglioCode == null || codaTreni.getStart() < taglioCode)) {
                                    ritardiTreno.add(codaTreni.getStart());
                                }
                                break;
                            case DEPARTURE:
                                if (codaTreni.getEnd() != null
                                        && (taglioCode == null || codaTreni.getEnd() < taglioCode)) {
                                    ritardiTreno.add(codaTreni.getEnd());
                                }
                                break;
                        }
                    }
                }

                // One sample per passage, holding the values from all selected days, placed at the
                // possibly shifted reference time.
                if (!ritardiTreno.isEmpty() || jCheckBoxIncludeTrainsWithoutActualData.isSelected()) {
                    dati.add(new DatoStatisticaStazione(campione, idTreno, posizionePercorso, ritardiTreno));
                }
            }
        }
        return dati;
    }

    /**
     * Maps the selected combo text back to a type by comparing it with the localized texts; any
     * entry other than the departure and arrival texts, including the stop text, gives STOP.
     */
    private TipoRitardo getTipoDiRitardo() {
        String tipo = (String) jComboBoxTipoRitardo.getSelectedItem();
        if (tipo.equals(testi.getString("StatisticheStazione.ritardoPartenza"))) {
            return TipoRitardo.DEPARTURE;
        } else if (tipo.equals(testi.getString("StatisticheStazione.ritardoArrivo"))) {
            return TipoRitardo.ARRIVAL;
        }
        return TipoRitardo.STOP;
    }

    /**
     * Returns the days in the range whose weekday box is checked. An inverted range (start greater
     * than end) or all boxes unchecked gives an empty set.
     */
    private Set<Integer> getGiornate() {
        Set<Integer> giornate = new HashSet<>();

        for (int idGior = giornoInizio; idGior <= giornoFine; idGior++) {
            // giorno della settimana: 0 = domenica ... 6 = sabato
            switch (trenoBase.scenario.dataDaGiornata(idGior).getDay()) {
                case 0:
                    if (jCheckDomenica.isSelected()) {
                        giornate.add(idGior);
                    }
                    break;
                case 1:
                    if (jCheckLunedi.isSelected()) {
                        giornate.add(idGior);
                    }
                    break;
                case 2:
                    if (jCheckMartedi.isSelected()) {
                        giornate.add(idGior);
                    }
                    break;
                case 3:
                    if (jCheckMercoledi.isSelected()) {
                        giornate.add(idGior);
                    }
                    break;
                case 4:
                    if (jCheckGiovedi.isSelected()) {
                        giornate.add(idGior);
                    }
                    break;
                case 5:
                    if (jCheckVenerdi.isSelected()) {
                        giornate.add(idGior);
                    }
                    break;
                case 6:
                    if (jCheckSabato.isSelected()) {
                        giornate.add(idGior);
                    }
                    break;
                default:
                    break;
            }
        }
        return giornate;
    }

    /**
     * Lists the corridor's stations in order: the origin of the first valid arc, then each arc's
     * destination. For example, arcs A→B and B→C give A, B, C. Arcs missing from the network are
     * skipped, which shifts the indices the node refresh button relies on.
     */
    private void definisciComboBoxStazioni() {
        // The maps are cleared rather than replaced, so references held elsewhere, such as
        // mapTreniPassaggi's key set built from the inverse map, see the same instance.
        if (mappaNomiStazioni == null) {
            mappaNomiStazioni = new HashMap<>();
        } else {
            mappaNomiStazioni.clear();
        }
        if (mappaNomiStazioniInversa == null) {
            mappaNomiStazioniInversa = new HashMap<>();
        } else {
            mappaNomiStazioniInversa.clear();
        }
        jComboBoxStazione.removeAllItems();

        for (DatiCorridoioArco dca : corridoio) {
            DatiArco da = interfacciaOrario.getRete().getArchi().get(dca.idArco);
            if (da != null) {
                // The origin is added only while the combo is still empty, that is, for the first
                // arc found; later origins equal the previous destination.
                if (jComboBoxStazione.getItemCount() == 0) {
                    int idLoc = da.idLocalitaProvenienza;
                    String nomeLoc = interfacciaOrario.getRete().getDescrizioneLocalita(idLoc, tipoCodice.getID());
                    mappaNomiStazioni.put(nomeLoc, idLoc);
                    mappaNomiStazioniInversa.put(idLoc, nomeLoc);
                    jComboBoxStazione.addItem(nomeLoc);
                }
                int idLoc = da.idLocalitaDestinazione;
                String nomeLoc = interfacciaOrario.getRete().getDescrizioneLocalita(idLoc, tipoCodice.getID());
                mappaNomiStazioni.put(nomeLoc, idLoc);
                mappaNomiStazioniInversa.put(idLoc, nomeLoc);
                jComboBoxStazione.addItem(nomeLoc);
            }
        }
        // Reselects the current station by its description; this fires the combo listener, which
        // sets idLocalitaSelezionata again from the name map.
        jComboBoxStazione.setSelectedItem(mappaNomiStazioniInversa.get(idLocalitaSelezionata));
    }

    /**
     * The entry order (departure, arrival, stop) makes departure the initial selection, and
     * getTipoDiRitardo relies on these exact strings.
     */
    private void definisciComboTipiRitardo() {
        jComboBoxTipoRitardo.removeAllItems();
        jComboBoxTipoRitardo.addItem(testi.getString("StatisticheStazione.ritardoPartenza"));
        jComboBoxTipoRitardo.addItem(testi.getString("StatisticheStazione.ritardoArrivo"));
        jComboBoxTipoRitardo.addItem(testi.getString("StatisticheStazione.ritardoFermata"));
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // The widget texts set below are placeholders; the constructor replaces them with
        // localized texts after this method returns.
        buttonGroupCategorie = new javax.swing.ButtonGroup();
        jPanelOpzioni = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        jLabelTaglioCode = new javax.swing.JLabel();
        jComboBoxStazione = new javax.swing.JComboBox<>();
        jButtonAggiorna = new javax.swing.JButton();
        jPanel10 = new javax.swing.JPanel();
        jCheckGiovedi = new javax.swing.JCheckBox();
        jCheckMercoledi = new javax.swing.JCheckBox();
        jCheckMartedi = new javax.swing.JCheckBox();
        jCheckLunedi = new javax.swing.JCheckBox();
        jPanel11 = new javax.swing.JPanel();
        jCheckDomenica = new javax.swing.JCheckBox();
        jCheckSabato = new javax.swing.JCheckBox();
        jCheckVenerdi = new javax.swing.JCheckBox();
        jTextTaglioCode = new javax.swing.JTextField();
        jLabelStazione = new javax.swing.JLabel();
        jLabelTipoDiRitardo = new javax.swing.JLabel();
        jComboBoxTipoRitardo = new javax.swing.JComboBox<>();
        jCheckBoxIncludePasses = new javax.swing.JCheckBox();
        jCheckBoxIncludeTrainsWithoutActualData = new javax.swing.JCheckBox();
        jPanel2 = new javax.swing.JPanel();
        jCheckBoxSubtitleShowDOW = new javax.swing.JCheckBox();
        jCheckBoxSubtitleShowDates = new javax.swing.JCheckBox();
        jCheckBoxSubtitleShowPlannedDate = new javax.swing.JCheckBox();
        jCheckBoxSubtitleShowTrains = new javax.swing.JCheckBox();
        jLabelSubtitles = new javax.swing.JLabel();
        jPanel3 = new javax.swing.JPanel();
        jSpinnerStep = new javax.swing.JSpinner();
        jLabelStep = new javax.swing.JLabel();
        jPanel8 = new javax.swing.JPanel();
        jRadioButtonCategoriaCorrente = new javax.swing.JRadioButton();
        jRadioButtonTutteCategorie = new javax.swing.JRadioButton();
        jCheckBoxDirezioneNormale = new javax.swing.JCheckBox();
        jCheckBoxDirezioneInversa = new javax.swing.JCheckBox();
        jLabelTrainsList = new javax.swing.JLabel();
        jScrollPane4 = new javax.swing.JScrollPane();
        jTextAreaListaTreni = new javax.swing.JTextArea();
        jButtonUpdateList = new javax.swing.JButton();
        jButtonUpdateListTrainNodes = new javax.swing.JButton();
        jTabbedPaneGraphs = new javax.swing.JTabbedPane();
        statisticheStazionePanelGrafico = new StatisticheStazionePanelGraficoRitardiMediPerTempo();
        statisticheStazionePanelGraficoRitardiMediTriangoli1 = new StatisticheStazionePanelGraficoRitardiMediTriangoli();
        statisticheStazionePanelGraficoRitardiMediOrdinati1 = new StatisticheStazionePanelGraficoRitardiMediOrdinati();
        statisticheStazionePanelControlloPuntualitaSecondi1 = new StatisticheStazionePanelControlloPuntualitaSecondi();
        statisticheStazionePanelControlloPuntualitaPercentuale1 = new StatisticheStazionePanelControlloPuntualitaPercentuale();

        // Closing disposes the frame; the window listener is installed right after, and the
        // closing handler saves the options before dispose.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new StatisticheStazioneClosure(this));

        jPanel1.setBorder(BorderFactory.createEtchedBorder());

        jLabelTaglioCode.setText("jLabel1");

        jComboBoxStazione.addActionListener(new StatisticheStazioneClosure2(this));

        jButtonAggiorna.setText("jButton1");
        jButtonAggiorna.addActionListener(new StatisticheStazioneClosure3(this));

        // Monday through Friday start checked while Saturday and Sunday do not; the constructor
        // then applies saved values, which default to true.
        jCheckGiovedi.setSelected(true);
        jCheckGiovedi.setText("jCheckBox1");

        jCheckMercoledi.setSelected(true);
        jCheckMercoledi.setText("jCheckBox1");

        jCheckMartedi.setSelected(true);
        jCheckMartedi.setText("jCheckBox1");

        jCheckLunedi.setSelected(true);
        jCheckLunedi.setText("jCheckBox1");

        GroupLayout jPanel10Layout = new GroupLayout(jPanel10);
        jPanel10.setLayout(jPanel10Layout);
        jPanel10Layout.setHorizontalGroup(
            jPanel10Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel10Layout.createSequentialGroup()
                .addGroup(jPanel10Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jCheckGiovedi, GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel10Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jCheckLunedi)
                        .addComponent(jCheckMartedi)
                        .addComponent(jCheckMercoledi)))
                .addContainerGap(48, Short.MAX_VALUE))
        );
        jPanel10Layout.setVerticalGroup(
            jPanel10Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel10Layout.createSequentialGroup()
                .addComponent(jCheckLunedi)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jCheckMartedi)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jCheckMercoledi)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jCheckGiovedi)
                .addGap(0, 0, 0))
        );

        jCheckDomenica.setText("jCheckBox1");

        jCheckSabato.setText("jCheckBox1");

        jCheckVenerdi.setSelected(true);
        jCheckVenerdi.setText("jCheckBox1");

        GroupLayout jPanel11Layout = new GroupLayout(jPanel11);
        jPanel11.setLayout(jPanel11Layout);
        jPanel11Layout.setHorizontalGroup(
            jPanel11Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel11Layout.createSequentialGroup()
                .addGroup(jPanel11Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                    .addComponent(jCheckDomenica, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jCheckVenerdi, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jCheckSabato, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap(48, Short.MAX_VALUE))
        );
        jPanel11Layout.setVerticalGroup(
            jPanel11Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel11Layout.createSequentialGroup()
                .addComponent(jCheckVenerdi)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jCheckSabato)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jCheckDomenica)
                .addGap(0, 0, 0))
        );

        jTextTaglioCode.setBorder(BorderFactory.createEtchedBorder());

        jLabelStazione.setText("staz");

        jLabelTipoDiRitardo.setText("del type");

        jComboBoxTipoRitardo.addActionListener(new StatisticheStazioneClosure4(this));

        jCheckBoxIncludePasses.setText("incl pass");

        jCheckBoxIncludeTrainsWithoutActualData.setText("incl no actual");

        jCheckBoxSubtitleShowDOW.setSelected(true);
        jCheckBoxSubtitleShowDOW.setText("Days of week");

        jCheckBoxSubtitleShowDates.setSelected(true);
        jCheckBoxSubtitleShowDates.setText("Dates");

        jCheckBoxSubtitleShowPlannedDate.setSelected(true);
        jCheckBoxSubtitleShowPlannedDate.setText("Plan date");

        jCheckBoxSubtitleShowTrains.setSelected(true);
        jCheckBoxSubtitleShowTrains.setText("Train list");

        jLabelSubtitles.setText("Subtitles");

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jCheckBoxSubtitleShowPlannedDate)
                    .addComponent(jCheckBoxSubtitleShowDOW)
                    .addComponent(jCheckBoxSubtitleShowTrains)
                    .addComponent(jCheckBoxSubtitleShowDates)
                    .addComponent(jLabelSubtitles))
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(jLabelSubtitles)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jCheckBoxSubtitleShowDOW)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jCheckBoxSubtitleShowPlannedDate)
                .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jCheckBoxSubtitleShowDates)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jCheckBoxSubtitleShowTrains)
                .addContainerGap())
        );

        // Step spinner: initial value 60, minimum 1, no maximum, arrow increment 30. The value is
        // read as an Integer and passed only to the per-time panel.
        jSpinnerStep.setModel(new SpinnerNumberModel(60, 1, null, 30));

        jLabelStep.setText("st");

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(jLabelStep)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(jSpinnerStep)
                .addGap(0, 0, 0))
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jSpinnerStep, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelStep))
                .addGap(0, 0, 0))
        );

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jButtonAggiorna, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabelStazione)
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addComponent(jComboBoxStazione, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabelTipoDiRitardo)
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addComponent(jComboBoxTipoRitardo, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jCheckBoxIncludePasses)
                        .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jCheckBoxIncludeTrainsWithoutActualData))
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGap(44, 44, 44))
                            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                                .addGap(0, 0, Short.MAX_VALUE)
                                .addComponent(jPanel10, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED)))
                        .addComponent(jPanel11, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabelTaglioCode)
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addComponent(jTextTaglioCode))
                    .addComponent(jPanel3, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxStazione, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelStazione))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelTipoDiRitardo)
                    .addComponent(jComboBoxTipoRitardo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxIncludePasses)
                    .addComponent(jCheckBoxIncludeTrainsWithoutActualData))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(jButtonAggiorna)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelTaglioCode)
                    .addComponent(jTextTaglioCode, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel10, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jPanel11, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // A 2 by 2 grid holding, in order, the two category radio buttons and the two direction
        // checkboxes.
        jPanel8.setLayout(new GridLayout(2, 2));

        buttonGroupCategorie.add(jRadioButtonCategoriaCorrente);
        jRadioButtonCategoriaCorrente.setText("categoria corrente");
        jPanel8.add(jRadioButtonCategoriaCorrente);

        buttonGroupCategorie.add(jRadioButtonTutteCategorie);
        // "All categories" is the initial choice, so the category filter is off until the user
        // picks the current category.
        jRadioButtonTutteCategorie.setSelected(true);
        jRadioButtonTutteCategorie.setText("tutte categorie");
        jPanel8.add(jRadioButtonTutteCategorie);

        jCheckBoxDirezioneNormale.setSelected(true);
        jCheckBoxDirezioneNormale.setText("norm");
        jPanel8.add(jCheckBoxDirezioneNormale);

        jCheckBoxDirezioneInversa.setSelected(true);
        jCheckBoxDirezioneInversa.setText("inv");
        jPanel8.add(jCheckBoxDirezioneInversa);

        jLabelTrainsList.setText("t list");

        jScrollPane4.setBorder(BorderFactory.createEtchedBorder());

        jTextAreaListaTreni.setColumns(20);
        // One visible row, but the text area is inside a scroll pane, so a long train list with
        // one number per line stays usable.
        jTextAreaListaTreni.setRows(1);
        jScrollPane4.setViewportView(jTextAreaListaTreni);

        jButtonUpdateList.setText("Refresh train list");
        jButtonUpdateList.addActionListener(new StatisticheStazioneClosure5(this));

        jButtonUpdateListTrainNodes.setText("Refresh train list (selected station)");
        jButtonUpdateListTrainNodes.addActionListener(new StatisticheStazioneClosure6(this));

        GroupLayout jPanelOpzioniLayout = new GroupLayout(jPanelOpzioni);
        jPanelOpzioni.setLayout(jPanelOpzioniLayout);
        jPanelOpzioniLayout.setHorizontalGroup(
            jPanelOpzioniLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelOpzioniLayout.createSequentialGroup()
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE))
            .addGroup(jPanelOpzioniLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelOpzioniLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelOpzioniLayout.createSequentialGroup()
                        .addComponent(jLabelTrainsList)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addComponent(jScrollPane4)
                    .addGroup(jPanelOpzioniLayout.createSequentialGroup()
                        .addGroup(jPanelOpzioniLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jPanel8, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jButtonUpdateListTrainNodes, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jButtonUpdateList, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addContainerGap()))
            )
        );
        jPanelOpzioniLayout.setVerticalGroup(
            jPanelOpzioniLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelOpzioniLayout.createSequentialGroup()
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jPanel8, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jButtonUpdateList)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jButtonUpdateListTrainNodes)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jLabelTrainsList)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jScrollPane4))
        );

        GroupLayout statisticheStazionePanelGraficoLayout = new GroupLayout(statisticheStazionePanelGrafico);
        statisticheStazionePanelGrafico.setLayout(statisticheStazionePanelGraficoLayout);
        statisticheStazionePanelGraficoLayout.setHorizontalGroup(
            statisticheStazionePanelGraficoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 573, Short.MAX_VALUE)
        );
        statisticheStazionePanelGraficoLayout.setVerticalGroup(
            statisticheStazionePanelGraficoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 663, Short.MAX_VALUE)
        );

        // The tab titles set here are placeholders; the constructor renames tabs 0 to 4 in this
        // addition order.
        jTabbedPaneGraphs.addTab("tab1", statisticheStazionePanelGrafico);

        GroupLayout statisticheStazionePanelGraficoRitardiMediTriangoli1Layout = new GroupLayout(statisticheStazionePanelGraficoRitardiMediTriangoli1);
        statisticheStazionePanelGraficoRitardiMediTriangoli1.setLayout(statisticheStazionePanelGraficoRitardiMediTriangoli1Layout);
        statisticheStazionePanelGraficoRitardiMediTriangoli1Layout.setHorizontalGroup(
            statisticheStazionePanelGraficoRitardiMediTriangoli1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 573, Short.MAX_VALUE)
        );
        statisticheStazionePanelGraficoRitardiMediTriangoli1Layout.setVerticalGroup(
            statisticheStazionePanelGraficoRitardiMediTriangoli1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 663, Short.MAX_VALUE)
        );

        jTabbedPaneGraphs.addTab("tab5", statisticheStazionePanelGraficoRitardiMediTriangoli1);

        GroupLayout statisticheStazionePanelGraficoRitardiMediOrdinati1Layout = new GroupLayout(statisticheStazionePanelGraficoRitardiMediOrdinati1);
        statisticheStazionePanelGraficoRitardiMediOrdinati1.setLayout(statisticheStazionePanelGraficoRitardiMediOrdinati1Layout);
        statisticheStazionePanelGraficoRitardiMediOrdinati1Layout.setHorizontalGroup(
            statisticheStazionePanelGraficoRitardiMediOrdinati1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 573, Short.MAX_VALUE)
        );
        statisticheStazionePanelGraficoRitardiMediOrdinati1Layout.setVerticalGroup(
            statisticheStazionePanelGraficoRitardiMediOrdinati1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 663, Short.MAX_VALUE)
        );

        jTabbedPaneGraphs.addTab("tab4", statisticheStazionePanelGraficoRitardiMediOrdinati1);

        jTabbedPaneGraphs.addTab("tab2", statisticheStazionePanelControlloPuntualitaSecondi1);

        jTabbedPaneGraphs.addTab("tab3", statisticheStazionePanelControlloPuntualitaPercentuale1);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jTabbedPaneGraphs)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jPanelOpzioni, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanelOpzioni, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jTabbedPaneGraphs))
                .addContainerGap())
        );

        // Sizes the frame to the preferred sizes; WindowPlacement.restoreWindow in the constructor
        // then applies the saved placement.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Parses the cutoff before refreshing: empty text removes the cutoff. Non-numeric text shows
     * an error and returns without touching the charts, leaving the previous cutoff in force.
     */
    final void jButtonAggiornaActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonAggiornaActionPerformed
        try {
            if (jTextTaglioCode.getText().isEmpty()) {
                taglioCode = null;
            } else {
                taglioCode = Integer.parseInt(jTextTaglioCode.getText());
            }
        } catch (NumberFormatException e) {
            Dialogs.showMessageWithType(this, testi.getString("StatisticheStazione.erroreNumero"), "", Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }

        createDataset();
    } //GEN-LAST:event_jButtonAggiornaActionPerformed

    /**
     * Saves under the same keys the constructor reads, storing the cutoff as raw text and the step
     * as Integer, then saves the window placement and calls TimetableFactory.isEditable before
     * dispose.
     */
    final void formWindowClosing(WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        Map<String, Object> stato = trenoBase.getScenarioData("StatisticheStazione");
        stato.put("includiTransiti", jCheckBoxIncludePasses.isSelected());
        stato.put("includiSenzaCircolato", jCheckBoxIncludeTrainsWithoutActualData.isSelected());
        stato.put("taglioCode", jTextTaglioCode.getText());
        stato.put("domenica", jCheckDomenica.isSelected());
        stato.put("lunedi", jCheckLunedi.isSelected());
        stato.put("martedi", jCheckMartedi.isSelected());
        stato.put("mercoledi", jCheckMercoledi.isSelected());
        stato.put("giovedi", jCheckGiovedi.isSelected());
        stato.put("venerdi", jCheckVenerdi.isSelected());
        stato.put("sabato", jCheckSabato.isSelected());
        stato.put("subtitleDow", jCheckBoxSubtitleShowDOW.isSelected());
        stato.put("subtitlePlannedDate", jCheckBoxSubtitleShowPlannedDate.isSelected());
        stato.put("subtitleDates", jCheckBoxSubtitleShowDates.isSelected());
        stato.put("subtitleTrainsList", jCheckBoxSubtitleShowTrains.isSelected());
        stato.put("step", (Integer) jSpinnerStep.getValue());
        stato.put("direzioneNormale", jCheckBoxDirezioneNormale.isSelected());
        stato.put("direzioneInversa", jCheckBoxDirezioneInversa.isSelected());
        WindowPlacement.saveWindowState(this, stato);
        TimetableFactory.isEditable(this);
        dispose();
    }//GEN-LAST:event_formWindowClosing

    /**
     * Converts the selected description back to a station id; the new station is used only at the
     * next refresh, not immediately.
     */
    final void jComboBoxStazioneActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jComboBoxStazioneActionPerformed
        idLocalitaSelezionata = mappaNomiStazioni.get((String) jComboBoxStazione.getSelectedItem());
    }//GEN-LAST:event_jComboBoxStazioneActionPerformed

    final void jComboBoxTipoRitardoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jComboBoxTipoRitardoActionPerformed
        // The include-passes box is disabled for STOP because the timetable path drops transit
        // points for that type whatever the box says.
        jCheckBoxIncludePasses.setEnabled(getTipoDiRitardo() != TipoRitardo.STOP);
    }//GEN-LAST:event_jComboBoxTipoRitardoActionPerformed

    /**
     * Fills the train list with every train found on the corridor arcs over the full day range 0
     * to 86400, for the checked directions, optionally limited to the reference train's category.
     * The result replaces the text area content as sorted numbers, one per line.
     */
    final void jButtonUpdateListActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonUpdateListActionPerformed
        List<Integer> idArcoNormale = new ArrayList<>();
        List<Integer> idArcoInverso = new ArrayList<>();
        // Normal and inverse arc ids are gathered in parallel, so index k in both lists refers to
        // the same corridor section.
        for (DatiCorridoioArco dca : corridoio) {
            idArcoNormale.add(dca.idArco);
            idArcoInverso.add(dca.idArcoInverso);
        }

        List<String> treniList = new ArrayList<>();
        if (usaFile) {
            Set<StationStop> ps = new HashSet<>();
            if (jCheckBoxDirezioneNormale.isSelected()) {
                ps.addAll(interfacciaFile.leggiTreni(0L, 86400L, idArcoNormale));
            }
            if (jCheckBoxDirezioneInversa.isSelected()) {
                ps.addAll(interfacciaFile.leggiTreni(0L, 86400L, idArcoInverso));
            }
            Set<TrenoRiferimento> ls = new HashSet<>();
            // In file mode the allowed categories are those of every train matching the reference
            // number pattern, so a pattern can allow several categories.
            if (null != numeroTreno
                    && jRadioButtonCategoriaCorrente.isSelected()) {
                Set<Integer> categorie = new HashSet<>();
                for (TrenoRiferimento idT : interfacciaFile.getIDTrenoDaNumeroGlob(numeroTreno)) {
                    int cat = interfacciaFile.getCategoriaTreno(idT);
                    categorie.add(cat);
                }
                for (StationStop ost : ps) {
                    if (categorie.contains(interfacciaFile.getCategoriaTreno(ost.train))) {
                        ls.add(ost.train);
                    }
                }
            } else {
                for (StationStop stopStation : ps) {
                    ls.add(stopStation.train);
                }
            }
            for (TrenoRiferimento trainId : ls) {
                treniList.add(interfacciaFile.getNumeroTreno(trainId));
            }
        } else {
            Set<TrenoRiferimento> ls = new HashSet<>();
            if (jCheckBoxDirezioneNormale.isSelected()) {
                ls.addAll(interfacciaOrario.getSelezioneTreni().filterTrainsNotStoppingInWindow(new HashSet<>(idArcoNormale), 0, 86400));
            }
            if (jCheckBoxDirezioneInversa.isSelected()) {
                ls.addAll(interfacciaOrario.getSelezioneTreni().filterTrainsNotStoppingInWindow(new HashSet<>(idArcoInverso), 0, 86400));
            }
            // In timetable mode a single reference train gives a single category, and trains of
            // any other category are removed; if the reference number is not found, no filtering
            // is done.
            if (null != numeroTreno
                    && jRadioButtonCategoriaCorrente.isSelected()) {
                TrenoRiferimento idT = interfacciaOrario.getOrarioTreni().getIDTrenoDaNumero(numeroTreno);
                if (null != idT) {
                    int cat = interfacciaOrario.getOrarioTreni().getCategoriaTreno(idT);
                    Iterator<TrenoRiferimento> iter = ls.iterator();
                    while (iter.hasNext()) {
                        TrenoRiferimento idTreno = iter.next();
                        if (interfacciaOrario.getOrarioTreni().getCategoriaTreno(idTreno) != cat) {
                            iter.remove();
                        }
                    }
                }
            }
            for (TrenoRiferimento idT : ls) {
                treniList.add(interfacciaOrario.getOrarioTreni().getNumeroTreno(idT));

            }
        }

        // Sorting uses TrainNumberComparator, and numbers are joined with newlines and no trailing
        // newline; a train number present twice appears twice.
        Collections.sort(treniList, new TrainNumberComparator());
        Iterator<String> iter = treniList.iterator();
        String listaTreni = "";
        while (iter.hasNext()) {
            listaTreni += iter.next();
            if (iter.hasNext()) {
                listaTreni += "\n";
            }
        }
        jTextAreaListaTreni.setText(listaTreni);
    }//GEN-LAST:event_jButtonUpdateListActionPerformed

    /**
     * Fills the train list with trains at the station currently selected in the combo. Each
     * direction is identified by the arcs next to that station: the previous arc and the following
     * one.
     */
    final void jButtonUpdateListTrainNodesActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonUpdateListTrainNodesActionPerformed
        int idLocalita = -1;
        int selIndex = jComboBoxStazione.getSelectedIndex();
        Set<Integer> idArc = new HashSet<>();
        Set<Integer> idArcInv = new HashSet<>();
        // Combo index i below the corridor size means the origin of arc i; index equal to the size
        // means the destination of the last arc. For example, with 3 arcs, index 3 is the
        // destination of arc 2, and index 1 uses arcs 0 and 1.
        if (selIndex <= corridoio.size()) {
            if (selIndex == corridoio.size()) {
                // ultimo indice
                idLocalita = interfacciaOrario.getRete().getArchi().get(corridoio.get(selIndex - 1).idArco).idLocalitaDestinazione;
                // idArc collects inverse arc ids and idArcInv collects normal ones; below, the
                // normal direction box tests idArcInv and the inverse box tests idArc.
                idArc.add(corridoio.get(selIndex - 1).idArcoInverso);
                idArcInv.add(corridoio.get(selIndex - 1).idArco);
            } else {
                idLocalita = interfacciaOrario.getRete().getArchi().get(corridoio.get(selIndex).idArco).idLocalitaProvenienza;
                idArc.add(corridoio.get(selIndex).idArcoInverso);
                idArcInv.add(corridoio.get(selIndex).idArco);
                if (selIndex > 0) {
                    idArc.add(corridoio.get(selIndex - 1).idArcoInverso);
                    idArcInv.add(corridoio.get(selIndex - 1).idArco);
                }
            }
        }

        List<String> treniList = new ArrayList<>();
        if (usaFile) {
            Set<String> ls = new HashSet<>();
            Set<Integer> categorie = new HashSet<>();
            // The file query takes a category set: all categories from the registry when there is
            // no reference train or "all" is chosen, otherwise the categories of the trains
            // matching the reference pattern.
            if (null == numeroTreno
                    || jRadioButtonTutteCategorie.isSelected()) {
                for (IDatiCategoriaTreno cat : interfacciaOrario.getAnagrafiche().getCategorieTreno().getCategorie()) {
                    categorie.add(cat.getID());
                }
            } else {
                for (TrenoRiferimento idT : interfacciaFile.getIDTrenoDaNumeroGlob(numeroTreno)) {
                    int cat = interfacciaFile.getCategoriaTreno(idT);
                    categorie.add(cat);
                }
            }
            ls.addAll(interfacciaFile.leggiTreniCategorie(
                    0L,
                    86400L,
                    Collections.singleton(idLocalita),
                    categorie));

            // In file mode the query already returns train numbers, so they go straight into the
            // list without conversion.
            treniList.addAll(ls);
        } else {
            Set<TrenoRiferimento> ls = new HashSet<>();
            Set<TrenoRiferimento> treniLocalita = interfacciaOrario.getSelezioneTreni().treniInLocalita(Collections.singleton(idLocalita));
            // With both directions checked every train at the station is kept; otherwise only
            // passages whose arc lies in the chosen direction's set count, and passages without
            // arc data are ignored.
            if (jCheckBoxDirezioneNormale.isSelected() && jCheckBoxDirezioneInversa.isSelected()) {
                ls.addAll(treniLocalita);
            } else {
                Set<DatiPercorsoLocalita> ps0 = interfacciaOrario.getSelezioneTreni().passaggiInLocalita(treniLocalita, idLocalita);
                if (jCheckBoxDirezioneNormale.isSelected()) {
                    for (DatiPercorsoLocalita pl : ps0) {
                        if (pl.datiPercorsoArco != null && idArcInv.contains(pl.datiPercorsoArco.idArco)) {
                            ls.add(pl.idTreno);
                        }
                    }
                }
                if (jCheckBoxDirezioneInversa.isSelected()) {
                    for (DatiPercorsoLocalita pl : ps0) {
                        if (pl.datiPercorsoArco != null && idArc.contains(pl.datiPercorsoArco.idArco)) {
                            ls.add(pl.idTreno);
                        }
                    }
                }
            }
            // The same category filter as the corridor list button: trains whose category differs
            // from the reference train's are removed in place through the iterator.
            if (null != numeroTreno
                    && jRadioButtonCategoriaCorrente.isSelected()) {
                TrenoRiferimento idT = interfacciaOrario.getOrarioTreni().getIDTrenoDaNumero(numeroTreno);
                if (null != idT) {
                    int cat = interfacciaOrario.getOrarioTreni().getCategoriaTreno(idT);
                    Iterator<TrenoRiferimento> iter = ls.iterator();
                    while (iter.hasNext()) {
                        TrenoRiferimento idTreno = iter.next();
                        if (interfacciaOrario.getOrarioTreni().getCategoriaTreno(idTreno) != cat) {
                            iter.remove();
                        }
                    }
                }
            }
            for (TrenoRiferimento idT : ls) {
                treniList.add(interfacciaOrario.getOrarioTreni().getNumeroTreno(idT));

            }
        }

        Collections.sort(treniList, new TrainNumberComparator());
        Iterator<String> iter = treniList.iterator();
        String listaTreni = "";
        while (iter.hasNext()) {
            listaTreni += iter.next();
            if (iter.hasNext()) {
                listaTreni += "\n";
            }
        }
        jTextAreaListaTreni.setText(listaTreni);
    }//GEN-LAST:event_jButtonUpdateListTrainNodesActionPerformed

    /**
     * Sets the train list text without refreshing the charts; the new list takes effect at the
     * next update.
     */
    public void setListaTreni(String listaTreni) {
        jTextAreaListaTreni.setText(listaTreni);
    }

    /**
     * Refreshes every panel in turn: new data and titles, the legend setting, then repaint. The
     * ordered panel's legend stays hidden and the two punctuality panels show theirs.
     */
    private void createDataset() {
        statisticheStazionePanelGrafico.updateData(getRitardiTreni(), (Integer) jSpinnerStep.getValue(),
                getGraphTitle(), getDowSubtitle(), getPlannedDateSubtitle(), getDatesSubtitle(), getTrainsListSubtitle());
        statisticheStazionePanelGrafico.repaint();
        statisticheStazionePanelGraficoRitardiMediTriangoli1.updateData(getRitardiTreni(),
                getGraphTitle(), getDowSubtitle(), getPlannedDateSubtitle(), getDatesSubtitle(), getTrainsListSubtitle());
        statisticheStazionePanelGraficoRitardiMediTriangoli1.repaint();
        statisticheStazionePanelGraficoRitardiMediOrdinati1.updateData(getRitardiTreni(), null,
                getGraphTitle(), getDowSubtitle(), getPlannedDateSubtitle(), getDatesSubtitle(), getTrainsListSubtitle());
        statisticheStazionePanelGraficoRitardiMediOrdinati1.showLegend(false);
        statisticheStazionePanelGraficoRitardiMediOrdinati1.repaint();
        statisticheStazionePanelControlloPuntualitaPercentuale1.updateData(getRitardiTreni(),
                getGraphTitle(), getDowSubtitle(), getPlannedDateSubtitle(), getDatesSubtitle(), getTrainsListSubtitle());
        statisticheStazionePanelControlloPuntualitaPercentuale1.showLegend(true);
        statisticheStazionePanelControlloPuntualitaPercentuale1.repaint();
        statisticheStazionePanelControlloPuntualitaSecondi1.updateData(getRitardiTreni(),
                getGraphTitle(), getDowSubtitle(), getPlannedDateSubtitle(), getDatesSubtitle(), getTrainsListSubtitle());
        statisticheStazionePanelControlloPuntualitaSecondi1.showLegend(true);
        statisticheStazionePanelControlloPuntualitaSecondi1.repaint();
    }

    /**
     * The title key depends on the delay type, with STOP using the default branch; the selected
     * station's description fills the {0} placeholder of the localized pattern.
     */
    private String getGraphTitle() {
        String prefix = "StatisticheStazione.";
        String fullId;
        switch (getTipoDiRitardo()) {
            case ARRIVAL:
                fullId = prefix + "arrivalTitle";
                break;
            case DEPARTURE:
                fullId = prefix + "departureTitle";
                break;
            default:
                fullId = prefix + "stopTitle";
        }

        return MessageFormat.format(testi.getString(fullId),
                interfacciaOrario.getRete().getDescrizioneLocalita(idLocalitaSelezionata, tipoCodice.getID()));

    }

    /**
     * Returns null when the weekday subtitle is off. Otherwise it lists the checked days from
     * Sunday to Saturday, separated by ", "; for example, Monday and Saturday give the Monday
     * abbreviation, a comma and space, and the Saturday abbreviation. With no day checked, an
     * empty string fills the pattern.
     */
    private String getDowSubtitle() {
        if (!jCheckBoxSubtitleShowDOW.isSelected()) {
            return null;
        }

        String dow = "";
        if (jCheckDomenica.isSelected()) {
            dow += testi.getString("StatisticheStazione.domenicaAbbr");
        }
        if (jCheckLunedi.isSelected()) {
            if (!dow.isEmpty()) {
                dow += ", ";
            }
            dow += testi.getString("StatisticheStazione.lunediAbbr");
        }
        if (jCheckMartedi.isSelected()) {
            if (!dow.isEmpty()) {
                dow += ", ";
            }
            dow += testi.getString("StatisticheStazione.martediAbbr");
        }
        if (jCheckMercoledi.isSelected()) {
            if (!dow.isEmpty()) {
                dow += ", ";
            }
            dow += testi.getString("StatisticheStazione.mercolediAbbr");
        }
        if (jCheckGiovedi.isSelected()) {
            if (!dow.isEmpty()) {
                dow += ", ";
            }
            dow += testi.getString("StatisticheStazione.giovediAbbr");
        }
        if (jCheckVenerdi.isSelected()) {
            if (!dow.isEmpty()) {
                dow += ", ";
            }
            dow += testi.getString("StatisticheStazione.venerdiAbbr");
        }
        if (jCheckSabato.isSelected()) {
            if (!dow.isEmpty()) {
                dow += ", ";
            }
            dow += testi.getString("StatisticheStazione.sabatoAbbr");
        }

        return MessageFormat.format(testi.getString("StatisticheStazione.dowTitle"),
                dow);
    }

    /**
     * Returns null when hidden; otherwise the planned day's date formatted as dd/MM/yyyy, for
     * example 05/03/2021.
     */
    private String getPlannedDateSubtitle() {
        if (!jCheckBoxSubtitleShowPlannedDate.isSelected()) {
            return null;
        }

        SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy");
        return MessageFormat.format(testi.getString("StatisticheStazione.plannedDateTitle"),
                fmt.format(trenoBase.scenario.dataDaGiornata(giornataPianificato)));
    }

    /**
     * In file mode the raw start and end day numbers are shown, since the days are simulation
     * days; in timetable mode both are converted to dd/MM/yyyy dates.
     */
    private String getDatesSubtitle() {
        if (!jCheckBoxSubtitleShowDates.isSelected()) {
            return null;
        }

        if (null != interfacciaFile) {
            return MessageFormat.format(testi.getString("StatisticheStazione.simulationPeriodTitle"),
                    giornoInizio, giornoFine);
        } else {
            SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy");
            return MessageFormat.format(testi.getString("StatisticheStazione.datesTitle"),
                    fmt.format(trenoBase.scenario.dataDaGiornata(giornoInizio)),
                    fmt.format(trenoBase.scenario.dataDaGiornata(giornoFine)));
        }
    }

    /**
     * Shows "*" for an empty list, matching the "all trains" reading of an empty area, and
     * otherwise puts the list on one line by replacing each newline with a space.
     */
    private String getTrainsListSubtitle() {
        if (!jCheckBoxSubtitleShowTrains.isSelected()) {
            return null;
        }

        return MessageFormat.format(testi.getString("StatisticheStazione.trainsListTitle"),
                (jTextAreaListaTreni.getText().isEmpty()) ? "*" : jTextAreaListaTreni.getText().replace("\n", " "));
    }
    // <editor-fold defaultstate="collapsed" desc="Variables">//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroupCategorie;
    private javax.swing.JButton jButtonAggiorna;
    private javax.swing.JButton jButtonUpdateList;
    private javax.swing.JButton jButtonUpdateListTrainNodes;
    private javax.swing.JCheckBox jCheckBoxDirezioneInversa;
    private javax.swing.JCheckBox jCheckBoxDirezioneNormale;
    private javax.swing.JCheckBox jCheckBoxIncludePasses;
    private javax.swing.JCheckBox jCheckBoxIncludeTrainsWithoutActualData;
    private javax.swing.JCheckBox jCheckBoxSubtitleShowDOW;
    private javax.swing.JCheckBox jCheckBoxSubtitleShowDates;
    private javax.swing.JCheckBox jCheckBoxSubtitleShowPlannedDate;
    private javax.swing.JCheckBox jCheckBoxSubtitleShowTrains;
    private javax.swing.JCheckBox jCheckDomenica;
    private javax.swing.JCheckBox jCheckGiovedi;
    private javax.swing.JCheckBox jCheckLunedi;
    private javax.swing.JCheckBox jCheckMartedi;
    private javax.swing.JCheckBox jCheckMercoledi;
    private javax.swing.JCheckBox jCheckSabato;
    private javax.swing.JCheckBox jCheckVenerdi;
    /**
     * Holds station descriptions only; the matching ids come from mappaNomiStazioni.
     */
    private javax.swing.JComboBox<String> jComboBoxStazione;
    /**
     * Its three entries are the localized departure, arrival and stop texts, and getTipoDiRitardo
     * reads the delay type back from the selected string.
     */
    private javax.swing.JComboBox<String> jComboBoxTipoRitardo;
    private javax.swing.JLabel jLabelStazione;
    private javax.swing.JLabel jLabelStep;
    private javax.swing.JLabel jLabelSubtitles;
    private javax.swing.JLabel jLabelTaglioCode;
    private javax.swing.JLabel jLabelTipoDiRitardo;
    private javax.swing.JLabel jLabelTrainsList;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel10;
    private javax.swing.JPanel jPanel11;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel8;
    private javax.swing.JPanel jPanelOpzioni;
    private javax.swing.JRadioButton jRadioButtonCategoriaCorrente;
    private javax.swing.JRadioButton jRadioButtonTutteCategorie;
    private javax.swing.JScrollPane jScrollPane4;
    private javax.swing.JSpinner jSpinnerStep;
    private javax.swing.JTabbedPane jTabbedPaneGraphs;
    /**
     * Shared input and output: the list buttons and listener callbacks write it, and both data
     * paths and the trains subtitle read it.
     */
    private javax.swing.JTextArea jTextAreaListaTreni;
    /**
     * Raw cutoff text; it is parsed into taglioCode by the update button and at construction, and
     * saved unparsed when the window closes.
     */
    private javax.swing.JTextField jTextTaglioCode;
    private StatisticheStazionePanelControlloPuntualitaPercentuale statisticheStazionePanelControlloPuntualitaPercentuale1;
    private StatisticheStazionePanelControlloPuntualitaSecondi statisticheStazionePanelControlloPuntualitaSecondi1;
    private StatisticheStazionePanelGraficoRitardiMediPerTempo statisticheStazionePanelGrafico;
    private StatisticheStazionePanelGraficoRitardiMediOrdinati statisticheStazionePanelGraficoRitardiMediOrdinati1;
    private StatisticheStazionePanelGraficoRitardiMediTriangoli statisticheStazionePanelGraficoRitardiMediTriangoli1;
    // End of variables declaration//GEN-END:variables

    @Override
    public void dataRefreshed(FiltroTreni filtro) {
        // Acts only when the filter carries selected trains or ids. It resets pt and refills the
        // existing per-station sets in place, so the keys stay the same; the charts are not
        // refreshed.
        if ((filtro.treniSelezionati != null && !filtro.treniSelezionati.isEmpty()) || (filtro.idSelezionati != null && !filtro.idSelezionati.isEmpty())) {
            pt.reset();
            for (Integer id : mapTreniPassaggi.keySet()) {
                mapTreniPassaggi.get(id).clear();
            }
            for (TrenoRiferimento idTreno : interfacciaOrario.getOrarioTreni().getIdTreni()) {
                for (DatiPercorsoLocalita p : interfacciaOrario.getOrarioTreni().getPercorso(idTreno)) {
                    if (mappaNomiStazioniInversa.containsKey(p.idLocalita)) {
                        mapTreniPassaggi.get(p.idLocalita).add(idTreno);
                    }
                }
            }
        }
    }

    @Override
    public void aggiornaBottoneSalva() {
    }

    @Override
    public void updateTrainsList(String listaTreni) {
        // Accepts a comma-separated list with optional spaces and shows one number per line; for
        // example, "101, 203,305" becomes three lines.
        jTextAreaListaTreni.setText(listaTreni.replaceAll(",\\s*", "\n"));
    }

    @Override
    public void updateTrainGroupsList(String listaGruppi) {
        // Builds one line per train of every named group; a train in two named groups appears
        // twice, and the result replaces the current list.
        String listaTreni="";
        // Names must be separated by a comma followed by at least one whitespace character: "G1,
        // G2" yields two names, while "G1,G2" stays one name and matches no group unless one is
        // literally called that.
        Set<String> gruppi = new HashSet<>(Arrays.asList(listaGruppi.split(",\\s+")));
        for (Integer idGruppo : interfacciaOrario.getGruppiTreni().getIdFamiglie()) {
            if (gruppi.contains(interfacciaOrario.getGruppiTreni().getNomeFamiglia(idGruppo))) {
                // verifico di aggiungere il treno
                for (TrenoRiferimento idTreno : interfacciaOrario.getGruppiTreni().getTreniFamiglia(idGruppo)) {
                    // The newline is added before every train except the first, so the text never
                    // ends with a newline.
                    if (!listaTreni.isEmpty()) {
                        listaTreni += "\n";
                    }
                    listaTreni+=interfacciaOrario.getOrarioTreni().getNumeroTreno(idTreno);
                }
            }
        }
        jTextAreaListaTreni.setText(listaTreni);
    }
}
