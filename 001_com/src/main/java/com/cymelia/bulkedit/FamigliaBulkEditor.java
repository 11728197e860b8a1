/*
 * Provides a Swing window that edits the same route positions across several train families at
 * once: each table row stands for one location of a shared span, and the edited values are written
 * back to every family as one grouped change. The constructor keeps one group per family id and
 * builds the row list from the first span it finds. It also builds a map from cell key to the
 * stop-pairs of all families, and hands both to the table model. Applying walks every family and
 * span again, clears interpolated-time flags beside edited rows, then writes each value not marked
 * mixed. The frame also reacts to data refreshes so that families removed elsewhere drop out of
 * the edit, and it keeps column widths and window placement in the scenario data under one key
 * shared by the constructor and close.
 */
package com.cymelia.bulkedit;

import com.cymelia.bulkreroute2.ElementGroup;
import com.cymelia.bulkreroute2.RangeSpan;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.SaveFeedback;
import com.cymelia.database.TimetableFactory;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.stato.ColumnVisibilityModel;
import com.cymelia.fondamentali.stato.EditableTable;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.IDatiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TipoPassaggio;

import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;

/**
 * Acts as a data listener (refresh and save-button callbacks) and as a document handle (print,
 * save, close) besides being a frame.
 */
public class FamigliaBulkEditor extends BaseFrame implements AscoltatoreDati, DocumentHandle {

  private final TrenoBase context;
  /**
   * Obtained in the constructor with this frame passed in, and released through
   * TimetableFactory.unregisterWindow in close; every read and write of family routes goes through
   * it.
   */
  private final InterfacciaOrario dataAccess;
  /**
   * Loaded once in the constructor; the table model, the renderers, the editor and every label and
   * dialog text read from it, so it must exist before any of them is built.
   */
  private ResourceBundle testi;

  /**
   * Family id to its group, holding at most one group per family; removals from the interpolated
   * list or from a data refresh shrink it, and every rebuild of the cell map reads it.
   */
  private final Map<Integer, ElementGroup> reroutableElementsMap;
  /**
   * Set while applyChanges writes to the families, so that dataRefreshed ignores the notifications
   * those writes may cause.
   */
  private boolean isEditing = false;

  private FamilyStopTableModel tableModel;

