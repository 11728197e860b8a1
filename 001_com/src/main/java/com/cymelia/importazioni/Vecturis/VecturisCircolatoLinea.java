/*
 * Imports train passage records from comma-separated files into the open scenario's
 * line-circulation data, and starts or stops a directory watcher that does the same for files
 * arriving in a folder. The single-file tab sends each row to processaRiga. processaRiga turns the
 * row into a day offset, a second of day, a timetable train and a line. It then places the row's
 * progressive on an arc of that line or, failing that, its locality on the train's route, and
 * writes one DatiCircolatoLinea2 per match through DBConnector. Per-line km ranges and per-train
 * routes are cached for one import only. Closing the window saves the code types and placement
 * into scenario data.
 */
package com.cymelia.importazioni.Vecturis;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.DateUtils2;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.format.TimeFormatter;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiCircolatoLinea2;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiLineaProgressive;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiArco;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

public class VecturisCircolatoLinea extends BaseFrame implements AscoltatoreDati {

	private TrenoBase trenoBase;
	private ResourceBundle testi;
	/**
	 * Writes each imported DatiCircolatoLinea2 as soon as a row matches; bound to the scenario id.
	 */
	private DBConnector con;
	/**
	 * Timetable access obtained from TimetableFactory for this window and released again when the
	 * window closes.
	 */
	private InterfacciaOrario interfacciaOrario;
	/**
	 * Parses column 3 of a row, as dd/MM/yyyy.
	 */
	private SimpleDateFormat sdf;
	/**
	 * Parses column 4 of a row, as HH:mm:ss, into a second of day.
	 */
	private TimeFormatter timeParser;
	/**
	 * Code type used to match the line code and the locality code of single-file imports.
	 */
	private TipoCodiceComboBox tipoCodiceModel1;
	/**
	 * Code type handed to the directory watcher when it is started.
	 */
	private TipoCodiceComboBox tipoCodiceModel2;
	/**
	 * Network lines and arcs by id, fetched again from the network at the start of each import.
	 */
	private Map<Integer, DatiLinea> mapLinee;
	/**
	 * Per line id, the progressive ranges of that line's direct arcs, built the first time the
	 * line appears during an import.
	 */
	private Map<Integer, LinkedList<LimitiProgressive>> mapLimitiProgressive;
	private Map<Integer, DatiArco> mapArchi;
	/**
	 * Per train model id, the train's route, fetched at most once per import.
	 */
	private Map<Integer, LinkedList<DatiPercorsoLocalita>> cachePercorsi;
	private JButton jButtonAnnulla;
	private JButton jButtonDirectory;
	private JButton jButtonFile;
	private JButton jButtonImporta;
	private JButton jButtonStartStop;
	private JComboBox jComboBoxTipiCodice1;
	private JComboBox jComboBoxTipiCodice2;
	private JLabel jLabelDirectory;
	private JLabel jLabelFile;
	private JLabel jLabelStatoServizio;
	private JLabel jLabelTipiCodice1;
	private JLabel jLabelTipiCodice2;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JTabbedPane jTabbedPane;
	private JTextField jTextDirectory;
	private JTextField jTextFile;

	/**
	 * Builds the widgets only, without the texts, settings, timetable access or connector that the
	 * other constructor sets up.
	 */
	public VecturisCircolatoLinea() {
		initComponents();
	}

	/**
	 * Loads the localized texts and ends the whole process if the bundle is missing or its
	 * VersioneProgramma differs from the running program's version. Then it gets the timetable
	 * interface, restores saved settings and window placement, labels the widgets and opens the
	 * database connector for the scenario.
	 */
	public VecturisCircolatoLinea(TrenoBase trenoBase) {
		super();

		this.trenoBase = trenoBase;

		try {
			this.testi = ResourceBundle.getBundle("com.cymelia.importazioni.Vecturis.testi", TrenoMain.lingua);
			if (!this.testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma))
				System.exit(0);
		} catch (MissingResourceException e) {
			System.exit(0);
		}

