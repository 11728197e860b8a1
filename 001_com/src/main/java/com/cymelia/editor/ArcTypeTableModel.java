/*
 * Presents the registered arc types as an editable Swing table whose columns follow the type code
 * registry: column 0 is the ID, columns 1 to n hold one description per type code, column n+1 the
 * colour and n+2 the arc kind. Rows are read from the arc type repository on every call, plus one
 * trailing entry row where typing a description creates a new type. rebuildColumns keeps the
 * column-to-code map in step with the registry. setChoiceEditor must run before the kind column is
 * read, because getValueAt pushes that cell's choices into the editor.
 */
package com.cymelia.editor;

import com.cymelia.core.operators.ArcTypeRepository;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.stato.AutoComboCellEditor;
import com.cymelia.strutture.DatiTipoDiArco.TipoDiArco;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.IDatiTipoDiArco;

import java.awt.Color;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * Model for the arc type table.
 */
class ArcTypeTableModel extends AbstractTableModel {
    
    private final InterfacciaOrario interfacciaOrario;
    /**
     * Key k holds the type code shown in column k+1, with keys 0..n-1 in registry order; every
     * column position in this class is derived from its size.
     */
    private final Map<Integer, IDatiTipoCodice> mapColonnaTipoCodice = new HashMap<>();
    /**
     * Supplies the localized labels through bundle and the scenario flag that gates editing.
     */
    private final MainWindowController trenoBase;
    /**
     * Null until setChoiceEditor is called; getValueAt dereferences it for the kind column.
     */
    private AutoComboCellEditor choiceEditor;

    public ArcTypeTableModel(MainWindowController trenoBase, InterfacciaOrario interfacciaOrario) {
        this.trenoBase = trenoBase;
        this.interfacciaOrario = interfacciaOrario;
        // Fills the column map so getColumnCount is already correct when a table first asks.
        rebuildColumns();
    }
    
