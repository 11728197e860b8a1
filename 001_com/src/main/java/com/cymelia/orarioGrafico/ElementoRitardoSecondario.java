/*
 * Graphic object that links one train's delay rectangle, identified by passage, day and whether it
 * is the arrival, to the rectangles of its secondary delays, keyed by RitardoSecondario.
 * getSetIdTreno gathers the main train plus every secondary train, so selection logic can treat
 * the element as belonging to all of them. Hit testing sees only the main rectangle, the object
 * cannot be rotated, translated or zoomed, and its own disegna draws nothing.
 */
package com.cymelia.orarioGrafico;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.grafica.LabelState;
import com.cymelia.fondamentali.grafica.GraphicLayer;
import com.cymelia.fondamentali.grafica.GraphicObject;
import com.cymelia.ritardisecondari.RitardoSecondario;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class ElementoRitardoSecondario extends GraphicObject implements ElementoGraficoTreniMultipli {

    private TrenoRiferimento idTreno;
    private int passaggio;
    private int giornata;
    private boolean isArrivo;
    private Rectangle2D.Double rettangoloRitardo;
    /**
     * One rectangle per RitardoSecondario; adding the same key again replaces the earlier
     * rectangle.
     */
    private Map<RitardoSecondario, Rectangle2D.Double> rettangoliRitardiSecondari;

    public ElementoRitardoSecondario(GraphicLayer graphicLayer, TrenoRiferimento idTreno, int passaggio, int giornata, boolean isArrivo, Rectangle2D.Double rettangoloRitardo) {
        super(graphicLayer);
        this.idTreno = idTreno;
        this.passaggio = passaggio;
        this.giornata = giornata;
        this.isArrivo = isArrivo;
        this.rettangoloRitardo = rettangoloRitardo;
        rettangoliRitardiSecondari = new HashMap<>();
    }

    public Rectangle2D.Double getRettangoloRitardo() {
        return rettangoloRitardo;
    }

    public void aggiungiRitardoSecondario(RitardoSecondario rs, Rectangle2D.Double r) {
        rettangoliRitardiSecondari.put(rs, r);
    }

    /**
     * Returns the live map, so changes a caller makes to it change this element.
     */
    public Map<RitardoSecondario, Rectangle2D.Double> getRettangoliRitardiSecondari() {
        return rettangoliRitardiSecondari;
    }

    public TrenoRiferimento getIdTreno() {
        return idTreno;
    }

    public int getPassaggio() {
        return passaggio;
    }

    public int getGiornata() {
        return giornata;
    }

    public boolean isArrivo() {
        return isArrivo;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 97 * hash + Objects.hashCode(this.idTreno);
        hash = 97 * hash + this.passaggio;
        hash = 97 * hash + this.giornata;
        hash = 97 * hash + (this.isArrivo ? 1 : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ElementoRitardoSecondario other = (ElementoRitardoSecondario) obj;
        if (this.passaggio != other.passaggio) {
            return false;
        }
        if (this.giornata != other.giornata) {
            return false;
        }
        if (this.isArrivo != other.isArrivo) {
            return false;
        }
        if (!Objects.equals(this.idTreno, other.idTreno)) {
            return false;
        }
        return true;
    }

    @Override
    public void disegna(Graphics2D gd, LabelState ls) {

    }

    @Override
    public Collection<Shape> getShapeContenitrici() {
        Set<Shape> listaRitardiSecondari = new HashSet<>();
        listaRitardiSecondari.add(rettangoloRitardo);
        return listaRitardiSecondari;
    }

    @Override
    public boolean isRotabile() {
        return false;
    }

    @Override
    public boolean isTraslabile() {
        return false;
    }

    @Override
    public boolean isZoomabile() {
        return false;
    }

    @Override
    public Set<TrenoRiferimento> getSetIdTreno() {
        Set<TrenoRiferimento> listaTreni = new HashSet<>();
        listaTreni.add(idTreno);
        for (RitardoSecondario rs : rettangoliRitardiSecondari.keySet()) {
            listaTreni.add(rs.getIDTrenoSecondario());
        }
        return listaTreni;
    }

}
