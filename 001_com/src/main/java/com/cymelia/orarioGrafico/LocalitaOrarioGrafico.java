/*
 * Draws one locality as a horizontal band on the vertical axis of the graphical timetable. The
 * band is a bordered grey background with one line for each permitted track, and each track's
 * description is boxed in the margin to the left of x = 0. The constructor works out the full
 * height from the number of permitted tracks, while disegna draws only the height set through
 * setAltezzaTempoReale. getAltezzaBinario places each line by ranking the permitted tracks on
 * their posizione, using the same spacing and top inset as the height calculation. Tracks,
 * descriptions and the permission check all come from the owning layer.
 */
package com.cymelia.orarioGrafico;

import com.cymelia.fondamentali.grafica.GraphicObject;
import com.cymelia.fondamentali.grafica.LabelState;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.IDatiLocalita;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Modella un oggetto disegnato nell'orario grafico che rappresenta una località sull'asse delle ordinate del grafico.
 */
public class LocalitaOrarioGrafico extends GraphicObject{

    /**
     * Its ID is the key for every lookup of tracks and descriptions in the network.
     */
    protected IDatiLocalita localita;
    /**
     * Read and written only through the package accessors; disegna ignores it.
     */
    private boolean collapsed = true;

    /**
     * The constructor replaces this default through aggiornaAltezzaMassima.
     */
    private double altezzaMassima = 200;

    /**
     * Vertical gap between consecutive track lines, and also the gap left below the last line.
     */
    private double interdistanzaBinari = 20;
    /**
     * Margin between the border fill and the inner background; the top inset also shifts every
     * track line down.
     */
    private Insets insetsContenuto = new Insets(5,5,5,5);

    private LayerContenutoOrarioGrafico layerContenutoOrarioGrafico;
    EtichettaLocalitaOrarioGrafico etichettaLocalitaOrarioGrafico;

    private Color COLORE_BACKGROUND = new Color(240,240,240);
    private Color COLORE_BORDO = new Color(219,219,219);

    private Color COLORE_BACKGROUND_DESCRIZIONE_BINARI = new Color(255,255,255,220);
    private Color COLORE_BORDO_DESCRIZIONE_BINARI = new Color(55,55,55,220);

    /**
     * Height that disegna actually draws. It starts at 0, so the band has no height until the
     * setter is called.
     */
    private double altezzaTempoReale = 0;


    public LocalitaOrarioGrafico(LayerContenutoOrarioGrafico layerContenutoOrarioGrafico, IDatiLocalita localita) {
        super(layerContenutoOrarioGrafico);
        this.layerContenutoOrarioGrafico = layerContenutoOrarioGrafico;
        this.localita = localita;
        etichettaLocalitaOrarioGrafico = new EtichettaLocalitaOrarioGrafico(layerContenutoOrarioGrafico, localita, new Point2D.Double(), "");
        etichettaLocalitaOrarioGrafico.setIsRotabile(false);
        // Must run after the layer and locality fields are assigned, because it reads both.
        aggiornaAltezzaMassima();
    }

