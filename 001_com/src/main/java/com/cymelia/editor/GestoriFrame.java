/*
 * Shows the gestori of the shared timetable interface in a sortable table, with a colour column
 * edited by double-click, a save button and a delete button. The constructor builds the table
 * model, lays out the components, and restores window placement, column layout and widths from the
 * "Gestori" catalog map. close() writes these back to that map, releases the interface and
 * disposes the window. Button, mouse and window events reach the frame through the small listener
 * classes. Delete checks each selected gestore against trains, arcs and localities before removing
 * it, and data refreshes from the interface arrive through dataRefreshed.
 */
package com.cymelia.editor;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.core.operators.DescrizioneColorata;
import com.cymelia.core.operators.ElencoDescrizioni;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.SaveFeedback;
import com.cymelia.database.TimetableFactory;
import com.cymelia.fondamentali.ColorCellRenderer;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.TableClipboardHandler;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.stato.ColumnVisibilityModel;
import com.cymelia.fondamentali.stato.EditableTable;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.Color;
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
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

public class GestoriFrame extends BaseFrame implements AscoltatoreDati, DocumentHandle {

    /**
     * Obtained from TimetableFactory with this frame passed in; close() hands the frame back
     * through TimetableFactory.release.
     */
    private final InterfacciaOrario interfacciaOrario;

    private final TrenoBase trenoBase;

    private final ResourceBundle testi;

    private final GestoriTableModel tableModel;

    /**
     * Installed as the table's column model in the constructor; the saved widths are keyed by the
     * visible-column indices it reports through getColumnCount2(true) and getColumnAt(i, true).
     */
    private final ColumnVisibilityModel columnModel;

    private JButton jButtonElimina;

    private JButton jButtonSalva;

    private JScrollPane jScrollPane1;

    private JTable jTable;

    /**
     * Creates new form
     */
    public GestoriFrame(TrenoBase trenoBase) {
        this.trenoBase = trenoBase;
        testi = trenoBase.bundle;

        interfacciaOrario = TimetableFactory.getInstance(trenoBase, GestoriFrame.this);

        // The model must exist before initComponents, which installs it on the newly created
        // table.
        tableModel = new GestoriTableModel(testi, interfacciaOrario, trenoBase.scenario.editabile);

        initComponents();

        // Runs after initComponents because the save button is only created there.
        aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);

        // close() writes window state, column widths and layout into the map returned for this
        // same key, and the code below reads them back.
        Map panelSettings = trenoBase.getCatalogData("Gestori");
        WindowPlacement.restoreWindow(this, panelSettings);

        this.setTitle(testi.getString("Gestori.titolo"));

        jButtonSalva.setText(testi.getString("Generic.salva"));
        jButtonElimina.setText(trenoBase.bundle.getString("Generic.cancella"));

        UIManager.getDefaults().setDefaultLocale(TrenoMain.lingua);

        // Column 1 is the colour column: its cells are drawn with ColorCellRenderer, and a
        // double-click on it opens the colour chooser in onTableMouseClicked.
        TableColumn colonnaCol = jTable.getColumnModel().getColumn(1);
        ColorCellRenderer renderer = new ColorCellRenderer(true);
        colonnaCol.setCellRenderer(renderer);

        columnModel = new ColumnVisibilityModel(jTable);

        jTable.setColumnModel(columnModel);
        jTable.setModel(tableModel);

        TableRowSorter<GestoriTableModel> jtableSorter = new TableRowSorter<GestoriTableModel>(tableModel);
        jTable.setRowSorter(jtableSorter);

        // Both maps stay null when no widths were saved; mapping is read only if larghezzaCol is
        // present.
        Map<Integer, Integer> larghColonne = null;
        Map<String, Integer> mapping = null;
        if (panelSettings.get("larghezzaCol") != null) {
            larghColonne = (Map) panelSettings.get("larghezzaCol");

            if (panelSettings.get("mapping") != null) {
                mapping = (Map) panelSettings.get("mapping");
            }
        }

        // restoreLayout runs first so that index i refers to position i of the restored layout,
        // the same indexing close() uses when it records widths. Any exception ends the work and
        // is ignored. With no saved widths, larghColonne is null and the first get throws, so
        // every column keeps its default width. A missing entry for index i throws on unboxing and
        // leaves column i and all later columns at their defaults.
        try {
            columnModel.restoreLayout(mapping);

            for (int i = 0; i < columnModel.getColumnCount2(true); i++) {
                int width = larghColonne.get(i);
                columnModel.getColumnAt(i, true).setPreferredWidth(width);
            }

        } catch (Exception e) {
        }

        // Constructed only for its effect on jTable; the instance is not kept.
        new TableClipboardHandler(jTable);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        jTable = new EditableTable();
        jButtonSalva = new JButton();
        jButtonElimina = new JButton();

