/*
 * A background thread that turns a comma-separated list of train numbers into train references and
 * reports each pair of trains that stop at the same station over overlapping times on the same
 * estimated platform. The run method resolves the numbers, logging unknown or repeated ones, and
 * then rilevaConflitti loads the locality types once and calls rilevaConflitto for every ordered
 * pair of distinct trains. rilevaConflitto walks both routes side by side. Where a stop has no
 * stored platform, it asks the infrastructure's platform lookup, giving it the arc that led into
 * the locality.
 */
package com.cymelia.ot;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.TipoPassaggio;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

/**
 * Algoritmo di ricerca conflitti di precedenza. Se due treni sono chiusi nello stesso tempo ad una stazione
 * che possa contenerli (quindi dal piazzamento stimabile pari), allora ci sarà un problema. Quindi confrontiamo
 * due treni alla volta alla volta.
 *
 */
public class LocalizzazionePrecedenzeWorker extends Thread {
	
	/**
	 * Train numbers separated by commas; whitespace around each number is trimmed before lookup.
	 */
	private String stringaTreni;
	private DBConnector con;
	private InterfacciaOrario interfacciaOrario;
	private ParserLogFrame2 log;
	/**
	 * Passed both to the locality loader and to the table model along with the final report.
	 */
	private int idTipoCodice;
	private LocalizzazionePrecedenzeTM localizzazionePrecedenzeTM;
	
	public LocalizzazionePrecedenzeWorker(String stringaTreni, DBConnector con, InterfacciaOrario interfacciaOrario,
			ParserLogFrame2 log, int idTipoCodice,
			LocalizzazionePrecedenzeTM localizzazionePrecedenzeTM) {
		this.stringaTreni=stringaTreni;
		this.con=con;
		this.interfacciaOrario=interfacciaOrario;
		this.log=log;
		this.idTipoCodice=idTipoCodice;
		this.localizzazionePrecedenzeTM=localizzazionePrecedenzeTM;
	}

	/**
	 * All lookups and pair comparisons run on this worker thread; only the model update is posted
	 * to the event thread.
	 */
	@Override
	public void run() {
		List<TrenoRiferimento> listaTreni = new LinkedList<TrenoRiferimento>();
	  	
    	// Example: " 101, 102,101" gives the trains for 101 and 102, with the second 101 logged as
    	// a duplicate.
    	String[] treni=stringaTreni.split(",");
    	for (int i=0; i<treni.length; i++) {
    		String numeroTreno=treni[i].trim();
    		TrenoRiferimento idTreno=interfacciaOrario.getTreni().trovaTreno(numeroTreno);
    		if (idTreno==null) {
    			log.logMessage("Non conosco il treno "+numeroTreno);
    		} else {
    			// Duplicate detection uses TrenoRiferimento.equals through a linear scan of the
    			// list.
    			if (listaTreni.contains(idTreno)) {
    				log.logMessage("Treno duplicato "+numeroTreno);	
    			} else {
    				listaTreni.add(idTreno);
    			}
    		}
    	}
	    	
    	
    	// An empty train list gives an empty set, and the model is still updated with it.
    	Set<LocalizzazionePrecedenzeReport> report = rilevaConflitti(listaTreni);
    	
		// The table model is replaced on the Swing event thread, where the table reads it.
		SwingUtilities.invokeLater(() -> localizzazionePrecedenzeTM.setReport(report, idTipoCodice));

	}
	
