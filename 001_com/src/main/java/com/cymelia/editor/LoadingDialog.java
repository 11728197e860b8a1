/*
 * Displays a text line above a progress bar while work runs. The constructor restores the window
 * placement from the settings entry "DialogCaricamento", and dispose saves it back. Hiding the
 * dialog is routed through dispose, so the placement is saved on every hide. The progress methods
 * delegate to the JProgressBar, and the scaled variants carry the current value over to a new
 * maximum in proportion.
 */
package com.cymelia.editor;

import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.main.TrenoMain;

import java.awt.Frame;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;

public class LoadingDialog extends JDialog {

    /**
     * Creates new form LoadingDialog
     */
    public LoadingDialog(Frame parent, boolean modal, String testo, String title) {
        super(parent, modal);
        
        // The form has to be built first, because the placement restore and setText both need the
        // components it creates.
        initComponents();
        
        // When no settings entry exists, an empty map is passed to the restore instead.
        Map<String, Object> mappa = TrenoMain.defaultData.impostazioniFinestre.get("DialogCaricamento");
        if (mappa == null) {
            mappa = new HashMap<>();
        }
        WindowPlacement.restoreWindow(this, mappa);
        
        jLabel1.setText(testo);
        
        this.setTitle(title);
    }

    /**
     * When keepScaled is set, the value keeps its fraction of the old maximum. For example, value
     * 30 of 60 with a new maximum of 200 gives round(200 × 0.5) = 100.
     */
    public void setMaximumScaled(int maximum, boolean keepScaled) {
        int oldMaximum = jProgressBar1.getMaximum();
        jProgressBar1.setMaximum(maximum);
        
        if (keepScaled) {
            int newValue = (int) Math.round(maximum * ((double) jProgressBar1.getValue() / oldMaximum));
            jProgressBar1.setValue(newValue);
        }
    }

    public void setMaximum(int maximum) {
        jProgressBar1.setMaximum(maximum);
    }
    
    public void extendMaximum(int amount, boolean keepScaled) {
        int oldMaximum = jProgressBar1.getMaximum();
        jProgressBar1.setMaximum(oldMaximum + amount);
        
        if (keepScaled) {
            // For example, value 25 of 100 extended by 100 gives round(200 × 0.25) = 50.
            int newValue = (int) Math.round((oldMaximum + amount) * ((double) jProgressBar1.getValue() / oldMaximum));
            jProgressBar1.setValue(newValue);
        }
    }

    public int getMaximum() {
        return jProgressBar1.getMaximum();
    }

    public void setValue(int value) {
        jProgressBar1.setValue(value);
    }
    
    public void incrementValue(int increment) {
        // The progress bar's model keeps the value within its range, so an increment past the
        // maximum stops at the maximum.
        jProgressBar1.setValue(jProgressBar1.getValue() + increment);
    }

    public int getValue() {
        return jProgressBar1.getValue();
    }

    @Override
    public void setVisible(boolean b) {
        // Hiding disposes the dialog rather than keeping it hidden, which makes the placement get
        // saved.
        if (b) {
            super.setVisible(b);
        } else {
            dispose();
        }
    }

    @Override
    public void dispose() {
        Map<String, Object> mappa = TrenoMain.defaultData.impostazioniFinestre.get("DialogCaricamento");
        if (mappa == null) {
            mappa = new HashMap<>();
        }
        // The placement is saved before super.dispose, while the window still exists.
        WindowPlacement.saveWindowState(this, mappa);
        super.dispose();
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        jProgressBar1 = new javax.swing.JProgressBar();

        // The window's close button does nothing, so the dialog only goes away when code hides or
        // disposes it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setResizable(false);

        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // Placeholder text that the constructor replaces with the caller's message.
        jLabel1.setText("jLabel1");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jProgressBar1, javax.swing.GroupLayout.DEFAULT_SIZE, 500, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jProgressBar1, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel jLabel1;
    private javax.swing.JProgressBar jProgressBar1;
    // End of variables declaration//GEN-END:variables
}
