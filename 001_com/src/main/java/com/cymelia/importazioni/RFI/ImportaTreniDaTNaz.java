/*
 * Shows a Swing window for importing trains from a TNaz file and a clients file into the current
 * scenario's timetable, then hands the work to an ImportaTreniTNazThread. The constructor loads
 * the localized texts, builds the database connector and timetable interface, and fills the
 * code-type and simulation-area combos. OK reads the chosen code types, log file and area,
 * disables both buttons and starts the thread. The thread talks back through the
 * IImportaTreniDaTNaz methods (progress label, editing lock, end of import, file getters). Window
 * placement, code-type choices and last-used directories are kept in the scenario data map under
 * "ImportaTrenoDaTNaz" and restored on the next open.
 */
package com.cymelia.importazioni.RFI;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.PlaceholderTextField;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.combo.AreaComboBoxModel;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.Cursor;
import java.io.File;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;

public class ImportaTreniDaTNaz extends BaseFrame implements AscoltatoreDati, DocumentHandle, IImportaTreniDaTNaz {
	/**
	 * Localized texts for every label, title and dialog; it is also handed to the import thread.
	 */
	protected ResourceBundle testi;
	/**
	 * Database access bound to the current connection and scenario id; only used here to read the
	 * simulation areas.
	 */
	protected DBConnector con;
	/**
	 * Timetable interface for this scenario, from TimetableFactory with this window as listener;
	 * it supplies the code types and is passed to the import thread.
	 */
	protected InterfacciaOrario interfacciaOrario;
	protected TrenoBase trenoBase;
	/**
	 * Path of the log file for the running import, or null when logging to file is not checked;
	 * set in jButtonOKActionPerformed just before the thread starts.
	 */
	protected String logFile;
	/**
	 * Model of jComboBox1, which shows "-" for no area selected; it must exist before
	 * initComponents, which installs it on the combo.
	 */
	private AreaComboBoxModel areaSimulazioneComboBoxModel;

