/*
 * Models a continuous uniform distribution over the closed interval [min, max] for the
 * InterfacciaDistribuzione contract. It provides the density, mean and variance, a name encoding
 * both bounds, and value equality on the bounds. The bounds are fixed at construction, and the
 * interface's setters are reported unavailable and throw.
 */
package com.cymelia.micro.distribuzioni;

import java.util.LinkedList;
import java.util.List;

/**UniformDistribution: distribuzione di tipo UNIFORM (costante).
**/
public class UniformDistribution implements InterfacciaDistribuzione {

    private final double min;
    private final double max;
    
    /**
     * With both bounds at 0, f returns 1.0/0, which in double arithmetic is positive infinity at
     * 0, and returns 0 elsewhere.
     */
    public UniformDistribution() {
        
        // Costruttore vuoto
        min = 0;
        max = 0;
    }
    
    public UniformDistribution(double min, double max) {

        this.min = min;
        this.max = max;
    }
    
    public String getName() {

        // Bounds print in Double's string form, so min 2 and max 6 give "UNIFORM_2.0_6.0".
        return "UNIFORM_" + min + "_" + max;
    }
    
    public double getMin() {

        return min;
    }
    
    public double getMax() {

        return max;
    }

    @Override
    public int hashCode() {

        // Folds each bound's bit pattern the way Double.hashCode does. This matches equals, which
        // compares the same bit patterns, so 0.0 and -0.0 differ while NaN equals NaN.
        int hash = 3;
        hash = 83 * hash + (int)(Double.doubleToLongBits(this.min) ^ (Double.doubleToLongBits(this.min) >>> 32));
        hash = 83 * hash + (int)(Double.doubleToLongBits(this.max) ^ (Double.doubleToLongBits(this.max) >>> 32));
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
        final UniformDistribution other = (UniformDistribution) obj;
        if (Double.doubleToLongBits(this.min) != Double.doubleToLongBits(other.min)) {
            
            return false;
        }
        if (Double.doubleToLongBits(this.max) != Double.doubleToLongBits(other.max)) {
            
            return false;
        }
        return true;
    }

    @Override
    public double f(double r) {

        // Density on the closed interval: for min 2 and max 6 it is 1/4 = 0.25 at any r from 2 to
        // 6 inclusive, and 0 outside.
        if (r >= min && r <= max) {
            
            return 1.0 / (max - min);
        }
        return 0;
    }

    @Override
    public double getMedia() {
        
        // For bounds 2 and 6 the mean is 4.
        return (max + min) / 2.0;
    }

    @Override
    public double getVarianza() {
        
        // For bounds 2 and 6 the variance is (6 - 2)^2 / 12 = 16/12, about 1.33.
        return Math.pow(max - min, 2.0) / 12.0;
    }

    @Override
    public double getTraslazione() {
        
        return 0;
    }
    
    @Override
    public double minimo() {
        
        // Il minimo
        return min;
    }
    
    @Override
    public boolean minimoIncluso() {
        
        // Il minimo è incluso
        return true;
    }

    @Override
    public List<String> getListaParametri() {
        
        // Questo metodo ritorna una lista con i nomi dei parametri 
        // che caratterizzano la distribuzione il primo parametro 
        // ha indice 0.
        List<String> listaRitorno = new LinkedList<>();
        listaRitorno.add("min");
        listaRitorno.add("max");
        return listaRitorno;
    }

    @Override
    public boolean setParametriDisponibile() {
        
        // Every setter below throws UnsupportedOperationException, so both availability checks
        // report false and the bounds can only be set through the constructor.
        return false;
    }

    @Override
    public void setParametri(double p1, double p2, double p3) {
        
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public boolean setMediaVarianzaTraslazioneDisponibile() {

        return false;
    }

    @Override
    public void setMediaVarianzaTraslazione(double media, double varianza, double traslazione) {
        
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public void setMediaVarianza(double media, double varianza) {
        
        throw new UnsupportedOperationException("Not supported.");
    }
    
}
