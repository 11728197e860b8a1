/*
 * Modal dialog that asks for a rounding step, 60 by default, and a mode (floor, nearest or
 * ceiling), then applies them to integer values. OK parses the step and, for a valid integer, runs
 * onCancel to save the window state and dispose, and only then sets ok. roundSum and roundValue
 * return null while ok is false, so rounding works only after a confirmed step. The window
 * placement is kept under the FinestraOrarioPubblicato entry of the shared window settings: the
 * localized constructor restores it and onCancel saves it.
 */
package com.cymelia.consist;

import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.main.TrenoMain;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

public class RoundingDialog extends JDialog {

    /** True once a valid rounding step has been confirmed */
    protected boolean ok;
    private JButton jButtonAnnulla;
    private JButton jButtonOK;
    private JLabel jLabelArrotondamento;
    private JRadioButton jRadioButtonArrotonda;
    private JRadioButton jRadioButtonEccesso;
    private JRadioButton jRadioButtonTronca;
    private JTextField jTextArrotondamento;
    /**
     * buttonGroup lets only one mode be selected at a time; truncation starts selected.
     */
    private ButtonGroup buttonGroup;

    /**
     * Builds the dialog with placeholder texts and does not restore any saved placement.
     */
    public RoundingDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    /**
     * Localizes every text from testi, then restores the saved placement.
     */
    public RoundingDialog(java.awt.Frame parent, ResourceBundle testi) {
        super(parent, true);
        initComponents();
        jLabelArrotondamento.setText(testi.getString("FinestraOrarioPubblicato.arrotondamento"));
        jRadioButtonTronca.setText(testi.getString("FinestraOrarioPubblicato.tronca"));
        jRadioButtonArrotonda.setText(testi.getString("FinestraOrarioPubblicato.arrotonda"));
        jRadioButtonEccesso.setText(testi.getString("FinestraOrarioPubblicato.eccesso"));
        jButtonOK.setText(testi.getString("Generic.OK"));
        jButtonAnnulla.setText(testi.getString("Generic.Annulla"));
        // An empty settings map is created the first time, so restoreWindow is given a map rather
        // than null.
        if (TrenoMain.defaultData.windowSettings.get("FinestraOrarioPubblicato") == null) {
            TrenoMain.defaultData.windowSettings.put("FinestraOrarioPubblicato", new HashMap<>());
        }
        WindowPlacement.restoreWindow(this, TrenoMain.defaultData.windowSettings.get("FinestraOrarioPubblicato"));
    }

    /**
     * The step field starts at 60 and truncation is preselected. DISPOSE_ON_CLOSE means the
     * window's close button disposes the dialog without running onCancel, so no placement is saved
     * and ok keeps its value.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        buttonGroup = new ButtonGroup();
        jLabelArrotondamento = new JLabel();
        jTextArrotondamento = new JTextField();
        jButtonOK = new JButton();
        jButtonAnnulla = new JButton();
        jRadioButtonTronca = new JRadioButton();
        jRadioButtonArrotonda = new JRadioButton();
        jRadioButtonEccesso = new JRadioButton();
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        jLabelArrotondamento.setText("jLabel1");
        jTextArrotondamento.setText("60");
        jButtonOK.setText("jButton1");
        jButtonOK.addActionListener(new RoundingOkListener(this));
        jButtonAnnulla.setText("jButton2");
        jButtonAnnulla.addActionListener(new ActionEventForwarder(this));
        buttonGroup.add(jRadioButtonTronca);
        jRadioButtonTronca.setSelected(true);
        jRadioButtonTronca.setText("jRadioButton1");
        buttonGroup.add(jRadioButtonArrotonda);
        jRadioButtonArrotonda.setText("jRadioButton2");
        buttonGroup.add(jRadioButtonEccesso);
        jRadioButtonEccesso.setText("jRadioButton1");
        GroupLayout layout = new GroupLayout(
                getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally: OK and Cancel are separated by a stretchable gap of at least 65, the label
        // sits beside the step field, and the three radio buttons are stacked on the leading edge.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(
                                layout.createSequentialGroup()
                                        .addContainerGap()
                                        .addGroup(
                                                layout.createParallelGroup(
                                                                GroupLayout.Alignment.LEADING)
                                                        .addGroup(
                                                                layout.createSequentialGroup()
                                                                        .addComponent(
                                                                                jButtonOK)
                                                                        .addPreferredGap(
                                                                                LayoutStyle.ComponentPlacement.RELATED,
                                                                                65,
                                                                                Short.MAX_VALUE)
                                                                        .addComponent(
                                                                                jButtonAnnulla))
                                                        .addGroup(
                                                                layout.createSequentialGroup()
                                                                        .addComponent(
                                                                                jLabelArrotondamento)
                                                                        .addPreferredGap(
                                                                                LayoutStyle.ComponentPlacement.RELATED)
                                                                        .addComponent(
                                                                                jTextArrotondamento))
                                                        .addGroup(
                                                                layout.createSequentialGroup()
                                                                        .addGroup(
                                                                                layout.createParallelGroup(
                                                                                                GroupLayout.Alignment.LEADING)
                                                                                        .addComponent(
                                                                                                jRadioButtonTronca)
                                                                                        .addComponent(
                                                                                                jRadioButtonArrotonda)
                                                                                        .addComponent(
                                                                                                jRadioButtonEccesso))
                                                                        .addGap(0, 0,
                                                                                Short.MAX_VALUE)))
                                        .addContainerGap()));
        // Vertically: the step row, the three modes one under another, a gap that takes up extra
        // height, then the buttons.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(
                                layout.createSequentialGroup()
                                        .addContainerGap()
                                        .addGroup(
                                                layout.createParallelGroup(
                                                                GroupLayout.Alignment.BASELINE)
                                                        .addComponent(
                                                                jTextArrotondamento,
                                                                GroupLayout.PREFERRED_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(
                                                                jLabelArrotondamento))
                                        .addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jRadioButtonTronca)
                                        .addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jRadioButtonArrotonda)
                                        .addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jRadioButtonEccesso)
                                        .addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED,
                                                GroupLayout.DEFAULT_SIZE,
                                                Short.MAX_VALUE)
                                        .addGroup(
                                                layout.createParallelGroup(
                                                                GroupLayout.Alignment.BASELINE)
                                                        .addComponent(jButtonOK)
                                                        .addComponent(jButtonAnnulla))
                                        .addContainerGap()));
        pack();
    }//GEN-END:initComponents

    /**
     * A step that is not an integer leaves the dialog open and ok unchanged.
     */
    void onConfirm(ActionEvent evt) {
        try {
            // parseInt does not trim, so " 15" is refused while "15" is accepted.
            arrotondamento = Integer.parseInt(jTextArrotondamento.getText());
            // onCancel sets ok to false, so ok has to be set after it, not before.
            onCancel(null);
            ok = true;
        } catch (NumberFormatException e) {
            // invalid number: the dialog stays open
        }
    }

