/*
 * Draws a full-panel overlay: a cached blurred and darkened picture of the panel, an orange arc in
 * the middle, an optional cancel cross on the arc's centre and an optional white label under it.
 * The arc either spins, by asking for a new repaint after every paint, or shows progress over
 * maximum once setProgress has been called. The picture is made on the first paint after
 * construction or a resize and reused afterwards.
 */
package com.cymelia.fondamentali.grafica.controlli;

import com.cymelia.fondamentali.Cancellable;
import com.cymelia.fondamentali.grafica.GraphicObject;
import com.cymelia.fondamentali.grafica.LayerPanel;
import com.cymelia.fondamentali.grafica.tween.Timeline;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.HashSet;

/**
 * Blocking layer showing the progress of a task as an arc, with a label and, for a task that can
 * be cancelled, a cross that cancels it.
 */
public class ArcProgressPanel extends AbstractBlurPanel {

    /**
     * Size of the arc's bounding box, shared by every instance; the cross is a third of it in each
     * direction.
     */
    static int defaultWidth = 80;
    static int defaultHeight = 80;

    /** The cross that cancels the task. */
    final CloseMarker closeMarker = new CloseMarker();
    /** Timeline of a running progress animation, null when none. */
    Timeline backwardTimeline;
    private final String text;
    private final boolean cancelable;
    private final Cancellable cancellaCommand;
    private final HighlightHandle handle;
    private BufferedImage backBuffer;
    private boolean rendering = false;
    private double progress = 0;
    private double maxProgress = 100;
    private boolean useCustomAngles = true;

    public ArcProgressPanel(LayerPanel pannelloGrafico, boolean blur, double brightness, String text, boolean cancelable, Cancellable cancellaCommand) {
        super(pannelloGrafico);
        setEditabile(cancelable);
        setRotabile(false);
        setZoomabile(false);
        setTraslabile(false);
        setTranslucent(false);
        setUsaBackBuffer(false);
        this.blurEnabled = blur;
        this.brightness = brightness;
        this.text = text;
        this.cancelable = cancelable;
        this.cancellaCommand = cancellaCommand;
        this.handle = new HighlightHandle(this, this);
    }

    /** With custom angles (the default) the arc spins; otherwise it shows progress / maximum. */
    public void setUseCustomAngles(boolean useCustomAngles) {
        this.useCustomAngles = useCustomAngles;
        pannelloGrafico.repaint();
    }

    public void setMaxProgress(double maxProgress) {
        this.maxProgress = maxProgress;
        pannelloGrafico.repaint();
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
        // Setting a value switches the arc from spinning to showing progress;
        // setUseCustomAngles(true) brings the spin back.
        this.useCustomAngles = false;
        pannelloGrafico.repaint();
    }

    @Override
    public boolean isRendering() {
        return rendering;
    }

    @Override
    public void setBackBuffer(BufferedImage backBuffer) {
        this.backBuffer = backBuffer;
    }

    @Override
    public void resizedEvent() {
        backBuffer = null;
    }

    @Override
    public boolean isPrintable() {
        return false;
    }

    @Override
    public boolean isOggettiGraficiModificati() {
        return false;
    }

    @Override
    public void disegna(Graphics2D g) {
        if (backBuffer == null) {
            // The flag is true only while renderBlurred runs, which itself calls the panel's
            // disegna, so isRendering can tell that nested paint apart.
            rendering = true;
            backBuffer = renderBlurred(g);
            rendering = false;
        }
        g.drawImage(backBuffer, null, 0, 0);
        Point2D.Double center = topLabelPosition(text, g, new Dimension(defaultWidth, defaultHeight));
        // In progress mode the extent is negative, so the arc runs clockwise from the top (start
        // 90): progress 25 of 100 gives -90, a quarter. The ratio is capped at 1, and the maximum
        // is floored at 1e-9 so zero does not divide.
        double extent = useCustomAngles ? 270 : -360 * Math.min(1, progress / Math.max(1e-9, maxProgress));
        // Spinning mode draws three quarters of a circle whose start advances a quarter degree per
        // millisecond, a full turn every 1.44 seconds.
        double start = useCustomAngles ? (System.currentTimeMillis() / 4) % 360 : 90;
        Arc2D.Double arc = new Arc2D.Double(center.x - defaultWidth / 2.0, center.y - defaultHeight / 2.0, defaultWidth, defaultHeight, start, extent, Arc2D.OPEN);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(170, 75, 0, 220));
        g.fill(new BasicStroke(10, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND).createStrokedShape(arc));
        if (cancelable) {
            // The cross follows the arc's centre, so hit tests in clickSinistro and
            // updateOggettiHover use the position of the last paint.
            closeMarker.center = new Point2D.Float((float) center.x, (float) center.y);
            g.setColor(new Color(126, 0, 4, 180));
            closeMarker.drawCross(g);
        }
        if (text != null && !text.trim().isEmpty()) {
            // With a font 16 pixels high on a 600x400 panel the centre is (300, 184) and the label
            // baseline y is 184 + 40 + 16 + 10 = 250, with x shifted left by half the text width.
            Point2D.Double pt = bottomLabelPosition(text, g, new Dimension(defaultWidth, defaultHeight));
            g.setColor(Color.WHITE);
            g.drawString(text, (int) pt.x, (int) pt.y);
        }
        if (useCustomAngles) {
            // Asking for another paint from inside the paint is what keeps the spin moving; in
            // progress mode the arc only redraws when a setter repaints.
            pannelloGrafico.repaint();
        }
    }

    /** A click on the cross cancels the task. */
    @Override
    public boolean clickSinistro(MouseEvent mouseEvent) {
        if (cancelable && cancellaCommand != null && closeMarker.contains(mouseEvent.getPoint())) {
            cancellaCommand.annullaTask();
            return true;
        }
        return false;
    }

    @Override
    public void close() {
    }

    @Override
    public Collection<GraphicObject> updateOggettiHover() {
        Collection<GraphicObject> hover = new HashSet<>();
        Point2D.Double p = getPosizioneHoverCursore();
        // The returned set holds the highlight handle only while the cursor is inside the cross;
        // otherwise it is empty.
        if (cancelable && p != null && closeMarker.contains(p)) {
            hover.add(handle);
        }
        return hover;
    }

    /** The cross drawn at the centre of the arc. */
    static class CloseMarker {
        Point2D.Float center = new Point2D.Float();

        float getWidth() {
            return defaultWidth / 3f;
        }

        float getHeight() {
            return defaultHeight / 3f;
        }

        boolean contains(Point2D p) {
            // The hit box is the cross's drawn square: with the default size of 80, about 13.3
            // pixels from the centre in each axis.
            return Math.abs(p.getX() - center.x) <= getWidth() / 2 && Math.abs(p.getY() - center.y) <= getHeight() / 2;
        }

        void drawCross(Graphics2D g) {
            GeneralPath path = new GeneralPath();
            path.moveTo(center.x - getWidth() / 2, center.y - getHeight() / 2);
            path.lineTo(center.x + getWidth() / 2, center.y + getHeight() / 2);
            path.moveTo(center.x - getWidth() / 2, center.y + getHeight() / 2);
            path.lineTo(center.x + getWidth() / 2, center.y - getHeight() / 2);
            g.fill(new BasicStroke(6, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND).createStrokedShape(path));
        }
    }
}
