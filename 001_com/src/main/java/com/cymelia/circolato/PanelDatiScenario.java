/*
 * The constructor builds the widgets and listeners, limits the two date pickers to the scenario's
 * dates, then shows the fields of the source picked by the check box. The day range lives in one
 * of two places. With the open timetable it is in the date pickers, turned into day offsets from
 * the scenario start. With a file it is in giornoFileDa and giornoFileA, which the focus handlers
 * keep valid and ordered. ConfrontoScenariFile reads and writes the package-private widgets
 * directly.
 */
package com.cymelia.circolato;

import com.michaelbaranov.microba.calendar.DatePicker;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.DateUtils2;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.ColorPickerPanel;
import com.cymelia.fondamentali.DateRangeVetoPolicy;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFile;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * One scenario of the comparison (one tab of ConfrontoScenari): its label and colour, the running
 * data it reads (the open timetable, or a file), the days (dates of the timetable, or day numbers
 * of the file), the weekdays, the time window, the queue cut and the trains.
 */
public class PanelDatiScenario extends JPanel {

    private final ResourceBundle testi;
    private final MainWindowController trenoBase;
    /**
     * Gives access to the open timetable when train numbers are resolved without a file.
     */
    private final ConfrontoScenari confrontoScenari;

    /**
     * Package-private so that ConfrontoScenariFile can save and restore them without accessors.
     */
    JTextField jTextEtichetta;
    ColorPickerPanel coloreScenario;
    JCheckBox jCheckUsaFile;
    JTextField jTextNomeFile;
    JButton jButtonApriCircolato;
    DatePicker datePickerCircolatoDa;
    DatePicker datePickerCircolatoA;
    JTextField jTextFieldCircolatoDa;
    JTextField jTextFieldCircolatoA;
    JCheckBox jCheckLunedi;
    JCheckBox jCheckMartedi;
    JCheckBox jCheckMercoledi;
    JCheckBox jCheckGiovedi;
    JCheckBox jCheckVenerdi;
    JCheckBox jCheckSabato;
    JCheckBox jCheckDomenica;
    JTextField jTextOraInizio;
    JTextField jTextDurata;
    JTextField jTextTaglioCode;
    JTextArea jTextAreaNumeriTreno;

    /** Day numbers typed for file data; the last valid ones are kept. */
    private int giornoFileDa = 0;
    /**
     * The focus handlers and setGiornateCircolato keep giornoFileA at or above giornoFileDa, and
     * both at or above zero.
     */
    private int giornoFileA = 0;

    /**
     * definisciDatePicker needs the pickers that initComponents creates. checkUsaFile runs last so
     * a new panel, whose check box is unchecked, shows the date pickers and hides the day-number
     * fields.
     */
    public PanelDatiScenario(ResourceBundle testi, MainWindowController trenoBase, ConfrontoScenari confrontoScenari, IDatiTipoCodice tipoCodice) {
        this.testi = testi;
        this.trenoBase = trenoBase;
        this.confrontoScenari = confrontoScenari;
        initComponents();
        definisciDatePicker(datePickerCircolatoDa);
        definisciDatePicker(datePickerCircolatoA);
        checkUsaFile();
    }

