/*
 * Reads one train family out of an InterfacciaOrario, or takes its values as given, and holds them
 * in plain fields for import and export. The reading constructor first passes the family's scalar
 * values through the explicit constructor with null lists. Category, operator and collection ids
 * are replaced by their descriptions, chosen by the given code type. It then builds four child
 * lists in order: composition changes, route localities, periodicities and trains, and each train
 * is handed to XSTrenoFamiglia. Both departure times are reduced modulo 86400 on every path that
 * writes them.
 */
package com.cymelia.famiglieImportExport;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiCategoriaTreno;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiPeriodicitaFamiglia;
import com.cymelia.strutture.IDatiCambioComposizioneFamiglia;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Flat snapshot of one train family, built either from explicit values or read from a
 * InterfacciaOrario, with its compositions, route localities, periodicities and trains as child
 * lists.
 */
public class XSFamigliaTreni {

	/**
	 * Key for every lookup the reading constructor makes in tabd; it is passed through unchanged.
	 */
	private int idFamiglia;
	private int cadenza;
	/**
	 * Held as a description under the reading constructor's code type, not as an id; null when the
	 * family has no category id.
	 */
	private String categoria;
	/**
	 * Null when the family has no operator id; otherwise the operator's description under the same
	 * code type as categoria.
	 */
	private String gestore;
	private String descrizione;
	private String datiCalcoloTDP;
	/**
	 * Kept reduced modulo 86400 by both constructors and by its setter, e.g. 90000 becomes 3600;
	 * Java's % keeps the sign of the dividend, so a negative input stays negative.
	 */
	private int partenzaPrimoTreno;
	private int numeroCorse;
	/**
	 * Reduced modulo 86400 in the same places as partenzaPrimoTreno.
	 */
	private int partenzaPrimoTrenoSimmetrico;
	private int numeroCorseSimmetrico;
	private Integer bufferPrima;
	/**
	 * Description of the family's collection from tabd's collection map, not its id.
	 */
	private String collezione;
	/**
	 * Stored by reference as passed in, so later changes the caller makes to the set show through
	 * this object.
	 */
	private Set<Integer> progressiveSimmetria;
	private Integer numeroPrimoTreno;
	private Integer shiftSimmetrico;
	private Integer stepSomma;
	private boolean allungamentiObbligatori;
	private boolean allungamentiCalcolati;
	private boolean allungamentiPercentualiAdd;
	private boolean allungamentiPercentualiSupp;
	/**
	 * The reading constructor always passes null here; only the explicit constructor or the setter
	 * can fill it.
	 */
	private String utenteBlocco;
	/**
	 * Kept by reference; neither the constructors nor getCommento copy the array.
	 */
	private byte[] commento;
	/**
	 * From the reading constructor, this is whatever DatiCategoriaTreno.daColoreAStringaHex
	 * returns for the family's colour.
	 */
	private String colore;
	/**
	 * Neither constructor sets this field, so it reads 0 until setIdFamigliaImportata is called.
	 */
	private int idFamigliaImportata;

	/**
	 * The explicit constructor stores the four child lists as passed, null included; the reading
	 * constructor always replaces them with new ArrayLists, which are empty when tabd has no
	 * entries.
	 */
	private List<XSComposizioneFamiglia> listComposizioniFamiglia;
	private List<XSFamigliaPercorsoLocalita> listFamigliaPercorsoLocalita;
	private List<XSPeriodicitaFamiglia> listPeriodicitaFamiglia;
	private List<XSTrenoFamiglia> listTrenoFamiglia;

