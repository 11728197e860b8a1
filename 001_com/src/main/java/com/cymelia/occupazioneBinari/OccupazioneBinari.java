/*
 * Control frame for track-occupation views: the user picks stations from a filtered list, a day, a
 * start hour and a duration, and each Carica opens or refreshes one OccupazioneBinariForm per
 * selected station, tracked in a map keyed by station. One of those forms is the focused one, and
 * the track checkbox list and the train list in this frame mirror its panel. Display options
 * changed here are copied into every open form's panel, which is then repainted or reloaded.
 * Buttons start automatic turnaround creation in place, or turnaround deletion and track reset in
 * background threads whose fields also block a second start while they are set. On close, the
 * settings are written into the default and scenario data maps, and the constructor reads them
 * back the next time the frame is built.
 */
package com.cymelia.occupazioneBinari;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.michaelbaranov.microba.calendar.DatePicker;
import com.cymelia.database.DateUtils2;
import com.cymelia.database.SaveFeedback;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.TrenoBase;
import com.cymelia.routing.matching.TrenoCorrispondenzaException;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.modello.editor.ModalitaRicerca;
import com.cymelia.editor.MainWindowController;
import com.cymelia.editor.TrainsListener;
import com.cymelia.consist.EditorOrarioFamiglia;
import com.cymelia.consist.TrainTimetableEditor;
import com.cymelia.fondamentali.CheckBoxList;
import com.cymelia.fondamentali.ColoredListCellRenderer;
import com.cymelia.fondamentali.DateRangeVetoPolicy;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.PrintPreviewFrame;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.circulation.RailGraph;
import com.cymelia.fondamentali.circulation.SeparationTimes;
import com.cymelia.fondamentali.combo.AreaComboBoxModel;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.occupazioneBinari.creazioneGiri.CoppieTreni;
import com.cymelia.occupazioneBinari.creazioneGiri.Risolutore;
import com.cymelia.occupazioneBinari.creazioneGiri.TrenoAttestato;
import com.cymelia.occupazioneBinari.creazioneGiri.TrenoInTransito;
import com.cymelia.ot.AreaSimulazione;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiColoredListCellModel;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TrenoPassaggio;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;

public class OccupazioneBinari extends BaseFrame implements TrainsListener, AscoltatoreDati, DocumentHandle{

    /**
     * Main window controller: the source of the scenario (start date, duration, editability), the
     * database connection, the default and scenario settings maps and the registry of open train
     * and family editors.
     */
    private MainWindowController trenoBase;
    /**
     * Timetable access obtained from TimetableFactory for this frame; every network, train,
     * connection and change-transaction call in this class goes through it.
     */
    private InterfacciaOrario interfacciaOrario;
    /**
     * Separation-times builder used by giriAutomaticiFree, built lazily together with rete;
     * dataRefreshed sets it to null when selected trains change, so the next automatic run
     * rebuilds it.
     */
    private SeparationTimes reteBuilder;
    /**
     * Graph taken from reteBuilder; dataRefreshed sets it to null when the infrastructure changes,
     * which also forces a rebuild because giriAutomaticiFree rebuilds when either field is null.
     */
    private RailGraph rete;
    private ResourceBundle testi;
    /**
     * While true, code-type combo events and dataRefreshed skip reloading; it is set at the start
     * of the constructor, during aggiornaNomiStazione and while giriAutomaticiBinariBloccati edits
     * the timetable.
     */
    protected boolean refreshStazioneLocked;
    /**
     * Set only while aggiornaNomiStazione replaces the station list data and selection, so
     * jListLocalitaValueChanged does not rebuild stazioniSelezionate from that transient
     * selection.
     */
    private boolean bloccoRefreshJListLocalita=false;
    /**
     * Code type used to turn stations and tracks into descriptions; the station list holds
     * descriptions under this type and name lookups back to stations use it too.
     */
    private IDatiTipoCodice tipoCodice;
    /**
     * Stations chosen by the user; Carica loads one window per entry, the remove and reset buttons
     * act on it, and close persists it as a set of IDs.
     */
    private final Set<IDatiLocalita> stazioniSelezionate=new HashSet<>();
    private TipoCodiceComboBox tipoCodiceComboBoxModel;
    private AreaComboBoxModel areaSimComboBoxModel;
    /**
     * One open form per station; Carica adds entries, disposes forms whose station left the
     * selection, and aggiornaNomiStazione re-keys the entries whose forms are still displayable.
     */
    private final Map<IDatiLocalita,OccupazioneBinariForm>occupazioneBinariForms=new LinkedHashMap<>();
    /**
     * Form whose tracks and trains are listed in this frame; the first form loaded while it is
     * null takes the role, and setFinestraSelezionata changes it.
     */
    private OccupazioneBinariForm occupazioneBinariConFocus = null;
    /**
     * Simulation area whose station IDs restrict the station list; null applies no area
     * restriction.
     */
    private AreaSimulazione filtroPerSimArea = null;
    /**
     * When true, the station list keeps only stations where some route has a departure or an
     * arrival.
     */
    private boolean filtroPerBeginEnd=false;
    /**
     * Background deletion of turnarounds; while non-null, the delete and remove buttons and both
     * station-list filters do nothing.
     */
    public ThreadCancellazioneGiri threadCancellazioneGiri;
    /**
     * Background reset of tracks to their defaults; while non-null, both reset buttons do nothing.
     */
    public ThreadSetDefaultTrack threadSetDefaultTrack;
    	
	
    /**
     * Creates new form OccupazioneBinari
     */
    public OccupazioneBinari(){
       initComponents();
    }
    
    /**
     * Order matters here: texts, timetable access and the two combo models must exist before
     * initComponents installs the models, and saved settings can only be applied to widgets after
     * it.
     */
    public OccupazioneBinari(MainWindowController trenoBase){
        this.trenoBase=trenoBase;
        // Locked so that combo events fired while widgets are built and selections restored do not
        // reload; aggiornaNomiStazione at the end of the constructor unlocks.
        refreshStazioneLocked = true;

        // The resource bundle must exist and its VersioneProgramma entry must equal
        // TrenoMain.versioneProgramma; otherwise the whole JVM exits.
        try{
            testi = ResourceBundle.getBundle("com.cymelia.occupazioneBinari.testi", TrenoMain.lingua);
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
                System.exit(0);
            }
        }
        catch(MissingResourceException e){
            System.exit(0);
        }
        
        // Obtained before the combo models, which read code types from its registry.
        interfacciaOrario=TimetableFactory.getInstance(trenoBase, this);
        
        tipoCodiceComboBoxModel=new TipoCodiceComboBox(interfacciaOrario.getAnagrafica().getTipiCodice());
        
        // Simulation areas are read from the database for the current scenario, sorted, and
        // offered with an extra entry labelled by the noSimAreaString resource.
        DBConnector connector = new DBConnector(trenoBase.trenoMain.connection, trenoBase.scenario.idScenario);
        ArrayList<AreaSimulazione> items = new ArrayList<>(connector.leggiAreeSimulazione().values());
        Collections.sort(items);
        areaSimComboBoxModel = AreaComboBoxModel.createWithNoSelection(items, testi.getString("OccupazioneBinari.noSimAreaString"));
        
        // Runs after both combo models exist because it installs them in their combo boxes.
        initComponents();
        
        aggiornaBottoneSalva(interfacciaOrario, this.jButtonSaveChanges);
        
        // Same pattern used to parse the stored date below and to format it in close, so the saved
        // value round-trips.
        this.datePicker1.setDateFormat(new SimpleDateFormat("dd/MM/yyyy"));
        this.datePicker1.setShowNoneButton(false);
        
        setTitle(testi.getString("OccupazioneBinari.titolo"));
        
        jLabelTipiCodice.setText(testi.getString("Generic.tipoCodice"));
        jLabelStazioni.setText(testi.getString("OccupazioneBinari.localita"));
        jButtonCarica.setText(testi.getString("OccupazioneBinari.carica"));
        jButtonSaveChanges.setText(testi.getString("OccupazioneBinari.salva"));
        // Items are added in enum order, which getSelectedTrainNumberFormat relies on to map the
        // combo index back to a TrainNumberFormat.
        for(TrainNumberFormat numberFormat : TrainNumberFormat.values()){
            jComboBoxVisualizzazioneTrainNumber.addItem(testi.getString(numberFormat.getResourceDescriptor()));
        }
        jCheckBoxAncheDefault.setText(testi.getString("OccupazioneBinari.mostraDefault"));
        jCheckBoxOccupazioni.setText(testi.getString("OccupazioneBinari.mostraOccupazioni"));
        jCheckBoxMostraComposizioni.setText(testi.getString("OccupazioneBinari.mostraComposizione"));
        jCheckBoxHideUnbalancedTurnaroundsWarnings.setText(testi.getString("OccupazioneBinari.nascondiWarningComposizioni"));
        jCheckBoxMostraOreSopra.setText(testi.getString("OccupazioneBinari.mostraOreSopra"));
        jCheckBoxMostraOreSotto.setText(testi.getString("OccupazioneBinari.mostraOreSotto"));
        
        
        // Tab indices 0, 1 and 2 follow the order in which initComponents adds the appearance,
        // tracks and train-filter panels.
        jTabbedPane.setTitleAt(0, testi.getString("OccupazioneBinari.aspetto"));
        jTabbedPane.setTitleAt(1, testi.getString("OccupazioneBinari.binari"));
        jTabbedPane.setTitleAt(2, testi.getString("OccupazioneBinari.filtraTreni"));
        
        jLabelTrainNumbersToFilter.setText(testi.getString("OccupazioneBinari.numeriTrenoDaFiltrare"));
        jLabelIntervalloTaccheCorte.setText(testi.getString("OccupazioneBinari.intervalloTaccheCorte"));
        jLabelIntervalloTaccheLunghe.setText(testi.getString("OccupazioneBinari.intervalloTaccheLunghe"));
        jLabelIntervalloTaccheGrigie.setText(testi.getString("OccupazioneBinari.intervalloTaccheGrigie"));
        jLabelGiorno.setText(testi.getString("OccupazioneBinari.giorno"));
        jLabelDurata.setText(testi.getString("OccupazioneBinari.oraDurata"));
        jLabelListaTreni.setText(testi.getString("OccupazioneBinari.listaTreni"));
        
        this.jButtonSalvaImmagine.setText(testi.getString("OccupazioneBinari.salvaScreenshot"));
        this.jButtonAnnulla.setText(testi.getString("Generic.Annulla"));
        
        this.jButtonGiriAutomaticiBinariBloccati.setText(testi.getString("OccupazioneBinari.giriAutomatici"));
        this.jButtonGiriAutomatici2.setText(testi.getString("OccupazioneBinari.giriAutomatici2"));
        this.jButtonEliminaGiri.setText(testi.getString("OccupazioneBinari.eliminaGiri"));
        this.jLabelSimArea.setText(testi.getString("OccupazioneBinari.simArea"));
        this.jCheckBoxFiltroPerBeginEnd.setText(testi.getString("OccupazioneBinari.filtraPerBeginEnd"));
        this.jLabelStazioni.setText(testi.getString("OccupazioneBinari.stazioni"));
        this.jButtonRemoveTurnaroundSelectedStations.setText(testi.getString("OccupazioneBinari.eliminazioneStazioniSelezionate"));
        this.jButtonResetTracksSelectedStations.setText(testi.getString("OccupazioneBinari.resetBinariStazioniSelezionate"));
        this.jButtonResetTracksOpenedStations.setText(testi.getString("OccupazioneBinari.resetBinariStazioniAperte"));
        
        this.jLabelVisualizzazioneNumeroTreno.setText(testi.getString("OccupazioneBinari.visualizzazioneNumeroTreno"));
        this.jLabelSeparatoreNumeroTreno.setText(testi.getString("OccupazioneBinari.separatoreNumeroTreno"));
        this.jCheckBoxShowTipoLoc.setText(testi.getString("OccupazioneBinari.visualizzaTipoLocalita"));
        this.jCheckBoxShowCollections.setText(testi.getString("OccupazioneBinari.visualizzaCollections"));
        this.jRadioButtonColoriCategorie.setText(testi.getString("OccupazioneBinari.coloriCategorie"));
        this.jRadioButtonColoriTreni.setText(testi.getString("OccupazioneBinari.coloriTreni"));
        this.jRadioButtonColoriTOC.setText(testi.getString("OccupazioneBinari.coloriTOC"));
        
        // Default data holds window placement and display options; scenario data, read below,
        // holds the day, the code type and the station IDs for the current scenario.
        Map<String, Object> defaultData = trenoBase.getDefaultData("OccupazioneBinari");
        WindowPlacement.restoreWindow(this, defaultData);
        
        Map<String, Object> scenarioData = trenoBase.getScenarioData("OccupazioneBinari");
        
        // A missing IDTipoCodice leaves 0, which is then passed to selectById.
        int idTipoCodice=0;
        if(scenarioData.get("IDTipoCodice")!=null)idTipoCodice=Integer.parseInt(scenarioData.get("IDTipoCodice").toString());

