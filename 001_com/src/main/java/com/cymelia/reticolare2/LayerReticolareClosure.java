/*
 * An ActionListener that forwards every event to jMenuItemEtichetteEditActionPerformed on the
 * LayerReticolare given at construction.
 */
package com.cymelia.reticolare2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LayerReticolareClosure implements ActionListener
    {
        final LayerReticolare layerReticolare;

        LayerReticolareClosure(LayerReticolare reticolare)
        {
            this.layerReticolare = reticolare;
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            layerReticolare.jMenuItemEtichetteEditActionPerformed(e);
        }
    }
