/*
 * Swing window that charts train punctuality along a corridor of consecutive network arcs as a
 * stacked bar chart, with one bar per station and passage kind. The constructor loads texts,
 * restores the saved window state and fills the station table. After that, the refresh button or
 * updateDatesTimes runs createDataset, which resolves the typed train list, reads each train's
 * passage at the chosen stations, feeds ElaborazioneStatistiche and turns its cumulative values
 * into bands. Those bands fill both the chart dataset and datiSalvataggio, which the CSV export
 * writes out. Closing stores the controls back into the scenario data map read at start.
 */
package com.cymelia.circolato;

import com.cymelia.database.DateUtils2;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.localita.StationStop;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.MainWindowController;
import com.cymelia.editor.TrainsListener;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.TrainNumberComparator;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.ColorCellRenderer;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.ConsoleFrame;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFile;
import com.cymelia.fondamentali.stato.ModelloTabellaLocalita;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiCorridoioArco;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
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
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.ui.HorizontalAlignment;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.VerticalAlignment;
import org.jfree.util.SortOrder;

/**
 * The overridden methods at the end of the class route save to the CSV export and close to the
 * window-closing handler. updateTrainsList only replaces the train text area, and print,
 * dataRefreshed and aggiornaBottoneSalva do nothing.
 */
public class StatisticheCorridoio extends BaseFrame implements TrainsListener, AscoltatoreDati, DocumentHandle {

    /**
     * Controller that supplies the database connection, the current scenario (its id and start
     * date) and the per-scenario settings map read at construction and written on close.
     */
    private MainWindowController trenoBase;
    private ModelloTabellaLocalita tableModelSelezioneStatisticheLocalita;
    private ResourceBundle testi;
    private JFreeChart jfreechart;
    private DefaultCategoryDataset dataset;
    private String titolo;
    /**
     * Own copy of the corridor arcs in travel order. The origin of arc k is station row k of the
     * selection table, and the destination of the last arc is the final row.
     */
    private LinkedList<DatiCorridoioArco> corridoio;
    /**
     * Built from the controller's connection and scenario id, and handed unchanged to every
     * ElaborazioneStatistiche.caricaDati call.
     */
    private DBConnector con;
    /**
     * Queue cut passed to statisticaI and statisticaIp. Only the refresh button sets it, to
     * Integer.MAX_VALUE when the field is blank or not a number. Until that button is pressed it
     * keeps the int default 0.
     */
    private int taglioCode;
    /**
     * Sized 4 so that the passage-kind code parsed from a query key (1, 2 or 3) indexes it
     * directly. Entries are created the first time a kind is needed and then reused by every later
     * refresh.
     */
    private ElaborazioneStatistiche[] elaborazioneStatistiche; // Index:
    // 0:
    // unused
    // 1:Part
    // 2:Arr
    // 3:Sosta
    private InterfacciaFile interfacciaFile;
    /**
     * True when a file interface was supplied. Every data read in this class branches on it
     * between interfacciaFile and interfacciaOrario.
     */
    private boolean usaFile;
    private String numeroTreno;
    /**
     * giornoInizio and giornoFine are day offsets from inizioScenario, both inclusive. They size
     * the day mask in selezioneGiornate and give the dates in the chart subtitle.
     */
    private int giornoInizio;
    private int giornoFine;
    /**
     * Separate Date object holding the scenario start. It anchors both the weekday computation and
     * the date subtitle.
     */
    private Date inizioScenario;
    /**
     * Maps a station description to its location id. elencaStazioniCorridoio fills it, and
     * createDataset uses it to turn table rows back into ids. Two stations with the same
     * description would collide, and the later one would win.
     */
    private Map<String, Integer> mappaNomiStazioni;
    /**
     * Reverse map, from location id to description, used to label chart categories and CSV rows.
     */
    private Map<Integer, String> mappaNomiStazioniInversa;
    /**
     * Maps station id to (train to passage value). createDataset rebuilds it on each run and
     * passes it whole to caricaDati.
     */
    private Map<Integer, Map<TrenoRiferimento, Integer>> mapStazioneTrenoPassaggio;
    private IDatiTipoCodice tipoCodice;
    /**
     * One record per bar segment from the latest createDataset run, in the order the segments were
     * added. The CSV export writes exactly these records.
     */
    private LinkedList<DatiSalvataggioStatisticheCorridoio> datiSalvataggio;
    /**
     * Threshold and colour tables for the two tabs. Their colours are applied to the chart series
     * in createDataset, and both tables are saved on close.
     */
    private PuntualitaTableModel puntualitaTableModel;
    private MedieTableModel medieTableModel;
    /**
     * Obtained with this window as argument. formWindowClosing calls
     * TimetableFactory.unregisterWindow(this) for the same window.
     */
    private InterfacciaOrario interfacciaOrario;

    /**
     * Builds only the components. None of the data fields that the other constructor sets are
     * initialised here.
     */
    public StatisticheCorridoio() {
        initComponents();
    }

    /**
     * archi must be in travel order, because station rows are taken from arc origins plus the last
     * arc's destination. numeroTreno may be null, which hides the category radios and defaults the
     * direction to down. A null interfacciaFile selects timetable mode.
     */
    public StatisticheCorridoio(MainWindowController trenoBase, IDatiTipoCodice tipoCodice, List<DatiCorridoioArco> archi, String numeroTreno, InterfacciaFile interfacciaFile, int giornoInizio, int giornoFine) {
        this.trenoBase = trenoBase;
        interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
        // Four slots, with slot 0 never used (see the kind codes 1 departures, 2 arrivals, 3
        // stops).
        elaborazioneStatistiche = new ElaborazioneStatistiche[4];
        this.tipoCodice = tipoCodice;
        con = new DBConnector(trenoBase.trenoMain.connection, trenoBase.scenario.idScenario);
        // Copying the list means later changes to the caller's list leave this corridor unchanged.
        corridoio = new LinkedList<>(archi);
        this.interfacciaFile = interfacciaFile;
        usaFile = (interfacciaFile != null);
        this.numeroTreno = numeroTreno;
        this.giornoInizio = giornoInizio;
        this.giornoFine = giornoFine;
        inizioScenario = new Date(trenoBase.scenario.dataInizio.getTime());
        // locale
        try {
            // If the text bundle is missing, or its VersioneProgramma differs from
            // TrenoMain.versioneProgramma, the whole program ends through System.exit(0) before
            // any window is shown.
            testi = ResourceBundle.getBundle("com.cymelia.circolato.testi",
                    TrenoMain.lingua);
            if (!testi.getString("VersioneProgramma").equals(
                    TrenoMain.versioneProgramma)) {
                System.exit(0);
            }
        } catch (MissingResourceException e) {
            System.exit(0);
        }

        // Settings map shared with formWindowClosing. Values are read back with casts to String
        // and boolean, so their types must match what the closing handler stores under the same
        // keys.
        Map<String, Object> statoFinestra = this.trenoBase
                .getScenarioData("StatisticheCorridoio");

        // The dataset and station table model must exist before initComponents, because
        // createChart wraps the dataset and jTable1 receives the model there. createChart also
        // reads testi, which is why the bundle is loaded first.
        dataset = new DefaultCategoryDataset();
        tableModelSelezioneStatisticheLocalita = new ModelloTabellaLocalita();
        initComponents();

        // The field is typed JPanel, but initComponents stores a ChartPanel in it, so the cast is
        // needed to reach the draw-size settings.
        ChartPanel jPanelGrafico = (ChartPanel)this.jPanelGrafico;
        // ChartPanel draws at its minimum or maximum size and scales the result when the panel
        // falls outside that range. A zero minimum and a large maximum make the chart render at
        // the panel's real size in almost every case.
        jPanelGrafico.setMinimumDrawWidth(0);
        jPanelGrafico.setMinimumDrawHeight(0);
        jPanelGrafico.setMaximumDrawWidth(7680);
        jPanelGrafico.setMaximumDrawHeight(4320);


        WindowPlacement.restoreWindow(this, statoFinestra);
        setTitle(testi.getString("StatisticheCorridoio.titolo"));
        jButtonAggiorna.setText(testi.getString("StatisticheCorridoio.aggiorna"));
        jButtonModificaListaTreni.setText(testi
                .getString("StatisticheCorridoio.modificaListaTreni"));
        jButtonModificaListaTreniNodo.setText(testi
                .getString("StatisticheCorridoio.treniNodo"));
        jButtonSalvaCSV.setText(testi.getString("StatisticheCorridoio.esportaCSV"));
        jRadioDirezioneSu.setText(testi.getString("StatisticheCorridoio.direzioneSu"));
        jRadioDirezioneGiu.setText(testi.getString("StatisticheCorridoio.direzioneGiu"));
        jRadioButtonTutteCategorie.setText(testi.getString("StatisticheCorridoio.tutteCategorie"));
        // With a reference train, its category id is read from the file or the timetable. Its
        // description then fills the "current category" radio label.
        if (numeroTreno != null) {
            int idCategoria;

            if (usaFile) {
                idCategoria = this.interfacciaFile
                        .getCategoriaTreno(this.interfacciaFile.leggiIDTrenoDaNumero(numeroTreno));
            } else {
                idCategoria = interfacciaOrario.getTreni()
                        .getCategoriaTreno(interfacciaOrario.getTreni().getIDTrenoDaNumero(numeroTreno));
            }
            // The category description always comes from the timetable's base data, even in file
            // mode. Only the category id is taken from the file.
            String nomeCategoria = interfacciaOrario.getDatiBase().getCategorieTreno()
                    .getCategoria(idCategoria).getDescrizione(tipoCodice);
            jRadioButtonCategoriaCorrente.setText(MessageFormat.format(testi
                    .getString("StatisticheCorridoio.categoriaCorrente"),
                    nomeCategoria));
        } else {
            // Without a reference train there is no category to compare against, so both category
            // radios are hidden. The list builders then never filter by category.
            jRadioButtonCategoriaCorrente.setVisible(false);
            jRadioButtonTutteCategorie.setVisible(false);
        }
        jLabelTaglioCode.setText(testi
                .getString("StatisticheCorridoio.taglioCode"));
        jLabelArriviSosteBottom
                .setText(testi.getString("StatisticheCorridoio.sogliaRitardoPerStimaBottom"));
        jLabelArriviSosteTop
                .setText(testi.getString("StatisticheCorridoio.sogliaRitardoPerStimaTop"));
        jTextAreaListaTreni.setText(numeroTreno);
        jCheckLunedi
                .setText(testi.getString("StatisticheCorridoio.lunedi"));
        jCheckMartedi
                .setText(testi.getString("StatisticheCorridoio.martedi"));
        jCheckMercoledi
                .setText(testi.getString("StatisticheCorridoio.mercoledi"));
        jCheckGiovedi
                .setText(testi.getString("StatisticheCorridoio.giovedi"));
        jCheckVenerdi
                .setText(testi.getString("StatisticheCorridoio.venerdi"));
        jCheckSabato
                .setText(testi.getString("StatisticheCorridoio.sabato"));
        jCheckDomenica
                .setText(testi.getString("StatisticheCorridoio.domenica"));
        jTabbedTipoStatistica.setTitleAt(0, testi.getString("StatisticheCorridoio.I"));
        jTabbedTipoStatistica.setTitleAt(1, testi.getString("StatisticheCorridoio.Ip"));
        jButtonColoriDefaultBluI.setText(testi.getString("StatisticheCorridoio.coloriBluDefault"));
        jButtonColoriDefaultVerdeRossoI.setText(testi.getString("StatisticheCorridoio.coloriVerdeRossoDefault"));
        jButtonColoriDefaultM.setText(testi.getString("StatisticheCorridoio.coloriBluDefault"));
        jLabelTrainsList.setText(testi.getString("StatisticheCorridoio.listaTreni"));
        jLabel1.setText(testi.getString("StatisticheCorridoio.sottotitoli"));
        jCheckBoxSubtitleShowDOW.setText(testi.getString("StatisticheCorridoio.sottotitoliDayOfWeek"));
        jCheckBoxSubtitleShowTrains.setText(testi.getString("StatisticheCorridoio.sottotitoliTrains"));
        jCheckBoxSubtitleShowDates.setText(testi.getString("StatisticheCorridoio.sottotitoliDates"));

        // Columns 1 and 2 of the punctuality table show colours. They match the two columns that
        // jTableIMouseClicked lets the user edit.
        puntualitaTableModel = new PuntualitaTableModel(testi, statoFinestra);
        jTableI.setModel(puntualitaTableModel);
        jTableI.getColumnModel().getColumn(1).setCellRenderer(new ColorCellRenderer(true));
        jTableI.getColumnModel().getColumn(2).setCellRenderer(new ColorCellRenderer(true));
        // The mean table has a single colour column, column 1, which is the only one
        // jTableMMouseClicked edits.
        medieTableModel = new MedieTableModel(testi, statoFinestra);
        jTableM.setModel(medieTableModel);
        jTableM.getColumnModel().getColumn(1).setCellRenderer(new ColorCellRenderer(true));
        
        // Restored values fall back to blank thresholds, Monday to Friday selected and weekend
        // cleared, and all three subtitles on.
        jTextTaglioCode.setText((String) statoFinestra
                .getOrDefault("taglioCode", ""));
        jCheckSabato.setSelected((boolean) statoFinestra.getOrDefault(
                "sabato", false));
        jCheckDomenica.setSelected((boolean) statoFinestra.getOrDefault(
                "domenica", false));
        jCheckLunedi.setSelected((boolean) statoFinestra.getOrDefault(
                "lunedi", true));
        jCheckMartedi.setSelected((boolean) statoFinestra.getOrDefault(
                "martedi", true));
        jCheckMercoledi.setSelected((boolean) statoFinestra.getOrDefault(
                "mercoledi", true));
        jCheckGiovedi.setSelected((boolean) statoFinestra.getOrDefault(
                "giovedi", true));
        jCheckVenerdi.setSelected((boolean) statoFinestra.getOrDefault(
                "venerdi", true));
        jTextArriviRitardoMinimo.setText((String) statoFinestra.getOrDefault(
                "sosteBottom", ""));
        jTextArriviRitardoMassimo.setText((String) statoFinestra.getOrDefault(
                "sosteTop", ""));
        jCheckBoxSubtitleShowDOW.setSelected((boolean) statoFinestra.getOrDefault(
                "subtitleDow", true));
        jCheckBoxSubtitleShowDates.setSelected((boolean) statoFinestra.getOrDefault(
                "subtitleDates", true));
        jCheckBoxSubtitleShowTrains.setSelected((boolean) statoFinestra.getOrDefault(
                "subtitleTrainsList", true));
        // A missing key means the choice was never saved, and then neither category radio is
        // selected by this code.
        Boolean tutteCategorie= (Boolean) statoFinestra.get("tutteCategorie");
        if (tutteCategorie!=null) 
            if (tutteCategorie) this.jRadioButtonTutteCategorie.setSelected(true);
            else this.jRadioButtonCategoriaCorrente.setSelected(true);
        
        // Picks the direction in which the reference train uses more corridor arcs, as computed by
        // isDirezioneDefaultDown.
        if (isDirezioneDefaultDown()) {
            jRadioDirezioneGiu.setSelected(true);
        } else {
            jRadioDirezioneSu.setSelected(true);
        }

        // Must run after initComponents and after interfacciaOrario is set. It fills the station
        // table and the two name maps that createDataset relies on.
        elencaStazioniCorridoio();
    }

