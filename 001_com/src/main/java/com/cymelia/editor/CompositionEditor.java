/*
 * Builds a Swing window that lists the timetable's compositions in a sortable table and lets the
 * user create, copy, edit, delete and bulk-update them. The constructor sets up the shared
 * timetable interface, the code-type combo model and the table model before building the
 * components. It then restores the saved code type, window placement, column order and widths from
 * the "Composizioni" catalog map, and close writes the same keys back. Buttons, the combo and the
 * table are hooked to separate listener objects that receive this frame. Per-composition editor
 * windows are tracked by composition ID so that close can dispose them. A rollingstock.dist file
 * must be imported before its data can be applied, because the apply step needs the parsed reader.
 */
package com.cymelia.editor;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.SaveFeedback;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.TableClipboardHandler;
import com.cymelia.fondamentali.TrainNumberComparator;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.stato.AutoComboBox;
import com.cymelia.fondamentali.stato.AutoComboCellEditor;
import com.cymelia.fondamentali.stato.ColumnVisibilityModel;
import com.cymelia.fondamentali.stato.EditableTable;
import com.cymelia.rollingstock.RollingstockParser;
import com.cymelia.rollingstock.Trainset;
import com.cymelia.rollingstock.UicBrakes;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiParteComposizione;
import com.cymelia.strutture.IDatiRango;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

/**
 * Editor delle composizioni.
 */
public class CompositionEditor extends BaseFrame implements AscoltatoreDati, DocumentHandle {

	/**
	 * Main window controller: supplies the text bundle, the catalog maps used to persist window
	 * state, and the scenario's editable flag that gates every editing action.
	 */
	private MainWindowController trenoBase;
	/**
	 * Timetable access obtained in the constructor; all reads and writes of compositions, ranks
	 * and code types go through its registry.
	 */
	private InterfacciaOrario interfacciaOrario;
	private ResourceBundle testi;
	/**
	 * Table model bound to jTable; it is built before initComponents because initComponents
	 * installs it on the table.
	 */
	private CompositionTableModel tableModel;
	/**
	 * Modello del combo box in cui si sceglie la tipologia attiva.
	 */
	private TipoCodiceComboBox tipoCodiceModel;
	/**
	 * Code types assigned by refreshCodeTypes; copyCompositionTo gives each type in this list the
	 * same description.
	 */
	private List<IDatiTipoCodice> tipiCodiceOrdinati;
	private boolean inizializzato;
	/**
	 * Column model that can hide and reorder columns; its layout and widths are saved in close and
	 * restored in the constructor.
	 */
	private ColumnVisibilityModel columnModel;
	/**
	 * Renderer delle celle della tabella.
	 */
	private ColoredCellRenderer tableCellRenderer;
	/**
	 * Reader del rollingstock.dist in modo da poter importare i dati.
	 */
	private RollingstockParser rsReader;
	/**
	 * Finestre aperte per l'editing di composizioni.
	 */
	private Map<Integer, CompositionEditor2> finestreEditor;
	
	/**
	 * Builds only the form; the fields that the other constructor fills (timetable interface,
	 * models, editor map) stay null here.
	 */
	public CompositionEditor() {
		initComponents();
	}
	
	public CompositionEditor(MainWindowController trenoBase) {
		inizializzato = false;
		this.trenoBase = trenoBase;
		testi = trenoBase.bundle;
		
		// The combo model and the table model both need this interface, so it must exist before
		// they are created.
		interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
		tipoCodiceModel = new TipoCodiceComboBox(interfacciaOrario.getAnagrafica().getTipiCodice());
		// The table model starts on the combo's current selection; a code type restored later from
		// the catalog reaches the model through onTypeChanged.
		tableModel = new CompositionTableModel(this.trenoBase, interfacciaOrario, tipoCodiceModel.getSelectedItem());
		
		initComponents();

		// Sets the save button's initial state from the timetable interface before any refresh
		// arrives.
		aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);

		setTitle(testi.getString("Composizioni.titolo"));
		jButtonSalva.setText(testi.getString("Composizioni.salva"));
		jButtonNuovo.setText(testi.getString("Composizioni.nuovo"));
		jButtonModifica.setText(testi.getString("Composizioni.modifica"));
		jButtonComparaConTSS.setText(testi.getString("Composizioni.comparaConTrenissimo"));
		jButtonElimina.setText(testi.getString("Composizioni.elimina"));
		jButtonDuplica.setText(testi.getString("Composizioni.duplica"));
		jButtonCopyN.setText(testi.getString("Composizioni.copiaN"));
		jButtonCompletaNomi.setText(testi.getString("Composizioni.completaNomi"));
		jLabelTipoCodice.setText(testi.getString("Composizioni.tipoCodiceEditing"));
		jButtonCopiaDaTSS.setText(testi.getString("Composizioni.completaDaTSS"));
		
