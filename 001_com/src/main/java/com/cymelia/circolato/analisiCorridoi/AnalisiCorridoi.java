/*
 * Drives a Swing window that analyses train spacing and running-time margins on one rail corridor
 * over a range of scenario days. The constructor loads the corridor, collection, category and
 * operator lists into combo boxes, and the combo handlers turn each choice into a selected ID or
 * object. The list generator reads those selections and writes the numbers of the matching trains
 * into the text area. The calculate action parses that text into train references and asks
 * HeadwayCalculator for one TrackCountersMap per train, optionally adding margins from planned
 * extra times or from a percentage file. The resulting shared map feeds both table models and the
 * CSV export.
 */
package com.cymelia.circolato.analisiCorridoi;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.core.operators.DescrizioneColorata;
import com.cymelia.core.operators.ElencoDescrizioni;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.TrainsListener;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DateRangeVetoPolicy;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.TrainNumberComparator;
import com.cymelia.fondamentali.circulation.HeadwayCalculator;
import com.cymelia.fondamentali.circulation.RailGraph;
import com.cymelia.fondamentali.circulation.SeparationTimes;
import com.cymelia.fondamentali.circulation.TrackCountersMap;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.poi.TableWriter;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiCorridoio;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.table.TableRowSorter;

/**
 * The frame is also registered with the timetable layer through
 * TimetableFactory.getInstance(trenoBase,this), and it receives dataRefreshed and updateTrainsList
 * callbacks from it. print, save and aggiornaBottoneSalva have empty bodies here. Selection state
 * lives in the idCorridoioSelezionato, idCollezioneSelezionata, categoriaSelezionata and
 * gestoreSelezionato fields, and results live in mapSpaziature.
 */
public class AnalisiCorridoi extends BaseFrame implements TrainsListener, AscoltatoreDati, DocumentHandle
{
    /**
     * Its scenario supplies the date bounds for both pickers and the giornoDaData conversion that
     * turns the picked dates into day numbers for the calculation.
     */
    private TrenoBase             trenoBase;      // TrenoBase di riferimento
    /**
     * Obtained once in the constructor and passed on to both table models, SeparationTimes and
     * HeadwayCalculator, so all of them read the same timetable data.
     */
    private InterfacciaOrario     interfacciaOrario;
    /**
     * Built after interfacciaOrario; railGraph is taken from it and headwayCalculator is
     * constructed with it, so all three work on the same graph. dataRefreshed resets it when
     * trains are selected elsewhere.
     */
    private SeparationTimes       separationTimes;
    /**
     * Supplies positionsByArc, whose keys are matched against route arc IDs and whose values are
     * the position numbers ("paths") that the counters are indexed by.
     */
    private RailGraph             railGraph;
    private HeadwayCalculator     headwayCalculator;
    /**
     * Localized texts, loaded before initLabels and before the table models, which receive the
     * same bundle.
     */
    private ResourceBundle        testi;
    
    /**
     * Corridor ID passed to positionsByArc and computeHeadwayMap. When loading finds no earlier
     * choice, caricaCorridoi sets it to the ID of the first corridor in sorted order.
     */
    private Integer         idCorridoioSelezionato;
    /**
     * Null means no collection filter; a value restricts list generation to trains whose
     * collection matches it.
     */
    private Integer         idCollezioneSelezionata;
    /**
     * Null means no category filter; the handler stores the whole category object, and list
     * generation compares its ID with each train's category.
     */
    private IDatiCategoriaTreno categoriaSelezionata;
    /**
     * Null means no operator filter; list generation compares it with each train's operator using
     * equals.
     */
    private DescrizioneColorata gestoreSelezionato;
    /**
     * Code type model shown in jComboBoxTypeName; its selected item decides which description text
     * categories and operators show in their combos and in the handler lookups.
     */
    private TipoCodiceComboBox  tipoCodiceModel;
    /**
     * Corridor ID to corridor data, loaded by caricaDatiDb and scanned by the corridor combo
     * handler to turn a name back into an ID.
     */
    private Map<Integer,IDatiCorridoio> mapCorridoi;
    /**
     * Collection ID to collection data, reloaded on each caricaCollezioni call and scanned by the
     * collection handler to map a description back to an ID.
     */
    private Map<Integer,DatiCollezione> mapCollezioni;
    private ElencoDescrizioni datiGestori;

    /**
     * One counter set per train from the last calculation, shared as the same instance by both
     * table models and by esportaSuFile. It is replaced on each run and set to an empty map when
     * the computation throws.
     */
    private Map<TrenoRiferimento,TrackCountersMap> mapSpaziature;

    private HeadwaysTableModel headwaysTM;
    private MarginsTableModel  marginsTM;
    
    /**
     * Minimum headways and the maximum margin percentage, each updated only by the matching
     * focus-lost handler after validation. Their starting values equal the initial text of the
     * fields ("0", "0", "100").
     */
    private int              minArcHeadway = 0;
    private int              minStationHeadway = 0;
    private double           maxPctMargin = 100.0;
    
    /**
     * Per-window store taken from TrenoMain.defaultData under the key "analisiCorridoi"; the
     * percentage-file loader keeps its last directory here under "DirectoryApri".
     */
    private Map<String,Object>   valoriSalvati;
    /**
     * Percentage file chosen with the load button, or null when none is chosen. It is read only
     * when a calculation in percentage mode starts, so a file edited after selection is read in
     * its current form.
     */
    private File                 marginsFile;
    
    /**
     * Record whether the last successful calculation produced headways and margins; they choose
     * the chooser mode and file names in the export-all handler. A failed computation leaves them
     * as they were.
     */
    private boolean              createdHeadways;
    private boolean              createdMargins;
    
