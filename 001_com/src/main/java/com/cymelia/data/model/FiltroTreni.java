/*
 * Describes one refresh for AscoltatoreDati.dataRefreshed: boolean flags for whole areas and sets
 * of ids or train references for single items. Fields are public and start false or empty, so
 * consumers can iterate any set without null checks.
 */
package com.cymelia.data.model;

import java.util.Collections;
import java.util.Set;

/**
 * Classe di filtraggio treni
 *
 */
public class FiltroTreni
{

    public boolean datiComuniModificati;
    public boolean infrastrutturaModificata;

    /**
     * Collections.EMPTY_SET is shared and immutable: adding to it throws
     * UnsupportedOperationException, so assign a new set before filling it.
     */
    public Set<Integer> rotabiliAggiornati = Collections.EMPTY_SET;
    public Set<Integer> corridoiModificati = Collections.EMPTY_SET;
    public Set<Integer> collezioniFiltro = Collections.EMPTY_SET;
    public Set<Integer> gruppiCollezioniFiltro = Collections.EMPTY_SET;
    public Set<Integer> periodicitaFiltro = Collections.EMPTY_SET;
    public boolean treniBloccatiModificati;
    public boolean famiglieBloccateModificate;
    /**
     * Membership uses TrenoRiferimento.equals, so these sets hold one reference per train id.
     */
    public Set<TrenoRiferimento> treniSelezionati = Collections.EMPTY_SET;
    public Set<Integer> idSelezionati = Collections.EMPTY_SET;
    public Set<TrenoRiferimento> treniModificati = Collections.EMPTY_SET;
    public Set<TrenoRiferimento> treniAggiunti = Collections.EMPTY_SET;
    public Set<Integer> collezioniAggiornate = Collections.EMPTY_SET;
    public Set<Integer> gruppiCollezioniAggiornati = Collections.EMPTY_SET;
    public Set<Integer> stazioniModificate = Collections.EMPTY_SET;
    public boolean reteModificata;
    public boolean ricaricaCompleta;
    public boolean orarioModificato;
    public boolean percorsiModificati;
    public boolean gruppiStazioniModificati;

    public FiltroTreni()
    {
        datiComuniModificati = false;
        infrastrutturaModificata = false;
        treniBloccatiModificati = false;
        famiglieBloccateModificate = false;
    }
}
