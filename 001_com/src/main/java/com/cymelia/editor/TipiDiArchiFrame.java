/*
 * Shows an editable table of arc types in its own window, backed by ArcTypeTableModel over the
 * timetable interface, with a row sorter and a ColumnVisibilityModel. The controller-based
 * constructor builds the widgets and opens the interface. It also restores window placement,
 * column layout and widths from the TipiDiArchi catalog entry, which close writes back before
 * disposing. Double clicks on the colour column open a colour chooser. deleteSelected removes
 * selected arc types not used by other scenarios and warns about the rest. Colour edits and saving
 * happen only in an editable scenario.
 */
package com.cymelia.editor;

import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.SaveFeedback;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.fondamentali.ColorCellRenderer;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.stato.AutoComboBox;
import com.cymelia.fondamentali.stato.AutoComboCellEditor;
import com.cymelia.fondamentali.stato.ColumnVisibilityModel;
import com.cymelia.fondamentali.stato.EditableTable;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.IDatiTipoDiArco;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

public class TipiDiArchiFrame extends BaseFrame implements AscoltatoreDati, DocumentHandle {

	private ResourceBundle testi;

	private MainWindowController trenoBase;

	private InterfacciaOrario interfacciaOrario;

	private ArcTypeTableModel tableModel;

	/**
	 * Data access used to ask which arc type ids are used across scenarios.
	 */
	private DataAccess con;

	private boolean salvando;

	/**
	 * Column model whose layout and widths are restored in the constructor and saved in close.
	 */
	private ColumnVisibilityModel columnModel;
	
	// Variables declaration - do not modify
     private JButton jButtonElimina;
     private JButton jButtonSalva;
     private JScrollPane jScrollPane1;
     private JTable jTable;    
    // End of variables declaration
    
	public TipiDiArchiFrame() {
		// Builds the widgets only; controller, interface, table model and column model stay null.
		initComponents();
	}

	/**
	 * Takes the bundle and data access from the controller and opens a timetable interface for
	 * this frame.
	 */
	public TipiDiArchiFrame(MainWindowController trenoBase) {

		initComponents();

		testi = trenoBase.bundle;
		this.trenoBase = trenoBase;
		this.con = trenoBase.dataManager;

		this.setTitle(testi.getString("TipiDiArchi.titolo"));

		// Apro l'interfaccia
		interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);

		aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);

		// Rimetto la finestra dove l'ho lasciata
		Map catalogData = this.trenoBase.getCatalogData("TipiDiArchi");
		WindowPlacement.restoreWindow(this, catalogData);
		jButtonSalva.setText(testi.getString("Generic.salva"));
		jButtonElimina.setText(trenoBase.bundle.getString("Generic.cancella"));

		tableModel = new ArcTypeTableModel(this.trenoBase, interfacciaOrario);

		jTable.setModel(tableModel);

		setupTableRenderers();

		// With the sorter, view row indexes differ from model indexes, so handlers convert them
		// before touching tableModel.
		TableRowSorter<ArcTypeTableModel> trs = new TableRowSorter<ArcTypeTableModel>(
				tableModel);
		jTable.setRowSorter(trs);

		// Creo un column model
		columnModel = new ColumnVisibilityModel(jTable);

		jTable.setColumnModel(columnModel);
		// Setting the model again after installing columnModel lets the table create its columns
		// in the new column model.
		jTable.setModel(tableModel);

		Map larghezze = null;
		Map mapping = null;

		// Widths are read only when saved, and the layout mapping only alongside them.
		if (catalogData.get("larghezzaCol") != null) {
			larghezze = (Map) catalogData.get("larghezzaCol");
			if (catalogData.get("mapping") != null) {
				mapping = (Map) catalogData.get("mapping");
			}
		}

		// Set delle larghezze delle colonne
		try {
			// With no saved widths larghezze stays null and the first get throws; the empty catch
			// absorbs this and any other restore failure, leaving default widths.
			columnModel.restoreLayout(mapping);
			// The counter con shadows the data access field inside this loop; widths are keyed by
			// column position, as written in close.
			for (int con = 0; con < columnModel.getColumnCount2(true); con++) {
				columnModel.getColumnAt(con, true).setPreferredWidth(
						(Integer) larghezze.get(con));
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Sets up the widgets, window, mouse and button listeners and the group layout; the
	 * constructor replaces the four-row placeholder model.
	 */
	private void initComponents() {

		jScrollPane1 = new JScrollPane();
		jTable = new EditableTable();
		jButtonSalva = new JButton();
		jButtonElimina = new JButton();

		// Window listeners run before this default action, so close saves the window state when
		// the window closes.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		addWindowListener(new TipiDiArchiWindowListener(this));

		jScrollPane1.setBorder(BorderFactory.createEtchedBorder());

		jTable.setModel(new DefaultTableModel(new Object[][] {
				{ null, null, null, null }, { null, null, null, null },
				{ null, null, null, null }, { null, null, null, null },

		}, new String[] { "Title 1", "Title 2", "Title 3", "Title 4" }));
		jTable.addMouseListener(new TipiDiArchiMouseListener(this));
		jScrollPane1.setViewportView(jTable);

		jButtonSalva.setText("jButton1");
		jButtonSalva.addActionListener(new TrainTypeSaveListener(this));

		jButtonElimina.setText("jButton1");
		jButtonElimina.addActionListener(new TrainTypeDeleteListener(this));

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(
				Alignment.LEADING).addGroup(
				layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(Alignment.LEADING)
						.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 622, Short.MAX_VALUE)
						.addGroup(layout.createSequentialGroup()
								.addComponent(jButtonSalva)
								.addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(jButtonElimina)))
				.addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(
				Alignment.LEADING).addGroup(
				Alignment.TRAILING,
				layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE,
								302, Short.MAX_VALUE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addGroup(
								layout.createParallelGroup(
										Alignment.BASELINE)
										.addComponent(jButtonSalva)
										.addComponent(jButtonElimina))
											.addContainerGap()));

		pack();
	}

	

	void handleSave(ActionEvent oEvent) {
	    
		// Nothing happens when the scenario is read-only.
		if(trenoBase.scenario.editabile) {
			SaveFeedback.showSaveResult(interfacciaOrario, this);
		}
		
	}

	void onTableMouseClicked(MouseEvent evt) {
		// Only double clicks in an editable scenario are handled; view column and row are turned
		// into model indexes before use.
		if(evt.getClickCount() < 2) {
			return;
		}
		
		if((trenoBase.scenario.editabile == false)) {
			// scenario non modificabile
			return;
		}
				
		int column = jTable.convertColumnIndexToModel(jTable.columnAtPoint(evt.getPoint()));
		int row = jTable.rowAtPoint(evt.getPoint());
		// -1 means there is no row under the pointer; converting it through the sorter would
		// throw, so it is kept as is.
		if(row >= 0) {
			row = jTable.convertRowIndexToModel(row);
		}
		
		// The colour column comes right after one column per code type plus one leading column;
		// with 3 code types that is column 4. The index is compared in model space, so hidden or
		// moved columns do not shift it.
		if(column == interfacciaOrario.getAnagrafiche().getTipiCodice().size()+1) {

			// ho schiacciato sulla colonna del colore
			Object valore = this.tableModel.getValueAt(row, column);
			// Cells without a Color start the chooser at white.
			Color colore = Color.white;
			if(valore instanceof Color) {
				colore = (Color)valore;
			}
		    // Sets the Swing default locale to the application language before the chooser is
		    // built, so its labels follow that language.
		    javax.swing.UIManager.getDefaults().setDefaultLocale(TrenoMain.lingua);
			
			// Apro la palette dei colori
			colore = JColorChooser.showDialog(this, testi.getString("TipiDiArchi.colore"), colore);
			
			// showDialog returns null on cancel, leaving the cell unchanged.
			if(colore != null) {
				// setto il colore
				this.tableModel.setValueAt(colore, row, column);
			}
		}

	}

	void onWindowClosing(WindowEvent evt) {
		close();
	}

	
	/**
	 * Printing does nothing in this frame.
	 */
	@Override
	public void print() {
	
		

	}

	/**
	 * Does nothing here; saving is done by handleSave.
	 */
	@Override
	public void save() {
	
	
		

	}

	/**
	 * Stores placement, column widths keyed by view position and the column layout mapping into
	 * the TipiDiArchi catalog map, then disposes; the constructor reads these same keys back.
	 */
	@Override
	public void close() {
	    Map catalogData = this.trenoBase.getCatalogData("TipiDiArchi");
	    WindowPlacement.saveWindowState(this, catalogData);
	    
	    // Larghezza delle colonne
	    Map larghezze = new HashMap();
	    for(int con = 0; con < columnModel.getColumnCount2(true); con++) {
	        larghezze.put(con, columnModel.getColumnAt(con, true).getWidth());
	    }
	    // Salvo le larghezze delle colonne
	    
	    Map mapping = columnModel.saveLayout();
	    
	    catalogData.put("larghezzaCol", larghezze);
	    catalogData.put("mapping", mapping);
	    
	    TimetableFactory.isEditable(TipiDiArchiFrame.this);

	    dispose();
		
	}

	final void deleteSelected(ActionEvent evt) {
		
		// Selected view rows are converted to model rows and collected in a set, so each arc type
		// is handled once.
		int [] rowsSelezionate = this.jTable.getSelectedRows();
		
		// Recupero i tipi di arco e li metto in una lista
		Set<IDatiTipoDiArco> setArchiSelezionati = new HashSet<IDatiTipoDiArco>();
		for(int con = 0; con < rowsSelezionate.length; con++) {
			int conModel = this.jTable.convertRowIndexToModel(rowsSelezionate[con]);
			IDatiTipoDiArco arco = this.tableModel.getArcAt(conModel);
			if(arco != null) {
				setArchiSelezionati.add(arco);
			}
		}
		
		// Recupero gli ID dei tipi di arco usati in altri scenari
        List<IDatiTipoDiArco> listaNonEliminabili = new ArrayList<IDatiTipoDiArco>();
        List<Integer> listaCross = this.con.leggiIDTipiDiArcoUsatiCrossScenario();

        for (IDatiTipoDiArco tipoArco : setArchiSelezionati) {            
            // elimina is tried only for types not used by other scenarios; both a cross-scenario
            // use and a refused elimina put the type on the warning list.
            if((!listaCross.contains(tipoArco.getID())) && this.interfacciaOrario.getAnagrafiche().getTipiDiArco().elimina(tipoArco)) {
                // tipo di arco eliminato
            }
            else {
                // aggiungo alla lista dei non eliminabili
                listaNonEliminabili.add(tipoArco);
            }
        }
        
        // Controllo se ho delle tipologie di arco non eliminabili
		if(listaNonEliminabili.isEmpty() == false) {
			// ho delle tipologie di arco non eliminabili
			String elenco = "";
			// Lists longer than five names start on a new line.
			if(listaNonEliminabili.size() > 5) {
				elenco = "\n";
			}
			
			// Names in the warning use the first mandatory code type, or the first code type when
			// none is mandatory.
			IDatiTipoCodice tipoCodice = null;
			for(IDatiTipoCodice intestazione : this.interfacciaOrario.getAnagrafiche().getTipiCodice()) {
				if(tipoCodice == null) {
					tipoCodice = intestazione;
				}
				
				if(intestazione.isObbligatorio()) {
					tipoCodice = intestazione;
					break;
				}
			}
			
			int cont = 0;
			for(IDatiTipoDiArco tipoArco : listaNonEliminabili) {

				if(cont == 0) {
					elenco += tipoArco.getDescrizione(tipoCodice);
				}
				else {
					elenco += ", ";
					// A line break follows every fifth name's comma: seven names A to G give a
					// leading break, then A, B, C, D, E, then a break before F, G.
					if((cont % 5) == 0) {
						elenco += "\n";
					}
					elenco += tipoArco.getDescrizione(tipoCodice);
				}
				cont++;
			}

			String fraseMsg = MessageFormat.format(this.testi.getString("TipiDiArchi.tipiDiArcoNonEliminabili"), elenco);
			
			// Apro un messaggio di avviso
	         Dialogs.showMessageWithType(
	                 this,
	                 fraseMsg, this.testi.getString(
	                         "Generic.warning"),
	                         Dialogs.WARNING_MESSAGE_TYPE);	
		}		
		
        // Columns are rebuilt and data refreshed whether or not anything was removed.
        this.tableModel.rebuildColumns();
	    this.tableModel.fireTableDataChanged();
		
	}

	@Override
	public void dataRefreshed(FiltroTreni filtroInfo) {
	
		// The save button state is refreshed on every data refresh.
		this.aggiornaBottoneSalva(this.interfacciaOrario, this.jButtonSalva);
		// Renderers and editors are set up again only when shared data changed.
		if(filtroInfo.datiComuniModificati) {
			this.setupTableRenderers();
		}
	}

	@Override
	public void aggiornaBottoneSalva() {
		this.aggiornaBottoneSalva(interfacciaOrario, this.jButtonSalva);
	}
	
	/**
	 * Rebuilds the model columns, then installs the Color renderer and the combo editor.
	 */
	private void setupTableRenderers() {
		
		this.tableModel.rebuildColumns();
		
		// Renderer di default per i colori
		this.jTable.setDefaultRenderer(Color.class, new ColorCellRenderer(true));
		
        // The combo starts with an empty list; the same editor goes on the column at index code
        // type count plus two and to the model through setChoiceEditor.
        AutoComboBox comboAddetto = new AutoComboBox(new LinkedList<String>());
        AutoComboCellEditor autoEditorAddetto = new AutoComboCellEditor(comboAddetto);

        this.jTable.getColumnModel().getColumn(interfacciaOrario.getAnagrafiche().getTipiCodice().size() + 2).setCellEditor(autoEditorAddetto);
		
        tableModel.setChoiceEditor(autoEditorAddetto);

	}

}
