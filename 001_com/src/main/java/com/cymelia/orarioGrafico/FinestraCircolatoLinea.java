/*
 * Frame that shows a CircolatoLinea panel and remembers where the window was placed. The full
 * constructor loads the module's text bundle, builds the panel and layout, sets a formatted title
 * and then restores the placement. close asks the panel to close, stores the placement again and
 * disposes the frame. Placement lives in the program-wide TrenoMain.defaultData map under the key
 * nomeModulo, which every instance of this frame shares.
 */
package com.cymelia.orarioGrafico;

import com.cymelia.editor.TrenoBase;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.PrintPreviewFrame;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.main.TrenoMain;

import java.awt.EventQueue;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.WindowConstants;

public class FinestraCircolatoLinea extends BaseFrame implements DocumentHandle {
    private static String nomeModulo = "FinestraCircolatoLinea";
    private TrenoBase trenoBase;
    private ResourceBundle testi;
    InterfacciaOrario interfacciaOrario;
    private CircolatoLinea circolatoLinea;

    /**
     * Builds the panel with null trenoBase and interfacciaOrario, and skips the bundle, title and
     * placement steps.
     */
    public FinestraCircolatoLinea() {
        initComponents();
    }

    public FinestraCircolatoLinea(TrenoBase trenoBase, InterfacciaOrario interfacciaOrario, String titolo) {
        this.trenoBase = trenoBase;
        this.interfacciaOrario = interfacciaOrario;

        // carica le risorse linguistiche del modulo
        try {
            testi = ResourceBundle.getBundle("com.cymelia.orarioGrafico.testi", TrenoMain.lingua); //$NON-NLS-1$
            // A missing bundle, or a VersioneProgramma string that differs from
            // TrenoMain.versioneProgramma, ends the whole process with exit status 0.
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma))
                System.exit(0);
        } catch (MissingResourceException exc) {
            System.exit(0);
        }

        initComponents();

        // MessageFormat puts titolo into the argument placeholders of the bundle's title pattern.
        setTitle(MessageFormat.format(testi.getString("CircolatoLinea.titoloFinestra"), titolo)); //$NON-NLS-1$
        caricaDati();
    }

    private void initComponents() {
        circolatoLinea = new CircolatoLinea(trenoBase, interfacciaOrario);

        // With DO_NOTHING_ON_CLOSE the window stays open until the listener below calls close, so
        // the panel is closed and the placement saved before dispose.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        GroupLayout groupLayout = new GroupLayout(circolatoLinea);
        circolatoLinea.setLayout(groupLayout);
        // These gaps give the empty panel a preferred size of 420 by 322 while letting it shrink
        // to 0 or grow without limit.
        groupLayout.setHorizontalGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 420,
                Short.MAX_VALUE));
        groupLayout.setVerticalGroup(
                groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 322, Short.MAX_VALUE));

        GroupLayout groupLayout1 = new GroupLayout(getContentPane());
        getContentPane().setLayout(groupLayout1);
        // The content pane stretches the panel to fill the frame in both directions.
        groupLayout1.setHorizontalGroup(groupLayout1.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(
                circolatoLinea, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        groupLayout1.setVerticalGroup(groupLayout1.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(
                circolatoLinea, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

        // pack sizes the frame to the panel's preferred size; in the full constructor, caricaDati
        // runs after this and applies the stored placement.
        pack();
    }

    final void formWindowClosing(WindowEvent evt) {
        close();
    }

    public CircolatoLinea getCircolatoLinea() {
        return circolatoLinea;
    }

    private void salvaDati() {
        WindowPlacement.saveWindowState(this, TrenoMain.defaultData.data.get(nomeModulo));
    }

    @SuppressWarnings("unchecked")
    private void caricaDati() {
        // Creates an empty map on first use, so that salvaDati later finds an entry under
        // nomeModulo to write into.
        if (!TrenoMain.defaultData.data.containsKey(nomeModulo))
            TrenoMain.defaultData.data.put(nomeModulo, new HashMap<>());
        WindowPlacement.restoreWindow(this, TrenoMain.defaultData.data.get(nomeModulo));
    }

    @Override
    public void close() {
        circolatoLinea.close();
        // The panel is closed first, then the placement is stored, then the frame is disposed.
        salvaDati();
        dispose();
    }

    @Override
    public void save() {
    }

    @Override
    public void print() {
        // The preview receives the panel itself and its current on-screen width and height.
        new PrintPreviewFrame(circolatoLinea.trenoBase.trenoMain, getTitle(), circolatoLinea, null,
                circolatoLinea.getWidth(), circolatoLinea.getHeight()).setVisible(true);
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // resizedEvent is queued on the event thread, so it runs after the events already pending
        // from showing the frame.
        EventQueue.invokeLater(circolatoLinea.layerOrarioGrafico::resizedEvent);
    }
}
