/*
 * Swing window that lists every line of the timetable's network in a sortable, filterable table
 * and lets the user create, edit, delete and import lines, or copy a line's name to all code
 * types. The constructor gets an InterfacciaOrario from TimetableFactory and builds the
 * components. It then restores state stored in the scenario data under "Linee" and loads the lines
 * through reloadData before it creates the LineTableModel. reloadData also works out each line's
 * first and last locality by chaining its DN and DC arcs. Listener objects added in initComponents
 * and the constructor drive the on* handlers, and dataRefreshed reloads the list when shared data
 * or infrastructure change. close writes the code type, window placement and column layout back to
 * the scenario data and releases the timetable handle.
 */
package com.cymelia.editor;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.SaveFeedback;
import com.cymelia.database.TimetableFactory;
import com.cymelia.editorlinee.EditorLinee;
import com.cymelia.editorlinee.ImportLineaDaExcelFrame;
import com.cymelia.editorlinee.ImportLineaTemplateCreator;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiCorridoioArco;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiArco;
import com.cymelia.strutture.IDatiCorridoio;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import com.cymelia.fondamentali.CellRenderer;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.TrainNumberComparator;
import com.cymelia.fondamentali.SearchField;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.TableClipboardHandler;
import com.cymelia.fondamentali.ViewHelpers;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.stato.ColumnVisibilityModel;

public class LineeFrame extends BaseFrame implements AscoltatoreDati, DocumentHandle {
	
    /**
     * Owner of the resource bundle and of the per-scenario state maps read in the constructor,
     * onCreateTemplate and close.
     */
    private TrenoBase trenoBase;
    private ResourceBundle testi;
    /**
     * False while the constructor runs and while reloadData swaps the code-type combo model; true
     * otherwise.
     */
    public boolean inizializzato;

    LineTableModel tableModel;
	private TipoCodiceComboBox tipoCodiceModel;
    private List<DatiLinea> listaDatiLinee;
    /**
     * Line id to the id of the destination of the last arc in its DN/DC chain, or null when the
     * line has no such arcs; rebuilt by reloadData.
     */
    Map<Integer, Integer> mapDestinazioni;
    /**
     * Line id to the id of the origin of the first arc in its DN/DC chain, or null when the line
     * has no such arcs; rebuilt by reloadData.
     */
    Map<Integer, Integer> mapProvenienze;
    /**
     * Corridor chosen in the corridor combo; null when the "none" entry or an unmatched name is
     * selected, and then passed to the table model as such.
     */
    private Integer idCorridoioSelezionato;
    Map<Integer, IDatiCorridoio> mapCorridoi;
    /**
     * Column index to width, read from the scenario state in the constructor and written back in
     * close using the same indices.
     */
    private Map<Integer, Integer> larghezzaCol;
    /**
     * Column layout produced by columnModel.saveLayout in close and handed back to restoreLayout
     * in the constructor.
     */
    private Map<String, Integer> mapping;
    private ColumnVisibilityModel columnModel;

    /**
     * Result codes of validateLines: 0 for no problem, 1 for a line without usable names, 2 for a
     * name repeated under the same key.
     */
    private int NO_ERR = 0;
    private int LINEA_SENZA_NOMI = 1;
    private int NOMI_LOCALITA_RIPETUTE = 2;
    InterfacciaOrario interfacciaOrario;

	/**
	 * When true, reloadData returns at once; set only through setRefreshEnabled.
	 */
	private boolean doNotRefresh = false;
	private JButton jButtonCopiaNomi;
	private JButton jButtonCreateImportTemplate;
	private JButton jButtonElimina;
	private JButton jButtonModifica;
	private JButton jButtonNuovaLineaDaImportExcel;
	private JButton jButtonNuovo;
	private JButton jButtonSalva;
	JCheckBox jCheckBoxFastEdit;
	private JComboBox<IDatiTipoCodice> jComboBoxTipiCodice;
	private JComboBox<String> jComboCorridoi;
	private JLabel jLabelFiltroPerCorridoio;
	private JLabel jLabelFiltroPerNomeLinea;
	private JLabel jLabelFiltroPerStazione;
	private JLabel jLabelTipoCodice;
	private JScrollPane jScrollPane1;
	private JTable jTable;
	SearchField searchFieldFiltroNomeLinea;
	SearchField searchFieldFiltroStazione;

	/**
	 * Builds the components only, with no timetable, texts or saved state.
	 */
	public LineeFrame() {
		initComponents();
	}

	public LineeFrame(TrenoBase trenoBase) {
        this.inizializzato = false;

		this.trenoBase = trenoBase;
		testi = trenoBase.bundle;

		// Acquired with this frame as the holder; close releases it again with
		// TimetableFactory.release(this).
		interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);

		// Ricaviamo la lista dei tipi di codice a disposizione dell'utente.
        tipoCodiceModel = new TipoCodiceComboBox(interfacciaOrario.getAnagrafica().getTipiCodice());

		// Inizializzazione componenti
		initComponents();

