/*
 * Shows a window where the user picks a code type and one or more files, then hands them to
 * ImportMRTThread, which imports travel times between stops. Three small listener classes send the
 * select, import and close events back into this frame. The code type id, the last directory and
 * the window placement are kept between openings in the scenario data map named
 * ImportaMRTFamiglie. During an import the worker thread reports through writeLog, which opens the
 * log frame on first use. It ends by calling importCompleted, which hides the progress dialog and
 * drops the log.
 */
package com.cymelia.importazioni.mrt;

import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.PlaceholderTextField;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.dialogs.LoadingDialog;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

/**
 * importa dei tempi di percorrenza tra le fermate
 */
public class ImportaMRTFamiglieFrame extends BaseFrame implements AscoltatoreDati, DocumentHandle {
	private MainWindowController trenoBase;
	private ResourceBundle testi;
	private InterfacciaOrario interfacciaOrario;
	/**
	 * Stays null until the file chooser is approved; the import button refuses to start while it
	 * is null or empty.
	 */
	private List<File> selFiles;
	private TipoCodiceComboBox tipoCodiceModel;
	/**
	 * Created by the first writeLog call and set back to null by importCompleted, so each import
	 * opens its own log frame.
	 */
	private ParserLogFrame2 log;
	/**
	 * A new dialog is made for each import; importCompleted assumes it already exists.
	 */
	private LoadingDialog progressDialog;
	private JButton jButtonImporta;
	private JButton jButtonSelectFile;
	private JComboBox jComboBoxTipoCodice;
	private JLabel jLabelTipoCodice;
	private PlaceholderTextField placeHolderInputFile;

	public ImportaMRTFamiglieFrame(MainWindowController treno) {
		super();
		this.trenoBase = treno;

		// The frame passes itself here, and formWindowClosing passes the same frame to
		// TimetableFactory.isEditable before disposing.
		interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);

