/*
 * Fades a ConfirmDialog in on its own java.util.Timer thread: start schedules this task at once
 * and then every deltat ms, and each run adds maxAlpha*deltat/maxMs to the dialog's alpha until it
 * reaches maxAlpha, so the fade lasts about maxMs.
 */
package com.cymelia.fondamentali.dialogs;

import java.awt.Toolkit;
import java.util.Timer;
import java.util.TimerTask;

class FadeInTask extends TimerTask
  {
    FadeInTask(final ConfirmDialog window, final ConfirmDialog callback)
    {
      super();
      this.window = window;
      this.callback = callback;
      this.toolkit = Toolkit.getDefaultToolkit();
      this.timer = new Timer();
    }

    final void start()
    {
      // A TimerTask can be scheduled only once, so start works once per instance.
      this.timer.schedule(this, 0, (int) window.deltat);
    }

    final void stop()
    {
      this.timer.cancel();
    }

    @Override
    public void run()
    {
      // Ticks while the dialog is hidden change nothing, and the timer keeps running.
      if (FadeInTask.this.window.isVisible())
      {
        /* per il fade-in */
        FadeInTask.this.window.alpha += (FadeInTask.this.window.maxAlpha *
                                FadeInTask.this.window.deltat) / FadeInTask.this.window.maxMs;
        // The clamp to 0..1 matters because setOpacity rejects values outside that range; with
        // maxAlpha 1, deltat 20 and maxMs 400, each tick adds 0.05 and the fade ends after 20
        // ticks.
        float actAlpha = (float) Math.min(FadeInTask.this.window.alpha,
                                          FadeInTask.this.window.
                                          maxAlpha);
        actAlpha = Math.max(actAlpha, 0.0f);
        actAlpha = Math.min(actAlpha, 1.0f);

        FadeInTask.this.window.setOpacity(actAlpha);

        window.repaint();

        if (FadeInTask.this.window.alpha >= FadeInTask.this.window.maxAlpha)
        {
          this.timer.cancel();
          window.repaint();
        }
      }
    }

    Toolkit toolkit;
    Timer timer;
    ConfirmDialog callback;
    final ConfirmDialog window;
  }
