package com.cymelia.fondamentali.grafica;

import java.util.TimerTask;

/**
 * Runs once a second: the frames painted in the last second become the panel's FPS figure.
 */
class FpsTimerTask extends TimerTask {
    final LayerPanel panel;
    /**
     * Frame count at the previous tick, e.g. 540 now minus 480 then gives 60 FPS.
     */
    private double lastCount = 0;

    FpsTimerTask(LayerPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.FPS = panel.totalFrameCount - lastCount;
        lastCount = panel.totalFrameCount;
    }
}
