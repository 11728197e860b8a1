/*
 * Table model holding step-up entries keyed by station-trainset pair, with a check-box column for
 * marking rows. Row order is the insertion order of the LinkedHashMap, and a row index is resolved
 * by walking its keys, so index i names the i-th pair still present. Marked rows are stored as
 * keys rather than indices, so they stay attached to their pairs when other rows are added or
 * removed. Every mutating method fires a table change so attached tables redraw.
 */
package com.cymelia.micro.distribuzioni;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

class StepUpTableModel extends AbstractTableModel {

    private LinkedHashMap<StationTrainsetPair, StepUpValue> stepUpValues = new LinkedHashMap<>();
    /**
     * Holds only keys present in stepUpValues: entries come from its key set, and both ways of
     * removing rows also clear this set.
     */
    private Set<StationTrainsetPair> selectedRows = new HashSet<>();
    private InterfacciaOrario io;
    private ResourceBundle testi;
    private IDatiTipoCodice tipoCodice;

    public StepUpTableModel(InterfacciaOrario io, ResourceBundle testi, IDatiTipoCodice tipoCodice) {
        this.io = io;
        this.testi = testi;
        this.tipoCodice = tipoCodice;
    }

    /**
     * A full change is fired because the station and trainset columns render descriptions for the
     * current code type.
     */
    void setTipoCodice(IDatiTipoCodice tipoCodiceSelezionato) {
        this.tipoCodice = tipoCodiceSelezionato;
        fireTableDataChanged();
    }

    /**
     * Each added key gets its own copy of value, so a later setTimeForRows on one row leaves the
     * others from the same call unchanged. With overwrite false, existing keys keep their values:
     * adding A and B with time 5 when A holds 3 leaves A at 3 and gives B 5.
     */
    void addValues(List<StationTrainsetPair> newKeys, StepUpValue value, boolean overwrite) {
        for (StationTrainsetPair key : newKeys) {
            if (overwrite || !stepUpValues.containsKey(key)) {
                stepUpValues.put(key, new StepUpValue(value));
            }
        }
        fireTableDataChanged();
    }

    /**
     * Changes times in place; keys not in the table are ignored, and the threshold setter below
     * works the same way, with null removing the threshold.
     */
    void setTimeForRows(Collection<StationTrainsetPair> keys, int newTime) {
        for (StationTrainsetPair key : keys) {
            if (stepUpValues.containsKey(key)) {
                stepUpValues.get(key).setTime(newTime);
            }
        }
        fireTableDataChanged();
    }

    void setThresholdForRows(Collection<StationTrainsetPair> keys, Integer newThreshold) {
        for (StationTrainsetPair key : keys) {
            if (stepUpValues.containsKey(key)) {
                stepUpValues.get(key).setThreshold(newThreshold);
            }
        }
        fireTableDataChanged();
    }

    /**
     * Takes time linear in the row count on every call; an index outside 0 to size-1 gives null.
     */
    private StationTrainsetPair getRowKey(int rowIndex) {
        int i = 0;
        for (StationTrainsetPair pair : stepUpValues.keySet()) {
            if (i == rowIndex) {
                return pair;
            }
            i++;
        }
        return null;
    }

    void selectRows(Collection<Integer> rowIndexes) {
        selectDeselectRows(rowIndexes, true);
    }

    void deselectRows(Collection<Integer> rowIndexes) {
        selectDeselectRows(rowIndexes, false);
    }

    /**
     * Counts through the keys in model order and acts on those whose position is listed; positions
     * past the end match nothing. Example: keys A, B, C with indexes {0, 2} affect A and C.
     */
    private void selectDeselectRows(Collection<Integer> rowIndexes, boolean select) {
        ArrayList<Integer> rowIndexesList = new ArrayList<>(rowIndexes);
        Collections.sort(rowIndexesList);

        int rowPosition = 0;
        for (StationTrainsetPair pair : stepUpValues.keySet()) {
            if (rowIndexes.contains(rowPosition)) {
                if (select) {
                    selectedRows.add(pair);
                } else {
                    selectedRows.remove(pair);
                }
            }
            rowPosition++;
        }
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return stepUpValues.size();
    }

