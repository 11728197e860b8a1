/*
 * Swing table model over an Itinerary read from the train through InterfacciaOrario. The dialog
 * calls loadSection to clear a range, applies choices with setSolution, setLink or reroute,
 * highlights cells through isMarked, and commits with apply. reloadData and apply both replace the
 * itinerary, so changes that were not applied are dropped and all marks reset. Table rows are
 * 0-based while itinerary positions are 1-based.
 */
package com.cymelia.presentation.periodicita.listeners;

import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.DatiLinea;

import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

/**
 * Preview of the sectional running times of the train: one row per path position (row r is
 * position r + 1) over the train's itinerary, with the cells the chosen timing links change marked.
 */
class SrtTableModel extends AbstractTableModel {
    /**
     * Resource-bundle keys; each index is the column number used in getValueAt and isMarked, so
     * reordering them means changing both switches.
     */
    private static final String[] COLUMNS = {"Srt.Position", "Srt.Station", "Srt.Line", "Srt.MinTime",
        "Srt.AdditionalTime", "Srt.SupplementaryTime", "Srt.Stop"};
    private final InterfacciaOrario io;
    private final ResourceBundle testi;
    private final TrenoRiferimento treno;
    private final int tipoCodice;
    private final Map<Integer, DatiLinea> linee;
    /**
     * Not final because reloadData and apply swap in a fresh Itinerary.
     */
    private Itinerary itinerary;

    SrtTableModel(InterfacciaOrario io, ResourceBundle testi, TrenoRiferimento treno, int tipoCodice, Map<Integer, DatiLinea> linee) {
        this.io = io;
        this.testi = testi;
        this.treno = treno;
        this.tipoCodice = tipoCodice;
        this.linee = linee;
        this.itinerary = new Itinerary(io, treno);
    }

    /**
     * Drops every change and reads the train's times again.
     */
    void reloadData() throws ErroreFamigliaNonValida {
        itinerary = new Itinerary(io, treno);
    }

    /**
     * Restores the original times between the two positions, ready for a new choice.
     */
    void loadSection(int start, int end) {
        itinerary.clearRange(start, end);
    }

    void setSolution(Journey mode, int lingua, Route2 route, int start, int end) {
        itinerary.applyRoute(mode, lingua, route, start, end);
    }

    boolean isSelectable(int position, int lingua) {
        return itinerary.canStopAt(position, lingua);
    }

    void setLink(TimingLink link, int position, int lingua) {
        itinerary.applyPassage(link, position, lingua, true);
    }

    /**
     * Puts a link of another line in place of the one marked at the position.
     */
    void reroute(int position, TimingLink link, int lingua) {
        // Makes the same call as setLink, with the same true flag.
        itinerary.applyPassage(link, position, lingua, true);
    }

    TimingLink getLink(int position) {
        return itinerary.getPassage(position);
    }

    Origin getOrigin(int position) {
        // Positions outside 1..size give null instead of throwing; with 5 rows, position 6 gives
        // null and position 1 reads index 0.
        return position < 1 || position > itinerary.getLista().size() ? null : itinerary.getLista().get(position - 1).getInfo();
    }

    Integer getNextRow(int position) {
        return itinerary.findNextMarked(position);
    }

    /**
     * Writes the changed times into the train, then reads them back.
     */
    void apply() throws ErroreFamigliaNonValida {
        itinerary.updateTimes();
        // Rebuilding after updateTimes makes the table show what was stored and clears every mark.
        itinerary = new Itinerary(io, treno);
    }

    boolean isMarked(int row, int column) {
        // Converts the 0-based table row into the 1-based position Itinerary expects.
        int position = row + 1;
        switch (column) {
            case 2:
                return itinerary.hasLineMismatch(position, linee, tipoCodice);
            case 3:
                return itinerary.isArrivalChanged(position);
            case 4:
                return itinerary.isDurationChanged(position);
            case 5:
                return itinerary.isDepartureChanged(position);
            case 6:
                return itinerary.isInterpolationChanged(position);
            // Position and station columns are never marked.
            default:
                return false;
        }
    }

    @Override
    public int getRowCount() {
        return itinerary.getLista().size();
    }

    @Override
    public int getColumnCount() {
        return COLUMNS.length;
    }

    @Override
    public String getColumnName(int column) {
        // ResourceBundle.getString throws MissingResourceException if a key is absent.
        return testi.getString(COLUMNS[column]);
    }

    @Override
    public Object getValueAt(int row, int column) {
        List<TimetableEntry> rows = itinerary.getLista();
        TimetableEntry e = rows.get(row);
        switch (column) {
            case 0:
                return e.getPosition();
            case 1:
                // The station text is looked up on every call, using the chosen code type.
                return io.getNetwork().getDescrizioneLocalita(e.getLocationId(), tipoCodice);
            case 2:
                return e.getLabel();
            case 3:
                // Totals receive the whole list, so a cell can depend on entries other than its
                // own.
                return e.getMinTravelTotal(rows);
            case 4:
                return e.getAdditionalTotal(rows);
            case 5:
                return e.getSupplementaryTotal(rows);
            default:
                // Covers the stop column and any other index.
                return e.isStopping();
        }
    }
}
