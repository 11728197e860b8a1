/*
 * Edits several compositions in one dialog: the user can set a rank, an operator, a train length
 * and a minimum turnback time, and each of these can be left as "no change". The four-argument
 * constructor builds the widgets, replaces their placeholder texts with ones from the controller's
 * bundle, fills both combos from the timetable registry for the parent's selected code type, and
 * centres the dialog over the parent. The checkbox listeners enable each text field only while its
 * "no change" box is cleared. On apply, both numbers are parsed first, and a bad number stops the
 * action with an error message before any composition is touched; otherwise each chosen value is
 * written to every composition. Apply, cancel and the window close button all end in closeDialog,
 * which enables the parent and disposes the dialog.
 */
package com.cymelia.editor;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.core.operators.DescrizioneColorata;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiRango;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * Editor delle composizioni multiple.
 */
public class MultipleTrainsetEditor extends BaseFrame {
    
    /**
     * Editor that opened this dialog: it supplies the code type and the bounds to centre on, and
     * closeDialog enables it again; only the four-argument constructor sets it.
     */
    private CompositionEditor parent;
    /**
     * Its bundle supplies every label, combo entry and error message shown here.
     */
    private MainWindowController trenoBase;
    /**
     * Registry from which loadSpeedTypes and loadOperators read all ranks and operators.
     */
    private InterfacciaOrario interfacciaOrario;
    /**
     * Compositions that onApply changes together, each one receiving the same chosen values.
     */
    private Collection<IDatiComposizione> composizioni;
    
    /*
     * Usato perchè le combo contengono solo i nomi: da questi si risale ai relativi IDatiRango e DescrizioneColorata.
     */
    private Map<String, IDatiRango> mapNomiRanghi;
    /**
     * In both maps the keys are descriptions for the selected code type, kept sorted by TreeMap;
     * when two entries share a description, only the last one put stays selectable.
     */
    private Map<String, DescrizioneColorata> mapNomiGestori;

    /**
     * Crea una nuova istanza di <CODE>MultipleTrainsetEditor</CODE>.
     */
    public MultipleTrainsetEditor() {
        // Builds the widgets only: the data fields stay null, the combos stay empty and the labels
        // keep their placeholder texts.
        initComponents();
    }
    
    /**
     * Crea una nuova istanza di <CODE>MultipleTrainsetEditor</CODE>.
     * @param parent                il parent
     * @param trenoBase             la base del treno
     * @param interfacciaOrario     l'interfaccia d'orario
     * @param composizioni          le composizioni da modificare
     */
    public MultipleTrainsetEditor(CompositionEditor parent, MainWindowController trenoBase,
                                  InterfacciaOrario interfacciaOrario, Collection<IDatiComposizione> composizioni) {
        super();
        this.parent = parent;
        this.trenoBase = trenoBase;
        this.interfacciaOrario = interfacciaOrario;
        this.composizioni = composizioni;
        // The widgets have to exist before the localised texts and combo contents below are set on
        // them.
        initComponents();
        
        var bundle = trenoBase.bundle;

        // The composition count is the only MessageFormat argument, so it fills placeholder {0} of
        // the bundle pattern.
        setTitle(MessageFormat.format(bundle.getString("MultipleTrainsetEditor.title"), composizioni.size()));
        jLabelSpeedType.setText(bundle.getString("MultipleTrainsetEditor.speedType"));
        jLabelTOC.setText(bundle.getString("MultipleTrainsetEditor.toc"));
        jLabelTrainLength.setText(bundle.getString("MultipleTrainsetEditor.trainLength"));
        jLabelMinTurnbackTime.setText(bundle.getString("MultipleTrainsetEditor.minTurnbackTime"));
        // Both checkboxes use the same noChange key that also labels the first entry of each
        // combo.
        jCheckBoxMinTurnbackTimeNoChange.setText(bundle.getString("MultipleTrainsetEditor.noChange"));
        jCheckBoxTrainLengthNoChange.setText(bundle.getString("MultipleTrainsetEditor.noChange"));
        jButtonApply.setText(bundle.getString("MultipleTrainsetEditor.apply"));
        jButtonCancel.setText(bundle.getString("MultipleTrainsetEditor.cancel"));
        
        // The parent's selected code type decides which description each rank and operator is
        // listed under, so both combos use the same one.
        loadSpeedTypes(jComboBoxSpeedType, parent.getSelectedCodeType());
        loadOperators(jComboBoxGestori, parent.getSelectedCodeType());
        
        // risistemo
        pack();
        // Packing again after the localised texts are set fits the window to their widths, and
        // that size is then fixed.
        setResizable(false);
        // Centres the dialog on the parent; for example, a parent at x=100 with width 800 and a
        // dialog width of 300 give x = 100 + (800-300)/2 = 350, and an odd difference is truncated
        // by integer division.
        setLocation(parent.getLocation().x + (parent.getWidth() - getWidth()) / 2,
                    parent.getLocation().y + (parent.getHeight() - getHeight()) / 2);
    }

