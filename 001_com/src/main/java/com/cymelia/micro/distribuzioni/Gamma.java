/*
 * Gamma density with shape alpha, rate beta and shift psi, whose values are set only through
 * setParametri. f uses GammaFunction.gamma(alpha) as the normalising divisor.
 */
package com.cymelia.micro.distribuzioni;

import java.util.LinkedList;
import java.util.List;

public class Gamma implements InterfacciaDistribuzione {

	private double alpha;
	private double beta;
	private double psi;
	
	@Override
	public double f(double x) {
		// Example with alpha 1, beta 2, psi 0 and x 0.5: 2 · 1 · e^-1 / Γ(1) ≈ 0.736. For x below
		// psi with a non-integer alpha, Math.pow of a negative base gives NaN.
		return (Math.pow(beta, alpha) * Math.pow(x-psi, alpha-1.0) * Math.exp(-beta*(x-psi)))/GammaFunction.gamma(alpha);
	}

	@Override
	public void setMediaVarianza(double m, double s2) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void setMediaVarianzaTraslazione(double m, double s2, double t) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public double minimo() {
		return psi;
	}

	@Override
	public List<String> getListaParametri() {
		List<String> lista = new LinkedList<>();
		lista.add("α");
		lista.add("β");
		lista.add("ψ");
		return lista;
	}

	@Override
	public void setParametri(double a, double b, double c) {
		alpha = a;
		beta = b;
		psi = c;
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
		return alpha/beta;
	}

	@Override
	public boolean minimoIncluso() {
		return false;
	}

	@Override
	public double getTraslazione() {
		return psi;
	}

	@Override
	public double getVarianza() {
		// Depends only on alpha and beta, so changing psi leaves the variance unchanged.
		return alpha/Math.pow(beta, 2.0);
	}
	
}
