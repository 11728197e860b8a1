/*
 * Turns a polyline from aggiornaPath into a filled outline by widening it with a round-capped,
 * round-joined stroke, and uses that outline both for rectangle hit tests and for drawing. The
 * shape stays null, so hit tests return false and nothing is drawn, until a path of two or more
 * points has been set.
 */
package com.cymelia.schemaLinee;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

class TrattaSchema {

	public double daProgressiva;  
  public double aProgressiva;
  
  protected double spessore = 8.0;
  
  /**
   * The shared default stroke is 8 wide, matching the initial spessore of 8.0; setSpessore
   * replaces it with a new stroke of the given width.
   */
  private static Stroke STROKE_DEFAULT = new BasicStroke((float)8, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
  public static Color COLORE_DEFAULT = new Color(40, 40, 40);
  
  public Color colore = null;
  public Path2D.Double path = null;
  public Shape shape = null;  
  public Stroke stroke = STROKE_DEFAULT;

  public TrattaSchema(double daProgressiva, double aProgressiva)
  {
    this.daProgressiva = daProgressiva;
    this.aProgressiva = aProgressiva;
    this.stroke = STROKE_DEFAULT;
  }

  
  public void setSpessore(double spessore) 
  {
    this.spessore=spessore;
    this.stroke = new BasicStroke((float) spessore, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
    aggiornaShape();

  }
  
  /** 
   * Crea il 2d.path (linea non "strokata") da lista di punti X/Y  
   */
  public void aggiornaPath(List<Point2D.Double> points) {
    // Fewer than two points throw IllegalArgumentException and leave the previous path and shape
    // untouched.
    if (points.size()<2) {
      throw new IllegalArgumentException("vertex points list size must be at least 2 while creating edges path. (was "+points.size()+")");
    }
    Path2D.Double P = new Path2D.Double();
    P.moveTo(points.get(0).x,points.get(0).y);
    for (int i=1; i<points.size(); i++) {
      P.lineTo(points.get(i).x,points.get(i).y);
    }
    this.path=P;
    aggiornaShape();
  }     
  
  public void aggiornaShape() {
    if (path==null) return;
    if (stroke==null) return;
    // With spessore 8 the outline reaches 4 units on each side of the path, with rounded ends and
    // corners.
    shape=stroke.createStrokedShape(path);   
  }
  
  boolean intersecaRettangolo(Rectangle2D.Double r)
  {
    if (shape==null) return false;
    return shape.intersects(r);
  }
  
  
  void disegna(Graphics2D g2d)
  { 
  	if (shape==null) aggiornaShape();  		    
  	if (shape==null) return;
  	
  	Color oldC = g2d.getColor();
  	g2d.setColor(colore==null ? COLORE_DEFAULT : colore);
  	g2d.fill(shape);    
  	g2d.setColor(oldC);
  }
    

}
