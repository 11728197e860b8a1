/*
 * Describes a train family: its composition changes, listed or looked up by kilometrage, its
 * display colour, and its RTC calculation time and folder, which are set and reset together.
 */
package com.cymelia.strutture;

import java.awt.Color;
import java.util.List;

/**
 * A family of trains sharing path and composition changes.
 */
public interface IDatiFamigliaTreni {
	List<IDatiCambioComposizioneFamiglia> getCambiComposizione();
	IDatiCambioComposizioneFamiglia getCambiComposizione(int chilometraggio);
	int getID();
	Color getColor();
	void setColor(Color color);
	boolean isAllungamentiCalcolati();
	Long getRTCCalculationTime();
	String getRTCCalculationFolder();
	void setRTCCalculationTimeAndFolder(long rtcCalculationTime, String rtcCalculationFolder);
	void resetRTCCalculationTimeAndFolder();
}
