/*
 * Builds a snapshot of one train family for automatic timetabling. It reads the family's name,
 * cadence, first departures, trip counts, colour, category and a day-by-day running bitmask from
 * the timetable interface. The public constructor passes these scalar values through the private
 * all-fields constructor. It then fills the composition changes, the per-location route entries
 * and the family's trains, because those need per-element lookups. When no trainGroupsAggregation
 * is given, priority falls back to VERY_HIGH, the running time percentage falls back to 50, tracks
 * are not flexible, deltas are null and each location keeps its own maximum stop time.
 */
package com.cymelia.automaticTimetabling;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiCategoriaTreno;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiPeriodicitaFamiglia;
import com.cymelia.strutture.IDatiCambioComposizioneFamiglia;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TimeInterval;

import java.util.ArrayList;
import java.util.List;

public class XSAutoTTFamigliaTreni
{
	/**
	 * Used as the running time percentage whenever the public constructor gets a null
	 * trainGroupsAggregation.
	 */
	public static final float DEFAULT_MAX_RUNNING_TIME_PERCENTAGE = 50f;

	private int idFamiglia;
	private String nomeFamiglia;
	private AutoTTTrainGroupPriority priority;
	private int cadenza;
	private int partenzaPrimoTreno; // orario di partenza del primo treno della famiglia, ridotto alle 24 ore
	private int numeroCorse;
	private int partenzaPrimoTrenoSimmetrico; // orario di partenza del primo treno simmetrico, ridotto alle 24 ore
	private int numeroCorseSimmetrico;
	private AutoTTTipoScheduling tipoScheduling;
	private float maximumRunningTimePercentage;
	private String color;
	private String categoria;
	private String bitmask;
	private List<XSAutoTTComposizioneFamiglia> listComposizioniFamiglia;
	private List<XSAutoTTFamigliaPercorsoLocalita> listFamigliaPercorsoLocalita;
	private List<XSAutoTTTrenoFamiglia> listTrenoFamiglia;

	private XSAutoTTFamigliaTreni(int idFamiglia, String nomeFamiglia, AutoTTTrainGroupPriority priority, int cadenza,
			int partenzaPrimoTreno, int numeroCorse, int partenzaPrimoTrenoSimmetrico,
			int numeroCorseSimmetrico, AutoTTTipoScheduling tipoScheduling, float maximumRunningTimePercentage,
			String color, String categoria, String bitmask,
			List<XSAutoTTComposizioneFamiglia> listComposizioniFamiglia,
			List<XSAutoTTFamigliaPercorsoLocalita> listFamigliaPercorsoLocalita,
			List<XSAutoTTTrenoFamiglia> listTrenoFamiglia)
	{
		this.idFamiglia = idFamiglia;
		this.nomeFamiglia = nomeFamiglia;
		this.priority = priority;
		this.cadenza = cadenza;
		// Both first departure times are reduced modulo 86400 seconds, so a departure of 90000
		// (25:00) is stored as 3600 (01:00).
		this.partenzaPrimoTreno = partenzaPrimoTreno % 86400;
		this.numeroCorse = numeroCorse;
		this.partenzaPrimoTrenoSimmetrico = partenzaPrimoTrenoSimmetrico % 86400;
		this.numeroCorseSimmetrico = numeroCorseSimmetrico;
		this.tipoScheduling = tipoScheduling;
		this.maximumRunningTimePercentage = maximumRunningTimePercentage;
		this.color = color;
		this.categoria = categoria;
		this.bitmask = bitmask;
		this.listComposizioniFamiglia = listComposizioniFamiglia;
		this.listFamigliaPercorsoLocalita = listFamigliaPercorsoLocalita;
		this.listTrenoFamiglia = listTrenoFamiglia;
	}

