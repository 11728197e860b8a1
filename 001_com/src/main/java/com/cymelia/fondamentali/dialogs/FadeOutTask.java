/*
 * Fades a ConfirmDialog out on its own java.util.Timer: every deltat ms it subtracts
 * maxAlpha*deltat/maxMs from the dialog's alpha and applies the clamped opacity. Once alpha
 * reaches 0 it calls disposeWindow on the callback dialog and cancels the timer. Unlike
 * FadeInTask, it runs whether or not the window is visible.
 */
package com.cymelia.fondamentali.dialogs;

import java.awt.Toolkit;
import java.util.Timer;
import java.util.TimerTask;

class FadeOutTask extends TimerTask
  {
    FadeOutTask(final ConfirmDialog window, final ConfirmDialog callback)
    {
      super();
      this.window = window;
      this.callback = callback;
      this.toolkit = Toolkit.getDefaultToolkit();
      this.timer = new Timer();
    }

    final void start()
    {
      this.timer.schedule(this, 0,(int) window.deltat);
    }

    private void stop()
    {
      this.timer.cancel();
    }

    @Override
    public void run()
    {
      /* per il fade-out */
      window.alpha -= (FadeOutTask.this.window.maxAlpha *FadeOutTask.this.window.deltat) /
              FadeOutTask.this.window.maxMs;
      float actAlpha = (float) Math.min(FadeOutTask.this.window.alpha,
                                        FadeOutTask.this.window.
                                        maxAlpha);
      actAlpha = Math.max(actAlpha, 0.0f);
      actAlpha = Math.min(actAlpha, 1.0f);

      FadeOutTask.this.window.setOpacity(actAlpha);

      window.repaint();

      // Alpha can drop below 0 on the last tick; the clamp above holds opacity at 0, and this test
      // still ends the fade.
      if (FadeOutTask.this.window.alpha <= 0.0)
      {
        /* chiudo la finestra del messaggio */
        callback.disposeWindow();

        this.timer.cancel();
      }
    }

    Toolkit toolkit;
    Timer timer;
    ConfirmDialog callback;
    final ConfirmDialog window;
  }
