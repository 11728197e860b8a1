/*
 * Modal dialog that edits a parameter string: the params constructor decodes it with ParamsCodec
 * into a key/value map, and the check boxes and text fields show and change the Sec100km and
 * SecOra entries. The reduced-performance box excludes the other two: selecting it clears both,
 * and selecting either of them clears it. OK runs save, which checks the numbers, rewrites the map
 * and disposes the dialog. Cancel and the window's close button both run close, which flags the
 * dialog as cancelled. getResult then returns null, or else the map encoded again.
 */
package com.cymelia.consist;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.ParamsCodec;

public class DistributedLengtheningDialog extends JDialog implements
        DocumentHandle {

    private JButton jButtonAnnulla;
    private JButton jButtonOK;
    private JCheckBox jCheckBoxPrestazioniRidotte;
    private JCheckBox jCheckBoxSec100km;
    private JCheckBox jCheckBoxSecOra;
    private JTextField jTextSec100km;
    private JTextField jTextSecOra;
    /**
     * Decoded parameters, set only by the params constructor; keys this dialog never touches pass
     * through save unchanged and come back in getResult.
     */
    private Map<String, String> mapDati;
    /**
     * Set only by close; once true, getResult returns null whatever the map holds.
     */
    private boolean annullato = false;

    /**
     * Builds the controls with their placeholder texts and wires the listeners, but sets no
     * localized text, no preset values and no parameter map.
     */
    public DistributedLengtheningDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    /**
     * Localizes every text through the owner's testi bundle, then presets the controls from
     * params. For example, a decoded map holding Sec100km → 30 checks the Sec100km box, fills its
     * field with 30 and enables it, leaving reduced performance off; a map with neither key checks
     * only reduced performance.
     */
    public DistributedLengtheningDialog(EditorOrarioFamiglia oThis,
                                        String params) {
        super(oThis, true);
        initComponents();
        setTitle(oThis.testi.getString("EditorOrario.allungamentoDistribuitoTitolo"));
        jButtonOK.setText(oThis.testi.getString("Generic.OK"));
        jButtonAnnulla.setText(oThis.testi.getString("Generic.Annulla"));
        jCheckBoxPrestazioniRidotte.setText(oThis.testi
                .getString("EditorOrario.prestazoniRidotte"));
        jCheckBoxSec100km.setText(oThis.testi
                .getString("EditorOrario.sec100km"));
        jCheckBoxSecOra.setText(oThis.testi.getString("EditorOrario.secOra"));
        // Everything starts cleared and disabled, so only keys present in the map switch controls
        // on below.
        jCheckBoxPrestazioniRidotte.setSelected(false);
        jCheckBoxSec100km.setSelected(false);
        jCheckBoxSecOra.setSelected(false);
        jTextSec100km.setEnabled(false);
        jTextSecOra.setEnabled(false);
        mapDati = ParamsCodec.parseQueryString(params);
        if (mapDati.containsKey("Sec100km")) {
            jCheckBoxSec100km.setSelected(true);
            jTextSec100km.setText(mapDati.get("Sec100km"));
            jTextSec100km.setEnabled(true);
        }
        if (mapDati.containsKey("SecOra")) {
            jCheckBoxSecOra.setSelected(true);
            jTextSecOra.setText(mapDati.get("SecOra"));
            jTextSecOra.setEnabled(true);
        }
        // With neither numeric key present, reduced performance is the preset choice.
        if (!(mapDati.containsKey("Sec100km") || mapDati.containsKey("SecOra"))) {
            jCheckBoxPrestazioniRidotte.setSelected(true);
        }
    }

    /**
     * Creates the controls with placeholder texts, which the params constructor overwrites, and
     * attaches one forwarding listener to each button and box.
     */
    private void initComponents() {
        jButtonOK = new JButton();
        jButtonAnnulla = new JButton();
        jTextSec100km = new JTextField();
        jTextSecOra = new JTextField();
        jCheckBoxPrestazioniRidotte = new JCheckBox();
        jCheckBoxSec100km = new JCheckBox();
        jCheckBoxSecOra = new JCheckBox();
        // With DO_NOTHING_ON_CLOSE the window's close button does nothing by itself and goes
        // through CloseWindowAdapter to close, so closing the window counts as a cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new CloseWindowAdapter(this));
        jButtonOK.setText("jButton1");
        jButtonOK.addActionListener(new OkButtonListener(this));
        jButtonAnnulla.setText("jButton2");
        jButtonAnnulla.addActionListener(new CancelButtonListener(this));
        jCheckBoxPrestazioniRidotte.setText("jCheckBox1");
        jCheckBoxPrestazioniRidotte.addActionListener(new ReducedPerformanceListener(this));
        jCheckBoxSec100km.setText("jCheckBoxSec100km");
        jCheckBoxSec100km.addActionListener(new Sec100kmListener(this));
        jCheckBoxSecOra.setText("jCheckBoxSecOra");
        jCheckBoxSecOra.addActionListener(new SecOraListener(this));
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, four rows share the leading edge: OK and Cancel pushed apart by a
        // stretchable gap of at least 217, the SecOra row, the reduced-performance box and the
        // Sec100km row, with each text field stretching to fill its row.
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
                                                                        217,
                                                                        Short.MAX_VALUE)
                                                                .addComponent(
                                                                        jButtonAnnulla))
                                                .addGroup(
                                                        layout.createSequentialGroup()
                                                                .addComponent(
                                                                        jCheckBoxSecOra)
                                                                .addPreferredGap(
                                                                        LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(
                                                                        jTextSecOra))
                                                .addGroup(
                                                        layout.createSequentialGroup()
                                                                .addComponent(
                                                                        jCheckBoxPrestazioniRidotte)
                                                                .addGap(0, 0,
                                                                        Short.MAX_VALUE))
                                                .addGroup(
                                                        layout.createSequentialGroup()
                                                                .addComponent(
                                                                        jCheckBoxSec100km)
                                                                .addPreferredGap(
                                                                        LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(
                                                                        jTextSec100km)))
                                .addContainerGap()));
        // Vertically the order is reduced performance, the Sec100km row, the SecOra row and then,
        // after a gap that takes up extra height, the buttons; the text fields keep their
        // preferred height.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(
                        layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jCheckBoxPrestazioniRidotte)
                                .addPreferredGap(
                                        LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(
                                        layout.createParallelGroup(
                                                GroupLayout.Alignment.BASELINE)
                                                .addComponent(jCheckBoxSec100km)
                                                .addComponent(jTextSec100km,
                                                        GroupLayout.PREFERRED_SIZE,
                                                        GroupLayout.DEFAULT_SIZE,
                                                        GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(
                                        LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(
                                        layout.createParallelGroup(
                                                GroupLayout.Alignment.BASELINE)
                                                .addComponent(jCheckBoxSecOra)
                                                .addComponent(jTextSecOra,
                                                        GroupLayout.PREFERRED_SIZE,
                                                        GroupLayout.DEFAULT_SIZE,
                                                        GroupLayout.PREFERRED_SIZE))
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
        // Sizes the dialog from the layout's preferred sizes.
        pack();
    }

    /**
     * Both closing paths end in close, so either one makes getResult return null.
     */
    void onWindowClosing(WindowEvent evt) {
        close();
    }

    void onCancel(ActionEvent evt) {
        close();
    }

    /**
     * The dialog is disposed only if save accepts both checked numbers; otherwise it stays open.
     */
    final void onOk(ActionEvent evt) {
        save();
    }

    /**
     * Selecting reduced performance clears both numeric boxes, while unselecting it leaves them as
     * they are; the field states are then recomputed from the boxes.
     */
    final void onReducedPerformanceToggled(ActionEvent evt) {
        if (jCheckBoxPrestazioniRidotte.isSelected()) {
            jCheckBoxSec100km.setSelected(false);
            jCheckBoxSecOra.setSelected(false);
        }
        updateFieldStates();
    }

    /**
     * Selecting Sec100km turns reduced performance off but leaves SecOra alone, so both numeric
     * options can be active together.
     */
    final void onSec100kmToggled(ActionEvent evt) {
        if (jCheckBoxSec100km.isSelected()) {
            jCheckBoxPrestazioniRidotte.setSelected(false);
        }
        updateFieldStates();
    }

    /**
     * Mirrors onSec100kmToggled for the SecOra box and field.
     */
    final void onSecOraToggled(ActionEvent evt) {
        if (jCheckBoxSecOra.isSelected()) {
            jCheckBoxPrestazioniRidotte.setSelected(false);
        }
        updateFieldStates();
    }

    /**
     * Disables both fields, then enables each one whose box is selected. When a box is checked
     * again, its field is reloaded from the map, so text typed earlier is replaced by the decoded
     * value; a key missing from the map leaves the typed text in place.
     */
    private void updateFieldStates() {
        jTextSec100km.setEnabled(false);
        jTextSecOra.setEnabled(false);
        if (jCheckBoxSec100km.isSelected()) {
            if (mapDati.containsKey("Sec100km")) {
                jTextSec100km.setText(mapDati.get("Sec100km"));
            }
            jTextSec100km.setEnabled(true);
        }
        if (jCheckBoxSecOra.isSelected()) {
            if (mapDati.containsKey("SecOra")) {
                jTextSecOra.setText(mapDati.get("SecOra"));
            }
            jTextSecOra.setEnabled(true);
        }
    }

    @Override
    public void print() {
    }

    /**
     * Reduced performance is stored only as the absence of both keys. Selecting either numeric
     * option also removes Accelerazione, Regime, Frenatura and VMaxConvoglio. Example: with only
     * SecOra checked and text 45, the map loses Sec100km and those four keys and gains SecOra →
     * 45; with neither box checked, only the two numeric keys are removed.
     */
    @Override
    public void save() {
        try {
            // Both numbers are read before the map changes, so a refused OK leaves it as it was.
            // Round-tripping through int normalizes the text; for example " 12" fails and stays
            // open, while "012" is stored as "12".
            int sec100km = jCheckBoxSec100km.isSelected() ? Integer.parseInt(jTextSec100km.getText()) : 0;
            int secOra = jCheckBoxSecOra.isSelected() ? Integer.parseInt(jTextSecOra.getText()) : 0;
            // Both keys are cleared first, so an unchecked option is absent from the result.
            mapDati.remove("Sec100km");
            mapDati.remove("SecOra");
            if (jCheckBoxSec100km.isSelected()) {
                mapDati.put("Sec100km", Integer.toString(sec100km));
                mapDati.remove("Accelerazione");
                mapDati.remove("Regime");
                mapDati.remove("Frenatura");
                mapDati.remove("VMaxConvoglio");
            }
            if (jCheckBoxSecOra.isSelected()) {
                mapDati.put("SecOra", Integer.toString(secOra));
                mapDati.remove("Accelerazione");
                mapDati.remove("Regime");
                mapDati.remove("Frenatura");
                mapDati.remove("VMaxConvoglio");
            }
            // Reached only after both numbers parsed; annullato stays false, so getResult returns
            // the rewritten map.
            dispose();
        } catch (NumberFormatException e) {
            // invalid number: the dialog stays open
        }
    }

    /**
     * Flags the cancel before disposing; the map is left untouched, but getResult ignores it from
     * now on.
     */
    @Override
    public void close() {
        annullato = true;
        dispose();
    }

    /**
     * Returns null after close; otherwise it encodes the whole map, including keys this dialog
     * never shows, and before either button is used this is the map as it was decoded.
     */
    public String getResult() {
        if (annullato)
            return null;
        return ParamsCodec.toQueryString(mapDati);
    }
}