    /**
     * Returns true when the reference train's route contains at least as many forward corridor
     * arcs (idArco) as inverse ones (idArcoInverso). Forward arcs are the ones the "down" radio
     * queries elsewhere. It also returns true when there is no reference train.
     */
    private boolean isDirezioneDefaultDown() {
        // -true  se in direzione discendente ho più transiti 
        // -false sennò
        // in caso di parità, true
        if (numeroTreno==null) return true;
        
        // Sets give constant-time membership checks for each arc of the train's route.
        Set<Integer> idArchi=new HashSet<>();
        Set<Integer> idArchiInversi=new HashSet<>();
        for(DatiCorridoioArco ca:corridoio){
            idArchi.add(ca.idArco);
            idArchiInversi.add(ca.idArcoInverso);
        }
        int nDiretti=0;
        int nInversi=0;
        // Walks every location of the reference train's route. Locations with no datiPercorsoArco
        // contribute nothing to either count.
        for(DatiPercorsoLocalita dpl: usaFile 
                ? interfacciaFile.getPercorso(interfacciaFile.leggiIDTrenoDaNumero(numeroTreno))
                : interfacciaOrario.getTreni().getPercorso(interfacciaOrario.getTreni().getIDTrenoDaNumero(numeroTreno)))
            if (dpl.datiPercorsoArco!=null) {
                if (idArchi.contains(dpl.datiPercorsoArco.idArco))
                    nDiretti++;
                if (idArchiInversi.contains(dpl.datiPercorsoArco.idArco))
                    nInversi++;
            }
        // For example, 5 forward arcs against 2 inverse arcs gives true, and "down" is selected. A
        // 3 to 3 tie also gives true.
        return nDiretti>=nInversi;
        
    }

    /**
     * Lets the owner change the day window and recompute at once. The recomputation uses the
     * taglioCode last parsed by the refresh button.
     */
    public void updateDatesTimes(int giornoInizio, int giornoFine) {
        this.giornoInizio = giornoInizio;
        this.giornoFine = giornoFine;
        createDataset();
    }

