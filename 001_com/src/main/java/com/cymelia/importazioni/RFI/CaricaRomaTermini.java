package com.cymelia.importazioni.RFI;

import com.cymelia.database.DateUtils2;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.format.TimeFormatter;
import com.cymelia.importazioni.DatiScostamento;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiScenario;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * La classe si occupa di processare i file di Roma Termini per importare i
 * passaggi
 */
public class CaricaRomaTermini extends Thread {

    /** la variabile vale true se il caricamento è terminato. */
    private boolean finito = true;
    /** Il connettore al database. */
    private DBConnector con;
    /**
     * Scenario, tipo codice delle descrizioni dei binari e id della località
     * di Roma Termini
     */
    private int idScenario, idTipoCodiceRomaTermini, idRomaTermini;
    /**
     * Simple date formatter utilizzato per interpretare le date lette dai file
     * di Roma Termini
     */
    private SimpleDateFormat dateFormatter;
    /**
     * Time formatter utilizzato per leggere le ore dagli stessi file. Le ore
     * hanno i secondi.
     */
    private TimeFormatter timeFormatter;
    /**
     * Data di inizio validita' dello scenario, serve al programma per
     * calcolarsi la giornata
     */
    private Date inizioValidita;
    /** La lista di nomi di file da elaborare. */
    private List<String> filesList;
    /**
     * Riferimento all'oggetto che implementa questa classe. Serve per
     * interagire con la progress bar.
     */
    private ImportaRendicontazioneTermini loaderImpl;

    /** I binari della stazione di Roma Termini */
    private LinkedList<DatiBinario> binariStazione;
    /** Se deve cancellare o no i dati dei passaggi già presenti */
    private boolean sovrascrivi;
    /** L'orario in cui cercare i treni */
    private InterfacciaOrario interfacciaOrario;

    /**
     * Resolves the Roma Termini tracks once, here, so each line is matched against a fixed
     * snapshot of them.
     */
    public CaricaRomaTermini(DBConnector con, InterfacciaOrario interfacciaOrario, DatiScenario scenario, int idRomaTermini, int idTipoCodiceRomaTermini) {
        this.con = con;
        this.interfacciaOrario = interfacciaOrario;
        this.idScenario = scenario.idScenario;
        this.idTipoCodiceRomaTermini = idTipoCodiceRomaTermini;
        this.idRomaTermini = idRomaTermini;
        // File dates are eight characters in the form yy_MM_dd, for example 24_03_15.
        dateFormatter = new SimpleDateFormat("yy_MM_dd");
        timeFormatter = new TimeFormatter("HH:mm:ss");
        inizioValidita = scenario.dataInizio;
        binariStazione = new LinkedList<>(interfacciaOrario.getGestoreLocalita().getBinariStazione(idRomaTermini).values());
    }


    /**
     * Must be called before start(); it sets finito to false so that hasfinshed() reports work in
     * progress until run ends.
     */
    public void imposta(List<String> filesList, ImportaRendicontazioneTermini loaderImpl, boolean sovrascrivi) {
        finito = false;
        this.filesList = filesList;
        this.loaderImpl = loaderImpl;
        this.sovrascrivi = sovrascrivi;
    }

    public synchronized boolean hasfinshed() {
        return finito;
    }

