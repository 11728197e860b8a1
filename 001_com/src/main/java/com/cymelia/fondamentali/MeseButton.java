package com.cymelia.fondamentali;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;

import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
 * Button to step the shown month, drawn as arrows pointing WEST (back) or EAST (forward).
 */
public class MeseButton extends JButton {

    private final int direction;
    private final int arrows;
    private final int size;

    /**
     * @param direction {@link SwingConstants#WEST} or {@link SwingConstants#EAST}
     * @param arrows how many arrows are drawn
     * @param size half height of an arrow, in pixels
     */
    public MeseButton(int direction, int arrows, int size) {
        this.direction = direction;
        this.arrows = arrows;
        this.size = size;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // A copy of the graphics keeps antialiasing and the colour from reaching the button's own
        // painting.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Disabled buttons draw lighter arrows.
        g2.setColor(isEnabled() ? getForeground() : getForeground().brighter());
        int cy = getHeight() / 2;
        // Arrows are centred and packed edge to edge, each size pixels wide. For example, width 40
        // with 2 arrows of size 6 starts at x = 14.
        int start = (getWidth() - arrows * size) / 2;
        for (int i = 0; i < arrows; i++) {
            int x = start + i * size;
            Polygon p = new Polygon();
            // Any direction other than WEST draws arrows pointing east.
            if (direction == SwingConstants.WEST) {
                p.addPoint(x + size, cy - size);
                p.addPoint(x, cy);
                p.addPoint(x + size, cy + size);
            } else {
                p.addPoint(x, cy - size);
                p.addPoint(x + size, cy);
                p.addPoint(x, cy + size);
            }
            g2.fill(p);
        }
        g2.dispose();
    }
}
