/*
 * A Swing panel for editing a table of rush-hour list rows held in ListeRushHourTableModel.
 * Buttons and a right-click menu add, remove and clear rows, and rows can be saved to or loaded
 * from CSV files. The save and load dialogs share the last-used folder through the "CreaRushHour"
 * settings entry. The create action validates the rows and computes each row's rush-hour entries,
 * drops duplicate entries and rejects any that intersect entries the parent already holds. Only
 * then does it hand the list to the parent.
 */
package com.cymelia.ot.oreDiPunta;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.BomAwareReader;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.CellRenderer2;
import com.cymelia.fondamentali.Pair;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.stato.EditableTable;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.event.MouseEvent;
import java.io.File;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javax.swing.JFileChooser;

/**
 * Pannello che permette di creare le ore di punta da file CSV esterni
 *
 */
public class CreaRushHourPanel extends javax.swing.JPanel {

	/**
	 * Owner panel. It receives the created list and supplies the existing entries used in the
	 * intersection check.
	 */
	private OreDiPunta                     parent;
	private InterfacciaOrario             timetable;
	private MainWindowController           settings;
	private ResourceBundle                 testi;
	private IDatiTipoCodice                tipoCodice;
	private ListeRushHourTableModel        rushHourListeTM;
	/**
	 * Rows the right-click menu acts on. It is rebuilt on every right click by setSelectedRows and
	 * read by both menu items.
	 */
	private List<Integer>                  selectedRows;

	/*
	 * Componenti grafici
	 */
	private javax.swing.JButton            jButtonAddRow;
	private javax.swing.JButton            jButtonClear;
	private javax.swing.JButton            jButtonCreateRushHourData;
	private javax.swing.JButton            jButtonDeleteSelected;
	private javax.swing.JButton            jButtonLoad;
	private javax.swing.JButton            jButtonSave;
	private javax.swing.JLabel             jLabelRushHourCreatorFromLists;
	private javax.swing.JMenuItem          jMenuItemAddRows;
	private javax.swing.JMenuItem          jMenuItemDeleteRows;
	private javax.swing.JPopupMenu         jPopupMenu;
	private javax.swing.JScrollPane        jScrollPane1;
	private javax.swing.JTable             jTableListeRushHour;

	/**
	 * Builds only the model and the components. parent, timetable, settings, testi, tipoCodice and
	 * selectedRows stay null, and the buttons keep their placeholder labels.
	 */
	public CreaRushHourPanel() {
		rushHourListeTM = new ListeRushHourTableModel(this);
		initComponents();
	}

	/**
	 * The handlers read settings, testi and selectedRows, and this constructor is the one that
	 * sets them.
	 */
	public CreaRushHourPanel(OreDiPunta parent, InterfacciaOrario timetable, MainWindowController settings, IDatiTipoCodice tipoCodice) {
		this.parent = parent;
		this.timetable = timetable;
		this.settings = settings;
		testi = ResourceBundle.getBundle("com.cymelia.ot.oreDiPunta.testi", TrenoMain.lingua);
		this.tipoCodice = tipoCodice;
		// The model must exist before initComponents, because initComponents binds it to the table
		// with setModel.
		rushHourListeTM = new ListeRushHourTableModel(this, timetable, settings, tipoCodice, testi);
		initComponents();
		// This has to come after initComponents, since the table is only created there.
		jTableListeRushHour.setDefaultRenderer(Object.class, new CellRenderer2());
		selectedRows = new ArrayList<>();
		// Replaces the placeholder texts set in initComponents with localized strings from the
		// bundle.
		jLabelRushHourCreatorFromLists.setText(testi.getString("CreaRushHour.etichettaTitolo"));
		jButtonAddRow.setText(testi.getString("CreaRushHour.addRow"));
		jButtonDeleteSelected.setText(testi.getString("CreaRushHour.deleteSelectedRows"));
		jButtonClear.setText(testi.getString("CreaRushHour.clear"));
		jButtonSave.setText(testi.getString("CreaRushHour.saveToFile"));
		jButtonLoad.setText(testi.getString("CreaRushHour.load"));
		jButtonCreateRushHourData.setText(testi.getString("CreaRushHour.create"));
		jMenuItemAddRows.setText(testi.getString("CreaRushHour.addRows"));
		jMenuItemDeleteRows.setText(testi.getString("CreaRushHour.deleteRow"));
	}

