/*
 * Shows the corridors of the infrastructure held by the timetable interface in a sortable table,
 * with every place and line name written in the code type picked in the combo box, and lets the
 * user create, edit, delete, copy, invert, import and export them. A corridor is an ordered list
 * of arcs. Each arc carries a progressive number and the id of its inverse arc. Corridors can also
 * be built from a span of a train's route or a route family's route. Every change goes through the
 * infrastructure of interfacciaOrario and is followed by a refresh of the table model. The
 * timetable interface is taken from TimetableFactory in the constructor and released when the
 * window closes, which is also when the code type, window placement and column layout are written
 * to the scenario settings that the constructor reads back. Selecting a row passes the ids of the
 * corridor's arcs and inverse arcs to every TrenoFareListener.
 */
package com.cymelia.editor;

import com.cymelia.database.SaveFeedback;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.events.TrenoFareListener;
import com.cymelia.fondamentali.CellRenderer;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.SearchField;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.TrainNumberComparator;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.stato.ColumnVisibilityModel;
import com.cymelia.fondamentali.stato.EditableTable;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiCorridoioArco;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiCorridoio;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableRowSorter;

/**
 * Acts as a data listener, so dataRefreshed and aggiornaBottoneSalva are called on timetable
 * changes. Acts as a document handle through print, save and close, and as a selection listener on
 * its own table through valueChanged.
 */
public final class CorridorEditor extends BaseFrame implements AscoltatoreDati, DocumentHandle, ListSelectionListener {
    private final TrenoBase trenoBase;
    private final ResourceBundle testi;
    /**
     * Holds the one child corridor editor window. Both openNewCorridor and editSelected reuse it
     * while it is non-null, so a second request shows the existing window instead of opening
     * another one.
     */
    protected JFrame creaCorridoio;
    /**
     * Sets the code type used for every description shown or exported. It is re-read from the
     * combo box when the type changes, when a new corridor editor opens and when the window
     * closes.
     */
    private IDatiTipoCodice tipoCodice;
    /**
     * Obtained from TimetableFactory with this window as owner, and handed back with
     * TimetableFactory.release in onWindowClosing.
     */
    private final InterfacciaOrario interfacciaOrario;
    private TipoCodiceComboBox tipoCodiceComboBoxModel;
    /**
     * Rows are fetched from this model by model index, so every view index taken from the table is
     * first converted with convertRowIndexToModel.
     */
    CorridoioTableModel tableModelCorridoi;
    /**
     * Maps each view column position to its width in pixels. It stays null until the settings
     * supply it or the window closes.
     */
    private Map<Integer, Integer> larghezzaCol;
    /**
     * Column order and visibility as produced by columnModel.saveLayout and fed back to
     * restoreLayout on the next opening.
     */
    private Map<String, Integer> mapping;
    private ColumnVisibilityModel columnModel;
    private JButton jButtonCopia;
    private JButton jButtonCreaDaFamiglia;
    private JButton jButtonElimina;
    private JButton jButtonExport;
    private JButton jButtonImport;
    private JButton jButtonInverti;
    private JButton jButtonModifica;
    private JButton jButtonNuovo;
    private JButton jButtonSalva;
    private JComboBox jComboBoxTipiCodice;
    private JLabel jLabelTipoCodice;
    private JScrollPane jScrollPane2;
    private JTable jTableCorridoi;
    /**
     * Its text changes reach a SearchFieldListener that is attached at the end of the constructor,
     * after the table and sorter exist.
     */
    SearchField searchFieldFiltroStazione;

    /**
     * Creates new form CorridorEditor
     */
    public CorridorEditor(TrenoBase trenoBase) {
        this.trenoBase = trenoBase;
        testi = trenoBase.bundle;
        // Taken with this window as owner. The matching TimetableFactory.release(this) in
        // onWindowClosing must run for every window created here.
        interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
                /*creo il combo box model*/
        tipoCodiceComboBoxModel = new TipoCodiceComboBox(interfacciaOrario.getAnagrafica().getTipiCodice());
        // Both models are built before initComponents because initComponents installs the combo
        // model into the combo box and this model into the table.
        tableModelCorridoi = new CorridoioTableModel(interfacciaOrario, testi);

        initComponents();

        // Must follow initComponents, since jButtonSalva only exists after it runs.
        aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);

        this.setTitle(testi.getString("Corridoi.titolo"));
        jButtonSalva.setText(testi.getString("Corridoi.salva"));
        this.jButtonElimina.setText(testi.getString("Corridoi.elimina"));
        this.jButtonNuovo.setText(testi.getString("Corridoi.nuovo"));
        this.jButtonCreaDaFamiglia.setText(testi.getString("Corridoi.nuovoDaFamiglia"));
        this.jButtonModifica.setText(testi.getString("Corridoi.modifica"));
        this.jButtonCopia.setText(testi.getString("Corridoi.copia"));
        this.jButtonInverti.setText(testi.getString("Corridoi.inverti"));
        this.jButtonExport.setText(testi.getString("Corridoi.esporta"));
        this.jButtonImport.setText(testi.getString("Corridoi.importa"));
        jLabelTipoCodice.setText(testi.getString("Generic.tipoCodice"));
        searchFieldFiltroStazione.setPlaceholder(testi.getString("Corridoi.cercaPerStazione"));
        // Uses the same per-scenario map, under the key "Corridoi", that onWindowClosing writes
        // into. The values read below are therefore those stored when a window of this kind was
        // last closed.
        Map settings = this.trenoBase.getScenarioData("Corridoi");

        /*recupero i dati*/
        int tipoCodiceID = settings.get("TipoCodice") != null ? Integer.parseInt(settings.get("TipoCodice").toString()) : 0;
        tipoCodiceComboBoxModel.selectById(tipoCodiceID);
        /*recupero il tipo codice selezionato*/
        tipoCodice = tipoCodiceComboBoxModel.getSelectedItem();

        /*ripristino la finestra*/
        WindowPlacement.restoreWindow(this, settings);

        // table styling
        CellRenderer colorer = new CellRenderer();

        // gestione colonne
        columnModel = new ColumnVisibilityModel(jTableCorridoi);
        jTableCorridoi.setColumnModel(columnModel);
        jTableCorridoi.setDefaultRenderer(Object.class, colorer);

        // set the model
        tableModelCorridoi.setTipoCodice(tipoCodice);
        // Row selection drives valueChanged, which broadcasts the arc ids of the selected
        // corridor.
        jTableCorridoi.getSelectionModel().addListSelectionListener(this);

