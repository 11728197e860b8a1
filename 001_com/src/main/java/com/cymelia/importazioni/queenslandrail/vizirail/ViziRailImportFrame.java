/*
 * Swing frame that collects the settings for an import into the scenario held by TrenoBase, then
 * runs ViziRailImport on the chosen file. The code type chosen in jComboBoxTypeName decides which
 * descriptions fill the default category, trainset and TOC combos. Each refill goes through an
 * aggiorna method, which sorts the descriptions and reselects a stored id. Choices are kept in the
 * scenario's "ViziRailImport" options map: some are saved as soon as they change, the rest when
 * the window closes. The creatingCombo flag must be raised around programmatic combo changes so
 * the listeners neither refill the combos nor overwrite saved ids; writeLog sends import messages
 * to a log window that is created on first use.
 */
package com.cymelia.importazioni.queenslandrail.vizirail;

import com.cymelia.editor.TrenoBase;
import com.cymelia.core.operators.DescrizioneColorata;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.WindowConstants;

public class ViziRailImportFrame extends BaseFrame implements AscoltatoreDati {

	// while set, the combo refreshes and the saving of the selected options are skipped
	private boolean creatingCombo = false;
	/**
	 * Set by carica before each import to a file that exists and can be written, or to null when
	 * no log file is wanted; inizializzaLog reads it.
	 */
	private File logFile;
	/**
	 * Created on the first writeLog call and kept after that, so the logFile in force at that
	 * moment decides where later messages of this frame go.
	 */
	private ParserLogFrame2 log;
	/**
	 * Supplies the "ViziRailImport" options map that every handler reads and writes; the
	 * no-argument constructor leaves it null.
	 */
	private TrenoBase trenoBase;
	/**
	 * Obtained from TimetableFactory with this frame as the second argument, and released with the
	 * same frame in formWindowClosing.
	 */
	private InterfacciaOrario dataAccess;
	/**
	 * Becomes the model of jComboBoxTypeName, so its selected item is the code type the combos
	 * show and the one carica passes to ViziRailImport.
	 */
	private TipoCodiceComboBox tipoCodiceModel;

	// <editor-fold defaultstate="collapsed" desc=" UI ">
	private JLabel jLabelFileName;
	private JLabel jLabelTypeName;
	private JButton jButtonSelectFile;
	private JButton jButtonImport;
	private JCheckBox jCheckBoxLogFile;
	private JTextField jTextFieldLogFileName;
	private JButton jButtonSelectLogFile;
	private JCheckBox jCheckBoxSkipTrainsWithMissingStation;
	private JTextField jTextFieldFileName;
	private JComboBox<IDatiTipoCodice> jComboBoxTypeName;
	private JComboBox<String> jComboBoxDefaultCategory;
	private JComboBox<String> jComboBoxDefaultTOC;
	private JComboBox<String> jComboBoxDefaultTrainset;
	private JCheckBox jCheckBoxImportOnePerDay;
	private JPanel jPanel1;
	private JLabel jLabelDefaultCategory;
	private JLabel jLabelDefaultTOC;
	private JLabel jLabelDefaultTrainset;

	/**
	 * Builds only the widgets: trenoBase and dataAccess stay null and the code type combo keeps
	 * its default empty model.
	 */
	public ViziRailImportFrame() {
		initComponents();
	}
	// </editor-fold>

