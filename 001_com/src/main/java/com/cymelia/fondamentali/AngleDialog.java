/*
 * A modal dialog for editing one angle: it shows the given angle, held in radians, as degrees with
 * the sign flipped, lets the user type a new value and, on OK, stores it back in radians in angolo
 * and sets okPressed. The buttons, the close box and the Enter key reach onOk, onCancel and
 * onClose through small listener objects. Cancel, the close box and a successful OK all pass
 * through onClose, which saves the window placement under the same windowData key the constructor
 * restores from.
 */
package com.cymelia.fondamentali;

import com.cymelia.main.TrenoMain;
import com.cymelia.fondamentali.dialogs.Dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class AngleDialog extends javax.swing.JDialog {

    /**
     * Localized texts; only the two-argument constructor loads them.
     */
    ResourceBundle testi;
    /**
     * Becomes true only after onOk has parsed the field.
     */
    public boolean okPressed = false;
    /**
     * Null until onOk succeeds; then it holds the typed degrees in radians with the sign flipped,
     * so 90 gives about -1.5708.
     */
    public Double angolo = null;

    public AngleDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    /**
     * angolo is in radians. The process exits if the text bundle is missing or its
     * VersioneProgramma entry differs from TrenoMain.versioneProgramma.
     */
    public AngleDialog(boolean modal, double angolo) {
        super((JDialog) null, modal);

        try {
            testi = ResourceBundle.getBundle("com.cymelia.fondamentali.testi", TrenoMain.lingua);
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
                System.exit(0);
            }
        } catch (MissingResourceException ex) {
            System.exit(0);
        }

        // This must run before the texts are set, since it creates the buttons and the field.
        initComponents();

        jButtonOk.setText(testi.getString("Generic.OK"));
        jButtonAnnulla.setText(testi.getString("Generic.Annulla"));
        placeHolderAngolo.setPlaceholder(testi.getString("EditorAngolo.nuovoAngolo"));

        DecimalFormat df = new DecimalFormat("0.0");
        // Converts radians to degrees with the sign flipped and one decimal, so -π/2 shows as
        // 90.0.
        placeHolderAngolo.setText(df.format(-angolo * 180 / Math.PI));
        // A zero or tiny positive angle formats as -0.0, as with 0.0001 rad giving -0.0057
        // degrees, so it is shown as 0.0.
        if (placeHolderAngolo.getText().equals("-0.0")) placeHolderAngolo.setText("0.0");
        
        Map<String, Object> dataVedi = TrenoMain.defaultData.windowData.get("EditorAngolo.DialogCambioAngolo");
        
        setTitle(testi.getString("EditorAngolo.cambiaAngolo"));
        
        // This runs after the title is set, and onClose writes the same map back.
        WindowPlacement.restoreWindow(this, dataVedi);

        // Preselects the value so typing replaces it.
        placeHolderAngolo.selectAll();

    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jButtonOk = new javax.swing.JButton();
        jButtonAnnulla = new javax.swing.JButton();
        placeHolderAngolo = new com.cymelia.fondamentali.PlaceholderTextField();

        // Closing from the window frame is left to DialogCloseListener, so it also goes through
        // onClose and saves the placement.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new DialogCloseListener(this));

        // These placeholder labels are replaced with localized texts by the two-argument
        // constructor.
        jButtonOk.setText("jButton1");
        jButtonOk.addActionListener(new OkButtonListener(this));

        jButtonAnnulla.setText("jButton2");
        jButtonAnnulla.addActionListener(new CancelButtonListener(this));

        placeHolderAngolo.addKeyListener(new EnterKeyListener(this));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addComponent(placeHolderAngolo, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(jButtonOk)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 84, Short.MAX_VALUE)
                                        .addComponent(jButtonAnnulla)))
                        .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(placeHolderAngolo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                .addComponent(jButtonOk)
                                .addComponent(jButtonAnnulla))
                        .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Leaves okPressed false and angolo unchanged.
     */
    void onCancel(ActionEvent ev) {
        onClose(null);
    }

    void onClose(WindowEvent ev) {
        Map<String, Object> dataVedi = TrenoMain.defaultData.windowData.get("EditorAngolo.DialogCambioAngolo");
        WindowPlacement.saveWindowState(this, dataVedi);
        dispose();
    }

    final void onOk(ActionEvent ev) {
        try {
            // Surrounding spaces are trimmed, and anything Double.parseDouble accepts, such as
            // 1e2, is taken. On failure the flag and the angle stay as they were, and the dialog
            // stays open after the warning.
            angolo = -(Math.PI / 180.0) * Double.parseDouble(placeHolderAngolo.getText().trim());
            okPressed = true;
            // Saves the placement and disposes; the flag is already set by then.
            onClose((WindowEvent) null);
            dispose();
        } catch (NumberFormatException ex) {
            Dialogs.showMessageWithType(this, testi.getString("EditorAngolo.angoloNonValido"), testi.getString("EditorAngolo.angoloNonValidoTitolo"), JOptionPane.WARNING_MESSAGE);
        }
    }

    void onEnterKey(KeyEvent ev) {
        // Other key presses are ignored here.
        if (ev.getKeyCode() == KeyEvent.VK_ENTER) {
            onOk(null);
        }

    }

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JButton jButtonAnnulla;
    private javax.swing.JButton jButtonOk;
    private com.cymelia.fondamentali.PlaceholderTextField placeHolderAngolo;
    // End of variables declaration//GEN-END:variables
}
