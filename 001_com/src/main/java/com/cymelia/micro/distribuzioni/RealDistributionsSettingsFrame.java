/*
 * Builds a small form for the settings of distributions made from real running data and hands them
 * back to the Distribuzioni window. The constructor lays out labelled fields in a two-column grid,
 * plus seven weekday boxes that all start ticked, and setParameters refills the form from earlier
 * choices. Proceed reads the form, turning any text that is not an integer into null, and passes
 * it to setRealDistributionParameters before closing. Cancel and the close box only close, and
 * close is the one exit, so the parent is re-enabled whichever way the frame is left.
 */
package com.cymelia.micro.distribuzioni;

import com.michaelbaranov.microba.calendar.DatePicker;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.main.TrenoMain;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Settings of the distributions built from real (actual running) data: period, weekdays, head and
 * tail cuts and delay thresholds. Proceed hands them to Distribuzioni.setRealDistributionParameters;
 * the parent, disabled while this frame is open, is enabled again on every exit.
 */
public class RealDistributionsSettingsFrame extends BaseFrame implements DocumentHandle {

    /**
     * Receives the settings on Proceed and is enabled again by close.
     */
    private final Distribuzioni parent;
    private final DatePicker datePickerDa = new DatePicker();
    private final DatePicker datePickerA = new DatePicker();
    /**
     * Number fields six columns wide; parse reads each as an integer and passes null for anything
     * else.
     */
    private final JTextField jTextFieldTaglioTeste = new JTextField(6);
    private final JTextField jTextFieldTaglioCode = new JTextField(6);
    private final JTextField jTextFieldSogliaRitardoTop = new JTextField(6);
    private final JTextField jTextFieldSogliaRitardoBottom = new JTextField(6);
    private final JCheckBox jCheckBoxTaglioFermate = new JCheckBox();
    /**
     * One box per weekday, Monday first, in the same order that setParameters reads and
     * sendParametersToParent writes the booleans.
     */
    private final List<JCheckBox> giorni = new ArrayList<>();

