/*
 * Shows a window where the user matches each requested station name to a known locality before the
 * compliance check runs. The constructor loads the localized texts and builds a FixDatiTableModel
 * that proposes a locality for each station. It fills the code-type combo and, when a rolling
 * stock name is given, a combo of rolling-stock descriptions preselected by longest shared prefix.
 * Changing the code type updates the type first, then rebuilds the rolling-stock combo, the column
 * 1 editor and the model's proposals, in that order. Rows can also be set from a delimited text
 * file, and confirm, cancel and window closing each hide the window, call creaRequisiti on the
 * CompliancyCheck sender and dispose the frame.
 */
package com.cymelia.compliancycheck;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.DefaultCellEditor;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableRowSorter;

/**
 * Also implements AscoltatoreDati and DocumentHandle; of their methods only close does any work,
 * disposing the frame.
 */
public class FixDati extends BaseFrame
        implements AscoltatoreDati, DocumentHandle {

    /**
     * Creates new form FixDati
     */
    public FixDati(Set<String> nomiStazioni, String rollingStock,
            CompliancyCheck sender,
            InterfacciaOrario interfacciaOrario,
            IDatiTipoCodice tipoCodice, Map<String, Object> valoriSalvati) {
        super();
        this.sender = sender;
        this.timetableHelper = timetableHelper;
        nomiLocalitaList = null;
        this.selectedComboBoxIndex = 0;
        this.rollingStock = rollingStock;
        this.tipoCodice = tipoCodice;
        this.valoriSalvati = valoriSalvati;
        //parametri salvati per l'ultima volta (per esempio directory da
        //esempio usare x aprire CompliancyCheck da file)

        try {
            // The bundle is read for the program's current language. If it is missing, or its
            // VersioneProgramma entry differs from TrenoMain.versioneProgramma, the JVM exits
            // here, so testi is never null in the code below.
            testi = ResourceBundle.getBundle("com.cymelia.compliancycheck.testi", TrenoMain.lingua);
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma))
                System.exit(0);
        } catch (MissingResourceException ex) {
            System.exit(0);
        }
        setTitle(testi.getString("CompliancyCheck.TitoloFixDati"));
        this.interfacciaOrario = interfacciaOrario;
        // The model must be built before initComponents, which installs it on jTableDati, and it
        // computes its first proposals from the code type passed in.
        fixDatiTM = new FixDatiTableModel(testi, interfacciaOrario, nomiStazioni,
                tipoCodice.getID());
        initComponents();
        // Adding items to the empty code-type combo fires item events that already run the
        // type-change handler, which touches the model, the table and the rolling-stock combo, so
        // this call must come after initComponents and after the model exists.
        definisciComboBoxTipoCodice();
        jLabelRollingStock.setText(testi.getString("CompliancyCheck.rollingStock"));
        // With no rolling stock name, the three rolling-stock controls are hidden, and
        // showCompliancyCheckForm then passes null as the selected rolling stock.
        if (rollingStock == null) {
            jLabelRollingStock.setVisible(false);
            jLabelRollingStockNome.setVisible(false);
            jComboBoxRollingStock.setVisible(false);
        } else {
            jLabelRollingStockNome.setText(rollingStock);
            aggiornaComboRollingStock();
        }
        jLabelTipoCodice.setText(testi.getString("CompliancyCheck.tipoCodice"));
        jLabelStazioni.setText(testi.getString("CompliancyCheck.stazioni"));
        jButtonConferma.setText(testi.getString("CompliancyCheck.conferma"));
        jButtonCancella.setText(testi.getString("CompliancyCheck.annulla"));
        jButtonFixFromFile.setText(testi.getString("CompliancyCheck.fixDaFile"));
        // This needs the columns that setModel created inside initComponents, so it cannot move
        // above that call.
        updateTable();
        // Columns 0 to 2 all hold Strings, so natural order sorts them alphabetically and
        // case-sensitively; sorting changes only the view, and the model rows keep their order.
        TableRowSorter sorter = new TableRowSorter(fixDatiTM);
        sorter.setComparator(0, Comparator.naturalOrder());
        sorter.setComparator(1, Comparator.naturalOrder());
        sorter.setComparator(2, Comparator.naturalOrder());
        jTableDati.setRowSorter(sorter);
    }

    /**
     * Rebuilds the column 1 editor as a non-editable combo of every locality name for the current
     * code type, sorted ignoring case, so an edit can only pick an existing name; it must run
     * again whenever tipoCodice changes.
     */
    private void updateTable() {
        JComboBox comboBox = new JComboBox();
        Map<String, ?> nomiLocalita
                = interfacciaOrario.getGestoreLocalita().getMappaLocalita(tipoCodice.getID());
        nomiLocalitaList = new LinkedList<>();
        nomiLocalitaList.addAll(nomiLocalita.keySet());
        nomiLocalitaList.sort(String.CASE_INSENSITIVE_ORDER);
        for (String nome : nomiLocalitaList) {
            comboBox.addItem(nome);
        }
        jTableDati.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(comboBox));
        // This renderer only adds a tooltip saying that a click opens the combo; the cell text
        // itself is drawn as a plain label.
        DefaultTableCellRenderer rendecComboBoxDesign = new DefaultTableCellRenderer();
        rendecComboBoxDesign
                .setToolTipText(testi.getString("CompliancyCheck.clickForCombo"));
        jTableDati.getColumnModel().getColumn(1).setCellRenderer(rendecComboBoxDesign);
        //viene chiamato per avere un refresh della tabella dal modello
        jTableDati.updateUI();
    }

    /**
     * Lists the description of every code type, then selects the one equal to tipoCodice, or the
     * default type when tipoCodice is null.
     */
    private void definisciComboBoxTipoCodice() {
        IDatiTipoCodice tipoRichiesto = tipoCodice;
        jComboBoxTipoCodice.removeAllItems();
        for (IDatiTipoCodice tp : interfacciaOrario.getTipiCodice()
                .getElenco()) {
            jComboBoxTipoCodice.addItem(tp.getDescrizione());
        }
        // The item events fired by removeAllItems and addItem run cambiaTipoCodice, which
        // overwrites tipoCodice, so the requested type was saved first and is restored here.
        tipoCodice = tipoRichiesto;
        if (tipoCodice == null)
            tipoCodice = interfacciaOrario.getTipiCodice()
                    .getTipoCodiceDefault();
        for (IDatiTipoCodice tp : interfacciaOrario.getTipiCodice()
                .getElenco()) {
            // Types are matched with equals and selected by their description; if none matches,
            // the combo keeps the item it already had selected.
            if (tp.equals(tipoCodice)) {
                jComboBoxTipoCodice.setSelectedItem(tp.getDescrizione());
                break;
            }
        }
    }

    /**
     * Lists the description of each composition for the current code type, skipping compositions
     * that have none, and preselects the one sharing the longest case-insensitive prefix with
     * rollingStock.
     */
    private void aggiornaComboRollingStock() {
        jComboBoxRollingStock.removeAllItems();
        // index counts only the items actually added, so maxIndex is always a valid combo
        // position. A tie keeps the earlier item, and with no shared prefix or a null
        // rollingStock, item 0 is chosen. Example: for rollingStock "A100", the descriptions
        // "A200" and "A100 lunga" score 1 and 4, so the second one is selected.
        int maxSize = 0, maxIndex = 0, index = 0;
        for (IDatiComposizione composizione : interfacciaOrario.getDatiBase().getComposizioni()
                .getElenco()) {
            String description = composizione.getDescrizione(tipoCodice);
            if (description != null) {
                jComboBoxRollingStock.addItem(description);
                int stringSize = countSameStartString(description, rollingStock);
                if (stringSize > maxSize) {
                    maxSize = stringSize;
                    maxIndex = index;
                }
                index++;
            }
        }
        // Selecting only when items exist avoids an out-of-range index on an empty combo.
        if (jComboBoxRollingStock.getItemCount() > 0) {
            jComboBoxRollingStock.setSelectedIndex(maxIndex);
        }
    }

    /**
     * Metodo che conta quanti caratteri iniziali sono uguali tra due stringhe
     */
    public static int countSameStartString(String a, String b) {
        int out = 0;
        if (a == null || b == null)
            return out;
        // The loop grows out while a, lowercased, still starts with the first out+1 characters of
        // b, lowercased, and it stops at the shorter length. Example: a = "Milano Centrale" and b
        // = "milano" give 6; a = "Roma" and b = "Rovigo" give 2; a null argument gives 0.
        for (; out < Math.min(a.length(), b.length())
                && a.toLowerCase().startsWith(b.toLowerCase().substring(0, out + 1));
                out++) {
        }

        return out;
    }

    /**
     * Maps the selected description back to a code type. If the lookup throws, for example because
     * the combo is empty and getSelectedItem returns null, the previous type is kept; a null
     * result falls back to the default type.
     */
    private void cambiaTipoCodice() {
        selectedComboBoxIndex = jComboBoxTipoCodice.getSelectedIndex();
        //trovo il tipo codice associato e lo aggiorno
        try {
            tipoCodice = interfacciaOrario
                    .getTipiCodice().cercaPerDescrizione(jComboBoxTipoCodice.getSelectedItem().toString());
        } catch (Exception ex) {
        }
        if (tipoCodice == null)
            tipoCodice = interfacciaOrario.getTipiCodice().getTipoCodiceDefault();
    }

    /**
     * Confirm hands the model's station-to-locality pairs to the sender with doCheck true, while
     * cancel and window closing pass an empty map with doCheck false.
     */
    private void confermaClick(ActionEvent evt) {
        showCompliancyCheckForm(true, fixDatiTM.getNomiConfermati());
        close();
    }

    private void annullaClick(ActionEvent evt) {
        showCompliancyCheckForm(false, new HashMap());
        close();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane2 = new JScrollPane();
        jTableDati = new JTable();
        jButtonConferma = new JButton();
        jButtonCancella = new JButton();
        jLabelTipoCodice = new JLabel();
        jComboBoxTipoCodice = new JComboBox<>();
        jLabelRollingStock = new JLabel();
        jLabelRollingStockNome = new JLabel();
        jComboBoxRollingStock = new JComboBox<>();
        jLabelStazioni = new JLabel();
        jButtonFixFromFile = new JButton();

        // The title-bar close does nothing by itself; formWindowClosing handles it like cancel, so
        // the sender is still called back.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setMinimumSize(new Dimension(400, 300));
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jTableDati.setModel(fixDatiTM);
        jScrollPane2.setViewportView(jTableDati);

        jButtonConferma.setText("ok");
        jButtonConferma.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonConfermaActionPerformed(evt);
            }
        });

        jButtonCancella.setText("cancel");
        jButtonCancella.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCancellaActionPerformed(evt);
            }
        });

        jLabelTipoCodice.setText("tipo codice");

        jComboBoxTipoCodice.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jComboBoxTipoCodiceItemStateChanged(evt);
            }
        });

        jLabelRollingStock.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelRollingStock.setText("rolling stock");

        jLabelRollingStockNome.setText("nome rolling stock");

        jLabelStazioni.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelStazioni.setText("stazioni");

        jButtonFixFromFile.setText("fix from file");
        jButtonFixFromFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonFixFromFileActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, 0, 32767))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(104, 104, 104)
                        .addComponent(jLabelRollingStockNome)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jComboBoxRollingStock, 0, 111, 32767)
                        .addGap(100, 100, 100))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, 32767)
                        .addComponent(jLabelTipoCodice)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jComboBoxTipoCodice, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)))
                .addGap(10, 10, 10))
            .addGroup(layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, 32767)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelStazioni)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonConferma)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jButtonCancella))
                    .addComponent(jLabelRollingStock, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, 32767))
            .addGroup(layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, 32767)
                .addComponent(jButtonFixFromFile)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, 32767))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelTipoCodice)
                    .addComponent(jComboBoxTipoCodice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(24, 24, 24)
                .addComponent(jLabelRollingStock)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelRollingStockNome)
                    .addComponent(jComboBoxRollingStock, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(13, 13, 13)
                .addComponent(jLabelStazioni)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 307, 32767)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonConferma)
                    .addComponent(jButtonCancella))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonFixFromFile)
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    final void formWindowClosing(WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        showCompliancyCheckForm(false, new HashMap());
        close();
    }//GEN-LAST:event_formWindowClosing

    /**
     * Runs for both the deselection and the selection event of a single change. Each run re-reads
     * the combo's current item, so the second run gives the same result.
     */
    final void jComboBoxTipoCodiceItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_jComboBoxTipoCodiceItemStateChanged
        // The type must be updated first, because the rolling-stock combo, the column 1 editor and
        // the model's proposals are all rebuilt from it.
        cambiaTipoCodice();
        aggiornaComboRollingStock();
        updateTable();
        fixDatiTM.aggiornaSelezioni(tipoCodice.getID());
    }//GEN-LAST:event_jComboBoxTipoCodiceItemStateChanged

    final void jButtonConfermaActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonConfermaActionPerformed
        confermaClick(evt);
    }//GEN-LAST:event_jButtonConfermaActionPerformed

    final void jButtonCancellaActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCancellaActionPerformed
        annullaClick(evt);
    }//GEN-LAST:event_jButtonCancellaActionPerformed

    final void jButtonFixFromFileActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonFixFromFileActionPerformed
        // Loads corrections from a UTF-8 text file. Each line is split on tab, semicolon or comma,
        // its first two fields go to trySet as station name and locality, and lines with fewer
        // than two fields are skipped.
        JFileChooser fc = new JFileChooser();
        try {
            //parametri salvati per l'ultima volta (directory)
            if (valoriSalvati.get("DirectoryApri") != null) {
                try {
                    // If the saved directory cannot be applied, the saved value is cleared, so
                    // later attempts open in the chooser's default directory.
                    fc.setCurrentDirectory(new File(valoriSalvati.get("DirectoryApri").toString()));
                } catch (Exception ex) {
                    valoriSalvati.put("DirectoryApri", null);
                }
            }
            //asperimento di lettura da file
            fc.setMultiSelectionEnabled(false);
            fc.setAcceptAllFileFilterUsed(false);
            fc.updateUI();
            if (fc.showDialog(this, testi.getString(
                    "CompliancyCheck.apriApproveButton"))
                    == JFileChooser.APPROVE_OPTION) {
                File file = fc.getSelectedFile();
                try (BufferedReader buffer = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
                    String line;
                    while ((line = buffer.readLine()) != null) {
                        // Fields are not trimmed, so "Nord, Nord Centrale" passes " Nord Centrale"
                        // with its leading space, and any field after the second is ignored.
                        String[] parts = line.split("\\t|;|,");
                        if (parts.length >= 2) {
                            fixDatiTM.trySet(parts[0], parts[1]);
                        }
                    }
                }
            } else {
                // Dismissing the chooser leaves the table untouched.
                return;
            }

        } catch (Exception fileNotFoundException) {//ERRORE (file)
            // Any failure, including failing to open or read the file, shows a generic warning;
            // rows already set from earlier lines keep their new values.
            Dialogs.showMessageWithType(this, testi
                    .getString("CompliancyCheck.erroreCaricamentoGenerico"),
                    testi.getString("CompliancyCheck."
                            + "erroreCaricamentoGenericoTitolo"),
                    javax.swing.JOptionPane.WARNING_MESSAGE);
        }

    }//GEN-LAST:event_jButtonFixFromFileActionPerformed

    /**
     * Hides the frame but does not dispose it; every caller here disposes it with close
     * afterwards. The rolling stock is read only when its combo is visible, so it is null when the
     * frame was opened without one.
     */
    public void showCompliancyCheckForm(boolean doCheck,
            Map<String, String> nomiStazioniConfermate) {
        setVisible(false);
        String rollingStockSelezionato = null;
        if (jComboBoxRollingStock.isVisible())
            rollingStockSelezionato = (String) jComboBoxRollingStock.getSelectedItem();
        sender.creaRequisiti(nomiStazioniConfermate,
                rollingStockSelezionato, tipoCodice, doCheck);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jButtonCancella;
    private JButton jButtonConferma;
    private JButton jButtonFixFromFile;
    private JComboBox<String> jComboBoxRollingStock;
    private JComboBox<String> jComboBoxTipoCodice;
    private JLabel jLabelRollingStock;
    private JLabel jLabelRollingStockNome;
    private JLabel jLabelStazioni;
    private JLabel jLabelTipoCodice;
    private JScrollPane jScrollPane2;
    private JTable jTableDati;
    // End of variables declaration//GEN-END:variables

    private InterfacciaOrario interfacciaOrario;
    private ResourceBundle testi;
    /**
     * Sorted locality names for the current code type, rebuilt by each updateTable call.
     */
    private List<String> nomiLocalitaList;
    private CompliancyCheck sender;
    private TrenoBase timetableHelper;
    /**
     * Current code type; the combo handler changes it, and showCompliancyCheckForm passes it to
     * the sender.
     */
    private IDatiTipoCodice tipoCodice;
    private int selectedComboBoxIndex;
    private FixDatiTableModel fixDatiTM;
    /**
     * Rolling stock name given to the constructor; null hides the rolling-stock controls.
     */
    private String rollingStock;
    private Map<String, Object> valoriSalvati; //parametri salvati per l'ultima
    //volta (per esempio directory da cui si prende)

    @Override
    public void dataRefreshed(FiltroTreni filtroTreni) {
    }

    @Override
    public void save() {
    }

    @Override
    public void close() {
        // Frees the frame's window resources; showCompliancyCheckForm has already hidden it.
        dispose();
    }

    @Override
    public void print() {
    }

    @Override
    public void aggiornaBottoneSalva() {
    }

}
