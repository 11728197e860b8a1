/*
 * Draws one conflict as a translucent box on the Gantt canvas, spanning the conflict's time range
 * horizontally and its tds row vertically. The row band is fixed when the renderer is built, while
 * the horizontal extent is recomputed from the parent's time scale on each paint.
 */
package com.cyrilia.microaggr.tdsViewSnapshot.tdsGanttViewer;

import com.cyrilia.microaggr.tdsViewSnapshot.Conflict;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

public class ConflictRenderer {
   private final TdsGanttCanvas parent;
   private final Conflict conflict;
   private final int topY;
   private final int bottomY;
   private final int height;
   private Rectangle2D utilizationRectangle;
   
   public ConflictRenderer(TdsGanttCanvas aParent, Conflict aConflict) {
      this.utilizationRectangle = null;
      this.parent = aParent;
      this.conflict = aConflict;
      // The band runs from this tds row's top to the top of the next row index, so its height is
      // one full row. For example, row tops at 40 and 60 give a height of 20.
      this.topY = aParent.tds2y(aConflict.getTdsId());
      this.bottomY = aParent.i2y(1 + aParent.tds2i(aConflict.getTdsId()));
      this.height = this.bottomY - this.topY;
   }
   
   public void paintComponent(Graphics2D g) {
      final Stroke oldStroke = g.getStroke();
      final int left = this.parent.time2x(conflict.getStartTime());
      final int width = this.parent.time2x(conflict.getEndTime()) - left;
      // Draw a highlighting filled rectangle
      final Color transColor = parent.getConflictColor();
      // Keeps the configured RGB but swaps in the parent's transparency as alpha. The fill lets
      // bars beneath show through, while the outline is drawn opaque.
      final Color color = new Color(transColor.getRed(), transColor.getGreen(), transColor.getBlue(), parent.getConflictTransparency());
      // Rebuilt on every paint so the box follows the canvas's current time scale.
      this.utilizationRectangle = new Rectangle2D.Float((float) left, (float) this.topY, (float) width, (float) this.height);
      g.setColor(color);
      g.fill(this.utilizationRectangle);
      g.setColor(transColor);
      g.draw(this.utilizationRectangle);
      g.setStroke(oldStroke);
   }
}
