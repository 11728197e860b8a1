package com.cymelia.consist;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders cells greyed and italic on rows the permission check allows, and applies an optional
 * per-cell background colour.
 */
public class RowStateCellRenderer extends DefaultTableCellRenderer {
    
    private final RowPermissionCheck rowStateModel;
    private CellColorProvider colorProvider;

    RowStateCellRenderer(RowPermissionCheck model, CellColorProvider colorProvider) {
        this.rowStateModel = model;
        this.colorProvider = colorProvider;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table,
            Object value, boolean selected, boolean focused,
            int row, int column) {

        // Clears explicit colours first, because this renderer component is reused across cells
        // and would otherwise keep the previous cell's colours.
        super.setForeground(null);
        super.setBackground(null);
        super.getTableCellRendererComponent(
                table, value, selected, focused, row, column);
        
        // The row check receives the view row index, while the colour provider below receives
        // model indices; these differ once the table is sorted or filtered.
        if (rowStateModel.isRowAllowed(row)) {
            setFont(new Font(table.getFont().getName(),
                    Font.ITALIC, table.getFont().getSize()));
            setForeground(Color.GRAY);
        } else {
            setForeground(UIManager.getDefaults().getColor("Table.foreground"));
        }
        // A null provider, or a null colour, leaves the default background from the superclass
        // call.
        Color color = colorProvider == null ? null : 
                colorProvider.getCellColor(
                    table.convertRowIndexToModel(row),
                    table.convertColumnIndexToModel(column));
        if (color != null)
            setBackground(color);
        return this;
    }
}
