/*
 * Backs a Swing table with one row per train bundle: two text columns show the bundle's folder and
 * name, then there is one numeric column per ColumnDescriptor. Values live in assignedValuesMap, a
 * map per bundle from descriptor to Double, where null means nothing has been assigned. The
 * constructor and the two update methods sort the bundle list and call updateMaps, so every
 * row/column pair has an entry before the table reads it. Subclasses supply setValueAt and
 * isValoreValido, and getAssignedValues returns only the bundles that have at least one value.
 * After bundles or columns are replaced, the update methods notify listeners and install a fresh
 * row sorter on the table.
 */
package com.cymelia.micro.distribuzioni;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.CellValueComparator;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.Color;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

@SuppressWarnings("serial")
public abstract class AssignValuesTableModel extends AbstractTableModel {

    /**
     * Sets the table's row order; it is sorted in place each time it is set, so the caller's own
     * list is reordered too.
     */
    protected List<DatiTrainBundle> listTrainBundles;
    /**
     * The descriptor at index i feeds table column i + 2.
     */
    protected List<ColumnDescriptor> listDescrittoriColonne;
    /**
     * The outer key is the bundle and the inner key is the column; a null Double marks a cell with
     * no value. Entries are added but never removed, so bundles dropped from listTrainBundles keep
     * their values here.
     */
    protected final LinkedHashMap<DatiTrainBundle, Map<ColumnDescriptor, Double>> assignedValuesMap;
    protected IDatiTipoCodice tipoCodice;
    protected final ResourceBundle testi;
    protected TableColumnModel columnModel;

    AssignValuesTableModel(
        InterfacciaOrario timetable,
        List<DatiTrainBundle> listTrainBundles,
        List<ColumnDescriptor> listDescrittoriColonne,
        ResourceBundle testi,
        IDatiTipoCodice tipoCodice,
        boolean initializeValues,
        boolean randomValues) {

        this.listTrainBundles = listTrainBundles;
        // Sorting uses DatiTrainBundle's natural ordering and changes the list passed in; the map
        // below is filled in this sorted order, which the LinkedHashMap keeps.
        Collections.sort(this.listTrainBundles);
        this.testi = testi;
        this.listDescrittoriColonne = listDescrittoriColonne;
        this.tipoCodice = tipoCodice;

        columnModel = null;

        assignedValuesMap = new LinkedHashMap<>();

        // Every bundle starts with a null for each column, so getValueAt finds an entry for every
        // cell in range.
        for (DatiTrainBundle trainBundle : this.listTrainBundles) {
            assignedValuesMap.put(trainBundle, new HashMap<>());
            for (ColumnDescriptor columnDescriptor : this.listDescrittoriColonne) {
                // Memorizzo i valori nelle strutture dati
                assignedValuesMap.get(trainBundle).put(columnDescriptor, null);
            }
        }

        updateMaps();
    }

    /**
     * Walks each bundle and keeps it only if some column holds a non-null value. A bundle whose
     * cells are all null is left out, while one with a single 2.5 is returned with its whole inner
     * map, nulls included. The inner maps are the model's own, not copies.
     */
    Map<DatiTrainBundle, Map<ColumnDescriptor, Double>> getAssignedValues() {

        Map<DatiTrainBundle, Map<ColumnDescriptor, Double>> assignedValuesFiltered = new HashMap<>();

        for (DatiTrainBundle bundle : assignedValuesMap.keySet()) {
            boolean hasAssignedValues = false;
            for (ColumnDescriptor columnDescriptor : assignedValuesMap.get(bundle).keySet())
                if (assignedValuesMap.get(bundle).get(columnDescriptor) != null) {
                    hasAssignedValues = true;
                    break;
                }
            if (hasAssignedValues)
                assignedValuesFiltered.put(bundle, assignedValuesMap.get(bundle));
        }

        return assignedValuesFiltered;
    }

    /**
     * Adds a null entry for any bundle or column not yet in the map and leaves existing values
     * alone. For example, a bundle holding 3.0 for column X keeps it when column Y appears and
     * only gains Y -> null.
     */
    private void updateMaps() {

        for (DatiTrainBundle trainBundle : listTrainBundles) {

            if (!assignedValuesMap.containsKey(trainBundle))
                assignedValuesMap.put(trainBundle, new HashMap<>());

            for (ColumnDescriptor columnDescriptor : listDescrittoriColonne) {

                if (!assignedValuesMap.get(trainBundle).containsKey(columnDescriptor))
                    assignedValuesMap.get(trainBundle).put(columnDescriptor, null);

            }
        }
    }

    /**
     * Compares by reference, so only a different instance causes a data refresh.
     */
    public void updateTipoCodice(IDatiTipoCodice newTipoCodice) {
        if (tipoCodice != newTipoCodice) {
            tipoCodice = newTipoCodice;
            fireTableDataChanged();
        }
    }

