package com.cymelia.consist;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders permission and timetable cells: icon items with their icon and tooltip, colours as a
 * swatch, rows the check allows greyed and italic, and rows marked in coloredRows on their colour.
 */
public class PermessiCellRenderer extends DefaultTableCellRenderer {

    /** Background colour by model row. */
    final Map<Integer, Color> coloredRows = new HashMap<>();
    /**
     * When rowCheck is null, as with the no-argument constructor, no row is ever greyed.
     */
    private final RowPermissionCheck rowCheck;
    /**
     * When colorProvider is null, only coloredRows can give a row a background.
     */
    private final CellColorProvider colorProvider;

    public PermessiCellRenderer() {
        this(null, null);
    }

    public PermessiCellRenderer(RowPermissionCheck rowCheck, CellColorProvider colorProvider) {
        this.rowCheck = rowCheck;
        this.colorProvider = colorProvider;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused,
            int row, int column) {
        // The component is reused across cells, so the previous cell's colours and icon go first.
        super.setForeground(null);
        super.setBackground(null);
        setIcon(null);
        setToolTipText(null);
        super.getTableCellRendererComponent(table, value, selected, focused, row, column);
        if (value instanceof LabeledIconItem) {
            LabeledIconItem item = (LabeledIconItem) value;
            setIcon(item.icon);
            setText(item.text);
            setToolTipText(item.tooltip);
        } else if (value instanceof Color) {
            // A colour value is shown only as a swatch, with no text. The method returns here, so
            // the swatch colour wins even on a selected row, and row greying and row colours are
            // skipped.
            setText("");
            setBackground((Color) value);
            return this;
        }
        // Rows the check allows are drawn grey and italic; every other row gets the look-and-feel
        // table foreground.
        if (rowCheck != null && rowCheck.isRowAllowed(row)) {
            setFont(new Font(table.getFont().getName(), Font.ITALIC, table.getFont().getSize()));
            setForeground(Color.GRAY);
        } else {
            setForeground(UIManager.getDefaults().getColor("Table.foreground"));
        }
        // Both colour sources are keyed by model row and column, so the view indices are converted
        // first. A row keeps its colour when the table is sorted or filtered.
        int modelRow = table.convertRowIndexToModel(row);
        Color color = colorProvider == null ? null
                : colorProvider.getCellColor(modelRow, table.convertColumnIndexToModel(column));
        // An entry in coloredRows overrides the provider's colour for every cell of that row.
        if (coloredRows.containsKey(modelRow))
            color = coloredRows.get(modelRow);
        // Selected cells keep the selection background, so a row colour never hides the selection.
        if (color != null && !selected)
            setBackground(color);
        return this;
    }
}
