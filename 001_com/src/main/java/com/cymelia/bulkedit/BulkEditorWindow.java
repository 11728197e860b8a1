/*
 * Presents a Swing window that applies one set of stop-level edits to the same stretch of stops
 * across many trains at once. The constructor keeps one ElementGroup per train and takes the
 * station headings from the first range it finds. It then builds a table whose row k pairs the
 * k-th stop of every range with the stop after it. While the user edits, the left list shows the
 * trains being edited and the right list shows trains with interpolated times in the selected
 * rows. Removals from the remove button or from refresh filters shrink the shared train map, and
 * the lists and segments are rebuilt from it. The edit button clears interpolation flags on
 * enabled rows, writes each changed value inside one change group and closes the window, which
 * stores column widths and placement for the next opening.
 */
package com.cymelia.bulkedit;

import com.cymelia.bulkreroute2.ElementGroup;
import com.cymelia.bulkreroute2.RangeSpan;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.ErroreParametro;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.SaveFeedback;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.TrainNumberComparator;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.stato.ColumnVisibilityModel;
import com.cymelia.fondamentali.stato.EditableTable;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TipoPassaggio;

import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

public class BulkEditorWindow extends BaseFrame implements AscoltatoreDati, DocumentHandle {

    /**
     * True only while applyEdits writes to the timetable. dataRefreshed returns at once while it
     * is set, so any refresh notification that arrives during those writes cannot change the map
     * that applyEdits is iterating over.
     */
    private boolean isEditing;
    /**
     * Holds one ElementGroup per train reference. The constructor keeps the first group seen for a
     * train and ignores later ones for the same train. Entries are removed by
     * removeInterpolatedTrains and dataRefreshed, and every rebuild of the lists and segment data
     * reads from here.
     */
    private final Map<TrenoRiferimento, ElementGroup> reroutableElementsMap;

    /**
     * Rows are shared by all trains: row k stands for the segment at offset k from the start of
     * each range, so one edited row applies to every train at that offset.
     */
    private TrainStopTableModel tableModel;

    /**
     * Localized texts. The constructor ends the process if the bundle is missing or if its
     * VersioneProgramma entry differs from the running program version.
     */
    private ResourceBundle testi;

    /**
     * Source of the persisted scenario map under the key BulkEditorTreni, which is read in the
     * constructor and written back in close.
     */
    private final MainWindowController settingsStore;
    /**
     * Timetable access for paths, stations, train numbers and all writes. It is obtained from
     * TimetableFactory with this window, and close releases it through
     * TimetableFactory.unregisterWindow.
     */
    private final InterfacciaOrario timetableService;

    private JTable jTableEditor;
    private JLabel jLabelXExplanation;
    private JButton jButtonCopySelectedEditingList;
    private JButton jButtonCopyAllInterpolatedList;
    private JButton jButtonRemoveInterpolatedList;
    private JButton jButtonCopySelectedInterpolatedList;
    private JButton jButtonCopyAllEditingList;
    private JButton jButtonEdit;
    private JLabel jLabelTreniInEditing;
    private JLabel jLabelTreniInterpolati;
    private JList<String> jListNumeriTrenoInEditing;
    private JList<String> jListNumeriTrenoInterpolati;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane4;
    private JScrollPane jScrollPane5;

