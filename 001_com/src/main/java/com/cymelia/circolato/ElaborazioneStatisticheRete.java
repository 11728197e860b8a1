package com.cymelia.circolato;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFile;
import com.cymelia.strutture.DatiPercorsoLocalita;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Questa classe consente di elaborare le statistiche per la RETE, in base
 * a dati forniti da un oggetto di tipo DBConnector o InterfacciaFile.
 */
public class ElaborazioneStatisticheRete
{
	//Questa mappa in particolare collega l'identificativo di un TrenoRiferimento a tutte
	//le sue fermate/partenze/arrivi.
	private Map<TrenoRiferimento, LinkedList<DatiPercorsoLocalita>> mapTrenoPercorso;
	
	//Questa mappa collega l'identificativo di un TrenoRiferimento ad una mappa di valori relativa
	//al numero di treni con determinati ritardi.
	private Map<TrenoRiferimento, Map<Integer,Integer>> mappaRitardi;
	
	//contiene il numero totale di treni considerati nell'ultimo calcolo di statistica;
	//null se nessun calcolo è stato eseguito.
	private Integer treniTotali = null;
		
	/**
	 * Carica i ritardi dei passaggi compresi nella fascia oraria indicata,
	 * leggendoli dal file se presente, altrimenti dal DBConnector.
	 */
	protected void caricaDati(InterfacciaFile interfacciaFile, DBConnector connettore, Map<TrenoRiferimento, LinkedList<DatiPercorsoLocalita>> mappaTreniLocalita, int tipoCalcolo, int tempoInizio, int tempoFine,  int giornataInizio, int giornataFine, boolean[] giorniDellaSettimanaSelezionati, int ritardoIstanteMinimoAmmesso, int ritardoIstanteMassimoAmmesso )
	{
		//filtro ed imposto la struttura chiave - valori in modo tale da distribuire i calcoli su ogni treno.
		mapTrenoPercorso = new HashMap<TrenoRiferimento, LinkedList<DatiPercorsoLocalita>>();
		// Both maps are rebuilt on every call, so data from a previous load never leaks into the
		// statistics of the next one.
		mappaRitardi = new HashMap<TrenoRiferimento, Map<Integer,Integer>>();
		
		//filtro i dati, tenendo solo i passaggi compresi nella fascia oraria selezionata.
		
		for( Map.Entry<TrenoRiferimento, LinkedList<DatiPercorsoLocalita>> entryRiferimentoLocalita : mappaTreniLocalita.entrySet())
		{
			// A passage counts by its departure time when it has one, and falls back to its
			// arrival time only when the departure is null; a passage with neither time is
			// dropped.
			LinkedList<DatiPercorsoLocalita> listaDPLFiltrata = new LinkedList<DatiPercorsoLocalita>();
			for(DatiPercorsoLocalita dpl: entryRiferimentoLocalita.getValue())
			{
				if (dpl.oraPartenza != null )
				{
					// The window is half-open, [tempoInizio, tempoFine): with 360 and 420, a
					// departure at 360 is kept and one at 420 is not.
					if(dpl.oraPartenza >= tempoInizio && dpl.oraPartenza < tempoFine)
					{
						listaDPLFiltrata.add(dpl);
					}
				}
				else if(dpl.oraArrivo != null)
				{
					if( dpl.oraArrivo >= tempoInizio && dpl.oraArrivo < tempoFine)
					{
						listaDPLFiltrata.add(dpl);
					}
					
				}
			}
				
			// Trains with no passage in the window are left out of mapTrenoPassaggio, so
			// statisticaDS, which walks that map, never visits them.
			if(!listaDPLFiltrata.isEmpty())
			{
				mapTrenoPercorso.put(entryRiferimentoLocalita.getKey(),listaDPLFiltrata);
			}
		}
		
		//con i dati mi metto a caricare i vari valori nella mappa.
		for(Map.Entry<TrenoRiferimento,LinkedList<DatiPercorsoLocalita>> entryMapRiferimentoLocalita:mapTrenoPercorso.entrySet())
		{
			TrenoRiferimento trenoRiferimento = entryMapRiferimentoLocalita.getKey();
			LinkedList<DatiPercorsoLocalita> percorsoLocalita = entryMapRiferimentoLocalita.getValue();
			// The histogram of a train sums the histograms of all its filtered passages, so one
			// train can contribute several samples.
			Map<Integer,Integer> mappaRitardiTemp = mappaRitardi.get(trenoRiferimento);
			if(mappaRitardiTemp == null)
			{
				mappaRitardiTemp = new HashMap<Integer,Integer>();
				mappaRitardi.put(trenoRiferimento, mappaRitardiTemp);
			}
			for(DatiPercorsoLocalita dpl:percorsoLocalita)
			{
				Map<Integer,Integer> mmRitardi = null;
				// Any tipoCalcolo other than 1, 2 or 3 leaves mmRitardi null and adds nothing for
				// that passage.
				if(interfacciaFile == null)
				{
					if(tipoCalcolo == 1 || tipoCalcolo == 2 )
					{
						// The connector receives tipoCalcolo itself, while the file interface
						// below turns 1 and 2 into the boolean false and true.
						mmRitardi = connettore.leggiCircolato(trenoRiferimento, dpl.passaggio, tipoCalcolo, giornataInizio, giornataFine, giorniDellaSettimanaSelezionati);
					}
					if(tipoCalcolo == 3)
					{
						mmRitardi = connettore.leggiSoste(trenoRiferimento, dpl.passaggio, giornataInizio, giornataFine,giorniDellaSettimanaSelezionati, ritardoIstanteMinimoAmmesso, ritardoIstanteMassimoAmmesso);
					}
				}
				else
				{
					if(tipoCalcolo == 1)
					{
						mmRitardi = interfacciaFile.leggiCircolato(trenoRiferimento, dpl.passaggio,false, giornataInizio, giornataFine);
					}
					if(tipoCalcolo == 2)
					{
						mmRitardi = interfacciaFile.leggiCircolato(trenoRiferimento,dpl.passaggio,true, giornataInizio, giornataFine);
					}
					if(tipoCalcolo == 3)
					{
						// leggiSoste on the file takes a map of train to passage, so a
						// single-entry map is built for each passage.
						Map<TrenoRiferimento,Integer> mapPassaggio = new HashMap<TrenoRiferimento,Integer>();
						mapPassaggio.put(trenoRiferimento,dpl.passaggio);
						mmRitardi = interfacciaFile.leggiSoste(mapPassaggio,giornataInizio,giornataFine,ritardoIstanteMinimoAmmesso,ritardoIstanteMassimoAmmesso);
					}
				}
				if(mmRitardi!=null)
				{
					//aggiorno con un accumulo nella mappa.
					for(Map.Entry<Integer,Integer> entry:mmRitardi.entrySet())
					{
						// The keys are delay values and the values are counts; equal delays coming
						// from different passages are added together. For example {2:3} merged
						// with {2:1, 5:4} gives {2:4, 5:4}.
						int val = entry.getKey();
						Integer valTemp = mappaRitardiTemp.get(val);
						if(valTemp == null)
						{
							mappaRitardiTemp.put(val, entry.getValue());
						}
						else
						{
							mappaRitardiTemp.put(val, valTemp+entry.getValue());
						}
						

					}
				}
			}
		}
	}	
	
