package com.cymelia.fondamentali.grafica.geo;

import java.awt.geom.Point2D;

/**
 * an area on Earth
 */
public class GeoBounds  {
public double top;
public double bottom;
public double left;
public double right;

/**
 * Returns a string with these bounds
 * @return a string with these bounds in this format: top-right/bottom-left
 */
@Override
public String toString(){
    // Top and right come first, then bottom and left, matching the format above.
    return top+"-"+right+"/"+bottom+"-"+left;
}

/**
 * Center point of these bounds in Geo coordinates
 * @return the center point
 */
public Point2D.Double getCenter(){
    // Midpoint of the two edges, e.g. left 10 and right 14 give x 12; no wraparound is handled, so
    // bounds crossing the antimeridian give a far-off center.
    double x=(left+right)/2;
    double y=(bottom+top)/2;
    return new Point2D.Double(x,y);
}

}
