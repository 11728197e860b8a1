/*
 * Frame that shows an OrarioGraficoBase panel and sends every key press in its component tree to
 * that panel. It keeps its window placement per scenario. The full constructor loads the text
 * bundle, builds the panel and layout, sets the title, restores placement from
 * trenoBase.getScenarioData(nomeModulo) and last installs the key listeners. close closes the
 * panel, saves the placement to the same scenario entry and disposes the frame.
 */
package com.cymelia.orarioGrafico;

import com.cymelia.editor.TrenoBase;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.PrintPreviewFrame;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.main.TrenoMain;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.WindowConstants;

public class FinestraOrarioGraficoBase extends BaseFrame implements DocumentHandle {
    private static String nomeModulo = "FinestraOrarioGraficoBase";
    private TrenoBase trenoBase;
    private ResourceBundle testi;
    InterfacciaOrario interfacciaOrario;
    OrarioGraficoBase orarioGraficoBase;

    /**
     * Builds the panel with null trenoBase and interfacciaOrario, and installs no key listeners,
     * title or placement.
     */
    public FinestraOrarioGraficoBase() {
        initComponents();
    }

    public FinestraOrarioGraficoBase(TrenoBase trenoBase, InterfacciaOrario interfacciaOrario, String titolo) {
        this.trenoBase = trenoBase;
        this.interfacciaOrario = interfacciaOrario;

        // carica le risorse linguistiche del modulo
        try {
            testi = ResourceBundle.getBundle("com.cymelia.orarioGrafico.testi", TrenoMain.lingua); //$NON-NLS-1$
            // A missing bundle, or a VersioneProgramma that differs from the program's version,
            // exits the process with status 0.
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma))
                System.exit(0);
        } catch (MissingResourceException exc) {
            System.exit(0);
        }

        initComponents();

        setTitle(MessageFormat.format(testi.getString("OrarioGraficoBase.titoloFinestra"), titolo)); //$NON-NLS-1$
        caricaDati();

        // This runs last so the walk reaches the components created in initComponents; components
        // added to the frame later get no listener.
        addKeyPressedListener(this);
    }

    /**
     * Walks the tree depth first. It adds one listener to comp, then recurses into each child when
     * comp is a Container, so every component present at call time, the frame included, gets one
     * listener per call.
     */
    private void addKeyPressedListener(Component comp) {
        // Aggiunge il keyListener a tutti i componenti
        if (comp != null)
            comp.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    // The field is read when the key arrives, so the listener follows whatever
                    // panel orarioGraficoBase holds at that moment.
                    orarioGraficoBase.formKeyPressed(e);
                }
            });
        if (comp instanceof Container)
            for (Component e : ((Container) comp).getComponents())
                addKeyPressedListener(e);

    }

    private void salvaDati() {
        // Placement is stored in the current scenario's data, not in the program-wide defaultData
        // map used by the other frames.
        WindowPlacement.saveWindowState(this, trenoBase.getScenarioData(nomeModulo));
    }

    private void caricaDati() {
        WindowPlacement.restoreWindow(this, trenoBase.getScenarioData(nomeModulo));
    }

    public OrarioGraficoBase getOrarioGraficoBase() {
        return orarioGraficoBase;
    }

    private void initComponents() {
        orarioGraficoBase = new OrarioGraficoBase(trenoBase, interfacciaOrario);

        // The windowClosing listener below runs close before DISPOSE_ON_CLOSE disposes the frame.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        GroupLayout groupLayout = new GroupLayout(orarioGraficoBase);
        orarioGraficoBase.setLayout(groupLayout);
        // The gaps give the panel a preferred size of 500 by 500 that can grow without limit; the
        // content pane layout then stretches it over the whole frame.
        groupLayout.setHorizontalGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 500,
                Short.MAX_VALUE));
        groupLayout.setVerticalGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 500,
                Short.MAX_VALUE));

        GroupLayout groupLayout1 = new GroupLayout(getContentPane());
        getContentPane().setLayout(groupLayout1);
        groupLayout1.setHorizontalGroup(groupLayout1.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(
                orarioGraficoBase, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        groupLayout1.setVerticalGroup(groupLayout1.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(
                orarioGraficoBase, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

        pack();
    }

    final void formWindowClosing(WindowEvent evt) {
        close();
    }

    @Override
    public void close() {
        orarioGraficoBase.close();
        salvaDati();
        dispose();
    }

    @Override
    public void save() {
    }

    @Override
    public void print() {
        new PrintPreviewFrame(orarioGraficoBase.trenoBase.trenoMain, getTitle(), orarioGraficoBase, null,
                orarioGraficoBase.getWidth(), orarioGraficoBase.getHeight()).setVisible(true);
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // The layer's resize handling is queued on the event thread, so it runs after the events
        // already pending from showing the frame.
        EventQueue.invokeLater(orarioGraficoBase.layerOrarioGrafico::resizedEvent);
    }
}