    /**
     * Defaults are day numbers 0, start hour 0, duration 24 and all seven weekdays checked. Five
     * parameter rows stack in a one-column grid at the top, and the train area fills the rest.
     */
    private void initComponents() {
        jTextEtichetta = new JTextField(15);
        coloreScenario = new ColorPickerPanel();
        jCheckUsaFile = new JCheckBox(testi.getString("PanelDatiScenario.usaFile"));
        jCheckUsaFile.addActionListener(new PanelDatiScenarioClosure2(this));
        jTextNomeFile = new JTextField(25);
        jButtonApriCircolato = new JButton("...");
        jButtonApriCircolato.addActionListener(new PanelDatiScenarioClosure(this));
        datePickerCircolatoDa = new DatePicker();
        datePickerCircolatoDa.addActionListener(new PanelDatiScenarioClosure3(this));
        datePickerCircolatoA = new DatePicker();
        datePickerCircolatoA.addActionListener(new PanelDatiScenarioClosure6(this));
        // Each day-number field shares a row with its picker; checkUsaFile shows only one of the
        // pair.
        jTextFieldCircolatoDa = new JTextField("0", 5);
        jTextFieldCircolatoDa.addFocusListener(new PanelDatiScenarioClosure4(this));
        jTextFieldCircolatoA = new JTextField("0", 5);
        jTextFieldCircolatoA.addFocusListener(new PanelDatiScenarioClosure5(this));
        jCheckLunedi = new JCheckBox(testi.getString("PanelDatiScenario.lunedi"), true);
        jCheckMartedi = new JCheckBox(testi.getString("PanelDatiScenario.martedi"), true);
        jCheckMercoledi = new JCheckBox(testi.getString("PanelDatiScenario.mercoledi"), true);
        jCheckGiovedi = new JCheckBox(testi.getString("PanelDatiScenario.giovedi"), true);
        jCheckVenerdi = new JCheckBox(testi.getString("PanelDatiScenario.venerdi"), true);
        jCheckSabato = new JCheckBox(testi.getString("PanelDatiScenario.sabato"), true);
        jCheckDomenica = new JCheckBox(testi.getString("PanelDatiScenario.domenica"), true);
        jTextOraInizio = new JTextField("0", 5);
        jTextDurata = new JTextField("24", 5);
        jTextTaglioCode = new JTextField(5);
        jTextAreaNumeriTreno = new JTextArea(4, 30);
        jTextAreaNumeriTreno.setLineWrap(true);

        JPanel jPanelEtichetta = new JPanel(new FlowLayout(FlowLayout.LEADING));
        jPanelEtichetta.add(new JLabel(testi.getString("PanelDatiScenario.etichetta")));
        jPanelEtichetta.add(jTextEtichetta);
        jPanelEtichetta.add(new JLabel(testi.getString("PanelDatiScenario.colore")));
        jPanelEtichetta.add(coloreScenario);

        JPanel jPanelFile = new JPanel(new FlowLayout(FlowLayout.LEADING));
        jPanelFile.add(jCheckUsaFile);
        jPanelFile.add(jTextNomeFile);
        jPanelFile.add(jButtonApriCircolato);

        JPanel jPanelGiorni = new JPanel(new FlowLayout(FlowLayout.LEADING));
        jPanelGiorni.add(new JLabel(testi.getString("PanelDatiScenario.circolatoDa")));
        jPanelGiorni.add(datePickerCircolatoDa);
        jPanelGiorni.add(jTextFieldCircolatoDa);
        jPanelGiorni.add(new JLabel(testi.getString("PanelDatiScenario.circolatoA")));
        jPanelGiorni.add(datePickerCircolatoA);
        jPanelGiorni.add(jTextFieldCircolatoA);

        JPanel jPanelSettimana = new JPanel(new FlowLayout(FlowLayout.LEADING));
        for (JCheckBox giorno : new JCheckBox[]{jCheckLunedi, jCheckMartedi, jCheckMercoledi, jCheckGiovedi, jCheckVenerdi, jCheckSabato, jCheckDomenica}) {
            jPanelSettimana.add(giorno);
        }

        JPanel jPanelOrari = new JPanel(new FlowLayout(FlowLayout.LEADING));
        jPanelOrari.add(new JLabel(testi.getString("PanelDatiScenario.oraInizio")));
        jPanelOrari.add(jTextOraInizio);
        jPanelOrari.add(new JLabel(testi.getString("PanelDatiScenario.durata")));
        jPanelOrari.add(jTextDurata);
        jPanelOrari.add(new JLabel(testi.getString("PanelDatiScenario.taglioCode")));
        jPanelOrari.add(jTextTaglioCode);

        JPanel jPanelParametri = new JPanel(new GridLayout(0, 1));
        jPanelParametri.add(jPanelEtichetta);
        jPanelParametri.add(jPanelFile);
        jPanelParametri.add(jPanelGiorni);
        jPanelParametri.add(jPanelSettimana);
        jPanelParametri.add(jPanelOrari);

        JPanel jPanelTreni = new JPanel(new BorderLayout());
        jPanelTreni.add(new JLabel(testi.getString("PanelDatiScenario.numeriTreno")), BorderLayout.NORTH);
        jPanelTreni.add(new JScrollPane(jTextAreaNumeriTreno), BorderLayout.CENTER);

        setLayout(new BorderLayout());
        add(jPanelParametri, BorderLayout.NORTH);
        add(jPanelTreni, BorderLayout.CENTER);
    }

