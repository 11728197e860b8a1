/*
 * Builds the window where the user picks a day range, the weekdays, a code type, the data source
 * and the numeric thresholds and colours of the diagnostics. Pressing the compute button creates a
 * DiagnosticaReteForm and a DiagnosticaReteWorker fed with these choices and the network data,
 * then starts the worker. The choices are stored in the default data under the key
 * "DiagnosticaRete": the constructor restores them after initComponents has built the spinners,
 * and close writes the same keys back. The weekday boxes, the file choice and the parameter
 * spinners are all read only when the compute button is pressed.
 */
package com.cymelia.graforete;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.Pair;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFile;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.IDatiTipoCodice;
import com.michaelbaranov.microba.calendar.DatePicker;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.beans.PropertyVetoException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;

/**
 * Network diagnostics: compares the actual running of the trains over a range of days with the
 * timetable, arc by arc and station by station, and lists in a DiagnosticaReteForm the arcs and
 * stations whose delays exceed the thresholds chosen here. The actual running is read from the
 * database or from a circolato file.
 */
public class DiagnosticaRete extends BaseFrame implements AscoltatoreDati, DocumentHandle {

	final TrenoBase trenoBase;
	ResourceBundle testi;
	private final InterfacciaOrario interfacciaOrario;
	/**
	 * Bound to the main connection and scenario once, then handed to every worker that calcola
	 * creates.
	 */
	private final DBConnector con;
	private final TipoCodiceComboBox tipoCodiceModel;
	/**
	 * Set by the file button and reset to null when the file checkbox is cleared; null means no
	 * file has been chosen yet.
	 */
	private InterfacciaFile interfacciaFile = null;

	/**
	 * Parameters of the diagnostics with their default values, in the order the worker takes them.
	 */
	private static final String[] PARAMETRI = {"taglioCode", "percentualeTaglioCode", "taglioCodeSoste", "percentualeTaglioCodeSoste",
			"sogliaStazioniI", "sogliaPAI", "sogliaPercorrenzaI",
			"dMaxStazioni", "pStazioni", "dMaxPA", "pPA", "dMaxPercorrenza", "pPercorrenza",
			"coloreIRitardoMin", "coloreIRitardoMid", "coloreIRitardoMax", "coloreMRitardoMin", "coloreMRitardoMid", "coloreMRitardoMax",
			"coloreFRitardoMin", "coloreFRitardoMid", "coloreFRitardoMax", "coloreSumRitardoMin", "coloreSumRitardoMid", "coloreSumRitardoMax",
			"coloreIStazioneMin", "coloreIStazioneMid", "coloreIStazioneMax", "coloreMStazioneMin", "coloreMStazioneMid", "coloreMStazioneMax",
			"coloreFStazioneMin", "coloreFStazioneMid", "coloreFStazioneMax", "coloreSumStazioneMin", "coloreSumStazioneMid", "coloreSumStazioneMax"};
	/**
	 * Parallel to PARAMETRI by index, so both arrays must keep the same length (37) and order;
	 * each value lies in the spinner range of -1 to 100000.
	 */
	private static final int[] PREDEFINITI = {0, -1, 0, -1, 300, 300, 300, 300, 10, 300, 10, 300, 10,
			90, 75, 50, 10, 25, 50, 10, 25, 50, 10, 25, 50, 90, 75, 50, 10, 25, 50, 10, 25, 50, 10, 25, 50};
	/**
	 * Filled by initComponents in PARAMETRI order, so the labels, the restore loop and the save
	 * loop in close all follow that order.
	 */
	private final Map<String, JSpinner> mapParametri = new LinkedHashMap<>();

