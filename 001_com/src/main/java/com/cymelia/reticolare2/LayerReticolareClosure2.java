/*
 * An ActionListener that forwards every event to jMenuItemEtichetteRuotaActionPerformed on the
 * LayerReticolare given at construction.
 */
package com.cymelia.reticolare2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LayerReticolareClosure2 implements ActionListener
    {
        final LayerReticolare layerReticolare;

        LayerReticolareClosure2(LayerReticolare reticolare)
        {
            this.layerReticolare = reticolare;
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            layerReticolare.jMenuItemEtichetteRuotaActionPerformed(e);
        }
    }
