/*
 * Presents a map from TrenoRiferimento to TrackCountersMap as a four-column Swing table, with one
 * row per entry in each train's first, second and fifth counts maps, labelled Start, End and
 * Station. setMapSpaziature and setShowResults replace state and fire a full data change, so an
 * attached JTable re-queries getRowCount and getValueAt. Both of these walk the trains in the
 * map's key-set order and, within a train, the three counts maps in that fixed order. Row numbers
 * therefore stay consistent only while the map is unchanged between calls.
 */
package com.cymelia.circolato.analisiCorridoi;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.circulation.TrackCountersMap;

import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

class HeadwaysTableModel extends AbstractTableModel {

    /**
     * These are literal labels for column 1; unlike the column headers, they are not looked up in
     * the resource bundle.
     */
    private static final String ARC_START = "Start";
    private static final String ARC_END = "End";
    private static final String STATION = "Station";

    private InterfacciaOrario interfacciaOrario;
    private ResourceBundle testi;
    /**
     * This stays null until setMapSpaziature is called; while null the table reports zero rows, so
     * a JTable never reaches getValueAt.
     */
    private Map<TrenoRiferimento, TrackCountersMap> mapSpaziature;

    /**
     * When false, the table collapses to a single placeholder row with "..." in every column,
     * provided a map has been set.
     */
    private boolean show;

    HeadwaysTableModel(InterfacciaOrario orario, ResourceBundle texts) {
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
                return testi.getString("AnalisiCorridoi.headwayType");
            case 2:
                return testi.getString("AnalisiCorridoi.trainNumber");
            case 3:
                return testi.getString("AnalisiCorridoi.headway");
            default:
                return "";
        }
    }

    /**
     * Fires a full data change so listeners drop cached row counts; passing null empties the
     * table.
     */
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
        // Sums the sizes of the three counts maps for each train; for example, trains with 2+1+0
        // and 1+1+1 entries give 6 rows.
        int count = 0;
        for (TrenoRiferimento treno : mapSpaziature.keySet()) {
            TrackCountersMap spaziatureTreno = mapSpaziature.get(treno);
            count += spaziatureTreno.firstCounts().size() + spaziatureTreno.secondCounts().size()
                    + spaziatureTreno.fifthCounts().size();
        }
        return count;
    }

    @Override
    public int getColumnCount() {
        return 4;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (!show)
            return "...";
        // Running index of the first row that belongs to the current train; each lookup rescans
        // from the first train, so the cost grows with the row index.
        int rowCount = 0;
        for (TrenoRiferimento treno : mapSpaziature.keySet()) {
            TrackCountersMap spaziatureTreno = mapSpaziature.get(treno);

            // Enters only the train whose block of rows contains rowIndex; any other block is
            // skipped by adding its size at the bottom of the loop.
            if (rowIndex < (rowCount + spaziatureTreno.firstCounts().size() + spaziatureTreno.secondCounts().size()
                    + spaziatureTreno.fifthCounts().size())) {

                if (rowIndex < (rowCount + spaziatureTreno.firstCounts().size())) {
                    // The type and train number are the same for every row of the block, so they
                    // are returned before searching for the matching entry.
                    switch (columnIndex) {
                        case 1:
                            return ARC_START;
                        case 2:
                            return interfacciaOrario.getTrains().getNumeroTreno(treno);
                    }
                    // Steps through the keys in the counts map's own iteration order until the
                    // running index reaches rowIndex; for example, keys 3 and 5 with rowCount 0
                    // put key 5 on row 1.
                    for (Integer minuti : spaziatureTreno.firstCounts().keySet()) {
                        if (rowCount == rowIndex) {
                            switch (columnIndex) {
                                case 0:
                                    return minuti;
                                case 3:
                                    return spaziatureTreno.firstCounts().get(minuti);
                                default:
                                    return "";
                            }
                        }
                        rowCount++;
                    }
                }
                // Reached only when rowIndex lies past the Start rows, so the block start moves
                // past them before the End rows are tested.
                rowCount += spaziatureTreno.firstCounts().size();
                if (rowIndex < (rowCount + spaziatureTreno.secondCounts().size())) {
                    switch (columnIndex) {
                        case 1:
                            return ARC_END;
                        case 2:
                            return interfacciaOrario.getTrains().getNumeroTreno(treno);
                    }
                    for (Integer minuti : spaziatureTreno.secondCounts().keySet()) {
                        if (rowCount == rowIndex) {
                            switch (columnIndex) {
                                case 0:
                                    // End rows show their key reduced by one, so a key of 4
                                    // appears as 3 in the pass column.
                                    return minuti - 1;
                                case 3:
                                    return spaziatureTreno.secondCounts().get(minuti);
                                default:
                                    return "";
                            }
                        }
                        rowCount++;
                    }
                }
                rowCount += spaziatureTreno.secondCounts().size();
                if (rowIndex < (rowCount + spaziatureTreno.fifthCounts().size())) {
                    switch (columnIndex) {
                        case 1:
                            return STATION;
                        case 2:
                            return interfacciaOrario.getTrains().getNumeroTreno(treno);
                    }
                    for (Integer minuti : spaziatureTreno.fifthCounts().keySet()) {
                        if (rowCount == rowIndex) {
                            switch (columnIndex) {
                                case 0:
                                    return minuti;
                                case 3:
                                    return spaziatureTreno.fifthCounts().get(minuti);
                                default:
                                    return "";
                            }
                        }
                        rowCount++;
                    }
                }
                rowCount += spaziatureTreno.fifthCounts().size();
            }
            // Moves past the whole block of a train that does not hold rowIndex; if no block holds
            // it, the method returns an empty string.
            rowCount += spaziatureTreno.firstCounts().size() + spaziatureTreno.secondCounts().size()
                    + spaziatureTreno.fifthCounts().size();
        }
        return "";
    }

    /**
     * Switches between the full row list and the single placeholder row, firing a full data change
     * so the row count is re-read.
     */
    public void setShowResults(boolean value) {
        show = value;
        this.fireTableDataChanged();
    }

}