    @Override
    public void run() {
        int i = 0;
        // Files are processed in list order; a file that cannot be read is logged and still
        // counted towards the progress bar.
        for (Iterator<String> it = filesList.iterator(); it.hasNext();) {
            try {
                // The files are read as Windows-1252 text; any other encoding would corrupt
                // accented track descriptions.
                Charset cs = Charset.forName("Cp1252");
                BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(it.next()), cs));
                String s = br.readLine();
                while (s != null) {
                    processaRiga(s);
                    s = br.readLine();
                }
                br.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            i++;
            loaderImpl.aggiornaProgressBar(i);
        }
        finito = true;
    }

    /**
     * Processa una singola riga di file
     *
     * @param riga la riga letta dal file
     */
    private void processaRiga(String riga) {
        // Split in campi separati
        String[] campi = riga.split("\\|");
        // Each field is expected as a date in characters 0-7 and a time with seconds in characters
        // 9-16, for example "24_03_15 08:12:30".
        try {
            // DESCRIZIONE PASSAGGIO A TERMINI
            // 0 Data orario di Termini
            Date dataArrivo = dateFormatter.parse(campi[0].substring(0, 8));
            // The value is seconds of the day, despite the variable name.
            int minutiArrivo = timeFormatter.parseSecondOfDay(campi[0].substring(9, 17));
            // 1 Classificazione del treno a Termini
            String descrizione = campi[1].trim();
            // 2 Classificazione alternativa del treno a Termini
            String descrizioneAlternativa = campi[2].trim();
            // 3 Data partenza orario di Termini
            Date dataPartenza = dateFormatter.parse(campi[3].substring(0, 8));
            int minutiPartenza = timeFormatter.parseSecondOfDay(campi[3].substring(9, 17));

            // Calcolo il ritardo ora che so i dati
            long diffTime = 0;
            // Se arrivo e partenza cadono in giorni diversi correggo di un giorno
            if (dataArrivo.after(dataPartenza)) {
                // Both day corrections are one day in seconds, so a late arrival and an early
                // departure on the next day still give a positive gap.
                diffTime = -86400;
            }
            if (dataArrivo.before(dataPartenza)) {
                diffTime = 86400;
            }
            // Example: arrival 23:59:00 and departure 00:01:00 the next day give 86400 + (60 -
            // 86340) = 120 seconds.
            diffTime += (minutiPartenza - minutiArrivo);

            // 4 Descrizione del binario
            String valoreOrario = campi[4].trim();
            // Trovo il binario corrispondente
            int idBinarioFuturo = 0;
            Iterator<DatiBinario> i = binariStazione.iterator();
            // Stops at the first track whose Roma Termini description matches; 0 means no track
            // matched.
            while (i.hasNext() && idBinarioFuturo == 0) {
                DatiBinario dbTmp = i.next();
                // A track without a description for this code type simply does not match.
                if (valoreOrario.equals(dbTmp.mappaDescrizioniBinario.get(idTipoCodiceRomaTermini))) {
                    idBinarioFuturo = dbTmp.idBinario;
                }
            }
            // Calcolo la giornata
            int giornata = DateUtils2.daysBetween(inizioValidita, dataArrivo);
            // Cerco il treno per la sua classificazione, altrimenti per quella alternativa
            TrenoRiferimento treno = interfacciaOrario.getTreni().cercaTreno(descrizione);
            if (treno == null)
                treno = interfacciaOrario.getTreni().cercaTreno(descrizioneAlternativa);
            if (treno == null) {
                Logger.getLogger("mainLogger").log(Level.WARNING, "Treno non trovato: " + riga);
                return;
            }
            // Scrivo ritardo e binario nel passaggio a Termini: e' la partenza se il treno parte da
            // Termini all'ora letta (o vi inizia la corsa), altrimenti l'arrivo
            for (DatiPercorsoLocalita dpl : interfacciaOrario.getTreni().getPercorso(treno)) {
                if (dpl.idLocalita == idRomaTermini) {
                    DatiScostamento ds = new DatiScostamento();
                    ds.idTreno = treno.getIDTreno();
                    ds.passaggio = dpl.passaggio;
                    ds.giornata = giornata;
                    ds.partenza = dpl.oraArrivo == null || (dpl.oraPartenza != null && dpl.oraPartenza % 86400 == minutiArrivo);
                    ds.differenza = (int) diffTime;
                    ds.idBinarioPiazzamento = idBinarioFuturo == 0 ? null : idBinarioFuturo;
                    con.inserisciScostamento(ds);
                }
            }
        } catch (ParseException | IndexOutOfBoundsException ex) {
            // Parse errors and short lines are logged and the line is skipped.
            ex.printStackTrace();
        }
    }
}
