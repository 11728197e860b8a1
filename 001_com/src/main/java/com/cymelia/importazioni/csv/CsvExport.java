/*
 * Collects train numbers, a code type, an interpolation-skip option and a field separator in a
 * Swing window, then writes the matching trains to a CSV file the user picks. Pressing OK starts a
 * background thread that runs esporta. esporta reads the controls and opens dialogs on the event
 * thread through suEDT, resolves each typed entry to train references, and hands them with the
 * options to CSVWriter.esporta inside an InformazioniEsportazione. Options, the last directory and
 * window placement live in the shared per-module map under nomeModulo: caricaDati creates and
 * reads that map in the full constructor, and salvaDati writes it back on close.
 */
package com.cymelia.importazioni.csv;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.MainWindowController;
import com.cymelia.editor.TrainsListener;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingUtilities;

public class CsvExport extends BaseFrame implements TrainsListener, AscoltatoreDati, DocumentHandle {
	/**
	 * Key of this window's entry in TrenoMain.defaultData.datiModuli; esporta also reads and
	 * writes the "Directory" value under it.
	 */
	private static final String nomeModulo = "CSVExport";
	private MainWindowController trenoBase;
	private ParserLogFrame2 log;
	private TipoCodiceComboBox tipoCodiceModel;
	private InterfacciaOrario interfacciaOrario;
	/**
	 * Non-null only while an export thread is running, so jButtonOKActionPerformed ignores
	 * repeated OK presses; the finally block of esporta resets it.
	 */
	private ThreadEsportazione threadEsportazione = null;
	/**
	 * Loaded only by the MainWindowController constructor, which also checks the version entry
	 * before any text is used.
	 */
	private ResourceBundle testi;
	private ButtonGroup buttonGroupSeparator;
	private JButton jButtonAnnulla;
	private JButton jButtonOK;
	private JCheckBox jCheckBoxSkipInterpolations;
	private JComboBox<IDatiTipoCodice> jComboBoxTipoCodice;
	private JLabel jLabelListaTreni;
	private JLabel jLabelSeparator;
	private JLabel jLabelTipoCodice;
	private JRadioButton jRadioButtonPuntoEVirgola;
	private JRadioButton jRadioButtonVirgola;
	private JScrollPane jScrollPane1;
	private JTextArea jTextAreaNumeriTreno;

	/**
	 * Builds only the controls: trenoBase, interfacciaOrario, testi and tipoCodiceModel stay null
	 * and no saved settings are loaded.
	 */
	public CsvExport() {
		initComponents();
	}
	
	@Override
	public void print() {
	}
	
	@Override
	public void save() {
	}
	
	@Override
	public void close() {
		// salvaDati reads the controls and the window state, so it runs before dispose.
		super.closeTrenoFrame();
		annullaTask();
		salvaDati();
		TimetableFactory.isEditable(this);
		this.dispose();
	}

	/**
	 * Order matters here: interfacciaOrario must exist before the combo model is built from its
	 * code types, and the model must exist before initComponents installs it. The controls must
	 * exist before caricaTesti and caricaDati set their texts and states.
	 */
	public CsvExport(MainWindowController trenoBase) {
		this.trenoBase = trenoBase;
		this.interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
		try {
			testi = ResourceBundle.getBundle("com.cymelia.importazioni.csv.testi", TrenoMain.lingua);
			// The bundle must exist and its VersioneProgramma entry must equal
			// TrenoMain.versioneProgramma; otherwise the whole program exits with status 0 and the
			// window never opens.
			if(!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
				System.exit(0);
			}
		} catch (MissingResourceException e) {
			System.exit(0);
		}
		this.tipoCodiceModel = new TipoCodiceComboBox(interfacciaOrario.getDatiBase().getTipiCodice());
		initComponents();
		caricaTesti();
		caricaDati();
	}

	public void dataRefreshed(FiltroTreni ft) {
	}

	public void aggiornaBottoneSalva() {
	}

