/*
 * Holds the screen area of a train number label together with the train it identifies, for
 * hit-testing clicks and rectangle selections. Two constructors turn corner coordinates into a
 * rectangle. The constructor taking positions and an angle leaves the area null until a subclass
 * calls setArea, so the point test returns false until then.
 */
package com.cymelia.orarioGrafico;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.TrenoPassaggio;

import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

public class AreaNumeroTreno implements Serializable{

	public String numeroTreno;
	public boolean arcoDritto;
	public TrenoRiferimento idTreno;
	public Integer passaggio;
	
	private Shape area;
	
	public Point2D.Float posizioneDritta;
	public Point2D.Float posizioneAngolata;
	public double angolo;
	
	private final boolean isEtichetta;
	
	public AreaNumeroTreno(TrenoRiferimento idTreno, String numeroTreno, boolean isEtichetta, float x1, float y1, float x2, float y2) {
		this.idTreno = idTreno;
		this.numeroTreno = numeroTreno;
		this.isEtichetta = isEtichetta;
		
		// Width and height are x2-x1 and y2-y1, so x1 10, y1 20, x2 50, y2 30 gives a 40 by 10
		// rectangle.
		area = new Rectangle2D.Float(x1, y1, x2-x1, y2-y1);
	}
	
	public AreaNumeroTreno(TrenoRiferimento idTreno, String numeroTreno, boolean isEtichetta, boolean arcoDritto, Point2D.Float pos, Point2D.Float ang, double angolo) {
		this.idTreno = idTreno;
		this.numeroTreno = numeroTreno;
		this.arcoDritto = arcoDritto;
		posizioneDritta = pos;
		posizioneAngolata = ang;
		this.angolo = angolo;
		this.isEtichetta = isEtichetta;
	}
	
	public AreaNumeroTreno(TrenoPassaggio treno, String numeroTreno, boolean isEtichetta, float x1, float y1, float x2, float y2) {
		idTreno = treno.getIDTreno();
		passaggio = treno.getPassaggio();
		this.numeroTreno = numeroTreno;
		this.isEtichetta = isEtichetta;
		
		area = new Rectangle2D.Float(x1, y1, x2-x1, y2-y1);
	}
	
	protected void setArea(Shape a) {
		area = a;
	}
	
	/**
	 * Overridable selection test; by default it delegates to the final areaNumeroTreno.
	 */
	public boolean seleziona(int x, int y) {
		return areaNumeroTreno(x, y);
	}
	
	public final boolean areaNumeroTreno(int x, int y) {
		if(area == null)
			return false;
		return area.contains(x, y);
	}
	
	/**
	 * Compares bounding boxes, so a non-rectangular area set through setArea matches by its
	 * enclosing rectangle.
	 */
	public boolean isPartOfArea(Rectangle2D rett) {
		return area.getBounds().intersects(rett) || rett.contains(area.getBounds2D());
	}

	public boolean isEtichetta() {
		return isEtichetta;
	}

}