	/**
	 * Keeps the panel and the model on the same code type. The panel's copy is used for the entry
	 * descriptions in the intersection error message.
	 */
	public void setTipoCodice(IDatiTipoCodice tipoCodice) {
		this.tipoCodice = tipoCodice;
		rushHourListeTM.setTipoCodice(tipoCodice);
	}

	/**
	 * Inizializza i componenti grafici del pannello e il loro layout.
	 */
	@SuppressWarnings("unchecked")
	private void initComponents() {

		jPopupMenu = new javax.swing.JPopupMenu();
		jMenuItemAddRows = new javax.swing.JMenuItem();
		jMenuItemDeleteRows = new javax.swing.JMenuItem();
		jScrollPane1 = new javax.swing.JScrollPane();
		// The table is an EditableTable, not a plain JTable, while the field keeps the JTable
		// type.
		jTableListeRushHour = new EditableTable();
		jButtonAddRow = new javax.swing.JButton();
		jButtonDeleteSelected = new javax.swing.JButton();
		jButtonClear = new javax.swing.JButton();
		jLabelRushHourCreatorFromLists = new javax.swing.JLabel();
		jButtonLoad = new javax.swing.JButton();
		jButtonSave = new javax.swing.JButton();
		jButtonCreateRushHourData = new javax.swing.JButton();

		// Placeholder text, overwritten by the four-argument constructor.
		jMenuItemAddRows.setText("jMenuItem1");
		jMenuItemAddRows.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemAddRowsActionPerformed(evt);
			}
		});
		jPopupMenu.add(jMenuItemAddRows);

		jMenuItemDeleteRows.setText("jMenuItem1");
		jMenuItemDeleteRows.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemDeleteRowsActionPerformed(evt);
			}
		});
		jPopupMenu.add(jMenuItemDeleteRows);

		jTableListeRushHour.setModel(rushHourListeTM);
		// Only clicks are listened to. The handler reacts to the third mouse button alone.
		jTableListeRushHour.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				jTableListeRushHourMouseClicked(evt);
			}
		});
		jScrollPane1.setViewportView(jTableListeRushHour);

		jButtonAddRow.setText("add");
		jButtonAddRow.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonAddRowActionPerformed(evt);
			}
		});

		jButtonDeleteSelected.setText("del sel");
		jButtonDeleteSelected.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonDeleteSelectedActionPerformed(evt);
			}
		});

		jButtonClear.setText("cl");
		jButtonClear.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonClearActionPerformed(evt);
			}
		});

		jLabelRushHourCreatorFromLists.setText("creator");

		jButtonLoad.setText("load");
		jButtonLoad.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonLoadActionPerformed(evt);
			}
		});

		jButtonSave.setText("save");
		jButtonSave.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonSaveActionPerformed(evt);
			}
		});

		jButtonCreateRushHourData.setText("create");
		jButtonCreateRushHourData.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonCreateRushHourDataActionPerformed(evt);
			}
		});

		// Horizontally, the label, the scroll pane and the button row share one column. Two
		// stretchable gaps in the button row separate the create button from the edit and file
		// buttons. Vertically, the table is the part that grows, and the buttons sit on one
		// baseline.
		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup().addContainerGap()
								.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
										.addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 482,
												Short.MAX_VALUE)
										.addGroup(layout.createSequentialGroup()
												.addComponent(jLabelRushHourCreatorFromLists).addGap(0, 0,
														Short.MAX_VALUE))
										.addGroup(layout.createSequentialGroup().addComponent(jButtonAddRow)
												.addPreferredGap(
														javax.swing.LayoutStyle.ComponentPlacement.RELATED)
												.addComponent(jButtonDeleteSelected)
												.addPreferredGap(
														javax.swing.LayoutStyle.ComponentPlacement.RELATED)
												.addComponent(jButtonClear).addPreferredGap(
														javax.swing.LayoutStyle.ComponentPlacement.RELATED,
														javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
												.addComponent(jButtonCreateRushHourData)
												.addPreferredGap(
														javax.swing.LayoutStyle.ComponentPlacement.RELATED,
														javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
												.addComponent(jButtonSave).addPreferredGap(
														javax.swing.LayoutStyle.ComponentPlacement.RELATED)
												.addComponent(jButtonLoad)))
								.addContainerGap()));
		layout.setVerticalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup().addContainerGap()
								.addComponent(jLabelRushHourCreatorFromLists)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 249, Short.MAX_VALUE)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
								.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
										.addComponent(jButtonAddRow).addComponent(jButtonDeleteSelected)
										.addComponent(jButtonClear).addComponent(jButtonLoad)
										.addComponent(jButtonSave).addComponent(jButtonCreateRushHourData))
								.addContainerGap()));
	}

	/**
	 * Aggiunge una riga vuota alla tabella
	 * 
	 * @param evt
	 */
	final void jButtonAddRowActionPerformed(java.awt.event.ActionEvent evt) {
		rushHourListeTM.addRow();
	}

	/**
	 * Cancella la riga (o le righe) selezionati
	 * 
	 * @param evt
	 */
	final void jButtonDeleteSelectedActionPerformed(java.awt.event.ActionEvent evt) {
		// Nothing is removed unless the user answers OK. The indices passed are those of the
		// table's current selection.
		if (Dialogs.askYesNo(this, testi.getString("CreaRushHour.confirmDelete"),
				                testi.getString("CreaRushHour.confirmDeleteTitle"), Dialogs.INPUT_TYPE) != Dialogs.OK_RESULT)
			return;
		rushHourListeTM.removeRows(jTableListeRushHour.getSelectedRows());
	}

	/**
	 * Cancella tutte le righe della tabella
	 * 
	 * @param evt
	 */
	final void jButtonClearActionPerformed(java.awt.event.ActionEvent evt) {
		if (Dialogs.askYesNo(this, testi.getString("CreaRushHour.confirmClear"),
				                testi.getString("CreaRushHour.confirmDeleteTitle"), Dialogs.INPUT_TYPE) != Dialogs.OK_RESULT)
			return;
		// Builds every index from 0 to count-1, so clearing reuses removeRows. For example, 3 rows
		// give {0, 1, 2}.
		int[] rows = new int[rushHourListeTM.getRowCount()];
		for (int i = 0; i < rushHourListeTM.getRowCount(); i++)
			rows[i] = i;
		rushHourListeTM.removeRows(rows);
	}

	/**
	 * Aggiunge N righe vuote alla tabella
	 * 
	 * @param evt
	 */
	final void jMenuItemAddRowsActionPerformed(java.awt.event.ActionEvent evt) {
		// askHowMany loops until it gets a positive integer, or returns null on cancel.
		Integer result = askHowMany(testi.getString("CreaRushHour.addRowsText"));
		if (result == null)
			return;
		// selectedRows is not empty here, because the popup is only shown when it has at least one
		// row. Its first element and the count are passed to the model.
		rushHourListeTM.addRows(selectedRows.get(0), result);
	}

	/**
	 * Cancella le righe selezionate
	 * 
	 * @param evt
	 */
	final void jMenuItemDeleteRowsActionPerformed(java.awt.event.ActionEvent evt) {
		// Converts the boxed list to the int array removeRows expects. Unlike the delete button,
		// this asks for no confirmation.
		rushHourListeTM.removeRows(selectedRows.stream().mapToInt(Integer::intValue).toArray());
	}

	/**
	 * Se viene premuto il tasto destro mostra il menu contestuale sulle righe
	 * selezionate
	 * 
	 * @param evt
	 */
	final void jTableListeRushHourMouseClicked(java.awt.event.MouseEvent evt) {
		// BUTTON3 is the third mouse button, normally the right one.
		if (evt.getButton() == MouseEvent.BUTTON3) {
			// The selection is computed before the popup is shown. An empty result suppresses the
			// menu.
			setSelectedRows(evt);
			if (selectedRows.isEmpty())
				return;
			jPopupMenu.show(jTableListeRushHour, evt.getPoint().x, evt.getPoint().y);
		}
	}

	/**
	 * Salva la tabella su un file CSV a scelta
	 * 
	 * @param evt
	 */
	final void jButtonSaveActionPerformed(java.awt.event.ActionEvent evt) {
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setAcceptAllFileFilterUsed(false);
		fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
		fileChooser.setMultiSelectionEnabled(false);
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChooser.setFileFilter(new SimpleFileFilter("csv"));

		// Reuses the last folder saved under "Directory". A stored value that cannot be applied is
		// ignored, and the chooser keeps its default folder.
		if (settings.getDefaultData("CreaRushHour").get("Directory") != null)
			try {
				fileChooser.setCurrentDirectory(
						new File((String) settings.getDefaultData("CreaRushHour").get("Directory")));
			} catch (Exception ex) {
			}

		if (fileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			File selectedFile = fileChooser.getSelectedFile();
			if (selectedFile == null)
				return;
			// Appends the extension when it is missing, so "orari" becomes "orari.csv". The
			// existence check below then tests the final name.
			if (!selectedFile.getAbsolutePath().endsWith(".csv"))
				selectedFile = new File(selectedFile.getAbsolutePath() + ".csv");
			// Only an existing file triggers the overwrite question, and anything but YES cancels
			// the save.
			if (selectedFile.exists())
				if (Dialogs.askYesNo(this, testi.getString("CreaRushHour.confermaSovrascrivi"),
						                testi.getString("CreaRushHour.confermaSovrascriviTitolo"), Dialogs.YES_NO_OPTION_TYPE) != Dialogs.YES_RESULT)
					return;
			// Uses the parent of the chooser's selection. Appending ".csv" does not change the
			// folder, so this is the same folder as the file written.
			settings.getDefaultData("CreaRushHour").put("Directory", fileChooser.getSelectedFile().getParent());
			try {
				// Writes one model output string per line. A failure to open the file lands in the
				// catch and shows the write error dialog.
				PrintWriter pw = new PrintWriter(selectedFile);
				for (String out : rushHourListeTM.getStringaOutput()) {
					pw.println(out);
				}
				pw.close();
				Dialogs.showMessageWithType(this, testi.getString("CreaRushHour.scritturaFileCompletata"),
						                       testi.getString("CreaRushHour.completato"), Dialogs.INFORMATION_MESSAGE_TYPE);
			} catch (Exception e) {
				Dialogs.showMessageWithType(this, testi.getString("CreaRushHour.erroreScritturaFile"),
						                       testi.getString("CreaRushHour.errore"), Dialogs.ERROR_MESSAGE_TYPE);
			}
		}
	}

	/**
	 * Carica da uno o piu' file CSV la rush hour list
	 * 
	 * @param evt
	 */
	final void jButtonLoadActionPerformed(java.awt.event.ActionEvent evt) {
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setAcceptAllFileFilterUsed(false);
		fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
		// Several files can be picked, and their lines are merged into one load.
		fileChooser.setMultiSelectionEnabled(true);
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChooser.setFileFilter(new SimpleFileFilter("csv"));

		// The outer try also covers the settings lookup itself, so a failure there does not stop
		// the dialog from opening.
		try {
			if (settings.getDefaultData("CreaRushHour").get("Directory") != null)
				try {
					fileChooser.setCurrentDirectory(
							new File((String) settings.getDefaultData("CreaRushHour").get("Directory")));
				} catch (Exception ex) {
				}
		} catch (Exception e) {
		}

		if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			// Saves the folder of getSelectedFile as the next starting folder, for both load and
			// save.
			settings.getDefaultData("CreaRushHour").put("Directory",
					fileChooser.getSelectedFile().getParent());
			// Collects the lines of all chosen files in selection order and skips empty lines. A
			// file that fails shows an error, but the other files are still read. Lines already
			// read from the failing file are kept.
			List<String> rows = new ArrayList<>();
			for (File file : fileChooser.getSelectedFiles())
				try (BomAwareReader br = BomAwareReader.open(file, StandardCharsets.UTF_8)) {
					String line = null;
					while ((line = br.readLine()) != null) {
						if (!line.isEmpty())
							rows.add(line);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Dialogs.showMessageWithType(this, testi.getString("CreaRushHour.erroreLetturaFile"),
							                       testi.getString("CreaRushHour.errore"), Dialogs.ERROR_MESSAGE_TYPE);
				}
			// All collected lines go to the model in a single call, after every file has been
			// read.
			rushHourListeTM.addRows(rows);
		}
	}

	/**
	 * Aggiunge tutte le rush hour list alla sezione delle ore di punta
	 * 
	 * @param evt
	 */
	final void jButtonCreateRushHourDataActionPerformed(java.awt.event.ActionEvent evt) {
		// Stops before any computation if the model reports invalid cells.
		if (rushHourListeTM.hasInvalidValues()) {
			Dialogs.showMessageWithType(parent, testi.getString("CreaRushHour.valoriNonValidiInTabella"),
					                       testi.getString("CreaRushHour.errore"), Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}
		/*
		 * Controllo i doppioni
		 */
		Map<String, Boolean> duplicati = new HashMap<>();
		boolean rushHourDuplicati = false;
		List<EnteOraPunta> listaOrePunta = new ArrayList<>();
		for (ListaRushHour row : rushHourListeTM.getListaRushHour()) {
			try {
				// If computing a row throws, its message is shown and the whole creation is
				// abandoned. Nothing reaches the parent.
				row.calcolaRushHour();
			} catch (Exception e) {
				Dialogs.showMessage(parent, e.getMessage(), Dialogs.ERROR_MESSAGE_TYPE);
				return;
			}
			for (EnteOraPunta op : row.getListaOreDiPunta()) {
				String key = op.categoriaTreno.getID() + ", " + op.idArco + ", " + op.it.inizio + ", "
						             + op.it.fine + "";
				// The first entry with a given key is kept. Later ones are dropped and only raise
				// the flag.
				if (!duplicati.getOrDefault(key, false)) {
					listaOrePunta.add(op);
					duplicati.put(key, true);
				} else
					rushHourDuplicati = true;
			}
			// The flag is never reset. The warning therefore appears after the row holding the
			// first duplicate and after each row processed after it.
			if (rushHourDuplicati)
				Dialogs.showMessageWithType(parent, testi.getString("CreaRushHour.rushHourDuplicati"), "", Dialogs.WARNING_MESSAGE_TYPE);
		}

		// New entries are only compared against the parent's existing entries, not against each
		// other.
		List<Pair<EnteOraPunta, EnteOraPunta>> broken = getOrePuntaIntersecantiConEsistenti(listaOrePunta);
		if (!broken.isEmpty()) {
			String message = "";
			// Lists at most 50 pairs, one per line. With 73 pairs, 50 lines are shown and the
			// remaining 23 are reported through "CreaRushHour.eAltriN".
			for (int i = 0; i < Math.min(50, broken.size()); i++) {
				if (i > 0)
					message += "\n";
				message += "(" + broken.get(i).getFirst().getDescription(timetable, tipoCodice) + ", "
						           + broken.get(i).getSecond().getDescription(timetable, tipoCodice) + ")";
			}
			if (broken.size() > 50)
				message += MessageFormat.format(testi.getString("CreaRushHour.eAltriN"), broken.size() - 50);
			Dialogs.showMessage(this, MessageFormat.format(testi.getString("CreaRushHour.errorePunteIntersecanti"),
					message), Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}
		// Reached only when every row computed and no intersection was found.
		parent.addRushHourList(listaOrePunta);
	}

	/**
	 * Compares every existing entry with every new entry. Each hit is stored as (new, existing),
	 * so a new entry overlapping two existing entries yields two pairs.
	 */
	private List<Pair<EnteOraPunta, EnteOraPunta>> getOrePuntaIntersecantiConEsistenti(List<EnteOraPunta> lista) {
		List<Pair<EnteOraPunta, EnteOraPunta>> broken = new ArrayList<>();
		for (EnteOraPunta punta2 : parent.getListaEnteOraPunta())
			for (EnteOraPunta punta : lista)
				if (punta.isIntersectingWith(punta2))
					broken.add(new Pair<>(punta, punta2));
		return broken;
	}

	/**
	 * Imposta le righe selezionate: quelle selezionate nella tabella oppure, se
	 * non ce ne sono, la riga su cui e' stato fatto il click
	 * 
	 * @param evt
	 */
	private void setSelectedRows(java.awt.event.MouseEvent evt) {
		// A table selection takes precedence. Otherwise the single row under the cursor is used.
		if (jTableListeRushHour.getSelectedRows().length > 0) {
			selectedRows = Arrays.stream(jTableListeRushHour.getSelectedRows()).boxed().collect(Collectors.toList());
		} else {
			int selectedRow = jTableListeRushHour.rowAtPoint(evt.getPoint());
			int selectedCol = jTableListeRushHour.columnAtPoint(evt.getPoint());
			selectedRows = new ArrayList<>();
			// A click outside any cell leaves the list empty, so no popup appears.
			if ((selectedRow != -1) && (selectedCol != -1)) {
				selectedRows.add(selectedRow);
			}
		}
	}

	/**
	 * Richiede all'utente la quantita' di righe da aggiungere, passando per un
	 * prompt col messaggio {@code msg} passato
	 * 
	 * @param msg
	 *          il messaggio da far vedere ad input
	 * @return
	 *         <ul>
	 *         <li>il numero di righe selezionato dall'utente (positivo)</li>
	 *         <li>null, se l'utente annulla l'inserimento</li>
	 *         </ul>
	 */
	private Integer askHowMany(String msg) {
		// Repeats the prompt, pre-filled with "1", until the input parses to a positive integer.
		// "0", "-2" or "abc" prompt again, "3" returns 3, and cancel returns null at once.
		Integer result = null;
		do {
			String in = Dialogs.promptTextWithInitial(this, msg, "1");
			if (in == null)
				return null;
			try {
				result = Integer.parseInt(in);
			} catch (NumberFormatException e) {
				result = null;
			}
			if (result != null && result <= 0)
				result = null;
		} while (result == null);
		return result;
	}

	// INTERFACE METHODS //
	/**
	 * Aggiune righe al tableModel caricandole dalle {@code rows}
	 */
	void addRows(List<String> rows) {
		// Package-level entry point that lets other classes fill the table from text rows, the
		// same way loading does.
		rushHourListeTM.addRows(rows);
	}

	/**
	 * Ricostruisce tutte le righe che sono presenti nella tabella
	 * 
	 * @return una lista contentente le righe recuperate dal tableModel
	 */
	List<String> getStringaOutput() {
		// Returns the same strings the save action writes, one per CSV line.
		return rushHourListeTM.getStringaOutput();
	}

	/**
	 * Rende non editabile il contenuto della pagina
	 */
	void setNotEditable() {
		// Only hides the six buttons. The table and its right-click menu are left as they are.
		jButtonAddRow.setVisible(false);
		jButtonClear.setVisible(false);
		jButtonCreateRushHourData.setVisible(false);
		jButtonDeleteSelected.setVisible(false);
		jButtonLoad.setVisible(false);
		jButtonSave.setVisible(false);
	}

}
