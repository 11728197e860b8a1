/*
 * Shows the timetable's IDatiSistemaTrazione entries in an editable table, where double-clicking
 * model column 1 opens a colour chooser, with buttons to save and to delete the selected entry.
 * initComponents installs a placeholder model, and the constructor then replaces it with a
 * TractionSystemTableModel shown through a ColumnVisibilityModel. Window placement, column widths
 * and the column layout mapping are read from the "SistemiTrazione" catalog map in the constructor
 * and written back in close. Data changes reach the dialog through dataRefreshed, which reloads
 * the model only when shared data changed.
 */
package com.cymelia.editor;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.SaveFeedback;
import com.cymelia.database.TimetableFactory;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.fondamentali.ColorCellRenderer;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.stato.ColumnVisibilityModel;
import com.cymelia.fondamentali.stato.EditableTable;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.IDatiSistemaTrazione;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

public class SistemiTrazioneDialog extends BaseFrame implements AscoltatoreDati, DocumentHandle {


    private TrenoBase trenoBase;
    private InterfacciaOrario interfacciaOrario;
    private ResourceBundle testi;


    private TractionSystemTableModel tableModel;
    private ColumnVisibilityModel columnModel;


    public SistemiTrazioneDialog(TrenoBase a_trenoBase) {
        trenoBase = a_trenoBase;
        testi = a_trenoBase.bundle;

        // Passes this dialog to the factory; close later passes the same dialog to
        // TimetableFactory.isEditable before disposing.
        interfacciaOrario = TimetableFactory.getInstance(a_trenoBase, this);

        initComponents();

        setTitle(testi.getString("SistemiTrazione.titolo"));
        // carica posizione e dimensione:
        Map<String, Object> mapWindow = trenoBase.getCatalogData("SistemiTrazione");
        WindowPlacement.restoreWindow(this, mapWindow);

        jButtonSalva.setText(testi.getString("Generic.salva"));
        // jButtonSalva exists only after initComponents, so this call follows it.
        aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);
        jButtonElimina.setText(a_trenoBase.bundle.getString("Generic.cancella"));

        // Replaces the placeholder model from initComponents; the scenario's editabile flag goes
        // to the model, and onTableMouseClicked checks the same flag.
        tableModel = new TractionSystemTableModel(interfacciaOrario, testi, a_trenoBase.scenario.editabile);
        jTable.setModel(tableModel);


        //------- CREA COLUMN MODEL --------
        UIManager.getDefaults().setDefaultLocale(TrenoMain.lingua);
        // Cells whose column class is Color are drawn by ColorCellRenderer.
        jTable.setDefaultRenderer(Color.class, new ColorCellRenderer(true));

        columnModel = new ColumnVisibilityModel(jTable);
        jTable.setColumnModel(columnModel);
        // Setting the model again after the new column model is installed lets JTable, while
        // autoCreateColumnsFromModel is on, create the model's columns inside that column model.
        jTable.setModel(tableModel);

        // RIPRISTINA IL LAYOUT:
        Map<Integer, Integer> larghezzaColonne = null;
        Map<String, Integer> didMine = null;
        // close stores widths as a map from column position to width, and "mapping" as the map
        // later given to restoreLayout. When no widths were saved, the mapping is not read and
        // restoreLayout receives null.
        if (mapWindow.get("larghezzaCol") != null) {
            larghezzaColonne = (Map<Integer, Integer>) mapWindow.get("larghezzaCol");
            if (mapWindow.get("mapping") != null) {
                didMine = (Map<String, Integer>) mapWindow.get("mapping");
            }

        }

