package com.cymelia.circolato;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFile;

import java.util.HashMap;
import java.util.Map;

/**
 * Questa classe consente di elaborare le statistiche per TRENO, in base
 * a dati forniti da un oggetto di tipo DBConnector o InterfacciaFile.
 */
public class ElaborazioneStatisticheTreno
{
	
	//questa mappa contiene una mappa che a sua volta collega il valore di ritardo al numero di treni.
	private Map<TrenoRiferimento,Map<Integer,Integer>> mappaRitardi;
	
	//qui mi serve una mappa riferimento - passaggio, così ogni volta che mi ricalcolo le statistiche I, M e DS sono valide
	private Map<TrenoRiferimento,Integer> mapTrenoPassaggio;
	
	
	/**
	 * Carica i ritardi di ogni treno al passaggio indicato,
	 * leggendoli dal file se presente, altrimenti dal DBConnector.
	 * 
	 */
	protected void caricaDati(InterfacciaFile interfacciaFile, DBConnector connettore, Map<TrenoRiferimento,Integer> mapTrenoPassaggio,int tipoCalcolo,int giornataInizio, int giornataFine, boolean[] giorniDellaSettimanaSelezionati, int ritardoIstanteMinimoAmmesso, int ritardoIstanteMassimoAmmesso)
	{
		// The map is kept by reference; the statistics iterate over its keys, so changing it after
		// the load changes which trains they report.
		this.mapTrenoPassaggio = mapTrenoPassaggio;
		
		Map<Integer,Integer> mmRitardi = null;
		mappaRitardi = new HashMap<TrenoRiferimento,Map<Integer,Integer>>();
		
		if(interfacciaFile == null)
		{
			for(Map.Entry<TrenoRiferimento,Integer> entry:mapTrenoPassaggio.entrySet())
			{
				// Without this reset, an unhandled tipoCalcolo would copy the previous train's
				// result.
				mmRitardi = null;//reset necessario
				TrenoRiferimento trenoRiferimento = entry.getKey();
				int passaggio = entry.getValue();
				if(tipoCalcolo == 1 || tipoCalcolo == 2 )
				{
					mmRitardi = connettore.leggiCircolato(trenoRiferimento, passaggio, tipoCalcolo, giornataInizio, giornataFine, giorniDellaSettimanaSelezionati);
				}
				//caso in cui io voglia specificamente sosta
				if(tipoCalcolo == 3)
				{
					mmRitardi = connettore.leggiSoste(trenoRiferimento, passaggio, giornataInizio, giornataFine,giorniDellaSettimanaSelezionati, ritardoIstanteMinimoAmmesso, ritardoIstanteMassimoAmmesso);
				}
				
				// A null result is stored as it is; the statistics then report null for that
				// train.
				mappaRitardi.put(trenoRiferimento,mmRitardi);
	
			}			
		}
		else
		{
			for(Map.Entry<TrenoRiferimento,Integer> entry:mapTrenoPassaggio.entrySet())
			{
				mmRitardi = null;//reset necessario
				TrenoRiferimento trenoRiferimento = entry.getKey();
				int passaggio = entry.getValue();
				if(tipoCalcolo == 1)
				{
					mmRitardi = interfacciaFile.leggiCircolato(trenoRiferimento, passaggio,false, giornataInizio, giornataFine);
				}
				if(tipoCalcolo == 2)
				{
					mmRitardi = interfacciaFile.leggiCircolato(trenoRiferimento, passaggio,true, giornataInizio, giornataFine);
				}
				//caso in cui io voglia specificamente sosta
				if(tipoCalcolo == 3)
				{
					Map<TrenoRiferimento,Integer> mapPassaggio = new HashMap<TrenoRiferimento,Integer>();
					mapPassaggio.put(trenoRiferimento, passaggio);
					// With a file source the bounds passed are MAX_VALUE and MIN_VALUE, not the
					// arguments, so the delay bounds of the caller are not applied here.
					mmRitardi = interfacciaFile.leggiSoste(mapPassaggio, giornataInizio, giornataFine, Integer.MAX_VALUE, Integer.MIN_VALUE);
				}
				
				mappaRitardi.put(trenoRiferimento,mmRitardi);
	
			}			
		}
	}	
	
