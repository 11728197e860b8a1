package com.cymelia.importazioni.JBV;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Only the listener classes are shown; each one forwards its event to the matching handler of the
 * plugin.
 */
public class ImportaCircolatoJernbanedirektoratet
{
    /**
     * Forwards the window-closing event so the plugin can react before the window goes away.
     */
    static class ImportaCircolatoJernbanedirektoratetClosure
            extends WindowAdapter
    {
        final ImportaCircolatoJernbanedirektoratet plugin;

        ImportaCircolatoJernbanedirektoratetClosure(ImportaCircolatoJernbanedirektoratet plugin)
        {
            this.plugin = plugin;
        }

        @Override
        public void windowClosing(WindowEvent windowevent)
        {
            plugin.formWindowClosing(windowevent);
        }
    }

    /**
     * Runs the load on its own thread, so the caller that starts it does not wait for carica to
     * finish.
     */
    static class ThreadImportazione
            extends Thread
    {

        @Override
        public void run()
        {
            ic.carica();
        }

        ImportaCircolatoJernbanedirektoratet ic;

        public ThreadImportazione(ImportaCircolatoJernbanedirektoratet ic)
        {
            this.ic = ic;
        }
    }

    /**
     * Forwards the load button action to the plugin.
     */
    static class ImportaCircolatoJernbanedirektoratetClosure2
            implements ActionListener
    {
        final ImportaCircolatoJernbanedirektoratet plugin;

        ImportaCircolatoJernbanedirektoratetClosure2(ImportaCircolatoJernbanedirektoratet plugin)
        {
            this.plugin = plugin;
        }

        @Override
        public void actionPerformed(ActionEvent actionevent)
        {
            plugin.jButtonCaricaActionPerformed(actionevent);
        }
    }

    /**
     * Forwards the open button action to the plugin.
     */
    static class ImportaCircolatoJernbanedirektoratetClosure3
            implements ActionListener
    {
        final ImportaCircolatoJernbanedirektoratet plugin;

        ImportaCircolatoJernbanedirektoratetClosure3(ImportaCircolatoJernbanedirektoratet plugin)
        {
            this.plugin = plugin;
        }

        @Override
        public void actionPerformed(ActionEvent actionevent)
        {
            plugin.jButtonApriActionPerformed(actionevent);
        }
    }

    /**
     * Forwards the cancel button action to the plugin.
     */
    static class ImportaCircolatoJernbanedirektoratetClosure4
            implements ActionListener
    {
        final ImportaCircolatoJernbanedirektoratet plugin;

        ImportaCircolatoJernbanedirektoratetClosure4(ImportaCircolatoJernbanedirektoratet plugin)
        {
            this.plugin = plugin;
        }

        @Override
        public void actionPerformed(ActionEvent actionevent)
        {
            plugin.jButtonAnnullaActionPerformed(actionevent);
        }
    }

    /**
     * Forwards the log file selection button action to the plugin.
     */
    static class ImportaCircolatoJernbanedirektoratetClosure5
            implements ActionListener
    {
        final ImportaCircolatoJernbanedirektoratet plugin;

        ImportaCircolatoJernbanedirektoratetClosure5(ImportaCircolatoJernbanedirektoratet plugin)
        {
            this.plugin = plugin;
        }

        @Override
        public void actionPerformed(ActionEvent actionevent)
        {
            plugin.jButtonSelectLogFileActionPerformed(actionevent);
        }
    }

}
