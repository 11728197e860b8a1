package com.cymelia.main;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;

public class AboutInfo {
    
    private final Image logo = Toolkit.getDefaultToolkit().createImage(this.getClass().getResource("/com/cymelia/main/logo.gif"));
    private Image logoTreno;
    private final ResourceBundle bundle;
    
    public AboutInfo(ResourceBundle bundle) {
        this.bundle = bundle;
    }
    
    public String getName() {
        return "Treno";
    }

    public Image getLogo() {
        return this.logo;
    }

    /**
     * Reads the PNG on the first call and caches it. If the read throws, the field stays null, so
     * the next call tries again.
     */
    public Image getLogoTreno() throws IOException {
        if (this.logoTreno == null) {
            this.logoTreno = ImageIO.read(this.getClass().getResourceAsStream("/com/cymelia/main/logotreno.png"));
        }
        return this.logoTreno;
    }
    
    public String getDescription() {
        try {
            // Fills the bundle pattern with the changeset version. A missing key or a malformed
            // pattern yields an empty string instead of an exception.
            return MessageFormat.format(bundle.getString("InformazioniSu.testoTreno"), TrenoMain.versioneChangeset);
        } catch (Exception ex) {
            return "";
        }
    }
    
    public String getCopyright() {
        return "Created by Northwind s.r.l.s. Treno";
    }

    /**
     * Appends the license group name only when TrenoMain has a license.
     */
    public String getVersionString() {
        if (TrenoMain.getLicense() == null) {
            return "Created by Northwind s.r.l.s. Treno " + TrenoMain.versioneEstesaProgramma;
        } else {
            return "Created by Northwind s.r.l.s. Treno " + TrenoMain.versioneEstesaProgramma + " - " + TrenoMain.getLicense().getGroupName();
        }
    }
}
