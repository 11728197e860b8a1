package com.cymelia.strutture;

import java.util.HashMap;

/**
 * The time extensions of one passage of a route, by extension type id (see DatiTipoAllungamento).
 */
public class DatiAllungamentoPercorso
{
    /**
     * Keys are extension type ids; stop and running-time extensions are kept in separate maps.
     */
    public HashMap<Integer, Integer> allungamentiSosta = new HashMap<Integer, Integer>();
    public HashMap<Integer, Integer> allungamentiPercorrenza = new HashMap<Integer, Integer>();

    public DatiAllungamentoPercorso()
    {
    }
}
