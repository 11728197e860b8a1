/*
 * Draws a list of icons as one horizontal strip: width is the sum of their widths, height the
 * tallest height, and paintIcon advances x by each width while centring each icon vertically.
 */
package com.cymelia.consist;

import java.awt.Component;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

/**
 * Several icons drawn as one, left to right, each centred vertically.
 */
class StackIcon implements Icon {
    private final List<Icon> icons;

    StackIcon(List<Icon> icons) {
        this.icons = new ArrayList<>(icons);
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        int height = getIconHeight();
        for (Icon icon : icons) {
            // For heights 16 and 10, the shorter icon is drawn at y + 3.
            icon.paintIcon(c, g, x, y + (height - icon.getIconHeight()) / 2);
            x += icon.getIconWidth();
        }
    }

    @Override
    public int getIconWidth() {
        int width = 0;
        for (Icon icon : icons)
            width += icon.getIconWidth();
        return width;
    }

    @Override
    public int getIconHeight() {
        int height = 0;
        for (Icon icon : icons)
            height = Math.max(height, icon.getIconHeight());
        return height;
    }
}