    /**
     * The steps run in a fixed order. The service must exist before stations and segments are read
     * from it, the bundle must be loaded before the table model gets its texts, and initComponents
     * must run before any component is configured or labelled.
     */
    public BulkEditorWindow(MainWindowController settingsStore, IDatiTipoCodice tipoCodice,
                            Collection<ElementGroup> reroutableTrains) {
        super();
        this.isEditing = false;
        this.settingsStore = settingsStore;
        this.reroutableElementsMap = new HashMap<>();
        // Duplicates for the same train are skipped, so with two groups for train A only the first
        // in iteration order is edited.
        for (ElementGroup g : reroutableTrains) {
            if (!this.reroutableElementsMap.containsKey(g.getTrain())) {
                this.reroutableElementsMap.put(g.getTrain(), g);
            }
        }

        this.timetableService = TimetableFactory.getInstance(settingsStore, this);

        try {
            this.testi = ResourceBundle.getBundle("com.cymelia.base.orario.bulkedit.testi", TrenoMain.lingua);
            if (!this.testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
                System.exit(0);
            }
        } catch (MissingResourceException eccezione) {
            System.exit(0);
        }

        // The station headings come from a single train, while the segment map gathers stop pairs
        // from every train; both are indexed by offset from a range start.
        List<IDatiLocalita> localita = this.collectStations(reroutableTrains);
        Map<Integer, Collection<StopTiming>> segmentMap = this.buildSegmentMap();

        this.tableModel =
                new TrainStopTableModel(localita, tipoCodice, this.testi, segmentMap);

        this.initComponents();

        // The EditableTable's column model is replaced by a ColumnVisibilityModel. close casts the
        // column model back to this type, so the replacement must stay in place.
        ColumnVisibilityModel cm = new ColumnVisibilityModel(jTableEditor);
        this.jTableEditor.setColumnModel(cm);
        this.jTableEditor.setModel(this.tableModel);
        // String cells and TimeValue cells get separate renderers. Only TimeValue cells get the
        // custom editor, whose choice list is built from the same bundle.
        this.jTableEditor.setDefaultRenderer(String.class, new TimetableCellRenderer());
        this.jTableEditor.setDefaultRenderer(TimeValue.class, new TimeCellRenderer(this.testi));
        this.jTableEditor.setDefaultEditor(TimeValue.class,
                new TimeCellEditor(this.testi, TimeValue.buildOptions(this.testi)));

        // variabile per gestire i parametri salvati dall'utente
        Map<String, Object> parametriSalvati = settingsStore.getScenarioData("BulkEditorTreni");

        // Restores size and position from the scenario map. close writes them back into the same
        // map through WindowPlacement.saveWindowState.
        WindowPlacement.restoreWindow(this, parametriSalvati);

        this.setTitle(this.testi.getString("BulkEditorTreni.title"));

        // Each label pattern is formatted with a single argument, the count. The interpolated list
        // starts at 0 because no table row is selected yet.
        this.jLabelTreniInEditing.setText(MessageFormat.format(this.testi.getString("BulkEditorTreni.listaTreniEditing"),
                this.reroutableElementsMap.size()));
        this.jLabelTreniInterpolati.setText(MessageFormat.format(this.testi.getString(
                "BulkEditorTreni.listaTreniInterpolati"), 0));
        this.jLabelXExplanation.setText(this.testi.getString("BulkEditorTreni.spiegazioneX"));
        this.jButtonEdit.setText(this.testi.getString("BulkEditorTreni.modifica"));
        this.jButtonCopyAllEditingList.setText(this.testi.getString("BulkEditorTreni.copiaTutti"));
        this.jButtonCopyAllInterpolatedList.setText(this.testi.getString("BulkEditorTreni.copiaTutti"));
        this.jButtonCopySelectedEditingList.setText(this.testi.getString("BulkEditorTreni.copiaSelezionati"));
        this.jButtonCopySelectedInterpolatedList.setText(this.testi.getString("BulkEditorTreni.copiaSelezionati"));
        this.jButtonRemoveInterpolatedList.setText(this.testi.getString("BulkEditorTreni.eliminaTreniDaLista"));

        // I bottoni di copia vengono nascosti.
        this.jButtonCopyAllEditingList.setVisible(false);
        this.jButtonCopySelectedEditingList.setVisible(false);
        this.jButtonCopyAllInterpolatedList.setVisible(false);
        this.jButtonCopySelectedInterpolatedList.setVisible(false);

        // Fills the editing list from the map's keys now that the list exists. It rewrites the
        // editing label set above with the same count.
        this.refreshEditingList();

        // Widths saved by close are keyed by column index; the unchecked cast relies on that
        // shape.
        Map<Integer, Object> larghezzeColonne = (Map<Integer, Object>) parametriSalvati.get("LarghezzaColonne");

        if (larghezzeColonne != null) {
            // Any failure, such as an index beyond the current column count or a non-Integer
            // value, ends the loop silently. Entries not yet visited then keep their default
            // width, and the window still opens.
            try {
                for (Integer d : larghezzeColonne.keySet()) {
                    cm.getColumn(d).setPreferredWidth((Integer) larghezzeColonne.get(d));
                }
            } catch (Exception ignored) {
            }
        }

        // Table selection changes are forwarded to this window through SelectionChangeForwarder,
        // registered only after the model, renderers and widths are set.
        this.jTableEditor.getSelectionModel().addListSelectionListener(new SelectionChangeForwarder(this));

        this.smartPack();
    }

