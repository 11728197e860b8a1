package com.cymelia.orarioGrafico;

import com.cymelia.strutture.IDatiTipoDiLocalita;

import java.util.Objects;

/**
 * How the stations of one location type are drawn: the line type and whether the name is shown.
 * Two entries are equal when they are for the same location type.
 */
public class VisualizzazioneTipoDiLocalita {
    /**
     * The only field used by equals and hashCode, so label visibility and line type can change
     * while the entry sits in a set or map.
     */
    private final IDatiTipoDiLocalita tipoDiLocalita;
    /**
     * A new entry shows the label and uses the NORMAL line.
     */
    private boolean isLabelVisible = true;
    private TipoLineaOrarioGrafico tipoLinea = TipoLineaOrarioGrafico.NORMAL;

    public VisualizzazioneTipoDiLocalita(IDatiTipoDiLocalita tipoDiLocalita) {
        this.tipoDiLocalita = tipoDiLocalita;
    }

    public IDatiTipoDiLocalita getTipoDiLocalita() {
        return tipoDiLocalita;
    }

    public boolean isLabelVisible() {
        return isLabelVisible;
    }

    public void setIsLabelVisible(boolean isLabelVisible) {
        this.isLabelVisible = isLabelVisible;
    }

    TipoLineaOrarioGrafico getTipoLinea() {
        return tipoLinea;
    }

    void setTipoLinea(TipoLineaOrarioGrafico tipoLinea) {
        this.tipoLinea = tipoLinea;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VisualizzazioneTipoDiLocalita
                && Objects.equals(tipoDiLocalita, ((VisualizzazioneTipoDiLocalita) o).tipoDiLocalita);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(tipoDiLocalita);
    }
}