    /**
     * The veto policy lets the user pick only dates between the scenario start and end. The picker
     * starts on the scenario start date. If setDate throws, the exception is ignored and the
     * picker keeps the date it had.
     */
    private void definisciDatePicker(DatePicker picker) {
        picker.setDateFormat(new SimpleDateFormat("dd/MM/yyyy"));
        picker.setShowNoneButton(false);
        picker.setVetoPolicy(new DateRangeVetoPolicy(trenoBase.scenario.dataInizio, trenoBase.scenario.dataFine));
        try {
            picker.setDate(trenoBase.scenario.dataInizio);
        } catch (Exception e) {
        }
    }

    boolean isUsaFile() {
        return jCheckUsaFile.isSelected();
    }

    /**
     * Enables the fields of the chosen source: file name and day numbers for a file, date
     * pickers for the open timetable.
     */
    void checkUsaFile() {
        // Changing the visibility changes the layout, hence revalidate.
        boolean usaFile = isUsaFile();
        jTextNomeFile.setEnabled(usaFile);
        jButtonApriCircolato.setEnabled(usaFile);
        jTextFieldCircolatoDa.setVisible(usaFile);
        jTextFieldCircolatoA.setVisible(usaFile);
        datePickerCircolatoDa.setVisible(!usaFile);
        datePickerCircolatoA.setVisible(!usaFile);
        revalidate();
    }

    /**
     * First day read, counted from the scenario start (timetable) or as typed (file).
     */
    int getGiornoCircolatoDa() {
        // Which store is read depends on the check box at call time, not on where the value was
        // typed.
        return isUsaFile() ? giornoFileDa : getGiorno(datePickerCircolatoDa);
    }

    int getGiornoCircolatoA() {
        return isUsaFile() ? giornoFileA : getGiorno(datePickerCircolatoA);
    }

    private int getGiorno(DatePicker picker) {
        // Turns the picked date into a day offset from the scenario start, the inverse of
        // giornoDopo.
        return DateUtils2.daysBetween(trenoBase.scenario.dataInizio, picker.getDate());
    }

    /**
     * Sets the days read; a negative day, a last day before the first, or (for the timetable) a
     * day past the scenario end is refused.
     */
    void setGiornateCircolato(int giornoDa, int giornoA, boolean usaFile) {
        // Every check runs before any change, so a refused range leaves the panel untouched. With
        // a 7-day scenario, timetable days 0 to 6 pass and 7 is refused, and a range of 3 to 2 is
        // always refused. Visible fields are not switched here, so callers must run checkUsaFile
        // afterwards.
        if (giornoDa < 0 || giornoA < giornoDa || (!usaFile && giornoA >= trenoBase.scenario.durata)) {
            throw new IllegalArgumentException(giornoDa + " - " + giornoA);
        }
        jCheckUsaFile.setSelected(usaFile);
        if (usaFile) {
            giornoFileDa = giornoDa;
            giornoFileA = giornoA;
            jTextFieldCircolatoDa.setText(Integer.toString(giornoDa));
            jTextFieldCircolatoA.setText(Integer.toString(giornoA));
        } else {
            // A date the picker rejects is rethrown as IllegalArgumentException; by then the check
            // box has already changed.
            try {
                datePickerCircolatoDa.setDate(giornoDopo(giornoDa));
                datePickerCircolatoA.setDate(giornoDopo(giornoA));
            } catch (Exception e) {
                throw new IllegalArgumentException(e.getMessage());
            }
        }
    }

    /**
     * Calendar handles month and year rollover, so a start of 30 January plus 2 gives 1 February,
     * keeping the start's time of day.
     */
    private Date giornoDopo(int giorni) {
        Calendar calendario = Calendar.getInstance();
        calendario.setTime(trenoBase.scenario.dataInizio);
        calendario.add(Calendar.DAY_OF_MONTH, giorni);
        return calendario.getTime();
    }

    String getNumeriTrenoInTextArea() {
        return jTextAreaNumeriTreno.getText();
    }

    void setNumeriTreno(String numeri) {
        jTextAreaNumeriTreno.setText(numeri);
    }

    /**
     * Train list pushed by another window: it replaces the trains of this scenario.
     */
    void updateTrainsList(String treni) {
        setNumeriTreno(treni);
    }

