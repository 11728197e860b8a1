/*
 * Collects export options, a simulation area and a train list in a Swing window, then builds
 * itineraries and hands everything to CalcoloCourses, which writes the courses to an XML file. The
 * constructor loads the localized texts, restores the options saved under "CreaCourses" in
 * TrenoMain.defaultData.mapFinestre, and reads the simulation areas and zone files through
 * DBConnector. close writes the same options back to that map. apriDistribuzioni can load a
 * version 1 or version 2 distribution file; it fills the group, distribution and train-group maps
 * and locks the train list and area list. The export handler copies those maps into the calculator
 * only when the "use distributions" box is ticked, so a file should be opened before that box is
 * relied on.
 */
package com.cymelia.ot;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.MainWindowController;
import com.cymelia.editor.TrainsListener;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.ListRendererLabel;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.TrainNumberComparator;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.ot.distribuzioni.DatiDistribuzione;
import com.cymelia.ot.distribuzioni.DatiGruppo;
import com.cymelia.ot.distribuzioni.DatiRitardoSosta;
import com.cymelia.ot.distribuzioni.DistribuzioniXML;
import com.cymelia.ot.distribuzioni.ot.DatiGruppoTreni;
import com.cymelia.ot.distribuzioni.ot.DistribuzioniXMLV2;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;

/**
 * Finestra per l'esportazione delle corse in un file xml
 */
public class CreaCourses extends BaseFrame implements TrainsListener, AscoltatoreDati, DocumentHandle {

	/**
	 * Main window controller. It supplies the database connection and scenario id for DBConnector,
	 * and it is passed on to TimetableFactory and to CalcoloCourses.
	 */
	private MainWindowController trenoBase;
	/**
	 * Localized texts for labels, dialog titles and log messages. If the bundle is missing, or its
	 * VersioneProgramma differs from TrenoMain.versioneProgramma, the constructor ends the
	 * process.
	 */
	private ResourceBundle testi;
	/**
	 * Connector bound to the main connection and the current scenario id. It supplies the area and
	 * zone maps, and it is shared with CalcoloItinerari, CalcoloCourses and SelezioneStazioni.
	 */
	private DBConnector con;
	/**
	 * Timetable access obtained from TimetableFactory for this frame. Code types, trains,
	 * localities, network names and stop times are all read through it.
	 */
	private InterfacciaOrario interfacciaOrario;

	/**
	 * Code type used for descriptions and exports. The constructor sets it from the saved id or
	 * the default. It is looked up again by combo description on combo changes after
	 * initialization, on export and when the exceptions dialog opens. close saves its id.
	 */
	private IDatiTipoCodice tipoCodice;
	/**
	 * Maps an area description to an area id, ordered case-insensitively. Its keys fill the area
	 * list in that order, and export turns the selected name back into an id. Two descriptions
	 * that differ only by case share one entry, and the area read later wins.
	 */
	private TreeMap<String,Integer> conversioneNomiSetSimulazione;
	/**
	 * Area id to AreaSimulazione, as returned by con.mapAreeSimulazione. Export fetches the chosen
	 * area from here by the id found through the name map.
	 */
	private Map<Integer,AreaSimulazione> mapSetSimulazione;
	/**
	 * Zone file id to FileSimulazione. Each exported locality is given the first file in this
	 * map's iteration order whose localitaComprese contains it.
	 */
	private Map<Integer,FileSimulazione> mapZoneSimulazione;
	/**
	 * False until the constructor ends. Item events that arrive while the constructor fills the
	 * code-type combo therefore leave tipoCodice alone.
	 */
	private boolean inizializzato;
	/**
	 * Id of the area chosen at the most recent export. It is found by looking up the selected list
	 * name in conversioneNomiSetSimulazione.
	 */
	private int setSimulazioneSelezionato;
	/**
	 * Log window. Each export creates a new one, writing to a file only when the log-to-file box
	 * is ticked.
	 */
	private ParserLogFrame2 log;
	/**
	 * Rounding modes. The constructor adds the combo items in this same order, and close saves the
	 * combo index, so index 0..3 matches nessuno..eccesso. Export maps the selected text back to
	 * the mode by comparing it with the localized strings.
	 */
	enum TipoArrotondamento {nessuno, tronca, arrotonda, eccesso};
	/**
	 * Group id to DatiGruppo, filled by apriDistribuzioni. In version 2 files it is filled by
	 * copying colore, idGruppo and nome from each DatiGruppoTreni.
	 */
	private Map<Integer,DatiGruppo> mapGruppi;
	/**
	 * Distribution data read from a distribution file under the keys "onPeak" and "offPeak". They
	 * are passed to CalcoloCourses only when distributions are in use.
	 */
	private Map<Integer,Map<Integer,DatiDistribuzione>> mapDistribuzioniOnPeak, mapDistribuzioniOffPeak;
	/**
	 * Rounding value read from a distribution file and passed as calcola.arrotondamento. The
	 * export handler declares a local variable of the same name that comes from the rounding text
	 * field. That local shadows this field, which is why the field is written as
	 * this.arrotondamento there.
	 */
	private int arrotondamento;
	/**
	 * Stop delay data from a version 1 distribution file, read for the code type current at load
	 * time. Version 2 leaves it as an empty map.
	 */
	protected HashMap<Integer,LinkedList<DatiRitardoSosta>> mapDatiRitardiSoste;
	/**
	 * Train number to group id from the distribution file. Its keys, sorted, are also written into
	 * the train list text area.
	 */
	private Map<String,Integer> mapTreniGruppo;
	/**
	 * Station ids chosen in SelezioneStazioni and passed to calcolaItinerarioPrincipale. It starts
	 * empty in every new window and close does not save it.
	 */
	private HashSet<Integer> setStazioniEscluseBinarioSemplice;
	/**
	 * Charset name handed to itinerary and course calculation. It is "ISO-8859-1", or "x-MacRoman"
	 * when os.name is exactly "Mac OS X".
	 */
	private String formatoOutput;
	

	/**
	 * The body is empty, so a print request from DocumentHandle does nothing in this window.
	 */
	@Override
	public void print() {
		
	}

	/**
	 * The body is empty. Output is written by the export button through ci.salva and
	 * CalcoloCourses, not through this method.
	 */
	@Override
	public void save() {
		
	}

	/**
	 * Saves the window position and every option into the shared "CreaCourses" map, then disposes
	 * the frame. The constructor reads the same keys back the next time the window is created.
	 */
	@Override
	public void close() {
		super.closeTrenoFrame();
		// This is the map the constructor creates on first opening, so here it is not null.
		Map map = (Map)TrenoMain.defaultData.mapFinestre.get("CreaCourses");
		WindowPlacement.saveWindowState(this, map);
		// Stored as the id. The constructor reads it through toString and parseInt, so both an
		// Integer and a String work.
		map.put("TipoCodice", tipoCodice.getID());
		map.put("SoloOrario", jCheckBoxSoloOrario.isSelected());
		map.put("EsportaCommentComeKind", jCheckBoxEsportaCommentComeKind.isSelected());
		map.put("ComposizioneConClassifica", jCheckBoxComposizioneConClassifica.isSelected());
		// Stored as raw text. Text that is not a number is still saved, and export later treats it
		// as no start hour (null).
		map.put("OraDa", jTextOraDa.getText());
		map.put("PathMultipliSuSemplice", jCheckBoxPathMultipliSuSemplice.isSelected());
		map.put("AutomaticoSuSemplice", jCheckBoxAutomaticoSuSemplice.isSelected());
		map.put("PiazzamentiDefaultSuSempliceBinario", jCheckBoxPiazzamentiDefaultSuSempliceBinario.isSelected());
		map.put("PiazzamentiAlternativi", jCheckBoxPiazzamentiAlternativi.isSelected());
		map.put("PathPrioritaBassa", jCheckBoxPathPrioritaBassa.isSelected());
		// The index is saved rather than the text. Restoring it depends on the constructor adding
		// the four localized items in enum order.
		map.put("TipoArrotondamento", jComboBoxTipoArrotondamento.getSelectedIndex());
		map.put("ArrotondamentoOrari", jTextArrotondamentoOrari.getText());
		map.put("Connections", jCheckBoxConnections.isSelected());
		map.put("Manovre", jCheckBoxManovre.isSelected());
		map.put("ItinerariUnici", jCheckBoxItinerariUnici.isSelected());
		// The old value is removed first, so a stale entry cannot survive when none of the three
		// radios is selected. The encoding 0/1/2 here matches the constructor's switch. Export
		// encodes the same choice as 1/2/3 in calcoloTDSMin instead.
		map.remove("Soste");
		if (jRadioButtonDifferenzaArrPart.isSelected())
			map.put("Soste",new Integer(0));
		if (jRadioButtonTDSMinimo.isSelected())
			map.put("Soste",new Integer(1));
		if (jRadioButtonTblTDS.isSelected())
			map.put("Soste",new Integer(2));
		TimetableFactory.isEditable(this);
		this.dispose();		
	}

