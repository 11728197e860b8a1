/*
 * Swing frame that hosts an OccupazioneBinariCircolatoPanel and forwards print, save, close and
 * detail settings to the obc object. At construction the window's last position and size are
 * restored from scenario data under the key "OccupazioneBinariForm", falling back to the packed
 * preferred size; the same key is written back when the window closes. The panel is created inside
 * initComponents from the frame's fields, so those fields must be assigned before initComponents
 * runs.
 */
package com.cymelia.occupazioneBinari;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.circulation.HeadwayCalculator;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFile;

import java.util.ResourceBundle;

import javax.swing.GroupLayout;

/**
 * GUI of Occupation
 */

public class OccupazioneBinariCircolatoForm extends BaseFrame implements DocumentHandle {

    private ResourceBundle testi;
    /**
     * Supplies the scenario data store used to restore and save window placement.
     */
    protected MainWindowController trenoBase;
    private InterfacciaOrario interfacciaOrario;
    private InterfacciaFile interfacciaFile;
    private HeadwayCalculator context;
    /**
     * Receiver of every document command and settings change from this frame.
     */
    protected OccupazioneBinariCircolato obc;
    /**
     * Created in initComponents and stretched to fill the whole content pane.
     */
    protected OccupazioneBinariCircolatoPanel occupazioneBinariPanel;

    /**
     * Creates new form OccupazioneBinariCircolatoForm
     */
    public OccupazioneBinariCircolatoForm() {
        // All fields stay null here, so the panel receives null collaborators.
        initComponents();
    }

    public OccupazioneBinariCircolatoForm(ResourceBundle testi, MainWindowController trenoBase, OccupazioneBinariCircolato obc, InterfacciaOrario interfacciaOrario, InterfacciaFile interfacciaFile, HeadwayCalculator context) {
        this.testi = testi;
        this.trenoBase = trenoBase;
        this.obc = obc;
        this.interfacciaOrario = interfacciaOrario;
        this.interfacciaFile = interfacciaFile;
        this.context = context;
        // Must follow the field assignments, because the panel constructor reads testi,
        // interfacciaOrario, interfacciaFile and context.
        initComponents();
        setTitle(testi.getString("OccupazioneBinariCircolato.titoloFinestraStazione"));
        
        // ripristina posizione e dimensioni dell'ultima chiusura
        if (!WindowPlacement.restoreWindow(this, trenoBase.getScenarioData("OccupazioneBinariForm"))) {
            // Used when restoreWindow returns false, giving the packed 400 by 300 panel size.
            setSize(getPreferredSize());
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // The frame passes itself as the panel's owner.
        occupazioneBinariPanel = new OccupazioneBinariCircolatoPanel(testi, this, interfacciaOrario, interfacciaFile, context);

        // The window is disposed on close, after the closing listener has saved its placement.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        GroupLayout occupazioneBinariPanelLayout = new GroupLayout(occupazioneBinariPanel);
        occupazioneBinariPanel.setLayout(occupazioneBinariPanelLayout);
        // The empty gap gives the panel a preferred size of 400 by 300 that can grow without
        // limit.
        occupazioneBinariPanelLayout.setHorizontalGroup(
            occupazioneBinariPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        occupazioneBinariPanelLayout.setVerticalGroup(
            occupazioneBinariPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(occupazioneBinariPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(occupazioneBinariPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // Computes the preferred size before the constructor tries to restore the saved placement.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    final void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        // memorizza posizione e dimensioni della finestra
        WindowPlacement.saveWindowState(this, trenoBase.getScenarioData("OccupazioneBinariForm"));
        dispose();
    }//GEN-LAST:event_formWindowClosing

    @Override
    public void print() {
        // Delegated with no local state involved.
        obc.print();
    }

    @Override
    public void save() {
        obc.save();
    }

    @Override
    public void close() {
        obc.close();
    }

    void setSettingsDettagli(DettagliOccupazioneBinariCircolato dettagli) {
        // Settings go straight to obc.
        obc.setSettingsDettagli(dettagli);
    }
}
