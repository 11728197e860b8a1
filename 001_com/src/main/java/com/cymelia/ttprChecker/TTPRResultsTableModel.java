/*
 * Turns one kind of row, passed or failed, from a semicolon-separated results file into a
 * read-only, five-column Swing table model whose headers come from the localized texts.
 */
package com.cymelia.ttprChecker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

public class TTPRResultsTableModel extends AbstractTableModel {

    private ResourceBundle testi;
    /**
     * Each row holds the five fields that remain after the leading type field is dropped.
     */
    private List<List<String>> data;

    public TTPRResultsTableModel(ResourceBundle testi, File tabularResultsFile, boolean passed) {
        this.testi = testi;
        data = new ArrayList<>();

        // Reading stops at any exception and keeps the rows read so far; a missing file leaves the
        // table empty.
        try (BufferedReader bf = new BufferedReader(new FileReader(tabularResultsFile))) {
            String line = null;
            while ((line = bf.readLine()) != null) {
                // A line must split into exactly six fields; String.split drops trailing empty
                // fields, so passed;a;b;c;d; gives five fields and is skipped.
                List<String> list = new ArrayList<>(Arrays.asList(line.split(";")));

                // saltiamo se non sono 6 (non va bene)
                if (list.size() != 6) {
                    continue;
                }

                // The type matches without regard to case or surrounding spaces, so " PASSED "
                // selects the passed model; any other type is dropped.
                String type = list.get(0).toLowerCase().trim();
                if ((type.equals("passed") && passed)
                        || (type.equals("failed") && !passed)) {
                    // Removing the type leaves five fields, matching getColumnCount and the five
                    // header names.
                    list.remove(0);
                    data.add(list);
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public int getRowCount() {
        return data.size();
    }

    @Override
    public int getColumnCount() {
        return 5;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return data.get(rowIndex).get(columnIndex);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return String.class;
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case 0:
                return testi.getString("RuleType");
            case 1:
                return testi.getString("Location");
            case 2:
                return testi.getString("Train1");
            case 3:
                return testi.getString("Train2");
            case 4:
                return testi.getString("Description");
            default:
                return "";
        }
    }
}
