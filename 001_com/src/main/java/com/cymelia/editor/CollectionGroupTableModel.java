/*
 * Shows collection groups as rows and collections as columns of a Swing table, where each boolean
 * cell tells whether a group includes that collection. The rows are a sorted copy of the store's
 * groups, built by reloadGroups. The columns follow listIdCollezioni, built by reloadCollections,
 * and any column index c from 2 upward maps to entry c - 2 of that list. Editing column 1 renames
 * a group in the composition store. Editing a membership cell toggles that membership through the
 * collection manager, and the model then fires an event so the table asks for its values again.
 */
package com.cymelia.editor;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.stato.DataTableModel;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiGruppoCollezioni;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

public class CollectionGroupTableModel extends AbstractTableModel implements DataTableModel {

    private ResourceBundle testi;
    private InterfacciaOrario interfacciaOrario;
    private List<DatiGruppoCollezioni> listGruppiCollezioni;
    /**
     * Collections keyed by id, as returned by the store; it supplies the header text of each
     * membership column.
     */
    private Map<Integer, DatiCollezione> mapCollezioni;
    /**
     * Column order of the membership columns: entry i is the collection id shown in column i + 2,
     * and entry 0 is always collection 0.
     */
    private List<Integer> listIdCollezioni;

    public CollectionGroupTableModel(InterfacciaOrario interfacciaOrario, ResourceBundle testi) {
        this.interfacciaOrario = interfacciaOrario;
        this.testi = testi;
        
        // No listener can be attached yet, so the events fired by both reloads reach nobody;
        // reloadCollections must still run here because getColumnCount reads listIdCollezioni.
        reloadGroups();
        
        // Ordino i gruppi
        Collections.sort(listGruppiCollezioni);
        
        reloadCollections();
    }

    /**
     * Builds the column order: id 0 first, then every other collection sorted by description
     * without regard to case, with ties broken by id. For example, 'beta' (5), 'Alpha' (7) and
     * 'alpha' (3) give [0, 3, 7, 5], shown in columns 2 to 5.
     */
    final void reloadCollections() {
        mapCollezioni = interfacciaOrario.getCompositionStore().getCollections();

        // Descrizioni ordinate per poterle metter nella table
        List<DatiCollezione> descrizioniOrdinate8 = new ArrayList<>();

        for (DatiCollezione c : mapCollezioni.values()) {
            // Collections whose descriptions differ only by case are all kept, ordered by id.
            if (c.idCollezione != 0) { // La collezione con id 0 viene aggiunta a parte in testa
                descrizioniOrdinate8.add(c);
            }
        }
        descrizioniOrdinate8.sort((a, b) -> {
            int r = String.CASE_INSENSITIVE_ORDER.compare(a.descrizione, b.descrizione);
            return r != 0 ? r : Integer.compare(a.idCollezione, b.idCollezione);
        });

        listIdCollezioni = new ArrayList<>();
        // Id 0 is added whatever the map holds, so getColumnName and getColumnToolTip need
        // mapCollezioni to contain key 0 in order to label column 2.
        listIdCollezioni.add(0);
        for (DatiCollezione c : descrizioniOrdinate8) {
            listIdCollezioni.add(c.idCollezione);
        }
        // The structure changed, not just the data, because the number of collections and so the
        // number of columns can differ; a listening JTable rebuilds its columns.
        fireTableStructureChanged();
    }
    
    /**
     * Replaces the rows with a new list copied from the store's group map and sorts it by the
     * groups' natural order; the column ids stay untouched.
     */
    final void reloadGroups() {
        // Ripopolo la lista dati, copiando tutti i gruppi di collezioni definiti nel modello
        listGruppiCollezioni = new ArrayList<>(interfacciaOrario.getCompositionStore().getCollectionGroups().values());
        // Ordino i gruppi
        Collections.sort(listGruppiCollezioni);
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return listGruppiCollezioni.size();
    }

    /**
     * With the ids [0, 3, 7, 5], the count is 4 + 2 = 6.
     */
    @Override
    public int getColumnCount() {
        // Two fixed columns (id and description) plus one per collection column.
        return listIdCollezioni.size() + 2;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        DatiGruppoCollezioni gruppo = listGruppiCollezioni.get(rowIndex);
        
        switch (columnIndex) {
            case 0:
                return gruppo.getIdGruppoCollezioni();
            case 1:
                return gruppo.getDescrizione();
            default:
                // Column 3 with the ids [0, 3, 7, 5] reads entry 1, so it checks whether
                // collection 3 is included and returns the result as a Boolean.
                return gruppo.getCollezioniIncluse().contains(listIdCollezioni.get(columnIndex - 2));
        }
    }

    /**
     * A null value and column 0 are ignored. In membership columns the value's content is not
     * read: the group's current membership decides whether the collection is removed or added.
     */
    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        // Questo metodo ignora la colonna id
        if (columnIndex >= 1 && value != null) {
            DatiGruppoCollezioni gruppo = listGruppiCollezioni.get(rowIndex);

            if (columnIndex == 1) {
                interfacciaOrario.getCompositionStore().setGroupName(
                        gruppo.getIdGruppoCollezioni(),
                        value.toString());
            } else {
                int idCollezione = listIdCollezioni.get(columnIndex - 2);
                // Membership is read from the group object held in this model's list, but the
                // change is made through the collection manager.
                if (gruppo.getCollezioniIncluse().contains(idCollezione)) {
                    interfacciaOrario.getGestoreCollezioni().rimuoviCollezione(
                            gruppo.getIdGruppoCollezioni(),
                            idCollezione);
                } else {
                    interfacciaOrario.getGestoreCollezioni().aggiungiCollezione(
                            gruppo.getIdGruppoCollezioni(),
                            idCollezione);
                }
            }
            // The rows are not reloaded; the event only makes the table call getValueAt again.
            fireTableDataChanged();
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Only column 0, the id, is read-only; the description and every membership column can be
        // edited.
        return columnIndex >= 1;
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case 0:
                return testi.getString("GruppiDiCollezioniTableModel.id");
            case 1:
                return testi.getString("GruppiDiCollezioniTableModel.descrizione");
            default:
                // Uses the collection id mapped to this column to look up its description; column
                // 2 always shows collection 0.
                return mapCollezioni.get(listIdCollezioni.get(column - 2)).descrizione;
        }
    }

    @Override
    public Class<?> getColumnClass(int column) {
        switch (column) {
            case 0:
                return Integer.class;
            case 1:
                return String.class;
            default:
                // A Boolean column class makes a JTable render and edit membership cells as
                // checkboxes by default.
                return Boolean.class;
        }
    }

    @Override
    public String getColumnToolTip(int column) {
        switch (column) {
            case 0:
                return testi.getString("GruppiDiCollezioniTableModel.id");
            case 1:
                return testi.getString("GruppiDiCollezioniTableModel.descrizione");
            default:
                return mapCollezioni.get(listIdCollezioni.get(column - 2)).descrizione;
        }
    }
    
    /**
     * @param row indice della riga
     * @return il gruppo alla riga indicata, null se la riga è fuori intervallo
     */
    DatiGruppoCollezioni getGroupAt(int row) {
        if (row < 0 || row >= getRowCount()) {
            return null;
        }
        
        return listGruppiCollezioni.get(row);
    }
}
