/*
 * Saves UIC406 compression results to an XML file and reads them back through one shared stream
 * master configured with aliases for the bundle types. On write, each RisultatiCompressioneTratta
 * becomes a SerializedRisultatiCompressioneTratta, which keeps its results but reduces its tratta
 * to locality, line and arc IDs plus readable descriptions. On read, the file yields a
 * ResultsBundle that is still in serialized form. getRisultatiCompressioneTratte then rebuilds the
 * tratte against the caller's arc, locality and line maps, so those maps need the same IDs that
 * were present at write time.
 */
package com.cymelia.schemaLinee.UIC406;

import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TimeInterval;
import com.cyrilia.microaggr.UIC406.UIC406Configuration;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import com.cymelia.strutture.IDatiArco;
import com.cymelia.strutture.IDatiLinea;
import com.cymelia.strutture.IDatiLocalita;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import com.cyrilia.microaggr.UIC406.LineSectionResults;
import com.cyrilia.microaggr.UIC406.UIC406ResultsXmlImportExport;
import java.util.Date;

public class RisultatiUIC406XmlImportExport {

    /**
     * Built once when the class loads and shared by every toXml and fromXml call.
     */
    private static RisultatiUIC406XStreamMaster MASTER;

    static {
        MASTER = new RisultatiUIC406XStreamMaster();
    }

