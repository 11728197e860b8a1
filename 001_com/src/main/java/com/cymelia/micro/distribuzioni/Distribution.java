/*
 * Models a probability distribution over integer distances in one of two forms. One form is a
 * parametric family with up to three parameters and an optional start cut, end cut and tail; the
 * other is a histogram of integer weights, where 10^DIGITS of weight is one percent. Each instance
 * takes a unique id from a static counter. equals and hashCode use only that id, hasSamePameters
 * compares settings, and compareTo orders by name. For a parametric type, calculateHistogram
 * integrates the chosen density bin by bin, then applies the start cut, the tail and the end cut
 * in that order, all editing the same histogram map in place. The constructors and the update and
 * apply methods only store settings and never compute a histogram.
 */
package com.cymelia.micro.distribuzioni;

import com.cymelia.fondamentali.DistributionConverter;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Every setting is a public field, so callers can change it directly as well as through the update
 * and apply methods.
 */
public class Distribution implements Comparable<Distribution> {

    /**
     * Every constructor reads and increments this counter, so ids rise in creation order from 1.
     */
    private static int nextID = 1;
    /**
     * Static fields initialize in textual order after nextID, so this instance gets id 1 and the
     * empty one gets id 2. Both use the name-only constructor, so both have type AUTO.
     */
    private static Distribution autoDistribution = new Distribution("AUTO");
    private static Distribution emptyDistribution = new Distribution("EMPTY");

    /**
     * Each instance has its own id and never changes it. equals and hashCode rest on it alone, so
     * a copy made with the copy constructor is not equal to its source.
     */
    private final int id;
    private String name;

    // PARAMETRI DELLA DISTRIBUZIONE
    public boolean mvtParams;   // se true => i parametri sono media, varianza e traslazione
    public double p1;   // il primo parametro
    public double p2;   // il secondo parametro
    public double p3;   // il terzo parametro
    /**
     * Selects the density used by calculateHistogram and the branch taken in
     * getParametersDescriptor. Only the six families listed in isParametric count as parametric.
     */
    public DistributionType type;

    public Integer startCut;   // taglio di inizio della distribuzione
    public Integer endCut;   // taglio di fine della distribuzione
    // segmento di coda; tailStart e tailStartPct sono in alternativa tra loro
    public Integer tailStart;   // posizione inizio coda
    public Double tailStartPct;   // percentuale cumulata di inizio coda
    public Integer tailEnd;   // posizione fine coda
    /**
     * When true and startCut is set, the weight removed by the start cut moves into the tail
     * instead of being spread over the remaining bins by rescaling. calculateHistogram then skips
     * its separate tail step.
     */
    public boolean startCutToTail;

    // istogramma Map<distanza,peso>
    public Map<Integer, Integer> histogram;

    /**
     * The field-based update resets this to null, while update(Distribution) and setHistogram
     * carry it over.
     */
    public Integer nRealMeasurements;

    // STATICHE
    // se P(x) < EPSILON posso considerarlo corrispondente a 0
    public static final double EPSILON = 1E-8;
    // il peso di un istogramma diviso 10^DIGITS da' la percentuale
    public static final int DIGITS = 7;
    /**
     * Agrees with DIGITS: 100 percent times 10^DIGITS is 10^9, so a histogram holding the whole
     * distribution totals DEFINITION.
     */
    public static final double DEFINITION = Math.pow(10, 9); // una frequenza di 100% => DEFINITION occorrenze

    /**
     * Copies every setting but takes a new id. The histogram field gets the same map reference as
     * d, so in-place changes to that map through either object show through both.
     */
    public Distribution(Distribution d) {
        this.id = nextID++;
        this.name = d.name;
        this.mvtParams = d.mvtParams;
        this.p1 = d.p1;
        this.p2 = d.p2;
        this.p3 = d.p3;
        this.type = d.type;
        this.startCut = d.startCut;
        this.endCut = d.endCut;
        this.tailStart = d.tailStart;
        this.tailStartPct = d.tailStartPct;
        this.tailEnd = d.tailEnd;
        this.startCutToTail = d.startCutToTail;
        this.histogram = d.histogram;
        this.nRealMeasurements = d.nRealMeasurements;
    }

