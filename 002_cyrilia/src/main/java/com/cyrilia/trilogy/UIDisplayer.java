/*
 * Shows Swing components and progress to the user, or prints progress to standard error when no
 * display exists. getDefault returns the headless variant in a headless graphics environment, and
 * otherwise the first implementation registered in the NetBeans default Lookup. The windowed
 * implementation counts its open dialogs with a Phaser, so await can block the caller until those
 * dialogs are closed. Callers open windows first and call await last.
 */
package com.cyrilia.trilogy;

import com.google.common.base.Strings;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.concurrent.Phaser;

import javax.swing.JDialog;

import org.openide.util.Lookup;

public interface UIDisplayer {

    /**
     * close does nothing by default, so try-with-resources alone never calls done.
     */
    public static interface Progress extends AutoCloseable {

        public void increment();

        public void increment(String message);

        public void done();

        @Override
        public default void close() {
        }

    }

    public void display(Frame parent, String title, boolean modal, Component component);

    public Progress progress(Frame parent, String title, int maximum);

    public void await();

    public static UIDisplayer getDefault() {
        if (GraphicsEnvironment.isHeadless()) {
            return new HeadlessUIDisplayer();
        } else {
            // Only the first registered service is used. When none is registered, this throws
            // IllegalStateException instead of falling back to the headless variant.
            Iterator<? extends UIDisplayer> iterator = Lookup.getDefault().lookupAll(UIDisplayer.class).iterator();
            if (iterator.hasNext()) {
                UIDisplayer displayer = iterator.next();
                return displayer;
            }
            throw new IllegalStateException("No UIDisplayer found in the default lookup.");
        }
    }

    public static class UIDisplayerImpl implements UIDisplayer {

        /**
         * Starts with one party standing for the caller of await. Each window registers one more
         * and deregisters when it closes, so the unarrived count minus one equals the number of
         * open windows.
         */
        private final Phaser windows = new Phaser(1);

        @Override
        public void display(Frame parent, String title, boolean modal, Component component) {
            // Registers before the dialog exists, so an await called right after display already
            // counts it.
            windows.register();
            JDialog window = new JDialog(parent, title, modal);
            window.add(component);
            window.pack();
            window.revalidate();
            window.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    // windowClosing is raised when the user closes the window; a dialog that is
                    // only hidden or disposed from code raises no such event and remains counted.
                    windows.arriveAndDeregister();
                }
            });
            // Showing is queued on the event dispatch thread, so display returns at once even for
            // a modal dialog, whose setVisible would otherwise block.
            EventQueue.invokeLater(() -> window.setVisible(true));
        }

        @Override
        public void await() {
            // More than one unarrived party means a window is still open. The caller then arrives
            // and blocks until the phase advances, which happens when the last window deregisters.
            if (windows.getUnarrivedParties() > 1) {
                System.out.println("Waiting for open windows...");
                windows.arriveAndAwaitAdvance();
            }
        }

        @Override
        public Progress progress(Frame parent, String title, int maximum) {
            windows.register();
            // The ProgressDialog itself is returned as the Progress handle and opens non-modal.
            ProgressDialog window = new ProgressDialog(parent, false);
            window.setTitle(title);
            window.setMaximum(maximum);
            window.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent e) {
                    windows.arriveAndDeregister();
                }
            });
            EventQueue.invokeLater(() -> window.setVisible(true));
            return window;
        }

    }

    /**
     * Used without a display: components are dropped, await returns at once, and progress lines go
     * to standard error.
     */
    public static class HeadlessUIDisplayer implements UIDisplayer {

        @Override
        public void display(Frame parent, String title, boolean modal, Component component) {
        }

        @Override
        public Progress progress(Frame parent, String title, int maximum) {
            return new Progress() {

                int value = 0;

                // The methods are synchronized so that concurrent increments each advance the
                // counter exactly once.
                @Override
                public synchronized void increment() {
                    increment("");
                }

                @Override
                public synchronized void increment(String message) {
                    value++;
                    // Integer division truncates, so 1 of 3 gives 33; a maximum of zero throws
                    // ArithmeticException here.
                    int percentage = (value*100)/maximum;
                    String text = "Progress";
                    if (!Strings.isNullOrEmpty(title)) {
                        text += " " + title;
                    }
                    // Gives lines such as "Progress Import: 1/3 (33%) file.txt", where the title
                    // and message parts are left out when null or empty.
                    text += ": " + value + "/" + maximum + " (" + percentage + "%)";
                    if (!Strings.isNullOrEmpty(message)) {
                        text += " " + message;
                    }
                    System.err.println(text);
                }

                @Override
                public synchronized void done() {
                    System.err.println("Done!");
                }

            };
        }

        @Override
        public void await() {
        }

    }

}
