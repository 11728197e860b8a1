/*
 * Swing table model that shows an ordered list of corridor ids as rows of corridor name, origin
 * location and destination location. Adding ids looks up each corridor's arcs through the
 * timetable's base menu. It caches the origin of the first arc and the destination of the last arc
 * per id, and that cache is never cleared, so removing and re-adding an id reuses it. Reordering
 * and deletion only touch the id list and notify listeners with fireTableDataChanged. No cell has
 * a value until setIdTipoCodice supplies the code type used to render location names.
 */
package com.cymelia.workingTimeTable.wtt;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.DatiCorridoioArco;
import com.cymelia.strutture.IDatiCorridoio;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

public class CorridoiTableModel extends AbstractTableModel {

    /**
     * Row order of the table; adding does not check for duplicates, so the same id may appear more
     * than once.
     */
    private List<Integer> idCorridoi;
    private Map<Integer, IDatiCorridoio> mapCorridoi;
    /**
     * Per-corridor origin and destination location ids, filled on the first add and kept after the
     * id leaves the row list.
     */
    private Map<Integer, Integer> originiCorridoi;
    private Map<Integer, Integer> destinazioniCorridoi;
    /**
     * Code type passed to getNomeLocalita; while it is null, getValueAt returns null for every
     * cell.
     */
    private Integer idTipoCodice;
    private InterfacciaOrario timetable;
    private ResourceBundle testi;

    public CorridoiTableModel(InterfacciaOrario t, ResourceBundle bundle) {
        idCorridoi = new LinkedList<Integer>();
        mapCorridoi = t.getMenuBase().getCorridoi();
        timetable = t;
        testi = bundle;
        originiCorridoi = new HashMap<Integer, Integer>();
        destinazioniCorridoi = new HashMap<Integer, Integer>();
    }

    public void addCorridoio(Integer corridoioId) {
        idCorridoi.add(corridoioId);
        this.fireTableDataChanged();
        // An id seen before already has both endpoints cached, so the arc lookup is skipped.
        if (originiCorridoi.containsKey(corridoioId)
                && destinazioniCorridoi.containsKey(corridoioId))
            return;
        // Requires the id to be in mapCorridoi with at least one arc. The origin is the first
        // arc's provenance and the destination the last arc's destination, so arcs [A,B,C] give
        // A's provenance and C's destination.
        List<DatiCorridoioArco> tmp = mapCorridoi.get(corridoioId)
                .getDatiCorridoioArchi();
        Integer primoId = tmp.get(0).idArco;
        Integer ultimoId = tmp.get(tmp.size() - 1).idArco;
        Integer origine = timetable.getMenuBase().getArchi().get(primoId).idLocalitaProvenienza;
        Integer destinazione = timetable.getMenuBase().getArchi().get(ultimoId).idLocalitaDestinazione;
        originiCorridoi.put(corridoioId, origine);
        destinazioniCorridoi.put(corridoioId, destinazione);
    }

    /**
     * Same endpoint caching as addCorridoio but for many ids, firing a single table change after
     * all of them are cached.
     */
    public void addListaCorridoi(List<Integer> lista) {
        idCorridoi.addAll(lista);
        for (Integer corridoioId : lista){
            if (originiCorridoi.containsKey(corridoioId)
                    && destinazioniCorridoi.containsKey(corridoioId))
                continue;
            List<DatiCorridoioArco> tmp = mapCorridoi.get(corridoioId)
                    .getDatiCorridoioArchi();
            Integer primoId = tmp.get(0).idArco;
            Integer ultimoId = tmp.get(tmp.size() - 1).idArco;
            Integer origine = timetable.getMenuBase().getArchi().get(primoId).idLocalitaProvenienza;
            Integer destinazione = timetable.getMenuBase().getArchi().get(ultimoId).idLocalitaDestinazione;
            originiCorridoi.put(corridoioId, origine);
            destinazioniCorridoi.put(corridoioId, destinazione);
        }
        this.fireTableDataChanged();
    }

    /**
     * Empties only the row list; the cached endpoints stay for later adds.
     */
    public void resettaListaCorridoi() {
        idCorridoi.clear();
        this.fireTableDataChanged();
    }