		// Nasconde il bottone per l'applicazione dei dati del rollingstock. Viene
		// rimostrato quando si carica il file rollingstock.dist.
		jButtonCopiaDaTSS.setVisible(false);
		
		// Ripristina il tipo codice selezionato per questa finestra.
		Map catalog = trenoBase.getCatalogData("Composizioni");
		// close stores this value from tipoCodiceModel.getSelectedId(); the null check covers the
		// first opening, when nothing has been saved yet.
		Integer selType = (Integer) catalog.get("TipoCodice");
		if(selType != null) {
			tipoCodiceModel.selectById(selType);
		}

		WindowPlacement.restoreWindow(this, catalog);

		// -------------------------------------------------------------
		// Recupera la larghezza delle colonne salvata tra una sessione 
		// e l'altra dell'editor.
		// -------------------------------------------------------------
		columnModel = new ColumnVisibilityModel(jTable);
		// The custom column model must be installed before the layout and widths are restored,
		// because those calls act on the columns it holds.
		jTable.setColumnModel(columnModel); // ANZITUTTO imposta il modello delle colonne.

		// Both maps stay null on the first opening; the order map is read only when saved widths
		// exist.
		Map<Integer, Integer> savedWidths = null;
		Map<String, Integer> savedOrder = null;
		if(catalog.get("larghezzaCol") != null) {
			savedWidths = (Map<Integer, Integer>) catalog.get("larghezzaCol");
			if(catalog.get("mapping") != null) {
				savedOrder = (Map<String, Integer>) catalog.get("mapping");
			}
		}
		// Any failure while restoring, including missing saved widths on the first opening, is
		// caught and ignored, so the columns keep their default layout.
		try {
			columnModel.restoreLayout(savedOrder);
			// Widths are applied by position, in the same order close uses to save them, so saving
			// and restoring must keep iterating the same column set.
			for(int i=0; i<columnModel.getColumnCount2(true); ++i) {
				columnModel.getColumnAt(i, true).setPreferredWidth(savedWidths.get(i));
			}
		} catch(Exception ex) {}

		TableRowSorter<CompositionTableModel> rowSorter =
			new TableRowSorter<>( tableModel );
		// Comparator indices are model column indices: column 0 uses the train-number comparator,
		// column 1 case-insensitive text, and then one text column per code type.
		rowSorter.setComparator( 0, new TrainNumberComparator() );
		rowSorter.setComparator( 1, String.CASE_INSENSITIVE_ORDER );
		int numTypes = interfacciaOrario.getAnagrafica().getTipiCodice().size();
		for(int i=0; i<numTypes; i++) {
			rowSorter.setComparator( 2+i, String.CASE_INSENSITIVE_ORDER );
		}
		// The fixed columns come after the code-type columns, so their indices shift with the
		// number of types. With 3 types, columns 5 to 15 use TrainNumberComparator, 16 uses
		// case-insensitive text and 17 uses TrainNumberComparator again.
		rowSorter.setComparator( numTypes + 2, new TrainNumberComparator() );
		rowSorter.setComparator( numTypes + 3, new TrainNumberComparator() );
		rowSorter.setComparator( numTypes + 4, new TrainNumberComparator() );
		rowSorter.setComparator( numTypes + 5, new TrainNumberComparator() );
		rowSorter.setComparator( numTypes + 6, new TrainNumberComparator() );
		rowSorter.setComparator( numTypes + 7, new TrainNumberComparator() );
		rowSorter.setComparator( numTypes + 8, new TrainNumberComparator() );
		rowSorter.setComparator( numTypes + 9, new TrainNumberComparator() );
		rowSorter.setComparator( numTypes + 10, new TrainNumberComparator() );
		rowSorter.setComparator( numTypes + 11, new TrainNumberComparator() );
		rowSorter.setComparator( numTypes + 12, new TrainNumberComparator() );
		rowSorter.setComparator( numTypes + 13, String.CASE_INSENSITIVE_ORDER );
		rowSorter.setComparator( numTypes + 14, new TrainNumberComparator() );

		jTable.setRowSorter(rowSorter);

		// In a read-only scenario only save, new and delete are greyed out; the handlers also
		// check the editable flag themselves.
		if(!trenoBase.scenario.editabile) {
			jButtonSalva.setEnabled(false);
			jButtonNuovo.setEnabled(false);
			jButtonElimina.setEnabled(false);
		}

		new TableClipboardHandler(jTable);

		inizializzato = true;
		