    // Distribuzioni non parametriche
    public Distribution(String name) {
        // Yields a non-parametric AUTO distribution with zero parameters, no cuts, no tail and no
        // histogram.
        this.id = nextID++;
        this.name = name;
        this.mvtParams = false;
        this.p1 = 0;
        this.p2 = 0;
        this.p3 = 0;
        this.type = DistributionType.AUTO;
        this.startCut = null;
        this.endCut = null;
        this.tailStart = null;
        this.tailStartPct = null;
        this.tailEnd = null;
        this.startCutToTail = false;
        this.histogram = null;
        this.nRealMeasurements = null;
    }

    // Distribuzioni parametriche
    public Distribution(String name, boolean mvtParams, double p1, double p2, double p3, DistributionType type) {
        // endCut is not assigned and keeps its default null, like the other cut and tail fields,
        // so only the family and its three parameters are set.
        this.id = nextID++;
        this.name = name;
        this.mvtParams = mvtParams;
        this.p1 = p1;
        this.p2 = p2;
        this.p3 = p3;
        this.type = type;
        this.startCut = null;
        this.tailStart = null;
        this.tailStartPct = null;
        this.tailEnd = null;
        this.startCutToTail = false;
        this.histogram = null;
        this.nRealMeasurements = null;
    }

    public Distribution(String name, boolean mvtParams, double p1, double p2, double p3, DistributionType type, Integer startCut, Integer endCut, Integer tailStart, Double tailStartPct, Integer tailEnd, boolean startCutToTail) {
        // tailStart and tailStartPct are alternatives. calculateHistogram reads tailStartPct first
        // whenever it is non-null.
        this.id = nextID++;
        this.name = name;
        this.mvtParams = mvtParams;
        this.p1 = p1;
        this.p2 = p2;
        this.p3 = p3;
        this.type = type;
        this.startCut = startCut;
        this.endCut = endCut;
        this.tailStart = tailStart;
        this.tailStartPct = tailStartPct;
        this.tailEnd = tailEnd;
        this.startCutToTail = startCutToTail;
        this.histogram = null;
        this.nRealMeasurements = null;
    }

    // Distribuzioni non parametriche con istogramma annesso
    public Distribution(String name, Map<Integer, Integer> histogram, Integer nRealMeasurements) {
        // A null histogram becomes a new empty map, so later scans of it do not fail. The type is
        // always CUSTOM, and the parameter and cut fields keep their Java defaults of false, 0 and
        // null.
        this.id = nextID++;
        this.name = name;
        this.histogram = histogram==null ? new HashMap<>() : histogram;
        this.type = DistributionType.CUSTOM;
        this.nRealMeasurements = nRealMeasurements;
    }

    // GETTERS E SETTERS

    public static Distribution getAutoDistribution() { return autoDistribution; }

    public static Distribution getEmptyDistribution() { return emptyDistribution; }

    public String getName() { return name; }

    public void setName(String name) {
        this.name = name;
    }

    // METODI

    // update dei campi della distribuzione a partire da una nuova
    public void update(Distribution d) {
        // Copies every setting except name and id, sharing d's histogram map rather than
        // duplicating it.
        this.mvtParams = d.mvtParams;
        this.p1 = d.p1;
        this.p2 = d.p2;
        this.p3 = d.p3;
        this.type = d.type;
        this.startCut = d.startCut;
        this.endCut = d.endCut;
        this.tailStart = d.tailStart;
        this.tailStartPct = d.tailStartPct;
        this.tailEnd = d.tailEnd;
        this.startCutToTail = d.startCutToTail;
        this.histogram = d.histogram;
        this.nRealMeasurements = d.nRealMeasurements;
    }