	/**
	 * TrainsListener callback. It replaces the whole text of the train list, including after a
	 * distribution file has disabled that area.
	 */
	@Override
	public void updateTrainsList(String lista) {
		jTextListaTreni.setText(lista);
	}

	/**
	 * Builds nothing. testi, the components and the maps stay null, so only the other constructor
	 * prepares a usable window.
	 */
	public CreaCourses() {
	}
	
	/** Creates new form Corse */
    public CreaCourses(MainWindowController trenoBase) {
		super();
		inizializzato = false;
		this.trenoBase = trenoBase;
    	// Version guard: a missing bundle or a version mismatch ends the process with exit code 0
    	// and shows no message.
    	try {
    		testi = ResourceBundle.getBundle("com.cymelia.ot.testi",TrenoMain.lingua);
    		if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
    			System.exit(0);
    		}
    	}
    	catch (MissingResourceException e) {
    		System.exit(0);
    	}
		// The map is created on the first opening, so the get("CreaCourses") lookups later in this
		// class find a map.
		if (TrenoMain.defaultData.mapFinestre.get("CreaCourses") == null) {
			TrenoMain.defaultData.mapFinestre.put("CreaCourses",new HashMap());
		}
		// The connector is bound to the scenario current at construction. A later scenario change
		// does not rebind it.
		con = new DBConnector(
				trenoBase.trenoMain.connection,
				trenoBase.scenario.idScenario
				);
		interfacciaOrario = TimetableFactory.getInstance(trenoBase,this);
        initComponents();
		Map mapValoriSalvati = (Map)TrenoMain.defaultData.mapFinestre.get("CreaCourses");
		// Example: a saved value "3" becomes 3, and the loop below selects the type whose id is 3.
		// With nothing saved, the registry default id is used.
		int tipoCod;
		if (mapValoriSalvati.get("TipoCodice") != null)
			tipoCod = Integer.parseInt(mapValoriSalvati.get("TipoCodice").toString());
		else
			tipoCod = interfacciaOrario.getDatiGenerali().getRegistroTipiCodice().getTipoCodiceDefault().getID();
		// Every code-type description is added to the combo. Only the one whose id matches tipoCod
		// becomes selected and is stored in tipoCodice.
		for (IDatiTipoCodice datiTipo : interfacciaOrario.getDatiGenerali().getTipiCodice()) {
			jComboBoxTipiCodice.addItem(datiTipo.getDescrizione());
			if (datiTipo.getID() == tipoCod) {
				jComboBoxTipiCodice.setSelectedItem(datiTipo.getDescrizione());
				tipoCodice = datiTipo;
			}
		}
		// Fallback for when the saved id matches no current code type, for example after that type
		// was deleted.
		if (tipoCodice == null) {
			tipoCodice = interfacciaOrario.getDatiGenerali().getRegistroTipiCodice().getTipoCodiceDefault();
			jComboBoxTipiCodice.setSelectedItem(tipoCodice.getDescrizione());
		}
		setTitle(testi.getString("Corse.titolo"));
		jLabelTipoCodiceRailML.setText(testi.getString("Corse.tipoCodice"));
		jLabelSetSimulazione.setText(testi.getString("Corse.setSim"));
		jButtonEsportaCorse.setText(testi.getString("Corse.esportaCorse"));
		jCheckBoxSoloOrario.setText(testi.getString("Corse.soloOrario"));
		jCheckBoxEsportaCommentComeKind.setText(testi.getString("Corse.esportaCommentComeKind"));
		jCheckBoxLogSuFile.setText(testi.getString("Corse.logSuFile"));
		jCheckBoxPiazzamentiDefaultSuSempliceBinario.setText(testi.getString("Corse.piazzamentoDefaultSuBinarioSemplice"));
		jCheckBoxComposizioneConClassifica.setText(testi.getString("Corse.composizioneConClassifica"));
		jLabelOraDa.setText(testi.getString("Corse.oraDa"));
		jCheckBoxPathMultipliSuSemplice.setText(testi.getString("Corse.pathMultipli"));
		jCheckBoxAutomaticoSuSemplice.setText(testi.getString("Corse.piazzamentiAlternativiAutomaticiSuSemplice"));
		jButtonEccezioniPiazzamentiDefault.setText(testi.getString("Corse.eccezioniPiazzamentiDefault"));
		jLabelBinarioSemplice.setText(testi.getString("Corse.binarioSemplice"));
		jLabelBinarioDoppio.setText(testi.getString("Corse.binarioDoppio"));
		jCheckBoxPiazzamentiAlternativi.setText(testi.getString("Corse.piazzamentiAlternativi"));
		jLabelArrotondamentoOrari.setText(testi.getString("Corse.arrotondamentoOrario"));
		// Clears the designer items, then adds the four modes in enum order. close saves the
		// selection index against this order.
		jComboBoxTipoArrotondamento.removeAllItems();
		jComboBoxTipoArrotondamento.addItem(testi.getString("Corse.arrotondamentoNessuno"));
		jComboBoxTipoArrotondamento.addItem(testi.getString("Corse.arrotondamentoTronca"));
		jComboBoxTipoArrotondamento.addItem(testi.getString("Corse.arrotondamentoArrotonda"));
		jComboBoxTipoArrotondamento.addItem(testi.getString("Corse.arrotondamentoEccesso"));
		jLabelArrotondamentoSecondi.setText(testi.getString("Corse.arrotondamentoSecondi"));
		jLabelListaTreni.setText(testi.getString("Corse.listaTreni"));
		jCheckBoxConnections.setText(testi.getString("Corse.connections"));
		jCheckBoxPathPrioritaBassa.setText(testi.getString("Corse.pathMultipliPriorita"));
		jCheckBoxManovre.setText(testi.getString("Corse.manovre"));
		jCheckBoxItinerariUnici.setText(testi.getString("Corse.itinerariUnici"));
		jLabelMinStopTime.setText(testi.getString("Corse.minStopTime"));
		jRadioButtonDifferenzaArrPart.setText(testi.getString("Corse.diffAP"));
		jRadioButtonTDSMinimo.setText(testi.getString("Corse.tdsMinimo"));
		jRadioButtonTblTDS.setText(testi.getString("Corse.tblTDS"));
		jButtonApriDistribuzioni.setText(testi.getString("Corse.apriFileDistribuzioni"));
		jCheckBoxUsaDistribuzioni.setText(testi.getString("Corse.usaDistribuzioni"));
		jCheckBoxDistribuzioniVuote.setText(testi.getString("Corse.distribuzioniVuote"));
		// Indices 0 to 3 follow the order in which initComponents added the panels, so index 3 is
		// the distributions panel.
		jTabbedPane.setTitleAt(0, testi.getString("Corse.tab1"));
		jTabbedPane.setTitleAt(1, testi.getString("Corse.tab2"));
		jTabbedPane.setTitleAt(2, testi.getString("Corse.tab3"));
		jTabbedPane.setTitleAt(3, testi.getString("Corse.tab4"));
		// Restores the size and position from the same saved map before the option values are
		// applied.
		WindowPlacement.restoreWindow(this, mapValoriSalvati);
        // One try covers every key. A value of the wrong type, or an out-of-range combo index,
        // throws and skips all the keys after it. Those options keep their designer defaults, and
        // only a console line is printed.
        try {
        	if (mapValoriSalvati.get("SoloOrario") != null)
        		jCheckBoxSoloOrario.setSelected((Boolean)mapValoriSalvati.get("SoloOrario"));
        	if (mapValoriSalvati.get("EsportaCommentComeKind") != null)
        		jCheckBoxEsportaCommentComeKind.setSelected((Boolean)mapValoriSalvati.get("EsportaCommentComeKind"));
	        if (mapValoriSalvati.get("ComposizioneConClassifica") != null)
	        	jCheckBoxComposizioneConClassifica.setSelected((Boolean)mapValoriSalvati.get("ComposizioneConClassifica"));
	        if (mapValoriSalvati.get("OraDa") != null)
	        	jTextOraDa.setText(mapValoriSalvati.get("OraDa").toString());
	        if (mapValoriSalvati.get("PathMultipliSuSemplice") != null) 
	        	jCheckBoxPathMultipliSuSemplice.setSelected((Boolean)mapValoriSalvati.get("PathMultipliSuSemplice"));
	        if (mapValoriSalvati.get("AutomaticoSuSemplice") != null)
	        	jCheckBoxAutomaticoSuSemplice.setSelected((Boolean)mapValoriSalvati.get("AutomaticoSuSemplice"));
	        if (mapValoriSalvati.get("PiazzamentiDefaultSuSempliceBinario") != null)
	        	jCheckBoxPiazzamentiDefaultSuSempliceBinario.setSelected((Boolean)mapValoriSalvati.get("PiazzamentiDefaultSuSempliceBinario"));
	        if (mapValoriSalvati.get("PiazzamentiAlternativi") != null)
	        	jCheckBoxPiazzamentiAlternativi.setSelected((Boolean)mapValoriSalvati.get("PiazzamentiAlternativi"));
	        if (mapValoriSalvati.get("PathPrioritaBassa") != null)
	        	jCheckBoxPathPrioritaBassa.setSelected((Boolean)mapValoriSalvati.get("PathPrioritaBassa"));
	        if (mapValoriSalvati.get("TipoArrotondamento") != null)
	        	jComboBoxTipoArrotondamento.setSelectedIndex((Integer)mapValoriSalvati.get("TipoArrotondamento"));
	        if (mapValoriSalvati.get("ArrotondamentoOrari") != null)
	        	jTextArrotondamentoOrari.setText(mapValoriSalvati.get("ArrotondamentoOrari").toString());
	        if (mapValoriSalvati.get("Connections") != null)
	        	jCheckBoxConnections.setSelected((Boolean)mapValoriSalvati.get("Connections"));
	        if (mapValoriSalvati.get("Manovre") != null)
	        	jCheckBoxManovre.setSelected((Boolean)mapValoriSalvati.get("Manovre"));
	        if (mapValoriSalvati.get("ItinerariUnici") != null)
	        	jCheckBoxItinerariUnici.setSelected((Boolean)mapValoriSalvati.get("ItinerariUnici"));
	        // Values other than 0, 1 and 2 leave the radio group as designed, with the
	        // arrival/departure difference selected.
	        if (mapValoriSalvati.get("Soste") != null) {
	        	switch ((Integer)mapValoriSalvati.get("Soste")) {
	        	case 0: jRadioButtonDifferenzaArrPart.setSelected(true);
	        		break;
	        	case 1: jRadioButtonTDSMinimo.setSelected(true);
	        		break;
	        	case 2: jRadioButtonTblTDS.setSelected(true);
	        		break;
	        	}
	        }
        }
        catch (Exception ex) {
        	System.out.println("Eccezione lettura valoriSalvati");
        }
        // Called directly with null so the automatic check box's enabled state matches the
        // restored path-multipli state. The handler ignores the event argument.
        jCheckBoxPathMultipliSuSempliceActionPerformed(null);
        mapSetSimulazione = con.mapAreeSimulazione();
        // The case-insensitive order makes the area list alphabetical regardless of case. Export
        // lookups by selected name go through the same comparator.
        conversioneNomiSetSimulazione = new TreeMap<String, Integer> (String.CASE_INSENSITIVE_ORDER);
        for (AreaSimulazione area : mapSetSimulazione.values()) {
        	conversioneNomiSetSimulazione.put(area.descrizione, area.idArea);
        }
        mapZoneSimulazione = con.mapFileSimulazione();
        jListSetSimulazione.setCellRenderer(new ListRendererLabel());
        jListSetSimulazione.removeAll();
        // The list shows the area descriptions only. Ids are recovered through
        // conversioneNomiSetSimulazione at export.
        jListSetSimulazione.setListData(conversioneNomiSetSimulazione.keySet().toArray(new String[0]));
		setStazioniEscluseBinarioSemplice = new HashSet<Integer>();
		// The comparison with os.name is exact, so any other system keeps ISO-8859-1.
		formatoOutput = "ISO-8859-1";
		if (System.getProperty("os.name").equals("Mac OS X")) {
			formatoOutput = "x-MacRoman";
		}

