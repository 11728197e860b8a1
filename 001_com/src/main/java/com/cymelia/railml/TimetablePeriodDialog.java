/*
 * Shows a list of timetable periods and lets the user pick one. Each period is a Cell2 whose row
 * identifies it and whose value and format hold its start and end dates as text. The full
 * constructor builds a readable label for each period and keeps the labels in a case-insensitive
 * sorted map back to their Cell2, then fills the list from that map. OK stores the chosen row in
 * timetablePeriod and checks the dates against the scenario; cancel or a refused confirmation
 * leaves the field null. Window placement is restored on opening and saved on close under a fixed
 * module key.
 */
package com.cymelia.railml;

import com.cymelia.editor.TrenoBase;
import com.cymelia.railml.model.Cell2;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javax.swing.DefaultListModel;

/**
 * Questa finestra permette di selezionare un {@code timetablePeriod}.
 * <p>
 * La scelta viene confermata con il tasto {@code OK}; se il periodo non coincide
 * con lo scenario viene chiesta conferma.
 */
public class TimetablePeriodDialog extends javax.swing.JDialog implements com.cymelia.fondamentali.DocumentHandle {

    /**
     * This is the key under which this dialog's placement is kept in the shared windowStates map.
     */
    private static final String nomeModulo = "SelezioneTimetablePeriodDialog";

    /**
     * Builds only the bare form: no texts, no periods and no restored placement.
     */
    public TimetablePeriodDialog(final java.awt.Frame parent, final boolean modal) {
        super(parent, modal);
        this.initComponents();
    }

    ResourceBundle testi;
    private TrenoBase trenoBase;

    /**
     * Because of the case-insensitive order, two labels that differ only by case share one key, so
     * the later period replaces the earlier one.
     */
    TreeMap<String,Cell2> mapTimetablePeriods = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    /**
     * testi must contain every key read here. The list shows periods in the map's sorted label
     * order, not in the order of the collection passed in.
     */
    public TimetablePeriodDialog(final com.cymelia.fondamentali.dialogs.BaseFrame parent, final boolean modal, final Collection<Cell2> timetablePeriods, final ResourceBundle testi, final TrenoBase trenoBase) {
        super(parent, modal);
        this.testi = testi;
        this.trenoBase = trenoBase;

        this.initComponents();

        this.jButtonOK.setText(testi.getString("Generic.OK"));
        this.jButtonAnnulla.setText(testi.getString("Generic.Annulla"));

        this.setTitle(testi.getString("RailMLImport.selezionaTimetablePeriod"));

        //---------------------------------------

        DefaultListModel<String> m = new DefaultListModel<>();
        for (Cell2 timetablePeriod : timetablePeriods) {
            // A label is built from the parts that are present. For example, column C, value V and
            // format F give "C (V -> F)", and with only V present the result is "C (V ->
            // unknown)", using the unknown text from testi.
            String label = "";
            if (timetablePeriod.column != null) {
                label += timetablePeriod.column + " ";
            }
            if (timetablePeriod.value != null && timetablePeriod.format != null) {
                label += "(" + timetablePeriod.value + " -> " + timetablePeriod.format + ")";
            } else {
                if (timetablePeriod.value != null) {
                    label += "(" + timetablePeriod.value + " -> " + testi.getString("RailMLImport.sconosciuto") + ")";
                }
                if (timetablePeriod.format != null) {
                    label += "(" + testi.getString("RailMLImport.sconosciuto") + " -> " + timetablePeriod.format + ")";
                }
            }
            // With no column, value or format, the label falls back to the unknown text followed
            // by the row, so such entries stay apart as long as their rows differ.
            if (label.isEmpty()) {
                label += testi.getString("RailMLImport.sconosciuto") + timetablePeriod.row;
            }
            this.mapTimetablePeriods.put(label, timetablePeriod);
        }
        // Walking the key set adds the labels in sorted order.
        for (String key : mapTimetablePeriods.keySet()) {
            m.addElement(key);
        }
        this.jList1.setModel(m);

        //---------------------------------------

        if (this.jList1.getModel().getSize() > 0) {
            this.jList1.setSelectedIndex(0);
        }

        // This runs after initComponents has packed the form, so any stored placement is applied
        // to the finished layout.
        this.restoreWindowState();
    }

    private void restoreWindowState() {
        // An empty state map is created for this module on first use, so saveWindowState later
        // finds an entry to write into.
        if (!com.cymelia.main.TrenoMain.defaultData.windowStates.containsKey(this.nomeModulo)) {
            com.cymelia.main.TrenoMain.defaultData.windowStates.put(this.nomeModulo, new java.util.HashMap<String,Object>());
        }
        com.cymelia.fondamentali.WindowPlacement.restoreWindow(this, com.cymelia.main.TrenoMain.defaultData.windowStates.get(this.nomeModulo));
    }