	/**
	 * Questo metodo permette di elaborare la STATISTICA "I" sulla base
	 * dei dati contenuti nella mappa indicata.
	 */
	protected Map<TrenoRiferimento,Double> statisticaI(int soglia, int ritardoIstanteMassimoAmmesso)
	{
		double thresholdLog = soglia;
		Map<TrenoRiferimento,Double> mappaReturn = new HashMap<TrenoRiferimento,Double>();
		
		// Every train in mapTrenoPassaggio appears in the result, with null when it has no valid
		// samples, so callers must handle null values.
		for(Map.Entry<TrenoRiferimento,Integer> entryMapRiferimentoPassaggio:mapTrenoPassaggio.entrySet())
		{
			TrenoRiferimento trenoRiferimento = entryMapRiferimentoPassaggio.getKey();
			
			int count = 0; //conto...
			int treniTotali = 0; //... confronto e calcolo...
			
			Map<Integer,Integer> mapTreno=mappaRitardi.get(trenoRiferimento);
			
			if(mapTreno!=null)
			{
				for(int val:mapTreno.keySet())
				{
					// Samples with a delay greater than or equal to this limit are excluded from
					// both numerator and denominator.
					if(val < ritardoIstanteMassimoAmmesso) //se minore di ritardoIstanteMassimoAmmesso, lo conto
					{
						if( val < thresholdLog )
						{
							count+=mapTreno.get(val);
						}
						treniTotali +=mapTreno.get(val);
					}
				}
			}
			//faccio il rapporto
			if(treniTotali>0)
			{
				// count*100 is an int product, so the percentage is exact before the division. For
				// example, 3 of 4 gives 75.0.
				mappaReturn.put(trenoRiferimento,((double)(count*100)/(treniTotali)));
			}
			else //e se non fossi riuscito ad ottenere nulla?
			{  //lo metto lo stesso nella mappa.
				mappaReturn.put(trenoRiferimento,null);
			}
		}
		return mappaReturn;
	}
	
	/**
	 * Questo metodo permette di elaborare la STATISTICA "MEDIA" sulla base
	 * dei dati contenuti nella mappa indicata.
	 */
	protected Map<TrenoRiferimento,Double> statisticaM(int ritardoIstanteMassimoAmmesso)
	{
		Map<TrenoRiferimento,Double> mappaReturn = new HashMap<TrenoRiferimento,Double>();
		
		for(Map.Entry<TrenoRiferimento,Integer> entryMapRiferimentoPassaggio:mapTrenoPassaggio.entrySet())
		{
			TrenoRiferimento trenoRiferimento = entryMapRiferimentoPassaggio.getKey();
			
			int treniTotali=0;
			Map<Integer,Integer> mapTreno=mappaRitardi.get(trenoRiferimento);
			double returnVal = 0;
			
			if(mapTreno!=null)
			{
				for(int val:mapTreno.keySet())
				{
					if(val < ritardoIstanteMassimoAmmesso) //se minore di ritardoIstanteMassimoAmmesso, lo conto
					{
						returnVal += (val*mapTreno.get(val));
						treniTotali+=mapTreno.get(val);
					}
				}
			}
			
			if(treniTotali>0)
			{
				// A null value produced here makes statisticaDS skip the train, because that
				// method requires a mean.
				mappaReturn.put(trenoRiferimento,returnVal/(treniTotali));
			}
			else //e se non fossi riuscito ad ottenere nulla?
			{  //lo metto lo stesso nella mappa.
				mappaReturn.put(trenoRiferimento,null);
			}
		}
		return mappaReturn;
	}
	
