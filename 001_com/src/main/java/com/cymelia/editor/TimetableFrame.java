/*
 * Shows the scenario's trains, or its train families, in one filterable and sortable table. It
 * routes the frame's buttons, shortcuts and double-clicks to the editors and dialogs that create,
 * edit, duplicate, merge, delete, activate, publish and RTC-calculate them. The main constructor
 * restores the last session's filters, sort mode and column layouts from the scenario map
 * "Orario", builds a TimetableTableModel over the data interface from TimetableFactory, and
 * finally pushes the saved filter ids into that model; close writes the same keys back. Data
 * changes arrive through dataRefreshed, and selections pushed by other windows arrive through
 * genericTrenoEvent, which reapplies them with restoreSelection. Selection changes are debounced
 * before the row-count and kilometre label is rebuilt, while isChangingState,
 * isRefreshingSelezione and the model's selection-event switch keep these paths from re-entering
 * each other.
 */
package com.cymelia.editor;

import com.cymelia.consist.EditorOrarioFamiglia;
import com.cymelia.consist.EditorOrarioMultiplo;
import com.cymelia.consist.LabeledIconItem;
import com.cymelia.consist.PermessiCellRenderer;
import com.cymelia.consist.TrainTimetableEditor;
import com.cymelia.consist.VersionHistoryDialog;
import com.cymelia.core.operators.ElencoDescrizioni;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.ErroreParametro;
import com.cymelia.data.model.ErroreTrenoNonValido;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.DateUtils2;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.SaveFeedback;
import com.cymelia.database.TimetableFactory;
import com.cymelia.events.TrenoScheduleListener;
import com.cymelia.fondamentali.DateCellRenderer;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.PlaceholderTextField;
import com.cymelia.fondamentali.SearchField;
import com.cymelia.fondamentali.TableClipboardHandler;
import com.cymelia.fondamentali.TrainNumberComparator;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.stato.ColumnVisibilityModel;
import com.cymelia.fondamentali.stato.EditableTable;
import com.cymelia.main.TrenoMain;
import com.cymelia.micro.MultipleMicroRTCalculatorFrame;
import com.cymelia.micro.RTCState;
import com.cymelia.micro.TrilogyManager;
import com.cymelia.modello.editor.ErroreGenerico;
import com.cymelia.modello.editor.ErroreOperazione;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiCorridoioArco;
import com.cymelia.strutture.DatiFamigliaPercorsoArco;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiGruppoCollezioni;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiCorridoio;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TipoPassaggio;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableRowSorter;

