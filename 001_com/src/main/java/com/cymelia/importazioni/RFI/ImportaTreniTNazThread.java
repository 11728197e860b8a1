/*
 * Imports trains into the timetable on a background thread, reading a fixed-width text export in
 * Cp1252 and reporting progress and the end of the work through the IImportaTreniDaTNaz callbacks.
 * run first builds lookup tables: train number to operator from the clients file, an optional
 * composition and weight to length table from an .xlsx sheet, localities, compositions, ranks and
 * national holidays. It then checks that every 02 classification record names a known category,
 * optionally deletes the existing trains, and splits the file into one DatiTNaz group per 01
 * record. elabora turns each group into a train: the path comes from 05 records, name and operator
 * from 04, compositions from 14, running days from 06/07 through calcolaPeriodicitaTreno, and
 * number changes from 12. All messages go through aggiungiLog, to a log file when one could be
 * opened and otherwise to a log window.
 */
package com.cymelia.importazioni.RFI;

import com.cymelia.core.operators.DescrizioneColorata;
import com.cymelia.core.operators.ElencoDescrizioni;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.SaveFeedback;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.format.TimeFormatter;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.ot.AreaSimulazione;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiFestivitaNazionali;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiPeriodicitaTreno;
import com.cymelia.strutture.DatiScenario;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiRango;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TipoPassaggio;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * The map and set fields are filled by run before the first call to elabora, which reads them
 * together with calcolaPeriodicitaTreno, so neither may run before that setup.
 */
public class ImportaTreniTNazThread extends Thread {

    private final ResourceBundle testi;
    private final IImportaTreniDaTNaz iImportaTreniDaTNaz;
    private final InterfacciaOrario interfacciaOrario;
    private final IDatiTipoCodice tipoCodiceRFI;
    private final IDatiTipoCodice tipoCodiceTNaz;
    private final AreaSimulazione simArea;
    /**
     * Gives the three-letter English day name; elaboraGiorno compares against these exact strings.
     */
    private final SimpleDateFormat dayInWeek;
    /**
     * Log window; created in run when no log file is open, or lazily by aggiungiLog.
     */
    private ParserLogFrame2 log;
    /**
     * Output log; when non-null, aggiungiLog writes here instead of to the window.
     */
    private PrintWriter logFile;
    /**
     * Key is the raw five-character train number from the clients file, leading zeros included,
     * because 04 records look up the operator with the same unparsed substring.
     */
    private Map<String, Integer> mapTrenoGestore;
    /**
     * Locality name (under the RFI code type) to locality ID, used to resolve the name field of 05
     * records.
     */
    private Map<String, Integer> mapNomiLocalita;
    /**
     * Rank description under the RFI code type to rank; 14 records look it up by their
     * one-character rank field.
     */
    private Map<String, IDatiRango> mapNomiRanghi;
    /**
     * Composition description under the RFI code type to composition; on duplicate descriptions
     * the last one iterated wins.
     */
    private Map<String, IDatiComposizione> mapComposizioni;
    /**
     * Composition name, then weight text, to computed length; null when no workbook was given,
     * which turns off the length step for 14 records.
     */
    private Map<String, Map<String, Double>> mapUnitaTrazionePesoLunghezza;
    /**
     * Holiday values from the scenario calendar; calcolaPeriodicitaTreno tests them against
     * scenario day indices t, t-1, t-2 and t+1.
     */
    private HashSet<Integer> listaFestivitaNazionali;

    /**
     * Only stores the collaborators; no file is read until start() runs the thread.
     */
    public ImportaTreniTNazThread(ResourceBundle testi, IImportaTreniDaTNaz iImportaTreniDaTNaz, InterfacciaOrario interfacciaOrario,
            IDatiTipoCodice tipoCodiceRFI, IDatiTipoCodice tipoCodiceTNaz, AreaSimulazione simArea) {
        this.testi = testi;
        this.interfacciaOrario = interfacciaOrario;
        this.tipoCodiceRFI = tipoCodiceRFI;
        this.tipoCodiceTNaz = tipoCodiceTNaz;
        this.simArea = simArea;
        // The fixed English locale keeps day names like "Mon" independent of the default locale,
        // which elaboraGiorno relies on.
        this.dayInWeek = new SimpleDateFormat("EEE", Locale.ENGLISH);
        this.iImportaTreniDaTNaz = iImportaTreniDaTNaz;
    }

