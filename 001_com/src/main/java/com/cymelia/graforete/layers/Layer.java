/*
 * Contract for a drawable map layer: the view pushes scale, centre, size and projection into it,
 * asks it to paint itself and its legend, and queries the object under a point. In GeoLayer,
 * chiudiLayer stops its tile source threads.
 */
package com.cymelia.graforete.layers;

import com.cymelia.fondamentali.projection.Projection;
import com.cymelia.graforete.EastNorthing;
import com.cymelia.strutture.DatiTipoCodice;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;

public interface Layer {

    public void paintLayer(Graphics2D g2d,boolean bestEffort);
    public void setScale(double scala);
    public void impostaCentro(EastNorthing puntoCentrale);
    public BoundingBox getBoundingBox();
    public Projection setProjection(Projection proj);
    public void chiudiLayer();
    public void setFastRender(boolean b);
    public boolean isFastRender();
    public void paintLegenda(Graphics2D g2d);
    public Object oggettoSelezionato(Point p);
    public void setTipoCodice(int LINEE_1_PUNTI_2);    
    public void addTipiCodice(DatiTipoCodice t);
    public void marcaUpdateNecessario();
    public void setDimensioni(Dimension d);
}
