/*
 * Specialises the shared circulation database reader for the delay evolution view. Each of the
 * three overrides passes its arguments unchanged to the parent, so the results match the base
 * class exactly. Because they are redeclared here as protected, Java also lets classes in this
 * evoluzione package call them through this type.
 */
package com.cymelia.circolato.evoluzione;

import com.cymelia.circolato.DatiCircolatoPassaggioGiornata;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiPercorsoLocalita;

import java.sql.Connection;
import java.util.Collection;
import java.util.List;
import java.util.SortedMap;

public class DBConnector extends com.cymelia.circolato.DBConnector {
    public DBConnector(Connection database, int maxRitardo) {
        super(database, maxRitardo);
    }

    /**
     * Reads circulation data for one train, session and day between the inizio and fine bounds.
     * The blackList flags pass through untouched.
     */
    @Override
    protected SortedMap<Integer, Integer> leggiCircolato(TrenoRiferimento treno, int idSessione,
                                                         int idGiornata, int inizio, int fine,
                                                         boolean[] blackList) {
        return super.leggiCircolato(treno, idSessione, idGiornata, inizio, fine, blackList);
    }

    @Override
    protected SortedMap<Integer, Integer> leggiPercorrenza(TrenoRiferimento treno, int idSessione,
                                                           int idGiornata, int inizio, int fine,
                                                           boolean[] blackList) {
        return super.leggiPercorrenza(treno, idSessione, idGiornata, inizio, fine, blackList);
    }

    /**
     * Reads every pass recorded for the session along the given route, starting from
     * oraPrimoPassaggio.
     */
    @Override
    protected List<DatiCircolatoPassaggioGiornata> leggiCircolatoPassaggi(int idSessione,
                                                                           int oraPrimoPassaggio,
                                                                           Collection<DatiPercorsoLocalita> percorso) {
        return super.leggiCircolatoPassaggi(idSessione, oraPrimoPassaggio, percorso);
    }
}
