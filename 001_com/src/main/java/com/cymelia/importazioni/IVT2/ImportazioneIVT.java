/*
 * Imports a railway line into the open timetable from a tab-separated IVT file for the direct
 * direction, with an optional IVT file for the inverse direction and an optional DESC file with
 * speed columns per itinerary. The Import button starts a Thread, and importa does the work:
 * checkValori validates the inputs, then parseIVT turns each file into RigaIVT rows. The rows are
 * then compressed by position, given a starting row, merged onto the direct axis by fondiRighe and
 * completed by controllaProgressive and eliminaBuchi. importaLineaIVT then creates the line, any
 * missing locations, a DN and an IN arc per section, and the chainage changes. idLinea and
 * setNuoviArchi record what was created, so that rollback can delete it if creation fails. The
 * code-type combo sets tipoCodice, and every description lookup uses it.
 */
package com.cymelia.importazioni.IVT2;

import com.cymelia.cache.ValidationResult;
import com.cymelia.editor.TrenoBase;
import com.cymelia.core.operators.DescrizioneColorata;
import com.cymelia.core.operators.ElencoDescrizioni;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.PlaceholderTextField;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiLineaProgressive;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiRango;
import com.cymelia.strutture.IDatiArco;
import com.cymelia.strutture.IDatiLinea;
import com.cymelia.strutture.IDatiStationLoadFactor;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.IDatiTipoDiArco;
import com.cymelia.strutture.IDatiTipoDiLocalita;

import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * Swing frame for the import; the print, save, dataRefreshed and aggiornaBottoneSalva overrides
 * have empty bodies, so the frame only acts through its own buttons and combos.
 */
public class ImportazioneIVT extends BaseFrame implements AscoltatoreDati, DocumentHandle {

	/**
	 * Key of this window's map in TrenoMain.defaultData.valori; the map holds the window
	 * placement, the chosen code type and the last directory opened by any of the three file
	 * choosers.
	 */
	private static final String nomeModulo = "ImportazioneIVT";
	private TrenoBase trenoBase;
	private InterfacciaOrario interfacciaOrario;
	private ResourceBundle testi;
	private TableModelDescrizioneLinea tmDescrizioneLinea;
	private TableModelRanghi tmRanghi;
	/**
	 * Thread of the running import; jButtonImportaActionPerformed only starts a new one when this
	 * is null or no longer alive.
	 */
	Thread thread;
	private DBConnector con;


	/**
	 * Code type used for all descriptions: ranks, location types, arc types, managers, locations,
	 * arcs and line names in the table are all read or written through it; null while no code type
	 * is selected.
	 */
	private IDatiTipoCodice tipoCodice;

	/**
	 * Ranks of the timetable keyed by id; the ranks table and its combo editor are built from
	 * their descriptions.
	 */
	private Map<Integer, DatiRango> mapRanghi;
	/**
	 * Case-insensitive map from the description in the current code type to the type object;
	 * rebuilt on every code-type change, and a later description equal ignoring case replaces the
	 * earlier entry.
	 */
	private TreeMap<String, IDatiTipoDiLocalita> mapTipiLocalita;
	/**
	 * Same shape as mapTipiLocalita, for arc types; its selected entry decides through isFSB
	 * whether the inverse file is used at all.
	 */
	private TreeMap<String, IDatiTipoDiArco> mapTipiArco;
	private ElencoDescrizioni gestori;
	/**
	 * Both refreshed by aggiornaNomiLineeInUso on each validation, so the uniqueness check on line
	 * names sees lines created after the window opened.
	 */
	private Map<Integer, DatiLinea> mapLinee;
	private Set<String> setNomiLineaUsati;
	/**
	 * Signal name in the files mapped to a signal model id; parseRigaIVT reads ids from it and
	 * segnalePresenteInTreno tests names against its keys.
	 */
	private Map<String, Integer> mapDescrizioniModelloSegnale;

	//colonne dei file importati
	private final int colonnaPosizione = 0;
	/**
	 * Zero-based indices of the tab-separated fields of an IVT data row; fields 1 and 2 are never
	 * read.
	 */
	private final int colonnaProgressiva = 3;
	private final int colonnaNuovaProgressiva = 4;
	private final int colonnaRangoDir1 = 5;
	private final int colonnaRangoDir2 = 6;
	private final int colonnaRangoDir3 = 7;
	private final int colonnaRangoDir4 = 8;
	private final int colonnaRangoInv1 = 9;
	private final int colonnaRangoInv2 = 10;
	private final int colonnaRangoInv3 = 11;
	private final int colonnaRangoInv4 = 12;
	private final int colonnaGradiente = 13;
	private final int colonnaRaggioCurva = 14;
	private final int colonnaTunnel = 15;
	private final int colonnaSegnaleDir = 16;
	private final int colonnaSegnaleInv = 17;
	private final int colonnaLocalita = 18;
	/**
	 * Minimum number of fields a data row must have for parseRigaIVT; shorter rows are skipped
	 * rather than failing the parse.
	 */
	private final int numeroColonneRiga = 19;

	/**
	 * Copied from the ranks table at the start of every import.
	 */
	private Map<Integer, Integer> mapIndiciRanghiDirDaImportare;
	private Map<Integer, Integer> mapIndiciRanghiInvDaImportare;
	/**
	 * Exact, case-sensitive signal names that controllaSegnali accepts as insertable; any other
	 * name found in a file is reported as not insertable.
	 */
	private final Set<String> setSegnaliInseribili = new HashSet<>(Arrays.asList(
			"Distant Signal",
			"Distant Signal 2 Aspect",
			"Main Signal - Block Signal",
			"Main Signal - Home Signal",
			"Main Signal 2 Aspect - Block Signal",
			"Main Signal 2 Aspect - Home Signal",
			"Main/Distant Sig. 3 Asp. - Block Signal",
			"Main/Distant Sig. 3 Asp. - Home Signal",
			"Main/Distant Signal - Home Signal",
			"Main/Distant Signal - Block Signal",
			"Main/Distant Sig. 4 Asp. - Home Signal",
			"Main/Distant Sig. 4 Asp. - Block Signal"));

	/**
	 * Id of the line created by the current import; null before it is created and again after a
	 * successful save, which makes rollback do nothing.
	 */
	private Integer idLinea;
	/**
	 * Arcs created by the current import, both directions, so rollback can delete them; cleared
	 * after a successful save.
	 */
	private Set<DatiArco> setNuoviArchi = null;





	/**
	 * Builds only the widgets: no timetable, texts or models are loaded, so the frame shows the
	 * placeholder captions.
	 */
	public ImportazioneIVT() {
		this.initComponents();
	}

	/**
	 * Gets the timetable for trenoBase, registering this frame as its user, loads texts and data,
	 * and wires the path fields so the rank rows follow the chosen files.
	 */
	public ImportazioneIVT(TrenoBase trenoBase) {
		super();
		this.trenoBase = trenoBase;
		interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);

