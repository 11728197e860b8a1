/*
 * Shows a dialog, centred on the owning Distribuzioni window, where the user picks one or more
 * export kinds (train, OT, R) for rows chosen before it opened. The constructor builds the form,
 * loads the localized texts and replaces the placeholder labels. Pressing the export button calls
 * the parent's matching export method for each ticked box, passing the same row indices each time.
 * Pressing cancel or closing the window only disposes the dialog.
 */
package com.cymelia.micro.distribuzioni;

import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

public class ExportDistribuzioniDialog extends javax.swing.JDialog {

    /**
     * Localized texts, loaded in the constructor and also used later for the error message in the
     * export handler.
     */
    private ResourceBundle testi;
    /**
     * The owning window, used for centring, as owner of the error message, and as the target of
     * every export call.
     */
    private Distribuzioni parent;
    /**
     * Row indices passed unchanged to each export method the user selects.
     */
    private int[] selRows;
    
    public ExportDistribuzioniDialog(Distribuzioni parent, boolean modale, int[] selRows) {
        super(parent, modale);
        this.parent = parent;
        this.selRows = selRows;
        // Must run before setLocation, because pack() inside it gives the dialog the size used for
        // centring. For example, a parent at x=100 with width 800 and a dialog 200 wide gives x =
        // 100 + 400 - 100 = 400.
        initComponents();
        setLocation(parent.getLocation().x + parent.getWidth() / 2 - this.getWidth() / 2, parent.getLocation().y + parent.getHeight() / 2 - this.getHeight() / 2);

        try {
            // The bundle is chosen by TrenoMain.lingua; a missing bundle or missing key throws
            // MissingResourceException, which is caught below.
            testi = ResourceBundle.getBundle("com.cymelia.micro.distribuzioni.testi", TrenoMain.lingua);

            // If the bundle's VersioneProgramma entry differs from TrenoMain.versioneProgramma,
            // the whole JVM exits with status 0, as it does when the bundle or key is missing.
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
                System.exit(0);
            }
        } catch (MissingResourceException e) {
            System.exit(0);
        }

        //titolo
        setTitle(testi.getString("ExportDistribuzioni.titolo"));

        //label
        jLabelSelezionaTipoExport.setText(testi.getString("ExportDistribuzioni.selezionaTipoExport"));
        // These localized texts overwrite the placeholders ("t", "ot", "r") set in initComponents.
        jCheckBoxExportTreno.setText(testi.getString("ExportDistribuzioni.exportTreno"));
        jCheckBoxExportOT.setText(testi.getString("ExportDistribuzioni.exportOT"));
        jCheckBoxExportR.setText(testi.getString("ExportDistribuzioni.exportR"));
        
        //bottoni
        jButtonExport.setText(testi.getString("ExportDistribuzioni.esporta"));
        jButtonCancel.setText(testi.getString("ExportDistribuzioni.annulla"));
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {


                // Creates the components, wires the two buttons to their handlers and lays
                // everything out; the texts set here are placeholders.
                jCheckBoxExportOT = new javax.swing.JCheckBox();
                jCheckBoxExportR = new javax.swing.JCheckBox();
                jLabelSelezionaTipoExport = new javax.swing.JLabel();
                jButtonExport = new javax.swing.JButton();
                jButtonCancel = new javax.swing.JButton();
                jCheckBoxExportTreno = new javax.swing.JCheckBox();

                // Closing the window disposes the dialog without exporting, just like the cancel
                // button.
                setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

                jCheckBoxExportOT.setText("ot");

                jCheckBoxExportR.setText("r");

                jLabelSelezionaTipoExport.setText("sel exp");

                jButtonExport.setText("exp");
                jButtonExport.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        jButtonExportActionPerformed(evt);
                    }
                });

                jButtonCancel.setText("canc");
                jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        jButtonCancelActionPerformed(evt);
                    }
                });

                jCheckBoxExportTreno.setText("t");

                // Horizontally, the label and the checkboxes share a column indented by 10 pixels.
                // The buttons sit in a row after a container gap of preferred width 44 that can
                // grow without limit.
                GroupLayout layout = new GroupLayout(getContentPane());
                getContentPane().setLayout(layout);
                layout.setHorizontalGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addGap(10, 10, 10)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jCheckBoxExportOT)
                                    .addComponent(jCheckBoxExportR)
                                    .addComponent(jLabelSelezionaTipoExport)
                                    .addComponent(jCheckBoxExportTreno)))
                            .addGroup(layout.createSequentialGroup()
                                .addContainerGap(44, Short.MAX_VALUE)
                                .addComponent(jButtonExport)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonCancel)))
                        .addContainerGap(44, Short.MAX_VALUE))
                );
                // Vertically the order is label, train, OT, R, then an 18-pixel gap before both
                // buttons, which are aligned on their baseline.
                layout.setVerticalGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addComponent(jLabelSelezionaTipoExport)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jCheckBoxExportTreno)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jCheckBoxExportOT)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jCheckBoxExportR)
                        .addGap(18, 18, 18)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jButtonExport)
                            .addComponent(jButtonCancel))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                );

                // Sizes the dialog to its preferred layout; the constructor's centring reads this
                // size.
                pack();
            }// </editor-fold>//GEN-END:initComponents

    final void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
        // Cancels without calling any export method.
        dispose();
    }//GEN-LAST:event_jButtonCancelActionPerformed

    final void jButtonExportActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonExportActionPerformed
        // With no box ticked, an error message owned by the parent is shown and the dialog stays
        // open so the user can choose.
        if (this.jCheckBoxExportTreno.isSelected() == false && this.jCheckBoxExportOT.isSelected() == false && this.jCheckBoxExportR.isSelected() == false) {
            //deve essere selezionato almeno un tipo di export
            Dialogs.showMessageWithType(this.parent, testi.getString("ExportDistribuzioni.nessunExportSelezionato"), testi.getString("ExportDistribuzioni.errore"), Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }
        // The dialog is hidden before the exports start. They then run in a fixed order, train, OT
        // and R, each receiving the same selRows.
        this.setVisible(false);

        if (this.jCheckBoxExportTreno.isSelected()) {
            parent.esportaDistribuzioniTreno(selRows);
        }
        if (this.jCheckBoxExportOT.isSelected()) {
            parent.esportaDistribuzioniOT(selRows);
        }
        if (this.jCheckBoxExportR.isSelected()) {
            parent.esportaDistribuzioniR(selRows);
        }
        // Disposed only after every selected export call has returned.
        this.dispose();
    }//GEN-LAST:event_jButtonExportActionPerformed

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonExport;
    private javax.swing.JCheckBox jCheckBoxExportOT;
    private javax.swing.JCheckBox jCheckBoxExportR;
    private javax.swing.JCheckBox jCheckBoxExportTreno;
    private javax.swing.JLabel jLabelSelezionaTipoExport;
    // End of variables declaration//GEN-END:variables
}
