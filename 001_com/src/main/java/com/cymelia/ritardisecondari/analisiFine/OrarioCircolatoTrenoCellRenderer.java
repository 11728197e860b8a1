/*
 * Renders cells of a train's running-timetable table, styling each cell by asking the table model
 * whether its row has a defined running record and whether that record is interpolated. Defined,
 * non-interpolated rows use a plain font and the look-and-feel foreground. All other rows are gray
 * italic. Unselected rows get a dark red background if undefined, or alternating black and darker
 * gray otherwise.
 */
package com.cymelia.ritardisecondari.analisiFine;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class OrarioCircolatoTrenoCellRenderer extends DefaultTableCellRenderer {
    
    private OrarioTrenoCircolatoTableModel tableModel;
    
    public OrarioCircolatoTrenoCellRenderer(OrarioTrenoCircolatoTableModel tableModel) {
        this.tableModel = tableModel;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The model is queried by model index, so the view row is converted first. Otherwise,
        // after sorting or filtering, styles would belong to the wrong row.
        int rowModel = table.convertRowIndexToModel(row);
        // The superclass sets the default font and colours first, and the lines below then
        // override them.
        Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // Set del font; normale se corrispondente a riga circolato vera e propria, corsivo altrimenti
        if (tableModel.isRigaCircolatoDefinita(rowModel) && !tableModel.isRigaInterpolata(rowModel)) {
            Font font = c.getFont().deriveFont(Font.PLAIN);
            c.setFont(font);
            c.setForeground(UIManager.getDefaults().getColor("Table.foreground"));
        }
        else {
            Font font = c.getFont().deriveFont(Font.ITALIC);
            c.setFont(font);
            Color color = Color.GRAY;
            c.setForeground(color);
        }
        if (!isSelected) {
            Color color;
            if (!tableModel.isRigaCircolatoDefinita(rowModel))
                color = Color.RED.darker().darker();
            else if (rowModel%2==0)
                color = Color.BLACK;
            else
                color = Color.DARK_GRAY.darker();
            c.setBackground(color);
        }
        else {
            // Selected rows keep the selection background set by the superclass, and white text
            // overrides the foreground chosen above.
            c.setForeground(Color.WHITE);
        }
        
        return c;
    }
    
}