    // update dei campi della distribuzione a partire dai nuovi campi
    public void update(boolean mvtParams, double p1, double p2, double p3, DistributionType type, Integer startCut, Integer endCut, Integer tailStart, Double tailStartPct, Integer tailEnd, boolean startCutToTail) {
        // Unlike update(Distribution), this keeps the current histogram but clears
        // nRealMeasurements to null.
        this.mvtParams = mvtParams;
        this.p1 = p1;
        this.p2 = p2;
        this.p3 = p3;
        this.type = type;
        this.startCut = startCut;
        this.endCut = endCut;
        this.tailStart = tailStart;
        this.tailStartPct = tailStartPct;
        this.tailEnd = tailEnd;
        this.startCutToTail = startCutToTail;
        this.nRealMeasurements = null;
    }

    // applicazione dei soli parametri della distribuzione
    public void applyParametersOnly(boolean mvtParams, double p1, double p2, double p3, DistributionType type) {
        // The nulls and false clear any start cut, end cut and tail, so only the family and its
        // parameters remain.
        this.update(mvtParams, p1, p2, p3, type, null, null, null, null, null, false);
    }

    public void applyStartCut(int startCut) {
        this.startCut = startCut;
    }

    public void applyEndCut(int endCut) {
        this.endCut = endCut;
    }

    /**
     * Sets the tail and both cuts together; startCutToTail decides whether calculateHistogram
     * folds the start-cut weight into this tail.
     */
    public void applyTailWithStartCut(Integer tailStart, Double tailStartPct, int tailEnd, int startCut, int endCut, boolean startCutToTail) {
        this.tailStart = tailStart;
        this.tailStartPct = tailStartPct;
        this.tailEnd = tailEnd;
        this.startCut = startCut;
        this.endCut = endCut;
        this.startCutToTail = startCutToTail;
    }

    /**
     * Clears startCut but leaves endCut and startCutToTail as they were.
     */
    public void applyTailWithoutStartCut(Integer tailStart, Double tailStartPct, int tailEnd) {
        this.tailStart = tailStart;
        this.tailStartPct = tailStartPct;
        this.tailEnd = tailEnd;
        this.startCut = null;
    }

    public void setHistogram(Map<Integer, Integer> histogram, int nRealMeasurements) {
        this.histogram = histogram;
        this.nRealMeasurements = nRealMeasurements;
    }

    public Integer getNumberOfMeasurements() {
        return this.nRealMeasurements;
    }

    /**
     * Looks up a localized label in rb using a fixed key for each type. A type without a case
     * here, such as UNIFORM, gets an empty string, and ResourceBundle.getString throws
     * MissingResourceException when rb lacks the key.
     */
    public String getTypeDescriptor(ResourceBundle rb) {
        switch(this.type) {
            case AUTO:
                return rb.getString("CostruzioneDistribuzioni.Auto");
            case EMPTY:
                return rb.getString("CostruzioneDistribuzioni.Vuota");
            case CUSTOM:
                return rb.getString("CostruzioneDistribuzioni.Custom");
            case LOADEDAUTO:
                return rb.getString("CostruzioneDistribuzioni.AutoCaricata");
            case NORMAL:
                return rb.getString("CostruzioneDistribuzioni.Normale");
            case LOGNORMAL:
                return rb.getString("CostruzioneDistribuzioni.Lognormale");
            case LOGLOGISTIC:
                return rb.getString("CostruzioneDistribuzioni.Loglogistica");
            case EXPONENTIAL:
                return rb.getString("CostruzioneDistribuzioni.Esponenziale");
            case WEIBULL:
                return rb.getString("CostruzioneDistribuzioni.Weibull");
            case GAMMA:
                return rb.getString("CostruzioneDistribuzioni.Gamma");
            default:
                return "";
        }
    }

