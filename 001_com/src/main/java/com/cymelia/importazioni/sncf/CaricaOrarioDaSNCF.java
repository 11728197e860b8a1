/*
 * Imports train timetables from a semicolon-separated text file, in one of two column layouts,
 * into the open timetable through a Swing window. The OK button starts a background thread that
 * runs carica, which checks the inputs and resets the per-run maps and counters. Then
 * importaGeneric reads the file and groups consecutive lines that share a train number and date.
 * parseTreno turns each group into a route and either reuses a matching existing train or creates
 * a new one, marking the service day in an occurrence array. At the end, aggiornaOccorrenze writes
 * the arrays back as periodicity. Cancelling, or data changed elsewhere, sets flags that the read
 * loop checks before each line.
 */
package com.cymelia.importazioni.sncf;

import com.cymelia.core.bitmask.PathMetric;
import com.cymelia.core.bitmask.RoutePlanner;
import com.cymelia.core.bitmask.RouteResult;
import com.cymelia.core.bitmask.TravelTimeInterpolator;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.DateUtils2;
import com.cymelia.database.SaveFeedback;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.PlaceholderTextField;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.modello.editor.ErroreOperazione;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoArco;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiPeriodicitaTreno;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TipoPassaggio;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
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
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;

/**
 * The frame listens for data changes through dataRefreshed and acts as a document handle through
 * close, print and save; print, save and aggiornaBottoneSalva do nothing here.
 */
public class CaricaOrarioDaSNCF extends BaseFrame implements AscoltatoreDati, DocumentHandle {

	/**
	 * Runs carica off the Swing event thread, so the window can show progress and accept a cancel
	 * while the file is read.
	 */
	private class ThreadImportazione extends Thread {

		private CaricaOrarioDaSNCF frame;
		
		public ThreadImportazione(CaricaOrarioDaSNCF frame) {
			this.frame = frame;
		}
		
		@Override
		public void run() {
			
			frame.carica();
			
		}
		
	}
	
	/**
	 * The two input layouts. FORMATO_1 has the date in field 0 and the train number in field 1,
	 * with one line per arrival, departure or pass; FORMATO_2 has the train number in field 0, the
	 * date in field 1, and all times of a stop on one line.
	 */
	private enum Formato { FORMATO_1, FORMATO_2 };
	
	/**
	 * Key under which this window's settings are kept in TrenoMain.defaultData.datiModuli.
	 */
	private static String nomeModulo = "CaricaOrarioDaSNCF";
	
	private TrenoBase trenoBase;
	private IDatiTipoCodice tipoCodice;
	
	/**
	 * importaTipo1 or importaTipo2 sets dateFormat, dateFormatLength and timeFormat before
	 * reading; the date parsers read only the first dateFormatLength characters of the date field.
	 */
	private SimpleDateFormat dateFormat;
	private int dateFormatLength;
	private SimpleDateFormat timeFormat;
	
	/**
	 * Log window used when messages do not go to a file; carica sets it to null at the start of
	 * each run and inizializzaLog may create it.
	 */
	private ParserLogFrame2 log;
	/**
	 * Stays false until the constructor has filled the combos, so
	 * jComboBoxTipoCodiceActionPerformed ignores the events fired while items are added.
	 */
	private boolean inizializzato = false;
	
	private Map<String, Integer> mapNomiLocalita;
	private InterfacciaOrario interfacciaOrario;
	
	/**
	 * Non-null while an import is running. jButtonOKActionPerformed uses it to refuse a second
	 * start, and dataRefreshed uses it to choose between cancelling and refreshing; carica clears
	 * it in its finally block.
	 */
	private ThreadImportazione threadImportazione = null;
	
	// se viene annullata
	private boolean annullato;
	// se true, l'importazione viene interrotta
	private boolean modificaConcorrente;

	private ResourceBundle testi;
	/**
	 * Train numbers imported in this run. A Set, so a train found on several days counts once,
	 * while treniSkipped counts every group that failed.
	 */
	private Set<String> treniSuccess;
	private int treniSkipped;
	/**
	 * Location ids by description for the chosen code type; for format 2 the key is field 2 and
	 * field 3 joined by "+".
	 */
	private Map<String, Integer> mapDescrizioniIdLocalita;
	/**
	 * Case-insensitive, so category text from the file matches regardless of letter case.
	 */
	private TreeMap<String, Integer> mapDescrizioneCategoria;
	/**
	 * Composition by description for the chosen code type, filled for format 2 only and looked up
	 * with field 8.
	 */
	private TreeMap<String, IDatiComposizione> mapDescrizioneComposizione;
	/**
	 * One boolean per scenario day for each train touched in this run; aggiornaOccorrenze writes
	 * these arrays back at the end.
	 */
	private Map<TrenoRiferimento, boolean[]> mapOccorrenzeTreni;
	/**
	 * When logFile is non-null, addEvent writes to logWriter instead of the log window.
	 */
	private File logFile = null;
	private BufferedWriter logWriter = null;
	/**
	 * Created anew in carica for each run; parsePercorso calls completePath on it to extend a
	 * route to the next location.
	 */
	private RoutePlanner umpt;
	/**
	 * Category id taken from the combo in carica and put on every format-1 row.
	 */
	private Integer idCategoriaFormato1 = null;
	private DBConnector con;
	/**
	 * Arcs grouped by their origin location, built for format 2, so ricavaIdArcoFormato2 scans
	 * only the arcs leaving one stop.
	 */
	private Map<Integer, Set<DatiArco>> mapArchiUscentiLocalita;
	/**
	 * Line id by line description for the chosen code type, skipping null or empty descriptions.
	 */
	private Map<String, Integer> mapNomiLinea;
	
	/**
	 * Creates new form CaricaOrarioDaSNCF
	 */
	public CaricaOrarioDaSNCF() {
		initComponents();
	}
	
	/**
	 * The order matters. The timetable interface and text bundle come first, then the combo is
	 * filled and tipoCodice is set. Then the stored settings are restored, and only after that is
	 * inizializzato set. Finally the handlers run once by hand so the enabled state matches the
	 * restored selections.
	 */
	public CaricaOrarioDaSNCF(TrenoBase trenoBase) {
		
		this.interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
		this.trenoBase = trenoBase;
		con = new DBConnector(trenoBase.trenoMain.connection, trenoBase.scenario.idScenario);
		
		try {
			testi = ResourceBundle.getBundle("com.cymelia.importazioni.sncf.testi", TrenoMain.lingua);
			// The process exits when the bundle is missing or its VersioneProgramma entry differs
			// from TrenoMain.versioneProgramma.
			if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
				System.exit(0);
			}
		} catch (MissingResourceException e) {
			System.exit(0);
		}
		
		initComponents();
		
		// Drops the placeholder items that initComponents put in the model before the real code
		// type names are added.
		jComboBoxTipoCodice.removeAllItems();
		
		// The names are added in the key order of the registry map, and the first one added
		// becomes the selected item.
		for (String name : interfacciaOrario.getCataloghi().getRegistroTipiCodice().getMappaNomi().keySet()) {
			jComboBoxTipoCodice.addItem(name);
		}
		// This needs the registry to hold at least one name; with none, getSelectedItem returns
		// null.
		tipoCodice = interfacciaOrario.getCataloghi().getRegistroTipiCodice().cercaPerDescrizione(jComboBoxTipoCodice.getSelectedItem().toString());
		
		caricaTesti();
		caricaDati();
		
