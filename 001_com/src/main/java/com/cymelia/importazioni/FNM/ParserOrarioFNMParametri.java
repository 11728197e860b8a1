/*
 * Holds the settings of the FNM timetable import: which localities count as interesting, the code
 * types used to match file codes, verbose logging and strict routing. ParserOrarioFNM reads it in
 * its constructor and throughout the import, so it should be fully set up before the parser is
 * created.
 */
package com.cymelia.importazioni.FNM;

import com.cymelia.strutture.IDatiTipoCodice;

import java.util.Set;

public class ParserOrarioFNMParametri {
	/**
	 * A null set means every locality is interesting, as isLocalitaInteressante shows.
	 */
	private Set<Integer> idLocalitaInteressanti;
	
	private boolean verboseLog;
	/**
	 * Passed to the route planner when consecutive localities are joined.
	 */
	private boolean modoRigoroso;
	
	/**
	 * Each code type chooses which description of localities, platforms, lines or categories is
	 * compared with the codes in the files.
	 */
	private IDatiTipoCodice tipoCodiceLocalita, tipoCodiceBinario;
	private IDatiTipoCodice tipoCodiceLinea, tipoCodiceCategoria, tipoCodiceDesc;
	
	public IDatiTipoCodice getTipoCodiceLocalita() {
		return tipoCodiceLocalita;
	}
	
	/**
	 * Every getId accessor calls getID on the stored type, so the matching setter must have been
	 * given a non-null type first.
	 */
	public int getIdTipoCodiceLocalita() {
		return tipoCodiceLocalita.getID();		
	}
	
	public void setTipoCodiceLocalita(IDatiTipoCodice tipoCodiceLocalita) {
		this.tipoCodiceLocalita = tipoCodiceLocalita;
	}
	
	public IDatiTipoCodice getTipoCodiceBinario() {
		return tipoCodiceBinario;
	}
	
	public int getIdTipoCodiceBinario() {
		return tipoCodiceBinario.getID();
	}
	
	public void setTipoCodiceBinario(IDatiTipoCodice tipoCodiceBinario) {
		this.tipoCodiceBinario = tipoCodiceBinario;
	}
	
	public IDatiTipoCodice getTipoCodiceLinea() {
		return tipoCodiceLinea;
	}

	public int getIdTipoCodiceLinea() {
		return tipoCodiceLinea.getID();
	}
	
	public void setTipoCodiceLinea(IDatiTipoCodice tipoCodiceLinea) {
		this.tipoCodiceLinea = tipoCodiceLinea;
	}
	
	public IDatiTipoCodice getTipoCodiceCategoria() {
		return tipoCodiceCategoria;
	}
	
	public int getIdTipoCodiceCategoria() {
		return tipoCodiceCategoria.getID();
	}
	
	public void setTipoCodiceCategoria(IDatiTipoCodice tipoCodiceCategoria) {
		this.tipoCodiceCategoria = tipoCodiceCategoria;
	}

	public IDatiTipoCodice getTipoCodiceDesc() {
		return tipoCodiceDesc;
	}

	public int getIdTipoCodiceDesc() {
		return tipoCodiceDesc.getID();
	}
	
	public void setTipoCodiceDesc(IDatiTipoCodice tipoCodiceDesc) {
		this.tipoCodiceDesc = tipoCodiceDesc;
	}

	/**
	 * True for any id when no set was given. Otherwise only ids in the set pass, and an empty set
	 * rejects all tracks.
	 */
	public boolean isLocalitaInteressante(int idLocalita) {
		return this.idLocalitaInteressanti == null || this.idLocalitaInteressanti.contains(idLocalita);
	}
	
	public Set<Integer> getIdLocalitaInteressanti() {
		return idLocalitaInteressanti;
	}
	
	public void setIdLocalitaInteressanti(Set<Integer> idLocalitaInteressanti) {
		this.idLocalitaInteressanti = idLocalitaInteressanti;
	}
	
	public boolean isVerboseLog() {
		return verboseLog;
	}

	public void setVerboseLog(boolean verboseLog) {
		this.verboseLog = verboseLog;
	}

	public boolean isModoRigoroso() {
		return modoRigoroso;
	}
	
	public void setModoRigoroso(boolean modoRigoroso) {
		this.modoRigoroso = modoRigoroso;
	}
}
