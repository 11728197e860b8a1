/*
 * Shows a read-only table in its own window that callers fill one cell or one column header at a
 * time. The model grows to fit any row or column index it is given, so values can arrive in any
 * order. Closing the window disposes of it.
 */
package com.cymelia.circolato;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

/**
 * Report window of the service quality analysis: a read-only table filled cell by cell; rows and
 * columns are added as the values arrive.
 */
public class QualitaEsercizioForm extends JFrame {

    /**
     * isCellEditable returns false for every cell, so the JTable never lets the user change the
     * values.
     */
    private final DefaultTableModel tableModel = new DefaultTableModel() {
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };

    public QualitaEsercizioForm(String titolo) {
        super(titolo);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(new JTable(tableModel)), BorderLayout.CENTER);
        setSize(600, 400);
        setLocationRelativeTo(null);
    }

    /**
     * Grows the model only when (riga, colonna) lies outside it, so existing rows and columns are
     * never removed. Example: a model of 2 rows and 3 columns asked for (4, 1) ends up with 5 rows
     * and still 3 columns.
     */
    private void assicuraCella(int riga, int colonna) {
        if (tableModel.getColumnCount() <= colonna) {
            tableModel.setColumnCount(colonna + 1);
        }
        if (tableModel.getRowCount() <= riga) {
            tableModel.setRowCount(riga + 1);
        }
    }

    public void setValue(String valore, int riga, int colonna) {
        assicuraCella(riga, colonna);
        tableModel.setValueAt(valore, riga, colonna);
    }

    /**
     * Sets the header of a column.
     */
    public void setColumnValue(String titolo, int colonna) {
        // The header array is as long as the larger of the current column count and colonna + 1.
        // It keeps the existing names and gives blank names to columns created only by this call;
        // setColumnIdentifiers then sets the column count to that length. Example: 2 columns and
        // colonna 4 give five headers, with indexes 2 and 3 empty.
        Object[] titoli = new Object[Math.max(tableModel.getColumnCount(), colonna + 1)];
        for (int c = 0; c < titoli.length; c++) {
            titoli[c] = c == colonna ? titolo : (c < tableModel.getColumnCount() ? tableModel.getColumnName(c) : "");
        }
        tableModel.setColumnIdentifiers(titoli);
    }
}