		// Categories are loaded explicitly here because the combo event fired by caricaDati was
		// ignored while inizializzato was false.
		ricaricaClassifica();
		inizializzato = true;
		// Called with null events to apply the enabled state of the log-file and category controls
		// after the restored selections.
		jCheckBoxLogSuFileItemStateChanged(null);
		jComboBoxTipoCodiceActionPerformed(null);
		jRadioButtonFormato1ItemStateChanged(null);
		jRadioButtonFormato2ItemStateChanged(null);
		
	}

	/**
	 * Builds the widgets with provisional texts that caricaTesti replaces, and wires each listener
	 * with this frame.
	 */
	@SuppressWarnings("unchecked")
    private void initComponents()
	{

		buttonGroup = new ButtonGroup();
		jButtonOK = new JButton();
		jButtonAnnulla = new JButton();
		jLabelFile = new JLabel();
		jButtonSfoglia = new JButton();
		jLabelTipoCodice = new JLabel();
		jComboBoxTipoCodice = new JComboBox<>();
		jLabelCategoria = new JLabel();
		jComboBoxCategoria = new JComboBox<>();
		jRadioButtonFormato1 = new JRadioButton();
		jRadioButtonFormato2 = new JRadioButton();
		placeHolderFile = new PlaceholderTextField();
		jLabelStato = new JLabel();
		jCheckBoxLogSuFile = new JCheckBox();
		placeHolderLogFile = new PlaceholderTextField();
		jButtonLogFile = new JButton();
		jSeparator1 = new JSeparator();

		// Closing the window does not dispose it directly; it is left to the window listener
		// registered on the next line.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new CaricaOrarioDaSNCFClosure(this));

		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new CaricaOrarioDaSNCFClosure2(this));

		jButtonAnnulla.setText("Cancel");
		jButtonAnnulla.addActionListener(new CaricaOrarioDaSNCFClosure3(this));

		jLabelFile.setText("File:");

		jButtonSfoglia.setText("Open");
		jButtonSfoglia.addActionListener(new CaricaOrarioDaSNCFClosure4(this));

		jLabelTipoCodice.setText("Type name");

		jComboBoxTipoCodice.setModel(new DefaultComboBoxModel<>(new String[]
		{ "Item 1", "Item 2", "Item 3", "Item 4" }));
		jComboBoxTipoCodice.addActionListener(new CaricaOrarioDaSNCFClosure5(this));

		jLabelCategoria.setText("Train category");

		jComboBoxCategoria.setModel(new DefaultComboBoxModel<>(new String[]
		{ "Item 1", "Item 2", "Item 3", "Item 4" }));

		// Both radio buttons share one group, so exactly one format is selected, and format 1 is
		// the default.
		buttonGroup.add(jRadioButtonFormato1);
		jRadioButtonFormato1.setSelected(true);
		
		
		jRadioButtonFormato1.setText("Format 1");
		jRadioButtonFormato1.addItemListener(new CaricaOrarioDaSNCFClosure6(this));
		
		
		buttonGroup.add(jRadioButtonFormato2);
		jRadioButtonFormato2.setText("Format 2");
		jRadioButtonFormato2.addItemListener(new CaricaOrarioDaSNCFClosure7(this));

		jLabelStato.setHorizontalAlignment(SwingConstants.CENTER);
		jLabelStato.setText(" ");

		jCheckBoxLogSuFile.setText("jCheckBox1");
		jCheckBoxLogSuFile.addItemListener(new CaricaOrarioDaSNCFClosure8(this));

		jButtonLogFile.setText("jButton4");
		jButtonLogFile.addActionListener(new CaricaOrarioDaSNCFClosure9(this));

		// Lays out five rows from top to bottom: file, then code type, category and format, then
		// the separator, then the log file, then the OK, status and Cancel row.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(Alignment.LEADING)
					.addGroup(Alignment.TRAILING, layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(Alignment.TRAILING)
							.addComponent(jSeparator1)
							.addGroup(Alignment.LEADING, layout.createSequentialGroup()
								.addComponent(jButtonOK)
								.addPreferredGap(ComponentPlacement.RELATED)
								.addComponent(jLabelStato, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addPreferredGap(ComponentPlacement.RELATED)
								.addComponent(jButtonAnnulla))
							.addGroup(Alignment.LEADING, layout.createSequentialGroup()
								.addComponent(jCheckBoxLogSuFile)
								.addPreferredGap(ComponentPlacement.RELATED)
								.addComponent(placeHolderLogFile, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addPreferredGap(ComponentPlacement.RELATED)
								.addComponent(jButtonLogFile))
							.addGroup(Alignment.LEADING, layout.createSequentialGroup()
								.addGroup(layout.createParallelGroup(Alignment.LEADING)
									.addComponent(jLabelTipoCodice)
									.addComponent(jLabelFile, Alignment.TRAILING))
								.addPreferredGap(ComponentPlacement.RELATED)
								.addGroup(layout.createParallelGroup(Alignment.LEADING)
									.addGroup(layout.createSequentialGroup()
										.addComponent(placeHolderFile, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addPreferredGap(ComponentPlacement.RELATED)
										.addComponent(jButtonSfoglia))
									.addGroup(layout.createSequentialGroup()
										.addComponent(jComboBoxTipoCodice, GroupLayout.PREFERRED_SIZE, 170, GroupLayout.PREFERRED_SIZE)
										.addGap(18, 18, 18)
										.addComponent(jLabelCategoria)
										.addPreferredGap(ComponentPlacement.RELATED)
										.addComponent(jComboBoxCategoria, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
										.addGap(18,18,18)
										.addComponent(jRadioButtonFormato1)
										.addPreferredGap(ComponentPlacement.UNRELATED)
										.addComponent(jRadioButtonFormato2)
										.addGap(0, 153, Short.MAX_VALUE)))))
						.addContainerGap())
			);
		layout.setVerticalGroup(
				layout.createParallelGroup(Alignment.LEADING)
					.addGroup(Alignment.TRAILING, layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(Alignment.BASELINE)
							.addComponent(jLabelFile)
							.addComponent(jButtonSfoglia)
							.addComponent(placeHolderFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(Alignment.BASELINE)
							.addComponent(jLabelTipoCodice)
							.addComponent(jComboBoxTipoCodice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addComponent(jLabelCategoria)
							.addComponent(jComboBoxCategoria, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addComponent(jRadioButtonFormato2)
							.addComponent(jRadioButtonFormato1)
						)
						.addPreferredGap(ComponentPlacement.RELATED, 6, Short.MAX_VALUE)
						.addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(Alignment.BASELINE)
							.addComponent(jCheckBoxLogSuFile)
							.addComponent(placeHolderLogFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addComponent(jButtonLogFile))
						.addPreferredGap(ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(Alignment.BASELINE)
							.addComponent(jButtonOK)
							.addComponent(jButtonAnnulla)
							.addComponent(jLabelStato))
						.addContainerGap())
			);

		pack();
	}

	/**
	 * The window close button and Cancel both go through close, so settings are saved and a
	 * running import is cancelled.
	 */
	final void formWindowClosing(WindowEvent evt)
    {
	close();
    }

	final void jButtonAnnullaActionPerformed(ActionEvent evt)
    {
	close();
    }

	/**
	 * Creates the module's settings map the first time, then restores window placement and control
	 * states. Defaults are the first code type name, format 1 and no file log; the category is
	 * restored only if it was stored before.
	 */
	private void caricaDati()
    {
	if (!TrenoMain.defaultData.datiModuli.containsKey(nomeModulo))
	    TrenoMain.defaultData.datiModuli.put(nomeModulo, new HashMap<>());

	// A raw map shared with other code through TrenoMain.defaultData. The boolean casts below need
	// the stored values to be Boolean.
	Map map = TrenoMain.defaultData.datiModuli.get(nomeModulo);

	WindowPlacement.restoreWindow(this, map);

	jComboBoxTipoCodice.setSelectedItem(map.getOrDefault("TipoCodice", interfacciaOrario.getCataloghi().getRegistroTipiCodice().getMappaNomi().isEmpty() ? null : interfacciaOrario.getCataloghi().getRegistroTipiCodice().getMappaNomi().keySet().iterator().next()));
	jRadioButtonFormato1.setSelected((boolean) map.getOrDefault("formato1", true));
	jRadioButtonFormato2.setSelected((boolean) map.getOrDefault("formato2", false));
	jCheckBoxLogSuFile.setSelected((boolean) map.getOrDefault("logSuFile", false));

	if (map.containsKey("categoriaFormato1"))
	    jComboBoxCategoria.setSelectedItem(map.get("categoriaFormato1"));

    }

    /**
     * Relies on caricaDati having created the module map. A null code type or category is not
     * stored, so the previous stored value stays.
     */
    private void salvaDati() {

	Map map = TrenoMain.defaultData.datiModuli.get(nomeModulo);

	WindowPlacement.saveWindowState(this, map);

	if (null != jComboBoxTipoCodice.getSelectedItem())
	    map.put("TipoCodice", jComboBoxTipoCodice.getSelectedItem());

	map.put("formato1", jRadioButtonFormato1.isSelected());
	map.put("formato2", jRadioButtonFormato2.isSelected());

	if (jComboBoxCategoria.getSelectedItem() != null)
	    map.put("categoriaFormato1", jComboBoxCategoria.getSelectedItem());
	
	map.put("logSuFile", jCheckBoxLogSuFile.isSelected());
    }

	/**
	 * Settings are saved before dispose while the widgets still hold their state. annullaTask sets
	 * annullato so a running read loop stops at its next line.
	 */
	@Override
    public void close() {
	
	super.closeTrenoFrame();
	
	salvaDati();

	annullaTask();

	TimetableFactory.release(this);

	dispose();
    }

	/**
	 * Walks consecutive stops and, when an arrival is not after the previous departure and lies
	 * less than 12 hours before it, moves the arrival to one second after that departure. Example:
	 * previous departure 36000, arrival 35990 gives diff -10, so the arrival becomes 36001. Pairs
	 * where either time is missing are left as they are.
	 */
	private void correggiOreCoincidentiPercorso(LinkedList<DatiPercorsoLocalita> percorso) {
		
		if (percorso.isEmpty())
			return;
		
		Iterator<DatiPercorsoLocalita> iterator = percorso.iterator();
	
		DatiPercorsoLocalita fermataPrecedente = iterator.next();
		
		DatiPercorsoLocalita fermata;
		int durSottofermata;
		
		while (iterator.hasNext()) {
			
			fermata = iterator.next();
			
			if (fermataPrecedente.oraPartenza != null && fermata.oraArrivo != null) {
				
				// Times are seconds from the start of the service date, as produced by
				// ricavaOraFormato1 and ricavaOraFormato2.
				int diff = fermata.oraArrivo - fermataPrecedente.oraPartenza;
				
				if (diff > 0)
					fermataPrecedente = fermata;
				else if (diff > -12*3600) {
					
					// Kept dwell: zero at a stop of type TRANSITO or when either time is missing,
					// otherwise the original departure minus arrival, so after shifting the
					// arrival the departure moves by the same amount. Example: previous departure
					// 36000, arrival 36000, departure 36060 gives arrival 36001, departure 36061.
					durSottofermata = (fermata.tipoPassaggio == TipoPassaggio.TRANSITO || fermata.oraPartenza == null || fermata.oraArrivo == null) ? 0 : fermata.oraPartenza - fermata.oraArrivo;
					
					if (fermataPrecedente.oraPartenza != null)
						fermata.oraArrivo = fermataPrecedente.oraPartenza + 1;
					
					else if (fermata.oraArrivo != null)
						++fermata.oraArrivo;

					fermata.oraPartenza = fermata.oraArrivo + durSottofermata;
				}
			}

			fermataPrecedente = fermata;

		}
		
	}
	
	/**
	 * A second click while the thread exists is ignored; the thread clears the field when carica
	 * ends.
	 */
	final void jButtonOKActionPerformed(ActionEvent evt)
    {

	if (threadImportazione != null)
	    return;

	threadImportazione = new ThreadImportazione(this);
	threadImportazione.start();
    }

	/**
	 * Runs on the import thread. The early returns below also pass through finally, which clears
	 * threadImportazione and calls sblocca. If the run is cancelled, the occurrence arrays
	 * gathered so far are still written, a save is offered and the partial counts are reported.
	 */
	final void carica() {
		
		try {

			log = null;

			// Returns without importing when the OK button is disabled.
			if (!jButtonOK.isEnabled())
				return;

			String fileName = placeHolderFile.getText().trim();

			// The file must exist and be readable; an empty path counts as invalid.
			if (fileName.isEmpty() || !new File(fileName).exists() || !new File(fileName).canRead()) {
				Dialogs.showMessageWithType(this, testi.getString("CaricaOrarioDaSNCF.fileNonValido"), testi.getString("CaricaOrarioDaSNCF.fileNonValidoTitolo"), JOptionPane.WARNING_MESSAGE);
				return;
			}
			
			// The category is looked up whatever the format, but only format 1 requires it.
			idCategoriaFormato1 = mapDescrizioneCategoria.get((String) jComboBoxCategoria.getSelectedItem());
			
			if (jRadioButtonFormato1.isSelected() && idCategoriaFormato1 == null) {
				Dialogs.showMessageWithType(this, testi.getString("CaricaOrarioDaSNCF.nessunaCategoria"), testi.getString("CaricaOrarioDaSNCF.nessunaCategoriaTitolo"), JOptionPane.WARNING_MESSAGE);
				return;
			}

			setInCaricamento(testi.getString("CaricaOrarioDaSNCF.importazioneInCorso"));
			setIndeterminate(true);
			setAnnullabile(true);

			inizializzaLog();
			
			umpt = new RoutePlanner(interfacciaOrario);
			
			annullato = false;
			modificaConcorrente = false;
			
			treniSkipped = 0;
			mapOccorrenzeTreni = new HashMap<>();
			treniSuccess =  new HashSet<>();

			// tipoCodice is read again from the combo so the run uses the current selection.
			tipoCodice = interfacciaOrario.getCataloghi().getRegistroTipiCodice().cercaPerDescrizione((String) jComboBoxTipoCodice.getSelectedItem());

			mapDescrizioniIdLocalita = interfacciaOrario.getInfrastruttura().getMappaDescrizioniLocalita(tipoCodice.getID());

			if (jRadioButtonFormato1.isSelected())
				importaTipo1();
			else if (jRadioButtonFormato2.isSelected())
				importaTipo2();

			// From here the run can no longer be cancelled, and occurrences are written even when
			// the file loop stopped early.
			setIndeterminate(true);
			setAnnullabile(false);
			setMessaggio(testi.getString("CaricaOrarioDaSNCF.salvataggioOccorrenze"));
			aggiornaOccorrenze();
			
			if (!annullato) {
				// The save dialog is shown only when at least one train was imported; the
				// completion message reports imported and skipped counts.
				if (!treniSuccess.isEmpty()) {
					setMessaggio(testi.getString("CaricaOrarioDaSNCF.salvataggio"));
					SaveFeedback.showSaveResult(interfacciaOrario, this);
				}
				Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("CaricaOrarioDaSNCF.completato"), treniSuccess.size(), treniSkipped), testi.getString("CaricaOrarioDaSNCF.completatoTitolo"), JOptionPane.QUESTION_MESSAGE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			threadImportazione = null;

			// On cancel the partial result is offered for saving and the imported and skipped
			// counts are shown.
			if (annullato) {
				setAnnullabile(false);
				setMessaggio(testi.getString("CaricaOrarioDaSNCF.salvataggio"));
				SaveFeedback.showSaveResult(interfacciaOrario, this);
				Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("CaricaOrarioDaSNCF.annullato"), treniSuccess.size(), treniSkipped), testi.getString("CaricaOrarioDaSNCF.annullatoTitolo"), JOptionPane.QUESTION_MESSAGE);
			}

			sblocca();
			
			// Closes the file log if one was opened; otherwise the log window is told the run has
			// finished.
			if (logWriter != null)
				try {
					logWriter.close();
				} catch (IOException e) {}
			else if (log != null)
				log.finish();
			

		}
		
	}

	/**
	 * Opens in the last directory used, stored as a File under "Directory", and stores the parent
	 * of the chosen file for next time.
	 */
	final void jButtonSfogliaActionPerformed(ActionEvent evt)
    {
	JFileChooser chooser = new JFileChooser();
	chooser.setAcceptAllFileFilterUsed(true);
	chooser.setDialogTitle(testi.getString("CaricaOrarioDaSNCF.selezionaFileSNCF"));
	chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
	chooser.setFileFilter(new SimpleFileFilter("csv"));

	if ((TrenoMain.defaultData.datiModuli.get(nomeModulo)).get("Directory") != null)
	    chooser.setCurrentDirectory((File) (TrenoMain.defaultData.datiModuli.get(nomeModulo)).get("Directory"));

	if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
	    placeHolderFile.setText(chooser.getSelectedFile().getPath());
	    (TrenoMain.defaultData.datiModuli.get(nomeModulo)).put("Directory", chooser.getSelectedFile().getParentFile());
	}
    }

	/**
	 * Ignored during construction. Otherwise it updates tipoCodice and rebuilds the categories,
	 * since their descriptions depend on the code type.
	 */
	final void jComboBoxTipoCodiceActionPerformed(ActionEvent evt)
    {
	if (!inizializzato)
	    return;

	if (jComboBoxTipoCodice.getSelectedItem() != null)
	    tipoCodice = interfacciaOrario.getCataloghi().getRegistroTipiCodice().cercaPerDescrizione((String) jComboBoxTipoCodice.getSelectedItem());

	ricaricaClassifica();

    }

	/**
	 * The log path field and its button are enabled only while the checkbox is ticked.
	 */
	final void jCheckBoxLogSuFileItemStateChanged(ItemEvent evt)
    {
	placeHolderLogFile.setEnabled(jCheckBoxLogSuFile.isSelected());
	jButtonLogFile.setEnabled(jCheckBoxLogSuFile.isSelected());
    }

	/**
	 * Stores the full chosen path under "logDir" and reuses it as the starting directory. The file
	 * need not exist yet, because inizializzaLog creates it.
	 */
	final void jButtonLogFileActionPerformed(ActionEvent evt)
    {
	JFileChooser chooser = new JFileChooser();
	String dir = (String) (TrenoMain.defaultData.datiModuli.get(nomeModulo)).getOrDefault("logDir", ".");
	chooser.setCurrentDirectory(new File(dir));
	chooser.setDialogTitle(testi.getString("CaricaOrarioDaSNCF.logFile"));
	chooser.setAcceptAllFileFilterUsed(false);

	if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
	    placeHolderLogFile.setText(chooser.getSelectedFile().toString());
	    (TrenoMain.defaultData.datiModuli.get(nomeModulo)).put("logDir", chooser.getSelectedFile().toString());
	}
    }

	/**
	 * Both format handlers do the same thing: the category controls are enabled only for format 1,
	 * the one layout that takes its category from the combo.
	 */
	final void jRadioButtonFormato2ItemStateChanged(ItemEvent evt)
    {
	jLabelCategoria.setEnabled(jRadioButtonFormato1.isSelected());
	jComboBoxCategoria.setEnabled(jRadioButtonFormato1.isSelected());
    }

	final void jRadioButtonFormato1ItemStateChanged(ItemEvent evt)
    {
	jLabelCategoria.setEnabled(jRadioButtonFormato1.isSelected());
	jComboBoxCategoria.setEnabled(jRadioButtonFormato1.isSelected());
    }

	/**
	 * Maps each category's description for the current code type to its id. When two categories
	 * share a description, case-insensitively, the later one wins. The combo is refilled in sorted
	 * order and the previous selection is set again.
	 */
	private void ricaricaClassifica()
    {

	mapDescrizioneCategoria = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	for (IDatiCategoriaTreno categoria : interfacciaOrario.getCataloghi().getCategorieTreno().elencaCategorie())
	    mapDescrizioneCategoria.put(categoria.getDescrizione(tipoCodice), categoria.getID());

	Object selectedItem = jComboBoxCategoria.getSelectedItem();

	jComboBoxCategoria.removeAllItems();

	for (String descrizione : mapDescrizioneCategoria.keySet())
	    jComboBoxCategoria.addItem(descrizione);

	jComboBoxCategoria.setSelectedItem(selectedItem);

    }

	/**
	 * Format 1 dates are the first 10 characters of field 0, and timestamps carry date and time to
	 * the second.
	 */
	private void importaTipo1() {
		
		dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		dateFormatLength = 10;
		timeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		
		importaGeneric(Formato.FORMATO_1);
		
	}

	/**
	 * Builds the lookup maps that only format 2 needs (compositions, outgoing arcs and line names)
	 * before setting the compact 8-character date formats.
	 */
	private void importaTipo2() {

		String nomeComposizione;

		mapDescrizioneComposizione = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

		for (IDatiComposizione composizione : interfacciaOrario.getCataloghi().getComposizioni().elencaComposizioni()) {
			nomeComposizione = composizione.getDescrizione(tipoCodice);
			if (nomeComposizione != null)
				mapDescrizioneComposizione.put(nomeComposizione, composizione);
		}

		mapArchiUscentiLocalita = new HashMap<>();
		
		// Groups every arc under its origin location.
		for (DatiArco datiArco : interfacciaOrario.getInfrastruttura().getArchi().values()) {
			if (!mapArchiUscentiLocalita.containsKey(datiArco.idLocalitaProvenienza))
				mapArchiUscentiLocalita.put(datiArco.idLocalitaProvenienza, new HashSet<>());
			mapArchiUscentiLocalita.get(datiArco.idLocalitaProvenienza).add(datiArco);
		}
		
		mapNomiLinea = new HashMap<>();
		String descrizione;
		
		for (DatiLinea linea : interfacciaOrario.getInfrastruttura().getMappaLinee().values()) {
			descrizione = linea.getDescrizione(tipoCodice);
			if (descrizione != null && !descrizione.isEmpty())
				mapNomiLinea.put(descrizione, linea.getID());
		}
		
		this.dateFormat = new SimpleDateFormat("yyyyMMdd");
		this.dateFormatLength = 8;
		this.timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		
		importaGeneric(Formato.FORMATO_2);

	}

	/**
	 * Reads the file as ISO-8859-1. It skips leading lines until one has a date that parses, then
	 * groups consecutive lines with the same train number and date. A group is imported when a
	 * line with another key arrives, and the last group after end of file. Lines of the same train
	 * and date that are not adjacent form separate groups.
	 */
	private void importaGeneric(Formato formato) {

		mapNomiLocalita = new HashMap<>();

		for (DatiLocalita localita : interfacciaOrario.getInfrastruttura().getLocalita().values()) {
			String nome = localita.getDescrizione(tipoCodice);
			if (nome != null)
				mapNomiLocalita.put(nome.trim(), localita.idLocalita);
		}

		File f = new File(placeHolderFile.getText());
		if (!f.exists())
			return;

		// Change notifications are suspended for the whole read and resumed in finally, which also
		// runs on the early returns.
		interfacciaOrario.getNotificheModifica().sospendi();

		try {

			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(f), "ISO-8859-1"));
			String currentLine;
			String currentID = null;
			Date currentDate = null;
			LinkedList<RigaPianificatoSNCF> righePercorso = null;
			RigaPianificatoSNCF riga;
			boolean isFirstLine = true;
			String numeroTreno;
			
			while ((currentLine = br.readLine()) != null) {

				// Checked before every line, so a cancel or a concurrent change stops the import
				// within one line.
				if (modificaConcorrente || annullato)
					return;

				// le righe iniziali senza una data valida vengono saltate
				if (isFirstLine && currentLine.length() > 0) {
					try {
						switch(formato) {
						case FORMATO_1:
							dateFormat.parse(currentLine.split(";", -1)[0].substring(0, dateFormatLength));
							break;
						case FORMATO_2:
							dateFormat.parse(currentLine.split(";", -1)[1].substring(0, dateFormatLength));
						}
						isFirstLine = false;
					} catch (Exception e) {
						continue;
					}
				}

				riga = parseRigaSNCF(currentLine, formato);

				// Rows that parse to null are ignored without closing the current group. A row
				// with a null date never joins a group, so it starts a new one.
				if (riga != null && riga.numeroTreno.equals(currentID) && riga.data != null && riga.data.equals(currentDate))
					righePercorso.addLast(riga);

				else if (riga != null) {
					
					currentID = riga.numeroTreno;
					currentDate = riga.data;
					
					if (righePercorso != null) {
						
						if (annullato)
							return;

						// Each group is normalised for its layout and imported; a null train
						// number counts as skipped.
						numeroTreno = parseTreno(normalizzaFormato(righePercorso, formato));

						aggiornaProgresso(numeroTreno);
						
					}

					righePercorso = new LinkedList<>();
					righePercorso.addLast(riga);
					
				}

			}

			// The final group has no following key to trigger it, so it is imported here.
			if (righePercorso != null) {

				if (annullato)
					return;
				
				numeroTreno = parseTreno(normalizzaFormato(righePercorso, formato));
				aggiornaProgresso(numeroTreno);
				
			}
			
			br.close();
			
		} catch (IOException ex) {
			// An I/O error ends the read; trains imported up to that point stay in the timetable.
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
		} finally {
			interfacciaOrario.getNotificheModifica().riprendi();
		}
		
	}
	
	/**
	 * Besides the base behaviour, it sets the flag that the read loop and carica check.
	 */
	@Override
	public void annullaTask() {

		super.annullaTask();

		annullato = true;
		
	}

	/**
	 * Cancels and closes if common data or infrastructure change during an import, since the
	 * lookup maps built at the start of the run no longer reflect the data.
	 */
	@Override
	public void dataRefreshed(FiltroTreni filtro) {
		
		/*
		 * Se i dati vengono modificati durante l'importazione, l'importazione viene annullata e la finestra chiusa.
		 */
		if ((filtro.datiComuniModificati || filtro.infrastrutturaModificata) && threadImportazione != null) {
			modificaConcorrente = true;
			annullaTask();
			Dialogs.showMessageWithType(this, testi.getString("CaricaOrarioDaSNCF.infrastrutturaModificata"), testi.getString("CaricaOrarioDaSNCF.infrastrutturaModificataTitolo"), JOptionPane.WARNING_MESSAGE);
			close();
		}

		// aggiorno la classifica
		if (filtro.datiComuniModificati && threadImportazione == null)
			ricaricaClassifica();
		
	}

	@Override
	public void aggiornaBottoneSalva() {}

	/**
	 * Replaces the provisional widget texts with localized ones; each key must exist in the bundle
	 * or getString throws MissingResourceException.
	 */
	private void caricaTesti() {
		
		setTitle(testi.getString("CaricaOrarioDaSNCF.titolo"));
		
		jButtonAnnulla.setText(testi.getString("Generic.Annulla"));
		jButtonOK.setText(testi.getString("Generic.OK"));
		jButtonSfoglia.setText(testi.getString("CaricaOrarioDaSNCF.apri"));
		jLabelCategoria.setText(testi.getString("CaricaOrarioDaSNCF.categoria"));
		jLabelFile.setText(testi.getString("CaricaOrarioDaSNCF.file"));
		jLabelTipoCodice.setText(testi.getString("CaricaOrarioDaSNCF.tipoCodice"));

		placeHolderFile.setPlaceholder(testi.getString("CaricaOrarioDaSNCF.file"));
		
		jRadioButtonFormato1.setText(testi.getString("CaricaOrarioDaSNCF.formato1"));
		jRadioButtonFormato2.setText(testi.getString("CaricaOrarioDaSNCF.formato2"));
		
		jButtonLogFile.setText(testi.getString("CaricaOrarioDaSNCF.selezionaLogFile"));
		placeHolderLogFile.setPlaceholder(testi.getString("CaricaOrarioDaSNCF.logFile"));
		jCheckBoxLogSuFile.setText(testi.getString("CaricaOrarioDaSNCF.logSuFile"));
		
	}

	/**
	 * A null number counts as skipped. Otherwise the number is added to the set, so a train
	 * imported on several days counts once.
	 */
	private void aggiornaProgresso(String numeroTreno) {
		
		if (numeroTreno == null)
			treniSkipped++;
		else treniSuccess.add(numeroTreno);
		
		setMessaggio(MessageFormat.format(testi.getString("CaricaOrarioDaSNCF.progresso"), treniSuccess.size(), treniSkipped));
		
	}

	/**
	 * Parses only the first dateFormatLength characters of field 0 and returns null when the field
	 * is too short or does not parse.
	 */
	private Date ricavaDataFormato1(String[] campi) {
		
		Date data;
		
		try {
			data = dateFormat.parse(campi[0].trim().substring(0, this.dateFormatLength));
		} catch (Exception e) {
			return null;
		}
		
		return data;
	}
	
	/**
	 * Same as the format-1 date parser, but reads field 1.
	 */
	private Date ricavaDataFormato2(String[] campi) {
		
		Date data;

		try {
			data = dateFormat.parse(campi[1].trim().substring(0, this.dateFormatLength));
		} catch (Exception e) {
			return null;
		}
		
		return data;
	}
	
	private String ricavaNumeroTrenoFormato1(String[] campi) {
		return campi[1].trim();
	}
	
	private String ricavaNumeroTrenoFormato2(String[] campi) {
		return campi[0].trim();
	}

	/**
	 * Looks up field 3 alone, unlike format 2, which joins fields 2 and 3.
	 */
	private Integer ricavaIdLocalitaFormato1(String[] campi) {
		
		String nomeLocalita = campi[3].trim();
		Integer idLocalita;
		
		idLocalita = mapDescrizioniIdLocalita.get(nomeLocalita);
		
		return idLocalita;
			
	}

	/**
	 * Null when no location has the description field 2 + "+" + field 3.
	 */
	private Integer ricavaIdLocalitaFormato2(String[] campi) {

		return mapDescrizioniIdLocalita.get(campi[2].trim() + "+" + campi[3].trim());
		
	}

	/**
	 * Field 9, trimmed, must be exactly the name of a constant (D, A or P in the switches below);
	 * anything else is logged and the row is dropped by the caller.
	 */
	private RigaPianificatoSNCF.TipoPassaggio ricavaTipoPassaggioFormato1(String[] campi) {
		
		RigaPianificatoSNCF.TipoPassaggio tipoPassaggio;
		
		try {
			tipoPassaggio = RigaPianificatoSNCF.TipoPassaggio.valueOf(campi[9].trim());
		} catch (Exception e) {
			addEvent(MessageFormat.format(testi.getString("CaricaOrarioDaSNCF.tipoPassaggioSconosciuto"), campi[9].trim(), ricavaNumeroTrenoFormato1(campi), campi[2].trim() + "+" + campi[3].trim()));
			return null;
		}
		
		return tipoPassaggio;
	}
	
	/**
	 * Seconds from the service date to the timestamp in field 10, so times after midnight exceed
	 * 86400. Example: a timestamp 25 hours 30 minutes after the date gives 91800. A parse failure
	 * prints the stack trace and returns null.
	 */
	private Integer ricavaOraFormato1(String[] campi, Date dataOrario) {

		Integer ora;
		long milliseconds;

		try {
			milliseconds = dataOrario.getTime();
			ora = (int)(timeFormat.parse(campi[10].trim()).getTime() - milliseconds)/1000;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return ora;
	}

	/**
	 * Format 2 puts the departure in field 7, the arrival in field 5 and the pass time in field 6;
	 * an empty field fails to parse and gives null.
	 */
	private Integer ricavaOraPartenzaFormato2(String[] campi, Date dataOrario) {
		return ricavaOraFormato2(campi, dataOrario, 7);
	}

	private Integer ricavaOraArrivoFormato2(String[] campi, Date dataOrario) {
		return ricavaOraFormato2(campi, dataOrario, 5);
	}

	private Integer ricavaOraTransitoFormato2(String[] campi, Date dataOrario) {
		return ricavaOraFormato2(campi, dataOrario, 6);
	}

	/**
	 * Same seconds-from-date computation as format 1 on the chosen field, returning null quietly
	 * when it fails.
	 */
	private Integer ricavaOraFormato2(String[] campi, Date dataOrario, int indiceArrayCampi) {

		Integer ora;
		long milliseconds;

		try {
			milliseconds = dataOrario.getTime();
			ora = (int)(timeFormat.parse(campi[indiceArrayCampi].trim()).getTime() - milliseconds)/1000;
		} catch (Exception e) {
			return null;
		}

		return ora;
	}

	/**
	 * Field 8 holds the category text; an unknown category is logged and parseRigaSNCF2 then drops
	 * the row.
	 */
	private Integer ricavaCategoriaTrenoFormato2(String[] campi) {
		
		Integer idCategoria = mapDescrizioneCategoria.get(campi[8].trim());
		if (idCategoria == null)
			addEvent(MessageFormat.format(testi.getString("CaricaOrarioDaSNCF.categoriaSconosciuta"), campi[0].trim(), campi[8].trim()));
		
		return idCategoria;
	}
	
	/**
	 * Uses the same field 8 as the category; null when no composition has that description, which
	 * the row allows.
	 */
	private IDatiComposizione ricavaComposizioneTrenoFormato2(String[] campi) {
		
		return mapDescrizioneComposizione.get(campi[8].trim());
	}
	
	/**
	 * Needs at least 12 fields, outgoing arcs at the stop and a non-empty line name in field 11.
	 * It tries three matches in order: an exact description of field 10 + "+" + field 11, then a
	 * description ending in "+" plus the line name, then the arc's line id. Arcs sit in a HashSet,
	 * so with several matches the one returned is not fixed.
	 */
	private Integer ricavaIdArcoFormato2(String[] campi, int idLocalitaFormato2) {
		
		if (campi.length < 12 || !mapArchiUscentiLocalita.containsKey(idLocalitaFormato2))
			return null;
		
		String nomeLinea = campi[11].trim();
		if (nomeLinea.isEmpty())
			return null;
		
		String descrizioneCompleta = campi[10].trim() + "+" + campi[11].trim();
		
		for (DatiArco datiArco : mapArchiUscentiLocalita.get(idLocalitaFormato2))
			if (descrizioneCompleta.equals(datiArco.getDescrizione(tipoCodice))) {
				return datiArco.idArco;
			}
		
		String descrizione;
		
		for (DatiArco datiArco : mapArchiUscentiLocalita.get(idLocalitaFormato2)) {
			descrizione = datiArco.getDescrizione(tipoCodice);
			if (descrizione != null && descrizione.endsWith("+" + nomeLinea))
				return datiArco.idArco;
		}
		
		Integer idLinea = mapNomiLinea.get(nomeLinea);
		if (idLinea != null) {
			for (DatiArco datiArco : mapArchiUscentiLocalita.get(idLocalitaFormato2))
				if (Objects.equals(datiArco.idLinea, idLinea))
					return datiArco.idArco;
		}
		
		// Logged only when a line name was given but no arc matched; a missing line name returns
		// null silently.
		addEvent(MessageFormat.format(testi.getString("CaricaOrarioDaSNCF.arcoSconosciuto"), campi[0].trim(), nomeLinea, campi[2].trim()));
		return null;
		
	}
	
	private RigaPianificatoSNCF parseRigaSNCF(String riga, Formato formato) {
		
		RigaPianificatoSNCF outputRiga;
		
		switch(formato) {
		case FORMATO_1:
			outputRiga = parseRigaSNCF1(riga);
			break;
		case FORMATO_2:
			outputRiga = parseRigaSNCF2(riga);
			break;
		default:
			outputRiga = null;
		}
		
		return outputRiga;
	}
	
	/**
	 * Drops lines with fewer than 11 fields. Date, location and category are required, while
	 * times, composition and arc may be null; any exception drops the line.
	 */
	private RigaPianificatoSNCF parseRigaSNCF2(String riga) {
		
		RigaPianificatoSNCF pianificatoRiga;

		String[] rigaSplit = riga.split(";", -1);

		// se nella riga is present un numero di parametri inferiore a 11, la riga is scartata
		if (rigaSplit.length < 11)
			return null;
		
		try {
			
			pianificatoRiga = new RigaPianificatoSNCF();
			
			pianificatoRiga.data = ricavaDataFormato2(rigaSplit);
			if (pianificatoRiga.data == null)
				return null;
			
			pianificatoRiga.numeroTreno = ricavaNumeroTrenoFormato2(rigaSplit);
			
			pianificatoRiga.idLocalita = ricavaIdLocalitaFormato2(rigaSplit);
			if (pianificatoRiga.idLocalita == null)
				return null;
			
			pianificatoRiga.oraPartenza = ricavaOraPartenzaFormato2(rigaSplit, pianificatoRiga.data);
			pianificatoRiga.oraArrivo = ricavaOraArrivoFormato2(rigaSplit, pianificatoRiga.data);;
			pianificatoRiga.oraTransito = ricavaOraTransitoFormato2(rigaSplit, pianificatoRiga.data);
			
			pianificatoRiga.idCategoria = ricavaCategoriaTrenoFormato2(rigaSplit);
			if (pianificatoRiga.idCategoria == null)
				return null;
			
			pianificatoRiga.composizione = ricavaComposizioneTrenoFormato2(rigaSplit);
			
			pianificatoRiga.idArco = ricavaIdArcoFormato2(rigaSplit, pianificatoRiga.idLocalita);
			
		} catch (Exception e) {
			return null;
		}
		
		
		return pianificatoRiga;

	}
	
	/**
	 * Drops lines with fewer than 11 fields. The date may be null here, and only the one time
	 * named by the row's passage type is filled.
	 */
	private RigaPianificatoSNCF parseRigaSNCF1(String riga) {
		
		RigaPianificatoSNCF pianificatoRiga;
		
		String[] rigaSplit = riga.split(";", -1);
		
		// se nella riga is present un numero di parametri inferiore a 11, la riga is scartata
		if (rigaSplit.length < 11)
			return null;
		
		try {
			
			pianificatoRiga = new RigaPianificatoSNCF();
			
			pianificatoRiga.data = ricavaDataFormato1(rigaSplit);
			
			pianificatoRiga.numeroTreno = ricavaNumeroTrenoFormato1(rigaSplit);
			
			pianificatoRiga.idLocalita = ricavaIdLocalitaFormato1(rigaSplit);
			if (pianificatoRiga.idLocalita == null)
				return null;
			
			pianificatoRiga.tipoPassaggio = ricavaTipoPassaggioFormato1(rigaSplit);
			if (pianificatoRiga.tipoPassaggio == null)
				return null;
			
			pianificatoRiga.idCategoria = this.idCategoriaFormato1;
			
			// D sets the departure, A the arrival and P the pass time, all read from field 10.
			switch (pianificatoRiga.tipoPassaggio) {
			case D:
				pianificatoRiga.oraPartenza = ricavaOraFormato1(rigaSplit, pianificatoRiga.data);
				break;
			case A:
				pianificatoRiga.oraArrivo = ricavaOraFormato1(rigaSplit, pianificatoRiga.data);
				break;
			case P:
				pianificatoRiga.oraTransito = ricavaOraFormato1(rigaSplit, pianificatoRiga.data);
				break;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		
		return pianificatoRiga;

	}
	
	/**
	 * Format 2 lines already carry every time of a stop, so that list is returned unchanged.
	 */
	private LinkedList<RigaPianificatoSNCF> normalizzaFormato(LinkedList<RigaPianificatoSNCF> righePercorso, Formato formato) {
		
		switch(formato) {
		case FORMATO_1:
			return normalizzaFormato1(righePercorso);
		case FORMATO_2:
			return normalizzaFormato2(righePercorso);
		}
		
		return null;
	}
	
	private LinkedList<RigaPianificatoSNCF> normalizzaFormato2(LinkedList<RigaPianificatoSNCF> righePercorso) {
		return righePercorso;
	}
	
	/**
	 * Merges consecutive rows at one location into a single row. Example: A at 36000 then D at
	 * 36120 at the same stop give arrival 36000 and departure 36120. If both times are set and the
	 * arrival is later, they are swapped.
	 */
	private LinkedList<RigaPianificatoSNCF> normalizzaFormato1(LinkedList<RigaPianificatoSNCF> righePercorso) {
		
		RigaPianificatoSNCF rigaPianificatoSNCF;
		Integer lastIdLocalita = null;
		LinkedList<RigaPianificatoSNCF> output = new LinkedList<>();
		
		/* nel formato 1 ogni riga è riferita ad una stazione solamente, mi devo però accertare che
		 * sia attribuita ora di arrivo e partenza se non fossero coincidenti.
		 * è presumibile che la riga che riporta l'ora di partenza sia successiva a quella che riporta l'ora di arrivo,
		 * ma nel caso in cui fosse viceversa, corregge di conseguenza.
		 */
		for (RigaPianificatoSNCF riga : righePercorso) {
			
			// The previous output row is reused when the location repeats; otherwise a new row is
			// started.
			rigaPianificatoSNCF = (riga.idLocalita.equals(lastIdLocalita)) ? output.getLast() : new RigaPianificatoSNCF();
			
			switch (riga.tipoPassaggio) {
			case D:
				rigaPianificatoSNCF.oraPartenza = riga.oraPartenza;
				break;
			case A:
				rigaPianificatoSNCF.oraArrivo = riga.oraArrivo;
				break;
			case P:
				rigaPianificatoSNCF.oraTransito = riga.oraTransito;
				break;
			}
			rigaPianificatoSNCF.data = riga.data;
			rigaPianificatoSNCF.idCategoria = riga.idCategoria;
			rigaPianificatoSNCF.composizione = riga.composizione;
			rigaPianificatoSNCF.idLocalita = riga.idLocalita;
			rigaPianificatoSNCF.numeroTreno = riga.numeroTreno;
			
			// Merged rows are already in the output list; only a row for a new location is
			// appended.
			if (riga.idLocalita.equals(lastIdLocalita)) {
				if (rigaPianificatoSNCF.oraArrivo != null && rigaPianificatoSNCF.oraPartenza != null && rigaPianificatoSNCF.oraArrivo > rigaPianificatoSNCF.oraPartenza) {
					int temp = rigaPianificatoSNCF.oraArrivo;
					rigaPianificatoSNCF.oraArrivo = rigaPianificatoSNCF.oraPartenza;
					rigaPianificatoSNCF.oraPartenza = temp;
				}
			}
			else
				output.addLast(rigaPianificatoSNCF);
			
			lastIdLocalita = riga.idLocalita;
		}
		
		return output;
		
	}

	/**
	 * Scans every train whose number equals the id or starts with the id plus "#", the suffix form
	 * that parseTreno creates, and returns the first whose route isPercorsiCoincidenti accepts.
	 */
	private String ricavaNumeroTrenoCompatibile(LinkedList<DatiPercorsoLocalita> percorso, String currentID) {
		
		for (TrenoRiferimento idTreno : interfacciaOrario.getGestoreTreni().getTreni()) {
			
			String numeroTreno = interfacciaOrario.getGestoreTreni().getNumeroTreno(idTreno);
			if (numeroTreno != null && (numeroTreno.equals(currentID) || numeroTreno.startsWith(currentID + "#")))
				if (isPercorsiCoincidenti(percorso, interfacciaOrario.getGestoreTreni().getPercorso(idTreno), currentID, numeroTreno))
					return numeroTreno;
		}
		
		return null;
		
	}
	
	@Override
	public void print() {}

	@Override
	public void save()
    {}

	/**
	 * Replaces the periodicity of each touched train with a single entry holding the collected
	 * array. An ErroreFamigliaNonValida stops the loop, so the remaining trains keep their earlier
	 * periodicity.
	 */
	private void aggiornaOccorrenze() {

		try {
			
			for (Map.Entry<TrenoRiferimento, boolean[]> entry : mapOccorrenzeTreni.entrySet()) {

				TrenoRiferimento idTreno = entry.getKey();
	
				DatiPeriodicitaTreno dpt = new DatiPeriodicitaTreno(idTreno, 1, entry.getValue());
				
				interfacciaOrario.getGestoreTreni().setPeriodicita(idTreno, new LinkedList<>(Arrays.asList(dpt)));
				
			}

		} catch (ErroreFamigliaNonValida ex) {
			Dialogs.showMessageWithType(this, ex.getMessage(), "", JOptionPane.WARNING_MESSAGE);
		}

	}
	
	/**
	 * If the log file cannot be created or opened, a warning is shown and the log window is used
	 * instead.
	 */
	private void inizializzaLog() {
		
		logFile = null;
		
		if (jCheckBoxLogSuFile.isSelected()) {
			
			File file = new File(placeHolderLogFile.getText().trim());
			if (!file.exists()) {
				try {
					file.createNewFile();
					if (!file.canWrite()) {
						Dialogs.showMessageWithType(this, testi.getString("CaricaOrarioDaSNCF.fileLogNonCorretto"), testi.getString("CaricaOrarioDaSNCF.fileLogNonCorrettoTitolo"), JOptionPane.WARNING_MESSAGE);
						log = new ParserLogFrame2();
						return;
					}
				} catch (IOException ex) {
					Dialogs.showMessageWithType(this, testi.getString("CaricaOrarioDaSNCF.fileLogNonCorretto"), testi.getString("CaricaOrarioDaSNCF.fileLogNonCorrettoTitolo"), JOptionPane.WARNING_MESSAGE);
					log = new ParserLogFrame2();
					return;
				}
			}
			
			try {
				
				FileWriter fileWriter = new FileWriter(file.getAbsoluteFile());
				logWriter = new BufferedWriter(fileWriter);
				
				logFile = file;
				
			} catch (IOException ex) {
				Dialogs.showMessageWithType(this, testi.getString("CaricaOrarioDaSNCF.fileLogNonCorretto"), testi.getString("CaricaOrarioDaSNCF.fileLogNonCorrettoTitolo"), JOptionPane.WARNING_MESSAGE);
				log = new ParserLogFrame2();
				return;
			}
			
		}
		
		else {
			// Without the checkbox, messages go to a new log window.
			log = new ParserLogFrame2();
		}
		
		
	}
	
	/**
	 * Needs inizializzaLog to have run first. The log window is made visible at the first message
	 * written to it.
	 */
	private void addEvent(String messaggio) {
		
		if (logFile != null) {
			try {
				logWriter.write(messaggio);
				logWriter.newLine();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			if (!log.isVisible())
				log.setVisible(true);
			log.logMessage(messaggio);
		}
		
	}
	
	/**
	 * Stamps the new train on every stop and on the arc data hanging from it before the route is
	 * interpolated and stored.
	 */
	private void setIDTrenoAPercorso(TrenoRiferimento idTreno, LinkedList<DatiPercorsoLocalita> percorso) {
		
		for (DatiPercorsoLocalita fermata : percorso) {
			fermata.idTreno = idTreno;
			if (fermata.datiPercorsoArco != null)
				fermata.datiPercorsoArco.idTreno = idTreno;
		}
		
	}
	
	/**
	 * Builds the route row by row. The first row opens it as a PARTENZA stop with passage 1. Each
	 * later row extends it with completePath by travelled distance, and the code then treats the
	 * last stop as the row's location. A failed extension logs the train and returns null.
	 */
	private LinkedList<DatiPercorsoLocalita> parsePercorso(LinkedList<RigaPianificatoSNCF> righe) {
		
		if (righe.isEmpty())
			return null;
		
		String currentID = righe.getFirst().numeroTreno;
		LinkedList<DatiPercorsoLocalita> percorso = null;
		DatiPercorsoLocalita fermata;
		DatiArco arco;
		
		for (RigaPianificatoSNCF riga : righe) {

			// A missing arrival or departure is copied from the other. Example: a row with only
			// departure 36000 gets arrival 36000, so the stop becomes FERMATA below; only rows
			// with pass time alone stay TRANSITO.
			if (riga.oraArrivo == null)
				riga.oraArrivo = riga.oraPartenza;
			
			if (riga.oraPartenza == null)
				riga.oraPartenza = riga.oraArrivo;
			
			if (riga.idLocalita != null) {
				
				// A route that is null or empty is started from this row.
				if (((percorso == null) ? 0 : percorso.size()) == 0) {

					percorso = new LinkedList<>();
					
					fermata = new DatiPercorsoLocalita();
					fermata.idLocalita = riga.idLocalita;
					fermata.passaggio = 1;
					fermata.tipoPassaggio = TipoPassaggio.PARTENZA;
					fermata.idTreno = null;
					fermata.oraArrivo = null;
					fermata.oraPartenza = (riga.oraPartenza != null) ? riga.oraPartenza : riga.oraTransito;

					percorso.add(fermata);

				} else {
					
					if (umpt.completePath(percorso, riga.idLocalita, PathMetric.DISTANZA_PERCORSA, null) != RouteResult.OK) {
						
						addEvent(MessageFormat.format(testi.getString("CaricaOrarioDaSNCF.percorsoImpossibile"), currentID));
						System.out.println("errore prolungamento percorso: " + currentID + ", " + riga.idLocalita);
						
						return null;
						
					}
					
					percorso.getLast().oraArrivo = (riga.oraArrivo != null) ? riga.oraArrivo : riga.oraTransito;
					percorso.getLast().oraPartenza = (riga.oraPartenza != null) ? riga.oraPartenza : riga.oraTransito;
					percorso.getLast().tipoPassaggio = (riga.oraArrivo != null) ? TipoPassaggio.FERMATA : TipoPassaggio.TRANSITO;

					// Times from the file are marked as not interpolated.
					percorso.getLast().orarioInterpolato = false;
					
				}
				
				// When the row names an arc leaving the current last stop, the arc is linked and a
				// TRANSITO stop at its destination is appended with an interpolated time, so the
				// next row extends from there.
				if (riga.idArco != null) {
					
					arco = interfacciaOrario.getInfrastruttura().getArchi().get(riga.idArco);
					
					if (arco.idLocalitaProvenienza == percorso.getLast().idLocalita) {
						
						fermata = new DatiPercorsoLocalita();
						
						fermata.idLocalita = arco.idLocalitaDestinazione;
						fermata.idTreno = null;
						fermata.orarioInterpolato = true;
						fermata.tipoPassaggio = TipoPassaggio.TRANSITO;
						fermata.passaggio = percorso.getLast().passaggio + 1;
						
						percorso.getLast().datiPercorsoArco = new DatiPercorsoArco();
						percorso.getLast().datiPercorsoArco.idArco = arco.idArco;
						percorso.getLast().datiPercorsoArco.idTreno = null;
						percorso.getLast().datiPercorsoArco.passaggio = percorso.getLast().passaggio;
						
						percorso.addLast(fermata);
						
					}
					
				}
					
			}
			
		}
		
		// No stop was created from these rows.
		if (percorso == null) {
			addEvent(MessageFormat.format(testi.getString("CaricaOrarioDaSNCF.percorsoNonTrovato"), righe.getFirst().numeroTreno));
			return null;
		}
		
		return percorso;
	
	}
	
	/**
	 * Returns the train number used, or null so the group counts as skipped. A route with fewer
	 * than two stops is rejected. A new train that fails later is deleted, except after an
	 * ErroreOperazione, which is only shown in a dialog.
	 */
	private String parseTreno(LinkedList<RigaPianificatoSNCF> righe) {
		
		TrenoRiferimento idTreno = null;
		// A Boolean that stays null until matching is decided; the catch block reads it only after
		// idTreno is set, and by then it is assigned.
		Boolean nuovoTreno = null;
		
		try {
			
			if (righe.isEmpty())
				return null;
			
			for (RigaPianificatoSNCF riga : righe)
				if (riga.idLocalita == null)
					return null;
	
			LinkedList<DatiPercorsoLocalita> percorso = parsePercorso(righe);
			
			if (percorso == null || percorso.size() < 2)
				return null;
			
			String newID = ricavaNumeroTrenoCompatibile(percorso, righe.getFirst().numeroTreno);
			nuovoTreno = (newID == null);
			
			// With no compatible train, a free number is chosen. Example: if 123 exists, 123#2 is
			// tried, then 123#3, and so on.
			if (newID == null) {
				
				newID = righe.getFirst().numeroTreno;
				int contatore = 2;

				while (interfacciaOrario.getGestoreTreni().getTreno(newID) != null)
					newID = righe.getFirst().numeroTreno + "#" + (contatore++);
				
				idTreno = interfacciaOrario.getGestoreTreni().creaTreno();
				setIDTrenoAPercorso(idTreno, percorso);
				
				TravelTimeInterpolator.interpolateRoute(interfacciaOrario, percorso, false);
				correggiOreCoincidentiPercorso(percorso);
				
				// The stop count is checked again after interpolation and time correction; a new
				// train with fewer than two stops is deleted.
				if (percorso.size() < 2) {
					interfacciaOrario.getGestoreTreni().eliminaTreni(Collections.singleton(idTreno));
					return null;
				}
				
				interfacciaOrario.getGestoreTreni().setPercorso(idTreno, percorso);
				
				interfacciaOrario.getGestoreTreni().setNumeroTreno(idTreno, newID);
				interfacciaOrario.getGestoreTreni().setNome(idTreno, newID);
				// Category and composition come from the group's first row.
				interfacciaOrario.getGestoreTreni().setCategoria(idTreno, righe.getFirst().idCategoria);

				if (righe.getFirst().composizione != null)
					interfacciaOrario.getGestoreTreni().setComposizione(idTreno, righe.getFirst().composizione);

			}
			
			else idTreno = interfacciaOrario.getGestoreTreni().getTreno(newID);
			
			// A train without periodicity gets one entry with an all-false array, one slot per
			// scenario day.
			LinkedList<DatiPeriodicitaTreno> listaPeriodicita = interfacciaOrario.getGestoreTreni().getPeriodicita(idTreno);
			if (listaPeriodicita.isEmpty()) {
				boolean[] occorrenze = new boolean[trenoBase.scenario.durata];
				listaPeriodicita.add(new DatiPeriodicitaTreno(idTreno, 1, occorrenze));
				interfacciaOrario.getGestoreTreni().setPeriodicita(idTreno, listaPeriodicita);
			}
			
			// The array from the first periodicity entry is kept for the run, so later groups of
			// the same train mark days in the same array.
			if (!mapOccorrenzeTreni.containsKey(idTreno))
				mapOccorrenzeTreni.put(idTreno, interfacciaOrario.getGestoreTreni().getPeriodicita(idTreno).getFirst().occorrenze);
			
			boolean[] occorrenze = mapOccorrenzeTreni.get(idTreno);
			// Days from the scenario start to the service date. Example: a date three days after
			// the start gives 3, which sets occorrenze[3]; a value outside 0 to durata-1 is
			// logged, and a newly created train is deleted.
			int giorno = DateUtils2.daysBetween(trenoBase.scenario.dataInizio, righe.getFirst().data);
			
			if (giorno < 0 || giorno >= trenoBase.scenario.durata) {
				addEvent(MessageFormat.format(testi.getString("CaricaOrarioDaSNCF.erroreGiornoFuoriScenario"), newID, dateFormat.format(righe.getFirst().data)));
				
				if (nuovoTreno)
					interfacciaOrario.getGestoreTreni().eliminaTreni(new HashSet<>(Arrays.asList(idTreno)));
				
				return null;
			}
			
			occorrenze[giorno] = true;
			mapOccorrenzeTreni.put(idTreno, occorrenze);
			
			return newID;
			
		} catch (ErroreOperazione e) {
			
			Dialogs.showMessageWithType(this, e.getMessage(), "", JOptionPane.WARNING_MESSAGE);
			
			return null;
		
		} catch (Exception e) {
			
			e.printStackTrace();
			
			 if (idTreno != null && nuovoTreno)
					interfacciaOrario.getGestoreTreni().eliminaTreni(new HashSet<>(Arrays.asList(idTreno)));
			
			return null;
		}
		
	}
	
	/**
	 * Routes are treated as the same train when they have the same length and the same locations
	 * in order. Time differences are logged to the console and as events but do not reject the
	 * match.
	 */
	private boolean isPercorsiCoincidenti(LinkedList<DatiPercorsoLocalita> percorso1, LinkedList<DatiPercorsoLocalita> percorso2, String nome1, String nome2) {
		
		if (percorso1.size() != percorso2.size()) {
			return false;
		}
		
		int i;
		DatiPercorsoLocalita dati1, dati2;
		for (i=0; i<percorso1.size(); i++) {
			dati1 = percorso1.get(i);
			dati2 = percorso2.get(i);
			
			if (dati1.idLocalita != dati2.idLocalita) {
				return false;
			}
		}
		
		boolean differenzaArrivo = false;
		boolean differenzaPartenza = false;
		
		for (i=0; i<percorso1.size(); i++) {
			dati1 = percorso1.get(i);
			dati2 = percorso2.get(i);
			
			if ((dati1.datiPercorsoArco == null && dati2.datiPercorsoArco != null) ||
					(dati1.datiPercorsoArco != null && dati2.datiPercorsoArco == null) ||
					(dati1.datiPercorsoArco != null && dati2.datiPercorsoArco != null && dati1.datiPercorsoArco.idArco != dati1.datiPercorsoArco.idArco));
			// Times are compared only where the new route has a value.
			if (dati1.oraArrivo != null && !dati1.oraArrivo.equals(dati2.oraArrivo)) {
				differenzaArrivo = true;
				System.out.println("treno " + interfacciaOrario.getGestoreTreni().getNumeroTreno(percorso2.getFirst().idTreno) + ": ora arrivo al passaggio " + dati1.passaggio + " non coincidente");
			}
			if (dati1.oraPartenza != null && !dati1.oraPartenza.equals(dati2.oraPartenza)) {
				differenzaPartenza = true;
				System.out.println("treno " + interfacciaOrario.getGestoreTreni().getNumeroTreno(percorso2.getFirst().idTreno) + ": ora partenza al passaggio " + dati1.passaggio + " non coincidente");
			}
		}
		
		if (differenzaArrivo)
			addEvent(MessageFormat.format(testi.getString("CaricaOrarioDaSNCF.oraArrivoNonCombacia"), nome1, nome2));
		if (differenzaPartenza)
			addEvent(MessageFormat.format(testi.getString("CaricaOrarioDaSNCF.oraPartenzaNonCombacia"), nome1, nome2));
		
		return true;
		
	}
	
	/**
	 * Widgets created in initComponents; the constructor, handlers and the import thread read
	 * their state.
	 */
	private JButton jButtonAnnulla;
	private JButton jButtonLogFile;
	private JButton jButtonOK;
	private JButton jButtonSfoglia;
	private JCheckBox jCheckBoxLogSuFile;
	private JComboBox<String> jComboBoxCategoria;
	private JComboBox<String> jComboBoxTipoCodice;
	private JLabel jLabelCategoria;
	private JLabel jLabelFile;
	private JLabel jLabelStato;
	private JLabel jLabelTipoCodice;
	private JRadioButton jRadioButtonFormato1;
	private JRadioButton jRadioButtonFormato2;
	private JSeparator jSeparator1;
	private PlaceholderTextField placeHolderFile;
	private PlaceholderTextField placeHolderLogFile;
	private ButtonGroup buttonGroup;

}
