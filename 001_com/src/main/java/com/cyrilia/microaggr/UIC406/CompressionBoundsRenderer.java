/*
 * Draws two red dashed vertical lines on a Gantt canvas, one at the lower and one at the upper
 * bound time, converting each time to an x pixel through the canvas.
 */
package com.cyrilia.microaggr.UIC406;

import com.cyrilia.microaggr.tdsViewSnapshot.tdsGanttViewer.CustomRenderer;
import com.cyrilia.microaggr.tdsViewSnapshot.tdsGanttViewer.TdsGanttCanvas;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.util.Arrays;

public class CompressionBoundsRenderer implements CustomRenderer {

	/**
	 * Five pixels wide, with three-pixel dashes and three-pixel gaps.
	 */
	private static final Stroke theStroke = 
	                            new BasicStroke(5, 
		                                        BasicStroke.CAP_BUTT, 
		                                        BasicStroke.JOIN_BEVEL, 
		                                        1.0f, 
		                                        new float[] {3,3}, 
		                                        1.0f);
	private static final Color theColor = Color.red;

	private final int lowerBound;
	private final int upperBound;

	public CompressionBoundsRenderer(int lowerBound, int upperBound) {
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
	}

	@Override
	public void paintComponent(TdsGanttCanvas canvas, Graphics2D g) {
		// The previous stroke is saved and put back at the end, but the colour is left red for
		// whatever paints next.
		Stroke oldStroke = g.getStroke();
		g.setStroke(theStroke);
		g.setColor(theColor);
		int xPos;
		for (Integer t : Arrays.asList(lowerBound, upperBound)) {
			xPos = canvas.time2x(t);
			// Each line runs from y = 8 down to five pixels above the canvas bottom.
			g.drawLine(xPos, 8, xPos, canvas.getHeight()-5);
		}
		g.setStroke(oldStroke);
	}
	
}
