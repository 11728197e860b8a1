/*
 * Background thread that opens the station layout window for one locality and passes it the
 * layer's code type and the locality id. shiftUp and ctrlUp run on the panel first. sblocca runs
 * last, outside the try, so the panel is released even when opening or casting the window fails.
 */
package com.cymelia.graforete2;

import com.cymelia.layoutStazione.LayoutStazione;
import com.cymelia.strutture.DatiLocalita;

class LayerInfrastrutturaClosure2 extends Thread {
	final DatiLocalita localita;
	final LayerInfrastruttura infrastruttura;

	LayerInfrastrutturaClosure2(LayerInfrastruttura infrastruttura, DatiLocalita localita) {
		this.infrastruttura = infrastruttura;
		this.localita = localita;
	}

	public void run() {
		this.infrastruttura.pannelloGrafico.shiftUp();
		this.infrastruttura.pannelloGrafico.ctrlUp();
		try {
			LayoutStazione stazCorrente = (LayoutStazione)this.infrastruttura.pannelloGrafico.trenoBase.openWindow("com.cymelia.layoutStazione.LayoutStazione");
			stazCorrente.updateTipoCodice(this.infrastruttura.tipoCodice);
			stazCorrente.setTipoCodiceELocalita(this.infrastruttura.tipoCodice, this.localita.idLocalita);
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.infrastruttura.pannelloGrafico.sblocca();
	}
}
