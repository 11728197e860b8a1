/*
 * Adds spreadsheet-style Ctrl+C and Ctrl+V to a JTable through the system clipboard, with
 * tab-separated columns and newline-separated rows. The constructor binds both keystrokes to this
 * listener while the table has focus, and actionPerformed tells them apart by command string.
 * Paste writes only into cells that exist and are editable, then notifies a Callback found on the
 * table or, failing that, on its model.
 */
package com.cymelia.editorlinee;

import com.cymelia.fondamentali.dialogs.Dialogs;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;

public class CopyPasteAdapter implements ActionListener {

  /**
   * Implemented by the table or its model to be told once a paste has finished writing cells.
   */
  public interface Callback {
    void afterPaste();
  }
  
	private String rowstring;
	private String value;
	/**
	 * Fetched in the constructor; copy fetches it again, and paste reads whichever instance was
	 * stored last.
	 */
	private Clipboard system;
	private StringSelection stSel;
	private JTable jTable;

	public CopyPasteAdapter(JTable jTable) {
		this.jTable = jTable;
		KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK, false);
		KeyStroke paste = KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK, false);
		this.jTable.registerKeyboardAction(this, "Copy", copy, JComponent.WHEN_FOCUSED);
		this.jTable.registerKeyboardAction(this, "Paste", paste, JComponent.WHEN_FOCUSED);
		system = Toolkit.getDefaultToolkit().getSystemClipboard();
	}
	
	public JTable getJTable() {
	  return jTable;
	}
	
	public void setJTable(JTable jTable) {
	  this.jTable = jTable;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		if (event.getActionCommand().compareTo("Copy") == 0) {
			StringBuilder sbf = new StringBuilder();
			// Check to ensure we have selected only a contiguous block of  cells
			int numcols = jTable.getSelectedColumnCount();
			int numrows = jTable.getSelectedRowCount();
			int[] rowsselected = jTable.getSelectedRows();
			int[] colsselected = jTable.getSelectedColumns();
			// A selection is accepted only if rows and columns each form an unbroken range: for
			// rows {2,3,4}, 3-1 equals 4-2, but rows {2,4} give 1 against 2 and are rejected with
			// a warning.
			if (!((numrows - 1 == rowsselected[rowsselected.length - 1] - rowsselected[0] && numrows == rowsselected.length) && (numcols - 1 == colsselected[colsselected.length - 1] - colsselected[0] && numcols == colsselected.length))) {
			  Dialogs.showMessageWithType(null, "Invalid Copy Selection", "Invalid Copy Selection", JOptionPane.WARNING_MESSAGE);
				return;
			}
			for (int i = 0; i < numrows; i++) {
				for (int j = 0; j < numcols; j++) {
					sbf.append(jTable.getValueAt(rowsselected[i], colsselected[j]));
					if (j < numcols - 1)
						sbf.append("\t");
				}
				// Every row, the last included, ends with a newline; on paste String.split drops
				// the trailing empty piece, so no extra row appears.
				sbf.append("\n");
			}
			stSel = new StringSelection(sbf.toString());
			system = Toolkit.getDefaultToolkit().getSystemClipboard();
			system.setContents(stSel, stSel);
		}
		if (event.getActionCommand().compareTo("Paste") == 0) {
			
		  // Pasting starts at the first selected cell: with clipboard rows "a b" and "c d" and
		  // cell (5,1) selected, a goes to (5,1), b to (5,2), c to (6,1) and d to (6,2).
		  int startRow = (jTable.getSelectedRows())[0];
			int startCol = (jTable.getSelectedColumns())[0];
			int emptyRowsSkipped = 0;
			try {
				String trString = (String) (system.getContents(this).getTransferData(DataFlavor.stringFlavor));
				String[] lines = trString.split("\n");
				for (int i = 0; i < lines.length; i++) {
					rowstring = lines[i];
					String[] cells = rowstring.split("\t");
					// A line of only tabs splits into zero cells; counting it moves every later
					// line up one row, so it leaves no gap.
					if (cells.length == 0) {
						emptyRowsSkipped++;
					}
					for (int j = 0; j < cells.length; j++) {
						value = cells[j];
						if (startRow + i - emptyRowsSkipped < jTable.getRowCount() && startCol + j < jTable.getColumnCount() && jTable.isCellEditable(startRow + i - emptyRowsSkipped, startCol + j)) {
							jTable.setValueAt(value, startRow + i- emptyRowsSkipped, startCol + j);
						}
					}
				}
				if(jTable instanceof Callback) {
				  ((Callback)jTable).afterPaste();
				} else if(jTable.getModel() instanceof Callback) {
				  ((Callback)jTable.getModel()).afterPaste();
				}
			} catch (IOException exception) {
			} catch (Exception e) {
			  e.printStackTrace();  
			}
		}
	} 
}
