/*
 * Log-logistic density with scale alpha, shape beta and shift gamma, set either directly or by
 * moment matching. setMediaVarianza finds the shape numerically from the mean and variance and
 * leaves the shift at zero. setMediaVarianzaTraslazione reuses that fit and then stores the shift,
 * so the shift must be written after the fit.
 */
package com.cymelia.ot.distribuzioni;

import java.util.LinkedList;
import java.util.List;

public class Loglogistica implements InterfacciaDistribuzione {
    private double alpha;
    private double beta;
    private double gamma;
    
    public Loglogistica(){};
    
    @Override
    public double f(double x){
        return (beta/alpha) * Math.pow(((x-gamma)/alpha), beta-1) * Math.pow(1 + Math.pow(((x-gamma)/alpha), beta), -2);
    }
    
    @Override
    public void setMediaVarianza(double media, double varianza) {
        //calcola beta
        double beta;
        // Bisection for the x in (0, π/2) where tan(x)/x equals varianza/media²+1. The ratio rises
        // with x, so a value below the target moves x up. Twenty halvings, starting from a step of
        // π/8, keep x inside that interval.
        double x = Math.PI/4;
        double passo = Math.PI/8;
        double funzione = varianza/(media*media) + 1;
        for (int i = 0; i < 20; i++) {
            if (Math.tan(x) < funzione*x) {
                x += passo;
            } else {
                x -=passo;
            }
            passo /= 2;
        }
        beta = x;
        
        //calcola alpha
        this.alpha = media * Math.sin(beta) / beta;
        
        // x becomes the shape as π/x. Example: media 10 and varianza 27.3 give funzione about
        // 1.273 and x near π/4, so beta is 4, alpha is about 9.003, and getMedia returns 10.
        this.beta = Math.PI / beta;
        this.gamma = 0;
    }

    @Override
    public void setMediaVarianzaTraslazione(double media, double varianza, double traslazione) {
        setMediaVarianza(media, varianza);
        this.gamma = traslazione;
    }

    @Override
    public double minimo() {
        return gamma;
    }

    @Override
    public List<String> getListaParametri() {
        List<String> listaParametri = new LinkedList<>();
        listaParametri.add("\u03B1");
        listaParametri.add("\u03B2");
        listaParametri.add("\u03B3");
        return listaParametri;
    }

    @Override
    public void setParametri(double p1, double p2, double p3) {
        this.alpha = p1;
        this.beta = p2;
        this.gamma = p3;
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
        return alpha*Math.PI / (beta * Math.sin(Math.PI/beta));
    }

    @Override
    public boolean minimoIncluso() {
        return true;
    }

    @Override
    public double getTraslazione() {
        return gamma;
    }
}