	/**
	 * Ritorna un record per ogni conflitto potenziale trovato
	 */
	private Set<LocalizzazionePrecedenzeReport> rilevaConflitti(List<TrenoRiferimento> listaTreni) {
		// Rows are merged only as far as the report class's equals and hashCode allow.
		Set<LocalizzazionePrecedenzeReport> report = new HashSet<LocalizzazionePrecedenzeReport>();
		
		//le localita' dell'orario
		Map<Integer, DatiLocalitaFileSimulazione> mappaTipiLocalita = DatiLocalitaFileSimulazione.leggiLocalitaOrario(interfacciaOrario, idTipoCodice);

		// Both loops cover the full list, so every ordered pair is checked: three trains give six
		// rilevaConflitto calls, and both A-B and B-A can report.
		List <TrenoRiferimento> listaTreni2 = new LinkedList<TrenoRiferimento>(listaTreni);

		for (Iterator<TrenoRiferimento> iterator1 = listaTreni.iterator();iterator1.hasNext();) {
			TrenoRiferimento idTreno1 = iterator1.next();
			for (Iterator<TrenoRiferimento> iterator2 = listaTreni2.iterator();iterator2.hasNext();) {
				TrenoRiferimento idTreno2 = iterator2.next();
				// A train is never compared with itself.
				if (idTreno1.equals(idTreno2)) continue;
				//esiste un conflitto o piu' di uno
				Set<LocalizzazionePrecedenzeReport> reportTreno=rilevaConflitto(idTreno1, idTreno2, mappaTipiLocalita);
				report.addAll(reportTreno);
			}
		}
		// Called once after all pairs, before run posts the report.
		log.finish();
		return report;
	}
	
