package com.cymelia.editor;

import com.cymelia.cache.ValidationResult;
import com.cymelia.consist.LabeledIconItem;
import com.cymelia.consist.PermessiCellRenderer;
import com.cymelia.core.operators.DescrizioneColorata;
import com.cymelia.core.operators.ElencoDescrizioni;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.SaveFeedback;
import com.cymelia.database.TimetableFactory;
import com.cymelia.fondamentali.CellRenderer;
import com.cymelia.fondamentali.DateCellRenderer;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.SearchField;
import com.cymelia.fondamentali.TableClipboardHandler;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.stato.ColumnVisibilityModel;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiStationLoadFactor;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.IDatiTipoDiLocalita;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableRowSorter;

/**
 * Window that lists the locations of the current scenario and lets the user add, modify and delete
 * them, switch the code type used for the names, and bulk-edit the manager and location-type
 * columns. It listens for data changes so the table and the Save button follow the timetable data.
 */
public class LocalityEditor extends BaseFrame implements AscoltatoreDati, DocumentHandle {

	/** The parent {@link TrenoBase}. */
	protected TrenoBase trenoBase;

	/** The data of the current scenario. */
	protected InterfacciaOrario interfacciaOrario;

	/** The application's resources. */
	private ResourceBundle testi;

	/** <code>true</code> if the table was initialized. */
	private boolean inizializzata;

	/** The data model for the table. */
	private LocalitaTableModel tableModel;

	/** The data model for the combo used to select the code type. */
	private TipoCodiceComboBox tipoCodiceComboBoxModel;

	/** The model for the {@link JTable} columns visible in the window. */
	private ColumnVisibilityModel columnModel;

	/** Data used to remember column widths. */
	private Map<Integer, Integer> larghezzaCol;

	/** the column position. */
	private Map<String, Integer> mapping;

	/** List of {@link IDatiTipoCodice}. */
	private List<IDatiTipoCodice> tipiCodice;

	/** List of manager data. */
	private ElencoDescrizioni datiGestori;

	/** The code type currently visualized in the table. */
	private IDatiTipoCodice tipoCodice;

	/** <code>true</code> when the program is saving the data. */
	private boolean salvando;

	private List<Integer> listLocalitaEliminabili;
	private JButton jButtonDeleteUnused;
	private JButton jButtonElimina;
	private JButton jButtonModifica;
	private JButton jButtonNuovo;
	private JButton jButtonSalva;
	JCheckBox jCheckBoxEditingAbilitato;
	private JComboBox jComboBoxTipiCodice;
	private JLabel jLabelNTreni;
	private JLabel jLabelTipoCodice;
	private JPopupMenu jPopupMenuTipoLoc;
	private JScrollPane jScrollPane1;
	private JTable jTable;
	private JTextField jTextFiltroNome;

	/**
	 * Creates new "Manage localities" dialog.
	 * 
	 * @param trenoBase the parent {@link TrenoBase}.
	 */
	public LocalityEditor(TrenoBase trenoBase) {
		this.trenoBase = trenoBase;
		testi = trenoBase.bundle;
		salvando = false;

		// Legge il prospetto orario corrente
		interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);

		tipiCodice = interfacciaOrario.getDatiBase().getTipiCodice();

		tipoCodiceComboBoxModel = new TipoCodiceComboBox(tipiCodice);

		initComponents();

		setTitle(testi.getString("Localita.titolo"));

		aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);
		jButtonSalva.setText(testi.getString("Generic.salva"));
		jButtonNuovo.setText(testi.getString("Localita.nuovo"));
		jButtonModifica.setText(testi.getString("Localita.modifica"));
		jButtonElimina.setText(testi.getString("Localita.elimina"));
		jButtonDeleteUnused.setText(testi.getString("Localita.eliminaInutilizzate"));
		jLabelTipoCodice.setText(testi.getString("Generic.tipoCodice"));
		jCheckBoxEditingAbilitato.setText(testi.getString("Localita.modificaRapida"));

		inizializzata = false;

		/*
		 * ========= Table's initialization =========
		 */

		final Map pt = trenoBase.getCatalogData("Localita");

		WindowPlacement.restoreWindow(this, pt);

		int selectedId;
		try {
			// A missing or unparsable saved code type falls back to ID 0.
			selectedId = pt.get("TipoCodice") != null ? Integer.parseInt(pt.get("TipoCodice").toString()) : 0;
		} catch (final Exception e) {
			selectedId = 0;
		}
		tipoCodiceComboBoxModel.selectById(selectedId);

		tipoCodice = tipoCodiceComboBoxModel.getSelectedItem();

		// Table's column model
		final CellRenderer cr = new CellRenderer();

		columnModel = new ColumnVisibilityModel(jTable);
		jTable.setColumnModel(columnModel);

		jTable.setDefaultRenderer(Object.class, cr);

		// This must run before the table model is built, because the model receives the list of
		// deletable locations.
		computeDeletableLocalities();

		tableModel = new LocalitaTableModel(trenoBase, interfacciaOrario, tipiCodice, listLocalitaEliminabili);
		jTable.setModel(tableModel);

		if (pt.get("larghezzaCol") != null) {
			larghezzaCol = (Map) pt.get("larghezzaCol");
		}

		if (pt.get("mapping") != null) {
			mapping = (Map) pt.get("mapping");
		}

		// Saved column order and widths are restored on a best-effort basis. Any failure, for
		// example no saved widths on first open, leaves the default layout.
		try {
			columnModel.restoreLayout(mapping);
			for (int i = 0; i < columnModel.getColumnCount2(true); i++) {
				columnModel.getColumnAt(i, true).setPreferredWidth(larghezzaCol.get(i));
			}
		} catch (final Exception e) {
		}

		// The code type is set before the sorter is attached and the table is loaded, so the name
		// columns use the restored code type.
		tableModel.setTipoCodice(tipoCodice);
		final TableRowSorter sorterTableModel = new TableRowSorter<LocalitaTableModel>(tableModel);
		jTable.setRowSorter(sorterTableModel);

		jTable.setDefaultRenderer(LabeledIconItem.class, new PermessiCellRenderer());

		initializeTable();

		// In a read-only scenario the add and delete buttons are disabled. The handlers also check
		// this again.
		if (!trenoBase.scenario.editabile) {
			jButtonNuovo.setEnabled(false);
			jButtonElimina.setEnabled(false);
			jButtonDeleteUnused.setEnabled(false);
		}

		jTable.addMouseListener(new java.awt.event.MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {

				if (evt.getClickCount() != 2) {
					return;
				}
				final int row = jTable.getSelectedRow();
				// A double click with no selected row, or on a row with no location ID, does
				// nothing.
				if (row < 0) {
					return;
				}
				final int row1 = tableModel.localitaIdAt(jTable.getRowSorter().convertRowIndexToModel(row));
				if (row1 < 0) {
					return;
				}

				onModifyClicked(null);
				
			}
		});
		
		jTable.getSelectionModel().addListSelectionListener(new ListSelectionHandler(this));

		jTable.setDefaultRenderer(Date.class, new DateCellRenderer());

		// Feature: copy and paste table cells
		new TableClipboardHandler(jTable);

		// This has no effect until initializeTable has set the initialized flag.
		updateRowCountLabel();
	}

	/**
	 * Redraws the row number label.
	 */
	final void updateRowCountLabel() {

		// Events can arrive while the table is still being built. The label is only updated once
		// it is ready.
		if (!inizializzata) {
			return;
		}

		final int nRowSelected = jTable.getSelectedRowCount();
		if (nRowSelected == 0) {
			jLabelNTreni.setText(
					MessageFormat.format(testi.getString("Localita.nLocalitaVisualizzate"), jTable.getRowCount()));
		} else {
			jLabelNTreni.setText(MessageFormat.format(testi.getString("Localita.nLocalitaSelezionate"), nRowSelected,
					jTable.getRowCount()));
		}
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {

		jPopupMenuTipoLoc = new JPopupMenu();
		jScrollPane1 = new JScrollPane();
		jTable = new JTable();
		jButtonSalva = new JButton();
		jButtonElimina = new JButton();
		jButtonModifica = new JButton();
		jButtonNuovo = new JButton();
		jLabelTipoCodice = new JLabel();
		jComboBoxTipiCodice = new JComboBox<>();
		jCheckBoxEditingAbilitato = new JCheckBox();
		jTextFiltroNome = new SearchField();
		jButtonDeleteUnused = new JButton();
		jLabelNTreni = new JLabel();

		// Closing goes through onWindowClosing so that the layout is saved before the window is
		// disposed.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		setCursor(new Cursor(java.awt.Cursor.DEFAULT_CURSOR));

		addWindowListener(new WindowClosingListener(this));

		jScrollPane1.setBorder(BorderFactory.createEtchedBorder());

		// A placeholder model that the constructor replaces with the locations model.
		jTable.setModel(new javax.swing.table.DefaultTableModel(
				new Object[][] { { null, null, null, null }, { null, null, null, null }, { null, null, null, null }, {
						null, null, null, null } },
				new String[] { "Title 1", "Title 2", "Title 3", "Title 4" }));
		jTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_ALL_COLUMNS);
		jTable.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		jTable.addMouseListener(new MouseClickListener(this));
		jTable.addKeyListener(new KeyPressListener(this));
		jScrollPane1.setViewportView(jTable);

		jButtonSalva.setText("jButton1");
		jButtonSalva.addActionListener(new ToolbarActionListener(this));

		jButtonElimina.setText("jButton3");
		// This listener runs onDeleteClicked.
		jButtonElimina.addActionListener(new ConfirmActionListener(this));

		jButtonModifica.setText("jButton1");
		// This listener runs onModifyClicked.
		jButtonModifica.addActionListener(new SaveActionListener2(this));

		jButtonNuovo.setText("jButton2");
		// The listener class name does not match its action: this one runs onNewClicked.
		jButtonNuovo.addActionListener(new DeleteActionListener(this));

		jLabelTipoCodice.setText("jLabel1");

		jComboBoxTipiCodice.setModel(tipoCodiceComboBoxModel);
		jComboBoxTipiCodice.addItemListener(new ItemStateListener(this));

		jCheckBoxEditingAbilitato.setText("jCheckBox1");
		jCheckBoxEditingAbilitato.addActionListener(new MainActionListener(this));

		jTextFiltroNome.addKeyListener(new KeyReleaseListener2(this));

		jButtonDeleteUnused.setText("del unused");
		jButtonDeleteUnused.addActionListener(new SecondaryActionListener(this));

		jLabelNTreni.setText("N trains displayed");

		final javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(jScrollPane1).addGroup(layout.createSequentialGroup().addComponent(jLabelTipoCodice).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED).addComponent(jComboBoxTipiCodice, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
						javax.swing.GroupLayout.PREFERRED_SIZE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(jCheckBoxEditingAbilitato)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED,
						javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(jTextFiltroNome, javax.swing.GroupLayout.PREFERRED_SIZE, 100, javax.swing.GroupLayout.PREFERRED_SIZE))
				
				.addGroup(layout.createSequentialGroup().addComponent(jButtonSalva)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(jLabelNTreni)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 44, Short.MAX_VALUE)
				.addComponent(jButtonNuovo).addGap(6, 6, 6).addComponent(jButtonModifica)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(jButtonElimina)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jButtonDeleteUnused)))
				.addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap().addComponent(jScrollPane1,
				javax.swing.GroupLayout.DEFAULT_SIZE, 333, Short.MAX_VALUE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(jLabelTipoCodice).addComponent(jComboBoxTipiCodice,
						javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
						javax.swing.GroupLayout.PREFERRED_SIZE).addComponent(jCheckBoxEditingAbilitato).addComponent(jTextFiltroNome,
						javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
						javax.swing.GroupLayout.PREFERRED_SIZE)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(jButtonSalva).addComponent(jButtonModifica).addComponent(jButtonElimina).addComponent(jButtonNuovo).addComponent(jButtonDeleteUnused).addComponent(jLabelNTreni)).addContainerGap()));

		pack();
	}

	/**
	 * Handles the table view preferences when the window is closed.
	 * 
	 * @param evt the {@link WindowEvent}.
	 */
	void onWindowClosing(final WindowEvent evt) {

		// The chosen code type, the window placement, the column order and the column widths are
		// stored in the "Localita" catalog entry. The constructor reads them back from there.
		final Map pt = trenoBase.getCatalogData("Localita");

		pt.put("TipoCodice", tipoCodice.getID());

		WindowPlacement.saveWindowState(this, pt);

		mapping = columnModel.saveLayout();

		// Columns width
		larghezzaCol = new HashMap<Integer, Integer>();
		for (int i = 0; i < columnModel.getColumnCount2(true); i++) {
			larghezzaCol.put(i, columnModel.getColumnAt(i, true).getWidth());
		}

		pt.put("larghezzaCol", larghezzaCol);
		pt.put("mapping", mapping);

		// The window is released from the factory before it is disposed.
		TimetableFactory.release(this);

		dispose();
	}

	/**
	 * Deletes the locations selected in the table.
	 * 
	 * @param evt the {@link ActionEvent}.
	 */
	private void onDeleteClicked(final ActionEvent evt) {

		// Locations can't be deleted when the scenario isn't editable
		if (!trenoBase.scenario.editabile) {
			return;
		}

		List<Integer> toDelete = Arrays.stream(jTable.getSelectedRows())
				.boxed().collect(Collectors.toList());
		
		deleteLocalities(toDelete);
	}

	/**
	 * Deletes the given localities, by prompting to the user the deletion of the selected.
	 * @param localitiesToRemove the selected rows of the table view.
	 */
	private void deleteLocalities(List<Integer> localitiesToRemove) {

		// When the list is empty no dialog is shown. The response keeps this starting value, which
		// is not the value checked below, so nothing is deleted.
		int response = 12;
		if (localitiesToRemove.size() == 1) {
			final int row1 = tableModel.localitaIdAt(jTable.getRowSorter().convertRowIndexToModel(localitiesToRemove.get(0)));
						final DatiLocalita dl = interfacciaOrario.getRete().getLocalita().get(row1);
			String name = dl.getDescrizione(tipoCodice);
			if (name == null) {
				name = "";
			}
			response = Dialogs.askYesNo(this,
					MessageFormat.format(testi.getString("Localita.confermaEliminazioneSingola"), name), null, Dialogs.YES_NO_OPTION_TYPE);
		} else if (localitiesToRemove.size() > 1) {
			response = Dialogs.askYesNo(this, testi.getString("Localita.confermaEliminazione"), null, Dialogs.YES_NO_OPTION_TYPE);
		}

		if (response == Dialogs.YES_RESULT) {
			// All view rows are turned into location IDs before anything is deleted. A deletion
			// can change the model, and converting rows afterwards could point at different
			// locations.
			int[] ids = new int[localitiesToRemove.size()];
			for (int i = 0; i < localitiesToRemove.size(); i++) {
				ids[i] = tableModel.localitaIdAt(jTable.getRowSorter().convertRowIndexToModel(localitiesToRemove.get(i)));
			}
			
			List<String> indexesOfUnremovable = new ArrayList<>();
			// Deletes each selected location, collecting the ones that can't be removed
		
			for (int i = 0; i < localitiesToRemove.size(); i++) {
				// A location that refuses deletion is looked up again to get its name for the
				// report. This relies on the network map still holding the entry after a failed
				// deletion.
				if (!interfacciaOrario.getRete().eliminaLocalita(ids[i])) {
					final DatiLocalita ll = interfacciaOrario.getRete().getLocalita().get(ids[i]);
					indexesOfUnremovable.add(ll.getDescrizione(tipoCodice));
				}
			}
			
			// If every selected location failed, a single error is shown. If only some failed,
			// their names are listed in a warning.
			if (indexesOfUnremovable.size() == localitiesToRemove.size()) {
				Dialogs.showMessageWithType(this, testi.getString("Localita.tutteStazioniNonEliminabili"),
						testi.getString("Localita.errore"), Dialogs.ERROR_MESSAGE_TYPE);
			} else if( !indexesOfUnremovable.isEmpty()) {
				
				String strIndexesOfUnremovable = "";
				
				int counter = 1;
				for (String i : indexesOfUnremovable) {
					if (!strIndexesOfUnremovable.isEmpty()) {
						strIndexesOfUnremovable += ", ";
					}
					// A line break is added before every tenth name, after the separating comma.
					// With 12 names the break falls before the 10th name.
					if (counter % 10 == 0) {
						strIndexesOfUnremovable += "\n";
					}
					strIndexesOfUnremovable += i;
					counter++;
				}
				Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("Localita.alcuneStazioniNonEliminabili"), strIndexesOfUnremovable),
						testi.getString("Localita.warning"), Dialogs.WARNING_MESSAGE_TYPE);
			}

			// The current filter text is reapplied so that removed locations disappear from the
			// view.
			tableModel.applyFilter(jTextFiltroNome.getText());
		}
		// The cached list of unused locations is reset to empty after any delete attempt, even a
		// cancelled one. The next data refresh recomputes it.
		listLocalitaEliminabili = new LinkedList<>();
	}

	/**
	 * Saves the data.
	 * 
	 * @param evt the {@link ActionEvent}.
	 */
	private void onSaveClicked(final ActionEvent evt) {

		// Re-entrant clicks are ignored while a save is in progress. dataRefreshed also checks
		// this flag, so it skips reloading the table during a save.
		if (salvando) {
			return;
		}
		salvando = true;

		SaveFeedback.showSaveResult(interfacciaOrario, this);

		salvando = false;
	}

	/**
	 * Adds a new location when the ADD button is pressed, by opening a {@link LocalityDialog}.
	 * 
	 * @param evt the {@link ActionEvent}.
	 */
	final void onNewClicked(final ActionEvent evt) {
		// Locations can't be added when the scenario isn't editable
		if (!trenoBase.scenario.editabile) {
			return;
		}

		// A new location needs at least one location type, one manager and one station load
		// factor. When any of these lists is empty the dialog is not opened.
		if (interfacciaOrario.getDatiBase().getTipiDiLocalita().getElenco().isEmpty()) { // Can't add any location while has no group
			Dialogs.showMessageWithType(this, testi.getString("Localita.nessunTipoLocalitaDefinito"),
					testi.getString("Localita.errore"), Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}

		final int numGestori = interfacciaOrario.getDatiBase().getGestori().getNumero();
		if (numGestori == 0) {
			Dialogs.showMessageWithType(this, testi.getString("Localita.nessunGestoreDefinito"),
					testi.getString("Localita.errore"), Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}

		if (interfacciaOrario.getDatiBase().getStationLoadFactors().getElenco().isEmpty()) {
			// If the user hasn't provided any StationLoadFactor, we won't let new locations be added.
			Dialogs.showMessageWithType(this, testi.getString("Localita.nessunStationLoadFactorDefinito"),
					testi.getString("Localita.errore"), Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}
		
		final LocalityDialog dlg = new LocalityDialog(this, null, tipoCodice);
		dlg.setVisible(true);
	}

	/*
	 * METODI PER LA GESTIONE DELLA MODIFICA
	 */

	final void onModifyClicked(final ActionEvent evt) {

		if (jTable.getSelectedRow() < 0) {
			return;
		}
		
		// With several rows selected, only the manager and the station load factor can be changed,
		// through the bulk dialog. With one row selected, the full dialog opens for that location.
		if (jTable.getSelectedRowCount() > 1) {
			final LocalityMultipleEditDialog rla = new LocalityMultipleEditDialog(this, testi, interfacciaOrario,
					tipoCodice);
			rla.setVisible(true);
			final IDatiStationLoadFactor slf = rla.getSelectedStationLoadFactor();
			final DescrizioneColorata gestore = rla.getSelectedManager();
			// Nothing is applied when the dialog returns neither a station load factor nor a
			// manager.
			if (gestore != null || slf != null) {
				
				// All locations are resolved from the selected rows before any update, so a change
				// that reorders the table cannot shift later rows.
				List<DatiLocalita> listLoc = new ArrayList<>();
				for (int selectedRow : jTable.getSelectedRows()) {
					final int rowIndex = jTable.convertRowIndexToModel(selectedRow);
					final int id = tableModel.localitaIdAt(rowIndex);
					final DatiLocalita dl = interfacciaOrario.getRete().getLocalita().get(id);
					listLoc.add(dl);
				}
				
				for (DatiLocalita dl : listLoc) {
					if (slf != null) {
						dl.setStationLoadFactor(slf);
					}
					if (gestore != null) {
						dl.idGestore = gestore.getID();
					}
					// The update stops at the first location the network rejects. Locations
					// updated before that one keep their new values.
					final ValidationResult res = interfacciaOrario.getRete().aggiornaLocalita(dl);
					if (res != ValidationResult.OK) {
						Dialogs.showMessageWithType(rootPane, testi.getString("Localita.erroreGenerico"),
								testi.getString("Localita.errore"), Dialogs.ERROR_MESSAGE_TYPE);
						return;
					}	
				}
			}
		
		} else {
			// Modifies the location selected in the table, by calling a modal dialog
			final int row1 = tableModel.localitaIdAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()));
			final DatiLocalita dl = interfacciaOrario.getRete().getLocalita().get(row1);

			final LocalityDialog dlg = new LocalityDialog(this, dl, tipoCodice);
			dlg.setVisible(true);
		}
		
	}

	/**
	 * Handles the change of <i>code type</i> in the GUI.
	 * 
	 * @param evt the {@link ItemEvent}.
	 */
	void onTipoCodiceChanged(final ItemEvent evt) {

		// The combo can fire while the constructor is restoring the selection. Those events are
		// ignored until the table is initialized.
		if (!inizializzata) {
			return;
		}

		tipoCodice = tipoCodiceComboBoxModel.getSelectedItem();

		// Updates the data model
		if (tableModel != null) {
			tableModel.setTipoCodice(tipoCodice);
		}

	}

	/**
	 * Handles the change of <i>editing option</i>.
	 * 
	 * @param event the {@link ActionEvent}.
	 */
	final void onEditingToggled(final ActionEvent event) {
		tableModel.setModificabile(jCheckBoxEditingAbilitato.isSelected());
	}

	/**
	 * Handles the change of the <i>Filter</i> field.
	 * 
	 * @param evt the {@link KeyEvent}.
	 */
	void onFilterChanged(final KeyEvent evt) {
		// The filter text is lowercased before it is applied. The delete path passes the raw text
		// instead.
		final String text = jTextFiltroNome.getText().toLowerCase();
		tableModel.applyFilter(text);
	}

	/**
	 * Shows the contextual menu when the user right clicks on a table's cell (specific to columns "Manager" and "Group
	 * of locations"), and handles the bulk changes to the table's data.
	 * 
	 * @param evt the {@link MouseEvent}.
	 */
	void showContextMenu(final MouseEvent evt) {

		// The menu is only offered with the right button and while quick editing is enabled. Any
		// other click hides a menu that may still be showing.
		if ((evt.getButton() != MouseEvent.BUTTON3) || !tableModel.isModificabile()) {
			jPopupMenuTipoLoc.setVisible(false);
			return;
		}

		final int iColIndex = jTable.convertColumnIndexToModel(jTable.columnAtPoint(evt.getPoint()));
		// The selected rows are captured when the menu opens, so the menu items apply to the rows
		// that were selected at right-click time, even if the selection changes before an item is
		// chosen.
		final int[] row = jTable.getSelectedRows();

		// Model column indexes depend on the number of code types, one name column per code type.
		// With 3 code types the manager column is model index 6 and the location-type column is
		// index 7. Adding or removing columns before them changes these offsets.
		if (iColIndex == 3 + tipiCodice.size()) {
			// Dynamic menu for choosing the manager
			jPopupMenuTipoLoc.removeAll();

			datiGestori = interfacciaOrario.getDatiBase().getGestori();
			final List<String> nomiGestori = datiGestori.getDescrizioni(tipoCodice);
			for (final String nomeGestore : nomiGestori) {
				final JMenuItem menuItem = new JMenuItem();
				menuItem.setText(nomeGestore);
				menuItem.addActionListener(new java.awt.event.ActionListener() {

					@Override
					public void actionPerformed(final java.awt.event.ActionEvent evt) {
						setValueForRows(row, iColIndex, menuItem.getText());
					}
				});

				jPopupMenuTipoLoc.add(menuItem);
			}

			jPopupMenuTipoLoc.setVisible(true);
			jPopupMenuTipoLoc.setLocation(evt.getLocationOnScreen());

		} else if (iColIndex == 4 + tipiCodice.size()) {
			// Dynamic menu for choosing the location type
			jPopupMenuTipoLoc.removeAll();

			final List<IDatiTipoDiLocalita> tipiLoc = interfacciaOrario.getDatiBase().getTipiDiLocalita().getElenco();
			for (final IDatiTipoDiLocalita tl : tipiLoc) {
				final JMenuItem menuItem = new JMenuItem();
				menuItem.setText(tl.getDescrizione(tipoCodice));

				menuItem.addActionListener(new FilterGroupMenuItemListener(this, row, iColIndex, menuItem));

				jPopupMenuTipoLoc.add(menuItem);
			}

			jPopupMenuTipoLoc.setVisible(true);
			jPopupMenuTipoLoc.setLocation(evt.getLocationOnScreen());

		} else {
			jPopupMenuTipoLoc.setVisible(false);
		}
	}

	/**
	 * Deletes all of the locations that aren't used by the arcs (executed when the button to eliminate unused locations
	 * is pressed).
	 * 
	 * @param evt the {@link ActionEvent}.
	 */
	final void onDeleteUnusedClicked(final ActionEvent evt) {

		final Set<DatiLocalita> localitaEliminate = new HashSet<DatiLocalita>();
		final int decisione = Dialogs.askYesNo(this, testi.getString("Localita.confermaEliminaLocalitaInutilizzate"),
				testi.getString("Localita.conferma"), Dialogs.INPUT_TYPE);
		if (decisione == Dialogs.OK_RESULT) {
			// Deletion stops at the first failure. The locations already removed in this run are
			// added back, so the operation is all or nothing. The cached list is then left as it
			// was.
			final Iterator<Integer> iterator = listLocalitaEliminabili.iterator();
			while (iterator.hasNext()) {
				final Integer idLocalita = iterator.next();
				final DatiLocalita dl = interfacciaOrario.getRete().getLocalita().get(idLocalita);
				final boolean esisteErrore;

				esisteErrore = !interfacciaOrario.getRete().eliminaLocalita(idLocalita);
				
				if (esisteErrore) {
					Dialogs.showMessageWithType(this,
							MessageFormat.format(testi.getString("Localita.erroreEliminazioneLocalita"), idLocalita),
							testi.getString("Localita.errore"), Dialogs.ERROR_MESSAGE_TYPE);

					final Iterator<DatiLocalita> rifatti = localitaEliminate.iterator();
					while (rifatti.hasNext()) {
						final DatiLocalita r = rifatti.next();
						interfacciaOrario.getRete().aggiungiLocalita(r);
					}

					return;
				} else {
					localitaEliminate.add(dl);
				}
			}
			// The list is cleared only when every unused location was removed.
			listLocalitaEliminabili.clear();
		}
	}

	/**
	 * Handles key events for this dialog.
	 * 
	 * @param evt the {@link KeyEvent}.
	 */
	void onKeyPressed(final KeyEvent evt) {
		// Ctrl+M opens the station selection frame for the current code type.
		if (evt.getKeyCode() == KeyEvent.VK_M && (evt.getModifiers() & InputEvent.CTRL_MASK) != 0) {
			final StationSelectionFrame mlf = new StationSelectionFrame(interfacciaOrario, trenoBase, testi, this,
					tipoCodice);
			mlf.setVisible(true);
		}
	}

	/**
	 * Sets the selected locations in the table.
	 * 
	 * @param listaLocalita the Collection with the IDs of the locations to select.
	 */
	void selectRows(final Collection<Integer> listaLocalita) {

		// A null collection leaves the current selection unchanged.
		if (listaLocalita == null) {
			return;
		}

		// Unselect all
		jTable.getSelectionModel().clearSelection();

		// Select the locations
		for (int x = 0; x < tableModel.getRowCount(); x++) {

			final Integer idLocalita = tableModel.localitaAt(x);
			if (idLocalita != null && listaLocalita.contains(idLocalita)) {
				// The IDs are matched on model rows and converted to view rows, so selection works
				// while the table is sorted.
				final int row = jTable.convertRowIndexToView(x);
				jTable.getSelectionModel().addSelectionInterval(row, row);
			}
		}
	}

	/**
	 * Computes the locations that aren't used by any arc and can therefore be deleted.
	 */
	private void computeDeletableLocalities() {

		final Set<Integer> localitaUsate = new HashSet<Integer>();
		final Map<Integer, Set<Integer>> collegamenti = new HashMap<Integer, Set<Integer>>();
		final Map<Integer, Set<Integer>> collegamentiInversi = new HashMap<Integer, Set<Integer>>();

		for (final Integer idLocalita : interfacciaOrario.getRete().getLocalita().keySet()) {
			final Set<Integer> collegate = interfacciaOrario.getRete().getCollegamentiDi(idLocalita);
			if (collegate != null) {
				collegamenti.put(idLocalita, collegate);
				for (final Integer idCollegata : collegate) {
					if (!collegamentiInversi.containsKey(idCollegata)) {
						collegamentiInversi.put(idCollegata, new HashSet<Integer>());
					}
					collegamentiInversi.get(idCollegata).add(idLocalita);
				}
				continue;
			}
			collegamenti.put(idLocalita, new HashSet<Integer>());
		}

		// Locations used as endpoints of an arc
		for (final DatiArco arco : interfacciaOrario.getRete().getArchi().values()) {
			localitaUsate.add(arco.idLocalitaProvenienza);
			localitaUsate.add(arco.idLocalitaDestinazione);
		}

		// A new list is created on each call. The table model gets the new list only when it is
		// passed to it explicitly, as dataRefreshed does.
		listLocalitaEliminabili = new LinkedList<>();
		for (final Integer idLocalita : interfacciaOrario.getRete().getLocalita().keySet()) {
			if (localitaUsate.contains(idLocalita)) {
				continue;
			}
			if (collegamenti.containsKey(idLocalita)) {
				for (final Integer idCollegata : collegamenti.get(idLocalita)) {
					if (localitaUsate.contains(idCollegata)) {
					}
				}
			}
			if (collegamentiInversi.containsKey(idLocalita)) {
				for (final Integer idCollegata : collegamentiInversi.get(idLocalita)) {
					if (localitaUsate.contains(idCollegata)) {
					}
				}
			}
			listLocalitaEliminabili.add(idLocalita);
		}
	}

	/**
	 * Adds the selected <i>manager</i> or <i>group of locations</i> to all the other selected locations.
	 * 
	 * @param rows a int[] with the selected rows of the table view.
	 * @param iColIndex the ID of the chosen item.
	 * @param testoMenuItem the item's text.
	 */
	final void setValueForRows(final int[] rows, final int iColIndex, final String testoMenuItem) {
		// Each view row is converted to its model row before writing. The popup menu is hidden
		// afterwards.
		for (int i = 0; i < rows.length; i++) {
			final int row = rows[i];
			tableModel.setValueAt(testoMenuItem, jTable.convertRowIndexToModel(row), iColIndex);
		}
		jPopupMenuTipoLoc.setVisible(false);
	}

	/**
	 * Prepara la tabella in base alla sorgente dati. Viene chiamato all'avvio della finestra e in tutti i casi in cui
	 * la tabella deve essere riordinata/ripopolata.
	 * 
	 */
	protected final void initializeTable() {

		// Loading only happens once per initialization. Callers reset the flag to force a reload.
		if (inizializzata) {
			return;
		}

		tableModel.setTipoCodice(tipoCodice);

		// With no filter field yet, all locations are loaded using a null filter.
		if (jTextFiltroNome == null) {
			tableModel.loadLocalita((String) null);
		} else {
			tableModel.loadLocalita(jTextFiltroNome.getText());
		}

		inizializzata = true;
	}

	/*---------------------------------*
	 * Metodi richiesti da DocumentHandle
	 *---------------------------------*/

	@Override
	public void close() {
		// Closing through the handle follows the same path as the window's close button, with a
		// null event.
		onWindowClosing(null);
	}

	@Override
	public void save() {
	// Not used
	}

	@Override
	public void print() {
	// Not used
	}


	/*---------------------------------*
	 * Metodi richiesti da AscoltatoreDati
	 *----------------------------------*/


	@Override
	public void dataRefreshed(final FiltroTreni filtro) {

		aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);

		// A full refresh recomputes the unused locations and reloads the table, but not while a
		// save is running. A shared-data refresh just repaints the existing rows.
		if (filtro.infrastrutturaModificata) {
			computeDeletableLocalities();
			tableModel.setLocalitaNonUtilizzate(listLocalitaEliminabili);
			if (salvando) {
				return;
			}
			inizializzata = false;
			initializeTable();
		}

		// In questo caso invece basta refreshare i dati
		if (filtro.datiComuniModificati) {
			tableModel.fireTableDataChanged();
		}
	}

	@Override
	public void aggiornaBottoneSalva() {
		aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);
	}

	/*
	 * -----------------------------------------------------------------------------
	 * -----------------------------------------------------------------------------
	 * Classes in charge of event handling in this dialog.
	 * ------ ------ ------
	 */

	class FilterGroupMenuItemListener implements ActionListener {

		final private LocalityEditor dialog;
		private final int[] rows;
		private final int iColIndex;
		private final JMenuItem menuItem;

		FilterGroupMenuItemListener(final LocalityEditor dialog, final int[] rows, final int iColIndex,
				final JMenuItem menuItem) {
			this.dialog = dialog;
			this.rows = rows;
			this.iColIndex = iColIndex;
			this.menuItem = menuItem;
		}

		@Override
		public void actionPerformed(final java.awt.event.ActionEvent evt) {
			dialog.setValueForRows(rows, iColIndex, menuItem.getText());
		}
	}

	class ItemStateListener implements ItemListener {

		final private LocalityEditor dialog;

		ItemStateListener(final LocalityEditor dialog) {
			this.dialog = dialog;
		}

		@Override
		public void itemStateChanged(ItemEvent evt) {
			dialog.onTipoCodiceChanged(evt);
		}

	}

	class WindowClosingListener extends WindowAdapter {

		final private LocalityEditor dialog;

		WindowClosingListener(final LocalityEditor dialog) {
			this.dialog = dialog;
		}

		@Override
		public void windowClosing(final WindowEvent evt) {
			dialog.onWindowClosing(evt);
		}
	}

	class MouseClickListener extends MouseAdapter {

		final private LocalityEditor dialog;

		MouseClickListener(final LocalityEditor dialog) {
			this.dialog = dialog;
		}

		@Override
		public void mouseClicked(final MouseEvent evt) {
			dialog.showContextMenu(evt);
		}

	} // end class

	class ListSelectionHandler implements ListSelectionListener {

		private LocalityEditor e;

		public ListSelectionHandler(LocalityEditor e) {
			this.e = e;
		}

		@Override
		public void valueChanged(ListSelectionEvent evt) {
			e.updateRowCountLabel();
		}

	}

	class ConfirmActionListener implements ActionListener {

		final private LocalityEditor dialog;

		ConfirmActionListener(final LocalityEditor dialog) {
			this.dialog = dialog;
		}

		@Override
		public void actionPerformed(final java.awt.event.ActionEvent evt) {
			dialog.onDeleteClicked(evt);
		}
	}

	class KeyReleaseListener2 implements KeyListener {

		final private LocalityEditor dialog;

		KeyReleaseListener2(final LocalityEditor dialog) {
			this.dialog = dialog;
		}

		@Override
		public void keyReleased(final java.awt.event.KeyEvent evt) {
			dialog.onFilterChanged(evt);
		}

		@Override
		public void keyTyped(KeyEvent evt) {
		// No-op
		}

		@Override
		public void keyPressed(KeyEvent evt) {
		// No-op
		}
	}

	class SaveActionListener2 implements ActionListener {

		final private LocalityEditor dialog;

		SaveActionListener2(final LocalityEditor dialog) {
			this.dialog = dialog;
		}

		@Override
		public void actionPerformed(final java.awt.event.ActionEvent evt) {
			dialog.onModifyClicked(evt);
		}
	} // end class

	class DeleteActionListener implements ActionListener {

		final private LocalityEditor dialog;

		DeleteActionListener(final LocalityEditor dialog) {
			this.dialog = dialog;
		}

		@Override
		public void actionPerformed(final java.awt.event.ActionEvent evt) {
			dialog.onNewClicked(evt);
		}
	} // end class

	class ToolbarActionListener implements ActionListener {

		final private LocalityEditor dialog;

		ToolbarActionListener(final LocalityEditor dialog) {
			this.dialog = dialog;
		}

		@Override
		public void actionPerformed(final java.awt.event.ActionEvent evt) {
			dialog.onSaveClicked(evt);
		}
	} // end class

	class SecondaryActionListener implements ActionListener {

		final private LocalityEditor dialog;

		SecondaryActionListener(final LocalityEditor dialog) {
			this.dialog = dialog;
		}

		@Override
		public void actionPerformed(final java.awt.event.ActionEvent evt) {
			dialog.onDeleteUnusedClicked(evt);
		}
	} // end class

	class MainActionListener implements ActionListener {

		final private LocalityEditor dialog;

		MainActionListener(final LocalityEditor dialog) {
			this.dialog = dialog;
		}

		@Override
		public void actionPerformed(final java.awt.event.ActionEvent evt) {
			dialog.onEditingToggled(evt);
		}
	} // end class

	class KeyPressListener extends KeyAdapter {

		final private LocalityEditor dialog;

		KeyPressListener(final LocalityEditor dialog) {
			this.dialog = dialog;
		}

		@Override
		public void keyPressed(final java.awt.event.KeyEvent evt) {
			dialog.onKeyPressed(evt);
		}
	} // end class

}
