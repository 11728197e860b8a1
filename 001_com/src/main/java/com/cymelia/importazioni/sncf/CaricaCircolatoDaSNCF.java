/*
 * Imports a semicolon-separated file of recorded train movements in one of three layouts. Each
 * row's train and station are matched against the current timetable, and the arrival and departure
 * deviations found are stored through DBConnector. The OK button starts ThreadImportazione, which
 * runs carica. carica checks the inputs, builds the station-name map for the chosen code type,
 * opens the log, reads the file line by line and hands each line to the parser for its layout,
 * counting successes and skips. Cancelling works through the volatile annullato flag, which
 * annullaTask or close sets and the read loop checks between lines. Dialog settings live in
 * TrenoMain.defaultData.datiModuli under the module key; they are restored in the constructor and
 * saved on close.
 */
package com.cymelia.importazioni.sncf;

import com.cymelia.format.HourMinuteSecondFormat;
import com.cymelia.format.TimeFormat;
import com.cymelia.editor.TrenoBase;
import com.cymelia.database.DateUtils2;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.PlaceholderTextField;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.importazioni.DatiScostamento;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiTipoCodice;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;

/**
 * Swing window that runs the import on a background thread. The AscoltatoreDati and DocumentHandle
 * callbacks for refresh, save button, print and save have empty bodies here; only annullaTask and
 * close change state, by setting the cancel flag.
 */
public class CaricaCircolatoDaSNCF extends BaseFrame implements AscoltatoreDati, DocumentHandle {

	/**
	 * Key of this window's entry in datiModuli; the same entry also holds the last "Directory" and
	 * "LogFile" folders chosen in the file dialogs.
	 */
	private static final String nomeModulo = "CaricaCircolatoDaSNCF"; // datidefault

	private TrenoBase trenoBase;
	
	/**
	 * Built from the main connection and the scenario id; every deviation produced by the row
	 * parsers is written through its inserisciScostamento, and a false result makes the row count
	 * as skipped.
	 */
	private DBConnector con;

	private List<DatiTipoCodice> listaDatiTipoCodice;

	/**
	 * Rebuilt at the start of each import: trimmed location description for the chosen code type
	 * mapped to location id. Because HashMap.put overwrites, if two locations share a description
	 * the one iterated last wins.
	 */
	private Map<String, Integer> mapNomiLocalita;
	
	PrintWriter logFileWriter = null;
	
	/**
	 * Date pattern chosen per layout in carica before any row is parsed; the row parsers share it
	 * for both the row date and the timestamp dates.
	 */
	private SimpleDateFormat sdf;
	
	/**
	 * Turns the six-character time part of a timestamp (characters 8 to 14) into seconds through
	 * toSecondi.
	 */
	private TimeFormat oraParser;
	
	/**
	 * Route of each train, fetched once per import with getPercorso and reused for later rows of
	 * the same train; replaced with an empty map at the start of each import.
	 */
	private Map<TrenoRiferimento, LinkedList<DatiPercorsoLocalita>> cachePercorsi;
	
	private InterfacciaOrario interfacciaOrario;
	
	/**
	 * Non-null only when the log file was opened successfully in the current run; addEvent uses it
	 * to choose between writing to the file and showing the log window.
	 */
	private File logFile = null;
	
	private BufferedWriter logWriter = null;

	private ResourceBundle testi;

	private ParserLogFrame2 log;

	/**
	 * Volatile because annullaTask and close write it from the UI thread while the import thread
	 * reads it between lines.
	 */
	private volatile boolean annullato;

	/**
	 * Non-null while an import is running, so further OK clicks are ignored; carica clears it in
	 * its finally block.
	 */
	private ThreadImportazione threadImportazione = null;

	/**
	 * Rows stored and rows rejected in the current run. Both are reset when an import starts and
	 * shown in the progress, completion and cancel messages.
	 */
	private int success;
	private int skipped;

	/**
	 * Only builds the components; testi, interfacciaOrario and con stay null with this
	 * constructor.
	 */
	public CaricaCircolatoDaSNCF() {
		initComponents();
	}

	/**
	 * The order matters: the bundle must load before any text is used, and the timetable interface
	 * before the combo box is filled.
	 */
	public CaricaCircolatoDaSNCF(final TrenoBase trenoBase) {
		interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);

		try {
			// If the bundle is missing, or its VersioneProgramma entry differs from
			// TrenoMain.versioneProgramma, System.exit(0) ends the whole program.
			this.testi = ResourceBundle.getBundle(
					"com.cymelia.importazioni.sncf.testi", TrenoMain.lingua);
			if (!this.testi.getString("VersioneProgramma").equals(
					TrenoMain.versioneProgramma)) {
				System.exit(0);
			}
		} catch (final MissingResourceException e) {
			System.exit(0);
		}

		this.trenoBase = trenoBase;

		// Deviations are written for the scenario that is open when the window is created.
		this.con = new DBConnector(trenoBase.trenoMain.connection, trenoBase.scenario.idScenario);

		initComponents();

		// Replaces the placeholder items set by initComponents with the names of the timetable's
		// code types.
		jComboBoxTipoCodice.removeAllItems();

		for (String s : interfacciaOrario.getTipiCodice().getMappa().keySet()) {
			jComboBoxTipoCodice.addItem(s);
		}

		// Texts are applied after initComponents because they go onto the created components.
		// Saved settings come after the combo is filled, so a stored TipoCodice can match one of
		// its items.
		caricaTesti();

		caricaDati();
		
		oraParser = new HourMinuteSecondFormat();
		