/// <summary>
///     Vista coi treni disponibili sotto forma di tabella,
///     contiene diversi filtri e la possibilita' di editare
///     i treni.
/// </summary>
public class TimetableFrame extends BaseFrame implements TrenoScheduleListener, RtcStateListener, TrainsListener,
        AscoltatoreDati, DocumentHandle {


    /**
     * Scenario context shared with the editors this frame opens. It supplies the resource bundle,
     * the scenario's editabile flag, start date and duration used by the date filter, the
     * per-scenario state map, the registry of open train and family editor windows, and the event
     * hub this frame subscribes to. Only the main constructor sets it.
     */
    private TrenoBase trenoBase;

    /**
     * Resource bundle taken from trenoBase.bundle. Every label, combo placeholder and message in
     * the frame is looked up here by key, and ResourceBundle.getString throws
     * MissingResourceException when a key is absent.
     */
    private ResourceBundle testi;

    /**
     * Data access object obtained from TimetableFactory.getInstance with this frame as the second
     * argument, and handed back through TimetableFactory.release in close. Reads and edits of
     * trains, families, the network, the registry data and the collections all go through it.
     */
    private InterfacciaOrario interfacciaOrario;

    /**
     * Table model holding both the train rows and the family rows. Its public flag visualizzaTreni
     * picks which list the table shows, and most handlers below branch on it. Filters reach the
     * model through its setSelected... methods rather than through a sorter filter.
     */
    private TimetableTableModel tableModel;

    /**
     * Column model installed on jTable. Its saveLayout and restoreLayout methods carry the column
     * arrangement between list modes and sessions, and widths are read and written by position
     * through getColumnAt(i, true) and getColumnCount2(true).
     */
    private ColumnVisibilityModel columnModel;

    /**
     * Code-type combo model. Its selected item decides which description is shown for stations,
     * categories and operators in the filter combos. It is also passed to the timetable editors
     * and the RTC calculator opened from here, and its id is stored in the session under
     * "TipoCodice".
     */
    private TipoCodiceComboBox tipoCodiceModel;

    /** Associazione tra id di corridoio ed istanza di corridoio. */
    private Map<Integer, IDatiCorridoio> mapCorridoi;

    /**
     * Sort mode last applied to the row sorter. With 0 the name columns use TrainNumberComparator,
     * and with any other value they use case-insensitive text order. It follows the index of
     * jComboBoxModalitaOrdinamento, whose items are added in the constructor numeric first and
     * alphabetical second.
     */
    private int modalitaOrdinamento = 0;

    /** Id del corridoio attualmente selezionato per il filtraggio. Se 0 nessun filtro. */
    private int idCorridoioSelezionato;

    /** Id della stazione attualmente selezionata per il filtraggio. Se 0 nessun filtro. */
    private int idLocalitaSelezionata;

    /** Id della descrizione categoria attualmente selezionata per il filtraggio. Se 0 nessun filtro. */
    private int idCategoriaSelezionata;

    /** Id della descrizione TOC attualmente selezionata per il filtraggio. Se 0 nessun filtro. */
    private int idGestoreSelezionato;

    /**
     * Operator descriptions, loaded once in the constructor and never reassigned. reloadGestori
     * lists them for the current code type, and onGestoreSelected maps a chosen description back
     * to its id through getIdByDescrizione.
     */
    private ElencoDescrizioni datiGestori;

    /**
     * Collections by id, refreshed by reloadCollections and shared with the table model.
     * onCollectionSelected uses it to build the set of active collections when the combo selection
     * yields no explicit id set.
     */
    private Map<Integer, DatiCollezione> mapCollezioni;
    /**
     * Collection groups by id. reloadCollections feeds them, together with the collections, into
     * the collection filter combo model.
     */
    private Map<Integer, DatiGruppoCollezioni> mapGruppiCollezioni;
    /**
     * Model of the collection filter combo. The main constructor creates it before calling
     * initComponents, because initComponents installs it on jComboBoxCollection.
     */
    private CollectionFilterComboModel orarioCollezioniComboBoxModel;

    /**
     * Column widths of the train layout, keyed by column position. They are captured when leaving
     * train mode or when closing, and restored by configureRowSorter. The field stays null until a
     * layout has been captured or read back from the session.
     */
    private Map<Integer, Integer> larghezzaColTreni;
    /**
     * Column arrangement returned by columnModel.saveLayout for train mode. configureRowSorter
     * restores it only when both this map and larghezzaColTreni are non-null.
     */
    private Map<String, Integer> mappingTreni;
    /**
     * Column widths of the family layout, keyed by position, with the same lifecycle as
     * larghezzaColTreni.
     */
    private Map<Integer, Integer> larghezzaColFamiglie;
    /**
     * Column arrangement of the family layout. It is restored only together with
     * larghezzaColFamiglie.
     */
    private Map<String, Integer> mappingFamiglie;

    /** Riferimento al dialog di unione gruppi treno (null se non esiste). */
    private UnisciGruppiTrenoFrame unisciGruppiTreno = null;

    /** Riferimento al dialog per unione di treni (null se non esiste). */
    private TrainMergeDialog unisciTreni = null;

    /**
     * Parser for the date filter text in day/month/year form. It is lenient by default, so
     * out-of-range day or month values roll over into a later date instead of failing to parse.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

    /** Vero se il frame e' stato inizializzato. */
    private boolean inizializzato = false;

    /** True se il frame sta cambiando lo stato. */
    private boolean isChangingState = false;
    /**
     * Set while restoreSelection selects rows programmatically. While it is true,
     * refreshRowCountLabel and the debounced selection task return at once, so the label is
     * recomputed a single time when restoreSelection ends.
     */
    private boolean isRefreshingSelezione = false;

    /**
     * Scheduler for the delayed selection handling. It stays null unless the main constructor ran.
     */
    private ScheduledExecutorService selectionEventDelayExecutor = null;
    /**
     * Pending delayed selection task. Each selection event cancels it before scheduling a
     * replacement, so a burst of events is handled once, after the last one.
     */
    private ScheduledFuture<?> selectionEventDelaySchedule;

    /**
     * Train selection window opened with Ctrl+M. It is kept so that a later Ctrl+M reuses it, and
     * it receives list updates through updateTrainsList. The field is null before the first
     * Ctrl+M, and it is reset when the window is found disposed.
     */
    private TrainSelectionFrame multipleSelFrame = null;
    /**
     * Formats kilometre totals with digit grouping and exactly three decimals, using the default
     * locale's symbols. For example, 1234.5 shows as 1,234.500 in an English locale.
     */
    private final DecimalFormat kmNumberFormat = new DecimalFormat("#,###.000");

	/**
	 * Builds only the Swing component tree. trenoBase, testi, the data interface, the table model
	 * and the collection combo model stay unset, and no session state is restored.
	 */
	public TimetableFrame() {
		initComponents();
	}

    /**
     * Main constructor, whose step order matters. The collection combo model must exist before
     * initComponents installs it, and the data interface must exist before the code-type model and
     * the corridor, station and operator lists are read. reloadCorridoi and reloadStazioni run
     * while tableModel is still null, so they cannot push a filter yet, whereas reloadCollections
     * runs after the model exists because it writes into it. Saved filter ids are pushed last, and
     * inizializzato turns true only at the very end.
     */
    public TimetableFrame(TrenoBase trenoBase) {
        super();

        // While false, onTipoCodiceChanged ignores the item events produced when the code-type
        // combo gets its model and its restored selection below.
        inizializzato = false;
        this.trenoBase = trenoBase;
        testi = trenoBase.bundle;

        orarioCollezioniComboBoxModel = new CollectionFilterComboModel();

        initComponents();
        
		setTitle(testi.getString("Orario.titolo"));
		
		jButtonSalva.setText(testi.getString("Generic.salva"));
		jButtonNuovo.setText(testi.getString("Orario.nuovoTreno"));
		jButtonModifica.setText(testi.getString("Orario.modifica"));
		jButtonUnisci.setText(testi.getString("Orario.unisci"));
		jButtonCopiaDaCorridoio.setText(testi.getString("Orario.nuovoDaCorridoio"));
		jButtonDuplica.setText(testi.getString("Orario.duplica"));
		jButtonVersioni.setText(testi.getString("Orario.versioni"));
		jButtonCreatePublishedTimetable.setText(testi.getString("Orario.creaPubblicato"));
		jButtonDeletePublishedTimetable.setText(testi.getString("Orario.eliminaPubblicato"));
		jButtonCalculateRTCMicro.setText(testi.getString("Orario.calcolaRTCMicro"));
		jButtonElimina.setText(testi.getString("Orario.elimina"));
		jLabelTipoCodice.setText(testi.getString("Generic.tipoCodice"));
		jLabelFiltraPerCorridoio.setText(testi.getString("Orario.filtraPerCorridoio"));
		jLabelFiltraPerStazione.setText(testi.getString("Orario.filtraPerStazione"));
		jLabelFiltraPerCollection.setText(testi.getString("Orario.filtraPerCollection"));
		jLabelFiltraPerCategoria.setText(testi.getString("Orario.filtroCategoria"));
		jLabelFiltraPerGestore.setText(testi.getString("Orario.filtroTOC"));
		jRadioButtonListaTreni.setText(testi.getString("Orario.listaTreni"));
		jRadioButtonListaFamiglie.setText(testi.getString("Orario.listaFamiglie"));
        jButtonAttiva.setText(testi.getString("Orario.attiva"));

        jComboBoxModalitaOrdinamento.removeAllItems();
		jLabelModalitaOrdinamento.setText(testi.getString("Orario.modalitaOrdinamento"));
		jComboBoxModalitaOrdinamento.addItem(testi.getString("Orario.ordinamentoNumerico"));
		jComboBoxModalitaOrdinamento.addItem(testi.getString("Orario.ordinamentoAlfabetico"));

		jLabelData.setText(testi.getString("Orario.data"));
		placeHolderTextFieldData.setPlaceholder(testi.getString("Generic.ggmmaaaa"));

        jButtonNuovo.setVisible(TrenoMain.getLicense().hasEntitlement("Orario"));
        jButtonDuplica.setVisible(TrenoMain.getLicense().hasEntitlement("Orario"));

        // The RTC micro button needs all three conditions: an editable scenario, the "Micro"
        // entitlement and the "Orario" entitlement.
        jButtonCalculateRTCMicro.setVisible(
                trenoBase.scenario.editabile
                && TrenoMain.getLicense().hasEntitlement("Micro")
                && TrenoMain.getLicense().hasEntitlement("Orario"));

        jButtonPushList.setText(testi.getString("Orario.push"));
        jCheckBoxFiltraDataPerPartenza.setText(testi.getString("Orario.consideraPartenze"));

        // Editing buttons follow the scenario's editabile flag. configureRowSorter later sets the
        // visibility of jButtonAttiva and jButtonCopiaDaCorridoio again, according to the list
        // mode.
        jButtonNuovo.setVisible(trenoBase.scenario.editabile);
        jButtonUnisci.setVisible(trenoBase.scenario.editabile);
        jButtonDuplica.setVisible(trenoBase.scenario.editabile);
        jButtonCopiaDaCorridoio.setVisible(trenoBase.scenario.editabile);
        jButtonAttiva .setVisible(trenoBase.scenario.editabile);
        jButtonVersioni.setVisible(trenoBase.scenario.editabile);
        jButtonCreatePublishedTimetable.setVisible(trenoBase.scenario.editabile);
        jButtonDeletePublishedTimetable.setVisible(trenoBase.scenario.editabile);
        jButtonElimina.setVisible(trenoBase.scenario.editabile);

        // Per-scenario state map for this frame. close writes into the same map under the keys
        // read throughout this constructor.
        Map<String, Object> s = trenoBase.getScenarioData("Orario");
        WindowPlacement.restoreWindow(this, s);

        //
        //-----------------------------------------
        // inizializza interfaccia database
        //-----------------------------------------
        //
        interfacciaOrario = TimetableFactory.getInstance(trenoBase,this);
        // Brings the save button in line with the data interface as soon as that interface exists.
        // dataRefreshed and aggreggaBottoneSalva repeat the same call later.
        aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);
        //
        //-----------------------------------------
        // restora SELEZIONE
        //-----------------------------------------
        //

        // tipo codice
        tipoCodiceModel = new TipoCodiceComboBox(interfacciaOrario.getAnagrafica().getTipiCodice());
        jComboBoxTipiCodice.setModel(tipoCodiceModel);
        // A stored code-type id is parsed from its string form. An absent key leaves the code-type
        // model on its own default, while a non-numeric value throws NumberFormatException out of
        // the constructor.
        Integer codiceScenario = null;
        if (s.get("TipoCodice") != null) {
            codiceScenario = Integer.parseInt(s.get("TipoCodice").toString());
        }
        if (codiceScenario != null)
            tipoCodiceModel.selectById(codiceScenario);

        //
        //-----------------------------------------
        // ricarica selezione utente da memoria
        //-----------------------------------------
        //

        boolean modelliDaSalvareModificati = false;
        // The four filter ids are parsed in this order, and a missing key makes toString throw
        // into the empty catch. Ids parsed before the failure keep their values, so reloadCorridoi
        // can still preselect a restored corridor. However, modelliDaSalvareModificati stays
        // false, so none of the ids is pushed into the table model at the end. The category id
        // lives under the key "idClassificaSelezionata".
        try {
            idCorridoioSelezionato = Integer.parseInt(s.get("idCorridoioSelezionato").toString());
            idLocalitaSelezionata = Integer.parseInt(s.get("idLocalitaSelezionata").toString());
            idCategoriaSelezionata = Integer.parseInt(s.get("idClassificaSelezionata").toString());
            idGestoreSelezionato = Integer.parseInt(s.get("idGestoreSelezionato").toString());

            modelliDaSalvareModificati = true;
        } catch (Exception e) {
        }

        //
        //-----------------------------------------
        // prepara dati in ingresso per tabella
        //-----------------------------------------
        //
        
        reloadCorridoi();
        // Loaded before the table model is built because the model constructor below receives it.
        datiGestori = interfacciaOrario.getAnagrafica().getGestori();
        reloadStazioni();

        //
        //-----------------------------------------
        // inizializza tabella treni
        //-----------------------------------------
        //

        tableModel = new TimetableTableModel(trenoBase, testi,
                                            interfacciaOrario,
                                            tipoCodiceModel.getSelectedItem(),
                                            datiGestori, jTable);
        // One PermessiCellRenderer serves the Object, LabeledIconItem, Color and Boolean column
        // classes. setupColumnRenderers later overrides single columns on top of these class
        // defaults.
        PermessiCellRenderer r = new PermessiCellRenderer(null, tableModel);
        jTable.setDefaultRenderer(Object.class, r);
        jTable.setDefaultRenderer(LabeledIconItem.class, r);
        jTable.setDefaultRenderer(Color.class, r);
        jTable.setDefaultRenderer(Boolean.class, r);

        tableModel.addTableModelListener(new TableChangeRelay(this));

        // One shared single-thread scheduler runs the delayed selection handling below; its task
        // hands the work back to the Swing event thread, which reads table state.
        selectionEventDelayExecutor = Executors.newSingleThreadScheduledExecutor();

        // gestisce gli eventi di selezione con un ritardo di 50 ms
        jTable.getSelectionModel().addListSelectionListener((ListSelectionEvent evt) -> {

            // cancel(false) never interrupts a task that is already running, and cancelling a task
            // that already ran has no effect. For example, events at 0, 20 and 40 ms leave only
            // the task scheduled at 40 ms, which fires at about 90 ms.
            if (selectionEventDelaySchedule != null) {
                selectionEventDelaySchedule.cancel(false);
            }

            // After the delay, the task skips everything while a selection restore is in progress.
            // Otherwise, when the model currently allows selection events, switchListMode brings
            // the table in line with the radio buttons, and the status label is recomputed in
            // either case.
            selectionEventDelaySchedule = selectionEventDelayExecutor.schedule(() -> javax.swing.SwingUtilities.invokeLater(() -> {

                if (isRefreshingSelezione) {
                    return;
                }

                // When the radio choice matches the current mode, switchListMode only forwards
                // valueChanged(null) to the model and refreshes the label. When the choice
                // differs, it swaps the whole list mode and restores the selection.
                if (tableModel.getPossoGenerareEventiDiSelezioneTreni()) {
                    switchListMode();
                }

                refreshRowCountLabel();

            }), 50, TimeUnit.MILLISECONDS);

        });

        // The visibility-aware column model replaces the table's default one before the table
        // model is installed. All later layout saves and restores act on this instance.
        columnModel = new ColumnVisibilityModel(jTable);
        jTable.setColumnModel(columnModel);

        // Train mode is the default when the session holds no "ListaPerTreni" entry.
        tableModel.visualizzaTreni = true;

        //
        //-----------------------------------------
        // dimensionamento tabella da ultima sessione
        //-----------------------------------------
        //

        if (s.get("size") != null) {
            this.setSize((Dimension) s.get("size"));
        }
        // The layout maps are read only when a list-mode entry exists. The unchecked casts rely on
        // close having stored these keys with the map types it writes.
        if (s.get("ListaPerTreni") != null) {

            tableModel.visualizzaTreni = Boolean.parseBoolean(s.get("ListaPerTreni").toString());

            if (s.get("larghezzaColTreni") != null) {
                larghezzaColTreni = (Map<Integer, Integer>) s.get("larghezzaColTreni");
            }
            if (s.get("larghezzaColFamiglie") != null) {
                larghezzaColFamiglie = (Map<Integer, Integer>) s.get("larghezzaColFamiglie");
            }

            if (s.get("mappingTreni") != null) {
                mappingTreni = (Map<String, Integer>) s.get("mappingTreni");
            }

            if (s.get("mappingFamiglie") != null) {
                mappingFamiglie = (Map<String, Integer>) s.get("mappingFamiglie");
            }

            // setSelected on a radio button fires no action event, so switchListMode is not
            // triggered while the saved mode is applied here.
            jRadioButtonListaTreni.setSelected(tableModel.visualizzaTreni);
            jRadioButtonListaFamiglie.setSelected(!tableModel.visualizzaTreni);
        }

        try {
            // Falls back to index 1, the alphabetical entry, in three cases: when nothing was
            // saved, when the saved value is not an Integer (ClassCastException), or when it is
            // out of range for the two items. Choosing an index that differs from
            // modalitaOrdinamento fires onSortModeChanged at this point.
            jComboBoxModalitaOrdinamento.setSelectedIndex((Integer) s.getOrDefault("modalitaOrdinamento", 1));
        } catch (Exception e) {
            jComboBoxModalitaOrdinamento.setSelectedIndex(1);
        }

        // The table receives its model only now. The model is also registered as a direct
        // selection listener, so it sees selection changes at once, without the 50 ms delay
        // applied to the label.
        jTable.setModel(tableModel);
        jTable.getSelectionModel().addListSelectionListener(tableModel);// install listeners
        // Applies the per-column renderers that match the mode chosen from the session above.
        setupColumnRenderers();

        //
        //-----------------------------------------
        // inizializza comboboxes filtri
        //-----------------------------------------
        //

        reloadCollections();
        // Category and operator combos are built once the table model exists. A saved category id
        // that no longer exists is reset to 0 inside reloadCategorie and pushed to the model
        // straight away.
        reloadCategorie();
        reloadGestori();

        //
        //-----------------------------------------
        // carica treni in tabella
        //-----------------------------------------
        //

        refreshTableData();

        //
        //-----------------------------------------
        // ordinamento
        //-----------------------------------------
        //

        configureRowSorter();

        // collection
        Object idCollezioneFiltro = s.get("collectionGroupSelezionata");
        // Without a saved collection entry, the combo selects the entry named "<no filter>".
        // Otherwise it selects the display text that close saved, matched by name.
        if (idCollezioneFiltro == null) {
            orarioCollezioniComboBoxModel.selectByName("<no filter>");
        } else {
            orarioCollezioniComboBoxModel.selectByName(s.get("collectionGroupSelezionata").toString());
        }

        //
        //-----------------------------------------
        // listner per aggiornamenti piattaforma
        //-----------------------------------------
        //

        trenoBase.trenoMain.addTrenoEventListener(this);

        //
        //-----------------------------------------
        // cut/copy/paste listener
        //-----------------------------------------
        //

        new TableClipboardHandler(jTable);
        
        // applica selezioni
        if (modelliDaSalvareModificati) {
            // Runs only when all four ids were parsed. onCollectionSelected(null) then pushes the
            // collection set that results from the combo selection made above.
            tableModel.setSelectedCorridor(idCorridoioSelezionato);
            tableModel.setSelectedLocality(idLocalitaSelezionata);
            tableModel.setSelectedCategory(idCategoriaSelezionata);
            tableModel.setSelectedOperator(idGestoreSelezionato);
            onCollectionSelected(null);
        }

        // From here on, code-type changes reload the model and the filter combos.
        inizializzato = true;
    }

    /**
     * Rewrites the status label. With no selection it shows the visible row count and the
     * kilometres of all visible rows. With a selection it shows the selected count, the visible
     * count, the selected kilometres and the visible total. While isChangingState is set, both
     * totals stay 0.0 and no route is walked. For example, selecting 3 of 120 visible rows whose
     * routes measure 12.5, 30 and 7.5 km formats the arguments 3, 120, "50.000" and the total of
     * all 120 rows.
     */
    final void refreshRowCountLabel() {

        if (isRefreshingSelezione) {
            return;
        }

        int selected = jTable.getSelectedRowCount();

        List<Integer> rowsToCheck = new ArrayList<>();

        boolean calcolaChilometrii = !isChangingState;
        double kmSelected = 0.0;
        double kmTotal = 0.0;

        if (calcolaChilometrii) {

            // Uses the selected rows when there are any and all visible rows otherwise. The
            // indices are view indices, which computeTotalKm converts to model rows.
            if (selected >= 1) {
                for (int i : jTable.getSelectedRows()) {
                    rowsToCheck.add(i);
                }
            } else {
                for (int i = 0; i < jTable.getRowCount(); i++) {
                    rowsToCheck.add(i);
                }
            }

            kmSelected = computeTotalKm(rowsToCheck);
            // Null means every visible row, so the total follows the active filters rather than
            // the whole scenario.
            kmTotal = computeTotalKm(null);
        }

        if (selected == 0) {
            jLabelNTreni.setText(
                    MessageFormat.format(
                            jRadioButtonListaTreni.isSelected() ?
                                    testi.getString("Orario.nTreniVisualizzati") :
                                    testi.getString("Orario.nFamiglieVisualizzate"),
                            jTable.getRowCount(), kmNumberFormat.format(kmTotal)));
        } else {
            jLabelNTreni.setText(
                    MessageFormat.format(
                            jRadioButtonListaTreni.isSelected() ?
                                    testi.getString("Orario.nTreniSelezionati") :
                                    testi.getString("Orario.nFamiglieSelezionate"),
                            selected,
                            jTable.getRowCount(),
                            kmNumberFormat.format(kmSelected),
                            kmNumberFormat.format(kmTotal)
                    )
            );
        }

        smartPack();
    }

    /**
     * Sums arc lengths over the given view rows, where null means all visible rows, and divides
     * the long sum by 1000. In train mode, each stop whose datiPercorsoArco is set adds the
     * lunghezza of that arc. In family mode, each train of the family is walked from its second
     * stop on, adding the arc of the previous stop, so every stop but the last contributes. Rows
     * whose family id or train list is null add nothing. For example, arcs of 1500 and 2500 return
     * 4.0.
     */
    private double computeTotalKm(List<Integer> rowsToCheck) {

        long km = 0;

        if (rowsToCheck == null) {
            rowsToCheck = new ArrayList<>();
            for (int i = 0; i < jTable.getRowCount(); i++) {
                rowsToCheck.add(i);
            }
        }

        for (int row : rowsToCheck) {
            if (tableModel.visualizzaTreni) {

                // treni selezionati
                TrenoRiferimento trenoBase = tableModel.getTrainAt(jTable.convertRowIndexToModel(row));
                // Each view row is converted to its model row first, because sorting and filtering
                // reorder the view.
                List<DatiPercorsoLocalita> percorso = interfacciaOrario.getOrarioTreni().getPercorso(trenoBase);
                for (DatiPercorsoLocalita fermata : percorso) {
                    if (fermata.datiPercorsoArco != null) {
                        // Assumes that every arc id referenced by a route is present in the
                        // network's arc map.
                        DatiArco arco = interfacciaOrario.getRete().getArchi().get(fermata.datiPercorsoArco.idArco);
                        km += arco.lunghezza;
                    }
                }

            } else {

                // famiglie selezionate
                Integer idFamiglia = tableModel.getFamilyIdAt(jTable.convertRowIndexToModel(row));
                if (idFamiglia == null || interfacciaOrario.getFamiglie().getTreniFamiglia(idFamiglia) == null) continue;
                for (TrenoRiferimento treno : interfacciaOrario.getFamiglie().getTreniFamiglia(idFamiglia)) {
                    LinkedList<DatiPercorsoLocalita> percorso = interfacciaOrario.getOrarioTreni().getPercorso(treno);
                    for (int i = 1; i < percorso.size(); i++) {
                        if (percorso.get(i - 1).datiPercorsoArco != null) {
                            DatiArco arco = interfacciaOrario.getRete().getArchi().get(percorso.get(i - 1).datiPercorsoArco.idArco);
                            km += arco.lunghezza;
                        }
                    }
                }
            }
        }

        return km / 1000.0;
    }

    /**
     * Column 15 gets a DateCellRenderer in both modes. In train mode, column 13 also gets a plain
     * DefaultTableCellRenderer, which replaces the PermessiCellRenderer the class defaults would
     * give it. The method runs again after each mode switch, once the columns have been recreated
     * for the new structure.
     */
    private void setupColumnRenderers() {
        if (tableModel.visualizzaTreni) {
            jTable.getColumnModel().getColumn(15).setCellRenderer(new DateCellRenderer());
            jTable.getColumnModel().getColumn(13).setCellRenderer(new DefaultTableCellRenderer());
        } else {
            jTable.getColumnModel().getColumn(15).setCellRenderer(new DateCellRenderer());
        }
    }

    /**
     * Creates and lays out every component and wires each listener to its handler method. The
     * placeholder texts set here are replaced with bundle strings by the main constructor.
     */
    private void initComponents() {

        buttonGroup1 = new javax.swing.ButtonGroup();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTable = new EditableTable();
        jButtonNuovo = new javax.swing.JButton();
        jButtonModifica = new javax.swing.JButton();
        jButtonElimina = new javax.swing.JButton();
        jButtonDuplica = new javax.swing.JButton();
        jLabelTipoCodice = new javax.swing.JLabel();
        jComboBoxTipiCodice = new javax.swing.JComboBox<>();
        jButtonAttiva = new javax.swing.JButton();
        jButtonSalva = new javax.swing.JButton();
        jButtonUnisci = new javax.swing.JButton();
        jPanel4 = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        jComboBoxStazioni = new javax.swing.JComboBox<>();
        jLabelFiltraPerCorridoio = new javax.swing.JLabel();
        jLabelFiltraPerStazione = new javax.swing.JLabel();
        jComboCorridoi = new javax.swing.JComboBox<>();
        jPanel3 = new javax.swing.JPanel();
        jComboBoxCollection = new javax.swing.JComboBox<>();
        jLabelFiltraPerCollection = new javax.swing.JLabel();
        jComboBoxFiltraPerCategoria = new javax.swing.JComboBox<>();
        jLabelFiltraPerCategoria = new javax.swing.JLabel();
        jPanel6 = new javax.swing.JPanel();
        jComboBoxModalitaOrdinamento = new javax.swing.JComboBox<>();
        jLabelModalitaOrdinamento = new javax.swing.JLabel();
        jComboBoxFiltraPerGestore = new javax.swing.JComboBox<>();
        jLabelFiltraPerGestore = new javax.swing.JLabel();
        jPanel1 = new javax.swing.JPanel();
        jLabelData = new javax.swing.JLabel();
        placeHolderTextFieldData = new SearchField();
        placeHolderTextFieldCerca = new SearchField();
        jCheckBoxFiltraDataPerPartenza = new javax.swing.JCheckBox();
        jButtonVersioni = new javax.swing.JButton();
        jButtonCopiaDaCorridoio = new javax.swing.JButton();
        jButtonCreatePublishedTimetable = new javax.swing.JButton();
        jButtonDeletePublishedTimetable = new javax.swing.JButton();
        jPanel7 = new javax.swing.JPanel();
        jRadioButtonListaFamiglie = new javax.swing.JRadioButton();
        jRadioButtonListaTreni = new javax.swing.JRadioButton();
        jLabelNTreni = new javax.swing.JLabel();
        jButtonCalculateRTCMicro = new javax.swing.JButton();
        jButtonPushList = new javax.swing.JButton();

        // The close box does nothing by itself. windowClosing routes to close, which saves the
        // session state before disposing the frame.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        setMinimumSize(new java.awt.Dimension(950, 500));
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                onWindowClosing(evt);
            }
        });

        jScrollPane1.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        jTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_ALL_COLUMNS);
        jTable.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // A left-button double-click on a row opens the editor for the current selection through
        // onEditClicked.
        jTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                onTableMouseClicked(evt);
            }
        });
        // The Ctrl+M and Ctrl+P shortcuts are read on key release while the table has focus.
        jTable.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                onKeyShortcut(evt);
            }
        });
        jScrollPane1.setViewportView(jTable);

        jButtonNuovo.setText("new");
        jButtonNuovo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onNewClicked(evt);
            }
        });

        jButtonModifica.setText("edit");
        jButtonModifica.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onEditClicked(evt);
            }
        });

        jButtonElimina.setText("del");
        jButtonElimina.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onDeleteClicked(evt);
            }
        });

        // The duplicate button is wired to onOpenDetails, which opens the duplication dialogs.
        jButtonDuplica.setText("dupl");
        jButtonDuplica.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onOpenDetails(evt);
            }
        });

        jLabelTipoCodice.setText("tn");

        jComboBoxTipiCodice.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                onTipoCodiceChanged(evt);
            }
        });

        jButtonAttiva.setText("act/deact");
        jButtonAttiva.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onToggleActivation(evt);
            }
        });

        jButtonSalva.setText("jButton1");
        jButtonSalva.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onSaveClicked(evt);
            }
        });

        jButtonUnisci.setText("merge");
        jButtonUnisci.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onMergeClicked(evt);
            }
        });

        // A single row holding the four filter panels added below, side by side.
        jPanel4.setLayout(new java.awt.GridLayout(1, 5));

        jComboBoxStazioni.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                onStazioneSelected(evt);
            }
        });

        jLabelFiltraPerCorridoio.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelFiltraPerCorridoio.setText("jLabel1");

        jLabelFiltraPerStazione.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelFiltraPerStazione.setText("jLabel1");

        jComboCorridoi.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                onCorridoioSelected(evt);
            }
        });

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
                jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel2Layout.createSequentialGroup()
                                .addGap(15, 15, 15)
                                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(jLabelFiltraPerCorridoio)
                                        .addComponent(jLabelFiltraPerStazione))
                                .addGap(10, 10, 10)
                                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(jComboBoxStazioni, 0, 204, Short.MAX_VALUE)
                                        .addComponent(jComboCorridoi, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))));
        jPanel2Layout.setVerticalGroup(
                jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(jComboCorridoi, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabelFiltraPerCorridoio))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(jComboBoxStazioni, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabelFiltraPerStazione))
                                .addGap(0, 0, Short.MAX_VALUE)));

        jPanel4.add(jPanel2);

        // Installs the model that the main constructor created before calling this method.
        jComboBoxCollection.setModel(orarioCollezioniComboBoxModel);
        jComboBoxCollection.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                onCollectionSelected(evt);
            }
        });

        jLabelFiltraPerCollection.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelFiltraPerCollection.setText("jLabel2");

        jComboBoxFiltraPerCategoria.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                onCategoriaSelected(evt);
            }
        });

        jLabelFiltraPerCategoria.setText("jLabel1");

        javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
                jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                                .addGap(15, 15, 15)
                                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(jLabelFiltraPerCollection, javax.swing.GroupLayout.Alignment.TRAILING)
                                        .addComponent(jLabelFiltraPerCategoria, javax.swing.GroupLayout.Alignment.TRAILING))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                        .addComponent(jComboBoxFiltraPerCategoria, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(jComboBoxCollection, 0, 204, Short.MAX_VALUE))));
        jPanel3Layout.setVerticalGroup(
                jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel3Layout.createSequentialGroup()
                                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(jComboBoxCollection, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabelFiltraPerCollection))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(jComboBoxFiltraPerCategoria, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabelFiltraPerCategoria))
                                .addGap(0, 0, Short.MAX_VALUE)));

        jPanel4.add(jPanel3);

        jComboBoxModalitaOrdinamento.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                onSortModeChanged(evt);
            }
        });

        jLabelModalitaOrdinamento.setText("jLabel1");

        jComboBoxFiltraPerGestore.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                onGestoreSelected(evt);
            }
        });

        jLabelFiltraPerGestore.setText("jLabel1");

        javax.swing.GroupLayout jPanel6Layout = new javax.swing.GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        jPanel6Layout.setHorizontalGroup(
                jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel6Layout.createSequentialGroup()
                                .addGap(15, 15, 15)
                                .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(jLabelFiltraPerGestore, javax.swing.GroupLayout.Alignment.TRAILING)
                                        .addComponent(jLabelModalitaOrdinamento, javax.swing.GroupLayout.Alignment.TRAILING))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                        .addComponent(jComboBoxModalitaOrdinamento, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(jComboBoxFiltraPerGestore, 0, 204, Short.MAX_VALUE))));
        jPanel6Layout.setVerticalGroup(
                jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel6Layout.createSequentialGroup()
                                .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(jComboBoxFiltraPerGestore, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabelFiltraPerGestore))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(jComboBoxModalitaOrdinamento, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabelModalitaOrdinamento))
                                .addContainerGap(19, Short.MAX_VALUE)));

        jPanel4.add(jPanel6);

        jLabelData.setText("jLabel1");

        // The date filter is reapplied when the field loses focus, when Enter is pressed in it,
        // and when the departures-only checkbox changes.
        placeHolderTextFieldData.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                onDateFocusLost(evt);
            }
        });
        placeHolderTextFieldData.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onDateApply(evt);
            }
        });

        // The search runs again on every key release, so the match follows the text as it is
        // typed.
        placeHolderTextFieldCerca.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                onSearchKey(evt);
            }
        });

        jCheckBoxFiltraDataPerPartenza.setText("dep only");
        jCheckBoxFiltraDataPerPartenza.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onDateChanged(evt);
            }
        });

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGap(15, 15, 15)
                                .addComponent(jLabelData)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(placeHolderTextFieldCerca, javax.swing.GroupLayout.DEFAULT_SIZE, 125, Short.MAX_VALUE)
                                        .addComponent(placeHolderTextFieldData, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jCheckBoxFiltraDataPerPartenza)
                                .addContainerGap()));
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(placeHolderTextFieldData, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabelData)
                                        .addComponent(jCheckBoxFiltraDataPerPartenza))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(placeHolderTextFieldCerca, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(18, Short.MAX_VALUE)));

        jPanel4.add(jPanel1);

        // The versions button opens the version history of the selected train or family.
        jButtonVersioni.setText("vers");
        jButtonVersioni.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onOpenSchedule(evt);
            }
        });

        jButtonCopiaDaCorridoio.setText("copy");
        jButtonCopiaDaCorridoio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onAddFromCorridoio(evt);
            }
        });

        // The create-published button opens the published-times dialog through onOpenGroupDialog.
        jButtonCreatePublishedTimetable.setText("create pub");
        jButtonCreatePublishedTimetable.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onOpenGroupDialog(evt);
            }
        });

        jButtonDeletePublishedTimetable.setText("del pub");
        jButtonDeletePublishedTimetable.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onDeletePublished(evt);
            }
        });

        jPanel7.setPreferredSize(new java.awt.Dimension(100, 46));

        // Both radio buttons share buttonGroup1, so exactly one list mode is selected at a time;
        // train mode is selected at start.
        buttonGroup1.add(jRadioButtonListaFamiglie);
        jRadioButtonListaFamiglie.setText("jRadioButton1");
        jRadioButtonListaFamiglie.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        jRadioButtonListaFamiglie.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onSwitchToFamilies(evt);
            }
        });

        buttonGroup1.add(jRadioButtonListaTreni);
        jRadioButtonListaTreni.setSelected(true);
        jRadioButtonListaTreni.setText("jRadioButton2");
        jRadioButtonListaTreni.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        jRadioButtonListaTreni.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onSwitchToTrains(evt);
            }
        });

        javax.swing.GroupLayout jPanel7Layout = new javax.swing.GroupLayout(jPanel7);
        jPanel7.setLayout(jPanel7Layout);
        jPanel7Layout.setHorizontalGroup(
                jPanel7Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel7Layout.createSequentialGroup()
                                .addContainerGap(61, Short.MAX_VALUE)
                                .addGroup(jPanel7Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(jRadioButtonListaFamiglie, javax.swing.GroupLayout.Alignment.TRAILING)
                                        .addComponent(jRadioButtonListaTreni, javax.swing.GroupLayout.Alignment.TRAILING))
                                .addContainerGap()));
        jPanel7Layout.setVerticalGroup(
                jPanel7Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel7Layout.createSequentialGroup()
                                .addGap(4, 4, 4)
                                .addComponent(jRadioButtonListaFamiglie)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jRadioButtonListaTreni)
                                .addContainerGap(15, Short.MAX_VALUE)));

        jLabelNTreni.setText("N trains displayed");

        jButtonCalculateRTCMicro.setText("rtcMicro");
        jButtonCalculateRTCMicro.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onCalculateRtcMicro(evt);
            }
        });

        // The push button sends the selected train numbers or family names to trenoBase through
        // onCopyNumbers.
        jButtonPushList.setText("push");
        jButtonPushList.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onCopyNumbers(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                .addComponent(jButtonSalva)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                                                .addComponent(jLabelNTreni)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jButtonPushList)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                                                .addComponent(jLabelTipoCodice)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jComboBoxTipiCodice, javax.swing.GroupLayout.PREFERRED_SIZE, 150, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jButtonNuovo)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jButtonModifica)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jButtonUnisci)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jButtonDuplica)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jButtonCopiaDaCorridoio)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jButtonVersioni)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jButtonCreatePublishedTimetable)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jButtonDeletePublishedTimetable)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jButtonAttiva)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jButtonCalculateRTCMicro)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jButtonElimina))
                                        .addComponent(jScrollPane1)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(jPanel4, javax.swing.GroupLayout.DEFAULT_SIZE, 1055, Short.MAX_VALUE)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(jPanel7, javax.swing.GroupLayout.PREFERRED_SIZE, 160, javax.swing.GroupLayout.PREFERRED_SIZE)))
                                .addContainerGap()));
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 327, Short.MAX_VALUE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                        .addComponent(jPanel4, javax.swing.GroupLayout.PREFERRED_SIZE, 65, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jPanel7, javax.swing.GroupLayout.PREFERRED_SIZE, 65, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(jButtonElimina)
                                        .addComponent(jButtonAttiva)
                                        .addComponent(jButtonDuplica)
                                        .addComponent(jButtonModifica)
                                        .addComponent(jButtonNuovo)
                                        .addComponent(jComboBoxTipiCodice, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabelTipoCodice)
                                        .addComponent(jButtonSalva)
                                        .addComponent(jButtonUnisci)
                                        .addComponent(jButtonVersioni)
                                        .addComponent(jButtonCopiaDaCorridoio)
                                        .addComponent(jButtonCreatePublishedTimetable)
                                        .addComponent(jButtonDeletePublishedTimetable)
                                        .addComponent(jLabelNTreni)
                                        .addComponent(jButtonCalculateRTCMicro)
                                        .addComponent(jButtonPushList))
                                .addContainerGap()));

        pack();
    }

    /**
     * In train mode, creates a train through the data layer and opens a TrainTimetableEditor for
     * it, registered in trenoBase so that later edits reuse that window; a creation error is shown
     * as a message. In family mode, opens an EditorOrarioFamiglia with no family id and with the
     * first selected family, if any, as its second argument. That editor is registered under the
     * id it reports. Both paths need at least one category with a description for the current code
     * type.
     */
    void onNewClicked(java.awt.event.ActionEvent evt) {
        if (!jButtonNuovo.isVisible()) {
            return;
        }
        if (trenoBase.scenario.editabile == false) {
            Dialogs.showMessageWithType(this, testi.getString("Orario.editingBloccato"), "", Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }
        if (! hasCategoryDescriptions()) {
            Dialogs.showMessageWithType(this, testi.getString("Orario.categorieERotabiliNecessariPerEdit"), testi.getString("Orario.errore"), Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }
        if (tableModel.visualizzaTreni) {
            try {
                TrenoRiferimento treno = interfacciaOrario.getOrarioTreni().creaTreno();
                TrainTimetableEditor pannello = new TrainTimetableEditor(treno, trenoBase, tipoCodiceModel.getSelectedItem());
                pannello.setVisible(true);
                trenoBase.putTrainPanel(treno, pannello);
            } catch (ErroreOperazione ex1) {
                Dialogs.showMessageWithType(this, ex1.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
            }
        } else {
            // nuova famiglia, con riferimento alla famiglia selezionata se presente
            Integer idFamiglia = null;
            // getSelectedRow returns the lowest selected view row, which is converted through the
            // row sorter before the model lookup.
            if (jTable.getSelectedRow() >= 0) {
                int r = jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow());
                idFamiglia = tableModel.getFamilyIdAt(r);
            }

            EditorOrarioFamiglia joff = new EditorOrarioFamiglia(null,idFamiglia, trenoBase, tipoCodiceModel.getSelectedItem());
            joff.setVisible(true);
            trenoBase.putSecondaryPanel(joff.getIdFamiglia(), joff);

        }
    }

    /**
     * Returns true as soon as one category has a non-null, non-empty description for the selected
     * code type. An empty category list gives false, which blocks creating and editing.
     */
    private boolean hasCategoryDescriptions() {
        boolean hasDescr = false;
        for (IDatiCategoriaTreno det : interfacciaOrario.getAnagrafica().getCategorieTreno().getCategorie()) {
            if (det.getDescrizione(tipoCodiceModel.getSelectedItem()) == null || det.getDescrizione(tipoCodiceModel.getSelectedItem()).isEmpty()) {
                continue;
            }
            hasDescr = true;
            break;
        }
        return hasDescr;
    }

    /**
     * With several rows selected, opens one EditorOrarioMultiplo over the selected trains and
     * their families. With one row, opens the editor for that single train or family. An editor
     * already registered in trenoBase is reused: it is shown, brought to the front and
     * de-iconified instead of being created a second time. Rows whose family id is null are
     * skipped in family mode.
     */
    void onEditClicked(java.awt.event.ActionEvent evt) {
        if (jTable.getSelectedRow() < 0) {
            return;
        }
        if (!hasCategoryDescriptions()) {
            Dialogs.showMessageWithType(this, testi.getString("Orario.categorieERotabiliNecessariPerEdit"), testi.getString("Orario.errore"), Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }

        if (jTable.getSelectedRowCount() > 1) {
            HashSet<TrenoRiferimento> trains = new HashSet<>();
            HashSet<Integer> families = new HashSet<>();

            if (tableModel.visualizzaTreni) {
                int[] sel = jTable.getSelectedRows();
                for (int i = 0; i < sel.length; i++) {
                    int r = jTable.getRowSorter().convertRowIndexToModel(sel[i]);

                    TrenoRiferimento treno = tableModel.getTrainAt(r);
                    trains.add(treno);

                    // Single trains have no family, so only group trains add a family id to the
                    // set.
                    if (!treno.isTrenoSingolo()) {
                        families.add(treno.getIDFamiglia());
                    }
                }
            } else {
                int[] sel = jTable.getSelectedRows();
                for (int i = 0; i < sel.length; i++) {
                    int r = jTable.getRowSorter().convertRowIndexToModel(sel[i]);

                    Integer idFamiglia = tableModel.getFamilyIdAt(r);
                    if (idFamiglia == null) {
                        continue;
                    }

                    // Scans all trains once for each selected family, comparing the Integer ids by
                    // value through intValue, since Integer objects are not compared with == here.
                    for (TrenoRiferimento trazzo : interfacciaOrario.getOrarioTreni().getTreni()) {
                        if (trazzo.getIDFamiglia() != null && idFamiglia.intValue() == trazzo.getIDFamiglia().intValue()) {
                            trains.add(trazzo);
                        }
                    }

                    families.add(idFamiglia);
                }
            }

            EditorOrarioMultiplo editor = new EditorOrarioMultiplo(trains, families,
                    tableModel.visualizzaTreni, trenoBase, tipoCodiceModel.getSelectedItem());
            editor.setVisible(true);
        } else {
            // se la lista e' per treni
            if (tableModel.visualizzaTreni) {

                // prende la riga selezionata
                int r = jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow());

                // trova il treno provando a risalire ad una famiglia se selezionata
                TrenoRiferimento treno = tableModel.getTrainAt(r);

                // se singolo vai direttamente all'orario
                if (treno.isTrenoSingolo()) {

                    TrainTimetableEditor pannello = trenoBase.getTrainPanel(treno);
                    if (pannello == null) {
                        pannello = new TrainTimetableEditor(treno, trenoBase, tipoCodiceModel.getSelectedItem());
                        pannello.setVisible(true);
                        trenoBase.putTrainPanel(treno, pannello);
                    } else {
                        pannello.setVisible(true);
                        pannello.toFront();
                        pannello.setState(java.awt.Frame.NORMAL);
                    }

                    // altrimenti apri editor famiglie se non ancora aperto
                } else {

                    EditorOrarioFamiglia geoff = trenoBase.getSecondaryPanel(treno.getIDFamiglia());
                    if (geoff == null) {
                        EditorOrarioFamiglia geoff2 = new EditorOrarioFamiglia(treno.getIDFamiglia(), null, trenoBase, tipoCodiceModel.getSelectedItem());
                        // A new family editor starts on the train that was clicked.
                        geoff2.selezionaTreno(treno);//set default train
                        geoff2.setVisible(true);
                        trenoBase.putSecondaryPanel(treno.getIDFamiglia(), geoff2);
                    } else {
                        geoff.selezionaTreno(treno);//set train
                        geoff.setVisible(true);
                        geoff.toFront();
                        geoff.setState(java.awt.Frame.NORMAL);
                    }
                }

            } else {

                // per le famiglie apri l'editor se non ancora aperto
                int r = jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow());

                // trova il treno provando a risalire ad una famiglia se selezionata
                Integer idFamiglia = tableModel.getFamilyIdAt(r);
                if (idFamiglia == null) {
                    return;
                }

                EditorOrarioFamiglia geoff = trenoBase.getSecondaryPanel(idFamiglia);
                if (geoff == null) {
                    EditorOrarioFamiglia geoff2 = new EditorOrarioFamiglia(idFamiglia, null, trenoBase, tipoCodiceModel.getSelectedItem());
                    geoff2.setVisible(true);
                    trenoBase.putSecondaryPanel(idFamiglia, geoff2);
                } else {
                    // When opened from family mode, an already open family editor is reset to its
                    // default train.
                    geoff.selezionaTreno(null);//set default train
                    geoff.setVisible(true);
                    geoff.toFront();
                    geoff.setState(java.awt.Frame.NORMAL);
                }

            }
        }
    }

    /**
     * Deletes only single trains in train mode and only whole families in family mode, after
     * asking for confirmation. Group trains are never deleted from train mode. When they are the
     * only selection the action is refused, and when they are mixed with single trains the
     * confirmation reports both counts but only the singles are removed. In family mode, declining
     * the confirmation clears the id set, so nothing is deleted.
     */
    void onDeleteClicked(java.awt.event.ActionEvent evt) {
        if (jTable.getSelectedRow() < 0) {
            return;
        }
        if (!interfacciaOrario.isEditabile()) {
            Dialogs.showMessageWithType(this, testi.getString("Orario.editingBloccato"), "", Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }

        Set<TrenoRiferimento> treni = new HashSet<>();
        Set<TrenoRiferimento> treniGruppi = new HashSet<>();
        Set<Integer> familyIDs = new HashSet<>();

        if (tableModel.visualizzaTreni) {
            int[] sel = jTable.getSelectedRows();
            for (int i = 0; i < sel.length; i++) {
                // prende la riga selezionata
                int r = jTable.getRowSorter().convertRowIndexToModel(sel[i]);

                // trova il treno provando a risalire ad una famiglia se selezionata
                TrenoRiferimento treno = tableModel.getTrainAt(r);
                if (treno.isTrenoSingolo()) {
                    treni.add(treno);
                } else {
                    treniGruppi.add(treno);
                }
            }
            // For example, 2 single trains and 3 group trains selected format the message with 3
            // and 2, and a yes deletes the 2 singles.
            if (treniGruppi.size() > 0) {
                if (treni.isEmpty()) {
                    Dialogs.showMessageWithType(this, testi.getString("Orario.selezionatiSoloTreniGruppi"), testi.getString("Orario.errore"), Dialogs.ERROR_MESSAGE_TYPE);
                    return;
                }

                if (Dialogs.askYesNo(this, MessageFormat.format(testi.getString("Orario.selezionatiTreniGruppi"),
                        treniGruppi.size(), treni.size()), "", Dialogs.YES_NO_OPTION_TYPE) != Dialogs.YES_RESULT) {
                    return;
                }
            }

            // A selection of single trains only asks with their count. The mixed case was already
            // confirmed above.
            if (treni.size() > 0 && treniGruppi.isEmpty()) {
                if (Dialogs.askYesNo(this, MessageFormat.format(testi.getString("Orario.confermaEliminazioneTreno"), treni.size()), "", Dialogs.YES_NO_OPTION_TYPE) != Dialogs.YES_RESULT) {
                    return;
                }
            }
        } else {
            // prende la riga selezionata
            int[] sel = jTable.getSelectedRows();
            for (int i = 0; i < sel.length; i++) {
                int r = jTable.getRowSorter().convertRowIndexToModel(sel[i]);

                // trova il treno provando a risalire ad una famiglia se selezionata
                Integer idFamiglia = tableModel.getFamilyIdAt(r);
                if (idFamiglia == null) {
                    continue;
                }

                familyIDs.add(idFamiglia);
            }

            if (familyIDs.size() > 0)
                if (Dialogs.askYesNo(this, MessageFormat.format(testi.getString("Orario.confermaEliminazioneFamiglia"), familyIDs.size()), "", Dialogs.YES_NO_OPTION_TYPE) != Dialogs.YES_RESULT) {
                    familyIDs.clear();
                }
        }

        // elimina treni e famiglie trovate se presenti
        if (treni.size() > 0 || familyIDs.size() > 0) {
            try {

                interfacciaOrario.getGestoreModifiche().iniziaModifica();
                interfacciaOrario.getOrarioTreni().eliminaTreni(treni);
                interfacciaOrario.getFamiglie().eliminaFamiglie(familyIDs);
                interfacciaOrario.getGestoreModifiche().terminaModifica();

            } catch (ErroreFamigliaNonValida ex) {
                Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
            }
        }                                         
    }

    /**
     * Opens the duplication dialog that fits the selection. Several single trains go to
     * DuplicaTreniDialog. Several rows containing any group train are refused in train mode, while
     * in family mode every resolved family id is passed on. A single row opens DuplicaTreniDialog2
     * for the train itself if it is single, or for its whole family otherwise.
     */
    private void onOpenDetails(ActionEvent evt) {
        if (!jButtonNuovo.isVisible()) {
            return;
        }
        if (jTable.getSelectedRow() < 0) {
            return;
        }
        if (!interfacciaOrario.isEditabile()) {
            Dialogs.showMessageWithType(this, testi.getString("Orario.editingBloccato"), "", Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }

        if (jTable.getSelectedRowCount() > 1) {
            int[] sel = jTable.getSelectedRows();

            // raccoglie le righe del modello selezionate
            Set<Integer> modalitaFamiglie = new HashSet<>();
            for (int i = 0; i < sel.length; i++) {
                int r = jTable.getRowSorter().convertRowIndexToModel(sel[i]);
                if (r >= 0) {
                    modalitaFamiglie.add(r);
                }
            }

            if (tableModel.visualizzaTreni) {
                Set<TrenoRiferimento> tempTreni = new HashSet<>();
                for (int row : modalitaFamiglie) {
                    // trova il treno provando a risalire ad una famiglia se selezionata
                    TrenoRiferimento treno = tableModel.getTrainAt(row);
                    if (!treno.isTrenoSingolo()) {
                        // Once a group train is seen the set becomes null, and later rows are no
                        // longer added, so the whole selection is refused.
                        tempTreni = null;// se c'e' un treno che fa parte di un gruppo allore esci
                    }
                    if (tempTreni != null) {
                        tempTreni.add(treno);
                    }
                }

                if (tempTreni != null) {
                    DuplicaTreniDialog dialog;
                    dialog = new DuplicaTreniDialog(tempTreni, trenoBase);
                    dialog.setVisible(true);
                } else {
                    // se c'e' un gruppo treni selezionato allora esci
                    Dialogs.showMessageWithType(this, testi.getString("Orario.selezionatiTreniParteDiFamiglia"), "", Dialogs.ERROR_MESSAGE_TYPE);
                }
            } else {
                // se la tabella e' focalizzata sui gruppi di treni
                Set<Integer> tempFam = new HashSet<>();
                for (int i : modalitaFamiglie) {
                    // trova il treno provando a risalire ad una famiglia se selezionata
                    Integer idFamiglia = tableModel.getFamilyIdAt(i);
                    if (idFamiglia != null) {
                        tempFam.add(idFamiglia);
                    }
                }
                DuplicaTreniDialog dialog;
                // Every resolved family id is passed, which can be none when no row maps to a
                // family.
                dialog = new DuplicaTreniDialog(trenoBase, tempFam);
                dialog.setVisible(true);
            }
        } else {
            int r = jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow());
            if (r < 0) {
                return;
            }

            // se la riga e' un treno singolo allora clona quest'ultimo
            DuplicaTreniDialog2 dialog = null;

            // controlla selezione in base alla modalita' di visualizzazione
            if (tableModel.visualizzaTreni) {
                TrenoRiferimento treno = tableModel.getTrainAt(r);
                if (treno.isTrenoSingolo()) {
                    dialog = new DuplicaTreniDialog2(treno, trenoBase);
                } else {
                    // A group train row duplicates its whole family rather than that one train.
                    dialog = new DuplicaTreniDialog2(treno.getIDFamiglia(), trenoBase);
                }
            } else {
                // se la riga e' una famiglia allora duplica la famiglia
                Integer idFamiglia = tableModel.getFamilyIdAt(r);
                if (idFamiglia != null) {
                    dialog = new DuplicaTreniDialog2(idFamiglia, trenoBase);
                }
            }

            if (dialog != null) {
                dialog.setVisible(true);
            }

        }                                         
    }

    /**
     * Reloads only what depends on the code type. getNomeCorridoio takes no code type, so the
     * corridor combo is left as it is.
     */
    private void onTipoCodiceChanged(java.awt.event.ItemEvent evt) {
        if (!inizializzato) return;
        if (interfacciaOrario != null) {
            tableModel.setTipoCodice(tipoCodiceModel.getSelectedItem());
            jTable.repaint();
            reloadStazioni();
            reloadCategorie();
            reloadGestori();
        }
    }

    private void onWindowClosing(java.awt.event.WindowEvent evt) {
        close();
    }

    /**
     * Maps the selected combo text back to a corridor id by comparing names, and pushes that id to
     * the model. The first corridor whose name matches wins. The placeholder first entry matches
     * no corridor, so it leaves 0, which means no filter. Events fired while reloadCorridoi
     * rebuilds the combo are ignored because the combo is disabled during the rebuild.
     */
    private void onCorridoioSelected(java.awt.event.ItemEvent evt) {
        if (jComboCorridoi.isEnabled() == false) {
            return;
        }
        idCorridoioSelezionato = 0;
        for (int id : mapCorridoi.keySet()) {
            String nome = mapCorridoi.get(id).getNomeCorridoio();
            if (nome == null) {
                continue;
            }
            if (nome.equals(jComboCorridoi.getSelectedItem().toString())) {
                idCorridoioSelezionato = id;
                break;
            }
        }

        tableModel.setSelectedCorridor(idCorridoioSelezionato);
    }

    /**
     * In train mode the selected trains are toggled together: they are activated when none of them
     * is active, and all deactivated as soon as one is active. For example, with three trains
     * selected of which one is active, valore ends false and all three are deactivated. In family
     * mode, changes happen only when every selected family reports isDisattivata; then both
     * deactivation bounds of each family are set to 0. The rows are reloaded afterwards in both
     * modes.
     */
    private void onToggleActivation(java.awt.event.ActionEvent evt) {
        int[] sel = jTable.getSelectedRows();

        boolean valore = true;
        if (tableModel.visualizzaTreni) {
            // attiva se nessuno dei treni selezionati e' attivo, altrimenti disattiva
            for (int i = 0; i < sel.length; i++) {
                int r = jTable.getRowSorter().convertRowIndexToModel(sel[i]);
                // The bound is the total number of trains, not the number of filtered rows.
                if (r >= 0 && r < interfacciaOrario.getOrarioTreni().getTreni().size()) {
                    TrenoRiferimento treno = tableModel.getTrainAt(r);
                    valore &= !interfacciaOrario.getOrarioTreni().isAttivo(treno);
                }
            }

            try {
                // attiva o disattiva i treni selezionati a seconda della selezione valore
                interfacciaOrario.getGestoreModifiche().iniziaModifica();

                for (int i = 0; i < sel.length; i++) {
                    int r = jTable.getRowSorter().convertRowIndexToModel(sel[i]);
                    if (r >= 0 && r < interfacciaOrario.getOrarioTreni().getTreni().size()) {
                        TrenoRiferimento treno = tableModel.getTrainAt(r);
                        interfacciaOrario.getOrarioTreni().setAttivo(treno, valore);
                    }
                }

                interfacciaOrario.getGestoreModifiche().terminaModifica();
            } catch (ErroreParametro | ErroreFamigliaNonValida ex) {
                Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
            }
        } else {
            for (int i = 0; i < sel.length; i++) {
                int r = jTable.getRowSorter().convertRowIndexToModel(sel[i]);
                Integer idFamiglia = tableModel.getFamilyIdAt(r);
                if (idFamiglia != null) {
                    valore &= interfacciaOrario.getFamiglie().isDisattivata(idFamiglia);
                }
            }
            // A single family that is not deactivated leaves every selected family unchanged.
            if (valore) {
                try {
                    interfacciaOrario.getGestoreModifiche().iniziaModifica();
                    for (int i = 0; i < sel.length; i++) {
                        int r = jTable.getRowSorter().convertRowIndexToModel(sel[i]);
                        Integer idFamiglia = tableModel.getFamilyIdAt(r);
                        if (idFamiglia != null) {
                            interfacciaOrario.getFamiglie().setDisattivazioneInizio(idFamiglia, 0);
                            interfacciaOrario.getFamiglie().setDisattivazioneFine(idFamiglia, 0);
                        }
                    }
                    interfacciaOrario.getGestoreModifiche().terminaModifica();
                } catch (ErroreFamigliaNonValida ex) {
                    Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
                }
            }
        }

        refreshTableData();                                       
    }

    /**
     * Maps the chosen text back to a locality id by comparing each locality's description for the
     * current code type. Localities without a description for that code type are skipped, and the
     * first match wins. The placeholder entry leaves 0, meaning no station filter.
     */
    void onStazioneSelected(java.awt.event.ItemEvent evt) {
        if (jComboBoxStazioni.isEnabled() == false) {
            return;
        }
        idLocalitaSelezionata = 0;
        for (DatiLocalita localita : interfacciaOrario.getRete().getLocalita().values()) {
            String des = localita.getDescrizione(tipoCodiceModel.getSelectedItem());
            if (des == null) {
                continue;
            }
            if (des.equals(jComboBoxStazioni.getSelectedItem().toString())) {
                idLocalitaSelezionata = localita.idLocalita;
                break;
            }
        }

        tableModel.setSelectedLocality(idLocalitaSelezionata);
    }

    /**
     * When the combo model returns null, every collection flagged attivo is used. Otherwise the
     * ids it returns are passed to the model unchanged, even when the set is empty.
     */
    private void onCollectionSelected(java.awt.event.ItemEvent evt) {
        if (jComboBoxCollection.isEnabled() == false) {
            return;
        }
        Set<Integer> idCollectionSet = orarioCollezioniComboBoxModel.selectedCollectionIds();
        if (idCollectionSet == null) {
            idCollectionSet = new HashSet<>();
            // seleziona solo le collezioni attive
            for (DatiCollezione collezione : mapCollezioni.values()) {
                if (collezione.attivo) {
                    idCollectionSet.add(collezione.idCollezione);
                }
            }
        }

        tableModel.setSelectedCollections(idCollectionSet);
    }

    private void onSaveClicked(java.awt.event.ActionEvent evt) {
        save();
    }

    /**
     * Only an actual change of index rebuilds the sorter. configureRowSorter installs a new
     * TableRowSorter, so any column sort keys the user had set are dropped.
     */
    private void onSortModeChanged(java.awt.event.ItemEvent evt) {
        int selectedIndex = jComboBoxModalitaOrdinamento.getSelectedIndex();
        if (selectedIndex != modalitaOrdinamento) {
            modalitaOrdinamento = selectedIndex;
            // disabilita eventi selezione per evitare deselezzioni
            tableModel.setPossoGenerareEventiDiSelezioneTreni(false);
            configureRowSorter();
            tableModel.setPossoGenerareEventiDiSelezioneTreni(true);
        }
    }

    /**
     * Button 1 is the primary mouse button, and any click count above one counts as a
     * double-click.
     */
    private void onTableMouseClicked(java.awt.event.MouseEvent evt) {
        if (evt.getClickCount() > 1 && evt.getButton() == 1) {
            onEditClicked(null);
        }
    }

    /**
     * Apre il dialog per unione di due famiglie.
     *
     * @param inte0 ID della prima famiglia di tipo numero intero.
     * @param inte1 ID della seconda famiglia di tipo numero intero.
     */
    private void mergeFamilies(Integer inte0, Integer inte1) {
        // Two families can be merged only when they are consecutive, meaning the first stop of one
        // equals the last stop of the other, and when their four margins are equal. For example,
        // routes A to C and C to E qualify because the second starts where the first ends. Both
        // routes must have at least one stop for getFirst and getLast to work.
        LinkedList<DatiFamigliaPercorsoLocalita> f0 = interfacciaOrario.getFamiglie().getPercorso(inte0);
        LinkedList<DatiFamigliaPercorsoLocalita> f1 = interfacciaOrario.getFamiglie().getPercorso(inte1);

        if (f0.getFirst().idLocalita != f1.getLast().idLocalita
                && f1.getFirst().idLocalita != f0.getLast().idLocalita) {
            Dialogs.showMessageWithType(this, testi.getString("Orario.famiglieNonConsecutive"), testi.getString("Orario.erroreTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
        } else {

            // le famiglie devono avere gli stessi margini
            if (interfacciaOrario.getFamiglie().getMargineFine(inte0) == interfacciaOrario.getFamiglie().getMargineFine(inte1)
                    && interfacciaOrario.getFamiglie().getMargineInizio(inte0) == interfacciaOrario.getFamiglie().getMargineInizio(inte1)
                    && interfacciaOrario.getFamiglie().getMargineMinimo(inte0) == interfacciaOrario.getFamiglie().getMargineMinimo(inte1)
                    && interfacciaOrario.getFamiglie().getMargineMassimo(inte0) == interfacciaOrario.getFamiglie().getMargineMassimo(inte1)) {

                // The dialog is kept in unisciGruppiTreno so that the next merge, or close,
                // disposes it.
                unisciGruppiTreno = new UnisciGruppiTrenoFrame(trenoBase, this, inte0, inte1);
                unisciGruppiTreno.setVisible(true);
            } else {
                Dialogs.showMessageWithType(this, testi.getString("Orario.famiglieConMarginiMisti"), testi.getString("Orario.erroreTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
            }

        }
    }

    /**
     * Apre il dialog per unione di due treni.
     *
     * @param inte0 Primo treno singolo.
     * @param inte1 Secondo treno singolo.
     */
    private void mergeTrains(TrenoRiferimento inte0, TrenoRiferimento inte1) {
        // Applies the same end-to-start rule as mergeFamilies, without the margin check, and keeps
        // the dialog in unisciTreni.
        LinkedList<DatiPercorsoLocalita> f0 = interfacciaOrario.getOrarioTreni().getPercorso(inte0);
        LinkedList<DatiPercorsoLocalita> f1 = interfacciaOrario.getOrarioTreni().getPercorso(inte1);

        if (f0.getFirst().idLocalita != f1.getLast().idLocalita
                && f1.getFirst().idLocalita != f0.getLast().idLocalita) {
            Dialogs.showMessageWithType(this, testi.getString("Orario.treniNonConsecutivi"), testi.getString("Orario.erroreTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
        } else {

            unisciTreni = new TrainMergeDialog(trenoBase, this, inte0, inte1);
            unisciTreni.setVisible(true);
        }
    }

    /**
     * Disposes any merge dialog still open, then requires exactly two selected rows. In family
     * mode, the two family ids are merged. In train mode, two single trains are merged as trains,
     * two group trains are merged through their families, and a single train mixed with a group
     * train is refused.
     */
    private void onMergeClicked(java.awt.event.ActionEvent evt) {
        if (unisciGruppiTreno != null && unisciGruppiTreno.isVisible()) {
            unisciGruppiTreno.dispose();
        }
        if (unisciTreni != null && unisciTreni.isVisible()) {
            unisciTreni.dispose();
        }

        if (jTable.getSelectedRowCount() != 2) {
            Dialogs.showMessageWithType(this, testi.getString("Orario.numeroRigheSelezionateDiversoDaDue"), testi.getString("Orario.erroreTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }

        int[] sel = jTable.getSelectedRows();

        if (jRadioButtonListaFamiglie.isSelected()) {
            Integer inte0 = tableModel.getFamilyIdAt(jTable.getRowSorter().convertRowIndexToModel(sel[0]));
            Integer inte1 = tableModel.getFamilyIdAt(jTable.getRowSorter().convertRowIndexToModel(sel[1]));
            if (inte0 == null || inte1 == null) {
                return;
            }

            mergeFamilies(inte0, inte1);
        } else {
            TrenoRiferimento inte0 = tableModel.getTrainAt(jTable.getRowSorter().convertRowIndexToModel(sel[0]));
            TrenoRiferimento inte1 = tableModel.getTrainAt(jTable.getRowSorter().convertRowIndexToModel(sel[1]));
            if (inte0.isTrenoSingolo() && inte1.isTrenoSingolo()) {
                mergeTrains(inte0, inte1);
            } else if (inte0.isTrenoSingolo() || inte1.isTrenoSingolo()) {
                Dialogs.showMessageWithType(this, testi.getString("Orario.erroreTreniFamiglia"), testi.getString("Orario.erroreTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
                return;
            } else {
                mergeFamilies(inte0.getIDFamiglia(), inte1.getIDFamiglia());
            }
        }                                         
    }

    /**
     * Runs on each key release. Non-blank text selects and scrolls to the row whose model index
     * findRowIndex returns. When nothing matches, the handler returns before Enter is checked, so
     * Enter does nothing. With blank text, Enter opens the editor for whatever is already
     * selected.
     */
    private void onSearchKey(java.awt.event.KeyEvent evt) {
        int row = 0;
        if (!placeHolderTextFieldCerca.getText().trim().isEmpty()) {
            String t = placeHolderTextFieldCerca.getText().trim();
            row = tableModel.findRowIndex(t);

            if (row == -1) {
                return;
            }
            row = jTable.convertRowIndexToView(row);
            jTable.getSelectionModel().setSelectionInterval(row, row);
            jTable.scrollRectToVisible(new Rectangle(jTable.getCellRect(row, 0, true)));
        }
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            onEditClicked(null);
        }                             
    }

    /**
     * Maps the chosen text back to a category id through each category's description for the
     * current code type. The first match wins, and the placeholder entry leaves 0, meaning no
     * category filter.
     */
    private void onCategoriaSelected(java.awt.event.ItemEvent evt) {
        if (jComboBoxFiltraPerCategoria.isEnabled() == false) {
            return;
        }
        idCategoriaSelezionata = 0;
        for (IDatiCategoriaTreno pair : interfacciaOrario.getAnagrafica().getCategorieTreno().getCategorie()) {
            String des = pair.getDescrizione(tipoCodiceModel.getSelectedItem());
            if (des == null) {
                continue;
            }
            if (des.equals(jComboBoxFiltraPerCategoria.getSelectedItem().toString())) {
                idCategoriaSelezionata = pair.getID();
                break;
            }
        }

        tableModel.setSelectedCategory(idCategoriaSelezionata);                                                     
    }

    final void onDateChanged(java.awt.event.ActionEvent e) {
        applyDateFilter();
    }

    /**
     * Turns the date text into a day index counted from the scenario's dataInizio and passes it to
     * the model together with the departures-only flag. For example, a date four days after the
     * start gives 4. Indices below 0 or above durata become -1, and text that does not parse, such
     * as an empty field, clears the day filter with null and false.
     */
    private void applyDateFilter() {
        String data = placeHolderTextFieldData.getText();
        try {
            Date d = sdf.parse(data);
            int dayIndex = DateUtils2.daysBetween(trenoBase.scenario.dataInizio, d);
            // controlla che la data selezionata sia compresa nell'intervallo in vigore
            if (dayIndex >= 0 && dayIndex <= trenoBase.scenario.durata) {
                tableModel.setSelectedDay(dayIndex, jCheckBoxFiltraDataPerPartenza.isSelected());
            } else {
                tableModel.setSelectedDay(-1, jCheckBoxFiltraDataPerPartenza.isSelected());
            }
        } catch (Exception ex) {
            tableModel.setSelectedDay(null, false);
        }
    }

    /**
     * Opens the version history of the selected single train, of the family of the selected group
     * train, or of the selected family. A family row whose id is null opens nothing.
     */
    final void onOpenSchedule(ActionEvent evt) {
        if (jTable.getSelectedRow() < 0) {
            return;
        }

        // controlla selezione in base alla modalita' di visualizzazione
        if (tableModel.visualizzaTreni) {
            int r = jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow());
            // trova il treno o il gruppo treno della riga selezionata
            TrenoRiferimento treno = tableModel.getTrainAt(r);
            if (treno.isTrenoSingolo()) {
                new VersionHistoryDialog(this, trenoBase, treno, null).setVisible(true);
            } else {
                new VersionHistoryDialog(this, trenoBase, null, treno.getIDFamiglia()).setVisible(true);
            }
        } else {
            // se la riga e' una famiglia recupera le versioni anche per questa
            int r = jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow());
            Integer idFamiglia = tableModel.getFamilyIdAt(r);
            if (idFamiglia != null) {
                new VersionHistoryDialog(this, trenoBase, null, idFamiglia).setVisible(true);
            }
        }
    }

    /**
     * Reacts only to SELECTED events on an enabled combo, so the DESELECTED half of each change
     * and the events from reloadGestori are ignored. Index 0 is the placeholder and clears the
     * filter. Any other text is mapped back to an id under the current code-type id, and an
     * unknown description leaves the previous filter in place.
     */
    private void onGestoreSelected(java.awt.event.ItemEvent evt) {
        if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED
                && jComboBoxFiltraPerGestore.isEnabled()) {
            if (jComboBoxFiltraPerGestore.getSelectedIndex() == 0) {
                idGestoreSelezionato = 0;
                tableModel.setSelectedOperator(idGestoreSelezionato);
            } else {
                Integer id = datiGestori.getIdByDescrizione(tipoCodiceModel.getSelectedId(), jComboBoxFiltraPerGestore.getSelectedItem().toString());
                if (id != null) {
                    idGestoreSelezionato = id;
                    tableModel.setSelectedOperator(idGestoreSelezionato);
                }
            }

        }
    }

    /**
     * Creates a new family whose route follows the arcs of a chosen corridor, and names it after
     * the corridor with a numeric suffix. The route and the name are set inside one modification
     * bracket. The chosen corridor must have at least one arc, since the final stop is derived
     * from the last arc.
     */
    final void onAddFromCorridoio(ActionEvent evt) {
        // costruisce lista nomi corridoi
        LinkedList<String> names = new LinkedList<>();
        for (IDatiCorridoio corridoio : mapCorridoi.values()) {
            names.add(corridoio.getNomeCorridoio());
        }
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        
        // seleziona il corridoio desiderato
        Object option = Dialogs.askOption(this, testi.getString("Orario.selezionaCorridoio"), "", Dialogs.QUESTION_MESSAGE_TYPE, null, names.toArray(), names.getFirst());
        if (option != null) {

            int idCorridoio = 0;
            for (IDatiCorridoio corridoio : mapCorridoi.values()) {
                // There is no break, so when two corridors share a name the last match wins.
                if (corridoio.getNomeCorridoio().equals(option.toString())) {
                    idCorridoio = corridoio.getID();
                }
            }

            // controlla se una famiglia con lo stesso identificativo e' gia' presente
            List<DatiCorridoioArco> percorsoArchi = mapCorridoi.get(idCorridoio).getDatiCorridoioArchi();
            int contatore = 1;
            // Picks the first unused suffix. If families named X_1 and X_2 already exist for
            // corridor X, the new family gets X_3.
            String firstGuess = option.toString() + "_" + contatore;
            while (interfacciaOrario.getFamiglie().cercaPerDescrizione(firstGuess) != null) {
                contatore++;
                firstGuess = option.toString() + "_" + contatore;
            }

            // costruisce un percorso fittizio
            try {
                interfacciaOrario.getGestoreModifiche().iniziaModifica();

                Integer idFamiglia = interfacciaOrario.getFamiglie().getDefaultFamilyId();
                LinkedList<DatiFamigliaPercorsoLocalita> fermate = new LinkedList<>();
                for (DatiCorridoioArco corridoioArco : percorsoArchi) {
                    DatiFamigliaPercorsoLocalita fermata = new DatiFamigliaPercorsoLocalita();
                    // Each arc contributes a transit stop at its origin, timed at 60 times the
                    // stop's position. For example, arcs A-B, B-C and C-D give A at 0, B at 60 and
                    // C at 120, and the closing stop below adds D at 180.
                    fermata.idLocalita = interfacciaOrario.getRete().getArchi().get(corridoioArco.idArco).idLocalitaProvenienza;
                    fermata.oraArrivo = 60 * fermate.size();
                    fermata.oraPartenza = 60 * fermate.size();
                    fermata.tipoPassaggio = TipoPassaggio.TRANSITO;

                    fermata.datiFamigliaPercorsoArco = new DatiFamigliaPercorsoArco();
                    fermata.datiFamigliaPercorsoArco.idArco = corridoioArco.idArco;
                    fermata.datiFamigliaPercorsoArco.idArcoInverso = corridoioArco.idArcoInverso;

                    fermate.add(fermata);
                }
                DatiFamigliaPercorsoLocalita fermata = new DatiFamigliaPercorsoLocalita();
                // The closing stop is the destination of the last arc, and it is marked as the
                // arrival.
                fermata.idLocalita = interfacciaOrario.getRete().getArchi().get(fermate.getLast().datiFamigliaPercorsoArco.idArco).idLocalitaDestinazione;
                fermata.oraArrivo = 60 * fermate.size();
                fermata.oraPartenza = 60 * fermate.size();
                fermata.tipoPassaggio = TipoPassaggio.ARRIVO;
                fermate.add(fermata);
                interfacciaOrario.getFamiglie().setPercorso(idFamiglia, fermate);

                // rinomina la famiglia dandogli lo stesso identificativo del corridoio
                    interfacciaOrario.getFamiglie().setFamilyName(idFamiglia, firstGuess);

                interfacciaOrario.getGestoreModifiche().terminaModifica();

            } catch (ErroreFamigliaNonValida | ErroreParametro | ErroreTrenoNonValido ex) {
            }
        }
    }

    /**
     * Returns the selected trains, only in train mode; in family mode it returns an empty set.
     * With singleOnly set, group trains are left out.
     */
    private Set<TrenoRiferimento> getSelectedTrains(boolean singleOnly) {
        Set<TrenoRiferimento> treni = new HashSet<>();
        if (tableModel.visualizzaTreni) {
            int[] sel = jTable.getSelectedRows();
            for (int i = 0; i < sel.length; i++) {
                // prende la riga selezionata
                int r = jTable.getRowSorter().convertRowIndexToModel(sel[i]);

                // trova il treno provando a risalire ad una famiglia se selezionata
                TrenoRiferimento treno = tableModel.getTrainAt(r);
                if (treno.isTrenoSingolo() || !singleOnly) {
                    treni.add(treno);
                }
            }
        }
        return treni;
    }

    /**
     * Returns the family ids of the selected rows, only in family mode; in train mode it returns
     * an empty set. It tolerates a table without a row sorter by using the view index directly,
     * and rows with no family id are skipped.
     */
    private Set<Integer> getSelectedFamilies() {
        Set<Integer> families = new HashSet<>();
        if (!tableModel.visualizzaTreni) {
            int[] sel = jTable.getSelectedRows();
            RowSorter<?> rs = jTable.getRowSorter();
            for (int i = 0; i < sel.length; i++) {
                // prende la riga selezionata
                int r;
                if (rs == null) {
                    r = sel[i];
                } else {
                    r = rs.convertRowIndexToModel(sel[i]);
                }

                // trova il treno provando a risalire ad una famiglia se selezionata
                Integer idFamiglia = tableModel.getFamilyIdAt(r);
                if (idFamiglia != null) {
                    families.add(idFamiglia);
                }
            }
        }
        return families;
    }

    /**
     * Requires an editable data interface and at least one single train in train mode, or at least
     * one family in family mode, before it opens the published-times dialog.
     */
    final void onOpenGroupDialog(ActionEvent evt) {
        if (interfacciaOrario.isEditabile() == false) {
            Dialogs.showMessageWithType(this, testi.getString("Orario.editingBloccato"), "", Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }

        Set<TrenoRiferimento> treni = getSelectedTrains(true);
        Set<Integer> families = getSelectedFamilies();

        if (tableModel.visualizzaTreni) {
            if (treni.isEmpty()) {
                Dialogs.showMessageWithType(this, testi.getString("Orario.nessunTrenoSingoloSelezionato"), testi.getString("Orario.errore"), Dialogs.ERROR_MESSAGE_TYPE);
                return;
            }
        } else {
            if (families.isEmpty()) {
                Dialogs.showMessageWithType(this, testi.getString("Orario.nessunaFamigliaSelezionata"), testi.getString("Orario.errore"), Dialogs.ERROR_MESSAGE_TYPE);
                return;
            }
        }

        // Because of the mode checks in the two selection helpers, only one of the two sets can be
        // non-empty.
        new PublishedTimesDialog(interfacciaOrario, trenoBase, treni, families).setVisible(true);
    }

    /**
     * Asks for confirmation first and only then checks the selection. On success it shows a
     * confirmation message. A failed deletion shows the exception from deleteTrains or
     * deleteFamilies and then a second, generic error message.
     */
    final void onDeletePublished(ActionEvent evt) {
        if (interfacciaOrario.isEditabile() == false) {
            Dialogs.showMessageWithType(this, testi.getString("Orario.editingBloccato"), "", Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }

        if (Dialogs.askYesNo(this, testi.getString(
                tableModel.visualizzaTreni
                        ? "Orario.confermaEliminazionePubblicatiTreniSingoli"
                        : "Orario.confermaEliminazionePubblicatiGruppiTreni"),
                "", Dialogs.YES_NO_OPTION_TYPE) != Dialogs.YES_RESULT) {
            return;
        }

        if (tableModel.visualizzaTreni) {
            Set<TrenoRiferimento> treni = getSelectedTrains(true);
            if (treni.isEmpty()) {
                Dialogs.showMessageWithType(this, testi.getString("Orario.nessunTrenoSingoloSelezionato"), testi.getString("Orario.errore"), Dialogs.ERROR_MESSAGE_TYPE);
                return;
            }
            if (!deleteTrains(treni)) {
                Dialogs.showMessageWithType(this, testi.getString("Orario.erroreEliminazionePubbliacatoTreni"), "", Dialogs.ERROR_MESSAGE_TYPE);
                return;
            }
        } else {
            Set<Integer> families = getSelectedFamilies();
            if (families.isEmpty()) {
                Dialogs.showMessageWithType(this, testi.getString("Orario.nessunaFamigliaSelezionata"), testi.getString("Orario.errore"), Dialogs.ERROR_MESSAGE_TYPE);
                return;
            }
            if (!deleteFamilies(families)) {
                Dialogs.showMessageWithType(this, testi.getString("Orario.erroreEliminazionePubbliacatoFamiglie"), "", Dialogs.ERROR_MESSAGE_TYPE);
                return;
            }
        }

        // messaggio di conferma
        Dialogs.showMessageWithType(this, testi.getString("Orario.orariPubblicatiEliminati"), "", 11);
    }

    final void onDateApply(ActionEvent evt) {
        applyDateFilter();
    }

    /**
     * Ctrl+M shows, refocuses or recreates the train selection window and sets its mode from the
     * list radio button. Ctrl+P opens an editor for each selected row, asking first when more than
     * ten rows are selected. Already registered editors are reused and brought to the front. In
     * train mode, a family editor is pointed at the specific train after it is shown.
     */
    private void onKeyShortcut(KeyEvent evt) {
        if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_M
                && (evt.getModifiers() & java.awt.event.KeyEvent.CTRL_MASK) != 0) {
            // se esiste ma non e' visibile allora prova rendere visivile
            if (multipleSelFrame != null) {
                if (multipleSelFrame.isVisible()) {
                    multipleSelFrame.requestFocus();
                    multipleSelFrame.setSingleTrainsMode(jRadioButtonListaTreni.isSelected());
                } else if (multipleSelFrame.isDisplayable()) {
                    multipleSelFrame.setVisible(true);
                    multipleSelFrame.setSingleTrainsMode(jRadioButtonListaTreni.isSelected());
                } else {
                    multipleSelFrame = null;
                }
            }
            // se non esiste ancora allora inizializza e mostra finestra
            if (multipleSelFrame == null) {
                multipleSelFrame = new TrainSelectionFrame(interfacciaOrario, trenoBase, testi, this, jRadioButtonListaTreni.isSelected());
                multipleSelFrame.setVisible(true);
            }
        }

        if (evt.getKeyCode() == KeyEvent.VK_P
                && (evt.getModifiers() & java.awt.event.KeyEvent.CTRL_MASK) != 0) {

            // The question appears for 11 or more selected rows but not for 10.
            if (jTable.getSelectedRows().length > 10) {
                if (11 != Dialogs.askYesNo(this,
                        MessageFormat.format(testi.getString("Orario.confermaAperturaMultiplaMessaggio"), jTable.getSelectedRows().length),
                        testi.getString("Orario.confermaAperturaMultiplaTitolo"), Dialogs.YES_NO_OPTION_TYPE)) {
                    return;// esci
                }
            }

            // se la lista e' per treni
            if (tableModel.visualizzaTreni) {

                for (int j : jTable.getSelectedRows()) {
                    // recupera la riga corrispondente nel modello
                    j = jTable.convertRowIndexToModel(j);

                    // recupera treno o famiglia
                    TrenoRiferimento treno = tableModel.getTrainAt(j);

                    // se singolo vai direttamente all'orario
                    if (treno.isTrenoSingolo()) {
                        TrainTimetableEditor pannello = trenoBase.getTrainPanel(treno);
                        if (pannello == null) {
                            pannello = new TrainTimetableEditor(treno, trenoBase, tipoCodiceModel.getSelectedItem());
                            pannello.setVisible(true);
                            trenoBase.putTrainPanel(treno, pannello);
                        } else {
                            pannello.setVisible(true);
                            pannello.toFront();
                            pannello.setState(java.awt.Frame.NORMAL);
                        }
                    } else {
                        // apri editor di famiglie
                        EditorOrarioFamiglia geoff = trenoBase.getSecondaryPanel(treno.getIDFamiglia());
                        if (geoff == null) {
                            geoff = new EditorOrarioFamiglia(treno.getIDFamiglia(), null, trenoBase, tipoCodiceModel.getSelectedItem());
                            geoff.setVisible(true);
                            trenoBase.putSecondaryPanel(treno.getIDFamiglia(), geoff);
                        } else {
                            geoff.setVisible(true);
                            geoff.toFront();
                            geoff.setState(java.awt.Frame.NORMAL);
                        }
                        // imposta il treno singolo dopo che e' stato inizializzato
                        geoff.selezionaTreno(treno);
                    }
                }

            } else {

                for (int j : jTable.getSelectedRows()) {
                    // recupera la riga corrispondente nel modello
                    j = jTable.convertRowIndexToModel(j);

                    // prende id famiglia
                    Integer idFamiglia = tableModel.getFamilyIdAt(j);
                    if (idFamiglia == null) {
                        continue;
                    }

                    // apri editor famiglie se non gia aperto
                    EditorOrarioFamiglia geoff = trenoBase.getSecondaryPanel(idFamiglia);
                    if (geoff == null) {
                        geoff = new EditorOrarioFamiglia(idFamiglia, null, trenoBase, tipoCodiceModel.getSelectedItem());
                        geoff.setVisible(true);
                        trenoBase.putSecondaryPanel(idFamiglia, geoff);
                    } else {
                        geoff.setVisible(true);
                        geoff.toFront();
                        geoff.setState(java.awt.Frame.NORMAL);
                    }
                }

            }

        }
    }

    /**
     * Forwards the list to the Ctrl+M window if one has been created; otherwise the call has no
     * effect.
     */
    @Override
    public void updateTrainsList(String numeridpWithSeparatore) {
        if (multipleSelFrame != null) {
            multipleSelFrame.updateTrainsList(numeridpWithSeparatore);
        }
    }

    private void onDateFocusLost(FocusEvent evt) {
        applyDateFilter();
    }

    /**
     * Collects single trains and families from the selection and checks each for RTC
     * calculability. If any are uncalculable, it shows one message naming them and stops: trains
     * are listed by number and families by name, in one combined message when both kinds occur. It
     * also stops when nothing was collected. Otherwise it opens a MultipleMicroRTCalculatorFrame.
     * In train mode, group trains contribute their family id, deduplicated.
     */
    final void onCalculateRtcMicro(ActionEvent evt) {
        if (interfacciaOrario.isEditabile() == false) {
            Dialogs.showMessageWithType(this, testi.getString("Orario.editingBloccato"), "", Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }

        if (tableModel.visualizzaTreni) {

            Set<TrenoRiferimento> treniMult = new LinkedHashSet<>();
            Set<Integer> famiglieMult = new LinkedHashSet<>();

            List<String> dpUncalculableTrains = new ArrayList<>();
            List<String> trainGroupUncalculableTrains = new ArrayList<>();

            for (int select : jTable.getSelectedRows()) {

                // recupera treno
                int row = jTable.getRowSorter().convertRowIndexToModel(select);
                TrenoRiferimento treno = tableModel.getTrainAt(row);
                // Rows that resolve to no train are skipped.
                if (treno == null)
                    continue;

                // se treno singolo
                if (treno.isTrenoSingolo()) {
                    // controlla validita dei requisiti per il calcolo MRTC
                    if (getRtcStateForTrain(treno) == RTCState.UNCALCULABLE) {
                        dpUncalculableTrains.add(interfacciaOrario.getOrarioTreni().getNumeroTreno(treno));
                    }
                    treniMult.add(treno);
                } else {
                    // se treno di famiglia
                    int idFamiglia = treno.getIDFamiglia();
                    if (getRtcStateForFamily(idFamiglia) == RTCState.UNCALCULABLE) {
                        trainGroupUncalculableTrains.add(interfacciaOrario.getFamiglie().getNomeFamiglia(idFamiglia));
                    }
                    famiglieMult.add(idFamiglia);
                }
            }

            if (!dpUncalculableTrains.isEmpty() && !trainGroupUncalculableTrains.isEmpty()) {
                // costruisce stringa numeri treno
                String trainsMsg = "";
                for (String nTreno : dpUncalculableTrains) {
                    if (!trainsMsg.isEmpty()) {
                        trainsMsg += ", ";
                    }
                    trainsMsg += nTreno;
                }

                String trainGroupsMsg = "";
                for (String nTreno : trainGroupUncalculableTrains) {
                    if (!trainGroupsMsg.isEmpty()) {
                        trainGroupsMsg += ", ";
                    }
                    trainGroupsMsg += nTreno;
                }

                Dialogs.showMessageWithType(this,
                        MessageFormat.format(testi.getString("Orario.calcoloTreniGruppiRTCMicroNonPossibile"), trainsMsg, trainGroupsMsg),
                        testi.getString("Orario.erroreTitolo"),
                        Dialogs.ERROR_MESSAGE_TYPE);
                return;
            } else if (!dpUncalculableTrains.isEmpty()) {
                // costruisce stringa numeri treno
                String dpMsg = "";
                for (String nTreno : dpUncalculableTrains) {
                    if (!dpMsg.isEmpty()) {
                        dpMsg += ", ";
                    }
                    dpMsg += nTreno;
                }

                Dialogs.showMessageWithType(this,
                        MessageFormat.format(testi.getString("Orario.calcoloTreniRTCMicroNonPossibile"), dpMsg),
                        testi.getString("Orario.erroreTitolo"),
                        Dialogs.ERROR_MESSAGE_TYPE);
                return;
            } else if (!trainGroupUncalculableTrains.isEmpty()) {
                String dpMsg = "";
                for (String nTreno : trainGroupUncalculableTrains) {
                    if (!dpMsg.isEmpty()) {
                        dpMsg += ", ";
                    }
                    dpMsg += nTreno;
                }

                Dialogs.showMessageWithType(this,
                        MessageFormat.format(testi.getString("Orario.calcoloGruppiRTCMicroNonPossibile"), dpMsg),
                        testi.getString("Orario.erroreTitolo"),
                        Dialogs.ERROR_MESSAGE_TYPE);
                return;
            } else if (famiglieMult.isEmpty() && treniMult.isEmpty()) {
                Dialogs.showMessageWithType(this, testi.getString("Orario.almenoUnTrenoPerCalcoloRTCMicro"), testi.getString("Orario.erroreTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
                return;
            }

            // The LinkedHashSets keep selection order, so the calculator receives trains and
            // families in the order their rows were selected.
            ArrayList<TrenoRiferimento> trains = new ArrayList<>(treniMult);
            ArrayList<Integer> families = new ArrayList<>(famiglieMult);
            new MultipleMicroRTCalculatorFrame(trenoBase, trains, families, tipoCodiceModel.getSelectedItem()).setVisible(true);

        } else {

            // controlla se esistono treni non calcolabili
            List<Integer> famiglieMult = new ArrayList<>();
            List<String> trainGroupUncalculableTrains = new ArrayList<>();
            for (int select : jTable.getSelectedRows()) {

                // recupera id famiglia
                int row = jTable.getRowSorter().convertRowIndexToModel(select);
                Integer idFamiglia = tableModel.getFamilyIdAt(row);
                if (idFamiglia == null)
                    continue;
                // controlla validita di calcolo dei treni di un gruppo
                if (getRtcStateForFamily(idFamiglia) == RTCState.UNCALCULABLE) {
                    trainGroupUncalculableTrains.add(interfacciaOrario.getFamiglie().getNomeFamiglia(idFamiglia));
                }
                famiglieMult.add(idFamiglia);
            }

            if (!trainGroupUncalculableTrains.isEmpty()) {
                String notCalculable = "";
                for (String nTreno : trainGroupUncalculableTrains) {
                    if (!notCalculable.isEmpty()) {
                        notCalculable += ", ";
                    }
                    notCalculable += nTreno;
                }

                Dialogs.showMessageWithType(this,
                        MessageFormat.format(testi.getString("Orario.calcoloGruppiRTCMicroNonPossibile"), notCalculable),
                        testi.getString("Orario.erroreTitolo"),
                        Dialogs.ERROR_MESSAGE_TYPE);
                return;
            } else if (famiglieMult.isEmpty()) {
                Dialogs.showMessageWithType(this, testi.getString("Orario.almenoUnTrenoPerCalcoloRTCMicro"), testi.getString("Orario.erroreTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
                return;
            }

            // Family mode passes an empty train list, so the calculator works on families only.
            new MultipleMicroRTCalculatorFrame(trenoBase, Collections.EMPTY_LIST, famiglieMult, tipoCodiceModel.getSelectedItem()).setVisible(true);

        }
    }

    /**
     * Gathers the uuid of each stop locality on the family route into a set, and asks
     * TrilogyManager for the state using the family's RTC calculation folder and time. Every
     * stop's locality must be present in the network's locality map.
     */
    private RTCState getRtcStateForFamily(int idFamiglia) {

        Set uuidLocalitaList = new HashSet();
        Map<Integer, DatiLocalita> mapDatiLocalita = interfacciaOrario.getRete().getLocalita();
        for (DatiFamigliaPercorsoLocalita dfpl : interfacciaOrario.getFamiglie().getPercorso(idFamiglia)) {
            uuidLocalitaList.add(mapDatiLocalita.get(dfpl.idLocalita).uuid);
        }

        RTCState state = TrilogyManager.getRTCState(uuidLocalitaList,
                interfacciaOrario.getFamiglie().getFamilyRtcCalculationFolder(idFamiglia),
                interfacciaOrario.getFamiglie().getFamilyRtcCalculationTime(idFamiglia));
        return state;
    }

    /**
     * Same check as getRtcStateForFamily, using the single train's route, calculation folder and
     * calculation time.
     */
    private RTCState getRtcStateForTrain(TrenoRiferimento jpt) {

        Set uuidLocalitaList = new HashSet();
        Map<Integer, DatiLocalita> mapDatiLocalita = interfacciaOrario.getRete().getLocalita();
        for (DatiPercorsoLocalita dfpl : interfacciaOrario.getOrarioTreni().getPercorso(jpt)) {
            uuidLocalitaList.add(mapDatiLocalita.get(dfpl.idLocalita).uuid);
        }

        RTCState state = TrilogyManager.getRTCState(uuidLocalitaList,
                interfacciaOrario.getOrarioTreni().getCartellaCalcoloRTC(jpt),
                interfacciaOrario.getOrarioTreni().getTempoCalcoloRTC(jpt));
        return state;
    }

    /**
     * Joins the train numbers, or the family names, of the selected rows in view order with ", ",
     * and hands the string to trenoBase. Trains go through refreshTrainsList and families through
     * refreshTrainGroups.
     */
    final void onCopyNumbers(java.awt.event.ActionEvent evt) {
        String val = "";

        if (tableModel.visualizzaTreni) {
            for (int ind : jTable.getSelectedRows()) {
                if (!val.isEmpty()) {
                    val += ", ";
                }

                val += interfacciaOrario.getOrarioTreni().getNumeroTreno(tableModel.getTrainAt(jTable.convertRowIndexToModel(ind)));
            }

            trenoBase.refreshTrainsList(val);
        } else {

            for (int ind : jTable.getSelectedRows()) {
                if (!val.isEmpty()) {
                    val += ", ";
                }

                Integer famId = tableModel.getFamilyIdAt(jTable.convertRowIndexToModel(ind));
                if (famId != null) {
                    val += interfacciaOrario.getFamiglie().getNomeFamiglia(famId);
                }
            }

            trenoBase.refreshTrainGroups(val);
        }
    }

    final void onSwitchToTrains(ActionEvent evt) {
        switchListMode();
    }

    /**
     * Both radio buttons route to the same resync, which reads the radio state itself rather than
     * the event.
     */
    final void onSwitchToFamilies(ActionEvent evt) {
        switchListMode();
    }

    /**
     * Mantiene inalterata la selezione attuale in modo da mantenere il compotamento
     * previsto nel cambio di modalità della tabella.
     */
    private void switchListMode() {

        // abilita flag temporaneo per evitare calcoli della lunghezza percorsi
        isChangingState = true;

        // raccoglie i treni selezionati e quelli delle famiglie selezionate
        Set<TrenoRiferimento> treni = getSelectedTrains(false);// treniselezionati
        // In train mode, the families set is empty and treni holds the selected trains, including
        // group trains. In family mode, treni starts empty and is filled with the trains of the
        // selected families.
        Set<Integer> families = getSelectedFamilies();// famiglie selezionate
        // Families without a train list are skipped, as in computeTotalKm and dataRefreshed.
        for (int f : families) {
            if (interfacciaOrario.getFamiglie().getTreniFamiglia(f) != null) {
                treni.addAll(interfacciaOrario.getFamiglie().getTreniFamiglia(f));// aggiunge i treni famiglia
            }
        }

        // se ho cambiato modalita tabella salva e carica layouts
        if (tableModel.visualizzaTreni != jRadioButtonListaTreni.isSelected()) {

            // The outgoing mode's layout is captured before the structure changes. An empty
            // saveLayout result keeps the previously stored layout for that mode.
            Map<String, Integer> layout2 = columnModel.saveLayout();
            if (!layout2.isEmpty()) {
                if (tableModel.visualizzaTreni) {
                    mappingTreni = layout2;
                    larghezzaColTreni = new HashMap<>();
                    for (int i = 0; i < columnModel.getColumnCount2(true); i++) {
                        larghezzaColTreni.put(i, columnModel.getColumnAt(i, true).getWidth());
                    }
                } else {
                    mappingFamiglie = layout2;
                    larghezzaColFamiglie = new HashMap<>();
                    for (int i = 0; i < columnModel.getColumnCount2(true); i++) {
                        larghezzaColFamiglie.put(i, columnModel.getColumnAt(i, true).getWidth());
                    }
                }
            }

            // The flag flips only after the outgoing layout is saved. fireTableStructureChanged
            // then recreates the columns for the new mode, and the renderers and sorter are
            // reapplied to them.
            tableModel.visualizzaTreni = jRadioButtonListaTreni.isSelected();
            tableModel.fireTableStructureChanged();
            setupColumnRenderers();

            configureRowSorter();
            // Cleared before restoreSelection, so the label refresh that ends restoreSelection
            // computes real kilometres.
            isChangingState = false;
            // In family mode only group trains map to a row, so their families are selected and
            // single trains are dropped. Switching back selects every train of those families. For
            // example, two trains of family F plus one single train, switched to families, select
            // only row F.
            restoreSelection(treni);

        } else {
            // The mode is unchanged, so only the model and the label are refreshed.
            tableModel.valueChanged(null);
            isChangingState = false;
            refreshRowCountLabel();
        }
    }

    /**
     * Installs a fresh TableRowSorter for the current mode, without sort keys, and sets its
     * comparators. It then restores the stored layout and widths of that mode and relabels the new
     * button. The activation button is shown only in train mode and the copy-from-corridor button
     * only in family mode, both subject to editabile.
     */
    private void configureRowSorter() {

        if (tableModel.visualizzaTreni) {
            // rinomina tasti per piccolo aiuto contestuale
            jButtonNuovo.setText(testi.getString("Orario.nuovoTreno"));

            TableRowSorter<TimetableTableModel> sorter = new TableRowSorter<>(tableModel);
            // Column 0 always sorts by train number order.
            sorter.setComparator(0, new TrainNumberComparator<>());

            // Mode 0 sorts columns 2 and 9 with TrainNumberComparator. Any other mode sorts them
            // as case-insensitive text, with column 2 compared through toString.
            if (modalitaOrdinamento == 0) {
                sorter.setComparator(2, new TrainNumberComparator<>());
                sorter.setComparator(9, new TrainNumberComparator<>());
            } else {
                sorter.setComparator(2, Comparator.comparing(Object::toString, String.CASE_INSENSITIVE_ORDER));
                sorter.setComparator(9, String.CASE_INSENSITIVE_ORDER);
            }

            // Column 15 uses natural ordering, so its values must be mutually Comparable.
            sorter.setComparator(15, Comparator.naturalOrder());
            jTable.setRowSorter(sorter);
            // Restores the layout only when both maps exist. Any failure, for example a width map
            // with fewer entries than the current column count, is logged, and the columns not yet
            // processed keep their widths.
            if (larghezzaColTreni != null && mappingTreni != null) {
                try {
                    columnModel.restoreLayout(mappingTreni);
                    for (int i = 0; i < columnModel.getColumnCount2(true); i++) {
                        columnModel.getColumnAt(i, true).setPreferredWidth(larghezzaColTreni.get(i));
                    }
                } catch (Exception ex) {
                    java.util.logging.Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
                }
            }

            jButtonAttiva.setVisible(trenoBase.scenario.editabile);
            jButtonCopiaDaCorridoio.setVisible(false);
        } else {
            // rinomina tasti per piccolo aiuto contestuale
            jButtonNuovo.setText(testi.getString("Orario.nuovaFamiglia"));

            TableRowSorter<TimetableTableModel> sorter = new TableRowSorter<>(tableModel);
            // In family mode, column 1 takes the mode-dependent comparator and column 7 sorts by
            // train number.
            sorter.setComparator(0, new TrainNumberComparator<>());

            if (modalitaOrdinamento == 0) {
                sorter.setComparator(1, new TrainNumberComparator<>());
            } else {
                sorter.setComparator(1, String.CASE_INSENSITIVE_ORDER);
            }

            sorter.setComparator(7, new TrainNumberComparator<>());
            sorter.setComparator(15, Comparator.naturalOrder());
            jTable.setRowSorter(sorter);
            if (larghezzaColFamiglie != null && mappingFamiglie != null) {
                try {
                    columnModel.restoreLayout(mappingFamiglie);
                    for (int i = 0; i < columnModel.getColumnCount2(true); i++) {
                        columnModel.getColumnAt(i, true).setPreferredWidth(larghezzaColFamiglie.get(i));
                    }
                } catch (Exception ex) {
                    java.util.logging.Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
                }
            }

            jButtonAttiva.setVisible(false);
            jButtonCopiaDaCorridoio.setVisible(trenoBase.scenario.editabile);
        }
    }

    /**
     * Removes the published timetables of the given trains. Any exception is shown as a message,
     * and false is returned so that the caller can add its own error.
     */
    private boolean deleteTrains(Set<TrenoRiferimento> treni) {
        try {
            interfacciaOrario.getOrarioTreni().eliminaOrariPubblicati(treni);
            return true;
        } catch (Exception ex) {
            Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
            return false;
        }
    }

    /**
     * Removes the published timetables of the given families, reporting failures in the same way
     * as deleteTrains.
     */
    private boolean deleteFamilies(Set<Integer> families) {
        try {

            interfacciaOrario.getFamiglie().eliminaOrariPubblicati(families);
            return true;

        } catch (Exception ex) {
            Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
            return false;
        }
    }

    /** Aggiorna il modello tabella con i treni e le famiglie correnti. */
    protected final void refreshTableData() {

        // Passes the full train and family sets to the model; no filtering is done here.
        Set<TrenoRiferimento> treni = interfacciaOrario.getOrarioTreni().getTreni();
        Set<Integer> families = interfacciaOrario.getFamiglie().getIdFamiglie();

        tableModel.setTrainAndFamilyIds(treni, families);

    }

    // componenti della UI

    private ButtonGroup buttonGroup1;
    private JButton jButtonAttiva;
    private JButton jButtonCalculateRTCMicro;
    private JButton jButtonCopiaDaCorridoio;
    private JButton jButtonCreatePublishedTimetable;
    private JButton jButtonDeletePublishedTimetable;
    private JButton jButtonDuplica;
    private JButton jButtonElimina;
    private JButton jButtonModifica;
    private JButton jButtonNuovo;
    private JButton jButtonPushList;
    private JButton jButtonSalva;
    private JButton jButtonUnisci;
    private JButton jButtonVersioni;
    private JCheckBox jCheckBoxFiltraDataPerPartenza;
    private JComboBox jComboBoxCollection;
    private JComboBox<String> jComboBoxFiltraPerCategoria;
    private JComboBox<String> jComboBoxFiltraPerGestore;
    private JComboBox<String> jComboBoxModalitaOrdinamento;
    private JComboBox<String> jComboBoxStazioni;
    private JComboBox<IDatiTipoCodice> jComboBoxTipiCodice;
    private JComboBox<String> jComboCorridoi;
    private JLabel jLabelData;
    private JLabel jLabelFiltraPerCategoria;
    private JLabel jLabelFiltraPerCollection;
    private JLabel jLabelFiltraPerCorridoio;
    private JLabel jLabelFiltraPerGestore;
    private JLabel jLabelFiltraPerStazione;
    private JLabel jLabelModalitaOrdinamento;
    private JLabel jLabelNTreni;
    private JLabel jLabelTipoCodice;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel6;
    private JPanel jPanel7;
    private JRadioButton jRadioButtonListaFamiglie;
    private JRadioButton jRadioButtonListaTreni;
    private JScrollPane jScrollPane1;
    /**
     * Created as an EditableTable in initComponents.
     */
    private JTable jTable;

    /**
     * Created as a SearchField in initComponents and used for row search.
     */
    private PlaceholderTextField placeHolderTextFieldCerca;

    /**
     * Created as a SearchField in initComponents and used for the day/month/year date filter.
     */
    private PlaceholderTextField placeHolderTextFieldData;

    @Override
    public void print() {
    }

    /**
     * Shows the outcome of saving through SaveFeedback, then fires a full data change so that the
     * rows repaint with their state after the save.
     */
    @Override
    public void save() {

        SaveFeedback.showSaveResult(interfacciaOrario, this);
        tableModel.fireTableDataChanged();

    }

    /**
     * Persists the code type, the window placement, both column layouts, the list mode, the sort
     * mode and the filter selections into the scenario map that the constructor reads. It then
     * closes the editors registered in trenoBase, disposes any merge dialog, releases the data
     * interface, unsubscribes from platform events and disposes the frame.
     */
    @Override
    public void close() {

        Map<String, Object> s = trenoBase.getScenarioData("Orario");

        // salva codice categoria
        s.put("TipoCodice", tipoCodiceModel.getSelectedId());

        // salva collocazione finestra
        WindowPlacement.saveWindowState(this, s);

        // salva modello selezione tabella
        if (tableModel.visualizzaTreni) {
            // The current mode's layout is taken from the live column model. The other mode keeps
            // the layout captured at the last switch, or the one read at startup.
            mappingTreni = columnModel.saveLayout();
            larghezzaColTreni = new HashMap<>();
            for (int i = 0; i < columnModel.getColumnCount2(true); i++) {
                larghezzaColTreni.put(i, columnModel.getColumnAt(i, true).getWidth());
            }
        } else {
            mappingFamiglie = columnModel.saveLayout();
            larghezzaColFamiglie = new HashMap<>();
            for (int i = 0; i < columnModel.getColumnCount2(true); i++) {
                larghezzaColFamiglie.put(i, columnModel.getColumnAt(i, true).getWidth());
            }
        }
        s.put("ListaPerTreni", tableModel.visualizzaTreni);
        s.put("larghezzaColTreni", larghezzaColTreni);
        s.put("larghezzaColFamiglie", larghezzaColFamiglie);
        s.put("mappingTreni", mappingTreni);
        s.put("mappingFamiglie", mappingFamiglie);

        // modalita di ordinamento
        s.put("modalitaOrdinamento", jComboBoxModalitaOrdinamento.getSelectedIndex());

        // salva valori combo box
        s.put("idCorridoioSelezionato", idCorridoioSelezionato);
        s.put("idLocalitaSelezionata", idLocalitaSelezionata);
        // The collection filter is stored as its display text, which the constructor matches back
        // with selectByName.
        s.put("collectionGroupSelezionata", orarioCollezioniComboBoxModel.getSelectedItem().toString());
        s.put("idClassificaSelezionata", idCategoriaSelezionata);
        s.put("idGestoreSelezionato", idGestoreSelezionato);

        try {
            s.put("ultimoHashcodeScenarioTimetable", trenoBase.scenario.hashCodeScenario);
        } catch (Exception ex) {
        }

        // Train and family editors opened from this frame are closed together with it.
        trenoBase.closeTrainPanels();
        trenoBase.closeSecondaryPanels();

        if(unisciGruppiTreno != null) unisciGruppiTreno.dispose();
        if(unisciTreni != null) unisciTreni.dispose();

        TimetableFactory.release(this);
        trenoBase.trenoMain.removeTrenoEventListener(this);
        this.dispose();
    }

    /**
     * Aggiorna la vista in base alle modifiche segnalate.
     *
     * @param filter Indica quali dati sono stati modificati; a seconda della
     *               modifica vengono ricaricati tabella, corridoi, collezioni,
     *               categorie e gestori.
     */
    @Override
    public void dataRefreshed(FiltroTreni filter) {

        // Called first so that the save button reflects the change, whatever the filter contains.
        aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);

        Set<TrenoRiferimento> selectedTrainsSet;

        // importante recuperare la selezione PRIMA di aggiornare la tabella
        if (tableModel.visualizzaTreni) {
            // In family mode getSelectedTrains returns an empty set, so the selection is rebuilt
            // only from the trains of the selected families added below.
            selectedTrainsSet = getSelectedTrains(false);
        } else {
            // solo treni singoli
            selectedTrainsSet = getSelectedTrains(true);
        }

        // aggiunge i treni che fanno parte delle famiglie selezionate (se presenti)
        Set<Integer> families = getSelectedFamilies();
        // Families whose train list is null are skipped.
        if (families != null && !families.isEmpty()) {
            for (int i : families) {
                // se il gruppo di treni esiste allora aggiungi tutti i treni che gli appartengono
                if (interfacciaOrario.getFamiglie().getTreniFamiglia(i) != null) {
                    selectedTrainsSet.addAll(interfacciaOrario.getFamiglie().getTreniFamiglia(i));
                }
            }
        }
        // The table is reloaded only when the filter names changed trains or ids. Selection events
        // from the model are off around the reload and the restore, so the temporary loss of
        // selection is not broadcast.
        if ((filter.treniSelezionati != null && !filter.treniSelezionati.isEmpty()) ||
                (filter.idSelezionati != null && !filter.idSelezionati.isEmpty())) {
            // disabilita eventi selezione per evitare deselezzioni
            tableModel.setPossoGenerareEventiDiSelezioneTreni(false);

            refreshTableData();

            // recupera la selezione e scatena gli eventi
            restoreSelection(selectedTrainsSet);

            tableModel.setPossoGenerareEventiDiSelezioneTreni(true);
        }

        // A changed corridor list rebuilds the corridor combo, which resets the corridor filter if
        // the selected corridor is gone.
        if (filter.corridoiModificati != null && !filter.corridoiModificati.isEmpty()) {
            reloadCorridoi();
        }

        // Rebuilds the collection maps and the collection combo.
        if (filter.collezioniFiltro != null && !filter.collezioniFiltro.isEmpty()) {
            reloadCollections();
        }

        // Changes to common data rebuild the category and operator combos and reload the rows,
        // even when the rows were already reloaded above.
        if (filter.datiComuniModificati) {
            reloadCategorie();
            reloadGestori();
            refreshTableData();
        }

        // A changed periodicity reapplies the current date text, so the day index is recomputed.
        if (filter.periodicitaFiltro != null && !filter.periodicitaFiltro.isEmpty()) {
            onDateChanged(null);
        }

        // Lock changes on trains or families are refreshed separately for each kind.
        if (filter.treniBloccatiModificati) {
            tableModel.refreshRemoteTrains();
        }

        if (filter.famiglieBloccateModificate) {
            tableModel.refreshRemoteFamilies();
        }
    }

    /**
     * Refreshes the save button from this frame's data interface.
     */
    @Override
    public void aggiornaBottoneSalva() {
        aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);
    }

    /**
     * Ignores events while the model's selection events are switched off, so a selection this
     * frame is applying does not come back to it. For schedule-listener events, it replaces the
     * current selection with the trains in a HashSet payload. Any other payload only clears the
     * selection, and a failure during the restore is printed rather than propagated.
     */
    @Override
    public void genericTrenoEvent(Class<?> eventClass, Object data) {

        // non generare eventi di selezione se la tabella e' in refresh
        if (!tableModel.getPossoGenerareEventiDiSelezioneTreni()) {
            return;
        }
        
        if (eventClass.equals(TrenoScheduleListener.class)) {

            tableModel.setPossoGenerareEventiDiSelezioneTreni(false);

            // restoreSelection adds to the existing selection, so the selection is cleared first
            // to make the payload the whole new selection.
            jTable.clearSelection();
            if (data != null && data instanceof HashSet) {
                HashSet<TrenoRiferimento> selectedTrains = (HashSet<TrenoRiferimento>) data;
                try {
                    restoreSelection(selectedTrains);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
            tableModel.setPossoGenerareEventiDiSelezioneTreni(true);
        }
    }

    /**
     * Aggiunge i treni passati al parametro alla selezione attiva (se presenti
     * nel modello tabella).
     *
     * @param selectedTrains Insieme dei treni da selezionare.
     */
    private void restoreSelection(Set<TrenoRiferimento> selectedTrains) {

        // Set for the whole loop, so that the row additions below do not trigger a label refresh
        // for each train.
        isRefreshingSelezione = true;

        // deseleziona se non ci sono treni
        if (selectedTrains == null) {
            // A null set clears the selection. A non-null set adds rows to whatever is already
            // selected.
            jTable.clearSelection();
            // altrimenti controlla gli indici dei treni da selezionare
        } else {

            for (TrenoRiferimento treno : selectedTrains) {

                // cerca l'indice del treno tra le righe visibili
                if (tableModel.visualizzaTreni) {

                    try {
                        // A train not in the model makes the conversion throw
                        // IndexOutOfBoundsException, which is caught, and a filtered-out train
                        // converts to -1. Either way the train is skipped.
                        int rowTmp = jTable.getRowSorter().convertRowIndexToView(tableModel.indexOfTrain(treno));

                        if (rowTmp >= 0) {
                            jTable.addRowSelectionInterval(rowTmp, rowTmp);
                        }
                    } catch (IndexOutOfBoundsException ex) {
                    }

                } else if (tableModel.visualizzaTreni == false && treno.isTrenoSingolo() == false) {
                    // se ci troviamo in modalita FAMIGLIE allora ripristina i gruppi di appartenenza
                    try {
                        RowSorter<?> rs = jTable.getRowSorter();
                        // Only group trains reach this branch. Their family row is looked up,
                        // going through the sorter when there is one, and missing or filtered
                        // families are skipped as in train mode.
                        int rowTmp = rs == null ? tableModel.indexOfFamily(treno.getIDFamiglia()) : rs.convertRowIndexToView(tableModel.indexOfFamily(treno.getIDFamiglia()));

                        if (rowTmp >= 0) {
                            jTable.addRowSelectionInterval(rowTmp, rowTmp);
                        }
                    } catch (IndexOutOfBoundsException ex) {
                    }

                }
            }

        }

        // Cleared before the single label refresh, which would otherwise return early.
        isRefreshingSelezione = false;
        refreshRowCountLabel();
    }

    /**
     * Ridisegna la tabella dopo un cambio dello stato RTC.
     */
    @Override
    public void refreshRTCState() {
        tableModel.fireTableDataChanged();
    }

    ///////////////////////////
    // METODI INTERNI        //
    ///////////////////////////

    /** Ricarica l'elenco dei corridoi. */
    private void reloadCorridoi() {

        // Rebuilds the corridor combo from the network. A selected corridor that no longer exists
        // resets the filter to 0. For example, a saved id 7 whose corridor was deleted becomes 0,
        // the combo stays on its placeholder, and, once the table model exists,
        // onCorridoioSelected pushes 0 to it.
        mapCorridoi = interfacciaOrario.getRete().getCorridoi();

        boolean resetTreniCorridoi = false;

        // Id 0 means no filter and is never reset.
        if (!mapCorridoi.containsKey(idCorridoioSelezionato) && idCorridoioSelezionato != 0) {
            idCorridoioSelezionato = 0;
            resetTreniCorridoi = true;
        }

        // imposta valore default
        jComboCorridoi.setEnabled(false);
        // The combo stays disabled while it is refilled, so the item events from removeAllItems,
        // addItem and setSelectedIndex are ignored by onCorridoioSelected.
        jComboCorridoi.removeAllItems();
        jComboCorridoi.addItem(testi.getString("Orario.nessuno"));
        jComboCorridoi.setSelectedIndex(0);

        // trasforma in lista di stringhe
        LinkedList<String> stazioni = new LinkedList<>();
        // Remembers the selected corridor's name so that it can be reselected after sorting.
        String currentlySelected = "";
        for (int id : mapCorridoi.keySet()) {
            String nome = mapCorridoi.get(id).getNomeCorridoio();
            stazioni.add(nome);
            if (id == idCorridoioSelezionato) {
                currentlySelected = nome;
            }
        }
        // Names are listed in case-insensitive alphabetical order after the placeholder entry.
        Collections.sort(stazioni, String.CASE_INSENSITIVE_ORDER);

        // ricarica con i valori aggiornati
        for (String corridoio : stazioni) {
            jComboCorridoi.addItem(corridoio);
            // The selected corridor is found by name, so with duplicate names the last matching
            // entry ends up selected.
            if (corridoio.equals(currentlySelected)) {
                jComboCorridoi.setSelectedIndex(jComboCorridoi.getItemCount() - 1);
            }
        }

        // riabilita la combo
        jComboCorridoi.setEnabled(true);

        // se e' necessario scatena evento OnSelect
        if (resetTreniCorridoi && tableModel != null) {
            // The selection is pushed only when a reset happened and the model exists. During
            // construction the model is still null, and the saved ids are pushed at the end of the
            // constructor instead.
            onCorridoioSelected(null);
        }

    }

    /**
     * Rebuilds the station combo with the descriptions for the current code type, sorted
     * case-insensitively after the placeholder. The combo is disabled during the rebuild so that
     * onStazioneSelected ignores the resulting events. Unlike the corridor and category combos, a
     * selected station that disappears does not reset idLocalitaSelezionata; it is simply not
     * reselected.
     */
    private void reloadStazioni() {
        jComboBoxStazioni.setEnabled(false);
        jComboBoxStazioni.removeAllItems();
        jComboBoxStazioni.addItem(testi.getString("Orario.nessuno"));
        jComboBoxStazioni.setSelectedIndex(0);

        LinkedList<String> stazioni = new LinkedList<>();
        String currentlySelected = "";

        for (DatiLocalita localita : interfacciaOrario.getRete().getLocalita().values()) {

            String nomeStazione = localita.getDescrizione(tipoCodiceModel.getSelectedItem());
            // Stations with no description for the current code type are left out of the list.
            if (nomeStazione != null) {
                stazioni.add(nomeStazione);
                if (localita.idLocalita == idLocalitaSelezionata) {
                    currentlySelected = nomeStazione;
                }
            }
        }

        // ordina e aggiungi le stazioni in maniera alfabetica
        Collections.sort(stazioni, String.CASE_INSENSITIVE_ORDER);
        for (String stazione : stazioni) {
            jComboBoxStazioni.addItem(stazione);
            if (stazione.equals(currentlySelected)) {
                jComboBoxStazioni.setSelectedIndex(jComboBoxStazioni.getItemCount() - 1);
            }
        }

        jComboBoxStazioni.setEnabled(true);

    }

    /**
     * Needs the table model to exist, because it hands the collection map to it directly.
     */
    private void reloadCollections() {

        // recupera collezioni treni
        mapCollezioni = interfacciaOrario.getCompositionStore().getCollections();
        // The model and this frame share the same map instance.
        tableModel.mapCollezioni = mapCollezioni;

        // recupera gruppi collezioni
        mapGruppiCollezioni = interfacciaOrario.getCompositionStore().getCollectionGroups();

        orarioCollezioniComboBoxModel.reload(mapCollezioni.values(), mapGruppiCollezioni.values());

    }

    /**
     * Ricarica l'elenco delle categorie di treno, ricaricando se necessario i
     * treni in tabella.
     */
    private void reloadCategorie() {
        // Works like reloadCorridoi: a selected category that no longer exists resets the filter
        // to 0 and, once the table model exists, pushes that reset through onCategoriaSelected.
        boolean resetTreniClassifica = false;
        // Id 0 means no filter and is never reset.
        if (interfacciaOrario.getAnagrafica().getCategorieTreno().getCategoria(idCategoriaSelezionata) == null && idCategoriaSelezionata != 0) {
            idCategoriaSelezionata = 0;
            resetTreniClassifica = true;
        }

        jComboBoxFiltraPerCategoria.setEnabled(false);
        jComboBoxFiltraPerCategoria.removeAllItems();
        jComboBoxFiltraPerCategoria.addItem(testi.getString("Orario.nessuno"));
        jComboBoxFiltraPerCategoria.setSelectedIndex(0);

        LinkedList<String> classifiche = new LinkedList<>();
        String currentlySelected = "";

        // cerca la classifica appropriata e ricorda che deve essere presente in lista
        for (IDatiCategoriaTreno pair : interfacciaOrario.getAnagrafica().getCategorieTreno().getCategorie()) {
            String val = pair.getDescrizione(tipoCodiceModel.getSelectedItem());
            if (val != null) {
                classifiche.add(val);
                if (pair.getID() == idCategoriaSelezionata) {
                    currentlySelected = val;
                }
            }
        }

        // ordina le categorie in maniera alfabetica
        Collections.sort(classifiche, String.CASE_INSENSITIVE_ORDER);

        // aggiunge le classifiche filtrate
        for (String nome : classifiche) {
            jComboBoxFiltraPerCategoria.addItem(nome);
            if (nome.equals(currentlySelected)) {
                jComboBoxFiltraPerCategoria.setSelectedIndex(jComboBoxFiltraPerCategoria.getItemCount() - 1);
            }
        }

        jComboBoxFiltraPerCategoria.setEnabled(true);

        // se e' necessario scatena evento OnSelect
        if (resetTreniClassifica && tableModel != null) {
            onCategoriaSelected(null);
        }
    }

    /**
     * Rebuilds the operator combo from the descriptions for the current code-type id, sorted
     * case-insensitively after the placeholder. The combo is disabled while it is refilled, so
     * onGestoreSelected ignores the resulting events. The selected operator is found again by id
     * rather than by text.
     */
    private void reloadGestori() {
        jComboBoxFiltraPerGestore.setEnabled(false);
        jComboBoxFiltraPerGestore.removeAllItems();
        jComboBoxFiltraPerGestore.addItem(testi.getString("Orario.nessuno"));
        jComboBoxFiltraPerGestore.setSelectedIndex(0);

        // Collections.sort sorts the list returned by getDescrizioni in place.
        List<String> des = datiGestori.getDescrizioni(tipoCodiceModel.getSelectedId());
        Collections.sort(des, String.CASE_INSENSITIVE_ORDER);

        // aggiunge le descrizioni TOC
        for (String nome : des) {
            // carica valore in lista
            jComboBoxFiltraPerGestore.addItem(nome);

            // trova id dell'elemento appena inserito
            Integer id = datiGestori.getIdByDescrizione(tipoCodiceModel.getSelectedId(), nome);

            // imposta eventuale selezione
            if (Objects.equals(id, idGestoreSelezionato) && id != null) {
                // A null id never matches, so a description that has no id cannot become the
                // selected entry.
                jComboBoxFiltraPerGestore.setSelectedIndex(jComboBoxFiltraPerGestore.getItemCount() - 1);
            }
        }

        jComboBoxFiltraPerGestore.setEnabled(true);
    }

}
