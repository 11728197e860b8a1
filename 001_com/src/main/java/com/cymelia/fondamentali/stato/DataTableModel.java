package com.cymelia.fondamentali.stato;

import javax.swing.table.TableModel;

/**
 * Table model that also gives a tool tip for each column header.
 */
public interface DataTableModel extends TableModel {

    /**
     * Header tool tip text for the given model column index.
     */
    String getColumnToolTip(int column);
}
