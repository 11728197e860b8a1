package com.cymelia.micro.distribuzioni;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Three-parameter log-logistic with scale alpha, shape beta and shift gamma.
 */
public class Loglogistica implements InterfacciaDistribuzione
{

	private double alpha;
	private double beta;
	private double gamma;

	@Override
	public double f(double d)
	{
		// For a non-integer beta, d below gamma gives a negative base to pow, so the result is
		// NaN.
		return (beta / alpha) * Math.pow((d - gamma) / alpha, beta - 1) * Math.pow(1 + Math.pow((d - gamma) / alpha, beta), -2);
	}

	@Override
	public void setMediaVarianza(double mu, double var)
	{
		//bisezione per risolvere tan(cur) = tan * cur
		double cur = Math.PI / 4;
		double step = Math.PI / 8;
		double tan = var / (mu * mu) + 1; //la tangente non è la tangente, ma var / mu^2 + 1
		// The step starts at pi/8 and is halved 20 times, so cur ends within about pi/8 / 2^19 of
		// the crossing.
		for (int i = 0; i < 20; i++)
		{
			double curTan = Math.tan(cur);
			if (curTan < tan * cur)
				cur += step;
			else
				cur -= step;
			step /= 2;
		}
		// The bisection result is used directly as pi/beta; alpha and beta
		// both derive from it, and gamma is reset to 0.

		this.alpha = mu * Math.sin(cur) / cur;
		this.beta = Math.PI / cur;
		this.gamma = 0;
	}

	@Override
	public void setMediaVarianzaTraslazione(double mu, double var, double g)
	{
		this.setMediaVarianza(mu, var);
		// The shift is set afterwards because setMediaVarianza resets gamma to 0.
		this.gamma = g;
	}

	@Override
	public double minimo()
	{
		return gamma;
	}

	@Override
	public List<String> getListaParametri()
	{
		List<String> paramNames = new LinkedList<>();
		paramNames.add("\u03b1");
		paramNames.add("\u03b2");
		paramNames.add("\u03b3");
		return paramNames;
	}

	@Override
	public void setParametri(double alpha, double beta, double gamma)
	{
		this.alpha = alpha;
		this.beta = beta;
		this.gamma = gamma;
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
		// This is the mean without the shift, and it is finite only for beta > 1.
		return alpha * Math.PI / (beta * Math.sin(Math.PI / beta));
	}

	@Override
	public boolean minimoIncluso()
	{
		return true;
	}

	@Override
	public double getTraslazione()
	{
		return gamma;
	}

	@Override
	public double getVarianza()
	{
		//parametri utili al calcolo della varianza
		//x è il valore corrente per il calcolo della varianza
		//fx è il valore della funzione da integrare (la funzione che approssima la distribuzione)
		//increment è l'incremento per il calcolo della varianza (= 1/100 = 10^(-2))
		//var è la varianza
		double x, fx = 1, increment = 0.01, var;

		//estremi di integrazione
		double inf, sup;

		double infProva, m;

		//punto di partenza per la ricerca degli estremi: il multiplo di increment
		//oltre media + traslazione, e comunque non sotto il minimo della distribuzione
		infProva = Math.max(minimo() + (minimoIncluso() ? 0 : increment), (int) Math.ceil((getMedia() + getTraslazione()) / increment) * increment);

		//arrotondo questo valore al multiplo di increment più vicino
		if (infProva % increment != 0)
			infProva = Math.round(infProva / increment) * increment;

		//calcolo l'estremo inferiore scendendo finché la funzione resta significativa
		x = infProva;
		while (fx > 1E-8)
		{
			fx = f(x);
			if (Double.isNaN(fx))
			{
				x += increment;
				break;
			}
			else
				if (fx > 1E-8 || f(x) > 1E-8)
				x -= increment;
		}
		inf = x;

		//calcolo l'estremo superiore
		x = infProva + increment;
		fx = 1;
		while (fx > 1E-8)
		{
			fx = f(x);
			if (Double.isNaN(fx))
			{
				x -= increment;
				break;
			}
			else
				if (fx > 1E-8)
				x += increment;
		}
		sup = x;

		//controllo aggiuntivo sugli estremi di integrazione
		if (inf >= sup - increment)
			return 0;

		//valori della funzione da interpolare per calcolo integrale
		double fxMs1 = -1; //fx al passo precedente
		double dist = 0;
		int j = 0;
		var = 0;
		Map<Double, Double> m1 = new HashMap<Double, Double>();

		for (x = inf; x <= sup; x += increment)
		{
			fx = f(x);

			if (fxMs1 >= 0)
			{
				if (fx > 0 && j == 0)
				{
					fxMs1 = f(x - 1);
					j = 1;
				}

				dist = (fxMs1 + fx) / 2 * increment;
				var += dist;
			}

			fxMs1 = fx;

			m1.put(x - increment, var - dist);
			var = dist;
		}

		//var è la varianza, somma di (x - m)^2 pesata sull'area di ciascun intervallo
		//somma è l'area sotto la curva
		//m è il valore medio della distribuzione
		var = 0;

		double somma = 0;

		m = getMedia() + getTraslazione();

		for (Double s : m1.keySet())
		{
			if (m1.get(s).isNaN())
				continue;
			// Each interval area weights (s - m)^2, and the sum is not divided by the total area.
			var += Math.pow(s - m, 2) * m1.get(s);
			somma += m1.get(s);
		}

		return var;
	}

}