    public RealDistributionsSettingsFrame(Distribuzioni parent, MainWindowController controller) {
        this.parent = parent;
        // Texts come from the package bundle in the application's language; a missing key makes
        // getString throw and stops construction.
        ResourceBundle testi = ResourceBundle.getBundle("com.cymelia.micro.distribuzioni.testi", TrenoMain.lingua);
        setTitle(testi.getString("Distribuzioni.parametriReali"));
        // The close box does nothing by itself; the listener below routes it to close so that the
        // parent is enabled again.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                close();
            }
        });

        // Two columns and any number of rows: each label is followed by its field, so adding one
        // component alone shifts every later pair by a cell.
        JPanel settings = new JPanel(new GridLayout(0, 2, 4, 4));
        settings.add(new JLabel(testi.getString("Distribuzioni.dataInizio")));
        settings.add(datePickerDa);
        settings.add(new JLabel(testi.getString("Distribuzioni.dataFine")));
        settings.add(datePickerA);
        settings.add(new JLabel(testi.getString("Distribuzioni.taglioTeste")));
        settings.add(jTextFieldTaglioTeste);
        settings.add(new JLabel(testi.getString("Distribuzioni.taglioCode")));
        settings.add(jTextFieldTaglioCode);
        settings.add(new JLabel(testi.getString("Distribuzioni.sogliaRitardoPerStimaMax")));
        settings.add(jTextFieldSogliaRitardoTop);
        settings.add(new JLabel(testi.getString("Distribuzioni.sogliaRitardoPerStimaMin")));
        settings.add(jTextFieldSogliaRitardoBottom);
        jCheckBoxTaglioFermate.setText(testi.getString("Distribuzioni.taglioCodeTDSMinimo"));
        settings.add(jCheckBoxTaglioFermate);
        // Empty cell beside the check box, so the weekdays label starts a new row.
        settings.add(new JLabel());
        settings.add(new JLabel(testi.getString("Distribuzioni.giorniSelezionati")));
        JPanel days = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // Seven keys, Monday to Sunday, each giving a box that starts ticked, so by default every
        // day is selected.
        for (String key : new String[] {"Distribuzioni.lunedi", "Distribuzioni.martedi", "Distribuzioni.mercoledi", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                "Distribuzioni.giovedi", "Distribuzioni.venerdi", "Distribuzioni.sabato", "Distribuzioni.domenica"}) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            JCheckBox day = new JCheckBox(testi.getString(key), true);
            giorni.add(day);
            days.add(day);
        }
        settings.add(days);

        JButton jButtonSave = new JButton(testi.getString("ManagerDistribuzioni.Procedi"));
        JButton jButtonCancel = new JButton(testi.getString("ManagerDistribuzioni.annulla"));
        // The values are sent before close, because close disposes the frame whose fields they are
        // read from.
        jButtonSave.addActionListener(e -> {
            sendParametersToParent();
            close();
        });
        jButtonCancel.addActionListener(e -> close());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(jButtonSave);
        buttons.add(jButtonCancel);

        getContentPane().add(settings, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        // Centred over the Distribuzioni window.
        setLocationRelativeTo(parent);
    }

    /**
     * Fills the form with the values chosen before; a null argument leaves its field as it is.
     */
    void setParameters(Date dataInizio, Date dataFine, Integer taglioTeste, Integer taglioCode, List<Boolean> giorniSelezionati,
            Integer sogliaRitardoTop, Integer sogliaRitardoBottom, Boolean taglioFermate) {
        // Both dates share one try: if the first date is vetoed, the second is not set either and
        // the exception is dropped.
        try {
            if (dataInizio != null)
                datePickerDa.setDate(dataInizio);
            if (dataFine != null)
                datePickerA.setDate(dataFine);
        } catch (PropertyVetoException e) {
        }
        if (taglioTeste != null)
            jTextFieldTaglioTeste.setText(taglioTeste.toString());
        if (taglioCode != null)
            jTextFieldTaglioCode.setText(taglioCode.toString());
        // Only as many boxes as both lists have are touched, and a null entry unticks its day.
        if (giorniSelezionati != null)
            for (int i = 0; i < giorni.size() && i < giorniSelezionati.size(); i++)
                giorni.get(i).setSelected(Boolean.TRUE.equals(giorniSelezionati.get(i)));
        if (sogliaRitardoTop != null)
            jTextFieldSogliaRitardoTop.setText(sogliaRitardoTop.toString());
        if (sogliaRitardoBottom != null)
            jTextFieldSogliaRitardoBottom.setText(sogliaRitardoBottom.toString());
        if (taglioFermate != null)
            jCheckBoxTaglioFermate.setSelected(taglioFermate);
    }

    /** A field that is not an integer is passed as null. */
    private static Integer parse(JTextField field) {
        // Spaces around the number are trimmed first, so " 5 " gives 5, while empty text or "5.0"
        // gives null.
        try {
            return Integer.parseInt(field.getText().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void sendParametersToParent() {
        // One boolean per box in box order, e.g. only the weekend unticked gives [true, true,
        // true, true, true, false, false].
        List<Boolean> giorniSelezionati = new ArrayList<>();
        for (JCheckBox day : giorni)
            giorniSelezionati.add(day.isSelected());
        // The dates go as the pickers hold them, null included, and the number fields as parse
        // gives them.
        parent.setRealDistributionParameters(datePickerDa.getDate(), datePickerA.getDate(), parse(jTextFieldTaglioTeste),
                parse(jTextFieldTaglioCode), giorniSelezionati, parse(jTextFieldSogliaRitardoTop),
                parse(jTextFieldSogliaRitardoBottom), jCheckBoxTaglioFermate.isSelected());
    }

    /**
     * Nothing to print; the method is required by DocumentHandle.
     */
    @Override
    public void print() {
    }

    /**
     * Nothing to save here; Proceed is the only way the settings leave the frame.
     */
    @Override
    public void save() {
    }

    @Override
    public void close() {
        // Called by Proceed, Cancel and the close box alike, so the parent is enabled before the
        // frame is disposed.
        parent.setEnabled(true);
        dispose();
    }
}
