/*
 * Animates a LocalitaOrarioGrafico's real-time height from 0 to a target value. avvia puts a fresh
 * Timeline in grafico.manager with one tween on it, then runs a CustomTimerTask every 10 ms that
 * reads this object's flag, locality and timer fields.
 */
package com.cymelia.orarioGrafico;

import com.cymelia.fondamentali.grafica.tween.Tween;
import com.cymelia.fondamentali.grafica.tween.Timeline;

import java.awt.Toolkit;
import java.util.Timer;

class Animator
{
	private Toolkit toolkit;
	Timer timer;
	boolean interrupted;
	LocalitaOrarioGrafico log;
	final LayerContenutoOrarioGrafico grafico;

	Animator(LayerContenutoOrarioGrafico grafico, LocalitaOrarioGrafico log)
	{
		this.grafico = grafico;
		interrupted = false;
		this.log = log;
		toolkit = Toolkit.getDefaultToolkit();
		timer = new Timer();
	}

	final void avvia(double valoreFinale)
	{
		interrupted = false;
		grafico.manager = new Timeline();

		Tween.set(log, 0);
		Tween.to(log, 0, 30)
				.target((float) valoreFinale, (float) valoreFinale)
				.start(grafico.manager);

		// A cancelled java.util.Timer cannot schedule again, so the old one is stopped and
		// replaced.
		timer.cancel();
		timer = new Timer();
		timer.schedule(new CustomTimerTask(this, valoreFinale), 0, 10);
	}

	final void close()
	{
		try
		{
			timer.cancel();
		}
		catch (Exception e)
		{
		}
	}
}
