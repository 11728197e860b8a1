/*
 * Table renderer that, for a CollectionCell value, returns that value itself as the painted
 * component and records it under its model row (converted from the view row, so sorting doesn't
 * change the key). Any other value gets the standard DefaultTableCellRenderer label.
 */
package com.cymelia.editor;

import com.cymelia.fondamentali.CollectionCell;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class CollectionCellRenderer extends DefaultTableCellRenderer{

    private Map<Integer,CollectionCell> mapRenderers;
    private CollectionTableModel collezioniTM;
    
    protected CollectionCellRenderer(CollectionTableModel collezioniTM){
        mapRenderers=new HashMap<>();
        this.collezioniTM=collezioniTM;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Focus is passed as false, so the default label never draws a focus border.
        Component cell = super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
        if(value instanceof CollectionCell){
            mapRenderers.put(table.convertRowIndexToModel(row),(CollectionCell)value);
            return (CollectionCell) value;
        }
        return cell;
    }
}
