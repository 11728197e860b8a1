/*
 * Lets a JTable copy its selected cells to the system clipboard as tab-separated text and paste
 * such text back into it. The constructor binds Ctrl+C and Ctrl+V to this listener with the
 * commands "Copy" and "Paste", and actionPerformed dispatches on that command string. The
 * clipboard reference is kept in a field, set by a copy or fetched on the first paste.
 */
package com.cymelia.circolato.creaListe;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;

class CopyPasteActionListener implements ActionListener {

    private String rowstring;
    private String value;
    private Clipboard system;
    private StringSelection stsel;

    private JTable jTable;

    /**
     * Both strokes use WHEN_FOCUSED, so they fire only while the table itself owns keyboard focus.
     */
    public CopyPasteActionListener(JTable jTable) {
        super();
        this.jTable = jTable;
        KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK, false);
        KeyStroke paste = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK, false);
        this.jTable.registerKeyboardAction(this, "Copy", copy, JComponent.WHEN_FOCUSED);
        this.jTable.registerKeyboardAction(this, "Paste", paste, JComponent.WHEN_FOCUSED);
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // Rows 2,3 with columns 0,1 yield "a\tb\nc\td" from cells (2,0),(2,1),(3,0),(3,1); a null
        // cell is appended as the text "null".
        if (e.getActionCommand().compareTo("Copy") == 0) {
            StringBuffer sbf = new StringBuffer();
            Set<Integer> rowsselected = new HashSet<Integer>();
            for (int colWidth : jTable.getSelectedColumns()) {
                rowsselected.add(colWidth);
            }
            for (int i : jTable.getSelectedRows()) {
                if (sbf.length() > 0) {
                    sbf.append("\n");
                }
                boolean firstLine = true;
                for (int j : jTable.getSelectedColumns()) {
                    if (!firstLine) {
                        sbf.append("\t");
                    }
                    firstLine = false;
                    sbf.append(jTable.getValueAt(i, j));
                }
            }
            stsel = new StringSelection(sbf.toString());
            system = Toolkit.getDefaultToolkit().getSystemClipboard();
            system.setContents(stsel, stsel);
        }
        if (e.getActionCommand().compareTo("Paste") == 0) {
            // Paste anchors at the first selected row and column; with no selection the [0] index
            // throws before the try block is reached.
            int startRow = (jTable.getSelectedRows())[0];
            int startCol = (jTable.getSelectedColumns())[0];
            Boolean createColumn = null;
            if (system == null) {
                system = Toolkit.getDefaultToolkit().getSystemClipboard();
            }
            try {
                String trstring = (String) (system.getContents(this).getTransferData(DataFlavor.stringFlavor));
                // StringTokenizer never returns empty tokens, so a blank line or two adjacent tabs
                // do not advance the row or column index.
                StringTokenizer st1 = new StringTokenizer(trstring, "\n");
                for (int i = 0; st1.hasMoreTokens(); i++) {
                    rowstring = st1.nextToken();
                    StringTokenizer st2 = new StringTokenizer(rowstring, "\t");
                    for (int j = 0; st2.hasMoreTokens(); j++) {
                        value = st2.nextToken();
                        // a first value that is not a boolean skips the first column
                        if (createColumn == null) {
                            // Decided once, from the first value of the whole paste, and kept for
                            // every later cell; if parseBoolean gives null and the anchor is
                            // column 0, values "a\tb" land in columns 1 and 2.
                            createColumn = CreaListe.parseBoolean(value) != null;
                            if (!createColumn) {
                                startCol = (startCol == 0 ? 1 : startCol);
                            }
                        }
                        // Cells past the last row or column are skipped; paste never adds rows or
                        // columns.
                        if (startRow + i < jTable.getRowCount() && startCol + j < jTable.getColumnCount()) {
                            jTable.setValueAt(value, startRow + i, startCol + j);
                        }
                    }

                }
            } catch (Exception ex) {
                // Any failure, such as clipboard content without a string flavor, is only printed;
                // cells written before it stay changed.
                ex.printStackTrace();
            }
        }
    }
}
