/*
 * Table model over the given rows and column names that reports column 0 as String and column 1 as
 * Boolean, so JTable draws checkboxes in column 1.
 */
package com.cymelia.importazioni.IVT2;

import javax.swing.table.DefaultTableModel;

class ImportazioneIVTClosure6 extends DefaultTableModel {

    Class[] types = {String.class, Boolean.class};
    
    final ImportazioneIVT importazione;
    ImportazioneIVTClosure6(ImportazioneIVT importazione, Object[][] data, Object[] columnNames) {
        super(data, columnNames);
        this.importazione=importazione;
    }
    /**
     * Only indexes 0 and 1 exist in types; any other index throws ArrayIndexOutOfBoundsException.
     */
    public Class getColumnClass(int n) {
        return types[n];
    }

    
}
