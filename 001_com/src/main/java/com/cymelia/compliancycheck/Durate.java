/*
 * A value holder for a station pair, a duration and the reference trains linked to them.
 */
package com.cymelia.compliancycheck;

import com.cymelia.data.model.TrenoRiferimento;

import java.util.LinkedList;

public class Durate {
        public String stazionePartenza;
        public String stazioneDestinazione;
        public int durata;
        /**
         * Starts empty when the constructor gets a null train, otherwise it holds that one train.
         */
        public LinkedList<TrenoRiferimento> treni;

        public Durate(String stazionePartenza, String stazioneDestinazione, int durata, TrenoRiferimento treno) {
            this.stazionePartenza = stazionePartenza;
            this.stazioneDestinazione = stazioneDestinazione;
            this.durata = durata;
            treni = new LinkedList<TrenoRiferimento>();
            if(treno!=null)
                treni.add(treno);
        }
        
        @Override
        public boolean equals(Object obj) {
            try {
                Durate cmp = (Durate)obj;
                return this.stazionePartenza.equals(cmp.stazionePartenza) && this.stazioneDestinazione.equals(cmp.stazioneDestinazione) && cmp.durata==this.durata;
            } catch(Exception e) {
                return false;
            }
        }
    }
