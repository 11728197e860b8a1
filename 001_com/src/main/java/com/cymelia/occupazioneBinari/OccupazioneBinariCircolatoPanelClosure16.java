/*
 * Forwards mouse drags to the panel's formMouseDragged; plain mouse moves fall to
 * MouseMotionAdapter's empty default and are ignored.
 */
package com.cymelia.occupazioneBinari;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class OccupazioneBinariCircolatoPanelClosure16 extends MouseMotionAdapter{
        final OccupazioneBinariCircolatoPanel panel;

        OccupazioneBinariCircolatoPanelClosure16(OccupazioneBinariCircolatoPanel panel) {
            this.panel = panel;
        }

        @Override
        public void mouseDragged(MouseEvent evt) {
            panel.formMouseDragged(evt);
        }
    }
