/*
 * Edits per-category penalisations for every station of the network in a Swing table. There is one
 * row per station location, sorted by name, plus a station-name column and one column per train
 * category, ordered by description ignoring case. Rows are StationTrackPenalisations objects
 * mutated in place, so edits made through setValueAt land directly in the objects returned by
 * getPenalisations. wasModified records whether any edit changed a value. Category columns are
 * recomputed from the category list on each lookup, so they follow a change of tipoCodice.
 */
package com.cymelia.automaticTimetabling;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javax.swing.table.AbstractTableModel;

/**
 * Station-track penalisations.
 */
public class TrackPenalisationsTableModel
    extends AbstractTableModel {

    private final InterfacciaOrario              io;
    private final StationTrackPenalisationsComparator comparator;
    private IDatiTipoCodice tipoCodice;
    private final ResourceBundle                  testi;
    private final List<StationTrackPenalisations> penalisations
                                                      = new ArrayList<>();
    /**
     * Set by the first setValueAt that changes a value and never cleared in this class.
     */
    private boolean wasModified = false;

    /**
     * Ctor.
     * @param io
     * @param penalisations
     * @param tipoCodice
     * @param testi
     */
    public TrackPenalisationsTableModel(
        final InterfacciaOrario io,
        final List<StationTrackPenalisations> penalisations,
        final IDatiTipoCodice tipoCodice, final ResourceBundle testi) {
        super();

        this.io = io;
        this.tipoCodice = tipoCodice;
        this.testi = testi;
        // The comparator must exist before setPenalisations runs, because that method sorts with
        // it.
        this.comparator = new StationTrackPenalisationsComparator(tipoCodice);

        setPenalisations(penalisations);
    }

    /**
     * Changes the tipoCodice and updates data displayed.
     * @param tipoCodice the tipoCodice to set
     */
    void setTipoCodice(final IDatiTipoCodice tipoCodice) {
        this.tipoCodice = tipoCodice;
        comparator.setTipoCodice(tipoCodice);

        // Both rows and category columns are ordered by descriptions that depend on the code type.
        // The rows are therefore sorted again, and the structure event makes the table rebuild its
        // columns and headers.
        Collections.sort(this.penalisations, comparator);
        fireTableStructureChanged();
    }

    @Override
    public int getRowCount() {
        return penalisations.size();
    }

    @Override
    public int getColumnCount() {
        // One column per train category, plus the station column at index 0.
        return io.getDatiBase().getCategorieTreno().getElementi().size() + 1;
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        final StationTrackPenalisations thisPenalisations
                    = penalisations.get(rowIndex);
        // Column 0 = Località
        if (columnIndex == 0) {
            return thisPenalisations.getDatiLocalita().getDescrizione(tipoCodice);
        }
        // Other columns = penalisations by category
        final IDatiCategoriaTreno categoria =
                                  getCategoriaAtColumn(columnIndex);
        if (categoria == null) {
            return null;
        } else {
            return thisPenalisations.getPenalisationByCategory(
                       categoria.getID());
        }
    }

    @Override
    public void setValueAt(final Object aValue, final int rowIndex,
        final int columnIndex) {
        // Finds the categoria (if exists)
        final IDatiCategoriaTreno categoria =
                                  getCategoriaAtColumn(columnIndex);
        if (categoria == null) {
            return; // Column not found
        }

        final StationTrackPenalisations thisPenalisations =
                penalisations.get(rowIndex);
        try {
            Integer value = null;
            // Integer and String values are accepted; any other type, including null, is ignored.
            // An empty string clears the penalisation. A string that is not an integer throws
            // NumberFormatException, which is swallowed, so the old value stays.
            if (aValue instanceof Integer) {
                value = (Integer) aValue;
            } else if (aValue instanceof String) {
                final String str = (String) aValue;
                if (str != null && str.length() > 0)
                    value = Integer.parseInt(str);
            } else return;
            // Zero is stored as no penalisation: entering 0 removes the category from the
            // station's map, just as an empty cell does.
            if (value != null && value == 0) value = null;

            // Only a real change marks the model modified and fires an update; entering 5 over an
            // existing 5 does nothing.
            if (!Objects.equals(thisPenalisations.getPenalisationByCategory(categoria.getID()),
                value)) {
                wasModified = true;
                thisPenalisations.setCategoryPenalisation(
                    categoria.getID(), value);
                fireTableCellUpdated(rowIndex, columnIndex);
            }
        } catch (final Exception e) {
        }
    }

    @Override
    public boolean isCellEditable(final int rowIndex, final int columnIndex) {
        return (columnIndex != 0);
    }

    @Override
    public Class<?> getColumnClass(final int column) {
        if (column == 0)
            return String.class;
        else
            return Integer.class;
    }

    @Override
    public String getColumnName(final int columnIndex) {
        if (columnIndex == 0) {
            return testi.getString("TrackPenalisationsTableModel.station"); //$NON-NLS-1$
        } else {
            final IDatiCategoriaTreno categoria =
                                      getCategoriaAtColumn(columnIndex);
            if (categoria == null) {
                return "";
            } else {
                return categoria.getDescrizione(tipoCodice);
            }
        }
    }

    private IDatiCategoriaTreno getCategoriaAtColumn(final int columnIndex) {
        // Column 1 maps to index 0 of the categories sorted by description.
        final int i = columnIndex - 1;

        // Creates a TreeMap of categories sorted by description
        final TreeMap<String, IDatiCategoriaTreno> treeMap =
            new TreeMap<String, IDatiCategoriaTreno>(String.CASE_INSENSITIVE_ORDER);
        io.getDatiBase().getCategorieTreno().getElementi().forEach(c ->
            treeMap.put(c.getDescrizione(tipoCodice), c));

        // Gets the i-th category
        if ((i >= 0) && (i < treeMap.size())) {
            return new ArrayList<>(treeMap.values()).get(i);
        } else {
            return null;
        }
    }

    /**
     * @return wasModified
     */
    boolean wasModified() {
        return wasModified;
    }

    /**
     * @return penalisations
     */
    List<StationTrackPenalisations> getPenalisations() {
        return penalisations;
    }

    /**
     * Sets the penalisations.
     */
    final void setPenalisations(final List<StationTrackPenalisations> values) {
        penalisations.clear();
        // Creates one row per location that the network reports as a station. An entry in values
        // with an equal DatiLocalita is reused; otherwise an empty one is created. Entries in
        // values for non-station locations are dropped.
        io.getNetwork().getLocations().values().stream()
            .filter(d -> io.getNetwork().isStazione(d.idLocalita))
            .forEach(d -> {
                // Checks if the list already has it
                final Optional<StationTrackPenalisations> pen =
                    values.stream()
                        .filter(e -> e.getDatiLocalita().equals(d))
                        .findFirst();
                if (pen.isPresent())
                    penalisations.add(pen.get());
                else
                    penalisations.add(new StationTrackPenalisations(d));
            });
        // Sorted by station description using the current code type.
        Collections.sort(penalisations, comparator);

        fireTableDataChanged();
    }
}
