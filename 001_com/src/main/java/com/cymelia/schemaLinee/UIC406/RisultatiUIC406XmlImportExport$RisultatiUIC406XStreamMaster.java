package com.cymelia.schemaLinee.UIC406;

import com.cymelia.strutture.TimeInterval;
import com.cyrilia.microaggr.UIC406.UIC406Configuration;
import com.cyrilia.microaggr.UIC406.UIC406ResultsXmlImportExport$UIC406XResultsStreamMaster;

import java.util.Date;

public class RisultatiUIC406XmlImportExport$RisultatiUIC406XStreamMaster extends UIC406ResultsXmlImportExport$UIC406XResultsStreamMaster {

    public RisultatiUIC406XmlImportExport$RisultatiUIC406XStreamMaster() {
        // Only types from this package are let through the wildcard permission when reading.
        this.allowTypesByWildcard(new String[]{"com.cymelia.schemaLinee.UIC406.**"});
        this.alias("RisultatiUIC406", RisultatiUIC406XmlImportExport$ResultsBundle.class);
        this.alias("RisultatiCompressioneTratta", RisultatiUIC406XmlImportExport$SerializedRisultatiCompressioneTratta.class);
        this.alias("Tratta", RisultatiUIC406XmlImportExport$SerializedTratta.class);
        this.alias("UIC406Configuration", UIC406Configuration.class);
        this.alias("TimeInterval", TimeInterval.class);
        this.alias("Date", Date.class);
        // Writes these fields as XML attributes, not as child elements.
        this.aliasAttribute(UIC406Configuration.class, "fixDwellTimes", "fixDwellTimes");
        this.aliasAttribute(UIC406Configuration.class, "compressionStart", "compressionStart");
        this.aliasAttribute(UIC406Configuration.class, "compressionEnd", "compressionEnd");
        this.aliasAttribute(UIC406Configuration.class, "additionalTimeRate", "additionalTimeRate");
        this.aliasAttribute(RisultatiUIC406XmlImportExport$SerializedTratta.class, "IDlocalita1", "IDlocalita1");
        this.aliasAttribute(RisultatiUIC406XmlImportExport$SerializedTratta.class, "IDlocalita2", "IDlocalita2");
        this.aliasAttribute(RisultatiUIC406XmlImportExport$SerializedTratta.class, "IDlinea", "IDlinea");
        // Section entries sit directly under the root element, with no wrapping collection
        // element.
        this.addImplicitCollection(RisultatiUIC406XmlImportExport$ResultsBundle.class, "risultatiCompressioneTratte");
    }
}
