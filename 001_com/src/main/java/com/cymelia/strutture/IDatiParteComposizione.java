/*
 * Contract for one composition part: copyable, comparable, describable per code, tagged with a
 * VehicleCategory, and reporting whether it was modified.
 */
package com.cymelia.strutture;

import com.cymelia.core.operators.Describable;

public interface IDatiParteComposizione extends Describable, Comparable<IDatiParteComposizione> {
	public enum VehicleCategory {
		coach,
		motorCoach,
		controlCabCoach,
		motorVehicles,
		freightWagon,
		other
	}

    IDatiParteComposizione copia();
	boolean setDescrizione(IDatiTipoCodice tipoCodice, String text);
	
    VehicleCategory getVehicleCategory();
    void setVehicleCategory(VehicleCategory category);

    boolean isModificato();
}
