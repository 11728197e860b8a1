/*
 * Modal dialog that asks whether to reroute every rule, only the rules passed in, or none. The
 * constructor loads the text bundle and builds the widgets. It then replaces their placeholder
 * texts with localized ones and hides the selected-rules button when the list is empty. Each
 * button's listener calls one handler here. The two reroute handlers pass null or the stored list
 * to BulkRerouteFrame.rerouteRules and then dispose the dialog, while cancel only disposes it.
 */
package com.cymelia.bulkreroute;

import com.cymelia.main.TrenoMain;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

public class RerouteChoiceDialog extends JDialog {

    private final BulkRerouteFrame parent;
    private final List<Rule> selectedRulesIndices;

    private JButton jButtonRerouteAllRules;
    private JButton jButtonRerouteCancel;
    private JButton jButtonRerouteSelectedRules;
    private JLabel jLabelMessage;
    private JPanel jPanel1;

    /**
     * Costruisce il dialog
     * @param parent
     * @param selectedRulesIndices
     */
    public RerouteChoiceDialog(BulkRerouteFrame parent, List<Rule> selectedRulesIndices) {
        // Modal with the frame as owner, so showing the dialog blocks the calling code until the
        // dialog is hidden or disposed.
        super(parent, true);
        this.parent = parent;
        this.selectedRulesIndices = selectedRulesIndices;
        
        // Starts as null, but both failure paths end the process with System.exit(0). The code
        // after the try therefore runs only with a loaded bundle whose version string matches the
        // program's.
        ResourceBundle testi = null;
        try {
            testi = ResourceBundle.getBundle("com.cymelia.base.orario.bulkbulkreroute.testi", TrenoMain.lingua);
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
                // Versione dei testi diversa da quella del programma
                System.exit(0);
            }
        } catch (MissingResourceException ex) {
            // File dei testi mancante o incompleto
            System.exit(0);
        }
        
        // Must run before the setText calls below, which would otherwise dereference fields that
        // are still null.
        initComponents();

        setTitle(testi.getString("BulkBulkRerouteChoiceDialog.title"));
        jLabelMessage.setText(testi.getString("BulkBulkRerouteChoiceDialog.message"));
        jButtonRerouteAllRules.setText(testi.getString("BulkBulkRerouteChoiceDialog.rerouteAll"));
        // The rule count fills argument 0 of the bundle pattern; for example, three selected rules
        // format as 3.
        jButtonRerouteSelectedRules.setText(MessageFormat.format(testi.getString("BulkBulkRerouteChoiceDialog.rerouteSelected"), selectedRulesIndices.size()));
        // With no selected rules, only the reroute-all and cancel buttons remain visible.
        jButtonRerouteSelectedRules.setVisible(!selectedRulesIndices.isEmpty());
        jButtonRerouteCancel.setText(testi.getString("BulkBulkRerouteChoiceDialog.cancel"));

        // Placement uses the size already fixed by pack() in initComponents.
        setLocationRelativeTo(parent);
    }

    private void initComponents() {

        jLabelMessage = new JLabel();
        jPanel1 = new JPanel();
        jButtonRerouteSelectedRules = new JButton();
        jButtonRerouteAllRules = new JButton();
        jButtonRerouteCancel = new JButton();

        // Closing from the title bar disposes the dialog without calling any handler, which has
        // the same effect as cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        // Placeholder texts, overwritten by the constructor once the bundle is loaded.
        jLabelMessage.setText("msg");

        jButtonRerouteSelectedRules.setText("sel");
        jButtonRerouteSelectedRules.addActionListener(new RerouteSelectedListener(this));

        jButtonRerouteAllRules.setText("all");
        jButtonRerouteAllRules.addActionListener(new RerouteAllListener(this));

        jButtonRerouteCancel.setText("canc");
        jButtonRerouteCancel.addActionListener(new RerouteCancelListener(this));

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The three buttons sit in one row. The gaps between them prefer 108 and 109 but may grow
        // to Short.MAX_VALUE, so any extra width spreads the buttons apart.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jButtonRerouteAllRules)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 108, Short.MAX_VALUE)
                .addComponent(jButtonRerouteSelectedRules)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 109, Short.MAX_VALUE)
                .addComponent(jButtonRerouteCancel)
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonRerouteAllRules)
                    .addComponent(jButtonRerouteSelectedRules)
                    .addComponent(jButtonRerouteCancel))
                .addGap(0, 0, 0))
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Growable container gaps on both sides keep the message label centred horizontally.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jLabelMessage)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Vertical spacing is 21 above the message, 18 between the message and the buttons, and 12
        // below the buttons.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(21, 21, 21)
                .addComponent(jLabelMessage)
                .addGap(18, 18, 18)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(12, 12, 12))
        );

        pack();
    }

    void onCancel(ActionEvent evt) {
        dispose();
    }

    /**
     * Passes null instead of a list; only this handler sends null to rerouteRules.
     */
    final void onRerouteAll(ActionEvent evt) {
        applyChoice(null);
    }

    final void onRerouteSelected(ActionEvent evt) {
        applyChoice(selectedRulesIndices);
    }

    /**
     * rerouteRules runs while the dialog is still shown. If it throws, the two closing steps below
     * are skipped and the dialog stays open.
     */
    private void applyChoice(List<Rule> rulesIndices) {
        parent.rerouteRules(rulesIndices);
        setVisible(false);
        dispose();
    }

}
