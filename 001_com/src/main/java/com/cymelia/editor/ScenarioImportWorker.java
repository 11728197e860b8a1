/*
 * Creates a new scenario from a backup file on a Swing worker thread and reports the outcome
 * through the acceptor. The file is opened and parsed twice. The first pass reads only as far as
 * the scenario element, for its dates and description. The second pass is a full read by
 * ImportaScenarioXMLReader, using the part flags given at construction. Between the two passes the
 * scenario is added to the database and made current on both the shared TrenoBase and the
 * connection. doInBackground returns null on success or an error text, and done passes that result
 * on.
 */
package com.cymelia.editor;

import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.importazioni.backup.ImportaScenarioXMLReader;
import com.cymelia.strutture.DatiScenario;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import javax.swing.SwingWorker;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Imports a scenario backup (XML, plain or gzip) as a new scenario, in the background: the scenario
 * is created from the backup's own description and dates, becomes the current one of TrenoBase, and
 * the chosen parts are read into it. When done, the acceptor gets null, or the error message; on
 * an error the new scenario, if it was created, is deleted again.
 */
class ScenarioImportWorker extends SwingWorker<String, Void> {

    private final String fileName;
    private final TextAcceptor acceptor;
    private final ScenarioSelectionDialog scenarioSelection;
    /**
     * Passed to aggiungiScenario and copied into the new DatiScenario; the flags from rotabili to
     * areeSim only choose the parts handed to the import reader.
     */
    private final boolean storicoVersioni;
    private final boolean rotabili;
    private final boolean infrastrutturaBase;
    private final boolean layoutStazione;
    private final boolean corridoi;
    private final boolean tempiTreni;
    private final boolean treni;
    private final boolean periodicita;
    private final boolean manovre;
    private final boolean areeSim;
    /** A duplicate gets its name marked as a copy, a restored backup keeps it. */
    private final boolean duplicazione;

    ScenarioImportWorker(String fileName, TextAcceptor acceptor, ScenarioSelectionDialog scenarioSelection,
            boolean storicoVersioni, boolean rotabili, boolean infrastrutturaBase, boolean layoutStazione,
            boolean corridoi, boolean tempiTreni, boolean treni, boolean periodicita, boolean manovre,
            boolean areeSim, boolean duplicazione) {
        this.fileName = fileName;
        this.acceptor = acceptor;
        this.scenarioSelection = scenarioSelection;
        this.storicoVersioni = storicoVersioni;
        this.rotabili = rotabili;
        this.infrastrutturaBase = infrastrutturaBase;
        this.layoutStazione = layoutStazione;
        this.corridoi = corridoi;
        this.tempiTreni = tempiTreni;
        this.treni = treni;
        this.periodicita = periodicita;
        this.manovre = manovre;
        this.areeSim = areeSim;
        this.duplicazione = duplicazione;
    }

    /** The backup as written: gzip (0x1f 0x8b first) or plain XML, as the scenario export writes it. */
    private InputStream apri() throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(fileName));
        // The mark lets reset rewind over the two bytes read next, so the returned stream starts
        // at the file's first byte whether it is gzip or not.
        in.mark(2);
        boolean gzip = in.read() == 0x1f && in.read() == 0x8b;
        in.reset();
        return gzip ? new GZIPInputStream(in) : in;
    }

    /** A parser that resolves no external entities or DTDs of the backup. */
    private static SAXParser parser() throws Exception {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return spf.newSAXParser();
    }

    /**
     * Reads only the "scenario" element of the backup, which holds description and dates.
     */
    private DatiScenario leggiScenario() throws Exception {
        final DatiScenario[] letto = new DatiScenario[1];
        // A single exception, thrown by the handler to stop parsing once the scenario element is
        // read; the catch tells it apart from real parse errors by identity, not by message.
        final SAXException fine = new SAXException("scenario");
        try (InputStream in = apri()) {
            parser().parse(in, new DefaultHandler() {
                @Override
                public void startElement(String uri, String localName, String qName, Attributes a) throws SAXException {
                    // Both date attributes are parsed as long values for java.sql.Date, which
                    // reads them as milliseconds since the epoch.
                    if (qName.equals("scenario")) {
                        letto[0] = new DatiScenario(new Date(Long.parseLong(a.getValue("datainizio"))),
                                new Date(Long.parseLong(a.getValue("datafine"))), a.getValue("descrizione"));
                        throw fine;
                    }
                }
            });
        } catch (SAXException ex) {
            // Any other SAX error, such as a malformed file, goes on to doInBackground, which
            // turns it into the returned message.
            if (ex != fine) {
                throw ex;
            }
        }
        // Stays null when parsing ends without a scenario element, which doInBackground reports as
        // an invalid file.
        return letto[0];
    }

    @Override
    protected String doInBackground() {
        TrenoBase trenoBase = scenarioSelection.trenoBase;
        // Stays 0 until the database has created the scenario, so the catch deletes only a
        // scenario this run created.
        int id = 0;
        try {
            DatiScenario backup = leggiScenario();
            if (backup == null) {
                return scenarioSelection.testi.getString("CreaScenarioDaBackup.fileNonValido");
            }
            // For a duplicate, the copy text is formatted with the backup's description as
            // argument 0; a restore keeps the description unchanged.
            String descrizione = duplicazione
                    ? java.text.MessageFormat.format(scenarioSelection.testi.getString("SceltaScenario.copiaDi"), backup.descrizione)
                    : backup.descrizione;
            id = scenarioSelection.dbConnection.aggiungiScenario(descrizione, backup.dataInizio, backup.dataFine, storicoVersioni);
            // An id of 0 counts as a failed creation, and there is then nothing to delete.
            if (id == 0) {
                return scenarioSelection.testi.getString("CreaScenarioDaBackup.errore");
            }
            DatiScenario nuovo = new DatiScenario(backup.dataInizio, backup.dataFine, descrizione);
            nuovo.idScenario = id;
            nuovo.editabile = true;
            nuovo.salvataggioStorico = storicoVersioni;
            // The new scenario is made current before the timetable instance is fetched and the
            // full file is read into it.
            trenoBase.scenario = nuovo;
            scenarioSelection.dbConnection.setIDScenario(id);

            InterfacciaOrario orario = TimetableFactory.getInstance(trenoBase, null);
            // The file is opened again because the first pass used up its stream.
            try (InputStream in = apri()) {
                parser().parse(in, new ImportaScenarioXMLReader(orario, trenoBase,
                        infrastrutturaBase, layoutStazione, corridoi, rotabili, periodicita, tempiTreni, treni, manovre, areeSim));
            }
            // Saving happens only after the whole file has parsed; an exception in parsing or
            // saving skips it and goes to the catch.
            orario.saveData();
            TimetableFactory.setDataListener(null);
            return null;
        } catch (Exception ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            // A scenario created by this run is removed again when a later step fails, so no
            // half-imported scenario is left in the database.
            if (id != 0) {
                scenarioSelection.dbConnection.eliminaScenario(id);
            }
            // An exception without a message falls back to toString, so on failure the acceptor
            // gets a non-null text.
            return ex.getMessage() == null ? ex.toString() : ex.getMessage();
        }
    }

    @Override
    protected void done() {
        String risultato;
        try {
            // get does not block here, because done runs only after doInBackground has finished.
            risultato = get();
        } catch (InterruptedException | ExecutionException ex) {
            risultato = ex.getMessage();
        }
        // Called on the event dispatch thread with null for success or the error text.
        acceptor.accept(risultato);
    }
}
