/*
 * Normal density centred at mu plus the shift trasl, with var holding the variance rather than the
 * deviation. setParametri takes the deviation as its second value and squares it, while
 * setMediaVarianza takes the variance as given, so the two entry points expect different units.
 * minimo reports negative infinity as an included bound.
 */
package com.cymelia.ot.distribuzioni;

import java.util.LinkedList;
import java.util.List;

public class Normale implements InterfacciaDistribuzione {
    private double mu;
    private double var; //sigma(deviazione standard) al quadrato
    private double trasl;

    public Normale() {
    }
    
    @Override
    public double f(double x) {
        // The peak, at x = mu + trasl, is 1/sqrt(2π·var); for var 1 that is about 0.399.
        return Math.exp(-0.5 * (Math.pow(x-trasl-mu,2) / var)) / Math.sqrt(var*2*Math.PI) ;
    }

    @Override
    public void setMediaVarianza(double media, double varianza) {
        this.mu=media;
        this.var=varianza;
        this.trasl=0;
    }

    @Override
    public void setMediaVarianzaTraslazione(double media, double varianza, double traslazione) {
        setMediaVarianza(media,varianza);
        this.trasl=traslazione;
        
    }

    @Override
    public double minimo() {
        return Double.NEGATIVE_INFINITY;
    }

    @Override
    public List<String> getListaParametri() {
        List<String> listaParametri = new LinkedList<>();
        listaParametri.add("\u03BC");
        listaParametri.add("\u03C3");
        listaParametri.add("\u03C8");
        return listaParametri;
    }

    @Override
    public void setParametri(double p1, double p2, double p3) {
        this.mu = p1;
        // Example: a p2 of 3 stores a var of 9.
        this.var = Math.pow(p2, 2);
        this.trasl = p3;

    }

    @Override
    public boolean setMediaVarianzaTraslazioneDisponibile() {
        return true;
    }

    @Override
    public boolean setParametriDisponibile() {
        return true;
    }

    @Override
    public double getMedia() {
        return mu;
    }

    @Override
    public boolean minimoIncluso() {
        return true;
    }

    @Override
    public double getTraslazione() {
        return trasl;
    }
}
