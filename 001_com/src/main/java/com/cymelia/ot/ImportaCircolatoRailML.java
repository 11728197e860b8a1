/*
 * Swing window that turns RailML XML files into .circolato output files, each with a .txt day
 * listing written beside it. The user picks files, or folders that are searched recursively for
 * .xml files, and a code type; RailMLTimetableParser then does the parsing and writing. The picks
 * are kept in filesList as groups: one group in file mode, one group per folder in folder mode.
 * The JList shows those groups flattened, and double-clicking an entry removes it. The directory,
 * selection mode and code type are kept in the "ImportaCircolatoDaXML" scenario map. Every action
 * handler returns early while a parser exists and reports that it has not finished.
 */
package com.cymelia.ot;

import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

@SuppressWarnings("serial")
public class ImportaCircolatoRailML extends BaseFrame implements AscoltatoreDati, DocumentHandle {

	private MainWindowController trenoBase;
	private InterfacciaOrario interfacciaOrario;
	/**
	 * Starts false and is set to true only by close(); it is read through daChiudere().
	 */
	private boolean daChiudere;
	private ResourceBundle testi;
	/**
	 * Stays null until the first save. It is replaced for every output file, and the most recent
	 * instance's hasFinished() gates all the handlers.
	 */
	private RailMLTimetableParser timetableParser;
	/**
	 * Groups of input files, in the order they were chosen. aggiornaListaFiles and
	 * jFileListMouseClicked both rely on this group-then-file order to map list rows to files.
	 */
	private List<List<File>> filesList;
	/**
	 * Flattened mirror of filesList holding absolute paths. It is rebuilt from scratch on every
	 * change and never edited row by row.
	 */
	private DefaultListModel<String> lm;
	private DBConnector con;
	/**
	 * Code type handed to each parser. It is restored from the saved ID or taken as the registry
	 * default, then updated by the combo listener.
	 */
	private IDatiTipoCodice tipoCodice = null;
	/**
	 * Blocks the combo listener while the constructor fills the combo. JComboBox.addItem selects
	 * the first item and fires an item event, which would otherwise overwrite the restored code
	 * type.
	 */
	private boolean inizializzato = false;
	/**
	 * Scenario map holding the window geometry, last directory, selection mode and code type ID.
	 */
	private Map<String, Object> valoriSalvati;

	private ButtonGroup buttonGroupFileSelectionMode;
	private JButton jButtonAnnulla;
	private JButton jButtonApriTesto;
	private JButton jButtonGo;
	private JButton jButtonOpen;
	private JCheckBox jCheckBoxOrarioSeparato;
	private JComboBox<String> jComboBoxTipiCodice;
	private JList<String> jFileList;
	private JLabel jLabelModalitaSelezione;
	private JLabel jLabelTIpoCodiceRailML;
	private JProgressBar jProgressBar;
	private JRadioButton jRadioButtonFiles;
	private JRadioButton jRadioButtonFolders;
	private JScrollPane jScrollPane1;
	private JTextField jTextFileOrarioTestuale;

