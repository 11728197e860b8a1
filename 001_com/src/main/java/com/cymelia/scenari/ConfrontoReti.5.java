package com.cymelia.scenari;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiCommentoLinea;
import com.cymelia.strutture.DatiLocalita;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

public class ConfrontoReti extends BaseFrame implements AscoltatoreDati, DocumentHandle
{
	public ResourceBundle testi = null;
	TreeMap<Integer, String> mapScenari = null;
	//indica gli id dei due scenari su cui viene effettuato il confronto
	Integer idScenario1 = null;
	Integer idScenario2 = null;
	//mappa che associa l'id di una localita del secondo scenario all'id della localita corrispondente del primo scenario
	Map<Integer, Integer> mapCorrispondenzeLocalita = new HashMap<Integer, Integer>();
	/*mappa che ad ogni id di arco associa, a sua volta, una mappa che associa ad ogni
	 * progressiva metrica il commento di linea corrispondente*/
	Map<Integer, HashMap<Integer, DatiCommentoLinea>> mapIdArcoCommentiLinea = new HashMap<Integer, HashMap<Integer, DatiCommentoLinea>>();
	/*mappa bidimensionale: la chiave e' l'id dello scenario e il valore e', a sua volta, una mappa che ad ogni id di localita'
	 * fa corrispondere i dati della localita' stessa*/
	Map<Integer, Map<Integer, DatiLocalita>> mapIdScenarioDatiLocalita = 
		new HashMap<Integer, Map<Integer, DatiLocalita>>();
	//mappa bidimensionale: la chiave e' l'id di una localita' e il valore e' l'insieme degli id dei depositi della localita'
	Map<Integer, HashSet<Integer>> mapIdLocalitaDepositi = new HashMap<Integer, HashSet<Integer>>();
	
	/**
	 * Priority given to every difference found here, used both for arc messages and for location
	 * colouring.
	 */
	static int OTHER_NA_PRIORITY = 6;
	
