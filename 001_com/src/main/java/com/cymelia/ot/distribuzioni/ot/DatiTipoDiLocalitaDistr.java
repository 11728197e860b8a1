package com.cymelia.ot.distribuzioni.ot;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.IDatiTipoDiLocalita;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The Class DatiTipoDiLocalitaDistr.
 */
class DatiTipoDiLocalitaDistr {
	
	/** The dtdl. */
	private final IDatiTipoDiLocalita dtdl;
	
	/** The is partenza. */
	private final boolean isPartenza;

	/**
	 * Instantiates a new dati tipo di localita di.
	 *
	 * @param dtdl the dtdl
	 */
	private DatiTipoDiLocalitaDistr(IDatiTipoDiLocalita dtdl) {
		this.dtdl = dtdl;
		this.isPartenza=false;
	}
	
	/**
	 * Instantiates a new dati tipo di localita di.
	 */
	private DatiTipoDiLocalitaDistr(){
		this.dtdl=null;
		this.isPartenza=true;
	}
	
	/**
	 * Checks if is partenza.
	 *
	 * @return true, if is partenza
	 */
	boolean isPartenza(){
		return isPartenza;
	}
	
	/**
	 * Gets the id tipo.
	 *
	 * @return the id tipo
	 */
	@Deprecated
	int getIdTipo(){
		// The departure placeholder reports id 0.
		if(isPartenza || dtdl==null) return 0;
		return dtdl.getID();
	}

	IDatiTipoDiLocalita getTipo(){
		return dtdl;
	}
	
	/**
	 * Gets the all.
	 *
	 * @return the all
	 */
	static List<DatiTipoDiLocalitaDistr> getAll(InterfacciaOrario ot,IDatiTipoCodice t){
		// The first entry is always the departure placeholder, ahead of every real locality type.
		List<DatiTipoDiLocalitaDistr> ris=new ArrayList<>();
		ris.add(new DatiTipoDiLocalitaDistr());
		// A TreeMap keyed by description sorts the types by description; two types with the same
		// description keep only the last one seen.
		Map<String,DatiTipoDiLocalitaDistr> ordinati=new TreeMap<>();
		for(IDatiTipoDiLocalita tdl:ot.getDatiBase().getTipiDiLocalita().getLocalities()){
			// Types with no description for this code are left out.
			if(tdl.getDescrizione(t)==null) continue;
			ordinati.put(tdl.getDescrizione(t), new DatiTipoDiLocalitaDistr(tdl));
		}
		ris.addAll(ordinati.values());
		return ris;
	}
	
	/**
	 * Gets the descrizione.
	 *
	 * @return the descrizione
	 */
	String getDescrizione(IDatiTipoCodice t){
		// The departure placeholder has no locality type, so it shows an empty description.
		if(isPartenza || dtdl==null) return "";
		return dtdl.getDescrizione(t);
	}
}
