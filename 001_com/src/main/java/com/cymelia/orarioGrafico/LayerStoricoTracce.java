/*
 * Timetable frame variant whose constructor replaces the standard content layer with a
 * LayerContenutoStoricoTracce, which the extra label setter below relies on when casting.
 */
package com.cymelia.orarioGrafico;

public class LayerStoricoTracce extends LayerOrarioGrafico {

	public LayerStoricoTracce(OrarioGraficoBase orarioGraficoBase) {
		super(orarioGraficoBase);
		// Overwrites the content layer that the superclass constructor already created.
		inizializzaLayerContenuto();
	}
	
	private void inizializzaLayerContenuto() {
		layerContenuto = new LayerContenutoStoricoTracce(orarioGraficoBase, this);		
	}

	public void setVisualizzazioneEtichettaTrenoCircolato(VisualizzazioneEtichettaTreno visualizzazioneEtichettaTreno) {
		((LayerContenutoStoricoTracce) layerContenuto).setVisualizzazioneEtichettaTrenoCircolato(visualizzazioneEtichettaTreno);
	}
	
	@Override
	public void resizedEvent() {
		super.resizedEvent();
	}

}