    @Override
    public void run() {

        DatiTNaz dati;
        String file, linea, c1, c2;
        int g;

        // Editing stays locked until fineImport; each early return and both catch blocks below
        // call it.
        iImportaTreniDaTNaz.bloccaEditing();

        try {
            iImportaTreniDaTNaz.setLabelPasso(testi.getString("ImportaTreniDaTNaz.passo1"));
            // Each clients line holds the train number in characters 0-4 and the operator code,
            // under the TNaz code type, in characters 5-7.
            BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(iImportaTreniDaTNaz.getFileClienti()), Charset.forName("Cp1252")));
            linea = r.readLine();
            ElencoDescrizioni elencoDescrizioni = interfacciaOrario.getAnagrafiche().getGestori();
            mapTrenoGestore = new HashMap<String, Integer>();
            while (linea != null) {
                g = Integer.parseInt(linea.substring(5, 8));
                DescrizioneColorata descr = elencoDescrizioni.findByCodiceDescrizione(tipoCodiceTNaz, Integer.toString(g));
                // One unknown operator code aborts the whole import before any train is touched,
                // showing the code in the step label.
                if (descr == null) {
                    r.close();
                    iImportaTreniDaTNaz.setLabelPasso(MessageFormat.format(testi.getString("ImportaTreniDaTNaz.erroreGestori"), g));
                    iImportaTreniDaTNaz.fineImport();
                    return;
                }
                // The TNaz code is replaced by the internal operator ID, which is what setGestore
                // later receives.
                g = descr.getID();
                mapTrenoGestore.put(linea.substring(0, 5), g);
                linea = r.readLine();
            }
            r.close();
            // An empty name skips the workbook and leaves the length table null.
            file = iImportaTreniDaTNaz.getFileCodiciImpostazione().trim();
            if (file == null || file.isEmpty()) {
                mapUnitaTrazionePesoLunghezza = null;
            } else {
                mapUnitaTrazionePesoLunghezza = new HashMap<String, Map<String, Double>>();
                XSSFWorkbook w = new XSSFWorkbook(file);
                XSSFSheet f = w.getSheetAt(0);
                // Data rows start at index 5, the sixth sheet row, and reading stops at the first
                // row the sheet does not define.
                g = 5;
                XSSFRow row = f.getRow(g);
                while (row != null) {
                    // Column 3 holds the composition name, column 6 the weight as stored text (a
                    // blank cell becomes "0"), column 9 the length.
                    c1 = row.getCell(3).getStringCellValue();
                    // The raw cell text is used so the key can match the lungh string of 14
                    // records, which is the weight field parsed as an integer and turned back into
                    // text, for example "00400" becomes "400".
                    c2 = row.getCell(6).getRawValue();
                    if (c2 == null) {
                        c2 = "0";
                    }
                    double c3 = row.getCell(9).getNumericCellValue();
                    Map<String, Double> temp = mapUnitaTrazionePesoLunghezza.get(c1);
                    if (temp == null) {
                        temp = new HashMap<String, Double>();
                        mapUnitaTrazionePesoLunghezza.put(c1, temp);
                    }
                    // A repeated composition and weight pair keeps the length of the later row.
                    temp.put(c2, c3);
                    g++;
                    row = f.getRow(g);
                }
                w.close();
            }
            // First full pass over the TNaz file: it only validates classifications, so an unknown
            // one stops the import before any train is deleted or created.
            r = new BufferedReader(new InputStreamReader(new FileInputStream(iImportaTreniDaTNaz.getFileTNaz()), Charset.forName("Cp1252")));
            linea = r.readLine();
            iImportaTreniDaTNaz.setLabelPasso(testi.getString("ImportaTreniDaTNaz.passo2"));
            while (linea != null) {
                if (linea.length() > 5 && linea.substring(0, 2).contentEquals("02")) {
                    // Characters 11-34 of a 02 record hold the classification, compared after
                    // trimming with each category description under the RFI code type.
                    c1 = linea.substring(11, 35).trim();
                    boolean trovato = false;
                    Iterable<IDatiCategoriaTreno> categorie = interfacciaOrario.getAnagrafiche().getCategorieTreno().getElenco();
                    for (IDatiCategoriaTreno categoria : categorie) {
                        if (c1.equals(categoria.getDescrizione(tipoCodiceRFI))) {
                            trovato = true;
                            break;
                        }
                    }
                    if (!trovato) {
                        r.close();
                        iImportaTreniDaTNaz.setLabelPasso(MessageFormat.format(testi.getString("ImportaTreniDaTNaz.erroreClassifica"), c1));
                        iImportaTreniDaTNaz.fineImport();
                        return;
                    }
                }
                linea = r.readLine();
            }
            r.close();
            // Runs only after both validations passed; if deletion fails with
            // ErroreFamigliaNonValida the import stops with nothing imported.
            if (iImportaTreniDaTNaz.isCancellaTreni()) {
                iImportaTreniDaTNaz.setLabelPasso(testi.getString("ImportaTreniDaTNaz.passo3"));
                try {
                    interfacciaOrario.getGestioneTreni().cancellaTreni(interfacciaOrario.getGestioneTreni().getTreni());
                } catch (ErroreFamigliaNonValida ex) {
                    System.out.println("Errore: non riesco a cancellare i treni");
                    iImportaTreniDaTNaz.fineImport();
                    return;
                }
            }

            // A log file that cannot be opened falls back to the log window opened just below.
            if (iImportaTreniDaTNaz.getLogFile() != null) {
                try {
                    logFile = new PrintWriter(new FileOutputStream(iImportaTreniDaTNaz.getLogFile()));
                } catch (IOException ioe) {
                    logFile = null;
                }
            }

            if (logFile == null) {
                log = new ParserLogFrame2();
                log.setVisible(true);
            }

            iImportaTreniDaTNaz.setLabelPasso(testi.getString("ImportaTreniDaTNaz.passo4"));
            // Resolved once here because elabora looks up every 05 record by locality name.
            mapNomiLocalita = interfacciaOrario.getInfrastruttura().getMappaNomiLocalita(tipoCodiceRFI.getID());

            iImportaTreniDaTNaz.setLabelPasso(testi.getString("ImportaTreniDaTNaz.passo5"));
            LinkedList<DatiTNaz> elenco = new LinkedList<DatiTNaz>();
            // Second full pass: lines of five characters or fewer are dropped, and each 01 record
            // opens a new group that gathers it and all following lines until the next 01.
            r = new BufferedReader(new InputStreamReader(new FileInputStream(iImportaTreniDaTNaz.getFileTNaz()), Charset.forName("Cp1252")));
            linea = r.readLine();
            dati = null;
            while (linea != null) {
                if (linea.length() > 5) {
                    if (linea.substring(0, 2).contentEquals("01")) {
                        dati = new DatiTNaz();
                        elenco.addLast(dati);
                    }
                    // The first line longer than five characters must be a 01 record, since dati
                    // is still null until one is seen.
                    dati.accoda(linea);
                }
                linea = r.readLine();
            }
            r.close();

            //Mappa delle composizioni per descrizione
            mapComposizioni = new HashMap<String, IDatiComposizione>();
            // Compositions without a description under the RFI code type are left out, so no 14
            // record can match them.
            Iterable<IDatiComposizione> composizioni = interfacciaOrario.getAnagrafiche().getComposizioni().getElenco();
            for (IDatiComposizione composizione : composizioni) {
                c1 = composizione.getDescrizione(tipoCodiceRFI);
                if (c1 != null) {
                    mapComposizioni.put(c1, composizione);
                }
            }
            Iterable<IDatiRango> ranghi;
            mapNomiRanghi = new HashMap<String, IDatiRango>();
            ranghi = interfacciaOrario.getAnagrafiche().getRanghi().getElenco();
            for (IDatiRango rango : ranghi) {
                c1 = rango.getDescrizione(tipoCodiceRFI);
                if (c1 != null) {
                    mapNomiRanghi.put(c1, rango);
                }
            }
            // Only the holiday values are kept, in a set, so calcolaPeriodicitaTreno can test day
            // indices in constant time.
            listaFestivitaNazionali = new HashSet<Integer>();
            Iterable<DatiFestivitaNazionali> festivitaNazionali = interfacciaOrario.getFestivitaNazionali().getHolidays();
            for (DatiFestivitaNazionali festivitaNazionale : festivitaNazionali) {
                listaFestivitaNazionali.add(festivitaNazionale.data);
            }

