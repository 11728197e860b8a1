/*
 * Table cell editor that gives each registered cell its own AutoComboBox, kept in a map keyed by
 * Point(row, column) in model indices. Every other cell shares one borderless JTextField.
 * getTableCellEditorComponent picks the component and records which kind is active, and
 * getCellEditorValue reads from that same kind, so both must belong to the same edit.
 */
package com.cymelia.fondamentali.stato;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.KeyListener;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

public class AutoComboCellEditor extends DefaultCellEditor {
   private AutoComboBox acb;
   private JTextField jtf;
   private HashMap<Point, AutoComboBox> mapAcb = new HashMap<Point, AutoComboBox>();

   public AutoComboCellEditor(AutoComboBox acb) {
      super(acb);
   }

   public Object getCellEditorValue() {
      // acb is non-null only when the last cell handed out had a combo. Otherwise the text field's
      // text is returned, and an empty field is created if none exists yet.
      if (acb != null)  return acb.getSelectedItem();
      if (jtf == null) {
         jtf = new JTextField();
         jtf.setBorder(null);
      }
      return jtf.getText();
   }

   public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

	  if (jtf == null) {
	         jtf = new JTextField();
	         jtf.setBorder(null);
     }
	  
	  int colI = column;
	  int rowI = row;
	  if ( table != null ) {
		  colI = table.convertColumnIndexToModel( column );
		  rowI = table.convertRowIndexToModel( row );
	  }
	  
	  // View indices are converted to model indices so the lookup still works after sorting or
	  // moving columns. setItems and getItems build keys from the indices they are given, so
	  // callers pass model indices.
	  Point pt = new Point( rowI, colI );
      AutoComboBox autoComboBox = mapAcb.get( pt );
      
      if ( autoComboBox != null ) {
    	acb = autoComboBox;
        // Dropping the text field makes the next plain edit and getCellEditorValue build a fresh
        // one.
        jtf = null;
		autoComboBox.setSelectedItem(value);
        return autoComboBox;
      } else {
    	acb = null;
      	jtf.setText(value == null ? "" : value.toString());
      	return jtf;
      }
   }

   public List<String> getItems( int rowIndex, int columnIndex ) {
	   Point pt = new Point( rowIndex, columnIndex );
	   
	   AutoComboBox autoComboBox = mapAcb.get( pt );
	   // Expects setItems to have registered a combo for this cell first.
	   return autoComboBox.getItems();
   }

   public AutoComboBox setItems( int rowIndex, int columnIndex, List<String>  items ) {
	   Point pt = new Point( rowIndex, columnIndex );
	   
	   // A null list unregisters the cell, so it edits as plain text again.
	   if ( items == null ) {
		   mapAcb.remove( pt );
		   return null;
	   }
	   
	   AutoComboBox autoComboBox = mapAcb.get( pt );
	   if ( autoComboBox == null ) {
		   autoComboBox = new AutoComboBox( new LinkedList<String>() );
		   autoComboBox.setItems( items );
		   mapAcb.put( pt, autoComboBox );
	   } else {
		   // Items are replaced only when the list differs, so an unchanged call keeps the combo's
		   // current model and selection.
		   if ( ! autoComboBox.getItems().equals( items ) ) {
			   autoComboBox.setItems( items );
		   }
	   } 
	   return autoComboBox;
   }
   
   public void setKeyListener( int rowIndex, int columnIndex, KeyListener newKeyListener ) {
	   Point pt = new Point( rowIndex, columnIndex );
	   
	   AutoComboBox autoComboBox = mapAcb.get( pt );
	   if ( autoComboBox == null ) return;
	   
	   // Every existing key listener is removed, so the new one is the only listener left, subject
	   // to the check in AutoComboBox.addKeyListener.
	   KeyListener[] listeners = autoComboBox.getKeyListeners();
	   for (int i = 0; i < listeners.length; i++) {
		  autoComboBox.removeKeyListener( listeners[i] );
	   }
	   
	   autoComboBox.addKeyListener(newKeyListener);
   }
}
