/*
 * Draws and drives the knob-and-ring rotation control around a target object, using shapes built
 * around the origin in RotationHandle. getTransform moves those shapes to the target's panel
 * centre and turns them by its angle. disegna picks colours by label state. drag sets the target's
 * angle from the direction of the cursor. The cached center is shared by these methods: disegna
 * and drag refresh it, and getTransform fills it only when it is null. Hit testing returns nothing
 * while center is null or the control is hidden.
 */
package com.cymelia.fondamentali.grafica.controlli;

import com.cymelia.fondamentali.grafica.ColorPalette;
import com.cymelia.fondamentali.grafica.GraphicLayer;
import com.cymelia.fondamentali.grafica.GraphicObject;
import com.cymelia.fondamentali.grafica.LabelState;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class RotationGrip extends GraphicObject {
	final RotationHandle handle;
	Shape hitArea = null;
	/**
	 * Stays null until disegna, drag or getTransform sets it; getShapeContenitrici returns null
	 * until then.
	 */
	private Point2D.Double center = null;
	
	public RotationGrip(RotationHandle handle, GraphicLayer layer) {
		super(layer);
		this.handle  = handle;
	}
	
	@Override
	public AffineTransform getTransform() {
        AffineTransform trans = new AffineTransform();
		if (this.handle.target == null) return trans;
		
		// The centre is fetched only when nothing is cached, so the transform otherwise uses the
		// centre from the last disegna or drag.
		if(center == null) {
			center = handle.target.getCentroSuPanel();
		}
		// Translating first and then rotating places the ring around the target centre. The knob,
		// whose centre is at x = (53 + 57) / 2 = 55 on the shapes' x axis, points along the target
		// angle.
		trans.translate(center.x, center.y);
		trans.rotate(handle.target.getAngolo());
		return trans;
	}

	@Override
	public boolean contienePunto(Point2D.Double p) {
		// A hidden rotation control never reports a hit, so it cannot be hovered or grabbed.
		if (handle.target != null && handle.target.isNascondiControlloRotazione()) return false;
		return super.contienePunto(p);
	}

	@Override
	public boolean contienePunto(Point2D.Double p, boolean precisione) {
		if (handle.target != null && handle.target.isNascondiControlloRotazione()) return false;
		return super.contienePunto(p, precisione);
	}

	@Override
	public void disegna(Graphics2D g, LabelState labelState) {
		// Drawing is skipped with no target, with the control hidden, or with no panel centre.
		if (this.handle.target == null) return;
		if (this.handle.target.isNascondiControlloRotazione()) return;
		
		center = handle.target.getCentroSuPanel();
		if (center == null) {
			return;
		}
		
		//salva stato
		AffineTransform old = g.getTransform();
		Color oldColor = g.getColor();
		
		//setta trasformata e disegna
        g.setTransform(getTransform());
        // STANDARD uses RotationHandle's semi-transparent colours; the other states use palette
        // colours made opaque.
        switch (labelState) {
        	case STANDARD:
        		g.setColor(RotationHandle.ringColor);
        		g.fill(RotationHandle.ringArea);
        		g.setColor(RotationHandle.ringOutlineColor);        		
        		g.fill(RotationHandle.ringOutline);
        		g.setColor(RotationHandle.knobColor);
        		g.fill(RotationHandle.knob);
        		g.setColor(RotationHandle.knobOutlineColor);
        		g.fill(RotationHandle.knobOutline);
        		break;
        	case PREMUTO:
        		g.setColor(toOpaque(ColorPalette.violetFill));
        		g.fill(RotationHandle.ringArea);
        		g.setColor(toOpaque(ColorPalette.strongGreenFill));
        		g.fill(RotationHandle.ringOutline);
        		g.setColor(toOpaque(ColorPalette.violetFill));
        		g.fill(RotationHandle.knob);
        		g.setColor(toOpaque(ColorPalette.strongGreenFill));
        		g.fill(RotationHandle.knobOutline);
        		break;
        	case SELEZIONATO:
        		g.setColor(toOpaque(ColorPalette.skyFill));
        		g.fill(RotationHandle.ringArea);
        		g.setColor(toOpaque(ColorPalette.greenFill));
        		g.fill(RotationHandle.ringOutline);
        		g.setColor(toOpaque(ColorPalette.skyFill));
        		g.fill(RotationHandle.knob);
        		g.setColor(toOpaque(ColorPalette.greenFill));
        		g.fill(RotationHandle.knobOutline);
        		break;
        	case EVIDENZIATO:
        		g.setColor(toOpaque(ColorPalette.lightBlueFill));
        		g.fill(RotationHandle.ringArea);
        		g.setColor(toOpaque(ColorPalette.strongBlueFill));
        		g.fill(RotationHandle.ringOutline);
        		g.setColor(toOpaque(ColorPalette.lightBlueFill));
        		g.fill(RotationHandle.knob);
        		g.setColor(toOpaque(ColorPalette.strongBlueFill));
        		g.fill(RotationHandle.knobOutline);
        		break;	
        }
        
        //ripristina stato
		g.setColor(oldColor);
		g.setTransform(old);
	}
	
	/**
	 * getRGB puts alpha in the top byte, but the single-int Color constructor ignores it, so the
	 * result always has alpha 255.
	 */
	private Color toOpaque(Color c) {
		return new Color(c.getRGB());
	}

	@Override
	public Collection<Shape> getShapeContenitrici() {
		// Returns null before any centre is known. The hit area is built once, in the shapes'
		// untransformed coordinates; the shapes are static, so it never needs a rebuild.
		if (handle.target == null) return null;
		if (center == null) return null;
		if (hitArea == null) this.buildHitArea();
		Set<Shape> shapes = new HashSet<Shape>();
		shapes.add(hitArea);
		return shapes;
	}

	private void buildHitArea() {
		Area a = new Area();
		a.add(new Area(RotationHandle.knob));
		a.add(new Area(RotationHandle.knobOutline));
		a.add(new Area(RotationHandle.ringArea));
		a.add(new Area(RotationHandle.ringOutline));
		this.hitArea = a;
	}

	@Override
	public void drag(Point p, Point q) {
		if (this.handle.target == null) return;
		
		center = handle.target.getCentroSuPanel();
		
		// vettore avente origine sul centro dell'oggetto
		Point2D.Double v = new Point2D.Double(q.x - center.x, q.y - center.y);
		
		double a = 0.0d;
		
		// The angle comes from the vector from the centre to q, in screen coordinates where y
		// points down, and lies in (-π/2, 3π/2). For example (0, 5) gives π/2, (10, 10) gives π/4,
		// (-1, 0) gives π and (-1, 1) gives 3π/4. It depends only on q, so the knob points
		// straight at the cursor rather than turning by the drag's delta.
		if (v.x == 0 && v.y >= 0) {
			a = Math.PI / 2;
		}
		else if (v.x == 0)
			a = -Math.PI / 2;
		else if (v.x > 0)
			a = Math.atan(v.y / v.x);
		else
			a = -Math.atan(-v.y / v.x) + Math.PI;

		// The new angle is applied with the target's own centre from getCentro, not the panel
		// centre used to build the vector.
		Point2D.Double c = this.handle.target.getCentro();
		this.handle.target.setAngolo(a, c);
		
		this.handle.target.getLayerGrafico().invalidaBackBuffer(false);
	}
}