    public static void toXml(String storeFile,
            UIC406Configuration conf,
            TimeInterval interval,
            boolean isPeakHour,
            Collection<RisultatiCompressioneTratta> tratte,
            IDatiTipoCodice coder) {
        // FileWriter replaces any existing file and uses the platform default charset.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(storeFile))) {
            ResultsBundle bundle = new ResultsBundle(conf, interval, isPeakHour, tratte, coder);
            String xml = MASTER.toXML(bundle);
            writer.write(xml);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the bundle in serialized form; the tratte are rebuilt only when
     * getRisultatiCompressioneTratte is called with lookup maps. Only IOException is caught here,
     * and it yields null.
     */
    public static ResultsBundle fromXml(String storeFile,
            Map<Integer, DatiArco> archi,
            Map<Integer, DatiLocalita> localita,
            Map<Integer, DatiLinea> linee) {
        try {
            FileInputStream reader = new FileInputStream(new File(storeFile));
            // The cast throws ClassCastException if the file's root object is not a ResultsBundle.
            return (ResultsBundle) MASTER.fromXML(reader);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

	/**
	 * Stores a Tratta as IDs so it can be written without the full infrastructure objects.
	 */
	static class SerializedTratta {

	    /**
	     * Descriptions are rendered with the given codes; deserialize ignores them and rebuilds
	     * the tratta from the IDs below.
	     */
	    private final String localita1;
	    private final String localita2;
	    private final String linea;
	    private final int IDlocalita1;
	    private final int IDlocalita2;
	    private final int IDlinea;

	    /**
	     * Arc IDs in the tratta's order, kept separately for each direction.
	     */
	    private final List<Integer> idsArchiDritti;
	    private final List<Integer> idsArchiInversi;

	    // Degli archi si serializzano solo gli ID
	    private SerializedTratta(Tratta tratta, IDatiTipoCodice datiTipoCodice) {
	        localita1 = tratta.getLocalita1().getDescrizione(datiTipoCodice);
	        localita2 = tratta.getLocalita2().getDescrizione(datiTipoCodice);
	        linea = tratta.getLinea().getDescrizione(datiTipoCodice);
	        idsArchiDritti = tratta.getArchiDritti().stream().map(a -> a.getID()).collect(Collectors.toList());
	        idsArchiInversi = tratta.getArchiInversi().stream().map(a -> a.getID()).collect(Collectors.toList());
	        IDlocalita1 = tratta.getLocalita1().getID();
	        IDlocalita2 = tratta.getLocalita2().getID();
	        IDlinea = tratta.getLinea().getID();
	    }

	    public static SerializedTratta serialize(Tratta tratta, IDatiTipoCodice datiTipoCodice) {
	        return new SerializedTratta(tratta, datiTipoCodice);
	    }

	    /**
	     * Looks up each stored ID in the given maps and returns null as soon as any locality, line
	     * or arc is absent, rather than building a partial Tratta. Arc order is restored as
	     * stored.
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

	/**
	 * Holds one results entry with its tratta in ID form; the two LineSectionResults are written
	 * as they are.
	 */
	static class SerializedRisultatiCompressioneTratta {

	    private final SerializedTratta tratta;
	    private final LineSectionResults resultsDritti;
	    private final LineSectionResults resultsInversi;

	    private SerializedRisultatiCompressioneTratta(RisultatiCompressioneTratta tratta, IDatiTipoCodice datiTipoCodice) {
	        this.tratta = SerializedTratta.serialize(tratta.getTratta(), datiTipoCodice);
	        this.resultsDritti = tratta.getResultsDritti();
	        this.resultsInversi = tratta.getResultsInversi();
	    }

	    public static SerializedRisultatiCompressioneTratta serialize(RisultatiCompressioneTratta tratta, IDatiTipoCodice datiTipoCodice) {
	        return new SerializedRisultatiCompressioneTratta(tratta, datiTipoCodice);
	    }

	    /**
	     * Returns null when the tratta cannot be rebuilt, so the list from
	     * getRisultatiCompressioneTratte can contain null entries.
	     */
	    public RisultatiCompressioneTratta deserialize(Map<Integer, DatiArco> archi,
	            Map<Integer, DatiLocalita> localita, Map<Integer, DatiLinea> linee) {
	        Tratta t = tratta.deserialize(archi, localita, linee);
	        if (Objects.nonNull(t)) {
	            return new RisultatiCompressioneTratta(t, this.resultsDritti, this.resultsInversi);
	        }
	        return null;
	    }

	}

	/**
	 * Root object of the XML file: the run settings plus every tratta result.
	 */
	public static class ResultsBundle {

	    private final TimeInterval timeInterval;
	    private final UIC406Configuration configuration;
	    private final boolean peakHour;
	    private final List<SerializedRisultatiCompressioneTratta> risultatiCompressioneTratte;

	    public ResultsBundle(UIC406Configuration conf, TimeInterval interval,
	            boolean isPeakHour,
	            Collection<RisultatiCompressioneTratta> tratte, IDatiTipoCodice coder) {
	        this.timeInterval = interval;
	        this.configuration = conf;
	        this.peakHour = isPeakHour;
	        // Each result is converted at construction, and the coder is used only for the tratta
	        // descriptions.
	        this.risultatiCompressioneTratte = tratte.stream().map(t -> SerializedRisultatiCompressioneTratta.serialize(t, coder)).collect(Collectors.toList());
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
	     * Rebuilds on every call, so each call creates new objects; entries whose IDs are not in
	     * the maps come back as null.
	     */
	    public List<RisultatiCompressioneTratta> getRisultatiCompressioneTratte(Map<Integer, DatiArco> archi,
	            Map<Integer, DatiLocalita> localita, Map<Integer, DatiLinea> linee) {
	        return risultatiCompressioneTratte.stream().map(s -> s.deserialize(archi, localita, linee)).collect(Collectors.toList());
	    }

	}

	/**
	 * Adds element names for the bundle types on top of the inherited setup.
	 */
	public static class RisultatiUIC406XStreamMaster extends UIC406ResultsXmlImportExport.UIC406XResultsStreamMaster {

	    public RisultatiUIC406XStreamMaster() {
	        // Lets XStream read back types from this package and its subpackages.
	        this.allowTypesByWildcard(new String[]{"com.cymelia.schemaLinee.UIC406.**"});
	        // Short element names replace fully qualified class names, so renaming one stops files
	        // written with the old name from being read.
	        this.alias("RisultatiUIC406", ResultsBundle.class);
	        this.alias("RisultatiCompressioneTratta", SerializedRisultatiCompressioneTratta.class);
	        this.alias("Tratta", SerializedTratta.class);
	        this.alias("UIC406Configuration", UIC406Configuration.class);
	        this.alias("TimeInterval", TimeInterval.class);
	        this.alias("Date", Date.class);
	        // Registers these fields under their own names, so their written names stay fixed.
	        this.aliasAttribute(UIC406Configuration.class, "fixDwellTimes", "fixDwellTimes");
	        this.aliasAttribute(UIC406Configuration.class, "compressionStart", "compressionStart");
	        this.aliasAttribute(UIC406Configuration.class, "compressionEnd", "compressionEnd");
	        this.aliasAttribute(UIC406Configuration.class, "additionalTimeRate", "additionalTimeRate");
	        this.aliasAttribute(SerializedTratta.class, "IDlocalita1", "IDlocalita1");
	        this.aliasAttribute(SerializedTratta.class, "IDlocalita2", "IDlocalita2");
	        this.aliasAttribute(SerializedTratta.class, "IDlinea", "IDlinea");
	        // Tratta results appear directly under the root element, without a wrapping list
	        // element.
	        this.addImplicitCollection(ResultsBundle.class, "risultatiCompressioneTratte");
	    }
	}
}
