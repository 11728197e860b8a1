/*
 * Flattens one stop of a route family into a value object for import and export. It carries the
 * pass number and type, location code, scheduled and published times, dwell times, asymmetries,
 * two placements with their track codes, the interpolation flag and the associated arc. The second
 * constructor resolves internal identifiers through the timetable infrastructure in the code
 * system chosen by IDatiTipoCodice and turns the pass type and placement types into strings with
 * toString. It then hands everything to the full constructor. When the stop carries arc data, it
 * builds a nested XSFamigliaPercorsoArco with the same infrastructure and code.
 */
package com.cymelia.famiglieImportExport;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

public class XSFamigliaPercorsoLocalita{

	/**
	 * passaggio, the two asymmetries and orarioInterpolato are primitives and so can never be
	 * null, unlike the Integer times.
	 */
	private int passaggio;
	private String tipoPassaggio;
	private String codiceLocalita;
	private Integer arrivo;
	private Integer partenza;
	private Integer tempoDiSostaMinimo;
	private Integer tempoDiSostaAddizionale;
	private Integer tempoDiSostaSupplementare;
	private int asimmetriaPartenza;
	private int asimmetriaArrivo;

	/**
	 * Each placement type pairs with the binario field of the same number, which holds the
	 * resolved track code or null when the source has no placement.
	 */
	private String  tipologiaPiazzamento1;
	private String binario1;
	private String  tipologiaPiazzamento2;
	private String binario2;
	private Integer tempoDiSostaMassimo;
	private Integer arrivoPubblicato;
	private Integer partenzaPubblicata;
	private boolean orarioInterpolato;
	/**
	 * Never filled by the lookup constructor; only the full constructor or the setter provide it.
	 */
	private XSFamigliaPerditempiStazione famigliaPerditempiStazione;
	private XSFamigliaPercorsoArco famigliaPercorsoArco;

	/**
	 * Stores every value as given, with no lookup or check; it is the only constructor that can
	 * set famigliaPerditempiStazione.
	 */
	public XSFamigliaPercorsoLocalita(int passaggio, String tipoPassaggio,
			String codiceLocalita, Integer arrivo, Integer partenza,
			Integer tempoDiSostaMinimo, Integer tempoDiSostaAddizionale,
			Integer tempoDiSostaSupplementare, int asimmetriaPartenza,
			int asimmetriaArrivo, String tipologiaPiazzamento1, String binario1,
			String tipologiaPiazzamento2, String binario2,
			Integer tempoDiSostaMassimo, Integer arrivoPubblicato,
			Integer partenzaPubblicata, boolean orarioInterpolato,
			XSFamigliaPerditempiStazione famigliaPerditempiStazione,
			XSFamigliaPercorsoArco famigliaPercorsoArco) {
		super();
		this.passaggio = passaggio;
		this.tipoPassaggio = tipoPassaggio;
		this.codiceLocalita = codiceLocalita;
		this.arrivo = arrivo;
		this.partenza = partenza;
		this.tempoDiSostaMinimo = tempoDiSostaMinimo;
		this.tempoDiSostaAddizionale = tempoDiSostaAddizionale;
		this.tempoDiSostaSupplementare = tempoDiSostaSupplementare;
		this.asimmetriaPartenza = asimmetriaPartenza;
		this.asimmetriaArrivo = asimmetriaArrivo;
		this.tipologiaPiazzamento1 = tipologiaPiazzamento1;
		this.binario1 = binario1;
		this.tipologiaPiazzamento2 = tipologiaPiazzamento2;
		this.binario2 = binario2;
		this.tempoDiSostaMassimo = tempoDiSostaMassimo;
		this.arrivoPubblicato = arrivoPubblicato;
		this.partenzaPubblicata = partenzaPubblicata;
		this.orarioInterpolato = orarioInterpolato;
		this.famigliaPerditempiStazione = famigliaPerditempiStazione;
		this.famigliaPercorsoArco = famigliaPercorsoArco;
	}

	/**
	 * localita.tipoPassaggio and both placement types must be non-null, since toString is called
	 * on them and would throw NullPointerException; the placement values themselves may be null.
	 */
	public XSFamigliaPercorsoLocalita(InterfacciaOrario interfacciaOrario, DatiFamigliaPercorsoLocalita localita, IDatiTipoCodice codice){
		// Track codes are looked up by the stop's location id together with the placement number.
		// For example, placement 2 at location 57 asks the infrastructure for the code of track 2
		// there in codice's system, while a null placement skips the lookup and gives a null
		// binario. The station time-loss family is always passed as null here.
		this(localita.passaggio, localita.tipoPassaggio.toString(),
				interfacciaOrario.getInfrastruttura().getCodiceLocalita(localita.idLocalita, codice.getID()),
				localita.oraArrivo, localita.oraPartenza,
				localita.tempoDiSostaMinimo, localita.tempoDiSostaAddizionale,
				localita.tempoDiSostaSupplementare,
				localita.assimmetriaPartenza, localita.assimmetriaArrivo,
				localita.getTipologiaPiazzamento1().toString(), 
				localita.getPiazzamento1() == null ? null:interfacciaOrario.getInfrastruttura().getTrackCode(localita.idLocalita, localita.getPiazzamento1().intValue(), codice.getID()),
				localita.getTipologiaPiazzamento2().toString(), 
				localita.getPiazzamento2() == null ? null:interfacciaOrario.getInfrastruttura().getTrackCode(localita.idLocalita, localita.getPiazzamento2().intValue(), codice.getID()),
				localita.tempoDiSostaMassimo, localita.arrivoPubblicato,
				localita.partenzaPubblicata, localita.orarioInterpolato,
				null,
				localita.datiFamigliaPercorsoArco == null ? null : new XSFamigliaPercorsoArco(interfacciaOrario, localita.datiFamigliaPercorsoArco, codice));
		
	}

