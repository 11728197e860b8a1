/*
 * Swing frame for editing the settings of real distributions: a from/to date pair, a tail-cut
 * integer, seven weekday flags, two integer delay thresholds and a minimum-time cut flag. The
 * owner fills the form through setParameters. Save parses the fields and passes them back in one
 * setRealDistributionParameters call on the owner. Save, Cancel and the window close button all
 * end in close, which re-enables the owner and disposes the frame. Only the close-button path
 * stores the window placement, under the Distribuzioni2RealDistributionsSettings key that the
 * constructor reads to restore it. Labels come from a resource bundle whose VersioneProgramma
 * entry must match the running program.
 */
package com.cymelia.ot.distribuzioni.ot;

import com.michaelbaranov.microba.calendar.DatePicker;
import com.cymelia.editor.MainWindowController;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.ViewHelpers;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.main.TrenoMain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;

/**
 * As a DocumentHandle it keeps print and save as no-ops, and close is the shared exit for every
 * way out of the frame.
 */
public class RealDistributionsSettingsFrame extends BaseFrame implements DocumentHandle {

    /**
     * Receives the values on Save and is re-enabled in close; both paths call it without a null
     * check, so it must be non-null.
     */
    private Distribuzioni parent;
    /**
     * Saved Distribuzioni settings, used here only to seed the two date pickers under the keys
     * CircolatoDa and CircolatoA.
     */
    private Map<String, Object> valoriSalvati;

    // Variables declaration - do not modify
    private DatePicker datePickerDataDistrRealeA;
    private DatePicker datePickerDataDistrRealeDa;
    private JButton jButtonCancel;
    private JButton jButtonSave;
    private JCheckBox jCheckBoxFriday;
    private JCheckBox jCheckBoxMonday;
    private JCheckBox jCheckBoxSaturday;
    private JCheckBox jCheckBoxSunday;
    private JCheckBox jCheckBoxTaglioCode;
    private JCheckBox jCheckBoxThursday;
    private JCheckBox jCheckBoxTuesday;
    private JCheckBox jCheckBoxWednesday;
    private JLabel jLabelParamAGiornata;
    private JLabel jLabelParamDaGiornata;
    private JLabel jLabelSelectedDays;
    private JLabel jLabelSogliaRitardoBottom;
    private JLabel jLabelSogliaRitardoTop;
    private JLabel jLabelTailCut;
    private JPanel jPanelSettings;
    /**
     * Text for the lower delay threshold; in the layout it sits above the upper threshold row.
     */
    private JTextField jTextFieldSogliaRitardoBottom;
    private JTextField jTextFieldSogliaRitardoTop;
    /**
     * Text for the tail-cut value; on Save only a plain decimal integer survives parsing, anything
     * else is sent as null.
     */
    private JTextField jTextFieldTaglioCode;
    // End of variables declaration

    private ResourceBundle testi;

