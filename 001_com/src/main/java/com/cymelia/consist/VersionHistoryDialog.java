/*
 * Modal dialog listing the stored versions of one train, or of one family when no train is given,
 * and restoring the selected one. The full constructor checks the text bundle, builds the Swing
 * form, restores the saved window placement, obtains an InterfacciaOrario from TimetableFactory
 * registered to this dialog, and loads a VersionTableModel. The close button and the window close
 * box both end in close(), which saves the placement, releases that instance and disposes the
 * dialog. DialogCloseListener, DialogRestoreListener and DialogWindowClosingAdapter forward their
 * events back into this class.
 */
package com.cymelia.consist;

import com.cymelia.editor.MainWindowController;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.dialogs.Dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.WindowConstants;

/**
 * Dialog box for recovering different versions of a train or a family.
 */
public class VersionHistoryDialog extends javax.swing.JDialog implements AscoltatoreDati, DocumentHandle {

    private InterfacciaOrario interfacciaOrario;
    private java.util.ResourceBundle testi;
    /** Identifier of the train whose versions are shown. */
    private TrenoRiferimento idTreno;
    /**
     * Family whose versions are shown; read only when idTreno is null.
     */
    private Integer idFamiglia;
    
    private VersionTableModel versioniOrarioTableModel;
    
    /** Creates new form VersionHistoryDialog */
    public VersionHistoryDialog(java.awt.Frame parent, boolean modal) {
        // Only builds the form: testi, interfacciaOrario and the table model stay unset, and the
        // buttons keep their placeholder texts.
        super(parent, modal);
        initComponents();
    }
    
    /** Creates a new dialog for the version history of the specified train or family.
     * @param parent The owner frame
     * @param mainWindow A main window, used as reference for the InterfacciaOrario
     * @param idTreno The identifier of the train, or null for a family
     * @param idFamiglia The identifier of the family, used when idTreno is null
     */
    public VersionHistoryDialog(java.awt.Frame parent, MainWindowController mainWindow,
            TrenoRiferimento idTreno, Integer idFamiglia) {
        super(parent, true);
        this.idTreno = idTreno;
        this.idFamiglia = idFamiglia;
        try {
            // Loads texts for the language chosen in TrenoMain.
            testi = java.util.ResourceBundle.getBundle("com.cymelia.base.orario.testi", com.cymelia.main.TrenoMain.lingua);
            // The process exits with status 0 when the bundle's VersioneProgramma entry differs
            // from the running program's version string, or when the bundle or that entry is
            // missing.
            if (!testi.getString("VersioneProgramma").equals(com.cymelia.main.TrenoMain.versioneProgramma)) {
                System.exit(0);
            }
        }
        catch (java.util.MissingResourceException mre) {
            System.exit(0);
        }
        
        // The components must exist before their texts are set and the model is attached below.
        initComponents();
        
        // Creates the placement map on first use, so restoreWindow here and saveWindowState in
        // close() both get a map.
        if (com.cymelia.main.TrenoMain.defaultData.windowStates.get("VersioniOrario") == null)
            com.cymelia.main.TrenoMain.defaultData.windowStates.put("VersioniOrario", new java.util.HashMap<>());
        
        com.cymelia.fondamentali.WindowPlacement.restoreWindow(this, com.cymelia.main.TrenoMain.defaultData.windowStates.get("VersioniOrario"));
        
        // The instance is obtained for this dialog and handed back in close() through
        // releaseInstance(this).
        interfacciaOrario = com.cymelia.database.TimetableFactory.getInstance(mainWindow, this);
        versioniOrarioTableModel = new VersionTableModel(interfacciaOrario, testi);
        jTable.setModel(versioniOrarioTableModel);
        
        this.setIconImage(com.cymelia.main.TrenoMain.trenoNaming.getApplicationIcon());
        setTitle(testi.getString("VersioniOrario.titolo"));
        jButtonRipristinaVersione.setText(testi.getString("VersioniOrario.recupera"));
        // The close button uses the generic cancel text.
        jButtonChiudi.setText(testi.getString("Generic.Annulla"));
        
        // Fills the model from idTreno, or from idFamiglia when idTreno is null; no table change
        // event is fired here.
        versioniOrarioTableModel.loadVersions(idTreno, idFamiglia);
    }
    
    
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        jTable = new JTable();
        jButtonChiudi = new JButton();
        jButtonRipristinaVersione = new JButton();

