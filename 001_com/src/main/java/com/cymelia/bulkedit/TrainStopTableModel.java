/*
 * Swing table model with one editable row per locality of a train's route, built from a map of
 * stop timings keyed by 1-based position. Each row is an EditorRow: getValueAt and setValueAt
 * route the fourteen column indices to its getters and setters, while column 1 reads the locality
 * description from the locality list. Column 0 shows the position, with a '*' when the row carries
 * stop timings. updateFromMap swaps the timings on the existing rows and asks attached views to
 * redraw.
 */
package com.cymelia.bulkedit;

import com.cymelia.fondamentali.stato.DataTableModel;
import com.cymelia.strutture.IDatiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

class TrainStopTableModel extends AbstractTableModel implements DataTableModel {

    /**
     * Localities in row order; row index i reads its description from index i here, so it must
     * stay the same length as righe.
     */
    private final List<IDatiLocalita> listLocalita;
    /**
     * Rows are created once in the constructor; getRows returns this same list, so edits made
     * through it reach the table.
     */
    private final List<EditorRow> righe;
    private final IDatiTipoCodice tipoCodice;
    private final ResourceBundle testi;

    /**
     * Positions are 1-based: with four localities the rows get positions 1 to 4 and map entries 1
     * to 4, and only position 4 is flagged as last. A position absent from the map gives its row
     * null timings.
     */
    TrainStopTableModel(
            List<IDatiLocalita> piLocalita,
            IDatiTipoCodice poTipoCodice,
            ResourceBundle poLabelProviderDinamico,
            Map<Integer, Collection<StopTiming>> data) {
        this.listLocalita = piLocalita;
        this.righe = new ArrayList<>();
        for (int i = 0; i < piLocalita.size(); i++) {
            this.righe.add(new EditorRow(poLabelProviderDinamico, (i + 1), data.containsKey((i+1)) ? data.get((i+1)) : null, (i + 1) == piLocalita.size()));
        }
        this.tipoCodice = poTipoCodice;
        this.testi = poLabelProviderDinamico;
    }

    @Override
    public int getRowCount() {
        return this.righe.size();
    }