		// Editor condiviso per le colonne rango e gestori.
		AutoComboBox autoComboBox2 = new AutoComboBox(new LinkedList());
		AutoComboCellEditor autoComboEditor = new AutoComboCellEditor(autoComboBox2);
		Enumeration<TableColumn> columnEnumeration = jTable.getColumnModel().getColumns();
		while(columnEnumeration.hasMoreElements()) {
			TableColumn element = columnEnumeration.nextElement();
			if(element.getHeaderValue().toString().equals(trenoBase.bundle.getString("Composizioni.rango"))) element.setCellEditor(autoComboEditor);
			if(element.getHeaderValue().toString().equals(trenoBase.bundle.getString("Composizioni.gestori"))) element.setCellEditor(autoComboEditor);
		}
		
		// The same combo editor is handed to the table model as its cell colorizer.
		tableModel.setCellColorizer(autoComboEditor);
		
		tableCellRenderer = new ColoredCellRenderer();
		jTable.setDefaultRenderer(Object.class, tableCellRenderer);

		// Created last, so openEditor and close depend on the full constructor having run.
		finestreEditor = new HashMap();
	}

	/** 
	 * This method is called from within the constructor to
	 * initialize the form.
	 */
	// <editor-fold defaultstate="collapsed" desc=" Generated Code ">                          
	private void initComponents() {

		jScrollPane1 = new javax.swing.JScrollPane();
		jTable = new EditableTable();
		jButtonSalva = new javax.swing.JButton();
		jButtonNuovo = new javax.swing.JButton();
		jButtonModifica = new javax.swing.JButton();
		jButtonElimina = new javax.swing.JButton();
		jLabelTipoCodice = new javax.swing.JLabel();
		jComboBoxTipiCodice = new javax.swing.JComboBox<IDatiTipoCodice>();
		jButtonDuplica = new javax.swing.JButton();
		jButtonCompletaNomi = new javax.swing.JButton();
		jButtonCopyN = new javax.swing.JButton();
		jButtonComparaConTSS = new javax.swing.JButton();
		jButtonCopiaDaTSS = new javax.swing.JButton();

		// Closing is handled by the window listener, which calls onWindowClosing and then close,
		// so window state is saved and child editors are disposed before the frame goes away.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
		addWindowListener(new CompositionEditorWindowListener(this));

		jScrollPane1.setBorder(javax.swing.BorderFactory.createEtchedBorder());

		// tableModel and tipoCodiceModel must already be assigned when this runs; otherwise the
		// table and the combo get null models.
		jTable.setModel(tableModel);
		jTable.addMouseListener(new CompositionEditorTableMouseListener(this));
		jScrollPane1.setViewportView(jTable);

		jButtonSalva.setText("jButtonSalva");
		jButtonSalva.addActionListener(new CompositionEditorActionListener(this));

		jButtonNuovo.setText("jButton2");
		jButtonNuovo.addActionListener(new CompositionDuplicateListener(this));

		jButtonModifica.setText("jButton3");
		jButtonModifica.addActionListener(new CompositionEditListener(this));

		jButtonElimina.setText("jButton4");
		jButtonElimina.addActionListener(new CompositionDeleteListener(this));

		jLabelTipoCodice.setText("jLabel1");

		jComboBoxTipiCodice.setModel(tipoCodiceModel);
		jComboBoxTipiCodice.addItemListener(new ItemChangeListener(this));

		jButtonDuplica.setText("jButton1");
		jButtonDuplica.addActionListener(new CompositionRenameListener(this));

		jButtonCompletaNomi.setText("jButton1");
		jButtonCompletaNomi.addActionListener(new CompositionExportListener(this));

		jButtonCopyN.setText("jButton1");
		jButtonCopyN.addActionListener(new CompositionEditorCopyNListener(this));

		jButtonComparaConTSS.setText("jButton1");
		jButtonComparaConTSS.addActionListener(new CompositionEditorImportListener(this));

		jButtonCopiaDaTSS.setText("jButton1");
		jButtonCopiaDaTSS.addActionListener(new CompositionEditorApplyListener(this));

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
			.addContainerGap()
			.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
			.addComponent(jScrollPane1, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 825, Short.MAX_VALUE)
			.addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
			.addComponent(jLabelTipoCodice)
			.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
			.addComponent(jComboBoxTipiCodice, javax.swing.GroupLayout.PREFERRED_SIZE, 202, javax.swing.GroupLayout.PREFERRED_SIZE)
			.addGap(0, 0, Short.MAX_VALUE))
			.addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
			.addComponent(jButtonSalva)
			.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
			.addComponent(jButtonNuovo)
			.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
			.addComponent(jButtonModifica)
			.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
			.addComponent(jButtonComparaConTSS)
			.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
			.addComponent(jButtonCopiaDaTSS)
			.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
			.addComponent(jButtonDuplica)
			.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
			.addComponent(jButtonCopyN)
			.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
			.addComponent(jButtonCompletaNomi)
			.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
			.addComponent(jButtonElimina)))
			.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
			.addContainerGap()
			.addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 291, Short.MAX_VALUE)
			.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
			.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
			.addComponent(jLabelTipoCodice)
			.addComponent(jComboBoxTipiCodice, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
			.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
			.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
			.addComponent(jButtonSalva)
			.addComponent(jButtonNuovo)
			.addComponent(jButtonModifica)
			.addComponent(jButtonElimina)
			.addComponent(jButtonDuplica)
			.addComponent(jButtonCompletaNomi)
			.addComponent(jButtonCopyN)
			.addComponent(jButtonComparaConTSS)
			.addComponent(jButtonCopiaDaTSS))
			.addContainerGap())
		);

		pack();
	}// </editor-fold>                        

	// Action listeners

	void onSaveClicked(ActionEvent evt) {
		// Delegates to save, which reports the result through SaveFeedback.
		this.save();
	}

	/**
	 * Asks for a name until it is free for the active code type, creates the composition under
	 * that name, fills in names for the other code types and opens an editor on it.
	 */
	final void onDuplicateClicked(ActionEvent evt) {
		if(!canEdit()) return;

		boolean nomeIdentico = false;
		String nomeComposizione = null;
		// The error is skipped on the first pass because nomeIdentico is still false; every later
		// pass means the previous name already existed. Cancelling the prompt (null) leaves
		// without creating anything.
		do {
			if(nomeIdentico) {
				Dialogs.showMessageWithType(this, testi.getString("Generic.descrizioneDuplicata"), "", Dialogs.ERROR_MESSAGE_TYPE);
			}
			nomeComposizione = Dialogs.askText(this, testi.getString("Composizioni.nuovoNome"), "", Dialogs.QUESTION_MESSAGE_TYPE);
			if(nomeComposizione == null) return;
			nomeIdentico = true;
		} while(interfacciaOrario.getAnagrafica().getComposizioni().cerca(nomeComposizione, tipoCodiceModel.getSelectedItem()) != null);

		// An empty name can get through the uniqueness loop, so it is rejected here.
		if(nomeComposizione == null || nomeComposizione.isEmpty()) return;

		// Crea una nuova composizione con il nome indicato per il tipo codice
		// attivo e assegna un nome anche per gli altri tipi codice.
		IDatiComposizione original = interfacciaOrario.getAnagrafica().getComposizioni().crea(tipoCodiceModel.getSelectedItem(), nomeComposizione);
		// If creation fails, no composition exists and no editor is opened.
		if(original == null) { // creazione nuova fallita
			Dialogs.showMessageWithType(this, testi.getString("Generic.descrizioneDuplicata"), "", Dialogs.INFORMATION_MESSAGE_TYPE);
			return;
		}
		List<IDatiTipoCodice> tipiOrdinati = interfacciaOrario.getAnagrafica().getTipiCodice();
		for(IDatiTipoCodice tipo : tipiOrdinati) {
			if(!tipo.equals(tipoCodiceModel.getSelectedItem())) {
				// Mandatory code types get a name that is free for that type, found by adding a
				// numeric suffix. If "ALn" is taken for that type, "ALn_2" is tried, then "ALn_3",
				// and so on. Optional types simply reuse the entered name.
				if(tipo.isObbligatorio()) {
					int n = 1;
					String nome = nomeComposizione;
					while(interfacciaOrario.getAnagrafica().getComposizioni().cerca(nome, tipo) != null) {
						++n;
						nome = nomeComposizione + "_" + n;
					}
					original.setDescrizione(tipo, nome);
				} else {
					original.setDescrizione(tipo, nomeComposizione);
				}
			}
		}
		
		// This editor is not put into finestreEditor, so close does not dispose it.
		CompositionEditor2 comp = new CompositionEditor2(trenoBase, original, interfacciaOrario, tipoCodiceModel.getSelectedItem());
		comp.setVisible(true);
	}

	/**
	 * Needs at least one selected row. A single row opens the per-composition editor; a multiple
	 * selection opens the bulk editor.
	 */
	final void onEditClicked(ActionEvent evt) {
		if(!canEdit()) return;
		if(jTable.getSelectedRow() < 0) return;
		if(jTable.getSelectedRowCount() == 1) {
			openEditor(jTable.getSelectedRow());
		} else {
			// la tabella supporta selezioni multiple
			// le righe selezionate possono essere più di una
			// da tale selezione si deve estrarre:
			// le composizioni: quindi estrai le righe, e ricava le composizioni corrispondenti
			Set<IDatiComposizione> composizioni = new HashSet<>();
			for(int trenoTab : jTable.getSelectedRows()) {
				composizioni.add(tableModel.getComposizione(jTable.convertRowIndexToModel(trenoTab)));
			}

			MultipleTrainsetEditor mte = new MultipleTrainsetEditor(this, trenoBase, interfacciaOrario, composizioni);
			mte.setVisible(true);
			// Disables this frame while the bulk editor is open; re-enabling is left to that
			// editor.
			setEnabled(false);
		}
	}

	/**
	 * Indica se l'utente può tentare di modificare o inserire composizioni.
	 */
	private boolean canEdit() {
		// Editing needs an editable scenario and at least one rank defined; with no ranks the user
		// is told why and nothing opens.
		if(!trenoBase.scenario.editabile) return false;
		if(interfacciaOrario.getAnagrafica().getRanghi().getAll().isEmpty()) {
			Dialogs.showMessageWithType(this, testi.getString("Composizioni.nessunRango"), "", Dialogs.ERROR_MESSAGE_TYPE);
			return false;
		}
		return true;
	}

	/**
	 * Deletes every selected composition it can and then reports, with a message that depends on
	 * whether one row, all rows or only some rows failed.
	 */
	final void onDeleteClicked(ActionEvent evt) {
		if(!trenoBase.scenario.editabile) return;
		int[] selectedRows = jTable.getSelectedRows();
		if(selectedRows.length == 0) return;

		// Le righe sono indicate in view index: si convertono in indici del
		// modello e si ordinano all'indietro.
		List<Integer> selected = new LinkedList();
		for(int i=0; i<selectedRows.length; ++i) {
			selected.add(jTable.convertRowIndexToModel(selectedRows[i]));
		}
		// Model indices are processed from highest to lowest. If a deletion removes its row from
		// the model, the indices still waiting to be processed are not shifted.
		Collections.sort(selected, Collections.reverseOrder());


		/**
		 * Lista di composizioni non eliminabili
		 */
		List<IDatiComposizione> notDeleted = new ArrayList<>();

		// Tenta di eliminare ogni composizione selezionata e raccoglie quelle
		// che non è stato possibile eliminare.
		for(int trenoTab : selected) {
			int trenoMod = trenoTab;
			IDatiComposizione composizione = tableModel.getComposizione(trenoMod);
			// elimina returns false when the registry refuses the deletion; those compositions are
			// collected for the report instead of stopping the loop.
			if(!interfacciaOrario.getAnagrafica().getComposizioni().elimina(composizione)) {
				notDeleted.add(composizione);
			}
		}
		if(!notDeleted.isEmpty()) {
			if(selectedRows.length == 1) {
				Dialogs.showMessageWithType(this, testi.getString("Composizioni.impossibileEliminareComposizioneSelezioneSingola"), testi.getString("Composizioni.errore"), Dialogs.ERROR_MESSAGE_TYPE);
			} else {
				// When every selected row failed, a single general message replaces the list of
				// names.
				if(selectedRows.length == notDeleted.size()) {
					Dialogs.showMessageWithType(this, testi.getString("Composizioni.impossibileEliminareComposizioneSelezioneMultipla"), testi.getString("Composizioni.errore"), Dialogs.ERROR_MESSAGE_TYPE);
				} else {
					// Builds a comma-separated list of descriptions in the active code type, with
					// a line break before the 11th, 21st and later names. With 12 failures, names
					// 1 to 10 share a line and the 11th starts with ", " followed by a newline.
					String consoleMsg = "";
					int i=0;
					for(IDatiComposizione c : notDeleted) {
						consoleMsg += (consoleMsg.isEmpty())?"":", ";
						consoleMsg += (i>0 && (i%10 == 0))?"\n":"";
						consoleMsg += c.getDescrizione(tipoCodiceModel.getSelectedItem());
						++i;
					}
					Dialogs.showMessageWithType(
							this,
							MessageFormat.format(testi.getString("Composizioni.impossibileEliminareAlcuneComposizioni"), consoleMsg),
							testi.getString("Composizioni.warning"),
							Dialogs.WARNING_MESSAGE_TYPE);
				}
			}
		}
	}

	void onTypeChanged(ItemEvent evt) {
		// tableModel is null when the frame was built with the no-arg constructor.
		if(tableModel != null) tableModel.setTipoCodice(tipoCodiceModel.getSelectedItem());
	}

	void onWindowClosing(WindowEvent evt) {
		this.close();
	}

	/**
	 * Crea una copia della composizione selezionata con il nome indicato
	 * dall'utente.
	 * @param evt
	 */
	final void onRenameClicked(ActionEvent evt) {
		if(!trenoBase.scenario.editabile) return;
		int trenoTab = jTable.getSelectedRow();
		if(trenoTab < 0) return;
		int trenoMod = jTable.getRowSorter().convertRowIndexToModel(trenoTab);
		// Rows whose first column is an empty string have no composition behind them and are
		// ignored.
		if(tableModel.getValueAt(trenoMod, 0).toString().equals("")) return;
		IDatiComposizione composizione = tableModel.getComposizione(trenoMod);
		if(composizione == null) return;
		String nuovoNome = Dialogs.promptTextWithInitial(this, testi.getString("Composizioni.nuovoNome"), "");
		// copyCompositionTo ignores a null or empty name, so cancelling the prompt does nothing.
		copyCompositionTo(composizione, nuovoNome);
	}

	final void onExportClicked(ActionEvent evt) {
		// The copying of descriptions to the other code types is handled by the table model, which
		// gets the bundle and this frame for its dialogs.
		this.tableModel.copyDescriptionsToOtherTypes(testi, this);
	}

	void onTableMouseClicked(MouseEvent evt) {
		if(!trenoBase.scenario.editabile) return;
		// Only a double click opens the editor. rowAtPoint gives -1 outside any row, and
		// openEditor ignores that value.
		if(evt.getClickCount() < 2) return;
		final int rigaView = jTable.rowAtPoint(evt.getPoint());
		openEditor(rigaView);
	}

	/**
	 * Crea il numero di copie richiesto della composizione selezionata.
	 * @param evt
	 */
	final void onCopyNClicked(ActionEvent evt) {
		if(!trenoBase.scenario.editabile) return;
		int trenoTab = jTable.getSelectedRow();
		int trenoMod;
		if(trenoTab < 0) return;
		trenoMod = jTable.getRowSorter().convertRowIndexToModel(trenoTab);
		if(tableModel.getValueAt(trenoMod, 0).toString().equals("")) return;
		// Column 0 is cast to Integer here; rows with a negative value in it are not copied.
		if(((Integer) tableModel.getValueAt(trenoMod, 0)) < 0) return;

		IDatiComposizione composizione = tableModel.getComposizione(trenoMod);
		if(composizione == null) return;

		final String tN = Dialogs.promptTextWithInitial(this, testi.getString("Composizioni.quanteNuove"), "");
		try {
			// Anything that is not a positive integer, including text that fails to parse, only
			// shows the invalid-value error and creates no copies.
			int quante = Integer.parseInt(tN);
			if(quante <=0) {
				Dialogs.showMessageWithType(this, testi.getString("Composizioni.copiaNValoreNonValido"), testi.getString("Composizioni.errore"), Dialogs.ERROR_MESSAGE_TYPE);
			} else {
				copyComposition(quante, composizione);
			}
		} catch(NumberFormatException ex) {
			Dialogs.showMessageWithType(this, testi.getString("Composizioni.copiaNValoreNonValido"), testi.getString("Composizioni.errore"), Dialogs.ERROR_MESSAGE_TYPE);
		}
	}

	/**
	 * Chiede all'operatore il file rollingstock.dist, lo legge e passa i dati
	 * letti al modello della tabella.
	 * @param evt
	 */
	final void onImportRollingStockClicked(ActionEvent evt) {
		// The filter suggests rollingstock.dist files, but any file may be chosen because the
		// accept-all filter stays enabled.
		JFileChooser cartella = new JFileChooser();
		cartella.setAcceptAllFileFilterUsed(true);
		cartella.setDialogTitle(testi.getString("Composizioni.selezionaFile"));
		cartella.setFileSelectionMode(JFileChooser.FILES_ONLY);
		cartella.setFileFilter(new SimpleFileFilter("rollingstock.dist"));
		Map memoria = trenoBase.getCatalogData("Composizioni");
		// Reopens the chooser in the folder used last time, which is kept in the catalog map for
		// the session.
		if(memoria.get("DirectoryRS") != null) {
			cartella.setCurrentDirectory((File) memoria.get("DirectoryRS"));
		}
		
		// Cancelling drops any earlier import and hides the apply button, so applyRollingStockData
		// cannot run on stale data.
		if(cartella.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			rsReader = null;
			jButtonCopiaDaTSS.setVisible(false);
			return;
		}
		
		File selezionato = cartella.getSelectedFile();
		memoria.put("DirectoryRS", selezionato.getParentFile());

		rsReader = new RollingstockParser();
		rsReader.parse2(selezionato);
		// The parsed trainsets are given to the table model together with the renderer, so the
		// table can show the imported data; nothing is written to the compositions until the apply
		// step.
		tableModel.setTrainsetData(rsReader.trainsets, tableCellRenderer);
		jButtonCopiaDaTSS.setVisible(true);
	}

	/**
	 * Applica tutti i dati validi letti dal file rollingstock.dist ai dati della
	 * matrice.
	 * @param evt
	 */
	final void applyRollingStockData(ActionEvent evt) {
		// Does nothing unless an import has succeeded since the last cancel.
		if(rsReader == null) return;

		for(IDatiComposizione composizione : interfacciaOrario.getAnagrafica().getComposizioni().getAll()) {
			// Compositions are matched to trainsets by UUID; compositions without a match keep
			// their values.
			Trainset trainset = rsReader.trainsets.get(composizione.getUUID());
			if(trainset != null) {
				// Ricerca il rango corrispondente a questo UUID
				for(IDatiRango rango : interfacciaOrario.getAnagrafica().getRanghi().getAll()) {
					// The rank whose UUID equals the trainset's speed type is assigned; if none
					// matches, the current rank is kept.
					if(rango.getUUID().equals(trainset.speedType)) {
						composizione.setRango(rango);
					}
				}
				
				// Applica le caratteristiche fondamentali
				composizione.setLunghezza((int) Math.round(trainset.getTotalLength()));
				composizione.setVelocitaMassima((int) Math.round(trainset.maximumSpeed));
				composizione.setTara((int) Math.round(trainset.getTotalTareWeight()));
				composizione.setPesoLordo((int) Math.round(trainset.getTotalGrossWeight()));
				composizione.setPesoRimorchiato((int) Math.round(trainset.getTrailingGrossWeight()));
				// The braked-weight percentage is set only when the trainset carries UIC brakes;
				// for any other brake type the stored percentage is left unchanged.
				if(trainset.brakes instanceof UicBrakes) {
					composizione.setPesoFrenatoPercentuale((int) Math.round(((UicBrakes) trainset.brakes).brakeWeightPercentage));
				}
			}
		}
		
		// Aggiorna la tabella
		tableModel.applyCellColors();
	}

	/**
	 * Crea il numero indicato di copie della composizione.
	 * @param quante
	 * @param composizione
	 */
	private void copyComposition(int quante, IDatiComposizione composizione) {
		// n is kept across iterations, so each search starts after the last suffix used. For
		// "E464" with "E464_1" already taken and quante = 2, the copies are "E464_2" and then
		// "E464_3", without retrying _1.
		int n = 0;
		for(int i=0; i<quante; ++i) {
			// Cerca un nome libero per il tipo codice selezionato.
			String nuovoNome = "";
			do { // finché non trova un nome valido
				++n;
				nuovoNome = composizione.getDescrizione(tipoCodiceModel.getSelectedItem()) + "_" + n;
			} while(interfacciaOrario.getAnagrafica().getComposizioni().cerca(nuovoNome, tipoCodiceModel.getSelectedItem()) != null);
			
			// Con quel nuovo nome, crea la nuova composizione
			copyCompositionTo(composizione, nuovoNome);
		}
	}

	/**
	 * Crea una nuova composizione con il nome indicato e vi copia le
	 * caratteristiche della composizione data.
	 * @param composizione
	 * @param nomeNuovo
	 */
	private void copyCompositionTo(IDatiComposizione composizione, String nomeNuovo) {
		// A null or empty name means the user cancelled or entered nothing, so no composition is
		// created.
		if(nomeNuovo == null || nomeNuovo.isEmpty()) return;
		
		// Crea la nuova composizione per il tipo codice attivo, poi imposta lo
		// stesso nome per tutti i tipi codice e copia le caratteristiche.
		IDatiComposizione nuovaComposizione = interfacciaOrario.getAnagrafica().getComposizioni().crea(tipoCodiceModel.getSelectedItem(), nomeNuovo);
		// A null result means the name is already in use for the active code type; the user gets
		// the duplicate-name error.
		if(nuovaComposizione == null) {
			Dialogs.showMessageWithType(this, testi.getString("Composizioni.erroreNomeDuplicato"), "", Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}
		
		// tipiCodiceOrdinati is assigned only in refreshCodeTypes, which runs only when
		// dataRefreshed sees changed shared data.
		for(IDatiTipoCodice codice : tipiCodiceOrdinati) {
			nuovaComposizione.setDescrizione(codice, nomeNuovo);
		}
		// Only the operator, length, rank, minimum reversal time and parts are copied; speed,
		// weights and braking percentage are left as crea initialized them.
		nuovaComposizione.setGestore(composizione.getGestore());
		nuovaComposizione.setLunghezza(composizione.getLunghezza());
		nuovaComposizione.setRango(composizione.getRango());
		nuovaComposizione.setTempoMinimoDiInversione(composizione.getTempoMinimoDiInversione());
		
		int i = 0;
		// Parts are placed at positions 0, 1, 2 and so on, in the order the source returns them.
		for(IDatiParteComposizione nuovaParte : composizione.getPartiComposizione()) {
			nuovaComposizione.setParteComposizione(i, nuovaParte);
			++i;
		}
	}

	private void openEditor(int trenoTab) {
		// Negative view indices, such as -1 from a click outside any row, are ignored.
		if(!(trenoTab >= 0)) return;

		int trenoMod = jTable.getRowSorter().convertRowIndexToModel(trenoTab);
		IDatiComposizione composizione = tableModel.getComposizione(trenoMod);

		// One editor per composition ID: a visible one only gets the focus. A hidden or disposed
		// one is replaced by a new window, which overwrites the map entry.
		if(finestreEditor.containsKey(composizione.getID()) && finestreEditor.get(composizione.getID()).isVisible()) {
			finestreEditor.get(composizione.getID()).requestFocus();
		} else {
			CompositionEditor2 comp = new CompositionEditor2(trenoBase, composizione, interfacciaOrario, tipoCodiceModel.getSelectedItem());
			comp.setVisible(true);
			finestreEditor.put(composizione.getID(), comp);
		}
	}
	
	@Override
	public void print() {
	}
	
	@Override
	public void save() {
		SaveFeedback.showSaveResult(interfacciaOrario, this);
	}

	@Override
	public void close() {
		// Child editors are disposed first so that none stays open after this frame is gone.
		for(CompositionEditor2 comp : finestreEditor.values()) {
			comp.dispose();
		}

		// Salva dati della finestra
		Map catalog = trenoBase.getCatalogData("Composizioni");
		// The keys written here ("TipoCodice", "larghezzaCol", "mapping") are the ones the
		// constructor reads back, so they must stay in step.
		catalog.put("TipoCodice", tipoCodiceModel.getSelectedId());

		WindowPlacement.saveWindowState(this, catalog);

		// Salva la larghezza di ogni colonna.
		Map<Integer, Integer> savedWidths = new HashMap();
		for(int i=0; i<columnModel.getColumnCount2(true); ++i) {
			savedWidths.put(i, columnModel.getColumnAt(i, true).getWidth());
		}
		Map<String, Integer> savedOrder = columnModel.saveLayout();
		catalog.put("larghezzaCol", savedWidths);
		catalog.put("mapping", savedOrder);

		// Removes this window's registration from TimetableFactory before the frame is disposed.
		TimetableFactory.unregisterWindow(this);
		this.dispose();
	}

	@Override
	public void dataRefreshed(FiltroTreni filtro) {
		// The save button state is refreshed on every notification, whatever changed.
		this.aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);
		// Code types are reloaded only when the refresh reports changed shared data.
		if(filtro.datiComuniModificati) {
			refreshCodeTypes();
		}
	}

	@Override
	public void aggiornaBottoneSalva() {
		this.aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);
	}

	/**
	 * Richiede al database l'elenco dei tipi codice, aggiornandoli al proprio
	 * interno, cosi' come la tabella che utilizza quei codici.
	 */
	private void refreshCodeTypes() {
		// Reloads the types and then fires a full data change, so the table redraws with the
		// current types.
		tipiCodiceOrdinati = interfacciaOrario.getAnagrafica().getTipiCodice();
		this.tableModel.fireTableDataChanged();
	}

	/**
	 * @return tipo codice attualmente selezionato
	 */
	IDatiTipoCodice getSelectedCodeType() {
		// Returns the combo's current selection, which is also the type used for new names and
		// lookups in this frame.
		return this.tipoCodiceModel.getSelectedItem();
	}
	
	// Variables declaration
	private javax.swing.JButton jButtonCompletaNomi;
	private javax.swing.JButton jButtonComparaConTSS;
	private javax.swing.JButton jButtonCopiaDaTSS;
	private javax.swing.JButton jButtonCopyN;
	private javax.swing.JButton jButtonDuplica;
	private javax.swing.JButton jButtonElimina;
	private javax.swing.JButton jButtonModifica;
	private javax.swing.JButton jButtonNuovo;
	private javax.swing.JButton jButtonSalva;
	private javax.swing.JComboBox<IDatiTipoCodice> jComboBoxTipiCodice;
	private javax.swing.JLabel jLabelTipoCodice;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JTable jTable;
	// End of variables declaration
	
}
