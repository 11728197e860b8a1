/*
 * Runs as a background thread that reads zip archives of timing records, matches each arrival or
 * departure record to a train and a stop in the timetable, and stores its difference from the
 * scheduled time through DBConnector. The caller builds it, calls imposta to pass the archive list
 * and the loader, then starts the thread and can poll hasFinished, which stays false from imposta
 * until run has gone through every archive. Inside run, each zip entry's folder name gives the
 * day, each record is parsed byte by byte from the entry stream, and the route fetched for a train
 * is kept in a map for the rest of the run.
 */
package com.cymelia.importazioni;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.editor.TrenoBase;
import com.cymelia.format.TimeFormatter;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.strutture.DatiPercorsoLocalita;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Legge i dati di Gaston da una lista di file zip. All'interno di ciascun
 * archivio, ogni file di dati grezzi deve trovarsi in una cartella il cui nome
 * e' il giorno a cui si riferisce (formato ddMMyyyy).
 */
public class CaricaGaston extends Thread {

    // proprietà finito e metodo hasFinished servono come syncronized point
    private boolean finito;
    /**
     * Receives every delay built in run through inserisciScostamento.
     */
    private DBConnector con;
    private TrenoBase trenoBase;
    private List<String> filesList;
    /**
     * Supplies the message texts and progress bar updates, and together with trenoBase selects the
     * timetable used for lookups.
     */
    private ImportaGaston loaderImpl;
    private ParserLogFrame2 log;
    /**
     * memorizza il tipo di codice letto
     */
    private int idTipoCodice;

    /**
     * finito starts as true, so hasFinished reports true until imposta is called.
     */
    public CaricaGaston(DBConnector con, TrenoBase trenoBase, int idTipoCodice) {
        this.con = con;
        this.trenoBase = trenoBase;
        this.idTipoCodice = idTipoCodice;
        finito = true;
    }

    /**
     * Must be called before start(): run iterates filesList and calls loaderImpl from its first
     * steps, so both must already be set.
     */
    public void imposta(List<String> filesList, ImportaGaston loaderImpl) {
        finito = false;
        this.filesList = filesList;
        this.loaderImpl = loaderImpl;
    }

    public synchronized boolean hasFinished() {
        return finito;
    }

