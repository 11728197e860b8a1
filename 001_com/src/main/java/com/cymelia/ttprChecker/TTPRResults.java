/*
 * Shows the outcome of a rule check in a window with two tabs: a text tab listing passed and
 * failed result lines side by side, and a table tab whose two sortable tables are filled from a
 * semicolon-separated results file by two TTPRResultsTableModel instances. The constructor loads
 * the localized texts, builds the table models before the widgets that display them, restores
 * saved window and divider positions, and then writes the text lists and their count labels. The
 * export button writes the results as xlsx or xls with one sheet per table, as csv by copying the
 * results file, or as txt from the two text lists. Divider positions and window placement are
 * stored under the key TTPRCheckerResults when the window closes.
 */
package com.cymelia.ttprChecker;

import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.poi.TableWriter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.apache.commons.io.FileUtils;

public class TTPRResults extends BaseFrame {

    /**
     * Source of the stored settings map; it is read once at construction and again when the window
     * closes.
     */
    private MainWindowController preferences;
    /**
     * Localized texts for the title, labels, dialogs and sheet names; the same bundle is handed to
     * both table models for their column headers.
     */
    private ResourceBundle testi;
    /**
     * Settings map read in the constructor; the export handler reads and updates its SaveDirectory
     * entry.
     */
    private Map<String, Object> valoriSalvati;

    /**
     * Semicolon-separated results file; the table models parse it, and the csv export copies it
     * unchanged.
     */
    private final File tabularResultsFile;

    /**
     * Rows of the file whose first field is passed; shown in the left table and written as the
     * first exported sheet.
     */
    private final TTPRResultsTableModel passedChecksTM;
    /**
     * Rows of the file whose first field is failed; shown in the right table and written as the
     * second exported sheet.
     */
    private final TTPRResultsTableModel failedChecksTM;

    /**
     * Creates new form TTPRResults
     */
    public TTPRResults(MainWindowController preferences, Map<TTPRResultType, List<String>> idxResults, File tabularResultsFile) {

        // carica risorse
        try {
            // The bundle must carry the same VersioneProgramma value as
            // TrenoMain.versioneProgramma; on a mismatch, or when the bundle or key is missing,
            // the whole program exits with status 0 before any window is built.
            testi = ResourceBundle.getBundle("com.cymelia.ttprChecker.testi", TrenoMain.lingua);
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
                System.exit(0);
            }
        } catch (MissingResourceException mre) {
            System.exit(0);
        }

        this.preferences = preferences;
        this.tabularResultsFile = tabularResultsFile;

        // Both models must exist before initComponents, which installs them on the two tables, and
        // they need testi already loaded for their column names.
        passedChecksTM = new TTPRResultsTableModel(testi, tabularResultsFile, true);
        failedChecksTM = new TTPRResultsTableModel(testi, tabularResultsFile, false);

        initComponents();

        // Runs after initComponents because it sets text on the frame and on the button created
        // there.
        initLabels();

        valoriSalvati = preferences.getDefaultData("TTPRCheckerResults");

        // SETTINGS
        WindowPlacement.restoreWindow(this, valoriSalvati);

        // Saved divider positions override the default of 285 set in initComponents; each stored
        // value must be an Integer, and a missing key keeps the default.
        Integer textDividerLocation = (Integer) valoriSalvati.getOrDefault("TextDividerLocation", null);
        Integer tableDividerLocation = (Integer) valoriSalvati.getOrDefault("TableDividerLocation", null);
        if (textDividerLocation != null) {
            jSplitPaneText.setDividerLocation(textDividerLocation);
        }
        if (tableDividerLocation != null) {
            jSplitPaneTable.setDividerLocation(tableDividerLocation);
        }

        // SORTING TABELLE
        TableRowSorter<TableModel> sorter1 = new TableRowSorter<>(passedChecksTM);
        // The sorters let the user sort rows by clicking a column header; every column is declared
        // as String, so ordering is by text.
        jTablePassedChecks.setRowSorter(sorter1);

        TableRowSorter<TableModel> sorter2 = new TableRowSorter<>(failedChecksTM);
        jTableFailedChecks.setRowSorter(sorter2);