    // INIZIO STATISTICA
    private void createDataset() {
        // Builds query keys from the station table, loads each selected passage kind, then
        // converts cumulative statistics into stacked bands for the chart and the CSV. The delay
        // bounds are widened by one: entering 60 and 300 passes 59 and 301. A blank or non-numeric
        // field leaves the Integer extreme, so that side has no limit.
        int sogliaRitardoPerStimaMassima = Integer.MAX_VALUE;
        int sogliaRitardoPerStimaMinima = Integer.MIN_VALUE;
        try {
            sogliaRitardoPerStimaMinima = Integer.parseInt(jTextArriviRitardoMinimo
                    .getText()) - 1;
        } catch (NumberFormatException e) {
        }
        try {
            sogliaRitardoPerStimaMassima = Integer.parseInt(jTextArriviRitardoMassimo
                    .getText()) + 1;
        } catch (NumberFormatException e) {
        }

        // One code string per table row, such as "AS", giving which passage kinds to query for
        // that station.
        String[] tipoPassaggio = getTipiQuery();
        LinkedList<String> idStazioniQuery;
        int i = 0;

        int numeroLinee = tableModelSelezioneStatisticheLocalita
                .getNumeroLinee();

        idStazioniQuery = new LinkedList<>();

        LinkedList<String> nomeStazioni = tableModelSelezioneStatisticheLocalita
                .getNomiStazioni();

        // "Down" walks the rows top to bottom, and "up" bottom to top, so the bar order follows
        // the direction of travel. Each key is "stationId-kind", with kind 2 for arrival, 3 for
        // stop and 1 for departure. Within a station the keys are added in that order.
        if (!jRadioDirezioneSu.isSelected()) {
            for (String stazione : nomeStazioni) {
                if (tipoPassaggio[i].contains("A")) {
                    idStazioniQuery.add(mappaNomiStazioni.get(stazione) + "-2");
                }
                if (tipoPassaggio[i].contains("S")) {
                    idStazioniQuery.add(mappaNomiStazioni.get(stazione) + "-3");
                }
                if (tipoPassaggio[i].contains("D")) {
                    idStazioniQuery.add(mappaNomiStazioni.get(stazione) + "-1");
                }
                i++;
            }
        } else {
            // Stations are read in reverse while tipoPassaggio keeps its table order.
            // numeroLinee-i-1 therefore picks each station's own row: with 4 rows, i=0 reads row
            // 3, which is the last station. This requires the name list and row count to match.
            Iterator it = nomeStazioni.descendingIterator();
            while (it.hasNext()) {
                String stazione = (String) it.next();
                if (tipoPassaggio[numeroLinee-i -1].contains("A")) {
                    idStazioniQuery.add(mappaNomiStazioni.get(stazione) + "-2");
                }
                if (tipoPassaggio[numeroLinee-i -1].contains("S")) {
                    idStazioniQuery.add(mappaNomiStazioni.get(stazione) + "-3");
                }
                if (tipoPassaggio[numeroLinee-i -1].contains("D")) {
                    idStazioniQuery.add(mappaNomiStazioni.get(stazione) + "-1");
                }
                i++;
            }
        }

        // ORA ESEGUO LE QUERY RELATIVE
        if (jTextAreaListaTreni != null) {
            // Gathers every train matched by the typed list, which may hold several numbers or
            // patterns. The set drops duplicates.
            Set<TrenoRiferimento> setTreni = new HashSet<>();
            String numeroTrenoDaCercare = jTextAreaListaTreni.getText();
            if (usaFile) {
                setTreni.addAll(interfacciaFile
                        .getIDTrenoDaNumeroGlobMultiplo(numeroTrenoDaCercare));
            } else {
                setTreni.addAll(interfacciaOrario.getTreni()
                        .getIDTrenoDaNumeroGlobMultiplo(numeroTrenoDaCercare));
            }

            // Keyed by station id only. A station queried for two kinds recomputes the same map
            // and overwrites it, since the value depends only on the station and the train set.
            mapStazioneTrenoPassaggio = new HashMap<>();
            for (String stazioneTipo : idStazioniQuery) {
                // i is reused here to hold the station id taken from the key.
                i = Integer.parseInt(stazioneTipo.split("-")[0]);
                Map<TrenoRiferimento, Integer> mapArrivo = new HashMap<>();
                if (usaFile) {
                    for (TrenoRiferimento idT : setTreni) {
                        mapArrivo.put(idT, interfacciaFile.leggiPassaggio(idT, i, 1));
                    }
                } else {
                    for (TrenoRiferimento idT : setTreni) {
                        // In timetable mode a train with no route entry at this station is left
                        // out, so the map holds only trains that pass it. The file branch stores
                        // leggiPassaggio's result for every train.
                        DatiPercorsoLocalita percorso = interfacciaOrario.getPercorsi().getPercorsoLocalita(idT, i);
                        if (percorso != null) {
                            mapArrivo.put(idT, percorso.passaggio);
                        }
                    }
                }
                mapStazioneTrenoPassaggio.put(i, mapArrivo);
            }

            int idTTreno;

            // carico le statistiche che mi servono
            for (i = 1; i < 4; i++) {
                if ((tableModelSelezioneStatisticheLocalita.isPartenzeSelezionate() && i == 1)
                        || (tableModelSelezioneStatisticheLocalita.isArriviSelezionati() && i == 2)
                        || (tableModelSelezioneStatisticheLocalita.isSosteSelezionate() && i == 3)) {
                    if (elaborazioneStatistiche[i] == null) {
                        elaborazioneStatistiche[i] = new ElaborazioneStatistiche();
                    }

                    // ELABORO LE GIORNATE
                    boolean[] pSettimana = selezioneGiornate();

                    elaborazioneStatistiche[i].caricaDati(interfacciaFile, con,
                            interfacciaOrario, mapStazioneTrenoPassaggio,
                            i, giornoInizio, giornoFine, pSettimana,
                            sogliaRitardoPerStimaMassima,
                            sogliaRitardoPerStimaMinima);
                }
            } // giro sulle query

            // ora ho i dati
            // creo dataset
            List<Integer> soglieI = new ArrayList<>();
            Map<Integer, Double> statisticaVecchia;
            Map<Integer, Double> statistica;
            Double datoStatistico;
            Iterator<Integer> itSoglieI;
            Integer sogliaVecchia;
            int sogliaCorrente;
            String seriesName;
            String categ;
            String error;

            // Symmetric delay thresholds around zero. For example, keys 60 and 300 give [-300,
            // -60, 0, 60, 300] after sorting. That makes 2n+1 thresholds plus one open-ended band,
            // for 2n+2 series.
            soglieI.add(0);
            for (Integer valoreSoglia : puntualitaTableModel.mapSoglieNeg.keySet()) {
                i = valoreSoglia;
                soglieI.add(i);
                soglieI.add(-i);
            }
            Collections.sort(soglieI);
            // Sorted threshold keys of the mean tab, one series each.
            List<Integer> soglieM = new ArrayList<>();
            for (Integer valoreSoglia : medieTableModel.mapSoglie.keySet()) {
                soglieM.add(valoreSoglia);
            }
            Collections.sort(soglieM);
            // Clearing both collections together keeps the chart and the CSV export describing the
            // same run.
            dataset.clear();
            datiSalvataggio = new LinkedList<>();
            DatiSalvataggioStatisticheCorridoio datiSalvataggioRecord;
            // createStackedBarChart builds a CategoryPlot, so this cast holds for the chart made
            // in createChart.
            CategoryPlot categoryPlot = (CategoryPlot) jfreechart
                    .getPlot();
            // Tab 0 shows the share of passages in each delay band, stacked to 100 percent.
            if (jTabbedTipoStatistica.getSelectedIndex() == 0) {

                for (String idQuery : idStazioniQuery) {
                    // The key splits into the station id and the kind code. The kind picks both
                    // the statistics object and the label suffix.
                    String[] codici = idQuery.split("-");
                    idTTreno = Integer.parseInt(codici[0]);
                    i = Integer.parseInt(codici[1]);
                    itSoglieI = soglieI.iterator();
                    switch (i) {
                        case 1:
                            categ = " (d)";
                            break;
                        case 2:
                            categ = " (a)";
                            break;
                        case 3:
                            categ = " (s)";
                            break;
                        default:
                            categ = "errore";
                            break;
                    }
                    // Reset for each station, so the first threshold's cumulative value is used as
                    // is rather than differenced.
                    statisticaVecchia = new HashMap<>();
                    sogliaVecchia = null;
                    while (itSoglieI.hasNext()) {
                        sogliaCorrente = itSoglieI.next();
                        error = "error";
                        // percentuale cumulata fino alla soglia corrente
                        statistica = elaborazioneStatistiche[i].statisticaI(sogliaCorrente, taglioCode);

                        datoStatistico = statistica.get(idTTreno);
                        if (datoStatistico != null) {
                            if (statisticaVecchia.get(idTTreno) != null) {
                                datoStatistico -= statisticaVecchia.get(idTTreno);
                            }
                            // The first band is open below ("D [s] ≤ -300"). Later bands name both
                            // limits ("-300 < D [s] ≤ -60").
                            if (sogliaVecchia == null) {
                                seriesName = "D [s] \u2264 " + sogliaCorrente;
                            } else {
                                seriesName = sogliaVecchia + " < D [s] \u2264 " + sogliaCorrente;
                            }
                            // Rows are series names and columns are station labels. The same band
                            // name at every station is one series and shares one colour.
                            dataset.addValue(datoStatistico, seriesName,
                                    mappaNomiStazioniInversa.get(idTTreno)
                                            + categ);
                            datiSalvataggioRecord = new DatiSalvataggioStatisticheCorridoio();
                            datiSalvataggioRecord.valore = datoStatistico;
                            datiSalvataggioRecord.localita = mappaNomiStazioniInversa
                                    .get(idTTreno) + categ;
                            datiSalvataggioRecord.daRitardo = sogliaVecchia;
                            datiSalvataggioRecord.aRitardo = sogliaCorrente;
                            datiSalvataggio.add(datiSalvataggioRecord);

                            // Advances only when this station had a value, so a missing threshold
                            // widens the next band's lower limit.
                            sogliaVecchia = sogliaCorrente;
                        }
                        statisticaVecchia = statistica;
                    }
                    // The last band is open above and takes what remains to 100. Its CSV record
                    // has a null upper bound.
                    if (statisticaVecchia.get(idTTreno) != null) {
                        datoStatistico = 100 - statisticaVecchia.get(idTTreno);
                        dataset.addValue(datoStatistico, sogliaVecchia
                                        + " \u2264 D [s]",
                                mappaNomiStazioniInversa.get(idTTreno)
                                        + categ);
                        datiSalvataggioRecord = new DatiSalvataggioStatisticheCorridoio();
                        datiSalvataggioRecord.valore = datoStatistico;
                        datiSalvataggioRecord.localita = mappaNomiStazioniInversa
                                .get(idTTreno) + categ;
                        datiSalvataggioRecord.daRitardo = sogliaVecchia;
                        datiSalvataggioRecord.aRitardo = null;
                        datiSalvataggio.add(datiSalvataggioRecord);
                    }
                }

                // Series 0 takes coloreNegInf and the last series colorePosInf. Then, with
                // threshold keys listed as 60 and 300, series 1 and 2 take the negative colours of
                // 300 and 60, and series 3 and 4 take the positive colours of 60 and 300.
                CategoryItemRenderer renderer = categoryPlot.getRenderer();
                LinkedList<Integer> l2 = new LinkedList<>(
                        puntualitaTableModel.mapSoglieNeg.keySet());

                renderer.setSeriesPaint(0,
                        puntualitaTableModel.coloreNegInf);
                if (categoryPlot.getDataset().getRowCount() > 0) {
                    renderer.setSeriesPaint(categoryPlot.getDataset().getRowCount() - 1,
                            puntualitaTableModel.colorePosInf);
                }
                // An upper limit of 101 leaves a little headroom above a full 100 percent stack.
                categoryPlot.getRangeAxis().setRange(0, 101);
                categoryPlot.getRangeAxis().setLabel("Percentage");

                for (i = 0; i < l2.size(); i++) {
                    renderer.setSeriesPaint(i + 1,
                            puntualitaTableModel.mapSoglieNeg.get(l2
                                    .get(l2.size() - i - 1)));
                }
                for (i = 0; i < l2.size(); i++) {
                    renderer.setSeriesPaint(i + l2.size() + 1,
                            puntualitaTableModel.mapSogliePos
                                    .get(l2.get(i)));
                }
            }

            // Tab 1 shows the delay value reached at each threshold, stacked so that each bar top
            // equals the highest threshold's value.
            if (jTabbedTipoStatistica.getSelectedIndex() == 1) {

                categoryPlot.getRangeAxis().setLabel("Delay [s]");

                for (String idQuery : idStazioniQuery) {
                    String[] codici = idQuery.split("-");
                    idTTreno = Integer.parseInt(codici[0]);
                    i = Integer.parseInt(codici[1]);
                    itSoglieI = soglieM.iterator();
                    switch (i) {
                        case 1:
                            categ = " (d)";
                            break;
                        case 2:
                            categ = " (a)";
                            break;
                        case 3:
                            categ = " (s)";
                            break;
                        default:
                            categ = "errore";
                            break;
                    }
                    statisticaVecchia = new HashMap<>();
                    sogliaVecchia = null;
                    while (itSoglieI.hasNext()) {
                        sogliaCorrente = itSoglieI.next();
                        error = "error";
                        // statisticaIp is read per threshold and per kind, in the same pattern as
                        // tab 0 but over the mean tab's keys.
                        statistica = elaborazioneStatistiche[i].statisticaIp(sogliaCorrente, taglioCode);

                        datoStatistico = statistica.get(idTTreno);
                        if (datoStatistico != null) {
                            // statP keeps the raw value for the CSV while the chart stacks
                            // differences. Values 120 and 300 at two thresholds draw segments of
                            // 120 and 180 but save 120 and 300.
                            double statP= datoStatistico;
                            if (statisticaVecchia.get(idTTreno) != null) {
                                datoStatistico -= statisticaVecchia.get(idTTreno);
                            }
                            if (sogliaVecchia == null) {
                                // Labels read as percentile ranges, open below for the first
                                // threshold and bounded on both sides after that.
                                seriesName = "%\u2264" + sogliaCorrente;
                            } else {
                                seriesName = sogliaVecchia + "<%\u2264" + sogliaCorrente;
                            }
                            dataset.addValue(datoStatistico, seriesName,
                                    mappaNomiStazioniInversa.get(idTTreno)
                                            + categ);
                            datiSalvataggioRecord = new DatiSalvataggioStatisticheCorridoio();
                            datiSalvataggioRecord.valore = statP;
                            datiSalvataggioRecord.localita = mappaNomiStazioniInversa
                                    .get(idTTreno) + categ;
                            datiSalvataggioRecord.daRitardo = sogliaVecchia;
                            datiSalvataggioRecord.aRitardo = sogliaCorrente;
                            datiSalvataggio.add(datiSalvataggioRecord);

                            sogliaVecchia = sogliaCorrente;
                        }
                        statisticaVecchia = statistica;
                    }
                }

                // Series i takes the colour of the i-th key in the key set's iteration order. This
                // matches the sorted series order when that iteration is ascending.
                CategoryItemRenderer renderer = categoryPlot.getRenderer();
                LinkedList<Integer> l2 = new LinkedList<>(
                        medieTableModel.mapSoglie.keySet());
                for (i = 0; i < categoryPlot.getDataset().getRowCount(); i++) {
                    renderer.setSeriesPaint(i, medieTableModel.mapSoglie.get(l2
                            .get(i)));
                }
                // Delay values have no fixed scale, so the axis is left to fit the data.
                categoryPlot.getRangeAxis().setAutoRange(true);

            }
        }
        
        // Subtitles are rebuilt on every run, so toggling a checkbox takes effect at the next
        // refresh.
        if (jfreechart!=null) {
            // In JFreeChart the legend is itself a subtitle, so clearSubtitles would remove it. It
            // is saved first and added back.
            LegendTitle leg=jfreechart.getLegend();
            jfreechart.clearSubtitles();
            jfreechart.addLegend(leg);
        
            if (jCheckBoxSubtitleShowDOW.isSelected()) {
                StringBuilder s=new StringBuilder();
                // Each selected day adds " | XXX", starting from Sunday. substring(2) drops the
                // leading " |", so only Tuesday gives " TUE".
                if (jCheckDomenica.isSelected()) s.append(" | SUN");
                if (jCheckLunedi.isSelected()) s.append(" | MON");
                if (jCheckMartedi.isSelected()) s.append(" | TUE");
                if (jCheckMercoledi.isSelected()) s.append(" | WED");
                if (jCheckGiovedi.isSelected()) s.append(" | THR");
                if (jCheckVenerdi.isSelected()) s.append(" | FRI");
                if (jCheckSabato.isSelected()) s.append(" | SAT");
                if (s.length() > 0) {
                    jfreechart.addSubtitle(new TextTitle(s.substring(2), new Font("Tahoma",0,12),Color.GRAY,
                            RectangleEdge.TOP,HorizontalAlignment.CENTER,VerticalAlignment.TOP,RectangleInsets.ZERO_INSETS));
                }
            }
            // In file mode the file name replaces the date range, since the day offsets apply to
            // the scenario only.
            if (jCheckBoxSubtitleShowDates.isSelected()) {
                if (usaFile) {
                    jfreechart.addSubtitle(new TextTitle("File: "+interfacciaFile.getFileName(), new Font("Tahoma",0,12 ) ,
                            Color.GRAY, RectangleEdge.TOP,HorizontalAlignment.CENTER, VerticalAlignment.TOP,RectangleInsets.ZERO_INSETS));
                } else {
                    StringBuilder s= new StringBuilder();
                    SimpleDateFormat sdf= new SimpleDateFormat("dd/MM/yyyy");
                    // The range is the scenario start plus giornoInizio days to the start plus
                    // giornoFine days, both inclusive. An offset of 0 shows the scenario start
                    // itself.
                    s.append(sdf.format(DateUtils2.addDays(inizioScenario,giornoInizio)));
                    s.append(" - ");
                    s.append(sdf.format(DateUtils2.addDays(inizioScenario,giornoFine)));
                    jfreechart.addSubtitle(new TextTitle(s.toString(), new Font("Tahoma",0,12 ) ,
                            Color.GRAY, RectangleEdge.TOP,HorizontalAlignment.CENTER, VerticalAlignment.TOP,RectangleInsets.ZERO_INSETS));
                }
            }
            if (jCheckBoxSubtitleShowTrains.isSelected()) {
                // Line breaks become commas so that a multi-line train list fits on one subtitle
                // line.
                String s=jTextAreaListaTreni.getText().replaceAll("\n",",");
                jfreechart.addSubtitle(new TextTitle("Train(s): "+s, new Font("Tahoma",0,10 ) ,
                        Color.GRAY, RectangleEdge.TOP,HorizontalAlignment.CENTER, VerticalAlignment.TOP,RectangleInsets.ZERO_INSETS));
            }
        }

    }

