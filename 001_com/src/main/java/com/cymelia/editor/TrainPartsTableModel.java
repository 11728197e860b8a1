/*
 * Two-column table for the ordered parts of one train: a 1-based position and each part's name
 * under a single code type. setParts loads the train's parts and builds the sorted name list that
 * every name cell offers to the combo editor. The extra row after the last part appends a part.
 * Choosing a name replaces or appends the matching part, and choosing a name that matches no part
 * removes that row's part. setCellOptionsSink must be called before the table is drawn.
 */
package com.cymelia.editor;

import com.cymelia.fondamentali.stato.AutoComboCellEditor;
import com.cymelia.strutture.IDatiParteComposizione;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

class TrainPartsTableModel extends AbstractTableModel {

    private ResourceBundle testi;
    private IDatiTipoCodice tipoCodice;
    List<IDatiParteComposizione> pezziTreno;
    private List<IDatiParteComposizione> listaPartiComposizione;
    private LinkedList<String> listaNomiPezzi;
    private AutoComboCellEditor acbce;

    /**
     * listaPartiComposizione stays null until setParts, so edits before that fail.
     */
    TrainPartsTableModel(ResourceBundle testi, IDatiTipoCodice tipoCodice) {
        this.testi = testi;
        this.tipoCodice = tipoCodice;
        pezziTreno = new LinkedList<IDatiParteComposizione>();
        listaNomiPezzi = new LinkedList<String>();
    }

    void setParts(List<IDatiParteComposizione> pezzi, List<IDatiParteComposizione> listaPartiComposizioneOrario) {
        // The list is copied, so edits here leave the caller's list unchanged.
        pezziTreno = new LinkedList<IDatiParteComposizione>(pezzi);
        this.listaPartiComposizione = listaPartiComposizioneOrario;
        listaNomiPezzi.clear();
        // The "-" option is sorted together with the real names.
        listaNomiPezzi.add("-");
        for (IDatiParteComposizione c : listaPartiComposizioneOrario) {
            listaNomiPezzi.add(c.getDescrizione(tipoCodice));
        }
        Collections.sort(listaNomiPezzi);
        fireTableDataChanged();
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    // one extra row at the end is used to append a new part
    @Override
    public int getRowCount() {
        return pezziTreno.size() + 1;
    }

    @Override
    public Object getValueAt(int row, int col) {
        // The append row shows "-" as its name so the combo starts on the no-part option.
        if (row >= pezziTreno.size()) {
            if (col == 1) {
                acbce.setItems(row, col, listaNomiPezzi);
                return "-";
            }
            return "";
        }
        if (col == 0) {
            // Positions are 1-based: row 0 shows 1.
            return row + 1;
        } else if (col == 1) {
            acbce.setItems(row, col, listaNomiPezzi);
            return pezziTreno.get(row).getDescrizione(tipoCodice);
        } else {
            return "error";
        }
    }

    void setCellOptionsSink(AutoComboCellEditor acbce) {
        this.acbce = acbce;
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case 0:
                return testi.getString("Composizioni.numeroParte");
            case 1:
                return testi.getString("Composizioni.parte");
            default:
                return "error";
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Only the name column is editable, on every row including the append row.
        return (columnIndex == 1);
    }

    @Override
    public void setValueAt(Object aValue, int row, int column) {
        if (aValue == null) {
            return;
        }
        if (column == 1) {
            String nome = aValue.toString().trim();
            IDatiParteComposizione sottoTesto = null;
            // If several parts share a description, the last match is used.
            for (IDatiParteComposizione c : listaPartiComposizione) {
                if (nome.equals(c.getDescrizione(tipoCodice))) {
                    sottoTesto = c;
                }
            }
            // No match, such as "-": on row 1 of three parts the part is removed and the later
            // part moves up; on the append row nothing changes.
            if (sottoTesto == null) {
                if (row < pezziTreno.size()) {
                    pezziTreno.remove(row);
                }
            } else {
                // The table change is fired once below, after the list has been updated.
                if (row < pezziTreno.size()) {
                    pezziTreno.set(row, sottoTesto);
                } else {
                    pezziTreno.add(sottoTesto);
                }
            }
            fireTableDataChanged();
        }
    }
}
