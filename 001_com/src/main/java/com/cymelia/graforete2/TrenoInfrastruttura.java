package com.cymelia.graforete2;

import com.cymelia.fondamentali.grafica.ColorPalette;
import com.cymelia.fondamentali.grafica.LabelState;
import com.cymelia.fondamentali.grafica.GraphicObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;

/**
 * Rappresenta un treno lungo un arco di infrastruttura.
 *
 */
class TrenoInfrastruttura extends GraphicObject {
    
    //Riferimento al LayerInfrastruttura che contiene il treno
    LayerInfrastruttura li;
    
    //Descrizione del treno
    protected String descrizione;
    
    //Progressiva del treno lungo l'arco
    Integer progressiva = null;
    
    //Riferimento all'arco che contiene il treno
    ArcoInfrastruttura ai = null;
    
    //On-Panel
    protected Point2D.Double pRef = null;
    
    //Colore del treno
    public Color colore = ColorPalette.defaultRed;
    
    //Etichetta del treno
    protected EtichettaTrenoInfrastruttura eti;
    
    /**
     * Costruttore.
     * @param li riferimento al LayerInfrastruttura che contiene il treno
     * @param descrizione descrizione
     */
    public TrenoInfrastruttura(final LayerInfrastruttura li, final String descrizione) {
        // The train registers itself with the layer through the superclass and also keeps its own
        // typed reference in li.
        super(li);
        this.li = li;
        this.descrizione = descrizione;
        setNascondiControlloRotazione(true);
        // The label receives a reference to this train during construction, so the label's
        // constructor sees a train whose fields are all set except eti.
        eti = new EtichettaTrenoInfrastruttura(this);
    }
    
    /**
     * Aggiorna la trasformata per i metodi di disegno.
     */
    public void update() {
        // A train placed on no arc has no position to compute, so its transform keeps the last
        // value it had.
        if (ai == null) return;
        //Recupero la posizione del treno
        pRef = ai.getPointOnPanel(progressiva);
        // The progressiva is passed through unchanged to the arc, so progressiva must be set
        // before ai.
        final double angoloOnPanel = ai.getAngoloOnPanel(progressiva);
            
            //Preparo la rototraslazione da applicare al treno
            final AffineTransform trasfinale = li.pannelloGrafico.getTrasformataIniziale();
            // Translate, then rotate, then scale: the shape is scaled and rotated around its own
            // origin before being moved to the point on the arc.
            trasfinale.translate(pRef.x, pRef.y);
            // The angle is negated, which turns the arc's angle into the rotation direction used
            // on the panel.
            trasfinale.rotate(-angoloOnPanel);
            // With the label lock on, the train keeps a constant size on screen regardless of the
            // layer's zoom.
            if(!ai.layerInfrastruttura.lockDimensioniEtichette) trasfinale.scale(ai.layerInfrastruttura.getScalaX(),ai.layerInfrastruttura.getScalaY());
            
            setTransform(trasfinale);
    }
    
    /**
     * Disegna il treno.
     * @param g graphics su cui fare il disegno
     * @param stato stato dell'etichetta
     */
    @Override
    public void disegna(final Graphics2D g, final LabelState stato) {
        // Skips drawing, including the label, while the train is on no arc.
        if (ai == null) return;
        
        update();
        
        final AffineTransform transformSalvata = g.getTransform();
        // Replaces the whole transform rather than combining it, so getTransform() must already
        // include the panel's initial transform, as update builds it.
        g.setTransform(getTransform());
        final Color cSave = g.getColor();
        // Always draws in the default red and ignores the colore field.
        g.setColor(ColorPalette.defaultRed);
        final AffineTransform at = g.getTransform();
        final Rectangle2D r = new Rectangle2D.Double(-10, -10, 20, 20);
        final Shape rShape = at.createTransformedShape(r);
        final Rectangle2D rTrasformato = rShape.getBounds2D();
        
        
        // A 20 by 20 square centred on the train's reference point, in local units that the
        // transform scales.
        g.fillRect(-10, -10, 20, 20);
        g.setColor(cSave);
        // Restores the transform before drawing the label, so the label is drawn in panel
        // coordinates and not in the train's rotated frame.
        g.setTransform(transformSalvata);
        eti.disegna(g, stato);
    }
    
    /**
     * Restituisce null.
     * @return null
     */
    @Override
    public Collection<Shape> getShapeContenitrici() {
        // Returns null rather than an empty collection, so callers must check for null before
        // iterating.
        return null;
    }
}
