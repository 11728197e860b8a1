/*
 * Normal density with mean mu, variance var and an extra shift trasl added to the centre. The var
 * field always holds a variance: setMediaVarianza stores it as given, while setParametri receives
 * a standard deviation, matching the σ label, and squares it.
 */
package com.cymelia.micro.distribuzioni;

import java.util.LinkedList;
import java.util.List;

/**
 * Implementazione degli algoritmi sulla distribuzione normale.
 *
 */
public class Normale implements InterfacciaDistribuzione
{

	private double mu;
	private double var;
	private double trasl;

	@Override
	public double f(double d)
	{
		// The curve is centred at mu + trasl, while getMedia returns mu alone, without the shift.
		return Math.exp(-0.5 * (Math.pow(d - trasl - mu, 2) / var)) / (Math.sqrt(2 * var * Math.PI));
	}

	@Override
	public void setMediaVarianza(double mu, double var)
	{
		this.mu = mu;
		this.var = var;
		this.trasl = 0;
	}

	@Override
	public void setMediaVarianzaTraslazione(double mu, double var, double trasl)
	{
		this.setMediaVarianza(mu, var);
		this.trasl = trasl;
	}

	@Override
	public double minimo()
	{
		return Double.NEGATIVE_INFINITY;
	}

	@Override
	public List<String> getListaParametri()
	{
		List<String> paramNames = new LinkedList<String>();
		paramNames.add("\u03bc");
		paramNames.add("\u03c3");
		paramNames.add("\u03c8");
		return paramNames;
	}

	@Override
	public void setParametri(double mu, double var, double trasl)
	{
		this.mu = mu;
		// A standard deviation of 2 is stored as variance 4.
		this.var = Math.pow(var, 2);
		this.trasl = trasl;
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
		return mu;
	}

	@Override
	public boolean minimoIncluso()
	{
		return true;
	}

	@Override
	public double getTraslazione()
	{
		return trasl;
	}

	@Override
	public double getVarianza()
	{
		return var;
	}
}
