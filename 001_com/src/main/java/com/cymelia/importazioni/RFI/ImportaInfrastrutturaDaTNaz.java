/*
 * Provides the window from which the TNaz import is started. The user chooses the TNaz text file,
 * the two code types and, when the LFT entitlement is present, a CSV of line sections; Go then
 * starts an ImportaInfrastruttura worker that reports back through jLabelStato. Window placement
 * and the last browsed directory are kept in the scenario data under "ImportaInfrastrutturaRFI",
 * restored in the constructor and saved when the window closes. Only one import runs at a time,
 * because the frame keeps the last worker and checks whether it has finished.
 */
package com.cymelia.importazioni.RFI;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Collection;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

public class ImportaInfrastrutturaDaTNaz extends BaseFrame implements AscoltatoreDati {

    private TrenoBase trenoBase;
    private InterfacciaOrario timetable;
    private ResourceBundle testi;
    /**
     * Last worker started by Go; checked so that a second import cannot begin while it is running.
     */
    private ImportaInfrastruttura importazioneInCorso;
    /**
     * Creates new form ImportaInfrastrutturaDaTNaz
     */
    public ImportaInfrastrutturaDaTNaz(TrenoBase base) {
        trenoBase = base;
        timetable = TimetableFactory.getInstance(base, this);

        //fine inizializzazione variabili
        try {
            // Texts come from the package bundle in the application language. A missing bundle, or
            // one whose VersioneProgramma differs from the running program, terminates the whole
            // application.
            testi = ResourceBundle.getBundle("com.cymelia.importazioni.RFI.testi", TrenoMain.lingua);
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
                System.exit(0);//stop del programma
            }
        } catch (MissingResourceException mre) {
            System.exit(0);//stop del programma
        }

