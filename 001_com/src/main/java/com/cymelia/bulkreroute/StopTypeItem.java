/*
 * Pairs a StopType with a resource bundle so that a combo box shows a localized label. toString
 * looks up the key for the type; ANY uses a key from a different key group than STOP and PASS.
 */
package com.cymelia.bulkreroute;

import java.util.ResourceBundle;

public class StopTypeItem {
    private final ResourceBundle texts;
    private StopType stopType;

    public StopTypeItem(ResourceBundle m_textBundle, StopType duration) {
        this.texts = m_textBundle;
        this.stopType = duration;
    }

    public StopType getStopType() {
        return stopType;
    }

    @Override
    public String toString() {
        // A missing key makes ResourceBundle.getString throw MissingResourceException.
        switch (stopType) {
            case STOP:
                return texts.getString("BulkBulkRerouteStopType.stop");
            case PASS:
                return texts.getString("BulkBulkRerouteStopType.pass");
            case ANY:
                return texts.getString("BulkBulkRerouteViaStationsTableModel.any");
            default:
                return "";
        }
    }
}