    /**
     * UNIFORM, AUTO, EMPTY, CUSTOM and LOADEDAUTO give false. getDefinition uses this test to
     * choose between the nominal DEFINITION and the summed histogram.
     */
    public boolean isParametric() {
        return this.type == DistributionType.NORMAL ||
                this.type == DistributionType.LOGNORMAL ||
                this.type == DistributionType.LOGLOGISTIC ||
                this.type == DistributionType.EXPONENTIAL ||
                this.type == DistributionType.WEIBULL ||
                this.type == DistributionType.GAMMA;
    }

    /**
     * The summary's form depends on type: empty for AUTO, a list of bins for the histogram types,
     * and parameter values with cut and tail flags for the rest.
     */
    public String getParametersDescriptor() {
        String result = "";
        InterfacciaDistribuzione distr;
        List<String> listaParametri = null;
        switch(type) {
            case AUTO:
                break;
            case CUSTOM:
            case LOADEDAUTO:
                // A histogram type without a map yields the literal text null. Otherwise bins are
                // listed in the map's own iteration order.
                if (this.histogram==null) {return "null";}
                for (Integer x: this.histogram.keySet()) {
                    if (result.length()>0) {
                        result += ", ";
                    }
                    // Dividing a weight by 10^DIGITS gives its percentage, so a weight of 12500000
                    // prints as 1.25%.
                    result+= x + " -> " + (this.histogram.get(x) / (Math.pow(10, Distribution.DIGITS))) + "%";
                }
                break;
            default:
                // Every other type arrives here, EMPTY included. With mvtParams the three values
                // print as mean, variance and translation without creating a family object.
                if (mvtParams) {
                    result = "m = " + this.p1 + ", v = " + this.p2 + ", t = " + this.p3;
                }
                else {
                    distr = null;
                    switch(this.type) {
                        case NORMAL:
                            distr = new Normale();
                            break;
                        case LOGNORMAL:
                            distr = new Lognormale();
                            break;
                        case LOGLOGISTIC:
                            distr = new Loglogistica();
                            break;
                        case EXPONENTIAL:
                            distr = new Esponenziale();
                            break;
                        case WEIBULL:
                            distr = new Weibull();
                            break;
                        case GAMMA:
                            distr = new Gamma();
                            break;
                        case UNIFORM:
                            distr = new UniformDistribution();
                            break;
                    }
                    // Parameter names come only from the family object. A type with no family here
                    // returns an empty string before any cut or tail flag is added.
                    if (distr == null) { return ""; }
                    listaParametri = distr.getListaParametri();
                    // scrivo i parametri per esteso
                    for (int i = 0; i < listaParametri.size(); i++) {   // ciclo sui parametri
                        if (result.length()>0) {
                            result += ", ";
                        }
                        result += listaParametri.get(i) + " = ";
                        // Names pair with p1, p2 and p3 by position; any name past the third
                        // prints with no value.
                        switch (i) {
                            case 0:
                                result += p1;
                                break;
                            case 1:
                                result += p2;
                                break;
                            case 2:
                                result += p3;
                                break;
                            default:
                                break;
                        }
                    }
                }
                // Only the presence of a cut or tail is reported, not where it lies. The tail flag
                // tests tailStart alone, so a tail given only by tailStartPct is not flagged.
                if (this.startCut != null) {
                    result += ", start cut";
                }
                if (this.endCut != null) {
                    result += ", end cut";
                }
                if (this.tailStart != null) {
                    result += ", tail";
                }
                break;
        }
        return result;
    }

    /**
     * Scans every key for the smallest one. An empty histogram yields null, and the histogram must
     * not be null.
     */
    public Integer getMin() {
        Integer minimo = null;

        for (int x: this.histogram.keySet()) {
            if (minimo ==null) {
                minimo = x;
            } else {
                if (minimo >x) {
                    minimo =x;
                }
            }
        }

        return minimo;
    }

    /**
     * Mirror of getMin for the largest key, again null when the histogram is empty.
     */
    public Integer getMax() {
        Integer massimo = null;

        for (int x: this.histogram.keySet()) {
            if (massimo ==null) {
                massimo = x;
            } else {
                if (massimo <x) {
                    massimo =x;
                }
            }
        }

        return massimo;
    }