    /**
     * Creates new form RealDistributionsSettingsFrame
     */
    public RealDistributionsSettingsFrame(Distribuzioni parent, MainWindowController controller) {
        this.parent = parent;
        // Must run first: it creates every component that the rest of the constructor relabels and
        // configures, and those fields are null until it does.
        initComponents();
        valoriSalvati = TrenoMain.defaultData.settings.get("Distribuzioni");
        //Set Labels
        try {
            // The bundle is picked by TrenoMain.lingua; a missing bundle or a missing version key
            // ends up in the catch below.
            testi = ResourceBundle.getBundle("com.cymelia.ot.distribuzioni.ot.testi", TrenoMain.lingua);
            // A bundle whose VersioneProgramma differs from the running version ends the whole
            // process with status 0, not just this frame.
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
                System.exit(0);
            }
        } catch (MissingResourceException ex) {
            // MissingResourceException covers both a missing bundle and a bundle without the
            // VersioneProgramma key, so either case exits the process.
            System.exit(0);
        }
//         Distribuzioni Testo
        jLabelParamDaGiornata.setText(testi.getString("Distribuzioni.dataInizio"));
        jLabelParamAGiornata.setText(testi.getString("Distribuzioni.dataFine"));
        jCheckBoxMonday.setText(testi.getString("Distribuzioni.lunedi"));
        jCheckBoxTuesday.setText(testi.getString("Distribuzioni.martedi"));
        jCheckBoxWednesday.setText(testi.getString("Distribuzioni.mercoledi"));
        jCheckBoxThursday.setText(testi.getString("Distribuzioni.giovedi"));
        jCheckBoxFriday.setText(testi.getString("Distribuzioni.venerdi"));
        jCheckBoxSaturday.setText(testi.getString("Distribuzioni.sabato"));
        jCheckBoxSunday.setText(testi.getString("Distribuzioni.domenica"));
        jLabelTailCut.setText(testi.getString("Distribuzioni.taglioCode"));
        jLabelSelectedDays.setText(testi.getString("Distribuzioni.giorniSelezionati"));
        jLabelSogliaRitardoBottom.setText(testi.getString("Distribuzioni.sogliaRitardoPerStimaMin"));
        jLabelSogliaRitardoTop.setText(testi.getString("Distribuzioni.sogliaRitardoPerStimaMax"));
        jCheckBoxTaglioCode.setText(testi.getString("Distribuzioni.taglioCodeTDSMinimo"));
        // The button captions reuse ManagerDistribuzioni keys from the same bundle.
        jButtonSave.setText(testi.getString("ManagerDistribuzioni.Procedi"));
        jButtonCancel.setText(testi.getString("ManagerDistribuzioni.annulla"));
        //Setup datepickers
        ViewHelpers.setupDatePicker((TrenoBase) controller, datePickerDataDistrRealeA, valoriSalvati, "CircolatoA");
        ViewHelpers.setupDatePicker((TrenoBase) controller, datePickerDataDistrRealeDa, valoriSalvati, "CircolatoDa");
        // The title also comes from the bundle, so it follows TrenoMain.lingua like the labels.
        setTitle(testi.getString("Distribuzioni.parametriReali"));

