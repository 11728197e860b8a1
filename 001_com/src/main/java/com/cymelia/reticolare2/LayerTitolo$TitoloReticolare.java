package com.cymelia.reticolare2;

import com.cymelia.fondamentali.grafica.GraphicLayer;
import com.cymelia.fondamentali.grafica.GraphicObject;
import com.cymelia.fondamentali.grafica.LabelState;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * A rounded box that holds the title lines. Null entries in voci are empty slots and are skipped.
 */
public class LayerTitolo$TitoloReticolare extends GraphicObject {

	Shape contenitore = null;
	Color coloreSfondo = null;
	Color coloreBordo = null;
	LinkedList<LayerTitolo$TitoloReticolare$VoceTitolo> voci = new LinkedList<>();

	private double PADDING_SUP = 10;
	private double PADDING_INF = 10;
	private double PADDING_SX = 10;
	private double PADDING_DX = 10;
	private double INTERLINEA = 10;
	private double raggioSpigoliBordo = 0;

	final LayerTitolo layerTitolo;

	protected LayerTitolo$TitoloReticolare(final LayerTitolo layerTitolo, final GraphicLayer graphicLayer) {
		super(graphicLayer);
		this.layerTitolo = layerTitolo;
	}

	private boolean isTitoloVuoto() {
		if (this.voci.isEmpty()) { return true; }

		for (final LayerTitolo$TitoloReticolare$VoceTitolo voce : this.voci) {
			if (voce != null) { return false; }
		}

		return true;
	}

	@Override
	public void disegna(final Graphics2D g, final LabelState statoOggetto) {
		double x;
		final AffineTransform originale = g.getTransform();
		final Color oldColor = g.getColor();
		// Leaves a 5-unit margin from the layer's corner.
		g.translate(5, 5);
		// The container is rebuilt only when it is null. setVoce and setRaggioSpigoliBordo clear
		// it so the size is recalculated on the next draw.
		if (this.contenitore == null) {
			this.aggiornaShapeContenitrice(g);
		}

		synchronized (this.voci) {
			// With no non-null lines, nothing is drawn, not even the background.
			if (this.isTitoloVuoto()) { return; }
		}

		if (this.coloreSfondo != null) {
			g.setColor(this.coloreSfondo);
		} else {
			// Near-white fallback used when no background colour has been set.
			g.setColor(new Color(254, 254, 254));
		}

		g.fill(this.contenitore);

		if (this.coloreBordo != null) {
			g.setColor(this.coloreBordo);
			g.draw(this.contenitore);
		}

		g.setColor(oldColor);
		g.translate(this.PADDING_SX, this.PADDING_SUP);
		synchronized (this.voci) {
			for (final LayerTitolo$TitoloReticolare$VoceTitolo voce : this.voci) {
				if (voce == null) {
					continue;
				}
				voce.disegna(g);
				// Moves down by this line's height plus the line spacing. Null slots take up no
				// space.
				x = this.INTERLINEA + voce.getShapeTesto(g).getBounds2D().getHeight();
				g.translate(0, x);
			}
		}

		g.setColor(oldColor);
		g.setTransform(originale);

	}

	@Override
	public boolean contenutoInRettangolo(final Rectangle2D.Double r) {
		return false;
	}

	@Override
	public Collection<Shape> getShapeContenitrici() {
		if (this.contenitore == null) { return null; }
		final Set<Shape> shape = new HashSet<>();
		shape.add(this.contenitore);
		return shape;
	}

	@Override
	public boolean intersecaRettangolo(final Rectangle2D.Double r) {
		return false;
	}

	@Override
	public boolean contienePunto(final Point2D.Double p) {
		return false;
	}

	/**
	 * Removes all lines, slots included. The container size is kept until the next setVoce.
	 */
	final void svuota() {
		synchronized (this.voci) {
			this.voci.clear();
		}
	}

	final void setVoce(final int numVoce, final String text, final Font font) {
		synchronized (this.voci) {
			// Pads the list with null slots so numVoce can be set directly. For example, setting
			// slot 2 on an empty list gives [null, null, voce].
			while (this.voci.size() <= numVoce) {
				this.voci.addLast(null);
			}

			// Blank or whitespace-only text empties the slot but keeps its position. A null text
			// throws an exception here.
			if (!text.trim().isEmpty()) {
				this.voci.set(numVoce, new LayerTitolo$TitoloReticolare$VoceTitolo(this, text, font));
			} else {
				this.voci.set(numVoce, null);
			}
			this.contenitore = null;
		}
	}

	final void setVoce(final int numVoce, final String text, final Font font, final Color color) {
		synchronized (this.voci) {
			while (this.voci.size() <= numVoce) {
				this.voci.addLast(null);
			}
			if (!text.trim().isEmpty()) {
				this.voci.set(numVoce, new LayerTitolo$TitoloReticolare$VoceTitolo(this, text, font, color));
			} else {
				this.voci.set(numVoce, null);
			}
			this.contenitore = null;
		}
	}

	/**
	 * Height is top and bottom padding plus each line's height and spacing, minus the last
	 * spacing. For example, lines 14 and 16 high give 20 - 10 + 24 + 26 = 60. Width is the widest
	 * line plus 20.
	 */
	private void aggiornaShapeContenitrice(final Graphics2D g) {
		double maxLarghezza = 0;
		double altezzaTotale = this.PADDING_SUP + this.PADDING_INF;
		// dopo l'ultima voce non c'e' interlinea
		altezzaTotale += this.isTitoloVuoto() ? 0 : -this.INTERLINEA;
		synchronized (this.voci) {
			for (final LayerTitolo$TitoloReticolare$VoceTitolo voce : this.voci) {
				if (voce == null) {
					continue;
				}
				altezzaTotale += voce.getShapeTesto(g).getBounds2D().getHeight() + this.INTERLINEA;
				maxLarghezza = Math.max(maxLarghezza, voce.getLarghezza(g));
			}
			final double larghezzaTotale = maxLarghezza + (this.PADDING_SX + this.PADDING_DX);

			this.contenitore = new RoundRectangle2D.Double(0, 0, larghezzaTotale, altezzaTotale, this.raggioSpigoliBordo,
					this.raggioSpigoliBordo);
		}
	}

	final void setColoreSfondo(final Color coloreSfondo) {
		this.coloreSfondo = coloreSfondo;
	}

	final void setRaggioSpigoliBordo(final double raggio) {
		this.contenitore = null;
		this.raggioSpigoliBordo = raggio;
	}

	final void setColoreBordo(final Color coloreBordo) {
		this.coloreBordo = coloreBordo;
	}

}
