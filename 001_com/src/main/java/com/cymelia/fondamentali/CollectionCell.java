package com.cymelia.fondamentali;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;

import javax.swing.JPanel;

/**
 * Sample of a line stroke: a horizontal line across the middle, drawn with the stroke. Also used
 * as a table cell.
 */
public class CollectionCell extends JPanel {

    private BasicStroke stroke;

    public BasicStroke getStroke() {
        return stroke;
    }

    /** @param stroke the stroke to show; null shows nothing */
    public void setStroke(BasicStroke stroke) {
        this.stroke = stroke;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (stroke != null) {
            // A copy of the graphics keeps the stroke and hints from reaching other painting. It
            // is disposed at the end.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(getForeground());
            g2.setStroke(stroke);
            // The line leaves 4 pixels free at each end. The middle is computed as a double, so
            // odd heights stay centred.
            g2.draw(new Line2D.Double(4, getHeight() / 2.0, getWidth() - 4, getHeight() / 2.0));
            g2.dispose();
        }
    }
}