	/**
	 * Placeholder texts such as "jLabel2" and "sep" are replaced by caricaTesti when the full
	 * constructor runs.
	 */
	private void initComponents() { // GEN-BEGIN:initComponents
		buttonGroupSeparator = new ButtonGroup();
		jScrollPane1 = new JScrollPane();
		jTextAreaNumeriTreno = new JTextArea();
		jComboBoxTipoCodice = new JComboBox<IDatiTipoCodice>();
		jLabelTipoCodice = new JLabel();
		jButtonOK = new JButton();
		jButtonAnnulla = new JButton();
		jLabelListaTreni = new JLabel();
		jCheckBoxSkipInterpolations = new JCheckBox();
		jLabelSeparator = new JLabel();
		jRadioButtonVirgola = new JRadioButton();
		jRadioButtonPuntoEVirgola = new JRadioButton();

		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// Closing from the title bar goes through close, so settings are saved the same way as
		// with Cancel.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				formWindowClosing(evt);
			}
		});

		jTextAreaNumeriTreno.setColumns(20);
		jTextAreaNumeriTreno.setRows(5);
		jScrollPane1.setViewportView(jTextAreaNumeriTreno);

		jComboBoxTipoCodice.setModel(this.tipoCodiceModel);

		jLabelTipoCodice.setText("jLabel2");

		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButtonOKActionPerformed(evt);
			}
		});

		jButtonAnnulla.setText("Cancel");
		jButtonAnnulla.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButtonAnnullaActionPerformed(evt);
			}
		});

		jLabelListaTreni.setText("jLabel2");

		jCheckBoxSkipInterpolations.setText("skip int");

		jLabelSeparator.setText("sep");

		// Sharing one group keeps exactly one separator selected; comma is the default until
		// caricaDati applies the saved choice.
		buttonGroupSeparator.add(jRadioButtonVirgola);
		jRadioButtonVirgola.setSelected(true);
		jRadioButtonVirgola.setText(",");

		buttonGroupSeparator.add(jRadioButtonPuntoEVirgola);
		jRadioButtonPuntoEVirgola.setText(";");

		// Controls are stacked top to bottom: code type row, list label, the text area that takes
		// any extra height, checkbox, separator row, then OK and Cancel pushed to opposite edges.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(Alignment.LEADING)
								.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 260, Short.MAX_VALUE)
								.addGroup(layout.createSequentialGroup()
										.addComponent(jButtonOK)
										.addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(jButtonAnnulla))
										.addGroup(layout.createSequentialGroup()
												.addComponent(jComboBoxTipoCodice, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
												.addPreferredGap(ComponentPlacement.RELATED)
												.addComponent(jLabelTipoCodice))
														.addGroup(layout.createSequentialGroup()
																.addGroup(layout.createParallelGroup(Alignment.LEADING)
																		.addComponent(jLabelListaTreni)
																		.addComponent(jCheckBoxSkipInterpolations)
																		.addGroup(layout.createSequentialGroup()
																				.addComponent(jLabelSeparator)
																				.addPreferredGap(ComponentPlacement.UNRELATED)
																				.addComponent(jRadioButtonVirgola)
																				.addPreferredGap(ComponentPlacement.UNRELATED)
																				.addComponent(jRadioButtonPuntoEVirgola)))
																				.addGap(0, 0, Short.MAX_VALUE)))
																				.addContainerGap())
				);
		layout.setVerticalGroup(
				layout.createParallelGroup(Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(Alignment.BASELINE)
								.addComponent(jComboBoxTipoCodice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(jLabelTipoCodice))
								.addPreferredGap(ComponentPlacement.UNRELATED)
								.addComponent(jLabelListaTreni, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(ComponentPlacement.RELATED)
								.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 168, Short.MAX_VALUE)
								.addPreferredGap(ComponentPlacement.UNRELATED)
								.addComponent(jCheckBoxSkipInterpolations)
								.addPreferredGap(ComponentPlacement.UNRELATED)
								.addGroup(layout.createParallelGroup(Alignment.BASELINE)
										.addComponent(jLabelSeparator)
										.addComponent(jRadioButtonVirgola)
										.addComponent(jRadioButtonPuntoEVirgola))
										.addPreferredGap(ComponentPlacement.UNRELATED)
										.addGroup(layout.createParallelGroup(Alignment.BASELINE)
												.addComponent(jButtonOK)
												.addComponent(jButtonAnnulla))
												.addContainerGap())
				);
		pack();
	}// GEN-END:initComponents

	final void formWindowClosing(WindowEvent evt) {// GEN-FIRST:event_formWindowClosing
		close();
	}// GEN-LAST:event_formWindowClosing

	final void jButtonOKActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jButtonOKActionPerformed
		// A second press during a running export does nothing.
		if (threadEsportazione != null) {
			return;
		}

		this.threadEsportazione = new ThreadEsportazione(this);
		threadEsportazione.start();
	}// GEN-LAST:event_jButtonOKActionPerformed

	final void jButtonAnnullaActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jButtonAnnullaActionPerformed
		close();
	}// GEN-LAST:event_jButtonAnnullaActionPerformed

	/**
	 * Runs esporta for the given window off the event thread, so the window stays responsive while
	 * the file is written.
	 */
	class ThreadEsportazione extends Thread {
		CsvExport rme;

		ThreadEsportazione(CsvExport rme) {
			super();
			this.rme = rme;
		}

		public void run() {
			rme.esporta();
		}
	}

	/**
	 * Runs on ThreadEsportazione, not on the event thread; the controls are read and the file
	 * dialog and message dialogs are opened on the event thread.
	 */
	final void esporta() {
		// abortito marks a run stopped by an empty train list or a cancelled file chooser, and it
		// suppresses the final message; esportato holds CSVWriter's result.
		boolean abortito = false;
		boolean esportato = true;
		// The LinkedHashSet drops a train that more than one entry matches while keeping the order
		// of first appearance.
		Set<TrenoRiferimento> setTreni = new LinkedHashSet<TrenoRiferimento>();
		try {
			// One-element arrays let the lambda run on the event thread hand values back, because
			// captured locals must be effectively final.
			final String[] testo = new String[1];
			final boolean[] opzioni = new boolean[2];
			final IDatiTipoCodice[] tipoScelto = new IDatiTipoCodice[1];
			suEDT(() -> {
				testo[0] = jTextAreaNumeriTreno.getText();
				opzioni[0] = jCheckBoxSkipInterpolations.isSelected();
				opzioni[1] = jRadioButtonVirgola.isSelected();
				tipoScelto[0] = tipoCodiceModel.getSelectedItem();
			});
			if (!testo[0].trim().isEmpty()) {
				String linee;
				// Line breaks become commas, so "101\n102, 103" splits into "101", "102" and "
				// 103"; trim then strips the spaces and any trailing \r from CRLF text.
				for (String linea : (linee = testo[0].replaceAll("\n", ",")).split(",")) {
					linea = linea.trim();
					// A single entry can yield several train references, and all of them are
					// added.
					java.util.Collection<TrenoRiferimento> temp = interfacciaOrario.getGestoreTreni().getIDTrenoDaNumeroGlob(linea);
					setTreni.addAll(temp);
				}
			}

			// When nothing matched, an error is shown and the method returns. The finally block
			// still clears the thread field and unlocks, and it adds no second message because
			// abortito is true.
			if (setTreni.isEmpty()) {
				suEDT(() -> Dialogs.showMessageWithType(this, testi.getString("CsvExport.listaTreniVuota"), testi.getString("CsvExport.erroreEsportazioneTitolo"), Dialogs.ERROR_MESSAGE_TYPE));
				abortito = true;
				return;
			}

			final int[] scelta = new int[1];
			final File[] selezionato = new File[1];
			suEDT(() -> {
				JFileChooser fileSaver = new JFileChooser();
				fileSaver.setAcceptAllFileFilterUsed(true);
				fileSaver.setDialogTitle(testi.getString("CsvExport.selezionaFile"));
				fileSaver.setFileSelectionMode(JFileChooser.FILES_ONLY);
				fileSaver.setFileFilter(new SimpleFileFilter("csv"));
				// The module map must already exist (caricaDati creates it). A stored directory
				// that is not a File throws ClassCastException, which is swallowed, and the
				// chooser opens at its default.
				if (TrenoMain.defaultData.datiModuli.get(nomeModulo).get("Directory") != null) {
					try {
						fileSaver.setCurrentDirectory((File) TrenoMain.defaultData.datiModuli.get(nomeModulo).get("Directory"));
					} catch (RuntimeException ex) {
					}
				}
				scelta[0] = fileSaver.showOpenDialog(this);
				selezionato[0] = fileSaver.getSelectedFile();
			});
			int res = scelta[0];

			// A cancelled or closed chooser counts as aborted, so no message follows.
			if (res == JFileChooser.APPROVE_OPTION) {
				File fileOutput = selezionato[0];
				// Adds the extension when it is missing: "/tmp/orari" becomes "/tmp/orari.csv".
				// The check is case-sensitive, so "orari.CSV" becomes "orari.CSV.csv".
				if (!fileOutput.getCanonicalPath().endsWith(".csv")) {
					fileOutput = new File(fileOutput.getCanonicalPath() + ".csv");
				}
				// Remembers the folder so the next chooser opens there; the value is kept in the
				// shared module map.
				TrenoMain.defaultData.datiModuli.get(nomeModulo).put("Directory", fileOutput.getParentFile());

				// Shows an indeterminate busy state that cannot be cancelled, and creates the log
				// window that addEvent writes to while CSVWriter runs.
				suEDT(() -> {
					setInCaricamento(testi.getString("CsvExport.esportazioneInCorso"));
					setIndeterminate(true);
					setAnnullabile(false);

					log = new ParserLogFrame2();
				});

				IDatiTipoCodice tipo = tipoScelto[0];
				InformazioniEsportazione info = new InformazioniEsportazione();
				info.setTreni = setTreni;
				info.file = fileOutput;
				info.trenoBase = this.trenoBase;
				info.rme = this;
				info.tipoCodice = tipo;
				info.skipInterpolato = opzioni[0];
				// The comma radio button selected gives ",", otherwise ";".
				info.separator = opzioni[1] ? ",":";";
				// info.rme gives CSVWriter a way back to this window, for example for addEvent;
				// the returned boolean picks the success or the error message.
				esportato = CSVWriter.esporta(interfacciaOrario, info);
			} else {
				abortito = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			esportato = false;
			return;
		} finally {
			// Runs on every path: clearing the field re-enables OK, then on the event thread the
			// window unlocks, the log finishes if it was created, and a result message shows only
			// when not aborted.
			this.threadEsportazione = null;
			final boolean esito = esportato;
			final boolean interrotto = abortito;
			suEDT(() -> {
				sblocca();
				if (log != null) {
					log.finish();
				}
				if (interrotto == false) {
					if (esito) {
						Dialogs.showMessageWithType(this, testi.getString("CsvExport.esportazioneCompletata"), testi.getString("CsvExport.esportazioneCompletataTitolo"), Dialogs.INFORMATION_MESSAGE_TYPE);
					} else {
						Dialogs.showMessageWithType(this, testi.getString("CsvExport.erroreEsportazione"), testi.getString("CsvExport.erroreEsportazioneTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
					}
				}
			});
		}
	}

	/**
	 * Runs r directly when already on the event thread, because invokeAndWait throws there;
	 * otherwise it blocks until r has run. The interrupt flag is restored, and an exception thrown
	 * inside r comes back as a RuntimeException carrying its cause, which esporta's catch handles.
	 */
	private void suEDT(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new RuntimeException(e);
		} catch (java.lang.reflect.InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		}
	}

	private void caricaDati() {
		// Creates the module map on first use; esporta and salvaDati read it without checking for
		// null.
		if (!TrenoMain.defaultData.datiModuli.containsKey(nomeModulo)) {
			TrenoMain.defaultData.datiModuli.put(nomeModulo, new HashMap<String, Object>());
		}
		Map<String, Object> data = TrenoMain.defaultData.datiModuli.get(nomeModulo);
		// Stored values of the wrong type are ignored and the control keeps its default.
		if (data.containsKey("saltaInterpolazioni")) {
			try {
				this.jCheckBoxSkipInterpolations.setSelected((Boolean) data.get("saltaInterpolazioni"));
			} catch (Exception ex) {

			}
		}
		WindowPlacement.restoreWindow(this, data);
		if (data.containsKey("TipoCodice")) {
			try {
				this.tipoCodiceModel.selectById((Integer) data.get("TipoCodice"));
			} catch (Exception ignored) {

			}
		}
		// A missing key falls back to true, so the comma stays selected.
		if((boolean)data.getOrDefault("isSeparatoreVirgola",true)) {
			jRadioButtonVirgola.setSelected(true);
		}else {
			jRadioButtonPuntoEVirgola.setSelected(true);
		}
	}

	/**
	 * Needs the module map that caricaDati created and a selected code type, because
	 * getSelectedItem().getID() is called on it.
	 */
	private void salvaDati() {
		Map<String, Object> data = TrenoMain.defaultData.datiModuli.get(nomeModulo);
		WindowPlacement.saveWindowState(this, data);
		data.put("TipoCodice", this.tipoCodiceModel.getSelectedItem().getID());
		data.put("saltaInterpolazioni", this.jCheckBoxSkipInterpolations.isSelected());
		data.put("isSeparatoreVirgola", this.jRadioButtonVirgola.isSelected());
	}

	/**
	 * Replaces the placeholder texts set in initComponents with strings from the bundle.
	 */
	private void caricaTesti() {
		this.setTitle(testi.getString("CsvExport.titolo"));
		jLabelTipoCodice.setText(testi.getString("CsvExport.tipoCodice"));
		jLabelListaTreni.setText(testi.getString("CsvExport.listaTreni"));
		jButtonOK.setText(testi.getString("Generic.OK"));
		jButtonAnnulla.setText(testi.getString("Generic.Annulla"));
		this.jCheckBoxSkipInterpolations.setText(testi.getString("CsvExport.saltaInterpolazioni"));
		this.jLabelSeparator.setText(testi.getString("CsvExport.separatore"));
	}

	/**
	 * Replaces the whole train list; esporta later splits this text on commas and line breaks.
	 */
	@Override
	public void updateTrainsList(String lstTreni) {
		jTextAreaNumeriTreno.setText(lstTreni);
	}

	/**
	 * Holder filled field by field in esporta and passed to CSVWriter.esporta; its fields are
	 * package-private, so only code in this package can read them.
	 */
	public class InformazioniEsportazione {
		File file;
		Set<TrenoRiferimento> setTreni;
		MainWindowController trenoBase;
		IDatiTipoCodice tipoCodice;
		CsvExport rme;
		boolean skipInterpolato;
		String separator;

		protected InformazioniEsportazione() {
		}
	}

	/**
	 * Needs the log that esporta creates before calling CSVWriter; messages are sent with false as
	 * the second argument.
	 */
	protected void addEvent(String evento) {
		log.logMessage(evento, false);
	}
}
