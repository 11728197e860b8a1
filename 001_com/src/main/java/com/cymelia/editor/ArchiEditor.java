/*
 * Shows the network's arcs in a sortable, filterable table with one description column per code
 * type, and lets the user edit, delete, auto-name and copy names across code types. The
 * constructor gets an InterfacciaOrario from TimetableFactory, builds the widgets, restores the
 * saved type, column layout and window placement from the "Archi" catalog map, and then wires the
 * listeners. The selected tipoCodice is shared state: the table model, the line filter combo,
 * describeArco and both bulk-naming actions all read it. Closing writes that state back to the
 * same map, then releases the window from the factory and disposes it.
 */
package com.cymelia.editor;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.SaveFeedback;
import com.cymelia.database.TimetableFactory;
import com.cymelia.fondamentali.CellRenderer;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.SearchField;
import com.cymelia.fondamentali.TrainNumberComparator;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.combo.GenericDatoComboBox;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.stato.ColumnVisibilityModel;
import com.cymelia.fondamentali.stato.EditableTable;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiLinea;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableRowSorter;

public class ArchiEditor extends BaseFrame implements AscoltatoreDati, DocumentHandle {

  /**
   * Supplies the resource bundle, the "Archi" catalog map and scenario.editabile, and is handed on
   * to the table model and the selection listener.
   */
  private MainWindowController trenoBase;
  /**
   * Obtained with this window as the second argument and given back through
   * TimetableFactory.release when the window closes.
   */
  protected InterfacciaOrario interfacciaOrario;
  private ResourceBundle testi;

  /**
   * While false, onTipoCodiceChanged ignores combo events and refreshTable does a full rebuild
   * instead of only re-running the filter; onWindowClosing and dataRefreshed clear it.
   */
  private boolean inizializzata;

  /**
   * The code type currently chosen in the combo; its ID is stored under "TipoCodice" on close and
   * selected again on the next open.
   */
  private IDatiTipoCodice tipoCodice;
  /**
   * Stays null until the constructor creates it after the first refreshTable call, which is why
   * refreshTable, applyNameFilter and onTipoCodiceChanged test it for null.
   */
  private ArcoTableModel tableModel = null;
  private TipoCodiceComboBox tipoCodiceComboBoxModel;
  private GenericDatoComboBox<IDatiLinea> filtroLineaComboBoxModel;
/**
 * Its size sets how many description columns the table has, and so which columns get which sorter
 * comparators.
 */
private List<IDatiTipoCodice> tipiCodice;

  private List<IDatiLinea> listaLinee;
  /**
   * Maps a column's position to its width; it is saved to and restored from the catalog map under
   * "larghezzaCol".
   */
  private Map<Integer, Integer> larghezzaCol;
  /**
   * Opaque layout produced by columnModel.saveLayout and fed back to restoreLayout.
   */
  private Map<String, Integer> mapping;
  private ColumnVisibilityModel columnModel;
  /**
   * Guards onSaveClicked so that a second save request arriving while one is running returns at
   * once.
   */
  boolean salvando;

  private JButton jButtonCopiaNomi;
  private JButton jButtonElimina;
  private JButton jButtonGeneraNomiAutomatici;
  private JButton jButtonModifica;
  private JButton jButtonNuovo;
  private JButton jButtonSalva;
  /**
   * Its selected state is copied into tableModel.modificabile by onEditingToggled.
   */
  JCheckBox jCheckBoxEditingAbilitato;
  private JComboBox jComboBoxFiltroLinea;
  private JComboBox jComboBoxTipiCodice;
  private JLabel jLabelLinea;
  private JLabel jLabelTipoCodice;
  private JScrollPane jScrollPane1;
  private JTable jTable;

  private JTextField jTextFiltroNome;

