/*
 * Writes the fixed, movable and optional train groups for a time interval to an XML file, after
 * first checking the movable groups against minimum running times. export walks the stops of every
 * movable group; if a planned time between two consecutive stops is shorter than the matching MRT,
 * it reports the failure to the listener and stops. Otherwise it builds one XSAutoTTFamigliaTreni
 * per group, tagged with its scheduling type, wraps them with the reoccupation time, the code-type
 * description, the day count and the start date, and writes the result to exportFile with toXML.
 * On success done notifies the listener; other failures are returned as the result of export.
 */
package com.cymelia.automaticTimetabling;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.IDatiCambioComposizioneFamiglia;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TimeInterval;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class ExportFamiglieAutoTTThread {

	/**
	 * Passed as is into XSAutoTTDatiFamiglie for every export.
	 */
	private static final int SINGLE_TRACK_REOCCUPATION_TIME = 60;

	private InterfacciaOrario io;
	private IDatiTipoCodice tipoCodice;
	private Collection<Integer> collectionIdFamiglieFixed;
	private Collection<TrainGroupsAggregation> aggregazioniFamiglieMovable;
	private Collection<TrainGroupsAggregation> aggregazioniFamiglieOptional;
	private String exportFile;
	private TimeInterval interval;
	private AutoTTExportListener exportListener;
	private List<MRT> mrts;

	public ExportFamiglieAutoTTThread(InterfacciaOrario io, AutoTTExportListener l, String file,
									  IDatiTipoCodice t, TimeInterval i, Collection<Integer> freezed, 
			                          Collection<TrainGroupsAggregation>movable, 
			                          Collection<TrainGroupsAggregation> optional, List<MRT> mrts)
	{
		this.io = io;
		tipoCodice = t;
		collectionIdFamiglieFixed = freezed;
		aggregazioniFamiglieMovable = movable;
		aggregazioniFamiglieOptional = optional;
		exportFile=file;
		interval=i;
		exportListener=l;
		this.mrts = mrts;
	}
	
	protected Object export()
	{
		// Only these three inputs are checked here; a null movable or optional collection instead
		// throws inside the try and is returned by the catch below.
		if(io != null && tipoCodice != null && collectionIdFamiglieFixed != null)
		{
			try {
				for(TrainGroupsAggregation aggr : aggregazioniFamiglieMovable)
				{
					for(int famigliaID : io.getGestoreFamiglie().getIdFamiglie(aggr.getTrainGroupsString()))
					{
						final XSAutoTTFamigliaTreni mov = new XSAutoTTFamigliaTreni(io, famigliaID, interval, aggr,
                            tipoCodice, AutoTTTipoScheduling.MOVABLE);
						// The composition used for the MRT lookup comes from the group's first
						// composition change; an empty list throws and is returned by the outer
						// catch.
						final IDatiCambioComposizioneFamiglia famiglia = io
								.getGestoreFamiglie().getCambiComposizione(famigliaID).get(0);
						XSAutoTTFamigliaPercorsoLocalita previousPercorso = null;
						for(XSAutoTTFamigliaPercorsoLocalita percorso : mov.getListFamigliaPercorsoLocalita()) {
							if (previousPercorso != null) {
								// Planned time is the arrival at this stop minus the departure
								// from the previous one: a departure at 3600 and an arrival at
								// 3900 give 300, so an MRT of 360 fails the check.
								int plannedTDP = percorso.getArrivo().intValue() - previousPercorso.getPartenza().intValue();
								final MRT matchingMRT = getMatchingMRT(famiglia.getComposizione().getID(),
										previousPercorso.getIdArcoUscenate(), previousPercorso.getTipoPassaggio(),
										percorso.getTipoPassaggio(),
										previousPercorso.getIdBinario1(), percorso.getIdBinario1());
								if (matchingMRT != null && matchingMRT.getMrt() > plannedTDP) {
									exportListener.esportazioneFallitaTreni(new RuntimeException(
											MessageFormat.format("MRTs not coherent: train group #{0}, plannedTDP {1}, mrt {2}",
											famigliaID, plannedTDP, matchingMRT.getMrt())));
									// Returning null here skips done, so the listener gets only
									// the failure call and the caller gets the same null as on
									// success.
									return null;
								}
							}
							previousPercorso = percorso;
						}
					}
				}
				
				final List<XSAutoTTFamigliaTreni> l = new ArrayList<>();
				for(Integer idFamiglia : collectionIdFamiglieFixed)
				{
					l.add(new XSAutoTTFamigliaTreni(io, idFamiglia, interval, null, tipoCodice, AutoTTTipoScheduling.FIXED));
				}
				for(TrainGroupsAggregation aggGruppi : aggregazioniFamiglieMovable)
				{
					for(Integer idGruppi : io.getGestoreFamiglie().getIdFamiglie(aggGruppi.getTrainGroupsString()))
					{
						l.add(new XSAutoTTFamigliaTreni(io, idGruppi, interval, aggGruppi, tipoCodice, AutoTTTipoScheduling.MOVABLE));
					}
				}
				for(TrainGroupsAggregation aggGruppi : aggregazioniFamiglieOptional)
				{
					for(Integer idGruppi : io.getGestoreFamiglie().getIdFamiglie(aggGruppi.getTrainGroupsString()))
					{
						l.add(new XSAutoTTFamigliaTreni(io, idGruppi, interval, aggGruppi, tipoCodice, AutoTTTipoScheduling.OPTIONAL));
					}
				}
				
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
				final XSAutoTTDatiFamiglie datiFamiglie = new XSAutoTTDatiFamiglie(l,SINGLE_TRACK_REOCCUPATION_TIME,
						tipoCodice.getDescrizione(),
						interval.getGiornataFine()-interval.getGiornataInizio()+1, sdf.format(interval.getDataInizio()));
				FamiglieAutoTTXStream xstream = new FamiglieAutoTTXStream();
				try {
					FileOutputStream file = new FileOutputStream(exportFile);
					xstream.toXML(datiFamiglie, file);
					file.close();
				} catch (IOException ex) {
					// A file error is returned without notifying the listener.
					return ex;
				}			
			} catch (Exception e) {
				e.printStackTrace();
				return e;
			}
			this.done();
			return null;
		}
		else
		{
			Exception e = new Exception("Invalid input data");
			return e;
		}
	}
	
	/**
	 * If the completion callback throws, the exception is passed to the listener's file-failure
	 * callback instead.
	 */
	protected void done() {
		try{
			exportListener.esportazioneCompletata();
		}catch(Exception x)
		{
			//In caso di errore avverti la GUI
			exportListener.esportazioneFallitaFile(x);
		}
	}

	/**
	 * Looks for an MRT with the same arc, composition and both tracks; the two passage-type
	 * conditions match when both sides agree on being a pass, with PASS and DESIRED_PASS both
	 * counting as a pass.
	 */
	private MRT getMatchingMRT(int idComposizione, Integer idArco, AutoTTTipoPassaggio daPassaggio,
							   AutoTTTipoPassaggio aPassaggio, Integer idBinarioProvenienza, Integer idBinarioDestinazione)
	{
		for (MRT mrt : mrts) {
			if (Objects.equals(mrt.getIdBinarioProvenienza(), idBinarioProvenienza) &&
					Objects.equals(mrt.getIdBinarioDestinazione(),idBinarioDestinazione) &&
					// match solo se mrt e daPassaggio sono entrambi transiti o entrambi non transiti
					!(mrt.getDaTipoPassaggio().isTransito() ^
							(daPassaggio == AutoTTTipoPassaggio.PASS
									| daPassaggio == AutoTTTipoPassaggio.DESIRED_PASS)) &&
					// match solo se mrt e aPassaggio sono entrambi transiti o entrambi non transiti
					!(mrt.getATipoPassaggio().isTransito() ^
							(aPassaggio == AutoTTTipoPassaggio.PASS
									| aPassaggio == AutoTTTipoPassaggio.DESIRED_PASS)) &&
					Objects.equals(mrt.getIdArco(), idArco) &&
					mrt.getIdComposizione() == idComposizione) {
				return mrt;
			}
		}
		// Fallback for entries whose two tracks are both null: these match any tracks, and only
		// the arc, the composition and the departure passage type are compared.
		for (MRT mrt : mrts) {
			if (Objects.equals(mrt.getIdBinarioProvenienza(), null) &&
					Objects.equals(mrt.getIdBinarioDestinazione(),null) &&
					// match solo se mrt e daPassaggio sono entrambi transiti o entrambi non transiti
					!(mrt.getDaTipoPassaggio().isTransito() ^ (daPassaggio == AutoTTTipoPassaggio.PASS |
							daPassaggio == AutoTTTipoPassaggio.DESIRED_PASS)) &&
					Objects.equals(mrt.getIdArco(), idArco) &&
					mrt.getIdComposizione() == idComposizione) {
				return mrt;
			}
		}
		return null;
	}

}