	public ViziRailImportFrame(TrenoBase b) {
		super();
		trenoBase = b;
		// Must come before initComponents' result is used, because the code type model below is
		// built from dataAccess's code types.
		dataAccess = TimetableFactory.getInstance(b, this);
		tipoCodiceModel = new TipoCodiceComboBox(dataAccess.getDati().getTipiCodice());
		initComponents();
		// Raised before setModel so that any selection event from the new model reaches
		// jComboBoxTypeNameActionPerformed while it still returns early, before the stored ids
		// below have been read.
		creatingCombo = true;
		setTitle("QueenslandRail ViziRail import");
		jComboBoxTypeName.setModel(tipoCodiceModel);
		Map<String, Object> options = b.getScenarioData("ViziRailImport");

		try {
			// A stored id that is missing, not an Integer or not found falls through to the
			// registry default; any exception here is swallowed and leaves the model's own
			// selection in place.
			Integer defaultTypeNameId = (Integer) options.get("TypeNameId");
			IDatiTipoCodice defaultTypeName = null;
			if (defaultTypeNameId != null)
				defaultTypeName = dataAccess.getDati().getRegistroTipiCodice().findById(defaultTypeNameId);
			if (defaultTypeName == null)
				defaultTypeName = dataAccess.getDati().getRegistroTipiCodice().getTipoCodiceDefault();
			jComboBoxTypeName.setSelectedItem(defaultTypeName);
		} catch (Exception ex) {
		}

		// Cleared before the aggiorna calls, which return at once while the flag is set.
		creatingCombo = false;
		// Restores the window geometry saved by WindowPlacement.saveWindowState in
		// formWindowClosing.
		WindowPlacement.restoreWindow(this, options);
		// Falls back to the first category's id; stays null when nothing is stored and there are
		// no categories, so no category entry is preselected.
		Integer defaultCategoriaSelezionata = (Integer) options.get("CategoriaSelezionata");
		if (defaultCategoriaSelezionata == null && !dataAccess.getDati().getCategorieTreno().getAll().isEmpty())
			defaultCategoriaSelezionata = dataAccess.getDati().getCategorieTreno().getAll().get(0).getID();
		// Likewise falls back to the default trainset, and stays null when there is none.
		Integer marketAggiornato = (Integer) options.get("ComposizioneSelezionata");
		if (marketAggiornato == null && dataAccess.getAnagrafica().getComposizioni().getDefaultTrainset() != null)
			marketAggiornato = dataAccess.getAnagrafica().getComposizioni().getDefaultTrainset().getID();
		// Stored TOC id, falling back to the id of the first gestore, or null when there are none.
		Integer codiceOperatoreTelefonico = (Integer) options.get("TOCSelezionato");
		if (codiceOperatoreTelefonico == null && !dataAccess.getDati().getGestori().getAll().isEmpty())
			codiceOperatoreTelefonico = dataAccess.getDati().getGestori().getAll().get(0).getID();

		// Each refill uses the code type selected above for its descriptions. When
		// setSelectedIndex picks the default entry, that combo's listener saves the picked id back
		// into the options map.
		aggiornaCategorie(defaultCategoriaSelezionata);
		aggiornaComposizioni(marketAggiornato);
		aggiornaTOC(codiceOperatoreTelefonico);
		// getOrDefault yields false when the option was never saved; a value that is present must
		// be a Boolean for the cast.
		jCheckBoxSkipTrainsWithMissingStation
				.setSelected((boolean) options.getOrDefault("SkipTrainsWithMissingStation", false));
		jCheckBoxImportOnePerDay
				.setSelected((boolean) options.getOrDefault("ImportOnePerDay", false));

		// With a locked scenario the frame closes itself through the same path as a user close, so
		// the options are still saved and dataAccess is released.
		if (!dataAccess.isUnlocked()) {
			Dialogs.showMessage(this,
					"Scenario must be unlocked!", "Error", Dialogs.ERROR_MESSAGE_TYPE);
			formWindowClosing(null);
		}

	}

	/**
	 * Refills the category combo with the descriptions under the selected code type, sorted
	 * case-insensitively, and selects the entry whose id equals defaultCategoryId. If no entry
	 * matches, the selection is left as the combo set it while adding items.
	 */
	private void aggiornaCategorie(Integer defaultCategoryId) {
		if (creatingCombo)
			return;
		jComboBoxDefaultCategory.removeAllItems();
		// Keyed by description, so two categories that share a description under this code type
		// end up as one entry, the one met last.
		Map<String, IDatiCategoriaTreno> m = new HashMap<>();
		for (IDatiCategoriaTreno cat : dataAccess.getDati().getCategorieTreno().getAll()) {
			m.put(cat.getDescrizione(
					(IDatiTipoCodice) jComboBoxTypeName.getSelectedItem()), cat);
		}
		List<String> l = new ArrayList<>();
		l.addAll(m.keySet());
		// For example, descriptions "express", "City" and "Bulk" are listed as "Bulk", "City",
		// "express". A default id that belongs to "City" gives index 1.
		Collections.sort(l, String.CASE_INSENSITIVE_ORDER);
		// Counts positions in the sorted list, which match combo indexes because the combo was
		// emptied above and items are added in the same order.
		int count = 0;
		Integer indexCategoriaDefault = null;
		for (String value : l) {
			IDatiCategoriaTreno cat = m.get(value);
			jComboBoxDefaultCategory.addItem(
					cat.getDescrizione(
							(IDatiTipoCodice) jComboBoxTypeName.getSelectedItem()));
			if (cat.getID() == defaultCategoryId)
				indexCategoriaDefault = count;
			count++;
		}
		if (indexCategoriaDefault != null)
			jComboBoxDefaultCategory.setSelectedIndex(indexCategoriaDefault);
	}

