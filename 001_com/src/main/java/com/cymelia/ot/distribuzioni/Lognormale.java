/*
 * Shifted lognormal density with log-mean mu, log-deviation sigma and shift psi. Parameters come
 * either directly or from a mean and variance converted by moment matching.
 * setMediaVarianzaTraslazione fits first and then overwrites the zero shift that setMediaVarianza
 * leaves. getMedia rebuilds the mean from mu and sigma.
 */
package com.cymelia.ot.distribuzioni;

import java.util.LinkedList;
import java.util.List;

public class Lognormale implements InterfacciaDistribuzione {
    private double psi;
    private double mu;
    private double sigma;
    
    public Lognormale(){};
    
    @Override
    public double f(double x){
        // At x equal to psi the result is 0/0, which is NaN, and below psi Math.log returns NaN,
        // so only x above psi gives a density.
        return Math.exp(-0.5*Math.pow(((Math.log(x-psi) - mu)/sigma),2) ) / ((x-psi) * sigma * 2.5066282746310007);
    }

    @Override
    public void setMediaVarianza(double media, double varianza) {
        psi = 0;
        // Example: media 1 and varianza 3 give log 4, so sigma is about 1.177 and mu about -0.693,
        // and getMedia returns 1 again.
        mu=Math.log(media) - 0.5 * Math.log(1+varianza/Math.pow(media, 2));
        sigma=Math.sqrt(Math.log(1+varianza/Math.pow(media, 2)));
    }

    @Override
    public void setMediaVarianzaTraslazione(double media, double varianza, double traslazione) {
        setMediaVarianza(media, varianza);
        this.psi= traslazione;
    }

    @Override
    public double minimo() {
        return psi;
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
        this.sigma = p2;
        this.psi = p3;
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
        return Math.exp(mu + Math.pow(sigma,2)/2);
    }

    @Override
    public boolean minimoIncluso() {
        return false;
    }

    @Override
    public double getTraslazione() {
        return psi;
    }
    
}