    /**
     * Carica i tipi velocità in una combo.
     * @param box       la combo
     * @param codice the selected code type
     */
    private void loadSpeedTypes(JComboBox box, IDatiTipoCodice codice) {
        // The combo and the map are rebuilt from scratch, so calling this again does not pile up
        // entries.
        box.removeAllItems();
        mapNomiRanghi = new TreeMap<>();
        for (var rango : interfacciaOrario.getAnagrafica().getRanghi().getAll()) {
            // A rank with no description for this code type gives null and is left out, so it
            // cannot be chosen.
            String n = rango.getDescrizione(codice);
            if (n != null) {
                mapNomiRanghi.put(n, rango);
            }
        }
        // The "no change" entry goes in first, so it becomes the default selection; it is not a
        // map key, so onApply resolves it to null.
        box.addItem(trenoBase.bundle.getString("MultipleTrainsetEditor.noChange"));
        for (var n : mapNomiRanghi.keySet()) {
            box.addItem(n);
        }
    }

    /**
     * Carica i gestori in una combo.
     * @param box   la combo
     * @param codice the selected code type
     */
    private void loadOperators(JComboBox box, IDatiTipoCodice codice) {
        // Works like loadSpeedTypes, but over the registry's operators, and fills mapNomiGestori
        // instead.
        box.removeAllItems();
        mapNomiGestori = new TreeMap<>();
        for (var gestore : interfacciaOrario.getAnagrafica().getGestori().getElenco()) {
            String n = gestore.getDescrizione(codice);
            if (n != null) {
                mapNomiGestori.put(n, gestore);
            }
        }
        box.addItem(trenoBase.bundle.getString("MultipleTrainsetEditor.noChange"));
        for (var n : mapNomiGestori.keySet()) {
            box.addItem(n);
        }
    }