        // Index 0 is the text tab and index 1 the table tab, in the order initComponents adds
        // them; these titles replace the placeholder ones.
        jTabbedPane1.setTitleAt(0, testi.getString("TextTab"));
        jTabbedPane1.setTitleAt(1, testi.getString("TableTab"));
        // idxResults must hold a list for both PASSED and FAILED, otherwise the loops in
        // writeResults throw a NullPointerException.
        writeResults(idxResults);

    }

    private void initLabels() {
        setTitle(testi.getString("CheckResults"));
        jButtonExport.setText(testi.getString("ExportToFile"));
    }

    // scrive i risultati nell'area di testo
    private void writeResults(Map<TTPRResultType, List<String>> risultati) {
        // Joins the PASSED lines with a newline between them and none at the end, so lines a and b
        // give "a", a newline, then "b"; an empty list leaves the area empty.
        String ris = "";
        for (String line : risultati.get(TTPRResultType.PASSED)) {
            if (!ris.isEmpty()) {
                ris += "\n";
            }
            ris += line;
        }
        jTextAreaPassedChecks.setText(ris);
        // Putting the caret at the start keeps the view on the first line after the text is
        // replaced.
        jTextAreaPassedChecks.setCaretPosition(0);
        // The number of PASSED lines is passed as the first format argument of the localized
        // PassedChecks pattern; the same text labels the list on both tabs.
        ris = MessageFormat.format(testi.getString("PassedChecks"), risultati.get(TTPRResultType.PASSED).size());
        jLabelPassedChecks.setText(ris);
        jLabelTablePassedChecks.setText(ris);

        ris = "";
        // Same joining for the FAILED lines, followed by the FailedChecks count label on both
        // tabs.
        for (String line : risultati.get(TTPRResultType.FAILED)) {
            if (!ris.isEmpty()) {
                ris += "\n";
            }
            ris += line;
        }
        jTextAreaFailedChecks.setText(ris);
        jTextAreaFailedChecks.setCaretPosition(0);
        ris = MessageFormat.format(testi.getString("FailedChecks"), risultati.get(TTPRResultType.FAILED).size());
        jLabelFailedChecks.setText(ris);
        jLabelTableFailedChecks.setText(ris);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jButtonExport = new JButton();
        jTabbedPane1 = new JTabbedPane();
        jPanel1 = new JPanel();
        jSplitPaneText = new JSplitPane();
        jPanelPassedChecks = new JPanel();
        jLabelPassedChecks = new JLabel();
        jScrollPanePassedChecks = new JScrollPane();
        jTextAreaPassedChecks = new JTextArea();
        jPanelFailedChecks = new JPanel();
        jLabelFailedChecks = new JLabel();
        jScrollPaneFailedChecks = new JScrollPane();
        jTextAreaFailedChecks = new JTextArea();
        jPanelTable = new JPanel();
        jSplitPaneTable = new JSplitPane();
        jPanelTablePassedChecks = new JPanel();
        jLabelTablePassedChecks = new JLabel();
        jScrollPane1 = new JScrollPane();
        jTablePassedChecks = new JTable();
        jPanelTableFailedChecks = new JPanel();
        jLabelTableFailedChecks = new JLabel();
        jScrollPane2 = new JScrollPane();
        jTableFailedChecks = new JTable();

        // The window is disposed on close; the windowClosing listener registered below runs first
        // and saves the divider positions and window state.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jButtonExport.setText("export");
        jButtonExport.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonExportActionPerformed(evt);
            }
        });

        // Default split between the two text lists, replaced in the constructor when a saved value
        // exists; a resize weight of 0.5 shares any extra width equally between the two sides.
        jSplitPaneText.setDividerLocation(285);
        jSplitPaneText.setResizeWeight(0.5);

        jLabelPassedChecks.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelPassedChecks.setText("Passed checks");

        jTextAreaPassedChecks.setColumns(20);
        jTextAreaPassedChecks.setRows(5);
        jScrollPanePassedChecks.setViewportView(jTextAreaPassedChecks);

        GroupLayout jPanelPassedChecksLayout = new GroupLayout(jPanelPassedChecks);
        jPanelPassedChecks.setLayout(jPanelPassedChecksLayout);
        // A minimum width of 0 on the scroll pane lets the panel shrink to nothing, so the divider
        // can be dragged across the whole width.
        jPanelPassedChecksLayout.setHorizontalGroup(
            jPanelPassedChecksLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jLabelPassedChecks, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanelPassedChecksLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPanePassedChecks, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanelPassedChecksLayout.setVerticalGroup(
            jPanelPassedChecksLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelPassedChecksLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelPassedChecks)
                .addGap(10, 10, 10)
                .addComponent(jScrollPanePassedChecks, GroupLayout.DEFAULT_SIZE, 414, Short.MAX_VALUE)
                .addContainerGap())
        );

        jSplitPaneText.setLeftComponent(jPanelPassedChecks);

        jLabelFailedChecks.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelFailedChecks.setText("Failed checks");

        jTextAreaFailedChecks.setEditable(false);
        jTextAreaFailedChecks.setColumns(20);
        jTextAreaFailedChecks.setRows(5);
        jScrollPaneFailedChecks.setViewportView(jTextAreaFailedChecks);

        GroupLayout jPanelFailedChecksLayout = new GroupLayout(jPanelFailedChecks);
        jPanelFailedChecks.setLayout(jPanelFailedChecksLayout);
        jPanelFailedChecksLayout.setHorizontalGroup(
            jPanelFailedChecksLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jLabelFailedChecks, GroupLayout.DEFAULT_SIZE, 284, Short.MAX_VALUE)
            .addGroup(jPanelFailedChecksLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPaneFailedChecks)
                .addContainerGap())
        );
        jPanelFailedChecksLayout.setVerticalGroup(
            jPanelFailedChecksLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanelFailedChecksLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelFailedChecks)
                .addGap(10, 10, 10)
                .addComponent(jScrollPaneFailedChecks, GroupLayout.DEFAULT_SIZE, 414, Short.MAX_VALUE)
                .addContainerGap())
        );

        jSplitPaneText.setRightComponent(jPanelFailedChecks);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jSplitPaneText, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 575, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jSplitPaneText, GroupLayout.DEFAULT_SIZE, 462, Short.MAX_VALUE)
        );

        // Placeholder title; the constructor sets the localized one after this method returns.
        jTabbedPane1.addTab("tab3", jPanel1);

        // Same default position and equal sharing of extra width as the text split, for the table
        // split.
        jSplitPaneTable.setDividerLocation(285);
        jSplitPaneTable.setResizeWeight(0.5);

        jLabelTablePassedChecks.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelTablePassedChecks.setText("Passed checks");

        // passedChecksTM is already set here because the constructor builds both models before
        // calling this method.
        jTablePassedChecks.setModel(passedChecksTM);
        jScrollPane1.setViewportView(jTablePassedChecks);

        GroupLayout jPanelTablePassedChecksLayout = new GroupLayout(jPanelTablePassedChecks);
        jPanelTablePassedChecks.setLayout(jPanelTablePassedChecksLayout);
        jPanelTablePassedChecksLayout.setHorizontalGroup(
            jPanelTablePassedChecksLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanelTablePassedChecksLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelTablePassedChecksLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                    .addComponent(jLabelTablePassedChecks, GroupLayout.DEFAULT_SIZE, 264, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanelTablePassedChecksLayout.setVerticalGroup(
            jPanelTablePassedChecksLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelTablePassedChecksLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelTablePassedChecks)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jScrollPane1)
                .addContainerGap())
        );

        jSplitPaneTable.setLeftComponent(jPanelTablePassedChecks);

        jLabelTableFailedChecks.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelTableFailedChecks.setText("Failed checks");

        jTableFailedChecks.setModel(failedChecksTM);
        jScrollPane2.setViewportView(jTableFailedChecks);

        GroupLayout jPanelTableFailedChecksLayout = new GroupLayout(jPanelTableFailedChecks);
        jPanelTableFailedChecks.setLayout(jPanelTableFailedChecksLayout);
        jPanelTableFailedChecksLayout.setHorizontalGroup(
            jPanelTableFailedChecksLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelTableFailedChecksLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelTableFailedChecksLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelTableFailedChecks, GroupLayout.DEFAULT_SIZE, 264, Short.MAX_VALUE)
                    .addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanelTableFailedChecksLayout.setVerticalGroup(
            jPanelTableFailedChecksLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelTableFailedChecksLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelTableFailedChecks)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jScrollPane2)
                .addContainerGap())
        );

        jSplitPaneTable.setRightComponent(jPanelTableFailedChecks);

        GroupLayout jPanelTableLayout = new GroupLayout(jPanelTable);
        jPanelTable.setLayout(jPanelTableLayout);
        jPanelTableLayout.setHorizontalGroup(
            jPanelTableLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jSplitPaneTable)
        );
        jPanelTableLayout.setVerticalGroup(
            jPanelTableLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jSplitPaneTable)
        );

        jTabbedPane1.addTab("tab2", jPanelTable);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The two zero-minimum gaps on either side of the button can grow without limit, which
        // centres the export button under the tabs.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jButtonExport)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(jTabbedPane1))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jTabbedPane1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jButtonExport)
                .addGap(8, 8, 8))
        );

        // Sizes the frame to its preferred layout; the constructor then restores any saved
        // placement over this size.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonExportActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonExportActionPerformed
        JFileChooser jfc = new JFileChooser();
        // A stored SaveDirectory opens the chooser there; any failure, such as a stored value that
        // is not a String, is ignored and the chooser keeps its default directory.
        if (valoriSalvati.containsKey("SaveDirectory")) {
            try {
                jfc.setCurrentDirectory(new File((String) valoriSalvati.get("SaveDirectory")));
            } catch (Exception e) {
            }
        }
        jfc.setMultiSelectionEnabled(false);
        // Without the accept-all filter the active filter is one added by
        // SimpleFileFilter.addFilters, which the cast to SimpleFileFilter below depends on.
        jfc.setAcceptAllFileFilterUsed(false);

        SimpleFileFilter.addFilters(jfc, "xlsx", "xls", "csv", "txt");

        if (jfc.showSaveDialog(this) == JFileChooser.CANCEL_OPTION) {
            return;
        }

        try {
            // estrai file
            String fileName = jfc.getSelectedFile().getAbsolutePath();
            // The format follows the filter chosen in the dialog, taking its first extension, not
            // the name the user typed; report.csv saved with the xlsx filter becomes
            // report.csv.xlsx.
            String type = ((SimpleFileFilter) jfc.getFileFilter()).getExtensions().get(0);

            // check se c'è già l'estensione
            if (!fileName.endsWith(type)) {
                // For example /data/report saved with the xls filter becomes /data/report.xls.
                fileName = fileName + "." + type;
            }

            // Stores the directory as the selected path minus the file name, so /data/report
            // yields /data/ with its trailing separator; this runs before the overwrite prompt, so
            // it is kept even if the user declines or writing fails.
            valoriSalvati.put("SaveDirectory", jfc.getSelectedFile().getAbsolutePath().substring(0, jfc.getSelectedFile().getAbsolutePath().length() - jfc.getSelectedFile().getName().length()));

            // check sovrascrittura
            File file = new File(fileName);
            // An existing file is replaced only after a yes; any other answer returns without
            // writing anything or showing a message.
            if (file.exists()) {
                int overwrite = Dialogs.askYesNo(
                        this,
                        testi.getString("OverwriteFileAreYouSure"),
                        testi.getString("Confirm"),
                        Dialogs.YES_NO_OPTION_TYPE
                );
                if (overwrite != Dialogs.YES_RESULT) {
                    return;
                }
            }

            // write file
            switch (type) {
                // xlsx and xls write both table models as sheets, while csv copies the raw results
                // file and txt writes the text areas.
                case "xlsx":
                    exportXlsx(file);
                    break;
                case "xls":
                    exportXls(file);
                    break;
                case "csv":
                    exportCsv(file);
                    break;
                case "txt":
                    exportTxt(file);
                    break;
            }
        } catch (Exception e) {
            // Any exception in the try block, from building the path to writing the file, ends
            // here and shows one generic error; the success message is reached only when no
            // exception occurred.
            Dialogs.showMessageWithType(
                    this,
                    testi.getString("ErrorWritingFile"),
                    testi.getString("Error"),
                    Dialogs.ERROR_MESSAGE_TYPE
            );
            return;
        }

        Dialogs.showMessageWithType(
                this,
                testi.getString("FileSuccessfullyWritten"),
                testi.getString("Done"),
                Dialogs.INFORMATION_MESSAGE_TYPE
        );
    }//GEN-LAST:event_jButtonExportActionPerformed

    private void formWindowClosing(WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        // Uses the same TTPRCheckerResults key that the constructor reads the divider positions
        // and window placement from.
        Map<String, Object> salvaParametri = preferences.getDefaultData("TTPRCheckerResults");

        // SETTINGS
        salvaParametri.put("TextDividerLocation", jSplitPaneText.getDividerLocation());
        salvaParametri.put("TableDividerLocation", jSplitPaneTable.getDividerLocation());
        WindowPlacement.saveWindowState(this, salvaParametri);
    }//GEN-LAST:event_formWindowClosing

    // esporta in txt
    private void exportTxt(File file) throws IOException {
        // Writes the failed block first and then the passed block, with a blank line between them;
        // both come from the text areas, so they hold what the areas show when the export runs.
        try (BufferedWriter wr = new BufferedWriter(new FileWriter(file))) {
            // FAILED CHECKS
            wr.write("FAILED CHECKS");
            wr.newLine();
            // Line breaks inside each list become CRLF, while newLine writes the platform line
            // separator.
            wr.write(jTextAreaFailedChecks.getText().replace("\n", "\r\n"));
            wr.newLine();
            wr.newLine();

            // PASSED CHECKS
            wr.write("PASSED CHECKS");
            wr.newLine();
            wr.write(jTextAreaPassedChecks.getText().replace("\n", "\r\n"));
        } catch (IOException ioe) {
            throw ioe;
        }
    }

    // esporta in csv
    private void exportCsv(File file) throws IOException {
        // Copies the results file unchanged, so the csv keeps the leading passed or failed field
        // and also keeps the lines the table models skip because they do not split into six
        // fields.
        FileUtils.copyFile(tabularResultsFile, file);
    }

    // esporta in xls
    private void exportXls(File file) throws IOException {
        TableWriter tw = new TableWriter();
        tw.supportXLS();

        // Model order and name order must match: the first sheet gets the passed rows under the
        // Passed name, and the second gets the failed rows under the Failed name.
        List<TableModel> listOfTableModels = new ArrayList<>();
        listOfTableModels.add(passedChecksTM);
        listOfTableModels.add(failedChecksTM);

        List<String> listOfTableNames = new ArrayList<>();
        listOfTableNames.add(testi.getString("Passed"));
        listOfTableNames.add(testi.getString("Failed"));

        tw.writeXLSFile(file, listOfTableModels, listOfTableNames);
    }

    // esporta in xlsx
    private void exportXlsx(File file) throws IOException {
        // Builds the same two sheets, passed then failed, as the xls export, but writes them in
        // the xlsx format.
        TableWriter tw = new TableWriter();
        tw.supportXLSX();

        List<TableModel> listOfTableModels = new ArrayList<>();
        listOfTableModels.add(passedChecksTM);
        listOfTableModels.add(failedChecksTM);

        List<String> listOfTableNames = new ArrayList<>();
        listOfTableNames.add(testi.getString("Passed"));
        listOfTableNames.add(testi.getString("Failed"));

        tw.writeXLSXFile(file, listOfTableModels, listOfTableNames);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jButtonExport;
    private JLabel jLabelFailedChecks;
    private JLabel jLabelPassedChecks;
    private JLabel jLabelTableFailedChecks;
    private JLabel jLabelTablePassedChecks;
    private JPanel jPanel1;
    private JPanel jPanelFailedChecks;
    private JPanel jPanelPassedChecks;
    private JPanel jPanelTable;
    private JPanel jPanelTableFailedChecks;
    private JPanel jPanelTablePassedChecks;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPaneFailedChecks;
    private JScrollPane jScrollPanePassedChecks;
    private JSplitPane jSplitPaneTable;
    private JSplitPane jSplitPaneText;
    private JTabbedPane jTabbedPane1;
    private JTable jTableFailedChecks;
    private JTable jTablePassedChecks;
    private JTextArea jTextAreaFailedChecks;
    private JTextArea jTextAreaPassedChecks;
    // End of variables declaration//GEN-END:variables
}