    @Override
    public int getRowCount() {
        return listTrainBundles.size();
    }

    @Override
    public int getColumnCount() {
        // The two text columns (folder, name) come before the descriptors, so three descriptors
        // give five columns.
        return listDescrittoriColonne.size() + 2;
    }

    @Override
    public Class<?> getColumnClass(int col) {
        // Columns 0 and 1 hold HTML strings; the rest report Double, so the table treats them as
        // numeric cells.
        if (col <= 1)
            return String.class;
        else
            return Double.class;
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        // E' possibile modificare unicamente i valori numerici
        return col > 1;
    }

    /**
     * Subclasses decide whether the cell at row, col holds an acceptable value.
     */
    abstract boolean isValoreValido(int row, int col);

    @Override
    public abstract void setValueAt(Object value,
        int row,
        int col);

    @Override
    public Object getValueAt(int row, int col) {
        if (col <= 1) {
            // colonne della cartella e del nome del train bundle
            if (row >= listTrainBundles.size())
                return null;

            DatiTrainBundle trainBundle = listTrainBundles.get(row);

            // The text is wrapped in an HTML font tag so it is drawn in the bundle's colour;
            // column 0 shows the folder and column 1 the name.
            return "<html><font color=#" + getColorHexRGB(trainBundle.colore) + ">" + (col == 0 ? trainBundle.folder : trainBundle.nome) + "</font></html>";

        } else if (col < listDescrittoriColonne.size() + 2) {

            // Column col maps to descriptor col - 2, so column 4 reads the third descriptor.
            ColumnDescriptor descr = listDescrittoriColonne.get(col - 2);

            DatiTrainBundle trainBundle = listTrainBundles.get(row);

            // Returns null both when the bundle has no inner map and when the cell was never
            // assigned.
            return assignedValuesMap.get(trainBundle) == null ? null : assignedValuesMap.get(trainBundle).get(descr);
        }

        return null;
    }

    /**
     * Builds the six-digit hex colour for the font tag by padding each channel to two digits:
     * Color(255, 8, 0) gives ff + 08 + 00 = ff0800.
     */
    private String getColorHexRGB(Color color) {
        String red = Integer.toHexString(color.getRed());
        String green = Integer.toHexString(color.getGreen());
        String blue = Integer.toHexString(color.getBlue());

        return (red.length() == 1 ? "0" : "") + red
            + (green.length() == 1 ? "0" : "") + green
            + (blue.length() == 1 ? "0" : "") + blue;
    }

    void updateTrainBundles(List<DatiTrainBundle> newTrainBundlesList, JTable table) {
        listTrainBundles = newTrainBundlesList;
        Collections.sort(listTrainBundles);
        // Values already assigned survive the swap; only missing entries are added.
        updateMaps();

        // The structure change tells the table that rows and columns may differ, and the data
        // change follows it.
        fireTableStructureChanged();
        fireTableDataChanged();

        // A new sorter bound to this model replaces the table's current one, with
        // CellValueComparator on the two text columns.
        TableRowSorter<AssignValuesTableModel> sorter = new TableRowSorter<>(this);

        sorter.setComparator(0, new CellValueComparator<String>());
        sorter.setComparator(1, new CellValueComparator<String>());

        table.setRowSorter(sorter);
    }

    /**
     * Works like updateTrainBundles but also swaps the column descriptors. Values for removed
     * descriptors stay in the map, and new descriptors start as null.
     */
    void updateTrainBundlesEDescrittoriColonne(List<DatiTrainBundle> newTrainBundlesList,
        List<ColumnDescriptor> newListDescrittoriColonne,
        JTable table) {
        listTrainBundles = newTrainBundlesList;
        Collections.sort(listTrainBundles);
        listDescrittoriColonne = newListDescrittoriColonne;
        updateMaps();

        fireTableStructureChanged();
        fireTableDataChanged();

        TableRowSorter<AssignValuesTableModel> sorter = new TableRowSorter<>(this);

        // Configure the sorter for columns
        sorter.setComparator(0, new CellValueComparator<String>());
        sorter.setComparator(1, new CellValueComparator<String>());

        table.setRowSorter(sorter);
    }

    @Override
    public String getColumnName(int col) {
        // Headers for the two text columns come from the resource bundle; descriptor columns ask
        // their descriptor for a label using the current tipoCodice.
        switch (col) {
        case 0:
            return testi.getString("ManagerDistribuzioni.CartellaTreni");
        case 1:
            return testi.getString("ManagerDistribuzioni.TrainBundle");
        default:
            if (col >= 0 && col < getColumnCount() + 2)
                return listDescrittoriColonne.get(col - 2).getDescription(tipoCodice);

            return "";
        }
    }
}
