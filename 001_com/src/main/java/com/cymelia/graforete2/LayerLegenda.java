/*
 * Graphic layer that draws a LegendaGrafoRete legend when isVisualizzato is true, and is printable
 * under the same condition. aggiornaLegenda rebuilds the legend's content from the current
 * colouring and capacity settings. It turns them into groups of rows with localized labels and
 * hands the list to the legend, which disegna then draws.
 */
package com.cymelia.graforete2;

import com.cymelia.fondamentali.grafica.GraphicLayer;
import com.cymelia.fondamentali.grafica.GraphicObject;
import com.cymelia.fondamentali.grafica.LayerPanel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;

public class LayerLegenda extends GraphicLayer {

	
	private ResourceBundle testi;
	private LegendaGrafoRete legenda;
	private boolean isVisualizzato;
	
	public LayerLegenda(final ResourceBundle testi, final LayerPanel pannelloGrafico, final boolean isVisualizzato) {
		super(pannelloGrafico);
		this.testi = testi;
		legenda = new LegendaGrafoRete(pannelloGrafico);
		this.isVisualizzato = isVisualizzato;
	}
	
	public void setIsVisualizzato(final boolean isVisualizzato) {
		this.isVisualizzato = isVisualizzato;
	}
	
	@Override
	public boolean isPrintable() {
		return isVisualizzato;
	}

	@Override
	public boolean isOggettiGraficiModificati() {
		return false;
	}

	@Override
	public void disegna(final Graphics2D g) {
		if (isVisualizzato) {
				legenda.disegna(g);
		}
	}

	@Override
	public void close() {
	}

	@Override
	public Collection<GraphicObject> updateOggettiHover() {
		return new HashSet<>();
	}

	void aggiornaLegenda(final float minCap, final float maxCap, final boolean capResidua, final Integer linemchl, final Integer linemchlsec, Float maxCapacity) {
		List<LegendLabelsGroup> legendItems = new ArrayList<>();
		String titoloColoreLinee = null;
		String colorBlackDesc = testi.getString("Legenda.notAvailable");
		String colorRedDesc = null;
		String colorYellowDesc = null;
		String colorGreenDesc = null;
		// Residual capacity takes precedence. Load thresholds are used only when both are
		// non-null; otherwise no line-colour group is built.
		if (capResidua) {
			titoloColoreLinee = testi.getString("Legenda.lineResidualCapacity");
			colorRedDesc = testi.getString("Legenda.lowResidualCapacity");
			colorYellowDesc = testi.getString("Legenda.mediumResidualCapacity");
			colorGreenDesc = testi.getString("Legenda.highResidualCapacity");
		} else if (linemchl != null && linemchlsec != null) {
			titoloColoreLinee = testi.getString("Legenda.lineLoad");
			// Thresholds fill the label placeholders: with linemchl 60 and linemchlsec 80, red is
			// formatted with 80, yellow with 60 and 80, and green with 60.
			colorRedDesc = MessageFormat.format(testi.getString("Legenda.highLoad"), linemchlsec);
			colorYellowDesc = MessageFormat.format(testi.getString("Legenda.mediumLoad"), linemchl, linemchlsec);
			colorGreenDesc = MessageFormat.format(testi.getString("Legenda.lowLoad"), linemchl);
		}
		if (titoloColoreLinee != null && colorRedDesc != null && colorYellowDesc != null && colorGreenDesc != null) {
			List<LegendRow> redRows = new ArrayList<>();
			// Black, for values not available, comes first, and every row in this group uses width
			// 2.0.
			redRows.add(new LegendRow(Color.BLACK, 2.0, colorBlackDesc));
			redRows.add(new LegendRow(Color.RED, 2.0, colorRedDesc));
			redRows.add(new LegendRow(Color.YELLOW, 2.0, colorYellowDesc));
			redRows.add(new LegendRow(Color.GREEN, 2.0, colorGreenDesc));
			legendItems.add(new LegendLabelsGroup(titoloColoreLinee, redRows));
		}
		// legenda di maxcapacity
		if (maxCap>0) {
			// Row widths run from maxCap down to minCap with the midpoint between: minCap 1 and
			// maxCap 5 give 5, 3 and 1. Labels show maxCapacity and half of it, or NA when it is
			// null.
			List<LegendRow> maxCapacityItems = new ArrayList<>();
			maxCapacityItems.add(new LegendRow(Color.BLACK, maxCap, MessageFormat.format(testi.getString("Legenda.highMaxCapacity"), (maxCapacity==null?"NA":maxCapacity))));
			maxCapacityItems.add(new LegendRow(Color.BLACK, ((minCap+(maxCap-minCap)/2f)), MessageFormat.format(testi.getString("Legenda.mediumMaxCapacity"), (maxCapacity==null?"NA":maxCapacity/2))));
			maxCapacityItems.add(new LegendRow(Color.BLACK, minCap, testi.getString("Legenda.lowMaxCapacity")));
			legendItems.add(new LegendLabelsGroup(testi.getString("Legenda.maxCapacity"), maxCapacityItems));
		}
		// The list is empty when neither group qualifies.
		legenda.updateLegend(legendItems);
	}
}