	/**
	 * Questo metodo permette di elaborare la STATISTICA "DS" sulla base
	 * dei dati contenuti nella mappa indicata.
	 * 
	 * Nel dettaglio, usa la media di ciascun treno indicata nella mappa
	 * per calcolarne la deviazione standard dei ritardi.
	 * 
	 */	
	protected Map<TrenoRiferimento,Double> statisticaDS(int ritardoIstanteMassimoAmmesso, Map<TrenoRiferimento,Double> mappaRitardiTreno)
	{
		Map<TrenoRiferimento,Double> mappaReturn = new HashMap<TrenoRiferimento,Double>();
		for(Map.Entry<TrenoRiferimento,Integer> entryMapRiferimentoPassaggio:mapTrenoPassaggio.entrySet())
		{
			TrenoRiferimento trenoRiferimento = entryMapRiferimentoPassaggio.getKey();
			
			int treniTotali=0;
			Map<Integer,Integer> mapTreno=mappaRitardi.get(trenoRiferimento);
			double stdDev = 0;
			
			Double mean = mappaRitardiTreno.get(trenoRiferimento);
			
			if(mapTreno!=null && mean!=null)
			{
				for(int val:mapTreno.keySet())
				{
					if(val < ritardoIstanteMassimoAmmesso) //se minore di ritardoIstanteMassimoAmmesso, lo conto
					{
						// Population deviation for each train: the square root of the weighted
						// squared deviations divided by N.
						stdDev += (val-mean)*(val-mean)*mapTreno.get(val);
						treniTotali+=mapTreno.get(val);
					}
				}
			}
			//faccio il rapporto
			if(treniTotali>0)
			{
				mappaReturn.put(trenoRiferimento,Math.sqrt(stdDev/treniTotali));
			}
			else
			{
				mappaReturn.put(trenoRiferimento,null);
			}
			
		}
		return mappaReturn;
	}
	
	/**
	 * Questo metodo permette di elaborare la STATISTICA "MEDIA_NN" sulla base
	 * dei dati contenuti nella mappa indicata.
	 * 
	 */	
	protected Map<TrenoRiferimento,Double> statisticaMNonNeg(int ritardoIstanteMassimoAmmesso)
	{
		Map<TrenoRiferimento,Double> mappaReturn = new HashMap<TrenoRiferimento,Double>();
		for(Map.Entry<TrenoRiferimento,Integer> entryMapRiferimentoPassaggio:mapTrenoPassaggio.entrySet())
		{
			TrenoRiferimento trenoRiferimento = entryMapRiferimentoPassaggio.getKey();
			
			int treniTotali=0;
			Map<Integer,Integer> mapTreno=mappaRitardi.get(trenoRiferimento);
			double returnVal = 0;
			
			if(mapTreno!=null)
			{
				for(int val:mapTreno.keySet())
				{
					if(val < ritardoIstanteMassimoAmmesso) //se minore di ritardoIstanteMassimoAmmesso, lo conto
					{
						// Negative delays are clamped to 0 but still counted among the samples.
						double rit = val;
						if(rit < 0 )
						{
							rit = 0;
						}
						returnVal +=(rit * mapTreno.get(val));
						treniTotali +=mapTreno.get(val);
					}
				}
			}
			if(treniTotali>0)
			{
				mappaReturn.put(trenoRiferimento, returnVal/((double)(treniTotali)));
			}
			else //e se non fossi riuscito ad ottenere nulla?
			{  //lo metto lo stesso nella mappa.
				mappaReturn.put(trenoRiferimento,null);
			}
			
		}
		return mappaReturn;		
	}	
	
	/**
	 * Questo metodo permette di elaborare la STATISTICA "SOMMA" sulla base
	 * dei dati contenuti nella mappa indicata.
	 * 
	 */	
	protected Map<TrenoRiferimento,Double> statisticaSum(int ritardoIstanteMassimoAmmesso)
	{
		Map<TrenoRiferimento,Double> mappaReturn = new HashMap<TrenoRiferimento,Double>();
		for(Map.Entry<TrenoRiferimento,Integer> entryMapRiferimentoPassaggio:mapTrenoPassaggio.entrySet())
		{
			TrenoRiferimento trenoRiferimento = entryMapRiferimentoPassaggio.getKey();
			
			int treniTotali = 0;
			Map<Integer,Integer> mapTreno=mappaRitardi.get(trenoRiferimento);
			double returnVal = 0;
			
			if(mapTreno!=null)
			{
				for(int val:mapTreno.keySet())
				{
					if(val < ritardoIstanteMassimoAmmesso) //se minore di ritardoIstanteMassimoAmmesso, lo conto
					{
						returnVal +=(val * mapTreno.get(val));
						treniTotali +=mapTreno.get(val);
					}
				}
			}
			if(treniTotali>0)
			{
				// A train whose samples add up to 0 still gets 0.0, not null, because null depends
				// only on the sample count.
				mappaReturn.put(trenoRiferimento, returnVal);
			}
			else //e se non fossi riuscito ad ottenere nulla?
			{  //lo metto lo stesso nella mappa.
				mappaReturn.put(trenoRiferimento,null);
			}
			
		}
		return mappaReturn;		
	}
	
}