	/**
	 * Same steps as aggiornaCategorie, over the composizioni of getDati(), selecting the entry
	 * whose id equals defaultComposizioneId.
	 */
	private void aggiornaComposizioni(Integer defaultComposizioneId) {
		if (creatingCombo)
			return;
		jComboBoxDefaultTrainset.removeAllItems();
		Map<String, IDatiComposizione> m = new HashMap<>();
		for (IDatiComposizione mk : dataAccess.getDati().getComposizioni().getAll()) {
			m.put(mk.getDescrizione(
					(IDatiTipoCodice) jComboBoxTypeName.getSelectedItem()), mk);
		}
		List<String> l = new ArrayList<>();
		l.addAll(m.keySet());
		Collections.sort(l, String.CASE_INSENSITIVE_ORDER);
		int count = 0;
		Integer indexComposizioneDefault = null;
		for (String comp : l) {
			jComboBoxDefaultTrainset.addItem(
					m.get(comp).getDescrizione(
							(IDatiTipoCodice) jComboBoxTypeName.getSelectedItem()));
			if (m.get(comp).getID() == defaultComposizioneId)
				indexComposizioneDefault = count;
			count++;
		}
		if (indexComposizioneDefault != null)
			jComboBoxDefaultTrainset.setSelectedIndex(indexComposizioneDefault);
	}

	/**
	 * Same steps as aggiornaCategorie, over the gestori, selecting the entry whose id equals
	 * defaultTOCId.
	 */
	private void aggiornaTOC(Integer defaultTOCId) {
		if (creatingCombo)
			return;
		jComboBoxDefaultTOC.removeAllItems();
		Map<String, DescrizioneColorata> m = new HashMap<>();
		for (DescrizioneColorata toc : dataAccess.getDati().getGestori().getAll()) {
			m.put(toc.getDescrizione(
					(IDatiTipoCodice) jComboBoxTypeName.getSelectedItem()), toc);
		}
		List<String> l = new ArrayList<>();
		l.addAll(m.keySet());
		Collections.sort(l, String.CASE_INSENSITIVE_ORDER);
		int count = 0;
		Integer indexTOCDefault = null;
		for (String toc : l) {
			jComboBoxDefaultTOC.addItem(
					m.get(toc).getDescrizione(
							(IDatiTipoCodice) jComboBoxTypeName.getSelectedItem()));
			if (m.get(toc).getID() == defaultTOCId)
				indexTOCDefault = count;
			count++;
		}
		if (indexTOCDefault != null)
			jComboBoxDefaultTOC.setSelectedIndex(indexTOCDefault);
	}

	/**
	 * Opens the log window, writing to logFile's absolute path when a log file was chosen and to
	 * the window only otherwise.
	 */
	void inizializzaLog() {
		if (logFile != null)
			log = new ParserLogFrame2(logFile.getAbsolutePath());
		else
			log = new ParserLogFrame2();
		log.setVisible(true);
	}

	/**
	 * Package-private so import code given this frame can report progress; each message also goes
	 * to standard output.
	 */
	void writeLog(String message) {
		if (log == null)
			inizializzaLog();
		log.logMessage(message);
		System.out.println(message);
	}

