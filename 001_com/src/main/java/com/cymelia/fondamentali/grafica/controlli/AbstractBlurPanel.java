package com.cymelia.fondamentali.grafica.controlli;

import com.cymelia.fondamentali.grafica.GraphicLayer;
import com.cymelia.fondamentali.grafica.LayerPanel;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.awt.image.RescaleOp;

/**
 * Layer that covers the panel with a blurred, darkened picture of its content and draws a widget
 * with a label in the middle. While the picture is being made (isRendering) the panel paints its
 * normal content.
 */
public abstract class AbstractBlurPanel extends GraphicLayer {

    protected boolean blurEnabled = true;
    /** Brightness factor of the background picture, 1 = unchanged. */
    protected double brightness = 1;

    public AbstractBlurPanel(LayerPanel pannelloGrafico) {
        super(pannelloGrafico);
    }

    /** True while the background picture is being made. */
    public abstract boolean isRendering();

    public abstract void setBackBuffer(BufferedImage backBuffer);

    /** Paints the panel's content into an image, blurred and darkened as set. */
    protected BufferedImage renderBlurred(Graphics2D g) {
        // At least 1 pixel each way, since BufferedImage rejects a zero size, which the panel has
        // before layout.
        int w = Math.max(1, pannelloGrafico.getWidth());
        int h = Math.max(1, pannelloGrafico.getHeight());
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D ig = img.createGraphics();
        // Same hints as the target, so the picture matches the live panel.
        ig.setRenderingHints(g.getRenderingHints());
        // Filled first, because a TYPE_INT_RGB image starts black where disegna leaves pixels
        // untouched.
        ig.setColor(pannelloGrafico.getBackground());
        ig.fillRect(0, 0, w, h);
        pannelloGrafico.disegna(ig);
        ig.dispose();
        if (blurEnabled) {
            // A 5×5 box blur: each pixel becomes the mean of 25 neighbours, each weighted 1/25 =
            // 0.04.
            float[] k = new float[25];
            java.util.Arrays.fill(k, 1f / 25f);
            // EDGE_NO_OP leaves a 2-pixel border unblurred, where the kernel would reach outside
            // the image.
            img = new ConvolveOp(new Kernel(5, 5, k), ConvolveOp.EDGE_NO_OP, null).filter(img, null);
        }
        if (brightness != 1) {
            // Scales every colour channel, e.g. 0.5 turns 200 into 100; results above 255 clip at
            // 255.
            img = new RescaleOp((float) brightness, 0, null).filter(img, null);
        }
        return img;
    }

    /** @return the centre of a widget of the given size, raised to leave room for a label */
    protected Point2D.Double topLabelPosition(String text, Graphics2D g, Dimension widget) {
        double x = pannelloGrafico.getWidth() / 2.0;
        double y = pannelloGrafico.getHeight() / 2.0;
        if (text != null && !text.trim().isEmpty()) {
            // A label raises the widget by one line height to leave room below.
            y -= g.getFontMetrics().getHeight();
        }
        return new Point2D.Double(x, y);
    }

    /** @return where to draw the label, centred under a widget of the given size */
    protected Point2D.Double bottomLabelPosition(String text, Graphics2D g, Dimension widget) {
        Point2D.Double top = topLabelPosition(text, g, widget);
        // The label's left edge, half its width left of centre. text must not be null here.
        double x = top.x - g.getFontMetrics().stringWidth(text) / 2.0;
        double y = top.y + widget.getHeight() / 2.0 + g.getFontMetrics().getHeight() + 10;
        return new Point2D.Double(x, y);
    }
}