    // calcola l'istogramma corrispondente + eventuale startCut + eventuale tail + eventuale endCut
    protected void calculateHistogram(int expressiveWidth) {
        // Rebuilds the histogram from the parametric settings, with bins expressiveWidth wide.
        // This local EPSILON equals the class constant and marks a density value as negligible.
        final double EPSILON = 1E-8;

        double y;
        InterfacciaDistribuzione distribuzione = null;

        // Types without a density here return at once, leaving any old histogram untouched.
        switch (this.type) {
            case NORMAL:
                distribuzione = new Normale();
                break;
            case LOGNORMAL:
                distribuzione = new Lognormale();
                break;
            case LOGLOGISTIC:
                distribuzione = new Loglogistica();
                break;
            case EXPONENTIAL:
                distribuzione = new Esponenziale();
                break;
            case WEIBULL:
                distribuzione = new Weibull();
                break;
            case GAMMA:
                distribuzione = new Gamma();
                break;
            case UNIFORM:
                distribuzione = new UniformDistribution();
                break;
            default:
                return;
        }

        if (this.mvtParams) { // se la distribuzione passa come parametri la media / varianza / traslazione allora si usano i seguenti metodi
            switch (this.type) {
                case NORMAL:
                    ((Normale) distribuzione).setMediaVarianzaTraslazione(this.p1, this.p2, this.p3);
                    break;
                case LOGNORMAL:
                    ((Lognormale) distribuzione).setMediaVarianzaTraslazione(this.p1, this.p2, this.p3);
                    break;
                case LOGLOGISTIC:
                    ((Loglogistica) distribuzione).setMediaVarianzaTraslazione(this.p1, this.p2, this.p3);
                    break;
                case EXPONENTIAL:
                    ((Esponenziale) distribuzione).setMediaVarianzaTraslazione(this.p1, this.p2, this.p3);
                    break;
                // These families are not given the mean, variance and translation form, so the
                // method returns without building anything.
                case WEIBULL:
                    return;
                case GAMMA:
                    return;
                case UNIFORM:
                    return;
                default:
                    return;
            }
        }
        else {
            // Otherwise p1 to p3 go to the family in its own parameter form.
            distribuzione.setParametri(this.p1, this.p2, this.p3);
        }

        int x0;
        int xM;
        // The starting point x0 is minimo(), moved one bin right when the minimum is excluded. It
        // is raised to mean plus translation rounded up to a multiple of expressiveWidth if that
        // is larger.
        x0 = (int) distribuzione.minimo();
        if (!distribuzione.minimoIncluso()) {
            x0 += expressiveWidth;
        }
        xM = (int) Math.ceil((distribuzione.getMedia() + distribuzione.getTraslazione()) / expressiveWidth) * (expressiveWidth);
        x0 = Math.max(x0, xM);
        // An off-grid x0 is snapped toward zero, because x0/expressiveWidth is int division before
        // Math.round. For example, 23 with width 5 gives 4 * 5 = 20.
        if ((x0% expressiveWidth )!=0) {
            x0= Math.round(x0/ expressiveWidth)*(expressiveWidth);
        }

        // Walks left from x0 one bin at a time and stops on the first point whose density is at
        // most EPSILON, leaving xa there. A NaN density moves xa one bin back right and stops the
        // walk.
        y = 1;
        int xa = x0;
        while (y > EPSILON) {
            y = distribuzione.f(xa);
            if (Double.isNaN(y)) {
                xa = xa + expressiveWidth;
                break;
            }
            if (y > EPSILON || distribuzione.f(xa) > EPSILON) {
                xa = xa - expressiveWidth;
            }
        }
        // Walks right from the bin after x0 in the same way. xb ends on the first negligible
        // point, or one bin back from a NaN.
        int xb = x0 + expressiveWidth;
        y = 1;
        while (y > EPSILON) {
            y = distribuzione.f(xb);
            if (Double.isNaN(y)) {
                xb = xb - expressiveWidth;
                break;
            }
            if (y > EPSILON) {
                xb = xb + expressiveWidth;
            }
        }

        // A range of one bin or less builds nothing and leaves the old histogram in place.
        if (xa>=(xb-expressiveWidth)) {
            return;
        }

        double y_1;
        int precisione = 100; // precisione al centesimo
        double scala = precisione;
        // Integrates with the trapezoid rule on a grid 100 times finer than the bins. xast counts
        // hundredths and grows by expressiveWidth per step, so each step spans expressiveWidth/100
        // in x.
        int xast = xa * precisione;
        // y starts at -1, so the first point only primes y_1 and adds no area.
        y = -1;
        double diffCur = 0;
        double diffTot = 0;
        boolean iniziato = false;
        Map<Double, Double> massimiMap = new HashMap<Double, Double>();
        while (xast <= (xb * precisione)) {
            y_1 = y;
            y = distribuzione.f(xast / scala);
            if (y_1 >= 0) {
                // At the first positive density, the previous value is re-read one hundredth
                // before this point. That is a different spot from the previous grid point
                // whenever expressiveWidth is not 1.
                if ((y > 0) && !iniziato) {
                    y_1 = distribuzione.f((xast - 1) / scala);
                    iniziato = true;
                }
                // Each trapezoid is the mean of two densities times the step. For example,
                // densities 0.1 and 0.3 with width 5 give 0.2 * 0.05 = 0.01.
                diffCur = ((y_1 + y) / 2) * (expressiveWidth / scala);
                diffTot += diffCur;
            }
            // a ogni intervallo di ampiezza expressiveWidth salvo l'area accumulata
            if (((xast % (expressiveWidth * precisione)) == 0) && (xast != (xa * precisione))) {
                // Bins are keyed by their left edge, and the area is stored as a percentage
                // without the last trapezoid, which is carried into the next bin. With xa = 0 and
                // width 5, the first store happens at x = 5 under key 0.
                massimiMap.put(((((xast / scala) - expressiveWidth))), ((diffTot - (diffCur)) * 100));
                diffTot = diffCur; // riporto al valore dell'intervallo appena superato
            }
            xast += expressiveWidth;
        }
        // DistributionConverter.round turns the percentage areas, keyed by doubles, into the
        // weight histogram at DIGITS digits. The cut and tail steps below then edit that map.
        this.histogram = DistributionConverter.round(massimiMap, Distribution.DIGITS);

        // START CUT (DA ESEGUIRE PRIMA DEL TAIL)
        if (this.startCut != null) {
            // Removes every bin up to one width before startCut, so the bin at startCut survives.
            // For example, startCut 20 with width 5 removes keys up to 15, and cutSupport holds
            // their summed weight.
            final double cutSupport = tagliaFinoA(this.startCut - expressiveWidth, expressiveWidth);
            if (this.startCutToTail) {
                int inizioCoda;
                if (this.tailStartPct != null) {
                    // The tail percentage is lowered by the cut weight expressed as a percentage
                    // of DEFINITION.
                    inizioCoda = getInizioCodaDaPercentuale(this.tailStartPct - (cutSupport * 100 / Distribution.DEFINITION));
                }
                else {
                    // When tailStartPct is null, tailStart must be non-null, since it is unboxed
                    // here.
                    inizioCoda = tailStart;
                }
                // tagliaDa empties every bin from inizioCoda upward. creaCoda then refills that
                // cleared range, up to one width before tailEnd, with the cut weight plus the
                // removed weight.
                double remainingCut = cutSupport + tagliaDa(inizioCoda, expressiveWidth);
                creaCoda(inizioCoda, this.tailEnd - expressiveWidth, remainingCut, expressiveWidth);
            }
            else {    // taglio con riscalatura
                // Bins from startCut upward are multiplied by DEFINITION over what remains, so
                // bins that totalled DEFINITION before the cut total it again. For example,
                // cutting 10^8 gives a ratio of 10^9 / (9 * 10^8), about 1.111.
                scala(this.startCut, null, DEFINITION / (DEFINITION - cutSupport));
            }
        }

        // A tail is built here only when the start cut did not already build one, and tailEnd
        // being set is what enables it.
        if ((this.tailEnd != null) && (this.startCut==null || !this.startCutToTail)) { // le due cose sono alternative
            int inizioCoda;
            if (this.tailStartPct != null) {
                inizioCoda = getInizioCodaDaPercentuale(this.tailStartPct);
            }
            else {
                inizioCoda = tailStart;
            }
            // The weight from inizioCoda upward is removed and then spread evenly over the tail
            // bins, so the total stays the same up to rounding.
            double cutSupport = tagliaDa(inizioCoda, expressiveWidth);
            creaCoda(inizioCoda, this.tailEnd - expressiveWidth, cutSupport, expressiveWidth);
        }

        // The end cut runs last, so it can also trim tail bins. Keys at or above endCut are
        // removed, and every remaining bin is scaled by DEFINITION / (DEFINITION - removed
        // weight).
        if (this.endCut != null) {
            final double cutSupport = tagliaDa(this.endCut, expressiveWidth);
            scala(null, null, DEFINITION / (DEFINITION - cutSupport));
        }
        // A final rounding pass over the histogram after cuts, tail and rescaling.
        this.histogram = DistributionConverter.round(this.histogram, Distribution.DIGITS);
    }

