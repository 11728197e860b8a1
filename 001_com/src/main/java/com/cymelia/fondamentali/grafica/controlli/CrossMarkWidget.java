/*
 * Non-interactive overlay layer that paints a blurred image of the panel with a red X over it and
 * an optional caption below it. The constructor registers AnimatedValuesAccessor with Tween and
 * sets up an endlessly repeating tween that moves the cross's width and height from 60 toward 70.
 * It then starts a RepaintTimer, which advances that timeline and repaints until close sets
 * closed. The blur is rendered once into backBuffer and reused until resizedEvent clears it. Hover
 * and area selection always return empty sets.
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
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.UIManager;

public class CrossMarkWidget extends AbstractBlurPanel {
	AnimatedValues anim = new AnimatedValues(this);
	Timeline animator;
	boolean closed = false;
	BufferedImage backBuffer;
	private boolean rendering = false;
	String text = null; 

	public CrossMarkWidget(LayerPanel pannelloGrafico, boolean blurEnabled, double brightness, String text) {
		super(pannelloGrafico);
		
		// impostazioni del layer
		setEditabile(false);
		setRotabile(false);
		setZoomabile(false);
		setTraslabile(false);
		setTranslucent(false); // disattiva disegno della trama a aplpha
		setUsaBackBuffer(false);
		
		// opzioni personalizzate
		this.blurEnabled = blurEnabled;
		this.brightness = brightness;
		this.text = text;
		
		Tween.registerAccessor(AnimatedValues.class, new AnimatedValuesAccessor(this));
		this.animator = new Timeline();
		resizedEvent();
		
		// Width and height start at 60, equal to scale, so the stroke factor width / scale starts
		// at 1. posX and posY, both 70, become the tween's end values.
		this.anim.setScale(60f);
		this.anim.setAngle(60f);
		this.anim.setWidth(anim.getScale());
		this.anim.setHeight(anim.getAngle());
		this.anim.setPosX(70f);
		this.anim.setPosY(70f);
		
		Tween.set(anim, AnimatedValuesAccessor.TARGET_BOTH);
		(Tween.to(anim, AnimatedValuesAccessor.TARGET_BOTH, 200.0f)
			.target(anim.getPosX(), anim.getPosY())
			.repeat(-1, 0.0f))
			.start(animator);
		
		// timer is created by its field initializer, which runs right after super() and before
		// this body, so it already exists here.
		this.timer.start();
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	@Override
	public boolean isRendering() {
		return this.rendering;
	}
	
	/**
	 * The timer is started once in the constructor; a TimerTask cannot be scheduled a second time.
	 */
	RepaintTimer timer = new RepaintTimer(this); 
		
	@Override
	public void resizedEvent() {
		//invalida il back buffer
		this.backBuffer = null;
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
	public void setBackBuffer(BufferedImage backBuffer) {
		this.backBuffer = backBuffer;
	}

	@Override
	public void disegna(Graphics2D g) {
		
		// *** disegna effetto di sfocatura/offuscamento ***
		if (this.backBuffer == null) {
			this.rendering = true;
			this.backBuffer = renderBlurred(g);
			this.rendering = false;
		}
		g.drawImage(this.backBuffer, null, 0, 0);

		// disegna la croce con le dimensioni animate
		int w = (int) this.anim.getWidth();
		int h = (int) this.anim.getHeight();
		// The returned point is used as the cross centre; subtracting half the size gives the
		// corner. With w = h = 60 and a centre of (100, 50), the corner is (70, 20) and the
		// diagonals run (70, 20)-(130, 80) and (70, 80)-(130, 20).
		Point2D.Double center = topLabelPosition(this.text, g, new Dimension(w, h));
		GeneralPath path = new GeneralPath();
		center.x -= this.anim.getWidth() / 2.0f;
		center.y -= this.anim.getHeight() / 2.0f;
		path.moveTo(center.x, center.y);
		path.lineTo(center.x + this.anim.getWidth(), center.y + this.anim.getHeight());
		path.moveTo(center.x, center.y + this.anim.getHeight());
		path.lineTo(center.x + this.anim.getWidth(), center.y);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(new Color(126, 0, 4, 220));
		// Stroke width grows with width / scale: 14 and 12 at width 60, about 16.3 and 14 at width
		// 70. Drawing the wider dark stroke first leaves a dark rim of about one unit on each
		// side. A cap and join of 1 are round.
		g.fill(new BasicStroke(14.0f * this.anim.getWidth() / this.anim.getScale(), 1, 1).createStrokedShape(path));
		g.setColor(new Color(166, 0, 4, 220));
		g.fill(new BasicStroke(12.0f * this.anim.getWidth() / this.anim.getScale(), 1, 1).createStrokedShape(path));
		
		if (this.text != null && ! this.text.trim().isEmpty()) {
			Font font = g.getFont();
			if (TrenoMain.isLightOrDarkTheme())
				g.setFont(UIManager.getFont("mediumDefaultBoldFont"));
			// The label box uses posX and posY, not the animated size, so the caption does not
			// move as the cross changes. The old font is restored afterwards.
			center = bottomLabelPosition(this.text, g, new Dimension((int) this.anim.posX, (int) this.anim.posY));
			g.drawString(this.text, (int)center.x, (int)center.y);
			g.setFont(font);
		}
	}

	@Override
	public void close() {
		// RepaintTimer checks this flag on its next tick and cancels its Timer.
		this.closed = true;
	}

	@Override
	public Collection<GraphicObject> updateOggettiHover() {
		return new HashSet<>();
	}

	@Override
	public Collection<GraphicObject> selezionaArea(Rectangle2D.Double r, boolean completamenteCoperto) {
		return new HashSet<>();
	}
}