  /**
   * Steps must run in this order: the map and data access before buildEditCellMap, the bundle
   * before the table model, and initComponents before any use of the table, labels or buttons.
   */
  public FamigliaBulkEditor(TrenoBase contesto, IDatiTipoCodice tipo,
      Collection<ElementGroup> reroutableGroups) {

    context = contesto;
    reroutableElementsMap = new HashMap<>();
    // assicuriamoci di non aggiungere la stessa famiglia più di 1 volta
    for (ElementGroup group : reroutableGroups) {
      // The first group seen for a family id wins; later groups with the same id are dropped.
      if (!reroutableElementsMap.containsKey(group.getFamilyId())) {
        reroutableElementsMap.put(group.getFamilyId(), group);
      }
    }

    // registra per l'aggiornamento
    dataAccess = TimetableFactory.getInstance(context, this);

    try {
      testi =
          ResourceBundle.getBundle("com.cymelia.base.orario.bulkedit.testi",
              TrenoMain.lingua);
      // If the bundle's version string differs from TrenoMain.versioneProgramma, or the bundle is
      // missing, the whole process exits with status 0 before any window is shown.
      if (!testi.getString("VersioneProgramma")
          .equals(TrenoMain.versioneProgramma)) {
        System.exit(0);
      }
    } catch (MissingResourceException m) {
      System.exit(0);
    }

    // Rows come from the raw collection, while cell data comes from the de-duplicated map, which
    // buildEditCellMap reads.
    tableModel = new FamilyStopTableModel(buildRowList(reroutableGroups),
        tipo, testi, buildEditCellMap());

    initComponents();

    // The column model is installed before the data model, and close later casts the table's
    // column model back to ColumnVisibilityModel, so this is the type close relies on.
    ColumnVisibilityModel visibilityModel = new ColumnVisibilityModel(
        jTableEditor);
    jTableEditor.setColumnModel(visibilityModel);
    jTableEditor.setModel(tableModel);
    // TimeValue columns get their own renderer and an editor with a choice list built from the
    // bundle, while plain strings use the timetable renderer.
    jTableEditor.setDefaultRenderer(String.class, new TimetableCellRenderer());
    jTableEditor.setDefaultRenderer(TimeValue.class, new TimeCellRenderer(testi));
    jTableEditor.setDefaultEditor(TimeValue.class, new TimeCellEditor(testi,
        TimeValue.createChoices(testi)));

    // ripristinare le posizioni definite nel documento
    Map<String, Object> mappaDocumento = context.getScenarioData("BulkEditorFamiglie");
    // The same scenario map is read below for column widths, so it is expected to be non-null
    // here.
    WindowPlacement.restoreWindow(this, mappaDocumento);

    setTitle(testi.getString("BulkEditorFamiglie.title"));
    jLabelFamiglieInEditing.setText(MessageFormat
        .format(testi.getString("BulkEditorFamiglie.listaFamiglieEditing"),
            reroutableElementsMap.size()));
    // Starts at a count of 0 because the interpolated list stays empty until rows are selected.
    this.jLabelFamiglieInterpolate
        .setText(MessageFormat.format(testi.getString("BulkEditorFamiglie.listaFamiglieInterpolate"), 0));
    jLabelXExplanation.setText(testi.getString("BulkEditorFamiglie.spiegazioneX"));

    jButtonEdit.setText(testi.getString("BulkEditorFamiglie.modifica"));

    jButtonCopyAllEditingList.setText(testi.getString("BulkEditorFamiglie.copiaTutte"));
    jButtonCopyAllInterpolatedList.setText(testi.getString("BulkEditorFamiglie.copiaTutte"));

    jButtonCopySelectedEditingList.setText(testi.getString("BulkEditorFamiglie.copiaSelezionate"));
    jButtonCopySelectedInterpolatedList.setText(testi.getString("BulkEditorFamiglie.copiaSelezionate"));

    jButtonRemoveInterpolatedList.setText(testi.getString("BulkEditorFamiglie.eliminaGruppiDaLista"));

    // i bottoni copia sono nascosti
    jButtonCopyAllEditingList.setVisible(false);
    jButtonCopySelectedEditingList.setVisible(false);
    jButtonCopyAllInterpolatedList.setVisible(false);
    jButtonCopySelectedInterpolatedList.setVisible(false);

    // Fills the editing list with the sorted descriptions of the families in the map and sets its
    // label count.
    refreshEditingList();

    // ripristinare le larghezze definite nel documento
    Map<Integer, Integer> mappaLarghezze = (Map<Integer, Integer>) mappaDocumento
        .get("LarghezzaColonne");

    // Keys are column indices as stored by close; any failure while applying them, such as an
    // index with no matching column, is caught and the remaining widths stay at their defaults.
    if (mappaLarghezze != null) {
      try {
        for (Integer key : mappaLarghezze.keySet()) {
          visibilityModel.getColumn(key).setPreferredWidth(mappaLarghezze.get(key));
        }
      } catch (Exception e) {
      }
    }

    ListSelectionModel selectionModel = jTableEditor.getSelectionModel();
    // The listener receives this frame so that it can react to row selection in the editor table.
    selectionModel.addListSelectionListener(new RowSelectionListener(this));

    smartPack();
  }

  /**
   * Returns, for each cell key, the set of stop-pairs from every family at that offset in its
   * spans. The key is 1-based within each span: for a span with start 3 and end 5, positions 3 and
   * 4 give keys 1 and 2. The end position gets no key of its own.
   */
  private Map<Integer, Collection<RouteRowData>> buildEditCellMap() {

    Map<Integer, Collection<RouteRowData>> cellMap = new HashMap<>();

    for (ElementGroup group : reroutableElementsMap.values()) {
      // Route positions are 1-based, so position i is read at index i-1 and its following stop at
      // index i.
      int routeSize = this.dataAccess.getFamilies().getRoute(group.getFamilyId()).size();
      for (RangeSpan span : group.getSpans()) {
        for (int i = span.getStart(); i < span.getEnd(); i++) {

          int cellKey = i - span.getStart() + 1;

          if (!cellMap.containsKey(cellKey)) {
            cellMap.put(cellKey, new HashSet<RouteRowData>());
          }
          // Each pair is the stop at position i and the next stop, or null when i is the last
          // position of the route; for a route of size 4 and i = 4, the second item is null.
          cellMap.get(cellKey).add(
              new RouteRowData(
                  this.dataAccess.getFamilies().getRoute(group.getFamilyId()).get(i - 1),
                  i < routeSize ? dataAccess.getFamilies().getRoute(group.getFamilyId()).get(i)
                      : null));
        }
      }

    }
    return cellMap;
  }