    /**
     * Rebuilds the table structure.
     * Call if the structure of arc types code (gui columns) is changed
     */
    public final void rebuildColumns() {
        // Numbers the codes by position: with codes A and B the map is {0:A, 1:B}, giving
        // description columns 1 and 2.
        Map<Integer, IDatiTipoCodice> nuovaMap = new HashMap<>();
        int i = 0;
        for (IDatiTipoCodice tipo : interfacciaOrario.getAnagrafica().getRegistroTipiCodice().getAll()) {
            nuovaMap.put(i, tipo);
            i++;
        }

        // Map.equals compares entries, so only a different code at some position or a different
        // count fires a structure change, which makes a JTable rebuild its columns; otherwise only
        // cell values are refreshed.
        if (!nuovaMap.equals(mapColonnaTipoCodice)) {
            mapColonnaTipoCodice.clear();
            mapColonnaTipoCodice.putAll(nuovaMap);
            this.fireTableStructureChanged();
        } else {
            this.fireTableDataChanged();
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {

        // Fetched anew on each call, so rows follow the repository's current contents and order.
        List<IDatiTipoDiArco> listaTipi = interfacciaOrario.getAnagrafica().getTipiDiArco().getAll();

        //new empty row
        if (rowIndex >= listaTipi.size() || rowIndex < 0) {
            // Index equal to the size is the trailing entry row; it and any out-of-range index
            // show blank text.
            return "";
        }

        IDatiTipoDiArco tipoArco = listaTipi.get(rowIndex);

        if (columnIndex == 0) {
            return tipoArco.getID();
        }
        if (columnIndex > 0 && columnIndex <= mapColonnaTipoCodice.size()) {
            // Column c reads the description for key c-1, e.g. column 2 uses the code at key 1.
            IDatiTipoCodice tipoCodice = mapColonnaTipoCodice.get(columnIndex - 1);
            return tipoArco.getDescrizione(tipoCodice);
        }
        //Colore
        if (columnIndex == mapColonnaTipoCodice.size() + 1) {
            return tipoArco.getColore();
        }

        //Tipo di Arco
        if (columnIndex == mapColonnaTipoCodice.size() + 2) {
            // Each read of this cell re-registers the editor's choices for exactly this row and
            // column: four labels, in this order.
            List<String> l = new LinkedList<String>();
            l.add(trenoBase.bundle.getString("TipiDiArchi.sconosciuto"));
            l.add(trenoBase.bundle.getString("TipiDiArchi.FSB"));
            l.add(trenoBase.bundle.getString("TipiDiArchi.FDS"));
            l.add(trenoBase.bundle.getString("TipiDiArchi.FDD"));
            choiceEditor.setItems(rowIndex, columnIndex, l);
            // Maps the stored kind to its localized label; OTH and any kind without a case get the
            // unknown label.
            switch (tipoArco.getTipo()) {
                case FSB:
                    return trenoBase.bundle.getString("TipiDiArchi.FSB");
                case FDS:
                    return trenoBase.bundle.getString("TipiDiArchi.FDS");
                case FDD:
                    return trenoBase.bundle.getString("TipiDiArchi.FDD");
                case FBS:
                    return trenoBase.bundle.getString("TipiDiArchi.FBS");
                case FBD:
                    return trenoBase.bundle.getString("TipiDiArchi.FBD");
                default:
                    return trenoBase.bundle.getString("TipiDiArchi.sconosciuto");
            }
        }

        return "";
    }

    @Override
    public int getColumnCount() {
        // One ID column, n description columns, colour and kind: with 2 codes this gives 5
        // columns.
        return mapColonnaTipoCodice.size() + 3;
    }

    @Override
    public int getRowCount() {
        // The extra row is the blank entry row that setValueAt uses to create an arc type.
        return interfacciaOrario.getAnagrafica().getTipiDiArco().getAll().size() + 1;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // A non-editable scenario makes every cell read-only; otherwise only the ID and colour
        // columns are read-only, the entry row included.
        if (!trenoBase.scenario.editabile) return false;
        if (columnIndex == 0) {
            return false;
        }
        if (columnIndex == mapColonnaTipoCodice.size() + 1) {
            return false;
        }
        return true;
    }

    @Override
    public String getColumnName(int column) {
        if (column == 0) {
            return "#";
        }
        if (column > 0 && column <= mapColonnaTipoCodice.size()) {
            IDatiTipoCodice tipoCodice = mapColonnaTipoCodice.get(column - 1);
            return tipoCodice.getDescrizione();
        }
        if (column == mapColonnaTipoCodice.size() + 1) {
            return trenoBase.bundle.getString("TipiDiArchi.colore");
        }
        if (column == mapColonnaTipoCodice.size() + 2) {
            return trenoBase.bundle.getString("TipiDiArchi.tipo");
        }

        return "error";
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // Repeats the scenario check so calls made outside the table editor also leave the data
        // unchanged.
        if (!trenoBase.scenario.editabile) return;
        ArcTypeRepository tipiArchi = interfacciaOrario.getAnagrafica().getTipiDiArco();
        List<IDatiTipoDiArco> listaTipi = tipiArchi.getAll();

        //Ensure we are withing the range
        if (rowIndex > listaTipi.size()) {
            return;
        }

        // On the entry row a description creates a new type; a duplicate creates nothing and is
        // reported.
        if (rowIndex == listaTipi.size()) {

            //Check for description duplicate
            if (columnIndex > 0 && columnIndex <= mapColonnaTipoCodice.size()) {
                // Only description columns create a type on the entry row; edits to other columns
                // there are dropped. A null from crea means the description is already taken.
                IDatiTipoCodice tipoCodice = mapColonnaTipoCodice.get(columnIndex - 1);
                if (tipiArchi.crea(tipoCodice, aValue.toString()) == null) {
                    Dialogs.showMessageWithType(null, trenoBase.bundle.getString("Generic.descrizioneDuplicata"), "", Dialogs.INFORMATION_MESSAGE_TYPE);
                    return;
                }
            }
        } else {

            IDatiTipoDiArco tipoArco = listaTipi.get(rowIndex);

            if (columnIndex > 0 && columnIndex <= mapColonnaTipoCodice.size()) {
                IDatiTipoCodice tipoCodice = mapColonnaTipoCodice.get(columnIndex - 1);

                boolean res = false;
                String descrizione = aValue.toString();
                // An empty string clears this code's description by passing null; false means the
                // text duplicates another type's, so a message is shown.
                if (descrizione.equals("")) {
                    res = tipoArco.setDescrizione(tipoCodice, null);
                } else {
                    res = tipoArco.setDescrizione(tipoCodice, descrizione);
                }
                if (res == false) {
                    Dialogs.showMessageWithType(null, trenoBase.bundle.getString("Generic.descrizioneDuplicata"), "", Dialogs.INFORMATION_MESSAGE_TYPE);
                    return;
                }
            }

            if (columnIndex == mapColonnaTipoCodice.size() + 1) {
                // The value must be a Color here, otherwise the cast throws ClassCastException.
                tipoArco.setColore((Color) aValue);
            }

            if (columnIndex == mapColonnaTipoCodice.size() + 2) {
                // Each localized label is compared with the edited value; the unknown label maps
                // to OTH, and a value matching no label leaves the kind unchanged.
                if (trenoBase.bundle.getString("TipiDiArchi.sconosciuto").equals(aValue)) {
                    tipoArco.setTipo(TipoDiArco.OTH);
                }
                if (trenoBase.bundle.getString("TipiDiArchi.FSB").equals(aValue)) {
                    tipoArco.setTipo(TipoDiArco.FSB);
                }
                if (trenoBase.bundle.getString("TipiDiArchi.FDS").equals(aValue)) {
                    tipoArco.setTipo(TipoDiArco.FDS);
                }
                if (trenoBase.bundle.getString("TipiDiArchi.FDD").equals(aValue)) {
                    tipoArco.setTipo(TipoDiArco.FDD);
                }
                if (trenoBase.bundle.getString("TipiDiArchi.FBS").equals(aValue)) {
                    tipoArco.setTipo(TipoDiArco.FBS);
                }
                if (trenoBase.bundle.getString("TipiDiArchi.FBD").equals(aValue)) {
                    tipoArco.setTipo(TipoDiArco.FBD);
                }
            }
        }
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        if (columnIndex == mapColonnaTipoCodice.size() + 1) {
            // Reports Color so a JTable can pick a renderer registered for Color; other columns
            // fall back to Object.
            return Color.class;
        }
        return super.getColumnClass(columnIndex);
    }

    protected void setChoiceEditor(AutoComboCellEditor choiceEditor) {
        this.choiceEditor = choiceEditor;
    }

    public IDatiTipoDiArco getArcAt(int row) {
        List<IDatiTipoDiArco> listaTipi = interfacciaOrario.getAnagrafica().getTipiDiArco().getAll();
        // Returns null for the entry row or any index outside the list.
        if (row >= listaTipi.size() || row < 0) {
            return null;
        }
        return listaTipi.get(row);
    }
}