		try {
			// The bundle must carry the same VersioneProgramma as TrenoMain.versioneProgramma; on
			// a mismatch or a missing bundle the whole program exits.
			testi = ResourceBundle.getBundle("com.cymelia.importazioni.IVT2.testi", TrenoMain.lingua);
			if(!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma))
				System.exit(0);
		}catch(MissingResourceException ex) {
			System.exit(0);
		}

		// Widgets must exist before the combos, tables and placeholders below are touched.
		initComponents();

		con = new DBConnector(this.trenoBase.trenoMain.connection, this.trenoBase.scenario.idScenario);
		mapRanghi = interfacciaOrario.getDati().getRanghi().getMappa();
		// The timetable keeps no signal models, so no signal name of the files is found among
		// them: such signals are reported as missing and the rows keep no signal.
		mapDescrizioniModelloSegnale = new HashMap<>();
		gestori = interfacciaOrario.getDati().getGestori();

		// The combo is refilled with every code-type name of the registry; caricaDati below then
		// selects the saved one or the first.
		tipoCodice = null;
		jComboBoxTipoCodice.removeAllItems();
		for(String tipoCodice : interfacciaOrario.getDati().getRegistroTipiCodice().getMappaNomi().keySet())
			jComboBoxTipoCodice.addItem(tipoCodice);

		tmDescrizioneLinea = new TableModelDescrizioneLinea(interfacciaOrario, testi);
		// Rank descriptions sorted ignoring case; the first becomes the default rank of the ranks
		// table, or the empty string when the timetable has no ranks.
		TreeSet<String> set = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
		for(DatiRango rango : mapRanghi.values())
			set.add(rango.getDescrizione(tipoCodice));
		String primoRango;
		if(set.isEmpty())
			primoRango = "";
		else
			primoRango = set.first();
		tmRanghi = new TableModelRanghi(testi, primoRango);
		jTable1.setModel(tmDescrizioneLinea);
		jTable2.setModel(tmRanghi);

		// Fixed widths for the label column of the line-name table and for the first two columns
		// of the ranks table.
		jTable1.getColumnModel().getColumn(0).setPreferredWidth(130);
		jTable1.getColumnModel().getColumn(0).setMinWidth(130);
		jTable1.getColumnModel().getColumn(0).setMaxWidth(130);

		jTable2.getColumnModel().getColumn(0).setPreferredWidth(60);
		jTable2.getColumnModel().getColumn(0).setMinWidth(60);
		jTable2.getColumnModel().getColumn(0).setMaxWidth(60);

		jTable2.getColumnModel().getColumn(1).setPreferredWidth(130);
		jTable2.getColumnModel().getColumn(1).setMinWidth(130);
		jTable2.getColumnModel().getColumn(1).setMaxWidth(130);

		// Standard Swing property: a cell being edited is committed when the table loses focus, so
		// a line name typed just before pressing Import is read by checkValori.
		jTable1.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE); 

		// Row counts of the ranks table come first, because aggiornaComboBoxRanghi puts its editor
		// on column 1 of that table; the texts and the saved settings come after.
		aggiornaNumeroVelocita();
		aggiornaComboBoxRanghi();
		caricaTesti();
		caricaDati();

		// One listener serves all three path fields: any edit recounts the speed columns in the
		// DESC file and resizes the ranks table.
		DL dl = new DL();
		placeHolderIVTDir.getDocument().addDocumentListener(dl);
		placeHolderIVTInv.getDocument().addDocumentListener(dl);
		placeHolderDESC.getDocument().addDocumentListener(dl);
	}

	/**
	 * Relies on caricaDati having created this window's map; stores the window state and the
	 * selected code-type name.
	 */
	private void salvaDati() {
		@SuppressWarnings("unchecked")
		Map<String, Object> m = TrenoMain.defaultData.valori.get(nomeModulo);
		WindowPlacement.saveWindowState(this, m);

		m.put("TipoCodice", jComboBoxTipoCodice.getSelectedItem());
	}

	/**
	 * Creates this window's settings map on first use, then restores the window and the code-type
	 * selection.
	 */
	@SuppressWarnings("unchecked")
	private void caricaDati() {
		if(!TrenoMain.defaultData.valori.containsKey(nomeModulo))
			TrenoMain.defaultData.valori.put(nomeModulo, new HashMap<String, Object>());

		Map<String, Object> m = TrenoMain.defaultData.valori.get(nomeModulo);

		WindowPlacement.restoreWindow(this, m);

		// Without a saved value, the first name from the registry's name map is selected, or null
		// when the registry is empty.
		jComboBoxTipoCodice.setSelectedItem(m.getOrDefault("TipoCodice",
				(interfacciaOrario.getDati().getRegistroTipiCodice().getMappaNomi().isEmpty() ? null
						: interfacciaOrario.getDati().getRegistroTipiCodice().getMappaNomi().keySet().iterator().next())));
	}

	/**
	 * Order matters: the settings are saved while the widgets still exist, the timetable is
	 * released for this frame, and only then is the window disposed.
	 */
	@Override
	public void close() {
		super.closeTrenoFrame();

		salvaDati();

		TimetableFactory.release(this);
		this.dispose();
	}

	/**
	 * Builds the widget tree with GroupLayout; each listener is a small object holding this frame,
	 * and captions such as "jButton1" are placeholders replaced by caricaTesti.
	 */
	private void initComponents() {

		jPanel1 = new JPanel();
		jButtonIVTInv = new JButton();
		placeHolderIVTInv = new PlaceholderTextField();
		placeHolderDESC = new PlaceholderTextField();
		placeHolderIVTDir = new PlaceholderTextField();
		jButtonIVTDir = new JButton();
		jButtonDESC = new JButton();
		jPanel2 = new JPanel();
		jPanel3 = new JPanel();
		jLabelManager = new JLabel();
		jScrollPane1 = new JScrollPane();
		jTable1 = new JTable();
		jComboBoxGestore = new JComboBox<>();
		jLabelTipoCodice = new JLabel();
		jComboBoxTipoCodice = new JComboBox<>();
		jPanel4 = new JPanel();
		jScrollPane2 = new JScrollPane();
		jTable2 = new JTable();
		jComboBoxTipoLocalita = new JComboBox<>();
		jLabelTipoLocalita = new JLabel();
		jComboBoxTipoArco = new JComboBox<>();
		jLabelTipoArco = new JLabel();
		jButtonImporta = new JButton();
		jButtonAnnulla = new JButton();

		// Closing the window does nothing by itself; formWindowClosing calls close, so settings
		// are saved and the timetable released.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new ImportazioneIVTClosure(this));

		jPanel1.setBorder(BorderFactory.createEtchedBorder());

		jButtonIVTInv.setText("jButton2");
		jButtonIVTInv.addActionListener(new ImportazioneIVTClosure2(this));

		jButtonIVTDir.setText("jButton1");
		jButtonIVTDir.addActionListener(new ImportazioneIVTClosure3(this));

		jButtonDESC.setText("jButton3");
		jButtonDESC.addActionListener(new ImportazioneIVTClosure4(this));

		// Panel 1: direct and inverse IVT path fields stacked with their choose buttons, then the
		// DESC path field and its button.
		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(
				jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel1Layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addGroup(jPanel1Layout.createSequentialGroup()
										.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addComponent(placeHolderIVTInv, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
												.addComponent(placeHolderIVTDir, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addComponent(jButtonIVTDir, GroupLayout.Alignment.TRAILING)
												.addComponent(jButtonIVTInv, GroupLayout.Alignment.TRAILING)))
								.addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
										.addComponent(placeHolderDESC, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(jButtonDESC)))
						.addContainerGap())
				);
		jPanel1Layout.setVerticalGroup(
				jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel1Layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(placeHolderIVTDir, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(jButtonIVTDir))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jButtonIVTInv)
								.addComponent(placeHolderIVTInv, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jButtonDESC)
								.addComponent(placeHolderDESC, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addContainerGap())
				);

		jPanel2.setBorder(BorderFactory.createEtchedBorder());
		// Two equal cells: jPanel3 on the left with line names, code type and manager, jPanel4 on
		// the right with ranks, location type and arc type.
		jPanel2.setLayout(new GridLayout(1, 2));

		jLabelManager.setText("jLabel4");

		jScrollPane1.setBorder(BorderFactory.createEtchedBorder());

		// Placeholder model; the constructor replaces it with tmDescrizioneLinea.
		jTable1.setModel(new DefaultTableModel(
				new Object [][] {
						{null, null, null, null},
						{null, null, null, null},
						{null, null, null, null},
						{null, null, null, null}
				},
				new String [] {
						"Title 1", "Title 2", "Title 3", "Title 4"
				}
				));
		jScrollPane1.setViewportView(jTable1);

		jLabelTipoCodice.setText("jLabel1");

		jComboBoxTipoCodice.addActionListener(new ImportazioneIVTClosure5(this));

		GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
		jPanel3.setLayout(jPanel3Layout);
		jPanel3Layout.setHorizontalGroup(
				jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel3Layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
								.addGroup(jPanel3Layout.createSequentialGroup()
										.addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
												.addComponent(jComboBoxGestore, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
												.addComponent(jComboBoxTipoCodice, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addComponent(jLabelTipoCodice)
												.addComponent(jLabelManager))
										.addGap(0, 170, Short.MAX_VALUE)))
						.addContainerGap())
				);
		jPanel3Layout.setVerticalGroup(
				jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel3Layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 158, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jComboBoxTipoCodice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(jLabelTipoCodice))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jComboBoxGestore, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(jLabelManager))
						.addContainerGap())
				);

		jPanel2.add(jPanel3);

		jScrollPane2.setBorder(BorderFactory.createEtchedBorder());

		// Placeholder model; the constructor replaces it with tmRanghi.
		jTable2.setModel(new ImportazioneIVTClosure6(this,
				new Object [][] {
					{null, null},
					{null, null},
					{null, null},
					{null, null}
				},
				new String [] {
					"Title 1", "Title 2"
				}
				));
		jScrollPane2.setViewportView(jTable2);

		jLabelTipoLocalita.setText("jLabel2");

		jComboBoxTipoArco.addActionListener(new ImportazioneIVTClosure7(this));

		jLabelTipoArco.setText("jLabel3");

		GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
		jPanel4.setLayout(jPanel4Layout);
		jPanel4Layout.setHorizontalGroup(
				jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel4Layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 338, Short.MAX_VALUE)
								.addGroup(jPanel4Layout.createSequentialGroup()
										.addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
												.addComponent(jComboBoxTipoArco, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
												.addComponent(jComboBoxTipoLocalita, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addComponent(jLabelTipoLocalita)
												.addComponent(jLabelTipoArco))
										.addGap(0, 0, Short.MAX_VALUE)))
						.addContainerGap())
				);
		jPanel4Layout.setVerticalGroup(
				jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel4Layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 158, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jComboBoxTipoLocalita, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(jLabelTipoLocalita))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jComboBoxTipoArco, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(jLabelTipoArco))
						.addContainerGap())
				);

		jPanel2.add(jPanel4);

		jButtonImporta.setText("jButton4");
		jButtonImporta.addActionListener(new ImportazioneIVTClosure8(this));

		jButtonAnnulla.setText("jButton5");
		jButtonAnnulla.addActionListener(new ImportazioneIVTClosure9(this));

		// Content pane: file panel on top, the two option panels filling the middle, Import and
		// Cancel at the bottom at opposite ends.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addGroup(layout.createSequentialGroup()
										.addComponent(jButtonImporta)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(jButtonAnnulla)))
						.addContainerGap())
				);
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jButtonImporta)
								.addComponent(jButtonAnnulla))
						.addContainerGap())
				);

		this.pack();
	}

	/**
	 * New locations get the first station load factor of the timetable, so without any the import
	 * is refused before a thread starts.
	 */
	final void jButtonImportaActionPerformed(ActionEvent evt) {
		if(interfacciaOrario.getDati().getStationLoadFactors().getElenco().isEmpty()) {
			Dialogs.showMessageWithType(this, testi.getString("ImportazioneIVT.stationLoadFactorMancanti"), "", JOptionPane.WARNING_MESSAGE);
			return;
		}

		// Only one import thread runs at a time. Presses while it is still running do nothing.
		if(thread != null && thread.isAlive())
			return;

		// The thread object holds this frame; importa is the work done on that thread.
		thread = new ImportazioneIVTClosure10(this);
		thread.start();
	}

	/**
	 * Runs the whole import; every early return leaves the timetable untouched, and only a failure
	 * inside importaLineaIVT triggers rollback.
	 */
	final void importa() {
		// Cleared before validation so a failure before the line exists leaves rollback nothing to
		// delete.
		idLinea = null;
		if(!checkValori())
			return;

		//blocco l'interfaccia durante l'importazione
		setInCaricamento(testi.getString("ImportazioneIVT.importazione"));
		setAnnullabile(false);
		setIndeterminate(true);

		//percorsi dei file

		String percorsoIVTDir = placeHolderIVTDir.getText().trim();
		String percorsoIVTInv = placeHolderIVTInv.getText().trim();
		String percorsoDESC = placeHolderDESC.getText().trim();

		// Rank mappings from the ranks table for the direct and inverse speed columns, read once
		// per import.
		mapIndiciRanghiDirDaImportare = tmRanghi.getMapIndiceRanghiDirDaImportare();
		mapIndiciRanghiInvDaImportare = tmRanghi.getMapIndiceRanghiInvDaImportare();

		//parsifico il file IVT dir
		LinkedList<RigaIVT> righeDir;
		// With a DESC file the speeds of each row come from the DESC itinerary instead of the IVT
		// rank columns.
		if(isImportaFileDESC())
			righeDir = parseIVT(percorsoIVTDir, percorsoDESC);
		else
			righeDir = parseIVT(percorsoIVTDir, null);
		if(righeDir == null) {
			Dialogs.showMessageWithType(this, testi.getString("ImportazioneIVT.formatoFileIVTDirErrato"), testi.getString("ImportazioneIVT.formatoFileIVTDirErratoTitolo"), JOptionPane.WARNING_MESSAGE);
			return;
		}

		LinkedList<RigaIVT> righeFuse = null;
		// Locations of the direct file in order; passed to the start-location dialogs.
		LinkedList<String> listaLocalitaDir = getListaLocalita(righeDir);

		// True only when the arc type is not FSB and the inverse path names an existing file.
		if(isImportaFileIVTInv()) {
			//parsifico il file dell'inversa
			LinkedList<RigaIVT> righeInv;
			if(isImportaFileDESC())
				righeInv = parseIVT(percorsoIVTInv, percorsoDESC);
			else
				righeInv = parseIVT(percorsoIVTInv, null);
			if(righeInv == null) {
				Dialogs.showMessageWithType(this, testi.getString("ImportazioneIVT.formatoFileIVTInvErrato"), testi.getString("ImportazioneIVT.formatoFileIVTInvErratoTitolo"), JOptionPane.WARNING_MESSAGE);
				return;
			}
			//recupero la lista delle localita dell'inversa
			LinkedList<String> localitaInv = getListaLocalita(righeInv);

			//il file dir ha una sola riga
			if(righeDir.size() == 1) {
				SelezioneLocalitaInizialeDialog dialog = new SelezioneLocalitaInizialeDialog(interfacciaOrario, tipoCodice
						, getPosizionePrimaLocalita(righeDir), getProgressivaPrimaLocalita(righeDir)
						, getDistanzaMinima(righeDir), listaLocalitaDir, localitaInv.getLast());
				dialog.setVisible(true);
				if(dialog.isAnnullato())
					return;
				// The start row goes in front, so the first section runs from the chosen location
				// to the first location of the direct file.
				righeDir.addFirst(creaRigaIniziale(dialog.getPosizione(), dialog.getProgressiva() , dialog.getDescrizioneLocalitaSelezionata()));
			}else {
				//cerco le ultime due righe con localita del file inverso
				Iterator<RigaIVT> it = righeInv.descendingIterator();
				RigaIVT riga1 = null;
				RigaIVT riga2 = null;
				while(it.hasNext()) {
					RigaIVT r = it.next();
					if(r.descrLocalita == null) continue;
					if(riga1 != null) {
						riga2 = r;
						break;
					}
					riga1 = r;
				}

				RigaIVT primaRigaConLocalita = null;
				for(RigaIVT r : righeDir)
					if(r.descrLocalita != null) {
						primaRigaConLocalita = r;
						break;
					}
				String localitaIniziale = riga1.descrLocalita;

				//vedo se riesco a simulare la chilometrica iniziale
				boolean chilometricaRiuscita = true;
				int posizioneChilometricaInizio;
				// The start lies before the first direct location by the length of the inverse's
				// last section; for example riga1 at 9000 and riga2 at 5500 give distanza 3500,
				// and a first direct location at 500 gives a start at -3000.
				int distanza = Math.abs(riga1.posizione - riga2.posizione);
				//la riga iniziale precede la prima localita dir della distanza dell'ultimo tratto inverso
				posizioneChilometricaInizio = primaRigaConLocalita.posizione - distanza;
				// Any exception in this block, such as a null chainage being unboxed, makes the
				// chainage count as not derived, and the dialog below is used instead.
				try {
					LinkedList<RigaIVT> righeInizioFalso = new LinkedList<>();
					for(RigaIVT r : righeDir) {
						righeInizioFalso.add(r);
						if(r.descrLocalita != null)
							break;
					}

					RigaIVT riga1Dir = righeDir.get(0);
					RigaIVT riga2Dir = righeDir.get(1);
					//calcolo il senso della progressiva dalle prime due righe
					//e di conseguenza la progressiva iniziale
					boolean progressivaCresce = (riga1Dir.nuovaProgressiva == null ? riga1Dir.progressiva : riga1Dir.nuovaProgressiva) <= riga2Dir.progressiva;
					// Steps back from the first row's chainage by the part of distanza not already
					// covered between the first row and the first location: chainage 10000, gap
					// 800, distanza 3500, increasing gives 10000 - 2700 = 7300.
					int progressivaIniziale = riga1Dir.progressiva + (progressivaCresce ? -1 : 1) * (Math.abs(distanza - Math.abs(riga1Dir.posizione - primaRigaConLocalita.posizione)));

					righeDir.addFirst(creaRigaIniziale(posizioneChilometricaInizio, progressivaIniziale, localitaIniziale));

				}catch(Exception ex) {
					ex.printStackTrace();
					chilometricaRiuscita = false;
				}

				// Fallback when the chainage could not be derived: the user picks the start, with
				// the inverse's last location offered.
				if(!chilometricaRiuscita) {
					SelezioneLocalitaInizialeDialog dialog = new SelezioneLocalitaInizialeDialog(interfacciaOrario, tipoCodice
							, getPosizionePrimaLocalita(righeDir), getProgressivaPrimaLocalita(righeDir)
							, getDistanzaMinima(righeDir), listaLocalitaDir, localitaIniziale);
					dialog.setVisible(true);
					if(dialog.isAnnullato())
						return;
					//aggiungo una riga iniziale con la localita selezionata
					righeDir.addFirst(creaRigaIniziale(dialog.getPosizione(), dialog.getProgressiva() , dialog.getDescrizioneLocalitaSelezionata()));
				}
			}

			// Both lists are compressed again, since the start row may share a position with an
			// existing row, then merged onto the direct axis.
			righeFuse = fondiRighe(comprimiRighe(righeDir), comprimiRighe(righeInv));
		}else {
			// Without an inverse file there is nothing to suggest, so the dialog opens with no
			// location preselected.
			SelezioneLocalitaInizialeDialog dialog = new SelezioneLocalitaInizialeDialog(interfacciaOrario, tipoCodice
					, getPosizionePrimaLocalita(righeDir), getProgressivaPrimaLocalita(righeDir)
					, getDistanzaMinima(righeDir), listaLocalitaDir, null);
			dialog.setVisible(true);
			if(dialog.isAnnullato())
				return;
			righeDir.addFirst(creaRigaIniziale(dialog.getPosizione(), dialog.getProgressiva() , dialog.getDescrizioneLocalitaSelezionata()));
			//comprimo le righe del solo file dir
			righeFuse = comprimiRighe(righeDir);
		}

		//controllo progressive mancanti
		controllaProgressive(righeFuse);
		//controllo buchi e rialloco valori mancanti
		eliminaBuchi(righeFuse);

		
		// On success the timetable is saved and idLinea and setNuoviArchi are cleared; on any
		// exception rollback deletes what importaLineaIVT had recorded.
		try {
			importaLineaIVT(righeFuse);
			// Added on this thread, so saved from it too, as the threaded importers do.
			interfacciaOrario.salva();
			idLinea = null;
			setNuoviArchi = null;
			Dialogs.showMessageWithType(this, testi.getString("ImportazioneIVT.lineaImportata"), testi.getString("ImportazioneIVT.lineaImportataTitolo"), Dialogs.INFORMATION_MESSAGE_TYPE);
		} catch (Exception e) {
			e.printStackTrace();
			rollback();
			Dialogs.showMessageWithType(this, testi.getString("ImportazioneIVT.lineaNonImportata"), testi.getString("ImportazioneIVT.lineaNonImportataTitolo"), JOptionPane.WARNING_MESSAGE);
		}

	}

	/**
	 * Reads one IVT file into rows; any exception, including a bad number in a data row, makes it
	 * return null, which importa reports as a wrong format.
	 */
	LinkedList<RigaIVT> parseIVT(String percorsoIVT, String percorsoDESC) {
		BufferedReader br = null;
		try {
			LinkedList<RigaIVT> righeIVT = new LinkedList<>();
			br = getReader(percorsoIVT);
			String linea;
			while((linea = br.readLine()) != null) {
				// Blank lines and lines starting with "//" are comments; rows with too few fields
				// come back null from parseRigaIVT and are skipped.
				if(linea.trim().isEmpty()
						|| linea.startsWith("//")) continue;

				RigaIVT r = parseRigaIVT(linea);
				if(r == null) continue;
				righeIVT.addLast(r);
			}
			// Rows at the same position next to each other become one row, so the list has at most
			// one row per run of equal positions.
			LinkedList<RigaIVT> listaFinale = comprimiRighe(righeIVT);
			
			//elimino da fine lista tutti quelle senza localita
			Iterator<RigaIVT> it = listaFinale.descendingIterator();
			while(it.hasNext()) {
				RigaIVT r = it.next();
				if(r.descrLocalita != null) break;
				it.remove();
			}
			
			// The itinerary name comes from the "// Export of Itinerary" comment of the IVT file
			// and selects the block of the DESC file.
			if(percorsoDESC != null) {
				//in base al nome dell'itinerario carico dal DESC la lista dei ranghi per la lista delle posizioni
				//prendo il nome itinerario dalla riga di commento nel file
				String nomeItinerario = getNomeItinerario(percorsoIVT);
				
				Map<Integer, LinkedList<Integer>> velocita = caricaVelocitaItinerarioDaDESC(percorsoDESC, nomeItinerario);
				// DESC positions are kilometres times 1000, so 1.234 in the DESC matches IVT
				// position 1234; rows whose position is not in the DESC keep their file ranks and
				// are logged to standard output.
				for(RigaIVT r : listaFinale)
					if(velocita.containsKey(r.posizione))
						r.ranghiDir = velocita.get(r.posizione);
					else
						System.out.println("position " + r.posizione + " not in DESC file for IVT file " + percorsoIVT);
			}
			
			return listaFinale;
		}catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				br.close();
			} catch (IOException e) {
			}
		}
		return null;
	}

	final void jButtonAnnullaActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonAnnullaActionPerformed
		close();
	}//GEN-LAST:event_jButtonAnnullaActionPerformed

	final void formWindowClosing(WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
		close();
	}//GEN-LAST:event_formWindowClosing

	/**
	 * Resolves the selected name to a code type and rebuilds the location types, arc types and
	 * managers in that code type; with no selection tipoCodice stays null and the three combos are
	 * not refilled.
	 */
	final void jComboBoxTipoCodiceActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jComboBoxTipoCodiceActionPerformed
		tipoCodice = null;
		String nomeCodice = (String) jComboBoxTipoCodice.getSelectedItem();
		if(nomeCodice == null) return;
		tipoCodice = interfacciaOrario.getDati().getRegistroTipiCodice().cercaPerDescrizione(nomeCodice);

		aggiornaTipiLocalita();
		aggiornaTipiArchi();
		aggiornaGestori();
	}//GEN-LAST:event_jComboBoxTipoCodiceActionPerformed

	/**
	 * The three file buttons work alike: they open at the directory last stored under
	 * "DirectoryApri", do nothing on cancel, and ignore any exception.
	 */
	final void jButtonIVTDirActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonIVTDirActionPerformed
		JFileChooser fc = new JFileChooser();

		try {

			@SuppressWarnings("unchecked")
			Map<String, Object> map = TrenoMain.defaultData.valori.get(nomeModulo);

			if (map.get("DirectoryApri") != null)
				fc.setCurrentDirectory((File) map.get("DirectoryApri"));

			fc.setMultiSelectionEnabled(false);
			fc.setAcceptAllFileFilterUsed(false);

			if (fc.showDialog(this, testi.getString("ImportazioneIVT.selezionaIVTDir")) != JFileChooser.APPROVE_OPTION)
				return;

			// Stored in the shared map so the next chooser of any of the three buttons opens in
			// the same directory.
			map.put("DirectoryApri", fc.getCurrentDirectory());
			File f = fc.getSelectedFile();
			// Setting the text fires the document listener, so the rank rows are recounted for the
			// new file.
			placeHolderIVTDir.setText(f.getCanonicalPath());

		} catch (Exception e) {

		}
	}//GEN-LAST:event_jButtonIVTDirActionPerformed

	final void jButtonIVTInvActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonIVTInvActionPerformed
		JFileChooser fc = new JFileChooser();

		try {

			@SuppressWarnings("unchecked")
			Map<String, Object> map = TrenoMain.defaultData.valori.get(nomeModulo);

			if (map.get("DirectoryApri") != null)
				fc.setCurrentDirectory((File) map.get("DirectoryApri"));

			fc.setMultiSelectionEnabled(false);
			fc.setAcceptAllFileFilterUsed(false);

			if (fc.showDialog(this, testi.getString("ImportazioneIVT.selezionaIVTInv")) != JFileChooser.APPROVE_OPTION)
				return;

			map.put("DirectoryApri", fc.getCurrentDirectory());
			File f = fc.getSelectedFile();
			placeHolderIVTInv.setText(f.getCanonicalPath());

		} catch (Exception e) {

		}
	}//GEN-LAST:event_jButtonIVTInvActionPerformed

	final void jButtonDESCActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonDESCActionPerformed
		JFileChooser fc = new JFileChooser();

		try {

			@SuppressWarnings("unchecked")
			Map<String, Object> map = TrenoMain.defaultData.valori.get(nomeModulo);

			if (map.get("DirectoryApri") != null)
				fc.setCurrentDirectory((File) map.get("DirectoryApri"));

			fc.setMultiSelectionEnabled(false);
			fc.setAcceptAllFileFilterUsed(false);

			if (fc.showDialog(this, testi.getString("ImportazioneIVT.selezionaDESC")) != JFileChooser.APPROVE_OPTION)
				return;

			map.put("DirectoryApri", fc.getCurrentDirectory());
			File f = fc.getSelectedFile();
			placeHolderDESC.setText(f.getCanonicalPath());

		} catch (Exception e) {

		}
	}//GEN-LAST:event_jButtonDESCActionPerformed

	/**
	 * With an FSB arc type the inverse file is not imported, so its field is disabled;
	 * isImportaFileIVTInv ignores it in that case even if a path is left in it.
	 */
	final void jComboBoxTipoArcoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jComboBoxTipoArcoActionPerformed
		String nomeTipoArco = (String) jComboBoxTipoArco.getSelectedItem();
		if(nomeTipoArco == null) return;
		boolean fsb = mapTipiArco.get(nomeTipoArco).isFSB();
		placeHolderIVTInv.setEnabled(!fsb);
	}//GEN-LAST:event_jComboBoxTipoArcoActionPerformed

	@Override
	public void print() {

	}

	@Override
	public void save() {

	}

	@Override
	public void dataRefreshed(FiltroTreni filtro) {

	}

	/**
	 * Replaces every placeholder caption with the localized text; the three choose buttons share
	 * one text.
	 */
	private void caricaTesti() {
		setTitle(testi.getString("ImportazioneIVT.titolo"));

		placeHolderIVTDir.setPlaceholder(testi.getString("ImportazioneIVT.fileIVTDir"));
		placeHolderIVTInv.setPlaceholder(testi.getString("ImportazioneIVT.fileIVTInv"));
		placeHolderDESC.setPlaceholder(testi.getString("ImportazioneIVT.fileDESC"));

		jLabelTipoCodice.setText(testi.getString("ImportazioneIVT.tipoCodice"));
		jLabelTipoLocalita.setText(testi.getString("ImportazioneIVT.tipoLocalita"));
		jLabelTipoArco.setText(testi.getString("ImportazioneIVT.tipoArco"));
		jLabelManager.setText(testi.getString("ImportazioneIVT.gestore"));

		jButtonAnnulla.setText(testi.getString("ImportazioneIVT.annulla"));
		jButtonDESC.setText(testi.getString("ImportazioneIVT.selezionaFile"));
		jButtonIVTDir.setText(testi.getString("ImportazioneIVT.selezionaFile"));
		jButtonIVTInv.setText(testi.getString("ImportazioneIVT.selezionaFile"));
		jButtonImporta.setText(testi.getString("ImportazioneIVT.importa"));
	}

	@Override
	public void aggiornaBottoneSalva() {

	}

	/**
	 * Checks run in this order: files, line names, inverse compatibility, duplicate ranks, DESC
	 * itineraries, signals; the first failure shows a warning and returns false, while signal
	 * problems only ask for confirmation.
	 */
	private boolean checkValori() {
		// Refreshed on every call so lines created since the window opened count as used names.
		aggiornaNomiLineeInUso();
		Map<IDatiTipoCodice, String> mapDescrizioni = tmDescrizioneLinea.getMappaDescrizioni();

		//controllo se i file esistono
		String percorsoIVTDir = placeHolderIVTDir.getText().trim();
		String percorsoIVTInv = placeHolderIVTInv.getText().trim();
		String percorsoDESC = placeHolderDESC.getText().trim();

		File fileIVTDir = new File(percorsoIVTDir);
		File fileIVTInv = new File(percorsoIVTInv);
		File fileDESC = new File(percorsoDESC);

		//file presenti e corretti
		if(percorsoIVTDir.isEmpty() || fileIVTDir == null || !fileIVTDir.exists() || fileIVTDir.isDirectory()) {
			Dialogs.showMessageWithType(this, testi.getString("ImportazioneIVT.fileIVTDirAssente"), testi.getString("ImportazioneIVT.fileIVTDirAssenteTitolo"), JOptionPane.WARNING_MESSAGE);
			return false;
		} else if(!percorsoIVTInv.isEmpty() && (fileIVTInv == null || !fileIVTInv.exists() || fileIVTInv.isDirectory())) {
			Dialogs.showMessageWithType(this, testi.getString("ImportazioneIVT.fileIVTInvNonEsistente"), testi.getString("ImportazioneIVT.fileIVTInvNonEsistenteTitolo"), JOptionPane.WARNING_MESSAGE);
			return false;
		} else if(!percorsoDESC.isEmpty() && (fileDESC == null || !fileDESC.exists() || fileDESC.isDirectory())) {
			Dialogs.showMessageWithType(this, testi.getString("ImportazioneIVT.fileDESCNonEsistente"), testi.getString("ImportazioneIVT.fileDESCNonEsistenteTitolo"), JOptionPane.WARNING_MESSAGE);
			return false;
		}

		//controllo se ho valori in descrizione e se sono univoci
		for(IDatiTipoCodice tc : interfacciaOrario.getDati().getTipiCodice()) {
			String nomeLinea = mapDescrizioni.getOrDefault(tc, "");
			if(nomeLinea == null || nomeLinea.trim().isEmpty()) {
				Dialogs.showMessageWithType(this, testi.getString("ImportazioneIVT.nomiLineaMancanti"), testi.getString("ImportazioneIVT.nomiLineaMancantiTitolo"), JOptionPane.WARNING_MESSAGE);
				return false;
			} else if(setNomiLineaUsati.contains(nomeLinea.trim())) {
				Dialogs.showMessageWithType(this, testi.getString("ImportazioneIVT.nomiLineaDuplicati"), testi.getString("ImportazioneIVT.nomiLineaDuplicatiTitolo"), JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}

		boolean importaFileIVTInv = isImportaFileIVTInv();

		// With an inverse file, the location sequence of the direct file must equal the inverse
		// sequence read backwards, skipping the inverse's last entry.
		if(importaFileIVTInv) {
			//controllo le localita del file dir con quelle del file inverso SOLO SE ho il file dell'inversa
			LinkedList<String> listaLocalitaDir = getListaLocalitaFile(percorsoIVTDir);
			LinkedList<String> listaLocalitaInv = getListaLocalitaFile(percorsoIVTInv);
			boolean errore = false;
			if(listaLocalitaDir == null || listaLocalitaDir.isEmpty()) {
				Dialogs.showMessageWithType(this, testi.getString("ImportazioneIVT.formatoFileIVTDirErrato"), testi.getString("ImportazioneIVT.formatoFileIVTDirErratoTitolo"), JOptionPane.WARNING_MESSAGE);
				return false;
			}else if(listaLocalitaInv == null || listaLocalitaInv.isEmpty()) {
				Dialogs.showMessageWithType(this, testi.getString("ImportazioneIVT.formatoFileIVTInvErrato"), testi.getString("ImportazioneIVT.formatoFileIVTInvErratoTitolo"), JOptionPane.WARNING_MESSAGE);
				return false;
			}else {
				if(listaLocalitaDir.size() != listaLocalitaInv.size()) {
					errore = true;
				}
				// Example: direct B, C, D and inverse C, B, A have three entries each; reading the
				// inverse backwards and skipping A, B matches B and C matches C, so the files are
				// compatible, and A becomes the start row in importa.
				Iterator<String> dir = listaLocalitaDir.iterator();
				Iterator<String> inv = listaLocalitaInv.descendingIterator();
				inv.next();

				if(!errore)
					if(listaLocalitaDir.size() < 2 && listaLocalitaInv.size() < 2)
						errore = false;
					else {
						while(inv.hasNext()) {
							if(!dir.next().equals(inv.next())) {
								errore = true;
								break;
							}
						}
					}

				if(errore) {
					Dialogs.showMessageWithType(this, testi.getString("ImportazioneIVT.fileIVTIncompatibili"), testi.getString("ImportazioneIVT.fileIVTIncompatibiliTitolo"), JOptionPane.WARNING_MESSAGE);
					return false;
				}
			}
		} else {
			// The inverse file exists but the arc type is FSB: the user confirms that it will be
			// ignored, or the import stops.
			if (isImportaFileIVTInv(false)) {
				int scelta = Dialogs.askChoiceWithOptions(this, testi.getString("ImportazioneIVT.IVTInvNonImportabile"), testi.getString("ImportazioneIVT.IVTInvNonImportabileTitolo")
						, Dialogs.OK_CANCEL_OPTION_TYPE, Dialogs.QUESTION_MESSAGE_TYPE);
				if (scelta != Dialogs.OK_RESULT)
					return false;
			}
		}

		//controllo se ho ranghi univoci
		if(tmRanghi.isRanghiDuplicati()) {
			Dialogs.showMessageWithType(this, testi.getString("ImportazioneIVT.ranghiDuplicati"), testi.getString("ImportazioneIVT.ranghiDuplicatiTitolo"), JOptionPane.WARNING_MESSAGE);
			return false;
		}

		//controllo che il DESC contenga l'itinerario del file IVT
		if(isImportaFileDESC()) {
			String nomeItinerario = getNomeItinerario(percorsoIVTDir);
			try {
				if(!isNomeItinerarioInDESC(percorsoDESC, nomeItinerario)) {
					Dialogs.showMessageWithType(this, testi.getString("ImportazioneIVT.descNonContieneItinerarioDir"), testi.getString("ImportazioneIVT.descNonContieneItinerarioDirTitolo"), JOptionPane.WARNING_MESSAGE);
					return false;
				}else if(importaFileIVTInv) {
					if(!isNomeItinerarioInDESC(percorsoDESC, getNomeItinerario(percorsoIVTInv))) {
						Dialogs.showMessageWithType(this, testi.getString("ImportazioneIVT.descNonContieneItinerarioInv"), testi.getString("ImportazioneIVT.descNonContieneItinerarioInvTitolo"), JOptionPane.WARNING_MESSAGE);
						return false;
					}
				}
			}catch(Exception ex) {
				Dialogs.showMessageWithType(this, testi.getString("ImportazioneIVT.formatoFileDescErrato"), testi.getString("ImportazioneIVT.formatoFileDescErratoTitolo"), JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}

		//controllo segnali dei file
		Set<String> segnaliNonInseribili = new HashSet<>();
		Set<String> segnaliNonPresenti = new HashSet<>();
		controllaSegnali(percorsoIVTDir, segnaliNonInseribili, segnaliNonPresenti);
		if(importaFileIVTInv)
			controllaSegnali(percorsoIVTInv, segnaliNonInseribili, segnaliNonPresenti);

		if(!segnaliNonPresenti.isEmpty() && !segnaliNonInseribili.isEmpty()) {
			String messaggioNonInseribili = daSetAListaMessaggio(segnaliNonInseribili);
			String messaggioNonPresenti = daSetAListaMessaggio(segnaliNonPresenti);
			int risposta = Dialogs.askYesNo(this, MessageFormat.format(testi.getString("ImportazioneIVT.segnaliNonInseribiliENonPresenti"), messaggioNonInseribili, messaggioNonPresenti)
					, testi.getString("ImportazioneIVT.segnaliNonInseribiliENonPresentiTitolo"), Dialogs.YES_NO_OPTION_TYPE);
			if(risposta != Dialogs.YES_RESULT)
				return false;
		}else if(!segnaliNonPresenti.isEmpty() && segnaliNonInseribili.isEmpty()) {
			String messaggioNonPresenti = daSetAListaMessaggio(segnaliNonPresenti);
			int risposta = Dialogs.askYesNo(this, MessageFormat.format(testi.getString("ImportazioneIVT.segnaliNonPresenti"), messaggioNonPresenti)
					, testi.getString("ImportazioneIVT.segnaliNonPresentiTitolo"), Dialogs.YES_NO_OPTION_TYPE);
			if(risposta != Dialogs.YES_RESULT)
				return false;
		}else if(!segnaliNonInseribili.isEmpty() && segnaliNonPresenti.isEmpty()) {
			String messaggioNonInseribili = daSetAListaMessaggio(segnaliNonInseribili);
			int risposta = Dialogs.askYesNo(this, MessageFormat.format(testi.getString("ImportazioneIVT.segnaliNonInseribili"), messaggioNonInseribili)
					, testi.getString("ImportazioneIVT.segnaliNonInseribiliTitolo"), Dialogs.YES_NO_OPTION_TYPE);
			if(risposta != Dialogs.YES_RESULT)
				return false;
		}

		return true;
	}

	/**
	 * Blank or null names never count as present; other names must match a key of
	 * mapDescrizioniModelloSegnale exactly.
	 */
	private boolean segnalePresenteInTreno(String nomeSegnale) {
		if(nomeSegnale == null) return false;
		if(nomeSegnale.trim().isEmpty()) return false;
		return mapDescrizioniModelloSegnale.containsKey(nomeSegnale);
	}

	/**
	 * The rank column is edited through a combo of rank descriptions sorted ignoring case;
	 * tmRanghi gets the description-to-id map, and ranks whose descriptions are equal ignoring
	 * case keep the later id.
	 */
	private void aggiornaComboBoxRanghi() {
		JComboBox<String> comboBox = new JComboBox<>();
		TreeMap<String, Integer> mapDescrizioni = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);
		for(DatiRango rango : mapRanghi.values()) {
			mapDescrizioni.put(rango.getDescrizione(tipoCodice), rango.idRango);
		}
		for(String descrizione : mapDescrizioni.keySet()) {
			comboBox.addItem(descrizione);
		}

		TableColumn colonnaRanghi = jTable2.getColumnModel().getColumn(1);
		colonnaRanghi.setCellEditor(new DefaultCellEditor(comboBox));
		colonnaRanghi.setCellRenderer(new DefaultTableCellRenderer());

		tmRanghi.setMapDescrizioniRanghi(mapDescrizioni);
	}

	/**
	 * The files are read as MacRoman on Mac OS X and as ISO-8859-1 elsewhere; any failure, such as
	 * a missing file, returns null.
	 */
	private BufferedReader getReader(String percorsoFile) {
		BufferedReader reader = null;
		try {
			if(System.getProperty("os.name").equals("Mac OS X"))
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(percorsoFile), Charset.forName("x-MacRoman")));
			else
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(percorsoFile), Charset.forName("ISO-8859-1")));

		}catch(Exception ex) {
			return null;
		}

		return reader;
	}

	/**
	 * Returns the text after "// Export of Itinerary " on the first line that contains it, so "//
	 * Export of Itinerary North" gives "North"; null when no line matches or reading fails.
	 */
	private String getNomeItinerario(String percorso) {
		try {
			BufferedReader reader = getReader(percorso);
			String linea = reader.readLine();
			while(linea != null) {
				if(linea.trim().contains("//")) {
					String ancora = "// Export of Itinerary ";
					if(linea.trim().contains(ancora)) {
						return linea.trim().substring(ancora.length()).trim();
					}
				}
				linea = reader.readLine();
			}
		}catch(Exception ex) {

		}
		return null;
	}

	/**
	 * Sizes the ranks table to the speed columns found for the direct (x) and inverse (y)
	 * itineraries.
	 */
	final void aggiornaNumeroVelocita() {
		Point p = contaNumeroVelocita();
		tmRanghi.setNumeroRighe(p.x, p.y);
	}

	/**
	 * Returns 4 and 4 when there is no DESC file or no direct itinerary name; an itinerary missing
	 * from the DESC gives 0; without an inverse name the direct name is used for both.
	 */
	private Point contaNumeroVelocita() {
		try {
			String nomeItinerarioDir = getNomeItinerario(placeHolderIVTDir.getText().trim());
			String nomeItinerarioInv = getNomeItinerario(placeHolderIVTInv.getText().trim());
			String percorsoDESC = placeHolderDESC.getText().trim();

			File f = new File(percorsoDESC);
			//se esiste il file lo analizzo
			if(!f.exists() || f.isDirectory())
				return new Point(4, 4);//default
			
			if(nomeItinerarioDir == null) return new Point(4, 4);
			if(nomeItinerarioInv == null) nomeItinerarioInv = nomeItinerarioDir;
			
			BufferedReader reader = getReader(percorsoDESC);
			//nome itinerario -> numero di velocita
			Map<String, Integer> mapVelocita = new HashMap<>();
			String linea = reader.readLine();
			while(linea != null) {
				// Everything before the "Itineraries" line is skipped, together with the header
				// line that follows it.
				if(linea.trim().equals("Itineraries")) {
					reader.readLine();//righe delle descrizioni itinerari
					break;
				}
				linea = reader.readLine();
			}

			// Each itinerary block starts with its name in the first field; a blank name ends the
			// list of blocks.
			linea = reader.readLine();
			while(linea != null) {
				String[] dati = linea.split("\t", -1);
				String nomeItinerario = dati[0].trim();
				if(nomeItinerario.trim().isEmpty()) break;
				// The "Len." line is the column header of the block; each "v_" in it is one speed
				// column.
				while(!linea.startsWith("Len.")) {
					linea = reader.readLine();
					if(linea == null)
						break;
				}

				if(linea == null)
					break;

				//parsing dei ranghi
				int numeroVelocita = contaOccorrenze(linea, "v_");
				mapVelocita.put(nomeItinerario, numeroVelocita);

				//passo avanti fino alla empty line di quell'itinerario
				while(!(linea = reader.readLine()).trim().isEmpty()) {
				}

				if(linea == null) break;

				//riga che separa un itinerario dall'altro
				linea = reader.readLine();
				if(linea == null) break;
			}

			//numero di velocita degli itinerari trovati, 0 se assenti
			Point p = new Point();
			if(mapVelocita.containsKey(nomeItinerarioDir))
				p.x = mapVelocita.get(nomeItinerarioDir);
			if(mapVelocita.containsKey(nomeItinerarioInv))
				p.y = mapVelocita.get(nomeItinerarioInv);
			
			return p;
		}catch(Exception ex) {

		}
		return null;
	}

	//restituisce mappa posizione riga -> lista ranghi
	private Map<Integer, LinkedList<Integer>> caricaVelocitaItinerarioDaDESC(String percorsoDESC, String nomeItinerario) throws IOException{
		BufferedReader reader = getReader(percorsoDESC);
		Map<Integer, LinkedList<Integer>> mapVelocita = new HashMap<>();
		String linea = null;
		while((linea = reader.readLine()) != null) {
			String[] dati = linea.split("\t", -1);
			String nomeItinerario1 = dati[0].trim();
			if(!nomeItinerario.equals(nomeItinerario1)) continue;
			
			// The block's header line starting with "Len." gives the number of speed columns;
			// without it the map stays empty.
			while(!linea.startsWith("Len.")) {
				linea = reader.readLine();
				if(linea == null)
					break;
			}

			if(linea == null) return mapVelocita;

			//parsing dei ranghi
			int numeroVelocita = contaOccorrenze(linea, "v_");
			
			//passo avanti fino alla empty line di quell'itinerario
			while(!(linea = reader.readLine()).trim().isEmpty()) {
				String[] campi = linea.split("\t", -1);
				// Field 1 is a position in kilometres, scaled to the IVT unit: 1.5 becomes 1500.
				int posizione = (int)Math.round(1000 * Double.parseDouble(campi[1].trim()));
				LinkedList<Integer> listaVelocita = new LinkedList<Integer>();
				// Speeds start at field 5; a missing field shortens the list, and an unparsable
				// one adds null. With three columns, fields "80", "" and "100" give [80, null,
				// 100].
				for(int i = 0; i < numeroVelocita; i++) {
					if(campi.length <= 5 + i) 
						continue;
					try {
						listaVelocita.addLast(Integer.parseInt(campi[5 + i].trim()));
					}catch(Exception ex) {
						listaVelocita.addLast(null);
					}
				}
				mapVelocita.put(posizione, listaVelocita);
			}

			if(linea == null) break;

			//riga che separa un itinerario dall'altro
			linea = reader.readLine();
			if(linea == null) break;
		}
		return mapVelocita;
	}

	/**
	 * True as soon as any line's first tab field equals the name; blocks and headers are not
	 * checked.
	 */
	private boolean isNomeItinerarioInDESC(String percorsoDESC, String nomeItinerario) throws IOException{
		BufferedReader reader = getReader(percorsoDESC);
		Map<Integer, LinkedList<Integer>> mapVelocita = new HashMap<>();
		String linea;
		while((linea = reader.readLine()) != null) {
			String[] dati = linea.split("\t", -1);
			String nomeItinerario1 = dati[0].trim();
			if(nomeItinerario.equals(nomeItinerario1)) return true;
		}
		return false;
	}

	/**
	 * Counts non-overlapping matches by restarting the search after each match: "v_1\tv_2"
	 * contains "v_" twice.
	 */
	private int contaOccorrenze(String stringa, String occorrenza) {
		int indice = 0;
		int numeroIncontrate = 0;
		while(indice != -1) {
			indice = stringa.indexOf(occorrenza, indice);
			if(indice != -1) {
				numeroIncontrate++;
				indice += occorrenza.length();
			}
		}
		return numeroIncontrate;
	}

	/**
	 * The combo is cleared first, so with no code type it stays empty.
	 */
	private void aggiornaTipiLocalita() {
		mapTipiLocalita = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		jComboBoxTipoLocalita.removeAllItems();
		if(tipoCodice == null) return;

		for(IDatiTipoDiLocalita tipo : interfacciaOrario.getDati().getTipiLocalita().getElenco())
			mapTipiLocalita.put(tipo.getDescrizione(tipoCodice), tipo);

		for(String nomeTipoLocalita : mapTipiLocalita.keySet())
			jComboBoxTipoLocalita.addItem(nomeTipoLocalita);
	}

	/**
	 * Same as aggiornaTipiLocalita, for arc types; clearing the combo also leaves
	 * isImportaFileIVTInv without a selection until it is refilled.
	 */
	private void aggiornaTipiArchi() {
		mapTipiArco = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		jComboBoxTipoArco.removeAllItems();
		if(tipoCodice == null) return;

		for(IDatiTipoDiArco tipo : interfacciaOrario.getDati().getTipiArco().getElenco())
			mapTipiArco.put(tipo.getDescrizione(tipoCodice), tipo);

		for(String nomeTipoArco : mapTipiArco.keySet())
			jComboBoxTipoArco.addItem(nomeTipoArco);
	}

	/**
	 * Manager descriptions in the current code type, sorted in natural String order, which is
	 * case-sensitive, unlike the type combos.
	 */
	private void aggiornaGestori() {
		jComboBoxGestore.removeAllItems();
		if(tipoCodice == null) return;

		TreeSet<String> setGestori = new TreeSet<>();
		setGestori.addAll(gestori.getDescrizioni(tipoCodice));

		for(String nomeGestore : setGestori)
			jComboBoxGestore.addItem(nomeGestore);
	}

	/**
	 * Collects the description of every line for every code-type id, across all code types.
	 */
	private void aggiornaNomiLineeInUso() {
		mapLinee = interfacciaOrario.getLinee().getMappaLinee();
		setNomiLineaUsati = new HashSet<>();
		for(int idTipoCodice : interfacciaOrario.getTipiCodice().getMapTipiCodice().keySet()) {
			for(DatiLinea linea : mapLinee.values()) {
				if(linea.mappaDescrizioni.containsKey(idTipoCodice))
					setNomiLineaUsati.add(linea.mappaDescrizioni.get(idTipoCodice));
			}
		}
	}

	/**
	 * Position of the first row that names a location, or null when none does.
	 */
	private Integer getPosizionePrimaLocalita(LinkedList<RigaIVT> righeIVT) {
		for(RigaIVT r : righeIVT)
			if(r.descrLocalita != null)
				return r.posizione;
		return null;
	}

	/**
	 * Chainage of the first row that names a location, or null when none does.
	 */
	private Integer getProgressivaPrimaLocalita(LinkedList<RigaIVT> righeIVT) {
		for(RigaIVT r : righeIVT)
			if(r.descrLocalita != null)
				return r.progressiva;
		return null;
	}

	/**
	 * Reads location names straight from the raw file, before any compression, skipping comments,
	 * short rows and blank names; returns null on a read error.
	 */
	private LinkedList<String> getListaLocalitaFile(String percorsoFile) {
		BufferedReader reader = getReader(percorsoFile);
		LinkedList<String> listaLocalita = new LinkedList<>();
		try {
			String linea;
			while((linea = reader.readLine()) !=  null) {
				if(linea.trim().isEmpty() || linea.startsWith("//")) continue;
				//prendo la colonna delle localita
				String[] campi = linea.split("\t", -1);
				if(campi.length <= colonnaLocalita) continue;
				String nomeLocalita = campi[colonnaLocalita].trim();
				if(nomeLocalita.isEmpty()) continue;
				listaLocalita.addLast(nomeLocalita);
			}

		}catch(Exception ex) {
			return null;
		}finally {
			try {
				reader.close();
			} catch (IOException e) {
			}

		}
		return listaLocalita;
	}

	/**
	 * Turns one data row into a RigaIVT, or null when it has fewer fields than numeroColonneRiga;
	 * a bad number throws, which makes parseIVT fail.
	 */
	private RigaIVT parseRigaIVT(String linea) {
		String[] campi = linea.split("\t", -1);
		if(campi.length < numeroColonneRiga) return null;
		RigaIVT riga = new RigaIVT();
		//posizione
		riga.posizione = Integer.parseInt(campi[colonnaPosizione].trim());
		//progressive
		riga.progressiva = campi[colonnaProgressiva].trim().isEmpty() ? null : (int)Math.round(1000 * Double.parseDouble(campi[colonnaProgressiva].trim()));
		riga.nuovaProgressiva = campi[colonnaNuovaProgressiva].trim().isEmpty() ? null : (int)Math.round(1000 * Double.parseDouble(campi[colonnaNuovaProgressiva].trim()));
		if(riga.progressiva == null)
			riga.progressiva = riga.nuovaProgressiva;
		if(riga.nuovaProgressiva == null)
			riga.nuovaProgressiva = riga.progressiva;

		//ranghi dir
		riga.ranghiDir.add(campi[colonnaRangoDir1].trim().isEmpty() ? null : Integer.parseInt(campi[colonnaRangoDir1].trim()));
		riga.ranghiDir.add(campi[colonnaRangoDir2].trim().isEmpty() ? null : Integer.parseInt(campi[colonnaRangoDir2].trim()));
		riga.ranghiDir.add(campi[colonnaRangoDir3].trim().isEmpty() ? null : Integer.parseInt(campi[colonnaRangoDir3].trim()));
		riga.ranghiDir.add(campi[colonnaRangoDir4].trim().isEmpty() ? null : Integer.parseInt(campi[colonnaRangoDir4].trim()));

		//ranghi inv
		riga.ranghiInv.add(campi[colonnaRangoInv1].trim().isEmpty() ? null : Integer.parseInt(campi[colonnaRangoInv1].trim()));
		riga.ranghiInv.add(campi[colonnaRangoInv2].trim().isEmpty() ? null : Integer.parseInt(campi[colonnaRangoInv2].trim()));
		riga.ranghiInv.add(campi[colonnaRangoInv3].trim().isEmpty() ? null : Integer.parseInt(campi[colonnaRangoInv3].trim()));
		riga.ranghiInv.add(campi[colonnaRangoInv4].trim().isEmpty() ? null : Integer.parseInt(campi[colonnaRangoInv4].trim()));

		//pendenza
		Double pendenza = campi[colonnaGradiente].trim().isEmpty() ? null : Double.parseDouble(campi[colonnaGradiente].trim());
		// The gradient is rounded away from zero: 2.3 gives 3 and -2.3 gives -3.
		riga.pendenza = pendenza == null ? null : (pendenza < 0 ? (int)Math.floor(pendenza) : (int)Math.ceil(pendenza));

		//raggio curva
		riga.raggioCurva = campi[colonnaRaggioCurva].trim().isEmpty() ? null : Integer.parseInt(campi[colonnaRaggioCurva].trim());

		//tunnel
		try {
			String sTunnel = campi[colonnaTunnel].trim();
			if(sTunnel.isEmpty()) {
				riga.tunnel = 0.0;//0 tunnel
			} else {
				riga.tunnel = Double.parseDouble(sTunnel);				
			}
		}catch(NumberFormatException ex) {
			switch(campi[colonnaTunnel].trim()) {
			case "Tunnel single, smooth" -> riga.tunnel = 24.0;
			case "Tunnel double, smooth" -> riga.tunnel = 10.0;
			case "Tunnel single, rough" -> riga.tunnel = 46.0;
			case "Tunnel double, rough" -> riga.tunnel = 20.0;
			default -> riga.tunnel = null;
			}
		}

		//segnale
		riga.idModelloSegnaleDIR = mapDescrizioniModelloSegnale.getOrDefault(campi[colonnaSegnaleDir].trim(), null);
		riga.idModelloSegnaleINV = mapDescrizioniModelloSegnale.getOrDefault(campi[colonnaSegnaleInv].trim(), null);

		//localita
		riga.descrLocalita = campi[colonnaLocalita].trim().isEmpty() ? null : campi[colonnaLocalita].trim();
		return riga;
	}

	/**
	 * Merges each run of consecutive rows with the same position through unisciRighe; equal
	 * positions that are not adjacent stay separate rows.
	 */
	private LinkedList<RigaIVT> comprimiRighe(LinkedList<RigaIVT> righeIVT) {
		LinkedList<RigaIVT> righeFinali = new LinkedList<>();
		LinkedList<RigaIVT> gruppoRighe = new LinkedList<>();
		Integer posizione = null;
		for(RigaIVT riga : righeIVT) {
			if(posizione == null)
				posizione = riga.posizione;

			if(posizione == riga.posizione) {
				gruppoRighe.add(riga);
			}else {
				posizione = riga.posizione;
				righeFinali.add(unisciRighe(gruppoRighe));
				gruppoRighe = new LinkedList<RigaIVT>();
				gruppoRighe.add(riga);
			}
		}
		righeFinali.add(unisciRighe(gruppoRighe));
		return righeFinali;
	}

	/**
	 * A single row is returned as it is. Otherwise a forward pass lets later non-null values win,
	 * and a backward pass lets earlier values win for the chainage, the inverse ranks and the INV
	 * signal.
	 */
	private RigaIVT unisciRighe(LinkedList<RigaIVT> righeValori) {
		if(righeValori.size() == 1)
			return righeValori.getFirst();
		RigaIVT riga = new RigaIVT();
		// Forward pass: location, new chainage, direct ranks, gradient, radius, tunnel and DIR
		// signal take the last non-null value of the group.
		for(RigaIVT r : righeValori) {
			riga.posizione = r.posizione;
			if(r.descrLocalita != null)
				riga.descrLocalita = r.descrLocalita;
			if(r.nuovaProgressiva != null)
				riga.nuovaProgressiva = r.nuovaProgressiva;
			for(int i = 0; i < r.ranghiDir.size(); i++) {
				if(riga.ranghiDir.size() <= i)
					riga.ranghiDir.add(r.ranghiDir.get(i));
				else if(r.ranghiDir.get(i) != null)
					riga.ranghiDir.set(i, r.ranghiDir.get(i));
			}
			if(r.pendenza != null)
				riga.pendenza = r.pendenza;
			if(r.raggioCurva != null)
				riga.raggioCurva = r.raggioCurva;
			if(r.tunnel != null)
				riga.tunnel = r.tunnel;
			if(r.idModelloSegnaleDIR != null)
				riga.idModelloSegnaleDIR = r.idModelloSegnaleDIR;
		}
		// Backward pass: for two rows at one position with chainages 100 and 200, the merged row
		// keeps chainage 100 from the first and new chainage 200 from the last, which marks a
		// chainage jump.
		Iterator<RigaIVT> it = righeValori.descendingIterator();
		while(it.hasNext()) {
			RigaIVT r = it.next();
			if(r.progressiva != null)
				riga.progressiva = r.progressiva;
			for(int i = 0; i < r.ranghiDir.size(); i++) {
				if(riga.ranghiInv.size() <= i)
					riga.ranghiInv.add(r.ranghiInv.get(i));
				else if(riga.ranghiInv.get(i) != null)
					riga.ranghiInv.set(i, r.ranghiInv.get(i));
			}
			if(r.idModelloSegnaleINV != null)
				riga.idModelloSegnaleINV = r.idModelloSegnaleINV;
		}
		return riga;
	}

	/**
	 * The arc type counts here: an FSB arc type means the inverse file is not imported.
	 */
	private boolean isImportaFileIVTInv() {
		return isImportaFileIVTInv(true);
	}
	
	/**
	 * With false the arc type is ignored, so checkValori can see that an inverse file exists even
	 * though an FSB arc type excludes it.
	 */
	private boolean isImportaFileIVTInv(boolean tengoContoSeIsFSB) {
		String nomeTipoArco = (String) jComboBoxTipoArco.getSelectedItem();
		IDatiTipoDiArco tipoArco = mapTipiArco.get(nomeTipoArco);
		if(tengoContoSeIsFSB && tipoArco.isFSB()) return false;
		String percorsoIVTInv = placeHolderIVTInv.getText().trim();
		File fileIVTInv = new File(percorsoIVTInv);
		return !percorsoIVTInv.isEmpty() && fileIVTInv.exists() && !fileIVTInv.isDirectory();
	}

	/**
	 * A DESC file is used only when its path is non-blank and names an existing file.
	 */
	private boolean isImportaFileDESC() {
		String percorsoDESC = placeHolderDESC.getText().trim();
		File fileDESC = new File(percorsoDESC);
		return !percorsoDESC.isEmpty() && fileDESC.exists() && !fileDESC.isDirectory();
	}

	private LinkedList<String> getListaLocalita(LinkedList<RigaIVT> righeIVT){
		LinkedList<String> listaLocalita = new LinkedList<>();
		for(RigaIVT r : righeIVT) {
			if(r.descrLocalita != null)
				listaLocalita.addLast(r.descrLocalita);
		}
		return listaLocalita;
	}

	/**
	 * Start row with equal chainage and new chainage, so it marks no chainage jump; its gradient,
	 * radius and tunnel become 0 in eliminaBuchi.
	 */
	private RigaIVT creaRigaIniziale(int posizione, Integer progressiva, String descrizioneLocalita) {
		RigaIVT riga = new RigaIVT();
		riga.posizione = posizione;
		riga.progressiva = progressiva;
		riga.nuovaProgressiva = progressiva;
		riga.descrLocalita = descrizioneLocalita;
		return riga;
	}

	/**
	 * Maps inverse positions onto the direct axis as offset minus position and merges the rows by
	 * position. Example: direct start at -3000 and inverse last at 9000 give offset 6000, so
	 * inverse 9000 maps to -3000 and inverse 0 maps to 6000.
	 */
	private LinkedList<RigaIVT> fondiRighe(LinkedList<RigaIVT> righeDir, LinkedList<RigaIVT> righeInv) {
		LinkedList<RigaIVT> righeFinali = new LinkedList<>();
		//inizio per cui la tabdir inizi dove finisce l'inversa
		//cosi iniziano in parallelo
		int offset = righeInv.getLast().posizione + righeDir.getFirst().posizione;


		//mappo tutte le posizioni
		TreeSet<Integer> posizioni = new TreeSet<>();
		// Sorted by position, so the merged list follows the direct direction; two inverse rows
		// mapping to one position keep only the later.
		TreeMap<Integer, RigaIVT> mapDir = new TreeMap<>();
		TreeMap<Integer, RigaIVT> mapInv = new TreeMap<>();
		for(RigaIVT r : righeDir) {
			posizioni.add(r.posizione);
			mapDir.put(r.posizione, r);
		}
		for(RigaIVT r : righeInv) {
			int posizione = offset - r.posizione;
			posizioni.add(posizione);
			mapInv.put(posizione, r);
		}

		for(int posizione : posizioni) {
			RigaIVT rigaDir = mapDir.getOrDefault(posizione, null);
			RigaIVT rigaInv = mapInv.getOrDefault(posizione, null);
			RigaIVT riga = new RigaIVT();
			riga.posizione = posizione;

			//CREO VUOTE LE LISTE ranghiDir ranghiInv
			if(rigaDir != null)
				for(int i = 0; i < rigaDir.ranghiDir.size(); i++)
					riga.ranghiDir.add(null);
			else
				for(int i = 0; i < rigaInv.ranghiInv.size(); i++)
					riga.ranghiDir.add(null);

			//se esiste anche quella dell'inversa sennò dimensione 0
			if(rigaInv != null)
				for(int i = 0; i < rigaInv.ranghiDir.size(); i++)
					riga.ranghiInv.add(null);

			//colonne del file Dir
			if(rigaDir != null) {
				riga.descrLocalita = rigaDir.descrLocalita;

				riga.pendenza = rigaDir.pendenza;
				riga.idModelloSegnaleDIR = rigaDir.idModelloSegnaleDIR;
				//la progressiva della riga dir rimane la sua
				riga.progressiva = rigaDir.progressiva;
				riga.nuovaProgressiva = rigaDir.nuovaProgressiva;
				riga.raggioCurva = rigaDir.raggioCurva;


				//ranghiDir
				for(int i = 0; i < rigaDir.ranghiDir.size(); i++)
					riga.ranghiDir.set(i, rigaDir.ranghiDir.get(i));
				
				riga.tunnel = rigaDir.tunnel;
			}else {
				//caso se esiste solo la riga inversa
				riga.descrLocalita = rigaInv.descrLocalita;

				riga.pendenza = rigaInv.pendenza == null ? null : -rigaInv.pendenza;
				riga.idModelloSegnaleDIR = rigaInv.idModelloSegnaleINV;
				riga.progressiva = (rigaInv.nuovaProgressiva == null ? rigaInv.progressiva : rigaInv.nuovaProgressiva);
				riga.nuovaProgressiva = (rigaInv.progressiva == null ? rigaInv.nuovaProgressiva : rigaInv.progressiva);
				riga.raggioCurva = rigaInv.raggioCurva;

				//ranghiDir
				for(int i = 0; i < rigaInv.ranghiInv.size(); i++)
					riga.ranghiDir.set(i, rigaInv.ranghiInv.get(i));
				riga.tunnel = rigaInv.tunnel;
			}

			//colonne del file Inv
			if(rigaInv != null) {
				riga.idModelloSegnaleINV = rigaInv.idModelloSegnaleDIR;

				for(int i = 0; i < rigaInv.ranghiDir.size(); i++)
					riga.ranghiInv.set(i, rigaInv.ranghiDir.get(i));
			}

			righeFinali.addLast(riga);
		}

		return righeFinali;
	}

	/**
	 * Creates the line, its missing locations, two arcs per section and the chainage changes; a
	 * failed add throws, and importa then rolls back through idLinea and setNuoviArchi.
	 */
	private void importaLineaIVT(LinkedList<RigaIVT> righeIVTFinali) throws SQLException {
		String nomeTipoLocalita = (String) jComboBoxTipoLocalita.getSelectedItem();
		IDatiTipoDiLocalita tipoLocalita = mapTipiLocalita.get(nomeTipoLocalita);
		String nomeTipoArco = (String) jComboBoxTipoArco.getSelectedItem();
		IDatiTipoDiArco tipoArco = mapTipiArco.get(nomeTipoArco);
		String nomeGestore = (String) jComboBoxGestore.getSelectedItem();		
		DescrizioneColorata gestore = gestori.findByCodiceDescrizione(tipoCodice, nomeGestore);

		//creo la linea con una descrizione provvisoria in modo da poter settare le altre dopo
		IDatiLinea linea = interfacciaOrario.getLinee().creaLinea(tipoCodice, "empty");
		for(Map.Entry<IDatiTipoCodice, String> e : tmDescrizioneLinea.getMappaDescrizioni().entrySet()) {
			linea.setDescrizione(e.getKey(), e.getValue());
		}
		// Recorded as soon as the line exists, so rollback can delete it if anything later fails.
		this.idLinea = linea.getID();

		//creo l'elenco delle localita che esistono gia e di quelle da creare
		Set<String> localitaDaCreare = new HashSet<>();
		Map<String, Integer> mapLocalitaNomiID = new HashMap<>();
		for(DatiLocalita localitaEsistente : interfacciaOrario.getLinee().getMappaLocalita().values()) {
			mapLocalitaNomiID.put(localitaEsistente.getDescrizione(tipoCodice), localitaEsistente.idLocalita);
		}

		for(RigaIVT r : righeIVTFinali) {
			if(r.descrLocalita != null)
				if(!mapLocalitaNomiID.containsKey(r.descrLocalita))
					localitaDaCreare.add(r.descrLocalita);
		}

		//creo le localita
		Map<Integer, DatiLocalita> mapNuoveLocalitaIDLocalita = new HashMap<>();
		// New locations get a random UUID, the chosen location type, the first station load factor
		// and the chosen manager; adding one that does not return OK stops the import.
		for(String nomeLocalita : localitaDaCreare) {
			DatiLocalita localita = new DatiLocalita(true);
			localita.uuid = UUID.randomUUID().toString();
			localita.setDescrizione(tipoCodice, nomeLocalita);
			localita.setTipo(tipoLocalita);
			localita.setStationLoadFactor(interfacciaOrario.getDati().getStationLoadFactors().getElenco().get(0));
			localita.idGestore = gestore.getID();
			// Adding the location to the network gives it its id.
			if(interfacciaOrario.getLinee().aggiungiLocalita(localita) != ValidationResult.OK)
				throw new IllegalStateException("Location " + nomeLocalita + " not added");
			mapNuoveLocalitaIDLocalita.put(localita.idLocalita, localita);
		}

		//aggiungo le nuove localita al mapLocalitaNomiID
		for(DatiLocalita localita : mapNuoveLocalitaIDLocalita.values()) {
			mapLocalitaNomiID.put(localita.getDescrizione(tipoCodice), localita.idLocalita);
		}

		// The first row must carry a location; importa always adds a start row with one.
		Iterator<RigaIVT> it = righeIVTFinali.iterator();
		RigaIVT rigaAttuale = it.next();
		int distanza = 0;
		int idLocalita = mapLocalitaNomiID.get(rigaAttuale.descrLocalita);
		String nomeLocalita = rigaAttuale.descrLocalita;

		LinkedList<DatiArco> archiLinea_DN = new LinkedList<>();
		LinkedList<DatiArco> archiLinea_IN = new LinkedList<>();

		while(it.hasNext()) {
			RigaIVT rigaProssima = it.next();
			// Section length adds the chainage distance from each row's new chainage to the next
			// row's chainage, so a jump does not count: new 1000 to 1800, then new 5000 to 5600,
			// gives 800 + 600 = 1400.
			distanza += Math.abs(rigaProssima.progressiva - rigaAttuale.nuovaProgressiva);
			//se ho una localita creo l'arco
			if(rigaProssima.descrLocalita != null) {				
				int idLocalitaProssima = mapLocalitaNomiID.get(rigaProssima.descrLocalita);

				DatiArco arco_DN = new DatiArco(true);
				DatiArco arco_IN = new DatiArco(true);

				//setto i nuovi archi
				arco_DN.idLinea = linea.getID();
				arco_IN.idLinea = linea.getID();

				arco_DN.idLocalitaProvenienza = idLocalita;
				arco_DN.idLocalitaDestinazione = idLocalitaProssima;

				arco_IN.idLocalitaProvenienza = idLocalitaProssima;
				arco_IN.idLocalitaDestinazione = idLocalita;

				arco_DN.setTipo(tipoArco);
				arco_IN.setTipo(tipoArco);

				arco_DN.idGestore = gestore.getID();
				arco_IN.idGestore = gestore.getID();

				// Sections are numbered from 1 in the direct order, and the DN and IN arcs of a
				// section get the same number.
				arco_DN.progressivo = archiLinea_DN.size() + 1;
				arco_IN.progressivo = archiLinea_IN.size() + 1;

				arco_DN.lunghezza = distanza;
				arco_IN.lunghezza = distanza;

				arco_DN.usoArco = IDatiArco.UsoArco.DN;
				arco_IN.usoArco = IDatiArco.UsoArco.IN;

				// Arcs are named by their ends, as names in the code type must be unique.
				arco_DN.setDescrizione(tipoCodice, nomeLocalita + " - " + rigaProssima.descrLocalita);
				arco_IN.setDescrizione(tipoCodice, rigaProssima.descrLocalita + " - " + nomeLocalita);

				archiLinea_DN.addLast(arco_DN);
				archiLinea_IN.addLast(arco_IN);

				//setto i dati per il prossimo arco
				idLocalita = idLocalitaProssima;
				nomeLocalita = rigaProssima.descrLocalita;
				distanza = 0;
			}
			rigaAttuale = rigaProssima;
		}



		//memorizzo i nuovi archi e scrivo le progressive
		setNuoviArchi = new HashSet<>();
		setNuoviArchi.addAll(archiLinea_DN);
		setNuoviArchi.addAll(archiLinea_IN);

		// setNuoviArchi is filled before the arcs are added and the chainages set, so a failure
		// here still lets rollback delete the arcs. The chainages are the line's, saved with it.
		for(DatiArco arco : setNuoviArchi)
			if(interfacciaOrario.getLinee().aggiungiArco(arco) != ValidationResult.OK)
				throw new IllegalStateException("Arc " + arco.getDescrizione(tipoCodice) + " not added");
		interfacciaOrario.getLinee().setProgressiveLinea(linea.getID(), new LinkedList<>(getCambiProgressiva(righeIVTFinali)));
	}

	/**
	 * Builds the chainage changes of the line: the first entry sits at arc 1, point 0, with the
	 * first row's new chainage and direction, and each later entry marks a jump or a change of
	 * direction.
	 */
	private Collection<DatiLineaProgressive> getCambiProgressiva(LinkedList<RigaIVT> righeIVTFinali) {
		//senso della progressiva alla prima riga
		boolean progressivaCresce1 = isProgressivaCrescente(righeIVTFinali, 0);
		DatiLineaProgressive progressive1 = new DatiLineaProgressive();
		progressive1.kmCrescente = progressivaCresce1;
		progressive1.nuovaProgressiva = righeIVTFinali.getFirst().nuovaProgressiva;
		progressive1.progressivaArco = 1;
		progressive1.puntoCambioProgressiva = 0;
		LinkedList<DatiLineaProgressive> listaCambi = new LinkedList<>();
		listaCambi.add(progressive1);




		//devo vedere quando un km cambia direzione oppure cambia valore in quella posizione
		Iterator<RigaIVT> it = righeIVTFinali.iterator();
		int posizioneRispettoArco = 0;//distanza dall'inizio dell'arco
		int arco = 1;
		RigaIVT ultimaRiga = it.next();
		int indice = 1;
		while(it.hasNext()) {
			RigaIVT rigaProssima = it.next();
			boolean progressivaCrescenteProssima = isProgressivaCrescente(righeIVTFinali, indice);
			// Distance from the start of the current arc, summed as in importaLineaIVT and reset
			// to 0 when a row with a location opens the next arc.
			posizioneRispettoArco += Math.abs(rigaProssima.progressiva - ultimaRiga.nuovaProgressiva);

			//una nuova localita inizia un nuovo arco
			if(rigaProssima.descrLocalita != null) {
				posizioneRispettoArco = 0;//torno a 0 come partenza
				arco++;
			}

			//due casi: la progressiva futura cambia valore oppure cambia direzione
			if(!rigaProssima.progressiva.equals(rigaProssima.nuovaProgressiva) 
					|| progressivaCresce1 != progressivaCrescenteProssima) {
				//creo il nuovo cambio punto progressiva
				DatiLineaProgressive progressive = new DatiLineaProgressive();
				progressive.kmCrescente = progressivaCrescenteProssima;
				progressive.nuovaProgressiva = rigaProssima.nuovaProgressiva;
				progressive.progressivaArco = arco;
				progressive.puntoCambioProgressiva = posizioneRispettoArco;
				listaCambi.add(progressive);
			}
			indice++;
			progressivaCresce1 = progressivaCrescenteProssima;
			ultimaRiga = rigaProssima;
		}
		return listaCambi;
	}

	/**
	 * Collects the non-empty DIR and INV signal names of all data rows, then sorts each name into
	 * not insertable, or insertable but missing from the timetable; on a read error the sets are
	 * left as they were.
	 */
	private void controllaSegnali(String percorsoFile, Set<String> segnaliNonInseribili, Set<String> segnaliNonTrovati) {
		BufferedReader reader = getReader(percorsoFile);
		Set<String> segnaliTotali = new HashSet<>();
		try {
			String linea = null;
			while((linea = reader.readLine()) != null) {
				if(linea.trim().isEmpty()
						|| linea.startsWith("//")) continue;

				String[] campi = linea.split("\t", -1);
				if(campi.length <= colonnaSegnaleInv) continue;

				String nomeSegnaleDir = campi[colonnaSegnaleDir].trim();
				if(!nomeSegnaleDir.isEmpty())
					segnaliTotali.add(nomeSegnaleDir);

				String nomeSegnaleInv = campi[colonnaSegnaleInv].trim();
				if(!nomeSegnaleInv.isEmpty())
					segnaliTotali.add(nomeSegnaleInv);
			}
		}catch(Exception ex) {
			ex.printStackTrace();
			return;
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
			}
		}

		//controllo se so inserirli, poi se esistono
		for(String nomeSegnale : segnaliTotali) {
			if(nomeSegnale == null) continue;
			if(!setSegnaliInseribili.contains(nomeSegnale)) {
				segnaliNonInseribili.add(nomeSegnale);
				continue;
			}
			if(!segnalePresenteInTreno(nomeSegnale)) {
				segnaliNonTrovati.add(nomeSegnale);
			}
		}
	}

	/**
	 * Lists up to ten names sorted ignoring case, one per line, then a localized line with the
	 * rest: thirteen names give ten lines plus a line for 3 others.
	 */
	private String daSetAListaMessaggio(Set<String> setSegnali) {
		TreeSet<String> elencoOrdinato = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
		elencoOrdinato.addAll(setSegnali);
		int counter = 0;
		int maxSize = 10;
		Iterator<String> it = elencoOrdinato.iterator();
		StringBuilder sb = new StringBuilder();
		while(it.hasNext() && counter < maxSize) {
			counter++;
			sb.append(it.next());
			sb.append("\n");
		}

		//messaggio se ancora contiene segnali
		if(elencoOrdinato.size() > maxSize) {
			sb.append(MessageFormat.format(testi.getString("ImportazioneIVT.eAltriN"), elencoOrdinato.size() - maxSize));
			sb.append("\n");
		}

		return sb.toString();
	}

	/**
	 * A row without a chainage, which means both chainage fields of the file were empty, gets the
	 * previous chainage plus or minus the position distance: previous 5000, positions 200 and 450,
	 * increasing, gives 5250.
	 */
	private void controllaProgressive(LinkedList<RigaIVT> righeIVTFinali) {
		if(righeIVTFinali.isEmpty()) return;
		
		Iterator<RigaIVT> it = righeIVTFinali.iterator();
		RigaIVT r1 = it.next();
		RigaIVT r2;
		int indiceRiga = 1;
		while(it.hasNext()) {
			r2 = it.next();
			if(r2.progressiva == null) {
				boolean cresce = isProgressivaCrescente(righeIVTFinali, indiceRiga);
				r2.progressiva = r1.progressiva + Math.abs(r2.posizione - r1.posizione) * (cresce ? 1 : -1); 
				
				// Equal chainages mark no jump, so getCambiProgressiva records no change at this
				// row unless its direction differs from the previous row's.
				r2.nuovaProgressiva = r2.progressiva;
			}
			indiceRiga++;
			r1 = r2;
		}
	}
	
	/**
	 * Tells whether the chainage increases at the row of the given index, counting equal as
	 * increasing; an index past the end gives true.
	 */
	private boolean isProgressivaCrescente(LinkedList<RigaIVT> righeIVTFinali, int indice) {
		if(indice >= righeIVTFinali.size()) return true;
		RigaIVT ultimaRiga = righeIVTFinali.get(indice);
		RigaIVT rigaPrecedente = null;
		RigaIVT rigaSuccessiva = null;
		
		// Looks back for the nearest earlier row with a new chainage, stopping at the first row.
		int indicePrecedente = indice - 1;
		if(indicePrecedente >= 0) rigaPrecedente = righeIVTFinali.get(indicePrecedente);
		//torno indietro fino a una riga con la nuova progressiva
		while(indicePrecedente > 0 && rigaPrecedente.nuovaProgressiva == null) {
			indicePrecedente--;
			rigaPrecedente = righeIVTFinali.get(indicePrecedente);
		}
		
		//calcolo la prossima riga SOLO se esiste
		int indiceSuccessivo = indice + 1;
		if(indiceSuccessivo < righeIVTFinali.size())
			rigaSuccessiva = righeIVTFinali.get(indiceSuccessivo);

		//altri salti successivi per arrivare alla prossima riga con la progressiva
		if(indiceSuccessivo < righeIVTFinali.size()) {
			while(indiceSuccessivo < righeIVTFinali.size() - 1 && rigaSuccessiva.progressiva == null) {
				rigaSuccessiva = righeIVTFinali.get(indiceSuccessivo);
				indiceSuccessivo++;
			}
			//arrivato all'ultima riga non uso la successiva
			if(indiceSuccessivo == righeIVTFinali.size() - 1)
				rigaSuccessiva = null;
		}

		// Checks in order: the row's new chainage against the next chainage, then the row's
		// chainage against the previous new chainage, then the next chainage against the previous
		// new chainage; with none available the answer is true.
		if(ultimaRiga.nuovaProgressiva != null && rigaSuccessiva != null)
			return rigaSuccessiva.progressiva >= ultimaRiga.nuovaProgressiva;
		else if(ultimaRiga.progressiva != null && rigaPrecedente != null)
			return ultimaRiga.progressiva >= rigaPrecedente.nuovaProgressiva;
		else if (rigaPrecedente != null && rigaSuccessiva != null)
			return rigaSuccessiva.progressiva >= rigaPrecedente.nuovaProgressiva;
		return true;
	}
	
	/**
	 * Gives the first row 0 for a missing gradient, radius or tunnel, then copies each missing
	 * value and rank from the row before, so a value holds until the next row that states one.
	 */
	private void eliminaBuchi(LinkedList<RigaIVT> righeIVTFinali) {
		if(righeIVTFinali.isEmpty()) return;
		
		Iterator<RigaIVT> it = righeIVTFinali.iterator();
		RigaIVT riga1 = it.next();
		RigaIVT riga2;
		
		if(riga1.pendenza == null) riga1.pendenza = 0;
		if(riga1.raggioCurva == null) riga1.raggioCurva = 0;
		if(Objects.isNull(riga1.tunnel)) riga1.tunnel = 0.0;
		
		//riempio i valori mancanti con quelli della riga precedente
		while(it.hasNext()) {
			riga2 = it.next();
			
			if(riga2.pendenza == null)
				riga2.pendenza = riga1.pendenza;
			if(riga2.raggioCurva == null)
				riga2.raggioCurva = riga1.raggioCurva;
			if(Objects.isNull(riga2.tunnel))
				riga2.tunnel = riga1.tunnel;
			
			
			// Ranks are filled slot by slot only up to the shorter of the two lists.
			int minimo = Math.min(riga2.ranghiDir.size(), riga1.ranghiDir.size());
			for(int i = 0; i < minimo; i++) {
				if(riga2.ranghiDir.get(i) == null)
					riga2.ranghiDir.set(i, riga1.ranghiDir.get(i));
			}
			int minimo1 = Math.min(riga2.ranghiInv.size(), riga1.ranghiInv.size());
			for(int i = 0; i < minimo1; i++) {
				if(riga2.ranghiInv.get(i) == null)
					riga2.ranghiInv.set(i, riga1.ranghiInv.get(i));
			}
			riga1 = riga2;
		}
	}
	
	/**
	 * Nothing happens before a line was created; otherwise the recorded arcs are deleted first,
	 * then the line.
	 */
	private void rollback() {
		if(idLinea == null) return;
		if(setNuoviArchi != null && !setNuoviArchi.isEmpty()) {
			for(DatiArco arco : setNuoviArchi)
				interfacciaOrario.getLinee().eliminaArco(arco.idArco);
		}
		interfacciaOrario.getLinee().eliminaLinea(idLinea);
	}
	
	/**
	 * Distance from the first row to the first row with a location, which is 0 when the first row
	 * has one; with no location it is the distance from the first row to the last, and with at
	 * most one row it is 1.
	 */
	private int getDistanzaMinima(LinkedList<RigaIVT> righeIVTFinali) {
		if(righeIVTFinali.size() <= 1) return 1;
		//calcolo la distanza tra riga con localita piu vicina e prima riga
		for(RigaIVT r : righeIVTFinali)
			if(r.descrLocalita != null)
				return Math.abs(righeIVTFinali.getFirst().posizione - r.posizione);
		return Math.abs(righeIVTFinali.getFirst().posizione - righeIVTFinali.getLast().posizione);
	}

	/**
	 * Any insert, removal or attribute change in a path field recounts the speed columns.
	 */
	private final class DL implements DocumentListener {
		DL() {

		}
		
		@Override
		public void insertUpdate(DocumentEvent e) {
			aggiornaNumeroVelocita();			
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			aggiornaNumeroVelocita();			
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			aggiornaNumeroVelocita();			
		}
		
	}
	
	// Variables declaration - do not modify
	private JButton jButtonAnnulla;
	private JButton jButtonDESC;
	private JButton jButtonIVTDir;
	private JButton jButtonIVTInv;
	private JButton jButtonImporta;
	private JComboBox<String> jComboBoxGestore;
	private JComboBox<String> jComboBoxTipoArco;
	private JComboBox<String> jComboBoxTipoCodice;
	private JComboBox<String> jComboBoxTipoLocalita;
	private JLabel jLabelManager;
	private JLabel jLabelTipoArco;
	private JLabel jLabelTipoCodice;
	private JLabel jLabelTipoLocalita;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JPanel jPanel3;
	private JPanel jPanel4;
	private JScrollPane jScrollPane1;
	private JScrollPane jScrollPane2;
	private JTable jTable1;
	private JTable jTable2;
	private PlaceholderTextField placeHolderDESC;
	private PlaceholderTextField placeHolderIVTDir;
	private PlaceholderTextField placeHolderIVTInv;
	// End of variables declaration
}
