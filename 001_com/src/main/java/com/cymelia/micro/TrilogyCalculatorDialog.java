/*
 * Progress window for a TrilogyAwaitingThread. start shows it and runs the thread, and publish
 * appends one line per message. done and failed both dispose the window before passing the outcome
 * to the awaiter. Cancel asks the thread to cancel with interruption, while the window's own close
 * button does nothing.
 */
package com.cymelia.micro;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

/**
 * Shows which answers of Trilogy have arrived while a TrilogyAwaitingThread waits, lets the user
 * cancel, and hands the outcome to the awaiter.
 */
public class TrilogyCalculatorDialog extends JFrame {

    private final TrilogyAwaiter awaiter;
    private final JTextArea jTextAreaProgress = new JTextArea(12, 40);
    private final JButton jButtonCancel = new JButton("Cancel"); //$NON-NLS-1$
    /**
     * Null until start is called, so pressing Cancel before then is ignored.
     */
    private TrilogyAwaitingThread thread;

    public TrilogyCalculatorDialog(TrilogyAwaiter awaiter) {
        super("Trilogy"); //$NON-NLS-1$
        this.awaiter = awaiter;
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        jTextAreaProgress.setEditable(false);
        getContentPane().add(new JScrollPane(jTextAreaProgress), BorderLayout.CENTER);
        getContentPane().add(jButtonCancel, BorderLayout.SOUTH);
        jButtonCancel.addActionListener(e -> {
            if (thread != null)
                thread.cancel(true);
        });
        pack();
    }

    void start(TrilogyAwaitingThread thread) {
        this.thread = thread;
        // Made visible before execute, so the window already exists when the thread starts
        // reporting progress.
        setVisible(true);
        thread.execute();
    }

    public void publish(String value) {
        jTextAreaProgress.append(value + "\n"); //$NON-NLS-1$
    }

    public void done(List<WatcherResult> results) {
        dispose();
        awaiter.trilogyDone(results);
    }

    public void failed(TrilogyException e) {
        dispose();
        awaiter.trilogyFailed(e);
    }
}