  /**
   * Both combo models are built before initComponents because initComponents installs them into
   * the combo boxes, and they would still be null otherwise.
   */
  public ArchiEditor(MainWindowController trenoBase) {
    this.trenoBase = trenoBase;
    testi = trenoBase.bundle;
    interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
    tipiCodice = interfacciaOrario.getAnagrafica().getTipiCodice();
    tipoCodiceComboBoxModel = new TipoCodiceComboBox(tipiCodice);
    listaLinee = interfacciaOrario.getRete().getLinee();
    filtroLineaComboBoxModel = GenericDatoComboBox.createWithNoSelection(listaLinee, "-");
    initComponents();
    aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);
    // Only the New button is hidden; Delete stays visible, and the scenario check further down can
    // still disable it.
    jButtonNuovo.setVisible(false);
    jButtonElimina.setVisible(true);
    this.setTitle(testi.getString("Archi.titolo"));
    jButtonSalva.setText(testi.getString("Generic.salva"));
    jButtonNuovo.setText(testi.getString("Archi.nuovo"));
    jButtonModifica.setText(testi.getString("Archi.modifica"));
    jButtonElimina.setText(testi.getString("Archi.elimina"));
    this.jLabelTipoCodice.setText(testi.getString("Generic.tipoCodice"));
    this.jCheckBoxEditingAbilitato.setText(testi.getString("Archi.modificaRapida"));
    jLabelLinea.setText(testi.getString("Archi.filtroLinea"));
    jButtonGeneraNomiAutomatici.setText(testi.getString("Archi.nomiAutomatici"));
    jButtonCopiaNomi.setText(testi.getString("Archi.copiaNomi"));

    // Keeps onTipoCodiceChanged from reacting to item events fired while the saved code type is
    // selected below.
    inizializzata = false;

    // The same map that onWindowClosing fills, so every key read here was written on a previous
    // close.
    java.util.Map m = this.trenoBase.getCatalogData("Archi");
    // Falls back to 0 when no type was saved; the saved value is parsed through toString because
    // it was stored as whatever getID() returned, for example 3 becoming "3" and then 3.
    int tipoCodice = 0;
    if (m.get("TipoCodice") != null) {
      tipoCodice = java.lang.Integer.parseInt(m.get("TipoCodice").toString());
    }

    WindowPlacement.restoreWindow(this, m);

    tipoCodiceComboBoxModel.selectById(tipoCodice);
    this.tipoCodice = tipoCodiceComboBoxModel.getSelectedItem();

    // tableModel is still null at this point, so this call takes the else branch and only sets
    // inizializzata to true.
    refreshTable();

    CellRenderer cellRenderer = new CellRenderer();
    // The custom column model is installed before setModel, so the table creates its columns
    // inside it and they can then be hidden, reordered and saved.
    columnModel = new ColumnVisibilityModel(jTable);
    jTable.setColumnModel(columnModel);

    jTable.setDefaultRenderer(Object.class, cellRenderer);

    tableModel = new ArcoTableModel(this.trenoBase, interfacciaOrario);
    jTable.setModel(tableModel);
    tableModel.setTipoCodice(this.tipoCodice);
    filtroLineaComboBoxModel.setTipoCodice(this.tipoCodice);
    // Column 0 and column 6 + n sort as train numbers, where n is the number of code types, and
    // columns 4 to 3 + n sort as case-insensitive text. With 3 code types the description columns
    // are 4, 5 and 6, and the last train-number comparator goes on column 9.
    TableRowSorter sorter = new TableRowSorter(tableModel);
    sorter.setComparator(0, new TrainNumberComparator<>());
    // le colonne delle descrizioni, una per tipo codice, partono dalla quinta
    for (int i = 0; i < tipiCodice.size(); i++) {
      sorter.setComparator(i + 4, String.CASE_INSENSITIVE_ORDER);
    }
    sorter.setComparator(6 + tipiCodice.size(), new TrainNumberComparator<>());
    jTable.setRowSorter(sorter);

    // In a read-only scenario the New, Delete and quick-edit controls are greyed out; onNew,
    // onDelete and onEditingToggled also check editabile themselves.
    if (!this.trenoBase.scenario.editabile) {
      this.jButtonNuovo.setEnabled(false);
      jButtonElimina.setEnabled(false);
      jCheckBoxEditingAbilitato.setEnabled(false);
    }

