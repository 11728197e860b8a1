package com.cymelia.scenari;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.layoutStazione.Arco;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiArcoLocalita;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiTipoCodice;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

// Compares the networks of two scenarios: mismatches in the arcs between two localities
// are reported as messages, and colours and comments are recorded for them.
public class ConfrontoReti extends BaseFrame implements AscoltatoreDati, DocumentHandle {
	
	/**
	 * testi must be set before any comparison. Every message and graphic text is read from it by
	 * key, and ResourceBundle.getString throws on a missing key.
	 */
	public ResourceBundle testi = null;

	// la mappa degli scenari a cui posso riferirmi, la chiave e' l'id dello scenario e il valore e' 
	// il nome dello scenario
	TreeMap<Integer,String> mapScenari = null;
	// l'id dello scenario di partenza da cui prendo la rete
	Integer idScenario1 = null;
	// l'id dello scenario di arrivo alla cui rete confronto la prima
	Integer idScenario2 = null;

	public Map<Integer,DatiTipoCodice> mapTipiCodice = new HashMap<Integer,DatiTipoCodice>();
	
	// la mappa dalle localita' del primo scenario L1 alle localita' del secondo scenario L2 
	// in cui le chiavi sono gli identificativi delle localita' di L1 e i valori sono gli identificativi 
	// delle localita' di L2
	Map<Integer,Integer> mapCorrispondenzeLocalita = new HashMap<Integer,Integer>();
	// la mappa degli archi del primo scenario A1 agli archi del secondo scenario A2 
	// in cui le chiavi sono gli identificativi degli archi di A1 e i valori sono gli identificativi 
	// delle archi di A2
	Map<Integer,Integer> mapCorrispondenzeArchi = new HashMap<Integer,Integer>();
	// la mappa delle linee del primo scenario N1 alle linee del secondo scenario N2 
	// in cui le chiavi sono gli identificativi delle linee di N1 e i valori sono gli identificativi 
	// delle linee di N2
	Map<Integer,Integer> mapCorrispondenzeLinee = new HashMap<Integer,Integer>();
	
	// la mappa degli archi adiacenti ad una localita' indicizzati per id localita'
	Map<Integer,Set<DatiArco>> mapIdLocalitaArchi = new HashMap<>();
	// la mappa da id scenario a mappa da id localita' a dati di localita'
	Map<Integer,Map<Integer,DatiLocalita>> mapIdScenarioDatiLocalita = new HashMap<>();
	// la mappa da id scenario a mappa da id arco a dati di arco
	Map<Integer,Map<Integer,DatiArco>> mapIdScenarioDatiArco = new HashMap<>();
	// la mappa da id localita' a mappa da id arco a dati di arco-localita'
	Map<Integer,Map<Integer,DatiArcoLocalita>> mapIdLocalitaDatiArcoLocalita = new HashMap<>();
	// la mappa da id localita' a mappa da id arco a arco
	Map<Integer,Map<Integer,Arco>> mapIdLocalitaIdArcoArco = new HashMap<>();
	
	/**
	 * Lower numbers mean higher impact. Type mismatches and missing arcs use 1, length mismatches
	 * use 3, and manager, station-section and name mismatches use 6.
	 */
	static int VERY_HIGH_IMPACT_PRIORITY = 1;
	static int MEDIUM_IMPACT_PRIORITY = 3;
	static int OTHER_NA_PRIORITY = 6;
	
