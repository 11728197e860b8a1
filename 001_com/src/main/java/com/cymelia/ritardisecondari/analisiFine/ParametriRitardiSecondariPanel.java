/*
 * Panel that edits the five parameters of the secondary-delay calculation and keeps its own
 * accepted copy of each, which the getters return. After construction, initialize must be called
 * to load the localized labels from the resource bundle, store the starting values and fill the
 * fields; before that the labels show English defaults and the getters return 0 or false. Each
 * text field is parsed when it loses focus, and its value is copied into the matching field only
 * if the text is a valid int; otherwise the text reverts to the last accepted value. The checkbox
 * copies its state on every action event.
 */
package com.cymelia.ritardisecondari.analisiFine;

import com.cymelia.main.TrenoMain;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.DecimalFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * Pannello per l'impostazione dei parametri per il calcolo avanzato
 * dei ritardi secondari associato a AnalisiRitardiSecondariFine.
 * @see AnalisiRitardiSecondariFine
 */
@SuppressWarnings("serial")
public class ParametriRitardiSecondariPanel extends JPanel {

    /* Frame a cui questo pannello è associato
     */
    private AnalisiRitardiSecondariFine parent;

    /* Valori dei parametri per i ritardi secondari
     */
    private int soglia;
    /**
     * Together with soglia, these fields are the only values the getters return; they change only
     * in initialize and in the focus and action handlers, never by reading the components
     * directly.
     */
    private int occupazioneBinario;
    private int separazioneMassima;
    private int tempoInversioneMassimo;
    private boolean perGiornata;

    /**
     * Creates new form ParametriRitardiSecondariPanel
     */
    public ParametriRitardiSecondariPanel() {
        // Components are created here with English placeholder texts; initialize overwrites the
        // texts and values, so the panel is not complete until it has been called.
        initComponents();
    }

    /**
     * Inizializza questo pannello per l'inserimento dei parametri
     * per il calcolo avanzato dei ritardi secondari.
     * @param parent Frame principale di questa classe
     * @param soglia Soglia di propagazione iniziale
     * @param occupazioneBinario Limite superiore per l'occupazione di
     * un binario da parte di un treno
     * @param separazioneMassima Limite superiore per un intervallo fra
     * categorie simili
     * @param tempoInversioneMassimo  Limite superiore per un tempo di
     * inversione
     * @param perGiornata true se si vuole il calcolo giorno per giorno
     */
    void initialize(AnalisiRitardiSecondariFine parent,
                    int soglia,
                    int occupazioneBinario,
                    int separazioneMassima,
                    int tempoInversioneMassimo,
                    boolean perGiornata) {

        this.parent = parent;

        // La versione del resource-bundle deve coincidere con quella
        // del programma, altrimenti il programma termina
        ResourceBundle testi = null;
        // Both a bundle missing for the current language and a bundle whose VersioneProgramma
        // differs from the program version end the whole JVM with status 0, so the getString calls
        // below run only on a matching bundle.
        try {
            testi = 
            ResourceBundle.getBundle("com.cymelia.ritardisecondari.analisiFine.testi",
                                     TrenoMain.lingua);
            String vp = testi.getString("VersioneProgramma");
            if (!vp.equals(TrenoMain.versioneProgramma)) {
                System.exit(0);
            }
        } catch (MissingResourceException exc) {
            System.exit(0);
        }

        // Lingua per i componenti
        jLabelSoglia.setText(testi.getString("ParametriRitardiSecondariPanel.soglia"));
        // Each key must be present in the bundle; getString throws MissingResourceException for a
        // missing key, and here that is outside the try block.
        jLabelOccupazioneBinario.setText(testi.getString("ParametriRitardiSecondariPanel.occupazioneBinario"));
        jLabelSeparazioneMassima.setText(testi.getString("ParametriRitardiSecondariPanel.separazioneMassima"));
        jLabelTempoInversioneMassimo.setText(testi.getString("ParametriRitardiSecondariPanel.tempoInversioneMassimo"));
        jComboBoxPerGiornata.setText(testi.getString("ParametriRitardiSecondariPanel.perGiornata"));

        // Valore dei parametri
        this.soglia = soglia;
        // These assignments set the accepted values before the fields are filled, so a later
        // failed parse reverts to these numbers.
        this.occupazioneBinario = occupazioneBinario;
        this.separazioneMassima = separazioneMassima;
        this.tempoInversioneMassimo = tempoInversioneMassimo;
        this.perGiornata = perGiornata;

        // Inizializzazione dei componenti
        jTextFieldSoglia.setText("" + soglia);
        jTextFieldOccupazioneBinario.setText("" + occupazioneBinario);
        jTextFieldSeparazioneMassima.setText("" + separazioneMassima);
        jTextFieldTempoInversioneMassimo.setText("" + tempoInversioneMassimo);
        // setSelected changes the box state without firing the action listener, so perGiornata is
        // taken from the parameter above rather than from the handler.
        jComboBoxPerGiornata.setSelected(perGiornata);
    }

