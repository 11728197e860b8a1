/*
 * Draws one movement as a band in its section's row on the Gantt canvas. The band is a
 * translucent, outlined utilization rectangle, then an opaque occupation block over it, then
 * translucent marks for each timing point. The vertical extent is computed once from the parent
 * canvas's row mapping. Horizontal positions are recomputed through time2x on every paint. The
 * last utilization rectangle is kept for hit-testing, and getDescriptor renders the movement's
 * intervals as HTML text.
 */
package com.cyrilia.microaggr.tdsViewSnapshot.tdsGanttViewer;

import com.cyrilia.microaggr.tdsViewSnapshot.TdsMovement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.util.OptionalInt;

public class TdsMovementRenderer {

    private final TdsGanttCanvas parent;
    private final TdsMovement movement;
    /**
     * These are fixed at construction; if the canvas's row mapping changes later, they keep the
     * values computed then.
     */
    private final int topY;
    private final int bottomY;
    private final int height;
    private Rectangle2D utilizationRectangle = null;
    /**
     * The drawn length of a timing point that has no stop time. For example, a pass arriving at
     * 3600 is drawn from 3600 to 3620.
     */
    private final int passSizeInSeconds = 20;

    public TdsMovementRenderer(TdsGanttCanvas parent, TdsMovement movement) {
        this.parent = parent;
        this.movement = movement;
        topY = parent.tds2y(movement.getTdsId());
        // The bottom edge is the top of the next row index, so the band spans exactly one row.
        bottomY = parent.i2y(1 + parent.tds2i(movement.getTdsId()));
        height = bottomY - topY;
    }

    public TdsMovement getMovement() {
        return movement;
    }

    private Color getColor() {
        return parent.getColorForTrain(movement.getTrainId(), movement.getColor());
    }

    private void paintUtilization(Graphics2D g) {
        int x = parent.time2x(movement.getUtilizationStart());
        int w = parent.time2x(movement.getUtilizationEnd()) - x;
        Color baseColor = this.getColor();
        // The base color's RGB with the canvas's utilization alpha; the outline is then drawn in
        // the opaque base color.
        Color color = new Color(
                baseColor.getRed(),
                baseColor.getGreen(),
                baseColor.getBlue(),
                parent.getUtilizationTransparency());
        // Kept so that contains can hit-test against the area drawn last.
        utilizationRectangle = new Rectangle2D.Float(x, topY, w, height);
        g.setColor(color);
        g.fill(utilizationRectangle);
        g.setColor(baseColor);
        g.draw(utilizationRectangle);
    }

    private void paintOccupation(Graphics2D g) {
        int x = parent.time2x(movement.getOccupationStart());
        int w = parent.time2x(movement.getOccupationEnd()) - x;
        g.setColor(this.getColor());
        g.fillRect(x, topY, w, height);
    }

    private void paintTimingPoints(Graphics2D g) {
        for (int i = 0; i < movement.getArrTimesAtTimingPoints().size(); i++) {
            // Assumes that stop times are indexed in parallel with arrival times, so entry i of
            // both lists describes the same timing point.
            Color baseColor = movement.getStopTimes().get(i).isPresent() ? parent.getStopColor() : parent.getPassColor();
            Color color = new Color(
                    baseColor.getRed(),
                    baseColor.getGreen(),
                    baseColor.getBlue(),
                    parent.getTimingPointTransparency());
            int arr = movement.getArrTimesAtTimingPoints().get(i);
            // For example, an arrival of 100 with a stop time of 30 spans 100 to 130; with an
            // empty stop time it spans 100 to 120.
            int dep = arr + movement.getStopTimes().get(i).orElse(passSizeInSeconds);
            int x = parent.time2x(arr);
            int w = parent.time2x(dep) - x;
            g.setColor(color);
            g.fillRect(x, topY, w, height);
        }
    }

    public void paintComponent(Graphics2D g) {
        // The caller's stroke is saved and restored. Utilization is painted first so that
        // occupation and timing points draw over it.
        Stroke str = g.getStroke();
        paintUtilization(g);
        paintOccupation(g);
        paintTimingPoints(g);
        g.setStroke(str);
    }

    /**
     * Valid only after paintComponent has run, because the rectangle is null until then; it
     * reflects the x positions of the last paint.
     */
    boolean contains(Point point) {
        return utilizationRectangle.contains(point);
    }

    /**
     * Produces, for example, "<html>T1<br>UT  100 500<br>OCC 150 450</html>".
     */
    public String getDescriptor() {
        return "<html>"
                + movement.getTrainId() + "<br>"
                + String.join(" ", "UT ", String.valueOf(movement.getUtilizationStart()), String.valueOf(movement.getUtilizationEnd())) + "<br>"
                + String.join(" ", "OCC", String.valueOf(movement.getOccupationStart()), String.valueOf(movement.getOccupationEnd())) + "</html>";
    }

}
