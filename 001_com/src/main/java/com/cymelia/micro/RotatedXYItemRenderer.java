/*
 * Extends JFreeChart's line-and-shape XY renderer so domain-marker labels are drawn rotated by
 * -π/2, running along the marker line. A value marker becomes a line across the whole data area.
 * An interval marker becomes a band clipped to the data area, with optional edge lines. In both
 * branches the current composite is saved, set to the marker's alpha for drawing, and then
 * restored. Markers of any other type draw nothing.
 */
package com.cymelia.micro;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.Range;
import org.jfree.text.TextUtilities;
import org.jfree.ui.GradientPaintTransformer;
import org.jfree.ui.LengthAdjustmentType;
import org.jfree.ui.RectangleAnchor;

public class RotatedXYItemRenderer extends XYLineAndShapeRenderer {
  @Override
  public void drawDomainMarker(Graphics2D g2, XYPlot plot, ValueAxis axis, Marker marker, Rectangle2D dataArea) {
    if (marker instanceof ValueMarker) {
      double v = ((ValueMarker) marker).getValue();
      Range range = axis.getRange();
      // A value outside the axis range is skipped, so neither a line nor a label is drawn.
      if (!range.contains(v)) {
        return;
      }
      // Converts the data value to a screen coordinate. In a horizontal plot the domain runs
      // vertically, so this is a y; otherwise it is an x.
      double value = axis.valueToJava2D(v, dataArea, plot.getDomainAxisEdge());
      PlotOrientation orientation = plot.getOrientation();
      Line2D line = null;
      // In HORIZONTAL orientation the line spans the full width at y=value. In VERTICAL
      // orientation it spans the full height at x=value.
      if (orientation == PlotOrientation.HORIZONTAL) {
        line = new Line2D.Double(dataArea.getMinX(), value, dataArea.getMaxX(), value);
      }
      else if (orientation == PlotOrientation.VERTICAL) {
        line = new Line2D.Double(value, dataArea.getMinY(), value, dataArea.getMaxY());
      }
      else {
        throw new IllegalStateException();
      }
      // Saved so the marker alpha set next does not carry over into later rendering.
      Composite originalComposite = g2.getComposite();
      g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, marker.getAlpha()));
      g2.setPaint(marker.getPaint());
      g2.setStroke(marker.getStroke());
      g2.draw(line);
      String label = marker.getLabel();
      RectangleAnchor anchor = marker.getLabelAnchor();
      if (label != null) {
        Font labelFont = marker.getLabelFont();
        g2.setFont(labelFont);
        g2.setPaint(marker.getLabelPaint());
        // The label anchor is taken from the line's bounds with EXPAND adjustment, not from the
        // marker's own offset type.
        Point2D coordinates = calculateDomainMarkerTextAnchorPoint(g2, orientation, dataArea, line.getBounds2D(), marker.getLabelOffset(), LengthAdjustmentType.EXPAND, anchor);
        // The marker's text anchor serves as both text anchor and rotation anchor, so the label
        // turns about the point it is aligned to.
        TextUtilities.drawRotatedString(label, g2, (float) coordinates.getX(), (float) coordinates.getY(), marker.getLabelTextAnchor(), -Math.PI/2, marker.getLabelTextAnchor());
      }
      g2.setComposite(originalComposite);
    }
    else if (marker instanceof IntervalMarker) {
      IntervalMarker im = (IntervalMarker) marker;
      double start = im.getStartValue();
      double end = im.getEndValue();
      Range range = axis.getRange();
      // The band is drawn if any part of [start, end] overlaps the axis range. Parts outside the
      // range are clipped below.
      if (!range.intersects(start, end)) {
        return;
      }
      double start2d = axis.valueToJava2D(start, dataArea, plot.getDomainAxisEdge());
      double end2d = axis.valueToJava2D(end, dataArea, plot.getDomainAxisEdge());
      // Ordering by screen position copes with inverted axes or start greater than end. For
      // example, start2d=300 and end2d=120 give low=120 and high=300.
      double low = Math.min(start2d, end2d);
      double high = Math.max(start2d, end2d);
      PlotOrientation orientation = plot.getOrientation();
      Rectangle2D.Double rect = null;
      if (orientation == PlotOrientation.HORIZONTAL) {
        // clip the interval marker to the plot area...
        double min = Math.max(low, dataArea.getMinY());
        double max = Math.min(high, dataArea.getMaxY());
        // Example: a data area spanning y 50 to 250 with low=20 and high=100 gives min=50 and
        // max=100, so the band is 50 tall.
        rect = new Rectangle2D.Double(dataArea.getMinX(), min, dataArea.getWidth(), max - min);
      }
      else if (orientation == PlotOrientation.VERTICAL) {
        // clip the interval marker to the plot area...
        double min = Math.max(low, dataArea.getMinX());
        double max = Math.min(high, dataArea.getMaxX());
        rect = new Rectangle2D.Double(min, dataArea.getMinY(), max - min, dataArea.getHeight());
      }
      Composite originalComposite = g2.getComposite();
      g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, marker.getAlpha()));
      Paint p = marker.getPaint();
      // A gradient is passed through the interval's transformer, when one is set, so the gradient
      // follows the band rectangle.
      if (p instanceof GradientPaint) {
        GradientPaint gp = (GradientPaint) p;
        GradientPaintTransformer t = im.getGradientPaintTransformer();
        if (t != null) {
          gp = t.transform(gp, rect);
        }
        g2.setPaint(gp);
      }
      else {
        g2.setPaint(p);
      }
      g2.fill(rect);
      // now draw the outlines, if present...
      if (im.getOutlinePaint() != null && im.getOutlineStroke() != null) {
        if (orientation == PlotOrientation.VERTICAL) {
          Line2D line = new Line2D.Double();
          double y0 = dataArea.getMinY();
          double y1 = dataArea.getMaxY();
          g2.setPaint(im.getOutlinePaint());
          g2.setStroke(im.getOutlineStroke());
          // Each edge line is drawn only when its end of the interval lies inside the axis range,
          // so a clipped side gets no outline.
          if (range.contains(start)) {
            line.setLine(start2d, y0, start2d, y1);
            g2.draw(line);
          }
          if (range.contains(end)) {
            line.setLine(end2d, y0, end2d, y1);
            g2.draw(line);
          }
        }
        else { // PlotOrientation.HORIZONTAL
          Line2D line = new Line2D.Double();
          double x0 = dataArea.getMinX();
          double x1 = dataArea.getMaxX();
          g2.setPaint(im.getOutlinePaint());
          g2.setStroke(im.getOutlineStroke());
          if (range.contains(start)) {
            line.setLine(x0, start2d, x1, start2d);
            g2.draw(line);
          }
          if (range.contains(end)) {
            line.setLine(x0, end2d, x1, end2d);
            g2.draw(line);
          }
        }
      }
      String label = marker.getLabel();
      RectangleAnchor anchor = marker.getLabelAnchor();
      if (label != null) {
        Font labelFont = marker.getLabelFont();
        g2.setFont(labelFont);
        g2.setPaint(marker.getLabelPaint());
        // Unlike the value-marker case, this label uses the marker's own offset type and anchors
        // to the clipped band rectangle.
        Point2D coordinates = calculateDomainMarkerTextAnchorPoint(g2, orientation, dataArea, rect, marker.getLabelOffset(), marker.getLabelOffsetType(), anchor);
        TextUtilities.drawRotatedString(label, g2, (float) coordinates.getX(), (float) coordinates.getY(), marker.getLabelTextAnchor(), -Math.PI/2, marker.getLabelTextAnchor());
      }
      g2.setComposite(originalComposite);
    }
  }
}
