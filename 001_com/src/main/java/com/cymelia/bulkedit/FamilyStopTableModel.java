/*
 * Swing table model with one editable row per locality of a family route, built from a map of
 * route data keyed by 1-based position. Each row is a FamilyEditRow: getValueAt and setValueAt
 * route the sixteen column indices to its getters and setters, while column 1 reads the locality
 * description from the locality list. Column 0 shows the position, with a '*' when the row carries
 * route data. updateFromMap swaps the route data on the existing rows and asks attached views to
 * redraw, without rebuilding any row.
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

class FamilyStopTableModel extends AbstractTableModel implements DataTableModel {

    /**
     * Localities in row order; row index i reads its description from index i here, so this list
     * and righe must stay the same length.
     */
    private final List<IDatiLocalita> listLocalita;
    /**
     * Rows are created once in the constructor, and getRows hands out this same list, so changes
     * made through it reach the table.
     */
    private final List<FamilyEditRow> righe;
    private final IDatiTipoCodice tipoCodice;
    private final ResourceBundle testi;

    /**
     * Positions are 1-based: with three localities the rows get positions 1, 2 and 3, take map
     * entries 1 to 3, and only position 3 is flagged as last. A position missing from the map
     * gives its row null route data.
     */
    public FamilyStopTableModel(
            List<IDatiLocalita> piLocalita,
            IDatiTipoCodice poTipoCodice,
            ResourceBundle poLabelProviderDinamico,
            Map<Integer, Collection<RouteRowData>> data) {
        this.listLocalita = piLocalita;
        this.righe = new ArrayList<>();
        for (int i = 0; i < piLocalita.size(); i++) {
            this.righe.add(new FamilyEditRow(poLabelProviderDinamico, (i + 1), data.containsKey((i+1)) ? data.get((i+1)) : null, (i + 1) == piLocalita.size()));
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
        // Sixteen columns, matching cases 0 to 15 in getValueAt, setValueAt, getColumnName and
        // getColumnToolTip; a new column needs a case in all four.
        return 16;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {

        FamilyEditRow riga = righe.get(rowIndex);

        switch (columnIndex) {
            case 0:
                // rows that already carry route data are marked with '*'
                return "" + riga.getPosition() + (riga.getRouteData().isEmpty() ? "" : "*");
            case 1:
                // The description is not stored in the row; it is looked up in the locality list
                // for each call, using the code type given to the constructor.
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
                return riga.getSettingSpeedInverse();
            case 14:
                return riga.getMaxSpeed();
            case 15:
                return riga.getMaxSpeedInverse();
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {

        // The incoming value is normalised first: a String is used as is, an Integer becomes its
        // decimal text (45 becomes "45"), and a TimeValue is kept in vt. A null leaves vs empty
        // and vt null, so it is passed on as an empty text or a null stop type.
        String vs = "";
        TimeValue vt = null;
        if (aValue != null) {
            // Classes are compared exactly, so any type other than the three listed, including a
            // subclass of TimeValue, ends the call with no change and no event.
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

        FamilyEditRow riga = righe.get(rowIndex);
        try {
            // Column 2 receives only vt and every other column only vs, so a String sent to column
            // 2 arrives as a null stop type, and a TimeValue sent to a text column arrives as "".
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
                    riga.setSettingSpeedInverse(vs);
                    break;
                case 14:
                    riga.setMaxSpeed(vs);
                    break;
                case 15:
                    riga.setMaxSpeedInverse(vs);
                    break;
                // Columns 0 and 1 change nothing here, but control still reaches the cell-updated
                // event below.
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
        // For five rows, row 4 is read-only. Columns 0 and 1 (position and locality) are read-only
        // on every row.
        return rowIndex != (this.righe.size() - 1) && columnIndex > 1;  // the last row is not editable
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // JTable chooses a cell renderer and editor by column class, so only the stop-type column
        // gets the TimeValue editor; the other columns are edited as text.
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
                // when a key is absent.
                return testi.getString("BulkEditorFamiglieTableModel.posizione");
            case 1:
                return testi.getString("BulkEditorFamiglieTableModel.localita");
            case 2:
                return testi.getString("BulkEditorFamiglieTableModel.stopType");
            case 3:
                return testi.getString("BulkEditorFamiglieTableModel.stopTime");
            case 4:
                return testi.getString("BulkEditorFamiglieTableModel.minST");
            case 5:
                return testi.getString("BulkEditorFamiglieTableModel.recST");
            case 6:
                return testi.getString("BulkEditorFamiglieTableModel.suppST");
            case 7:
                return testi.getString("BulkEditorFamiglieTableModel.rt");
            case 8:
                return testi.getString("BulkEditorFamiglieTableModel.mrt");
            case 9:
                return testi.getString("BulkEditorFamiglieTableModel.rm");
            case 10:
                return testi.getString("BulkEditorFamiglieTableModel.sm");
            case 11:
                return testi.getString("BulkEditorFamiglieTableModel.pm");
            case 12:
                return testi.getString("BulkEditorFamiglieTableModel.velocitaImpostazione");
            case 13:
                return testi.getString("BulkEditorFamiglieTableModel.velocitaImpostazioneInversa");
            case 14:
                return testi.getString("BulkEditorFamiglieTableModel.velocitaMassima");
            case 15:
                return testi.getString("BulkEditorFamiglieTableModel.velocitaMassimaInversa");
            default:
                return "";
        }
    }

    @Override
    public String getColumnToolTip(int column) {
        // Each tooltip key is the header key of the same column followed by the suffix "Tooltip".
        switch (column) {
            case 0:
                return testi.getString("BulkEditorFamiglieTableModel.posizioneTooltip");
            case 1:
                return testi.getString("BulkEditorFamiglieTableModel.localitaTooltip");
            case 2:
                return testi.getString("BulkEditorFamiglieTableModel.stopTypeTooltip");
            case 3:
                return testi.getString("BulkEditorFamiglieTableModel.stopTimeTooltip");
            case 4:
                return testi.getString("BulkEditorFamiglieTableModel.minSTTooltip");
            case 5:
                return testi.getString("BulkEditorFamiglieTableModel.recSTTooltip");
            case 6:
                return testi.getString("BulkEditorFamiglieTableModel.suppSTTooltip");
            case 7:
                return testi.getString("BulkEditorFamiglieTableModel.rtTooltip");
            case 8:
                return testi.getString("BulkEditorFamiglieTableModel.mrtTooltip");
            case 9:
                return testi.getString("BulkEditorFamiglieTableModel.rmTooltip");
            case 10:
                return testi.getString("BulkEditorFamiglieTableModel.smTooltip");
            case 11:
                return testi.getString("BulkEditorFamiglieTableModel.pmTooltip");
            case 12:
                return testi.getString("BulkEditorFamiglieTableModel.velocitaImpostazioneTooltip");
            case 13:
                return testi.getString("BulkEditorFamiglieTableModel.velocitaImpostazioneInversaTooltip");
            case 14:
                return testi.getString("BulkEditorFamiglieTableModel.velocitaMassimaTooltip");
            case 15:
                return testi.getString("BulkEditorFamiglieTableModel.velocitaMassimaInversaTooltip");
            default:
                return "";
        }
    }

    /**
     * Returns the live row list rather than a copy.
     */
    List<FamilyEditRow> getRows() {
        return this.righe;
    }

    /**
     * Row i takes the entry at key i+1; positions without an entry get null route data, and keys
     * past the last row are ignored. The full data-changed event also refreshes the '*' markers in
     * column 0.
     */
    void updateFromMap(Map<Integer, Collection<RouteRowData>> data) {
        for (int i = 0; i < righe.size(); i++) {
            righe.get(i).setRouteData(data.get((i+1)));
        }
        this.fireTableDataChanged();
    }

}
