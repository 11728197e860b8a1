/*
 * Modal dialog that picks one infrastructure manager and one station load factor to apply to
 * several localities at once. Both combo boxes start with a "do not modify" entry, and both are
 * filled from registries, with each display string mapped back to its object. When OK is pressed,
 * the chosen objects are stored and the dialog disposes itself. The caller reads the choices
 * through the two getters once the modal dialog returns, and a null result means the field should
 * be left unchanged.
 */
package com.cymelia.editor;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.core.operators.DescrizioneColorata;
import com.cymelia.strutture.IDatiStationLoadFactor;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Dialog usato per modificare più località insieme
 *
 */
public class LocalityMultipleEditDialog extends javax.swing.JDialog {

    private ResourceBundle testi;
    private InterfacciaOrario io;
    private IDatiTipoCodice tipoCodice;
    /**
     * Display string to manager. The "do not modify" text maps to null, and duplicate descriptions
     * keep only the last manager, while both still appear in the combo box.
     */
    private Map<String, DescrizioneColorata> mapGestori;
    private Map<String, IDatiStationLoadFactor> mapStationLoadFactor;
    
    // Se restano a null alla chiusura della finestra, vuol dire che non voglio modificare il campo
    private DescrizioneColorata gestoreSelezionato = null;
    private IDatiStationLoadFactor stationLoadFactorSelezionato = null;
    
    public LocalityMultipleEditDialog(LocalityEditor parent, ResourceBundle testi, InterfacciaOrario io, IDatiTipoCodice tipoCodice) {
        // Being modal, the dialog blocks a caller's setVisible(true) until dispose runs.
        super(parent, true);
        
        this.testi = testi;
        this.io = io;
        this.tipoCodice = tipoCodice;
        
        // The components must exist before the texts are set and the combo boxes filled.
        initComponents();
        
        this.setLocationRelativeTo(parent);
        
        setTitle(testi.getString("LocalitaMultipleEdit.titolo"));
        jLabelIM.setText(testi.getString("LocalitaMultipleEdit.IM"));
        jLabelStationLoadFactor.setText(testi.getString("LocalitaMultipleEdit.stationLoadFactor"));
        jButtonOK.setText(testi.getString("LocalitaMultipleEdit.ok"));
        
        populateManagers();
        populateStationLoadFactors();
    }

    private void populateManagers() {
        mapGestori = new HashMap<>();

        // Preparo la mappa per prendere il gestore associato al nome dell'item
        mapGestori.put(testi.getString("LocalitaMultipleEdit.nonModificare"), null);
        jComboBoxIM.addItem(testi.getString("LocalitaMultipleEdit.nonModificare"));

        for (DescrizioneColorata gestore : io.getAnagrafiche().getGestori().getElenco()) {
            // Managers are labelled with the description for the tipoCodice the dialog was given.
            mapGestori.put(gestore.getDescrizione(tipoCodice), gestore);
            jComboBoxIM.addItem(gestore.getDescrizione(tipoCodice));
        }
    }
    
    private void populateStationLoadFactors() {
        mapStationLoadFactor = new HashMap<>();

        // Preparo la mappa per prendere lo station load factor associato al nome dell'item
        mapStationLoadFactor.put(testi.getString("LocalitaMultipleEdit.nonModificare"), null);
        jComboBoxStationLoadFactor.addItem(testi.getString("LocalitaMultipleEdit.nonModificare"));

        for (IDatiStationLoadFactor stationLoadFactor : io.getAnagrafiche().getStationLoadFactors().getElenco()) {
            // Load factors are labelled by their plain description; as with managers, a repeated
            // description keeps only the last load factor in the map.
            mapStationLoadFactor.put(stationLoadFactor.getDescrizione(), stationLoadFactor);
            jComboBoxStationLoadFactor.addItem(stationLoadFactor.getDescrizione());
        }
    }

    /**
     * Both getters return null until OK is pressed, and they still return null if the dialog was
     * closed with the window button.
     */
    protected IDatiStationLoadFactor getSelectedStationLoadFactor() {
        return stationLoadFactorSelezionato;
    }

    protected DescrizioneColorata getSelectedManager() {
        return gestoreSelezionato;
    }
    

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabelIM = new javax.swing.JLabel();
        jComboBoxIM = new javax.swing.JComboBox<>();
        jLabelStationLoadFactor = new javax.swing.JLabel();
        jComboBoxStationLoadFactor = new javax.swing.JComboBox<>();
        jButtonOK = new javax.swing.JButton();

        // Closing through the window disposes the dialog without calling onOkPressed, so both
        // selections stay null.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jLabelIM.setText("im");

        jLabelStationLoadFactor.setText("stat load fact");

        jButtonOK.setText("ok");
        // OkButtonListener2 simply calls onOkPressed.
        jButtonOK.addActionListener(new OkButtonListener2(this));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelStationLoadFactor)
                    .addComponent(jLabelIM))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jComboBoxIM, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jComboBoxStationLoadFactor, 0, 160, Short.MAX_VALUE))
                .addContainerGap())
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButtonOK)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelIM)
                    .addComponent(jComboBoxIM, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelStationLoadFactor)
                    .addComponent(jComboBoxStationLoadFactor, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(jButtonOK)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Both combo boxes always hold at least the "do not modify" entry. Looking up the selected
     * text therefore yields the chosen object, or null for "do not modify".
     */
    final void onOkPressed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed

        stationLoadFactorSelezionato = mapStationLoadFactor.get((String) jComboBoxStationLoadFactor.getSelectedItem());
        gestoreSelezionato = mapGestori.get((String) jComboBoxIM.getSelectedItem());
        // Dispose comes after both selections are stored, because it ends the modal wait and the
        // caller reads them right away.
        dispose();
    }//GEN-LAST:event_jButtonOKActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonOK;
    private javax.swing.JComboBox<String> jComboBoxIM;
    private javax.swing.JComboBox<String> jComboBoxStationLoadFactor;
    private javax.swing.JLabel jLabelIM;
    private javax.swing.JLabel jLabelStationLoadFactor;
    // End of variables declaration//GEN-END:variables
}