    /**
     * Init components.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() { // GEN-BEGIN:initComponents
        // Every widget is created before any is configured, because the layout groups below refer
        // to all of them.
        jPanel1 = new JPanel();
        jLabelSpeedType = new JLabel();
        jComboBoxSpeedType = new JComboBox<>();
        jLabelTOC = new JLabel();
        jComboBoxGestori = new JComboBox<>();
        jLabelTrainLength = new JLabel();
        jLabelMinTurnbackTime = new JLabel();
        jTextFieldTrainLength = new JTextField();
        jTextFieldMinTurnbackTime = new JTextField();
        jCheckBoxTrainLengthNoChange = new JCheckBox();
        jCheckBoxMinTurnbackTimeNoChange = new JCheckBox();
        jButtonApply = new JButton();
        jButtonCancel = new JButton();

        // Closing the window runs the listener's closeDialog, which both enables the parent and
        // disposes.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new TrainsetEditorWindowListener(this));

        jLabelSpeedType.setHorizontalAlignment(SwingConstants.TRAILING);
        // Placeholder text; the four-argument constructor replaces it from the bundle, and the
        // no-argument constructor leaves it in place.
        jLabelSpeedType.setText("sp type");

        jLabelTOC.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabelTOC.setText("toc");

        jLabelTrainLength.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabelTrainLength.setText("t length");

        jLabelMinTurnbackTime.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabelMinTurnbackTime.setText("m tb time");

        // Both text fields start disabled because both "no change" boxes start selected; the
        // checkbox handlers keep the two states opposite.
        jTextFieldTrainLength.setEnabled(false);

        jTextFieldMinTurnbackTime.setEnabled(false);

        // Selected by default, so applying without touching it leaves every composition's length
        // as it was.
        jCheckBoxTrainLengthNoChange.setSelected(true);
        jCheckBoxTrainLengthNoChange.setText("no chg");
        jCheckBoxTrainLengthNoChange.addActionListener(new TrainLengthNoChangeListener(this));

        jCheckBoxMinTurnbackTimeNoChange.setSelected(true);
        jCheckBoxMinTurnbackTimeNoChange.setText("no chg");
        jCheckBoxMinTurnbackTimeNoChange.addActionListener(new MinTurnbackNoChangeListener(this));

        // Panel layout: a column of right-aligned labels, an 18-pixel gap, then the combos, and
        // below them the text fields with their checkboxes to the right.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                .addComponent(jLabelMinTurnbackTime, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jLabelTrainLength, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jLabelTOC, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jLabelSpeedType, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(18, 18, 18)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jComboBoxGestori, GroupLayout.Alignment.TRAILING, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jComboBoxSpeedType, GroupLayout.Alignment.TRAILING, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jTextFieldTrainLength, GroupLayout.DEFAULT_SIZE, 149, Short.MAX_VALUE)
                .addComponent(jTextFieldMinTurnbackTime))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jCheckBoxTrainLengthNoChange)
                .addComponent(jCheckBoxMinTurnbackTimeNoChange))
                .addContainerGap())))
        );

        // Rows run from top to bottom in this order: rank, operator, length and turnback; the last
        // two rows are baseline-aligned so the label, field and checkbox line up.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jLabelSpeedType, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addComponent(jComboBoxSpeedType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(5, 5, 5)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jLabelTOC, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addComponent(jComboBoxGestori, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(4, 4, 4)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelTrainLength, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addComponent(jTextFieldTrainLength, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(jCheckBoxTrainLengthNoChange))
                .addGap(2, 2, 2)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelMinTurnbackTime, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addComponent(jTextFieldMinTurnbackTime, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(jCheckBoxMinTurnbackTimeNoChange)))
        );

        jButtonApply.setText("app");
        jButtonApply.addActionListener(new ApplyListener(this));

        jButtonCancel.setText("canc");
        jButtonCancel.addActionListener(new CancelListener2(this));

        // The panel sits above the buttons, and the 0-to-maximum gaps on both sides keep the two
        // buttons centred.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(jButtonApply)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jButtonCancel)
                .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jButtonApply)
                .addComponent(jButtonCancel))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Gives the placeholder texts a size; the constructor packs again once the real texts are
        // set.
        pack();
    }// GEN-END:initComponents
    
    /**
     * Close dialog.
     * @param evt the receive event
     */
    /*package*/ void closeDialog(WindowEvent evt) {
        // The event is not read, so the null that cancel and apply pass is accepted.
        parent.setEnabled(true);
        dispose();
    }
    
    /**
     * Premuto ANNULLA.
     * @param evt the receive event
     */
    /*package*/ void onCancel(ActionEvent evt) {
        // Closes without touching any composition.
        closeDialog((WindowEvent) null);
    }
    
