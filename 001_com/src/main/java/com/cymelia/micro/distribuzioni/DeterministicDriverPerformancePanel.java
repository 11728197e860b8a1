/*
 * Edits the deterministic driver performances of each train bundle in a Swing panel. The panel
 * owns the performances map and passes that same map to its table model, so changes made through
 * either one are seen by both. initialize must run before the apply button is used, because it
 * builds both table models. After that, updateTrainBundles and updateDriverPerformance feed
 * bundles and values in, and getDriverPerformancesMap reads them back out. The apply button copies
 * the filled cells of the one-row values table onto every selected row.
 */
package com.cymelia.micro.distribuzioni;

import com.cymelia.database.InterfacciaOrario;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Panel of the deterministic driver performances: a table with the acceleration, braking,
 * cruising and maximum train speed of each train bundle and, below it, a one-row table whose
 * filled values the apply button sets on the selected bundles.
 */
public class DeterministicDriverPerformancePanel extends JPanel {

    /**
     * Bundles currently shown, kept sorted by their natural order.
     */
    private final List<DatiTrainBundle> bundles = new ArrayList<>();
    /**
     * Performance for each bundle. Entries are added but never removed, so a bundle that is hidden
     * and then shown again keeps its earlier values.
     */
    private final LinkedHashMap<DatiTrainBundle, DeterministicTrainGroupPerformance> performances = new LinkedHashMap<>();
    private final JTable jTablePerformances = new JTable();
    private final JTable jTableValues = new JTable();
    private final JButton jButtonApply = new JButton();
    /**
     * Both models stay null until initialize runs; the null checks further down let bundles and
     * values arrive before that.
     */
    private DeterministicDriverPerformanceTableModel performancesTableModel;
    private ValuesTableModel valuesTableModel;

    public DeterministicDriverPerformancePanel() {
        setLayout(new BorderLayout());
        add(new JScrollPane(jTablePerformances), BorderLayout.CENTER);
        JPanel south = new JPanel(new BorderLayout());
        JScrollPane valuesScroll = new JScrollPane(jTableValues);
        // A fixed, small height keeps the single values row visible under the main table.
        valuesScroll.setPreferredSize(new java.awt.Dimension(300, 45));
        south.add(valuesScroll, BorderLayout.CENTER);
        south.add(jButtonApply, BorderLayout.EAST);
        add(south, BorderLayout.SOUTH);
        jButtonApply.addActionListener(e -> applyValues());
    }

    /**
     * Registers the same renderer class for String and Double, the only two column classes the
     * table model reports. Ends with updateTrainBundles so the given bundles show at once.
     */
    void initialize(InterfacciaOrario io, ResourceBundle testi, List<DatiTrainBundle> bundles) {
        performancesTableModel = new DeterministicDriverPerformanceTableModel(testi, performances);
        jTablePerformances.setModel(performancesTableModel);
        jTablePerformances.setDefaultRenderer(Double.class, new DeterministicDriverPerformanceCellRenderer());
        jTablePerformances.setDefaultRenderer(String.class, new DeterministicDriverPerformanceCellRenderer());
        valuesTableModel = new ValuesTableModel(testi);
        jTableValues.setModel(valuesTableModel);
        jButtonApply.setText(testi.getString("DeterministicDriverPerformancePanel.apply"));
        updateTrainBundles(bundles);
    }

    /**
     * Shows the given bundles; a bundle without values gets the default performance.
     */
    void updateTrainBundles(List<DatiTrainBundle> newBundles) {
        bundles.clear();
        if (newBundles != null)
            bundles.addAll(newBundles);
        Collections.sort(bundles);
        // Defaults are inserted before setBundles is called, so every row the table asks for
        // already has a performance entry.
        for (DatiTrainBundle bundle : bundles)
            performances.putIfAbsent(bundle, new DeterministicTrainGroupPerformance());
        if (performancesTableModel != null)
            performancesTableModel.setBundles(bundles);
    }

    /**
     * Overwrites the entries for the bundles in values, and other bundles keep theirs. A key that
     * is not among the shown bundles is stored but only appears once that bundle is shown. A null
     * argument only refreshes the table.
     */
    void updateDriverPerformance(LinkedHashMap<DatiTrainBundle, DeterministicTrainGroupPerformance> values) {
        if (values != null)
            performances.putAll(values);
        if (performancesTableModel != null)
            performancesTableModel.fireTableDataChanged();
    }

    /**
     * The performances of the bundles shown, in their order.
     */
    LinkedHashMap<DatiTrainBundle, DeterministicTrainGroupPerformance> getDriverPerformancesMap() {
        // Built fresh so callers get only the shown bundles, in sorted order, without the stale
        // entries of hidden ones.
        LinkedHashMap<DatiTrainBundle, DeterministicTrainGroupPerformance> map = new LinkedHashMap<>();
        for (DatiTrainBundle bundle : bundles)
            map.put(bundle, performances.get(bundle));
        return map;
    }

    /**
     * Sets the filled values on the selected bundles, then empties the values row.
     */
    private void applyValues() {
        // Selected rows are view indices; converting them to model indices keeps the right bundle
        // if the table is sorted or filtered.
        for (int row : jTablePerformances.getSelectedRows()) {
            DeterministicTrainGroupPerformance p = performances.get(performancesTableModel.getBundle(jTablePerformances.convertRowIndexToModel(row)));
            // A null field means the cell was left empty, so that value is kept. For example, if
            // only braking is filled, only braking changes on each selected bundle.
            if (valuesTableModel.acceleration != null)
                p.setAcceleration(valuesTableModel.acceleration);
            if (valuesTableModel.braking != null)
                p.setBraking(valuesTableModel.braking);
            if (valuesTableModel.cruising != null)
                p.setCruising(valuesTableModel.cruising);
            if (valuesTableModel.maxTrainSpeed != null)
                p.setMaxTrainSpeed(valuesTableModel.maxTrainSpeed);
        }
        performancesTableModel.fireTableDataChanged();
        valuesTableModel.clear();
    }
}
