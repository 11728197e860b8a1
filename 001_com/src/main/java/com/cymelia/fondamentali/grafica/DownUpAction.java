package com.cymelia.fondamentali.grafica;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Key binding action that tells the panel the down arrow was released.
 */
class DownUpAction extends AbstractAction
{
    final LayerPanel layerPanel;

    DownUpAction(LayerPanel editor)
    {
      this.layerPanel = editor;
    }

    /**
     * Only forwards. Handling of the released key lives in LayerPanel.downUp.
     */
    public void actionPerformed(ActionEvent e)
    {
      layerPanel.downUp();
    }
  }
