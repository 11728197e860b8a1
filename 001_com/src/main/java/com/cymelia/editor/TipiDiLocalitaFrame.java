/*
 * Edits location types in a sortable table built over a shared timetable obtained from
 * TimetableFactory, with the frame registered as data listener. One model column, at code-type
 * count plus 1, holds a font stored as "family, STYLE, size" and is edited with a font chooser on
 * double click. The column after it uses an auto-completing combo editor. The constructor restores
 * window placement, column layout and widths from the "TipiDiLocalita" catalog map, and close()
 * writes them back and releases the timetable. Deletion refuses types that a location uses or that
 * are in use in any scenario. Editing and saving are ignored when the scenario is not editable.
 */
package com.cymelia.editor;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.SaveFeedback;
import com.cymelia.database.TimetableFactory;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.FontChooser;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.stato.AutoComboBox;
import com.cymelia.fondamentali.stato.AutoComboCellEditor;
import com.cymelia.fondamentali.stato.ColumnVisibilityModel;
import com.cymelia.fondamentali.stato.EditableTable;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.IDatiTipoDiLocalita;

import java.awt.Cursor;
import java.awt.Font;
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
import java.util.Objects;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

/**
 * tipi localita; questo form rileva i cambiamenti dal DB e aggiorna la lista
 * interfacciaOrario quindi si registra come ascoltatore ai cambiamenti del
 * database;
 * <p>
 * This form is used to define Location types
 */