	// <editor-fold defaultstate="collapsed" desc="UI">
	private void initComponents() {

		jComboBoxTypeName = new JComboBox<>();
		jLabelTypeName = new JLabel();
		jLabelFileName = new JLabel();
		jTextFieldFileName = new JTextField();
		jButtonSelectFile = new JButton();
		jButtonImport = new JButton();
		jCheckBoxLogFile = new JCheckBox();
		jTextFieldLogFileName = new JTextField();
		jButtonSelectLogFile = new JButton();
		jPanel1 = new JPanel();
		jCheckBoxSkipTrainsWithMissingStation = new JCheckBox();
		jLabelDefaultTrainset = new JLabel();
		jComboBoxDefaultTrainset = new JComboBox<>();
		jLabelDefaultCategory = new JLabel();
		jComboBoxDefaultCategory = new JComboBox<>();
		jLabelDefaultTOC = new JLabel();
		jComboBoxDefaultTOC = new JComboBox<>();
		jCheckBoxImportOnePerDay = new JCheckBox();

		// The window listener below calls formWindowClosing, which saves the options, releases
		// dataAccess and disposes the frame itself.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				formWindowClosing(evt);
			}
		});

		jComboBoxTypeName.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jComboBoxTypeNameActionPerformed(evt);
			}
		});

		jLabelTypeName.setText("Type name");

		jLabelFileName.setText("File");

		jButtonSelectFile.setText("Select");
		jButtonSelectFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButtonSelectFileActionPerformed(evt);
			}
		});

		jButtonImport.setText("Import");
		// The Import button, the log-file controls, the skip checkbox and the trainset and
		// category combos get listener classes that are handed this frame, while the other
		// controls use inner classes here.
		jButtonImport.addActionListener(new ViziRailImportFrameClosure4(this));

		jCheckBoxLogFile.setText("Save log to file");
		jCheckBoxLogFile.addActionListener(new ViziRailImportFrameClosure5(this));

		jTextFieldLogFileName.setEditable(false);
		// Stays disabled until a log file is chosen or the log checkbox is ticked.
		jTextFieldLogFileName.setEnabled(false);

		jButtonSelectLogFile.setText("Select");
		jButtonSelectLogFile.addActionListener(new ViziRailImportFrameClosure6(this));

		jPanel1.setBorder(BorderFactory.createTitledBorder("Options"));

		jCheckBoxSkipTrainsWithMissingStation.setText("Skip trains with missing station");
		jCheckBoxSkipTrainsWithMissingStation.addActionListener(new ViziRailImportFrameClosure7(this));

		jLabelDefaultTrainset.setText("Default trainset");

		jComboBoxDefaultTrainset.addActionListener(new ViziRailImportFrameClosure8(this));

		jLabelDefaultCategory.setText("Default category");

		jComboBoxDefaultCategory.addActionListener(new ViziRailImportFrameClosure9(this));

		jLabelDefaultTOC.setText("Default TOC");

		jComboBoxDefaultTOC.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jComboBoxDefaultTOCActionPerformed(evt);
			}
		});

		jCheckBoxImportOnePerDay.setText("Import one train per operating weekday");

		// Options panel: a column of labels beside a column of stretching combos in the order
		// trainset, category, TOC, with the two option checkboxes stacked below.
		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(
			jPanel1Layout.createParallelGroup(Alignment.LEADING)
				.addGroup(jPanel1Layout.createSequentialGroup()
					.addContainerGap()
					.addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
						.addGroup(jPanel1Layout.createSequentialGroup()
							.addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
								.addComponent(jLabelDefaultCategory)
								.addComponent(jLabelDefaultTrainset)
								.addComponent(jLabelDefaultTOC))
							.addGap(18, 18, 18)
							.addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
								.addComponent(jComboBoxDefaultTrainset, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(jComboBoxDefaultCategory, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(jComboBoxDefaultTOC, Alignment.TRAILING, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
						.addGroup(jPanel1Layout.createSequentialGroup()
							.addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
								.addComponent(jCheckBoxImportOnePerDay)
								.addComponent(jCheckBoxSkipTrainsWithMissingStation))
							.addGap(0, 131, Short.MAX_VALUE)))
					.addContainerGap())
		);
		jPanel1Layout.setVerticalGroup(
			jPanel1Layout.createParallelGroup(Alignment.LEADING)
				.addGroup(jPanel1Layout.createSequentialGroup()
					.addContainerGap()
					.addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
						.addComponent(jLabelDefaultTrainset)
						.addComponent(jComboBoxDefaultTrainset, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
						.addComponent(jLabelDefaultCategory)
						.addComponent(jComboBoxDefaultCategory, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
						.addComponent(jLabelDefaultTOC)
						.addComponent(jComboBoxDefaultTOC, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addGap(8, 8, 8)
					.addComponent(jCheckBoxSkipTrainsWithMissingStation)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(jCheckBoxImportOnePerDay)
					.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);

		// Window rows from the top: code type, import file with its Select button, the log file
		// row, the options panel, and the Import button centred by the flexible gaps on each side.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addGroup(layout.createParallelGroup(Alignment.LEADING)
						.addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addGroup(Alignment.TRAILING, layout.createSequentialGroup()
							.addGap(0, 0, Short.MAX_VALUE)
							.addComponent(jButtonImport)
							.addGap(0, 0, Short.MAX_VALUE))
						.addGroup(layout.createSequentialGroup()
							.addComponent(jCheckBoxLogFile)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(jTextFieldLogFileName)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(jButtonSelectLogFile))
						.addGroup(layout.createSequentialGroup()
							.addGroup(layout.createParallelGroup(Alignment.TRAILING)
								.addComponent(jLabelFileName)
								.addComponent(jLabelTypeName))
							.addPreferredGap(ComponentPlacement.UNRELATED)
							.addGroup(layout.createParallelGroup(Alignment.LEADING)
								.addComponent(jComboBoxTypeName, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addGroup(layout.createSequentialGroup()
									.addComponent(jTextFieldFileName)
									.addPreferredGap(ComponentPlacement.RELATED)
									.addComponent(jButtonSelectFile)))))
					.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addGroup(layout.createParallelGroup(Alignment.BASELINE)
						.addComponent(jComboBoxTypeName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(jLabelTypeName))
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addGroup(layout.createParallelGroup(Alignment.BASELINE)
						.addComponent(jLabelFileName)
						.addComponent(jTextFieldFileName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(jButtonSelectFile))
					.addGap(18, 18, 18)
					.addGroup(layout.createParallelGroup(Alignment.BASELINE)
						.addComponent(jCheckBoxLogFile)
						.addComponent(jTextFieldLogFileName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(jButtonSelectLogFile))
					.addGap(18, 18, 18)
					.addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addGap(18, 18, 18)
					.addComponent(jButtonImport)
					.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);

		pack();
	}// </editor-fold>

	/**
	 * Saves only the code type id, the one-per-day flag and the window state here; the other
	 * options are stored by their own handlers when they change. Also called with a null event
	 * from the constructor.
	 */
	final void formWindowClosing(WindowEvent evt) {
		Map<String, Object> options = trenoBase.getScenarioData("ViziRailImport");
		options.put("TypeNameId", ((IDatiTipoCodice) jComboBoxTypeName.getSelectedItem()).getID());
		options.put("ImportOnePerDay", jCheckBoxImportOnePerDay.isSelected());
		WindowPlacement.saveWindowState(this, options);
		// Pairs with the getInstance(b, this) call in the constructor.
		TimetableFactory.release(this);
		dispose();
	}

	/**
	 * The chooser opens in the stored DefaultFolder only if it still exists as a directory,
	 * otherwise in the chooser's default place.
	 */
	final void jButtonSelectFileActionPerformed(ActionEvent evt) {
		Map<String, Object> options = trenoBase.getScenarioData("ViziRailImport");
		String defaultFolder = (String) options.get("DefaultFolder");
		JFileChooser jfc = null;

		if (defaultFolder != null) {
			File d = new File(defaultFolder);
			if (d.exists() && d.isDirectory())
				jfc = new JFileChooser(d);
		}

		if (jfc == null)
			jfc = new JFileChooser();

		jfc.setMultiSelectionEnabled(false);
		// Cancelling keeps both the file field and the stored folder unchanged.
		if (jfc.showOpenDialog(this) == JFileChooser.CANCEL_OPTION)
			return;
		jTextFieldFileName.setText(jfc.getSelectedFile().getAbsolutePath());
		// The parent folder of the chosen file becomes the start folder for the next selection.
		options.put("DefaultFolder", jfc.getSelectedFile().getParent());
	}

	final void jButtonImportActionPerformed(ActionEvent evt) {
		// The listener itself does no import work: it builds a ViziRailImportThread over this
		// frame and calls execute on it.
		new ViziRailImportThread(this).execute();
	}

	/**
	 * Uses a save dialog so a log file that does not exist yet can be named, and remembers its
	 * folder under DefaultLogFolder, apart from the import file's folder.
	 */
	final void jButtonSelectLogFileActionPerformed(ActionEvent evt) {
		Map<String, Object> options = trenoBase.getScenarioData("ViziRailImport");
		String defaultFolder = (String) options.get("DefaultLogFolder");
		JFileChooser jfc = null;

		if (defaultFolder != null) {
			File d = new File(defaultFolder);
			if (d.exists() && d.isDirectory())
				jfc = new JFileChooser(d);
		}

		if (jfc == null)
			jfc = new JFileChooser();

		jfc.setMultiSelectionEnabled(false);
		if (jfc.showSaveDialog(this) == JFileChooser.CANCEL_OPTION)
			return;
		jTextFieldLogFileName.setText(jfc.getSelectedFile().getAbsolutePath());
		options.put("DefaultLogFolder", jfc.getSelectedFile().getParent());
		// Picking a file turns logging on and unlocks the field so the path can still be edited.
		jCheckBoxLogFile.setSelected(true);
		jTextFieldLogFileName.setEnabled(true);
		jTextFieldLogFileName.setEditable(true);
	}

	/**
	 * Only the field's state follows the checkbox; the path typed in it is kept when logging is
	 * turned off.
	 */
	final void jCheckBoxLogFileActionPerformed(ActionEvent evt) {
		jTextFieldLogFileName.setEnabled(jCheckBoxLogFile.isSelected());
		jTextFieldLogFileName.setEditable(jCheckBoxLogFile.isSelected());
	}

	final void jCheckBoxSkipTrainsWithMissingStationActionPerformed(ActionEvent evt) {
		Map<String, Object> options = trenoBase.getScenarioData("ViziRailImport");
		options.put("SkipTrainsWithMissingStation", jCheckBoxSkipTrainsWithMissingStation.isSelected());
	}

	/**
	 * Repopulates with the ids stored for the current selection, so the same category, trainset
	 * and TOC stay selected under the new code type's descriptions.
	 */
	final void jComboBoxTypeNameActionPerformed(ActionEvent evt) {
		if (creatingCombo)
			return;
		// The ids are read before the combos are emptied, since their listeners store new ids
		// whenever the selection changes.
		Map<String, Object> options = trenoBase.getScenarioData("ViziRailImport");
		Integer idCategoria = (Integer) options.get("CategoriaSelezionata");
		Integer idComposizione = (Integer) options.get("ComposizioneSelezionata");
		Integer idTOC = (Integer) options.get("TOCSelezionato");
		// The guard stops the save listeners from reading the old descriptions under the new code
		// type while the combos are emptied; it is cleared again so the aggiorna calls refill them.
		creatingCombo = true;
		jComboBoxDefaultCategory.removeAllItems();
		jComboBoxDefaultTrainset.removeAllItems();
		jComboBoxDefaultTOC.removeAllItems();
		creatingCombo = false;
		aggiornaCategorie(idCategoria);
		aggiornaComposizioni(idComposizione);
		aggiornaTOC(idTOC);
	}

	/**
	 * Stores the id of the selected trainset, found by its description under the current code
	 * type, unless the combos are being rebuilt.
	 */
	final void jComboBoxDefaultTrainsetActionPerformed(ActionEvent evt) {
		if (creatingCombo)
			return;
		Map<String, Object> options = trenoBase.getScenarioData("ViziRailImport");
		options.put("ComposizioneSelezionata", getIdComposizioneSelezionata());
	}

	/**
	 * Stores the id of the selected category, looked up by description under the current code
	 * type.
	 */
	final void jComboBoxDefaultCategoryActionPerformed(ActionEvent evt) {
		if (creatingCombo)
			return;
		Map<String, Object> options = trenoBase.getScenarioData("ViziRailImport");
		options.put("CategoriaSelezionata", getIdCategoriaSelezionata());
	}

	/**
	 * Stores the TOC id, which is null when getIdTOCSelezionato finds no gestore whose description
	 * matches the selected text.
	 */
	final void jComboBoxDefaultTOCActionPerformed(ActionEvent evt) {
		if (creatingCombo)
			return;
		Map<String, Object> options = trenoBase.getScenarioData("ViziRailImport");
		options.put("TOCSelezionato", getIdTOCSelezionato());
	}

	private int getIdCategoriaSelezionata() {
		return dataAccess.getDati().getCategorieTreno().cercaPerDescrizione((IDatiTipoCodice) jComboBoxTypeName.getSelectedItem(),
				(String) jComboBoxDefaultCategory.getSelectedItem()).getID();
	}

	private Integer getIdComposizioneSelezionata() {
		return dataAccess.getDati().getComposizioni().findByDescrizione((String) jComboBoxDefaultTrainset.getSelectedItem(),
				(IDatiTipoCodice) jComboBoxTypeName.getSelectedItem()).getID();
	}

	/**
	 * Scans the gestori in list order and returns the first id whose description under the current
	 * code type equals the selected text. It returns null when none matches, for example when the
	 * combo is empty.
	 */
	private Integer getIdTOCSelezionato() {
		for (DescrizioneColorata toc : dataAccess.getDati().getGestori().getAll()) {
			if (toc.getDescrizione((IDatiTipoCodice) jComboBoxTypeName.getSelectedItem())
					.equals((String) jComboBoxDefaultTOC.getSelectedItem()))
				return toc.getID();
		}
		return null;
	}

	/**
	 * Part of AscoltatoreDati; this frame has nothing to update.
	 */
	@Override
	public void aggiornaBottoneSalva() {
		// do nothing
	}

	/**
	 * Part of AscoltatoreDati; refreshed data is ignored, so the combos keep what they were last
	 * filled with.
	 */
	@Override
	public void dataRefreshed(FiltroTreni filtro) {
		// do nothing
	}

	/**
	 * Checks the input, runs the import and reports the outcome. It returns with an error message
	 * and no import when the data file is missing or the log file cannot be written.
	 */
	void carica() {
		File datiTreni = new File(jTextFieldFileName.getText());
		if (!datiTreni.exists()) {
			Dialogs.showMessage(this, "The specified file does not exist!", "Error", Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}
		if (jCheckBoxLogFile.isSelected()) {
			logFile = new File(jTextFieldLogFileName.getText());
			// A missing log file is created first; a false result or an IOException from
			// createNewFile both count as not writable. An existing file only needs canWrite.
			if (!logFile.exists()) {
				try {
					if (!logFile.createNewFile())
						logFile = null;
				} catch (IOException ex) {
					logFile = null;
				}
			} else if (!logFile.canWrite())
				logFile = null;
			if (logFile == null) {
				Dialogs.showMessage(this,
						"The specified log file cannot be written to!", "Error", Dialogs.ERROR_MESSAGE_TYPE);
				return;
			}
		} else
			logFile = null;

		// Paired with sblocca in the finally block, so the loading state ends on success, on
		// failure and on an exception alike.
		setInCaricamento("Loading...");
		try {
			// The selected ids are read at this moment, so a category, trainset or TOC picked just
			// before Import is what the import receives.
			boolean riuscito = new ViziRailImport(this, tipoCodiceModel.getSelectedItem(),
					dataAccess, trenoBase, datiTreni,
					jCheckBoxSkipTrainsWithMissingStation.isSelected(),
					getIdCategoriaSelezionata(), getIdComposizioneSelezionata(),
					getIdTOCSelezionato(), jCheckBoxImportOnePerDay.isSelected()).importData();
			// A false result from importData means the import stopped with details written to the
			// log, unlike an exception, which is shown below.
			if (riuscito)
				Dialogs.showMessage(this,
						"Import completed", "Done", Dialogs.PLAIN_MESSAGE_TYPE);
			else
				Dialogs.showMessage(this,
						"Unable to complete, see log for more details", "Error", Dialogs.ERROR_MESSAGE_TYPE);
		} catch (Exception ex) {
			ex.printStackTrace();
			Dialogs.showMessage(this,
					"Import failed: " + ex.getMessage(), "Failed", Dialogs.ERROR_MESSAGE_TYPE);
		} finally {
			sblocca();
		}
	}

}