	/**
	 * Ritorna un record per ogni conflitto trovato
	 * @param idTreno1
	 * @param idTreno2
	 * @param mappaTipiLocalita localita' - tipo localita'
	 */
	private Set<LocalizzazionePrecedenzeReport> rilevaConflitto(TrenoRiferimento idTreno1, TrenoRiferimento idTreno2,
			Map<Integer, DatiLocalitaFileSimulazione> mappaTipiLocalita) {
		
		Set<LocalizzazionePrecedenzeReport> report2 = new HashSet<LocalizzazionePrecedenzeReport>();
		// Holds the arc of the previous entry of route 1, so that the lookup for entry k receives
		// entry k-1's arc; it is null for the first entry.
		Integer idArco1Precedente = null;
		Integer idArco2Precedente = null;
		List<DatiPercorsoLocalita> localitaTreno1 = interfacciaOrario.getTreni().getPercorsoLocalita(idTreno1);
		List<DatiPercorsoLocalita> localitaTreno2 = interfacciaOrario.getTreni().getPercorsoLocalita(idTreno2);
		for (Iterator<DatiPercorsoLocalita> iteratorLocalita1 = localitaTreno1.iterator();iteratorLocalita1.hasNext();) {
			DatiPercorsoLocalita datiPercorsoLocalita1 = iteratorLocalita1.next();
			for (Iterator<DatiPercorsoLocalita> iteratorLocalita2 = localitaTreno2.iterator();iteratorLocalita2.hasNext();) {
				DatiPercorsoLocalita datiPercorsoLocalita2 = iteratorLocalita2.next();
				// Only localities visited by both routes are examined further.
				if (datiPercorsoLocalita1.idLocalita==datiPercorsoLocalita2.idLocalita) {
					//i due treni passano per la stessa localita'
					
					//Serve conoscere la stazione
					boolean isStazione=false;
					TipoPassaggio tipoPassaggio1 = datiPercorsoLocalita1.tipoPassaggio;
					TipoPassaggio tipoPassaggio2 = datiPercorsoLocalita2.tipoPassaggio;				
					// A locality missing from the map counts as not a station, so no conflict is
					// reported there.
					DatiLocalitaFileSimulazione datiRecord=mappaTipiLocalita.get(datiPercorsoLocalita1.idLocalita);
					if (datiRecord!=null) {
						isStazione=datiRecord.tipoLocalita.isStazione();
					}
					if (isStazione) {
						// A missing arrival falls back to departure and vice versa, so an origin
						// or terminus gives a zero-length stop.
						int t1a=datiPercorsoLocalita1.oraArrivo==null?datiPercorsoLocalita1.oraPartenza:datiPercorsoLocalita1.oraArrivo;
						int t1p=datiPercorsoLocalita1.oraPartenza==null?datiPercorsoLocalita1.oraArrivo:datiPercorsoLocalita1.oraPartenza;
						// Handles a stop that spans midnight: arrival 86100 and departure 300 give
						// a departure of 86700.
						if (t1p<t1a) t1p=t1p+86400;
						int t2a=datiPercorsoLocalita2.oraArrivo==null?datiPercorsoLocalita2.oraPartenza:datiPercorsoLocalita2.oraArrivo;
						int t2p=datiPercorsoLocalita2.oraPartenza==null?datiPercorsoLocalita2.oraArrivo:datiPercorsoLocalita2.oraPartenza;
						// The stops overlap when each one starts before the other ends. Train 1 at
						// 3600–3900 and train 2 at 3800–4200 overlap, but 3900–4200 would not,
						// because the test is strict.
						if (t2p<t2a) t2p=t2p+86400;
							//stazione, possibile conflitto
						if (t2a<t1p && t2p>t1a) {
							//le soste dei due treni si sovrappongono
							Integer piazzamento1=datiPercorsoLocalita1.idBinarioPiazzamento;
							Integer piazzamento2=datiPercorsoLocalita2.idBinarioPiazzamento;
							// The lookup runs only when no platform is stored, using the incoming
							// arc, this entry's own arc and the passage type.
							if (datiPercorsoLocalita1.idBinarioPiazzamento==null) {
								//query che fornisce l'id del binario
								Integer IDArco=datiPercorsoLocalita1.datiPercorsoArco==null? null:datiPercorsoLocalita1.datiPercorsoArco.idArco;
								piazzamento1=interfacciaOrario.getInfrastruttura().getPlatformLookup(datiPercorsoLocalita1.idLocalita).getPiazzamento(idArco1Precedente, IDArco, tipoPassaggio1, false);
							}
							if (datiPercorsoLocalita2.idBinarioPiazzamento==null) {
								//query che fornisce l'id del binario
								Integer IDArco=datiPercorsoLocalita2.datiPercorsoArco==null? null:datiPercorsoLocalita2.datiPercorsoArco.idArco;
								piazzamento2=interfacciaOrario.getInfrastruttura().getPlatformLookup(datiPercorsoLocalita2.idLocalita).getPiazzamento(idArco2Precedente, IDArco, tipoPassaggio2, false);
							}
							// Both platforms must be known; intValue compares them by value, not
							// by Integer identity.
							if (piazzamento1!=null && piazzamento2!=null && piazzamento1.intValue()==piazzamento2.intValue()) {
								//la diagnosi di conflitto è stata data
								log.logMessage("Precedenza treno "+idTreno1+" con treno "+idTreno2+" a "+datiPercorsoLocalita1.idLocalita);
								// The row keeps the pair, the locality, train 1's passage and the
								// shared platform.
								LocalizzazionePrecedenzeReport rowDiagnosi=new LocalizzazionePrecedenzeReport();
								rowDiagnosi.idTreno1=idTreno1;
								rowDiagnosi.idTreno2=idTreno2;
								rowDiagnosi.idLocalita=datiPercorsoLocalita1.idLocalita;
								rowDiagnosi.passaggio1=datiPercorsoLocalita1.passaggio;
								rowDiagnosi.piazzamentoStimato=piazzamento1;
								report2.add(rowDiagnosi);
							}
						}
					}
				}
				// Remembers this entry's arc as the previous arc for route 2's next entry.
				if (datiPercorsoLocalita2.datiPercorsoArco==null) {
					idArco2Precedente=null;
				} else {
					idArco2Precedente=datiPercorsoLocalita2.datiPercorsoArco.idArco;
				}
			}
			// Same bookkeeping for route 1, done once per outer step after all of route 2 has been
			// compared.
			if (datiPercorsoLocalita1.datiPercorsoArco==null) {
				idArco1Precedente=null;
			} else {
				idArco1Precedente=datiPercorsoLocalita1.datiPercorsoArco.idArco;
			}
		}
		return report2;
	}

}
