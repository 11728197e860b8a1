/*
 * Computes Γ(x) by exponentiating a Lanczos approximation of its logarithm, so results are
 * approximate, for example gamma(5) ≈ 24, and need x greater than 0.
 */
package com.cymelia.micro.distribuzioni;

public class GammaFunction {
	
	private static double logGamma(double xx) {
		
		// Approssimazione di Lanczos del logaritmo della funzione Gamma
		return (xx - 0.5) * Math.log(xx + 4.5) - (xx + 4.5)
				+ Math.log((1.0 + 76.18009173 / (xx + 0.0) - 86.50532033 / (xx + 1.0) + 24.01409822 / (xx + 2.0)
						- 1.231739516 / (xx + 3.0) + 0.00120858003 / (xx + 4.0) - 0.00000536382 / (xx + 5.0))
						* Math.sqrt(2.0 * Math.PI));
		
	}
	
	public static double gamma(double x) { return Math.exp(logGamma(x)); }
	
}
