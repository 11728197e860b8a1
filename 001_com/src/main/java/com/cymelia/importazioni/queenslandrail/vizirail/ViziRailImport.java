package com.cymelia.importazioni.queenslandrail.vizirail;

import com.cymelia.editor.MainWindowController;
import com.cymelia.periodicita.PeriodicityCode;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.core.operators.DescrizioneColorata;
import com.cymelia.core.bitmask.PathMetric;
import com.cymelia.core.bitmask.RoutePlanner;
import com.cymelia.core.bitmask.RouteResult;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.modello.editor.ErroreOperazione;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiPeriodicitaCodice;
import com.cymelia.strutture.DatiPeriodicitaServizio;
import com.cymelia.strutture.DatiPeriodicitaTreno;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TipoPassaggio;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class ViziRailImport {
    //Parent del frame di import
    private ViziRailImportFrame parent;
    //Tipo descrizione da usare per l'import
    private IDatiTipoCodice typeName;
    //Classe di IO
    private InterfacciaOrario io;
    //Reference per la finestra principale
    private MainWindowController mainWindow;
    //File ViziRail da importare
    private File importFile;
    //Indica se devono essere saltati i treni con almeno una stazione mancante
    private boolean skipTrainsWithMissingStation;
    //Collezioni, categoria, TOC e composizione predefinite
    private Map<String, DatiCollezione> mapCollection;
    private DatiCollezione defaultCollection;
    private IDatiCategoriaTreno defaultCategory;
    private IDatiComposizione defaultTrainset;
    private DescrizioneColorata defaultTOC;
    //Se il flag è attivato, vengono importati treni separati per giorno con
    //periodicità semplificata
    private boolean importOnePerWeekday;
    //Costanti
    private final int TOLLERANZA_VARIANTI = 0; //In minuti. Treni con lo stesso percorso
                                               //possono essere uniti in una variante solo se
                                               //le differenze tra i passaggi non superano questo
                                               //valore
    private final int LIMITE_PROLUNGAMENTO = 50; //Limite passato al planner del percorso
    //Mappa tra nomi delle stazioni nel file di import e stazioni nel modello
    private Map<String, DatiLocalita> mapStations;
    //Risoluzione del percorso
    RoutePlanner umpt;
    //Insiemi di treni assegnati a una periodicità da questo importer
    private Map<Integer, Set<TrenoRiferimento>> createdServiceAssignments;


    //<editor-fold desc="SETUP">
    ViziRailImport(ViziRailImportFrame parent, IDatiTipoCodice typeName, InterfacciaOrario io,
                   MainWindowController mainWindow, File importFile,
                   boolean skipTrainsWithMissingStation, int categoryId, int trainsetId, Integer tocId,
                   boolean importOnePerWeekday) {
        this.parent = parent;
        this.typeName = typeName;
        this.io = io;
        this.mainWindow = mainWindow;
        this.importFile = importFile;
        this.skipTrainsWithMissingStation = skipTrainsWithMissingStation;
        //Ricava elementi aggiuntivi
        defaultCategory = io.getMasterData().getCategorieTreno().getCategory(categoryId);
        // Category, trainset and operator fall back to the first entry in their lists when the id
        // is not found. The operator is left unset when there are no operators at all.
        for(IDatiComposizione composizione : io.getMasterData().getTrainsetManager().getTrainsetList())
            if(composizione.getID() == trainsetId)
                defaultTrainset = composizione;
        if(tocId != null)
            defaultTOC = io.getMasterData().getGestori().getOperator(tocId);
        //Se null, usa il primo disponibile
        if(defaultCategory == null)
            defaultCategory = io.getMasterData().getCategorieTreno().getCategoryList().get(0);
        if(defaultTrainset == null)
            defaultTrainset = io.getMasterData().getTrainsetManager().getTrainsetList().get(0);
        if(defaultTOC == null && !io.getMasterData().getGestori().getOperatorList().isEmpty())
            defaultTOC = io.getMasterData().getGestori().getOperatorList().get(0);
        //Crea la mappa dei periodi assegnati
        createdServiceAssignments = new HashMap<>();
        //Crea la mappa delle collezioni
        mapCollection = new HashMap<>();
        for(DatiCollezione collezione : io.getCollectionManager().getCollections().values()) {
            // The collection with id 1 is the fallback for unknown collection names. Names are
            // keyed by description, so a later duplicate description replaces an earlier one.
            if(collezione.idCollezione == 1)
                defaultCollection = collezione;
            mapCollection.put(collezione.descrizione, collezione);
        }
        //Crea la mappa delle stazioni
        mapStations = new HashMap<>();
        // Stations are keyed by their description in the chosen type. Two locations with the same
        // description keep only the later one.
        for(DatiLocalita localita : io.getNetwork().getLocations().values())
            mapStations.put(localita.getDescrizione(typeName), localita);
        //Crea il planner per il percorso
        umpt = new RoutePlanner(io, LIMITE_PROLUNGAMENTO);
        //Flag import per giorno
        this.importOnePerWeekday = importOnePerWeekday;
    }
    //</editor-fold>


    //<editor-fold desc="MAIN">
    boolean importData() {
        //Avvia e inizializza la barra di progresso
        parent.inizializzaLog();
        parent.setProgressoMassimo(100);
        //Ricava e memorizza il numero di treni saltati o errati
        int nErrori = 0;
        int nTreniImportati = 0;
        int riga = 0;
        //Fase 0: conta le righe del file
        try {
            BufferedReader in = new BufferedReader(new FileReader(importFile));
            int righeTotali = 0;
            // The first pass only counts lines so the progress bar can be scaled. The file is then
            // reopened for the real read.
            while (in.readLine() != null)
                righeTotali++;
            in.close();
            //Fase 1: carica tutti i record dal file di ViziRail
            //Legge ora dal file
            in = new BufferedReader(new FileReader(importFile));
            String linea;
            //Nome treno corrente
            String nomeTreno = null;
            //Periodicità corrente
            boolean[] periodicita = new boolean[7];
            //Collezione del treno corrente
            DatiCollezione collezioneCorrente = null;
            //Treno predecessore corrente
            TrenoRiferimento trenoPredecessore = null;
            //Record di nodo del treno corrente
            List<ViziRailNodeRecord> records = new ArrayList<>();
            //Flag per indicare se il corrente treno ha un errore
            //Se attivo, impedisce di aggiungere ulteriori record il treno verrà saltato quando
            //si creerà e salverà
            boolean treno_errato = false;
            while ((linea = in.readLine()) != null) {
                //Indica quale riga si sta elaborando
                riga++;
                //Aggiorna il progresso
                parent.setProgresso(100 * riga / righeTotali);
                //Leggi il tipo di record
                if(linea.length() < 4) {
                    //Riga troppo corta, saltarla
                    parent.writeLog("Row " + riga + " - Skipping row due to missing information");
                    continue;
                }
                // Record type is the first 4 columns. "END" is matched as a prefix, so the fourth
                // column does not matter for it.
                String tipoRecord = linea.substring(0, 4);
                if(tipoRecord.startsWith("TTBL")) {
                    //Header record, ignora
                    continue;
                } else if(tipoRecord.startsWith("STRT")) {
                    //Record di inizio treno
                    treno_errato = false;
                    // A short start record marks the train as in error and the rest of the record
                    // is not read.
                    if(linea.length() < 23) {
                        parent.writeLog("Row " + riga + " - Start record is too short");
                        treno_errato = true;
                        continue;
                    }
                    //Legge il nome del treno
                    nomeTreno = linea.substring(8, 14).trim();
                    //Legge la periodicità dal codice
                    try {
                        periodicita = getPeriodFromCode(linea.substring(15, 18));
                    } catch(NumberFormatException nfe) {
                        parent.writeLog("Row " + riga + " - Unable to parse code number");
                        treno_errato = true;
                        // Skipping the rest of the record leaves treno_errato set, so the node
                        // records are ignored and END counts this train as skipped.
                        continue;
                    }
                    //Legge il nome della collezione
                    String nomeCollezione = linea.substring(18, 22);
                    //Ottieni l'oggetto DatiCollezione
                    collezioneCorrente = mapCollection.get(nomeCollezione);
                    // An unknown collection falls back to the collection whose id is 1, found in
                    // the constructor.
                    if(collezioneCorrente == null) {
                        //Collezione non trovata: usa quella predefinita
                        collezioneCorrente = defaultCollection;
                        parent.writeLog("Row " + riga + " - Unable to find collection " + nomeCollezione + ", using default");
                    }
                    //Leggi il predecessore
                    trenoPredecessore = null;
                    // The predecessor name is columns 27-32, read only when the line reaches
                    // column 34.
                    if(linea.length() >= 34) {
                        //Estrai il nome
                        String nomePredecessore = linea.substring(27, 33).trim();
                        //Trovare il predecessore solo se il nome non è vuoto
                        if(!nomePredecessore.isEmpty()) {
                            //Decodifica predecessore dal nome
                            //Questo metodo restituisce null se non riesce a trovare il predecessore dal nome
                            trenoPredecessore = io.getTrainManager().findTrain(nomePredecessore);
                            if(trenoPredecessore == null)
                                parent.writeLog("Row " + riga + " - Unable to find previous trip from its name " + nomePredecessore + ", not defining connection");
                        }
                    }
                    //Creazione di nuovo treno: azzera i record letti
                    records = new ArrayList<>();
                } else if(tipoRecord.startsWith("END")) {
                    // An errored train is counted as skipped once, at its END record.
                    if (treno_errato) {
                        //Treno errato: disabilitato, saltalo
                        parent.writeLog("Row " + riga + " - Skipping train " + nomeTreno + " due to previous error");
                        nErrori++;
                    } else {
                        //Se gia` esiste un treno con questo nome, aggiungi un '#' alla fine finché il nome non è univoco
                        int i = 1;
                        String nomeTreno_tmp = nomeTreno;
                        // A name already in use gets "#2", "#3" and so on. nomeTreno_tmp keeps the
                        // name as read, so the base name and the variant search use it rather than
                        // the suffixed name.
                        while (io.getTrainManager().findTrain(nomeTreno) != null) {
                            i++;
                            nomeTreno = nomeTreno_tmp + "#" + i;
                        }
                        //Creazione del treno
                        //per prima cosa ricava il percorso
                        LinkedList<DatiPercorsoLocalita> percorso = getTrenoPathFromViziRailPath(riga, records);
                        // A train needs at least a departure and an arrival node. Shorter paths
                        // are counted as skipped and no train is created.
                        if(percorso.size() > 1) {
                            TrenoRiferimento nuovoTreno = null;
                            //Tentativo di creare il treno
                            try {
                                // In per-weekday mode the day string is appended, for example
                                // "1234_MoTu", while the base name stays the original.
                                nuovoTreno = io.getTrainManager().creaTrenoConPercorso(nomeTreno + (importOnePerWeekday ? "_" + getPeriodDescription(periodicita) : ""), percorso);
                                //Se il flag importOnePerWeekday è attivo, assume che non si stiano cercando varianti:
                                //il set dei treni con lo stesso nome viene lasciato vuoto, ma viene prodotto lo stesso
                                Set<TrenoRiferimento> trenoTiposimili = importOnePerWeekday ? new HashSet<>() : getTrainsWithName(nomeTreno_tmp);
                                boolean variante_trovata = false;
                                for (TrenoRiferimento trenoTiposimile : trenoTiposimili) {
                                    // The new train is created before this check so that its path
                                    // can be compared with the existing ones. If it matches, its
                                    // days are folded into the existing train's service and the
                                    // new train is deleted.
                                    if (isTrainsWithSamePaths(trenoTiposimile, nuovoTreno)) {
                                        //Ho stabilito che si tratta della stessa variante
                                        //Ora unisci la periodicità del nuovo treno con quella del treno esistente
                                        boolean[] periodicitaEsistente = io.getServiceManager().getService(io.getTrainManager().getPeriodicity(trenoTiposimile).getFirst().idServizio).getPeriodicitaCodici().get(0).getCodice();
                                        //Tieni il riferimento al vecchio servizio per quando andrà adattato
                                        int idServizioEsistente = io.getTrainManager().getPeriodicity(trenoTiposimile).getFirst().idServizio;
                                        //Sostituisci il servizio del treno esistente con una nuova periodicità
                                        List<DatiPeriodicitaTreno> nuovoServizio = new ArrayList<>();
                                        // The existing train is switched to the union service. The
                                        // tracking sets are then updated so that the old service
                                        // can be dropped at the end if no train is left on it.
                                        int nuovoIdServizio = getMergedServiceId(periodicita, periodicitaEsistente);
                                        nuovoServizio.add(new DatiPeriodicitaTreno(trenoTiposimile, 1, nuovoIdServizio));
                                        io.getTrainManager().setPeriodicity(trenoTiposimile, nuovoServizio);
                                        //Tieni traccia del periodo assegnato al treno
                                        //Anzitutto rimuovi il vecchio servizio dall'insieme dei treni assegnati a servizi fusi
                                        if (createdServiceAssignments.containsKey(idServizioEsistente))
                                            createdServiceAssignments.get(idServizioEsistente).remove(trenoTiposimile);
                                        //Assegna il nuovo servizio
                                        if (createdServiceAssignments.containsKey(nuovoIdServizio))
                                            createdServiceAssignments.get(nuovoIdServizio).add(trenoTiposimile);
                                        //Il nuovo treno non serve più: eliminalo
                                        io.getTrainManager().deleteTrain(nuovoTreno);
                                        variante_trovata = true;
                                        break;
                                    }
                                }
                                if(variante_trovata) {
                                    //Variante gestita, conta il treno come importato e vai al treno successivo
                                    nTreniImportati++;
                                    // A merged variant counts as imported even though no new train
                                    // remains.
                                    continue;
                                }

                                //Ci si dovrebbe arrivare solo nel caso non ci siano stati errori nel percorso
                                //Questo controllo si puo` rimuovere
                                if (percorso.size() > 1) {
                                    //Ora carica i dati restanti del treno (categoria, collezione, ecc.)
                                    String nome_breve = nomeTreno_tmp;
                                    // The base name is the unsuffixed name, so later rows for the
                                    // same train find this one in getTrainsWithName.
                                    io.getTrainManager().setBaseName(nuovoTreno, nome_breve);
                                    //Collezione
                                    io.getTrainManager().setCollection(nuovoTreno, collezioneCorrente.idCollezione);
                                    //Categoria di treno
                                    io.getTrainManager().setCategory(nuovoTreno, defaultCategory.getID());
                                    //TOC
                                    if (defaultTOC != null)
                                        io.getTrainManager().setOperator(nuovoTreno, defaultTOC.getID());
                                    //Composizione
                                    io.getTrainManager().setTrainset(nuovoTreno, defaultTrainset);
                                    //Predecessore
                                    if (trenoPredecessore != null) {
                                        //Ricava i dati di corrispondenze del treno
                                        DatiTrenoCorrispondente corrispondenzeNuovoTreno = io.getConnectionManager().createConnection();
                                        //Aggiungi il predecessore ai treni in arrivo
                                        corrispondenzeNuovoTreno.idTreniInArrivo.add(new TrenoPassaggioCorrispondenza(trenoPredecessore, io.getTrainManager().getPath(trenoPredecessore).size(), TrenoPassaggioCorrispondenza.Stato.IN_ARRIVO, true));
                                        //Aggiungi il nuovo treno ai treni in partenza
                                        corrispondenzeNuovoTreno.idTreniInPartenza.add(new TrenoPassaggioCorrispondenza(nuovoTreno, 1, TrenoPassaggioCorrispondenza.Stato.IN_PARTENZA, true));
                                    }
                                    //Periodicità
                                    //Cerca la periodicità tra quelle esistenti
                                    List<DatiPeriodicitaTreno> servizio = new ArrayList<>();
                                    // The service is looked up or created before being assigned.
                                    // Only services created by this importer are tracked.
                                    int idPeriodicita = getIdServizioPeriodicitaTreno(periodicita);
                                    servizio.add(new DatiPeriodicitaTreno(nuovoTreno, 1, idPeriodicita));
                                    //Tieni traccia del periodo assegnato al treno
                                    if (createdServiceAssignments.containsKey(idPeriodicita))
                                        createdServiceAssignments.get(idPeriodicita).add(nuovoTreno);
                                    //Assegna la periodicità
                                    io.getTrainManager().setPeriodicity(nuovoTreno, servizio);
                                    //Conta il treno come importato
                                    nTreniImportati++;
                                } else {
                                    parent.writeLog("Row " + riga + " - Error defining path for train " + nomeTreno + ", not enough stations: it will not be imported");
                                    nErrori++;
                                    io.getTrainManager().deleteTrain(nuovoTreno);
                                }
                            } catch(ErroreFamigliaNonValida ex) {
                                //Famiglia non valida: il treno non puo` essere inserito
                                //Disabilitalo dall'elenco da salvare per evitare che
                                //provochi un errore poi nel salvataggio
                                try {
                                    // When the family is invalid the train is deleted so it cannot
                                    // make the later save fail. A second failure during deletion
                                    // is ignored.
                                    if(nuovoTreno != null)
                                        io.getTrainManager().deleteTrain(nuovoTreno);
                                } catch(ErroreFamigliaNonValida ex2) {
                                    //Ignora
                                }
                            }
                        } else {
                            //Percorso con meno di due stazioni: aggiungi il nome del treno tra i rifiutati
                            parent.writeLog("Row " + riga + " - Error defining path for train " + nomeTreno + ", not enough stations: it will not be imported");
                            //Conta questo treno tra quelli non importati
                            nErrori++;
                        }
                    }
                } else if(tipoRecord.startsWith("    ")) {
                    //Record di nodo
                    //Se si è verificato un errore durante la lettura del treno, ignora il rimanente
                    if(treno_errato)
                        continue;
                    //Controlla la lunghezza della riga letta
                    if(linea.length() < 48) {
                        //Riga troppo corta
                        parent.writeLog("Row " + riga + " - Node record too short");
                        continue;
                    }
                    //Temporanei
                    int oraArrivo;
                    int oraPartenza;
                    TipoPassaggio passaggio;
                    //Piattaforma dal tipo #, se assente mancano alcune colonne
                    String nomeBinario = null;
                    DatiBinario binario = null;
                    //Legge i dati restanti dalla prima stringa
                    try {
                        // Arrival is columns 4-8 and departure is columns 9-13, both in HHMMd. A
                        // bad time drops only this node, not the train.
                        oraArrivo = getTime(linea.substring(4, 9));
                    } catch(ParseException | NumberFormatException ex) {
                        //Parsing ora arrivo fallito: non inserire questo treno
                        parent.writeLog("Row " + riga + " - Skipping node record: unable to parse arrival time");
                        continue;
                    }
                    try {
                        oraPartenza = getTime(linea.substring(9, 14));
                    } catch(ParseException | NumberFormatException ex) {
                        //Parsing ora partenza fallito: non inserire questo treno
                        parent.writeLog("Row " + riga + " - Skipping node record: unable to parse departure time");
                        continue;
                    }
                    //Legge il tipo di passaggio
                    switch (linea.substring(14, 15).toUpperCase()) {
                        case "D":
                            passaggio = TipoPassaggio.FERMATA;
                            break;
                        case "P":
                            passaggio = TipoPassaggio.TRANSITO;
                            break;
                        case "E":
                            passaggio = TipoPassaggio.FERMATA_SERVIZIO;
                            break;
                        // "#" is treated as a pass, the same as "P".
                        case "#":
                            passaggio = TipoPassaggio.TRANSITO;
                            break;
                        default:
                            //Tipo di nodo fermata / passaggio non riconosciuta
                            parent.writeLog("Row " + riga + " - Skipping node record: unable to determine timing points node code (stop or pass)");
                            //Ignora questo nodo: il treno conterrà informazioni comunque
                            continue;
                    }
                    //Tipo nodo
                    if(linea.substring(27, 28).equals("#")) {
                        //Estrai il nome del binario
                        nomeBinario = linea.substring(28, 31).trim();
                        if(nomeBinario.isEmpty()) {
                            nomeBinario = null;
                            //Binario vuoto
                            parent.writeLog("Row " + riga + " - Unable to determine platform");
                        }
                    }
                    //Ottieni il nome della stazione
                    int inizioStazione = 44;
                    // The station field ends at column 48, shortened by the length of the platform
                    // text. For example platform "12" limits the station name to columns 44-45.
                    int fineStazione = 48 - (nomeBinario != null ? nomeBinario.length() : 0);
                    String nomeStazione = linea.substring(inizioStazione, fineStazione);
                    //Cerca la stazione nella mappa delle stazioni
                    DatiLocalita localita = mapStations.get(nomeStazione);
                    if(localita == null) {
                        //Localita non trovata: errore
                        if (skipTrainsWithMissingStation)
                            treno_errato = true;
                        parent.writeLog("Row " + riga + " - Skipping node record: unknown station name " + nomeStazione);
                        continue;
                    }
                    //Piattaforma
                    //Se ha del testo e la localita è di tipo stazione, cerca il binario
                    //Se la localita non è di tipo stazione lo ignora, ma in genere non si deve arrivare in questo punto
                    if(nomeBinario != null && io.getNetwork().getLocations().get(localita.getID()).getTipo().isStazione()) {
                        Map<Integer, DatiBinario> binari = io.getNetwork().getBinari(localita.getID());
                        if(binari != null) {
                            for (DatiBinario b : binari.values()) {
                                //Usa la descrizione completa del binario
                                String nomeBinarioH = b.getDescrizione(this.typeName);
                                //Controlla se è una descrizione numerica (es.: gli zeri davanti vengono rimossi)
                                try {
                                    // Numeric descriptions are normalised so that leading zeros do
                                    // not block a match. For example "03" becomes "3". Non-numeric
                                    // names are compared as they are.
                                    int nBinario = Integer.parseInt(nomeBinarioH);
                                    nomeBinarioH = nBinario + "";
                                } catch (NumberFormatException nfe) {
                                }
                                //Controllo
                                if (nomeBinario.equals(nomeBinarioH)) {
                                    //Binario trovato
                                    binario = b;
                                    break;
                                }
                            }
                        }
                        // A missing platform is only logged. The node is kept with no platform.
                        if(binario == null) {
                            //Binario non trovato
                            parent.writeLog("Row " + riga + " - Unable to find platform " + nomeBinario + " at station " + localita.getDescrizione(typeName));
                        }
                    }
                    //Aggiungi il record
                    records.add(new ViziRailNodeRecord(oraArrivo, oraPartenza, passaggio, localita, binario));
                } else {
                    //Record sconosciuto, saltalo
                    parent.writeLog("Row " + riga + " - Skipping record: invalid format, please check!");
                }
            }
            //Chiudi il file
            in.close();
        } catch (FileNotFoundException ex) {
            parent.writeLog("File " + importFile.getAbsolutePath() + " not found");
            return false;
        } catch (IOException ex) {
            // riga has not been incremented yet for the row that failed to read, hence the + 1.
            parent.writeLog("Row " + (riga + 1) + " - Unable to read row");
            return false;
        }
        //Rimuovi le periodicità generiche non utilizzate da nessun treno
        for (Map.Entry<Integer, Set<TrenoRiferimento>> entry : createdServiceAssignments.entrySet()) {
            if (entry.getValue().isEmpty()) {
                io.getServiceManager().removeService(entry.getKey());
            }
        }
        //Importazione dei dati completata, avvisa nel frame
        parent.setProgresso(100);
        //Scrivi un riassunto nel log
        parent.writeLog(nErrori + " trains were skipped in total");
        //Salvataggio
        parent.writeLog("Saving " + nTreniImportati + " trains...");
        //Salvataggio dati sul modello
        io.save();
        //Dati salvati correttamente
        parent.sblocca();
        //Ritorna l'esito dell'operazione
        return true;
    }
    //</editor-fold>


    //<editor-fold desc="TRAINS">
    //Controlla se due treni passano per le stesso nodi, essendo compresi nella soglia di minuti
    private boolean isTrainsWithSamePaths(TrenoRiferimento t1, TrenoRiferimento t2) {
        //Ricava i percorsi dei treni
        LinkedList<DatiPercorsoLocalita> percorso1 = io.getTrainManager().getPath(t1);
        LinkedList<DatiPercorsoLocalita> percorso2 = io.getTrainManager().getPath(t2);
        //Se non hanno lo stesso numero di stazioni, non c'è bisogno di fare ulteriori controlli
        if(percorso1.size() != percorso2.size())
            return false;
        //I due percorsi hanno lo stesso numero di stazioni: verifica ogni passaggio
        boolean stesso_percorso = true;
        // Nodes are compared position by position. A variant must have the same station, arrival,
        // departure, platform and pass type at every step.
        for(int i = 0; i < percorso1.size(); i++) {
            //Ricava i dati percorso del passaggio
            DatiPercorsoLocalita pl1 = percorso1.get(i);
            DatiPercorsoLocalita pl2 = percorso2.get(i);
            //Controlla la stazione stessa
            if(pl1.idLocalita != pl2.idLocalita) {
                stesso_percorso = false;
                break;
            }
            //Verifica se i passaggi avvengono alla stessa ora (con una tolleranza)
            if(!isSameTime(pl1.oraArrivo, pl2.oraArrivo) || !isSameTime(pl1.oraPartenza, pl2.oraPartenza)) {
                stesso_percorso = false;
                break;
            }
            //Verifica se i passaggi avvengono alla stessa piattaforma
            if(!Objects.equals(pl1.idBinarioPiazzamento, pl2.idBinarioPiazzamento)) {
                stesso_percorso = false;
                break;
            }
            //Verifica se i passaggi avvengono con lo stesso tipo
            if(!Objects.equals(pl1.tipoPassaggio, pl2.tipoPassaggio)) {
                stesso_percorso = false;
                break;
            }
        }
        //Restituisci l'esito
        return stesso_percorso;
    }

    /**
     * Both null counts as the same time, so two first stops with no arrival and two last stops
     * with no departure still compare equal.
     */
    private boolean isSameTime(Integer t1, Integer t2) {
        if(t1 == null && t2 == null)
            return true;
        // The XOR is true when exactly one side is null, for example when a first stop has no
        // arrival time and the other train's stop does.
        if(t1 == null ^ t2 == null)
            //Termini presenti o assenti, ma in modo differente
            return false;
        // The tolerance is in minutes and times are in seconds. Because the tolerance is 0,
        // variants must match to the second.
        return Math.abs(t1 - t2) <= TOLLERANZA_VARIANTI * 60;
    }

    //Restituisce i treni il cui nome base è uguale al nome passato
    private Set<TrenoRiferimento> getTrainsWithName(String name) {
        Set<TrenoRiferimento> trenoTiposimili = new HashSet<>();
        for(TrenoRiferimento t : io.getTrainManager().getTrains())
            if(io.getTrainManager().getBaseName(t).equals(name))
                trenoTiposimili.add(t);
        return trenoTiposimili;
    }

    //Restituisce l'id di una periodicità del servizio ricercando in base al codice
    //Se la periodicità codice non è presente nei servizi esistenti, crea un servizio
    //con il nome specificato
    private Integer getIdServizioPeriodicitaTreno(boolean[] periodicita) {
        // Only services holding exactly one periodicity code are reused, and only on an exact
        // match of all 7 days. Otherwise a new service is created.
        for(Integer idServizio : io.getServiceManager().getShortNameIds().values()) {
            //Ora controlla la periodicità
            List<PeriodicityCode> periodicitaCodici = io.getServiceManager().getService(idServizio).getPeriodicitaCodici();
            //Controlla che il servizio contenga solo una periodicità,
            //altrimenti non puo` essere utilizzato.
            if(periodicitaCodici != null && periodicitaCodici.size() == 1) {
                //Confronta ogni flag della periodicità
                boolean identica = true;
                for(int i = 0; i < 7; i++) {
                    if(periodicita[i] != periodicitaCodici.get(0).getCodice()[i]) {
                        //Differenza trovata
                        identica = false;
                        break;
                    }
                }
                //Controllo finale
                if(identica)
                    return idServizio;
            }
        }
        //Nessuna periodicità singola identica trovata
        //Crea una nuova periodicità con nome uguale alla descrizione
        //Prima di assegnare la periodicità, verifica che non esistano servizi con uguale
        //nome abbreviato
        String servizio = getPeriodDescription(periodicita);
        String servizio_tmp = servizio;
        int i = 1;
        // The new name must be unique among both service descriptions and short names. Suffixes
        // start at 2, so "MoTuWe" becomes "MoTuWe2", then "MoTuWe3", and so on.
        while(io.getServiceManager().getDescriptionIds().keySet().contains(servizio) || io.getServiceManager().getShortNameIds().keySet().contains(servizio)) {
            i++;
            servizio = servizio_tmp + i;
        }
        //Ora genera e aggiungi la periodicità generica
        DatiPeriodicitaServizio pg = (DatiPeriodicitaServizio) io.getServiceManager().createService(servizio, servizio);
        DatiPeriodicitaCodice pc = new DatiPeriodicitaCodice(pg);
        pc.codice = periodicita;
        pg.addPeriodicitaCodici(pc);
        //Aggiungi anche descrizione e nome breve
        pg.descrizione = servizio;
        pg.nomeBreve = servizio;
        //Registra il servizio creato, per ora senza treni
        createdServiceAssignments.put(pg.getId(), new HashSet<>());
        //Infine restituisci l'id della periodicità creata
        return pg.getId();
    }

    //Restituisci l'id di una periodicità che unisce due altre periodicità
    private Integer getMergedServiceId(boolean[] s1, boolean[] s2) {
        //Fondi le due periodicità
        boolean[] merged = new boolean[7];
        // A merged variant runs on the union of both weekday sets. For example Mo-Fr merged with
        // Sa gives Mo-Sa, which is looked up or created like any other periodicity.
        for(int i = 0; i < 7; i++) {
            merged[i] = s1[i] || s2[i];
        }
        //Restituisci un id di periodicità con la periodicità generata
        return getIdServizioPeriodicitaTreno(merged);
    }

    //Crea il percorso dai records ViziRail
    private LinkedList<DatiPercorsoLocalita> getTrenoPathFromViziRailPath(int riga, List<ViziRailNodeRecord> records) {
        //Percorso da creare
        LinkedList<DatiPercorsoLocalita> percorso = new LinkedList<>();
        //Interpolazione di passaggi mancanti e/o percorso da ricavare tra le stazioni
        for(ViziRailNodeRecord n : records) {
            //Numero di elementi nel percorso attuale
            int np = percorso.size();
            //Crea i dati passaggio in base al tipo di dati disponibili
            if(np == 0) {
                //Primo dato, aggiungilo al percorso
                DatiPercorsoLocalita nuovo_nodo = new DatiPercorsoLocalita();
                //Stazione
                nuovo_nodo.idLocalita = n.getStation().getID();
                //Orario di partenza dalla prima stazione
                nuovo_nodo.oraPartenza = n.getDepartureTime();
                //Tipo passaggio: partenza
                nuovo_nodo.tipoPassaggio = TipoPassaggio.PARTENZA;
                //Indica quante volte il treno ripete questa stazione nel suo percorso
                nuovo_nodo.passaggio = 1;
                //Binario
                if(n.getPlatform() != null)
                    nuovo_nodo.idBinarioPiazzamento = n.getPlatform().idBinario;
                //Aggiungi il nodo al percorso
                percorso.add(nuovo_nodo);
            } else {
                //Usa il route planner per ricavare il percorso
                if(umpt.findPath(percorso, n.getStation().getID(), PathMetric.NUMERO_ARCHI_ATTRAVERSATI, null) == RouteResult.OK) {
                    //Percorso valido
                    //Imposta il tipo passaggio
                    percorso.getLast().tipoPassaggio = n.getPassType();
                    //Arrivo, anche se lo si dovesse impostare per una partenza verrà cancellato dopo
                    percorso.getLast().oraArrivo = n.getArrivalTime();
                    //Partenza, anche se lo si dovesse impostare per un arrivo verrà cancellato dopo
                    percorso.getLast().oraPartenza = n.getDepartureTime();
                    //Ora ha un riferimento effettivo
                    percorso.getLast().orarioInterpolato = false;
                    //Platform
                    if(n.getPlatform() != null)
                        percorso.getLast().idBinarioPiazzamento = n.getPlatform().idBinario;
                    //Ora si devono interpolare i nodi rimanenti calcolando il tempo tramite la distanza
                    //I nodi considerati partono da np e fino a quelli appena aggiunti
                    if(np < percorso.size() - 1) {
                        //Ricava i dati di riferimento
                        int minutiPartenza = percorso.get(np - 1).oraPartenza;
                        int minutiArrivo = percorso.getLast().oraArrivo;
                        //Ricava la lunghezza di tutto il percorso
                        int lunghezzaTotale = 0;
                        //Si parte dal primo nodo aggiunto di questa interpolazione e si sale fino alla fine
                        for(int p = np; p < percorso.size(); p++) {
                            DatiArco a = io.getNetwork().getArcs().get(percorso.get(p - 1).datiPercorsoArco.idArco);
                            lunghezzaTotale += a.lunghezza;
                        }
                        //Ora interpola i tempi dei nodi intermedi
                        //I tempi di arrivo e partenza vengono impostati uguali
                        int lunghezzaAttuale = 0;
                        // Each intermediate node gets arrival equal to departure, proportional to
                        // the distance covered. For example with departure 600 s, arrival 1200 s
                        // and arcs of 2 and 3, the middle node gets 600 + 600 * 2/5 = 840.
                        for(int p = np; p < percorso.size() - 1; p++) {
                            //Aumenta la lunghezza attuale
                            DatiArco a = io.getNetwork().getArcs().get(percorso.get(p - 1).datiPercorsoArco.idArco);
                            lunghezzaAttuale += a.lunghezza;
                            //Ricava la frazione del percorso fatta
                            float percentualePercorsa = (float) lunghezzaAttuale / (float) lunghezzaTotale;
                            //Quindi assegna il tempo
                            percorso.get(p).oraArrivo = percorso.get(p).oraPartenza = (int) (minutiPartenza + (minutiArrivo - minutiPartenza) * percentualePercorsa);
                        }
                    }
                }
                else {
                    //Percorso infattibile, aggiungi al log
                    parent.writeLog("Row " + riga + " - Infeasible path from " + io.getNetwork().getLocationName(percorso.getLast().idLocalita, typeName.getID()) + " to " + io.getNetwork().getLocationName(n.getStation().getID(), typeName.getID()));
                }
            }
        }
        //Una volta terminato aggiusta il flag dell'ultima stazione
        if(!percorso.isEmpty()) {
            // The last node is always forced to an arrival with no departure time, whatever type
            // the record gave.
            percorso.getLast().oraPartenza = null;
            percorso.getLast().orarioInterpolato = false;
            percorso.getLast().tipoPassaggio = TipoPassaggio.ARRIVO;
        }
        return percorso;
    }

    //Converte un orario HHMMd (d = decimi di minuto) in secondi
    private int getTime(String ViziRailTime) throws ParseException {
        // Converts an HHMMd field to seconds, where d is tenths of a minute (one tenth is 6 s).
        // For example "08153" gives 8*3600 + 15*60 + 3*6 = 29718. A non-numeric field throws
        // NumberFormatException, which the caller catches so that only that node record is
        // skipped.
        return Integer.parseInt(ViziRailTime.substring(0, 2)) * 3600 + Integer.parseInt(ViziRailTime.substring(2, 4)) * 60 + Integer.parseInt(ViziRailTime.substring(4, 5)) * 6;
    }

    //Ricava e crea una periodicità a partire dal codice specificato nel file
    private boolean[] getPeriodFromCode(String codice) {
        // Halving the code drops its lowest bit. Bit 0 of the result is Sunday and bits 1 to 6 are
        // Monday to Saturday. The array is Monday-first, so (giorno + 6) % 7 moves Sunday to index
        // 6 and Monday to index 0. For example code "062" gives 31 = 11111b, which sets Su, Mo,
        // Tu, We and Th. A non-numeric code throws NumberFormatException, which the caller turns
        // into a skipped train.
        int cod_giorni = Integer.valueOf(codice) / 2;
        boolean[] periodicita = new boolean[7];
        //Ricava il calendario
        String strCalendario = Integer.toBinaryString(cod_giorni);
        //Imposta i giorni della periodicità
        //Il bit meno significativo corrisponde alla domenica, i successivi da lunedì in poi
        for (int giorno = 0; giorno < 7; giorno++) {
            // toBinaryString has no leading zeros, so days above the highest set bit have no
            // character and stay false.
            if (strCalendario.length() >= giorno + 1) {
                //Estrai un carattere dalla stringa: un carattere parte da quello finale e va indietro,
                //quindi l'indice è la lunghezza - 1 - giorno
                periodicita[(giorno + 6) % 7] = strCalendario.substring(strCalendario.length() - 1 - giorno, strCalendario.length() - giorno).equals("1");
            } else {
                //La stringa del calendario è più corta del giorno,
                //quindi non è abilitato
                periodicita[(giorno + 6) % 7] = false;
            }
        }
        return periodicita;
    }

    //Questo metodo ricava il nome breve per una periodicità generica
    private String getPeriodDescription(boolean[] periodicita) {
        //Anzitutto elenca tutti i giorni in una stringa abbreviata
        //La sequenza è data da Mo, Tu, ... Su
        String giorni = "";
        // Days are listed Monday first and Sunday last, matching the array order. For example {Mo,
        // We, Su} gives "MoWeSu". The same string is used as the name of created services and as
        // the per-weekday train suffix.
        for(int i = 0; i < 7; i++) {
            if(periodicita[i]) {
                //Domenica all'ultimo posto
                switch(i) {
                    case 0: giorni += "Mo"; break;
                    case 1: giorni += "Tu"; break;
                    case 2: giorni += "We"; break;
                    case 3: giorni += "Th"; break;
                    case 4: giorni += "Fr"; break;
                    case 5: giorni += "Sa"; break;
                    case 6: giorni += "Su"; break;
                }
            }
        }
        return giorni;
    }
    //</editor-fold>


}