    /**
     * Premuto APPLICA.
     * @param evt the receive event
     */
    /*package*/ void onApply(ActionEvent evt) {
        // leggo il cambio
        boolean cambiaLunghezza = !jCheckBoxTrainLengthNoChange.isSelected();
        // A cleared checkbox means the matching field is to be applied.
        boolean cambiaMinReversing = !jCheckBoxMinTurnbackTimeNoChange.isSelected();
        
        // These stay null unless a number is parsed, and a null can still be written below.
        Integer lunghezza = null;
        Integer minInversione = null;
        
        // Empty text is not parsed and leaves null; for example, a cleared length box with a blank
        // field calls setLunghezza(null) on every composition.
        if (cambiaLunghezza && !jTextFieldTrainLength.getText().isEmpty()) {
            try {
                // parseInt accepts an optional sign and digits only, so text such as " 12" or
                // "12.5" goes to the error branch.
                lunghezza = Integer.parseInt(jTextFieldTrainLength.getText());
            } catch (NumberFormatException ex) {
                Dialogs.showMessageWithType(this, trenoBase.bundle.getString("MultipleTrainsetEditor.invalidNumericFormat"),
                                            trenoBase.bundle.getString("MultipleTrainsetEditor.error"), Dialogs.ERROR_MESSAGE_TYPE);
                // Returning here leaves every composition unchanged and the dialog open, so the
                // user can correct the value.
                return;
            }
        }
        
        // This check comes after the length check, so a bad length is reported first and the
        // turnback field is then not parsed.
        if (cambiaMinReversing && !jTextFieldMinTurnbackTime.getText().isEmpty()) {
            try {
                minInversione = Integer.parseInt(jTextFieldMinTurnbackTime.getText());
            } catch (NumberFormatException ex) {
                Dialogs.showMessageWithType(this, trenoBase.bundle.getString("MultipleTrainsetEditor.invalidNumericFormat"),
                                            trenoBase.bundle.getString("MultipleTrainsetEditor.error"), Dialogs.ERROR_MESSAGE_TYPE);
                return;
            }
        }
        
        // la voce "nessun cambio" non è nelle mappe e dà null
        IDatiRango scelto = mapNomiRanghi.getOrDefault((String) jComboBoxSpeedType.getSelectedItem(), null);
        // Both choices are resolved once, outside the loop, so every composition receives the same
        // rank and operator objects.
        DescrizioneColorata operatore = mapNomiGestori.getOrDefault((String) jComboBoxGestori.getSelectedItem(), null);
        
        // modifico le composizioni
        for (IDatiComposizione idc : composizioni) {
            // A null choice means "no change", so the composition keeps its current rank.
            if (scelto != null) {
                idc.setRango(scelto);
            }
            if (operatore != null) {
                idc.setGestore(operatore);
            }
            // The checkbox flags decide here, not the parsed values, which is why a blank field
            // writes null.
            if (cambiaLunghezza) {
                idc.setLunghezza(lunghezza);
            }
            if (cambiaMinReversing) {
                idc.setTempoMinimoDiInversione(minInversione);
            }
        }
        // e poi chiudo
        closeDialog((WindowEvent) null);
    }

    /**
     * Premuto il checkbox della lunghezza.
     * @param evt the receive event
     */
    /*package*/ void onTrainLengthNoChange(ActionEvent evt) {
        // The field is enabled exactly when its box is cleared; onApply reads the box itself, so a
        // disabled field's text is never applied.
        jTextFieldTrainLength.setEnabled(!jCheckBoxTrainLengthNoChange.isSelected());
    }

    /**
     * Premuto il checkbox dell'inversione minima.
     * @param evt the receive event
     */
    /*package*/ void onMinTurnbackNoChange(ActionEvent evt) {
        // Does the same as onTrainLengthNoChange, for the turnback time field and its checkbox.
        jTextFieldMinTurnbackTime.setEnabled(!jCheckBoxMinTurnbackTimeNoChange.isSelected());
    }

    /**
     * Widgets created by initComponents; these fields are null until it runs.
     */
    private JButton jButtonApply;
    private JButton jButtonCancel;
    private JCheckBox jCheckBoxMinTurnbackTimeNoChange;
    private JCheckBox jCheckBoxTrainLengthNoChange;
    private JComboBox<String> jComboBoxGestori;
    private JComboBox<String> jComboBoxSpeedType;
    private JLabel jLabelMinTurnbackTime;
    private JLabel jLabelSpeedType;
    private JLabel jLabelTOC;
    private JLabel jLabelTrainLength;
    private JPanel jPanel1;
    private JTextField jTextFieldMinTurnbackTime;
    private JTextField jTextFieldTrainLength;
    
}
