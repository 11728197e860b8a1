/*
 * Paints a non-printable layer that fills the whole panel with a grey checkerboard of 10-pixel
 * squares. The constructor draws one 20×20 tile of four squares, the darker pair on one diagonal
 * and the lighter pair on the other. It wraps the tile in a TexturePaint that disegna applies to a
 * panel-sized rectangle on every call. The layer reports no hover objects and never flags its
 * objects as changed.
 */
package com.cymelia.fondamentali.grafica.controlli;

import com.cymelia.fondamentali.grafica.GraphicLayer;
import com.cymelia.fondamentali.grafica.GraphicObject;
import com.cymelia.fondamentali.grafica.LayerPanel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.HashSet;

public class CheckerboardBackground extends GraphicLayer {

    private static final int tileSize = 10;
    TexturePaint pattern;
    
	public CheckerboardBackground(LayerPanel pannelloGrafico)  {
		super(pannelloGrafico);
        
        BufferedImage patternImg = new BufferedImage(2 * tileSize, 2 * tileSize, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = patternImg.createGraphics();
        g.setColor(new Color(220, 220, 220));
        g.fillRect(0, 0, tileSize, tileSize);
        g.fillRect(tileSize, tileSize, tileSize, tileSize);
        g.setColor(new Color(240, 240, 240));
        g.fillRect(0, tileSize, tileSize, tileSize);
        g.fillRect(tileSize, 0, tileSize, tileSize);
        g.dispose();

        // The anchor sits at (20,20), but a TexturePaint repeats the tile in every direction, so
        // the squares still line up on multiples of 20 from the origin.
        Rectangle anchor = new Rectangle(2 * tileSize, 2 * tileSize, 2 * tileSize, 2 * tileSize);
        pattern = new TexturePaint(patternImg, anchor);
        
		setUsaBackBuffer(false);

	}

    @Override
    public boolean isPrintable() {
        return false;
    }

	@Override
	public Collection<GraphicObject> updateOggettiHover() {
		return new HashSet<GraphicObject>();
	}

	@Override
	public void disegna(Graphics2D g) {
        // The previous Paint is restored so that later drawing on the same Graphics2D is not
        // tiled.
        Paint oldPaint = g.getPaint();
        int w = pannelloGrafico.getWidth();
        int h = pannelloGrafico.getHeight();
        g.setPaint(pattern);
        g.fillRect(0, 0, w, h);
        g.setPaint(oldPaint);
	}


	@Override
	public void close() {
	}

	@Override
	public boolean isOggettiGraficiModificati() {
		return false;
	}

}
