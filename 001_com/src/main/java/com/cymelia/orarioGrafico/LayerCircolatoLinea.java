package com.cymelia.orarioGrafico;

/**
 * Layer whose content is a LayerContenutoCircolatoLinea bound to this layer.
 */
public class LayerCircolatoLinea
extends LayerOrarioGrafico {
    public LayerCircolatoLinea(OrarioGraficoBase graficoBase) {
        super(graficoBase);
        // Must run after the superclass constructor, which sets orarioGraficoBase used to build
        // the content layer.
        this.inizializzaLayerContenuto();
    }

    /**
     * inizializza e crea il layer contenuto, in questo caso di classe LayerContenutoCircolatoLinea
     */
    private void inizializzaLayerContenuto() {
        this.layerContenuto = new LayerContenutoCircolatoLinea(this.orarioGraficoBase, this);
    }

    /**
     * Adds nothing to the superclass behaviour; kept only as an override point.
     */
    @Override
    public void resizedEvent() {
        super.resizedEvent();
    }
}