    /**
     * Getter della soglia.
     * @return soglia
     */
    public int getSoglia() {
        // Returns the last value accepted on focus loss, not the text currently in the field; text
        // typed while the field still has focus is not yet reflected.
        return soglia;
    }

    /**
     * Getter dell'occupazione di un binario.
     * @return occupazione binario di stazione da parte di un treno
     */
    public int getOccupazioneBinario() {
        return occupazioneBinario;
    }

    /**
     * Getter della separazione massima fra categorie simili.
     * @return separazione massima
     */
    public int getSeparazioneMassima() {
        return separazioneMassima;
    }

    /**
     * Getter del tempo di inversione massimo.
     * @return tempo di inversione
     */
    public int getTempoInversioneMinimo() {
        // Returns the value accepted for the maximum turnback field, tempoInversioneMassimo.
        return tempoInversioneMassimo;
    }

    /**
     * Getter del flag perGiornata.
     * @return true se il calcolo va effettuato per ogni giorno singolarmente
     */
    public boolean isPerGiornata() {
        return perGiornata;
    }

    /**
     * Builds four label/field rows plus one checkbox and lays them out with GroupLayout; the
     * component fields are declared without initializers, so the objects assigned here are kept.
     */
    private void initComponents() {

        jLabelSoglia = new JLabel();
        jTextFieldSoglia = new JFormattedTextField();
        jComboBoxPerGiornata = new JCheckBox();
        jLabelOccupazioneBinario = new JLabel();
        jTextFieldOccupazioneBinario = new JFormattedTextField();
        jLabelSeparazioneMassima = new JLabel();
        jTextFieldSeparazioneMassima = new JFormattedTextField();
        jLabelTempoInversioneMassimo = new JLabel();
        jTextFieldTempoInversioneMassimo = new JFormattedTextField();

        jLabelSoglia.setText("delay propagation threshold");

        // The pattern "#0" shows whole numbers with at least one digit, e.g. 0 as "0" and 120 as
        // "120"; validation of the value is done by Integer.parseInt in the focus handler.
        jTextFieldSoglia.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0"))));
        jTextFieldSoglia.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jTextFieldSogliaFocusLost(evt);
            }
        });

        jComboBoxPerGiornata.setText("(slow!) calculate daily connections");
        // Trailing alignment with the text leading puts the label text on the left and the box on
        // the right, so the box lines up with the right edge of the column.
        jComboBoxPerGiornata.setHorizontalAlignment(SwingConstants.TRAILING);
        jComboBoxPerGiornata.setHorizontalTextPosition(SwingConstants.LEADING);
        // Zero right margin keeps the box flush with the right edge of the text fields above it.
        jComboBoxPerGiornata.setMargin(new Insets(2, 2, 2, 0));
        jComboBoxPerGiornata.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jComboBoxPerGiornataActionPerformed(evt);
            }
        });

        jLabelOccupazioneBinario.setText("standard track occupation");

        jTextFieldOccupazioneBinario.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0"))));
        jTextFieldOccupazioneBinario.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jTextFieldOccupazioneBinarioFocusLost(evt);
            }
        });

        jLabelSeparazioneMassima.setText("maximum separation");

        jTextFieldSeparazioneMassima.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0"))));
        jTextFieldSeparazioneMassima.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jTextFieldSeparazioneMassimaFocusLost(evt);
            }
        });

        jLabelTempoInversioneMassimo.setText("maximum turnback time");

        jTextFieldTempoInversioneMassimo.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0"))));
        jTextFieldTempoInversioneMassimo.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jTextFieldTempoInversioneMassimoFocusLost(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Horizontally, the labels form one right-aligned column and the fields a second column 40
        // pixels wide; the trailing container gap is at least 202 pixels and takes up any extra
        // width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(11, 11, 11)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelOccupazioneBinario, GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabelSeparazioneMassima, GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabelTempoInversioneMassimo, GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabelSoglia, GroupLayout.Alignment.TRAILING))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jTextFieldTempoInversioneMassimo, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jTextFieldSeparazioneMassima, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE))
                                .addComponent(jTextFieldOccupazioneBinario, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE))
                            .addComponent(jTextFieldSoglia, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)))
                    .addComponent(jComboBoxPerGiornata, GroupLayout.Alignment.TRAILING))
                .addContainerGap(202, Short.MAX_VALUE))
        );
        // Vertically, each label sits on its field's baseline, labels other than the first are
        // fixed at 14 pixels high, an unrelated gap precedes the checkbox, and the bottom gap of
        // at least 161 pixels absorbs extra height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelSoglia)
                    .addComponent(jTextFieldSoglia, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextFieldOccupazioneBinario, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelOccupazioneBinario, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextFieldSeparazioneMassima, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelSeparazioneMassima, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextFieldTempoInversioneMassimo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelTempoInversioneMassimo, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(jComboBoxPerGiornata)
                .addContainerGap(161, Short.MAX_VALUE))
        );
    }

    /**
     * Parses the field text as an int: "30" sets soglia to 30, "-5" is accepted as -5, while "",
     * "3.5", "12a" or "99999999999" (beyond int range) throw, the text is reset to the previous
     * soglia and the method returns early so soglia stays unchanged.
     */
    final void jTextFieldSogliaFocusLost(FocusEvent evt) {
        Integer nuovoValore = null;
        try {
            nuovoValore = Integer.parseInt(jTextFieldSoglia.getText());
        } catch (Exception exc) {
            jTextFieldSoglia.setText("" + soglia);
            return;
        }
        soglia = nuovoValore;
    }

    /**
     * The stored flag follows every click, so isPerGiornata reflects the box state as soon as it
     * changes.
     */
    final void jComboBoxPerGiornataActionPerformed(ActionEvent evt) {
        perGiornata = jComboBoxPerGiornata.isSelected();
    }

    /**
     * Same parse-or-revert rule as the threshold field: only text that Integer.parseInt accepts
     * replaces occupazioneBinario; any other text is overwritten with the previous value.
     */
    final void jTextFieldOccupazioneBinarioFocusLost(FocusEvent evt) {
        Integer nuovoValore = null;
        try {
            nuovoValore = Integer.parseInt(jTextFieldOccupazioneBinario.getText());
        } catch (Exception exc) {
            jTextFieldOccupazioneBinario.setText("" + occupazioneBinario);
            return;
        }
        occupazioneBinario = nuovoValore;
    }

    /**
     * Same parse-or-revert rule: an invalid or out-of-range entry is replaced by the previous
     * separazioneMassima, which stays unchanged.
     */
    final void jTextFieldSeparazioneMassimaFocusLost(FocusEvent evt) {
        Integer nuovoValore = null;
        try {
            nuovoValore = Integer.parseInt(jTextFieldSeparazioneMassima.getText());
        } catch (Exception exc) {
            jTextFieldSeparazioneMassima.setText("" + separazioneMassima);
            return;
        }
        separazioneMassima = nuovoValore;
    }

    /**
     * Same parse-or-revert rule for the turnback field; tempoInversioneMassimo changes only after
     * a successful parse.
     */
    final void jTextFieldTempoInversioneMassimoFocusLost(FocusEvent evt) {
        Integer nuovoValore = null;
        try {
            nuovoValore = Integer.parseInt(jTextFieldTempoInversioneMassimo.getText());
        } catch (Exception exc) {
            jTextFieldTempoInversioneMassimo.setText("" + tempoInversioneMassimo);
            return;
        }
        tempoInversioneMassimo = nuovoValore;
    }

    private JLabel jLabelOccupazioneBinario;
    private JLabel jLabelSeparazioneMassima;
    private JLabel jLabelSoglia;
    private JLabel jLabelTempoInversioneMassimo;
    private JCheckBox jComboBoxPerGiornata;
    private JFormattedTextField jTextFieldOccupazioneBinario;
    private JFormattedTextField jTextFieldSeparazioneMassima;
    private JFormattedTextField jTextFieldSoglia;
    private JFormattedTextField jTextFieldTempoInversioneMassimo;
}