    private double tagliaFinoA(int capValue, int expressiveWidth) {
        return this.taglia(capValue, expressiveWidth, true);
    }

    private double tagliaDa(int capValue, int expressiveWidth) {
        return this.taglia(capValue, expressiveWidth, false);
    }

    /**
     * When cutBefore is true this removes keys at or below capValue, otherwise keys at or above
     * it, and returns their summed weight, or 0 if none match. Keys are collected first and
     * removed after the scan, so the map is not changed while its key set is being iterated.
     */
    private double taglia(int capValue, int expressiveWidth, boolean cutBefore) {
        double cutSupport = 0;
        Set<Integer> toBeRemoved = new HashSet<>();

        for (Integer thisValue : this.histogram.keySet()) {
            if (((thisValue<=capValue) && (cutBefore))
                    || ((thisValue>=capValue) && (!cutBefore))) {
                toBeRemoved.add(thisValue);
                cutSupport += this.histogram.get(thisValue);
            }
        }

        for (int a: toBeRemoved) {
            this.histogram.remove(a);
        }

        return cutSupport;
    }

    /**
     * Writes bins from inizioCoda to fineCoda, one every expressiveWidth, with put, so any
     * existing bin at those keys is replaced. If inizioCoda lies past fineCoda, no bin is written.
     */
    private void creaCoda(int inizioCoda, int fineCoda, double remainingCut, int expressiveWidth) {
        int dist;
        double divisore, distanza;
        int numero;
        int totaleAssegnato = 0;

        dist = fineCoda - inizioCoda;
        // dist/expressiveWidth is int division before the widening, e.g. 23/5 gives 4.0; the
        // extra 1 counts both ends, so equal ends give a single bin.
        divisore = dist / expressiveWidth + 1;
        distanza = 0;
        // The loop puts divisore bins, so the bins add up to about remainingCut.
        for (int x = inizioCoda; x <= fineCoda; x = x + expressiveWidth) {
            distanza += remainingCut / divisore;
            // Rounding the running target minus what is already assigned keeps the total exact.
            // For example, 10 over 3 bins gives targets 3.33, 6.67 and 10, and bins of 3, 4 and 3.
            numero = (int) Math.round(distanza - totaleAssegnato);
            totaleAssegnato += numero;
            this.histogram.put(x, numero);
        }
    }

