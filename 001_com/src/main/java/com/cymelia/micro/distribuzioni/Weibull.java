/*
 * Three-parameter Weibull distribution with scale λ, shape k and shift ψ, all set together through
 * setParametri in the order that getListaParametri labels them. The density, mean and variance are
 * computed from those three fields, and ψ is also the included lower bound of the support.
 */
package com.cymelia.micro.distribuzioni;

import java.util.LinkedList;
import java.util.List;

public class Weibull implements InterfacciaDistribuzione {

    //<editor-fold defaultstate="collapsed" desc="Attributi (private)">
    private double lambda;
    private double k;
    private double psi;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Metodi (public)">
    @Override
    public double f(double x) {
        // Zero left of ψ; otherwise k/λ·z^(k−1)·e^(−z^k) with z = (x−ψ)/λ, e.g. k = 1, λ = 2, ψ =
        // 0, x = 2 gives 0.5·e^(−1) ≈ 0.18.
        return (x - psi < 0) ? 0 : k / lambda * Math.pow((x - psi) / lambda, k - 1) * Math.exp(-Math.pow((x - psi) / lambda, k));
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
        LinkedList<String> list = new LinkedList<>();
        list.add("λ");
        list.add("k");
        list.add("ψ");
        return list;
    }

    @Override
    public void setParametri(double lambda, double k, double psi) {
        this.lambda = lambda;
        this.k = k;
        this.psi = psi;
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
        // Mean includes psi; with psi = 0, lambda = 2, k = 1 it is 2·Γ(2) = 2.
        return psi + lambda * GammaFunction.gamma(1 + 1 / k);
    }

    @Override
    public boolean minimoIncluso() {
        return true;
    }

    @Override
    public double getTraslazione() {
        return 0;
    }

    @Override
    public double getVarianza() {
        // The shift does not affect the spread: λ²(Γ(1+2/k) − Γ(1+1/k)²), e.g. λ = 2, k = 1 gives
        // 4·(2 − 1) = 4.
        return Math.pow(lambda, 2) * (GammaFunction.gamma(1 + 2 / k) - Math.pow(GammaFunction.gamma(1 + 1 / k), 2));
    }
    //</editor-fold>
}
