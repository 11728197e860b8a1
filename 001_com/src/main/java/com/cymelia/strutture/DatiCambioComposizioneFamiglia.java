/*
 * Holds one node of a chain of composition changes for a family: the passage index (daPassaggio)
 * from which a composizione applies, plus optional rango, trailer and total weight and length, and
 * velocitaMassima. Each node links to the next one, and its range ends where the next node starts,
 * so consecutive nodes cover contiguous passage ranges. Nodes sort by their starting passage.
 * copia and the copy constructor make a shallow copy that still points at the same successor and
 * composizione.
 */
package com.cymelia.strutture;

public class DatiCambioComposizioneFamiglia implements IDatiCambioComposizioneFamiglia
{
    private int daPassaggio;
    private IDatiComposizione composizione;

    private IDatiRango rango;
    private Double pesoTrailer;
    private Double lunghezzaTrailer;
    private Double pesoTotale;
    private Double lunghezzaTotale;
    private Double velocitaMassima;

    /**
     * Next node in the chain; null marks the last node, whose range is open-ended.
     */
    private DatiCambioComposizioneFamiglia dccSuccessivo;

    /**
     * The optional fields (rango, weights, lengths, speed) stay null with this constructor.
     */
    public DatiCambioComposizioneFamiglia(int daPassaggio, DatiCambioComposizioneFamiglia dccSuccessivo, IDatiComposizione composizione)
    {
        this.daPassaggio = daPassaggio;
        this.dccSuccessivo = dccSuccessivo;
        this.composizione = composizione;
    }

    public DatiCambioComposizioneFamiglia(int daPassaggio, DatiCambioComposizioneFamiglia dccSuccessivo, IDatiComposizione composizione, IDatiRango rango, Double pesoTrailer, Double lunghezzaTrailer, Double pesoTotale, Double lunghezzaTotale, Double velocitaMassima)
    {
        this.daPassaggio = daPassaggio;
        this.dccSuccessivo = dccSuccessivo;
        this.composizione = composizione;
        this.rango = rango;
        this.pesoTrailer = pesoTrailer;
        this.lunghezzaTrailer = lunghezzaTrailer;
        this.pesoTotale = pesoTotale;
        this.lunghezzaTotale = lunghezzaTotale;
        this.velocitaMassima = velocitaMassima;
    }

    /**
     * Copies field by field; dccSuccessivo and composizione are shared references, so the copy
     * still links into the original chain.
     */
    public DatiCambioComposizioneFamiglia(DatiCambioComposizioneFamiglia famiglia)
    {
        this.daPassaggio = famiglia.daPassaggio;
        this.dccSuccessivo = famiglia.dccSuccessivo;
        this.composizione = famiglia.composizione;
        this.rango = famiglia.rango;
        this.pesoTrailer = famiglia.pesoTrailer;
        this.lunghezzaTrailer = famiglia.lunghezzaTrailer;
        this.pesoTotale = famiglia.pesoTotale;
        this.lunghezzaTotale = famiglia.lunghezzaTotale;
        this.velocitaMassima = famiglia.velocitaMassima;
    }

    @Override
    public int getDaPassaggio()
    {
        return daPassaggio;
    }

    @Override
    public int getAPassaggio()
    {
        // The end is read live from the successor's start: a node at 3 followed by one at 7
        // returns 7, and a later setDaPassaggio on the successor moves this end too.
        if (this.dccSuccessivo == null)
        {
            // The last node has no upper bound, so it reports the largest int.
            return Integer.MAX_VALUE;
        }
        else
        {
            return dccSuccessivo.daPassaggio;
        }
    }

    @Override
    public int compareTo(IDatiCambioComposizioneFamiglia famiglia)
    {
        // The sign of the difference orders nodes by starting passage, e.g. 3 against 7 gives -4,
        // so this node sorts first.
        return daPassaggio - famiglia.getDaPassaggio();
    }

    @Override
    public IDatiComposizione getComposizione()
    {
        return composizione;
    }

    public void setComposizione(IDatiComposizione composizione)
    {
        this.composizione = composizione;
    }

    @Override
    public IDatiRango getRango()
    {
        return rango;
    }

    public void setRango(IDatiRango rango)
    {
        this.rango = rango;
    }

    @Override
    public Double getPesoTrailer()
    {
        return pesoTrailer;
    }

    public void setPesoTrailer(Double pesoTrailer)
    {
        this.pesoTrailer = pesoTrailer;
    }

    @Override
    public Double getPesoTotale()
    {
        return pesoTotale;
    }

    public void setPesoTotale(Double pesoTotale)
    {
        this.pesoTotale = pesoTotale;
    }

    @Override
    public Double getLunghezzaTrailer()
    {
        return lunghezzaTrailer;
    }

    public void setLunghezzaTrailer(Double lunghezzaTrailer)
    {
        this.lunghezzaTrailer = lunghezzaTrailer;
    }

    @Override
    public Double getLunghezzaTotale()
    {
        return lunghezzaTotale;
    }

    public void setLunghezzaTotale(Double lunghezzaTotale)
    {
        this.lunghezzaTotale = lunghezzaTotale;
    }

    @Override
    public Double getVelocitaMassima()
    {
        return velocitaMassima;
    }

    public void setVelocitaMassima(Double velocitaMassima)
    {
        this.velocitaMassima = velocitaMassima;
    }

    @Override
    public DatiCambioComposizioneFamiglia copia()
    {
        return new DatiCambioComposizioneFamiglia(this);
    }

    /**
     * Also moves the end returned by getAPassaggio on whichever node has this one as successor.
     */
    public void setDaPassaggio(int daPassaggio) {
        this.daPassaggio = daPassaggio;
    }

    /**
     * Relinking changes getAPassaggio of this node; passing null makes it the open-ended last
     * node.
     */
    public void setSuccessivo(DatiCambioComposizioneFamiglia dccSuccessivo)
    {
        this.dccSuccessivo = dccSuccessivo;
    }

}