		// From here on, code-type combo changes update tipoCodice.
		inizializzato = true;
    }
           
    /**
     * Creates every widget, groups the radios, registers the listener objects with this frame,
     * lays out the four tabs and packs the window. The texts set here are placeholders that the
     * constructor replaces with localized strings.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        buttonGroupSenzaDistribuzione = new javax.swing.ButtonGroup();
        buttonGroupTDSMinimi = new javax.swing.ButtonGroup();
        jLabelTipoCodiceRailML = new javax.swing.JLabel();
        jComboBoxTipiCodice = new javax.swing.JComboBox<>();
        jScrollPane1 = new javax.swing.JScrollPane();
        jListSetSimulazione = new javax.swing.JList<>();
        jScrollPane2 = new javax.swing.JScrollPane();
        jTextListaTreni = new javax.swing.JTextArea();
        jButtonEsportaCorse = new javax.swing.JButton();
        jTabbedPane = new javax.swing.JTabbedPane();
        jPanel1 = new javax.swing.JPanel();
        jPanel4 = new javax.swing.JPanel();
        jLabelArrotondamentoOrari = new javax.swing.JLabel();
        jComboBoxTipoArrotondamento = new javax.swing.JComboBox<>();
        jTextArrotondamentoOrari = new javax.swing.JTextField();
        jLabelArrotondamentoSecondi = new javax.swing.JLabel();
        jPanel6 = new javax.swing.JPanel();
        jCheckBoxComposizioneConClassifica = new javax.swing.JCheckBox();
        jCheckBoxSoloOrario = new javax.swing.JCheckBox();
        jLabelOraDa = new javax.swing.JLabel();
        jTextOraDa = new javax.swing.JTextField();
        jCheckBoxEsportaCommentComeKind = new javax.swing.JCheckBox();
        jPanel7 = new javax.swing.JPanel();
        jCheckBoxPathMultipliSuSemplice = new javax.swing.JCheckBox();
        jCheckBoxAutomaticoSuSemplice = new javax.swing.JCheckBox();
        jButtonEccezioniPiazzamentiDefault = new javax.swing.JButton();
        jCheckBoxPiazzamentiDefaultSuSempliceBinario = new javax.swing.JCheckBox();
        jLabelBinarioSemplice = new javax.swing.JLabel();
        jPanel8 = new javax.swing.JPanel();
        jLabelBinarioDoppio = new javax.swing.JLabel();
        jCheckBoxPiazzamentiAlternativi = new javax.swing.JCheckBox();
        jCheckBoxPathPrioritaBassa = new javax.swing.JCheckBox();
        jPanel2 = new javax.swing.JPanel();
        jCheckBoxConnections = new javax.swing.JCheckBox();
        jCheckBoxManovre = new javax.swing.JCheckBox();
        jCheckBoxItinerariUnici = new javax.swing.JCheckBox();
        jPanel3 = new javax.swing.JPanel();
        jRadioButtonDifferenzaArrPart = new javax.swing.JRadioButton();
        jRadioButtonTDSMinimo = new javax.swing.JRadioButton();
        jRadioButtonTblTDS = new javax.swing.JRadioButton();
        jLabelMinStopTime = new javax.swing.JLabel();
        jPanel5 = new javax.swing.JPanel();
        jCheckBoxUsaDistribuzioni = new javax.swing.JCheckBox();
        jButtonApriDistribuzioni = new javax.swing.JButton();
        jCheckBoxDistribuzioniVuote = new javax.swing.JCheckBox();
        jLabelSetSimulazione = new javax.swing.JLabel();
        jLabelListaTreni = new javax.swing.JLabel();
        jCheckBoxLogSuFile = new javax.swing.JCheckBox();

        // The close button does not hide or dispose the frame by itself. The frame stays open
        // until close disposes it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        addWindowListener(new CreaCoursesClosure(this));

        jLabelTipoCodiceRailML.setText("rml");

        // Item events from this combo can start while the constructor is still adding
        // descriptions. inizializzato exists for that period.
        jComboBoxTipiCodice.addItemListener(new CreaCoursesClosure2(this));

        jScrollPane1.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        // Single selection: export reads exactly one area name with getSelectedValue.
        jListSetSimulazione.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jScrollPane1.setViewportView(jListSetSimulazione);

        jScrollPane2.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jTextListaTreni.setColumns(20);
        jTextListaTreni.setFont(new java.awt.Font("Tahoma", 0, 11));
        jTextListaTreni.setRows(5);
        jScrollPane2.setViewportView(jTextListaTreni);

        // Placeholder text, replaced by Corse.esportaCorse in the constructor.
        jButtonEsportaCorse.setText("ec");
        jButtonEsportaCorse.addActionListener(new CreaCoursesClosure3(this));

        jPanel4.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jLabelArrotondamentoOrari.setText("jLabel1");

        jLabelArrotondamentoSecondi.setText("jLabel1");

        javax.swing.GroupLayout jPanel4Layout = new javax.swing.GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelArrotondamentoOrari)
                    .addGroup(jPanel4Layout.createSequentialGroup()
                        .addComponent(jComboBoxTipoArrotondamento, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextArrotondamentoOrari, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabelArrotondamentoSecondi)))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelArrotondamentoOrari)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxTipoArrotondamento, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jTextArrotondamentoOrari, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelArrotondamentoSecondi))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel6.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jCheckBoxComposizioneConClassifica.setText("jCheckBox1");

        jCheckBoxSoloOrario.setText("so");

        jLabelOraDa.setText("jLabel1");

        jCheckBoxEsportaCommentComeKind.setText("jCheckBox1");

        javax.swing.GroupLayout jPanel6Layout = new javax.swing.GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        jPanel6Layout.setHorizontalGroup(
            jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel6Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel6Layout.createSequentialGroup()
                        .addComponent(jCheckBoxSoloOrario)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jCheckBoxEsportaCommentComeKind))
                    .addGroup(jPanel6Layout.createSequentialGroup()
                        .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jCheckBoxComposizioneConClassifica)
                            .addGroup(jPanel6Layout.createSequentialGroup()
                                .addComponent(jLabelOraDa)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jTextOraDa, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jPanel6Layout.setVerticalGroup(
            jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel6Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxSoloOrario)
                    .addComponent(jCheckBoxEsportaCommentComeKind))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxComposizioneConClassifica)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelOraDa)
                    .addComponent(jTextOraDa, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel7.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jCheckBoxPathMultipliSuSemplice.setText("path multipli su semplice");
        // Its handler, jCheckBoxPathMultipliSuSempliceActionPerformed, ties the automatic check
        // box's enabled state to this box.
        jCheckBoxPathMultipliSuSemplice.addActionListener(new CreaCoursesClosure4(this));

        jCheckBoxAutomaticoSuSemplice.setText("jCheckBox1");

        jButtonEccezioniPiazzamentiDefault.setText("jButton1");
        // Starts disabled. jCheckBoxPiazzamentiDefaultSuSempliceBinarioItemStateChanged enables it
        // while the default-placement box is ticked.
        jButtonEccezioniPiazzamentiDefault.setEnabled(false);
        jButtonEccezioniPiazzamentiDefault.addActionListener(new CreaCoursesClosure5(this));

        jCheckBoxPiazzamentiDefaultSuSempliceBinario.setText("jCheckBox1");
        jCheckBoxPiazzamentiDefaultSuSempliceBinario.addItemListener(new CreaCoursesClosure6(this));

        jLabelBinarioSemplice.setText("jLabelSemplice");

        javax.swing.GroupLayout jPanel7Layout = new javax.swing.GroupLayout(jPanel7);
        jPanel7.setLayout(jPanel7Layout);
        jPanel7Layout.setHorizontalGroup(
            jPanel7Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel7Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel7Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jCheckBoxPathMultipliSuSemplice)
                    .addGroup(jPanel7Layout.createSequentialGroup()
                        .addComponent(jCheckBoxPiazzamentiDefaultSuSempliceBinario)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonEccezioniPiazzamentiDefault))
                    .addComponent(jCheckBoxAutomaticoSuSemplice)
                    .addComponent(jLabelBinarioSemplice))
                .addContainerGap(45, Short.MAX_VALUE))
        );
        jPanel7Layout.setVerticalGroup(
            jPanel7Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel7Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelBinarioSemplice)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxPathMultipliSuSemplice)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxAutomaticoSuSemplice)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel7Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxPiazzamentiDefaultSuSempliceBinario)
                    .addComponent(jButtonEccezioniPiazzamentiDefault))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel8.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jLabelBinarioDoppio.setText("jLabelDoppio");

        jCheckBoxPiazzamentiAlternativi.setText("jCheckBoxPiazzamentiAlternativi");

        javax.swing.GroupLayout jPanel8Layout = new javax.swing.GroupLayout(jPanel8);
        jPanel8.setLayout(jPanel8Layout);
        jPanel8Layout.setHorizontalGroup(
            jPanel8Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel8Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel8Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelBinarioDoppio)
                    .addComponent(jCheckBoxPiazzamentiAlternativi))
                .addContainerGap(29, Short.MAX_VALUE))
        );
        jPanel8Layout.setVerticalGroup(
            jPanel8Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel8Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelBinarioDoppio)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxPiazzamentiAlternativi)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jCheckBoxPathPrioritaBassa.setText("Path multipli per priorit");

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel4, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel6, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jPanel7, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jPanel8, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jCheckBoxPathPrioritaBassa)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel6, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(jPanel7, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel8, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxPathPrioritaBassa)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel4, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(21, Short.MAX_VALUE))
        );
        // Tab index 0 holds the timetable, single-track, double-track and rounding options.
        jTabbedPane.addTab("tab1", jPanel1);

        jCheckBoxConnections.setText("Connecti");

        jCheckBoxManovre.setText("Manovr");

        jCheckBoxItinerariUnici.setText("jCheckBox1");

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jCheckBoxConnections)
                    .addComponent(jCheckBoxManovre)
                    .addComponent(jCheckBoxItinerariUnici))
                .addContainerGap(381, Short.MAX_VALUE))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jCheckBoxConnections)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxManovre)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxItinerariUnici)
                .addContainerGap(263, Short.MAX_VALUE))
        );
        // Tab index 1 holds the connections, shunting and single-itinerary options.
        jTabbedPane.addTab("tab2", jPanel2);

        // The three minimum stop time radios share one group, so only one is selected. The first
        // starts selected, which corresponds to Soste 0 and calcoloTDSMin 1.
        buttonGroupTDSMinimi.add(jRadioButtonDifferenzaArrPart);
        jRadioButtonDifferenzaArrPart.setSelected(true);
        jRadioButtonDifferenzaArrPart.setText("jRadioButtonDifferenzaArrPart");

        buttonGroupTDSMinimi.add(jRadioButtonTDSMinimo);
        jRadioButtonTDSMinimo.setText("jRadioButtonTDSMinimo");

        buttonGroupTDSMinimi.add(jRadioButtonTblTDS);
        jRadioButtonTblTDS.setText("jRadioButtonTblTDS");

        jLabelMinStopTime.setText("jLabel1");

        javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jRadioButtonDifferenzaArrPart)
                    .addComponent(jRadioButtonTDSMinimo)
                    .addComponent(jRadioButtonTblTDS)
                    .addComponent(jLabelMinStopTime))
                .addContainerGap(283, Short.MAX_VALUE))
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelMinStopTime)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonDifferenzaArrPart)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonTDSMinimo)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonTblTDS)
                .addContainerGap(241, Short.MAX_VALUE))
        );
        // Tab index 2 holds the minimum stop time choice.
        jTabbedPane.addTab("tab3", jPanel3);

        jCheckBoxUsaDistribuzioni.setText("jCheckBox usa distribuzioni");

        jButtonApriDistribuzioni.setText("jButton1");
        jButtonApriDistribuzioni.addActionListener(new CreaCoursesClosure7(this));

        jCheckBoxDistribuzioniVuote.setText("jCheckBox1");

        javax.swing.GroupLayout jPanel5Layout = new javax.swing.GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
            jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel5Layout.createSequentialGroup()
                        .addComponent(jCheckBoxUsaDistribuzioni)
                        .addGap(323, 323, 323))
                    .addGroup(jPanel5Layout.createSequentialGroup()
                        .addComponent(jButtonApriDistribuzioni, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGap(210, 210, 210))
                    .addGroup(jPanel5Layout.createSequentialGroup()
                        .addComponent(jCheckBoxDistribuzioniVuote)
                        .addGap(0, 0, Short.MAX_VALUE))))
        );
        jPanel5Layout.setVerticalGroup(
            jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jButtonApriDistribuzioni)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxUsaDistribuzioni)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxDistribuzioniVuote)
                .addContainerGap(253, Short.MAX_VALUE))
        );
        // Tab index 3 despite the "tab5" placeholder. The constructor retitles it with Corse.tab4.
        jTabbedPane.addTab("tab5", jPanel5);

        jLabelSetSimulazione.setText("jLabel1");

        jLabelListaTreni.setText("jLabel1");

        jCheckBoxLogSuFile.setText("jCheckBox1");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jScrollPane2, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 676, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addComponent(jLabelTipoCodiceRailML, javax.swing.GroupLayout.PREFERRED_SIZE, 143, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jComboBoxTipiCodice, javax.swing.GroupLayout.PREFERRED_SIZE, 147, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelSetSimulazione)
                            .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 196, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabelListaTreni))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addGap(0, 0, Short.MAX_VALUE)
                                .addComponent(jCheckBoxLogSuFile)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonEsportaCorse))
                            .addComponent(jTabbedPane, javax.swing.GroupLayout.PREFERRED_SIZE, 474, Short.MAX_VALUE))))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelTipoCodiceRailML)
                    .addComponent(jComboBoxTipiCodice, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelSetSimulazione)
                    .addComponent(jButtonEsportaCorse)
                    .addComponent(jCheckBoxLogSuFile))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jScrollPane1)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabelListaTreni))
                    .addComponent(jTabbedPane))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane2, javax.swing.GroupLayout.PREFERRED_SIZE, 134, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        // Sizes the frame to its preferred layout. WindowPlacement.restoreWindow runs afterwards
        // in the constructor and can override the size.
        pack();
    }//GEN-END:initComponents
               
	        
/**
 * Export flow: choose a target, read the options, build the train map, compute itineraries
 * (skipped when only the timetable is wanted), then configure CalcoloCourses and call start.
 * Nothing happens when no area is selected or when the save dialog is cancelled.
 */
