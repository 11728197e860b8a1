/*
 * Paints a 16 by 16 icon holding a 9-pixel filled circle in the foreground colour, over a filled
 * square of the background colour when one is given.
 */
package com.cymelia.ot.distribuzioni;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

public class DistribuzioniTreeGroupIcon implements Icon {

    private int width = 16;
    private int height = 16;
    private int diam = 9;
    private Color foreground;
    private Color background;

    public DistribuzioniTreeGroupIcon(Color foreground, Color background) {
        super();
        this.foreground = foreground;
        this.background = background;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // Drawing on a copy of g and disposing it afterwards leaves the caller's Graphics settings
        // unchanged.
        Graphics2D g2 = (Graphics2D) g.create();

        if (this.background != null) {
            g2.setColor(this.background);
            g2.fillRect(0, 0, width, height);
        }
        g2.setColor(this.foreground);
        // The circle starts at (16-9)/2+1 = 4 across and (16-9)/2 = 3 down; integer division
        // rounds 3.5 down, and the +1 moves the dot one pixel right.
        g2.fillOval((width - diam) / 2 + 1, (height - diam) / 2, diam, diam);

        g2.dispose();
    }

    @Override
    public int getIconWidth() {
        return width;
    }

    @Override
    public int getIconHeight() {
        return height;
    }
}
