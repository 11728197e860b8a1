package com.cymelia.importazioni.RFI;

import com.cymelia.database.DateUtils2;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.BomAwareReader;
import com.cymelia.editor.MainWindowController;
import com.cymelia.importazioni.DatiScostamento;
import com.cymelia.strutture.DatiCambioNumero;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiTipoCodice;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CaricaZIP extends Thread {

    /** la variabile vale true se il caricamento è terminato. */
    private boolean finito = true;
    /** La lista di file */
    private List<String> filesList;
    /** Il connettore al database */
    private DBConnector con;
    /** Riferimento all'ITimetable dal quale leggere */
    private InterfacciaOrario interfacciaOrario;
    /**
     * Riferimento all'oggetto che implementa questa classe. Serve per
     * interagire con la progress bar.
     */
    private ImportaCircolatoZIP loaderImpl;
    /** Simple date format */
    private SimpleDateFormat sdf;
    /** Mappa di tutte le località */
    private Map<String, Integer> mapNomiLocalita;
    /** Data di inizio validità del circolato */
    private Date dataInizio;
    /** Mappa di tutte le categorie che servono a riconoscere i treni */
    private Map<String, Integer> mapCategorie;

    public CaricaZIP(DBConnector con, InterfacciaOrario interfacciaOrario, MainWindowController controller) {
        this.con = con;
        this.interfacciaOrario = interfacciaOrario;
        this.dataInizio = controller.scenario.dataInizio;
        sdf = new SimpleDateFormat("dd/MM/yyyy");
    }

    /**
     * Category descriptions are keyed by their text in the national code type; if two categories
     * share a description, the last one wins.
     */
    public void imposta(List<String> filesList, ImportaCircolatoZIP loaderImpl, int idTipoCodiceNazionale, boolean overwriteCirculated) {
        finito = false;
        this.filesList = filesList;
        this.loaderImpl = loaderImpl;
        mapNomiLocalita = interfacciaOrario.getGestoreLocalita().getMappaNomiLocalita(idTipoCodiceNazionale);
        
        mapCategorie = new HashMap<>();
        IDatiTipoCodice codice = interfacciaOrario.getAnagrafiche().getRegistroTipiCodice().getTipoCodice(idTipoCodiceNazionale);
        for (IDatiCategoriaTreno categoria : interfacciaOrario.getAnagrafiche().getCategorieTreno().getElenco()) {
            mapCategorie.put(categoria.getDescrizione(codice), categoria.getID());
        }
    }

    public synchronized boolean hasfinshed() {
        return finito;
    }

    @Override
    public void run() {
        int i = 0;
        for (String zipFileName : filesList) {
            try {
                ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFileName));
                // Only .txt entries are read; the reader wraps zis, so it must not be closed
                // before the next entry.
                for (ZipEntry ze = zis.getNextEntry(); ze != null; ze = zis.getNextEntry()) {
                    if (ze.getName().endsWith(".txt")) {
                        BufferedReader br = BomAwareReader.open(zis);
                        String riga, locPrecedente, treno, categoria;
                        // The per-train state is reset for each entry, so a train is never carried
                        // across files in the archive.
                        Integer daPassaggio = null;
                        LinkedList<DatiPercorsoLocalita> staz = null;
                        locPrecedente = null;
                        treno = null;
                        TrenoRiferimento tr = null;
                        categoria = null;
                        int giornata = -1;
                        while ((riga = br.readLine()) != null) {
                            try {
                                /* Ogni riga del file txt rappresenta il passaggio di un treno in una località
                                 * e la relativa differenza da quello programmato.
                                 * I valori sono separati da ;
                                 */

                                if (riga.length() < 20)
                                    continue;
                                // The fields are separated by semicolons; at least nine are
                                // required, and field 2 equal to "NULL" means the train never
                                // passed there.
                                String[] campi = riga.split(";");
                                // Vediamo prima se ci sono tutti i campi richiesti
                                // NULL se non è stato piazzato (e quindi significa che nemmeno è passato)
                                if (campi.length<9 || campi[2].equals("NULL"))
                                    continue;
                                //<editor-fold defaultstate="collapsed" desc="Controllo il treno">
                                String newNumero = campi[0].trim();
                                // The state is kept while consecutive lines belong to the same
                                // train; a new number resets the day, category and last matched
                                // stop.
                                if (treno == null || !treno.equals(newNumero)) {// Se il treno non corrisponde a quello precedente
                                    tr = interfacciaOrario.getGestoreTreni().cercaTreno(newNumero);
                                    // Trains that are not in the timetable are skipped line by
                                    // line until a different number appears.
                                    if (tr == null)
                                        continue;
                                    staz = interfacciaOrario.getGestoreTreni().getPercorso(tr);
                                    treno = newNumero;
                                    daPassaggio = null;
                                    locPrecedente = null;
                                    categoria = null;
                                }
                                //</editor-fold>
                                //<editor-fold defaultstate="collapsed" desc="Controllo la categoria">
                                String newCategoria = campi[3];
                                // The category is checked only when it changes; a wrong category
                                // is not kept, so later lines with it are rejected as well.
                                if (categoria == null || !categoria.equals(newCategoria)) {
                                    categoria = newCategoria;
                                    locPrecedente = null;
                                    daPassaggio = null;
                                    Integer catInts = mapCategorie.get(categoria);
                                    if (catInts == null || catInts.intValue() != interfacciaOrario.getGestoreTreni().getCategoriaTreno(tr).intValue()) {
                                        categoria = null;
                                        continue; // Categoria errata, il treno è sbagliato
                                    }
                                }
                                //</editor-fold>
                                // Trovo il giorno associato
                                String newLocPrecedente = campi[1];
                                // Field 1 is the date, despite the variable name; a new date
                                // recomputes the day index and the starting stop.
                                if (locPrecedente == null || !locPrecedente.equals(newLocPrecedente)) {
                                    // calcolo il giorno
                                    giornata = DateUtils2.daysBetween(dataInizio, sdf.parse(campi[1]));
                                    daPassaggio = null;
                                    // controllo mappa cambio d'orario
                                    for (DatiCambioNumero dcn : interfacciaOrario.getGestoreTreni().getCambiNumero(tr)) {
                                        if (dcn.numero.equals(treno)) {// Se il treno cambia numero con questo numero
                                            // If the train takes this number partway along its
                                            // route, only stops from the change point onward may
                                            // be matched.
                                            daPassaggio = dcn.daPassaggio - 1;
                                        }
                                    }
                                    locPrecedente = newLocPrecedente;
                                }
                                // SCOSTAMENTI AD ARRIVO E PARTENZA
                                String newScosArr = campi[4].replace(',', '.').substring(1);
                                String newScosPart = campi[5].replace(',', '.').substring(1);
                                    
                                String LocNazionale = campi[8];
                                Integer idLocNazionale = mapNomiLocalita.get(LocNazionale);
                                if (idLocNazionale != null) {
                                    Integer newDaPassaggio = null;
                                    for (DatiPercorsoLocalita dpl : staz) {
                                        // The first route stop past the last matched stop is
                                        // taken, so a station visited twice is matched in order.
                                        if (dpl.idLocalita == idLocNazionale && (daPassaggio == null || dpl.passaggio > daPassaggio)) {
                                            newDaPassaggio = dpl.passaggio; // mi devo ricordare il passaggio (per fare un sol giro)
                                            break;
                                        }
                                    }
                                    if (newDaPassaggio != null) {
                                        daPassaggio = newDaPassaggio; // si aggiorna solo se quello trovato est avanti al precedente
                                        DatiScostamento ds = new DatiScostamento();
                                        ds.idTreno = tr.getIDTreno();
                                        ds.passaggio = newDaPassaggio;
                                        ds.giornata = giornata;
                                        if (!newScosPart.equals("")) {
                                            // The deviation is read in minutes and stored in
                                            // seconds, for example 1.5 becomes 90.
                                            int partenza = Math.round(60 * Float.parseFloat(newScosPart));
                                            ds.partenza=true;
                                            ds.differenza=partenza;
                                            con.inserisciScostamento(ds);
                                        }
                                        // The same object is reused: the departure is written
                                        // first, then the same record is updated with the arrival.
                                        if (!newScosArr.equals("")) {
                                            int arrivo = Math.round(60 * Float.parseFloat(newScosArr));
                                            ds.partenza=false;
                                            ds.differenza=arrivo;
                                            con.inserisciScostamento(ds);
                                        }
                                    }
                                }
                                    
                            } catch (NumberFormatException | StringIndexOutOfBoundsException | ParseException ex) {
                                // A line with a malformed number or date, or an empty deviation
                                // field, is reported and skipped like the other bad lines.
                                Logger.getLogger("mainLogger").log(Level.WARNING, riga, ex);
                            }
                            
                        }

                    }
                    
                }
                zis.close();

            } catch (IOException ex) {
                ex.printStackTrace();
            }
            i++;
            loaderImpl.aggiornaProgressBar(i);
        }
        // The dialog buttons are re-enabled from this worker thread and not from the Swing event
        // thread.
        loaderImpl.jButtonAnnulla.setEnabled(true);
        loaderImpl.jButtonGo.setEnabled(true);
        loaderImpl.jButtonOpen.setEnabled(true);
        finito = true;
    }
}
