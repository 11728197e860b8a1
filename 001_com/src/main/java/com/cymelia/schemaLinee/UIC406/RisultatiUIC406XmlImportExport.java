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

public class RisultatiUIC406XmlImportExport {

    /**
     * One shared serializer, configured once when the class loads and used by every import and
     * export.
     */
    private static RisultatiUIC406XmlImportExport$RisultatiUIC406XStreamMaster MASTER;

    static {
        MASTER = new RisultatiUIC406XmlImportExport$RisultatiUIC406XStreamMaster();
    }

    /**
     * Writes the whole bundle to storeFile, replacing any existing content; an IOException is only
     * printed and is not passed on to the caller.
     */
    public static void toXml(String storeFile,
            UIC406Configuration conf,
            TimeInterval interval,
            boolean isPeakHour,
            Collection<RisultatiCompressioneTratta> tratte,
            IDatiTipoCodice coder) {
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(storeFile))) {
            RisultatiUIC406XmlImportExport$ResultsBundle bundle = new RisultatiUIC406XmlImportExport$ResultsBundle(conf, interval, isPeakHour, tratte, coder);
            String xml = MASTER.toXML(bundle);
            writer.write(xml);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null if the file cannot be read; the maps are not used here and are meant for
     * getRisultatiCompressioneTratte on the bundle.
     */
    public static RisultatiUIC406XmlImportExport$ResultsBundle fromXml(String storeFile,
            Map<Integer, DatiArco> archi,
            Map<Integer, DatiLocalita> localita,
            Map<Integer, DatiLinea> linee) {
        try {
            // This stream is never closed.
            FileInputStream reader = new FileInputStream(new File(storeFile));
            RisultatiUIC406XmlImportExport$ResultsBundle bundle = (RisultatiUIC406XmlImportExport$ResultsBundle) MASTER.fromXML(reader);
            return bundle;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