		// Called with a null event so the log path field and button follow the checkbox state
		// restored by caricaDati.
		jCheckBoxLogSuFileItemStateChanged(null);
	}

	/**
	 * When logging to a file, the file is created if needed and then opened for writing, replacing
	 * any existing content. On failure a message is shown and the log window is used instead.
	 */
	private void inizializzaLog() {
		// Reset first so a file from a previous run is never reused; if any check below fails,
		// logFile stays null and messages go to a new log window.
		logFile = null;
		if (jCheckBoxLogSuFile.isSelected()) {
			File f = new File(placeHolderLogFile.getText().trim());
			if (!f.exists()) {
				try {
					f.createNewFile();
					if (!f.canWrite()) {
						Dialogs.showMessageWithType(
							CaricaCircolatoDaSNCF.this,
							testi.getString("CaricaOrarioDaSNCF.fileLogNonCorretto"),
							testi.getString("CaricaOrarioDaSNCF.fileLogNonCorrettoTitolo"), 
							Dialogs.ERROR_MESSAGE_TYPE
						);
						log = new ParserLogFrame2();
						return;
					}
				} catch (IOException ex) {
					Dialogs.showMessageWithType(
						CaricaCircolatoDaSNCF.this,
						testi.getString("CaricaOrarioDaSNCF.fileLogNonCorretto"),
						testi.getString("CaricaOrarioDaSNCF.fileLogNonCorrettoTitolo"), 
						Dialogs.ERROR_MESSAGE_TYPE
					);
					log = new ParserLogFrame2();
					return;
				}
			}
			try {
				// FileWriter without the append flag truncates the file, so each import starts a
				// fresh log.
				FileWriter fw = new FileWriter(f.getAbsoluteFile());
				logWriter = new BufferedWriter(fw);
				// logFile is set only after the writer opened, so addEvent writes to the file only
				// when a writer exists.
				logFile = f;
			} catch (IOException ex) {
				Dialogs.showMessageWithType(
					CaricaCircolatoDaSNCF.this,
					testi.getString("CaricaOrarioDaSNCF.fileLogNonCorretto"),
					testi.getString("CaricaOrarioDaSNCF.fileLogNonCorrettoTitolo"), 
					Dialogs.ERROR_MESSAGE_TYPE
				);
				log = new ParserLogFrame2();
				return;
			}
		} else {
			log = new ParserLogFrame2();
		}
	}
	
	/**
	 * Writes one message either as a line in the log file or to the log window, making the window
	 * visible on its first message.
	 */
	private void addEvent(String s) {
		if (logFile != null) {
			try {
				logWriter.write(s);
				logWriter.newLine();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		} else {
			if (!log.isVisible()) {
				log.setVisible(true);
			}
			log.logMessage(s);
		}
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is always
	 * regenerated by the Form Editor.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated
	// Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		buttonGroup1 = new javax.swing.ButtonGroup();
		jLabelFile = new javax.swing.JLabel();
		jButtonSfoglia = new javax.swing.JButton();
		jComboBoxTipoCodice = new javax.swing.JComboBox<String>();
		jLabelTipoCodice = new javax.swing.JLabel();
		jButtonOK = new javax.swing.JButton();
		jButtonAnnulla = new javax.swing.JButton();
		jRadioButtonTipo1 = new javax.swing.JRadioButton();
		jRadioButtonTipo2 = new javax.swing.JRadioButton();
		jButtonLogFile = new javax.swing.JButton();
		jRadioButtonTipo3 = new javax.swing.JRadioButton();
		jSeparator1 = new javax.swing.JSeparator();
		jCheckBoxLogSuFile = new javax.swing.JCheckBox();
		placeHolderFile = new PlaceholderTextField();
		placeHolderLogFile = new PlaceholderTextField();

		// Closing is left entirely to the window listener added on the next line.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		setTitle("Load SNCF train traffic data");
		addWindowListener(new CaricaCircolatoDaSNCFClosure(this));

		jLabelFile.setText("File");

		jButtonSfoglia.setText("Open");
		jButtonSfoglia.addActionListener(new CaricaCircolatoDaSNCFClosure2(this));

		// Placeholder model; the full constructor replaces these items with the real code-type
		// names.
		jComboBoxTipoCodice
				.setModel(new javax.swing.DefaultComboBoxModel<String>(
						new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));

		jLabelTipoCodice.setText("Type name");

		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new CaricaCircolatoDaSNCFClosure3(this));

		jButtonAnnulla.setText("Cancel");
		jButtonAnnulla.addActionListener(new CaricaCircolatoDaSNCFClosure4(this));

		buttonGroup1.add(jRadioButtonTipo1);
		jRadioButtonTipo1.setSelected(true);
		jRadioButtonTipo1.setText("Type 1");

		buttonGroup1.add(jRadioButtonTipo2);
		jRadioButtonTipo2.setText("Type 2 (7/2014)");

		jButtonLogFile.setText("Open");
		jButtonLogFile.addActionListener(new CaricaCircolatoDaSNCFClosure5(this));

		buttonGroup1.add(jRadioButtonTipo3);
		jRadioButtonTipo3.setText("Type 3 (3/2015)");

		jCheckBoxLogSuFile.setText("jCheckBox1");
		jCheckBoxLogSuFile.addItemListener(new CaricaCircolatoDaSNCFClosure6(this));

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(
				getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup()
								.addContainerGap()
								.addGroup(
										layout.createParallelGroup(
												javax.swing.GroupLayout.Alignment.LEADING)
												.addComponent(
														jSeparator1,
														javax.swing.GroupLayout.Alignment.TRAILING)
												.addGroup(
														layout.createSequentialGroup()
																.addComponent(
																		jButtonOK)
																.addPreferredGap(
																		javax.swing.LayoutStyle.ComponentPlacement.RELATED,
																		-1,
																		Short.MAX_VALUE)
																.addComponent(
																		jButtonAnnulla))
												.addGroup(
														javax.swing.GroupLayout.Alignment.TRAILING,
														layout.createSequentialGroup()
																.addComponent(
																		jCheckBoxLogSuFile)
																.addPreferredGap(
																		javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																.addComponent(
																		placeHolderLogFile,
																		javax.swing.GroupLayout.DEFAULT_SIZE,
																		javax.swing.GroupLayout.DEFAULT_SIZE,
																		Short.MAX_VALUE)
																.addPreferredGap(
																		javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																.addComponent(
																		jButtonLogFile))
												.addGroup(
														layout.createSequentialGroup()
																.addGroup(
																		layout.createParallelGroup(
																				javax.swing.GroupLayout.Alignment.TRAILING)
																				.addComponent(
																						jLabelFile)
																				.addComponent(
																						jLabelTipoCodice))
																.addPreferredGap(
																		javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																.addGroup(
																		layout.createParallelGroup(
																				javax.swing.GroupLayout.Alignment.LEADING)
																				.addGroup(
																						layout.createSequentialGroup()
																								.addComponent(
																										jComboBoxTipoCodice,
																										javax.swing.GroupLayout.PREFERRED_SIZE,
																										160,
																										javax.swing.GroupLayout.PREFERRED_SIZE)
																								.addGap(18,
																										18,
																										18)
																								.addComponent(
																										jRadioButtonTipo1)
																								.addPreferredGap(
																										javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
																								.addComponent(
																										jRadioButtonTipo2)
																								.addPreferredGap(
																										javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																								.addComponent(
																										jRadioButtonTipo3)
																								.addGap(0,
																										245,
																										Short.MAX_VALUE))
																				.addGroup(
																						layout.createSequentialGroup()
																								.addComponent(
																										placeHolderFile,
																										javax.swing.GroupLayout.DEFAULT_SIZE,
																										javax.swing.GroupLayout.DEFAULT_SIZE,
																										Short.MAX_VALUE)
																								.addPreferredGap(
																										javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																								.addComponent(
																										jButtonSfoglia)))))
								.addContainerGap()));
		layout.setVerticalGroup(layout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup()
								.addContainerGap()
								.addGroup(
										layout.createParallelGroup(
												javax.swing.GroupLayout.Alignment.BASELINE)
												.addComponent(jLabelFile)
												.addComponent(jButtonSfoglia)
												.addComponent(
														placeHolderFile,
														javax.swing.GroupLayout.PREFERRED_SIZE,
														javax.swing.GroupLayout.DEFAULT_SIZE,
														javax.swing.GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(
										javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(
										layout.createParallelGroup(
												javax.swing.GroupLayout.Alignment.LEADING)
												.addGroup(
														layout.createParallelGroup(
																javax.swing.GroupLayout.Alignment.BASELINE)
																.addComponent(
																		jRadioButtonTipo1)
																.addComponent(
																		jRadioButtonTipo2)
																.addComponent(
																		jRadioButtonTipo3))
												.addGroup(
														layout.createParallelGroup(
																javax.swing.GroupLayout.Alignment.BASELINE)
																.addComponent(
																		jComboBoxTipoCodice,
																		javax.swing.GroupLayout.PREFERRED_SIZE,
																		javax.swing.GroupLayout.DEFAULT_SIZE,
																		javax.swing.GroupLayout.PREFERRED_SIZE)
																.addComponent(
																		jLabelTipoCodice)))
								.addPreferredGap(
										javax.swing.LayoutStyle.ComponentPlacement.RELATED,
										6, Short.MAX_VALUE)
								.addComponent(
										jSeparator1,
										javax.swing.GroupLayout.PREFERRED_SIZE,
										10,
										javax.swing.GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(
										javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(
										layout.createParallelGroup(
												javax.swing.GroupLayout.Alignment.BASELINE)
												.addComponent(jButtonLogFile)
												.addComponent(
														jCheckBoxLogSuFile)
												.addComponent(
														placeHolderLogFile,
														javax.swing.GroupLayout.PREFERRED_SIZE,
														javax.swing.GroupLayout.DEFAULT_SIZE,
														javax.swing.GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(
										javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(
										layout.createParallelGroup(
												javax.swing.GroupLayout.Alignment.BASELINE)
												.addComponent(jButtonOK)
												.addComponent(jButtonAnnulla))
								.addContainerGap()));

		pack();
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * Opens a CSV chooser in the folder stored under "Directory". On approval it fills the path
	 * field and stores the selected file's parent folder for next time. It relies on caricaDati
	 * having created the module map.
	 */
	final void jButtonSfogliaActionPerformed(final java.awt.event.ActionEvent evt) {
		JFileChooser fc = new JFileChooser();
		fc.setAcceptAllFileFilterUsed(true);
		fc.setDialogTitle(testi.getString("CaricaCircolatoDaSNCF.selezionaFileSNCF"));
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setFileFilter(new SimpleFileFilter("csv"));
		if (TrenoMain.defaultData.datiModuli.get(nomeModulo).get("Directory") != null) {
			fc.setCurrentDirectory((File) TrenoMain.defaultData.datiModuli
					.get(nomeModulo).get("Directory"));
		}
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			this.placeHolderFile.setText(fc.getSelectedFile().getPath());
			TrenoMain.defaultData.datiModuli.get(nomeModulo).put("Directory",fc.getSelectedFile().getParentFile());
		}
	}

	final void formWindowClosing(final java.awt.event.WindowEvent evt) {
		close();
	}

	final void jButtonAnnullaActionPerformed(final java.awt.event.ActionEvent evt) {
		close();
	}

	/**
	 * Runs on ThreadImportazione. It ends in one of three ways: a completion dialog, a cancel
	 * dialog, or a silent early return. In every case the finally block clears the thread field,
	 * releases the frame and closes the log.
	 */
	final void carica()

	{
		// Cleared first so a cancel from an earlier run does not stop this one.
		annullato = false;
		try {
			String pathCompleto = this.placeHolderFile.getText().trim();
			// An empty, missing or unreadable path is rejected before the frame is marked busy or
			// a log is opened.
			if (pathCompleto.isEmpty() || !new File(pathCompleto).exists() || !new File(pathCompleto).canRead()) {
				Dialogs.showMessageWithType(
						CaricaCircolatoDaSNCF.this,
						testi.getString("CaricaCircolatoDaSNCF.fileNonValido"),
						testi.getString("CaricaCircolatoDaSNCF.fileNonValidoTitolo"),
						Dialogs.ERROR_MESSAGE_TYPE
				);
				return;
			}
			// Marks the frame busy with an indeterminate, cancellable progress; sblocca in the
			// finally block undoes this.
			setInCaricamento(testi.getString("CaricaCircolatoDaSNCF.importazioneInCorso"));
			setIndeterminate(true);
			setAnnullabile(true);
			inizializzaLog();
			success = 0;
			skipped = 0;
			
			String carattereSplit = null;
			// An early return still passes through finally, so the frame is released even though
			// no row was read.
			if (jComboBoxTipoCodice.getSelectedItem() == null) {
				return;
			}
			
			// Numeric id of the selected code type; each location's mappaDescrizioni is keyed by
			// this id.
			Integer codiceTipo = interfacciaOrario.getTipiCodice().getMappa().getOrDefault(jComboBoxTipoCodice.getSelectedItem(), null);
			if (codiceTipo == null) {
				return;
			}
			
			// Inizializza mappatura stazioni
			mapNomiLocalita = new HashMap<>();
			// Only locations that have a description for this code type can be matched. Rows are
			// trimmed before lookup, so keys are trimmed too; layouts 2 and 3 look up two fields
			// joined by "+", so their descriptions must use that form.
			for (DatiLocalita l : interfacciaOrario.getLocalita().getMappaLocalita().values()) {
				String m = l.mappaDescrizioni.get(codiceTipo);
				if (m != null) {
					mapNomiLocalita.put(m.trim(), l.idLocalita);
				}
			}
			
			// The radio buttons share a button group, so at most one sets tipo; 0 leads to the
			// default branch and an early return.
			int tipo = 0;
			if (jRadioButtonTipo1.isSelected()) {
				tipo = 1;
			}
			if (jRadioButtonTipo2.isSelected()) {
				tipo = 2;
			}
			if (jRadioButtonTipo3.isSelected()) {
				tipo = 3;
			}
			
			File file = new File(pathCompleto);
			// The file is decoded as ISO-8859-1, so accented station names must match the location
			// descriptions in that decoding.
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "ISO-8859-1"));
			String linea = null;
			
			cachePercorsi = new HashMap<>();
			
			// Layout 1 uses dd/MM/yyyy dates, layouts 2 and 3 use yyyyMMdd. Each loop stops at end
			// of file or as soon as annullato is set, and every line's result goes to
			// aggiornaProgresso.
			switch (tipo) {
				case 1:
					sdf = new SimpleDateFormat("dd/MM/yyyy");
					
					linea = in.readLine();
					while (linea != null && !annullato) {
						aggiornaProgresso(elaboraRiga1(linea));
						linea = in.readLine();
					}
					
					in.close();
					
					break;
				case 2:
					sdf = new SimpleDateFormat("yyyyMMdd");
					
					linea = in.readLine();
					while (linea != null && !annullato) {
						aggiornaProgresso(elaboraRiga2(linea));
						linea = in.readLine();
					}
					
					in.close();
					
					break;
				case 3:
					sdf = new SimpleDateFormat("yyyyMMdd");
					
					linea = in.readLine();
					while (linea != null && !annullato) {
						aggiornaProgresso(elaboraRiga3(linea));
						linea = in.readLine();
					}
					
					in.close();
					
					break;
				default:
					return;
			}
			
			// {0} in the message is the success count and {1} the skipped count; the same
			// arguments feed the cancel message below.
			if (!annullato) {
				Dialogs.showMessageWithType(
						CaricaCircolatoDaSNCF.this,
						MessageFormat.format(
							testi.getString("CaricaCircolatoDaSNCF.completato"),
							success,
							skipped
						),
						testi.getString("CaricaCircolatoDaSNCF.completatoTitolo"),
						Dialogs.INFORMATION_MESSAGE_TYPE);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			annullato = true;
		} finally {
			// Cleared before the dialogs so a new OK click can start another import once this one
			// is over.
			threadImportazione = null;
			if (annullato) {
				Dialogs.showMessageWithType(
						CaricaCircolatoDaSNCF.this,
						MessageFormat.format(
							testi.getString("CaricaCircolatoDaSNCF.annullato"),
							success,
							skipped
						),
						testi.getString("CaricaCircolatoDaSNCF.annullatoTitolo"),
						Dialogs.INFORMATION_MESSAGE_TYPE
				);
			}
			// The frame is released before the log is closed. A log window is told to finish
			// instead of being closed.
			sblocca();
			if (logWriter != null) {
				try {
					logWriter.close();
				} catch (IOException ex) {}
			} else {
				if (log != null) {
					log.finish();
				}
			}
		}
	}
	
	/**
	 * Every processed line counts once, as either a success or a skip, and the progress text is
	 * refreshed after each line.
	 */
	private void aggiornaProgresso(boolean successo) {
		if (successo) {
			success++;
		} else {
			skipped++;
		}
		setMessaggio(MessageFormat.format(testi.getString("CaricaCircolatoDaSNCF.progresso"), success, skipped));
	}

	/**
	 * A second click while an import thread exists does nothing.
	 */
	final void jButtonOKActionPerformed(final java.awt.event.ActionEvent evt) {
		if (threadImportazione != null) {
			return;
		}
		threadImportazione = new ThreadImportazione(this);
		threadImportazione.start();
	}

	/**
	 * Runs the import off the event thread so the window stays responsive and can be cancelled; if
	 * the frame is already busy it shows an information message instead.
	 */
	private class ThreadImportazione extends Thread {

		private BaseFrame main;
		
		public ThreadImportazione(BaseFrame main) {
			this.main = main;
		}
		
		@Override
		public void run() {
			if (!main.isInCaricamento()) {
				carica();
			} else {
				Dialogs.showMessageWithType(
					main,
					testi.getString("CaricaSillabici.noDovuti"),
					testi.getString("CaricaSillabici.noDovutiTitolo"),
					Dialogs.INFORMATION_MESSAGE_TYPE
				);
			}
		}
		
	}

	/**
	 * Like the data file chooser, but without a file filter; the folder is remembered under
	 * "LogFile".
	 */
	final void jButtonLogFileActionPerformed(final java.awt.event.ActionEvent evt) {
		JFileChooser fc = new JFileChooser();
		fc.setAcceptAllFileFilterUsed(true);
		fc.setDialogTitle(testi.getString("CaricaCircolatoDaSNCF.logFile"));
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		if (TrenoMain.defaultData.datiModuli.get(nomeModulo).get("LogFile") != null) {
			fc.setCurrentDirectory((File) TrenoMain.defaultData.datiModuli
					.get(nomeModulo).get("LogFile"));
		}
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			this.placeHolderLogFile.setText(fc.getSelectedFile().getPath());
			TrenoMain.defaultData.datiModuli.get(nomeModulo).put("LogFile",fc.getSelectedFile().getParentFile());
		}
	}

	/**
	 * Enables the log path field and its button only while logging to a file is selected.
	 */
	final void jCheckBoxLogSuFileItemStateChanged(java.awt.event.ItemEvent evt) {
		this.placeHolderLogFile.setEnabled(this.jCheckBoxLogSuFile.isSelected());
		this.jButtonLogFile.setEnabled(this.jCheckBoxLogSuFile.isSelected());
	}

	/**
	 * Layout 1 columns: 1 date, 2 train code, 4 station, 10 event letter, 13 deviation. Letter P
	 * writes an arrival and a departure, A only an arrival, D only a departure. Any other letter
	 * writes nothing but still returns true. Rows with fewer than 14 fields, or with a date that
	 * does not parse, are skipped without a log entry.
	 */
	private boolean elaboraRiga1(String riga) {
		String[] tokens = riga.split(";");
		if (tokens.length < 14) {
			return false;
		}
		try {
			Date dataLetta = sdf.parse(tokens[1].trim());
			// Day index of the row relative to the scenario's dataInizio, as computed by
			// DateUtils2.daysBetween.
			int giornata = DateUtils2.daysBetween(trenoBase.scenario.dataInizio, dataLetta);
			String codiceTreno = tokens[2].trim();
			String nomeLocalita = tokens[4].trim();
			String tipoEvento = tokens[10].trim();
			// Spaces and dots are removed before parsing, so " 1.234" becomes "1234". The number
			// is stored as read, with no unit conversion.
			String deltaTmp = tokens[13].replace(" ", "").replace(".", "");
			TrenoRiferimento riferimentoTreno = interfacciaOrario.getTreni().cercaTreno(codiceTreno);
			if (riferimentoTreno == null) {
				addEvent(MessageFormat.format(testi.getString("CaricaCircolatoDaSNCF.trenoNonTrovato"), codiceTreno));
				return false;
			}
			Integer idLocalita = mapNomiLocalita.get(nomeLocalita);
			if (idLocalita == null) {
				addEvent(MessageFormat.format(testi.getString("CaricaCircolatoDaSNCF.localitaSconosciuta"), nomeLocalita, codiceTreno));
				return false;
			}
			// The route is looked up once per train and kept in the cache for later rows.
			LinkedList<DatiPercorsoLocalita> percorso = cachePercorsi.get(riferimentoTreno);
			if (percorso == null) {
				percorso = interfacciaOrario.getTreni().getPercorso(riferimentoTreno);
				cachePercorsi.put(riferimentoTreno, percorso);
			}
			// The loop does not stop at the first match, so a location visited twice on the route
			// resolves to its last passaggio.
			Integer passaggio = null;
			for (DatiPercorsoLocalita dpl : percorso) {
				if (dpl.idLocalita == idLocalita.intValue()) {
					passaggio = dpl.passaggio;
				}
			}
			if (passaggio == null) {
				addEvent(MessageFormat.format(testi.getString("CaricaCircolatoDaSNCF.stazioneNonTrovata"), nomeLocalita, codiceTreno));
				return false;
			}
			// One record is reused: for P it is sent twice, with only partenza changed between the
			// two inserts.
			DatiScostamento ds = new DatiScostamento();
			ds.giornata = giornata;
			ds.idTreno = riferimentoTreno.getIDTreno();
			ds.passaggio = passaggio;
			try {
				ds.differenza = Integer.parseInt(deltaTmp);
				if (tipoEvento.equalsIgnoreCase("P")
						|| tipoEvento.equalsIgnoreCase("A")) {
					ds.partenza = false;
					if (!con.inserisciScostamento(ds)) {
						return false;
					}
				}
				if (tipoEvento.equalsIgnoreCase("P") || tipoEvento.equalsIgnoreCase("D")) {
					ds.partenza = true;
					if (!con.inserisciScostamento(ds)) {
						return false;
					}
				}
				return true;
			} catch (NumberFormatException ex) {
				addEvent(MessageFormat.format(testi.getString("CaricaCircolatoDaSNCF.formatoNumeroErrato"), deltaTmp));
				return false;
			}
		} catch (ParseException ex) {
			return false;
		}
	}
	
	/**
	 * Layout 2 columns: 0 train, 1 date (first 8 characters), 2 and 3 station parts, 5 to 7
	 * scheduled arrival, departure and real departure, 12 to 14 the matching actual times.
	 * Timestamps hold yyyyMMdd in characters 0 to 8 and HHmmss in characters 8 to 14.
	 */
	private boolean elaboraRiga2(String riga) {
		String[] tokens = riga.split(";");
		if (tokens.length < 13) {
			return false;
		}
		if (tokens[1].length() < 8) {
			return false;
		}
		
		// String.split drops trailing empty fields, so columns 13 and 14 may be absent; they are
		// then treated as empty and their events are not written.
		String dataOraEffettiveArrivo = tokens[12];
		String dataOraEffettivePartenza = "";
		if (tokens.length >= 14) {
			dataOraEffettivePartenza = tokens[13];
		}
		String dataOraEffettivePartenzaReale = "";
		if (tokens.length >= 15) {
			dataOraEffettivePartenzaReale = tokens[14];
		}
		
		try {
			String codiceTreno = tokens[0].trim();
			Date dataLetta = sdf.parse(tokens[1].substring(0, 8));
			int giornata = DateUtils2.daysBetween(trenoBase.scenario.dataInizio, dataLetta);
			// The two station fields are joined with "+": for example "ABC" and "01" give the
			// lookup key "ABC+01".
			String nomeLocalita = tokens[2].trim() + "+" + tokens[3].trim();
			TrenoRiferimento riferimentoTreno = interfacciaOrario.getTreni().cercaTreno(codiceTreno);
			if (riferimentoTreno == null) {
				addEvent(MessageFormat.format(testi.getString("CaricaCircolatoDaSNCF.trenoNonTrovato"), codiceTreno));
				return false;
			}
			Integer idLocalita = mapNomiLocalita.get(nomeLocalita);
			if (idLocalita == null) {
				addEvent(MessageFormat.format(testi.getString("CaricaCircolatoDaSNCF.localitaSconosciuta"), nomeLocalita, codiceTreno));
				return false;
			}
			LinkedList<DatiPercorsoLocalita> percorso = cachePercorsi.get(riferimentoTreno);
			if (percorso == null) {
				percorso = interfacciaOrario.getTreni().getPercorso(riferimentoTreno);
				cachePercorsi.put(riferimentoTreno, percorso);
			}
			Integer passaggio = null;
			for (DatiPercorsoLocalita dpl : percorso) {
				if (dpl.idLocalita == idLocalita.intValue()) {
					passaggio = dpl.passaggio;
				}
			}
			if (passaggio == null) {
				addEvent(MessageFormat.format(testi.getString("CaricaCircolatoDaSNCF.stazioneNonTrovata"), nomeLocalita, codiceTreno));
				return false;
			}
			String dataOraTheoricArrivo = tokens[5];
			String dataOraTheoricDepart = tokens[6];
			String dataOraTheoricDepartReelle = tokens[7];
			
			DatiScostamento ds = new DatiScostamento();
			ds.giornata = giornata;
			ds.idTreno = riferimentoTreno.getIDTreno();
			ds.passaggio = passaggio;
			
			// Deviation in seconds equals actual time minus scheduled time plus 86400 per day
			// apart. For example, scheduled 23:58:00 (86280 s) and actual 00:03:00 the next day
			// (180 s) give 180 - 86280 + 86400 = 300, taking daysBetween as 1 for consecutive
			// dates.
			if (!dataOraEffettiveArrivo.isEmpty() && !dataOraTheoricArrivo.isEmpty()) {
				ds.differenza = oraParser.toSecondi(dataOraEffettiveArrivo.substring(8, 14)) - oraParser.toSecondi(dataOraTheoricArrivo.substring(8, 14)) +
						86400 * DateUtils2.daysBetween(sdf.parse(dataOraTheoricArrivo.substring(0, 8)), sdf.parse(dataOraEffettiveArrivo.substring(0, 8)));
				ds.partenza = false;
				if (!con.inserisciScostamento(ds)) {
					return false;
				}
			}
			
			// The real-departure pair is stored as a departure only.
			if (!dataOraEffettivePartenzaReale.isEmpty() && !dataOraTheoricDepartReelle.isEmpty()) {
				ds.differenza = oraParser.toSecondi(dataOraEffettivePartenzaReale.substring(8, 14)) - oraParser.toSecondi(dataOraTheoricDepartReelle.substring(8, 14)) +
						86400 * DateUtils2.daysBetween(sdf.parse(dataOraTheoricDepartReelle.substring(0, 8)), sdf.parse(dataOraEffettivePartenzaReale.substring(0, 8)));
				ds.partenza = true;
				if (!con.inserisciScostamento(ds)) {
					return false;
				}
			}
			
			// The plain departure pair is stored twice, once as arrival and once as departure,
			// with the same deviation.
			if (!dataOraEffettivePartenza.isEmpty() && !dataOraTheoricDepart.isEmpty()) {
				ds.differenza = oraParser.toSecondi(dataOraEffettivePartenza.substring(8, 14)) - oraParser.toSecondi(dataOraTheoricDepart.substring(8, 14)) +
						86400 * DateUtils2.daysBetween(sdf.parse(dataOraTheoricDepart.substring(0, 8)), sdf.parse(dataOraEffettivePartenza.substring(0, 8)));
				ds.partenza = false;
				if (!con.inserisciScostamento(ds)) {
					return false;
				}
				ds.partenza = true;
				if (!con.inserisciScostamento(ds)) {
					return false;
				}
			}
			
			return true;
		} catch (ParseException | StringIndexOutOfBoundsException ex) {
			return false;
		}
	}

	/**
	 * Layout 3 has the same meaning as layout 2 with shifted columns: 0 train, 1 date, 7 and 8
	 * station parts, 10 to 12 scheduled times, 29 to 31 actual times, and 35 to 37 delays in
	 * minutes. A delay is used when an actual time exists but its scheduled time is empty.
	 */
	private boolean elaboraRiga3(String riga) {
		String[] tokens = riga.split(";");
		if (tokens.length < 30) {
			return false;
		}
		if (tokens[1].length() < 8) {
			return false;
		}
		
		String dataOraEffettiveArrivo = tokens[29];
		String dataOraEffettivePartenza = "";
		if (tokens.length >= 31) {
			dataOraEffettivePartenza = tokens[30];
		}
		String dataOraEffettivePartenzaReale = "";
		if (tokens.length >= 32) {
			dataOraEffettivePartenzaReale = tokens[31];
		}
		
		try {
			String codiceTreno = tokens[0].trim();
			Date dataLetta = sdf.parse(tokens[1].substring(0, 8));
			int giornata = DateUtils2.daysBetween(trenoBase.scenario.dataInizio, dataLetta);
			String nomeLocalita = tokens[7].trim() + "+" + tokens[8].trim();
			TrenoRiferimento riferimentoTreno = interfacciaOrario.getTreni().cercaTreno(codiceTreno);
			if (riferimentoTreno == null) {
				addEvent(MessageFormat.format(testi.getString("CaricaCircolatoDaSNCF.trenoNonTrovato"), codiceTreno));
				return false;
			}
			Integer idLocalita = mapNomiLocalita.get(nomeLocalita);
			if (idLocalita == null) {
				addEvent(MessageFormat.format(testi.getString("CaricaCircolatoDaSNCF.localitaSconosciuta"), nomeLocalita, codiceTreno));
				return false;
			}
			LinkedList<DatiPercorsoLocalita> percorso = cachePercorsi.get(riferimentoTreno);
			if (percorso == null) {
				percorso = interfacciaOrario.getTreni().getPercorso(riferimentoTreno);
				cachePercorsi.put(riferimentoTreno, percorso);
			}
			Integer passaggio = null;
			for (DatiPercorsoLocalita dpl : percorso) {
				if (dpl.idLocalita == idLocalita.intValue()) {
					passaggio = dpl.passaggio;
				}
			}
			if (passaggio == null) {
				addEvent(MessageFormat.format(testi.getString("CaricaCircolatoDaSNCF.stazioneNonTrovata"), nomeLocalita, codiceTreno));
				return false;
			}
			String dataOraTheoricArrivo = tokens[10];
			String dataOraTheoricDepart = tokens[11];
			String dataOraTheoricDepartReelle = tokens[12];
			
			// Each delay is parsed on its own. A missing column or non-numeric text leaves it
			// null, because the broad catch also covers an index beyond the array.
			Integer ritardoPartenza = null;
			try {
				ritardoPartenza = Integer.parseInt(tokens[36]);
			} catch (Exception ex) {
				// ignore
			}
			Integer ritardoArrivo = null;
			try {
				ritardoArrivo = Integer.parseInt(tokens[35]);
			} catch (Exception ex) {
				// ignore
			}
			Integer ritardoPartenzaReale = null;
			try {
				ritardoPartenzaReale = Integer.parseInt(tokens[37]);
			} catch (Exception ex) {
				// ignore
			}
			
			// Stays false when nothing was written, so a row whose actual times have neither a
			// scheduled time nor a delay counts as skipped.
			boolean inviato = false;
			
			DatiScostamento ds = new DatiScostamento();
			ds.giornata = giornata;
			ds.idTreno = riferimentoTreno.getIDTreno();
			ds.passaggio = passaggio;
			
			if (!dataOraEffettiveArrivo.isEmpty()) {
				Integer differenza = null;
				if (!dataOraTheoricArrivo.isEmpty()) {
					differenza = oraParser.toSecondi(dataOraEffettiveArrivo.substring(8, 14)) - oraParser.toSecondi(dataOraTheoricArrivo.substring(8, 14)) +
							86400 * DateUtils2.daysBetween(sdf.parse(dataOraTheoricArrivo.substring(0, 8)), sdf.parse(dataOraEffettiveArrivo.substring(0, 8)));
				} else {
					if (ritardoArrivo != null) {
						// Minutes become seconds: a delay of 7 gives 420.
						differenza = ritardoArrivo.intValue() * 60;
					}
				}
				if (differenza != null) {
					ds.differenza = differenza;
					ds.partenza = false;
					if (!con.inserisciScostamento(ds)) {
						return false;
					}
					inviato = true;
				}
			}
			
			if (!dataOraEffettivePartenzaReale.isEmpty()) {
				Integer differenza = null;
				if (!dataOraTheoricDepartReelle.isEmpty()) {
					differenza = oraParser.toSecondi(dataOraEffettivePartenzaReale.substring(8, 14)) - oraParser.toSecondi(dataOraTheoricDepartReelle.substring(8, 14)) +
							86400 * DateUtils2.daysBetween(sdf.parse(dataOraTheoricDepartReelle.substring(0, 8)), sdf.parse(dataOraEffettivePartenzaReale.substring(0, 8)));
				} else {
					if (ritardoPartenzaReale != null) {
						differenza = ritardoPartenzaReale.intValue() * 60;
					}
				}
				if (differenza != null) {
					ds.differenza = differenza;
					ds.partenza = true;
					if (!con.inserisciScostamento(ds)) {
						return false;
					}
					inviato = true;
				}
			}
			
			// As in layout 2, the plain departure value is written as both an arrival and a
			// departure.
			if (!dataOraEffettivePartenza.isEmpty()) {
				Integer differenza = null;
				if (!dataOraTheoricDepart.isEmpty()) {
					differenza = oraParser.toSecondi(dataOraEffettivePartenza.substring(8, 14)) - oraParser.toSecondi(dataOraTheoricDepart.substring(8, 14)) +
							86400 * DateUtils2.daysBetween(sdf.parse(dataOraTheoricDepart.substring(0, 8)), sdf.parse(dataOraEffettivePartenza.substring(0, 8)));
				} else {
					if (ritardoPartenza != null) {
						differenza = ritardoPartenza.intValue() * 60;
					}
				}
				
				if (differenza != null) {
					ds.differenza = differenza;
					ds.partenza = false;
					if (!con.inserisciScostamento(ds)) {
						return false;
					}
					inviato = true;
					ds.partenza = true;
					if (!con.inserisciScostamento(ds)) {
						return false;
					}
					inviato = true;
				}
			}
			
			return inviato;
		} catch (ParseException | StringIndexOutOfBoundsException ex) {
			return false;
		}
	}

	@Override
	public void dataRefreshed(FiltroTreni filtro) {
	}

	@Override
	public void aggiornaBottoneSalva() {
	}

	/**
	 * Besides the base handling, sets the flag so the read loop stops after the current line.
	 */
	@Override
	public void annullaTask() {
		super.annullaTask();
		annullato = true;
	}

	/**
	 * Setting the flag first lets a running import stop at its next line; settings are saved
	 * before the window is disposed.
	 */
	@Override
	public void close() {
		annullato = true;
		super.closeTrenoFrame();

		salvaDati();
		TimetableFactory.isEditable(this);
		dispose();
	}

	@Override
	public void print() {
	}

	@Override
	public void save() {
	}

	/**
	 * Creates the module's settings map if absent, which the file choosers and salvaDati rely on.
	 * It then restores window placement, code type, layout choice and log option; the code type
	 * defaults to the first key of the map, or null if it is empty.
	 */
	private void caricaDati() {
		Map<String, Object> datiMod;
		if (!TrenoMain.defaultData.datiModuli.containsKey(nomeModulo)) {
			TrenoMain.defaultData.datiModuli.put(nomeModulo, new HashMap<String, Object>());
		}
		datiMod = TrenoMain.defaultData.datiModuli.get(nomeModulo);
		WindowPlacement.restoreWindow(this, datiMod);

		jComboBoxTipoCodice.setSelectedItem(datiMod.getOrDefault("TipoCodice", interfacciaOrario.getTipiCodice().getMappa().isEmpty() ? null : interfacciaOrario.getTipiCodice().getMappa().keySet().iterator().next()));
		jRadioButtonTipo1.setSelected((Boolean) datiMod.getOrDefault("tipo1", true));
		jRadioButtonTipo2.setSelected((Boolean) datiMod.getOrDefault("tipo2", false));
		jRadioButtonTipo3.setSelected((Boolean) datiMod.getOrDefault("tipo3", false));
		jCheckBoxLogSuFile.setSelected((Boolean) datiMod.getOrDefault("logSuFile", false));
	}

	/**
	 * A null code-type selection is not saved, so the previously stored value stays.
	 */
	private void salvaDati() {
		Map<String, Object> datiMod = TrenoMain.defaultData.datiModuli.get(nomeModulo);
		WindowPlacement.saveWindowState(this, datiMod);

		if (null != jComboBoxTipoCodice.getSelectedItem()) {
			datiMod.put("TipoCodice",jComboBoxTipoCodice.getSelectedItem());
		}
		datiMod.put("tipo1", jRadioButtonTipo1.isSelected());
		datiMod.put("tipo2", jRadioButtonTipo2.isSelected());
		datiMod.put("tipo3", jRadioButtonTipo3.isSelected());
		datiMod.put("logSuFile", jCheckBoxLogSuFile.isSelected());
	}

	/**
	 * Replaces the generator's English labels with texts from the bundle, including the
	 * placeholders of both path fields.
	 */
	private void caricaTesti() {
		setTitle(testi.getString("CaricaCircolatoDaSNCF.titolo"));
		jButtonAnnulla.setText(testi.getString("Generic.Annulla"));
		jButtonOK.setText(testi.getString("Generic.OK"));
		jButtonSfoglia.setText(testi.getString("CaricaCircolatoDaSNCF.apri"));
		jLabelFile.setText(testi.getString("CaricaCircolatoDaSNCF.file"));
		jLabelTipoCodice.setText(testi.getString("CaricaCircolatoDaSNCF.tipoCodice"));
		placeHolderFile.setPlaceholder(testi.getString("CaricaCircolatoDaSNCF.file"));
		jRadioButtonTipo1.setText(testi.getString("CaricaCircolatoDaSNCF.tipo1"));
		jRadioButtonTipo2.setText(testi.getString("CaricaCircolatoDaSNCF.tipo2"));
		jRadioButtonTipo3.setText(testi.getString("CaricaCircolatoDaSNCF.tipo3"));
		jButtonLogFile.setText(testi.getString("CaricaCircolatoDaSNCF.selezionaLogFile"));
		placeHolderLogFile.setPlaceholder(testi.getString("CaricaCircolatoDaSNCF.logFile"));
		jCheckBoxLogSuFile.setText(testi.getString("CaricaCircolatoDaSNCF.logSuFile"));
	}

	// VARIABLES DECLARATION MANAGED BY GENERATOR
	// GEN-BEGIN:variables
	private javax.swing.ButtonGroup buttonGroup1;
	private javax.swing.JButton jButtonAnnulla;
	private javax.swing.JButton jButtonLogFile;
	private javax.swing.JButton jButtonOK;
	private javax.swing.JButton jButtonSfoglia;
	private javax.swing.JCheckBox jCheckBoxLogSuFile;
	private javax.swing.JComboBox<String> jComboBoxTipoCodice;
	private javax.swing.JLabel jLabelFile;
	private javax.swing.JLabel jLabelTipoCodice;
	private javax.swing.JRadioButton jRadioButtonTipo1;
	private javax.swing.JRadioButton jRadioButtonTipo2;
	private javax.swing.JRadioButton jRadioButtonTipo3;
	private javax.swing.JSeparator jSeparator1;
	private PlaceholderTextField placeHolderFile;
	private PlaceholderTextField placeHolderLogFile;
	// End of variables declaration//GEN-END:variables

}