	//confronta i commenti di linea di due archi corrispondenti; se i due archi hanno verso opposto le progressive
	//metriche dei commenti vengono ribaltate per il confronto e ripristinate alla fine
	MessaggiConfrontoArchi confrontaCommentiLinea(DatiArco arco1, DatiArco arco2, boolean isRovescia)
	{
		//messaggio di ritorno composto da una lista di messaggi che rappresenta le differenze nei commenti
		MessaggiConfrontoArchi mCArchi = new MessaggiConfrontoArchi();
		
		// Both arcs must have an entry in mapIdArcoCommentiLinea; the loops below dereference the
		// maps without a null check.
		HashMap<Integer,DatiCommentoLinea> footNoteMap1 = mapIdArcoCommentiLinea.get(arco1.idArco);
		HashMap<Integer,DatiCommentoLinea> footNoteMap2 = mapIdArcoCommentiLinea.get(arco2.idArco);
		
		//caso in cui l'arco 2 ha un verso opposto, le mappe per progressiva metrica vanno rovesciate
		if(isRovescia == true)
		{
			HashMap<Integer,DatiCommentoLinea> footNoteMapRovesciata1 = new HashMap<Integer,DatiCommentoLinea>();
			HashMap<Integer,DatiCommentoLinea> footNoteMapRovesciata2 = new HashMap<Integer,DatiCommentoLinea>();
			// Both maps must be non-null even when an arc has no comments; an empty map yields no
			// entries and no messages.
			for(DatiCommentoLinea mapEntry1 : footNoteMap1.values())
			{
				// The reflection is written into the shared DatiCommentoLinea objects held in
				// mapIdArcoCommentiLinea, not into copies, so the block at the end must run again
				// to give them back their original progressive; an exception before that point
				// leaves them reflected.
				mapEntry1.progressivaMetrica = arco1.lunghezza - mapEntry1.progressivaMetrica;
				// Keys are the reflected progressives, so two comments of the same arc whose
				// reflected values coincide keep only the last one in the new map.
				footNoteMapRovesciata1.put(mapEntry1.progressivaMetrica, mapEntry1);
			}
			for(DatiCommentoLinea mapEntry2 : footNoteMap2.values())
			{
				mapEntry2.progressivaMetrica = arco2.lunghezza - mapEntry2.progressivaMetrica;
				footNoteMapRovesciata2.put(mapEntry2.progressivaMetrica, mapEntry2);
			}
			// From here on both maps are keyed by progressive measured in the same direction, so
			// equal keys mean the same point of the line in both scenarios.
			footNoteMap1 = footNoteMapRovesciata1;
			footNoteMap2 = footNoteMapRovesciata2;
		}
		
		//verifico che tutte le entry del secondo scenario siano presenti anche nel primo
		for(Map.Entry<Integer,DatiCommentoLinea> mapEntry2:footNoteMap2.entrySet())
		{
			if(footNoteMap1.containsKey(mapEntry2.getKey()) == false)
			{
				System.out.println("un commento di un arco del secondo scenario non \u00e8 presente nel primo");
				// Location names fall back to "-" when a location id is missing from the scenario
				// map; the scenario map itself must be present.
				DatiLocalita localita1p = mapIdScenarioDatiLocalita.get(this.idScenario1).get(arco1.idLocalitaProvenienza);
				DatiLocalita localita1a = mapIdScenarioDatiLocalita.get(this.idScenario1).get(arco1.idLocalitaDestinazione);
				String localita1pNome = "-";
				String localita1aNome = "-";
				if(localita1p != null)
					localita1pNome = localita1p.mappaDescrizioni.values().toString();
				if(localita1a != null)
					localita1aNome = localita1a.mappaDescrizioni.values().toString();
				//messaggi per la visualizzazione con la tabella
				String testoMsg = MessageFormat.format
				(
					testi.getString("ConfrontaScenari.errori.commenti.nonPresente"), 
					arco1.mappaDescrizioni.values().toString(), localita1pNome, localita1aNome, 
					this.mapScenari.get(idScenario1),
					//se l'arco e' al contrario la progressiva metrica va riflessa
					(isRovescia ? arco2.lunghezza - mapEntry2.getValue().progressivaMetrica : mapEntry2.getValue().progressivaMetrica)
				);
				//messaggio più stringato da visualizzare con la rete grafica nel pannello sotto la rete
				String testoMsg2GU = MessageFormat.format
				(
					testi.getString("ConfrontaScenariGrafico.errori.commenti.nonPresente"),
					(isRovescia ? arco2.lunghezza - mapEntry2.getValue().progressivaMetrica : mapEntry2.getValue().progressivaMetrica)
				);
				// Each missing comment gets fresh message, graphic-message and priority containers
				// keyed by the comment object; a later put with the same object replaces them.
				mCArchi.messaggi.put(mapEntry2.getValue(), new LinkedList<>());
				mCArchi.messaggi2.put(mapEntry2.getValue(), new HashMap<>());
				mCArchi.priorita.put(mapEntry2.getValue(), new HashMap<>());
				mCArchi.messaggi.get(mapEntry2.getValue()).add(testoMsg);
				//setto il messaggio grafico per questo arco
				mCArchi.messaggi2.get(mapEntry2.getValue()).put(arco1, testoMsg2GU);
				mCArchi.priorita.get(mapEntry2.getValue()).put(arco1.idArco, OTHER_NA_PRIORITY);
			}
			//se il commento e' presente in entrambi, si verifica che il testo coincida
			else
			{
				String commentoArco1 = null;
				DatiCommentoLinea commentoArco1Linea = footNoteMap1.get(mapEntry2.getKey());
				DatiCommentoLinea commentoArco2Linea = mapEntry2.getValue();
				commentoArco1 = commentoArco1Linea.commento;
				// Text equality is case-sensitive, and a null commento on the first arc throws
				// here.
				if(commentoArco1.equals(mapEntry2.getValue().commento) == false)
				{
					System.out.println("due archi corrispondenti non hanno lo stesso commento per una certa progressiva metrica (1)");
					DatiLocalita localita1p = mapIdScenarioDatiLocalita.get(this.idScenario1).get(arco1.idLocalitaProvenienza);
					DatiLocalita localita1a = mapIdScenarioDatiLocalita.get(this.idScenario1).get(arco1.idLocalitaDestinazione);
					String localita1pNome = "-";
					String localita1aNome = "-";
					if(localita1p != null)
						localita1pNome = localita1p.mappaDescrizioni.values().toString();
					if(localita1a != null)
						localita1aNome = localita1a.mappaDescrizioni.values().toString();
					
					DatiLocalita localita2p = mapIdScenarioDatiLocalita.get(this.idScenario2).get(arco2.idLocalitaProvenienza);
					DatiLocalita localita2a = mapIdScenarioDatiLocalita.get(this.idScenario2).get(arco2.idLocalitaDestinazione);
					String localita2pNome = "-";
					String localita2aNome = "-";
					if(localita2p != null)
						localita2pNome = localita2p.mappaDescrizioni.values().toString();
					if(localita2a != null)
						localita2aNome = localita2a.mappaDescrizioni.values().toString();
					//messaggi per la visualizzazione con la tabella
					String testoMsg = MessageFormat.format
					(
						testi.getString("ConfrontaScenari.errori.commenti.nonCoincidente"), 
						arco1.mappaDescrizioni.values().toString(), localita1pNome, localita1aNome, 
						this.mapScenari.get(idScenario1),
						arco2.mappaDescrizioni.values().toString(), localita2pNome, localita2aNome, 
						this.mapScenari.get(idScenario2),
						//se l'arco e' al contrario la progressiva metrica va riflessa
						(isRovescia ? arco1.lunghezza - commentoArco1Linea.progressivaMetrica : commentoArco1Linea.progressivaMetrica)
					);
					//messaggio più stringato da visualizzare con la rete grafica nel pannello sotto la rete
					String testoMsg2GU = MessageFormat.format
					(
						testi.getString("ConfrontaScenariGrafico.errori.commenti.nonCoincidente"),
						(isRovescia ? arco1.lunghezza - commentoArco1Linea.progressivaMetrica : commentoArco1Linea.progressivaMetrica)
					);
					//Parte messaggio e priorita' per il commento del primo arco
					mCArchi.messaggi.put(commentoArco1Linea, new LinkedList<>());
					mCArchi.messaggi2.put(commentoArco1Linea, new HashMap<>());
					mCArchi.priorita.put(commentoArco1Linea, new HashMap<>());
					mCArchi.messaggi2.put(commentoArco1Linea, new HashMap<>());
					mCArchi.priorita.put(commentoArco1Linea, new HashMap<>());
					//-------------------------------------
					//Parte messaggio e priorita' per il commento del secondo arco
					mCArchi.messaggi.put(commentoArco2Linea, new LinkedList<>());
					mCArchi.messaggi2.put(commentoArco2Linea, new HashMap<>());
					mCArchi.priorita.put(commentoArco2Linea, new HashMap<>());
					mCArchi.messaggi2.put(commentoArco2Linea, new HashMap<>());
					mCArchi.priorita.put(commentoArco2Linea, new HashMap<>());
					//-----------------------------------------------------
					mCArchi.messaggi.get(commentoArco1Linea).add(testoMsg);
					mCArchi.messaggi2.get(commentoArco1Linea).put(arco1, testoMsg2GU);
					mCArchi.priorita.get(commentoArco1Linea).put(arco1.idArco, OTHER_NA_PRIORITY);
					mCArchi.messaggi2.get(commentoArco1Linea).put(arco2, testoMsg2GU);
					mCArchi.priorita.get(commentoArco1Linea).put(arco2.idArco, OTHER_NA_PRIORITY);
					//-----------------------------
					mCArchi.messaggi.get(commentoArco2Linea).add(testoMsg);
					mCArchi.messaggi2.get(commentoArco2Linea).put(arco1, testoMsg2GU);
					mCArchi.priorita.get(commentoArco2Linea).put(arco1.idArco, OTHER_NA_PRIORITY);
					mCArchi.messaggi2.get(commentoArco2Linea).put(arco2, testoMsg2GU);
					mCArchi.priorita.get(commentoArco2Linea).put(arco2.idArco, OTHER_NA_PRIORITY);
				}
			}
		}
		//verifico che tutte le entry del primo scenario siano presenti anche nel secondo
		for(Map.Entry<Integer,DatiCommentoLinea> mapEntry1:footNoteMap1.entrySet())
		{
			if(footNoteMap2.containsKey(mapEntry1.getKey()) == false)
			{
				System.out.println("un commento di un arco del primo scenario non \u00e8 presente nel secondo");
				DatiLocalita localita2p = mapIdScenarioDatiLocalita.get(this.idScenario2).get(arco2.idLocalitaProvenienza);
				DatiLocalita localita2a = mapIdScenarioDatiLocalita.get(this.idScenario2).get(arco2.idLocalitaDestinazione);
				String localita2pNome = "-";
				String localita2aNome = "-";
				if(localita2p != null)
					localita2pNome = localita2p.mappaDescrizioni.values().toString();
				if(localita2a != null)
					localita2aNome = localita2a.mappaDescrizioni.values().toString();
				//messaggi per la visualizzazione con la tabella
				String testoMsg = MessageFormat.format
				(
					testi.getString("ConfrontaScenari.errori.commenti.nonPresente"), 
					arco2.mappaDescrizioni.values().toString(), localita2pNome, 
					localita2aNome, this.mapScenari.get(idScenario2), 
					//se l'arco e' al contrario la progressiva metrica va riflessa
					(isRovescia ? arco1.lunghezza - mapEntry1.getValue().progressivaMetrica : mapEntry1.getValue().progressivaMetrica)
				);
				//messaggio più stringato da visualizzare con la rete grafica nel pannello sotto la rete
				String testoMsg2GU = MessageFormat.format
				(
					testi.getString("ConfrontaScenariGrafico.errori.commenti.nonPresente"), 
					(isRovescia ? arco1.lunghezza - mapEntry1.getValue().progressivaMetrica : mapEntry1.getValue().progressivaMetrica)
				);
				mCArchi.messaggi.put(mapEntry1.getValue(), new LinkedList<>());
				mCArchi.messaggi2.put(mapEntry1.getValue(), new HashMap<>());
				mCArchi.priorita.put(mapEntry1.getValue(), new HashMap<>());
				mCArchi.messaggi.get(mapEntry1.getValue()).add(testoMsg);
				//setto il messaggio grafico per questo arco ritorno
				mCArchi.messaggi2.get(mapEntry1.getValue()).put(arco2, testoMsg2GU);
				mCArchi.priorita.get(mapEntry1.getValue()).put(arco2.idArco, OTHER_NA_PRIORITY);
			}
			//se il commento e' presente in entrambi, si verifica che il testo coincida
			else
			{
				DatiCommentoLinea commentoArco1Linea = mapEntry1.getValue();
				DatiCommentoLinea commentoArco2Linea = footNoteMap1.get(mapEntry1.getKey());
				String commentoArco2 = commentoArco2Linea.commento; 
				if(commentoArco2.equals(mapEntry1.getValue().commento) == false)
				{
					System.out.println("due archi corrispondenti non hanno lo stesso commento per una certa progressiva metrica (2)");
					
					DatiLocalita localita1p = mapIdScenarioDatiLocalita.get(this.idScenario1).get(arco1.idLocalitaProvenienza);
					DatiLocalita localita1a = mapIdScenarioDatiLocalita.get(this.idScenario1).get(arco1.idLocalitaDestinazione);
					String localita1pNome = "-";
					String localita1aNome = "-";
					if(localita1p != null)
						localita1pNome = localita1p.mappaDescrizioni.values().toString();
					if(localita1a != null)
						localita1aNome = localita1a.mappaDescrizioni.values().toString();
					DatiLocalita localita2p = mapIdScenarioDatiLocalita.get(this.idScenario2).get(arco2.idLocalitaProvenienza);
					DatiLocalita localita2a = mapIdScenarioDatiLocalita.get(this.idScenario2).get(arco2.idLocalitaDestinazione);
					String localita2pNome = "-";
					String localita2aNome = "-";
					if(localita2p != null)
						localita2pNome = localita2p.mappaDescrizioni.values().toString();
					if(localita2a != null)
						localita2aNome = localita2a.mappaDescrizioni.values().toString();
					
					//messaggi per la visualizzazione con la tabella
					String testoMsg = MessageFormat.format
					(
						testi.getString("ConfrontaScenari.errori.commenti.nonCoincidente"), 
						arco1.mappaDescrizioni.values().toString(), localita1pNome, localita1aNome, 
						this.mapScenari.get(idScenario1),
						arco2.mappaDescrizioni.values().toString(), localita2pNome, localita2aNome, 
						this.mapScenari.get(idScenario2),
						//se l'arco e' al contrario la progressiva metrica va riflessa
						(isRovescia ? arco1.lunghezza - commentoArco1Linea.progressivaMetrica : commentoArco1Linea.progressivaMetrica)
					);
					//messaggio più stringato da visualizzare con la rete grafica nel pannello sotto la rete
					String testoMsg2GU = MessageFormat.format
					(
						testi.getString("ConfrontaScenariGrafico.errori.commenti.nonCoincidente"),
						(isRovescia ? arco1.lunghezza - commentoArco1Linea.progressivaMetrica : commentoArco1Linea.progressivaMetrica)
					);
					//Parte messaggio e priorita' per il commento corrente
					mCArchi.messaggi.put(commentoArco1Linea, new LinkedList<>());
					mCArchi.messaggi2.put(commentoArco1Linea, new HashMap<>());
					mCArchi.priorita.put(commentoArco1Linea, new HashMap<>());
					mCArchi.messaggi2.put(commentoArco1Linea, new HashMap<>());
					mCArchi.priorita.put(commentoArco1Linea, new HashMap<>());
					//-------------------------------------
					mCArchi.messaggi.put(commentoArco2Linea, new LinkedList<>());
					mCArchi.messaggi2.put(commentoArco2Linea, new HashMap<>());
					mCArchi.priorita.put(commentoArco2Linea, new HashMap<>());
					mCArchi.messaggi2.put(commentoArco2Linea, new HashMap<>());
					mCArchi.priorita.put(commentoArco2Linea, new HashMap<>());
					//-----------------------------------------------------
					mCArchi.messaggi.get(commentoArco1Linea).add(testoMsg);
					mCArchi.messaggi2.get(commentoArco1Linea).put(arco1, testoMsg2GU);
					mCArchi.priorita.get(commentoArco1Linea).put(arco1.idArco, OTHER_NA_PRIORITY);
					mCArchi.messaggi2.get(commentoArco1Linea).put(arco2, testoMsg2GU);
					mCArchi.priorita.get(commentoArco1Linea).put(arco2.idArco, OTHER_NA_PRIORITY);
					//-----------------------------
					mCArchi.messaggi.get(commentoArco2Linea).add(testoMsg);
					mCArchi.messaggi2.get(commentoArco2Linea).put(arco1, testoMsg2GU);
					mCArchi.priorita.get(commentoArco2Linea).put(arco1.idArco, OTHER_NA_PRIORITY);
					mCArchi.messaggi2.get(commentoArco2Linea).put(arco2, testoMsg2GU);
					mCArchi.priorita.get(commentoArco2Linea).put(arco2.idArco, OTHER_NA_PRIORITY);
				}
			}
		}
		
		//nel caso i due archi abbiano i verso opposti i commenti vanno "rivoltati" di nuovo
		if(isRovescia == true)
		{
			HashMap<Integer,DatiCommentoLinea> footNoteMapRovesciata1 = new HashMap<Integer,DatiCommentoLinea>();
			HashMap<Integer,DatiCommentoLinea> footNoteMapRovesciata2 = new HashMap<Integer,DatiCommentoLinea>();
			for(DatiCommentoLinea mapEntry1 : footNoteMap1.values())
			{
				// Applying the same reflection twice restores the value: with lunghezza 1200, a
				// comment at 300 becomes 900 and then 300 again; the block only holds while
				// lunghezza has not changed in between.
				mapEntry1.progressivaMetrica = arco1.lunghezza - mapEntry1.progressivaMetrica;
				footNoteMapRovesciata1.put(mapEntry1.progressivaMetrica, mapEntry1);
			}
			for(DatiCommentoLinea mapEntry2 : footNoteMap2.values())
			{
				mapEntry2.progressivaMetrica = arco2.lunghezza - mapEntry2.progressivaMetrica;
				footNoteMapRovesciata2.put(mapEntry2.progressivaMetrica, mapEntry2);
			}
			// Reassigning the locals has no effect after this point; the restore above matters
			// only because it mutates the shared comment objects.
			footNoteMap1 = footNoteMapRovesciata1;
			footNoteMap2 = footNoteMapRovesciata2;
		}
		return mCArchi;
	}
	
