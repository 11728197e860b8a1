/*
 * Shifted Weibull density with scale lambda, shape k and shift psi, set only through setParametri
 * in the order λ, k, ψ. f returns zero below psi, and getMedia uses GammaFunction for the mean of
 * the unshifted form.
 */
package com.cymelia.ot.distribuzioni;

import java.util.LinkedList;
import java.util.List;

public class Weibull implements InterfacciaDistribuzione {
    private double lambda;
    private double k;
    private double psi;
    
    public Weibull(){};
    
    @Override
    public double f(double x){
        // At x equal to psi the power term is 0^(k-1): the density is 1/lambda for k of 1, zero
        // for k above 1, and Infinity for k below 1.
        return x-psi < 0 ? 0 : (k/lambda) * Math.pow(((x-psi)/lambda), k-1) * Math.exp(-Math.pow(((x-psi)/lambda), k));
    }
    
    @Override
    public void setMediaVarianza(double media, double varianza) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setMediaVarianzaTraslazione(double media, double varianza, double traslazione) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public double minimo() {
        return psi;
    }

    @Override
    public List<String> getListaParametri() {
        List<String> out = new LinkedList<>();
        out.add("\u03BB");
        out.add("k");
        out.add("\u03C8");
        return out;
    }

    @Override
    public void setParametri(double p1, double p2, double p3) {
        this.lambda = p1;
        this.k = p2;
        this.psi = p3;
    }

    @Override
    public boolean setMediaVarianzaTraslazioneDisponibile() {
        return false;
    }

    @Override
    public boolean setParametriDisponibile() {
        return true;
    }

    @Override
    public double getMedia() {
        // Example: k of 1 reduces to an exponential, Γ(2) is about 1, so the mean is about lambda.
        return lambda * GammaFunction.gamma(1+1/k);
    }

    @Override
    public boolean minimoIncluso() {
        return true;
    }

    @Override
    public double getTraslazione() {
        return psi;
    }
    
}