        // Restores the saved stations by ID; IDs no longer in the network are skipped, and any
        // exception (for example no SetStazioni entry, giving a null set) is swallowed, leaving
        // the selection empty.
        try{
            Set<Integer> idStazioni=(Set<Integer>)scenarioData.get("SetStazioni");
            Map<Integer, ? extends IDatiLocalita> localita = interfacciaOrario.getRete().getLocalita();
            for(Integer L: idStazioni){
                IDatiLocalita localitaObj=localita.get(L);
                if(localitaObj!=null)stazioniSelezionate.add(localitaObj);
            }
        }
        catch(Exception e){
        }
        
        // Dates outside the scenario's start and end are vetoed, and setDate then throws
        // PropertyVetoException.
        DateRangeVetoPolicy vetoPolicy = new DateRangeVetoPolicy(trenoBase.scenario.dataInizio, trenoBase.scenario.dataFine);
        datePicker1.setVetoPolicy(vetoPolicy);
        // A stored date that fails to parse or is vetoed falls back to the scenario start; if that
        // too is vetoed, the picker keeps whatever it had.
        if (scenarioData.get("Data") != null) {
            
            try {
                datePicker1.setDate(new SimpleDateFormat("dd/MM/yyyy").parse(scenarioData.get("Data").toString()));
            } catch (Exception ex) {
                try {
                    datePicker1.setDate(trenoBase.scenario.dataInizio);
                } catch (PropertyVetoException ex1) {
                }
            }
        }
        else{
            try {
                datePicker1.setDate(trenoBase.scenario.dataInizio);
            } catch (PropertyVetoException ex) {
            }     
        }
        
        // The saved start hour is restored as raw text; carica validates it only when loading.
        jTextOraInizio.setText(defaultData.get("OraInizio") != null ? defaultData.get("OraInizio").toString() : "");
        
        // The OraFine key holds the duration text, as written by close.
        jTextDurata.setText(defaultData.get("OraFine") != null ? defaultData.get("OraFine").toString() : "");
        
        // Stored by close as the combo index; a missing key selects index 0.
        int visualizzazioneNumero= Integer.parseInt(defaultData.getOrDefault("VisualizzazioneTrainNumber", 0).toString());
        jComboBoxVisualizzazioneTrainNumber.setSelectedIndex(visualizzazioneNumero);
        
        // For these check boxes a missing key means selected.
        jCheckBoxAncheDefault.setSelected(defaultData.get("AncheDefault") != null ? Boolean.parseBoolean(defaultData.get("AncheDefault").toString()) : true);
        
        jCheckBoxOccupazioni.setSelected(defaultData.get("ConsideraOccupazioni") != null ? Boolean.parseBoolean(defaultData.get("ConsideraOccupazioni").toString()) : true);
        
        jCheckBoxMostraComposizioni.setSelected(defaultData.get("MostraComposizioni") != null ? Boolean.parseBoolean(defaultData.get("MostraComposizioni").toString()) : true);
        
        jCheckBoxShowTipoLoc.setSelected(defaultData.get("VisualizzaTipoLoc") != null ? Boolean.parseBoolean(defaultData.get("VisualizzaTipoLoc").toString()) : true);
        
        jCheckBoxShowCollections.setSelected(defaultData.get("VisualizzaCollezioni") != null ? Boolean.parseBoolean(defaultData.get("VisualizzaCollezioni").toString()) : true);
        
        // These keys are stored as Boolean objects by close, so the values are cast rather than
        // parsed.
        jCheckBoxHideUnbalancedTurnaroundsWarnings.setSelected((Boolean)defaultData.getOrDefault("NascondiWarningGiri", false));
        jCheckBoxMostraOreSopra.setSelected((Boolean)defaultData.getOrDefault("MostraOreSopra", true));
        jCheckBoxMostraOreSotto.setSelected((Boolean)defaultData.getOrDefault("MostraOreSotto", false));
        
        
        // The key holds the enum name written by close; a missing key gives DA_CATEGORIA, which
        // selects the category colours.
        ModalitaRicerca modalita = ModalitaRicerca.valueOf((String)defaultData.getOrDefault("SelezioneColoreTreno", "DA_CATEGORIA"));
        switch(modalita){
            case DA_TRENO:
                jRadioButtonColoriTreni.setSelected(true);
                jRadioButtonColoriCategorie.setSelected(false);
                jRadioButtonColoriTOC.setSelected(false);
                break;
            case DA_CATEGORIA:
                jRadioButtonColoriTreni.setSelected(false);
                jRadioButtonColoriCategorie.setSelected(true);
                jRadioButtonColoriTOC.setSelected(false);
                break;
            case DA_TOC:
                jRadioButtonColoriTreni.setSelected(false);
                jRadioButtonColoriCategorie.setSelected(false);
                jRadioButtonColoriTOC.setSelected(true);
                break;
            default: break;
        }
        
        tipoCodiceComboBoxModel.selectById(idTipoCodice);
        tipoCodice=tipoCodiceComboBoxModel.getSelectedItem();
        
