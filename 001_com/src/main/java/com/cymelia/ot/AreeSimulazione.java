/*
 * Edits the simulation files and simulation areas of the current scenario on a map: each has a
 * polygon of latitude/longitude vertices and a set of contained location ids, loaded through
 * DBConnector into two maps keyed by id. User actions on the tabs change those maps in memory and
 * record the touched ids in six added/modified/deleted sets, with new objects under negative
 * temporary ids. Saving validates polygons and file overlap, then writes deletions, updates and
 * additions in that order inside one editing session of the connector, and reloads from the
 * database. LayerSimulazione draws the polygons and computes contained locations, while the
 * search, CSV export, CSV import and train-based tabs read or feed the same maps.
 */
package com.cymelia.ot;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.MainWindowController;
import com.cymelia.editor.TrainsListener;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.IModifica;
import com.cymelia.fondamentali.CheckBoxList;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.grafica.GraphicLayer;
import com.cymelia.fondamentali.grafica.LayerPanel;
import com.cymelia.fondamentali.grafica.controlli.MapLayer;
import com.cymelia.fondamentali.grafica.geo.MapSettingsPanel;
import com.cymelia.graforete2.LayerInfrastruttura;
import com.cymelia.graforete2.PannelloControlloLayerInfrastruttura;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.IDatiTipoDiLocalita;

import java.awt.EventQueue;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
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

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.csv.CSVRecord;

/**
 * Implements the listener and document interfaces so the surrounding framework can push data
 * refreshes and train lists into this window and ask it whether it has unsaved data, to save, or
 * to close.
 */
public class AreeSimulazione extends BaseFrame implements TrainsListener, AscoltatoreDati, IModifica, DocumentHandle {

	/**
	 * Key under which this window's settings are stored, both in the default data read by
	 * caricaDati and salvaDati and in the scenario data that holds the last file and the import
	 * and export directories.
	 */
	private static String nomeModulo = "AreaSimulazione";
	/**
	 * Supplies the database connection, the scenario id and the per-module data maps, so the full
	 * constructor needs it non-null.
	 */
	private MainWindowController trenoBase; // finestra chiamante
	private InterfacciaOrario interfacciaOrario; // interfaccia dell'orario
	// proprietarie
	private MapLayer geografico;
	private LayerInfrastruttura infrastruttura;
	private LayerSimulazione layerSimulazione;

	/**
	 * Layer slots in pannelloRete: the map sits at 1, the infrastructure at this index 2 and the
	 * simulation layer at 3, so dataRefreshed can remove and re-add the infrastructure at the same
	 * slot.
	 */
	private static final int INDICE_LAYER_INFRASTRUTTURA = 2; // == n. layer precedenti +1
	/**
	 * Only the first character is used, as the delimiter for both the export and the import.
	 */
	private static final String DEFAULT_CSV_SEPARATOR = ",";

	/**
	 * Column titles written by the export; the import skips the first record as a header but reads
	 * columns by position (0 name, 1 type, 2 index, 3 latitude, 4 longitude), so this order must
	 * stay in step with readImportAreaCsvFile.
	 */
	private static final String EXPORT_AREA_HEADER_NAME = "Name";
	private static final String EXPORT_AREA_HEADER_TYPE = "Type";
	private static final String EXPORT_AREA_HEADER_POS = "Index";
	private static final String EXPORT_AREA_HEADER_LATITUDE = "Latitude";
	private static final String EXPORT_AREA_HEADER_LONGITUDE = "Longitude";
	/**
	 * Values of the Type column; on import a row whose type equals the area value ignoring case
	 * becomes an area, and any other value, the file value included, becomes a file.
	 */
	private static final String EXPORT_AREA_DATA_TYPE_SIMAREA = "Area";
	private static final String EXPORT_AREA_DATA_TYPE_SIMFILE = "File";

	private ResourceBundle testi;
	/**
	 * Stays false until the constructor has loaded its data; the combo and tab handlers return
	 * early while it is false, because Swing can fire them during initComponents, for instance
	 * when the first tab is added and becomes selected.
	 */
	private boolean inizializzato = false;
	/**
	 * Working copies keyed by id: loaded from the database by aggiornaMappe and then changed in
	 * memory; deleted objects are removed from these maps and new ones sit under negative
	 * temporary ids until they are saved.
	 */
	private Map<Integer, FileSimulazione> mapFileSimulazione;
	private Map<Integer, AreaSimulazione> mapAreaSimulazione;
	/**
	 * Every read and write of files and areas for the scenario goes through this connector.
	 */
	private DBConnector con;

	/**
	 * Models behind the file and area lists and the two location lists; each location list shows
	 * only the currently selected file or area.
	 */
	private DefaultListModel<String> areaListModel,fileListModel,localitaAreaListModel,localitaFileListModel;
	/**
	 * Line lists for the selected file and area, derived from the arcs touching their locations.
	 */
	private DefaultListModel<String> lineeFileListModel,lineeAreaListModel;
	/**
	 * Description to id, case-insensitive and without deleted ids; rebuilt by
	 * aggiornaMappeDescrizioni and used both to fill the lists and to test whether a name is
	 * taken, so "North" and "north" count as the same name.
	 */
	private TreeMap<String,Integer> mapDescrizioneFileSimulazione,mapDescrizioneAreaSimulazione;
	/**
	 * Candidates read from the last imported CSV, keyed by the checkbox that offers them; cleared
	 * on each new read and consumed by jButtonImportAreasActionPerformed.
	 */
	private Map<JCheckBox,AreaSimulazione> mapCheckboxImportSimArea = new LinkedHashMap<>();
	private Map<JCheckBox,FileSimulazione> mapCheckboxImportSimFile = new LinkedHashMap<>();
	/**
	 * Export checkboxes keyed by object id, rebuilt on every list refresh, so export selections
	 * start again unchecked whenever the lists change.
	 */
	private Map<Integer, JCheckBox> mapExportSimAreaIdCheckbox = new LinkedHashMap<>();
	private Map<Integer, JCheckBox> mapExportSimFileIdCheckbox = new LinkedHashMap<>();
	private TipoCodiceComboBox tipoCodiceModel;
	/**
	 * Change tracking since the last load or save: hasUnsavedData tests these sets, salva writes
	 * them and aggiornaMappe replaces them with empty ones. An id can be both added and deleted
	 * when a new object is removed before saving.
	 */
	private Set<Integer> setFileEliminati = new HashSet<>();
	private Set<Integer> setAreeEliminate = new HashSet<>();
	private Set<Integer> setFileAggiunti = new HashSet<>();
	private Set<Integer> setAreeAggiunte = new HashSet<>();
	private Set<Integer> setFileModificati = new HashSet<>();
	private Set<Integer> setAreeModificate = new HashSet<>();
	private List<JCheckBox> simAreaCheckBoxes = new ArrayList<>();
	/**
	 * Next temporary ids for new areas and files, counting down from -1 (-1, -2, ...) for the life
	 * of the window; negative ids mark objects not yet in the database, which the update steps
	 * skip.
	 */
	private int nuovoIdArea = -1;
	private int nuovoIdFile = -1;
	private int maxNumeroLocalitaAvviso = 10;
	/**
	 * Set when a data refresh reports changed infrastructure, so the window counts as unsaved
	 * until the next successful save.
	 */
	private boolean isInfrastrutturaModificata = false;

	private MapSettingsPanel controlloLayerGeografico1;
	private JButton jButtonCreateSimArea;
	private JButton jButtonDuplicaArea;
	private JButton jButtonDuplicaFile;
	private JButton jButtonEliminaArea;
	private JButton jButtonEliminaFile;
	private JButton jButtonExportAreas;
	private JButton jButtonImportAreas;
	private JButton jButtonNuovaArea;
	private JButton jButtonNuovoFile;
	private JButton jButtonOpenImportAreaCsvFile;
	private JButton jButtonRenameArea;
	private JButton jButtonRenameFile;
	private JButton jButtonSalva;
	private JCheckBox jCheckBoxSelectAreaOnClick;
	private JCheckBox jCheckBoxShowStationOnClickArea;
	private JCheckBox jCheckBoxShowStationOnClickFile;
	private JComboBox<IDatiTipoCodice> jComboBoxTipoCodice;
	private JLabel jLabelCreateSimAreaTrainList;
	private JLabel jLabelExportSimArea;
	private JLabel jLabelExportSimFile;
	private JLabel jLabelImportAreaCsvFile;
	private JLabel jLabelImportSimArea;
	private JLabel jLabelImportSimFile;
	private JLabel jLabelLineeArea;
	private JLabel jLabelLineeFile;
	private JLabel jLabelLocalitaArea;
	private JLabel jLabelLocalitaFile;
	private JLabel jLabelTipoCodice;
	private JLabel jLabelUUID;
	private JList<String> jListArea;
	private JList<JCheckBox> jListExportSimArea;
	private JList<JCheckBox> jListExportSimFiles;
	private JList<String> jListFile;
	private JList<JCheckBox> jListImportSimArea;
	private JList<JCheckBox> jListImportSimFiles;
	private JList<String> jListLineeArea;
	private JList<String> jListLineeFile;
	private JList<String> jListLocalitaArea;
	private JList<String> jListLocalitaFile;
	private JList<String> jListLocalitaRicerca;
	private JPanel jPanel1;
	private JPanel jPanel10;
	private JPanel jPanel2;
	private JPanel jPanel3;
	private JPanel jPanel4;
	private JPanel jPanel5;
	private JPanel jPanel6;
	private JPanel jPanel8;
	private JPanel jPanel9;
	private JPanel jPanelAreaElements;
	private JPanel jPanelAreaLines;
	private JPanel jPanelAreaStations;
	private JPanel jPanelExport;
	private JPanel jPanelFile;
	private JPanel jPanelFileElements;
	private JPanel jPanelFileLines;
	private JPanel jPanelFileStations;
	private JPanel jPanelSearch;
	private JScrollPane jScrollPane1;
	private JScrollPane jScrollPane10;
	private JScrollPane jScrollPane11;
	private JScrollPane jScrollPane12;
	private JScrollPane jScrollPane2;
	private JScrollPane jScrollPane3;
	private JScrollPane jScrollPane4;
	private JScrollPane jScrollPane5;
	private JScrollPane jScrollPane6;
	private JScrollPane jScrollPane7;
	private JScrollPane jScrollPane8;
	private JScrollPane jScrollPane9;
	private JSplitPane jSplitPane1;
	private JTabbedPane jTabbedPane1;
	private JTextArea jTextAreaCreateSimAreaTrainList;
	private JTextField jTextFieldImportAreaInputPath;
	private JTextField jTextUUID;
	private PannelloControlloLayerInfrastruttura pannelloControlloLayerInfrastruttura1;
	private LayerPanel pannelloRete;

	/**
	 * Costruttore vuoto
	 */
	public AreeSimulazione() {
		initComponents();
	}

	/**
	 * Build order matters: the connector and texts come first, the network panel and layers must
	 * exist before initComponents places the panel and binds the code-type combo, and the list
	 * models are attached only after initComponents has created the lists.
	 */
	public AreeSimulazione(MainWindowController trenoBase) {
		this.trenoBase = trenoBase;
		// Binds database access to the caller's connection and current scenario id.
		con = new DBConnector(trenoBase.trenoMain.connection,trenoBase.scenario.idScenario);

		// carico le classi necessarie
		interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);

