/*
 * Lets each DatiColoredListCellModel item choose its own text and colours, selected and not. The
 * default rendering runs first and sets the list's colours for the selection state, and then only
 * the item's non-null colours replace them. Other values keep the default rendering.
 */
package com.cymelia.fondamentali;

import com.cymelia.strutture.DatiColoredListCellModel;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * List renderer for {@link DatiColoredListCellModel} items: each item gives its own colours,
 * selected and not; colours it leaves null keep the list's.
 */
public class ColoredListCellRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // Runs first so the list's colours are in place for every colour the item leaves null.
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof DatiColoredListCellModel) {
            DatiColoredListCellModel m = (DatiColoredListCellModel) value;
            // Shows getValore rather than the item's toString.
            setText(m.getValore());
            if (isSelected) {
                if (m.backgroundSelected != null) setBackground(m.backgroundSelected);
                if (m.foregroundSelected != null) setForeground(m.foregroundSelected);
            } else {
                if (m.backgroundNotSelected != null) setBackground(m.backgroundNotSelected);
                // When not selected, foregroundNotSelected wins and fontColor counts only when it
                // is null; a selected item never uses fontColor.
                if (m.foregroundNotSelected != null) setForeground(m.foregroundNotSelected);
                else if (m.fontColor != null) setForeground(m.fontColor);
            }
        }
        return this;
    }
}
