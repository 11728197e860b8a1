/*
 * One method that paints onto a Graphics given an AffineTransform and a Dimension size.
 */
package com.cymelia.fondamentali;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.geom.AffineTransform;

public interface TransformPainter {
    public void paintComponent(Graphics g,
                               AffineTransform trans,
                               Dimension size);
}
