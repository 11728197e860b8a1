/*
 * Swing action that passes every event to the upDown method of the LayerPanel it was built with.
 */
package com.cymelia.fondamentali.grafica;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class UpDownAction extends AbstractAction
{
    final LayerPanel layerPanel;

    UpDownAction(LayerPanel editor)
    {
      this.layerPanel = editor;
    }

    public void actionPerformed(ActionEvent e)
    {
      layerPanel.upDown();
    }
  }