    /**
     * Saves the window state under FinestraOrarioPubblicato, clears ok and disposes; onConfirm
     * also calls it to close after a valid step.
     */
    final void onCancel(ActionEvent evt) {
        WindowPlacement.saveWindowState(this, TrenoMain.defaultData.windowSettings.get("FinestraOrarioPubblicato"));
        ok = false;
        dispose();
    }
    /**
     * Step from the last successful confirm; it stays 0 until then but is never used while ok is
     * false.
     */
    private int arrotondamento;

    /**
     * Rounds the sum of both values to a multiple of the rounding step and
     * returns the result minus the second value.
     */
    protected Integer roundSum(Integer orarioPregresso, Integer d) {
        // Adjusts the first value so that it plus d falls on a multiple of the step. Example with
        // step 60 and truncation: 130 + 25 = 155, 155 / 60 ≈ 2.58, floored to 2, times 60 is 120,
        // minus 25 gives 95; with ceiling the result is 180 − 25 = 155. Any null argument, or a
        // dialog that was not confirmed, gives null.
        if (ok && orarioPregresso != null && d != null) {
            // The division is done in double, so the fraction survives until the mode step.
            double nuovoTempo = (orarioPregresso.doubleValue() + d.doubleValue()) / arrotondamento;
            // The three checks are separate ifs, but the button group lets only one of them apply.
            if (jRadioButtonTronca.isSelected()) {
                nuovoTempo = Math.floor(nuovoTempo);
            }
            if (jRadioButtonArrotonda.isSelected()) {
                nuovoTempo = Math.round(nuovoTempo);
            }
            if (jRadioButtonEccesso.isSelected()) {
                nuovoTempo = Math.ceil(nuovoTempo);
            }
            nuovoTempo *= arrotondamento;
            // nuovoTempo is now a whole multiple of the step, so subtracting d leaves a whole
            // number and the cast only converts it.
            return (int) (nuovoTempo - d);
        }
        return null;
    }

    protected Integer roundValue(Integer nuovoOrarioArrivo) {
        // Example with step 60 and value 150: 150 / 60 = 2.5 gives 120 with floor, 180 with
        // Math.round (halves go toward positive infinity, so −150 gives −120) and 180 with
        // ceiling. A null value or a dialog that was not confirmed gives null.
        if (ok && nuovoOrarioArrivo != null) {
            double nuovoTempo = nuovoOrarioArrivo.doubleValue()
                    / arrotondamento;
            if (jRadioButtonTronca.isSelected()) {
                nuovoTempo = Math.floor(nuovoTempo);
            }
            if (jRadioButtonArrotonda.isSelected()) {
                nuovoTempo = Math.round(nuovoTempo);
            }
            if (jRadioButtonEccesso.isSelected()) {
                nuovoTempo = Math.ceil(nuovoTempo);
            }
            nuovoTempo = (int) (nuovoTempo * arrotondamento);
            return (int) nuovoTempo;
        }
        return null;
    }
}