            // Groups are removed as they are processed, so each train is handled once and in file
            // order; elabora catches its own exceptions, so one bad train does not stop the rest.
            while (!elenco.isEmpty()) {
                dati = elenco.removeFirst();
                elabora(dati, tipoCodiceRFI, tipoCodiceTNaz.getID());
            }
            iImportaTreniDaTNaz.setLabelPasso(testi.getString("ImportaTreniDaTNaz.passo6"));
            // Save feedback and fineImport happen only after every group has been handled.
            SaveFeedback.showSaveResult(interfacciaOrario, (Component) iImportaTreniDaTNaz);
            iImportaTreniDaTNaz.fineImport();
            if (logFile != null) {
                logFile.close();
            }
            iImportaTreniDaTNaz.setLabelPasso(testi.getString("ImportaTreniDaTNaz.passo7"));

        } catch (FileNotFoundException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            aggiungiLog(ex.getLocalizedMessage());
            iImportaTreniDaTNaz.fineImport();
        } catch (IOException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            aggiungiLog(ex.getLocalizedMessage());
            iImportaTreniDaTNaz.fineImport();
        }
    }

    /**
     * Builds one train from a group by reading the same lines several times through
     * resettaPosizione: 02 records for number and category, 05 records for the path, then 04, 14,
     * 06/07 and 12 records once the train exists. A group that cannot form a path inside the area,
     * or whose number is already in use, is only logged and creates nothing.
     */
    private void elabora(DatiTNaz dati, IDatiTipoCodice tipoCodice, int tipoCodiceSorgente) {
        String linea, numeroTreno, numero, c1, c2, codicePassaggio;
        Integer g, idCategoria;
        DatiPercorsoLocalita p;
        DatiPercorsoLocalitaTNaz pp, ppp;
        MotiviErroriPercorso errore = null;
        String cambioNome = null, cosa = "";
        String comp;
        LinkedList<DatiPercorsoLocalita> lista = null;
        TimeFormatter fmt;
        // Arcs by ID, passed to toDatiPercorsoLocalita to connect two consecutive path points.
        Map<Integer, DatiArco> traslazioni = interfacciaOrario.getInfrastruttura().getArchi();
        int maxArr, maxPar;

        try {
            //Leggo le classifiche (nome treno)
            numeroTreno = "";
            idCategoria = null;

            dati.resettaPosizione();
            linea = dati.leggiRiga();
            while (linea != null) {
                if (linea.length() > 5 && linea.substring(0, 2).contentEquals("02")) {
                    // Parsing drops leading zeros, so "00123" becomes "123", the same form used
                    // for the search by number and for comparing with 04 records.
                    numero = "" + Integer.parseInt(linea.substring(2, 7));
                    c1 = linea.substring(11, 35).trim();
                    Iterable<IDatiCategoriaTreno> categorie = interfacciaOrario.getAnagrafiche().getCategorieTreno().getElenco();
                    for (IDatiCategoriaTreno categoria : categorie) {
                        if (c1.equals(categoria.getDescrizione(tipoCodice))) {
                            idCategoria = categoria.getID();
                            break;
                        }
                    }

                    // Two consecutive 02 records with the same number mean a change of
                    // classification only; the number is kept.
                    if (numeroTreno.equals(numero)) {
                        System.out.println("Cambio classifica:" + numero);

                    } else {
                        numeroTreno = numero;
                    }
                }
                linea = dati.leggiRiga();
            }

            lista = new LinkedList<DatiPercorsoLocalita>();
            errore = null;
            cambioNome = null;
            comp = null;
            dati.resettaPosizione();
            linea = dati.leggiRiga();
            // These maps hold, for each locality code and each passage code, the 1-based position
            // the point takes in the final path; gruppoPassaggio holds how many midnights the
            // train has crossed by then.
            Map<String, Integer> mappaLocalitaPercorso = new HashMap<String, Integer>();
            Map<String, Integer> indicePassaggio = new HashMap<String, Integer>();
            Map<String, Integer> gruppoPassaggio = new HashMap<String, Integer>();
            fmt = new TimeFormatter("HH:mm:ss");
            // pp is the last point inside the area that has not yet been turned into a path
            // element, because that needs the next point to find the arc.
            pp = null;
            cosa = "";
            // Index in lista where the train first left the area; -1 while it has not left.
            int primaLocalitaSimulataPercorso = -1;
            // Latest time seen at the previous point, compared with the earliest time at the
            // current one to spot a day change; -1 before the first point.
            int maxTempiInArrivoInibiti = -1;
            int gruppo = 0;
            while (linea != null) {
                if (linea.length() > 5 & linea.substring(0, 2).contentEquals("05")) {
                    if (lista != null) {
                        // A 05 record must be at least 90 characters long; a shorter one discards
                        // the whole path, and lista set to null makes later 05 records be skipped.
                        if (linea.length() < 90) {
                            lista = null;
                            errore = MotiviErroriPercorso.ERRORE_LINEA_INPUT;
                        } else {
                            p = null;
                            ppp = new DatiPercorsoLocalitaTNaz();
                            // cosa is the train number with leading zeros removed and is used only
                            // in the log messages.
                            cosa = "" + Integer.parseInt(linea.substring(2, 7));
                            String localit = linea.substring(9, 14);
                            String nomeLoc = linea.substring(14, 30).trim();
                            // Counts the pending pp, which is added below before this point; first
                            // point: 0+1+0 = 1, second: 0+1+1 = 2, third after one add: 1+1+1 = 3.
                            mappaLocalitaPercorso.put(localit, lista.size() + 1 + (pp == null ? 0 : 1));
                            codicePassaggio = linea.substring(33, 36);
                            indicePassaggio.put(codicePassaggio, lista.size() + 1 + (pp == null ? 0 : 1));
                            String fermata = linea.substring(45, 47);
                            // Times are read from fixed columns as two-digit hours, minutes and
                            // seconds, skipping the separator characters in between, and rebuilt
                            // as HH:mm:ss for the formatter.
                            String oraArrivo = linea.substring(51, 53).concat(":" + linea.substring(54, 56) + ":" + linea.substring(57, 59));
                            String oraPartenza = linea.substring(59, 61).concat(":" + linea.substring(62, 64) + ":" + linea.substring(65, 67));
                            // The extension field has only minutes and seconds, so an hour of 00
                            // is added in front.
                            String allungamento = "00:".concat(linea.substring(67, 69) + ":" + linea.substring(69, 71));
                            ppp.arco = linea.substring(76, 81);
                            g = mapNomiLocalita.get(nomeLoc);
                            // A locality with an unknown name, or outside the simulation area when
                            // one is set, is treated the same way: the point is not added to the
                            // path.
                            if (g == null || (simArea != null && !simArea.localitaComprese.contains(g))) {
                                // Points before the train enters the area are skipped silently;
                                // only leaving after at least one point inside is recorded.
                                if (!lista.isEmpty() || pp != null) {
                                    if (primaLocalitaSimulataPercorso < 0) {
                                        // Counts the pending pp too, which will be added in this
                                        // pass, so the value is the path length at the moment the
                                        // train left the area.
                                        primaLocalitaSimulataPercorso = lista.size();
                                        if (pp != null) {
                                            primaLocalitaSimulataPercorso++;
                                        }
                                    } else if (primaLocalitaSimulataPercorso != lista.size()) {
                                        lista = null;
                                        errore = MotiviErroriPercorso.LOCALITA_MANCANTE;
                                        cambioNome = nomeLoc;
                                        break;
                                    }
                                }
                            } else {
                                // A point inside the area after the train has left means the train
                                // re-enters, which the path cannot hold, so the path is discarded
                                // and reading of 05 records stops.
                                if (primaLocalitaSimulataPercorso > 0) {
                                    lista = null;
                                    errore = MotiviErroriPercorso.LOCALITA_MANCANTE;
                                    cambioNome = nomeLoc;
                                    break;
                                }
                                ppp.idLocalita = g;
                            }

                            // Any code other than PN, FN or AN is taken as a pass-through without
                            // a stop.
                            switch (fermata) {
                                case "PN":
                                    ppp.tipoPassaggio = TipoPassaggio.PARTENZA;
                                    break;
                                case "FN":
                                    ppp.tipoPassaggio = TipoPassaggio.FERMATA;
                                    break;
                                case "AN":
                                    ppp.tipoPassaggio = TipoPassaggio.ARRIVO;
                                    break;
                                default:
                                    ppp.tipoPassaggio = TipoPassaggio.TRANSITO;
                                    break;
                            }
                            // maxArr becomes the earliest time at this point and maxPar the
                            // latest; 86500 is above the 86400 seconds of a day, so it loses to
                            // any real time in Math.min.
                            maxArr = 86500;
                            maxPar = -1;

                            try {
                                // A final arrival with departure 00:00:00 has no departure; any
                                // other unreadable time also becomes null.
                                if (fermata.equals("AN") && oraPartenza.equals("00:00:00")) {
                                    ppp.oraPartenza = null;
                                } else {
                                    ppp.oraPartenza = fmt.parseSecondOfDay(oraPartenza);
                                    maxArr = maxPar = ppp.oraPartenza;
                                }
                            } catch (ParseException ex) {
                                ppp.oraPartenza = null;
                            }

                            try {
                                ppp.allungamento = fmt.parseSecondOfDay(allungamento);
                            } catch (ParseException ex) {
                                ppp.allungamento = null;
                            }

                            try {
                                // Arrival 00:00:00 means no arrival while nothing has been added
                                // to lista yet, which still holds for the second point because pp
                                // is added only further down; later it is set equal to the
                                // departure.
                                if (oraArrivo.equals("00:00:00")) {
                                    if (lista.isEmpty()) {
                                        ppp.oraArrivo = null;
                                    } else {
                                        ppp.oraArrivo = ppp.oraPartenza;
                                    }
                                } else {
                                    ppp.oraArrivo = fmt.parseSecondOfDay(oraArrivo);
                                }
                                // When both times are missing maxArr stays 86500 and maxPar -1, so
                                // this point neither starts a new day nor can make the next one
                                // start one.
                                if (ppp.oraArrivo != null) {
                                    maxArr = Math.min(maxArr, ppp.oraArrivo);
                                    maxPar = Math.max(maxPar, ppp.oraArrivo);
                                }
                            } catch (ParseException ex) {
                                ppp.oraArrivo = null;
                            }

                            // The pending point is joined to this one only when this one is inside
                            // the area; otherwise it becomes the last element with no next point.
                            if (pp != null) {
                                if (ppp.idLocalita > 0) {
                                    p = pp.toDatiPercorsoLocalita(ppp, traslazioni, tipoCodiceSorgente);
                                } else {
                                    p = pp.toDatiPercorsoLocalita(null, traslazioni, tipoCodiceSorgente);
                                }
                                // A null element means no arc joins the two localities; the path
                                // is discarded but, unlike a missing locality, the loop does not
                                // break.
                                if (p == null) {
                                    lista = null;
                                    errore = MotiviErroriPercorso.ARCO_MANCANTE;
                                    cambioNome = nomeLoc;
                                } else {
                                    lista.addLast(p);
                                }
                                pp = null;
                            }

                            // un orario precedente a quello del passaggio prima indica il cambio di giorno
                            if (maxTempiInArrivoInibiti > maxArr) {
                                // Example: the previous point departs at 23:50:00 (85800 s) and
                                // this one arrives at 00:10:00 (600 s); 85800 > 600, so gruppo
                                // goes from 0 to 1.
                                gruppo++;
                            }
                            maxTempiInArrivoInibiti = maxPar;

                            // Recorded even for points outside the area, since 06/07 records are
                            // keyed by passage code and need their day shift.
                            gruppoPassaggio.put(codicePassaggio, gruppo);

                            // A point outside the area is never kept as pending, so it never
                            // becomes a path element.
                            if (ppp.idLocalita > 0) {
                                pp = ppp;
                            }
                        }
                    }
                }
                linea = dati.leggiRiga();
            }
            // A null lista always carries the reason set where it was discarded, and cosa names
            // the train in the message.
            if (lista == null) {
                if (errore != null) {
                    switch (errore) {
                        case ERRORE_LINEA_INPUT:
                            aggiungiLog(MessageFormat.format(testi.getString("ImportaTreniDaTNaz.erroreInfrastrutturaLinea"), cosa));
                            break;
                        case ARCO_MANCANTE:
                            aggiungiLog(MessageFormat.format(testi.getString("ImportaTreniDaTNaz.erroreInfrastrutturaArco"), cosa, cambioNome));
                            break;
                        case LOCALITA_MANCANTE:
                            aggiungiLog(MessageFormat.format(testi.getString("ImportaTreniDaTNaz.erroreInfrastrutturaLocalita"), cosa, cambioNome));
                            break;
                        default:
                            aggiungiLog(MessageFormat.format(testi.getString("ImportaTreniDaTNaz.erroreInfrastruttura"), cosa));
                            break;
                    }
                } else {
                    aggiungiLog(MessageFormat.format(testi.getString("ImportaTreniDaTNaz.erroreInfrastruttura"), cosa));
                }
            } else {
                // The last pending point inside the area has no successor, so it becomes the end
                // of the path.
                if (pp != null) {
                    p = pp.toDatiPercorsoLocalita(null, traslazioni, tipoCodiceSorgente);
                    lista.addLast(p);
                }
                // Fewer than two points means the train does not cross the area enough to form a
                // path, so only a warning is written.
                if (lista.size() < 2) {
                    aggiungiLog(MessageFormat.format(testi.getString("ImportaTreniDaTNaz.attenzioneTrenoFuoriArea"), cosa));
                } else if (interfacciaOrario.getGestioneTreni().cercaTreno(numeroTreno) != null) {
                    //controllo se esiste già un treno con lo stesso numero
                    aggiungiLog(MessageFormat.format(testi.getString("ImportaTreniDaTNaz.erroreTrenoEsistente"), cosa));
                } else {
                    //creo il treno
                    TrenoRiferimento treno = interfacciaOrario.getGestioneTreni().creaTreno();
                    // Defaults to daytime running; a matching 04 record below may change it.
                    interfacciaOrario.getGestioneTreni().setDiurno(treno, true);
                    interfacciaOrario.getGestioneTreni().setPercorso(treno, lista);
                    interfacciaOrario.getGestioneTreni().setCategoria(treno, idCategoria);

                    dati.resettaPosizione();
                    linea = dati.leggiRiga();
                    while (linea != null) {
                        // A 04 record gives the name in characters 12-38, a digit at 96 (0 is only
                        // printed), and 'S' at 99 for night running.
                        if (linea.length() > 5 && linea.substring(0, 2).contentEquals("04")) {
                            c1 = linea.substring(2, 7);
                            c2 = linea.substring(12, 39).trim();
                            int nct = Integer.parseInt(linea.substring(96, 97));
                            if (nct == 0) {
                                System.out.println(c1 + " treno che circola sempre");
                            }
                            boolean circolaInNotte = (linea.substring(99, 100).charAt(0) == 'S');
                            // The number is compared in parsed form, but the operator is looked up
                            // with the raw c1 because mapTrenoGestore is keyed by the raw five
                            // characters.
                            if (numeroTreno.equals("" + Integer.parseInt(c1))) {
                                if (!c2.equals("")) {
                                    interfacciaOrario.getGestioneTreni().setNome(treno, c2);
                                }
                                interfacciaOrario.getGestioneTreni().setDiurno(treno, !circolaInNotte);
                                interfacciaOrario.getGestioneTreni().setGestore(treno, mapTrenoGestore.get(c1));
                            }
                        }
                        linea = dati.leggiRiga();
                    }
                    dati.resettaPosizione();
                    linea = dati.leggiRiga();
                    while (linea != null) {
                        if (linea.length() > 5 && linea.substring(0, 2).contentEquals("14")) {
                            // The locality code of a 14 record must match one seen in the 05
                            // records; its stored 1-based path position tells where the
                            // composition starts.
                            int indiceLocalita = mappaLocalitaPercorso.get(linea.substring(9, 14));
                            String lungh = "" + Integer.parseInt(linea.substring(71, 76));
                            String numeroTipo = "" + Integer.parseInt(linea.substring(76, 79));
                            String vel = "" + Integer.parseInt(linea.substring(79, 82));
                            String rango = linea.substring(82, 83);
                            // Example: comp "X1", weight field "00300", type "002", speed "160",
                            // rank "B" give "Tipo X1 2" and "X1 300 2", or "X1 300 2 160 B" when
                            // speed and rank are part of the name.
                            comp = linea.substring(31, 71).trim();
                            String nomeCompSemplice = "Tipo " + comp + " " + numeroTipo;
                            String nomeCompSenzaVel = comp + " " + lungh;
                            String nomeCompCompleto = nomeCompSenzaVel + " " + numeroTipo;

                            if (iImportaTreniDaTNaz.isVelocitaRangoInNomeComposizione()) {
                                nomeCompCompleto = nomeCompCompleto + " " + vel;
                                nomeCompCompleto = nomeCompCompleto + " " + rango;
                            }
                            // The short name is tried first and only its match sets rank, weight,
                            // length and maximum speed; a match on the full name sets the
                            // composition alone.
                            IDatiComposizione compObj = mapComposizioni.get(nomeCompSemplice);
                            if (compObj == null) {
                                compObj = mapComposizioni.get(nomeCompCompleto);
                                if (compObj == null) {
                                    aggiungiLog(MessageFormat.format(testi.getString("ImportaTreniDaTNaz.attenzioneComposizioneIgnota"), nomeCompCompleto, cosa));
                                } else {
                                    interfacciaOrario.getGestioneTreni().setComposizione(treno, compObj, indiceLocalita);
                                }
                            } else {
                                IDatiRango rangoObj = mapNomiRanghi.get(rango);
                                interfacciaOrario.getGestioneTreni().setComposizione(treno, compObj, indiceLocalita);
                                if (rangoObj != null) {
                                    interfacciaOrario.getGestioneTreni().setRango(treno, rangoObj, indiceLocalita);
                                }
                                // The weight field is set as the total weight.
                                interfacciaOrario.getGestioneTreni().impostaPesoTotale(treno, (double) Integer.parseInt(lungh), indiceLocalita);
                                //LUNGHEZZA CALCOLATA
                                if (mapUnitaTrazionePesoLunghezza != null) {
                                    Double lunghezzaCalcolata = null;
                                    // The length is looked up by composition and weight text in
                                    // the workbook table.
                                    Map<String, Double> temp = mapUnitaTrazionePesoLunghezza.get(comp);
                                    if (temp != null) {
                                        lunghezzaCalcolata = temp.get(lungh);
                                    }
                                    if (lunghezzaCalcolata == null) {
                                        // Without a table entry the length is estimated as weight
                                        // times 24/80, for example 400 gives 120.0, and a warning
                                        // is logged.
                                        lunghezzaCalcolata = (double) Integer.parseInt(lungh) * 24.0 / 80.0;
                                        aggiungiLog(MessageFormat.format(testi.getString("ImportaTreniDaTNaz.attenzioneLunghezzaNonDeterminabile"), comp, lungh));
                                    }
                                    interfacciaOrario.getGestioneTreni().impostaLunghezzaTotale(treno, lunghezzaCalcolata, indiceLocalita);
                                }

                                interfacciaOrario.getGestioneTreni().impostaVelocitaMassima(treno, (double) Integer.parseInt(vel), indiceLocalita);
                            }
                        }
                        linea = dati.leggiRiga();
                    }
                    // Passage code to path position and to day group are what let 06/07 rules,
                    // which name passages, be turned into per-point running days.
                    LinkedList<DatiPeriodicitaTreno> periodicit = calcolaPeriodicitaTreno(dati, interfacciaOrario.getScenario(), indicePassaggio, gruppoPassaggio);
                    interfacciaOrario.getGestioneTreni().setPeriodicita(treno, periodicit);

                    dati.resettaPosizione();
                    linea = dati.leggiRiga();
                    // il numero del treno vale dal primo passaggio
                    interfacciaOrario.getGestioneTreni().verificaNumero(treno, 1, numeroTreno);
                    while (linea != null) {
                        if (linea.length() > 5 && linea.substring(0, 2).contentEquals("12")) {
                            // A 12 record names a passage in characters 35-37 and the new number
                            // in 9-13; changes at passages whose index lies beyond the path length
                            // are ignored.
                            int ppp_ = indicePassaggio.get(linea.substring(35, 38));
                            if (ppp_ <= lista.size()) {
                                int i1 = Integer.parseInt(linea.substring(9, 14));
                                // Parsing and rebuilding the text drops leading zeros, matching
                                // the form of numeroTreno.
                                c1 = "" + i1;
                                interfacciaOrario.getGestioneTreni().verificaNumero(treno, ppp_, c1);
                            }
                        }
                        linea = dati.leggiRiga();
                    }
                }
            }
        } catch (Exception ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            aggiungiLog(ex.getLocalizedMessage());
        }
    }

    /**
     * Writes to the file when one is open; otherwise the log window is created on first use, so
     * messages are shown even when run did not open it.
     */
    private void aggiungiLog(String msg) {
        if (logFile == null) {
            if (log == null) {
                log = new ParserLogFrame2();
                log.setVisible(true);
            }
            log.logMessage(msg);
        } else {
            logFile.println(msg);
        }
    }

    /**
     * Builds one boolean per scenario day for each passage code named in 06 (running) and 07 (not
     * running) records, then turns them into DatiPeriodicitaTreno entries placed at that passage
     * and shifted by its day group. Every such code must appear in the passage maps, which elabora
     * filled from the 05 records.
     */
    private LinkedList<DatiPeriodicitaTreno> calcolaPeriodicitaTreno(DatiTNaz dati, DatiScenario scenario, Map<String, Integer> mappaIndicePassaggio, Map<String, Integer> mappaTraslazioni) throws ParseException {
        String sigla, cEffDa, cEffA;
        int tipoRegola, tipoGiorno, tipoIniziale, tipoGiornoCorrente, g, giCorrente;
        long tempoDa, tempoA, tempoCorrente;
        Integer ggTemp;
        DatiPeriodicitaTreno periodicita;
        LinkedList<DatiPeriodicitaTreno> listaPeriodicita;
        int tempo;
        boolean[] occorrenze;

        dati.resettaPosizione();
        String linea = dati.leggiRiga();
        // Per passage code: 1 when only 06 records name it, 2 when only 07 records do, 3 when both
        // do.
        TreeMap<String, Integer> mappaTipoRegola = new TreeMap<String, Integer>();
        TreeMap<String, boolean[]> mappaOccorrenze = new TreeMap<String, boolean[]>();
        while (linea != null) {
            if (linea.length() > 5 && linea.substring(0, 2).contentEquals("06")) {
                sigla = linea.substring(31, 34);
                ggTemp = mappaTipoRegola.get(sigla);
                if (ggTemp == null) {
                    mappaTipoRegola.put(sigla, 1);
                }
            }
            linea = dati.leggiRiga();
        }
        dati.resettaPosizione();
        linea = dati.leggiRiga();
        while (linea != null) {
            if (linea.length() > 5 && linea.substring(0, 2).contentEquals("07")) {
                sigla = linea.substring(31, 34);
                ggTemp = mappaTipoRegola.get(sigla);
                if (ggTemp == null) {
                    mappaTipoRegola.put(sigla, 2);
                } else if (ggTemp == 1) {
                    mappaTipoRegola.remove(sigla);
                    mappaTipoRegola.put(sigla, 3);
                }
            }
            linea = dati.leggiRiga();
        }

        dati.resettaPosizione();
        linea = dati.leggiRiga();

        // Dates in the file are year, month, day fields; they are rebuilt as dd/MM/yyyy for this
        // parser.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");
        while (linea != null) {
            if (linea.length() > 5 && linea.substring(0, 2).contentEquals("06")) {
                tipoRegola = Integer.parseInt(linea.substring(9, 10));
                sigla = linea.substring(31, 34);
                cEffDa = linea.substring(64, 66);
                cEffDa = cEffDa.concat("/" + linea.substring(62, 64) + "/" + linea.substring(58, 62));
                // An all-zero date means no start; tempoDa then stays at Long.MAX_VALUE and the
                // rule matches no day.
                if (cEffDa.contentEquals("00/00/0000")) {
                    cEffDa = null;
                }
                cEffA = "".concat(linea.substring(72, 74) + "/" + linea.substring(70, 72) + "/" + linea.substring(66, 70));
                if (cEffA.contentEquals("00/00/0000")) {
                    cEffA = null;
                }
                g = Integer.parseInt(linea.substring(74, 75));
                tipoGiorno = Integer.parseInt(linea.substring(75, 77));
                occorrenze = mappaOccorrenze.get(sigla);
                if (occorrenze == null) {
                    // A code named only by 07 records (type 2) starts with every day running and
                    // is then reduced; other codes start with no day and are filled by 06 records.
                    occorrenze = new boolean[scenario.durata];
                    tipoIniziale = mappaTipoRegola.get(sigla);
                    for (int t = 0; t < scenario.durata; t++) {
                        if (tipoIniziale == 0 || tipoIniziale == 2) {
                            occorrenze[t] = true;
                        } else {
                            occorrenze[t] = false;
                        }
                    }
                    mappaOccorrenze.put(sigla, occorrenze);
                }

                tempoDa = Long.MAX_VALUE;
                if (cEffDa != null) {
                    tempoDa = dateFormatter.parse(cEffDa).getTime();
                }
                // With no end date the range covers only the start instant, so a rule with a start
                // and no end applies to that single day.
                tempoA = tempoDa;
                if (cEffA != null) {
                    tempoA = dateFormatter.parse(cEffA).getTime();
                }

                if (tipoRegola == 1) {
                    //applico ogni gg
                    for (int t = 0; t < scenario.durata; t++) {
                        // Day t is the scenario start plus t whole days in milliseconds, compared
                        // with the date range that starts at the parsed local midnights.
                        tempoCorrente = scenario.dataInizio.getTime() + (long) t * (long) 86400000;
                        if (tempoCorrente < tempoDa || tempoCorrente > tempoA) {
                        } else {
                            occorrenze[t] = true;
                        }
                    }
                }

                if (tipoRegola == 2) {
                    //ogni giorno della settimana indicato
                    for (int t = 0; t < scenario.durata; t++) {
                        tempoCorrente = scenario.dataInizio.getTime() + (long) t * (long) 86400000;
                        // Rule type 2 keeps days whose weekday number from elaboraGiorno, 1 for
                        // Monday up to 7 for Sunday, equals the digit at position 74.
                        giCorrente = elaboraGiorno(new Date(tempoCorrente));
                        if (tempoCorrente < tempoDa || tempoCorrente > tempoA) {
                        } else if (giCorrente == g) {
                            occorrenze[t] = true;
                        }
                    }
                }
                if (tipoRegola == 3) {
                    //per tipo di giorno (feriale, festivo...)
                    for (int t = 0; t < scenario.durata; t++) {
                        tempoCorrente = scenario.dataInizio.getTime() + (long) t * (long) 86400000;
                        giCorrente = elaboraGiorno(new Date(tempoCorrente));
                        // Day type starts at 1 and each later test overrides the earlier ones, so
                        // holidays and Sundays always end as 3.
                        tipoGiornoCorrente = 1;
                        // The holiday tests use scenario day indices, so t + 1 being a holiday
                        // marks the day before a holiday.
                        if (listaFestivitaNazionali.contains(t + 1) | giCorrente == 6) {
                            //prefestivo o sabato
                            tipoGiornoCorrente = 4;
                        }
                        if (listaFestivitaNazionali.contains(t - 1) | giCorrente == 1) {
                            //giorno dopo un festivo o lunedì
                            tipoGiornoCorrente = 5;
                        }
                        if (listaFestivitaNazionali.contains(t - 2) | giCorrente == 2) {
                            //secondo giorno dopo un festivo o martedì
                            tipoGiornoCorrente = 4;
                        }

                        if (listaFestivitaNazionali.contains(t)) {
                            //festività nazionale
                            tipoGiornoCorrente = 3;
                        }
                        if (giCorrente == 7) {
                            //è domenica
                            tipoGiornoCorrente = 3;
                        }

                        if (tempoCorrente < tempoDa || tempoCorrente > tempoA) {
                        } else if (tipoGiornoCorrente == tipoGiorno) {
                            occorrenze[t] = true;
                        }
                    }
                }
            }
            linea = dati.leggiRiga();
        }
        // The exclusion pass runs after every 06 record is applied, so a 07 record always wins
        // over a 06 for the same day.
        dati.resettaPosizione();
        linea = dati.leggiRiga();
        while (linea != null) {
            if (linea.length() > 5 && linea.substring(0, 2).contentEquals("07")) {
                tipoRegola = Integer.parseInt(linea.substring(9, 10));
                sigla = linea.substring(31, 34);
                cEffDa = "".concat(linea.substring(64, 66) + "/" + linea.substring(62, 64) + "/" + linea.substring(58, 62));
                if (cEffDa.contentEquals("00/00/0000")) {
                    cEffDa = null;
                }
                cEffA = "".concat(linea.substring(72, 74) + "/" + linea.substring(70, 72) + "/" + linea.substring(66, 70));
                if (cEffA.contentEquals("00/00/0000")) {
                    cEffA = null;
                }
                g = Integer.parseInt(linea.substring(74, 75));
                tipoGiorno = Integer.parseInt(linea.substring(75, 77));
                occorrenze = mappaOccorrenze.get(sigla);
                if (occorrenze == null) {
                    occorrenze = new boolean[scenario.durata];
                    tipoIniziale = mappaTipoRegola.get(sigla);
                    for (int t = 0; t < scenario.durata; t++) {
                        if (tipoIniziale == 0 || tipoIniziale == 2) {
                            occorrenze[t] = true;
                        } else {
                            occorrenze[t] = false;
                        }
                    }
                    mappaOccorrenze.put(sigla, occorrenze);
                }

                tempoDa = Long.MAX_VALUE;
                if (cEffDa != null) {
                    tempoDa = dateFormatter.parse(cEffDa).getTime();
                }
                tempoA = tempoDa;
                if (cEffA != null) {
                    tempoA = dateFormatter.parse(cEffA).getTime();
                }

                if (tipoRegola == 1) {
                    //applico ogni gg
                    for (int t = 0; t < scenario.durata; t++) {
                        tempoCorrente = scenario.dataInizio.getTime() + (long) t * (long) 86400000;
                        if (tempoCorrente < tempoDa || tempoCorrente > tempoA) {
                        } else {
                            occorrenze[t] = false;
                        }
                    }
                }

                if (tipoRegola == 2) {
                    //ogni giorno della settimana indicato
                    for (int t = 0; t < scenario.durata; t++) {
                        tempoCorrente = scenario.dataInizio.getTime() + (long) t * (long) 86400000;
                        giCorrente = elaboraGiorno(new Date(tempoCorrente));
                        if (tempoCorrente < tempoDa || tempoCorrente > tempoA) {
                        } else if (giCorrente == g) {
                            occorrenze[t] = false;
                        }
                    }
                }
                if (tipoRegola == 3) {
                    //per tipo di giorno (feriale, festivo...)
                    for (int t = 0; t < scenario.durata; t++) {
                        tempoCorrente = scenario.dataInizio.getTime() + (long) t * (long) 86400000;
                        giCorrente = elaboraGiorno(new Date(tempoCorrente));
                        tipoGiornoCorrente = 1;
                        if (listaFestivitaNazionali.contains(t + 1) | giCorrente == 6) {
                            //prefestivo o sabato
                            tipoGiornoCorrente = 4;
                        }
                        // The tests run in a different order from the 06 pass: a day that is both
                        // one and two days after a holiday ends as 5 here but as 4 in the 06 pass.
                        if (listaFestivitaNazionali.contains(t - 2) | giCorrente == 2) {
                            //secondo giorno dopo un festivo o martedì
                            tipoGiornoCorrente = 4;
                        }
                        if (listaFestivitaNazionali.contains(t - 1) | giCorrente == 1) {
                            //giorno dopo un festivo o lunedì
                            tipoGiornoCorrente = 5;
                        }
                        if (listaFestivitaNazionali.contains(t)) {
                            //festività nazionale
                            tipoGiornoCorrente = 3;
                        }
                        if (giCorrente == 7) {
                            //è domenica
                            tipoGiornoCorrente = 3;
                        }
                        if (tempoCorrente < tempoDa || tempoCorrente > tempoA) {
                        } else if (tipoGiornoCorrente == tipoGiorno) {
                            occorrenze[t] = false;
                        }
                    }
                }
            }
            linea = dati.leggiRiga();
        }
        // Codes are visited in TreeMap order, which is string order of the passage codes, not path
        // order.
        listaPeriodicita = new LinkedList<DatiPeriodicitaTreno>();

        for (String s : mappaOccorrenze.keySet()) {
            periodicita = new DatiPeriodicitaTreno();

            // daPassaggio is the 1-based path position recorded for this passage code in elabora.
            periodicita.daPassaggio = mappaIndicePassaggio.get(s);
            periodicita.occorrenze = mappaOccorrenze.get(s);
            tempo = mappaTraslazioni.get(s);
            // A new entry whose position differs from the head is shifted by its day group against
            // the last entry and kept only if the shift leaves it non-null.
            if (listaPeriodicita.isEmpty() || listaPeriodicita.getFirst().daPassaggio != periodicita.daPassaggio) {
                if (tempo > 0) {
                    traslaOccorrenze(periodicita, tempo, listaPeriodicita.isEmpty() ? null : listaPeriodicita.getLast());
                }
                if (periodicita.occorrenze != null) {
                    listaPeriodicita.add(periodicita);
                }
            } else {
                // An entry at the same position as the head replaces it: the head is removed and
                // the new entry is added at the end.
                listaPeriodicita.removeFirst();
                listaPeriodicita.add(periodicita);
            }
        }
        return listaPeriodicita;
    }

    /**
     * Maps the English day abbreviation to 1 for Monday through 7 for Sunday; any other text gives
     * 0, which matches no rule.
     */
    private int elaboraGiorno(Date data) {
        String dn = dayInWeek.format(data);
        if (dn.equals("Mon")) {
            return 1;
        } else if (dn.equals("Tue")) {
            return 2;
        } else if (dn.equals("Wed")) {
            return 3;
        } else if (dn.equals("Thu")) {
            return 4;
        } else if (dn.equals("Fri")) {
            return 5;
        } else if (dn.equals("Sat")) {
            return 6;
        } else if (dn.equals("Sun")) {
            return 7;
        }
        return 0;
    }

    /**
     * Moves the running days of p1 back by tempoT days so they refer to the day the train started;
     * when p2 is given and p1 shifted equals p2 on the overlapping days, p1 gets null occurrences
     * so the caller drops it.
     */
    private void traslaOccorrenze(DatiPeriodicitaTreno p1, int tempoT, DatiPeriodicitaTreno p2) {
        boolean[] temp;

        if (p2 == null) {
            temp = new boolean[p1.occorrenze.length];
            // Example: length 5 [a,b,c,d,e] with tempoT 1 gives [b,c,d,e,e]; the last tempoT days
            // repeat the final value of the original array.
            for (int t = tempoT; t < temp.length; t++) {
                temp[t - tempoT] = p1.occorrenze[t];
            }
            for (int t = temp.length - tempoT; t < temp.length; t++) {
                temp[t] = p1.occorrenze[temp.length - 1];
            }
            p1.occorrenze = temp;
        } else {
            boolean vuoto = true;
            // Compares p1 on day t with p2 on day t - tempoT, that is, p1 after the shift against
            // p2 over the first length minus tempoT days.
            for (int t = tempoT; t < p1.occorrenze.length; t++) {
                if (p1.occorrenze[t] != p2.occorrenze[t - tempoT]) {
                    vuoto = false;
                }
            }
            if (vuoto) {
                p1.occorrenze = null;
            } else {
                temp = new boolean[p1.occorrenze.length];
                for (int t = tempoT; t < temp.length; t++) {
                    temp[t - tempoT] = p1.occorrenze[t];
                }
                for (int t = temp.length - tempoT; t < temp.length; t++) {
                    temp[t] = p1.occorrenze[temp.length - 1];
                }
                p1.occorrenze = temp;
            }
        }
    }

    /**
     * Reasons a path is discarded in elabora, each with its own log message.
     */
    enum MotiviErroriPercorso {
    
        ERRORE_LINEA_INPUT,
        LOCALITA_MANCANTE,
        ARCO_MANCANTE;
    }
}