    @Override
    public void disegna(Graphics2D g, LabelState stato) {

        Shape clipOld = g.getClip();
        int width = (int)Math.round(getLarghezza(g));
        int altezzaReale = (int)Math.round(getAltezzaTempoReale());

        int altezzaPiena = (int)Math.round(getAltezzaMassima());

        Rectangle clip;

        // With no rectangular clip, the band itself becomes the clip. Otherwise the old clip,
        // moved down one pixel and made one pixel shorter, is cut to the band, and an empty result
        // ends drawing before any graphics state has changed.
        if (clipOld == null || !(clipOld instanceof Rectangle2D)){
            clip = new Rectangle(0,0,width,altezzaReale);
        } else {
            Rectangle2D clipRettangolare = ((Rectangle2D)clipOld);
            clip = new Rectangle((int)clipRettangolare.getX(),(int)clipRettangolare.getY()+1,(int)clipRettangolare.getWidth(),(int)clipRettangolare.getHeight()-1).intersection(new Rectangle(0,0, Math.round(width), altezzaReale));

            if (clip.isEmpty()) {
                return;
            }
        }

        g.setClip(clip);

        // Descriptions sit left of x = 0, outside the band, so they get their own clip 1000 pixels
        // wide on that side.
        Rectangle clipDescrizioni = new Rectangle(-1000,0,1000, altezzaReale);



        AffineTransform rotazioneOriginale = g.getTransform();

        Color coloreOriginale = g.getColor();

        // The border colour fills the whole band and the background covers it inside the insets,
        // leaving a frame.
        g.setColor(COLORE_BORDO);
        g.fillRect(-1,0,width-1,altezzaReale);
        g.setColor(COLORE_BACKGROUND);
        g.fillRect(-1+insetsContenuto.left,1+insetsContenuto.top,width-1-insetsContenuto.left-insetsContenuto.right, altezzaReale-insetsContenuto.top-insetsContenuto.bottom-1);

        Map<Integer, DatiBinario> binariLocalita = layerContenutoOrarioGrafico.interfacciaOrario.getRete().getBinariLocalita(localita.getID());

        //disegno l'indicatore dell'altezza del binario
        if (binariLocalita != null){
            g.setColor(LayerContenutoOrarioGrafico.COLORE_STRUTTURA);

            // Example: positions 3, 5, 7 give minPos 3, and each is shifted by 1 - 3 to become 1,
            // 3, 5. The shift is written into the DatiBinario objects of the map returned by the
            // network. An empty map leaves minPos unused.
            int minPos = Integer.MAX_VALUE;

            //normalizzo le posizioni dei binari in modo che la prima posizione sia 1
            for (DatiBinario dati : binariLocalita.values()){
                minPos = Math.min(minPos, dati.posizione);
            }

            for (DatiBinario dati : binariLocalita.values()) {
                dati.posizione +=1-minPos;
            }

            for (int idBinario : binariLocalita.keySet()){

                // Tracks that are not permitted get no line, just as getAltezzaBinario and
                // aggiornaAltezzaMassima leave them out.
                if (!layerContenutoOrarioGrafico.isBinarioPermesso(idBinario)) continue;

                double altezza=getAltezzaBinario(idBinario);
                g.drawLine(0,(int)altezza,width,(int)altezza);

                //disegno la descrizione del binario

                String descrizioneBinario = layerContenutoOrarioGrafico.interfacciaOrario.getRete().getDescrizioneBinario(localita.getID(),idBinario,layerContenutoOrarioGrafico.getTipoCodice().getID());
                if (descrizioneBinario == null) continue;

                FontMetrics fontMetrics = g.getFontMetrics();

                // Box and text are clipped to the left margin; the band clip is set again after
                // the text, ready for the next line.
                g.setClip(clipDescrizioni);

                int widthDescrizione = fontMetrics.stringWidth(descrizioneBinario);

                g.setColor(COLORE_BORDO_DESCRIZIONE_BINARI);
                // The box ends at x = -2 with 2 pixels of padding around the text. Example: text
                // width 30, ascent 10, line at 45 gives a box at x -36, y 33, width 34, height 14.
                Rectangle2D.Double superficieScritta = new Rectangle2D.Double(-widthDescrizione-4-2,-fontMetrics.getAscent()+altezza-2,widthDescrizione+4,fontMetrics.getAscent()+4);
                g.draw(superficieScritta);
                g.setColor(COLORE_BACKGROUND_DESCRIZIONE_BINARI);
                g.fill(superficieScritta);

                g.setColor(LayerContenutoOrarioGrafico.COLORE_STRUTTURA);
                g.drawString(descrizioneBinario,-widthDescrizione-4,(float)altezza);

                g.setClip(clip);
            }
        } else {
            g.setColor(LayerContenutoOrarioGrafico.COLORE_STRUTTURA);
        }


        // The old clip comes back before the outline so the band clip does not cut it. The outline
        // is drawn in COLORE_STRUTTURA, which is the colour set last on every path.
        g.setClip(clipOld);
        g.drawRect(-1,0,width,altezzaReale);
        g.setColor(coloreOriginale);
        g.setTransform(rotazioneOriginale);
    }

