package com.cymelia.schemaLinee.UIC406;

import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TimeInterval;
import com.cyrilia.microaggr.UIC406.UIC406Configuration;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class RisultatiUIC406XmlImportExport$ResultsBundle {

    private final TimeInterval timeInterval;
    private final UIC406Configuration configuration;
    private final boolean peakHour;
    private final List<RisultatiUIC406XmlImportExport$SerializedRisultatiCompressioneTratta> risultatiCompressioneTratte;

    /**
     * Each section is converted on construction into its serializable form, with arcs kept as IDs
     * only.
     */
    public RisultatiUIC406XmlImportExport$ResultsBundle(UIC406Configuration conf, TimeInterval interval,
            boolean isPeakHour,
            Collection<RisultatiCompressioneTratta> tratte, IDatiTipoCodice coder) {
        this.timeInterval = interval;
        this.configuration = conf;
        this.peakHour = isPeakHour;
        this.risultatiCompressioneTratte = tratte.stream().map(t -> RisultatiUIC406XmlImportExport$SerializedRisultatiCompressioneTratta.serialize(t, coder)).collect(Collectors.toList());
    }

    public UIC406Configuration getConfiguration() {
        return configuration;
    }

    public TimeInterval getTimeInterval() {
        return timeInterval;
    }

    public boolean isPeakHour() {
        return peakHour;
    }

    /**
     * Rebuilds the sections against the given maps; a section that cannot be resolved shows up as
     * a null entry, not as a missing one.
     */
    public List<RisultatiCompressioneTratta> getRisultatiCompressioneTratte(Map<Integer, DatiArco> archi,
            Map<Integer, DatiLocalita> localita, Map<Integer, DatiLinea> linee) {
        return risultatiCompressioneTratte.stream().map(s -> s.deserialize(archi, localita, linee)).collect(Collectors.toList());
    }

}
