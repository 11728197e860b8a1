/*
 * A Swing window lets the user pick simulation files, loads each one through InterfacciaFile with
 * the timetable interface obtained at construction, and lists the train numbers found in each
 * file. The select button fills a comma-separated path field. The read button splits that field,
 * handles each path in turn, writes one block of lines per file into the text area, and then shows
 * a "Done!" dialog. Closing the window calls TimetableFactory.isEditable(this) before dispose.
 */
package com.cymelia.funzioniInterne;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFile;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFileException;
import com.cymelia.fondamentali.interfacciaFile.ScenarioMismatchException;
import com.cymelia.fondamentali.interfacciaFile.TrenoTeorico;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

public class VisualizzatoreFileSimulazioni extends BaseFrame implements AscoltatoreDati{

    /**
     * Timetable interface obtained once in the constructor and passed to every InterfacciaFile
     * created when reading files.
     */
    private InterfacciaOrario io;

    public VisualizzatoreFileSimulazioni(MainWindowController mw) {
        // The factory receives both the controller and this frame.
        io=TimetableFactory.getInstance(mw, this);
        initComponents();
        setTitle("What stay in the sim");
    }

    private void initComponents() {

        jTextFieldFilePath = new JTextField();
        jButtonSelectFiles = new JButton();
        jScrollPane1 = new JScrollPane();
        jTextAreaTrainNumbers = new JTextArea();
        jLabelTrainNumbers = new JLabel();
        jButtonReadFiles = new JButton();

        // DO_NOTHING_ON_CLOSE means the window closes only through formWindowClosing, which runs
        // TimetableFactory.isEditable before dispose.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jButtonSelectFiles.setText("Select files");
        jButtonSelectFiles.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSelectFilesActionPerformed(evt);
            }
        });

        // Sets the preferred size of 20 columns by 5 rows; the layout lets the scroll pane grow
        // beyond it.
        jTextAreaTrainNumbers.setColumns(20);
        jTextAreaTrainNumbers.setRows(5);
        jScrollPane1.setViewportView(jTextAreaTrainNumbers);

        jLabelTrainNumbers.setText("Train numbers:");

        jButtonReadFiles.setText("Read files");
        jButtonReadFiles.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonReadFilesActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The scroll pane, the row holding the path field and select button, and the label share
        // one left-aligned column between container gaps, while two flexible gaps keep the read
        // button centred.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jTextFieldFilePath)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonSelectFiles))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabelTrainNumbers)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButtonReadFiles)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        // Top to bottom: the path field and select button on a shared baseline, the read button,
        // the label, then the scroll pane, which takes any extra height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextFieldFilePath, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonSelectFiles))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonReadFiles)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabelTrainNumbers)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 195, Short.MAX_VALUE)
                .addContainerGap())
        );

        pack();
    }                                                                


    final void jButtonSelectFilesActionPerformed(ActionEvent evt) {                                                  
        JFileChooser jfc = new JFileChooser();
        jfc.setMultiSelectionEnabled(true);
        // Multi-selection is limited to files, with a filter built from the two gzip suffixes.
        jfc.setFileFilter(new SimpleFileFilter(".bin.gz",".stoch.gz"));
        jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int ret=jfc.showOpenDialog(this);
        // Any result other than CANCEL_OPTION rewrites the field, with absolute paths joined by ",
        // ", for example "/a/x.bin.gz, /b/y.stoch.gz".
        if (ret!=JFileChooser.CANCEL_OPTION) 
            jTextFieldFilePath.setText(String.join(", ", 
                    Arrays.asList(jfc.getSelectedFiles())
                    .stream().map((File t) -> t.getAbsolutePath())
                    .collect(Collectors.toList())));
    }                                                 

    final void jButtonReadFilesActionPerformed(ActionEvent evt) {                                                 
        jTextAreaTrainNumbers.setText("");
        // The split is on commas only, and each part is trimmed below. An empty field gives one
        // empty name, reported as a missing file, while length 0 arises only for text made of
        // commas, such as ",".
        String[] files=jTextFieldFilePath.getText().split(",");
        if (files.length==0) Dialogs.showMessage(this, "No files specified", Dialogs.ERROR_MESSAGE_TYPE);
        else {
            // Collects every output line for all files; the lines are joined with newlines once at
            // the end.
            ArrayList<String> numeri = new ArrayList<>();
            for (String fileName : files) {
                File f=new File(fileName.trim());
                // A missing file adds a single line, with no header and no trailing separator.
                if (! f.exists()) 
                    numeri.add("File "+fileName.trim()+" does not exist");
                else {
                    numeri.add("*** FILE "+fileName.trim()+" ***");
                    try {
                        // caricaFile must run before leggiCircolatoInTrenoSimulato so that the
                        // circulated trains are available.
                        InterfacciaFile sview=InterfacciaFile.createNew(f, io, true);
                        sview.caricaFile();
                        int i=0;
                        // Appends the numero of each key in the returned map, in that map's
                        // iteration order.
                        for (TrenoTeorico k : sview.leggiCircolatoInTrenoSimulato().keySet()) {
                            i++;
                            numeri.add(k.numero);
                        }
                    } catch (InterfacciaFileException ex) {
                        // If reading fails, any numbers already added stay, followed by this error
                        // line.
                        numeri.add("File "+fileName.trim()+" read error");                            
                    } catch (ScenarioMismatchException ex) {
                        numeri.add("File "+fileName.trim()+" scenario mismatch error");
                    }
                    // Joined with "\n", this entry gives two empty lines between blocks: ["x",
                    // "\n", "y"] becomes "x\n\n\ny".
                    numeri.add("\n");
                }
            }
            // The text area was cleared at the start and is filled in one call after all files are
            // processed.
            jTextAreaTrainNumbers.setText(String.join("\n", numeri));
            Dialogs.showMessage(this, "Done!", Dialogs.INFORMATION_MESSAGE_TYPE);
        }
        
    }                                                

    final void formWindowClosing(WindowEvent evt) {                                   
        // Called before dispose on close; its return value is not used.
        TimetableFactory.isEditable(this);   
        dispose();
    }                                  

    /**
     * The callback is empty, so the window does not react to data refreshes.
     */
    @Override
    public void dataRefreshed(FiltroTreni ft) {
    }

    /**
     * Empty as well: the window has no save button to update.
     */
    @Override
    public void aggiornaBottoneSalva() {
    }

    /**
     * The components are created and laid out in initComponents, which the constructor calls.
     */
    private JButton jButtonReadFiles;
    private JButton jButtonSelectFiles;
    private JLabel jLabelTrainNumbers;
    private JScrollPane jScrollPane1;
    private JTextArea jTextAreaTrainNumbers;
    private JTextField jTextFieldFilePath;

}