	public int getPassaggio() {
		return passaggio;
	}

	public void setPassaggio(int passaggio) {
		this.passaggio = passaggio;
	}

	public String getTipoPassaggio() {
		return tipoPassaggio;
	}

	public void setTipoPassaggio(String tipoPassaggio) {
		this.tipoPassaggio = tipoPassaggio;
	}

	/**
	 * Location code in the code system chosen at construction, not the internal location id.
	 */
	public String getCodiceLocalita() {
		return codiceLocalita;
	}

	public void setCodiceLocalita(String codiceLocalita) {
		this.codiceLocalita = codiceLocalita;
	}

	public Integer getArrivo() {
		return arrivo;
	}

	public void setArrivo(Integer arrivo) {
		this.arrivo = arrivo;
	}

	public Integer getPartenza() {
		return partenza;
	}

	public void setPartenza(Integer partenza) {
		this.partenza = partenza;
	}

	public Integer getTempoDiSostaMinimo() {
		return tempoDiSostaMinimo;
	}

	public void setTempoDiSostaMinimo(Integer tempoDiSostaMinimo) {
		this.tempoDiSostaMinimo = tempoDiSostaMinimo;
	}

	public Integer getTempoDiSostaAddizionale() {
		return tempoDiSostaAddizionale;
	}

	public void setTempoDiSostaAddizionale(Integer tempoDiSostaAddizionale) {
		this.tempoDiSostaAddizionale = tempoDiSostaAddizionale;
	}

	public Integer getTempoDiSostaSupplementare() {
		return tempoDiSostaSupplementare;
	}

	public void setTempoDiSostaSupplementare(Integer tempoDiSostaSupplementare) {
		this.tempoDiSostaSupplementare = tempoDiSostaSupplementare;
	}

	public int getAsimmetriaPartenza() {
		return asimmetriaPartenza;
	}

	public void setAsimmetriaPartenza(int asimmetriaPartenza) {
		this.asimmetriaPartenza = asimmetriaPartenza;
	}

	public int getAsimmetriaArrivo() {
		return asimmetriaArrivo;
	}

	public void setAsimmetriaArrivo(int asimmetriaArrivo) {
		this.asimmetriaArrivo = asimmetriaArrivo;
	}

	public String getTipologiaPiazzamento1() {
		return tipologiaPiazzamento1;
	}

	public void setTipologiaPiazzamento1(String tipologiaPiazzamento1) {
		this.tipologiaPiazzamento1 = tipologiaPiazzamento1;
	}

	/**
	 * Null when the source stop had no first placement.
	 */
	public String getBinario1() {
		return binario1;
	}

	public void setBinario1(String binario1) {
		this.binario1 = binario1;
	}

	public String getTipologiaPiazzamento2() {
		return tipologiaPiazzamento2;
	}

	public void setTipologiaPiazzamento2(String tipologiaPiazzamento2) {
		this.tipologiaPiazzamento2 = tipologiaPiazzamento2;
	}

	public String getBinario2() {
		return binario2;
	}

	public void setBinario2(String binario2) {
		this.binario2 = binario2;
	}

	public Integer getTempoDiSostaMassimo() {
		return tempoDiSostaMassimo;
	}

	public void setTempoDiSostaMassimo(Integer tempoDiSostaMassimo) {
		this.tempoDiSostaMassimo = tempoDiSostaMassimo;
	}

	public Integer getArrivoPubblicato() {
		return arrivoPubblicato;
	}

	public void setArrivoPubblicato(Integer arrivoPubblicato) {
		this.arrivoPubblicato = arrivoPubblicato;
	}

	public Integer getPartenzaPubblicata() {
		return partenzaPubblicata;
	}

	public void setPartenzaPubblicata(Integer partenzaPubblicata) {
		this.partenzaPubblicata = partenzaPubblicata;
	}

	public boolean isOrarioInterpolato() {
		return orarioInterpolato;
	}

	public void setOrarioInterpolato(boolean orarioInterpolato) {
		this.orarioInterpolato = orarioInterpolato;
	}

	/**
	 * Null for objects built from stop data unless set afterwards.
	 */
	public XSFamigliaPerditempiStazione getFamigliaPerditempiStazione() {
		return famigliaPerditempiStazione;
	}

	public void setFamigliaPerditempiStazione(
			XSFamigliaPerditempiStazione famigliaPerditempiStazione) {
		this.famigliaPerditempiStazione = famigliaPerditempiStazione;
	}

	/**
	 * Null when the source stop had no arc data.
	 */
	public XSFamigliaPercorsoArco getFamigliaPercorsoArco() {
		return famigliaPercorsoArco;
	}

	public void setFamigliaPercorsoArco(XSFamigliaPercorsoArco famigliaPercorsoArco) {
		this.famigliaPercorsoArco = famigliaPercorsoArco;
	}



}