	/**
	 * Questo metodo permette di elaborare la STATISTICA "I" sulla base
	 * dei dati contenuti nella mappa indicata.
	 * 
	 * Restituisce la percentuale dei treni con ritardo inferiore alla soglia,
	 * considerando solo i ritardi inferiori a minutoFine.
	 */
	protected double statisticaI(int soglia, int minutoFine)
	{
		// The threshold is strict: a delay equal to soglia is counted in the total but not in
		// count.
		double thresholdLog = soglia;
		
		int count =0; //conto...
		// treniTotali is overwritten by every statistic, so contaTreni reports only the last one
		// computed.
		treniTotali = 0; 
		for(Map<Integer,Integer> mapTreno:mappaRitardi.values())
		{
			if(mapTreno!=null)
			{
				for(int val:mapTreno.keySet())
				{
					if(val < minutoFine) //se minore di minutoFine, lo conto
					{
						if( val < thresholdLog )
						{
							// count and treniTotali are ints and can overflow with very large
							// counts.
							count+=mapTreno.get(val);
						}
						treniTotali +=mapTreno.get(val);
					}

				}
			}
		}
		
		//faccio il rapporto
		if(treniTotali>0)
		{
			// Percentage of the samples under soglia among those under minutoFine. For example, 30
			// of 40 gives 75.0.
			return (count*100D/(treniTotali));
		}
		// NaN, not zero, when no sample is below minutoFine.
		return  Double.NaN;
		
	}

	/**
	 * Questo metodo permette di elaborare la STATISTICA "MEDIA" sulla base
	 * dei dati contenuti nella mappa indicata.
	 * 
	 * Nel dettaglio, l'iteratore passa per tutti i valori ed agisce in automatico
	 * senza dover eseguire un post-processing.
	 */	
	protected double statisticaM(int minutoFine)
	{
		// This is a weighted mean over the pooled histogram of all trains. For example, {1:2, 3:2}
		// gives (2+6)/4 = 2.0.
		treniTotali=0;
		double returnVal = 0;
		for(Map<Integer,Integer> mapTreno:mappaRitardi.values())
		{
			if(mapTreno!=null)
			{
				for(int val:mapTreno.keySet())
				{
					if(val < minutoFine) //se minore di minutoFine, lo conto
					{
						// val*count is computed as int before it is added to the double
						// accumulator.
						returnVal += (val*mapTreno.get(val));
						treniTotali+=mapTreno.get(val);
					}
				}
			}
		}
		
		if(treniTotali>0)
		{
			
			return returnVal/(treniTotali);
		}
		
		return  Double.NaN;
	}
	
