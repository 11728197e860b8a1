/*
 * Backs a two-column table that lists trains by description and number, with rows ordered by
 * number ignoring case. The number column is editable only when the timetable is. setTrains
 * rebuilds a number-to-train map and a sorted number list, which together decide each row's train.
 * setValueAt renames the row's train through the timetable after uniqueness and format checks, and
 * shows any rejection in an error dialog. Renaming does not rebuild the rows, so the shown number,
 * the order and the map keys stay as they were until setTrains runs again.
 */
package com.cymelia.consist;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.modello.editor.ErroreGenerico;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.ErroreTrenoNonValido;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.dialogs.Dialogs;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

// ---------------------------------------------------------------------------
// TrainNumberTableModel — train numbers table
// ---------------------------------------------------------------------------
class TrainNumberTableModel extends AbstractTableModel {

    private InterfacciaOrario interfacciaOrario;
    private Map<String, TrenoRiferimento> mapTreni;
    private LinkedList<String> numeriTreni;

    public TrainNumberTableModel(InterfacciaOrario interfaccia) {
        this.interfacciaOrario = interfaccia;
        this.numeriTreni = new LinkedList<>();
        this.mapTreni = new HashMap<>();
    }

    /**
     * A null set empties the table.
     */
    public void setTrains(Set<TrenoRiferimento> trains) {
        numeriTreni.clear();
        mapTreni.clear();
        if (trains == null) {
            fireTableDataChanged();
            return;
        }
        for (TrenoRiferimento train : trains) {
            // A duplicate number overwrites the earlier map entry but is added to the list twice,
            // so both rows then resolve to the same train.
            mapTreni.put(interfacciaOrario.getTrains().getNumeroTreno(train), train);
            numeriTreni.add(interfacciaOrario.getTrains().getNumeroTreno(train));
        }
        Collections.sort(numeriTreni, String.CASE_INSENSITIVE_ORDER);
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return numeriTreni.size();
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex == 0) {
            TrenoRiferimento train = mapTreni.get(numeriTreni.get(rowIndex));
            return interfacciaOrario.getTrains().getDescription(train);
        } else if (columnIndex == 1) {
            return numeriTreni.get(rowIndex);
        }
        return "error";
    }

    @Override
    public String getColumnName(int columnIndex) {
        return "";
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (columnIndex == 1 && interfacciaOrario.isEditable()) {
            return true;
        }
        return false;
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        if (columnIndex == 1) {
            // value must be non-null; the trim means " 123 " is stored as "123".
            String newNumber = value.toString().trim();
            TrenoRiferimento train = mapTreni.get(numeriTreni.get(rowIndex));
            try {
                // A blank or whitespace-only entry clears the number by passing null, and skips
                // both checks.
                if (newNumber.isEmpty()) {
                    interfacciaOrario.getTrains().setNumeroTreno(train, null);
                } else {
                    // Uniqueness is checked before format; whichever check throws first stops the
                    // call before setNumeroTreno, leaving the number unchanged.
                    interfacciaOrario.getNameValidator().checkUnique(train, newNumber);
                    interfacciaOrario.getNameValidator().validateTrainNumber(newNumber);
                    interfacciaOrario.getTrains().setNumeroTreno(train, newNumber);
                }
            } catch (ErroreFamigliaNonValida | ErroreGenerico | ErroreTrenoNonValido ex) {
                Dialogs.showMessageWithType(null, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
            }
        }
    }
}