		// Carica i testi
		setTitle(testi.getString("Linee.titolo"));
        // Captions set here replace the placeholder texts given in initComponents.
        aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);
		jButtonSalva.setText(testi.getString("Generic.salva"));
		jButtonNuovo.setText(testi.getString("Linee.nuovo"));
		jButtonModifica.setText(testi.getString("Linee.modifica"));
		jButtonElimina.setText(testi.getString("Linee.elimina"));
		jLabelTipoCodice.setText(testi.getString("Generic.tipoCodice"));
		jLabelFiltroPerStazione.setText(testi.getString("Linee.filtraPerStazione"));
		jLabelFiltroPerCorridoio.setText(testi.getString("Linee.filtraPerCorridoio"));
		jCheckBoxFastEdit.setText(testi.getString("Linee.modificaRapida"));
		jButtonCopiaNomi.setText(testi.getString("Linee.copiaNomi"));
		jButtonCreateImportTemplate.setText(testi.getString("Linee.creaImportTemplate"));
		jButtonNuovaLineaDaImportExcel.setText(testi.getString("Linee.nuovaLineaDaImportExcel"));

		// Same scenario key that onCreateTemplate and close use, so everything the window
		// remembers lives in one map.
		Map<String, Object> stato = trenoBase.getScenarioData("Linee");

		// Si imposta la dimensione della finestra in base alle dimensioni salvate in precedenza.
		WindowPlacement.restoreWindow(this, stato);

		// Si ripristina il tipo di codice selezionato in precedenza
		Integer idTipoCodice = (Integer) stato.get("TipoCodice");
		// The restored selection survives the call to reloadData below, which carries the selected
		// item over to a freshly built combo model.
		if (idTipoCodice != null) {
			tipoCodiceModel.selectById(idTipoCodice);
		}

		// tableModel is still null here, so this call changes nothing; the code type is pushed to
		// the model explicitly once the model exists.
		onTipoCodiceChanged(null);
		
		
		// Must run before the LineTableModel is created, because the model is built from the
		// listaDatiLinee list filled here.
		reloadData();

		CellRenderer renderer = new CellRenderer();
		// The custom column model is installed before the data model so that restoreLayout and the
		// width loop below act on it.
		columnModel = new ColumnVisibilityModel(jTable);
		jTable.setColumnModel(columnModel);
		jTable.setDefaultRenderer(Object.class, renderer);
		tableModel = new LineTableModel(this, trenoBase, jTable, interfacciaOrario.getRete().getLocalita(), listaDatiLinee, interfacciaOrario.getAnagrafica().getTipiCodice());
		tableModel.setTipoCodice(tipoCodiceModel.getSelectedItem());
		jTable.setModel(tableModel);

		if (stato.get("larghezzaCol") != null) {
			larghezzaCol = (Map<Integer, Integer>) stato.get("larghezzaCol");
		}

		if (stato.get("mapping") != null) {
			mapping = (Map<String, Integer>) stato.get("mapping");
		}

		// With no saved widths larghezzaCol is null, and with fewer saved entries than columns a
		// null width fails to unbox; either exception is swallowed and the remaining columns keep
		// their default widths.
		try{
			columnModel.restoreLayout(mapping);
			for (int i = 0; i < columnModel.getColumnCount2(true); i++) {
				columnModel.getColumnAt(i, true).setPreferredWidth(larghezzaCol.get(i));
			}
		}catch (Exception e){}


		// Column 0 sorts with TrainNumberComparator and columns 1 to 3 sort case-insensitively;
		// the other columns use the sorter's default ordering.
		TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(tableModel);
		sorter.setComparator(0, new TrainNumberComparator());
		sorter.setComparator(1, String.CASE_INSENSITIVE_ORDER);
		sorter.setComparator(2, String.CASE_INSENSITIVE_ORDER);
		sorter.setComparator(3, String.CASE_INSENSITIVE_ORDER);
		jTable.setRowSorter(sorter);

		// Si intercettano i cambiamenti di selezione nella tabella linee.
		jTable.getSelectionModel().addListSelectionListener(tableModel);
		// The table model listens to both row and column selection, so it is notified when either
		// the selected row or the selected cell changes.
		jTable.getColumnModel().getSelectionModel().addListSelectionListener(tableModel);

		
		// Runs after tableModel is set, so any corridor handler fired by filling the combo can
		// already reach the model.
		refreshCorridoi();

		jTable.addMouseListener(new TableFastEditMouseAdapter(this));

		searchFieldFiltroStazione.getDocument().addDocumentListener(new StationFilterListener(this));
		searchFieldFiltroNomeLinea.getDocument().addDocumentListener(new LineNameFilterListener(this));


        // Aggiungiamo un listener per i comandi copia ed incolla
        new TableClipboardHandler(jTable);

        // Set only after every listener is attached, so code that checks inizializzato ignores
        // events raised during construction.
        inizializzato = true;

	}

	// Ordina gli archi DN/DC della linea in sequenza e restituisce la localita' di partenza.
	private Integer findFirstLocality(Integer idLinea) {
		// Collects only the arcs of this line whose use is DN or DC; arcs with any other use play
		// no part in the endpoints.
		Set<DatiArco> set = new HashSet<>();
	    for (DatiArco arco : interfacciaOrario.getRete().getArchi().values()) {
	        if (idLinea.equals(arco.idLinea) && (IDatiArco.UsoArco.DN.equals(arco.usoArco) || IDatiArco.UsoArco.DC.equals(arco.usoArco))) {
	            set.add(arco);
	        }
	    }
	    LinkedList<DatiArco> sortedList = new LinkedList<>();
	    int lastSetSize = 0;
	    // Each pass moves into sortedList every arc that connects to either end of the chain, and
	    // the loop stops after a pass that removes nothing. An empty set never enters the loop, so
	    // the method returns null.
	    while (set.size() != lastSetSize) {
	        lastSetSize = set.size();
	        for (Iterator<DatiArco> iterator = set.iterator(); iterator.hasNext();) {
                DatiArco dal = iterator.next();
                if (IDatiArco.UsoArco.DN.equals(dal.usoArco) || IDatiArco.UsoArco.DC.equals(dal.usoArco)) {
                    // The first arc the HashSet yields seeds the chain. For arcs A-B, B-C and C-D
                    // seeded with B-C, C-D is appended and A-B prepended, giving the start A.
                    if (sortedList.isEmpty()) {
                    	sortedList.add(dal);
                        iterator.remove();
                    } else if (dal.idLocalitaProvenienza == sortedList.getLast().idLocalitaDestinazione) {
                    	sortedList.addLast(dal);
                        iterator.remove();
                    } else if (dal.idLocalitaDestinazione == sortedList.getFirst().idLocalitaProvenienza) {
                    	sortedList.addFirst(dal);
                        iterator.remove();
                    }
                }
	        }
	    }
	    // Returns the origin of the chain's first arc, for example A for the chain A-B, B-C, C-D.
	    return  sortedList.isEmpty() ? null : sortedList.getFirst().idLocalitaProvenienza;
	}

	// Ordina gli archi DN/DC della linea in sequenza e restituisce la localita' di arrivo.
	private Integer findLastLocality(Integer idLinea) {
		// Same DN/DC chaining as findFirstLocality, differing only in which end of the chain is
		// returned.
		Set<DatiArco> set = new HashSet<>();
	    for (DatiArco arco : interfacciaOrario.getRete().getArchi().values()) {
	        if (idLinea.equals(arco.idLinea) && (IDatiArco.UsoArco.DN.equals(arco.usoArco) || IDatiArco.UsoArco.DC.equals(arco.usoArco))) {
	            set.add(arco);
	        }
	    }
	    LinkedList<DatiArco> sortedList = new LinkedList<>();
	    int lastSetSize = 0;
	    // Passes repeat until one removes no arc; with no DN/DC arcs for the line the loop is
	    // skipped and null is returned.
	    while (set.size() != lastSetSize) {
	        lastSetSize = set.size();
	        for (Iterator<DatiArco> iterator = set.iterator(); iterator.hasNext();) {
                DatiArco dal = iterator.next();
                if (IDatiArco.UsoArco.DN.equals(dal.usoArco) || IDatiArco.UsoArco.DC.equals(dal.usoArco)) {
                    if (sortedList.isEmpty()) {
                    	sortedList.add(dal);
                        iterator.remove();
                    } else if (dal.idLocalitaProvenienza == sortedList.getLast().idLocalitaDestinazione) {
                    	sortedList.addLast(dal);
                        iterator.remove();
                    } else if (dal.idLocalitaDestinazione == sortedList.getFirst().idLocalitaProvenienza) {
                    	sortedList.addFirst(dal);
                        iterator.remove();
                    }
                }
	        }
	    }
	    // Returns the destination of the chain's last arc, for example D for the chain A-B, B-C,
	    // C-D.
	    return  sortedList.isEmpty() ? null : sortedList.getLast().idLocalitaDestinazione;
	}

	/** Crea e dispone i componenti della finestra. */
	@SuppressWarnings("unchecked")
	private void initComponents() {

        jLabelTipoCodice = new JLabel();
        jComboBoxTipiCodice = new JComboBox<>();
        jButtonSalva = new JButton();
        jButtonNuovo = new JButton();
        jButtonModifica = new JButton();
        jButtonElimina = new JButton();
        jScrollPane1 = new JScrollPane();
        jTable = new JTable();
        jComboCorridoi = new JComboBox<>();
        jLabelFiltroPerCorridoio = new JLabel();
        jCheckBoxFastEdit = new JCheckBox();
        searchFieldFiltroStazione = new SearchField();
        jLabelFiltroPerStazione = new JLabel();
        jButtonCopiaNomi = new JButton();
        searchFieldFiltroNomeLinea = new SearchField();
        jLabelFiltroPerNomeLinea = new JLabel();
        jButtonCreateImportTemplate = new JButton();
        jButtonNuovaLineaDaImportExcel = new JButton();

        // The window is not disposed automatically when closed; disposal happens in close, after
        // the window state has been saved.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        addWindowListener(new WindowClosingForwarder(this));
        // Placeholder texts set here are replaced with bundle texts by the one-argument
        // constructor.
        jLabelTipoCodice.setText("jLabel1");

        // Reads the tipoCodiceModel field, which the one-argument constructor fills before calling
        // this method.
        jComboBoxTipiCodice.setModel(tipoCodiceModel);
        jComboBoxTipiCodice.addItemListener(new ItemStateForwarder(this));

        jButtonSalva.setText("jButton1");
        jButtonSalva.addActionListener(new ExportForwarder(this));

        jButtonNuovo.setText("jButton2");
        jButtonNuovo.addActionListener(new NewForwarder(this));

        jButtonModifica.setText("Modifica");
        jButtonModifica.addActionListener(new EditForwarder(this));

        jButtonElimina.setText("Elimina");
        jButtonElimina.addActionListener(new DeleteForwarder(this));

        jScrollPane1.setBorder(BorderFactory.createEtchedBorder());

        // Empty placeholder model; the constructor replaces it with a LineTableModel.
        jTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        jScrollPane1.setViewportView(jTable);

        jComboCorridoi.addItemListener(new SecondItemListener(this));

        jLabelFiltroPerCorridoio.setText("jLabel1");

        jCheckBoxFastEdit.setText("FastEdit");
        jCheckBoxFastEdit.addItemListener(new FastEditItemListener(this));

        jLabelFiltroPerStazione.setText("Filter by station");

        jButtonCopiaNomi.setText("CopiaNomi");
        jButtonCopiaNomi.addActionListener(new CopyNamesForwarder(this));

        jLabelFiltroPerNomeLinea.setText("Filter by line name");

        jButtonCreateImportTemplate.setText("template");
        jButtonCreateImportTemplate.addActionListener(new CreateTemplateForwarder(this));

        jButtonNuovaLineaDaImportExcel.setText("import excel");
        jButtonNuovaLineaDaImportExcel.addActionListener(new ImportExcelForwarder(this));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the table spans the full width above a row of buttons, with Save on the
        // left, then the template and import buttons, then copy-names, new, edit and delete. Above
        // the buttons, the code-type row and the right-aligned filter labels sit beside one column
        // holding the name field, the corridor combo and the station field.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 835, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jButtonSalva)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonCreateImportTemplate)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonNuovaLineaDaImportExcel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonCopiaNomi)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonNuovo)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonModifica)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonElimina))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jLabelTipoCodice)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jComboBoxTipiCodice, GroupLayout.PREFERRED_SIZE, 220, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jCheckBoxFastEdit)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jLabelFiltroPerCorridoio))
                            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addGap(0, 0, Short.MAX_VALUE)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabelFiltroPerNomeLinea, GroupLayout.Alignment.TRAILING)
                                    .addComponent(jLabelFiltroPerStazione, GroupLayout.Alignment.TRAILING))))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(searchFieldFiltroNomeLinea, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jComboCorridoi, 0, 220, Short.MAX_VALUE)
                            .addComponent(searchFieldFiltroStazione, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                .addContainerGap())
        );
        // Vertically the table is stacked first and stretches, followed by the code-type/corridor
        // row, the station filter, the line-name filter and finally the button row.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 347, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelTipoCodice)
                    .addComponent(jComboBoxTipiCodice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jComboCorridoi, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelFiltroPerCorridoio)
                    .addComponent(jCheckBoxFastEdit))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(searchFieldFiltroStazione, GroupLayout.DEFAULT_SIZE, 27, Short.MAX_VALUE)
                    .addComponent(jLabelFiltroPerStazione))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(searchFieldFiltroNomeLinea, GroupLayout.DEFAULT_SIZE, 27, Short.MAX_VALUE)
                    .addComponent(jLabelFiltroPerNomeLinea))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonSalva)
                    .addComponent(jButtonElimina)
                    .addComponent(jButtonModifica)
                    .addComponent(jButtonNuovo)
                    .addComponent(jButtonCopiaNomi)
                    .addComponent(jButtonCreateImportTemplate)
                    .addComponent(jButtonNuovaLineaDaImportExcel))
                .addContainerGap())
        );

        // Sizes the window to its preferred layout; the constructor then applies any saved
        // placement.
        pack();
    }

	/**
	 * Opens EditorLinee with a null id for a new line in the selected code type, but only when at
	 * least one manager exists for that code type.
	 */
	void onNew(ActionEvent evt){
		// Se non ci sono gestori non permettiamo la creazione della linea.
		if (interfacciaOrario.getAnagrafica().getGestori().getPerTipoCodice(tipoCodiceModel.getSelectedItem()).isEmpty()) {
			Dialogs.showMessageWithType(this, testi.getString("Linee.nessunGestore"), "", Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}
		EditorLinee nuovo = new EditorLinee(trenoBase, null, tipoCodiceModel.getSelectedItem());
		nuovo.setVisible(true);
	}

	/**
	 * Edits only the lead selected row. It shows the no-manager error and returns when no manager
	 * exists, then runs the other checks in checkEditable before opening EditorLinee with the
	 * line's id.
	 */
	void onEdit(ActionEvent evt){
		if (jTable.getSelectedRow() < 0) {
			return;
		}

		// Se non ci sono gestori non permettiamo la modifica della linea.
		if (interfacciaOrario.getAnagrafica().getGestori().getPerTipoCodice(tipoCodiceModel.getSelectedItem()).isEmpty()) {
			Dialogs.showMessageWithType(this, testi.getString("Linee.nessunGestore"), "", Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}

		if (!checkEditable()) {
			return;
		}

		// The view row is mapped through the row sorter to a model row, which indexes
		// listaLineeFiltrate, so that list must stay in model-row order.
		DatiLinea linea = tableModel.listaLineeFiltrate.get(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()));

		EditorLinee nuovo = new EditorLinee(trenoBase, linea.getID(), tipoCodiceModel.getSelectedItem());
		nuovo.setVisible(true);

	}

	/**
	 * Runs three checks in order and stops at the first one that fails, showing its error:
	 * managers for the selected code type, locality types, and arc types.
	 */
	private boolean checkEditable(){
		// Se non ci sono gestori non permettiamo la creazione di una linea.
		if (interfacciaOrario.getAnagrafica().getGestori().getPerTipoCodice(tipoCodiceModel.getSelectedItem()).isEmpty()) {
			Dialogs.showMessageWithType(this, testi.getString("Linee.nessunGestore"), "", Dialogs.ERROR_MESSAGE_TYPE);
			return false;
		}

		// Se non ci sono tipi di localita' non si permette la creazione di una linea.
		if (interfacciaOrario.getAnagrafica().getTipiDiLocalita().getAll().isEmpty()) {
			Dialogs.showMessageWithType(this, testi.getString("Linee.nessunTipoLocalita"), "", Dialogs.ERROR_MESSAGE_TYPE);
			return false;
		}

		// Se non ci sono tipi di arco non permettiamo la creazione di arco di una linea.
		if (interfacciaOrario.getAnagrafica().getTipiDiArco().getAll().isEmpty()) {
			Dialogs.showMessageWithType(this, testi.getString("Linee.nessunTipoArco"), "", Dialogs.ERROR_MESSAGE_TYPE);
			return false;
		}

		return true;
	}

	/**
	 * Asks for confirmation, deletes each selected line through the network and reports the
	 * outcome. Full success, a single total failure with its dependencies, several total failures
	 * and a partial failure each get their own message.
	 */
	void onDelete(ActionEvent evt){

		if (jTable.getSelectedRowCount() == 0) {
			return;
		}

		if (Dialogs.askYesNo(this, testi.getString("Linee.confermaEliminazione"), null, Dialogs.YES_NO_OPTION_TYPE) == Dialogs.YES_RESULT) {
			// Line ids are read from model column 0 before any deletion, so the later steps do not
			// depend on table rows that may change as lines are removed.
			int[] selRows = jTable.getSelectedRows();
			int[] modelRowNum = new int[selRows.length];

			// Si recuperano gli id delle linee nel modello e si procede con l'eliminazione
			// effettiva.
			for (int i = 0; i < selRows.length; i++) {
				int modelRow = jTable.convertRowIndexToModel(selRows[i]);
				modelRowNum[i] = (Integer) tableModel.getValueAt(modelRow, 0);
			}

			List<Integer> okList = new ArrayList<>();
			List<Integer> failList = new ArrayList<>();

			for (int i = 0; i < modelRowNum.length; i ++) {

				// Progress shown as the current index and the total, for example steps 1 of 3, 2
				// of 3 and 3 of 3 when three lines are selected.
				setMessaggio(MessageFormat.format(testi.getString("Linee.eliminazioneLineaInCorso"), i + 1, modelRowNum.length));

				Integer idLinea = modelRowNum[i];

				// eliminaLinea reports failure with false; each id ends up in exactly one of
				// okList or failList.
				boolean ok = interfacciaOrario.getRete().eliminaLinea(idLinea);
				if (!ok) {
					failList.add(idLinea);
				} else {
					okList.add(idLinea);
				}
			}

			// Caso in cui la cancellazione non ha rilevato problemi.
			if (failList.isEmpty()) {
				if (okList.size() == 1) {
					Dialogs.showMessageWithType(this, testi.getString("Linee.eliminazioneLineaSingolaOk"), testi.getString("Linee.fatto"), Dialogs.INFORMATION_MESSAGE_TYPE);
				} else {
					Dialogs.showMessageWithType(this, testi.getString("Linee.eliminazioneLineeMultipleOk"), testi.getString("Linee.fatto"), Dialogs.INFORMATION_MESSAGE_TYPE);
				}
			} else {
				if (okList.isEmpty()) {
					// Tutte le tratte non eliminate.
					if (failList.size() == 1) {
						// Stampiamo l'elenco dei treni collegati
						Set<Integer> idArchi = new HashSet<>();
						int idLinea = failList.iterator().next();
						// This collects every arc of the line whatever its use, unlike the DN/DC
						// filtering in findFirstLocality.
						for (DatiArco arco : interfacciaOrario.getRete().getArchi().values()) {
							if (arco != null && idLinea == arco.idLinea) {
								idArchi.add(arco.idArco);
							}
						}
						
						List<TrenoRiferimento> trainListSingle = new ArrayList<>();
						List<Integer> trainListGroupForward = new ArrayList<>();
						List<Integer> trainListGroupBackward = new ArrayList<>();
						List<IDatiCorridoio> corridoioList = new ArrayList<>();
						
						// gather dependencies
						for (TrenoRiferimento t : interfacciaOrario.getTreni().getTreni()) {
							if (t.getIDFamiglia() == null) {
								for (DatiPercorsoLocalita percorso: interfacciaOrario.getTreni().getPercorso(t)) {
									if (percorso.datiPercorsoArco == null) {
										continue;
									}
									if (idArchi.contains(percorso.datiPercorsoArco.idArco)) {
										trainListSingle.add(t);
										System.err.println("Single train\t" + interfacciaOrario.getTreni().getNumeroTreno(t));
										break;
									}
								}
							}
						}
						// A family is recorded as forward when a path arc's idArco belongs to the
						// line and as backward when its idArcoInverso does. The contains checks
						// keep each family from appearing twice in the same list.
						for (Integer gruppo : interfacciaOrario.getFamiglie().getIdFamiglie()) {
							for (DatiFamigliaPercorsoLocalita percorso: interfacciaOrario.getFamiglie().getPercorsoFamiglia(gruppo)) {
								if (percorso.datiFamigliaPercorsoArco == null) {
									continue;
								}
								if (!trainListGroupForward.contains(gruppo)) {
									if (percorso.datiFamigliaPercorsoArco != null && idArchi.contains(percorso.datiFamigliaPercorsoArco.idArco)) {
										trainListGroupForward.add(gruppo);
										System.err.println("Train group normal direction\t" + interfacciaOrario.getFamiglie().getNomeFamiglia(gruppo));
									}
								}
								if (!trainListGroupBackward.contains(gruppo)) {
									if (percorso.datiFamigliaPercorsoArco != null && idArchi.contains(percorso.datiFamigliaPercorsoArco.idArcoInverso)) {
										trainListGroupBackward.add(gruppo);
										System.err.println("Train group inverse direction\t" + interfacciaOrario.getFamiglie().getNomeFamiglia(gruppo));
									}
								}
							}
						}
						// A corridor is listed once when any of its arcs, in either direction,
						// belongs to the line.
						for (IDatiCorridoio corridoio: interfacciaOrario.getRete().getCorridoi().values()) {
							for (DatiCorridoioArco ca: corridoio.getDatiCorridoioArchi()) {
								if (idArchi.contains(ca.idArco) || idArchi.contains(ca.idArcoInverso)) {
									corridoioList.add(corridoio);
									System.err.println("Corridor\t" + corridoio.getNomeCorridoio());
									break;
								}
							}
						}
						
						List<String> singleTrainList = trainListSingle.stream().map(x -> interfacciaOrario.getTreni().getNumeroTreno(x)).collect(Collectors.toList());
						List<String> trainListGroupNormalDirName = trainListGroupForward.stream().map(x -> interfacciaOrario.getFamiglie().getNomeFamiglia(x)).collect(Collectors.toList());
						List<String> trainListGroupInverseDirName = trainListGroupBackward.stream().map(x -> interfacciaOrario.getFamiglie().getNomeFamiglia(x)).collect(Collectors.toList());
						List<String> corridoioListName = corridoioList.stream().map(x -> x.getNomeCorridoio()).collect(Collectors.toList());
						
						// The four name lists are sorted case-insensitively before formatting. An
						// empty list is shown as the Linee.nessuno or Linee.nessuna text, and a
						// non-empty one goes through formatTruncatedList with the Linee.eAltriN or
						// Linee.eAltreN text.
						Collections.sort(singleTrainList, String.CASE_INSENSITIVE_ORDER);
						Collections.sort(trainListGroupNormalDirName, String.CASE_INSENSITIVE_ORDER);
						Collections.sort(trainListGroupInverseDirName, String.CASE_INSENSITIVE_ORDER);
						Collections.sort(corridoioListName, String.CASE_INSENSITIVE_ORDER);
						
						Dialogs.showMessageWithType(this, MessageFormat.format(
								testi.getString("Linee.erroreEliminazioneLineaSingola"),
								(singleTrainList.isEmpty() ? testi.getString("Linee.nessuno") : ViewHelpers.formatTruncatedList(singleTrainList, 1, 10, testi.getString("Linee.eAltriN"))),
								(trainListGroupNormalDirName.isEmpty() ? testi.getString("Linee.nessuna") : ViewHelpers.formatTruncatedList(trainListGroupNormalDirName, 1, 10, testi.getString("Linee.eAltreN"))),
								(trainListGroupInverseDirName.isEmpty() ? testi.getString("Linee.nessuna") : ViewHelpers.formatTruncatedList(trainListGroupInverseDirName, 1, 10, testi.getString("Linee.eAltreN"))),
								(corridoioListName.isEmpty() ? testi.getString("Linee.nessuno") : ViewHelpers.formatTruncatedList(corridoioListName, 1, 10, testi.getString("Linee.eAltriN")))),
								testi.getString("Linee.errore"), Dialogs.ERROR_MESSAGE_TYPE);
					} else {
						Dialogs.showMessageWithType(this, testi.getString("Linee.erroreEliminazioneTutteLinee"), testi.getString("Linee.errore"), Dialogs.ERROR_MESSAGE_TYPE);
					}
				} else {
					// Solo alcune tratte non eliminate
					String nomiTratte = "";
					// For each failed id, the loop scans the loaded lines and adds each match's
					// description in the selected code type, separated by ", ".
					for (Integer tb : failList) {
						for (DatiLinea linea : listaDatiLinee) {
							if (linea.getID() == tb) {
								if (!nomiTratte.isEmpty()) {
									nomiTratte += ", ";
								}
								nomiTratte += linea.getDescrizione(tipoCodiceModel.getSelectedItem());
							}
						}
					}
					Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("Linee.erroreEliminazioneAlcuneLinee"), nomiTratte), testi.getString("Linee.warning"), Dialogs.WARNING_MESSAGE_TYPE);
				}
			}
		}
	}

    /**
     * Delegates saving the timetable and reporting the result to SaveFeedback.
     */
    final void onExport(ActionEvent e) {
        SaveFeedback.showSaveResult(interfacciaOrario, this);
    }


	/**
	 * Guarded because the constructor calls it with a null event before tableModel exists.
	 */
	void onTipoCodiceChanged(ItemEvent e) {
		if (tableModel != null && tipoCodiceModel != null) {
			tableModel.setTipoCodice(tipoCodiceModel.getSelectedItem());
		}
	}

	/**
	 * The corridor is found by matching the combo's text to corridor names, taking the first match
	 * in map iteration order. The "none" entry normally matches no corridor, which leaves the
	 * filter null.
	 */
	void onCorridoioChanged(ItemEvent e) {

		idCorridoioSelezionato = null;
		for(int idCorridoio : mapCorridoi.keySet()) {
			IDatiCorridoio corridoio = mapCorridoi.get(idCorridoio);
			if (corridoio != null && corridoio.getNomeCorridoio().equals(jComboCorridoi.getSelectedItem().toString())) {
				idCorridoioSelezionato = idCorridoio;
				break;
			}
		}
		tableModel.setIdCorridoioSelezionato(idCorridoioSelezionato);
	}

	void onWindowClosing(WindowEvent e) {
		close();
	}

	void onFastEditChanged(ItemEvent e) {
		tableModel.setFastEdit(jCheckBoxFastEdit.isSelected());
	}

    /**
     * Returns an empty list when nothing is selected. Otherwise it maps each selected view row
     * through the sorter into listaLineeFiltrate, as onEdit does for a single row.
     */
    private List<DatiLinea> getSelectedLines() {
        if(jTable.getSelectedRow() < 0) {
            return Collections.emptyList();
        }
        return Arrays.stream(jTable.getSelectedRows())
                .mapToObj(i -> tableModel.listaLineeFiltrate.get(jTable.getRowSorter().convertRowIndexToModel(i)))
                .collect(Collectors.toList());
    }

    /**
     * Overwrites, for each selected line, the description of every other code type with the
     * description in the selected code type. With types A, B and C and A selected, a name "X"
     * under A is written to B and C.
     */
    final void onCopyNames(ActionEvent e) {
        for (DatiLinea l : getSelectedLines()) {
            for (IDatiTipoCodice s : interfacciaOrario.getAnagrafica().getTipiCodice()) {
                if (!s.equals(tipoCodiceModel.getSelectedItem())) {
                    l.setDescrizione(s, l.getDescrizione(tipoCodiceModel.getSelectedItem()));
                }
            }
        }
        // The descriptions change directly on the DatiLinea objects, so the table is told that all
        // its data changed in order to repaint.
        tableModel.fireTableDataChanged();
    }

	/**
	 * Asks first for an optional file, whose dialog can be cancelled without stopping the
	 * operation, and then for the .xlsx destination, whose cancellation ends it. Each dialog opens
	 * in the folder remembered from its last use.
	 */
	final void onCreateTemplate(ActionEvent e) {
		JFileChooser jfc = new JFileChooser();
		File selectedFile = null;
		Map<String, Object> stato = trenoBase.getScenarioData("Linee");

		// load default.speedtypes
		String regulationsFolder = (String) stato.getOrDefault("importRegulationsFolder", null);
		if (regulationsFolder != null) {
			File folder = new File(regulationsFolder);
			if (folder.exists()) {
				jfc.setCurrentDirectory(folder);
			}
		}
		SimpleFileFilter fileFilter = new SimpleFileFilter("default.speedtypes");
		jfc.setFileFilter(fileFilter);
		jfc.setDialogTitle("(optional) default.speedtypes file from trenissimo");
		// On cancel selectedFile stays null and is passed as such to ImportLineaTemplateCreator.
		if (jfc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			selectedFile = jfc.getSelectedFile();
			// A failure while remembering the folder is ignored and does not stop template
			// creation.
			try {
			stato.put("importRegulationsFolder", jfc.getSelectedFile().getParent());
			} catch (Exception ex) {}
				
		}
		
		
		jfc = new JFileChooser();
		String folder = (String) stato.getOrDefault("importFolder", null);
		if (folder != null) {
			File importDir = new File(folder);
			if (importDir.exists()) {
				jfc.setCurrentDirectory(importDir);
			}
		}

		SimpleFileFilter filter = new SimpleFileFilter(".xlsx");
		jfc.setFileFilter(filter);
		jfc.setDialogTitle("Template");
		if (jfc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		try {
		stato.put("importFolder", jfc.getSelectedFile().getParent());
		} catch (Exception ex) {}
		
		String selectedFileName = jfc.getSelectedFile().getAbsolutePath();
		// The extension is appended when missing, so "linee" becomes "linee.xlsx".
		if (!selectedFileName.endsWith(".xlsx")) {
			selectedFileName += ".xlsx";
		}

		ImportLineaTemplateCreator template = new ImportLineaTemplateCreator(interfacciaOrario, trenoBase, new File(selectedFileName), selectedFile);
		
		// Any exception during creation is reported with its message, and the success dialog is
		// then skipped.
		try {
			template.creaTemplate();
		} catch (Exception ex) {
			Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("Linee.erroreCreazioneTemplateImport"), ex.getMessage()), testi.getString("Linee.errore"), Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}

		Dialogs.showMessageWithType(this, testi.getString("Linee.templateImportCreato"), testi.getString("Linee.fatto"), Dialogs.INFORMATION_MESSAGE_TYPE);
	}

	/**
	 * Opens the spreadsheet import window for the code type currently selected.
	 */
	final void onImportExcel(ActionEvent e) {
		ImportLineaDaExcelFrame frame = new ImportLineaDaExcelFrame(interfacciaOrario, trenoBase, tipoCodiceModel.getSelectedItem());
		frame.setVisible(true);
	}

	/**
	 * Rebuilds the corridor combo: a "none" entry at index 0, then corridor names sorted
	 * case-insensitively, selecting the entry whose name matches the corridor previously chosen.
	 */
	private void refreshCorridoi() {
		
		// Assigned before the combo is modified, so a handler reacting to the combo changes below
		// already sees the current corridors.
		mapCorridoi = interfacciaOrario.getRete().getCorridoi();

		jComboCorridoi.setEnabled(false);
		jComboCorridoi.removeAllItems();
		jComboCorridoi.addItem(testi.getString("Linee.nessuno"));
		jComboCorridoi.setSelectedIndex(0);
		List<String> nomiCorridoi = new LinkedList<>();
		String corridoioSelTxt = "";
		for(int idCorridoio : mapCorridoi.keySet()) {
			IDatiCorridoio corridoio = mapCorridoi.get(idCorridoio);
			nomiCorridoi.add(corridoio.getNomeCorridoio());
			// Only the name of the previously selected corridor is kept; if that corridor no
			// longer exists, the "none" entry stays selected.
			if (idCorridoioSelezionato != null && idCorridoio == idCorridoioSelezionato) {
				corridoioSelTxt = corridoio.getNomeCorridoio();
			}
		}
		Collections.sort(nomiCorridoi, String.CASE_INSENSITIVE_ORDER);
		for(String nomeCorridoio : nomiCorridoi) {
			jComboCorridoi.addItem(nomeCorridoio);
			if (nomeCorridoio.equals(corridoioSelTxt)) {
				jComboCorridoi.setSelectedIndex(jComboCorridoi.getItemCount() - 1);
			}
		}
		jComboCorridoi.setEnabled(true);
	}

	/**
	 * Returns the first problem found, scanning lines in list order, or NO_ERR. A line with no
	 * descriptions, or with only blank ones, gives LINEA_SENZA_NOMI. A description already used by
	 * an earlier line under the same key gives NOMI_LOCALITA_RIPETUTE.
	 */
	private int validateLines() {
		Map<Integer, Set<String>> map = new HashMap<>();	
		
		for (DatiLinea l : listaDatiLinee) {
			if (l.mappaDescrizioni.isEmpty()) {
				return LINEA_SENZA_NOMI;
			}
			boolean sameName = true;
			// sameName stays true only if every description of the line is blank after trimming;
			// the check runs after the duplicate test, so a repeated name is reported first.
			for (Map.Entry<Integer, String> e : l.mappaDescrizioni.entrySet()) {
				sameName &= e.getValue().trim().isEmpty();
				if (!map.containsKey(e.getKey())) {
					map.put(e.getKey(), new HashSet<>());
				}
				// Duplicates are compared exactly, without trimming. Two lines named "Nord" under
				// key 1 return 2, while "Nord" and "Nord " are treated as different.
				if (map.get(e.getKey()).contains(e.getValue())) {
					return NOMI_LOCALITA_RIPETUTE;
				} else {
					map.get(e.getKey()).add(e.getValue());
				}
			}
			if (sameName) {
				return LINEA_SENZA_NOMI;
			}
		}
		return NO_ERR;
	}

	// We need to save the window's position and size
	@Override
	public void close() {
		// Writes to the same "Linee" map that the constructor reads, so the next window opened for
		// this scenario starts with this state.
		Map<String, Object> stato = trenoBase.getScenarioData("Linee");

		// Si salva il tipo di codice scelto dall'utente
		stato.put("TipoCodice", tipoCodiceModel.getSelectedId());

		WindowPlacement.saveWindowState(this, stato);

		mapping = columnModel.saveLayout();

		larghezzaCol = new HashMap<>();
		// Widths are stored under the same indices the constructor uses to restore them with
		// setPreferredWidth.
		for (int i = 0; i < columnModel.getColumnCount2(true); i ++) {
			larghezzaCol.put(i, columnModel.getColumnAt(i, true).getWidth());
		}
		
		stato.put("larghezzaCol", larghezzaCol);
		stato.put("mapping", mapping);

		// Releases the handle obtained in the constructor before the window is disposed.
		TimetableFactory.release(this);

		dispose();

	}

	/**
	 * Does nothing for this window.
	 */
	@Override
	public void print() {
	}

	/**
	 * Does nothing for this window; saving is done through onExport.
	 */
	@Override
	public void save() {
	}

	// This is the model change event listener.
	@Override
	public void dataRefreshed(FiltroTreni filtro) {
		aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);
		// Data are reloaded only for refreshes that report changed shared data or infrastructure;
		// other refreshes only update the save button.
		if (filtro.datiComuniModificati || filtro.infrastrutturaModificata) {
			reloadData();
		}
	}

	@Override
	public void aggiornaBottoneSalva() {
		aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);
	}

	/**
	 * Passing false makes reloadData skip every later reload, including those triggered from
	 * dataRefreshed, until true is passed again.
	 */
	public void setRefreshEnabled(boolean value) {
		doNotRefresh = !value;
	}
	
	/**
	 * Rebuilds the code-type combo and the line list with their endpoint maps, then pushes them to
	 * the table model when one exists.
	 */
	private void reloadData() {

		if (doNotRefresh) {
			return;
		}

		// inizializzato is cleared while the combo model is replaced, so code that checks the flag
		// can ignore events fired by the swap.
		inizializzato = false;
		IDatiTipoCodice tc = tipoCodiceModel.getSelectedItem();
		// A new combo model is built from the current code types, and the previous selection is
		// carried over to it.
		tipoCodiceModel = new TipoCodiceComboBox(interfacciaOrario.getAnagrafica().getTipiCodice());
		tipoCodiceModel.setSelectedItem(tc);
		jComboBoxTipiCodice.setModel(tipoCodiceModel);
		onTipoCodiceChanged(null);
		inizializzato = true;

		listaDatiLinee = new LinkedList<>();
		mapProvenienze = new HashMap<>();
		mapDestinazioni = new HashMap<>();
		// Each line triggers two full scans of the network's arcs, one in findLastLocality and one
		// in findFirstLocality, so the cost grows with lines times arcs.
		for (DatiLinea linea : interfacciaOrario.getRete().getMappaLinee().values()) {
		    listaDatiLinee.add(linea);
            mapDestinazioni.put(linea.getID(), findLastLocality(linea.getID()));
            mapProvenienze.put(linea.getID(), findFirstLocality(linea.getID()));
		}
		// tableModel is null during the constructor's call; the constructor then builds the model
		// from the list filled here.
		if (tableModel != null) {
			tableModel.setListaDatiLinee(listaDatiLinee);
	    	tableModel.setTipoCodice(tipoCodiceModel.getSelectedItem());
			tableModel.fireTableDataChanged();
		}
	}	
	
}