		//recupero testi e controllo validità
		try {
			// The text bundle must carry the same version string as the program; a missing bundle
			// or a mismatch ends the whole process with System.exit(0).
			testi = ResourceBundle.getBundle("com.cymelia.ot.testi",TrenoMain.lingua);
			if(!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma))
				System.exit(0);
		} catch (MissingResourceException ex) {
			System.exit(0);
		}

		// aggiungo i layer
		// pannello generale
		pannelloRete = new LayerPanel(this,(TrenoBase) trenoBase);

		// layer geografico
		geografico = new MapLayer(pannelloRete);

		// layer infrastruttura
		infrastruttura = new LayerInfrastruttura(interfacciaOrario, geografico, this);
		infrastruttura.evidenziaStazioni(true);

		//Layer simulazione
		layerSimulazione = new LayerSimulazione(interfacciaOrario, geografico, this);

		// The infrastructure layer is set non-editable; this window edits only the simulation
		// objects drawn above it.
		infrastruttura.setEditabile(false);

		pannelloRete.setUsaRettangoloSelezione(true);
		pannelloRete.setDisegnaGriglia(false);
		// Slots 1, 2 and 3 match INDICE_LAYER_INFRASTRUTTURA and the slot after it, which
		// dataRefreshed relies on when it swaps the infrastructure layer.
		pannelloRete.aggiungiLayer(geografico, 1);
		pannelloRete.aggiungiLayer(infrastruttura, INDICE_LAYER_INFRASTRUTTURA);
		pannelloRete.aggiungiLayer(layerSimulazione, INDICE_LAYER_INFRASTRUTTURA + 1);
		pannelloRete.setDisegnaNoLayer(false);

		//model tipo codice località
		tipoCodiceModel = new TipoCodiceComboBox(interfacciaOrario.getTabelleCodici().getTipiCodice());

		//template grafico
		initComponents();

		// Created after initComponents because the JLists these models attach to are built there.
		fileListModel = new DefaultListModel<>();
		areaListModel = new DefaultListModel<>();
		localitaFileListModel = new DefaultListModel<>();
		localitaAreaListModel = new DefaultListModel<>();
		lineeFileListModel = new DefaultListModel<>();
		lineeAreaListModel = new DefaultListModel<>();

		jListFile.setModel(fileListModel);
		jListArea.setModel(areaListModel);
		jListLocalitaFile.setModel(localitaFileListModel);
		jListLocalitaArea.setModel(localitaAreaListModel);
		jListLineeFile.setModel(lineeFileListModel);
		jListLineeArea.setModel(lineeAreaListModel);

		// aggiungo i controlli ai layer
		controlloLayerGeografico1.setGraphicsPanel(pannelloRete);
		// Both layers are handed to the control panel that initComponents created, so its settings
		// act on them.
		pannelloControlloLayerInfrastruttura1.setLayerInfrastruttura(infrastruttura);
		pannelloControlloLayerInfrastruttura1.setLayerSimulazione(layerSimulazione);

		// carico i testi
		caricaTesti();

		// carico i dati salvati
		caricaDati();

		// mostra tutto
		infrastruttura.mostraTutteLeLinee();

		// inizializzazione avvenuta
		inizializzato = true;

		// selezione del tipocodice della comboBox
		jComboBoxTipoCodiceActionPerformed(null);

		// Aggiornamento mappe e avviso delle modifiche esterne
		if(aggiornaMappe(true)) {
			// Reached only when the reload found files or areas whose contained locations no
			// longer match the stored ones. Each list text starts as the no-changes text when its
			// set is empty, otherwise as sorted descriptions joined by ", ": modified files "B"
			// and "A" give "A, B". The flagged ids stay in the modified sets, so the save button
			// starts enabled.
			String avviso1 = setFileModificati.isEmpty() ? testi.getString("AreaSimulazione.nessunaModifica") : "";
			String avviso2 = setAreeModificate.isEmpty() ? testi.getString("AreaSimulazione.nessunaModifica") : "";
			List<String> descrizioni = new ArrayList<>();
			for(Integer i : setFileModificati) descrizioni.add(mapFileSimulazione.get(i).descrizione);
			Collections.sort(descrizioni);
			for(String s : descrizioni) {
				if(!avviso1.isEmpty()) avviso1 += ", ";
				avviso1 += s;
			}
			descrizioni = new ArrayList<>();
			for(Integer i : setAreeModificate) descrizioni.add(mapAreaSimulazione.get(i).descrizione);
			Collections.sort(descrizioni);
			for(String s : descrizioni) {
				if(!avviso2.isEmpty()) avviso2 += ", ";
				avviso2 += s;
			}
			Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("AreaSimulazione.modificheEsterne"),avviso1,avviso2),testi.getString("AreaSimulazione.warning"),11);
		}

		//recupera l'ultimo file usato
		caricaUltimoFileUsato();

		//aggiorna le selezioni del tabbedPane
		aggiornaSelezioneTabbedPane();
	}


	//////////////////// AGGIORNAMENTO LISTE //////////////////////

	private void riempiListLocalitaRicerca() {
		// Rebuilds the search list from every location's description for the selected code type,
		// leaving out locations with no description for that type, sorted in natural
		// case-sensitive string order.
		DefaultListModel<String> listModel = new DefaultListModel<>();

		List<String> descrizioni = new ArrayList<>();
		for(DatiLocalita d : interfacciaOrario.getInfrastruttura().getMappaLocalita().values()) {
			String descrizione = d.getDescrizione(tipoCodiceModel.getSelectedItem());
			if(descrizione!=null) descrizioni.add(descrizione);
		}
		Collections.sort(descrizioni);
		for(String s : descrizioni) listModel.addElement(s);
		jListLocalitaRicerca.setModel(listModel);
	}

	/**
	 * Forwards the transparency of file polygons to the simulation layer; the area counterpart
	 * below does the same for areas.
	 */
	void setTrasparenzaFiles(int value) {
		layerSimulazione.setTrasparenzaFiles(value);
	}

	void setTrasparenzaAree(int value) {
		layerSimulazione.setTrasparenzaAree(value);
	}


	////////////////GESTIONE DATI////////////////

	private boolean aggiornaMappe(boolean test) {
		//Aggiorna i set di tracciamento modifiche ed eliminazioni
		setAreeAggiunte = new HashSet<>();
		// Discards all pending change tracking, reloads both maps from the database and recomputes
		// each object's positions and contained locations through the layer. With test true, an
		// object whose location set differs afterwards (different size, or the old set missing a
		// new id) is marked modified, and the result is true when any was marked. save calls it
		// with false only to resync.
		setFileAggiunti = new HashSet<>();
		setAreeModificate = new HashSet<>();
		setFileModificati = new HashSet<>();
		setAreeEliminate = new HashSet<>();
		setFileEliminati = new HashSet<>();
		mapFileSimulazione = con.mapFileSimulazione();
		mapAreaSimulazione = con.mapAreeSimulazione();
		for(FileSimulazione f : mapFileSimulazione.values()) {
			// beforeSet keeps the reference read before the refresh; the test compares it with
			// whatever localitaComprese refers to after aggiornaListaPosizioniELocalitaContenute.
			Set<Integer> beforeSet = f.localitaComprese;
			layerSimulazione.aggiornaListaPosizioniELocalitaContenute(f);
			if(test)
				if(f.localitaComprese.size()!=beforeSet.size()||
						!beforeSet.containsAll(f.localitaComprese))
					setFileModificati.add(f.idFile);
		}
		for(AreaSimulazione a : mapAreaSimulazione.values()) {
			Set<Integer> beforeSet = a.localitaComprese;
			layerSimulazione.aggiornaListaPosizioniELocalitaContenute(a);
			if(test)
				if(a.localitaComprese.size()!=beforeSet.size()||
						!beforeSet.containsAll(a.localitaComprese))
					setAreeModificate.add(a.idArea);
		}
		// Rebuilds the description maps and lists from the reloaded data; the sets were just
		// emptied, so nothing is left out as deleted.
		aggiornaMappeDescrizioni();

		return !setFileModificati.isEmpty()||!setAreeModificate.isEmpty();
	}

	/**
	 * Central refresh after any change: rebuilds both case-insensitive description maps without
	 * deleted ids, refills the lists and checkboxes, and enables the save button only when
	 * something is pending. With case-insensitive keys, objects named "A" and "a" share one entry,
	 * and the one met later in map iteration wins.
	 */
	private void aggiornaMappeDescrizioni() {
		// aggiorno la mappa delle descrizioni di file simulazione, usata nella lista
		mapDescrizioneFileSimulazione = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		for (FileSimulazione ts : mapFileSimulazione.values()) {
			if(!setFileEliminati.contains(ts.idFile))
				mapDescrizioneFileSimulazione.put(ts.descrizione, ts.idFile);
		}

		// aggiorno la mappa delle descrizioni di area simulazione, usata nella lista
		mapDescrizioneAreaSimulazione = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		for (AreaSimulazione ts : mapAreaSimulazione.values()) {
			if(!setAreeEliminate.contains(ts.idArea))
				mapDescrizioneAreaSimulazione.put(ts.descrizione, ts.idArea);
		}

		// aggiorno la lista
		aggiornaListe();

		//Controlla la possibilità di salvare
		jButtonSalva.setEnabled(hasUnsavedData());
	}

	/**
	 * Reopens the file recorded under "UltimoFile" in scenario data; any failure while opening is
	 * swallowed, so the window still opens without it.
	 */
	private void caricaUltimoFileUsato() {
		String path = (String)trenoBase.getScenarioData(nomeModulo).getOrDefault("UltimoFile", null);
		if(path != null)
			try {infrastruttura.apriFile(path);} catch(Exception ex) {}
	}


	////////////////GESTIONE FINESTRA////////////////

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Centres on the present locations at once and again on the event queue, after the window
		// has been laid out at its real size.
		if(visible) infrastruttura.centraVistaSuLocalitaPresenti();
		// ripete la centratura dopo che la finestra è stata mostrata
		EventQueue.invokeLater(() -> {
			if(visible) infrastruttura.centraVistaSuLocalitaPresenti();
		});
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		// Builds the Swing form: a split pane with tabbed controls, code-type combo and save
		// button on the left and the network panel on the right. Tab order is fixed here (0 files,
		// 1 areas, 2 view, 3 search, 4 export, 5 import, 6 areas from trains), and caricaTesti,
		// aggiornaSelezioneTabbedPane and the create-from-trains handler address tabs by these
		// indices.
		jSplitPane1 = new JSplitPane();
		jPanel1 = new javax.swing.JPanel();
		jTabbedPane1 = new javax.swing.JTabbedPane();
		jPanelFile = new javax.swing.JPanel();
		jPanel6 = new javax.swing.JPanel();
		jPanel5 = new javax.swing.JPanel();
		jButtonNuovoFile = new javax.swing.JButton();
		jButtonRenameFile = new javax.swing.JButton();
		jButtonDuplicaFile = new javax.swing.JButton();
		jButtonEliminaFile = new javax.swing.JButton();
		jScrollPane1 = new javax.swing.JScrollPane();
		jListFile = new javax.swing.JList<>();
		jPanelFileElements = new javax.swing.JPanel();
		jPanelFileStations = new javax.swing.JPanel();
		jLabelLocalitaFile = new javax.swing.JLabel();
		jScrollPane2 = new javax.swing.JScrollPane();
		jListLocalitaFile = new javax.swing.JList<>();
		jCheckBoxShowStationOnClickFile = new javax.swing.JCheckBox();
		jPanelFileLines = new javax.swing.JPanel();
		jLabelLineeFile = new javax.swing.JLabel();
		jScrollPane6 = new javax.swing.JScrollPane();
		jListLineeFile = new javax.swing.JList<>();
		jPanel8 = new javax.swing.JPanel();
		jPanel9 = new javax.swing.JPanel();
		jPanel10 = new javax.swing.JPanel();
		jButtonNuovaArea = new javax.swing.JButton();
		jButtonRenameArea = new javax.swing.JButton();
		jButtonDuplicaArea = new javax.swing.JButton();
		jButtonEliminaArea = new javax.swing.JButton();
		jScrollPane3 = new javax.swing.JScrollPane();
		jListArea = new javax.swing.JList<>();
		jCheckBoxSelectAreaOnClick = new javax.swing.JCheckBox();
		jPanelAreaElements = new javax.swing.JPanel();
		jPanelAreaStations = new javax.swing.JPanel();
		jLabelLocalitaArea = new javax.swing.JLabel();
		jScrollPane4 = new javax.swing.JScrollPane();
		jListLocalitaArea = new javax.swing.JList<>();
		jCheckBoxShowStationOnClickArea = new javax.swing.JCheckBox();
		jPanelAreaLines = new javax.swing.JPanel();
		jLabelLineeArea = new javax.swing.JLabel();
		jScrollPane7 = new javax.swing.JScrollPane();
		jListLineeArea = new javax.swing.JList<>();
		jLabelUUID = new javax.swing.JLabel();
		jTextUUID = new javax.swing.JTextField();
		jPanel4 = new javax.swing.JPanel();
		controlloLayerGeografico1 = new com.cymelia.fondamentali.grafica.geo.MapSettingsPanel();
		// Built with trenoBase, so in the full constructor the controller must be assigned before
		// initComponents runs.
		pannelloControlloLayerInfrastruttura1 = new com.cymelia.graforete2.PannelloControlloLayerInfrastruttura((TrenoBase) trenoBase);
		jPanelSearch = new javax.swing.JPanel();
		jScrollPane5 = new javax.swing.JScrollPane();
		jListLocalitaRicerca = new javax.swing.JList<>();
		jPanelExport = new javax.swing.JPanel();
		jScrollPane8 = new javax.swing.JScrollPane();
		// The export and import lists are CheckBoxList instances, which later code casts back to
		// CheckBoxList to load its checkboxes.
		jListExportSimArea = new com.cymelia.fondamentali.CheckBoxList();
		jScrollPane9 = new javax.swing.JScrollPane();
		jListExportSimFiles = new com.cymelia.fondamentali.CheckBoxList();
		jButtonExportAreas = new javax.swing.JButton();
		jLabelExportSimFile = new javax.swing.JLabel();
		jLabelExportSimArea = new javax.swing.JLabel();
		jPanel2 = new javax.swing.JPanel();
		jLabelImportAreaCsvFile = new javax.swing.JLabel();
		jTextFieldImportAreaInputPath = new javax.swing.JTextField();
		jButtonOpenImportAreaCsvFile = new javax.swing.JButton();
		jLabelImportSimArea = new javax.swing.JLabel();
		jScrollPane10 = new javax.swing.JScrollPane();
		jListImportSimArea = new com.cymelia.fondamentali.CheckBoxList();
		jLabelImportSimFile = new javax.swing.JLabel();
		jScrollPane11 = new javax.swing.JScrollPane();
		jListImportSimFiles = new com.cymelia.fondamentali.CheckBoxList();
		jButtonImportAreas = new javax.swing.JButton();
		jPanel3 = new javax.swing.JPanel();
		jScrollPane12 = new javax.swing.JScrollPane();
		jTextAreaCreateSimAreaTrainList = new javax.swing.JTextArea();
		jLabelCreateSimAreaTrainList = new javax.swing.JLabel();
		jButtonCreateSimArea = new javax.swing.JButton();
		jComboBoxTipoCodice = new javax.swing.JComboBox<>();
		jLabelTipoCodice = new javax.swing.JLabel();
		jButtonSalva = new javax.swing.JButton();
		// The network panel is not created here; the field keeps the panel the constructor built,
		// which must be non-null when it is bordered and placed in the split pane below.
		pannelloRete = pannelloRete;

		// Closing is left to formWindowClosing, which can keep the window open when changes are
		// unsaved.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				formWindowClosing(evt);
			}
		});

		jTabbedPane1.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				jTabbedPane1StateChanged(evt);
			}
		});

		// Files tab: the file list with its buttons on top, the selected file's locations and
		// lines below.
		jPanelFile.setLayout(new java.awt.GridLayout(2, 1));

		jPanel5.setLayout(new java.awt.GridLayout(1, 2));

		jButtonNuovoFile.setText("new");
		jButtonNuovoFile.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonNuovoFileActionPerformed(evt);
			}
		});
		jPanel5.add(jButtonNuovoFile);

		jButtonRenameFile.setText("rename");
		jButtonRenameFile.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonRenameFileActionPerformed(evt);
			}
		});
		jPanel5.add(jButtonRenameFile);

		jButtonDuplicaFile.setText("duplicate");
		jButtonDuplicaFile.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonDuplicaFileActionPerformed(evt);
			}
		});
		jPanel5.add(jButtonDuplicaFile);

		jButtonEliminaFile.setText("delete");
		jButtonEliminaFile.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonEliminaFileActionPerformed(evt);
			}
		});
		jPanel5.add(jButtonEliminaFile);

		jScrollPane1.setBorder(javax.swing.BorderFactory.createEtchedBorder());

		jListFile.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
			public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
				jListFileValueChanged(evt);
			}
		});
		jScrollPane1.setViewportView(jListFile);

		javax.swing.GroupLayout jPanel6Layout = new javax.swing.GroupLayout(jPanel6);
		jPanel6.setLayout(jPanel6Layout);
		jPanel6Layout.setHorizontalGroup(
			jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(jPanel6Layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
					.addComponent(jScrollPane1, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 325, Short.MAX_VALUE)
					.addComponent(jPanel5, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 349, Short.MAX_VALUE))
				.addContainerGap())
		);
		jPanel6Layout.setVerticalGroup(
			jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(jPanel6Layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 192, Short.MAX_VALUE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jPanel5, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addContainerGap())
		);

		jPanelFile.add(jPanel6);

		jPanelFileElements.setLayout(new java.awt.GridLayout(1, 2, 5, 0));

		jLabelLocalitaFile.setText("jLabel1");

		jScrollPane2.setBorder(javax.swing.BorderFactory.createEtchedBorder());

		jListLocalitaFile.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
			public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
				jListLocalitaFileValueChanged(evt);
			}
		});
		jScrollPane2.setViewportView(jListLocalitaFile);

		// Checked by default; caricaDati then restores the saved value.
		jCheckBoxShowStationOnClickFile.setSelected(true);
		jCheckBoxShowStationOnClickFile.setText("show on graph");

		javax.swing.GroupLayout jPanelFileStationsLayout = new javax.swing.GroupLayout(jPanelFileStations);
		jPanelFileStations.setLayout(jPanelFileStationsLayout);
		jPanelFileStationsLayout.setHorizontalGroup(
			jPanelFileStationsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(jPanelFileStationsLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(jPanelFileStationsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addComponent(jScrollPane2, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
					.addGroup(jPanelFileStationsLayout.createSequentialGroup()
						.addGroup(jPanelFileStationsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
							.addComponent(jLabelLocalitaFile)
							.addComponent(jCheckBoxShowStationOnClickFile))
						.addContainerGap(63, Short.MAX_VALUE))))
		);
		jPanelFileStationsLayout.setVerticalGroup(
			jPanelFileStationsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(jPanelFileStationsLayout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jLabelLocalitaFile)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 171, Short.MAX_VALUE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jCheckBoxShowStationOnClickFile)
				.addContainerGap())
		);

		jPanelFileElements.add(jPanelFileStations);

		jLabelLineeFile.setText("jLabel1");

		jScrollPane6.setBorder(javax.swing.BorderFactory.createEtchedBorder());

		jListLineeFile.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
			public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
				jListLineeFileValueChanged(evt);
			}
		});
		jScrollPane6.setViewportView(jListLineeFile);

		javax.swing.GroupLayout jPanelFileLinesLayout = new javax.swing.GroupLayout(jPanelFileLines);
		jPanelFileLines.setLayout(jPanelFileLinesLayout);
		jPanelFileLinesLayout.setHorizontalGroup(
			jPanelFileLinesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(jPanelFileLinesLayout.createSequentialGroup()
				.addComponent(jScrollPane6, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
				.addContainerGap())
			.addGroup(jPanelFileLinesLayout.createSequentialGroup()
				.addComponent(jLabelLineeFile)
				.addGap(0, 136, Short.MAX_VALUE))
		);
		jPanelFileLinesLayout.setVerticalGroup(
			jPanelFileLinesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(jPanelFileLinesLayout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jLabelLineeFile)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jScrollPane6, javax.swing.GroupLayout.DEFAULT_SIZE, 198, Short.MAX_VALUE)
				.addContainerGap())
		);

		jPanelFileElements.add(jPanelFileLines);

		jPanelFile.add(jPanelFileElements);

		// Index 0, on which aggiornaSelezioneTabbedPane shows only the file polygons.
		jTabbedPane1.addTab("sim files", jPanelFile);

		jPanel8.setLayout(new java.awt.GridLayout(2, 1));

		jPanel10.setLayout(new java.awt.GridLayout(1, 3));

		jButtonNuovaArea.setText("new");
		jButtonNuovaArea.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonNuovaAreaActionPerformed(evt);
			}
		});
		jPanel10.add(jButtonNuovaArea);

		jButtonRenameArea.setText("rename");
		jButtonRenameArea.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonRenameAreaActionPerformed(evt);
			}
		});
		jPanel10.add(jButtonRenameArea);

		jButtonDuplicaArea.setText("duplicate");
		jButtonDuplicaArea.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonDuplicaAreaActionPerformed(evt);
			}
		});
		jPanel10.add(jButtonDuplicaArea);

		jButtonEliminaArea.setText("delete");
		jButtonEliminaArea.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonEliminaAreaActionPerformed(evt);
			}
		});
		jPanel10.add(jButtonEliminaArea);

		jScrollPane3.setBorder(javax.swing.BorderFactory.createEtchedBorder());

		jListArea.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
			public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
				jListAreaValueChanged(evt);
			}
		});
		jScrollPane3.setViewportView(jListArea);

		// Its state reaches the simulation layer through a mouse-click listener; caricaDati also
		// pushes the restored value by calling the handler directly.
		jCheckBoxSelectAreaOnClick.setSelected(true);
		jCheckBoxSelectAreaOnClick.setText("Enable automatic selection on graph click");
		jCheckBoxSelectAreaOnClick.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				jCheckBoxSelectAreaOnClickMouseClicked(evt);
			}
		});

		javax.swing.GroupLayout jPanel9Layout = new javax.swing.GroupLayout(jPanel9);
		jPanel9.setLayout(jPanel9Layout);
		jPanel9Layout.setHorizontalGroup(
			jPanel9Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(jPanel9Layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(jPanel9Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addComponent(jPanel10, javax.swing.GroupLayout.DEFAULT_SIZE, 349, Short.MAX_VALUE)
					.addComponent(jScrollPane3, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
					.addGroup(jPanel9Layout.createSequentialGroup()
						.addGap(0, 0, 0)
						.addComponent(jCheckBoxSelectAreaOnClick)
						.addGap(0, 0, Short.MAX_VALUE)))
				.addContainerGap())
		);
		jPanel9Layout.setVerticalGroup(
			jPanel9Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(jPanel9Layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jCheckBoxSelectAreaOnClick)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jScrollPane3, javax.swing.GroupLayout.DEFAULT_SIZE, 165, Short.MAX_VALUE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jPanel10, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addContainerGap())
		);

		jPanel8.add(jPanel9);

		jPanelAreaElements.setLayout(new java.awt.GridLayout(1, 2, 5, 0));

		jLabelLocalitaArea.setText("jLabel1");

		jScrollPane4.setBorder(javax.swing.BorderFactory.createEtchedBorder());

		jListLocalitaArea.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
			public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
				jListLocalitaAreaValueChanged(evt);
			}
		});
		jScrollPane4.setViewportView(jListLocalitaArea);

		jCheckBoxShowStationOnClickArea.setSelected(true);
		jCheckBoxShowStationOnClickArea.setText("show on graph");

		javax.swing.GroupLayout jPanelAreaStationsLayout = new javax.swing.GroupLayout(jPanelAreaStations);
		jPanelAreaStations.setLayout(jPanelAreaStationsLayout);
		jPanelAreaStationsLayout.setHorizontalGroup(
			jPanelAreaStationsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(jPanelAreaStationsLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(jPanelAreaStationsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addComponent(jScrollPane4, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
					.addGroup(jPanelAreaStationsLayout.createSequentialGroup()
						.addGroup(jPanelAreaStationsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
							.addComponent(jCheckBoxShowStationOnClickArea)
							.addComponent(jLabelLocalitaArea))
						.addContainerGap(63, Short.MAX_VALUE))))
		);
		jPanelAreaStationsLayout.setVerticalGroup(
			jPanelAreaStationsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(jPanelAreaStationsLayout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jLabelLocalitaArea)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jScrollPane4, javax.swing.GroupLayout.DEFAULT_SIZE, 171, Short.MAX_VALUE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jCheckBoxShowStationOnClickArea)
				.addContainerGap())
		);

		jPanelAreaElements.add(jPanelAreaStations);

		jLabelLineeArea.setText("jLabel1");

		jScrollPane7.setBorder(javax.swing.BorderFactory.createEtchedBorder());

		jListLineeArea.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
			public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
				jListLineeAreaValueChanged(evt);
			}
		});
		jScrollPane7.setViewportView(jListLineeArea);

		jLabelUUID.setText("jLabel1");

		// Shows the selected area's UUID read-only; jListAreaValueChanged fills or clears it.
		jTextUUID.setEditable(false);
		jTextUUID.setText("jTextField1");

		javax.swing.GroupLayout jPanelAreaLinesLayout = new javax.swing.GroupLayout(jPanelAreaLines);
		jPanelAreaLines.setLayout(jPanelAreaLinesLayout);
		jPanelAreaLinesLayout.setHorizontalGroup(
			jPanelAreaLinesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(jPanelAreaLinesLayout.createSequentialGroup()
				.addComponent(jLabelLineeArea)
				.addGap(0, 0, Short.MAX_VALUE))
			.addGroup(jPanelAreaLinesLayout.createSequentialGroup()
				.addGroup(jPanelAreaLinesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addComponent(jScrollPane7, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
					.addGroup(jPanelAreaLinesLayout.createSequentialGroup()
						.addComponent(jLabelUUID)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jTextUUID, javax.swing.GroupLayout.DEFAULT_SIZE, 122, Short.MAX_VALUE)))
				.addContainerGap())
		);
		jPanelAreaLinesLayout.setVerticalGroup(
			jPanelAreaLinesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(jPanelAreaLinesLayout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jLabelLineeArea)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jScrollPane7, javax.swing.GroupLayout.DEFAULT_SIZE, 169, Short.MAX_VALUE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
				.addGroup(jPanelAreaLinesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
					.addComponent(jTextUUID, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(jLabelUUID)))
		);

		jPanelAreaElements.add(jPanelAreaLines);

		jPanel8.add(jPanelAreaElements);

		// Index 1, which the create-from-trains handler selects after building an area.
		jTabbedPane1.addTab("sim area", jPanel8);

		javax.swing.GroupLayout jPanel4Layout = new javax.swing.GroupLayout(jPanel4);
		jPanel4.setLayout(jPanel4Layout);
		jPanel4Layout.setHorizontalGroup(
			jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(jPanel4Layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addComponent(controlloLayerGeografico1, javax.swing.GroupLayout.DEFAULT_SIZE, 325, Short.MAX_VALUE)
					.addComponent(pannelloControlloLayerInfrastruttura1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addContainerGap())
		);
		jPanel4Layout.setVerticalGroup(
			jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(jPanel4Layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(controlloLayerGeografico1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(pannelloControlloLayerInfrastruttura1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);

		// Index 2, on which the simulation layer draws nothing.
		jTabbedPane1.addTab("view", jPanel4);

		jScrollPane5.setBorder(javax.swing.BorderFactory.createEtchedBorder());

		jListLocalitaRicerca.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
			public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
				jListLocalitaRicercaValueChanged(evt);
			}
		});
		jScrollPane5.setViewportView(jListLocalitaRicerca);

		javax.swing.GroupLayout jPanelSearchLayout = new javax.swing.GroupLayout(jPanelSearch);
		jPanelSearch.setLayout(jPanelSearchLayout);
		jPanelSearchLayout.setHorizontalGroup(
			jPanelSearchLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(jPanelSearchLayout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jScrollPane5, javax.swing.GroupLayout.DEFAULT_SIZE, 349, Short.MAX_VALUE)
				.addContainerGap())
		);
		jPanelSearchLayout.setVerticalGroup(
			jPanelSearchLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(jPanelSearchLayout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jScrollPane5, javax.swing.GroupLayout.DEFAULT_SIZE, 454, Short.MAX_VALUE)
				.addContainerGap())
		);

		jTabbedPane1.addTab("search", jPanelSearch);

		jListExportSimArea.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
		jScrollPane8.setViewportView(jListExportSimArea);

		jListExportSimFiles.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
		jScrollPane9.setViewportView(jListExportSimFiles);

		jButtonExportAreas.setText("export");
		jButtonExportAreas.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonExportAreasActionPerformed(evt);
			}
		});

		jLabelExportSimFile.setText("SimFiles");

		jLabelExportSimArea.setText("SimArea");

		javax.swing.GroupLayout jPanelExportLayout = new javax.swing.GroupLayout(jPanelExport);
		jPanelExport.setLayout(jPanelExportLayout);
		jPanelExportLayout.setHorizontalGroup(
			jPanelExportLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(jPanelExportLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(jPanelExportLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addComponent(jScrollPane8)
					.addComponent(jScrollPane9, javax.swing.GroupLayout.DEFAULT_SIZE, 349, Short.MAX_VALUE)
					.addComponent(jButtonExportAreas, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addGroup(jPanelExportLayout.createSequentialGroup()
						.addGroup(jPanelExportLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
							.addComponent(jLabelExportSimFile)
							.addComponent(jLabelExportSimArea))
						.addGap(0, 0, Short.MAX_VALUE)))
				.addContainerGap())
		);
		jPanelExportLayout.setVerticalGroup(
			jPanelExportLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(jPanelExportLayout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jLabelExportSimFile)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jScrollPane9, javax.swing.GroupLayout.DEFAULT_SIZE, 184, Short.MAX_VALUE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(jLabelExportSimArea)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jScrollPane8, javax.swing.GroupLayout.DEFAULT_SIZE, 183, Short.MAX_VALUE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jButtonExportAreas)
				.addContainerGap())
		);

		jTabbedPane1.addTab("export", jPanelExport);

		jLabelImportAreaCsvFile.setText("input file");

		jButtonOpenImportAreaCsvFile.setText("select");
		jButtonOpenImportAreaCsvFile.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonOpenImportAreaCsvFileActionPerformed(evt);
			}
		});

		jLabelImportSimArea.setText("SimArea");

		jListImportSimArea.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
		jScrollPane10.setViewportView(jListImportSimArea);

		jLabelImportSimFile.setText("SimFiles");

		jListImportSimFiles.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
		jScrollPane11.setViewportView(jListImportSimFiles);

		jButtonImportAreas.setText("import");
		jButtonImportAreas.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonImportAreasActionPerformed(evt);
			}
		});

		javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
		jPanel2.setLayout(jPanel2Layout);
		jPanel2Layout.setHorizontalGroup(
			jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(jPanel2Layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addComponent(jButtonImportAreas, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addGroup(jPanel2Layout.createSequentialGroup()
						.addComponent(jLabelImportAreaCsvFile)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jTextFieldImportAreaInputPath)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(jButtonOpenImportAreaCsvFile))
					.addComponent(jScrollPane10, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 349, Short.MAX_VALUE)
					.addComponent(jScrollPane11, javax.swing.GroupLayout.DEFAULT_SIZE, 349, Short.MAX_VALUE)
					.addGroup(jPanel2Layout.createSequentialGroup()
						.addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
							.addComponent(jLabelImportSimFile)
							.addComponent(jLabelImportSimArea))
						.addGap(0, 0, Short.MAX_VALUE)))
				.addContainerGap())
		);
		jPanel2Layout.setVerticalGroup(
			jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(jPanel2Layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
					.addComponent(jLabelImportAreaCsvFile)
					.addComponent(jTextFieldImportAreaInputPath, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(jButtonOpenImportAreaCsvFile))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(jLabelImportSimFile)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jScrollPane11, javax.swing.GroupLayout.DEFAULT_SIZE, 169, Short.MAX_VALUE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jLabelImportSimArea)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jScrollPane10, javax.swing.GroupLayout.DEFAULT_SIZE, 163, Short.MAX_VALUE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(jButtonImportAreas)
				.addContainerGap())
		);

		jTabbedPane1.addTab("import", jPanel2);

		jTextAreaCreateSimAreaTrainList.setColumns(20);
		jTextAreaCreateSimAreaTrainList.setLineWrap(true);
		jTextAreaCreateSimAreaTrainList.setRows(5);
		jScrollPane12.setViewportView(jTextAreaCreateSimAreaTrainList);

		jLabelCreateSimAreaTrainList.setText("train list");

		jButtonCreateSimArea.setText("create sim area");
		jButtonCreateSimArea.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonCreateSimAreaActionPerformed(evt);
			}
		});

		javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
		jPanel3.setLayout(jPanel3Layout);
		jPanel3Layout.setHorizontalGroup(
			jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(jPanel3Layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addGroup(jPanel3Layout.createSequentialGroup()
						.addComponent(jLabelCreateSimAreaTrainList)
						.addGap(0, 0, Short.MAX_VALUE))
					.addComponent(jButtonCreateSimArea, javax.swing.GroupLayout.DEFAULT_SIZE, 349, Short.MAX_VALUE)
					.addComponent(jScrollPane12, javax.swing.GroupLayout.Alignment.TRAILING))
				.addContainerGap())
		);
		jPanel3Layout.setVerticalGroup(
			jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(jPanel3Layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jLabelCreateSimAreaTrainList)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jScrollPane12, javax.swing.GroupLayout.DEFAULT_SIZE, 402, Short.MAX_VALUE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jButtonCreateSimArea)
				.addContainerGap())
		);

		// Index 6; its text area can also be filled from outside through updateTrainsList.
		jTabbedPane1.addTab("simulation area from trains", jPanel3);

		// Uses the model the constructor built before calling initComponents; choosing a code type
		// refreshes every list that shows descriptions.
		jComboBoxTipoCodice.setModel(tipoCodiceModel);
		jComboBoxTipoCodice.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jComboBoxTipoCodiceActionPerformed(evt);
			}
		});

		jLabelTipoCodice.setText("jLabel5");

		jButtonSalva.setText("save");
		jButtonSalva.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonSalvaActionPerformed(evt);
			}
		});

		javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(
			jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(jPanel1Layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addComponent(jTabbedPane1)
					.addGroup(jPanel1Layout.createSequentialGroup()
						.addComponent(jComboBoxTipoCodice, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jLabelTipoCodice)
						.addGap(0, 0, Short.MAX_VALUE))
					.addComponent(jButtonSalva, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addGap(0, 0, 0))
		);
		jPanel1Layout.setVerticalGroup(
			jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
					.addComponent(jComboBoxTipoCodice, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(jLabelTipoCodice))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jTabbedPane1)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jButtonSalva)
				.addContainerGap())
		);

		jSplitPane1.setLeftComponent(jPanel1);

		pannelloRete.setBorder(javax.swing.BorderFactory.createEtchedBorder());

		javax.swing.GroupLayout pannelloReteLayout = new javax.swing.GroupLayout(pannelloRete);
		pannelloRete.setLayout(pannelloReteLayout);
		pannelloReteLayout.setHorizontalGroup(
			pannelloReteLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGap(0, 434, Short.MAX_VALUE)
		);
		pannelloReteLayout.setVerticalGroup(
			pannelloReteLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGap(0, 0, Short.MAX_VALUE)
		);

		jSplitPane1.setRightComponent(pannelloRete);

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addGap(0, 0, 0)
				.addComponent(jSplitPane1)
				.addGap(0, 0, 0))
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addGap(0, 0, 0)
				.addComponent(jSplitPane1)
				.addGap(0, 0, 0))
		);

		pack();
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * With unsaved data, any answer other than yes (no, cancel or a closed dialog) keeps the
	 * window open; yes closes without writing the pending changes, because close stores only
	 * window and view settings.
	 */
	final void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
		if(hasUnsavedData()) if(Dialogs.askYesNo(this,testi.getString("AreaSimulazione.unsavedChangesMessage"),testi.getString("AreaSimulazione.unsavedChangesTitle"),Dialogs.YES_NO_CANCEL_OPTION_TYPE)!= Dialogs.YES_RESULT) return;
		close();
	}//GEN-LAST:event_formWindowClosing

	final void jComboBoxTipoCodiceActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBoxTipoCodiceActionPerformed
		// Ignored until construction ends, and whenever the combo has no selection.
		if(!inizializzato || jComboBoxTipoCodice.getSelectedItem() == null) return;

		infrastruttura.setTipoCodice(tipoCodiceModel.getSelectedItem());
		riempiListLocalitaRicerca();

		// Passing null is enough: both handlers ignore the event and reread the current list
		// selections.
		jListFileValueChanged(null);
		jListAreaValueChanged(null);

		pannelloRete.repaint();
	}//GEN-LAST:event_jComboBoxTipoCodiceActionPerformed

	final void jButtonSalvaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSalvaActionPerformed
		// Both checks must pass before save runs, and save then performs its own polygon and
		// disjointness checks as well.
		if(verificaOverlapSimulationFiles())
			if(verificaLocalitaInSimAreaESimFile()) save();
	}//GEN-LAST:event_jButtonSalvaActionPerformed

	/**
	 * Refuses saving when an area contains a location that no file covers. When no file remains
	 * the check is skipped; otherwise the first area holding uncovered locations gets an error
	 * listing their descriptions and the result is false.
	 */
	private boolean verificaLocalitaInSimAreaESimFile() {
		//verifica che tutte le località di area sim siano anche comprese nei sim files

		boolean tuttiGliAreSim = true;
		// tuttiGliAreSim stays true only when every file id is marked deleted, which includes the
		// case of no files at all.
		for(Integer i : mapFileSimulazione.keySet()) if(!setFileEliminati.contains(i)) tuttiGliAreSim = false;
		if(tuttiGliAreSim) return true;

		// Starts from every location of the infrastructure and removes those inside any file,
		// leaving only the uncovered ones.
		Set<Integer> localitaDaTestare = new HashSet<>(interfacciaOrario.getInfrastruttura().getMappaLocalita().keySet());
		for(FileSimulazione f : mapFileSimulazione.values()) localitaDaTestare.removeAll(f.localitaComprese);
		if(!localitaDaTestare.isEmpty()) {
			for(AreaSimulazione a : mapAreaSimulazione.values()) {
				Set<Integer> localitaIncongruenti = new HashSet<>(a.localitaComprese);
				localitaIncongruenti.retainAll(localitaDaTestare);
				if(!localitaIncongruenti.isEmpty()) {
					int i=0;
					String avviso = "";
					for (Integer j : localitaIncongruenti) {
						if(!avviso.isEmpty()) avviso += ", ";
						// Lists at most 400 names, breaking the line before every 20th: with 450
						// uncovered locations, names 1 to 400 appear in rows of 20 and then the
						// "and N others" text with N = 450 - 400 = 50. The ", " separator is
						// appended before the break or the closing text.
						if(i>0 && i%20==0 && i<localitaIncongruenti.size()) if(i%400==0) {
							avviso += MessageFormat.format(testi.getString("AreaSimulazione.eAltriN"),localitaIncongruenti.size()-i);
							break;
						} else avviso += "\n";
						avviso += interfacciaOrario.getInfrastruttura().getMappaLocalita().get(j).getDescrizione(tipoCodiceModel.getSelectedItem());
						i++;
					}
					Dialogs.showMessageWithType(this,MessageFormat.format(testi.getString("AreaSimulazione.localitaSetNonInAreaCompleto"),a.descrizione,avviso),testi.getString("AreaSimulazione.errore"),Dialogs.ERROR_MESSAGE_TYPE);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Compares every ordered pair of files not marked deleted and fails on the first location id
	 * found in both, naming the two files; each pair is visited in both orders, but the first
	 * shared id ends the scan.
	 */
	private boolean verificaOverlapSimulationFiles() {
		//overlap FileSimulazione
		for(Integer i : mapFileSimulazione.keySet()) {
			if(setFileEliminati.contains(i)) continue;
			for(Integer j : mapFileSimulazione.keySet()) {
				if(i.equals(j)||setFileEliminati.contains(j)) continue;
				for(Integer k : mapFileSimulazione.get(i).localitaComprese) {
					if(mapFileSimulazione.get(j).localitaComprese.contains(k)) {
						Dialogs.showMessageWithType(this,MessageFormat.format(testi.getString("AreaSimulazione.fileOverlapping"),mapFileSimulazione.get(i).descrizione,mapFileSimulazione.get(j).descrizione),testi.getString("AreaSimulazione.errore"),Dialogs.ERROR_MESSAGE_TYPE);
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * With no selection both detail lists are cleared and the method returns. Otherwise the first
	 * selected description (JList returns the lowest selected index) is looked up in the
	 * case-insensitive map, its polygon is highlighted and its location and line lists filled.
	 * Rename and duplicate are disabled when more than one file is selected.
	 */
	final void jListFileValueChanged(javax.swing.event.ListSelectionEvent evt) {//GEN-FIRST:event_jListFileValueChanged
		String descrizione = jListFile.getSelectedValue();

		if(descrizione==null) {
			aggiornaListaLocalitaFile(null);
			aggiornaListaLineeFile(null);

			return;
		}
		if(mapDescrizioneFileSimulazione.containsKey(descrizione)) {
			int i = mapDescrizioneFileSimulazione.get(descrizione);
			layerSimulazione.setPoligonoSelezionato(i);

			aggiornaListaLocalitaFile(i);
			aggiornaListaLineeFile(i);
		}
		jButtonDuplicaFile.setEnabled(jListFile.getSelectedValuesList().size()<=1);
		jButtonRenameFile.setEnabled(jListFile.getSelectedValuesList().size()<=1);
	}//GEN-LAST:event_jListFileValueChanged

	/**
	 * Same flow as jListFileValueChanged for areas, also showing the area's UUID; clearing the
	 * selection empties the UUID field.
	 */
	final void jListAreaValueChanged(javax.swing.event.ListSelectionEvent evt) {//GEN-FIRST:event_jListAreaValueChanged
		String descrizione = jListArea.getSelectedValue();

		if(descrizione==null) {
			aggiornaListaLocalitaArea(null);
			aggiornaListaLineeArea(null);
			jTextUUID.setText("");

			return;
		}
		if(mapDescrizioneAreaSimulazione.containsKey(descrizione)) {
			int i = mapDescrizioneAreaSimulazione.get(descrizione);
			layerSimulazione.setPoligonoSelezionato(i);

			aggiornaListaLocalitaArea(i);
			aggiornaListaLineeArea(i);
			jTextUUID.setText(mapAreaSimulazione.get(i).uuid);
		}
		jButtonDuplicaArea.setEnabled(jListArea.getSelectedValuesList().size()<=1);
		jButtonRenameArea.setEnabled(jListArea.getSelectedValuesList().size()<=1);
	}//GEN-LAST:event_jListAreaValueChanged

	/**
	 * Looks the description up among location descriptions for the selected code type and, when
	 * found, centres every layer whose class is exactly LayerInfrastruttura on that location;
	 * subclasses are not matched.
	 */
	private void selezionaLocalitaSuMappa(String descrizione) {
		Map<String, Integer> mappaLocaId=interfacciaOrario.getInfrastruttura().getMappaDescrizioniLocalita(tipoCodiceModel.getSelectedId());

		Integer idLoc=mappaLocaId.get(descrizione);

		if(idLoc!=null){
			for(GraphicLayer ll : pannelloRete.getLayers()) {
				if (ll.getClass().equals(LayerInfrastruttura.class)) {
					LayerInfrastruttura l = (LayerInfrastruttura) ll;
					l.centraSuLocalita(descrizione);
				}
			}
		}
	}

	/**
	 * Proposes the default name with the first free suffix " 2", " 3", ...: with "X" and "X 2"
	 * taken it offers "X 3". The prompt repeats until a trimmed, non-empty, unused name is entered
	 * or the user cancels; a rejected entry becomes the next proposal. Names are compared
	 * case-insensitively.
	 */
	final void jButtonNuovaAreaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonNuovaAreaActionPerformed
		String nomeSet = "";
		String nomeProposto = testi.getString("AreaSimulazione.nomePredefinitoNuovoSet");
		String nomefile1 = nomeProposto;
		for(int i=2;isNomeAreaInUso(nomefile1);i++) nomefile1 = nomeProposto+" "+i;
		nomeProposto = nomefile1;
		while(nomeSet!=null) {
			nomeSet = Dialogs.promptTextWithInitial(this,testi.getString("AreaSimulazione.nomeNuovoSet"),nomeProposto);
			if(nomeSet!=null) {
				nomeSet = nomeSet.trim();
				if(!nomeSet.isEmpty()&&!isNomeAreaInUso(nomeSet)) break;
				nomeProposto = nomeSet;
				Dialogs.showMessageWithType(this,testi.getString("AreaSimulazione.nomeSetInUso"),testi.getString("AreaSimulazione.nomeSetInUsoTitolo"),Dialogs.ERROR_MESSAGE_TYPE);
			}
		}
		if(nomeSet==null) return;
		AreaSimulazione areaSimulazione = new AreaSimulazione();
		// Takes the next temporary negative id, e.g. -1 for the first new area of this window,
		// then -2.
		areaSimulazione.idArea = nuovoIdArea--;
		areaSimulazione.descrizione = nomeSet;
		mapAreaSimulazione.put(areaSimulazione.idArea,areaSimulazione);
		setAreeAggiunte.add(areaSimulazione.idArea);
		// Rebuilds the lists so the new name exists before it is selected below.
		aggiornaMappeDescrizioni();

		//Seleziona l'area appena creata in jListArea
		jListArea.setSelectedValue(nomeSet, true);
	}//GEN-LAST:event_jButtonNuovaAreaActionPerformed

	/**
	 * Same naming loop as for areas, checked against file names only, so a file may share a name
	 * with an area.
	 */
	final void jButtonNuovoFileActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonNuovoFileActionPerformed
		String nomeSet = "";
		String nomeProposto = testi.getString("AreaSimulazione.nomePredefinitoNuovaArea");
		String nomefile1 = nomeProposto;
		for(int i=2;isNomeFileInUso(nomefile1);i++) nomefile1 = nomeProposto+" "+i;
		nomeProposto = nomefile1;
		while(nomeSet!=null) {
			nomeSet = Dialogs.promptTextWithInitial(this,testi.getString("AreaSimulazione.nomeNuovaArea"),nomeProposto);
			if(nomeSet!=null) {
				nomeSet = nomeSet.trim();
				if(!nomeSet.isEmpty()&&!isNomeFileInUso(nomeSet)) break;
				nomeProposto = nomeSet;
				Dialogs.showMessageWithType(this,testi.getString("AreaSimulazione.nomeAreaInUso"),testi.getString("AreaSimulazione.nomeAreaInUsoTitolo"),Dialogs.ERROR_MESSAGE_TYPE);
			}
		}
		if(nomeSet==null) return;
		FileSimulazione fileSimulazione = new FileSimulazione();
		fileSimulazione.idFile = nuovoIdFile--;
		fileSimulazione.descrizione = nomeSet;
		mapFileSimulazione.put(fileSimulazione.idFile,fileSimulazione);
		setFileAggiunti.add(fileSimulazione.idFile);
		aggiornaMappeDescrizioni();

		//Seleziona il file appena creato in jListFile
		jListFile.setSelectedValue(nomeSet, true);
	}//GEN-LAST:event_jButtonNuovoFileActionPerformed

	/**
	 * Works on the list returned for the selection, so rebuilding the list model inside the loop
	 * does not disturb the iteration. Each id goes to the deleted set and leaves the map; a file
	 * added earlier in this window also stays in the added set, and the add step skips it later
	 * because the map no longer holds it.
	 */
	final void jButtonEliminaFileActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonEliminaFileActionPerformed
		Iterator<String> iterator = jListFile.getSelectedValuesList().iterator();
		while(iterator.hasNext()) {
			String descrizione = iterator.next();
			setFileEliminati.add(mapDescrizioneFileSimulazione.get(descrizione));
			mapFileSimulazione.remove(mapDescrizioneFileSimulazione.get(descrizione));
			aggiornaMappeDescrizioni();
			aggiornaSelezioneTabbedPane();
		}
	}//GEN-LAST:event_jButtonEliminaFileActionPerformed

	/**
	 * Same as for files; the removed area's name is free again at once, because the description
	 * map is rebuilt without it.
	 */
	final void jButtonEliminaAreaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonEliminaAreaActionPerformed
		Iterator<String> iterator = jListArea.getSelectedValuesList().iterator();
		while(iterator.hasNext()) {
			String descrizione = iterator.next();
			setAreeEliminate.add(mapDescrizioneAreaSimulazione.get(descrizione));
			mapAreaSimulazione.remove(mapDescrizioneAreaSimulazione.get(descrizione));
			aggiornaMappeDescrizioni();
			aggiornaSelezioneTabbedPane();
		}
	}//GEN-LAST:event_jButtonEliminaAreaActionPerformed

	/**
	 * Every tab switch chooses again what the simulation layer draws.
	 */
	final void jTabbedPane1StateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_jTabbedPane1StateChanged
		aggiornaSelezioneTabbedPane();
	}//GEN-LAST:event_jTabbedPane1StateChanged

	final void jButtonDuplicaAreaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonDuplicaAreaActionPerformed
		// Works on a single selection and finds the source by exact, case-sensitive description,
		// the last match winning. Since the source name is in use, duplicating "X" first offers "X
		// 2". Each vertex is rebuilt with new Posizione(p) and the location ids go into a new
		// HashSet, so the copy and the source share no list or set.
		if(jListArea.getSelectedValuesList().size()>1) return;
		String nomeSet = "";
		String selected = jListArea.getSelectedValue();
		AreaSimulazione areaSimulazione = null;
		for(AreaSimulazione s : mapAreaSimulazione.values()) if(s.descrizione.equals(selected)) areaSimulazione = s;
		if(areaSimulazione==null) return;
		String nomeProposto = selected;
		String nomefile1 = nomeProposto;
		for(int i=2;isNomeAreaInUso(nomefile1);i++) nomefile1 = selected+" "+i;
		nomeProposto = nomefile1;
		while(nomeSet!=null) {
			nomeSet = Dialogs.promptTextWithInitial(this,testi.getString("AreaSimulazione.nomeNuovoSet"),nomeProposto);
			if(nomeSet!=null) {
				nomeSet = nomeSet.trim();
				if(!nomeSet.isEmpty()&&!isNomeAreaInUso(nomeSet)) break;
				nomeProposto = nomeSet;
				Dialogs.showMessageWithType(this,testi.getString("AreaSimulazione.nomeSetInUso"),testi.getString("AreaSimulazione.nomeSetInUsoTitolo"),Dialogs.ERROR_MESSAGE_TYPE);
			}
		}
		if(nomeSet==null) return;
		AreaSimulazione newAreaSimulazione = new AreaSimulazione();
		newAreaSimulazione.idArea= nuovoIdArea--;
		newAreaSimulazione.descrizione = nomeSet;
		mapAreaSimulazione.put(newAreaSimulazione.idArea,newAreaSimulazione);
		setAreeAggiunte.add(newAreaSimulazione.idArea);
		for(Posizione p : areaSimulazione.polilinea) newAreaSimulazione.polilinea.add(new Posizione(p));
		newAreaSimulazione.localitaComprese = new HashSet<>(areaSimulazione.localitaComprese);
		aggiornaMappeDescrizioni();

		//Seleziona l'area appena creata in jListArea
		jListArea.setSelectedValue(nomeSet, true);
	}//GEN-LAST:event_jButtonDuplicaAreaActionPerformed

	/**
	 * Single selection only; cancel, an empty entry or the unchanged name does nothing. The
	 * duplicate test is case-insensitive, so renaming "abc" to "ABC" is refused as a duplicate.
	 * The id is marked modified; a new negative id is skipped by the update step, and the add step
	 * writes the object with its current name.
	 */
	final void jButtonRenameFileActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonRenameFileActionPerformed
		if(jListFile.getSelectedValuesList().size()>1) return;
		String selected = jListFile.getSelectedValue();
		if(selected==null) return;
		String nomeScelto = Dialogs.promptTextWithValue(testi.getString("AreaSimulazione.enterNewSetName"),selected);
		if(nomeScelto==null||nomeScelto.equals(selected)||nomeScelto.isEmpty()) return;
		if(mapDescrizioneFileSimulazione.containsKey(nomeScelto)) {
			Dialogs.showMessageWithType(this,testi.getString("AreaSimulazione.erroreNomeDuplicato"),testi.getString("AreaSimulazione.errore"),Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}
		int i = mapDescrizioneFileSimulazione.get(selected);
		mapFileSimulazione.get(i).descrizione=nomeScelto;
		setFileModificati.add(i);
		aggiornaMappeDescrizioni();
		aggiornaSelezioneTabbedPane();

		//Seleziona il file rinominato in jListFile
		jListFile.setSelectedValue(nomeScelto, true);
	}//GEN-LAST:event_jButtonRenameFileActionPerformed

	/**
	 * Same rules as renaming a file, applied to areas and their own name map.
	 */
	final void jButtonRenameAreaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonRenameAreaActionPerformed
		if(jListArea.getSelectedValuesList().size()>1) return;
		String selected = jListArea.getSelectedValue();
		if(selected==null) return;
		String nomeScelto = Dialogs.promptTextWithValue(testi.getString("AreaSimulazione.enterNewSetName"),selected);
		if(nomeScelto==null||nomeScelto.equals(selected)||nomeScelto.isEmpty()) return;
		if(mapDescrizioneAreaSimulazione.containsKey(nomeScelto)) {
			Dialogs.showMessageWithType(this,testi.getString("AreaSimulazione.erroreNomeDuplicato"),testi.getString("AreaSimulazione.errore"),Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}
		int i = mapDescrizioneAreaSimulazione.get(selected);
		AreaSimulazione areaSimulazione = mapAreaSimulazione.get(i);
		areaSimulazione.descrizione=nomeScelto;
		setAreeModificate.add(i);
		aggiornaMappeDescrizioni();
		aggiornaSelezioneTabbedPane();

		//Seleziona l'area rinominata in jListArea
		jListArea.setSelectedValue(nomeScelto, true);
	}//GEN-LAST:event_jButtonRenameAreaActionPerformed

	/**
	 * Centres the map on the clicked location only while the show-on-graph box of this tab is
	 * checked.
	 */
	final void jListLocalitaFileValueChanged(javax.swing.event.ListSelectionEvent evt) {//GEN-FIRST:event_jListLocalitaFileValueChanged
		if(jCheckBoxShowStationOnClickFile.isSelected()) selezionaLocalitaSuMappa(jListLocalitaFile.getSelectedValue());
	}//GEN-LAST:event_jListLocalitaFileValueChanged

	final void jListLocalitaAreaValueChanged(javax.swing.event.ListSelectionEvent evt) {//GEN-FIRST:event_jListLocalitaAreaValueChanged
		if(jCheckBoxShowStationOnClickArea.isSelected()) selezionaLocalitaSuMappa(jListLocalitaArea.getSelectedValue());
	}//GEN-LAST:event_jListLocalitaAreaValueChanged

	/**
	 * The search list always centres the map on the chosen location.
	 */
	final void jListLocalitaRicercaValueChanged(javax.swing.event.ListSelectionEvent evt) {//GEN-FIRST:event_jListLocalitaRicercaValueChanged
		selezionaLocalitaSuMappa(jListLocalitaRicerca.getSelectedValue());
	}//GEN-LAST:event_jListLocalitaRicercaValueChanged

	final void jListLineeFileValueChanged(javax.swing.event.ListSelectionEvent evt) {//GEN-FIRST:event_jListLineeFileValueChanged
	}//GEN-LAST:event_jListLineeFileValueChanged

	final void jListLineeAreaValueChanged(javax.swing.event.ListSelectionEvent evt) {//GEN-FIRST:event_jListLineeAreaValueChanged
	}//GEN-LAST:event_jListLineeAreaValueChanged

	/**
	 * Pushes the checkbox state to the simulation layer, which then enables or disables selecting
	 * polygons by clicking the map.
	 */
	final void jCheckBoxSelectAreaOnClickMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jCheckBoxSelectAreaOnClickMouseClicked
		layerSimulazione.setClickSelectionEnabled(jCheckBoxSelectAreaOnClick.isSelected());
	}//GEN-LAST:event_jCheckBoxSelectAreaOnClickMouseClicked

	/**
	 * Asks for a target file starting from the last export directory kept in scenario data,
	 * remembers the chosen directory, and appends ".csv" unless the name already ends with it in
	 * any case ("a.CSV" is kept). The writer is closed by try-with-resources, and an IOException
	 * is reported with its message.
	 */
	final void jButtonExportAreasActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonExportAreasActionPerformed
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setAcceptAllFileFilterUsed(true);
		fileChooser.setDialogTitle(testi.getString("AreaSimulazione.ExportFile"));
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChooser.setFileFilter(new SimpleFileFilter("csv"));
		Map<String, Object> moduleData=trenoBase.getScenarioData(nomeModulo);
		if(moduleData.get("SimAreaExportDirectory")!=null) {
			fileChooser.setCurrentDirectory((File)moduleData.get("SimAreaExportDirectory"));
		}
		int userSelection = fileChooser.showSaveDialog(this);
		if(userSelection == JFileChooser.APPROVE_OPTION) {
			moduleData.put("SimAreaExportDirectory",fileChooser.getSelectedFile().getParentFile());
			File fileToSave = fileChooser.getSelectedFile();
			if(!fileToSave.getName().toLowerCase().endsWith(".csv")) fileToSave = new File(fileToSave.getAbsolutePath() + ".csv");

			// RFC 4180 quoting, with the comma from DEFAULT_CSV_SEPARATOR as delimiter.
			try(CSVPrinter out = new CSVPrinter(
					new FileWriter(fileToSave), CSVFormat.RFC4180.withDelimiter(DEFAULT_CSV_SEPARATOR.charAt(0)))) {

				//Stampa l'intestazione del csv ("Name","Type","Index","Latitude","Longitude")
				printExportSimAreaHeader(out);

				printExportAreaData(out);

			} catch(IOException ex) {
	            Dialogs.showMessage(this, ex.getMessage(), Dialogs.ERROR_MESSAGE_TYPE);
	        }
			Dialogs.showMessage(this, testi.getString("AreaSimulazione.ExportCompleted"), Dialogs.INFORMATION_MESSAGE_TYPE);
		}
	}//GEN-LAST:event_jButtonExportAreasActionPerformed

	/**
	 * Writes the single header record in the column order the import reads by position.
	 */
	private static void printExportSimAreaHeader(CSVPrinter out) throws IOException {
		List<String> l = Arrays.asList(EXPORT_AREA_HEADER_NAME,EXPORT_AREA_HEADER_TYPE,EXPORT_AREA_HEADER_POS,
				EXPORT_AREA_HEADER_LATITUDE,EXPORT_AREA_HEADER_LONGITUDE);
		out.printRecord(l);
	}

	/**
	 * Writes only checked entries, areas first and then files, each in the case-insensitive name
	 * order of the export lists.
	 */
	private void printExportAreaData(CSVPrinter out) throws IOException {
		//Stampa per ogni SimArea tutti i dati di posizione della SimArea associata
		for(Entry<Integer, JCheckBox> e : mapExportSimAreaIdCheckbox.entrySet()) {
			if(!e.getValue().isSelected()) continue;
			//Recupera un riferimento all'oggetto dalla mappa
			AreaSimulazione obj = mapAreaSimulazione.get(e.getKey());
			// An area without vertices, such as one built from trains, still gets one row with
			// index 0 and empty coordinates, so re-importing it yields an area with an empty
			// polygon; files without vertices produce no rows.
			if(obj.polilinea.isEmpty())
				//Stampa una riga senza coordinate
				out.printRecord(Arrays.asList(obj.descrizione,EXPORT_AREA_DATA_TYPE_SIMAREA,"0","",""));
			else {
				//Stampa una riga per ogni vertice della SimArea; l'index parte da 1
				int index = 1;
				// An area "North" with three vertices gives rows North,Area,1 then 2 then 3, each
				// with its coordinates, in polygon order; the import rebuilds that order from this
				// 1-based index.
				for(Posizione p : obj.polilinea)
					out.printRecord(Arrays.asList(
							obj.descrizione,	//Name
							EXPORT_AREA_DATA_TYPE_SIMAREA,	//Type
							Integer.toString(index++),		//Index del vertice [da 1 a n]
							Double.toString(p.latitudine),	//Latitude
							Double.toString(p.longitudine)	//Longitude
							));
			}
		}

		//Stampa per ogni SimFile tutti i dati di posizione del SimFile associato
		for(Entry<Integer, JCheckBox> e : mapExportSimFileIdCheckbox.entrySet()) {
			if(!e.getValue().isSelected()) continue;
			//Recupera un riferimento all'oggetto dalla mappa
			FileSimulazione obj = mapFileSimulazione.get(e.getKey());
			//Stampa una riga per ogni vertice del SimFile; l'index parte da 1
			int index = 1;
			for(Posizione p : obj.polilinea)
				out.printRecord(Arrays.asList(
						obj.descrizione,	//Name
						EXPORT_AREA_DATA_TYPE_SIMFILE,	//Type
						Integer.toString(index++),		//Index del vertice [da 1 a n]
						Double.toString(p.latitudine),	//Latitude
						Double.toString(p.longitudine)	//Longitude
						));
		}
	}

	/**
	 * Remembers the chosen directory, shows the path and reads the file at once to fill the
	 * candidate lists. An index that parses as a double but not as an int, such as "1.5", surfaces
	 * here as NumberFormatException.
	 */
	final void jButtonOpenImportAreaCsvFileActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOpenImportAreaCsvFileActionPerformed
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setAcceptAllFileFilterUsed(true);
		fileChooser.setDialogTitle(testi.getString("AreaSimulazione.SelectImportFile"));
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChooser.setFileFilter(new SimpleFileFilter("csv"));
		Map<String, Object> moduleData = trenoBase.getScenarioData(nomeModulo);
		if(moduleData.get("SimAreaImportDirectory") != null)
			fileChooser.setCurrentDirectory((File) moduleData.get("SimAreaImportDirectory"));
		int userSelection = fileChooser.showOpenDialog(this);
		if(userSelection == JFileChooser.APPROVE_OPTION) {
			try {
				jTextFieldImportAreaInputPath.setText(fileChooser.getSelectedFile().getPath());
				moduleData.put("SimAreaImportDirectory",fileChooser.getSelectedFile().getParentFile());
				readImportAreaCsvFile(fileChooser.getSelectedFile());
			} catch (IOException ex) {
	            Dialogs.showMessage(this,ex.getMessage(),Dialogs.ERROR_MESSAGE_TYPE);
			} catch (NumberFormatException ex) {
	            Dialogs.showMessage(this,"Could not convert data to number: "+ex.getMessage(),Dialogs.ERROR_MESSAGE_TYPE);
			}
		}
	}//GEN-LAST:event_jButtonOpenImportAreaCsvFileActionPerformed

	/**
	 * Groups the CSV rows by name into candidate areas and files, keeping first-seen order, and
	 * offers each as a checkbox. Candidates whose name is empty or already taken are shown
	 * disabled and trigger one warning. Nothing enters the model until
	 * jButtonImportAreasActionPerformed.
	 */
	private void readImportAreaCsvFile(File importFile) throws IOException {
		// The first record is taken as header and skipped; the columns are still read by position.
		CSVFormat csvFileFormat = CSVFormat.newFormat(DEFAULT_CSV_SEPARATOR.charAt(0)).withFirstRecordAsHeader();
		// A missing or unreadable file only shows an error, and the candidate lists keep their
		// previous content.
		if(importFile != null && importFile.exists() && importFile.canRead()) {
			try (FileReader fileReader = new FileReader(importFile)) {
				CSVParser csvFileParser = new CSVParser(fileReader, csvFileFormat);

				//Creo delle liste per i vertici di ogni area e file
				Map<String, List<Posizione>> mapAreePosizioni = new LinkedHashMap<>();
				Map<String, List<Posizione>> mapFilePosizioni = new LinkedHashMap<>();
				for(CSVRecord csvRecord : csvFileParser.getRecords()) {
					String key = csvRecord.get(0);	//Name
					Map<String, List<Posizione>> mediatoreSimArea;
					if(EXPORT_AREA_DATA_TYPE_SIMAREA.equalsIgnoreCase(csvRecord.get(1)))
						mediatoreSimArea = mapAreePosizioni;
					else mediatoreSimArea = mapFilePosizioni;
					// The name is registered before the numeric checks, so a row with empty
					// coordinates, like the export's index-0 row, still yields a candidate with no
					// vertices.
					mediatoreSimArea.putIfAbsent(key, new LinkedList<>());
					//Crea una posizione per l'area solo se la latitudine, la longitudine e l'index sono double
					if(!isDouble(csvRecord.get(3), csvRecord.get(4), csvRecord.get(2)))
						continue;
					//Scarta gli index non positivi; gli index partono da 1
					final int locIndex = Integer.parseInt(csvRecord.get(2));
					// Rows with index 0 or below add no vertex.
					if(locIndex<=0) continue;
					double latitude = Double.parseDouble(csvRecord.get(3));	//latitudine
					double longitude = Double.parseDouble(csvRecord.get(4));	//longitudine
					// Inserts at position index-1, so each name's rows must come in order 1, 2,
					// 3...: an index above the current vertex count plus one, such as row 3
					// straight after row 1, makes LinkedList.add throw IndexOutOfBoundsException,
					// and a repeated index inserts before the vertex already there.
					mediatoreSimArea.get(key).add(locIndex-1, new Posizione(latitude, longitude));
				}

				//Per ogni entry della mappa delle posizioni crea una AreaSimulazione
				mapCheckboxImportSimArea.clear();
				for(Entry<String, List<Posizione>> mediatoreArea : mapAreePosizioni.entrySet()) {
					final String nomeArea = mediatoreArea.getKey();
					AreaSimulazione sim = new AreaSimulazione();
					sim.descrizione = nomeArea;
					sim.polilinea.addAll(mediatoreArea.getValue());
					// The same checkbox object is both the list entry and the map key, so its
					// later checked and enabled state decides whether this candidate is imported.
					JCheckBox ch = new JCheckBox(nomeArea);
					//Disabilita la checkbox se il nome è vuoto o già in uso
					if(nomeArea.isEmpty() || isNomeAreaInUso(nomeArea))
						ch.setEnabled(false);
					mapCheckboxImportSimArea.put(ch, sim);
				}

				//Per ogni entry della mappa delle posizioni crea un FileSimulazione
				mapCheckboxImportSimFile.clear();
				for(Entry<String, List<Posizione>> mediatoreSimFile : mapFilePosizioni.entrySet()) {
					final String nomeFile = mediatoreSimFile.getKey();
					FileSimulazione sim = new FileSimulazione();
					sim.descrizione = nomeFile;
					sim.polilinea.addAll(mediatoreSimFile.getValue());
					JCheckBox ch = new JCheckBox(nomeFile);
					//Disabilita la checkbox se il nome è vuoto o già in uso
					if(nomeFile.isEmpty() || isNomeFileInUso(nomeFile))
						ch.setEnabled(false);
					mapCheckboxImportSimFile.put(ch, sim);
				}

				//Aggiorna le liste di checkbox
				((CheckBoxList) jListImportSimArea).setCheckBoxes(new ArrayList<>(mapCheckboxImportSimArea.keySet()));
				((CheckBoxList) jListImportSimFiles).setCheckBoxes(new ArrayList<>(mapCheckboxImportSimFile.keySet()));

				//Mostra un avviso se dall'analisi del csv risultano aree già presenti dentro il modello
				if(mapCheckboxImportSimArea.keySet().stream().filter(s -> !s.isEnabled()).findAny().isPresent() ||
						mapCheckboxImportSimFile.keySet().stream().filter(s -> !s.isEnabled()).findAny().isPresent()) {
					// Shown once, however many candidates were disabled for an empty or taken
					// name.
					Dialogs.showMessage(this, testi.getString("AreaSimulazione.areaNameAlreadyInUse"), Dialogs.WARNING_MESSAGE_TYPE);
				}
			}
		} else Dialogs.showMessage(this, testi.getString("AreaSimulazione.cannotOpenFile"), Dialogs.ERROR_MESSAGE_TYPE);
	}

	/**
	 * True only when every argument parses with Double.parseDouble, which also accepts "NaN" and
	 * surrounding blanks; an integer index passes too, and no arguments at all gives true.
	 */
	private boolean isDouble(String ... args) {
		for(String s : args) {
			try {
				Double.parseDouble(s);
			} catch(NumberFormatException nfe) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Adds each checked and enabled candidate under a new negative id and marks it added. After
	 * the refresh those names are in use, so aggiornaListe disables their checkboxes and pressing
	 * import again cannot add them twice. The completion message appears even when nothing was
	 * checked.
	 */
	final void jButtonImportAreasActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonImportAreasActionPerformed
		for(Entry<JCheckBox, AreaSimulazione> c : mapCheckboxImportSimArea.entrySet()) if(c.getKey().isSelected() && c.getKey().isEnabled()) {

			AreaSimulazione areaSimulazione = c.getValue();
			areaSimulazione.idArea = nuovoIdArea--;
			mapAreaSimulazione.put(areaSimulazione.idArea,areaSimulazione);
			setAreeAggiunte.add(areaSimulazione.idArea);
		}
		for(Entry<JCheckBox, FileSimulazione> c : mapCheckboxImportSimFile.entrySet()) if(c.getKey().isSelected() && c.getKey().isEnabled()) {
			FileSimulazione fileSimulazione = c.getValue();
			fileSimulazione.idFile= nuovoIdFile--;
			mapFileSimulazione.put(fileSimulazione.idFile,fileSimulazione);
			setFileAggiunti.add(fileSimulazione.idFile);
		}
		aggiornaMappeDescrizioni();

		Dialogs.showMessage(this, testi.getString("AreaSimulazione.importCompleted"), Dialogs.INFORMATION_MESSAGE_TYPE);
	}//GEN-LAST:event_jButtonImportAreasActionPerformed

	final void jButtonCreateSimAreaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCreateSimAreaActionPerformed
		// Resolves the text as one or more train numbers, then collects the location ids along
		// every resolved train's path into one set, where duplicates collapse.
		Collection<TrenoRiferimento> treni = interfacciaOrario.getOrario()
                .getIDTrenoDaNumeroGlobMultiplo(jTextAreaCreateSimAreaTrainList.getText());

		Set<Integer> localita = new HashSet<>();
		for(TrenoRiferimento i : treni) {
			for(DatiPercorsoLocalita p : interfacciaOrario.getOrario().getPercorsoTreno(i)) {
				localita.add(p.idLocalita);
			}
		}

		// Same naming loop as for a new area.
		String nomeSet = "";
		String nomeProposto = testi.getString("AreaSimulazione.nomePredefinitoNuovoSet");
		String nomefile1 = nomeProposto;
		for(int i=2;isNomeAreaInUso(nomefile1);i++) nomefile1 = nomeProposto+" "+i;
		nomeProposto = nomefile1;
		while(nomeSet!=null) {
			nomeSet = Dialogs.promptTextWithInitial(this,testi.getString("AreaSimulazione.nomeNuovoSet"),nomeProposto);
			if(nomeSet!=null) {
				nomeSet = nomeSet.trim();
				if(!nomeSet.isEmpty()&&!isNomeAreaInUso(nomeSet)) break;
				nomeProposto = nomeSet;
				Dialogs.showMessageWithType(this,testi.getString("AreaSimulazione.nomeSetInUso"),testi.getString("AreaSimulazione.nomeSetInUsoTitolo"),Dialogs.ERROR_MESSAGE_TYPE);
			}
		}
		if(nomeSet==null) return;
		AreaSimulazione areaSimulazione = new AreaSimulazione();
		areaSimulazione.idArea = nuovoIdArea--;
		areaSimulazione.descrizione = nomeSet;
		// The area gets locations but no vertices; save accepts an area with zero vertices, and
		// the export writes it as a single index-0 row.
		areaSimulazione.localitaComprese.addAll(localita);
		mapAreaSimulazione.put(areaSimulazione.idArea,areaSimulazione);
		setAreeAggiunte.add(areaSimulazione.idArea);
		aggiornaMappeDescrizioni();

		//Seleziona l'area appena creata in jListArea
		jListArea.setSelectedValue(nomeSet, true);
		//Seleziono il tab delle aree di simulazione
		jTabbedPane1.setSelectedIndex(1);
	}//GEN-LAST:event_jButtonCreateSimAreaActionPerformed

	/**
	 * Same flow as duplicating an area, with names checked against files only and the copy's
	 * vertices and location ids held in new collections.
	 */
	final void jButtonDuplicaFileActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonDuplicaFileActionPerformed
		if(jListFile.getSelectedValuesList().size()>1) return;
		String nomeSet = "";
		String selected = jListFile.getSelectedValue();
		FileSimulazione fileSimulazione = null;
		for(FileSimulazione s : mapFileSimulazione.values()) if(s.descrizione.equals(selected)) fileSimulazione = s;
		if(fileSimulazione==null) return;
		String nomeProposto = selected;
		String nomefile1 = nomeProposto;
		for(int i=2;isNomeFileInUso(nomefile1);i++) nomefile1 = selected+" "+i;
		nomeProposto = nomefile1;
		while(nomeSet!=null) {
			nomeSet = Dialogs.promptTextWithInitial(this,testi.getString("AreaSimulazione.nomeNuovoSet"),nomeProposto);
			if(nomeSet!=null) {
				nomeSet = nomeSet.trim();
				if(!nomeSet.isEmpty()&&!isNomeFileInUso(nomeSet)) break;
				nomeProposto = nomeSet;
				Dialogs.showMessageWithType(this,testi.getString("AreaSimulazione.nomeSetInUso"),testi.getString("AreaSimulazione.nomeSetInUsoTitolo"),Dialogs.ERROR_MESSAGE_TYPE);
			}
		}
		if(nomeSet==null) return;
		FileSimulazione newFileSimulazione = new FileSimulazione();
		newFileSimulazione.idFile= nuovoIdFile--;
		newFileSimulazione.descrizione = nomeSet;
		mapFileSimulazione.put(newFileSimulazione.idFile,newFileSimulazione);
		setFileAggiunti.add(newFileSimulazione.idFile);
		for(Posizione p : fileSimulazione.polilinea) newFileSimulazione.polilinea.add(new Posizione(p));
		newFileSimulazione.localitaComprese = new HashSet<>(fileSimulazione.localitaComprese);
		aggiornaMappeDescrizioni();

		//Seleziona il file appena creato in jListFile
		jListFile.setSelectedValue(nomeSet, true);
	}//GEN-LAST:event_jButtonDuplicaFileActionPerformed

	/**
	 * Closes without writing pending file and area changes: it hands off the frame, stores only
	 * window and view settings through salvaDati, tells TimetableFactory this listener is done,
	 * closes the network panel and disposes the window.
	 */
	@Override
	public void close() {
		// informo la finestra genitore della scelta
		super.closeTrenoFrame();

		salvaDati();

		// informo il gestore tabelle che ho finito
		TimetableFactory.isEditable((AscoltatoreDati) this);

		pannelloRete.close();
		dispose();
	}

	/**
	 * Files and areas number their ids independently, and new ones both count down from -1, so one
	 * id can match in both maps and select an entry in both lists.
	 */
	public void selectAreaSimulazione(int id) {
		if(mapFileSimulazione.containsKey(id)) jListFile.setSelectedValue(mapFileSimulazione.get(id).descrizione, true);
		if(mapAreaSimulazione.containsKey(id)) jListArea.setSelectedValue(mapAreaSimulazione.get(id).descrizione, true);
	}

	@Override
	public void print() {
		// non dovrebbe essere necessario
	}

	/**
	 * The public save shows the completion message; saveDataAndClose uses the silent variant.
	 */
	@Override
	public void save() { save(true); }

	/**
	 * Recomputes contained locations from the polygons, then validates: every file needs at least
	 * 3 vertices, and an area needs 3 or more or none at all, as with an area defined only by its
	 * locations. A 2-vertex area is refused, an empty one accepted. The first failure shows an
	 * error and nothing is written.
	 */
	private void save(boolean mostraAlFine) {
		//Aggiorna ogni SimFile e verifica che abbia almeno 3 vertici
		Set<Integer> all = new HashSet<>();
		for(FileSimulazione f : mapFileSimulazione.values()) {
			layerSimulazione.aggiornaListaPosizioniELocalitaContenute(f);
			if(f.polilinea.size()<3) {
				Dialogs.showMessageWithType(this,MessageFormat.format(testi.getString("AreaSimulazione.menoDiTreVerticiArea"),f.descrizione),testi.getString("AreaSimulazione.menoDiTreVerticiAreaTitolo"),Dialogs.ERROR_MESSAGE_TYPE);
				return;
			}
			all.addAll(f.localitaComprese);
		}
		//Verifica che i sim set (se non vuoti) abbiano almeno 3 punti
		for(AreaSimulazione f : mapAreaSimulazione.values()) {
			layerSimulazione.aggiornaListaPosizioniELocalitaContenute(f);
			if(f.polilinea.size()<3&&f.polilinea.size()!=0) {
				Dialogs.showMessageWithType(this,MessageFormat.format(testi.getString("AreaSimulazione.menoDiTreVerticiSet"),f.descrizione),testi.getString("AreaSimulazione.menoDiTreVerticiSetTitolo"),Dialogs.ERROR_MESSAGE_TYPE);
				return;
			}
		}
		// Second pass requiring files to be disjoint: all gathers each file's locations in turn,
		// and an id already present means two files overlap.
		all = new HashSet<>();
		for(FileSimulazione f : mapFileSimulazione.values()) {
			Set<Integer> apparentiAPiuSet = new HashSet<>(f.localitaComprese);
			apparentiAPiuSet.retainAll(all);
			if(!apparentiAPiuSet.isEmpty()) {
				Dialogs.showMessageWithType(this,testi.getString("AreaSimulazione.areeNonDisgiunte"),testi.getString("AreaSimulazione.areeNonDisgiunteTitolo"),Dialogs.ERROR_MESSAGE_TYPE);
				return;
			}all.addAll(f.localitaComprese);
		}

		// After a successful write the tracking sets are emptied and both maps reloaded without
		// marking changes, so new objects now carry the ids read back from the database.
		if(!salva()) return;

		isInfrastrutturaModificata = false;
		aggiornaMappe(false);
		aggiornaSelezioneTabbedPane();

		if(mostraAlFine) Dialogs.showMessageWithType(this,testi.getString("AreaSimulazione.salvataggioCompletato"),testi.getString("AreaSimulazione.fatto"),Dialogs.INFORMATION_MESSAGE_TYPE);
	}

	/**
	 * Writes in a fixed order inside one editing session of the connector: file deletions, area
	 * deletions, file updates, area updates, file additions, area additions, then completion. The
	 * first failing step shows its own error and stops; the six sets are then reset to the copies
	 * taken at the start, so the pending changes stay recorded. A completion failure restores them
	 * without a message.
	 */
	private boolean salva() {
		Set<Integer> rsetFileEliminati = new HashSet<>(setFileEliminati);
		Set<Integer> rsetFileModificati = new HashSet<>(setFileModificati);
		Set<Integer> rsetFileAggiunti = new HashSet<>(setFileAggiunti);
		Set<Integer> rsetAreeEliminate = new HashSet<>(setAreeEliminate);
		Set<Integer> rsetAreeModificate = new HashSet<>(setAreeModificate);
		Set<Integer> rsetAreeAggiunte = new HashSet<>(setAreeAggiunte);

		con.startEditingSimulazione();

		if(!salvaEliminaFiles()) {
			Dialogs.showMessageWithType(this,testi.getString("AreaSimulazione.eliminazioneZoneFallita"),testi.getString("AreaSimulazione.errore"),Dialogs.ERROR_MESSAGE_TYPE);
			restoreSets(rsetFileEliminati, rsetFileModificati, rsetFileAggiunti, rsetAreeEliminate, rsetAreeModificate, rsetAreeAggiunte);
			return false;
		}
		if(!salvaEliminaAree()) {
			Dialogs.showMessageWithType(this,testi.getString("AreaSimulazione.eliminazioneSetFallita"),testi.getString("AreaSimulazione.errore"),Dialogs.ERROR_MESSAGE_TYPE);
			restoreSets(rsetFileEliminati, rsetFileModificati, rsetFileAggiunti, rsetAreeEliminate, rsetAreeModificate, rsetAreeAggiunte);
			return false;
		}
		if(!salvaModificaFile()) {
			Dialogs.showMessageWithType(this,testi.getString("AreaSimulazione.salvataggioModificaZoneFallito"),testi.getString("AreaSimulazione.errore"),Dialogs.ERROR_MESSAGE_TYPE);
			restoreSets(rsetFileEliminati, rsetFileModificati, rsetFileAggiunti, rsetAreeEliminate, rsetAreeModificate, rsetAreeAggiunte);
			return false;
		}
		if(!salvaModificaArea()) {
			Dialogs.showMessageWithType(this,testi.getString("AreaSimulazione.salvataggioModificaSetFallito"),testi.getString("AreaSimulazione.errore"),Dialogs.ERROR_MESSAGE_TYPE);
			restoreSets(rsetFileEliminati, rsetFileModificati, rsetFileAggiunti, rsetAreeEliminate, rsetAreeModificate, rsetAreeAggiunte);
			return false;
		}
		if(!salvaAggiuntaFiles()) {
			Dialogs.showMessageWithType(this,testi.getString("AreaSimulazione.salvataggioAggiuntaZoneFallito"),testi.getString("AreaSimulazione.errore"),Dialogs.ERROR_MESSAGE_TYPE);
			restoreSets(rsetFileEliminati, rsetFileModificati, rsetFileAggiunti, rsetAreeEliminate, rsetAreeModificate, rsetAreeAggiunte);
			return false;
		}
		if(!salvaAggiuntAree()) {
			Dialogs.showMessageWithType(this,testi.getString("AreaSimulazione.salvataggioAggiuntaSetFallito"),testi.getString("AreaSimulazione.errore"),Dialogs.ERROR_MESSAGE_TYPE);
			restoreSets(rsetFileEliminati, rsetFileModificati, rsetFileAggiunti, rsetAreeEliminate, rsetAreeModificate, rsetAreeAggiunte);
			return false;
		}

		if(!con.completeEditingSimulazione()) {
			restoreSets(rsetFileEliminati, rsetFileModificati, rsetFileAggiunti, rsetAreeEliminate, rsetAreeModificate, rsetAreeAggiunte);
			return false;
		}

		return true;
	}

	/**
	 * Replaces the six tracking sets with the copies passed in, taken before the write began.
	 */
	private void restoreSets(Set<Integer> rsetFileEliminati, Set<Integer> rsetFileModificati, Set<Integer> rsetFileAggiunti,
			Set<Integer> rsetAreeEliminate, Set<Integer> rsetAreeModificate, Set<Integer> rsetAreeAggiunte) {
		setFileEliminati = rsetFileEliminati;
		setFileModificati = rsetFileModificati;
		setFileAggiunti = rsetFileAggiunti;
		setAreeEliminate = rsetAreeEliminate;
		setAreeModificate = rsetAreeModificate;
		setAreeAggiunte = rsetAreeAggiunte;
	}

	@Override
	public void dataRefreshed(FiltroTreni ft) {
		// Only refreshes that report changed infrastructure or shared data rebuild the layer.
		// Other refreshes are ignored.
		if(ft.infrastrutturaModificata || ft.datiComuniModificati) {

			// Changed infrastructure marks the window unsaved and refreshes the location and line
			// lists for the files and areas against the new data.
			if(ft.infrastrutturaModificata) {
				isInfrastrutturaModificata=true;

				for(Integer i : mapFileSimulazione.keySet()) {
					aggiornaListaLocalitaFile(i);
					aggiornaListaLineeFile(i);
				} for(Integer i : mapAreaSimulazione.keySet()) {
					aggiornaListaLocalitaArea(i);
					aggiornaListaLineeArea(i);
				}
			}

			// The old infrastructure layer is taken out of its fixed slot and a new one built,
			// carrying over the allowed location types and lines so the user's filters survive.
			pannelloRete.rimuoviLayer(INDICE_LAYER_INFRASTRUTTURA);
			// conserva i filtri impostati nel layer vecchio
			Set<IDatiTipoDiLocalita> tipi = infrastruttura.getTipiLocalitaPermessi();
			Set<Integer> linee = infrastruttura.getLineePermesse();
			// ricrea il layer infrastruttura
			infrastruttura = new LayerInfrastruttura(interfacciaOrario, geografico, this);
			// reimposta i filtri
			infrastruttura.setTipiLocalitaPermessi(tipi);
			infrastruttura.setLineePermesse(linee);
			// fireAllUpdates then rebinds the code type, search list and control panel to the new
			// layer before it is added back to the panel.
			infrastruttura.evidenziaStazioni(true);
			// aggiorna tutto
			fireAllUpdates();
			// disegna il nuovo layer
			pannelloRete.aggiungiLayer(infrastruttura, INDICE_LAYER_INFRASTRUTTURA);
		}
	}

	@Override
	public void aggiornaBottoneSalva() {
		// non dovrebbe essere necessario
	}

	/**
	 * Applies the selected code type to the current infrastructure layer, refills the search list
	 * and points the control panel at that layer before repainting.
	 */
	private void fireAllUpdates() {
		infrastruttura.setTipoCodice(tipoCodiceModel.getSelectedItem());
		riempiListLocalitaRicerca();

		pannelloControlloLayerInfrastruttura1.setLayerInfrastruttura(infrastruttura);
		pannelloControlloLayerInfrastruttura1.fireAllUpdates();
		pannelloRete.repaint();
	}

	/**
	 * carica le impostazioni salvate del modulo
	 */
	private void caricaDati() {
		// Reads the default data map of the module, not the scenario map that holds the last file
		// and the import and export directories.
		Map<String, Object> dati=trenoBase.getDefaultData(nomeModulo);
		WindowPlacement.restoreWindow(this, dati);
		if(dati.containsKey("TipoCodice"))
			try {
				// A stored code type that cannot be selected is ignored, leaving the combo's
				// current choice.
				tipoCodiceModel.selectById((int) dati.get("TipoCodice"));
			} catch(Exception e) {}

		// The selected location types and lines are removed from the stored map before the panels
		// read it, so those filters are not restored when the window opens.
		dati.remove("TipiLocalitaSelezionati");
		dati.remove("LineeSelezionate");
		controlloLayerGeografico1.restoreState(dati);
		pannelloControlloLayerInfrastruttura1.caricaDati(dati,false);

		// Missing keys default to true; the area-click value is then pushed to the simulation
		// layer by calling its handler directly.
		jCheckBoxSelectAreaOnClick.setSelected((boolean)dati.getOrDefault("SelectAreaOnClick",true));
		jCheckBoxSelectAreaOnClickMouseClicked(null);
		jCheckBoxShowStationOnClickArea.setSelected((boolean)dati.getOrDefault("ShowStationOnClickArea", true));
		jCheckBoxShowStationOnClickFile.setSelected((boolean)dati.getOrDefault("ShowStationOnClickFile", true));
	}

	/**
	 * Stores window placement, code type, view settings and the three checkboxes in the default
	 * data map; pending file and area changes are not written here.
	 */
	private void salvaDati() {
		Map<String, Object> datiModulo=trenoBase.getDefaultData(nomeModulo);
		WindowPlacement.saveWindowState(this, datiModulo);
		datiModulo.put("TipoCodice", tipoCodiceModel.getSelectedId());
		controlloLayerGeografico1.saveState(datiModulo);
		pannelloControlloLayerInfrastruttura1.salvaDati(datiModulo,false);

		datiModulo.put("SelectAreaOnClick", jCheckBoxSelectAreaOnClick.isSelected());
		datiModulo.put("ShowStationOnClickArea",jCheckBoxShowStationOnClickArea.isSelected());
		datiModulo.put("ShowStationOnClickFile",jCheckBoxShowStationOnClickFile.isSelected());
	}

	/**
	 * carica il testo del form
	 */
	private void caricaTesti() {
		// Tab titles are set by index and must match the tab order built in initComponents; the
		// two duplicate buttons share one text.
		setTitle(testi.getString("AreaSimulazione.titolo"));
		jTabbedPane1.setTitleAt(0, testi.getString("AreaSimulazione.file"));
		jTabbedPane1.setTitleAt(1, testi.getString("AreaSimulazione.area"));
		jTabbedPane1.setTitleAt(2, testi.getString("AreaSimulazione.vista"));
		jTabbedPane1.setTitleAt(3, testi.getString("AreaSimulazione.cerca"));
		jTabbedPane1.setTitleAt(4, testi.getString("AreaSimulazione.export"));
		jTabbedPane1.setTitleAt(5, testi.getString("AreaSimulazione.import"));
		jTabbedPane1.setTitleAt(6, testi.getString("AreaSimulazione.createAreaFromTrains"));
		jButtonNuovoFile.setText(testi.getString("AreaSimulazione.nuovaArea"));
		jButtonRenameFile.setText(testi.getString("AreaSimulazione.renameArea"));
		jButtonEliminaFile.setText(testi.getString("AreaSimulazione.eliminaArea"));
		jButtonNuovaArea.setText(testi.getString("AreaSimulazione.nuovoSet"));
		jButtonRenameArea.setText(testi.getString("AreaSimulazione.renameSet"));
		jButtonDuplicaArea.setText(testi.getString("AreaSimulazione.duplicaSet"));
		jButtonDuplicaFile.setText(testi.getString("AreaSimulazione.duplicaSet"));
		jButtonEliminaArea.setText(testi.getString("AreaSimulazione.eliminaSet"));
		jButtonSalva.setText(testi.getString("AreaSimulazione.salva"));
		jLabelLocalitaFile.setText(testi.getString("AreaSimulazione.localitaFile"));
		jLabelLocalitaArea.setText(testi.getString("AreaSimulazione.localitaArea"));
		jLabelLineeFile.setText(testi.getString("AreaSimulazione.lineeFile"));
		jLabelLineeArea.setText(testi.getString("AreaSimulazione.lineeArea"));
		jLabelTipoCodice.setText(testi.getString("Generic.tipoCodice"));
		jCheckBoxShowStationOnClickFile.setText(testi.getString("AreaSimulazione.showStationOnClick"));
		jCheckBoxShowStationOnClickArea.setText(testi.getString("AreaSimulazione.showStationOnClick"));
		jCheckBoxSelectAreaOnClick.setText(testi.getString("AreaSimulazione.selectAreaOnClick"));
		jLabelUUID.setText(testi.getString("Generic.UUID"));

		//Testi della scheda "Export"
		jLabelExportSimArea.setText(testi.getString("AreaSimulazione.area"));
		jLabelExportSimFile.setText(testi.getString("AreaSimulazione.file"));
		//Testi della scheda "Import"
		jLabelImportSimArea.setText(testi.getString("AreaSimulazione.area"));
		jLabelImportSimFile.setText(testi.getString("AreaSimulazione.file"));
		jButtonExportAreas.setText(testi.getString("AreaSimulazione.export"));
		jButtonImportAreas.setText(testi.getString("AreaSimulazione.import"));
		jLabelImportAreaCsvFile.setText(testi.getString("AreaSimulazione.csvFile"));
		jButtonOpenImportAreaCsvFile.setText(testi.getString("AreaSimulazione.selectFile"));
		//Testi della scheda "Create Simulation From Trains"
		jLabelCreateSimAreaTrainList.setText(testi.getString("AreaSimulazione.trainList"));
		jButtonCreateSimArea.setText(testi.getString("AreaSimulazione.createSimArea"));
	}

	/**
	 * aggiorna le liste di aree e file di simulazione e le checkbox di export e import
	 */
	private void aggiornaListe() {
		// Both lists follow the case-insensitive order of the description maps. Export checkboxes
		// are created anew each time, unchecked, while import candidates keep their checkboxes and
		// are enabled only while their name is non-empty and still free.
		areaListModel.removeAllElements();
		fileListModel.removeAllElements();
		for(String s : mapDescrizioneFileSimulazione.keySet()) fileListModel.addElement(s);
		for(String s : mapDescrizioneAreaSimulazione.keySet()) areaListModel.addElement(s);

		mapExportSimAreaIdCheckbox.clear();
		mapExportSimFileIdCheckbox.clear();
		for(Entry<String, Integer> e : mapDescrizioneAreaSimulazione.entrySet()) mapExportSimAreaIdCheckbox.put(e.getValue(), new JCheckBox(e.getKey()));
		for(Entry<String, Integer> e : mapDescrizioneFileSimulazione.entrySet()) mapExportSimFileIdCheckbox.put(e.getValue(), new JCheckBox(e.getKey()));
		((CheckBoxList)jListExportSimArea).setCheckBoxes(new ArrayList<>(mapExportSimAreaIdCheckbox.values()));
		((CheckBoxList)jListExportSimFiles).setCheckBoxes(new ArrayList<>(mapExportSimFileIdCheckbox.values()));

		for(Entry<JCheckBox, AreaSimulazione> e : mapCheckboxImportSimArea.entrySet()) e.getKey().setEnabled(
				e.getValue().descrizione!=null&&!e.getValue().descrizione.isEmpty()&&!isNomeAreaInUso(e.getValue().descrizione));
		for(Entry<JCheckBox, FileSimulazione> e : mapCheckboxImportSimFile.entrySet()) e.getKey().setEnabled(
				e.getValue().descrizione!=null&&!e.getValue().descrizione.isEmpty()&&!isNomeFileInUso(e.getValue().descrizione));
	}

	/**
	 * Always clears first, so a null id leaves the list empty. Locations come from the layer's
	 * test of the file polygon and are shown by description for the selected code type in
	 * case-insensitive order; locations without such a description are left out, and names equal
	 * ignoring case appear once.
	 */
	private void aggiornaListaLocalitaFile(Integer idFile) {
		localitaFileListModel.removeAllElements();
		if(idFile==null) return;

		Set<Integer> localitaDaAggiungere = layerSimulazione.getLocalitaInFileSimulazione(mapFileSimulazione.get(idFile));
		TreeSet<String> set = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
		for(int id : localitaDaAggiungere) {
			String locName = interfacciaOrario.getInfrastruttura().getDescrizioneLocalita(id, tipoCodiceModel.getSelectedId());
			if(locName!=null) set.add(locName);
		}
		for(String s : set) localitaFileListModel.addElement(s);
	}

	/**
	 * Lists the lines touching any location inside the file polygon, by description for the
	 * selected code type, sorted case-insensitively.
	 */
	private void aggiornaListaLineeFile(Integer idFile) {
		lineeFileListModel.removeAllElements();
		if(idFile==null) return;

		Set<Integer> lineeDaAggiungere = getLineeDaSetLocalita(layerSimulazione.getLocalitaInFileSimulazione(mapFileSimulazione.get(idFile)));
		TreeSet<String> set = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
		for(int id : lineeDaAggiungere) {
			String dl = interfacciaOrario.getInfrastruttura().getMappaLinee().get(id).getDescrizione(tipoCodiceModel.getSelectedItem());
			if(dl!=null) set.add(dl);
		}
		for(String s : set) lineeFileListModel.addElement(s);
	}

	/**
	 * An area's lines come from both sources an area can have, the locations inside its polygon
	 * and its explicit location set, merged into one set.
	 */
	private void aggiornaListaLineeArea(Integer idArea) {
		lineeAreaListModel.removeAllElements();
		if(idArea==null) return;

		Set<Integer> lineeDaAggiungere = getLineeDaSetLocalita(layerSimulazione.getLocalitaInAreaSimulazione(mapAreaSimulazione.get(idArea)));
		lineeDaAggiungere.addAll(getLineeDaSetLocalita(mapAreaSimulazione.get(idArea).localitaComprese));
		TreeSet<String> set = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
		for(int id : lineeDaAggiungere) {
			String dl = interfacciaOrario.getInfrastruttura().getMappaLinee().get(id).getDescrizione(tipoCodiceModel.getSelectedItem());
			if(dl!=null) set.add(dl);
		}
		for(String s : set) lineeAreaListModel.addElement(s);
	}

	private Set<Integer> getLineeDaSetLocalita(Set<Integer> localita) {
		Set<Integer> lineeDaAggiungere = new HashSet<>();
		if(localita==null || localita.isEmpty()) return lineeDaAggiungere;
		for(DatiArco d : interfacciaOrario.getInfrastruttura().getMappaArchi().values())
			if(d.idLinea!=null&&(localita.contains(d.idLocalitaDestinazione)||
								localita.contains(d.idLocalitaProvenienza))) lineeDaAggiungere.add(d.idLinea);
		return lineeDaAggiungere;
	}

	/**
	 * Same as for files, but merges the polygon's locations with the explicit location set, so an
	 * area built from trains lists its locations without having any vertices.
	 */
	private void aggiornaListaLocalitaArea(Integer idArea) {
		localitaAreaListModel.removeAllElements();
		if(idArea==null) return;

		Set<Integer> localitaDaAggiungere = layerSimulazione.getLocalitaInAreaSimulazione(mapAreaSimulazione.get(idArea));
		localitaDaAggiungere.addAll(mapAreaSimulazione.get(idArea).localitaComprese);
		TreeSet<String> set = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
		for(int id : localitaDaAggiungere) {
			String dl = interfacciaOrario.getInfrastruttura().getDescrizioneLocalita(id, tipoCodiceModel.getSelectedId());
			if(dl!=null) set.add(dl);
		}
		for(String s : set) localitaAreaListModel.addElement(s);
	}

	/**
	 * Case-insensitive and blind to deleted areas, since it reads the description map.
	 */
	private boolean isNomeAreaInUso(String nomeProposto) {
		return mapDescrizioneAreaSimulazione.containsKey(nomeProposto);
	}

	private boolean isNomeFileInUso(String nomeProposto) {
		return mapDescrizioneFileSimulazione.containsKey(nomeProposto);
	}

	/**
	 * Chooses what the simulation layer draws: files only on tab 0, areas with files on tab 1,
	 * nothing on tab 2. Other tabs return before repainting and leave the layer as it was; nothing
	 * happens before construction finishes.
	 */
	private void aggiornaSelezioneTabbedPane() {
		if(!inizializzato) return;

		switch(jTabbedPane1.getSelectedIndex()) {
		case 0://tab file
			layerSimulazione.setMostraFile(mapFileSimulazione);
			jListAreaValueChanged(null);
		break;
		case 1://tab aree
			layerSimulazione.setMostraAreaEFile(mapAreaSimulazione,mapFileSimulazione);
			jListAreaValueChanged(null);
		break;
		case 2://tab vista
			layerSimulazione.setNonMostrareNiente();
		break;
		default:
			return;
		}
		pannelloRete.repaint();
	}

	/**
	 * Inserts each added file still in the map; ids no longer there, added and then deleted, are
	 * skipped. After the insert the object is re-keyed from its temporary id to whatever idFile
	 * holds then, so the map follows any id the connector assigns. Any exception counts as
	 * failure.
	 */
	private boolean salvaAggiuntaFiles() {
		try {
			for(Integer id : setFileAggiunti) {
				FileSimulazione f = mapFileSimulazione.get(id);
				if(f==null) continue;
				if(!con.aggiungiFileSimulazione(f)) return false;
				mapFileSimulazione.remove(id);
				mapFileSimulazione.put(f.idFile,f);
			}
			return true;
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Same as salvaAggiuntaFiles for areas, re-keying each inserted area by its idArea after the
	 * call.
	 */
	private boolean salvaAggiuntAree() {
		try {
			for(Integer id : setAreeAggiunte) {
				AreaSimulazione a = mapAreaSimulazione.get(id);
				if(a==null) continue;
				if(!con.aggiungiAreaSimulazione(a)) return false;
				mapAreaSimulazione.remove(id);
				mapAreaSimulazione.put(a.idArea,a);
			}
			return true;
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Skips negative ids, which are new and written whole by the add step, gathers the rest, drops
	 * null for ids no longer in the map, and sends them all in one call.
	 */
	private boolean salvaModificaFile() {
		try {
			Collection<FileSimulazione> fileDaAggiornare = new HashSet<>();
			for(Integer id : setFileModificati) {
				if(id<0) continue;
				fileDaAggiornare.add(mapFileSimulazione.get(id));
			}
			fileDaAggiornare.remove(null);
			if(!con.modificaFileSimulazione(fileDaAggiornare)) return false;
			return true;
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Same filter on negative ids, but each area is written with its own call and the first
	 * failure stops the loop.
	 */
	private boolean salvaModificaArea() {
		try {
			for(Integer id : setAreeModificate) {
				if(id<0) continue;
				if(!con.modificaAreaSimulazione(mapAreaSimulazione.get(id))) return false;
			}
			return true;
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Deletes each marked id through the connector, stopping at the first failure; any exception
	 * counts as failure.
	 */
	private boolean salvaEliminaFiles() {
		try {
			//Aggiorna il DB
			for(Integer id : setFileEliminati) if(!con.eliminaFileSimulazione(id)) return false;
			return true;
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private boolean salvaEliminaAree() {
		try {
			for(Integer id : setAreeEliminate) if(!con.eliminaAreaSimulazione(id)) return false;
			return true;
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Refreshes the detail lists of the current tab from its selection and repaints; on any other
	 * tab it does nothing.
	 */
	void aggiorna() {
		switch(jTabbedPane1.getSelectedIndex()) {
		case 0:
			jListFileValueChanged(null);
		break;
		case 1:
			jListAreaValueChanged(null);
		break;
		default: return;
		}
		pannelloRete.repaint();
	}

	/**
	 * Marks an id for the update step and re-evaluates the save button; a negative id is skipped
	 * when saving, because new objects are written whole by the add step.
	 */
	void marcaFileModificato(Integer id) {
		setFileModificati.add(id);
		jButtonSalva.setEnabled(hasUnsavedData());
	}

	void marcaAreaModificata(Integer id) {
		setAreeModificate.add(id);
		jButtonSalva.setEnabled(hasUnsavedData());
	}

	/**
	 * Replaces the train list on the create-from-trains tab; no area is created until its button
	 * is pressed.
	 */
	@Override
	public void updateTrainsList(String trains) {
		jTextAreaCreateSimAreaTrainList.setText(trains);
	}

	/**
	 * With pending changes, runs the same checks as the save button and saves without the
	 * completion message; if anything is still pending because a check or the write failed, it
	 * returns false and the window stays open, otherwise it closes and returns true. With nothing
	 * pending it returns true and leaves the window open.
	 */
	@Override
	public boolean saveDataAndClose() {
		if(hasUnsavedData()) {
			if(verificaOverlapSimulationFiles())
				if(verificaLocalitaInSimAreaESimFile()) save(false);
			if(hasUnsavedData()) return false;
			close();
		} return true;
	}

	@Override
	public String getTitle() {
		return super.getTitle();
	}

	/**
	 * True when the infrastructure changed or any of the six tracking sets is non-empty; this
	 * drives the save button, the close prompt and saveDataAndClose.
	 */
	@Override
	public boolean hasUnsavedData() {
		return isInfrastrutturaModificata||
				!setAreeAggiunte.isEmpty()||!setAreeEliminate.isEmpty()||
				!setAreeModificate.isEmpty()||!setFileAggiunti.isEmpty()||
				!setFileEliminati.isEmpty()||!setFileModificati.isEmpty();
	}
}
