package com.cymelia.workingTimeTable;

import com.cymelia.fondamentali.dialogs.Dialogs;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;

/**
 * Binds Ctrl+C and Ctrl+V on the table, active only while the table itself has focus. Copy puts
 * the selected cells on the system clipboard as tab-separated columns, with each row ending in a
 * newline.
 */
public class CopyPasteAdapter implements ActionListener {

    private String rowstring, value;

    private Clipboard system;
    private StringSelection stSel;

    private JTable jTable;

    public CopyPasteAdapter(JTable jTable) {
        this.jTable = jTable;
        //KeyStroke accellera le stroke, cioè le pressioni dei tasti. Mediante la funzione getKeyStroke di
        //KeyStroke vengono creati i nuovi accellaratori con il carattere c e v
        KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK, false);
        KeyStroke paste = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK, false);
        //Registra le azioni di copia e incolla sulla tabella
        jTable.registerKeyboardAction(this, "Copy", copy, JComponent.WHEN_FOCUSED);
        jTable.registerKeyboardAction(this, "Paste", paste, JComponent.WHEN_FOCUSED);
        system = Toolkit.getDefaultToolkit().getSystemClipboard();
    }

    public JTable getJTable() {
        return this.jTable;
    }

    public void setJTable(JTable jTable) {
        this.jTable = jTable;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        if (e.getActionCommand().compareTo("Copy") == 0) {
            StringBuilder sbf = new StringBuilder();
            //Check to ensure we have selected only a contiguous block of cells
            int numcols = jTable.getSelectedColumnCount();
            int numrows = jTable.getSelectedRowCount();
            int[] rowsselected = jTable.getSelectedRows();
            int[] colsselected = jTable.getSelectedColumns();
            // The selection must be one contiguous block. For example, rows 2,3,4 give a count of
            // 3 and 4-2 equals 3-1, so the copy goes ahead. Rows 2 and 4 give a count of 2, but
            // 4-2 is not 2-1, so the copy is refused. At least one row and one column must be
            // selected for the array indexing here.
            if (!((numrows - 1 == rowsselected[rowsselected.length - 1] - rowsselected[0]
                    && numrows == rowsselected.length)
                    && (numcols - 1 == colsselected[colsselected.length - 1] - colsselected[0]
                    && numcols == colsselected.length))) {
                Dialogs.showMessageWithType(
                        null, "Invalid Copy Selection",
                        "Invalid Copy Selection", Dialogs.ERROR_MESSAGE_TYPE);
                return;

            }
            for (int i = 0; i < numrows; i++) {
                for (int j = 0; j < numcols; j++) {
                        // Each cell value is cast to String. A null cell passes through
                        // removeHtmlTags unchanged and is appended as the text "null".
                        sbf.append(removeHtmlTags((String) jTable.getValueAt(rowsselected[i], colsselected[j])));
                   
                    if (j < numcols - 1) {
                        sbf.append("\t");
                    }
                }
                // Every row ends with a newline, including the last one.
                sbf.append("\n");
            }

            stSel = new StringSelection(sbf.toString());
            system = Toolkit.getDefaultToolkit().getSystemClipboard();
            system.setContents(stSel, stSel);
        }
        if (e.getActionCommand().compareTo("Paste") == 0) {
            // The paste is anchored at the first selected row and column, so there must be a
            // selection.
            int startRow = (jTable.getSelectedRows())[0];
            int startCol = (jTable.getSelectedColumns())[0];
            int skippedRows = 0;
            try {

                String trstring = (String) (system.getContents(this).getTransferData(DataFlavor.stringFlavor));
                // split drops trailing empty strings, so the final newline written by copy does
                // not produce an extra row.
                String[] rows = trstring.split("\n");
                for (int i = 0; i < rows.length; i++) {
                    rowstring = rows[i];
                    String[] cells = rowstring.split("\t");
                    // A row made only of tabs splits into zero cells. It is counted here so that
                    // the rows after it move up and leave no gap in the table.
                    if (cells.length == 0) {
                        skippedRows++;
                    }
                    for (int j = 0; j < cells.length; j++) {
                        value = cells[j];
                        // Cells that would land past the last row or column are dropped rather
                        // than growing the table.
                        if ((startRow + i - skippedRows < jTable.getRowCount()) && (startCol + j < jTable.getColumnCount()) && jTable.isCellEditable(startRow + i - skippedRows, startCol + j)) {
                            jTable.setValueAt(value, startRow + i - skippedRows, startCol + j);
                        }
                    }
                }
                // The callback runs once, after every value is set. A table that implements
                // Callback takes precedence over its model.
                if (jTable instanceof Callback) {
                    ((Callback) jTable).afterPaste();
                } else if (jTable.getModel() instanceof Callback) {
                    ((Callback) jTable.getModel()).afterPaste();
                }

            } catch (Exception ex) {
                // Any failure, such as clipboard content that is not text, stops the paste here.
                // Values already written stay in the table.
                ex.printStackTrace();
            }
        }

    }

    /**
     * Only strings starting with "<html>" are changed. Each pass drops the first tag, from its '<'
     * to the next '>', and keeps the text on both sides. For example, "<html>abc</html>" leaves
     * "abc". With no "</" left, or no '>' after the first '<', the loop stops.
     */
    private String removeHtmlTags(String str) {
        if (str!=null&&str.startsWith("<html>")) {
            while (str.contains("<") && str.contains("</") && str.contains(">")) {
                int indexStart = str.indexOf("<");
                int indexEnd = str.indexOf(">", indexStart) + 1;
                if (indexEnd == 0)
                    break;

                str = str.substring(0, indexStart) + str.substring(indexEnd);
            }
        }

        return str;
    }

    /**
     * Implemented by the table or its model to adjust the data after a paste.
     */
    public interface Callback {

        /**
         * Questo metodo viene eseguito dopo un'operazione di incolla, dopo che
         * i dati copiati sono stati inseriti con JTable.setValueAt; consente di
         * modificarli successivamente.
         */
        public void afterPaste();

    }

}
