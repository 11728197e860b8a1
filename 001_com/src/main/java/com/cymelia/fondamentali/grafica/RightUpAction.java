package com.cymelia.fondamentali.grafica;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Key binding action that tells the panel the right arrow was released.
 */
class RightUpAction extends AbstractAction
{
    final LayerPanel layerPanel;

    RightUpAction(LayerPanel editor)
    {
      this.layerPanel = editor;
    }

    /**
     * Only forwards. Handling of the released key lives in LayerPanel.rightUp.
     */
    public void actionPerformed(ActionEvent e)
    {
      layerPanel.rightUp();
    }
  }