        // Sorting works on view indexes while the model keeps its own order. This is why
        // deleteSelected, editSelected and the other actions convert indexes before reading rows.
        TableRowSorter<CorridoioTableModel> sorter = new TableRowSorter<>(tableModelCorridoi);
        // Model column 0 uses the train-number ordering, and columns 1 to 3 compare text without
        // regard to case, so "b" and "B" sort together.
        sorter.setComparator(0, new TrainNumberComparator<>());
        sorter.setComparator(1, String.CASE_INSENSITIVE_ORDER);
        sorter.setComparator(2, String.CASE_INSENSITIVE_ORDER);
        sorter.setComparator(3, String.CASE_INSENSITIVE_ORDER);
        jTableCorridoi.setRowSorter(sorter);

        //leggo larghezza colonna e posizione
        if (settings.get("larghezzaCol") != null) {
            larghezzaCol = (Map<Integer, Integer>) settings.get("larghezzaCol");
        }
        if (settings.get("mapping") != null) {
            mapping = (Map<String, Integer>) settings.get("mapping");
        }

        // When nothing was saved, larghezzaCol is null and the first get throws. The empty catch
        // then leaves the default widths. A saved width list shorter than the current column count
        // also stops the loop at the first missing index.
        try {
            columnModel.restoreLayout(mapping);

            for (int i = 0; i < columnModel.getColumnCount2(true); i++) {
                // Widths are applied by view position, matching how onWindowClosing stores them.
                columnModel.getColumnAt(i, true).setPreferredWidth(larghezzaCol.get(i));
            }
        } catch (Exception ex) {
        }

        searchFieldFiltroStazione.getDocument().addDocumentListener(new SearchFieldListener(this));

    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // The literal texts set on the components here are placeholders. The constructor replaces
        // them with texts from the resource bundle once initComponents returns.
        jButtonSalva = new JButton();
        jButtonNuovo = new JButton();
        jButtonElimina = new JButton();
        jButtonModifica = new JButton();
        jLabelTipoCodice = new JLabel();
        jComboBoxTipiCodice = new JComboBox<>();
        searchFieldFiltroStazione = new SearchField();
        this.jButtonCreaDaFamiglia = new JButton();
        jScrollPane2 = new JScrollPane();
        jTableCorridoi = new EditableTable();
        jButtonInverti = new JButton();
        jButtonCopia = new JButton();
        jButtonExport = new JButton();
        jButtonImport = new JButton();

