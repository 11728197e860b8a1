package com.cymelia.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer that paints single cells with a background colour. Cells are addressed by model row
 * and column, so the colours stay with their data when the table is sorted.
 */
class ColoredCellRenderer extends DefaultTableCellRenderer {

    private final Map<Point, Color> cellColors = new HashMap<>();

    void setCellColor(int row, int column, Color color) {
        // Row and column are model indices.
        cellColors.put(new Point(row, column), color);
    }

    void clearCellColors() {
        cellColors.clear();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // Convert view indices so the lookup matches the model indices used by setCellColor.
        Color color = cellColors.get(new Point(table.convertRowIndexToModel(row), table.convertColumnIndexToModel(column)));
        if (!isSelected) {
            // The renderer is reused for every cell. Uncoloured cells must reset the background,
            // or the previous cell's colour would stay. Selected cells keep the selection colour.
            setBackground(color != null ? color : table.getBackground());
        }
        return this;
    }
}