    // If no widths were saved, larghezzaCol stays null and the width loop below throws, so the
    // catch leaves the default widths in place.
    if (m.get("larghezzaCol") != null) {
      larghezzaCol = (Map) m.get("larghezzaCol");
    }
    if (m.get("mapping") != null) {
      mapping = (Map<String, Integer>) m.get("mapping");
    }
    // Any exception from restoring the layout or the widths is caught here, so a missing or
    // mismatched saved state never stops the window from opening.
    try {
      columnModel.restoreLayout(mapping);
      // Uses the same position scheme as the save loop in onWindowClosing, so each saved width
      // goes back to the column at the same position.
      for (int i = 0; i < columnModel.getColumnCount2(true); i++) {
        columnModel.getColumnAt(i, true).setPreferredWidth(larghezzaCol.get(i));

      }

    } catch (Exception e) {
    }
    // A single listener is added to both the row and the column selection models, so it is told
    // when either the row or the cell changes.
    ArcoSelectionListener arcoSelectionListener = new ArcoSelectionListener(jTable, tableModel, trenoBase);
    jTable.getSelectionModel().addListSelectionListener(arcoSelectionListener);
    jTable.getColumnModel().getSelectionModel().addListSelectionListener(arcoSelectionListener);
    jTable.addMouseListener(new EditingToggleMouseAdapter(this));
    // The standard Swing client property that stops any cell edit still in progress when the table
    // loses focus, so the value is kept when the user clicks a button such as Save.
    jTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    // Several separate row ranges can be selected, which onEdit, onDelete and the naming actions
    // need in order to work on many arcs at once.
    jTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    // From here on, changes to the code type combo are handled.
    inizializzata = true;
  }

  /**
   * Creates the widgets, adds their listeners and lays them out; the placeholder texts set here
   * are replaced by bundle strings in the constructor once this returns.
   */
  private void initComponents() {

    jScrollPane1 = new JScrollPane();
    jTable = new EditableTable();
    jButtonSalva = new JButton();
    jButtonNuovo = new JButton();
    jButtonModifica = new JButton();
    jButtonElimina = new JButton();
    jLabelTipoCodice = new JLabel();
    jComboBoxTipiCodice = new JComboBox();
    jCheckBoxEditingAbilitato = new JCheckBox();
    jButtonGeneraNomiAutomatici = new JButton();
    jTextFiltroNome = new SearchField();
    jButtonCopiaNomi = new JButton();
    jComboBoxFiltroLinea = new JComboBox();
    jLabelLinea = new JLabel();

    // Closing the window does nothing by itself, so the window listener added next has to deal
    // with the close request.
    setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
    setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
    addWindowListener(new ArchiEditorWindowListener(this));
    jScrollPane1.setBorder(BorderFactory.createEtchedBorder());

    jTable.addMouseListener(new ArcoMouseAdapter(this)
    );
    jScrollPane1.setViewportView(jTable);

    jButtonSalva.setText("OK");
    jButtonSalva.addActionListener(new ArcoActionForwarderTwo(this));

    jButtonNuovo.setText("jButton2");
    jButtonNuovo.addActionListener(new ArcoActionForwarder(this));

    jButtonModifica.setText("jButton3");
    jButtonModifica.addActionListener(new ArcoActionForwarderThree(this));

    jButtonElimina.setText("jButton4");
    jButtonElimina.addActionListener(new ArcoActionForwarderFour(this));

    jLabelTipoCodice.setText("jLabel1");

    // The models must already exist, which is why the constructor builds them before calling this
    // method.
    jComboBoxTipiCodice.setModel(tipoCodiceComboBoxModel);
    jComboBoxTipiCodice.addItemListener(new ItemStateRelay(this));

    jCheckBoxEditingAbilitato.setText("jCheckBox1");
    jCheckBoxEditingAbilitato.addActionListener(new ArcoActionForwarderFive(this));

    jButtonGeneraNomiAutomatici.setText("NomiAuto");
    jButtonGeneraNomiAutomatici.addActionListener(new ActionRelay(this));

    // The name filter is applied again after each key event in the search field.
    jTextFiltroNome.addKeyListener(new KeyReleaseListener(this));

    jButtonCopiaNomi.setText("CopiaNomi");
    jButtonCopiaNomi.addActionListener(new ScheduleActionListener(this));

    jComboBoxFiltroLinea.setModel(filtroLineaComboBoxModel);
    jComboBoxFiltroLinea.addItemListener(new ArcoItemForwarder(this));

    jLabelLinea.setText("jLabel1");

    javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    // The table stretches across the full width; under it sit a row with the type combo,
    // quick-edit checkbox, line filter and name field, and then a row with Save on the left and
    // the other buttons pushed to the right.
    layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jScrollPane1)
                            .addGroup(layout.createSequentialGroup()
                                    .addComponent(jLabelTipoCodice)
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                    .addComponent(jComboBoxTipiCodice, javax.swing.GroupLayout.PREFERRED_SIZE, 221, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(jCheckBoxEditingAbilitato)
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(jLabelLinea)
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(jComboBoxFiltroLinea, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(jTextFiltroNome, javax.swing.GroupLayout.PREFERRED_SIZE, 100, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addGroup(layout.createSequentialGroup()
                                    .addComponent(jButtonSalva)
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 262, Short.MAX_VALUE)
                                    .addComponent(jButtonCopiaNomi)
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(jButtonGeneraNomiAutomatici)
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(jButtonNuovo)
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(jButtonModifica)
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(jButtonElimina)))
                    .addContainerGap())
    );
    // Only the scroll pane grows in height (starting at 399), and the two control rows keep their
    // preferred heights.
    layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 399, Short.MAX_VALUE)
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                    .addComponent(jLabelTipoCodice)
                                    .addComponent(jComboBoxTipiCodice, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jCheckBoxEditingAbilitato))
                            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                    .addComponent(jTextFiltroNome, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jComboBoxFiltroLinea, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jLabelLinea)))
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jButtonSalva)
                            .addComponent(jButtonNuovo)
                            .addComponent(jButtonModifica)
                            .addComponent(jButtonElimina)
                            .addComponent(jButtonGeneraNomiAutomatici)
                            .addComponent(jButtonCopiaNomi))
                    .addContainerGap())
    );
    pack();
  }

  /**
   * The flag is set before the save runs and cleared after it returns, so a nested or repeated
   * call in between does nothing.
   */
  void onSaveClicked(ActionEvent evt) {
    if (salvando) {
      return;
    }
    salvando = true;

    SaveFeedback.showSaveResult(interfacciaOrario, this);
    salvando = false;
  }

  void onWindowClosing(WindowEvent evt) {

    // Clearing the flag first keeps combo events fired while the window is torn down from reaching
    // the table model.
    inizializzata = false;
    java.util.Map m = trenoBase.getCatalogData("Archi");
    // Stored as the type's ID and parsed back with parseInt in the constructor.
    m.put("TipoCodice", tipoCodice.getID());

    WindowPlacement.saveWindowState(this, m);
    // The layout and the widths are captured in the same position order that the constructor uses
    // to restore them.
    mapping = columnModel.saveLayout();
    larghezzaCol = new HashMap<>();
    for (int i = 0; i < columnModel.getColumnCount2(true); i++) {
      larghezzaCol.put(i, columnModel.getColumnAt(i, true).getWidth());
    }
    m.put("larghezzaCol", larghezzaCol);
    m.put("mapping", mapping);
    // Done before dispose so the factory drops the window while it is still live.
    TimetableFactory.release(this);
    dispose();


  }

  /**
   * Passes null as the arc where onEdit passes the selected one.
   */
  void onNew(ActionEvent evt) {
    if (!trenoBase.scenario.editabile) {
      return;
    }

    // The same check used in onEdit: at least one gestore must exist for the current code type.
    if (!hasGestoreForTipoCodice()) {
      Dialogs.showMessageWithType(this, testi.getString("Archi.nessunGestorePerTipoCodice"),
              testi.getString("Archi.errore"), JOptionPane.WARNING_MESSAGE);
      return;
    }

    ArcEditor window = new ArcEditor(this, null, trenoBase, tipoCodice);
    window.setVisible(true);
  }

  final void onEdit(ActionEvent evt) {
    if (jTable.getSelectedRow() < 0) {
      return;
    }
    if (!hasGestoreForTipoCodice()) {
      Dialogs.showMessageWithType(this, testi.getString("Archi.nessunGestorePerTipoCodice"),
              testi.getString("Archi.errore"), JOptionPane.WARNING_MESSAGE);
      return;
    }
    // For a multi-row selection the arcs go into a HashSet, so each arc appears once in the bulk
    // editor.
    if (jTable.getSelectedRowCount() > 1) {
      Set set = new HashSet();
      for (int idx : jTable.getSelectedRows()) {
        // Selected indices are view positions in the sorted table; the sorter turns each into a
        // model row, and getArcoIdAt turns that row into the arc ID used as the key into
        // getArchi().
        int row = jTable.getRowSorter().convertRowIndexToModel(idx);
        int arcoId = tableModel.getArcoIdAt(row);
        set.add(interfacciaOrario.getRete().getArchi().get(arcoId));
      }
      new MultiEdgeEditor(this, set, interfacciaOrario, this.tipoCodice).setVisible(true);
    } else {
      int row = jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow());
      int arcoId = tableModel.getArcoIdAt(row);
      DatiArco ar = interfacciaOrario.getRete().getArchi().get(arcoId);

      ArcEditor window = new ArcEditor(this, ar, trenoBase, tipoCodice);
      window.setVisible(true);
    }
  }

  final void onDelete(ActionEvent evt) {
    if (!trenoBase.scenario.editabile) {
      return;
    }
    // If findFirstVisibleArco returns an arc for the selected model rows, the whole deletion stops
    // with a warning that shows that arc's ID, and no confirmation is asked.
    DatiArco arcoInUso = tableModel.findFirstVisibleArco(this.getSelectedModelRows());
    if (arcoInUso != null) {
      String templateArcoInUso = testi.getString("Archi.arcoInUso");
      String msg = testi.getString("Archi.erroreEliminazioneArco");
      msg = MessageFormat.format(msg, arcoInUso.getID());
      Dialogs.showMessageWithType(this, templateArcoInUso, msg, JOptionPane.WARNING_MESSAGE);

      return;
    }
    String msg = testi.getString("Archi.confermaEliminazione");
    int ret = Dialogs.askYesNo(this, msg, null, Dialogs.YES_NO_OPTION_TYPE);
    if (ret == Dialogs.YES_RESULT) {
      // Every arc ID is collected before anything is deleted, because each deletion re-runs the
      // filter and changes row positions, so converting view rows afterwards would point at other
      // arcs.
      int[] rows = jTable.getSelectedRows();
      int[] rimuovere = new int[rows.length];
      for (int i = 0; i < rows.length; i++) {
        int row = jTable.getRowSorter().convertRowIndexToModel(rows[i]);
        // Column 0 of the model holds the arc ID, which is cast straight to int here.
        int arcoId = (int) tableModel.getValueAt(row, 0);
        rimuovere[i] = arcoId;
      }
      for (int i = 0; i < rows.length; i++) {
        int arcoId = rimuovere[i];
        DatiArco a = interfacciaOrario.getRete().getArchi().get(arcoId);
        // Only arcs that exist and have no idLinea are considered, and among those only the ones
        // for which esisteArco returns false; any other selected arc is skipped without a message.
        if (a != null && a.idLinea == null) {
          if (!interfacciaOrario.getRete().esisteArco(arcoId)) {
            if (interfacciaOrario.getRete().eliminaArco(arcoId)) {
              // The cast to Integer makes List.remove delete the element equal to the ID rather
              // than the element at that index; for ID 7 it removes the value 7, not position 7.
              tableModel.archiVisualizzabili.remove((Integer) arcoId);
              tableModel.applyFilter(jTextFiltroNome.getText(), filtroLineaComboBoxModel.getSelectedDato());
            } else {
              Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("Archi.erroreEliminazioneArco"),
                      arcoId), testi.getString("Archi.errore"), JOptionPane.WARNING_MESSAGE);
            }

          }
        }
      }
    }
  }

  void onTableMouse(MouseEvent evt) {
  }

  /**
   * Ignored until the constructor has finished, then pushes the new type to the model and the line
   * filter combo and re-runs the filters.
   */
  void onTipoCodiceChanged(ItemEvent evt) {
    if (!inizializzata) {
      return;
    }
    tipoCodice = tipoCodiceComboBoxModel.getSelectedItem();
    if (tableModel != null) {
      tableModel.setTipoCodice(tipoCodice);
      filtroLineaComboBoxModel.setTipoCodice(tipoCodice);
      jTable.repaint();

    }
    // The key handler does not use its event, so passing null is enough to re-apply both filters.
    onNameFilterKey(null);
  }

  final void onEditingToggled(ActionEvent evt) {
    if (!trenoBase.scenario.editabile) {
      return;
    }
    // The checkbox state decides whether cells in the table model can be edited directly.
    tableModel.modificabile = jCheckBoxEditingAbilitato.isSelected();
  }

  /**
   * Both branches return arc IDs: with no selection, the model's own list of visible arc IDs;
   * otherwise each selected view row is converted to a model row and then to that row's arc ID.
   */
  private List<Integer> getSelectedArchiIndices() {

    if (jTable.getSelectedRow() < 0) {
      return tableModel.archiVisualizzabili;
    } else {
      return Arrays.stream(jTable.getSelectedRows())
              .mapToObj(idx -> jTable.getRowSorter().convertRowIndexToModel(idx))
              .map(modelRow -> tableModel.getArcoIdAt(modelRow))
              .collect(Collectors.toList());
    }
  }

  /**
   * Returns the arco description based on departure and arrival stations and
   * adding, if present, line description
   *
   * @param arco the DatiArco whose description should be returned
   * @return the stations descriptions (and optional line description)
   * concatenated with dash
   */
  private String describeArco(DatiArco arco) {
    // Looks up both localities by ID and takes their descriptions for the current code type. If
    // either description is null, the result is null. The line's description is appended only when
    // the arc has an idLinea and that description is not null, so "Roma", "Napoli" and a line "DD"
    // give "Roma-Napoli-DD", and with no line they give "Roma-Napoli". The variable partenza is
    // reused to hold the line description.
    String newDesc = null;

    final DatiLocalita datiLocPartenza = interfacciaOrario.getRete().getLocalita().get(arco.idLocalitaProvenienza);
    final DatiLocalita datiLocArrivo = interfacciaOrario.getRete().getLocalita().get(arco.idLocalitaDestinazione);
    String partenza = datiLocPartenza.getDescrizione(tipoCodice);
    String arrivo = datiLocArrivo.getDescrizione(tipoCodice);
    if (partenza != null && arrivo != null) {
      newDesc = partenza + "-" + arrivo;
      if (arco.idLinea != null) {
        DatiLinea idL = interfacciaOrario.getRete().getMappaLinee().get(arco.idLinea);
        if ((partenza = idL.getDescrizione(tipoCodice)) != null) {
          newDesc += "-" + partenza;
        }
      }
    }

    return newDesc;
  }

  /**
   * All description changes are placed between beginGroup and endGroup of the modification
   * manager, so they are recorded as one group. Each arc's current description for the selected
   * type is passed to confirmAndSet together with the one describeArco derives, along with the
   * setter to apply. A single dialog instance is used for every arc, and the table is redrawn once
   * at the end.
   */
  final void generateNames(ActionEvent evt) {

    final List<Integer> archiIndices = getSelectedArchiIndices();
    ConfirmOverwriteDialog dialog
            = new ConfirmOverwriteDialog(this, testi.getString("Archi.titolo"), testi.getString("Archi.confermaSovrascrittura"), testi);

    interfacciaOrario.getGestoreModifiche().beginGroup();

    // Writes the new text under the current type's ID and reports the change to the network with
    // aggiornaArco.
    BiConsumer<DatiArco, String> descSetter = (arc, newDesc) -> {
      arc.mappaDescrizioni.put(tipoCodice.getID(), newDesc);
      interfacciaOrario.getRete().aggiornaArco(arc);
    };
    for (Integer aI : archiIndices) {

      DatiArco arco = arcoAt(aI);
      dialog.confirmAndSet(arco, arco.getDescrizione(tipoCodice),
              describeArco(arco), descSetter);
    }
    interfacciaOrario.getGestoreModifiche().endGroup();

    tableModel.fireTableDataChanged();
  }

  void onNameFilterKey(KeyEvent evt) {
    applyNameFilter();
  }

  /**
   * The filter text is lower-cased before it is passed, together with the selected line, to the
   * table model.
   */
  private void applyNameFilter() {
    String filter = jTextFiltroNome.getText().toLowerCase();
    if (tableModel != null) {
      tableModel.applyFilter(filter, filtroLineaComboBoxModel.getSelectedDato());
    }
  }

  /**
   * onNew and onEdit refuse to open an editor when this returns false.
   */
  private boolean hasGestoreForTipoCodice() {
    return !interfacciaOrario.getAnagrafica().getGestori().getPerTipoCodice(this.tipoCodice).isEmpty();
  }

  /**
   * For every code type other than the current one, each chosen arc's description for the current
   * type is offered as the new description for that type. With 3 types and 5 arcs this means up to
   * 10 confirmAndSet calls, all inside one change group.
   */
  final void copyNamesToAllTipi(ActionEvent evt) {

    final List<Integer> archiIndices = getSelectedArchiIndices();
    ConfirmOverwriteDialog dialog
            = new ConfirmOverwriteDialog(this, testi.getString("Archi.titolo"), testi.getString("Archi.confermaSovrascrittura"), testi);

    interfacciaOrario.getGestoreModifiche().beginGroup();
    // copia la descrizione del tipo codice corrente in tutti gli altri tipi codice
    for (IDatiTipoCodice tipo : interfacciaOrario.getAnagrafica().getTipiCodice()) {
      if (!tipo.equals(tipoCodice)) {
        // The lambda captures this iteration's tipo, so each setter writes under its own type's
        // ID.
        BiConsumer<DatiArco, String> descSetter = (arco, newDesc) -> {
          arco.mappaDescrizioni.put(tipo.getID(), newDesc);
          interfacciaOrario.getRete().aggiornaArco(arco);
        };
        for (Integer aI : archiIndices) {

          DatiArco arco = arcoAt(aI);
          dialog.confirmAndSet(arco, arco.getDescrizione(tipo),
                  arco.getDescrizione(tipoCodice), descSetter);
        }
      }
    }
    interfacciaOrario.getGestoreModifiche().endGroup();
  }

  void onFilterItemChanged(ItemEvent evt) {
    applyNameFilter();
  }

  /**
   * Converts each selected view row through the table's own mapping, which gives the same model
   * rows as going through the row sorter.
   */
  private List<Integer> getSelectedModelRows() {
    List<Integer> rows = new ArrayList<>();
    for (int r : jTable.getSelectedRows()) {
      rows.add(jTable.convertRowIndexToModel(r));
    }
    return rows;
  }

  /**
   * Callers pass arc IDs from getSelectedArchiIndices, and the value is used as the key into
   * getArchi().
   */
  private DatiArco arcoAt(int row) {
    return interfacciaOrario.getRete().getArchi().get(row);
  }

  /**
   * Once initialized, only the current filter is re-run. Otherwise the filter is rebuilt from the
   * name field and the line combo, the code type is set again, the whole table is refreshed, and
   * the flag is set so the next call takes the light path.
   */
  private void refreshTable() {
    if (inizializzata) {
      if (tableModel != null) {
        tableModel.refreshFilter();
      }
    } else {
      if (tableModel != null) {
        tableModel.updateFilter(jTextFiltroNome.getText(), filtroLineaComboBoxModel.getSelectedDato());
        tableModel.setTipoCodice(tipoCodice);
        tableModel.fireTableDataChanged();
      }
      inizializzata = true;
    }
  }

  @Override
  public void dataRefreshed(FiltroTreni filtro) {
    aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);
    // A full rebuild runs only when the refresh reports changed infrastructure or corridors;
    // for other refreshes only the Save button state is updated.
    if (filtro.infrastrutturaModificata || (filtro.corridoiModificati != null && !filtro.corridoiModificati.isEmpty())) {
      inizializzata = false;
      refreshTable();
    }
  }

  @Override
  public void aggiornaBottoneSalva() {
    aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);
  }

  @Override
  public void print() {
  }

  /**
   * Runs the same guarded save as the Save button, passing no event.
   */
  @Override
  public void save() {
    this.onSaveClicked(null);
  }

  /**
   * Runs the full closing path, so the state is saved and the window is released and disposed,
   * exactly as when the user closes it.
   */
  @Override
  public void close() {
    this.onWindowClosing(null);
  }

}