        // The close box does nothing by itself; the adapter added next calls close(), so closing
        // this way still saves the placement and releases the data interface.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new DialogWindowClosingAdapter(this));

        jScrollPane1.setViewportView(jTable);

        // Placeholder text, replaced with localized text by the full constructor.
        jButtonChiudi.setText("jButton1");
        jButtonChiudi.addActionListener(new DialogCloseListener(this));

        jButtonRipristinaVersione.setText("jButton1");
        jButtonRipristinaVersione.addActionListener(new DialogRestoreListener(this));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The table fills the width, and below it one row holds the restore button at the left and
        // the close button at the right, with a stretchable gap between them.
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                    .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jButtonRipristinaVersione)
                        .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonChiudi)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 249, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jButtonChiudi)
                    .addComponent(jButtonRipristinaVersione))
                .addContainerGap())
        );

        pack();
    }


    void handleWindowClosing(WindowEvent evt) {
        close();
    }
    
    void handleCloseButton(ActionEvent evt) {
        close();
    }
    
    final void restoreSelectedVersion(ActionEvent evt) {
        int iRiga = jTable.getSelectedRow();
        // Nothing happens when no row is selected.
        if (iRiga < 0) return;
        
        // Converts the view index to a model index, so the version picked is still right when the
        // table view is sorted or filtered.
        iRiga = jTable.convertRowIndexToModel(iRiga);
        
        int idVersione = versioniOrarioTableModel.getVersionId(iRiga);
        
        if (idTreno != null) {
            // The restore returns the new train name, or null on failure. On success the name
            // fills argument {0} of the message pattern, and {1} is empty.
            String nuovoNome = interfacciaOrario.getHistory().restoreTrainVersion(idTreno.getIDTreno(), idVersione);
            if (nuovoNome == null)
                Dialogs.showMessageWithType(this, testi.getString("VersioniOrario.messaggioErroreRipristino"),"", Dialogs.ERROR_MESSAGE_TYPE);
            else
                Dialogs.showMessage(this, MessageFormat.format(testi.getString("VersioniOrario.messaggioNuovoNomeTreno"), nuovoNome, ""), Dialogs.INFORMATION_MESSAGE_TYPE);
        }
        else {
            // Same flow for a family: a null name means the restore failed.
            String nuovoNome = interfacciaOrario.getHistory().restoreFamilyVersion(idFamiglia, idVersione);
            if (nuovoNome == null)
                Dialogs.showMessageWithType(this, testi.getString("VersioniOrario.messaggioErroreRipristino"),"", Dialogs.ERROR_MESSAGE_TYPE);
            else
                Dialogs.showMessage(this, MessageFormat.format(testi.getString("VersioniOrario.messaggioNuovoNomeFamiglia"), nuovoNome, ""), Dialogs.INFORMATION_MESSAGE_TYPE);
        }
    }
    
 
    private JButton jButtonChiudi;
    private JButton jButtonRipristinaVersione;
    private JScrollPane jScrollPane1;
    private JTable jTable;


    /**
     * Callbacks required by the implemented interfaces; this dialog does nothing in them.
     */
    @Override
    public void dataRefreshed(FiltroTreni filtro) {}

    @Override
    public void aggiornaBottoneSalva() {}

    @Override
    public void print() {}

    @Override
    public void save() {}

    @Override
    public void close() {
        // Saves the placement into the same map that the constructor restored from.
        com.cymelia.fondamentali.WindowPlacement.saveWindowState(this, com.cymelia.main.TrenoMain.defaultData.windowStates.get("VersioniOrario"));
        // Releases the instance registered for this dialog and drops the reference before the
        // window is disposed.
        com.cymelia.database.TimetableFactory.releaseInstance(this);
        interfacciaOrario = null;
        dispose();
    }

    
}