    public AnalisiCorridoi(TrenoBase trenoBase)
    {
        super();
        this.trenoBase = trenoBase;

        // Created first because every loader and model built below reads its data through this
        // interface.
        interfacciaOrario = TimetableFactory.getInstance(trenoBase,this);
        // carica i testi e controlla la versione
        try
        {
            // When the bundle is missing, or its VersioneProgramma text differs from
            // TrenoMain.versioneProgramma, the whole JVM stops through System.exit(0) without
            // showing any message.
            testi = ResourceBundle.getBundle("com.cymelia.circolato.analisiCorridoi.testi",TrenoMain.lingua);
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma))
                System.exit(0);
        } catch(MissingResourceException e)
        {
            System.exit(0);
        }
        
        // Must exist before initComponents, which installs it as the model of jComboBoxTypeName;
        // caricaCategorie and caricaGestori read its selected item.
        tipoCodiceModel = new TipoCodiceComboBox(interfacciaOrario.getDatiBase().getTipiCodice());
        
        // initComponents sets placeholder texts, and initLabels then overwrites them with
        // localized ones, so this order matters.
        initComponents();
        initLabels();

        // Selections are cleared before any combo is filled, so the loaders have nothing to
        // restore; caricaCorridoi then falls back to the first corridor.
        this.idCorridoioSelezionato  = null;
        this.idCollezioneSelezionata = null;
        this.categoriaSelezionata    = null;
        this.gestoreSelezionato      = null;

        mapSpaziature = new HashMap<>();
        
        createdHeadways = false;
        createdMargins  = false;
        
        // Both per-table export buttons stay hidden until a calculation reports which results were
        // created.
        jButtonExportHeadways.setVisible(false);
        jButtonExportMargins.setVisible(false);
        
        // The models must exist before impostaOrdinamenti, because the row sorters built there
        // wrap these exact instances.
        headwaysTM = new HeadwaysTableModel(interfacciaOrario,testi);
        jTableHeadways.setModel(headwaysTM);
        marginsTM = new MarginsTableModel(interfacciaOrario,testi);
        jTableMargins.setModel(marginsTM);
        
        impostaOrdinamenti();
        
        // Fills mapCorridoi and datiGestori, which caricaCorridoi and caricaGestori read, so it
        // has to run before them.
        caricaDatiDb();
        
        caricaCorridoi();
        caricaCollezioni();
        caricaCategorie();
        caricaGestori();
        
        // Restricts both pickers to dates between the scenario start and end.
        DateRangeVetoPolicy vetoPolicy = new DateRangeVetoPolicy(trenoBase.scenario.dataInizio,trenoBase.scenario.dataFine);
        
        datePickerStartDate.setDateFormat(new SimpleDateFormat("dd/MM/yyyy"));
        datePickerStartDate.setShowNoneButton(false);
        datePickerStartDate.setVetoPolicy(vetoPolicy);
        // Any exception from setDate is ignored, so a rejected date does not stop the window from
        // opening.
        try
        {
            datePickerStartDate.setDate(trenoBase.scenario.dataInizio);
        } catch (Exception e)
        {}
        
        datePickerEndDate.setDateFormat(new SimpleDateFormat("dd/MM/yyyy"));
        datePickerEndDate.setShowNoneButton(false);
        datePickerEndDate.setVetoPolicy(vetoPolicy);
        try
        {
            // The end picker also starts on the scenario start date, so the initial range covers a
            // single day.
            datePickerEndDate.setDate(trenoBase.scenario.dataInizio);
        } catch (Exception e)
        {}
        
        separationTimes = new SeparationTimes(interfacciaOrario,trenoBase);
        railGraph = separationTimes.getGraph();
        
        // Built with the same separationTimes instance whose graph is stored in railGraph.
        headwayCalculator = new HeadwayCalculator(interfacciaOrario,trenoBase,separationTimes);
        
        // Creates the window's saved-values map the first time the window opens, so the lookup on
        // the next line returns a map that the load handler can write to.
        if (TrenoMain.defaultData.valoriFinestre.get("analisiCorridoi") == null)
            TrenoMain.defaultData.valoriFinestre.put("analisiCorridoi",new HashMap<String,Object>());
        valoriSalvati = TrenoMain.defaultData.valoriFinestre.get("analisiCorridoi");
    }

    /**
     * Replaces each placeholder text from initComponents with its bundle string. The calculate
     * button gets the headways-and-margins label, which matches both calculate checkboxes starting
     * selected.
     */
    private void initLabels()
    {
        // setta i titoli
        setTitle(testi.getString("AnalisiCorridoi.titolo"));
        jLabelTypeName.setText(testi.getString("AnalisiCorridoi.typeName"));
        jLabelCorridor.setText(testi.getString("AnalisiCorridoi.corridor"));
        jLabelActualDatesFrom.setText(testi.getString("AnalisiCorridoi.datesFrom"));
        jLabelActualDatesTo.setText(testi.getString("AnalisiCorridoi.datesTo"));
        jLabelCollectionFilter.setText(testi.getString("AnalisiCorridoi.filterByCollection"));
        jLabelCategoryFilter.setText(testi.getString("AnalisiCorridoi.filterByCategory"));
        jLabelTOCFilter.setText(testi.getString("AnalisiCorridoi.filterByTOC"));
        jLabelTrainsList.setText(testi.getString("AnalisiCorridoi.trainsList"));
        jButtonGenerateTrainsList.setText(testi.getString("AnalisiCorridoi.generateTrainsList"));
        jButtonCalculateReport.setText(testi.getString("AnalisiCorridoi.calcolaHeadwayMargini"));
        jLabelMinEdgeHeadway.setText(testi.getString("AnalisiCorridoi.minArcHeadway"));
        jLabelMinStationHeadway.setText(testi.getString("AnalisiCorridoi.minStationHeadway"));
        jLabelHeadways.setText(testi.getString("AnalisiCorridoi.headways"));
        jLabelMargins.setText(testi.getString("AnalisiCorridoi.margins"));
        jButtonExportHeadways.setText(testi.getString("AnalisiCorridoi.export"));
        jButtonExportMargins.setText(testi.getString("AnalisiCorridoi.export"));
        jButtonExportAll.setText(testi.getString("AnalisiCorridoi.exportAll"));
        jCheckBoxShowHeadways.setText(testi.getString("AnalisiCorridoi.mostra"));
        jCheckBoxShowMargins.setText(testi.getString("AnalisiCorridoi.mostra"));
        jCheckBoxCalculateHeadways.setText(testi.getString("AnalisiCorridoi.calcolaHeadway"));
        jCheckBoxCalculateMargins.setText(testi.getString("AnalisiCorridoi.calcolaMargini"));
        jRadioButtonMarginsFromActual.setText(testi.getString("AnalisiCorridoi.calcolaMarginiDaCircolato"));
        jRadioButtonMarginsFromPlanned.setText(testi.getString("AnalisiCorridoi.calcolaMarginiDaPianificato"));
        jRadioButtonHeadwaysFromActual.setText(testi.getString("AnalisiCorridoi.calcolaHeadwayDaCircolato"));
        jRadioButtonHeadwaysFromPlanned.setText(testi.getString("AnalisiCorridoi.calcolaHeadwayDaPianificato"));
        jCheckBoxHeadwaysConsiderAllTrains.setText(testi.getString("AnalisiCorridoi.calcolaHeadwayConsideraTuttiITreni"));
        jRadioButtonMarginsFromRunTimePct.setText(testi.getString("AnalisiCorridoi.calcolaMarginiDaPercentualeTempoPercorrenza"));
        jButtonLoadRunTimePctFile.setText(testi.getString("AnalisiCorridoi.caricaFilePercentualiTempoPercorrenza"));
        // Shows the "no file" text until a percentage file is chosen, using the same message
        // format as updateMarginsFileName.
        jLabelRunTimePctFileName.setText(MessageFormat.format(testi.getString("AnalisiCorridoi.nomeFilePercentualiTempoPercorrenzaSelezionato"),testi.getString("AnalisiCorridoi.nessunFile")));
    }
    
    /**
     * Reads the corridor map and the operator list once; the combo loaders reuse them.
     */
    private void caricaDatiDb()
    {
        mapCorridoi = interfacciaOrario.getCorridoi().getMapCorridoi();
        datiGestori = interfacciaOrario.getDatiBase().getGestori();
    }
    
    /**
     * Refills the corridor combo with corridor names sorted case-insensitively. It reselects the
     * name matching idCorridoioSelezionato if there is one; otherwise it selects the first entry
     * and stores that entry's ID.
     */
    private void caricaCorridoi()
    {
        jComboBoxCorridor.setEnabled(false);
        jComboBoxCorridor.removeAllItems();
        
        // ottiene i nomi dei corridoi
        LinkedList<String> corridoi = new LinkedList<>();
        // Maps a name back to its ID for the fallback selection. If two corridors share a name,
        // the ID of the later one seen overwrites the earlier one.
        Map<String,Integer> nomiCorridoi = new HashMap<>();
        String corridoioSelezionato = "";
        
        for (IDatiCorridoio datiCorridoio : mapCorridoi.values())
        {
            nomiCorridoi.put(datiCorridoio.getNomeCorridoio(),datiCorridoio.getID());
            corridoi.add(datiCorridoio.getNomeCorridoio());
            
            // Captures the name of the current corridor so it can be found again after sorting has
            // changed the order.
            if ((idCorridoioSelezionato != null) && (datiCorridoio.getID() == idCorridoioSelezionato))
                corridoioSelezionato = datiCorridoio.getNomeCorridoio();

        }
        
        // inserisce i nomi nella combobox
        Collections.sort(corridoi,String.CASE_INSENSITIVE_ORDER);
        
        // Example: names "b", "A", "c" sort to "A", "b", "c". With no earlier choice, "A" is
        // selected at index 0 and its ID becomes the selected corridor.
        boolean corridoioTrovato = false;
        for (String nomeCorridoio : corridoi)
        {
            jComboBoxCorridor.addItem(nomeCorridoio);
            
            if (nomeCorridoio.equals(corridoioSelezionato))
            {
                jComboBoxCorridor.setSelectedIndex(jComboBoxCorridor.getItemCount()-1);
                corridoioTrovato = true;
            }
        }

        // seleziona il primo della lista
        if ((!corridoioTrovato) && (jComboBoxCorridor.getItemCount() > 0))
        {
            // Reached both on first load and when the remembered corridor no longer exists in the
            // map.
            jComboBoxCorridor.setSelectedIndex(0);
            idCorridoioSelezionato = nomiCorridoi.get(jComboBoxCorridor.getItemAt(0));
        }
        
        jComboBoxCorridor.setEnabled(true);
    }
    
    /**
     * Rebuilds the collection combo as a "no filter" entry followed by collection descriptions in
     * case-insensitive order, then tries to reselect the remembered collection.
     */
    private void caricaCollezioni()
    {
        mapCollezioni = interfacciaOrario.getCollezioni().getMapCollezioni();

        jComboBoxCollection.setEnabled(false);
        jComboBoxCollection.removeAllItems();
        // The "no filter" entry sits at index 0. Its text matches no collection description, so
        // the collection handler turns it into a null filter.
        jComboBoxCollection.addItem(testi.getString("AnalisiCorridoi.nessunFiltro"));
        jComboBoxCollection.setSelectedIndex(0);
        
        LinkedList<String> collezioni     = new LinkedList<String>();
        String collezioneSelezionata = "";
        
        Iterator<Integer> iter = mapCollezioni.keySet().iterator();
        
        while (iter.hasNext())
        {
            int    id          = iter.next();
            String descrizione = mapCollezioni.get(id).descrizione;
            
            // Collections without a description are left out, so they cannot be chosen as a
            // filter.
            if (descrizione == null)
                continue;
            
            collezioni.add(descrizione);

            if ((idCollezioneSelezionata != null) && (id == idCollezioneSelezionata))
                collezioneSelezionata = descrizione;
        }
        
        Collections.sort(collezioni,String.CASE_INSENSITIVE_ORDER);
        Iterator<String> iter2 = collezioni.iterator();

        while (iter2.hasNext())
        {
            String descrizione = iter2.next();
            jComboBoxCollection.addItem(descrizione);
        }
        
        // If the remembered description is not in the list, including the empty default, a
        // non-editable JComboBox keeps the current selection, which is the "no filter" entry
        // selected above.
        jComboBoxCollection.setSelectedItem(collezioneSelezionata);
        jComboBoxCollection.setEnabled(true);
    }
    
    /**
     * Rebuilds the category combo with "no filter" first and then the descriptions for the
     * selected code type in case-insensitive order. It reselects the entry whose category object
     * equals the remembered one.
     */
    private void caricaCategorie()
    {
        jComboBoxCategory.setEnabled(false);
        jComboBoxCategory.removeAllItems();
        jComboBoxCategory.addItem(testi.getString("AnalisiCorridoi.nessunFiltro"));
        jComboBoxCategory.setSelectedIndex(0);
        
        LinkedList<String> categorie = new LinkedList<>(); 
        String categoriaSelezionata  = "";
        
        Collection<IDatiCategoriaTreno> categorieValide = interfacciaOrario.getDatiBase().getCategorieTreno().getAll();
        
        Iterator<IDatiCategoriaTreno> iter = categorieValide.iterator();
        
        while (iter.hasNext())
        {
            IDatiCategoriaTreno datiCategoriaFissato = iter.next();
            // The description depends on the code type chosen in jComboBoxTypeName; categories
            // with no description for that type are skipped.
            String descrizione = datiCategoriaFissato.getDescrizione(tipoCodiceModel.getSelectedItem());
            
            if (descrizione == null)
                continue;
            categorie.add(descrizione);
            
            if ((this.categoriaSelezionata != null) && datiCategoriaFissato.equals(this.categoriaSelezionata))
                categoriaSelezionata = descrizione;
        }
        
        Collections.sort(categorie,String.CASE_INSENSITIVE_ORDER);
        Iterator<String> iter2 = categorie.iterator();
        
        while (iter2.hasNext())
        {
            String descrizione = iter2.next();
            jComboBoxCategory.addItem(descrizione);   
            
            if (descrizione.equals(categoriaSelezionata))
                jComboBoxCategory.setSelectedIndex(jComboBoxCategory.getItemCount()-1);
        }
        
        jComboBoxCategory.setEnabled(true);
    }

    /**
     * Rebuilds the operator combo from the valid descriptions for the current code type. It looks
     * each description back up to its DescrizioneColorata so that the remembered operator can be
     * reselected by equals.
     */
    private void caricaGestori()
    {
        jComboBoxTOC.setEnabled(false);
        jComboBoxTOC.removeAllItems();
        jComboBoxTOC.addItem(testi.getString("AnalisiCorridoi.nessunFiltro"));
        jComboBoxTOC.setSelectedIndex(0);
        
        List<String> categorie = datiGestori.getDescrizioniValide(tipoCodiceModel.getSelectedItem());
        Collections.sort(categorie,String.CASE_INSENSITIVE_ORDER);
        Iterator<String> iter2 = categorie.iterator();
        
        while (iter2.hasNext())
        {
            String descrizione = iter2.next();
            jComboBoxTOC.addItem(descrizione);
            
            // A lookup that returns null simply leaves that entry unselected.
            DescrizioneColorata datiGestoreFissato = datiGestori.findByCodiceDescrizione(tipoCodiceModel.getSelectedItem(),descrizione);
            
            if ((this.gestoreSelezionato != null) && (datiGestoreFissato != null) && datiGestoreFissato.equals(this.gestoreSelezionato))
                jComboBoxTOC.setSelectedIndex(jComboBoxTOC.getItemCount()-1);
        }
        
        jComboBoxTOC.setEnabled(true);
    }
    
    /**
     * Installs sorters on both tables. Columns holding train numbers as strings get a
     * TrainNumberComparator instead of natural string order, and the other listed columns use
     * natural ordering of their values.
     */
    private void impostaOrdinamenti()
    {
        // headways
        @SuppressWarnings("unchecked")
        TableRowSorter<HeadwaysTableModel> sorter = new TableRowSorter<HeadwaysTableModel>(headwaysTM);
        
        sorter.setComparator(0,Comparator.naturalOrder());
        sorter.setComparator(1,Comparator.naturalOrder());
        sorter.setComparator(3,Comparator.naturalOrder());
        // Headways column 2 holds the train number.
        sorter.setComparator(2,new TrainNumberComparator<String>());

        jTableHeadways.setRowSorter(sorter);
        jTableHeadways.updateUI();
        
        // margins
        @SuppressWarnings("unchecked")
        TableRowSorter<MarginsTableModel> sorter2 = new TableRowSorter<MarginsTableModel>(marginsTM);
        
        sorter2.setComparator(0,Comparator.naturalOrder());
        sorter2.setComparator(2,Comparator.naturalOrder());
        // Margins column 1 holds the train number.
        sorter2.setComparator(1,new TrainNumberComparator<String>());

        jTableMargins.setRowSorter(sorter2);
        jTableMargins.updateUI();
    }
    
    /**
     * Creates every widget, registers a listener object built around this frame on each
     * interactive control, and lays the window out. The left split holds the parameter panel, and
     * the right split holds the headways table above the margins table.
     */
    private void initComponents() {

        buttonGroupMarginsCalculation = new javax.swing.ButtonGroup();
        buttonGroupHeadwaysCalculation = new javax.swing.ButtonGroup();
        jSplitPane1 = new javax.swing.JSplitPane();
        jPanelParameters = new javax.swing.JPanel();
        jLabelActualDatesFrom = new javax.swing.JLabel();
        datePickerStartDate = new com.michaelbaranov.microba.calendar.DatePicker();
        jLabelActualDatesTo = new javax.swing.JLabel();
        datePickerEndDate = new com.michaelbaranov.microba.calendar.DatePicker();
        jLabelCorridor = new javax.swing.JLabel();
        jComboBoxCorridor = new javax.swing.JComboBox<>();
        jLabelCollectionFilter = new javax.swing.JLabel();
        jComboBoxCollection = new javax.swing.JComboBox<>();
        jLabelCategoryFilter = new javax.swing.JLabel();
        jComboBoxCategory = new javax.swing.JComboBox<>();
        jLabelTOCFilter = new javax.swing.JLabel();
        jComboBoxTOC = new javax.swing.JComboBox<>();
        jLabelTrainsList = new javax.swing.JLabel();
        jButtonGenerateTrainsList = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextAreaTrainsList = new javax.swing.JTextArea();
        jButtonCalculateReport = new javax.swing.JButton();
        jLabelTypeName = new javax.swing.JLabel();
        jComboBoxTypeName = new javax.swing.JComboBox<>();
        jButtonExportAll = new javax.swing.JButton();
        jPanel1 = new javax.swing.JPanel();
        jCheckBoxCalculateHeadways = new javax.swing.JCheckBox();
        jPanel3 = new javax.swing.JPanel();
        jTextFieldMinStationHeadway = new javax.swing.JTextField();
        jTextFieldMinEdgeHeadway = new javax.swing.JTextField();
        jLabelMinEdgeHeadway = new javax.swing.JLabel();
        jLabelMinStationHeadway = new javax.swing.JLabel();
        jPanel4 = new javax.swing.JPanel();
        jRadioButtonHeadwaysFromActual = new javax.swing.JRadioButton();
        jRadioButtonHeadwaysFromPlanned = new javax.swing.JRadioButton();
        jCheckBoxHeadwaysConsiderAllTrains = new javax.swing.JCheckBox();
        jPanel2 = new javax.swing.JPanel();
        jRadioButtonMarginsFromActual = new javax.swing.JRadioButton();
        jTextFieldMaxPctMargin = new javax.swing.JTextField();
        jLabelPct = new javax.swing.JLabel();
        jRadioButtonMarginsFromPlanned = new javax.swing.JRadioButton();
        jRadioButtonMarginsFromRunTimePct = new javax.swing.JRadioButton();
        jButtonLoadRunTimePctFile = new javax.swing.JButton();
        jLabelRunTimePctFileName = new javax.swing.JLabel();
        jCheckBoxCalculateMargins = new javax.swing.JCheckBox();
        jSplitPane2 = new javax.swing.JSplitPane();
        jPanelHeadways = new javax.swing.JPanel();
        jLabelHeadways = new javax.swing.JLabel();
        jScrollPane2 = new javax.swing.JScrollPane();
        jTableHeadways = new javax.swing.JTable();
        jButtonExportHeadways = new javax.swing.JButton();
        jCheckBoxShowHeadways = new javax.swing.JCheckBox();
        jPanelMargins = new javax.swing.JPanel();
        jLabelMargins = new javax.swing.JLabel();
        jScrollPane3 = new javax.swing.JScrollPane();
        jTableMargins = new javax.swing.JTable();
        jButtonExportMargins = new javax.swing.JButton();
        jCheckBoxShowMargins = new javax.swing.JCheckBox();

        // Closing is left to the registered window listener instead of Swing's default, so the
        // window goes through close().
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new AnalisiCorridoiClosure(this));

        jSplitPane1.setDividerLocation(420);

        jLabelActualDatesFrom.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelActualDatesFrom.setText("act dates from");

        datePickerStartDate.addActionListener(new AnalisiCorridoiClosure2(this));

        jLabelActualDatesTo.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelActualDatesTo.setText("act dates to");

        datePickerEndDate.addActionListener(new AnalisiCorridoiClosure3(this));

        jLabelCorridor.setText("corr");

        jComboBoxCorridor.addActionListener(new AnalisiCorridoiClosure4(this));

        jLabelCollectionFilter.setText("filter by coll");

        jComboBoxCollection.addActionListener(new AnalisiCorridoiClosure5(this));

        jLabelCategoryFilter.setText("filter by cat");

        jComboBoxCategory.addActionListener(new AnalisiCorridoiClosure6(this));

        jLabelTOCFilter.setText("filter by toc");

        jComboBoxTOC.addActionListener(new AnalisiCorridoiClosure7(this));

        jLabelTrainsList.setText("t list");

        jButtonGenerateTrainsList.setText("gen");
        jButtonGenerateTrainsList.addActionListener(new AnalisiCorridoiClosure8(this));

        jTextAreaTrainsList.setColumns(20);
        jTextAreaTrainsList.setLineWrap(true);
        jTextAreaTrainsList.setRows(5);
        jTextAreaTrainsList.setWrapStyleWord(true);
        jScrollPane1.setViewportView(jTextAreaTrainsList);

        jButtonCalculateReport.setText("calc");
        jButtonCalculateReport.addActionListener(new AnalisiCorridoiClosure9(this));

        jLabelTypeName.setText("tp nm");

        jComboBoxTypeName.setModel(tipoCodiceModel);
        jComboBoxTypeName.addActionListener(new AnalisiCorridoiClosure10(this));

        jButtonExportAll.setText("exp");
        jButtonExportAll.addActionListener(new AnalisiCorridoiClosure11(this));

        // Both calculations start enabled, with the "from actual" radio buttons and "consider all
        // trains" selected, matching the label initLabels gives the calculate button.
        jCheckBoxCalculateHeadways.setSelected(true);
        jCheckBoxCalculateHeadways.setText("calc hdwys");
        jCheckBoxCalculateHeadways.addActionListener(new AnalisiCorridoiClosure12(this));

        // Initial texts match minStationHeadway and minArcHeadway, so a focus-lost rollback shows
        // the same value the user started with.
        jTextFieldMinStationHeadway.setText("0");
        jTextFieldMinStationHeadway.addFocusListener(new AnalisiCorridoiClosure13(this));

        jTextFieldMinEdgeHeadway.setText("0");
        jTextFieldMinEdgeHeadway.addFocusListener(new AnalisiCorridoiClosure14(this));

        jLabelMinEdgeHeadway.setText("min edge hdwy");

        jLabelMinStationHeadway.setText("min stat hdwy");

        // Stacks the edge and station minimum-headway rows, each with a label and a 50-pixel
        // field, right-aligned.
        javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                        .addComponent(jLabelMinStationHeadway)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jTextFieldMinStationHeadway, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                        .addComponent(jLabelMinEdgeHeadway)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jTextFieldMinEdgeHeadway, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addGap(5, 5, 5)
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelMinEdgeHeadway)
                    .addComponent(jTextFieldMinEdgeHeadway, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelMinStationHeadway)
                    .addComponent(jTextFieldMinStationHeadway, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        // The button group makes the actual and planned headway sources mutually exclusive.
        buttonGroupHeadwaysCalculation.add(jRadioButtonHeadwaysFromActual);
        jRadioButtonHeadwaysFromActual.setSelected(true);
        jRadioButtonHeadwaysFromActual.setText("from actual");

        buttonGroupHeadwaysCalculation.add(jRadioButtonHeadwaysFromPlanned);
        jRadioButtonHeadwaysFromPlanned.setText("from planned");

        jCheckBoxHeadwaysConsiderAllTrains.setSelected(true);
        jCheckBoxHeadwaysConsiderAllTrains.setText("consider all trains");

        // Stacks the two headway source radio buttons and the consider-all-trains check box.
        javax.swing.GroupLayout jPanel4Layout = new javax.swing.GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jRadioButtonHeadwaysFromActual)
                    .addComponent(jRadioButtonHeadwaysFromPlanned)
                    .addComponent(jCheckBoxHeadwaysConsiderAllTrains))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jRadioButtonHeadwaysFromActual)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonHeadwaysFromPlanned)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxHeadwaysConsiderAllTrains)
                .addGap(0, 0, 0))
        );

        // Puts the headway check box on top, with the source panel and the minimum-headway panel
        // side by side below it.
        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jCheckBoxCalculateHeadways)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jPanel4, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jPanel3, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addComponent(jCheckBoxCalculateHeadways)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel3, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jPanel4, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(0, 0, 0))
        );

        // The three margin sources share one button group, so exactly one of them stays selected.
        buttonGroupMarginsCalculation.add(jRadioButtonMarginsFromActual);
        jRadioButtonMarginsFromActual.setSelected(true);
        jRadioButtonMarginsFromActual.setText("from actual");
        jRadioButtonMarginsFromActual.addActionListener(new AnalisiCorridoiClosure15(this));

        // Starts at "100", matching maxPctMargin.
        jTextFieldMaxPctMargin.setText("100");
        jTextFieldMaxPctMargin.addFocusListener(new AnalisiCorridoiClosure16(this));

        jLabelPct.setText("%");

        buttonGroupMarginsCalculation.add(jRadioButtonMarginsFromPlanned);
        jRadioButtonMarginsFromPlanned.setText("from planned");
        jRadioButtonMarginsFromPlanned.addActionListener(new AnalisiCorridoiClosure17(this));

        buttonGroupMarginsCalculation.add(jRadioButtonMarginsFromRunTimePct);
        jRadioButtonMarginsFromRunTimePct.setText("from RT pct");

        jButtonLoadRunTimePctFile.setText("load");
        jButtonLoadRunTimePctFile.addActionListener(new AnalisiCorridoiClosure18(this));

        jLabelRunTimePctFileName.setText("sel. file: ...");

        jCheckBoxCalculateMargins.setSelected(true);
        jCheckBoxCalculateMargins.setText("calc margins");
        jCheckBoxCalculateMargins.addActionListener(new AnalisiCorridoiClosure19(this));

        // Indents the margin options 21 pixels under their check box, and indents the
        // selected-file label a further 21 pixels under the percentage option.
        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addGap(21, 21, 21)
                        .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel2Layout.createSequentialGroup()
                                .addComponent(jRadioButtonMarginsFromRunTimePct)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jButtonLoadRunTimePctFile))
                            .addGroup(jPanel2Layout.createSequentialGroup()
                                .addGap(21, 21, 21)
                                .addComponent(jLabelRunTimePctFileName))
                            .addComponent(jRadioButtonMarginsFromPlanned)
                            .addGroup(jPanel2Layout.createSequentialGroup()
                                .addComponent(jRadioButtonMarginsFromActual)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jTextFieldMaxPctMargin, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabelPct))))
                    .addComponent(jCheckBoxCalculateMargins))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(jCheckBoxCalculateMargins)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonMarginsFromActual)
                    .addComponent(jTextFieldMaxPctMargin, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelPct))
                .addGap(1, 1, 1)
                .addComponent(jRadioButtonMarginsFromPlanned)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonMarginsFromRunTimePct)
                    .addComponent(jButtonLoadRunTimePctFile))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelRunTimePctFileName)
                .addContainerGap())
        );

        // Orders the parameter column as corridor and dates, then the headway and margin panels,
        // then the train list with its calculate and export-all buttons, then the code type and
        // the three filters, and finally the generate button.
        javax.swing.GroupLayout jPanelParametersLayout = new javax.swing.GroupLayout(jPanelParameters);
        jPanelParameters.setLayout(jPanelParametersLayout);
        jPanelParametersLayout.setHorizontalGroup(
            jPanelParametersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanelParametersLayout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButtonGenerateTrainsList)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addGroup(jPanelParametersLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelTrainsList)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addGroup(jPanelParametersLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(jPanelParametersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelParametersLayout.createSequentialGroup()
                        .addGroup(jPanelParametersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabelCorridor)
                            .addComponent(jLabelActualDatesTo)
                            .addComponent(jLabelActualDatesFrom))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPanelParametersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(datePickerStartDate, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(datePickerEndDate, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jComboBoxCorridor, javax.swing.GroupLayout.Alignment.TRAILING, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 399, Short.MAX_VALUE)
                    .addGroup(jPanelParametersLayout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jButtonCalculateReport)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonExportAll)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanelParametersLayout.createSequentialGroup()
                        .addGroup(jPanelParametersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabelCollectionFilter)
                            .addComponent(jLabelCategoryFilter)
                            .addComponent(jLabelTOCFilter)
                            .addComponent(jLabelTypeName))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPanelParametersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jComboBoxTOC, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jComboBoxCategory, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jComboBoxCollection, javax.swing.GroupLayout.Alignment.TRAILING, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jComboBoxTypeName, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                .addGap(10, 10, 10))
            .addGroup(jPanelParametersLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
            .addGroup(jPanelParametersLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanelParametersLayout.setVerticalGroup(
            jPanelParametersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelParametersLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(jPanelParametersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelCorridor)
                    .addComponent(jComboBoxCorridor, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanelParametersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(datePickerStartDate, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jLabelActualDatesFrom, javax.swing.GroupLayout.PREFERRED_SIZE, 21, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelParametersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(datePickerEndDate, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelActualDatesTo, javax.swing.GroupLayout.PREFERRED_SIZE, 21, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabelTrainsList, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 139, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanelParametersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonCalculateReport)
                    .addComponent(jButtonExportAll))
                .addGap(18, 18, 18)
                .addGroup(jPanelParametersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelTypeName)
                    .addComponent(jComboBoxTypeName, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(jPanelParametersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelCollectionFilter)
                    .addComponent(jComboBoxCollection, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanelParametersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelCategoryFilter)
                    .addComponent(jComboBoxCategory, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanelParametersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelTOCFilter)
                    .addComponent(jComboBoxTOC, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(10, 10, 10)
                .addComponent(jButtonGenerateTrainsList)
                .addContainerGap())
        );

        jSplitPane1.setLeftComponent(jPanelParameters);

        // Splits the right side vertically, with headways on top and margins below, and the
        // divider at 300 pixels.
        jSplitPane2.setDividerLocation(300);
        jSplitPane2.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);

        jLabelHeadways.setText("hdways");

        jTableHeadways.setToolTipText("");
        jScrollPane2.setViewportView(jTableHeadways);

        jButtonExportHeadways.setText("exp");
        jButtonExportHeadways.addActionListener(new AnalisiCorridoiClosure20(this));

        jCheckBoxShowHeadways.setSelected(true);
        jCheckBoxShowHeadways.setText("show");
        jCheckBoxShowHeadways.addActionListener(new AnalisiCorridoiClosure21(this));

        // Places the headways label and its show check box on one row above the table, with the
        // export button centred below.
        javax.swing.GroupLayout jPanelHeadwaysLayout = new javax.swing.GroupLayout(jPanelHeadways);
        jPanelHeadways.setLayout(jPanelHeadwaysLayout);
        jPanelHeadwaysLayout.setHorizontalGroup(
            jPanelHeadwaysLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanelHeadwaysLayout.createSequentialGroup()
                .addGap(8, 8, 8)
                .addGroup(jPanelHeadwaysLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanelHeadwaysLayout.createSequentialGroup()
                        .addComponent(jLabelHeadways)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jCheckBoxShowHeadways))
                    .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 356, Short.MAX_VALUE))
                .addGap(8, 8, 8))
            .addGroup(jPanelHeadwaysLayout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButtonExportHeadways)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanelHeadwaysLayout.setVerticalGroup(
            jPanelHeadwaysLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelHeadwaysLayout.createSequentialGroup()
                .addGap(4, 4, 4)
                .addGroup(jPanelHeadwaysLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelHeadways)
                    .addComponent(jCheckBoxShowHeadways))
                .addGap(3, 3, 3)
                .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 230, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonExportHeadways)
                .addGap(10, 10, 10))
        );

        jSplitPane2.setTopComponent(jPanelHeadways);

        jLabelMargins.setText("mgns");

        jTableMargins.setToolTipText("");
        jScrollPane3.setViewportView(jTableMargins);

        jButtonExportMargins.setText("exp");
        jButtonExportMargins.addActionListener(new AnalisiCorridoiClosure22(this));

        jCheckBoxShowMargins.setSelected(true);
        jCheckBoxShowMargins.setText("show");
        jCheckBoxShowMargins.addActionListener(new AnalisiCorridoiClosure23(this));

        // Same arrangement as the headways panel, for the margins table.
        javax.swing.GroupLayout jPanelMarginsLayout = new javax.swing.GroupLayout(jPanelMargins);
        jPanelMargins.setLayout(jPanelMarginsLayout);
        jPanelMarginsLayout.setHorizontalGroup(
            jPanelMarginsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelMarginsLayout.createSequentialGroup()
                .addGap(8, 8, 8)
                .addGroup(jPanelMarginsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelMarginsLayout.createSequentialGroup()
                        .addComponent(jLabelMargins)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jCheckBoxShowMargins))
                    .addComponent(jScrollPane3, javax.swing.GroupLayout.DEFAULT_SIZE, 356, Short.MAX_VALUE))
                .addGap(8, 8, 8))
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanelMarginsLayout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButtonExportMargins)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanelMarginsLayout.setVerticalGroup(
            jPanelMarginsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelMarginsLayout.createSequentialGroup()
                .addGap(4, 4, 4)
                .addGroup(jPanelMarginsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelMargins)
                    .addComponent(jCheckBoxShowMargins))
                .addGap(3, 3, 3)
                .addComponent(jScrollPane3, javax.swing.GroupLayout.DEFAULT_SIZE, 373, Short.MAX_VALUE)
                .addGap(8, 8, 8)
                .addComponent(jButtonExportMargins)
                .addGap(8, 8, 8))
        );

        jSplitPane2.setRightComponent(jPanelMargins);

        jSplitPane1.setRightComponent(jSplitPane2);

        // The content pane holds only the outer split pane, which fills it in both directions.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jSplitPane1)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jSplitPane1)
        );

        pack();
    }

    /**
     * Routes window closing through close(), so closing by the title bar and closing by other code
     * end the same way.
     */
    final void formWindowClosing(java.awt.event.WindowEvent evt) {
        close();
    }

    /**
     * Category and operator descriptions depend on the code type, so both combos are rebuilt
     * whenever it changes.
     */
    final void jComboBoxTypeNameActionPerformed(java.awt.event.ActionEvent evt) {
        caricaCategorie();
        caricaGestori();
    }

    /**
     * Builds a comma-separated list of train numbers from every reference train that passes the
     * collection, category and operator filters and whose route uses at least one arc of the
     * selected corridor. The text replaces the train list area, and the calculate action parses
     * that area later.
     */
    final void jButtonGenerateTrainsListActionPerformed(java.awt.event.ActionEvent evt) {
        String testo = "";
        
        Collection<TrenoRiferimento> treni = interfacciaOrario.getTreni().getTreniRiferimento();
        Iterator<TrenoRiferimento> iter = treni.iterator();
        
        while (iter.hasNext())
        {
            TrenoRiferimento trenoRiferimento = iter.next();
            
            // controlla la collezione
            if ((idCollezioneSelezionata != null) && (interfacciaOrario.getTreni().getCollezioneTreno(trenoRiferimento) != idCollezioneSelezionata))
                continue;
            
            // controlla la categoria
            if ((categoriaSelezionata != null) && (interfacciaOrario.getTreni().getCategoriaTreno(trenoRiferimento) == null || !interfacciaOrario.getTreni().getCategoriaTreno(trenoRiferimento).equals(categoriaSelezionata.getID())))
                continue; 
            
            // controlla il gestore
            if ((gestoreSelezionato != null) && (interfacciaOrario.getTreni().getGestoreTreno(trenoRiferimento) == null || !interfacciaOrario.getTreni().getGestoreTreno(trenoRiferimento).equals(gestoreSelezionato)))
                continue; 
            
            // controlla se il percorso del treno attraversa almeno un arco del corridoio fissato (in caso negativo non considera il treno)
            boolean effettuaFermate = false;
            
            // Keys of positionsByArc for the selected corridor are arc IDs. Each route leg's
            // idArco is tested against them, and the result is the same for every train in the
            // loop.
            Set<Integer> paths = railGraph.positionsByArc(idCorridoioSelezionato).keySet(); 
            
            // Single trains are tested on their own route from getPercorso; families are tested on
            // the shared family route by family ID.
            if (trenoRiferimento.isTrenoSingolo()) // singolo treno
            {
                List<DatiPercorsoLocalita> datiPercorso = interfacciaOrario.getTreni().getPercorso(trenoRiferimento);
                Iterator<DatiPercorsoLocalita> iter2 = datiPercorso.iterator();

                while (iter2.hasNext())
                {
                    DatiPercorsoLocalita percorsoLocalita = iter2.next();
                    // Legs without arc data are skipped. The first arc that matches is enough to
                    // keep the train, so the loop stops there.
                    if ((percorsoLocalita.datiPercorsoArco != null) && paths.contains(percorsoLocalita.datiPercorsoArco.idArco))
                    {
                        effettuaFermate = true;
                        break;
                    }
                }
            }
            else // famiglia di treni
            {
                List<DatiFamigliaPercorsoLocalita> datiPercorso = interfacciaOrario.getFamiglie().getPercorsoFamiglia(trenoRiferimento.getIDFamiglia());
                Iterator<DatiFamigliaPercorsoLocalita> iter2 = datiPercorso.iterator();

                while (iter2.hasNext())
                {
                    DatiFamigliaPercorsoLocalita percorsoLocalita = iter2.next();
                    if ((percorsoLocalita.datiFamigliaPercorsoArco != null) && paths.contains(percorsoLocalita.datiFamigliaPercorsoArco.idArco))
                    {
                        effettuaFermate = true;
                        break;
                    }
                }
            }
            
            // Trains that never touch the corridor are left out of the list entirely.
            if (!effettuaFermate)
                continue;

            // Example: trains 101 and 205 pass, giving "101, 205"; the separator is added only
            // before the second and later numbers.
            if (!testo.isEmpty())
                testo += ", ";
            
            testo += interfacciaOrario.getTreni().getNumeroTreno(trenoRiferimento);
        } 

        this.jTextAreaTrainsList.setText(testo);
    }

    /**
     * Turns the chosen name back into a corridor ID by scanning mapCorridoi and stopping at the
     * first corridor with that name. An index of -1 (for example while the combo is being emptied)
     * or a name with no match leaves the previous ID in place.
     */
    final void jComboBoxCorridorActionPerformed(java.awt.event.ActionEvent evt) {
        if (jComboBoxCorridor.getSelectedIndex() == -1)
            return;
        
        Iterator<Integer> iter = mapCorridoi.keySet().iterator();
        
        while (iter.hasNext())
        {
            Integer    idCorridoio          = iter.next();
            IDatiCorridoio datiCorridoio = mapCorridoi.get(idCorridoio);
            
            if (jComboBoxCorridor.getSelectedItem().toString().equals(datiCorridoio.getNomeCorridoio()))
            {
                this.idCorridoioSelezionato = idCorridoio;
                return;
            }
        }
    }

    /**
     * Same name-to-ID scan for collections, except that no match, including the "no filter" entry,
     * clears the filter to null.
     */
    final void jComboBoxCollectionActionPerformed(java.awt.event.ActionEvent evt) {
        if (jComboBoxCollection.getSelectedIndex() == -1)
            return;
        
        Iterator<Integer> iter = mapCollezioni.keySet().iterator();
        
        while (iter.hasNext())
        {
            Integer    idCollezione          = iter.next();
            DatiCollezione datiCollezione = mapCollezioni.get(idCollezione);
            
            if (jComboBoxCollection.getSelectedItem().toString().equals(datiCollezione.descrizione))
            {
                this.idCollezioneSelezionata = idCollezione;
                return;
            }
        }
        
        this.idCollezioneSelezionata = null;
    }

    /**
     * Matches the shown description against each category's description for the current code type;
     * a match stores the whole category, and no match, such as "no filter", stores null.
     */
    final void jComboBoxCategoryActionPerformed(java.awt.event.ActionEvent evt) {
        if (jComboBoxCategory.getSelectedIndex() == -1)
            return;
        
        Collection<IDatiCategoriaTreno> categorieValide = interfacciaOrario.getDatiBase().getCategorieTreno().getAll();
        Iterator<IDatiCategoriaTreno> iter     = categorieValide.iterator();
        
        while (iter.hasNext())
        {
            IDatiCategoriaTreno datiCategoria = iter.next();
            String descrizione = datiCategoria.getDescrizione(tipoCodiceModel.getSelectedItem());
            
            if ((descrizione != null) && descrizione.equals(jComboBoxCategory.getSelectedItem().toString()))
            {
                this.categoriaSelezionata = datiCategoria;
                return;
            }
        }

        this.categoriaSelezionata = null;
    }

    /**
     * Resolves the shown description to an operator for the current code type; "no filter" finds
     * nothing and clears the selection to null.
     */
    final void jComboBoxTOCActionPerformed(java.awt.event.ActionEvent evt) {
        if (jComboBoxTOC.getSelectedIndex() == -1)
            return;

        DescrizioneColorata datiGestore = datiGestori.findByCodiceDescrizione(tipoCodiceModel.getSelectedItem(),jComboBoxTOC.getSelectedItem().toString());
        
        if (datiGestore != null)
        {
            this.gestoreSelezionato = datiGestore;
            return;
        }

        this.gestoreSelezionato = null;
    }

    /**
     * Checks the inputs, loads percentages if needed, computes headways and margins for the trains
     * listed in the text area over the picked day range, applies the planned or percentage margins
     * afterwards, and pushes the result into both tables.
     */
    final void jButtonCalculateReportActionPerformed(java.awt.event.ActionEvent evt) {
        if (datePickerStartDate.getDate().after(datePickerEndDate.getDate()))
        {
            Dialogs.showMessageWithType(this,testi.getString("AnalisiCorridoi.endDateAfterStartDate"),testi.getString("AnalisiCorridoi.error"),Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }
        
        // Only a completely empty text is rejected; the text is otherwise passed as-is to
        // getIDTrenoDaNumeroGlobMultiplo.
        if (this.jTextAreaTrainsList.getText().isEmpty())
        {
            Dialogs.showMessageWithType(this,testi.getString("AnalisiCorridoi.emptyTrainsList"),testi.getString("AnalisiCorridoi.error"),Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }

        // Stays null unless margins are to come from a run-time percentage file.
        Map<TrenoRiferimento,Double> marginPercentages = null;
        
        if (jCheckBoxCalculateMargins.isSelected() && jRadioButtonMarginsFromRunTimePct.isSelected())
        {
            // loadMarginPercentages has already shown its own error dialog when it returns null,
            // so this method just stops.
            marginPercentages = this.loadMarginPercentages();

            if (marginPercentages == null)
                return; // in caso di errore
        }
        
        // costruisce l'elenco dei treni a cui applicare l'elaborazione
        Set<TrenoRiferimento> trains = new HashSet<>(interfacciaOrario.getTreni().getIDTrenoDaNumeroGlobMultiplo(this.jTextAreaTrainsList.getText()));

        // ottiene i valori dei giorni di inizio e fine
        int giornoIniziale = trenoBase.scenario.giornoDaData(datePickerStartDate.getDate());
        int giornoFinale   = trenoBase.scenario.giornoDaData(datePickerEndDate.getDate());

        try
        {
            // The last flag is true only when margins are enabled and taken from actual data, so
            // the calculator handles that mode itself; the planned and percentage modes are
            // applied to the returned map below.
            mapSpaziature = headwayCalculator.computeHeadwayMap(
                    trains,
                    idCorridoioSelezionato,
                    true,
                    giornoIniziale,
                    giornoFinale,
                    maxPctMargin,
                    minArcHeadway,
                    minStationHeadway,
                    this.jRadioButtonHeadwaysFromPlanned.isSelected(),
                    this.jCheckBoxHeadwaysConsiderAllTrains.isSelected(),
                    this.jCheckBoxCalculateHeadways.isSelected(),
                    this.jCheckBoxCalculateMargins.isSelected()&&this.jRadioButtonMarginsFromActual.isSelected());
            
            // Set only after a successful computation; they decide which export buttons appear and
            // what the export-all handler writes.
            createdHeadways = this.jCheckBoxCalculateHeadways.isSelected();
            createdMargins  = this.jCheckBoxCalculateMargins.isSelected();
            
            jButtonExportAll.setEnabled(createdHeadways||createdMargins);
            jButtonExportHeadways.setVisible(createdHeadways);
            jButtonExportMargins.setVisible(createdMargins);
        } catch (Exception e)
        {
            e.printStackTrace();
            // An empty map clears both tables and makes both margin passes below return at once,
            // because they reject an empty map.
            mapSpaziature = new HashMap<>();
            Dialogs.showMessageWithType(this,testi.getString("AnalisiCorridoi.errorElaboratingActualData"),testi.getString("AnalisiCorridoi.error"),Dialogs.ERROR_MESSAGE_TYPE);
        }

        // calcola i margini da pianificato o da percentuale del tempo di percorrenza
        if (this.jCheckBoxCalculateMargins.isSelected() && this.jRadioButtonMarginsFromPlanned.isSelected())
            calcolaMarginiDaPianificato(idCorridoioSelezionato,trains,mapSpaziature);
        else if (this.jRadioButtonMarginsFromRunTimePct.isSelected())
            calcolaMarginiDaPercentualeTempoPercorrenza(idCorridoioSelezionato,trains,mapSpaziature,marginPercentages);
        
        // Both models get the same map instance, so they always show results of the same run.
        headwaysTM.setMapSpaziature(mapSpaziature);
        marginsTM.setMapSpaziature(mapSpaziature);
        
        Dialogs.showMessageWithType(this,testi.getString("AnalisiCorridoi.corridoiCalcolati"),testi.getString("AnalisiCorridoi.corridoiCalcolatiTitolo"),Dialogs.INFORMATION_MESSAGE_TYPE);
    }
    
    // calcola i margini usando i tempi del pianificato
    private void calcolaMarginiDaPianificato(int arc,Set<TrenoRiferimento> trains,Map<TrenoRiferimento,TrackCountersMap> files)
    {
        // Adds, for each train, the planned extra running time of every corridor arc on its stop
        // list to the sixth counter of each position that arc maps to. The arc parameter receives
        // the corridor ID, not an arc. files.get(train) is dereferenced directly, so each train in
        // trains needs an entry in files.
        if ((trains == null) || trains.isEmpty() || (files == null) || files.isEmpty())
            return;
        
        // estrae l'elenco dei path da considerare
        Map<Integer,List<Integer>> paths = railGraph.positionsByArc(arc);
        if ((paths == null) || paths.isEmpty())
            return;
        
        // scorre i treni interessati dalla spaziatura
        for (TrenoRiferimento train : trains)
        {
            // treno singolo o famiglia di treni
            if (train.isTrenoSingolo())
            {
                // recupera le fermate del treno
                List<DatiPercorsoLocalita> fermate = interfacciaOrario.getTreni().getFermate(train);
                if (fermate == null)
                    continue;
                
                // per ogni arco del corridoio somma i tempi di percorrenza aggiuntivi
                for (DatiPercorsoLocalita fermata : fermate)
                {
                    // Sums the three optional extra-time fields, with a missing field counting as
                    // 0. Example: 30, null and 15 give 45, added to every position of that arc.
                    if ((fermata.datiPercorsoArco != null) && paths.containsKey(fermata.datiPercorsoArco.idArco))
                        for (Integer path : paths.get(fermata.datiPercorsoArco.idArco))
                            files.get(train).addSixthCount(path,(fermata.datiPercorsoArco.tempoPercorrenzaAddizionale!=null?fermata.datiPercorsoArco.tempoPercorrenzaAddizionale:0)+(fermata.datiPercorsoArco.tempoPercorrenzaSupplementare!=null?fermata.datiPercorsoArco.tempoPercorrenzaSupplementare:0)+(fermata.datiPercorsoArco.tempoPercorrenzaUlteriore!=null?fermata.datiPercorsoArco.tempoPercorrenzaUlteriore:0));
                }
            }
            else
            {
                // recupera le fermate della famiglia
                List<DatiFamigliaPercorsoLocalita> fermate = interfacciaOrario.getFamiglie().getPercorsoFamiglia(train.getIDFamiglia());
                if (fermate == null)
                    continue;
                
                // per ogni arco del corridoio somma i tempi di percorrenza aggiuntivi
                for (DatiFamigliaPercorsoLocalita fermata : fermate)
                {
                    // Family trains use the same three fields taken from the family route legs.
                    if ((fermata.datiFamigliaPercorsoArco != null) && paths.containsKey(fermata.datiFamigliaPercorsoArco.idArco))
                        for (Integer path : paths.get(fermata.datiFamigliaPercorsoArco.idArco))
                        {
                            files.get(train).addSixthCount(path,(fermata.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale!=null?fermata.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale:0)+(fermata.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare!=null?fermata.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare:0)+(fermata.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore!=null?fermata.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore:0));
                        }
                }
            }
        }
    }

    // calcola i margini usando le percentuali di tempo di percorrenza indicate
    private void calcolaMarginiDaPercentualeTempoPercorrenza(int arc,Set<TrenoRiferimento> trains,Map<TrenoRiferimento,TrackCountersMap> files,Map<TrenoRiferimento,Double> percentages)
    {
        // For trains listed in the percentage map, takes each corridor leg's run time and adds the
        // given percentage of it as margin to the sixth counter of the leg's positions. Trains
        // without a percentage are skipped, and so is the whole pass when any input is null or
        // empty.
        if ((percentages == null) || percentages.isEmpty() || (trains == null) || trains.isEmpty() || (files == null) || files.isEmpty())
            return;
        
        // estrae l'elenco dei path da considerare
        Map<Integer,List<Integer>> paths = railGraph.positionsByArc(arc);
        if ((paths == null) || paths.isEmpty())
            return;
        
        // scorre i treni interessati dalla spaziatura
        for (TrenoRiferimento train : trains)
        {
            // controlla se il treno deve essere considerato
            if (!percentages.containsKey(train)) 
                continue;
            
            // treno singolo o famiglia di treni
            if (train.isTrenoSingolo())
            {
                // recupera le fermate del treno
                List<DatiPercorsoLocalita> fermate = interfacciaOrario.getTreni().getFermate(train);
                if (fermate == null)
                    continue;
                
                // scorre l'elenco delle fermate, e ogni volta che si rileva un cambio di stazione, si estrae/calcola il dato
                DatiPercorsoLocalita lastFermata = null;
                // Walks the stops in pairs: the arc is read from the previous stop, and the run
                // time spans from its departure to the current stop's arrival.
                for (DatiPercorsoLocalita fermata : fermate)
                {
                    if ((lastFermata != null) && (lastFermata.datiPercorsoArco != null) && paths.containsKey(lastFermata.datiPercorsoArco.idArco))
                    {
                        // A missing departure on the previous stop or a missing arrival on the
                        // current one gives a null run time, and that leg adds nothing.
                        Integer runTime = (lastFermata.oraPartenza == null ? null : (fermata.oraArrivo == null ? null : (fermata.oraArrivo - lastFermata.oraPartenza)));
                        
                        // caso normale
                        if (runTime != null)
                        {
                            // calcola il margine
                            int margin = (int)Math.round(runTime * percentages.get(train) / 100);
                            
                            // lo applica ai path
                            for (Integer path : paths.get(lastFermata.datiPercorsoArco.idArco))
                                files.get(train).addSixthCount(path,margin);
                        }
                    }
                    
                    // Updated on every stop, including stops off the corridor, so each pair is
                    // always two consecutive stops.
                    lastFermata = fermata;
                }
            }
            else
            {
                // recupera le fermate della famiglia
                List<DatiFamigliaPercorsoLocalita> fermate = interfacciaOrario.getFamiglie().getPercorsoFamiglia(train.getIDFamiglia());
                if (fermate == null)
                    continue;

                // scorre l'elenco delle fermate, e ogni volta che si rileva un cambio di stazione, si estrae/calcola il dato
                DatiFamigliaPercorsoLocalita lastFermata = null;
                // Same pairing over the family route, using its own leg data.
                for (DatiFamigliaPercorsoLocalita fermata : fermate)
                {
                    if ((lastFermata != null) && (lastFermata.datiFamigliaPercorsoArco != null) && paths.containsKey(lastFermata.datiFamigliaPercorsoArco.idArco))
                    {
                        Integer runTime = (lastFermata.oraPartenza == null ? null : (fermata.oraArrivo == null ? null : (fermata.oraArrivo - lastFermata.oraPartenza)));
                        
                        // caso normale
                        if (runTime != null)
                        {
                            // calcola il margine
                            int margin = (int)Math.round(runTime * percentages.get(train) / 100);

                            // lo applica ai path
                            for (Integer path : paths.get(lastFermata.datiFamigliaPercorsoArco.idArco))
                                files.get(train).addSixthCount(path,margin);
                        }
                    }
                    
                    lastFermata = fermata;
                }
            }
        }
    }
    
    /**
     * Reads the chosen percentage file into a train-to-percent map. It returns null, after showing
     * an error dialog, when no file is chosen, the file is missing, a percentage cannot be parsed
     * or reading fails.
     */
    private Map<TrenoRiferimento,Double> loadMarginPercentages()
    {
        Map<TrenoRiferimento,Double> percentages = new HashMap<>();
        
        if (marginsFile == null)
        {
            Dialogs.showMessageWithType(this,testi.getString("AnalisiCorridoi.nessunFileSelezionato"),testi.getString("AnalisiCorridoi.error"),Dialogs.ERROR_MESSAGE_TYPE);
            return null;
        }
        
        if (!marginsFile.exists())
        {
            Dialogs.showMessageWithType(this,testi.getString("AnalisiCorridoi.fileNonEsistente"),testi.getString("AnalisiCorridoi.error"),Dialogs.ERROR_MESSAGE_TYPE);
            // A vanished file is forgotten and its label reset, so the user has to choose it
            // again.
            marginsFile = null;
            updateMarginsFileName();
            return null;
        }

        // legge il file
        try (BufferedReader reader = new BufferedReader(new FileReader(marginsFile)))
        {
            String line;
            // Counts every line read, including skipped ones, so the line number in an error
            // message matches the line number in the file.
            int counter = 0;
            
            while ((line = reader.readLine()) != null)
            {
                counter++;
                
                // Each line is "train number;percent" separated by semicolons; fields after the
                // second are ignored. Example: "1234;7.5" maps train 1234 to 7.5.
                String[] fields = line.split(";");
                
                // Lines with fewer than two fields, such as blank lines, are skipped quietly.
                if (fields.length < 2)
                    continue;
                
                String trainNumber = fields[0];
                double percent     = 0.0;
                
                try
                {
                    // A non-numeric second field aborts the whole load. That includes a text
                    // header line with two fields.
                    percent = Double.parseDouble(fields[1]);
                } catch (NumberFormatException e)
                {
                    Dialogs.showMessageWithType(this,MessageFormat.format(testi.getString("AnalisiCorridoi.valorePercentualeNonValido"),counter,fields[1]),testi.getString("AnalisiCorridoi.error"),Dialogs.ERROR_MESSAGE_TYPE);
                    return null;
                }
                
                TrenoRiferimento trainRef = interfacciaOrario.getTreni().getTrenoDaNumero(trainNumber);
                
                // Numbers that resolve to no train are ignored, and a number that appears twice
                // keeps the later percentage.
                if (trainRef != null)
                    percentages.put(trainRef,percent);
            }
            
        } catch (IOException e)
        {
            Dialogs.showMessageWithType(this,MessageFormat.format(testi.getString("AnalisiCorridoi.erroreLetturaFile"),e.getMessage()),testi.getString("AnalisiCorridoi.error"),Dialogs.ERROR_MESSAGE_TYPE);
            return null;
        }

        return percentages;
    }

    /**
     * Writes the headways table model, with its current contents, to a file in CSV, XLS or XLSX
     * format chosen through TableWriter.
     */
    final void jButtonExportHeadwaysActionPerformed(java.awt.event.ActionEvent evt) {
        TableWriter stw = new TableWriter();
        
        // aggiunge i filtri
        stw.supportCSV();
        stw.supportXLS();
        stw.supportXLSX();
                    
        stw.launchWriter(this,null,headwaysTM,testi.getString("AnalisiCorridoi.headways"));
    }
    
    /**
     * Writes one result kind from mapSpaziature as semicolon-separated text with a header row. It
     * returns true on success and false on any exception; the caller shows the error message.
     */
    private boolean esportaSuFile(boolean exportHeadways,File file)
    {
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file)))
        {
            String lineToWrite;
            
            // header
            if (exportHeadways)
            {
                // scrive l'header
                writer.write("Pass;Headway type;Train number;Headway\n");

                // scrive i dati
                Iterator<TrenoRiferimento> iter = mapSpaziature.keySet().iterator();
                while (iter.hasNext())
                {
                    TrenoRiferimento trainRef   = iter.next();
                    TrackCountersMap trackCounters = mapSpaziature.get(trainRef);
                    
                    Iterator<Integer> iter2 = trackCounters.firstCounts().keySet().iterator();
                    
                    while (iter2.hasNext())
                    {
                        Integer path = iter2.next();
                        lineToWrite = path+";Start;"+interfacciaOrario.getTreni().getNumeroTreno(trainRef)+";"+trackCounters.firstCounts().get(path)+"\n";
                        writer.write(lineToWrite);
                    }

                    iter2 = trackCounters.secondCounts().keySet().iterator();
                    
                    while(iter2.hasNext())
                    {
                        Integer path = iter2.next();
                        // End rows are written with the position key minus one. Example: a
                        // second-counter entry at key 5 is written with pass 4.
                        lineToWrite = (path-1)+";End;"+interfacciaOrario.getTreni().getNumeroTreno(trainRef)+";"+trackCounters.secondCounts().get(path)+"\n";
                        writer.write(lineToWrite);
                    }
                    
                    iter2 = trackCounters.fifthCounts().keySet().iterator();
                    
                    while(iter2.hasNext())
                    {
                        Integer path = iter2.next();
                        lineToWrite = path+";Station;"+interfacciaOrario.getTreni().getNumeroTreno(trainRef)+";"+trackCounters.fifthCounts().get(path)+"\n";
                        writer.write(lineToWrite);
                    }
                }
            }
            else
            {
                // scrive l'header
                writer.write("Pass;Train number;Margin\n");

                // scrive i dati
                Iterator<TrenoRiferimento> iter = mapSpaziature.keySet().iterator();
                while (iter.hasNext())
                {
                    TrenoRiferimento trainRef   = iter.next();
                    TrackCountersMap trackCounters = mapSpaziature.get(trainRef);
                    
                    Iterator<Integer> iter2 = trackCounters.sixthCounts().keySet().iterator();
                    
                    while (iter2.hasNext())
                    {
                        Integer path = iter2.next();
                        lineToWrite = path+";"+interfacciaOrario.getTreni().getNumeroTreno(trainRef)+";"+trackCounters.sixthCounts().get(path)+"\n";
                        writer.write(lineToWrite);
                    }
                }
            }

            return true;
        } catch (Exception e)
        {
            return false;
        }
    }
    
    /**
     * Same as the headways export, using the margins table model.
     */
    final void jButtonExportMarginsActionPerformed(java.awt.event.ActionEvent evt) {
        TableWriter stw = new TableWriter();
        
        // aggiunge i filtri
        stw.supportCSV();
        stw.supportXLS();
        stw.supportXLSX();
                    
        stw.launchWriter(this,null,marginsTM,testi.getString("AnalisiCorridoi.margins"));
    }

    /**
     * Accepts only a non-negative integer. Anything else, for example "-3" or "abc", restores the
     * field to the last accepted value and keeps minArcHeadway unchanged.
     */
    final void jTextFieldMinEdgeHeadwayFocusLost(java.awt.event.FocusEvent evt) {
        int tmpMinArcHeadway = 0;
        
        try
        {
            tmpMinArcHeadway = Integer.parseInt(this.jTextFieldMinEdgeHeadway.getText());
            
            if (tmpMinArcHeadway < 0)
                throw new NumberFormatException();
            
            this.minArcHeadway = tmpMinArcHeadway;
        } catch (Exception e)
        {
            jTextFieldMinEdgeHeadway.setText(""+minArcHeadway);
        }
    }

    /**
     * Same rule as the edge headway: non-negative integers only, with a rollback to the previous
     * value otherwise.
     */
    final void jTextFieldMinStationHeadwayFocusLost(java.awt.event.FocusEvent evt) {
        int tmpMinStationHeadway = 0;
        
        try
        {
            tmpMinStationHeadway = Integer.parseInt(this.jTextFieldMinStationHeadway.getText());
            
            if (tmpMinStationHeadway < 0)
                throw new NumberFormatException();
            
            this.minStationHeadway = tmpMinStationHeadway;
        } catch (Exception e)
        {
            jTextFieldMinStationHeadway.setText(""+minStationHeadway);
        }
    }

    /**
     * The condition is written as !(x >= 0.0) so that "NaN", which parses but fails every
     * comparison, is rejected along with negative values.
     */
    final void jTextFieldMaxPctMarginFocusLost(java.awt.event.FocusEvent evt) {
        double tmpMaxPctMargin = 0.0;
        
        try
        {
            tmpMaxPctMargin = Double.parseDouble(this.jTextFieldMaxPctMargin.getText());
            
            if (!(tmpMaxPctMargin >= 0.0))
                throw new NumberFormatException();
            
            this.maxPctMargin = tmpMaxPctMargin;
        } catch (Exception e)
        {
            jTextFieldMaxPctMargin.setText(""+maxPctMargin);
        }
    }

    /**
     * Keeps the range ordered by moving the end up to the start. Example: a start of 10/03 with an
     * end of 05/03 sets the end to 10/03. Exceptions, such as from a null date, are ignored.
     */
    final void datePickerStartDateActionPerformed(java.awt.event.ActionEvent evt) {
        try
        {
            if (datePickerEndDate.getDate().before(datePickerStartDate.getDate()))
                datePickerEndDate.setDate(datePickerStartDate.getDate());
        } catch (Exception e) {}
    }

    /**
     * The mirror case: moving the end before the start pulls the start back to it.
     */
    final void datePickerEndDateActionPerformed(java.awt.event.ActionEvent evt) {
        try
        {
            if (datePickerEndDate.getDate().before(datePickerStartDate.getDate()))
                datePickerStartDate.setDate(datePickerEndDate.getDate());
        } catch (Exception e) {}
    }

    /**
     * Only tells the model whether to show its results; the stored map is left untouched.
     */
    final void jCheckBoxShowHeadwaysActionPerformed(java.awt.event.ActionEvent evt) {
        headwaysTM.setShowResults(jCheckBoxShowHeadways.isSelected());
    }
    
    final void jCheckBoxShowMarginsActionPerformed(java.awt.event.ActionEvent evt) {
        marginsTM.setShowResults(jCheckBoxShowMargins.isSelected());
    }
    
    /**
     * Writes the raw headway and margin results as CSV files. When both result kinds exist, a
     * directory is chosen and fixed file names are used; otherwise a single file is chosen.
     */
    final void jButtonExportAllActionPerformed(java.awt.event.ActionEvent evt) {
        JFileChooser exportChooser = new JFileChooser();
        
        // Stored under "AnalisiCorridoi", a different key from the "analisiCorridoi" map behind
        // valoriSalvati, so the export directory and the percentage-file directory are remembered
        // separately.
        if (!TrenoMain.defaultData.valoriFinestre.containsKey("AnalisiCorridoi"))
            TrenoMain.defaultData.valoriFinestre.put("AnalisiCorridoi",new HashMap<String,Object>());
          
        Map<String,Object> datiPrecedentiExport = TrenoMain.defaultData.valoriFinestre.get("AnalisiCorridoi");
        
        try
        {
            // setta la directory al valore precedente
            if (datiPrecedentiExport.get("DirectoryExport") != null)
                exportChooser.setCurrentDirectory((File)datiPrecedentiExport.get("DirectoryExport"));
            
            // A directory is needed only when two files will be written; otherwise the user picks
            // a single file name.
            exportChooser.setFileSelectionMode((createdHeadways&&createdMargins?JFileChooser.DIRECTORIES_ONLY:JFileChooser.FILES_ONLY));
            File file1 = null;
            File file2 = null;
            
            // ottiene il nome della directory e del file da esportare
            if (exportChooser.showDialog(this,testi.getString("AnalisiCorridoi.export")) != JFileChooser.APPROVE_OPTION)
                return;

            if (createdHeadways&&createdMargins)
            {
                // Example: choosing /data/out writes /data/out/headways.csv and
                // /data/out/margins.csv.
                String directoryPath = exportChooser.getSelectedFile().getCanonicalPath();
                file1 = (createdHeadways?new File(directoryPath+"/headways.csv"):null);
                file2 = (createdMargins?new File(directoryPath+"/margins.csv"):null);
            }
            else if (createdHeadways)
            {
                file1 = exportChooser.getSelectedFile();
                
                // Appends ".csv" unless the path already ends with it, matched case-sensitively.
                // Example: "report" becomes "report.csv".
                if (!file1.getAbsolutePath().endsWith(".csv"))
                    file1 = new File(file1.getAbsolutePath()+".csv");
            }
            else if (createdMargins)
            {
                file2 = exportChooser.getSelectedFile();
                
                if (!file2.getAbsolutePath().endsWith(".csv"))
                    file2 = new File(file2.getAbsolutePath()+".csv");
            }
            
            // controlla se esiste già il/i file
            if (((file1 != null)&&file1.exists()) || ((file2 != null)&&file2.exists()))
            {
                int          answerType = Dialogs.askChoiceWithOptions(this,testi.getString("AnalisiCorridoi.sostituireFileEsistente"),testi.getString("AnalisiCorridoi.sostituireFileEsistenteTitolo"),Dialogs.OK_CANCEL_OPTION_TYPE,Dialogs.WARNING_MESSAGE_TYPE);
                
                if (answerType != Dialogs.OK_RESULT)
                    return;
            }
            
            // salva la posizione del file
            datiPrecedentiExport.put("DirectoryExport",exportChooser.getCurrentDirectory());
            TrenoMain.defaultData.valoriFinestre.put("AnalisiCorridoi",datiPrecedentiExport);
            
            // When neither result kind was created, both files stay null, nothing is written and
            // no message is shown.
            boolean esportato = (file1 != null) || (file2 != null);
            
            if (file1 != null)
                if (!esportaSuFile(true,file1))
                {
                    esportato = false;
                    Dialogs.showMessageWithType(this,testi.getString("AnalisiCorridoi.exportHeadwayFallito"),testi.getString("AnalisiCorridoi.exportFallitoTitolo"),Dialogs.ERROR_MESSAGE_TYPE);
                }
            
            if (file2 != null)
                if (!esportaSuFile(false,file2))
                {
                    esportato = false;
                    Dialogs.showMessageWithType(this,testi.getString("AnalisiCorridoi.exportMarginiFallito"),testi.getString("AnalisiCorridoi.exportFallitoTitolo"),Dialogs.ERROR_MESSAGE_TYPE);
                }

            // This message is shown only when at least one file was written and none failed.
            if (esportato)
                Dialogs.showMessageWithType(this,testi.getString("AnalisiCorridoi.exportEseguito"),testi.getString("AnalisiCorridoi.exportEseguitoTitolo"),Dialogs.INFORMATION_MESSAGE_TYPE);
        } catch (Exception e)
        {
            Dialogs.showMessageWithType(this,testi.getString("AnalisiCorridoi.exportFallito"),testi.getString("AnalisiCorridoi.exportFallitoTitolo"),Dialogs.ERROR_MESSAGE_TYPE);
        }
    }

    /**
     * The max-percent field only applies to actual margins, so it is enabled when that option is
     * chosen.
     */
    final void jRadioButtonMarginsFromActualActionPerformed(java.awt.event.ActionEvent evt) {
        jTextFieldMaxPctMargin.setEnabled(jRadioButtonMarginsFromActual.isSelected());
    }

    /**
     * Choosing the planned source disables the max-percent field.
     */
    final void jRadioButtonMarginsFromPlannedActionPerformed(java.awt.event.ActionEvent evt) {
        jTextFieldMaxPctMargin.setEnabled(!jRadioButtonMarginsFromPlanned.isSelected());
    }

    /**
     * Lets the user pick a CSV percentage file and stores it in marginsFile, updating the label.
     * Cancelling, choosing a missing file or any exception clears the choice instead.
     */
    final void jButtonLoadRunTimePctFileActionPerformed(java.awt.event.ActionEvent evt) {
        JFileChooser importChooser = new JFileChooser();
        
        try
        {
            // setta la directory al valore precedente
            if ((valoriSalvati != null) && (valoriSalvati.get("DirectoryApri") != null))
                importChooser.setCurrentDirectory((File)valoriSalvati.get("DirectoryApri"));
            // Only a single file can be chosen, and only through the ".csv" filter added below.
            importChooser.setMultiSelectionEnabled(false);
            importChooser.setAcceptAllFileFilterUsed(false);
            SimpleFileFilter.addFilters(importChooser,".csv");
            
            // ottiene il file da caricare
            if (importChooser.showDialog(this,testi.getString("AnalisiCorridoi.carica")) != JFileChooser.APPROVE_OPTION)
            {
                marginsFile = null;
                updateMarginsFileName();
                return;
            }

            // salva la posizione del file
            valoriSalvati.put("DirectoryApri",importChooser.getCurrentDirectory());

            // Adds ".csv" when missing, with a case-insensitive check. Example: "perc" becomes
            // "perc.csv", while "PERC.CSV" is kept as it is.
            String filePath = importChooser.getSelectedFile().getCanonicalPath();
            if (!filePath.toLowerCase().endsWith(".csv"))
                filePath += ".csv";
            File file2 = new File(filePath);
            
            // controlla se il file esiste
            if (!file2.exists())
            {
                Dialogs.showMessageWithType(this,testi.getString("AnalisiCorridoi.fileNonEsistente"),testi.getString("AnalisiCorridoi.error"),Dialogs.ERROR_MESSAGE_TYPE);
                marginsFile = null;
                updateMarginsFileName();
                return;
            }

            // memorizza il file di percentuali
            marginsFile = file2;
            
            // setta il nome del file
            updateMarginsFileName();
        } catch (Exception e)
        {
            Dialogs.showMessageWithType(this,testi.getString("AnalisiCorridoi.erroreSelezioneFile"),testi.getString("AnalisiCorridoi.error"),Dialogs.ERROR_MESSAGE_TYPE);
            marginsFile = null;
            updateMarginsFileName();
        }
    }

    /**
     * Enables or disables every margin control together with its check box, then refreshes the
     * calculate button.
     */
    final void jCheckBoxCalculateMarginsActionPerformed(java.awt.event.ActionEvent evt) {
        jRadioButtonMarginsFromActual.setEnabled(jCheckBoxCalculateMargins.isSelected());
        jRadioButtonMarginsFromPlanned.setEnabled(jCheckBoxCalculateMargins.isSelected());
        jRadioButtonMarginsFromRunTimePct.setEnabled(jCheckBoxCalculateMargins.isSelected());
        jTextFieldMaxPctMargin.setEnabled(jCheckBoxCalculateMargins.isSelected());
        jButtonLoadRunTimePctFile.setEnabled(jCheckBoxCalculateMargins.isSelected());
        jLabelRunTimePctFileName.setEnabled(jCheckBoxCalculateMargins.isSelected());
        jPanelMargins.setEnabled(jCheckBoxCalculateMargins.isSelected());
        
        updateCalculateButton();
    }

    /**
     * Enables or disables every headway control together with its check box, then refreshes the
     * calculate button.
     */
    final void jCheckBoxCalculateHeadwaysActionPerformed(java.awt.event.ActionEvent evt) {
        jTextFieldMinEdgeHeadway.setEnabled(jCheckBoxCalculateHeadways.isSelected());
        jTextFieldMinStationHeadway.setEnabled(jCheckBoxCalculateHeadways.isSelected());
        jPanelHeadways.setEnabled(jCheckBoxCalculateHeadways.isSelected());
        jRadioButtonHeadwaysFromActual.setEnabled(jCheckBoxCalculateHeadways.isSelected());
        jRadioButtonHeadwaysFromPlanned.setEnabled(jCheckBoxCalculateHeadways.isSelected());
        jCheckBoxHeadwaysConsiderAllTrains.setEnabled(jCheckBoxCalculateHeadways.isSelected());

        updateCalculateButton();
    }
    
    /**
     * The button is enabled when at least one calculation is checked, and its label names the
     * checked calculations. With neither checked, it is disabled and keeps its previous text.
     */
    private void updateCalculateButton()
    {
        this.jButtonCalculateReport.setEnabled(jCheckBoxCalculateHeadways.isSelected()||jCheckBoxCalculateMargins.isSelected());
        
        if (this.jCheckBoxCalculateHeadways.isSelected())
        {
            if (this.jCheckBoxCalculateMargins.isSelected())
                jButtonCalculateReport.setText(testi.getString("AnalisiCorridoi.calcolaHeadwayMargini"));
            else
                jButtonCalculateReport.setText(testi.getString("AnalisiCorridoi.calcolaHeadway"));
        }
        else if (this.jCheckBoxCalculateMargins.isSelected())
            jButtonCalculateReport.setText(testi.getString("AnalisiCorridoi.calcolaMargini"));
        
    }

    /**
     * Shows the chosen file's name, or the "no file" text when marginsFile is null.
     */
    private void updateMarginsFileName()
    {
        jLabelRunTimePctFileName.setText(MessageFormat.format(testi.getString("AnalisiCorridoi.nomeFilePercentualiTempoPercorrenzaSelezionato"),((this.marginsFile==null)?testi.getString("AnalisiCorridoi.nessunFile"):this.marginsFile.getName())));
    }

    @Override
    public void print()
    {}
    
    @Override
    public void save()
    {}
    
    /**
     * The window is disposed only after the timetable layer has been told about the close.
     */
    @Override
    public void close()
    {
        // segnala all'editor che la finestra e' stata chiusa
        TimetableFactory.isEditable(this);
        this.dispose();
    }

    /**
     * Refreshes the shared graph after infrastructure changes. It resets the separation times when
     * the refresh carries a non-empty list of selected IDs or trains, so the next calculation
     * works from current data.
     */
    @Override
    public void dataRefreshed(FiltroTreni filtro) 
    {
        if (filtro.infrastrutturaModificata)
            railGraph.refresh();
        
        if (((filtro.idSelezionati != null)&&!filtro.idSelezionati.isEmpty()) || ((filtro.treniSelezionati != null)&&!filtro.treniSelezionati.isEmpty()))
            separationTimes.reset();
    }

    @Override
    public void aggiornaBottoneSalva()
    {}

    /**
     * Lets other windows supply a train list directly; the text replaces any list generated here.
     */
    @Override
    public void updateTrainsList(String trainsList)
    {
        this.jTextAreaTrainsList.setText(trainsList);
    }
    
    /**
     * Widget fields created in initComponents. The combo handlers, export actions and enabling
     * logic above read and change them.
     */
    private javax.swing.ButtonGroup buttonGroupHeadwaysCalculation;
    private javax.swing.ButtonGroup buttonGroupMarginsCalculation;
    private com.michaelbaranov.microba.calendar.DatePicker datePickerEndDate;
    private com.michaelbaranov.microba.calendar.DatePicker datePickerStartDate;
    private javax.swing.JButton jButtonCalculateReport;
    private javax.swing.JButton jButtonExportAll;
    private javax.swing.JButton jButtonExportHeadways;
    private javax.swing.JButton jButtonExportMargins;
    private javax.swing.JButton jButtonGenerateTrainsList;
    private javax.swing.JButton jButtonLoadRunTimePctFile;
    private javax.swing.JCheckBox jCheckBoxCalculateHeadways;
    private javax.swing.JCheckBox jCheckBoxCalculateMargins;
    private javax.swing.JCheckBox jCheckBoxHeadwaysConsiderAllTrains;
    private javax.swing.JCheckBox jCheckBoxShowHeadways;
    private javax.swing.JCheckBox jCheckBoxShowMargins;
    private javax.swing.JComboBox<String> jComboBoxCategory;
    private javax.swing.JComboBox<String> jComboBoxCollection;
    private javax.swing.JComboBox<String> jComboBoxCorridor;
    private javax.swing.JComboBox<String> jComboBoxTOC;
    private javax.swing.JComboBox jComboBoxTypeName;
    private javax.swing.JLabel jLabelActualDatesFrom;
    private javax.swing.JLabel jLabelActualDatesTo;
    private javax.swing.JLabel jLabelCategoryFilter;
    private javax.swing.JLabel jLabelCollectionFilter;
    private javax.swing.JLabel jLabelCorridor;
    private javax.swing.JLabel jLabelHeadways;
    private javax.swing.JLabel jLabelMargins;
    private javax.swing.JLabel jLabelMinEdgeHeadway;
    private javax.swing.JLabel jLabelMinStationHeadway;
    private javax.swing.JLabel jLabelPct;
    private javax.swing.JLabel jLabelRunTimePctFileName;
    private javax.swing.JLabel jLabelTOCFilter;
    private javax.swing.JLabel jLabelTrainsList;
    private javax.swing.JLabel jLabelTypeName;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanelHeadways;
    private javax.swing.JPanel jPanelMargins;
    private javax.swing.JPanel jPanelParameters;
    private javax.swing.JRadioButton jRadioButtonHeadwaysFromActual;
    private javax.swing.JRadioButton jRadioButtonHeadwaysFromPlanned;
    private javax.swing.JRadioButton jRadioButtonMarginsFromActual;
    private javax.swing.JRadioButton jRadioButtonMarginsFromPlanned;
    private javax.swing.JRadioButton jRadioButtonMarginsFromRunTimePct;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JSplitPane jSplitPane1;
    private javax.swing.JSplitPane jSplitPane2;
    private javax.swing.JTable jTableHeadways;
    private javax.swing.JTable jTableMargins;
    private javax.swing.JTextArea jTextAreaTrainsList;
    private javax.swing.JTextField jTextFieldMaxPctMargin;
    private javax.swing.JTextField jTextFieldMinEdgeHeadway;
    private javax.swing.JTextField jTextFieldMinStationHeadway;
    
}
