/*
 * Lognormal density shifted right by psi, with mu and sigma as the mean and standard deviation of
 * the log of (d - psi). Parameters are set either directly or by matching a target mean and
 * variance. getMedia and getVarianza describe the unshifted variable, while the shift is reported
 * apart by getTraslazione and minimo.
 */
package com.cymelia.micro.distribuzioni;

import java.util.LinkedList;
import java.util.List;

/**
 * Algoritmi per il calcolo della lognormale.
 *
 */
public class Lognormale implements InterfacciaDistribuzione
{

	private double psi;
	private double mu;
	private double sigma;

	@Override
	public double f(double d)
	{
		// The constant is the square root of 2π; the density is defined only for d greater than
		// psi.
		return Math.exp(-0.5 * Math.pow((Math.log(d - psi) - mu) / sigma, 2)) / ((d - psi) * sigma * 2.5066282746310007);
	}

	@Override
	public void setMediaVarianza(double mu, double var)
	{
		psi = 0;
		// Moment matching: for mean 1 and variance 1, sigma is sqrt(ln 2) ≈ 0.833 and mu is
		// -0.5·ln 2 ≈ -0.347, and getMedia then returns exp(0) = 1.
		this.mu = Math.log(mu) - 0.5 * Math.log(1 + var / Math.pow(mu, 2));
		this.sigma = Math.sqrt(Math.log(1 + var / Math.pow(mu, 2)));
	}

	@Override
	public void setMediaVarianzaTraslazione(double mu, double var, double psi)
	{
		this.setMediaVarianza(mu, var);
		this.psi = psi;
	}

	@Override
	public double minimo()
	{
		return psi;
	}

	@Override
	public List<String> getListaParametri()
	{
		List<String> paramNames = new LinkedList<>();
		paramNames.add("\u03bc");
		paramNames.add("\u03c3");
		paramNames.add("\u03c8");
		return paramNames;
	}

	@Override
	public void setParametri(double mu, double sigma, double psi)
	{
		this.mu = mu;
		this.sigma = sigma;
		this.psi = psi;
	}

	@Override
	public boolean setMediaVarianzaTraslazioneDisponibile()
	{
		return true;
	}

	@Override
	public boolean setParametriDisponibile()
	{
		return true;
	}

	@Override
	public double getMedia()
	{
		return Math.exp(mu + Math.pow(sigma, 2) / 2);
	}

	@Override
	public boolean minimoIncluso()
	{
		return false;
	}

	@Override
	public double getTraslazione()
	{
		return psi;
	}

	@Override
	public double getVarianza()
	{
		return (Math.exp(Math.pow(sigma, 2)) - 1) * Math.exp(2 * mu + Math.pow(sigma, 2));
	}

}
