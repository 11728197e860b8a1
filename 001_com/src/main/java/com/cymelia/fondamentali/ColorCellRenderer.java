/*
 * Paints a Color cell value as a label whose opaque background is that colour, with a tooltip
 * giving its RGB parts. One instance paints every cell of the column.
 */
package com.cymelia.fondamentali;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a Color cell as a filled box, optionally framed by the table's background.
 */
public class ColorCellRenderer extends JLabel implements TableCellRenderer {

    private final boolean isBordered;

    public ColorCellRenderer(boolean isBordered) {
        this.isBordered = isBordered;
        // JLabel is not opaque by default, and without this the background colour would not be
        // painted.
        setOpaque(true);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object color, boolean isSelected, boolean hasFocus, int row, int column) {
        // A null or non-colour value shows the table background, and the tooltip gives its RGB.
        Color c = color instanceof Color ? (Color) color : table.getBackground();
        setBackground(c);
        if (isBordered) {
            // The frame is 2 pixels above and below, 5 at the sides, and takes the selection
            // colour, so selection shows around the colour box instead of covering it.
            setBorder(BorderFactory.createMatteBorder(2, 5, 2, 5, isSelected ? table.getSelectionBackground() : table.getBackground()));
        }
        setToolTipText("RGB " + c.getRed() + ", " + c.getGreen() + ", " + c.getBlue());
        return this;
    }
}