	/**
	 * Assigns every argument directly except the two departure times, which are reduced modulo
	 * 86400; the lists and the set are kept by reference.
	 */
	public XSFamigliaTreni(int idFamiglia, int cadenza, String categoria, String gestore, String descrizione,
			String datiCalcoloTDP, int partenzaPrimoTreno, int numeroCorse,
			int partenzaPrimoTrenoSimmetrico, int numeroCorseSimmetrico, Integer bufferPrima,
			String collezione, Set<Integer> progressiveSimmetria, Integer numeroPrimoTreno, Integer shiftSimmetrico,
			Integer stepSomma, boolean allungamentiObbligatori, boolean allungamentiCalcolati,
			boolean allungamentiPercentualiAdd, boolean allungamentiPercentualiSupp, String utenteBlocco,
			byte[] commento, String colore, 
			List<XSComposizioneFamiglia> listComposizioniFamiglia, List<XSFamigliaPercorsoLocalita> listFamigliaPercorsoLocalita,
			List<com.cymelia.famiglieImportExport.XSPeriodicitaFamiglia> listPeriodicitaFamiglia, List<com.cymelia.famiglieImportExport.XSTrenoFamiglia> listTrenoFamiglia) {
		this.idFamiglia = idFamiglia;
		this.cadenza = cadenza;
		this.categoria = categoria;
		this.gestore = gestore;
		this.descrizione = descrizione;
		this.datiCalcoloTDP = datiCalcoloTDP;
		this.partenzaPrimoTreno = partenzaPrimoTreno%86400;
		this.numeroCorse = numeroCorse;
		this.partenzaPrimoTrenoSimmetrico = partenzaPrimoTrenoSimmetrico%86400;
		this.numeroCorseSimmetrico = numeroCorseSimmetrico;
		this.bufferPrima = bufferPrima;
		this.collezione = collezione;
		this.progressiveSimmetria = progressiveSimmetria;
		this.numeroPrimoTreno = numeroPrimoTreno;
		this.shiftSimmetrico = shiftSimmetrico;
		this.stepSomma = stepSomma;
		this.allungamentiObbligatori = allungamentiObbligatori;
		this.allungamentiCalcolati = allungamentiCalcolati;
		this.allungamentiPercentualiAdd = allungamentiPercentualiAdd;
		this.allungamentiPercentualiSupp = allungamentiPercentualiSupp;
		this.utenteBlocco = utenteBlocco;
		this.commento = commento;
		this.colore = colore;
		this.listComposizioniFamiglia = listComposizioniFamiglia;
		this.listFamigliaPercorsoLocalita = listFamigliaPercorsoLocalita;
		this.listPeriodicitaFamiglia = listPeriodicitaFamiglia;
		this.listTrenoFamiglia = listTrenoFamiglia;
	}

	/**
	 * tipoCodice decides which description of each coded item is exported, here and in every child
	 * record built from the same tabd.
	 */
	public XSFamigliaTreni(InterfacciaOrario tabd, int idFamiglia, IDatiTipoCodice tipoCodice) {
		// Integer values unboxed with intValue(), such as cadenza, numeroCorse and both
		// departures, throw NullPointerException if tabd returns null for them; only the category
		// and operator ids are checked for null first. The departures are reduced here and again
		// by the called constructor, which leaves a reduced value unchanged, e.g. 90000 gives 3600
		// both times. A collection id absent from the map makes get return null, and reading
		// descrizione then fails.
		this(idFamiglia, tabd.getDatiFamiglie().getCadenza(idFamiglia).intValue(),
				tabd.getDatiFamiglie().getIdCategoria(idFamiglia) == null ? null :
				tabd.getAnagrafiche().getCategorieTreno().getCategoria(tabd.getDatiFamiglie().getIdCategoria(idFamiglia).intValue()).getDescrizione(tipoCodice), 
				tabd.getDatiFamiglie().getIdGestore(idFamiglia) == null ? null : 
				tabd.getAnagrafiche().getGestori().getGestore(tabd.getDatiFamiglie().getIdGestore(idFamiglia).intValue()).getDescrizione(tipoCodice), 
						tabd.getDatiFamiglie().getDescrizioneFamiglia(idFamiglia), 
						tabd.getDatiFamiglie().getDatiCalcoloTDP(idFamiglia), 
						tabd.getDatiFamiglie().getPartenzaPrimoTreno(idFamiglia).intValue()%86400,
						tabd.getDatiFamiglie().getNumeroCorse(idFamiglia).intValue(),
						tabd.getDatiFamiglie().getPartenzaPrimoTrenoSimmetrico(idFamiglia).intValue()%86400,
						tabd.getDatiFamiglie().getNumeroCorseSimmetrico(idFamiglia).intValue(),
						tabd.getDatiFamiglie().getBufferPrima(idFamiglia),
						tabd.getCollezioni().getMappaCollezioni().get(tabd.getDatiFamiglie().getIdCollezione(idFamiglia)).descrizione,
						tabd.getDatiFamiglie().getProgressiveSimmetria(idFamiglia),
						tabd.getDatiFamiglie().getNumeroPrimoTreno(idFamiglia),
						tabd.getDatiFamiglie().getShiftSimmetrico(idFamiglia),
						tabd.getDatiFamiglie().getStepSomma(idFamiglia),
						tabd.getDatiFamiglie().isAllungamentiObbligatori(idFamiglia),
						tabd.getDatiFamiglie().isAllungamentiCalcolati(idFamiglia),
						tabd.getDatiFamiglie().isAllungamentiPercentualiAdd(idFamiglia),
						tabd.getDatiFamiglie().isAllungamentiPercentualiSupp(idFamiglia), null,
						tabd.getDatiFamiglie().getCommento(idFamiglia),
						DatiCategoriaTreno.daColoreAStringaHex(tabd.getDatiFamiglie().getColore(idFamiglia)),
							null, null, null, null);

		// One entry per composition change, in tabd's order, made from its starting passage and
		// the composition's description.
		this.listComposizioniFamiglia = new ArrayList<XSComposizioneFamiglia>();
		for(IDatiCambioComposizioneFamiglia composizioneFamiglia : tabd.getDatiFamiglie().getComposizioni(idFamiglia)) {
			XSComposizioneFamiglia cF = new XSComposizioneFamiglia(composizioneFamiglia.getDaPassaggio(), 
					composizioneFamiglia.getComposizione().getDescrizione(tipoCodice));
			
			// The rank is optional; without one, nomeRango is never set on the entry.
			if(composizioneFamiglia.getRango()!=null)
				cF.setNomeRango(composizioneFamiglia.getRango().getDescrizione(tipoCodice));
			// Weights, lengths and maximum speed are copied as tabd returns them, without
			// conversion.
			cF.setPesoTrailer(composizioneFamiglia.getPesoTrailer());
			cF.setLunghezzaTrailer(composizioneFamiglia.getLunghezzaTrailer());
			cF.setPesoTotale(composizioneFamiglia.getPesoTotale());
			cF.setLunghezzaTotale(composizioneFamiglia.getLunghezzaTotale());
			cF.setVelocitaMassima(composizioneFamiglia.getVelocitaMassima());
			
			this.listComposizioniFamiglia.add(cF);
		}
		
		// Route localities keep tabd's order; XSTrenoFamiglia.getPiazzamentiTreno reads the same
		// tabd list by passage index, so that order is what ties a passage number to a locality.
		listFamigliaPercorsoLocalita = new ArrayList<XSFamigliaPercorsoLocalita>();
		for(DatiFamigliaPercorsoLocalita percorso : tabd.getDatiFamiglie().getPercorsiLocalita(idFamiglia)) {
			listFamigliaPercorsoLocalita.add(new XSFamigliaPercorsoLocalita(tabd, percorso, tipoCodice));
		}
		
		// A periodicity keeps only its starting passage and the service short name, the code the
		// import looks the service up by. A service id that tabd cannot resolve fails here.
		listPeriodicitaFamiglia = new ArrayList<XSPeriodicitaFamiglia>();
		for(DatiPeriodicitaFamiglia p : tabd.getDatiFamiglie().getPeriodicita(idFamiglia)) {
			this.listPeriodicitaFamiglia.add(new XSPeriodicitaFamiglia(p.daPassaggio, 
					tabd.getServizi().getServizio(p.idServizio).getNomeBreve()));
		}
		
		listTrenoFamiglia = new ArrayList<XSTrenoFamiglia>();
		// Each train is converted with the same tabd and tipoCodice, so its descriptions use the
		// family's code type.
		for(TrenoRiferimento tr : tabd.getDatiFamiglie().getTreni(idFamiglia)) {
			listTrenoFamiglia.add(new XSTrenoFamiglia(tabd, tr, tipoCodice));
		}
		
	}

