/*
 * Immutable record of one route position: location id, passage type, and nullable arc and platform
 * ids. It is built from raw values, from a single-train route entry, or from a family route entry.
 */
package com.cymelia.strutture;

/**
 * Questa classe serve per salvare informazioni provenienti da DatiPercorsoLocalita e DatiFamigliaPercorsoLocalita.
 */
public class PathLocation {
	private final int idLocalita;
	private final TipoPassaggio tipoPassaggio;
	private final Integer idArco;
	private final Integer idBinario;
	
	public PathLocation(int idLocalita, TipoPassaggio tipoPassaggio, Integer idArco, Integer idBinario) {
		this.idLocalita = idLocalita;
		this.tipoPassaggio = tipoPassaggio;
		this.idArco = idArco;
		this.idBinario = idBinario;
	}
	/**
	 * The arc id is null when the entry has no arc data; the platform comes from
	 * idBinarioPiazzamento.
	 */
	public PathLocation(DatiPercorsoLocalita niceDati) {
		this.idLocalita = niceDati.idLocalita;
		this.tipoPassaggio = niceDati.tipoPassaggio;
		this.idArco = niceDati.datiPercorsoArco == null ? null : niceDati.datiPercorsoArco.idArco;
		this.idBinario = niceDati.idBinarioPiazzamento;
	}
	/**
	 * Same mapping for a family entry, except that getPiazzamento1() supplies the platform id.
	 */
	public PathLocation(DatiFamigliaPercorsoLocalita nisoDati) {
		this.idLocalita = nisoDati.idLocalita;
		this.tipoPassaggio = nisoDati.tipoPassaggio;
		this.idArco = nisoDati.datiFamigliaPercorsoArco == null ? null : nisoDati.datiFamigliaPercorsoArco.idArco;
		this.idBinario = nisoDati.getPiazzamento1();
	}

	public int getIdLocalita() {
		return idLocalita;
	}

	public TipoPassaggio getTipoPassaggio() {
		return tipoPassaggio;
	}

	public Integer getIdArco() {
		return idArco;
	}

	public Integer getIdBinario() {
		return idBinario;
	}
	
}
