/*
 * Implements a shifted exponential delay distribution with rate λ and shift ψ, set either directly
 * or from a mean and variance.
 */
package com.cymelia.ot.distribuzioni;

import java.util.LinkedList;
import java.util.List;

public class Esponenziale implements InterfacciaDistribuzione {

	private double lambda; // tasso
	private double psi; // traslazione

	@Override
	public double f(double x) {
		// The density is λ·e^(−λ(x−ψ)) above ψ and 0 at or below it; for example λ=0.5 and ψ=2
		// give f(4)=0.5·e^(−1)≈0.18.
		if (x > psi) {
			return lambda * Math.exp(-lambda * (x - psi));
		} else {
			return 0;
		}
	}

	@Override
	public boolean minimoIncluso() {
		return true;
	}

	@Override
	public List<String> getListaParametri() {
		LinkedList<String> lista = new LinkedList<>();
		lista.add("λ");
		lista.add("ψ");
		return lista;
	}

	@Override
	public double getMedia() {
		// 1/λ leaves out the shift ψ, which getTraslazione reports separately.
		return 1 / lambda;
	}

	@Override
	public double getTraslazione() {
		return psi;
	}

	@Override
	public void setParametri(double p1, double p2, double p3) {
		// double p3 verra' ignorata
		lambda = p1;
		psi = p2;
		return;
	}

	@Override
	public boolean setParametriDisponibile() {
		return true;
	}

	@Override
	public void setMediaVarianzaTraslazione(double media, double alternanza, double ritardo_min) {
		// alternanza verra' ignorata
		lambda = 1 / media;
		psi = ritardo_min;
		return;
	}

	@Override
	public boolean setMediaVarianzaTraslazioneDisponibile() {
		return true;
	}

	@Override
	public void setMediaVarianza(double media, double alternanza) {
		// il ritardo minimo sara pari a: media - sqrt(alternanza) (ossia:
		// psi=media-sqrt(alternanza))
		double beta = Math.sqrt(alternanza);
		lambda = 1 / beta;
		psi = media - beta;
	}

	@Override
	public double minimo() {
		return psi;
	}

}
