/*
 * A placeholder text field with a magnifier icon painted at its right edge. The constructor loads
 * the icon and the localized placeholder text, and paintComponent draws the icon over the normal
 * field painting. If either resource fails to load, the field still works and simply goes without
 * the icon or the placeholder.
 */
package com.cymelia.fondamentali;

import com.cymelia.main.TrenoMain;

import java.awt.Graphics;
import java.awt.Image;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;

public class SearchField extends PlaceholderTextField {

    Image immagine = null;
    ResourceBundle testi;

    public SearchField() {
        this("");
    }

    public SearchField(String text) {
        super(text);
        // If the image cannot be read, immagine stays null and paintComponent skips the icon.
        try {
            immagine = ImageIO.read(getClass().getResource("/com/cymelia/fondamentali/grafica/magnifier.png"));
        } catch (Exception ex) {
        }
        try {
            testi = ResourceBundle.getBundle("com.cymelia.fondamentali.testi", TrenoMain.lingua);
            // A missing bundle or one whose version does not match leaves testi null, so no
            // placeholder is set.
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
                testi = null;
            }
        } catch (Exception ex) {
            testi = null;
        }
        if (testi != null) {
            setPlaceholder(testi.getString("SearchField.cerca"));
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (immagine == null) {
            return;
        }
        // The icon is right-aligned and centered vertically. For example, a 200x24 field with a
        // 16x16 icon gives x=184 and y=4; translating back afterwards restores the Graphics
        // origin.
        int x, y;
        x = getWidth() - immagine.getWidth(null);
        y = (getHeight() - immagine.getHeight(null)) / 2;
        g.translate(x, 0);
        g.drawImage(immagine, 0, y, this);
        g.translate(-x, 0);
    }
}