    private void saveWindowState() {
        // The entry read here is created by restoreWindowState, which the full constructor calls.
        com.cymelia.fondamentali.WindowPlacement.saveWindowState(this, com.cymelia.main.TrenoMain.defaultData.windowStates.get(this.nomeModulo));
    }

    /**
     * Holds the outcome: the chosen period's row, or null after cancel or a declined confirmation.
     */
    String timetablePeriod = null;

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        jList1 = new javax.swing.JList<>();
        jButtonOK = new javax.swing.JButton();
        jButtonAnnulla = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jScrollPane1.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        jList1.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jScrollPane1.setViewportView(jList1);

        jButtonOK.setText("jButton1");
        // OK and cancel go through small listener classes to onOk and onCancel.
        jButtonOK.addActionListener(new com.cymelia.railml.TimetablePeriodOkListener(this));

        jButtonAnnulla.setText("jButton2");
        jButtonAnnulla.addActionListener(new com.cymelia.railml.TimetablePeriodCancelListener(this));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonOK)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonAnnulla)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonOK)
                    .addComponent(jButtonAnnulla))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>

    final void onCancel(final ActionEvent e) {
        // Clearing the field before closing is what marks the dialog as cancelled.
        this.timetablePeriod = null;
        this.close();
    }

    final void onOk(final ActionEvent e) {

        // The selected list entry is a map key, so the lookup returns its Cell2.
        Cell2 timetablePeriod = this.mapTimetablePeriods.get(this.jList1.getSelectedValue());

        // The row is set before the checks, so it survives a parse failure and is reset to null
        // only when the user declines.
        this.timetablePeriod = timetablePeriod.row;

        try {

            Date startDate = RailMLImporter.dateFormat.parse(timetablePeriod.value);
            Date endDate = RailMLImporter.dateFormat.parse(timetablePeriod.format);

            // Both offsets count days from the scenario start, as DateUtils2.daysBetween computes
            // them, and are then compared with the scenario's durata.
            final int startOffset = com.cymelia.database.DateUtils2.daysBetween(this.trenoBase.scenario.dataInizio, startDate);
            final int endOffset = com.cymelia.database.DateUtils2.daysBetween(this.trenoBase.scenario.dataInizio, endDate);

            // Se il periodo non rientra nello scenario, o non coincide con esso, si chiede conferma
            if (endOffset < 0 || startOffset >= this.trenoBase.scenario.durata) {
                // The period counts as outside when it ends before the scenario starts or starts
                // on or after day durata. For example, with durata 7, a startOffset of 7 is
                // already outside.
                if (com.cymelia.fondamentali.dialogs.Dialogs.askYesNo(this, this.testi.getString("RailMLImport.timetablePeriodEsternoAScenario"), this.testi.getString("RailMLImport.timetablePeriodEsternoAScenarioTitolo"), com.cymelia.fondamentali.dialogs.Dialogs.YES_NO_OPTION_TYPE) != com.cymelia.fondamentali.dialogs.Dialogs.YES_RESULT) {
                    // Declining clears the choice and returns without closing, so the user can
                    // pick another period.
                    this.timetablePeriod = null;
                    return;
                }
            } else {
                // The period is inside the scenario but not identical to it. For example, with
                // durata 7, offsets 0 and 7 pass without a question, while offsets 0 and 5 ask for
                // confirmation.
                if (startOffset != 0 || endOffset != this.trenoBase.scenario.durata) {
                    if (com.cymelia.fondamentali.dialogs.Dialogs.askYesNo(this, this.testi.getString("RailMLImport.timetablePeriodNonCombacia"), this.testi.getString("RailMLImport.timetablePeriodNonCombaciaTitolo"), com.cymelia.fondamentali.dialogs.Dialogs.YES_NO_OPTION_TYPE) != com.cymelia.fondamentali.dialogs.Dialogs.YES_RESULT) {
                        this.timetablePeriod = null;
                        return;
                    }
                }
            }
        } catch (Exception ex) {
            // On a parse error the dates cannot be checked, so the chosen row is kept and the
            // dialog closes.
            ex.printStackTrace();
        }

        // Reached after a yes answer, when no question was needed, or after a parse error.
        this.close();
    }

    @Override
    public void print() {
    }

    @Override
    public void save() {
    }

    @Override
    public void close() {
        // Both the cancel path and the accepted OK path end here, so placement is saved on each
        // close through this method.
        this.saveWindowState();
        this.dispose();
    }

    // Variables declaration
    private javax.swing.JButton jButtonAnnulla;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JList<String> jList1;
    private javax.swing.JScrollPane jScrollPane1;
    // End of variables declaration

}
