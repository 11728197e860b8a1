package com.cyrilia.keygensh;

import java.util.TimerTask;

class HeartBeatTask extends TimerTask {
    /**
     * The timer that this task represents
     */
    private final HeartBeatTimer timer;

    final HeartBeatTimer outer;

    /**
     * Create a new task that executes an update to the license's heartbeat status
     * and validity status.
     *
     * @param outer The HeartBeatTimer that spawned
     * @param timer This HeartBeatTimer that has called to spawn
     */
    public HeartBeatTask(final HeartBeatTimer outer, final HeartBeatTimer timer) {
        super();
        this.outer = outer;
        this.timer = timer;
    }

    /**
     * Both heartbeats are pinged before validation so it sees the refreshed heartbeat times.
     */
    public void run() {
        // Ping the heartbeat to Keygen
        this.outer.license.pingMachineHeartBeat(false);
        this.outer.license.pingProcessHeartBeat();

        // Validate license interactively
        this.outer.license.validateInteractively();

        // Reschedule this timer to ping again in the allotted time
        this.timer.scheduleTimer();
    }
}