    /**
     * Columns are 0 check box, 1 station, 2 trainset, 3 time and 4 threshold.
     */
    @Override
    public int getColumnCount() {
        return 5;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        StationTrainsetPair rowKey = getRowKey(rowIndex);
        if (rowKey == null) {
            return null;
        }
        switch (columnIndex) {
            case 0:
                return selectedRows.contains(rowKey);
            case 1:
                return io.getLocalita().getMappaLocalita().get(rowKey.getIdLocalita()).getDescrizione(tipoCodice);
            case 2:
                return rowKey.getComposizione().getDescrizione(tipoCodice);
            case 3:
                return stepUpValues.get(rowKey).getTime();
            case 4:
                return stepUpValues.get(rowKey).getThreshold();
            default:
                return null;
        }
    }

    /**
     * The station and trainset columns are fixed by the row key, so only the check box, time and
     * threshold can be edited.
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return columnIndex != 1 && columnIndex != 2;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        StationTrainsetPair rowKey = getRowKey(rowIndex);
        if (rowKey == null) {
            return;
        }
        switch (columnIndex) {
            case 0:
                // The check box toggles whatever aValue holds, so each edit must be a flip of the
                // shown state.
                if (selectedRows.contains(rowKey)) {
                    selectedRows.remove(rowKey);
                } else {
                    selectedRows.add(rowKey);
                }

                break;
            case 1:
            case 2:
                return;
            case 3:
                try {
                    // A non-Integer value, or a null that cannot unbox to int, throws and is
                    // swallowed, leaving the time unchanged.
                    stepUpValues.get(rowKey).setTime((Integer) aValue);
                } catch (Exception e) {
                }
                break;
            case 4:
                try {
                    // Null clears the threshold.
                    stepUpValues.get(rowKey).setThreshold((aValue == null) ? null : (Integer) aValue);
                } catch (Exception e) {
                }
                break;
        }
        fireTableDataChanged();
    }

    /**
     * The Boolean and Integer classes let JTable pick its check-box and numeric renderers and
     * editors.
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return Boolean.class;
            case 1:
                return String.class;
            case 2:
                return String.class;
            case 3:
                return Integer.class;
            case 4:
                return Integer.class;
            default:
                return Object.class;
        }
    }

    @Override
    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return testi.getString("StepUpDriver.select");
            case 1:
                return testi.getString("StepUpDriver.station");
            case 2:
                return testi.getString("StepUpDriver.trainset");
            case 3:
                return testi.getString("StepUpDriver.time");
            case 4:
                return testi.getString("StepUpDriver.threshold");
            default:
                return "";
        }
    }

    /**
     * True when any listed key already exists with a different time or threshold; absent keys
     * never count. Example: if A holds time 5 with no threshold and newValue is time 5 with
     * threshold 3, the result is true.
     */
    boolean containsKeysWithDifferentValues(List<StationTrainsetPair> keys, StepUpValue newValue) {
        for (StationTrainsetPair key : keys) {
            if (stepUpValues.containsKey(key) && !stepUpValues.get(key).equals(newValue)) {
                return true;
            }
        }
        return false;
    }

    void selectAll() {
        selectedRows.addAll(stepUpValues.keySet());
        fireTableDataChanged();
    }

    void clearRowsSelection() {
        selectedRows.clear();
        fireTableDataChanged();
    }

    /**
     * Removing every marked key and then emptying the set keeps selectedRows free of keys without
     * a row.
     */
    void deleteSelectedRows() {
        for (StationTrainsetPair key : selectedRows) {
            stepUpValues.remove(key);
        }
        selectedRows.clear();
        fireTableDataChanged();
    }

    /**
     * Returns a copy, so callers can iterate it while the model changes.
     */
    Set<StationTrainsetPair> getSelectedKeys() {
        return new HashSet<>(selectedRows);
    }

    /**
     * The map is new, but its StepUpValue objects are shared, so later in-place edits through this
     * model show in the copy too.
     */
    LinkedHashMap<StationTrainsetPair, StepUpValue> getStepUpDriverValuesMapCopy() {
        LinkedHashMap<StationTrainsetPair, StepUpValue> temp = new LinkedHashMap<>();
        temp.putAll(stepUpValues);
        return temp;
    }

    /**
     * Replaces all rows with newValues in its iteration order and clears the selection first,
     * since old keys may be gone. The StepUpValue objects of newValues are stored as given.
     */
    void updateData(LinkedHashMap<StationTrainsetPair, StepUpValue> newValues) {
        selectedRows.clear();
        stepUpValues.clear();
        stepUpValues.putAll(newValues);
        fireTableDataChanged();
    }

}
