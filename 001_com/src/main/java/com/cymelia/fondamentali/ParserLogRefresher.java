package com.cymelia.fondamentali;

import java.awt.Toolkit;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

/** Classe che esegue l'aggiornamento del testo nella finestra di log.
 */
class ParserLogRefresher extends TimerTask {
    
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    Timer timer = new Timer();
    final ParserLogFrame2 frame;

    ParserLogRefresher(ParserLogFrame2 frame) {
        this.frame = frame;
    }

    final void start() {
        // Runs every 10 ms with no start delay on the Timer's own thread, which hands the text
        // area's update to the Swing event thread.
        timer.schedule(this, 0, 10);
    }

    @Override public void run() {
        if (!frame.interrupted) {
            if (!frame.changed)
                return;
            // Cleared before copying, so a change made during the copy sets it again and triggers
            // another redraw.
            frame.changed = false;
            final LinkedList<String> messaggiLocali;
            synchronized (frame.messaggi) {
                // Copies under the lock so the text can be built without holding up logMessage.
                messaggiLocali = new LinkedList<>(frame.messaggi);
            }
            Iterator<String> it = messaggiLocali.iterator();
            StringBuilder testo = new StringBuilder();
            while (it.hasNext()) {
                testo.append(it.next());
                if (it.hasNext())
                    testo.append("\n");
            }
            // The text area is written on the event thread; waiting for it keeps at most one
            // redraw queued while that thread is busy.
            try {
                SwingUtilities.invokeAndWait(() -> {
                    synchronized (frame.jTextArea1) {
                        // Moves the caret to the start so setText does not keep an old selection.
                        frame.jTextArea1.setSelectionStart(0);
                        frame.jTextArea1.setSelectionEnd(0);
                        frame.jTextArea1.setText(testo.toString());
                    }
                    frame.jTextArea1.repaint();
                });
            } catch (InterruptedException | InvocationTargetException e) {
                throw new RuntimeException(e);
            }
        } else {
            // Ends the timer thread; this task never runs again.
            timer.cancel();
        }
    }
}
