/*
 * A thread that, for one DatiLocalita, calls shiftUp and ctrlUp on the layer's panel and then
 * opens the LayoutStazione window through its trenoBase. It passes the window the layer's
 * tipoCodice and the locality's id, and then calls sblocca on the owning Reticolare.
 */
package com.cymelia.reticolare2;

import com.cymelia.layoutStazione.LayoutStazione;
import com.cymelia.strutture.DatiLocalita;

class LayerReticolareClosure3 extends Thread
    {
        final DatiLocalita dl;
        final LayerReticolare layerReticolare;

        LayerReticolareClosure3(LayerReticolare reticolare, DatiLocalita localita)
        {
            this.layerReticolare = reticolare;
            dl = localita;
        }

        @Override
        public void run() 
        {            
            layerReticolare.pannelloGrafico.shiftUp();
            layerReticolare.pannelloGrafico.ctrlUp();
            // Any failure in opening, casting or setting up the window is only printed, and run
            // carries on.
            try 
            {                
                LayoutStazione stazione = (LayoutStazione)  layerReticolare.pannelloGrafico.trenoBase.openWindow("com.cymelia.layoutStazione.LayoutStazione");
                stazione.updateTipoCodice(layerReticolare.tipoCodice);
                stazione.setTipoCodiceELocalita(layerReticolare.tipoCodice,dl.idLocalita);                
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // sblocca runs whether or not the window opened. It is skipped only when the layer has
            // no Reticolare.
            if (layerReticolare.reticolare != null)
                layerReticolare.reticolare.sblocca();
            
        }
    }