        // Closing does nothing by itself; GestoriWindowListener routes it to close(), which saves
        // the settings and releases the interface before disposing.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        setMinimumSize(new java.awt.Dimension(500, 261));
        addWindowListener(new GestoriWindowListener(this));

        jScrollPane1.setBorder(BorderFactory.createEtchedBorder());

        // The constructor sets the model again after swapping in the column-visibility model.
        jTable.setModel(tableModel);
        jTable.addMouseListener(new GestoriTableMouseListener(this));
        jScrollPane1.setViewportView(jTable);

        jButtonSalva.setText("jButton1");
        jButtonSalva.addActionListener(new GestoriSaveListener(this));
        jButtonElimina.setText("jButton1");
        jButtonElimina.addActionListener(new GestoriDeleteListener(this));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 436, Short.MAX_VALUE).addGroup(layout.createSequentialGroup().addComponent(jButtonSalva).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jButtonElimina))).addContainerGap()));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 142, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonSalva).addComponent(jButtonElimina)).addContainerGap()));

        pack();
    }

    void onSaveAction(ActionEvent evt) {
        save();
    }

    void onWindowClosing(WindowEvent evt) {
        close();
    }

    /**
     * Removes the selected gestori that are not in use and reports every one that could not be
     * removed in a single warning. Selected view rows are converted to model indices, because the
     * row sorter may reorder them. They are collected in a set, so each gestore is handled once.
     */
    final void deleteSelectedGestori(ActionEvent evt) {
        int[] colonneSelez = jTable.getSelectedRows();

        HashSet<DescrizioneColorata> setGestori = new HashSet<DescrizioneColorata>();
        for (int i = 0; i < colonneSelez.length; i++) {
            int rigaSelez = colonneSelez[i];
            int rigaModello = jTable.convertRowIndexToModel(rigaSelez);

            DescrizioneColorata gestore = tableModel.getGestoreAt(rigaModello);
            if (gestore != null) {
                setGestori.add(gestore);
            }
        }

        // Gathers gestori that are in use, or that the list refused to remove.
        List<DescrizioneColorata> gestoriEliminaImpossibile = new ArrayList<DescrizioneColorata>();
        ElencoDescrizioni listaGestori;
        for (DescrizioneColorata gestore : setGestori) {
            boolean gestoriInUso = false;

            // Fetched again for each gestore; it is the list that the removal below works on.
            listaGestori = interfacciaOrario.getAnagrafica().getGestori();

            // Only modifiable gestori are checked against trains. The list from getTreni() is
            // checked first and, if nothing matches, the list from getIdTreni(). The first match
            // ends the search.
            if (gestore.isModificabile()) {

                for (TrenoRiferimento numero : interfacciaOrario.getTreni().getTreni()) {

                    Integer TrainEditorID = interfacciaOrario.getTreni().getIdGestore(numero);
                    if (TrainEditorID != null && TrainEditorID.intValue() == gestore.getID()) {
                        gestoriInUso = true;
                        break;
                    }
                }

                if (!gestoriInUso) {
                    for (TrenoRiferimento trainID : interfacciaOrario.getTreni().getIdTreni()) {
                        Integer TrainEditorID = interfacciaOrario.getTreni().getIdGestore(trainID);
                        if (TrainEditorID != null && TrainEditorID.intValue() == gestore.getID()) {
                            gestoriInUso = true;
                            break;
                        }
                    }
                }
            }

            // Visible gestori are also checked against every arc and every locality of the
            // network; these loops do not stop at the first match.
            if (gestore.isVisibile()) {

                for (DatiArco arco : interfacciaOrario.getRete().getArchi().values()) {
                    if (arco.idGestore == gestore.getID()) {
                        gestoriInUso = true;
                    }
                }

                for (DatiLocalita localita : interfacciaOrario.getRete().getLocalita().values()) {
                    if (localita.idGestore == gestore.getID()) {
                        gestoriInUso = true;
                    }
                }
            }

            // Because of the short-circuit, remove is attempted only for gestori not in use; a
            // false return from remove also counts as a failure.
            if (gestoriInUso || !listaGestori.remove(gestore)) {
                gestoriEliminaImpossibile.add(gestore);
            }

        }

        if (!gestoriEliminaImpossibile.isEmpty()) {
            // alcuni gestori non possono essere eliminati

            int cont = 0;
            // With more than five names, the list in the message starts on a new line.
            String nomiGestori = gestoriEliminaImpossibile.size() > 5 ? "\n" : "";

            // Names are shown under the first mandatory code type, or under the first code type
            // when none is mandatory. For types A, B and C where B and C are mandatory, the loop
            // takes A, then B, and stops.
            IDatiTipoCodice tipo = null;
            for (IDatiTipoCodice tipoTemp : interfacciaOrario.getAnagrafica().getTipiCodice()) {
                if (tipo == null || tipoTemp.isObbligatorio()) {
                    tipo = tipoTemp;
                }

                if (tipoTemp.isObbligatorio()) {
                    break;
                }
            }

            // Names are joined with a comma and a space, and a line break follows every fifth
            // comma. For seven names A to G the text is a newline, then "A, B, C, D, E, ", then a
            // newline, then "F, G".
            for (DescrizioneColorata currGestore : gestoriEliminaImpossibile) {

                if (cont == 0) {
                    nomiGestori += currGestore.getDescrizione(tipo);
                } else {

                    nomiGestori += ", ";
                    if (cont % 5 == 0) {
                        nomiGestori += "\n";
                    }

                    nomiGestori += currGestore.getDescrizione(tipo);
                }

                cont++;
            }

            // send message
            String msg = MessageFormat.format(testi.getString("Gestori.gestoriNonEliminabili"), nomiGestori);
            String warningTitle = testi.getString("Generic.warning");
            Dialogs.showMessageWithType(GestoriFrame.this, msg, warningTitle, Dialogs.WARNING_MESSAGE_TYPE);
        }

        // Reloads and redraws the table whether or not anything was removed, so removed gestori
        // disappear and refused ones stay listed.
        tableModel.aggiornaDati();
        tableModel.fireTableDataChanged();
    }

    /**
     * A double-click on model column 1 opens a colour chooser preset to the cell's current colour,
     * or to black when the cell holds no Color. The column and row under the pointer are converted
     * to model indices, because both can be reordered in the view.
     */
    void onTableMouseClicked(MouseEvent evt) {
        int colonna = jTable.convertColumnIndexToModel(jTable.columnAtPoint(evt.getPoint()));

        if (colonna == 1) {

            int cliccato = evt.getClickCount();

            if (cliccato > 1) {
                int riga = jTable.convertRowIndexToModel(jTable.rowAtPoint(evt.getPoint()));
                Object valore = tableModel.getValueAt(riga, colonna);
                Color coloreIniz = Color.black;

                if (valore instanceof Color) {
                    coloreIniz = (Color) valore;
                }

                // showDialog returns null when the chooser is cancelled, and that value is written
                // to the model as it is.
                Color nuovoColore = JColorChooser.showDialog(GestoriFrame.this, testi.getString("Gestori.colore"), coloreIniz);
                tableModel.setValueAt(nuovoColore, riga, 1);
            }

        }

    }

    // <editor-fold defaultstate="collapsed" desc=" implementazione   DocumentHandle ">
    @Override
    public void print() {

    }

    /**
     * Saves only when the scenario is editable. Afterwards it installs ColorCellRenderer again on
     * view column 1, as dataRefreshed also does.
     */
    @Override
    public void save() {

        if (interfacciaOrario.getScenario().editabile) {
            SaveFeedback.showSaveResult(interfacciaOrario, this);
            TableColumn colonnaDest = jTable.getColumnModel().getColumn(1);
            ColorCellRenderer renderer = new ColorCellRenderer(true);
            colonnaDest.setCellRenderer(renderer);
        }
    }

    // </editor-fold>
    @Override
    public void close() {
        // Stores the window state, the width of each visible column keyed by its index, and the
        // column layout in the map the constructor restores them from.
        Map panelSettings = trenoBase.getCatalogData("Gestori");
        WindowPlacement.saveWindowState(this, panelSettings);

        Map<Integer, Integer> larghColonne = new HashMap<Integer, Integer>();
        for (int i = 0; i < columnModel.getColumnCount2(true); i++) {
            larghColonne.put(i, columnModel.getColumnAt(i, true).getWidth());
        }

        Map mapping = columnModel.saveLayout();
        panelSettings.put("larghezzaCol", larghColonne);
        panelSettings.put("mapping", mapping);

        // Called before dispose so the window is released by the timetable factory while still
        // alive.
        TimetableFactory.release(this);

        GestoriFrame.this.dispose();
    }

    // <editor-fold defaultstate="collapsed" desc=" implementazione di  AscoltatoreDati ">
    @Override
    public void dataRefreshed(FiltroTreni filtro) {
        aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);

        // Table data is reloaded only when the refresh reports changed shared data; the save button
        // is always updated.
        if (filtro.datiComuniModificati) {
            tableModel.aggiornaDati();

            // The colour renderer is installed again on view column 1 after each reload.
            TableColumn colonnaDest = jTable.getColumnModel().getColumn(1);
            ColorCellRenderer renderer = new ColorCellRenderer(true);
            colonnaDest.setCellRenderer(renderer);
        }
    }

    /**
     * Delegates to the inherited two-argument form with this frame's interface and save button.
     */
    @Override
    public void aggiornaBottoneSalva() {
        aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);
    }
    // </editor-fold>
}
