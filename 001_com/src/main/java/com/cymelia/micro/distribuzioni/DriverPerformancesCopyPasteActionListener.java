/*
 * Adds Ctrl+C and Ctrl+V to a JTable, exchanging tab-separated text with the system clipboard.
 * Copy writes the selected cells in view order. Paste parses the clipboard text into a grid,
 * repeats it across the selection or extends past it, converts each cell to a Double and writes it
 * straight into the table model.
 */
package com.cymelia.micro.distribuzioni;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;

class DriverPerformancesCopyPasteActionListener implements ActionListener {
	
  private String rowstring,value;
  private Clipboard system;
  private StringSelection stsel;
  private JTable jTable;
  
  /**
   * The bindings fire only while the table has focus, and they send the action commands that
   * actionPerformed dispatches on.
   */
  public DriverPerformancesCopyPasteActionListener(JTable table) {
    this.jTable = table;
    KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C,
      InputEvent.CTRL_MASK,false);
    KeyStroke paste = KeyStroke.getKeyStroke(KeyEvent.VK_V,
      InputEvent.CTRL_MASK,false);
    jTable.registerKeyboardAction(this,"Copy",copy,JComponent.WHEN_FOCUSED);
    jTable.registerKeyboardAction(this,"Paste",paste,JComponent.
      WHEN_FOCUSED);
    system = Toolkit.getDefaultToolkit().getSystemClipboard();
  }
  
  @Override
  public void actionPerformed(ActionEvent actionEvent) {
    if (actionEvent.getActionCommand().compareTo("Copy") == 0) {
      // Rows are joined by newlines, and every cell, including the last in a row, is followed by a
      // tab; a null value is written as the text null.
      StringBuffer sbf = new StringBuffer();
      int[] numcols = jTable.getSelectedColumns();
      int[] numrows = jTable.getSelectedRows();
      for (int row : numrows) {
        if(sbf.length() > 0) {
        	sbf.append("\n");
        }
        for (int col : numcols) {
        	sbf.append(jTable.getValueAt(row, col));
        	sbf.append("\t");
        }
      }
      stsel = new StringSelection(sbf.toString());
      system.setContents(stsel, stsel);
    } if(actionEvent.getActionCommand().compareTo("Paste") == 0) {
      
      // Paste assumes at least one selected row and one selected column; the selection arrays are
      // in ascending order, so their last entries give the bottom-right corner.
      int startRow = jTable.getSelectedRows()[0];
      int startCol = jTable.getSelectedColumns()[0];
      
      int maxSelectedRow = jTable.getSelectedRows()[jTable.getSelectedRowCount() - 1];
      int maxSelectedCol = jTable.getSelectedColumns()[jTable.getSelectedColumnCount() - 1];
      
      int maxRow = 0;
      int maxCol = 0;
      
      List<List<String>> clipData = new ArrayList<List<String>>();
      
      try {
        String trString = (String) (system.getContents(this)
          .getTransferData(DataFlavor.stringFlavor));
        // StringTokenizer drops empty tokens, so blank lines and empty cells between tabs vanish
        // and later values shift left.
        StringTokenizer str = new StringTokenizer(trString, "\n");
        while (str.hasMoreTokens()) {
          rowstring = str.nextToken();
          StringTokenizer str2 = new StringTokenizer(rowstring, "\t");
          int colCount = 0;
          List<String> rowData = new ArrayList<String>();
          while (str2.hasMoreTokens()) {
            rowData.add(str2.nextToken());
            ++colCount;
          }
          if (colCount > maxCol) {
        	  maxCol = colCount;
          }
          clipData.add(rowData);
          ++maxRow;
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      
      if (maxRow == 0) {
    	  return;
      }
      
      // The filled area reaches the larger of the selection and the clipboard block, cut off at
      // the table's edge: rows 2 to 7 selected with two copied rows fills rows 2 to 7, while row 2
      // alone with three copied rows fills rows 2 to 4.
      int newMaxSelectedRow = Math.max(maxSelectedRow, startRow + maxRow - 1);
      int newMaxSelectedCol = Math.max(maxSelectedCol, startCol + maxCol - 1);
      
      // Model rows are fixed before any write, so a view change caused by a write cannot redirect
      // later cells.
      Map<Integer, Integer> convertedRows = new HashMap<Integer, Integer>();
      for (int selectedRow = startRow; selectedRow <= newMaxSelectedRow
    		  && selectedRow < jTable.getRowCount(); selectedRow++) {
    	  convertedRows.put(selectedRow, jTable.convertRowIndexToModel(selectedRow));
      }
      
      for (int selectedRow = startRow; selectedRow <= newMaxSelectedRow
    		  && selectedRow < jTable.getRowCount(); selectedRow++) {
        
        for(int selectedCol = startCol; selectedCol <= newMaxSelectedCol
        		&& selectedCol < jTable.getColumnCount(); selectedCol++) {
          
          // The modulo repeats the clipboard block; for row 5 with startRow 2 and two copied rows,
          // dataRow is 3 % 2 = 1.
          int dataRow = (selectedRow - startRow) % maxRow;
          int dataCol = (selectedCol - startCol) % maxCol;
          
          Double value = null;
          try {
        	  // Non-numeric text, or a column missing from a shorter row, leaves value null, and
        	  // that null is written to the cell.
        	  value = Double.parseDouble(clipData.get(dataRow).get(dataCol));
          } catch (Exception ex) { }
          
          jTable.getModel().setValueAt(value, convertedRows.get(selectedRow),
            jTable.convertColumnIndexToModel(selectedCol));
        }
      }
    }
  }
  
}
