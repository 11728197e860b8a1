/*
 * Turns each non-null cell value into a label with the given function and lets the wrapped
 * renderer draw that label with the same selection, focus, row and column.
 */
package com.cymelia.fondamentali.stato;

import java.awt.Component;
import java.util.function.Function;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Table renderer that shows a label made from the cell value, through another renderer.
 */
public class TableLabelRenderer<T> implements TableCellRenderer {

    private final TableCellRenderer renderer;
    private final Function<T, ?> label;

    public TableLabelRenderer(TableCellRenderer renderer, Function<T, ?> label) {
        this.renderer = renderer;
        this.label = label;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The cast to T is unchecked, so a value of another type fails only inside the label
        // function. A null value skips the function.
        Object shown = value == null ? null : label.apply((T) value);
        return renderer.getTableCellRendererComponent(table, shown, isSelected, hasFocus, row, column);
    }
}
