package com.cymelia.fondamentali.grafica;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Key binding action that tells the panel the up arrow was released.
 */
class UpUpAction extends AbstractAction
{
    final LayerPanel layerPanel;

    UpUpAction(LayerPanel editor)
    {
      this.layerPanel = editor;
    }

    /**
     * Only forwards. Handling of the released key lives in LayerPanel.upUp.
     */
    public void actionPerformed(ActionEvent e)
    {
      layerPanel.upUp();
    }
  }
