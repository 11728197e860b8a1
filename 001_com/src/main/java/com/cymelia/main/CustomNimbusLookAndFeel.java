package com.cymelia.main;

import javax.swing.UIDefaults;
import javax.swing.plaf.nimbus.NimbusLookAndFeel;

/** Nimbus look and feel that paints disabled list cells with the nimbusBase color.
 * 
 */
final class CustomNimbusLookAndFeel extends NimbusLookAndFeel {

    @Override
    public UIDefaults getDefaults() {

        // Starts from the stock Nimbus defaults so that only one key is overridden.
        UIDefaults uiDefaults = super.getDefaults();

        uiDefaults.put("List:\"List.cellRenderer\"[Disabled].background", uiDefaults.getColor("nimbusBase"));

        return uiDefaults;

    }

}
