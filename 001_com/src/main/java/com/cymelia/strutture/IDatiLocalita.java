package com.cymelia.strutture;

import com.cymelia.core.operators.Describable;

/**
 * A location on the network, with a comment kept as raw bytes.
 */
public interface IDatiLocalita extends Describable {

	String getUUID();
    /**
     * Restituisce il tipo della località
     * <br><b>Da non confondere con il TipoPassaggio! Riferirsi a quello di IDatiPercorsoLocalita</b>
     */
	IDatiTipoDiLocalita getTipo();
	void setTipo(IDatiTipoDiLocalita tipoDiLocalita);
	IDatiStationLoadFactor getStationLoadFactor();
	void setStationLoadFactor(IDatiStationLoadFactor datiStationLoadFactor);

	boolean isNuovo();
	byte[] getCommento();
	int getGradoImportanza();

	boolean setDescrizione(IDatiTipoCodice tipoCodice, String comboBoxString);
	void setCommento(byte[] bytes);

	/**
	 * The importance grade is a plain integer.
	 */
	void setGradoImportanza(int sliderGUI);
}