	public ImportaCircolatoRailML(MainWindowController trenoBase) {
		this.trenoBase = trenoBase;
		this.valoriSalvati = this.trenoBase.getScenarioData("ImportaCircolatoDaXML");

		daChiudere = false;
		// Builds the widgets first, because every later step sets texts or models on them.
		initComponents();

		// The whole application exits if the text bundle is missing or its "VersioneProgramma"
		// entry differs from the running program's version.
		try {
			testi = ResourceBundle.getBundle("com.cymelia.ot.testi", TrenoMain.lingua);
			if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma))
				System.exit(0);
		} catch (MissingResourceException e) {
			System.exit(0);
		}
		WindowPlacement.restoreWindow(this, valoriSalvati);
		setTitle(testi.getString("ImportaCircolatoXML.titolo"));
		jButtonGo.setText(testi.getString("ImportaCircolatoRailML.salvaCircolato"));
		jProgressBar.setString(testi.getString("ImportaCircolatoXML.0di0"));
		jLabelTIpoCodiceRailML.setText(testi.getString("ImportaCircolatoXML.tipoCodice"));
		jButtonAnnulla.setText(testi.getString("Generic.Annulla"));
		jCheckBoxOrarioSeparato.setText(testi.getString("ImportaCircolatoXML.orarioSeparato"));
		jButtonApriTesto.setText(testi.getString("ImportaCircolatoXML.scegliFile"));

		// Needs testi to be loaded already; at this point it labels the open button for the file
		// mode that initComponents selected by default.
		aggiornaBottoneApri();
		jRadioButtonFiles.setText(testi.getString("ImportaCircolatoRailML.selezioneFile"));
		jRadioButtonFolders.setText(testi.getString("ImportaCircolatoRailML.selezioneCartelle"));
		jLabelModalitaSelezione.setText(testi.getString("ImportaCircolatoRailML.modalitaSelezione"));
		try {
			// File mode is chosen unless the saved value is exactly Boolean.FALSE, so a missing
			// key means file mode. Any exception keeps the defaults from initComponents.
			boolean b = !Boolean.FALSE.equals(valoriSalvati.get("ModalitaSelezioneFile"));
			jRadioButtonFiles.setSelected(b);
			jRadioButtonFolders.setSelected(!b);
			aggiornaBottoneApri();
		} catch (Exception e) {
		}

		// Created only after the radio setup, which never touches the file list.
		filesList = new ArrayList<>();
		lm = new DefaultListModel<>();
		jFileList.setModel(lm);

		con = new DBConnector(trenoBase.trenoMain.connection,
				trenoBase.scenario.idScenario);
		interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);

		// Recupera il tipo codice salvato, se ancora presente
		Integer typeNumber = valoriSalvati.get("TipoCodice") != null ? Integer.parseInt(valoriSalvati
				.get("TipoCodice").toString()) : null;
		if (typeNumber != null) {
			// Linear search by ID. If the saved type no longer exists, tipoCodice stays null and
			// the default is used below.
			for (IDatiTipoCodice type : interfacciaOrario.getDati().getRegistroTipiCodice().getTipiCodice())
				if (type.getID() == typeNumber.intValue()) {
					tipoCodice = type;
					break;
				}
		}

		if (tipoCodice == null)
			tipoCodice = interfacciaOrario.getDati().getRegistroTipiCodice().getTipoCodiceDefault();
		// Adds every description and selects the one matching tipoCodice. The inizializzato flag
		// keeps these events from changing tipoCodice.
		for (IDatiTipoCodice tc : interfacciaOrario.getDati().getRegistroTipiCodice().getTipiCodice()) {
			jComboBoxTipiCodice.addItem(tc.getDescrizione());
			if (tc.equals(tipoCodice))
				jComboBoxTipiCodice.setSelectedItem(tc.getDescrizione());
		}
		inizializzato = true;
	}

	/**
	 * Creates the controls, attaches their listeners and lays them out with GroupLayout. The
	 * placeholder texts set here are all replaced with bundle strings in the constructor.
	 */
	private void initComponents() {

		buttonGroupFileSelectionMode = new ButtonGroup();
		jProgressBar = new JProgressBar();
		jScrollPane1 = new JScrollPane();
		jFileList = new JList<>();
		jButtonOpen = new JButton();
		jButtonGo = new JButton();
		jLabelTIpoCodiceRailML = new JLabel();
		jComboBoxTipiCodice = new JComboBox<>();
		jButtonAnnulla = new JButton();
		jCheckBoxOrarioSeparato = new JCheckBox();
		jTextFileOrarioTestuale = new JTextField();
		jButtonApriTesto = new JButton();
		jRadioButtonFiles = new JRadioButton();
		jRadioButtonFolders = new JRadioButton();
		jLabelModalitaSelezione = new JLabel();

		// The frame does not close itself, so that the window listener can route the close through
		// close() and the window state gets saved.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				formWindowClosing(evt);
			}
		});

		jProgressBar.setString("0 di 0");
		jProgressBar.setStringPainted(true);

		jScrollPane1.setBorder(BorderFactory.createEtchedBorder());

		jFileList.addMouseListener(new ImportaCircolatoRailMLClosure2(this));
		jScrollPane1.setViewportView(jFileList);

		jButtonOpen.setText("Scegli file o cartella");
		jButtonOpen.addActionListener(new ImportaCircolatoRailMLClosure3(this));

		jButtonGo.setText("Salva");
		jButtonGo.addActionListener(new ImportaCircolatoRailMLClosure4(this));

		jLabelTIpoCodiceRailML.setText("no");

		jComboBoxTipiCodice.addItemListener(new ImportaCircolatoRailMLClosure5(this));

		jButtonAnnulla.setText("jButton1");
		jButtonAnnulla.addActionListener(new ImportaCircolatoRailMLClosure6(this));

		jCheckBoxOrarioSeparato.setText("jCheckBox1");
		jCheckBoxOrarioSeparato.addActionListener(new ImportaCircolatoRailMLClosure7(this));

		// The text-file field and its button stay disabled until the separate-timetable checkbox
		// is ticked.
		jTextFileOrarioTestuale.setEnabled(false);

		jButtonApriTesto.setText("jButton1");
		jButtonApriTesto.setEnabled(false);
		jButtonApriTesto.addActionListener(new ImportaCircolatoRailMLClosure8(this));

		// The button group makes files and folders mutually exclusive.
		buttonGroupFileSelectionMode.add(jRadioButtonFiles);
		jRadioButtonFiles.setSelected(true);
		jRadioButtonFiles.setText("files");
		jRadioButtonFiles.addActionListener(new ImportaCircolatoRailMLClosure9(this));

		buttonGroupFileSelectionMode.add(jRadioButtonFolders);
		jRadioButtonFolders.setText("folders");
		jRadioButtonFolders.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jRadioButtonFoldersActionPerformed(evt);
			}
		});

		jLabelModalitaSelezione.setText("modalita");

		// Rows from top to bottom: separate text file, file list, selection mode, open and save
		// buttons, progress bar, then code type with the cancel button.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 544, Short.MAX_VALUE)
					.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
						.addComponent(jButtonOpen, GroupLayout.DEFAULT_SIZE, 269, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jButtonGo, GroupLayout.DEFAULT_SIZE, 269, Short.MAX_VALUE))
					.addComponent(jProgressBar, GroupLayout.DEFAULT_SIZE, 544, Short.MAX_VALUE)
					.addGroup(layout.createSequentialGroup()
						.addComponent(jLabelTIpoCodiceRailML)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(jComboBoxTipiCodice, GroupLayout.PREFERRED_SIZE, 178, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(jButtonAnnulla))
					.addGroup(layout.createSequentialGroup()
						.addComponent(jCheckBoxOrarioSeparato)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jTextFileOrarioTestuale)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jButtonApriTesto))
					.addGroup(layout.createSequentialGroup()
						.addComponent(jLabelModalitaSelezione)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(jRadioButtonFiles)
						.addGap(18, 18, 18)
						.addComponent(jRadioButtonFolders)
						.addGap(0, 0, Short.MAX_VALUE)))
				.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jButtonApriTesto)
					.addComponent(jTextFileOrarioTestuale, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(jCheckBoxOrarioSeparato))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jRadioButtonFiles)
					.addComponent(jRadioButtonFolders)
					.addComponent(jLabelModalitaSelezione))
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jButtonGo)
					.addComponent(jButtonOpen))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jProgressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jLabelTIpoCodiceRailML)
					.addComponent(jComboBoxTipiCodice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(jButtonAnnulla))
				.addContainerGap())
		);

		pack();
	}

	final void formWindowClosing(WindowEvent evt) {
		close();
	}

	/**
	 * A double-click removes the selected file from its group. A cumulative offset d turns the
	 * flat list index into a group index and a position inside that group.
	 */
	final void jFileListMouseClicked(MouseEvent evt) {

		if (timetableParser != null)
			if (!timetableParser.hasFinished())
				return;

		if (evt.getClickCount() == 2) {
			// Example with group sizes [3,2] and selected row 4. Group 0 covers 0..2, so d becomes
			// 3. Group 1 covers 3..4, so item 4-3=1 of group 1 is removed. With no selection the
			// index is -1, which matches no group, so nothing is removed. Groups left empty stay
			// in filesList.
			int d = 0;
			for (int i = 0; i < filesList.size(); i++) {
				if (jFileList.getSelectedIndex() >= d
						&& jFileList.getSelectedIndex() < d + filesList.get(i).size()) {
					filesList.get(i).remove(jFileList.getSelectedIndex() - d);
					break;
				} else
					d = d + filesList.get(i).size();
			}
			aggiornaListaFiles();
		}
	}

	/**
	 * Opens a multi-select chooser limited to files or directories, depending on the radio
	 * buttons, starting from the saved directory if there is one.
	 */
	final void jButtonOpenActionPerformed(ActionEvent evt) {
		if (timetableParser != null)
			if (!timetableParser.hasFinished())
				return;

		JFileChooser fc = new JFileChooser();
		fc.setAcceptAllFileFilterUsed(true);
		fc.setDialogTitle(testi.getString("ImportaCircolatoXML.apriFile"));
		fc.setMultiSelectionEnabled(true);
		fc.setFileSelectionMode(jRadioButtonFiles.isSelected() ? JFileChooser.FILES_ONLY : JFileChooser.DIRECTORIES_ONLY);
		if (trenoBase.getScenarioData("ImportaCircolatoDaXML").get("Directory") != null)
			fc.setCurrentDirectory((File) trenoBase.getScenarioData("ImportaCircolatoDaXML").get("Directory"));

		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			// Only an approved dialog replaces the earlier selection; cancelling keeps it.
			filesList.clear();
			if (jRadioButtonFiles.isSelected()) {
				filesList.add(0, new ArrayList<File>());
				for (File file : fc.getSelectedFiles()) {
					filesList.get(0).add(file);
				}
			} else {
				// Each chosen folder becomes its own group, which is empty if it holds no .xml
				// files. Such groups are skipped when saving.
				for (File file : fc.getSelectedFiles()) {
					filesList.add(getXMLFiles(file));
				}
			}
			// Remembers the directory containing the chosen file, for the next chooser.
			trenoBase.getScenarioData("ImportaCircolatoDaXML").put("Directory", fc.getSelectedFile().getParentFile());
		}
		aggiornaListaFiles();
	}

	// Raccoglie ricorsivamente i file .xml contenuti nella cartella
	List<File> getXMLFiles(File file) {
		List<File> fileList = new ArrayList<>();
		if (file == null)
			return fileList;
		if (file.isFile()) {
			if (file.getName().endsWith(".xml"))
				fileList.add(file);
			return fileList;
		}
		File[] listOfFiles = file.listFiles();
		for (File f : listOfFiles)
			fileList.addAll(getXMLFiles(f));
		return fileList;
	}

	/**
	 * Saves the conversion. With exactly one group, including folder mode with one folder, the
	 * user picks a single .circolato file. Otherwise the user picks a directory and gets one
	 * output per non-empty group. An empty filesList goes down the directory path, writes nothing
	 * and still reports completion.
	 */
	final void jButtonGoActionPerformed(ActionEvent evt) {
		if (timetableParser != null)
			if (!timetableParser.hasFinished())
				return;

		JFileChooser fc = new JFileChooser();
		fc.setAcceptAllFileFilterUsed(false);
		fc.setDialogTitle(testi.getString("ImportaCircolatoXML.salvaCircolato"));
		fc.setDialogType(JFileChooser.SAVE_DIALOG);
		fc.setMultiSelectionEnabled(false);
		if (filesList.size() == 1) {
			fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fc.setFileFilter(new SimpleFileFilter(".circolato"));
		} else
			fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (valoriSalvati.get("Directory") != null)
			fc.setCurrentDirectory((File) trenoBase.getScenarioData("ImportaCircolatoDaXML").get("Directory"));

		if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			// Stores the code type ID that the constructor restores next time.
			valoriSalvati.put("TipoCodice", tipoCodice.getID());
			if (filesList.size() == 1)
				valoriSalvati.put("Directory", fc.getSelectedFile().getParentFile());
			// The maximum is the number of groups. In the folder branch the value advances once
			// per file, counted across all folders.
			jProgressBar.setMaximum(filesList.size());
			jProgressBar.setStringPainted(true);
			jProgressBar.setString(MessageFormat.format(
					testi.getString("ImportaCircolatoXML.fileInElaborazione1"), filesList.size()));
			jProgressBar.setValue(0);

			if (filesList.size() == 1) {
				String fileName = fc.getSelectedFile().getPath();
				// Adds ".circolato" only when the active filter's description mentions it.
				// Example: "out/rete" becomes "out/rete.circolato".
				if (!fileName.endsWith(".circolato") && fc.getFileFilter().getDescription().contains(".circolato"))
					fileName += ".circolato";
				timetableParser = new RailMLTimetableParser(trenoBase, con, interfacciaOrario,
						new File(fileName), tipoCodice);
				// The parser reports no default classification, so the save stops here with a
				// message and nothing is parsed.
				if (timetableParser.classificaDefault <= 0) {
					// Problema, classifica non presente
					jProgressBar.setString(testi.getString("ImportaCircolatoXML.classificaNonPresente"));
					return;
				}

				// True only when the separate text timetable was parsed successfully.
				boolean hasOrario = false;
				if (jCheckBoxOrarioSeparato.isSelected())
					hasOrario = timetableParser.parseTesto(jTextFileOrarioTestuale.getText());
				// The first file gets !hasOrario as its second argument and later files get false.
				// All files go into the same parser and the same output file.
				for (int j = 0; j < filesList.get(0).size(); j++) {
					if (j == 0)
						timetableParser.parse(filesList.get(0).get(j).getAbsolutePath(), !hasOrario, true);
					else
						timetableParser.parse(filesList.get(0).get(j).getAbsolutePath(), false, true);
				}
				// Closes the output only after all files are parsed and before the days are
				// printed.
				timetableParser.chiudiFile();

				jProgressBar.setValue(1);
				// The .txt path comes from swapping the trailing ".circolato". Example:
				// "out/rete.circolato" becomes "out/rete.txt". A failure to open it is only
				// printed to stderr.
				try (PrintWriter pw = new PrintWriter(fileName.replaceAll(".circolato$", ".txt"));) {
					timetableParser.printGiornate(pw);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				int d = 0;
				for (List<File> folderList : filesList) {
					// Skipping empty groups is required, because the output name below reads the
					// first file of the group.
					if (folderList.isEmpty())
						continue;
					// The output is named after the parent folder of the group's first file.
					// Example: directory "/out" and first file "/data/lineaA/x.xml" give
					// "/out/lineaA.circolato". Because the search is recursive, that parent can be
					// a subfolder of the chosen folder.
					String fileName = fc.getSelectedFile().getAbsolutePath()
							+ File.separator
							+ folderList.get(0).getParentFile().getName()
							+ ".circolato";

					timetableParser = new RailMLTimetableParser(trenoBase, con, interfacciaOrario,
							new File(fileName), tipoCodice);
					// Aborts the remaining groups; outputs already written for earlier groups stay
					// on disk.
					if (timetableParser.classificaDefault <= 0) {
						// Problema, classifica non presente
						jProgressBar.setString(testi.getString("ImportaCircolatoXML.classificaNonPresente"));
						return;
					}

					boolean hasOrario = false;
					if (jCheckBoxOrarioSeparato.isSelected())
						hasOrario = timetableParser.parseTesto(jTextFileOrarioTestuale.getText());
					for (int j = 0; j < folderList.size(); j++) {
						jProgressBar.setValue(++d);
						if (j == 0)
							timetableParser.parse(folderList.get(j).getAbsolutePath(), !hasOrario, true);
						else
							timetableParser.parse(folderList.get(j).getAbsolutePath(), false, true);
					}
					timetableParser.chiudiFile();

					try (PrintWriter pw = new PrintWriter(fileName.replaceAll(".circolato$", ".txt"));) {
						timetableParser.printGiornate(pw);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Reached only if no group hit the missing-classification return.
			jProgressBar.setString(testi.getString("ImportaCircolatoXML.elaborazioneCompletata"));
		}
	}

	/**
	 * Once initialized, resolves the selected description back to a code type through the
	 * registry, so types must be told apart by description.
	 */
	final void jComboBoxTipiCodiceItemStateChanged(ItemEvent evt) {
		if (inizializzato)
			tipoCodice = interfacciaOrario.getDati().getRegistroTipiCodice()
					.cercaPerDescrizione(jComboBoxTipiCodice.getSelectedItem().toString());
	}

	final void jButtonAnnullaActionPerformed(ActionEvent evt) {
		close();
	}

	/**
	 * Has no effect unless the separate-timetable option is ticked. It puts the chosen path into
	 * the text field that jButtonGoActionPerformed later passes to parseTesto, and saves the
	 * directory.
	 */
	final void jButtonApriTestoActionPerformed(ActionEvent evt) {
		if (!jCheckBoxOrarioSeparato.isSelected())
			return;
		if (timetableParser != null)
			if (!timetableParser.hasFinished())
				return;

		JFileChooser fc = new JFileChooser();
		fc.setAcceptAllFileFilterUsed(true);
		fc.setDialogTitle(testi.getString("ImportaCircolatoXML.apriFile"));
		fc.setMultiSelectionEnabled(false);
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setFileFilter(new SimpleFileFilter("txt"));
		if (trenoBase.getScenarioData("ImportaCircolatoDaXML").get("Directory") != null)
			fc.setCurrentDirectory((File) trenoBase.getScenarioData("ImportaCircolatoDaXML").get("Directory"));

		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			File f = fc.getSelectedFile();
			jTextFileOrarioTestuale.setText(f.getAbsolutePath());
			trenoBase.getScenarioData("ImportaCircolatoDaXML").put("Directory", fc.getSelectedFile().getParentFile());
		}
	}

	/**
	 * The text field and its chooser button follow the checkbox state together.
	 */
	final void jCheckBoxOrarioSeparatoActionPerformed(ActionEvent evt) {
		if (jCheckBoxOrarioSeparato.isSelected()) {
			jTextFileOrarioTestuale.setEnabled(true);
			jButtonApriTesto.setEnabled(true);
		} else {
			jTextFileOrarioTestuale.setEnabled(false);
			jButtonApriTesto.setEnabled(false);
		}
	}

	/**
	 * Saves the mode as a Boolean, which the constructor reads back for "ModalitaSelezioneFile".
	 */
	final void jRadioButtonFilesActionPerformed(ActionEvent evt) {
		aggiornaBottoneApri();
		valoriSalvati.put("ModalitaSelezioneFile", true);
	}

	final void jRadioButtonFoldersActionPerformed(ActionEvent evt) {
		aggiornaBottoneApri();
		valoriSalvati.put("ModalitaSelezioneFile", false);
	}

	/**
	 * Labels the open button to match the current selection mode.
	 */
	private void aggiornaBottoneApri() {
		jButtonOpen.setText(jRadioButtonFiles.isSelected() ? testi
				.getString("ImportaCircolatoRailML.apriFile") : testi
						.getString("ImportaCircolatoRailML.apriCartelle"));
	}

	/**
	 * Rebuilds the visible list as group order, then file order, matching the offset arithmetic in
	 * jFileListMouseClicked.
	 */
	private void aggiornaListaFiles() {
		lm.clear();
		for (List<File> filesToImport : filesList) {
			for (File f : filesToImport)
				lm.addElement(f.getAbsolutePath());
		}
	}

	/**
	 * Compares value with the number of groups. Example with 3 groups: value 1 shows the "1 of
	 * 3"-style text, while value 3 or more shows the completion text. It is synchronized on the
	 * window.
	 */
	public synchronized void aggiornaProgressBar(int value) {
		if (value < filesList.size()) {
			jProgressBar.setString(MessageFormat.format(
					testi.getString("ImportaCircolatoXML.fileInElaborazione2"), value, filesList
					.size()));
			jProgressBar.setValue(value);
		} else {
			jProgressBar
			.setString(testi.getString("ImportaCircolatoXML.elaborazioneCompletata"));
			jProgressBar.setValue(value);
		}
	}

	/**
	 * Lets other code check whether close() has already run.
	 */
	public boolean daChiudere() {
		return daChiudere;
	}

	@Override
	public void print() {
		// Non necessario
	}

	@Override
	public void save() {
	}

	/**
	 * Saves the window state into valoriSalvati before dispose, while the frame still has its
	 * geometry, and then sets the closed flag.
	 */
	@Override
	public void close() {
		super.closeTrenoFrame();
		WindowPlacement.saveWindowState(this, valoriSalvati);
		TimetableFactory.isEditable(this);
		daChiudere = true;
		dispose();
	}

	/**
	 * A data refresh does not rebuild the code type combo or the file list.
	 */
	@Override
	public void dataRefreshed(FiltroTreni filtroTreni) {
	}

	@Override
	public void aggiornaBottoneSalva() {
		// niente da salvare...
	}
}