    /**
     * Creates the stacked vertical bar chart once, over the shared dataset, and stores it in
     * jfreechart. Later runs change only the data, the series paints and the subtitles. Needs
     * testi for the domain axis label.
     */
    private JFreeChart createChart(CategoryDataset dataset) {
        

        jfreechart = ChartFactory.createStackedBarChart(titolo,
                "", // domain axis label
                "", // range axis label
                dataset, // data
                PlotOrientation.VERTICAL, // orientation
                true, // include legend
                false, // tooltips?
                false // URLs?
        );

        // NOW DO SOME OPTIONAL CUSTOMISATION OF THE CHART...
        jfreechart.setBackgroundPaint(Color.white);

        // set the background color for the chart...
        CategoryPlot plot=(CategoryPlot)jfreechart.getPlot();
        plot.setBackgroundPaint(Color.lightGray);
        plot.setRangeGridlinePaint(Color.white);
        plot.setRangeGridlineStroke(new BasicStroke(1));
        
        CategoryAxis domainAxis = plot.getDomainAxis();
        // Vertical category labels leave room for long station names with their kind suffix.
        domainAxis.setCategoryLabelPositions(
                        CategoryLabelPositions.UP_90);
        
        LegendTitle leg =jfreechart.getLegend();
        leg.setVisible(true);
        leg.setPosition(RectangleEdge.RIGHT);
        // Descending order lists the last series first, so the legend reads top-down like the
        // stacked segments above the axis.
        leg.setSortOrder(SortOrder.DESCENDING);
        leg.setFrame(BlockBorder.NONE);
        leg.setLegendItemGraphicAnchor(RectangleAnchor.CENTER);
        leg.setLegendItemGraphicLocation(RectangleAnchor.CENTER);
        domainAxis.setLabel(testi.getString("StatisticheCorridoio.didascalia"));
        
        // The cast relies on the stacked bar chart using a BarRenderer subclass. Outlines are
        // turned off and StandardBarPainter fills the bars.
        BarRenderer renderer=(BarRenderer) plot.getRenderer();
        renderer.setDrawBarOutline(false);
        renderer.setBarPainter( new StandardBarPainter());
        
        return jfreechart;

    }

