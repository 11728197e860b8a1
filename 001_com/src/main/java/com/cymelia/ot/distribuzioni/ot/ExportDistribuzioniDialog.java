/*
 * Offers three export formats as checkboxes. On confirmation it calls the parent window's train,
 * OT and R exports, in that order, for the same selected rows. If no format is chosen, an error is
 * shown and the dialog stays open; otherwise the dialog is hidden, runs the chosen exports and is
 * disposed.
 */
package com.cymelia.ot.distribuzioni.ot;

import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Chiede in quali formati (treno, OT, R) esportare le distribuzioni delle righe scelte, poi lancia
 * le esportazioni della finestra delle distribuzioni in quest'ordine.
 */
public class ExportDistribuzioniDialog extends javax.swing.JDialog {

    private final ResourceBundle testi;
    private final Distribuzioni parent;
    /**
     * Row indexes chosen in the parent window, passed unchanged to every export.
     */
    private final int[] selRows;
    private final JCheckBox jCheckBoxExportTreno = new JCheckBox();
    private final JCheckBox jCheckBoxExportOT = new JCheckBox();
    private final JCheckBox jCheckBoxExportR = new JCheckBox();

    public ExportDistribuzioniDialog(MainWindowController trenoBase, Distribuzioni parent, boolean modale, int[] selRows) {
        super(parent, modale);
        this.parent = parent;
        this.selRows = selRows;
        // Labels come from the bundle for the application's language, TrenoMain.lingua.
        testi = ResourceBundle.getBundle("com.cymelia.ot.distribuzioni.ot.testi", TrenoMain.lingua);
        // Closing from the window frame disposes the dialog without exporting.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(testi.getString("ExportDistribuzioni.titolo"));
        jCheckBoxExportTreno.setText(testi.getString("ExportDistribuzioni.exportTreno"));
        jCheckBoxExportOT.setText(testi.getString("ExportDistribuzioni.exportOT"));
        jCheckBoxExportR.setText(testi.getString("ExportDistribuzioni.exportR"));
        JButton jButtonExport = new JButton(testi.getString("ExportDistribuzioni.esporta"));
        jButtonExport.addActionListener(e -> esporta());
        JButton jButtonCancel = new JButton(testi.getString("ExportDistribuzioni.annulla"));
        // Cancel disposes the dialog without exporting.
        jButtonCancel.addActionListener(e -> dispose());

        JPanel scelte = new JPanel(new GridLayout(0, 1));
        scelte.add(new JLabel(testi.getString("ExportDistribuzioni.selezionaTipoExport")));
        scelte.add(jCheckBoxExportTreno);
        scelte.add(jCheckBoxExportOT);
        scelte.add(jCheckBoxExportR);
        JPanel bottoni = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        bottoni.add(jButtonExport);
        bottoni.add(jButtonCancel);
        getContentPane().add(scelte, java.awt.BorderLayout.CENTER);
        getContentPane().add(bottoni, java.awt.BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(parent);
    }

    private void esporta() {
        // almeno un tipo di export deve essere selezionato
        if (!jCheckBoxExportTreno.isSelected() && !jCheckBoxExportOT.isSelected() && !jCheckBoxExportR.isSelected()) {
            // Returns before hiding, so the user can tick a box and press again.
            Dialogs.showMessageWithType(parent, testi.getString("ExportDistribuzioni.nessunExportSelezionato"), testi.getString("ExportDistribuzioni.errore"), Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }
        // The dialog is hidden while the exports run and disposed only after the last one.
        setVisible(false);
        // Each chosen export runs in turn: treno first, then OT, then R.
        if (jCheckBoxExportTreno.isSelected())
            parent.esportaDistribuzioniTreno(selRows);
        if (jCheckBoxExportOT.isSelected())
            parent.esportaDistribuzioniOT(selRows);
        if (jCheckBoxExportR.isSelected())
            parent.esportaDistribuzioniR(selRows);
        dispose();
    }
}
