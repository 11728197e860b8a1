/*
 * Provides the handle where an infrastructure arc attaches to a locality, drawn as a filled circle
 * at the locality's outer connection point for that arc. The circle's radius is fixed in local
 * units and scaled by the layer's geographic scale times the locality's UNITA_METRI, so its size
 * on screen follows the zoom. Hit testing divides by the same factor so that clicks and drawing
 * agree. Dragging passes the new mouse point to the locality, which places that arc's attachment.
 */
package com.cymelia.graforete2;

import com.cymelia.fondamentali.grafica.ColorPalette;
import com.cymelia.fondamentali.grafica.GraphicObject;
import com.cymelia.fondamentali.grafica.LabelState;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;


public class VerticeArcoLocalita extends GraphicObject{

	protected ArcoInfrastruttura arcoInfrastruttura;
	private LocalitaInfrastruttura localitaInfrastruttura;
	
	private Shape shape=null;
	
	/**
	 * Radius in local units before scaling. For example, a combined scale of 2 gives a circle 12
	 * pixels across the radius.
	 */
	private double raggio=6.0;

	
	public VerticeArcoLocalita(LocalitaInfrastruttura localitaInfrastruttura, ArcoInfrastruttura arcoInfrastruttura) {
		
		super(localitaInfrastruttura.getLayerGrafico());
		
		this.localitaInfrastruttura=localitaInfrastruttura;
		this.arcoInfrastruttura=arcoInfrastruttura;
		
		setIsRotabile(false);
		
	}

	@Override
	public void disegna(Graphics2D g, LabelState etichetta) {
		
		if(shape==null) {
			aggiornaShape();
		}
		
		Color coloreVecchio = g.getColor();
		AffineTransform trasformataVecchia = g.getTransform(); 
		
		switch(etichetta) {
			case EVIDENZIATO:
				g.setColor(ColorPalette.lightSlateFill);
				break;
			case SELEZIONATO:
				g.setColor(ColorPalette.paleBlueFill);
				break;
			case PREMUTO:
				g.setColor(ColorPalette.paleBlueFill);
				break;
			// In other states the circle is still drawn, using the color the Graphics already has.
			default:
				break;	
		}
	
		
		g.setTransform(arcoInfrastruttura.layerInfrastruttura.pannelloGrafico.getTrasformataIniziale());
	
		Point2D.Double puntoSchermoVertice =localitaInfrastruttura.getPuntoCollegamentoEsternoArco(arcoInfrastruttura);
		g.translate(puntoSchermoVertice.x,puntoSchermoVertice.y);
		
		double scalaGeografica=arcoInfrastruttura.layerInfrastruttura.getScalaGeografica();
		g.scale(scalaGeografica*localitaInfrastruttura.UNITA_METRI,scalaGeografica*localitaInfrastruttura.UNITA_METRI);
		
		g.fill(shape);
		
		g.setTransform(trasformataVecchia);
		g.setColor(coloreVecchio);
	}
	
	@Override
	public boolean contienePunto(Point2D.Double puntoSchermo, boolean DestroyPath)
	{
		Point2D.Double puntoSchermoVertice =
			localitaInfrastruttura.getPuntoCollegamentoEsternoArco(arcoInfrastruttura);
		
		if(this.shape==null) {
			aggiornaShape();
		}
		
		double scalaGeografica=arcoInfrastruttura.layerInfrastruttura.getScalaGeografica();
		
		// Dividing the offset by the drawing scale matches the g.scale in disegna. For example,
		// with scale 2, a click 10 pixels right of the point maps to 5 and falls inside radius 6.
		return shape.contains(
					 new Point2D.Double(
						 (puntoSchermo.x - puntoSchermoVertice.x)/(scalaGeografica*localitaInfrastruttura.UNITA_METRI),
						 (puntoSchermo.y - puntoSchermoVertice.y)/(scalaGeografica*localitaInfrastruttura.UNITA_METRI)
					 )
		);
	}
	
	@Override
	public Collection<Shape> getShapeContenitrici() {		
		
		if(shape==null) {
			aggiornaShape();
		}
		
		if(shape==null) {
			return null;
		}
		
		Set<Shape> shapeContenitrici=new HashSet<Shape>();
		shapeContenitrici.add(shape);
		
		return shapeContenitrici;
	}
	

	@Override
	public void drag(Point puntoVecchio,Point puntoNuovo)
	{
		isModificato = true;
		// Only the new mouse point is used. It is converted with daEsternoAInterno, and the
		// locality repositions the attachment given by the arc's da.idArco.
		arcoInfrastruttura.invalida();
		
		Point2D.Double puntoSchermo = 
			localitaInfrastruttura.daEsternoAInterno(new Point2D.Double(puntoNuovo.x,puntoNuovo.y));
		this.localitaInfrastruttura.posizionaArcoLocalita(puntoSchermo,arcoInfrastruttura.da.idArco);
	}

	

	private void aggiornaShape() {
		this.shape=new Ellipse2D.Double(-raggio,-raggio,2.0*raggio,2.0*raggio);
	}
}
