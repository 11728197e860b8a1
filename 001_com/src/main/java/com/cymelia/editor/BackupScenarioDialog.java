/*
 * Modal dialog that creates a scenario from a backup file. The user picks a .scenarioBackup or
 * .xml file and chooses which data groups to import with check boxes. OK hands the path and flags
 * to a ScenarioImportWorker while a modal LoadingDialog blocks input. Item and action handlers
 * keep the boxes consistent: checking an item also checks what it needs, and those prerequisite
 * boxes are disabled while the item is checked. The outcome arrives through accept, which reports
 * it and closes. Window placement and the last directory used are kept in the shared settings map
 * under the CreaScenarioDaBackup key.
 */
package com.cymelia.editor;

import com.cymelia.fondamentali.ImportState;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.PlaceholderTextField;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.dialogs.LoadingDialog;
import com.cymelia.main.TrenoMain;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

public class BackupScenarioDialog
        extends JDialog
implements TextAcceptor, DocumentHandle {

    private TrenoMain trenoMain;
    /**
     * Resource bundle of the owning selection dialog; the constructor reads every visible label
     * from it.
     */
    private ResourceBundle testi;
    private JButton jButtonAnnulla;
    private JButton jButtonFile;
    private JButton jButtonOK;
    private JCheckBox jCheckBoxAreeSim;
    private JCheckBox jCheckBoxCorridoi;
    private JCheckBox jCheckBoxInfrastrutturaBase;
    private JCheckBox jCheckBoxLayoutStazione;
    private JCheckBox jCheckBoxManovre;
    private JCheckBox jCheckBoxPeriodicita;
    private JCheckBox jCheckBoxRotabili;
    private JCheckBox jCheckBoxTrainVersionHistory;
    private JCheckBox jCheckBoxTreni;
    private JPanel jPanel2;
    /**
     * Holds the backup path, either typed by the user or filled in by onChooseFile; onOk checks
     * that it names an existing file.
     */
    private PlaceholderTextField jTextFile;
    private JCheckBox jcheckBoxTempiTreni;
    /**
     * Created anew each time OK is pressed and hidden again by accept; it is null until OK has
     * been pressed.
     */
    private LoadingDialog loadingDialog;
    /**
     * Owner of this modal dialog; its scenario list is reloaded every time close runs.
     */
    private ScenarioSelectionDialog scenarioSelection;

    public BackupScenarioDialog(ScenarioSelectionDialog scenarioSelection) {
        // The true flag makes the dialog modal over the selection dialog, blocking input there
        // until this dialog is disposed.
        super(scenarioSelection, true);
        this.testi = scenarioSelection.testi;
        this.trenoMain = scenarioSelection.trenoBase.trenoMain;
        this.scenarioSelection = scenarioSelection;
        // initComponents must run first, because it creates the buttons and boxes that the setText
        // calls below relabel, replacing their placeholder texts.
        initComponents();
        Map<String, Object> windowSettings = TrenoMain.defaultData.settings.get("CreaScenarioDaBackup");
        // The settings map is created once and stored back under the key. This lets onChooseFile
        // and close fetch it by the same key with no null check.
        if (windowSettings == null) {
            windowSettings = new HashMap<>();
            TrenoMain.defaultData.settings.put("CreaScenarioDaBackup", windowSettings);
        }
        // Runs after pack in initComponents, so any stored placement is applied to the already
        // sized window.
        WindowPlacement.restoreWindow(this, windowSettings);
        this.setTitle(this.testi.getString("CreaScenarioDaBackup.titolo"));
        this.jButtonOK.setText(this.testi.getString("Generic.OK"));
        this.jButtonAnnulla.setText(this.testi.getString("Generic.Annulla"));
        this.jCheckBoxInfrastrutturaBase.setText(this.testi.getString("CreaScenarioDaBackup.infrastrutturaBase"));
        this.jCheckBoxLayoutStazione.setText(this.testi.getString("CreaScenarioDaBackup.layoutStazione"));
        this.jCheckBoxAreeSim.setText(this.testi.getString("CreaScenarioDaBackup.areeSim"));
        this.jCheckBoxCorridoi.setText(this.testi.getString("CreaScenarioDaBackup.corridoi"));
        this.jCheckBoxRotabili.setText(this.testi.getString("CreaScenarioDaBackup.rotabili"));
        this.jCheckBoxPeriodicita.setText(this.testi.getString("CreaScenarioDaBackup.periodicita"));
        this.jcheckBoxTempiTreni.setText(this.testi.getString("CreaScenarioDaBackup.tempiTreni"));
        this.jCheckBoxTreni.setText(this.testi.getString("CreaScenarioDaBackup.treni"));
        this.jCheckBoxManovre.setText(this.testi.getString("CreaScenarioDaBackup.manovre"));
        this.jButtonFile.setText(this.testi.getString("CreaScenarioDaBackup.selezionaFile"));
        this.jCheckBoxTrainVersionHistory.setText(this.testi.getString("CreaScenarioDaBackup.versioniAttivate"));
    }


    private void initComponents() {
        this.jButtonOK = new JButton();
        this.jButtonAnnulla = new JButton();
        this.jPanel2 = new JPanel();
        this.jCheckBoxLayoutStazione = new JCheckBox();
        this.jCheckBoxPeriodicita = new JCheckBox();
        this.jCheckBoxCorridoi = new JCheckBox();
        this.jCheckBoxRotabili = new JCheckBox();
        this.jCheckBoxAreeSim = new JCheckBox();
        this.jCheckBoxManovre = new JCheckBox();
        this.jCheckBoxInfrastrutturaBase = new JCheckBox();
        this.jCheckBoxTreni = new JCheckBox();
        this.jcheckBoxTempiTreni = new JCheckBox();
        this.jTextFile = new PlaceholderTextField();
        this.jButtonFile = new JButton();
        this.jCheckBoxTrainVersionHistory = new JCheckBox();
        // The value 2 is WindowConstants.DISPOSE_ON_CLOSE. The window listener added next still
        // routes closing through close, so settings are saved and the owner reloads.
        this.setDefaultCloseOperation(2);
        this.addWindowListener(new BackupDialogWindowListener(this));
        this.jButtonOK.setText("jButton1");
        this.jButtonOK.addActionListener(new BackupDialogOkListener(this));
        this.jButtonAnnulla.setText("jButton2");
        this.jButtonAnnulla.addActionListener(new BackupDialogCancelListener(this));
        this.jPanel2.setBorder(BorderFactory.createEtchedBorder());
        // Initial state: all nine data boxes are checked and version history is not. Base
        // infrastructure, layout, periodicity, rolling stock and trains start disabled, which is
        // what updateFieldsEnabled computes when every data box is checked.
        this.jCheckBoxLayoutStazione.setSelected(true);
        this.jCheckBoxLayoutStazione.setText("jcb Layout Stazione");
        this.jCheckBoxLayoutStazione.setEnabled(false);
        // Item listeners fire on programmatic setSelected calls that change state, so one user
        // click can cascade through several of the handlers below.
        this.jCheckBoxLayoutStazione.addItemListener(new BackupDialogLayoutItemListener(this));
        this.jCheckBoxPeriodicita.setSelected(true);
        this.jCheckBoxPeriodicita.setText("jcb Periodicita");
        this.jCheckBoxPeriodicita.setEnabled(false);
        this.jCheckBoxCorridoi.setSelected(true);
        this.jCheckBoxCorridoi.setText("jcb Corridoi");
        // No code calls setSelected on the corridors box, so an ActionListener catches every
        // change to it.
        this.jCheckBoxCorridoi.addActionListener(new BackupDialogCorridoiListener(this));
        this.jCheckBoxRotabili.setSelected(true);
        this.jCheckBoxRotabili.setText("jcb Rotabili");
        this.jCheckBoxRotabili.setEnabled(false);
        this.jCheckBoxAreeSim.setSelected(true);
        this.jCheckBoxAreeSim.setText("jcb AreeSimulazione");
        this.jCheckBoxAreeSim.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                BackupScenarioDialog.this.onAreeSimChanged(e);
            }
        });
        this.jCheckBoxManovre.setSelected(true);
        this.jCheckBoxManovre.setText("jcb Manovre");
        this.jCheckBoxManovre.addItemListener(new BackupDialogManovreListener(this));
        this.jCheckBoxInfrastrutturaBase.setSelected(true);
        this.jCheckBoxInfrastrutturaBase.setText("jcb Infrastruttura base");
        this.jCheckBoxInfrastrutturaBase.setEnabled(false);
        this.jCheckBoxTreni.setSelected(true);
        this.jCheckBoxTreni.setText("jcb Treni");
        this.jCheckBoxTreni.setEnabled(false);
        this.jCheckBoxTreni.addItemListener(new BackupDialogTreniListener(this));
        this.jcheckBoxTempiTreni.setSelected(true);
        // The train times box has no listener and is never disabled, so it is imported or skipped
        // on its own.
        this.jcheckBoxTempiTreni.setText("jCheckBox1");
        GroupLayout jPanel2Layout = new GroupLayout(this.jPanel2);
        this.jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel2Layout.createSequentialGroup().addContainerGap().addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.jCheckBoxAreeSim).addComponent(this.jCheckBoxCorridoi).addComponent(this.jCheckBoxLayoutStazione).addComponent(this.jCheckBoxInfrastrutturaBase).addComponent(this.jCheckBoxPeriodicita).addComponent(this.jCheckBoxTreni).addComponent(this.jCheckBoxManovre).addComponent(this.jCheckBoxRotabili).addComponent(this.jcheckBoxTempiTreni)).addGap(100, 100, 100)));
        // The vertical group sets the top-to-bottom order, from base infrastructure down to
        // manoeuvres. This order differs from the order listed in the horizontal group.
        jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel2Layout.createSequentialGroup().addContainerGap().addComponent(this.jCheckBoxInfrastrutturaBase).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.jCheckBoxLayoutStazione).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.jCheckBoxAreeSim).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.jCheckBoxCorridoi).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.jCheckBoxRotabili).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.jCheckBoxPeriodicita).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.jcheckBoxTempiTreni).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.jCheckBoxTreni).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.jCheckBoxManovre).addContainerGap(-1,32767)));
        this.jButtonFile.setText("jButton1");
        this.jButtonFile.addActionListener(new BackupDialogFileListener(this));
        this.jCheckBoxTrainVersionHistory.setText("vers hist");
        this.jCheckBoxTrainVersionHistory.addActionListener(new BackupDialogVersionListener(this));
        GroupLayout layout = new GroupLayout(this.getContentPane());
        this.getContentPane().setLayout(layout);
        // In these groups -1 is GroupLayout.DEFAULT_SIZE, -2 is PREFERRED_SIZE and 32767 is
        // Short.MAX_VALUE. The path field and the panel therefore stretch with the window, and the
        // flexible gap pushes OK and Cancel to opposite sides.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(this.jCheckBoxTrainVersionHistory).addGap(0, 0,32767)).addGroup(layout.createSequentialGroup().addComponent(this.jButtonOK).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1,32767).addComponent(this.jButtonAnnulla)).addComponent(this.jPanel2, -1, -1,32767).addGroup(layout.createSequentialGroup().addComponent(this.jTextFile, -1, -1,32767).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.jButtonFile))).addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING,layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.jTextFile, -2, -1, -2).addComponent(this.jButtonFile)).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(this.jCheckBoxTrainVersionHistory).addGap(18, 18, 18).addComponent(this.jPanel2, -1, -1,32767).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.jButtonOK).addComponent(this.jButtonAnnulla)).addContainerGap()));
        this.pack();
    }


    void onCancel(ActionEvent e) {
        this.close();
    }


    void onOk(ActionEvent e) {
        // A path that names no existing file shows the error and leaves the dialog open, so the
        // user can pick another file.
        if (!new File(this.jTextFile.getText()).exists()) {
            Dialogs.showMessageWithType(this, this.testi.getString("CreaScenarioDaBackup.nessunFileSelezionato"), this.testi.getString("CreaScenarioDaBackup.errore"), Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }
        // The boolean arguments are positional and must stay in the worker constructor's order.
        // That order is: version history, rolling stock, base infrastructure, station layout,
        // corridors, train times, trains, periodicity, manoeuvres, simulation areas, then a fixed
        // false.
        new ScenarioImportWorker(this.jTextFile.getText(), this,this.scenarioSelection, this.jCheckBoxTrainVersionHistory.isSelected(), this.jCheckBoxRotabili.isSelected(), this.jCheckBoxInfrastrutturaBase.isSelected(), this.jCheckBoxLayoutStazione.isSelected(), this.jCheckBoxCorridoi.isSelected(), this.jcheckBoxTempiTreni.isSelected(), this.jCheckBoxTreni.isSelected(), this.jCheckBoxPeriodicita.isSelected(), this.jCheckBoxManovre.isSelected(), this.jCheckBoxAreeSim.isSelected(), false).execute();
        // execute is called before the loading dialog is shown. setVisible(true) on a modal dialog
        // blocks this handler until the dialog is hidden, which accept does.
        this.loadingDialog = new LoadingDialog(null, true);
        this.loadingDialog.setVisible(true);
    }


    void onWindowClosing(WindowEvent e) {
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
        // Cancel, the window close button and accept all reach this method. Each of those exits
        // therefore saves placement into the map the constructor ensured, and makes the selection
        // dialog reload its scenario list.
        WindowPlacement.saveWindowState(this, TrenoMain.defaultData.settings.get("CreaScenarioDaBackup"));
        this.dispose();
        this.scenarioSelection.reloadScenarios();
    }

    @Override
    public void accept(String result) {
        // Hiding the loading dialog releases the onOk call that is blocked in setVisible(true).
        this.loadingDialog.setVisible(false);
        ImportState.reset();
        // A null result means success; any other string is error text and is shown as it is.
        if (result != null){
            // On failure the worker has deleted the partly created scenario, so no half-imported
            // scenario stays in the list.
            Dialogs.showMessageWithType(this, result, "", Dialogs.ERROR_MESSAGE_TYPE);
        } else {
            Dialogs.showMessageWithType(this, this.testi.getString("CreaScenarioDaBackup.finito"), "", Dialogs.INFORMATION_MESSAGE_TYPE);
        }
        // The dialog closes after either message, success or error.
        this.close();
    }

    /**
     * Station layout needs base infrastructure, so checking layout checks that box too. Unchecking
     * layout removes nothing; the enable pass then decides whether base infrastructure may be
     * unchecked.
     */
    void onLayoutStazioneChanged(ItemEvent e) {
        if (this.jCheckBoxLayoutStazione.isSelected()) {
            this.jCheckBoxInfrastrutturaBase.setSelected(true);
        }
        this.updateFieldsEnabled();
    }

    /**
     * Same rule for simulation areas. Base infrastructure has no listener, so selecting it here
     * starts no further cascade.
     */
    private void onAreeSimChanged(ItemEvent e) {
        if (this.jCheckBoxAreeSim.isSelected()) {
            this.jCheckBoxInfrastrutturaBase.setSelected(true);
        }
        this.updateFieldsEnabled();
    }

    /**
     * This handler updates enablement before checking base infrastructure, unlike the others. The
     * order does not change the result, because base infrastructure's enable state depends on
     * corridors, not on its own selection.
     */
    void onCorridoiChanged(ActionEvent e) {
        this.updateFieldsEnabled();
        if (this.jCheckBoxCorridoi.isSelected()) {
            this.jCheckBoxInfrastrutturaBase.setSelected(true);
        }
    }


    /**
     * Checking manoeuvres forces trains and everything trains need. If station layout or trains
     * change state here, their item listeners run onLayoutStazioneChanged and onTreniChanged, each
     * of which also calls updateFieldsEnabled. The final call below sees the finished state.
     */
    void onManovreChanged(ItemEvent e) {
        if (this.jCheckBoxManovre.isSelected()) {
            this.jCheckBoxInfrastrutturaBase.setSelected(true);
            this.jCheckBoxLayoutStazione.setSelected(true);
            this.jCheckBoxRotabili.setSelected(true);
            this.jCheckBoxPeriodicita.setSelected(true);
            this.jCheckBoxTreni.setSelected(true);
        }
        this.updateFieldsEnabled();
    }

    /**
     * Example: manoeuvres is unchecked and trains is enabled. Checking trains checks layout,
     * rolling stock and periodicity. updateFieldsEnabled then disables those three and base
     * infrastructure, so they stay locked while trains is on.
     */
    void onTreniChanged(ItemEvent e) {
        if (this.jCheckBoxTreni.isSelected()) {
            this.jCheckBoxInfrastrutturaBase.setSelected(true);
            this.jCheckBoxLayoutStazione.setSelected(true);
            this.jCheckBoxRotabili.setSelected(true);
            this.jCheckBoxPeriodicita.setSelected(true);
        }
        this.updateFieldsEnabled();
    }

    /**
     * The chooser opens single files only: dialog type 0 is OPEN_DIALOG and selection mode 0 is
     * FILES_ONLY. With the all-files filter removed, only the two backup extensions are offered.
     */
    final void onChooseFile(ActionEvent e) {
        JFileChooser fc = new JFileChooser();
        fc.setAcceptAllFileFilterUsed(false);
        fc.setDialogType(0);
        fc.setMultiSelectionEnabled(false);
        fc.setFileSelectionMode(0);
        String[] extentions = new String[]{".scenarioBackup", ".xml"};
        fc.setFileFilter(new SimpleFileFilter(extentions));
        // A directory saved by an earlier choice is reopened. It is stored as a File, hence the
        // cast.
        if (TrenoMain.defaultData.settings.get("CreaScenarioDaBackup").get("Directory") != null) {
            fc.setCurrentDirectory((File)TrenoMain.defaultData.settings.get("CreaScenarioDaBackup").get("Directory"));
        }
        int returnVal = fc.showOpenDialog(this);
        // 0 is APPROVE_OPTION. If the user cancels, the path field and the stored directory stay
        // as they were.
        if (returnVal == 0) {
            File fileScenario = fc.getSelectedFile();
            String filepath = fileScenario.getPath();
            // The parent directory is remembered for the next chooser, and the absolute path goes
            // into the field that onOk checks.
            TrenoMain.defaultData.settings.get("CreaScenarioDaBackup").put("Directory", fc.getSelectedFile().getParentFile());
            this.jTextFile.setText(fc.getSelectedFile().getAbsolutePath());
        }
    }

    final void onVersionChanged(ActionEvent e) {
        // The warning appears only when the box is turned on; turning it off shows nothing.
        if (this.jCheckBoxTrainVersionHistory.isSelected()) {
            Dialogs.showMessage(this, this.testi.getString("CreaScenario.warningStoricoModifiche"), Dialogs.WARNING_MESSAGE_TYPE);
        }
    }

    /**
     * Only enablement changes here, never selection. Each box is locked while something that needs
     * it is checked, along the chain manoeuvres, trains, then layout, rolling stock and
     * periodicity. Example: unchecking manoeuvres enables trains, and unchecking trains then
     * enables layout, rolling stock and periodicity. Base infrastructure stays locked while
     * corridors or simulation areas remain checked.
     */
    private void updateFieldsEnabled() {
        this.jCheckBoxTreni.setEnabled(!this.jCheckBoxManovre.isSelected());
        this.jCheckBoxPeriodicita.setEnabled(!this.jCheckBoxTreni.isSelected());
        this.jCheckBoxRotabili.setEnabled(!this.jCheckBoxTreni.isSelected());
        this.jCheckBoxLayoutStazione.setEnabled(!this.jCheckBoxTreni.isSelected());
        // l'infrastruttura base resta bloccata finché è selezionato un elemento che la richiede
        this.jCheckBoxInfrastrutturaBase.setEnabled(!(this.jCheckBoxLayoutStazione.isSelected() || this.jCheckBoxCorridoi.isSelected()
                || this.jCheckBoxAreeSim.isSelected() || this.jCheckBoxTreni.isSelected()));
    }

}