        // On a non-editable scenario the constructor stops before initComponents, so the frame
        // lacks the components and close handler built there.
        if (trenoBase.scenario.editabile == false) {
            Dialogs.showMessageWithType(this, testi.getString("Generic.importazioneInfrastrutturaSuBloccato"), "", Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }
        
        initComponents();
        // Restores the size and position saved by formWindowClosing under the same scenario key.
        WindowPlacement.restoreWindow(this, trenoBase.getScenarioData("ImportaInfrastrutturaRFI"));
        jButtonGo.setText("Go");
        setTitle("Importa Infrastruttura RFI");
        jButtonApri.setText("Apri");
        jLabelTipoDatiTNaz.setText("tipo TNaz");
        jLabelTipoDatiRFI.setText("tipo RFI");
        jLabelStato.setText(" ");

        // Removes the placeholder items set by initComponents. Both combos then list every code
        // type's description in the same order, and Go turns the selected descriptions back into
        // code types.
        jComboBoxTipiCodiceTNaz.removeAllItems();
        jComboBoxTipiCodiceRFI.removeAllItems();

        Collection<IDatiTipoCodice> listaCodici = timetable.getTables().getRegistroTipiCodice().getAll();
        for (IDatiTipoCodice tp : listaCodici) {
            jComboBoxTipiCodiceTNaz.addItem(tp.getDescrizione());
            jComboBoxTipiCodiceRFI.addItem(tp.getDescrizione());
        }
        // Without the LFT entitlement the line-description field is hidden. Its text stays empty,
        // so Go passes no CSV and arcs get no line reference.
        if(!TrenoMain.getLicense().hasEntitlement("LFT")) {
            jTextLineeRFI.setVisible(false);
        }
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jButtonApri = new JButton();
        jTextFile = new JTextField();
        jButtonGo = new JButton();
        jLabelStato = new JLabel();
        jLabelTipoDatiTNaz = new JLabel();
        jComboBoxTipiCodiceTNaz = new JComboBox<>();
        jLabelTipoDatiRFI = new JLabel();
        jComboBoxTipiCodiceRFI = new JComboBox<>();
        jTextLineeRFI = new JTextField();

        // Closing is routed through formWindowClosing, so the placement is saved before the window
        // is disposed.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jButtonApri.setText("jButtonApri");
        jButtonApri.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonApriActionPerformed(evt);
            }
        });

        jButtonGo.setText("jButtonGo");
        jButtonGo.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonGoActionPerformed(evt);
            }
        });

        jLabelStato.setText("jLabel1");

        jLabelTipoDatiTNaz.setText("jLabel1");

        // Placeholder items, replaced by real code-type descriptions in the constructor.
        jComboBoxTipiCodiceTNaz.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        jLabelTipoDatiRFI.setText("jLabel2");

        jComboBoxTipiCodiceRFI.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelStato, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jButtonGo)
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                    .addComponent(jLabelTipoDatiRFI, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(jLabelTipoDatiTNaz, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jComboBoxTipiCodiceTNaz, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jComboBoxTipiCodiceRFI, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(jTextLineeRFI, GroupLayout.Alignment.LEADING)
                            .addComponent(jTextFile, GroupLayout.DEFAULT_SIZE, 287, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonApri)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonApri)
                    .addComponent(jTextFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelTipoDatiTNaz)
                    .addComponent(jComboBoxTipiCodiceTNaz, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelTipoDatiRFI)
                    .addComponent(jComboBoxTipiCodiceRFI, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTextLineeRFI, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 68, Short.MAX_VALUE)
                .addComponent(jLabelStato)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonGo)
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Saves the placement under the key the constructor restores from, before the frame is
     * disposed.
     */
    final void formWindowClosing(WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        WindowPlacement.saveWindowState(this, trenoBase.getScenarioData("ImportaInfrastrutturaRFI"));
        TimetableFactory.isEditable(this);
        this.dispose();
    }//GEN-LAST:event_formWindowClosing

    final void jButtonApriActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonApriActionPerformed
        JFileChooser fc = new JFileChooser();
        // The txt filter is preselected, but the all-files filter stays available.
        fc.setAcceptAllFileFilterUsed(true);
        fc.setDialogTitle("apri");
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setFileFilter(new SimpleFileFilter("txt"));
        // Starts in the directory remembered from the previous choice; the parent folder of each
        // accepted file is stored for the next time.
        if (trenoBase.getScenarioData("ImportaInfrastrutturaRFI").get("Directory") != null) {
            fc.setCurrentDirectory((File) trenoBase.getScenarioData("ImportaInfrastrutturaRFI").get("Directory"));
        }
        int Risultato = fc.showOpenDialog(this);
        if (Risultato == JFileChooser.APPROVE_OPTION) {
            jTextFile.setText(fc.getSelectedFile().getPath());
            trenoBase.getScenarioData("ImportaInfrastrutturaRFI").put("Directory", fc.getSelectedFile().getParentFile());
        }
    }//GEN-LAST:event_jButtonApriActionPerformed

    final void jButtonGoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonGoActionPerformed
        // The first pass of the import takes the first station load factor, so the import is
        // refused when none exist.
        if(timetable.getTables().getStationLoadFactors().getAll().isEmpty()) {
            Dialogs.showMessage(this, testi.getString("ImportaInfrastrutturaRFI.stationLoadFactorMancanti"), Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }        
        File f = new File(jTextFile.getText());
        // A missing path, or one naming a directory, returns without any message.
        if (!f.exists() || f.isFile() == false) {
            return;
        }
        File fDescrizioneRFI = new File(jTextLineeRFI.getText());
        // The line CSV is optional: an unusable path becomes null, and the worker then skips line
        // references.
        if (!fDescrizioneRFI.exists() || fDescrizioneRFI.isFile() == false) {
            fDescrizioneRFI = null;
        }
        if (importazioneInCorso != null && !importazioneInCorso.isDone()) {
            return;
        }
        // This status stays until the worker's done method replaces it with "finito".
        jLabelStato.setText("importazione In Corso");
        // Both combos need a selection. The first is used for the codes in the TNaz file; the
        // second is used for the descriptions, the operator code and the line names.
        ImportaInfrastruttura imp = new ImportaInfrastruttura(this, timetable, f, fDescrizioneRFI,
                timetable.getTables().getRegistroTipiCodice().findByDescription(jComboBoxTipiCodiceTNaz.getSelectedItem().toString()),
                timetable.getTables().getRegistroTipiCodice().findByDescription(jComboBoxTipiCodiceRFI.getSelectedItem().toString()));
        // The import runs off the event thread. Pressing Go again while it is still running does
        // nothing.
        importazioneInCorso = imp;
        imp.execute();
    }//GEN-LAST:event_jButtonGoActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jButtonApri;
    private JButton jButtonGo;
    private JComboBox<String> jComboBoxTipiCodiceRFI;
    private JComboBox<String> jComboBoxTipiCodiceTNaz;
    /**
     * Protected so that the worker, which is in the same package, can set the final status from
     * its done method.
     */
    protected JLabel jLabelStato;
    private JLabel jLabelTipoDatiRFI;
    private JLabel jLabelTipoDatiTNaz;
    private JTextField jTextFile;
    private JTextField jTextLineeRFI;
    // End of variables declaration//GEN-END:variables

    @Override
    public void dataRefreshed(FiltroTreni filtro) {

    }

    @Override
    public void aggiornaBottoneSalva() {                  // in questo caso non fa nulla.
    }

}
