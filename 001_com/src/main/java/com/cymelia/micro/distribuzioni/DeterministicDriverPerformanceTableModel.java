/*
 * Supplies the rows of the performance table: one per bundle, in the order setBundles gives, with
 * the bundle's label in column 0 and its four performance values in columns 1 to 4. Values are
 * read live from the map given to the constructor, so changes to that map show after
 * fireTableDataChanged.
 */
package com.cymelia.micro.distribuzioni;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

/**
 * One row per train bundle with its deterministic driver performance: acceleration, braking,
 * cruising and maximum train speed. Rows are drawn in the bundle's colour.
 */
public class DeterministicDriverPerformanceTableModel extends AbstractTableModel {

    private final ResourceBundle testi;
    private final List<DatiTrainBundle> bundles = new ArrayList<>();
    /**
     * Shared by reference with the caller; getValueAt expects an entry for every bundle in
     * bundles.
     */
    private final LinkedHashMap<DatiTrainBundle, DeterministicTrainGroupPerformance> performances;

    DeterministicDriverPerformanceTableModel(ResourceBundle testi, LinkedHashMap<DatiTrainBundle, DeterministicTrainGroupPerformance> performances) {
        this.testi = testi;
        this.performances = performances;
    }

    void setBundles(List<DatiTrainBundle> newBundles) {
        bundles.clear();
        // Copies the list, so later changes to the caller's list leave the rows alone until
        // setBundles runs again.
        bundles.addAll(newBundles);
        fireTableDataChanged();
    }

    DatiTrainBundle getBundle(int row) {
        return bundles.get(row);
    }

    /**
     * The row colour is the colore field of that row's bundle.
     */
    Color getRowColor(int row) {
        return bundles.get(row).colore;
    }

    @Override
    public int getRowCount() {
        return bundles.size();
    }

    @Override
    public int getColumnCount() {
        return 5;
    }

    @Override
    public String getColumnName(int col) {
        // The default branch serves column 4, the last of the five.
        switch (col) {
        case 0:
            return testi.getString("ManagerDistribuzioni.CartellaTreni");
        case 1:
            return testi.getString("DeterministicDriverPerformance.acceleration");
        case 2:
            return testi.getString("DeterministicDriverPerformance.braking");
        case 3:
            return testi.getString("DeterministicDriverPerformance.cruising");
        default:
            return testi.getString("DeterministicDriverPerformance.maxTrainSpeed");
        }
    }

    @Override
    public Class<?> getColumnClass(int col) {
        // Reporting Double for columns 1 to 4 selects the renderer registered for Double, and
        // column 0 gets the String one.
        return col == 0 ? String.class : Double.class;
    }

    @Override
    public Object getValueAt(int row, int col) {
        DatiTrainBundle bundle = bundles.get(row);
        DeterministicTrainGroupPerformance p = performances.get(bundle);
        switch (col) {
        case 0:
            // Without a folder only the name shows; with folder "F" and name "N" the cell reads "F
            // / N".
            return bundle.folder == null ? bundle.nome : bundle.folder + " / " + bundle.nome;
        case 1:
            return p.getAcceleration();
        case 2:
            return p.getBraking();
        case 3:
            return p.getCruising();
        default:
            return p.getMaxTrainSpeed();
        }
    }
}
