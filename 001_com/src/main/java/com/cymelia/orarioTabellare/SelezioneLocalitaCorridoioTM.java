/*
 * Table model behind the corridor station choice. setCorridoio turns the arcs into the row list,
 * and arrivi and partenze hold the ids of the localities whose arrival or departure box is ticked.
 * Ticks are stored by locality id, not by row, so a station that appears twice in the corridor
 * shows the same ticks on both rows, and toggling one row toggles both. Every setter fires a full
 * data change so the table redraws. setTipoCodice only changes which description column 0 shows.
 */
package com.cymelia.orarioTabellare;

import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiCorridoioArco;
import com.cymelia.strutture.DatiLocalita;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

/**
 * The stations of the chosen corridor, in corridor order, with whether the tabular timetable shows
 * the arrival and the departure at each. A corridor of n arcs has n+1 stations: station i is where
 * arc i starts, and the last one is where the last arc ends.
 */
class SelezioneLocalitaCorridoioTM extends AbstractTableModel {

    private final ResourceBundle testi;
    /**
     * Copied in setCorridoio, so later changes to the caller's list do not reach the rows or
     * getArco.
     */
    private List<DatiCorridoioArco> corridoio = new ArrayList<>();
    private final List<Integer> listLocalita = new ArrayList<>();
    /**
     * Null until setCorridoio. No row exists before then, so getValueAt never reads it earlier.
     */
    private Map<Integer, DatiLocalita> mapLocalita;
    /**
     * Insertion-ordered: the getters return ids in the order they were ticked, which after
     * setCorridoio starts as corridor order.
     */
    private final Set<Integer> arrivi = new LinkedHashSet<>();
    private final Set<Integer> partenze = new LinkedHashSet<>();
    /**
     * Stays 0 until setTipoCodice. A locality with no description for this code falls back to its
     * default description.
     */
    private int idTipoCodice;

    SelezioneLocalitaCorridoioTM(ResourceBundle testi) {
        this.testi = testi;
    }

    /**
     * Every station starts with both arrival and departure shown.
     */
    void setCorridoio(List<DatiCorridoioArco> corridoio, Map<Integer, DatiLocalita> mapLocalita, Map<Integer, DatiArco> mapArchi) {
        this.corridoio = new ArrayList<>(corridoio);
        this.mapLocalita = mapLocalita;
        listLocalita.clear();
        // Example: arcs 1→2 and 2→5 give rows 1, 2, 5. An empty corridor gives no rows, and the
        // guard below keeps get(size-1) from running on it.
        for (DatiCorridoioArco a : corridoio)
            listLocalita.add(mapArchi.get(a.idArco).idLocalitaProvenienza);
        if (!corridoio.isEmpty())
            listLocalita.add(mapArchi.get(corridoio.get(corridoio.size() - 1).idArco).idLocalitaDestinazione);
        // Replaces any earlier ticks, including ids that are not in this corridor.
        arrivi.clear();
        arrivi.addAll(listLocalita);
        partenze.clear();
        partenze.addAll(listLocalita);
        fireTableDataChanged();
    }

    void setTipoCodice(int idTipoCodice) {
        this.idTipoCodice = idTipoCodice;
        fireTableDataChanged();
    }

    List<Integer> getListLocalita() {
        return listLocalita;
    }

    int getLoc(int i) {
        return listLocalita.get(i);
    }

    /**
     * The arc leaving station i in the normal direction, null past either end.
     */
    Integer getArco(int i) {
        // For the last station, i equals the arc count, so it has no leaving arc and gets null.
        return i < 0 || i >= corridoio.size() ? null : corridoio.get(i).idArco;
    }

    /**
     * The inverse of arc i, null past either end.
     */
    Integer getArcoInv(int i) {
        return i < 0 || i >= corridoio.size() ? null : corridoio.get(i).idArcoInverso;
    }

    boolean isSelectedArrivo(int i) {
        return arrivi.contains(listLocalita.get(i));
    }

    boolean isSelectedPartenza(int i) {
        return partenze.contains(listLocalita.get(i));
    }

    void setLocalitaArrivo(int idLocalita, boolean selected) {
        if (selected) arrivi.add(idLocalita); else arrivi.remove(idLocalita);
        fireTableDataChanged();
    }

    void setLocalitaPartenza(int idLocalita, boolean selected) {
        if (selected) partenze.add(idLocalita); else partenze.remove(idLocalita);
        fireTableDataChanged();
    }

    Collection<Integer> getLocalitaArrivoSelezionate() {
        return new ArrayList<>(arrivi);
    }

    Collection<Integer> getLocalitaPartenzaSelezionate() {
        return new ArrayList<>(partenze);
    }

    /**
     * Ids outside the corridor are kept and returned by the getters, though no row shows them.
     */
    void setLocalitaArrivoSelezionate(Collection<Integer> localita) {
        arrivi.clear();
        arrivi.addAll(localita);
        fireTableDataChanged();
    }

    void setLocalitaPartenzaSelezionate(Collection<Integer> localita) {
        partenze.clear();
        partenze.addAll(localita);
        fireTableDataChanged();
    }

    /**
     * Clears every arrival and departure.
     */
    void azzera() {
        arrivi.clear();
        partenze.clear();
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return listLocalita.size();
    }

    @Override
    public int getColumnCount() {
        return 3;
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case 0:
                return testi.getString("SelezioneLocalitaCorridoioTM.localita");
            case 1:
                return testi.getString("SelezioneLocalitaCorridoioTM.arrivo");
            default:
                return testi.getString("SelezioneLocalitaCorridoioTM.partenza");
        }
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return column == 0 ? String.class : Boolean.class;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return column > 0;
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Column 0 looks up the row's id in mapLocalita and prefers the description for
        // idTipoCodice.
        int id = listLocalita.get(row);
        switch (column) {
            case 0:
                DatiLocalita l = mapLocalita.get(id);
                String d = l.mappaDescrizioni.get(idTipoCodice);
                return d != null ? d : l.getDescrizioneDefault();
            case 1:
                return arrivi.contains(id);
            default:
                return partenze.contains(id);
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        // Column 0 is not editable, so only the tick columns arrive here. The value is a Boolean
        // because getColumnClass declares it so.
        if (column == 1)
            setLocalitaArrivo(listLocalita.get(row), (Boolean) value);
        else if (column == 2)
            setLocalitaPartenza(listLocalita.get(row), (Boolean) value);
    }
}
