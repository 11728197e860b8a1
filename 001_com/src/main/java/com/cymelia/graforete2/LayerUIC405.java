/*
 * Builds and draws a capacity-usage map layer over the rail network. Each arc listed in the
 * capacity map becomes an ArcoInfrastruttura. Its colour comes from its usage percentage, trains
 * counted over capacity, and its width grows with its capacity. Each location touched by such an
 * arc becomes a LocalitaInfrastruttura, coloured by the highest usage among its arcs. The
 * constructor builds these objects once; the setters later recolour or resize them in place and
 * then invalidate the back buffer. On each paint, disegna works out which arcs and locations are
 * in view, draws arcs before locations, and equality between layers depends only on their
 * LayerUIC405Info.
 */
package com.cymelia.graforete2;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.grafica.controlli.MapLayer;
import com.cymelia.fondamentali.grafica.geo.GeoPoint;
import com.cymelia.fondamentali.grafica.LabelState;
import com.cymelia.fondamentali.grafica.GraphicObject;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiLocalita;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class LayerUIC405 extends LayerInfrastruttura {

    private InterfacciaOrario io;

    /**
     * Capacity per arc id; arcs with no entry here get no graphic object at all, and an infinite
     * value marks an arc that is drawn black.
     */
    private Map<Integer, Float> mapCapacita;
    private Map<Integer, Integer> mapContaTreni;
    private Set<Integer> setLocalitaPrincipali;

    private LayerUIC405Info layerInfo;

    private boolean useThresholds = true;
    private int minYellowThreshold, maxYellowThreshold;

    /**
     * Divisor for thickness scaling: the constructor sets it to the largest finite capacity, with
     * maxCapacita (or 0.1 when null) as the floor, and setCapacitaMax can replace it later.
     */
    private Float capacitaMax = null;

    private Map<Integer, Float> mapUtilizziLocalita; // <idLocalita, Utilizzo>
    private Map<ArcoInfrastruttura, Double> aiMap; // <ArcoInfrastruttura, Capacita>
    private List<LocalitaInfrastruttura> liList;

    private double spessoreMin;
    private double spessoreMax;

    public LayerUIC405(InterfacciaOrario io, LayerUIC405Info layerInfo,
            Map<Integer, Float> mapCapacita, Map<Integer, Integer> mapContaTreni,
            Set<Integer> setLocalitaPrincipali,
            InterfacciaOrario timetable,
            MapLayer mapLayer, double spessoreMin, double spessoreMax,
            boolean useThresholds, int minYellowThreshold,
            int maxYellowThreshold, Float maxCapacita,
            Component pannelloGrafico) {
        super(timetable, mapLayer, pannelloGrafico);
        this.io = io;

        this.layerInfo = layerInfo;

        this.mapCapacita = mapCapacita;
        this.mapContaTreni = mapContaTreni;
        this.setLocalitaPrincipali = setLocalitaPrincipali;

        this.useThresholds = useThresholds;
        this.minYellowThreshold = minYellowThreshold;
        this.maxYellowThreshold = maxYellowThreshold;

        aiMap = new HashMap<>();

        // The 0.1 floor keeps the thickness divisor positive when no maximum is passed and no
        // capacity is finite.
        capacitaMax = maxCapacita == null ? 0.1f : maxCapacita;
        
        for (Float f : mapCapacita.values()) {
            if (f == null || f.isNaN() || f.isInfinite()) {
                continue;
            }
            
            capacitaMax = Math.max(capacitaMax, f);
        }

        this.spessoreMin = spessoreMin;
        this.spessoreMax = spessoreMax;

        // CREAZIONE ARCHI INFRASTRUTTURA
        mapUtilizziLocalita = new HashMap<>();
        for (DatiArco da : io.getDatiRete().getMappaArchi().values()) {
            if (!mapCapacita.containsKey(da.idArco)) {
                continue;
            }

            // Usage is a percentage: 45 trains on a capacity of 60 gives 75. A zero capacity
            // yields Infinity, or NaN with no trains, and getColoreDaUtilizzo turns both black.
            float utilizzo = (mapContaTreni.get(da.idArco) * 100f) / mapCapacita.get(da.idArco);

            // An infinite capacity gives a usage of 0, which would read as green, so such arcs are
            // set to black here instead.
            Color colore = mapCapacita.get(da.idArco).isInfinite()
                    ? Color.BLACK
                    : getColoreDaUtilizzo(utilizzo);

            ArcoInfrastruttura arcoInfrastruttura = new ArcoInfrastruttura(io, this, da, true, colore);

            // A location keeps the highest usage among its arcs, so a station between a 40%
            // section and a 90% section is coloured as 90%.
            if (!mapUtilizziLocalita.containsKey(da.idLocalitaProvenienza) || mapUtilizziLocalita.get(da.idLocalitaProvenienza) < utilizzo) {
                mapUtilizziLocalita.put(da.idLocalitaProvenienza, utilizzo);
            }
            if (!mapUtilizziLocalita.containsKey(da.idLocalitaDestinazione) || mapUtilizziLocalita.get(da.idLocalitaDestinazione) < utilizzo) {
                mapUtilizziLocalita.put(da.idLocalitaDestinazione, utilizzo);
            }

            arcoInfrastruttura.inizializzaVertici();

            // Thickness grows linearly from spessoreMin to spessoreMax as capacity approaches
            // capacitaMax: with min 2, max 10, capacitaMax 200 and capacity 50 it is 2 + 0.25 × 8
            // = 4.
            Double spessore = spessoreMin + (mapCapacita.get(da.idArco) / (double) capacitaMax) * (spessoreMax - spessoreMin);
            // A finite result is raised to at least min(1, spessoreMax) so thin arcs stay visible.
            // An infinite or NaN result, which comes from an infinite capacity, falls back to
            // min(1, spessoreMin).
            arcoInfrastruttura.setSpessore(!spessore.isNaN() && !spessore.isInfinite() ? Math.max(spessore, Math.min(1, spessoreMax)) : Math.min(1, spessoreMin));

            // The cached capacity lets the two thickness setters rescale each arc straight from
            // aiMap.
            aiMap.put(arcoInfrastruttura, (double) mapCapacita.get(da.idArco));
        }

        // CREAZIONE LOCALITÀ INFRASTRUTTURA
        liList = new ArrayList<>();
        // Only locations reached by at least one arc in aiMap get a marker; main locations are
        // white whatever their usage.
        for (DatiLocalita dl : timetable.getDatiRete().getMappaLocalita().values()) {
            if (!mapUtilizziLocalita.containsKey(dl.idLocalita)) {
                continue;
            }

            LocalitaInfrastruttura li = new LocalitaInfrastruttura(this, dl,
                    setLocalitaPrincipali.contains(dl.idLocalita)
                    ? Color.WHITE
                    : getColoreDaUtilizzo(mapUtilizziLocalita.get(dl.idLocalita)), null, setLocalitaPrincipali.contains(dl.idLocalita), false);
            liList.add(li);
        }
    }

    Set<DatiArco> getDatiArcoSet() {
        Set<DatiArco> das = new HashSet<>();
        for (ArcoInfrastruttura ai : aiMap.keySet()) {
            das.add(ai.da);
        }

        return das;
    }

    /**
     * Every location is updated, so locations missing from the set lose an earlier mark.
     */
    void setLocalitaMarcate(Set<Integer> localitaMarcate) {
        for (LocalitaInfrastruttura li : liList) {
            li.setMarcato(localitaMarcate.contains(li.dl.idLocalita));
        }

        invalidaBackBuffer();
    }

    void setMarkedSize(int size) {
        for (LocalitaInfrastruttura li : liList) {
            li.setMarkedSize(size);
        }

        invalidaBackBuffer();
    }

    /**
     * Recomputed from mapCapacita alone, so it ignores the constructor floor and any value given
     * to setCapacitaMax; it returns null when no capacity is finite.
     */
    Float getCapacitaMax() {
        Float max = null;
        for (Float f : mapCapacita.values()) {
            if (f == null || f.isNaN() || f.isInfinite()) {
                continue;
            }

            max = max == null ? f : Math.max(max, f);
        }

        return max;
    }

    /**
     * Passing the value already held skips the resize; the boxed field is unboxed for the
     * comparison.
     */
    void setCapacitaMax(float capacitaMax) {
        if (this.capacitaMax != null && this.capacitaMax == capacitaMax) {
            return;
        }

        this.capacitaMax = capacitaMax;

        // Same thickness formula and same lower bounds as the constructor, rerun for every arc
        // with the new divisor.
        for (ArcoInfrastruttura ai : aiMap.keySet()) {
            Double spessore = spessoreMin + (mapCapacita.get(ai.da.idArco) / (double) capacitaMax) * (spessoreMax - spessoreMin);
            ai.setSpessore(!spessore.isNaN() && !spessore.isInfinite() ? Math.max(spessore, Math.min(1, spessoreMax)) : Math.min(1, spessoreMin));
        }

        setUsaBackBuffer(false);
    }

    /**
     * Infinite or NaN usage, as from a zero capacity, is black. With thresholds, usage below
     * minYellowThreshold is green, below maxYellowThreshold yellow, and otherwise red: with 60 and
     * 80, a usage of 70 is yellow and 80 is red. Without thresholds the red gradient is used.
     */
    private Color getColoreDaUtilizzo(Float utilizzo) {
        if (utilizzo.isInfinite() || utilizzo.isNaN()) {
            return Color.BLACK;
        }

        if (useThresholds) {
            if (utilizzo < minYellowThreshold) {
                return Color.GREEN;
            }
            if (utilizzo < maxYellowThreshold) {
                return Color.YELLOW;
            }
            return Color.RED;
        }

        return gradazioneRossi(utilizzo);
    }

    /**
     * Switches to the continuous gradient and recomputes every arc and location colour from the
     * stored maps; thickness is not touched.
     */
    void setUsaGradazioneColori() {
        useThresholds = false;

        for (ArcoInfrastruttura ai : aiMap.keySet()) {
            Float capacita = mapCapacita.get(ai.da.idArco);
            float utilizzo = (mapContaTreni.get(ai.da.idArco) * 100f) / capacita;
            ai.setColore(capacita.isInfinite() || capacita.isNaN() ? Color.BLACK : getColoreDaUtilizzo(utilizzo));
        }

        for (LocalitaInfrastruttura li : liList) {
            li.setColore(setLocalitaPrincipali.contains(li.dl.idLocalita)
                    ? Color.WHITE
                    : getColoreDaUtilizzo(mapUtilizziLocalita.get(li.dl.idLocalita)));
        }

        invalidaBackBuffer();
    }

    /**
     * Recolours only when the mode or either threshold actually changes, so repeated calls with
     * the same values leave the layer as it is.
     */
    void setUsaSoglieColori(int minYellowThreshold, int maxYellowThreshold) {
        if (!useThresholds
                || this.minYellowThreshold != minYellowThreshold
                || this.maxYellowThreshold != maxYellowThreshold) {
            useThresholds = true;
            this.minYellowThreshold = minYellowThreshold;
            this.maxYellowThreshold = maxYellowThreshold;

            for (ArcoInfrastruttura ai : aiMap.keySet()) {
                Float capacita = mapCapacita.get(ai.da.idArco);
                float utilizzo = (mapContaTreni.get(ai.da.idArco) * 100f) / capacita;
                ai.setColore(capacita.isInfinite() || capacita.isNaN() ? Color.BLACK : getColoreDaUtilizzo(utilizzo));
            }

            for (LocalitaInfrastruttura li : liList) {
                li.setColore(setLocalitaPrincipali.contains(li.dl.idLocalita)
                        ? Color.WHITE
                        : getColoreDaUtilizzo(mapUtilizziLocalita.get(li.dl.idLocalita)));
            }

            invalidaBackBuffer();
        }
    }

    LayerUIC405Info getLayerInfo() {
        return layerInfo;
    }

    /**
     * Rescales every arc with the new minimum, using the capacities cached in aiMap. A non-finite
     * capacity gets min(1, new minimum).
     */
    void aggiornaSpessoreMinimo(double spessoreMinimo) {
        if (spessoreMin != spessoreMinimo) {
            this.spessoreMin = spessoreMinimo;

            for (ArcoInfrastruttura ai : aiMap.keySet()) {
                ai.setSpessore(aiMap.get(ai).isNaN() || aiMap.get(ai).isInfinite()
                        ? Math.min(1, spessoreMinimo)
                        : spessoreMinimo + (aiMap.get(ai) / (double) capacitaMax) * (spessoreMax - spessoreMinimo));
            }

            invalidaBackBuffer();
        }
    }

    /**
     * Counterpart of aggiornaSpessoreMinimo for the upper bound: finite capacities are rescaled
     * with the new maximum, and non-finite ones get min(1, spessoreMin).
     */
    void aggiornaSpessoreMassimo(double spessoreMassimo) {
        if (spessoreMax != spessoreMassimo) {
            this.spessoreMax = spessoreMassimo;

            for (ArcoInfrastruttura ai : aiMap.keySet()) {
                ai.setSpessore(aiMap.get(ai).isNaN() || aiMap.get(ai).isInfinite()
                        ? Math.min(1, spessoreMin)
                        : spessoreMin + (aiMap.get(ai) / (double) capacitaMax) * (spessoreMassimo - spessoreMin));
            }

            invalidaBackBuffer();
        }
    }

    @Override
    protected void aggiornaLocalitaVisibili() {
        GeoPoint enAltoSX = getENAltoSX();
        GeoPoint enBassoDX = getENBassoDX();

        localitaVisibili = new HashSet<>();

        for (LocalitaInfrastruttura ri : liList) {
            if (ri.en == null || (ri.isCoordinateCalcolate() && !mostraLocalitaSenzaCoordinate)) {
                continue;
            }

            if (isDentro(enAltoSX, enBassoDX, ri.en) && ri.isCollegatoALineeVisibili()) {
                localitaVisibili.add(ri);
            }
        }
    }

    @Override
    void aggiornaArchiVisibili() {
        Dimension dim = getDimensioniPannello();
        archiVisibili = new HashSet<>();

        Rectangle2D.Double rect = new Rectangle2D.Double(0, 0, dim.width, dim.height);

        if (mostraLocalitaSenzaCoordinate) {
            for (ArcoInfrastruttura ai : aiMap.keySet()) {
                if (ai.isVisibile(rect)) {
                    archiVisibili.add(ai);
                }
            }
        } else {
            for (ArcoInfrastruttura ai : aiMap.keySet()) {
                LocalitaInfrastruttura rp = mapLocalitaInfrastruttura.get(ai.da.idLocalitaProvenienza);
                LocalitaInfrastruttura rd = mapLocalitaInfrastruttura.get(ai.da.idLocalitaDestinazione);

                if (rp.isCoordinateCalcolate() || rd.isCoordinateCalcolate() || !ai.isVisibile(rect)) {
                    continue;
                }

                archiVisibili.add(ai);
            }
        }
    }

    @Override
    public void disegna(Graphics2D g) {
        // The panel's initial transform is used for drawing and the caller's transform is restored
        // at the end, so drawing done after this layer keeps its own transform.
        AffineTransform trasformataPrecedente = g.getTransform();

        g.setTransform(pannelloGrafico.getTrasformataIniziale());

        // Visibility is recomputed on every paint, so each frame follows the current view.
        aggiornaArchiVisibili();
        aggiornaLocalitaVisibili();

        // Arcs are drawn first so location markers paint over them.
        for (ArcoInfrastruttura ai : archiVisibili) {
            ai.disegna(g, LabelState.STANDARD);
        }

        for (LocalitaInfrastruttura ri : localitaVisibili) {
            ri.disegna(g, LabelState.STANDARD);
        }

        g.setTransform(trasformataPrecedente);
    }

    @Override
    protected ArcoInfrastruttura getArcoInfrastrutturaAntiparallelo(ArcoInfrastruttura arco) {
        if (aiMap == null) {
            return null;
        }

        Integer idArcoAntiparallelo = getArcoAntiparallelo(arco.da.idArco);
        if (idArcoAntiparallelo == null) {
            return null;
        }

        for (ArcoInfrastruttura arcoCiclo : aiMap.keySet()) {
            if (arcoCiclo.da.idArco == idArcoAntiparallelo) {
                return arcoCiclo;
            }
        }

        return null;
    }

    @Override
    public Collection<GraphicObject> updateOggettiHover() {
        return new ArrayList<>();
    }

    @Override
    public void invalidaArchi() {
        for (ArcoInfrastruttura ai : aiMap.keySet()) {
            ai.invalida();
        }
    }

    /**
     * Hue runs from 100° at 0% usage down to 0°, pure red, at 100%; a usage of 50 gives hue 50°.
     * Usage above 100 is clamped to red.
     */
    private Color gradazioneRossi(float f) {
        return Color.getHSBColor((100 - Math.min(f, 100)) / 360f, 1, 1);
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 71 * hash + Objects.hashCode(this.layerInfo);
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
        final LayerUIC405 other = (LayerUIC405) obj;
        if (!Objects.equals(this.layerInfo, other.layerInfo)) {
            return false;
        }
        return true;
    }
}