    protected double getAltezzaMassima(){
        return altezzaMassima;
    }

    protected double getLarghezza(Graphics2D g){
        // Width of the layer's content rectangle, so it depends on the Graphics2D passed in.
        return layerContenutoOrarioGrafico.layerOrarioGrafico.getRettangoloContenuto(g).width;
    }

    @Override
    public Collection<Shape> getShapeContenitrici() {
        return null;
    }

    /**
     * Full height is the top and bottom insets plus one spacing for each visible track plus one
     * more. Example: 3 visible tracks, insets 5 and 5, spacing 20 give 10 + 4 * 20 = 90; with no
     * tracks, or none visible, the height is 10.
     */
    protected void aggiornaAltezzaMassima(){

        Map<Integer, DatiBinario> binari = layerContenutoOrarioGrafico.interfacciaOrario.getRete().getBinariLocalita(localita.getID());
        if (binari == null){
            altezzaMassima = insetsContenuto.top+insetsContenuto.bottom;
            return;
        }

        // Filtering works on a copy, so the network's map keeps its entries.
        Map<Integer, DatiBinario> binariVisibili = new HashMap<Integer, DatiBinario>(binari);
        Iterator<Map.Entry<Integer, DatiBinario>> iteratoreBinari = binariVisibili.entrySet().iterator();

        while (iteratoreBinari.hasNext()){
            Map.Entry<Integer, DatiBinario> elemento = iteratoreBinari.next();

            if (!layerContenutoOrarioGrafico.isBinarioPermesso(elemento.getKey())){
                iteratoreBinari.remove();
            }
        }

        if (binariVisibili.isEmpty()){
            altezzaMassima = insetsContenuto.top+insetsContenuto.bottom;
            return;
        }

        altezzaMassima = insetsContenuto.top+insetsContenuto.bottom;
        altezzaMassima += (binariVisibili.size()+1)*interdistanzaBinari;
    }

    protected double getAltezzaTempoReale(){
        return altezzaTempoReale;
    }

    protected void setAltezzaTempoReale(double altezza){
        altezzaTempoReale = altezza;
    }

    boolean isCollapsed() {
        return collapsed;
    }

    void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    /**
     * Returns the y of a track's line inside the band: its 1-based rank among visible tracks
     * ordered by posizione, times the spacing, plus the top inset. Example: visible positions 1,
     * 3, 5 and the requested track at 3 give rank 2, so 20 * 2 + 5 = 45. Returns null when the
     * locality has no tracks or the track is not visible.
     */
    Double getAltezzaBinario(int indexBinario){

        Map<Integer, DatiBinario> binari = layerContenutoOrarioGrafico.interfacciaOrario.getRete().getBinariLocalita(localita.getID());
        if (binari == null){
            return null;
        }

        Map<Integer, DatiBinario> binariVisibili = new HashMap<Integer, DatiBinario>(binari);
        Iterator<Map.Entry<Integer, DatiBinario>> iteratoreBinari = binariVisibili.entrySet().iterator();

        while (iteratoreBinari.hasNext()){
            Map.Entry<Integer, DatiBinario> elemento = iteratoreBinari.next();
            if (!layerContenutoOrarioGrafico.isBinarioPermesso(elemento.getKey())){
                iteratoreBinari.remove();
            }
        }

        // Ordered by posizione; when two visible tracks share a posizione, only the one put last
        // is kept.
        TreeMap<Integer,DatiBinario> organizzatoPerPosizioni = new TreeMap<Integer, DatiBinario>();

        DatiBinario datiBinario;
        if ((datiBinario = binariVisibili.getOrDefault(indexBinario,null)) == null){
            return null;
        }

        for (DatiBinario dati : binariVisibili.values()){
            organizzatoPerPosizioni.put(dati.posizione,dati);
        }

        int i=1;

        // Counts the tracks ordered before the requested one.
        for (DatiBinario dati : organizzatoPerPosizioni.values()){
            if (dati.idBinario == datiBinario.idBinario){
                break;
            }
            i++;
        }

        return (interdistanzaBinari*i) + insetsContenuto.top;
    }


}
