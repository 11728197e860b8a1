/*
 * Lists trains from a map of raw circulation records in a sortable table that allows several rows
 * to be selected, and hands the selected trains to the owning analysis window for calculation.
 * initialize must run before caricaDati or the button. It loads the localized texts, builds the
 * table model and installs it with a row sorter. caricaDati stores the map, then builds one row
 * per train by asking the timetable interface for that train's route. The button handler maps the
 * selected view rows back to model rows, collects their train references and passes them to
 * parent.calcola.
 */
package com.cymelia.ritardisecondari.analisiFine;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.table.TableRowSorter;

public class UncalculatedDataPanel extends javax.swing.JPanel {

    /**
     * Owning analysis window; its calcola receives the set of trains chosen with the button.
     */
    private AnalisiRitardiSecondariFine parent;
    private InterfacciaOrario io;
    private CircolatoFineTableModel tm;
    private ResourceBundle testi;
    private Map<TrenoRiferimento, List<CircolatoRecordGrezzo>> mapTreni;

    public UncalculatedDataPanel() {
        initComponents();
    }

    void initialize(InterfacciaOrario io, IDatiTipoCodice tipoCodice, AnalisiRitardiSecondariFine parent) {
        this.parent = parent;
        try {
            // Texts come from this package's bundle in the application language. The process ends
            // when the bundle is missing or its VersioneProgramma entry differs from
            // TrenoMain.versioneProgramma, so the panel never runs with texts for another build.
            testi = ResourceBundle.getBundle("com.cymelia.ritardisecondari.analisiFine.testi", TrenoMain.lingua);
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
                System.exit(0);
            }
        } catch (MissingResourceException ex) {
            System.exit(0);
        }

        this.io = io;
        tm = new CircolatoFineTableModel(false, io, testi);
        tm.aggiornaTipoCodice(tipoCodice);

        initComponents();

        jButtonCalculateSelected.setText(testi.getString("UncalculatedDataPanel.calculateSelected"));

        // This must follow initComponents, whose placeholder DefaultTableModel would otherwise
        // replace this model.
        jTableUncalculatedData.setModel(tm);
        // The sorter lets the user reorder rows, so view indexes can differ from model indexes;
        // the button handler converts them.
        TableRowSorter<CircolatoFineTableModel> sorter = new TableRowSorter<>(tm);
        jTableUncalculatedData.setRowSorter(sorter);
    }

    /**
     * Replaces the stored map and rebuilds every row from it; stazioneRif goes to the model
     * unchanged.
     */
    void caricaDati(Map<TrenoRiferimento, List<CircolatoRecordGrezzo>> mapTreni, int stazioneRif) {
        this.mapTreni = mapTreni;
        tm.setData(getRigheTrenoCircolato(), stazioneRif);
    }

    /**
     * Builds one row per map key. The start time is the first route point's departure, the end
     * time is the last point's arrival, and the raw record count is also stored. Each route from
     * getPercorsoTreno must be non-empty, or get(0) throws. For example, a 12-point route with 3
     * raw records gives a row holding 12 and 3. Rows come back in RigaTrenoCircolato's natural
     * order.
     */
    private List<RigaTrenoCircolato> getRigheTrenoCircolato() {
        List<RigaTrenoCircolato> risultato = new ArrayList<>();
        for (TrenoRiferimento idTreno : mapTreni.keySet()) {
            List<CircolatoRecordGrezzo> recordGrezzi = mapTreni.get(idTreno);
            List<DatiPercorsoLocalita> datiPercorsoContinuo = io.getCirculation().getPercorsoTreno(idTreno);
            RigaTrenoCircolato riga = new RigaTrenoCircolato(
                    idTreno,
                    1,
                    datiPercorsoContinuo.size(),
                    datiPercorsoContinuo.get(0).oraPartenza,
                    datiPercorsoContinuo.get(datiPercorsoContinuo.size() - 1).oraArrivo,
                    recordGrezzi.size(),
                    0);
            risultato.add(riga);
        }
        Collections.sort(risultato);
        return risultato;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        jTableUncalculatedData = new javax.swing.JTable();
        jButtonCalculateSelected = new javax.swing.JButton();

        jTableUncalculatedData.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        // Several intervals can be selected, so many trains can be sent for calculation in one
        // press.
        jTableUncalculatedData.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        jScrollPane1.setViewportView(jTableUncalculatedData);

        jButtonCalculateSelected.setText("jButton1");
        jButtonCalculateSelected.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCalculateSelectedActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jButtonCalculateSelected)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 246, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jButtonCalculateSelected)
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * A HashSet keeps each selected train once; with no selection, an empty set still goes to
     * parent.calcola.
     */
    final void jButtonCalculateSelectedActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCalculateSelectedActionPerformed
        Set<TrenoRiferimento> trainsToCalculate = new HashSet<>();
        for (int iRow : jTableUncalculatedData.getSelectedRows()) {
            // convertRowIndexToModel is needed because the sorter may have reordered the view;
            // without it, a sorted table would yield the wrong train.
            trainsToCalculate.add(tm.getIDTrenoAtRow(jTableUncalculatedData.convertRowIndexToModel(iRow)));
        }
        parent.calcola(trainsToCalculate);
    }//GEN-LAST:event_jButtonCalculateSelectedActionPerformed

    /**
     * Passes a new code type to the table model, as initialize does at startup.
     */
    void aggiornaTipoCodice(IDatiTipoCodice tipoCodice) {
        tm.aggiornaTipoCodice(tipoCodice);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonCalculateSelected;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable jTableUncalculatedData;
    // End of variables declaration//GEN-END:variables
}
