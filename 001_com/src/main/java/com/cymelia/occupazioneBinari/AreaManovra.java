package com.cymelia.occupazioneBinari;

import com.cymelia.strutture.DatiManovra;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * Area rettangolare associata a una manovra.
 */
public class AreaManovra {

    //<editor-fold defaultstate="collapsed" desc="Attributi (protected)">
    protected String didascalia;
    protected DatiManovra dm;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Attributi (private)">
    private Shape area;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Costruttori (public)">
    /**
     * Costruisce l'area di manovra a partire dalle coordinate.
     *
     * @param dm in questa classe è ammesso il valore nullo.
     */
    public AreaManovra(DatiManovra dm, String didaskalia, float x1, float y1, float x2, float y2) {
        this.dm = dm;
        this.didascalia = didaskalia;
        area = new Rectangle2D.Float(x1, y1, x2 - x1, y2 - y1);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Metodi (public)">
    /**
     * Metodo che controlla se l'area di manovra comprende il punto definito
     * dalle coordinate fornite.
     */
    public boolean seleziona(int x, int y) {
        // Overridable hook; the default tests only the rectangle.
        return areaManovra(x, y);
    }

    public final boolean areaManovra(int x, int y) {
        if (area == null) {
            return false;
        }
        return area.contains(x, y);
    }

    //</editor-fold>
}
