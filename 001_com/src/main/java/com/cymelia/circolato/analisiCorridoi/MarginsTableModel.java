/*
 * Presents the sixth counts map of each train, taken from a map of TrenoRiferimento to
 * TrackCountersMap, as a three-column Swing table showing the pass key, train number and stored
 * value. As in HeadwaysTableModel, setMapSpaziature and setShowResults swap state and fire a full
 * data change. Rows follow the map's key-set order, then the key order of each sixth counts map.
 */
package com.cymelia.circolato.analisiCorridoi;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.circulation.TrackCountersMap;

import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

class MarginsTableModel extends AbstractTableModel {

    private InterfacciaOrario interfacciaOrario;
    private ResourceBundle testi;
    /**
     * This stays null until it is set; while null the table has no rows.
     */
    private Map<TrenoRiferimento, TrackCountersMap> mapSpaziature;

    /**
     * When false, a single placeholder row shows "..." in each column.
     */
    private boolean show;

    MarginsTableModel(InterfacciaOrario orario, ResourceBundle texts) {
        super();
        interfacciaOrario = orario;
        testi = texts;
        mapSpaziature = null;
        show = true;
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case 0:
                return testi.getString("AnalisiCorridoi.pass");
            case 1:
                return testi.getString("AnalisiCorridoi.trainNumber");
            case 2:
                return testi.getString("AnalisiCorridoi.margin");
            default:
                return "";
        }
    }

    void setMapSpaziature(Map<TrenoRiferimento, TrackCountersMap> mapSpaziature) {
        this.mapSpaziature = mapSpaziature;
        this.fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        if (mapSpaziature == null)
            return 0;
        if (!show)
            return 1;
        // Adds one row per sixth-counts entry; a train with an empty sixth counts map adds no
        // rows.
        int count = 0;
        for (TrenoRiferimento treno : mapSpaziature.keySet()) {
            TrackCountersMap spaziatureTreno = mapSpaziature.get(treno);
            count += spaziatureTreno.sixthCounts().size();
        }
        return count;
    }

    @Override
    public int getColumnCount() {
        return 3;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (!show)
            return "...";
        // Start row of the current train's block; for example, trains with 2 and 3 entries occupy
        // rows 0-1 and 2-4, so row 3 is the second key of the second train.
        int count = 0;
        for (TrenoRiferimento treno : mapSpaziature.keySet()) {
            TrackCountersMap spaziatureTreno = mapSpaziature.get(treno);

            if (rowIndex < (count + spaziatureTreno.sixthCounts().size())) {
                // The train number is the same for the whole block and is returned before the key
                // search.
                if (columnIndex == 1)
                    return interfacciaOrario.getTrains().getNumeroTreno(treno);
                for (Integer minuti : spaziatureTreno.sixthCounts().keySet()) {
                    if (count == rowIndex) {
                        switch (columnIndex) {
                            case 0:
                                return minuti;
                            case 2:
                                return spaziatureTreno.sixthCounts().get(minuti);
                            default:
                                return "";
                        }
                    }
                    count++;
                }
            }
            // Skips a block that does not hold rowIndex; an index beyond all blocks yields an
            // empty string.
            count += spaziatureTreno.sixthCounts().size();
        }
        return "";
    }

    /**
     * Switches between the full rows and the placeholder row, firing a data change so the JTable
     * re-reads the row count.
     */
    public void setShowResults(boolean value) {
        show = value;
        this.fireTableDataChanged();
    }

}