        // se il layout salvato manca o non è valido resta quello predefinito
        try {
            // When no widths were saved, larghezzaColonne is null and the first get throws into
            // the catch after restoreLayout has already run. A position missing from the map also
            // throws when its null is unboxed, which leaves the remaining columns at default
            // widths.
            columnModel.restoreLayout(didMine);

            for (int iColonna = 0; iColonna < columnModel.getColumnCount2(true); iColonna += 1) {
                columnModel.getColumnAt(iColonna, true).setPreferredWidth(larghezzaColonne.get(iColonna));
            }

        } catch (Exception e) {
        }
    }


    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        jTable = new EditableTable();
        jButtonSalva = new JButton();
        jButtonElimina = new JButton();

        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        // The window cannot be shrunk below 500 by 261 pixels.
        setMinimumSize(new Dimension(500, 261));
        addWindowListener(new SistemiTrazioneWindowClosingListener(this));

        jScrollPane1.setBorder(BorderFactory.createEtchedBorder());

        // Placeholder with one empty row and three columns; the constructor swaps in the real
        // model afterwards.
        jTable.setModel(new SistemiTrazioneTableModel(this, new Object[][] { {null, null, null}}, new String[] { "#", "Nome", "NumeroTNaz"}));
        // Clicks reach onTableMouseClicked through this listener, which acts only on double-clicks
        // over the colour column.
        jTable.addMouseListener(new SistemiTrazioneMouseListener(this));
        jScrollPane1.setViewportView(jTable);

        jButtonSalva.setText("jButton1");
        jButtonSalva.addActionListener(new SistemiTrazioneSaveListener(this));

        jButtonElimina.setText("jButton1");
        jButtonElimina.addActionListener(new SistemiTrazioneEliminaListener(this));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);

        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 464, Short.MAX_VALUE).addGroup(layout.createSequentialGroup().addComponent(jButtonSalva).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jButtonElimina))).addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 181, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonSalva).addComponent(jButtonElimina)).addContainerGap()));

        pack();
    }
    // Variables declaration - do not modify
    private javax.swing.JButton jButtonElimina;
    private javax.swing.JButton jButtonSalva;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable jTable;
    // End of variables declaration

    void onSaveAction(java.awt.event.ActionEvent evt) {
        save();
    }

    void onWindowClosing(java.awt.event.WindowEvent evt) {
        close();
    }

    void onTableMouseClicked(MouseEvent evt) {
        // Read-only scenarios ignore clicks, so colours cannot be changed.
        if (!trenoBase.scenario.editabile) {
            return;
        }

        // Converts the clicked view column to a model index, so the check still finds the colour
        // column after columns are moved.
        int colonna = jTable.convertColumnIndexToModel(jTable.columnAtPoint(evt.getPoint()));
        if (colonna != 1) {
            return;
        }

        // A single click returns here and is left to the table's normal handling; two or more
        // clicks open the chooser.
        if (evt.getClickCount() <= 1) {
            return;
        }

        // selezione colore:
        int riga = jTable.rowAtPoint(evt.getPoint());
        Object valore = tableModel.getValueAt(riga, colonna);

        // Values that are not a Color, including null, start the chooser at black.
        Color nuovoColore = Color.black;
        if (valore instanceof Color) {
            nuovoColore = (Color) valore;
        }
        nuovoColore = JColorChooser.showDialog(this, testi.getString("SistemiTrazione.colore"), nuovoColore);
        // JColorChooser.showDialog returns null when the user cancels, and then nothing changes.
        if (nuovoColore == null) {
            return;
        }

        tableModel.setColor(riga, nuovoColore);
    }

    final void onElimina(java.awt.event.ActionEvent evt) {
        // Removes the entry at the selected row directly from the anagrafica's traction system
        // list.
        IDatiSistemaTrazione stRimosso = tableModel.getTractionSystem(jTable.getSelectedRow());
        interfacciaOrario.getAnagrafica().getSistemiTrazione().remove(stRimosso);
    }

    @Override
    public void print() {
    }

    @Override
    public void save() {
        // Unlike the rotabili dialog, this performs no completeness check and hands the timetable
        // straight to SaveFeedback.showSaveResult.
        SaveFeedback.showSaveResult(interfacciaOrario, this);
    }

    @Override
    public void close() {

        // salva layout:
        Map<String, Object> mapWindow = trenoBase.getCatalogData("SistemiTrazione");
        // Stores the placement, the widths by column position and the layout mapping under the
        // keys the constructor reads back.
        WindowPlacement.saveWindowState(this, mapWindow);

        Map<Integer, Integer> larghezzaColonne = new HashMap<Integer, Integer>();
        // Records each column's current width, which the constructor restores as its preferred
        // width.
        for (int iColonna = 0; iColonna < columnModel.getColumnCount2(true); iColonna += 1) {
            larghezzaColonne.put(iColonna, columnModel.getColumnAt(iColonna, true).getWidth());
        }
        Map<String, Integer> didMine = columnModel.saveLayout();

        mapWindow.put("larghezzaCol", larghezzaColonne);
        mapWindow.put("mapping", didMine);

        // Runs after the layout is stored and before dispose.
        TimetableFactory.isEditable(this);
        dispose();
    }

    @Override
    public void dataRefreshed(FiltroTreni filtroTreniVisibili) {
        aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);

        // Only a shared-data change reloads the table; other notifications only refresh the save
        // button.
        if (filtroTreniVisibili.datiComuniModificati) {
            tableModel.reload();
        }
    }

    @Override
    public void aggiornaBottoneSalva() {
        // Delegates to the two-argument form with this dialog's timetable and save button.
        aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);
    }
}
