/*
 * Small Swing frame that offers three export actions for a CreaListe window. Two buttons ask the
 * parent to build its summary or its report and then close this frame. The third opens an
 * ExportDatiCreaListeCircolato dialog owned by this frame and leaves the frame open. The
 * constructor loads the localized texts, builds the components and only then relabels the buttons.
 * Every way of ending the frame goes through close, which re-enables the parent and disposes the
 * frame. The parent also supplies the train-assignment map that getAssegnazioneTreni passes on.
 */
package com.cymelia.circolato.creaListe;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

public class ExportDatiCreaListe extends BaseFrame implements AscoltatoreDati, DocumentHandle {

    private final IDatiTipoCodice tipoCodice;
    private final CreaListe parent;
    private ResourceBundle testi;
    private final InterfacciaOrario interfacciaOrario;
    /**
     * Kept, like tipoCodice, only to hand on to the circolato export dialog when its button is
     * pressed.
     */
    private final TrenoBase trenoBase;
    private JButton jButtonCreateReport;
    private JButton jButtonCreateSummaryFiles;
    private JButton jButtonExportDatiCircolato;
    private JPanel jPanel1;

    /**
     * Creates new form ExportDatiCreaListe
     */
    public ExportDatiCreaListe(CreaListe parent, TrenoBase trenoBase, IDatiTipoCodice tipoCodice) {
        super();
        this.parent = parent;
        // The frame passes itself to the factory, as the AscoltatoreDati and DocumentHandle it
        // implements.
        this.interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
        this.trenoBase = trenoBase;
        this.tipoCodice = tipoCodice;

        // If the bundle is missing, or its VersioneProgramma entry differs from
        // TrenoMain.versioneProgramma, the whole JVM exits with status 0 before any component is
        // built.
        try {
            testi = ResourceBundle.getBundle("com.cymelia.circolato.creaListe.testi", TrenoMain.lingua);
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
                System.exit(0);
            }
        } catch (MissingResourceException e) {
            System.exit(0);
        }
        // Must run before the setText calls below, because the buttons are null until
        // initComponents creates them.
        initComponents();
        // Replaces the placeholder labels set in initComponents with texts from the bundle for the
        // current language.
        this.setTitle(testi.getString("ExportDatiCreaListe.titolo"));
        jButtonCreateSummaryFiles.setText(testi.getString("ExportDatiCreaListe.creaFileRiepilogo"));
        jButtonCreateReport.setText(testi.getString("ExportDatiCreaListe.creaFileReport"));
        jButtonExportDatiCircolato.setText(testi.getString("ExportDatiCreaListe.exportDatiCircolato"));

        this.setLocationRelativeTo(parent);

        this.smartPack();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jPanel1 = new JPanel();
        jButtonCreateSummaryFiles = new JButton();
        jButtonCreateReport = new JButton();
        jButtonExportDatiCircolato = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Routing the close box through formWindowClosing and then close means the parent is
        // re-enabled whichever way the frame is dismissed.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        // Three rows in one column with 5-pixel gaps, so each button gets one row and all three
        // are the same size.
        jPanel1.setLayout(new GridLayout(3, 1, 5, 5));

        jButtonCreateSummaryFiles.setText("create summary");
        jButtonCreateSummaryFiles.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonCreateSummaryFilesActionPerformed(evt);
            }
        });
        jPanel1.add(jButtonCreateSummaryFiles);

        jButtonCreateReport.setText("create report");
        jButtonCreateReport.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonCreateReportActionPerformed(evt);
            }
        });
        jPanel1.add(jButtonCreateReport);

        jButtonExportDatiCircolato.setText("exp circolato");
        jButtonExportDatiCircolato.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonExportDatiCircolatoActionPerformed(evt);
            }
        });
        jPanel1.add(jButtonExportDatiCircolato);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The panel takes a preferred width of 220 and may stretch without limit, with default
        // container gaps on both sides.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, 220, Short.MAX_VALUE)
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addContainerGap())
        );

        pack();
    }

    /**
     * Hands the work to the parent first and closes this frame afterwards, so the parent is
     * enabled again once the summary call returns.
     */
    final void jButtonCreateSummaryFilesActionPerformed(ActionEvent evt) {
        parent.createSummary();
        this.close();
    }

    /**
     * Same order as the summary action: the parent builds the report, then this frame closes.
     */
    final void jButtonCreateReportActionPerformed(ActionEvent evt) {
        parent.createReport();
        this.close();
    }

    final void formWindowClosing(WindowEvent evt) {
        this.close();
    }

    /**
     * Creates a fresh dialog on every press, owned by this frame and sharing its trenoBase and
     * tipoCodice; unlike the other two buttons it does not close this frame.
     */
    final void jButtonExportDatiCircolatoActionPerformed(ActionEvent evt) {
        new ExportDatiCreaListeCircolato(this, trenoBase, tipoCodice).setVisible(true);
    }

    /**
     * Package-private pass-through to the parent's map from each reference train to its train
     * lists; nothing is stored here, so each call reflects the parent's current state.
     */
    Map<TrenoRiferimento, List<ListaTreni>> getAssegnazioneTreni() {
        return parent.getAssegnazioneTreni();
    }

    @Override
    public void print() {
    }

    @Override
    public void save() {
    }

    @Override
    public void close() {
        TimetableFactory.isEditable(this);
        // Gives control back to the parent before disposing, so all exit paths leave the parent
        // usable again.
        parent.setEnabled(true);
        this.dispose();
    }

    @Override
    public void dataRefreshed(FiltroTreni filtro) {
    }

    @Override
    public void aggiornaBottoneSalva() {
    }

}
