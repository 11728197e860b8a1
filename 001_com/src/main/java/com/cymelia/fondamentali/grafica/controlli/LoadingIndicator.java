/*
 * Shows a blurred snapshot of the panel with a spinning two-tone arc and an optional label on top.
 * The constructor registers SpinnerListener so the tween engine can read and write SpinnerState's
 * two angles. It then starts an endless tween on the Timeline and starts AnimationTask, which
 * advances the timeline and repaints until close sets closed. disegna renders the blurred image
 * once and reuses it until resizedEvent clears it or setBackBuffer replaces it, then draws the arc
 * from the current angles.
 */
package com.cymelia.fondamentali.grafica.controlli;

import com.cymelia.fondamentali.grafica.GraphicObject;
import com.cymelia.fondamentali.grafica.LayerPanel;
import com.cymelia.fondamentali.grafica.tween.Timeline;
import com.cymelia.fondamentali.grafica.tween.Tween;
import com.cymelia.main.TrenoMain;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.UIManager;

public class LoadingIndicator extends AbstractBlurPanel {

	SpinnerState state = new SpinnerState(this);
	Timeline animator;
	boolean closed = false;
	BufferedImage cachedImage;
	private boolean rendering = false;
	String label = null;
	AnimationTask ticker;

	public LoadingIndicator(LayerPanel pannelloGrafico, boolean enableBlur, double brightness, String label)  {
		super(pannelloGrafico);
		ticker = new AnimationTask(this);
		setEditabile(false);
		setRotabile(false);
		setZoomabile(false);
		setTraslabile(false);
		setTranslucent(false);
		setUsaBackBuffer(false);
		this.blurEnabled = enableBlur;
		this.brightness = brightness;
		this.label = label;

		Tween.registerAccessor(SpinnerState.class, new SpinnerListener(this));

		// The timeline must exist before ticker.start, because the first run is scheduled with no
		// delay and calls animator.update.
		animator = new Timeline() ;
		resizedEvent();

		// endless spin of the arc between the two angles
		Tween.to(state, 0, 300).target(720, 360).repeat(-1, 0.0f).start(animator);

		ticker.start();

	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public void setBackBuffer(BufferedImage i) {
		cachedImage = i;
	}

	@Override
	public boolean isRendering() {
		return rendering;
	}

	@Override
	public void resizedEvent() {
		cachedImage = null;
	}

	@Override
	public boolean isPrintable() {
		return false;
	}

	@Override
	public boolean isOggettiGraficiModificati() {
		return false;
	}


	@Override
	public void disegna(Graphics2D g) {

		if (cachedImage == null) {
			// rendering stays true while renderBlurred runs, so isRendering reports it during that
			// call.
			rendering = true;
			cachedImage = renderBlurred(g);
			rendering = false;
		}

		g.drawImage(cachedImage, null, 0, 0);

		final int size = 60;
		Dimension labelDim = new Dimension(size, size);
		Point2D.Double center = topLabelPosition(label, g, labelDim);
		// The arc's bounds are a 60-pixel square centred on the point from topLabelPosition; for a
		// centre at (200,150) it spans x from 170 to 230 and y from 120 to 180.
		Arc2D.Double ark = new Arc2D.Double(center.x - size / 2, center.y - size / 2, size, size, state.startAngle, state.extentAngle, Arc2D.OPEN);

		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(new Color(170, 75, 0, 220));
		// A 10-wide darker stroke under an 8-wide lighter one leaves a 1-pixel dark rim on each
		// side of the arc.
		g.fill(new BasicStroke(10, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND).createStrokedShape(ark));
		g.setColor(new Color(210, 115, 19, 220));
		g.fill(new BasicStroke(8, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND).createStrokedShape(ark));

		if (label != null && !label.trim().isEmpty()) {
			Font font = g.getFont();
			if (TrenoMain.isLightOrDarkTheme())
				g.setFont(UIManager.getFont("mediumDefaultBoldFont"));
			Point2D.Double pt = bottomLabelPosition(label, g, new Dimension(size, size));
			g.drawString(label, (int)pt.x, (int)pt.y);
			g.setFont(font);
		}

	}

	@Override
	public void close() {
		closed = true;
	}

	@Override
	public Collection<GraphicObject> updateOggettiHover() {
		return new HashSet<GraphicObject>();
	}
}