	public int getIdFamiglia() {
		return idFamiglia;
	}

	public void setIdFamiglia(int idFamiglia) {
		this.idFamiglia = idFamiglia;
	}

	public int getCadenza() {
		return cadenza;
	}

	public void setCadenza(int cadenza) {
		this.cadenza = cadenza;
	}

	public String getCategoria() {
		return categoria;
	}

	public void setCategoria(String categoria) {
		this.categoria = categoria;
	}

	public String getGestore() {
		return gestore;
	}

	public void setGestore(String gestore) {
		this.gestore = gestore;
	}

	public String getDescrizione() {
		return descrizione;
	}

	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}

	public String getDatiCalcoloTDP() {
		return datiCalcoloTDP;
	}

	public void setDatiCalcoloTDP(String datiCalcoloTDP) {
		this.datiCalcoloTDP = datiCalcoloTDP;
	}

	public int getPartenzaPrimoTreno() {
		return partenzaPrimoTreno;
	}

	/**
	 * Applies the same modulo 86400 as the constructors, so the field stays reduced whichever way
	 * it is written; e.g. 86400 becomes 0.
	 */
	public void setPartenzaPrimoTreno(int partenzaPrimoTreno) {
		this.partenzaPrimoTreno = partenzaPrimoTreno%86400;
	}

	public int getNumeroCorse() {
		return numeroCorse;
	}

	public void setNumeroCorse(int numeroCorse) {
		this.numeroCorse = numeroCorse;
	}

	public int getPartenzaPrimoTrenoSimmetrico() {
		return partenzaPrimoTrenoSimmetrico;
	}

	/**
	 * Same reduction as setPartenzaPrimoTreno, so the invariant holds for the symmetric departure
	 * too.
	 */
	public void setPartenzaPrimoTrenoSimmetrico(int partenzaPrimoTrenoSimmetrico) {
		this.partenzaPrimoTrenoSimmetrico = partenzaPrimoTrenoSimmetrico%86400;
	}

	public int getNumeroCorseSimmetrico() {
		return numeroCorseSimmetrico;
	}

	public void setNumeroCorseSimmetrico(int numeroCorseSimmetrico) {
		this.numeroCorseSimmetrico = numeroCorseSimmetrico;
	}

	public Integer getBufferPrima() {
		return bufferPrima;
	}

	public void setBufferPrima(Integer bufferPrima) {
		this.bufferPrima = bufferPrima;
	}

	public String getCollezione() {
		return collezione;
	}

	public void setCollezione(String collezione) {
		this.collezione = collezione;
	}

	public Set<Integer> getProgressiveSimmetria() {
		return progressiveSimmetria;
	}

	public void setProgressiveSimmetria(Set<Integer> progressiveSimmetria) {
		this.progressiveSimmetria = progressiveSimmetria;
	}

	public Integer getNumeroPrimoTreno() {
		return numeroPrimoTreno;
	}

	public void setNumeroPrimoTreno(Integer numeroPrimoTreno) {
		this.numeroPrimoTreno = numeroPrimoTreno;
	}

	public Integer getShiftSimmetrico() {
		return shiftSimmetrico;
	}

	public void setShiftSimmetrico(Integer shiftSimmetrico) {
		this.shiftSimmetrico = shiftSimmetrico;
	}

	public Integer getStepSomma() {
		return stepSomma;
	}

	public void setStepSomma(Integer stepSomma) {
		this.stepSomma = stepSomma;
	}

	public boolean isAllungamentiObbligatori() {
		return allungamentiObbligatori;
	}

	public void setAllungamentiObbligatori(boolean allungamentiObbligatori) {
		this.allungamentiObbligatori = allungamentiObbligatori;
	}

	public boolean isAllungamentiCalcolati() {
		return allungamentiCalcolati;
	}

	public void setAllungamentiCalcolati(boolean allungamentiCalcolati) {
		this.allungamentiCalcolati = allungamentiCalcolati;
	}

	public boolean isAllungamentiPercentualiAdd() {
		return allungamentiPercentualiAdd;
	}

	public void setAllungamentiPercentualiAdd(boolean allungamentiPercentualiAdd) {
		this.allungamentiPercentualiAdd = allungamentiPercentualiAdd;
	}

	public boolean isAllungamentiPercentualiSupp() {
		return allungamentiPercentualiSupp;
	}

	public void setAllungamentiPercentualiSupp(boolean allungamentiPercentualiSupp) {
		this.allungamentiPercentualiSupp = allungamentiPercentualiSupp;
	}

	public String getUtenteBlocco() {
		return utenteBlocco;
	}

	public void setUtenteBlocco(String utenteBlocco) {
		this.utenteBlocco = utenteBlocco;
	}

	public byte[] getCommento() {
		return commento;
	}

	public void setCommento(byte[] commento) {
		this.commento = commento;
	}

	public String getColore() {
		return colore;
	}

	public void setColore(String colore) {
		this.colore = colore;
	}

	public List<XSComposizioneFamiglia> getListComposizioniFamiglia() {
		return listComposizioniFamiglia;
	}

	public void setListComposizioniFamiglia(List<XSComposizioneFamiglia> listComposizioniFamiglia) {
		this.listComposizioniFamiglia = listComposizioniFamiglia;
	}

	public List<XSFamigliaPercorsoLocalita> getListFamigliaPercorsoLocalita() {
		return listFamigliaPercorsoLocalita;
	}

	public void setListFamigliaPercorsoLocalita(List<XSFamigliaPercorsoLocalita> listFamigliaPercorsoLocalita) {
		this.listFamigliaPercorsoLocalita = listFamigliaPercorsoLocalita;
	}

	public List<XSPeriodicitaFamiglia> getListPeriodicitaFamiglia() {
		return listPeriodicitaFamiglia;
	}

	public void setListPeriodicitaFamiglia(List<XSPeriodicitaFamiglia> listPeriodicitaFamiglia) {
		this.listPeriodicitaFamiglia = listPeriodicitaFamiglia;
	}

	public List<XSTrenoFamiglia> getListTrenoFamiglia() {
		return listTrenoFamiglia;
	}

	public void setListTrenoFamiglia(List<XSTrenoFamiglia> listTrenoFamiglia) {
		this.listTrenoFamiglia = listTrenoFamiglia;
	}

	public int getIdFamigliaImportata() {
		return idFamigliaImportata;
	}

	public void setIdFamigliaImportata(int idFamigliaImportata) {
		this.idFamigliaImportata = idFamigliaImportata;
	}

}
