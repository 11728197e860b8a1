/*
 * Watches one directory for newly created files and reads each one whose name ends in .csv as
 * ISO-8859-1 text, line by line. Each record is turned into DatiCircolatoLinea2 rows written
 * through a DBConnector. A record is tied to a timetable train by a reshaped train number and to a
 * line by a code description. It is then placed on an arc by kilometre progressive or, failing
 * that, by location code. processa rebuilds the connector, network maps and caches for each file,
 * so cached line ranges and train paths are shared only within one file. The run loop ends through
 * termina or a failed key reset.
 */
package com.cymelia.importazioni.Vecturis;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.DateUtils2;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.editor.TrenoBase;
import com.cymelia.events.TrenoTrainListener;
import com.cymelia.format.TimeFormatter;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiCircolatoLinea2;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiLineaProgressive;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiArco;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class VecturisWatchDirThread extends Thread implements AscoltatoreDati {
    private Path directory;
    private WatchService watcher;

	private TrenoBase trenoBase;
	private int idTipoCodice;
	/**
	 * Replaced by processa at the start of every file.
	 */
	private DBConnector con;
    
    private InterfacciaOrario interfacciaOrario;	
	private Map<Integer, DatiLinea> mapLinee;
	private Map<Integer, DatiArco> mapArchi;
	/**
	 * Per line id, the km ranges of that line's direct arcs in progressive order, built lazily by
	 * processaRiga.
	 */
	private Map<Integer, LinkedList<LimitiProgressive>> mapLimitiProgressive;
	/**
	 * Per model-train id, the train's timetable path, fetched at most once per file.
	 */
	private Map<Integer, LinkedList<DatiPercorsoLocalita>> cachePercorsi;
	private SimpleDateFormat sdf;
	private TimeFormatter timeFormatter;
	
    /**
     * Only ENTRY_CREATE is registered. If the watch service cannot be opened or registered,
     * watcher stays null and run returns at once.
     */
    public VecturisWatchDirThread(TrenoBase trenoBase, int idTipoCodice, Path directory) {
        try {
        	this.trenoBase = trenoBase;
            this.directory = directory;
            this.idTipoCodice = idTipoCodice;
            watcher = FileSystems.getDefault().newWatchService();
            directory.register(watcher, StandardWatchEventKinds.ENTRY_CREATE);
        } catch (IOException e) {
            e.printStackTrace();
            watcher = null;
        }
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public void run() {
    	if(watcher==null){
    		return;
    	}
    	try{
    		// Closing the service from termina makes a blocked take throw
    		// ClosedWatchServiceException, which ends the loop at the outer catch.
    		while(true&watcher!=null){
    			WatchKey key;
    			try{
    				// Blocks until events are queued. An interrupt returns immediately, skipping
    				// the close and the isEditable call at the end of run.
    				key = watcher.take();
    			} catch (InterruptedException ex) {
    				return;
    			}
    			for(WatchEvent<?> event : key.pollEvents()){
    				// OVERFLOW events carry no file name, so they cannot be processed.
    				if(event.kind()==StandardWatchEventKinds.OVERFLOW){
    					continue;
    				}
    				Path nomeFile = ((WatchEvent<Path>)event).context();
    				Path percorsoFile = directory.resolve(nomeFile);
    				System.out.println(percorsoFile.toString());
    				// The suffix check is case-sensitive. An IOException while reading drops that
    				// file, and the remaining events are still handled.
    				if(percorsoFile.toString().endsWith(".csv")){
    					try{
    						FileInputStream input = new FileInputStream(percorsoFile.toFile());
    						processa(input);
    						input.close();
    					} catch (IOException ex){
    					}
    				}
    			}
    			// A key must be reset to deliver further events. It returns false once the
    			// directory can no longer be watched, which ends the loop.
    			boolean valid = key.reset();
    			if(!valid){
    				break;
    			}
    		}
    		try{
    			watcher.close();
    		}catch (IOException ex){
    		}
    	}catch(ClosedWatchServiceException ex){
    	}
    	TimetableFactory.isEditable(this);
    	watcher = null;
    }

    /**
     * May run on another thread than run. Closing the service wakes a run thread blocked in take,
     * and the null watcher also fails the loop condition.
     */
    public void termina(){
    	if(watcher!=null){
    		try{
    			watcher.close();
    		}catch (IOException ex){
    		}
    	}
    	TimetableFactory.isEditable(this);
    	watcher = null;
    }    

    /**
     * All per-file state is rebuilt here before the first line, and processaRiga depends on it.
     * Every line, a header included, goes through processaRiga, which silently skips records that
     * fail a check. TrenoTrainListener listeners are notified once, after the whole file has been
     * read.
     */
    private void processa(FileInputStream input) throws IOException{
    	con = new DBConnector(trenoBase.trenoMain.connection, trenoBase.scenario.idScenario);
    	interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);	
    	mapLinee = interfacciaOrario.getDatiRete().getMapLinee();
    	mapArchi = interfacciaOrario.getDatiRete().getMapArchi();
    	mapLimitiProgressive = new HashMap<Integer, LinkedList<LimitiProgressive>>();
    	cachePercorsi = new HashMap<Integer, LinkedList<DatiPercorsoLocalita>>();
    	sdf = new SimpleDateFormat("dd/MM/yyyy");
    	timeFormatter = new TimeFormatter("HH:mm:ss");
    	
    	BufferedReader reader = new BufferedReader(new InputStreamReader(input, "ISO8859-1"));
    	String riga = reader.readLine();
    	while(riga!=null){
    		processaRiga(riga);
    		riga=reader.readLine();
    	}
    	trenoBase.trenoMain.notificaAscoltatori(TrenoTrainListener.class, null);
    }
    
    private void processaRiga(String riga){

    	//Campi usati: codice linea, numero treno, -, data, ora, località, progressiva km
    	String[] s = riga.split(",");
    	// Fields are split on plain commas, and records with fewer than seven fields are dropped.
    	if(s.length<7)
    		return;

    	String defaultCode = s[0];
    	String numeroTreno = s[1];
    	String davckDate = s[3];
    	String davckHour = s[4];
    	String davckLocation = s[5];
    	String davckProgressivaKm = s[6];
    	int giornata = -1;
    	long davckSecondi = -1;
    	
    	//Trasformazione data
    	Date data;
		try {
			data = sdf.parse(davckDate);
			// The day offset from the scenario start comes from DateUtils2.daysBetween. Only
			// negative offsets are rejected below, so dates past the scenario's end are kept.
			giornata = DateUtils2.daysBetween(trenoBase.scenario.dataInizio, data);
		} catch (ParseException e) {
			return;
		}

    	//Se la data del dato importato non è compresa nello scenario, lo ignoro
    	if(giornata<0){
    		return;
    	}
    	
    	//Trasformazione orario
    	try{
    		davckSecondi = timeFormatter.parseSecondOfDay(davckHour);
    	} catch (ParseException e) {
			return;
		}
    	
    	
    	// Keeps characters 1-2 and from 5 on; a train number shorter than 5 characters is
    	// skipped.
    	if(numeroTreno.length()<5){
    		return;
    	}
    	// For example, A12BC3456 keeps 12 and 3456, giving 123456. A number of exactly five
    	// characters keeps only characters 1 and 2.
    	String davckCorrectNumeroTreno = numeroTreno.substring(1, 3) + numeroTreno.substring(5);
    	// Il modello treno e' il treno dell'orario con numero davckCorrectNumeroTreno
    	TrenoRiferimento modelloTreno = interfacciaOrario.getTreni().cercaTreno(davckCorrectNumeroTreno);
    	Integer idModelloTreno = modelloTreno == null ? null : modelloTreno.getIDTreno();

    	
    	//Senza modello treno il record viene scartato
    	if(idModelloTreno==null){
    		return;
    	}
    	
    	//Ricerco la linea associata al cod linea 
    	int idLinea = 0;
    	// Every line is scanned, so if several descriptions match, the last one in map iteration
    	// order wins.
    	for(DatiLinea linea : mapLinee.values()){
    		String descrizione = linea.mappaDescrizioni.get(idTipoCodice);
    		if(descrizione!=null && descrizione.equalsIgnoreCase(defaultCode)){
    			idLinea = linea.getID();
    		}
    	}
    	// An id of 0 means that no line was found.
    	if(idLinea<=0){
    		return;
    	}
    	
    	// A non-integer progressive causes the record to be skipped.
    	int davckProgressiva;
    	try{
    		davckProgressiva = Integer.parseInt(davckProgressivaKm);
    	} catch (NumberFormatException e) {
    		return;
    	}
    	LinkedList<LimitiProgressive> limitiProgressive = mapLimitiProgressive.get(idLinea);
    	// Built once per line per file. Direct (DN) arcs are walked in progressive order, and each
    	// gets a range from a running km that grows or shrinks by the arc's length.
    	if(limitiProgressive==null){
    		limitiProgressive=new LinkedList<LimitiProgressive>();
			// Gli archi della linea ordinati per progressivo
			LinkedList<DatiArco> listaArchi = new LinkedList<DatiArco>();
			for(DatiArco arco : mapArchi.values()){
				if(arco.idLinea!=null && arco.idLinea==idLinea && arco.progressivo!=null){
					listaArchi.add(arco);
				}
			}
			// Sorting by progressivo puts the arcs in line order; arcs without a progressivo were
			// left out above.
			listaArchi.sort(Comparator.comparing(arco -> arco.progressivo));
			List<DatiLineaProgressive> listaProgressive = interfacciaOrario.getDatiRete().getProgressiveLinea(idLinea);
			int kmAttuale = 0;
			int previousProgressivaArco = 0;
			for(DatiArco arco : listaArchi){
				 if(arco.usoArco.equals(IDatiArco.UsoArco.DN)){
					 DatiLineaProgressive lineaProgressiva = null;
					 // Takes the last entry in list order whose progressivaArco is at or before
					 // this arc's progressivo.
					 for(DatiLineaProgressive progressiva : listaProgressive){
						 if(progressiva.progressivaArco<=arco.progressivo){
							 lineaProgressiva = progressiva;
						 }
					 }
					 // The running km jumps to nuovaProgressiva only when the block changes.
					 // Example: an increasing block starting at 100 with arcs of length 3 and 5
					 // gives ranges 100-103 and 103-108. Because previousProgressivaArco starts at
					 // 0, a first block with progressivaArco 0 starts from km 0.
					 if(previousProgressivaArco==lineaProgressiva.progressivaArco){
					 } else {
						 kmAttuale=lineaProgressiva.nuovaProgressiva;
					 }
					 LimitiProgressive limite = new LimitiProgressive();
					 limite.kmInizio = kmAttuale;
					 // On decreasing blocks kmInizio is greater than kmFine, which the range
					 // search below handles separately.
					 if(lineaProgressiva.kmCrescente){
						 kmAttuale+=mapArchi.get(arco.idArco).lunghezza;
					 } else {
						 kmAttuale-=mapArchi.get(arco.idArco).lunghezza;
					 }
					 limite.kmFine = kmAttuale;
					 limite.arcoDiretto = arco.idArco;
					 previousProgressivaArco = lineaProgressiva.progressivaArco;
					limitiProgressive.add(limite);
				 }
			}
			//Ora aggiungo gli archi nel senso inverso
			for(DatiArco arco : listaArchi){
				if(arco.usoArco.equals(IDatiArco.UsoArco.IN)){
					// Inverse (IN) arcs attach by position: the arc with progressivo p lands on
					// the p-th direct range. This requires the DN arcs' progressivi to run 1, 2, 3
					// without gaps.
					LimitiProgressive limite = limitiProgressive.get(arco.progressivo-1);
					limite.arcoInverso = arco.idArco;
				}
			}
			mapLimitiProgressive.put(idLinea, limitiProgressive);
    	}
    	
    	LimitiProgressive limiteTrovato = null;
    	// Every range is tested and the last match wins. Increasing ranges include kmInizio and
    	// exclude kmFine; decreasing ones do the reverse, so a range 108 to 103 matches 108 but
    	// not 103.
    	for(LimitiProgressive limite : limitiProgressive){
    		if(limite.kmInizio<limite.kmFine){
    			if(davckProgressiva>=limite.kmInizio && davckProgressiva<limite.kmFine){
    				limiteTrovato = limite;
    			}
    		} else {
    			if(davckProgressiva<=limite.kmInizio && davckProgressiva>limite.kmFine){
    				limiteTrovato = limite;
    			}

    		}
    	}
    	
    	// One row is written for each path entry lying on the matched direct or inverse arc.
    	if(limiteTrovato!=null){
    		//Ottengo il percorso del modello treno dalla cache
        	LinkedList<DatiPercorsoLocalita> percorsoOutbound = cachePercorsi.get(idModelloTreno);
        	if(percorsoOutbound==null){
        		percorsoOutbound = interfacciaOrario.getTreni().getPercorso(modelloTreno);
        		cachePercorsi.put(idModelloTreno, percorsoOutbound);
        	}
        	for(DatiPercorsoLocalita percorsoLocalita : percorsoOutbound){
        		if(percorsoLocalita.datiPercorsoArco!=null){
        			if(percorsoLocalita.datiPercorsoArco.idArco==limiteTrovato.arcoDiretto){
        				DatiCircolatoLinea2 circLinea = new DatiCircolatoLinea2();
        				circLinea.idModelloTreno = idModelloTreno;
        				circLinea.numeroTreno = numeroTreno;
        				circLinea.giornata = giornata;
        				circLinea.idArco = limiteTrovato.arcoDiretto;
        				// Offset from the direct arc's start: progressive 105 on range 103-108
        				// gives 2.
        				circLinea.progressiva = Math.abs(davckProgressiva-limiteTrovato.kmInizio);
        				circLinea.ora = (int)davckSecondi;
        				con.aggiungiDatiCircolatoLinea2(circLinea);
        			}
        			if(percorsoLocalita.datiPercorsoArco.idArco==limiteTrovato.arcoInverso){
        				DatiCircolatoLinea2 circLinea = new DatiCircolatoLinea2();
        				circLinea.idModelloTreno = idModelloTreno;
        				circLinea.numeroTreno = numeroTreno;
        				circLinea.giornata = giornata;
        				circLinea.idArco = limiteTrovato.arcoInverso;
        				// The inverse arc runs the other way, so its offset is measured from
        				// kmFine: 105 on 103-108 gives 3.
        				circLinea.progressiva = Math.abs(davckProgressiva-limiteTrovato.kmFine);
        				circLinea.ora = (int)davckSecondi;
        				con.aggiungiDatiCircolatoLinea2(circLinea);
        			}
        		}
        	}
    	} else {
    		// No km range matched, so the location code in field 5 is used, mapped to a locality
    		// id through the codes of idTipoCodice.
    		if(davckLocation!=null && !davckLocation.isEmpty()){
    			//Ora ottengo l'id della località soggetta ad importazione
    			Integer davckIdLocalita = interfacciaOrario.getDatiRete().getMapCodiciLocalita(idTipoCodice).get(davckLocation);
    			if(davckIdLocalita!=null){
    		    	//Ottengo il percorso del modello treno dalla cache
    		    	LinkedList<DatiPercorsoLocalita> percorsoOutbound = cachePercorsi.get(idModelloTreno);
    		    	if(percorsoOutbound==null){
    		    		percorsoOutbound = interfacciaOrario.getTreni().getPercorso(modelloTreno);
    		    		cachePercorsi.put(idModelloTreno, percorsoOutbound);
    		    	}
    		    	// Holds the last arc seen along the path; -1 means none seen yet.
    		    	int idArcoPrecedente = -1;
    		    	for(DatiPercorsoLocalita percorsoLocalita : percorsoOutbound){
    		    		if(percorsoLocalita.datiPercorsoArco!=null){
    		    			// A path entry with an arc at the matching locality gets a row at
    		    			// offset 0 on that arc.
    		    			if(percorsoLocalita.idLocalita == davckIdLocalita.intValue()){
    		    				DatiCircolatoLinea2 circLinea = new DatiCircolatoLinea2();
    		    				circLinea.idModelloTreno = idModelloTreno;
    		    				circLinea.numeroTreno = numeroTreno;
    		    				circLinea.giornata = giornata;
    		    				circLinea.idArco = percorsoLocalita.datiPercorsoArco.idArco;
    		    				circLinea.progressiva = 0;
    		    				circLinea.ora = (int)davckSecondi;
    		    				con.aggiungiDatiCircolatoLinea2(circLinea);
    		    			}
    		    			idArcoPrecedente=percorsoLocalita.datiPercorsoArco.idArco;
    		    		}
    		    		// An arc-less entry at the locality gets a row on the previous arc, one
    		    		// unit before its end: length 500 gives 499. Nothing is written if no arc
    		    		// came before it.
    		    		if(percorsoLocalita.datiPercorsoArco==null&&percorsoLocalita.idLocalita == davckIdLocalita.intValue()&&idArcoPrecedente>0){
    		    			DatiCircolatoLinea2 circLinea = new DatiCircolatoLinea2();
    		    			circLinea.idModelloTreno = idModelloTreno;
    		    			circLinea.numeroTreno = numeroTreno;
    		    			circLinea.giornata = giornata;
    		    			circLinea.idArco = idArcoPrecedente;
    		    			circLinea.progressiva = mapArchi.get(idArcoPrecedente).lunghezza-1;
    		    			circLinea.ora = (int)davckSecondi;
    		    			con.aggiungiDatiCircolatoLinea2(circLinea);
    		    		}
    		    	}
    			}
    	}
    	}
    	
    	
		
    }

	/**
	 * Both AscoltatoreDati callbacks do nothing; this thread is only handed as a listener to
	 * TimetableFactory.getInstance and isEditable.
	 */
	@Override
	public void dataRefreshed(FiltroTreni filtro) { }

	@Override
	public void aggiornaBottoneSalva() { }

}
