/*
 * Holds one train's data: its composition changes (the inherited cambiComposizioneTreno list, each
 * keyed by the passage where it starts), its route as an ordered list of location passages, number
 * changes, and calculation metadata. Family queries return null or throw, because a single train
 * has no family. Composition edits work on the shared change list: setComposizioneTreno either
 * resets the list to one change from passage 1 or splits a change at a passage, and
 * shiftCambiComposizioneTreno moves start passages. The route is read live through
 * getPercorsoTreno and replaced in place through setPercorso.
 */
package com.cymelia.strutture;

import java.awt.Color;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DatiTrenoSingolo extends DatiTreno {

	public LinkedList<DatiCambioNumero> cambiNumero;
	
	/**
	 * Final, so getPercorsoTreno always returns this same live list and setPercorso replaces its
	 * contents instead of swapping the list.
	 */
	private final LinkedList<DatiPercorsoLocalita> datiPercorsoTreno = new LinkedList<DatiPercorsoLocalita>();
	public int idCategoria;
	public Integer idGestore;
	public Integer bufferPrima;
	
	public String utenteBlocco;
	
	public DatiTrenoSingolo() {
		this.cambiNumero = new LinkedList<DatiCambioNumero>();
	}	
	/**
	 * addAll copies element references, so later edits to the passed lists do not change this
	 * train's lists, but the elements themselves are shared.
	 */
	public DatiTrenoSingolo(List<DatiCambioComposizioneTreno> cambiTreno, List<DatiPercorsoLocalita> datiPercorso) {
		this.cambiNumero = new LinkedList<DatiCambioNumero>();
		this.cambiComposizioneTreno.addAll(cambiTreno);
		this.datiPercorsoTreno.addAll(datiPercorso);
	}
	/**
	 * Builds new list elements for number changes, composition changes and route entries through
	 * the copy constructor or copia(), so the lists are not shared; color and the other fields are
	 * assigned directly, and attribute entries are added into this train's own map.
	 */
	public DatiTrenoSingolo(DatiTrenoSingolo copia) {
		this.idTreno = copia.idTreno;
		this.idVersione = copia.idVersione;
		this.idCollezione = copia.idCollezione;
		this.nome = copia.nome;
		this.attivo = copia.attivo;
		this.idCategoria = copia.idCategoria;
		this.idGestore = copia.idGestore;
		this.bufferPrima = copia.bufferPrima;
		this.utenteBlocco = copia.utenteBlocco;
		this.getAttributi().putAll(copia.getAttributi());

		this.cambiNumero = new LinkedList<DatiCambioNumero>();
		for (DatiCambioNumero cambio : copia.cambiNumero) {
			cambiNumero.add(new DatiCambioNumero(cambio));
		}
		for (DatiCambioComposizioneTreno cambio : copia.cambiComposizioneTreno) {
			cambiComposizioneTreno.add(cambio.copia());
		}
		for (DatiPercorsoLocalita localita : copia.datiPercorsoTreno) {
			datiPercorsoTreno.add(localita.copia());
		}

		this.color = copia.color;
		this.allungamentiCalcolati = copia.allungamentiCalcolati;
		this.datiCalcoloTDP = copia.datiCalcoloTDP;

		this.rtcCalculationTime = copia.rtcCalculationTime;
		this.rtcCalculationFolder = copia.rtcCalculationFolder;
	}

	@Override
	public int getIDTreno() {
		return this.idTreno;
	}

	@Override
	public IDatiFamigliaTreni getFamigliaTreni() {
		// Always null; callers must handle a train with no family.
		return null;
	}

	/**
	 * This and the four family-passage accessors below always throw IllegalArgumentException, so
	 * check getFamigliaTreni() before calling them.
	 */
	@Override
	public Integer getProgressivaTrenoFamiglia() {
		throw new IllegalArgumentException("Su un treno singolo? sure?");
	}
	@Override
	public Integer getProgressivaTrenoFamigliaSimmetrico() {
		throw new IllegalArgumentException("Su un treno singolo? sure?");
	}

	@Override
	public Integer getDaPassaggioFamiglia() {
		throw new IllegalArgumentException("Su un treno singolo? sure?");
	}

	@Override
	public Integer getAPassaggioFamiglia() {
		throw new IllegalArgumentException("Su un treno singolo? sure?");
	}

	@Override
	public int getPassaggioTrenoDaPassaggioFamiglia(int passaggioFamiglia) {
		throw new IllegalArgumentException("Su un treno singolo? sure?");
	}

	/**
	 * The all flag is ignored; the result is a read-only view of the live list, so later edits
	 * made through other methods show in it.
	 */
	@Override
	public List<IDatiCambioComposizioneTreno> getComposizioneTreno(boolean all) {
		return Collections.unmodifiableList(this.cambiComposizioneTreno);
	}
	/**
	 * Returns the mutable live list; changes made through it act directly on this train.
	 */
	public LinkedList<DatiCambioComposizioneTreno> getComposizioneTreno() {
		return this.cambiComposizioneTreno;
	}

	@Override
	public void setComposizioneTreno(IDatiComposizione composizione) {
		// Replaces every existing change with one that starts at passage 1 and has a null
		// successor.
		cambiComposizioneTreno.clear();
		final DatiCambioComposizioneTreno cambio = new DatiCambioComposizioneTreno(1, null, composizione);
		cambiComposizioneTreno.add(cambio);
	}

	/**
	 * If one or more changes start exactly at passaggio, each of them gets the new composition.
	 * Otherwise the change whose span strictly contains passaggio is split: for example, changes
	 * starting at 1 and 10 with a request at 5 become 1, 5, 10. A passage that matches no start
	 * and falls inside no span adds nothing.
	 */
	@Override
	public void setComposizioneTreno(IDatiComposizione composizione, int passaggio) {
		DatiCambioComposizioneTreno editableCambio = null;
		//Cerchiamo un cambio che inizi esattamente al passaggio
		for (DatiCambioComposizioneTreno cambio : cambiComposizioneTreno) {
			if (cambio.getDaPassaggio() == passaggio) {
				editableCambio = cambio;
				editableCambio.setComposizione(composizione);
			}
		}
		if (editableCambio == null) {
			for (int i=0; i < cambiComposizioneTreno.size(); i++) {
				DatiCambioComposizioneTreno cambio = cambiComposizioneTreno.get(i);
				
				// Strict bounds: a passage equal to a change's start was already handled by the
				// first loop.
				if (cambio.getDaPassaggio() < passaggio && cambio.getAPassaggio() > passaggio) {
					DatiCambioComposizioneTreno cambioPrimaDelPassaggio = cambio;
					DatiCambioComposizioneTreno cambioDopoIlPassaggio;
					
					DatiCambioComposizioneTreno cambioDopoIlCambio = null;
					// The last change has no next one, so the new change gets a null successor.
					if (i < cambiComposizioneTreno.size() - 1) {
						cambioDopoIlCambio = cambiComposizioneTreno.get(i + 1);
					}
					cambioDopoIlPassaggio = new DatiCambioComposizioneTreno(passaggio, cambioDopoIlCambio, composizione);
					
					// The earlier change is linked to the new one before the insert, so the chain
					// stays in list order.
					cambioPrimaDelPassaggio.setSuccessivo(cambioDopoIlPassaggio);
					
					cambiComposizioneTreno.add(i + 1, cambioDopoIlPassaggio);
					// Returning here skips the first-passage check below, which is only reached
					// when no split was made.
					return;
				}
			}
		}
		//La prima composizione deve sempre iniziare dal primo passaggio
		if (cambiComposizioneTreno.getFirst().getDaPassaggio() != 1) {
			cambiComposizioneTreno.getFirst().setDaPassaggio(1);
		}
	}

	/**
	 * Adds shiftInSecondi to the change start passages. Nothing changes when there is at most one
	 * change or at most one route location.
	 */
	public void shiftCambiComposizioneTreno(int shiftInSecondi) {

		if (this.cambiComposizioneTreno.size() <= 1) {
			return;
		}
		if (this.datiPercorsoTreno.size() <= 1) {
			return;
		}
		// A positive shift moves only changes that start after passage 1, so the first stays
		// anchored: starts 1, 5, 10 with +2 become 1, 7, 12.
		if (shiftInSecondi > 0) {
			for (DatiCambioComposizioneTreno cambio : cambiComposizioneTreno) {
				if (cambio.getDaPassaggio() > 1) {
					cambio.setDaPassaggio(cambio.getDaPassaggio() + shiftInSecondi);
				}
			}
		} else {
			// A zero or negative shift moves every change. Starts 1, 5, 10 with -5 become -4, 0,
			// 5; the loop below drops the first change because the second starts below 2, leaving
			// 0, 5, which then becomes 1, 5.
			for (DatiCambioComposizioneTreno cambio : cambiComposizioneTreno) {
				cambio.setDaPassaggio(cambio.getDaPassaggio() + shiftInSecondi);
			}

			//togliamo i cambi di composizione temporanei
			while (cambiComposizioneTreno.size() > 1 && cambiComposizioneTreno.get(1).getDaPassaggio() < 2) {
				cambiComposizioneTreno.remove(0);
			}
			//rimettiamo a posto il inizio dei cambi di composizione
			cambiComposizioneTreno.get(0).setDaPassaggio(1);
		}
	}

	@Override
	public boolean setRotabiliTreno(List<IDatiRotabiliTreno> rotabili, int passaggio) {
		// Only the first change that starts exactly at passaggio is used. Each rotabile is passed
		// to setRotabile in list order; the method returns false if no change starts there.
		for (DatiCambioComposizioneTreno cambio : cambiComposizioneTreno) {
			if (cambio.getDaPassaggio() == passaggio) {
				for (IDatiRotabiliTreno rotabile : rotabili) {
					cambio.setRotabile(rotabile);
				}
				return true;
			}
		}
		return false;
	}
    @Override
	public void resetRotabili() {
		for (DatiCambioComposizioneTreno cambio : cambiComposizioneTreno) {
			cambio.resetRotabili();
		}
    }

    @Override
	public LinkedList<DatiPercorsoLocalita> getPercorsoTreno() {
		return this.datiPercorsoTreno;
	}

	public void setPercorso(List<DatiPercorsoLocalita> newPercorso) {
		if (newPercorso == this.datiPercorsoTreno)
			return;

		this.datiPercorsoTreno.clear();
		this.datiPercorsoTreno.addAll(newPercorso);
	}

	@Override
	public Color getColor(boolean convertiDefaultAColor) {
		// convertiDefaultAColor is ignored; the stored color is returned as is and may be null.
		return this.color;
	}
	@Override
	public void setColor(Color color) {
		this.color = color;
	}

	private boolean allungamentiCalcolati;
	public boolean isAllungamentiCalcolati() {
		return allungamentiCalcolati;
	}
	public void setAllungamentiCalcolati(boolean allungamentiCalcolati) {
		this.allungamentiCalcolati = allungamentiCalcolati;
	}

	/**
	 * Stays null until setRTCCalculationTimeAndFolder is called.
	 */
	private Long rtcCalculationTime;
	@Override
	public Long getRTCCalculationTime() {
		return rtcCalculationTime;
	}
	private String rtcCalculationFolder;
	@Override
	public String getRTCCalculationFolder() {
		return rtcCalculationFolder;
	}
	@Override
	public void setRTCCalculationTimeAndFolder(long calculationTime, String folder){
		this.rtcCalculationTime = calculationTime;
		this.rtcCalculationFolder = folder;
	}
	@Override
	public void resetRTCCalculationTimeAndFolder() {
		// Acts only after a time has been set, and it stores 0 and "" rather than null, so after a
		// reset the getter returns 0, not null.
		if(rtcCalculationTime != null) {
			rtcCalculationTime = 0L;
			rtcCalculationFolder = "";
		}
	}

	private String datiCalcoloTDP;
	@Override
	public String getDatiCalcoloTDP() {
		return this.datiCalcoloTDP;
	}
	@Override
	public void setDatiCalcoloTDP(String datiCalcoloTDP) {
		this.datiCalcoloTDP = datiCalcoloTDP;
	}
}