    @Override
    public int getColumnCount() {
        // Fourteen columns, matching cases 0 to 13 in getValueAt, setValueAt, getColumnName and
        // getColumnToolTip; a new column needs a case in all four.
        return 14;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {

        EditorRow riga = righe.get(rowIndex);

        switch (columnIndex) {
            case 0:
                // rows that already carry stop timings are marked with '*'
                return "" + riga.getPosition() + (riga.getStopTimings().isEmpty() ? "" : "*");
            case 1:
                // The description is looked up again on each call with the code type given to the
                // constructor; it is not stored in the row.
                return this.listLocalita.get(rowIndex).getDescrizione(this.tipoCodice);
            case 2:
                return riga.getStopType();
            case 3:
                return riga.getStopTime();
            case 4:
                return riga.getMinStopTime();
            case 5:
                return riga.getAdditionalStopTime();
            case 6:
                return riga.getSupplementaryStopTime();
            case 7:
                return riga.getRunTime();
            case 8:
                return riga.getMinRunTime();
            case 9:
                return riga.getAdditionalRunTime();
            case 10:
                return riga.getSupplementaryRunTime();
            case 11:
                return riga.getExtraRunTime();
            case 12:
                return riga.getSettingSpeed();
            case 13:
                return riga.getMaxSpeed();
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {

        // The incoming value is normalised first: a String is used as is, an Integer becomes its
        // decimal text (30 becomes "30"), and a TimeValue goes to vt. A null passes "" to the text
        // setters and a null stop type to column 2.
        String vs = "";
        TimeValue vt = null;
        if (aValue != null) {
            // Exact class comparison: any other type, including a subclass of TimeValue, returns
            // with no change and no event.
            if (aValue.getClass().equals(String.class)) {
                vs = (String) aValue;
            } else if (aValue.getClass().equals(Integer.class)) {
                vs = ((Integer) aValue).toString();
            } else if (aValue.getClass().equals(TimeValue.class)) {
                vt = (TimeValue) aValue;
            } else {
                return;
            }
        }

        EditorRow riga = righe.get(rowIndex);
        try {
            // Column 2 uses only vt and every other column only vs, so a String sent to column 2
            // sets a null stop type.
            switch (columnIndex) {
                case 2:
                    riga.setStopType(vt);
                    break;
                case 3:
                    riga.setStopTime(vs);
                    break;
                case 4:
                    riga.setMinStopTime(vs);
                    break;
                case 5:
                    riga.setAdditionalStopTime(vs);
                    break;
                case 6:
                    riga.setSupplementaryStopTime(vs);
                    break;
                case 7:
                    riga.setRunTime(vs);
                    break;
                case 8:
                    riga.setMinRunTime(vs);
                    break;
                case 9:
                    riga.setAdditionalRunTime(vs);
                    break;
                case 10:
                    riga.setSupplementaryRunTime(vs);
                    break;
                case 11:
                    riga.setExtraRunTime(vs);
                    break;
                case 12:
                    riga.setSettingSpeed(vs);
                    break;
                case 13:
                    riga.setMaxSpeed(vs);
                    break;
                // Columns 0 and 1 change nothing, yet still reach the cell-updated event below.
                default:
                    break;
            }
        } catch (IllegalArgumentException e) {
            return;
        }
        fireTableCellUpdated(rowIndex, columnIndex);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // With three rows, row 2 is read-only. Columns 0 and 1 are read-only on every row.
        return rowIndex != (this.righe.size() - 1) && columnIndex > 1;  // the last row is not editable
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // JTable chooses a cell renderer and editor by column class, so only the stop-type column
        // uses the TimeValue editor.
        if (columnIndex == 2) {
            return TimeValue.class;
        } else {
            return String.class;
        }
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case 0:
                // Headers come from the resource bundle; getString throws MissingResourceException
                // for an absent key.
                return testi.getString("BulkEditorTreniTableModel.posizione");
            case 1:
                return testi.getString("BulkEditorTreniTableModel.localita");
            case 2:
                return testi.getString("BulkEditorTreniTableModel.stopType");
            case 3:
                return testi.getString("BulkEditorTreniTableModel.stopTime");
            case 4:
                return testi.getString("BulkEditorTreniTableModel.minST");
            case 5:
                return testi.getString("BulkEditorTreniTableModel.recST");
            case 6:
                return testi.getString("BulkEditorTreniTableModel.suppST");
            case 7:
                return testi.getString("BulkEditorTreniTableModel.rt");
            case 8:
                return testi.getString("BulkEditorTreniTableModel.mrt");
            case 9:
                return testi.getString("BulkEditorTreniTableModel.rm");
            case 10:
                return testi.getString("BulkEditorTreniTableModel.sm");
            case 11:
                return testi.getString("BulkEditorTreniTableModel.pm");
            case 12:
                return testi.getString("BulkEditorTreniTableModel.velocitaImpostazione");
            case 13:
                return testi.getString("BulkEditorTreniTableModel.velocitaMassima");
            default:
                return "";
        }
    }

    @Override
    public String getColumnToolTip(int column) {
        // Each tooltip key is the header key of the same column followed by the suffix "Tooltip".
        switch (column) {
            case 0:
                return testi.getString("BulkEditorTreniTableModel.posizioneTooltip");
            case 1:
                return testi.getString("BulkEditorTreniTableModel.localitaTooltip");
            case 2:
                return testi.getString("BulkEditorTreniTableModel.stopTypeTooltip");
            case 3:
                return testi.getString("BulkEditorTreniTableModel.stopTimeTooltip");
            case 4:
                return testi.getString("BulkEditorTreniTableModel.minSTTooltip");
            case 5:
                return testi.getString("BulkEditorTreniTableModel.recSTTooltip");
            case 6:
                return testi.getString("BulkEditorTreniTableModel.suppSTTooltip");
            case 7:
                return testi.getString("BulkEditorTreniTableModel.rtTooltip");
            case 8:
                return testi.getString("BulkEditorTreniTableModel.mrtTooltip");
            case 9:
                return testi.getString("BulkEditorTreniTableModel.rmTooltip");
            case 10:
                return testi.getString("BulkEditorTreniTableModel.smTooltip");
            case 11:
                return testi.getString("BulkEditorTreniTableModel.pmTooltip");
            case 12:
                return testi.getString("BulkEditorTreniTableModel.velocitaImpostazioneTooltip");
            case 13:
                return testi.getString("BulkEditorTreniTableModel.velocitaMassimaTooltip");
            default:
                return "";
        }
    }

    List<EditorRow> getRows() {
        return this.righe;
    }

    /**
     * Row i takes key i+1; positions without an entry get null timings, and extra keys are
     * ignored. The data-changed event also refreshes the '*' markers.
     */
    void updateFromMap(Map<Integer, Collection<StopTiming>> data) {
        for (int i = 0; i < righe.size(); i++) {
            righe.get(i).setStopTimings(data.get((i+1)));
        }
        this.fireTableDataChanged();
    }

}
