package com.cymelia.automaticTimetabling;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.modello.editor.ErroreGenerico;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.ErroreParametro;
import com.cymelia.data.model.ErroreTrenoNonValido;
import com.cymelia.fondamentali.Pair;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Builds the set of train-group paths to compute; a path contained in another path is dropped, so
 * every kept path is maximal.
 */
public class AutoTTTrainGroupCreator {

	private final InterfacciaOrario io;

	private final Map<AutoTTPercorsoFamiglia, Pair<Integer, String>> famiglieCalcolo;
	private final Set<Integer> idFamiglieTemporanee;

	/**
	 * costrutture de{@link AutoTTTrainGroupCreator}
	 * 
	 * @param io
	 * @param idTreni
	 */
	public AutoTTTrainGroupCreator(InterfacciaOrario io, IDatiTipoCodice tempiDisponibili, Collection<Integer> idTreni,
			Collection<TrainGroupsAggregation> aggregazioniTreniPerTratta, Collection<TrainGroupsAggregation> aggregazioniTreniPerViaInstradamento) {
		super();
		this.io = io;
		famiglieCalcolo = new HashMap<>();
		idFamiglieTemporanee = new HashSet<>();
		Set<Integer> allIdTreni = new HashSet<>();
		allIdTreni.addAll(idTreni);
		// Keyed by train group id; a group matched by both rule lists keeps the routing rule,
		// since that loop runs second and overwrites.
		Map<Integer, TrainGroupsAggregation> familyAggregationsOfTrain = new HashMap<>();
		for (TrainGroupsAggregation rule : aggregazioniTreniPerTratta) {// Map the trains with the aggregation rules
			for (Integer familyGroupId:io.getFamiglie().getIdFamiglie(rule.getTrainGroupsString())){
				familyAggregationsOfTrain.put(familyGroupId.intValue(), rule);
			}
		}
		for (TrainGroupsAggregation rule : aggregazioniTreniPerViaInstradamento) {// Map the trains with the aggregation rules
			for (Integer familyGroupId:io.getFamiglie().getIdFamiglie(rule.getTrainGroupsString())){
				familyAggregationsOfTrain.put(familyGroupId.intValue(), rule);				
			}
		}
		// Groups reached only through aggregation rules are added, so they are computed even if
		// not passed in idTreni.
		allIdTreni.addAll(familyAggregationsOfTrain.keySet());
		for (int idTreno : allIdTreni) {// The trains are cycled considering the aggregations rules (The trains in the for is the train group)
			String descrizioneLocalita = null;
			if (familyAggregationsOfTrain.containsKey(idTreno)){
				descrizioneLocalita = familyAggregationsOfTrain.get(idTreno).getStationsString();
				// A blank stations string counts as none, so no optional stop paths are derived
				// from it.
				if (descrizioneLocalita!=null && descrizioneLocalita.trim().isEmpty())
					descrizioneLocalita=null;
			}
			Collection<Integer> localitaPassaggioDaCalcolare = descrizioneLocalita != null
					? io.getRete().cercaLocalita(familyAggregationsOfTrain.get(idTreno).getStationsString(), tempiDisponibili)
					: Collections.emptyList();
			//This is the main train group, 
			//It is added as first so if a trains has the same stations in it, the main train itself
			// is assigned to the main family and not the other ones derived from it. 
			AutoTTPercorsoFamiglia mainFamily = AutoTTPercorsoFamiglia.creaPercorsoDaTreno(io, io.getFamiglie().getPercorso(idTreno)); 
			Map<AutoTTPercorsoFamiglia,Pair<Integer,String>> famiglie=new HashMap<>();
			// Null main path means the group cannot be turned into a path; the whole build fails
			// here.
			if (mainFamily==null)
				throw new RuntimeException("Missing default platform in the first or last station of train group "+io.getFamiglie().getDescrizione(idTreno));
			famiglie.put(mainFamily, new Pair<Integer,String>(idTreno, null));
			if (!idTreni.contains(idTreno)){//For train already in database, in the famiglieCalcolo map there is only train group used, not their fake optional stops
				famiglie.putAll(mainFamily.getPercorsiPerStopOpzionali(io, idTreno, localitaPassaggioDaCalcolare).entrySet().stream().
					collect(Collectors.toMap(entry -> entry.getKey(), entry -> new Pair<Integer,String>(idTreno,entry.getValue()))));
			}
			// famiglie is a HashMap, so paths are checked in no set order; only the containment
			// checks decide what survives.
			for (AutoTTPercorsoFamiglia percorso:famiglie.keySet()){
				boolean found=false;
				Set<AutoTTPercorsoFamiglia> toBeDeleted=new HashSet<>(); //This is for the edge case where a smaller path is inserted before a larger one and so it should be replaced
				for (AutoTTPercorsoFamiglia existingPercorso:famiglieCalcolo.keySet()){
					// Checked before isContenentePercorso, so once a containing path is found the
					// loop stops and toBeDeleted is discarded.
					if (percorso.isContenutoInPercorso(existingPercorso)){
						found = true;
						break;//This path is already contained in an existing one
					}
					if (percorso.isContenentePercorso(existingPercorso)){
						toBeDeleted.add(existingPercorso);						
					}

				}
				if (!found){
					//This is a new path, a new train group must be created an se put in the map
					for (AutoTTPercorsoFamiglia del:toBeDeleted){
						famiglieCalcolo.remove(del);
					}
					famiglieCalcolo.put(percorso,famiglie.get(percorso));
				}
			}
		}
		
	}