		try {
			// Load the resource bundle
			testi = ResourceBundle.getBundle("com.cymelia.importazioni.mrt.testi", TrenoMain.lingua);
			// The bundle's VersioneProgramma text must equal the running version; on a mismatch or
			// a missing bundle the whole program exits with status 0.
			if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
				System.exit(0);
			}
		} catch (MissingResourceException e) {
			System.exit(0);
		}

		// Must run first, because the combo box, label, field and buttons that the next lines
		// configure are created there.
		initComponents();

		tipoCodiceModel = new TipoCodiceComboBox(
				interfacciaOrario.getImpostazioni().getRegistroTipiCodice().getTipiCodice());
		jComboBoxTipoCodice.setModel(tipoCodiceModel);

		// These localized texts replace the short placeholder labels that initComponents sets.
		setTitle(testi.getString("ImportaMRTFamiglie.titolo"));
		jLabelTipoCodice.setText(testi.getString("ImportaMRTFamiglie.tipoCodice"));
		placeHolderInputFile.setPlaceholder(testi.getString("ImportaMRTFamiglie.fileSelezionato"));
		jButtonSelectFile.setText(testi.getString("ImportaMRTFamiglie.seleziona"));
		jButtonImporta.setText(testi.getString("ImportaMRTFamiglie.importa"));

		IDatiTipoCodice currentTipoCodice = null;
		try {
			// A stored id that is missing or unknown to the registry falls back to the default
			// code type, and so does any exception, for example a stored value that is not an
			// Integer.
			Integer idTipoCodice = (Integer) trenoBase.getScenarioData("ImportaMRTFamiglie").getOrDefault("idTipoCodice",
					null);
			if (idTipoCodice != null)
				currentTipoCodice = interfacciaOrario.getImpostazioni().getRegistroTipiCodice()
						.getTipoCodice(idTipoCodice.intValue());

			if (currentTipoCodice == null)
				currentTipoCodice = interfacciaOrario.getImpostazioni().getRegistroTipiCodice().getTipoCodiceDefault();
		} catch (Exception e) {
			currentTipoCodice = interfacciaOrario.getImpostazioni().getRegistroTipiCodice().getTipoCodiceDefault();
		}
		tipoCodiceModel.setSelectedItem(currentTipoCodice);

		// viene posizionata la finestra rispetto ai dati in scenario
		WindowPlacement.restoreWindow(this, trenoBase.getScenarioData("ImportaMRTFamiglie"));
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {
		jLabelTipoCodice = new JLabel();
		jComboBoxTipoCodice = new JComboBox<>();
		jButtonSelectFile = new JButton();
		placeHolderInputFile = new PlaceholderTextField();
		jButtonImporta = new JButton();

		// Closing is left to formWindowClosing, reached through the window adapter, so the state
		// is saved before dispose runs.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new ImportaMRTFamiglieWindowAdapter(this));

		jLabelTipoCodice.setText("tc");

		jButtonSelectFile.setText("sel");
		jButtonSelectFile.addActionListener(new ImportaMRTFamiglieSelectFileListener(this));

		placeHolderInputFile.setEditable(false);
		placeHolderInputFile.setPlaceholder("sel file");

		jButtonImporta.setText("imp");
		jButtonImporta.addActionListener(new ImportaMRTFamiglieImportListener(this));

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// The combo box is 160 pixels wide, followed by a gap that can stretch. The file field
		// grows with the width, with the select button to its right, and two flexible gaps center
		// the import button.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup().addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addGroup(layout.createSequentialGroup().addComponent(jLabelTipoCodice)
										.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
										.addComponent(jComboBoxTipoCodice, GroupLayout.PREFERRED_SIZE, 160,
												GroupLayout.PREFERRED_SIZE)
										.addGap(0, 201, Short.MAX_VALUE))
								.addGroup(layout.createSequentialGroup()
										.addComponent(placeHolderInputFile, GroupLayout.DEFAULT_SIZE, -1,
												Short.MAX_VALUE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(jButtonSelectFile)))
						.addContainerGap())
				.addGroup(layout.createSequentialGroup().addContainerGap(-1, Short.MAX_VALUE)
						.addComponent(jButtonImporta).addContainerGap(-1, Short.MAX_VALUE)));
		// Each row is aligned on its text baseline, and an 18 pixel gap separates the import
		// button from the file row.
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup().addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelTipoCodice)
								.addComponent(jComboBoxTipoCodice, GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonSelectFile)
								.addComponent(placeHolderInputFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE))
						.addGap(18, 18, 18).addComponent(jButtonImporta).addContainerGap(-1, Short.MAX_VALUE)));

		pack();
	}

	final void formWindowClosing(WindowEvent evt) {
		// This is the same key that the constructor reads back to restore the selection the next
		// time the window opens.
		trenoBase.getScenarioData("ImportaMRTFamiglie").put("idTipoCodice",
				tipoCodiceModel.getSelectedId());

		// viene salvato lo stato della finestra in scenario
		WindowPlacement.saveWindowState(this, trenoBase.getScenarioData("ImportaMRTFamiglie"));

		TimetableFactory.isEditable(this);
		dispose();
	}

	final void jButtonImportaActionPerformed(ActionEvent evt) {
		if ((selFiles != null) && (!selFiles.isEmpty())) {
			// The code type is read once here, so changing the combo box during a running import
			// has no effect on it.
			ImportMRTThread importThread = new ImportMRTThread(this, testi, interfacciaOrario, selFiles,
					tipoCodiceModel.getSelectedItem());
			// The non-modal dialog keeps the window responsive while the thread works. It exists
			// before the thread starts, so even a very fast import finds it in importCompleted.
			progressDialog = new LoadingDialog(this, false);
			progressDialog.setVisible(true);

			// Started only after the dialog is visible, so the thread's final call to
			// importCompleted can hide it.
			importThread.start();
		} else {
			Dialogs.showMessageWithType(this, testi.getString("ImportaMRTFamiglie.nessunFileSelezionato"),
					testi.getString("ImportaMRTFamiglie.errore"), Dialogs.ERROR_MESSAGE_TYPE);
		}
	}

	/**
	 * Called from the import thread for every message; after importCompleted clears the field, the
	 * next message creates a new log frame.
	 */
	void writeLog(String message) {
		if (log == null)
			log = new ParserLogFrame2();

		log.logMessage(message);
	}

	final void jButtonSelectFileActionPerformed(ActionEvent evt) {
		JFileChooser fc = new JFileChooser();

		String defaultFilePath = (String) trenoBase.getScenarioData("ImportaMRTFamiglie").getOrDefault("DefaultFilePath",
				null);
		// The last directory is used only if it still exists and is a directory; otherwise the
		// chooser keeps its own starting directory.
		if (defaultFilePath != null) {
			File defaultDir = new File(defaultFilePath);
			if (defaultDir.exists() && defaultDir.isDirectory())
				fc.setCurrentDirectory(defaultDir);
		}

		fc.setMultiSelectionEnabled(true);
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			// Replaced only when the chooser is approved; cancelling keeps the previous selection
			// and field text.
			selFiles = Arrays.asList(fc.getSelectedFiles());

			if (!selFiles.isEmpty()) {
				// The folder of the first file becomes the next starting directory. For example,
				// choosing /data/a.txt and /data/b.txt stores /data and shows the nFileSelezionati
				// text with 2.
				trenoBase.getScenarioData("ImportaMRTFamiglie").put("DefaultFilePath",
						selFiles.get(0).getParentFile().getAbsolutePath());
				if (selFiles.size() == 1)
					placeHolderInputFile.setText(selFiles.get(0).getAbsolutePath());
				else
					placeHolderInputFile.setText(
							MessageFormat.format(testi.getString("ImportaMRTFamiglie.nFileSelezionati"),
									selFiles.size()));
			} else
				placeHolderInputFile.setText("");
		}
	}

	/**
	 * The print, save, close and aggiornaBottoneSalva interface methods do nothing in this frame.
	 */
	@Override
	public void print() {
	}

	@Override
	public void save() {
	}

	@Override
	public void close() {
	}

	@Override
	public void dataRefreshed(FiltroTreni filtro) {
		// viene controllato se è necessario aggiornare la combo box
		if (interfacciaOrario.isDatiModificati()) {
			IDatiTipoCodice currentTipoCodice = tipoCodiceModel.getSelectedItem();

			tipoCodiceModel = new TipoCodiceComboBox(
					interfacciaOrario.getImpostazioni().getRegistroTipiCodice().getTipiCodice());
			if (interfacciaOrario.getImpostazioni().getRegistroTipiCodice().getTipiCodice().contains(currentTipoCodice))
				tipoCodiceModel.setSelectedItem(currentTipoCodice);
			else
				tipoCodiceModel.setSelectedItem(
						interfacciaOrario.getImpostazioni().getRegistroTipiCodice().getTipoCodiceDefault());
			jComboBoxTipoCodice.setModel(tipoCodiceModel);
		}
	}

	@Override
	public void aggiornaBottoneSalva() {
	}

	/**
	 * Called once by ImportMRTThread at the end, with true after a normal run or false after an
	 * exception.
	 */
	void importCompleted(boolean normalCompletion) {
		// chiudo la dialog di attesa
		progressDialog.setVisible(false);

		// The flag only chooses which text and title the dialog shows.
		if (normalCompletion)
			Dialogs.showMessageWithType(this, testi.getString("ImportaMRTFamiglie.messaggioCompletato"),
					testi.getString("ImportaMRTFamiglie.completato"), Dialogs.INFORMATION_MESSAGE_TYPE);
		else
			Dialogs.showMessageWithType(this, testi.getString("ImportaMRTFamiglie.messaggioErrore"),
					testi.getString("ImportaMRTFamiglie.errore"), Dialogs.INFORMATION_MESSAGE_TYPE);

		// pulisco i dati in memoria
		log = null;
	}
}
