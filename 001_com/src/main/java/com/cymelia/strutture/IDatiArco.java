/*
 * Contract for an arc: UUID, a settable type, its line id and progressive position, a UsoArco
 * code, a new flag and per-code descriptions.
 */
package com.cymelia.strutture;

import com.cymelia.core.operators.Describable;

public interface IDatiArco extends Describable {
	public enum UsoArco {
		DN,
		DC,
		IN,
		IC
	}
	
    /**
     * Restituisce l'UUID dell'arco.
     */
    String getUUID();
    IDatiTipoDiArco getTipo();
    void setTipo(IDatiTipoDiArco tipo);

	Integer getIDLinea();
	Integer getProgressivaLinea();

	UsoArco getUsoArco();
    
	boolean isNuovo();
	boolean setDescrizione(IDatiTipoCodice tipoCodice, String string);
}
