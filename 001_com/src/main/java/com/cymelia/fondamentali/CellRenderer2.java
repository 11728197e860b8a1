/*
 * Colours each table cell by the state its CellValidator model reports for it. The three checks
 * run in a fixed order, and the first one that holds picks the background, so a cell passing all
 * three keeps the default look. Models that are not a CellValidator get the plain default
 * rendering.
 */
package com.cymelia.fondamentali;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table renderer for a {@link CellValidator} model: invalid cells red, required values missing
 * orange, warnings yellow.
 */
public class CellRenderer2 extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // One component paints every cell, so a colour left from the previous cell must be cleared
        // before default rendering.
        setBackground(null);
        setForeground(null);
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (table.getModel() instanceof CellValidator) {
            CellValidator v = (CellValidator) table.getModel();
            // The validator is asked in model coordinates, so sorting or moving columns keeps
            // colours on the right cells.
            int r = table.convertRowIndexToModel(row);
            int c = table.convertColumnIndexToModel(column);
            Color color = null;
            // An invalid cell shows as invalid even when it is also missing or warned.
            if (!v.isCellaValida(r, c)) {
                color = new Color(252, 157, 159);
            } else if (v.isValoreObbligatorioMancante(r, c)) {
                color = new Color(255, 200, 120);
            } else if (v.isCellaWarning(r, c)) {
                color = new Color(255, 240, 150);
            }
            if (color != null) {
                // Unlike CellRenderer, selection does not skip the colouring: it darkens it, so a
                // selected cell still shows its state.
                setBackground(isSelected ? color.darker() : color);
                setForeground(Color.BLACK);
            }
        }
        return this;
    }
}