	public DiagnosticaRete(TrenoBase trenoBase) {
		this.trenoBase = trenoBase;
		try {
			testi = ResourceBundle.getBundle("com.cymelia.graforete.testi", TrenoMain.lingua);
			// The whole application exits when the text bundle is missing or its version string
			// differs from the program's.
			if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
				System.exit(0);
			}
		} catch (MissingResourceException e) {
			System.exit(0);
		}
		// Order matters: the timetable interface supplies the code types for tipoCodiceModel, and
		// initComponents needs that model to build the combo box.
		interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
		con = new DBConnector(trenoBase.trenoMain.connection, trenoBase.scenario);
		tipoCodiceModel = new TipoCodiceComboBox(interfacciaOrario.getAnagrafica().getTipiCodice());
		initComponents();
		setTitle(testi.getString("DiagnosticaRete.titolo"));
		Map<String, Object> dati = trenoBase.getDefaultData("DiagnosticaRete");
		WindowPlacement.restoreWindow(this, dati);
		// When no code type was stored, id 0 is selected.
		tipoCodiceModel.selectById(Integer.parseInt(dati.getOrDefault("IDTipoCodice", 0).toString()));
		for (Map.Entry<String, JSpinner> e : mapParametri.entrySet()) {
			// A key not yet stored keeps the spinner's predefined value, since the current value
			// serves as the default.
			e.getValue().setValue(dati.getOrDefault(e.getKey(), e.getValue().getValue()));
		}
		jCheckBoxTrenoPerTreno.setSelected((Boolean) dati.getOrDefault("TrenoPerTreno", false));
		try {
			// Both pickers start on the scenario's first day; a vetoed change is ignored and
			// leaves the picker unchanged.
			datePickerDa.setDate(trenoBase.scenario.dataInizio);
			datePickerA.setDate(trenoBase.scenario.dataInizio);
		} catch (PropertyVetoException e) {
		}
	}

	private String t(String chiave) {
		return testi.getString("DiagnosticaRete." + chiave);
	}

	private void initComponents() {
		jComboBoxTipoCodice = new JComboBox<>(tipoCodiceModel);
		datePickerDa = new DatePicker();
		datePickerA = new DatePicker();
		// Monday comes first, so the checkbox index matches the weekday index 0 (Monday) to 6
		// (Sunday) used by the weekday options of DBConnector.leggiCircolato.
		String[] giorni = {"lunedi", "martedi", "mercoledi", "giovedi", "venerdi", "sabato", "domenica"};
		jCheckBoxGiorni = new JCheckBox[7];
		JPanel pannelloGiorni = new JPanel(new GridLayout(1, 7));
		for (int i = 0; i < 7; i++) {
			jCheckBoxGiorni[i] = new JCheckBox(t(giorni[i]), true);
			pannelloGiorni.add(jCheckBoxGiorni[i]);
		}
		jCheckBoxTrenoPerTreno = new JCheckBox(t("trenoPerTreno"));
		jCheckBoxDaFile = new JCheckBox(t("circolatoDaFile"));
		jButtonFile = new JButton(t("sceltaFile"));
		jButtonFile.setEnabled(false);
		// Clearing the box discards the chosen file and restores the button label, so a new file
		// must be chosen before reading from a file again.
		jCheckBoxDaFile.addItemListener(e -> {
			jButtonFile.setEnabled(jCheckBoxDaFile.isSelected());
			if (!jCheckBoxDaFile.isSelected()) {
				interfacciaFile = null;
				jButtonFile.setText(t("sceltaFile"));
			}
		});
		jButtonFile.addActionListener(e -> {
			JFileChooser fc = new JFileChooser();
			if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				interfacciaFile = InterfacciaFile.createNew(fc.getSelectedFile(), interfacciaOrario, true);
				jButtonFile.setText(fc.getSelectedFile().getName());
			}
		});
		jButtonCalcola = new JButton(t("calcola"));
		jButtonCalcola.addActionListener(e -> calcola());

		JPanel parametri = new JPanel(new GridLayout(0, 2));
		for (int i = 0; i < PARAMETRI.length; i++) {
			// A SpinnerNumberModel built from ints yields Integer values, which valore relies on.
			JSpinner spinner = new JSpinner(new SpinnerNumberModel(PREDEFINITI[i], -1, 100000, 1));
			mapParametri.put(PARAMETRI[i], spinner);
			parametri.add(new JLabel(t(PARAMETRI[i])));
			parametri.add(spinner);
		}
		JPanel comandi = new JPanel();
		comandi.setLayout(new BoxLayout(comandi, BoxLayout.Y_AXIS));
		JPanel riga1 = new JPanel();
		riga1.add(new JLabel(t("tipoCodice")));
		riga1.add(jComboBoxTipoCodice);
		riga1.add(new JLabel(t("dal")));
		riga1.add(datePickerDa);
		riga1.add(new JLabel(t("al")));
		riga1.add(datePickerA);
		JPanel riga2 = new JPanel();
		riga2.add(jCheckBoxTrenoPerTreno);
		riga2.add(jCheckBoxDaFile);
		riga2.add(jButtonFile);
		riga2.add(jButtonCalcola);
		comandi.add(riga1);
		comandi.add(pannelloGiorni);
		comandi.add(riga2);
		// Closing the window always goes through close(), so the settings are saved before
		// dispose.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowClosing(java.awt.event.WindowEvent evt) {
				close();
			}
		});
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(comandi, BorderLayout.NORTH);
		getContentPane().add(new javax.swing.JScrollPane(parametri), BorderLayout.CENTER);
		pack();
	}

	/**
	 * Casts the spinner value to Integer; a value of another type restored from stored data would
	 * throw ClassCastException here.
	 */
	private int valore(String parametro) {
		return (Integer) mapParametri.get(parametro).getValue();
	}

	/**
	 * Origin and end of every line: where its first arc starts and where its last arc ends, by
	 * progressive.
	 */
	private Map<Integer, Pair<Integer, Integer>> getLineeOD(Map<Integer, DatiArco> archi) {
		Map<Integer, DatiArco> primo = new HashMap<>();
		Map<Integer, DatiArco> ultimo = new HashMap<>();
		for (DatiArco arco : archi.values()) {
			if (arco.idLinea == null || arco.progressivo == null) {
				continue;
			}
			if (!primo.containsKey(arco.idLinea) || primo.get(arco.idLinea).progressivo > arco.progressivo) {
				primo.put(arco.idLinea, arco);
			}
			if (!ultimo.containsKey(arco.idLinea) || ultimo.get(arco.idLinea).progressivo < arco.progressivo) {
				ultimo.put(arco.idLinea, arco);
			}
		}
		Map<Integer, Pair<Integer, Integer>> lineeOD = new HashMap<>();
		// A line enters primo and ultimo together, so ultimo always holds a key found in primo.
		for (Integer idLinea : primo.keySet()) {
			lineeOD.put(idLinea, new Pair<>(primo.get(idLinea).idLocalitaProvenienza, ultimo.get(idLinea).idLocalitaDestinazione));
		}
		return lineeOD;
	}

	private void calcola() {
		int da;
		int a;
		try {
			// Both dates become day indexes of the scenario; an unparsable or null date drops to
			// the catch and is then reported as a wrong period.
			da = trenoBase.scenario.giornoDaData(datePickerDa.getDate());
			a = trenoBase.scenario.giornoDaData(datePickerA.getDate());
		} catch (IllegalArgumentException | NullPointerException e) {
			da = -1;
			a = -1;
		}
		// A single day is allowed: from day 3 to day 3 passes, while from day 4 to day 3 is
		// rejected.
		if (da < 0 || a < da) {
			Dialogs.showMessageWithType(this, t("periodoErrato"), "", Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}
		// Reading from a file requires a file to have been chosen with the file button.
		if (jCheckBoxDaFile.isSelected() && interfacciaFile == null) {
			Dialogs.showMessageWithType(this, t("fileMancante"), "", Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}
		// Snapshot of the weekday boxes in Monday-to-Sunday order, taken now so later clicks do
		// not affect the running worker.
		boolean[] giorniValidi = new boolean[7];
		for (int i = 0; i < 7; i++) {
			giorniValidi[i] = jCheckBoxGiorni[i].isSelected();
		}
		IDatiTipoCodice tipoCodice = tipoCodiceModel.getSelectedItem();
		Map<Integer, DatiArco> archi = interfacciaOrario.getDatiRete().getArchi();
		Map<Integer, DatiLinea> linee = interfacciaOrario.getDatiRete().getMappaLinee();
		Set<TrenoRiferimento> treni = new HashSet<>();
		for (TrenoRiferimento treno : interfacciaOrario.getGestoreTreni().getTreni()) {
			treni.add(treno);
		}
		DiagnosticaReteForm form = new DiagnosticaReteForm(testi, true);
		// The file is passed only while its checkbox is ticked, otherwise null; the arc ids are
		// copied into a new set handed to the worker.
		DiagnosticaReteWorker worker = new DiagnosticaReteWorker(interfacciaOrario, jCheckBoxDaFile.isSelected() ? interfacciaFile : null, con, form,
				new HashSet<>(archi.keySet()), da, a, giorniValidi, treni, jCheckBoxTrenoPerTreno.isSelected(),
				new DatiInfrastrutturaGR(interfacciaOrario.getDatiRete().getLocalita(), tipoCodice), archi, linee, getLineeOD(archi), tipoCodice.getID());
		// The worker is given the form's components before it starts.
		worker.drTM1 = form.drTM1;
		worker.drTM2 = form.drTM2;
		worker.drcr1 = form.drcr1;
		worker.drcr2 = form.drcr2;
		// Each setter receives its parameters in the same grouping as PARAMETRI; the spinner
		// values are read only at this moment.
		worker.setTagliCode(valore("taglioCode"), valore("percentualeTaglioCode"), valore("taglioCodeSoste"), valore("percentualeTaglioCodeSoste"));
		worker.setSoglieI(valore("sogliaStazioniI"), valore("sogliaPAI"), valore("sogliaPercorrenzaI"));
		worker.setSoglieF(valore("dMaxStazioni"), valore("pStazioni"), valore("dMaxPA"), valore("pPA"), valore("dMaxPercorrenza"), valore("pPercorrenza"));
		worker.setColoriIRitardo(valore("coloreIRitardoMin"), valore("coloreIRitardoMid"), valore("coloreIRitardoMax"));
		worker.setColoriMRitardo(valore("coloreMRitardoMin"), valore("coloreMRitardoMid"), valore("coloreMRitardoMax"));
		worker.setColoriFRitardo(valore("coloreFRitardoMin"), valore("coloreFRitardoMid"), valore("coloreFRitardoMax"));
		worker.setColoriSumRitardo(valore("coloreSumRitardoMin"), valore("coloreSumRitardoMid"), valore("coloreSumRitardoMax"));
		worker.setColoriIStazione(valore("coloreIStazioneMin"), valore("coloreIStazioneMid"), valore("coloreIStazioneMax"));
		worker.setColoriMStazione(valore("coloreMStazioneMin"), valore("coloreMStazioneMid"), valore("coloreMStazioneMax"));
		worker.setColoriFStazione(valore("coloreFStazioneMin"), valore("coloreFStazioneMid"), valore("coloreFStazioneMax"));
		worker.setColoriSumStazione(valore("coloreSumStazioneMin"), valore("coloreSumStazioneMid"), valore("coloreSumStazioneMax"));
		// The form is shown before the worker starts.
		form.setVisible(true);
		worker.start();
	}

	/**
	 * The data listener and document callbacks below do nothing for this window.
	 */
	@Override
	public void dataRefreshed(FiltroTreni filtro) {
	}

	@Override
	public void aggiornaBottoneSalva() {
	}

	@Override
	public void print() {
	}

	@Override
	public void save() {
	}

	@Override
	public void close() {
		// Writes back the same keys the constructor reads, so the next opening restores the
		// placement, the code type, every parameter and the per-train option.
		Map<String, Object> dati = trenoBase.getDefaultData("DiagnosticaRete");
		WindowPlacement.saveWindowState(this, dati);
		dati.put("IDTipoCodice", tipoCodiceModel.getSelectedId());
		for (Map.Entry<String, JSpinner> e : mapParametri.entrySet()) {
			dati.put(e.getKey(), e.getValue().getValue());
		}
		dati.put("TrenoPerTreno", jCheckBoxTrenoPerTreno.isSelected());
		TimetableFactory.isEditable(this);
		dispose();
	}

	/**
	 * Components created in initComponents; they are null until the constructor calls it.
	 */
	private JComboBox<IDatiTipoCodice> jComboBoxTipoCodice;
	private DatePicker datePickerDa;
	private DatePicker datePickerA;
	private JCheckBox[] jCheckBoxGiorni;
	private JCheckBox jCheckBoxTrenoPerTreno;
	private JCheckBox jCheckBoxDaFile;
	private JButton jButtonFile;
	private JButton jButtonCalcola;
}