        // Closing the frame does not dispose it directly. The window listener below routes the
        // close to onWindowClosing, which saves the settings, releases the timetable interface and
        // then disposes.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                onWindowClosing(evt);
            }
        });

        // jButtonSalva
        jButtonSalva.setText("save");
        // Each action is a separate listener object built with this window.
        jButtonSalva.addActionListener(new SaveRequestListener(this));

        // jButtonNuovo
        jButtonNuovo.setText("new");
        jButtonNuovo.addActionListener(new NewCorridorListener(this));

        // jButtonElimina
        jButtonElimina.setText("del");
        jButtonElimina.addActionListener(new DeleteSelectedListener(this));

        // jButtonModifica
        jButtonModifica.setText("mod");
        jButtonModifica.addActionListener(new EditSelectedListener(this));

        // jLabelTipoCodice
        jLabelTipoCodice.setText("jLabel1");

        // jComboBoxTipiCodice
        jComboBoxTipiCodice.setModel(tipoCodiceComboBoxModel);
        // A change of selection in the combo box reaches onTypeChanged through this listener.
        jComboBoxTipiCodice.addActionListener(new TypeChangedListener(this));

        // jButtonCreaDaFamiglia
        this.jButtonCreaDaFamiglia.setText("new tg");
        jButtonCreaDaFamiglia.addActionListener(new CreateFromRouteListener(this));

        // jTableCorridoi
        jTableCorridoi.setModel(tableModelCorridoi);
        // The table's mouse events go to an adapter built with this window, alongside the
        // double-click handling in onTableDoubleClick.
        jTableCorridoi.addMouseListener(new EditorTableMouseAdapter(this));

        jScrollPane2.setViewportView(jTableCorridoi);

        // jButtonInverti
        jButtonInverti.setText("Invert");
        jButtonInverti.addActionListener(new InvertSelectedListener(this));

        // jButtonCopia
        jButtonCopia.setText("cop");
        jButtonCopia.addActionListener(new CopySelectedListener(this));

        // jButtonExport
        jButtonExport.setText("exp");
        jButtonExport.addActionListener(new ExportCsvListener(this));

        // jButtonImport
        jButtonImport.setText("imp");
        jButtonImport.addActionListener(new ImportCsvListener(this));

        // In the horizontal group the combo box has a fixed width of 220, while the search field
        // and the table may stretch up to 32767. The flexible gap of 36 after the save button
        // keeps it at the left and pushes the other buttons to the right.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING,
                        layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                        .addComponent(jScrollPane2).addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addComponent(jLabelTipoCodice).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jComboBoxTipiCodice, GroupLayout.PREFERRED_SIZE, 220, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18).addComponent(searchFieldFiltroStazione, GroupLayout.DEFAULT_SIZE,
                        GroupLayout.DEFAULT_SIZE, 32767))
                        .addGroup(layout.createSequentialGroup().addComponent(jButtonSalva)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 36, 32767)
                        .addComponent(jButtonNuovo).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonCreaDaFamiglia).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonModifica).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonElimina).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonCopia).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonInverti).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonImport).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonExport))).addContainerGap()));
        // Vertically the table has a preferred height of 312 and takes up any extra height. The
        // filter row and the button row keep their preferred heights.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING,
                        layout.createSequentialGroup().addContainerGap().addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 312, 32767)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(searchFieldFiltroStazione, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jComboBoxTipiCodice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabelTipoCodice)))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonSalva)
                        .addComponent(jButtonElimina).addComponent(jButtonModifica).addComponent(jButtonNuovo)
                        .addComponent(jButtonCreaDaFamiglia).addComponent(jButtonInverti).addComponent(jButtonCopia)
                        .addComponent(jButtonExport).addComponent(jButtonImport)).addContainerGap()));

        // pack gives the preferred size, which WindowPlacement.restoreWindow in the constructor
        // may then replace with the saved placement.
        pack();
    }

    /**
     * Removes every selected corridor after one confirmation. With no selection it only fires a
     * data-changed event on the model.
     */
    void deleteSelected(ActionEvent evt) {
        if (jTableCorridoi.getSelectedRowCount() > 0) {

            // Any answer other than yes leaves without touching data or the table.
            if (Dialogs.askYesNo(this, testi.getString("Corridoi.confermaElimina"), "", Dialogs.YES_NO_OPTION_TYPE) != Dialogs.YES_RESULT) {
                return;
            }

            int[] selected = jTableCorridoi.getSelectedRows();
            // Rows are handled from the last selected view index to the first, with a model
            // refresh after each removal. The ids of rows still waiting are read after every
            // refresh.
            for (int i = selected.length - 1; i >= 0; i--) {
                CorridoioRiga riga = tableModelCorridoi.getCorridoio(this.jTableCorridoi.convertRowIndexToModel(selected[i]));
                interfacciaOrario.getInfrastruttura().rimuoviCorridoio(riga.getCorridoio());
                tableModelCorridoi.refresh();

            }
        }
        // Runs whether or not anything was selected or removed.
        tableModelCorridoi.fireTableDataChanged();
    }

    /**
     * Opens an editor with no corridor, for creating a new one, using the code type now selected.
     * An editor that is already open is just shown again, whatever it was editing.
     */
    final void openNewCorridor(ActionEvent evt) {
        if (creaCorridoio == null) {
            tipoCodice = tipoCodiceComboBoxModel.getSelectedItem();
            creaCorridoio = new CorridoioEditor(trenoBase, null, this, tipoCodice);
        }
        creaCorridoio.setVisible(true);
    }

    /**
     * Shared by the frame's close button and close(). The evt argument is not read, so close() can
     * pass null.
     */
    void onWindowClosing(WindowEvent evt) {
        if (creaCorridoio != null) {
            creaCorridoio.setVisible(false);
            creaCorridoio = null;
        }
        // The open child editor is hidden and dropped before saving, so it does not outlive this
        // window.
        tipoCodice = tipoCodiceComboBoxModel.getSelectedItem();

        // salvo il filtro corrente
        Map settings = this.trenoBase.getScenarioData("Corridoi");
        // Stores the id that the constructor reads back through selectById.
        settings.put("TipoCodice", tipoCodice.getID());
        WindowPlacement.saveWindowState(this, settings);

        // salvo larghezza delle colonne
        mapping = columnModel.saveLayout();
        larghezzaCol = new HashMap<>();
        for (int i = 0; i < columnModel.getColumnCount2(true); i++) {
            larghezzaCol.put(i, columnModel.getColumnAt(i, true).getWidth());
        }
        settings.put("larghezzaCol", larghezzaCol);
        settings.put("mapping", mapping);

        // Released before dispose, pairing with the getInstance call in the constructor.
        TimetableFactory.release(this);
        this.dispose();
    }

    /**
     * When saveScheduleFails returns true, only the save-result feedback is shown and saveData is
     * not called. Otherwise the data is saved directly.
     */
    final void handleSaveRequest(ActionEvent evt) {
        if (interfacciaOrario.saveScheduleFails()) {
            SaveFeedback.showSaveResult(interfacciaOrario, this);
        } else {
            interfacciaOrario.saveData();
        }
    }

    /**
     * With no editor open, this opens one for the selected row's corridor with the current code
     * type. If one is already open, it is shown again instead, even if another row is selected
     * now.
     */
    final void editSelected(ActionEvent evt) {
        if (creaCorridoio == null) {
            CorridoioRiga corridoio = tableModelCorridoi.getCorridoio(this.jTableCorridoi.convertRowIndexToModel(jTableCorridoi.getSelectedRow()));
            creaCorridoio = new CorridoioEditor(trenoBase, corridoio.getCorridoio(), this, tipoCodice);
            creaCorridoio.setVisible(true);
        }
        // An editor that is no longer displayable, for example one disposed by its own close, is
        // dropped here. The following call then creates a fresh editor.
        if (creaCorridoio != null) {
            if (!creaCorridoio.isDisplayable()) {
                creaCorridoio = null;
            } else {
                creaCorridoio.setVisible(true);
            }
        }

    }

    /**
     * Builds a new corridor from the arcs of a chosen train's route or route family's route,
     * between two passage positions picked in CreaCorridoioDialog. It rejects any arc that lacks
     * an inverse, or that is used twice in either direction.
     */
    final void createFromRoute(ActionEvent evt) {
        // Keys compare without regard to case, so two train numbers that differ only in case keep
        // a single entry, the last one put. The same holds for family names below.
        TreeMap<String, TrenoRiferimento> sortedTrainNumbers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (final TrenoRiferimento riferimento : interfacciaOrario.getTreni().getTreniModificati()) {
            sortedTrainNumbers.put(interfacciaOrario.getTreni().getNumeroTreno(riferimento), riferimento);
        }
        Set<Integer> familyRouteIdsSet = interfacciaOrario.getFamiglie().getIdFamiglie();
        TreeMap<String, Integer> sortedFamilyRouteIds = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (int familyRouteId : familyRouteIdsSet) {
            sortedFamilyRouteIds.put(interfacciaOrario.getFamiglie().getNomeFamiglia(familyRouteId), familyRouteId);
        }

        // With neither trains nor families there is nothing to offer, so the dialog is not shown.
        if (sortedTrainNumbers.isEmpty() && sortedFamilyRouteIds.isEmpty()) {
            return;
        }

        //recupera la lista dei nomi dei corridoi già usati
        Set<String> usedCorridorNames = new HashSet<>();
        for (IDatiCorridoio corridoi : interfacciaOrario.getInfrastruttura().getCorridoi().values()) {
            usedCorridorNames.add(corridoi.getNomeCorridoio());
        }

        // The dialog is modal, so the getters below run only after it has been closed.
        CreaCorridoioDialog getTrainNumberDialog = new CreaCorridoioDialog(this, true, trenoBase, interfacciaOrario,
                testi, sortedTrainNumbers, sortedFamilyRouteIds, usedCorridorNames);
        getTrainNumberDialog.setVisible(true);
        Object selectedObject = getTrainNumberDialog.getSelectedValue();
        String newCorridorName = getTrainNumberDialog.getNomeCorridoio();
        Integer startFrom = getTrainNumberDialog.getDaPassaggio();
        Integer destLocationPosition = getTrainNumberDialog.getAPassaggio();

        // A cancelled or incomplete dialog leaves any of these values null or empty, and nothing
        // is created.
        if (selectedObject == null || newCorridorName == null || newCorridorName.isEmpty() || startFrom == null || destLocationPosition == null) {
            return;
        }

        //se i dati sono corretti,crea il nuovo arco dal numero treni selezionato
        LinkedList<DatiCorridoioArco> datiCorridoioArchi = new LinkedList<>();
        // The dialog returns an Integer for a route family and a TrenoRiferimento for a train. Any
        // other type ends the method.
        if (!(selectedObject instanceof Integer)) {
            if (!(selectedObject instanceof TrenoRiferimento)) {
                return;
            }

            TrenoRiferimento riferimento = (TrenoRiferimento) selectedObject;
            List<DatiPercorsoLocalita> percorso = interfacciaOrario.getTreni().getPercorso(riferimento);
            if (percorso == null) {
                return;
            }

            DatiArco reverseEdge;
            for (DatiPercorsoLocalita locationItem : percorso) {
                // Positions are taken from startFrom, inclusive, up to destLocationPosition,
                // exclusive. For example, with startFrom 2 and destination 5, the items at
                // passages 2, 3 and 4 that carry an arc become corridor arcs with progressivo 2, 3
                // and 4.
                if (locationItem.passaggio >= destLocationPosition) {
                    break;
                }
                // Items without an outgoing arc, such as a route's last location, are skipped.
                if (locationItem.datiPercorsoArco == null) {
                    continue;
                }
                if (locationItem.passaggio < startFrom) {
                    continue;
                }

                //cerco l'arco inverso
                reverseEdge = findReverseArc(locationItem.datiPercorsoArco.idArco);
                if (reverseEdge == null) {
                    Dialogs.showMessage(this, MessageFormat.format(testi.getString("Corridoi.arcoInversoMalformato"), locationItem.datiPercorsoArco.idArco), Dialogs.ERROR_MESSAGE_TYPE);

                    return;
                }

                //creo i dati per il corridoio arco
                DatiCorridoioArco corridoioArco = new DatiCorridoioArco();
                corridoioArco.idArco = locationItem.datiPercorsoArco.idArco;
                corridoioArco.idArcoInverso = reverseEdge.idArco;
                corridoioArco.progressivo = locationItem.passaggio;
                datiCorridoioArchi.add(corridoioArco);

            }
        } else { //caso famiglia percorsi
            Integer familyRouteId = (Integer) selectedObject;
            // Family route items already hold the inverse arc id, so no lookup is needed in this
            // branch.
            LinkedList<DatiFamigliaPercorsoLocalita> percorso = interfacciaOrario.getFamiglie().getPercorsoFamiglia(familyRouteId);
            // An empty family route creates nothing.
            if (percorso.isEmpty()) {
                return;
            }
            for (DatiFamigliaPercorsoLocalita locationItem : percorso) {
                if (locationItem.passaggio >= destLocationPosition) {
                    break;
                }
                if (locationItem.datiFamigliaPercorsoArco == null) {
                    continue;
                }
                if (locationItem.passaggio < startFrom) {
                    continue;
                }

                DatiCorridoioArco corridoioArco = new DatiCorridoioArco();

                corridoioArco.idArco = locationItem.datiFamigliaPercorsoArco.idArco;
                corridoioArco.idArcoInverso = locationItem.datiFamigliaPercorsoArco.idArcoInverso;
                corridoioArco.progressivo = locationItem.passaggio;
                datiCorridoioArchi.add(corridoioArco);

            }
        }

        //verifica doppio passaggio sull'arco
        for (DatiCorridoioArco arco1 : datiCorridoioArchi) {
            for (DatiCorridoioArco arco2 : datiCorridoioArchi) {
                // A pair with equal progressivo is an arc compared with itself, since progressivo
                // comes from the distinct passage numbers.
                if (arco1.progressivo == arco2.progressivo) {
                    continue;
                }
                if (arco1.idArco == arco2.idArco) {
                    String nomeArco = interfacciaOrario.getInfrastruttura().getArchi().get(arco1.idArco).getDescrizione(tipoCodice);
                    Dialogs.showMessage(this, MessageFormat.format(testi.getString("Corridoi.DoppioPassaggioPerarco"), nomeArco), Dialogs.ERROR_MESSAGE_TYPE);
                    return;
                }
                if (arco1.idArco == arco2.idArcoInverso) {
                    String nomeArco = interfacciaOrario.getInfrastruttura().getArchi().get(arco1.idArco).getDescrizione(tipoCodice);
                    Dialogs.showMessage(this, MessageFormat.format(testi.getString("Corridoi.DoppioPassaggioPerarco"), nomeArco), Dialogs.ERROR_MESSAGE_TYPE);
                    return;
                }
            }
        }

        //crea il corridoio;
        IDatiCorridoio corridoio = interfacciaOrario.getInfrastruttura().nuovoCorridoio(newCorridorName);
        if (corridoio != null) {
            interfacciaOrario.getInfrastruttura().impostaArchiCorridoio(corridoio, datiCorridoioArchi);
        }
        tableModelCorridoi.refresh();
    }

    /**
     * Returns the first arc that lies on the same line as edgeId and runs between the same two
     * locations in the opposite direction. It returns null when the arc is unknown, has no line,
     * or has no such partner.
     */
    DatiArco findReverseArc(int edgeId) {
        DatiArco edge = interfacciaOrario.getInfrastruttura().getArchi().get(edgeId);
        if (edge == null || edge.idLinea == null) {
            return null;
        }

        // This is a linear scan over all arcs for each lookup, so createFromRoute costs the number
        // of route arcs times the number of arcs.
        for (DatiArco currentEdge : interfacciaOrario.getInfrastruttura().getArchi().values()) {
            //verifica sia sulla linea
            if (currentEdge.idLinea != null && currentEdge.idLinea.equals(edge.idLinea)
                    && currentEdge.idLocalitaDestinazione == edge.idLocalitaProvenienza
                    && currentEdge.idLocalitaProvenienza == edge.idLocalitaDestinazione) {
                return currentEdge;
            }
        }

        return null;
    }

    /**
     * Changing the code type only re-labels the rows through the model. It does not rebuild
     * corridors.
     */
    final void onTypeChanged(ActionEvent evt) {
        tipoCodice = tipoCodiceComboBoxModel.getSelectedItem();
        tableModelCorridoi.setTipoCodice(tipoCodice);
    }

    /**
     * Counts exactly two clicks, opening or showing the editor for the selected row through
     * editSelected.
     */
    void onTableDoubleClick(MouseEvent me) {
        if ((me.getClickCount() == 2)) {
            editSelected(null);
        }
    }

    /**
     * Creates a new corridor named after the selected one plus " (inverse)". It walks the original
     * arcs backwards and swaps each arc with its inverse. For example, A, B, C with inverses A',
     * B', C' become C', B', A' with progressivo 1, 2, 3.
     */
    final void invertSelected(ActionEvent evt) {
        if (jTableCorridoi.getSelectedRowCount() > 0) {
            CorridoioRiga corridoio = tableModelCorridoi.getCorridoio(this.jTableCorridoi.convertRowIndexToModel(jTableCorridoi.getSelectedRow()));
            String originalName = corridoio.getNomeCorridoio();
            String newCorridoioNome = originalName.concat(" (inverse)");
            // The inverse arc ids stored in each corridor arc are what let the route be reversed
            // without looking arcs up again.
            LinkedList<DatiCorridoioArco> corridoioArchiMenoUno = corridoio.getCorridoio().getDatiCorridoioArchi();
            int progressivo = 1;
            List<DatiCorridoioArco> newCorridoioArchi = new LinkedList<>();
            Iterator<DatiCorridoioArco> it = corridoioArchiMenoUno.descendingIterator();
            while (it.hasNext()) {
                DatiCorridoioArco menoUno = it.next();
                DatiCorridoioArco corridoioArco = new DatiCorridoioArco();
                //prendo gli archi in ordine inverso e assegno un nuovo progressivo crescente
                corridoioArco.progressivo = progressivo;
                progressivo++;
                // Swapping the two ids keeps each pair intact, so inverting the inverse gives back
                // the original arcs.
                corridoioArco.idArco = menoUno.idArcoInverso;
                corridoioArco.idArcoInverso = menoUno.idArco;

                newCorridoioArchi.add(corridoioArco);
            }
            // The model's bloccoRefresh flag is raised while the corridor is created and its arcs
            // set, then lowered before the single explicit refresh below.
            tableModelCorridoi.bloccoRefresh = true;
            // salva il corridoio
            IDatiCorridoio corridoio2 = interfacciaOrario.getInfrastruttura().nuovoCorridoio(newCorridoioNome);
            if (corridoio2 != null) {
                interfacciaOrario.getInfrastruttura().impostaArchiCorridoio(corridoio2, newCorridoioArchi);
            }
            tableModelCorridoi.bloccoRefresh = false;
            //faccio refresh
            tableModelCorridoi.refresh();
        }
    }

    /**
     * Duplicates the selected corridor under the first free name of the form "name (copy)", "name
     * (copy) 2", "name (copy) 3" and so on, keeping the same arcs and inverses in the same order.
     */
    final void copySelected(ActionEvent evt) {
        if (jTableCorridoi.getSelectedRowCount() > 0) {
            CorridoioRiga corridoio = tableModelCorridoi.getCorridoio(this.jTableCorridoi.convertRowIndexToModel(jTableCorridoi.getSelectedRow()));
            String originalName = corridoio.getNomeCorridoio();
            String newCorridoioNome = originalName.concat(" (copy)");
            //salvo i nomi dei corridoi già usati
            List<String> nomiCorridoi = interfacciaOrario.getInfrastruttura().getCorridoi().values().stream()
                    .map((corridoioEsistente) -> corridoioEsistente.getNomeCorridoio().trim().toLowerCase())
                    .collect(Collectors.toList());
            String toInsert = newCorridoioNome;
            // Because i is increased before it is used, the first numbered name ends in 2. For
            // example, if "Main (copy)" and "main (copy) 2" exist, the result is "Main (copy) 3".
            int i = 1;
            while (nomiCorridoi.contains(toInsert.trim().toLowerCase())) {
                i++;
                toInsert = newCorridoioNome + " " + i;
            }
            LinkedList<DatiCorridoioArco> corridoioArchi = corridoio.getCorridoio().getDatiCorridoioArchi();
            List<DatiCorridoioArco> newCorridoioArchi = new LinkedList<>();
            //copio i contenuti dell'arco
            int progressivo = 1;
            for (DatiCorridoioArco c : corridoioArchi) {
                DatiCorridoioArco corridoioArco = new DatiCorridoioArco();
                corridoioArco.progressivo = progressivo;
                progressivo++;
                corridoioArco.idArco = c.idArco;
                corridoioArco.idArcoInverso = c.idArcoInverso;
                newCorridoioArchi.add(corridoioArco);
            }

            // salva il corridoio con il nuovo nome
            IDatiCorridoio corridoio2 = interfacciaOrario.getInfrastruttura().nuovoCorridoio(toInsert);
            if (corridoio2 != null) {
                interfacciaOrario.getInfrastruttura().impostaArchiCorridoio(corridoio2, newCorridoioArchi);
            }

            //aggiorno la lista
            tableModelCorridoi.refresh();
        }
    }

    /**
     * Permette di salvare i corridoi selezionati in un file csv
     *
     */
    final void exportCsv(ActionEvent evt) {
        List<Integer> corridorIDsToExport = new ArrayList<>();
        //creo un array di corridorIDsToExport dato che posso avere la selezione multipla
        for (int i : this.jTableCorridoi.getSelectedRows()) {
            corridorIDsToExport.add(tableModelCorridoi.getCorridoio(this.jTableCorridoi.convertRowIndexToModel(i)).getCorridoio().getID());
        }
        int conta = 0;

        // With no selection, an error is shown before any file dialog opens.
        if (corridorIDsToExport.isEmpty()) {
            Dialogs.showMessageWithType(this, testi.getString("Corridoi.nessunCorridoioSelezionato"),
                    testi.getString("Corridoi.errore"), Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }
        //apri finestra per salvare file
        FileWriter fwCsv = null;
        BufferedWriter bfCsv = null;
        // Set only after every line has been written, so the finally block reports success only
        // for a complete export.
        boolean completato = false;
        try {
            /*apro il file csv, verificando che esista già, chiedendo poi all'utente se sostituirlo*/

            JFileChooser txtFileChooser = new JFileChooser();
            txtFileChooser.setMultiSelectionEnabled(false);
            txtFileChooser.setAcceptAllFileFilterUsed(false);
            // Only .csv files are offered, and the catch-all filter is turned off.
            SimpleFileFilter.addFilters(txtFileChooser, ".csv");

            if (txtFileChooser.showDialog(this, testi.getString("Corridoi.esporta"))
                    != JFileChooser.APPROVE_OPTION) {
                return;
            }

            // A chosen name without the extension gets it. For example, "routes" becomes
            // "routes.csv", while "Routes.CSV" is kept as it is.
            String fileName = txtFileChooser.getSelectedFile().getCanonicalPath();
            if (!fileName.toLowerCase().endsWith(".csv")) {
                fileName += ".csv";
            }

            File fileCsv = new File(fileName);
            // An existing file is overwritten only after an explicit OK.
            if (fileCsv.exists()) {
                int result = Dialogs.askChoiceWithOptions(this, testi.getString("Corridoi.sostituireFileEsistente"),
                        testi.getString("Corridoi.sostituireFileEsistenteTitolo"), Dialogs.OK_CANCEL_OPTION_TYPE, Dialogs.WARNING_MESSAGE_TYPE);
                if (result != Dialogs.OK_RESULT) {
                    return;
                }
            }

            fwCsv = new FileWriter(fileCsv);
            bfCsv = new BufferedWriter(fwCsv);

            //scrivi intestazione corridoi.csv
            bfCsv.write("Corr;Prog;Orig;Dest;Edge;Inv.edge;Line\n");

            // Groups arc ids by their origin location, building a set of arcs that start at each
            // place.
            Map<Integer, DatiArco> edges = interfacciaOrario.getInfrastruttura().getArchi();
            /*mappa provenienza-archi*/
            Map<Integer, HashSet<Integer>> interchanges = new HashMap<>();
            /*per ogni arco*/
            for (DatiArco edge : edges.values()) {
                /*cerco se c'è già la località di provenienza*/
                HashSet<Integer> interchange = interchanges.get(edge.idLocalitaProvenienza);
                if (interchange == null) {
                    /*altrimenti lo creo e lo aggiungo alla mappa*/
                    interchange = new HashSet<>();
                    interchanges.put(edge.idLocalitaProvenienza, interchange);
                }
                /*aggiungo l'arco*/
                interchange.add(edge.idArco);
            }

            /*recupero le linee*/
            Map<Integer, DatiLinea> lines = new HashMap<>(interfacciaOrario.getInfrastruttura().getMappaLinee());

            /*recupero le località*/
            Map<Integer, DatiLocalita> locations = interfacciaOrario.getInfrastruttura().getLocalita();

            //scorro i corridoi e salvo ogni arco    
            Map<Integer, IDatiCorridoio> corridoi = interfacciaOrario.getInfrastruttura().getCorridoi();
            // The loop runs over all corridors and keeps the selected ones, so the output follows
            // the order of the corridor map rather than the order of the selection.
            for (Integer corridoId : corridoi.keySet()) {
                //salta se non selezionato
                if (!corridorIDsToExport.contains(corridoId)) {
                    continue;
                }
                conta++;
                IDatiCorridoio corridoio = corridoi.get(corridoId);

                String corridoioNome = corridoio.getNomeCorridoio();
                // A null name is written as an empty field.
                corridoioNome = corridoioNome == null ? "" : corridoioNome;

                for (DatiCorridoioArco arco : corridoio.getDatiCorridoioArchi()) {
                    // Origin and destination come from the arc's end locations, described in the
                    // current code type.
                    String partenza = locations.get(edges.get(arco.idArco).idLocalitaProvenienza).getDescrizione(tipoCodice);
                    String arrivo = locations.get(edges.get(arco.idArco).idLocalitaDestinazione).getDescrizione(tipoCodice);

                    String linea = "";
                    // An arc without a line, or with a line that cannot be described, leaves the
                    // field empty instead of stopping the export.
                    try {
                        linea = lines.get(edges.get(arco.idArco).idLinea).getDescrizione(tipoCodice);
                    } catch (Exception e) {
                    }

                    // Fields are joined with ";" as they are, and lines end with "\n".
                    bfCsv.write(corridoioNome + ";"
                            + arco.progressivo + ";"
                            + partenza + ";"
                            + arrivo + ";"
                            + arco.idArco + ";"
                            + arco.idArcoInverso + ";"
                            + linea + "\n");
                }
            }
            completato = true;

        } catch (Exception e) {
            // Any failure during writing, including a failed lookup of an arc or location, shows
            // one error and returns. The finally block still closes the writers and shows no
            // success message.
            Dialogs.showMessageWithType(this, testi.getString("Corridoi.erroreExport"),
                    testi.getString("Corridoi.errore"), Dialogs.ERROR_MESSAGE_TYPE);
            return;
        } finally {
            //chiudi il resto
            try {

                // Each writer is closed in its own try, so a failure closing the buffered writer
                // does not stop the file writer from being closed.
                if (bfCsv != null) {
                    bfCsv.close();
                }
            } catch (Exception ex) {
            };
            try {

                if (fwCsv != null) {
                    fwCsv.close();
                }
            } catch (Exception ex) {
            };

            /*informo l'utente dell'avvenuto salvataggio*/
            if (completato) {
                // The count is the number of selected corridors written, used as the first
                // argument of the message pattern.
                Dialogs.showMessageWithType(this,
                        MessageFormat.format(testi.getString("Corridoi.exportCompletato"), conta),
                        testi.getString("Corridoi.exportCompletatoTitolo"), Dialogs.INFORMATION_MESSAGE_TYPE);
            }
        }
    }

    /**
     * Permette di importare dei corridoi da file csv.
     *
     */
    final void importCsv(ActionEvent evt) {
        // Reads corridors from a CSV in the export's layout and creates each corridor whose rows
        // all resolve to exactly one arc and one inverse arc. Corridors with any bad row are
        // reported instead of being created.
        try {
            //Apri il file
            JFileChooser txtFileChooser = new JFileChooser();
            txtFileChooser.setMultiSelectionEnabled(false);
            txtFileChooser.setAcceptAllFileFilterUsed(false);
            SimpleFileFilter.addFilters(txtFileChooser, ".csv");

            if (txtFileChooser.showDialog(this, testi.getString("Corridoi.importa"))
                    != JFileChooser.APPROVE_OPTION) {
                return;
            }

            // The canonical path of the chosen file is used, and a file that does not exist ends
            // the import silently.
            File file = new File(txtFileChooser.getSelectedFile().getCanonicalPath());

            if (!file.exists()) {
                return;
            }

            //variabili di controllo
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            String[] args;
            String nometratta;
            int progre;
            String partenza;
            String arrivo;
            String linea;
            List<DatiArco> archi;
            List<DatiLinea> linee;
            Map<Integer, DatiLocalita> localitas;
            // Maps each corridor name to its first error message. Once a name has an entry, its
            // later rows are skipped and it is never created.
            Map<String, String> corrErrore = new HashMap<>();
            Map<String, String> partErrore = new HashMap<>();
            Map<String, String> arriErrore = new HashMap<>();
            Map<String, String> lineErrore = new HashMap<>();
            // These two maps hold lists in step with each other for the same name: the arc ids and
            // their inverse ids by position.
            Map<String, List<Integer>> corridoi = new HashMap<>();
            Map<String, List<Integer>> corridoiInvers = new HashMap<>();
            // Holds the previous row's destination across all rows, so each new row's origin can
            // be checked against it.
            String olddesc = null;
            int latestProg = 0;

            //leggi intestazione
            br.readLine();
            // The first line is read before the loop, so the header is skipped.
            while ((line = br.readLine()) != null) {

                // The -1 limit keeps trailing empty fields, so a row ending in ";" still has seven
                // fields and an empty line name. A row with fewer fields, or with a non-numeric
                // progressive, throws and ends the whole import in the generic error.
                args = line.split(";", -1);

                nometratta = args[0];
                if (corrErrore.containsKey(nometratta)) {
                    continue;
                }
                progre = Integer.parseInt(args[1]);
                partenza = args[2];
                arrivo = args[3];
                // Fields 4 and 5, the arc ids, are ignored. Arcs are found again from the
                // descriptions of origin, destination and line in the current code type.
                linea = args[6];

                // se il progressivo non è il primo devo controllare che collimi con l'arrivo precedente
                if (progre != 1 && olddesc != null && !olddesc.equals(partenza)) {
                    // A row other than the first must start where the previous row ended. For
                    // example, rows X;1;A;B and X;2;C;D fail, because C is not B.
                    corrErrore.put(nometratta, MessageFormat.format(testi.getString("Corridoi.erroreImportCorridoiArchiNonContigui"),
                            progre, nometratta));
                    continue;
                } //controllo se il nome corridoio è già usato
                else if (interfacciaOrario.getInfrastruttura().getCorridoioPerNome(nometratta) != null) {
                    // A corridor whose name already exists in the infrastructure is not imported.
                    corrErrore.put(nometratta, MessageFormat.format(testi.getString("Corridoi.erroreImportCorridoiNomeUsato"),
                            nometratta));
                    continue;
                }

                List<Integer> archiIDs;
                List<Integer> archiInvers;

                //controlla se non esiste la entry del corridoio
                if (!corridoi.containsKey(nometratta)) {
                    //controlla primo progressivo
                    if (progre != 1) {
                        // A corridor must begin at progressive 1 on its first row.
                        corrErrore.put(nometratta, MessageFormat.format(testi.getString("Corridoi.erroreImportCorridoiProgressivaNuovaLinea"),
                                nometratta));
                        continue;
                    }
                    // Starting a new corridor resets latestProg. The rows of one corridor must
                    // therefore be consecutive in the file, since interleaved rows of another
                    // corridor break the progressive check below.
                    corridoi.put(nometratta, new LinkedList<>());
                    corridoiInvers.put(nometratta, new LinkedList<>());
                    archiIDs = corridoi.get(nometratta);
                    archiInvers = corridoiInvers.get(nometratta);
                    latestProg = 0;
                } else {
                    archiIDs = corridoi.get(nometratta);
                    archiInvers = corridoiInvers.get(nometratta);
                }

                //controlla progressivo
                if (latestProg + 1 != progre) {
                    // The progressives must run 1, 2, 3 and so on without gaps or repeats.
                    corrErrore.put(nometratta, MessageFormat.format(testi.getString("Corridoi.erroreImportCorridoiProgressivaNonConsecutiva"),
                            nometratta));
                    continue;
                }

                //cerco l'arco
                archi = interfacciaOrario.getInfrastruttura().getArchi().values().stream().collect(Collectors.toList());
                // Arcs, lines and places are read again for every row.
                linee = interfacciaOrario.getInfrastruttura().getMappaLinee().values().stream().collect(Collectors.toList());
                localitas = interfacciaOrario.getInfrastruttura().getLocalita();
                Set<Integer> ids = new HashSet<>();
                // found1 and found2 mark that a forward arc, or an inverse arc, has been matched
                // on the line name as well, which ends the search for that direction.
                int found1 = 0;
                Set<Integer> idsInvers = new HashSet<>();
                int found2 = 0;
                for (DatiArco arco : archi) {
                    // The forward search needs an arc that has a line and runs from the row's
                    // origin to its destination, with both places described in the current code
                    // type.
                    if (found1 == 0 && arco.idLinea != null
                            && interfacciaOrario.getInfrastruttura().getLocalita().containsKey(arco.idLocalitaProvenienza)
                            && localitas.get(arco.idLocalitaProvenienza).getDescrizione(tipoCodice) != null
                            && localitas.get(arco.idLocalitaProvenienza).getDescrizione(tipoCodice).equals(partenza)
                            && localitas.containsKey(arco.idLocalitaDestinazione)
                            && localitas.get(arco.idLocalitaDestinazione).getDescrizione(tipoCodice) != null
                            && localitas.get(arco.idLocalitaDestinazione).getDescrizione(tipoCodice).equals(arrivo)) {
                        ids.add(arco.idArco);
                        // Every arc matching on places is collected. The first one whose line also
                        // matches replaces the collected set with itself. For example, arcs A to B
                        // on lines L1 and L2 with line L2 give just the L2 arc, while line L3
                        // leaves both arcs and so an error.
                        for (DatiLinea currentLine : linee) {
                            if (currentLine.getID() == arco.idLinea
                                    && currentLine.getDescrizione(tipoCodice) != null
                                    && currentLine.getDescrizione(tipoCodice).equals(linea)) {
                                ids.clear();
                                ids.add(arco.idArco);
                                found1 = 1;
                                break;
                            }
                        }
                        // Stops scanning once both directions are settled.
                        if (found1 != 0 && found2 != 0) {
                            break;
                        }
                    }

                    // The inverse search mirrors the forward one with origin and destination
                    // swapped.
                    if (found2 == 0 && arco.idLinea != null
                            && interfacciaOrario.getInfrastruttura().getLocalita().containsKey(arco.idLocalitaProvenienza)
                            && localitas.get(arco.idLocalitaProvenienza).getDescrizione(tipoCodice) != null
                            && localitas.get(arco.idLocalitaProvenienza).getDescrizione(tipoCodice).equals(arrivo)
                            && localitas.containsKey(arco.idLocalitaDestinazione)
                            && localitas.get(arco.idLocalitaDestinazione).getDescrizione(tipoCodice) != null
                            && localitas.get(arco.idLocalitaDestinazione).getDescrizione(tipoCodice).equals(partenza)) {
                        idsInvers.add(arco.idArco);
                        for (DatiLinea currentLine : linee) {
                            if (currentLine.getID() == arco.idLinea
                                    && currentLine.getDescrizione(tipoCodice) != null
                                    && currentLine.getDescrizione(tipoCodice).equals(linea)) {
                                idsInvers.clear();
                                idsInvers.add(arco.idArco);
                                found2 = 1;
                                break;
                            }
                        }
                        if (found1 != 0 && found2 != 0) {
                            break;
                        }
                    }
                }

                /*se l'arco non è stato trovato o ne sono stati trovati di più 
                termina con errore. non consento di importare archi multipli*/
                if (ids.size() != 1 || idsInvers.size() != 1) {
                    // Zero or several candidates in either direction mark the whole corridor as
                    // failed. Its later rows are then skipped by the check at the top of the loop.
                    corrErrore.put(nometratta, MessageFormat.format(testi.getString("Corridoi.erroreImportCorridoiArcoNonTrovato"),
                            partenza, arrivo, linea, nometratta));
                    partErrore.put(nometratta, partenza);
                    arriErrore.put(nometratta, arrivo);
                    lineErrore.put(nometratta, linea);
                } else {
                    //altrimenti aggiorna il corridoio
                    archiIDs.add(ids.iterator().next());
                    //aggiungo arco inverso
                    archiInvers.add(idsInvers.iterator().next());
                }

                // Updated even after a failed lookup, though that corridor's remaining rows are
                // skipped anyway.
                latestProg = progre;
                olddesc = arrivo;

            }

            //crea i corridoi
            for (String corridoio : corridoi.keySet()) {
                //salta se corridoio invalido
                if (corrErrore.containsKey(corridoio)) {
                    // Only corridors without any recorded error are created.
                    continue;
                }
                List<Integer> archiIDs = corridoi.get(corridoio);
                LinkedList<DatiCorridoioArco> ArcoCorridoioList = new LinkedList<>();
                // Progressives are renumbered from 1. The inverse id for each arc is taken from
                // the same position in the parallel list.
                int prog = 1;
                for (Integer id : archiIDs) {
                    DatiCorridoioArco arcoCorr = new DatiCorridoioArco();
                    arcoCorr.idArco = id;
                    arcoCorr.idArcoInverso = corridoiInvers.get(corridoio).get(prog - 1);
                    arcoCorr.progressivo = prog;
                    ArcoCorridoioList.add(arcoCorr);
                    prog++;
                }
                //crea il corridoio e ne imposta gli archi
                IDatiCorridoio corridoio2 = interfacciaOrario.getInfrastruttura().nuovoCorridoio(corridoio);
                // The arcs are set only when nuovoCorridoio returns a corridor.
                if (corridoio2 != null) {
                    interfacciaOrario.getInfrastruttura().impostaArchiCorridoio(corridoio2, ArcoCorridoioList);
                }
            }

            // check errors
            if (!corrErrore.isEmpty()) {
                // Error messages are joined one per line, in the order of the error map.
                String desc = "";
                for (String corr : corrErrore.keySet()) {
                    if (!desc.isEmpty()) {
                        desc += "\n";
                    }
                    desc += corrErrore.get(corr);
                }
                // The message receives the count of corridors read without errors, the count of
                // errors and the joined details. The title says partial when more corridors were
                // read than failed.
                Dialogs.showMessageWithType(this,
                        MessageFormat.format(testi.getString("Corridoi.erroreImportCorridoiArchiNonTrovati"),
                                corridoi.size() - corrErrore.size(), corrErrore.size(), desc),
                        corridoi.size() > corrErrore.size()
                        ? testi.getString("Corridoi.erroreImportParziale")
                        : testi.getString("Corridoi.erroreImport"),
                        corridoi.size() > corrErrore.size()
                        ? 4 : 2);
            } else {
                //avvisa l'utente del successo
                Dialogs.showMessageWithType(this, testi.getString("Corridoi.importCorridoiCompletato"),
                        testi.getString("Corridoi.importCorridoiCompletatoTitolo"),
                        Dialogs.INFORMATION_MESSAGE_TYPE);
            }

        } catch (Exception e) {
            // A read or parse failure shows a generic error and returns before the table refresh
            // below.
            Dialogs.showMessageWithType(this, testi.getString("Corridoi.erroreImportGenerico"),
                    testi.getString("Corridoi.erroreImport"), Dialogs.ERROR_MESSAGE_TYPE);
            e.printStackTrace();
            return;
        }

        tableModelCorridoi.refresh();
    }

    /**
     * Fires once the selection settles and only when a row is selected. It sends the ids of the
     * lead row's arcs and their inverses as one set. For example, arcs (10, 11) and (12, 13) give
     * {10, 11, 12, 13}.
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        //gestisco la selezione di una riga
        if (!e.getValueIsAdjusting() && this.jTableCorridoi.getSelectedRowCount() > 0) {
            Set<Integer> ids = tableModelCorridoi.getCorridoio(this.jTableCorridoi.convertRowIndexToModel(jTableCorridoi.getSelectedRow()))
                    .getCorridoio().getDatiCorridoioArchi()
                    .stream()
                    .flatMap(p -> Stream.of(p.idArco, p.idArcoInverso))
                    .collect(Collectors.toSet());
            // The set goes to every listener registered for TrenoFareListener through the main
            // window.
            trenoBase.trenoMain.notificaAscoltatori(TrenoFareListener.class, ids);
        }
    }

    /**
     * Does nothing for this window.
     */
    @Override
    public void print() {
    }

    /**
     * Does nothing here. Saving is done through the save button and handleSaveRequest.
     */
    @Override
    public void save() {
    }

    /**
     * Goes through the same path as closing the frame, so the settings are saved and the timetable
     * interface is released.
     */
    @Override
    public void close() {//chiudo la finestra
        onWindowClosing(null);
    }

    /**
     * Called on timetable changes. The save button state is always updated, but the table is
     * rebuilt only when the change reports modified corridors.
     */
    @Override
    public void dataRefreshed(FiltroTreni filtro) {
        aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);

        //verifico i dati cambiati (controlla se non sia null)
        if (filtro.corridoiModificati != null) {
            /* forzo il riempimento del model */
            tableModelCorridoi.refresh();
        }
    }

    /**
     * Lets other code update the save button's state with this window's timetable interface.
     */
    @Override
    public void aggiornaBottoneSalva() {
        aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);
    }
}
