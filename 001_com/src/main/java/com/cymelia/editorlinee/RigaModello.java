package com.cymelia.editorlinee;

/**
 * Holds one row of the line editor. The fields ending in Mem keep the values the row had at the
 * start, so later edits can be compared against that starting state.
 */
class RigaModello {

	/**
	 * Identificativo dell'arco associato alla riga.
	 */
	Integer idArco = (Integer) null;

	/**
	 * Descrizione della localita' della riga.
	 */
	String descrizioneLocalita = (String) null;

	/**
	 * Tipo di localita'.
	 */
	String tipoDiLocalita = (String) null;

	/**
	 * Progressiva associata alla localita', utilizzata per identificare la
	 * localita' all'interno della linea.<br/>
	 * Il suo valore deve essere crescente da riga a riga.
	 */
	Integer progressiva = (Integer) null;

	/**
	 * Nuova progressiva (cambio di progressiva).
	 */
	Integer nuovaProgressiva = (Integer) null;

	/**
	 * Tipo di arco che collega la localita' della riga con quella della riga
	 * successiva.
	 */
	String tipoDiArco = (String) null;

	/**
	 * Codice del gestore dell'infrastruttura.
	 */
	String gestore = (String) null;

	/**
	 * Latitudine della localita'.
	 */
	Double latitudine = (Double) null;

	/**
	 * Longitudine della localita'.
	 */
	Double longitudine = (Double) null;

	/**
	 * Il tipo di localita' allo stato iniziale della riga.
	 */
	String tipoDiLocalitaMem = (String) null;
	/**
	 * Il gestore allo stato iniziale della riga.
	 */
	String gestoreMem = (String) null;
	/**
	 * La latitudine allo stato iniziale della riga.
	 */
	Double latitudineMem = (Double) null;
	/**
	 * La longitudine allo stato iniziale della riga.
	 */
	Double longitudineMem = (Double) null;
	/**
	 * La progressiva allo stato iniziale della riga.
	 */
	Integer progressivaMem = (Integer) null;
	/**
	 * La nuova progressiva allo stato iniziale della riga.
	 */
	Integer nuovaProgressivaMem = (Integer) null;
	/**
	 * Il tipo di arco allo stato iniziale della riga.
	 */
	String tipoDiArcoMem = (String) null;

	public RigaModello() {
	}

	/**
	 * Costruttore di copia.
	 * 
	 * @param modello
	 *            modello da copiare.
	 */
	RigaModello(RigaModello modello) {
		// Copies every field one by one into the new row. The Integer, Double and String values
		// are immutable, so sharing them does not tie the copy to the original.
		idArco = modello.idArco;
		descrizioneLocalita = modello.descrizioneLocalita;
		tipoDiLocalita = modello.tipoDiLocalita;
		progressiva = modello.progressiva;
		nuovaProgressiva = modello.nuovaProgressiva;
		tipoDiArco = modello.tipoDiArco;
		gestore = modello.gestore;
		latitudine = modello.latitudine;
		longitudine = modello.longitudine;
		tipoDiLocalitaMem = modello.tipoDiLocalitaMem;
		gestoreMem = modello.gestoreMem;
		latitudineMem = modello.latitudineMem;
		longitudineMem = modello.longitudineMem;
		progressivaMem = modello.progressivaMem;
		nuovaProgressivaMem = modello.nuovaProgressivaMem;
		tipoDiArcoMem = modello.tipoDiArcoMem;
	}

	/**
	 * La riga e' vuota se la descrizione della localita' e la nuova
	 * progressiva sono null.
	 *
	 * @return true se la riga e' vuota.
	 */
	boolean isEmpty() {
		// Only the place description and the new progressive decide whether the row is empty. A
		// row that holds only a type, coordinates or a manager still counts as empty.
		if (descrizioneLocalita != null)
			return false;
		if (nuovaProgressiva != null)
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Returns the description unchanged, so an empty row yields null.
		return descrizioneLocalita;
	}

}