        // In a read-only scenario the auto-turnaround, delete and save buttons are hidden.
        if(!trenoBase.scenario.editabile){
            jButtonGiriAutomaticiBinariBloccati.setVisible(false);
            jButtonGiriAutomatici2.setVisible(false);
            jButtonEliminaGiri.setVisible(false);
            jButtonSaveChanges.setVisible(false);
        }
        // Fills the station list from the restored selection and ends the lock set at the start.
        aggiornaNomiStazione();
    }
    
    /**
     * Collects the IDs of the collections whose attivo flag is set; every reload of a panel
     * receives this set.
     */
    private Set<Integer> getCollezioniAttive(){
        Set<Integer> res = new HashSet<>();
        for (Map.Entry<Integer, DatiCollezione> e : interfacciaOrario.getCompositionStore().getCollections().entrySet()) {
            if (e.getValue().attivo) {
                res.add(e.getKey());
            }
        }
        return res;
    }

    /**
     * Rebuilds the station list: it captures the list selection, switches to the combo's code
     * type, filters and sorts station names, re-keys the open windows and reselects the chosen
     * stations, under both refresh locks.
     */
    private void aggiornaNomiStazione() {

        refreshStazioneLocked = true;

        // Read now but applied only after the current list selection has been resolved, because
        // the list still shows names under the previous code type.
        IDatiTipoCodice tipoCod = tipoCodiceComboBoxModel.getSelectedItem();
        // Stations are taken from the list only when nothing is selected yet, so a selection
        // coming from saved settings or setSelezione wins over the list.
        boolean selezioneDaLista = stazioniSelezionate.isEmpty();
        // Looked up with the previous code type, matching the names currently in the list.
        Map<String, IDatiLocalita> localita = interfacciaOrario.getRete().getLocalitaPerCodice(tipoCodice);

        // prima calcolo le stazioni selezionate da jListLocalita, se non ce ne sono gia'
        for (Object obj : jListLocalita.getSelectedValuesList()) {

            IDatiLocalita st = localita.get(obj.toString());

            if (st != null && selezioneDaLista) {
                stazioniSelezionate.add(st);
            }
        }
        tipoCodice = tipoCod;

        // ora compongo la lista ordinata dei nomi delle stazioni da inserire nella JList
        TreeSet<String> nomiStazioni = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

        final Map<Integer, ? extends IDatiLocalita> localitaPerId = interfacciaOrario.getRete().getLocalita();
        // Fetched once and filtered per station inside the loop.
        Set<DatiPercorsoLocalita> percorsi = interfacciaOrario.getGestoreTreni().getPercorsi();

        // A station is listed only if it lies in the chosen simulation area (when one is set),
        // passes the begin/end filter (when on) and has at least one track; for example a station
        // with no tracks never appears, whatever the filters.
        for (IDatiLocalita l : localitaPerId.values()) {

            boolean contains = true;

            if (filtroPerSimArea != null) {
                if (!filtroPerSimArea.localitaComprese.contains(l.getID())) {
                    contains = false;
                }
            }

            if (filtroPerBeginEnd && contains) {
                boolean found = false;
                // The filtered passages are checked again for this station's ID, and only a
                // departure or an arrival counts; pure transits do not.
                for (DatiPercorsoLocalita pl : interfacciaOrario.getPercorsi().filtraPassaggiLocalita(percorsi, l.getID())) {
                    if (pl.idLocalita == l.getID() && (pl.tipoPassaggio.isPartenza() || pl.tipoPassaggio.isArrivo())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    contains = false;
                }
            }

            if (interfacciaOrario.getRete().getBinari(l.getID()).isEmpty()) {
                // niente binari
                contains = false;
            }

            if (contains) {
                // Names go into a case-insensitive TreeSet, so the list is sorted ignoring case
                // and two stations whose descriptions differ only in case show as one entry.
                nomiStazioni.add(l.getDescrizione(tipoCodice));
            }
        }
        
        // The map is copied because it is cleared and refilled in the same pass.
        Map<IDatiLocalita, OccupazioneBinariForm> occupazioniBinariForms_COPY = new HashMap<>(occupazioneBinariForms);
        occupazioneBinariForms.clear();
        for (Entry<IDatiLocalita, OccupazioneBinariForm> os : occupazioniBinariForms_COPY.entrySet()) {
            // verify if the OUI is still open
            if (os.getValue().isDisplayable()) {
                    IDatiLocalita get = interfacciaOrario.getRete().getLocalita().get(os.getKey().getID());
                    occupazioneBinariForms.put(get, os.getValue());
                    os.getValue().occupazioneBinariPanel.setTipoCodice(tipoCodice);
            }
        }
        
        bloccoRefreshJListLocalita = true;
        List<String> stationsNames = new LinkedList<>(nomiStazioni);
        // The blocker is on here, so the selection events fired by setListData and
        // setSelectedIndices do not overwrite stazioniSelezionate.
        jListLocalita.setListData(stationsNames.toArray(new String[0]));

        // in base alle stazioni selezionate seleziono sulla JList i relativi indici
        final int[] selez = new int[stazioniSelezionate.size()];
        int i = 0;
        for (IDatiLocalita st : stazioniSelezionate) {
            selez[i] = stationsNames.indexOf(st.getDescrizione(tipoCodice));
            i++;
        }

        jListLocalita.setSelectedIndices(selez);
        
        bloccoRefreshJListLocalita = false;
        
        refreshStazioneLocked = false;
    }
    /**
     * Imposta la località, l'intervallo orario, la giornata e il tipo codice,
     * poi carica l'occupazione binari della località.
     */
    public void setSelezione(IDatiLocalita localita, int oraInizio, int durata, int giornata, IDatiTipoCodice tc) {

        
        
        // Fails before any state changes when no station is given.
        Preconditions.checkNotNull(localita);
        this.tipoCodice = tc;

        tipoCodiceComboBoxModel.setSelectedItem(tipoCodice);

        
        // Keeps only selected stations that already have a window, then adds the requested one, so
        // older selections without a window are dropped.
        stazioniSelezionate.retainAll(occupazioneBinariForms.keySet());
        stazioniSelezionate.add(localita);
        
        // Rebuilds the list with the requested station selected under the new code type.
        aggiornaNomiStazione();
        
        jTextOraInizio.setText(Integer.toString(oraInizio));
        jTextDurata.setText(Integer.toString(durata));

        // The day index is an offset from the scenario start: giornata 2 on a scenario starting on
        // the 1st picks the 3rd.
        Date date = DateUtils2.addDays(trenoBase.scenario.dataInizio, giornata);
        try {
            datePicker1.setDate(date);
        } catch (PropertyVetoException ex) {
            Logger.getLogger(OccupazioneBinari.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Simulates the Carica button, so the same hour and duration checks and error dialogs
        // apply.
        jButtonCaricaActionPerformed(null);
        
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     * 
     */
    private void initComponents(){

        buttonGroupColori = new ButtonGroup();
        jPanel3 = new JPanel();
        jLabelGiorno = new JLabel();
        jLabelDurata = new JLabel();
        jTextOraInizio = new JTextField();
        jTextDurata = new JTextField();
        jLabelTipiCodice = new JLabel();
        jComboBoxTipiCodice = new JComboBox<>();
        datePicker1 = new DatePicker();
        jTabbedPane = new JTabbedPane();
        jPanel1 = new JPanel();
        jCheckBoxAncheDefault = new JCheckBox();
        jCheckBoxOccupazioni = new JCheckBox();
        jSpinnerIntervalloTaccheCorte = new JSpinner();
        jLabelIntervalloTaccheCorte = new JLabel();
        jLabelIntervalloTaccheLunghe = new JLabel();
        jLabelIntervalloTaccheGrigie = new JLabel();
        jSpinnerIntervalloTaccheLunghe = new JSpinner();
        jSpinnerIntervalloTaccheGrigie = new JSpinner();
        jCheckBoxMostraComposizioni = new JCheckBox();
        jPanel5 = new JPanel();
        jLabelVisualizzazioneNumeroTreno = new JLabel();
        jComboBoxVisualizzazioneTrainNumber = new JComboBox<>();
        jLabelSeparatoreNumeroTreno = new JLabel();
        jTextFieldSeparatoreNumeroTreno = new JTextField();
        jCheckBoxShowCollections = new JCheckBox();
        jRadioButtonColoriCategorie = new JRadioButton();
        jRadioButtonColoriTreni = new JRadioButton();
        jCheckBoxHideUnbalancedTurnaroundsWarnings = new JCheckBox();
        jCheckBoxMostraOreSopra = new JCheckBox();
        jCheckBoxMostraOreSotto = new JCheckBox();
        jRadioButtonColoriTOC = new JRadioButton();
        jCheckBoxShowTipoLoc = new JCheckBox();
        jPanel4 = new JPanel();
        jScrollPane2 = new JScrollPane();
        jListBinari = new CheckBoxList();
        jPanelFilterTrains = new JPanel();
        jLabelTrainNumbersToFilter = new JLabel();
        jScrollPane4 = new JScrollPane();
        jTextAreaTrainNumbers = new JTextArea();
        jPanelSingle = new JPanel();
        jButtonGiriAutomaticiBinariBloccati = new JButton();
        jButtonEliminaGiri = new JButton();
        jButtonGiriAutomatici2 = new JButton();
        jButtonCarica = new JButton();
        jButtonSalvaImmagine = new JButton();
        jButtonRemoveTurnaroundSelectedStations = new JButton();
        jButtonResetTracksOpenedStations = new JButton();
        jButtonResetTracksSelectedStations = new JButton();
        jButtonAnnulla = new JButton();
        jButtonSaveChanges = new JButton();
        jSplitPane1 = new JSplitPane();
        jPanel2 = new JPanel();
        jLabelStazioni = new JLabel();
        jScrollPane5 = new JScrollPane();
        jListLocalita = new JList<>();
        jComboBoxFiltroAreaSim = new JComboBox<>();
        jCheckBoxFiltroPerBeginEnd = new JCheckBox();
        jLabelSimArea = new JLabel();
        jPanel6 = new JPanel();
        jLabelListaTreni = new JLabel();
        jScrollPane1 = new JScrollPane();
        jListTreni = new JList<>();

        // The frame is not hidden or disposed automatically when the user closes it; that is left
        // to the window listener added next.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        addWindowListener(new OccupazioneBinariClosure(this));

        jPanel3.setBorder(BorderFactory.createEtchedBorder());

        jLabelGiorno.setText("jLabel1");

        jLabelDurata.setText("jLabel1");

        jLabelTipiCodice.setText("jLabel2");

        // The model built in the constructor (null with the no-argument constructor).
        jComboBoxTipiCodice.setModel(tipoCodiceComboBoxModel);
        jComboBoxTipiCodice.addItemListener(new OccupazioneBinariClosure2(this));

        jCheckBoxAncheDefault.setText("jCheckAncheDefault");
        jCheckBoxAncheDefault.addActionListener(new OccupazioneBinariClosure3(this));

        jCheckBoxOccupazioni.setText("jCheckBox1");
        jCheckBoxOccupazioni.addActionListener(new OccupazioneBinariClosure4(this));

        // Short tick interval: starts at 1, minimum 1, no maximum, step 1; the long and grey
        // intervals below start at 5 and 60 with the same bounds.
        jSpinnerIntervalloTaccheCorte.setModel(new SpinnerNumberModel(1, 1, null, 1));
        jSpinnerIntervalloTaccheCorte.addChangeListener(new OccupazioneBinariClosure5(this));

        jLabelIntervalloTaccheCorte.setText("jLabel1");

        jLabelIntervalloTaccheLunghe.setText("jLabel2");

        jLabelIntervalloTaccheGrigie.setText("jLabel1");

        jSpinnerIntervalloTaccheLunghe.setModel(new SpinnerNumberModel(5, 1, null, 1));
        jSpinnerIntervalloTaccheLunghe.addChangeListener(new OccupazioneBinariClosure6(this));

        jSpinnerIntervalloTaccheGrigie.setModel(new SpinnerNumberModel(60, 1, null, 1));
        jSpinnerIntervalloTaccheGrigie.addChangeListener(new OccupazioneBinariClosure7(this));

        jCheckBoxMostraComposizioni.setText("jCheckBox1");
        jCheckBoxMostraComposizioni.addActionListener(new OccupazioneBinariClosure8(this));

        jLabelVisualizzazioneNumeroTreno.setText("train n format");

        jComboBoxVisualizzazioneTrainNumber.addActionListener(new OccupazioneBinariClosure9(this));

        jLabelSeparatoreNumeroTreno.setText("ignore after");

        // Default separator text; carica copies it into each new panel and the focus-lost handler
        // pushes later edits to every open panel.
        jTextFieldSeparatoreNumeroTreno.setText("#");
        jTextFieldSeparatoreNumeroTreno.addFocusListener(new OccupazioneBinariClosure10(this));

        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);

        jPanel5.setLayout(jPanel5Layout);

        jPanel5Layout.setHorizontalGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addComponent(jLabelVisualizzazioneNumeroTreno)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jComboBoxVisualizzazioneTrainNumber, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 115, Short.MAX_VALUE)
                .addComponent(jLabelSeparatoreNumeroTreno)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jTextFieldSeparatoreNumeroTreno, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)));

        jPanel5Layout.setVerticalGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelVisualizzazioneNumeroTreno)
                    .addComponent(jComboBoxVisualizzazioneTrainNumber, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelSeparatoreNumeroTreno)
                    .addComponent(jTextFieldSeparatoreNumeroTreno, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(0, 0, 0)));

        jCheckBoxShowCollections.setText("jCheckBox1");
        jCheckBoxShowCollections.addActionListener(new OccupazioneBinariClosure11(this));

        // The three colour radio buttons share one group so at most one is selected; categories is
        // the initial choice until saved settings are applied.
        buttonGroupColori.add(jRadioButtonColoriCategorie);
        jRadioButtonColoriCategorie.setSelected(true);
        jRadioButtonColoriCategorie.setText("col cat");
        jRadioButtonColoriCategorie.addActionListener(new OccupazioneBinariClosure12(this));

        buttonGroupColori.add(jRadioButtonColoriTreni);
        jRadioButtonColoriTreni.setText("col tr");
        jRadioButtonColoriTreni.addActionListener(new OccupazioneBinariClosure13(this));

        jCheckBoxHideUnbalancedTurnaroundsWarnings.setText("jCheckBox1");
        jCheckBoxHideUnbalancedTurnaroundsWarnings.addActionListener(new OccupazioneBinariClosure14(this));

        jCheckBoxMostraOreSopra.setText("jCheckBox1");
        jCheckBoxMostraOreSopra.addActionListener(new OccupazioneBinariClosure15(this));

        jCheckBoxMostraOreSotto.setText("jCheckBox1");
        jCheckBoxMostraOreSotto.addActionListener(new OccupazioneBinariClosure16(this));

        buttonGroupColori.add(jRadioButtonColoriTOC);
        jRadioButtonColoriTOC.setText("jRadioButton1");
        jRadioButtonColoriTOC.addActionListener(new OccupazioneBinariClosure17(this));

        jCheckBoxShowTipoLoc.setText("jCheckBox1");
        jCheckBoxShowTipoLoc.addActionListener(new OccupazioneBinariClosure18(this));

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);

        jPanel1.setLayout(jPanel1Layout);

        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelIntervalloTaccheGrigie)
                            .addComponent(jLabelIntervalloTaccheCorte)
                            .addComponent(jLabelIntervalloTaccheLunghe))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(jSpinnerIntervalloTaccheGrigie, GroupLayout.Alignment.TRAILING)
                            .addComponent(jSpinnerIntervalloTaccheCorte, GroupLayout.Alignment.TRAILING)
                            .addComponent(jSpinnerIntervalloTaccheLunghe, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jCheckBoxShowTipoLoc)
                            .addComponent(jCheckBoxMostraComposizioni)
                            .addComponent(jCheckBoxOccupazioni)
                            .addComponent(jCheckBoxAncheDefault)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addComponent(jRadioButtonColoriCategorie)
                                .addGap(18, 18, 18)
                                .addComponent(jRadioButtonColoriTreni)
                                .addGap(18, 18, 18)
                                .addComponent(jRadioButtonColoriTOC))
                            .addComponent(jCheckBoxHideUnbalancedTurnaroundsWarnings)
                            .addComponent(jCheckBoxShowCollections)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addComponent(jCheckBoxMostraOreSopra)
                                .addGap(18, 18, 18)
                                .addComponent(jCheckBoxMostraOreSotto)))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap()));

        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jCheckBoxAncheDefault)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxOccupazioni)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxMostraComposizioni)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxShowTipoLoc)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxShowCollections)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxHideUnbalancedTurnaroundsWarnings)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxMostraOreSopra)
                    .addComponent(jCheckBoxMostraOreSotto))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonColoriCategorie)
                    .addComponent(jRadioButtonColoriTreni)
                    .addComponent(jRadioButtonColoriTOC))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jSpinnerIntervalloTaccheCorte, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelIntervalloTaccheCorte))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jSpinnerIntervalloTaccheLunghe, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelIntervalloTaccheLunghe))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jSpinnerIntervalloTaccheGrigie, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelIntervalloTaccheGrigie))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        // Added first, so it is tab 0, whose title the constructor sets as the appearance tab.
        jTabbedPane.addTab("tab1", jPanel1);

        jScrollPane2.setBorder(BorderFactory.createEtchedBorder());
        // Track check boxes of the focused form, filled by aggiornaListaBinari.
        jScrollPane2.setViewportView(jListBinari);

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);

        jPanel4.setLayout(jPanel4Layout);

        jPanel4Layout.setHorizontalGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 318, Short.MAX_VALUE)
                .addContainerGap()));

        jPanel4Layout.setVerticalGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 332, Short.MAX_VALUE)
                .addContainerGap()));

        jTabbedPane.addTab("tab2", jPanel4);

        jLabelTrainNumbersToFilter.setText("t numbers");

        jTextAreaTrainNumbers.setColumns(20);
        jTextAreaTrainNumbers.setRows(5);
        // Free text of train numbers; when not blank it restricts the trains loaded into every
        // panel.
        jScrollPane4.setViewportView(jTextAreaTrainNumbers);

        GroupLayout jPanelFilterTrainsLayout = new GroupLayout(jPanelFilterTrains);

        jPanelFilterTrains.setLayout(jPanelFilterTrainsLayout);

        jPanelFilterTrainsLayout.setHorizontalGroup(jPanelFilterTrainsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelFilterTrainsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelFilterTrainsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelFilterTrainsLayout.createSequentialGroup()
                        .addComponent(jLabelTrainNumbersToFilter)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(jScrollPane4, GroupLayout.DEFAULT_SIZE, 318, Short.MAX_VALUE))
                .addContainerGap()));

        jPanelFilterTrainsLayout.setVerticalGroup(jPanelFilterTrainsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelFilterTrainsLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelTrainNumbersToFilter)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane4, GroupLayout.DEFAULT_SIZE, 309, Short.MAX_VALUE)
                .addContainerGap()));

        jTabbedPane.addTab("tab3", jPanelFilterTrains);

        jButtonGiriAutomaticiBinariBloccati.setText("jButton1");
        // Auto turnaround buttons, delete, load, image, remove and both reset buttons; each gets a
        // listener object holding this frame.
        jButtonGiriAutomaticiBinariBloccati.addActionListener(new OccupazioneBinariClosure19(this));

        jButtonEliminaGiri.setText("jButton1");
        jButtonEliminaGiri.addActionListener(new OccupazioneBinariClosure20(this));

        jButtonGiriAutomatici2.setText("jButton1");
        jButtonGiriAutomatici2.addActionListener(new OccupazioneBinariClosure21(this));

        jButtonCarica.setText("jButton1");
        jButtonCarica.addActionListener(new OccupazioneBinariClosure22(this));

        jButtonSalvaImmagine.setText("jButton1");
        jButtonSalvaImmagine.addActionListener(new OccupazioneBinariClosure23(this));

        jButtonRemoveTurnaroundSelectedStations.setText("jButtonRemoveTurnaroundSelectedStations");
        jButtonRemoveTurnaroundSelectedStations.addActionListener(new OccupazioneBinariClosure24(this));

        jButtonResetTracksOpenedStations.setText("Reset tracks opened stations");
        jButtonResetTracksOpenedStations.addActionListener(new OccupazioneBinariClosure25(this));

        jButtonResetTracksSelectedStations.setText("Reset tracks selected stations");
        jButtonResetTracksSelectedStations.addActionListener(new OccupazioneBinariClosure26(this));

        GroupLayout jPanelSingleLayout = new GroupLayout(jPanelSingle);

        jPanelSingle.setLayout(jPanelSingleLayout);

        jPanelSingleLayout.setHorizontalGroup(jPanelSingleLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelSingleLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelSingleLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jButtonCarica, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonSalvaImmagine, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonGiriAutomaticiBinariBloccati, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonEliminaGiri, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonGiriAutomatici2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonRemoveTurnaroundSelectedStations, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonResetTracksOpenedStations, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonResetTracksSelectedStations, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap()));

        jPanelSingleLayout.setVerticalGroup(jPanelSingleLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanelSingleLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jButtonCarica)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonSalvaImmagine)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonGiriAutomaticiBinariBloccati)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonGiriAutomatici2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonEliminaGiri)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonRemoveTurnaroundSelectedStations)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButtonResetTracksOpenedStations)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonResetTracksSelectedStations)));

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);

        jPanel3.setLayout(jPanel3Layout);

        jPanel3Layout.setHorizontalGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelTipiCodice, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jComboBoxTipiCodice, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelGiorno)
                            .addComponent(jLabelDurata, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addGap(16, 16, 16)
                        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addGroup(jPanel3Layout.createSequentialGroup()
                                .addComponent(jTextOraInizio, GroupLayout.PREFERRED_SIZE, 55, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jTextDurata, GroupLayout.PREFERRED_SIZE, 49, GroupLayout.PREFERRED_SIZE))
                            .addComponent(datePicker1, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)))
                    .addComponent(jPanelSingle, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jTabbedPane))
                .addContainerGap()));

        jPanel3Layout.setVerticalGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelTipiCodice)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jComboBoxTipiCodice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jLabelGiorno)
                    .addComponent(datePicker1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextDurata, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jTextOraInizio, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelDurata, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTabbedPane)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelSingle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap()));

        jButtonAnnulla.setText("jButton1");
        jButtonAnnulla.addActionListener(new OccupazioneBinariClosure27(this));

        jButtonSaveChanges.setText("jButton1");
        jButtonSaveChanges.addActionListener(new OccupazioneBinariClosure28(this));

        // Starts the divider at 250 pixels and gives each side half of any extra width when the
        // frame is resized.
        jSplitPane1.setDividerLocation(250);
        jSplitPane1.setResizeWeight(0.5);

        jPanel2.setBorder(BorderFactory.createEtchedBorder());

        jLabelStazioni.setText("jLabel2");

        // The station list's selection listener is what keeps stazioniSelezionate in step with
        // user clicks.
        jListLocalita.addListSelectionListener(new OccupazioneBinariClosure29(this));
        jScrollPane5.setViewportView(jListLocalita);

        jComboBoxFiltroAreaSim.setModel(areaSimComboBoxModel);
        jComboBoxFiltroAreaSim.addActionListener(new OccupazioneBinariClosure30(this));

        jCheckBoxFiltroPerBeginEnd.setText("jCheckBox1");
        jCheckBoxFiltroPerBeginEnd.addActionListener(new OccupazioneBinariClosure31(this));

        jLabelSimArea.setText("jLabel1");

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);

        jPanel2.setLayout(jPanel2Layout);

        jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane5, GroupLayout.DEFAULT_SIZE, 234, Short.MAX_VALUE)
                    .addComponent(jCheckBoxFiltroPerBeginEnd, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(jLabelStazioni)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(jLabelSimArea)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jComboBoxFiltroAreaSim, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap()));

        jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelStazioni)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane5, GroupLayout.DEFAULT_SIZE, 644, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxFiltroAreaSim, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelSimArea))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxFiltroPerBeginEnd)
                .addContainerGap()));

        jSplitPane1.setLeftComponent(jPanel2);

        jPanel6.setBorder(BorderFactory.createEtchedBorder());

        jLabelListaTreni.setText("lt");

        jScrollPane1.setBorder(BorderFactory.createEtchedBorder());
        jListTreni.addMouseListener(new OccupazioneBinariClosure32(this));
        jScrollPane1.setViewportView(jListTreni);

        GroupLayout jPanel6Layout = new GroupLayout(jPanel6);

        jPanel6.setLayout(jPanel6Layout);

        jPanel6Layout.setHorizontalGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel6Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 206, Short.MAX_VALUE)
                    .addGroup(jPanel6Layout.createSequentialGroup()
                        .addComponent(jLabelListaTreni)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap()));

        jPanel6Layout.setVerticalGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel6Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelListaTreni)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 706, Short.MAX_VALUE)
                .addContainerGap()));

        jSplitPane1.setRightComponent(jPanel6);

        GroupLayout layout = new GroupLayout(getContentPane());

        getContentPane().setLayout(layout);

        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jSplitPane1))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonSaveChanges)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonAnnulla)))
                .addContainerGap()));

        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jSplitPane1))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonSaveChanges)
                    .addComponent(jButtonAnnulla))
                .addContainerGap()));

        // Sizes the frame to the preferred sizes; the constructor later restores the saved window
        // placement over it.
        pack();
    }//GEN-END:initComponents

    /**
     * A combo change delivers a deselect and a select event, so this can run twice per change; the
     * lock makes both a no-op while the frame is being set up.
     */
    final void jComboBoxTipiCodiceItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_jComboBoxTipiCodiceItemStateChanged
        if(!refreshStazioneLocked){    
            aggiornaNomiStazione();
            // After the code type changes, track descriptions change too, so the track list is
            // rebuilt.
            aggiornaListaBinari();
        }
    }//GEN-LAST:event_jComboBoxTipiCodiceItemStateChanged

    /**
     * Loads or refreshes a window for each selected station, then disposes the windows whose
     * station is no longer selected.
     */
    final void jButtonCaricaActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCaricaActionPerformed
        
        for(IDatiLocalita loc : stazioniSelezionate){
            // The train filter is read again for each station, so every window uses the current
            // text.
            carica(loc, getSetTreniFiltrati());
        }

        //remove stations windows not anymore needed
        Sets.SetView<IDatiLocalita> difference = Sets.difference(occupazioneBinariForms.keySet(), stazioniSelezionate);

        for(IDatiLocalita l : new HashSet<>(difference)){
            occupazioneBinariForms.remove(l).dispose();
        }        
    }//GEN-LAST:event_jButtonCaricaActionPerformed

    /**
     * Returns null for a blank filter, meaning all trains; otherwise returns the trains matched by
     * the typed numbers.
     */
    private Collection<TrenoRiferimento> getSetTreniFiltrati() {
        
        String trainNumbersFilter = jTextAreaTrainNumbers.getText().trim();
        if (trainNumbersFilter.isEmpty()) {
            return null;
        } else {
            return interfacciaOrario.getGestoreTreni().getIDTrenoDaNumeroGlobMultiplo(trainNumbersFilter);
        }
    }
    
    /**
     * Reads the checked track boxes back into track IDs; it only returns a non-empty set when
     * exactly one station is selected, since the boxes show one station's tracks.
     */
    private Set<Integer> getBinariSelezionati() {
        
        HashSet<Integer> binariSelezionati = new HashSet<>();
        
        if (stazioniSelezionate.size() != 1) {
            // the selected tracks are kept only when a single station is selected
            return binariSelezionati;
        }
            
        // Tracks of the single selected station, keyed by track ID.
        Map<Integer, DatiBinario> binari = interfacciaOrario.getRete().getBinari(stazioniSelezionate.iterator().next().getID());
        
        if (binari == null) {
            return binariSelezionati;
        }
                
        // Boxes are matched by description text, so a track is included when any checked box
        // carries its description; two tracks sharing a description are both included.
        for (Entry<Integer, DatiBinario> binario : binari.entrySet()) {
            String descrizione = binario.getValue().getDescrizione(tipoCodice);

            if (descrizione == null) {
                continue;
            }

            for (int i = 0; i < jListBinari.getModel().getSize(); i++) {
                JCheckBox element = jListBinari.getModel().getElementAt(i);

                boolean selezionato = (element.getText().equals(descrizione) && element.isSelected());

                if (selezionato) {
                    binariSelezionati.add(binario.getValue().idBinario);
                }
            }
        }   
        return binariSelezionati;
    }
    
    /**
     * Opens or updates the window for one station, copying every display option from this frame
     * into its panel, and keeps the focused form and its lists current.
     */
    private void carica(IDatiLocalita loc, Collection<TrenoRiferimento> treniFilter) {
        boolean edit = false;
        
        // Edit mode, which preserves the checked tracks across the reload, needs both a focused
        // form and an existing window for this station.
        if (occupazioneBinariConFocus != null) {
            // if there is already a window for the selected station, updates
            // it
            if (occupazioneBinariForms.containsKey(loc)) {
                edit = true;
            }
        }
        
        Set<Integer> binariSelezionati = new HashSet<>();
        
        Map<Integer, DatiBinario> binari = interfacciaOrario.getRete().getBinari(loc.getID());  
        
        // A station without a track map is skipped silently.
        if (binari == null) {
            return;
        }
        
        // Captured before the panel's selection is reset below, because aggiornaListaBinari would
        // otherwise re-check every box.
        if (edit) {
            binariSelezionati = getBinariSelezionati();
        }
        
        // Non-numeric hour or duration text shows an error dialog and loads nothing.
        try {
            Integer.parseInt(jTextOraInizio.getText());
        } catch (NumberFormatException ex) {
            Dialogs.showMessageWithType(this,testi.getString("OccupazioneBinari.oraInizioNonValida"), testi.getString("OccupazioneBinari.oraInizioNonValidaTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }
        
        try {
            Integer.parseInt(jTextDurata.getText());
        } catch (NumberFormatException ex) {
            Dialogs.showMessageWithType(this,testi.getString("OccupazioneBinari.durataNonValida"), testi.getString("OccupazioneBinari.durataNonValidaTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }
        
        int oraInizio = Integer.parseInt(jTextOraInizio.getText());
        int durata = Integer.parseInt(jTextDurata.getText());

        // Hours run 0 to 23: "24" or "-1" are rejected; any duration of at least 1 is accepted,
        // for example start 22 with duration 6.
        if (oraInizio < 0 || oraInizio >= 24) {
            Dialogs.showMessageWithType(this,testi.getString("OccupazioneBinari.oraInizioNonValida"), testi.getString("OccupazioneBinari.oraInizioNonValidaTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }
        
        if(durata <= 0){
            Dialogs.showMessageWithType(this,testi.getString("OccupazioneBinari.durataNonValida"), testi.getString("OccupazioneBinari.durataNonValidaTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }

        // A new form is made when the station has none or its form is hidden; the new form takes
        // the current code type and separator only at creation.
        if (!occupazioneBinariForms.containsKey(loc)
                || (!occupazioneBinariForms.get(loc).isVisible())) {
            OccupazioneBinariForm OUI = new OccupazioneBinariForm(testi, trenoBase, this, interfacciaOrario);
            OUI.occupazioneBinariPanel.setTipoCodice(tipoCodice);
            OUI.occupazioneBinariPanel.separatoreNumeroTreno = jTextFieldSeparatoreNumeroTreno.getText();
            occupazioneBinariForms.put(loc, OUI);
        }

        OccupazioneBinariForm OUI = occupazioneBinariForms.get(loc);
        OUI.occupazioneBinariPanel.oraInizio = oraInizio;
        OUI.occupazioneBinariPanel.durata = durata;
        // Whole days from the scenario start to the picked date; for a scenario starting on the
        // 1st with duration 5, picking the 7th gives 6, which exceeds the duration and returns
        // without showing or configuring the form.
        int diff = DateUtils2.daysBetween(trenoBase.scenario.dataInizio, datePicker1.getDate());

        if (diff < 0 || diff > trenoBase.scenario.durata) {
            return;
        }

        OUI.occupazioneBinariPanel.giornata = diff;
        OUI.occupazioneBinariPanel.formatoNumeroTreno = this.getSelectedTrainNumberFormat();
        OUI.occupazioneBinariPanel.disegnaDefault = jCheckBoxAncheDefault.isSelected();
        OUI.occupazioneBinariPanel.disegnaOccupazioni = jCheckBoxOccupazioni.isSelected();
        OUI.occupazioneBinariPanel.mostraComposizioni = jCheckBoxMostraComposizioni.isSelected();
        OUI.occupazioneBinariPanel.nascondiWarningGiri = jCheckBoxHideUnbalancedTurnaroundsWarnings.isSelected();
        OUI.occupazioneBinariPanel.mostraOrarioSopra = jCheckBoxMostraOreSopra.isSelected();
        OUI.occupazioneBinariPanel.mostraOrarioSotto = jCheckBoxMostraOreSotto.isSelected();
        // Spinner values are integers, read through their text form.
        OUI.occupazioneBinariPanel.intervalloTaccheCorte = Integer.parseInt(jSpinnerIntervalloTaccheCorte.getValue().toString());
        OUI.occupazioneBinariPanel.intervalloTaccheLunghe = Integer.parseInt(jSpinnerIntervalloTaccheLunghe.getValue().toString());
        OUI.occupazioneBinariPanel.intervalloTaccheGrigie = Integer.parseInt(jSpinnerIntervalloTaccheGrigie.getValue().toString());
        // Null means all tracks are shown, which aggiornaListaBinari renders as every box checked.
        OUI.occupazioneBinariPanel.binariSelezionati = null;
        OUI.occupazioneBinariPanel.visualizzaTipoLocalita = jCheckBoxShowTipoLoc.isSelected();
        OUI.occupazioneBinariPanel.visualizzaCollezioni = jCheckBoxShowCollections.isSelected();
        OUI.occupazioneBinariPanel.setUsaColoriTreni(this.getSelezioneColoreTrenoEnum());
        // Receives the station, the active collections and the train filter, after all the display
        // fields above have been assigned.
        OUI.occupazioneBinariPanel.setIDLocalitaCollezioniTreni(loc, getCollezioniAttive(), treniFilter);
        
        if (!OUI.isVisible()) {
            OUI.setVisible(true);
        }
        
        // if no window has the focus yet, this one becomes the selected one
        if(occupazioneBinariConFocus == null){
            occupazioneBinariConFocus = OUI;
        }
        
        // The train list only mirrors the focused window, so it is refreshed only when this one is
        // it.
        if(occupazioneBinariConFocus == OUI){
            aggiornaListaTreni();
        }
        aggiornaListaBinari();

        // Puts back the tracks that were checked before the reload, overriding the all-tracks
        // reset above.
        if (edit) {
            // restore the previously selected tracks
            OUI.occupazioneBinariPanel.binariSelezionati = binariSelezionati;
            OUI.occupazioneBinariPanel.repaint();
        }
        OUI.requestFocus();
    }
    
    /**
     * Rebuilds the track check boxes for the focused form, checking each box whose track is in the
     * panel's selection, or all of them when that selection is null; with no focused form the list
     * is emptied.
     */
    private void aggiornaListaBinari() {
        if(occupazioneBinariConFocus==null){
            jListBinari.setListData(new JCheckBox[]{});
            return;
        }
        
        Set<Integer> binariSelezionati = occupazioneBinariConFocus.occupazioneBinariPanel.binariSelezionati;

        Map<Integer, DatiBinario> memoriaBinari = interfacciaOrario.getRete().getBinari(occupazioneBinariConFocus.occupazioneBinariPanel.getLocalita().getID());
        
        // Keyed by the text of the position, so ordering is by string: positions 1, 2 and 10 come
        // out as 1, 10, 2.
        TreeMap<String, DatiBinario> binariOrdinaPerPosizione = new TreeMap<>();
        
        for (DatiBinario binario : memoriaBinari.values()) {
            binariOrdinaPerPosizione.put(String.valueOf(binario.posizione), binario);
        }

        LinkedList<JCheckBox> binari = new LinkedList<>();

        for (DatiBinario binario : binariOrdinaPerPosizione.values()) {
            String descrizione = binario.getDescrizione(tipoCodice);

            // Tracks with no description under the current code type get no box.
            if (descrizione == null) {
                continue;
            }

            JCheckBox item = new JCheckBox();

            if (binariSelezionati == null) {
                item.setSelected(true);
            } else {
                item.setSelected(binariSelezionati.contains(binario.idBinario));
            }
            item.setText(descrizione);

            // Each box gets an item listener holding this frame, so checking and unchecking can be
            // reported back.
            item.addItemListener(new OccupazioneBinariClosure33(this));

            binari.add(item);
        }

        jListBinari.setListData(binari.toArray(new JCheckBox[binari.size()]));

    }

    /**
     * Shows the focused form's train names with a coloured renderer; when the panel returns null,
     * the previous items stay.
     */
    private void aggiornaListaTreni() {
        if(occupazioneBinariConFocus==null){
            return;
        }
        
        LinkedList<DatiColoredListCellModel> listaTreni = occupazioneBinariConFocus.occupazioneBinariPanel.getListaNomiTreni();
        jListTreni.removeAll();
        jListTreni.setCellRenderer(new ColoredListCellRenderer());

        if (listaTreni != null) {
            jListTreni.setListData(listaTreni.toArray(new DatiColoredListCellModel[listaTreni.size()]));
        }
    }

    /**
     * Maps the combo index back to an enum constant, relying on the items having been added in
     * values() order.
     */
    private TrainNumberFormat getSelectedTrainNumberFormat(){
        return TrainNumberFormat.values()[jComboBoxVisualizzazioneTrainNumber.getSelectedIndex()];
    }
    
    final void jButtonSaveChangesActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonSaveChangesActionPerformed
        save();
    }//GEN-LAST:event_jButtonSaveChangesActionPerformed

    /**
     * Cancel and window closing both end in close, which persists settings and disposes the frame
     * and every form.
     */
    final void formWindowClosing(WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        close();
    }//GEN-LAST:event_formWindowClosing

    final void jButtonAnnullaActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonAnnullaActionPerformed
        formWindowClosing(null);
    }//GEN-LAST:event_jButtonAnnullaActionPerformed

    /**
     * Applies the default-track drawing flag to every open window and repaints each.
     */
    final void jCheckBoxAncheDefaultActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxAncheDefaultActionPerformed
        for(OccupazioneBinariForm occupazioneBinarimMainWindowForm : occupazioneBinariForms.values()){
            occupazioneBinarimMainWindowForm.occupazioneBinariPanel.disegnaDefault=jCheckBoxAncheDefault.isSelected();
            occupazioneBinarimMainWindowForm.occupazioneBinariPanel.repaint();
        }
    }//GEN-LAST:event_jCheckBoxAncheDefaultActionPerformed

    final void jButtonSalvaImmagineActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonSalvaImmagineActionPerformed
        this.print();
    }//GEN-LAST:event_jButtonSalvaImmagineActionPerformed

    /**
     * Shows a print preview of the panel at its current on-screen size, only when exactly one
     * window is open; with none or several it does nothing, and any exception is printed.
     */
    @Override
    public void print(){
        if(occupazioneBinariForms.size() != 1) return;

        try {
            OccupazioneBinariForm occupazioneBinarimMainWindowForm = occupazioneBinariForms.values().iterator().next();
            PrintPreviewFrame ppf = new PrintPreviewFrame(trenoBase.trenoMain, occupazioneBinarimMainWindowForm.occupazioneBinariPanel, null, occupazioneBinarimMainWindowForm.occupazioneBinariPanel.getWidth(), occupazioneBinarimMainWindowForm.occupazioneBinariPanel.getHeight());
            ppf.setVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void save(){
        SaveFeedback.showSaveResult(interfacciaOrario, this);
    }

    /**
     * Disposes every form, then stores the display options under the keys the constructor reads
     * and the day, code type and station IDs in the scenario data, before disposing this frame.
     */
    @Override
    public void close(){
        for(OccupazioneBinariForm OCF : occupazioneBinariForms.values()){
            OCF.dispose();
        }
        
        SimpleDateFormat sdf=new SimpleDateFormat("dd/MM/yyyy");
        
        Map<String, Object> defaultData = trenoBase.getDefaultData("OccupazioneBinari");
        defaultData.put("OraInizio", jTextOraInizio.getText());
        // The duration text is stored under OraFine, the key the constructor reads it from.
        defaultData.put("OraFine", jTextDurata.getText());
        defaultData.put("VisualizzazioneNumeriTreno", getSelectedTrainNumberFormat().toString());
        defaultData.put("AncheDefault", jCheckBoxAncheDefault.isSelected());
        defaultData.put("ConsideraOccupazioni", jCheckBoxOccupazioni.isSelected());
        defaultData.put("MostraComposizioni", jCheckBoxMostraComposizioni.isSelected());
        defaultData.put("VisualizzaTipoLoc", jCheckBoxShowTipoLoc.isSelected());
        defaultData.put("VisualizzaCollezioni", jCheckBoxShowCollections.isSelected());
        defaultData.put("NascondiWarningGiri", jCheckBoxHideUnbalancedTurnaroundsWarnings.isSelected());
        defaultData.put("MostraOreSopra", jCheckBoxMostraOreSopra.isSelected());
        defaultData.put("MostraOreSotto", jCheckBoxMostraOreSotto.isSelected());
        // Stored as an index, which is what the constructor reads back under this key.
        defaultData.put("VisualizzazioneTrainNumber", jComboBoxVisualizzazioneTrainNumber.getSelectedIndex());
         
        
        // Stored as the enum name so ModalitaRicerca.valueOf can restore it.
        defaultData.put("SelezioneColoreTreno", getSelezioneColoreTrenoEnum().name());
        
        WindowPlacement.saveWindowState(this, defaultData);
        Map<String, Object> scenarioData = trenoBase.getScenarioData("OccupazioneBinari");
        scenarioData.put("Data", sdf.format(datePicker1.getDate()));
        scenarioData.put("IDTipoCodice", tipoCodice.getID());
        // Stations are stored as a set of IDs, since the constructor looks them up again in the
        // network.
        scenarioData.put("SetStazioni", stazioniSelezionate.stream().map((l)->l.getID()).collect(Collectors.toSet()));
        
        TimetableFactory.isEditable(this);
        dispose();
    }

    /**
     * Spinner handlers push the new tick interval to every open panel and repaint; no data is
     * reloaded.
     */
    final void jSpinnerIntervalloTaccheCorteStateChanged(ChangeEvent evt) {//GEN-FIRST:event_jSpinnerIntervalloTaccheCorteStateChanged
        for(OccupazioneBinariForm occupazioneBinarimMainWindowForm : occupazioneBinariForms.values()){
            occupazioneBinarimMainWindowForm.occupazioneBinariPanel.intervalloTaccheCorte=Integer.parseInt(jSpinnerIntervalloTaccheCorte.getValue().toString());            
            occupazioneBinarimMainWindowForm.occupazioneBinariPanel.repaint();
        }
    }//GEN-LAST:event_jSpinnerIntervalloTaccheCorteStateChanged

    final void jSpinnerIntervalloTaccheLungheStateChanged(ChangeEvent evt) {//GEN-FIRST:event_jSpinnerIntervalloTaccheLungheStateChanged
        for(OccupazioneBinariForm occupazioneBinarimMainWindowForm : occupazioneBinariForms.values()){
            occupazioneBinarimMainWindowForm.occupazioneBinariPanel.intervalloTaccheLunghe=Integer.parseInt(jSpinnerIntervalloTaccheLunghe.getValue().toString());
            occupazioneBinarimMainWindowForm.occupazioneBinariPanel.repaint();
        }
    }//GEN-LAST:event_jSpinnerIntervalloTaccheLungheStateChanged

    final void jSpinnerIntervalloTaccheGrigieStateChanged(ChangeEvent evt) {//GEN-FIRST:event_jSpinnerIntervalloTaccheGrigieStateChanged
        for(OccupazioneBinariForm occupazioneBinarimMainWindowForm : occupazioneBinariForms.values()){
            occupazioneBinarimMainWindowForm.occupazioneBinariPanel.intervalloTaccheGrigie=Integer.parseInt(jSpinnerIntervalloTaccheGrigie.getValue().toString());
            occupazioneBinarimMainWindowForm.occupazioneBinariPanel.repaint();
        }
        
    }//GEN-LAST:event_jSpinnerIntervalloTaccheGrigieStateChanged

    /**
     * Applies the occupation drawing flag to every open window and repaints each.
     */
    final void jCheckBoxOccupazioniActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxOccupazioniActionPerformed
        for(OccupazioneBinariForm occupazioneBinarimMainWindowForm : occupazioneBinariForms.values()){
            occupazioneBinarimMainWindowForm.occupazioneBinariPanel.disegnaOccupazioni=jCheckBoxOccupazioni.isSelected();
            occupazioneBinarimMainWindowForm.occupazioneBinariPanel.repaint();
        }
    }//GEN-LAST:event_jCheckBoxOccupazioniActionPerformed

    
    /**
     * Runs the blocked-track turnaround pass once per open window, each time with that window's
     * own occupation list.
     */
    final void jButtonGiriAutomaticiBinariBloccatiActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonGiriAutomaticiBinariBloccatiActionPerformed
        for(OccupazioneBinariForm occupazioneBinarimMainWindowForm : occupazioneBinariForms.values()){
            giriAutomaticiBinariBloccati(occupazioneBinarimMainWindowForm.occupazioneBinariPanel.listaOccupazioniBinario);
        }
    }//GEN-LAST:event_jButtonGiriAutomaticiBinariBloccatiActionPerformed

    
    /**
     * Crea automaticamente i giri per le occupazioni con un solo treno in
     * arrivo, un binario di piazzamento e nessuna corrispondenza, collegando
     * il treno con il successivo.
     */
    void giriAutomaticiBinariBloccati(List<DatiOccupazioneBinario> occupazioniAttuali) {
        
        // Nothing to do without open windows.
        if (occupazioneBinariForms.isEmpty()) {
            return;
        }

        // Locked so that refresh notifications caused by the edits do not reload windows mid-loop,
        // and the edits are wrapped in one inizia/termina change transaction.
        refreshStazioneLocked = true;
        interfacciaOrario.getGestoreModifiche().inizia();

        for (OccupazioneBinariForm occupazioneBinarimMainWindowForm : occupazioneBinariForms.values()) {
            // The panel menus pass a selection taken from one window's occupations, so the owning
            // window is the one whose list holds them.
            if (occupazioniAttuali.isEmpty() || !occupazioneBinarimMainWindowForm.occupazioneBinariPanel.listaOccupazioniBinario.containsAll(occupazioniAttuali)) {
                continue;
            }

            try {
                // Passages already linked in this run; an occupation touching any of them is
                // skipped, so a train is not linked twice.
                Set<TrenoPassaggio> trenoPassaggios = new HashSet<>();
                for (DatiOccupazioneBinario binario : occupazioniAttuali) {

                    // salto le occupazioni i cui treni sono gia' stati collegati in questo ciclo
                    boolean found = false;
                    for (DescrittoreTreno desc : binario.descrittoreArrivo) {
                        if (trenoPassaggios.contains(new TrenoPassaggio(desc.trenoPassaggio.idTreno, desc.trenoPassaggio.passaggio))) {
                            found = true;
                        }
                    }
                    for (DescrittoreTreno desc : binario.descrittorePartenza) {
                        if (trenoPassaggios.contains(new TrenoPassaggio(desc.trenoPassaggio.idTreno, desc.trenoPassaggio.passaggio))) {
                            found = true;

                        }
                    }

                    // Links only occupations that have a placement track, a single arriving train
                    // and no existing connection (idCorrispondenza 0), pairing the first arrival
                    // with the next train.
                    if (!found
                            && binario.idBinarioPiazzamento != null
                            && binario.isArrivoSingolo()
                            && binario.idCorrispondenza == 0) {

                        DatiTrenoCorrispondente corr = occupazioneBinarimMainWindowForm.occupazioneBinariPanel.collegaTrenoConSuccessivo(binario.descrittoreArrivo.getFirst().trenoPassaggio.toTrenoPassaggio(),
                                occupazioneBinarimMainWindowForm.occupazioneBinariPanel.listaOccupazioniBinario.size());

                        // Every passage in the new connection, arriving and departing, is recorded
                        // so later occupations sharing them are skipped.
                        if (corr != null) {
                            for (TrenoPassaggioCorrispondenza tpc : corr.idTreniInArrivo) {
                                trenoPassaggios.add(tpc.getTrenoPassaggio());
                            }
                            for (TrenoPassaggioCorrispondenza tpc : corr.idTreniInPartenza) {
                                trenoPassaggios.add(tpc.getTrenoPassaggio());
                            }
                        }
                    }
                }
            }catch (ErroreFamigliaNonValida | TrenoCorrispondenzaException ex) {
                Dialogs.showMessageWithType(this, ex.getMessage(), "",Dialogs.ERROR_MESSAGE_TYPE);
                refreshStazioneLocked = false;
                interfacciaOrario.getGestoreModifiche().termina();
                return;
            }catch(NullPointerException ex){
                ex.printStackTrace();
                interfacciaOrario.getGestoreModifiche().termina();
                
                Dialogs.showMessageWithType(this, "Something went wrong!", "",Dialogs.ERROR_MESSAGE_TYPE);
                
                return;
            }
            
            occupazioneBinarimMainWindowForm.repaint();
        }
        // Unlocked and the transaction ended only after every window has been processed.
        refreshStazioneLocked = false;
        interfacciaOrario.getGestoreModifiche().termina();
    }

    /**
     * Deletes turnarounds for every train seen in the open windows, after confirmation, in a
     * background thread; it does nothing with no windows or while a deletion thread is set.
     */
    final void jButtonEliminaGiriActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonEliminaGiriActionPerformed
        if (occupazioneBinariForms.isEmpty() || threadCancellazioneGiri != null) {
            return;
        }

        if (Dialogs.askYesNo(this, testi.getString("OccupazioneBinari.confermaEliminazioneGiri"), "", Dialogs.YES_NO_OPTION_TYPE) != Dialogs.YES_RESULT) {
            return;
        }

        Map<IDatiLocalita, Set<TrenoRiferimento>> treniDaEliminare = new HashMap<>();

        for (Map.Entry<IDatiLocalita, OccupazioneBinariForm> l : occupazioneBinariForms.entrySet()) {
            // A set, so a train appearing in several occupations at the station is listed once.
            Set<TrenoRiferimento> idTreni = new HashSet<>();

            for (DatiOccupazioneBinario bin : l.getValue().occupazioneBinariPanel.listaOccupazioniBinario) {

                for (DescrittoreTreno p : bin.descrittoreArrivo) {
                    idTreni.add(p.trenoPassaggio.idTreno);
                }
                for (DescrittoreTreno p : bin.descrittorePartenza) {
                    idTreni.add(p.trenoPassaggio.idTreno);
                }
            }
            treniDaEliminare.put(l.getKey(), idTreni);
        }

        threadCancellazioneGiri = new ThreadCancellazioneGiri(this, interfacciaOrario, treniDaEliminare);
        threadCancellazioneGiri.start();
        //svuoto le corrispondenze create dal risolutore
        Risolutore.resetCorrispondenzeCreate();
    }//GEN-LAST:event_jButtonEliminaGiriActionPerformed

    /**
     * Runs the free-track solver once per open window with that window's occupations, after an
     * error dialog when nothing is loaded.
     */
    final void jButtonGiriAutomatici2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonGiriAutomatici2ActionPerformed
        if(occupazioneBinariForms.isEmpty()){
        Dialogs.showMessageWithType(this, testi.getString("OccupazioneBinari.caricareBinari"), "",Dialogs.ERROR_MESSAGE_TYPE);
        return;
        }
        
        for(OccupazioneBinariForm occupazioneBinarimMainWindowForm : occupazioneBinariForms.values()){
            giriAutomaticiFree(occupazioneBinarimMainWindowForm.occupazioneBinariPanel.listaOccupazioniBinario);
            
        }
    }//GEN-LAST:event_jButtonGiriAutomatici2ActionPerformed
    
    
    /**
     * Builds terminating and through trains from the given occupations, asks Risolutore for train
     * pairs on the selected tracks, and records each pair as a connection with both trains placed
     * on the pair's track.
     */
    void giriAutomaticiFree(List<DatiOccupazioneBinario> occupazioniAttuali) {
        if(occupazioneBinariForms.isEmpty()){
        return;
        }
        for (Map.Entry<IDatiLocalita, OccupazioneBinariForm> occ : occupazioneBinariForms.entrySet()){
            OccupazioneBinariForm occupazioneBinarimMainWindowForm = occ.getValue();
            // The owning window is the one whose occupation list contains all the given
            // occupations; an empty list matches no window.
            if (occupazioniAttuali.isEmpty() || !occupazioneBinarimMainWindowForm.occupazioneBinariPanel.listaOccupazioniBinario.containsAll(occupazioniAttuali)) {
                continue;
            }
        LinkedList<Object> treniLista = new LinkedList<>();
        HashSet<TrenoAttestato> treniAttestati = new HashSet<>();
        HashSet<TrenoInTransito> treniTransito = new HashSet<>();
        
        //Binari selezionati per questa stazione
        Set<Integer> temp = new HashSet<>();
        // With no track selection the list is empty, so no terminating train qualifies below.
        if(occupazioneBinarimMainWindowForm != null && occupazioneBinarimMainWindowForm.occupazioneBinariPanel != null &&occupazioneBinarimMainWindowForm.occupazioneBinariPanel.binariSelezionati != null){
            temp = occupazioneBinarimMainWindowForm.occupazioneBinariPanel.binariSelezionati;
        }
        LinkedList<Integer> binariSelezionati = new LinkedList<>(temp);

        //Trovo quali treni sono effettivamente attestati in quella stazione
        //Tutti gli altri si suppongono in transito
        for (DatiOccupazioneBinario b : occupazioniAttuali) {
            // An occupation with only an arrival or only a departure is a train ending or starting
            // here; one with both is treated as a through train.
            if (b.descrittoreArrivo.isEmpty() || b.descrittorePartenza.isEmpty()) {

                TrenoAttestato trenoAttestato = new TrenoAttestato();
                DescrittoreTreno passaggio = null;

                // Departure-only gives inArrivo false; otherwise the first arrival is used and
                // inArrivo is true.
                if (b.descrittoreArrivo.isEmpty()) {
                    passaggio = b.descrittorePartenza.iterator().next();
                    trenoAttestato.inArrivo = false;
                } else {
                    passaggio = b.descrittoreArrivo.iterator().next();
                    trenoAttestato.inArrivo = true;
                }

                trenoAttestato.idTreno = passaggio.trenoPassaggio.idTreno;
                // Uses the composition of the first composition change only.
                IDatiComposizione tempo = interfacciaOrario.getGestoreTreni().getCambiComposizione(trenoAttestato.idTreno, true).get(0).getComposizione();
                trenoAttestato.composizione = tempo;
                trenoAttestato.orario = passaggio.ora;

                // A terminating train counts only if its placement track is among the selected
                // tracks.
                if (binariSelezionati.contains(b.idBinarioPiazzamento)) {
                    treniAttestati.add(trenoAttestato);
                }
            } else {
                // Arrivals and departures are merged, and each descriptor becomes its own
                // through-train entry whose arrival and departure time are both the descriptor's
                // time.
                HashSet<DescrittoreTreno> tempHashSet = new HashSet<>(b.descrittoreArrivo);
                tempHashSet.addAll(b.descrittorePartenza);

                for (DescrittoreTreno passaggio : tempHashSet) {

                    TrenoInTransito trenoTransito = new TrenoInTransito();
                    trenoTransito.idTreno = passaggio.trenoPassaggio.idTreno;
                    //Considera solo il primo... non considera cambi di allestimento
                    IDatiComposizione tempo = interfacciaOrario.getGestoreTreni().getCambiComposizione(trenoTransito.idTreno, true).get(0).getComposizione();
                    trenoTransito.composizione = tempo;
                    trenoTransito.oraArrivo = passaggio.ora;
                    trenoTransito.oraPartenza = passaggio.ora;

                    treniTransito.add(trenoTransito);

                }
            }
        }

        //Calcolo l'intervallo delle occupazioni da considerare
        //Sfruttando ora inizio e durata dell'interfaccia utente
        int oraInizioProcessamento = occupazioneBinarimMainWindowForm.occupazioneBinariPanel.oraInizio * 3600;
        int oraFineProcessamento = oraInizioProcessamento + occupazioneBinarimMainWindowForm.occupazioneBinariPanel.durata * 3600;

        //Per ogni secondo dell'intervallo raccolgo i binari occupati dai treni in transito
        LinkedList<LinkedList<Integer>> tracceSU = new LinkedList<>();

        // One step per second, inclusive: three hours give 10801 steps, each scanning every
        // through train.
        for (int i = oraInizioProcessamento; i <= oraFineProcessamento; i++) {

            LinkedList<Integer> binariOccupati = new LinkedList<>();

            for (TrenoInTransito tempTrenoIntransito : treniTransito) {
                // Arrival equals departure for these entries, so a train counts only at the exact
                // second of its descriptor.
                if (i >= tempTrenoIntransito.oraPartenza && i <= tempTrenoIntransito.oraArrivo) {
                    binariOccupati.addLast(tempTrenoIntransito.idBinario);
                }
            }

            // Stops scanning at the first second when more through trains occupy than there are
            // selected tracks.
            if (binariOccupati.size() > binariSelezionati.size()) {
                System.out.println("Ci sono troppi treni in transito");
                break;
            }
            tracceSU.addLast(binariOccupati);
        }

        //Tempi minimi di inversione
        //Solo quelli definiti
        HashMap<IDatiComposizione, Integer> ispezioneMap = new HashMap<>();
        for (IDatiComposizione ts : interfacciaOrario.getAnagrafica().getComposizioni().getAll()) {
            if (ts.getTempoMinimoDiInversione() != null) {
                ispezioneMap.put(ts, ts.getTempoMinimoDiInversione());
            }
        }
        

        //Costruisco la rete di ricerca se non e' gia' disponibile
        if (rete == null || reteBuilder == null) {
            reteBuilder = new SeparationTimes(interfacciaOrario,(TrenoBase) trenoBase);
            rete = reteBuilder.getGraph();
        }

        //Calcolo le coppie di treni da collegare
        List<CoppieTreni> obbrobrio = new Risolutore(interfacciaOrario, trenoBase, reteBuilder, rete).calcola(occupazioneBinarimMainWindowForm.occupazioneBinariPanel.getTreni(), occ.getKey().getID(), treniAttestati, ispezioneMap);

        if (!obbrobrio.isEmpty()) {
            try {
                HashSet<DatiTrenoCorrispondente> tempTrenoCorrispondentis = new HashSet<>();
                for (CoppieTreni ts : obbrobrio) {

                    DatiTrenoCorrispondente tempTrenoCorrispondente = interfacciaOrario.getConnectionService().getCorrispondenzaCorrente();
                    // The connection object comes from the connection service and is tied to this
                    // station.
                    tempTrenoCorrispondente.idLocalita = occ.getKey().getID();

                    TrenoPassaggioCorrispondenza arrivo = null;
                    TrenoPassaggioCorrispondenza partenza = null;

                    // Only one-sided occupations are scanned: a departure-only one matches the
                    // pair's second train at the pair's end time, an arrival-only one matches the
                    // first train at its start time; a later match overwrites an earlier one.
                    for (DatiOccupazioneBinario b : occupazioneBinarimMainWindowForm.occupazioneBinariPanel.listaOccupazioniBinario) {
                        if(!b.descrittoreArrivo.isEmpty() && !b.descrittorePartenza.isEmpty()){
                        continue;
                        }
                        if(b.descrittoreArrivo.isEmpty()){
                        DescrittoreTreno tempDesc = b.descrittorePartenza.iterator().next();
                        if(tempDesc.ora == ts.oraFine && tempDesc.trenoPassaggio.idTreno.equals(ts.idTreno2)){
                        partenza = new TrenoPassaggioCorrispondenza(ts.idTreno2, tempDesc.trenoPassaggio.passaggio, TrenoPassaggioCorrispondenza.Stato.IN_PARTENZA, false);
                        
                        }
                        }else{
                        DescrittoreTreno tempDesc = b.descrittoreArrivo.iterator().next();
                        if(tempDesc.ora == ts.oraInizio && tempDesc.trenoPassaggio.idTreno.equals(ts.idTreno1)){
                        arrivo = new TrenoPassaggioCorrispondenza(ts.idTreno1, tempDesc.trenoPassaggio.passaggio, TrenoPassaggioCorrispondenza.Stato.IN_ARRIVO, false);
                        }
                        }

                    }
                    // When both sides are found they are added to the connection and both passages
                    // are moved to the pair's track in a transaction of their own.
                    if (arrivo != null && partenza != null) {
                        tempTrenoCorrispondente.idTreniInArrivo.add(arrivo);
                        tempTrenoCorrispondente.idTreniInPartenza.add(partenza);
                        interfacciaOrario.getGestoreModifiche().inizia();
                        interfacciaOrario.getGestoreTreni().setBinarioPiazzamento(arrivo.getIDTreno(), arrivo.getPassaggio(), ts.idBinario);
                        interfacciaOrario.getGestoreTreni().setBinarioPiazzamento(partenza.getIDTreno(), partenza.getPassaggio(), ts.idBinario);
                        interfacciaOrario.getGestoreModifiche().termina();
                    }

                    tempTrenoCorrispondentis.add(tempTrenoCorrispondente);
                }
                // All collected connections are registered in one final change transaction.
                interfacciaOrario.getGestoreModifiche().inizia();
                for (DatiTrenoCorrispondente tempTrenoCorrispondente : tempTrenoCorrispondentis) {
                    interfacciaOrario.getConnectionService().aggiungiCorrispondenza(tempTrenoCorrispondente);
                }
                interfacciaOrario.getGestoreModifiche().termina();

            } catch (Exception ex) {
                Dialogs.showMessageWithType(this, ex.getMessage(), "",Dialogs.ERROR_MESSAGE_TYPE);
                interfacciaOrario.getGestoreModifiche().termina();
            }
        }
        }
    }

    /**
     * This flag changes what is loaded, so every panel is reloaded with the current collections
     * and train filter rather than only repainted.
     */
    final void jCheckBoxMostraComposizioniActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxMostraComposizioniActionPerformed
        for(Entry<IDatiLocalita, OccupazioneBinariForm> occupazioneBinarimMainWindowForm : occupazioneBinariForms.entrySet()){
            occupazioneBinarimMainWindowForm.getValue().occupazioneBinariPanel.mostraComposizioni=jCheckBoxMostraComposizioni.isSelected();
            occupazioneBinarimMainWindowForm.getValue().occupazioneBinariPanel.setIDLocalitaCollezioniTreni(occupazioneBinarimMainWindowForm.getKey(), getCollezioniAttive(), getSetTreniFiltrati());
        }
    }//GEN-LAST:event_jCheckBoxMostraComposizioniActionPerformed

    /**
     * Double left click on a train opens its editor at the clicked passage; this works only when
     * exactly one window is open, since the names come from that window's panel.
     */
    final void jListTreniMouseClicked(MouseEvent evt) {//GEN-FIRST:event_jListTreniMouseClicked

        if (occupazioneBinariForms.size() != 1) {
            return;
        }

        Entry<IDatiLocalita, OccupazioneBinariForm> next = occupazioneBinariForms.entrySet().iterator().next();

        if (!(evt.getClickCount() > 1 && evt.getButton() == MouseEvent.BUTTON1)) {
            return;
        }

        List<DatiColoredListCellModel> listaNomiTreni = next.getValue().occupazioneBinariPanel.getListaNomiTreni();

        if (listaNomiTreni == null || listaNomiTreni.isEmpty()) {
            return;
        }

        // Guards against a list shown in this frame that is longer than the panel's current list.
        if (jListTreni.getSelectedIndex() >= listaNomiTreni.size()) {
            return;
        }

        DatiColoredListCellModel model = listaNomiTreni.get(jListTreni.getSelectedIndex());

        // Entries without a train passage do not open an editor.
        if (model.getTrenoPassaggio() == null) {
            return;
        }

        // open the train or family editor window
        TrenoRiferimento treno = model.getTrenoPassaggio().getIDTreno();
        int passaggio = model.getTrenoPassaggio().getPassaggio();

        // Single trains open a timetable editor registered by train, others the editor of their
        // family registered by family ID; an existing editor is reused, brought to front and
        // restored from minimised.
        if (treno.isTrenoSingolo()) {
            TrainTimetableEditor singlePanel = trenoBase.getTrainPanel(treno);
            if (singlePanel == null) {
                singlePanel = new TrainTimetableEditor(treno, (TrenoBase) trenoBase, tipoCodice);
                singlePanel.setVisible(true);
                trenoBase.putTrainPanel(treno, singlePanel);
            } else {
                singlePanel.setVisible(true);
                singlePanel.toFront();
                singlePanel.setState(JFrame.NORMAL);
            }
            singlePanel.selectRow(passaggio);
        } else {
            EditorOrarioFamiglia secondaryPanel = trenoBase.getSecondaryPanel(treno.getIDFamiglia());
            if (secondaryPanel == null) {
                secondaryPanel = new EditorOrarioFamiglia(treno.getIDFamiglia(), null, (TrenoBase) trenoBase, tipoCodice);
                secondaryPanel.selezionaTreno(treno);
                secondaryPanel.setVisible(true);
                trenoBase.putSecondaryPanel(treno.getIDFamiglia(), secondaryPanel);
            } else {
                secondaryPanel.selezionaTreno(treno);
                secondaryPanel.setVisible(true);
                secondaryPanel.toFront();
                secondaryPanel.setState(JFrame.NORMAL);
            }
            secondaryPanel.selectRow(passaggio);
        }


    }//GEN-LAST:event_jListTreniMouseClicked

    /**
     * Number format changes alter the labels, so every panel is reloaded and repainted; while the
     * constructor adds the combo items no window is open, so those events have no effect.
     */
    final void jComboBoxVisualizzazioneTrainNumberActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jComboBoxVisualizzazioneTrainNumberActionPerformed
         for(Entry<IDatiLocalita, OccupazioneBinariForm> occupazioneBinarimMainWindowForm : occupazioneBinariForms.entrySet()){
            occupazioneBinarimMainWindowForm.getValue().occupazioneBinariPanel.formatoNumeroTreno=getSelectedTrainNumberFormat();
            occupazioneBinarimMainWindowForm.getValue().occupazioneBinariPanel.setIDLocalitaCollezioniTreni(occupazioneBinarimMainWindowForm.getKey(), getCollezioniAttive(), getSetTreniFiltrati());
            occupazioneBinarimMainWindowForm.getValue().occupazioneBinariPanel.repaint();
        }
    }//GEN-LAST:event_jComboBoxVisualizzazioneTrainNumberActionPerformed

    /**
     * The separator is pushed to every open panel, each of which is reloaded and repainted; new
     * panels copy the field in carica.
     */
    final void jTextFieldSeparatoreNumeroTrenoFocusLost(FocusEvent evt) {//GEN-FIRST:event_jTextFieldSeparatoreNumeroTrenoFocusLost
        for (Entry<IDatiLocalita, OccupazioneBinariForm> occupazioneBinarimMainWindowForm : occupazioneBinariForms.entrySet()) {
            occupazioneBinarimMainWindowForm.getValue().occupazioneBinariPanel.separatoreNumeroTreno = jTextFieldSeparatoreNumeroTreno.getText();
            occupazioneBinarimMainWindowForm.getValue().occupazioneBinariPanel.setIDLocalitaCollezioniTreni(occupazioneBinarimMainWindowForm.getKey(), getCollezioniAttive(), getSetTreniFiltrati());
            occupazioneBinarimMainWindowForm.getValue().occupazioneBinariPanel.repaint();
        }
        
        
    }//GEN-LAST:event_jTextFieldSeparatoreNumeroTrenoFocusLost

    /**
     * Both check boxes push both flags, so the two handlers leave the panels in the same state.
     */
    final void jCheckBoxShowCollectionsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxShowCollectionsActionPerformed

        for (Entry<IDatiLocalita, OccupazioneBinariForm> occupazioneBinarimMainWindowForm : occupazioneBinariForms.entrySet()) {
            occupazioneBinarimMainWindowForm.getValue().occupazioneBinariPanel.visualizzaTipoLocalita = jCheckBoxShowTipoLoc.isSelected();
            occupazioneBinarimMainWindowForm.getValue().occupazioneBinariPanel.visualizzaCollezioni = jCheckBoxShowCollections.isSelected();
            occupazioneBinarimMainWindowForm.getValue().occupazioneBinariPanel.repaint();
        }
    }//GEN-LAST:event_jCheckBoxShowCollectionsActionPerformed

    final void jRadioButtonColoriCategorieActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonColoriCategorieActionPerformed
        selezioneColoreTrenoEvent();
    }//GEN-LAST:event_jRadioButtonColoriCategorieActionPerformed

    final void jRadioButtonColoriTreniActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonColoriTreniActionPerformed
        selezioneColoreTrenoEvent();
    }//GEN-LAST:event_jRadioButtonColoriTreniActionPerformed

    final void jRadioButtonColoriTOCActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonColoriTOCActionPerformed
        selezioneColoreTrenoEvent();
    }//GEN-LAST:event_jRadioButtonColoriTOCActionPerformed

    
    /**
     * Applies the chosen colour mode to every open panel, then reloads and repaints each.
     */
    private void selezioneColoreTrenoEvent(){
        for (Entry<IDatiLocalita, OccupazioneBinariForm> occupazioneBinarimMainWindowForm : occupazioneBinariForms.entrySet()) {
            occupazioneBinarimMainWindowForm.getValue().occupazioneBinariPanel.setUsaColoriTreni(getSelezioneColoreTrenoEnum());
            occupazioneBinarimMainWindowForm.getValue().occupazioneBinariPanel.setIDLocalitaCollezioniTreni(occupazioneBinarimMainWindowForm.getKey(), getCollezioniAttive(), getSetTreniFiltrati());
            occupazioneBinarimMainWindowForm.getValue().occupazioneBinariPanel.repaint();
        }
    }
    
    /**
     * TOC is checked first, then categories; with neither selected the result is DA_TRENO.
     */
    private ModalitaRicerca getSelezioneColoreTrenoEnum(){
        if(this.jRadioButtonColoriTOC.isSelected()){
            return ModalitaRicerca.DA_TOC;
        }
        else if(this.jRadioButtonColoriCategorie.isSelected()){
            return ModalitaRicerca.DA_CATEGORIA;
        }
        else{
            return ModalitaRicerca.DA_TRENO;
        }
    
    }
    
    
    final void jCheckBoxHideUnbalancedTurnaroundsWarningsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxHideUnbalancedTurnaroundsWarningsActionPerformed
        for (Entry<IDatiLocalita, OccupazioneBinariForm> occupazioneBinarimMainWindowForm : occupazioneBinariForms.entrySet()) {
            occupazioneBinarimMainWindowForm.getValue().occupazioneBinariPanel.nascondiWarningGiri = jCheckBoxHideUnbalancedTurnaroundsWarnings.isSelected();
            occupazioneBinarimMainWindowForm.getValue().occupazioneBinariPanel.repaint();
        }
    }//GEN-LAST:event_jCheckBoxHideUnbalancedTurnaroundsWarningsActionPerformed

    final void jCheckBoxMostraOreSopraActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxMostraOreSopraActionPerformed
        for (Entry<IDatiLocalita, OccupazioneBinariForm> occupazioneBinarimMainWindowForm : occupazioneBinariForms.entrySet()) {
            occupazioneBinarimMainWindowForm.getValue().occupazioneBinariPanel.mostraOrarioSopra = jCheckBoxMostraOreSopra.isSelected();
            occupazioneBinarimMainWindowForm.getValue().occupazioneBinariPanel.repaint();
        }
        
    }//GEN-LAST:event_jCheckBoxMostraOreSopraActionPerformed

    final void jCheckBoxMostraOreSottoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxMostraOreSottoActionPerformed
        for (Entry<IDatiLocalita, OccupazioneBinariForm> occupazioneBinarimMainWindowForm : occupazioneBinariForms.entrySet()) {
            occupazioneBinarimMainWindowForm.getValue().occupazioneBinariPanel.mostraOrarioSotto = jCheckBoxMostraOreSotto.isSelected();
            occupazioneBinarimMainWindowForm.getValue().occupazioneBinariPanel.repaint();
        }
    }//GEN-LAST:event_jCheckBoxMostraOreSottoActionPerformed

    /**
     * Rebuilds stazioniSelezionate from the names selected in the list, using the current code
     * type, unless aggiornaNomiStazione is changing the list; the track list is refreshed either
     * way.
     */
    final void jListLocalitaValueChanged(ListSelectionEvent evt) {//GEN-FIRST:event_jListLocalitaValueChanged
        if(!bloccoRefreshJListLocalita){
            stazioniSelezionate.clear();        
            Map<String, IDatiLocalita> stations = interfacciaOrario.getRete().getLocalitaPerCodice(tipoCodice);

            // calcolo le stazioni selezionate da jListLocalita
            for (Object obj : jListLocalita.getSelectedValuesList()) {
                IDatiLocalita st = stations.get(obj.toString());

                stazioniSelezionate.add(st);
            }
        }
        aggiornaListaBinari();
    }//GEN-LAST:event_jListLocalitaValueChanged

    /**
     * Deletes turnarounds for the selected stations in a background thread after confirmation;
     * nothing happens while a deletion thread is set.
     */
    final void jButtonRemoveTurnaroundSelectedStationsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonRemoveTurnaroundSelectedStationsActionPerformed
        if (threadCancellazioneGiri != null) {
            return;
        }

        if (Dialogs.askYesNo(this, testi.getString("OccupazioneBinari.confermaEliminazioneStazioniSelezionate"), "", Dialogs.YES_NO_OPTION_TYPE) == Dialogs.YES_RESULT) {
            // The selection set itself is passed to the thread.
            threadCancellazioneGiri = new ThreadCancellazioneGiri(this, interfacciaOrario, stazioniSelezionate);
            threadCancellazioneGiri.start();
            Risolutore.resetCorrispondenzeCreate();
        }
    }//GEN-LAST:event_jButtonRemoveTurnaroundSelectedStationsActionPerformed

    /**
     * Changing the area while a deletion thread is set leaves the filter and the list unchanged.
     */
    final void jComboBoxFiltroAreaSimActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jComboBoxFiltroAreaSimActionPerformed
        if (threadCancellazioneGiri != null) {
            return;
        }
        // The selected area becomes the filter and the station list is rebuilt with it.
        filtroPerSimArea = areaSimComboBoxModel.getSelectedArea();
        aggiornaNomiStazione();
    }//GEN-LAST:event_jComboBoxFiltroAreaSimActionPerformed

    /**
     * Like the area filter, ignored while a deletion thread is set.
     */
    final void jCheckBoxFiltroPerBeginEndActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxFiltroPerBeginEndActionPerformed
        if (threadCancellazioneGiri != null) {
            return;
        }

        filtroPerBeginEnd = jCheckBoxFiltroPerBeginEnd.isSelected();
        aggiornaNomiStazione();
    }//GEN-LAST:event_jCheckBoxFiltroPerBeginEndActionPerformed

    final void jCheckBoxShowTipoLocActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxShowTipoLocActionPerformed
        for (Entry<IDatiLocalita, OccupazioneBinariForm> occupazioneBinarimMainWindowForm : occupazioneBinariForms.entrySet()) {
            occupazioneBinarimMainWindowForm.getValue().occupazioneBinariPanel.visualizzaTipoLocalita = jCheckBoxShowTipoLoc.isSelected();
            occupazioneBinarimMainWindowForm.getValue().occupazioneBinariPanel.visualizzaCollezioni = jCheckBoxShowCollections.isSelected();
            occupazioneBinarimMainWindowForm.getValue().occupazioneBinariPanel.repaint();
        }
    }//GEN-LAST:event_jCheckBoxShowTipoLocActionPerformed

    /**
     * Resets tracks to their defaults for every train seen in the open windows, after
     * confirmation, in a background thread; nothing happens with no windows or while a reset
     * thread is set.
     */
    final void jButtonResetTracksOpenedStationsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonResetTracksOpenedStationsActionPerformed
        if (occupazioneBinariForms.isEmpty() || threadSetDefaultTrack != null) {
            return;
        }

        if (Dialogs.askYesNo(this, testi.getString("OccupazioneBinari.resetTrackConfirmOpenedStations"), "", Dialogs.YES_NO_OPTION_TYPE) == Dialogs.YES_RESULT) {

            Map<IDatiLocalita, Set<TrenoRiferimento>> treniDaResettare = new HashMap<>();

            for (Map.Entry<IDatiLocalita, OccupazioneBinariForm> l : occupazioneBinariForms.entrySet()) {
                Set<TrenoRiferimento> idTreni = new HashSet<>();

                for (DatiOccupazioneBinario bin : l.getValue().occupazioneBinariPanel.listaOccupazioniBinario) {

                    for (DescrittoreTreno p : bin.descrittoreArrivo) {
                        idTreni.add(p.trenoPassaggio.idTreno);
                    }
                    for (DescrittoreTreno p : bin.descrittorePartenza) {
                        idTreni.add(p.trenoPassaggio.idTreno);
                    }
                }
                treniDaResettare.put(l.getKey(), idTreni);
            }

            threadSetDefaultTrack = new ThreadSetDefaultTrack(this, interfacciaOrario, treniDaResettare);
            threadSetDefaultTrack.start();
            //svuoto le corrispondenze create dal risolutore
            Risolutore.resetCorrispondenzeCreate();
        }
    }//GEN-LAST:event_jButtonResetTracksOpenedStationsActionPerformed

    /**
     * Resets tracks for the selected stations in a background thread after confirmation; nothing
     * happens while a reset thread is set.
     */
    final void jButtonResetTracksSelectedStationsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonResetTracksSelectedStationsActionPerformed
        if (threadSetDefaultTrack != null) {
            return;
        }

        if (Dialogs.askYesNo(this, testi.getString("OccupazioneBinari.resetTrackConfirmSelectedStations"), "", Dialogs.YES_NO_OPTION_TYPE) == Dialogs.YES_RESULT) {
            threadSetDefaultTrack = new ThreadSetDefaultTrack(this, interfacciaOrario, stazioniSelezionate);
            threadSetDefaultTrack.start();
            //svuoto le corrispondenze create dal risolutore
            Risolutore.resetCorrispondenzeCreate();
        }
    }//GEN-LAST:event_jButtonResetTracksSelectedStationsActionPerformed

            
    
    //Imposta la finestra di occupazione con il focus e aggiorna le liste
    protected void setFinestraSelezionata(OccupazioneBinariForm occ){
        this.occupazioneBinariConFocus = occ;
        aggiornaListaBinari();
        aggiornaListaTreni();   
    }
    
    @Override
    public void updateTrainsList(String trainsList) {
        jTextAreaTrainNumbers.setText(trainsList);
    }

    
    //Modifica dei binari selezionati
    final void modificaSelezioneBinario() {
        if(occupazioneBinariConFocus==null){
            return;
        }
        
        Map<Integer, DatiBinario> binari = interfacciaOrario.getRete().getBinari(occupazioneBinariConFocus.occupazioneBinariPanel.getLocalita().getID());
        
        HashSet<Integer> binariSelezionati = new HashSet<Integer>();

        // Matching is by description text, so a checked description selects every track that
        // carries it.
        for (DatiBinario binario : binari.values()) {
            String descrizione = binario.getDescrizione(tipoCodice);

            if (descrizione == null) {
                continue;
            }

            for (int i = 0; i < jListBinari.getModel().getSize(); i++) {
                JCheckBox element = jListBinari.getModel().getElementAt(i);

                boolean selezionato = (element.getText().equals(descrizione) && element.isSelected());

                if (selezionato) {
                    binariSelezionati.add(binario.idBinario);
                }
            }
        }
        
        // Unchecking every box stores an empty set, which shows no tracks as checked, unlike null,
        // which means all tracks.
        occupazioneBinariConFocus.occupazioneBinariPanel.binariSelezionati = binariSelezionati;
        occupazioneBinariConFocus.occupazioneBinariPanel.repaint();
    }
    
    @Override
    public void dataRefreshed(FiltroTreni filtroTreni) {
        aggiornaBottoneSalva(interfacciaOrario, this.jButtonSaveChanges);
        
        if (filtroTreni == null) {
            return;
        }
        
        // infrastrutturaModificata drops the cached graph and rebuilds the station list.
        if(filtroTreni.infrastrutturaModificata){
            // Only the graph is dropped here; giriAutomaticiFree rebuilds builder and graph
            // together whenever either is null.
            if(rete !=null) rete = null;
            // Rebuilding the station list also clears refreshStazioneLocked on its way out.
            aggiornaNomiStazione();
        }
        
        // A non-empty set of selected IDs or trains means traffic changed, so the builder is
        // dropped for the next automatic run.
        if ((filtroTreni.idSelezionati != null
                && !filtroTreni.idSelezionati.isEmpty())
                || (filtroTreni.treniSelezionati != null
                && !filtroTreni.treniSelezionati.isEmpty())) {
            // il traffico e' cambiato quindi resetto il builder
            reteBuilder = null;
        }

        // Skipped while this frame holds the lock, for example during
        // giriAutomaticiBinariBloccati, so the windows are not reloaded for each single edit.
        if (refreshStazioneLocked) {
            return;
        }

        // aggiorno tutte le finestre aperte
        for (Entry<IDatiLocalita, OccupazioneBinariForm> occupazioneBinarimMainWindowForm : occupazioneBinariForms.entrySet()) {

            // verifico se l'OUI e' sempre aperto
            IDatiLocalita s = occupazioneBinarimMainWindowForm.getKey();
            // Windows that are no longer displayable are skipped; the others are still reloaded.
            if (!occupazioneBinarimMainWindowForm.getValue().isDisplayable()) {
                continue;
            }

            // Each displayable window is reloaded with the current collections and train filter,
            // and shown again if hidden.
            occupazioneBinarimMainWindowForm.getValue().occupazioneBinariPanel.setIDLocalitaCollezioniTreni(s, getCollezioniAttive(), getSetTreniFiltrati());
            
            if (!occupazioneBinarimMainWindowForm.getValue().isVisible()) {
                occupazioneBinarimMainWindowForm.getValue().setVisible(true);
            }
        }
        // The train list is redrawn from the focused form after all windows are reloaded.
        jListTreni.setCellRenderer(new ColoredListCellRenderer());
        aggiornaListaTreni();
    }
    
    
    @Override
    public void aggiornaBottoneSalva(){
        aggiornaBottoneSalva(interfacciaOrario, this.jButtonSaveChanges);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables

    private ButtonGroup buttonGroupColori;
    private DatePicker datePicker1;
    private JButton jButtonAnnulla;
    private JButton jButtonCarica;
    private JButton jButtonEliminaGiri;
    private JButton jButtonGiriAutomatici2;
    private JButton jButtonGiriAutomaticiBinariBloccati;
    private JButton jButtonRemoveTurnaroundSelectedStations;
    private JButton jButtonResetTracksOpenedStations;
    private JButton jButtonResetTracksSelectedStations;
    private JButton jButtonSalvaImmagine;
    private JButton jButtonSaveChanges;
    private JCheckBox jCheckBoxAncheDefault;
    private JCheckBox jCheckBoxFiltroPerBeginEnd;
    private JCheckBox jCheckBoxHideUnbalancedTurnaroundsWarnings;
    private JCheckBox jCheckBoxMostraComposizioni;
    private JCheckBox jCheckBoxMostraOreSopra;
    private JCheckBox jCheckBoxMostraOreSotto;
    private JCheckBox jCheckBoxOccupazioni;
    private JCheckBox jCheckBoxShowCollections;
    private JCheckBox jCheckBoxShowTipoLoc;
    private JComboBox jComboBoxFiltroAreaSim;
    private JComboBox jComboBoxTipiCodice;
    /**
     * Item index equals the TrainNumberFormat ordinal, and that index is what close stores.
     */
    private JComboBox<String> jComboBoxVisualizzazioneTrainNumber;
    private JLabel jLabelDurata;
    private JLabel jLabelGiorno;
    private JLabel jLabelIntervalloTaccheCorte;
    private JLabel jLabelIntervalloTaccheGrigie;
    private JLabel jLabelIntervalloTaccheLunghe;
    private JLabel jLabelListaTreni;
    private JLabel jLabelSeparatoreNumeroTreno;
    private JLabel jLabelSimArea;
    private JLabel jLabelStazioni;
    private JLabel jLabelTipiCodice;
    private JLabel jLabelTrainNumbersToFilter;
    private JLabel jLabelVisualizzazioneNumeroTreno;
    /**
     * Items are check boxes; the track selection is read back by matching their text to track
     * descriptions.
     */
    private JList<JCheckBox> jListBinari;
    /**
     * Holds station descriptions under tipoCodice, sorted ignoring case; names are mapped back to
     * stations through the same code type.
     */
    private JList jListLocalita;
    /**
     * Items come from the focused form's panel, in the same order jListTreniMouseClicked indexes
     * them.
     */
    private JList<DatiColoredListCellModel> jListTreni;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JPanel jPanelFilterTrains;
    private JPanel jPanelSingle;
    private JRadioButton jRadioButtonColoriCategorie;
    private JRadioButton jRadioButtonColoriTOC;
    private JRadioButton jRadioButtonColoriTreni;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane4;
    private JScrollPane jScrollPane5;
    private JSpinner jSpinnerIntervalloTaccheCorte;
    private JSpinner jSpinnerIntervalloTaccheGrigie;
    private JSpinner jSpinnerIntervalloTaccheLunghe;
    private JSplitPane jSplitPane1;
    private JTabbedPane jTabbedPane;
    private JTextArea jTextAreaTrainNumbers;
    private JTextField jTextDurata;
    private JTextField jTextFieldSeparatoreNumeroTreno;
    private JTextField jTextOraInizio;
    
    // End of variables declaration//GEN-END:variables


}