	//restituisce la lista dei confronti fra i due insiemi di depositi degli elementi di due località corrispondenti
	List<String> confrontaDepositi(DatiLocalita localita1, DatiLocalita localita2)
	{
		//il messaggio che verra' ritornato al controllo generale della struttura
		List<String> listaMessaggi = new ArrayList<String>();
		
		// The two sets are looked up by each location's own id; ids of the two scenarios share the
		// same map, so they are expected not to collide.
		Set<Integer> idDepositi1 = (HashSet<Integer>) mapIdLocalitaDepositi.get(localita1.idLocalita);
		Set<Integer> idDepositi2 = mapIdLocalitaDepositi.get(localita2.idLocalita);
		// No depot set on either side counts as equal and produces no message.
		if(idDepositi1 == null && idDepositi2 == null)
			;
		else if(idDepositi1==null)
		{
			System.out.println("una localit\u00e0 del primo scenario ha un insieme di depositi che la sua corrispettiva non ha");
			String listaDepositi1noPresenteMsg = MessageFormat.format
			(
				testi.getString("ConfrontaScenari.errori.localita.depositi.listaNonPresente"), 
				localita1.mappaDescrizioni.values().toString(), this.mapScenari.get(idScenario1)
			);
			String listaDepositi1noPresenteMsg2GU = testi.getString("ConfrontaScenariGrafico.errori.localita.depositi.listaNonPresente");
			listaMessaggi.add(listaDepositi1noPresenteMsg);
			this.setColoreLocalita(localita1.idLocalita, OTHER_NA_PRIORITY);
			this.aggiungiCommentoLocalita(localita1, listaDepositi1noPresenteMsg2GU);
		}
		else if(idDepositi2==null)
		{
			System.out.println("una localit\u00e0 del secondo scenario ha un insieme di depositi che la sua corrispettiva non ha");
			String listaDepositi2noPresenteMsg = MessageFormat.format
			(
				testi.getString("ConfrontaScenari.errori.localita.depositi.listaNonPresente"), 
				localita2.mappaDescrizioni.values().toString(), this.mapScenari.get(idScenario2)
			);
			String listaDepositi2noPresenteMsg2GU = testi.getString("ConfrontaScenariGrafico.errori.localita.depositi.listaNonPresente");
			this.setColoreLocalita(localita2.idLocalita, OTHER_NA_PRIORITY);
			this.aggiungiCommentoLocalita(localita2, listaDepositi2noPresenteMsg2GU);
			listaMessaggi.add(listaDepositi2noPresenteMsg);
		}
		else
		{
			// When the counts differ, the detailed per-depot comparison is skipped and only one
			// message is produced for the pair.
			if(idDepositi1.size() != idDepositi2.size())
			{
				System.out.println("una coppia di localit\u00e0 corrispondenti ha un numero diverso di depositi");
				String numDepositiUgualeMsg = MessageFormat.format
				(
					testi.getString("ConfrontaScenari.errori.localita.depositi.numeroNonCoincidente"), 
					localita1.mappaDescrizioni.values().toString(), this.mapScenari.get(idScenario1),
					localita2.mappaDescrizioni.values().toString(), this.mapScenari.get(idScenario2)
				);
				String numDepositiUgualeMsg2GU = testi.getString("ConfrontaScenariGrafico.errori.localita.depositi.numeroNonCoincidente");
				this.setColoreLocalita(localita1.idLocalita, OTHER_NA_PRIORITY);
				this.setColoreLocalita(localita2.idLocalita, OTHER_NA_PRIORITY);
				this.aggiungiCommentoLocalita(localita1, numDepositiUgualeMsg2GU);
				this.aggiungiCommentoLocalita(localita2, numDepositiUgualeMsg2GU);
				listaMessaggi.add(numDepositiUgualeMsg);
			}
			else 
			{
				// Depot ids of the second location belong to the second scenario and are
				// translated to first-scenario ids through mapCorrispondenzeLocalita before the
				// membership test; a depot with no correspondence maps to null and is reported as
				// missing.
				for(Integer idScorreSet1:idDepositi2)
				{
					if(idDepositi1.contains(this.mapCorrispondenzeLocalita.get(idScorreSet1)) == false)
					{
						System.out.println("un deposito della seconda localit\u00e0 non \u00e8 contenuto nella prima");
						// The name comes from the first scenario, using the translated id, and
						// falls back to "-" when there is none.
						DatiLocalita depositoNome = mapIdScenarioDatiLocalita.get(this.idScenario1).get(this.mapCorrispondenzeLocalita.get(idScorreSet1));
						String deposito2PresenteMsgNome = "-";
						if(depositoNome != null)
							deposito2PresenteMsgNome = depositoNome.mappaDescrizioni.values().toString();
						//messaggio per la visualizzazione con la tabella
						String deposito2NoPresenteMsg = MessageFormat.format
						(
							testi.getString("ConfrontaScenari.errori.localita.depositi.nonPresente"), 
							localita1.mappaDescrizioni.values().toString(), this.mapScenari.get(idScenario1),
							deposito2PresenteMsgNome
						);
						//messaggio più stringato da visualizzare con la rete grafica nel pannello sotto la rete
						String deposito2NoPresenteMsg2GU = MessageFormat.format
						(
							testi.getString("ConfrontaScenariGrafico.errori.localita.depositi.nonPresente"), deposito2PresenteMsgNome
						);
						this.setColoreLocalita(localita1.idLocalita, OTHER_NA_PRIORITY);
						this.aggiungiCommentoLocalita(localita1, deposito2NoPresenteMsg2GU);
						listaMessaggi.add(deposito2NoPresenteMsg);
					}
				}
				// Reverse direction: each first-scenario depot needs a second-scenario id whose
				// correspondence points to it.
				for(Integer idScorreSet2:idDepositi1)
				{
					Integer idDeposito2 = null;
					// containsValue and the scan below are linear in the number of
					// correspondences, so this loop costs depots times correspondences.
					if(mapCorrispondenzeLocalita.containsValue(idScorreSet2) == true)
					{
						//ricerca inversa dell'id del secondo scenario corrispondente al deposito del primo
						for(Map.Entry<Integer, Integer> mapEntry:mapCorrispondenzeLocalita.entrySet())
						{
							// If several second-scenario ids map to the same first-scenario id,
							// the last one visited wins, and HashMap iteration order decides
							// which.
							if(mapEntry.getValue().equals(idScorreSet2))
								idDeposito2 = mapEntry.getKey();
						}
					}
					// No second-scenario location corresponds to this depot at all, so no name is
					// available and "-" is shown.
					if(idDeposito2 == null) 
					{
						System.out.println("un deposito della prima localit\u00e0 non \u00e8 contenuto nella seconda (1)");
						String deposito1NoPresenteMsg = MessageFormat.format
						(
							testi.getString("ConfrontaScenari.errori.localita.depositi.nonPresente"), 
							localita2.mappaDescrizioni.values().toString(), this.mapScenari.get(idScenario2),
							"-"
						);
						String deposito1NoPresenteMsg2GU = MessageFormat.format
						(
							testi.getString("ConfrontaScenariGrafico.errori.localita.depositi.nonPresente"), "-"
						);
						this.setColoreLocalita(localita2.idLocalita, OTHER_NA_PRIORITY);
						this.aggiungiCommentoLocalita(localita2, deposito1NoPresenteMsg2GU);
						listaMessaggi.add(deposito1NoPresenteMsg);
					}
					else if(idDepositi2.contains(idDeposito2) == false)
					{
						System.out.println("un deposito della prima localit\u00e0 non \u00e8 contenuto nella seconda (2)");
						DatiLocalita depositoNome = mapIdScenarioDatiLocalita.get(this.idScenario2).get(idDeposito2);
						String deposito1NoPresenteMsgNome = "-";
						if(depositoNome != null)
							deposito1NoPresenteMsgNome = depositoNome.mappaDescrizioni.values().toString();
						//messaggio per la visualizzazione con la tabella
						String deposito1NoPresenteMsg = MessageFormat.format
						(
							testi.getString("ConfrontaScenari.errori.localita.depositi.nonPresente"), 
							localita2.mappaDescrizioni.values().toString(), this.mapScenari.get(idScenario2),
							deposito1NoPresenteMsgNome
						);
						String deposito1NoPresenteMsg2GU = MessageFormat.format
						(
							testi.getString("ConfrontaScenariGrafico.errori.localita.depositi.nonPresente"), deposito1NoPresenteMsgNome
						);
						this.setColoreLocalita(localita2.idLocalita, OTHER_NA_PRIORITY);
						this.aggiungiCommentoLocalita(localita2, deposito1NoPresenteMsg2GU);
						listaMessaggi.add(deposito1NoPresenteMsg);
					}
				}
			}
		}
		return listaMessaggi;
	}
}