	/**
	 * Creates new form ImportaTrenoDaTNaz
	 */
	public ImportaTreniDaTNaz(TrenoBase trenoBase) {
		this.trenoBase = trenoBase;
		try {
			// If the bundle is missing, or its VersioneProgramma text differs from the running
			// program's version, the whole process ends with status 0 and no message.
			testi = ResourceBundle.getBundle("com.cymelia.importazioni.RFI.testi", TrenoMain.lingua);
			if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
				System.exit(0);
			}
		} catch (MissingResourceException e) {
			System.exit(0);
		}
		// This map is the same scenario-data entry that close() and the file choosers write to, so
		// earlier window state, code types and directories are read from it here.
		Map<String, Object> m = trenoBase.getScenarioData("ImportaTrenoDaTNaz");
		con = new DBConnector(this.trenoBase.trenoMain.connection, trenoBase.scenario.idScenario);
		interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
		areaSimulazioneComboBoxModel = AreaComboBoxModel.createWithNoSelection(con.leggiAreeSimulazione().values(), "-");
		// Must run before any setText below, since the components are only created inside
		// initComponents.
		initComponents();
		setTitle(testi.getString("ImportaTreniDaTNaz.titolo"));
		// Placement is restored after initComponents and its pack(), so the saved geometry
		// overrides the packed size.
		WindowPlacement.restoreWindow(this, m);
		jLabelTreni.setText(testi.getString("ImportaTreniDaTNaz.fileTreni"));
		jLabelClienti.setText(testi.getString("ImportaTreniDaTNaz.fileClienti"));
		jButtonApriTNaz.setText(testi.getString("ImportaTreniDaTNaz.apri"));
		jButtonApriClienti.setText(testi.getString("ImportaTreniDaTNaz.apri"));
		jButtonOK.setText(testi.getString("Generic.OK"));
		jButtonAnnulla.setText(testi.getString("Generic.Annulla"));
		jCheckCancellaTreni.setText(testi.getString("ImportaTreniDaTNaz.cancellaTreni"));
		jLabelTipoCodiceRFI.setText(testi.getString("ImportaTreniDaTNaz.tipoRFI"));
		jLabelTipoCodiceTNaz.setText(testi.getString("ImportaTreniDaTNaz.tipoTNaz"));
		jCheckBoxLogSuFile.setText(testi.getString("ImportaTreniDaTNaz.logSuFile"));
		jButtonLogFile.setText(testi.getString("ImportaTreniDaTNaz.selezionaLogFile"));
		// Clears the placeholder text so the step label is blank until the import thread reports a
		// step.
		jLabelPasso.setText("");
		// Both combos get the same descriptions in the same order; the selected description is
		// turned back into a code type in jButtonOKActionPerformed.
		for (IDatiTipoCodice s: interfacciaOrario.getDati().getTipiCodice()) {
			jComboBoxTipiCodiceRFI.addItem(s.getDescrizione());
			jComboBoxTipiCodiceTNaz.addItem(s.getDescrizione());
		}
		// Restores the last choices saved by close(); because the combos are not editable, a saved
		// description no longer in the list leaves the first item selected.
		Object tipoRFI = m.get("tipoCodiceRFI");
		if (tipoRFI != null)
			jComboBoxTipiCodiceRFI.setSelectedItem(tipoRFI.toString());
		tipoRFI = m.get("tipoCodiceTNaz");
		if (tipoRFI != null)
			jComboBoxTipiCodiceTNaz.setSelectedItem(tipoRFI.toString());
	}

	/**
	 * Creates and lays out the components and wires their listeners; the placeholder texts set
	 * here are replaced by localized ones in the constructor.
	 */
	private void initComponents() {

		jLabelTreni = new JLabel();
		jTextFileTNaz = new JTextField();
		jButtonApriTNaz = new JButton();
		jButtonOK = new JButton();
		jButtonAnnulla = new JButton();
		jProgressBar = new JProgressBar();
		jLabelClienti = new JLabel();
		jTextFileClienti = new JTextField();
		jButtonApriClienti = new JButton();
		jLabelPasso = new JLabel();
		jCheckCancellaTreni = new JCheckBox();
		jLabelTipoCodiceRFI = new JLabel();
		jComboBoxTipiCodiceRFI = new JComboBox<>();
		jLabelTipoCodiceTNaz = new JLabel();
		jComboBoxTipiCodiceTNaz = new JComboBox<>();
		jButtonLogFile = new JButton();
		placeHolderLogFile = new PlaceholderTextField();
		jCheckBoxLogSuFile = new JCheckBox();
		jCheckBoxImportaNomiComposizioniLunghi = new JCheckBox();
		jLabelSimArea = new JLabel();
		jComboBox1 = new JComboBox<>();

		// DO_NOTHING_ON_CLOSE is paired with the windowClosing listener, which routes closing through
		// close() so that state gets saved and closing is refused during an import.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		setCursor(new java.awt.Cursor(Cursor.DEFAULT_CURSOR));
		// Routes the window-close event to close(), the same path the cancel button takes.
		addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowClosing(java.awt.event.WindowEvent evt) {
				formWindowClosing(evt);
			}
		});

		jLabelTreni.setText("jLabel1");

		jButtonApriTNaz.setText("jButton1");
		jButtonApriTNaz.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonApriTNazActionPerformed(evt);
			}
		});

		jButtonOK.setText("jButton2");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonOKActionPerformed(evt);
			}
		});

		jButtonAnnulla.setText("jButton3");
		jButtonAnnulla.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonAnnullaActionPerformed(evt);
			}
		});

		jLabelClienti.setText("jLabel1");

		jButtonApriClienti.setText("jButton4");
		jButtonApriClienti.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonApriClientiActionPerformed(evt);
			}
		});

		jLabelPasso.setText("jLabel2");

		// Deleting existing trains is on by default; the thread reads it through isCancellaTreni.
		jCheckCancellaTreni.setSelected(true);
		jCheckCancellaTreni.setText("jCheckBox1");

		jLabelTipoCodiceRFI.setText("jLabel1");

		jLabelTipoCodiceTNaz.setText("jLabel1");

		jButtonLogFile.setText("jButton4");
		jButtonLogFile.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonLogFileActionPerformed(evt);
			}
		});

		jCheckBoxLogSuFile.setText("jCheckBox1");
		jCheckBoxLogSuFile.addItemListener(new java.awt.event.ItemListener() {
			@Override
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				jCheckBoxLogSuFileItemStateChanged(evt);
			}
		});

		// On by default; read by the thread through isVelocitaRangoInNomeComposizione.
		jCheckBoxImportaNomiComposizioniLunghi.setSelected(true);
		// This label is fixed Italian text and is not taken from the resource bundle.
		jCheckBoxImportaNomiComposizioniLunghi.setText("Importa nomi composizioni lunghe (es.: \"E655 1100 75 100 A\")");

		jLabelSimArea.setText("Area di simulazione");

		jComboBox1.setModel(areaSimulazioneComboBoxModel);

		// Horizontally the path fields stretch beside their open buttons; vertically the rows run
		// file paths, delete option, the two code types, area, long-names option, log file,
		// buttons with step label, and progress bar last.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addGroup(layout.createParallelGroup(Alignment.LEADING)
						.addGroup(Alignment.TRAILING, layout.createSequentialGroup()
							.addComponent(jTextFileTNaz, GroupLayout.DEFAULT_SIZE, 431, Short.MAX_VALUE)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(jButtonApriTNaz))
						.addGroup(Alignment.TRAILING, layout.createSequentialGroup()
							.addComponent(jTextFileClienti, GroupLayout.DEFAULT_SIZE, 431, Short.MAX_VALUE)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(jButtonApriClienti))
						.addGroup(layout.createSequentialGroup()
							.addComponent(jButtonOK)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(jButtonAnnulla)
							.addPreferredGap(ComponentPlacement.RELATED, 317, Short.MAX_VALUE)
							.addComponent(jLabelPasso))
						.addComponent(jProgressBar, GroupLayout.DEFAULT_SIZE, 510, Short.MAX_VALUE)
						.addGroup(Alignment.TRAILING, layout.createSequentialGroup()
							.addGroup(layout.createParallelGroup(Alignment.LEADING)
								.addComponent(jCheckCancellaTreni, GroupLayout.DEFAULT_SIZE, 346, Short.MAX_VALUE)
								.addGroup(layout.createParallelGroup(Alignment.TRAILING, false)
									.addComponent(jLabelTipoCodiceTNaz, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
									.addComponent(jLabelTipoCodiceRFI, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 263, Short.MAX_VALUE)))
							.addPreferredGap(ComponentPlacement.RELATED)
							.addGroup(layout.createParallelGroup(Alignment.LEADING, false)
								.addComponent(jComboBoxTipiCodiceTNaz, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(jComboBoxTipiCodiceRFI, 0, 158, Short.MAX_VALUE)))
						.addGroup(layout.createSequentialGroup()
							.addComponent(jCheckBoxLogSuFile)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(placeHolderLogFile, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(jButtonLogFile))
						.addComponent(jCheckBoxImportaNomiComposizioniLunghi, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addGroup(layout.createSequentialGroup()
							.addGroup(layout.createParallelGroup(Alignment.LEADING)
								.addComponent(jLabelTreni)
								.addComponent(jLabelClienti))
							.addGap(0, 0, Short.MAX_VALUE))
						.addGroup(layout.createSequentialGroup()
							.addComponent(jLabelSimArea)
							.addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.addComponent(jComboBox1, GroupLayout.PREFERRED_SIZE, 158, GroupLayout.PREFERRED_SIZE)))
					.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addComponent(jLabelTreni)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(layout.createParallelGroup(Alignment.BASELINE)
						.addComponent(jButtonApriTNaz)
						.addComponent(jTextFileTNaz, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(layout.createParallelGroup(Alignment.TRAILING)
						.addGroup(layout.createSequentialGroup()
							.addComponent(jLabelClienti)
							.addPreferredGap(ComponentPlacement.UNRELATED)
							.addComponent(jTextFileClienti, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addComponent(jButtonApriClienti))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(jCheckCancellaTreni)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(layout.createParallelGroup(Alignment.BASELINE)
						.addComponent(jLabelTipoCodiceRFI)
						.addComponent(jComboBoxTipiCodiceRFI, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(layout.createParallelGroup(Alignment.BASELINE)
						.addComponent(jLabelTipoCodiceTNaz)
						.addComponent(jComboBoxTipiCodiceTNaz, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(layout.createParallelGroup(Alignment.BASELINE)
						.addComponent(jLabelSimArea)
						.addComponent(jComboBox1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(jCheckBoxImportaNomiComposizioniLunghi)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(layout.createParallelGroup(Alignment.BASELINE)
						.addComponent(jCheckBoxLogSuFile)
						.addComponent(placeHolderLogFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(jButtonLogFile))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(layout.createParallelGroup(Alignment.BASELINE)
						.addComponent(jButtonOK)
						.addComponent(jButtonAnnulla)
						.addComponent(jLabelPasso))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(jProgressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addContainerGap())
		);

		pack();
	}

	/**
	 * Disabling the cancel button first also makes close() refuse to act, so the window cannot be
	 * closed until fineImport enables it again.
	 */
	final void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {
		jButtonAnnulla.setEnabled(false);
		jButtonOK.setEnabled(false);
		// Captured once here, so editing or unchecking the log option during the import does not
		// change the file the thread gets from getLogFile.
		if (jCheckBoxLogSuFile.isSelected())
			logFile = placeHolderLogFile.getText();
		else
			logFile = null;
		String tipoCodiceRFI = jComboBoxTipiCodiceRFI.getSelectedItem().toString();
		// The combo shows descriptions only, so the matching code type is looked up in the
		// registry by that description.
		IDatiTipoCodice tipoRFI = interfacciaOrario.getDati().getRegistroTipiCodice().cercaPerDescrizione(tipoCodiceRFI);
		String tipoCodiceTNaz = jComboBoxTipiCodiceTNaz.getSelectedItem().toString();
		IDatiTipoCodice tipoTNaz = interfacciaOrario.getDati().getRegistroTipiCodice().cercaPerDescrizione(tipoCodiceTNaz);
		// The thread gets this window as its IImportaTreniDaTNaz callback and the selected area
		// from the model, which may be the "-" no-selection entry; this method returns at once and
		// the import runs on its own thread.
		new ImportaTreniTNazThread(testi, this, interfacciaOrario, tipoRFI, tipoTNaz, areaSimulazioneComboBoxModel.getSelectedArea()).start();
	}

	/**
	 * Called by the import thread to stop edits to both file paths while it works; nothing here
	 * makes them editable again.
	 */
	@Override
	public void bloccaEditing() {
		jTextFileClienti.setEditable(false);
		jTextFileTNaz.setEditable(false);
	}

	@Override
	public void setLabelPasso(String label) {
		jLabelPasso.setText(label);
	}

	@Override
	public void fineImport() {
		jProgressBar.setValue(100);
		jButtonAnnulla.setEnabled(true);
		jButtonOK.setEnabled(true);
		jButtonAnnulla.setText(testi.getString("ImportaTreniDaTNaz.esci"));
	}

	@Override
	public String getLogFile() {
		return logFile;
	}

	@Override
	public String getFileClienti() {
		return jTextFileClienti.getText();
	}

	@Override
	public String getFileTNaz() {
		return jTextFileTNaz.getText();
	}

	@Override
	public String getFileCodiciImpostazione() {
		return "";
	}

	@Override
	public boolean isCancellaTreni() {
		return jCheckCancellaTreni.isSelected();
	}

	@Override
	public boolean isVelocitaRangoInNomeComposizione() {
		return jCheckBoxImportaNomiComposizioniLunghi.isSelected();
	}

	final void jButtonAnnullaActionPerformed(java.awt.event.ActionEvent evt) {
		close();
	}

	/**
	 * Reached through the window listener installed in initComponents; closing the window behaves
	 * exactly like the cancel button.
	 */
	final void formWindowClosing(java.awt.event.WindowEvent evt) {
		close();
	}

	/**
	 * Lets the user pick the TNaz file, defaulting to .txt files while still offering all files,
	 * and starting in the last directory used.
	 */
	final void jButtonApriTNazActionPerformed(java.awt.event.ActionEvent evt) {
		// Create a file chooser
		JFileChooser fc = new JFileChooser();
		fc.setAcceptAllFileFilterUsed(true);
		fc.setDialogTitle(testi.getString("ImportaTreniDaTNaz.finestraApriTNaz"));
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setFileFilter(new SimpleFileFilter("txt"));
		// The "Directory" entry is shared with the clients chooser, so picking either file moves
		// both choosers to that folder next time.
		Map<String, Object> m = trenoBase.getScenarioData("ImportaTrenoDaTNaz");
		if (m.get("Directory") != null)
			fc.setCurrentDirectory((File) m.get("Directory"));
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			jTextFileTNaz.setText(fc.getSelectedFile().getPath());
			m.put("Directory", fc.getSelectedFile().getParentFile());
		}
	}

	final void jButtonApriClientiActionPerformed(java.awt.event.ActionEvent evt) {
		// Create a file chooser
		JFileChooser fc = new JFileChooser();
		fc.setAcceptAllFileFilterUsed(true);
		fc.setDialogTitle(testi.getString("ImportaTreniDaTNaz.finestraApriClienti"));
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setFileFilter(new SimpleFileFilter("txt"));
		Map<String, Object> m = trenoBase.getScenarioData("ImportaTrenoDaTNaz");
		if (m.get("Directory") != null)
			fc.setCurrentDirectory((File) m.get("Directory"));
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			jTextFileClienti.setText(fc.getSelectedFile().getPath());
			m.put("Directory", fc.getSelectedFile().getParentFile());
		}
	}

	/**
	 * Save-style chooser for the log path; only the .txt filter is offered and its folder is kept
	 * under "logDir", apart from the input files' "Directory".
	 */
	final void jButtonLogFileActionPerformed(java.awt.event.ActionEvent evt) {
		// Create a file chooser
		JFileChooser fc = new JFileChooser();
		Map<String, Object> m = trenoBase.getScenarioData("ImportaTrenoDaTNaz");
		// Any failure reading or casting the stored folder is ignored and the chooser keeps its
		// default directory.
		try {
			File logDir = (File) m.get("logDir");
			if (logDir != null)
				fc.setCurrentDirectory(logDir);
		} catch (Exception e)
		{}
		fc.setAcceptAllFileFilterUsed(false);
		fc.setFileFilter(new SimpleFileFilter("txt"));
		if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			String txt = fc.getSelectedFile().toString();
			// The check is case-sensitive: "run" becomes "run.txt" and "run.txt" stays as is, but
			// "run.TXT" becomes "run.TXT.txt".
			if (!txt.endsWith(".txt"))
				txt = txt + ".txt";
			placeHolderLogFile.setText(txt);
			m.put("logDir", fc.getSelectedFile().getParentFile());
		}
	}

	/**
	 * Keeps the log path field and its browse button enabled only while logging to file is
	 * checked; the listener fires only when the check state changes.
	 */
	final void jCheckBoxLogSuFileItemStateChanged(java.awt.event.ItemEvent evt) {
		placeHolderLogFile.setEnabled(jCheckBoxLogSuFile.isSelected());
		jButtonLogFile.setEnabled(jCheckBoxLogSuFile.isSelected());
	}

	/**
	 * Listener callbacks needed by the interfaces; this window ignores data refreshes and has no
	 * save button.
	 */
	@Override
	public void dataRefreshed(FiltroTreni filtroTreni) {}

	@Override
	public void aggiornaBottoneSalva() {}

	// Variables declaration - do not modify
	protected javax.swing.JButton jButtonAnnulla;
	protected javax.swing.JButton jButtonApriClienti;
	protected javax.swing.JButton jButtonApriTNaz;
	private javax.swing.JButton jButtonLogFile;
	private javax.swing.JButton jButtonOK;
	private javax.swing.JCheckBox jCheckBoxImportaNomiComposizioniLunghi;
	private javax.swing.JCheckBox jCheckBoxLogSuFile;
	protected javax.swing.JCheckBox jCheckCancellaTreni;
	private javax.swing.JComboBox jComboBox1;
	protected javax.swing.JComboBox<String> jComboBoxTipiCodiceRFI;
	protected javax.swing.JComboBox<String> jComboBoxTipiCodiceTNaz;
	private javax.swing.JLabel jLabelClienti;
	protected javax.swing.JLabel jLabelPasso;
	private javax.swing.JLabel jLabelSimArea;
	private javax.swing.JLabel jLabelTipoCodiceRFI;
	private javax.swing.JLabel jLabelTipoCodiceTNaz;
	private javax.swing.JLabel jLabelTreni;
	protected javax.swing.JProgressBar jProgressBar;
	protected javax.swing.JTextField jTextFileClienti;
	protected javax.swing.JTextField jTextFileTNaz;
	private PlaceholderTextField placeHolderLogFile;

	// End of variables declaration

	@Override
	public void save() {}

	@Override
	public void print() {}

	/**
	 * Saves placement and code-type choices to the scenario data, then disposes the window; both
	 * the cancel button and the window-close event call it.
	 */
	@Override
	public void close() {
		// Cancel is disabled only from the OK press until fineImport, so this blocks closing while
		// an import is running.
		if (!jButtonAnnulla.isEnabled())
			return;
		Map<String, Object> m = trenoBase.getScenarioData("ImportaTrenoDaTNaz");
		WindowPlacement.saveWindowState(this, m);
		// Stored as description strings, which the constructor puts back with setSelectedItem the
		// next time the window opens.
		m.put("tipoCodiceRFI", jComboBoxTipiCodiceRFI.getSelectedItem().toString());
		m.put("tipoCodiceTNaz", jComboBoxTipiCodiceTNaz.getSelectedItem().toString());
		// Called with this window just before dispose.
		TimetableFactory.isEditable(this);
		dispose();
	}
}