    /**
     * A null bound means that side is unbounded. Only the values of existing keys change, each
     * becoming the weight times ratio, rounded to an int.
     */
    private void scala(Integer lower, Integer upper, double ratio) {
        for (Integer thisValue : this.histogram.keySet()) {
            if (((lower == null) || (thisValue >= lower))
                    && ((upper == null) || (thisValue <= upper))) {
                this.histogram.put(thisValue, (int) Math.round(this.histogram.get(thisValue) * ratio));
            }
        }
    }

    /**
     * Returns the smallest key at which the weight summed in ascending key order reaches perc
     * percent of DEFINITION; perc 90 needs 9 * 10^8. Integer.MAX_VALUE comes back for a null
     * histogram or when the total never reaches the target.
     */
    private int getInizioCodaDaPercentuale(double perc) {
        if (this.histogram==null) {
            return Integer.MAX_VALUE;
        }

        double tot = 0;

        List<Integer> listaFreq = new LinkedList<Integer>(this.histogram.keySet());
        Collections.sort(listaFreq);
        for (int x: listaFreq) {
            tot+=this.histogram.get(x);
            if (tot >= (perc*Distribution.DEFINITION/100)) {
                return x;
            }
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Parametric types report the nominal DEFINITION. Every other type, UNIFORM included, reports
     * its actual summed weight, which needs a non-null histogram.
     */
    public double getDefinition() {
        if (this.isParametric()) {
            return Distribution.DEFINITION;
        }
        else {
            double tot = 0;
            for (Integer x: this.histogram.values()) {
                tot+=x;
            }
            return tot;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Distribution that = (Distribution) o;

        // Two instances with identical settings are still unequal here; hasSamePameters is the
        // content comparison.
        return id == that.id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public int compareTo(Distribution o) {
        // Orders by name, so distinct instances with the same name compare as 0 even though equals
        // is false.
        return name.compareTo(o.name);
    }

    // APPLICAZIONE
    public boolean hasSamePameters(Distribution d) {
        // Compares every setting except name and id. Doubles are compared with !=, so a NaN
        // parameter never matches. Histograms match when both are null, or when they hold the same
        // keys with equal weights.
        if (type != d.type) {
            return false;
        }
        if (mvtParams != d.mvtParams) {
            return false;
        }
        if (p1 != d.p1) {
            return false;
        }
        if (p2 != d.p2) {
            return false;
        }
        if (p3 != d.p3) {
            return false;
        }
        if (!Objects.equals(startCut, d.startCut)) {
            return false;
        }
        if (!Objects.equals(endCut, d.endCut)) {
            return false;
        }
        if (!Objects.equals(tailStart, d.tailStart)) {
            return false;
        }
        if (!Objects.equals(tailStartPct, d.tailStartPct)) {
            return false;
        }
        if (!Objects.equals(tailEnd, d.tailEnd)) {
            return false;
        }
        if (!Objects.equals(startCutToTail, d.startCutToTail)) {
            return false;
        }
        if (!Objects.equals(nRealMeasurements, d.nRealMeasurements)) {
            return false;
        }
        // The XOR is true when exactly one of the two histograms is null.
        if (histogram==null ^ d.histogram==null) {
            return false;
        }
        if (histogram==null && d.histogram==null) {
            return true;
        }
        if (histogram.size()!=d.histogram.size()) {
            return false;
        }
        for (Integer x: histogram.keySet()) {
            if (!d.histogram.containsKey(x)) {
                return false;
            }
            if (!Objects.equals(histogram.get(x), d.histogram.get(x))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Leaves out name and id and reports only the histogram's size, not its bins.
     */
    @Override
    public String toString() {
        return
                "mvtParams=" + mvtParams +
                ", p1=" + p1 +
                ", p2=" + p2 +
                ", p3=" + p3 +
                ", type=" + type +
                ", startCut=" + startCut +
                ", endCut=" + endCut +
                ", tailStart=" + tailStart +
                ", tailStartPct=" + tailStartPct +
                ", tailEnd=" + tailEnd +
                ", startCutToTail=" + startCutToTail +
                ", histogram " + (histogram==null ? "null" : "with " + histogram.size() + " elements") +
                ", nRealMeasurements=" + nRealMeasurements;
    }
}
