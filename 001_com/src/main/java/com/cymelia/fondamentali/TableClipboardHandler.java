/*
 * Gives a JTable spreadsheet-style copy and paste through the system clipboard, as tab-separated
 * text with one line per row. Ctrl+C and Ctrl+V are bound while the table has focus and arrive in
 * actionPerformed as the commands Copy and Paste. After a paste, the table, or else its model, is
 * refreshed if it implements Refreshable.
 */
package com.cymelia.fondamentali;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;

/**
 * Adds copy and paste functions for JTable
 */
public class TableClipboardHandler implements ActionListener {

    /**
     * Scratch holders for the line and the cell currently being pasted.
     */
    private String currentRow;
    private String currentCell;

    private Clipboard clipboard;
    private StringSelection selection;
    private JTable table;

    /**
     * adds copy and paste listeners for the given table
     * @param T the table
     */
    public TableClipboardHandler(JTable T) {
        table = T;

        // false means the stroke fires on key press, not on release.
        KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK, false);
        KeyStroke paste = KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK, false);

        table.registerKeyboardAction(this, "Copy", copy, JComponent.WHEN_FOCUSED);
        table.registerKeyboardAction(this, "Paste", paste, JComponent.WHEN_FOCUSED);

        clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    }

    public JTable getTable() {
        return table;
    }
    
    public void setTable(JTable T) {
        table = T;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().compareTo("Copy") == 0) {
            StringBuilder sbf = new StringBuilder();
            int colCount = table.getSelectedColumnCount();
            
            int[] rows = table.getSelectedRows();
            int[] cols = table.getSelectedColumns();
            for (int r : rows) {
                // Every column between the first and the last selected one is copied, selected or
                // not: rows {1, 3} with columns {0, 2} copy columns 0, 1 and 2 of rows 1 and 3.
                for (int c=cols[0]; c<=cols[colCount-1];  c++) {
                    sbf.append(formatValue(table.getValueAt(r, c)));
                    if (c < cols[colCount-1]) {
                        sbf.append("\t");
                    }
                }
                
                sbf.append("\n");
            }
            

            selection = new StringSelection(sbf.toString());
            clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            // The selection also serves as the clipboard owner.
            clipboard.setContents(selection, selection);

        } // end Copy ------------------------------------------------

        if (e.getActionCommand().compareTo("Paste") == 0) {
            // Pasting starts at the first selected cell.
            int startRow = (table.getSelectedRows())[0];
            int startCol = (table.getSelectedColumns())[0];
            int nblinee = 0;
            try {
                String trstring = (String) (clipboard.getContents(this).getTransferData(DataFlavor.stringFlavor));

                int maxcol = 0;
                String[] linee = trstring.split("\n");
                for (int i = 0; i < linee.length; i++) {
                    currentRow = linee[i];
                    String[] righe = currentRow.split("\t");
                    // split drops trailing empty strings, so only a line made of tabs gives zero
                    // fields. Such a line is skipped without using a table row: the lines "a",
                    // "\t", "b" put b one row below a.
                    if (righe.length == 0) {
                        nblinee++;
                        continue;
                    }
                    // Lines narrower than the widest seen so far are padded with empty strings, so
                    // after "a\tb\tc" a line "d" writes d and clears the next two cells.
                    maxcol = Math.max(maxcol, righe.length);

                    for (int j = 0; j < maxcol; j++) {
                        if (j < righe.length) {
                            currentCell = righe[j];
                        } else {
                            currentCell = "";
                        }

                        // Cells beyond the table edges, or not editable, are left untouched.
                        if ((startRow + i - nblinee < table.getRowCount())
                                && (startCol + j < table.getColumnCount())
                                && (table.isCellEditable(startRow + i - nblinee, startCol + j)) ) {
                                table.setValueAt(currentCell, startRow + i - nblinee, startCol + j);
                        }

                    }
                }
                if (table instanceof Refreshable) {
                    ((Refreshable)table).refresh();
                }
                else if (table.getModel() instanceof Refreshable) {
                    ((Refreshable)table.getModel()).refresh();
                }
            } catch (Exception ex) {
                // Failures, such as clipboard content that is not text, are printed and end the
                // paste; cells already written stay changed.
                ex.printStackTrace();
            }
        }
    }

    private static String formatValue(Object value) {
        if (value == null) {
            return "";
        }
        else if (value instanceof Color) {
            Color color = (Color)value;
            // Colors are copied as #RRGGBB without alpha, so (255, 128, 0) gives #FF8000.
            return String.format("#%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue());
        } else {
            return String.valueOf(value);
        }
    }
}
