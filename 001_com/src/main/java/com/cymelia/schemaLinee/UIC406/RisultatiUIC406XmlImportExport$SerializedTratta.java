package com.cymelia.schemaLinee.UIC406;

import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiArco;
import com.cymelia.strutture.IDatiLinea;
import com.cymelia.strutture.IDatiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

class RisultatiUIC406XmlImportExport$SerializedTratta {

    /**
     * Descriptions are stored only for readability; deserialize rebuilds the section from the
     * numeric IDs.
     */
    private final String localita1;
    private final String localita2;
    private final String linea;
    private final int IDlocalita1;
    private final int IDlocalita2;
    private final int IDlinea;

    private final List<Integer> idsArchiDritti;
    private final List<Integer> idsArchiInversi;

    // Degli archi si serializzano solo gli ID
    private RisultatiUIC406XmlImportExport$SerializedTratta(Tratta tratta, IDatiTipoCodice datiTipoCodice) {
        localita1 = tratta.getLocalita1().getDescrizione(datiTipoCodice);
        localita2 = tratta.getLocalita2().getDescrizione(datiTipoCodice);
        linea = tratta.getLinea().getDescrizione(datiTipoCodice);
        // The direct and inverse lists keep their order, so the rebuilt section has its arcs in
        // the same order.
        idsArchiDritti = tratta.getArchiDritti().stream().map(a -> a.getID()).collect(Collectors.toList());
        idsArchiInversi = tratta.getArchiInversi().stream().map(a -> a.getID()).collect(Collectors.toList());
        IDlocalita1 = tratta.getLocalita1().getID();
        IDlocalita2 = tratta.getLocalita2().getID();
        IDlinea = tratta.getLinea().getID();
    }

    public static RisultatiUIC406XmlImportExport$SerializedTratta serialize(Tratta tratta, IDatiTipoCodice datiTipoCodice) {
        return new RisultatiUIC406XmlImportExport$SerializedTratta(tratta, datiTipoCodice);
    }

    /**
     * Returns null as soon as any station, the line or a single arc is missing from the maps, so
     * no partial section is ever built.
     */
    public Tratta deserialize(Map<Integer, DatiArco> archi,
            Map<Integer, DatiLocalita> localita, Map<Integer, DatiLinea> linee) {
        IDatiLocalita l1 = localita.get(IDlocalita1);
        if (Objects.isNull(l1)) {
            return null;
        }
        IDatiLocalita l2 = localita.get(IDlocalita2);
        if (Objects.isNull(l2)) {
            return null;
        }
        IDatiLinea l = linee.get(IDlinea);
        if (Objects.isNull(l)) {
            return null;
        }
        List<IDatiArco> dritti = new LinkedList<>();
        for (Integer id : idsArchiDritti) {
            DatiArco a = archi.get(id);
            if (Objects.isNull(a)) {
                return null;
            }
            dritti.add(a);
        }
        List<IDatiArco> invertiti = new LinkedList<>();
        for (Integer id : idsArchiInversi) {
            DatiArco a = archi.get(id);
            if (Objects.isNull(a)) {
                return null;
            }
            invertiti.add(a);
        }
        return new Tratta(l1, l2, l, dritti, invertiti);
    }

}
