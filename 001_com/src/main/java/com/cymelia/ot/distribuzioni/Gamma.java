/*
 * Gamma density with shape alpha, rate beta and shift psi, set only through setParametri in the
 * order α, β, ψ that getListaParametri reports. f evaluates the density, and GammaFunction
 * supplies the normalising Γ(alpha). minimo and getTraslazione both expose psi as the lower bound,
 * and minimoIncluso reports that bound as excluded.
 */
package com.cymelia.ot.distribuzioni;

import java.util.LinkedList;
import java.util.List;

public class Gamma implements InterfacciaDistribuzione {
    private double alpha;
    private double beta;
    private double psi;
    
    public Gamma(){};
    
    @Override
    public double f(double x){
        return Math.pow(beta, alpha) * Math.pow(x-psi, alpha-1) * Math.exp(-beta * (x - psi)) / GammaFunction.gamma(alpha);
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
        out.add("\u03B1");
        out.add("\u03B2");
        out.add("\u03C8");
        return out;
    }

    @Override
    public void setParametri(double p1, double p2, double p3) {
        this.alpha = p1;
        this.beta = p2;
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
        return alpha / beta;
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
