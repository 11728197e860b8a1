/*
 * Provides a draggable, selectable point of an infrastructure arc, stored as a geographic
 * east/north position and drawn as a filled circle at the matching panel point. Hit testing,
 * rectangle tests and drawing all use one cached circle whose radius is half the arc's selectable
 * spacing. The circle is centred at the origin and moved to the vertex's panel point at each use.
 * Dragging shifts the geographic position by the geographic distance the mouse moved and
 * invalidates the arc. Deleting is allowed only for vertices strictly between the ends of the
 * arc's intermediate vertex list.
 */
package com.cymelia.graforete2;

import com.cymelia.fondamentali.grafica.ColorPalette;
import com.cymelia.fondamentali.grafica.GraphicObject;
import com.cymelia.fondamentali.grafica.LabelState;
import com.cymelia.fondamentali.grafica.geo.GeoPoint;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class VerticeArcoInfrastruttura extends GraphicObject {

	private boolean isVerticeDiTesta;
	
	/**
	 * Geographic position of the vertex. drag changes this object in place, so the GeoPoint given
	 * to the constructor is moved with it.
	 */
	protected GeoPoint en;
	
	ArcoInfrastruttura arcoInfrastruttura;
	
	/**
	 * Cached circle in local coordinates centred on the vertex; null means it must be rebuilt from
	 * the arc's current spacing.
	 */
	Shape shape=null;
	
	public VerticeArcoInfrastruttura(ArcoInfrastruttura arcoInfrastruttura, 
			boolean isVerticeDiTesta, GeoPoint en) {
		
		super(arcoInfrastruttura.layerInfrastruttura);
		
		this.arcoInfrastruttura=arcoInfrastruttura;
		this.en=en;
		this.isVerticeDiTesta=isVerticeDiTesta;
		
		setIsRotabile(false);
	}
	
	@Override
	public boolean intersecaRettangolo(Rectangle2D.Double rettangolo) {
		
		Collection<Shape> shapeContenitrici = getShapeContenitrici();
		if(shapeContenitrici==null || shapeContenitrici.isEmpty()) 
			return false;
		
		AffineTransform trasformata=getTransform();
		
		Point2D.Double puntoSchermo=
			arcoInfrastruttura.layerInfrastruttura.getPointOnPanel(en);
		// The circle is centred at the origin, so translating by the vertex's panel point places
		// it on screen.
		trasformata.translate(puntoSchermo.x,puntoSchermo.y);
		
		for(Shape shapeContenitrice : shapeContenitrici) {
			
			Shape shapeTarget=trasformata.createTransformedShape(shapeContenitrice);
			
			// The rectangle is hit in three cases: it crosses the circle, lies inside it, or
			// contains the circle's whole bounds.
			if(shapeTarget.intersects(rettangolo)
				|| shapeTarget.contains(rettangolo)
				|| rettangolo.contains(shapeTarget.getBounds2D())) {
			
				return true;
			
			}
		}
		
		return false;
		
	}
	
	@Override
	public boolean contenutoInRettangolo(Rectangle2D.Double rettangolo) {
		
		Collection<Shape> shapeContenitrici = getShapeContenitrici();
		if(shapeContenitrici==null || shapeContenitrici.isEmpty()) 
			return false;
		
		AffineTransform trasformata=getTransform();
		
		Point2D.Double puntoSchermo=
			arcoInfrastruttura.layerInfrastruttura.getPointOnPanel(en);
		trasformata.translate(puntoSchermo.x,puntoSchermo.y);
		
		for(Shape shapeContenitrice : shapeContenitrici) {
			
			Shape shapeTarget=trasformata.createTransformedShape(shapeContenitrice);
			
			// Here only full containment counts, so a circle cut by the rectangle edge is not
			// included.
			if(rettangolo.contains(shapeTarget.getBounds2D())) {
			
				return true;
			
			}
		}
		
		return false;
		
	}
	
	@Override
	public boolean contienePunto(Point2D.Double puntoSchermo, boolean DestroyPath) {
		
		Point2D.Double puntoSchermoTraslato=
			arcoInfrastruttura.layerInfrastruttura.getPointOnPanel(en);
		
		if(shape==null) {
			aggiornaShape();
		}
		
		// The click is moved into the circle's local frame by subtracting the vertex point. For
		// example, vertex at (100,50) and click at (103,54) give (3,4), at distance 5, which is
		// inside a radius of 6.
		return shape.contains(
			new Point2D.Double(
			 puntoSchermo.x - puntoSchermoTraslato.x,
			 puntoSchermo.y - puntoSchermoTraslato.y
			)
		);
	}
	
	
	@Override
	public void disegna(Graphics2D g, LabelState etichetta) {
				
		Color coloreOld = g.getColor();
		AffineTransform trasformataOld = g.getTransform(); 
		
		// Selecting or highlighting a vertex also draws its arc and both labels in the matching
		// indirect state. Any other state returns before drawing anything.
		switch(etichetta) {
		
			case EVIDENZIATO:
			
				g.setColor(ColorPalette.lightSlateFill);
				arcoInfrastruttura.disegna(g, LabelState.EVIDENZIATO_INDIRETTAMENTE);
				if(arcoInfrastruttura.etichettaDiretta!=null) 
					arcoInfrastruttura.etichettaDiretta.disegna(g,LabelState.EVIDENZIATO_INDIRETTAMENTE);
				if(arcoInfrastruttura.etichettaInversa!=null) 
					arcoInfrastruttura.etichettaInversa.disegna(g,LabelState.EVIDENZIATO_INDIRETTAMENTE);
				break;
			
			case SELEZIONATO:
				
				g.setColor(ColorPalette.paleBlueFill);
				arcoInfrastruttura.disegna(g, LabelState.SELEZIONATO_INDIRETTAMENTE);
				if(arcoInfrastruttura.etichettaDiretta!=null) 
					arcoInfrastruttura.etichettaDiretta.disegna(g,LabelState.SELEZIONATO_INDIRETTAMENTE);
				if(arcoInfrastruttura.etichettaInversa!=null) 
					arcoInfrastruttura.etichettaInversa.disegna(g,LabelState.SELEZIONATO_INDIRETTAMENTE);
				break;
				
			case PREMUTO:
				
				g.setColor(ColorPalette.paleBlueFill);
				arcoInfrastruttura.disegna(g, LabelState.SELEZIONATO_INDIRETTAMENTE);
				if(arcoInfrastruttura.etichettaDiretta!=null) 
					arcoInfrastruttura.etichettaDiretta.disegna(g,LabelState.SELEZIONATO_INDIRETTAMENTE);
				if(arcoInfrastruttura.etichettaInversa!=null) 
					arcoInfrastruttura.etichettaInversa.disegna(g,LabelState.SELEZIONATO_INDIRETTAMENTE);
				break;
			
			default:
				return;
		
		}
		
		// The translation is applied on top of the panel's initial transform rather than the one
		// currently set. The color and transform are restored at the end so the caller's Graphics
		// state is left as it was.
		g.setTransform(arcoInfrastruttura.layerInfrastruttura.pannelloGrafico.getTrasformataIniziale());
		
		Point2D.Double puntoSchermo=arcoInfrastruttura.layerInfrastruttura.getPointOnPanel(en);
		
		g.translate(puntoSchermo.x,puntoSchermo.y);
		
		g.fill(getShape());
		
		g.setTransform(trasformataOld);
		g.setColor(coloreOld);
		
	}
	
	private Shape getShape() {
		if(shape==null) {
			aggiornaShape();
		}
		return shape;
	}
	
	private void aggiornaShape() {
	
		// The radius follows the arc's spacing. For example, a spacing of 10 gives radius 5 and an
		// ellipse at (-5,-5) of size 10x10.
		double raggio=arcoInfrastruttura.getInterdistanzaSelezionabile()/2.0;	
		shape=new Ellipse2D.Double(-raggio,-raggio,2.0*raggio,2.0*raggio);
	
	}
	
	@Override
	public Collection<Shape> getShapeContenitrici() {		
		if(shape==null) {
			aggiornaShape();
		}
		if(shape==null) {
			return null;
		}
		
		// A new one-element set is built on every call.
		Set<Shape> shapeContenitrici=new HashSet<Shape>();
		shapeContenitrici.add(shape);
		
		return shapeContenitrici;
	}
	
	@Override
	public void drag(Point puntoVecchio, Point puntoNuovo) {
		
		// Both mouse points are turned into east/north so the vertex moves by the geographic
		// difference, whatever the current zoom.
		GeoPoint eastNorthingVecchio=arcoInfrastruttura.layerInfrastruttura
				.getEastNorthingFromPointOnPanel(new Point2D.Double(puntoVecchio.x,puntoVecchio.y));
		GeoPoint eastNorthingNuovo=arcoInfrastruttura.layerInfrastruttura
				.getEastNorthingFromPointOnPanel(new Point2D.Double(puntoNuovo.x,puntoNuovo.y));
		
		this.en.setX(this.en.getX()+eastNorthingNuovo.getX()-eastNorthingVecchio.getX());
		this.en.setY(this.en.getY()+eastNorthingNuovo.getY()-eastNorthingVecchio.getY());
		
		isModificato=true;
		
		// The arc is invalidated so its geometry is rebuilt from the moved vertex.
		arcoInfrastruttura.invalida();
	}


	void invalida() {
		// Clearing the cache makes the next use rebuild the circle from the arc's current spacing.
		shape=null;
	}

	
	@Override
	public boolean elimina() {
		
		int indiceVertice=arcoInfrastruttura.verticiIntermedi.indexOf(this);
		
		// The first and last entries of verticiIntermedi are refused, and so is a vertex not in
		// the list (index -1). With four entries, only indices 1 and 2 can be removed.
		if(indiceVertice>0 && indiceVertice<arcoInfrastruttura.verticiIntermedi.size()-1) {
		
			arcoInfrastruttura.verticiIntermedi.remove(this);
			
			arcoInfrastruttura.invalida();
			
			return true;
		}
		
		return false;
	}
	

}