    /**
     * Groups stop pairs by their 1-based offset inside a range. Path positions are 1-based, so
     * position p is percorso.get(p - 1), and offset k takes the stop at start+k-1 together with
     * the stop after it. Example: a range with start 3 and end 6 visits idx 3, 4 and 5 and fills
     * keys 1, 2 and 3. Key 1 gets StopTiming(percorso.get(2), percorso.get(3)). Pairs from all
     * trains land in the same HashSet per key.
     */
    private Map<Integer, Collection<StopTiming>> buildSegmentMap() {
        Map<Integer, Collection<StopTiming>> returnValue = new HashMap<>();

        for (ElementGroup iTre : this.reroutableElementsMap.values()) {
            List<DatiPercorsoLocalita> percorso = this.timetableService.getTrainData().getPercorso(iTre.getTrain());
            // When idx equals the path size, the stop at idx - 1 is the last one, and its pair
            // gets null as the following stop.
            int lastStopIndex = percorso.size();

            for (RangeSpan i : iTre.getRanges()) {
                for (int idx = i.getStart(); idx < i.getEnd(); idx++) {
                    int x = idx - i.getStart();
                    // Keys are created on first use, so a key exists only if some range is at
                    // least that long.
                    if (!returnValue.containsKey(x + 1)) {
                        returnValue.put(x + 1, new HashSet<StopTiming>());
                    }

                    returnValue.get(x + 1).add(
                            new StopTiming(this.timetableService.getTrainData()
                                    .getPercorso(iTre.getTrain()).get(idx - 1),
                            idx < lastStopIndex ? this.timetableService.getTrainData()
                                    .getPercorso(iTre.getTrain()).get(idx) : null)
                    );
                }
            }
        }
        return returnValue;
    }

    /**
     * Takes the station list from the first group whose range iterator is not empty, using only
     * the first range it yields; later groups and ranges add nothing. Here the end is inclusive,
     * so start 3 and end 6 gives four stations, one more than the three segment keys
     * buildSegmentMap makes for the same range. If no group has a range, the list stays empty.
     */
    private List<IDatiLocalita> collectStations(Collection<ElementGroup> reroutableTrains) {
        List<IDatiLocalita> localita = new ArrayList<>();

        // Il primo treno che ha un segmento definisce le stazioni che vogliamo editare
        for (ElementGroup g : reroutableTrains) {
            Iterator<RangeSpan> ranges = g.getRanges().iterator();
            if (ranges.hasNext()) {
                RangeSpan r = ranges.next();
                for (int i = r.getStart(); i <= r.getEnd(); i++) {
                    // Each path entry is turned into its station by looking up its idLocalita in
                    // the network's station collection.
                    localita.add(this.timetableService.getRete().getLocalita().get(
                            (this.timetableService.getTrainData()
                                    .getPercorso(g.getTrain()).get(i - 1)).idLocalita));
                }
                return localita;
            }
        }

        return localita;
    }

    /**
     * Rebuilds the left list and its count label from the current keys of the edit map.
     */
    private void refreshEditingList() {
        this.updateListPanel(this.jListNumeriTrenoInEditing,
                this.jLabelTreniInEditing,
                this.testi.getString("BulkEditorTreni.listaTreniEditing"),
                this.reroutableElementsMap.keySet());
    }

    /**
     * Shows the given trains in the right-hand list and its count label.
     */
    private void refreshInterpolatedList(Collection<TrenoRiferimento> numeri) {
        this.updateListPanel(this.jListNumeriTrenoInterpolati,
                this.jLabelTreniInterpolati,
                this.testi.getString("BulkEditorTreni.listaTreniInterpolati"),
                numeri);
    }

    /**
     * Converts each reference to its train number, sorts the numbers with TrainNumberComparator
     * and replaces the list data. The label count is the size of numeri, so two references that
     * share a number both appear and both count.
     */
    private void updateListPanel(JList list, JLabel l, String labelText,
                                 Collection<TrenoRiferimento> numeri) {
        List<String> nList = new ArrayList<>();
        for (TrenoRiferimento treRif : numeri) {
            nList.add(this.timetableService.getTrainData().getNumeroTreno(treRif));
        }
        Collections.sort(nList, new TrainNumberComparator());

        list.removeAll();
        list.setListData(nList.toArray());
        l.setText(MessageFormat.format(labelText, numeri.size()));
    }

    /**
     * Joins every item of the list model with newlines between them and none at the end; an empty
     * list gives an empty string.
     */
    private String joinAllItems(JList list) {
        String returnValue = "";
        for (int i = 0; i < list.getModel().getSize(); i++) {
            if (!returnValue.isEmpty()) {
                returnValue += "\n";
            }
            returnValue += list.getModel().getElementAt(i);
        }
        return returnValue;
    }

