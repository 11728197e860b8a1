/*
 * Backs an editable table of train categories from the registry's CategorieTreno, with one row per
 * category plus a trailing blank row for creating a new one. Columns are id, colour, freight flag
 * and empty flag, then one description column per code type in registry order, held in a map that
 * refreshColumns rebuilds. Cells are read live from the category list, and edits are written onto
 * the category objects or create a category. A message dialog appears when a description is
 * refused as a duplicate.
 */
package com.cymelia.editor;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.core.operators.CategorieTreno;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

class ClassificaTreniTableModel extends AbstractTableModel {

    private final InterfacciaOrario interfacciaOrario;
    /**
     * Key k is the code type shown in column k + 4; with two code types, columns 4 and 5 map to
     * keys 0 and 1.
     */
    private final Map<Integer, IDatiTipoCodice> mapColonnaTipoCodice;
    private final MainWindowController trenoBase;

    public ClassificaTreniTableModel(MainWindowController trenoBase, InterfacciaOrario interfaccia) {
        this.mapColonnaTipoCodice = new HashMap<Integer, IDatiTipoCodice>();
        this.trenoBase = trenoBase;
        this.interfacciaOrario = interfaccia;
        refreshColumns();
    }

    public final void refreshColumns() {

        Map<Integer, IDatiTipoCodice> mappaTemp = new HashMap<Integer, IDatiTipoCodice>();
        int contaCol = 0;

        for (IDatiTipoCodice cod_i : interfacciaOrario.getAnagrafica().getTipiCodice()) {
            mappaTemp.put(contaCol, cod_i);
            contaCol++;
        }

        // With the same code types in the same order only the data changed; otherwise
        // fireTableStructureChanged makes the JTable rebuild its columns and headers.
        if (mappaTemp.equals(mapColonnaTipoCodice)) {
            fireTableDataChanged();
        } else {
            mapColonnaTipoCodice.clear();
            mapColonnaTipoCodice.putAll(mappaTemp);
            fireTableStructureChanged();
        }
    }

    @Override
    public Object getValueAt(int r, int c) {

        List<IDatiCategoriaTreno> treni = interfacciaOrario.getAnagrafica().getCategorieTreno().getAll();

        // Rows past the last category, such as the trailing creation row, give false in the flag
        // columns so they still hold a Boolean, and "" elsewhere.
        if (r < treni.size() && r >= 0) {

            IDatiCategoriaTreno treno = treni.get(r);

            if (c == 0) {
                return treno.getID();
            } else if (c == 1) {
                return treno.getColore();
            } else if (c == 2) {
                return treno.isMerci();
            } else if (c == 3) {
                return treno.isVuoto();
            } else if (c > 3 && c <= mapColonnaTipoCodice.size() + 3) {
                return treno.getDescrizione(mapColonnaTipoCodice.get(c - 4));
            }

        } else {
            if (c >= 2 && c <= 3) {
                return false;
            } else {
                return "";
            }
        }

        return "";
    }

    @Override
    public int getColumnCount() {
        return mapColonnaTipoCodice.size() + 4;
    }

    @Override
    public int getRowCount() {
        // One extra row for entering a new category.
        return interfacciaOrario.getAnagrafica().getCategorieTreno().getAll().size() + 1;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Id and colour columns are read-only; flags and descriptions are editable on every row,
        // the trailing one included.
        if (column > 1) {
            return true;
        }
        return false;
    }

    @Override
    public String getColumnName(int column) {
        if (column == 0) {
            return "#";
        } else if (column == 1) {
            return trenoBase.bundle.getString("ClassificaTreni.colore");
        } else if (column == 2) {
            return trenoBase.bundle.getString("ClassificaTreni.merci");
        } else if (column == 3) {
            return trenoBase.bundle.getString("ClassificaTreni.vuoto");
        } else {
            return mapColonnaTipoCodice.get(column - 4).getDescrizione();
        }
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        // Boolean gives the flag columns JTable's checkbox renderer and editor, and Color lets any
        // renderer registered for that class draw column 1.
        if (columnIndex == 1) {
            return Color.class;
        } else if (columnIndex == 2 || columnIndex == 3) {
            return Boolean.class;
        }
        return super.getColumnClass(columnIndex);
    }

    @Override
    public void setValueAt(Object value, int row, int col) {

        CategorieTreno gestoreTreni = interfacciaOrario.getAnagrafica().getCategorieTreno();
        List<IDatiCategoriaTreno> treni = gestoreTreni.getAll();

        // Indices beyond the trailing row are ignored.
        if (row > treni.size()) {
            return;
        } else if (row == treni.size()) {

            // On the trailing row only a description cell has an effect: it creates a category
            // with that text for that code type. A null result from creaNuovo means the
            // description is already taken; flag edits on this row are dropped.
            if (col > 3 && col <= mapColonnaTipoCodice.size() + 3) {

                if (gestoreTreni.creaNuovo(mapColonnaTipoCodice.get(col - 4), value.toString()) == null) {
                    Dialogs.showMessageWithType(null, trenoBase.bundle.getString("Generic.descrizioneDuplicata"), "", Dialogs.INFORMATION_MESSAGE_TYPE);
                }
            }

            return;
        }

        IDatiCategoriaTreno treno = treni.get(row);

        if (col > 3 && col <= mapColonnaTipoCodice.size() + 3) {

            IDatiTipoCodice codice = mapColonnaTipoCodice.get(col - 4);

            String str = value.toString();

            boolean added;

            // An empty string clears the description by storing null; a false result means a
            // duplicate, and the method stops after the message.
            if (str.equals("")) {
                added = treno.setDescrizione(codice, null);
            } else {
                added = treno.setDescrizione(codice, str);
            }

            if (!added) {
                Dialogs.showMessageWithType(null, trenoBase.bundle.getString("Generic.descrizioneDuplicata"), "", Dialogs.INFORMATION_MESSAGE_TYPE);
                return;
            }
        }

        // The value must be a Color here and a Boolean in the flag columns, matching
        // getColumnClass.
        if (col == 1) {
            treno.setColore((Color) value);
        }

        if (col == 2) {
            treno.setMerci((Boolean) value);
        }

        if (col == 3) {
            treno.setVuoto((Boolean) value);
        }

    }

    /**
     * Returns the category shown in a row, or null for the trailing creation row and any
     * out-of-range index.
     */
    public IDatiCategoriaTreno getTreno(int rowNo) {

        List<IDatiCategoriaTreno> treni = interfacciaOrario.getAnagrafica().getCategorieTreno().getAll();

        if (rowNo < treni.size() && rowNo >= 0) {
            return treni.get(rowNo);
        } else {
            return null;
        }
    }
}