	/**
	 * Genera le temporanee famiglie di treni
	 * 
	 * @throws ErroreParametro
	 * @throws ErroreFamigliaNonValida
	 */
	void creaFamiglieTemporanee() throws ErroreFamigliaNonValida, ErroreParametro {
		// Ids are collected apart and written back after the loop, so famiglieCalcolo is not
		// changed while its keys are iterated.
		Map<AutoTTPercorsoFamiglia, Integer> temp=new HashMap<>();
		for (AutoTTPercorsoFamiglia percorso:famiglieCalcolo.keySet()){
			Pair<Integer,String> currentTrain=famiglieCalcolo.get(percorso);
			int idTreno=io.getFamiglie().creaFamiglia();//new train created
			int iFamily=1;
			String trainGroupDescription;
			// Adds "_2", "_3"... until the description is unused, e.g. "X@trackFix" taken gives
			// "X@trackFix_2".
			do {
				trainGroupDescription=io.getFamiglie().getDescrizione(currentTrain.getFirst())+"@"+
						(currentTrain.getSecond()==null?"trackFix":currentTrain.getSecond())
						+ (iFamily==1?"":"_"+iFamily);
				iFamily++;
			} while (!io.getFamiglie().getIdFamiglie(trainGroupDescription).isEmpty());
			try {
				io.getFamiglie().setDescrizione(idTreno, trainGroupDescription);
			} catch (ErroreTrenoNonValido | ErroreFamigliaNonValida e) {
				System.err.println("Cannot set train group description: "+trainGroupDescription);
			}
			io.getFamiglie().setPercorso(idTreno,percorso.toListDatiFamigliaPercorsoLocalita(io, idTreno,io.getFamiglie().getCambiComposizione(currentTrain.getFirst())));//Assign the stations of the path
			io.getFamiglie().setParametri(idTreno,io.getFamiglie().getParametri(currentTrain.getFirst()));
			temp.put(percorso, idTreno);
		}
		for(AutoTTPercorsoFamiglia path:temp.keySet()){
			// The second element becomes "" to mark an entry that points at a temporary group, not
			// a source train.
			famiglieCalcolo.put(path,new Pair<Integer,String>(temp.get(path),""));
		}
		idFamiglieTemporanee.addAll(temp.values());
	}

	/**
	 * Ritorna gli id delle famiglie da calcolare
	 * 
	 * @return
	 */
	Collection<Integer> getIdFamiglieDaCalcolare() {
		// A Set, since several paths may share one source train id before temporary groups exist.
		final Set<Integer> idFamiglieDaCalcolare = new HashSet<>();
		for (Pair<Integer,String> idFamiglia : famiglieCalcolo.values())
			idFamiglieDaCalcolare.add(idFamiglia.getFirst());
		return idFamiglieDaCalcolare;
	}

	/**
	 * Elimina le temporanee famiglie di treni appena calcolate
	 * @throws ErroreFamigliaNonValida 
	 */
	void eliminaFamiglieTemporanee() throws ErroreFamigliaNonValida {
		if (idFamiglieTemporanee != null && !idFamiglieTemporanee.isEmpty()) {
			io.getFamiglie().eliminaFamiglie(idFamiglieTemporanee);
			for (AutoTTPercorsoFamiglia percorso : famiglieCalcolo.keySet()) {
				if (idFamiglieTemporanee.contains(famiglieCalcolo.get(percorso).getFirst()))
					famiglieCalcolo.put(percorso, null);
			}
			idFamiglieTemporanee.clear();
		}
	}

}
