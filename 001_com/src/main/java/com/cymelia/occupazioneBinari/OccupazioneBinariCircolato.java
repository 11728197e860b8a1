/*
 * Lets the user choose a station, a range of days, hours and weekdays, then opens an
 * OccupazioneBinariCircolatoForm whose panel draws the occupations of that station's tracks. The
 * constructor checks that the text bundle matches the program version and builds the widgets. It
 * then restores the last saved settings and fills the station list and collection checkboxes. Each
 * widget event goes through a closure object to one of the final handler methods here. Simple
 * handlers set one panel field and repaint; heavier ones call aggiornaPanel to reapply every
 * setting and reload. The selected track and collection sets live here and are handed to the
 * panel. Settings are written back in close through salvaDati.
 */
package com.cymelia.occupazioneBinari;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.PrintPreviewFrame;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.circulation.HeadwayCalculator;
import com.cymelia.fondamentali.circulation.SeparationTimes;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFile;
import com.cymelia.format.TimeFormatter;
import com.cymelia.main.TrenoMain;
import com.cymelia.modello.editor.ModalitaRicerca;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiGruppoCollezioni;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;
import com.michaelbaranov.microba.calendar.DatePicker;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;

/**
 * Track occupation of one station from the actual running (circolato) of a range of days, read
 * from the database or from a circolato file. The diagram stands in an OccupazioneBinariCircolatoForm;
 * this window holds the station, the days, the drawing settings, the collections and the tracks
 * shown, and the settings of the detail windows.
 */
public class OccupazioneBinariCircolato extends BaseFrame implements AscoltatoreDati, DocumentHandle {

	/**
	 * Formats the times of the export.
	 */
	static class FormatoOra {
		/**
		 * A null time becomes an empty string, so a missing arrival or departure leaves an empty
		 * field in the export rather than failing.
		 */
		private final TimeFormatter formatter = new TimeFormatter("HH:mm:ss");

		String formattaOra(Integer ora) {
			return ora == null ? "" : formatter.formatSecondOfDay(ora);
		}
	}

	final TrenoBase trenoBase;
	InterfacciaOrario interfacciaOrario;
	ResourceBundle testi;
	final FormatoOra op = new FormatoOra();
	/**
	 * Set to true only while aggiornaStazioni refills the station list; the code-type handler
	 * ignores events while it is set.
	 */
	boolean refreshStazioneLocked = false;
	/**
	 * Set while the collection list is rebuilt or a group is being applied;
	 * jComboBoxGruppoCollezioniActionPerformed returns at once while it is set, so filling the
	 * group combo does not tick any boxes.
	 */
	boolean isSelectingGroupOfCollections = false;
	/**
	 * IDs of the ticked collections. aggiornaCollezioni clears and refills this one final set, and
	 * aggiornaPanel hands it to the panel.
	 */
	final Set<Integer> selectedCollections = new HashSet<>();
	/**
	 * IDs of the tracks to draw. aggiornaBinari replaces this set with a new one holding every
	 * track of the loaded station, and the panel gets that set on the next aggiornaPanel.
	 */
	Set<Integer> selectedTracks = new HashSet<>();
	/**
	 * Null until the first successful press of the load button. aggiornaPanel does nothing while
	 * it is null, and aggiornaBinari then leaves the track list empty.
	 */
	IDatiLocalita localitaSelezionata;
	OccupazioneBinariCircolatoForm occupazioneBinariForm;
	TipoCodiceComboBox tipoCodiceModel;
	JComboBox<String> gruppoCollezioniModel;
	ThreadCancellazioneGiriCircolato threadCancellazioneGiri;
	/**
	 * Non-null only after a file is chosen with the file checkbox ticked. It is passed to the form
	 * at load time, so a newly chosen file takes effect only on the next load.
	 */
	private InterfacciaFile interfacciaFile = null;
	/**
	 * Keys ignore case and come out sorted. Two groups whose descriptions differ only in case keep
	 * just the one put last.
	 */
	private final Map<String, DatiGruppoCollezioni> mapGruppiCollezioni = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	/**
	 * Maps each collection ID to its checkbox, so that applying a group can tick exactly that
	 * group's boxes.
	 */
	private final Map<Integer, JCheckBox> mapCheckCollezioni = new HashMap<>();

