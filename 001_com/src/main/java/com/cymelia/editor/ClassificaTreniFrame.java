/*
 * Edits the train categories in a sortable table with one row per category. Model column 1 holds a
 * color, and columns from index 4 hold text, one per code type. The constructor gets a shared
 * timetable from TimetableFactory, registering itself as data listener, and builds the table model
 * over it. It then restores window placement, column layout and widths from the "Categorie"
 * catalog map; close() writes the same keys back and releases the timetable. Small listener
 * classes route button, mouse and window events to the package-private on… handlers. Deletion
 * refuses categories that are in use in any scenario.
 */
package com.cymelia.editor;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.SaveFeedback;
import com.cymelia.database.TimetableFactory;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.ColorCellRenderer;
import com.cymelia.fondamentali.TableClipboardHandler;
import com.cymelia.fondamentali.TrainNumberComparator;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.stato.ColumnVisibilityModel;
import com.cymelia.fondamentali.stato.EditableTable;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

/**
 * gestisce la classifica treni
 *
 */
@SuppressWarnings("serial")
public class ClassificaTreniFrame extends BaseFrame implements DocumentHandle,
        AscoltatoreDati {
    /**
     * Supplies the localized bundle, the catalog data and the data manager used throughout the
     * frame.
     */
    private TrenoBase trenoBase;
    /**
     * Shared timetable obtained with this frame as listener; close() hands it back through
     * TimetableFactory.release, so it is not touched after close.
     */
    private InterfacciaOrario interfacciaOrario;
    /**
     * localized strings bundle
     */
    private ResourceBundle testi;
    /**
     * Model over the same timetable; every row index passed to it must be a model index, converted
     * from the view with convertRowIndexToModel.
     */
    private ClassificaTreniTableModel tableModel;
	/**
	 * Replaces the table's default column model; its saved layout and per-position widths are
	 * persisted under "mapping" and "larghezzaCol".
	 */
	private ColumnVisibilityModel columnModel;
    /**
     * Used only to ask which category IDs are in use across scenarios before deleting.
     */
    private DataAccess con;

    private JButton jButtonElimina;
    private JButton jButtonSalva;
    private JScrollPane jScrollPane1;
    private JTable jTable;
 
    /**
     * costruttore
     * @param trenoConsole
     */
    public ClassificaTreniFrame(TrenoBase trenoConsole) {
        // inizializza il form
        this.trenoBase = trenoConsole;
        // The timetable and the table model are created before initComponents because
        // initComponents installs tableModel on the new table.
        this.con = trenoBase.dataManager;
        this.testi = this.trenoBase.bundle;
        
        this.interfacciaOrario = TimetableFactory.getInstance(trenoConsole, this);
        this.tableModel = new ClassificaTreniTableModel(trenoConsole, interfacciaOrario);

        initComponents();

        setTitle(testi.getString("ClassificaTreni.titolo"));
        // Enables or disables save from the timetable state; dataRefreshed repeats this on every
        // refresh.
        aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);
        jButtonSalva.setText(testi.getString("Generic.salva"));
        jButtonElimina.setText(trenoConsole.bundle.getString("Generic.cancella"));

        // Sets the UIManager default locale to the application language, which Swing uses for its
        // own localized UI resources, for example the color chooser dialog.
        UIManager.getDefaults().setDefaultLocale(TrenoMain.lingua);
        // disegna il pannello colore
        jTable.getColumnModel().getColumn(1).setCellRenderer(new ColorCellRenderer(true));
        /*
		 * posiziona e imposta dimensione finestra
		 */
        Map<String, Object> propertiesMap = trenoConsole
                .getCatalogData("Categorie");
        // Window bounds come from the map stored under "Categorie", the same map that close()
        // fills when the window shuts.
        WindowPlacement.restoreWindow(this, propertiesMap);
        TableRowSorter<ClassificaTreniTableModel> sorter =
                new TableRowSorter<ClassificaTreniTableModel>(tableModel);
    	// Column 0 sorts in train-number order, and the columns for the code types compare text
    	// ignoring case. For example, two code types give columns 4 and 5. All other columns use
    	// the sorter's default ordering.
    	sorter.setComparator(0, new TrainNumberComparator<String>());
    	for (int x=0; x<this.interfacciaOrario.getDatiBase().getTipiCodice().size(); x++){
    		sorter.setComparator(x+4, String.CASE_INSENSITIVE_ORDER);
    	}
        jTable.setRowSorter(sorter);
        // Adds clipboard handling to the table.
        new TableClipboardHandler(jTable);
        
        // the column model
        columnModel = new ColumnVisibilityModel(jTable);

        /*
		 * assign it to the table
		 */
        jTable.setColumnModel(columnModel);
        // Setting the model again after swapping in columnModel makes JTable build its columns
        // into the new column model.
        jTable.setModel(tableModel);
        Map<Integer, Integer> columnWidthsMap = null;
        Map<String, Integer> origineMapping = null;
        // Saved widths are read only if present, and the saved layout mapping only alongside them.
        if (propertiesMap.get("larghezzaCol")!=null){ // larghezze delle colonne salvate
        	columnWidthsMap = (Map<Integer, Integer>)propertiesMap.get("larghezzaCol");
        	if (propertiesMap.get("mapping")!=null){
        		origineMapping = (Map<String, Integer>)propertiesMap.get("mapping");
        	}
        }
        // If a saved width is missing for a position, its null cannot unbox to int. That
        // exception, or any other, ends the restore quietly and leaves the remaining columns at
        // their default widths.
        try{ // se ho salvato lo stato di una tabella corta e ne carico una lunga questo catch mi salva
        	 columnModel.restoreLayout(origineMapping);
             // The width for position i comes from key i, matching how close() stores the widths.
             for (int i=0;i<columnModel.getColumnCount2(true);i++){
                        columnModel.getColumnAt(i, true).setPreferredWidth(columnWidthsMap.get(i));
             }
        }
        catch (Exception e){	        	 
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        // EditableTable is the application's table subclass, used instead of a plain JTable.
        jTable = new EditableTable();
        jButtonSalva = new JButton();
        jButtonElimina = new JButton();

        // Closing does nothing by itself; ClassificaTreniWindowListener routes the close to
        // close(), which saves the layout and disposes the frame.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        // The window cannot shrink below 500 by 261 pixels.
        setMinimumSize(new Dimension(500, 261));
        addWindowListener(new ClassificaTreniWindowListener(this));

        // jScrollPane1
        jScrollPane1.setBorder(BorderFactory.createEtchedBorder());
        // jTable
        jTable.setModel(tableModel);
        // Double clicks reach onTableMouseClicked to edit the color column.
        jTable.addMouseListener(new ClassificaTreniMouseListener(this));

        jScrollPane1.setViewportView(jTable);

        // Placeholder text; the constructor replaces it with the localized label.
        jButtonSalva.setText("jButton1");
        jButtonSalva
                .addActionListener(new ClassificaTreniSaveListener(this));

        jButtonElimina.setText("jButton1");
        jButtonElimina
                .addActionListener(new ClassificaTreniDeleteListener(this));

        // Layout
        GroupLayout layout = new GroupLayout(
                getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally the table fills the width, with save on the left and delete pushed to the
        // right by a stretchable gap.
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
                                        464, Short.MAX_VALUE)
                                .addGroup(layout.createSequentialGroup().addComponent(
                                                jButtonSalva).addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED,
                                                GroupLayout.DEFAULT_SIZE,
                                                Short.MAX_VALUE).addComponent(
                                                jButtonElimina)))
                        .addContainerGap()));
        // Vertically the table takes the extra height, and both buttons share one baseline row at
        // the bottom.
        layout.setVerticalGroup(layout.createParallelGroup(
                GroupLayout.Alignment.LEADING).addGroup(
                GroupLayout.Alignment.TRAILING,
                layout
                        .createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jScrollPane1,
                                GroupLayout.DEFAULT_SIZE,
                                181, Short.MAX_VALUE)
                        .addPreferredGap(
                                LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout
                                .createParallelGroup(
                                        GroupLayout.Alignment.BASELINE)
                                .addComponent(jButtonSalva).addComponent(jButtonElimina))
                        .addContainerGap()));
        // Packs to preferred size; the constructor then applies any saved bounds through
        // restoreWindow.
        pack();
    }
 
	//GESTIONE EVENTI REGISTRATTI
	/**
	 * save button clicked
	 * @param evt
	 */
	void onSaveClicked(ActionEvent evt) {
		// SaveFeedback performs the save and reports its outcome. The color renderer is then
		// reinstalled on view column 1, the column the constructor set up.
		SaveFeedback.showSaveResult(interfacciaOrario, this);
		jTable.getColumnModel().getColumn(1).setCellRenderer(new ColorCellRenderer(true));
	}

	/**
	 * window is closing
	 * @param evt
	 */
	void onWindowClosing(WindowEvent evt) {
		close();
	}

	/**
	 * mouse clicked on table
	 * @param evt
	 */
	void onTableMouseClicked(MouseEvent evt) {
		// Only a double click on model column 1 acts. Converting to model indexes keeps this
		// correct after columns are moved or rows are sorted.
		int colonnaSelezionata =
			this.jTable.convertColumnIndexToModel(this.jTable.columnAtPoint(evt.getPoint()));
		if ((colonnaSelezionata==1) && (evt.getClickCount()>1)){
			int rigaSelezionata =
				this.jTable.convertRowIndexToModel(this.jTable.rowAtPoint(evt.getPoint()));
			Object objectColore = tableModel.getValueAt(rigaSelezionata, colonnaSelezionata);
			// A cell that does not hold a Color opens the chooser on black.
			Color colore = Color.black;
			if (objectColore instanceof Color) {
				colore = (Color)objectColore;
			}
            Color color = JColorChooser.showDialog(this, testi
                .getString("ClassificaTreni.colore"), colore);
            // A cancelled chooser returns null and leaves the cell unchanged; otherwise the new
            // color goes through the model into column 1.
            if (color != null) {
        		tableModel.setValueAt(color, rigaSelezionata, 1);
            }
		}
	}

	/**
	 * cancellazione classi treno
	 * @param evt
	 */
	final void onDeleteClicked(ActionEvent evt) {

		// Collects the selected rows as model indexes. The set drops duplicates, and rows without
		// a category are skipped.
		int[] selectedRows = jTable.getSelectedRows();
		HashSet<IDatiCategoriaTreno> toDelete = new HashSet<IDatiCategoriaTreno>();
		for (int i = 0; i < selectedRows.length; i++) {
			int rigaCorrente = this.jTable.convertRowIndexToModel(selectedRows[i]);
			IDatiCategoriaTreno categoriaTreno = tableModel.getTreno(rigaCorrente);
			if (categoriaTreno != null) {
				toDelete.add(categoriaTreno);
			}
		}
		// delete all selected categories
		
		List<IDatiCategoriaTreno> catNotDeletable = new ArrayList<IDatiCategoriaTreno>();
		
		// The used-ID list is read once for each click, not once per category.
		List<Integer> usedIDCat = con.leggiIDCategorieUsateCrossScenario();
		
		for (IDatiCategoriaTreno cat : toDelete) {
			// Because of the short-circuit, rimuovi is attempted only for categories not in use
			// anywhere. A false result from rimuovi also marks the category as not deletable.
			boolean canDelete = !usedIDCat.contains(cat.getID()) && interfacciaOrario.getDatiBase().getCategorieTreno().rimuovi(cat.getID());
			if (!canDelete) {
				catNotDeletable.add(cat);
			}
		}

		if (!catNotDeletable.isEmpty()) {
			String eStrings = "";
			String comma = "";
			// At most five names are listed per line of the warning.
			int maxCount = 5;
			if (catNotDeletable.size() > maxCount) {
				// A list longer than five starts on a fresh line below the message text.
				eStrings = "\n";
			}
			// Names are described by the first mandatory code type, or by the first code type if
			// none is mandatory. It stays null when there are no code types.
			IDatiTipoCodice useThis = null;
			for (IDatiTipoCodice c : interfacciaOrario.getDatiBase().getTipiCodice()) {
				if ((useThis == null) || c.isObbligatorio()) {
					useThis = c;
				}
				if (c.isObbligatorio()) {
					break;
				}
			}
			// For example, seven names A to G produce "\nA, B, C, D, E, \nF, G": a newline goes
			// before every fifth name after the first.
			int index = 0;
			for (IDatiCategoriaTreno c : catNotDeletable) {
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
			// The joined names fill the placeholder of the localized warning text.
			Dialogs.showMessageWithType(this,
					MessageFormat.format(
							testi.getString("ClassificaTreni.categorieNonEliminabili"),
							eStrings),
					testi.getString("Generic.warning"),
					Dialogs.WARNING_MESSAGE_TYPE);
		}
		// Columns and data are refreshed even when nothing was removed.
		tableModel.refreshColumns();
		tableModel.fireTableDataChanged();
	}

	@Override
	public void print(){}
	@Override
	public void save(){}
	
	/**
	 * finito di usare
	 */
	@Override
	public void close() {
		// The base-frame close runs first, and the layout is saved afterwards.
		super.closeTrenoFrame();
		/*
		 * preleva le informazioni sulla finestra corrente,
		 * salva il layout della tabella
		 */
    	Map<String, Object> propertiesMap = trenoBase.getCatalogData(
    		"Categorie");
		WindowPlacement.saveWindowState(this, propertiesMap);
		Map<Integer, Integer> propTable = new HashMap<Integer, Integer>();
		// Widths are keyed by column position, the same keys the constructor reads back.
		for (int i=0;i<columnModel.getColumnCount2(true);i++){
			TableColumn currentColumn = columnModel.getColumnAt(i, true);
			propTable.put(i, currentColumn.getWidth()); 
		}
		
		Map<String, Integer> origineMapping = columnModel.saveLayout();
		propertiesMap.put("larghezzaCol", propTable);
		propertiesMap.put("mapping", origineMapping );
		// Pairs with the getInstance call in the constructor; dispose comes last.
		TimetableFactory.release(this);
		this.dispose();
	}

	/*
	 * (non-Javadoc)
	 * @see com.cymelia.data.model.AscoltatoreDati#dataRefreshed(com.cymelia.data.model.FiltroTreni)
	 */
	@Override
	public void dataRefreshed(FiltroTreni filtro) {
		aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);
		// The table is reloaded only when the refresh reports changed shared data; the save button
		// state is updated every time.
		if (filtro.datiComuniModificati) {
			refreshTableData();
		}
	}

	@Override
	public void aggiornaBottoneSalva() {
		aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);
	}

	private void refreshTableData() {
		// The columns are rebuilt first. Any column whose class is Color then draws with the color
		// renderer, with no per-column setup.
		tableModel.refreshColumns();
        jTable.setDefaultRenderer(Color.class, new ColorCellRenderer(true));
	}

}