final void jButtonEsportaCorseActionPerformed (java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonEsportaCorseActionPerformed
		
		// Without a selected area there is no id to look up, so the handler returns before any
		// dialog opens.
		String setSim = jListSetSimulazione.getSelectedValue();
		if (setSim == null)
			return;
	    JFileChooser fileChooser = new JFileChooser();
	    fileChooser.setAcceptAllFileFilterUsed(false);
	    fileChooser.setDialogTitle(testi.getString("Corse.salvaCorse"));
	    fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
	    fileChooser.setMultiSelectionEnabled(false);
	    fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
	    fileChooser.setFileFilter(new SimpleFileFilter("xml"));
	    // Reuses the folder from the last save or distribution file, which is stored under
	    // "Directory".
	    if (TrenoMain.defaultData.mapFinestre.get("CreaCourses").get("Directory") != null)
	        fileChooser.setCurrentDirectory((File)TrenoMain.defaultData.mapFinestre.get("CreaCourses").get("Directory"));
	    int returnVal = fileChooser.showSaveDialog(this);
	    if(returnVal == JFileChooser.APPROVE_OPTION) {
	    	String file = fileChooser.getSelectedFile().getPath();
	    	// The path becomes a base name without ".xml" and is shared by the log, ci.salva and
	    	// CalcoloCourses. Example: "/tmp/run.xml" becomes "/tmp/run", and the log file is
	    	// "/tmp/run-log.txt".
	    	if (file.endsWith(".xml"))
	    		file = file.substring(0,file.length()-4);
	        TrenoMain.defaultData.mapFinestre.get("CreaCourses").put("Directory",fileChooser.getSelectedFile().getParentFile());
	        // The lookup uses the case-insensitive name map. The list's own entries are its keys,
	        // so a listed name resolves to an id.
	        setSimulazioneSelezionato = conversioneNomiSetSimulazione.get(setSim).intValue();
	        // The code type is read again from the combo text, so the value used matches what is
	        // shown, whatever earlier events did.
	        tipoCodice = interfacciaOrario.getDatiGenerali().getRegistroTipiCodice().cercaPerDescrizione((String) jComboBoxTipiCodice.getSelectedItem());
	        Integer oraDa;
	        // An empty or non-numeric start hour becomes null. Example: "6" gives 6, and "" gives
	        // null.
	        try {
				oraDa = Integer.parseInt(jTextOraDa.getText());
			} catch (NumberFormatException e1) {
				oraDa = null;
			}
	        // Each localized label is compared in turn. If none matches, tipoArr stays null, which
	        // the check below treats as rounding.
	        TipoArrotondamento tipoArr = null;
	        String selection = jComboBoxTipoArrotondamento.getSelectedItem().toString();
	        if (selection.equals(testi.getString("Corse.arrotondamentoNessuno"))) {
	        	tipoArr = TipoArrotondamento.nessuno;
	        }
	        if (selection.equals(testi.getString("Corse.arrotondamentoTronca"))) {
	        	tipoArr = TipoArrotondamento.tronca;
	        }
	        if (selection.equals(testi.getString("Corse.arrotondamentoArrotonda"))) {
	        	tipoArr = TipoArrotondamento.arrotonda;
	        }
	        if (selection.equals(testi.getString("Corse.arrotondamentoEccesso"))) {
	        	tipoArr = TipoArrotondamento.eccesso;
	        }
	        // Only when the mode is not nessuno is the seconds field parsed. A non-numeric value
	        // then throws NumberFormatException out of the handler, before the log window is
	        // created.
	        int arrotondamento = 0;
	        if (tipoArr != TipoArrotondamento.nessuno) {
	        	arrotondamento = Integer.parseInt(jTextArrotondamentoOrari.getText());
	        }
			if (jCheckBoxLogSuFile.isSelected())
				log = new ParserLogFrame2(file+"-log.txt");
			else		
				log = new ParserLogFrame2();
			log.setVisible(true);
			// Train number to TrenoRiferimento for every train matched by the text list. Two
			// references with the same number keep only the later one.
			Map mapIDTreni = new HashMap();
			for (TrenoRiferimento trenoRif : interfacciaOrario.getTreni().getIDTrenoDaNumeroGlobMultiplo(jTextListaTreni.getText()))
				mapIDTreni.put(interfacciaOrario.getTreni().getNumeroTreno(trenoRif), trenoRif);
			HashMap mapManovre = null;
			HashMap<String,String> mapCorrispondenze = null;
			Map<Integer, DatiLocalitaFileSimulazione>	localitaSetSimulazione = null;
			// The area chosen for this export. Its locality ids select the localities passed to
			// both calculators.
			AreaSimulazione e = mapSetSimulazione.get(setSimulazioneSelezionato);
			Map<TrenoRiferimento,String> mapNomiTreniItinerari = null;
			// Collects secondary itineraries from up to three sources: crossing itineraries,
			// alternative placements and low-priority paths. Entries for the same train are merged
			// into one LinkedHashSet, which keeps first-insertion order and drops repeated names.
			Map<TrenoRiferimento,LinkedHashSet<String>> itinerariSecondari = new HashMap<TrenoRiferimento, LinkedHashSet<String>>();
			Map<TrenoRiferimento,LinkedHashSet<String>> itinerariPrioritaBassa = null;
			Map mapPathRidotti;
			// Full export: compute itineraries for the area. Timetable-only export, in the else
			// branch, uses each train's own route over all localities.
			if (!jCheckBoxSoloOrario.isSelected()) {
				localitaSetSimulazione = leggiLocalitaSetSimulazione(tipoCodice, e);
				boolean topologia = jCheckBoxPathPrioritaBassa.isSelected();
				boolean connections = jCheckBoxConnections.isSelected();
				boolean manovre = jCheckBoxManovre.isSelected();
				boolean comprendiPiazzamentoSuBinarioSempliceCentrale = jCheckBoxPiazzamentiDefaultSuSempliceBinario.isSelected();
				boolean itinerariUnici = jCheckBoxItinerariUnici.isSelected();
				CalcoloItinerari ci = new CalcoloItinerari(con, interfacciaOrario, log, e,testi, tipoCodice);
				// The returned map is keyed by train. Its key set is the train set handed to the
				// secondary calculations below.
				mapPathRidotti = ci.calcolaItinerarioPrincipale(mapIDTreni,topologia,connections,manovre,comprendiPiazzamentoSuBinarioSempliceCentrale,itinerariUnici,localitaSetSimulazione,setStazioniEscluseBinarioSemplice,formatoOutput);
				// These two results are fields that calcolaItinerarioPrincipale leaves on ci, so
				// they are read only after that call.
				mapManovre = ci.mapManovre;
				mapCorrispondenze = ci.mapCorrispondenzeNomiTrenoItinerario;
				if (jCheckBoxPathMultipliSuSemplice.isSelected()) {
					boolean automaticiSuBinarioSemplice = jCheckBoxAutomaticoSuSemplice.isSelected();
					// When the map is null, a localized message is logged and no crossing
					// itineraries are added.
					Map<TrenoRiferimento,LinkedHashSet<String>> mapItinerariIncrocio = ci.calcolaItinerariIncrocio(mapPathRidotti.keySet(), automaticiSuBinarioSemplice);
					if (mapItinerariIncrocio != null) {
						for (Map.Entry<TrenoRiferimento,LinkedHashSet<String>> entry : mapItinerariIncrocio.entrySet()) {
							TrenoRiferimento tr = entry.getKey();
							LinkedHashSet<String> vals = mapItinerariIncrocio.get(tr);
							if (itinerariSecondari.containsKey(tr)) {
								itinerariSecondari.get(tr).addAll(vals);
							}
							else {
								// The set from ci is stored as is, so later merges for the same
								// train extend that same set.
								itinerariSecondari.put(tr,vals);
							}
						}
					}
					else {
						log.logMessage(testi.getString("Corse.nullItinerariSecondari"));
					}
				}
				if (jCheckBoxPiazzamentiAlternativi.isSelected()) {
					// Alternative placements come from the same trains as the main itineraries and
					// are merged the same way as crossing itineraries.
					Map<TrenoRiferimento, LinkedHashSet<String>> mapPiazzamentiAlternativi = ci.calcolaPiazzamentiAlternativi(mapPathRidotti.keySet());
					if (mapPiazzamentiAlternativi != null) {
						for (Map.Entry<TrenoRiferimento,LinkedHashSet<String>> entry : mapPiazzamentiAlternativi.entrySet()) {
							TrenoRiferimento tr = entry.getKey();
							LinkedHashSet<String> vals = entry.getValue();
							if (itinerariSecondari.containsKey(tr)) {
								itinerariSecondari.get(tr).addAll(vals);
							}
							else {
								itinerariSecondari.put(tr,vals);
							}
						}
					}
					else {
						log.logMessage(testi.getString("Corse.nullItinerariSecondari"));
					}
				}
				if (jCheckBoxPathPrioritaBassa.isSelected()) {
					// Low-priority paths take no train set. A null result adds nothing and logs
					// nothing.
					itinerariPrioritaBassa = ci.calcolaItinerariPrioritaBassa();
					if (itinerariPrioritaBassa != null) {
						for (Map.Entry<TrenoRiferimento, LinkedHashSet<String>> entry : itinerariPrioritaBassa.entrySet()) {
							if (itinerariSecondari.containsKey(entry.getKey())) {
								itinerariSecondari.get(entry.getKey()).addAll(entry.getValue());
							}
							else {
								itinerariSecondari.put(entry.getKey(),entry.getValue());
							}
						}
					}
				}
				// Runs after all secondary calculations, with the base file name stripped of
				// ".xml".
				ci.salva(file);
			}
			else {
				// With a null area, every locality in the timetable is read. mapManovre and
				// mapCorrispondenze stay null, and no secondary itinerary is computed.
				localitaSetSimulazione = leggiLocalitaSetSimulazione(tipoCodice, null);
				mapPathRidotti = new HashMap();
              for (TrenoRiferimento tr : (Collection<TrenoRiferimento>) mapIDTreni.values()) {
				  mapPathRidotti.put(tr, interfacciaOrario.getTreni().getPercorsoTreno(tr));
              }
			}
			// Configured through fields, which must all be set before start. Any field left unset
			// keeps whatever CalcoloCourses gives it.
			CalcoloCourses calcola = new CalcoloCourses(
					trenoBase,
					interfacciaOrario,
					con,
					log,
					testi,
					localitaSetSimulazione,
					formatoOutput,
					e
					);
			calcola.file = file;
			calcola.esportaCommentComeKind = jCheckBoxEsportaCommentComeKind.isSelected();
			calcola.mapPercorsiRidotti = mapPathRidotti;
			calcola.orarioInizioSimulazione = oraDa;
			calcola.tipoRailML = tipoCodice;
			calcola.itinerariSecondari = itinerariSecondari;
			calcola.calcolaConnections = jCheckBoxConnections.isSelected();
			calcola.mapManovre = mapManovre;
			calcola.mapCorrispondenzeTreniItinerari = mapCorrispondenze;
			calcola.tdsMinimi = interfacciaOrario.getTempiSosta().getMinimumTds();
			calcola.composizioneConClassifica = jCheckBoxComposizioneConClassifica.isSelected();
			calcola.tipoArrotondamento = tipoArr;
			calcola.tempoArrotondamento = arrotondamento;
			// Stop time mode 1 means the arrival/departure difference, 2 the minimum stop time and
			// 3 the stop time table. This differs from the 0/1/2 encoding that close saves under
			// "Soste".
			calcola.calcoloTDSMin = 1;
			if (jRadioButtonTDSMinimo.isSelected())
				calcola.calcoloTDSMin = 2;
			if (jRadioButtonTblTDS.isSelected())
				calcola.calcoloTDSMin = 3;
			try {
				// If the box is ticked with no file loaded, mapTreniGruppo is null. The loop then
				// throws, and the catch below switches distributions off.
				if (jCheckBoxUsaDistribuzioni.isSelected()) {
					calcola.distribuzioniManuali = true;
					calcola.mapDistribuzioniOnPeak = mapDistribuzioniOnPeak;
					calcola.mapDistribuzioniOffPeak = mapDistribuzioniOffPeak;
					calcola.arrotondamento = this.arrotondamento;
					calcola.mapGruppi = mapGruppi;
					calcola.mapTrenoGruppo = new HashMap<TrenoRiferimento, Integer>();
					calcola.distribuzioniFake = jCheckBoxDistribuzioniVuote.isSelected();
					// Each train number from the distribution file is paired with its
					// TrenoRiferimento from mapIDTreni. A number missing from that map only prints
					// "errore" to the console and is left out of mapTrenoGruppo.
					for (String numTreno : mapTreniGruppo.keySet()) {
						Integer g = mapTreniGruppo.get(numTreno);
						TrenoRiferimento id = (TrenoRiferimento)mapIDTreni.get(numTreno);
						if (g == null || id == null)
							System.out.println("errore");
						else
							calcola.mapTrenoGruppo.put(id,g);
					}
					calcola.mapDatiRitardiSoste = mapDatiRitardiSoste;
				}
			}
			catch (Exception ecc) {
				// On any failure, manual distributions are switched off but the fields already
				// assigned stay on calcola, and the export still starts.
				Logger.getLogger("mainLogger").log(Level.SEVERE,null,ecc);
				calcola.distribuzioniManuali = false;
				
			}
			// Called only after every field above is set, and only when the save dialog was
			// approved.
			calcola.start();

	    }

}//GEN-LAST:event_jButtonEsportaCorseActionPerformed

