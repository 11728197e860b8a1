/*
 * Swing window that computes service-quality statistics for one scenario: headway regularity at a
 * chosen point on a line, and arrival delay for lists of trains at given stations. The constructor
 * loads the localized texts, builds the database connector and table models, restores saved
 * settings, then fills the line combo, whose listener fills the section combo. The Calculate
 * button dispatches on the selected tab to calcolaHeadway or calcolaRitardoADestino. Each reads
 * trains and daily delays either from a running file, when the checkbox is set, or from the
 * timetable and database, and shows its results in a new QualitaEsercizioForm. The arcs of each
 * line are cached by line id and shared by the section list and the headway calculation; closing
 * the window saves the code type and window placement and unregisters the window.
 */
package com.cymelia.circolato;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.DateUtils2;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.editor.TrenoBase;
import com.cymelia.format.HourMinuteSecondFormat;
import com.cymelia.format.TimeFormat;
import com.cymelia.fondamentali.TableClipboardHandler;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.interfacciaFile.IDTrenoFile;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFile;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFileException;
import com.cymelia.fondamentali.interfacciaFile.ScenarioMismatchException;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiArco;
import com.cymelia.strutture.IntervalloTemporale;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

/**
 * Of the listener and document-handle methods, only close does any work here; print, save,
 * dataRefreshed and aggiornaBottoneSalva have empty bodies.
 */
public class QualitaEsercizio extends BaseFrame implements AscoltatoreDati, DocumentHandle {

	/**
	 * Supplies the database connection, the scenario (its id and start date) and the per-window
	 * settings map stored under "QualitaEsercizio".
	 */
	private TrenoBase trenoBase;
	private ResourceBundle testi;
	
	/**
	 * Database reader bound to the scenario id; it is used only by leggiCircolatoGiornaliero.
	 */
	private DBConnector con;
	/**
	 * Holds the time bands with their planned and threshold headways, plus transitional variants;
	 * all of these lists are indexed by band position. calcolaHeadway shifts the band start and
	 * end values in place.
	 */
	private FascieOrarieTableModel fascieOrarieTableModel;
	/**
	 * Rows of the arrival-delay tab: listeTreni holds comma-separated train numbers and stazioni
	 * holds the station text at the same row index.
	 */
	private RitardoADestinoTM ritardoADestinoTM;
	/**
	 * The selected code type decides which description of lines and locations is listed and
	 * matched.
	 */
	private TipoCodiceComboBox tipoCodiceModel;
	private Map<Integer,DatiLinea> mapLinee;
	private Map<Integer,LinkedList<DatiArco>> cacheArchiLinee;
	/**
	 * Set by the line combo listener when a line description matches. Otherwise it keeps its
	 * previous value, which starts at 0.
	 */
	private int idLineaSelezionata;
	/**
	 * Holds the progressivo values in the same order as the items of jComboBoxTratta, so combo
	 * index i maps to tratte.get(i).
	 */
	private LinkedList<Integer> tratte;
	private int trattaSelezionata;
    /**
     * Timetable access registered for this window by TimetableFactory and released in
     * formWindowClosing.
     */
    private InterfacciaOrario interfacciaOrario;
	
	/** Creates new form QualitaEsercizio */
	public QualitaEsercizio() {
		initComponents();

	}
	
	/** Creates new form QualitaEsercizio 
	 * 
	 * @param tb the application base providing connection, scenario and stored settings
	 */
	
