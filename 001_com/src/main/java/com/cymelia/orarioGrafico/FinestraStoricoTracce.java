/*
 * Frame that hosts a StoricoTracce panel for one corridor and a set of days, and passes train-list
 * updates and the colour mode on to it. The full constructor loads the text bundle and stores the
 * corridor, the days and the planned day. It then builds the panel from them, sets the title and
 * restores placement from the program-wide TrenoMain.defaultData map under nomeModulo. close lets
 * the panel close, saves the placement to that same entry and disposes the frame.
 */
package com.cymelia.orarioGrafico;

import com.cymelia.editor.TrainsListener;
import com.cymelia.editor.TrenoBase;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.modello.editor.ModalitaRicerca;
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

public class FinestraStoricoTracce extends BaseFrame implements TrainsListener, DocumentHandle {
    private static String nomeModulo = "FinestraStoricoTracce";
    private TrenoBase trenoBase;
    private ResourceBundle testi;
    /**
     * The corridor, the day flags and the planned day are read only by initComponents to build the
     * panel; the giornate array reference is kept as given, not copied.
     */
    private int idCorridoio;
    private boolean[] giornate;
    private int giornataPianificato;
    InterfacciaOrario interfacciaOrario;
    private StoricoTracce storicoTracce;

    /**
     * Builds the panel with corridor 0, null days and null trenoBase, and skips the bundle, title
     * and placement steps.
     */
    public FinestraStoricoTracce() {
        initComponents();
    }

    public FinestraStoricoTracce(TrenoBase trenoBase, InterfacciaOrario interfacciaOrario, String titolo,
            int idCorridoio, boolean[] giornate, int giornataPianificato) {
        this.trenoBase = trenoBase;
        this.interfacciaOrario = interfacciaOrario;

        // carica le risorse linguistiche del modulo
        try {
            testi = ResourceBundle.getBundle("com.cymelia.orarioGrafico.testi", TrenoMain.lingua); //$NON-NLS-1$
            // A missing bundle, or a mismatched VersioneProgramma, exits the process with status
            // 0.
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma))
                System.exit(0);
        } catch (MissingResourceException exc) {
            System.exit(0);
        }

        // These must be set before initComponents, which passes them to the StoricoTracce
        // constructor; calling it earlier would build the panel with 0 and null.
        this.idCorridoio = idCorridoio;
        this.giornate = giornate;
        this.giornataPianificato = giornataPianificato;

        initComponents();
        setTitle(MessageFormat.format(testi.getString("StoricoTracce.titoloFinestra"), titolo)); //$NON-NLS-1$

        caricaDati();
    }

    public StoricoTracce getStoricoTracce() {
        return storicoTracce;
    }

    private void salvaDati() {
        WindowPlacement.saveWindowState(this, TrenoMain.defaultData.data.get(nomeModulo));
    }

    @SuppressWarnings("unchecked")
    private void caricaDati() {
        // On first use an empty map is put under nomeModulo, and salvaDati later writes into it.
        if (!TrenoMain.defaultData.data.containsKey(nomeModulo))
            TrenoMain.defaultData.data.put(nomeModulo, new HashMap<String, Object>());
        WindowPlacement.restoreWindow(this, TrenoMain.defaultData.data.get(nomeModulo));
    }

    private void initComponents() {
        storicoTracce = new StoricoTracce(trenoBase, interfacciaOrario, idCorridoio, giornate, giornataPianificato);

        // The windowClosing listener runs close before DISPOSE_ON_CLOSE disposes the frame, so the
        // panel is closed and the placement saved first.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        GroupLayout groupLayout = new GroupLayout(storicoTracce);
        storicoTracce.setLayout(groupLayout);
        groupLayout.setHorizontalGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 500,
                Short.MAX_VALUE));
        groupLayout.setVerticalGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 500,
                Short.MAX_VALUE));

        GroupLayout groupLayout1 = new GroupLayout(getContentPane());
        getContentPane().setLayout(groupLayout1);
        // The panel is aligned to the trailing edge and stretched to fill the content pane in both
        // directions; its own gaps give it a preferred size of 500 by 500.
        groupLayout1.setHorizontalGroup(groupLayout1.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(storicoTracce, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE,
                        GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        groupLayout1.setVerticalGroup(groupLayout1.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(storicoTracce, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE,
                        GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

        pack();
    }

    final void formWindowClosing(WindowEvent evt) {
        close();
    }

    @Override
    public void close() {
        storicoTracce.close();
        salvaDati();
        dispose();
    }

    @Override
    public void save() {
    }

    @Override
    public void print() {
        // The preview receives the panel itself and its current on-screen width and height.
        new PrintPreviewFrame(storicoTracce.trenoBase.trenoMain, getTitle(), storicoTracce, null,
                storicoTracce.getWidth(), storicoTracce.getHeight()).setVisible(true);
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // resizedEvent is queued on the event thread, so it runs after the events already pending
        // from showing the frame.
        EventQueue.invokeLater(storicoTracce.layerOrarioGrafico::resizedEvent);
    }

    @Override
    public void updateTrainsList(String listaTreni) {
        // storicoTracce is null only before initComponents has run; otherwise the list string goes
        // straight to the panel.
        if (storicoTracce != null)
            storicoTracce.updateTrainsList(listaTreni);
    }

    /**
     * Package-private pass-through of the colour mode to the panel, with the same null guard as
     * updateTrainsList.
     */
    void setUsaColoriTreni(ModalitaRicerca usaColoriTreni) {
        if (storicoTracce != null)
            storicoTracce.setUsaColoriTreni(usaColoriTreni);
    }
}
