/*
 * Draws a light grey grid of evenly spaced lines over whatever part of the layer is visible in the
 * panel. It is a background-only layer: it is not printable, has no hover objects, ignores the
 * back buffer and never reports modified objects. On each paint, disegna maps the panel corners
 * into layer coordinates and snaps them to the spacing. It then draws vertical and horizontal
 * lines, each reaching one spacing past both edges.
 */
package com.cymelia.fondamentali.grafica.controlli;

import com.cymelia.fondamentali.grafica.GraphicLayer;
import com.cymelia.fondamentali.grafica.GraphicObject;
import com.cymelia.fondamentali.grafica.LayerPanel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.HashSet;

public class GridLayer extends GraphicLayer {
	/**
	 * Shared by every grid instance; disegna restores the caller's colour after using it.
	 */
	static Color gridColor=new Color(230,230,230);
	static double defaultSpacing = 20;



	double baseSpacing = defaultSpacing;
	double spacingX=baseSpacing;
	double spacingY=baseSpacing;
	
	public GridLayer(LayerPanel lp) {
		super(lp);
	}
	@Override
	public boolean isPrintable() {
		return false;
	}

	@Override
	public Collection<GraphicObject> updateOggettiHover() {
		return new HashSet<>();
	}

	@Override
	public void disegna(Graphics2D g){
		Color c=g.getColor();
		g.setColor(gridColor);
		// Only spacingX and spacingY are read here, so a grid drawn this way uses the spacing
		// those two fields hold.
		double sx=spacingX, sy=spacingY;
		double w = pannelloGrafico.getWidth();
		double h = pannelloGrafico.getHeight();
		// Inverse-transforming the panel origin and far corner gives the visible area in layer
		// coordinates.
		Point2D.Double tl = antitrasformaPunto(new Point2D.Double());
		Point2D.Double br = antitrasformaPunto(new Point2D.Double(w, h));
		// Truncating to an int multiple snaps each corner to the grid, e.g. tl.x 47 with spacing
		// 20 becomes 40, so lines fall on multiples of the spacing at any pan.
		tl = new Point2D.Double(((int)(tl.x/sx))*sx,((int)(tl.y/sy))*sy);
		br = new Point2D.Double(((int)(br.x/sx))*sx,((int)(br.y/sy))*sy);
		double x;
		// Looping to br.x+sx and drawing each line from one spacing above to one below keeps the
		// grid covering the edges after snapping.
		for(x = tl.x;x<=br.x+sx; x+=sx){
			g.drawLine((int)Math.round(x), (int)Math.round(tl.y-sy), (int)Math.round(x), (int)Math.round(br.y+sy));
		}
		double y;
		for(y = tl.y;y<=br.y+sy; y+=sy){
			g.drawLine((int)Math.round(tl.x-sx), (int)Math.round(y), (int)Math.round(br.x+sx), (int)Math.round(y));
		}
		g.setColor(c);
	}
	@Override
	public void setUsaBackBuffer(boolean usaBackBuffer)
	{
	// il back buffer non viene usato per questo layer
	}
 
	public void setBaseSpacing(double val){
		baseSpacing = val;
	}
   
	@Override
	public boolean isOggettiGraficiModificati() {
		return false;
	}
 
	@Override
	public void close() {
		
	}
}