    /**
     * Works like joinAllItems but covers only the selected indices. JList returns these in
     * ascending order, so the copied text follows list order rather than click order.
     */
    private String joinSelectedItems(JList list) {
        String returnValue = "";
        for (int i : list.getSelectedIndices()) {
            if (!returnValue.isEmpty()) {
                returnValue += "\n";
            }
            returnValue += list.getModel().getElementAt(i);
        }
        return returnValue;
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        // Builds the widgets and layout only. The texts set here are placeholders that the
        // constructor overwrites from the bundle, and the table model and renderers are attached
        // afterwards.
        jScrollPane1 = new JScrollPane();
        jTableEditor = new EditableTable();
        jButtonEdit = new JButton();
        jLabelXExplanation = new JLabel();
        jPanel1 = new JPanel();
        jPanel2 = new JPanel();
        jLabelTreniInEditing = new JLabel();
        jPanel4 = new JPanel();
        jButtonCopyAllEditingList = new JButton();
        jButtonCopySelectedEditingList = new JButton();
        jScrollPane4 = new JScrollPane();
        jListNumeriTrenoInEditing = new JList<String>();
        jPanel3 = new JPanel();
        jLabelTreniInterpolati = new JLabel();
        jPanel5 = new JPanel();
        jButtonCopyAllInterpolatedList = new JButton();
        jButtonRemoveInterpolatedList = new JButton();
        jButtonCopySelectedInterpolatedList = new JButton();
        jScrollPane5 = new JScrollPane();
        jListNumeriTrenoInterpolati = new JList<String>();

        // Closing disposes the frame, and the listener routes the closing event to onWindowClosing
        // so that close still stores widths and placement.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new EditorWindowClosingHandler(this));

        jScrollPane1.setViewportView(jTableEditor);

        jButtonEdit.setText("edt");
        jButtonEdit.addActionListener(new ApplyEditsAction(this));

        jLabelXExplanation.setText("editing");

        // One row and two columns with a 10-pixel gap. The editing list panel is added first and
        // sits on the left; the interpolated list panel is added second and sits on the right.
        jPanel1.setLayout(new GridLayout(1, 2, 10, 0));

        jLabelTreniInEditing.setText("editing");

        jButtonCopyAllEditingList.setText("cp");
        jButtonCopyAllEditingList.addActionListener(new CopyEditingListAction(this));

        jButtonCopySelectedEditingList.setText("cp");
        jButtonCopySelectedEditingList.addActionListener(new CopySelectedEditingAction(this));

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        // Centres the two copy buttons under the editing list by giving both container gaps an
        // unbounded maximum size.
        jPanel4Layout.setHorizontalGroup(
                jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, jPanel4Layout.createSequentialGroup()
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jButtonCopyAllEditingList)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonCopySelectedEditingList)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel4Layout.setVerticalGroup(
                jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel4Layout.createSequentialGroup()
                                .addGap(0, 0, 0)
                                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jButtonCopyAllEditingList)
                                        .addComponent(jButtonCopySelectedEditingList))
                                .addGap(0, 0, 0))
        );

        jScrollPane4.setViewportView(jListNumeriTrenoInEditing);

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jPanel4, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE,
                                GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(jPanel2Layout.createSequentialGroup()
                                .addComponent(jLabelTreniInEditing)
                                .addGap(0, 273, Short.MAX_VALUE))
                        .addComponent(jScrollPane4)
        );
        jPanel2Layout.setVerticalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel2Layout.createSequentialGroup()
                                .addGap(0, 0, 0)
                                .addComponent(jLabelTreniInEditing)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jScrollPane4)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.PREFERRED_SIZE))
        );

        jPanel1.add(jPanel2);

        jLabelTreniInterpolati.setText("int");

        jButtonCopyAllInterpolatedList.setText("cp");
        jButtonCopyAllInterpolatedList.addActionListener(new CopyInterpolatedListAction(this));

        jButtonRemoveInterpolatedList.setText("rem");
        jButtonRemoveInterpolatedList.addActionListener(new RemoveInterpolatedTrainsAction(this));

        jButtonCopySelectedInterpolatedList.setText("cp");
        jButtonCopySelectedInterpolatedList.addActionListener(new CopySelectedInterpolatedAction(this));

        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        // The copy buttons sit on the left, and an unbounded preferred gap pushes the remove
        // button to the right.
        jPanel5Layout.setHorizontalGroup(
                jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel5Layout.createSequentialGroup()
                                .addComponent(jButtonCopyAllInterpolatedList)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonCopySelectedInterpolatedList)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE,
                                        Short.MAX_VALUE)
                                .addComponent(jButtonRemoveInterpolatedList)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel5Layout.setVerticalGroup(
                jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel5Layout.createSequentialGroup()
                                .addGap(0, 0, 0)
                                .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jButtonCopyAllInterpolatedList)
                                        .addComponent(jButtonRemoveInterpolatedList)
                                        .addComponent(jButtonCopySelectedInterpolatedList))
                                .addGap(0, 0, 0))
        );

        jScrollPane5.setViewportView(jListNumeriTrenoInterpolati);

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
                jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel3Layout.createSequentialGroup()
                                .addComponent(jLabelTreniInterpolati)
                                .addGap(0, 0, Short.MAX_VALUE))
                        .addComponent(jPanel5, GroupLayout.DEFAULT_SIZE,
                                GroupLayout.DEFAULT_SIZE,
                                Short.MAX_VALUE)
                        .addComponent(jScrollPane5, GroupLayout.DEFAULT_SIZE,
                                305,
                                Short.MAX_VALUE)
        );
        jPanel3Layout.setVerticalGroup(
                jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel3Layout.createSequentialGroup()
                                .addComponent(jLabelTreniInterpolati)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jScrollPane5)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jPanel5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.PREFERRED_SIZE))
        );

        jPanel1.add(jPanel3);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Stacks the explanation label, the table (preferred height 210), the two list panels and
        // the edit button from top to bottom. The table and the list panels absorb extra height,
        // and the edit button is centred by two flexible gaps.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jScrollPane1)
                                        .addGroup(layout.createSequentialGroup()
                                                .addGap(0, 0, Short.MAX_VALUE)
                                                .addComponent(jButtonEdit)
                                                .addGap(0, 0, Short.MAX_VALUE))
                                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                .addGap(0, 0, Short.MAX_VALUE)
                                                .addComponent(jLabelXExplanation))
                                        .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jLabelXExplanation)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 210, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                                        Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonEdit)
                                .addContainerGap())
        );

        // Sizes the frame to its preferred layout; the constructor later restores the saved
        // placement and calls smartPack.
        pack();
    }// </editor-fold>

    /**
     * Collects the 1-based path positions whose times are flagged as interpolated at either end of
     * an enabled row's segment, deduplicated and sorted. Position x uses table row x - start, as
     * in buildSegmentMap. Example: with start 3 and end 6, row 1 is x = 4; if percorso.get(3) and
     * percorso.get(4) are both interpolated, positions 4 and 5 are added. An enabled row 2 would
     * add 5 again, which the set absorbs.
     */
    private List<Integer> findInterpolatedIndices(ElementGroup reroutableElement) {
        Set<Integer> interpIndx = new HashSet<>();

        List<DatiPercorsoLocalita> pathway =
                this.timetableService.getTrainData().getPercorso(reroutableElement.getTrain());

        for (RangeSpan r : reroutableElement.getRanges()) {
            for (int x = r.getStart(); x < r.getEnd(); x++) {
                // Se riga non è abilitata per l'editing la passo oltre
                if (!this.tableModel.getRows().get(x - r.getStart()).isEnabled()) {
                    continue;
                }

                if (pathway.get(x - 1).orarioInterpolato) {
                    interpIndx.add(x);
                }

                // The size check skips the following stop when x is the last position on the path.
                if (pathway.size() > x && pathway.get(x).orarioInterpolato) {
                    interpIndx.add(x + 1);
                }
            }
        }

        List<Integer> returnValue = new ArrayList<>(interpIndx);
        Collections.sort(returnValue);

        return returnValue;
    }

    /**
     * Runs when the edit button fires. It asks for confirmation if any interpolated times will be
     * reset, then writes every changed row value to every train still in the map and closes the
     * window on success.
     */
    void applyEdits(ActionEvent evt) {
        // Devo controllare se c'è almeno un orario marcato come interpolato
        // negli elementi da editare
        // Se c'è almeno un orario interpolato, allora chiedo conferma
        boolean x = false;
        for (int row = 0; row < this.tableModel.getRowCount(); row++) {
            EditorRow eRows = this.tableModel.getRows().get(row);
            // nRows is null on the last row, so the second clause of the check below is skipped
            // there.
            EditorRow nRows = row + 1 < this.tableModel.getRowCount() ? this.tableModel.getRows().get(row + 1) : null;

            // Controllo se la riga abilitata o la riga successiva hanno treni con orari interpolati
            if ((eRows.isEnabled() && eRows.getInterpolatedTrains() != null
                    && !eRows.getInterpolatedTrains().isEmpty()) ||
                    (nRows != null && nRows.getInterpolatedTrains() != null
                            && !nRows.getInterpolatedTrains().isEmpty())) {
                x = true;
                break;
            }
        }

        // Any answer other than yes leaves the timetable untouched and the window open.
        if (x) {
            if (Dialogs.askYesNo(this,
                    this.testi.getString("BulkEditorTreni.confermaRimozioneInterpolazioni"),
                    this.testi.getString("BulkEditorTreni.conferma"),
                    Dialogs.YES_NO_OPTION_TYPE) != Dialogs.YES_RESULT) {
                return;
            }
        }

        // Set before the first write so that dataRefreshed ignores notifications for the whole
        // write phase; the finally block clears it.
        this.isEditing = true;

        // Opens the change group that the catch cancels and the finally ends.
        this.timetableService.getGestoreModifiche().beginGroup();

        try {

            for (ElementGroup group : this.reroutableElementsMap.values()) {
                // Prima elimino le interpolazioni nel range selezionato
                for (int index : this.findInterpolatedIndices(group)) {
                    this.timetableService.getTrainData().setOrarioInterpolato(group.getTrain(), index, false);
                }

                for (RangeSpan r : group.getRanges()) {
                    // Scorro tutti gli elementi all'interno del range
                    for (int rIndex = r.getStart(); rIndex < r.getEnd(); rIndex++) {
                        // The same row object serves every range of every train, because rows are
                        // indexed by offset from the range start.
                        EditorRow row = this.tableModel.getRows().get(rIndex - r.getStart());
                        if (!row.isEnabled()) {
                            continue;
                        }

                        // Riferimento alla stazione della riga di riferimento
                        DatiPercorsoLocalita localita =
                                this.timetableService.getTrainData()
                                        .getPercorso(group.getTrain()).get(rIndex - 1);

                        // La prima località del percorso non ha un tratto precedente
                        if (!(rIndex == 1 || row.getRunningTime().isUnchanged())) {
                            this.timetableService.getTrainData()
                                    .setRunningTime(group.getTrain(), rIndex, row.getRunningTime().getValue(), false);
                        }

                        // Dwell time and both tracks are written only where the stop's passage
                        // type is one of these five stopping kinds. At other passage types those
                        // row values are ignored for that train, so one edited row can take effect
                        // on some trains and not on others.
                        if (localita.tipoPassaggio == TipoPassaggio.FERMATA ||
                                localita.tipoPassaggio == TipoPassaggio.FERMATA_DISCESA ||
                                localita.tipoPassaggio == TipoPassaggio.FERMATA_SALITA ||
                                localita.tipoPassaggio == TipoPassaggio.FERMATA_SENZA_ORARIO ||
                                localita.tipoPassaggio == TipoPassaggio.FERMATA_SERVIZIO) {
                            if (!row.getDwellTime().isUnchanged()) {
                                this.timetableService.getTrainData()
                                        .setDwellTime(group.getTrain(), rIndex, row.getDwellTime().getValue(), true);
                            }
                            if (!row.getArrivalTrack().isUnchanged()) {
                                this.timetableService.getTrainData()
                                        .setArrivalTrack(group.getTrain(), rIndex,
                                                row.getArrivalTrack().getValue(), true);
                            }
                            if (!row.getDepartureTrack().isUnchanged()) {
                                this.timetableService.getTrainData()
                                        .setDepartureTrack(group.getTrain(), rIndex,
                                                row.getDepartureTrack().getValue(), true);
                            }
                        }

                        // The remaining fields apply at every enabled position whatever the
                        // passage type, each only when its value reports isUnchanged() as false.
                        if (!row.getSpeed().isUnchanged()) {
                            this.timetableService.getTrainData()
                                    .setVelocitaImpostazione(group.getTrain(), rIndex, row.getSpeed().getValue());
                        }

                        if (!row.getRecoveryTime().isUnchanged()) {
                            this.timetableService.getTrainData()
                                    .setTempoPercorrenzaAddizionale(group.getTrain(), rIndex, row.getRecoveryTime().getValue(), true);
                        }

                        if (!row.getNote().isUnchanged()) {
                            this.timetableService.getTrainData()
                                    .setNote(group.getTrain(), rIndex, row.getNote().getValue(), true);
                        }

                        if (!row.getCategory().isUnchanged()) {
                            this.timetableService.getTrainData()
                                    .setCategory(group.getTrain(), rIndex, row.getCategory().getValue(), true);
                        }

                        if (!row.getTraction().isUnchanged()) {
                            this.timetableService.getTrainData()
                                    .setTraction(group.getTrain(), rIndex, row.getTraction().getValue(), true);
                        }

                        if (!row.getConnection().isUnchanged()) {
                            this.timetableService.getTrainData()
                                    .setConnection(group.getTrain(), rIndex, row.getConnection().getValue());
                        }

                        if (!row.getAnnotation().isUnchanged()) {
                            this.timetableService.getTrainData()
                                    .setAnnotation(group.getTrain(), rIndex, row.getAnnotation().getValue());
                        }

                        if (!row.getDelay().isUnchanged()) {
                            this.timetableService.getTrainData()
                                    .setDelay(group.getTrain(), rIndex, row.getDelay().getValue(), true);
                        }
                    }
                }
            }
        } catch (ErroreFamigliaNonValida | ErroreParametro ex) {
            // A refused edit undoes those already applied, and the window stays open.
            this.timetableService.getGestoreModifiche().cancelGroup();
            Dialogs.showMessageWithType(this, ex.getMessage(), this.testi.getString("BulkEditorTreni.error"),
                    Dialogs.ERROR_MESSAGE_TYPE);
            return;
        } finally {
            // Always reached after beginGroup, so the session is closed even if another exception
            // escapes.
            this.timetableService.getGestoreModifiche().endGroup();
            // Cleared in every outcome, so later refreshes are processed again even after a failed
            // edit.
            this.isEditing = false;
        }

        // Reached only when every write succeeded.
        this.close();
    }

    void onWindowClosing(WindowEvent evt) {
        // Routes the title-bar close through close so that column widths and placement are stored.
        this.close();
    }

    void copyEditingList(ActionEvent evt) {
        // Puts all train numbers of the editing list on the system clipboard as newline-separated
        // text; the StringSelection also acts as its own clipboard owner.
        Clipboard c = Toolkit.getDefaultToolkit().getSystemClipboard();
        StringSelection ss = new StringSelection(this.joinAllItems(this.jListNumeriTrenoInEditing));
        c.setContents(ss, ss);
    }

    final void copyInterpolatedList(ActionEvent evt) {
        // Copies every number in the interpolated list to the system clipboard in the same way.
        Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        StringSelection selection = new StringSelection(this.joinAllItems(this.jListNumeriTrenoInterpolati));
        systemClipboard.setContents(selection, selection);
    }

    final void removeInterpolatedTrains(ActionEvent evt) {
        // An empty selection does nothing. Otherwise the selected trains are dropped from the
        // edit, so applying edits leaves them untouched.
        if (this.jListNumeriTrenoInterpolati.getSelectedIndices().length == 0) {
            return;
        }

        Set<TrenoRiferimento> trenoRiferimento = new HashSet<>();

        for (int i : this.jListNumeriTrenoInterpolati.getSelectedIndices()) {
            // Each selected number is resolved back to a reference with findTrain, and the set
            // collapses repeats.
            trenoRiferimento.add(this.timetableService.getTrainData()
                    .findTrain(this.jListNumeriTrenoInterpolati.getModel().getElementAt(i)));
        }

        for (TrenoRiferimento t : trenoRiferimento) {
            // Removing a reference that is not in the map has no effect.
            this.reroutableElementsMap.remove(t);
        }

        // With no trains left there is nothing to edit, so the user is told and the window closes.
        if (this.reroutableElementsMap.isEmpty()) {
            Dialogs.showMessageWithType(this, this.testi.getString(
                    "BulkEditorTreni.tuttiITreniModificatiRimossi"),
                    this.testi.getString("BulkEditorTreni.error"), Dialogs.ERROR_MESSAGE_TYPE);
            this.close();
        }

        // The editing list and the table's segment data are rebuilt from the reduced map, and the
        // interpolated list is recomputed from the table's current selection.
        this.refreshEditingList();
        this.refreshInterpolatedFromSelection();
        this.tableModel.updateFromMap(this.buildSegmentMap());
    }

    final void copySelectedInterpolated(ActionEvent evt) {
        // Copies only the selected interpolated numbers, in list order.
        Clipboard c = Toolkit.getDefaultToolkit().getSystemClipboard();
        StringSelection ss = new StringSelection(this.joinSelectedItems(this.jListNumeriTrenoInterpolati));
        c.setContents(ss, ss);
    }

    final void copySelectedEditing(ActionEvent evt) {
        // Copies only the selected editing numbers, in list order.
        Clipboard c = Toolkit.getDefaultToolkit().getSystemClipboard();
        StringSelection ss = new StringSelection(this.joinSelectedItems(this.jListNumeriTrenoInEditing));
        c.setContents(ss, ss);
    }

    final void refreshInterpolatedFromSelection() {
        // Builds the union of the interpolated trains over the selected table rows and shows it in
        // the right-hand list. With no rows selected, the list empties and its count is 0.
        Set<TrenoRiferimento> interpolationEllipsisRequirers = new HashSet<>();

        for (int r : this.jTableEditor.getSelectedRows()) {
            interpolationEllipsisRequirers.addAll(this.tableModel.getRows().get(r).getInterpolatedTrains());
        }

        this.refreshInterpolatedList(interpolationEllipsisRequirers);
    }

    // <editor-fold defaultstate="collapsed" desc="Ascoltatore Dati">
    @Override
    public void dataRefreshed(FiltroTreni filtro) {
        // Refresh callback. It is ignored during applyEdits; otherwise each train in the filter's
        // selection that is being edited is dropped from the edit.
        if (this.isEditing) {
            return;
        }

        // A null filter or a null selection changes nothing.
        if (filtro != null && filtro.treniSelezionati != null) {
            List<String> treniRimossi = new ArrayList<>();
            for (TrenoRiferimento t : filtro.treniSelezionati) {
                if (this.reroutableElementsMap.containsKey(t)) {
                    this.reroutableElementsMap.remove(t);
                    treniRimossi.add(this.timetableService.getTrainData().getNumeroTreno(t));
                }
            }

            // Nothing is shown when none of the listed trains were being edited.
            if (!treniRimossi.isEmpty()) {
                if (this.reroutableElementsMap.isEmpty()) {
                    Dialogs.showMessageWithType(this, this.testi.getString(
                            "BulkEditorTreni.tuttiITreniModificatiRimossi"),
                            this.testi.getString("BulkEditorTreni.error"),
                            Dialogs.ERROR_MESSAGE_TYPE);
                    this.close();
                } else {
                    // The removed numbers are sorted ignoring case and joined with a comma and a
                    // space. Example: IC5 and R12 give "IC5, R12", which fills the message
                    // pattern.
                    Collections.sort(treniRimossi, String.CASE_INSENSITIVE_ORDER);
                    String nTreni = "";
                    for (String n : treniRimossi) {
                        if (!nTreni.isEmpty()) {
                            nTreni += ", ";
                        }
                        nTreni += n;
                    }
                    Dialogs.showMessageWithType(this, MessageFormat.format(this.testi.getString(
                            "BulkEditorTreni.treniModificatiRimossi"), nTreni),
                            this.testi.getString("BulkEditorTreni.warning"),
                                        Dialogs.ERROR_MESSAGE_TYPE);

                    // Rebuilds the editing list and the table's segment data from the reduced map.
                    this.refreshEditingList();
                    this.tableModel.updateFromMap(this.buildSegmentMap());
                }
            }
        }
    }
    // </editor-fold>

    @Override
    public void aggiornaBottoneSalva() {
        // Delegates to SaveFeedback with the timetable service and this window.
        SaveFeedback.showSaveResult(this.timetableService, this);
    }

    @Override
    public void print() {
        // Non dobbiamo implementare questo metodo.
    }

    @Override
    public void save() {
        // Non dobbiamo implementare questo metodo.
    }

    /**
     * Persists column widths and placement into the BulkEditorTreni scenario map, unregisters from
     * TimetableFactory and disposes the frame. applyEdits, onWindowClosing and both removal paths
     * all end here.
     */
    @Override
    public void close() {
        Map<String, Object> parametriSalvati = this.settingsStore.getScenarioData("BulkEditorTreni");
        Map<Integer, Object> larghezzeColonne = new HashMap<>();
        // The cast holds because the constructor installed a ColumnVisibilityModel.
        ColumnVisibilityModel cm = (ColumnVisibilityModel) this.jTableEditor.getColumnModel();

        // Stores the current width, not the preferred width, by column index, and the constructor
        // applies these back as preferred widths. Example: a column 0 dragged to 140 pixels is
        // saved as 0 -> 140 and restored with setPreferredWidth(140).
        for (int x = 0; x < cm.getColumnCount(); x++) {
            larghezzeColonne.put(x, cm.getColumn(x).getWidth());
        }

        parametriSalvati.put("LarghezzaColonne", larghezzeColonne);

        WindowPlacement.saveWindowState(this, parametriSalvati);

        // Unregisters before dispose, pairing with the TimetableFactory.getInstance call in the
        // constructor.
        TimetableFactory.unregisterWindow(this);
        this.dispose();
    }
}
