package com.cymelia.ot.oreDiPunta;

import com.cymelia.strutture.IDatiCategoriaTreno;
import java.util.List;

/**
 * Dati convertiti di una lista di ore di punta: categorie, linea, stazioni estreme e limiti
 * temporali. Un valore null indica un dato mancante o non valido.
 */
class DatiRushHour {
	private List<IDatiCategoriaTreno> categorie;
	private Integer linea;
	private Integer daStazione;
	private Integer aStazione;
	/**
	 * The limits are stored as given; nothing here checks that inizio comes before fine.
	 */
	private LimiteTemporaleRushHour inizio;
	private LimiteTemporaleRushHour fine;

	/**
	 * Returns the stored list itself, so callers share it.
	 */
	List<IDatiCategoriaTreno> getCategorie() {
		return categorie;
	}

	void setCategorie(List<IDatiCategoriaTreno> categorie) {
		this.categorie = categorie;
	}

	Integer getLinea() {
		return linea;
	}

	void setLinea(Integer linea) {
		this.linea = linea;
	}

	Integer getDaStazione() {
		return daStazione;
	}

	void setDaStazione(Integer daStazione) {
		this.daStazione = daStazione;
	}

	Integer getAStazione() {
		return aStazione;
	}

	void setAStazione(Integer aStazione) {
		this.aStazione = aStazione;
	}

	LimiteTemporaleRushHour getInizio() {
		return inizio;
	}

	void setInizio(LimiteTemporaleRushHour inizio) {
		this.inizio = inizio;
	}

	LimiteTemporaleRushHour getFine() {
		return fine;
	}

	void setFine(LimiteTemporaleRushHour fine) {
		this.fine = fine;
	}
}
