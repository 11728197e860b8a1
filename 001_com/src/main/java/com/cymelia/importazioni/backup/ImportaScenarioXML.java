/*
 * Imports the chosen parts of a scenario backup into the current scenario. The nine checkboxes
 * pick which sections are imported. The button opens a file chooser, then starts a worker thread.
 * That thread opens the file, unwrapping gzip when the first two bytes are the gzip header, and
 * parses it with SAX through an ImportaScenarioXMLReader built from the timetable interface and
 * the checkbox flags. The `thread` field is the only shared state: it is non-null while an import
 * runs, and during that time it blocks a second import and blocks closing. The label ends showing
 * "OK" or the error message.
 */
package com.cymelia.importazioni.backup;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;

import java.awt.GridLayout;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.xml.parsers.SAXParserFactory;

/**
 * Importa nello scenario corrente le parti scelte di un backup XML (anche compresso gzip),
 * leggendolo con ImportaScenarioXMLReader.
 */
public class ImportaScenarioXML extends BaseFrame implements AscoltatoreDati, DocumentHandle {

    /**
     * Supplies the scenario whose `editabile` flag gates the import, and is handed to the
     * timetable factory and to the reader.
     */
    private final TrenoBase trenoBase;
    /**
     * Set by importa just before the worker starts and cleared by the worker as its last step;
     * while non-null, importa returns at once and close does nothing.
     */
    private Thread thread;

    /**
     * Every section starts selected; the states of all nine are read only when parsing begins, and
     * are passed to the reader in the order they are declared here.
     */
    private final JCheckBox jCheckBoxInfrastruttura = new JCheckBox("Infrastruttura", true);
    private final JCheckBox jCheckBoxLayoutStazione = new JCheckBox("Layout stazioni", true);
    private final JCheckBox jCheckBoxCorridoi = new JCheckBox("Corridoi", true);
    private final JCheckBox jCheckBoxRotabili = new JCheckBox("Rotabili", true);
    private final JCheckBox jCheckBoxPeriodicita = new JCheckBox("Periodicita'", true);
    private final JCheckBox jCheckBoxTempiTreni = new JCheckBox("Tempi treni", true);
    private final JCheckBox jCheckBoxTreni = new JCheckBox("Treni", true);
    private final JCheckBox jCheckBoxManovre = new JCheckBox("Manovre", true);
    private final JCheckBox jCheckBoxAreeSim = new JCheckBox("Aree di simulazione", true);
    private final JButton jButtonImporta = new JButton("Importa...");
    private final JLabel jLabelStato = new JLabel(" ");

    public ImportaScenarioXML(TrenoBase trenoBase) {
        this.trenoBase = trenoBase;
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Importa scenario XML");
        // Zero rows means a single column that grows by one row per added component: the nine
        // checkboxes, then the button, then the status label.
        JPanel p = new JPanel(new GridLayout(0, 1, 4, 4));
        p.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        for (JCheckBox c : new JCheckBox[]{jCheckBoxInfrastruttura, jCheckBoxLayoutStazione, jCheckBoxCorridoi, jCheckBoxRotabili,
                jCheckBoxPeriodicita, jCheckBoxTempiTreni, jCheckBoxTreni, jCheckBoxManovre, jCheckBoxAreeSim}) {
            p.add(c);
        }
        p.add(jButtonImporta);
        p.add(jLabelStato);
        jButtonImporta.addActionListener(e -> importa());
        getContentPane().add(p);
        pack();
    }

    /**
     * Reads two bytes after mark(2), then reset() rewinds, so the returned stream always starts at
     * byte 0. A file starting 0x1f 0x8b is wrapped in GZIPInputStream; one starting with '<'
     * (0x3c) is returned as is. An empty file reads -1 twice, so it is returned plain and the
     * parser then fails.
     */
    private static InputStream apri(File f) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(f));
        in.mark(2);
        int b1 = in.read();
        int b2 = in.read();
        in.reset();
        // 0x1f 0x8b: intestazione gzip
        return b1 == 0x1f && b2 == 0x8b ? new GZIPInputStream(in) : in;
    }

    /**
     * Checks run in order: import already running, scenario locked, file choice cancelled. Each of
     * these returns without changing the button or the label.
     */
    private void importa() {
        if (thread != null) {
            return;
        }
        // An import into a locked scenario is refused with an error dialog before any file is
        // chosen.
        if (!trenoBase.scenario.editabile) {
            Dialogs.showMessageWithType(this, "Lo scenario deve essere sbloccato", getTitle(), Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }
        JFileChooser fc = new JFileChooser();
        if (fc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        final File file = fc.getSelectedFile();
        // The button is disabled and the label set to "..." on the calling thread, before the
        // worker exists, so a second click cannot start a second import.
        jButtonImporta.setEnabled(false);
        jLabelStato.setText("...");
        // All reading and parsing happen on this thread. Only the worker clears `thread` again, so
        // the window cannot be closed until it finishes.
        thread = new Thread(() -> {
            String esito = "OK";
            // try-with-resources closes the file, and the gzip wrapper if any, whether parsing
            // succeeds or throws.
            try (InputStream in = apri(file)) {
                InterfacciaOrario orario = TimetableFactory.getInstance(trenoBase, this);
                SAXParserFactory spf = SAXParserFactory.newInstance();
                // These features stop the parser from resolving external general and parameter
                // entities and from loading an external DTD named by the document; together with
                // XInclude off, only the bytes of the chosen file are parsed.
                spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                spf.setXIncludeAware(false);
                // The checkbox states are read here, on the worker thread, at the moment the parse
                // starts.
                spf.newSAXParser().parse(in, new ImportaScenarioXMLReader(orario, trenoBase,
                        jCheckBoxInfrastruttura.isSelected(), jCheckBoxLayoutStazione.isSelected(), jCheckBoxCorridoi.isSelected(),
                        jCheckBoxRotabili.isSelected(), jCheckBoxPeriodicita.isSelected(), jCheckBoxTempiTreni.isSelected(),
                        jCheckBoxTreni.isSelected(), jCheckBoxManovre.isSelected(), jCheckBoxAreeSim.isSelected()));
            } catch (Exception ex) {
                // Any exception, including ones from the reader, ends the import and is logged.
                // The label shows its message, or toString() when the message is null, for example
                // for an exception built without a message.
                Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
                esito = ex.getMessage() == null ? ex.toString() : ex.getMessage();
            }
            // Reached on success and on failure alike: the label shows the outcome, the button is
            // re-enabled, and clearing `thread` allows both a new import and close().
            jLabelStato.setText(esito);
            jButtonImporta.setEnabled(true);
            thread = null;
        });
        thread.start();
    }

    @Override
    public void print() {
    }

    @Override
    public void save() {
    }

    @Override
    public void close() {
        // While an import runs the call is ignored and the window stays open; otherwise the
        // factory is told this frame is done and the window is disposed.
        if (thread == null) {
            TimetableFactory.isEditable(this);
            dispose();
        }
    }

    @Override
    public void dataRefreshed(FiltroTreni filtro) {
    }

    @Override
    public void aggiornaBottoneSalva() {
    }
}