    @Override
    public void run() {
        // The log window opens when run starts and is closed by finish at the end.
        log = new ParserLogFrame2();
        log.setVisible(true);
        TimeFormatter tf = new TimeFormatter("HHmmss");
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
        DatiScostamento scostamento;
        InterfacciaOrario interfacciaOrario = TimetableFactory.getInstance(trenoBase, loaderImpl);
        // Station codes of the chosen code type, as the records carry them.
        Map<String, Integer> headcutStazioni = interfacciaOrario.getRete().getIdLocalitaPerCodice(idTipoCodice);
        ZipEntry zef;
        // Start of the scenario in milliseconds; day numbers are counted from it.
        long dataOrigine = trenoBase.scenario.dataInizio.getTime();

        int numFiles = 0;

        // Route per train id, filled the first time a train is met and reused for every later
        // record of that train in any archive.
        Map<Integer, List<DatiPercorsoLocalita>> mapPercorsi = new HashMap<Integer, List<DatiPercorsoLocalita>>();

        int secondiOra, giorno;
        long data;

        for (String currentFile : filesList) {
            try {
                ZipInputStream zip = new ZipInputStream(new FileInputStream(currentFile));
                zef = zip.getNextEntry();
                while (zef != null) {
                    System.out.println(zef.getName());
                    try {
                        // A name of the form folder/file splits into at least two parts, and the
                        // folder, the second-to-last part, must be a ddMMyyyy date; a name with no
                        // slash gives one part and that entry is skipped unread.
                        String[] nomeFile = zef.getName().split("/");
                        if (nomeFile.length > 1) {
                            data = sdf.parse(nomeFile[nomeFile.length - 2]).getTime();
                            // Day number of the folder counted from the scenario start at
                            // 86,400,000 ms per day, plus 4,000,000 ms so a gap one hour short of
                            // a whole day still counts as that day: 23 h = 82,800,000 + 4,000,000
                            // = 86,800,000, which divides to day 1.
                            giorno = (int) ((data - dataOrigine + 4000000) / (1000 * 60 * 60 * 24));
                            log.logMessage(MessageFormat.format(loaderImpl.testi.getString("ImportaGaston.caricoFile"),
                                    currentFile + "/" + zef.getName()));
                            // Reading from the zip stream reads only the current entry, and read
                            // returns -1 at its end, which ends the loop below.
                            InputStream is = zip;

                            int c = is.read();
                            // The loop continues only while c > 0, so a zero byte also ends
                            // reading of the entry.
                            while (c > 0) {
                                // H and O/L records are passed over by a fixed byte count after
                                // their type letter; any other byte, such as a line break, is read
                                // and ignored.
                                if (c == 'H') {
                                    is.skip(20);
                                }

                                if (c == 'O' || c == 'L') {
                                    is.skip(43);
                                }

                                // After the type letter an A or D record holds 4 skipped bytes, a
                                // 6-character time, 1 skipped byte, a 3-character station code, 3
                                // more characters, a 6-character train code and 20 skipped bytes:
                                // 43 bytes in all, the same length skipped for O and L.
                                if (c == 'A' || c == 'D') {
                                    scostamento = new DatiScostamento();
                                    is.skip(4);
                                    String orario = "";
                                    for (int i = 0; i < 6; i++) {
                                        orario += Character.toString((char) is.read());
                                    }
                                    is.skip(1);
                                    String idLocalita = "";
                                    for (int i = 0; i < 3; i++) {
                                        idLocalita += Character.toString((char) is.read());
                                    }
                                    String templ = "";
                                    for (int i = 0; i < 3; i++) {
                                        templ += Character.toString((char) is.read());
                                    }
                                    String idTreno = "";
                                    for (int i = 0; i < 6; i++) {
                                        idTreno += Character.toString((char) is.read());
                                    }
                                    is.skip(20);
                                    try {
                                        // A time that cannot be parsed jumps to the ParseException
                                        // handler below, which logs the raw train code and drops
                                        // the record.
                                        secondiOra = tf.parseSecondOfDay(orario);

                                        // The train code, its blanks trimmed, is the number of the
                                        // train; an unknown number leaves idTreno at 0.
                                        TrenoRiferimento treno = interfacciaOrario.getTreni().cercaTreno(idTreno.trim());
                                        if (treno != null) {
                                            scostamento.idTreno = treno.getIDTreno();
                                        }
                                        // Records of unknown trains are only logged; nothing is
                                        // stored for them.
                                        if (scostamento.idTreno == 0) {
                                            log.logMessage(MessageFormat.format(loaderImpl.testi.getString("ImportaGaston.trenoNonPresente"),
                                                    idTreno));
                                        } else {
                                            // The route is fetched only on the first record of a
                                            // train and then served from mapPercorsi.
                                            List<DatiPercorsoLocalita> percorso = mapPercorsi.get(scostamento.idTreno);
                                            if (percorso == null) {
                                                percorso = interfacciaOrario.getTreni().getPercorso(treno);
                                                mapPercorsi.put(scostamento.idTreno, percorso);
                                            }
                                            // The station code is looked up exactly as read, with
                                            // any blanks, while the train code was trimmed.
                                            Integer idStazione = headcutStazioni.get(idLocalita);
                                            if (idStazione != null) {
                                                // La stazione e' nota

                                                DatiPercorsoLocalita curr = null;
                                                // Takes the first stop of the route at this station,
                                                // whose passage number identifies the database row;
                                                // if the train never calls there, curr stays null
                                                // and the switch logs the station as unknown.
                                                Iterator<DatiPercorsoLocalita> lit = percorso.iterator();
                                                while (lit.hasNext() && curr == null) {
                                                    DatiPercorsoLocalita temp = lit.next();
                                                    if (temp.idLocalita == idStazione.intValue()) {
                                                        curr = temp;
                                                        scostamento.passaggio = curr.passaggio;
                                                    }
                                                }

                                                // D compares against the scheduled departure and A
                                                // against the scheduled arrival; a stop with no
                                                // scheduled time for that event is logged as an
                                                // unknown station.
                                                switch (c) {
                                                    case 'D':
                                                        int oraPartenza;
                                                        if (curr != null && curr.oraPartenza != null) {
                                                            oraPartenza = curr.oraPartenza.intValue();
                                                            // E.g. a reading of 29130 against a scheduled 29100
                                                            // stores +30, and 29070 stores -30.
                                                            scostamento.differenza = secondiOra - oraPartenza;
                                                            scostamento.partenza = true;
                                                            scostamento.giornata = giorno;

                                                            // Inserisco lo scostamento
                                                            con.inserisciScostamento(scostamento);
                                                        } else {
                                                            log.logMessage(MessageFormat.format(loaderImpl.testi.getString("ImportaGaston.stazioneSconosciuta"),
                                                                    idLocalita));
                                                        }
                                                        break;
                                                    case 'A':
                                                        int oraArrivo;
                                                        if (curr != null && curr.oraArrivo != null) {
                                                            oraArrivo = curr.oraArrivo.intValue();
                                                            scostamento.differenza = secondiOra - oraArrivo;
                                                            scostamento.partenza = false;
                                                            scostamento.giornata = giorno;

                                                            // Inserisco lo scostamento
                                                            con.inserisciScostamento(scostamento);
                                                        } else {
                                                            log.logMessage(MessageFormat.format(loaderImpl.testi.getString("ImportaGaston.stazioneSconosciuta"),
                                                                    idLocalita));
                                                        }
                                                        break;
                                                }
                                            } else {
                                                log.logMessage(MessageFormat.format(loaderImpl.testi.getString("ImportaGaston.stazioneSconosciuta"),
                                                        idLocalita));
                                            }
                                        }
                                    } catch (ParseException pe) {
                                        log.logMessage("Parse exception " + idTreno);
                                    }
                                }
                                c = is.read();
                            }
                        }
                    } catch (ParseException pe) {
                        // A folder name that is not a ddMMyyyy date skips the whole entry with
                        // only a console message.
                        System.out.println("errore data");
                    }
                    zef = zip.getNextEntry();
                }
                zip.close();
            } catch (IOException ex) {
                // An I/O error abandons the rest of that archive; the progress bar still advances
                // and the next archive is read.
                ex.printStackTrace();
            }
            numFiles++;
            // The progress value is the count of archives handled so far, from 1 to the size of
            // filesList.
            loaderImpl.aggiornaProgressBar(numFiles);
        }
        log.finish();
        // Set last, after the log is finished, so a true from hasFinished means every archive has
        // been handled.
        finito = true;
    }
}