  /**
   * Builds the table rows as network locations from only the first span of the first group that
   * has any span; every other group and span is ignored. The end position is included here, so a
   * span with start 3 and end 5 gives three rows, for route positions 3, 4 and 5.
   */
  private List<IDatiLocalita> buildRowList(Collection<ElementGroup> reroutableGroups) {
    List<IDatiLocalita> rows = new ArrayList<>();
    for (ElementGroup group : reroutableGroups) {
      // solo il primo range della prima famiglia che ne ha uno
      for (RangeSpan span : group.getSpans()) {
        for (int i = span.getStart(); i <= span.getEnd(); i++) {
          rows.add(
              this.dataAccess.getRete().getLocationMap()
                  .get(
                      dataAccess.getFamilies().getRoute(group.getFamilyId()).get(i - 1).idLocalita));
        }
        // Returning inside the loop stops after that first span; the final return gives an empty
        // list only when no group has any span.
        return rows;
      }
    }
    return rows;
  }

  /**
   * Rebuilds the editing list from the keys of the family map, which is the current set of
   * families being edited.
   */
  private void refreshEditingList() {
    updateListAndLabel(
        jListDescrizioniFamiglieInEditing,
        jLabelFamiglieInEditing,
        testi.getString("BulkEditorFamiglie.listaFamiglieEditing"),
        reroutableElementsMap.keySet());
  }

  /**
   * Shows the descriptions of the given family ids in the interpolated list; the label count is
   * the number of ids passed.
   */
  private void refreshInterpolatedList(Collection<Integer> groups) {
    updateListAndLabel(
        jListDescrizioniFamiglieInterpolate,
        jLabelFamiglieInterpolate,
        testi.getString("BulkEditorFamiglie.listaFamiglieInterpolate"),
        groups);
  }

  /**
   * Maps each family id to its description, sorts the names case-insensitively, replaces the list
   * contents and formats the label with the size of the id collection, which stays the id count
   * even if two ids share a description.
   */
  private void updateListAndLabel(
      JList list,
      JLabel label,
      String labelText,
      Collection<Integer> collection) {

    List<String> names = new ArrayList<>();

    for (Integer id : collection) {
      names.add(dataAccess.getFamilies().getDescription(id));
    }

    Collections.sort(names, String.CASE_INSENSITIVE_ORDER);

    // Clears child components of the list; the shown items are replaced by setListData on the next
    // line.
    list.removeAll();
    list.setListData(names.toArray());

    label.setText(MessageFormat.format(labelText, collection.size()));
  }

  /**
   * Joins every item of the list's model with newlines and no trailing newline: items A and B give
   * "A\nB", and an empty list gives an empty string.
   */
  private String listItemsToText(JList list) {
    String text = "";
    for (int i = 0; i < list.getModel().getSize(); i++) {
      if (!text.isEmpty()) {
        text += "\n";
      }
      text += list.getModel().getElementAt(i);
    }
    return text;
  }

