/*
 * Swing cell renderer that colours each table cell from two checks on TableModelLinea: cells it
 * reports as not valid get a pink background, and modified cells get a highlighted foreground.
 */
package com.cymelia.editorlinee;

import com.cymelia.editor.ColorUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class CellRenderer extends DefaultTableCellRenderer {

  ModelloLinea modello;
  private TableModelLinea tableModelLinea;
  
  CellRenderer(ModelloLinea modello, TableModelLinea tableModelLinea) {
    super();
    this.modello = modello;
    this.tableModelLinea = tableModelLinea;
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value,
      boolean isSelected, boolean hasFocus, int row, int column) {
    // The one renderer component is reused for every cell, so colours left by the previous cell
    // are cleared before the superclass applies the table's own colours.
    setBackground(null);
    setForeground(null);
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
        column);
    
    boolean valido = tableModelLinea.isCellaValida(row, column);
    boolean modificato = tableModelLinea.isCellaValoreModificato(row, column);
    if (!valido) {
      setBackground(new Color(252, 157, 159));
      setForeground(ColorUtils.contrastColor(getBackground()));
    }
    if (isSelected && hasFocus)
      setBackground(getBackground().brighter());

    // Runs after the validity step, so for a cell that is both invalid and modified this
    // foreground replaces the contrast colour set above.
    if (modificato)
      setForeground(ColorUtils.pickColor(getBackground(), Color.YELLOW, Color.ORANGE.darker()));
    
    return this;

  }

}
