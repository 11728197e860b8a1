package com.cyrilia.trilogy.commons.keygensh;

import com.cyrilia.keygensh.LicenseInformationGUI;
import com.cyrilia.keygensh.ProductLicense;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action handler that shows the current product license in LicenseInformationGUI. When
 * ProductLicense.get() returns null it does nothing.
 */
public final class ShowLicenseInformation implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
        ProductLicense productLicense = ProductLicense.get();
        if (productLicense == null) {
            return;
        }
        LicenseInformationGUI.displayAndValidate(null, true, productLicense);
    }
}
