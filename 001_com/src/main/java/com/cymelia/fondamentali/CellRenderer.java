package com.cymelia.fondamentali;

import com.cymelia.consist.CellColorProvider;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Table renderer that paints each cell with the colour its model gives (cell colour first, else
 * row colour) when the model is a {@link CellColorProvider}, with a text colour that stands out.
 */
public class CellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The component is reused for every cell, so colours of the previous cell are cleared.
        setBackground(null);
        setForeground(null);
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        TableModel model = table.getModel();
        // Selected cells keep the table's selection colours, so the model's colour shows only on
        // unselected cells.
        if (!isSelected && model instanceof CellColorProvider) {
            // The model is asked with model indices, because sorting or moving columns changes
            // view positions.
            int r = table.convertRowIndexToModel(row);
            int c = table.convertColumnIndexToModel(column);
            Color color = ((CellColorProvider) model).getCellColor(r, c);
            // The cell colour wins; the row colour is used only when the cell has none.
            if (color == null) {
                color = ((CellColorProvider) model).getRowColor(r, c);
            }
            if (color != null) {
                setBackground(color);
                // Perceived brightness on a 0 to 255 scale. For example, pure red gives 0.299 *
                // 255 ≈ 76, below 140, so its text is white.
                double luminance = 0.299 * color.getRed() + 0.587 * color.getGreen() + 0.114 * color.getBlue();
                setForeground(luminance > 140 ? Color.BLACK : Color.WHITE);
            }
        }
        return this;
    }
}
