package com.cymelia.micro;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell renderer used for fix the row displayed on the Minimum Running Time Previewer
 * table
 */
public class MinRunningTimePreviewerCellRenderer extends DefaultTableCellRenderer {
    /**
     * Renders rows whose minimum running time has not changed in grey italics and the rest in
     * plain text with the table's normal foreground.
     */
    private final Color foreground = UIManager.getDefaults().getColor("Table.foreground");
    private final Color unchangedForeground = Color.GRAY;
    private final MinRunningTimePreviewerTableModel tableModel;
    
    public MinRunningTimePreviewerCellRenderer(MinRunningTimePreviewerTableModel tableModel) {
        this.tableModel = tableModel;
    }
    
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Colours are reset before the superclass call, so settings from the previously rendered
        // cell are not reused.
        super.setForeground(null);
        super.setBackground(null);
        
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        
        Font f;
        Color c;
        
        // The view row is converted to the model row so that sorting or filtering still checks the
        // right row. Without a model every row is drawn as changed.
        if (tableModel == null || tableModel.isMRTChanged(table.convertRowIndexToModel(row))) {
            f = new Font(table.getFont().getName(), Font.PLAIN, table.getFont().getSize());
            c = foreground;
        } else {
            f = new Font(table.getFont().getName(), Font.ITALIC, table.getFont().getSize());
            c = unchangedForeground;
        }
            
        setFont(f);
        setForeground(c);
          
        return this;
    }
}
