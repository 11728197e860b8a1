/*
 * Runs a Runnable once on the Swing event dispatch thread after a delay: a non-repeating
 * javax.swing.Timer calls back into actionPerformed, which runs the action. runAfterDelay builds
 * and starts one in a single call.
 */
package com.cymelia.fondamentali.tasks;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * Simple class that triggers actions after a delay.
 *
 */
public class DelayedAction implements ActionListener {

    private final Runnable action;
    private final Timer timer;

    public DelayedAction(int delayInMillis, Runnable action) {
        this.action = action;
        timer = new Timer(delayInMillis, this);
        // Without this the timer would fire the action again after every delay period.
        timer.setRepeats(false);
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        action.run();
        timer.stop();
    }

    public void start() {
        timer.start();
    }

    public static void runAfterDelay(int delayInMillis, Runnable action) {
        DelayedAction delayedAction = new DelayedAction(delayInMillis, action);
        delayedAction.start();
    }

}
