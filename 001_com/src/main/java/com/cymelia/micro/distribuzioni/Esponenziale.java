/*
 * Models an exponential density shifted right by psi. The parameters are set directly, or derived
 * from a mean and variance, and are read back through getters. f evaluates the density.
 */
package com.cymelia.micro.distribuzioni;

import java.util.LinkedList;
import java.util.List;

/**
 * Implementa la distribuzione esponenziale, caratterizzata dai parametri lambda e traslazione
 */
public class Esponenziale implements InterfacciaDistribuzione {
    /**
     * parametro lambda della distribuzione esponenziale
     */
    private double lambda;
    /**
     * parametro psi della distribuzione esponenziale (indica di quanto la distribuzione è traslata rispetto allo 0)
     */
    private double psi;

    @Override
    public List<String> getListaParametri() {
        List<String> parametri = new LinkedList<String>();
        parametri.add("\u03bb");
        parametri.add("\u03c8");
        return parametri;
    }

    @Override
    public double minimo() {
        return psi;
    }

    @Override
    public boolean minimoIncluso() {
        return true;
    }

    @Override
    public void setParametri(double lambda, double psi, double alfa) {
        // The third argument, alfa, is ignored, since only lambda and psi are used.
        this.lambda = lambda;
        this.psi = psi;
    }

    @Override
    public void setMediaVarianza(double media, double var) {
        // Uses the standard deviation for both parameters so the shifted mean is psi + 1/lambda.
        // For example, media 10 and var 4 give sigma 2, lambda 0.5 and psi 8, and 8 + 2 = 10.
        double desviaz = Math.sqrt(var);
        lambda = 1 / desviaz;
        psi = media - desviaz;
    }

    @Override
    public void setMediaVarianzaTraslazione(double media, double var, double traslazione) {
        // The variance is ignored here; lambda comes from the mean alone, so media 5 gives lambda
        // 0.2 whatever var is.
        lambda = 1 / media;
        this.psi = traslazione;
    }

    @Override
    public double f(double x) {
        // The comparison is strict, so f(psi) returns 0 and the positive density starts just above
        // psi.
        if (x > psi) {
            return lambda * Math.exp(-lambda * (x - psi));
        } else {
            return 0;
        }
    }

    @Override
    public boolean setParametriDisponibile() {
        return true;
    }

    @Override
    public boolean setMediaVarianzaTraslazioneDisponibile() {
        return true;
    }

    @Override
    public double getTraslazione() {
        return psi;
    }

    @Override
    public double getMedia() {
        // Returns 1/lambda without adding psi; with lambda 0.5 and psi 8 it returns 2.
        return 1 / lambda;
    }

    @Override
    public double getVarianza() {
        return Math.pow(lambda, -2.0);
    }
}