	public QualitaEsercizio(final TrenoBase tb) {

        // Registration must come first, because the code-type model and the line map below are
        // read through this interface.
        interfacciaOrario = TimetableFactory.getInstance(tb,this);
        
		trenoBase=tb;
		
		
		try {		
			// A missing bundle or missing key throws MissingResourceException, which ends the
			// whole program rather than only this window.
			testi = ResourceBundle.getBundle("com.cymelia.circolato.testi", TrenoMain.lingua);
			
			// the text bundle must belong to the running program version
			if( ! testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) System.exit(0);
			
		} catch(MissingResourceException eMissingResource) {
			System.exit(0);
		} 
		
		// Built from the application's open connection and the current scenario id.
		con = new DBConnector(trenoBase.trenoMain.connection,trenoBase.scenario.idScenario);
		
		// Both table models and the code-type model must exist before initComponents, which
		// installs them into the tables and the combo.
		fascieOrarieTableModel = new FascieOrarieTableModel(testi);

		ritardoADestinoTM = new RitardoADestinoTM(testi);
		
		tipoCodiceModel = new TipoCodiceComboBox(interfacciaOrario.getImpostazioni().getTipiCodice());
		
		initComponents();
		
		// Replaces the placeholder texts set by initComponents with localized strings.
		setTitle(testi.getString("QualitaEsercizio.titolo"));	
		jLabelLinea.setText(testi.getString("QualitaEsercizio.linea"));
		jLabelTratta.setText(testi.getString("QualitaEsercizio.tratta"));
		jRadioButtonDirezioneNormale.setText(testi.getString("QualitaEsercizio.direzioneNormale"));
		jRadioButtonDirezioneInversa.setText(testi.getString("QualitaEsercizio.direzioneInversa"));
		jLabelDa.setText(testi.getString("QualitaEsercizio.da"));
		jLabelA.setText(testi.getString("QualitaEsercizio.a"));
		jCheckBoxUsaFile.setText(testi.getString("QualitaEsercizio.usaFile"));
		jLabelFileCircolato.setText(testi.getString("QualitaEsercizio.fileCircolato"));
		jButtonApri.setText(testi.getString("QualitaEsercizio.apri"));
		jLabelTipiCodice.setText(testi.getString("Generic.tipoCodice"));
		jButtonCalcola.setText(testi.getString("QualitaEsercizio.calcola"));		
		jLabelSogliaRitardo.setText(testi.getString("QualitaEsercizio.sogliaRitardo"));
		
		// Tab 0 is headway and tab 1 is delay at arrival; jButtonCalcolaActionPerformed relies on
		// this order.
		jTabbedPane.setTitleAt(0,testi.getString("QualitaEsercizio.intertempo"));
		jTabbedPane.setTitleAt(1,testi.getString("QualitaEsercizio.ritardoAdestino"));

		// The same settings map is written back in formWindowClosing, so placement and code type
		// persist per scenario.
		final Map<String,Object> data = trenoBase.getScenarioData("QualitaEsercizio");
		WindowPlacement.restoreWindow(this, data);
		
		new TableClipboardHandler(jTableFascieOrarie);
		new TableClipboardHandler(jTableRitardoADestino);
		
		
		// When no code type was saved, unboxing the null value throws, the exception is swallowed,
		// and the combo keeps its default selection.
		try{
			final int tipoCodice = (Integer) data.get("TipoCodice");
			tipoCodiceModel.selectById(tipoCodice);
		}catch(Exception eNotFound){
			
		}		
	
		// The line map, section list and cache must be set before elencoLinee, because the combo
		// listener fired while filling reads all three.
		mapLinee = interfacciaOrario.getStrutture().getMappaLinee();
		tratte = new LinkedList<Integer>();
		cacheArchiLinee = new HashMap<Integer,LinkedList<DatiArco>>();
		// Adding the first item to the empty combo selects it, which fires the line listener. That
		// listener sets idLineaSelezionata and lists the sections.
		elencoLinee();
		
		new TableClipboardHandler(jTableFascieOrarie);
		new TableClipboardHandler(jTableRitardoADestino);
		
		
	}
	
	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {
		// Creates the widgets, connects their listeners through the QualitaEsercizioClosure
		// classes and lays out the two tabs above a bottom control panel.
		buttonGroupDirezioneLinea = new ButtonGroup();
		jTabbedPane = new JTabbedPane();
		jPanel1 = new JPanel();
		jComboBoxLinea = new JComboBox<>();
		jLabelTratta = new JLabel();
		jLabelLinea = new JLabel();
		jRadioButtonDirezioneInversa = new JRadioButton();
		jRadioButtonDirezioneNormale = new JRadioButton();
		jComboBoxTratta = new JComboBox<>();
		jScrollPane1 = new JScrollPane();
		jTableFascieOrarie = new JTable();
		jPanel3 = new JPanel();
		jScrollPane2 = new JScrollPane();
		jTableRitardoADestino = new JTable();
		jLabelSogliaRitardo = new JLabel();
		jTextSogliaRitardo = new JTextField();
		jPanel2 = new JPanel();
		jButtonCalcola = new JButton();
		jButtonApri = new JButton();
		jLabelDa = new JLabel();
		jTextFile = new JTextField();
		jTextA = new JTextField();
		jLabelA = new JLabel();
		jLabelTipiCodice = new JLabel();
		jTextDa = new JTextField();
		jLabelFileCircolato = new JLabel();
		jComboBoxTipiCodice = new JComboBox<>();
		jCheckBoxUsaFile = new JCheckBox();

		// Closing is left entirely to the window listener registered on the next line.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new QualitaEsercizioClosure(this));

		// Placeholder items; elencoLinee and elencoTratte replace them with real descriptions.
		jComboBoxLinea.setModel(new DefaultComboBoxModel<>(new String[] {
				"Item 1", "Item 2", "Item 3", "Item 4"}));
		jComboBoxLinea.addItemListener(new QualitaEsercizioClosure2(this));

		jLabelTratta.setText("jLabel1");

		jLabelLinea.setText("jLabel1");

		// Grouping the radio buttons makes them exclusive, so calcolaHeadway only needs to test
		// the normal-direction button.
		buttonGroupDirezioneLinea.add(jRadioButtonDirezioneInversa);
		jRadioButtonDirezioneInversa.setText("jRadioButton2");

		buttonGroupDirezioneLinea.add(jRadioButtonDirezioneNormale);
		jRadioButtonDirezioneNormale.setSelected(true);
		jRadioButtonDirezioneNormale.setText("jRadioButton1");

		jComboBoxTratta.setModel(new DefaultComboBoxModel<>(new String[] {
				"Item 1", "Item 2", "Item 3", "Item 4"}));

		jScrollPane1.setBorder(BorderFactory.createEtchedBorder());

		// The band table edits fascieOrarieTableModel directly; calcolaHeadway reads its lists at
		// calculation time.
		jTableFascieOrarie.setModel(fascieOrarieTableModel);
		jScrollPane1.setViewportView(jTableFascieOrarie);

		// Headway tab: line and section selectors, the two direction buttons, and the band table.
		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel1Layout.createSequentialGroup()
					.addContainerGap()
					.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(jRadioButtonDirezioneInversa, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addGroup(jPanel1Layout.createSequentialGroup()
							.addComponent(jLabelLinea, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(jComboBoxLinea, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						.addGroup(jPanel1Layout.createSequentialGroup()
							.addComponent(jLabelTratta, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(jComboBoxTratta, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						.addComponent(jRadioButtonDirezioneNormale, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 348, Short.MAX_VALUE))
					.addContainerGap())
		);
		jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel1Layout.createSequentialGroup()
					.addContainerGap()
					.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(jLabelLinea)
						.addComponent(jComboBoxLinea, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(jLabelTratta)
						.addComponent(jComboBoxTratta, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(jRadioButtonDirezioneNormale)
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(jRadioButtonDirezioneInversa)
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 273, Short.MAX_VALUE)
					.addContainerGap())
		);

		jTabbedPane.addTab("headway", jPanel1);

		jScrollPane2.setBorder(BorderFactory.createEtchedBorder());

		// The delay tab table edits ritardoADestinoTM, which supplies the train lists and
		// stations.
		jTableRitardoADestino.setModel(ritardoADestinoTM);
		jScrollPane2.setViewportView(jTableRitardoADestino);

		jLabelSogliaRitardo.setText("jLabel1");

		// Delay tab: the table, plus the delay threshold field below it.
		GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
		jPanel3.setLayout(jPanel3Layout);
		jPanel3Layout.setHorizontalGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 368, Short.MAX_VALUE)
				.addGroup(jPanel3Layout.createSequentialGroup()
					.addContainerGap()
					.addComponent(jLabelSogliaRitardo)
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(jTextSogliaRitardo, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
					.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		jPanel3Layout.setVerticalGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel3Layout.createSequentialGroup()
					.addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 354, Short.MAX_VALUE)
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(jLabelSogliaRitardo)
						.addComponent(jTextSogliaRitardo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addContainerGap())
		);

		jTabbedPane.addTab("delayAtArrival", jPanel3);

		jButtonCalcola.setText("jButtonCalcola");
		jButtonCalcola.addActionListener(new QualitaEsercizioClosure3(this));

		jButtonApri.setText("jButton1");
		// The Open button and the file field stay disabled until the use-file checkbox is ticked.
		jButtonApri.setEnabled(false);
		jButtonApri.addActionListener(new QualitaEsercizioClosure4(this));

		jLabelDa.setText("jLabel1");

		jTextFile.setEnabled(false);

		// Date format hint. In file mode the same two fields are parsed as plain day numbers
		// instead.
		jTextA.setText("dd/mm/yyyy");

		jLabelA.setText("jLabel2");

		jLabelTipiCodice.setText("jLabel1");

		jTextDa.setText("dd/mm/yyyy");

		jLabelFileCircolato.setText("jLabel3");

		jComboBoxTipiCodice.setModel(tipoCodiceModel);
		// Changing the code type re-lists the lines, and with them the sections.
		jComboBoxTipiCodice.addItemListener(new QualitaEsercizioClosure5(this));

		jCheckBoxUsaFile.setText("jCheckBox1");
		jCheckBoxUsaFile.addItemListener(new QualitaEsercizioClosure6(this));

		// Bottom panel rows: date range with the file checkbox, file path with the Open button,
		// then code type with the Calculate button.
		GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
		jPanel2.setLayout(jPanel2Layout);
		jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel2Layout.createSequentialGroup()
					.addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(jPanel2Layout.createSequentialGroup()
							.addComponent(jLabelTipiCodice)
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(jComboBoxTipiCodice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.addComponent(jButtonCalcola))
						.addGroup(jPanel2Layout.createSequentialGroup()
							.addComponent(jLabelDa)
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(jTextDa, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(jLabelA)
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(jTextA, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(jCheckBoxUsaFile)
							.addGap(0, 0, Short.MAX_VALUE))
						.addGroup(jPanel2Layout.createSequentialGroup()
							.addComponent(jLabelFileCircolato)
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(jTextFile)
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(jButtonApri)))
					.addContainerGap())
		);
		jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel2Layout.createSequentialGroup()
					.addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(jLabelDa)
						.addComponent(jTextDa, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(jLabelA)
						.addComponent(jTextA, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(jCheckBoxUsaFile))
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(jLabelFileCircolato)
						.addComponent(jTextFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(jButtonApri))
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(jButtonCalcola)
						.addComponent(jLabelTipiCodice)
						.addComponent(jComboBoxTipiCodice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
		);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addGroup(layout.createSequentialGroup()
							.addComponent(jTabbedPane)
							.addContainerGap())))
		);
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addComponent(jTabbedPane)
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addContainerGap())
		);

		// Sizes the frame to the preferred sizes of the layout just built.
		pack();
	}
	
	/**
	 * Also called by close with a null event, which is never read.
	 */
	final void formWindowClosing(final WindowEvent evt) {
		final Map<String,Object> data = trenoBase.getScenarioData("QualitaEsercizio");
		data.put("TipoCodice",tipoCodiceModel.getSelectedId());
		WindowPlacement.saveWindowState(this, data);
		// Unregisters the window from the timetable factory before disposal, pairing with
		// getInstance in the constructor.
		TimetableFactory.unregisterWindow(this);
		dispose();
	}
	
	final void jButtonCalcolaActionPerformed(final ActionEvent evt) {
		// Any tab index other than 0 or 1 does nothing.
		switch(jTabbedPane.getSelectedIndex()){
		case 0:
			calcolaHeadway();
			break;
		case 1:
			calcolaRitardoADestino();
			break;
		}
	}
	
	/**
	 * Finds the measuring point for the selected section and direction, and builds absolute
	 * passage times for days da to a. For each band and day, it then counts the headways between
	 * consecutive passages, those within threshold, and the summed excess over the planned
	 * headway, and reports per-day averages.
	 */
	private void calcolaHeadway(){
		
		
		// Loads the line's arcs on a cache miss; the cache is never cleared while the window is
		// open.
		LinkedList<DatiArco> archi = cacheArchiLinee.get(idLineaSelezionata);
		if(archi==null){
			archi = getArchiLinea(idLineaSelezionata);
			cacheArchiLinee.put(idLineaSelezionata,archi);
		}
		// An empty section combo has index -1, so the calculation stops silently.
		if(jComboBoxTratta.getSelectedIndex()<0)return;
		final int numeroTratta = tratte.get(jComboBoxTratta.getSelectedIndex());
		
		int idArco=-1;
		int idLocalita=-1;
		boolean usePartenza=false;
		
		//recupero l'id della località
		
		if(jRadioButtonDirezioneNormale.isSelected()){
			// Normal direction: section 1 uses departures from the origin of DN arc 1; section n
			// uses arrivals at the destination of DN arc n-1. For example, sections 1, 2, 3, 4
			// over DN arcs 1 to 3: section 4 picks the destination of arc 3. When several arcs
			// match, the last one in list order wins.
			if(numeroTratta==1){
				for(final DatiArco a : archi){
					if(IDatiArco.UsoArco.DN.equals(a.usoArco) && a.progressivo==1) {
						idArco = a.idArco;
						idLocalita = interfacciaOrario.getStrutture().getArchi().get(a.idArco).idLocalitaProvenienza;
						usePartenza = true;
					}
				}
			}else{
				for(final DatiArco a : archi){
					if(IDatiArco.UsoArco.DN.equals(a.usoArco) && a.progressivo==numeroTratta-1){
						idArco = a.idArco;
						idLocalita = interfacciaOrario.getStrutture().getArchi().get(a.idArco).idLocalitaDestinazione;
					}
				}
			}
		}else{
			// Inverse direction: uses the destination of the IN arc whose progressivo equals the
			// section. When no arc matches, it falls back to departures from the origin of the
			// last IN arc in list order, which has the highest progressivo because getArchiLinea
			// sorts by it.
			DatiArco last=null;
			for(final DatiArco a : archi){
				if(IDatiArco.UsoArco.IN.equals(a.usoArco)){
					if(a.progressivo==numeroTratta){
						idArco = a.idArco;
						idLocalita = interfacciaOrario.getStrutture().getArchi().get(a.idArco).idLocalitaDestinazione;
					}
					last=a;
				}
			}
			if(idLocalita<0 && last!=null){
				idArco = last.idArco;
				idLocalita = interfacciaOrario.getStrutture().getArchi().get(last.idArco).idLocalitaProvenienza;
				usePartenza=true;
			}
		}
		
		// No measuring point was found for this section and direction, so nothing is reported.
		if(idLocalita<0) return;
		
		InterfacciaFile circolato=null;
		
		// File mode: the running file is loaded fully before any read, and a load or scenario
		// mismatch error ends the calculation silently.
		if(jCheckBoxUsaFile.isSelected()){
			circolato = InterfacciaFile.createNew(new File(jTextFile.getText()),interfacciaOrario, true);
			try {
				circolato.caricaFile();
			} catch (InterfacciaFileException e) {
				return;
			}catch (ScenarioMismatchException ex) {
				return;
			}
		}
		
		// Each element is a train's passage record at the arc: the origin record when departures
		// are used, otherwise the destination record.
		final Set<DatiPercorsoLocalita> treni = jCheckBoxUsaFile.isSelected() ? circolato.leggiTreniPerArco(idArco,usePartenza) : leggiTreniPerArco(idArco,usePartenza);
		
		int da,a;
		
		// File mode takes day numbers directly. Otherwise the dd/MM/yyyy dates are turned into day
		// offsets from the scenario start date, and an unparsable date ends the calculation.
		if(jCheckBoxUsaFile.isSelected()){
			try{
				da = Integer.parseInt(jTextDa.getText());
				a = Integer.parseInt(jTextA.getText());
			}catch(NumberFormatException ex){
				return;
			}
		}else{
			try{
				final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
				Date d = sdf.parse(jTextDa.getText());
				da = DateUtils2.daysBetween(trenoBase.scenario.dataInizio, d);
				d = sdf.parse(jTextA.getText());
				a = DateUtils2.daysBetween(trenoBase.scenario.dataInizio, d);
			}catch(ParseException ex){
				return;
			}
		}
		
		// Absolute passage times in seconds from day 0: planned time plus that day's delay plus
		// day*86400. For example, 08:00 (28800) with a 120 s delay on day 2 gives 28800+120+172800
		// = 201720.
		final LinkedList<Integer> oraPassaggi = new LinkedList<Integer>();
		
		for(final DatiPercorsoLocalita treno : treni){
			
			// A null time means the train has no departure or arrival time here, so it is skipped.
			Integer oraTreno =  usePartenza?treno.oraPartenza:treno.oraArrivo;
			
			if(oraTreno!=null){
			
				Map<Integer,Integer> situazioneGiornaliera;
				// In file mode the daily record is first read with the flag negated, then read
				// again with usePartenza if nothing is found.
				if(jCheckBoxUsaFile.isSelected()){
				
					situazioneGiornaliera = circolato.leggiCircolatoGiornaliero(treno.idTreno,treno.passaggio,!usePartenza);
					if(situazioneGiornaliera==null) situazioneGiornaliera = circolato.leggiCircolatoGiornaliero(treno.idTreno,treno.passaggio,usePartenza);
				}else
					situazioneGiornaliera = leggiCircolatoGiornaliero(treno.idTreno,treno.passaggio,usePartenza,da,a);
				
					// Days missing from the daily map add no passage, so non-running days drop out
					// of the list.
					if(situazioneGiornaliera!=null)
					for(int i = da;i<=a;i++){ 
						
						Integer ritardo = situazioneGiornaliera.get(i);
						
						if(ritardo!=null)oraPassaggi.add(oraTreno+ritardo+i*86400);
					}
			
			
			}
		}
		
		
		//ORDINO LE ORE DI PASSAGGIO
		Collections.sort(oraPassaggi);
		
		// The passage list is sorted at this point. These three accumulators run parallel to the
		// bands and sum over all days: the excess delay, the headway count, and the count within
		// threshold.
		final LinkedList<Integer> sommeRitardi = new LinkedList<Integer>();
		final LinkedList<Integer> numeroTreni = new LinkedList<Integer>();
		final LinkedList<Integer> numeroTreniInFasciaOraria = new LinkedList<Integer>();
		
		int finePrecedente=-1;
		
		// bands are made consecutive: each one ends after its start and starts after the previous one ends
		for(int i =0;i < fascieOrarieTableModel.listaIntervalli.size();i++ ){
			// The shifts are written into the table model's own intervals, so later runs and the
			// report see the normalized values. Example: 22:00–02:00 (79200–7200) becomes
			// 79200–93600. A following 02:00–06:00 band (7200–21600) then starts before 93600, so
			// it is shifted a day to 93600–108000.
			final IntervalloTemporale it = fascieOrarieTableModel.listaIntervalli.get(i);
			
			while(it.fine<it.inizio) it.fine+=86400;
			
			while(it.inizio<finePrecedente){it.inizio+=86400;it.fine+=86400;}
			
			finePrecedente=it.fine;
			
		}
		
		// One zero-initialized slot per band, so that set(index, …) below can add to it.
		for(int i = 0; i < fascieOrarieTableModel.listaIntervalli.size();i++){
			sommeRitardi.add(0);
			numeroTreni.add(0);
			numeroTreniInFasciaOraria.add(0);
		}
		
		
		//ciclo il numero di giorni da fare
		float giorniConTreni = 0;
		
		// trenoPresente is reset each day. giorniConTreni counts the days on which at least one
		// passage, in a band or transitional, was found; it is the divisor of the report.
		for(int iGiorno = da;iGiorno <= a;iGiorno++){
			boolean trenoPresente=false;
			// ciclo le fasce orarie da fare
			for(int indexFasciaOraria = 0;indexFasciaOraria<fascieOrarieTableModel.listaIntervalli.size();indexFasciaOraria++){
				
				final IntervalloTemporale iof = fascieOrarieTableModel.listaIntervalli.get(indexFasciaOraria);
				
				// The band's window on this day. For example, day 2 with 07:00–09:00 gives 198000
				// to 205200.
				final int inizioOrario = iof.inizio + (iGiorno*86400);
				int fineOrario = iof.fine + (iGiorno*86400);
				if(fineOrario<inizioOrario)fineOrario+=86400;
				
				final LinkedList<Integer> oraPassaggiFascia = new LinkedList<Integer>();
				
				// ultimoInFascia tells whether the previous sorted passage fell inside the band;
				// ultimoTransitorio records that a passage after the band was appended.
				boolean ultimoInFascia=false;
				boolean ultimoTransitorio=false;
				
				for(final Integer ore : oraPassaggi){
					
					// The window is half-open: a passage exactly at the band end belongs outside
					// it.
					if(ore>=inizioOrario && ore< fineOrario){
						oraPassaggiFascia.addLast(ore);
						if(!trenoPresente){trenoPresente=true;giorniConTreni++;}
						ultimoInFascia=true;
					}
					else{
						// the first passage after the band counts as a transitional headway, except for the last band
						if(ultimoInFascia && indexFasciaOraria < fascieOrarieTableModel.listaIntervalli.size() -1){
							oraPassaggiFascia.add(ore);
							if(!trenoPresente){trenoPresente=true;giorniConTreni++;}
							ultimoTransitorio = true;
						}
						// Because the list is sorted and the window is contiguous, at most one
						// passage after the band is appended per band and day.
						ultimoInFascia=false;
					}					
				}
				
				// nTreni counts every headway in the band, nixdsm counts those at or below the
				// threshold, and sommaRitardo adds delta minus planned for those above the
				// threshold.
				int sommaRitardo=0;
				int nTreni=0;
				int nixdsm=0;
				
				// Example with planned 600 and threshold 720, passages at 0, 600 and 1500. The
				// first delta of 600 is within threshold, so nixdsm becomes 1. The second delta of
				// 900 exceeds it and adds 300. nTreni ends at 2.
				for(int i = 1; i < oraPassaggiFascia.size();i++){
					final int deltaTempo = oraPassaggiFascia.get(i) - oraPassaggiFascia.get(i-1);
					final boolean ultimoTreno=i==oraPassaggiFascia.size()-1;
					// Only the last headway uses the transitional planned and threshold values,
					// and only when it ends on the appended after-band passage.
					final boolean transitorio = ultimoTreno && ultimoTransitorio;
					final int intertempoPrevisto = transitorio ? fascieOrarieTableModel.listaIntertempiPianificatiTransitori.get(indexFasciaOraria) : fascieOrarieTableModel.listaIntertempiPianificati.get(indexFasciaOraria);
					final int intertempoMax = transitorio ? fascieOrarieTableModel.listaIntertempiSogliaTransitori.get(indexFasciaOraria) : fascieOrarieTableModel.listaIntertempiSoglia.get(indexFasciaOraria);
					
					if(deltaTempo > intertempoMax){
						sommaRitardo+= (deltaTempo - intertempoPrevisto);
						
					}else{
						nixdsm++;
					}
					nTreni++;
				}
				
				// Adds this day's band totals to the running totals across all days.
				sommeRitardi.set(indexFasciaOraria,sommaRitardo+sommeRitardi.get(indexFasciaOraria));
				numeroTreni.set(indexFasciaOraria,nTreni+numeroTreni.get(indexFasciaOraria));
				numeroTreniInFasciaOraria.set(indexFasciaOraria,nixdsm+numeroTreniInFasciaOraria.get(indexFasciaOraria));
				
			}
		
		}
		//visualizza il raporto
		
		QualitaEsercizioForm form = new QualitaEsercizioForm(testi.getString("QualitaEsercizio.titoloForm"));
		// The form is shown first and filled row by row afterwards.
		form.setVisible(true);
		
		// Band ends are formatted from seconds; after normalization they can exceed 86400.
		final TimeFormat timeFormatter = new HourMinuteSecondFormat();
		
		for( int i = 0;i<fascieOrarieTableModel.listaIntervalli.size();i++){
			final IntervalloTemporale f = fascieOrarieTableModel.listaIntervalli.get(i);
			
			final String da2 = timeFormatter.format(f.inizio);
			final String a2 = timeFormatter.format(f.fine);
			
			form.setValue(da2,i,0);
			form.setValue(a2,i,1);
			// Columns 2 and 3 are per-day averages over days with trains. Column 4 divides the
			// excess by the days and by that per-day headway count, giving the average excess per
			// headway. For example, 600 s over 2 days with 3 headways a day gives 600/2/3 = 100.
			final float nTreni = numeroTreni.get(i) / giorniConTreni;
			form.setValue(Float.toString(nTreni),i,2);
			float nixdsm = (float) numeroTreniInFasciaOraria.get(i) / giorniConTreni;
			form.setValue(Float.toString(nixdsm),i,3);
			float ritardoMedio = (float)sommeRitardi.get(i) /giorniConTreni / nTreni;
			form.setValue(Float.toString(ritardoMedio),i,4);
			
		}
		
		form.setColumnValue(testi.getString("QualitaEsercizio.da"),0);
		form.setColumnValue(testi.getString("QualitaEsercizio.a"),1);
		form.setColumnValue(testi.getString("QualitaEsercizio.numeroTreni"),2);
		form.setColumnValue(testi.getString("QualitaEsercizio.treniInFascia"),3);
		form.setColumnValue(testi.getString("QualitaEsercizio.sommaRitardi"),4);
	}
	
	/**
	 * For each row of the delay table, resolves its train numbers and its station, then builds a
	 * histogram of arrival delay to record count over days da to a. It fills one form row with
	 * per-day counts and per-record averages.
	 */
	private void calcolaRitardoADestino(){
		
		
		InterfacciaFile circolato = null;
		
		final int sogliaRitardo;
		try{
			// A non-integer threshold aborts the calculation before any file is loaded.
			sogliaRitardo = Integer.parseInt(jTextSogliaRitardo.getText());
		}catch(NumberFormatException ex){
			return;
		}
		
		if(jCheckBoxUsaFile.isSelected()){
			circolato = InterfacciaFile.createNew(new File(jTextFile.getText()),interfacciaOrario,true);
			try {
				circolato.caricaFile();
			} catch (InterfacciaFileException e) {
				return;
			}catch (ScenarioMismatchException ex) {
				return;
			}
		}
		
		final int da,a;
		// Same day-range rules as calcolaHeadway: plain day numbers in file mode, otherwise dates
		// converted to offsets from the scenario start.
		if(jCheckBoxUsaFile.isSelected()){
			try{
				da = Integer.parseInt(jTextDa.getText());
				a = Integer.parseInt(jTextA.getText());
			}catch(NumberFormatException ex){
				return;
			}
		}else{
			try {
				final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
				Date d = sdf.parse(jTextDa.getText());
				da = DateUtils2.daysBetween(trenoBase.scenario.dataInizio, d);
				d = sdf.parse(jTextA.getText());
				a = DateUtils2.daysBetween(trenoBase.scenario.dataInizio,d);
			} catch (ParseException e) {
				return;
			}
		}
		
		// Form row i matches table row i; rows whose station is not found are left unset.
		final QualitaEsercizioForm form = new QualitaEsercizioForm(testi.getString("QualitaEsercizio.titoloForm"));
	
		for(int i = 0 ; i < ritardoADestinoTM.listeTreni.size();i++){
			final String treniDaFare = ritardoADestinoTM.listeTreni.get(i);
			final String stazione = ritardoADestinoTM.stazioni.get(i).trim();
		
			// Train numbers are split on commas and trimmed. Numbers that the file or timetable
			// cannot resolve are dropped.
			final String[] ns = treniDaFare.split(",");
			
			final Set<TrenoRiferimento> treni = new HashSet<TrenoRiferimento>();
			
			if(jCheckBoxUsaFile.isSelected()){
				for(int k = 0;k<ns.length;k++){
					IDTrenoFile idTrenoFile = circolato.leggiIDTrenoDaNumero(ns[k].trim());
					if(idTrenoFile!=null)treni.add(idTrenoFile);
				}
			}else
				for(int k = 0;k<ns.length;k++){
					TrenoRiferimento idTreno = interfacciaOrario.getTreni().getIDTrenoDaNumero(ns[k].trim());
					if(idTreno!=null)treni.add(idTreno);
				}
			
			
			int idStazione=-1;
			
			// Matches the trimmed station text against each location's description for the
			// selected code type. If several match, the last one visited wins; only ids above 0
			// are accepted.
			for(final DatiLocalita dl : interfacciaOrario.getStrutture().getLocalita().values()){
				final String desc = dl.getDescrizione(tipoCodiceModel.getSelectedItem());
				if(desc!=null)if(desc.equals(stazione)) idStazione = dl.idLocalita;
			}
			
			if(idStazione>0){
			
				final Set<Integer> giorniEffettivi = new HashSet<Integer>();
				final Map<Integer,Integer> numeroTreniPerRitardo = new HashMap<Integer,Integer>();
				
					for(final TrenoRiferimento idTreno : treni){
						// A passage number of 0 or less, including -1 from leggiPassaggio when the
						// train does not stop there, skips the train.
						final int passaggio = jCheckBoxUsaFile.isSelected() ? circolato.leggiPassaggio(idTreno,idStazione,1) : leggiPassaggio(idTreno,idStazione);
						
						if(passaggio>0){
							final Map<Integer,Integer> ritardi = jCheckBoxUsaFile.isSelected() ? circolato.leggiCircolatoGiornaliero(idTreno,passaggio,true) : leggiCircolatoGiornaliero(idTreno,passaggio,false,da,a);
							for(Map.Entry<Integer,Integer> mapEntry : ritardi.entrySet()){
								// Days outside da..a are ignored. giorniEffettivi collects the
								// distinct days on which any of the row's trains has a record.
								if(mapEntry.getKey()<da || mapEntry.getKey()>a) continue;
								giorniEffettivi.add(mapEntry.getKey());
								final int ritardo = mapEntry.getValue();
								
								// Histogram keyed by delay in seconds, counting how many
								// train-days had that delay.
								final Integer n = numeroTreniPerRitardo.get(ritardo);
								if(n==null){
									
									numeroTreniPerRitardo.put(ritardo,1);
								}
								else numeroTreniPerRitardo.put(ritardo,n+1);
							}
						}
					}
				
				// nTreni counts all records and nitds those below the threshold. sommaTreniSupe
				// sums delays at or above the threshold, sommaTreni sums delays with negative ones
				// counted as 0, and sommaRitardi sums them signed.
				int nTreni=0;
				int nitds=0;
				int sommaTreni=0;
				int sommaTreniSupe=0;
				int sommaRitardi=0;
				
				// Example with threshold 180 and histogram {-60:1, 0:2, 300:1}: nTreni=4, nitds=3,
				// sommaTreniSupe=300, sommaTreni=300, sommaRitardi=240.
				for(Map.Entry<Integer,Integer> me : numeroTreniPerRitardo.entrySet()){
					final int r = me.getKey();
					final int nt = me.getValue();
					
					nTreni+=nt;
					if(r>=sogliaRitardo) { sommaTreniSupe+=r*nt;}else{ nitds+=nt;}
					sommaTreni += Math.max(0,r*nt);
					sommaRitardi+=r*nt;
				}
				
				// Continuing the example over 2 distinct days, the row reads 2.0, 1.5, 75.0, 75.0
				// and 60.0.
				final float giorniEffettivi2 = giorniEffettivi.size();
				
				form.setValue(Float.toString((float)nTreni/giorniEffettivi2),i,0);//numeroMedioTreni
				form.setValue(Float.toString( (float) nitds/giorniEffettivi2),i,1);//TreniInSoglia
				form.setValue(Float.toString((float) sommaTreniSupe / (float) nTreni),i,2);//SommaRitardi
				form.setValue(Float.toString((float) sommaTreni / (float) nTreni),i,3);
				form.setValue(Float.toString((float) sommaRitardi / (float) nTreni),i,4);// media
				
			}
			
		}
			
		
		form.setColumnValue(testi.getString("QualitaEsercizio.numeroTreni"),0);
		form.setColumnValue(testi.getString("QualitaEsercizio.treniInFascia"),1);
		form.setColumnValue(testi.getString("QualitaEsercizio.sommaRitardi"),2);
		form.setColumnValue(testi.getString("QualitaEsercizio.mediaNN"),3);
		form.setColumnValue(testi.getString("QualitaEsercizio.media"),4);
		
		// Unlike the headway report, this form is shown only after all rows are filled.
		form.setVisible(true);
	}
	
	/**
	 * Re-lists the lines under the new code type; elencoLinee then re-lists the sections too.
	 */
	final void jComboBoxTipiCodiceItemStateChanged(final ItemEvent evt) {
		elencoLinee();
	}
	
	final void jComboBoxLineaItemStateChanged(final java.awt.event.ItemEvent evt) {
		
		// Maps the shown description back to a line id, because the combo holds only strings.
		final Object itemSelected = jComboBoxLinea.getSelectedItem();
		// Null while removeAllItems clears the combo or when no line has a description.
		if(itemSelected==null)return;
		
		for(final DatiLinea dl :mapLinee.values()){
			String d = dl.getDescrizione(tipoCodiceModel.getSelectedItem());
			if(d!=null)if(d.equals(itemSelected.toString()))idLineaSelezionata = dl.getID();
		}
		
		elencoTratte();
		
	}
	
	/**
	 * Both file controls follow the checkbox state.
	 */
	final void jCheckBoxUsaFileItemStateChanged(final ItemEvent evt) {		
		jTextFile.setEnabled(jCheckBoxUsaFile.isSelected());
		jButtonApri.setEnabled(jCheckBoxUsaFile.isSelected());
	}
	
	/**
	 * The chosen path is only placed in the text field; the file is read at calculation time. The
	 * parent directory is remembered in the settings map, so the next dialog opens there.
	 */
	final void jButtonApriActionPerformed(final ActionEvent evt) {	
		if(jButtonApri.isEnabled()){
			
			final JFileChooser dialog = new JFileChooser();
			
			dialog.setAcceptAllFileFilterUsed(true);
			dialog.setDialogTitle(testi.getString("QualitaEsercizio.apriFileCircolato"));
			dialog.setMultiSelectionEnabled(false);
			dialog.setFileSelectionMode(JFileChooser.FILES_ONLY);
			dialog.setFileFilter(new SimpleFileFilter(".circolato", ".stoch.gz", ".det.gz", ".bin.gz"));
			if(	trenoBase.getScenarioData("QualitaEsercizio").get("Directory") != null) dialog.setCurrentDirectory((File) trenoBase.getScenarioData("QualitaEsercizio").get("Directory"));
			
			if(dialog.showOpenDialog(this)==JFileChooser.APPROVE_OPTION){
				
				final File f =dialog.getSelectedFile();
				
				trenoBase.getScenarioData("QualitaEsercizio").put("Directory",dialog.getSelectedFile().getParentFile());
				
				jTextFile.setText(f.getPath());
				
			}
		}
	}
	
	/**
	 * Lists the descriptions of the lines for the selected code type, case-insensitively sorted;
	 * lines without such a description are omitted.
	 */
	private void elencoLinee(){	
		
		
		jComboBoxLinea.removeAllItems();
		
		final LinkedList<String> lorr=new LinkedList<String>();
		
		for(DatiLinea dl : mapLinee.values()){
			final String desc = dl.mappaDescrizioni.get(tipoCodiceModel.getSelectedId());
			if(desc!=null) lorr.add(desc);
		}
		
		Collections.sort(lorr,String.CASE_INSENSITIVE_ORDER);
		
		for( String s : lorr){
			
			jComboBoxLinea.addItem(s);
		}
		
		// Called explicitly, so the sections are rebuilt even when the selection events did not
		// change idLineaSelezionata.
		elencoTratte();
	}
	
	
	/**
	 * Lists the origin of each DN arc in list order, then the destination of the last DN arc as
	 * section last+1. For example, DN arcs 1 to 3 running A-B, B-C and C-D give items A, B, C, D
	 * with tratte 1, 2, 3, 4.
	 */
	private void elencoTratte(){
		
		jComboBoxTratta.removeAllItems();
		tratte.clear();
		
		LinkedList<DatiArco> archi = cacheArchiLinee.get(idLineaSelezionata);
		if(archi==null){
			archi = getArchiLinea(idLineaSelezionata);
			cacheArchiLinee.put(idLineaSelezionata,archi);
		}
		
		
		DatiArco lastInverso=null;
		for(final DatiArco a : archi){	
			if(IDatiArco.UsoArco.DN.equals(a.usoArco)){
				// Looks the arc up again in the network structures to read its end locations.
				final DatiArco arco = interfacciaOrario.getStrutture().getArchi().get(a.idArco);
				final String descrizioniLocalita = interfacciaOrario.getStrutture().getLocalita().get(arco.idLocalitaProvenienza).mappaDescrizioni.get(tipoCodiceModel.getSelectedId());
				// A location without a description for the code type adds no item, but the arc
				// still counts as the last one for the final entry.
				if(descrizioniLocalita!=null){
					jComboBoxTratta.addItem(descrizioniLocalita);
					tratte.add(a.progressivo);
				}
				lastInverso=a;
			}
		}
		if(lastInverso!=null){
			final DatiArco arco = interfacciaOrario.getStrutture().getArchi().get(lastInverso.idArco);
			final String descrizioniLocalita =interfacciaOrario.getStrutture().getLocalita().get(arco.idLocalitaDestinazione).mappaDescrizioni.get(tipoCodiceModel.getSelectedId());
			if(descrizioniLocalita!=null){
				jComboBoxTratta.addItem(descrizioniLocalita);
				tratte.add(lastInverso.progressivo+1);
			}
		
		}
			
	}
	
	@Override
	public void print() {
		
	}
	
	@Override
	public void save() {
		
	}
	
	/**
	 * Closing through the document handle follows the same path as closing the window.
	 */
	@Override
	public void close() {
		formWindowClosing(null);
	}
	
	/**
	 * Data refresh notifications are ignored; results change only when Calculate is pressed again.
	 */
	@Override
	public void dataRefreshed(final FiltroTreni ft) {
		
	}
	
	@Override
	public void aggiornaBottoneSalva(){
		
	}
	
	/**
	 * Widget fields, created in initComponents.
	 */
	private ButtonGroup buttonGroupDirezioneLinea;
	private JButton jButtonApri;
	private JButton jButtonCalcola;
	private JCheckBox jCheckBoxUsaFile;
	private JComboBox<String> jComboBoxLinea;
	private JComboBox jComboBoxTipiCodice;
	private JComboBox<String> jComboBoxTratta;
	private JLabel jLabelA;
	private JLabel jLabelDa;
	private JLabel jLabelFileCircolato;
	private JLabel jLabelLinea;
	private JLabel jLabelSogliaRitardo;
	private JLabel jLabelTipiCodice;
	private JLabel jLabelTratta;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JPanel jPanel3;
	private JRadioButton jRadioButtonDirezioneInversa;
	private JRadioButton jRadioButtonDirezioneNormale;
	private JScrollPane jScrollPane1;
	private JScrollPane jScrollPane2;
	private JTabbedPane jTabbedPane;
	private JTable jTableFascieOrarie;
	private JTable jTableRitardoADestino;
	private JTextField jTextA;
	private JTextField jTextDa;
	private JTextField jTextFile;
	private JTextField jTextSogliaRitardo;
	
	//UTILITA DI SERVIZIO
	
	
	private LinkedList<DatiArco> getArchiLinea(final int idLinea){
		// Groups the line's arcs by progressivo in a sorted map, so the returned list is in
		// ascending progressivo order. Arcs sharing a progressivo come out in set order, and arcs
		// with no line are skipped.
		final TreeMap<Integer,Set<DatiArco>> archiRelazioneLinea = new TreeMap<Integer,Set<DatiArco>>();
		
		
		for(final DatiArco arco : interfacciaOrario.getStrutture().getArchi().values()){
			if(arco.idLinea!=null) if(idLinea==arco.idLinea){
				
				if(!archiRelazioneLinea.containsKey(arco.progressivo)){
					archiRelazioneLinea.put(arco.progressivo,new HashSet<DatiArco>());
				}
				archiRelazioneLinea.get(arco.progressivo).add(arco);
				
			}
		}
		final LinkedList<DatiArco> ris = new LinkedList<DatiArco>();
			
		for(final Set<DatiArco> as : archiRelazioneLinea.values()) ris.addAll(as);
		
		return ris;
	}
	
	/**
	 * Passages of the timetable's trains on the arc, as the file gives them: the one leaving its
	 * origin when partenza is set, else the one reaching its destination.
	 */
	private Set<DatiPercorsoLocalita> leggiTreniPerArco(final int idArco, final boolean partenza){
		// Walks each train's path pairwise. When the previous location's arc is idArco, it adds
		// that origin record, or the following record when arrivals are wanted. For example, on a
		// path X(arc 7) then Y with idArco 7, X is added for departures and Y for arrivals.
		final Set<DatiPercorsoLocalita> ris = new HashSet<DatiPercorsoLocalita>();
		for(final TrenoRiferimento treno : interfacciaOrario.getTreni().getTreni()){
			DatiPercorsoLocalita precedente = null;
			for(final DatiPercorsoLocalita p : interfacciaOrario.getTreni().getPercorsoLocalita(treno)){
				if(precedente!=null && precedente.datiPercorsoArco!=null && precedente.datiPercorsoArco.idArco==idArco) ris.add(partenza?precedente:p);
				precedente = p;
			}
		}
		return ris;
	}
	
	/** The first passage of the train at the station in the timetable, -1 if it does not pass there. */
	private int leggiPassaggio(final TrenoRiferimento treno, final int idStazione){
		final DatiPercorsoLocalita p = interfacciaOrario.getPercorsi().findPercorsoLocalita(treno,idStazione,1);
		return p==null ? -1 : p.passaggio;
	}
	
	/** Day -> departure or arrival delay of a passage, read from the actual running in the database. */
	private Map<Integer,Integer> leggiCircolatoGiornaliero(final TrenoRiferimento treno, final int passaggio, final boolean partenza, final int da, final int a){
		// Every day in da..a is flagged as wanted; a reversed range gives an empty flag array.
		final Map<Integer,Integer> ris = new HashMap<Integer,Integer>();
		final boolean[] giorni = new boolean[Math.max(0,a-da+1)];
		Arrays.fill(giorni,true);
		// The connector groups days by delay; the loop inverts this into day to delay. For
		// example, {120:[3,5], 0:[4]} becomes {3:120, 4:0, 5:120}.
		for(final Map.Entry<Integer,List<Integer>> e : con.leggiCircolatoPerGiornata(treno,passaggio,partenza?1:2,da,a,giorni).asMap().entrySet())
			for(final int giorno : e.getValue()) ris.put(giorno,e.getKey());
		return ris;
	}
	
	
}
