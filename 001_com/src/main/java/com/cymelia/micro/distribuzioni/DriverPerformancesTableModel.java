/*
 * Holds a grid of driver performance values, with one row per train bundle, and checks them as
 * they are edited. The first two columns are not data columns. Data column c maps both to
 * DriverPerformanceData index c - 2 and to listDescrittoriColonne.get(c - 2). setValueAt parses
 * and filters each edit, then stores it in the inherited assignedValuesMap under the row's train
 * bundle and the column's descriptor. isValoreValido then reads the cell and its partner cells
 * back through getValueAt to check them against each other. Partners are a min/max pair, or a
 * threshold with a min/max pair.
 */
package com.cymelia.micro.distribuzioni;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public class DriverPerformancesTableModel extends AssignValuesTableModel {

    public DriverPerformancesTableModel(InterfacciaOrario dati, List<DatiTrainBundle> listTrainBundles, List<ColumnDescriptor> listDescrittoriColonne, ResourceBundle testi, IDatiTipoCodice provenienzaPath, boolean hasOt, boolean hasR) {
        super(dati, listTrainBundles, listDescrittoriColonne, testi, provenienzaPath, hasOt, hasR);
    }

    /**
     * An edit is silently dropped if the cell is not editable, the indices fall outside the data
     * area, the value cannot be parsed as a number, or the value is negative after rounding;
     * otherwise it is stored and every listener is notified.
     */
    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        if (!isCellEditable(rowIndex, columnIndex)) {
            return;
        }

        // Rejecting columnIndex <= 1 keeps the later columnIndex - 2 lookups at index 0 or above.
        if (rowIndex < 0 || rowIndex >= listTrainBundles.size() || columnIndex <= 1 || columnIndex >= getColumnCount()) {
            return;
        }

        // A null value skips parsing and the range checks and is stored as null, which empties the
        // cell.
        Double valueAsDouble = null;
        if (value != null) {
            try {
                // Concatenating with "" lets any object's toString be parsed, so "12.5" gives
                // 12.5, while "abc" throws and the edit is discarded without a message.
                valueAsDouble = Double.parseDouble("" + value);
            } catch (Exception ex) {
                return;
            }
        }

        //occorre arrotondare i valori per i threshold
        if (valueAsDouble != null
                && (columnIndex - 2 == DriverPerformanceData.getIndex(DriverPerformanceData.DELAY_THR) || columnIndex - 2 == DriverPerformanceData.getIndex(DriverPerformanceData.EARLY_THR))) {
            // Only the two threshold columns are rounded to whole numbers: 4.5 becomes 5.0 and 2.4
            // becomes 2.0, since Math.round returns a long that is cast back to double.
            valueAsDouble = (double) Math.round(valueAsDouble);
        }

        //non si accettano valori minori di 0
        if (valueAsDouble != null && valueAsDouble < 0) {
            // The check runs after rounding, so in a threshold column -0.4 rounds to 0.0 and is
            // accepted, while -0.6 becomes -1.0 and is rejected.
            return;
        }

        DatiTrainBundle keyTrain = listTrainBundles.get(rowIndex);
        ColumnDescriptor cd = listDescrittoriColonne.get(columnIndex - 2);

        // assignedValuesMap must already hold an inner map for every train bundle in
        // listTrainBundles; no entry is created here.
        Map<ColumnDescriptor, Double> mappa = assignedValuesMap.get(keyTrain);
        mappa.put(cd, valueAsDouble);

        // The whole table is reported as changed, not just one cell.
        fireTableDataChanged();
    }

    /**
     * Works on model coordinates. It reads the edited cell and its partners with getValueAt,
     * adding the same offset of 2 used by setValueAt, and applies checkMinMax or
     * checkThresholdMinMax together with a range check on the edited cell only. A partner's own
     * range is checked only when that partner cell is validated.
     */
    @Override
    /**
     * indica se il valore della cella passata è corretto secondo le regole del {@link DriverPerformanceData} considerata. In particolare
     * si controllano i casi in cui un estremo superiore di un intervallo sia più piccolo del proprio estremo inferiore (operazione non
     * consentita)
     */
    boolean isValoreValido(int row, int col) {
        int offset = 2;
        DriverPerformanceData colonna = DriverPerformanceData.getFromIndex(col - offset);

        //colonne senza un DriverPerformanceData associato: nessun controllo
        if (colonna == null) {
            return true;
        }
        Double lGoal;
        switch (colonna) {
            // The three ONTIME pairs share one rule: both ends empty, or both set with min <= max,
            // and the edited end within 0..100. For example, min 80 with max 70 makes both cells
            // of the pair invalid.
            case ONTIME_MIN_ACC: {
                lGoal = (Double) getValueAt(row, col);
                Double uGoal = (Double) getValueAt(row, DriverPerformanceData.getIndex(DriverPerformanceData.ONTIME_MAX_ACC) + offset);
                return (checkMinMax(lGoal, uGoal) && checkValueInRange(lGoal, 0.0, 100.0));
            }
            case ONTIME_MAX_ACC: {
                Double uGoal = (Double) getValueAt(row, col);
                lGoal = (Double) getValueAt(row, DriverPerformanceData.getIndex(DriverPerformanceData.ONTIME_MIN_ACC) + offset);
                return (checkMinMax(lGoal, uGoal) && checkValueInRange(uGoal, 0.0, 100.0));
            }

            case ONTIME_MIN_BRA: {
                lGoal = (Double) getValueAt(row, col);
                Double uGoal = (Double) getValueAt(row, DriverPerformanceData.getIndex(DriverPerformanceData.ONTIME_MAX_BRA) + offset);
                return (checkMinMax(lGoal, uGoal) && checkValueInRange(lGoal, 0.0, 100.0));
            }
            case ONTIME_MAX_BRA: {
                Double uGoal = (Double) getValueAt(row, col);
                lGoal = (Double) getValueAt(row, DriverPerformanceData.getIndex(DriverPerformanceData.ONTIME_MIN_BRA) + offset);
                return (checkMinMax(lGoal, uGoal) && checkValueInRange(uGoal, 0.0, 100.0));
            }

            case ONTIME_MIN_CRU: {
                lGoal = (Double) getValueAt(row, col);
                Double uGoal = (Double) getValueAt(row, DriverPerformanceData.getIndex(DriverPerformanceData.ONTIME_MAX_CRU) + offset);
                return (checkMinMax(lGoal, uGoal) && checkValueInRange(lGoal, 0.0, 100.0));
            }
            case ONTIME_MAX_CRU: {
                Double uGoal = (Double) getValueAt(row, col);
                lGoal = (Double) getValueAt(row, DriverPerformanceData.getIndex(DriverPerformanceData.ONTIME_MIN_CRU) + offset);
                return (checkMinMax(lGoal, uGoal) && checkValueInRange(uGoal, 0.0, 100.0));
            }

            // A threshold group is valid only when all three cells are empty or all three are set
            // with min <= max. The threshold itself has no upper bound, while the increments must
            // lie in 0..100. For example, thr 5, min 10, max 20 is valid, but thr 5, min 10 with
            // max empty is not.
            case DELAY_THR: {
                Double thr = (Double) getValueAt(row, col);
                Double lInc = (Double) getValueAt(row, DriverPerformanceData.getIndex(DriverPerformanceData.DELAY_MIN_INC) + offset);
                Double uInc = (Double) getValueAt(row, DriverPerformanceData.getIndex(DriverPerformanceData.DELAY_MAX_INC) + offset);
                return (checkThresholdMinMax(thr, lInc, uInc) && checkValueInRange(thr, 0.0, null));
            }
            case DELAY_MIN_INC: {
                Double lInc = (Double) getValueAt(row, col);
                Double thr = (Double) getValueAt(row, DriverPerformanceData.getIndex(DriverPerformanceData.DELAY_THR) + offset);
                Double uInc = (Double) getValueAt(row, DriverPerformanceData.getIndex(DriverPerformanceData.DELAY_MAX_INC) + offset);
                return (checkThresholdMinMax(thr, lInc, uInc) && checkValueInRange(lInc, 0.0, 100.0));
            }
            case DELAY_MAX_INC: {
                Double uInc = (Double) getValueAt(row, col);
                Double thr = (Double) getValueAt(row, DriverPerformanceData.getIndex(DriverPerformanceData.DELAY_THR) + offset);
                Double lInc = (Double) getValueAt(row, DriverPerformanceData.getIndex(DriverPerformanceData.DELAY_MIN_INC) + offset);
                return (checkThresholdMinMax(thr, lInc, uInc) && checkValueInRange(uInc, 0.0, 100.0));
            }

            // The EARLY group follows the same rule as the DELAY group, using its own threshold
            // and increment columns.
            case EARLY_THR: {
                Double thr = (Double) getValueAt(row, col);
                Double lDec = (Double) getValueAt(row, DriverPerformanceData.getIndex(DriverPerformanceData.EARLY_MIN_INC) + offset);
                Double uDec = (Double) getValueAt(row, DriverPerformanceData.getIndex(DriverPerformanceData.EARLY_MAX_INC) + offset);
                return (checkThresholdMinMax(thr, lDec, uDec) && checkValueInRange(thr, 0.0, null));
            }
            case EARLY_MIN_INC: {
                Double lDec = (Double) getValueAt(row, col);
                Double thr = (Double) getValueAt(row, DriverPerformanceData.getIndex(DriverPerformanceData.EARLY_THR) + offset);
                Double uDec = (Double) getValueAt(row, DriverPerformanceData.getIndex(DriverPerformanceData.EARLY_MAX_INC) + offset);
                return (checkThresholdMinMax(thr, lDec, uDec) && checkValueInRange(lDec, 0.0, 100.0));
            }
            case EARLY_MAX_INC: {
                Double uDec = (Double) getValueAt(row, col);
                Double thr = (Double) getValueAt(row, DriverPerformanceData.getIndex(DriverPerformanceData.EARLY_THR) + offset);
                Double lDec = (Double) getValueAt(row, DriverPerformanceData.getIndex(DriverPerformanceData.EARLY_MIN_INC) + offset);
                return (checkThresholdMinMax(thr, lDec, uDec) && checkValueInRange(uDec, 0.0, 100.0));
            }
        }
        // Reached for DriverPerformanceData constants that have no case above; they are always
        // valid.
        return true;
    }

    /**
     * Leaving both ends empty is allowed. With both set, equal ends pass: 50/50 is valid and 60/50
     * is not.
     */
    private boolean checkMinMax(Double min, Double max) {
        if (min == null && max == null) {
            return true;
        } //se solo uno dei due è nullo, non va bene (non è ammesso lasciare un estremo solo)
        else if (min == null || max == null) {
            return false;
        } else {
            return (min <= max);
        }
    }

    /**
     * The threshold takes no part in the ordering test; it only has to be present and
     * non-negative.
     */
    private boolean checkThresholdMinMax(Double threshold, Double min, Double max) {
        if (threshold == null && min == null && max == null) {
            return true;
        } else if (threshold == null || min == null || max == null) {
            return false;
        } else {
            return (threshold >= 0 && min <= max);
        }
    }

    /**
     * controlla che il valore di un elemento, se presente, sia in un certo intervallo (estremi nulli non vengono controllati)
     */
    private boolean checkValueInRange(Double v, Double min, Double max) {
        // Both bounds are inclusive, so 100.0 passes with max 100.0 and 0.0 passes with min 0.0.
        if (v == null) {
            return true;
        }
        if (min != null && v < min) {
            return false;
        }
        if (max != null && v > max) {
            return false;
        }
        return true;
    }
}
