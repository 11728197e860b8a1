/*
 * Presents a list of MRT records as an eleven-column Swing table with one row per MRT. Each row
 * resolves the arc, locations, line, composition and tracks it refers to through the network and
 * base data of the InterfacciaOrario. Text cells are rendered with the current IDatiTipoCodice, so
 * changing it through setTipoCodice redraws every row. After construction the list changes only
 * through clearMRTs and addMRTs, and each of these fires a data-changed event so attached tables
 * refresh.
 */
package com.cymelia.automaticTimetabling;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TipoPassaggio;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of MRTs.
 */
public class MRTsTableModel
    extends AbstractTableModel {

    private final InterfacciaOrario io;
    private final ResourceBundle     testi;
    private IDatiTipoCodice          tipoCodice;
    /**
     * Backing list for the rows; the constructor copies the given references into this separate
     * list, so later changes to the caller's list are not seen here.
     */
    private List<MRT>                mrts = new ArrayList<>();

    /**
     * Ctor.
     * @param io
     * @param testi
     * @param tipoCodice
     * @param mrts
     */
    public MRTsTableModel(final InterfacciaOrario io,
        final ResourceBundle testi, final IDatiTipoCodice tipoCodice,
        final List<MRT> mrts) {
        this.io = io;
        this.testi = testi;
        this.tipoCodice = tipoCodice;

        // A null list leaves the table empty rather than failing.
        if (mrts != null)
            this.mrts.addAll(mrts);
    }

    /**
     * Changes the tipoCodice.
     */
    public void setTipoCodice(final IDatiTipoCodice tipoCodice) {
        this.tipoCodice = tipoCodice;
        fireTableDataChanged();
    }

    /**
     * Clears list of MRTs.
     */
    void clearMRTs() {
        mrts.clear();
        fireTableDataChanged();
    }

    /**
     * Adds MRTs to current list.
     */
    void addMRTs(final List<MRT> mrts, final boolean replace) {
        // Fuse old MRTs and new ones (without duplicates)
        final Set<MRT> toRemove = new HashSet<>();
        final Set<MRT> toAdd = new HashSet<>();
        // An incoming MRT that is not equal, by MRT.equals, to one already held is always added.
        // One already held is skipped unless replace is set; with replace, the old entry is
        // removed and the incoming one appended, so the incoming fields take effect. Because toAdd
        // is a HashSet, duplicates inside the argument collapse to one, and the appended order
        // need not match the argument's order.
        for (final MRT aMRT : mrts) {
            if (!this.mrts.contains(aMRT))
                toAdd.add(aMRT);
            else if (replace) {
                toRemove.add(aMRT);
                toAdd.add(aMRT);
            }
        }
        // Removing before adding means a replaced MRT ends up in the list once, as the incoming
        // instance.
        this.mrts.removeAll(toRemove);
        this.mrts.addAll(toAdd);
        fireTableDataChanged();
    }

    /**
     * @return MRTs
     */
    List<MRT> getMRTs() {
        // Returns the backing list itself, so changes made through it fire no table event.
        return mrts;
    }

    @Override
    public int getRowCount() {
        return mrts.size();
    }

    @Override
    public int getColumnCount() {
        return 11;
    }

    /**
     * Gets value of a table cell.
     * @param rowIndex row index
     * @param columnIndex column index
     * @return value
     */
    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        // Every column first resolves the row's arc by its ID; columns 1 to 4, 8 and 9 then read
        // that arc's locations, line and track type.
        final MRT mrt = mrts.get(rowIndex);
        final DatiArco datiArco = io.getNetwork().getArcs().get(mrt.getIdArco());

        switch (columnIndex) {
            case 0:
                return mrt.getIdArco();
            case 1:
                return io.getNetwork().getLocations().get(datiArco.idLocalitaProvenienza)
                    .getDescrizione(tipoCodice);
            case 2:
                return io.getNetwork().getLocations().get(datiArco.idLocalitaDestinazione)
                    .getDescrizione(tipoCodice);
            case 3:
                // Arcs with no line show an empty string.
                return datiArco.idLinea == null ? "" : io.getNetwork().getLines().get(datiArco.idLinea)
                    .getDescrizione(tipoCodice);
            case 4:
                // Arcs whose type is FSB are labelled single track; all others are labelled double
                // track.
                return datiArco.getTipo().isFSB()
                    ? testi.getString("TableModel.singleTrack") //$NON-NLS-1$
                    : testi.getString("TableModel.doubleTrack"); //$NON-NLS-1$
            case 5:
                // Finds the composition by a linear scan of all compositions; get() throws
                // NoSuchElementException if none has the MRT's composition ID.
                return io.getDatiBase().getComposizioni().getElementi()
                    .stream().filter(c -> c.getID() == mrt.getIdComposizione())
                    .findFirst().get().getDescrizione(tipoCodice);
            case 6:
                // Only FERMATA reads as a stop; any other passage type, including null, reads as
                // transit.
                return (mrt.getDaTipoPassaggio() == TipoPassaggio.FERMATA
                    ? testi.getString("TableModel.fermata") //$NON-NLS-1$
                    : testi.getString("TableModel.transito")); //$NON-NLS-1$
            case 7:
                return (mrt.getATipoPassaggio() == TipoPassaggio.FERMATA
                    ? testi.getString("TableModel.fermata") //$NON-NLS-1$
                    : testi.getString("TableModel.transito")); //$NON-NLS-1$
            case 8:
                // With no origin track set the cell is null; otherwise the track is looked up
                // among the tracks of the arc's origin location.
                return (mrt.getIdBinarioProvenienza() == null ? null
                    : io.getNetwork().getTracks(datiArco.idLocalitaProvenienza)
                        .get(mrt.getIdBinarioProvenienza())
                        .getDescrizione(tipoCodice));
            case 9:
                return (mrt.getIdBinarioDestinazione() == null ? null
                    : io.getNetwork().getTracks(datiArco.idLocalitaDestinazione)
                        .get(mrt.getIdBinarioDestinazione())
                        .getDescrizione(tipoCodice));
            case 10:
                // The MRT value itself, which getColumnClass declares as Integer.
                return mrt.getMrt();
            default:
                return "";
        }
    }

    @Override
    public Class<?> getColumnClass(final int column) {
        // Columns 0 and 10 report Integer so JTable picks a numeric renderer for them; the
        // remaining columns are treated as String.
        switch (column) {
            case 0:
            case 10:
                return Integer.class;
            default:
                return String.class;
        }
    }

    @Override
    public String getColumnName(final int columnIndex) {
        // Header texts come from the resource bundle, and their indexes must stay in step with
        // getValueAt.
        switch (columnIndex) {
            case 0:
                return testi.getString("TableModel.idArco"); //$NON-NLS-1$
            case 1:
                return testi.getString("TableModel.from"); //$NON-NLS-1$
            case 2:
                return testi.getString("TableModel.to"); //$NON-NLS-1$
            case 3:
                return testi.getString("TableModel.linea"); //$NON-NLS-1$
            case 4:
                return testi.getString("TableModel.binario"); //$NON-NLS-1$
            case 5:
                return testi.getString("TableModel.composizione"); //$NON-NLS-1$
            case 6:
                return testi.getString("TableModel.daTipoPassaggio"); //$NON-NLS-1$
            case 7:
                return testi.getString("TableModel.aTipoPassaggio"); //$NON-NLS-1$
            case 8:
                return testi.getString("TableModel.daBinario"); //$NON-NLS-1$
            case 9:
                return testi.getString("TableModel.aBinario"); //$NON-NLS-1$
            case 10:
                return testi.getString("TableModel.mrt"); //$NON-NLS-1$
            default:
                return "";
        }
    }
}