	public XSAutoTTFamigliaTreni(InterfacciaOrario timetable, int idFamiglia, TimeInterval validity,
			TrainGroupsAggregation trainGroupsAggregation, IDatiTipoCodice tipoCodice, AutoTTTipoScheduling tipoScheduling)
	{
		// The category description is looked up only when the family has a category id; otherwise
		// the category stays null. The three lists are passed as null here and built below, once
		// the scalar fields are set.
		this(
				idFamiglia,
				timetable.getFamiglie().getNome(idFamiglia),
				trainGroupsAggregation == null ? AutoTTTrainGroupPriority.VERY_HIGH : trainGroupsAggregation.getPriority(),
				timetable.getFamiglie().getCadenza(idFamiglia),
				timetable.getFamiglie().getPartenzaPrimoTreno(idFamiglia),
				timetable.getFamiglie().getNumeroCorse(idFamiglia),
				timetable.getFamiglie().getPartenzaPrimoTrenoSimmetrico(idFamiglia),
				timetable.getFamiglie().getNumeroCorseSimmetrico(idFamiglia),
				tipoScheduling,
				trainGroupsAggregation == null ? DEFAULT_MAX_RUNNING_TIME_PERCENTAGE : trainGroupsAggregation.getMaximumRunningTimePercentage(),
				DatiCategoriaTreno.daColoreAStringaHex(timetable.getFamiglie().getColore(idFamiglia)),
				timetable.getFamiglie().getIdCategoria(idFamiglia) == null ? null : timetable.getAnagrafica().getCategorieTreno().getCategoria(timetable.getFamiglie().getIdCategoria(idFamiglia)).getDescrizione(tipoCodice),
				calcolaBitmask(timetable, idFamiglia, validity),
				null, // composizioni impostate subito dopo
				null, // percorso famiglia impostato subito dopo
				null // treni impostati subito dopo
				);

		// Each composition change keeps the passage it starts from and its composition description
		// in the requested code type.
		listComposizioniFamiglia = new ArrayList<XSAutoTTComposizioneFamiglia>();
		for(final IDatiCambioComposizioneFamiglia cambioComposizioneFamiglia : timetable.getFamiglie().getCambiComposizione(idFamiglia))
			listComposizioniFamiglia.add(
					new XSAutoTTComposizioneFamiglia(
							cambioComposizioneFamiglia.getDaPassaggio(),
							cambioComposizioneFamiglia.getComposizione().getDescrizione(tipoCodice)));

		listFamigliaPercorsoLocalita = new ArrayList<XSAutoTTFamigliaPercorsoLocalita>();
		for(final DatiFamigliaPercorsoLocalita datiFamigliaPercorsoLocalita : timetable.getFamiglie().getPercorsoLocalita(idFamiglia))
		{
			final Integer tempoDiSostaMassimo;
			// A non-null aggregation overrides the maximum stop time with one value for every
			// location of the route.
			if (trainGroupsAggregation == null)
				tempoDiSostaMassimo = datiFamigliaPercorsoLocalita.tempoDiSostaMassimo;
			else
				tempoDiSostaMassimo = trainGroupsAggregation.getMaximumStopTime();
			// The FIXED flag reads tipoScheduling, which this(...) has already set. The last flag
			// is true only when the aggregation has a non-blank stations string and a network
			// search for that string finds this location.
			listFamigliaPercorsoLocalita.add(new XSAutoTTFamigliaPercorsoLocalita(
					timetable,
					isFlexibleTrack(trainGroupsAggregation, datiFamigliaPercorsoLocalita.idLocalita),
					getPeriodicTimetableFlexibilityDelta(trainGroupsAggregation, datiFamigliaPercorsoLocalita.idLocalita),
					datiFamigliaPercorsoLocalita,
					trainGroupsAggregation, tempoDiSostaMassimo, tipoCodice, this.getTipoScheduling() == AutoTTTipoScheduling.FIXED,
					trainGroupsAggregation != null && trainGroupsAggregation.getStationsString() != null && !trainGroupsAggregation.getStationsString().trim().isEmpty()
							&& timetable.getRete().cercaLocalita(trainGroupsAggregation.getStationsString(), tipoCodice).contains(datiFamigliaPercorsoLocalita.idLocalita)
					));
		}

		// One entry per family train; each entry resolves its own placements from the timetable.
		this.listTrenoFamiglia = new ArrayList<XSAutoTTTrenoFamiglia>();
		for(final TrenoRiferimento trenoFamiglia : timetable.getFamiglie().getTreni(idFamiglia))
			listTrenoFamiglia.add(new XSAutoTTTrenoFamiglia(timetable, trenoFamiglia, tipoCodice));
	}

	/**
	 * Returns the flag of the first FlexibleTrack whose location matches. It returns false when
	 * there is no aggregation or no match.
	 */
	private boolean isFlexibleTrack(TrainGroupsAggregation trainGroupsAggregation, int idLocalita)
	{
		if (trainGroupsAggregation == null)
			return false;
		for (FlexibleTrack flexibleTrack : trainGroupsAggregation.getFlexibleTracks())
			if (flexibleTrack.getIdLocalita() == idLocalita)
				return flexibleTrack.isFlexibleTrack();
		return false;
	}

	/**
	 * Same lookup as isFlexibleTrack, but returns the matching entry's delta; null means no
	 * aggregation or no entry for this location.
	 */
	private Integer getPeriodicTimetableFlexibilityDelta(TrainGroupsAggregation trainGroupsAggregation, int idLocalita)
	{
		if (trainGroupsAggregation == null)
			return null;
		for (FlexibleTrack flexibleTrack : trainGroupsAggregation.getFlexibleTracks())
			if (flexibleTrack.getIdLocalita() == idLocalita)
				return flexibleTrack.getDelta();
		return null;
	}

	/**
	 * Only the first periodicity entry of the family is used. Its service bitmask is sampled for
	 * each day from the validity start (inclusive) to its end (exclusive). For example, start 2,
	 * end 5 and service days 2..4 = true, false, true give "101". An interval whose end is not
	 * after its start yields an empty string.
	 */
	private static String calcolaBitmask(InterfacciaOrario timetable, int idFamiglia, TimeInterval validity)
	{
		final DatiPeriodicitaFamiglia periodicitaFamiglia = timetable.getFamiglie().getPeriodicita(idFamiglia).getFirst();
		final boolean[] bitmaskPeriodicita = timetable.getServizi().getServizio(periodicitaFamiglia.idServizio).getBitmask();
		String bitmask = "";
		for (int giornata = validity.getGiornataInizio(); giornata < validity.getGiornataFine(); giornata++)
		{
			bitmask += (bitmaskPeriodicita[giornata] ? "1" : "0");
		}
		return bitmask;
	}

	public int getIdFamiglia()
	{
		return idFamiglia;
	}

	public String getNomeFamiglia()
	{
		return nomeFamiglia;
	}

	public AutoTTTipoScheduling getTipoScheduling()
	{
		return tipoScheduling;
	}

	public float getMaximumRunningTimePercentage()
	{
		return maximumRunningTimePercentage;
	}

	public List<XSAutoTTFamigliaPercorsoLocalita> getListFamigliaPercorsoLocalita()
	{
		// Returns the list held by this object, not a copy.
		return listFamigliaPercorsoLocalita;
	}
}
