/*
 * Orders Indexed items alphabetically by the description, in the current code type, of the station
 * at their index; a null first argument sorts first. compare casts both arguments to Indexed, so
 * other types throw ClassCastException. setCodeType changes the order used by later comparisons.
 */
package com.cymelia.bulkreroute;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.Comparator;

class StationDescriptionComparator implements Comparator {

    private final InterfacciaOrario railData;
    private IDatiTipoCodice codeType;

    public StationDescriptionComparator(InterfacciaOrario database, IDatiTipoCodice codeType) {
        this.railData = database;
        this.codeType = codeType;
    }

    public void setCodeType(IDatiTipoCodice codeType) {
        this.codeType = codeType;
    }

    public int compareStations(Indexed first, Indexed second) {
        if (first == null) {
            return -1;
        }

        if (second == null) {
            return 1;
        }

        // String.compareTo is case-sensitive, so uppercase letters sort before lowercase ones.
        return railData.getInfrastructure().getStations().get(first.getIndex()).getDescrizione(codeType)
                .compareTo(railData.getInfrastructure().getStations().get(second.getIndex()).getDescrizione(codeType));

    }

    @Override
    public int compare(Object o1, Object o2) {
        return this.compareStations((Indexed) o1, (Indexed) o2);
    }
}