/**
 * Keeps tipoCodice in step with the combo once construction has finished. Events fired while the
 * combo is filled are ignored.
 */
final void jComboBoxTipiCodiceItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jComboBoxTipiCodiceItemStateChanged
	if (inizializzato) {
		tipoCodice = interfacciaOrario.getDatiGenerali().getRegistroTipiCodice().cercaPerDescrizione((String)jComboBoxTipiCodice.getSelectedItem());
	}
}//GEN-LAST:event_jComboBoxTipiCodiceItemStateChanged

final void jButtonApriDistribuzioniActionPerformed (java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonApriDistribuzioniActionPerformed
	apriDistribuzioni();
}//GEN-LAST:event_jButtonApriDistribuzioniActionPerformed

/**
 * Opens a distribution file and dispatches on its version. Both versions fill the train list, the
 * distribution maps, rounding and groups, then select and lock the area named in the file and tick
 * "use distributions".
 */
private void apriDistribuzioni() {
	JFileChooser fileChooser = new JFileChooser();
	fileChooser.setAcceptAllFileFilterUsed(true);
	fileChooser.setDialogTitle(testi.getString("Corse.apriFileDistribuzioni"));
	fileChooser.setMultiSelectionEnabled(false);
	fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
	fileChooser.setFileFilter(new SimpleFileFilter("distr"));
	if (TrenoMain.defaultData.mapFinestre.get("CreaCourses").get("Directory") != null)
	    fileChooser.setCurrentDirectory((File)TrenoMain.defaultData.mapFinestre.get("CreaCourses").get("Directory"));
	int returnVal = fileChooser.showOpenDialog(CreaCourses.this);
	if(returnVal == JFileChooser.APPROVE_OPTION) {
		File file = fileChooser.getSelectedFile();
	    TrenoMain.defaultData.mapFinestre.get("CreaCourses").put("Directory",fileChooser.getSelectedFile().getParentFile());
	    try {
	    	// The first reader is used to find the version. For version 2 the file is read again
	    	// through DistribuzioniXMLV2.
	    	DistribuzioniXML distr = new DistribuzioniXML(file);
	    	String listaTreni = "";
	    	int version = distr.getFileVersion();
	    	switch (version) {
	    	case 1:
		    	mapTreniGruppo = distr.apriListeTreni();
		    	// The train numbers are sorted with TrainNumberComparator and joined with ", ".
		    	// Example: sorted ["A","B","C"] gives "A, B, C", with no separator after the last
		    	// one.
		    	LinkedList<String> treni = new LinkedList<String>(mapTreniGruppo.keySet());
		    	Collections.sort(treni, new TrainNumberComparator());
		        for (Iterator<String> it = treni.iterator(); it.hasNext();) {
		        	listaTreni += it.next();
		        	if (it.hasNext())
		        		listaTreni += ", ";
		        }
		        jTextListaTreni.setText(listaTreni);
		        // Disabling the area keeps the user from editing the list taken from the file.
		        // updateTrainsList can still replace its text.
		        jTextListaTreni.setEnabled(false);
	        	mapDistribuzioniOnPeak = distr.apriDatiDistribuzioni("onPeak");
	        	mapDistribuzioniOffPeak = distr.apriDatiDistribuzioni("offPeak");
	        	arrotondamento = distr.apriArrotondamento();
	        	// Stop delays are read for the code type current when the file is opened. A later
	        	// combo change does not reload them.
	        	mapDatiRitardiSoste = distr.apriRitardiSosta(null,tipoCodice.getID());
	        	mapGruppi = new HashMap<Integer, DatiGruppo>();
	    	    for (DatiGruppo g : distr.apriGruppi())
	    	        mapGruppi.put(g.idGruppo,g);
				// setSelectedValue matches list items by equality. A name not in the list leaves
				// nothing selected, and export then returns at once.
				String setSim = distr.apriSetSimulazione();
				jListSetSimulazione.clearSelection();
				jListSetSimulazione.setSelectedValue(setSim, true);
				jListSetSimulazione.setEnabled(false);
				jCheckBoxUsaDistribuzioni.setSelected(true);
				break;
	    	case 2:
	    		DistribuzioniXMLV2 distr2 = new DistribuzioniXMLV2(file, testi);
	    		mapTreniGruppo = distr2.apriListeTreni();
		    	treni = new LinkedList<String>(mapTreniGruppo.keySet());
		    	Collections.sort(treni, new TrainNumberComparator());
		        for (Iterator<String> it = treni.iterator(); it.hasNext();) {
		        	listaTreni += it.next();
		        	if (it.hasNext())
		        		listaTreni += ", ";
		        }
		        jTextListaTreni.setText(listaTreni);
		        jTextListaTreni.setEnabled(false);
	        	mapDistribuzioniOnPeak = distr2.apriDatiDistribuzioni("onPeak");
	        	mapDistribuzioniOffPeak = distr2.apriDatiDistribuzioni("offPeak");
	        	arrotondamento = distr2.leggiArrotondamento();
	        	// Version 2 carries no stop delay data here, so an empty map is passed on. Groups
	        	// are rebuilt as DatiGruppo from three copied fields.
	        	mapDatiRitardiSoste = new HashMap<Integer, LinkedList<DatiRitardoSosta>>();
	        	mapGruppi = new HashMap<Integer, DatiGruppo>();
	        	for (DatiGruppoTreni dt : distr2.leggiGruppi()) {
	        		DatiGruppo g = new DatiGruppo();
	        		g.colore = dt.colore;
	        		g.idGruppo = dt.idGruppo;
	        		g.nome = dt.nome;
	        		mapGruppi.put(dt.idGruppo, g);
	        	}
				setSim = distr2.leggiSetSimulazione();
				jListSetSimulazione.clearSelection();
				jListSetSimulazione.setSelectedValue(setSim, true);
				jListSetSimulazione.setEnabled(false);
				jCheckBoxUsaDistribuzioni.setSelected(true);
	    		break;
	    		// Any other version shows an error dialog and changes no state.
	    		default:
	        		Dialogs.showMessage(this,testi.getString("Corse.erroreLetturaFile"), Dialogs.ERROR_MESSAGE_TYPE);
	    	}
	    }
	    catch (Exception ex) {
	    	Logger.getLogger("mainLogger").log(Level.SEVERE,null,ex);
	    }
	}
}

