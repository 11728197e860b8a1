/*
 * Demo layer holding one rounded square and one text label, both created and rotated in the
 * constructor. Area selection tests each object against the rectangle and adds matches to the
 * layer's selection. Hover lookup tests the cursor point against the label first, then the square,
 * and stores at most one hovered object. Drawing renders both in the standard state.
 */
package com.cymelia.fondamentali.grafica.demo;

import com.cymelia.fondamentali.grafica.GraphicLayer;
import com.cymelia.fondamentali.grafica.GraphicObject;
import com.cymelia.fondamentali.grafica.LabelState;
import com.cymelia.fondamentali.grafica.LayerPanel;
import com.cymelia.fondamentali.grafica.TextLabel;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Layer grafico dimostrativo
 */
public class DemoLayer extends GraphicLayer {
	
	RoundedRectShape roundedShape;

	TextLabel labelLayer;

	public DemoLayer(LayerPanel panel) {
		super(panel);

		setUsaBackBuffer(true);
		
		// The square is rotated by π/4 (45 degrees), and the label, placed at (-200, -200), is
		// angled by π/3 (60 degrees).
		roundedShape = new RoundedRectShape(this, this);
		roundedShape.ruota(Math.PI / 4);
		
		labelLayer = new TextLabel(this, new Point2D.Double(-200, -200), "Test layer");
		labelLayer.setAngolo(Math.PI / 3);
	}

	/**
	 * Seleziona tutti gli oggetti grafici che ricadono all'interno
	 * dell'area selezionata con il mouse. La selezione può essere in modalità
	 * window (tutti gli oggetti totalmente inclusi nell'area del rettangolo
	 * selezionato vengono selezionati) oppure in modalità crossing (tutti gli
	 * oggetti tangenti/inclusi nell'area vengono selezionati)
	 */
	@Override
	public Collection<GraphicObject> selezionaArea(Rectangle2D.Double rect, boolean windowSelection) {

		// Since && binds tighter than ||, window mode requires full containment while crossing
		// mode accepts any overlap with the rectangle.
		if (windowSelection && roundedShape.contenutoInRettangolo(rect)
				|| !windowSelection && roundedShape.intersecaRettangolo(rect)) {
			addOggettoSelezionato(roundedShape);
		}

		if (windowSelection && labelLayer.contenutoInRettangolo(rect)
				|| !windowSelection && labelLayer.intersecaRettangolo(rect)) {
			addOggettoSelezionato(labelLayer);
		}
		
		return getOggettiSelezionati();
	}

	/**
	 * Restituisce la collection degli oggetti al di sotto del cursore
	 */
	@Override
	public Collection<GraphicObject> updateOggettiHover() {

		Point2D.Double p = getPosizioneHoverCursore();
		if(p != null && isUsaBackBuffer()) {
			// With the back buffer on, the point is shifted by the panel size: a cursor at (500,
			// 400) in an 800x600 panel becomes (-300, -200).
			p.x -= pannelloGrafico.getWidth();
			p.y -= pannelloGrafico.getHeight();
		}
		
		if(p == null) {
			clearOggettiHover();
			return new HashSet<GraphicObject>();
		}
		
		// The label is tested before the square, so where they overlap only the label is reported
		// as hovered.
		if(labelLayer.contienePunto(p)) {
			Set<GraphicObject> objs = new HashSet<GraphicObject>();
			objs.add(labelLayer);
			setOggettiHover(objs);
			return objs;
		}
		
		if(roundedShape.contienePunto(p)) {
			Set<GraphicObject> objs = new HashSet<GraphicObject>();
			objs.add(roundedShape);
			setOggettiHover(objs);
			return objs;
		}
		
		clearOggettiHover();
		return new HashSet<GraphicObject>();
	}

	@Override
	public void disegna(Graphics2D g2d) {
		
			
		Font fBack = g2d.getFont();
		g2d.setFont(new Font("Quicksand", Font.BOLD, 24));
		pannelloGrafico.cacheGrafica.createShape("Test layer", "Test layer", fBack, g2d);
		
		roundedShape.disegna(g2d, LabelState.STANDARD);
		labelLayer.disegna(g2d, LabelState.STANDARD);
	}

	/**
	 * Always false, so this layer never reports modified graphic objects.
	 */
	@Override
	public boolean isOggettiGraficiModificati() {
		return false;
	}

	@Override
	public boolean isPrintable() {
		return true;
	}
	
	@Override
	public void close() {
		
	}
	
}