	/**
	 * Confronta i layout di due localita'.
	 * 
	 * 1) per ogni arco della seconda localita' cerca l'arco corrispondente nella prima;
	 *    se entrambe le localita' sono STA o JUN controlla che posizione e lato degli archi
	 *    coincidano, altrimenti confronta i campi degli archi adiacenti corrispondenti.
	 * 2) per ogni arco della prima localita' cerca la sua corrispondenza nella seconda,
	 *    altrimenti prepara il messaggio di errore e annota il colore.
	 * 3) confronta il numero di archi-localita' dei due layout.
	 * 
	 * @return l'elenco dei messaggi di errore
	 */
	List<String> confrontaArchi(DatiLocalita localita1, DatiLocalita localita2) {
		
		// Messages are appended in detection order: count check, then case 1, then case 2, then
		// layout size. The caller receives them in that order.
		List<String> elenco = new LinkedList<String>();


		// recupero i due set di archi della localita' 1 e localita' 2 (la prima e la seconda da 
		// confrontare)
		Set<Arco> archiLayoutLocalita1 = new HashSet<>(this.mapIdLocalitaIdArcoArco.get(localita1.idLocalita).values());
		// Both localities must have entries in mapIdLocalitaIdArcoArco and
		// mapIdLocalitaDatiArcoLocalita. The lookups are not guarded, so a missing entry fails
		// here. The values are copied into sets, so later iteration does not depend on the maps.
		Set<Arco> archiLayoutLocalita2 = new HashSet<>(this.mapIdLocalitaIdArcoArco.get(localita2.idLocalita).values());
		
		// recupero i due set di archi-localita della localita' 1 e della localita' 2 (la prima e la 
		// seconda da confrontare)
		Set<DatiArcoLocalita> datiArcoLocalitaLocalita1 = 
				new HashSet<>(this.mapIdLocalitaDatiArcoLocalita.get(localita1.idLocalita).values());
		Set<DatiArcoLocalita> datiArcoLocalitaLocalita2 = 
				new HashSet<>(this.mapIdLocalitaDatiArcoLocalita.get(localita2.idLocalita).values());
		
		// caso 0, ma essenziale: controlla che il numero di archi sia uguale
		if (this.mapIdLocalitaArchi.containsKey(localita1.idLocalita) && 
				this.mapIdLocalitaArchi.containsKey(localita2.idLocalita) &&
				this.mapIdLocalitaArchi.get(localita1.idLocalita).size() != this.mapIdLocalitaArchi.get(localita2.idLocalita).size()) {
			System.out.println("numero archi tra le due località non corrispondenti.");
			String messaggio = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.numeroArchiNonCoincidente"),
					localita1.mappaDescrizioni.values().toString(), mapScenari.get(idScenario1), 
					localita2.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2));
			String testoGrafico = testi.getString("ConfrontaScenariGrafico.errori.localita.numeroArchiNonCoincidente");
			elenco.add(messaggio);
			this.setColoreLocalita(localita1.idLocalita, ConfrontoReti.VERY_HIGH_IMPACT_PRIORITY);
			this.setColoreLocalita(localita2.idLocalita, ConfrontoReti.VERY_HIGH_IMPACT_PRIORITY);
			this.aggiungiCommentoLocalita(localita1, testoGrafico);
			this.aggiungiCommentoLocalita(localita2, testoGrafico);
			return elenco;
		}
		
		// Case 1: per ogni arco della localita' 2
		// cerco un arco di corrispondenza nell'altra localita'
		for (Arco arco2 : archiLayoutLocalita2) {
			
			// per ogni arco-localita dell'arco
			for (DatiArcoLocalita datiArcoLocalita : arco2.setDAL) {

				// recupero l'arco nella seconda rete
				DatiArco arco_2 = this.mapIdScenarioDatiArco.get(idScenario2).get(datiArcoLocalita.idArco);
				
				// recupero l'id dell'arco della prima rete corrispondente a quest' arco
				Integer idCorrispondente = this.mapCorrispondenzeArchi.get(datiArcoLocalita.idArco);
				Arco arco1 = null;
				if (idCorrispondente != null) {

					// recupero l'arco della prima rete che si corrisponde a quest' arco dell'arco della seconda rete
					arco1 = getArcoDaIdArco(idCorrispondente, archiLayoutLocalita1);
				}
				
				if (arco1 == null) {
					// caso 1.1: non ci sono corrispondenze nel layout della localita'
					System.out.println("arco della seconda località non presente nella prima (1)");
					String messaggio = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.arcoNonPresente"),
						localita1.mappaDescrizioni.values().toString(), mapScenari.get(idScenario1));
					String testoGrafico = testi.getString("ConfrontaScenariGrafico.errori.localita.arcoNonPresente");
					// A missing arc colours the locality and is reported only when its line has no
					// correspondence in the other network. An arc with no line is always reported.
					// Arcs on corresponding lines are skipped here, so the comparison does not
					// flag them twice.
					if (arco_2.idLinea != null) {
						if (!mapCorrispondenzeLinee.containsKey(arco_2.idLinea)) {
							this.setColoreLocalita(localita1.idLocalita, ConfrontoReti.VERY_HIGH_IMPACT_PRIORITY);
							// coloro la localita' e scrivo in report
							this.aggiungiCommentoLocalita(localita1, testoGrafico);
							elenco.add(messaggio);
						}
					} else {
						this.setColoreLocalita(localita1.idLocalita, ConfrontoReti.VERY_HIGH_IMPACT_PRIORITY);
						this.aggiungiCommentoLocalita(localita1, testoGrafico);
						elenco.add(messaggio);
					}
					
				} else {
				// Position and side are checked only when both localities are STA or both are JUN.
				// Any other pairing goes straight to the field comparison of the adjacent arcs.
				if (isSTA(localita1) && isSTA(localita2) || isJUN(localita1) && isJUN(localita2)) {
					// conrollo che le posizioni degli archi siano uguali

						if (this.posizioneArco(arco1, archiLayoutLocalita1) != this.posizioneArco(arco2, archiLayoutLocalita2)) {

							// caso 1.2: le posizioni sono non uguali
							System.out.println("posizione arco non coincidente");
							String messaggio = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.posizioneArcoNonCoincidente"),
								localita1.mappaDescrizioni.values().toString(), mapScenari.get(idScenario1), 
								localita2.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2), 
								this.posizioneArco(arco1, archiLayoutLocalita1), this.posizioneArco(arco2, archiLayoutLocalita2));
							String testoGrafico = testi.getString("ConfrontaScenariGrafico.errori.localita.posizioneArcoNonCoincidente");

							this.setColoreLocalita(localita1.idLocalita, ConfrontoReti.VERY_HIGH_IMPACT_PRIORITY);
							this.setColoreLocalita(localita2.idLocalita, ConfrontoReti.VERY_HIGH_IMPACT_PRIORITY);
							
							// coloro la localita' e scrivo in report
							this.aggiungiCommentoLocalita(localita1, testoGrafico);
							this.aggiungiCommentoLocalita(localita2, testoGrafico);
							elenco.add(messaggio);

							if (arco1.getLato() != arco2.getLato()) {
								System.out.println("lato arco non coincidente");
								String messaggio2 = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.latoArcoNonCoincidente"),
									localita1.mappaDescrizioni.values().toString(), mapScenari.get(idScenario1), 
									localita2.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2));
								String testoGrafico2 = testi.getString("ConfrontaScenariGrafico.errori.localita.latoArcoNonCoincidente");
								this.setColoreLocalita(localita1.idLocalita, ConfrontoReti.VERY_HIGH_IMPACT_PRIORITY);
								this.setColoreLocalita(localita2.idLocalita, ConfrontoReti.VERY_HIGH_IMPACT_PRIORITY);
								this.aggiungiCommentoLocalita(localita1, testoGrafico2);
								this.aggiungiCommentoLocalita(localita2, testoGrafico2);
								elenco.add(messaggio2);
							}
							// A position mismatch skips the field comparison for this
							// arc-locality. The side is still checked first, so one pair can
							// report both a position and a side message.
							continue;

						} else {
							// caso 1.3: le posizioni sono uguali
							if (arco1.getLato() != arco2.getLato()) {
								System.out.println("lato arco non coincidente");
								String messaggio = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.latoArcoNonCoincidente"),
									localita1.mappaDescrizioni.values().toString(), mapScenari.get(idScenario1), 
									localita2.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2));
								String testoGrafico = testi.getString("ConfrontaScenariGrafico.errori.localita.latoArcoNonCoincidente");
								this.setColoreLocalita(localita1.idLocalita, ConfrontoReti.VERY_HIGH_IMPACT_PRIORITY);
								this.setColoreLocalita(localita2.idLocalita, ConfrontoReti.VERY_HIGH_IMPACT_PRIORITY);
								this.aggiungiCommentoLocalita(localita1, testoGrafico);
								this.aggiungiCommentoLocalita(localita2, testoGrafico);
								elenco.add(messaggio);
								// A side mismatch with equal positions also skips the field
								// comparison. Field differences are reported only for arcs whose
								// position and side both agree.
								continue;
							}
						}
					} 

					// per ogni arco-localita dell'arco corrispondente della prima localita'
					// ne confronto i campi con quelli dell'arco della seconda
					for (DatiArcoLocalita datiArcoLocalita_2 : arco1.setDAL) {
					// Each arc-locality of the matched first arc is compared with the current
					// second arc. Pairs whose endpoints do not correspond are passed over silently
					// below.
					DatiArco arco_1 = this.mapIdScenarioDatiArco.get(idScenario1).get(datiArcoLocalita_2.idArco);
					if (arco_1 == null) {
						// caso 2.1: l'arco non e' presente nella prima rete
						System.out.println("arco della seconda località non presente nella prima (2)");
						String messaggio = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.arcoNonPresente"),
							localita1.mappaDescrizioni.values().toString(), mapScenari.get(idScenario1));
						String testoGrafico = testi.getString("ConfrontaScenariGrafico.errori.localita.arcoNonPresente");
						// devo verificare se la linea e' corrispondente
						if (arco_2.idLinea != null) {
							if (!mapCorrispondenzeLinee.containsKey(arco_2.idLinea)) {
								this.setColoreLocalita(localita1.idLocalita, ConfrontoReti.VERY_HIGH_IMPACT_PRIORITY);
							}
						} else {
							this.setColoreLocalita(localita1.idLocalita, ConfrontoReti.VERY_HIGH_IMPACT_PRIORITY);
						}

						// coloro la localita' e scrivo in report
						this.aggiungiCommentoLocalita(localita1, testoGrafico);
						elenco.add(messaggio);
						
					} else {
						// The arcs are treated as the same arc only if both endpoints of the
						// first-network arc equal the second-network endpoints translated through
						// mapCorrispondenzeLocalita. If an endpoint has no correspondence, the
						// translated value is null and the pair never matches. In that case
						// nothing is reported for the pair.
						if (arco_1.idLocalitaDestinazione != this.mapCorrispondenzeLocalita.get(arco_2.idLocalitaDestinazione) ||
							arco_1.idLocalitaProvenienza != this.mapCorrispondenzeLocalita.get(arco_2.idLocalitaProvenienza)) {

							// gli estremi, che definiscono in modo univoco l'arco, sono diversi:
							// i due archi non si corrispondono e non ne confronto i campi
						
						} else {

							// caso 2.3 gli archi si corrispondono, mi devo confrontare i campi 
							int differenzeTrovate = 0;
							
							DatiLocalita localitaPartenzaDatiArco_1 = this.mapIdScenarioDatiLocalita.get(idScenario1).get(arco_1.idLocalitaProvenienza);
							DatiLocalita localitaDestinazioneDatiArco_1 = this.mapIdScenarioDatiLocalita.get(idScenario1).get(arco_1.idLocalitaDestinazione);
							
							// "-" stands in the messages for an endpoint locality that has no data
							// in its scenario.
							String dettaglioLocalitaPartenzaDa_1 = "-";
							String dettaglioLocalitaDestinazioneDa_1 = "-";

							if (localitaPartenzaDatiArco_1 != null) {
								dettaglioLocalitaPartenzaDa_1 = localitaPartenzaDatiArco_1.mappaDescrizioni.values().toString();
							}
							if (localitaDestinazioneDatiArco_1 != null) {
								dettaglioLocalitaDestinazioneDa_1 = localitaDestinazioneDatiArco_1.mappaDescrizioni.values().toString();
							}
							
							DatiLocalita localitaPartenzaDatiArco_2 = this.mapIdScenarioDatiLocalita.get(idScenario2).get(arco_2.idLocalitaProvenienza);
							DatiLocalita localitaDestinazioneDatiArco_2 = this.mapIdScenarioDatiLocalita.get(idScenario2).get(arco_2.idLocalitaDestinazione);
								
							String dettaglioLocalitaPartenzaDa_2 = "-";
							String dettaglioLocalitaDestinazioneDa_2 = "-";

							if (localitaPartenzaDatiArco_2 != null) {
								dettaglioLocalitaPartenzaDa_2 = localitaPartenzaDatiArco_2.mappaDescrizioni.values().toString();
							}
							if (localitaDestinazioneDatiArco_2 != null) {
								dettaglioLocalitaDestinazioneDa_2 = localitaDestinazioneDatiArco_2.mappaDescrizioni.values().toString();
							}

							// The manager id is compared with !=. A mismatch is counted and
							// coloured at the lowest priority on both arcs.
							if (arco_1.idGestore != arco_2.idGestore) {
								differenzeTrovate++;
								String messaggio = MessageFormat.format(
										testi.getString("ConfrontaScenari.errori.archi.gestore.nonCoincidente"),
										arco_1.mappaDescrizioni.values().toString(), 
										dettaglioLocalitaPartenzaDa_1, 
										dettaglioLocalitaDestinazioneDa_1, 
										mapScenari.get(idScenario1),
										arco_2.mappaDescrizioni.values().toString(), 
										dettaglioLocalitaPartenzaDa_2, 
										dettaglioLocalitaDestinazioneDa_2, 
										mapScenari.get(idScenario2));
								String testoGrafico = testi.getString("ConfrontaScenariGrafico.errori.archi.gestore.nonCoincidente");
								this.setColoreArco(arco_1.idArco, ConfrontoReti.OTHER_NA_PRIORITY);
								this.setColoreArco(arco_2.idArco, ConfrontoReti.OTHER_NA_PRIORITY);
								this.aggiungiCommentoArco(arco_1, testoGrafico);
								this.aggiungiCommentoArco(arco_2, testoGrafico);
								elenco.add(messaggio);
							}
							// A type mismatch colours both arcs at the highest priority.
							if (arco_1.getTipo() != arco_2.getTipo()) {
								differenzeTrovate++;
								String messaggio = MessageFormat.format(testi.getString("ConfrontaScenari.errori.archi.tipo.nonCoincidente"),
										arco_1.mappaDescrizioni.values().toString(), 
										dettaglioLocalitaPartenzaDa_1, 
										dettaglioLocalitaDestinazioneDa_1, 
										mapScenari.get(idScenario1),
										arco_2.mappaDescrizioni.values().toString(), 
										dettaglioLocalitaPartenzaDa_2, 
										dettaglioLocalitaDestinazioneDa_2, 
										mapScenari.get(idScenario2));
								String testoGrafico = testi.getString("ConfrontaScenariGrafico.errori.archi.tipo.nonCoincidente");
								this.setColoreArco(arco_1.idArco, VERY_HIGH_IMPACT_PRIORITY);
								this.setColoreArco(arco_2.idArco, VERY_HIGH_IMPACT_PRIORITY);
								this.aggiungiCommentoArco(arco_1, testoGrafico);
								this.aggiungiCommentoArco(arco_2, testoGrafico);
								elenco.add(messaggio);
							}
							// A length mismatch colours both arcs at medium priority.
							if (arco_1.lunghezza != arco_2.lunghezza) {
								String messaggio = MessageFormat.format(testi.getString("ConfrontaScenari.errori.archi.lunghezza.nonCoincidente"),
										arco_1.mappaDescrizioni.values().toString(), 
										dettaglioLocalitaPartenzaDa_1, 
										dettaglioLocalitaDestinazioneDa_1, 
										mapScenari.get(idScenario1),
										arco_2.mappaDescrizioni.values().toString(), 
										dettaglioLocalitaPartenzaDa_2, 
										dettaglioLocalitaDestinazioneDa_2, 
										mapScenari.get(idScenario2));
								String testoGrafico = testi.getString("ConfrontaScenariGrafico.errori.archi.lunghezza.nonCoincidente");
								this.setColoreArco(arco_1.idArco, MEDIUM_IMPACT_PRIORITY);
								this.setColoreArco(arco_2.idArco, MEDIUM_IMPACT_PRIORITY);
								this.aggiungiCommentoArco(arco_1, testoGrafico);
								this.aggiungiCommentoArco(arco_2, testoGrafico);
								elenco.add(messaggio);
								differenzeTrovate++;
							}
							if (arco_1.trattaDiStazione != arco_2.trattaDiStazione) {
								differenzeTrovate++;
								String messaggio = MessageFormat.format(testi.getString("ConfrontaScenari.errori.archi.trattaDiStazione.nonCoincidente"),
										arco_1.mappaDescrizioni.values().toString(), 
										dettaglioLocalitaPartenzaDa_1, 
										dettaglioLocalitaDestinazioneDa_1, 
										mapScenari.get(idScenario1),
										arco_2.mappaDescrizioni.values().toString(), 
										dettaglioLocalitaPartenzaDa_2, 
										dettaglioLocalitaDestinazioneDa_2, 
										mapScenari.get(idScenario2));
								String testoGrafico = testi.getString("ConfrontaScenariGrafico.errori.archi.trattaDiStazione.nonCoincidente");
								this.setColoreArco(arco_1.idArco, ConfrontoReti.OTHER_NA_PRIORITY );
								this.setColoreArco(arco_2.idArco, ConfrontoReti.OTHER_NA_PRIORITY );
								this.aggiungiCommentoArco(arco_1, testoGrafico);
								this.aggiungiCommentoArco(arco_2, testoGrafico);
								elenco.add(messaggio);
							}
							// Only the description types listed in mapTipiCodice are compared, and
							// only when both arcs have a text for that type. Each differing type
							// adds one to differentiMappa and to differenzeTrovate. For example,
							// two differing types give differentiMappa = 2 and differenzeTrovate +
							// 2, but still a single message.
							int differentiMappa = 0;
							for (Integer key : this.mapTipiCodice.keySet()) {
								int differenzeTrovateLocale = 0;
								String descrizione_1 = arco_1.mappaDescrizioni.get(key);
								String descrizione_2 = arco_2.mappaDescrizioni.get(key);
								// si confrontano solo le descrizioni presenti in entrambi gli archi
								if (descrizione_1 != null && descrizione_2 != null) {
									if (!descrizione_1.equals(descrizione_2)) {
										differenzeTrovateLocale++;
									}
								}
								if (differenzeTrovateLocale != 0) {
									differentiMappa++;
									differenzeTrovate++;
								}
							}
							if (differentiMappa != 0) {
								System.out.println("una coppia di archi corrispondenti ha i nomi non coincidenti");
								String messaggio = MessageFormat.format(testi.getString("ConfrontaScenari.errori.archi.mappaDescrizioni.nonCoincidente"),
										arco_1.mappaDescrizioni.values().toString(), 
										dettaglioLocalitaPartenzaDa_1, 
										dettaglioLocalitaDestinazioneDa_1, 
										mapScenari.get(idScenario1),
										arco_2.mappaDescrizioni.values().toString(), 
										dettaglioLocalitaPartenzaDa_2, 
										dettaglioLocalitaDestinazioneDa_2, 
										mapScenari.get(idScenario2));
								String testoGrafico = testi.getString("ConfrontaScenariGrafico.errori.archi.mappaDescrizioni.nonCoincidente");
								this.setColoreArco(arco_1.idArco, ConfrontoReti.OTHER_NA_PRIORITY);
								this.setColoreArco(arco_2.idArco, ConfrontoReti.OTHER_NA_PRIORITY);
								this.aggiungiCommentoArco(arco_1, testoGrafico);
								this.aggiungiCommentoArco(arco_2, testoGrafico);
								elenco.add(messaggio);
							}
							// differenzeTrovate only controls this console line. The messages,
							// colours and comments above are emitted per field whatever its value.
							if (differenzeTrovate != 0) {
								System.out.println("un arco comune tra la prima località e la seconda risulta avere uno o più campi diversi");
							}

							// confronto i commenti di linea dei due archi e ne applico
							// messaggi, commenti e colori
							MessaggiConfrontoArchi messaggiSegmentoConfrontaLinea = this.confrontaCommentiLinea(arco_1, arco_2, false);
							MessaggiConfrontoArchi messaggiIntersezioneConfrontaLinea = this.confrontaCommentiLinea(arco_1, arco_2, true);
							messaggiSegmentoConfrontaLinea.intersezione(messaggiIntersezioneConfrontaLinea);
							
							for (LinkedList<String> listaMessaggi : messaggiSegmentoConfrontaLinea.messaggi.values()) {
								elenco.addAll(listaMessaggi);
							}
							for (Map<DatiArco,String> map : messaggiSegmentoConfrontaLinea.messaggi2.values()) {
								for (Map.Entry<DatiArco,String> entry : map.entrySet()) {									
									this.aggiungiCommentoArco(entry.getKey(), entry.getValue());
								}
							}
							// The keys of these maps are arc ids and the values are priorities,
							// applied with the same setColoreArco used for the field checks.
							for (Map<Integer,Integer> map : messaggiSegmentoConfrontaLinea.priorita.values()) {
								for (Map.Entry<Integer,Integer> entry : map.entrySet()) {									
									this.setColoreArco(entry.getKey().intValue(), entry.getValue().intValue());
								}
							}
						
						}

					}
				}
					
					
				}
			}
			}
		
		// Case 2: per ogni arco della localita' 1
		// cerco un arco di corrispondenza nell'altra localita'
		for (Arco arco1 : archiLayoutLocalita1) {
			// per ogni arco-localita dell'arco
			for (DatiArcoLocalita datiArcoLocalita : arco1.setDAL) {
				
				// cerco l'arco della seconda localita' che si corrisponde
				DatiArcoLocalita datiArcoLocalitaCorrispondente = null;
				// Here mapCorrispondenzeArchi is searched by value with first-network arc ids.
				// Case 1 looks it up by key with second-network arc ids. containsValue scans the
				// whole map, so this loop costs one full scan per arc-locality. If several
				// candidates map to the same arc, the last one visited wins.
				if (this.mapCorrispondenzeArchi.containsValue(datiArcoLocalita.idArco)) {
					for (DatiArcoLocalita datiArcoLocalitaCandidato : this.mapIdLocalitaDatiArcoLocalita.get(localita2.idLocalita).values()) {
						// se l'arco di questa seconda localita' ha un corrispondente nella prima analizzata ....
						if (this.mapCorrispondenzeArchi.containsKey(datiArcoLocalitaCandidato.idArco)) {
							// ... e quel corrispondente si riferisce a questo arco
							if (this.mapCorrispondenzeArchi.get(datiArcoLocalitaCandidato.idArco).intValue() == datiArcoLocalita.idArco) {
								// ... allora si corrispondono
								datiArcoLocalitaCorrispondente = datiArcoLocalitaCandidato;
							}
						}
					}
				}
				// The candidate must also still be an arc-locality of localita2. Only then is its
				// layout arc looked up. A candidate without a layout arc is reported as missing
				// from the second locality.
				if (datiArcoLocalitaCorrispondente != null
						&& this.mapIdLocalitaDatiArcoLocalita.get(localita2.idLocalita).containsKey(datiArcoLocalitaCorrispondente.idArco)) {
						// recupero l'arco
						Arco arco_2 = this.getArcoDaIdArco(datiArcoLocalitaCorrispondente.idArco, archiLayoutLocalita2);
						if (arco_2 == null) {
							System.out.println("arco della prima località non presente nella seconda (2)");
							String messaggio = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.arcoNonPresente"),
								localita2.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2));
							String testoGrafico = testi.getString("ConfrontaScenariGrafico.errori.localita.arcoNonPresente");
							// The first-network arc is read here only to decide the colour through
							// its line.
							DatiArco arco_1 = this.mapIdScenarioDatiArco.get(idScenario1).get(datiArcoLocalita.idArco);
							if (arco_1.idLinea != null) {
								if (!mapCorrispondenzeLinee.containsValue(arco_1.idLinea)) {
									this.setColoreLocalita(localita2.idLocalita, ConfrontoReti.VERY_HIGH_IMPACT_PRIORITY);
								}
							} else {
								this.setColoreLocalita(localita2.idLocalita, ConfrontoReti.VERY_HIGH_IMPACT_PRIORITY);
							}
						
							// coloro la localita' e scrivo in report
							this.aggiungiCommentoLocalita(localita2, testoGrafico);
							elenco.add(messaggio);
						}
				} else {
					System.out.println("arco della prima località non presente nella seconda (1)");
					String messaggio = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.arcoNonPresente"),
						localita2.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2));
					String testoGrafico = testi.getString("ConfrontaScenariGrafico.errori.localita.arcoNonPresente");
							// This is the same colouring rule as above, for an arc with no
							// corresponding arc-locality in the second locality.
							DatiArco arco_1 = this.mapIdScenarioDatiArco.get(idScenario1).get(datiArcoLocalita.idArco);
							if (arco_1.idLinea != null) {
								if (!mapCorrispondenzeLinee.containsValue(arco_1.idLinea)) {
									this.setColoreLocalita(localita2.idLocalita, ConfrontoReti.VERY_HIGH_IMPACT_PRIORITY);
								}
							} else {
								this.setColoreLocalita(localita2.idLocalita, ConfrontoReti.VERY_HIGH_IMPACT_PRIORITY);
							}
					
					// coloro la localita' e scrivo in report
					this.aggiungiCommentoLocalita(localita2, testoGrafico);
					elenco.add(messaggio);
				}
				
			}
		}

		// confronto il numero di archi-localita' del layout di una localita'
		// con quello dell'altra: se e' diverso emetto l'errore
		if (datiArcoLocalitaLocalita1.size() < datiArcoLocalitaLocalita2.size()) {
			System.out.println("uno o più archi della seconda località non presenti nel layout della prima");

			String messaggio = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.layoutArcoNonPresente"),
				localita1.mappaDescrizioni.values().toString(), mapScenari.get(idScenario1));
			String testoGrafico = testi.getString("ConfrontaScenariGrafico.errori.localita.layoutArcoNonPresente");

			for (DatiArcoLocalita datiArcoLocalitaLocalita2sNotCorrisponding : datiArcoLocalitaLocalita2) {
				DatiArco arco_2 = this.mapIdScenarioDatiArco.get(idScenario2).get(datiArcoLocalitaLocalita2sNotCorrisponding.idArco);
				// Second-network lines are looked up as keys of mapCorrispondenzeLinee, and
				// first-network lines as values. The same convention is used in cases 1 and 2.
				if (arco_2.idLinea != null) {
					if (!mapCorrispondenzeLinee.containsKey(arco_2.idLinea)) {
						this.setColoreLocalita(localita1.idLocalita, ConfrontoReti.VERY_HIGH_IMPACT_PRIORITY);
					} // non devo coloriare niente se tale Linea (ID) risulta uguale tra le due reti
				} else {
					this.setColoreLocalita(localita1.idLocalita, ConfrontoReti.VERY_HIGH_IMPACT_PRIORITY);
				}
			}
			for (DatiArcoLocalita datiArcoLocalitaLocalita1sNotCorrisponding : datiArcoLocalitaLocalita1) {
				DatiArco arco_1 = this.mapIdScenarioDatiArco.get(idScenario1).get(datiArcoLocalitaLocalita1sNotCorrisponding.idArco);
				if (arco_1.idLinea != null) {
					if (!mapCorrispondenzeLinee.containsValue(arco_1.idLinea)) {
						this.setColoreLocalita(localita2.idLocalita, ConfrontoReti.VERY_HIGH_IMPACT_PRIORITY);
					} // non devo coloriare niente se tale Linea (ID) risulta uguale tra le due reti
				} else {
					this.setColoreLocalita(localita2.idLocalita, ConfrontoReti.VERY_HIGH_IMPACT_PRIORITY);
				}
			}		
			
			this.aggiungiCommentoLocalita(localita1, testoGrafico);
			this.aggiungiCommentoLocalita(localita2, testoGrafico);
			elenco.add(messaggio);

		}

		// This mirrors the branch above with the roles swapped. The message names the second
		// locality and scenario.
		if (datiArcoLocalitaLocalita2.size() < datiArcoLocalitaLocalita1.size()) {
			System.out.println("uno o più archi della prima località non presenti nel layout della seconda");

			String messaggio = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.layoutArcoNonPresente"),
				localita2.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2));
			String testoGrafico = testi.getString("ConfrontaScenariGrafico.errori.localita.layoutArcoNonPresente");

			for (DatiArcoLocalita datiArcoLocalitaLocalita2sNotCorrisponding : datiArcoLocalitaLocalita2) {
				DatiArco arco_2 = this.mapIdScenarioDatiArco.get(idScenario2).get(datiArcoLocalitaLocalita2sNotCorrisponding.idArco);
				if (arco_2.idLinea != null) {
					if (!mapCorrispondenzeLinee.containsKey(arco_2.idLinea)) {
						this.setColoreLocalita(localita1.idLocalita, ConfrontoReti.VERY_HIGH_IMPACT_PRIORITY);
					} // non devo coloriare niente se tale Linea (ID) risulta uguale tra le due reti
				} else {
					this.setColoreLocalita(localita1.idLocalita, ConfrontoReti.VERY_HIGH_IMPACT_PRIORITY);
				}
			}
			for (DatiArcoLocalita datiArcoLocalitaLocalita1sNotCorrisponding : datiArcoLocalitaLocalita1) {
				DatiArco arco_1 = this.mapIdScenarioDatiArco.get(idScenario1).get(datiArcoLocalitaLocalita1sNotCorrisponding.idArco);
				if (arco_1.idLinea != null) {
					if (!mapCorrispondenzeLinee.containsValue(arco_1.idLinea)) {
						this.setColoreLocalita(localita2.idLocalita, ConfrontoReti.VERY_HIGH_IMPACT_PRIORITY);
					} // non devo coloriare niente se tale Linea (ID) risulta uguale tra le due reti
				} else {
					this.setColoreLocalita(localita2.idLocalita, ConfrontoReti.VERY_HIGH_IMPACT_PRIORITY);
				}
			}

			this.aggiungiCommentoLocalita(localita2, testoGrafico);
			this.aggiungiCommentoLocalita(localita1, testoGrafico);
			elenco.add(messaggio);

		}
		
		return elenco;
		
	}
	
}