	public OccupazioneBinariCircolato(TrenoBase trenoBase) {
		this.trenoBase = trenoBase;
		try {
			// If the bundle is missing or its version text differs from the running program's, the
			// whole program exits rather than showing mismatched labels.
			testi = ResourceBundle.getBundle("com.cymelia.occupazioneBinari.testi", TrenoMain.lingua);
			if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
				System.exit(0);
			}
		} catch (MissingResourceException e) {
			System.exit(0);
		}
		// The timetable interface must exist before the code-type model, which is built from its
		// list of code types. initComponents must run before caricaDati, which writes into the
		// widgets. Stations are listed after the restore, so their names follow the restored code
		// type.
		interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
		tipoCodiceModel = new TipoCodiceComboBox(interfacciaOrario.getAnagrafica().getTipiCodice());
		initComponents();
		setTitle(testi.getString("OccupazioneBinariCircolato.titolo"));
		caricaDati();
		aggiornaStazioni();
		aggiornaCollezioni();
	}

	/**
	 * Lays the components out left to right in a horizontal BoxLayout.
	 */
	private static JPanel riga(Component... componenti) {
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
		for (Component c : componenti) {
			p.add(c);
		}
		return p;
	}

	/**
	 * Left-aligns every Swing component before adding it; a vertical BoxLayout places children by
	 * their alignmentX, and mixed values would offset the rows against each other.
	 */
	private static JPanel colonna(Component... componenti) {
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		for (Component c : componenti) {
			if (c instanceof JComponent) {
				((JComponent) c).setAlignmentX(Component.LEFT_ALIGNMENT);
			}
			p.add(c);
		}
		return p;
	}

	/**
	 * All labels of this window share the "OccupazioneBinariCircolato." key prefix.
	 */
	private String t(String chiave) {
		return testi.getString("OccupazioneBinariCircolato." + chiave);
	}

	/**
	 * Creates every widget with its default, wires each listener through a closure bound to this
	 * frame, and lays out the controls at the top with the four settings tabs below.
	 */
	private void initComponents() {
		jComboBoxTipiCodice = new JComboBox<>(tipoCodiceModel);
		jComboBoxStazione = new JComboBox<>();
		datePickerDataFrom = new DatePicker();
		datePickerDataTo = new DatePicker();
		jButtonShiftIndietro = new JButton("<<");
		jButtonShiftAvanti = new JButton(">>");
		jTextOraInizio = new JTextField("0", 4);
		jTextDurata = new JTextField("24", 4);
		// Index 0 is Monday and index 6 is Sunday; impostaPeriodo maps the checkboxes to the
		// panel's weekday flags in the same order.
		String[] giorni = {"lunedi", "martedi", "mercoledi", "giovedi", "venerdi", "sabato", "domenica"};
		jCheckBoxGiorni = new JCheckBox[7];
		for (int i = 0; i < 7; i++) {
			jCheckBoxGiorni[i] = new JCheckBox(t(giorni[i]), true);
		}
		jCheckBoxCaricaFile = new JCheckBox(t("caricaDaFile"));
		jButtonCaricaFile = new JButton(t("sceltaFile"));
		// Stays disabled until the file checkbox is ticked; see
		// jCheckBoxCaricaFileItemStateChanged.
		jButtonCaricaFile.setEnabled(false);
		jButtonCarica = new JButton(t("carica"));
		jButtonEsportaCSV = new JButton(t("esportaCSV"));
		jButtonSalvaImmagine = new JButton(t("salvaScreenshot"));

		jCheckBoxAncheDefault = new JCheckBox(t("mostraDefault"), true);
		jCheckBoxOccupazioni = new JCheckBox(t("mostraOccupazioni"), true);
		jCheckBoxMostraComposizioni = new JCheckBox(t("mostraComposizione"));
		jCheckBoxShowCollections = new JCheckBox(t("visualizzaCollections"), true);
		// The spinner bounds 1 to 1440 with step 1 keep every interval positive, so the panel
		// never receives a zero interval from these controls.
		jSpinnerIntervalloTaccheCorte = new JSpinner(new SpinnerNumberModel(5, 1, 1440, 1));
		jSpinnerIntervalloTaccheLunghe = new JSpinner(new SpinnerNumberModel(30, 1, 1440, 1));
		jSpinnerIntervalloTaccheGrigie = new JSpinner(new SpinnerNumberModel(60, 1, 1440, 1));
		jComboBoxVisualizzazioneTrainNumber = new JComboBox<>();
		for (TrainNumberFormat formato : TrainNumberFormat.values()) {
			jComboBoxVisualizzazioneTrainNumber.addItem(testi.getString(formato.getResourceDescriptor()));
		}
		jTextFieldSeparatoreNumeroTreno = new JTextField("/", 4);
		jRadioButtonColoriCategorie = new JRadioButton(t("coloriCategorie"), true);
		jRadioButtonColoriTreni = new JRadioButton(t("coloriTreni"));
		jRadioButtonColoriTOC = new JRadioButton(t("coloriTOC"));
		ButtonGroup gruppoColori = new ButtonGroup();
		gruppoColori.add(jRadioButtonColoriCategorie);
		gruppoColori.add(jRadioButtonColoriTreni);
		gruppoColori.add(jRadioButtonColoriTOC);

		// The detail windows have their own defaults (1, 5, 60), separate from the main diagram's
		// (5, 30, 60).
		jSpinnerIntervalloTaccheCorteDettagli = new JSpinner(new SpinnerNumberModel(1, 1, 1440, 1));
		jSpinnerIntervalloTaccheLungheDettagli = new JSpinner(new SpinnerNumberModel(5, 1, 1440, 1));
		jSpinnerIntervalloTaccheGrigieDettagli = new JSpinner(new SpinnerNumberModel(60, 1, 1440, 1));
		jCheckBoxTaccheCorte = new JCheckBox(t("taccheCorte"), true);
		jCheckBoxTaccheLunghe = new JCheckBox(t("taccheLunghe"), true);
		jCheckBoxTaccheGrigie = new JCheckBox(t("taccheGrigie"), true);
		jCheckBoxMostraRigheOrizzontali = new JCheckBox(t("righeOrizzontali"), true);
		// The step is free text, not a spinner, so getPassoIstogramma has to validate it and falls
		// back to the default on bad input.
		jTextFieldHistogramStepSize = new JTextField(String.valueOf(DettagliOccupazioneBinariCircolato.PASSO_ISTOGRAMMA_PREDEFINITO), 4);

		gruppoCollezioniModel = new JComboBox<>();
		jPanelCollezioni = new JPanel(new GridLayout(0, 1));
		jPanelBinari = new JPanel(new GridLayout(0, 1));

		// Closing does not dispose the frame by itself; disposal happens in close(), which first
		// saves the settings and disposes the diagram form.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new OccupazioneBinariCircolatoClosure2(this));
		jComboBoxTipiCodice.addItemListener(new OccupazioneBinariCircolatoClosure3(this));
		jButtonEsportaCSV.addActionListener(new OccupazioneBinariCircolatoClosure4(this));
		jButtonCarica.addActionListener(new OccupazioneBinariCircolatoClosure5(this));
		jButtonSalvaImmagine.addActionListener(new OccupazioneBinariCircolatoClosure6(this));
		datePickerDataTo.addActionListener(new OccupazioneBinariCircolatoClosure7(this));
		datePickerDataFrom.addActionListener(new OccupazioneBinariCircolatoClosure8(this));
		jButtonShiftIndietro.addActionListener(new OccupazioneBinariCircolatoClosure9(this));
		jButtonShiftAvanti.addActionListener(new OccupazioneBinariCircolatoClosure10(this));
		jCheckBoxAncheDefault.addActionListener(new OccupazioneBinariCircolatoClosure11(this));
		jCheckBoxOccupazioni.addActionListener(new OccupazioneBinariCircolatoClosure12(this));
		jSpinnerIntervalloTaccheCorte.addChangeListener(new OccupazioneBinariCircolatoClosure13(this));
		jSpinnerIntervalloTaccheLunghe.addChangeListener(new OccupazioneBinariCircolatoClosure14(this));
		jSpinnerIntervalloTaccheGrigie.addChangeListener(new OccupazioneBinariCircolatoClosure15(this));
		jCheckBoxMostraComposizioni.addActionListener(new OccupazioneBinariCircolatoClosure16(this));
		jComboBoxVisualizzazioneTrainNumber.addActionListener(new OccupazioneBinariCircolatoClosure17(this));
		jTextFieldSeparatoreNumeroTreno.addFocusListener(new OccupazioneBinariCircolatoClosure18(this));
		jCheckBoxShowCollections.addActionListener(new OccupazioneBinariCircolatoClosure19(this));
		jRadioButtonColoriCategorie.addActionListener(new OccupazioneBinariCircolatoClosure20(this));
		jRadioButtonColoriTreni.addActionListener(new OccupazioneBinariCircolatoClosure21(this));
		jRadioButtonColoriTOC.addActionListener(new OccupazioneBinariCircolatoClosure22(this));
		jSpinnerIntervalloTaccheCorteDettagli.addChangeListener(new OccupazioneBinariCircolatoClosure23(this));
		jSpinnerIntervalloTaccheLungheDettagli.addChangeListener(new OccupazioneBinariCircolatoClosure24(this));
		jSpinnerIntervalloTaccheGrigieDettagli.addChangeListener(new OccupazioneBinariCircolatoClosure25(this));
		jTextFieldHistogramStepSize.addFocusListener(new OccupazioneBinariCircolatoClosure26(this));
		// Both losing focus and pressing Enter apply the histogram step.
		jTextFieldHistogramStepSize.addActionListener(new OccupazioneBinariCircolatoClosure27(this));
		jCheckBoxMostraRigheOrizzontali.addActionListener(new OccupazioneBinariCircolatoClosure28(this));
		jCheckBoxTaccheCorte.addActionListener(new OccupazioneBinariCircolatoClosure29(this));
		jCheckBoxTaccheLunghe.addActionListener(new OccupazioneBinariCircolatoClosure30(this));
		jCheckBoxTaccheGrigie.addActionListener(new OccupazioneBinariCircolatoClosure31(this));
		gruppoCollezioniModel.addActionListener(new OccupazioneBinariCircolatoClosure32(this));
		jCheckBoxCaricaFile.addItemListener(new OccupazioneBinariCircolatoClosure33(this));
		jButtonCaricaFile.addActionListener(new OccupazioneBinariCircolatoClosure34(this));

		JTabbedPane schede = new JTabbedPane();
		schede.addTab(t("aspetto"), colonna(jCheckBoxAncheDefault, jCheckBoxOccupazioni, jCheckBoxMostraComposizioni, jCheckBoxShowCollections,
				riga(new JLabel(t("intervalloTaccheCorte")), jSpinnerIntervalloTaccheCorte),
				riga(new JLabel(t("intervalloTaccheLunghe")), jSpinnerIntervalloTaccheLunghe),
				riga(new JLabel(t("intervalloTaccheGrigie")), jSpinnerIntervalloTaccheGrigie),
				riga(new JLabel(t("visualizzazioneNumeroTreno")), jComboBoxVisualizzazioneTrainNumber),
				riga(new JLabel(t("separatoreNumeroTreno")), jTextFieldSeparatoreNumeroTreno),
				jRadioButtonColoriCategorie, jRadioButtonColoriTreni, jRadioButtonColoriTOC));
		schede.addTab(t("dettagli"), colonna(riga(new JLabel(t("intervalloTaccheCorte")), jSpinnerIntervalloTaccheCorteDettagli),
				riga(new JLabel(t("intervalloTaccheLunghe")), jSpinnerIntervalloTaccheLungheDettagli),
				riga(new JLabel(t("intervalloTaccheGrigie")), jSpinnerIntervalloTaccheGrigieDettagli),
				jCheckBoxTaccheCorte, jCheckBoxTaccheLunghe, jCheckBoxTaccheGrigie, jCheckBoxMostraRigheOrizzontali,
				riga(new JLabel(t("passoIstogramma")), jTextFieldHistogramStepSize)));
		schede.addTab(t("collezioni"), colonna(gruppoCollezioniModel, new JScrollPane(jPanelCollezioni)));
		schede.addTab(t("binari"), new JScrollPane(jPanelBinari));

		JPanel giorniSettimana = new JPanel(new GridLayout(1, 7));
		for (JCheckBox c : jCheckBoxGiorni) {
			giorniSettimana.add(c);
		}
		JPanel comandi = colonna(riga(new JLabel(t("tipoCodice")), jComboBoxTipiCodice), riga(new JLabel(t("stazione")), jComboBoxStazione),
				riga(new JLabel(t("dal")), datePickerDataFrom, new JLabel(t("al")), datePickerDataTo, jButtonShiftIndietro, jButtonShiftAvanti),
				riga(new JLabel(t("oraInizio")), jTextOraInizio, new JLabel(t("durata")), jTextDurata), giorniSettimana,
				riga(jCheckBoxCaricaFile, jButtonCaricaFile), riga(jButtonCarica, jButtonEsportaCSV, jButtonSalvaImmagine));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(comandi, BorderLayout.NORTH);
		getContentPane().add(schede, BorderLayout.CENTER);
		pack();
	}

	/**
	 * Restores the settings stored under "OccupazioneBinariCircolato". Each key falls back to the
	 * widget's current default when absent. The casts expect the types that salvaDati writes.
	 */
	private void caricaDati() {
		Map<String, Object> dati = trenoBase.getDefaultData("OccupazioneBinariCircolato");
		WindowPlacement.restoreWindow(this, dati);
		// Going through toString before parseInt reads the ID whether it was stored as a number or
		// as text.
		tipoCodiceModel.selectById(Integer.parseInt(dati.getOrDefault("IDTipoCodice", 0).toString()));
		jTextOraInizio.setText(dati.getOrDefault("OraInizio", "0").toString());
		jTextDurata.setText(dati.getOrDefault("Durata", "24").toString());
		jCheckBoxAncheDefault.setSelected((Boolean) dati.getOrDefault("AncheDefault", true));
		jCheckBoxOccupazioni.setSelected((Boolean) dati.getOrDefault("ConsideraOccupazioni", true));
		jCheckBoxMostraComposizioni.setSelected((Boolean) dati.getOrDefault("MostraComposizioni", false));
		jCheckBoxShowCollections.setSelected((Boolean) dati.getOrDefault("VisualizzaCollezioni", true));
		jComboBoxVisualizzazioneTrainNumber.setSelectedIndex((Integer) dati.getOrDefault("VisualizzazioneTrainNumber", 0));
		jTextFieldSeparatoreNumeroTreno.setText((String) dati.getOrDefault("SeparatoreNumeroTreno", "/"));
		// valueOf turns the stored name back into a ModalitaRicerca; DA_CATEGORIA, and any value
		// other than DA_TRENO or DA_TOC, selects category colours.
		switch (ModalitaRicerca.valueOf((String) dati.getOrDefault("SelezioneColoreTreno", ModalitaRicerca.DA_CATEGORIA.name()))) {
		case DA_TRENO:
			jRadioButtonColoriTreni.setSelected(true);
			break;
		case DA_TOC:
			jRadioButtonColoriTOC.setSelected(true);
			break;
		default:
			jRadioButtonColoriCategorie.setSelected(true);
		}
		jSpinnerIntervalloTaccheCorte.setValue(dati.getOrDefault("TaccheCorte", jSpinnerIntervalloTaccheCorte.getValue()));
		jSpinnerIntervalloTaccheLunghe.setValue(dati.getOrDefault("TaccheLunghe", jSpinnerIntervalloTaccheLunghe.getValue()));
		jSpinnerIntervalloTaccheGrigie.setValue(dati.getOrDefault("TaccheGrigie", jSpinnerIntervalloTaccheGrigie.getValue()));
		jSpinnerIntervalloTaccheCorteDettagli.setValue(dati.getOrDefault("TaccheCorteDettagli", jSpinnerIntervalloTaccheCorteDettagli.getValue()));
		jSpinnerIntervalloTaccheLungheDettagli.setValue(dati.getOrDefault("TaccheLungheDettagli", jSpinnerIntervalloTaccheLungheDettagli.getValue()));
		jSpinnerIntervalloTaccheGrigieDettagli.setValue(dati.getOrDefault("TaccheGrigieDettagli", jSpinnerIntervalloTaccheGrigieDettagli.getValue()));
		jTextFieldHistogramStepSize.setText(dati.getOrDefault("PassoIstogramma", jTextFieldHistogramStepSize.getText()).toString());
		// With no saved dates, both ends of the range start on the scenario's first day. A veto or
		// a stored value of the wrong type is ignored, and the pickers keep their dates.
		Date inizio = trenoBase.scenario.dataInizio;
		try {
			datePickerDataFrom.setDate((Date) dati.getOrDefault("DataDa", inizio));
			datePickerDataTo.setDate((Date) dati.getOrDefault("DataA", inizio));
		} catch (PropertyVetoException | ClassCastException e) {
		}
	}

	/**
	 * Writes into the same map that caricaDati reads, with the same keys. Hour, duration and
	 * histogram step are stored as typed, even if invalid, and are checked again on use.
	 */
	private void salvaDati() {
		Map<String, Object> dati = trenoBase.getDefaultData("OccupazioneBinariCircolato");
		WindowPlacement.saveWindowState(this, dati);
		dati.put("IDTipoCodice", tipoCodiceModel.getSelectedId());
		dati.put("OraInizio", jTextOraInizio.getText());
		dati.put("Durata", jTextDurata.getText());
		dati.put("AncheDefault", jCheckBoxAncheDefault.isSelected());
		dati.put("ConsideraOccupazioni", jCheckBoxOccupazioni.isSelected());
		dati.put("MostraComposizioni", jCheckBoxMostraComposizioni.isSelected());
		dati.put("VisualizzaCollezioni", jCheckBoxShowCollections.isSelected());
		dati.put("VisualizzazioneTrainNumber", jComboBoxVisualizzazioneTrainNumber.getSelectedIndex());
		dati.put("SeparatoreNumeroTreno", jTextFieldSeparatoreNumeroTreno.getText());
		// The colour mode is stored by enum name, matching the valueOf in caricaDati.
		dati.put("SelezioneColoreTreno", getModalitaColore().name());
		dati.put("TaccheCorte", jSpinnerIntervalloTaccheCorte.getValue());
		dati.put("TaccheLunghe", jSpinnerIntervalloTaccheLunghe.getValue());
		dati.put("TaccheGrigie", jSpinnerIntervalloTaccheGrigie.getValue());
		dati.put("TaccheCorteDettagli", jSpinnerIntervalloTaccheCorteDettagli.getValue());
		dati.put("TaccheLungheDettagli", jSpinnerIntervalloTaccheLungheDettagli.getValue());
		dati.put("TaccheGrigieDettagli", jSpinnerIntervalloTaccheGrigieDettagli.getValue());
		dati.put("PassoIstogramma", jTextFieldHistogramStepSize.getText());
		dati.put("DataDa", datePickerDataFrom.getDate());
		dati.put("DataA", datePickerDataTo.getDate());
	}

	private IDatiTipoCodice getTipoCodice() {
		return tipoCodiceModel.getSelectedItem();
	}

	/**
	 * Train colours take priority, then TOC; with neither radio button selected, category colours
	 * are used.
	 */
	private ModalitaRicerca getModalitaColore() {
		if (jRadioButtonColoriTreni.isSelected()) {
			return ModalitaRicerca.DA_TRENO;
		}
		return jRadioButtonColoriTOC.isSelected() ? ModalitaRicerca.DA_TOC : ModalitaRicerca.DA_CATEGORIA;
	}

	/**
	 * Lists the stations that have tracks, by name in the code type chosen.
	 */
	private void aggiornaStazioni() {
		// Raises the lock for the whole refill so the code-type handler cannot start a second
		// refresh part way through.
		refreshStazioneLocked = true;
		Object selezionata = jComboBoxStazione.getSelectedItem();
		jComboBoxStazione.removeAllItems();
		// Stations without tracks, or without a name in the chosen code type, are left out. Names
		// are sorted ignoring case, and two stations whose names match ignoring case keep only the
		// later one.
		TreeMap<String, DatiLocalita> nomi = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		for (DatiLocalita l : interfacciaOrario.getInfrastruttura().getLocalita().values()) {
			if (!interfacciaOrario.getInfrastruttura().getBinari(l.idLocalita).isEmpty() && l.getDescrizione(getTipoCodice()) != null) {
				nomi.put(l.getDescrizione(getTipoCodice()), l);
			}
		}
		// Replacing mapStazioni lets the load button look up the combo's text in the current code
		// type.
		mapStazioni = nomi;
		for (String nome : nomi.keySet()) {
			jComboBoxStazione.addItem(nome);
		}
		// The loaded station takes priority and is selected again by its name in the new code
		// type. Otherwise the previous selection is restored by its text.
		if (localitaSelezionata != null) {
			jComboBoxStazione.setSelectedItem(localitaSelezionata.getDescrizione(getTipoCodice()));
		} else if (selezionata != null) {
			jComboBoxStazione.setSelectedItem(selezionata);
		}
		refreshStazioneLocked = false;
	}

	/**
	 * Builds one checkbox per collection, ticked and counted as selected when the collection is
	 * active, each with a listener that knows its collection ID. The group combo is refilled with
	 * the flag raised, so neither addItem nor setSelectedIndex(-1) applies a group; index -1
	 * leaves no group chosen.
	 */
	private void aggiornaCollezioni() {
		jPanelCollezioni.removeAll();
		mapCheckCollezioni.clear();
		selectedCollections.clear();
		for (DatiCollezione c : interfacciaOrario.getCompositionStore().getCollections().values()) {
			JCheckBox box = new JCheckBox(c.descrizione, c.attivo);
			if (c.attivo) {
				selectedCollections.add(c.idCollezione);
			}
			box.addItemListener(new OccupazioneBinariCircolatoClosure(this, c.idCollezione));
			mapCheckCollezioni.put(c.idCollezione, box);
			jPanelCollezioni.add(box);
		}
		isSelectingGroupOfCollections = true;
		gruppoCollezioniModel.removeAllItems();
		mapGruppiCollezioni.clear();
		for (DatiGruppoCollezioni g : interfacciaOrario.getCompositionStore().getCollectionGroups().values()) {
			mapGruppiCollezioni.put(g.getDescrizione(), g);
		}
		for (String nome : mapGruppiCollezioni.keySet()) {
			gruppoCollezioniModel.addItem(nome);
		}
		gruppoCollezioniModel.setSelectedIndex(-1);
		isSelectingGroupOfCollections = false;
		jPanelCollezioni.revalidate();
	}

	private void aggiornaBinari() {
		jPanelBinari.removeAll();
		// A new set, not a cleared one; the panel keeps the old set until aggiornaPanel hands it
		// this one.
		selectedTracks = new HashSet<>();
		if (localitaSelezionata != null) {
			for (DatiBinario b : interfacciaOrario.getInfrastruttura().getBinari(localitaSelezionata.getID()).values()) {
				selectedTracks.add(b.idBinario);
				// Every track starts ticked and is labelled in the current code type, which is why
				// a code-type change also rebuilds this list.
				JCheckBox box = new JCheckBox(b.getDescrizione(getTipoCodice()), true);
				box.addItemListener(new OccupazioneBinariCircolatoClosure35(this, b));
				jPanelBinari.add(box);
			}
		}
		jPanelBinari.revalidate();
	}

	private OccupazioneBinariCircolatoPanel getPanel() {
		// Null before the first load and after a load whose period was rejected.
		return occupazioneBinariForm == null ? null : occupazioneBinariForm.occupazioneBinariPanel;
	}

	/**
	 * Gives the panel every drawing setting and reloads the occupations of the station.
	 */
	private void aggiornaPanel() {
		// Does nothing before the first load. Otherwise it copies every drawing setting to the
		// panel and only then gives it the station and collections, so the reload runs with the
		// new settings.
		OccupazioneBinariCircolatoPanel p = getPanel();
		if (p == null || localitaSelezionata == null) {
			return;
		}
		p.disegnaDefault = jCheckBoxAncheDefault.isSelected();
		p.disegnaOccupazioni = jCheckBoxOccupazioni.isSelected();
		p.mostraComposizioni = jCheckBoxMostraComposizioni.isSelected();
		p.visualizzaCollezioni = jCheckBoxShowCollections.isSelected();
		p.intervalloTaccheCorte = (Integer) jSpinnerIntervalloTaccheCorte.getValue();
		p.intervalloTaccheLunghe = (Integer) jSpinnerIntervalloTaccheLunghe.getValue();
		p.intervalloTaccheGrigie = (Integer) jSpinnerIntervalloTaccheGrigie.getValue();
		// max(0, …) covers a combo with nothing selected (index -1) by using the first format.
		p.formatoNumeroTreno = TrainNumberFormat.values()[Math.max(0, jComboBoxVisualizzazioneTrainNumber.getSelectedIndex())];
		p.separatoreNumeroTreno = jTextFieldSeparatoreNumeroTreno.getText();
		p.setUsaColoriTreni(getModalitaColore());
		p.setTipoCodice(getTipoCodice());
		// The panel gets a reference to this set, not a copy.
		p.binariSelezionati = selectedTracks;
		p.setIDLocalitaECollezioni(localitaSelezionata, selectedCollections);
		p.repaint();
	}

	/**
	 * Reads the days, hours and weekdays chosen into the panel; false (with a message) if they are
	 * not valid.
	 */
	private boolean impostaPeriodo(OccupazioneBinariCircolatoPanel p) {
		// NumberFormatException is an IllegalArgumentException, so an unreadable hour or duration
		// gets the same message as a failed range check. For example, duration 0 is rejected, and
		// so is a last day 9 with a first day 10. A range of one day, where both days are equal,
		// is accepted.
		try {
			int oraInizio = Integer.parseInt(jTextOraInizio.getText().trim());
			int durata = Integer.parseInt(jTextDurata.getText().trim());
			int da = trenoBase.scenario.giornoDaData(datePickerDataFrom.getDate());
			int a = trenoBase.scenario.giornoDaData(datePickerDataTo.getDate());
			if (oraInizio < 0 || durata <= 0 || a < da) {
				throw new IllegalArgumentException();
			}
			p.oraInizio = oraInizio;
			p.durata = durata;
			// The panel's current day starts at the first day of the range.
			p.giornata = da;
			p.giornataInizioCircolato = da;
			p.giornataFineCircolato = a;
			p.monday = jCheckBoxGiorni[0].isSelected();
			p.tuesday = jCheckBoxGiorni[1].isSelected();
			p.wednesday = jCheckBoxGiorni[2].isSelected();
			p.thursday = jCheckBoxGiorni[3].isSelected();
			p.friday = jCheckBoxGiorni[4].isSelected();
			p.saturday = jCheckBoxGiorni[5].isSelected();
			p.sunday = jCheckBoxGiorni[6].isSelected();
			return true;
		} catch (IllegalArgumentException | NullPointerException e) {
			Dialogs.showMessageWithType(this, t("periodoErrato"), "", Dialogs.ERROR_MESSAGE_TYPE);
			return false;
		}
	}

	final void formWindowClosing(WindowEvent evt) {
		close();
	}

	final void jComboBoxTipiCodiceItemStateChanged(ItemEvent evt) {
		// A combo change fires both a DESELECTED and a SELECTED event; acting only on SELECTED
		// refreshes once per change.
		if (!refreshStazioneLocked && evt.getStateChange() == ItemEvent.SELECTED) {
			aggiornaStazioni();
			aggiornaBinari();
			aggiornaPanel();
		}
	}

	final void jButtonCaricaActionPerformed(ActionEvent evt) {
		// The station is found by the text shown, through mapStazioni of the current code type; an
		// empty or unknown selection does nothing.
		DatiLocalita stazione = mapStazioni.get((String) jComboBoxStazione.getSelectedItem());
		if (stazione == null) {
			return;
		}
		if (occupazioneBinariForm != null) {
			occupazioneBinariForm.dispose();
		}
		localitaSelezionata = stazione;
		// Only one diagram form is open at a time. The old one is disposed, and the track list is
		// rebuilt for the new station before the form and its panel are created.
		aggiornaBinari();
		HeadwayCalculator calcolatore = new HeadwayCalculator(interfacciaOrario, trenoBase, new SeparationTimes(interfacciaOrario, trenoBase));
		occupazioneBinariForm = new OccupazioneBinariCircolatoForm(testi, trenoBase, this, interfacciaOrario, interfacciaFile, calcolatore);
		// If the period is invalid, the new form is disposed and the field is cleared, so later
		// handlers see no panel.
		if (!impostaPeriodo(getPanel())) {
			occupazioneBinariForm.dispose();
			occupazioneBinariForm = null;
			return;
		}
		// Settings and the reload are applied only after the period is set, so the first reload
		// covers the chosen days.
		aggiornaPanel();
		occupazioneBinariForm.setTitle(occupazioneBinariForm.getTitle() + " " + stazione.getDescrizione(getTipoCodice()));
		occupazioneBinariForm.setVisible(true);
	}

	final void jButtonEsportaCSVActionPerformed(ActionEvent evt) {
		OccupazioneBinariCircolatoPanel p = getPanel();
		// Exports only after a load has produced a list of occupations.
		if (p == null || p.listaOccupazioniBinario == null) {
			return;
		}
		JFileChooser fc = new JFileChooser();
		if (fc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File file = fc.getSelectedFile();
		// The check ignores case, so "out.CSV" is kept and "out" becomes "out.csv".
		if (!file.getName().toLowerCase().endsWith(".csv")) {
			file = new File(file.getPath() + ".csv");
		}
		// One header line, then one line per occupation with fields split by ";", written in
		// UTF-8. try-with-resources closes the file even when writing fails. A file that cannot be
		// created is reported in a message box.
		try (PrintWriter w = new PrintWriter(file, "UTF-8")) {
			w.println(new DatiOccupazioneBinarioExport(this).getHeader());
			for (DatiOccupazioneBinario dob : p.listaOccupazioniBinario) {
				w.println(new DatiOccupazioneBinarioExport(this, dob, localitaSelezionata.getID(), ";").getDescrizione());
			}
		} catch (IOException e) {
			Dialogs.showMessageWithType(this, e.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
		}
	}

	final void jButtonSalvaImmagineActionPerformed(ActionEvent evt) {
		print();
	}

	final void datePickerDataToActionPerformed(ActionEvent evt) {
		// Keeps the start no later than the end: moving the end before the start drags the start
		// to the end date. A veto leaves the start as it was.
		if (datePickerDataTo.getDate() != null && datePickerDataFrom.getDate() != null && datePickerDataTo.getDate().before(datePickerDataFrom.getDate())) {
			try {
				datePickerDataFrom.setDate(datePickerDataTo.getDate());
			} catch (PropertyVetoException e) {
			}
		}
	}

	final void datePickerDataFromActionPerformed(ActionEvent evt) {
		// The mirror case: moving the start past the end drags the end to the start date.
		if (datePickerDataTo.getDate() != null && datePickerDataFrom.getDate() != null && datePickerDataTo.getDate().before(datePickerDataFrom.getDate())) {
			try {
				datePickerDataTo.setDate(datePickerDataFrom.getDate());
			} catch (PropertyVetoException e) {
			}
		}
	}

	/**
	 * Moves the range of days by its own length, backward or forward.
	 */
	private void spostaPeriodo(int verso) {
		Date da = datePickerDataFrom.getDate();
		Date a = datePickerDataTo.getDate();
		if (da == null || a == null) {
			return;
		}
		// Range length in days, both ends included, rounded so that a day shorter or longer by a
		// clock change still counts as one. For 1 to 7 this gives 7, so forward gives 8 to 14 and
		// backward gives 25 to 31 of the month before.
		int giorni = (int) Math.round((a.getTime() - da.getTime()) / 86400000.0) + 1;
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(da);
			c.add(Calendar.DAY_OF_MONTH, verso * giorni);
			Date nuovoDa = c.getTime();
			c.setTime(a);
			c.add(Calendar.DAY_OF_MONTH, verso * giorni);
			// Going forward the end moves first and going backward the start moves first, so the
			// pair never passes through a state where the start is after the end.
			if (verso > 0) {
				datePickerDataTo.setDate(c.getTime());
				datePickerDataFrom.setDate(nuovoDa);
			} else {
				datePickerDataFrom.setDate(nuovoDa);
				datePickerDataTo.setDate(c.getTime());
			}
		} catch (PropertyVetoException e) {
			// fuori dallo scenario: il periodo resta com'era
		}
	}

	final void jButtonShiftIndietroActionPerformed(ActionEvent evt) {
		spostaPeriodo(-1);
	}

	final void jButtonShiftAvantiActionPerformed(ActionEvent evt) {
		spostaPeriodo(1);
	}

	/**
	 * This handler and the similar ones below only change one panel field and repaint, without
	 * reloading the occupations.
	 */
	final void jCheckBoxAncheDefaultActionPerformed(ActionEvent evt) {
		if (getPanel() != null) {
			getPanel().disegnaDefault = jCheckBoxAncheDefault.isSelected();
			getPanel().repaint();
		}
	}

	final void jCheckBoxOccupazioniActionPerformed(ActionEvent evt) {
		if (getPanel() != null) {
			getPanel().disegnaOccupazioni = jCheckBoxOccupazioni.isSelected();
			getPanel().repaint();
		}
	}

	final void jSpinnerIntervalloTaccheCorteStateChanged(ChangeEvent evt) {
		if (getPanel() != null) {
			getPanel().intervalloTaccheCorte = (Integer) jSpinnerIntervalloTaccheCorte.getValue();
			getPanel().repaint();
		}
	}

	final void jSpinnerIntervalloTaccheLungheStateChanged(ChangeEvent evt) {
		if (getPanel() != null) {
			getPanel().intervalloTaccheLunghe = (Integer) jSpinnerIntervalloTaccheLunghe.getValue();
			getPanel().repaint();
		}
	}

	final void jSpinnerIntervalloTaccheGrigieStateChanged(ChangeEvent evt) {
		if (getPanel() != null) {
			getPanel().intervalloTaccheGrigie = (Integer) jSpinnerIntervalloTaccheGrigie.getValue();
			getPanel().repaint();
		}
	}

	final void jCheckBoxMostraComposizioniActionPerformed(ActionEvent evt) {
		// Composition, number format, separator and colour changes call aggiornaPanel instead,
		// which reapplies every setting and reloads.
		aggiornaPanel();
	}

	final void jComboBoxVisualizzazioneTrainNumberActionPerformed(ActionEvent evt) {
		aggiornaPanel();
	}

	final void jTextFieldSeparatoreNumeroTrenoFocusLost(FocusEvent evt) {
		// The separator is applied when the field loses focus, not on every keystroke.
		aggiornaPanel();
	}

	final void jCheckBoxShowCollectionsActionPerformed(ActionEvent evt) {
		if (getPanel() != null) {
			getPanel().visualizzaCollezioni = jCheckBoxShowCollections.isSelected();
			getPanel().repaint();
		}
	}

	final void jRadioButtonColoriCategorieActionPerformed(ActionEvent evt) {
		aggiornaPanel();
	}

	final void jRadioButtonColoriTreniActionPerformed(ActionEvent evt) {
		aggiornaPanel();
	}

	final void jRadioButtonColoriTOCActionPerformed(ActionEvent evt) {
		aggiornaPanel();
	}

	final void jSpinnerIntervalloTaccheCorteDettagliStateChanged(ChangeEvent evt) {
		if (getPanel() != null) {
			// The detail tab settings go through the panel's update methods rather than being set
			// as panel fields.
			getPanel().updateTaccheCorte((Integer) jSpinnerIntervalloTaccheCorteDettagli.getValue());
		}
	}

	final void jSpinnerIntervalloTaccheLungheDettagliStateChanged(ChangeEvent evt) {
		if (getPanel() != null) {
			getPanel().updateTaccheLunghe((Integer) jSpinnerIntervalloTaccheLungheDettagli.getValue());
		}
	}

	final void jSpinnerIntervalloTaccheGrigieDettagliStateChanged(ChangeEvent evt) {
		if (getPanel() != null) {
			getPanel().updateTaccheGrigie((Integer) jSpinnerIntervalloTaccheGrigieDettagli.getValue());
		}
	}

	/**
	 * Returns the typed step if it is a positive integer; otherwise it resets the field to the
	 * default and returns that. " 30 " gives 30, while "abc", "0" or "-5" give 60.
	 */
	private int getPassoIstogramma() {
		try {
			int passo = Integer.parseInt(jTextFieldHistogramStepSize.getText().trim());
			if (passo > 0) {
				return passo;
			}
		} catch (NumberFormatException e) {
		}
		jTextFieldHistogramStepSize.setText(String.valueOf(DettagliOccupazioneBinariCircolato.PASSO_ISTOGRAMMA_PREDEFINITO));
		return DettagliOccupazioneBinariCircolato.PASSO_ISTOGRAMMA_PREDEFINITO;
	}

	final void jTextFieldHistogramStepSizeFocusLost(FocusEvent evt) {
		if (getPanel() != null) {
			getPanel().updateHistogramStep(getPassoIstogramma());
		}
	}

	final void jTextFieldHistogramStepSizeActionPerformed(ActionEvent evt) {
		// Enter reuses the focus-lost path; the event argument is not read, so passing null does
		// no harm.
		jTextFieldHistogramStepSizeFocusLost(null);
	}

	final void jCheckBoxMostraRigheOrizzontaliActionPerformed(ActionEvent evt) {
		if (getPanel() != null) {
			getPanel().updateMostraRigheOrizzontali(jCheckBoxMostraRigheOrizzontali.isSelected());
		}
	}

	final void jCheckBoxTaccheCorteActionPerformed(ActionEvent evt) {
		if (getPanel() != null) {
			getPanel().updateMostraTaccheCorte(jCheckBoxTaccheCorte.isSelected());
		}
	}

	final void jCheckBoxTaccheLungheActionPerformed(ActionEvent evt) {
		if (getPanel() != null) {
			getPanel().updateMostraTaccheLunghe(jCheckBoxTaccheLunghe.isSelected());
		}
	}

	final void jCheckBoxTaccheGrigieActionPerformed(ActionEvent evt) {
		if (getPanel() != null) {
			getPanel().updateMostraTaccheGrigie(jCheckBoxTaccheGrigie.isSelected());
		}
	}

	/**
	 * Selects the collections of the group chosen, and only those.
	 */
	final void jComboBoxGruppoCollezioniActionPerformed(ActionEvent evt) {
		// Ignores the events fired while the group combo is being filled, and the null selection
		// left by setSelectedIndex(-1).
		if (isSelectingGroupOfCollections || gruppoCollezioniModel.getSelectedItem() == null) {
			return;
		}
		DatiGruppoCollezioni gruppo = mapGruppiCollezioni.get((String) gruppoCollezioniModel.getSelectedItem());
		if (gruppo == null) {
			return;
		}
		// Ticks exactly the group's collections and unticks every other one, with the flag raised
		// while the boxes change.
		isSelectingGroupOfCollections = true;
		for (Map.Entry<Integer, JCheckBox> e : mapCheckCollezioni.entrySet()) {
			e.getValue().setSelected(gruppo.getCollezioniIncluse().contains(e.getKey()));
		}
		isSelectingGroupOfCollections = false;
	}

	final void jCheckBoxCaricaFileItemStateChanged(ItemEvent evt) {
		jButtonCaricaFile.setEnabled(jCheckBoxCaricaFile.isSelected());
		// Unticking drops the chosen file and resets the button label, so the next load does not
		// use the file.
		if (!jCheckBoxCaricaFile.isSelected()) {
			interfacciaFile = null;
			jButtonCaricaFile.setText(t("sceltaFile"));
		}
	}

	final void jButtonCaricaFileActionPerformed(ActionEvent evt) {
		JFileChooser fc = new JFileChooser();
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			// The file interface is created as soon as a file is chosen, but the form only uses it
			// on the next load.
			interfacciaFile = InterfacciaFile.createNew(fc.getSelectedFile(), interfacciaOrario, true);
			jButtonCaricaFile.setText(fc.getSelectedFile().getName());
		}
	}

	/**
	 * Gives a new detail window the settings chosen here.
	 */
	void setSettingsDettagli(DettagliOccupazioneBinariCircolato dettagli) {
		// Called by the chooser before a detail window is shown. It copies the whole detail tab,
		// including a fresh parse of the histogram step, which can reset a bad value in the field
		// to the default.
		dettagli.updateTaccheCorte((Integer) jSpinnerIntervalloTaccheCorteDettagli.getValue());
		dettagli.updateTaccheLunghe((Integer) jSpinnerIntervalloTaccheLungheDettagli.getValue());
		dettagli.updateTaccheGrigie((Integer) jSpinnerIntervalloTaccheGrigieDettagli.getValue());
		dettagli.updateMostraRigheOrizzontali(jCheckBoxMostraRigheOrizzontali.isSelected());
		dettagli.updateMostraTaccheCorte(jCheckBoxTaccheCorte.isSelected());
		dettagli.updateMostraTaccheLunghe(jCheckBoxTaccheLunghe.isSelected());
		dettagli.updateMostraTaccheGrigie(jCheckBoxTaccheGrigie.isSelected());
		dettagli.updateHistogramStep(getPassoIstogramma());
	}

	@Override
	public void dataRefreshed(FiltroTreni filtro) {
		// Reloads only when trains or the network changed; other refreshes leave the diagram as it
		// is.
		if (!filtro.treniModificati.isEmpty() || filtro.reteModificata) {
			aggiornaPanel();
		}
	}

	@Override
	public void aggiornaBottoneSalva() {
	}

	@Override
	public void print() {
		// Previews the panel at its current size; before the first load there is no panel and
		// nothing happens.
		OccupazioneBinariCircolatoPanel p = getPanel();
		if (p != null) {
			new PrintPreviewFrame(trenoBase.trenoMain, p, null, p.getWidth(), p.getHeight()).setVisible(true);
		}
	}

	@Override
	public void save() {
		interfacciaOrario.saveData();
	}

	@Override
	public void close() {
		// Settings are saved before anything is disposed, so the next opening restores them.
		salvaDati();
		if (occupazioneBinariForm != null) {
			occupazioneBinariForm.dispose();
		}
		TimetableFactory.isEditable(this);
		dispose();
	}

	/**
	 * Maps each listed station name, in the current code type, to its station. It is empty until
	 * aggiornaStazioni runs and is replaced on each refresh.
	 */
	private Map<String, DatiLocalita> mapStazioni = new HashMap<>();
	private JComboBox<IDatiTipoCodice> jComboBoxTipiCodice;
	private JComboBox<String> jComboBoxStazione;
	private DatePicker datePickerDataFrom;
	private DatePicker datePickerDataTo;
	private JButton jButtonShiftIndietro;
	private JButton jButtonShiftAvanti;
	private JTextField jTextOraInizio;
	private JTextField jTextDurata;
	private JCheckBox[] jCheckBoxGiorni;
	private JCheckBox jCheckBoxCaricaFile;
	private JButton jButtonCaricaFile;
	private JButton jButtonCarica;
	private JButton jButtonEsportaCSV;
	private JButton jButtonSalvaImmagine;
	private JCheckBox jCheckBoxAncheDefault;
	private JCheckBox jCheckBoxOccupazioni;
	private JCheckBox jCheckBoxMostraComposizioni;
	private JCheckBox jCheckBoxShowCollections;
	private JSpinner jSpinnerIntervalloTaccheCorte;
	private JSpinner jSpinnerIntervalloTaccheLunghe;
	private JSpinner jSpinnerIntervalloTaccheGrigie;
	private JComboBox<String> jComboBoxVisualizzazioneTrainNumber;
	private JTextField jTextFieldSeparatoreNumeroTreno;
	private JRadioButton jRadioButtonColoriCategorie;
	private JRadioButton jRadioButtonColoriTreni;
	private JRadioButton jRadioButtonColoriTOC;
	private JSpinner jSpinnerIntervalloTaccheCorteDettagli;
	private JSpinner jSpinnerIntervalloTaccheLungheDettagli;
	private JSpinner jSpinnerIntervalloTaccheGrigieDettagli;
	private JCheckBox jCheckBoxTaccheCorte;
	private JCheckBox jCheckBoxTaccheLunghe;
	private JCheckBox jCheckBoxTaccheGrigie;
	private JCheckBox jCheckBoxMostraRigheOrizzontali;
	private JTextField jTextFieldHistogramStepSize;
	private JPanel jPanelCollezioni;
	private JPanel jPanelBinari;
}