  /**
   * Same joining as listItemsToText, over the selected indices only, in the order
   * getSelectedIndices returns them.
   */
  private String selectedItemsToText(JList list) {
    String text = "";
    for (int index : list.getSelectedIndices()) {
      if (!text.isEmpty()) {
        text += "\n";
      }
      text += list.getModel().getElementAt(index);
    }
    return text;
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  @SuppressWarnings("unchecked")
  private void initComponents() {

    jLabelXExplanation = new javax.swing.JLabel();
    jScrollPane1 = new javax.swing.JScrollPane();
    // Built as EditableTable although the field is typed as plain JTable.
    jTableEditor = new EditableTable();
    jButtonEdit = new javax.swing.JButton();
    jPanel1 = new javax.swing.JPanel();
    jPanel2 = new javax.swing.JPanel();
    jLabelFamiglieInEditing = new javax.swing.JLabel();
    jPanel4 = new javax.swing.JPanel();
    jButtonCopyAllEditingList = new javax.swing.JButton();
    jButtonCopySelectedEditingList = new javax.swing.JButton();
    jScrollPane4 = new javax.swing.JScrollPane();
    jListDescrizioniFamiglieInEditing = new javax.swing.JList<>();
    jPanel3 = new javax.swing.JPanel();
    jLabelFamiglieInterpolate = new javax.swing.JLabel();
    jPanel5 = new javax.swing.JPanel();
    jButtonCopyAllInterpolatedList = new javax.swing.JButton();
    jButtonRemoveInterpolatedList = new javax.swing.JButton();
    jButtonCopySelectedInterpolatedList = new javax.swing.JButton();
    jScrollPane5 = new javax.swing.JScrollPane();
    jListDescrizioniFamiglieInterpolate = new javax.swing.JList<>();

    // Closing from the window frame disposes it directly; the saving of widths and placement
    // happens only in close.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

    // These short texts hold the place until the constructor replaces them with strings from the
    // bundle.
    jLabelXExplanation.setText("editing");

    jScrollPane1.setViewportView(jTableEditor);

    jButtonEdit.setText("edt");
    // Each button gets a listener object built with this frame.
    jButtonEdit.addActionListener(new ApplyChangesListener(this));

    // One row, two columns, 5 pixels of horizontal gap: jPanel2 (editing families) goes in first
    // and jPanel3 (interpolated families) second.
    jPanel1.setLayout(new GridLayout(1, 2, 5, 0));

    jLabelFamiglieInEditing.setText("editing");

    jButtonCopyAllEditingList.setText("cp");
    jButtonCopyAllEditingList.addActionListener(new CopyAllEditingListener(this));

    jButtonCopySelectedEditingList.setText("cp");
    jButtonCopySelectedEditingList.addActionListener(new CopySelectedEditingListener(this));

    javax.swing.GroupLayout jPanel4Layout = new javax.swing.GroupLayout(jPanel4);
    jPanel4.setLayout(jPanel4Layout);
    // The two copy buttons sit between two stretchable gaps, which keeps the pair centered.
    jPanel4Layout.setHorizontalGroup(
        jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING,
                jPanel4Layout.createSequentialGroup()
                    .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonCopyAllEditingList)
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jButtonCopySelectedEditingList)
                    .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
    jPanel4Layout.setVerticalGroup(
        jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonCopyAllEditingList)
                    .addComponent(jButtonCopySelectedEditingList))
                .addGap(0, 0, 0)));

    jScrollPane4.setViewportView(jListDescrizioniFamiglieInEditing);

    javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
    jPanel2.setLayout(jPanel2Layout);
    jPanel2Layout.setHorizontalGroup(
        jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanel4, javax.swing.GroupLayout.Alignment.TRAILING,
                javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
                Short.MAX_VALUE)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addComponent(jLabelFamiglieInEditing)
                .addGap(0, 255, Short.MAX_VALUE))
            .addComponent(jScrollPane4));
    jPanel2Layout.setVerticalGroup(
        jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(jLabelFamiglieInEditing)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane4)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel4, javax.swing.GroupLayout.PREFERRED_SIZE,
                    javax.swing.GroupLayout.DEFAULT_SIZE,
                    javax.swing.GroupLayout.PREFERRED_SIZE)));

    jPanel1.add(jPanel2);

    jLabelFamiglieInterpolate.setText("int");

    jButtonCopyAllInterpolatedList.setText("cp");
    jButtonCopyAllInterpolatedList.addActionListener(new CopyAllInterpolatedListAction(this));

    jButtonRemoveInterpolatedList.setText("rem");
    jButtonRemoveInterpolatedList.addActionListener(new RemoveSelectedInterpolatedAction(this));

    jButtonCopySelectedInterpolatedList.setText("cp");
    jButtonCopySelectedInterpolatedList.addActionListener(new CopySelectedInterpolatedListAction(this));

    javax.swing.GroupLayout jPanel5Layout = new javax.swing.GroupLayout(jPanel5);
    jPanel5.setLayout(jPanel5Layout);
    // The copy buttons stay on the left, and a stretchable gap pushes the remove button to the
    // right.
    jPanel5Layout.setHorizontalGroup(
        jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addComponent(jButtonCopyAllInterpolatedList)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonCopySelectedInterpolatedList)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED,
                    javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButtonRemoveInterpolatedList)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
    jPanel5Layout.setVerticalGroup(
        jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonCopyAllInterpolatedList)
                    .addComponent(jButtonRemoveInterpolatedList)
                    .addComponent(jButtonCopySelectedInterpolatedList))
                .addGap(0, 0, 0)));

    jScrollPane5.setViewportView(jListDescrizioniFamiglieInterpolate);

    javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
    jPanel3.setLayout(jPanel3Layout);
    jPanel3Layout.setHorizontalGroup(
        jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addComponent(jLabelFamiglieInterpolate)
                .addGap(0, 0, Short.MAX_VALUE))
            .addComponent(jPanel5, javax.swing.GroupLayout.DEFAULT_SIZE,
                javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jScrollPane5, javax.swing.GroupLayout.DEFAULT_SIZE, 287,
                Short.MAX_VALUE));
    jPanel3Layout.setVerticalGroup(
        jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addComponent(jLabelFamiglieInterpolate)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane5)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel5, javax.swing.GroupLayout.PREFERRED_SIZE,
                    javax.swing.GroupLayout.DEFAULT_SIZE,
                    javax.swing.GroupLayout.PREFERRED_SIZE)));

    jPanel1.add(jPanel3);

    javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    layout.setHorizontalGroup(
        layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING,
                layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                        .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE,
                            javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jScrollPane1,
                            javax.swing.GroupLayout.Alignment.LEADING,
                            javax.swing.GroupLayout.DEFAULT_SIZE, 580, Short.MAX_VALUE)
                        .addGroup(javax.swing.GroupLayout.Alignment.LEADING,
                            layout.createSequentialGroup()
                                .addGap(0, 0, Short.MAX_VALUE)
                                .addComponent(jButtonEdit)
                                .addGap(0, 0, Short.MAX_VALUE))
                        .addGroup(layout.createSequentialGroup()
                            .addGap(0, 0, Short.MAX_VALUE)
                            .addComponent(jLabelXExplanation)))
                    .addContainerGap()));
    layout.setVerticalGroup(
        layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelXExplanation)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 209,
                    Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE,
                    javax.swing.GroupLayout.DEFAULT_SIZE,
                    javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonEdit)
                .addContainerGap()));

    pack();
  }

  /**
   * Returns the sorted, de-duplicated 1-based route positions whose interpolated flag is set on an
   * edited row's stop or on the stop that follows it. Example: span 3 to 5 with table row 0
   * edited, and stops 3 and 4 both interpolated, gives [3, 4]. Rows are matched by offset from the
   * span start, the same offset applyChanges uses.
   */
  private List<Integer> findInterpolatedRows(ElementGroup group) {
    Set<Integer> interpolated = new HashSet<>();
    List<DatiFamigliaPercorsoLocalita> stops = this.dataAccess.getFamilies()
        .getRoute(group.getFamilyId());
    for (RangeSpan span : group.getSpans()) {
      for (int i = span.getStart(); i < span.getEnd(); i++) {
        if (tableModel.getRows().get(i - span.getStart()).isEdited()) {
          if (stops.get(i - 1).orarioInterpolato) {
            interpolated.add(i);
          }
          // The size check keeps the next-stop read inside the route when i is the last position.
          if (stops.size() > i && stops.get(i).orarioInterpolato) {
            interpolated.add(i + 1);
          }
        }
      }
    }
    // A HashSet gives no order, so the result is sorted before it is returned.
    ArrayList<Integer> result = new ArrayList(interpolated);
    Collections.sort(result);
    return result;
  }

  /**
   * Writes every edited row into every family inside one change group opened on the change
   * manager. For each family, interpolation flags are cleared first, so that the values written
   * next are not mixed with interpolated times. Fields marked mixed are skipped, so they keep each
   * family's own value.
   */
  void applyChanges(java.awt.event.ActionEvent evt) {

    isEditing = true;

    // Opens the group that endGroup closes on success and cancelGroup discards on an invalid
    // family.
    this.dataAccess.getGestoreModifiche().beginGroup();

    try {

      for (ElementGroup group : reroutableElementsMap.values()) {
        // cancella l'interpolazione
        for (int i : findInterpolatedRows(group)) {
          this.dataAccess.getFamilies().setInterpolated(group.getFamilyId(), i, false);
        }
        for (RangeSpan span : group.getSpans()) {
          for (int i = span.getStart(); i < span.getEnd(); i++) {
            // Table row index is the offset from the span start, so every span of every family is
            // applied against the same table rows.
            FamilyEditRow row = tableModel.getRows().get(i - span.getStart());
            if (row.isEdited()) {
              DatiFamigliaPercorsoLocalita localitaCorrente = this.dataAccess
                  .getFamilies().getRoute(group.getFamilyId())
                  .get(i - 1);

              // la prima località non riceve il tempo di percorrenza
              if (i != 1 && !row.getTravelTime().isMixed()) {
                this.dataAccess.getFamilies().setTravelTime(group.getFamilyId(), i, row.getTravelTime().getValue());
              }
              // Dwell time, minimum dwell and platform are written only when the passage type is
              // one of these five stop kinds; for every other passage type those three fields are
              // left as they are.
              if (localitaCorrente.tipoPassaggio == TipoPassaggio.FERMATA
                  || localitaCorrente.tipoPassaggio == TipoPassaggio.FERMATA_DISCESA
                  || localitaCorrente.tipoPassaggio == TipoPassaggio.FERMATA_SALITA
                  || localitaCorrente.tipoPassaggio == TipoPassaggio.FERMATA_SENZA_ORARIO
                  || localitaCorrente.tipoPassaggio == TipoPassaggio.FERMATA_SERVIZIO) {
                if (!row.getDwellTime().isMixed()) {
                  this.dataAccess.getFamilies().setStopTime(group.getFamilyId(), i, row.getDwellTime().getValue());
                }

                if (!row.getMinimumDwellTime().isMixed()) {
                  this.dataAccess.getFamilies().setMinimumDwellTime(group.getFamilyId(), i, row.getMinimumDwellTime().getValue());
                }

                if (!row.getPlatform().isMixed()) {
                  this.dataAccess.getFamilies().setPlatform(group.getFamilyId(), i, row.getPlatform().getValue());
                }

              }

              // The fields from here on are written for every passage type, stops or not.
              if (!row.getMaxSpeed().isMixed()) {
                this.dataAccess.getFamilies().setMaxSpeed(group.getFamilyId(), i, row.getMaxSpeed().getValue());
              }
              if (!row.getRunningMargin().isMixed()) {
                this.dataAccess.getFamilies().setAdditionalRunningTime(group.getFamilyId(), i, row.getRunningMargin().getValue());
              }
              if (!row.getAccelerationTime().isMixed()) {
                this.dataAccess.getFamilies().setAccelerationTime(group.getFamilyId(), i, row.getAccelerationTime().getValue());
              }
              if (!row.getBrakingTime().isMixed()) {
                this.dataAccess.getFamilies().setBrakingTime(group.getFamilyId(), i, row.getBrakingTime().getValue());
              }
              if (!row.getSpeedRestriction().isMixed()) {
                this.dataAccess.getFamilies().setSpeedRestriction(group.getFamilyId(), i, row.getSpeedRestriction().getValue());
              }

              if (!row.getArrivalAdjustment().isMixed()) {
                this.dataAccess.getFamilies().setArrivalAdjustment(group.getFamilyId(), i, row.getArrivalAdjustment().getValue());
              }
              if (!row.getDepartureAdjustment().isMixed()) {
                this.dataAccess.getFamilies().setDepartureAdjustment(group.getFamilyId(), i, row.getDepartureAdjustment().getValue());
              }
              if (!row.getArrivalSupplement().isMixed()) {
                this.dataAccess.getFamilies().setArrivalSupplement(group.getFamilyId(), i, row.getArrivalSupplement().getValue());
              }
              if (!row.getDepartureSupplement().isMixed()) {
                this.dataAccess.getFamilies().setDepartureSupplement(group.getFamilyId(), i, row.getDepartureSupplement().getValue());
              }
              if (!row.getExtraTime().isMixed()) {
                this.dataAccess.getFamilies().setFurtherRunningTime(group.getFamilyId(), i, row.getExtraTime().getValue());
              }

            } // se la riga è modificata
          } // loop sulle località del range
        } // loop sui range della famiglia
      } // loop sulle famiglie
    } catch (ErroreFamigliaNonValida ex) {
      // le modifiche si interrompono alla prima famiglia non valida
      // The edits already made are undone, and the window stays open.
      this.dataAccess.getGestoreModifiche().cancelGroup();
      isEditing = false;
      Dialogs.showMessageWithType(this, ex.getMessage(),
          testi.getString("BulkEditorFamiglie.error"), JOptionPane.WARNING_MESSAGE);
      return;
    }

    // Reached only after a full run, which the compound edit opened above then ends.
    this.dataAccess.getGestoreModifiche().endGroup();

    // Saves widths and placement, unregisters and disposes the window after a successful apply.
    this.close();

  }

  /**
   * Puts all descriptions from the editing list on the system clipboard as newline-separated text;
   * the selection object serves as both contents and owner.
   */
  void copyAllEditingList(java.awt.event.ActionEvent evt) {
    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    StringSelection selection = new StringSelection(listItemsToText(jListDescrizioniFamiglieInEditing));
    clipboard.setContents(selection, selection);
  }

  final void copySelectedEditingList(java.awt.event.ActionEvent evt) {
    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    StringSelection selection = new StringSelection(selectedItemsToText(jListDescrizioniFamiglieInEditing));
    clipboard.setContents(selection, selection);
  }

  final void copyAllInterpolatedList(java.awt.event.ActionEvent evt) {
    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    StringSelection selection = new StringSelection(listItemsToText(jListDescrizioniFamiglieInterpolate));
    clipboard.setContents(selection, selection);
  }

  /**
   * Drops the families selected in the interpolated list from the edit. Descriptions are mapped
   * back to ids with getIdByDescription, and the set collapses duplicates.
   */
  final void removeSelectedInterpolated(java.awt.event.ActionEvent evt) {

    if (jListDescrizioniFamiglieInterpolate.getSelectedIndices().length == 0) {
      return;
    }

    Set<Integer> routeGroups = new HashSet<>();

    for (int index : jListDescrizioniFamiglieInterpolate.getSelectedIndices()) {
      routeGroups.add(dataAccess.getFamilies().getIdByDescription(jListDescrizioniFamiglieInterpolate.getModel().getElementAt(index)));
    }

    for (Integer routeId : routeGroups) {
      reroutableElementsMap.remove(routeId);
    }

    // When no family is left, the user is warned and the window is closed.
    if (reroutableElementsMap.isEmpty()) {

      Dialogs.showMessageWithType(this,
          testi.getString("BulkEditorFamiglie.tutteLeFamiglieModificateRimosse"),
          testi.getString("BulkEditorFamiglie.error"), JOptionPane.WARNING_MESSAGE);
      close();
    }

    // Refreshes the editing list, recomputes the interpolated list from the table's current
    // selection, and rebuilds the cells so that the table reflects only the remaining families.
    refreshEditingList();
    refreshInterpolatedSelection();
    tableModel.updateFromMap(buildEditCellMap());
  }

  final void copySelectedInterpolatedList(java.awt.event.ActionEvent evt) {
    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    StringSelection selection = new StringSelection(selectedItemsToText(jListDescrizioniFamiglieInterpolate));
    clipboard.setContents(selection, selection);
  }

  /**
   * Collects the union of family ids from every selected table row and shows their descriptions in
   * the interpolated list; with no selection, the list becomes empty and the count 0.
   */
  final void refreshInterpolatedSelection() {
    Set<Integer> groupIds = new HashSet<>();
    for (int row : jTableEditor.getSelectedRows()) {
      groupIds.addAll(tableModel.getRows().get(row).getFamilyIds());
    }
    refreshInterpolatedList(groupIds);
  }

  @Override
  public void dataRefreshed(FiltroTreni filtro) {

    // Notifications raised by this window's own writes in applyChanges are ignored.
    if (isEditing) {
      return;
    }

    if (filtro != null && filtro.idSelezionati != null) {

      List<String> famiglieCancellate = new ArrayList<>();

      for (Integer id : filtro.idSelezionati) {
        if (reroutableElementsMap.containsKey(id)) {
          reroutableElementsMap.remove(id);
          famiglieCancellate.add(dataAccess.getFamilies().getDescription(id));
        }
      }

      if (!famiglieCancellate.isEmpty()) {

        if (reroutableElementsMap.isEmpty()) {

          Dialogs.showMessageWithType(this,
              testi.getString("BulkEditorFamiglie.tutteLeFamiglieModificateRimosse"),
              testi.getString("BulkEditorFamiglie.error"), JOptionPane.WARNING_MESSAGE);
          close();

        } else {

          // Removed names are sorted case-insensitively and joined with ", ": removed families "b"
          // and "A" appear as "A, b" in the warning.
          Collections.sort(famiglieCancellate, String.CASE_INSENSITIVE_ORDER);

          String nomi = "";

          for (String nome : famiglieCancellate) {
            if (!nomi.isEmpty()) {
              nomi += ", ";
            }
            nomi += nome;
          }

          Dialogs.showMessageWithType(this,
              MessageFormat.format(testi.getString("BulkEditorFamiglie.famiglieModificateRimosse"), nomi),
              testi.getString("BulkEditorFamiglie.warning"), JOptionPane.WARNING_MESSAGE);

          // Only this branch rebuilds the list and table, since the other branch closes the
          // window.
          refreshEditingList();
          tableModel.updateFromMap(buildEditCellMap());
        }
      }
    }
  }

  @Override
  public void aggiornaBottoneSalva() {
    // Passes the data access and this frame to SaveFeedback.showSaveResult.
    SaveFeedback.showSaveResult(dataAccess, this);
  }

  @Override
  public void print() {
  }

  @Override
  public void save() {
  }

  @Override
  public void close() {

    // salvare le posizioni dei bordi nel documento
    Map<String, Object> mappaDocumento = context.getScenarioData("BulkEditorFamiglie");
    // The cast holds because the constructor installed a ColumnVisibilityModel on this table.
    ColumnVisibilityModel modelSalvato = (ColumnVisibilityModel) jTableEditor
        .getColumnModel();

    // salvare le larghezze settate dall'utente
    Map<Integer, Integer> mappaLarghezze = new HashMap<>();
    for (int i = 0; i < modelSalvato.getColumnCount(); i++) {
      // getWidth stores the current on-screen width, and the constructor applies it back as the
      // preferred width.
      mappaLarghezze.put(i, modelSalvato.getColumn(i).getWidth());
    }
    mappaDocumento.put("LarghezzaColonne", mappaLarghezze);
    WindowPlacement.saveWindowState(this, mappaDocumento);

    TimetableFactory.unregisterWindow(this);
    dispose();
  }

  private javax.swing.JButton jButtonCopyAllEditingList;
  private javax.swing.JButton jButtonCopyAllInterpolatedList;
  private javax.swing.JButton jButtonCopySelectedEditingList;
  private javax.swing.JButton jButtonCopySelectedInterpolatedList;
  private javax.swing.JButton jButtonEdit;
  private javax.swing.JButton jButtonRemoveInterpolatedList;
  private javax.swing.JLabel jLabelFamiglieInEditing;
  private javax.swing.JLabel jLabelFamiglieInterpolate;
  private javax.swing.JLabel jLabelXExplanation;
  private javax.swing.JList<String> jListDescrizioniFamiglieInEditing;
  private javax.swing.JList<String> jListDescrizioniFamiglieInterpolate;
  private javax.swing.JPanel jPanel1;
  private javax.swing.JPanel jPanel2;
  private javax.swing.JPanel jPanel3;
  private javax.swing.JPanel jPanel4;
  private javax.swing.JPanel jPanel5;
  private javax.swing.JScrollPane jScrollPane1;
  private javax.swing.JScrollPane jScrollPane4;
  private javax.swing.JScrollPane jScrollPane5;
  /**
   * Declared as JTable, but initComponents assigns an EditableTable, and the constructor sets its
   * column model to a ColumnVisibilityModel.
   */
  private javax.swing.JTable jTableEditor;
}
