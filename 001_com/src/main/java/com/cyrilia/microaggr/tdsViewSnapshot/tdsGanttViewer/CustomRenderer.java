package com.cyrilia.microaggr.tdsViewSnapshot.tdsGanttViewer;

import java.awt.Graphics2D;

/**
 * Extra drawing on the Gantt canvas, painted after the movements.
 */
public interface CustomRenderer {

    /**
     * Gets the canvas itself as well as the graphics to draw with.
     */
    void paintComponent(TdsGanttCanvas canvas, Graphics2D g);
}
