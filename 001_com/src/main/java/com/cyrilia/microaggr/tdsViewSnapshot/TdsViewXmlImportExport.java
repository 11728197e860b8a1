package com.cyrilia.microaggr.tdsViewSnapshot;

import com.thoughtworks.xstream.XStream;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Saves TDS view snapshots to XML.
 */
public class TdsViewXmlImportExport {

    /**
     * One XStream is shared, set up once for all saves.
     */
    private static final TdsViewXStreamMaster MASTER = new TdsViewXStreamMaster();

    /**
     * IO errors are printed and swallowed.
     */
    public static void toXml(SnapshotTdsView view, String xmlPath) {
        // Replaces any existing file. The whole XML is built as a string before anything is
        // written.
        try (BufferedWriter out = new BufferedWriter(new FileWriter(xmlPath))) {
            out.write(MASTER.toXML(view));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * XStream set up for the snapshot classes: short element names, and these types allowed when
     * reading.
     */
    public static class TdsViewXStreamMaster extends XStream {
        public TdsViewXStreamMaster() {
            super();
            // Only snapshot types and Color may be read back; ** also covers subpackages.
            allowTypesByWildcard(new String[] {"com.cyrilia.microaggr.tdsViewSnapshot.**", "java.awt.Color"});
            // Aliases fix the element names, so a renamed class still matches saved files while
            // its alias stays.
            alias("SnapshotTdsView", SnapshotTdsView.class);
            alias("SnapshotTdsMovement", SnapshotTdsMovement.class);
        }
    }
}
