/*
 * gamma exponentiates logGamma, so the intermediate terms stay as logarithms and only the final
 * result can overflow to Infinity.
 */
package com.cymelia.ot.distribuzioni;

/**
 * Funzione Gamma calcolata tramite l'approssimazione in serie di Lanczos.
 */

public class GammaFunction{
    
    private static double logGamma (double xx) {
      double[] cof = {76.18009173, -86.50532033, 24.01409822, -1.231739516,	.00120858003, -.00000536382};
	  double ser = 1.0;
	  for (int j = 0; j <= 5; j++) ser += cof[j] / (xx + j);
	  return (xx - 0.5) * Math.log(xx + 4.5) - (xx + 4.5) + Math.log(ser * Math.sqrt(2 * Math.PI));
	}
    
    /**
     * The result is approximate rather than exact: gamma(2) comes out close to 1.
     */
    public static double gamma(double x){
        return Math.exp(logGamma(x));
    }
}
