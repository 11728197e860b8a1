/*
 * Rounded square for the demo layer: one fixed shape serves as the hit area and as the figure
 * drawn through the object's transform, filled by state and outlined.
 */
package com.cymelia.fondamentali.grafica.demo;

import com.cymelia.fondamentali.grafica.ColorPalette;
import com.cymelia.fondamentali.grafica.GraphicLayer;
import com.cymelia.fondamentali.grafica.GraphicObject;
import com.cymelia.fondamentali.grafica.LabelState;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.RoundRectangle2D;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Rettangolo quadrato arrotondato
 * grafico semplice per dimostrare la struttura logica di un oggetto grafico
 */
class RoundedRectShape extends GraphicObject {

	 /**
	  * Spans -100 to 100 on both axes, centered on the origin, with corner arcs 10 units wide and
	  * high.
	  */
	 RoundRectangle2D.Double shape = new RoundRectangle2D.Double(-100, -100, 200, 200, 10, 10);

	 final DemoLayer layer;
 
	 public RoundedRectShape(DemoLayer layer, GraphicLayer layerPadre) {
		 super(layerPadre);
		 this.layer = layer;
	 }
 
	 @Override
	 public Collection<Shape> getShapeContenitrici() {
		 if(shape == null) return null;
 
		 Set<Shape> shapes = new HashSet<Shape>();
		 shapes.add(shape);
		 return shapes;
	 }
 
	 @Override
	 public void disegna(Graphics2D g2d, LabelState state) {
		 // Transform and color are saved here and restored at the end, so later drawing is
		 // unaffected by this object's settings.
		 AffineTransform temp = g2d.getTransform();
		 g2d.transform(getTransform());
 
		 Color colorTemp = g2d.getColor();
 
		 switch (state) {
		 case EVIDENZIATO:
			 g2d.setColor(ColorPalette.lightBlueFill);
			 break;
 
		 case SELEZIONATO:
			 g2d.setColor(ColorPalette.skyFill);
			 break;
 
		 default:
			 // Any other state, STANDARD included, gets translucent yellow with alpha 100 of 255.
			 g2d.setColor(new Color(255, 255, 0, 100));
			 break;
		 } 
 
		 g2d.fill(shape);	 
  
		 // Drawn after the fill, the dark grey outline stays visible over it.
		 g2d.setColor(new Color(40, 40, 40, 200));
		 g2d.draw(shape);

		 g2d.setColor(colorTemp);
		 g2d.setTransform(temp);
		 
	 }

}
