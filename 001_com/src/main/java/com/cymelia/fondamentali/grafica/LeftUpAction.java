package com.cymelia.fondamentali.grafica;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Key binding action that tells the panel the left arrow was released.
 */
class LeftUpAction extends AbstractAction
{
    final LayerPanel layerPanel;

    LeftUpAction(LayerPanel editor)
    {
      this.layerPanel = editor;
    }

    /**
     * Only forwards. Handling of the released key lives in LayerPanel.leftUp.
     */
    public void actionPerformed(ActionEvent e)
    {
      layerPanel.leftUp();
    }
  }