		// The same window is later passed to TimetableFactory.release when it closes.
		this.interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);

		// Both models must exist before initComponents, which installs them in the two combo
		// boxes.
		this.tipoCodiceModel1 = new TipoCodiceComboBox(this.interfacciaOrario.getCodifiche().getTipiCodice());
		this.tipoCodiceModel2 = new TipoCodiceComboBox(this.interfacciaOrario.getCodifiche().getTipiCodice());
		initComponents();

		this.jButtonImporta.setText(this.testi.getString("Generic.OK"));
		this.jButtonAnnulla.setText(this.testi.getString("Generic.Annulla"));

		// Makes sure the shared window-settings map has this window's entry, since both chooser
		// handlers cast it and read from it without a null check.
		if (TrenoMain.defaultData.datiFinestre.get("ImportaCircolatoVecturis") == null)
			TrenoMain.defaultData.datiFinestre.put("ImportaCircolatoVecturis", new HashMap<String, Object>());

		// A saved code type that is absent unboxes null and throws; the empty catch then keeps the
		// combo's default selection.
		Map<String, Object> data = this.trenoBase.getScenarioData("ImportaCircolatoVecturis");
		WindowPlacement.restoreWindow(this, data);

		try {
			int i = (Integer) data.get("TipoCodice1");
			this.tipoCodiceModel1.selectById(i);
		} catch (Exception e) {}
		try {
			int i = (Integer) data.get("TipoCodice2");
			this.tipoCodiceModel2.selectById(i);
		} catch (Exception e) {}

		this.setTitle(this.testi.getString("VecturisCircolatoLinea.titolo"));
		this.jLabelFile.setText(this.testi.getString("VecturisCircolatoLinea.file"));
		this.jLabelDirectory.setText(this.testi.getString("VecturisCircolatoLinea.directory"));
		this.jLabelTipiCodice1.setText(this.testi.getString("Generic.tipoCodice"));
		this.jLabelTipiCodice2.setText(this.testi.getString("Generic.tipoCodice"));
		this.jButtonImporta.setText(this.testi.getString("Generic.OK"));
		this.jButtonAnnulla.setText(this.testi.getString("VecturisCircolatoLinea.chiudi"));
		this.jTabbedPane.setTitleAt(0, this.testi.getString("VecturisCircolatoLinea.fileSingolo"));
		this.jTabbedPane.setTitleAt(1, this.testi.getString("VecturisCircolatoLinea.monitorDirectory"));
		this.jButtonFile.setText(this.testi.getString("VecturisCircolatoLinea.scegli"));
		this.jButtonDirectory.setText(this.testi.getString("VecturisCircolatoLinea.scegli"));

		// The watcher state lives in VecturisWatchDir, and closing this window does not stop the
		// watcher, so a reopened window shows whatever state is current.
		if (VecturisWatchDir.inizializzato()) {
			this.jButtonStartStop.setText(this.testi.getString("VecturisCircolatoLinea.stop"));
			this.jLabelStatoServizio.setText(this.testi.getString("VecturisCircolatoLinea.running"));
		} else {
			this.jButtonStartStop.setText(this.testi.getString("VecturisCircolatoLinea.start"));
			this.jLabelStatoServizio.setText(this.testi.getString("VecturisCircolatoLinea.fermo"));
		}

		this.con = new DBConnector(trenoBase.trenoMain.connection, trenoBase.scenario.idScenario);

		this.sdf = new SimpleDateFormat("dd/MM/yyyy");
		this.timeParser = new TimeFormatter("HH:mm:ss");
	}

	/**
	 * Creates the single-file tab, the directory-monitor tab and the close button. The placeholder
	 * texts are replaced by the constructor. Each listener is a small separate class that calls
	 * back into one of this window's handler methods.
	 */
	private void initComponents() {
		this.jButtonAnnulla = new JButton();
		this.jTabbedPane = new JTabbedPane();
		this.jPanel1 = new JPanel();
		this.jLabelFile = new JLabel();
		this.jButtonImporta = new JButton();
		this.jComboBoxTipiCodice1 = new JComboBox();
		this.jLabelTipiCodice1 = new JLabel();
		this.jTextFile = new JTextField();
		this.jButtonFile = new JButton();
		this.jPanel2 = new JPanel();
		this.jLabelDirectory = new JLabel();
		this.jTextDirectory = new JTextField();
		this.jButtonDirectory = new JButton();
		this.jButtonStartStop = new JButton();
		this.jLabelTipiCodice2 = new JLabel();
		this.jComboBoxTipiCodice2 = new JComboBox();
		this.jLabelStatoServizio = new JLabel();

		// Closing through the title bar is routed to formWindowClosing, so settings are saved and
		// the timetable is released just as with the close button.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new VecturisCircolatoLineaClosure1(this));

		this.jButtonAnnulla.setText("jButton1");
		this.jButtonAnnulla.addActionListener(new VecturisCircolatoLineaClosure2(this));

		this.jLabelFile.setText("jLabel1");

		this.jButtonImporta.setText("jButton2");
		this.jButtonImporta.addActionListener(new VecturisCircolatoLineaClosure3(this));

		this.jComboBoxTipiCodice1.setModel(this.tipoCodiceModel1);

		this.jLabelTipiCodice1.setText("jLabel1");

		this.jButtonFile.setText("jButton1");
		this.jButtonFile.addActionListener(new VecturisCircolatoLineaClosure4(this));

		GroupLayout jPanel1Layout = new GroupLayout(this.jPanel1);
		this.jPanel1.setLayout(jPanel1Layout);
		// In GroupLayout sizes, -1 is DEFAULT_SIZE, -2 is PREFERRED_SIZE and 32767 is
		// Short.MAX_VALUE, so the text field stretches with the window while the combo keeps its
		// preferred width.
		jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel1Layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel1Layout.createSequentialGroup()
				.addComponent(this.jLabelFile)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(this.jTextFile, -1, 154, 32767)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(this.jButtonFile))
				.addGroup(jPanel1Layout.createSequentialGroup()
				.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel1Layout.createSequentialGroup()
				.addComponent(this.jLabelTipiCodice1)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(this.jComboBoxTipiCodice1, -2, -1, -2))
				.addComponent(this.jButtonImporta))
				.addGap(0, 0, 32767)))
				.addContainerGap()));

		jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel1Layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
				.addComponent(this.jLabelFile)
				.addComponent(this.jTextFile, -2, -1, -2)
				.addComponent(this.jButtonFile))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
				.addComponent(this.jLabelTipiCodice1)
				.addComponent(this.jComboBoxTipiCodice1, -2, -1, -2))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(this.jButtonImporta)
				.addContainerGap()));

		this.jTabbedPane.addTab("tab1", this.jPanel1);

		this.jLabelDirectory.setText("jLabel2");

		this.jButtonDirectory.setText("jButton1");
		this.jButtonDirectory.addActionListener(new VecturisCircolatoLineaClosure5(this));

		this.jButtonStartStop.setText("jButton2");
		this.jButtonStartStop.addActionListener(new VecturisCircolatoLineaClosure6(this));

		this.jLabelTipiCodice2.setText("jLabel1");

		this.jComboBoxTipiCodice2.setModel(this.tipoCodiceModel2);

		this.jLabelStatoServizio.setText("jLabel1");

		GroupLayout jPanel2Layout = new GroupLayout(this.jPanel2);
		this.jPanel2.setLayout(jPanel2Layout);
		jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel2Layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel2Layout.createSequentialGroup()
				.addComponent(this.jLabelDirectory)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(this.jTextDirectory, -1, 160, 32767)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(this.jButtonDirectory))
				.addGroup(jPanel2Layout.createSequentialGroup()
				.addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel2Layout.createSequentialGroup()
				.addComponent(this.jLabelTipiCodice2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(this.jComboBoxTipiCodice2, -2, -1, -2))
				.addComponent(this.jLabelStatoServizio)
				.addComponent(this.jButtonStartStop))
				.addGap(0, 0, 32767)))));

		jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel2Layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
				.addComponent(this.jTextDirectory, -2, -1, -2)
				.addComponent(this.jLabelDirectory)
				.addComponent(this.jButtonDirectory))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
				.addComponent(this.jLabelTipiCodice2)
				.addComponent(this.jComboBoxTipiCodice2, -2, -1, -2))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(this.jLabelStatoServizio)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(this.jButtonStartStop)
				.addContainerGap(75, 32767)));

		this.jTabbedPane.addTab("tab2", this.jPanel2);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
				.addContainerGap(-1, 32767)
				.addComponent(this.jButtonAnnulla))
				.addComponent(this.jTabbedPane))
				.addContainerGap()));

		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
				.addComponent(this.jTabbedPane)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(this.jButtonAnnulla)
				.addContainerGap()));

		pack();
	}

	/**
	 * Takes the close button's path, so closing the window also saves settings and releases the
	 * timetable.
	 */
	final void formWindowClosing(WindowEvent evt) {
		jButtonAnnullaActionPerformed(null);
	}

	/**
	 * Saves before releasing and disposing, because the selections and placement are read from the
	 * live widgets. Settings go into the scenario data under ImportaCircolatoVecturis, where the
	 * constructor finds them next time.
	 */
	final void jButtonAnnullaActionPerformed(ActionEvent evt) {
		Map<String, Object> data = this.trenoBase.getScenarioData("ImportaCircolatoVecturis");
		data.put("TipoCodice1", this.tipoCodiceModel1.getSelectedId());
		data.put("TipoCodice2", this.tipoCodiceModel2.getSelectedId());
		WindowPlacement.saveWindowState(this, data);

		TimetableFactory.release(this);
		dispose();
	}

	/**
	 * Fetches the network's lines and arcs and empties both caches on every run, so a second
	 * import uses current network data and no stale ranges or routes. The finished message appears
	 * only when the whole file was read.
	 */
	final void jButtonImportaActionPerformed(ActionEvent evt) {
		this.mapLinee = this.interfacciaOrario.getRete().getMappaLinee();
		this.mapArchi = this.interfacciaOrario.getRete().getArchi();
		this.mapLimitiProgressive = new HashMap();
		this.cachePercorsi = new HashMap();
		try {
			// The file is read as ISO-8859-1. An IOException ends the import with an error message,
			// and rows already processed stay written.
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(this.jTextFile.getText()), "ISO8859-1"));
			for (String line = br.readLine(); line != null; line = br.readLine()) {
				processaRiga(line);
			}
			br.close();

			Dialogs.showMessage(this, "Finished!", Dialogs.INFORMATION_MESSAGE_TYPE);
		} catch (IOException ex) {
			Dialogs.showMessage(this, ex.toString(), Dialogs.ERROR_MESSAGE_TYPE);
		}
	}

	/**
	 * Mode 0 selects files only, and result 0 means the user approved. The chosen file's folder is
	 * remembered under Directory in the application-wide window settings, not the scenario data,
	 * and is where the next chooser opens.
	 */
	final void jButtonFileActionPerformed(ActionEvent evt) {
		JFileChooser jfc = new JFileChooser();
		jfc.setAcceptAllFileFilterUsed(true);
		jfc.setDialogTitle("Select Vecturis file");
		jfc.setFileSelectionMode(0);
		jfc.setFileFilter(new SimpleFileFilter("csv"));
		Map data = (Map) TrenoMain.defaultData.datiFinestre.get("ImportaCircolatoVecturis");
		if (data.get("Directory") != null) {
			jfc.setCurrentDirectory((File) data.get("Directory"));
		}

		int res = jfc.showOpenDialog(this);
		if (res == 0) {
			this.jTextFile.setText(jfc.getSelectedFile().getPath());
			data.put("Directory", jfc.getSelectedFile().getParentFile());
		}
	}

	/**
	 * Stops a running watcher, or starts one on the typed folder with the second code type. The
	 * button and label are then set from the watcher state read again, so a start that leaves it
	 * uninitialized still shows the start button.
	 */
	final void jButtonStartStopActionPerformed(ActionEvent evt) {
		if (VecturisWatchDir.inizializzato())
			VecturisWatchDir.endWatcher();
		else {
			Path p = FileSystems.getDefault().getPath(this.jTextDirectory.getText());
			VecturisWatchDir.startWatcher(this.trenoBase, this.tipoCodiceModel2.getSelectedId(), p);
		}

		if (VecturisWatchDir.inizializzato()) {
			this.jButtonStartStop.setText(this.testi.getString("VecturisCircolatoLinea.stop"));
			this.jLabelStatoServizio.setText(this.testi.getString("VecturisCircolatoLinea.running"));
		} else {
			this.jButtonStartStop.setText(this.testi.getString("VecturisCircolatoLinea.start"));
			this.jLabelStatoServizio.setText(this.testi.getString("VecturisCircolatoLinea.fermo"));
		}
	}

	/**
	 * Mode 1 selects directories only. Directory2 keeps the parent of the chosen folder, so the
	 * next chooser opens one level above it.
	 */
	final void jButtonDirectoryActionPerformed(ActionEvent evt) {
		JFileChooser jfc = new JFileChooser();
		jfc.setAcceptAllFileFilterUsed(true);
		jfc.setDialogTitle("Select Vecturis directory");
		jfc.setFileSelectionMode(1);
		Map data = (Map) TrenoMain.defaultData.datiFinestre.get("ImportaCircolatoVecturis");
		if (data.get("Directory2") != null) {
			jfc.setCurrentDirectory((File) data.get("Directory2"));
		}

		int res = jfc.showOpenDialog(this);
		if (res == 0) {
			this.jTextDirectory.setText(jfc.getSelectedFile().getPath());
			data.put("Directory2", jfc.getSelectedFile().getParentFile());
		}
	}

	/**
	 * Maps one row to circulation records. Columns used: 0 line code, 1 train number, 3 date, 4
	 * time, 5 locality code, 6 progressive; column 2 is ignored. Any parse failure or lookup miss
	 * returns without writing anything.
	 */
	private void processaRiga(String line) {
		// Plain split with no quoting. String.split drops trailing empty fields, so a row such as
		// a,b,c,d,e,f, yields six parts and is skipped.
		String[] parts = line.split(",");
		if (parts.length < 7)
			return;

		String traccia = parts[0];
		String numeroTreno = parts[1];
		String data = parts[3];
		String ora = parts[4];
		String localita = parts[5];
		String progressiva = parts[6];

		int giornata = -1;

		// Day offset from the scenario start date, as computed by DateUtils2.daysBetween; rows
		// dated before the start give a negative value and are skipped.
		try {
			Date d = this.sdf.parse(data);
			giornata = DateUtils2.daysBetween(this.trenoBase.scenario.dataInizio, d);
		} catch (ParseException ex) {
			return;
		}
		if (giornata < 0) {
			return;
		}

		long secondiDelGiorno = -1L;
		// For example, 08:30:15 becomes 30615 seconds after midnight.
		try {
			secondiDelGiorno = this.timeParser.parseSecondOfDay(ora);
		} catch (ParseException ex) {
			return;
		}

		// Example: "A12B34567" → "12" + "4567" = "124567". A number shorter than 5 characters is
		// skipped.
		if (numeroTreno.length() < 5) {
			return;
		}
		String numeroTavola = numeroTreno.substring(1, 3) + numeroTreno.substring(5);
		// The train model is the timetable train numbered numeroTavola; rows without one are
		// dropped.
		TrenoRiferimento modelloTreno = this.interfacciaOrario.getTreni().cercaTreno(numeroTavola);
		Integer idModelloTreno = modelloTreno == null ? null : modelloTreno.getIDTreno();
		if (idModelloTreno == null) {
			return;
		}

		// Picks the line whose description under the first code type equals the line code,
		// ignoring case. If several lines match, the last one in map order wins; with no match
		// idLinea stays 0 and the row is skipped.
		int idLinea = 0;
		for (DatiLinea lin : this.mapLinee.values()) {
			String descrizione = lin.mappaDescrizioni.get(Integer.valueOf(this.tipoCodiceModel1.getSelectedId()));
			if ((descrizione != null) && (descrizione.equalsIgnoreCase(traccia)))
				idLinea = lin.getID();
		}
		if (idLinea <= 0) {
			return;
		}

		// Column 6 must be an integer; a row with a non-numeric value is skipped.
		int progrkm;
		try {
			progrkm = Integer.parseInt(progressiva);
		} catch (NumberFormatException ex) {
			return;
		}

		// km limits of each direct arc of the line, computed once per line
		LinkedList<LimitiProgressive> limiti = (LinkedList) this.mapLimitiProgressive.get(Integer.valueOf(idLinea));
		if (limiti == null) {
			limiti = new LinkedList();
			// The arcs of the line, ordered by their progressivo along it.
			LinkedList<DatiArco> archiLinea = new LinkedList<>();
			for (DatiArco da : this.mapArchi.values()) {
				if (da.idLinea != null && da.idLinea == idLinea && da.progressivo != null)
					archiLinea.add(da);
			}
			archiLinea.sort(Comparator.comparing(da -> da.progressivo));
			// For each direct arc, the record that applies is the last one in this list whose
			// progressivaArco is not above the arc's progressivo.
			List pl = this.interfacciaOrario.getRete().getProgressiveLinea(idLinea);
			int kmCorrente = 0;
			int nuovaProgressiva = 0;
			for (DatiArco da : archiLinea) {
				// Only direct (DN) arcs get ranges, chained so that each starts where the previous
				// one ended.
				if (da.usoArco.equals(IDatiArco.UsoArco.DN)) {
					DatiLineaProgressive prg = null;
					for (DatiLineaProgressive dlp : (List<DatiLineaProgressive>)pl) {
						if (dlp.progressivaArco <= da.progressivo.intValue())
							prg = dlp;
					}
					// When the record that applies changes, counting restarts from its
					// nuovaProgressiva. Example: one increasing record at arc 1 with
					// nuovaProgressiva 1000, and arcs of length 300 and 200, give ranges 1000-1300
					// and 1300-1500; if the record is decreasing, they are 1000-700 and 700-500.
					if (nuovaProgressiva != prg.progressivaArco) {
						kmCorrente = prg.nuovaProgressiva;
					}
					LimitiProgressive lp = new LimitiProgressive();
					lp.kmInizio = kmCorrente;
					if (prg.kmCrescente)
						kmCorrente += this.mapArchi.get(Integer.valueOf(da.idArco)).lunghezza;
					else {
						kmCorrente -= this.mapArchi.get(Integer.valueOf(da.idArco)).lunghezza;
					}
					lp.kmFine = kmCorrente;
					lp.arcoDiretto = da.idArco;
					nuovaProgressiva = prg.progressivaArco;
					limiti.add(lp);
				}
			}
			// An inverse (IN) arc with progressivo n is paired with the n-th direct range, so IN
			// progressivo values must match the direct arcs' positions counted from 1.
			for (DatiArco da : archiLinea) {
				if (da.usoArco.equals(IDatiArco.UsoArco.IN)) {
					limiti.get(da.progressivo.intValue() - 1).arcoInverso = da.idArco;
				}
			}
			this.mapLimitiProgressive.put(Integer.valueOf(idLinea), limiti);
		}

		// Either way, a range includes kmInizio and excludes kmFine: 1000-1300 holds 1000 to 1299,
		// and 1300-1000 holds 1300 down to 1001. A zero-length range never matches, and if several
		// ranges match the last one wins.
		LimitiProgressive lp = null;
		for (LimitiProgressive limite : limiti) {
			if (limite.kmInizio < limite.kmFine) {
				if ((progrkm >= limite.kmInizio) && (progrkm < limite.kmFine))
					lp = limite;
			} else if ((progrkm <= limite.kmInizio) && (progrkm > limite.kmFine)) {
				lp = limite;
			}
		}

		// Writes a record for every route step on the range's direct or inverse arc, with the
		// offset measured from that arc's own start. For range 1000-1300 and progressive 1120, the
		// direct arc gets 120 and the inverse arc 180.
		if (lp != null) {
			LinkedList<DatiPercorsoLocalita> percorso = (LinkedList) this.cachePercorsi.get(idModelloTreno);
			if (percorso == null) {
				percorso = this.interfacciaOrario.getTreni().getPercorso(modelloTreno);
				this.cachePercorsi.put(idModelloTreno, percorso);
			}

			for (DatiPercorsoLocalita p : percorso) {
				if (p.datiPercorsoArco != null) {
					if (p.datiPercorsoArco.idArco == lp.arcoDiretto) {
						DatiCircolatoLinea2 cl = new DatiCircolatoLinea2();
						cl.idModelloTreno = idModelloTreno;
						cl.numeroTreno = numeroTreno;
						cl.giornata = giornata;
						cl.idArco = lp.arcoDiretto;
						cl.progressiva = Math.abs(progrkm - lp.kmInizio);
						cl.ora = ((int) secondiDelGiorno);
						this.con.aggiungiDatiCircolatoLinea2(cl);
					}
					if (p.datiPercorsoArco.idArco == lp.arcoInverso) {
						DatiCircolatoLinea2 cl = new DatiCircolatoLinea2();
						cl.idModelloTreno = idModelloTreno;
						cl.numeroTreno = numeroTreno;
						cl.giornata = giornata;
						cl.idArco = lp.arcoInverso;
						cl.progressiva = Math.abs(progrkm - lp.kmFine);
						cl.ora = ((int) secondiDelGiorno);
						this.con.aggiungiDatiCircolatoLinea2(cl);
					}
				}
			}
		} else if ((localita != null) && (!localita.isEmpty())) {
			Integer idLocalita = this.interfacciaOrario.getRete().getMappaLocalita(this.tipoCodiceModel1.getSelectedId()).get(localita);
			if (idLocalita == null) {
				return;
			}

			LinkedList<DatiPercorsoLocalita> percorso = (LinkedList) this.cachePercorsi.get(idModelloTreno);
			if (percorso == null) {
				percorso = this.interfacciaOrario.getTreni().getPercorso(modelloTreno);
				this.cachePercorsi.put(idModelloTreno, percorso);
			}

			// Arc of the latest route step that has one, used for steps at the locality that have
			// no arc of their own.
			int ultimoArco = -1;
			for (DatiPercorsoLocalita p : percorso) {
				if (p.datiPercorsoArco != null) {
					// A step that leaves the locality on an arc gets a record at the start of that
					// arc, progressiva 0.
					if (p.idLocalita == idLocalita.intValue()) {
						DatiCircolatoLinea2 cl = new DatiCircolatoLinea2();
						cl.idModelloTreno = idModelloTreno;
						cl.numeroTreno = numeroTreno;
						cl.giornata = giornata;
						cl.idArco = p.datiPercorsoArco.idArco;
						cl.progressiva = 0;
						cl.ora = ((int) secondiDelGiorno);
						this.con.aggiungiDatiCircolatoLinea2(cl);
					}
					ultimoArco = p.datiPercorsoArco.idArco;
				}
				// A step at the locality without an arc, after at least one arc, is recorded at
				// the end of the previous arc: with length 500 the progressiva is 499. Arc ids
				// must be positive for ultimoArco to count.
				if ((p.datiPercorsoArco == null) && (p.idLocalita == idLocalita.intValue()) && (ultimoArco > 0)) {
					DatiCircolatoLinea2 cl = new DatiCircolatoLinea2();
					cl.idModelloTreno = idModelloTreno;
					cl.numeroTreno = numeroTreno;
					cl.giornata = giornata;
					cl.idArco = ultimoArco;
					cl.progressiva = (this.mapArchi.get(Integer.valueOf(ultimoArco)).lunghezza - 1);
					cl.ora = ((int) secondiDelGiorno);
					this.con.aggiungiDatiCircolatoLinea2(cl);
				}
			}
		}
	}

	/**
	 * The data-listener callbacks do nothing, so this window ignores timetable refreshes and
	 * save-button updates.
	 */
	@Override
	public void dataRefreshed(FiltroTreni ft) {}

	@Override
	public void aggiornaBottoneSalva() {}
}