final void formWindowClosing (java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
	close();
}//GEN-LAST:event_formWindowClosing

/**
 * The automatic single-track option is enabled only while multiple paths on single track is
 * ticked.
 */
final void jCheckBoxPathMultipliSuSempliceActionPerformed (java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBoxPathMultipliSuSempliceActionPerformed
	jCheckBoxAutomaticoSuSemplice.setEnabled(jCheckBoxPathMultipliSuSemplice.isSelected());
}//GEN-LAST:event_jCheckBoxPathMultipliSuSempliceActionPerformed

/**
 * Opens the station selection for the code type shown in the combo, with the localities named for
 * that type and the current exclusions.
 */
final void jButtonEccezioniPiazzamentiDefaultActionPerformed (java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonEccezioniPiazzamentiDefaultActionPerformed
	tipoCodice = interfacciaOrario.getDatiGenerali().getRegistroTipiCodice().cercaPerDescrizione((String)jComboBoxTipiCodice.getSelectedItem());
	Map<String,Integer> mapLocalita =
		interfacciaOrario.getRete().getIdLocalitaPerNome(tipoCodice.getID());
	SelezioneStazioni selezione = new SelezioneStazioni(this,con,testi,mapLocalita,setStazioniEscluseBinarioSemplice);
	selezione.setVisible(true);
	// The exclusions are replaced only when the dialog leaves a non-null set. Otherwise the
	// previous choice is kept.
	if (selezione.setStazioniUsate != null)
		setStazioniEscluseBinarioSemplice = selezione.setStazioniUsate;
}//GEN-LAST:event_jButtonEccezioniPiazzamentiDefaultActionPerformed

