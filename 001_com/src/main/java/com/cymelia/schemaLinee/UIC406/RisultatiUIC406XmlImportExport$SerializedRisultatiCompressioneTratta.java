package com.cymelia.schemaLinee.UIC406;

import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cyrilia.microaggr.UIC406.LineSectionResults;

import java.util.Map;
import java.util.Objects;

class RisultatiUIC406XmlImportExport$SerializedRisultatiCompressioneTratta {

    private final RisultatiUIC406XmlImportExport$SerializedTratta tratta;
    private final LineSectionResults resultsDritti;
    private final LineSectionResults resultsInversi;

    /**
     * The results objects are kept by reference; only the section is converted.
     */
    private RisultatiUIC406XmlImportExport$SerializedRisultatiCompressioneTratta(RisultatiCompressioneTratta tratta, IDatiTipoCodice datiTipoCodice) {
        this.tratta = RisultatiUIC406XmlImportExport$SerializedTratta.serialize(tratta.getTratta(), datiTipoCodice);
        this.resultsDritti = tratta.getResultsDritti();
        this.resultsInversi = tratta.getResultsInversi();
    }

    public static RisultatiUIC406XmlImportExport$SerializedRisultatiCompressioneTratta serialize(RisultatiCompressioneTratta tratta, IDatiTipoCodice datiTipoCodice) {
        return new RisultatiUIC406XmlImportExport$SerializedRisultatiCompressioneTratta(tratta, datiTipoCodice);
    }

    public RisultatiCompressioneTratta deserialize(Map<Integer, DatiArco> archi,
            Map<Integer, DatiLocalita> localita, Map<Integer, DatiLinea> linee) {
        // A section whose stations, line or arcs can no longer be found yields null and not a
        // partial result.
        Tratta t = tratta.deserialize(archi, localita, linee);
        if (Objects.nonNull(t)) {
            return new RisultatiCompressioneTratta(t, this.resultsDritti, this.resultsInversi);
        }
        return null;
    }

}
