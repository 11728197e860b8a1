/*
 * Writes a chosen set of trains from the timetable data to a railML 1.0 timetable XML file by
 * sending SAX events through a transformer handler into a UTF-8 PrintWriter. export builds the
 * writer, and writeTimetable opens the root elements and then calls writeOperatingPeriods,
 * writeTimetablePeriods and writeTrains in that order. writeTrains calls writeComposition inside
 * each train's first entry. writeOperatingPeriods must run before writeTrains because it fills
 * serviziCluster, which writeComposition reads to find the service id of a single train that has
 * no service of its own. Gaps in a train's data are logged to the settings window and either the
 * attribute is left out or the whole train is skipped.
 */
package com.cymelia.railml;

import com.cymelia.format.TimeFormatter;
import com.cymelia.periodicita.PeriodicityCode;
import com.cymelia.periodicita.Service;
import com.cymelia.periodicita.SpecialPeriodicity;
import com.cymelia.database.DateUtils2;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.core.operators.ElencoDescrizioni;
import com.cymelia.core.bitmask.PeriodicityCalculator;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiFestivitaNazionali;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiPercorsoArco;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiPeriodicitaTreno;
import com.cymelia.strutture.IDatiCambioComposizioneTreno;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiComposizione;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class RailMLWriter  {
	private InterfacciaOrario dati;
	private ImportSettings2 impostazioni;
	private ResourceBundle messages;
	private SimpleDateFormat dateFormat;
	private TimeFormatter orario;
	
	private PrintWriter bufferScrittura;
	private ElencoDescrizioni elencoDescrizioni;
	private Map<Integer, DatiCollezione> datiCollezioni;
	private Map<Integer, DatiLinea> datiLinee;
	/**
	 * Per-rsID counters that make composition ids unique across every train of one export.
	 */
	private Map<String, Integer> contatoriCalcolo;
	private TransformerHandler tHandler;
	/**
	 * Maps a single train's occurrence bit string to the generated id "serv_N" that it shares with
	 * every other single train having the same mask.
	 */
	private Map<String, String> serviziCluster;
	/**
	 * Formats a number to at least two digits with zero padding, for the parts of formatTime.
	 */
	private DecimalFormat df=new DecimalFormat("00");
	/**
	 * Opens the output file in UTF-8 and caches the collection and line maps used for every train,
	 * then connects the serializer to that writer.
	 */
	private RailMLWriter(InterfacciaOrario dati, ImportSettings2 impostazioni) throws FileNotFoundException, UnsupportedEncodingException, TransformerConfigurationException {
		
		this.dati=dati;
		this.impostazioni=impostazioni;
		try {
			messages = ResourceBundle.getBundle(RailMLWriter.class.getPackage().getName()+".testi", TrenoMain.lingua);
			if(!messages.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
				System.exit(0);  // File incompatibile con la versione del programma in uso.
			}
		}
		catch(MissingResourceException e) {
			System.exit(0); // file testi_*.properties non trovato.
		}
		orario=new TimeFormatter("HH:mm:ss");
		dateFormat=new SimpleDateFormat("yyyy-MM-dd");
		bufferScrittura=new PrintWriter(impostazioni.file, "UTF-8");
		elencoDescrizioni=dati.getCatalog().getGestori();
		datiCollezioni=dati.getCollections().getMapCollezioni();
		datiLinee=dati.getNetwork().getLineMap();
		contatoriCalcolo=new HashMap<String, Integer>();
		
		StreamResult streamResult = new StreamResult(bufferScrittura);
		SAXTransformerFactory tf = (SAXTransformerFactory) SAXTransformerFactory.newInstance();
		tHandler = tf.newTransformerHandler();
		// The serializer writes the XML declaration and indents nested elements by four spaces.
		Transformer serializer = tHandler.getTransformer();
		serializer.setOutputProperty(OutputKeys.ENCODING,"utf-8");
		serializer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
		serializer.setOutputProperty(OutputKeys.INDENT,"yes");
		serializer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount","4");
		tHandler.setResult(streamResult);
		
	}
	/**
	 * Returns true when construction and writeTimetable return normally. Any exception thrown by
	 * either is printed, closing the writer is attempted, and false is returned.
	 */
	static boolean export(InterfacciaOrario dati, ImportSettings2 impostazioni) {
		RailMLWriter rwm=null;
		
		try {
			rwm=new RailMLWriter(dati, impostazioni);
			// startDocument has to come before any element or comment that writeTimetable sends.
			rwm.tHandler.startDocument();
			rwm.writeTimetable();
			rwm.bufferScrittura.close();
			return true;
		}
		catch(Exception e) {
			e.printStackTrace();
			try {
				rwm.bufferScrittura.close();
			}
			catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return false;
		
	}
	private void writeTimetable() {

        try {
            AttributesImpl atts = new AttributesImpl();
            // The naming header goes out as an XML comment before the root element.
            String opheader=TrenoMain.trenoNaming.getHeader();
            tHandler.comment(opheader.toCharArray(), 0, opheader.length());
            // Generate an OPENING ROOT ELEMENT...
            atts.clear();
            atts.addAttribute("", "", "xmlns:xsi", "CDATA", "http://www.w3.org/2001/XMLSchema-instance");
            atts.addAttribute("", "", "xsi:noNamespaceSchemaLocation", "CDATA", "timetable.xsd");
            
            tHandler.startElement("","","railml",atts);
            atts.clear();
            atts.addAttribute("", "", "version", "CDATA","1.0");
            tHandler.startElement("","","timetable",atts);
            
            // The order matters: writeOperatingPeriods fills serviziCluster before writeTrains
            // reads it.
            writeOperatingPeriods();
            writeTimetablePeriods();
            writeTrains();

            tHandler.endElement("","","timetable");
            tHandler.endElement("","","railml");
            endDocument();
		} catch (SAXException e) {
			// A nulled handler makes endDocument return at once and stops any further output on
			// it.
			tHandler=null;
		}
	
	}

	/**
	 * Turns each flag into one character, e.g. {true,false,true} becomes "101".
	 */
	private String bitsToString(boolean[] bits) {
		StringBuilder sb=new StringBuilder();
		for(int i=0; i<bits.length; i++)
			sb.append(bits[i]? "1" : "0");
		return sb.toString();
	}
	/**
	 * A family member contributes the service of its family's first periodicity. A single train
	 * contributes its own first periodicity's service when it has one, and otherwise its
	 * occurrence mask is clustered. The HashSet makes each service id appear once, however many
	 * trains use it.
	 */
	private void writeOperatingPeriods() throws SAXException {
		Set<Integer> indiciServizi=new HashSet<Integer>();
		serviziCluster=new HashMap<String, String>(); // Associa il numero di servizio a ogni maschera di servizio
		int nextCluster=1;
		for(TrenoRiferimento treno : impostazioni.elements) { // Elenca gli indici dei servizi utilizzati
			if(treno.isTrenoSingolo())
				continue;
			int idFamiglia=treno.getIDFamiglia();
			indiciServizi.add(dati.getFamilies().getPeriodicitaFamiglia(idFamiglia).getFirst().idServizio);
		}
		for(TrenoRiferimento treno : impostazioni.elements) { // Elenca i cluster utilizzati
			if(!treno.isTrenoSingolo())
				continue;
			LinkedList<DatiPeriodicitaTreno> datiServizioTreno = dati.getTrainData().getPeriodicita(treno);
			if(datiServizioTreno.getFirst().idServizio!=null) {
				indiciServizi.add(datiServizioTreno.getFirst().idServizio);
			}
			else {
				// Example: two single trains with identical masks share "serv_1", and a third
				// train with a different mask gets "serv_2", in the order the trains are met.
				if(!serviziCluster.containsKey(bitsToString(datiServizioTreno.getFirst().occorrenze))) {
					serviziCluster.put(bitsToString(datiServizioTreno.getFirst().occorrenze),"serv_"+nextCluster++);
				}
			}
		}
		
		// When station import is off, serviziCluster is filled for writeComposition but nothing is written.
		if(!impostazioni.importStations)
			return;
		// Nothing is written when no train needs a service or cluster.
		if(indiciServizi.isEmpty() && serviziCluster.isEmpty())
			return;

		AttributesImpl atts = new AttributesImpl();
		tHandler.startElement("","","operatingPeriods",atts);
		
		for(int i : indiciServizi) {
			atts.clear();
			Service service=dati.getServices().getService(i);
			atts.addAttribute("", "", "serviceID", "CDATA", String.valueOf(i));
			atts.addAttribute("", "", "description", "CDATA", service.getDescrizione());

			// Service day bounds are day offsets added to the scenario start date, so an offset of
			// 0 is the start date itself.
			if(service.getDaGiorno()!=null && service.getAGiorno()!=null) {
				atts.addAttribute("", "", "startDate", "CDATA", dateFormat.format(DateUtils2.addDays(impostazioni.trenoBase.scenario.dataInizio, service.getDaGiorno())));
				atts.addAttribute("", "", "endDate", "CDATA", dateFormat.format(DateUtils2.addDays(impostazioni.trenoBase.scenario.dataInizio, service.getAGiorno())));
			}
			
			// The bit mask spans the scenario and takes the national holidays into account; a new
			// list is built from the holiday collection for the call.
			boolean[] giorni=PeriodicityCalculator.computeDays(service, impostazioni.trenoBase.scenario, new LinkedList<DatiFestivitaNazionali>(dati.getServices().getHolidays()));
			atts.addAttribute("", "", "endDate", "CDATA", dateFormat.format(impostazioni.trenoBase.scenario.dataFine));
			atts.addAttribute("", "", "bitMask", "CDATA", bitsToString(giorni));
			
			atts.addAttribute("", "", "timetablePeriodID", "CDATA", String.valueOf(impostazioni.trenoBase.scenario.idScenario));

			tHandler.startElement("","","service",atts);
			for(PeriodicityCode periodicitaCodice : service.getPeriodicitaCodici() ) {
				atts.clear();
				String dayType;
				// A null offset means a regular day, and offsets -1 to 2 map to the day before a
				// holiday, the holiday itself, the day after and the second day after. Any other
				// offset is logged and no operatingDay is written for that code.
				if(periodicitaCodice.getOffsetPeriodicita()==null)
					dayType="regularday";
				else
					switch(periodicitaCodice.getOffsetPeriodicita()) {
					case -1: dayType="beforeholiday";
						break;
					case 0: dayType="holiday";
						break;
					case 1: dayType="afterholiday";
						break;
					case 2: dayType="afterafterholiday";
						break;
					default:
						dayType=null;
						impostazioni.window.logMessage(MessageFormat.format(messages.getString("RailMLExport.railML10NonSupportaOffset"), periodicitaCodice.getOffsetPeriodicita()));
					}
				if(dayType!=null) {
					atts.addAttribute("", "", "operatingCode", "CDATA", bitsToString(periodicitaCodice.getCodice()));
					atts.addAttribute("", "", "dayType", "CDATA", dayType);
					tHandler.startElement("","","operatingDay",atts);
					tHandler.endElement("","","operatingDay");
				}
			}
			// Each special period becomes an include or exclude element whose dates are day
			// offsets from the scenario start.
			for(SpecialPeriodicity periodicitaSpeciale : service.getPeriodicitaSpeciale() ) {
				atts.clear();
				if(periodicitaSpeciale.includi())
					atts.addAttribute("", "", "type", "CDATA", "include");
				else
					atts.addAttribute("", "", "type", "CDATA", "exclude");
				Date daGiorno=DateUtils2.addDays(impostazioni.trenoBase.scenario.dataInizio, periodicitaSpeciale.getDaGiorno());
				Date aGiorno=DateUtils2.addDays(impostazioni.trenoBase.scenario.dataInizio, periodicitaSpeciale.getAGiorno());
				atts.addAttribute("", "", "date", "CDATA", dateFormat.format(daGiorno));
				atts.addAttribute("", "", "from", "CDATA", dateFormat.format(daGiorno));
				atts.addAttribute("", "", "until", "CDATA", dateFormat.format(aGiorno));
				tHandler.startElement("","","special",atts);
				tHandler.endElement("","","special");
			}
			tHandler.endElement("","","service");
		}
		// Cluster services cover the whole scenario and carry only the bit mask, with no
		// operatingDay or special children.
		for(Map.Entry<String, String> entry : serviziCluster.entrySet() ) {
			atts.clear();
			String bits=entry.getKey();
			atts.addAttribute("", "", "serviceID", "CDATA", String.valueOf(entry.getValue()));
			atts.addAttribute("", "", "startDate", "CDATA", dateFormat.format(impostazioni.trenoBase.scenario.dataInizio));
			atts.addAttribute("", "", "endDate", "CDATA", dateFormat.format(impostazioni.trenoBase.scenario.dataFine));
			atts.addAttribute("", "", "bitMask", "CDATA", bits);
			tHandler.startElement("","","service",atts);
			tHandler.endElement("","","service");
		}
		
		Collection<DatiFestivitaNazionali> festivitaNazionali=dati.getServices().getHolidays();
		// The holidays block is written only when there is at least one holiday, and each date is
		// a day offset from the scenario start.
		if(!festivitaNazionali.isEmpty() ) {
			atts.clear();
			tHandler.startElement("","","holidays",atts);
			for(DatiFestivitaNazionali i : festivitaNazionali ) {
				atts.clear();
				Date festa=DateUtils2.addDays(impostazioni.trenoBase.scenario.dataInizio, i.data);
				atts.addAttribute("", "", "holidayDate", "CDATA", dateFormat.format(festa));
				atts.addAttribute("", "", "description", "CDATA", i.descrizione);
				tHandler.startElement("","","holiday",atts);

				tHandler.endElement("","","holiday");
			}
			tHandler.endElement("","","holidays");
		}
		
		tHandler.endElement("","","operatingPeriods");
	}
	/**
	 * A train is skipped when it is inactive, when its collection is inactive, when its start
	 * index is negative, or when any station on its route has no name for the chosen train type
	 * code. A train that is kept becomes a train element holding one entry per route position in
	 * its range.
	 */
	private void writeTrains() throws SAXException {
		AttributesImpl atts = new AttributesImpl();
		for(TrenoRiferimento treno : impostazioni.elements) { // Loop sui treni
			if(!dati.getTrainData().isActive(treno))
				continue; 
			int idCollezione=dati.getTrainData().getCollezioneTreno(treno);
			if(!datiCollezioni.get(idCollezione).attivo) // Esclude le collezioni non attive
				continue;
			LinkedList<DatiPercorsoLocalita> percorso=dati.getTrainData().getPercorso(treno);
			int daLocalita;
			int aLocalita;
			// Single trains write their whole route, while family members write only the part from
			// their first index; the loop stops before reaching aLocalita.
			if(treno.isTrenoSingolo()) {
				daLocalita=0;
				aLocalita=percorso.size();
			}
			else {
				daLocalita=dati.getTrainData().getFirstIndex(treno);
				aLocalita=dati.getTrainData().getLastIndex(treno);
			}
			if(daLocalita<0 || !hasStationDescriptions(treno, percorso) ) 
				continue;
			atts.clear();
			atts.addAttribute("", "", "trainID", "CDATA", String.valueOf(treno.getIDTreno()));
			atts.addAttribute("", "", "trainNumber", "CDATA", dati.getTrainData().getNumeroTreno(treno));
			atts.addAttribute("", "", "type", "CDATA", "planned");
			int idCategoria=dati.getTrainData().getCategoriaTreno(treno);
			IDatiCategoriaTreno ict = dati.getCatalog().getTrainCategories().getCategory(idCategoria);
			// With no category, or no category description for this code, the problem is logged
			// and the kind attribute is left out, but the train is still written.
			if(ict==null)
				impostazioni.window.logMessage(MessageFormat.format(messages.getString("RailMLExport.classificaTrenoNonTrovata"), dati.getTrainData().getNumeroTreno(treno)));
			else if(ict.getDescrizione(impostazioni.trainTypeCode)==null) 
				impostazioni.window.logMessage(MessageFormat.format(messages.getString("RailMLExport.classificaTrenoSenzaDescrizione"), dati.getTrainData().getNumeroTreno(treno)));
			else
				atts.addAttribute("", "", "kind", "CDATA", ict.getDescrizione(impostazioni.trainTypeCode));
			if(!treno.isTrenoSingolo())
				atts.addAttribute("", "", "trainGroupID", "CDATA", String.valueOf(dati.getFamilies().getTrainGroupId(treno.getIDFamiglia())));
			atts.addAttribute("", "", "timetablePeriodID", "CDATA", String.valueOf(impostazioni.trenoBase.scenario.idScenario));
			tHandler.startElement("","","train",atts);
			atts.clear();
			tHandler.startElement("","","timetableentries",atts);
			boolean primaFermata=true;
			for(int i=daLocalita; i<aLocalita && i>=0; i++) { // Genera le voci del percorso nell'intervallo del treno
				DatiPercorsoLocalita dpl=percorso.get(i);
				atts.clear();
				// posID is the station's name for the selected train type code, which
				// hasStationDescriptions has already shown to exist.
				atts.addAttribute("", "", "posID", "CDATA", dati.getNetwork().getStationName(dpl.idLocalita, impostazioni.trainTypeCode.getID()) );
				if(dpl.oraArrivo!=null)
					atts.addAttribute("", "", "arrival", "CDATA", formatTime(dpl.oraArrivo));
				if(dpl.oraPartenza!=null)
					atts.addAttribute("", "", "departure", "CDATA", formatTime(dpl.oraPartenza));
				if(dpl.arrivoPubblicato!=null)
					atts.addAttribute("", "", "publishedArrival", "CDATA", formatTime(dpl.arrivoPubblicato));
				if(dpl.partenzaPubblicata!=null)
					atts.addAttribute("", "", "publishedDeparture", "CDATA", formatTime(dpl.partenzaPubblicata));
				// Stop times are written only for entries where the train does not pass through
				// without stopping.
				if(!dpl.tipoPassaggio.isTransito()) {
					if(dpl.tempoDiSostaMinimo!=null)
						atts.addAttribute("", "", "minStopTime", "CDATA", formatDuration(dpl.tempoDiSostaMinimo));
					if(dpl.tempoDiSostaAddizionale!=null)
						atts.addAttribute("", "", "addStopTime", "CDATA", formatDuration(dpl.tempoDiSostaAddizionale));
					if(dpl.tempoDiSostaSupplementare!=null)
						atts.addAttribute("", "", "supStopTime", "CDATA", formatDuration(dpl.tempoDiSostaSupplementare));
				}
				// trackID and trackInfo are set only when the placement track is in the station's
				// track map and has a name for this code.
				if(dpl.idBinarioPiazzamento!=null) {
					Map<Integer, DatiBinario> binari=dati.getNetwork().getTracks(dpl.idLocalita);
					if(binari!=null) {
						DatiBinario db=binari.getOrDefault(dpl.idBinarioPiazzamento, null);
						if(db!=null) {
							String trackName=dati.getNetwork().getTrackName(dpl.idLocalita, db.idBinario, impostazioni.trainTypeCode.getID());
							if(trackName!=null) {
								atts.addAttribute("", "", "trackID", "CDATA", trackName);
								atts.addAttribute("", "", "trackInfo", "CDATA", trackName);
							}
						}
					}
				}
				// Each stop kind maps to a railML type, and the three boarding and alighting stop
				// kinds all become "stop"; kinds not listed add no type.
				switch(dpl.tipoPassaggio) {
				case PARTENZA:
					atts.addAttribute("", "", "type", "CDATA", "begin");
					break;
				case ARRIVO:
					atts.addAttribute("", "", "type", "CDATA", "end");
					break;
				case TRANSITO:
					atts.addAttribute("", "", "type", "CDATA", "pass");
					break;
				case FERMATA_SERVIZIO:
					atts.addAttribute("", "", "type", "CDATA", "operational");
					break;
				case FERMATA:
				case FERMATA_SALITA:
				case FERMATA_DISCESA:
					atts.addAttribute("", "", "type", "CDATA", "stop");
					break;
				}
				tHandler.startElement("","","entry",atts);

				// The composition is nested inside the first entry only, before that entry's
				// section.
				if(primaFermata) {
					writeComposition(treno);
				}
				
				DatiPercorsoArco dpa=dpl.datiPercorsoArco;
				if(dpa!=null) {
					atts.clear();
					// The section takes its distance from the arc's length; when the arc is not in
					// the arc map, only the run times are written.
					DatiArco da=dati.getNetwork().getArcMap().get(dpa.idArco);
					if(da!=null) {
						atts.addAttribute("", "", "distance", "CDATA", Integer.toString(da.lunghezza));
						boolean associato=false;
						// sectionID is chosen in order: with track import off, the line's
						// description for this code; failing that, the arc's description; failing
						// that, the numeric arc id. For example, with track import on, an arc 42
						// that has no description gives sectionID "42".
						if(!impostazioni.importTracks && da.idLinea!=null) {
							String nomeDatoLinea=datiLinee.get(da.idLinea).mappaDescrizioni.get(impostazioni.trainTypeCode.getID());
							if(nomeDatoLinea!=null) {
								atts.addAttribute("", "", "sectionID", "CDATA", nomeDatoLinea);
								associato=true;
							}
						}
						if(!associato) {
							String nomeDatoArco=da.mappaDescrizioni.get(impostazioni.trainTypeCode.getID());
							if(nomeDatoArco!=null)
								atts.addAttribute("", "", "sectionID", "CDATA", nomeDatoArco);
							else 
								atts.addAttribute("", "", "sectionID", "CDATA", Integer.toString(dpa.idArco));
						}
					}
					if(dpa.tempoPercorrenzaMinimo!=null)
						atts.addAttribute("", "", "minRunTime", "CDATA", formatDuration(dpa.tempoPercorrenzaMinimo));
					if(dpa.tempoPercorrenzaAddizionale!=null)
						atts.addAttribute("", "", "addRunTime", "CDATA", formatDuration(dpa.tempoPercorrenzaAddizionale));
					if(dpa.tempoPercorrenzaSupplementare!=null)
						atts.addAttribute("", "", "supRunTime", "CDATA", formatDuration(dpa.tempoPercorrenzaSupplementare));
					tHandler.startElement("","","section",atts);

					tHandler.endElement("","","section");
				}
				tHandler.endElement("","","entry");
				primaFermata=false;
				
			}
			tHandler.endElement("","","timetableentries");
			tHandler.endElement("","","train");
			
		}

	}
	/**
	 * Describes the train with the first composition that getCambiComposizione returns, and writes
	 * nothing when there is none. It writes the rolling stock data, a reference to the service the
	 * train runs on, and the braking data when it is known.
	 */
	private void writeComposition(TrenoRiferimento treno) throws SAXException {
		AttributesImpl atts = new AttributesImpl();
		List<IDatiCambioComposizioneTreno> listaComposizioni=dati.getTrainData().getCambiComposizione(treno, true);
		if(listaComposizioni==null || listaComposizioni.isEmpty())
			return;
		IDatiComposizione idc=listaComposizioni.get(0).getComposizione();
		atts.clear();
		String rsID=null;
		Integer serviceID=null;
		boolean bitMask[]=null;
		if(idc.getDescrizione(impostazioni.trainTypeCode)==null) {
			impostazioni.window.logMessage(MessageFormat.format(messages.getString("RailMLExport.composizioneTrenoSenzaDescrizione"), dati.getTrainData().getNumeroTreno(treno)));
		}
		// With no description for this code, the id falls back to "#" followed by the composition
		// id, after the gap has been logged.
		rsID=idc.getDescrizione(impostazioni.trainTypeCode);
		if(rsID==null)
			rsID="#"+idc.getID();
		// Example: the first composition described "ETR" gets compID "ETR_1" and the next one
		// "ETR_2", and a composition with no description and id 7 gets "#7_1".
		int cont=contatoriCalcolo.getOrDefault(rsID, 1);
		String compID=rsID+"_"+cont;
		contatoriCalcolo.put(rsID, cont+1);
		atts.addAttribute("", "", "compID", "CDATA", compID);
		

		tHandler.startElement("","","composition",atts);
		atts.clear();
		atts.addAttribute("", "", "rsID", "CDATA", rsID);
		if(idc.getVelocitaMassima()!=null)
			atts.addAttribute("", "", "speed", "Decimal", idc.getVelocitaMassima().toString());
		if(idc.getLunghezza()!=null)
			atts.addAttribute("", "", "length", "Decimal", idc.getLunghezza().toString());
		tHandler.startElement("","","trainData",atts);
		tHandler.endElement("","","trainData");

		// Single trains read their own first periodicity, including its occurrence mask; family
		// members read their family's first periodicity.
		if(treno.isTrenoSingolo()) {
			LinkedList<DatiPeriodicitaTreno> datiPS = dati.getTrainData().getPeriodicita(treno);
			serviceID = datiPS.getFirst().idServizio;
			bitMask = datiPS.getFirst().occorrenze;
		}
		else {
			int idFamiglia=treno.getIDFamiglia();
			serviceID=dati.getFamilies().getPeriodicitaFamiglia(idFamiglia).getFirst().idServizio;
		}
		atts.clear();
		// A null service id means writeOperatingPeriods clustered this train by its mask, so the
		// same bit-string key finds its "serv_N" id.
		if(serviceID==null) {
			atts.addAttribute("", "", "serviceID", "CDATA", serviziCluster.get(bitsToString(bitMask)));
		}
		else 
			atts.addAttribute("", "", "serviceID", "CDATA", String.valueOf(serviceID));
		tHandler.startElement("","","service",atts);
		tHandler.endElement("","","service");
		// The dynamic element is written only when a braked weight percentage is known.
		if(idc.getPesoFrenatoPercentuale()!=null) {
			atts.clear();
			atts.addAttribute("", "", "brakedWeightPercentage", "Decimal", idc.getPesoFrenatoPercentuale()+"");
			tHandler.startElement("","","dynamic",atts);
			tHandler.endElement("","","dynamic");
		}
		tHandler.endElement("","","composition");
	}

	/**
	 * Closes the SAX document unless an earlier SAXException has already nulled the handler.
	 */
	protected void endDocument() {
		if(tHandler==null)
			return;
		try {
			tHandler.endDocument();
		} catch (SAXException e) {
			tHandler=null;
		}
	}
	private String formatDuration(int diff) {
		// Seconds are turned into milliseconds in long arithmetic, so values over 2147483 seconds
		// do not overflow int.
		ElapsedTime et=new ElapsedTime((long)diff*1000);
		return et.toString();
	}
	/**
	 * Checks every position on the route, not only the train's range. At the first station with no
	 * name for this code it logs once and returns false.
	 */
	private boolean hasStationDescriptions(TrenoRiferimento treno, LinkedList<DatiPercorsoLocalita> percorso) {
		for(int i=0; i<percorso.size(); i++) {
			DatiPercorsoLocalita dpl=percorso.get(i);
			if(dati.getNetwork().getStationName(dpl.idLocalita, impostazioni.trainTypeCode.getID())==null) {
				impostazioni.window.logMessage(MessageFormat.format(messages.getString("RailMLExport.localitaTrenoSenzaDescrizione"), dati.getTrainData().getNumeroTreno(treno)));
				return false;
			}
		}
		return true;
	}
	private String formatTime(int diff) {
		// Times are wrapped to one day before formatting, e.g. 90061 seconds becomes 3661 and then
		// "01:01:01.0".
		diff=diff%86400;
		return df.format(diff/3600) +":"+ df.format(diff%3600/60) +":"+df.format(diff%60)+".0";
	}
	/**
	 * Writes the one timetable period, taken from the base train's scenario id, description and
	 * dates; trains and services refer to it by timetablePeriodID.
	 */
	private void writeTimetablePeriods() throws SAXException {
		AttributesImpl atts = new AttributesImpl();
		tHandler.startElement("","","timetablePeriods",atts);
		atts.addAttribute("", "", "timetablePeriodID", "CDATA", String.valueOf(impostazioni.trenoBase.scenario.idScenario));
		atts.addAttribute("", "", "description", "CDATA", impostazioni.trenoBase.scenario.descrizione);
		atts.addAttribute("", "", "startDate", "CDATA", dateFormat.format(impostazioni.trenoBase.scenario.dataInizio));
		atts.addAttribute("", "", "endDate", "CDATA", dateFormat.format(impostazioni.trenoBase.scenario.dataFine));
		tHandler.startElement("","","timetablePeriod",atts);
		tHandler.endElement("","","timetablePeriod");

		tHandler.endElement("","","timetablePeriods");
	}
}