	/**
	 * Questo metodo permette di elaborare la STATISTICA "DS" sulla base
	 * dei dati contenuti nella mappa indicata.
	 * 
	 * Nel dettaglio, usa la media di ciascun treno indicata nella mappa
	 * per calcolare la deviazione standard dei ritardi.
	 * 
	 */	
	protected double statisticaDS(int minutoFine, Map<TrenoRiferimento,Double> mappaRitardiTreno)
	{
		treniTotali=0;
		double stdDev = 0;
		
		// This walks mapTrenoPercorso, not mappaRitardi; trains missing from mappaRitardiTreno are
		// skipped entirely.
		for(Map.Entry<TrenoRiferimento,LinkedList<DatiPercorsoLocalita>> entryMapRiferimentoLocalita:mapTrenoPercorso.entrySet())
		{
			TrenoRiferimento trenoRiferimento = entryMapRiferimentoLocalita.getKey();
			Map<Integer,Integer> mapTreno=mappaRitardi.get(trenoRiferimento);
			Double mean = mappaRitardiTreno.get(trenoRiferimento);
			
			if(mapTreno!=null && mean!=null)
			{
				for(int val:mapTreno.keySet())
				{
					if(val < minutoFine) //se minore di minutoFine, lo conto
					{
						// Each train is measured against its own mean taken from the map, so the
						// result is a pooled population deviation (divided by N, not N-1).
						stdDev += (val-mean)*(val-mean)*mapTreno.get(val);
						treniTotali+=mapTreno.get(val);
					}

				}
			}
		}
		
		//faccio il rapporto
		if(treniTotali>0)
		{
			return Math.sqrt(stdDev/treniTotali);
		}
		
		return Double.NaN;
	}

	/**
	 * Questo metodo permette di elaborare la STATISTICA "MEDIA_NN" sulla base
	 * dei dati contenuti nella mappa indicata.
	 * 
	 * Nel dettaglio, l'iteratore scorre tutti i valori ed agisce in automatico
	 * senza dover eseguire un post-processing. Fa in modo, inoltre, che ogni valore
	 * negativo venga considerato come un ritardo NULLO (0 minuti).
	 */	
	protected double statisticaMNonNeg(int minutoFine)
	{
		treniTotali = 0;
		double returnVal=0;
		for(Map<Integer,Integer> mapTreno:mappaRitardi.values())
		{
			if(mapTreno!=null)
			{

				for(int val:mapTreno.keySet())
				{
					if(val < minutoFine) //se minore di minutoFine, lo conto
					{
						// Early arrivals (negative delays) count as 0 in the numerator but still
						// count in the denominator. For example, {-2:1, 4:1} gives 2.0.
						int rit = val;
						if( rit < 0 )
						{
							rit = 0;
						}
						
						returnVal +=( rit * mapTreno.get(val));
						treniTotali +=mapTreno.get(val);
					}
				}
			}
		}
		
		if(treniTotali>0)
		{
			return returnVal/((double)(treniTotali));
		}
		
		return Double.NaN;
	}	

	/**
	 * Questo metodo permette di elaborare la STATISTICA "SOMMA" sulla base
	 * dei dati contenuti nella mappa indicata.
	 * 
	 * Nel dettaglio, l'iteratore scorre tutti i valori ed agisce in automatico
	 * senza dover eseguire un post-processing. 
	 */	
	protected double statisticaSum(int minutoFine)
	{
		treniTotali = 0;
		double returnVal=0;
		for(Map<Integer,Integer> mapTreno:mappaRitardi.values())
		{
			if(mapTreno!=null)
			{

				for(int val:mapTreno.keySet())
				{
					if(val < minutoFine) //se minore di minutoFine, lo conto
					{
						int rit = val;
						returnVal +=(rit * mapTreno.get(val));
						treniTotali +=mapTreno.get(val);
					}
				}
			}
		}
		
		if(treniTotali>0)
		{
			// The value is returned as a total, not divided; treniTotali is still computed for
			// contaTreni and for the NaN case.
			return returnVal;
		}
		
		return Double.NaN;
	}	
		
	//metodi per il conteggio del numero di treni
	
	/**
	 * Questo metodo consente di ottenere il numero di treni
	 * coinvolti nell'ultimo calcolo di statistica.
	 */
	protected Integer contaTreni(int val)
	{
		// The argument is ignored. The result is null before any statistic has been computed.
		return treniTotali;
	}


}
