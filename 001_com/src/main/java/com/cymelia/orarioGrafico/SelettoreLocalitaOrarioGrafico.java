/*
 * Draws a small filled dot for a station stop on the graphic timetable, at a fixed offset that
 * cannot be rotated, moved or zoomed. The fill colour depends on whether the track is unknown or
 * the stop is a transit, with a lighter shade for any label state other than STANDARD. Hit-testing
 * uses a circle three times wider than the dot, so the stop is easier to pick.
 */
package com.cymelia.orarioGrafico;

import com.cymelia.fondamentali.grafica.LabelState;
import com.cymelia.fondamentali.grafica.GraphicLayer;
import com.cymelia.fondamentali.grafica.GraphicObject;
import com.cymelia.localita.StationStop;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

public class SelettoreLocalitaOrarioGrafico extends GraphicObject
{
	
	
	private static final Color COLORE = new Color(178, 71, 53);
	private static final Color COLORE_TRANSITO = new Color(71, 178, 53);
	private static final Color COLORE_EVIDENZIATO = new Color(208, 115, 98);
	private static final Color COLORE_BINARIO_SCONOSCIUTO = new Color(0, 0, 0);
	private static final Color COLORE_BINARIO_SCONOSCIUTO_EVIDENZIATO = new Color(50, 50, 50);

	private static final double DIMENSIONI = 8;
	/**
	 * The selection circle is 24 units across, against 8 for the drawn dot; both are centred on
	 * the origin.
	 */
	private static final double DIMENSIONI_SELEZIONE = DIMENSIONI*3;

	private static final Shape pallino = new Ellipse2D.Double(-DIMENSIONI/2, -DIMENSIONI/2, DIMENSIONI, DIMENSIONI);
	private static final Shape pallinoSelezione = new Ellipse2D.Double(-DIMENSIONI_SELEZIONE/2, -DIMENSIONI_SELEZIONE/2, DIMENSIONI_SELEZIONE, DIMENSIONI_SELEZIONE);
	
	StationStop localita;
	private final boolean binarioSconosciuto, transito;
	
	/**
	 * Both flags default to false here, so the dot always uses the normal stop colour.
	 */
	public SelettoreLocalitaOrarioGrafico(GraphicLayer layer, StationStop localita, Point2D.Double offset)
	{
		super(layer);
		this.localita = localita;
		binarioSconosciuto=false;
		this.transito=false;

		setOffset(offset.x, offset.y);
		setIsRotabile(false);
		setIsTraslabile(false);
		setIsZoomabile(false);
	}

	public SelettoreLocalitaOrarioGrafico(GraphicLayer layer, StationStop localita, Point2D.Double offset, boolean binarioSconosciuto, boolean transito)
	{
		super(layer);
		this.localita = localita;
		this.binarioSconosciuto = binarioSconosciuto;
		this.transito=transito;
		
		setOffset(offset.x, offset.y);
		setIsRotabile(false);
		setIsTraslabile(false);
		setIsZoomabile(false);
	}
	
	
	@Override
	public void disegna(Graphics2D g, LabelState state) {
		// Saves the caller's transform and colour and restores them at the end, so this object's
		// transform does not leak into later drawing.
		AffineTransform t = g.getTransform();
		g.transform(getTransform());
		Color tmp = g.getColor();
		if(LabelState.STANDARD==state){
			// An unknown track wins over transit, so a stop with both flags set is drawn black.
			// The transit colour stays the same when highlighted.
			g.setColor(binarioSconosciuto ? COLORE_BINARIO_SCONOSCIUTO : transito ? COLORE_TRANSITO : COLORE);
		}else{
			g.setColor(binarioSconosciuto ? COLORE_BINARIO_SCONOSCIUTO_EVIDENZIATO : transito ? COLORE_TRANSITO : COLORE_EVIDENZIATO);
		}
		g.fill(pallino);
		g.setColor(tmp);
		g.setTransform(t);
		
	}
	
	/**
	 * Returns a new set on each call, holding only the enlarged selection circle.
	 */
	@Override
	public Collection<Shape> getShapeContenitrici() {
		return new HashSet<>(Arrays.asList(pallinoSelezione));
	}


	void setCoordinate(double x, double y)
	{
		setOffset(x, y);
	}

	

}
