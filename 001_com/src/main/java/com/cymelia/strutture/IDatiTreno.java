/*
 * Describes one train: whether it is active, its family and its place in it by progressive and
 * passage range, its composition changes and rolling stock from a given passage, its path of
 * localities, its colour, and stored RTC and TDP calculation data.
 */
package com.cymelia.strutture;

import java.awt.Color;
import java.util.LinkedList;
import java.util.List;

/**
 * A train, single or belonging to a family.
 */
public interface IDatiTreno {
	int getIDTreno();
	boolean isAttivo();
	IDatiFamigliaTreni getFamigliaTreni();
	Integer getProgressivaTrenoFamiglia();
	Integer getProgressivaTrenoFamigliaSimmetrico();
	Integer getDaPassaggioFamiglia();
	Integer getAPassaggioFamiglia();
	int getPassaggioTrenoDaPassaggioFamiglia(int passaggioFamiglia);
	List<IDatiCambioComposizioneTreno> getComposizioneTreno(boolean all);
	void setComposizioneTreno(IDatiComposizione composizione);
	void setComposizioneTreno(IDatiComposizione composizione, int daPassaggio);
	boolean setRotabiliTreno(List<IDatiRotabiliTreno> rotabili, int daPassaggio);
	void resetRotabili();
	LinkedList<DatiPercorsoLocalita> getPercorsoTreno();
	Color getColor(boolean considerareColoreFamiglia);
	void setColor(Color color);
	Long getRTCCalculationTime();
	String getRTCCalculationFolder();
	/**
	 * As with the family, the RTC time and folder are written in one call and cleared in one call.
	 */
	void setRTCCalculationTimeAndFolder(long calculationTime, String folder);
	void resetRTCCalculationTimeAndFolder();
	String getDatiCalcoloTDP();
	void setDatiCalcoloTDP(String datiCalcoloTDP);
}
