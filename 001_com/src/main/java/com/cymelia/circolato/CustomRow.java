/*
 * Renders each list entry as a label showing value.toString() next to a fixed icon loaded from the
 * classpath, keeping the selection and focus colouring applied by the superclass call.
 */
package com.cymelia.circolato;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JList;

class CustomRow extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList list, Object value,
            int i, boolean isSelected, boolean cellHasFocus) {
        // The superclass call must come first because it sets colours and border; text and icon
        // are then overwritten on the same reused label.
        super.getListCellRendererComponent(list, value, i, isSelected, cellHasFocus);
        // value must be non-null, or toString throws.
        this.setText(value.toString());
        // A new ImageIcon is built from the resource on every render call.
        this.setIcon(new ImageIcon(getClass().getResource("/images/Client_CommentOnly.png")));
        return this;
    }
}
