/*
 * Paints the owning ColorPickerPanel's current color as a swatch. Panels under 20 pixels in either
 * direction get a plain filled rectangle; larger ones get a rounded line with a darker, wider
 * shadow line drawn beneath it. The color is read from the owner's colore field on every repaint,
 * so the owner must repaint this panel after changing it.
 */
package com.cymelia.fondamentali;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Line2D;

import javax.swing.JPanel;

//~--- classes ----------------------------------------------------------------

class ColorLinePanel extends JPanel {
    //~--- fields -------------------------------------------------------------

    final ColorPickerPanel jp;

    //~--- constructors -------------------------------------------------------

    ColorLinePanel(ColorPickerPanel jp) {
        super();
        this.jp = jp;
    }

    //~--- methods ------------------------------------------------------------

    @Override
    protected void paintComponent(Graphics g) {
        Color oldColor = g.getColor();
        super.paintComponent(g);

        Graphics2D g2 = (Graphics2D) g;

        g2.setColor(jp.colore);

        // The line runs from x=10 to x=width-10, so below 20 pixels it would be empty or
        // backwards; the whole area is filled instead.
        if ((this.getHeight() < 20) || (this.getWidth() < 20)) {
            g2.fillRect(0, 0, this.getWidth(), this.getHeight());
        } else {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                RenderingHints.VALUE_ANTIALIAS_ON);

            BasicStroke stroke1 = new BasicStroke(12, BasicStroke.CAP_ROUND,
                                      BasicStroke.JOIN_ROUND);
            BasicStroke stroke2 = new BasicStroke(14, BasicStroke.CAP_ROUND,
                                      BasicStroke.JOIN_ROUND);
            Line2D.Double dot1 = new Line2D.Double(10, this.getHeight() / 2,
                                     this.getWidth() - 10, this.getHeight() / 2);
            // The shadow line sits 0.9 pixels lower and its stroke is 2 pixels wider, so it shows
            // as a thin dark rim, mostly along the bottom.
            Line2D.Double dot2 = new Line2D.Double(10,this.getHeight() / 2+ 0.9f,
                                     this.getWidth() - 10, this.getHeight() / 2+ 0.9f);
            Stroke oldStroke = g2.getStroke();
            
            // Halving each channel and then calling darker gives the shadow tone; for example
            // (200, 100, 40) becomes (100, 50, 20), then about (70, 35, 14). A disabled panel uses
            // fixed grays instead.
            g2.setColor(isEnabled() ? new Color(jp.colore.getRed()/2, jp.colore.getGreen()/2, jp.colore.getBlue()/2).darker() :
                        new Color(100, 100, 100));
            g2.setStroke(stroke2);
            g2.draw(dot2);
            
            g2.setColor(isEnabled() ? jp.colore : new Color(150, 150, 150));
            g2.setStroke(stroke1);
            g2.draw(dot1);
            
            // The stroke here and the color below are put back so later painting with the same
            // Graphics is unaffected.
            g2.setStroke(oldStroke);
        }
        
        g2.setColor(oldColor);
    }
}
