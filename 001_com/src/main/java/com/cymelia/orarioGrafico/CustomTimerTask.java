/*
 * Timer task that steps the Animator's timeline once per run and refreshes the chart's zoom and
 * pan limits. It cancels its own timer when the animation is interrupted, has no locality, or the
 * height is within 0.000001 of the target.
 */
package com.cymelia.orarioGrafico;

import java.util.TimerTask;

class CustomTimerTask extends TimerTask
{
	double valoreFinale;
	final Animator animator;

	CustomTimerTask(Animator animator,
			double valoreFinale)
	{
		this.animator = animator;
		this.valoreFinale = valoreFinale;
	}

	@Override
	public void run()
	{
		if (animator.interrupted || animator.log == null || !(Math.abs(animator.log
				.getAltezzaTempoReale() - valoreFinale) > 0.000001))
		{
			animator.timer.cancel();
		}
		else
		{
			animator.grafico.manager.update(1);
			// The two-axes zoom flag is on only for the two limit updates below and off again
			// before the repaint.
			animator.grafico.setForzaZoomDueAssi(true);
			animator.grafico.aggiornaZoomMassimoEMinimo(animator.grafico.rettangoloContenuto, false);
			animator.grafico.aggiornaTraslazioneMassimaEMinima(animator.grafico.rettangoloContenuto);
			animator.grafico.setForzaZoomDueAssi(false);
			animator.grafico.pannelloGrafico.repaint();
		}
	}
}