    /**
     * Creates and lays out every component. It calls createChart, so the dataset, testi and the
     * station table model must already be set.
     */
    private void initComponents() {

        buttonGroupCategorie = new ButtonGroup();
        buttonGroupDirezione = new ButtonGroup();
        // The chart panel is created here, around the chart built from the shared dataset.
        jPanelGrafico = new ChartPanel(createChart(dataset));
        jTabbedTipoStatistica = new JTabbedPane();
        jPanel2 = new JPanel();
        jScrollPane1 = new JScrollPane();
        jTableI = new JTable();
        jButtonColoriDefaultBluI = new JButton();
        jButtonColoriDefaultVerdeRossoI = new JButton();
        jPanel3 = new JPanel();
        jButtonColoriDefaultM = new JButton();
        jScrollPane3 = new JScrollPane();
        jTableM = new JTable();
        jScrollPane4 = new JScrollPane();
        jTextAreaListaTreni = new JTextArea();
        jPanel5 = new JPanel();
        jButtonAggiorna = new JButton();
        jButtonSalvaCSV = new JButton();
        jPanel9 = new JPanel();
        jPanel10 = new JPanel();
        jCheckGiovedi = new JCheckBox();
        jCheckMercoledi = new JCheckBox();
        jCheckMartedi = new JCheckBox();
        jCheckLunedi = new JCheckBox();
        jPanel11 = new JPanel();
        jCheckDomenica = new JCheckBox();
        jCheckSabato = new JCheckBox();
        jCheckVenerdi = new JCheckBox();
        jScrollPane5 = new JScrollPane();
        jTable1 = new JTable();
        jLabel1 = new JLabel();
        jCheckBoxSubtitleShowDOW = new JCheckBox();
        jCheckBoxSubtitleShowDates = new JCheckBox();
        jCheckBoxSubtitleShowTrains = new JCheckBox();
        jPanel1 = new JPanel();
        jTextTaglioCode = new JTextField();
        jLabelTaglioCode = new JLabel();
        jLabelArriviSosteBottom = new JLabel();
        jTextArriviRitardoMinimo = new JTextField();
        jLabelArriviSosteTop = new JLabel();
        jTextArriviRitardoMassimo = new JTextField();
        jLabelTrainsList = new JLabel();
        jPanel4 = new JPanel();
        jButtonModificaListaTreni = new JButton();
        jButtonModificaListaTreniNodo = new JButton();
        jRadioButtonCategoriaCorrente = new JRadioButton();
        jRadioButtonTutteCategorie = new JRadioButton();
        jRadioDirezioneGiu = new JRadioButton();
        jRadioDirezioneSu = new JRadioButton();

        // The window disposes itself on close. The window listener also reaches formWindowClosing,
        // which saves settings and disposes explicitly.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        // Lower bound on the window size.
        setMinimumSize(new Dimension(600, 670));
        addWindowListener(new StatisticheCorridoioClosure(this));

        jPanelGrafico.setBorder(BorderFactory.createEtchedBorder());

        // An empty layout with a zero-to-unbounded gap lets the chart panel shrink or grow freely
        // with the window.
        GroupLayout jPanelGraficoLayout = new GroupLayout(jPanelGrafico);
        jPanelGrafico.setLayout(jPanelGraficoLayout);
        jPanelGraficoLayout.setHorizontalGroup(jPanelGraficoLayout
                .createParallelGroup(Alignment.LEADING).addGap(0, 0,
                        Short.MAX_VALUE));
        jPanelGraficoLayout.setVerticalGroup(jPanelGraficoLayout
                .createParallelGroup(Alignment.LEADING).addGap(0, 0,
                        Short.MAX_VALUE));

        // Preferred size of the tab area that holds the two threshold tables.
        jTabbedTipoStatistica.setPreferredSize(new Dimension(586, 142));

        jScrollPane1.setBorder(BorderFactory.createEtchedBorder());

        // Each clickable component gets its own listener object, constructed with this frame.
        jTableI.addMouseListener(new StatisticheCorridoioClosure2(this));
        jScrollPane1.setViewportView(jTableI);

        jButtonColoriDefaultBluI.setText("Blu");
        jButtonColoriDefaultBluI
                .addActionListener(new StatisticheCorridoioClosure3(this));

        jButtonColoriDefaultVerdeRossoI.setText("VerdeRosso");
        jButtonColoriDefaultVerdeRossoI
                .addActionListener(new StatisticheCorridoioClosure4(this));

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout
                .setHorizontalGroup(jPanel2Layout
                        .createParallelGroup(Alignment.LEADING)
                        .addGroup(
                                jPanel2Layout
                                        .createSequentialGroup()
                                        .addContainerGap()
                                        .addComponent(jScrollPane1,
                                                GroupLayout.DEFAULT_SIZE, 459,
                                                Short.MAX_VALUE)
                                        .addPreferredGap(
                                                ComponentPlacement.RELATED)
                                        .addGroup(
                                                jPanel2Layout
                                                        .createParallelGroup(
                                                                Alignment.LEADING,
                                                                false)
                                                        .addComponent(
                                                                jButtonColoriDefaultBluI,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                120,
                                                                Short.MAX_VALUE)
                                                        .addComponent(
                                                                jButtonColoriDefaultVerdeRossoI,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                Short.MAX_VALUE))
                                        .addContainerGap()));
        jPanel2Layout
                .setVerticalGroup(jPanel2Layout
                        .createParallelGroup(Alignment.LEADING)
                        .addGroup(
                                jPanel2Layout
                                        .createSequentialGroup()
                                        .addContainerGap()
                                        .addGroup(
                                                jPanel2Layout
                                                        .createParallelGroup(
                                                                Alignment.LEADING)
                                                        .addGroup(
                                                                jPanel2Layout
                                                                        .createSequentialGroup()
                                                                        .addComponent(
                                                                                jButtonColoriDefaultBluI)
                                                                        .addPreferredGap(
                                                                                ComponentPlacement.RELATED,
                                                                                46,
                                                                                Short.MAX_VALUE)
                                                                        .addComponent(
                                                                                jButtonColoriDefaultVerdeRossoI))
                                                        .addComponent(
                                                                jScrollPane1,
                                                                GroupLayout.PREFERRED_SIZE,
                                                                0,
                                                                Short.MAX_VALUE))
                                        .addContainerGap()));

        // Tab index 0 holds the punctuality table and index 1 the mean table. createDataset picks
        // the statistic from the selected index, and the constructor replaces both titles.
        jTabbedTipoStatistica.addTab("I", jPanel2);

        jButtonColoriDefaultM.setText("jButton1");
        jButtonColoriDefaultM
                .addActionListener(new StatisticheCorridoioClosure5(this));

        jScrollPane3.setBorder(BorderFactory.createEtchedBorder());

        jTableM.addMouseListener(new StatisticheCorridoioClosure6(this));
        jScrollPane3.setViewportView(jTableM);

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout
                .setHorizontalGroup(jPanel3Layout
                        .createParallelGroup(Alignment.LEADING)
                        .addGroup(
                                jPanel3Layout
                                        .createSequentialGroup()
                                        .addContainerGap()
                                        .addComponent(jScrollPane3,
                                                GroupLayout.DEFAULT_SIZE, 449,
                                                Short.MAX_VALUE)
                                        .addPreferredGap(
                                                ComponentPlacement.RELATED)
                                        .addComponent(jButtonColoriDefaultM,
                                                GroupLayout.PREFERRED_SIZE, 130,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addContainerGap()));
        jPanel3Layout
                .setVerticalGroup(jPanel3Layout
                        .createParallelGroup(Alignment.LEADING)
                        .addGroup(
                                Alignment.TRAILING,
                                jPanel3Layout
                                        .createSequentialGroup()
                                        .addContainerGap()
                                        .addGroup(
                                                jPanel3Layout
                                                        .createParallelGroup(
                                                                Alignment.TRAILING)
                                                        .addComponent(
                                                                jButtonColoriDefaultM,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                92,
                                                                Short.MAX_VALUE)
                                                        .addComponent(
                                                                jScrollPane3,
                                                                GroupLayout.PREFERRED_SIZE,
                                                                0,
                                                                Short.MAX_VALUE))
                                        .addContainerGap()));

        jTabbedTipoStatistica.addTab("M", jPanel3);

        jScrollPane4.setBorder(BorderFactory.createEtchedBorder());
        // Both scroll bars are disabled, so the train text area is never scrolled. It is sized to
        // 20 columns by 5 rows.
        jScrollPane4
                .setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane4
                .setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

        jTextAreaListaTreni.setColumns(20);
        jTextAreaListaTreni.setRows(5);
        jScrollPane4.setViewportView(jTextAreaListaTreni);

        jPanel5.setBorder(BorderFactory.createEtchedBorder());

        jButtonAggiorna.setText("jButton1");
        jButtonAggiorna.addActionListener(new StatisticheCorridoioClosure7(this));

        jButtonSalvaCSV.setText("jButton1");
        jButtonSalvaCSV.addActionListener(new StatisticheCorridoioClosure8(this));

        // One row of columns: Monday to Thursday in the first column, Friday to Sunday in the
        // second.
        jPanel9.setLayout(new GridLayout(1, 0));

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
        jPanel10Layout
                .setHorizontalGroup(jPanel10Layout
                        .createParallelGroup(Alignment.LEADING)
                        .addGroup(
                                jPanel10Layout
                                        .createSequentialGroup()
                                        .addGroup(
                                                jPanel10Layout
                                                        .createParallelGroup(
                                                                Alignment.TRAILING)
                                                        .addComponent(
                                                                jCheckGiovedi,
                                                                Alignment.LEADING)
                                                        .addGroup(
                                                                jPanel10Layout
                                                                        .createParallelGroup(
                                                                                Alignment.LEADING)
                                                                        .addComponent(
                                                                                jCheckLunedi)
                                                                        .addComponent(
                                                                                jCheckMartedi)
                                                                        .addComponent(
                                                                                jCheckMercoledi)))
                                        .addGap(0, 0, 0)));
        jPanel10Layout.setVerticalGroup(jPanel10Layout.createParallelGroup(
                Alignment.LEADING).addGroup(
                jPanel10Layout
                        .createSequentialGroup()
                        .addComponent(jCheckLunedi)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jCheckMartedi)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jCheckMercoledi)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jCheckGiovedi).addGap(0, 0, 0)));

        jPanel9.add(jPanel10);

        jCheckDomenica.setText("jCheckBox1");

        jCheckSabato.setText("jCheckBox1");

        jCheckVenerdi.setSelected(true);
        jCheckVenerdi.setText("jCheckBox1");

        GroupLayout jPanel11Layout = new GroupLayout(jPanel11);
        jPanel11.setLayout(jPanel11Layout);
        jPanel11Layout
                .setHorizontalGroup(jPanel11Layout
                        .createParallelGroup(Alignment.LEADING)
                        .addGroup(
                                jPanel11Layout
                                        .createSequentialGroup()
                                        .addGroup(
                                                jPanel11Layout
                                                        .createParallelGroup(
                                                                Alignment.TRAILING,
                                                                false)
                                                        .addComponent(
                                                                jCheckDomenica,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                Short.MAX_VALUE)
                                                        .addComponent(
                                                                jCheckVenerdi,
                                                                GroupLayout.Alignment.LEADING,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                Short.MAX_VALUE)
                                                        .addComponent(
                                                                jCheckSabato,
                                                                GroupLayout.Alignment.LEADING,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                Short.MAX_VALUE))
                                        .addGap(0, 0, 0)));
        jPanel11Layout
                .setVerticalGroup(jPanel11Layout
                        .createParallelGroup(Alignment.LEADING)
                        .addGroup(
                                jPanel11Layout
                                        .createSequentialGroup()
                                        .addComponent(jCheckVenerdi)
                                        .addPreferredGap(
                                                ComponentPlacement.RELATED)
                                        .addComponent(jCheckSabato)
                                        .addPreferredGap(
                                                ComponentPlacement.RELATED)
                                        .addComponent(jCheckDomenica)
                                        .addGap(0, 0, 0)));

        jPanel9.add(jPanel11);

        jScrollPane5.setBorder(BorderFactory.createEtchedBorder());

        // The station selection table shows the model filled by elencaStazioniCorridoio. Its
        // selected row drives the station train-list button.
        jTable1.setModel(tableModelSelezioneStatisticheLocalita);
        jScrollPane5.setViewportView(jTable1);

        // Placeholder texts here are replaced by the constructor from the resource bundle.
        jLabel1.setText("Subtitles");

        jCheckBoxSubtitleShowDOW.setSelected(true);
        jCheckBoxSubtitleShowDOW.setText("Days of week");

        jCheckBoxSubtitleShowDates.setSelected(true);
        jCheckBoxSubtitleShowDates.setText("Dates");

        jCheckBoxSubtitleShowTrains.setSelected(true);
        jCheckBoxSubtitleShowTrains.setText("Train list");

        jTextTaglioCode.setBorder(BorderFactory.createEtchedBorder());

        jLabelTaglioCode.setText("jLabel1");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Queue-cut label and field side by side, with the field taking the remaining width.
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(
                Alignment.LEADING).addGroup(
            Alignment.TRAILING,
                jPanel1Layout
                        .createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jLabelTaglioCode)
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addComponent(jTextTaglioCode)));
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(
                Alignment.LEADING).addGroup(
                jPanel1Layout
                        .createSequentialGroup()
                        .addGap(0, 0, 0)
                        .addGroup(
                                jPanel1Layout
                                        .createParallelGroup(Alignment.BASELINE)
                                        .addComponent(jTextTaglioCode,
                                                GroupLayout.PREFERRED_SIZE,
                                                GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabelTaglioCode))
                        .addGap(0, 0, 0)));

        jLabelArriviSosteBottom.setText("jLabel1");

        jLabelArriviSosteTop.setText("jLabel2");

        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        // Right-hand control column: refresh, export, queue cut, station table, day checkboxes,
        // delay bounds and subtitle options, all stretched to one width.
        jPanel5Layout
                .setHorizontalGroup(jPanel5Layout
                        .createParallelGroup(Alignment.LEADING)
                        .addGroup(
                                jPanel5Layout
                                        .createSequentialGroup()
                                        .addContainerGap()
                                        .addGroup(
                                                jPanel5Layout
                                                        .createParallelGroup(
                                                                Alignment.LEADING)
                                                        .addComponent(
                                                                jPanel1,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                Short.MAX_VALUE)
                                                        .addComponent(
                                                                jPanel9,
                                                                GroupLayout.Alignment.TRAILING,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                284,
                                                                Short.MAX_VALUE)
                                                        .addComponent(
                                                                jButtonAggiorna,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                Short.MAX_VALUE)
                                                        .addComponent(
                                                                jButtonSalvaCSV,
                                                                GroupLayout.Alignment.TRAILING,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                Short.MAX_VALUE)
                                                        .addComponent(
                                                                jScrollPane5,
                                                                GroupLayout.PREFERRED_SIZE,
                                                                0,
                                                                Short.MAX_VALUE)
                                                        .addGroup(
                                                                GroupLayout.Alignment.TRAILING,
                                                                jPanel5Layout
                                                                        .createSequentialGroup()
                                                                        .addGap(5,
                                                                                5,
                                                                                5)
                                                                        .addGroup(
                                                                                jPanel5Layout
                                                                                        .createParallelGroup(
                                                                                                Alignment.LEADING)
                                                                                        .addGroup(
                                                                                                jPanel5Layout
                                                                                                        .createSequentialGroup()
                                                                                                        .addGroup(
                                                                                                                jPanel5Layout
                                                                                                                        .createParallelGroup(
                                                                                                                                Alignment.LEADING)
                                                                                                                        .addComponent(
                                                                                                                                jLabelArriviSosteTop)
                                                                                                                        .addComponent(
                                                                                                                                jLabelArriviSosteBottom))
                                                                                                        .addPreferredGap(
                                                                                                                ComponentPlacement.UNRELATED)
                                                                                                        .addGroup(
                                                                                                                jPanel5Layout
                                                                                                                        .createParallelGroup(
                                                                                                                                Alignment.LEADING)
                                                                                                                        .addComponent(
                                                                                                                                jTextArriviRitardoMinimo)
                                                                                                                        .addComponent(
                                                                                                                                jTextArriviRitardoMassimo)))
                                                                                        .addGroup(
                                                                                                jPanel5Layout
                                                                                                        .createSequentialGroup()
                                                                                                        .addGroup(
                                                                                                                jPanel5Layout
                                                                                                                        .createParallelGroup(
                                                                                                                                Alignment.LEADING)
                                                                                                                        .addComponent(
                                                                                                                                jCheckBoxSubtitleShowDOW)
                                                                                                                        .addComponent(
                                                                                                                                jCheckBoxSubtitleShowTrains)
                                                                                                                        .addComponent(
                                                                                                                                jCheckBoxSubtitleShowDates)
                                                                                                                        .addComponent(
                                                                                                                                jLabel1))
                                                                                                        .addGap(0,
                                                                                                                0,
                                                                                                                Short.MAX_VALUE)))))
                                        .addContainerGap()));
        // Vertical order of that column. The station table is the only element that grows, from a
        // preferred height of 181.
        jPanel5Layout
                .setVerticalGroup(jPanel5Layout
                        .createParallelGroup(Alignment.LEADING)
                        .addGroup(
                                jPanel5Layout
                                        .createSequentialGroup()
                                        .addContainerGap()
                                        .addComponent(jButtonAggiorna)
                                        .addPreferredGap(
                                                ComponentPlacement.RELATED)
                                        .addComponent(jButtonSalvaCSV)
                                        .addPreferredGap(
                                                ComponentPlacement.UNRELATED)
                                        .addComponent(jPanel1,
                                                GroupLayout.PREFERRED_SIZE,
                                                GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(
                                                ComponentPlacement.UNRELATED)
                                        .addComponent(jScrollPane5,
                                                GroupLayout.DEFAULT_SIZE, 181,
                                                Short.MAX_VALUE)
                                        .addPreferredGap(
                                                ComponentPlacement.RELATED)
                                        .addComponent(jPanel9,
                                                GroupLayout.PREFERRED_SIZE,
                                                GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(
                                                ComponentPlacement.UNRELATED)
                                        .addGroup(
                                                jPanel5Layout
                                                        .createParallelGroup(
                                                                Alignment.BASELINE)
                                                        .addComponent(
                                                                jLabelArriviSosteBottom,
                                                                GroupLayout.PREFERRED_SIZE,
                                                                20,
                                                                GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(
                                                                jTextArriviRitardoMinimo,
                                                                GroupLayout.PREFERRED_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.PREFERRED_SIZE))
                                        .addPreferredGap(
                                                ComponentPlacement.RELATED)
                                        .addGroup(
                                                jPanel5Layout
                                                        .createParallelGroup(
                                                                Alignment.BASELINE)
                                                        .addComponent(
                                                                jTextArriviRitardoMassimo,
                                                                GroupLayout.PREFERRED_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(
                                                                jLabelArriviSosteTop,
                                                                GroupLayout.PREFERRED_SIZE,
                                                                20,
                                                                GroupLayout.PREFERRED_SIZE))
                                        .addPreferredGap(
                                                ComponentPlacement.UNRELATED)
                                        .addComponent(jLabel1)
                                        .addPreferredGap(
                                                ComponentPlacement.RELATED)
                                        .addComponent(jCheckBoxSubtitleShowDOW)
                                        .addPreferredGap(
                                                ComponentPlacement.RELATED)
                                        .addComponent(
                                                jCheckBoxSubtitleShowDates)
                                        .addPreferredGap(
                                                ComponentPlacement.RELATED)
                                        .addComponent(jCheckBoxSubtitleShowTrains)
                                        .addContainerGap()));

        jLabelTrainsList.setText("t list");

        jButtonModificaListaTreni.setText("treni");
        jButtonModificaListaTreni.addActionListener(new StatisticheCorridoioClosure9(this));

        jButtonModificaListaTreniNodo.setText("treni staz");
        jButtonModificaListaTreniNodo.addActionListener(new StatisticheCorridoioClosure10(this));

        buttonGroupCategorie.add(jRadioButtonCategoriaCorrente);
        jRadioButtonCategoriaCorrente.setText("categoria corrente");

        buttonGroupCategorie.add(jRadioButtonTutteCategorie);
        jRadioButtonTutteCategorie.setText("tutte categorie");

        buttonGroupDirezione.add(jRadioDirezioneGiu);
        jRadioDirezioneGiu.setText("jRadioButton1");

        buttonGroupDirezione.add(jRadioDirezioneSu);
        jRadioDirezioneSu.setText("jRadioButton1");

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        // Category radios and direction radios in two aligned columns, with the two list buttons
        // above them at full width.
        jPanel4Layout.setHorizontalGroup(jPanel4Layout.createParallelGroup(
                Alignment.LEADING).addGroup(
                jPanel4Layout
                        .createSequentialGroup()
                        .addContainerGap()
                        .addGroup(
                                jPanel4Layout
                                        .createParallelGroup(Alignment.LEADING)
                                        .addComponent(
                                                jButtonModificaListaTreniNodo,
                                                GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.DEFAULT_SIZE,
                                                Short.MAX_VALUE)
                                        .addComponent(jButtonModificaListaTreni,
                                                GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.DEFAULT_SIZE,
                                                Short.MAX_VALUE)
                                        .addGroup(
                                                jPanel4Layout
                                                        .createSequentialGroup()
                                                        .addGroup(
                                                                jPanel4Layout
                                                                        .createParallelGroup(
                                                                                Alignment.LEADING)
                                                                        .addComponent(
                                                                                jRadioButtonCategoriaCorrente)
                                                                        .addComponent(
                                                                                jRadioDirezioneGiu))
                                                        .addPreferredGap(
                                                                ComponentPlacement.RELATED)
                                                        .addGroup(
                                                                jPanel4Layout
                                                                        .createParallelGroup(
                                                                                Alignment.LEADING)
                                                                        .addGroup(
                                                                                jPanel4Layout
                                                                                        .createSequentialGroup()
                                                                                        .addComponent(
                                                                                                jRadioDirezioneSu)
                                                                                        .addContainerGap(
                                                                                                GroupLayout.DEFAULT_SIZE,
                                                                                                Short.MAX_VALUE))
                                                                        .addGroup(
                                                                                jPanel4Layout
                                                                                        .createSequentialGroup()
                                                                                        .addComponent(
                                                                                                jRadioButtonTutteCategorie)
                                                                                        .addGap(0,
                                                                                                0,
                                                                                                Short.MAX_VALUE)))))));
        // Top to bottom: category row, direction row, then the corridor list button and the
        // station list button.
        jPanel4Layout
                .setVerticalGroup(jPanel4Layout
                        .createParallelGroup(Alignment.LEADING)
                        .addGroup(
                                jPanel4Layout
                                        .createSequentialGroup()
                                        .addGap(17, 17, 17)
                                        .addGroup(
                                                jPanel4Layout
                                                        .createParallelGroup(
                                                                Alignment.BASELINE)
                                                        .addComponent(
                                                                jRadioButtonCategoriaCorrente)
                                                        .addComponent(
                                                                jRadioButtonTutteCategorie))
                                        .addPreferredGap(
                                                ComponentPlacement.RELATED)
                                        .addGroup(
                                                jPanel4Layout
                                                        .createParallelGroup(
                                                                Alignment.BASELINE)
                                                        .addComponent(
                                                                jRadioDirezioneGiu)
                                                        .addComponent(
                                                                jRadioDirezioneSu))
                                        .addPreferredGap(
                                                ComponentPlacement.RELATED)
                                        .addComponent(jButtonModificaListaTreni)
                                        .addPreferredGap(
                                                ComponentPlacement.RELATED)
                                        .addComponent(
                                                jButtonModificaListaTreniNodo)
                                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Left column: chart, tabs and the train list. Right column: the control panel and the
        // list panel. The fixed 590 gap after the train list label sets a minimum width for the
        // left column.
        layout.setHorizontalGroup(layout
                .createParallelGroup(Alignment.LEADING)
                .addGroup(
                        layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(
                                        layout.createParallelGroup(
                                                Alignment.LEADING)
                                                .addComponent(jScrollPane4)
                                                .addComponent(jPanelGrafico,
                                                        GroupLayout.DEFAULT_SIZE,
                                                        GroupLayout.DEFAULT_SIZE,
                                                        Short.MAX_VALUE)
                                                .addComponent(
                                                        jTabbedTipoStatistica,
                                                        GroupLayout.DEFAULT_SIZE,
                                                        GroupLayout.DEFAULT_SIZE,
                                                        Short.MAX_VALUE)
                                                .addGroup(
                                                        layout.createSequentialGroup()
                                                                .addComponent(
                                                                        jLabelTrainsList)
                                                                .addGap(590,
                                                                        590, 590)))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(
                                        layout.createParallelGroup(
                                                Alignment.LEADING, false)
                                                .addComponent(jPanel5,
                                                        GroupLayout.DEFAULT_SIZE,
                                                        GroupLayout.DEFAULT_SIZE,
                                                        Short.MAX_VALUE)
                                                .addComponent(jPanel4,
                                                        GroupLayout.DEFAULT_SIZE,
                                                        GroupLayout.DEFAULT_SIZE,
                                                        Short.MAX_VALUE))
                                .addContainerGap()));
        // The chart and tabs share one vertical band with the control panel, and the train list
        // shares the band below with the list panel.
        layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING)
                .addGroup(
                        layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(
                                        layout.createParallelGroup(
                                                Alignment.LEADING)
                                                .addGroup(
                                                        layout.createSequentialGroup()
                                                                .addComponent(
                                                                        jPanelGrafico,
                                                                        GroupLayout.DEFAULT_SIZE,
                                                                        GroupLayout.DEFAULT_SIZE,
                                                                        Short.MAX_VALUE)
                                                                .addPreferredGap(
                                                                        ComponentPlacement.RELATED)
                                                                .addComponent(
                                                                        jTabbedTipoStatistica,
                                                                        GroupLayout.PREFERRED_SIZE,
                                                                        GroupLayout.DEFAULT_SIZE,
                                                                        GroupLayout.PREFERRED_SIZE))
                                                .addComponent(jPanel5,
                                                        GroupLayout.DEFAULT_SIZE,
                                                        GroupLayout.DEFAULT_SIZE,
                                                        Short.MAX_VALUE))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(
                                        layout.createParallelGroup(
                                                Alignment.LEADING, false)
                                                .addGroup(
                                                        layout.createSequentialGroup()
                                                                .addComponent(
                                                                        jLabelTrainsList)
                                                                .addPreferredGap(
                                                                        ComponentPlacement.RELATED)
                                                                .addComponent(
                                                                        jScrollPane4,
                                                                        GroupLayout.PREFERRED_SIZE,
                                                                        124,
                                                                        GroupLayout.PREFERRED_SIZE))
                                                .addComponent(
                                                        jPanel4,
                                                        GroupLayout.DEFAULT_SIZE,
                                                        GroupLayout.DEFAULT_SIZE,
                                                        Short.MAX_VALUE))
                                .addContainerGap()));

        // Sizes the window to its preferred layout. The restored placement applied afterwards in
        // the constructor can then override it.
        pack();
    }

    /**
     * Parses the queue cut and then recomputes. A blank field means no cut. An invalid number
     * shows a message and also falls back to no cut, so the refresh always runs.
     */
    final void jButtonAggiornaActionPerformed(java.awt.event.ActionEvent evt) {                                                




        try {
            taglioCode = Integer.MAX_VALUE;
            String tagliCodeTXT = jTextTaglioCode.getText();
            if (!tagliCodeTXT.isEmpty()) {
                taglioCode = Integer.parseInt(tagliCodeTXT);
            }
        } catch (NumberFormatException e) {
            ConsoleFrame
                    .showMessageWithType(this, testi
                            .getString("StatisticheCorridoio.erroreNumero"), "",
                            2);
            taglioCode = Integer.MAX_VALUE;
        }

        // ESEGUO LA STAT
        createDataset();



    }                                        

    /**
     * Writes datiSalvataggio from the last run as semicolon-separated CSV. Only .csv files are
     * offered, and the directory is remembered between calls.
     */
    final void jButtonSalvaCSVActionPerformed(java.awt.event.ActionEvent evt) {                                                
        JFileChooser jfc = new JFileChooser();

        jfc.setAcceptAllFileFilterUsed(false);

        jfc.setDialogTitle(testi
                .getString("StatisticheCorridoio.finestraEsportaCSV"));
        jfc.setDialogType(JFileChooser.SAVE_DIALOG);
        jfc.setMultiSelectionEnabled(false);
        jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        jfc.setFileFilter(new SimpleFileFilter(".csv"));

        // The last used directory lives in the shared defaults under "StatisticheCorridoio" and
        // "Directory".
        if (TrenoMain.defaultData.impostazioni.get("StatisticheCorridoio").get(
                "Directory") != null) {
            jfc.setCurrentDirectory((File) TrenoMain.defaultData.impostazioni.get(
                    "StatisticheCorridoio").get("Directory"));
        }

        if (jfc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {

            String path = jfc.getSelectedFile().getPath();
            // A name typed without an extension gets ".csv" appended. For example, "report"
            // becomes "report.csv" in the same folder.
            if (!path.endsWith(".csv")) {
                path += ".csv";
            }
            // The remembered directory is the parent of the selected file, which is the same
            // before and after the extension is appended.
            TrenoMain.defaultData.impostazioni.get("StatisticheCorridoio")
                    .put("Directory", jfc.getSelectedFile().getParentFile());

            try {
                PrintStream f = new PrintStream(new BufferedOutputStream(
                        new FileOutputStream(path)));

                // A null bound, used for open-ended bands, prints as the text "null" through
                // string concatenation.
                f.println("Station;Start;End;Value");

                for (DatiSalvataggioStatisticheCorridoio record : datiSalvataggio) {
                    f.println(record.localita + ";" + record.daRitardo + ";"
                            + record.aRitardo + ";" + record.valore);
                }

                f.close();

            } catch (IOException e) {
                ConsoleFrame.showMessageWithType(this,
                        "Errore in scrittura file", "Errore",
                        2);
            }
        }


    }                                        

    /**
     * Stores every control under the same keys the constructor reads, with the same value types.
     * It then saves both threshold tables, unregisters from the timetable factory and disposes the
     * window.
     */
    final void formWindowClosing(java.awt.event.WindowEvent evt) {                               



        Map<String, Object> statoFinestra = trenoBase
                .getScenarioData("StatisticheCorridoio");
        statoFinestra.put("taglioCode", jTextTaglioCode.getText());
        statoFinestra.put("domenica", jCheckDomenica.isSelected());
        statoFinestra.put("lunedi", jCheckLunedi.isSelected());
        statoFinestra.put("martedi", jCheckMartedi.isSelected());
        statoFinestra.put("mercoledi", jCheckMercoledi.isSelected());
        statoFinestra.put("giovedi", jCheckGiovedi.isSelected());
        statoFinestra.put("venerdi", jCheckVenerdi.isSelected());
        statoFinestra.put("sabato", jCheckSabato.isSelected());
        statoFinestra.put("sosteBottom",
                jTextArriviRitardoMinimo.getText());
        statoFinestra.put("sosteTop",
                jTextArriviRitardoMassimo.getText());
        statoFinestra.put("subtitleDow",
                jCheckBoxSubtitleShowDOW.isSelected());
        statoFinestra.put("subtitleDates",
                jCheckBoxSubtitleShowDates.isSelected());
        statoFinestra.put("subtitleTrainsList",
                jCheckBoxSubtitleShowTrains.isSelected());
        statoFinestra.put("tutteCategorie",
                jRadioButtonTutteCategorie.isSelected());
        WindowPlacement.saveWindowState(this, statoFinestra);
        // Table thresholds and colours are saved by their own models, separately from the settings
        // map.
        puntualitaTableModel.salva();
        medieTableModel.salva();
        
        TimetableFactory.unregisterWindow(this);

        dispose();


    }                              

    /**
     * Double-clicking a colour cell opens a chooser preset to the cell's colour, or black if the
     * cell holds no Color. Column 1 passes true to setColor and column 2 passes false. Cancelling
     * returns null and changes nothing.
     */
    final void jTableIMouseClicked(java.awt.event.MouseEvent evt) {                             
        int column = jTableI.columnAtPoint(evt.getPoint());

        if (column > 0 && evt.getClickCount() > 1) {
            int row = jTableI.rowAtPoint(evt.getPoint());
            Object object = puntualitaTableModel.getValueAt(row, column);
            Color color = Color.black;
            if (object instanceof Color) {
                color = (Color) object;
            }
            color = JColorChooser.showDialog(this, testi
                    .getString("StatisticheCorridoio.colore"), color);
            if (color != null) {
                if (column == 1) {
                    puntualitaTableModel.setColor(row, true, color);
                } else {
                    puntualitaTableModel.setColor(row, false, color);
                }

            }
        }
    }                            

    /**
     * Colour presets change only the table model. createDataset copies the colours into the chart
     * series at the next refresh.
     */
    final void jButtonColoriDefaultBluIActionPerformed(java.awt.event.ActionEvent evt) {                                                 
        puntualitaTableModel.impostaColoriBluDefault();
    }                                                

    /**
     * Same as the punctuality table, but only column 1 holds a colour.
     */
    final void jTableMMouseClicked(java.awt.event.MouseEvent evt) {                             
        int column = jTableM.columnAtPoint(evt.getPoint());

        if (column == 1 && evt.getClickCount() > 1) {
            int row = jTableM.rowAtPoint(evt.getPoint());
            Object object = medieTableModel.getValueAt(row, column);
            Color color = Color.black;
            if (object instanceof Color) {
                color = (Color) object;
            }
            color = JColorChooser.showDialog(this, testi
                    .getString("StatisticheCorridoio.colore"), color);
            if (color != null) {
                medieTableModel.setColor(row, color);
            }
        }
    }                            

    final void jButtonColoriDefaultMActionPerformed(java.awt.event.ActionEvent evt) {                                              
        medieTableModel.impostaColoriDefault();
    }                                             

    final void jButtonColoriDefaultVerdeRossoIActionPerformed(java.awt.event.ActionEvent evt) {                                                        
        puntualitaTableModel.impostaColoriVerdeRossoDefault();
    }                                                       

    /**
     * Fills the train list with every train using the corridor in the selected direction over the
     * whole day window. With a reference train and "current category" selected, it keeps only that
     * category. The list is sorted by train number and joined with ", ".
     */
    final void jButtonModificaListaTreniActionPerformed(java.awt.event.ActionEvent evt) {                                                  


        List<Integer> idArchi = new ArrayList<>();
        List<Integer> idArchiInversi = new ArrayList<>();
        for (DatiCorridoioArco linea : corridoio) {
            idArchi.add(linea.idArco);
            idArchiInversi.add(linea.idArcoInverso);
        }
        List<String> listaTreni = new ArrayList<>();
        // LEGGO LA LISTA DEI TRENI USANDO I DATI SELEZIONATI
        if (usaFile) {

            // File mode reads station stops on the chosen direction's arcs. The HashSet keeps each
            // stop once.
            HashSet<StationStop> library = new HashSet<>();

            if (jRadioDirezioneGiu.isSelected()) {
                library.addAll(interfacciaFile.leggiTreni(0, 86400, idArchi)); // 86400=24*60*60
            }
            if (jRadioDirezioneSu.isSelected()) {
                library.addAll(interfacciaFile.leggiTreni(0, 86400, idArchiInversi)); // 86400=24*60*60
            }

            // ora selezioni
            HashSet<TrenoRiferimento> set = new HashSet<>();
            // Categories come from every train that matches the reference number as a pattern, so
            // several categories may pass.
            if (numeroTreno != null && jRadioButtonCategoriaCorrente.isSelected()) {
                HashSet<Integer> categorie = new HashSet<>();
                for (TrenoRiferimento idT : interfacciaFile.getIDTrenoDaNumeroGlob(numeroTreno)) {
                    categorie.add(interfacciaFile.getCategoriaTreno(idT));
                }
                for (StationStop h : library) {
                    if (categorie.contains(interfacciaFile.getCategoriaTreno(h.train))) {
                        set.add(h.train);
                    }
                }
            } else {
                // non filtro
                for (StationStop h : library) {
                    set.add(h.train);
                }
            }
            for (TrenoRiferimento id : set) {
                listaTreni.add(interfacciaFile.getNumeroTreno(id));
            }
        } else {

            // Timetable mode collects train references for the chosen direction's arcs through
            // filterTrainsNotStoppingInWindow.
            HashSet<TrenoRiferimento> library = new HashSet<>();
            if (jRadioDirezioneGiu.isSelected()) {
                library.addAll(interfacciaOrario.getPercorsi().filterTrainsNotStoppingInWindow(new HashSet<>(idArchi),
                        0, 86400)); // 86400=24*60*60
            }
            if (jRadioDirezioneSu.isSelected()) {
                library.addAll(interfacciaOrario.getPercorsi().filterTrainsNotStoppingInWindow(new HashSet<>(idArchiInversi),
                        0, 86400)); // 86400=24*60*60
            }

            // Only the exact reference train's category is kept. Removing through the iterator
            // avoids ConcurrentModificationException while filtering the set in place.
            if (numeroTreno != null && jRadioButtonCategoriaCorrente.isSelected()) {
                TrenoRiferimento idT = interfacciaOrario.getTreni().getIDTrenoDaNumero(numeroTreno);
                if (idT != null) {
                    int idCategoria = interfacciaOrario.getTreni().getCategoriaTreno(idT);
                    Iterator<TrenoRiferimento> it = library.iterator();
                    while (it.hasNext()) {
                        TrenoRiferimento _id = it.next();
                        if (interfacciaOrario.getTreni().getCategoriaTreno(_id).intValue() != idCategoria) {
                            it.remove();
                        }
                    }
                }
            }
            for (TrenoRiferimento id : library) {
                listaTreni.add(interfacciaOrario.getTreni().getNumeroTreno(id));
            }

        }


        // TrainNumberComparator orders the numbers, and the joined text is what createDataset
        // later parses.
        Collections
                .sort(listaTreni, new TrainNumberComparator());

        String listaTreniStr = "";
        Iterator<String> it = listaTreni.iterator();
        while (it.hasNext()) {
            listaTreniStr += it.next();
            if (it.hasNext()) {
                listaTreniStr += ", ";
            }

        }

        jTextAreaListaTreni.setText(listaTreniStr);

    }                                                 

    /**
     * Fills the train list with trains at the station on the selected table row. In timetable mode
     * it keeps those whose passage there uses an arc next to that station in the chosen direction.
     * For example, row 2 of a 4-arc corridor is the origin of arc 2 and uses arcs 1 and 2.
     */
    final void jButtonModificaListaTreniNodoActionPerformed(java.awt.event.ActionEvent evt) {                                                      

        String listaTreniStr = "";
        // AGGIUNGO I TRENI SELEZIONATI PER IL NODO
        int idLocalita = -1;

        // Row r from 0 to corridoio.size()-1 is the origin of arc r, and both its outgoing arc
        // and the incoming arc r-1 are used. Row size is the destination of the last arc.
        int indiceLinea = jTable1.getSelectedRow();
        if (indiceLinea < 0) {
            return;
        }
        HashSet<Integer> idArchiInversi = new HashSet<>();
        HashSet<Integer> idArchi = new HashSet<>();
        // A row beyond the last station leaves idLocalita at -1 and both arc sets empty.
        if (indiceLinea > corridoio.size()) {
            // non faccio niente
        } else if (indiceLinea == corridoio.size()) {
            idLocalita = interfacciaOrario.getRete().getArchi().get(corridoio.get(indiceLinea - 1).idArco).idLocalitaDestinazione;
            idArchiInversi.add(corridoio.get(indiceLinea - 1).idArcoInverso);
            idArchi.add(corridoio.get(indiceLinea - 1).idArco);
        } else {
            idLocalita = interfacciaOrario.getRete().getArchi().get(corridoio.get(indiceLinea).idArco).idLocalitaProvenienza;
            idArchiInversi.add(corridoio.get(indiceLinea).idArcoInverso);
            idArchi.add(corridoio.get(indiceLinea).idArco);

            if (indiceLinea > 0) {
                idArchiInversi.add(corridoio.get(indiceLinea - 1).idArcoInverso);
                idArchi.add(corridoio.get(indiceLinea - 1).idArco);
            }
        }
        List<String> listaTreni = new ArrayList<>();
        // File mode filters by station and category only. The arc sets built above are used by the
        // timetable branch.
        if (usaFile) {

            HashSet<String> library0 = new HashSet<>();
            // LEGGO LA LISTA DEI TRENI
            {
                HashSet<Integer> categorie = new HashSet<>();
                // Without a reference train, or with "all categories", every category in the
                // timetable base data is allowed.
                if (numeroTreno != null && !jRadioButtonTutteCategorie.isSelected()) {
                    for (TrenoRiferimento idT : interfacciaFile.getIDTrenoDaNumeroGlob(numeroTreno)) {
                        categorie.add(interfacciaFile.getCategoriaTreno(idT));
                    }
                } else {
                    for (IDatiCategoriaTreno idC : interfacciaOrario.getDatiBase().getCategorieTreno().getElenco()) {
                        categorie.add(idC.getID());
                    }
                }

                // Reads train numbers stopping at the one station across the whole day window,
                // limited to the chosen categories.
                library0.addAll(interfacciaFile.leggiTreniCategorie(0, 86400, Collections.singleton(idLocalita),  categorie)); // 86400=24*60*60
            }

            listaTreni.addAll(library0);

        } else {

            // ora selezioni
            HashSet<TrenoRiferimento> set = new HashSet<>();

            // LEGGO LA LISTA DEI TRENI
            Set<TrenoRiferimento> library00 = interfacciaOrario.getPercorsi().getTreniInLocalita(Collections.singleton(idLocalita));

            // Gets each train's passage at this station, then keeps a train when its passage's arc
            // is in the arc set of the selected direction.
            Set<DatiPercorsoLocalita> library0 = interfacciaOrario.getPercorsi().getPassaggiLocalita(library00, idLocalita);

            if (jRadioDirezioneGiu.isSelected()) {
                for (DatiPercorsoLocalita h : library0) {
                    if (h.datiPercorsoArco != null && idArchi.contains(h.datiPercorsoArco.idArco)) {
                        set.add(h.idTreno);
                    }
                }
            }
            if (jRadioDirezioneSu.isSelected()) {
                for (DatiPercorsoLocalita h : library0) {
                    if (h.datiPercorsoArco != null && idArchiInversi.contains(h.datiPercorsoArco.idArco)) {
                        set.add(h.idTreno);
                    }
                }
            }
            // Same category filter as the corridor list: only the exact reference train's category
            // survives.
            if (numeroTreno != null && jRadioButtonCategoriaCorrente.isSelected()) {
                TrenoRiferimento idT = interfacciaOrario.getTreni().getIDTrenoDaNumero(numeroTreno);
                if (idT != null) {
                    int idCategoria = interfacciaOrario.getTreni().getCategoriaTreno(idT);
                    Iterator<TrenoRiferimento> it = set.iterator();
                    while (it.hasNext()) {
                        TrenoRiferimento _id = it.next();
                        if (interfacciaOrario.getTreni().getCategoriaTreno(_id).intValue() != idCategoria) {
                            it.remove();
                        }
                    }
                }
            }
            for (TrenoRiferimento idTReale : set) {
                listaTreni.add(interfacciaOrario.getTreni().getNumeroTreno(idTReale));
            }

        }
        // RIORDINO LA LISTA DEI TRENI

        Collections
                .sort(listaTreni, new TrainNumberComparator());

        Iterator<String> it = listaTreni.iterator();
        while (it.hasNext()) {
            listaTreniStr += it.next();
            if (it.hasNext()) {
                listaTreniStr += ", ";
            }
        }

        jTextAreaListaTreni.setText(listaTreniStr);

    }                                                     

    // //////////////////////////////////////////
    private int giornataInizioScenario() {
        // Weekday of the scenario start in Calendar numbering, 1 = Sunday to 7 = Saturday, using
        // the default time zone.
        Calendar dataDefault = new GregorianCalendar();
        dataDefault.setTime(inizioScenario);
        return dataDefault.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Returns one flag per day from giornoInizio to giornoFine inclusive, true when that day's
     * weekday box is ticked. It returns null before the components exist. giornoFine must be at
     * least giornoInizio-1, otherwise the array size is negative and Java throws
     * NegativeArraySizeException.
     */
    private boolean[] selezioneGiornate() {
        if (jCheckLunedi == null) {
            return null;
        }

        boolean[] giornate = new boolean[7]; // partendo
        // da
        // lunedi'
        giornate[0] = jCheckLunedi.isSelected();
        giornate[1] = jCheckMartedi.isSelected();
        giornate[2] = jCheckMercoledi.isSelected();
        giornate[3] = jCheckGiovedi.isSelected();
        giornate[4] = jCheckVenerdi.isSelected();
        giornate[5] = jCheckSabato.isSelected();
        giornate[6] = jCheckDomenica.isSelected();
        // partendo da giornoInizio leggo il primo giorno e numero di
        // giorni totali
        boolean[] giorni = new boolean[giornoFine - giornoInizio + 1];
        // Day i is giornoInizio+i days after the scenario start. Its Calendar weekday is (gIni + i
        // + giornoInizio - 1) % 7 + 1.
        int gIni = giornataInizioScenario();
        for (int i = 0; i < giornoFine - giornoInizio + 1; i++) {
            // Worked case: start on Wednesday (gIni=4), giornoInizio=2, i=0 gives (4+0+2-1)%7+1 =
            // 6, which is Friday, two days after Wednesday. The default branch is reached only
            // with negative offsets.
            switch ((gIni + i + giornoInizio - 1) % 7 + 1) {
                case 1:
                    giorni[i] = giornate[6]; // 6 è domenica
                    break;
                case 2:
                    giorni[i] = giornate[0]; // 0 è lunedi'
                    break;
                case 3:
                    giorni[i] = giornate[1]; // 1 è martedi'
                    break;
                case 4:
                    giorni[i] = giornate[2]; // 2 è mercoledi'
                    break;
                case 5:
                    giorni[i] = giornate[3]; // 3 è giovedi'
                    break;
                case 6:
                    giorni[i] = giornate[4]; // 4 è venerdi'
                    break;
                case 7:
                    giorni[i] = giornate[5]; // 5 è sabato
                    break;
                default:
                    giorni[i] = false;
                    break;
            }

        }
        return giorni;
    }

    /**
     * Builds one table row per station: each arc's origin, then the last arc's destination. It
     * also fills both name maps. An empty corridor leaves arco null and produces no rows.
     */
    private void elencaStazioniCorridoio() {
        mappaNomiStazioni = new HashMap<>();
        mappaNomiStazioniInversa = new HashMap<>();
        Iterator<DatiCorridoioArco> it = corridoio.iterator();
        int idLoc;
        String stazione;
        LinkedList<Object> linea;
        DatiCorridoioArco arco = null;
        LinkedList<LinkedList<Object>> nomeStazioni = new LinkedList<>();
        while (it.hasNext()) {
            arco = it.next();
            // Each row carries the station description, three flags set to true, true, false, and
            // finally the location id.
            idLoc = interfacciaOrario.getRete().getArchi().get(arco.idArco).idLocalitaProvenienza;
            stazione = (interfacciaOrario.getRete().getLocalita()
                    .get((interfacciaOrario.getRete().getArchi()
                            .get(arco.idArco)).idLocalitaProvenienza))
                    .getDescrizione(tipoCodice);
            linea = new LinkedList<>();
            mappaNomiStazioni.put(stazione, (interfacciaOrario.getRete().getArchi()
                    .get(arco.idArco)).idLocalitaProvenienza);
            mappaNomiStazioniInversa.put((interfacciaOrario.getRete().getArchi()
                    .get(arco.idArco)).idLocalitaProvenienza, stazione);
            linea.addLast(stazione);
            linea.addLast(true);
            linea.addLast(true);
            linea.addLast(false);
            nomeStazioni.addLast(linea);
            // Adding the id after the row was queued still reaches the table, because nomeStazioni
            // holds the same list object, so the row ends with the id as the last row does.
            linea.addLast(idLoc);
        }
        // aggiungo last

        if (arco != null) {
            // The final station is the destination of the last arc, and it gets the same row
            // layout.
            idLoc = interfacciaOrario.getRete().getArchi().get(arco.idArco).idLocalitaDestinazione;
            stazione = (interfacciaOrario.getRete().getLocalita()
                    .get((interfacciaOrario.getRete().getArchi()
                            .get(arco.idArco)).idLocalitaDestinazione))
                    .getDescrizione(tipoCodice);
            linea = new LinkedList<>();
            mappaNomiStazioni.put(stazione, (interfacciaOrario.getRete().getArchi()
                    .get(arco.idArco)).idLocalitaDestinazione);
            mappaNomiStazioniInversa.put((interfacciaOrario.getRete().getArchi()
                    .get(arco.idArco)).idLocalitaDestinazione, stazione);
            linea.addLast(stazione);
            linea.addLast(true);
            linea.addLast(true);
            linea.addLast(false);
            linea.addLast(idLoc);
            nomeStazioni.addLast(linea);
        }
        // Rows are handed over only after every station is built, so the table receives the
        // corridor in travel order.
        tableModelSelezioneStatisticheLocalita
                .setDati(nomeStazioni);
    }

    /**
     * Returns one code string per table row, in getLinee order: "A" for arrival, "D" for
     * departure, "S" for stop. createDataset indexes the result by row position alongside
     * getNomiStazioni.
     */
    private String[] getTipiQuery() {
        String[] tipiQuery = new String[tableModelSelezioneStatisticheLocalita
                .getNumeroLinee()];
        int i = 0;
        boolean a;
        boolean p;
        boolean s;
        for (int idLinea : tableModelSelezioneStatisticheLocalita.getLinee()) {
            a = tableModelSelezioneStatisticheLocalita.isArrivo(idLinea);
            p = tableModelSelezioneStatisticheLocalita.isPartenza(idLinea);
            s = tableModelSelezioneStatisticheLocalita.isSosta(idLinea);
            // A row with arrival and stop ticked gives "AS". A row with nothing ticked gives ""
            // and produces no query key.
            tipiQuery[i++] = (a ? "A" : "") + (p ? "D" : "") + (s ? "S" : "");
        }

        return tipiQuery;
    }

    /**
     * Printing is not handled by this window and does nothing.
     */
    @Override
    public void print() {
        
    }

    @Override
    public void save() {
        // Save opens the same CSV export as the button. The event argument is not read by that
        // handler, so null is passed.
        jButtonSalvaCSVActionPerformed(null);
    }

    @Override
    public void close() {
        // Close runs the same path as the window closing, so settings are stored before disposal.
        formWindowClosing(null);
    }

    /**
     * No action on data refresh. Statistics are recomputed only on request.
     */
    @Override
    public void dataRefreshed(FiltroTreni pFiltro) {
        
    }

    @Override
    public void updateTrainsList(String trainsList) {
        // Replaces the train list text without recomputing. The chart changes at the next refresh.
        jTextAreaListaTreni.setText(trainsList);
    }

    @Override
    public void aggiornaBottoneSalva() {
        
    }
    // TERMINE STATISTICA

    // INIZIO VARIABILI
    private JButton jButtonAggiorna;
    private JButton jButtonColoriDefaultBluI;
    private JButton jButtonColoriDefaultM;
    private JButton jButtonColoriDefaultVerdeRossoI;
    private JButton jButtonModificaListaTreni;
    private JButton jButtonModificaListaTreniNodo;
    private JButton jButtonSalvaCSV;
    private JCheckBox jCheckBoxSubtitleShowDOW;
    private JCheckBox jCheckBoxSubtitleShowDates;
    private JCheckBox jCheckBoxSubtitleShowTrains;
    private JCheckBox jCheckDomenica;
    private JCheckBox jCheckGiovedi;
    private JCheckBox jCheckLunedi;
    private JCheckBox jCheckMartedi;
    private JCheckBox jCheckMercoledi;
    private JCheckBox jCheckSabato;
    private JCheckBox jCheckVenerdi;
    private JLabel jLabel1;
    private JLabel jLabelArriviSosteBottom;
    private JLabel jLabelArriviSosteTop;
    private JLabel jLabelTaglioCode;
    private JLabel jLabelTrainsList;
    private JPanel jPanel1;
    private JPanel jPanel10;
    private JPanel jPanel11;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel9;
    /**
     * Declared as JPanel but always holds the ChartPanel created in initComponents, which the
     * constructor casts back.
     */
    private JPanel jPanelGrafico;
    private JRadioButton jRadioButtonCategoriaCorrente;
    private JRadioButton jRadioButtonTutteCategorie;
    private JRadioButton jRadioDirezioneGiu;
    private JRadioButton jRadioDirezioneSu;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane3;
    private JScrollPane jScrollPane4;
    private JScrollPane jScrollPane5;
    private JTabbedPane jTabbedTipoStatistica;
    /**
     * Station selection table. Its model comes from elencaStazioniCorridoio, and its selected row
     * chooses the station for the station train-list button.
     */
    private JTable jTable1;
    private JTable jTableI;
    private JTable jTableM;
    /**
     * Free-text train list. createDataset parses it to find trains, the subtitle echoes it, and
     * both list buttons and updateTrainsList overwrite it.
     */
    private JTextArea jTextAreaListaTreni;
    private JTextField jTextArriviRitardoMassimo;
    private JTextField jTextArriviRitardoMinimo;
    private JTextField jTextTaglioCode;
    private ButtonGroup buttonGroupCategorie;
    private ButtonGroup buttonGroupDirezione;
    // End of variables declaration                   
}