    /**
     * The numbers of the trains written in the text area (patterns allowed), as found in the file
     * or in the open timetable; trains not found are left out.
     */
    List<String> getNumeriTrenoSelezionatiAsList(boolean usaFile, InterfacciaFile interfacciaFile) {
        List<String> numeri = new ArrayList<>();
        // Blank text returns an empty list without querying either source.
        String testo = getNumeriTrenoInTextArea().trim();
        if (testo.isEmpty()) {
            return numeri;
        }
        // interfacciaFile is used only when usaFile is true. On the file path, numbers that are
        // not found go to a callback that does nothing.
        Collection<TrenoRiferimento> treni = usaFile
                ? interfacciaFile.getIDTrenoDaNumeroGlobMultiplo(testo, nonTrovato -> { })
                : confrontoScenari.interfacciaOrario.getGestoreTreni().getIDTrenoDaNumeroGlobMultiplo(testo);
        for (TrenoRiferimento treno : treni) {
            String numero = usaFile ? interfacciaFile.getNumeroTreno(treno)
                    : confrontoScenari.interfacciaOrario.getGestoreTreni().getNumeroTreno(treno);
            // Null numbers are skipped and repeats dropped, so the list keeps the first-found
            // order with each number once.
            if (numero != null && !numeri.contains(numero)) {
                numeri.add(numero);
            }
        }
        return numeri;
    }

    final void jButtonApriCircolatoActionPerformed(ActionEvent e) {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setFileFilter(new SimpleFileFilter("xml"));
        // The chooser opens in the folder of the current name. A name with no parent gives null,
        // and JFileChooser then uses its default folder.
        if (!jTextNomeFile.getText().trim().isEmpty()) {
            fileChooser.setCurrentDirectory(new File(jTextNomeFile.getText().trim()).getParentFile());
        }
        // Cancelling leaves the file name as it was.
        if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION && fileChooser.getSelectedFile() != null) {
            jTextNomeFile.setText(fileChooser.getSelectedFile().getAbsolutePath());
        }
    }

    final void jCheckUsaFileActionPerformed(ActionEvent e) {
        checkUsaFile();
    }

    /**
     * The last date follows the first when the first passes it, and the other way round.
     */
    final void datePickerCircolatoDaActionPerformed(ActionEvent e) {
        // A failed setDate is ignored. A successful one leaves both dates equal, which neither
        // date handler changes again.
        Date da = datePickerCircolatoDa.getDate();
        Date a = datePickerCircolatoA.getDate();
        if (da != null && a != null && da.after(a)) {
            try {
                datePickerCircolatoA.setDate(da);
            } catch (Exception ex) {
            }
        }
    }

    final void datePickerCircolatoAActionPerformed(ActionEvent e) {
        Date da = datePickerCircolatoDa.getDate();
        Date a = datePickerCircolatoA.getDate();
        // Mirror of the first-date rule: an earlier last date pulls the first date back to it.
        if (da != null && a != null && a.before(da)) {
            try {
                datePickerCircolatoDa.setDate(a);
            } catch (Exception ex) {
            }
        }
    }

    final void jTextFieldCircolatoDaFocusLost(FocusEvent e) {
        // Text that is not a number, or is negative, is replaced with the last valid first day and
        // nothing else changes.
        Integer giorno = leggiGiorno(jTextFieldCircolatoDa);
        if (giorno == null) {
            jTextFieldCircolatoDa.setText(Integer.toString(giornoFileDa));
            return;
        }
        giornoFileDa = giorno;
        // For example, with days 0 to 2, typing 5 as the first day also moves the last day to 5.
        if (giornoFileA < giornoFileDa) {
            giornoFileA = giornoFileDa;
            jTextFieldCircolatoA.setText(Integer.toString(giornoFileA));
        }
    }

    final void jTextFieldCircolatoAFocusLost(FocusEvent e) {
        Integer giorno = leggiGiorno(jTextFieldCircolatoA);
        if (giorno == null) {
            jTextFieldCircolatoA.setText(Integer.toString(giornoFileA));
            return;
        }
        // For example, with days 3 to 6, typing 1 as the last day also moves the first day to 1.
        giornoFileA = giorno;
        if (giornoFileDa > giornoFileA) {
            giornoFileDa = giornoFileA;
            jTextFieldCircolatoDa.setText(Integer.toString(giornoFileDa));
        }
    }

    private static Integer leggiGiorno(JTextField campo) {
        try {
            // Surrounding spaces are trimmed and leading zeros are accepted, so " 07 " reads as 7.
            // Empty text, negative numbers and values outside int range give null.
            int giorno = Integer.parseInt(campo.getText().trim());
            return giorno >= 0 ? giorno : null;
        } catch (NumberFormatException ex) {
            return null;
        }
    }
}