@SuppressWarnings("serial")
public class TipiDiLocalitaFrame extends BaseFrame implements DocumentHandle,
		AscoltatoreDati {
	/**
	 * localized strings bundle
	 */
	private ResourceBundle testi;
	/**
	 * Supplies the bundle, the catalog data, the data manager, the scenario's editable flag and
	 * the parent for the font chooser.
	 */
	protected TrenoBase trenoBase;
	/**
	 * the original data
	 */
	private InterfacciaOrario interfacciaOrario;
	/**
	 * Model over the timetable; row indexes passed to it are model indexes.
	 */
	private LocationTypeTableModel tableModel;
    /**
     * The font chooser from the latest double click on the font column.
     */
    private FontChooser fc;
    /**
     * The model row waiting for a font choice, or -1 when none is waiting.
     */
    private int fontChooserRow = -1;
    
   /**
    * Used only to ask which location-type IDs are in use across scenarios.
    */
   private DataAccess con;
	private boolean salvando;
	/**
	 * Column model whose saved layout and widths persist under "mapping" and "larghezzaCol".
	 */
	private ColumnVisibilityModel columnModel;

	private JButton jButtonElimina;
	private JButton jButtonSalva;
	private JScrollPane jScrollPane1;
	private JTable jTable;

	/**
	 * costruttore
	 * @param trenoBase
	 */
	public TipiDiLocalitaFrame(final TrenoBase trenoBase) {
		// inizializza il form
		this.testi = trenoBase.bundle;
		// The timetable and the model are created before initComponents, which installs tableModel
		// on the table.
		this.trenoBase = trenoBase;
		this.con = trenoBase.dataManager;
        this.interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
        this.tableModel = new LocationTypeTableModel(this.trenoBase, interfacciaOrario);

		initComponents();

		setTitle(this.testi.getString("TipiDiLocalita.titolo"));
		aggiornaBottoneSalva(interfacciaOrario,jButtonSalva);
		/*
		 * posiziona e imposta dimensione finestra
		 */
		Map<String, Object> propertiesMap = trenoBase.getCatalogData("TipiDiLocalita");
		// Window bounds come from the "TipiDiLocalita" catalog map, the map that close() fills.
		WindowPlacement.restoreWindow(this, propertiesMap);
		/*
		 * imposta i bottoni
		 */
		jButtonSalva.setText(testi.getString("Generic.salva"));
		jButtonElimina.setText(trenoBase.bundle.getString("Generic.cancella"));
		// The combo editor is installed here on the table's current columns, before
		// ColumnVisibilityModel replaces the column model.
		setupListCellEditor();
        // the column model
        
        columnModel = new ColumnVisibilityModel(jTable);

		/*
		 * assign it to the table
		 */
	       jTable.setColumnModel(columnModel);
	       // Setting the model again makes JTable build its columns into columnModel.
	       jTable.setModel(tableModel);
	        Map<Integer, Integer> columnWidthsMap = null;
	        Map<String, Integer> origineMapping = null;
	        // Saved widths are read only if present, and the mapping only alongside them.
	        if (propertiesMap.get("larghezzaCol")!=null){ // larghezze delle colonne salvate
	        	columnWidthsMap = (Map<Integer, Integer>)propertiesMap.get("larghezzaCol");
	        	if (propertiesMap.get("mapping")!=null){
	        		origineMapping = (Map<String, Integer>)propertiesMap.get("mapping");
	        	}
	        }
		// A missing saved width unboxes null and throws; that exception or any other ends the
		// restore quietly, and later columns keep their default widths.
		try{ // se ho salvato lo stato di una tabella corta e ne carico una lunga
		//questo catch mi salva
		    columnModel.restoreLayout(origineMapping);
	            for (int i=0;i<columnModel.getColumnCount2(true);i++){
	                       // The width for position i comes from key i, as stored by close().
	                       columnModel.getColumnAt(i, true).setPreferredWidth(columnWidthsMap.get(i));
	            }
	    	}
	    	catch (Exception e){
	    		
	    	}
		
		// The sorter is attached last and keeps the default comparator for every column.
		TableRowSorter<LocationTypeTableModel> sorter = new TableRowSorter<LocationTypeTableModel>(tableModel);
        jTable.setRowSorter(sorter);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {
	    jScrollPane1 = new JScrollPane();
	    jTable = new EditableTable();
	    jButtonSalva = new JButton();
	    jButtonElimina = new JButton();

	    // The window is disposed on close, but TipiDiLocalitaWindowListener first sends the close
	    // to close(), which saves the layout.
	    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	    addWindowListener(
	        new TipiDiLocalitaWindowListener(this)
	    );

	    // jScrollPane1
	    jScrollPane1.setBorder(BorderFactory.createEtchedBorder());
	    // End of jScrollPane1

	    // jTable
	    jTable.setModel(
	    	tableModel
	    );
	    // Double clicks reach onTableMouseClicked for font editing.
	    jTable.addMouseListener(
	        new TipiDiLocalitaMouseListener(this)
	    );

	    jScrollPane1.setViewportView(jTable);

	    // Placeholder text; the constructor sets the localized label.
	    jButtonSalva.setText("jButton1");
	    jButtonSalva.addActionListener(	        
	        new TipiDiLocalitaSaveListener(this)
	    );

	    jButtonElimina.setText("jButton1");
	    jButtonElimina.addActionListener(
	        new TipiDiLocalitaDeleteListener(this)
	    );

	    // Layout
	    GroupLayout layout =
	    	new GroupLayout(getContentPane());

	    getContentPane().setLayout(layout);
	    // The table fills the width, with save on the left and delete pushed right.
	    layout.setHorizontalGroup(layout.createParallelGroup(
	            GroupLayout.Alignment.LEADING).addGroup(
	            layout
	                    .createSequentialGroup()
	                    .addContainerGap()
	                    .addGroup(layout
	                            .createParallelGroup(
	                                    GroupLayout.Alignment.LEADING)
	                            .addComponent(jScrollPane1,
	                                    GroupLayout.DEFAULT_SIZE,
	                                    748, Short.MAX_VALUE)
	                            .addGroup(layout.createSequentialGroup().addComponent(
	                                            jButtonSalva).addPreferredGap(
	                                            LayoutStyle.ComponentPlacement.RELATED,
	                                            GroupLayout.DEFAULT_SIZE,
	                                            Short.MAX_VALUE).addComponent(
	                                            jButtonElimina)))
	                    .addContainerGap()));
	    // The table takes the extra height, and the buttons sit on one baseline row.
	    layout.setVerticalGroup(layout.createParallelGroup(
	            GroupLayout.Alignment.LEADING).addGroup(
	            GroupLayout.Alignment.TRAILING,
	            layout
	                    .createSequentialGroup()
	                    .addContainerGap()                    
	                    .addComponent(jScrollPane1,
	                            GroupLayout.DEFAULT_SIZE,
	                            245, Short.MAX_VALUE)
	                    .addPreferredGap(
	                            LayoutStyle.ComponentPlacement.RELATED)
	                    .addGroup(layout
	                            .createParallelGroup(
	                                    GroupLayout.Alignment.BASELINE)
	                            .addComponent(jButtonSalva).addComponent(jButtonElimina))
	                    .addContainerGap()));
	    // End of Layout

	    pack();
	}
 
	//GESTIONE EVENTI REGISTRATTI
	/**
	 * save button clicked
	 * @param evt
	 */
	void onSaveClicked(ActionEvent evt) {
		// Goes through save(), so the editable check applies to the button as well.
		save();
	}

	/**
	 * table clicked
	 * @param evt
	 */
	void onTableMouseClicked(MouseEvent evt) {
		// Single clicks are ignored, and so is any click while the scenario is not editable.
		if (evt.getClickCount()<2){
			return;
		}
		if (!trenoBase.scenario.editabile) {
			return;
		}
		int colonnaSelezionata =
			this.jTable.convertColumnIndexToModel(this.jTable.columnAtPoint(evt.getPoint()));
		int rigaSelezionata =
			this.jTable.convertRowIndexToModel(this.jTable.rowAtPoint(evt.getPoint()));
		
		// Only the font column reacts, at the code-type count plus 1. For example, with three code
		// types that is model column 4.
		if ((colonnaSelezionata == interfacciaOrario.getDatiBase().getTipiCodice().size()+1)) {
			// This font is used when the stored text cannot be parsed.
			Font selectedFont = new Font("Tahoma", 1, 11);
			try	{
				// For example, "Tahoma, BOLD, 11" splits into family "Tahoma", style BOLD (1) and
				// size 11. An unknown style name keeps PLAIN, while too few parts or a non-numeric
				// size leave the fallback font.
				String[] fontProperties = tableModel.getValueAt(rigaSelezionata, colonnaSelezionata).toString().split(", "); 
				//restora il font precedentemente memorizzato
				int fontStyle = Font.PLAIN;
				if (fontProperties[1].equals("PLAIN")) fontStyle = 0;
				if (fontProperties[1].equals("ITALIC")) fontStyle = 2;
				if (fontProperties[1].equals("BOLD")) fontStyle = 1;				
				selectedFont = new Font(fontProperties[0], fontStyle,
						Integer.parseInt(fontProperties[2]));
			}
			catch (ArrayIndexOutOfBoundsException | NumberFormatException paeParseException){
				
			}
	        // The chosen font is read right after setVisible returns.
	        fc = new FontChooser(this.trenoBase.trenoMain, selectedFont);
	        // Remembers the model row so the result can be written back to it.
	        fontChooserRow = rigaSelezionata;
	        fc.setVisible(true);
	        Font selectedFontFromFC = fc.fontSelezionato;
	        // A null selection leaves the cell unchanged.
	        if (selectedFontFromFC != null){
	        	// Rebuilds the text in the stored format. BOLD and ITALIC keep their names, and
	        	// any other style value is written as PLAIN.
	        	String fontNewValue = selectedFontFromFC.getFamily() + ", ";
	        	switch (selectedFontFromFC.getStyle()){
	        	case Font.BOLD:
	        		fontNewValue += "BOLD";
	        		break;
	        	case Font.ITALIC:
	        		fontNewValue += "ITALIC";
	        		break;
	        	case Font.PLAIN:
	        	default:
	        		fontNewValue += "PLAIN";
	        		break;
	        	}
	        	fontNewValue += ", " + selectedFontFromFC.getSize();
	        	if (fontChooserRow >= 0){
	        		tableModel.setValueAt(fontNewValue, fontChooserRow, 
	    	        		interfacciaOrario.getDatiBase().getTipiCodice().size()+1);
	        	}
	        	// Clears the pending row once the value has been written.
	        	fontChooserRow = -1;
	        }
		}
	}

	/**
	 * window is closing
	 * @param evt
	 */
	void onWindowClosing(WindowEvent evt) {
		close();
	}

	/**
	 * delete location type
	 * @param evt
	 */
	final void onDeleteClicked(ActionEvent evt) {

		// Collects the selected rows as model indexes. The set drops duplicates, and rows without
		// a type are skipped.
		int[] selectedRows = jTable.getSelectedRows();
		HashSet<IDatiTipoDiLocalita> toDelete = new HashSet<IDatiTipoDiLocalita>();

		for (int i = 0; i < selectedRows.length; i++) {
			int rigaCorrente = this.jTable.convertRowIndexToModel(selectedRows[i]);
			IDatiTipoDiLocalita tipoDiLoc = tableModel.getLocationAt(rigaCorrente);
			if (tipoDiLoc!=null){
				toDelete.add(tipoDiLoc);
			}
		}
		// delete all selected location types
		List<IDatiTipoDiLocalita> typesNotDeletable = new ArrayList<IDatiTipoDiLocalita>();
		
		// Read once for each click and checked for every selected type.
		List<Integer> usedIDTipi = con.leggiIDTipiDiLocalitaUsateCrossScenario();
		
		for (IDatiTipoDiLocalita curType : toDelete) {
			boolean usedTypeFound = false;
			// A type is in use if any location of the network has it, compared with
			// Objects.equals.
			for (DatiLocalita curLoc : interfacciaOrario.getRete().getLocalita().values()) {
				if (Objects.equals(curLoc.getTipo(), curType)) {
					usedTypeFound = true;
					break;
				}
			}
			if (usedIDTipi.contains(curType.getID())){
				usedTypeFound = true;
			}
			// rimuovi is attempted only for types in use nowhere; if it returns false, the type is
			// still reported as not deletable.
			boolean canDelete = !usedTypeFound
					&& interfacciaOrario.getDatiBase().getTipiDiLocalita().rimuovi(curType.getID());
			if (!canDelete) {
				typesNotDeletable.add(curType);
			}
		}

		if (!typesNotDeletable.isEmpty()) {
			String eStrings = "";
			String comma = "";
			// At most five names per line; a list longer than five starts on a new line.
			int maxCount = 5;
			if (typesNotDeletable.size() > maxCount) {
				eStrings = "\n";
			}
			// Names are described by the first mandatory code type, or by the first code type when
			// none is mandatory, or by null when the list is empty.
			IDatiTipoCodice useThis = null;
			for (IDatiTipoCodice c : interfacciaOrario.getDatiBase().getTipiCodice()) {
				if ((useThis == null) || c.isObbligatorio()) {
					useThis = c;
				}
				if (c.isObbligatorio()) {
					break;
				}
			}
			// For example, seven names A to G give "\nA, B, C, D, E, \nF, G".
			int index = 0;
			for (IDatiTipoDiLocalita c : typesNotDeletable) {
				if (index == 0) {
					eStrings += c.getDescrizione(useThis);
				}
				else {
					eStrings += comma;
					if (((index % maxCount) == 0)) {
						eStrings += "\n";
					}
					eStrings += c.getDescrizione(useThis);
				}
				comma = ", ";
				index++;
			}
			// Uses the frame's own warning title key, not the generic one.
			Dialogs.showMessageWithType(this,
				MessageFormat.format(
					testi.getString("TipiDiLocalita.tipiDiLocalitaNonEliminabili"),
					eStrings),
				testi.getString("TipiDiLocalita.warning"),
				Dialogs.WARNING_MESSAGE_TYPE);
		}
		
		// Columns and data are refreshed even when nothing was removed.
		tableModel.rebuildColumns();
		tableModel.fireTableDataChanged();
	}

	@Override
	public void print(){}
	
	@Override
	public void save() {
		// Saving is skipped when the scenario is not editable.
		if (!trenoBase.scenario.editabile) {
			return;
		}
		SaveFeedback.showSaveResult(interfacciaOrario, this);
	}
/*
* Closes the current window
*/
	@Override
	public void close() {
		/*
		 * preleva le informazioni sulla finestra corrente,
		 * salva il layout della tabella
		 */
	    	Map<String, Object> propertiesMap = trenoBase.getCatalogData(
	    			"TipiDiLocalita"); 
			// Saves the window state into the same map the constructor restores from.
			WindowPlacement.saveWindowState(this, propertiesMap);
			Map<Integer, Integer> propTable = new HashMap<Integer, Integer>();
			// Widths are keyed by column position, matching the keys the constructor reads.
			for (int i=0;i<columnModel.getColumnCount2(true);i++){
				TableColumn currentColumn = columnModel.getColumnAt(i, true);
				propTable.put(i, currentColumn.getWidth()); 
			}
			Map<String, Integer> origineMapping = columnModel.saveLayout();
			propertiesMap.put("larghezzaCol", propTable);
			propertiesMap.put("mapping", origineMapping );
			// Releases the timetable obtained in the constructor, then disposes the window.
			TimetableFactory.release(this);
			this.dispose();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.cymelia.data.model.AscoltatoreDati#dataRefreshed(com.cymelia.data.model.FiltroTreni)
	 */
	@Override
	public void dataRefreshed(FiltroTreni filtro) {
		// The save button is updated on every refresh, whatever changed.
		aggiornaBottoneSalva(interfacciaOrario,jButtonSalva);
		if (filtro.datiComuniModificati) {
			// Columns are rebuilt and the editor reinstalled only when the refresh reports
			// changed shared data.
			this.setupListCellEditor();
		}
	}

	@Override
	public void aggiornaBottoneSalva() {
		// Applies the frame's own timetable and save button.
		aggiornaBottoneSalva(interfacciaOrario,jButtonSalva);
	}

	/**
	 * aggiorna le colonne e imposta l'editor a scelta della tabella
	 */
	private void setupListCellEditor() {
		// The columns are rebuilt before the editor is installed, so the index below refers to the
		// new columns.
		tableModel.rebuildColumns();
		// The combo starts with an empty item list.
		AutoComboBox comboboxAutocompletamento = new AutoComboBox(
				new LinkedList<>());
		AutoComboCellEditor autoCompleteEditor = new AutoComboCellEditor(
				comboboxAutocompletamento);
		// The combo column comes right after the font column. For example, with three code types
		// it is column 5.
		jTable.getColumnModel().getColumn(interfacciaOrario.getDatiBase().getTipiCodice().size()+2)
			.setCellEditor(autoCompleteEditor);
		// The model gets the same editor instance that the column uses.
		tableModel.setChoiceEditor(autoCompleteEditor);
	}
}
