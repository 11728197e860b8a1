package com.cymelia.reticolare2;

import com.cymelia.fondamentali.grafica.GraphicObject;
import com.cymelia.fondamentali.grafica.LabelState;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Drag handle for one edge of a location. It draws only when highlighted, selected or pressed, and
 * dragging it resizes the location.
 */
public class LocalitaReticolare$LatoLocalita extends GraphicObject {

	private final LocalitaReticolare localita;
	private final LocalitaReticolare$Lato lato;
	private Shape shapeSelezione = null;
	private Shape shape = null;
	private Line2D.Double linea = new Line2D.Double();

	final LocalitaReticolare localitaReticolare;

	LocalitaReticolare$LatoLocalita(final LocalitaReticolare localitaReticolare, final LocalitaReticolare localita,
			final LocalitaReticolare$Lato lato) {
		super(localita.layerReticolare);
		this.localitaReticolare = localitaReticolare;
		this.localita = localita;
		this.lato = lato;
		this.setNascondiControlloRotazione(true);
	}

	@Override
	public void disegna(final Graphics2D g, final LabelState statoOggetto) {
		Color oldColor;

		// Shapes are rebuilt from the current deltas whenever the location has been resized.
		if (this.localitaReticolare.isDimensioneModificata()) {
			this.aggiornaShape();
		}

		// In the normal state the edge is invisible. Only the highlight states paint it.
		if (LabelState.STANDARD.equals(statoOggetto)) { return; }

		final AffineTransform originale = g.getTransform();
		g.transform(this.getTransform());
		oldColor = g.getColor();

		switch (statoOggetto) {
		case STANDARD:
			g.setColor(Color.RED);
			g.fill(this.shape);
			g.setTransform(originale);
			return;
		case EVIDENZIATO:
			g.setColor(LocalitaReticolare.COLORE_BORDO_EVIDENZIATO);
			g.fill(this.shape);
			break;
		case SELEZIONATO:
			g.setColor(LocalitaReticolare.COLORE_BORDO_SELEZIONATO);
			g.fill(this.shape);
			break;
		case PREMUTO:
			g.setColor(LocalitaReticolare.COLORE_BORDO_PREMUTO);
			g.fill(this.shape);
			break;
		default:
			break;
		}

		g.setColor(oldColor);

		g.setTransform(originale);
	}

	@Override
	public Collection<Shape> getShapeContenitrici() {
		if (this.localitaReticolare.isDimensioneModificata()) {
			this.aggiornaShape();
		}

		// Hit-testing uses the selection stroke rather than the drawn stroke, so the area that
		// responds to the mouse can differ from the visible line.
		return new HashSet<>(Arrays.asList(this.shapeSelezione));
	}

	/**
	 * The segment runs along this edge in the location's local coordinates. Top and bottom go from
	 * deltaSinistra to deltaDestra; left and right go from deltaSopra to deltaSotto.
	 */
	final void aggiornaShape() {
		switch (this.lato) {
		case Sopra:
			this.linea.x1 = this.localitaReticolare.deltaSinistra;
			this.linea.y1 = this.localitaReticolare.deltaSopra;
			this.linea.x2 = this.localitaReticolare.deltaDestra;
			this.linea.y2 = this.localitaReticolare.deltaSopra;
			break;
		case Sotto:
			this.linea.x1 = this.localitaReticolare.deltaSinistra;
			this.linea.y1 = this.localitaReticolare.deltaSotto;
			this.linea.x2 = this.localitaReticolare.deltaDestra;
			this.linea.y2 = this.localitaReticolare.deltaSotto;
			break;
		case Sinistra:
			this.linea.x1 = this.localitaReticolare.deltaSinistra;
			this.linea.y1 = this.localitaReticolare.deltaSopra;
			this.linea.x2 = this.localitaReticolare.deltaSinistra;
			this.linea.y2 = this.localitaReticolare.deltaSotto;
			break;
		case Destra:
			this.linea.x1 = this.localitaReticolare.deltaDestra;
			this.linea.y1 = this.localitaReticolare.deltaSopra;
			this.linea.x2 = this.localitaReticolare.deltaDestra;
			this.linea.y2 = this.localitaReticolare.deltaSotto;
			break;
		default:
			break;

		}

		this.shapeSelezione = this.localitaReticolare.strokeSelezioneBordo.createStrokedShape(this.linea);
		this.shape = this.localitaReticolare.strokeBordo.createStrokedShape(this.linea);
	}

	@Override
	public boolean contienePunto(final Point2D.Double p, final boolean isPuntoRelativo) {
		return super.contienePunto(p, isPuntoRelativo);
	}

	@Override
	public AffineTransform getTransform() {
		// Shares the location's transform, so the edge moves and rotates with it.
		return this.localita.getTransform();
	}

	@Override
	public void drag(final Point from, final Point to) {
		super.drag(from, to);

		final Point2D p = this.localitaReticolare.getPuntoInternoDrag(to);

		switch (this.lato) {
		case Sopra:
			// Clamping keeps the edges at least INTERDISTANZA_CONNESSIONI_ARCHI apart. For
			// example, with deltaSotto 50 and a spacing of 10, the top edge stops at 40 even if
			// dragged lower.
			this.localitaReticolare.deltaSopra = Math.min(p.getY(),
					this.localitaReticolare.deltaSotto - LocalitaReticolare.INTERDISTANZA_CONNESSIONI_ARCHI);
			break;
		case Sotto:
			this.localitaReticolare.deltaSotto = Math.max(p.getY(),
					this.localitaReticolare.deltaSopra + LocalitaReticolare.INTERDISTANZA_CONNESSIONI_ARCHI);
			break;
		case Sinistra:
			this.localitaReticolare.deltaSinistra = Math.min(p.getX(),
					this.localitaReticolare.deltaDestra - LocalitaReticolare.INTERDISTANZA_CONNESSIONI_ARCHI);
			break;
		case Destra:
			this.localitaReticolare.deltaDestra = Math.max(p.getX(),
					this.localitaReticolare.deltaSinistra + LocalitaReticolare.INTERDISTANZA_CONNESSIONI_ARCHI);
			break;
		default:
			break;
		}
		// After the edge moves, the location's shape is rebuilt. Every external and internal arc
		// attached to it is invalidated so it is laid out again.
		this.localita.aggiornaShape();

		for (final ArcoEsternoReticolare arco : this.localitaReticolare.mapVerticiArchi.keySet()) {
			arco.invalida();
		}

		for (final List<? extends Map<?, ArcoInternoReticolare>> listaMappe : this.localitaReticolare.mapArchiInterniFamiglia
				.values()) {
			for (final Map<?, ArcoInternoReticolare> mappa : listaMappe) {
				for (final ArcoInternoReticolare arco : mappa.values()) {
					arco.invalida();
				}
			}
		}

	}

}
