/*
 * Holds one train of a family for automatic timetabling: its id and number, its progressive in the
 * family and in the symmetric family, the first and last family passages it runs, whether it is
 * active, and its placements. Each placement pairs a location name with an optional track
 * description. The timetable constructor reads the scalar values through the all-fields
 * constructor and then computes the placements, keeping only stations and stops. Setters let
 * callers overwrite any of the eight fields after construction.
 */
package com.cymelia.automaticTimetabling;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiPercorsoPiazzamento;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.ArrayList;
import java.util.List;

public class XSAutoTTTrenoFamiglia
{
	private int idTreno;
	private String numeroTreno;
	/**
	 * Integer rather than int, so both progressives can be null.
	 */
	private Integer progressivaTrenoFamiglia;
	private Integer progressivaTrenoFamigliaSimmetrico;
	private int daPassaggioFamiglia;
	private int aPassaggioFamiglia;
	private boolean isAttivo;
	private List<XSAutoTTDatiPercorsoPiazzamento> datiPercorsoPiazzamento;

	public XSAutoTTTrenoFamiglia(int idTreno, String numeroTreno, Integer progressivaTrenoFamiglia,
			Integer progressivaTrenoFamigliaSimmetrico, int daPassaggioFamiglia, int aPassaggioFamiglia,
			boolean isAttivo, List<XSAutoTTDatiPercorsoPiazzamento> datiPercorsoPiazzamento)
	{
		this.idTreno = idTreno;
		this.numeroTreno = numeroTreno;
		this.progressivaTrenoFamiglia = progressivaTrenoFamiglia;
		this.progressivaTrenoFamigliaSimmetrico = progressivaTrenoFamigliaSimmetrico;
		this.daPassaggioFamiglia = daPassaggioFamiglia;
		this.aPassaggioFamiglia = aPassaggioFamiglia;
		this.isAttivo = isAttivo;
		this.datiPercorsoPiazzamento = datiPercorsoPiazzamento;
	}

	/**
	 * The placements are assigned after this(...) because getPiazzamentiTreno is an instance
	 * method, and Java does not allow calling one in the arguments of an explicit constructor
	 * call.
	 */
	public XSAutoTTTrenoFamiglia(InterfacciaOrario timetable, TrenoRiferimento trenoRiferimento,
			IDatiTipoCodice tipoCodice)
	{
		this(
				trenoRiferimento.getIDTreno(),
				timetable.getTreni().getNumeroTreno(trenoRiferimento),
				trenoRiferimento.getProgressivaTrenoFamiglia(),
				trenoRiferimento.getProgressivaTrenoFamigliaSimmetrico(),
				timetable.getTreni().getProgressivaInizio(trenoRiferimento),
				timetable.getTreni().getProgressivaFine(trenoRiferimento),
				timetable.getTreni().isAttivo(trenoRiferimento),
				null // lo imposto subito dopo
		);
		this.datiPercorsoPiazzamento = getPiazzamentiTreno(timetable, trenoRiferimento, tipoCodice);
	}

	/**
	 * Returns null, not an empty list, in two cases: the train has no placement map, or none of
	 * its placements falls on a station or stop. Callers must therefore check for null. Entries
	 * follow the iteration order of the map's values().
	 */
	private final List<XSAutoTTDatiPercorsoPiazzamento> getPiazzamentiTreno(InterfacciaOrario timetable, TrenoRiferimento trenoRiferimento, IDatiTipoCodice tipoCodice)
	{
		if (timetable.getTreni().getPiazzamenti(trenoRiferimento) == null)
			return null;
		List<XSAutoTTDatiPercorsoPiazzamento> datiPercorsoPiazzamento = new ArrayList<XSAutoTTDatiPercorsoPiazzamento>();
		for (final DatiPercorsoPiazzamento datiPercorsoPiazzamentoDelTreno : timetable.getTreni().getPiazzamenti(trenoRiferimento).values())
		{
			// passaggioFamiglia is 1-based, so passage 1 reads index 0 of the family route of the
			// train's own family.
			final int idLocalita = timetable.getFamiglie().getPercorsoLocalita(trenoRiferimento.getIDFamiglia()).get(datiPercorsoPiazzamentoDelTreno.passaggioFamiglia - 1).idLocalita;
			// Locations that are neither a station nor of a stop type are skipped, so the result
			// can be shorter than the placement map.
			if (timetable.getRete().isStazione(idLocalita) || timetable.getRete().getTipoDiLocalita(idLocalita).isFermata())
				datiPercorsoPiazzamento.add(new XSAutoTTDatiPercorsoPiazzamento(
						timetable.getRete().getNomeLocalita(idLocalita, tipoCodice.getID()),
						datiPercorsoPiazzamentoDelTreno.idBinario == null ? null : timetable.getLocalita().getDescrizioneBinario(idLocalita,
								datiPercorsoPiazzamentoDelTreno.idBinario, tipoCodice.getID())));
		}
		return datiPercorsoPiazzamento.isEmpty() ? null : datiPercorsoPiazzamento;
	}

	public int getIdTreno()
	{
		return idTreno;
	}

	public void setIdTreno(int idTreno)
	{
		this.idTreno = idTreno;
	}

	public String getNumeroTreno()
	{
		return numeroTreno;
	}

	public void setNumeroTreno(String numeroTreno)
	{
		this.numeroTreno = numeroTreno;
	}

	public Integer getProgressivaTrenoFamiglia()
	{
		return progressivaTrenoFamiglia;
	}

	public void setProgressivaTrenoFamiglia(Integer progressivaTrenoFamiglia)
	{
		this.progressivaTrenoFamiglia = progressivaTrenoFamiglia;
	}

	public Integer getProgressivaTrenoFamigliaSimmetrico()
	{
		return progressivaTrenoFamigliaSimmetrico;
	}

	public void setProgressivaTrenoFamigliaSimmetrico(Integer progressivaTrenoFamigliaSimmetrico)
	{
		this.progressivaTrenoFamigliaSimmetrico = progressivaTrenoFamigliaSimmetrico;
	}

	public int getDaPassaggioFamiglia()
	{
		return daPassaggioFamiglia;
	}

	public void setDaPassaggioFamiglia(int daPassaggioFamiglia)
	{
		this.daPassaggioFamiglia = daPassaggioFamiglia;
	}

	public int getaPassaggioFamiglia()
	{
		return aPassaggioFamiglia;
	}

	public void setaPassaggioFamiglia(int aPassaggioFamiglia)
	{
		this.aPassaggioFamiglia = aPassaggioFamiglia;
	}

	public boolean isTrenoAttivo()
	{
		return isAttivo;
	}

	public void setIsAttivo(boolean isAttivo)
	{
		this.isAttivo = isAttivo;
	}

	public List<XSAutoTTDatiPercorsoPiazzamento> getDatiPercorsoPiazzamento()
	{
		return datiPercorsoPiazzamento;
	}

	public void setDatiPercorsoPiazzamento(List<XSAutoTTDatiPercorsoPiazzamento> datiPercorsoPiazzamento)
	{
		this.datiPercorsoPiazzamento = datiPercorsoPiazzamento;
	}
}