/**
 * Enables the exceptions button exactly while default placements on single track are ticked.
 */
final void jCheckBoxPiazzamentiDefaultSuSempliceBinarioItemStateChanged (java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jCheckBoxPiazzamentiDefaultSuSempliceBinarioItemStateChanged
	jButtonEccezioniPiazzamentiDefault.setEnabled(jCheckBoxPiazzamentiDefaultSuSempliceBinario.isSelected());
}//GEN-LAST:event_jCheckBoxPiazzamentiDefaultSuSempliceBinarioItemStateChanged
    
/**
 * A null area means every locality in the timetable. Otherwise the area's locality ids are
 * resolved through the locality map, and the HashSet drops repeated ids.
 */
private Map<Integer,DatiLocalitaFileSimulazione> leggiLocalitaSetSimulazione(IDatiTipoCodice tipoCodice, AreaSimulazione iSet) {
	if (iSet == null)
		return leggiLocalitaSetSimulazioneP(tipoCodice,interfacciaOrario.getLocalita().getMapLocalita().values());
	Set<DatiLocalita> localitaSim = new HashSet<DatiLocalita>();
	Map<Integer,DatiLocalita> mapLocalita = interfacciaOrario.getLocalita().getMapLocalita();
	for (Integer idLoc : iSet.localitaComprese) {
		localitaSim.add(mapLocalita.get(idLoc.intValue()));
	}
	return leggiLocalitaSetSimulazioneP(tipoCodice, localitaSim);
}

 /**
  * Builds one DatiLocalitaFileSimulazione per locality, keyed by locality id, with its type, its
  * description for the code type and its zone file.
  */
 private Map<Integer,DatiLocalitaFileSimulazione> leggiLocalitaSetSimulazioneP(IDatiTipoCodice tipoCodice, Collection<DatiLocalita> localitaSim) {
 	Map<Integer,DatiLocalitaFileSimulazione> localita = new HashMap<Integer,DatiLocalitaFileSimulazione>();
   	for (DatiLocalita dl : localitaSim) {
		DatiLocalitaFileSimulazione loc = new DatiLocalitaFileSimulazione();
		loc.idLocalita = dl.getID();
		loc.tipoLocalita = dl.getTipo();
		loc.descrizione = dl.getDescrizione(tipoCodice);
			// la prima zona di simulazione che contiene la localita' viene assegnata
			for (FileSimulazione file : mapZoneSimulazione.values()) {
				// A file is assigned only while idFileSimulazione is still <= 0, so the first
				// matching file in iteration order wins. Example: a locality in files 3 and 7 gets
				// whichever of them is visited first.
				if (loc.idFileSimulazione <= 0) {
					if (file.localitaComprese.contains(dl.getID())) {
					loc.idFileSimulazione = file.idFile;
					loc.descizioneZonaSim = file.descrizione;
					}
				}
			}
			// Keyed by locality id, so a repeated locality overwrites its earlier entry with an
			// equal one.
			localita.put(dl.getID(), loc);
		}
	return localita;
 }
    
	/**
	 * AscoltatoreDati callback with an empty body, so filter refreshes do not change this window.
	 */
	@Override
	public void dataRefreshed(FiltroTreni filtro) {
		
	}

	/**
	 * The body is empty, because this window has no save button to update.
	 */
	@Override
	public void aggiornaBottoneSalva() {
		
	}
		    
			// Variables declaration - do not modify//GEN-BEGIN:variables
			private javax.swing.ButtonGroup buttonGroupSenzaDistribuzione;
			/**
			 * Groups the three minimum stop time radios so that selecting one deselects the
			 * others.
			 */
			private javax.swing.ButtonGroup buttonGroupTDSMinimi;
			private javax.swing.JButton jButtonApriDistribuzioni;
			private javax.swing.JButton jButtonEccezioniPiazzamentiDefault;
			private javax.swing.JButton jButtonEsportaCorse;
			private javax.swing.JCheckBox jCheckBoxAutomaticoSuSemplice;
			private javax.swing.JCheckBox jCheckBoxComposizioneConClassifica;
			private javax.swing.JCheckBox jCheckBoxConnections;
			private javax.swing.JCheckBox jCheckBoxDistribuzioniVuote;
			private javax.swing.JCheckBox jCheckBoxEsportaCommentComeKind;
			private javax.swing.JCheckBox jCheckBoxItinerariUnici;
			private javax.swing.JCheckBox jCheckBoxLogSuFile;
			private javax.swing.JCheckBox jCheckBoxManovre;
			private javax.swing.JCheckBox jCheckBoxPathMultipliSuSemplice;
			private javax.swing.JCheckBox jCheckBoxPathPrioritaBassa;
			private javax.swing.JCheckBox jCheckBoxPiazzamentiAlternativi;
			private javax.swing.JCheckBox jCheckBoxPiazzamentiDefaultSuSempliceBinario;
			private javax.swing.JCheckBox jCheckBoxSoloOrario;
			private javax.swing.JCheckBox jCheckBoxUsaDistribuzioni;
			private javax.swing.JComboBox<String> jComboBoxTipiCodice;
			private javax.swing.JComboBox<String> jComboBoxTipoArrotondamento;
			private javax.swing.JLabel jLabelArrotondamentoOrari;
			private javax.swing.JLabel jLabelArrotondamentoSecondi;
			private javax.swing.JLabel jLabelBinarioDoppio;
			private javax.swing.JLabel jLabelBinarioSemplice;
			private javax.swing.JLabel jLabelListaTreni;
			private javax.swing.JLabel jLabelMinStopTime;
			private javax.swing.JLabel jLabelOraDa;
			private javax.swing.JLabel jLabelSetSimulazione;
			private javax.swing.JLabel jLabelTipoCodiceRailML;
			/**
			 * Area names in case-insensitive order. It is disabled once a distribution file names
			 * the area.
			 */
			private javax.swing.JList<String> jListSetSimulazione;
			private javax.swing.JPanel jPanel1;
			private javax.swing.JPanel jPanel2;
			private javax.swing.JPanel jPanel3;
			private javax.swing.JPanel jPanel4;
			private javax.swing.JPanel jPanel5;
			private javax.swing.JPanel jPanel6;
			private javax.swing.JPanel jPanel7;
			private javax.swing.JPanel jPanel8;
			private javax.swing.JRadioButton jRadioButtonDifferenzaArrPart;
			private javax.swing.JRadioButton jRadioButtonTDSMinimo;
			private javax.swing.JRadioButton jRadioButtonTblTDS;
			private javax.swing.JScrollPane jScrollPane1;
			private javax.swing.JScrollPane jScrollPane2;
			private javax.swing.JTabbedPane jTabbedPane;
			/**
			 * Rounding in seconds. It is parsed at export only when the rounding mode is not
			 * nessuno.
			 */
			private javax.swing.JTextField jTextArrotondamentoOrari;
			/**
			 * Train numbers or patterns resolved by getIDTrenoDaNumeroGlobMultiplo. After a
			 * distribution file is loaded it holds that file's sorted list and is disabled.
			 */
			private javax.swing.JTextArea jTextListaTreni;
			/**
			 * Start hour for the simulation. Text that is not a number is exported as null.
			 */
			private javax.swing.JTextField jTextOraDa;
			// End of variables declaration//GEN-END:variables

}
