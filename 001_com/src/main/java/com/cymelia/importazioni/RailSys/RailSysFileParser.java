/*
 * Reads a RailSys timetable XML as a SAX handler and creates the trains it describes through the
 * timetable interface. Boolean flags follow the nesting railsys, timetable, train, header/service,
 * timetableentries, entry, connection, so each element is handled only inside its parent. Entries
 * of the current train build up in p, and at the train's closing tag salvaTreno resolves stations,
 * platforms, edges and times, then creates the train with its category, service and trainset.
 * Connections are gathered across all trains and handled by salvaConnections when the timetable
 * closes, since they need the ids of trains created earlier. Lookup maps come from the interface
 * in the constructor, except platform names, which are cached per station on first use.
 */
package com.cymelia.importazioni.RailSys;

import com.cymelia.format.HourMinuteSecondFormat;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.format.TimeFormat;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiCambioNumero;
import com.cymelia.strutture.DatiFestivitaNazionali;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoArco;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiPeriodicitaTreno;
import com.cymelia.strutture.DatiScenario;
import com.cymelia.strutture.DatiTrenoSingolo;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TipoPassaggio;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class RailSysFileParser extends DefaultHandler {

	private ParserLogFrame2 log; 
	private DBConnector con;
	private InterfacciaOrario i;
	private IDatiTipoCodice tc;
	private DatiScenario s;
	
	private boolean isRailsys;
	private boolean isTimetable;
	private DatiTrenoSingolo t;
	private boolean isHeader;
	/**
	 * Opday id from the current train's header; 0 means no known service, so no periodicity is
	 * set.
	 */
	private int serviceActive;
	private boolean isTimetableEntries;
	private boolean isEntry;
	/**
	 * Raw entries of the current train in file order; null outside a recognised train.
	 */
	private LinkedList<DatiPercorso> p;
	
	/**
	 * Filled over the whole file and read only once the timetable element closes.
	 */
	private HashSet<DatiConnection> connections;
	
	private HashMap<String,TrenoRiferimento> numTreni; // treninumber--> id
	/**
	 * Train numbers created during the current document; startDocument clears it, while numTreni
	 * and connections are kept across documents.
	 */
	private HashSet<String> numTreniNonProcessati;
	private HashMap<String,String> numComposizioni; // treninumber--> idcomposizione
	private HashMap<String,IDatiComposizione> nomiComposizioni;
	private Map<String,Integer> mapClassTreni; //nome --> id
	private Map<String,Integer> mapServiceTreno;
	private Collection<DatiFestivitaNazionali> festivitaNazionali; 
	
	private Map<Integer,DatiLocalita> mapLoc;
	private Map<String,Integer> mapNomeLoc;
	
	private TimeFormat oraParser;
	
	private Map<Integer,DatiArco> mapArchi;
	private Map<Integer,Set<Integer>> mapArchiUscenti;  //stazione --> archi
	/**
	 * Filled lazily by salvaTreno, one station at a time.
	 */
	private Map<Integer,Map<String,Integer>> mapBin; // stazione --> nome --> id
	
	
	
	public RailSysFileParser(DBConnector connector, InterfacciaOrario interfaccia,
			IDatiTipoCodice tipoCodice, ParserLogFrame2 l, DatiScenario scenario){
		log = l;
		con = connector;
		i = interfaccia;
		tc = tipoCodice;
		s = scenario;
		oraParser = new HourMinuteSecondFormat();
		
		// Train classes in the file are the categories' names in the chosen code type.
		mapClassTreni = new HashMap<String,Integer>();
		// If two categories share a description, the last one iterated takes the name.
		for(IDatiCategoriaTreno c : i.getAnagrafiche().getCategorieTreno().getCategorie())
			mapClassTreni.put(c.getDescrizione(tc), c.getID());
		mapServiceTreno = i.getPeriodicita().getMappaDescrizioni();
		festivitaNazionali = i.getFestivitaNazionali().getHolidays();
		mapLoc = i.getRete().getLocalita();
		mapNomeLoc = i.getRete().getMappaNomiLocalita(tc.getID());
		mapBin = new HashMap<Integer,Map<String,Integer>>();
		mapArchi = i.getRete().getMappaArchi();
		mapArchiUscenti = new HashMap<Integer,Set<Integer>>();
		// Groups every edge under its origin station so salvaTreno can search only the edges
		// leaving the previous station.
		for(DatiArco a : mapArchi.values()){
			Set<Integer> ret = mapArchiUscenti.get(a.idLocalitaProvenienza); 
			if(ret == null){
				ret = new HashSet<Integer>();
				mapArchiUscenti.put(a.idLocalitaProvenienza, ret);
			}
			ret.add(a.idArco);
		}
		
		connections = new HashSet<DatiConnection>();
		numTreni = new HashMap<String,TrenoRiferimento>();
		numComposizioni = new HashMap<String,String>(); 
		nomiComposizioni = new HashMap<String,IDatiComposizione>();
		for(IDatiComposizione c : i.getMateriale().getComposizioni().getElenco()) 
			nomiComposizioni.put(c.getDescrizione(tc),c);
	}
	
	
	
	@Override
	public void startDocument(){
		// Resets per-document parse state; the lookup maps built in the constructor stay valid.
		isRailsys = false;
		isTimetable = false;
		t = null;
		isHeader = false;
		serviceActive = 0;
		isTimetableEntries = false;
		isEntry = false;
		p = null;
		numTreniNonProcessati = new HashSet<String>();
	}
	
	@Override
	public void endDocument(){}

	
	@Override
	public void startPrefixMapping(String prefix, String uri){}
	
	@Override
	public void endPrefixMapping(String prefix){}
	
	@Override
	public void startElement(
		String uri,
		String localName,
		String qName,
		Attributes attributes
	){
		// A connection nests inside an entry, so p.getLast() is that entry and p.size() its
		// 1-based position among raw entries, counted before salvaTreno drops or merges any.
		if(isEntry && qName.equals("connection")){
			DatiConnection connection = new DatiConnection();
			connection.numeroTrenoCollegato = t.nome;
			connection.numeroTrenoProvenienza = attributes.getValue("trainNumber");
			connection.passaggio = p.size();
			connection.nomeLocalita = p.getLast().nomeLocalita;
			connections.add(connection);
			
		}
		
		// Requested times take precedence; the plain arrival and departure attributes are used
		// only when the requested ones are absent.
		if(isTimetableEntries && qName.equals("entry")){
			isEntry = true;
			DatiPercorso dp = new DatiPercorso();
			dp.nomeLocalita = attributes.getValue("stationID");
			dp.oraArrivo = attributes.getValue("requestedArrival");
			if(dp.oraArrivo == null)
				dp.oraArrivo = attributes.getValue("arrival");
			dp.oraPartenza = attributes.getValue("requestedDeparture");
			if(dp.oraPartenza == null)
				dp.oraPartenza = attributes.getValue("departure");
			dp.tdsMin = attributes.getValue("minStopTime");
			dp.tipoFermata = attributes.getValue("type");
			dp.composizione = attributes.getValue("trainTypeNumber");
			dp.binarioPiazzamento = attributes.getValue("trackID");
			p.add(dp);
		}
		
		// Requiring t means entries of a train with an unknown class are never collected.
		if(t != null && qName.equals("timetableentries")){
			isTimetableEntries = true;
		}
		
		if(isHeader && qName.equals("service")){
			Integer sid = mapServiceTreno.get(attributes.getValue("opday"));
			if(sid == null)
				log.logMessage("Unknown train service "+attributes.getValue("opday"));
			else
				serviceActive = sid;
		}
		
		if(t != null && qName.equals("header")){
			isHeader = true;
		}
		
		// A train is tracked only if its class matches a category; otherwise t stays null and its
		// header, entries and connections are skipped.
		if(isTimetable && qName.equals("train")){
			String nome = attributes.getValue("class");
			if(mapClassTreni.containsKey(nome)){
				t = new DatiTrenoSingolo();
				t.attivo = true;
				// The number attribute keys numTreni and numComposizioni, while the name attribute
				// becomes the number from passage 1 that is used for creation and the duplicate
				// check.
				t.nome = attributes.getValue("number");
				t.idCategoria = mapClassTreni.get(nome);
				DatiCambioNumero cambioNumero = new DatiCambioNumero();
				cambioNumero.daPassaggio = 1;
				cambioNumero.numero = attributes.getValue("name");
				t.cambiNumero.add(cambioNumero);
				p = new LinkedList<DatiPercorso>();
				numComposizioni.put(t.nome,attributes.getValue("typeNumber")); 
			}else{
				log.logMessage("Unknown train category "+nome);
			}
		}

		if(isRailsys && qName.equals("timetable")){
			isTimetable = true;
		}

		if(!isRailsys && qName.equals("railsys")){
			isRailsys = true;
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName){
		
		if(isRailsys && qName.equals("railsys")){
			isRailsys = false;
		}

		// Connections are saved only here, after every train in the timetable has been created and
		// registered in numTreni.
		if(isTimetable && qName.equals("timetable")){
			salvaConnections();
			isTimetable = false;
		}

		// The train is saved before t, p and serviceActive are cleared, because salvaTreno reads
		// all three.
		if(t != null && qName.equals("train")){
			salvaTreno();
			t = null;
			serviceActive = 0;
			p = null;
		}
		
		if(isHeader && qName.equals("header")){
			isHeader = false;
		}
		
		if(isTimetableEntries && qName.equals("timetableentries")){
			isTimetableEntries = false;
		}

		if(isEntry && qName.equals("entry")){
			isEntry = false;
		}
		
	}
	
	@Override
	public void characters(char[] ch, int start, int length){
	}
	
	@Override
	public void ignorableWhitespace(char ch[], int start, int length){
	}

	
	@Override
	public void warning(SAXParseException e){
		System.out.println("Warning at line " + e.getLineNumber());
		System.out.println(e.getMessage());
	}
	
	/**
	 * Rethrowing stops the parse, while warning only prints and lets it go on.
	 */
	@Override
	public void fatalError(SAXParseException e) throws SAXParseException{
		System.out.println("Fatal error at line " + e.getLineNumber());
      System.out.println(e.getMessage());
      throw e;
	}

	/**
	 * Turns the raw entries in p into route passages and creates the train only if no entry raised
	 * an error and at least two stations remain.
	 */
	private void salvaTreno(){

		DatiPercorsoLocalita dplPrev = null;
		boolean errore = false;
		
		// creiamo i dati percorso
		LinkedList<DatiPercorsoLocalita> dpls = new LinkedList<DatiPercorsoLocalita>();
		for(DatiPercorso dp : p){
			DatiPercorsoLocalita dpl = new DatiPercorsoLocalita();
			
			// An unknown station is logged and the entry gets no station or platform; only entries
			// with a positive station id are kept below.
			if(!mapNomeLoc.containsKey(dp.nomeLocalita)){
				log.logMessage("Warning: missing station "+dp.nomeLocalita+" (train "+t.cambiNumero.getFirst().numero+")");
			}else{
				int l = mapNomeLoc.get(dp.nomeLocalita);
				if(!mapBin.containsKey(l)){
					Map<Integer,DatiBinario> map = i.getRete().getBinariLocalita(l);
					Map<String,Integer> ret = new HashMap<String,Integer>();
					// A platform can be found by its left signal, its right signal or its own
					// description; when two platforms share a name, the last one put wins.
					for(DatiBinario b : map.values()){
						String nome = b.mappaDescrizioniSegnaleSx.get(tc.getID());
						if(nome != null)
							ret.put(nome, b.idBinario);
						nome = b.mappaDescrizioniSegnaleDx.get(tc.getID());
						if(nome != null)
							ret.put(nome, b.idBinario);
						nome = b.getDescrizione(tc);
						if(nome != null)
							ret.put(nome, b.idBinario);
					}
					mapBin.put(l, ret);
					
				}
				Integer b = mapBin.get(l).get(dp.binarioPiazzamento);
				dpl.idLocalita = l;
				dpl.idBinarioPiazzamento = b;
				
				// Consecutive entries at the same station merge into one: for A without track
				// followed by A with track 2, the first is removed and replaced by the second,
				// while for A track 1 followed by A track 2 the second gets station 0 and is
				// dropped.
				if(dplPrev != null && dplPrev.idLocalita == l){
					if(b != null && dplPrev.idBinarioPiazzamento == null){
						dpls.removeLast();
						// After a removal the edge is looked up from the entry before the removed
						// one, or skipped if none is left.
						if(dpls.isEmpty())
							dplPrev = null;
						else
							dplPrev = dpls.getLast();
					}else{
						dpl.idLocalita = 0;
					}
				}
				
			}

			// orari ridotti a secondi nell'arco di un giorno
			if(dp.oraArrivo != null)
				dpl.oraArrivo = oraParser.parse(dp.oraArrivo) % 86400;
			if(dp.oraPartenza != null)
				dpl.oraPartenza = oraParser.parse(dp.oraPartenza) % 86400;
			
			// An entry with only a departure gets the same value as its arrival.
			if(dpl.oraArrivo == null)
				dpl.oraArrivo = dpl.oraPartenza;

			// Any type other than pass or stop marks the whole train as failed, though the loop
			// goes on so every problem is logged.
			if(dp.tipoFermata.equals("pass")){
				dpl.tipoPassaggio = TipoPassaggio.TRANSITO;
			}else if(dp.tipoFermata.equals("stop")){
				dpl.tipoPassaggio = TipoPassaggio.FERMATA;
			}else{
				log.logMessage("Error: unknow entry type "+dp.tipoFermata+" (train: "+t.cambiNumero.getFirst().numero+")");
				errore = true;
			}

			// The edge found is stored on the previous entry, as the arc leaving it toward this
			// station.
			if(dplPrev != null && dpl.idLocalita > 0 && dpl.datiPercorsoArco == null){
				// A previous station with no outgoing edges has none to look through, so the
				// missing edge is reported below.
				Set<Integer> uscenti = mapArchiUscenti.getOrDefault(dplPrev.idLocalita, new HashSet<Integer>());
				// If several outgoing edges reach the same destination, the last one iterated
				// wins.
				for(int k : uscenti){
					DatiArco arco = mapArchi.get(k);
					if(arco.idLocalitaDestinazione == dpl.idLocalita){
						dplPrev.datiPercorsoArco = new DatiPercorsoArco();
						dplPrev.datiPercorsoArco.idArco = arco.idArco;
					}
				}
				
				if(dplPrev.datiPercorsoArco == null){
					errore = true;
					String dplPrevNome = mapLoc.get(dplPrev.idLocalita).getDescrizione(tc);
					String dplNome = mapLoc.get(dpl.idLocalita).getDescrizione(tc);
					log.logMessage("Error: edge "+dplPrevNome+"-"+dplNome+" not found (train: "+t.cambiNumero.getFirst().numero+")");
				}
			}
			
			if(dpl.idLocalita > 0){
				dpls.addLast(dpl);
				dplPrev = dpl;
			}
		}
		
	
		// When errore is set, nothing is created and the messages logged above are the only trace.
		if(!errore){
			if(dpls.size() < 2){
				log.logMessage("Error: train "+t.cambiNumero.getFirst().numero +" too short (less than 2 stations)");
				return;
			}
			
			// salviamo il treno
			DatiCambioNumero cambioNumero = t.cambiNumero.getFirst();
			
			// The timetable holds one train per number: a number seen before in this file or
			// already in the timetable is logged and the train skipped.
			if(numTreniNonProcessati.contains(cambioNumero.numero) || i.getTreni().getTrainByNumber(cambioNumero.numero) != null){
				log.logMessage("Warning: train "+cambioNumero.numero+" already exists");
				return;
			}else{
				numTreniNonProcessati.add(cambioNumero.numero);
			}

			// The ends become departure and arrival, the first losing its arrival time and the
			// last its departure time; with three stations the passages are 1, 2, 3 and the arcs
			// carry 1 and 2, matching the entry they leave from.
			int pass = 1;
			dpls.getFirst().tipoPassaggio = TipoPassaggio.PARTENZA;
			dpls.getFirst().oraArrivo = null;
			dpls.getLast().tipoPassaggio = TipoPassaggio.ARRIVO;
			dpls.getLast().oraPartenza = null;
			for(DatiPercorsoLocalita dpl : dpls){
				dpl.passaggio = pass;
				if(dpl.datiPercorsoArco != null){
					dpl.datiPercorsoArco.passaggio = pass;
				}
				pass++;
			}

			// The train is created on the numbered route (creaTreno sets it on each passage and
			// arc), with the class's category and the header's service.
			TrenoRiferimento id = i.getTreni().creaTreno(cambioNumero.numero, dpls);
			// Only created trains enter numTreni, so connections naming a skipped or rejected
			// train are later reported as invalid.
			numTreni.put(t.nome, id);
			try{
				i.getTreni().setCategoria(id, t.idCategoria);
				// If setting the category throws, the periodicity step in the same try is not
				// reached.
				if(serviceActive != 0){
					LinkedList<DatiPeriodicitaTreno> periodicita = new LinkedList<DatiPeriodicitaTreno>();
					periodicita.add(new DatiPeriodicitaTreno(id, 1, serviceActive));
					i.getTreni().setPeriodicita(id, periodicita);
				}
			}catch(ErroreFamigliaNonValida e){
			}
	
			// The trainset is matched through the typeNumber stored at the train's opening tag and
			// the composition descriptions in the chosen code type.
			String n1 = numComposizioni.get(t.nome);
			IDatiComposizione c = nomiComposizioni.get(n1);
			if(c == null){
				log.logMessage("Warning: missing trainset "+n1+" (train "+cambioNumero.numero+")");
			}else{
				try{
					i.getTreni().setComposizione(id,c);
				}catch(ErroreFamigliaNonValida e){
				}
			}
		}
		
	}
	
	/**
	 * Resolves both trains of each connection through numTreni, keyed by the train's number
	 * attribute.
	 */
	private void salvaConnections(){
		
		for(DatiConnection c : connections){
			TrenoRiferimento id1 = numTreni.get(c.numeroTrenoProvenienza);
			TrenoRiferimento id2 = numTreni.get(c.numeroTrenoCollegato);
			if(id1 == null || id2 == null){
				log.logMessage("Error: invalid connection between trains "+c.numeroTrenoProvenienza+" and "+c.numeroTrenoCollegato);
			}else if(c.passaggio == 1 && mapNomeLoc.containsKey(c.nomeLocalita)){
				continue;
			}else{
				System.out.println("TODO");
			}
		}
		
	}
	
}
