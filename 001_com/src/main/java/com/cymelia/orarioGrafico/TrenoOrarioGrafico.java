/*
 * Draws one train's path on a graphic timetable layer as filled outlines. addPath strokes each
 * labelled path twice: once with a stroke chosen from the train's collection, for display, and
 * once with a fixed 4-unit stroke, for hit-testing. disegna fills the display outlines in the
 * STANDARD state and the wider outlines in any other state, in the train's colour or a per-label
 * MultiColorPainter. It then draws the arc and location selectors and restores the caller's
 * colour. The constructor turns off rotation and translation.
 */
package com.cymelia.orarioGrafico;

import com.cymelia.localita.StationStop;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.StrokeUtils;
import com.cymelia.fondamentali.grafica.GraphicObject;
import com.cymelia.fondamentali.grafica.LabelState;
import com.cymelia.strutture.DatiCollezione;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

public class TrenoOrarioGrafico extends GraphicObject {

    TrenoRiferimento idTreno;
    LayerContenutoOrarioGrafico layerContenutoOrarioGrafico;
    /**
     * Builds the selectable outline, wider than the drawn line so the clickable area is larger;
     * the same outline is filled in non-standard states.
     */
    Stroke strokeIngrossamento = new BasicStroke(4f);
    /**
     * Shares labels with mapShapesSelezionabili: addPath writes both maps and clearShape resets
     * both, while mapPainters is left untouched.
     */
    Map<String, Shape> mapShapesDaDisegnare = new HashMap<>();
    Map<String, Shape> mapShapesSelezionabili = new HashMap<>();
    Map<String, MultiColorPainter> mapPainters = new HashMap<>();
    private BasicStroke strokeDefault = new BasicStroke(1f);
    /**
     * A null value uses the collection's or the default width; a non-null value overrides the
     * width of whichever stroke is chosen.
     */
    private Float spessoreFisso = null;

    /**
     * Kept in a TreeMap, so selectors are drawn in StationStop order.
     */
    TreeMap<StationStop, SelettoreArcoOrarioGrafico> selettoriArchi = new TreeMap<>();
    TreeMap<StationStop, SelettoreLocalitaOrarioGrafico> selettoriLocalita = new TreeMap<>();

    public TrenoOrarioGrafico(LayerContenutoOrarioGrafico layerContenutoOrarioGrafico,
            TrenoRiferimento idTreno) {
        super(layerContenutoOrarioGrafico);
        this.layerContenutoOrarioGrafico = layerContenutoOrarioGrafico;
        this.idTreno = idTreno;
        setIsRotabile(false);
        setNascondiControlloRotazione(true);
        setIsTraslabile(false);
    }

    public void setSpessoreFisso(Float spessoreFisso) {
        this.spessoreFisso = spessoreFisso;
    }
    

    @Override
    public void disegna(Graphics2D g2d, LabelState stato) {

        // With no shapes the method returns at once, so the selectors are not drawn either.
        if (mapShapesDaDisegnare == null
                || mapShapesDaDisegnare.isEmpty()) {
            return;
        }

        Color colorePercorsoTreno = layerContenutoOrarioGrafico.getColoreTreno(idTreno);

        // A train for which the layer gives no colour is not drawn at all.
        if (colorePercorsoTreno == null) {
            return;
        }

        Color coloreOriginale = g2d.getColor();

        g2d.setColor(colorePercorsoTreno);

        if (stato == LabelState.STANDARD) {

            for (Entry<String, Shape> en : mapShapesDaDisegnare.entrySet()) {
                String label = en.getKey();
                Shape shape = en.getValue();

                // oldPaint is the train colour set just above; restoring it after each shape stops
                // a label without a painter from inheriting the previous label's painter.
                Paint oldPaint = g2d.getPaint();
                if (layerContenutoOrarioGrafico.mostraPathMulticolore) {
                    MultiColorPainter mcp = mapPainters.getOrDefault(label, null);
                    if (mcp != null) {
                        g2d.setPaint(mcp);
                    }
                }

                g2d.fill(shape);

                if (layerContenutoOrarioGrafico.mostraPathMulticolore) {
                    g2d.setPaint(oldPaint);
                }

            }
        }  // negli altri stati si disegnano le shape ingrossate
        else {

            for (Entry<String, Shape> en : mapShapesSelezionabili.entrySet()) {
                String label = en.getKey();
                Shape shape = en.getValue();

                Paint oldPaint = g2d.getPaint();
                if (layerContenutoOrarioGrafico.mostraPathMulticolore) {
                    MultiColorPainter mcp = mapPainters.getOrDefault(label, null);
                    if (mcp != null) {
                        g2d.setPaint(mcp);
                    }
                }

                g2d.fill(shape);

                if (layerContenutoOrarioGrafico.mostraPathMulticolore) {
                    g2d.setPaint(oldPaint);
                }

            }

        }

        // Selectors are always drawn in the STANDARD state, whatever stato is.
        for (SelettoreArcoOrarioGrafico arco : selettoriArchi.values()) {
            arco.disegna(g2d, LabelState.STANDARD);
        }

        for (SelettoreLocalitaOrarioGrafico sel : selettoriLocalita.values()) {
            sel.disegna(g2d, LabelState.STANDARD);
        }

        g2d.setColor(coloreOriginale);

    }

    /**
     * Hit-testing uses the widened outlines and returns the map's live values view.
     */
    @Override
    public Collection<Shape> getShapeContenitrici() {
        return mapShapesSelezionabili.values();
    }

    void clearShape() {
        mapShapesDaDisegnare = new HashMap<>();
        mapShapesSelezionabili = new HashMap<>();
    }

    void addPath(String label, GeneralPath parcours) {
        // The collection id is looked up on every addPath; 0 stands for no collection.
        int idCollezione = layerContenutoOrarioGrafico.interfacciaTreni.getCollezioneTreno(idTreno);
        Stroke stroke = getStrokeForIdCollezione(idCollezione);
        mapShapesDaDisegnare.put(label, stroke.createStrokedShape(parcours));
        mapShapesSelezionabili.put(label, strokeIngrossamento.createStrokedShape(parcours));
    }

    /**
     * Id 0, an unknown collection, or a collection without a stroke falls back to the 1-unit
     * default; otherwise the collection's stroke string is decoded. When spessoreFisso is set, the
     * chosen base goes through StrokeUtils.conSpessore with that width. Example: collection 3 with
     * spessoreFisso 2.5 yields its decoded stroke at width 2.5.
     */
    private Stroke getStrokeForIdCollezione(int idCollezione) {
        if (idCollezione == 0) {
            return spessoreFisso == null
                    ? strokeDefault
                    : StrokeUtils.copia(StrokeUtils.conSpessore(StrokeUtils.copia(strokeDefault), spessoreFisso));
        } else {
            DatiCollezione dc = layerContenutoOrarioGrafico.mapCollezioni
                    .get(idCollezione);
            if (dc == null || dc.stroke == null) {
                return spessoreFisso == null
                        ? strokeDefault
                        : StrokeUtils.copia(StrokeUtils.conSpessore(StrokeUtils.copia(strokeDefault), spessoreFisso));
            } else {
                return spessoreFisso == null
                        ? StrokeUtils.decode(dc.stroke)
                        : StrokeUtils.copia(StrokeUtils.conSpessore(StrokeUtils.decode(dc.stroke), spessoreFisso));
            }
        }
    }

    /**
     * A painter is used for its label only while the layer's mostraPathMulticolore flag is on.
     */
    void addMultiColorPainter(String label, MultiColorPainter mcp) {
        mapPainters.put(label, mcp);
    }
}
