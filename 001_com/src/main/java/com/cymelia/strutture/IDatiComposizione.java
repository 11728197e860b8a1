/*
 * Contract for a train composition: id and settable UUID, rank, gestore, and physical and seating
 * figures as nullable Integers. Every figure has a setter except getPostiTotali, which is
 * read-only here. Composition parts form an indexed list: getPartiComposizione reads it,
 * setParteComposizione sets a part by index, rimuoviPartiComposizione clears it, and
 * usaParteComposizione tests whether a given part is used. The boolean returned by setDescrizione
 * is set by the implementation.
 */
package com.cymelia.strutture;

import com.cymelia.core.operators.DescrizioneColorata;
import com.cymelia.core.operators.Describable;

import java.util.List;

public interface IDatiComposizione extends Describable, Comparable<IDatiComposizione> {
	@Override
	int getID();
	String getUUID();
	void setUUID(String uuid);
	
	Integer getTempoMinimoDiInversione();
	IDatiRango getRango();

	DescrizioneColorata getGestore();
	Integer getLunghezza();
	Integer getVelocitaMassima();
	Integer getPesoFrenatoPercentuale();
	Integer getTara();
	Integer getPesoLordo();
	Integer getPesoRimorchiato();
	Integer getPostiASedere();
	Integer getPostiInPiedi();
	Integer getPostiTotali();
	
	void setTempoMinimoDiInversione(Integer tempoMinimoDiInversione);
	void setRango(IDatiRango rango);

	void setGestore(DescrizioneColorata gestore);
	void setLunghezza(Integer lunghezza);
	void setVelocitaMassima(Integer velocitaMassima);
	void setPesoFrenatoPercentuale(Integer pesoFrenatoPercentuale);
	void setTara(Integer tara);
	void setPesoLordo(Integer pesoLordo);
	void setPesoRimorchiato(Integer pesoRimorchiato);
	void setPostiASedere(Integer postiASedere);
	void setPostiInPiedi(Integer postiInPiedi);

	boolean usaParteComposizione(IDatiParteComposizione tt);
	boolean setDescrizione(IDatiTipoCodice tipoCodice, String string);

	List<IDatiParteComposizione> getPartiComposizione();
	String getDescrizionePartiComposizione(IDatiTipoCodice newCode);
	void rimuoviPartiComposizione();
	void setParteComposizione(int indexPartiComposizione, IDatiParteComposizione tt);
}