    public void deleteCorridoio(int indice) {
        if (!(indice < 0 || indice >= idCorridoi.size())) {
            idCorridoi.remove(indice);
            this.fireTableDataChanged();
        }
    }

    public void deleteUltimoCorridoio() {
        if (idCorridoi.size() > 0) {
            idCorridoi.remove(idCorridoi.size() - 1);
            this.fireTableDataChanged();
        }
    }

    /**
     * Swaps the row with the one above it; index 0 and out-of-range indices are ignored.
     */
    public void spostaCorridoioSu(int indice) {
        if (!(indice <= 0 || indice >= idCorridoi.size())) {
            Collections.swap(idCorridoi, indice, indice - 1);
            this.fireTableDataChanged();
        }
    }

    /**
     * Swaps the row with the one below it; the last row and out-of-range indices are ignored, so
     * with 4 rows only indices 0 to 2 move.
     */
    public void spostaCorridoioGiu(int indice) {
        if (!(indice < 0 || indice >= (idCorridoi.size() - 1))) {
            Collections.swap(idCorridoi, indice, indice + 1);
            this.fireTableDataChanged();
        }
    }

    public void setIdTipoCodice(Integer idTipoCodice) {
        this.idTipoCodice = idTipoCodice;
        this.fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return idCorridoi.size();
    }

    @Override
    public int getColumnCount() {
        return 3;
    }

    @Override
    public Object getValueAt(int row, int column) {
        if (row < 0 || row >= idCorridoi.size())
            return null;
        if (column < 0 || column > 2)
            return null;
        if (idTipoCodice == null)
            return null;
        Integer corridoioId = idCorridoi.get(row);
        if (corridoioId == null)
            return null;
        switch (column) {
            case 0:
                if (mapCorridoi.containsKey(corridoioId))
                    return mapCorridoi.get(corridoioId).getNomeCorridoio();
                return null;
            case 1:
                // Endpoints come only from the cache; an id with no cached endpoint shows an empty
                // cell.
                Integer origine = originiCorridoi.containsKey(corridoioId) ? originiCorridoi
                        .get(corridoioId) : null;
                if (origine == null)
                    return null;
                return timetable.getMenuBase().getNomeLocalita(origine, idTipoCodice);
            case 2:
                Integer destinazione = destinazioniCorridoi
                        .containsKey(corridoioId) ? destinazioniCorridoi
                        .get(corridoioId) : null;
                if (destinazione == null)
                    return null;
                return timetable.getMenuBase().getNomeLocalita(destinazione, idTipoCodice);
            default:
                return null;
        }
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case 0:
                return testi.getString("WorkingTimeTable.nomeCorridoio");
            case 1:
                return testi.getString("WorkingTimeTable.origineCorridoio");
            case 2:
                return testi.getString("WorkingTimeTable.destinazioneCorridoio");
            default:
                return null;
        }
    }

    /**
     * Removes from the highest position down so that earlier removals don't shift positions still
     * to be removed, which assumes selectedRows is in ascending order. The int argument selects
     * List.remove by index, not by value.
     */
    void deleteCorridoi(int[] selectedRows) {
        for (int i = selectedRows.length - 1; i >= 0; i--) {
            idCorridoi.remove(selectedRows[i]);
        }
        this.fireTableDataChanged();
    }

    void spostaCorridoiSu(int[] selectedRows) {
        // bloccato is the last row of the run of selected rows already at the top, which cannot
        // move up. For selection [0,1,3], rows 0 and 1 extend the run and row 3 swaps with row 2.
        // Expects ascending indices.
        int bloccato = -1;
        for (int i : selectedRows) {
            if (i <= bloccato + 1) {
                bloccato = i;
                continue;
            }
            spostaCorridoioSu(i);
        }
    }

    void spostaCorridoiGiu(int[] selectedRows) {
        // Mirror of spostaCorridoiSu, scanning from the end. With 5 rows and selection [2,4], row
        // 4 is pinned at the bottom and row 2 swaps with row 3.
        int bloccato = idCorridoi.size();
        for (int i = (selectedRows.length - 1); i >= 0; i--) {
            if (selectedRows[i] >= bloccato - 1) {
                bloccato = selectedRows[i];
                continue;
            }
            spostaCorridoioGiu(selectedRows[i]);
        }
    }

}