        // Reads the placement map that formWindowClosing creates and fills; before the first close
        // through the window button, this key may not exist yet.
        WindowPlacement.restoreWindow(this, TrenoMain.defaultData.settings.get("Distribuzioni2RealDistributionsSettings"));
    }

    /**
     * Pre-fills the form with the owner's current values; each null argument leaves its control as
     * it is, so a caller can set only some of them.
     */
    void setParameters(Date DataInizio, Date DataFine, Integer TaglioCode,
                       List<Boolean> GiorniSelezionati, Integer SogliaRitardoTop,
                       Integer SogliaRitardoBottom, Boolean TaglioCodeTDSMinimo) {
        // apply defaults
        if (DataInizio != null) try {
            // Any exception from setDate is swallowed, so a date the picker refuses is not applied
            // and the remaining fields are still set.
            datePickerDataDistrRealeDa.setDate(DataInizio);
        } catch (java.lang.Exception ex) {
        }
        if (DataFine != null) try {
            datePickerDataDistrRealeA.setDate(DataFine);
        } catch (java.lang.Exception ex) {
        }
        // Concatenation gives the decimal text, for example 15 becomes "15", which
        // sendParametersToParent parses back with Integer.parseInt.
        if (TaglioCode != null)
            jTextFieldTaglioCode.setText("" + TaglioCode);
        if (SogliaRitardoTop != null)
            jTextFieldSogliaRitardoTop.setText("" + SogliaRitardoTop);
        if (SogliaRitardoBottom != null)
            jTextFieldSogliaRitardoBottom.setText("" + SogliaRitardoBottom);
        if (TaglioCodeTDSMinimo != null)
            jCheckBoxTaglioCode.setSelected(TaglioCodeTDSMinimo);
        // Day flags apply only to a list of exactly seven, Monday at index 0 through Sunday at
        // index 6; a null list or a list of six leaves every day box unchanged, after the fields
        // above have already been set.
        if (GiorniSelezionati == null) {
            return;
        }
        if (GiorniSelezionati.size() != 7) {
            return;
        }
        // Index order matches the order in which sendParametersToParent builds its list, so values
        // round-trip between the owner and this form.
        jCheckBoxMonday.setSelected(GiorniSelezionati.get(0));
        jCheckBoxTuesday.setSelected(GiorniSelezionati.get(1));
        jCheckBoxWednesday.setSelected(GiorniSelezionati.get(2));
        jCheckBoxThursday.setSelected(GiorniSelezionati.get(3));
        jCheckBoxFriday.setSelected(GiorniSelezionati.get(4));
        jCheckBoxSaturday.setSelected(GiorniSelezionati.get(5));
        jCheckBoxSunday.setSelected(GiorniSelezionati.get(6));
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        // Every component is created before any is configured, because the GroupLayout below
        // refers to all of them.
        jPanelSettings = new JPanel();
        jLabelParamDaGiornata = new JLabel();
        jLabelParamAGiornata = new JLabel();
        datePickerDataDistrRealeDa = new DatePicker();
        datePickerDataDistrRealeA = new DatePicker();
        jLabelTailCut = new JLabel();
        jTextFieldTaglioCode = new JTextField();
        jLabelSelectedDays = new JLabel();
        jCheckBoxMonday = new JCheckBox();
        jCheckBoxTuesday = new JCheckBox();
        jCheckBoxWednesday = new JCheckBox();
        jCheckBoxThursday = new JCheckBox();
        jCheckBoxFriday = new JCheckBox();
        jCheckBoxSaturday = new JCheckBox();
        jCheckBoxSunday = new JCheckBox();
        jLabelSogliaRitardoBottom = new JLabel();
        jLabelSogliaRitardoTop = new JLabel();
        jTextFieldSogliaRitardoBottom = new JTextField();
        jTextFieldSogliaRitardoTop = new JTextField();
        jCheckBoxTaglioCode = new JCheckBox();
        jButtonSave = new JButton();
        jButtonCancel = new JButton();

        // The close button does nothing by itself; the listener below routes it to
        // formWindowClosing, which saves placement before closing.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        setResizable(false);
        // Needed because of DO_NOTHING_ON_CLOSE: without this listener the close button would have
        // no effect.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        // Placeholder texts; the constructor replaces each one from the resource bundle right
        // after this method returns.
        jLabelParamDaGiornata.setText("from");

        jLabelParamAGiornata.setText("to");

        jLabelTailCut.setText("tail cut");

        jLabelSelectedDays.setText("selected days");

        jCheckBoxMonday.setText("monday");

        jCheckBoxTuesday.setText("tuesday");

        jCheckBoxWednesday.setText("wednesday");
        jCheckBoxWednesday.setToolTipText("");

        jCheckBoxThursday.setText("thursday");

        jCheckBoxFriday.setText("friday");

        jCheckBoxSaturday.setText("saturday");

        jCheckBoxSunday.setText("sunday");

        jLabelSogliaRitardoBottom.setText("jLabelSogliaRitardoBottom");

        jLabelSogliaRitardoTop.setText("jLabelSogliaRitardoTop");

        jCheckBoxTaglioCode.setText("cut stops at min time");

        jButtonSave.setText("proceed");
        // Save and Cancel only delegate to the handler methods further down.
        jButtonSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSaveActionPerformed(evt);
            }
        });

        jButtonCancel.setText("cancel");
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        GroupLayout jPanelSettingsLayout = new GroupLayout(jPanelSettings);
        jPanelSettings.setLayout(jPanelSettingsLayout);
        // Horizontally everything is left-aligned in one column: the label column and its field
        // column form one block (date pickers 140 px, tail cut 60 px), the threshold fields are 70
        // px, and the two buttons are pushed to the right edge.
        jPanelSettingsLayout.setHorizontalGroup(
                jPanelSettingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanelSettingsLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanelSettingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(jPanelSettingsLayout.createSequentialGroup()
                                                .addGroup(jPanelSettingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(jLabelSelectedDays)
                                                        .addComponent(jCheckBoxMonday)
                                                        .addComponent(jCheckBoxTuesday)
                                                        .addComponent(jCheckBoxWednesday)
                                                        .addComponent(jCheckBoxThursday)
                                                        .addComponent(jCheckBoxFriday)
                                                        .addComponent(jCheckBoxSaturday)
                                                        .addComponent(jCheckBoxSunday)
                                                        .addComponent(jCheckBoxTaglioCode)
                                                        .addGroup(jPanelSettingsLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                                                .addGroup(GroupLayout.Alignment.LEADING, jPanelSettingsLayout.createSequentialGroup()
                                                                        .addComponent(jLabelSogliaRitardoTop)
                                                                        .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                        .addComponent(jTextFieldSogliaRitardoTop, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE))
                                                                .addGroup(GroupLayout.Alignment.LEADING, jPanelSettingsLayout.createSequentialGroup()
                                                                        .addComponent(jLabelSogliaRitardoBottom)
                                                                        .addGap(10, 10, 10)
                                                                        .addComponent(jTextFieldSogliaRitardoBottom, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)))
                                                .addGroup(jPanelSettingsLayout.createSequentialGroup()
                                                        .addGroup(jPanelSettingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                .addComponent(jLabelParamDaGiornata)
                                                                .addComponent(jLabelParamAGiornata)
                                                                .addComponent(jLabelTailCut))
                                                        .addPreferredGap(ComponentPlacement.UNRELATED)
                                                        .addGroup(jPanelSettingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                .addComponent(datePickerDataDistrRealeA, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE)
                                                                .addComponent(datePickerDataDistrRealeDa, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE)
                                                                .addComponent(jTextFieldTaglioCode, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE))))
                                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addGroup(GroupLayout.Alignment.TRAILING, jPanelSettingsLayout.createSequentialGroup()
                                        .addGap(0, 0, Short.MAX_VALUE)
                                        .addComponent(jButtonSave)
                                        .addPreferredGap(ComponentPlacement.UNRELATED)
                                        .addComponent(jButtonCancel)
                                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                        )
        );
        // Vertical order, top to bottom: start date, end date, tail cut, the day heading and the
        // seven days, the lower then the upper threshold, the minimum-time box, then the buttons.
        jPanelSettingsLayout.setVerticalGroup(
                jPanelSettingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanelSettingsLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanelSettingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(datePickerDataDistrRealeDa, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(jLabelParamDaGiornata, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(jPanelSettingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(datePickerDataDistrRealeA, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(jLabelParamAGiornata, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(jPanelSettingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabelTailCut, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(jTextFieldTaglioCode, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addComponent(jLabelSelectedDays)
                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                .addComponent(jCheckBoxMonday)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(jCheckBoxTuesday)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(jCheckBoxWednesday)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(jCheckBoxThursday)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(jCheckBoxFriday)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(jCheckBoxSaturday)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(jCheckBoxSunday)
                                .addGap(18, 18, 18)
                                .addGroup(jPanelSettingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabelSogliaRitardoBottom)
                                        .addComponent(jTextFieldSogliaRitardoBottom, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(jPanelSettingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabelSogliaRitardoTop)
                                        .addComponent(jTextFieldSogliaRitardoTop, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGap(10, 10, 10)
                                .addComponent(jCheckBoxTaglioCode)
                                .addGap(15, 15, 15)
                                .addGroup(jPanelSettingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jButtonSave)
                                        .addComponent(jButtonCancel))
                                .addGap(0, 0, 0)
                        )
        );

        // The frame content holds only the settings panel, with preferred side margins of 23 and
        // 24 px that may grow.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap(23, Short.MAX_VALUE)
                                .addComponent(jPanelSettings, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(24, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addGap(9, 9, 9)
                                .addComponent(jPanelSettings, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addContainerGap())
        );

        // Sizes the frame to its preferred layout; because of setResizable(false) above, the user
        // cannot change that size.
        pack();
    }// </editor-fold>

    /**
     * Close-button path: creates the placement map on the first close so saveWindowState always
     * receives one, stores this frame's state under the key the constructor restores from, then
     * shares close with Save and Cancel.
     */
    final void formWindowClosing(WindowEvent evt) {
        if (!TrenoMain.defaultData.settings.containsKey("Distribuzioni2RealDistributionsSettings")) {
            TrenoMain.defaultData.settings.put("Distribuzioni2RealDistributionsSettings", new HashMap<String, Object>());
        }
        WindowPlacement.saveWindowState(this, TrenoMain.defaultData.settings.get("Distribuzioni2RealDistributionsSettings"));
        close();
    }

    /**
     * Save passes the parsed values to the owner before closing; the window placement is not
     * stored on this path.
     */
    final void jButtonSaveActionPerformed(ActionEvent evt) {
        sendParametersToParent();
        close();
    }

    /**
     * Cancel drops all edits: nothing is sent to the owner.
     */
    final void jButtonCancelActionPerformed(ActionEvent evt) {
        close();
    }

    /**
     * Collects the form into a single setRealDistributionParameters call, with the arguments in
     * the same order that setParameters takes them.
     */
    private void sendParametersToParent() {
        Integer TaglioCode = null;
        try {
            // Integer.parseInt does not trim, so "12" gives 12, while "", " 12", "12.5" or "abc"
            // throw and leave null; both thresholds below follow the same rule.
            TaglioCode = Integer.parseInt(jTextFieldTaglioCode.getText());
        } catch (java.lang.Exception ex) {
        }
        Integer SogliaRitardoTop = null;
        try {
            SogliaRitardoTop = Integer.parseInt(jTextFieldSogliaRitardoTop.getText());
        } catch (java.lang.Exception ex) {
        }
        Integer SogliaRitardoBottom = null;
        try {
            SogliaRitardoBottom = Integer.parseInt(jTextFieldSogliaRitardoBottom.getText());
        } catch (java.lang.Exception ex) {
        }

        // Seven flags, Monday first, matching the index order that setParameters reads.
        List<Boolean> GiorniSelezionati = new LinkedList<Boolean>();
        GiorniSelezionati.add(jCheckBoxMonday.isSelected());
        GiorniSelezionati.add(jCheckBoxTuesday.isSelected());
        GiorniSelezionati.add(jCheckBoxWednesday.isSelected());
        GiorniSelezionati.add(jCheckBoxThursday.isSelected());
        GiorniSelezionati.add(jCheckBoxFriday.isSelected());
        GiorniSelezionati.add(jCheckBoxSaturday.isSelected());
        GiorniSelezionati.add(jCheckBoxSunday.isSelected());

        // Start date first and end date second, taken as the pickers return them; the last
        // argument is never null because isSelected returns a primitive.
        parent.setRealDistributionParameters(
                datePickerDataDistrRealeDa.getDate(),
                datePickerDataDistrRealeA.getDate(),
                TaglioCode,
                GiorniSelezionati,
                SogliaRitardoTop,
                SogliaRitardoBottom,
                jCheckBoxTaglioCode.isSelected()
        );
    }

    /**
     * print and save below do nothing for this frame.
     */
    @Override
    public void print() {

    }

    @Override
    public void save() {

    }

    /**
     * Shared exit for Save, Cancel and the close button: calls setEnabled(true) on the owner, then
     * disposes this frame.
     */
    @Override
    public void close() {
        parent.setEnabled(true);
        dispose();
    }
}
